/*
 * The stub back end's user accounts (UserAccountServlet). A row holds the fields of the app's
 * UserAccount plus "loginPass"; answers leave the password out.
 */
package com.welnotra.stub;

import org.json.JSONObject;

public class UserActs {

	static void register() {
		StubServer.act("UserAccountServlet", "login", p -> {
			JSONObject user = Db.first("user", u -> u.optString("accountNum").equals(p.get("loginName"))
					&& u.optString("loginPass").equals(p.get("loginPass")));
			return user == null ? StubServer.fail("账号或密码错误") : StubServer.ok(account(user));
		});
	}

	/** The user as the app sees it: every field but the password. */
	public static JSONObject account(JSONObject user) throws Exception {
		JSONObject a = new JSONObject(user.toString());
		a.remove("loginPass");
		return a;
	}
}
