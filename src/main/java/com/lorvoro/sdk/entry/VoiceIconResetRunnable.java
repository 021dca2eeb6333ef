/*
 * Holds one VoiceButton, and run sets its background to mmiqplus_btn_voice, so it must run on the
 * thread that owns that view.
 */
package com.lorvoro.sdk.entry;

import com.weldazo.lorvoro.sdk.entry.R;

/**
 * Runnable.语音停止后，把按钮恢复为普通图片.
 */
class VoiceIconResetRunnable implements Runnable {
    final VoiceButton voiceButton;

    VoiceIconResetRunnable(VoiceButton voiceButton) {
        this.voiceButton = voiceButton;
    }

    @Override
    public void run() {
        voiceButton.setBackgroundResource(R.drawable.mmiqplus_btn_voice);
    }
}
