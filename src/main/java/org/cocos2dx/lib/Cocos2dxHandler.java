/*
 * Dispatches messages on the looper of the thread that constructed it, picking a feature by
 * msg.what. The features are dialogs and the edit box, mic recording, app update, stream playback,
 * location, push alias, reminders, vibration, network checks before updating, sharing, service
 * login and payment, and device queries answered through Cocos2dxHelper callbacks. Payloads travel
 * in msg.obj as CommonMessage, DialogMessage or EditBoxMessage, and each case casts msg.obj to the
 * type it expects. The activity is held through a WeakReference so the handler does not keep it
 * alive; cases that call mActivity.get() expect it to still be reachable.
 */
package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.uc.gamesdk.UCGameSDK;

import com.velbemex.cbsns.Controller;
import com.velbemex.cbsns.Library;
import com.velbemex.cbsns.MyLocation;
import com.velbemex.cbsns.MyMediaPlayer;
import com.velbemex.cbsns.MyServiceRecord;
import com.velbemex.cbsns.MyShare;
import com.velbemex.cbsns.MyVibrate;
import com.velbemex.cbsns.NetWorkCheck;

import java.lang.ref.WeakReference;

public class Cocos2dxHandler extends Handler {

    /* ----------------------------------- static variables ----------------------------------- */
    public static final int HANDLER_SHOW_DIALOG = 1;
    public static final int HANDLER_SHOW_EDITBOX_DIALOG = 2;
    public static final int HANDLER_MIC_RECORD = 3;
    public static final int HANDLER_MIC_STOP = 4;
    public static final int HANDLER_MOREGAME = 5;
    public static final int HANDLER_UPDATEAPK = 6;
    public static final int HANDLER_NETPLAY = 7;
    public static final int HANDLER_GETLOCATION = 8;
    public static final int HANDLER_NEWVERSION = 9;
    public static final int HANDLER_NETMUSICSTOP = 10;
    public static final int HANDLER_JPUSH_SET_ALIAS = 11;
    public static final int HANDLER_PUSH_DRINK_MESSAGE = 12;
    public static final int HANDLER_VIBRATE = 13;
    public static final int HANDLER_MAPTOUCHES = 14;
    public static final int HANDLER_CHECK_NETWORK_TYPE = 15;
    public static final int HANDLER_SHARE = 16;
    public static final int HANDLER_AUTHORIZE = 17;
    public static final int HANDLER_SERVICEINIT = 18;
    public static final int HANDLER_SERVICELOGIN = 19;
    public static final int HANDLER_SERVICELOGOUT = 20;
    public static final int HANDLER_SERVICESID = 21;
    public static final int HANDLER_GETDEVICEID = 22;
    public static final int HANDLER_GET_SYSTEM_VERSION = 23;
    public static final int HANDLER_EXIT_UC_SDK = 24;
    public static final int HANDLER_UC_PAY = 25;

    /* ----------------------------------- instance variables ----------------------------------- */
    private WeakReference<Cocos2dxActivity> mActivity;

    /**
     * Handler's no-argument constructor runs implicitly, so messages are handled on this thread's
     * Looper.
     */
    public Cocos2dxHandler(Cocos2dxActivity activity) {
        mActivity = new WeakReference<Cocos2dxActivity>(activity);
    }

