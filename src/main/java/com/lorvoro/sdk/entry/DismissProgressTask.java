/*
 * Closes the download progress dialog once UpdateDownloadTask posts it through the sdk main
 * handler, after the download and the version check have both returned.
 */
package com.lorvoro.sdk.entry;

import android.app.ProgressDialog;

/**
 * Runnable.在下载完更新包之后，取消进度条.
 */
class DismissProgressTask implements Runnable {
    final UpdateDownloadTask downloadTask; // runnable （done download）
    private final ProgressDialog progressDialog; // dialog (进度条对话框)

    DismissProgressTask(UpdateDownloadTask downloadTask, ProgressDialog progressDialog) {
        this.downloadTask = downloadTask;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        progressDialog.dismiss();

    }
}
