/*
 * Looks up schools by province name, colleges by id, and the college type list, and returns each
 * raw response from BaseService.getData.
 */
package com.welnotra.service;

import java.net.URLEncoder;
import java.util.HashMap;

public class SchoolService {

	public String getSchoolByProvinceName(String provinceName)
	{
		String url = ServerUrl.getSchoolByProvinceName;
		HashMap<String,String> map = new HashMap<String,String>();
		// The province name is URL-encoded with the platform default charset. A null name throws
		// here.
		map.put("provinceName",URLEncoder.encode(provinceName));
		return BaseService.getData(map, url);
	}
	public String getCollegeById(String id)
	{
		String url = ServerUrl.getCollegeById;
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("id",id);
		return BaseService.getData(map, url);
	}
	public String getCollegeType()
	{
		String url = ServerUrl.getCollegeType;
		return BaseService.getData(url);
	}
	
}
