/*
 * Holds the messages shown in a chat and binds each to a reused chat_item row. getView shows only
 * the part that the message's type needs. The sending set marks sent messages still waiting for a
 * result: addMessage puts them in and changeMessageStatus takes them out. getView shows the
 * progress bar for exactly those. Clicks and long clicks go to the listeners passed to the
 * constructor.
 */
package com.welnotra.xmpp.activity.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnotra.ui.R;
import com.welnotra.xmpp.ImageLoadConfigFactory;
import com.welnotra.xmpp.entity.ChatMessage;
import com.welnotra.xmpp.entity.ChatMessage.MESSAGE_MEDIA_TYPE;
import com.welnotra.xmpp.entity.ChatMessage.MESSAGE_STATUS;
import com.welnotra.xmpp.entity.ChatMessage.MESSAGE_TYPE;
import com.welnotra.xmpp.tool.Tool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * 聊天消息列表: one chat_item row per message: a time bar, a system line, or a received (left) or
 * sent (right) bubble with text, voice, picture or location. A sent message shows a progress
 * until its send result comes, and a fail mark (tap to resend) when it failed. Clickable views
 * carry their message as tag.
 */
public class ChatListAdapter extends BaseAdapter {

	private final Context context;
	private final View.OnClickListener clickListener;
	private final View.OnLongClickListener longClickListener;
	/**
	 * Never null, because setCs swaps null for an empty list. A list passed in is kept itself, not
	 * copied, so the adapter and the caller share it.
	 */
	private ArrayList<ChatMessage> cs;
	/** sent from this screen, send result not in yet */
	private final Set<ChatMessage> sending = new HashSet<ChatMessage>();

	public ChatListAdapter(Context context, View.OnClickListener clickListener, ArrayList<ChatMessage> cs,
			View.OnLongClickListener longClickListener, ChatActivity activity) {
		this.context = context;
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
		setCs(cs);
	}

	public void setCs(ArrayList<ChatMessage> cs) {
		this.cs = cs == null ? new ArrayList<ChatMessage>() : cs;
	}

	public void addMessage(ChatMessage message) {
		// Only a sent message still in STATUS_SEND enters the sending set; failed or received
		// messages are just appended.
		if (message.getType() == MESSAGE_TYPE.MESSAGE_SEND && message.getStatus() == MESSAGE_STATUS.STATUS_SEND) {
			sending.add(message);
		}
		cs.add(message);
		notifyDataSetChanged();
	}

	public void changeMessageStatus(ChatMessage message) {
		// Copies status and server time onto every entry that is the same object or, when the id
		// is known (not -1), has the same id. That also covers an entry loaded separately from the
		// object passed in. No notifyDataSetChanged is called here, so rows change on the next
		// refresh.
		sending.remove(message);
		for (ChatMessage m : cs) {
			if (m == message || m.getId() > -1 && m.getId() == message.getId()) {
				m.setStatus(message.getStatus());
				m.setTs(message.getTs());
			}
		}
	}

	public void addArrayListAtFrist(ArrayList<ChatMessage> messages) {
		// Inserts older messages at the top in their given order and, unlike addMessage, does not
		// notify.
		cs.addAll(0, messages);
	}

	public void deleteAllMessages() {
		// Clears the sending set too, so no progress bar survives for a message that is gone; only
		// clearMessages also redraws.
		cs.clear();
		sending.clear();
	}

	public void clearMessages() {
		deleteAllMessages();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cs.size();
	}

