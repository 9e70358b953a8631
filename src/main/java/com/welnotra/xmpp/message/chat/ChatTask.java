/*
 * Sends one outgoing message and records how it ended. send stores the message, uploads its media
 * if needed, then sends a packet with this task's id. finish is called later with the receipt, or
 * with no receipt, and stores the message again with its result. The listener hears
 * onMessageSendStart before any work and onMessageSendFinish once finish runs.
 */
package com.welnotra.xmpp.message.chat;

import com.welnotra.xmpp.entity.ChatMessage;
import com.welnotra.xmpp.entity.ChatSession;
import com.welnotra.xmpp.http.GalaxyApi;
import com.welnotra.xmpp.message.MessageHandler;
import com.welnotra.xmpp.message.MessageMaintenanceThread;
import com.welnotra.xmpp.tool.DebugLog;

import java.util.UUID;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

/**
 * One outgoing message: stored, sent, then finished by the server's receipt, which gives its
 * server time (ts) and sequence.
 */
public class ChatTask {

	private final ChatMessage message;
	private final OnMessageSendListener listener;
	/**
	 * The packet goes out with this id, so a later receipt can be matched back to this task.
	 */
	private final String packetId = UUID.randomUUID().toString();

	public ChatTask(ChatMessage message, OnMessageSendListener listener) {
		this.message = message;
		this.listener = listener;
	}

	String getPacketId() {
		return packetId;
	}

	/** false when it could not go out */
	boolean send() {
		if (listener != null) {
			listener.onMessageSendStart(message);
		}
		// The message is stored before any network step, so it shows even when the upload or the
		// send fails.
		MessageHandler.getInstance().handleMessage(message);
		try {
			// a picture or voice message goes as the URL of its uploaded file
			if ((message.getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_AUDIO
					|| message.getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_IMAGE)
					&& message.getContent() == null && message.getMediaCache() != null) {
				// Upload happens only while the content is null; after one successful upload, a
				// retry reuses the stored URL.
				message.setContent(GalaxyApi.uploadChatFile(message.getMediaCache()));
			}
			Message packet = new Message(message.getTargetid(),
					message.getChat_type() == ChatSession.CHAT_TYPE.GROUP_CHAT ? Message.Type.groupchat : Message.Type.chat);
			packet.setPacketID(packetId);
			// mediaType is sent as the enum ordinal, so reordering MESSAGE_MEDIA_TYPE changes the
			// numbers on the wire.
			packet.setBody(new JSONObject().put("content", message.getContent())
					.put("mediaType", message.getMediatype().ordinal()).put("name", message.getName())
					.put("avatar", message.getAvatar()).put("audioTime", message.getAudioTime()).toString());
			// false here means the connection was down or the send threw; the message keeps the
			// status it was stored with.
			return MessageMaintenanceThread.getInstance().sendPacket(packet);
		} catch (Exception e) {
			DebugLog.logd("ChatTask", "send error", e);
			return false;
		}
	}

	void finish(Message receipt, boolean received) {
		if (received) {
			try {
				// The receipt is read only when received, so a failure may pass a null receipt.
				JSONObject r = new JSONObject(receipt.getBody());
				message.setTs(r.getString("ts"));
				message.setTimestamp(r.getLong("ts"));
				message.setSequence(r.optInt("sequence"));
			} catch (Exception e) {
				DebugLog.logd("ChatTask", "bad receipt " + receipt.getBody(), e);
			}
		}
		// A receipt that cannot be parsed still marks the message as sent; it just keeps its local
		// time and sequence.
		message.setStatus(received ? ChatMessage.MESSAGE_STATUS.STATUS_SEND : ChatMessage.MESSAGE_STATUS.STATUS_SEND_FAIL);
		// stored again: the row now has its server time and status
		MessageHandler.getInstance().handleMessage(message);
		if (listener != null) {
			listener.onMessageSendFinish(message, received);
		}
	}
}
