/*
 * Turns each location fix from the Baidu location SDK into a message for the handler given at
 * construction, with the coordinates as strings. Results of any other location type are dropped,
 * so the handler hears only about fixes.
 */
package com.welnotra.xmpp.activity.map;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * 定位结果: a fix goes to the handler as message 4097 with "latitude", "lontitude" and "addr".
 */
public class MyLocationListener implements BDLocationListener {

	public static final int LOCATION_OK = 4097;

	private final Handler handler;

	public MyLocationListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// 61 GPS, 161 网络定位; the rest carry no fix
		if (location == null || location.getLocType() != BDLocation.TypeGpsLocation && location.getLocType() != 161) {
			return;
		}
		Bundle data = new Bundle();
		data.putString("latitude", String.valueOf(location.getLatitude()));
		// The key is spelled "lontitude" and readers must ask for that exact key.
		data.putString("lontitude", String.valueOf(location.getLongitude()));
		data.putString("addr", location.getAddrStr());
		// obtainMessage sets this handler as target, so the bundle is handled on the handler's
		// thread.
		Message msg = handler.obtainMessage(LOCATION_OK);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
