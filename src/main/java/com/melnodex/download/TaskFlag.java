/*
 * Single-bit flags that DownloadMode.includes tests against a mode's bitmask.
 */
package com.melnodex.download;

public enum TaskFlag {
	CACHE((byte) 0x01),
	DOWNLOAD((byte) 0x02);
	private final byte value;

	TaskFlag(byte v) {
		value = v;
	}

	public byte getValue() {
		return value;
	}
}
