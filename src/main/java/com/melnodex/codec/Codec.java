/*
 * Contract for turning values of type T to and from bytes and for reading a reply into a Response.
 */
package com.melnodex.codec;

public interface Codec<T> {
	byte[] serialize(T obj);
	T deserialize(byte[] bytes);
	Response<T> parseResponse(byte[] response);
}
