/*
 * Persists one integer, drinkTime, in a private preferences file; loadDrinkTime returns 0 when
 * nothing is stored. init must run first, since both methods call getSharedPreferences on the
 * stored context.
 */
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
		user = context.getSharedPreferences(root, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = user.edit();
		editor.putInt("drinkTime", time);
		editor.commit();
	}
	
	public static int loadDrinkTime(){
		user = context.getSharedPreferences(root, Context.MODE_PRIVATE);
		return user.getInt("drinkTime", 0);
	}
	
	
}
