/*
 * Completion step for the update-file install, run from the main handler: clears the SDK's
 * initialized flag, then calls onInitFinish.
 */
package com.lorvoro.sdk.entry;

class SdkApkInitDoneTask implements Runnable {
    final SdkApkInitTask task;

    SdkApkInitDoneTask(SdkApkInitTask task)
    {
        this.task = task;
    }

    public void run()
    {
        task.sdk.initialized.set(false);
        task.sdk.onInitFinish();
    }
}
