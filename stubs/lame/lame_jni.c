/*
 * Stands in for the native library "Lame" that com.raldeza.dubbler.encode.MP3Encoder loads with
 * System.loadLibrary("Lame"): its natives, each handed to the LAME library of the host
 * (Debian's libmp3lame-dev). The Maven build compiles it with gcc into target/native/libLame.so.
 * Only the natives that MP3Encoder's callers reach are here (JNI links a native when it is first
 * called).
 */
#include <jni.h>
#include <stdlib.h>
#include <stdint.h>
#include <lame/lame.h>

#define FN(name) JNICALL Java_com_raldeza_dubbler_encode_MP3Encoder_##name
#define GF ((lame_t) (intptr_t) gf)

/* The Java side fetches the ID3v2 tag itself (getId3V2Tag) and writes it at the file's start, so
 * the tag is always a v2 one and LAME writes none into the stream. */
JNIEXPORT jlong FN(createLameGlobalFlags)(JNIEnv *env, jobject self) {
	lame_t g = lame_init();
	id3tag_init(g);
	id3tag_add_v2(g);
	lame_set_write_id3tag_automatic(g, 0);
	return (jlong) (intptr_t) g;
}

JNIEXPORT jint FN(setInSampleRate)(JNIEnv *env, jobject self, jlong gf, jint v) { return lame_set_in_samplerate(GF, v); }
JNIEXPORT jint FN(setNumChannels)(JNIEnv *env, jobject self, jlong gf, jint v) { return lame_set_num_channels(GF, v); }
JNIEXPORT jint FN(setBitrate)(JNIEnv *env, jobject self, jlong gf, jint v) { return lame_set_brate(GF, v); }
JNIEXPORT jint FN(setQuality)(JNIEnv *env, jobject self, jlong gf, jint v) { return lame_set_quality(GF, v); }
JNIEXPORT jint FN(initParams)(JNIEnv *env, jobject self, jlong gf) { return lame_init_params(GF); }
JNIEXPORT void FN(close)(JNIEnv *env, jobject self, jlong gf) { lame_close(GF); }

static void text(JNIEnv *env, jlong gf, jstring s, void (*set)(lame_t, const char *)) {
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	set(GF, c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void FN(id3tagSetTitle)(JNIEnv *env, jobject self, jlong gf, jstring s) { text(env, gf, s, id3tag_set_title); }
JNIEXPORT void FN(id3tagSetArtist)(JNIEnv *env, jobject self, jlong gf, jstring s) { text(env, gf, s, id3tag_set_artist); }
JNIEXPORT jint FN(id3tagSetAlbum)(JNIEnv *env, jobject self, jlong gf, jstring s) { text(env, gf, s, id3tag_set_album); return 0; }

JNIEXPORT jint FN(getId3V2Tag)(JNIEnv *env, jobject self, jlong gf, jbyteArray buf, jint size) {
	jbyte *b = (*env)->GetByteArrayElements(env, buf, NULL);
	size_t n = lame_get_id3v2_tag(GF, (unsigned char *) b, size);
	(*env)->ReleaseByteArrayElements(env, buf, b, 0);
	return (jint) n;
}

/* The callers pass the byte count of their 16-bit little-endian PCM as "samples": LAME gets
 * count / 2 samples per channel. */
JNIEXPORT jint FN(encode)(JNIEnv *env, jobject self, jlong gf, jbyteArray left, jbyteArray right,
		jint count, jbyteArray mp3buf, jint size) {
	int n = count / 2, i, r;
	short *pcm = malloc(2 * n * sizeof(short) + 1);
	jbyte *l = (*env)->GetByteArrayElements(env, left, NULL);
	jbyte *rt = (*env)->GetByteArrayElements(env, right, NULL);
	for (i = 0; i < n; i++) {
		pcm[i] = (short) ((l[2 * i] & 0xff) | (l[2 * i + 1] << 8));
		pcm[n + i] = (short) ((rt[2 * i] & 0xff) | (rt[2 * i + 1] << 8));
	}
	(*env)->ReleaseByteArrayElements(env, left, l, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, right, rt, JNI_ABORT);
	jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
	r = lame_encode_buffer(GF, pcm, pcm + n, n, (unsigned char *) out, size);
	(*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
	free(pcm);
	return r;
}

JNIEXPORT jint FN(flush)(JNIEnv *env, jobject self, jlong gf, jbyteArray mp3buf, jint size) {
	jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
	int r = lame_encode_flush(GF, (unsigned char *) out, size);
	(*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
	return r;
}
