/*
 * Posted by SdkStartTask so that onInitFinish runs on the main handler's thread.
 */
package com.lorvoro.sdk.entry;

class SdkReadyCallback implements Runnable {
    final SdkStartTask task;

    SdkReadyCallback(SdkStartTask task)
    {
        this.task = task;
    }

    public void run()
    {
        task.sdk.onInitFinish();
    }
}
