/*
 * Requests one page from ServerUrl.getGoods, filtered by brand_name and goods_name, with pageNo,
 * goods_jiage and goods_order sent as decimal text through BaseService.getData.
 */
package com.welnotra.service;

import java.util.HashMap;

public class GoodsService {
	public String getGoods(int pageNo,String brand_name,String goods_name,int goods_jiage,int goods_order) {
		String url = ServerUrl.getGoods;
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("pageNo", pageNo+"");
		map.put("goods_name", goods_name);
		map.put("brand_name", brand_name);
		map.put("goods_jiage",goods_jiage+"");
		map.put("goods_order", goods_order+"");
		return BaseService.getData(map, url);
	}
}
