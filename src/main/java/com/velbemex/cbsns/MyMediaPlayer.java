/*
 * A singleton made on the first getPlayer call that holds at most one MediaPlayer. playUrl
 * releases any current player, prepares the URL asynchronously and starts it once prepared.
 */
package com.velbemex.cbsns;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * 播放网络音频流
 */
public class MyMediaPlayer {
	private static MyMediaPlayer player;
	private MediaPlayer mediaPlayer;

	public static MyMediaPlayer getPlayer() {
		if (player == null) {
			player = new MyMediaPlayer();
		}
		return player;
	}

	public void playUrl(String url) {
		stop();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// On failure the new player stays in the field, unstarted, until the next stop or
			// playUrl releases it.
			Log.e("MyMediaPlayer", "play failed: " + url, e);
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
