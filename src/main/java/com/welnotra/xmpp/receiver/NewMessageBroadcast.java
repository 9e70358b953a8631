/*
 * Reads a list of chat messages from the broadcast and posts EventBus notices for those arriving
 * while no listener is registered for their chat. For each audio, image, location, push or text
 * message whose type is not MESSAGE_SEND, it looks up a listener by group id or by target id. If
 * there is none, it posts a "chat_" string holding the sender's name and avatar. Group system
 * messages may also rename a locally stored group and post "contact_load_success".
 */
package com.welnotra.xmpp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welnotra.xmpp.app.PreferenceWrapper;
import com.welnotra.xmpp.entity.ChatGroup;
import com.welnotra.xmpp.entity.ChatGroupDao;
import com.welnotra.xmpp.entity.ChatMessage;
import com.welnotra.xmpp.entity.ChatSession;
import com.welnotra.xmpp.message.MessageHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class NewMessageBroadcast extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String myId = PreferenceWrapper.get("userID", "");
			Bundle bundle = intent.getExtras();
			ArrayList<ChatMessage> messageList = bundle.getParcelableArrayList("INTENT_KEY_MESSAGE");
			for (int i = 0; i < messageList.size(); i++) {
				ChatMessage chatMessage = messageList.get(i);
				//如果没有打开界面时，就发送这个消息，用于底部提醒小计数.推送消息也要提醒
				if (chatMessage.getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_AUDIO
						|| chatMessage.getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_IMAGE
						|| chatMessage.getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_LOCATION
						|| chatMessage.getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_PUSH
						|| chatMessage.getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_TEXT) {
					String targetId = "";
					if (chatMessage.getChat_type() == ChatSession.CHAT_TYPE.GROUP_CHAT) {
						targetId = chatMessage.getGroupId();
					}else {
						targetId = chatMessage.getTargetid();
					}
					// Listeners are keyed by group id for group chats and by target id otherwise.
					// A non-null entry suppresses both the rename handling and the event.
					Object listenerPO = MessageHandler.getInstance().getMessageListener().get(targetId);
					if(listenerPO==null && chatMessage.getType() != ChatMessage.MESSAGE_TYPE.MESSAGE_SEND){
						if (chatMessage.getChat_type() == ChatSession.CHAT_TYPE.GROUP_CHAT && chatMessage.getType() == ChatMessage.MESSAGE_TYPE.MESSAGE_SYSTEM) {
							// The new group name is the text after the last space: content "set
							// name Dev" gives "Dev". Content without a space is skipped, and the
							// rename applies only to a group already stored for this user.
							if (chatMessage.getContent().contains(" ")) {
								int index = chatMessage.getContent().lastIndexOf(" ");
								String groupNameString = chatMessage.getContent().substring(index + 1, chatMessage.getContent().length());
								ChatGroup chatGroup = ChatGroupDao.getChatGroupById(myId, chatMessage.getGroupId());
								if (null != chatGroup) {
									ChatGroupDao.updateChatGroupName(chatMessage.getGroupId(), groupNameString, myId);
									EventBus.getDefault().post("contact_load_success");
								}
							}
						}
						// Posted for every qualifying message, whether or not a rename happened.
						// Name and avatar are joined by a colon.
						EventBus.getDefault().post("chat_"+chatMessage.getName()+":"+chatMessage.getAvatar());
					}
				}
			}
		}
	}
}
