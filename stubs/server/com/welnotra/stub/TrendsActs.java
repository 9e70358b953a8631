/*
 * Stand-in for the back end's trends, photo and follow acts: DongTaiServlet, TrendsServlet,
 * PhotoServlet and AttentionServlet. Trends and photos arrive through the upload ports (UploadActs)
 * into the tables "trends" and "photo"; comments are kept in "pinglun" (dongtaiId, content,
 * parentId, pUserAccountId, hUserAccountId, pinglunTime in ms, unread), likes in "zan" and follows
 * in "attention" (userAccountId follows attentionId). The authors come from the "user" rows.
 */
package com.welnotra.stub;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrendsActs {

	static void register() {
		StubServer.act("DongTaiServlet", "getDongtaiByTrends", p -> DiscoverActs.page(DiscoverActs.newest("trends", r -> {
			JSONObject author = user(r.optLong("userAccountId"));
			return DiscoverActs.same(r, "schoolId", p.get("schoolId")) && DiscoverActs.same(r, "userAccountId", p.get("userAccountId"))
					&& DiscoverActs.same(author, "collegeId", p.get("collegeId")) && ("3".equals(p.get("sex")) || DiscoverActs.same(author, "sex", p.get("sex")));
		}), p, TrendsActs::trend));
		StubServer.act("DongTaiServlet", "getGuanzhuDongtaiByUserId", p -> DiscoverActs.page(DiscoverActs.newest("trends",
				r -> follows(p.get("userAccountId"), r.optString("userAccountId"))), p, TrendsActs::trend));
		StubServer.act("DongTaiServlet", "getPinglunByDongtaiId", p -> {
			JSONArray rows = new JSONArray();
			for (JSONObject c : DiscoverActs.newest("pinglun", c -> c.optString("dongtaiId").equals(p.get("dongtaiId")))) {
				rows.put(comment(c));
			}
			return StubServer.ok(rows);
		});
		StubServer.act("DongTaiServlet", "insertPinglun", p -> {
			if (p.get("content") == null || p.get("content").trim().isEmpty() || Db.byId("trends", Long.parseLong(p.get("dongtaiId"))) == null) {
				return StubServer.fail("评论失败");
			}
			JSONObject c = new JSONObject().put("content", p.get("content")).put("pinglunTime", String.valueOf(System.currentTimeMillis())).put("unread", 1);
			for (String key : new String[] { "dongtaiId", "parentId", "pUserAccountId", "hUserAccountId" }) {
				c.put(key, Long.parseLong(p.get(key)));
			}
			return StubServer.ok(Db.insert("pinglun", c).getLong("id"));
		});
		StubServer.act("DongTaiServlet", "updateZan", p -> {
			JSONObject zan = Db.first("zan", z -> z.optString("dongtaiId").equals(p.get("dongtaiId")) && z.optString("userAccountId").equals(p.get("userAccountId")));
			synchronized (Db.class) {
				if (zan != null) {
					Db.table("zan").remove(zan);
				}
			}
			if (zan == null) {
				Db.insert("zan", new JSONObject().put("dongtaiId", p.get("dongtaiId")).put("userAccountId", p.get("userAccountId")));
			}
			return StubServer.ok(Db.find("zan", z -> z.optString("dongtaiId").equals(p.get("dongtaiId"))).size());
		});
		StubServer.act("DongTaiServlet", "getPinglunByUserAccountId", p -> {
			List<JSONObject> mine = related(p.get("userAccountId"));
			String page = DiscoverActs.page(mine, p, TrendsActs::relatedComment);
			for (JSONObject c : mine) {
				c.put("unread", 0);
			}
			return page;
		});
		StubServer.act("DongTaiServlet", "getUnreadByUserAccountId",
				p -> StubServer.ok(related(p.get("userAccountId")).stream().filter(c -> c.optInt("unread") == 1).count()));
		StubServer.act("TrendsServlet", "deleteDongtaiById", p -> {
			String done = DiscoverActs.delete("trends", p);
			synchronized (Db.class) {
				Db.table("pinglun").removeIf(c -> c.optString("dongtaiId").equals(p.get("id")));
			}
			return done;
		});
		StubServer.act("TrendsServlet", "getUserInfoAndTrends", TrendsActs::userPage);
		StubServer.act("PhotoServlet", "getPhotoByUserAccountId", p -> DiscoverActs.page(DiscoverActs.newest("photo",
				r -> r.optString("userAccountId").equals(p.get("userAccountId"))), p, r -> new JSONObject(r.toString())
						.put("inserTime", new SimpleDateFormat("MM月dd日").format(new SimpleDateFormat(DiscoverActs.TIME).parse(r.getString("inserTime"))))));
		StubServer.act("AttentionServlet", "addAttention", p -> {
			if (p.get("userAccountId").equals(p.get("attentionId"))) {
				return StubServer.fail("不能关注自己");
			}
			if (user(Long.parseLong(p.get("attentionId"))).length() == 0 || follows(p.get("userAccountId"), p.get("attentionId"))) {
				return StubServer.fail("关注失败");
			}
			return StubServer.ok(Db.insert("attention", new JSONObject().put("userAccountId", Long.parseLong(p.get("userAccountId")))
					.put("attentionId", Long.parseLong(p.get("attentionId")))).getLong("id"));
		});
		StubServer.act("AttentionServlet", "deleteUserAttention", p -> {
			synchronized (Db.class) {
				return Db.table("attention").removeIf(a -> a.optString("userAccountId").equals(p.get("userAccountId"))
						&& a.optString("attentionId").equals(p.get("attentionId"))) ? StubServer.ok(null) : StubServer.fail("未关注");
			}
		});
		StubServer.act("AttentionServlet", "findUserAllAttention", p -> {
			JSONArray rows = new JSONArray();
			for (JSONObject a : Db.find("attention", a -> a.optString("userAccountId").equals(p.get("userAccountId")))) {
				rows.put(classmate(user(a.getLong("attentionId"))));
			}
			return StubServer.ok(rows);
		});
		StubServer.act("AttentionServlet", "findUserAllByAttention", p -> DiscoverActs.page(Db.find("user",
				u -> !u.optString("id").equals(p.get("userAccountId")) && DiscoverActs.same(u, "schoolId", p.get("schoolId"))
						&& DiscoverActs.same(u, "collegeId", p.get("collegeId")) && ("3".equals(p.get("sex")) || DiscoverActs.same(u, "sex", p.get("sex")))),
				p, TrendsActs::classmate));
	}

	/** The user row, or an empty object for an unknown id. */
	static JSONObject user(long id) {
		JSONObject u = Db.byId("user", id);
		return u == null ? new JSONObject() : u;
	}

	static boolean follows(String userAccountId, String attentionId) {
		return Db.first("attention", a -> a.optString("userAccountId").equals(userAccountId) && a.optString("attentionId").equals(attentionId)) != null;
	}

	/** A trend as the app reads it: with its author's name, avatar and school. */
	static JSONObject trend(JSONObject row) throws Exception {
		JSONObject author = user(row.optLong("userAccountId"));
		JSONObject t = new JSONObject(row.toString()).put("name", author.opt("name")).put("imageHeadAdress", author.opt("imageHeadAdress"));
		return t.put("schoolName", author.has("schoolName") ? author.get("schoolName") : DiscoverActs.schoolName(row));
	}

	static JSONObject comment(JSONObject c) throws Exception {
		JSONObject p = user(c.getLong("pUserAccountId")), h = user(c.getLong("hUserAccountId"));
		return new JSONObject(c.toString()).put("pUserAccountName", p.opt("name")).put("hUserAccountName", h.opt("name"))
				.put("imageHeadAdress", p.opt("imageHeadAdress"));
	}

	/** Others' comments on the user's trends and replies to the user, newest first. */
	static List<JSONObject> related(String userAccountId) {
		return DiscoverActs.newest("pinglun", c -> c.optString("hUserAccountId").equals(userAccountId) && !c.optString("pUserAccountId").equals(userAccountId));
	}

	/** A related comment with its trend; a reply carries the comment it answers as content2. */
	static JSONObject relatedComment(JSONObject c) throws Exception {
		JSONObject row = comment(c), trend = trend(Db.byId("trends", c.getLong("dongtaiId")));
		row.put("imageAddress", trend.opt("imageAddress")).put("userAccountId", trend.get("userAccountId")).put("dongTaiName", trend.opt("name"))
				.put("dongTaiContent", trend.opt("content")).put("dTimageHeadAdress", trend.opt("imageHeadAdress"))
				.put("inserTime", trend.opt("inserTime")).put("schoolName", trend.opt("schoolName"));
		JSONObject parent = Db.byId("pinglun", c.getLong("parentId"));
		return parent == null ? row : row.put("content2", parent.opt("content"));
	}

	static JSONObject classmate(JSONObject u) throws Exception {
		JSONObject a = new JSONObject().put("userAccountId", u.opt("id"));
		for (String key : new String[] { "name", "imageHeadAdress", "loginTime", "grade", "sex", "schoolName" }) {
			a.put(key, u.opt(key));
		}
		return a;
	}

	/** The user's data, their latest trend, activity and photo, and whether the viewer follows them. */
	static String userPage(Map<String, String> p) throws Exception {
		JSONObject u = Db.byId("user", Long.parseLong(p.get("userId")));
		if (u == null) {
			return StubServer.fail("用户不存在");
		}
		JSONObject page = UserActs.account(u);
		page.remove("id");
		page.put("userAccountId", u.getLong("id")).put("isAttention", follows(p.get("userAccountId"), p.get("userId")) ? 1 : 0);
		List<JSONObject> trends = DiscoverActs.newest("trends", r -> r.optString("userAccountId").equals(p.get("userId")));
		if (!trends.isEmpty()) {
			page.put("content", trends.get(0).opt("content")).put("imageAddress", trends.get(0).opt("imageAddress"));
		}
		List<JSONObject> lectures = DiscoverActs.newest("lecture", r -> r.optString("userId").equals(p.get("userId")));
		if (!lectures.isEmpty()) {
			page.put("title", lectures.get(0).opt("title"));
		}
		List<JSONObject> photos = DiscoverActs.newest("photo", r -> r.optString("userAccountId").equals(p.get("userId")));
		if (!photos.isEmpty()) {
			page.put("pmImageAddress", photos.get(0).opt("imageAddress")).put("pmContent", photos.get(0).opt("content"));
		}
		return StubServer.ok(page);
	}
}
