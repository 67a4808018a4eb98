/*
 * Plain holder for a decoded reply: its data, optional signature and return code.
 */
package com.melnodex.codec;

public class Response<T> {
	public T data;
	public String sign;
	public int returnCode;
}
