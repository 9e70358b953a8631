/*
 * Lets the user pick contacts from the local user database, shown under first-letter header rows,
 * with a horizontal gallery of the current picks and a side letter bar for jumping. refreshData
 * builds the shared contacts list and the letter-to-row map. Checkbox and gallery-delete clicks
 * both go through onClick, which keeps SelectUser.isSelect, the gallery adapter and the confirm
 * button's count in step. On confirm, the picks go back to the caller as a "contacts" list inside
 * a "data" bundle in result mode; otherwise they open a group setup screen for several picks or a
 * private chat for one.
 */
package com.welnotra.xmpp.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnotra.ui.R;
import com.welnotra.xmpp.View.LetterListView;
import com.welnotra.xmpp.activity.BaseActivity;
import com.welnotra.xmpp.activity.chat.ChatActivity;
import com.welnotra.xmpp.app.PreferenceWrapper;
import com.welnotra.xmpp.entity.SelectUser;
import com.welnotra.xmpp.entity.User;
import com.welnotra.xmpp.entity.UserDao;
import com.welnotra.xmpp.tool.Pinyin;
import com.welnotra.xmpp.tool.Tool;
import com.welnotra.xmpp.util.NetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 选择联系人
 */
public class SelectContactActivity extends BaseActivity implements View.OnClickListener, LetterListView.OnTouchingLetterChangedListener {
	/**
	 * Values a caller may pass as the "TYPE" extra.
	 */
	public static final int FEED_SELECT_TARGET = 257;
	public static final int CHAT_SELECT_TARGET = 258;
	public static final String FIRST_CONTACT = "first_contact";
	private Pinyin pinyin;
	private int type ;
	private Button sureButton;
	private EditText searchEdit;
	private boolean isResult;
	private ListView contactList;
	private Gallery contactGallery;
	private boolean includeMe = false;
	/**
	 * Users whose id is in this list are left out of the list entirely.
	 */
	private ArrayList<String> ignoreUserids;
	/**
	 * Users whose linkwedo id is in this list are still listed, but start out ticked and in the
	 * gallery.
	 */
	private ArrayList<String> ignoreLinkwedoids;
	private ArrayList<User> ignoreUsers;
	private LetterListView letterListView;
	private SelectedContactAdapter contactAdapter;
	private OverlayRunnable overlayRunnable;
	private String myLinkwedoId = "";
	private String keyWord = "";
	/**
	 * Maps a header letter to its row index in contacts; refreshData fills it and
	 * onTouchingLetterChanged reads it to scroll the list.
	 */
	private HashMap<String, Integer> contactsIndexHash = new HashMap<String, Integer>();
	private ContactAdapter mainAdapter;
	/**
	 * Flat row list shared with ContactAdapter: header rows with user id "-100", each followed by
	 * the users under that letter.
	 */
	private ArrayList<SelectUser> contacts;
	private LayoutInflater mInflater;
	/**
	 * The overlay and windowManager are created lazily on the first letter touch, so both are null
	 * until then.
	 */
	private TextView overlay;
	private WindowManager windowManager;
	private Handler uiHandler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_contact);
		type = getIntent().getIntExtra("TYPE", 0);
		isResult = getIntent().getBooleanExtra("RESULT", false);
		if (getIntent().hasExtra("INCLUDEME")) {
			includeMe = getIntent().getBooleanExtra("INCLUDEME", false);;
		}
		// The ignore lists are read only when the caller expects a result.
		if (isResult) {
			if (getIntent().hasExtra("ignoreUserids")) {
				ignoreUserids = getIntent().getStringArrayListExtra("ignoreUserids");
			}
			if (getIntent().hasExtra("ignoreLinkwedoids")) {
				ignoreLinkwedoids = getIntent().getStringArrayListExtra("ignoreLinkwedoids");
			}
			// A "data" bundle replaces any "ignoreUserids" extra with the ids from its "contacts"
			// list, so users passed in are hidden from the picker.
			if (getIntent().hasExtra("data")) {
				ignoreUserids = new ArrayList<String>();
				for (User u : getIntent().getBundleExtra("data").<User>getParcelableArrayList("contacts")) {
					ignoreUserids.add(u.getUser_id());
				}
			}
		}
		if (type != CHAT_SELECT_TARGET) {}
		pinyin = Pinyin.getInstance();
		mInflater = getLayoutInflater();
		// setupView must run before refreshData, because refreshData uses contactList,
		// contactAdapter and letterListView.
		setupView();
		addListener();
		refreshData();
		
	}

	private void setupView() {
		contactList = (ListView) findViewById(R.id.select_contact_list);
		contactAdapter = new SelectedContactAdapter(this, null);
		contactGallery = (Gallery) findViewById(R.id.select_contact_gallery);
		contactGallery.setAdapter(contactAdapter);
		letterListView = (LetterListView) findViewById(R.id.letter_list);
		searchEdit = (EditText) findViewById(R.id.search_content);
	}
	
	private void addListener() {
		findViewById(R.id.select_contact_back_btn).setOnClickListener(this);
		sureButton = (Button) findViewById(R.id.select_contact_true_btn);
		sureButton.setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_contact_back_btn:
			finish();
			break;
		case R.id.search_btn:
			Tool.hideSoftKeyBoard(this);
			String keyWordString = searchEdit.getText().toString().trim();
			if (!(TextUtils.isEmpty(keyWord) && keyWord.equals(keyWordString))) {
				if (TextUtils.isEmpty(keyWord) && TextUtils.isEmpty(keyWordString)) {
					Toast.makeText(this, " ", Toast.LENGTH_SHORT).show();
					break;
				}
				// Stores the trimmed query for refreshData to filter on; clearing a previous query
				// shows every contact again.
				this.keyWord = keyWordString;
				refreshData();
			}
			break;
		case R.id.select_contact_true_btn:
			// An empty selection only shows a toast and leaves the screen open.
			ArrayList<SelectUser> su = contactAdapter.getContacts();
			if (su.size() == 0) {
				Toast.makeText(this, " ", Toast.LENGTH_SHORT).show();
				break;
			}
			ArrayList<User> us = new ArrayList<>();
			for (SelectUser u : su) {
				us.add(u.getContact());
			}
			if(isResult)
			{
				// Result mode returns the picks in the same "data"/"contacts" bundle shape that
				// onCreate reads.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("contacts", us);
				intent.putExtra("data", bundle);				
				setResult(RESULT_OK, intent);
				finish();
			}
			else
			{
				// Several picks open group chat setup; otherwise exactly one remains, because an
				// empty selection already left the switch, so us.get(0) is safe.
				if (us.size() > 1) {
					Intent intent = new Intent(this, GroupChatSetActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("contacts", us);
					intent.putExtra("data", bundle);
					intent.putExtra("type", "group_chat");
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(this, ChatActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("target_user", us.get(0));
					intent.putExtra("data", bundle);
					intent.putExtra("type", "private_chat");
					intent.putExtra("chat_name", us.get(0).getUser_name());
					startActivity(intent);
					finish();
				}
			}
			break;
		case R.id.select_contact_gallery_item_del:
			// The tag is the SelectUser set in SelectedContactAdapter.getView; unsetting it and
			// redrawing the main list unticks that contact's checkbox.
			SelectUser contact = (SelectUser) v.getTag();
			contact.setSelect(false);
			mainAdapter.notifyDataSetChanged();
			contactAdapter.removeUser(contact);
			sureButton.setText(getString(R.string.sure) + "(" + contactAdapter.getCount() + ")");
			break;
		case R.id.select_contact_main_list_item_check:
			// The tag is the row's SelectUser, set in ContactAdapter.getView.
			SelectUser user = (SelectUser) v.getTag();
			CheckBox check = (CheckBox) v;
			user.setSelect(check.isChecked());
			if (check.isChecked()) {
				// addUser already scrolls the gallery and updates the count; the update after this
				// branch also covers removals.
				contactAdapter.addUser(user);
				contactGallery.setSelection(contactAdapter.getCount() - 1);
			} else {
				contactAdapter.removeUser(user);
			}
			sureButton.setText(getString(R.string.sure) + "(" + contactAdapter.getCount() + ")");
			break;
		}
	}
	
	private void refreshData() {	
		
		if (!PreferenceWrapper.get("load_contact", false)) {
			if(NetUtil.hasInternet(this)){
				
			}
		}
		// Each refresh builds a new row list and adapter, but contactAdapter keeps its picks
		// across refreshes.
		contacts = new ArrayList<SelectUser>();
		mainAdapter = new ContactAdapter();
		contactList.setAdapter(mainAdapter);
		
		{
			ArrayList<User> targetList = new ArrayList<>();
			if (includeMe) {
				targetList = UserDao.getAllUserInfoFromDB(getCurrentUserId());
			} else {
				targetList = UserDao.getUserInfoNoMeFromDB(getCurrentUserId());
			}
			if (targetList != null && targetList.size() > 0) {
				contacts.clear();
				ArrayList<User> tempList = new ArrayList<>();
				for (User u : targetList) {
					// Ignored ids are dropped before sorting, so they get no header and cannot be
					// found by search.
					if (ignoreUserids != null && ignoreUserids.contains(u.getUser_id())) {
						continue;
					}
					String sortKey = pinyin.getPinyin(u.getUser_name());
					// An empty pinyin key becomes "#"; otherwise the key is upper-cased, so a key
					// of "zhang" becomes "ZHANG" under header "Z".
					u.setSortKey(TextUtils.isEmpty(sortKey) ? "#" : sortKey
							.toUpperCase());
					tempList.add(u);
				}
				// "#" entries sort after all letters
				Collections.sort(tempList, new Comparator<User>() {

					@Override
					public int compare(User lhs, User rhs) {
						int i = 0;
						try {
							// "#" keys sort after every other key; any other pair compares
							// upper-cased, and an exception counts as equal.
							i = lhs.getSortKey().equals("#")&&!rhs.getSortKey().equals("#")?1:(!lhs.getSortKey().equals("#")&&rhs.getSortKey().equals("#"))?-1:lhs.getSortKey().toUpperCase().compareTo(rhs.getSortKey().toUpperCase());
						} catch (Exception e) {
						}
						return i;
					}
				});
				ArrayList<String> letters = new ArrayList<String>();
				// Starts as a single space, so the first matching user opens a header unless its
				// key also begins with a space.
				String lastLetter = " ";
				for (int i = 0; i < tempList.size(); i++) {
					boolean isContain = false;
					// A user matches when the upper-cased query is in the sort key or the raw
					// query is in the name; for example, "zh" matches key "ZHANG".
					if (!TextUtils.isEmpty(keyWord)) {
						if (tempList.get(i).getSortKey()
								.contains(keyWord.toUpperCase())
								|| tempList.get(i).getUser_name()
										.contains(keyWord)) {
							isContain = true;
						}
					} else {
						isContain = true;
					}
					if (isContain) {
						// insert a letter header row (user id "-100") when the first letter changes
						if (!tempList.get(i).getSortKey().startsWith(lastLetter)) {
							String firstLetter = tempList.get(i).getSortKey().substring(0, 1);
							letters.add(firstLetter);
							User u = new User();
							u.setUser_id("-100");
							u.setUser_name(firstLetter);
							SelectUser tempContact = new SelectUser(u);
							contacts.add(tempContact);
							lastLetter = firstLetter;
							contactsIndexHash.put(firstLetter, contacts.size() - 1);
						}
						SelectUser su = new SelectUser(tempList.get(i));
						// A row starts ticked if its user is already in the gallery or its
						// linkwedo id is preselected; it is added to the gallery only when not
						// already there, so repeated refreshes do not add it twice.
						if ((contactAdapter != null && contactAdapter.contains(tempList.get(i))) ||
								(ignoreLinkwedoids != null && ignoreLinkwedoids
								.contains(tempList.get(i).getLinkwedo_id())) ) {
							su.setSelect(true);
							if (contactAdapter == null || !contactAdapter.contains(tempList.get(i))) {
								contactAdapter.addUser(su);
							}
						}
						contacts.add(su);

					}
				}
				// The bar shows only the letters that have at least one matching user.
				letterListView.setMyLetters(letters);
				letterListView.postInvalidate();
			}
		}
		// The letter bar is shown and its listener attached only when at least one row exists.
		if (contacts.size() > 0) {
			mainAdapter.notifyDataSetChanged();
			letterListView.setVisibility(View.VISIBLE);
			letterListView.setOnTouchingLetterChangedListener(this);
			contactAdapter.notifyDataSetChanged();
		}
	}
	
	private void initOverlay() {
		try {
			// The overlay is a floating TextView that can neither take focus nor touches, so
			// touches still reach the list below; any failure is only printed.
			overlay = (TextView) mInflater.inflate(R.layout.overlay, null);
			overlay.setVisibility(View.INVISIBLE);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			windowManager.addView(overlay, lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// The overlay window added on the first letter touch goes with the activity.
		if (overlay != null && overlay.getParent() != null) {
			windowManager.removeView(overlay);
		}
		super.onDestroy();
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// The hide task and the overlay window are both created on first use.
		if (overlayRunnable == null) {
			overlayRunnable = new OverlayRunnable();
		}
		if (windowManager == null) {
			initOverlay();
		}
		// Letters with no header in the current rows leave the list where it is.
		if (contactsIndexHash.get(s) != null) {
			int position = contactsIndexHash.get(s);
			contactList.setSelection(position);
		}
		overlay.setText(s);
		overlay.setVisibility(View.VISIBLE);
		// Removing then reposting the hide task keeps the letter visible until 1500 ms after the
		// last touch.
		uiHandler.removeCallbacks(overlayRunnable);
		uiHandler.postDelayed(overlayRunnable, 1500);
	}

	class ContactAdapter extends BaseAdapter {
		/**
		 * Guarantees contacts is non-null before getCount or getView read it.
		 */
		public ContactAdapter() {
			if (contacts == null) {
				contacts = new ArrayList<>();
			}
		}
		
		@Override
		public int getCount() {
			return contacts.size();
		}
		
		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler h = new ViewHodler();
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectContactActivity.this)
						.inflate(
								R.layout.select_contact_main_list_item, null);
				h = new ViewHodler();
				h.avatar = (ImageView) convertView
						.findViewById(R.id.select_contact_main_list_item_image);
				h.contactName = (TextView) convertView
						.findViewById(R.id.select_contact_main_list_item_name);
				h.letter = (TextView) convertView.findViewById(R.id.letter);
				h.infoRoot = (LinearLayout) convertView.findViewById(R.id.info);
				h.check = (CheckBox) convertView.findViewById(R.id.select_contact_main_list_item_check);
				convertView.setTag(h);
			} else {
				h = (ViewHodler) convertView.getTag();
			}
			SelectUser item = contacts.get(position);
			User contact = item.getContact();
			// Header rows show only the letter text; user rows show avatar, name and checkbox.
			if (contact.getUser_id().equals("-100")) {
				h.infoRoot.setVisibility(View.GONE);
				h.check.setVisibility(View.GONE);
				h.letter.setVisibility(View.VISIBLE);
				h.letter.setText(contact.getUser_name());
			} else {
				h.infoRoot.setVisibility(View.VISIBLE);
				h.check.setVisibility(View.VISIBLE);
				h.letter.setVisibility(View.GONE);
				h.contactName.setText(contact.getUser_name());
				if (!TextUtils.isEmpty(item.getContact().getAvatar())) {
					ImageLoader.getInstance().displayImage(item.getContact().getAvatar(),
							h.avatar);
				} else {
					h.avatar.setImageResource(R.drawable.default_avatar);
				}
				// Views are reused, so the tick state, listener and tag are set again on each bind
				// to match this row's item.
				h.check.setChecked(item.isSelect());
				h.check.setOnClickListener(SelectContactActivity.this);
				h.check.setTag(item);
			}
			return convertView;
		}
		
		class ViewHodler {
			ImageView avatar;
			TextView contactName;
			TextView letter;
			LinearLayout infoRoot;
			CheckBox check;
		}
		
	}
	
	private class OverlayRunnable implements Runnable {
		@Override
		public void run() {
			// Runs on uiHandler 1500 ms after the latest letter touch.
			if (overlay != null) {
				overlay.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Backs the gallery of picked contacts; its list is the single record of the selection that
	 * the confirm button reads.
	 */
	class SelectedContactAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		private ArrayList<SelectUser> selectedContacts;

		public SelectedContactAdapter(Context context, ArrayList<SelectUser> contacts) {
			inflater = LayoutInflater.from(context);
			setContacts(contacts);
		}

		public void setContacts(ArrayList<SelectUser> contacts) {
			// A null list starts an empty selection, as setupView does.
			if (contacts != null) {
				this.selectedContacts = contacts;
			} else {
				selectedContacts = new ArrayList<SelectUser>();
			}
		}

		/**
		 * Returns the live list, not a copy, so callers see later changes.
		 */
		public ArrayList<SelectUser> getContacts() {
			return this.selectedContacts;
		}

		@Override
		public int getCount() {
			return selectedContacts.size();
		}

		@Override
		public Object getItem(int position) {
			return selectedContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Matches by user id, not by object, so a fresh SelectUser for the same user still counts
		 * as picked.
		 */
		public boolean contains(User target) {
			boolean found = false;
			for (SelectUser u : selectedContacts) {
				if (u.getContact().getUser_id().equals(target.getUser_id())) {
					found = true;
					break;
				}
			}
			return found;
		}
		
		public void addUser(SelectUser u) {
			selectedContacts.add(u);
			notifyDataSetChanged();
			// Scrolls the gallery to the new last item and updates the confirm count.
			contactGallery.setSelection(getCount() - 1);
			sureButton.setText(getString(R.string.sure) + "(" + contactAdapter.getCount() + ")");
		}
		
		public void removeUser(SelectUser u) {
			// The count on the confirm button is not updated here; onClick does that after calling
			// this.
			this.selectedContacts.remove(u);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler h;
			SelectUser item = selectedContacts.get(position);
			if (convertView == null) {
				h = new ViewHodler();
				convertView = inflater.inflate(R.layout.select_contact_gallery_item, null);
				h.image = (ImageView) convertView
						.findViewById(R.id.select_contact_gallery_item_image);
				h.name = (TextView) convertView.findViewById(R.id.select_contact_gallery_item_name);
				h.delBtn = (ImageView) convertView.findViewById(R.id.select_contact_gallery_item_del);
				convertView.setTag(h);
			} else {
				h = (ViewHodler) convertView.getTag();
			}
			User contact = item.getContact();
			h.name.setText(contact.getUser_name());
			
			// An avatar image is loaded only when the user has an avatar value.
			if (!TextUtils.isEmpty(contact.getAvatar())) {
				ImageLoader.getInstance().displayImage(contact.getAvatar(), h.image);
			}
			// The delete icon carries its SelectUser, which onClick reads to unselect that
			// contact.
			h.delBtn.setTag(item);
			h.delBtn.setOnClickListener(SelectContactActivity.this);
			return convertView;
		}

		class ViewHodler {
			ImageView image;
			TextView name;
			ImageView delBtn;
		}

	}
}
