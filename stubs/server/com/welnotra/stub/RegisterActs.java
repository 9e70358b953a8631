/*
 * Stand-in for the back end's UserAccountServlet acts besides login: registering (the phone is the
 * account number), whether a phone is still free, changing one field of a user, and storing a
 * user's opinion. Users are the Db "user" rows that UserActs logs in.
 */
package com.welnotra.stub;

import org.json.JSONObject;

public class RegisterActs {

	private static final String[] fields = { "accountNum", "loginPass", "name", "sex", "schoolId", "schoolName",
			"collegeId", "collegeName", "grade", "xuezhi", "age", "constellation" };

	static void register() {
		StubServer.act("UserAccountServlet", "isNotPhone",
				p -> byPhone(p.get("phone")) == null ? StubServer.ok(null) : StubServer.fail("该手机号已注册"));
		StubServer.act("UserAccountServlet", "register", p -> {
			if (byPhone(p.get("accountNum")) != null) {
				return StubServer.fail("该手机号已注册");
			}
			JSONObject user = new JSONObject();
			for (String f : fields) {
				user.put(f, p.get(f));
			}
			return StubServer.ok(UserActs.account(Db.insert("user", user)));
		});
		StubServer.act("UserAccountServlet", "updateUserInfo", p -> {
			JSONObject user = Db.byId("user", Long.parseLong(p.get("userId")));
			if (user == null) {
				return StubServer.fail("用户不存在");
			}
			String field = p.get("fieldName");
			user.put(field, p.get("fieldId"));
			if (field.equals("schoolId")) {
				user.put("schoolName", StubData.byId("schools", Long.parseLong(p.get("fieldId"))).get("schoolName"));
			} else if (field.equals("collegeId")) {
				user.put("collegeName", StubData.byId("colleges", Long.parseLong(p.get("fieldId"))).get("collegeName"));
			}
			return StubServer.ok(null);
		});
		StubServer.act("UserAccountServlet", "insertOpinion", p -> StubServer.ok(Db.insert("opinion",
				new JSONObject().put("userId", p.get("userId")).put("detail", p.get("detail")).put("contact", p.get("contact")))));
	}

	private static JSONObject byPhone(String phone) {
		return Db.first("user", u -> u.optString("accountNum").equals(phone));
	}
}
