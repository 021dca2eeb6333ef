package com.nd.commplatform;

import android.app.Activity;
import android.content.Context;

import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdLoginStatus;

import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the 91 platform (sign-in and billing), which is not rebuilt. Sign-in succeeds
 * without an account check; billing answers unpaid unless a test sets another answer. It keeps
 * what it was handed where a test can see it.
 */
public class NdCommplatform {
	/** The billing's answer when nothing was paid. */
	public static final int PAY_UNPAID = -1;

	private static NdCommplatform instance;

	public int screenOrientation;
	public NdAppInfo appInfo;
	public boolean toolBarShown;
	public String orderSerial;
	public int orderAmount;
	public String orderDescription;
	private int payAnswer = PAY_UNPAID;
	private int initAnswer = 0;
	private NdLoginStatus loginStatus = NdLoginStatus.NotLogin;
	private String sessionId;
	private String loginUin;

	public static NdCommplatform getInstance() {
		if (instance == null) {
			instance = new NdCommplatform();
		}
		return instance;
	}

	public void ndSetScreenOrientation(int orientation) {
		screenOrientation = orientation;
	}

	public void ndInit(Activity activity, NdAppInfo info, OnInitCompleteListener listener) {
		appInfo = info;
		listener.onComplete(initAnswer);
	}

	public void ndLogin(Context context, NdMiscCallbackListener.OnLoginProcessListener listener) {
		signIn(NdLoginStatus.AccountLogin);
		listener.finishLoginProcess(0);
	}

	public void ndLoginEx(Context context, NdMiscCallbackListener.OnLoginProcessListener listener) {
		signIn(NdLoginStatus.GuestLogin);
		listener.finishLoginProcess(0);
	}

	private void signIn(NdLoginStatus status) {
		loginStatus = status;
		sessionId = UUID.randomUUID().toString();
		loginUin = String.valueOf(100000 + new Random().nextInt(900000));
	}

	public NdLoginStatus ndGetLoginStatus() {
		return loginStatus;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getLoginUin() {
		return loginUin;
	}

	public void ndShowToolBar(Activity activity) {
		toolBarShown = true;
	}

	/** Shows the pause page; the player leaves it at once. */
	public void ndPause(NdPageCallbackListener.OnPauseCompleteListener listener) {
		listener.onComplete();
	}

	public void ndExit(NdPageCallbackListener.OnExitCompleteListener listener) {
		loginStatus = NdLoginStatus.NotLogin;
		toolBarShown = false;
		listener.onComplete();
	}

	public int ndUniPayForCoin(String cooOrderSerial, int amount, String description, Context context) {
		orderSerial = cooOrderSerial;
		orderAmount = amount;
		orderDescription = description;
		return payAnswer;
	}

	/** For a test's own call only: the flag that init completes with from now on. */
	public void setInitAnswer(int answer) {
		initAnswer = answer;
	}

	/** For a test's own call only: what the billing answers from now on. */
	public void setPayAnswer(int answer) {
		payAnswer = answer;
	}
}
