package com.melnodex.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class HttpHelper {
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		client = new AsyncHttpClient();
	}

	/**
	 * Passes url, the caller's params and a LoggingResponseHandler to client.get.
	 */
	public static void get(String url, RequestParams params) {
	    client.get(url, params, new LoggingResponseHandler());
	}
}
