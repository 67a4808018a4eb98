/*
 * Parses the array stored under a key into a list, using a JsonParser for each element and an
 * optional filter.
 */
package com.melnodex.parser;

import com.melnodex.util.filter.ItemFilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonArrays {

	/**
	 * Returns null when the key is missing or its value is not an array, and an empty list for an
	 * empty array. An element that fails to parse is logged and skipped, as are null results and
	 * items the filter rejects.
	 */
	public static <T, V extends JsonParser<T>> List<T> parseList(JSONObject json, String name, V parser, ItemFilter<T> filter) {
		JSONArray array = null;
		List<T> items = null;
		try {
			array = json.getJSONArray(name);
		} catch (JSONException e) {
		}
		if (array != null) {
			items = new ArrayList<T>();
			for (int i = 0; i < array.length(); i++) {
				try {
					T obj = parser.parse(array.getJSONObject(i));
					if (obj != null && (filter == null || filter.matches(obj))) {
						items.add(obj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return items;
	}

	public static <T, V extends JsonParser<T>> List<T> parseList(JSONObject json, String name, V parser) {
		return parseList(json, name, parser, null);
	}

}
