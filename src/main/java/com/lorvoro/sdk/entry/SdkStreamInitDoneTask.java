/*
 * Completion step for the stream install, run from the main handler: clears the initialized flag,
 * then calls onInitFinish.
 */
package com.lorvoro.sdk.entry;

class SdkStreamInitDoneTask implements Runnable {
    final SdkStreamInitTask task;

    SdkStreamInitDoneTask(SdkStreamInitTask task)
    {
        this.task = task;
    }

    public void run()
    {
        task.sdk.initialized.set(false);
        task.sdk.onInitFinish();
    }
}
