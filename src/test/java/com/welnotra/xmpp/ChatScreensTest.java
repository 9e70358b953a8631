/*
 * Drives the chat screens end to end under Robolectric against the stub server and stub database,
 * with other accounts acting as peers on the chat link. Each test logs one account in, builds an
 * activity with an intent, taps its views, and then checks three things: what the peers receive,
 * what the adapters show, and what the stub database holds. Steps that finish asynchronously are
 * polled with await, and screens opened for a result are built by hand and their results passed
 * back through shadowOf(...).receiveResult. The helpers at the bottom find rows, tiles and texts,
 * answer the name and picker screens, and send letters as a peer.
 */
package com.welnotra.xmpp;

import static com.welnotra.xmpp.ChatPipelineTest.await;
import static com.welnotra.xmpp.ChatPipelineTest.login;
import static com.welnotra.xmpp.ChatPipelineTest.user;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.mpatric.mp3agic.Mp3File;
import com.welnotra.stub.Db;
import com.welnotra.stub.StubServer;
import com.welnotra.ui.R;
import com.welnotra.xmpp.ChatPipelineTest.Peer;
import com.welnotra.xmpp.View.ChatPullToRefreshListView;
import com.welnotra.xmpp.activity.GroupContactDialog;
import com.welnotra.xmpp.activity.MessageSetActivity;
import com.welnotra.xmpp.activity.settings.NotificationCenter;
import com.welnotra.xmpp.activity.chat.*;
import com.welnotra.xmpp.activity.contact.*;
import com.welnotra.xmpp.app.PreferenceWrapper;
import com.welnotra.xmpp.activity.map.MapActivity;
import com.welnotra.xmpp.activity.wechat.WeChatActivity;
import com.welnotra.xmpp.entity.*;
import com.welnotra.xmpp.message.MessageHandler;
import com.welnotra.xmpp.picture.ImagePreview;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/** The app's account on the chat screens; the other accounts are peers on the chat link. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

	private Application app;

	/**
	 * Runs before every test, so each test starts with the stub server up and the message handler
	 * finished.
	 */
	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		MessageHandler.getInstance().finish();
	}

	@Test
	public void textGetsItsReceiptAReplyShowsLiveAndRecentChatsCountUnread() throws Exception {
		String a = user("阿"), b = user("贝");
		Peer pa = new Peer(a);
		login(b);
		// The last argument false makes this a private chat, so the target travels as a User
		// parcel.
		ActivityController<ChatActivity> c = chat(a, "阿", false);
		ChatActivity chat = c.get();
		EditText edit = chat.findViewById(R.id.chat_edit_text);
		// Whitespace alone must be refused with the toast and must not add a row to the adapter.
		edit.setText("  ");
		chat.findViewById(R.id.chat_send_button).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, adapter(chat).getCount());
		edit.setText("你好");
		chat.findViewById(R.id.chat_send_button).performClick();
		// The spinner shows at once, before any receipt, so this check has to come before the wait
		// below.
		assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.chat_item_progress_my).getVisibility());
		assertEquals("你好", new JSONObject(pa.next(Message.Type.chat).getBody()).getString("content"));
		// The spinner goes away only after the peer's receipt comes back, so this wait shows the
		// round trip completed.
		await("receipt", () -> row(chat, 0).findViewById(R.id.chat_item_progress_my).getVisibility() == View.GONE);
		assertEquals(View.GONE, row(chat, 0).findViewById(R.id.chat_item_send_fail).getVisibility());

		pa.send(b, Message.Type.chat, "收到");
		// The peer's reply must appear without the screen being reopened, which shows the live
		// link feeds the open adapter.
		await("live reply", () -> adapter(chat).getCount() == 2);
		assertEquals("收到", ((TextView) row(chat, 1).findViewById(R.id.chat_item_left_text)).getText().toString());
		c.pause().stop().destroy();
		// the closed screen lets go of the light sensor and the location device
		assertFalse(shadowOf((SensorManager) chat.getSystemService(Context.SENSOR_SERVICE)).hasListener(chat));
		assertFalse(chat.mLocationClient.isStarted());

		WeChatActivity recent = Robolectric.setupActivity(WeChatActivity.class);
		ListView list = recent.findViewById(R.id.message_main_list_time);
		pa.send(b, Message.Type.chat, "再见");
		// A new WeChatActivity's view is built on each poll, because getView is given no
		// convertView and so reflects the current data, here one unread letter.
		await("unread", () -> "1".equals(text(list.getAdapter().getView(0, null, list), R.id.message_main_list_item_groupmessagecount)));
		assertEquals("再见", text(list.getAdapter().getView(0, null, list), R.id.message_main_list_item_grouplastmessage));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent open = shadowOf(recent).getNextStartedActivity();
		// Tapping the recent row must reopen the chat with the same User parcel extra that chat()
		// builds.
		assertEquals(a, ((User) open.getBundleExtra("data").getParcelable("target_user")).getUser_id());

		// another account's session with the same peer stays when this one is deleted
		ChatSession other = new ChatSession();
		other.setTargetId(a);
		other.setOwner_id("其他");
		other.setLastUpdateTime("1");
		other.setType(ChatSession.CHAT_TYPE.PRIVATE_CHAT);
		// Same target, different owner: deleting must match on owner as well as target.
		ChatSessionDao.insertChatSession(app, other);
		// Attaches a parent activity before the long press.
		shadowOf(recent).setParent(Robolectric.setupActivity(Activity.class));
		recent.onItemLongClick(list, null, 0, 0);
		// Item 0 of the long-press dialog is the delete choice checked below.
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
					// Amplitude 8000 out of 32767. The sample index is i/2, so the phase is
					// n·π/10, which gives one period every 20 samples.
					short s = (short) (8000 * Math.sin(i * Math.PI / 20));
					data[offset + i] = (byte) s;
					data[offset + i + 1] = (byte) (s >> 8);
				}
				try {
					// Sleeps size/16 ms, which is 16 bytes per millisecond. At two bytes per
					// sample that is 8000 samples a second, so a read of 3200 bytes blocks for 200
					// ms.
					Thread.sleep(size / 16);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
		// A one-element array, because the lambda below can only write through a final reference.
		final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
		// Every media player reports a 1500 ms duration and a preparation delay of 0, so playback
		// can start as soon as it is asked for.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		String a = user("茶"), b = user("丹");
		Peer pa = new Peer(a);
		login(b);
		ChatActivity chat = chat(a, "茶", false).get();
		chat.findViewById(R.id.chat_audio_button).performClick();
		View talk = chat.findViewById(R.id.chat_audio_button_2);
		// The press and the release happen at the same point on the last pixel row, so the finger
		// never moves between them.
		int bottom = chat.getResources().getDisplayMetrics().heightPixels - 1;
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, bottom, 0));
		// A 1.6 s hold. The letter below must say 1 in audioTime, and the MP3 must last 1600 ms
		// within 700 ms.
		Thread.sleep(1600);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, bottom, 0));
		await("recorded", () -> adapter(chat).getCount() == 1);

		JSONObject letter = new JSONObject(pa.next(Message.Type.chat).getBody());
		assertEquals(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_AUDIO.ordinal(), letter.getInt("mediaType"));
		assertEquals(1, letter.getInt("audioTime"));
		File heard = File.createTempFile("voice", ".mp3");
		// Fetches the uploaded voice from the URL in the letter's content, to measure it and
		// compare bytes later.
		Files.write(heard.toPath(), new URL(letter.getString("content")).openStream().readAllBytes());
		assertEquals(1600, new Mp3File(heard.getPath()).getLengthInMilliseconds(), 700);

		// Sends the same URL back to this account, so the download that the tap triggers should
		// give identical bytes.
		send(pa, b, ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_AUDIO, letter.getString("content"));
		await("voice arrives", () -> adapter(chat).getCount() == 2);
		row(chat, 1).findViewById(R.id.chat_item_left_text).performClick();
		ChatMessage voice = (ChatMessage) adapter(chat).getItem(1);
		// The player must both be created and reach STARTED, which happens only after the file has
		// been cached locally.
		await("downloaded and playing", () -> player[0] != null && player[0].getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(DataSource.toDataSource(voice.getMediaCache()), player[0].getDataSource());
		assertArrayEquals(Files.readAllBytes(heard.toPath()), Files.readAllBytes(new File(voice.getMediaCache()).toPath()));
	}

	@Test
	public void theVoiceIconAnimatesAgainAfterItStopped() throws Exception {
		// Starting, stopping and starting again must leave the icon playing; it is stopped at the
		// end so it doesn't keep animating.
		ChatVoiceImagePlayer icon = new ChatVoiceImagePlayer(1, new TextView(app));
		icon.start();
		icon.stop();
		icon.start();
		assertTrue(icon.isPlaying());
		icon.stop();
	}

	@Test
	public void aGalleryPictureAndALocationReachThePeerWhoseOwnOpen() throws Exception {
		File jpg = new File(app.getCacheDir(), "gallery.jpg");
		// The picture is 640 pixels wide. The full-size check later requires a bitmap wider than
		// 240, which the list's small picture does not pass.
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
		// Passes the preview's own result code and intent back, just as the system would after
		// btnFinish.
		shadowOf(chat).receiveResult(preview.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		JSONObject letter = new JSONObject(pa.next(Message.Type.chat).getBody());
		assertEquals(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_IMAGE.ordinal(), letter.getInt("mediaType"));
		String url = letter.getString("content");

		send(pa, b, ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_IMAGE, url);
		await("picture arrives", () -> adapter(chat).getCount() == 2);
		row(chat, 1).findViewById(R.id.chat_item_image_target).performClick();
		Intent open = shadowOf(chat).getNextStartedActivity();
		// The tapped picture opens with the same URL in its path extra as the one the peer sent.
		assertEquals(url, open.getStringExtra("path"));
		ChatImageActivity full = Robolectric.buildActivity(ChatImageActivity.class, open).setup().get();
		ImageView view = full.findViewById(R.id.picImageView);
		// the whole picture, not the small one the list shows
		await("full size", () -> view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() > 240);

		// These properties give the location the position button sends. The letter and the map
		// screen below must carry the same values.
		System.setProperty("baidu.location.latitude", "39.98");
		System.setProperty("baidu.location.longitude", "116.30");
		System.setProperty("baidu.location.addr", "北京市海淀区");
		chat.findViewById(R.id.chat_position).performClick();
		await("located", () -> adapter(chat).getCount() > 2);
		// The location letter's content is itself a JSON string, so it is parsed twice.
		letter = new JSONObject(new JSONObject(pa.next(Message.Type.chat).getBody()).getString("content"));
		// "116.30" comes back as "116.3", so the longitude is sent as a number and not as the text
		// that was set.
		assertEquals("116.3", letter.getString("longitude"));
		assertEquals("北京市海淀区", letter.getString("locationText"));
		row(chat, adapter(chat).getCount() - 1).findViewById(R.id.mylocation_rl).performClick();
		MapActivity map = Robolectric.buildActivity(MapActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		assertEquals("北京市海淀区", text(map.getWindow().getDecorView(), R.id.map_title));
		assertTrue(text(map.getWindow().getDecorView(), R.id.bmapsView).contains("39.98"));
	}

	@Test
	public void aFileThatIsNoPictureIsPreviewedBlankAndTurnedWithoutHarm() throws Exception {
		// With invalid data disallowed, decoding the text file yields no bitmap instead of a fake
		// one.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File note = new File(app.getCacheDir(), "note.jpg");
		Files.write(note.toPath(), "no picture".getBytes("UTF-8"));
		ImagePreview p = Robolectric.buildActivity(ImagePreview.class,
				new Intent(app, ImagePreview.class).putExtra("imageUri", note.getPath())).setup().get();
		p.findViewById(R.id.btnRotate).performClick();
		// Rotating with nothing decoded must leave a BitmapDrawable holding a null bitmap and must
		// not throw.
		assertNull(((BitmapDrawable) ((ImageView) p.findViewById(R.id.picImageViewH)).getDrawable()).getBitmap());
	}

	@Test
	public void olderMessagesPageInAndARefusedGroupMessageIsResent() throws Exception {
		String a = user("庚"), b = user("辛"), c = user("壬");
		Peer pa = new Peer(a);
		login(b);
		// The group's members are only a and c, so b's message to it is refused until b is added
		// below.
		String gid = String.valueOf(Db.insert("chat_group", new JSONObject().put("name", "组").put("ownerId", a)
				.put("members", new JSONArray().put(a).put(c))).getLong("id"));
		// Writes 25 old letters into each chat, one private from c and one group from a. Times run
		// from 1000 to 1024, so "旧0" is the oldest.
		for (int i = 0; i < 25; i++) {
			for (String group : new String[] { "", gid }) {
				ChatMessage m = new ChatMessage(-1, b, group.isEmpty() ? c : a, ChatMessage.MESSAGE_TYPE.MESSAGE_RECEIVE,
						ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_TEXT, "旧" + i, 1000L + i, 0, ChatMessage.MESSAGE_STATUS.STATUS_READ,
						null, 0, "某", "", group, b);
				m.setChat_type(group.isEmpty() ? ChatSession.CHAT_TYPE.PRIVATE_CHAT : ChatSession.CHAT_TYPE.GROUP_CHAT);
				ChatMessageDao.insert(app, m);
			}
		}
		ChatActivity single = chat(c, "壬", false).get(), group = chat(gid, "组", true).get();
		for (ChatActivity chat : new ChatActivity[] { single, group }) {
			// The screen opens on the 20 newest letters. One pull then loads the remaining 5,
			// giving 25 with the oldest first.
			assertEquals(20, adapter(chat).getCount());
			((ChatPullToRefreshListView) chat.findViewById(R.id.chat_list)).fakeRefresh();
			// Runs the main looper for a second so the refresh's posted work completes before the
			// count is checked.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertEquals(25, adapter(chat).getCount());
			assertEquals("旧0", ((ChatMessage) adapter(chat).getItem(0)).getContent());
		}

		((EditText) group.findViewById(R.id.chat_edit_text)).setText("在吗");
		group.findViewById(R.id.chat_send_button).performClick();
		await("refused", () -> last(group).findViewById(R.id.chat_item_send_fail).getVisibility() == View.VISIBLE);
		// Adds b to the stored members, so the resend below is accepted where the first send was
		// refused.
		Db.byId("chat_group", Long.parseLong(gid)).getJSONArray("members").put(b);
		last(group).findViewById(R.id.chat_item_send_fail).performClick();
		// The fail icon asks for confirmation first; only the dialog's confirm button resends.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alertdialog_chat_resend_msg_sure).performClick();
		assertEquals("在吗", new JSONObject(pa.next(Message.Type.groupchat).getBody()).getString("content"));
		await("resent", () -> last(group).findViewById(R.id.chat_item_progress_my).getVisibility() == View.GONE
				&& last(group).findViewById(R.id.chat_item_send_fail).getVisibility() == View.GONE);
	}

	@Test
	public void aGroupOfThreeFromThePickerIsRenamedGrowsShrinksAndIsQuit() throws Exception {
		String me = user("子"), c = user("丑"), d = user("寅"), e = user("卯");
		login(me);
		// Each contact is an id followed by a name, all owned by me.
		contacts(me, c, "丑", d, "寅", e, "卯");
		SelectContactActivity pick = Robolectric.setupActivity(SelectContactActivity.class);
		// The picker's rows read as letter headers and names, in the order checked here.
		assertEquals("C丑M卯Y寅", offered(pick));
		choose(pick, "丑");
		choose(pick, "寅");
		pick.findViewById(R.id.select_contact_true_btn).performClick();
		GroupChatSetActivity set = Robolectric.buildActivity(GroupChatSetActivity.class, shadowOf(pick).getNextStartedActivity()).setup().get();
		// Tile 2 comes after the two picked members, so it is the add tile. Its picker must offer
		// only the contact not yet chosen.
		tile(set, R.id.chat_group_set_grid, 2).findViewById(R.id.chat_group_contact_avatar).performClick();
		assertEquals("M卯", offered(Robolectric.buildActivity(SelectContactActivity.class,
				shadowOf(set).getNextStartedActivityForResult().intent).setup().get()));
		set.findViewById(R.id.chat_group_set_group_name).performClick();
		// A blank name is refused. The name screen stays open and its request stays queued, so the
		// next name() call answers the same request.
		name(set, " ");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		name(set, "三人组");
		set.findViewById(R.id.chat_group_set_btn).performClick();
		Intent[] made = new Intent[1];
		// Drains every started activity and keeps the last one that carries a groupid extra,
		// ignoring other screens the set screen opened on the way.
		await("created", () -> {
			for (Intent i; (i = shadowOf(set).getNextStartedActivity()) != null;) {
				made[0] = i.hasExtra("groupid") ? i : made[0];
			}
			return made[0] != null;
		});
		String gid = made[0].getStringExtra("groupid");
		assertEquals("三人组", Db.byId("chat_group", Long.parseLong(gid)).getString("name"));
		// The stored members are the creator followed by the picks, in order.
		assertEquals("[\"" + me + "\",\"" + c + "\",\"" + d + "\"]", members(gid));

		GroupChatInfoActivity info = groupInfo(gid);
		await("members", () -> ((GridView) info.findViewById(R.id.chat_group_info_grid)).getCount() == 3);
		info.findViewById(R.id.chat_group_info_group_name_root).performClick();
		name(info, "新组名");
		await("renamed", () -> "新组名".equals(text(info.getWindow().getDecorView(), R.id.chat_group_info_top)));
		assertEquals("新组名", Db.byId("chat_group", Long.parseLong(gid)).getString("name"));
		// Tile 2 is the add tile here too, with three members shown before the add.
		add(info, 2, "卯");
		await("added", () -> members(gid).contains(e));
		// Deletes through tile 0's delete control; the wait expects d to leave the stored members.
		tile(info, R.id.chat_group_info_grid, 0).findViewById(R.id.chat_group_contact_del).performClick();
		await("removed", () -> !members(gid).contains(d));
		info.findViewById(R.id.chat_group_info_group_quit_btn).performClick();
		await("quit", info::isFinishing);
		// A type extra of -1 in the finishing result is what this test expects from a screen that
		// has left the group.
		assertEquals(-1, shadowOf(info).getResultIntent().getIntExtra("type", 0));
		assertFalse(members(gid).contains(me));

		// out of the group: renaming and adding are refused and the waits end; the notice's OK closes the chat
		GroupChatInfoActivity out = groupInfo(gid);
		// Opening a group this account has left shows the GroupContactDialog notice without any
		// tap.
		await("told", () -> ShadowDialog.getLatestDialog() instanceof GroupContactDialog);
		Dialog told = ShadowDialog.getLatestDialog();
		out.findViewById(R.id.chat_group_info_group_name_root).performClick();
		name(out, "再改");
		// Each refusal must close the waiting dialog rather than leave it spinning.
		await("refused", () -> !ShadowDialog.getLatestDialog().isShowing());
		add(out, 0, "寅");
		await("adding refused", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(members(gid).contains(d));
		told.findViewById(R.id.btn_ok).performClick();
		// The notice's OK does not finish the screen straight away; it only sets a result intent
		// afterwards.
		assertFalse(out.isFinishing());
		await("closed", () -> shadowOf(out).getResultIntent() != null);
		assertEquals(-1, shadowOf(out).getResultIntent().getIntExtra("type", 0));
	}

	@Test
	public void aPrivateChatTurnsIntoAGroup() throws Exception {
		String a = user("甲乙"), me = user("丙丁"), c = user("戊己");
		Peer pa = new Peer(a), pc = new Peer(c);
		login(me);
		contacts(me, a, "甲乙", c, "戊己");
		ChatActivity chat = chat(a, "甲乙", false).get();
		chat.findViewById(R.id.chat_top_group_button).performClick();
		IntentForResult infoReq = shadowOf(chat).getNextStartedActivityForResult();
		PrivateChatInfoActivity info = Robolectric.buildActivity(PrivateChatInfoActivity.class, infoReq.intent).setup().get();
		// In the private info grid, tile 0 is the current peer and tile 1 is add, so the picker
		// offers only c.
		tile(info, R.id.grid, 1).findViewById(R.id.chat_group_contact_avatar).performClick();
		IntentForResult pickReq = shadowOf(info).getNextStartedActivityForResult();
		SelectContactActivity pick = Robolectric.buildActivity(SelectContactActivity.class, pickReq.intent).setup().get();
		assertEquals("W戊己", offered(pick));
		choose(pick, "戊己");
		pick.findViewById(R.id.select_contact_true_btn).performClick();
		shadowOf(info).receiveResult(pickReq.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		// the name is not given; the same contact is picked again
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(info).receiveResult(pickReq.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.edit)).setText("小群");
		ask.findViewById(R.id.btn_ok).performClick();
		await("group made", () -> ((GridView) info.findViewById(R.id.grid)).getCount() > 2);
		assertEquals(3, ((GridView) info.findViewById(R.id.grid)).getCount());
		info.onBackPressed();
		// Passes the info screen's back result to the chat, which takes the group's name as its
		// title.
		shadowOf(chat).receiveResult(infoReq.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertEquals("小群", text(chat.getWindow().getDecorView(), R.id.chat_top));
		((EditText) chat.findViewById(R.id.chat_edit_text)).setText("大家好");
		chat.findViewById(R.id.chat_send_button).performClick();
		// The new group's first message reaches both former contacts as a groupchat letter.
		for (Peer p : new Peer[] { pa, pc }) {
			assertEquals("大家好", new JSONObject(p.next(Message.Type.groupchat).getBody()).getString("content"));
		}
	}

	@Test
	public void serverHistoryPagesAndIsDeleted() throws Exception {
		String a = user("史"), b = user("记");
		PreferenceWrapper.put("userID", b);
		// Writes 45 letters alternating between a and b, numbered 0 to 44 with rising times.
		for (int i = 0; i < 45; i++) {
			Db.insert("chat_letter", new JSONObject().put("senderId", i % 2 == 0 ? a : b).put("receiverId", i % 2 == 0 ? b : a)
					.put("groupId", "").put("content", "第" + i + "条").put("sentTime", 1000L * i).put("mediaType", 0));
		}
		ChatHistoryActivity history = Robolectric.buildActivity(ChatHistoryActivity.class,
				new Intent(app, ChatHistoryActivity.class).putExtra("targetId", a).putExtra("type", 0)).setup().get();
		View root = history.getWindow().getDecorView();
		ListView list = history.findViewById(R.id.list);
		// At 20 a page, 45 letters make pages of 20, 20 and 5. The screen opens on page 3, with
		// letter 40 first.
		await("last page", () -> "3".equals(text(root, R.id.page_edit)) && list.getAdapter().getCount() == 5);
		assertEquals("/3", text(root, R.id.page_all));
		assertEquals("第40条", text(list.getAdapter().getView(0, null, list), R.id.text));
		history.findViewById(R.id.btn_pre).performClick();
		await("page 2", () -> "2".equals(text(root, R.id.page_edit)) && list.getAdapter().getCount() == 20);
		history.findViewById(R.id.del_btn).performClick();
		await("deleted", () -> list.getAdapter().getCount() == 0);
		// Deleting hides a's letters for b by adding ",b," to hiddenFor; they are not removed.
		assertTrue(Db.find("chat_letter", r -> r.optString("senderId").equals(a) && !r.optString("hiddenFor").contains("," + b + ",")).isEmpty());
		// no page before the first is asked for
		history.findViewById(R.id.btn_pre).performClick();
		// After the delete, pressing previous must not show a waiting dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void messageSettingsAreKeptPerAccount() throws Exception {
		String me = user("设");
		PreferenceWrapper.put("userID", me);
		MessageSetActivity set = Robolectric.setupActivity(MessageSetActivity.class);
		// Both clicks are written under this account's id, as the reads below check.
		set.findViewById(R.id.new_message_receive_check).performClick();
		set.findViewById(R.id.sound_02_checkbtn).performClick();
		assertFalse(PreferenceWrapper.get(me, "new_message_receive", true));
		assertFalse(PreferenceWrapper.get(me, "new_message_sound", true));
		assertFalse(PreferenceWrapper.get(me, "new_message_zhendong", true));
		assertEquals(2, PreferenceWrapper.get(me, "new_message_sound_type", 3));
		// A fresh screen reads the saved values back into its checkboxes.
		MessageSetActivity again = Robolectric.setupActivity(MessageSetActivity.class);
		assertFalse(((CompoundButton) again.findViewById(R.id.new_message_receive_check)).isChecked());
		assertTrue(((CompoundButton) again.findViewById(R.id.sound_02_checkbtn)).isChecked());
		// Another account still sees the default true, so the values are not shared across
		// accounts.
		assertTrue(PreferenceWrapper.get(user("别"), "new_message_receive", true));
	}

	@Test
	public void theNotificationSettingsDecideWhatANewMessageRaises() throws Exception {
		String me = user("铃"), a = user("响");
		Peer pa = new Peer(a);
		login(me);
		// Reads NotificationCenter's own context by reflection, so that the shadowed manager is
		// the one it posts to.
		Context ctx = org.robolectric.util.ReflectionHelpers.getField(NotificationCenter.getInstance(app), "mContext");
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager shown = shadowOf(nm);
		PreferenceWrapper.put(me, "new_message_sound_type", 2);
		pa.send(me, Message.Type.chat, "一");
		await("notified", () -> shown.size() == 1);
		// Sound type 2 maps to the dingdong raw resource, addressed through an android.resource
		// URI.
		assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.dingdong, shown.getAllNotifications().get(0).sound.toString());
		nm.cancelAll();
		PreferenceWrapper.put(me, "new_message_receive", false);
		pa.send(me, Message.Type.chat, "二");
		// With receiving switched off the letter is still stored. The short sleep gives a late
		// notification the chance to appear before the count of 0 is checked.
		await("stored", () -> ChatMessageDao.getMessages(app, me, a, 20).size() == 2);
		Thread.sleep(300);
		assertEquals(0, shown.size());
	}

	/**
	 * setup() runs the create, start and resume steps. A group chat carries its id as groupid, and
	 * a private chat carries a User parcel at data/target_user.
	 */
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

	private static View last(Activity chat) {
		return row(chat, adapter(chat).getCount() - 1);
	}

	/**
	 * Reads idName as id and name pairs; an odd count throws when the last name is read.
	 */
	private void contacts(String owner, String... idName) {
		ArrayList<User> users = new ArrayList<User>();
		for (int i = 0; i < idName.length; i += 2) {
			User u = new User();
			u.setUser_id(idName[i]);
			u.setUser_name(idName[i + 1]);
			u.setOwner_id(owner);
			users.add(u);
		}
		UserDao.insertBulk(app, owner, users);
	}

	/** the picker's rows: letter headers and names */
	private static String offered(Activity pick) {
		ListView list = pick.findViewById(R.id.select_contact_list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row whose letter header is visible adds its letter; any other row adds its name.
			sb.append(text(row, row.findViewById(R.id.letter).getVisibility() == View.VISIBLE ? R.id.letter : R.id.select_contact_main_list_item_name));
		}
		return sb.toString();
	}

	private static void choose(Activity pick, String name) {
		ListView list = pick.findViewById(R.id.select_contact_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Ticks every row whose name matches, so a name shown twice gets both ticked.
			if (name.equals(text(row, R.id.select_contact_main_list_item_name))) {
				row.findViewById(R.id.select_contact_main_list_item_check).performClick();
			}
		}
	}

	private static View tile(Activity a, int grid, int i) {
		GridView g = a.findViewById(grid);
		// Builds the tile fresh with no convertView, so its clicks and state come from the current
		// adapter data.
		return g.getAdapter().getView(i, null, g);
	}

	/** taps the group's add tile at i, picks the contact and hands the pick back */
	private static void add(Activity info, int i, String name) {
		tile(info, R.id.chat_group_info_grid, i).findViewById(R.id.chat_group_contact_avatar).performClick();
		IntentForResult add = shadowOf(info).getNextStartedActivityForResult();
		SelectContactActivity more = Robolectric.buildActivity(SelectContactActivity.class, add.intent).setup().get();
		choose(more, name);
		more.findViewById(R.id.select_contact_true_btn).performClick();
		shadowOf(info).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(more).getResultIntent());
	}

	/** answers the name screen the activity just opened */
	private static void name(Activity caller, String name) {
		// Peeks at the request so it is only taken when the name screen accepts. A refused name
		// leaves the request queued for the next call.
		IntentForResult req = shadowOf(caller).peekNextStartedActivityForResult();
		GroupSetNameActivity n = Robolectric.buildActivity(GroupSetNameActivity.class, req.intent).setup().get();
		((EditText) n.findViewById(R.id.chat_group_set_name_edit)).setText(name);
		n.findViewById(R.id.chat_group_set_name_ok_btn).performClick();
		if (n.isFinishing()) {
			shadowOf(caller).getNextStartedActivityForResult();
			shadowOf(caller).receiveResult(req.intent, shadowOf(n).getResultCode(), shadowOf(n).getResultIntent());
		}
	}

	private GroupChatInfoActivity groupInfo(String gid) {
		// groupName is always "三人组" here; the renaming tests read the name back from the screen
		// and the database.
		return Robolectric.buildActivity(GroupChatInfoActivity.class, new Intent(app, GroupChatInfoActivity.class)
				.putExtra("groupid", gid).putExtra("groupName", "三人组")).setup().get();
	}

	private static String members(String gid) {
		// A JSON array string in stored order, so that contains() can test for ids and equality
		// can test the whole list.
		return Db.byId("chat_group", Long.parseLong(gid)).optJSONArray("members").toString();
	}

	private static Adapter adapter(Activity chat) {
		// The pull-to-refresh list wraps its adapter with headers, so unwrapping it keeps index 0
		// at the first message.
		return ((HeaderViewListAdapter) ((ListView) chat.findViewById(R.id.chat_list)).getAdapter()).getWrappedAdapter();
	}

	private static View row(Activity chat, int i) {
		// A new view is made on every call, so visibility and text follow the item's current
		// state.
		return adapter(chat).getView(i, null, chat.findViewById(R.id.chat_list));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void send(Peer from, String to, ChatMessage.MESSAGE_MEDIA_TYPE type, String content) throws Exception {
		Message m = new Message(to, Message.Type.chat);
		// The nanoTime packet id keeps each letter's id distinct. audioTime is always 1 and the
		// type is always chat, whatever the media.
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
