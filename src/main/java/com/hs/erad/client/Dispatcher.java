package com.hs.erad.client;

/**
 * The applet's host: sends the browser to a page and gives the applet's parameters.
 */
public interface Dispatcher {
	public void redirectTo(String url);
	public String getParameter(String name);
}
