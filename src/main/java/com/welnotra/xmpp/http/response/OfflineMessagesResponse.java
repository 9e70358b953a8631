/*
 * Parses an offline message reply into two lists: private letters and group letters. The common
 * status is read first, and then each array is turned into ChatMessages tagged with their chat
 * type. An item that fails to parse is skipped, so it does not lose the rest.
 */
package com.welnotra.xmpp.http.response;

import com.pellezo.mobile.api.Parser;
import com.pellezo.mobile.api.ResponseType;
import com.welnotra.xmpp.entity.ChatMessage;
import com.welnotra.xmpp.entity.ChatSession;
import com.welnotra.xmpp.http.model.BaseResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 离线消息: letters (单聊, 按序列号) 和 groupLetters (群聊), items as in HistoryMessageResponse.
 */
public class OfflineMessagesResponse extends BaseResponse implements ResponseType, Parser<OfflineMessagesResponse> {
	private ArrayList<ChatMessage> messages;
	private ArrayList<ChatMessage> groupMessages;

	@Override
	public OfflineMessagesResponse parser(JSONObject jsonObject) {
		// Fills status and message into this object before the message lists are read.
		super.parser(jsonObject);
		messages = parse(jsonObject.optJSONArray("letters"), ChatSession.CHAT_TYPE.PRIVATE_CHAT);
		groupMessages = parse(jsonObject.optJSONArray("groupLetters"), ChatSession.CHAT_TYPE.GROUP_CHAT);
		return this;
	}

	private static ArrayList<ChatMessage> parse(JSONArray array, ChatSession.CHAT_TYPE type) {
		ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();
		// An absent array gives an empty list rather than null, so callers can iterate without a
		// null check.
		for (int i = 0; array != null && i < array.length(); i++) {
			ChatMessage value = new ChatMessage();
			try {
				value.parser(array.getJSONObject(i), type);
				list.add(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public ArrayList<ChatMessage> getMessages() {
		return messages;
	}

	public ArrayList<ChatMessage> getGroupMessages() {
		return groupMessages;
	}
}
