/*
 * Downloads a message's content URL on the thread pool into a new audio file. Back on the main
 * thread it records the file path as the message's media cache and calls back. A failed download
 * is logged and reported to nobody.
 */
package com.welnotra.xmpp.activity.chat;

import android.os.AsyncTask;

import com.welnotra.WelnoTraApplication;
import com.welnotra.xmpp.api.JwHttpClient;
import com.welnotra.xmpp.entity.ChatMessage;
import com.welnotra.xmpp.tool.DebugLog;
import com.welnotra.xmpp.util.AudioUtil;
import com.welnotra.xmpp.util.FileUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 下载消息的语音: fetches the message's content URL into a local file and sets it as the
 * message's media cache, then calls back on the main thread. A URL already being fetched is not
 * asked for again.
 */
public class AsyncMultiMediaDownloader {

	public interface Callback {
		void fileLoaded(ChatMessage msg);
	}

	private final Set<String> loading = new HashSet<String>();

	public void loadFile(final ChatMessage message, final Callback callback) {
		final String url = message.getContent();
		// add returns false for a URL already in flight, so a second request for it is ignored
		// until the first ends; a null URL is never fetched.
		if (url == null || !loading.add(url)) {
			return;
		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					File file = AudioUtil.getAudioFile(WelnoTraApplication.getAppContext());
					// saveToFile's result decides success: a false result or any thrown exception
					// yields null, which onPostExecute treats as no file.
					return FileUtil.saveToFile(JwHttpClient.downloadSync(url, null), file) ? file.getPath() : null;
				} catch (Exception e) {
					DebugLog.logd("AsyncMultiMediaDownloader", "download " + url, e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String path) {
				// The URL is removed on success and failure alike, so a later call can try it
				// again.
				loading.remove(url);
				if (path != null) {
					message.setMediaCache(path);
					callback.fileLoaded(message);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
