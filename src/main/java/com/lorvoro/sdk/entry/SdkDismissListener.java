/*
 * Clears sdk.loadingDialog when the dialog it is attached to is dismissed, so the sdk holds no
 * reference to a closed dialog.
 */
package com.lorvoro.sdk.entry;

import android.content.DialogInterface;

/**
 * Listener.对话框关闭时，清空sdk中对该对话框的引用.
 */
class SdkDismissListener implements DialogInterface.OnDismissListener {
    final LorvoroSDK sdk;

    SdkDismissListener(LorvoroSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onDismiss(DialogInterface di) {
        sdk.loadingDialog = null;
    }
}
