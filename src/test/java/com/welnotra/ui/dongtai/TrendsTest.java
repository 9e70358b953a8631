/*
 * Robolectric tests of the trends feeds, trend and photo publishing, comments and replies, and
 * following, all run against StubServer and its Db. Every test makes its own users at a fresh
 * school number taken from nextSchool, so lists filtered by school don't see other tests' rows. A
 * user is logged in just by putting the account into ACache, and a camera photo is simulated by
 * writing a JPEG where the camera intent asks. Waiting, toasts, list rows, clicks and uploads come
 * from DiscoverTest's static helpers.
 */
package com.welnotra.ui.dongtai;

import static com.welnotra.ui.shenghuo.DiscoverTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotra.service.ACache;
import com.welnotra.service.BaseService;
import com.welnotra.service.ServerUrl;
import com.welnotra.stub.Db;
import com.welnotra.stub.StubServer;
import com.welnotra.ui.R;
import com.welnotra.ui.address.UserInfActivity;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.ui.release.DongtaiIntentService;
import com.welnotra.ui.release.ReleaseShuoShuoActivity;
import com.welnotra.ui.shenghuo.DiscoverTest;
import com.welnotra.ui.wo.FabuDongtaiActivity;
import com.welnotra.ui.wo.WoTest;
import com.welnotra.ui.wo.ZhaoPianActivity;
import com.welnotra.ui.wo.ZhaoPianLookActivity;
import com.welnotra.xmpp.activity.chat.ChatActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrendsTest {

	/**
	 * The next unused school id; each test takes one or more, starting from 500.
	 */
	private static long nextSchool = 500;

	@Before
	public void start() throws Exception {
		StubServer.start();
		// Registers DiscoverTest.MediaStand as the content provider for the authority "media"
		// before each test.
		Robolectric.buildContentProvider(DiscoverTest.MediaStand.class).create("media");
	}

	/** A new user (sex 0 男, 1 女) of the school. */
	private static UserAccount user(String name, int sex, long school) throws Exception {
		// Db.insert returns the row with its assigned id, and that row becomes the returned
		// account.
		JSONObject row = Db.insert("user", new JSONObject().put("name", name).put("sex", sex).put("schoolId", school)
				.put("collegeId", 1).put("imageHeadAdress", name + ".png"));
		return (UserAccount) BaseService.fromJsonToJava(row, UserAccount.class);
	}

	private static UserAccount login(UserAccount me) {
		// Only fills the cache entry that a real login fills; no request is made.
		ACache.get(RuntimeEnvironment.getApplication()).put("userAccount", me);
		return me;
	}

	private static void trend(UserAccount author, String content) throws Exception {
		// The school id is stored as text, and every trend gets the same insert time.
		Db.insert("trends", new JSONObject().put("userAccountId", author.getId()).put("schoolId", "" + author.getSchoolId())
				.put("content", content).put("inserTime", "2014-05-01 10:00"));
	}

	@Test
	public void aTrendWithAPhotoIsPublishedAndShowsFirstInMineAndInTheFeedButAnEmptyOneIsRefused() throws Exception {
		UserAccount me = login(user("发布者", 0, nextSchool++));
		Intent list = new Intent(RuntimeEnvironment.getApplication(), FabuDongtaiActivity.class).putExtra("userId", "" + me.getId())
				.putExtra("name", "我的");
		FabuDongtaiActivity mine = Robolectric.buildActivity(FabuDongtaiActivity.class, list).setup().get();
		mine.findViewById(R.id.btn_edit).performClick();
		Intent add = shadowOf(mine).getNextStartedActivityForResult().intent;
		Activity form = DiscoverTest.start(add);
		form.findViewById(R.id.btn_edit).performClick();
		// An empty trend is refused on the form, and the form stays open.
		assertEquals("写点什么吧", toast());
		assertFalse(form.isFinishing());
		((EditText) form.findViewById(R.id.et_content)).setText("春游 & 野餐");
		photo(form);
		form.findViewById(R.id.btn_edit).performClick();
		upload(shadowOf(form).getNextStartedService());
		// Waits until the uploaded trend's row reaches Db.
		waitFor(() -> Db.first("trends", r -> r.optLong("userAccountId") == me.getId()) != null);
		shadowOf(mine).receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		ListView rows = (ListView) mine.findViewById(R.id.lv_list);
		// Once the form's result is passed back, the new trend is expected at position 1, after
		// the header row, with its & unchanged.
		waitFor(() -> text(rows, 1, R.id.tv_content).equals("春游 & 野餐"));

		DongTai1Activity feed = Robolectric.buildActivity(DongTai1Activity.class).setup().get();
		ListView all = (ListView) feed.findViewById(R.id.lv_list);
		waitFor(() -> text(all, 1, R.id.tv_content).equals("春游 & 野餐"));
		assertEquals("发布者", text(all, 1, R.id.tv_name));
		// Images live under userId/imageAddress; the feed loads the MIN-size address, while the
		// viewer gets the MAX-size one.
		String image = me.getId() + "/" + Db.first("trends", r -> r.optLong("userAccountId") == me.getId()).getString("imageAddress");
		assertEquals(View.VISIBLE, row(all, 1).findViewById(R.id.ll_1).getVisibility());
		assertEquals(200, get(ServerUrl.RELEASE_IMAGE_ADRESS_MIN + image));
		row(all, 1).findViewById(R.id.iv_image).performClick();
		Intent look = shadowOf(feed).getNextStartedActivity();
		assertEquals(ZhaoPianLookActivity.class.getName(), look.getComponent().getClassName());
		assertEquals(ServerUrl.RELEASE_IMAGE_ADRESS_MAX + image, look.getStringArrayListExtra("list").get(0));
		assertEquals(200, get(ServerUrl.RELEASE_IMAGE_ADRESS_MAX + image));
	}

	@Test
	public void aCameraPhotoReachesTheTrendFormThatTheSystemRecreatedMeanwhile() throws Exception {
		login(user("拍照", 0, nextSchool++));
		ActivityController<ReleaseShuoShuoActivity> form = Robolectric.buildActivity(ReleaseShuoShuoActivity.class).setup();
		// The camera writes to the file named in EXTRA_OUTPUT, and the test keeps that path.
		String photo = ((Uri) camera(form.get()).getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// Destroys and rebuilds the form, as the system may do while the camera is in front; the
		// photo's path must survive this.
		form.recreate();
		// The result reaches the new instance under request code 1, without a data intent.
		shadowOf(form.get()).callOnActivityResult(1, Activity.RESULT_OK, null);
		form.get().findViewById(R.id.iv_image).performClick();
		// Tapping the image opens its preview with the path the camera was given.
		assertEquals(photo, shadowOf(form.get()).getNextStartedActivityForResult().intent.getStringExtra("path"));
	}

	@Test
	public void theSchoolAndSexFiltersNarrowTheFeedAndASecondPageAppends() throws Exception {
		long school = nextSchool++;
		UserAccount me = login(user("男生", 0, school));
		UserAccount her = user("女生", 1, school);
		trend(me, "我的");
		// Eleven trends from her plus one from me make twelve in this school, so a first page of
		// ten leaves two for the second page.
		for (int i = 1; i <= 11; i++) {
			trend(her, "她的" + i);
		}
		// Inserted last, the other school's trend heads the unfiltered feed.
		trend(user("外校", 0, nextSchool++), "外校的");
		DongTai1Activity feed = Robolectric.buildActivity(DongTai1Activity.class).setup().get();
		ListView rows = (ListView) feed.findViewById(R.id.lv_list);
		waitFor(() -> text(rows, 1, R.id.tv_content).equals("外校的"));
		// Option 1 of the left title keeps this school only, so the rows are the header, ten
		// trends and the footer.
		filter(feed, R.id.tv_title_left, 1);
		waitFor(() -> text(rows, 1, R.id.tv_content).equals("她的11"));
		assertEquals(12, rows.getAdapter().getCount());
		// Position 11 is the load-more footer, and failNext below breaks the next call of that
		// servlet method.
		View footer = row(rows, 11);
		// a page that fails is asked for again by the next tap
		StubServer.failNext("DongTaiServlet", "getDongtaiByTrends");
		footer.findViewById(R.id.ll_footer).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null && toast().equals("网络错误"));
		assertEquals("点击加载下一页", ((TextView) footer.findViewById(R.id.header_feed_tv_loading)).getText().toString());
		footer.findViewById(R.id.ll_footer).performClick();
		// The second page adds the remaining two trends, her first and then mine, the oldest.
		waitFor(() -> rows.getAdapter().getCount() == 14);
		assertEquals("我的", text(rows, 12, R.id.tv_content));
		assertEquals("点击加载下一页", ((TextView) footer.findViewById(R.id.header_feed_tv_loading)).getText().toString());
		// Option 1 of the right title leaves only the male author's trend, giving the header, one
		// trend and the footer.
		filter(feed, R.id.tv_title_rigth, 1);
		waitFor(() -> rows.getAdapter().getCount() == 3);
		assertEquals("我的", text(rows, 1, R.id.tv_content));
	}

	@Test
	public void aPageOfTheFollowedFeedThatFailsIsBroughtByTheNextTap() throws Exception {
		UserAccount me = login(user("关注者", 0, nextSchool++));
		UserAccount star = user("被关注", 1, nextSchool++);
		// me follows star, so star's eleven trends fill more than one page of the followed feed.
		Db.insert("attention", new JSONObject().put("userAccountId", me.getId()).put("attentionId", star.getId()));
		for (int i = 1; i <= 11; i++) {
			trend(star, "她的" + i);
		}
		WoTest.failAndRetryThePage(Robolectric.buildActivity(DongTai2Activity.class).setup().get(), "DongTaiServlet",
				"getGuanzhuDongtaiByUserId");
	}

	@Test
	public void aTrendIsCommentedAndAnsweredThenItsAuthorDeletesIt() throws Exception {
		long school = nextSchool++;
		UserAccount author = user("作者", 0, school);
		UserAccount reader = login(user("读者", 1, school));
		trend(author, "今天下雨");
		Intent list = new Intent(RuntimeEnvironment.getApplication(), FabuDongtaiActivity.class).putExtra("userId", "" + author.getId())
				.putExtra("name", "作者的");
		FabuDongtaiActivity theirs = Robolectric.buildActivity(FabuDongtaiActivity.class, list).setup().get();
		assertEquals("作者的说说", ((TextView) theirs.findViewById(R.id.tv_title)).getText().toString());
		ListView trends = (ListView) theirs.findViewById(R.id.lv_list);
		// The rows are the header, the one trend and the footer.
		waitFor(() -> trends.getAdapter().getCount() == 3);
		row(trends, 1).findViewById(R.id.ll_dongtai).performClick();
		Intent open = shadowOf(theirs).getNextStartedActivity();

		ShuoShuoActivity page = Robolectric.buildActivity(ShuoShuoActivity.class, open).setup().get();
		// The reader isn't the author, so the page shows no delete button.
		assertEquals(View.GONE, page.findViewById(R.id.btn_edit).getVisibility());
		// The comment includes & and ?, which must come back as typed.
		send(page, "带伞了吗 & 雨衣?");
		ListView rows = (ListView) page.findViewById(R.id.feedprofile_lv_list);
		// Comment lists have a header but no footer, so one comment makes two rows.
		waitFor(() -> rows.getAdapter().getCount() == 2);
		assertEquals("带伞了吗 & 雨衣?", text(rows, 1, R.id.feedcomment_item_etv_content));

		login(author);
		ShuoShuoActivity mine = Robolectric.buildActivity(ShuoShuoActivity.class, open).setup().get();
		ListView comments = (ListView) mine.findViewById(R.id.feedprofile_lv_list);
		waitFor(() -> comments.getAdapter().getCount() == 2);
		// Tapping the reader's comment sets the author up to reply to the reader.
		comments.performItemClick(row(comments, 1), 1, 0);
		assertEquals("回复读者:", ((EditText) mine.findViewById(R.id.feedprofile_eet_editer)).getHint().toString());
		send(mine, "带了");
		waitFor(() -> comments.getAdapter().getCount() == 3);
		// The reply is shown with its prefix and sits above the older comment.
		assertEquals("回复读者:带了", text(comments, 1, R.id.feedcomment_item_etv_content));
		JSONObject reply = Db.first("pinglun", c -> c.optString("content").equals("带了"));
		// The reply records the user it answers, here the reader.
		assertEquals(reader.getId().longValue(), reply.getLong("hUserAccountId"));

		ShuoShuoActivity again = Robolectric.buildActivity(ShuoShuoActivity.class, open).setup().get();
		ListView both = (ListView) again.findViewById(R.id.feedprofile_lv_list);
		waitFor(() -> both.getAdapter().getCount() == 3);
		// The reopened page lists the reply first and the reader's comment below it, under her
		// name.
		assertEquals("回复读者:带了", text(both, 1, R.id.feedcomment_item_etv_content));
		assertEquals("读者", text(both, 2, R.id.feedcomment_item_etv_name));
		TextView delete = (TextView) again.findViewById(R.id.btn_edit);
		assertEquals("删除", delete.getText().toString());
		delete.performClick();
		// button1 of the generic dialog confirms the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button1).performClick();
		waitFor(again::isFinishing);
		assertEquals("删除成功", toast());
		// The author's only trend is gone from Db.
		assertNull(Db.first("trends", r -> r.optLong("userAccountId") == author.getId()));
	}

	@Test
	public void aUserFollowedFromTheirPageShowsInTheFollowedFeedUntilUnfollowedButNobodyFollowsThemself() throws Exception {
		long school = nextSchool++;
		UserAccount me = login(user("粉丝", 0, school));
		UserAccount star = user("明星", 1, school);
		trend(star, "新歌发布");
		Db.insert("lecture", new JSONObject().put("userId", star.getId()).put("title", "签名会").put("type", 1)
				.put("beginsTime", "2014-05-20 14:00").put("endsTime", "2014-05-20 16:00"));
		DongTai2Activity followed = Robolectric.buildActivity(DongTai2Activity.class).setup().get();
		ListView rows = (ListView) followed.findViewById(R.id.lv_list);
		// Before any follow, the followed feed holds just two rows, the header and the footer.
		waitFor(() -> rows.getAdapter().getCount() == 2);

		UserInfActivity page = userPage(star);
		// The bottom bar shows once the user page has loaded.
		waitFor(() -> page.findViewById(R.id.ll_bottom).getVisibility() == View.VISIBLE);
		// The page shows star's latest trend and her lecture, and no photo row because she has no
		// photos.
		assertEquals("新歌发布", ((TextView) page.findViewById(R.id.htv_feed_sign)).getText().toString());
		assertEquals("签名会", ((TextView) page.findViewById(R.id.tv_huodong)).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.ll_photo).getVisibility());
		page.findViewById(R.id.ll_huodong).performClick();
		ListView lectures = (ListView) DiscoverTest.start(shadowOf(page).getNextStartedActivity()).findViewById(R.id.lv_list);
		waitFor(() -> text(lectures, 1, R.id.tv_title).equals("签名会"));
		confirm(page, R.id.bottom_layout_follow, "关注成功");
		assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_layout_unfollow).getVisibility());
		// After update, the feed is expected to show star's trend at the top.
		followed.update();
		waitFor(() -> text(rows, 1, R.id.tv_content).equals("新歌发布"));
		page.findViewById(R.id.bottom_layout_chat).performClick();
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("private_chat", chat.getStringExtra("type"));

		UserInfActivity again = userPage(star);
		// A fresh page reads the follow from the server and so offers unfollow.
		waitFor(() -> again.findViewById(R.id.bottom_layout_unfollow).getVisibility() == View.VISIBLE);
		confirm(again, R.id.bottom_layout_unfollow, "取消关注成功");
		followed.update();
		waitFor(() -> rows.getAdapter().getCount() == 2);

		UserInfActivity own = userPage(me);
		own.findViewById(R.id.bottom_layout_follow).performClick();
		// Following oneself is refused on the page, and the server refuses it as well.
		assertEquals("不能关注自己", toast());
		assertFalse(BaseService.getBooleanByResult(new com.welnotra.service.AttentionService().addAttention("" + me.getId(), "" + me.getId())));
	}

	@Test
	public void aPhotoWithACaptionIsPostedFromTheAlbumAndShowsInIt() throws Exception {
		UserAccount me = login(user("摄影", 0, nextSchool++));
		Intent mine = new Intent(RuntimeEnvironment.getApplication(), ZhaoPianActivity.class).putExtra("name", "我的")
				.putExtra("userId", "" + me.getId());
		ZhaoPianActivity album = Robolectric.buildActivity(ZhaoPianActivity.class, mine).setup().get();
		ListView rows = (ListView) album.findViewById(R.id.lv_list);
		album.findViewById(R.id.btn_edit).performClick();
		Intent add = shadowOf(album).getNextStartedActivityForResult().intent;
		Activity form = DiscoverTest.start(add);
		form.findViewById(R.id.btn_edit).performClick();
		// A photo post without a photo is refused.
		assertEquals("必须上传照片", toast());
		((EditText) form.findViewById(R.id.et_content)).setText("樱花 & 春天+1");
		photo(form);
		form.findViewById(R.id.btn_edit).performClick();
		upload(shadowOf(form).getNextStartedService());
		// The upload is done once a photo row for me exists in Db.
		waitFor(() -> Db.first("photo", r -> r.optLong("userAccountId") == me.getId()) != null);
		shadowOf(album).receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		waitFor(() -> text(rows, 1, R.id.tv_content).equals("樱花 & 春天+1"));
		// The time column reads as a two-digit month and a two-digit day.
		assertTrue(text(rows, 1, R.id.tv_time).matches("\\d\\d月\\d\\d日"));
		String image = me.getId() + "/" + Db.first("photo", r -> r.optLong("userAccountId") == me.getId()).getString("imageAddress");
		assertEquals(200, get(ServerUrl.PHOTO_IMAGE_ADRESS_MIN + image));
		row(rows, 1).findViewById(R.id.ll_on).performClick();
		Intent look = shadowOf(album).getNextStartedActivity();
		// The viewer opens at the tapped photo, index 0, with its MAX-size address.
		assertEquals(0, look.getIntExtra("position", -1));
		assertEquals(ServerUrl.PHOTO_IMAGE_ADRESS_MAX + image, look.getStringArrayListExtra("list").get(0));
	}

	private static UserInfActivity userPage(UserAccount u) {
		// The user page is given the user's id, name and head-image file.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserInfActivity.class).putExtra("userId", "" + u.getId())
				.putExtra("name", u.getName()).putExtra("imageHeadAdress", u.getImageHeadAdress());
		return Robolectric.buildActivity(UserInfActivity.class, i).setup().get();
	}

	/** Taps the bar, says 是, and waits for the answer. */
	private static void confirm(Activity page, int bar, String answer) throws Exception {
		page.findViewById(bar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button1).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null && toast().equals(answer));
	}

	private static void send(Activity page, String text) {
		((EditText) page.findViewById(R.id.feedprofile_eet_editer)).setText(text);
		page.findViewById(R.id.feedprofile_btn_send).performClick();
	}

	private static void filter(Activity feed, int title, int position) {
		feed.findViewById(title).performClick();
		// Opens the title's popup and picks the entry at the given position in its rootcategory
		// list.
		click((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rootcategory), position);
	}

	/** Takes a camera photo on the form. */
	private static void photo(Activity form) throws Exception {
		shadowOf(form).receiveResult(camera(form), Activity.RESULT_OK, null);
	}

	/** Starts the camera from the form; the camera writes its photo, not yet returned. */
	private static Intent camera(Activity form) throws Exception {
		// Tapping the image opens a chooser dialog, and its first entry starts the camera for a
		// result.
		form.findViewById(R.id.iv_image).performClick();
		click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list), 0);
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// No camera runs, so a plain 900x600 JPEG is written where the intent asks before the
		// result is delivered.
		ImageIO.write(new BufferedImage(900, 600, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		return camera;
	}

	/** Runs the upload service's job, as its worker thread would. */
	private static String text(ListView list, int position, int id) {
		// Gives "" when the position is past the adapter's end or the row has no such view, so
		// waitFor conditions can poll before the rows arrive.
		TextView text = position < list.getAdapter().getCount() ? (TextView) row(list, position).findViewById(id) : null;
		return text == null ? "" : text.getText().toString();
	}
}
