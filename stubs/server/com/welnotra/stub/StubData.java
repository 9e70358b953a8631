/*
 * The stub back end's fixed data: stubs/server/data.json, one JSON object whose sections (arrays of
 * rows) stand in for the server's reference tables (schools, college types, colleges, ...).
 */
package com.welnotra.stub;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubData {

	private static JSONObject data;

	/** The rows of one section, read from the file once. */
	public static synchronized JSONArray section(String name) throws Exception {
		if (data == null) {
			data = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), "UTF-8"));
		}
		return data.getJSONArray(name);
	}

	/** The row of a section with the given id, or null. */
	public static JSONObject byId(String section, long id) throws Exception {
		JSONArray rows = section(section);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getLong("id") == id) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}
}
