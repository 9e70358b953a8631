/*
 * Robolectric tests of the MP3 demo. The screen encodes a bundled PCM asset into a tagged MP3 that
 * it can then play; an encode stops once its controller says so; and both encoder classes write
 * the final frames when run with a small buffer.
 */
package com.example.mp3encodedemo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Environment;
import android.widget.Button;

import com.mpatric.mp3agic.Mp3File;
import com.raldeza.dubbler.encode.EncodeingInterruptException;
import com.raldeza.dubbler.encode.Mp3EncoderHelper;
import com.raldeza.dubbler.encode.PellezoMP3Encoder;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Mp3DemoTest {

	@Test
	public void encodeMakesATaggedMp3OfTheAssetAndPlayPlaysIt() throws Exception {
		final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// Keeps the shadow of the player the activity creates, so its state can be read after the
		// play tap.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
		Activity demo = Robolectric.setupActivity(MainActivity.class);
		Button play = demo.findViewById(R.id.play);
		assertFalse(play.isEnabled());

		demo.findViewById(R.id.encode).performClick();
		// Encoding finishes off the main thread, so the test polls up to 100 times at 100 ms each,
		// running posted main-looper work, until play is enabled.
		for (int i = 0; i < 100 && !play.isEnabled(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(play.isEnabled());
		String out = new File(Environment.getExternalStorageDirectory(), "test.mp3").getPath();
		// The asset is 16-bit mono at 44100 Hz, so 2 bytes make one sample; for example, 88200
		// bytes give 1000 ms.
		long inputMs = demo.getAssets().open("test_encode.pcm").readAllBytes().length * 1000L / 2 / 44100;
		Mp3File mp3 = new Mp3File(out);
		assertEquals(inputMs, mp3.getLengthInMilliseconds(), 100);
		assertEquals("title", mp3.getId3v2Tag().getTitle());
		assertEquals("artist", mp3.getId3v2Tag().getArtist());

		// Without media info registered for this data source, ShadowMediaPlayer rejects it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(out), new ShadowMediaPlayer.MediaInfo((int) mp3.getLengthInMilliseconds(), 0));
		play.performClick();
		assertEquals(DataSource.toDataSource(out), player[0].getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
	}

	@Test
	public void theRemoteControllerStopsAnEncodeMidway() throws Exception {
		Activity demo = Robolectric.setupActivity(MainActivity.class);
		final int[] polls = {0};
		try {
			// The controller answers true for polls 1 to 9 and false on the 10th, so a count of
			// exactly 10 shows the encoder stops at the first false and asks no more.
			new Mp3EncoderHelper(4096).encode(demo.getAssets().open("test_encode.pcm"), 44100, 1,
					new File(demo.getCacheDir(), "cut.mp3").getPath(), "t", "a", "b", () -> ++polls[0] < 10);
			fail("not interrupted");
		} catch (EncodeingInterruptException expected) {
		}
		assertEquals(10, polls[0]);
	}

	@Test
	public void bothEncodersFlushTheLastFramesWhenGivenASmallBuffer() throws Exception {
		Activity demo = Robolectric.setupActivity(MainActivity.class);
		byte[] pcm = demo.getAssets().open("test_encode.pcm").readAllBytes();
		String whole = new File(demo.getCacheDir(), "whole.mp3").getPath();
		assertEquals(1000, new Mp3EncoderHelper(512).encode(demo.getAssets().open("test_encode.pcm"), 44100, 1,
				whole, "t", "a", "b", null));
		assertEquals(1000, new Mp3File(whole).getLengthInMilliseconds(), 100);

		String frames = new File(demo.getCacheDir(), "frames.mp3").getPath();
		PellezoMP3Encoder recorder = new PellezoMP3Encoder(frames, 44100, 1, 512);
		recorder.init();
		// Only whole 2048-byte chunks (1024 samples each) are fed, and each is expected to yield
		// 1. For example, 88200 bytes would give 43 chunks and leave 136 bytes unsent.
		for (int i = 0; i + 2048 <= pcm.length; i += 2048) {
			assertEquals(1, recorder.encode(Arrays.copyOfRange(pcm, i, i + 2048)));
		}
		recorder.stop();
		assertEquals(1000, new Mp3File(frames).getLengthInMilliseconds(), 100);
	}
}
