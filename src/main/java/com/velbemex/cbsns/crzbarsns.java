/*
 * The activity's onCreate sets up Library, MyVibrate and MyLocation with this activity. It then
 * sets up microphone recording with its data folder and the UC game SDK with the ids and debug
 * flag from UCSdkConfig, and finally starts MyService.
 */
package com.velbemex.cbsns;

import android.content.Intent;
import android.os.Bundle;

import cn.uc.gamesdk.UCGameSDK;

import com.velbemex.cbsns.ucgamesdk.UCSdkConfig;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxMicRecord;

public class crzbarsns extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Library.init(this);
		MyVibrate.init(this);
		MyLocation.init(this);
		Cocos2dxMicRecord.init(this);
		Cocos2dxMicRecord.setDataDir();
		UCGameSDK.defaultSDK().initSDK(this, UCSdkConfig.cpId, UCSdkConfig.gameId, UCSdkConfig.serverId, UCSdkConfig.debugMode);
		startService(new Intent(this, MyService.class));
	}
}
