package com.lorvoro.sdk.entry;

class SdkCheckResultTask implements Runnable {
    final SdkCheckTask parent;
    private final boolean hasUpdate;

    SdkCheckResultTask(SdkCheckTask parent, boolean hasUpdate)
    {
        this.parent = parent;
        this.hasUpdate = hasUpdate;
    }

    public void run()
    {
        if (!hasUpdate)
        {
            parent.sdk.checkVersions();
        }
    }
}
