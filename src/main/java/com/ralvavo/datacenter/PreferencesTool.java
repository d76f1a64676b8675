package com.ralvavo.datacenter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences 工具.
 * 
 */
public class PreferencesTool {

	/** 设置文件 名称 */
	private static final String PREFERENCES_NAME = "preferences";

	/**
	 * Every accessor uses the single file named by PREFERENCES_NAME, so all keys share one
	 * namespace across the app.
	 */
	private static SharedPreferences get_settings(Context context) {
		
		
		SharedPreferences sharedPreferences =  context.getSharedPreferences(
		PREFERENCES_NAME, Context.MODE_APPEND);
		
		return sharedPreferences;
	}

	private static SharedPreferences.Editor get_editor(Context context) {
		return get_settings(context).edit();
	}

	/**
	 * 取得float.
	 * 
	 * @param context
	 *            : 执行环境
	 * @param key
	 *            : 键
	 * @param defValue
	 *            : 默认值
	 * @return : 返回float.
	 */
	public static float getFloat(Context context, String key, float defValue) {
		// Getters throw ClassCastException if the key was stored with a different type, so each
		// key must keep one type across setters.
		return get_settings(context).getFloat(key, defValue);
	}

	/**
	 * 设置float 到Preferences.
	 * 
	 * @param context
	 *            : 执行环境
	 * @param key
	 *            : 键
	 * @param value
	 *            : 值
	 */
	public static void setFloat(Context context, String key, float value) {
		// Remove and put sit in one editor, so after commit the key holds only the new value.
		// commit() writes to disk on the calling thread; its result is ignored, so a failed write
		// goes unnoticed.
		SharedPreferences.Editor editor = get_editor(context);
		editor.remove(key);
		editor.putFloat(key, value);
		editor.commit();
	}

	/**
	 * 取得long.
	 * 
	 * @param context
	 *            : 执行环境
	 * @param key
	 *            : 键
	 * @param defValue
	 *            : 默认值
	 * @return : 返回long.
	 */
	public static long getLong(Context context, String key, long defValue) {
		return get_settings(context).getLong(key, defValue);
	}

	/**
	 * 设置long 到Preferences.
	 * 
	 * @param context
	 *            : 执行环境
	 * @param key
	 *            : 键
	 * @param value
	 *            : 值
	 */
	public static void setLong(Context context, String key, long value) {
		SharedPreferences.Editor editor = get_editor(context);
		editor.remove(key);
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * 取得boolean.
	 * 
	 * @param context
	 *            : 执行环境
	 * @param key
	 *            : 键
	 * @param defValue
	 *            : 默认值 (true:真,false:假)
	 * @return : 返回boolean.
	 */
	public static boolean getBool(Context context, String key, boolean defValue) {
		return get_settings(context).getBoolean(key, defValue);
	}

	/**
	 * 设置boolean 到Preferences.
	 * 
	 * @param context
	 *            : 执行环境
	 * @param key
	 *            : 键
	 * @param value
	 *            : 值 (true:真,false:假)
	 */
	public static void setBool(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = get_editor(context);
		editor.remove(key);
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * 取得String.
	 * 
	 * @param context
	 *            : 执行环境
	 * @param key
	 *            : 键
	 * @param defValue
	 *            : 默认值
	 * @return : 返回String.
	 */
	public static String getString(Context context, String key, String defValue) {
		return get_settings(context).getString(key, defValue);
	}

	/**
	 * 设置String 到Preferences.
	 * 
	 * @param context
	 *            : 执行环境
	 * @param key
	 *            : 键
	 * @param value
	 *            : 值
	 */
	public static void setString(Context context, String key, String value) {
		SharedPreferences.Editor editor = get_editor(context);
		editor.remove(key);
		// Passing null as the value removes the key, so a later getString returns the default.
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 取得Int.
	 * 
	 * @param context
	 *            : 执行环境
	 * @param key
	 *            : 键
	 * @param defValue
	 *            : 默认值
	 * @return : 返回Int数据.
	 */
	public static int getInt(Context context, String key, int defValue) {
		return get_settings(context).getInt(key, defValue);
	}

	/**
	 * 设置Int数据 到Preferences.
	 * 
	 * @param context
	 *            : 执行环境
	 * @param key
	 *            : 键
	 * @param value
	 *            : 值
	 */
	public static void setInt(Context context, String key, int value) {

		SharedPreferences.Editor editor = get_editor(context);
		editor.remove(key);
		editor.putInt(key, value);
		editor.commit();
	}
}
