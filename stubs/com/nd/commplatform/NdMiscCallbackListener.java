package com.nd.commplatform;

/** Stand-in for the 91 platform's sign-in callbacks. */
public class NdMiscCallbackListener {
	public interface OnLoginProcessListener {
		void finishLoginProcess(int code);
	}
}
