/*
 * Drives the app's personal screens under Robolectric against StubServer and checks both what the
 * screens show and the rows that Db holds afterwards. These screens are profile editing, feedback,
 * logout, the school directory, the contacts tab, the my-posts lists and the comments related to
 * the user. Before each test, login() creates a fresh server user and writes the cache and
 * preference entries that a finished app start leaves behind. Robolectric only records the
 * activities the app starts, so each test opens the next screen from the recorded intent and hands
 * results back itself. Shared helpers poll the main looper, read started intents and check paging.
 */
package com.welnotra.ui.wo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.welnotra.ui.shenghuo.DiscoverTest.*;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotra.service.ACache;
import com.welnotra.service.BaseService;
import com.welnotra.service.ServerUrl;
import com.welnotra.stub.ChatRelay;
import com.welnotra.stub.Db;
import com.welnotra.stub.StubServer;
import com.welnotra.ui.R;
import com.welnotra.ui.address.AddressActivity;
import com.welnotra.ui.address.model.Attention;
import com.welnotra.ui.main.MainTabActivity;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.ui.welcome.Appstart;
import com.welnotra.ui.welcome.WelcomeActivity;
import com.welnotra.util.Constants;
import com.welnotra.view.QuickAlphabeticBar;
import com.welnotra.xmpp.ChatPipelineTest;
import com.welnotra.xmpp.activity.chat.ChatActivity;
import com.welnotra.xmpp.activity.contact.SelectContactActivity;
import com.welnotra.xmpp.activity.settings.NotificationCenter;
import com.welnotra.xmpp.app.PreferenceWrapper;
import com.welnotra.xmpp.entity.ChatMessageDao;
import com.welnotra.xmpp.entity.User;
import com.welnotra.xmpp.entity.UserDao;
import com.welnotra.xmpp.message.MessageHandler;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WoTest {

	/**
	 * Counts logins so that each test gets a different phone number, name and school id, even when
	 * two tests read the same microsecond.
	 */
	private static int n;
	/**
	 * The app's own ACache, so entries written here are the ones the screens and Appstart read.
	 */
	private ACache cache;
	private UserAccount me;

	/** A new user of 北京大学, logged in as Appstart leaves it. */
	@Before
	public void login() throws Exception {
		StubServer.start();
		// The 8-digit tail is the clock in microseconds plus the counter, modulo 10^8, so a value
		// of 12345 yields "13800012345". Because n++ runs here, the name and school id below
		// already see the incremented n: the first login gives the name suffix 1 and school 901.
		String phone = String.format("138%08d", (System.nanoTime() / 1000 + n++) % 100000000L);
		// A school id of its own per test keeps users inserted by other tests out of this user's
		// "own school" directory.
		JSONObject row = Db.insert("user", new JSONObject().put("accountNum", phone).put("loginPass", "pw")
				.put("name", "我" + n).put("schoolId", 900 + n).put("schoolName", "北京大学").put("grade", "2012").put("sex", 0));
		me = (UserAccount) BaseService.fromJsonToJava(row, UserAccount.class);
		cache = ACache.get(RuntimeEnvironment.getApplication());
		cache.put(Constants.SP_LOGINNAME, phone);
		cache.put(Constants.SP_PASSWORD, "pw");
		cache.put("userAccount", me);
		// The chat layer reads the account from userID, so it has to match the cached account and
		// be committed before any screen starts.
		PreferenceWrapper.put("userID", "" + me.getId());
		PreferenceWrapper.commit();
		// Lets code that checks for mounted external storage, such as saving a picked picture, go
		// ahead under Robolectric.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void avatarNameSchoolAndGradeChangedInTheProfileAreThereAfterANewStart() throws Exception {
		WoActivity wo = Robolectric.setupActivity(WoActivity.class);
		assertEquals(me.getName(), text(wo, R.id.tv_name));
		wo.findViewById(R.id.rl_head1).performClick();
		// The start of the next screen is only recorded, so the test launches ProfileActivity from
		// the recorded intent itself.
		ProfileActivity profile = (ProfileActivity) start(shadowOf(wo).getNextStartedActivity());

		// a small picture from the gallery goes up as it is
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head" + me.getId() + ".jpg");
		// A 120×90 JPEG is written under the cache dir, named after the user id so that the
		// server's stored head name can be compared with it.
		ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		// Registers Gallery under the authority used in the returned URI, so the profile screen's
		// query on the picked URI reaches it.
		Robolectric.buildContentProvider(Gallery.class).create("wo.gallery");
		profile.findViewById(R.id.rl_head).performClick();
		// Item 1 of the head dialog is the choice that leads to ACTION_PICK, as the next assertion
		// shows.
		click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list), 1);
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://wo.gallery" + picture.getPath())));
		// Both the stored head name and the success toast must appear; the upload and the server
		// update run asynchronously.
		waitFor(() -> picture.getName().equals(user().optString("imageHeadAdress")) && "修改成功".equals(toast()));

		profile.findViewById(R.id.rl_name).performClick();
		Intent toName = shadowOf(profile).getNextStartedActivityForResult().intent;
		Activity name = start(toName);
		assertEquals(me.getName(), text(name, R.id.et_name));
		((EditText) name.findViewById(R.id.et_name)).setText("");
		name.findViewById(R.id.btn_edit).performClick();
		// An empty name is refused with a toast and makes no server call.
		assertEquals("请填写昵称", toast());
		((EditText) name.findViewById(R.id.et_name)).setText("新名字");
		name.findViewById(R.id.btn_edit).performClick();
		waitFor(name::isFinishing);
		// The name screen finishing doesn't notify the profile under Robolectric, so its result is
		// delivered by hand; a null data intent is enough for the profile to show the new name.
		shadowOf(profile).receiveResult(toName, Activity.RESULT_OK, null);
		assertEquals("新名字", text(profile, R.id.tv_name));

		profile.findViewById(R.id.rl_school).performClick();
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("schoolName", "清华大学").putExtra("schoolId", "2"));
		waitFor(() -> user().optLong("schoolId") == 2);
		profile.findViewById(R.id.rl_grade).performClick();
		click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list), 3);
		waitFor(() -> user().optString("grade").equals("2013"));

		// Without a cached account, Appstart has to log in again with the stored name and password
		// and fetch the account from the server, so the checks below read the server's values, not
		// the values kept in memory.
		cache.remove("userAccount");
		Robolectric.setupActivity(Appstart.class);
		waitFor(() -> started(MainTabActivity.class));
		ProfileActivity again = Robolectric.setupActivity(ProfileActivity.class);
		assertEquals("新名字 清华大学 2013", text(again, R.id.tv_name) + " " + text(again, R.id.tv_schoolName) + " "
				+ text(again, R.id.tv_grade));
		String head = ((UserAccount) cache.getAsObject("userAccount")).getImageHeadAdress();
		assertEquals(picture.getName(), head);
		// The thumbnail address built from the stored head name is expected to answer 200, which
		// shows the upload reached the image store.
		assertEquals(200, get(ServerUrl.HEAD_IMAGE_ADRESS_MIN + head));
	}

	@Test
	public void feedbackNeedsItsTextAndIsStored() throws Exception {
		WoActivity wo = Robolectric.setupActivity(WoActivity.class);
		wo.findViewById(R.id.rl_opinion).performClick();
		Activity opinion = start(shadowOf(wo).getNextStartedActivity());
		opinion.findViewById(R.id.btn_edit).performClick();
		assertEquals("请填写你的意见", toast());
		// The empty submission leaves the screen open.
		assertFalse(opinion.isFinishing());
		((EditText) opinion.findViewById(R.id.et_detail)).setText("希望有夜间模式 & 更多" + me.getId());
		opinion.findViewById(R.id.btn_edit).performClick();
		waitFor(opinion::isFinishing);
		assertEquals("发布成功", toast());
		assertNotNull(Db.first("opinion", o -> o.optString("detail").equals("希望有夜间模式 & 更多" + me.getId())
				&& o.optString("userId").equals("" + me.getId())));
	}

	@Test
	public void logOutClosesTheOpenScreensTakesTheUserOffChatAndTheNextStartShowsTheWelcomeScreen() throws Exception {
		// Starts a new message thread in place of one a previous test may have ended.
		MessageHandler.getInstance().finish();
		String id = "" + me.getId(), other = ChatPipelineTest.user("来信");
		ChatPipelineTest.login(id);
		MainTabActivity tabs = Robolectric.setupActivity(MainTabActivity.class);
		// Tab 4 of the main tabs is the personal screen that holds the logout button.
		Activity wo = tab(tabs, 4);
		// A second open screen, outside the tabs, must be closed by the logout too.
		Activity opinion = Robolectric.setupActivity(OpinionActivity.class);
		wo.findViewById(R.id.b_tuichu).performClick();
		// Idling runs whatever the logout posted to the main thread, such as finishing screens and
		// starting the welcome screen.
		ShadowLooper.idleMainLooper();
		assertTrue(tabs.isFinishing());
		assertTrue(opinion.isFinishing());
		assertNull(cache.getAsObject("userAccount"));
		assertTrue(started(WelcomeActivity.class));
		// offline: a letter waits on the server and raises nothing
		waitFor(() -> !ChatRelay.isOnline(id));
		new ChatPipelineTest.Peer(other).send(id, Message.Type.chat, "在吗");
		waitFor(() -> Db.first("chat_letter", l -> l.optString("receiverId").equals(id)) != null);
		// A short pause lets any late notification appear before the count below.
		Thread.sleep(300);
		// The notification manager is taken from the context the center holds, so the count covers
		// the manager it posts through.
		Context ctx = ReflectionHelpers.getField(NotificationCenter.getInstance(RuntimeEnvironment.getApplication()), "mContext");
		assertEquals(0, shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		ChatPipelineTest.login(id);
		// Logging in again fetches the letter that waited, so the offline letter was kept and not
		// lost.
		waitFor(() -> ChatMessageDao.getMessages(RuntimeEnvironment.getApplication(), id, other, 20) != null);

		Robolectric.setupActivity(Appstart.class);
		// After a logout Appstart has no account, and it needs some main-loop time before it opens
		// the welcome screen.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertTrue(started(WelcomeActivity.class));
	}

	@Test
	public void theDirectoryListsTheUsersOfMySchoolAndNarrowsBySex() throws Exception {
		// These users share my school; the third one is at school 1 and must stay out of the
		// school filter.
		Db.insert("user", new JSONObject().put("name", "男同学").put("schoolId", me.getSchoolId()).put("sex", 0).put("grade", "2011"));
		JSONObject she = Db.insert("user", new JSONObject().put("name", "女同学").put("schoolId", me.getSchoolId()).put("sex", 1).put("grade", "2013"));
		Db.insert("user", new JSONObject().put("name", "别校").put("schoolId", 1).put("sex", 1));
		Activity users = tab(Robolectric.setupActivity(MainTabActivity.class), 3);
		ListView rows = (ListView) users.findViewById(R.id.lv_list);
		users.findViewById(R.id.tv_title_left).performClick();
		// The left popup filters by school; the trailing comment names the item chosen.
		click(popupList(), 1); // 本校
		// The count of 4 is the two classmates plus the header and footer rows, so the logged-in
		// user is not listed.
		waitFor(() -> rows.getAdapter().getCount() == 4);
		// Row 0 is the header, so row 1 is the first user.
		assertEquals("男同学 学长", text(row(rows, 1), R.id.tv_name) + " " + text(row(rows, 1), R.id.tv_shenfen));
		users.findViewById(R.id.tv_title_rigth).performClick();
		click(popupList(), 2); // 女
		// Narrowing to one sex leaves one classmate plus header and footer, hence 3.
		waitFor(() -> rows.getAdapter().getCount() == 3);
		assertEquals("女同学 学妹", text(row(rows, 1), R.id.tv_name) + " " + text(row(rows, 1), R.id.tv_shenfen));
		row(rows, 1).findViewById(R.id.linear).performClick();
		assertEquals(she.getString("id"), shadowOf(users).getNextStartedActivity().getStringExtra("userId"));
	}

	@Test
	public void theContactsTabListsWhomIFollowAndOpensAChat() throws Exception {
		// None of these users has a school; they are only followed or left out.
		JSONObject zhang = Db.insert("user", new JSONObject().put("name", "张三"));
		JSONObject li = Db.insert("user", new JSONObject().put("name", "李四"));
		JSONObject zhao = Db.insert("user", new JSONObject().put("name", "赵小明"));
		Db.insert("user", new JSONObject().put("name", "王五"));
		TabActivity messages = (TabActivity) tab(Robolectric.setupActivity(MainTabActivity.class), 2);
		messages.findViewById(R.id.btn_create_chat).performClick();
		// The create-chat button leads to contact selection.
		assertEquals(SelectContactActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
		Activity contacts = tab(messages, 1);
		ListView rows = (ListView) contacts.findViewById(R.id.lv_list);
		// nobody followed yet hides the list; a load after following shows it again
		waitFor(() -> contacts.findViewById(R.id.linear).getVisibility() == View.GONE);
		for (JSONObject u : new JSONObject[] { zhang, li, zhao }) {
			// Follows three of the four users; the fourth must not appear.
			Db.insert("attention", new JSONObject().put("userAccountId", me.getId()).put("attentionId", u.getLong("id")));
		}
		((AddressActivity) contacts).update();
		// Three followed users plus the header row give 4, and no footer row is counted here.
		waitFor(() -> rows.getAdapter().getCount() == 4);
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.linear).getVisibility());
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.slidingid).getVisibility());
		// Row 1 is the first name in alphabetical order.
		assertEquals("李四", ((TextView) row(rows, 1)).getText().toString());
		// the letter bar selects a letter's first name, below the list's header row
		QuickAlphabeticBar bar = (QuickAlphabeticBar) contacts.findViewById(R.id.fast_scroller);
		// The y value is the middle of the last of 27 equal slots: for a height of 270 it is 265,
		// inside 260–270. The assertion shows this selects the first name under its letter.
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, bar.getHeight() * 26.5f / 27, 0));
		assertEquals("张三", ((Attention) rows.getSelectedItem()).getName());
		// Loading the contacts also stored the followed user locally under the owner's id.
		assertEquals("张三", UserDao.getUserInfoById("" + me.getId(), zhang.getString("id")).getUser_name());
		((EditText) contacts.findViewById(R.id.choose_school_search)).setText("li");
		// The search text leaves one match plus the header row.
		waitFor(() -> rows.getAdapter().getCount() == 2);
		rows.performItemClick(row(rows, 1), 1, 1);
		Activity page = start(shadowOf(contacts).getNextStartedActivity());
		page.findViewById(R.id.bottom_layout_chat).performClick();
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent carries the target user as a parcelable inside the "data" bundle.
		User target = chat.getBundleExtra("data").getParcelable("target_user");
		assertEquals(li.getString("id") + " 李四", target.getUser_id() + " " + target.getUser_name());
	}

	@Test
	public void myPostsListShowsWhatIPublishedInEachKind() throws Exception {
		long id = me.getId();
		Db.insert("trends", new JSONObject().put("userAccountId", id).put("content", "说说" + id));
		Db.insert("lecture", new JSONObject().put("userId", id).put("title", "活动" + id));
		Db.insert("usedBooks", new JSONObject().put("userId", id).put("bookTitle", "书" + id));
		Db.insert("fleaMarket", new JSONObject().put("userId", id).put("title", "物品" + id));
		// This row belongs to another user and must not be in my list.
		Db.insert("fleaMarket", new JSONObject().put("userId", id + 1000).put("title", "别人的"));
		WoActivity wo = Robolectric.setupActivity(WoActivity.class);
		wo.findViewById(R.id.rl_fabu).performClick();
		Activity fabu = start(shadowOf(wo).getNextStartedActivity());
		int[] kinds = { R.id.rl_shuoshuo, R.id.rl_huodong, R.id.rl_ershoushu, R.id.rl_tiaozaoshichang };
		// The first kind shows its text in tv_content and the others in tv_title, matching the
		// field each insert filled.
		int[] texts = { R.id.tv_content, R.id.tv_title, R.id.tv_title, R.id.tv_title };
		String[] mine = { "说说", "活动", "书", "物品" };
		for (int k = 0; k < kinds.length; k++) {
			fabu.findViewById(kinds[k]).performClick();
			Activity list = start(shadowOf(fabu).getNextStartedActivity());
			assertEquals("发布", text(list, R.id.btn_edit));
			ListView rows = (ListView) list.findViewById(R.id.lv_list);
			int text = texts[k];
			// Each list holds my one row plus the header and footer rows.
			waitFor(() -> rows.getAdapter().getCount() == 3);
			assertEquals(mine[k] + id, text(row(rows, 1), text));
		}
		fabu.findViewById(R.id.btn_back).performClick();
		assertTrue(fabu.isFinishing());
	}

	@Test
	public void aCommentOnMyTrendShowsInRelatedToMeWithItsUnreadCount() throws Exception {
		JSONObject other = Db.insert("user", new JSONObject().put("name", "评论者"));
		JSONObject trend = Db.insert("trends", new JSONObject().put("userAccountId", me.getId()).put("content", "我的说说"));
		Db.insert("pinglun", new JSONObject().put("dongtaiId", trend.getLong("id")).put("content", "写得好").put("parentId", 0)
				.put("pUserAccountId", other.getLong("id")).put("hUserAccountId", me.getId())
				.put("pinglunTime", "" + System.currentTimeMillis()).put("unread", 1));
		ActivityController<WoActivity> wo = Robolectric.buildActivity(WoActivity.class).setup();
		TextView unread = (TextView) wo.get().findViewById(R.id.htv_xiangguan_unread);
		waitFor(() -> unread.getVisibility() == View.VISIBLE && unread.getText().toString().equals("1"));
		wo.get().findViewById(R.id.rl_xiangguan).performClick();
		Activity related = start(shadowOf(wo.get()).getNextStartedActivity());
		ListView rows = (ListView) related.findViewById(R.id.lv_list);
		waitFor(() -> rows.getAdapter().getCount() == 3);
		View row = row(rows, 1);
		// The row shows the commenter, the comment, and the trend's content after a full-width
		// colon.
		assertEquals("评论者 写得好 ：我的说说", text(row, R.id.tv_name) + " " + text(row, R.id.tv_content) + " " + text(row, R.id.tv_dongtaicontent));
		row.findViewById(R.id.iv_headimage).performClick();
		Intent page = shadowOf(related).getNextStartedActivity();
		assertEquals(other.getString("id") + " 评论者", page.getStringExtra("userId") + " " + page.getStringExtra("name"));
		// Resuming reloads the count; having opened the related list, the badge is gone.
		wo.pause().resume();
		waitFor(() -> unread.getVisibility() == View.GONE);
	}

	@Test
	public void aNextPageThatFailsStopsLoadingAndTheNextTapBringsThatPageOnMyListsAndTheDirectory() throws Exception {
		long id = me.getId();
		JSONObject other = Db.insert("user", new JSONObject().put("name", "评论者"));
		// Eleven of each kind is one more than a page of ten, so a second page exists.
		for (int i = 0; i < 11; i++) {
			JSONObject trend = Db.insert("trends", new JSONObject().put("userAccountId", id).put("content", "说说" + i));
			Db.insert("lecture", new JSONObject().put("userId", id).put("title", "活动" + i));
			Db.insert("usedBooks", new JSONObject().put("userId", id).put("bookTitle", "书" + i));
			Db.insert("fleaMarket", new JSONObject().put("userId", id).put("title", "物品" + i));
			Db.insert("pinglun", new JSONObject().put("dongtaiId", trend.getLong("id")).put("content", "评论" + i).put("parentId", 0)
					.put("pUserAccountId", other.getLong("id")).put("hUserAccountId", id).put("pinglunTime", "" + System.currentTimeMillis()));
			// A photo needs its insert time, unlike the other kinds seeded here.
			Db.insert("photo", new JSONObject().put("userAccountId", id).put("content", "照片" + i).put("inserTime", "2014-05-01 10:00"));
			Db.insert("user", new JSONObject().put("name", "同学" + i).put("schoolId", me.getSchoolId()).put("sex", 0));
		}
		WoActivity wo = Robolectric.setupActivity(WoActivity.class);
		wo.findViewById(R.id.rl_fabu).performClick();
		Activity fabu = start(shadowOf(wo).getNextStartedActivity());
		int[] kinds = { R.id.rl_shuoshuo, R.id.rl_huodong, R.id.rl_ershoushu, R.id.rl_tiaozaoshichang };
		String[] acts = { "DongTaiServlet", "getDongtaiByTrends", "LectureServlet", "getLectureByUserId", "UsedBooksServlet",
				"getUsedBooksByUserId", "FleaMarketServlet", "getFleaMarketByUserId" };
		for (int k = 0; k < kinds.length; k++) {
			fabu.findViewById(kinds[k]).performClick();
			failAndRetryThePage(start(shadowOf(fabu).getNextStartedActivity()), acts[2 * k], acts[2 * k + 1]);
		}
		wo.findViewById(R.id.rl_xiangguan).performClick();
		failAndRetryThePage(start(shadowOf(wo).getNextStartedActivity()), "DongTaiServlet", "getPinglunByUserAccountId");
		wo.findViewById(R.id.rl_zhaopian).performClick();
		failAndRetryThePage(start(shadowOf(wo).getNextStartedActivity()), "PhotoServlet", "getPhotoByUserAccountId");

		Activity users = tab(Robolectric.setupActivity(MainTabActivity.class), 3);
		users.findViewById(R.id.tv_title_left).performClick();
		click(popupList(), 1); // 本校
		ListView rows = (ListView) users.findViewById(R.id.lv_list);
		// Waits for the own-school list itself, with its first classmate in row 1, before the
		// paging check counts its rows.
		waitFor(() -> rows.getAdapter().getCount() > 2 && text(row(rows, 1), R.id.tv_name).equals("同学0"));
		failAndRetryThePage(users, "AttentionServlet", "findUserAllByAttention");
	}

	/** With a first page of ten rows in, the next page fails once: the footer stops loading, and its next tap brings that page. */
	public static void failAndRetryThePage(Activity screen, String servlet, String act) throws Exception {
		ListView rows = (ListView) screen.findViewById(R.id.lv_list);
		waitFor(() -> rows.getAdapter().getCount() == 12);
		View footer = row(rows, 11);
		StubServer.failNext(servlet, act);
		ShadowToast.reset();
		footer.findViewById(R.id.ll_footer).performClick();
		waitFor(() -> "网络错误".equals(toast()));
		assertEquals("点击加载下一页", text(footer, R.id.header_feed_tv_loading));
		footer.findViewById(R.id.ll_footer).performClick();
		waitFor(() -> rows.getAdapter().getCount() == 13);
	}

	/** The gallery: content://wo.gallery/<path> is the picture at that path. */
	public static class Gallery extends ContentProvider {
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { u.getPath() });
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Reads the current server row for the logged-in user, so each call sees the latest saved
	 * profile.
	 */
	private JSONObject user() {
		return Db.byId("user", me.getId());
	}

	/** Whether the screen is among those started since the last look. */
	static boolean started(Class<?> screen) {
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
				return true;
			}
		}
		return false;
	}

	/** The screen of a tab, started as the tab host would start it. */
	static Activity tab(TabActivity host, int index) throws Exception {
		host.getTabHost().setCurrentTab(index);
		ShadowTabHost tabs = Shadow.extract(host.getTabHost());
		return start(shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent());
	}

	/**
	 * The latest popup's list under rootcategory, as the title-bar filters show it.
	 */
	static ListView popupList() {
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rootcategory);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The app's toasts carry a custom view, so the text is read from its toast_text view; null
	 * means no toast since the last reset.
	 */
	static String toast() {
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/**
	 * The condition is checked first, so a condition that already holds returns at once. Otherwise
	 * the loop idles the main looper and sleeps 50 ms each round, and fails with "timed out" after
	 * about 10 s.
	 */
	static void waitFor(BooleanSupplier done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}
}
