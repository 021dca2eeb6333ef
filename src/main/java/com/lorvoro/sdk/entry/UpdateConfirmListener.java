/*
 * Starts the update download when the prompt's confirm button is pressed. It shows a horizontal
 * progress dialog on the calling thread and hands that dialog, with the force flag, URL and size,
 * to an UpdateDownloadTask on a new thread, which later posts the dismiss.
 */
package com.lorvoro.sdk.entry;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

/**
 * 监听器.更新提示框中的确定按钮.
 */
class UpdateConfirmListener implements DialogInterface.OnClickListener {
    final UpdatePromptRunnable updatePrompt; // runnable (更新提示界面 监听器）

    private final boolean forceUpdate;
    private final String downloadUrl;
    private final long apkSize;

    /**
     * 构造函数
     * @param updatePrompt 更新提示Runnable
     * @param forceUpdate 是否强制升级
     * @param downloadUrl 包下载地址
     * @param apkSize 包大小
     */
    UpdateConfirmListener(UpdatePromptRunnable updatePrompt, boolean forceUpdate, String downloadUrl, long apkSize) {

        this.updatePrompt = updatePrompt;
        this.forceUpdate = forceUpdate;
        this.downloadUrl = downloadUrl;
        this.apkSize = apkSize;
    }

    @Override
    public void onClick(DialogInterface di, int i) {
        // 进度条对话框.
        ProgressDialog progressDialog = new ProgressDialog(updatePrompt.sdk.getContext());
        progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);    // 提升窗口优先级
        // Tapping outside must not close the dialog while the download is still reporting progress
        // into it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);    // 文字+条的进度条
        progressDialog.setTitle("正在下载更新包");
        progressDialog.show();

        // 下载任务.
        new Thread(new UpdateDownloadTask(this, forceUpdate, progressDialog, downloadUrl, apkSize)).start();
    }
}
