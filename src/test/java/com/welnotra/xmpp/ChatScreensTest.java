package com.welnotra.xmpp;

import static com.welnotra.xmpp.ChatPipelineTest.await;
import static com.welnotra.xmpp.ChatPipelineTest.login;
import static com.welnotra.xmpp.ChatPipelineTest.user;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mpatric.mp3agic.Mp3File;
import com.welnotra.stub.Db;
import com.welnotra.stub.StubServer;
import com.welnotra.ui.R;
import com.welnotra.xmpp.ChatPipelineTest.Peer;
import com.welnotra.xmpp.activity.chat.ChatActivity;
import com.welnotra.xmpp.activity.chat.ChatImageActivity;
import com.welnotra.xmpp.activity.map.MapActivity;
import com.welnotra.xmpp.activity.wechat.WeChatActivity;
import com.welnotra.xmpp.entity.ChatMessage;
import com.welnotra.xmpp.entity.ChatSession;
import com.welnotra.xmpp.entity.ChatSessionDao;
import com.welnotra.xmpp.entity.User;
import com.welnotra.xmpp.picture.ImagePreview;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The app's account on the chat screens; the other accounts are peers on the chat link. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void textGetsItsReceiptAReplyShowsLiveAndRecentChatsCountUnread() throws Exception {
		String a = user("阿"), b = user("贝");
		Peer pa = new Peer(a);
		login(b);
		ActivityController<ChatActivity> c = chat(a, "阿", false);
		ChatActivity chat = c.get();
		EditText edit = chat.findViewById(R.id.chat_edit_text);
		edit.setText("  ");
		chat.findViewById(R.id.chat_send_button).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, adapter(chat).getCount());
		edit.setText("你好");
		chat.findViewById(R.id.chat_send_button).performClick();
		assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.chat_item_progress_my).getVisibility());
		assertEquals("你好", new JSONObject(pa.next(Message.Type.chat).getBody()).getString("content"));
		await("receipt", () -> row(chat, 0).findViewById(R.id.chat_item_progress_my).getVisibility() == View.GONE);
		assertEquals(View.GONE, row(chat, 0).findViewById(R.id.chat_item_send_fail).getVisibility());

		pa.send(b, Message.Type.chat, "收到");
		await("live reply", () -> adapter(chat).getCount() == 2);
		assertEquals("收到", ((TextView) row(chat, 1).findViewById(R.id.chat_item_left_text)).getText().toString());
		c.pause().stop().destroy();

		WeChatActivity recent = Robolectric.setupActivity(WeChatActivity.class);
		ListView list = recent.findViewById(R.id.message_main_list_time);
		pa.send(b, Message.Type.chat, "再见");
		await("unread", () -> "1".equals(text(list.getAdapter().getView(0, null, list), R.id.message_main_list_item_groupmessagecount)));
		assertEquals("再见", text(list.getAdapter().getView(0, null, list), R.id.message_main_list_item_grouplastmessage));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent open = shadowOf(recent).getNextStartedActivity();
		assertEquals(a, ((User) open.getBundleExtra("data").getParcelable("target_user")).getUser_id());

		// another account's session with the same peer stays when this one is deleted
		ChatSession other = new ChatSession();
		other.setTargetId(a);
		other.setOwner_id("其他");
		other.setLastUpdateTime("1");
		other.setType(ChatSession.CHAT_TYPE.PRIVATE_CHAT);
		ChatSessionDao.insertChatSession(app, other);
		shadowOf(recent).setParent(Robolectric.setupActivity(Activity.class));
		recent.onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertNull(ChatSessionDao.getChatSessionByTargetId(app, b, a));
		assertNotNull(ChatSessionDao.getChatSessionByTargetId(app, "其他", a));
	}

	@Test
	public void aRecordedVoiceReachesThePeerAndAReceivedOnePlaysOnceDownloaded() throws Exception {
		// the microphone: a tone at 8 kHz, as fast as it is spoken
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i + 1 < size; i += 2) {
					short s = (short) (8000 * Math.sin(i * Math.PI / 20));
					data[offset + i] = (byte) s;
					data[offset + i + 1] = (byte) (s >> 8);
				}
				try {
					Thread.sleep(size / 16);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
		final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		String a = user("茶"), b = user("丹");
		Peer pa = new Peer(a);
		login(b);
		ChatActivity chat = chat(a, "茶", false).get();
		chat.findViewById(R.id.chat_audio_button).performClick();
		View talk = chat.findViewById(R.id.chat_audio_button_2);
		int bottom = chat.getResources().getDisplayMetrics().heightPixels - 1;
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, bottom, 0));
		Thread.sleep(1600);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, bottom, 0));
		await("recorded", () -> adapter(chat).getCount() == 1);

		JSONObject letter = new JSONObject(pa.next(Message.Type.chat).getBody());
		assertEquals(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_AUDIO.ordinal(), letter.getInt("mediaType"));
		assertEquals(1, letter.getInt("audioTime"));
		File heard = File.createTempFile("voice", ".mp3");
		Files.write(heard.toPath(), new URL(letter.getString("content")).openStream().readAllBytes());
		assertEquals(1600, new Mp3File(heard.getPath()).getLengthInMilliseconds(), 700);

		send(pa, b, ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_AUDIO, letter.getString("content"));
		await("voice arrives", () -> adapter(chat).getCount() == 2);
		row(chat, 1).findViewById(R.id.chat_item_left_text).performClick();
		ChatMessage voice = (ChatMessage) adapter(chat).getItem(1);
		await("downloaded and playing", () -> player[0] != null && player[0].getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(DataSource.toDataSource(voice.getMediaCache()), player[0].getDataSource());
		assertArrayEquals(Files.readAllBytes(heard.toPath()), Files.readAllBytes(new File(voice.getMediaCache()).toPath()));
	}

	@Test
	public void aGalleryPictureAndALocationReachThePeerWhoseOwnOpen() throws Exception {
		File jpg = new File(app.getCacheDir(), "gallery.jpg");
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		ShadowContentResolver.registerProviderInternal("media", new Gallery(jpg.getPath()));
		String a = user("鹅"), b = user("凡");
		Peer pa = new Peer(a);
		login(b);
		ChatActivity chat = chat(a, "鹅", false).get();
		chat.findViewById(R.id.chat_image).performClick();
		IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult preview = shadowOf(chat).getNextStartedActivityForResult();
		ImagePreview p = Robolectric.buildActivity(ImagePreview.class, preview.intent).setup().get();
		p.findViewById(R.id.btnFinish).performClick();
		shadowOf(chat).receiveResult(preview.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		JSONObject letter = new JSONObject(pa.next(Message.Type.chat).getBody());
		assertEquals(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_IMAGE.ordinal(), letter.getInt("mediaType"));
		String url = letter.getString("content");

		send(pa, b, ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_IMAGE, url);
		await("picture arrives", () -> adapter(chat).getCount() == 2);
		row(chat, 1).findViewById(R.id.chat_item_image_target).performClick();
		Intent open = shadowOf(chat).getNextStartedActivity();
		assertEquals(url, open.getStringExtra("path"));
		ChatImageActivity full = Robolectric.buildActivity(ChatImageActivity.class, open).setup().get();
		ImageView view = full.findViewById(R.id.picImageView);
		// the whole picture, not the small one the list shows
		await("full size", () -> view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() > 240);

		System.setProperty("baidu.location.latitude", "39.98");
		System.setProperty("baidu.location.longitude", "116.30");
		System.setProperty("baidu.location.addr", "北京市海淀区");
		chat.findViewById(R.id.chat_position).performClick();
		await("located", () -> adapter(chat).getCount() > 2);
		letter = new JSONObject(new JSONObject(pa.next(Message.Type.chat).getBody()).getString("content"));
		assertEquals("116.3", letter.getString("longitude"));
		assertEquals("北京市海淀区", letter.getString("locationText"));
		row(chat, adapter(chat).getCount() - 1).findViewById(R.id.mylocation_rl).performClick();
		MapActivity map = Robolectric.buildActivity(MapActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		assertEquals("北京市海淀区", text(map.getWindow().getDecorView(), R.id.map_title));
		assertTrue(text(map.getWindow().getDecorView(), R.id.bmapsView).contains("39.98"));
	}

	private ActivityController<ChatActivity> chat(String id, String name, boolean group) {
		Intent i = new Intent(app, ChatActivity.class).putExtra("type", group ? "group_chat" : "private_chat")
				.putExtra("chat_name", name);
		if (group) {
			i.putExtra("groupid", id);
		} else {
			User u = new User();
			u.setUser_id(id);
			u.setUser_name(name);
			Bundle b = new Bundle();
			b.putParcelable("target_user", u);
			i.putExtra("data", b);
		}
		return Robolectric.buildActivity(ChatActivity.class, i).setup();
	}

	private static Adapter adapter(Activity chat) {
		return ((HeaderViewListAdapter) ((ListView) chat.findViewById(R.id.chat_list)).getAdapter()).getWrappedAdapter();
	}

	private static View row(Activity chat, int i) {
		return adapter(chat).getView(i, null, chat.findViewById(R.id.chat_list));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void send(Peer from, String to, ChatMessage.MESSAGE_MEDIA_TYPE type, String content) throws Exception {
		Message m = new Message(to, Message.Type.chat);
		m.setPacketID("p" + System.nanoTime());
		m.setBody(new JSONObject().put("content", content).put("mediaType", type.ordinal()).put("audioTime", 1).toString());
		from.link.sendPacket(m);
	}

	/** The system's picture store: one picture, its file path in the "_data" column. */
	static class Gallery extends ContentProvider {
		private final String path;

		Gallery(String path) {
			this.path = path;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_display_name", "_data" });
			c.addRow(new Object[] { 7, "gallery.jpg", path });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
