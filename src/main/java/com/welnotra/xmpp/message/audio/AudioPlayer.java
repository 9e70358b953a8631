/*
 * Plays one local audio file at a time through a process-wide singleton that wraps a single
 * MediaPlayer. Each play first force-stops and releases any current player, then builds a new one
 * on the chosen stream type, prepares it synchronously and starts it. Start and stop are reported
 * to one registered listener. The stream type is read only when play sets up a player, so
 * switching it changes the next playback, not the current one.
 */
package com.welnotra.xmpp.message.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

/**
 * 单音频播放
 *
 */
public class AudioPlayer {
	public interface PlayerListener {
		void onPlayStart();

		/**
		 * @param isForce 是否为强制停止 true 强制停止播放 false 正常播放结束
		 */
		void onPlayStop(boolean isForce);
	}

	private AudioPlayer() {
	}

	public void setPlayerListener(PlayerListener mPlayerListener) {
		this.mPlayerListener = mPlayerListener;
	}

	private PlayerListener mPlayerListener;
	private static AudioPlayer instance;

	/**
	 * Does nothing and fires no callback when no player exists; otherwise the listener hears
	 * onPlayStop before the player is released and the field cleared, so the next play creates a
	 * fresh player.
	 */
	public synchronized void stop(boolean isForce) {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				// A player whose setup failed can't stop; it is released all the same.
				e.printStackTrace();
			}
			if (mPlayerListener != null)
				mPlayerListener.onPlayStop(isForce);
			mMediaPlayer.release();// 释放资源
			mMediaPlayer = null;
		}
	}

	private MediaPlayer mMediaPlayer;

	public synchronized void release() {
	}

	public static synchronized AudioPlayer getInstance() {
		if (instance == null)
			instance = new AudioPlayer();
		return instance;
	}

	public synchronized void play(String path) {
		stop(true);
		try {
			File file = new File(path);
			// A missing file ends here silently: the previous player is already stopped, no new
			// one is made and onPlayStart is not called.
			if (file.exists()) {
				if (mMediaPlayer == null)
					mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(path);
				mMediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mediaPlayer) {
								// A natural end reports false but keeps the player; the next stop
								// or play releases it.
								if (mPlayerListener != null)
									mPlayerListener.onPlayStop(false);
							}
						});
				mMediaPlayer.setAudioStreamType(streamType);
				mMediaPlayer.prepare();// 准备
				mMediaPlayer.start();// 开始播放
				if (mPlayerListener != null)
					mPlayerListener.onPlayStart();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private int streamType = AudioManager.STREAM_MUSIC;

	/**
	 * 切换扬声器
	 */
	public synchronized void switchStreamType(int type) {
		streamType = type;
	}

	public int getStreamType() {
		return streamType;
	}
}
