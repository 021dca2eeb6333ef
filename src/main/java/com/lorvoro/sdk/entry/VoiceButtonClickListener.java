/*
 * Toggles voice recording when the voice button is tapped, unless the tap ends a drag of the
 * button. The status from startVoice picks the button image: the pressed image on success, the
 * normal image otherwise. Status 105 also calls stopVoice, and any other code shows a toast.
 */
package com.lorvoro.sdk.entry;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.weldazo.lorvoro.sdk.entry.R;

class VoiceButtonClickListener implements View.OnClickListener {
    final VoiceButton voiceButton;
    private final Context context;

    VoiceButtonClickListener(VoiceButton voiceButton, Context ctx) {
        this.voiceButton = voiceButton;
        this.context = ctx;
    }

    @Override
    public void onClick(View v) {
        // While voiceButton.dragged is set the click is ignored, so releasing a drag neither
        // starts nor stops recording.
        if (!voiceButton.dragged) {
            int status = voiceButton.startVoice();
            // startVoice returns 0 for a started recording and 105 when a recording should be
            // stopped; any other code shows the error toast.
            if (status == 0) { // 成功!!
                voiceButton.setBackgroundResource(R.drawable.mmiqplus_btn_voice_down);
            }
            else if(status == 105){ // 105：停止语音
                voiceButton.setBackgroundResource(R.drawable.mmiqplus_btn_voice);
                voiceButton.stopVoice();
            }
            else { // 报错!
                voiceButton.setBackgroundResource(R.drawable.mmiqplus_btn_voice);
                Toast.makeText(context, "当前不在最小化状态", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
