package com.lorvoro.sdk.entry;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final LorvoroSDK sdk;

    DialogDismissListener(LorvoroSDK sdk)
    {
        this.sdk = sdk;
    }

    public void onDismiss(DialogInterface dialog)
    {
        sdk.loadingDialog = null;
    }
}
