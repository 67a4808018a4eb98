/*
 * Shared codec that turns JSONObject values into bytes and back through their string form, using
 * the platform default charset in both directions. parseResponse reads the same text and also
 * copies the optional "sign" and "ret" fields into a Response. Failures are turned into null
 * results rather than thrown, so callers must check for null.
 */
package com.melnodex.codec;

import com.melnodex.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonCodec implements Codec<JSONObject> {

	private static JsonCodec instance = new JsonCodec();

	public static JsonCodec getInstance() {
		return instance;
	}
	
	private JsonCodec() {
	}

	@Override
	public byte[] serialize(JSONObject obj) {
		return toBytes(obj);
	}

	@Override
	public JSONObject deserialize(byte[] bytes) {
		return parseJson(bytes);
	}
	
	/**
	 * Returns null for empty text and for text that is not a valid JSON object; the parse error is
	 * swallowed.
	 */
	public JSONObject parseJson(byte[] response) {
		String result = new String(response);
		JSONObject jsonObj = null;
		if (!StringUtil.isEmpty(result)) {
			try {
				jsonObj = new JSONObject(result);
			} catch (Exception e) {
			}
		}
		return jsonObj;
	}

	/**
	 * Returns null both for a null object and when building the string runs out of memory.
	 */
	public byte[] toBytes(JSONObject json) {
		byte[] bytes = null;
		try {
			if (json != null) {
				bytes = json.toString().getBytes();
			}
		} catch (OutOfMemoryError e) {
		}
		return bytes;
	}

	@Override
	public Response<JSONObject> parseResponse(byte[] response) {
		Response<JSONObject> rsp = new Response<JSONObject>();
		String result = new String(response);
		if (!StringUtil.isEmpty(result)) {
			try {
				JSONObject jsonObj = new JSONObject(result);
				rsp.data = jsonObj;
				if (jsonObj.has("sign")) {
					rsp.sign = jsonObj.getString("sign");
				} else {
					rsp.sign = null;
				}
				if (jsonObj.has("ret")) {
					rsp.returnCode = jsonObj.getInt("ret");
				}
			} catch (JSONException e) {
				rsp.sign = null;
			}
		}else{
			rsp = null;
		}
		return rsp;
	}

}
