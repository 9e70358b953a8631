/*
 * Plays the voice clip of a chat message, downloading it first when no cached file exists. play
 * hands a cached path straight to the AudioPlayer singleton. Otherwise it starts an AsyncTask that
 * downloads the message content URL to an audio file, records the path on the message and in the
 * database, and then calls play again so the now-cached file is played. Download progress goes
 * through a Handler to one listener as start, success or failure. At most one download task is
 * tracked, and a task is matched to a message by its content string.
 */
package com.welnotra.xmpp.message.audio;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welnotra.WelnoTraApplication;
import com.welnotra.xmpp.api.JwHttpClient;
import com.welnotra.xmpp.entity.ChatMessage;
import com.welnotra.xmpp.entity.ChatMessageDao;
import com.welnotra.xmpp.message.chat.OnMessageDownloadListener;
import com.welnotra.xmpp.tool.DebugLog;
import com.welnotra.xmpp.util.AudioUtil;
import com.welnotra.xmpp.util.FileUtil;

import java.io.File;
import java.io.InputStream;

/**
 * 消息语音播放
 *
 */
public class MessageAudioPlayer {
	public static final int MESSAGE_DOWNLOAD_START = 10201;// 下载开始
	public static final int MESSAGE_DOWNLOAD_SUCCESS = 10202;// 下载成功
	public static final int MESSAGE_DOWNLOAD_FAIL = 10203;// 下载失败

	public void setMessageDownloadListener(
			OnMessageDownloadListener mOnMessageDownloadListener) {
		this.mOnMessageDownloadListener = mOnMessageDownloadListener;
	}

	public void setPlayerListener(AudioPlayer.PlayerListener mPlayerListener) {
		AudioPlayer.getInstance().setPlayerListener(mPlayerListener);
	}

	private OnMessageDownloadListener mOnMessageDownloadListener;

	private MessageAudioPlayer() {
	}

	private static MessageAudioPlayer instance;

	public static synchronized MessageAudioPlayer getInstnace() {
		if (instance == null)
			instance = new MessageAudioPlayer();
		return instance;
	}

	/**
	 * Cancels the tracked download only when it is running for this same content, then force-stops
	 * playback whichever message is playing.
	 */
	public synchronized void stop(ChatMessage message) {
		if (message.getMediatype().equals(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_AUDIO)) {
			if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING
					&& !mTask.isCancelled()) {
				if (mTask.equals(message.getContent())) {
					mTask.cancel(true);
					mTask = null;
				}
			}
			AudioPlayer.getInstance().stop(true);
		}
	}

	public synchronized void play(ChatMessage message) {
		if (message.getMediatype().equals(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_AUDIO)) {
			String cachePath = message.getMediaCache();
			if (!TextUtils.isEmpty(cachePath) && new File(cachePath).exists()) {
				AudioPlayer.getInstance().play(cachePath);
			} else {
				// A running download for the same content is left alone, so repeated taps start no
				// second download; one for other content is cancelled so only the newest request
				// goes on.
				if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING
						&& !mTask.isCancelled()) {
					if (mTask.equals(message.getContent()))
						return;
					else {
						mTask.cancel(true);
						mTask = null;
					}
				}
				mTask = new AudioDownloadTask(message, AudioUtil
						.getAudioFile(WelnoTraApplication.getAppContext())
						.getAbsolutePath());
				mTask.execute();
			}
		}
	}

	/** 下载当前语音 */
	private AudioDownloadTask mTask;

	public class AudioDownloadTask extends AsyncTask<String, String, Boolean> {
		private ChatMessage message;
		private String cachePath;

		public AudioDownloadTask(ChatMessage message, String cachePath) {
			this.message = message;
			this.cachePath = cachePath;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				sendMessage(MESSAGE_DOWNLOAD_START, message);
				String url = message.getContent();
				Boolean b = false;
				// A task cancelled before this point reports failure without downloading.
				if (!isCancelled()) {
					InputStream inputStream = JwHttpClient.downloadSync(url,
							null);
					b = FileUtil.saveToFile(inputStream, new File(cachePath));
					if (b) {
						// Setting the cache on the same message object lets the later play call
						// find the file and play it instead of downloading again.
						message.setMediaCache(cachePath);
						ChatMessageDao
								.updateMediaCache(WelnoTraApplication
										.getAppContext(), cachePath, message
										.getId());
						sendMessage(MESSAGE_DOWNLOAD_SUCCESS, message);
					} else {
						sendMessage(MESSAGE_DOWNLOAD_FAIL, message);
					}
				} else
					sendMessage(MESSAGE_DOWNLOAD_FAIL, message);
				return b;
			} catch (Exception e) {
				DebugLog.logd("AudioDownloadTask", " AudioDownloadTask error",
						e);
				sendMessage(MESSAGE_DOWNLOAD_FAIL, message);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean b) {
			// Runs on the UI thread after the download; on success play now takes the cached-file
			// branch.
			if (b) {
				play(message);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof String)
				return ((String) o).equals(message.getContent());
			return false;
		}
	}

	/**
	 * Forwards each START, SUCCESS or FAIL code with its ChatMessage to the listener, passing true
	 * or false for the two finish codes; a message without a ChatMessage is dropped.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_DOWNLOAD_START:
				if (msg.obj instanceof ChatMessage) {
					if (mOnMessageDownloadListener != null)
						mOnMessageDownloadListener
								.onDownloadStart((ChatMessage) msg.obj);
				}
				break;
			case MESSAGE_DOWNLOAD_SUCCESS:
				if (msg.obj instanceof ChatMessage) {
					if (mOnMessageDownloadListener != null)
						mOnMessageDownloadListener.onDownloadFinish(
								(ChatMessage) msg.obj, true);
				}
				break;

			case MESSAGE_DOWNLOAD_FAIL:
				if (msg.obj instanceof ChatMessage) {
					if (mOnMessageDownloadListener != null)
						mOnMessageDownloadListener.onDownloadFinish(
								(ChatMessage) msg.obj, false);
				}
				break;
			}
		};
	};

	private void sendMessage(int message, Object obj) {
		Message msg = handler.obtainMessage(message, obj);
		handler.sendMessage(msg);
	}

}
