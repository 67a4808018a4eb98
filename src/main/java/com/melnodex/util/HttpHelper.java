package com.melnodex.util;

import com.a.a.a.a_2;
import com.a.a.a.x;

public class HttpHelper {
	private static a_2 client = new a_2();

	static {
		client = new a_2();
	}

	/**
	 * Passes url, the caller's handler and a LoggingResponseHandler to client.a.
	 */
	public static void get(String url, x handler) {
	    client.a(url, handler, new LoggingResponseHandler());
	}
}
