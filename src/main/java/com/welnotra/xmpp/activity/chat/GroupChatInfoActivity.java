/*
 * Shows a chat group's details screen, with a member grid, the group name, and actions to rename
 * the group, add or remove members, save the group locally, open or clear its history, quit, or
 * open the chat. onCreate reads the group id, name and review flag from the Intent, builds the
 * views, then fetches members through GalaxyApi. Each server action posts a START message to the
 * handler to show progress and an END message from its callback to hide it. The users list is
 * shared by the grid adapter and the callbacks; outside review mode its last entry is a
 * placeholder with id "-100" that renders as the add button. Results return to the caller through
 * activityFinish, which packs the quit, name and message-deletion state into the result Intent.
 */
package com.welnotra.xmpp.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnotra.ui.R;
import com.welnotra.xmpp.View.UnScrolledGridView;
import com.welnotra.xmpp.activity.BaseActivity;
import com.welnotra.xmpp.activity.GroupContactDialog;
import com.welnotra.xmpp.activity.LoadingDialog;
import com.welnotra.xmpp.activity.contact.SelectContactActivity;
import com.welnotra.xmpp.api.BaseJsonHandler;
import com.welnotra.xmpp.entity.ChatGroup;
import com.welnotra.xmpp.entity.ChatGroupDao;
import com.welnotra.xmpp.entity.ChatMessageDao;
import com.welnotra.xmpp.entity.ChatSessionDao;
import com.welnotra.xmpp.entity.User;
import com.welnotra.xmpp.http.GalaxyApi;
import com.welnotra.xmpp.http.model.BaseResponse;
import com.welnotra.xmpp.http.response.GroupContactResponse;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Handles its own clicks: the header rows, the buttons, the grid avatars, the delete icons and the
 * contact dialog's OK button all route to onClick.
 */
