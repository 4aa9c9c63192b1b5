/*
 * Receives the complete list each time the cached data changes.
 */
package com.zenlanor.privacysecurity.cache;

import java.util.List;

public interface ICacheChangeListener <T>{
	public void onCacheChange(List<T> list);
}
