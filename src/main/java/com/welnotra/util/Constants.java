/*
 * Key strings shared by the code that saves the login and the code that clears it.
 */
package com.welnotra.util;

/** Keys of the login that the app keeps in ACache. */
public class Constants {
	public static final String SP_LOGINNAME = "loginName";
	public static final String SP_PASSWORD = "loginPass";
}