    public void handleMessage(Message msg) {
        // Codes must match the HANDLER_ constants the senders use; any other what value reaches
        // default and is ignored.
        switch (msg.what) {
        case HANDLER_SHOW_DIALOG:
            showDialog(msg);
            break;
        case HANDLER_SHOW_EDITBOX_DIALOG:
            showEditBoxDialog(msg);
            break;
        case HANDLER_MIC_RECORD: { // 开始录音
            // Content is the bare file name; Cocos2dxMicRecord prefixes its directory and appends
            // .amr.
            String name = ((CommonMessage) msg.obj).content;
            Cocos2dxMicRecord.startRecording(name);
            break;
        }
        case HANDLER_MIC_STOP: // 录音结束
            Cocos2dxMicRecord.stopRecording();
            break;
        case HANDLER_UPDATEAPK: { //版本更新
            // A new Cocos2dxUpdateManager is built for each message from the current activity, and
            // content is passed to updateApp as is.
            Cocos2dxUpdateManager uManager = new Cocos2dxUpdateManager(mActivity.get()); // 得到 主Activity
            uManager.updateApp(((CommonMessage) msg.obj).content); // call
        }
            break;
        case HANDLER_NETPLAY: { //播放音频流
            String url = ((CommonMessage) msg.obj).content;
            // Plays through the player returned by MyMediaPlayer.getPlayer(), which
            // HANDLER_NETMUSICSTOP also uses to stop playback.
            MyMediaPlayer.getPlayer().playUrl(url);
        }
            break;
        case HANDLER_GETLOCATION:
            MyLocation.location.setLocation();
            break;
        case HANDLER_NEWVERSION:
            // Content goes to a static method of Cocos2dxUpdateManager; no manager instance is
            // created here.
            Cocos2dxUpdateManager.setNewVersionCode(((CommonMessage) msg.obj).content);  // static!
            break;
        case HANDLER_NETMUSICSTOP:
            MyMediaPlayer.getPlayer().stop();
            break;
        case HANDLER_JPUSH_SET_ALIAS: {
            String userid = ((CommonMessage) msg.obj).content;  //用户id
            // Content is used as the alias; tags are passed as null.
            JPushInterface.setAliasAndTags(mActivity.get(), userid, null);
            break;
        }
        case HANDLER_PUSH_DRINK_MESSAGE: {
           String content = ((CommonMessage) msg.obj).content;
           // The reminder is due content seconds from now; MyService posts it then.
           int current_time = (int) (System.currentTimeMillis() / 1000);
           // The due time is in seconds since the epoch: with the clock at 1,000,000 s and content
           // "600", 1,000,600 is saved. Content must parse as an int, or NumberFormatException
           // leaves handleMessage.
           MyServiceRecord.saveDrinkTime(current_time + Integer.parseInt(content));
           break;
        }

        case HANDLER_VIBRATE: {
           // Content must be a decimal integer; it is passed unchanged to MyVibrate.vibrate.
           int time = Integer.parseInt(((CommonMessage) msg.obj).content);
           MyVibrate.vibrate(time);
           break;
        }

        case HANDLER_MAPTOUCHES: {
           String str = ((CommonMessage) msg.obj).content;
           // Only the exact string "1" turns Controller.touches on; any other content turns it
           // off.
           if (str.equals("1"))
              Controller.touches = true;
           else
              Controller.touches = false;
           break;
        }

        case HANDLER_CHECK_NETWORK_TYPE: {
           // There are three outcomes. With no network, a dialog closes the activity. On mobile
           // data, the user is asked before updating. On wifi, the user is informed and the update
           // starts at once. When a network is up but is neither of these, nothing is shown and no
           // update starts.
           if (NetWorkCheck.isNetworkAvailable(mActivity.get())) {
              if (NetWorkCheck.is3G(mActivity.get())) {
                 DialogMessage dlg = new DialogMessage("提示", "您正在使用移动数据网络，继续更新会产生流量资费，具体费用以当地运营商提供为准，建议您使用wifi网络进行更新");
                 // msg.obj is replaced by a DialogMessage because the show methods read their text
                 // from msg.obj.
                 msg.obj = dlg;
                 this.showDialogBy3G(msg);
              } else if (NetWorkCheck.isWifi(mActivity.get())) {
                 DialogMessage dlg = new DialogMessage("提示", "您将使用wifi网络进行更新");
                 msg.obj = dlg;
                 this.showDialog(msg);
                 // The update starts right after the dialog is shown, without waiting for its Ok
                 // button.
                 Cocos2dxHelper.isStartUpdateVersion(true);
              }
           } else {
              DialogMessage dlg = new DialogMessage("提示", "网络未连接");
              msg.obj = dlg;
              this.showDialogByNetWork(msg);
           }
           break;
        }

        case HANDLER_SHARE: {
           MyShare share = new MyShare(mActivity.get());
           CommonMessage share_obj = (CommonMessage) msg.obj;
           // The first argument is the single character at index 5 of msg, so msg needs at least
           // six characters: for msg "abcde7" the argument is "7".
           share.showShare(share_obj.msg.substring(5, 6), share_obj.content);
           break;
        }

        case HANDLER_AUTHORIZE: {
           MyShare auth = new MyShare(mActivity.get());
           // Content is passed to authorize on a new MyShare bound to the activity.
           auth.authorize(((CommonMessage) msg.obj).content);
           break;
        }

        case HANDLER_SERVICEINIT: {
           // These three cases call the activity directly and read no payload.
           mActivity.get().init91sdk();
           break;
        }
        case HANDLER_SERVICELOGIN: {
           mActivity.get().accountLogin91();
           break;
        }
        case HANDLER_SERVICELOGOUT: {
           mActivity.get().ucSdkLogout();
           break;
        }
        case HANDLER_SERVICESID: {
           Log.i("HANDLER_SERVICESID", "1111111");
           Log.i("HANDLER_SERVICESID", "2222222");
           // Reads sid and uin from the activity and returns both in one callback; the Log lines
           // only mark progress through this case.
           Cocos2dxHelper.serviceSidAndUinCallback(mActivity.get().getSid91(), mActivity.get().getUin91());
            Log.i("HANDLER_SERVICESID", "333333");
           break;
        }
        case HANDLER_GETDEVICEID: {
            // The device ID here, and Build.VERSION.SDK_INT in the next case, are returned through
            // Cocos2dxHelper callbacks rather than from handleMessage.
            Cocos2dxHelper.deviceIdCallback(Library.getDeviceId());
            break;
        }
        case HANDLER_GET_SYSTEM_VERSION: {
            Cocos2dxHelper.getSystemVersionCallback(Build.VERSION.SDK_INT);
            break;
        }

        case HANDLER_EXIT_UC_SDK: {
            UCGameSDK.defaultSDK().exitSDK();
            break;
        }

        case HANDLER_UC_PAY:
            CommonMessage pay_obj = (CommonMessage) msg.obj;
            Log.i("pay string : ", "pay content : " + pay_obj.content);
            // Content must split on "/" into at least three parts: for "a/100/b", recharge gets
            // "b" and 100. A non-integer second part throws NumberFormatException.
            String[] pay_str = pay_obj.content.split("/");

            Log.i("pay string : ", "pay str0 : " + pay_str[0] + ", str1 : " + pay_str[1]);
            mActivity.get().altaRoSdk.recharge(pay_str[2], Integer.valueOf(pay_str[1]));
            break;

        default:
            break;
        }
    }

