/*
 * Empty interface that declares no callbacks for implementers to provide.
 */
package com.welnotra.xmpp.message.chat;

public interface OnMessagePlayListener {
}
