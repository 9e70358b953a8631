/*
 * IntentService that handles queued intents one at a time on its worker thread and picks its work
 * by the intent action. The contact, contact-from-linkwedo and server-time actions are dispatched,
 * and intents with any other action do nothing. The server-time action stores the offset between
 * server time and the midpoint of the request's local start and end times.
 */
package com.welnotra.xmpp.service;

import android.app.IntentService;
import android.content.Intent;

import com.welnotra.xmpp.app.PreferenceWrapper;
import com.welnotra.xmpp.http.GalaxyApi;
import com.welnotra.xmpp.http.response.WelnotraServerTimeResponse;

public class WelnotraService extends IntentService{

	public static final String ACTION_GET_SERVER_TIME = "mobile.get.server.time";

	public static final String ACTION_GET_TASK = "mobile.get.task";

	public static final String ACTION_GET_CONTACT = "mobile.get.contact";
	public static final String ACTION_GET_CONTACT_FROM_LINKWEDO = "mobile.get.contact.from_linkwedo";

	public static final String ACTION_GET_DEPT_FROM_LINKWEDO = "mobile.get.dept.from_linkwedo";

	public static final String CHECK_AND_DELETE_HISTORY = "mobile.check.and.delete.history";
	
	private String mUserId;

	public WelnotraService() {
		super("LinkwedoService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		// The user ID is read again from preferences for every intent.
		mUserId = PreferenceWrapper.get("userID", "");
		if (ACTION_GET_CONTACT.equals(action)) {
			getContact();
		} else if (ACTION_GET_CONTACT_FROM_LINKWEDO.equals(action)) {
			getContactFromLinkwedo();
		} else if (ACTION_GET_SERVER_TIME.equals(action)) {
			getServerTime();
		}
	}

	private void getContact() {
	}

	private void getContactFromLinkwedo() {
	}
	

	/**
	 * Same timing as TimeReceiver: the offset is server time minus the midpoint of the local times
	 * around the call. It is saved only when the server returns a non-zero time, and failures are
	 * printed and ignored.
	 */
	private void getServerTime() {
		// 获取服务时间
		long frist_time = System.currentTimeMillis();
		try {
			WelnotraServerTimeResponse welnotraServerTimeResponse = GalaxyApi.getSyncServerTime(new WelnotraServerTimeResponse());
			long second_time = System.currentTimeMillis();
			long middle_time = (frist_time + second_time) / 2;
			long serverTime = welnotraServerTimeResponse.getServerTime();
			if (0 != serverTime) {
				PreferenceWrapper.put("time_difference_value", serverTime - middle_time);
				PreferenceWrapper.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
