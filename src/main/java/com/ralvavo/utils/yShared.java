/*
 * Stores simple values in one private SharedPreferences file through static methods. init() must
 * run with a Context before any get or set, because every method reads the static
 * mSharedPreferences. set() picks the editor call from the value's runtime type. Each getter reads
 * with a typed default and returns that value converted through a string.
 */
package com.ralvavo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 实现SharedPreferences的操作类
 */
public class yShared {
	// 内部存储文件名
	private static final String PREFERENCES_NAME = "app_com_yy_boxflow";

	// 数据数据类型
	private static final int VALUE_TYPE_INT = 10;
	/**
	 * These codes only choose the branch in get(); they are never stored.
	 */
	private static final int VALUE_TYPE_FLOAT = 11;
	private static final int VALUE_TYPE_LONG = 12;
	private static final int VALUE_TYPE_STIRNG = 13;
	private static final int VALUE_TYPE_BOOLEAN = 14;

	private static yShared mShared;
	private static SharedPreferences mSharedPreferences;

	private yShared(Context context) {
		mSharedPreferences = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);

	}

	/**
	 * Only the first call creates the instance, so later calls with other contexts change nothing.
	 */
	public static void init(Context context) {
		if (mShared == null) {
			mShared = new yShared(context);
		}
	}

	/**
	 * @param key
	 * @param value
	 *            保存数据类型只能是：Boolean、String 、Integer、Long、Float，此类缺陷是不能支持 key1[] : value1[]
	 *            形式 需要借助JSON转换
	 */
	public static void set(String key, Object value) {
		// A null value is ignored, and types other than the five listed throw
		// IllegalArgumentException.
		put(key, value);
	}

	public static String getString(String key) {
		// A missing key returns "".
		return get(key, VALUE_TYPE_STIRNG).toString();
	}

	public static int getInt(String key) {
		// A missing key returns 0. A key stored under another type makes SharedPreferences throw
		// ClassCastException.
		return Integer.valueOf(get(key, VALUE_TYPE_INT));
	}

	public static float getFloat(String key) {
		return Float.valueOf(get(key, VALUE_TYPE_FLOAT));
	}

	/**
	 * A missing key returns false.
	 */
	public static boolean getBoolean(String key) {
		return Boolean.valueOf(get(key, VALUE_TYPE_BOOLEAN));
	}

	public static long getLong(String key) {
		return Long.valueOf(get(key, VALUE_TYPE_LONG));
	}

	private static String get(String key, int type) {
		Object obj = null;
		switch (type) {
		case VALUE_TYPE_INT:
			obj = mSharedPreferences.getInt(key, 0);
			break;
		case VALUE_TYPE_FLOAT:
			obj = mSharedPreferences.getFloat(key, 0f);
			break;
		case VALUE_TYPE_LONG:
			obj = mSharedPreferences.getLong(key, 0L);
			break;
		case VALUE_TYPE_STIRNG:
			obj = mSharedPreferences.getString(key, "");
			break;
		case VALUE_TYPE_BOOLEAN:
			obj = mSharedPreferences.getBoolean(key, false);
			break;
		default:
			break;
		}
		if (obj != null) {
			return obj.toString();
		}
		return null;
	}

	// 这里必须要判断参数类型
	private static void put(String key, Object value) {
		if (value != null) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();

			if (value instanceof Boolean) {
				// Each value is parsed back from its own string form, so Integer 5 is stored as
				// "5" and then read back as 5.
				editor.putBoolean(key, Boolean.valueOf(value.toString()));
			} else if (value instanceof String) {
				editor.putString(key, value.toString());
			} else if (value instanceof Integer) {
				editor.putInt(key, Integer.valueOf(value.toString()));
			} else if (value instanceof Long) {
				editor.putLong(key, Long.valueOf(value.toString()));
			} else if (value instanceof Float) {
				editor.putFloat(key, Float.valueOf(value.toString()));
			} else {
				// 抛出错误信息
				throw new IllegalArgumentException("not support type");
			}
			// commit() writes before returning, and its boolean result is ignored.
			editor.commit();
		}

	}

}
