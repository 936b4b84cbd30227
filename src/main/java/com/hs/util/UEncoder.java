package com.hs.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes values for a URL's query in UTF-8.
 */
public class UEncoder {

	public UEncoder() {
	}

	/**
	 * A null value stays null, so callers can still tell that there was none.
	 */
	public String encodeURL(String value) {
		if (value == null)
			return null;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}
}
