package com.welnotra.service;

import java.net.URLEncoder;
import java.util.HashMap;

public class SchoolService {

	public String getSchoolByProvinceName(String provinceName)
	{
		String url = ServerUrl.getSchoolByProvinceName;
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("provinceName",URLEncoder.encode(provinceName));
		String content = BaseService.getData(map, url);
		return content;
	}
	public String getCollegeById(String id)
	{
		String url = ServerUrl.getCollegeById;
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("id",id);
		String content = BaseService.getData(map, url);
		return content;
	}
	public String getCollegeType()
	{
		String url = ServerUrl.getCollegeType;
		String content = BaseService.getData(url);
		return content;
	}
	
}
