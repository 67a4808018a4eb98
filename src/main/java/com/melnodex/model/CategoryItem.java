/*
 * Category id and name pair, with a helper that builds a list of them from JSON.
 */
package com.melnodex.model;

import com.melnodex.parser.CategoryParser;
import com.melnodex.parser.JsonArrays;

import java.util.List;

import org.json.JSONObject;

public class CategoryItem {

    public int categoryId;
    public String categoryName;


    /**
     * Parses the "list" array in data through the shared CategoryParser instance.
     */
    public static List<CategoryItem> parseCategories(JSONObject data) {
        return JsonArrays.parseList(data, "list", CategoryParser.getInstance());
    }
}
