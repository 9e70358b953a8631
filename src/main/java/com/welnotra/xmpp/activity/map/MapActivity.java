/*
 * Shows a location passed in the three string extras that startActivity sets. The text becomes the
 * title, or "位置" when it is missing or empty. The longitude and latitude are written as two lines
 * of text into the bmapsView view. Only the back button gets this click listener, so a click there
 * finishes the activity.
 */
package com.welnotra.xmpp.activity.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welnotra.ui.R;
import com.welnotra.xmpp.activity.BaseActivity;

/**
 * 查看位置: shows a sent or received location (longitude, latitude, text). The map is a plain view
 * of the point.
 */
public class MapActivity extends BaseActivity implements View.OnClickListener {

	public static void startActivity(Activity activity, String longitude, String latitude, String locationText) {
		Intent intent = new Intent(activity, MapActivity.class);
		// Coordinates are passed and shown as strings, without parsing.
		intent.putExtra("longitude", longitude);
		intent.putExtra("latitude", latitude);
		intent.putExtra("locationText", locationText);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		String text = getIntent().getStringExtra("locationText");
		((TextView) findViewById(R.id.map_title)).setText(text == null || text.length() == 0 ? "位置" : text);
		((TextView) findViewById(R.id.bmapsView)).setText("经度 " + getIntent().getStringExtra("longitude")
				+ "\n纬度 " + getIntent().getStringExtra("latitude"));
		findViewById(R.id.btn_map_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