    /**
     * Its only button finishes the activity, so with no network the app closes once the user
     * confirms.
     */
    private void showDialogByNetWork(final Message msg) {
        Cocos2dxActivity theActivity = mActivity.get();
        DialogMessage dialogMessage = (DialogMessage) msg.obj;
        new AlertDialog.Builder(theActivity)
              .setTitle(dialogMessage.titile)
              .setMessage(dialogMessage.message)
              .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                    mActivity.get().finish();
                 }
              })
              .create().show();
    }

    /**
     * Give up finishes the activity; continue starts the update through
     * Cocos2dxHelper.isStartUpdateVersion(true), as the wifi path does directly.
     */
    private void showDialogBy3G(final Message msg) {
        Cocos2dxActivity theActivity = mActivity.get();
        DialogMessage dialogMessage = (DialogMessage) msg.obj;
        new AlertDialog.Builder(theActivity)
              .setTitle(dialogMessage.titile)
              .setMessage(dialogMessage.message)
              .setNegativeButton("放弃更新", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                    mActivity.get().finish();
                 }
              })
              .setPositiveButton("继续更新", new DialogInterface.OnClickListener() {

                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                    Cocos2dxHelper.isStartUpdateVersion(true);
                 }
              })
              .create().show();
    }

    /**
     * Shows an informational dialog; its Ok handler returns at once, so pressing it only closes
     * the dialog.
     */
    private void showDialog(Message msg) {

        Cocos2dxActivity theActivity = mActivity.get();
        DialogMessage dialogMessage = (DialogMessage) msg.obj;
        new AlertDialog.Builder(theActivity)
        .setTitle(dialogMessage.titile)
        .setMessage(dialogMessage.message)
        .setPositiveButton("Ok",
            new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        })
        .create().show();
    }

    /**
     * Every EditBoxMessage field is forwarded to Cocos2dxEditBoxDialog in constructor order.
     */
    private void showEditBoxDialog(Message msg) {
        EditBoxMessage editBoxMessage = (EditBoxMessage) msg.obj;
        new Cocos2dxEditBoxDialog(mActivity.get(), editBoxMessage.title, editBoxMessage.content, editBoxMessage.inputMode, editBoxMessage.inputFlag, editBoxMessage.returnType,
            editBoxMessage.maxLength).show();
    }

    /**
     * Holds the title and text for the show methods; the field keeps the spelling titile, which
     * every reader here uses.
     */
    public static class DialogMessage {
        public DialogMessage(final String title, final String message) {
            this.titile = title;
            this.message = message;
        }

        public String titile;
        public String message;
    }

    /**
     * Carries the edit box settings that showEditBoxDialog forwards unchanged.
     */
    public static class EditBoxMessage {
        public EditBoxMessage(final String title, final String content, final int inputMode, final int inputFlag, final int returnType, final int maxLength) {
            this.content = content;
            this.title = title;
            this.inputMode = inputMode;
            this.inputFlag = inputFlag;
            this.returnType = returnType;
            this.maxLength = maxLength;
        }

        public String title;
        public String content;
        public int inputMode;
        public int inputFlag;
        public int returnType;
        public int maxLength;
    }

    /**
     * Generic payload: msg is a tag, which HANDLER_SHARE also reads, and content is the value. The
     * one-argument constructor leaves content null, so cases that read content need the
     * two-argument form.
     */
    public static class CommonMessage {
        public CommonMessage(String msg) {
            this.msg = msg;
        }

        public CommonMessage(String msg, String content) {
            this.msg = msg;
            this.content = content;
        }

        public String msg;
        public String content;
    }
}
