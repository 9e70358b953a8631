/*
 * Stand-in for the chat client library: receives each incoming message.
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Message;

public interface PacketListener {
	void processPacket(Message message);
}