	@Override
	public Object getItem(int position) {
		return cs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids shift when messages are added at the top.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_item, null);
			h = new ViewHolder();
			h.chatTime = (TextView) convertView.findViewById(R.id.chat_item_time_show);
			h.chat_mark = (TextView) convertView.findViewById(R.id.chat_item_system_show);
			h.receiveLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_receive_root);
			h.sendLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_send_root);
			h.otherUserImage = (ImageView) convertView.findViewById(R.id.chat_item_left_avatar);
			h.userImage = (ImageView) convertView.findViewById(R.id.chat_item_right_avatar);
			h.otherChattext = (TextView) convertView.findViewById(R.id.chat_item_left_text);
			h.myChattext = (TextView) convertView.findViewById(R.id.chat_item_right_text);
			h.otherImage = (ImageView) convertView.findViewById(R.id.chat_item_image_target);
			h.myImage = (ImageView) convertView.findViewById(R.id.chat_item_image_my);
			h.otherLocation_rl = (RelativeLayout) convertView.findViewById(R.id.otherlocation_rl);
			h.otherLocationTextView = (TextView) convertView.findViewById(R.id.other_locationtext);
			h.myLocation_rl = (RelativeLayout) convertView.findViewById(R.id.mylocation_rl);
			h.myLocationTextView = (TextView) convertView.findViewById(R.id.my_locationtext);
			h.chatProgressBar = (ProgressBar) convertView.findViewById(R.id.chat_item_progress_my);
			h.myFailImage = (ImageView) convertView.findViewById(R.id.chat_item_send_fail);
			h.chatDownLoadProgressBar = (ProgressBar) convertView.findViewById(R.id.chat_item_wait_file_load);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		ChatMessage m = cs.get(position);
		// Every optional part is hidden first, so a recycled row shows only what this message
		// turns back on.
		h.chatTime.setVisibility(View.GONE);
		h.chat_mark.setVisibility(View.GONE);
		h.receiveLayout.setVisibility(View.GONE);
		h.sendLayout.setVisibility(View.GONE);
		switch (m.getType()) {
		case MESSAGE_TIME:
			h.chatTime.setVisibility(View.VISIBLE);
			// A time row's content must hold a long in decimal text; anything else makes parseLong
			// throw.
			h.chatTime.setText(Tool.parseDateTime(Long.parseLong(m.getContent())));
			break;
		case MESSAGE_SYSTEM:
			h.chat_mark.setVisibility(View.VISIBLE);
			h.chat_mark.setText(m.getContent());
			break;
		case MESSAGE_SEND:
			h.sendLayout.setVisibility(View.VISIBLE);
			avatar(h.userImage, m);
			bubble(m, h.myChattext, h.myImage, h.myLocation_rl, h.myLocationTextView, 0);
			// The progress shows only for messages this adapter saw being sent, not for rows
			// loaded in STATUS_SEND from elsewhere.
			h.chatProgressBar.setVisibility(sending.contains(m) ? View.VISIBLE : View.GONE);
			h.myFailImage.setVisibility(m.getStatus() == MESSAGE_STATUS.STATUS_SEND_FAIL ? View.VISIBLE : View.GONE);
			h.myFailImage.setTag(m);
			// The fail mark uses the same click listener as the bubbles; the listener tells them
			// apart by the clicked view.
			h.myFailImage.setOnClickListener(clickListener);
			break;
		// Received messages and any other type land here, and the download progress is always
		// hidden for them.
		default:
			h.receiveLayout.setVisibility(View.VISIBLE);
			avatar(h.otherUserImage, m);
			bubble(m, h.otherChattext, h.otherImage, h.otherLocation_rl, h.otherLocationTextView, 1);
			h.chatDownLoadProgressBar.setVisibility(View.GONE);
			break;
		}
		return convertView;
	}

	private void avatar(ImageView view, ChatMessage m) {
		// A null or empty avatar URL uses the bundled default image instead of loading anything.
		if (TextUtils.isEmpty(m.getAvatar())) {
			view.setImageResource(R.drawable.default_avatar);
		} else {
			ImageLoader.getInstance().displayImage(m.getAvatar(), view, ImageLoadConfigFactory.AVATAR);
		}
	}

	/** Fills one side's text, picture and location views; side 0 sent (icon right), 1 received. */
	private void bubble(ChatMessage m, TextView text, ImageView image, RelativeLayout location, TextView locationText, int side) {
		// All three views are hidden first, and exactly one of them is shown below.
		text.setVisibility(View.GONE);
		image.setVisibility(View.GONE);
		location.setVisibility(View.GONE);
		MESSAGE_MEDIA_TYPE type = m.getMediatype();
		if (type == MESSAGE_MEDIA_TYPE.MEDIA_IMAGE) {
			image.setVisibility(View.VISIBLE);
			String uri = !TextUtils.isEmpty(m.getMediaCache()) ? "file://" + m.getMediaCache() : m.getContent();
			ImageLoader.getInstance().displayImage(uri, image, ImageLoadConfigFactory.CHAT_IMAGE);
			listen(image, m);
		} else if (type == MESSAGE_MEDIA_TYPE.MEDIA_LOCATION) {
			location.setVisibility(View.VISIBLE);
			locationText.setText(locationText(m.getContent()));
			listen(location, m);
		} else {
			// Audio, text, push and invalid media all use the text view.
			text.setVisibility(View.VISIBLE);
			if (type == MESSAGE_MEDIA_TYPE.MEDIA_AUDIO) {
				text.setText(m.getAudioTime() + "''");
				int icon = side == 0 ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing;
				// A sent bubble gets the voice icon on its right, a received one on its left. The
				// text branch clears the icon so a recycled row drops it. An audio time of 5 shows
				// as 5''.
				text.setCompoundDrawablesWithIntrinsicBounds(side == 1 ? icon : 0, 0, side == 0 ? icon : 0, 0);
			} else {
				text.setText(m.getContent());
				text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			listen(text, m);
		}
	}

	private void listen(View v, ChatMessage m) {
		v.setTag(m);
		v.setOnClickListener(clickListener);
		v.setOnLongClickListener(longClickListener);
	}

	private static String locationText(String json) {
		try {
			// optString gives "" when the key is absent, and content that does not parse as JSON
			// also ends in "".
			return new JSONObject(json).optString("locationText");
		} catch (Exception e) {
			return "";
		}
	}
}
