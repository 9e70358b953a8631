/*
 * Robolectric tests that drive the discover screens end to end against the stub server and its Db
 * tables. They cover publishing an item with a camera photo, running the upload service's job by
 * hand, and finding the item in lists filtered by school and category. They also cover paging,
 * retrying a failed page, ordering quotes, and deleting as the owner. Each test starts StubServer
 * and logs in a fresh user through login(), whose school counter keeps rows from different tests
 * apart. The static helpers build rows straight from list adapters. waitFor polls a condition
 * while idling the main looper, because replies arrive from other threads and their UI work is
 * posted there.
 */
package com.welnotra.ui.shenghuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnotra.service.ACache;
import com.welnotra.service.BaseService;
import com.welnotra.service.ServerUrl;
import com.welnotra.stub.Db;
import com.welnotra.stub.StubServer;
import com.welnotra.ui.R;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.ui.release.DongtaiIntentService;
import com.welnotra.ui.welnotra.JiangZuoActivity;
import com.welnotra.ui.wo.ZhaoPianLookActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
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
public class DiscoverTest {

	/**
	 * Static so it keeps counting across the fresh instance JUnit makes for every test. Starting
	 * at 100 keeps every logged-in user away from school 1, which the seeded decoy rows use.
	 */
	private static long nextSchool = 100;

	/** A new user of a school of its own, logged in. */
	private UserAccount login() throws Exception {
		// Post-increment: the first login gets school 100, the next 101, and so on, so every
		// test's school holds only the rows that test inserts.
		long school = nextSchool++;
		// The user's id is whatever this insert puts in the returned row, and the tests later
		// match rows on it through me.getId().
		JSONObject row = Db.insert("user", new JSONObject().put("name", "u" + school).put("schoolId", school));
		UserAccount me = (UserAccount) BaseService.fromJsonToJava(row, UserAccount.class);
		// Done before any screen is built, so screens set up afterwards can find the account in
		// ACache under "userAccount".
		ACache.get(RuntimeEnvironment.getApplication()).put("userAccount", me);
		return me;
	}

	@Test
	public void fleaItemWithPhotoIsFoundUnderOwnSchoolAndCategoryThenItsOwnerDeletesIt() throws Exception {
		// Here the form is built directly, and the list is reached through a plain intent to
		// FleaActivity.
		publishFindDelete(FleaAddActivity.class, R.id.et_goodsId, R.id.et_fleaTitle, R.id.et_price,
				new Intent(RuntimeEnvironment.getApplication(), FleaActivity.class), "fleaMarket", "fleaMarket-img/", "手机");
	}

	@Test
	public void usedBookFromTheHubIsFoundUnderOwnSchoolAndCategoryThenItsOwnerDeletesIt() throws Exception {
		// This path goes through the hub instead: the list intent is whatever the hub started when
		// rl_second was clicked.
		ActivityController<ShengHuoActivity> hub = Robolectric.buildActivity(ShengHuoActivity.class).setup();
		hub.get().findViewById(R.id.rl_second).performClick();
		// The hub is paused and stopped as a real navigation would leave it, before its started
		// intent is read.
		hub.pause().stop();
		publishFindDelete(SecondAddActivity.class, R.id.booksId, R.id.bookTitle, R.id.price,
				shadowOf(hub.get()).getNextStartedActivity(), "usedBooks", "usedbooks-img/", "公共课教材");
	}

