/*
 * Lets the user gather contacts into a new group chat, name it and create it on the server. The
 * contacts come in through the launching intent and live in users, a list that the activity and
 * its grid adapter share. A placeholder user with id "-100" is kept at the end of that list and is
 * drawn as the add button. Extra contacts come back from a selection screen and the name from a
 * naming screen, both through onActivityResult. The create button sends the joined member ids to
 * GalaxyApi and opens the chat on success, while a Handler shows and hides the waiting dialog.
 */
package com.welnotra.xmpp.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnotra.ui.R;
import com.welnotra.xmpp.activity.BaseActivity;
import com.welnotra.xmpp.activity.LoadingDialog;
import com.welnotra.xmpp.activity.chat.ChatActivity;
import com.welnotra.xmpp.activity.chat.GroupSetNameActivity;
import com.welnotra.xmpp.api.BaseJsonHandler;
import com.welnotra.xmpp.entity.User;
import com.welnotra.xmpp.http.GalaxyApi;
import com.welnotra.xmpp.http.response.GroupCreateResponse;

import java.util.ArrayList;

public class GroupChatSetActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private GridView grid;
	private FrameLayout groupName;
	/**
	 * Holds the chosen users plus the trailing placeholder. The adapter reads this list directly,
	 * so every change must be followed by notifyDataSetChanged.
	 */
	private ArrayList<User> users;
	private TextView nameText;
	private ContactAdapter adapter;
	/**
	 * Request code for picking more contacts (257). The naming screen uses 258, and both codes are
	 * handled in onActivityResult.
	 */
	private final static int MORE_CONTACT = 0x101;
	private LoadingDialog waitForCreateGroupDialog;
	/**
	 * Message 0 shows the waiting dialog and message 1 dismisses it. The handler is built with the
	 * activity, so it runs on the main thread even when network callbacks post to it.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				waitForCreateGroupDialog.show();
				break;
			case 1:
				waitForCreateGroupDialog.dismiss();
				break;
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat_group_set);
		Bundle bundle = getIntent().getBundleExtra("data");
		users = bundle.getParcelableArrayList("contacts");
		// placeholder entry shown as the "add contact" button at the end of the grid
		User u = new User();
		u.setUser_id("-100");
		// Appending the placeholder after the incoming contacts puts it last, and addContact
		// depends on that position.
		users.add(u);
		setupView();
		addListener();
		setContent();
	}

	private void setupView() {
		grid = (GridView) findViewById(R.id.chat_group_set_grid);
		groupName = (FrameLayout) findViewById(R.id.chat_group_set_group_name);
		nameText = (TextView) findViewById(R.id.chat_group_set_name);
		waitForCreateGroupDialog = new LoadingDialog(this);
		waitForCreateGroupDialog.setMessage("创建群组，请稍等...");
	}

	private void addListener() {
		groupName.setOnClickListener(this);
		findViewById(R.id.chat_group_set_btn).setOnClickListener(this);
		findViewById(R.id.chat_group_set_back_btn).setOnClickListener(this);
		adapter = new ContactAdapter();
		grid.setAdapter(adapter);
	}

	private void setContent() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case MORE_CONTACT:
			if (resultCode == RESULT_OK) {
				// The selection screen returns its picks in a bundle under "data". A missing or
				// empty list leaves the grid unchanged.
				Bundle bundle = data.getBundleExtra("data");
				ArrayList<User> contacts = bundle
						.getParcelableArrayList("contacts");
				if (contacts != null && contacts.size() > 0)
					adapter.addContact(contacts);
			}
			break;
		// Handles the result from the naming screen. An empty name keeps the current text.
		case 258:
			if(resultCode == RESULT_OK){
				String name = data.getStringExtra("name");
				if(!TextUtils.isEmpty(name)){
					nameText.setText(name);
				}
			}
			break;
		}
	}

	/**
	 * Turns the placeholder into the add button and every other user into an avatar, a name and a
	 * delete icon.
	 */
	class ContactAdapter extends BaseAdapter {
		class ViewHolder {
			ImageView avatar;
			TextView name;
			ImageView delIamge;
		}

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Row views are recycled, so each branch below resets the visibility and listeners
			// that a previous row may have left behind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(GroupChatSetActivity.this)
						.inflate(R.layout.chat_group_contact, null);
				convertView.setTag(holder);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.chat_group_contact_avatar);
				holder.delIamge = (ImageView) convertView
						.findViewById(R.id.chat_group_contact_del);
				holder.name = (TextView) convertView
						.findViewById(R.id.chat_group_contact_name);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			User u = users.get(position);
			holder.delIamge.setVisibility(View.GONE);
			holder.name.setVisibility(View.GONE);
			if (u.getUser_id().equals("-100")) {
				holder.avatar.setImageResource(R.drawable.image_add_btn);
				// onClick treats a click on this avatar id as the add action.
				holder.avatar.setOnClickListener(GroupChatSetActivity.this);
			} else {
				if (u != null) {
					holder.delIamge.setVisibility(View.VISIBLE);
					holder.name.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(u.getAvatar())) {
						ImageLoader.getInstance().displayImage(u.getAvatar(),
								holder.avatar);
					} else {
						holder.avatar.setImageResource(R.drawable.default_avatar);
					}
					// Real users clear that listener so that a recycled add-button view cannot
					// open the selection screen.
					holder.avatar.setOnClickListener(null);
					// The delete icon carries its user as a tag so onClick knows which entry to
					// remove.
					holder.delIamge.setTag(u);
					holder.delIamge.setOnClickListener(GroupChatSetActivity.this);
					holder.name.setText(u.getUser_name());
				}
			}
			return convertView;
		}

		public void addContact(ArrayList<User> us) {
			// Inserts before the last index so the placeholder stays at the end. With three
			// entries, new users go in at index 2.
			users.addAll(users.size() - 1, us);
			notifyDataSetChanged();
		}

		public void removeContact(User u) {
			// List.remove(Object) drops the first entry equal to u according to User's equals.
			users.remove(u);
			notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_group_set_back_btn:
			finish();
			break;
		case R.id.chat_group_set_group_name:
			GroupSetNameActivity.StartForSetName(this, 258, nameText.getText().toString().trim());
			break;
		case R.id.chat_group_set_btn:
			// The count includes the placeholder, so fewer than three entries means fewer than two
			// real members and creation is refused. Two contacts give size 3 and proceed.
			if(users.size()<2) {
				Toast.makeText(this, "群组人数错误", Toast.LENGTH_SHORT).show();
			}else if(users.size() == 2){
				Toast.makeText(this, "群组人数错误", Toast.LENGTH_SHORT).show();
			}else{
				// The dialog is shown before the request starts. Each callback in createGroupChat
				// sends 1 to dismiss it.
				handler.sendEmptyMessage(0);
				createGroupChat();
			}
			break;
		case R.id.chat_group_contact_avatar:
			Intent intent = new Intent(this, SelectContactActivity.class);
			intent.putExtra("TYPE", SelectContactActivity.CHAT_SELECT_TARGET);
			intent.putExtra("RESULT", true);
			Bundle bundle = new Bundle();
			// Sends the current list to the selection screen, placeholder included.
			bundle.putParcelableArrayList("contacts", users);
			intent.putExtra("data", bundle);
			this.startActivityForResult(intent, MORE_CONTACT);
			break;
		case R.id.chat_group_contact_del:
			User u = (User)v.getTag();
			adapter.removeContact(u);
			break;
		}
	}

	private void createGroupChat() {
		final String groupName = nameText.getText().toString().trim();
		// Builds a comma-joined id list that skips the placeholder. For example, ids 7 and 9 give
		// "7,9," before trimming.
		String member = "";
		for(User u:users ){
			if(!u.getUser_id().equals("-100")){
				member += (u.getUser_id() + ",");
			}
		}
		// Drops the trailing comma. onClick calls this only with at least two real members, so
		// member is never empty here.
		member = member.substring(0, member.length()-1);
		GalaxyApi.createGroupChat(this.getCurrentUserId(), member, groupName, new BaseJsonHandler<GroupCreateResponse>() {

			@Override
			public void onStatusOk(GroupCreateResponse rp) {
				// On success the dialog is dismissed and the new chat opens with the returned
				// group id and the typed name. This screen then closes, so Back does not return to
				// it.
				handler.sendEmptyMessage(1);
				Intent intent = new Intent(GroupChatSetActivity.this,
						ChatActivity.class);
				intent.putExtra("groupid", rp.getGroupId());
				intent.putExtra("type", "group_chat");
				intent.putExtra("avatar", "");
				intent.putExtra("chat_name", groupName);
				startActivity(intent);
				finish();
			}
			
			@Override
			public void onStatusFail(GroupCreateResponse rp) {
				super.onStatusFail(rp);
				handler.sendEmptyMessage(1);
				Toast.makeText(GroupChatSetActivity.this, "请求失败,请稍后再试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				handler.sendEmptyMessage(1);
			}
		});
	}
}
