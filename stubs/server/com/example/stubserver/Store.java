// Stand-in for the app's back end: its data, read from the seed stubs/data.json and held in memory;
// requests that write change it here.
package com.example.stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public class Store {

	private final JSONObject data;

	public Store(File seed) throws IOException {
		data = JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), "UTF-8"), Feature.OrderedField);
	}

	/** The collection's rows (JSONObjects), in seed order; created empty when absent. Add to it to store a row. */
	public JSONArray list(String name) {
		JSONArray rows = data.getJSONArray(name);
		if (rows == null) {
			rows = new JSONArray();
			data.put(name, rows);
		}
		return rows;
	}

	/** The rows whose key holds the value, both compared as text. */
	public List<JSONObject> findAll(String name, String key, Object value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object row : list(name)) {
			if (String.valueOf(value).equals(((JSONObject) row).getString(key))) {
				found.add((JSONObject) row);
			}
		}
		return found;
	}

	/** The first row whose key holds the value, or null. */
	public JSONObject find(String name, String key, Object value) {
		List<JSONObject> found = findAll(name, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** One more than the largest number under key in the collection (1 for an empty one). */
	public int nextId(String name, String key) {
		int max = 0;
		for (Object row : list(name)) {
			max = Math.max(max, ((JSONObject) row).getIntValue(key));
		}
		return max + 1;
	}

	/** The rows from index from, at most count of them. */
	public static List<JSONObject> slice(List<JSONObject> rows, int from, int count) {
		int start = Math.min(Math.max(from, 0), rows.size());
		return rows.subList(start, Math.max(start, Math.min(start + count, rows.size())));
	}

	/** The SMS code last sent to the phone (kept in "codes" as {mobile, code}), or null. */
	public String code(String mobile) {
		JSONObject row = find("codes", "mobile", mobile);
		return row == null ? null : row.getString("code");
	}
}
