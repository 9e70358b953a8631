/*
 * Shows one conversation, private or group, and sends text, image, audio and location messages
 * through the Chat object that MessageManager returns for the target id. onCreate reads the
 * intent, loads the newest stored messages and makes sure a session row exists. onResume registers
 * a listener with MessageHandler for incoming messages, keyed by the target id, and onDestroy
 * removes it. Send and location callbacks post numbered messages to one Handler, which updates the
 * adapter and the message store on the main thread. Every add path calls handleChatTime before
 * adding the message, so time separator rows come ahead of the message they stamp.
 */
package com.welnotra.xmpp.activity.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welnotra.WelnoTraApplication;
import com.welnotra.ui.R;
import com.welnotra.xmpp.View.ChatPullToRefreshListView;
import com.welnotra.xmpp.View.ChatPullToRefreshListView.OnRefreshListener;
import com.welnotra.xmpp.activity.LoadingDialog;
import com.welnotra.xmpp.activity.map.MapActivity;
import com.welnotra.xmpp.activity.map.MyLocationListener;
import com.welnotra.xmpp.app.PreferenceWrapper;
import com.welnotra.xmpp.dao.WelnoTraProviderInfo;
import com.welnotra.xmpp.entity.ChatGroup;
import com.welnotra.xmpp.entity.ChatGroupDao;
import com.welnotra.xmpp.entity.ChatMessage;
import com.welnotra.xmpp.entity.ChatMessageDao;
import com.welnotra.xmpp.entity.ChatSession;
import com.welnotra.xmpp.entity.ChatSessionDao;
import com.welnotra.xmpp.entity.User;
import com.welnotra.xmpp.finals.PictureStorage;
import com.welnotra.xmpp.message.MessageHandler;
import com.welnotra.xmpp.message.MessageManager;
import com.welnotra.xmpp.message.audio.AudioPlayer;
import com.welnotra.xmpp.message.audio.AudioRecorder;
import com.welnotra.xmpp.message.audio.MessageAudioPlayer;
import com.welnotra.xmpp.message.chat.Chat;
import com.welnotra.xmpp.message.chat.ChatTask;
import com.welnotra.xmpp.message.chat.ChatThread;
import com.welnotra.xmpp.message.chat.OnMessageSendListener;
import com.welnotra.xmpp.picture.ImagePreview;
import com.welnotra.xmpp.picture.PictureActivity;
import com.welnotra.xmpp.picture.PictureCorpMode;
import com.welnotra.xmpp.picture.PictureGetMode;
import com.welnotra.xmpp.picture.PictureSize;
import com.welnotra.xmpp.tool.Common;
import com.welnotra.xmpp.tool.DebugLog;
import com.welnotra.xmpp.tool.ToastUtil;
import com.welnotra.xmpp.tool.Tool;
import com.welnotra.xmpp.util.PicUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面
 */
