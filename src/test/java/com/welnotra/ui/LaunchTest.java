package com.welnotra.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotra.stub.StubServer;
import com.welnotra.ui.main.MainTabActivity;
import com.welnotra.ui.province.ProvinceActivity;
import com.welnotra.ui.school.SchoolActivity;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void server() throws Exception {
		StubServer.start();
	}

	private static void waitFor(BooleanSupplier done) throws Exception {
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
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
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
		assertEquals(3, list.getAdapter().getCount());
		EditText search = (EditText) schools.findViewById(R.id.choose_school_search);
		shadowOf(schools).setCurrentFocus(search); // a device focuses the first text field
		search.setText("qinghua");
		waitFor(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		ShadowActivity picked = shadowOf(schools);
		assertEquals(Activity.RESULT_OK, picked.getResultCode());

		shadowOf(province).receiveResult(toSchools, Activity.RESULT_OK, picked.getResultIntent());
		assertTrue(province.isFinishing());
		assertEquals("清华大学", shadowOf(province).getResultIntent().getStringExtra("schoolName"));
		assertEquals("2", shadowOf(province).getResultIntent().getStringExtra("schoolId"));
	}

	@Test
	public void theMainTabsOpenTheTabThatTabIndexNames() {
		ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class,
				new Intent().putExtra("tab_index", "2")).setup();
		MainTabActivity main = c.get();
		assertEquals(2, main.getTabHost().getCurrentTab());
		c.newIntent(new Intent().putExtra("tab_index", "4"));
		assertEquals(4, main.getTabHost().getCurrentTab());
	}
}
