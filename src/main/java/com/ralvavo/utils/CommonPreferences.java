/*
 * Stores string values by key in one private shared-preferences file.
 */
package com.ralvavo.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonPreferences {
	private static final String PREFERENCES_NAME 			= "preferences";
	
	public static String getValue(Context context,String local_name){
		// A null context or an absent key both give "", the same as a stored empty string.
		if(context==null)return "";
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return prefs.getString(local_name, "");			
	}
	
	public static void setValue(Context context,String local_name,String data_string){
		if(context==null)return;
		SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();	   
		prefEditor.remove(local_name);
		prefEditor.putString(local_name, data_string);
		// commit writes synchronously, and its boolean result is ignored.
		prefEditor.commit();
	}
}
