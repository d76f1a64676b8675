/*
 * Stand-in for the JPush push SDK's JPushInterface. There is no push service here: it makes a
 * registration id of its own once (kept in the app's SharedPreferences, so it stays the same
 * across starts) and keeps the alias the app sets, readable through getAlias.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

	private static final String PREFS = "jpush_stand_in";
	private static boolean sDebugMode;

	public static void setDebugMode(boolean debugMode) {
		sDebugMode = debugMode;
	}

	public static void init(Context context) {
		getRegistrationID(context);
	}

	public static String getRegistrationID(Context context) {
		SharedPreferences sp = prefs(context);
		String id = sp.getString("registration_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
			sp.edit().putString("registration_id", id).commit();
		}
		return id;
	}

	/** Keeps the alias and tells the callback (when there is one) it was set (code 0). */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		// The callback runs here before setAlias returns. JPush answers later, once its server
		// replies.
		prefs(context).edit().putString("alias", alias).commit();
		if (sDebugMode) {
			android.util.Log.d("JPushInterface", "alias=" + alias);
		}
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}

	/** The alias last set on this device, or null. */
	public static String getAlias(Context context) {
		return prefs(context).getString("alias", null);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
