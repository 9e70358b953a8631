/*
 * Robolectric tests of the service layer against StubServer and its Db: the answers login gives,
 * JSON-to-bean conversion, and how ACache keeps values.
 */
package com.welnotra;

import static org.junit.Assert.*;

import com.welnotra.service.ACache;
import com.welnotra.service.BaseService;
import com.welnotra.service.LoginService;
import com.welnotra.stub.Db;
import com.welnotra.stub.StubServer;
import com.welnotra.ui.register.model.UserAccount;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	@Test
	public void loginAnswersTheKnownAccountAndRefusesAnUnknownOne() throws Exception {
		StubServer.start();
		// The stub gives the inserted row an id, which the login reply is expected to carry back.
		Db.insert("user", new JSONObject().put("accountNum", "13900000001").put("loginPass", "pw1").put("name", "张三"));
		LoginService login = new LoginService();

		String json = login.login("13900000001", "pw1");
		assertTrue(BaseService.getBooleanByResult(json));
		UserAccount me = (UserAccount) BaseService.fromJsonToJava(new JSONObject(json).getJSONObject("resultData"), UserAccount.class);
		assertEquals("张三", me.getName());
		assertNotNull(me.getId());

		// A wrong password and an unknown account are both refused.
		assertFalse(BaseService.getBooleanByResult(login.login("13900000001", "wrong")));
		assertFalse(BaseService.getBooleanByResult(login.login("13900000009", "pw1")));
	}

	@Test
	public void fromJsonToJavaConvertsByFieldTypeAndLeavesAbsentOrNullFieldsNull() throws Exception {
		// Each value arrives in a type other than its field's: the number 7 for a Long, the string
		// "1" for an int, and the number 2012 for a String. name is an explicit null, and unknown
		// matches no field.
		JSONObject o = new JSONObject("{\"id\":7,\"sex\":\"1\",\"grade\":2012,\"name\":null,\"unknown\":1}");
		UserAccount a = (UserAccount) BaseService.fromJsonToJava(o, UserAccount.class);
		assertEquals(Long.valueOf(7), a.getId());
		assertEquals(1, a.getSex());
		assertEquals("2012", a.getGrade());
		assertNull(a.getName());
		assertNull(a.getSchoolId());
	}

	@Test
	public void aCacheKeepsStringsAndObjectsAcrossInstances() {
		ACache.get(RuntimeEnvironment.getApplication()).put("loginName", "13900000001");
		ACache.get(RuntimeEnvironment.getApplication()).put("userAccount", new UserAccount());
		ACache cache = ACache.get(RuntimeEnvironment.getApplication());
		assertEquals("13900000001", cache.getAsString("loginName"));
		assertTrue(cache.getAsObject("userAccount") instanceof UserAccount);
		// Strings and objects are read apart, so a key written as an object has no string value.
		assertNull(cache.getAsString("userAccount"));
		assertNull(cache.getAsObject("absent"));
	}
}
