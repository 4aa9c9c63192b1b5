/*
 * App-list cache contract: loading, reloading, search and config changes, plus search-view text
 * callbacks.
 */
package com.zenlanor.privacysecurity.cache;

import com.actionbarsherlock.widget.SearchView;

public interface ICacheManager extends SearchView.OnQueryTextListener{
	
	public void load(ICacheChangeListener<?> listener);
	public void reload();
	public void search(String searchContent);
	public void onConfigChange();

}
