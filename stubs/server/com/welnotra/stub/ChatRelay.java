/*
 * Stand-in for the chat server's link (what the app's modified Smack talked to): TCP on
 * 127.0.0.1:5222, one JSON object a line (see stubs/android XMPPConnection). Logs in a user by
 * Db "user" id and "loginPass", relays a private message to its target and a group message to
 * the group's members, answers the sender with a "received" receipt {"ts","sequence"} (an "error"
 * one when refused), and keeps every letter in Db "chat_letter" for the offline and history acts.
 * A private letter takes the next sequence of its receiver; a group letter missed by an offline
 * member waits in Db "chat_pending".
 */
package com.welnotra.stub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRelay {

	public static final int PORT = 5222;
	private static final Map<String, Writer> online = new HashMap<String, Writer>();

	static void start() throws Exception {
		final ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread("chat relay") {
			@Override
			public void run() {
				while (true) {
					try {
						final Socket s = server.accept();
						new Thread("chat relay link") {
							@Override
							public void run() {
								serve(s);
							}
						}.start();
					} catch (Exception e) {
						return;
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	public static boolean isOnline(String userId) {
		synchronized (online) {
			return online.containsKey(userId);
		}
	}

	private static void serve(Socket s) {
		String me = null;
		Writer out = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
			JSONObject login = new JSONObject(in.readLine());
			final String id = login.optString("login");
			JSONObject user = Db.first("user", u -> String.valueOf(u.optLong("id")).equals(id)
					&& u.optString("loginPass").equals(login.optString("password")));
			if (user == null) {
				send(out, new JSONObject().put("type", "error").put("body", "用户名或密码错误"));
				s.close();
				return;
			}
			me = id;
			synchronized (online) {
				online.put(me, out);
			}
			send(out, new JSONObject().put("type", "result"));
			for (String line; (line = in.readLine()) != null;) {
				if (line.trim().length() > 0) {
					relay(me, out, new JSONObject(line));
				}
			}
		} catch (Exception e) {
			// the link is gone
		}
		synchronized (online) {
			if (me != null && online.get(me) == out) {
				online.remove(me);
			}
		}
		try {
			s.close();
		} catch (Exception e) {
		}
	}

	private static void relay(String from, Writer out, JSONObject m) throws Exception {
		JSONObject body = new JSONObject(m.optString("body", "{}"));
		final String to = m.optString("to");
		long now = System.currentTimeMillis();
		JSONObject letter = new JSONObject().put("senderId", from).put("content", body.opt("content"))
				.put("sentTime", now).put("isReaded", 0).put("mediaType", body.optInt("mediaType"))
				.put("name", body.optString("name")).put("avatar", body.optString("avatar"))
				.put("audioTime", body.optInt("audioTime"));
		JSONObject receipt = new JSONObject().put("id", m.optString("id")).put("from", to);
		synchronized (online) {
			if ("chat".equals(m.optString("type")) && Db.first("user", u -> String.valueOf(u.optLong("id")).equals(to)) != null) {
				letter.put("receiverId", to).put("groupId", "").put("sequence", nextSequence(to));
				Db.insert("chat_letter", letter);
				deliver(to, "chat", from, letter);
			} else if ("groupchat".equals(m.optString("type")) && members(to).toString().contains("\"" + from + "\"")) {
				JSONArray members = members(to);
				letter.put("receiverId", "").put("groupId", to).put("sequence", 0)
						.put("groupName", Db.byId("chat_group", Long.parseLong(to)).optString("name"));
				Db.insert("chat_letter", letter);
				for (int i = 0; i < members.length(); i++) {
					if (!members.getString(i).equals(from) && !deliver(members.getString(i), "groupchat", from, letter)) {
						Db.insert("chat_pending", new JSONObject().put("userId", members.getString(i)).put("letterId", letter.getLong("id")));
					}
				}
			} else {
				send(out, receipt.put("type", "error").put("body", new JSONObject().put("ts", now).toString()));
				return;
			}
			send(out, receipt.put("type", "received").put("body",
					new JSONObject().put("ts", now).put("sequence", letter.getInt("sequence")).toString()));
		}
	}

	/** The members' ids of a group, or an empty list when there is no such group. */
	static JSONArray members(String groupId) {
		JSONObject g = groupId.matches("\\d+") ? Db.byId("chat_group", Long.parseLong(groupId)) : null;
		return g == null ? new JSONArray() : g.optJSONArray("members");
	}

	private static int nextSequence(String userId) {
		int seq = 0;
		for (JSONObject l : Db.find("chat_letter", r -> r.optString("receiverId").equals(userId))) {
			seq = Math.max(seq, l.optInt("sequence"));
		}
		return seq + 1;
	}

	/** Hands a letter to a user who is online; false when the user is not. */
	static boolean deliver(String to, String type, String from, JSONObject letter) throws Exception {
		Writer w = online.get(to);
		if (w == null) {
			return false;
		}
		try {
			send(w, new JSONObject().put("type", type).put("from", from).put("to", to).put("body", letter.toString()));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static void send(Writer out, JSONObject o) throws Exception {
		synchronized (out) {
			out.write(o.toString() + "\n");
			out.flush();
		}
	}
}
