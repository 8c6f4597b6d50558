/*
 * Holds cache entries in memory in a HashMap keyed by digest, one entry per digest, since put
 * replaces any earlier one.
 */
package com.zalsavo.link.weather;

import java.util.HashMap;
import java.util.Map;

public class MemoryCacheStorage implements CacheStorage {

	public Map<String, CacheEntry> data = new HashMap<String,CacheEntry>();
	

	
	@Override
	public void evict(String digest) {
		data.remove(digest);
	}

	@Override
	public void evictAll() {
		data.clear();
	}

	/**
	 * Null for an unknown digest; timestamps are not checked here.
	 */
	@Override
	public CacheEntry get(String digest) {
		return data.get(digest);
	}

	@Override
	public int numberOfEntriesInCache() {
		return data.size();
	}

	@Override
	public void put(String digest, CacheEntry entry) {
		data.put(digest, entry);

	}

}
