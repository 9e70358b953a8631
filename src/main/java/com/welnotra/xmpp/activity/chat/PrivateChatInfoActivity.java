/*
 * Shows the member grid for a one-to-one chat. From it the user can turn the chat into a group
 * chat, add or remove group members, and open or clear the message history. The grid is backed by
 * users, which starts as the chat partner plus an add-member placeholder kept at the end. Contacts
 * picked before a group exists are staged in tempUsers and the naming dialog opens; confirming it
 * calls createGroupChat, whose success swaps tempUsers into users and sets isGroupChat, after
 * which picks go to addContactServer instead. onBackPressed reports the new group or a history
 * deletion to the caller.
 */
package com.welnotra.xmpp.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnotra.ui.R;
import com.welnotra.xmpp.activity.BaseActivity;
import com.welnotra.xmpp.activity.LoadingDialog;
import com.welnotra.xmpp.activity.contact.SelectContactActivity;
import com.welnotra.xmpp.api.BaseJsonHandler;
import com.welnotra.xmpp.entity.ChatMessageDao;
import com.welnotra.xmpp.entity.ChatSessionDao;
import com.welnotra.xmpp.entity.User;
import com.welnotra.xmpp.http.GalaxyApi;
import com.welnotra.xmpp.http.model.BaseResponse;
import com.welnotra.xmpp.http.response.GroupCreateResponse;

import java.util.ArrayList;

public class PrivateChatInfoActivity extends BaseActivity implements View.OnClickListener {

	private ProgressBar progress;
	private GridView grid;
	private ContactAdapter contactAdapter;
	private ArrayList<User> users;
	/**
	 * Staged member list for a new group: the partner, then the picked contacts, then the
	 * placeholder. It is copied into users only once the server accepts the group.
	 */
	private ArrayList<User> tempUsers;
	private PrivateChatInfoDialog actionDialog;
	private LoadingDialog creatGroupDialog;
	private LoadingDialog addContactDialog;
	private RelativeLayout loadHistory;
	private RelativeLayout delHistory;
	private LoadingDialog delHistoryDialog;

	private LoadingDialog delContactDialog;

	/**
	 * Request code that onActivityResult matches to the contact picker's result.
	 */
	private final int ADD_CONTACT = 257;

	/**
	 * Set after a successful group creation. It sends later picks to addContactServer and makes
	 * onBackPressed return groupId and groupName.
	 */
	private boolean isGroupChat = false;
	/**
	 * Set when the history is cleared, so the caller is told through the isDelete extra.
	 */
	private boolean isDelete = false;
	private String groupName;
	private String groupId;

	private User firstUser;

	/**
	 * Packs the partner into a bundle under the data and targetUser keys, which onCreate reads
	 * back. The ForResult variant lets the caller receive the result built in onBackPressed.
	 */
	public static void startActivity(Activity context, User targetUser) {
		Intent intent = new Intent(context, PrivateChatInfoActivity.class);
		Bundle b = new Bundle();
		b.putParcelable("targetUser", targetUser);
		intent.putExtra("data", b);
		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity context,
			int requestCode, User targetUser) {
		Intent intent = new Intent(context, PrivateChatInfoActivity.class);
		Bundle b = new Bundle();
		b.putParcelable("targetUser", targetUser);
		intent.putExtra("data", b);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private_chat_info);

		users = new ArrayList<User>();
		tempUsers = new ArrayList<User>();
		// Expects the intent to come through one of the start helpers; without the data bundle, b
		// is null.
		Bundle b = getIntent().getBundleExtra("data");
		firstUser = b.getParcelable("targetUser");
		users.add(firstUser);

		// placeholder entry shown as the "add member" button
		User addUserBtn = new User();
		addUserBtn.setUser_id("-100");
		users.add(addUserBtn);

