/*
 * Installs the SDK package from an update file by copying sdk.apk from the update directory to the
 * SDK's apk path. On success it extracts the library and builds the dex loader on the running
 * thread, then posts SdkApkInitDoneTask to the main handler; on failure it only writes a log line.
 */
package com.lorvoro.sdk.entry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

class SdkApkInitTask implements Runnable {
    final LorvoroSDK sdk;

    SdkApkInitTask(LorvoroSDK sdk)
    {
        this.sdk = sdk;
    }

    public void run()
    {
        // An update directory of /data/x, for example, yields /data/x/sdk.apk.
        File updateSdk = new File(new StringBuilder(String.valueOf(sdk.getUpdateDir())).append("/sdk.apk").toString());
        boolean success = false;
        FileInputStream in = null;
        try {
            try {
                in = new FileInputStream(updateSdk);
                success = LorvoroSDK.copyStream(in, sdk.getApkPath());
            } finally {
                if (in != null) {
                    try
                    {
                        in.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // A missing update file leaves success false, so no loader is built and only the
            // failure is logged.
            e.printStackTrace();
        }
        if (success)
        {
            sdk.extractAmrLib(true);
            sdk.initDexLoader(sdk.getApkPath(), sdk.getBinPath(), sdk.getSdkLibDir());
        }
        if (success)
        {
            sdk.mainHandler.post(new SdkApkInitDoneTask(this));
        }
        else
        {
            Logger.log("LorvoroSDK", "sdk init failed");
        }
    }
}
