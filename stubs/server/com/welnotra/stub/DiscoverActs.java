/*
 * The stub back end's discover acts: FleaMarketServlet, UsedBooksServlet, LectureServlet and
 * GoodsServlet. Flea items and used books arrive through the upload ports (UploadActs); the goods
 * and the category names come from data.json, the goods' pictures are made here as plain colours.
 */
package com.welnotra.stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverActs {

	static final int PAGE = 10;
	static final String TIME = "yyyy-MM-dd HH:mm";
	/** upper bounds of the price bands of R.array.dn_jg_type (band 0 is all) */
	static final double[] BANDS = { 0, 3000, 4000, 5000, 6000, Double.MAX_VALUE };

	static void register() throws Exception {
		UploadActs.start();
		StubServer.act("FleaMarketServlet", "getAllFleaMarketBySQL", p -> page(newest("fleaMarket",
				r -> same(r, "schoolId", p.get("schoolId")) && same(r, "salesId", p.get("salesId")) && same(r, "status", p.get("status")))
				, p, DiscoverActs::flea));
		StubServer.act("FleaMarketServlet", "getFleaMarketByUserId", p -> page(newest("fleaMarket", r -> same(r, "userId", p.get("userId"))), p, DiscoverActs::flea));
		StubServer.act("FleaMarketServlet", "deleteFleaMarketById", p -> delete("fleaMarket", p));
		StubServer.act("UsedBooksServlet", "getAllUsedBookBySQL", p -> page(newest("usedBooks",
				r -> same(r, "schoolId", p.get("schoolId")) && same(r, "booksId", p.get("booksId")) && same(r, "state", p.get("state")))
				, p, DiscoverActs::book));
		StubServer.act("UsedBooksServlet", "getUsedBooksByUserId", p -> page(newest("usedBooks", r -> same(r, "userId", p.get("userId"))), p, DiscoverActs::book));
		StubServer.act("UsedBooksServlet", "deleteUsedBooksById", p -> delete("usedBooks", p));
		StubServer.act("LectureServlet", "addLecture", p -> {
			JSONObject row = new JSONObject();
			for (String key : new String[] { "type", "beginsTime", "endsTime", "location", "content", "presenter", "title", "userId", "schoolId" }) {
				UploadActs.put(row, key, p.get(key));
			}
			if (row.optString("title").isEmpty() || row.optString("beginsTime").isEmpty() || !row.has("userId")) {
				return StubServer.fail("缺少活动信息");
			}
			return StubServer.ok(Db.insert("lecture", row).getLong("id"));
		});
		StubServer.act("LectureServlet", "getAllLectureBySQL", p -> page(newest("lecture",
				r -> same(r, "schoolId", p.get("schoolId")) && same(r, "type", p.get("type")) && timeState(r, p.get("index"))), p, DiscoverActs::lecture));
		StubServer.act("LectureServlet", "getLectureByUserId", p -> page(newest("lecture", r -> same(r, "userId", p.get("userId"))), p, DiscoverActs::lecture));
		StubServer.act("LectureServlet", "deleteLectureById", p -> delete("lecture", p));
		StubServer.act("GoodsServlet", "getGoods", DiscoverActs::goods);
		JSONArray goods = StubData.section("goods");
		for (int i = 0; i < goods.length(); i++) {
			JSONObject g = goods.getJSONObject(i);
			List<String> pictures = new ArrayList<String>();
			pictures.add(g.getString("goods_thumb"));
			Collections.addAll(pictures, g.getString("img_url").split(","));
			for (String picture : pictures) {
				StubServer.putFile("store/" + picture, picture(picture));
			}
		}
	}

	/** Whether the row's key equals the filter value; an empty filter lets every row pass. */
	static boolean same(JSONObject row, String key, String value) {
		return value == null || value.isEmpty() || value.equals(row.optString(key));
	}

	/** index of R.array.time_type: 1 not begun, 2 going on, 3 ended; empty or 0 all. */
	static boolean timeState(JSONObject row, String index) {
		if (index == null || index.isEmpty() || index.equals("0")) {
			return true;
		}
		String now = new SimpleDateFormat(TIME).format(new Date());
		int state = now.compareTo(row.optString("beginsTime")) < 0 ? 1 : now.compareTo(row.optString("endsTime")) <= 0 ? 2 : 3;
		return index.equals(String.valueOf(state));
	}

	interface Shape {
		JSONObject of(JSONObject row) throws Exception;
	}

	/** The table's rows that pass, newest first. */
	static List<JSONObject> newest(String table, java.util.function.Predicate<JSONObject> where) {
		List<JSONObject> rows = Db.find(table, where);
		Collections.reverse(rows);
		return rows;
	}

	/** Page pageNo (from 1) of the rows, each as the app reads it. */
	static String page(List<JSONObject> rows, Map<String, String> p, Shape shape) throws Exception {
		int from = (Integer.parseInt(p.get("pageNo")) - 1) * PAGE;
		JSONArray page = new JSONArray();
		for (int i = Math.max(from, 0); i < rows.size() && i < from + PAGE; i++) {
			page.put(shape.of(rows.get(i)));
		}
		return StubServer.ok(page);
	}

	static String delete(String table, Map<String, String> p) throws Exception {
		JSONObject row = Db.byId(table, Long.parseLong(p.get("id")));
		if (row == null) {
			return StubServer.fail("不存在");
		}
		synchronized (Db.class) {
			Db.table(table).remove(row);
		}
		return StubServer.ok(null);
	}

	static JSONObject flea(JSONObject row) throws Exception {
		return new JSONObject(row.toString()).put("schoolName", schoolName(row)).put("goods", typeName("fleaTypes", row.optLong("salesId")));
	}

	static JSONObject book(JSONObject row) throws Exception {
		return new JSONObject(row.toString()).put("schoolName", schoolName(row)).put("specificBook", typeName("bookTypes", row.optLong("booksId")));
	}

	static JSONObject lecture(JSONObject row) throws Exception {
		return new JSONObject(row.toString()).put("schoolName", schoolName(row));
	}

	static Object schoolName(JSONObject row) throws Exception {
		JSONObject school = row.has("schoolId") ? StubData.byId("schools", row.getLong("schoolId")) : null;
		return school == null ? JSONObject.NULL : school.get("schoolName");
	}

	static Object typeName(String section, long id) throws Exception {
		JSONObject type = StubData.byId(section, id);
		return type == null ? JSONObject.NULL : type.get("name");
	}

	/** Goods by brand, name part, price band (R.array.dn_jg_type) and order (R.array.dn_order, each twice). */
	static String goods(Map<String, String> p) throws Exception {
		String brand = p.get("brand_name"), name = p.get("goods_name");
		int band = Integer.parseInt(p.get("goods_jiage")), order = Integer.parseInt(p.get("goods_order"));
		JSONArray all = StubData.section("goods");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject g = all.getJSONObject(i);
			double price = g.getDouble("shop_price");
			if (same(g, "brand_name", brand) && (name == null || g.getString("goods_name").contains(name))
					&& (band <= 0 || band >= BANDS.length || price >= BANDS[band - 1] && price < BANDS[band])) {
				rows.add(g);
			}
		}
		Comparator<JSONObject> by = order / 2 == 1 ? Comparator.comparingDouble(g -> g.optDouble("shop_price"))
				: order / 2 == 2 ? Comparator.comparing(g -> g.optString("goods_name")) : Comparator.comparing(g -> g.optString("add_time"));
		// 最新 (0) is newest first, the others go up; the second press of a choice (odd) turns it round
		rows.sort(order / 2 == 0 == (order % 2 == 0) ? by.reversed() : by);
		return page(rows, p, g -> g);
	}

	/** A plain picture in a colour of its own, standing in for the store's photo. */
	static byte[] picture(String name) throws Exception {
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(new Color(name.hashCode() & 0xffffff));
		g.fillRect(0, 0, 160, 120);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
