package com.welnotra.xmpp.activity.wechat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnotra.ui.R;
import com.welnotra.xmpp.activity.BaseActivity;
import com.welnotra.xmpp.activity.chat.ChatActivity;
import com.welnotra.xmpp.dao.WelnoTraProviderInfo;
import com.welnotra.xmpp.entity.ChatSession;
import com.welnotra.xmpp.entity.ChatSessionDao;
import com.welnotra.xmpp.entity.User;
import com.welnotra.xmpp.finals.SysConstants;
import com.welnotra.xmpp.tool.Tool;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Lists the current user's chat sessions and reloads them on resume and on new-message broadcasts
 * while started; a long press offers deletion.
 */
public class WeChatActivity extends BaseActivity implements AdapterView.OnItemClickListener
, View.OnClickListener,
AdapterView.OnItemLongClickListener
{
	private ListView timeList;
	private TimeListAdapter timeAdapter;
	private MessageReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_wechat);
		timeList = (ListView) findViewById(R.id.message_main_list_time);
		// Starts empty; the data is loaded in onResume.
		timeAdapter = new TimeListAdapter(this, null);
		timeList.setAdapter(timeAdapter);
		timeList.setOnItemLongClickListener(this);
		timeList.setOnItemClickListener(this);
		receiver = new MessageReceiver();

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public void onResume() {
		ArrayList<ChatSession> tempData = getChatDataDB();
		if (tempData != null) {
			timeAdapter.updateData(tempData);
		}
		// Set true in onResume and false in onPause to mark this list as being in the foreground.
		SysConstants.CURRENT_MESSAGE = true;
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Posted on every click, before checking which list was clicked.
		EventBus.getDefault().post("refresh_wechat");
		if (parent.getId() == R.id.message_main_list_time) {
			ChatSession c = (ChatSession) timeAdapter.getItem(position);
			Intent intent = new Intent(WeChatActivity.this,
					ChatActivity.class);
			// A group session passes only the group id; a private session wraps its target as a
			// parcelable User in a Bundle under "data".
			if (c.getType() == ChatSession.CHAT_TYPE.GROUP_CHAT) {
				intent.putExtra("groupid", c.getTargetId());
				intent.putExtra("type",
						"group_chat");
			} else {
				User targetUser = new User();
				targetUser.setUser_id(c.getTargetId());
				targetUser.setUser_name(c.getChatSessionName());
				targetUser.setAvatar(c.getAvatar());
				Bundle bundle = new Bundle();
				bundle.putParcelable("target_user", targetUser);

				intent.putExtra("data", bundle);
				intent.putExtra("type",
						"private_chat");
			}
			intent.putExtra("chat_name", c.getChatSessionName());
			startActivity(intent);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.welnotra.action.newmessage");
		// Registered in onStart and unregistered in onStop, so broadcasts sent while stopped are
		// missed; onResume reloads from the database to catch up.
		registerReceiver(receiver, mFilter);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onPause() {
		SysConstants.CURRENT_MESSAGE = false;
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}

	class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.welnotra.action.newmessage")) {
				ArrayList<ChatSession> tempData = getChatDataDB();
				if (tempData != null) {
					timeAdapter.updateData(tempData);
				}
			}
		}

	}

	class TimeListAdapter extends BaseAdapter {

		private ArrayList<ChatSession> cs;
		private LayoutInflater inflater;

		public TimeListAdapter(Context context, ArrayList<ChatSession> cs) {
			setCs(cs);
			inflater = LayoutInflater.from(context);
		}

		public ArrayList<ChatSession> getCs() {
			return cs;
		}

		/**
		 * Null becomes an empty list, so getCount and getView never see null.
		 */
		public void setCs(ArrayList<ChatSession> cs) {
			if (cs != null) {
				this.cs = cs;
			} else {
				this.cs = new ArrayList<ChatSession>();
			}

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
			// Ids are positions, so they shift when a session is removed.
			return position;
		}

		public int getUnReadNum() {
			int num = 0;
			for (ChatSession session : cs) {
				num += session.getUnreadNum();
			}
			return num;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parenta) {
			ViewHodler h;
			// The child views are looked up once per inflated row and then reused through the tag.
			if (convertView == null) {
				h = new ViewHodler();
				convertView = inflater.inflate(R.layout.message_main_list_item,
						null);
				h.avatar = (ImageView) convertView
						.findViewById(R.id.message_main_list_item_icon);
				h.groupAvatar = (ImageView) convertView
						.findViewById(R.id.message_main_list_item_group_avatar);
				h.name = (TextView) convertView
						.findViewById(R.id.message_main_list_item_groupname);
				h.message = (TextView) convertView
						.findViewById(R.id.message_main_list_item_grouplastmessage);
				h.time = (TextView) convertView
						.findViewById(R.id.message_main_list_item_grouptime);
				h.count = (TextView) convertView
						.findViewById(R.id.message_main_list_item_groupmessagecount);
				convertView.setTag(h);

			} else {
				h = (ViewHodler) convertView.getTag();
			}
			ChatSession session = cs.get(position);
			if (session != null) {
				if (session.getType() == ChatSession.CHAT_TYPE.GROUP_CHAT) {
					// Visibility is set in both branches because a recycled row keeps the state of
					// its previous session.
					h.groupAvatar.setVisibility(View.VISIBLE);
					h.avatar.setVisibility(View.GONE);
				} else {
					h.groupAvatar.setVisibility(View.GONE);
					h.avatar.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(session.getAvatar(),
							h.avatar);
				}
				h.name.getPaint().setFakeBoldText(true);
				if (session.getChatSessionName() != null) {
					h.name.setText(session.getChatSessionName());
				} else {
					h.name.setText("");
				}
				// Message, time and count are hidden first and shown only when there is data, for
				// the same recycling reason.
				h.message.setVisibility(View.GONE);
				h.time.setVisibility(View.GONE);
				if (session.getLastMessage() != null) {
					// 群聊消息中冒号前的发送者名字着色
					if(session.getType() == ChatSession.CHAT_TYPE.GROUP_CHAT&&session.getLastMessage().contains(":")){
						SpannableString showText=new SpannableString(session.getLastMessage());
						// Example: for "Tom: hi", indices 0 to 3 color "Tom"; the colon itself is
						// not colored.
						showText.setSpan(new ForegroundColorSpan(Color.rgb(38, 114, 174)), 0, session.getLastMessage().indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						h.message.setText(showText);
					}else{
						h.message.setText(session.getLastMessage());
					}
					
					h.message.setVisibility(View.VISIBLE);
					h.time.setVisibility(View.VISIBLE);
					h.time.setText(Tool.showTime(WeChatActivity.this,
							Long.valueOf(session.getLastUpdateTime())));
				}

				h.count.setVisibility(View.GONE);
				if (session.getUnreadNum() != 0) {
					h.count.setVisibility(View.VISIBLE);
					h.count.setText(String.valueOf(session.getUnreadNum()));
				}
			}
			return convertView;
		}

		class ViewHodler {
			ImageView avatar;
			ImageView groupAvatar;
			TextView name;
			TextView count;
			TextView message;
			TextView time;

		}

		public void updateData(ArrayList<ChatSession> cs) {
			if (cs != null) {
				this.cs.clear();
				setCs(cs);
				WeChatActivity.TimeListAdapter.this.notifyDataSetChanged();
			}

		}

		/**
		 * Removes the session by equals, and the view updates before the database row is deleted.
		 */
		private void removeChatsession(ChatSession targetChatsession) {
			cs.remove(targetChatsession);
			notifyDataSetChanged();
		}
	}

	private ArrayList<ChatSession> getChatDataDB() {

		return ChatSessionDao.getChatSession(this,
				this.getCurrentUserId());
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		// Uses the parent activity as the dialog context, so this activity is expected to be
		// embedded in one.
		new AlertDialog.Builder(getParent())
				.setTitle("操作")
				.setItems(new String[] { "删除" },
						new OnChatClick((ChatSession) timeAdapter
								.getItem(position))).show();
		// Returning false leaves the long press unconsumed, so other long-press handling still
		// runs.
		return false;
	}

	class OnChatClick implements DialogInterface.OnClickListener {
		private ChatSession c;

		public OnChatClick(ChatSession c) {
			this.c = c;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// Index 0 is the only item, "删除".
			case 0:
				timeAdapter.removeChatsession(c);
				// Deletes this account's session row for this target id.
				getContentResolver().delete(WelnoTraProviderInfo.CHAT_URI,
						"targetid=? and owner_id=?", new String[] { c.getTargetId(), getCurrentUserId() });
				break;
			}
		}

	}

	interface MessageRefresh {
		void refresh();
	}

}
