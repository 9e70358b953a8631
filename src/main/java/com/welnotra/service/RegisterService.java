/*
 * Each method builds the server's form and posts it through BaseService.getData, returning the raw
 * answer or null. Free text is URL-encoded here: names, school and college names, xuezhi,
 * constellation, opinion and contact. Ids, numbers, grade and the password go as they are.
 */
package com.welnotra.service;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 注册与用户信息: registering an account, and the changes of a user's own data.
 */
public class RegisterService {

	/** Whether the phone is still free (no account has it). */
	public String isNotPhone(String phone) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		return BaseService.getData(map, ServerUrl.isNotPhone);
	}

	/** Registers the account; the phone (the account number) and password go as LoginService sends them. */
	public String register(String phone, String loginPass, String name, int sex, String schoolId, String schoolName,
			String collegeId, String collegeName, String grade, String xuezhi, String age, String constellation) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accountNum", phone);
		map.put("loginPass", loginPass);
		// URLEncoder.encode without a charset uses the platform default, and it throws on null, so
		// every text argument must be non-null.
		map.put("name", URLEncoder.encode(name));
		map.put("sex", String.valueOf(sex));
		map.put("schoolId", schoolId);
		map.put("schoolName", URLEncoder.encode(schoolName));
		map.put("collegeId", collegeId);
		map.put("collegeName", URLEncoder.encode(collegeName));
		map.put("grade", grade);
		map.put("xuezhi", URLEncoder.encode(xuezhi));
		map.put("age", age);
		map.put("constellation", URLEncoder.encode(constellation));
		return BaseService.getData(map, ServerUrl.register);
	}

	/** Sets one field of the user: collegeId or schoolId (an id), grade or xuezhi. */
	public String updateUserInfo(String fieldName, String fieldId, Long userId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("fieldName", fieldName);
		// fieldId is encoded because it may carry text, such as a xuezhi value, rather than only
		// an id.
		map.put("fieldId", URLEncoder.encode(fieldId));
		// A null userId is sent as the text "null", since String.valueOf(Object) gives that.
		map.put("userId", String.valueOf(userId));
		return BaseService.getData(map, ServerUrl.updateUserInfo);
	}

	/** 添加用户意见 */
	public String insertOpinion(Long userId, String detail, String contact) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", String.valueOf(userId));
		map.put("detail", URLEncoder.encode(detail));
		map.put("contact", URLEncoder.encode(contact));
		return BaseService.getData(map, ServerUrl.insertOpinion);
	}
}
