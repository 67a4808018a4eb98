/*
 * Turns one JSON object into a value of type T.
 */
package com.melnodex.parser;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonParser<T> {

	T parse(JSONObject json) throws JSONException;
}
