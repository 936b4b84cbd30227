package com.hs.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * An HTTP GET of one URL. The parameters given to get are URL-encoded and added to the URL's
 * query; the reply body is returned as a stream.
 */
public class ClientHttpRequest {

	private StringBuffer url;
	private UEncoder encoder = new UEncoder();

	public ClientHttpRequest(String url) {
		this.url = new StringBuffer(url);
	}

	/**
	 * Adds name=value to the query, starting it with ? or going on with &.
	 */
	private void setParameter(String name, Object value) {
		url.append(url.indexOf("?") == -1 ? "?" : "&");
		url.append(encoder.encodeURL(name)).append("=")
				.append(encoder.encodeURL(value == null ? "" : value.toString()));
	}

	public InputStream get() throws IOException {
		return new URL(url.toString()).openStream();
	}

	public InputStream get(Map parameters) throws IOException {
		Iterator iter = parameters.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			setParameter(entry.getKey().toString(), entry.getValue());
		}
		return get();
	}

	/**
	 * The array holds names and values in turn: name1, value1, name2, value2...
	 */
	public InputStream get(Object[] parameters) throws IOException {
		for (int i = 0; i + 1 < parameters.length; i += 2) {
			setParameter(parameters[i].toString(), parameters[i + 1]);
		}
		return get();
	}

	public InputStream get(String name, Object value) throws IOException {
		return get(new Object[] { name, value });
	}

	public InputStream get(String name1, Object value1, String name2, Object value2) throws IOException {
		return get(new Object[] { name1, value1, name2, value2 });
	}

	public InputStream get(String name1, Object value1, String name2, Object value2,
			String name3, Object value3) throws IOException {
		return get(new Object[] { name1, value1, name2, value2, name3, value3 });
	}

	public InputStream get(String name1, Object value1, String name2, Object value2,
			String name3, Object value3, String name4, Object value4) throws IOException {
		return get(new Object[] { name1, value1, name2, value2, name3, value3, name4, value4 });
	}
}
