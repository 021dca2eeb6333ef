package org.cocos2dx.lib;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's native side of Cocos2dxHelper. The C++ game that would receive these
 * callbacks is not here, so each one logs what it was handed and keeps it, in order, in received.
 */
public class Cocos2dxHelper {
    private static final String TAG = "Cocos2dxHelper";

    /* 录音文件目录, ending with a separator */
    public static String externalPath = "";

    /** Every callback the engine received, as "name(arguments)". */
    public static final List<String> received = new ArrayList<String>();

    /**
     * Only sets externalPath here, while cocos2d-x's init also keeps the activity and sets up
     * assets, audio and the native engine.
     */
    public static void init(final Activity activity) {
        externalPath = activity.getExternalFilesDir(null).getAbsolutePath() + File.separator;
    }

    private static void receive(final String call) {
        Log.i(TAG, call);
        synchronized (received) {
            received.add(call);
        }
    }

    public static void setLocation(final float longitude, final float latitude) {
        receive("setLocation(" + longitude + ", " + latitude + ")");
    }

    public static void serviceInitCallback(final boolean ok) {
        receive("serviceInitCallback(" + ok + ")");
    }

    public static void serviceLoginCallback(final boolean ok) {
        receive("serviceLoginCallback(" + ok + ")");
    }

    public static void authorizeCallback(final boolean ok, final int platform) {
        receive("authorizeCallback(" + ok + ", " + platform + ")");
    }

    public static void serviceSidAndUinCallback(final String sid, final String uin) {
        receive("serviceSidAndUinCallback(" + sid + ", " + uin + ")");
    }

    public static void deviceIdCallback(final String deviceId) {
        receive("deviceIdCallback(" + deviceId + ")");
    }

    public static void getSystemVersionCallback(final int version) {
        receive("getSystemVersionCallback(" + version + ")");
    }

    public static void isStartUpdateVersion(final boolean start) {
        receive("isStartUpdateVersion(" + start + ")");
    }

    public static void setEditTextDialogResult(final String text) {
        receive("setEditTextDialogResult(" + text + ")");
    }
}
