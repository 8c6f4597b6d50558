/*
 * Contract for storing cache entries keyed by URL digest, with eviction and counting.
 */
package com.zalsavo.link.weather;

public interface CacheStorage {
	
	public CacheEntry get(String digest);
	
    public void put(String digest, CacheEntry entry);
    
    public void evict(String digest);
    
    public void evictAll();
    
    public int numberOfEntriesInCache();
    
}
