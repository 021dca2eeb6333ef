/*
 * Downloads an application package from a URL on a background thread while a horizontal progress
 * dialog counts the bytes received. Once the download ends, it dismisses the dialog on the UI
 * thread and then either starts the package installer on the saved file or shows a short failure
 * toast. The static version code is read when updateApp builds the file name, so setNewVersionCode
 * only affects downloads started after it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新: downloads the new package with a progress dialog, then hands it to the package
 * installer.
 */
public class Cocos2dxUpdateManager {
    private static final String TAG = "UpdateManager";
    /**
     * Static, so a value set before any instance exists is used by every later updateApp call.
     */
    private static String newVersionCode = "";

    private final Activity mActivity;
    private ProgressDialog mProgressDialog;

    public Cocos2dxUpdateManager(final Activity activity) {
        this.mActivity = activity;
    }

    public static void setNewVersionCode(final String versionCode) {
        newVersionCode = versionCode;
    }

    public void updateApp(final String url) {
        // Saved under the app-specific external files directory as package name, underscore,
        // version code, for example com.example.game_2.0.apk when the code is 2.0.
        final File apk = new File(this.mActivity.getExternalFilesDir(null), this.mActivity.getPackageName() + "_" + newVersionCode + ".apk");
        this.mProgressDialog = new ProgressDialog(this.mActivity);
        this.mProgressDialog.setTitle("正在下载");
        this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Cannot be cancelled, so the dialog stays up until the worker posts its dismissal.
        this.mProgressDialog.setCancelable(false);
        this.mProgressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = Cocos2dxUpdateManager.this.download(url, apk);
                // Dismissing the dialog, installing and showing the toast all touch the UI, so the
                // download result is posted back to the UI thread.
                Cocos2dxUpdateManager.this.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxUpdateManager.this.mProgressDialog.dismiss();
                        if (ok) {
                            Cocos2dxUpdateManager.this.install(apk);
                        } else {
                            Toast.makeText(Cocos2dxUpdateManager.this.mActivity, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private boolean download(final String url, final File apk) {
        try {
            final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            final InputStream in = conn.getInputStream();
            // getContentLength gives -1 when the server does not send a length, and that value
            // goes to setMax unchanged.
            this.mProgressDialog.setMax(conn.getContentLength());
            final OutputStream out = new FileOutputStream(apk);
            try {
                final byte[] buffer = new byte[4096];
                int total = 0;
                int count;
                // Copies in 4096-byte chunks until end of stream and sets progress to the running
                // total; after three full reads, for example, the bar shows 12288.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    total += count;
                    this.mProgressDialog.setProgress(total);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (final Exception e) {
            Log.e(TAG, "download failed: " + url, e);
            return false;
        }
    }

    private void install(final File apk) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // The installer starts in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.mActivity.startActivity(intent);
    }
}
