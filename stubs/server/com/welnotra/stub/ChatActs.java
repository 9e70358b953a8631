/*
 * Stand-in for the chat server's HTTP API that the app's GalaxyApi calls (ChatServlet?act=...):
 * server time, offline letters, history, and the chat groups (Db "chat_group": name, ownerId,
 * members). Answers {"status":0|n,"message":...} with the fields the app's response classes read;
 * the server time comes as "resultData".
 */
package com.welnotra.stub;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatActs {

	private static final String S = "ChatServlet";
	private static final int PAGE_SIZE = 20;

	static void register() throws Exception {
		ChatRelay.start();
		StubServer.act(S, "serverTime", p -> StubServer.ok(System.currentTimeMillis()));
		StubServer.act(S, "offlineMessages", p -> {
			String uid = p.get("userId");
			int seq = Integer.parseInt(p.get("sequence"));
			JSONArray letters = new JSONArray();
			for (JSONObject l : Db.find("chat_letter", r -> r.optString("receiverId").equals(uid) && r.optInt("sequence") > seq)) {
				letters.put(l);
			}
			JSONArray groupLetters = new JSONArray();
			synchronized (Db.class) {
				List<JSONObject> pending = Db.find("chat_pending", r -> r.optString("userId").equals(uid));
				for (JSONObject r : pending) {
					groupLetters.put(Db.byId("chat_letter", r.getLong("letterId")));
				}
				Db.table("chat_pending").removeAll(pending);
			}
			return status(0, "").put("letters", letters).put("groupLetters", groupLetters).toString();
		});
		StubServer.act(S, "history", p -> {
			String uid = p.get("userId"), target = p.get("targetId");
			boolean group = "1".equals(p.get("type"));
			List<JSONObject> all = Db.find("chat_letter", r -> !hidden(r, uid) && (group ? r.optString("groupId").equals(target)
					&& ChatRelay.members(target).toString().contains("\"" + uid + "\"")
					: r.optString("groupId").isEmpty() && (r.optString("senderId").equals(uid) && r.optString("receiverId").equals(target)
					|| r.optString("senderId").equals(target) && r.optString("receiverId").equals(uid))));
			int page = Math.max(1, Integer.parseInt(p.get("page")));
			JSONArray letters = new JSONArray();
			// oldest first: the last page holds the newest
			for (int i = (page - 1) * PAGE_SIZE; i < all.size() && i < page * PAGE_SIZE; i++) {
				letters.put(all.get(i));
			}
			JSONObject pager = new JSONObject().put("total", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE).put("current", page).put("pageSize", PAGE_SIZE);
			return status(0, "").put("pager", pager).put(group ? "groupLetters" : "letters", letters).toString();
		});
		StubServer.act(S, "delHistory", p -> {
			for (JSONObject r : Db.find("chat_letter", r -> r.optString("groupId").isEmpty()
					&& (r.optString("senderId") + "," + r.optString("receiverId")).matches(p.get("userId") + "," + p.get("targetId") + "|" + p.get("targetId") + "," + p.get("userId")))) {
				hide(r, p.get("userId"));
			}
			return status(0, "").toString();
		});
		StubServer.act(S, "delAllHistory", p -> {
			String uid = p.get("userId");
			int seq = Integer.parseInt(p.get("sequence"));
			for (JSONObject r : Db.find("chat_letter", r -> r.optString("senderId").equals(uid)
					|| r.optString("receiverId").equals(uid) && r.optInt("sequence") <= seq)) {
				hide(r, uid);
			}
			return status(0, "").toString();
		});
		StubServer.act(S, "createGroup", p -> {
			JSONArray members = new JSONArray().put(p.get("userId"));
			add(members, p.get("memberIds"));
			JSONObject g = Db.insert("chat_group", new JSONObject().put("name", p.get("groupName")).put("ownerId", p.get("userId")).put("members", members));
			return status(0, "").put("data", new JSONObject().put("groupId", String.valueOf(g.getLong("id")))).toString();
		});
		StubServer.act(S, "groupMembers", p -> group(p, false, (g, members) -> {
			JSONArray list = new JSONArray();
			for (int i = 0; i < members.length(); i++) {
				JSONObject u = Db.byId("user", Long.parseLong(members.getString(i)));
				list.put(new JSONObject().put("userId", members.getString(i)).put("name", u.optString("name"))
						.put("avatar", u.optString("imageHeadAdress")));
			}
			return status(0, "").put("data", new JSONObject().put("id", g.getLong("id")).put("name", g.optString("name"))
					.put("isSelfGroup", g.optString("ownerId").equals(p.get("userId")) ? 1 : 0).put("members", list));
		}));
		StubServer.act(S, "addGroupMembers", p -> group(p, false, (g, members) -> {
			add(members, p.get("memberIds"));
			return status(0, "");
		}));
		StubServer.act(S, "delGroupMember", p -> group(p, true, (g, members) -> {
			members.remove(index(members, p.get("memberId")));
			return status(0, "");
		}));
		StubServer.act(S, "renameGroup", p -> group(p, false, (g, members) -> {
			g.put("name", p.get("name"));
			return status(0, "");
		}));
		StubServer.act(S, "saveGroup", p -> group(p, false, (g, members) -> {
			g.put("saved", new JSONArray(g.optString("saved", "[]")).put(p.get("userId")).toString());
			return status(0, "");
		}));
		StubServer.act(S, "quitGroup", p -> group(p, false, (g, members) -> {
			members.remove(index(members, p.get("userId")));
			return status(0, "");
		}));
		StubServer.act(S, "dismissGroup", p -> group(p, true, (g, members) -> {
			Db.table("chat_group").remove(g);
			return status(0, "");
		}));
	}

	interface GroupAct {
		JSONObject handle(JSONObject group, JSONArray members) throws Exception;
	}

	/** Runs an act on a group the user is in (and owns, when ownerOnly); status 13 when not. */
	private static String group(Map<String, String> p, boolean ownerOnly, GroupAct act) throws Exception {
		synchronized (Db.class) {
			String gid = p.get("groupId");
			JSONObject g = gid != null && gid.matches("\\d+") ? Db.byId("chat_group", Long.parseLong(gid)) : null;
			if (g == null || index(g.getJSONArray("members"), p.get("userId")) < 0
					|| ownerOnly && !g.optString("ownerId").equals(p.get("userId"))) {
				return status(13, "不在该群中").toString();
			}
			return act.handle(g, g.getJSONArray("members")).toString();
		}
	}

	private static JSONObject status(int status, String message) throws Exception {
		return new JSONObject().put("status", status).put("message", message);
	}

	private static int index(JSONArray a, String id) throws Exception {
		for (int i = 0; i < a.length(); i++) {
			if (a.getString(i).equals(id)) {
				return i;
			}
		}
		return -1;
	}

	private static void add(JSONArray members, String csv) throws Exception {
		for (String id : csv.split(",")) {
			if (!id.trim().isEmpty() && index(members, id.trim()) < 0) {
				members.put(id.trim());
			}
		}
	}

	private static boolean hidden(JSONObject letter, String uid) {
		return letter.optString("hiddenFor").contains("," + uid + ",");
	}

	private static void hide(JSONObject letter, String uid) throws Exception {
		if (!hidden(letter, uid)) {
			letter.put("hiddenFor", letter.optString("hiddenFor", ",") + uid + ",");
		}
	}
}
