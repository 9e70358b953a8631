/*
 * Wraps requests to DongTaiServlet and TrendsServlet. Each method fills a string map under the
 * server's parameter names, sends it with a ServerUrl endpoint through BaseService.getData, and
 * returns the response text unparsed. Long ids become decimal text through concatenation, so a
 * null id is sent as "null". String arguments go as given.
 */
package com.welnotra.service;

import java.net.URLEncoder;
import java.util.HashMap;

public class TrendsService {

	/**
	 * 获取学校动态
	 * 
	 * @param pageNo
	 * @param schoolId
	 * @param userAccountId
	 * @param collegeId
	 * @param sex
	 * @return
	 */
	public String getDongtaiByTrends(String pageNo, String schoolId, String userAccountId, String collegeId, String sex) {

		String url = ServerUrl.getDongtaiByTrends;
		HashMap<String, String> map = new HashMap<String, String>();
		// pageNo is already a String here, so the caller supplies its text. schoolId, collegeId
		// and sex are passed unchanged.
		map.put("pageNo", pageNo);
		map.put("schoolId", schoolId);
		map.put("userAccountId", userAccountId);
		map.put("collegeId", collegeId);
		map.put("sex", sex);
		return BaseService.getData(map, url);
	}
	
	/**
	 * 获取我的关注动态
	 * 
	 * @param pageNo
	 * @param userAccountId
	 * @return
	 */
	public String getGuanzhuDongtaiByUserId(String pageNo, String userAccountId) {

		String url = ServerUrl.getGuanzhuDongtaiByUserId;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pageNo", pageNo);
		map.put("userAccountId", userAccountId);
		return BaseService.getData(map, url);
	}

	/**
	 * 获取动态所有评论
	 * 
	 * @param dongtaiId
	 * @return
	 */
	public String getPinglunByDongtaiId(String dongtaiId) {

		String url = ServerUrl.getPinglunByDongtaiId;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("dongtaiId", dongtaiId);
		return BaseService.getData(map, url);
	}

	/**
	 * 插入一条评论
	 * 
	 * @param content
	 * @param dongtaiId
	 * @param parentId
	 * @param pUserAccountId
	 * @param hUserAccountId
	 * @return
	 */
	public String insertPinglun(String content, Long dongtaiId, Long parentId, Long pUserAccountId, Long hUserAccountId) {

		String url = ServerUrl.insertPinglun;
		HashMap<String, String> map = new HashMap<String, String>();
		// Only content is URL-encoded, with the platform default charset. A null content throws
		// here, before any request is made.
		map.put("content", URLEncoder.encode(content));
		map.put("dongtaiId", dongtaiId + "");
		// parentId is sent like the other ids, so a null parentId reaches the server as the text
		// "null".
		map.put("parentId", parentId + "");
		map.put("pUserAccountId", pUserAccountId + "");
		map.put("hUserAccountId", hUserAccountId + "");
		return BaseService.getData(map, url);
	}

	/**
	 * 添加赞，取消赞
	 * 
	 * @param dongtaiId
	 * @param userAccountId
	 * 
	 * @return
	 */
	public String updateZan(Long dongtaiId, Long userAccountId) {
		String url = ServerUrl.updateZan;
		HashMap<String, String> map = new HashMap<String, String>();
		// The same two ids are sent whether a like is being added or cancelled, because no flag
		// travels with them.
		map.put("dongtaiId", dongtaiId + "");
		map.put("userAccountId", userAccountId + "");
		return BaseService.getData(map, url);
	}

	public String deleteDongtaiById(Long id) {
		String url = ServerUrl.deleteDongtaiById;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", id + "");
		return BaseService.getData(map, url);
	}

	public  String getPinglunByUserAccountId(int pageNo, Long userAccountId) {
		String url = ServerUrl.getPinglunByUserAccountId;
		HashMap<String, String> map = new HashMap<String, String>();
		// Here pageNo is an int and becomes decimal text, unlike getDongtaiByTrends, which takes
		// it as a String.
		map.put("userAccountId", userAccountId + "");
		map.put("pageNo", pageNo + "");
		return BaseService.getData(map, url);
	}

	public  String getUnreadByUserAccountId(Long userAccountId) {
		String url = ServerUrl.getUnreadByUserAccountId;
		HashMap<String, String> map = new HashMap<String, String>();
		// Sends only userAccountId, and the unread result comes back as the raw response text.
		map.put("userAccountId", userAccountId + "");
		return BaseService.getData(map, url);
	}

}
