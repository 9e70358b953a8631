/*
 * Each method packs its arguments into a form keyed by the server's parameter names. It posts the
 * form through BaseService.getData to its own ServerUrl entry. It returns the raw JSON answer, or
 * null when the server can't be reached. Nothing is URL-encoded here, so values go exactly as
 * given.
 */
package com.welnotra.service;

import java.util.HashMap;

/**
 * 关注: following users, the classmates' list and a user's page.
 */
public class AttentionService {

	/**
	 * 添加关注
	 * 
	 * @param userAccountId 关注者
	 * @param attentionId 被关注者
	 * @return
	 */
	public String addAttention(String userAccountId, String attentionId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userAccountId", userAccountId);
		map.put("attentionId", attentionId);
		return BaseService.getData(map, ServerUrl.addAttention);
	}

	/**
	 * 取消关注
	 * 
	 * @param userAccountId 关注者
	 * @param attentionId 被关注者
	 * @return
	 */
	public String deleteUserAttention(String userAccountId, String attentionId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userAccountId", userAccountId);
		map.put("attentionId", attentionId);
		return BaseService.getData(map, ServerUrl.deleteUserAttention);
	}

	/**
	 * 查询用户所有关注
	 * 
	 * @param userAccountId
	 * @return
	 */
	public String findUserAllAttention(String userAccountId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userAccountId", userAccountId);
		return BaseService.getData(map, ServerUrl.findUserAllAttention);
	}

	/**
	 * 分页查询同学
	 * 
	 * @param pageNo
	 * @param schoolId "" 为全部
	 * @param userAccountId 当前用户
	 * @param collegeId "" 为全部
	 * @param sex "3" 为全部, "0" 男, "1" 女
	 * @return
	 */
	public String findUserAllByAttention(String pageNo, String schoolId, String userAccountId, String collegeId, String sex) {
		// All five keys are always sent, so an unused filter must carry its "all" value. A null
		// would be appended by getData as the text "null".
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pageNo", pageNo);
		map.put("schoolId", schoolId);
		map.put("userAccountId", userAccountId);
		map.put("collegeId", collegeId);
		map.put("sex", sex);
		return BaseService.getData(map, ServerUrl.findUserAllByAttention);
	}

	/**
	 * 获取用户信息和最新的动态、活动、照片
	 * 
	 * @param userAccountId 当前用户
	 * @param userId 被查看的用户
	 * @return
	 */
	public String getUserInfoAndTrends(String userAccountId, String userId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userAccountId", userAccountId);
		map.put("userId", userId);
		return BaseService.getData(map, ServerUrl.getUserInfoAndTrends);
	}
}
