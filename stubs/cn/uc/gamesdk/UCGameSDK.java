package cn.uc.gamesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.app.GameConfig;
import cn.uc.gamesdk.app.GameParams;
import cn.uc.gamesdk.info.SdkInfo;

/**
 * Stand-in for UC's game SDK entry (cn.uc.gamesdk.UCGameSDK, the UC sign-in SDK), which is not
 * rebuilt: initSDK sets what the SDK internals read from GameConfig, logout ends the session that
 * SdkInfo holds, exitSDK marks the SDK exited. What it was handed stays in its public fields.
 */
public class UCGameSDK {
	private static UCGameSDK sdk;

	public Context context;
	public int cpId;
	public int gameId;
	public int serverId;
	public boolean debugMode;
	public boolean exited;

	public static synchronized UCGameSDK defaultSDK() {
		if (sdk == null) {
			sdk = new UCGameSDK();
		}
		return sdk;
	}

	public void initSDK(Context context, int cpId, int gameId, int serverId, boolean debugMode) {
		this.context = context;
		this.cpId = cpId;
		this.gameId = gameId;
		this.serverId = serverId;
		this.debugMode = debugMode;
		exited = false;
		GameConfig.context = context;
		GameConfig.handler = new Handler(Looper.getMainLooper());
		GameConfig.debugMode = debugMode;
		GameConfig.gameParams = new GameParams(gameId);
	}

	public void logout() {
		SdkInfo.setSessionId("");
	}

	public void exitSDK() {
		logout();
		exited = true;
	}
}
