/*
 * Runs from the main handler after an update check and calls checkVersions only when the check
 * reported false.
 */
package com.lorvoro.sdk.entry;

class SdkCheckResultTask implements Runnable {
    final SdkCheckTask parent;
    private final boolean checkDone;

    SdkCheckResultTask(SdkCheckTask parent, boolean checkDone)
    {
        this.parent = parent;
        this.checkDone = checkDone;
    }

    public void run()
    {
        if (!checkDone)
        {
            parent.sdk.checkVersions();
        }
    }
}
