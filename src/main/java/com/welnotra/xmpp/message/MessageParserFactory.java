/*
 * Adapts the different inputs to MessageHandler behind one interface. parse yields the ChatMessage
 * to store, or null to drop it, and process runs before storing. Received packets are decoded from
 * their JSON body, while messages sent from here pass through as they are.
 */
package com.welnotra.xmpp.message;

import com.welnotra.xmpp.entity.ChatMessage;
import com.welnotra.xmpp.entity.ChatSession;
import com.welnotra.xmpp.tool.DebugLog;

import org.json.JSONObject;

/**
 * Turns what MessageHandler is given into ChatMessages.
 */
public class MessageParserFactory {

	public interface IMessageParser {
		/** null drops the item */
		ChatMessage parse();

		/** runs before the message is stored */
		void process();
	}

	/** 收到的消息: the body is the server's letter (see ChatMessage.parser) */
	public static class MessageParser implements IMessageParser {
		private org.jivesoftware.smack.packet.Message message;
		private String account;

		public MessageParser(org.jivesoftware.smack.packet.Message message, String account) {
			this.message = message;
			this.account = account;
		}

		@Override
		public ChatMessage parse() {
			try {
				ChatMessage m = new ChatMessage();
				// A groupchat packet is read as a group message; every other packet type,
				// including normal and headline, is read as private.
				m.parser(new JSONObject(message.getBody()),
						message.getType() == org.jivesoftware.smack.packet.Message.Type.groupchat
								? ChatSession.CHAT_TYPE.GROUP_CHAT : ChatSession.CHAT_TYPE.PRIVATE_CHAT);
				// Both the user and the owner are set to the logged-in account, so the stored row
				// belongs to whoever received it.
				m.setUserid(account);
				m.setOwner_id(account);
				return m;
			} catch (Exception e) {
				DebugLog.logd("MessageParser", "bad message " + message.getBody(), e);
				return null;
			}
		}

		@Override
		public void process() {
		}
	}

	/** 发送的消息, already built */
	public static class ChatMessageParser implements IMessageParser {
		private ChatMessage message;

		public ChatMessageParser(ChatMessage message) {
			this.message = message;
		}

		@Override
		public ChatMessage parse() {
			// The same object is returned, so changes made later through it reach whatever
			// MessageHandler stored.
			return message;
		}

		@Override
		public void process() {
		}
	}

	/** A message already built, with whether it was read. */
	public static class MessageBeanParser extends ChatMessageParser {
		/**
		 * This is the read state supplied by the caller; the message itself is not changed.
		 */
		private boolean read;

		public MessageBeanParser(ChatMessage message, boolean read) {
			super(message);
			this.read = read;
		}

		public boolean isRead() {
			return read;
		}
	}
}
