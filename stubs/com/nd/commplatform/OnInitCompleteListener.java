package com.nd.commplatform;

/** Stand-in for the 91 platform's init callback. */
public abstract class OnInitCompleteListener {
	protected abstract void onComplete(int ndFlag);
}
