package com.zalsavo.link.weather;

public class CacheEntry {
	
	/** This is the String representation of the retrieved entry.
	 * 
	 */
	public final String xmlDocument;
	/** This is unix timestamp in seconds.
	 *  
	 */
	public final int timestamp;
	
	public CacheEntry(String xmlDocument, int timestamp)
	{
		this.xmlDocument = xmlDocument;
		this.timestamp = timestamp;
		
	}
	

}
