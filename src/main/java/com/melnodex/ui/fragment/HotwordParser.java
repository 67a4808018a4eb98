/*
 * Turns the hot-word JSON answer into a list of trimmed, non-blank words, kept in their given
 * order.
 */
package com.melnodex.ui.fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the hot-word answer {"list":["w1","w2",...]}.
 */
public class HotwordParser {

    /**
     * Null when the answer has no list; blank words are skipped.
     */
    public static ArrayList<String> parse(JSONObject json) {
        JSONArray array = json == null ? null : json.optJSONArray("list");
        if (array == null) {
            return null;
        }
        ArrayList<String> words = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Trimming comes first, so a word of only spaces is dropped, and "  house " is kept as
            // "house".
            String word = array.optString(i).trim();
            if (word.length() > 0) {
                words.add(word);
            }
        }
        return words;
    }
}
