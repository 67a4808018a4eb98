package com.melnodex.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts file names ending with any of the given suffixes. Only the name is lower-cased, so
 * "Song.MP3" matches ".mp3" while nothing matches ".MP3". Null or empty names are rejected.
 */
class ExtensionFilter implements FilenameFilter {
	private final String[] extensions;

	ExtensionFilter(String[] extensions) {
		this.extensions = extensions;
	}

	@Override
	public boolean accept(File dir, String name) {
		boolean result = false;

		if (name == null || "".equals(name)) {
			return result;
		}

		for (String ext : extensions) {
			if (name.toLowerCase().endsWith(ext)) {
				result = true;
				break;
			}
		}

		return result;
	}
}
