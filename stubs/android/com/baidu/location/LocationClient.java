/*
 * Stand-in for the Baidu location SDK's client (the location device). Its fix comes from the
 * system properties baidu.location.latitude, baidu.location.longitude and baidu.location.addr;
 * without them a request ends with no fix (type 62). requestLocation answers as the SDK does:
 * 0 asked, 1 not started, 2 no listener, 6 asked again within a second. The result reaches the
 * listeners on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;
	private long lastRequest;
	private LocationClientOption option;

	/**
	 * The context is ignored here, whereas Baidu's LocationClient uses it to bind to its location
	 * service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * This only sets the flag. Baidu's start() launches its location service, but here a fix comes
	 * only when requestLocation is called.
	 */
	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		if (listeners.isEmpty()) {
			return 2;
		}
		long now = System.currentTimeMillis();
		if (now - lastRequest < 1000) {
			return 6;
		}
		lastRequest = now;
		String lat = System.getProperty("baidu.location.latitude");
		String lon = System.getProperty("baidu.location.longitude");
		final BDLocation fix = lat == null || lon == null
				? new BDLocation(BDLocation.TypeCriteriaException, 4.9E-324, 4.9E-324, null)
				: new BDLocation(BDLocation.TypeGpsLocation, Double.parseDouble(lat), Double.parseDouble(lon),
						System.getProperty("baidu.location.addr"));
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(fix);
				}
			}
		});
		return 0;
	}
}
