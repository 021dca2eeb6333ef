/*
 * Records microphone audio into files under the directory set by init, using one static
 * MediaRecorder shared by startRecording and stopRecording. init must run first so that dir holds
 * Cocos2dxHelper.externalPath, and setDataDir creates that directory if it is missing.
 */
package org.cocos2dx.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * android录音机.
 */
public class Cocos2dxMicRecord {
    private static String dir = "";
    private static final String LOG_TAG = "AudioRecord";
    private static String mFileName = null; // 文件名
    private static MediaRecorder mRecorder = null; // 录音机

    public static void init(Context context){
        dir = Cocos2dxHelper.externalPath; // 录音文件目录
    }

    // 设置目录
    public static void setDataDir(){
        // mkdir - 目录
        File f_dir = new File(dir);
        if (!f_dir.exists()) {
            f_dir.mkdirs();
        }
    }

    // 开始录音，文件名
    @SuppressLint("InlinedApi") public static void startRecording(String fileName){
        // 拼文件名: dir + fileName + '.amr'
        StringBuffer sf = new StringBuffer(dir);
        // dir is joined to the name with no separator added, so dir must end with one: "d/" and
        // "a" give "d/a.amr".
        sf.append(fileName);
        sf.append(".amr");
        mFileName = sf.toString();
        Log.i( "Mic", "start record ==== "+mFileName);

        // 录音机开始录制.
        mRecorder = new MediaRecorder();
        // MediaRecorder requires this order: source, then output format, then file and encoder,
        // then prepare before start.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFileName);
        // Recording stops on its own after 10000 ms, that is, ten seconds.
        mRecorder.setMaxDuration(10000);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setAudioEncodingBitRate(8000);
        try {
            mRecorder.prepare(); // 准备
            mRecorder.start(); // 录制开始!!!!!!!
        } catch (IOException | RuntimeException e) {
            Log.e(LOG_TAG, "prepare() or start() failed");
            // On failure the recorder is released and cleared, so a later stopRecording finds null
            // and does nothing.
            mRecorder.release();
            mRecorder = null;
        }
    }

    // 录音结束
    public static void stopRecording(){
        Log.i( "stopRecording", "stopRecording===========");
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stop() fails when nothing was recorded yet; the recorder is released all the same
                Log.e(LOG_TAG, "stop() failed");
            }
            mRecorder.release();
            mRecorder = null;
        }
    }
}
