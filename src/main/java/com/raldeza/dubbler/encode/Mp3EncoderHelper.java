/*
 * Converts raw PCM from an input stream into an MP3 file through the native LAME wrapper, and
 * separately rewrites ID3v2 tags on an existing MP3 through mp3agic. Each encode run creates one
 * MP3Encoder and one output stream. It configures LAME, writes the ID3v2 header that LAME builds,
 * encodes the input in 1024-byte chunks, flushes the encoder's remaining data into the buffer
 * sized by the constructor, and returns the duration in milliseconds. Its finally block closes
 * both streams and disposes the encoder whether the run succeeds, fails or is interrupted, so the
 * same instance can run again.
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

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Mp3EncoderHelper {

	private int mBufferSizeInByte = 0;

	private byte[] mMp3Buffer = null;

	private MP3Encoder mMp3Encoder = null;

	private DataOutputStream mMp3File = null;

	private static final String TAG = "EncoderHelper";

	private static final String DEFAULT_PATH = "new_sound.mp3";

	private static final int LEAST_MP3_FLUSH_LENGTH = 7200;

	public Mp3EncoderHelper(int bufferSizeInByte) {
		mBufferSizeInByte = bufferSizeInByte;
		// Used only for the final flush; for example, 4096 gives 4096 * 1.25 = 5120, plus 7200,
		// for a 12320-byte buffer.
		mMp3Buffer = new byte[(int) (mBufferSizeInByte * 1.25) + LEAST_MP3_FLUSH_LENGTH];
	}

	/**
	 * Returns the path of a new file in the same directory named "tagged-" plus the original name.
	 * It returns null when original is empty, missing or has no parent, or when mp3agic fails to
	 * read or save the file.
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
						// An existing ID3v2 tag is edited in place so its other frames are saved
						// with it; otherwise a new v2.4 tag is attached.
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
						// Album art is set only when both the image bytes and the MIME type are
						// given.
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

	public int encode(InputStream fStream, int inSampleRate, int inChannel,
			String outMp3, String title, String artist, String album,
			RemoteEncodingController remoteController)
			throws EncodeingInterruptException {
		// Disposes any encoder left from an earlier run before a new one is created.
		stop();
		if (TextUtils.isEmpty(outMp3)) {
			outMp3 = DEFAULT_PATH;
		}
		int duration = 0;
		// Checked before any file is touched, since the duration formula below divides by both
		// values.
		if (inSampleRate <= 0 || inChannel <= 0) {
			return 0;
		}
		DataInputStream inputStream = new DataInputStream(
				new BufferedInputStream(fStream));
		try {
			File myrecode = new File(outMp3);
			// Any existing file at outMp3 is deleted so the output starts empty.
			if(myrecode.exists()){
				myrecode.delete();
			}

			mMp3File = new DataOutputStream(new BufferedOutputStream(
					new FileOutputStream(myrecode)));

			mMp3Encoder = new MP3Encoder();
			mMp3Encoder.setInSampleRate(inSampleRate);
			mMp3Encoder.setNumChannels(inChannel);

			mMp3Encoder.setBitrate(32);
			mMp3Encoder.setQuality(5);

			// Sample rate, channels, bitrate 32 and quality 5 are set before initParams so LAME
			// applies them. The ID3 fields below are set afterwards and are read back when the tag
			// is fetched.
			mMp3Encoder.initParams();

			LOGD("[[MP3 Params]] Sample Rate = " + inSampleRate + " Channels="
					+ inChannel + " bitrate=" + 32 + " quality=" + 5);

			if (!TextUtils.isEmpty(artist)) {
				mMp3Encoder.setArtist(artist);
			}
			if (!TextUtils.isEmpty(album)) {
				mMp3Encoder.setAlbum(album);
			}
			if (!TextUtils.isEmpty(title)) {
				mMp3Encoder.setTitle(title);
			}
			// The ID3v2 tag is written first so it sits at the start of the file. If LAME reports
			// more than 4096 bytes, the array is grown to that size and the tag is fetched again.
			byte[] tag = new byte[4096];
			int size = mMp3Encoder.getId3V2Tag(tag);
			while (size > tag.length) {
				tag = new byte[size];
				mMp3Encoder.getId3V2Tag(tag);
			}
			mMp3File.write(tag, 0, size);
			LOGD("ID3TagV2 Size: " + size);

			byte[] buffer = new byte[1024];
			byte[] rbuffer = new byte[buffer.length];
			byte[] mp3buffer = new byte[8480];
			int bytesRead;
			long totalBytesRead = 0;
			// read returns -1 at end of stream; a zero result also ends the loop.
			while ((bytesRead = inputStream.read(buffer)) > 0) {
				totalBytesRead += bytesRead;
				if (remoteController != null) {
					// The controller is polled once per chunk, after the read and before encoding.
					// A false answer throws, and finally still closes the partial file and the
					// input.
					if (!remoteController.goAhead()) {
						throw new EncodeingInterruptException();
					}
				}
				// The same bytes are copied into rbuffer and passed as both the left and the right
				// input.
				System.arraycopy(buffer, 0, rbuffer, 0, bytesRead);
				// 将编码后的文件添加到mp3文件流中
				int encodedSize = mMp3Encoder.encode(buffer, rbuffer,
						bytesRead, mp3buffer, mp3buffer.length);

				// -1表示编码中遇到错误
				if (encodedSize < 0) {
					// On a native error the method returns -1; finally still closes both streams
					// and disposes the encoder.
					inputStream.close();
					return -1;
				} else if (encodedSize > 0) {
					mMp3File.write(mp3buffer, 0, encodedSize);
					mMp3File.flush();
				}
			}
			/**
			 * 释放 LAME缓冲区bbuf[]中的MP3数据。
			 */
			int flushResult = mMp3Encoder.flush(mMp3Buffer, mMp3Buffer.length);
			if (flushResult > 0) {
				mMp3File.write(mMp3Buffer, 0, flushResult);
				mMp3File.flush();
			}
			// Assumes 2 bytes per sample per channel: 88200 bytes at 44100 Hz mono gives 88200 *
			// 1000 / 2 / 44100 / 1 = 1000 ms. totalBytesRead is a long, so the multiplication by
			// 1000 happens in long arithmetic.
			duration = (int) (((totalBytesRead * 1000) / 2)
					/ inSampleRate / inChannel);
			return duration;
		} catch (EncodeingInterruptException e) {
			throw e;
		} catch (IOException e) {
			LOGD(e.getMessage());
			return -1;
		} finally {
			if (mMp3File != null) {
				try {
					LOGD("MP3 File Closed>>>>>>>>>>>>>>>");
					mMp3File.close();
				} catch (IOException e) {
					LOGD(e.getMessage());
				}
				mMp3File = null;
			}
			// The caller's stream is closed here too once encoding has begun, so it cannot be read
			// after encode returns.
			if (fStream != null) {
				try {
					fStream.close();
				} catch (IOException e) {
					LOGD(e.getMessage());
				}
			}
			stop();
		}
	}

	private void stop() {
		if (mMp3Encoder != null) {
			mMp3Encoder.dispose();
			mMp3Encoder = null;
		}
	}

	/**
	 * Null or empty messages are dropped, so an exception with no message logs nothing.
	 */
	private static void LOGD(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Log.d(TAG, msg);
		}
	}

}