	/** Publishes with a camera photo in category 数码/手机 (11) or 教材/公共课教材 (101), finds it, deletes it. */
	private void publishFindDelete(Class<? extends Activity> add, int type, int title, int price, Intent list,
			String table, String images, String typeName) throws Exception {
		// The stub server must be up before any screen sends a request.
		StubServer.start();
		UserAccount me = login();
		// Registered under the authority "media", so the form's call to the media store after the
		// camera result reaches MediaStand.
		Robolectric.buildContentProvider(MediaStand.class).create("media");
		// The title is unique to this test's school, so a title match can only be this test's item
		// or the decoy below.
		String name = "item" + me.getSchoolId();
		// the same category in another school, and another category in mine
		Db.insert(table, new JSONObject().put("userId", 1).put("schoolId", 1).put("salesId", 11).put("booksId", 101).put("title", name).put("bookTitle", name));
		// Decoy in my own school, in another category and without an image. It stays under the
		// school filter and is removed by the category filter.
		Db.insert(table, new JSONObject().put("userId", 1).put("schoolId", me.getSchoolId()).put("salesId", 21).put("booksId", 201));
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(add).setup();
		Activity form = controller.get();
		form.findViewById(R.id.iv_image).performClick();
		// Picks the first entry of the image chooser dialog, whose camera request is captured on
		// the next line.
		click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list), 0);
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		// A real 900×600 JPEG is written at the requested output path, because the upload and the
		// later image checks decode it.
		ImageIO.write(new BufferedImage(900, 600, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// Recreating before the result arrives proves the form keeps the photo path across
		// recreation; the result goes to the new instance.
		form = controller.recreate().get(); // the system may recreate the form while the camera is in front
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		form.findViewById(type).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click((ListView) popup.getContentView().findViewById(R.id.rootcategory), 0);
		// Position 0 in both the root and the child list selects the category the javadoc names.
		click((ListView) popup.getContentView().findViewById(R.id.childcategory), 0);
		((EditText) form.findViewById(title)).setText(name);
		((EditText) form.findViewById(price)).setText("12.5");
		form.findViewById(R.id.btn_edit).performClick();
		// The form answers "1" as soon as it is submitted, before any upload happens. The upload
		// itself is left to the service it started.
		assertEquals("1", shadowOf(form).getResultIntent().getStringExtra("result"));
		// Robolectric records the started service without running it, so upload() runs its job
		// here.
		upload(shadowOf(form).getNextStartedService());
		// The row appears only once the upload's request is done, so it is polled rather than read
		// once.
		waitFor(() -> Db.first(table, r -> r.optLong("userId") == me.getId()) != null);
		JSONObject row = Db.first(table, r -> r.optLong("userId") == me.getId());
		String image = me.getId() + "/" + row.getString("image");
		// Both stored copies must be served and decode as images. The compressed one lives under
		// the same folder with "-img" turned into "-com-img", for example "fleaMarket-img/"
		// becomes "fleaMarket-com-img/".
		assertEquals(200, get(ServerUrl.SERVER_ADRESS + images.replace("-img", "-com-img") + image));
		assertEquals(200, get(ServerUrl.SERVER_ADRESS + images + image));

		Activity screen = start(list);
		ListView rows = (ListView) screen.findViewById(R.id.lv_list);
		// Position 0 is a header, so the first data row is at position 1.
		waitFor(() -> text(rows, 1, R.id.tv_title).equals(name));
		screen.findViewById(R.id.tv_school).performClick();
		click((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rootcategory), 1);
		// Option 1 of the school popup keeps my school only. That leaves 4 positions: header, my
		// item, the other-category decoy, and the footer.
		waitFor(() -> rows.getAdapter().getCount() == 4);
		// the row of the other item, without a picture, drawn in the view of mine, which has one
		View recycled = rows.getAdapter().getView(2, row(rows, 1), rows);
		shadowOf(screen).clearNextStartedActivities();
		recycled.findViewById(R.id.iv_image).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
		screen.findViewById(R.id.tv_booktype).performClick();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click((ListView) popup.getContentView().findViewById(R.id.rootcategory), 1);
		click((ListView) popup.getContentView().findViewById(R.id.childcategory), 0);
		// After the category filter only 3 remain: header, my item, and the footer.
		waitFor(() -> rows.getAdapter().getCount() == 3);
		assertEquals(name, text(rows, 1, R.id.tv_title));
		assertEquals(typeName, text(rows, 1, R.id.tv_typeName));
		// The price is shown as entered, prefixed with ￥.
		assertEquals("￥12.5", text(rows, 1, R.id.tv_price));

		row(rows, 1).findViewById(R.id.iv_image).performClick();
		Intent look = shadowOf(screen).getNextStartedActivity();
		assertEquals(ZhaoPianLookActivity.class.getName(), look.getComponent().getClassName());
		assertEquals(0, look.getIntExtra("position", -1));
		// The photo browser gets the full-size URL, not the compressed one, as the only entry of
		// its list.
		assertEquals(ServerUrl.SERVER_ADRESS + images + image, look.getStringArrayListExtra("list").get(0));
		TextView page = (TextView) Robolectric.buildActivity(ZhaoPianLookActivity.class, look).setup().get().findViewById(R.id.imagebrowser_ptv_page);
		assertEquals("1/1", page.getText().toString());

		row(rows, 1).findViewById(R.id.ll_second).performClick();
		Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The detail screen is opened twice from the same intent. The first instance only checks
		// that back finishes it; the second is used to delete.
		Activity back = start(open);
		back.findViewById(R.id.btn_back).performClick();
		assertTrue(back.isFinishing());
		Activity inf = start(open);
		deleteAndReturn(inf);
		// The detail's result is handed back to the list, which reloads; its count of 2 means only
		// header and footer are left.
		shadowOf(screen).receiveResult(open, Activity.RESULT_OK, shadowOf(inf).getResultIntent());
		waitFor(() -> rows.getAdapter().getCount() == 2);
		assertNull(Db.first(table, r -> r.optLong("userId") == me.getId()));
	}

	@Test
	public void aSecondPageAppendsAndAnEmptyOneEndsTheList() throws Exception {
		StubServer.start();
		UserAccount me = login();
		// 12 rows are two pages' worth, since the first page fills positions 1 to 10.
		for (int i = 1; i <= 12; i++) {
			Db.insert("fleaMarket", new JSONObject().put("userId", me.getId()).put("schoolId", me.getSchoolId()).put("title", "p" + i));
		}
		FleaActivity screen = Robolectric.buildActivity(FleaActivity.class).setup().get();
		ListView rows = (ListView) screen.findViewById(R.id.lv_list);
		// Before filtering the list may also hold other tests' rows, hence ">=".
		waitFor(() -> rows.getAdapter().getCount() >= 12);
		screen.findViewById(R.id.tv_school).performClick();
		click((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rootcategory), 1);
		// With my school selected: 10 rows plus header and footer give 12, newest first, so "p12"
		// is at position 1.
		waitFor(() -> rows.getAdapter().getCount() == 12 && text(rows, 1, R.id.tv_title).equals("p12"));
		View footer = row(rows, 11);
		footer.findViewById(R.id.ll_footer).performClick();
		// Page 2 adds p2 and p1, giving 14 positions. p1, the oldest, lands at 12, just before the
		// footer.
		waitFor(() -> rows.getAdapter().getCount() == 14);
		assertEquals("p1", text(rows, 12, R.id.tv_title));
		assertEquals("点击加载下一页", ((TextView) footer.findViewById(R.id.header_feed_tv_loading)).getText().toString());
		footer.findViewById(R.id.ll_footer).performClick();
		// The third page comes back empty, and the footer hides while the count stays at 14.
		waitFor(() -> footer.findViewById(R.id.ll_footer).getVisibility() == View.GONE);
		assertEquals(14, rows.getAdapter().getCount());
	}

	@Test
	public void aFailedNextPageIsAskedForAgainOnTheNextClick() throws Exception {
		StubServer.start();
		UserAccount me = login();
		// 11 rows per table give a full first page (count 12 with header and footer) and one row
		// on page 2.
		for (int i = 1; i <= 11; i++) {
			Db.insert("fleaMarket", new JSONObject().put("userId", me.getId()).put("schoolId", me.getSchoolId()).put("title", "f" + i));
			Db.insert("usedBooks", new JSONObject().put("userId", me.getId()).put("schoolId", me.getSchoolId()).put("bookTitle", "b" + i));
			Db.insert("lecture", new JSONObject().put("userId", me.getId()).put("schoolId", me.getSchoolId()).put("title", "l" + i));
		}
		nextPageAfterAFailure(FleaActivity.class, "getAllFleaMarketBySQL", R.id.tv_title, "f1");
		nextPageAfterAFailure(SecondActivity.class, "getAllUsedBookBySQL", R.id.tv_title, "b1");
		nextPageAfterAFailure(JiangZuoActivity.class, "getAllLectureBySQL", R.id.tv_title, "l1");
		// The quote list reads the stub server's goods rather than Db rows, so its expected first
		// page-2 title is fixed.
		nextPageAfterAFailure(BaojiaActivity.class, "getGoods", R.id.title, "戴尔 灵越 14R");
	}

	/** The footer's load of page 2 fails (nothing listens at the address), then the next click brings page 2. */
	private void nextPageAfterAFailure(Class<? extends Activity> list, String url, int title, String first) throws Exception {
		ListView rows = (ListView) Robolectric.buildActivity(list).setup().get().findViewById(R.id.lv_list);
		// 10 rows plus header and footer.
		waitFor(() -> rows.getAdapter().getCount() == 12);
		Field address = ServerUrl.class.getField(url);
		String served = (String) address.get(null);
		// The public static address field named by url is swapped for a port no server answers, so
		// only the next-page request fails.
		address.set(null, "http://127.0.0.1:1/welnotra/");
		// Clearing old toasts lets the wait below see only the toast of this failure.
		ShadowToast.reset();
		View footer = row(rows, 11);
		footer.findViewById(R.id.ll_footer).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("网络错误", toast());
		// Restored before the retry. Without it the retry would fail again, and so would later
		// tables and tests that read the field.
		address.set(null, served);
		footer.findViewById(R.id.ll_footer).performClick();
		waitFor(() -> rows.getAdapter().getCount() > 12);
		// Position 11, the first row after page 1, holds the oldest item, for example "f1".
		assertEquals(first, text(rows, 11, title));
	}

	@Test
	public void computerPricesAreSearchedAndOrderedAndAQuoteOpensItsGuide() throws Exception {
		StubServer.start();
		login();
		BaojiaActivity screen = Robolectric.buildActivity(BaojiaActivity.class).setup().get();
		ListView rows = (ListView) screen.findViewById(R.id.lv_list);
		waitFor(() -> rows.getAdapter().getCount() == 12);
		((EditText) screen.findViewById(R.id.et_search)).setText("联想");
		screen.findViewById(R.id.bt_search).performClick();
		// The search for "联想" leaves 4 quotes, giving 6 positions with header and footer.
		waitFor(() -> rows.getAdapter().getCount() == 6);
		assertEquals("联想 Y50", text(rows, 1, R.id.title));
		screen.findViewById(R.id.tv_title_rigth).performClick();
		click((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rootcategory), 1);
		// Option 1 of the sort popup orders by price, cheapest first: 3599 at position 1 and 6999
		// at position 4, the last data row.
		waitFor(() -> text(rows, 1, R.id.money).equals("3599.0"));
		assertEquals("6999.0", text(rows, 4, R.id.money));
		screen.findViewById(R.id.tv_title_rigth).performClick();
		click((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rootcategory), 1);
		// Choosing option 1 again reverses the price order.
		waitFor(() -> text(rows, 1, R.id.money).equals("6999.0"));
		screen.findViewById(R.id.tv_title_rigth).performClick();
		click((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rootcategory), 1);
		// A third choice of option 1 flips it back to cheapest first.
		waitFor(() -> text(rows, 1, R.id.money).equals("3599.0"));
		screen.findViewById(R.id.tv_title_rigth).performClick(); // 最新 again: the newest first
		click((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rootcategory), 0);
		waitFor(() -> text(rows, 1, R.id.money).equals("6999.0") && text(rows, 2, R.id.money).equals("4599.0"));

		row(rows, 1).performClick(); // the row is the linear layout, whose id the adapter sets to its position
		BaojiaInfActivity quote = Robolectric.buildActivity(BaojiaInfActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("联想 Y50", ((TextView) quote.findViewById(R.id.tv_title)).getText().toString());
		// The quote's picture is served from the stub server and decodes.
		assertEquals(200, get(ServerUrl.httpUrl + "images/goods3_1.png"));
		quote.findViewById(R.id.tv_gjjq).performClick();
		BaojiaFwActivity guide = Robolectric.buildActivity(BaojiaFwActivity.class, shadowOf(quote).getNextStartedActivity()).setup().get();
		assertEquals("购机技巧", ((TextView) guide.findViewById(R.id.tv_title)).getText().toString());
		// The guide's body text comes from the string resource bj_gjjq_nr.
		assertEquals(guide.getString(R.string.bj_gjjq_nr), ((TextView) guide.findViewById(R.id.tv_nr)).getText().toString());
	}

	@Test
	public void anActivityNeedsItsFieldsThenIsPublishedSeenOpenedAndDeleted() throws Exception {
		StubServer.start();
		UserAccount me = login();
		// A lecture with a picture, so the list holds a row whose view has an image to recycle.
		Db.insert("lecture", new JSONObject().put("userId", me.getId()).put("schoolId", me.getSchoolId()).put("title", "有图").put("image", "a.jpg"));
		JiangZuoActivity screen = Robolectric.buildActivity(JiangZuoActivity.class).setup().get();
		screen.findViewById(R.id.btn_edit).performClick();
		Intent add = shadowOf(screen).getNextStartedActivityForResult().intent;
		Activity form = start(add);
		((EditText) form.findViewById(R.id.et_HuodongTitle)).setText("讲座" + me.getId());
		form.findViewById(R.id.btn_edit).performClick();
		// With only a title filled in, saving is refused with this toast and the form stays open.
		assertEquals("请选择活动类型", toast());
		assertFalse(form.isFinishing());
		form.findViewById(R.id.et_type).performClick();
		// Entry 1 of the type dialog is shown later in the list as "宣讲会".
		click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list), 1);
		((EditText) form.findViewById(R.id.et_beginTime)).setText("2014-05-20 14:00");
		((EditText) form.findViewById(R.id.et_endTime)).setText("2014-05-20 16:00");
		((EditText) form.findViewById(R.id.et_adrees)).setText("图书馆 & 报告厅");
		form.findViewById(R.id.btn_edit).performClick();
		// The form finishes only after its save request completes.
		waitFor(form::isFinishing);
		shadowOf(screen).receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		ListView rows = (ListView) screen.findViewById(R.id.lv_list);
		waitFor(() -> rows.getAdapter().getCount() > 2 && text(rows, 1, R.id.tv_title).equals("讲座" + me.getId()));
		assertEquals("宣讲会", text(rows, 1, R.id.tv_typeName));
		assertEquals("图书馆 & 报告厅", text(rows, 1, R.id.tv_address));
		// getView is given row 2's view, the seeded lecture with a picture, to draw the new
		// lecture, which has none; its image must then start nothing.
		View recycled = rows.getAdapter().getView(1, row(rows, 2), rows); // drawn in the view of the lecture with a picture
		shadowOf(screen).clearNextStartedActivities();
		recycled.findViewById(R.id.iv_image).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());

		row(rows, 1).findViewById(R.id.ll_second).performClick();
		Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
		Activity inf = start(open);
		// The detail joins the begin and end times with " 至 ".
		assertEquals("2014-05-20 14:00 至 2014-05-20 16:00", ((TextView) inf.findViewById(R.id.tv_time)).getText().toString());
		int before = rows.getAdapter().getCount();
		deleteAndReturn(inf);
		shadowOf(screen).receiveResult(open, Activity.RESULT_OK, shadowOf(inf).getResultIntent());
		waitFor(() -> rows.getAdapter().getCount() == before - 1);
	}

	/** The device's media store, which scans the file of a camera request of an app targeting SDK 19. */
	public static class MediaStand extends ContentProvider {
		/**
		 * Whatever method is asked for, it answers with the path in arg as a file Uri under
		 * EXTRA_STREAM, so the caller gets back the very file it named.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		/**
		 * onCreate returns true so the provider counts as loaded; the remaining operations answer
		 * empty.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** As the owner: 删除, confirm, and the screen closes returning "1". */
	private void deleteAndReturn(Activity inf) throws Exception {
		TextView delete = (TextView) inf.findViewById(R.id.btn_edit);
		// The button reads "删除" for the owner, which these tests always are.
		assertEquals("删除", delete.getText().toString());
		delete.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// button1 of the generic dialog confirms the deletion.
		confirm.findViewById(R.id.dialog_generic_btn_button1).performClick();
		// The screen finishes only after the delete request returns.
		waitFor(inf::isFinishing);
		assertEquals("删除成功", toast());
		assertEquals("1", shadowOf(inf).getResultIntent().getStringExtra("result"));
	}

	/** Runs the upload service's job, as its worker thread would. */
	public static void upload(Intent intent) throws Exception {
		DongtaiIntentService service = Robolectric.buildService(DongtaiIntentService.class, intent).create().get();
		// onHandleIntent is looked up reflectively and made accessible. It then runs on the test
		// thread, so the upload request is sent before upload() returns.
		Method job = DongtaiIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		job.setAccessible(true);
		job.invoke(service, intent);
	}

	public static Activity start(Intent intent) throws Exception {
		// Builds whichever activity the intent names, with that intent, so captured intents can be
		// followed without knowing their target class.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	public static void click(ListView list, int position) {
		// The row view is built fresh, and the position also serves as the item id. The looper is
		// then idled so work posted by the click, such as closing a popup or sending a request,
		// runs.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		ShadowLooper.idleMainLooper();
	}

	public static View row(ListView list, int position) {
		// A null convertView makes the adapter inflate a new view that reflects its current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(ListView list, int position, int id) {
		// The last position is the footer and holds no data. Returning "" lets waitFor poll before
		// rows arrive. With count 3 (header, one row, footer), position 1 is read and position 2
		// gives "".
		if (list.getAdapter().getCount() <= position + 1) {
			return "";
		}
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	public static String toast() {
		// The app's toast uses its own view, so the text is read from toast_text.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	public static int get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// getInputStream throws on an error status, and the body must decode as an image, so a
		// non-image answer fails here rather than returning a code.
		try (InputStream in = conn.getInputStream()) {
			assertNotNull(ImageIO.read(in));
		}
		return conn.getResponseCode();
	}

	public static void waitFor(BooleanSupplier done) throws Exception {
		// The condition is checked first, so one that already holds returns at once. Otherwise the
		// loop retries every 50 ms for up to 10 seconds.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Callbacks posted from background threads run only when the main looper is idled.
			ShadowLooper.idleMainLooper();
		}
	}
}
