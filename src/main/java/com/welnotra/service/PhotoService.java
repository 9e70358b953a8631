/*
 * Static call that fetches one page of a user's photos, sends pageNo as decimal text and returns
 * the raw response.
 */
package com.welnotra.service;

import java.util.HashMap;

public class PhotoService {
	public static String getPhotoByUserAccountId(int pageNo,String userAccountId) {
		String url = ServerUrl.getPhotoByUserAccountId;
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("pageNo", pageNo+"");
		map.put("userAccountId", userAccountId);
		return BaseService.getData(map, url);
	}
}
