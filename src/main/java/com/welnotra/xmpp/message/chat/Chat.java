/*
 * Builds outgoing chat messages for one conversation and queues each on the ChatThread singleton
 * as a ChatTask, then returns the message before the queued task runs. The sender's name, avatar
 * and user id are read once in the constructor and stamped on every message. Group chats also set
 * the group name and use the target id as group id. Other chats get an empty group id.
 */
package com.welnotra.xmpp.message.chat;

import com.welnotra.WelnoTraApplication;
import com.welnotra.service.ACache;
import com.welnotra.service.ServerUrl;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.xmpp.app.PreferenceWrapper;
import com.welnotra.xmpp.entity.ChatMessage;
import com.welnotra.xmpp.entity.ChatMessage.MESSAGE_MEDIA_TYPE;
import com.welnotra.xmpp.entity.ChatMessage.MESSAGE_STATUS;
import com.welnotra.xmpp.entity.ChatMessage.MESSAGE_TYPE;
import com.welnotra.xmpp.entity.ChatSession;
import com.welnotra.xmpp.entity.ChatSession.CHAT_TYPE;
import com.welnotra.xmpp.tool.DebugLog;

import org.json.JSONObject;

public class Chat {

	private String targetid = null;
	/**
	 * Stays null until setGroupName is called; group messages copy whatever value it holds at send
	 * time.
	 */
	private String groupName = null;
	private String xmppid = null;
	private ChatSession.CHAT_TYPE type = null;
	private String userid = null;
	private String myName=null;
	private String myAvatar=null;



	public void setGroupName(String name) {
		groupName=name;
	}

	/**
	 * Requires the application cache to hold a UserAccount under "userAccount"; its name and
	 * avatar are captured here, so later account changes do not reach this instance.
	 */
	public Chat(String host, String id, ChatSession.CHAT_TYPE type) {
		this.targetid = id;
		this.xmppid = host;
		this.userid = PreferenceWrapper.get("userID", "");
		this.type = type;
		UserAccount account = (UserAccount) ACache.get(WelnoTraApplication.application).getAsObject("userAccount");
		this.myName=account.getName();
		// The avatar is the server head-image prefix joined with the account's image path, e.g.
		// prefix + "a.jpg".
		this.myAvatar=ServerUrl.HEAD_IMAGE_ADRESS_MIN+account.getImageHeadAdress();
	}

	/**
	 * Text content goes in the content field; the file path field is empty.
	 */
	public ChatMessage sendMessage(String content, OnMessageSendListener listener)
	{
		ChatMessage msg = new ChatMessage(-1, xmppid, targetid,
				MESSAGE_TYPE.MESSAGE_SEND, MESSAGE_MEDIA_TYPE.MEDIA_TEXT, content,
				System.currentTimeMillis(), 0, MESSAGE_STATUS.STATUS_SEND, "",0,null,null,null,userid);
		msg.setChat_type(type);
		msg.setName(myName);
		msg.setAvatar(myAvatar);
		if(type==CHAT_TYPE.GROUP_CHAT){
			msg.setGroupName(groupName);
			msg.setGroupId(targetid);
		}else{
			msg.setGroupId("");
		}
		msg.setUserid(userid);
		// Queues the task rather than sending, so the listener learns the outcome later.
		ChatThread.getInstance().addTask(new ChatTask(msg, listener));
		return msg;
	}
	
	/**
	 * Audio carries no content text; the local path and fileLength travel in the file fields.
	 */
	public ChatMessage sendAudio(String audioPath, int fileLength,
			OnMessageSendListener listener) {
		ChatMessage msg = new ChatMessage(-1, xmppid, targetid,
				MESSAGE_TYPE.MESSAGE_SEND, MESSAGE_MEDIA_TYPE.MEDIA_AUDIO, null,
				System.currentTimeMillis(), 0, MESSAGE_STATUS.STATUS_SEND,
				audioPath, fileLength,null,null,null,userid);
		msg.setChat_type(type);
		msg.setName(myName);
		msg.setAvatar(myAvatar);
		msg.setOwner_id(userid);
		if(type==CHAT_TYPE.GROUP_CHAT)
			msg.setGroupName(groupName);
		if(type==CHAT_TYPE.GROUP_CHAT){
			msg.setGroupId(targetid);
		}else{
			msg.setGroupId("");
		}
		msg.setUserid(userid);
		ChatThread.getInstance().addTask(new ChatTask(msg, listener));
		return msg;
	}
	
