/*
 * Wraps a native LAME encoder in a Java object. The constructor obtains a handle from the native
 * library, and each public method passes that handle and its arguments to a matching native
 * method, returning the native result unchanged. The ID3 setters skip null or empty strings, so
 * those fields are never sent to native code. Callers in this package set sample rate, channels,
 * bitrate and quality, call initParams, call encode repeatedly, call flush once, and finally call
 * dispose to release the native state.
 */
package com.raldeza.dubbler.encode;

import android.text.TextUtils;

public class MP3Encoder {
	/**
	 * Native handle returned by createLameGlobalFlags; it is set once in the constructor and is
	 * the first argument of every native call.
	 */
	private long mLameGlobalFlags = 0;
	
	public MP3Encoder(){
		mLameGlobalFlags = createLameGlobalFlags();
	}
	
	public void dispose(){
		close(mLameGlobalFlags);
	}
	
	public void setAlbum(String album){
		if(!TextUtils.isEmpty(album)){
			id3tagSetAlbum(mLameGlobalFlags, album);
		}
	}
	
	public void setArtist(String artist){
		if(!TextUtils.isEmpty(artist)){
			id3tagSetArtist(mLameGlobalFlags, artist);
		}
	}
	
	public void setTitle(String title){
		if(!TextUtils.isEmpty(title)){
			id3tagSetTitle(mLameGlobalFlags, title);
		}
	}
	
	/**
	 * buffer must be non-null because its length is read here; the whole array is passed as the
	 * image.
	 */
	public int setAlbumArt(byte[] buffer){
		return id3tagSetAlbumart(mLameGlobalFlags, buffer, buffer.length);
	}
	
	/**
	 * Callers treat a result larger than buffer.length as the size required, and call again with
	 * an array of that size.
	 */
	public int getId3V2Tag(byte[] buffer){
		return getId3V2Tag(mLameGlobalFlags, buffer, buffer.length);
	}
	
	public int setNumChannels(int num) {
		return setNumChannels(mLameGlobalFlags, num);
	}

	public int getNumChannels() {
		return getNumChannels(mLameGlobalFlags);
	}

	public int setInSampleRate(int inSampleRate) {
		return setInSampleRate(mLameGlobalFlags, inSampleRate);
	}

	public int getInSampleRate() {
		return getInSampleRate(mLameGlobalFlags);
	}

	public int setBitrate(int bitrate) {
		return setBitrate(mLameGlobalFlags, bitrate);
	}

	public int setQuality(int quality) {
		return setQuality(mLameGlobalFlags, quality);
	}

	public int initParams() {
		return initParams(mLameGlobalFlags);
	}

	public int encode(byte[] leftAudioData, byte[] rightAudioData,
			int numSamples, byte[] mp3buffer, int mp3bufferSize) {
		return encode(mLameGlobalFlags, leftAudioData, rightAudioData,
				numSamples, mp3buffer, mp3bufferSize);
	}

	public int flush(byte[] mp3buffer, int mp3bufferSize) {
		return flush(mLameGlobalFlags, mp3buffer, mp3bufferSize);
	}



	private native long createLameGlobalFlags();

	private native int getFrameSize(long lameGlobalFlags);

	private native int getInSampleRate(long lameGlobalFlags);

	private native int getNumChannels(long lameGlobalFlags);

	private native int getFrameNum(long lameGlobalFlags);

	private native int setInSampleRate(long lameGlobalFlags, int inSampleRate);

	private native int setNumChannels(long lameGlobalFlags, int numChannels);

	private native int setBitrate(long lameGlobalFlags, int brate);

	private native int setQuality(long lameGlobalFlags, int quality);

	private native int initParams(long lameGlobalFlags);

	private native int encode(long lameGlobalFlags, byte[] buffer_l,
			byte[] buffer_r, int samples, byte[] mp3buf, int mp3buf_size);

	private native int flush(long lameGlobalFlags, byte[] mp3buf, int mp3buf_size);

	private native void close(long lameGlobalFlags);
	
	private native void id3tagInit(long lameGlobalFlags);
	private native void id3tagSetTitle(long lameGlobalFlags, String title);
	private native void id3tagSetArtist(long lameGlobalFlags, String artist);
	private native int id3tagSetAlbum(long lameGlobalFlags, String album);
	private native int id3tagSetAlbumart(long lameGlobalFlags, byte[] image, int size);
	private native void id3tagAddV2(long lameGlobalFlags);
	private native void setWriteId3TagAutomatic(long lameGlobalFlags, int v);
	private native int getId3V2Tag(long lameGlobalFlags, byte[] id3v2tag, int size);
	private native int id3tagSetTextInfoLatin1(long lameGlobalFlags, String txxxLabel, String description);

	static {
		// Runs when the class is first initialized, so the native methods are bound before the
		// constructor calls createLameGlobalFlags.
		System.loadLibrary("Lame");
	}
}
