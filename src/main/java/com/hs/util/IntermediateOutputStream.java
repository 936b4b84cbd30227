package com.hs.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes writes on to the stream it wraps while enabled, and drops them while disabled.
 */
public class IntermediateOutputStream extends OutputStream {

	private OutputStream out;
	private boolean enabled = true;

	public IntermediateOutputStream(OutputStream out) {
		this.out = out;
	}

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	public void write(int b) throws IOException {
		if (enabled)
			out.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		if (enabled)
			out.write(b, off, len);
	}

	public void flush() throws IOException {
		if (enabled)
			out.flush();
	}
}
