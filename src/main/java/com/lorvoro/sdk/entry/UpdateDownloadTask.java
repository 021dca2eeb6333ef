/*
 * Runs off the UI thread to download the update package to getUpdateDir()/sdk.tmp and to run
 * checkVersions, in an order chosen by forceUpdate. It then posts a DismissProgressTask so the
 * progress dialog closes. Both steps are called in line here, so the second starts only after the
 * first returns.
 */
package com.lorvoro.sdk.entry;

import android.app.ProgressDialog;

/**
 * Runnable.执行下载更新包任务，这里有一点特别注意：对于强制更新，先下载更新包，再检查配置和更新；对非强制更新，先检查配置和更新，再下载更新包.
 */
class UpdateDownloadTask implements Runnable {
    final UpdateConfirmListener confirmListener; //runnable （监听器：更新提示框中的确定按钮。）

    private final boolean forceUpdate;
    private final ProgressDialog progressDialog;
    private final String downloadUrl;
    private final long apkSize;

    /**
     * 构造函数
     * @param confirmListener 更新提示界面 监听器.
     * @param forceUpdate 强制更新？
     * @param progressDialog 进度条
     * @param downloadUrl 下载路径
     * @param apkSize 包大小
     */
    UpdateDownloadTask(UpdateConfirmListener confirmListener, boolean forceUpdate, ProgressDialog progressDialog, String downloadUrl, long apkSize) {
        this.confirmListener = confirmListener;
        this.progressDialog = progressDialog;
        this.forceUpdate = forceUpdate;
        this.downloadUrl = downloadUrl;
        this.apkSize = apkSize;
    }

    @Override
    public void run() {
        // 强制更新.
        if(forceUpdate) {
            // 下载更新包apk 到 apkSavePath.
            String apkSavePath = confirmListener.updatePrompt.sdk.getUpdateDir() + "/sdk.tmp";
            // For a forced update the package is fetched first, with progressDialog receiving the
            // progress, and the version check follows.
            confirmListener.updatePrompt.sdk.downloadFile(progressDialog, downloadUrl, apkSavePath, apkSize);

            // 检查版本 .. 更新 ..
            confirmListener.updatePrompt.sdk.checkVersions();
        }
        // autoUpdate非强制.
        else {
            // 先检查版本 更新配置.
            confirmListener.updatePrompt.sdk.checkVersions();

            // 下载更新包.
            String apkSavePath = confirmListener.updatePrompt.sdk.getUpdateDir() + "/sdk.tmp";
            // In the non-forced branch the same target path is written, but only after
            // checkVersions has returned.
            confirmListener.updatePrompt.sdk.downloadFile(progressDialog, downloadUrl, apkSavePath, apkSize);
        }

        // 删除进度条 .. 更新完成.
        confirmListener.updatePrompt.sdk.mainHandler.post(new DismissProgressTask(this, progressDialog));
    }
}