public class GroupChatInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to tell the
     * rename screen's result from the contact picker's.
     */
    private final int SET_GROUP_NAME = 0x101;
    private final int ADD_CONTACT = 0x97;

    /**
     * Handler message codes come in START/END pairs: a START is sent before a request and the
     * matching END from its callback, so the progress UI changes on the handler's thread.
     */
    private final int START_GET_CONTACT = 0x99;
    private final int END_GET_CONTACT = 0x100;

    private final int START_SET_GROUP_NAME = 0x102;
    private final int END_SET_GROUP_NAME = 0x103;

    private final int START_SET_CONTACT = 0x105;
    private final int END_SET_CONTACT = 0x106;

    private final int START_QUIT = 0x107;
    private final int END_QUIT = 0x108;

    private final int START_DEL_MESSAGE = 0x109;
    private final int END_DEL_MESSAGE = 0x10A;

    private final int START_DEL_MEMBER = 0x10B;
    private final int END_DEL_MEMBER = 0x10C;

    private final int START_SAVE_GROUP = 0x10D;
    private final int END_SAVE_GROUP = 0x10E;

    private boolean isNameChanged = false;
    private boolean isContactChanged = false;
    /**
     * isDeleteMessages and isQuitAndDeleteGroup are copied into the result Intent by
     * activityFinish.
     */
    private boolean isDeleteMessages = false;
    private boolean isQuitAndDeleteGroup = false;

    private GroupContactDialog contactDialog;
    /**
     * Backs the grid; fetched members are inserted at index 0 and added members go just before the
     * last entry, so the placeholder stays at the end.
     */
    private ArrayList<User> users;

    // top
    private TextView groupnameTextView;
    private TextView topTextView, saveTextView;

    // center
    private ArrayList<User> addUsers;
    private ArrayList<User> delUsers;
    private ProgressBar waitContactLoad;
    private ContactAdapter contactAdapter;
    private UnScrolledGridView contactGrid;


    private LoadingDialog WaitDialog;
    // quit button
    private Button quitBtn, dismissBtn, sendBtn;
    /**
     * isAdmin chooses between the dismiss and quit buttons in setContent; isAlreadySave records
     * whether ChatGroupDao holds this group and is refreshed in onResume and after a successful
     * save.
     */
    private boolean isAdmin = false;
    private boolean isAlreadySave = false;
    private String groupIdString;
    private LinearLayout avatarRoot;
    private LinearLayout btnRoot;

    /**
     * Created with the no-argument constructor while the activity is built, so messages run on
     * that thread's looper and may touch views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case START_GET_CONTACT:
                    waitContactLoad.setVisibility(View.VISIBLE);
                    break;
                case END_GET_CONTACT:
                    waitContactLoad.setVisibility(View.GONE);
                    contactAdapter.notifyDataSetChanged();
                    break;
                case START_SET_GROUP_NAME:
                    WaitDialog.setMessage("设置群组名称...");
                    WaitDialog.show();
                    break;
                case END_SET_GROUP_NAME:
                    WaitDialog.dismiss();
                    break;
                case START_SET_CONTACT:
                    WaitDialog.setMessage("更改成员...");
                    WaitDialog.show();
                    break;
                case END_SET_CONTACT:
                    WaitDialog.dismiss();
                    contactAdapter.notifyDataSetChanged();
                    break;
                case START_QUIT:
                    WaitDialog.show();
                    break;
                case END_QUIT:
                    // Removes the local group record before returning the -1 result, so the caller
                    // sees the group already gone.
                    ChatGroupDao.deleteGroupById(GroupChatInfoActivity.this, groupIdString, getCurrentUserId());
                    WaitDialog.dismiss();
                    activityFinish(-1);
                    break;
                case START_DEL_MESSAGE:
                    WaitDialog.setMessage("删除信息...");
                    WaitDialog.show();
                    break;
                case END_DEL_MESSAGE:
                    Toast.makeText(GroupChatInfoActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    WaitDialog.dismiss();
                    break;
                case START_DEL_MEMBER:
                    WaitDialog.setMessage("删除成员...");
                    WaitDialog.show();
                    break;
                case END_DEL_MEMBER:
                    Toast.makeText(GroupChatInfoActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    WaitDialog.dismiss();
                    break;
                case START_SAVE_GROUP:
                    WaitDialog.setMessage("保存群组...");
                    WaitDialog.show();
                    break;
                case END_SAVE_GROUP:
                    WaitDialog.dismiss();
                    break;
                default:
                    break;
            }
        };
    };
    /**
     * Review mode comes from StartGroupInfoForReview: edit buttons are hidden, the send button is
     * shown, no add placeholder is created and the current user stays in the grid.
     */
    private boolean isReview = false;
    private String groupName = "";

    /**
     * Starts the screen in review mode; the extra keys match the ones onCreate reads.
     */
    public static void StartGroupInfoForReview(Activity activity, String groupid, String groupName) {
        Intent intent = new Intent(activity, GroupChatInfoActivity.class);
        intent.putExtra("isReview", true);
        intent.putExtra("groupid", groupid);
        intent.putExtra("groupName", groupName);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_group_info);
        // The flag keeps its false default when the extra is absent, which is the normal launch.
        if (getIntent().hasExtra("isReview")) {
            isReview = getIntent().getBooleanExtra("isReview", false);
        }
        contactDialog = new GroupContactDialog(this, this);
        users = new ArrayList<User>();
        groupIdString = getIntent().getStringExtra("groupid");
        groupName = getIntent().getStringExtra("groupName");
        // The placeholder goes in before members are fetched, and each member is inserted at index
        // 0, so it stays last; fetched A then B gives [B, A, placeholder].
        if (!isReview) {
            isAdmin = false;
            User u = new User();
            u.setUser_id("-100");
            users.add(u);
        }
        // setupView must run first because addListener, setContent and the fetch callback all use
        // the fields it assigns.
        setupView();
        addListener();
        setContent();
        getGroupContact();
    }

    private void setupView() {
        avatarRoot = (LinearLayout) findViewById(R.id.avatar_root);
        btnRoot = (LinearLayout) findViewById(R.id.group_info_btn_root);
        // top
        topTextView = (TextView) findViewById(R.id.chat_group_info_top);
        groupnameTextView = (TextView) findViewById(R.id.chat_group_info_group_name);
        saveTextView = (TextView) findViewById(R.id.chat_group_info_group_save);
        // Not cancelable, so the user cannot dismiss it while a request runs; every START/END pair
        // shares this one dialog.
        WaitDialog = new LoadingDialog(this);
        WaitDialog.setCancelable(false);
        WaitDialog.dismiss();
        // quit
        quitBtn = (Button) findViewById(R.id.chat_group_info_group_quit_btn);
        dismissBtn = (Button) findViewById(R.id.chat_group_info_group_dismiss_btn);
        sendBtn = (Button) findViewById(R.id.chat_group_info_group_send_btn);
        // grid
        waitContactLoad = (ProgressBar) findViewById(R.id.chat_group_info_grid_progress);
        contactGrid = (UnScrolledGridView) findViewById(R.id.chat_group_info_grid);
        waitContactLoad.setVisibility(View.GONE);
        contactAdapter = new ContactAdapter();
        contactGrid.setAdapter(contactAdapter);
    }

    private void addListener() {
        findViewById(R.id.chat_group_info_group_name_root).setOnClickListener(this);
        findViewById(R.id.chat_group_info_group_save_root).setOnClickListener(this);
        findViewById(R.id.chat_group_info_group_load_root).setOnClickListener(this);
        quitBtn.setOnClickListener(this);
        dismissBtn.setOnClickListener(this);
        findViewById(R.id.chat_group_info_group_clear_root).setOnClickListener(this);
        findViewById(R.id.chat_group_info_left_button).setOnClickListener(this);
    }

    private void setContent() {
        topTextView.setText(groupName);
        groupnameTextView.setText(groupName);
        if (isAdmin) {
            dismissBtn.setVisibility(View.VISIBLE);
            quitBtn.setVisibility(View.GONE);
        } else {
            quitBtn.setVisibility(View.VISIBLE);
            dismissBtn.setVisibility(View.GONE);
        }
        // Review mode overrides the admin branch above, hiding the button row and the quit button
        // whichever was made visible.
        if (isReview) {
            btnRoot.setVisibility(View.GONE);
            quitBtn.setVisibility(View.GONE);
            sendBtn.setVisibility(View.VISIBLE);
            sendBtn.setOnClickListener(this);
        } else {
            sendBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning from another screen picks up a group saved or
        // removed meanwhile.
        ChatGroup group = ChatGroupDao.getChatGroupById(getCurrentUserId(), groupIdString);
        if (group == null) {
            saveTextView.setText(" ");
            isAlreadySave = false;
            Log.i("save", "false");
        } else {
            isAlreadySave = true;
            saveTextView.setText(" ");
            Log.i("save", "true");
        }
    }

    /**
     * Fetches members from the server, fills users and shows contactDialog when the current user
     * is not among them.
     */
    private void getGroupContact() {
        handler.sendEmptyMessage(START_GET_CONTACT);
        GalaxyApi.getGroupContact(getCurrentUserId(), groupIdString,
                new BaseJsonHandler<GroupContactResponse>() {
                    public void onStatusOk(GroupContactResponse response) {
                        boolean isIncludeMe = false;
                        for (User u : response.getContacts()) {
                            // Outside review the current user is counted but skipped, so they get
                            // no grid cell and no delete icon; in review mode the empty branch
                            // falls through and they are added.
                            if (u.getUser_id().equals(getCurrentUserId())) {
                                isIncludeMe = true;
                                if (isReview) {

                                } else {
                                    continue;
                                }
                            }
                            users.add(0, u);
                        }
                        contactAdapter.notifyDataSetChanged();
                        loadFinish();
                        // 当前用户不在群内时弹出提示
                        if (!isIncludeMe) {
                            contactDialog.show();
                        }
                    }

                    ;

                    private void loadFinish() {
                        handler.sendEmptyMessage(END_GET_CONTACT);
                    }

                    ;

                    public void onStatusFail(GroupContactResponse response) {
                        super.onStatusFail(response);
                        // Status 13 also brings up the contact dialog; any failure still sends
                        // END_GET_CONTACT to hide the spinner.
                        if (response.getStatus() == 13) {
                            contactDialog.show();
                        }
                        loadFinish();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_group_contact_avatar: {
                Intent addIntent = new Intent(this, SelectContactActivity.class);
                addIntent.putExtra("TYPE", SelectContactActivity.CHAT_SELECT_TARGET);
                addIntent.putExtra("RESULT", true);
                // Every id in the grid, including the "-100" placeholder, is passed as the ignore
                // list, so the picker leaves out current members.
                ArrayList<String> tempIds = new ArrayList<String>();
                for (User u : users) {
                    tempIds.add(u.getUser_id());
                }
                addIntent.putStringArrayListExtra("ignoreUserids", tempIds);
                startActivityForResult(addIntent, ADD_CONTACT);
                break;
            }
            case R.id.chat_group_contact_del:
                // The delete icon's tag holds the User bound to that cell in getView.
                delMember((User) v.getTag());
                break;
            case R.id.chat_group_info_left_button:
                activityFinish(0);
                break;
            case R.id.chat_group_info_group_name_root:
                GroupSetNameActivity.StartForSetName(this, SET_GROUP_NAME, groupName);
                break;
            case R.id.chat_group_info_group_save_root:
                // A saved group only gets a toast, and an empty group name blocks saving;
                // saveToContact runs only when the group is unsaved and named.
                if (isAlreadySave) {
                    Toast.makeText(this, "...", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(groupName)) {
                        Toast.makeText(this, "...", Toast.LENGTH_SHORT).show();
                     break;
                    } else {
                        saveToContact();
                    }
                }
                break;
            case R.id.chat_group_info_group_load_root:
                ChatHistoryActivity.startActivity(this, groupIdString, 1);
                break;
            case R.id.chat_group_info_group_clear_root:
                // Both handler messages are handled after onClick returns, so the local deletions
                // below have already finished when the dialog is shown and then dismissed.
                handler.sendEmptyMessage(START_DEL_MESSAGE);
                ChatMessageDao.deleteGroupChatMessages(getCurrentUserId(), groupIdString);
                ChatSessionDao.clearLastMsg(this, groupIdString, getCurrentUserId());
                isDeleteMessages = true;
                // Subscribers on the default EventBus receive this string as the signal that the
                // group's messages were cleared.
                EventBus.getDefault().post("delete_group_message");
                handler.sendEmptyMessage(END_DEL_MESSAGE);
                break;
            case R.id.chat_group_info_group_dismiss_btn:
                dismissGroup();
                break;
            case R.id.chat_group_info_group_quit_btn:
                quitGroup();
                break;
            case R.id.chat_group_info_group_send_btn:
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("groupid", groupIdString);
                intent.putExtra("type", "group_chat");
                intent.putExtra("chat_name", groupName);
                startActivity(intent);
                // Finishing here means Back from the chat does not return to this screen.
                finish();
                break;
            // btn_ok belongs to contactDialog: review mode deletes the group locally after
            // quitting, otherwise it quits normally.
            case R.id.btn_ok:
                if (isReview) {
                    deleteGroup();
                } else {
                    quitGroup();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the result Intent before the default back handling runs.
        activityFinish(0);
        super.onBackPressed();
    }

    /**
     * type -1 means the user left the group and sends only "type"; otherwise the Intent carries
     * isQuitAndDeleteGroup and, when that is false, the current name and isDeleteMessages.
     */
    private void activityFinish(int type) {
        Intent intent = new Intent();
        if (type == -1) {
            intent.putExtra("type", -1);
        } else {
            if (isQuitAndDeleteGroup) {
                intent.putExtra("isQuitAndDeleteGroup", true);
            } else {
                intent.putExtra("isQuitAndDeleteGroup", false);
                intent.putExtra("groupname", groupName);
                intent.putExtra("isDeleteMessages", isDeleteMessages);
            }
        }
        // Always RESULT_OK; callers tell the cases apart by the extras.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ADD_CONTACT:
                if (resultCode == RESULT_OK) {
                    // 加人：
                    ArrayList<User> tempUsers = data.getBundleExtra("data")
                            .getParcelableArrayList("contacts");
                    // Builds a comma-separated id list and drops the trailing comma; ids 7 and 9
                    // give "7,9," and then "7,9".
                    String members = "";
                    for (User u : tempUsers) {
                        members = members + u.getUser_id() + ",";
                    }
                    members = members.substring(0, members.length() - 1);
                    addContactServer(members, tempUsers);
                }
                break;
            case SET_GROUP_NAME:
                if (resultCode == RESULT_OK) {
                    // The new name goes to the server first; local state changes only in
                    // changeGroupName's success callback.
                    String name = data.getStringExtra("name");
                    changeGroupName(name);
                }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 保存群组到通讯录
    private void saveToContact() {
        // After the server accepts, a local ChatGroup owned by the current user is inserted so
        // that onResume and changeGroupName treat the group as saved.
        handler.sendEmptyMessage(START_SAVE_GROUP);
        GalaxyApi.saveToAddressList(getCurrentUserId(), groupIdString,
                new BaseJsonHandler<BaseResponse>() {
                    public void onStatusOk(BaseResponse response) {
                        ChatGroup group = new ChatGroup();
                        group.setGroup_id(groupIdString);
                        group.setGroup_name(groupName);
                        group.setOwnerid(getCurrentUserId());
                        ChatGroupDao.checkAndInsertChatGroup(GroupChatInfoActivity.this, getCurrentUserId(),
                                group);
                        isAlreadySave = true;
                        saveTextView.setText(" ");
                    }

                    ;

                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        Toast.makeText(GroupChatInfoActivity.this, "请求失败...", Toast.LENGTH_SHORT).show();
                    }

                    ;

                    // END_SAVE_GROUP is sent from onFinish rather than from the success or failure
                    // callbacks.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        handler.sendEmptyMessage(END_SAVE_GROUP);
                    }
                });
    }

    /**
     * The member leaves the local list only after the server confirms, and is matched with
     * List.remove(Object).
     */
    private void delMember(final User targetUser) {
        handler.sendEmptyMessage(START_DEL_MEMBER);
        GalaxyApi.delContactGroup(getCurrentUserId(), targetUser.getUser_id(), groupIdString,
                new BaseJsonHandler<BaseResponse>() {
                    public void onStatusOk(BaseResponse response) {
                        users.remove(targetUser);
                        contactAdapter.notifyDataSetChanged();
                    }

                    ;

                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        Toast.makeText(GroupChatInfoActivity.this, "请求失败...", Toast.LENGTH_SHORT).show();
                    }

                    ;

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        handler.sendEmptyMessage(END_DEL_MEMBER);
                    }
                });
    }

    // 退群
    private void quitGroup() {
        // Sends the quit request; a success or a status failure both delete the local messages,
        // session and group record and return the -1 result, while a network failure only shows a
        // toast and hides the dialog.
        handler.sendEmptyMessage(START_QUIT);
        GalaxyApi.quitGroup(getCurrentUserId(), groupIdString, new BaseJsonHandler<BaseResponse>() {
            public void onStatusOk(BaseResponse response) {
                // 删除群组
                ChatMessageDao.deleteGroupChatMessages(getCurrentUserId(), groupIdString);
                ChatSessionDao.deleteChatSessionById(GroupChatInfoActivity.this, groupIdString,
                        getCurrentUserId());
                ChatGroupDao.deleteGroupById(getApplicationContext(), groupIdString, getCurrentUserId());
                // Set before returning so the result reflects the quit.
                isQuitAndDeleteGroup = true;
                handler.sendEmptyMessage(END_QUIT);
                activityFinish(-1);
            }

            public void onFailure(Throwable error, String content) {
                Toast.makeText(GroupChatInfoActivity.this, "请求失败...", Toast.LENGTH_SHORT).show();
                WaitDialog.dismiss();
                super.onFailure(error, content);
            }

            public void onStatusFail(BaseResponse response) {
                super.onStatusFail(response);
                // 删除群组
                ChatMessageDao.deleteGroupChatMessages(getCurrentUserId(), groupIdString);
                ChatSessionDao.deleteChatSessionById(GroupChatInfoActivity.this, groupIdString,
                        getCurrentUserId());
                ChatGroupDao.deleteGroupById(GroupChatInfoActivity.this, groupIdString, getCurrentUserId());
                contactDialog.dismiss();
                activityFinish(-1);
            }

            ;
        });
    }


    // 退群并删除本地群组
    private void deleteGroup() {
        // Quit path for review mode: on success or status failure it deletes local data and calls
        // finish() without setting a result here.
        handler.sendEmptyMessage(START_QUIT);
        GalaxyApi.quitGroup(getCurrentUserId(), groupIdString, new BaseJsonHandler<BaseResponse>() {

            public void onStatusOk(BaseResponse response) {
                // 删除群组
                ChatMessageDao.deleteGroupChatMessages(getCurrentUserId(), groupIdString);
                ChatSessionDao.deleteChatSessionById(GroupChatInfoActivity.this, groupIdString,
                        getCurrentUserId());
                ChatGroupDao.deleteGroupById(getApplicationContext(), groupIdString, getCurrentUserId());
                // 删除保存
                ChatGroupDao.deleteGroupById(GroupChatInfoActivity.this, groupIdString, getCurrentUserId());
                contactDialog.dismiss();
                finish();
            }


            // Posting END_QUIT makes the handler delete the local group record and finish with the
            // -1 result.
            private void delfinish() {
                contactDialog.dismiss();
                handler.sendEmptyMessage(END_QUIT);
            }

            ;

            public void onFailure(Throwable error, String content) {
                Toast.makeText(GroupChatInfoActivity.this, "请求失败...", Toast.LENGTH_SHORT).show();
                super.onFailure(error, content);
                // Runs after the toast, so a network failure still closes the screen through
                // END_QUIT.
                delfinish();
            }

            ;

            public void onStatusFail(BaseResponse response) {
                super.onStatusFail(response);
                // 删除群组
                ChatMessageDao.deleteGroupChatMessages(getCurrentUserId(), groupIdString);
                ChatSessionDao.deleteChatSessionById(GroupChatInfoActivity.this, groupIdString,
                        getCurrentUserId());
                ChatGroupDao.deleteGroupById(GroupChatInfoActivity.this, groupIdString, getCurrentUserId());
                // 删除保存
                ChatGroupDao.deleteGroupById(GroupChatInfoActivity.this, groupIdString, getCurrentUserId());
                contactDialog.dismiss();
                finish();
            }

            ;
        });
    }


    // 解散群
    private void dismissGroup() {
        // Sends the dismiss request; the success callback takes no action, and no START/END
        // messages are posted.
        GalaxyApi
                .dismissGroup(getCurrentUserId(), groupIdString, new BaseJsonHandler<BaseResponse>() {
                    public void onStatusOk(BaseResponse response) {

                    }

                    ;
                });
    }

    /**
     * Sends the comma-separated ids; on success the new users go just before the last entry, so
     * [B, A, placeholder] plus C gives [B, A, C, placeholder].
     */
    private void addContactServer(final String members, final ArrayList<User> addUsers) {
        handler.sendEmptyMessage(START_SET_CONTACT);
        GalaxyApi.addContactGroup(getCurrentUserId(), members, groupIdString,
                new BaseJsonHandler<BaseResponse>() {
                    public void onStatusOk(BaseResponse response) {
                        users.addAll(users.size() - 1, addUsers);
                        // END_SET_CONTACT dismisses the dialog and refreshes the grid so the
                        // inserted users appear.
                        handler.sendEmptyMessage(END_SET_CONTACT);
                    }

                    public void onStatusFail(BaseResponse response) {
                        handler.sendEmptyMessage(END_SET_CONTACT);
                    }

                    ;

                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        Toast.makeText(GroupChatInfoActivity.this, "请求失败...", Toast.LENGTH_SHORT).show();
                        handler.sendEmptyMessage(END_SET_CONTACT);
                    }

                    ;
                });
    }

    /**
     * On success updates both title views, the saved local group only when isAlreadySave, the chat
     * session name, and groupName, which activityFinish sends back.
     */
    private void changeGroupName(final String name) {
        handler.sendEmptyMessage(START_SET_GROUP_NAME);
        GalaxyApi.changeChatGroupName(getCurrentUserId(), groupIdString, name,
                new BaseJsonHandler<BaseResponse>() {
                    public void onStatusOk(BaseResponse response) {
                        groupnameTextView.setText(name);
                        topTextView.setText(name);
                        handler.sendEmptyMessage(END_SET_GROUP_NAME);
                        if (isAlreadySave) {
                            ChatGroupDao.updateChatGroupName(groupIdString, name, getCurrentUserId());
                        }
                        ChatSessionDao.updateChatSessionName(GroupChatInfoActivity.this, groupIdString,
                                name);
                        groupName = name;
                        isNameChanged = true;
                    }

                    // A status failure only hides the dialog; the old name stays on screen and in
                    // groupName.
                    public void onStatusFail(BaseResponse response) {
                        handler.sendEmptyMessage(END_SET_GROUP_NAME);
                    }

                    ;

                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        Toast.makeText(GroupChatInfoActivity.this, "请求失败...", Toast.LENGTH_SHORT).show();
                        handler.sendEmptyMessage(END_SET_GROUP_NAME);
                    }

                    ;
                });
    }

    /**
     * Grid adapter over the activity's users list; positions double as item ids.
     */
    class ContactAdapter extends BaseAdapter {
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
            // Views are recycled, so every property set below is reset on each bind; a recycled
            // cell may have been the placeholder or a member.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(GroupChatInfoActivity.this).inflate(
                        R.layout.chat_group_contact, null);
                convertView.setTag(holder);
                holder.avatar = (ImageView) convertView.findViewById(R.id.chat_group_contact_avatar);
                holder.delIamge = (ImageView) convertView.findViewById(R.id.chat_group_contact_del);
                holder.name = (TextView) convertView.findViewById(R.id.chat_group_contact_name);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            User u = users.get(position);
            // Hidden first so a recycled cell never keeps an icon from its previous user.
            holder.delIamge.setVisibility(View.GONE);
            // The "-100" placeholder cell shows the add image, opens the contact picker through
            // onClick and hides its name.
            if (u.getUser_id().equals("-100")) {
                holder.avatar.setImageResource(R.drawable.image_add_btn);
                holder.avatar.setOnClickListener(GroupChatInfoActivity.this);
                holder.delIamge.setVisibility(View.GONE);
                holder.name.setVisibility(View.GONE);
            } else {
                if (u != null) {
                    // Clears the click listener a recycled placeholder cell may have left on the
                    // avatar.
                    holder.avatar.setOnClickListener(null);
                    if (!TextUtils.isEmpty(u.getAvatar())) {
                        ImageLoader.getInstance().displayImage(u.getAvatar(), holder.avatar);
                    } else {
                        holder.avatar.setImageResource(R.drawable.default_avatar);
                    }
                    holder.name.setText(u.getUser_name());
                    holder.name.setVisibility(View.VISIBLE);
                    holder.delIamge.setVisibility(View.GONE);
                    if (isReview) {
                    } else {
                        // Delete icons show only outside review and when more than two entries
                        // exist; with the placeholder counted, [A, placeholder] shows none and [B,
                        // A, placeholder] shows one on each member.
                        if (getCount() > 2) {
                            holder.delIamge.setTag(u);
                            holder.delIamge.setVisibility(View.VISIBLE);
                            holder.delIamge.setOnClickListener(GroupChatInfoActivity.this);
                        }
                    }
                }
            }
            return convertView;
        }

        class ViewHolder {
            ImageView avatar;
            ImageView delIamge;
            TextView name;
        }

        /**
         * Inserts before the last entry, the placeholder's slot, like addContactServer, and
         * refreshes the grid.
         */
        public void addContact(ArrayList<User> us) {
            users.addAll(users.size() - 1, us);
            notifyDataSetChanged();
        }

        /**
         * Removes by List.remove(Object) and refreshes the grid, as delMember does after a
         * successful request.
         */
        public void removeContact(User u) {
            users.remove(u);
            notifyDataSetChanged();
        }
    }
}
