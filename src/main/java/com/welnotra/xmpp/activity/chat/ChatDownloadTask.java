/*
 * Holds one private path string and has no methods or other members.
 */
package com.welnotra.xmpp.activity.chat;

public class ChatDownloadTask {

	private String path;

}
