/*
 * Global vibration switch: init stores the context and enables it, setVibrate toggles it, and
 * vibrate(time) vibrates for time milliseconds only while enabled.
 */
package com.velbemex.cbsns;

import android.content.Context;
import android.os.Vibrator;

public class MyVibrate {
	private static Context context;
	private static boolean vibrate;

	public static void init(Context con) {
		context = con;
		vibrate = true;
	}

	public static void vibrate(int time) {
		if (vibrate) {
			Vibrator vi = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			vi.vibrate(time);
		}
	}
	
	public static void setVibrate(){
		vibrate = !vibrate;
	}
}
