/*
 * Posts the login name and password to the login URL. Returns the raw JSON answer, or null when
 * the server can't be reached.
 */
package com.welnotra.service;

import java.util.HashMap;

public class LoginService {

	public String login(String loginName, String loginPass) {
		String url = ServerUrl.login;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginName", loginName);
		map.put("loginPass", loginPass);
		return BaseService.getData(map, url);
	}
}