		initView();
		addListener();
		setContent();
	}

	private void initView() {
		progress = (ProgressBar) findViewById(R.id.progress);
		grid = (GridView) findViewById(R.id.grid);

		loadHistory = (RelativeLayout) findViewById(R.id.load_history);
		delHistory = (RelativeLayout) findViewById(R.id.del_history);

		contactAdapter = new ContactAdapter();
		grid.setAdapter(contactAdapter);
		progress.setVisibility(View.GONE);
		grid.setVisibility(View.VISIBLE);
		actionDialog = new PrivateChatInfoDialog(this, this);

		creatGroupDialog = new LoadingDialog(this);
		creatGroupDialog.setMessage("创建群组...");

		addContactDialog = new LoadingDialog(this);
		addContactDialog.setMessage("增加成员...");

		delContactDialog = new LoadingDialog(this);
		delContactDialog.setMessage("删除成员...");

		delHistoryDialog = new LoadingDialog(this);
	}

	private void addListener() {
		loadHistory.setOnClickListener(this);
		delHistory.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	private void setContent() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.load_history:
			ChatHistoryActivity
					.startActivity(this, firstUser.getUser_id(), 0);
			break;
		case R.id.del_history:
			delHistoryDialog.show();
			// Clears the stored messages between the current user and the partner. The dialog is
			// shown and dismissed around this call on the same thread.
			ChatMessageDao
					.deleteChatMessages(getCurrentUserId(), firstUser.getUser_id());

			delHistoryDialog.dismiss();
			isDelete = true;
			break;
		case R.id.chat_group_contact_avatar:
			// Passes the ids of every grid entry, the placeholder's -100 included, as
			// ignoreUserids. The picked contacts come back in onActivityResult under ADD_CONTACT.
			Intent intent = new Intent(this, SelectContactActivity.class);
			intent.putExtra("TYPE", SelectContactActivity.CHAT_SELECT_TARGET);
			intent.putExtra("RESULT", true);
			ArrayList<String> tempIds = new ArrayList<String>();
			for (User u : users) {
				tempIds.add(u.getUser_id());
			}
			intent.putStringArrayListExtra("ignoreUserids", tempIds);
			startActivityForResult(intent, ADD_CONTACT);
			break;
		case R.id.chat_group_contact_del:
			// The delete badge carries its User as a tag, set in getView.
			delMember((User) v.getTag());
			break;
		case R.id.btn_ok:
			actionDialog.dismiss();
			// The OK button's tag is the dialog's EditText; an empty name is sent as a single
			// space.
			groupName = ((EditText) v.getTag()).getText().toString();
			if (TextUtils.isEmpty(groupName)) {
				groupName = " ";
			}
			createGroupChat(groupName);
			break;
		default:
			break;
		}
	}

	private void createGroupChat(String tempGroupName) {
		// Builds a comma list of the staged ids, skipping the placeholder. For partner p and picks
		// a and b it grows to "p,a,b,", and the substring drops the last comma, giving "p,a,b".
		String member = "";
		for (User u : tempUsers) {
			if (!u.getUser_id().equals("-100")) {
				member += u.getUser_id() + ",";
			}
		}
		member = member.substring(0, member.length() - 1);
		creatGroupDialog.show();
		GalaxyApi.createGroupChat(getCurrentUserId(), member, tempGroupName,
				new BaseJsonHandler<GroupCreateResponse>() {

					@Override
					public void onStatusOk(GroupCreateResponse response) {
						// The grid switches to the staged list only on success, and that list
						// keeps the placeholder last.
						users.clear();
						users.addAll(tempUsers);
						contactAdapter.notifyDataSetChanged();

						// The one-to-one session with the partner is removed from the local store
						// once the group replaces it.
						ChatSessionDao.deleteChatSessionById(
								PrivateChatInfoActivity.this,
								firstUser.getUser_id(), getCurrentUserId());

						groupId = response.getGroupId();
						isGroupChat = true;
					}

					@Override
					public void onStatusFail(GroupCreateResponse response) {
						super.onStatusFail(response);
						Toast.makeText(PrivateChatInfoActivity.this, "请求失败...",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Dismissed here rather than in the status callbacks, so the dialog closes
						// after success and failure alike.
						creatGroupDialog.dismiss();
					}
				});
	}

	/**
	 * Adds picked contacts to the existing group. members is the comma list built in
	 * onActivityResult, and addUsers holds the matching User objects.
	 */
	private void addContactServer(String members, final ArrayList<User> addUsers) {
		addContactDialog.show();
		GalaxyApi.addContactGroup(getCurrentUserId(), members, groupId,
				new BaseJsonHandler<BaseResponse>() {

					@Override
					public void onStatusOk(BaseResponse response) {
						// insert before the trailing "add member" button
						users.addAll(users.size() - 1, addUsers);
						contactAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						addContactDialog.dismiss();
					}
				});
	}

	/**
	 * Removes one member from the group on the server. The grid drops the entry only after the
	 * server answers OK, and no loading dialog is shown.
	 */
	private void delMember(final User targetUser) {
		GalaxyApi.delContactGroup(getCurrentUserId(), targetUser.getUser_id(),
				groupId, new BaseJsonHandler<BaseResponse>() {

					@Override
					public void onStatusOk(BaseResponse response) {
						users.remove(targetUser);
						contactAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(PrivateChatInfoActivity.this, "请求失败...",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

				});
	}

	@Override
	public void onBackPressed() {
		// Sets a result only when a group was created or the history cleared; otherwise the caller
		// gets the default canceled result.
		if (isGroupChat || isDelete) {
			Intent intent = new Intent();
			if (isGroupChat) {
				intent.putExtra("groupId", groupId);
				intent.putExtra("groupName", groupName);
			}

			if (isDelete) {
				intent.putExtra("isDelete", true);
			}

			setResult(RESULT_OK, intent);
		}
		finish();
	}

	/**
	 * Reads the activity's users list directly, so changes to users show once notifyDataSetChanged
	 * is called.
	 */
	class ContactAdapter extends BaseAdapter {

		public ContactAdapter() {
			if (users == null) {
				users = new ArrayList<User>();
			}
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
			ViewHolder holder;
			// Recycled rows keep their earlier visibility and listeners, so each branch below
			// resets them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						PrivateChatInfoActivity.this).inflate(
						R.layout.chat_group_contact, null);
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
			// The placeholder's avatar uses the activity as its listener, so a tap reaches the
			// chat_group_contact_avatar case and opens the picker.
			if (u.getUser_id().equals("-100")) {
				holder.avatar.setImageResource(R.drawable.image_add_btn);
				holder.avatar.setOnClickListener(PrivateChatInfoActivity.this);
				holder.delIamge.setVisibility(View.GONE);
				holder.name.setVisibility(View.GONE);
			} else if (u != null) {
				holder.avatar
						.setOnClickListener(null);

				if (!TextUtils.isEmpty(u.getAvatar())) {
					ImageLoader.getInstance().displayImage(u.getAvatar(),
							holder.avatar);
				} else {
					holder.avatar.setImageResource(R.drawable.default_avatar);
				}

				holder.name.setText(u.getUser_name());
				holder.avatar.setOnClickListener(null);
				holder.name.setVisibility(View.VISIBLE);

				holder.delIamge.setVisibility(View.GONE);

				// Badges appear only with more than two entries. users starts with two and grows
				// only through group creation or addContactServer, so removal is offered once a
				// group exists.
				if (getCount() > 2) {
					holder.delIamge.setTag(u);
					holder.delIamge.setVisibility(View.VISIBLE);
					holder.delIamge
							.setOnClickListener(PrivateChatInfoActivity.this);
				}
			}
			return convertView;
		}

		/**
		 * Inserts before the trailing placeholder, as addContactServer does.
		 */
		public void addContact(ArrayList<User> us) {
			users.addAll(users.size() - 1, us);
			notifyDataSetChanged();
		}

		public void removeContact(User u) {
			users.remove(u);
			notifyDataSetChanged();
		}

		class ViewHolder {
			ImageView avatar;
			ImageView delIamge;
			TextView name;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case ADD_CONTACT:
			if (resultCode != RESULT_OK) {
				return;
			}
			Bundle b = data.getBundleExtra("data");
			ArrayList<User> tempData = b.getParcelableArrayList("contacts");
			// Before a group exists, users is still the partner plus the placeholder, so indexes 0
			// and 1 give those two and the staged list ends with the placeholder. An empty pick
			// changes nothing.
			if (!isGroupChat) {
				if (tempData.size() > 0) {
					tempUsers.clear();
					tempUsers.add(users.get(0));
					tempUsers.addAll(tempData);
					tempUsers.add(users.get(1));
					actionDialog.show();
				}
			} else {
				// In an existing group the picks are joined into a comma list, so a and b become
				// "a,b", and sent straight to addContactServer.
				String members = "";
				for (User u : tempData) {
					members += u.getUser_id() + ",";
				}
				members = members.substring(0, members.length() - 1);
				addContactServer(members, tempData);
			}
			break;
		}
	}

}
