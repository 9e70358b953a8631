/*
 * Holds one app-wide mutable flag, starting false, shared through static access.
 */
package com.welnotra.xmpp.finals;

public class SysConstants {

	/** 会话列表在前台 */
	public static boolean CURRENT_MESSAGE = false;
}
