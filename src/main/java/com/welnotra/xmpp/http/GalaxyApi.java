/*
 * Wraps each chat server action as one call to ChatServlet with the action in the act parameter.
 * Calls that return a response are blocking: they fill the response object passed in and return
 * it, so they must run off the main thread. The other calls post asynchronously and give their
 * result to the handler. uploadChatFile is blocking and returns the file's URL or throws.
 */
package com.welnotra.xmpp.http;

import android.util.Base64;

import com.loopj.android.http.RequestParams;
import com.welnotra.service.ServerUrl;
import com.welnotra.xmpp.api.BaseJsonHandler;
import com.welnotra.xmpp.api.JwHttpClient;
import com.welnotra.xmpp.http.model.BaseResponse;
import com.welnotra.xmpp.http.response.GroupContactResponse;
import com.welnotra.xmpp.http.response.GroupCreateResponse;
import com.welnotra.xmpp.http.response.HistoryMessageResponse;
import com.welnotra.xmpp.http.response.OfflineMessagesResponse;
import com.welnotra.xmpp.http.response.WelnotraServerTimeResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 聊天服务器接口 (ChatServlet). The sync calls must run off the main thread.
 */
public class GalaxyApi {

	/**
	 * For example, url("history") gives SERVER_ADRESS + "ChatServlet?act=history"; every endpoint
	 * below is built this way.
	 */
	private static String url(String act) {
		return ServerUrl.SERVER_ADRESS + "ChatServlet?act=" + act;
	}

	/** 服务器时间 */
	public static WelnotraServerTimeResponse getSyncServerTime(WelnotraServerTimeResponse response) throws Exception {
		// The response's parser fills that same object and returns it, so the caller can pass a
		// new instance and use the result.
		return response.parser(JwHttpClient.getSync(url("serverTime"), null));
	}

	/** 序列号 sequence 之后的单聊离线消息, 以及未收到的群消息 */
	public static OfflineMessagesResponse obtainOfflineMessage(String userId, int sequence, String timestamp,
			OfflineMessagesResponse response) throws Exception {
		// The sequence and timestamp go as strings; the caller gets the parsed letters and
		// groupLetters back on this thread.
		return response.parser(JwHttpClient.getSync(url("offlineMessages"),
				new RequestParams("userId", userId, "sequence", String.valueOf(sequence), "timestamp", timestamp)));
	}

	/** 删除序列号 sequence 及之前的全部聊天记录 */
	public static void delAllHistoryServer(String userId, int sequence, BaseJsonHandler<BaseResponse> handler) {
		// Asynchronous; the outcome comes only through the handler's BaseResponse.
		JwHttpClient.post(url("delAllHistory"), new RequestParams("userId", userId, "sequence", String.valueOf(sequence)), handler);
	}

	public static void delHistoryServer(String userId, String targetId, BaseJsonHandler<BaseResponse> handler) {
		JwHttpClient.post(url("delHistory"), new RequestParams("userId", userId, "targetId", targetId), handler);
	}

	/** type "0" 单聊, "1" 群聊 */
	public static void getHistoryFromServer(String userId, String targetId, String type, String page,
			BaseJsonHandler<HistoryMessageResponse> handler) {
		// page is passed through as text, so its numbering is set by the server.
		JwHttpClient.post(url("history"), new RequestParams("userId", userId, "targetId", targetId, "type", type, "page", page), handler);
	}

	/** memberIds: "id1,id2,..." */
	public static void createGroupChat(String userId, String memberIds, String groupName,
			BaseJsonHandler<GroupCreateResponse> handler) {
		// memberIds is one comma-joined string, so the caller must join the ids before the call.
		JwHttpClient.post(url("createGroup"), new RequestParams("userId", userId, "memberIds", memberIds, "groupName", groupName), handler);
	}

	public static void addContactGroup(String userId, String memberIds, String groupId, BaseJsonHandler<BaseResponse> handler) {
		JwHttpClient.post(url("addGroupMembers"), new RequestParams("userId", userId, "memberIds", memberIds, "groupId", groupId), handler);
	}

	public static void delContactGroup(String userId, String memberId, String groupId, BaseJsonHandler<BaseResponse> handler) {
		JwHttpClient.post(url("delGroupMember"), new RequestParams("userId", userId, "memberId", memberId, "groupId", groupId), handler);
	}

	public static void getGroupContact(String userId, String groupId, BaseJsonHandler<GroupContactResponse> handler) {
		JwHttpClient.post(url("groupMembers"), new RequestParams("userId", userId, "groupId", groupId), handler);
	}

	public static void saveToAddressList(String userId, String groupId, BaseJsonHandler<BaseResponse> handler) {
		JwHttpClient.post(url("saveGroup"), new RequestParams("userId", userId, "groupId", groupId), handler);
	}

	public static void quitGroup(String userId, String groupId, BaseJsonHandler<BaseResponse> handler) {
		JwHttpClient.post(url("quitGroup"), new RequestParams("userId", userId, "groupId", groupId), handler);
	}

	public static void dismissGroup(String userId, String groupId, BaseJsonHandler<BaseResponse> handler) {
		JwHttpClient.post(url("dismissGroup"), new RequestParams("userId", userId, "groupId", groupId), handler);
	}

	public static void changeChatGroupName(String userId, String groupId, String name, BaseJsonHandler<BaseResponse> handler) {
		JwHttpClient.post(url("renameGroup"), new RequestParams("userId", userId, "groupId", groupId, "name", name), handler);
	}

	/** 上传聊天的图片或语音 (sync), gives the URL the peer fetches it from */
	public static String uploadChatFile(String path) throws Exception {
		// Reads the whole file into memory in 8 KB chunks, so memory use grows with the file size.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(path);
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		// The bytes go as Base64 without line breaks inside a form field, about 4/3 of the file
		// size, so a 30,000-byte voice file is sent as 40,000 characters.
		JSONObject r = JwHttpClient.postSync(url("upload"), new RequestParams("name", new File(path).getName(),
				"file", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)));
		// A missing status reads as 0 and counts as success; any other status becomes an exception
		// that carries the server's message.
		if (r.optInt("status") != 0) {
			throw new Exception(r.optString("message"));
		}
		// Throws if data or url is absent, so a null URL is never returned.
		return r.getJSONObject("data").getString("url");
	}
}
