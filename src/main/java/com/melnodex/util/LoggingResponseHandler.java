package com.melnodex.util;

import com.a.a.a.ab;
import com.melnodex.util.log.Logger;

import org.apache.http.Header;

/**
 * Logs content under "HttpUtily". The four-argument overload does nothing.
 */
class LoggingResponseHandler extends ab {
	@Override
	public void a(int statusCode, Header[] headers, String content, Throwable tr) {
	}

	@Override
	public void a(int statusCode, Header[] headers, String content) {
		Logger.log("HttpUtily", content);
	}
}
