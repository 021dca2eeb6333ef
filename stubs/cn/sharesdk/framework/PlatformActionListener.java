package cn.sharesdk.framework;

import java.util.HashMap;

/** Stand-in for ShareSDK's result callback; actions: 1 and 8 sign-in, 9 share. */
public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
