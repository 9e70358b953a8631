package com.nostra13.example;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.DateImageDownloader;
import com.welnotra.ui.R;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class ImageExtrasTest {

	/**
	 * An empty subclass, so the test can drive the options menu that BaseexampleActivity supplies.
	 */
	public static class Example extends BaseexampleActivity {
	}

	@Test
	public void aDateUriGivesADateTile() throws Exception {
		DateImageDownloader downloader = new DateImageDownloader(RuntimeEnvironment.getApplication(), new DefaultHttpClient());
		Bitmap tile = BitmapFactory.decodeStream(downloader.getStream("date://1400000000000", null));
		assertEquals(DateImageDownloader.WIDTH, tile.getWidth());
		assertEquals(DateImageDownloader.HEIGHT, tile.getHeight());
		// A date that isn't a number gives no stream rather than a tile.
		assertNull(downloader.getStream("date://tomorrow", null));
	}

	@Test
	public void theMenuClearsTheMemoryCacheOrTheDiscCache() throws Exception {
		Example screen = Robolectric.setupActivity(Example.class);
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		// An empty file at the disc-cache path for a URL stands for a cached image, and only the
		// disc-cache item should delete it.
		File cached = ImageLoader.getInstance().getDiscCache().get("http://127.0.0.1/a.png");
		cached.getParentFile().mkdirs();
		new FileOutputStream(cached).close();

		assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.item_clear_memory_cache)));
		assertTrue(cached.exists());
		assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.item_clear_disc_cache)));
		assertFalse(cached.exists());
	}
}
