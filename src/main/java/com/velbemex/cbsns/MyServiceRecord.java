package com.velbemex.cbsns;

import android.content.Context;
import android.content.SharedPreferences;

public class MyServiceRecord {
	static SharedPreferences user;
	private final static String root = "userDefaultRoot";
	private static Context context;
	
	public static void init(Context con){
		context = con;
	}
	
	public static void saveDrinkTime(int time){
		// Mode 0 is MODE_PRIVATE. Calls made before init throw NullPointerException.
		user = context.getSharedPreferences(root, 0);
		SharedPreferences.Editor editor = user.edit();
		editor.putInt("drinkTime", time);
		// commit writes synchronously and blocks the calling thread until the write finishes.
		editor.commit();
	}
	
	public static int loadDrinkTime(){
		user = context.getSharedPreferences(root, 0);
		// A missing key returns 0, which readers treat as "no time set".
		int time = user.getInt("drinkTime", 0);
	    return time;
	}
	
	
}
