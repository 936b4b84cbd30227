/*
 * Callback receiving a results collection, tagged with request id and class name.
 */
package com.hs.erad.client;

import java.util.Collection;

public interface ResultListener {
	public void resultsReady(long requestId, String className, Collection results);
	public void asyncResultsReady(long requestId, String className, Collection results);

}
