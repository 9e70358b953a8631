/*
 * Stand-in for the chat server's file store: ChatServlet?act=upload takes a chat picture or
 * voice message (form fields "name" and "file", the bytes in Base64) and answers
 * {"status":0,"data":{"url":...}}. A picture is served at chat-img/<n>.<ext> (made at most 200
 * pixels wide and high, as the upload ports do) and whole at chat-img/<n>_orig.<ext>; anything else at chat-voice/<n>.<ext>.
 */
package com.welnotra.stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class ChatFileActs {

	private static final AtomicLong next = new AtomicLong(1);

	static void register() {
		StubServer.act("ChatServlet", "upload", p -> {
			byte[] bytes = Base64.getDecoder().decode(p.get("file"));
			String name = p.get("name");
			String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
			long n = next.getAndIncrement();
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
			String path;
			if (image != null) {
				path = "chat-img/" + n + ext;
				StubServer.putFile("chat-img/" + n + "_orig" + ext, bytes);
				StubServer.putFile(path, UploadActs.small(bytes));
			} else {
				path = "chat-voice/" + n + ext;
				StubServer.putFile(path, bytes);
			}
			return new JSONObject().put("status", 0).put("message", "")
					.put("data", new JSONObject().put("url", "http://127.0.0.1:" + StubServer.PORT + "/welnotra/" + path)).toString();
		});
	}
}
