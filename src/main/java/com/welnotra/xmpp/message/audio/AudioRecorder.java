/*
 * Runs one recording on its own thread. It reads 16-bit mono PCM at 8000 Hz from the microphone,
 * feeds each chunk to the MP3 encoder, and reports a level after each chunk. It stops when finish
 * or cancel sets the flag. Listener calls are posted to the main thread in order: start, any
 * number of levels, then exactly one finish. The finish comes even after an error, which counts as
 * a cancel and deletes the file.
 */
package com.welnotra.xmpp.message.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.raldeza.dubbler.encode.PellezoMP3Encoder;
import com.welnotra.xmpp.tool.DebugLog;

import java.io.File;
import java.util.Arrays;

/**
 * 录音: records the microphone and encodes it to an MP3 file as it goes, until finish() or
 * cancel(). The listener is called on the main thread; a cancelled recording's file is deleted.
 */
public class AudioRecorder extends Thread {

	public interface RecordListener {
		void onRecordStart();

		/** level 0..5 */
		void onRecordProcess(int level);

		void onRecordFinish(boolean isCancel, int seconds);
	}

	private static final int SAMPLE_RATE = 8000;

	private final String path;
	private final RecordListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * volatile lets the recording loop see a stop set from another thread on its next pass.
	 */
	private volatile boolean stopped = false;
	private volatile boolean cancelled = false;

	public AudioRecorder(String mp3Path, RecordListener listener) {
		super("AudioRecorder");
		this.path = mp3Path;
		this.listener = listener;
	}

	public String getPath() {
		return path;
	}

	/** Stops and keeps the recording. */
	public void finish() {
		stopped = true;
	}

	/** Stops and throws the recording away. */
	public void cancel() {
		cancelled = true;
		stopped = true;
	}

	@Override
	public void run() {
		// Uses at least 2048 bytes, even when the device minimum is smaller.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), 2048);
		AudioRecord record = null;
		// start is taken before the recorder opens, so the reported seconds include setup time.
		PellezoMP3Encoder encoder = new PellezoMP3Encoder(path, SAMPLE_RATE, 1, 7200 + bufferSize * 2);
		long start = System.currentTimeMillis();
		try {
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			encoder.init();
			record.startRecording();
			post(new Runnable() {
				@Override
				public void run() {
					listener.onRecordStart();
				}
			});
			byte[] buffer = new byte[bufferSize];
			while (!stopped) {
				// Blocks until audio arrives; a 0 or negative result encodes nothing and the loop
				// reads again.
				int read = record.read(buffer, 0, buffer.length);
				if (read > 0) {
					// Only the bytes actually read are encoded, so a short read does not feed
					// stale data from the last chunk.
					encoder.encode(Arrays.copyOf(buffer, read));
					final int level = PCMUtil.getVolume(buffer, read);
					post(new Runnable() {
						@Override
						public void run() {
							listener.onRecordProcess(level);
						}
					});
				}
			}
		} catch (Exception e) {
			DebugLog.logd("AudioRecorder", "record error", e);
			// A failure is reported as a cancel, so the partial file is deleted and onRecordFinish
			// gets isCancel true.
			cancelled = true;
		} finally {
			// stop may throw if recording never started, so its error is ignored and release still
			// runs.
			if (record != null) {
				try {
					record.stop();
				} catch (Exception e) {
				}
				record.release();
			}
			encoder.stop();
		}
		// Runs after the encoder has stopped, so the file is closed before it is deleted.
		if (cancelled) {
			new File(path).delete();
		}
		// Seconds are truncated, so a 1.9 second recording reports 1.
		final int seconds = (int) ((System.currentTimeMillis() - start) / 1000);
		post(new Runnable() {
			@Override
			public void run() {
				listener.onRecordFinish(cancelled, seconds);
			}
		});
	}

	private void post(Runnable r) {
		// Without a listener nothing is posted, but the recording and any deletion still happen.
		if (listener != null) {
			handler.post(r);
		}
	}
}
