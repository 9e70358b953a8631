/*
 * Stand-in for the chat client library: a failed connect, login or send.
 */
package org.jivesoftware.smack;

public class XMPPException extends Exception {
	private static final long serialVersionUID = 1L;

	public XMPPException(String message) {
		super(message);
	}

	public XMPPException(String message, Throwable cause) {
		super(message, cause);
	}
}
