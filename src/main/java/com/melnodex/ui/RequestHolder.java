/*
 * Serializable pair of a tab title and its request, so both can be stored in a Bundle.
 */
package com.melnodex.ui;

import com.melnodex.model.RequestItem;

import java.io.Serializable;

public class RequestHolder implements Serializable {
	public String title;
	public RequestItem request;

	public RequestHolder(String title, RequestItem request) {
		this.title = title;
		this.request = request;
	}
}