public class ChatActivity extends PictureActivity implements OnClickListener,
        OnScrollListener, OnRefreshListener, OnLongClickListener,
        SensorEventListener {
    /**
     * Intent extra key whose value becomes both the title bar text and the session name stored in
     * onCreate.
     */
    public final static String CHAT_NAME = "chat_name";
    /**
     * Compared with the "type" extra; any other value takes the private branch in onCreate. The
     * caller must supply "type", because onCreate calls equals on it directly.
     */
    public final static String CHAT_TYPE_GROUP = "group_chat";
    public final static String CHAT_TYPE_PRIVATE = "private_chat";
    public final static String RESULT_COPY = "RESULT_COPY";
    private final int CHAT_HISTORY = 0x1001;
    /**
     * Key of the parcelable User inside the "data" bundle extra, read only in private mode.
     */
    public final static String TARGET_USER = "target_user";
    /**
     * 图片
     */
    private final int IMAGE_CAMERA = 0x1100;
    /**
     * Request code for the system gallery started by OnCameraClickListener; onActivityResult reads
     * the returned Uri.
     */
    private final int IMAGE_STORE = 0x1101;
    /**
     * Request code for GroupChatInfoActivity. Its result can close this screen, rename the title
     * or clear the list.
     */
    private final int GROUP_INFO = 0x1102;
    private PopupWindow mOptionPopup;
    private PopupWindow contentEditPopup;
    /**
     * PHOTO_PICKED_WITH_DATA and PHOTO_TAKE_PHOTO come back through onGetPictureEnd.
     * PHOTO_PICKED_WITH_URI comes back through onActivityResult and is checked after its switch,
     * because it is not one of the case labels.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 1101;
    private static final int PHOTO_TAKE_PHOTO = 1102;
    private static final int PHOTO_PICKED_WITH_URI = 1103;
    /**
     * The photo file currently being handled. takePicture sets it, and so do both branches of
     * onGetPictureEnd and the 1105 preview result; the bitmap branch deletes the previous file
     * before replacing it.
     */
    private File mFile;
    private Uri mUri;
    private final int REQUEST_CODE_ADD_CONTACT = 0x1002;
    /**
     * Request code for PrivateChatInfoActivity. Its result may clear the history or switch this
     * screen into a group chat.
     */
    private final static int JUMP_TO_PRIVATECHAT = 1201;
    /**
     * 传感器
     */
    private SensorManager sensorManager = null;
    private Sensor lightSensor = null;
    /**
     * Static, so it is shared by every instance. mBroadcastReceiver sets it from headset plug
     * broadcasts, and onSensorChanged returns early while it is true.
     */
    public static Boolean headset = false;

    private ChatPullToRefreshListView chatList;
    private ChatListAdapter adapter;
    private EditText contentText;
    private Button sendButton;
    private Button audioButton;
    private Button audioButton2;
    private Button otherButton;
    private TextView top, copyRoot;
    private ImageButton imageButton, paizhaoButton;
    /**
     * Animation frames shown while recording. Handler case 5 steps through them every 500 ms and
     * currentImageIndex wraps back to 0 after the fifth.
     */
    private int[] voiceRecordImages = {R.drawable.record01,
            R.drawable.record02, R.drawable.record04, R.drawable.record05,
            R.drawable.record06};
    private ImageView chatVoiceRecordImage;
    private int currentImageIndex = 0;

    /**
     * A fresh Timer is created on each press of the talk button and cancelled on release, so frame
     * posts stop with the gesture.
     */
    private Timer voiceRecordTimer = null;
    /**
     * 语音图标播放器对象
     */
    private ChatVoiceImagePlayer voiceImagePlayer;
    /**
     * 语音播放器
     */
    private AudioPlayer voicePlayer;

    int i = 0;
    /**
     * Set to true by onScroll when the first row is visible outside a fling.
     */
    private boolean isRunning = false;
    /**
     * Number of rows loaded from the store when the screen opens and when it switches to a group.
     */
    private int count = 20;
    /**
     * True from ACTION_DOWN until a finished recording. While it is true, release and move events
     * apply the cancel zone test.
     */
    private Boolean voiceLong = false;
    /**
     * Last non-system message that was long-pressed. Request 258 copies it once for each chosen
     * contact.
     */
    private ChatMessage actionMessage;
    private LinearLayout voiceCancelRoot;
    private String groupId;// 当前聊天组,：组Id
    /**
     * Either CHAT_TYPE_GROUP or CHAT_TYPE_PRIVATE. It picks the history queries in onRefresh, the
     * id field set on time rows, and which info screen the top button opens.
     */
    private String chatType;
    private long lastReauestLocationTime = 0;// 上次发送位置时间

    public static ChatMessage copyMessage;
    /**
     * Panel holding the image, camera and location buttons. Each of those actions hides it before
     * doing anything else.
     */
    private LinearLayout chatOtherLayout;
    // 更新视图
    public void updateChatGUI() {
        if (handler != null) {
            handler.sendEmptyMessage(7);
        }
    }

    /**
     * Must run after setContentView. The press-to-talk button gets a touch listener instead of a
     * click listener, because recording depends on press, move and release.
     */
    private void setupView() {
        chatList = (ChatPullToRefreshListView) findViewById(R.id.chat_list);
        contentText = (EditText) findViewById(R.id.chat_edit_text);
        sendButton = (Button) findViewById(R.id.chat_send_button);
        sendButton.setOnClickListener(this);
        audioButton = (Button) findViewById(R.id.chat_audio_button);
        audioButton.setOnClickListener(this);
        audioButton2 = (Button) findViewById(R.id.chat_audio_button_2);
        audioButton2.setOnTouchListener(new VoiceClickListener());
        otherButton = (Button) findViewById(R.id.chat_other_button);
        otherButton.setOnClickListener(this);
        sendButton.setText("发送");
        chatVoiceRecordImage = (ImageView) findViewById(R.id.chat_main_voice_record);
        chatVoiceRecordImage.setVisibility(View.GONE);
        imageButton = (ImageButton) findViewById(R.id.chat_image);
        imageButton.setOnClickListener(this);
        paizhaoButton = (ImageButton) findViewById(R.id.chat_paizhao);
        paizhaoButton.setOnClickListener(this);
        findViewById(R.id.chat_position).setOnClickListener(this);
        top = (TextView) findViewById(R.id.chat_top);
        chatOtherLayout = (LinearLayout) findViewById(R.id.chat_footer_send_more);
        findViewById(R.id.chat_top_back_button).setOnClickListener(this);
        findViewById(R.id.chat_top_group_button).setOnClickListener(this);
        voiceCancelRoot = (LinearLayout) findViewById(R.id.chat_main_voice_cancel_record);
        voiceCancelRoot.setVisibility(View.GONE);
        chatList.setonRefreshListener(this);
        // Long presses on the input field reach onLongClick, which skips them by view id, so the
        // field keeps its normal text behavior.
        contentText.setOnLongClickListener(this);
    }

    /**
     * In group mode targetUser carries only the group id as its user id. That lets every lookup
     * keyed by targetUser.getUser_id() work the same way in both modes.
     */
    private Chat targetChat;
    private User targetUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_main);
        setupView();

        /**
         * 传感器
         */
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);// 获取感应器管理对象
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        sensorManager.registerListener(this, lightSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        // Screen height from here sets the cancel line in VoiceClickListener.
        displayMetrics = getResources().getDisplayMetrics();
        String chatName = getIntent().getStringExtra(CHAT_NAME);
        this.top.setText(chatName);
        ArrayList<ChatMessage> messages_temp = null;// 消息历史记录
        chatType = getIntent().getStringExtra("type");
        String avatar;
        // Group mode takes the id from the "groupid" extra and the avatar from the "avatar" extra.
        // Private mode takes both from the User parcelled under TARGET_USER.
        if (chatType.equals(CHAT_TYPE_GROUP)) {
            groupId = getIntent().getStringExtra("groupid");
            targetUser = new User();
            targetUser.setUser_id(groupId);
            avatar = getIntent().getStringExtra("avatar");
            // The Chat returned here handles every send on this screen; its group name is set from
            // the title.
            targetChat = MessageManager.getInstance().chatWith(
                    targetUser.getUser_id(), ChatSession.CHAT_TYPE.GROUP_CHAT);
            targetChat.setGroupName(chatName);
            // Loads the newest count (20) stored group messages for the current user as the first
            // screenful.
            messages_temp = ChatMessageDao.getGroupMessages(this,
                    getCurrentUserId(), groupId, count);
        } else {
            targetUser = (User) getIntent().getBundleExtra("data")
                    .getParcelable(TARGET_USER);
            targetChat = MessageManager.getInstance().chatWith(
                    targetUser.getUser_id(), ChatSession.CHAT_TYPE.PRIVATE_CHAT);
            avatar = targetUser.getAvatar();
            messages_temp = ChatMessageDao.getMessages(this, getCurrentUserId(),
                    String.valueOf(targetUser.getUser_id()), count);

        }
        // Checks and inserts under the activity lock. The first time a conversation opens, it gets
        // a session row whose create and update times are the current millisecond value as
        // strings.
        synchronized (this) {
            if (!isExist()) {// 会话列表中没有该会话，就插入一条数据
                ChatSession chatSession = new ChatSession();
                chatSession.setCreateTime("" + System.currentTimeMillis());
                chatSession.setTargetId(targetUser.getUser_id());// 设置目标用户Id
                chatSession.setLastUpdateTime("" + System.currentTimeMillis());
                chatSession.setUserid(getCurrentUserId());
                chatSession.setAvatar(avatar);
                chatSession.setOwner_id(getCurrentUserId());
                chatSession.setChatSessionName(chatName);
                if (chatType.equals(CHAT_TYPE_GROUP)) {
                    chatSession
                            .setType(ChatSession.CHAT_TYPE.GROUP_CHAT);
                } else {
                    chatSession
                            .setType(ChatSession.CHAT_TYPE.PRIVATE_CHAT);
                }
                ChatSessionDao.insertChatSession(this, chatSession);
            }
        }
        // The adapter receives this activity as context and as its listeners, so taps and long
        // presses on message rows return to onClick and onLongClick with the row's ChatMessage in
        // the view tag.
        this.adapter = new ChatListAdapter(this, this, messages_temp, this,
                this);
        chatList.setAdapter(adapter);
        chatList.setOnScrollListener(this);
        // Moves to the last row so the newest message is visible; skipped when no history was
        // loaded.
        if (messages_temp != null && messages_temp.size() > 0) {
            chatList.setSelection(messages_temp.size() - 1);
        }
        sendButton.setOnClickListener(this);

        // 百度地图
        mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
        mLocationClient.registerLocationListener(myListener); // 注册监听函数
        mLocationClient.start();
        // 定位选项配置
        LocationClientOption option = new LocationClientOption();
        // Asks for GPS, full address text and bd09ll coordinates, and no nearby points of
        // interest.
        option.setOpenGps(true);// 打开gps
        option.setAddrType("all"); // 返回的定位结果包含地址信息
        option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
        option.setPoiExtraInfo(false); // 返回的定位结果不包含周边POI信息
        mLocationClient.setLocOption(option);
        // Shown when the location button is tapped. Dismissed when LOCATION_OK arrives or when the
        // request returns a nonzero code.
        waitDialog = new LoadingDialog(this);
        waitDialog.setMessage("正在定位...");
    }

    private LoadingDialog waitDialog;

    @Override
    protected void onPause() {
        super.onPause();
        AudioPlayer.getInstance().stop(true);
        AudioPlayer.getInstance().release();
        ChatSessionDao.clearUnreadNum(this, targetUser.getUser_id(),
                getCurrentUserId());
    }

    // 需要再次加载监听
    @Override
    protected void onResume() {
        // Registers only when no listener exists for this id, so returning to the screen does not
        // stack duplicate listeners. After a switch to a group, this same check registers the new
        // id, because onActivityResult runs before onResume.
        if (!MessageHandler.getInstance().getMessageListener()
                .containsKey(targetUser.getUser_id())) {
            MessageHandler.getInstance().addMessageListener(
                    targetUser.getUser_id(), new MessageHandler.MessageListener() {
                        @Override
                        public void handleMessage(ChatMessage message) {
                            // Stamped with the current user as owner before it is stored, matching
                            // the owner filter the history queries use.
                            message.setOwner_id(getCurrentUserId());
                            handleChatTime(message.getTimestamp());
                            adapter.addMessage(message);
                            // 群聊里消息可以修改群名
                            if (message.getType() == ChatMessage.MESSAGE_TYPE.MESSAGE_SYSTEM) {
                                // A system message containing the word for "create" renames the
                                // group to the text after its last space. For "A 创建 Team",
                                // lastIndexOf finds the space before "Team", so the new name is "
                                // Team", leading space included.
                                if (message.getContent().contains("创建")) {
                                    int start = message.getContent()
                                            .lastIndexOf(" ");
                                    String newName = message.getContent()
                                            .substring(start,
                                                    message.getContent()
                                                            .length());
                                    targetChat.setGroupName(newName);
                                    ChatActivity.this.top.setText(newName);
                                    // The local group record is renamed only if it is already
                                    // stored.
                                    ChatGroup group = ChatGroupDao
                                            .getChatGroupById(getCurrentUserId(),
                                                    targetUser.getUser_id());
                                    if (group != null) {
                                        ChatGroupDao.updateChatGroupName(
                                                targetUser.getUser_id(),
                                                newName, getCurrentUserId());
                                    }
                                }

                            }
                            // Each received message is stored here, after it is shown, then the
                            // list scrolls to the end.
                            ChatMessageDao.insert(ChatActivity.this, message);
                            ChatActivity.this.chatList
                                    .setSelection(adapter.getCount());
                        }
                    });
        }
        super.onResume();
    }

    /**
     * isChatMessageContinue is true while each new message comes within 90 seconds of the last
     * row. firstMessageTime marks where the current run began, and TIME_APART forces a separator
     * once a run lasts more than 5 minutes.
     */
    private boolean isChatMessageContinue = false; // true:与上一条消息间隔不超过90秒
    private long firstMessageTime = 0L;
    public static final long TIME_APART = 1000 * 60 * 5L;// 5分钟的毫秒数

    /**
     * 聊天时间显示
     * 
     * @param currentTime
     */
    private void handleChatTime(long currentTime) {
        boolean isAlreadyInsertTime = false;
        if (adapter.getCount() > 0) {
            if (isChatMessageContinue
                    && (currentTime - firstMessageTime > TIME_APART)) {
                insertTimeMessage(currentTime);
                isAlreadyInsertTime = true;
                isChatMessageContinue = false;
                firstMessageTime = currentTime;
                adapter.notifyDataSetChanged();
            }
            // Compared with the timestamp of the last row in the adapter, which may itself be a
            // time row.
            if ((currentTime - ((ChatMessage) adapter.getItem(adapter
                    .getCount() - 1)).getTimestamp()) > (1000 * 90L)) {// 1秒=1000,
                                                                       // 90秒delay
                if (!isAlreadyInsertTime) {
                    insertTimeMessage(currentTime);
                }
                isChatMessageContinue = false;
                firstMessageTime = currentTime;
                adapter.notifyDataSetChanged();
            } else {
                isChatMessageContinue = true;
            }
        }
    }

    /**
     * The row is added to the adapter and stored, so separators reappear when history reloads.
     * Content is time plus the stored "time_difference_value" offset, default 0, and the timestamp
     * is one less. Example: time 1000000 with offset 500 gives content "1000500" and timestamp
     * 1000499.
     */
    private void insertTimeMessage(long time) {
        ChatMessage timeMessage = new ChatMessage();
        timeMessage.setUserid(getCurrentUserId());
        timeMessage.setOwner_id(getCurrentUserId());
        // Group rows carry the group id; private rows carry the target id and an empty group id.
        if (chatType.equals(CHAT_TYPE_GROUP)) {
            timeMessage.setGroupId(String.valueOf(targetUser.getUser_id()));
        } else {
            timeMessage.setTargetid(String.valueOf(targetUser.getUser_id()));
            timeMessage.setGroupId("");
        }
        timeMessage.setType(ChatMessage.MESSAGE_TYPE.MESSAGE_TIME);
        long difference = PreferenceWrapper.get(
                "time_difference_value", 0L);
        long l = time + difference;
        timeMessage.setContent(String.valueOf(l));
        timeMessage.setTimestamp(l - 1);
        adapter.addMessage(timeMessage);
        ChatMessageDao.insert(this, timeMessage);
    }

    /**
     * Looks up the session by current user and target id. Any stored row counts, whatever its
     * type.
     */
    private boolean isExist() {
        ChatSession chatSession = ChatSessionDao.getChatSessionByTargetId(this,
                getCurrentUserId(), targetUser.getUser_id());
        if (chatSession != null) {
            return true;
        }
        return false;
    }

    /**
     * Built anew on each tap of a failed-send icon. Both of its buttons route back to onClick,
     * which dismisses it.
     */
    private AlertDialog resendDlg;

    @Override
    public void onClick(View v) {
        ChatMessage message;
        switch (v.getId()) {
        case R.id.alertdialog_chat_resend_msg_cancel:
            if (resendDlg.isShowing()) {
                resendDlg.dismiss();
            }
            break;
        case R.id.alertdialog_chat_resend_msg_sure:
            if (resendDlg.isShowing()) {
                resendDlg.dismiss();
            }
            message = (ChatMessage) v.getTag();
            // Resend sends a copy, so the failed row stays and a new row is appended through
            // afterSendMessage.
            ChatMessage tempMessage = message.copy();

            handleChatTime(System.currentTimeMillis());
            targetChat.sendMessage(tempMessage, defaultOnMessageSendListener);
            afterSendMessage(tempMessage);
            break;
        case R.id.chat_item_left_text:
        case R.id.chat_item_right_text:
            message = (ChatMessage) v.getTag();
            // Only audio messages react to a tap on the text bubble.
            if (message.getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_AUDIO) {
                if (voiceImagePlayer != null) {
                    // The timestamp identifies the same message. Tapping the playing message stops
                    // it. Tapping a different one stops the current playback and goes on to start
                    // the new one. If the same message is not playing, it simply restarts.
                    if (voiceImagePlayer.getTargetMessage().getTimestamp() == message
                            .getTimestamp()) {
                        if (voiceImagePlayer.isPlaying()) {
                            voicePlayer.stop(true);
                            voiceImagePlayer.stop();
                            return;
                        }
                    } else {
                        voicePlayer.stop(true);
                        voiceImagePlayer.stop();
                    }
                }
                int audioTime = message.getAudioTime();
                voiceImagePlayer = new ChatVoiceImagePlayer(message, audioTime,
                        (TextView) v);
                voiceImagePlayer.start();
                // Switches the shared player to the music stream, meaning the loudspeaker, before
                // MessageAudioPlayer plays the message.
                this.voicePlayer = AudioPlayer.getInstance();
                AudioPlayer.getInstance().switchStreamType(
                        AudioManager.STREAM_MUSIC);// 恢复使用扬声器播放模式
                // 播放
                MessageAudioPlayer.getInstnace().play(message);
            }
            break;
        case R.id.chat_item_image_target:
        case R.id.chat_item_image_my:
            message = (ChatMessage) v.getTag();
            Intent intent = new Intent(this, ChatImageActivity.class);
            // An empty media cache marks a received image, opened from the path in its content.
            // Otherwise the locally cached file of a sent image is opened.
            if (TextUtils.isEmpty(message.getMediaCache())) {
                intent.putExtra("type", "receive");
                intent.putExtra("path", message.getContent());
            } else {
                intent.putExtra("type", "send");
                intent.putExtra("path", message.getMediaCache());
            }
            startActivity(intent);
            break;
        case R.id.otherlocation_rl:
        case R.id.mylocation_rl:
            message = (ChatMessage) v.getTag();

            JSONObject mJson;
            try {
                // Location content is JSON with longitude, latitude and locationText. optString
                // gives an empty string for a missing key, and malformed JSON is only logged.
                mJson = new JSONObject(message.getContent());
                MapActivity.startActivity(this, mJson.optString("longitude"),
                        mJson.optString("latitude"),
                        mJson.optString("locationText"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case R.id.chat_item_send_fail:
            message = (ChatMessage) v.getTag();
            View alertView = LayoutInflater.from(this).inflate(
                    R.layout.alertdialog_chat_resend_msg, null);
            Button canelBtn = (Button) alertView
                    .findViewById(R.id.alertdialog_chat_resend_msg_cancel);
            canelBtn.setOnClickListener(this);
            Button sureButton = (Button) alertView
                    .findViewById(R.id.alertdialog_chat_resend_msg_sure);
            sureButton.setOnClickListener(this);
            // The sure button carries the failed message in its tag, and the resend case reads it
            // from there.
            sureButton.setTag(message);
            ((Button) alertView
                    .findViewById(R.id.alertdialog_chat_resend_msg_sure))
                    .setOnClickListener(this);
            resendDlg = new AlertDialog.Builder(this).create();
            resendDlg.setView(alertView, 0, 0, 0, 0);
            resendDlg.show();
            break;
        case R.id.chat_top_back_button:
            finish();
            break;
        case R.id.chat_top_group_button: // 进去群聊或进去私聊
            // Private chats open PrivateChatInfoActivity for JUMP_TO_PRIVATECHAT. Groups open
            // GroupChatInfoActivity with the current title as the group name, for GROUP_INFO.
            if (chatType.equals(CHAT_TYPE_PRIVATE)) {
                PrivateChatInfoActivity.startActivityForResult(this,
                        JUMP_TO_PRIVATECHAT, targetUser);
            } else {
                Intent groupInfoIntent = new Intent(this, GroupChatInfoActivity.class);
                groupInfoIntent.putExtra("groupid", targetUser.getUser_id());
                groupInfoIntent.putExtra("groupName", top.getText().toString());
                startActivityForResult(groupInfoIntent, GROUP_INFO);
            }
            break;
        case R.id.chat_audio_button:
            // Switches between the press-to-talk button and the text field. The keyboard is hidden
            // when switching to voice.
            if (audioButton2.isShown()) {
                audioButton2.setVisibility(View.GONE);
                contentText.setVisibility(View.VISIBLE);
                audioButton.setBackgroundResource(R.drawable.button_chat_audio);
            } else {
                Tool.hideSoftKeyBoard(ChatActivity.this);
                audioButton2.setVisibility(View.VISIBLE);
                contentText.setVisibility(View.GONE);
                audioButton
                        .setBackgroundResource(R.drawable.btn_chat_text_input_nor);
            }
            break;
        case R.id.chat_other_button:
            if (chatOtherLayout.isShown()) {
                chatOtherLayout.setVisibility(View.GONE);
            } else {
                chatOtherLayout.setVisibility(View.VISIBLE);
            }
            break;
        case R.id.chat_send_button:
            // Trimmed first, so text of only whitespace is refused with a toast.
            String content = contentText.getText().toString().trim();
            if (content == null || "".equals(content)) {
                Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
            } else {
                contentText.setText("");
                // The separator check runs before sendMessage, whose returned message row
                // afterSendMessage then appends.
                handleChatTime(System.currentTimeMillis());
                message = targetChat
                        .sendMessage(content, defaultOnMessageSendListener);
                afterSendMessage(message);
                contentText.setText("");
            }
            break;
        case R.id.chat_image:
            chatOtherLayout.setVisibility(View.GONE);
            doPickPhotoAction();
            break;
        case R.id.chat_paizhao:
            chatOtherLayout.setVisibility(View.GONE);
            // Taking a photo needs mounted external storage. Without it a toast is shown and
            // nothing starts.
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Toast.makeText(this, getString(R.string.nosdcard),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            takePicture(this);
            break;

        case R.id.chat_position:
            chatOtherLayout.setVisibility(View.GONE);
            // A nonzero result from requestLocation dismisses the dialog; codes 1, 2 and 6 also
            // show a toast. A zero result clears isFirstLocationStart, and from then on
            // LOCATION_OK sends a location message.
            waitDialog.show();
            if (mLocationClient != null && mLocationClient.isStarted()) {
                final int rs = mLocationClient.requestLocation();
                if (rs != 0) {
                    waitDialog.dismiss();

                    switch (rs) {
                    case 1:
                        Toast.makeText(this, "定位失败", Toast.LENGTH_SHORT).show();
                        break;
                    case 6:
                    case 2:
                        Toast.makeText(this, "定位失败", Toast.LENGTH_SHORT).show();
                        break;
                    }

                } else {
                    isFirstLocationStart = false;
                }
            }

            break;
        }
    }

    /**
     * The pick result returns as PHOTO_PICKED_WITH_URI. The end of onActivityResult turns it into
     * a file path and sends it to ImagePreview.
     */
    private void doPickPhotoAction() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, PHOTO_PICKED_WITH_URI);
    }

    /**
     * Starts capture through the base class with crop mode and message picture size, but only when
     * a photo file could be created. The result arrives in onGetPictureEnd as PHOTO_TAKE_PHOTO.
     */
    private void takePicture(Context cotext) {
        mFile = getPhotoFile(cotext);
        if (mFile != null) {
            startGetPic(mFile, false, PHOTO_TAKE_PHOTO, PictureGetMode.PICTURE_CAMERA, PictureCorpMode.CORP,
                    PictureSize.S_MESSAGE_WIDTH, PictureSize.S_MESSAGE_HEIGHT);
        }
    }

    /**
     * Gives the base class PicUtil's location for new photo files.
     */
    @Override
    protected File getPhotoFile(Context context) {
        return PicUtil.getPhotoFile(context);
    }
    

    /**
     * Appends the sent row, scrolls to it and updates the session preview. Audio, image and
     * location messages show bracketed labels for voice, picture and location; other messages show
     * their text.
     */
    private void afterSendMessage(ChatMessage message) {
        adapter.addMessage(message);
        this.chatList.setSelection(adapter.getCount());
        if (message.getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_AUDIO) {
            ChatSessionDao.updateChatSessionMessageAndTime(this,
                    getCurrentUserId(), targetUser.getUser_id(), "[语音]",
                    message.getTimestamp());
        } else if (message.getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_IMAGE) {
            ChatSessionDao.updateChatSessionMessageAndTime(this,
                    getCurrentUserId(), targetUser.getUser_id(), "[图片]",
                    message.getTimestamp());
        } else if (message.getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_LOCATION) {
            ChatSessionDao.updateChatSessionMessageAndTime(this,
                    getCurrentUserId(), targetUser.getUser_id(), "[位置]",
                    message.getTimestamp());
        } else {
            ChatSessionDao.updateChatSessionMessageAndTime(this,
                    getCurrentUserId(), targetUser.getUser_id(),
                    message.getContent(), message.getTimestamp());
        }
    }

    /**
     * PNG is lossless, so the quality of 100 has no effect. The bytes only feed
     * PicUtil.optimizeBitmap.
     */
    private byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    private ChatMessage copyChatMessage;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Request 258 returns the contacts chosen for forwarding in the "contacts" list of the
        // "data" bundle. actionMessage must already hold the long-pressed message.
        case 258:// 转发选择好友
            if (resultCode == RESULT_OK) {
                // 清空上一次的群转发失败的结果
                groupSendFailResult.delete(0, groupSendFailResult.length());
                // 群转发
                Bundle bundle = data.getBundleExtra("data");
                ArrayList<User> tempUsers = bundle
                        .getParcelableArrayList("contacts");
                for (User u : tempUsers) {
                    // Each contact gets its own copy, re-addressed as a private send from the
                    // current user with the stored name and avatar and the current time.
                    ChatMessage message = actionMessage.copy();
                    message.setUserid(getCurrentUserId());
                    message.setOwner_id(getCurrentUserId());
                    message.setChat_type(ChatSession.CHAT_TYPE.PRIVATE_CHAT);
                    message.setType(ChatMessage.MESSAGE_TYPE.MESSAGE_SEND);
                    message.setName(PreferenceWrapper.get("linkwedo_name", ""));
                    message.setAvatar(PreferenceWrapper.get("linkwedo_avatar", ""));
                    message.setTargetid(u.getUser_id());
                    message.setGroupId("");
                    message.setTimestamp(System.currentTimeMillis());

                    // 更新会话表
                    ChatSession session = ChatSessionDao
                            .getChatSessionByTargetId(this, getCurrentUserId(),
                                    u.getUser_id());
                    if (session == null) {
                        ChatSession s = new ChatSession();
                        s.setCreateTime(Tool.nowTime());
                        s.setAvatar(u.getAvatar());
                        s.setChatSessionName(u.getUser_name());
                        s.setLastMessage(ChatSessionDao.getContent(message));
                        s.setLastUpdateTime(Tool.nowTime());
                        s.setOwner_id(getCurrentUserId());
                        s.setUserid(getCurrentUserId());
                        s.setTargetId(u.getUser_id());
                        s.setUnreadNum(0);
                        s.setType(ChatSession.CHAT_TYPE.PRIVATE_CHAT);
                        ChatSessionDao.insertChatSession(this, s);
                    } else {
                        session.setLastMessage(ChatSessionDao
                                .getContent(message));
                        session.setLastUpdateTime(Tool.nowTime());
                        WelnoTraApplication
                                .getAppContext()
                                .getContentResolver()
                                .update(WelnoTraProviderInfo.CHAT_URI,
                                        session.getContentValues(),
                                        "targetid=? AND owner_id=?",
                                        new String[] { message
                                                .getChat_type() == ChatSession.CHAT_TYPE.GROUP_CHAT ? message
                                                .getGroupId() : message
                                                .getTargetid(), getCurrentUserId() });
                    }
                    // Each copy is queued on ChatThread. Results return through
                    // messageGroupSendListener, which records failures in groupSendFailResult.
                    ChatThread.getInstance().addTask(
                            new ChatTask(message, messageGroupSendListener));
                }
                if (groupSendFailResult.length() > 0) {
                    Toast.makeText(ChatActivity.this,
                            groupSendFailResult.toString(), Toast.LENGTH_SHORT)
                            .show();
                }
            }
            break;
        // Request 1105 is the image preview. Its "filepath" extra becomes the image that is sent;
        // a missing intent or path only logs.
        case 1105:
            if (data == null) {
                DebugLog.logd("Common.PREVIEW_IMAGE data null");
                return;
            }
            String filePath = data.getStringExtra("filepath");
            if (filePath == null) {
                DebugLog.logd("Common.PREVIEW_IMAGE filePath null");
                return;
            }
            mFile = new File(filePath);
            try {

                if (mFile != null) {
                    String path = mFile.getAbsolutePath();
                    handleChatTime(System.currentTimeMillis());
                    ChatMessage message = targetChat.sendImage(path,
                            defaultOnMessageSendListener);
                    afterSendMessage(message);
                } else {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        // Writes the bitmap from the "data" extra as JPEG at quality 100 into a new photo file,
        // then sends that file.
        case IMAGE_CAMERA:
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    File file = PicUtil.getPhotoFile(this);
                    Bitmap bm = (Bitmap) data.getExtras().get("data");
                    try {
                        bm.compress(Bitmap.CompressFormat.JPEG, 100,
                                new FileOutputStream(file));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    handleChatTime(System.currentTimeMillis());
                    ChatMessage message = targetChat.sendImage(file.getAbsolutePath(),
                            defaultOnMessageSendListener);
                    afterSendMessage(message);
                } else {
                    return;
                }
            }
            break;
        // Loads the full picture from the Uri, passes it through PicUtil.optimizeBitmap with 100
        // and 100, writes it as JPEG, then sends the file.
        case IMAGE_STORE:
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                if (uri != null) {
                    File file = PicUtil.getPhotoFile(this);
                    try {
                        Bitmap bm = MediaStore.Images.Media.getBitmap(
                                this.getContentResolver(), uri);
                        bm = PicUtil.optimizeBitmap(Bitmap2Bytes(bm), 100, 100);
                        bm.compress(Bitmap.CompressFormat.JPEG, 100,
                                new FileOutputStream(file));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    handleChatTime(System.currentTimeMillis());
                    ChatMessage cm = targetChat.sendImage(
                            file.getAbsolutePath(),
                            defaultOnMessageSendListener);
                    afterSendMessage(cm);
                }
            }
            break;
        // isDelete clears the list. A "groupId" extra switches this screen to that group: the old
        // listener is removed, targetUser and targetChat are rebuilt, 20 group messages are
        // loaded, and the title and chatType are updated.
        case JUMP_TO_PRIVATECHAT:
            if (resultCode == RESULT_OK) {
                boolean isDelete = data.getBooleanExtra("isDelete", false);
                if (isDelete) {
                    adapter.deleteAllMessages();
                    adapter.notifyDataSetChanged();
                }
                if (data.hasExtra("groupId")) // 切换到返回的群聊
                {
                    groupId = data.getStringExtra("groupId");
                    String groupName = data.getStringExtra("groupName");
                    MessageHandler.getInstance().removeMessageListener(targetUser.getUser_id());
                    targetUser = new User();
                    targetUser.setUser_id(groupId);
                    targetChat = MessageManager.getInstance().chatWith(
                            targetUser.getUser_id(), ChatSession.CHAT_TYPE.GROUP_CHAT);
                    targetChat.setGroupName(groupName);
                    ArrayList<ChatMessage> messages = ChatMessageDao
                            .getGroupMessages(this, getCurrentUserId(), groupId,
                                    count);
                    if (messages != null && messages.size() > 0) {
                        adapter.setCs(messages);
                    } else {
                        adapter.setCs(new ArrayList<ChatMessage>());
                    }
                    adapter.notifyDataSetChanged();
                    top.setText(groupName);
                    chatType = CHAT_TYPE_GROUP;
                }
            }
            break;
        // type -1 closes the screen. A "groupname" extra retitles it, and isDeleteMessages empties
        // the list.
        case GROUP_INFO:
            if (resultCode == RESULT_OK) {
                int type = data.getIntExtra("type", 0);// 0:其他
                                                       // -1:删除，退出群
                if (type == -1) {
                    finish();
                }
                if (data.hasExtra("groupname")) {
                    top.setText(data.getStringExtra("groupname"));
                }
                boolean isDeleteMessages = data.getBooleanExtra(
                        "isDeleteMessages", false);
                if (isDeleteMessages) {
                    adapter.clearMessages();
                }
            }
            break;
        }
        // Reads the picked image's path from the query result, then opens ImagePreview for request
        // 1105, which sends the image.
        if (requestCode == PHOTO_PICKED_WITH_URI) {
            if (data == null)
                return;
            try {
                mUri = data.getData();
                if (mUri != null) {
                    Cursor cursor = getContentResolver().query(mUri, null,
                            null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        // The file path is the first row's _data column.
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        cursor.close();
                        Intent intent = new Intent(this, ImagePreview.class);
                        intent.putExtra("imageUri", path);
                        intent.putExtra("from", "ChatActivity");
                        startActivityForResult(intent, 1105);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects the target ids of forwarded copies that failed. StringBuffer's methods are
     * synchronized. The first failure adds "..." and later ids follow with no separator: failures
     * for "a" and "b" give "...ab".
     */
    private StringBuffer groupSendFailResult = new StringBuffer();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayer.getInstance().stop(true);
        sensorManager.unregisterListener(this);
        mLocationClient.stop();
        MessageHandler.getInstance().removeMessageListener(
                targetUser.getUser_id());
    }

    protected final static int UPDATE_LISTVIEW = 0x0006;
    /**
     * Created during construction on the main thread, so its messages run there. What 1 and 11
     * report send results, 5 advances the recording frame, 6 and 9 prepend history, 7 refreshes,
     * 10 ends a refresh that found nothing, and LOCATION_OK carries a location. Codes 0 and 4 land
     * in default.
     */
    private Handler handler = new Handler() {
        // Shared by cases 1 and 11; it holds the most recent message only while each case runs.
        ChatMessage message = null;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                message = (ChatMessage) msg.obj;
                // The stored row is updated only when the message has a server ts. In either case
                // the adapter row's status changes, so the failure icon can appear.
                if (!TextUtils.isEmpty(message.getTs())) {
                    ChatMessageDao.updateMessage(ChatActivity.this,
                            message.getId(), message.getTs(), "10000",
                            message.getStatus());
                }
                adapter.changeMessageStatus(message);
                adapter.notifyDataSetChanged();
                break;
            case 3:
                Toast.makeText(ChatActivity.this, "", Toast.LENGTH_SHORT)
                        .show();
                break;
            case 5:
                // Shows the current frame, then advances the index. Example: index 4 shows the
                // fifth frame, becomes 5, and is reset to 0.
                chatVoiceRecordImage
                        .setImageResource(voiceRecordImages[currentImageIndex++]);
                if (currentImageIndex >= voiceRecordImages.length) {
                    currentImageIndex = 0;
                }
                break;
            case UPDATE_LISTVIEW:
                // Prepends the "kao" list. More than 5 rows, taken as more than a screen, scrolls
                // to the bottom.
                ArrayList<ChatMessage> kao = msg.getData()
                        .getParcelableArrayList("kao");
                adapter.addArrayListAtFrist(kao);
                // 当显示的历史消息多于一屏时
                if (kao.size() > 5) {
                    chatList.setSelection(adapter.getCount());
                }
                break;
            case 10:
                chatList.onRefreshComplete();
                break;
            case 11:
                message = (ChatMessage) msg.obj;

                if (!TextUtils.isEmpty(message.getTs())) {
                    ChatMessageDao.updateMessage(ChatActivity.this,
                            message.getId(), message.getTs(), "10000",
                            message.getStatus());
                }
                break;
            case 9:
                chatList.onRefreshComplete();
                // The local count, the number of rows onRefresh prepended, hides the field.
                // Example: 20 rows, 20/2 = 10 > 3, selects row 17; 6 rows, 3 is not > 3, selects
                // row 3; 1 row selects row 0.
                int count = msg.arg1;
                adapter.notifyDataSetInvalidated();
                chatList.setSelection(count / 2 > 3 ? count - 3 : count / 2);
                break;
            case 7:
                adapter.notifyDataSetChanged();
                chatList.setSelection(adapter.getCount());
                break;
            // Reads "latitude", "lontitude" and "addr" from the bundle. A message is sent only
            // after the user has requested a location, never for a fix that arrives before that.
            case MyLocationListener.LOCATION_OK:
                waitDialog.dismiss();
                String lat = msg.getData().getString("latitude");
                String lon = msg.getData().getString("lontitude");
                String addr = msg.getData().getString("addr");
                Log.i("location", "lat" + lat + " lon" + lon + " addr" + addr);
                if (!isFirstLocationStart) {
                    handleChatTime(System.currentTimeMillis());
                    afterSendMessage(targetChat.sendLocation(lon, lat, addr,
                            defaultOnMessageSendListener));
                }
                break;

            default:
                break;
            }
        }
    };

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Outside a fling, reaching row 0 sets isRunning.
        if (scrollStateTemp != OnScrollListener.SCROLL_STATE_FLING) {
            Log.i("thread", "firstVisibleItem:" + firstVisibleItem + " "
                    + isRunning);
            if (firstVisibleItem == 0
                    && scrollStateTemp != OnScrollListener.SCROLL_STATE_FLING
                    && !isRunning) {
                isRunning = true;
            }
        }
    }

    /**
     * Latest state from onScrollStateChanged, so onScroll can tell a fling apart.
     */
    private int scrollStateTemp;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        scrollStateTemp = scrollState;
    }

    @Override
    public void onGetPictureEnd(int requestCode, Object data) {
        /** 返回时触发，用来得到目标Bitmap或者图片路径并显示 */
        if (data != null) {
            String file_name;
            switch (requestCode) {
            case PHOTO_PICKED_WITH_DATA:
                Bitmap photo = (Bitmap) data;
                if (photo != null) {
                    file_name = Tool.nowTime() + ".jpg";
                    if (Environment.MEDIA_MOUNTED.equals(Environment
                            .getExternalStorageState())) {
                        File dir = new File(PictureStorage.ARECORD_DIR);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        File newFile = new File(dir, file_name);
                        try {
                            FileOutputStream outStream = new FileOutputStream(
                                    newFile);
                            photo.compress(Bitmap.CompressFormat.JPEG, 80,
                                    outStream);
                            if (mFile != null) {
                                mFile.delete();
                            }
                            mFile = newFile;
                            Intent intent = new Intent(this, ImagePreview.class);
                            intent.putExtra("imageUri",
                                    mFile.getAbsolutePath());
                            startActivityForResult(intent, 1105);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.showMessage(this, getString(R.string.nosdcard));
                    }
                }
                break;
            case PHOTO_TAKE_PHOTO:
                // For PHOTO_TAKE_PHOTO the result is the photo File itself rather than a Bitmap.
                mFile = (File) data;
                try {

                    if (mFile != null) {
                        DebugLog.logd("mFile=" + mFile.getAbsolutePath());
                        Intent intent = new Intent(this, ImagePreview.class);
                        intent.putExtra("imageUri",
                                mFile.getAbsolutePath());
                        intent.putExtra("from", "ChatActivity");
                        startActivityForResult(intent, 1105);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    public void onRefresh(ChatPullToRefreshListView refreshView, boolean fake) {
        if (adapter.getCount() <= 0) {
            chatList.onRefreshComplete();
            return;
        }
        ChatMessage message = (ChatMessage) adapter.getItem(0);
        long id = message.getId();
        final ArrayList<ChatMessage> messages = CHAT_TYPE_GROUP.equals(chatType) ? ChatMessageDao.getGroupChatMessages(this, getCurrentUserId(), targetUser.getUser_id(), 20, id) : ChatMessageDao.getPrivateChatMessages(
                this, getCurrentUserId(), targetUser.getUser_id(), 20, id);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (messages != null && messages.size() > 0) {
                    adapter.addArrayListAtFrist(messages);
                    Message message = Message.obtain();
                    message.what = 9;
                    message.arg1 = messages.size();
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(10);
                }

            }
        }, 1000);
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() != R.id.chat_edit_text) {
            ChatMessage message = (ChatMessage) view.getTag();
            if (message.getType() != ChatMessage.MESSAGE_TYPE.MESSAGE_SYSTEM) {
                if (message.getType() == ChatMessage.MESSAGE_TYPE.MESSAGE_RECEIVE) {
                }
                actionMessage = message;
            }
        }
        return false;
    }

    private DisplayMetrics displayMetrics;
    /**
     * mStartTime is set on press and endTime when recording finishes; their difference is the
     * recorded duration.
     */
    private long mStartTime;
    private long endTime;

    /**
     * Press-and-hold recording. Down stops any playback, starts the frame timer and a new
     * AudioRecorder writing to Common's MP3 file. Move shows the cancel hint above the line. Up
     * cancels above the line and finishes below it. With 1920 px height the line is 960 + 480 =
     * 1440: releasing at raw y 1440 or less cancels.
     */
    class VoiceClickListener implements OnTouchListener {

        int x, y;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (voiceImagePlayer != null) {
                    voicePlayer.stop(true);
                    voiceImagePlayer.stop();
                }
                chatVoiceRecordImage.setVisibility(View.VISIBLE);
                currentImageIndex = 0;
                voiceRecordTimer = new Timer();
                voiceRecordTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(5);
                    }
                }, 0, 500);

                mStartTime = System.currentTimeMillis();
                // A previous recorder that is still running is finished before a new one replaces
                // it.
                if (audioRecorder != null
                        && audioRecorder.getState() == Thread.State.RUNNABLE) {
                    audioRecorder.finish();
                    audioRecorder = null;
                }
                voiceLong = true;
                audioRecorder = new AudioRecorder(Common.getMP3File(
                        ChatActivity.this).getAbsolutePath(),
                        defaultRecordListener);
                audioRecorder.start();

                break;
            case MotionEvent.ACTION_UP:
                audioButton2.setEnabled(true);
                chatVoiceRecordImage.setVisibility(View.GONE);
                voiceCancelRoot.setVisibility(View.GONE);
                voiceRecordTimer.cancel();
                x = (int) event.getRawX();
                y = (int) event.getRawY();
                if (voiceLong) {
                    // 手指上移到屏幕四分之三高度以上时取消录音
                    if (y <= (displayMetrics.heightPixels / 2)
                            + (displayMetrics.heightPixels / 4)) {
                        audioRecorder.cancel();
                    } else {
                        audioRecorder.finish();
                        voiceLong = false;
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                x = (int) event.getRawX();
                y = (int) event.getRawY();
                if (voiceLong) {
                    if (y <= (displayMetrics.heightPixels / 2)
                            + (displayMetrics.heightPixels / 4)) {
                        chatVoiceRecordImage.setVisibility(View.GONE);
                        voiceCancelRoot.setVisibility(View.VISIBLE);
                    } else {
                        chatVoiceRecordImage.setVisibility(View.VISIBLE);
                        voiceCancelRoot.setVisibility(View.GONE);
                    }
                }
                break;
            }
            // Returns false, so the button's own touch handling still runs.
            return false;
        }

    }

    /**
     * Stays true until the user's first successful location request, so the fix produced by
     * start() in onCreate is not sent.
     */
    private boolean isFirstLocationStart = true;
    public LocationClient mLocationClient = null;

    /**
     * handler is declared earlier in the class, so it is already set when this initializer passes
     * it to MyLocationListener.
     */
    public BDLocationListener myListener = new MyLocationListener(handler);

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Sets the window's screenBrightness, where 0 to 1 sets the level and a negative value uses
     * the system's preferred level.
     */
    public void setBrightness(float brightness) {
        windowlp = getWindow().getAttributes();
        windowlp.screenBrightness = brightness;
        getWindow().setAttributes(windowlp);
    }

    private WindowManager.LayoutParams windowlp;

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            if (headset == true) {
                return;
            }
        }
    }

    /**
     * Choice 0 opens the camera for IMAGE_CAMERA and choice 1 the gallery for IMAGE_STORE. Both
     * hide the more panel first.
     */
    class OnCameraClickListener implements
            android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            chatOtherLayout.setVisibility(View.GONE);
            switch (which) {
            case 0:
                // 获取相机的图片
                Intent imageIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(imageIntent, IMAGE_CAMERA);
                break;
            case 1:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, IMAGE_STORE);// 调用android的图库
                break;
            }
        }
    }

    /**
     * Used for forwarded copies. Finishing posts what 11, which only updates the stored row, since
     * those copies are not on this screen's list. Failures append the target id to
     * groupSendFailResult.
     */
    class ChatOnMessageGroupSendListener implements OnMessageSendListener {

        @Override
        public void onMessageSendStart(ChatMessage message) {
            Message msg = Message.obtain();
            msg.obj = message;
            msg.what = 0;
            handler.sendMessage(msg);
        }

        @Override
        public void onMessageSendFinish(ChatMessage message, boolean success) {
            Message msg = Message.obtain();
            msg.obj = message;
            msg.arg1 = success ? 1 : 0;
            msg.what = 11;
            handler.sendMessage(msg);
            if (!success) {
                if (TextUtils.isEmpty(groupSendFailResult.toString())) {
                    groupSendFailResult.append("...");
                }
                groupSendFailResult.append(message.getTargetid());
            }
        }

    }

    /**
     * Used for every send on this screen. Finishing posts what 1, so both the stored row and the
     * visible row get the new status.
     */
    class ChatOnMessageSendListener implements OnMessageSendListener {
        public ChatOnMessageSendListener() {
        }

        @Override
        public void onMessageSendStart(ChatMessage message) {
            Message msg = Message.obtain();
            msg.obj = message;
            msg.what = 0;
            handler.sendMessage(msg);
        }

        @Override
        public void onMessageSendFinish(ChatMessage message, boolean success) {
            Message msg = Message.obtain();
            msg.obj = message;
            msg.arg1 = success ? 1 : 0;
            msg.what = 1;
            handler.sendMessage(msg);

        }
    }

    /**
     * One instance of each is shared by all sends from this screen.
     */
    private ChatOnMessageSendListener defaultOnMessageSendListener = new ChatOnMessageSendListener();
    private ChatOnMessageGroupSendListener messageGroupSendListener = new ChatOnMessageGroupSendListener();
    private AudioRecorder audioRecorder;
    /**
     * Start posts what 4. Finishing ignores cancelled recordings and measures the duration from
     * the press time, ignoring the second count passed in. Example: 1500 ms gives 1 s and is sent;
     * 900 ms gives 0 and shows the under-one-second toast; 61000 ms gives 61 and shows the
     * over-60-seconds toast.
     */
    AudioRecorder.RecordListener defaultRecordListener = new AudioRecorder.RecordListener() {
        @Override
        public void onRecordStart() {
            handler.sendEmptyMessage(4);
            // 发送开始录音的消息
        }

        @Override
        public void onRecordProcess(final int l) {
        }

        @Override
        public void onRecordFinish(boolean isCancel, int second) {
            if (isCancel) {
                return;
            }
            // 结束录音
            endTime = System.currentTimeMillis();
            // The cast applies to the millisecond difference, then integer division drops the
            // fraction.
            int time = (int) (endTime - mStartTime) / 1000;
            if (time < 1 || time > 60) {
                if (time < 1) {
                    Toast.makeText(ChatActivity.this, "语音时间小于1秒",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ChatActivity.this, "语音时间大于60秒",
                            Toast.LENGTH_SHORT).show();
                }
                return;
            }
            handleChatTime(System.currentTimeMillis());
            ChatMessage cm = targetChat.sendAudio(audioRecorder.getPath(),
                    time, defaultOnMessageSendListener);
            afterSendMessage(cm);
            audioButton2.setEnabled(true);
        }

    };
    private boolean mIsRecording = false;

    /**
     * Reads the "state" extra of headset plug broadcasts. 1 sets headset to true; 0, any other
     * value, and the default of 4 when the extra is absent set it to false.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", 4);
                if (state == 0) {
                    headset = false;
                } else if (state == 1) {
                    headset = true;
                } else {
                    headset = false;
                }
            }
        }
    };

}
