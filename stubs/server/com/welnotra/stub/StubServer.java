/*
 * Stand-in for the app's back end (the servlets under /welnotra/ on port 8080), kept in memory.
 * Each area of the app registers its acts with act(servlet, act, handler); answers are
 * {"success":true|false,"resultData":...}. Run it alone with main().
 */
package com.welnotra.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class StubServer {

	/** One act: takes the request's parameters, gives the answer's body. */
	public interface Act {
		String handle(Map<String, String> p) throws Exception;
	}

	public static final int PORT = 8080;
	private static final Map<String, Act> acts = new HashMap<String, Act>();
	/** Files served under /welnotra/ by their path, e.g. "fleaMarket-img/5/a.jpg". */
	private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private static HttpServer http;

	public static void act(String servlet, String act, Act handler) {
		acts.put(servlet + "?" + act, handler);
	}

	/** The act's next call fails, as a lost request would; the calls after it are answered again. */
	public static void failNext(String servlet, String act) {
		Act served = acts.get(servlet + "?" + act);
		act(servlet, act, p -> {
			act(servlet, act, served);
			return fail("lost");
		});
	}

	/** Starts the server once per process; later calls do nothing. */
	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		UserActs.register();
		ChatActs.register();
		RegisterActs.register();
		SchoolActs.register();
		DiscoverActs.register();
		ChatFileActs.register();
		TrendsActs.register();
		WoActs.register();

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/welnotra/", StubServer::serve);
		http.start();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server on http://127.0.0.1:" + PORT + "/welnotra/");
	}

	/** Serves bytes under /welnotra/ + path (the uploaded images, the store's pictures). */
	public static void putFile(String path, byte[] bytes) {
		files.put(path, bytes);
	}

	public static String ok(Object resultData) throws Exception {
		return new JSONObject().put("success", true).put("resultData", resultData == null ? JSONObject.NULL : resultData).toString();
	}

	public static String fail(String why) throws Exception {
		return new JSONObject().put("success", false).put("resultData", why).toString();
	}

	private static void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath().substring("/welnotra/".length());
			if (files.containsKey(path)) {
				ex.getResponseHeaders().set("Content-Type", "image/jpeg");
				ex.sendResponseHeaders(200, files.get(path).length);
				ex.getResponseBody().write(files.get(path));
				ex.close();
				return;
			}
			Map<String, String> p = new HashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), p);
			parse(new String(readAll(ex.getRequestBody()), "UTF-8"), p);
			Act act = acts.get(path + "?" + p.get("act"));
			if (act == null) {
				send(ex, 404, "no act " + path + "?" + p.get("act"));
			} else {
				send(ex, 200, act.handle(p));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, fail(String.valueOf(e)));
			} catch (Exception ignored) {
			}
		}
	}

	private static void parse(String form, Map<String, String> into) throws Exception {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String body) throws Exception {
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
