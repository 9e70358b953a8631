/*
 * When the device clock is changed, a background thread recomputes the stored offset between
 * server time and local time. A zero server time or any exception leaves the stored value
 * unchanged.
 */
package com.welnotra.xmpp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welnotra.xmpp.app.PreferenceWrapper;
import com.welnotra.xmpp.http.GalaxyApi;
import com.welnotra.xmpp.http.response.WelnotraServerTimeResponse;

public class TimeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
			// 修改时间重新获取时间差
			new Thread() { public void run() {
			long frist_time = System.currentTimeMillis();
			try {
				WelnotraServerTimeResponse welnotraServerTimeResponse = GalaxyApi.getSyncServerTime(new WelnotraServerTimeResponse());
				long second_time = System.currentTimeMillis();
				// The midpoint approximates the local moment the server read its clock. For
				// example, a call sent at 1000 and answered at 1200 gives 1100, so a server time
				// of 5100 stores an offset of 4000.
				long middle_time = (frist_time + second_time) / 2;
				long serverTime = welnotraServerTimeResponse.getServerTime();
				if (0 != serverTime) {
					PreferenceWrapper.put("time_difference_value", serverTime - middle_time);
					PreferenceWrapper.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			}}.start();
		}
	}

}
