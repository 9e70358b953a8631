/*
 * Shows the server-side chat history with one target, one page at a time, and lets the user clear
 * that history. onCreate reads targetId and type from the intent, builds the adapter (whose
 * constructor creates the shared messages list), and only then requests page 1. Every successful
 * page response replaces the contents of messages and refreshes the list. The pager buttons move
 * currentPage and request again. Rows show text, audio, image or location messages; tapped audio,
 * image and location views carry their ChatMessage as a tag and are handled back in onClick.
 */
package com.welnotra.xmpp.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnotra.ui.R;
import com.welnotra.xmpp.ImageLoadConfigFactory;
import com.welnotra.xmpp.activity.BaseActivity;
import com.welnotra.xmpp.activity.LoadingDialog;
import com.welnotra.xmpp.activity.map.MapActivity;
import com.welnotra.xmpp.api.BaseJsonHandler;
import com.welnotra.xmpp.entity.ChatMessage;
import com.welnotra.xmpp.http.GalaxyApi;
import com.welnotra.xmpp.http.model.BaseResponse;
import com.welnotra.xmpp.http.response.HistoryMessageResponse;
import com.welnotra.xmpp.message.audio.AudioPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatHistoryActivity extends BaseActivity implements View.OnClickListener {
	private ListView messageList;

	private ImageView searchBtn, dateBtn;

	private ImageView endBtn, startBtn, nextBtn, preBtn;

	private EditText pageEdit;

	private TextView pageAllText;

	private Button delBtn;

	/**
	 * Shared by the adapter and the response callbacks; created in the adapter constructor, so
	 * setContent must run before any request callback touches it.
	 */
	private ArrayList<ChatMessage> messages;

	private ChatHistoryMessageAdapter messageAdapter;

	private String targetId;

	private int type;

	private LoadingDialog dialog;

	private LoadingDialog delDialog;

	private AsyncMultiMediaDownloader downLoader;

	private AudioPlayer voicePlayer;

	private ChatVoiceImagePlayer voiceImagePlayer;

	/**
	 * One-based page index; it is overwritten by the page number the server reports in each
	 * successful response.
	 */
	private int currentPage = 1;

	/**
	 * Stays 0 until a response arrives, so the end and next buttons do nothing before then.
	 */
	private int totalPage = 0;

	// set once the first response has redirected loading to the last page
	private boolean flag = false;

	/**
	 * Callers pass type 0 for a one-to-one chat; any other value makes responses read the group
	 * message list.
	 */
	public static void startActivity(Activity activity, String targetId, int type) {
		Intent intent = new Intent(activity, ChatHistoryActivity.class);
		intent.putExtra("targetId", targetId);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_history);
		targetId = getIntent().getStringExtra("targetId");
		type = getIntent().getIntExtra("type", 0);
		dialog = new LoadingDialog(this);
		delDialog = new LoadingDialog(this);
		delDialog.setMessage("正在删除...");
		downLoader = new AsyncMultiMediaDownloader();
		initView();
		addListener();
		// The adapter must exist before the first request, because the callbacks clear and refill
		// messages.
		setContent();
		getHistoryFormServer(currentPage);
	}

	private void initView() {
		messageList = (ListView) findViewById(R.id.list);
		searchBtn = (ImageView) findViewById(R.id.search_btn);
		dateBtn = (ImageView) findViewById(R.id.date_btn);
		endBtn = (ImageView) findViewById(R.id.btn_end);
		startBtn = (ImageView) findViewById(R.id.btn_first);
		nextBtn = (ImageView) findViewById(R.id.btn_next);
		preBtn = (ImageView) findViewById(R.id.btn_pre);
		pageAllText = (TextView) findViewById(R.id.page_all);
		pageEdit = (EditText) findViewById(R.id.page_edit);
		delBtn = (Button) findViewById(R.id.del_btn);
	}

	private void addListener() {
		searchBtn.setOnClickListener(this);
		dateBtn.setOnClickListener(this);
		endBtn.setOnClickListener(this);
		startBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		preBtn.setOnClickListener(this);
		delBtn.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	private void setContent() {
		messageAdapter = new ChatHistoryMessageAdapter();
		messageList.setAdapter(messageAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.del_btn:
			delServerHistory();
			break;
		case R.id.btn_end:
			// Pager steps stay within 1..totalPage: with currentPage 3 and totalPage 5, next gives
			// 4 and end gives 5; at 5 both do nothing.
			if (currentPage < totalPage) {
				currentPage = totalPage;
				getHistoryFormServer(currentPage);
			}
			break;
		case R.id.btn_next:
			if (currentPage < totalPage) {
				currentPage++;
				getHistoryFormServer(currentPage);
			}
			break;
		case R.id.btn_pre:
			if (currentPage > 1) {
				currentPage--;
				getHistoryFormServer(currentPage);
			}
			break;
		case R.id.btn_first:
			if (currentPage != 1) {
				currentPage = 1;
				getHistoryFormServer(currentPage);
			}
			break;
		case R.id.image: {
			// The tag was set to the row's ChatMessage in getView; its content is the image
			// address handed to the viewer.
			ChatMessage message = (ChatMessage) v.getTag();
			Intent intent = new Intent(this, ChatImageActivity.class);
			intent.putExtra("type", "receive");
			intent.putExtra("path", message.getContent());
			startActivity(intent);
		}
			break;
		case R.id.text: {
			ChatMessage message = (ChatMessage) v.getTag();
			// An audio row with no local cache is still downloading, so it cannot be played yet.
			if (message.getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_AUDIO
					&& TextUtils.isEmpty(message.getMediaCache())) {
				Toast.makeText(this, "正在下载语音", Toast.LENGTH_SHORT).show();
				return;
			}
			if (message.getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_AUDIO) {
				if (voiceImagePlayer != null) {
					// Messages are matched by timestamp. Tapping the row that is playing stops it;
					// tapping another row stops the current one first. Tapping a stopped row
					// restarts it.
					if (voiceImagePlayer.getTargetMessage().getTimestamp() == message.getTimestamp()) {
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
				// The voice animation runs for the message's audio length on the tapped TextView
				// while the cached file plays on the music stream.
				voiceImagePlayer = new ChatVoiceImagePlayer(message, message.getAudioTime(), (TextView) v);
				voiceImagePlayer.start();
				voicePlayer = AudioPlayer.getInstance();
				AudioPlayer.getInstance().switchStreamType(AudioManager.STREAM_MUSIC);
				voicePlayer.play(message.getMediaCache());
			}
		}
			break;
		case R.id.location_rl:
			ChatMessage message = (ChatMessage) v.getTag();
			JSONObject mJson;
			try {
				// Location content is JSON with longitude, latitude and locationText; optString
				// gives an empty string for a missing key. Unparsable content only logs a stack
				// trace and opens no map.
				mJson = new JSONObject(message.getContent());
				MapActivity.startActivity(ChatHistoryActivity.this, mJson.optString("longitude"),
						mJson.optString("latitude"), mJson.optString("locationText"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 清云端记录
	 * 
	 */

	private void delServerHistory() {
		// Deletes all history with targetId for the current user; the dialog stays up until
		// onFinish.
		delDialog.show();
		GalaxyApi.delHistoryServer(getCurrentUserId(), targetId, new BaseJsonHandler<BaseResponse>() {

			@Override
			public void onStatusOk(BaseResponse responseEntry) {
				Toast.makeText(ChatHistoryActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				// After a successful delete the pager shows zero pages and the list is emptied in
				// place, so the adapter keeps the same list object.
				currentPage = 1;
				totalPage = 0;
				pageAllText.setText("0");
				pageEdit.setText("0");
				messages.clear();
				messageAdapter.notifyDataSetChanged();
			}

			@Override
			public void onStatusFail(BaseResponse responseEntry) {
				super.onStatusFail(responseEntry);
				Toast.makeText(ChatHistoryActivity.this, "请求失败,请稍后再试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				delDialog.dismiss();
			}
		});
	}

	/**
	 * Shows the loading dialog, then asks the server for one page; type and page are sent as
	 * decimal strings.
	 */
	private void getHistoryFormServer(int page) {
		dialog.show();
		GalaxyApi.getHistoryFromServer(getCurrentUserId(), targetId, type + "", page + "",
				new BaseJsonHandler<HistoryMessageResponse>() {

					@Override
					public void onStatusOk(HistoryMessageResponse responseEntry) {
						// The first multi-page response is not shown; its last page is requested
						// instead. For example, page 1 reports totalPage 4, so flag is set and
						// page 4 is requested. The dialog stays up until that response arrives.
						if (!flag && responseEntry.getTotalPage() > 1) {
							flag = true;
							getHistoryFormServer(responseEntry.getTotalPage());
							return;
						}
						totalPage = responseEntry.getTotalPage();
						// The total label is written only while it is still empty, so it keeps the
						// first total displayed.
						if (TextUtils.isEmpty(pageAllText.getText().toString())) {
							pageAllText.setText("/" + totalPage);
						}
						pageEdit.setText(responseEntry.getCurrentPage() + "");
						currentPage = responseEntry.getCurrentPage();
						messages.clear();
						// A null list from the server leaves the page empty rather than failing.
						if (type == 0) {
							if (responseEntry.getMessages() != null) {
								messages.addAll(responseEntry.getMessages());
							}
						} else {
							if (responseEntry.getGroupMessages() != null) {
								messages.addAll(responseEntry.getGroupMessages());
							}
						}
						messageAdapter.notifyDataSetChanged();
						loadFinish();
					}

					@Override
					public void onStatusFail(HistoryMessageResponse responseEntry) {
						super.onStatusFail(responseEntry);
						loadFinish();
					}

					private void loadFinish() {
						dialog.dismiss();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						loadFinish();
					}
				});
	}

	class ChatHistoryMessageAdapter extends BaseAdapter {

		/**
		 * Creates the list that the activity and its callbacks share, so the adapter must be built
		 * before the first request.
		 */
		public ChatHistoryMessageAdapter() {
			if (messages == null) {
				messages = new ArrayList<ChatMessage>();
			}
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, because the list is replaced on every page load.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the holder stored in the view's tag, so child views are looked
			// up only once per inflated row.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ChatHistoryActivity.this).inflate(R.layout.item_chat_history, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
				holder.locationRoot = (RelativeLayout) convertView.findViewById(R.id.location_rl);
				holder.locationText = (TextView) convertView.findViewById(R.id.my_locationtext);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ChatMessage message = messages.get(position);
			// The spinner is hidden on every bind because a recycled row may have shown it for an
			// earlier download.
			holder.progress.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(message.getName())) {
				holder.name.setText(message.getName());
			}
			// System messages always show the fixed system label instead of the sender name.
			if (message.getType() == ChatMessage.MESSAGE_TYPE.MESSAGE_SYSTEM) {
				holder.name.setText("系统消息");
			}

			if (message.getTimestamp() != 0) {
				// Timestamps are milliseconds and are shown in GMT+8 as year, month, day and
				// 24-hour time; a zero timestamp leaves the time text unchanged.
				SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINA);
				sf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				holder.time.setText(sf.format(new Date(message.getTimestamp())));
			}
			if (message.getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_AUDIO
					|| message.getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_TEXT) {
				holder.image.setVisibility(View.GONE);
				holder.text.setVisibility(View.VISIBLE);
				holder.locationRoot.setVisibility(View.GONE);
				if (message.getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_TEXT) {
					holder.text.setText(message.getContent());
					// Clearing the icon and listener stops a recycled audio row from staying
					// clickable when it is reused for text.
					holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					holder.text.setOnClickListener(null);
				} else {
					if (TextUtils.isEmpty(message.getMediaCache())) {
						holder.progress.setVisibility(View.VISIBLE);
						holder.text.setVisibility(View.GONE);
						// Until the audio is cached, the row shows only the spinner; when the
						// download reports back, the whole list is redrawn so getView runs again
						// for the row.
						downLoader.loadFile(message, new AsyncMultiMediaDownloader.Callback() {

							@Override
							public void fileLoaded(ChatMessage msg) {
								notifyDataSetChanged();
							}

						});
					} else {
						holder.text.setTag(message);
						// A cached voice row shows its audio length next to the voice icon and
						// sends taps to onClick.
						holder.text.setText(message.getAudioTime() + "");
						holder.text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatfrom_voice_playing, 0, 0, 0);
						holder.text.setOnClickListener(ChatHistoryActivity.this);
					}
				}
			} else if (message.getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_IMAGE) {
				holder.image.setVisibility(View.VISIBLE);
				holder.text.setVisibility(View.GONE);
				holder.locationRoot.setVisibility(View.GONE);
				holder.image.setTag(message);
				holder.image.setOnClickListener(ChatHistoryActivity.this);
				// The message content is used as the image address and loaded with the shared chat
				// image display options.
				ImageLoader.getInstance().displayImage(message.getContent(), holder.image,
						ImageLoadConfigFactory.CHAT_IMAGE, null);
			} else if (message.getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_LOCATION) {
				holder.locationRoot.setVisibility(View.VISIBLE);
				holder.image.setVisibility(View.GONE);
				holder.text.setVisibility(View.GONE);
				JSONObject mJson;
				try {
					mJson = new JSONObject(message.getContent());
					// getString throws when locationText is missing; the exception is only logged,
					// and the row's tag and listener are still set.
					holder.locationText.setText(mJson.getString("locationText"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				holder.locationRoot.setTag(message);
				holder.locationRoot.setOnClickListener(ChatHistoryActivity.this);
			}
			return convertView;
		}

		/**
		 * Caches one row's child views so getView does not search the layout on every bind.
		 */
		class ViewHolder {
			TextView name;
			TextView time;
			TextView text;
			ImageView image;
			ProgressBar progress;
			RelativeLayout locationRoot;
			TextView locationText;
		}
	}
}
