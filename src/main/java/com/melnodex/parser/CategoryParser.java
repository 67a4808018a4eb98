/*
 * Builds a CategoryItem from a JSON object's "Id" and "Name" fields. It is stateless, so one
 * shared instance serves all callers of JsonParser.
 */
package com.melnodex.parser;

import com.melnodex.model.CategoryItem;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryParser implements JsonParser<CategoryItem> {

	private static CategoryParser instance = new CategoryParser();

	public static CategoryParser getInstance() {
		return instance;
	}

	private CategoryParser() {
	}

	@Override
	public CategoryItem parse(JSONObject json) throws JSONException {
		return parseCategory(json);
	}

	/**
	 * Throws JSONException when either key is missing or cannot be read as the needed type.
	 */
	public CategoryItem parseCategory(JSONObject json) throws JSONException {
		CategoryItem item = new CategoryItem();
		item.categoryId = json.getInt("Id");
		item.categoryName = json.getString("Name");
		return item;
	}
}
