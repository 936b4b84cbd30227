package com.hs.erad.client;

import com.hs.util.ClientHttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class PageReader {
	/**
	 * Splits the stream into lines on LF, adds each finished line, and a last one without LF, to the
	 * message and prints what add returns. Every byte becomes one char, so multi-byte characters
	 * are not decoded, and CR is dropped.
	 */
	private static Message read(InputStream in) throws IOException {
		int i;
		
		StringBuffer sb = new StringBuffer();
		Message message = new Message();
		char prevByte = 0;
		while ((i = in.read()) != -1) {
			if ((i == 10) && (prevByte != '\\')) {
				System.out.println(message.add(sb.toString()));
				sb.delete(0, sb.length());
				prevByte = 0;
			} else if ((i == 10) && (prevByte == '\\')) {
				prevByte = (char)i;
				sb.append((char)i);
			} else if ((i != 10) && (prevByte == '\\')) {
				sb.append(prevByte);
				sb.append((char)i);
				// the pair is done, so an escaped backslash escapes nothing after it
				prevByte = 0;
			} else if (i == '\\'){ 
				prevByte = (char)i;
			} else if (i == '\r') {
				// supress this
			} else {
				sb.append((char)i);
				prevByte = (char)i;
			}
		}
		if (sb.length() > 0) {
			System.out.println(message.add(sb.toString()));
		}
		return message;
	}

	/**
	 * Each overload sends a GET through ClientHttpRequest and parses the response body the same
	 * way.
	 */
	public static Message read(String urlString) throws IOException {
    return read(new ClientHttpRequest(urlString).get());
	}

	public static Message read(String urlString, Map parameters) throws IOException {
    return read(new ClientHttpRequest(urlString).get(parameters));
	}

	public static Message read(String urlString, Object[] parameters) throws IOException {
    return read(new ClientHttpRequest(urlString).get(parameters));
	}

	public static Message read(String urlString, String key, Object val) throws IOException {
    return read(new ClientHttpRequest(urlString).get(key, val));
	}

	public static Message read(String urlString, String key1, Object val1, String key2, Object val2) throws IOException {
    return read(new ClientHttpRequest(urlString).get(key1, val1, key2, val2));
	}

	public static Message read(String urlString, String key1, Object val1, String key2, Object val2, String key3, Object val3) throws IOException {
    return read(new ClientHttpRequest(urlString).get(key1, val1, key2, val2, key3, val3));
	}

	public static Message read(String urlString, String key1, Object val1, String key2, Object val2, String key3, Object val3, String key4, Object val4) throws IOException {
    return read(new ClientHttpRequest(urlString).get(key1, val1, key2, val2, key3, val3, key4, val4));
	}
	
}
