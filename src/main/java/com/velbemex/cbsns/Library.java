/*
 * Static helpers for toasts, the device id and SDK exit, all using the activity stored by init, so
 * init must run first.
 */
package com.velbemex.cbsns;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Library {
	private static Cocos2dxActivity context;
	
	public static void init(Activity con){
		// Throws ClassCastException unless the activity is a Cocos2dxActivity.
		context = (Cocos2dxActivity) con;
	}
	
	
	
	public static void showToast(String text)
	{	
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	
	public static String getDeviceId(){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		return tm.getDeviceId();
	}
	
	public static void exit91(){
		// Does nothing when the activity holds no altaRoSdk instance.
		if(context.altaRoSdk != null){
			context.altaRoSdk.exit();
		}
	}
}
