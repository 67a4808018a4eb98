/*
 * Accepts names that match namePattern in full and do not match excludePattern. With .*\.mp3 and
 * .*\(\d+\)\.mp3, "a.mp3" passes and "a(1).mp3" is rejected. A null or empty exclude turns
 * exclusion off.
 */
package com.melnodex.util;

import java.io.File;
import java.io.FilenameFilter;

class RegexFilter implements FilenameFilter {
	private final String namePattern;
	private final String excludePattern;

	RegexFilter(String name, String exclude) {
		namePattern = name;
		excludePattern = exclude;
	}

	@Override
	public boolean accept(File dir, String name) {
		boolean result = false;

		if (name == null || "".equals(name) || !name.matches(namePattern)) {
			return result;
		}

		if (excludePattern != null && excludePattern.length() != 0) {
			if (!name.matches(excludePattern)) {
				result = true;
			}
		} else {
			result = true;
		}

		return result;
	}
}
