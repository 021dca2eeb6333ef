package com.lorvoro.sdk.entry;

/**
 * Hears the chat's voice notifications (see ChatNotifyReceiver).
 */
public interface ChatListener {
    void onError(int reason);

    /**
     * code 0 means the recording started.
     */
    void onStartVoice(int code, String name);

    void onStopVoice(String name);
}
