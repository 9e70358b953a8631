/*
 * Shared string keys for login, logout and forced-quit events, inherited by SimpleEvent.
 */
package com.welnotra.xmpp;

public abstract class BaseEvent {

	/**
	 * xmpp登录
	 */
	public static final String LOGIN = "event.login";
	/**
	 * xmpp断开链接
	 */
	public static final String LOGOUT = "event.logout";
	
	/**
	 * 强制退出
	 */
	public static final String QUIT_FORCE = "event.quit_force";

}
