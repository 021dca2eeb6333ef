/*
 * Static checks of connectivity through GameConfig.context and of the SD card through Environment.
 * Each answers false or "" rather than throwing when the context, the service or the card is
 * missing.
 */
package cn.uc.gamesdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import cn.uc.gamesdk.app.GameConfig;

public class NetworkState {
    // 是否有可用的网络连接(未初始化时视为无)
    public static boolean isAvailable() {
        if (GameConfig.context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) GameConfig.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasSdCard() {
        // Only MEDIA_MOUNTED counts, so a card mounted read-only reads as absent.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // SD卡根目录，无SD卡时为空串
    public static String getSdCardRootPath() {
        if (!hasSdCard()) {
            return "";
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
