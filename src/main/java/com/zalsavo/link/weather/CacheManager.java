package com.zalsavo.link.weather;

import com.zalsavo.link.util.HexUtil;
import com.ning.http.client.AsyncCompletionHandler;
import com.ning.http.client.AsyncHttpClient;
import com.ning.http.client.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;

/**
 * Read-through cache keyed by the URL digest. Every access to storage and isLoading happens while
 * holding this object's lock, including from the HTTP callbacks.
 */
public class CacheManager {


	public final CacheStorage storage;
	public final HashSet<String> isLoading;
	public final int expiryTimeInSeconds;
	public final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();  
	
	/** A cache manager implementation.
	 *  Use this as a read-through cache for the yr.no URL.
	 *  
	 *  <p><p>Given an URL, it will deliver the corresponding XML document
	 *  either from a cache or alternatively from the internet.
	 *  
	 *  <p><p>It can also load asynchronously: while the data is being read, it will
	 *  reply with a not-ready-yet exception, but at the same time already starts reading
	 *  the data.
	 *  
	 *  <p><p>For both, storage and timeout a decorator pattern could do
	 * 
	 * @param storage The place where the data lives 
	 * @param expiryTimeInSeconds The time in seconds after which a entry will be considered as expired, and will be loaded again.
	 * 
	 */
	public CacheManager(CacheStorage storage, int expiryTimeInSeconds)
	{
		this.expiryTimeInSeconds = expiryTimeInSeconds;
		this.storage = storage;
		this.isLoading = new HashSet<String>();
	}
	
	/** This method produces a digest, which can be used to identify an URL.
	 *  
	 *  <p>The filename contain that string.
	 * @param urlString
	 * @return
	 */
	static public String calculateYrUrlDigest(String urlString) {
        try {
            byte[] bytesOfUrlString = urlString.getBytes("UTF-8");
            byte[] thedigest = null;
                MessageDigest md = null;
                md = MessageDigest.getInstance("MD5");
                thedigest = md.digest(bytesOfUrlString);
            
            return HexUtil.bytArrayToHex(thedigest);
        } catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}	
        
	}
	
	
    /** Simply reads an url to string. We are out of memory,
     *  if the yr.no url is abused. That is OK. We are rather not going
     *  to abuse this service. But in case it happens to be a possibility,
     *  it would be wise to limit this.
     *  
     *  <p><p>This method is synchronous
     * 
     * @param urlString
     * @return
     * @throws IOException
     */
	private String readFromUrl(String urlString) throws IOException {
		String ret = "";
		try {
			URL url = new URL(urlString);
			BufferedReader in = new BufferedReader(new InputStreamReader(url
					.openStream()));
			try {
			String str;
			while ((str = in.readLine()) != null) {
				// readLine drops line terminators, so the returned document has no newlines. Lines
				// "<a>" and "</a>" become "<a></a>".
				ret += str;
			}
			} finally {
			in.close();
			}
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
		return ret;

	}
	
	   /** Simply reads an url to string. We are out of memory,
     *  if the yr.no url is abused. That is OK. We are rather not going
     *  to abuse this service. But in case it happens to be a possibility,
     *  it would be wise to limit this.
     *  
     *  <p><p>This method is asynchronous
     * 
     * @param urlString
     * @param digest
     * @throws IOException
     */
	
	private void readFromUrlAsync(String urlString, final String digest) throws IOException {
		 
		 // Both callbacks run on the client's threads, so they take the manager's lock before
		 // touching shared state. They must remove the digest from isLoading, or get() keeps
		 // throwing NotReadyYetException for that URL.
		 AsyncCompletionHandler<Response> handler = new AsyncCompletionHandler<Response>(){
             @Override
             public void onThrowable(Throwable t) {
				// The failure is stored with the current time, so it counts as fresh until
				// expiryTimeInSeconds has passed.
				CacheEntry e = new CacheEntry(null,(int) (System.currentTimeMillis() / 1000L));
            	 synchronized (CacheManager.this) {
            		System.out.println(t.toString());
                	isLoading.remove(digest);
 					storage.put(digest, e);
				}
            	 
             }

             @Override
             public Response onCompleted(Response response) throws Exception {
             	CacheEntry e = new CacheEntry(response.getResponseBody(),(int) (System.currentTimeMillis() / 1000L));
            	 synchronized (CacheManager.this) {
 					storage.put(digest, e);
 					isLoading.remove(digest);
 				}
                 return response;
             }
         };


         AsyncHttpClient.BoundRequestBuilder r = asyncHttpClient.prepareGet(urlString).setFollowRedirects(true);
         r.execute(handler);

	}
	
	
	public  synchronized void evictAll()
	{
		storage.evictAll();
	}
	
	/** This method does the caching and calling, but through the interface.
	 * 
	 * @param urlString the url
	 * @param async load asynchronously
	 * @return the xml String
	 * @throws NotReadyYetException
	 * @throws IOException
	 */
	public String get(String urlString, boolean async) throws IOException
	{
		// Cutoff for freshness. With expiry 1800 and now 10000 the cutoff is 8200, and an entry
		// stamped 8200 or earlier is expired.
		int now30min = (int) (System.currentTimeMillis() / 1000L) - expiryTimeInSeconds;
		String digest = CacheManager.calculateYrUrlDigest(urlString);
		
		CacheEntry entry = null;
		synchronized (this) {
			// Another thread is already fetching this URL, through either the sync or the async
			// path. Callers get NotReadyYetException instead of starting a second fetch.
			if (isLoading.contains(digest))
			{
				//so just signal not-ready yet. Will be good for the screen
				throw new NotReadyYetException();
			}
			entry = storage.get(digest);
			if (entry != null)
			{
				if (entry.timestamp <= now30min)
				{
					//expired so the caller does not get anything, but at the same time it will get retried.
					storage.evict(digest);
					entry = null;
				}	
			}
			
			if (entry == null) 
			{
				//need to retrieve the content
				isLoading.add(digest);
			}
			
		}
		if (entry == null)
		{
			if (async) 
			{
				try {
					readFromUrlAsync(urlString, digest);
				} catch (IOException | RuntimeException e) {
					synchronized (this) {
						isLoading.remove(digest);
					}
					throw e;
				}
				 //the asynchronous handler will remove the digest from isLoading when it is done
				 //it will also write directly to the storage.
				// the calling thread will not block
			}	
			else 
			{
				String s;
				try {
					s = readFromUrl(urlString);//this will do everything synchronous
				} catch (IOException | RuntimeException e) {
					// Without this the digest would stay in isLoading and every later call would
					// throw NotReadyYetException.
					synchronized (this) {
						isLoading.remove(digest);
					}
					throw e;
				}
				entry = new CacheEntry(s,(int) (System.currentTimeMillis() / 1000L));
				synchronized (this) {
					storage.put(digest, entry);
					isLoading.remove(digest);
				}
			}
		}
		// Only reached on the async path. The first call for a missing or expired URL always
		// throws, and the caller has to retry later.
		if (entry == null) throw new NotReadyYetException();
		return entry.xmlDocument;
	}

	public synchronized int numberOfEntriesInCache() {
		return storage.numberOfEntriesInCache();
	}
	
	

}
