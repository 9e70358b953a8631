/*
 * Stand-in for the chat client library's message packet (a modified Smack in which the server's
 * send receipt is the type "received"). Only the members the app calls.
 */
package org.jivesoftware.smack.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {

	public enum Type {
		normal, chat, groupchat, headline, error, received
	}

	private String packetID;
	private String to;
	private String from;
	private Type type = Type.normal;
	private String body;

	public Message() {
	}

	public Message(String to, Type type) {
		this.to = to;
		this.type = type;
	}

	/**
	 * This stays null until setPacketID is called. Smack's packets instead make up an ID on first
	 * read.
	 */
	public String getPacketID() {
		return packetID;
	}

	public void setPacketID(String packetID) {
		this.packetID = packetID;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/** One line of the relay's wire form. */
	public String toLine() {
		JSONObject o = new JSONObject();
		try {
			o.put("id", packetID).put("to", to).put("from", from).put("type", type.name()).put("body", body);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o.toString();
	}

	public static Message fromLine(String line) throws JSONException {
		JSONObject o = new JSONObject(line);
		Message m = new Message(o.optString("to", null), Type.valueOf(o.optString("type", "normal")));
		m.setPacketID(o.optString("id", null));
		m.setFrom(o.optString("from", null));
		m.setBody(o.optString("body", null));
		return m;
	}
}
