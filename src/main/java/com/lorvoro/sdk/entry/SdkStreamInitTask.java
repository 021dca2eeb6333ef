/*
 * Installs the SDK package from a caller-supplied stream by copying it to the apk path. On success
 * it extracts the library, builds the dex loader and posts SdkStreamInitDoneTask; on failure it
 * only logs.
 */
package com.lorvoro.sdk.entry;

import java.io.IOException;
import java.io.InputStream;

class SdkStreamInitTask implements Runnable {
    final LorvoroSDK sdk;
    private final InputStream st;

    SdkStreamInitTask(LorvoroSDK sdk, InputStream st)
    {
        this.sdk = sdk;
        this.st = st;
    }

    public void run()
    {
        boolean success = LorvoroSDK.copyStream(st, this.sdk.getApkPath());
        if (success)
        {
            sdk.extractAmrLib(true);
            sdk.initDexLoader(sdk.getApkPath(), sdk.getBinPath(), sdk.getSdkLibDir());
        }
        // The stream is closed after the copy whether or not the copy succeeded, so the task owns
        // it once run.
        if (st != null) {
            try
            {
                st.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        if (success)
        {
            sdk.mainHandler.post(new SdkStreamInitDoneTask(this));
        }
        else
        {
            Logger.log("LorvoroSDK", "sdk init failed");
        }
    }
}
