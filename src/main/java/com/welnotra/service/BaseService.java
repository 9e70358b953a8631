/*
 * Every service call ends in getData, which turns a map into a form body, posts it and returns the
 * whole answer as one UTF-8 string. Callers then test the answer with getBooleanByResult and turn
 * its resultData into beans with fromJsonToJava. Every failure in getData becomes a null answer: a
 * bad URL, a timeout, or an HTTP error status, for which getInputStream throws. getBooleanByResult
 * cannot parse a null answer and so throws.
 */
package com.welnotra.service;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The services' HTTP call and the reading of the server's JSON answers: {"success":true|false,
 * "resultData":...}.
 */
public class BaseService {

	/**
	 * Posts the parameters as a form to url (which names its act) and returns the answer, or null
	 * when the server can't be reached. Values go as they are: callers encode those that need it.
	 */
	public static String getData(HashMap<String, String> params, String url) {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Separators go only between pairs, so {a=1, b=2} gives "a=1&b=2". The pairs follow
			// the HashMap's iteration order, which is unspecified.
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(e.getKey()).append('=').append(e.getValue());
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting may take up to 10 s and each read may wait up to 20 s before a timeout
			// turns the call into null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads to end of stream in 4 KB blocks and decodes once at the end. That way a
			// multi-byte character split across two blocks still decodes correctly.
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getData(String url) {
		return getData(new HashMap<String, String>(), url);
	}

	/** Whether the answer reports success; throws on an answer that is not JSON. */
	public static boolean getBooleanByResult(String json) throws Exception {
		// An answer without "success", or whose value is neither a boolean nor the text
		// true/false, counts as failure.
		return new JSONObject(json).optBoolean("success", false);
	}

	/**
	 * Makes a c from the JSON object: each declared field takes the value under its own name;
	 * a field whose key is absent or null is left as it is.
	 */
	public static Object fromJsonToJava(JSONObject o, Class<?> c) throws Exception {
		// c needs an accessible no-argument constructor; otherwise newInstance throws.
		Object bean = c.newInstance();
		for (Field f : c.getDeclaredFields()) {
			// Static fields are skipped, so a bean's serialVersionUID is never touched.
			if (Modifier.isStatic(f.getModifiers()) || !o.has(f.getName()) || o.isNull(f.getName())) {
				continue;
			}
			// Every value goes through its text form, so a JSON number 5 and a string "5" both
			// fill an int field. A text that doesn't parse throws and aborts the whole conversion.
			String value = o.get(f.getName()).toString();
			Class<?> t = f.getType();
			f.setAccessible(true);
			if (t == Long.class || t == long.class) {
				f.set(bean, Long.valueOf(value));
			} else if (t == Integer.class || t == int.class) {
				f.set(bean, Integer.valueOf(value));
			} else if (t == Double.class || t == double.class) {
				f.set(bean, Double.valueOf(value));
			} else if (t == String.class) {
				// Fields of any other type, such as boolean, are left at their defaults.
				f.set(bean, value);
			}
		}
		return bean;
	}

	/** Epoch milliseconds as a date and time to show; anything else is shown as it is. */
	public static String getDateTimeByMillisecond(String millis) {
		try {
			// A new formatter is made on each call and uses the device's time zone. Text that
			// isn't a number makes parseLong throw, and that text is returned unchanged.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(millis)));
		} catch (Exception e) {
			return millis;
		}
	}
}
