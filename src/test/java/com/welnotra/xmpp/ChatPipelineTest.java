/*
 * Exercises the chat layer end to end: the app logs in as one account through StubServer and
 * ChatRelay, and other accounts act as peers over raw smack connections. The tests cover sending
 * and receiving, receipts, offline delivery, groups, sequence gaps and refusals, and also the
 * DAOs, the content provider, reply parsing, time formatting and the message thread's wake-up. The
 * MessageHandler and MessageManager singletons, PreferenceWrapper and the local database are
 * shared state. For that reason setUp ends the message thread, and user() creates fresh ids so
 * that rows from earlier tests don't match. await polls the main looper while background threads
 * work.
 */
package com.welnotra.xmpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.welnotra.service.ACache;
import com.welnotra.service.BaseService;
import com.welnotra.service.ServerUrl;
import com.welnotra.stub.ChatRelay;
import com.welnotra.stub.Db;
import com.welnotra.stub.StubServer;
import com.welnotra.stub.UserActs;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.xmpp.api.BaseJsonHandler;
import com.welnotra.xmpp.app.PreferenceWrapper;
import com.welnotra.xmpp.dao.DaoBase;
import com.welnotra.xmpp.dao.WelnoTraProviderInfo;
import com.welnotra.xmpp.entity.ChatMessage;
import com.welnotra.xmpp.entity.ChatMessageDao;
import com.welnotra.xmpp.entity.ChatSession;
import com.welnotra.xmpp.entity.ChatSessionDao;
import com.welnotra.xmpp.http.GalaxyApi;
import com.welnotra.xmpp.http.response.GroupContactResponse;
import com.welnotra.xmpp.http.response.GroupCreateResponse;
import com.welnotra.xmpp.http.response.HistoryMessageResponse;
import com.welnotra.xmpp.http.response.WelnotraServerTimeResponse;
import com.welnotra.xmpp.message.MessageHandler;
import com.welnotra.xmpp.message.MessageManager;
import com.welnotra.xmpp.message.MessageParserFactory;
import com.welnotra.xmpp.message.chat.OnMessageSendListener;
import com.welnotra.xmpp.util.TimeUtil;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The app is one account; the other accounts are peers driven through the smack stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatPipelineTest {

	/**
	 * The Robolectric application; all DAO and preference calls in these tests go through it.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// each test is a new start of the app: the last test's message thread may have died in
		// its teardown, so it is not reused
		MessageHandler.getInstance().finish();
	}

	@Test
	public void textGoesBothWaysWithReceiptUnreadSessionAndServerTimeOffset() throws Exception {
		String a = user("甲"), b = user("乙");
		Peer peerA = new Peer(a);
		login(b);
		// Long.MIN_VALUE can never be a real offset, so it marks that the offset hasn't been
		// written yet.
		await("time offset", () -> PreferenceWrapper.get("time_difference_value", Long.MIN_VALUE) != Long.MIN_VALUE);
		// The stub server runs on the same clock, so the offset stays under five seconds.
		assertTrue(Math.abs(PreferenceWrapper.get("time_difference_value", 0L)) < 5000);

		Sent sent = new Sent();
		MessageManager.getInstance().chatWith(a, ChatSession.CHAT_TYPE.PRIVATE_CHAT).sendMessage("你好", sent);
		// ok stays null until the send finishes, so a non-null value means the server's receipt
		// arrived.
		await("receipt", () -> sent.ok.get() != null);
		assertTrue(sent.ok.get());
		JSONObject letter = new JSONObject(peerA.next(Message.Type.chat).getBody());
		assertEquals("你好", letter.getString("content"));
		assertEquals(b, letter.getString("senderId"));
		// The local row takes the status SEND and the server's sentTime as its timestamp, in place
		// of its own send time.
		await("row updated", () -> rows(b, a).size() == 1 && rows(b, a).get(0).getStatus() == ChatMessage.MESSAGE_STATUS.STATUS_SEND
				&& rows(b, a).get(0).getTimestamp() == letter.getLong("sentTime"));
		assertEquals(letter.getString("sentTime"), sent.msg.getTs());

		peerA.send(b, Message.Type.chat, "收到");
		// The app acknowledges the letter with sequence 1, the first letter addressed to b.
		assertEquals(1, new JSONObject(peerA.next(Message.Type.received).getBody()).getInt("sequence"));
		await("stored", () -> rows(b, a).size() == 2);
		ChatMessage in = rows(b, a).get(1);
		assertEquals("收到", in.getContent());
		assertEquals(ChatMessage.MESSAGE_TYPE.MESSAGE_RECEIVE, in.getType());
		assertEquals(ChatMessage.MESSAGE_STATUS.STATUS_UNREAD, in.getStatus());
		ChatSession session = ChatSessionDao.getChatSessionByTargetId(app, b, a);
		assertEquals(1, session.getUnreadNum());
		assertEquals("收到", session.getLastMessage());
		// The per-account sequence key records the last sequence taken in, here 1.
		assertEquals(1, PreferenceWrapper.get(b + "_chat_message_squence", 0));

		// A large false offset is planted so that only a new fetch, triggered by the clock-change
		// broadcast, can bring it back under five seconds.
		PreferenceWrapper.put("time_difference_value", 99999999L);
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		await("offset after clock change", () -> Math.abs(PreferenceWrapper.get("time_difference_value", 0L)) < 5000);
	}

	@Test
	public void messageSentWhileOfflineArrivesAtTheNextLogin() throws Exception {
		String c = user("丙"), d = user("丁"), open = user("子");
		Peer peerD = new Peer(d), peerOpen = new Peer(open);
		peerD.send(c, Message.Type.chat, "你不在");
		// The relay acknowledges the letter even though c is offline and keeps it for later.
		assertEquals("received", peerD.next(Message.Type.received).getType().name());
		peerOpen.send(c, Message.Type.chat, "屏幕开着");
		peerOpen.next(Message.Type.received);
		// a chat screen with this peer is open: it is handed the message and stores it itself
		LinkedBlockingQueue<ChatMessage> screen = new LinkedBlockingQueue<ChatMessage>();
		// The listener is registered before login, so the offline fetch finds an open screen for
		// that peer.
		MessageHandler.getInstance().addMessageListener(open, screen::add);
		login(c);
		await("offline fetched", () -> rows(c, d).size() == 1 && screen.size() == 1);
		assertEquals("你不在", rows(c, d).get(0).getContent());
		assertEquals(1, ChatSessionDao.getChatSessionByTargetId(app, c, d).getUnreadNum());
		assertEquals("屏幕开着", screen.poll().getContent());
		// A message handed to an open screen isn't stored by the handler.
		assertEquals(0, rows(c, open).size());
		MessageHandler.getInstance().removeMessageListener(open);
	}

	@Test
	public void groupMessageReachesEveryMemberAndTheAppStoresTheGroupsMessages() throws Exception {
		String e = user("戊"), f = user("己"), g = user("庚");
		Peer peerF = new Peer(f), peerG = new Peer(g);
		login(e);
		AtomicReference<String> groupId = new AtomicReference<String>();
		// Members are passed as comma-separated ids; the callback runs only on a good status.
		GalaxyApi.createGroupChat(e, f + "," + g, "小组", new BaseJsonHandler<GroupCreateResponse>() {
			@Override
			public void onStatusOk(GroupCreateResponse response) {
				groupId.set(response.getGroupId());
			}
		});
		await("group created", () -> groupId.get() != null);

		Sent sent = new Sent();
		MessageManager.getInstance().chatWith(groupId.get(), ChatSession.CHAT_TYPE.GROUP_CHAT).sendMessage("大家好", sent);
		for (Peer p : new Peer[] { peerF, peerG }) {
			JSONObject letter = new JSONObject(p.next(Message.Type.groupchat).getBody());
			assertEquals("大家好", letter.getString("content"));
			assertEquals(groupId.get(), letter.getString("groupId"));
		}
		// Both members received the letter before the sender's receipt is required.
		await("receipt", () -> Boolean.TRUE.equals(sent.ok.get()));

		peerF.send(groupId.get(), Message.Type.groupchat, "好");
		assertEquals("groupchat", peerG.next(Message.Type.groupchat).getType().name());
		await("group message stored", () -> {
			// The group's rows are the app's own letter and the one from f, hence 2.
			List<ChatMessage> rows = ChatMessageDao.getMessageById(app, e, groupId.get(), 20);
			return rows != null && rows.size() == 2;
		});
		ChatMessage in = ChatMessageDao.getMessageById(app, e, groupId.get(), 20).get(1);
		assertEquals("好", in.getContent());
		// On a received group row the target id is the sender, not the group.
		assertEquals(f, in.getTargetid());
		assertEquals(1, ChatSessionDao.getChatSessionByTargetId(app, e, groupId.get()).getUnreadNum());
		// Group traffic records a last timestamp per account.
		assertTrue(Long.parseLong(PreferenceWrapper.get("timestamp_" + e, "0")) > 0);
	}

	@Test
	public void aSequenceGapFetchesTheMissedMessagesOnce() throws Exception {
		String h = user("辛"), i = user("壬");
		Peer peerI = new Peer(i);
		// Logging in another account first makes this a switch of accounts on the device.
		login(user("前")); // the device had another account before
		login(h);
		peerI.send(h, Message.Type.chat, "一");
		await("first", () -> rows(h, i).size() == 1);
		// two letters the link never brought
		for (int n = 2; n <= 3; n++) {
			// Rows written straight into chat_letter never pass the relay, so only a fetch can
			// bring sequences 2 and 3.
			Db.insert("chat_letter", new JSONObject().put("senderId", i).put("receiverId", h).put("groupId", "")
					.put("content", "漏" + n).put("sentTime", System.currentTimeMillis()).put("sequence", n));
		}
		// Sequence 4 arriving after 1 reveals the gap, and the app fetches 2 and 3.
		peerI.send(h, Message.Type.chat, "四");
		await("gap filled", () -> rows(h, i).size() == 4);
		// A pause and an idle give any second fetch time to store duplicates; the count staying at
		// 4 shows it ran once.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(4, rows(h, i).size());
		assertEquals(4, PreferenceWrapper.get(h + "_chat_message_squence", 0));
	}

	@Test
	public void aRefusedMessageIsMarkedFailed() throws Exception {
		String j = user("癸");
		login(j);
		await("online", () -> ChatRelay.isOnline(j));
		Sent sent = new Sent();
		// No user has the id "999999", so the relay refuses the letter.
		MessageManager.getInstance().chatWith("999999", ChatSession.CHAT_TYPE.PRIVATE_CHAT).sendMessage("在吗", sent);
		await("refused", () -> sent.ok.get() != null);
		assertFalse(sent.ok.get());
		await("row failed", () -> rows(j, "999999").size() == 1 && rows(j, "999999").get(0).getStatus() == ChatMessage.MESSAGE_STATUS.STATUS_SEND_FAIL);
	}

	@Test
	public void statusUpdatesAreReadBackAsTheStatusWritten() throws Exception {
		String me = user("读"), t = user("信");
		ChatMessage text = stored(me, t, ChatMessage.MESSAGE_TYPE.MESSAGE_RECEIVE, ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_TEXT);
		ChatMessage voice = stored(me, t, ChatMessage.MESSAGE_TYPE.MESSAGE_RECEIVE, ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_AUDIO);
		ChatMessage mine = stored(me, t, ChatMessage.MESSAGE_TYPE.MESSAGE_SEND, ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_TEXT);
		// the conversation is read: the text becomes read, the voice sealed until it is played
		assertEquals(2, ChatMessageDao.updateMessageStatus(app, me, t));
		// The row is chosen by its id, which the insert filled in.
		ChatMessageDao.updateSingleMessageStatus(app, me, String.valueOf(mine.getId()), ChatMessage.MESSAGE_STATUS.STATUS_SEND_FAIL);
		List<ChatMessage> rows = rows(me, t);
		assertEquals(ChatMessage.MESSAGE_STATUS.STATUS_READ, rows.get(0).getStatus());
		assertEquals(ChatMessage.MESSAGE_STATUS.STATUS_SEALED, rows.get(1).getStatus());
		assertEquals(ChatMessage.MESSAGE_STATUS.STATUS_SEND_FAIL, rows.get(2).getStatus());
	}

	@Test
	public void privateAndGroupRowsAreToldApartByTheirGroup() throws Exception {
		String me = user("分"), t = user("合"), group = "群" + t;
		ChatMessage alone = new ChatMessage(-1, me, t, ChatMessage.MESSAGE_TYPE.MESSAGE_RECEIVE, ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_TEXT,
				"一", 1000L, 7, ChatMessage.MESSAGE_STATUS.STATUS_UNREAD, null, 0, "名", "", "", me);
		ChatMessage inGroup = new ChatMessage(-1, me, t, ChatMessage.MESSAGE_TYPE.MESSAGE_RECEIVE, ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_TEXT,
				"二", 2000L, 0, ChatMessage.MESSAGE_STATUS.STATUS_UNREAD, null, 0, "名", "", group, me);
		inGroup.setChat_type(ChatSession.CHAT_TYPE.GROUP_CHAT);
		ChatMessageDao.bulkInsert(app, java.util.Arrays.asList(alone, inGroup));
		// Yields 7, the sequence of the only row that carries one.
		assertEquals(7, ChatMessageDao.querySequence(app, me));
		// The group row counts too: 2000 is the larger of the two timestamps.
		assertEquals(2000L, ChatMessageDao.queryMaxTimestamp(app, me));
		// Each update touches only its own kind, either the private row or the group row, so each
		// reports 1.
		assertEquals(1, ChatMessageDao.updateMessageStatusNoGroup(app, me, t));
		assertEquals(1, ChatMessageDao.updateMessageStatusInGroup(app, me, group));
	}

	@Test
	public void aSessionsLastMessageChangesForItsOwnerOnly() throws Exception {
		String a = user("主"), b = user("客"), t = user("友");
		// Two owners have a session with the same target, so the update must match on both owner
		// and target.
		for (String owner : new String[] { a, b }) {
			ChatSession s = new ChatSession();
			s.setTargetId(t);
			s.setOwner_id(owner);
			s.setType(ChatSession.CHAT_TYPE.PRIVATE_CHAT);
			s.setLastMessage("旧");
			ChatSessionDao.insertChatSession(app, s);
		}
		ChatSessionDao.updateChatSessionMessageAndTime(app, a, t, "新", System.currentTimeMillis());
		assertEquals("新", ChatSessionDao.getChatSessionByTargetId(app, a, t).getLastMessage());
		assertEquals("旧", ChatSessionDao.getChatSessionByTargetId(app, b, t).getLastMessage());
	}

	@Test
	public void errorRepliesWithoutTheirDataParse() throws Exception {
		GroupContactResponse members = new GroupContactResponse();
		// An error code with no data leaves the contact list null instead of failing the parse.
		members.parser(new JSONObject().put("resultCode", 13));
		assertNull(members.getContacts());
		HistoryMessageResponse history = new HistoryMessageResponse();
		history.parser(new JSONObject().put("status", 1).put("message", "失败"));
		assertEquals(1, history.getStatus());
		assertNull(history.getMessages());
	}

	@Test
	public void theServerTimeLeavesTheDevicesTimeZone() throws Exception {
		TimeZone device = TimeZone.getDefault();
		// A zone that is unlikely to be the default shows whether parsing changes it; the finally
		// block restores the real one.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		try {
			assertEquals(5000L, new WelnotraServerTimeResponse().parser(new JSONObject().put("resultData", 5000L)).getServerTime());
			assertEquals("Europe/Paris", TimeZone.getDefault().getID());
		} finally {
			TimeZone.setDefault(device);
		}
	}

	@Test
	public void aChatTimeFromAnEarlierYearShowsItsDate() {
		Calendar then = Calendar.getInstance();
		then.add(Calendar.YEAR, -1);
		// Hour and minute are padded to two digits, month and day are not; 5 March at 09:07 a year
		// ago ends with "3月5日09:07".
		assertEquals(String.format("%d年%d月%d日%02d:%02d", then.get(Calendar.YEAR), then.get(Calendar.MONTH) + 1,
				then.get(Calendar.DAY_OF_MONTH), then.get(Calendar.HOUR_OF_DAY), then.get(Calendar.MINUTE)),
				TimeUtil.formatChatTime(String.valueOf(then.getTimeInMillis())));
	}

	@Test
	public void theProviderEndsAFailedBatchAndItsCursorsHearOfChanges() throws Exception {
		try {
			// "letters" isn't a path the provider knows, so the batch is refused.
			app.getContentResolver().bulkInsert(Uri.parse("content://" + WelnoTraProviderInfo.AUTHORITY + "/letters"),
					new ContentValues[] { new ContentValues() });
			fail("unknown uri");
		} catch (IllegalArgumentException expected) {
		}
		// A refused batch must leave no transaction open on the shared database.
		assertFalse(DaoBase.getInstance(app).getWritableDatabase().inTransaction());

		String me = user("看"), t = user("变");
		Cursor shown = app.getContentResolver().query(WelnoTraProviderInfo.CHATMESSAGE_URI, null, "owner_id=?", new String[] { me }, null);
		AtomicBoolean changed = new AtomicBoolean();
		shown.registerContentObserver(new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				changed.set(true);
			}
		});
		stored(me, t, ChatMessage.MESSAGE_TYPE.MESSAGE_RECEIVE, ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_TEXT);
		// Idling lets any notification posted to the main looper run before the check.
		ShadowLooper.idleMainLooper();
		assertTrue(changed.get());
		shown.close();
	}

	@Test
	public void aMessageQueuedAsTheHandlerGoesToWaitIsHandled() throws Exception {
		String me = user("等"), t = user("醒");
		PreferenceWrapper.put("userID", me);
		MessageHandler handler = MessageHandler.getInstance();
		// Holding the handler's lock stops its thread at the point where it would wait, so the
		// wake-up can be timed.
		Object lock = ReflectionHelpers.getField(handler, "mLock");
		synchronized (lock) {
			handler.handleMessage(sent(me, t, "一"));
			// the first message is handled; the thread found the queue empty and comes to wait
			for (int n = 0; n < 100 && handler.getState() != Thread.State.BLOCKED; n++) {
				Thread.sleep(50);
			}
			assertEquals(Thread.State.BLOCKED, handler.getState());
			// the second comes now, its wake-up before the thread waits
			handler.new AddRunnable(new MessageParserFactory.ChatMessageParser(sent(me, t, "二"))).run();
		}
		await("second stored", () -> rows(me, t).size() == 2);
	}

	@Test
	public void anErrorReplySayingQuitForcesTheLogout() throws Exception {
		Events events = new Events();
		EventBus.getDefault().register(events);
		try {
			Message quit = new Message(user("踢"), Message.Type.error);
			quit.setBody("quit");
			// An error packet whose body is "quit" must post the forced-logout event.
			MessageHandler.getInstance().handleMessage(user("出"), quit);
			assertTrue(events.got.contains("event.quit_force"));
		} finally {
			EventBus.getDefault().unregister(events);
		}
	}

	@Test
	public void aGapWhoseFetchFailsIsFetchedWithTheNextMessage() throws Exception {
		String h = user("断"), i = user("续");
		Peer peerI = new Peer(i);
		login(h);
		peerI.send(h, Message.Type.chat, "一");
		await("first", () -> rows(h, i).size() == 1);
		Db.insert("chat_letter", new JSONObject().put("senderId", i).put("receiverId", h).put("groupId", "")
				.put("content", "漏").put("sentTime", System.currentTimeMillis()).put("sequence", 2));
		String server = ServerUrl.SERVER_ADRESS;
		// Pointing the server address at a missing path makes the gap fetch fail, while the relay
		// keeps working.
		ServerUrl.SERVER_ADRESS = server + "gone/"; // the fetch fails
		try {
			peerI.send(h, Message.Type.chat, "三");
			peerI.next(Message.Type.received);
			// The first receipt is the one left over from "一"; the second shows "三" arrived.
			peerI.next(Message.Type.received);
			// Lets the failed fetch finish before the address is restored.
			Thread.sleep(1000);
		} finally {
			ServerUrl.SERVER_ADRESS = server;
		}
		// The failed fetch leaves the sequence at 1, so the gap stays open.
		assertEquals(1, PreferenceWrapper.get(h + "_chat_message_squence", 0));
		peerI.send(h, Message.Type.chat, "四");
		// The next letter finds the gap again, and the fetch brings "漏"; with "一", "三" and "四"
		// that makes 4 rows.
		await("gap filled", () -> rows(h, i).size() == 4);
		assertEquals(4, PreferenceWrapper.get(h + "_chat_message_squence", 0));
	}

	/** A subscriber of the app's String events. */
	public static class Events {
		/**
		 * Events can be posted from other threads, so the list is safe to add to while the test
		 * reads it.
		 */
		final List<String> got = new java.util.concurrent.CopyOnWriteArrayList<String>();

		/**
		 * EventBus finds this handler by its onEvent name and its String parameter.
		 */
		public void onEvent(String event) {
			got.add(event);
		}
	}

	private ChatMessage stored(String me, String target, ChatMessage.MESSAGE_TYPE type, ChatMessage.MESSAGE_MEDIA_TYPE media) {
		// A sent row starts with the status SEND and a received row as unread, the same as the
		// pipeline's own rows.
		ChatMessage m = new ChatMessage(-1, me, target, type, media, "内容", System.currentTimeMillis(), 0,
				type == ChatMessage.MESSAGE_TYPE.MESSAGE_SEND ? ChatMessage.MESSAGE_STATUS.STATUS_SEND : ChatMessage.MESSAGE_STATUS.STATUS_UNREAD,
				null, 0, "名", "", "", me);
		ChatMessageDao.insert(app, m);
		return m;
	}

	/**
	 * Builds a sent text message without storing it, for handing to the message handler.
	 */
	private static ChatMessage sent(String me, String target, String text) {
		return new ChatMessage(-1, me, target, ChatMessage.MESSAGE_TYPE.MESSAGE_SEND, ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_TEXT, text,
				System.currentTimeMillis(), 0, ChatMessage.MESSAGE_STATUS.STATUS_SEND, null, 0, "名", "", "", me);
	}

	public static String user(String name) throws Exception {
		// The account number is 138 followed by the nanosecond clock modulo 10^8, for example
		// 13812345678. Each user gets password "pw", which Peer logs in with.
		JSONObject u = Db.insert("user", new JSONObject().put("accountNum", String.valueOf(13800000000L + System.nanoTime() % 100000000))
				.put("loginPass", "pw").put("name", name).put("imageHeadAdress", "a.jpg"));
		return String.valueOf(u.getLong("id"));
	}

	/** As Appstart does after the HTTP login; the system then runs the services it started. */
	public static void login(String id) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceWrapper.put("userID", id);
		PreferenceWrapper.put("token", "pw");
		ACache.get(app).put("userAccount", (UserAccount) BaseService.fromJsonToJava(
				UserActs.account(Db.byId("user", Long.parseLong(id))), UserAccount.class));
		// Logging in starts services, which Robolectric only records. The loop below creates each
		// recorded service and delivers one start command, until none is left.
		MessageManager.getInstance().login(app);
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i)
					.create().startCommand(0, 1);
		}
		// Login is complete only once the relay sees the account online.
		await("online", () -> ChatRelay.isOnline(id));
	}

	private List<ChatMessage> rows(String me, String target) {
		List<ChatMessage> rows = ChatMessageDao.getMessages(app, me, target, 20);
		// A missing result becomes an empty list so that callers can call size() before any row
		// exists.
		return rows == null ? new java.util.ArrayList<ChatMessage>() : rows;
	}

	/**
	 * Idles before every check so that main-thread work counts; gives up after 100 rounds of 100
	 * ms, about 10 s.
	 */
	static void await(String what, Callable<Boolean> done) throws Exception {
		for (int n = 0; n < 100; n++) {
			ShadowLooper.idleMainLooper();
			if (done.call()) {
				return;
			}
			Thread.sleep(100);
		}
		fail("timed out: " + what);
	}

	public static class Sent implements OnMessageSendListener {
		/**
		 * Stays null until the send finishes; the callback may come from another thread.
		 */
		final AtomicReference<Boolean> ok = new AtomicReference<Boolean>();
		ChatMessage msg;

		@Override
		public void onMessageSendStart(ChatMessage msg) {
		}

		@Override
		public void onMessageSendFinish(ChatMessage msg, boolean success) {
			this.msg = msg;
			ok.set(success);
		}
	}

	/** A second device: another account on the chat link. */
	public static class Peer {
		/**
		 * A raw connection to the relay, on the same machine as the app's link.
		 */
		final XMPPConnection link = new XMPPConnection("127.0.0.1", ChatRelay.PORT);
		final LinkedBlockingQueue<Message> in = new LinkedBlockingQueue<Message>();

		public Peer(String id) throws Exception {
			link.connect();
			// Every packet is queued, and next() picks by type.
			link.addPacketListener(new PacketListener() {
				@Override
				public void processPacket(Message m) {
					in.add(m);
				}
			});
			link.login(id, "pw");
		}

		public void send(String to, Message.Type type, String text) throws Exception {
			Message m = new Message(to, type);
			// A fresh packet id per send keeps receipts and duplicate checks apart.
			m.setPacketID("p" + System.nanoTime());
			// The body is the JSON the app parses: content, mediaType 0 and a sender name.
			m.setBody(new JSONObject().put("content", text).put("mediaType", 0).put("name", "peer").toString());
			link.sendPacket(m);
		}

		Message next(Message.Type type) throws Exception {
			// Packets of other types are dropped on the way; each poll waits up to 10 s, and a
			// timeout fails with the type.
			for (Message m; (m = in.poll(10, TimeUnit.SECONDS)) != null;) {
				if (m.getType() == type) {
					return m;
				}
			}
			throw new AssertionError("no " + type);
		}
	}
}
