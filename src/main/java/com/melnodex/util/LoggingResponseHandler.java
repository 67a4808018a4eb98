/*
 * Logs the response body to Logger under the tag HttpUtily on success and ignores failures.
 */
package com.melnodex.util;

import com.loopj.android.http.TextHttpResponseHandler;
import com.melnodex.util.log.Logger;

import org.apache.http.Header;

class LoggingResponseHandler extends TextHttpResponseHandler {
	@Override
	public void onFailure(int statusCode, Header[] headers, String content, Throwable tr) {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		Logger.log("HttpUtily", content);
	}
}
