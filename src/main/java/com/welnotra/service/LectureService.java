/*
 * Wraps requests to LectureServlet. Each method maps its arguments to the server's parameter
 * names, sends the map with an endpoint from ServerUrl through BaseService.getData, and returns
 * the response text unparsed. Text arguments go as given, with no URL encoding. pageNo, userId,
 * schoolId and id become decimal text, and a null Long becomes "null".
 */
package com.welnotra.service;

import java.util.HashMap;

public class LectureService {

	/**
	 * 分页获取讲座
	 * 
	 * @param schoolId
	 * @param type
	 * @param index
	 * @param pageNo
	 * @return
	 */
	public String getAllLectureBySQL(String schoolId, String type, String index, int pageNo) {
		String url = ServerUrl.getAllLectureBySQL;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("schoolId", schoolId);
		map.put("type", type);
		// index is sent unchanged, and a pageNo of 1 is sent as "1".
		map.put("index", index);
		map.put("pageNo", pageNo + "");
		return BaseService.getData(map, url);
	}
	
	/**
	 * 添加讲座
	 * 
	 * @param type
	 * @param beginsTime
	 * @param endsTime
	 * @param location
	 * @param content
	 * @param presenter
	 * @param title
	 * @param userId
	 * @param schoolId
	 * @return
	 */
	public String addLecture(String type, String beginsTime, String endsTime,String location, String content, String presenter, String title,Long userId, Long schoolId) {
		String url = ServerUrl.addLecture;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("beginsTime", beginsTime);
		map.put("endsTime", endsTime);
		map.put("location", location);
		map.put("content", content);
		map.put("presenter", presenter);
		map.put("title", title);
		map.put("userId", userId + "");
		map.put("schoolId", schoolId + "");
		return BaseService.getData(map, url);
	}

	/**
	 * 通过userId查询自己的讲座
	 * 
	 * @param userId
	 * @param pageNo
	 * @return
	 */
	public String getLectureByUserId(String userId, int pageNo) {
		// Lists the lectures tied to one userId, one page per call.
		String url = ServerUrl.getLectureByUserId;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("pageNo", pageNo + "");
		return BaseService.getData(map, url);
	}
	
	public String deleteLectureById(Long id)
	{
		// Deletion is keyed only by id, and no user id is sent with it.
		String url = ServerUrl.deleteLectureById;
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("id", id+"");
		return BaseService.getData(map, url);
	}

}
