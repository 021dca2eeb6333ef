/*
 * Performs the update check with the static appKey and posts its boolean result to the main
 * handler as an SdkCheckResultTask.
 */
package com.lorvoro.sdk.entry;

class SdkCheckTask implements Runnable {
    final LorvoroSDK sdk;

    SdkCheckTask(LorvoroSDK sdk)
    {
        this.sdk = sdk;
    }

    public void run()
    {
        boolean checkResult = sdk.requestUpdateCheck(LorvoroSDK.appKey);
        sdk.mainHandler.post(new SdkCheckResultTask(this, checkResult));
    }
}
