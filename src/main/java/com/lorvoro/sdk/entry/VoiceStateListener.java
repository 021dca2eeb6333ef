package com.lorvoro.sdk.entry;

/**
 * Follows the chat notifications to tell whether a voice recording is going on.
 */
class VoiceStateListener implements ChatListener {
    private static VoiceStateListener instance;

    private boolean voiceStarted = false;

    private VoiceStateListener() {
        // Registers itself on first use, so the SDK must be ready before getInstance; it is never
        // removed.
        LorvoroSDK.getInstance().addChatListener(this);
    }

    static synchronized VoiceStateListener getInstance() {
        if (instance == null) {
            instance = new VoiceStateListener();
        }
        return instance;
    }

    boolean isVoiceStarted() {
        return voiceStarted;
    }

    @Override
    public void onError(int reason) {
        // Any error ends the recording state.
        voiceStarted = false;
    }

    @Override
    public void onStartVoice(int code, String name) {
        // 0: the recording started (as startVoice answers).
        voiceStarted = code == 0;
    }

    @Override
    public void onStopVoice(String name) {
        voiceStarted = false;
    }
}
