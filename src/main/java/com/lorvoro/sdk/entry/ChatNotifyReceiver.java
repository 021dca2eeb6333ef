/*
 * Receives broadcasts whose action is the host package name plus a ".lorvoro.notify." suffix and
 * fans them out to the listeners held by the shared LorvoroSDK. Recorder errors and record start
 * or stop go to chatListeners, and unread counts go to unReadListeners. Each branch reads its
 * extras and calls every registered listener while holding the sdk.unReadListeners monitor.
 */
package com.lorvoro.sdk.entry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ChatNotifyReceiver extends BroadcastReceiver {

    final LorvoroSDK sdk;

    ChatNotifyReceiver(LorvoroSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onReceive(Context context, Intent intent){
        // For package name p the expected action is p.lorvoro.notify.recorder_connection_error;
        // when the intent carries no extra_error, 1 is reported.
        if(intent.getAction().equals(sdk.context.getPackageName()+".lorvoro.notify.recorder_connection_error")){ // 语音错误!!
            Logger.log("LorvoroSDK", "语音错误");
            synchronized (sdk.unReadListeners){
                for(ChatListener l : sdk.chatListeners){
                    l.onError(intent.getIntExtra("extra_error", 1));
                }
            }
        }
        else if(intent.getAction().equals(sdk.context.getPackageName()+".lorvoro.notify.record_start")){ // 开始录音!!
            Logger.log("LorvoroSDK", "开始语音");
            synchronized (sdk.unReadListeners){
                for(ChatListener l : sdk.chatListeners){
                    l.onStartVoice(intent.getIntExtra("extra_result", 0), intent.getStringExtra("extra_name"));
                }
            }
        }
        else if(intent.getAction().equals(sdk.context.getPackageName()+".lorvoro.notify.record_stop")){ // 关闭录音!!
            Logger.log("LorvoroSDK", "停止语音");
            synchronized (sdk.unReadListeners){
                for(ChatListener l : sdk.chatListeners){
                    l.onStopVoice(intent.getStringExtra("extra_name"));
                }
            }
        }
        else if((sdk.context.getPackageName()+".lorvoro.notify.unreadchange").equalsIgnoreCase(intent.getAction())){ // 未读消息数变化
            synchronized (sdk.unReadListeners){
                for(UnReadMsgCountListener l : sdk.unReadListeners){
                    l.onUnReadMsgCountChanged(intent.getIntExtra("extra_friend_unread_count", 0), intent.getIntExtra("extra_stranger_unread_count", 0));
                }
            }
        }
    }
}
