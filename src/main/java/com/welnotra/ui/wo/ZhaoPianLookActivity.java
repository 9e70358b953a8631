/*
 * Full-screen viewer for a list of image URLs passed by the caller. A ViewPager's adapter inflates
 * one page per URL and lets the image loader fill it, and an "n/total" label follows the selected
 * page. A missing list becomes an empty one, so the pager then has no pages.
 */
package com.welnotra.ui.wo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnotra.ui.R;

import java.util.ArrayList;

/**
 * 查看照片: pages full screen through the image URLs of the extra "list", starting at "position".
 */
public class ZhaoPianLookActivity extends Activity {

	private ArrayList<String> mList;
	private TextView mPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo_zhaopia_look);
		mList = getIntent().getStringArrayListExtra("list");
		if (mList == null) {
			mList = new ArrayList<String>();
		}
		mPage = (TextView) findViewById(R.id.imagebrowser_ptv_page);
		ViewPager pager = (ViewPager) findViewById(R.id.vp);
		pager.setAdapter(new LookAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Pages count from 0 and the label from 1: selecting page 2 of 5 shows "3/5".
				mPage.setText((position + 1) + "/" + mList.size());
			}
		});
		int position = getIntent().getIntExtra("position", 0);
		pager.setCurrentItem(position);
		// Also set directly because starting at page 0 is no page change, so onPageSelected would
		// not fire.
		mPage.setText((pager.getCurrentItem() + 1) + "/" + mList.size());
	}

	private class LookAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is its own key, since instantiateItem returns the inflated view itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View item = LayoutInflater.from(ZhaoPianLookActivity.this).inflate(R.layout.wo_zhangpiao_look_item, container, false);
			ImageView image = (ImageView) item.findViewById(R.id.pv_zhaopian);
			ImageLoader.getInstance().displayImage(mList.get(position), image);
			// The adapter must add the page to the container itself, and destroyItem removes it
			// again.
			container.addView(item);
			return item;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
