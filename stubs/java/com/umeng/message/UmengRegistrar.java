/*
 * Stand-in for the Umeng push SDK's UmengRegistrar: gives this device's push token, made here
 * once and kept in the app's SharedPreferences.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences("umeng_push_stand_in", Context.MODE_PRIVATE);
		String token = sp.getString("device_token", null);
		if (token == null) {
			// The SDK gets this token from Umeng's push server instead.
			token = UUID.randomUUID().toString().replace("-", "") + "umeng";
			sp.edit().putString("device_token", token).commit();
		}
		return token;
	}
}
