/*
 * Base activity for the example screens that adds an options menu for clearing the ImageLoader's
 * memory cache or disk cache.
 */
package com.nostra13.example;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.welnotra.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseexampleActivity extends Activity {

	/**
	 * All subclasses get the same ImageLoader singleton, so clearing a cache here affects every
	 * screen that uses it.
	 */
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.item_clear_memory_cache) {
			imageLoader.clearMemoryCache();
			return true;
		} else if (item.getItemId() == R.id.item_clear_disc_cache) {
			imageLoader.clearDiscCache();
			return true;
		}
		// Returning false leaves any other menu item unhandled here.
		return false;
	}
}
