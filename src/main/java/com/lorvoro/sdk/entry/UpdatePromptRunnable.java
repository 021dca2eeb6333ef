/*
 * Builds and shows the update prompt. Confirm always starts the download through
 * UpdateConfirmListener, and a cancel button wired to UpdateCancelListener exists only when
 * forceUpdate is false. The dialog is not cancelable, so for a forced update confirm is the only
 * way to close it.
 */
package com.lorvoro.sdk.entry;

import android.app.AlertDialog;
import android.view.WindowManager;

/**
 * Runnable.弹出一个更新提示框.点击确定开始下载更新包
 */
class UpdatePromptRunnable implements Runnable { //更新提示界面
    /**
     * 是否强制升级.
     */
    private final boolean forceUpdate;
    final LorvoroSDK sdk; // sdk

    private final long apkSize;
    private final String downloadUrl;

    /**
     * 构造函数
     * @param sdk
     * @param forceUpdate 是否强制升级.
     * @param downloadUrl 包下载地址
     * @param apkSize 包大小
     */
    UpdatePromptRunnable(LorvoroSDK sdk, boolean forceUpdate, String downloadUrl, long apkSize) {

        this.sdk = sdk;
        this.forceUpdate = forceUpdate;
        this.downloadUrl = downloadUrl;
        this.apkSize = apkSize;
    }

    @Override
    public void run() {
        // 提示框
        AlertDialog.Builder builder = new AlertDialog.Builder(sdk.getContext());
        builder.setTitle("更新提示");
        builder.setMessage("点击确定，开始更新...");
        builder.setCancelable(false);

        // 确定更新按钮 回调：UpdateConfirmListener
        builder.setPositiveButton("确定", new UpdateConfirmListener(this, forceUpdate, downloadUrl, apkSize));

        // 非强制更新的话，可以点击取消键  回调：UpdateCancelListener
        if (!forceUpdate) {
            builder.setNegativeButton("取消", new UpdateCancelListener(this));
        }

        // The window type is changed on the created dialog before show(), since it takes effect
        // when the window is added.
        AlertDialog dialog = builder.create();

        // 提升窗口优先级：2003 系统警告窗口
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        // show !
        dialog.show();
    }
}
