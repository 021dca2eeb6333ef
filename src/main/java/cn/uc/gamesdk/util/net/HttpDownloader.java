/*
 * Reports go to the handler in order: START, then a PROGRESS per chunk, then FINISHED or FAILED.
 * download returns true only once the whole body is written and the file is closed.
 */
package cn.uc.gamesdk.util.net;

import android.os.Handler;

import cn.uc.gamesdk.util.IoUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件，并通过handler报告：0 开始(arg1为总大小)，2 进度(arg1为已下载大小)，3 完成，6 失败
 */
public class HttpDownloader {
    public static final int MSG_START = 0;
    public static final int MSG_PROGRESS = 2;
    public static final int MSG_FINISHED = 3;
    public static final int MSG_FAILED = 6;
    private static final int TIMEOUT = 15000;

    public boolean download(String url, String file, Handler handler) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // A non-200 answer is turned into an IOException so that it takes the FAILED path.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + conn.getResponseCode());
            }
            int total = conn.getContentLength();
            handler.sendMessage(handler.obtainMessage(MSG_START, total, 0));
            // An unknown (-1) or zero length ends the download here after START. It returns false,
            // sends neither FAILED nor FINISHED and writes no file.
            if (total <= 0) {
                return false;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int done = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                // arg1 is the running total: a 20000-byte body read in full 8192-byte chunks
                // reports 8192, 16384 and 20000.
                handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, done, 0));
            }
            // Closing before FINISHED means the file is complete when the handler hears of it; the
            // later closeQuietly finds the stream already closed.
            out.close();
            handler.sendEmptyMessage(MSG_FINISHED);
            return true;
        } catch (IOException e) {
            handler.sendEmptyMessage(MSG_FAILED);
            return false;
        } finally {
            IoUtil.closeQuietly(in);
            IoUtil.closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
