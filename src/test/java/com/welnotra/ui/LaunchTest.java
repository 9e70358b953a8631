/*
 * Robolectric tests of the app's first screens, run against StubServer: the start and welcome
 * screens, registration with its school and major pickers, login, the school search and the main
 * tabs. The helpers poll for work done off the main thread, read the latest custom toast, pop
 * started activities and make phone numbers that differ within a run. Screens hand off to the next
 * one either through a started intent or through a result passed back to their caller.
 */
package com.welnotra.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotra.service.ACache;
import com.welnotra.stub.ChatRelay;
import com.welnotra.stub.Db;
import com.welnotra.stub.StubServer;
import com.welnotra.ui.login.LoginActivity;
import com.welnotra.ui.main.MainTabActivity;
import com.welnotra.ui.province.ProvinceActivity;
import com.welnotra.ui.register.RegisterActivity;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.ui.school.CollegeActivity;
import com.welnotra.ui.school.CollegeTypeActivity;
import com.welnotra.ui.school.SchoolActivity;
import com.welnotra.ui.welcome.Appstart;
import com.welnotra.ui.welcome.WelcomeActivity;
import com.welnotra.xmpp.app.PreferenceWrapper;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void server() throws Exception {
		// Runs before every test, so each one finds the stub server running.
		StubServer.start();
	}

	private static void waitFor(BooleanSupplier done) throws Exception {
		// Up to 200 rounds, each giving 50 ms of main-looper time and 50 ms of real sleep, about
		// 10 s in all, so background replies can arrive and their posted callbacks run.
		for (int i = 0; i < 200; i++) {
			if (done.getAsBoolean()) {
				return;
			}
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		fail("timed out");
	}

	private static String toast() {
		// Reads the text of the app's custom toast layout; callers that may run before any toast
		// exists check getLatestToast for null first.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	private static Intent next() {
		// Each call consumes one started intent and gives null when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static int n;

	private static String phone() {
		// The number is 139 plus eight digits: the last eight of the millisecond time plus a
		// counter. For example, a time ending in 00000123 with n = 0 gives 13900000123, and a
		// second call in that same millisecond gives 13900000124.
		return String.format("139%08d", (System.currentTimeMillis() + n++) % 100000000L);
	}

	@Test
	public void aFirstStartShowsTheWelcomeScreenWhichOffersRegisterAndLogin() throws Exception {
		Robolectric.setupActivity(Appstart.class);
		// 600 ms of looper time lets the start screen's delayed hand-off run, and on a first start
		// that hand-off goes to the welcome screen.
		ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(WelcomeActivity.class.getName(), next().getComponent().getClassName());
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		welcome.findViewById(R.id.welcome_btn_register).performClick();
		assertEquals(RegisterActivity.class.getName(), next().getComponent().getClassName());
		welcome.findViewById(R.id.welcome_btn_login).performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void registeringLogsInToTheMainTabsAndTheNextStartLogsInFromTheCache() throws Exception {
		String phone = phone();
		RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
		type(reg, R.id.reg_phone_et_phone, phone);
		type(reg, R.id.reg_setpwd_et_pwd, "pw");
		type(reg, R.id.reg_setpwd_et_repwd, "pw");
		type(reg, R.id.reg_baseinfo_et_name, "李四");
		((DatePicker) reg.findViewById(R.id.reg_birthday_dp_birthday)).updateDate(2000, 7, 1);
		reg.findViewById(R.id.reg_baseinfo_school).performClick();
		// The school picker is not run; its result is handed straight back as an OK result.
		shadowOf(reg).receiveResult(shadowOf(reg).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("schoolName", "北京大学").putExtra("schoolId", "1"));
		// the major: a college type, then a college of it
		reg.findViewById(R.id.reg_baseinfo_academic).performClick();
		Intent toTypes = shadowOf(reg).getNextStartedActivityForResult().intent;
		CollegeTypeActivity types = Robolectric.buildActivity(CollegeTypeActivity.class, toTypes).setup().get();
		ListView typeList = (ListView) types.findViewById(R.id.listview_province);
		// The college types load off the main thread, so the adapter only appears later.
		waitFor(() -> typeList.getAdapter() != null);
		shadowOf(typeList).performItemClick(0);
		Intent toColleges = shadowOf(types).getNextStartedActivityForResult().intent;
		CollegeActivity colleges = Robolectric.buildActivity(CollegeActivity.class, toColleges).setup().get();
		ListView collegeList = (ListView) colleges.findViewById(R.id.acbuwa_list);
		waitFor(() -> collegeList.getAdapter() != null);
		// Gives the search field the focus a device would have given it when the item is tapped.
		shadowOf(colleges).setCurrentFocus(colleges.findViewById(R.id.choose_school_search));
		shadowOf(collegeList).performItemClick(1);
		// Results flow back in reverse order: the college screen's result goes to the type screen,
		// then the type screen's result goes to the form.
		shadowOf(types).receiveResult(toColleges, Activity.RESULT_OK, shadowOf(colleges).getResultIntent());
		shadowOf(reg).receiveResult(toTypes, Activity.RESULT_OK, shadowOf(types).getResultIntent());

		reg.findViewById(R.id.reg_btn_next).performClick();
		waitFor(() -> reg.isFinishing());
		assertEquals(MainTabActivity.class.getName(), next().getComponent().getClassName());
		// The row holds what the form sent: the typed name, the picked school, the college at
		// position 1, and 狮子座 worked out from the birthday, whose month 7 means August because
		// DatePicker months count from 0.
		JSONObject row = Db.first("user", u -> u.optString("accountNum").equals(phone));
		assertEquals("李四 北京大学 计算机科学与技术 狮子座", row.getString("name") + " " + row.getString("schoolName") + " "
				+ row.getString("collegeName") + " " + row.getString("constellation"));
		assertEquals(row.getString("id"), PreferenceWrapper.get("userID", ""));
		// the system runs the chat services that the login started
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			// Robolectric only records started services, so each recorded one is built and given a
			// start command here until none is left; the chat relay should then see the user
			// online.
			Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i)
					.create().startCommand(0, 1);
		}
		waitFor(() -> ChatRelay.isOnline(row.optString("id")));

		RegisterActivity again = Robolectric.setupActivity(RegisterActivity.class);
		type(again, R.id.reg_phone_et_phone, phone);
		type(again, R.id.reg_setpwd_et_pwd, "pw");
		type(again, R.id.reg_setpwd_et_repwd, "pw");
		type(again, R.id.reg_baseinfo_et_name, "王五");
		// This time the picker results are injected directly, because only the answer to the
		// duplicate phone is being checked.
		shadowOf(again).receiveResult(new Intent(again, ProvinceActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("schoolName", "北京大学").putExtra("schoolId", "1"));
		shadowOf(again).receiveResult(new Intent(again, CollegeTypeActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("collegeName", "软件工程").putExtra("id", "2"));
		again.findViewById(R.id.reg_btn_next).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null && toast().equals("该手机号已注册"));

		Robolectric.setupActivity(Appstart.class);
		// With the login now cached, the start screen goes to the main tabs, and any other started
		// intents met first are skipped.
		waitFor(() -> {
			Intent i = next();
			return i != null && i.getComponent().getClassName().equals(MainTabActivity.class.getName());
		});
	}

	@Test
	public void logInRefusesAnEmptyFieldAndAWrongPasswordAndLetsTheRightOneIn() throws Exception {
		String phone = phone();
		Db.insert("user", new JSONObject().put("accountNum", phone).put("loginPass", "secret").put("name", "赵六"));
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.login_btn_login).performClick();
		// Empty fields are refused at once, before any request is sent, so no wait is needed.
		assertEquals("请输入账号", toast());
		type(login, R.id.login_et_account, phone);
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals("请输入密码", toast());
		type(login, R.id.login_et_pwd, "wrong");
		login.findViewById(R.id.login_btn_login).performClick();
		waitFor(() -> toast().equals("账号或密码错误"));
		// A refused login starts no activity.
		assertNull(next());

		type(login, R.id.login_et_pwd, "secret");
		login.findViewById(R.id.login_btn_login).performClick();
		waitFor(() -> login.isFinishing());
		assertEquals(MainTabActivity.class.getName(), next().getComponent().getClassName());
		// The logged-in account is cached for later screens.
		assertEquals("赵六", ((UserAccount) ACache.get(login).getAsObject("userAccount")).getName());
	}

	@Test
	public void pickingASchoolReturnsItsNameAndIdToTheCaller() throws Exception {
		ProvinceActivity province = Robolectric.setupActivity(ProvinceActivity.class);
		shadowOf((ListView) province.findViewById(R.id.listview_province)).performItemClick(0);
		Intent toSchools = shadowOf(province).getNextStartedActivityForResult().intent;
		assertEquals("北京", toSchools.getStringExtra("provinceName"));

		SchoolActivity schools = Robolectric.buildActivity(SchoolActivity.class, toSchools).setup().get();
		ListView list = (ListView) schools.findViewById(R.id.acbuwa_list);
		waitFor(() -> list.getAdapter() != null);
		// The stub offers three schools in this province.
		assertEquals(3, list.getAdapter().getCount());
		EditText search = (EditText) schools.findViewById(R.id.choose_school_search);
		shadowOf(schools).setCurrentFocus(search); // a device focuses the first text field
		search.setText("qinghua");
		// Typing pinyin filters the list, here down to 清华大学 alone.
		waitFor(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		ShadowActivity picked = shadowOf(schools);
		assertEquals(Activity.RESULT_OK, picked.getResultCode());

		shadowOf(province).receiveResult(toSchools, Activity.RESULT_OK, picked.getResultIntent());
		// The province screen passes the school's result on to its own caller and then closes.
		assertTrue(province.isFinishing());
		assertEquals("清华大学", shadowOf(province).getResultIntent().getStringExtra("schoolName"));
		assertEquals("2", shadowOf(province).getResultIntent().getStringExtra("schoolId"));
	}

	@Test
	public void typingInTheSearchOfAnEmptySchoolOrCollegeListKeepsTheScreen() throws Exception {
		SchoolActivity schools = Robolectric.buildActivity(SchoolActivity.class, new Intent().putExtra("provinceName", "无此省")).setup().get();
		// An unknown province, and college type 0 below, each give an empty list; the test waits
		// until R.id.linear is GONE before typing.
		waitFor(() -> schools.findViewById(R.id.linear).getVisibility() == View.GONE);
		type(schools, R.id.choose_school_search, "qinghua");
		CollegeActivity colleges = Robolectric.buildActivity(CollegeActivity.class, new Intent().putExtra("id", "0")).setup().get();
		waitFor(() -> colleges.findViewById(R.id.linear).getVisibility() == View.GONE);
		type(colleges, R.id.choose_school_search, "ji");
		// Searching an empty list must leave both screens open.
		assertFalse(schools.isFinishing() || colleges.isFinishing());
	}

	@Test
	public void theMainTabsOpenTheTabThatTabIndexNames() {
		ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class,
				new Intent().putExtra("tab_index", "2")).setup();
		MainTabActivity main = c.get();
		// tab_index arrives as a string and selects the tab by its number.
		assertEquals(2, main.getTabHost().getCurrentTab());
		// A new intent delivered to the running screen switches tabs too.
		c.newIntent(new Intent().putExtra("tab_index", "4"));
		assertEquals(4, main.getTabHost().getCurrentTab());
	}
}
