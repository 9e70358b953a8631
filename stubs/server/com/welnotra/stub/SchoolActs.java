/*
 * Stand-in for the back end's SchoolServlet: the schools of a province, the college types and the
 * colleges of a type, from the data file (StubData), each list sorted by its "nameSort".
 */
package com.welnotra.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolActs {

	static void register() {
		StubServer.act("SchoolServlet", "getSchoolByProvinceName",
				p -> StubServer.ok(rows("schools", "provinceName", p.get("provinceName"))));
		StubServer.act("SchoolServlet", "getCollegeType", p -> StubServer.ok(StubData.section("collegeTypes")));
		StubServer.act("SchoolServlet", "getCollegeById", p -> StubServer.ok(rows("colleges", "typeId", p.get("id"))));
	}

	private static JSONArray rows(String section, String key, String value) throws Exception {
		JSONArray all = StubData.section(section);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString(key).equals(value)) {
				found.add(all.getJSONObject(i));
			}
		}
		found.sort(Comparator.comparing(r -> r.optString("nameSort")));
		return new JSONArray(found);
	}
}
