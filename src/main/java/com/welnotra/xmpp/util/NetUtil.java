/*
 * Network checks built on the Android ConnectivityManager. hasInternet looks only at whether the
 * active network is connected. isNetworkServiceAvailable adds a stored login flag on top of
 * hasInternet. is2GNetwork classifies the active mobile connection by its radio subtype.
 */
package com.welnotra.xmpp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.welnotra.xmpp.app.PreferenceWrapper;

public class NetUtil {

	public static boolean is2GNetwork(Context context) {
		boolean flag = false;
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn != null && conn.getActiveNetworkInfo() != null) {

			NetworkInfo netinfo = conn.getActiveNetworkInfo();

			// Only the mobile connection types are examined, so Wi-Fi or any other non-mobile
			// network leaves flag false.
			if (netinfo.getType() == ConnectivityManager.TYPE_MOBILE || netinfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN
					|| netinfo.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI || netinfo.getType() == ConnectivityManager.TYPE_MOBILE_MMS
					|| netinfo.getType() == ConnectivityManager.TYPE_MOBILE_SUPL) {
				int telephonyType = netinfo.getSubtype();
				// GPRS, EDGE, CDMA, iDEN and 1xRTT count as 2G; any other mobile subtype, such as
				// UMTS or LTE, gives false.
				if (TelephonyManager.NETWORK_TYPE_GPRS == telephonyType
						|| TelephonyManager.NETWORK_TYPE_EDGE == telephonyType
						|| TelephonyManager.NETWORK_TYPE_CDMA == telephonyType
						|| TelephonyManager.NETWORK_TYPE_IDEN == telephonyType
						|| TelephonyManager.NETWORK_TYPE_1xRTT == telephonyType) {
					flag = true;
				} else {
					flag = false;
				}
			}
		}
		return flag;
	}
	
	/**
	 * 网络服务是否可用
	 * 网络可用，且已登录
	 */
	public static boolean isNetworkServiceAvailable(Context context) {
		// The "login" preference defaults to "0", and "0" means not logged in. Any other stored
		// value counts as a session, so the service is available only when the network is up and
		// this value differs from "0".
		String session = PreferenceWrapper.get("login", "0");
		return hasInternet(context) && !"0".equals(session);
	}

	/**
	 * 网络是否可用
	 * 漫游返回true
	 * 
	 * @param activity
	 *            Activity或Service
	 */
	public static boolean hasInternet(Context activity) {
		ConnectivityManager conn = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		// A null active network means there is no network at all; a network that exists but is not
		// connected also returns false.
		if (info != null && info.isConnected()) {
			if (info.isRoaming()) {
			}
			return true;
		} else {
			return false;
		}
	}

}
