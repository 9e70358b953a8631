/*
 * Encodes PCM to an MP3 file one recorded buffer at a time. The constructor only stores the path,
 * sample rate, channels and buffer size. init creates and configures the native encoder, replaces
 * any file at the path and writes LAME's ID3v2 header. encode converts each frame and appends the
 * output. stop flushes the encoder's remaining data, disposes it and closes the file. The encoder
 * and the output stream are shared across these calls, so init must come first and stop ends the
 * session.
 */
package com.raldeza.dubbler.encode;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PellezoMP3Encoder {

	private String path;

	private int inSampleRate = 0;

	private int numChannels = 0;

	/**
	 * Read only by stop, where it sizes the flush buffer.
	 */
	private int mBufferSizeInByte = 0;

	private MP3Encoder mMp3Encoder = null;

	private DataOutputStream mMp3File = null;

	private static final String TAG = "JingweiMP3Encoder";

	private static final String DEFAULT_PATH = "new_sound.mp3";

	private static final int LEAST_MP3_FLUSH_LENGTH = 7200;

	public PellezoMP3Encoder(String mp3FilePath, int sampleRate, int channels,
			int bufferSizeInByte) {
		mBufferSizeInByte = bufferSizeInByte;
		inSampleRate = sampleRate;
		numChannels = channels;
		path = mp3FilePath;
	}

	/**
	 * Uses the same fixed settings as Mp3EncoderHelper: bitrate 32 and quality 5. Errors while
	 * opening or writing the file are only printed, which leaves mMp3File null or partly written,
	 * while the encoder itself is still created.
	 */
	public void init() {
		mMp3Encoder = new MP3Encoder();
		mMp3Encoder.setInSampleRate(inSampleRate);
		mMp3Encoder.setNumChannels(numChannels);

		mMp3Encoder.setBitrate(32);
		mMp3Encoder.setQuality(5);
		mMp3Encoder.initParams();

		File myrecode = new File(path);

		if (myrecode.exists()) {
			myrecode.delete();
		}

		try {
			mMp3File = new DataOutputStream(new BufferedOutputStream(
					new FileOutputStream(myrecode)));
			// No title, artist or album is set on this path before the tag is fetched. If the tag
			// is larger than 4096 bytes, the array is grown and the tag is fetched again.
			byte[] tag = new byte[4096];
			int size = mMp3Encoder.getId3V2Tag(tag);
			while (size > tag.length) {
				tag = new byte[size];
				mMp3Encoder.getId3V2Tag(tag);
			}
			mMp3File.write(tag, 0, size);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Same steps as Mp3EncoderHelper.addTag: writes a "tagged-" copy next to original with the
	 * non-empty fields applied and returns its path, or returns null on any failure.
	 */
	public static String addTag(Context context, final String original,
			final String title, final String artist, final String album,
			final byte[] albumThumb, final String albumThumbMIMEType) {
		String newPath = null;
		if (!TextUtils.isEmpty(original)) {
			File targetFile = new File(original);
			if (targetFile.exists()) {
				String parent = targetFile.getParent();
				if (!TextUtils.isEmpty(parent)) {
					newPath = parent + "/tagged-" + targetFile.getName();
					LOGD("The tagged will be saved at " + newPath);
					try {
						Mp3File old = new Mp3File(original);
						ID3v2 old2;
						if (old.hasId3v2Tag()) {
							old2 = old.getId3v2Tag();
						} else {
							old2 = new ID3v24Tag();
							old.setId3v2Tag(old2);
						}
						if (!TextUtils.isEmpty(artist)) {
							old2.setArtist(artist);
						}
						if (!TextUtils.isEmpty(album)) {
							old2.setAlbum(album);
						}
						if (!TextUtils.isEmpty(title)) {
							old2.setTitle(title);
						}
						if (!TextUtils.isEmpty(albumThumbMIMEType)
								&& albumThumb != null) {
							old2.setAlbumImage(albumThumb, albumThumbMIMEType);
						}
						old.save(newPath);
					} catch (UnsupportedTagException e) {
						LOGD("UnsupportedTag when adding tags.");
						newPath = null;
					} catch (InvalidDataException e) {
						LOGD("InvalidData when adding tags.");
						newPath = null;
					} catch (IOException e) {
						LOGD("IOException when adding tags.");
						newPath = null;
					} catch (NotSupportedException e) {
						LOGD("NotSupportedException when adding tags.");
						newPath = null;
					}
				}
			}
		}
		return newPath;
	}

	/*
	 * frame: 录制到的数据
	 */
	public int encode(byte[] frame) {
		// Returns 1 when the frame was accepted, including when LAME produced no output yet.
		// Returns -1 on a native error or on any exception, such as a call made before init.
		try {

			// The output buffer is allocated on each call as 7200 + 1.25 × the frame length; a
			// 2048-byte frame gives 7200 + 2560 = 9760 bytes.
			int frameLength = frame.length;

			// 文件是单音道的

			byte[] mp3buffer = new byte[(int) (LEAST_MP3_FLUSH_LENGTH + frameLength * 1.25)];

			// The frame is duplicated and passed as both the left and the right input, with its
			// byte length passed as the sample count.
			byte[] rbuffer = new byte[frameLength];
			System.arraycopy(frame, 0, rbuffer, 0, frameLength);
			// 将编码后的文件添加到mp3文件流中
			int encodedSize = mMp3Encoder.encode(frame, rbuffer, frameLength,
					mp3buffer, mp3buffer.length);

			// -1表示编码中遇到错误
			if (encodedSize < 0) {
				// A negative result skips the write; the file stays open, so stop must still be
				// called.
				return -1;
			} else if (encodedSize > 0) {
				mMp3File.write(mp3buffer, 0, encodedSize);
				mMp3File.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 1;
	}

	public void stop() {

		// Each field is set to null once it is released, so a repeated call finds nothing left to
		// do.
		try {

			/**
			 * 释放 LAME缓冲区bbuf[]中的MP3数据。
			 */
			if (mMp3Encoder != null) {
				// The flush buffer is sized from the constructor's bufferSizeInByte, but never below
				// the 7200 bytes that LAME's flush needs.
				byte[] mp3buffer = new byte[Math.max(mBufferSizeInByte, LEAST_MP3_FLUSH_LENGTH)];
				int flushSize = mMp3Encoder.flush(mp3buffer, mp3buffer.length);
				if (flushSize > 0) {
					mMp3File.write(mp3buffer, 0, flushSize);
					mMp3File.flush();
				}
				mMp3Encoder.dispose();
				mMp3Encoder = null;
			}
			/**
			 * 关闭MP3输出文件
			 */
			if (mMp3File != null) {
				mMp3File.flush();
				mMp3File.close();
				mMp3File = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void LOGD(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Log.d(TAG, msg);
		}
	}

}
