/*
 * Wraps requests to UsedBooksServlet, plus one addLecture request. Each method puts its arguments
 * into a map under the server's parameter names and sends it with a ServerUrl endpoint through
 * BaseService.getData, returning the response text unparsed. pageNo, userId, schoolId and id
 * become decimal text, and a null Long is sent as "null".
 */
package com.welnotra.service;

import java.util.HashMap;

public class SecondService {


	/**
	 * 分页获取二手书
	 * 
	 * @param schoolId
	 * @param booksId
	 * @param state
	 * @param pageNo
	 * @return
	 */
	public String getAllUsedBookBySQL(String schoolId,String booksId, String state, int pageNo) {
		String url = ServerUrl.getAllUsedBookBySQL;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("schoolId", schoolId);
		map.put("booksId", booksId);
		map.put("state", state);
		// A pageNo of 3 is sent as "3", while booksId and state go unchanged.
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
		// Targets ServerUrl.addLecture with the same parameters as LectureService.addLecture.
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
	 * 通过userId查询自己的二手书籍
	 * 
	 * @param userId
	 * @param pageNo
	 * @return
	 */
	public String getUsedBooksByUserId(String userId, int pageNo) {
		String url = ServerUrl.getUsedBooksByUserId;
		HashMap<String, String> map = new HashMap<String, String>();
		// Lists the entries tied to one userId, one page per call.
		map.put("userId", userId);
		map.put("pageNo", pageNo + "");
		return BaseService.getData(map, url);
	}
	
	public String deleteUsedBooksById(Long id)
	{
		String url = ServerUrl.deleteUsedBooksById;
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("id", id+"");
		return BaseService.getData(map, url);
	}


}
