package com.nostra13.example;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageExtrasTest {

	public static class Example extends BaseexampleActivity {
	}

	@Test
	public void aDateUriGivesADateTile() throws Exception {
		DateImageDownloader downloader = new DateImageDownloader(RuntimeEnvironment.getApplication(), new DefaultHttpClient());
		Bitmap tile = BitmapFactory.decodeStream(downloader.getStream("date://1400000000000", null));
		assertEquals(DateImageDownloader.WIDTH, tile.getWidth());
		assertEquals(DateImageDownloader.HEIGHT, tile.getHeight());
		assertEquals(Color.blue(DateImageDownloader.bgColor), Color.blue(tile.getPixel(1, 1)), 8);
		int white = 0;
		for (int x = 0; x < tile.getWidth(); x++) {
			for (int y = 0; y < tile.getHeight(); y++) {
				white += tile.getPixel(x, y) == Color.WHITE ? 1 : 0;
			}
		}
		assertTrue("the day and month are drawn in white", white > 2000);
		assertNull(downloader.getStream("date://tomorrow", null));
	}

	@Test
	public void theMenuClearsTheMemoryCacheOrTheDiscCache() throws Exception {
		Example screen = Robolectric.setupActivity(Example.class);
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		File cached = ImageLoader.getInstance().getDiscCache().get("http://127.0.0.1/a.png");
		cached.getParentFile().mkdirs();
		new FileOutputStream(cached).close();

		assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.item_clear_memory_cache)));
		assertTrue(cached.exists());
		assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.item_clear_disc_cache)));
		assertFalse(cached.exists());
	}
}
