/*
 * Stand-in for the back end's socket upload ports (the app's DongtaiIntentService, FleaThread and
 * SecondThread speak to them): 7879 trends, 7880 used books, 7881 flea items, 7883 photos (and, for
 * WoActs, 7882 head images).
 * A client sends "Content-Length=..;filename=<Base64>;sourceid=..;<post>\r\n"; the answer is
 * "{"status":"1"};sourceid=<id>;position=<bytes already held>" and the client sends the rest of
 * the file. When the whole file is in (or there is none), the post is stored in its table and the
 * image is served under <kind>-img/<userId>/<file> and, smaller, under <kind>-com-img/; then the
 * server closes the connection.
 * Tables: "fleaMarket" and "usedBooks" (the query's fields, userId, image, publishedTime), "trends"
 * and "photo" (the query's fields, userAccountId, imageAddress, inserTime); values are text.
 */
package com.welnotra.stub;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class UploadActs {

	/** the bytes received so far of each source id */
	private static final Map<String, ByteArrayOutputStream> partial = new ConcurrentHashMap<String, ByteArrayOutputStream>();
	private static long nextSource = 1;

	static void start() throws Exception {
		port(7879, "release", "trends");
		port(7880, "usedbooks", "usedBooks");
		port(7881, "fleaMarket", "fleaMarket");
		port(7883, "photo", "photo");
	}

	static void port(int port, String kind, String table) throws Exception {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					new Thread(() -> receive(socket, kind, table)).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "upload " + port);
		accept.setDaemon(true);
		accept.start();
	}

	private static void receive(Socket socket, String kind, String table) {
		try (Socket s = socket) {
			InputStream in = socket.getInputStream();
			String head = line(in);
			String[] items = head.split(";", 4);
			long length = Long.parseLong(value(items[0]));
			String fileName = new String(Base64.getDecoder().decode(value(items[1])), "UTF-8");
			String sourceId = value(items[2]);
			ByteArrayOutputStream got;
			synchronized (partial) {
				if (sourceId.isEmpty() || !partial.containsKey(sourceId)) {
					sourceId = String.valueOf(nextSource++);
					partial.put(sourceId, new ByteArrayOutputStream());
				}
				got = partial.get(sourceId);
			}
			socket.getOutputStream().write(("{\"status\":\"1\"};sourceid=" + sourceId + ";position=" + got.size() + "\r\n").getBytes("UTF-8"));
			byte[] buf = new byte[8192];
			for (int n; got.size() < length && (n = in.read(buf)) != -1;) {
				got.write(buf, 0, n);
			}
			if (got.size() >= length) {
				partial.remove(sourceId);
				store(kind, table, items[3], length > 0 ? fileName : null, got.toByteArray());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Stores the post "<userId>;<query>" (photos: "2;<userId>;<query>") and its image. */
	private static void store(String kind, String table, String post, String image, byte[] bytes) throws Exception {
		String[] parts = post.split(";", table.equals("photo") ? 3 : 2);
		String userId = parts[parts.length - 2];
		JSONObject row = new JSONObject();
		for (String pair : parts[parts.length - 1].split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				put(row, pair.substring(0, eq), decode(pair.substring(eq + 1)));
			}
		}
		if (table.equals("user")) {
			WoActs.storeHead(Long.parseLong(userId), image, bytes);
			return;
		}
		String now = new SimpleDateFormat(DiscoverActs.TIME).format(new Date());
		if (table.equals("fleaMarket") || table.equals("usedBooks")) {
			row.remove("userAccountId");
			row.put("userId", Long.parseLong(userId)).put("publishedTime", now);
			put(row, "image", image);
		} else {
			row.remove("id");
			row.remove("imageHeadAdress");
			row.put("userAccountId", Long.parseLong(userId)).put("inserTime", now);
			put(row, "imageAddress", image);
		}
		if (image != null) {
			StubServer.putFile(kind + "-img/" + userId + "/" + image, bytes);
			StubServer.putFile(kind + "-com-img/" + userId + "/" + image, small(bytes));
		}
		Db.insert(table, row);
	}

	/** Puts the value as text (the app reads numbers from text too); null, "" and "null" leave the key out. */
	static void put(JSONObject row, String key, String value) throws Exception {
		if (value != null && !value.isEmpty() && !value.equals("null")) {
			row.put(key, value);
		}
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	/** The image at most 200 px wide and high; the bytes as they are if they are no image. */
	static byte[] small(byte[] bytes) throws Exception {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
		if (image == null) {
			return bytes;
		}
		double scale = Math.min(1, 200.0 / Math.max(image.getWidth(), image.getHeight()));
		int w = Math.max(1, (int) (image.getWidth() * scale)), h = Math.max(1, (int) (image.getHeight() * scale));
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		out.getGraphics().drawImage(image.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(out, "png", png);
		return png.toByteArray();
	}

	private static String value(String item) {
		return item.substring(item.indexOf('=') + 1);
	}

	/** One header line, read byte by byte so that the file's bytes after it stay in the stream. */
	private static String line(InputStream in) throws Exception {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1 && c != '\n';) {
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("UTF-8");
	}
}