	/**
	 * Same shape as audio, with the image path and a file length of 0.
	 */
	public ChatMessage sendImage(String imagePath, OnMessageSendListener listener) {
		ChatMessage msg = new ChatMessage(-1, xmppid, targetid,
				MESSAGE_TYPE.MESSAGE_SEND, MESSAGE_MEDIA_TYPE.MEDIA_IMAGE, null,
				System.currentTimeMillis(), 0, MESSAGE_STATUS.STATUS_SEND,
				imagePath,0,null,null,null,userid);
		msg.setChat_type(type);
		msg.setName(myName);
		msg.setAvatar(myAvatar);
		msg.setOwner_id(userid);
		if(type==CHAT_TYPE.GROUP_CHAT){
			msg.setGroupName(groupName);
		}
		
		if(type==CHAT_TYPE.GROUP_CHAT){
			msg.setGroupId(targetid);
		}else{
			msg.setGroupId("");
		}
		msg.setUserid(userid);
		ChatThread.getInstance().addTask(new ChatTask(msg, listener));
		return msg;
	}
	
	public ChatMessage sendLocation(String longitude, String latitude, String locationText,
			OnMessageSendListener listener) {
		// Stays null if JSON building fails, and the message is still queued with null content.
		String content = null;
		try {
			JSONObject location=new JSONObject();
			// putOpt skips a null value, so a missing coordinate or text leaves that key out of
			// the JSON.
			location.putOpt("longitude", longitude);
			location.putOpt("latitude", latitude);
			location.putOpt("locationText", locationText);
			content=location.toString();
		} catch (Exception ex) {
			DebugLog.logd(Chat.class.getSimpleName(), "send location json error", ex);
		}
		
		ChatMessage msg = new ChatMessage(-1, xmppid, targetid,
				MESSAGE_TYPE.MESSAGE_SEND, MESSAGE_MEDIA_TYPE.MEDIA_LOCATION, content,
				System.currentTimeMillis(), 0, MESSAGE_STATUS.STATUS_SEND, "",0,null,null,null,userid);
		msg.setChat_type(type);
		msg.setName(myName);
		msg.setAvatar(myAvatar);
		if(type==CHAT_TYPE.GROUP_CHAT){
			msg.setGroupName(groupName);
		}
		
		if(type==CHAT_TYPE.GROUP_CHAT){
			msg.setGroupId(targetid);
		}else{
			msg.setGroupId("");
		}
		msg.setUserid(userid);
		ChatThread.getInstance().addTask(new ChatTask(msg, listener));
		return msg;
	}
	
	/**
	 * Restamps a prebuilt message with this chat's target, sender, type and group fields, and
	 * resets its status to sending and its timestamp to now; its host id and content are left as
	 * they were.
	 */
	public ChatMessage sendMessage(ChatMessage msg, OnMessageSendListener listener) {
		msg.setTargetid(targetid);
		msg.setStatus(MESSAGE_STATUS.STATUS_SEND);
		msg.setChat_type(type);
		msg.setName(myName);
		msg.setTimestamp(System.currentTimeMillis());
		msg.setAvatar(myAvatar);
		msg.setOwner_id(userid);
		if(type==CHAT_TYPE.GROUP_CHAT){
			msg.setGroupName(groupName);
		}
		
		msg.setUserid(userid);
		if(type==CHAT_TYPE.GROUP_CHAT){
			msg.setGroupId(targetid);
		}else{
			msg.setGroupId("");
		}
		ChatThread.getInstance().addTask(new ChatTask(msg, listener));
		return msg;
	}
	
}
