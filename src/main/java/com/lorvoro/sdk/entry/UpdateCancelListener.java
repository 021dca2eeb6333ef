/*
 * Handles the cancel button of a non-forced update prompt by calling checkVersions on the prompt's
 * sdk, so declining skips the download while the version check still runs.
 */
package com.lorvoro.sdk.entry;

import android.content.DialogInterface;

/**
 * 监听器.更新提示框中的取消按钮.
 */
class UpdateCancelListener implements DialogInterface.OnClickListener { // (更新提示框的 取消按钮的监听器）
    final UpdatePromptRunnable updatePrompt; // runnable (更新提示界面)

    UpdateCancelListener(UpdatePromptRunnable updatePrompt) {
        this.updatePrompt = updatePrompt;
    }

    @Override
    public void onClick(DialogInterface di, int i) {
        //取消回调检查配置.
        updatePrompt.sdk.checkVersions();
    }
}
