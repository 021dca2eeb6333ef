/*
 * Builds the dex loader from the already installed apk without copying anything, clears the
 * initialized flag, then posts SdkReadyCallback.
 */
package com.lorvoro.sdk.entry;

class SdkStartTask implements Runnable {
    final LorvoroSDK sdk;

    SdkStartTask(LorvoroSDK sdk)
    {
        this.sdk = sdk;
    }

    public void run()
    {
        sdk.initDexLoader(sdk.getApkPath(), sdk.getBinPath(), sdk.getSdkLibDir());
        sdk.initialized.set(false);
        sdk.mainHandler.post(new SdkReadyCallback(this));
    }
}
