/*
 * The stub back end's in-memory tables: rows are JSON objects with an "id" given on insert.
 */
package com.welnotra.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONObject;

public class Db {

	private static final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private static long nextId = 1;

	public static synchronized List<JSONObject> table(String name) {
		List<JSONObject> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<JSONObject>();
			tables.put(name, t);
		}
		return t;
	}

	public static synchronized JSONObject insert(String table, JSONObject row) throws Exception {
		row.put("id", nextId++);
		table(table).add(row);
		return row;
	}

	public static synchronized List<JSONObject> find(String table, Predicate<JSONObject> where) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : table(table)) {
			if (where.test(row)) {
				found.add(row);
			}
		}
		return found;
	}

	public static JSONObject first(String table, Predicate<JSONObject> where) {
		List<JSONObject> found = find(table, where);
		return found.isEmpty() ? null : found.get(0);
	}

	public static JSONObject byId(String table, long id) {
		return first(table, r -> r.optLong("id") == id);
	}
}
