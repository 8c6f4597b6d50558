package com.zalsavo.link.weather;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileCacheStorage implements CacheStorage {

	public static Pattern pattern;
	public static String filenameRegexp;

	static{
		cachePrefix = "cached_weather_data";
		// Matches names like cached_weather_data-<digest>-<timestamp>.xml. Group 2 is the
		// timestamp, taken after the last dash.
		filenameRegexp = ".*"+FileCacheStorage.cachePrefix+"-(.*)-(.*).xml$" ;
		pattern = Pattern.compile(FileCacheStorage.filenameRegexp);
		
	}
	
	public static String cachePrefix;
	
	public FileCacheStorage(File basePath)
	{
		
		this.basePath = basePath;
	}
	/** Checks whether a directory exists, or can be created.
	 *  Returns true in the success case. False otherwise. 
	 * @param dir
	 * @return
	 */
	private boolean assertCachePathExists(File dir) {
		if (dir == null)
			return false;

		if (dir.exists() == false) {
			if (dir.mkdir() == false) {
				return false;
			}
		}
	
		return true;
	}
	/**
	 * Both null gives the directory. A null timestamp gives the prefix shared by all files of one
	 * digest. Otherwise it gives the full file name.
	 */
	private String cacheEntryPath(String digest, Integer timestamp)
	{
		if (digest == null && timestamp == null)
		{
			return String.format("%s", this.basePath.getPath()); //prefix
		}
		if (timestamp == null)
			return String.format("%s%s%s-%s", this.basePath.getPath(), File.separator, FileCacheStorage.cachePrefix,digest); //prefix
		else
			return String.format("%s%s%s-%s-%d.xml", this.basePath.getPath(), File.separator, FileCacheStorage.cachePrefix,digest,timestamp); //timestamp);
	}

	private void deleteFiles(File[] files) {
		//Speeds a desperate deletion attempt. When the deletion was unsuccessful
		System.gc();
		for (File file : files) {
			if (file.delete() == false) {
				throw new RuntimeException("Was not able to delete: " + file.getAbsolutePath());
			}
		}
	}

	/** Returns a list of all files for a certain digest.
	 * 
	 * @param digest For the url, without date before
	 * @return null, if there was nothing returned. empty list, if nothing matches the digest.
	 */
	private List<String> getCacheEntries(String digest)
	{
		String path = cacheEntryPath(null,null); //for all entries
		File directory = new File(path);
		File[] files = directory.listFiles();
		if (files == null)
			return null;
		List<String> fileList = new ArrayList<String>();
		for (File f : files)
		{
			if ( f.getAbsolutePath().startsWith(cacheEntryPath(digest, null))) {
				//first part of regular expressions is confirmed by a startsWith. now only the timestamp
				//will be resolved.
				fileList.add(f.getAbsolutePath());
			}
		}
		return fileList;
	}
	
	private String readFromFile(File f)
	{
		String ret = "";
		
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(f);
			DataInputStream in = new DataInputStream(fis);
			byte buffer[] = new byte[in.available()];
			in.readFully(buffer);
			
			ret = ret + new String(buffer);
			
		}catch(FileNotFoundException e)
		{
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		finally
		{
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}

		return ret;
	}


	@Override
	public void evict(String digest) {
		List<String> files = getCacheEntries(digest);
		if (files == null) return;
		File[] filesList = new File[files.size()];
		for (int i = 0; i < files.size(); i++) {
			filesList[i] = new File(files.get(i));
		}
		
		deleteFiles(filesList);
		
	}
	
	@Override
	public void evictAll() {
		String path = cacheEntryPath(null,null); //for all entries
		File directory = new File(path);
		File[] files = directory.listFiles();
		
		if (files == null) return;
		
		deleteFiles(files);
	}

	/*
	 * Important feature: only the newest entry is returned, older ones found on the way are deleted
	 */
	@Override
	public CacheEntry get(String digest) {
		
		List<String> files = getCacheEntries(digest);
		if (files == null) return null;
		
		int oldTimestamp = -1;
		String oldFileName = null;
		List<String> oldFileNamesToDelete = new ArrayList<String>();

		for (String newFile  : files)
		{
			Matcher result = FileCacheStorage.pattern.matcher(newFile);
			// Files under the digest prefix whose names do not fit the pattern are ignored.
			if (result.matches() == false)
			{
				continue;
			}
			else
			{
				// A timestamp that is not a number throws NumberFormatException out of get.
				int newTimestamp = Integer.parseInt(result.group(2)); 
				if (oldFileName != null) //no matter if newer or older, we have to remember the older one for deletion
				{
					if (oldTimestamp < newTimestamp) //current old is older than the new one. 
					{
						oldFileNamesToDelete.add(oldFileName);
						oldTimestamp = newTimestamp;
						oldFileName = newFile;
					}
					else
					{
						oldFileNamesToDelete.add(newFile);
					}
				}
				else //first entry
				{
					oldTimestamp = newTimestamp;
					oldFileName = newFile;
				}
			}
		}
		if (oldFileName == null) return null; //no old file detected, nothing to clean up.
		// Older versions are deleted before the newest is read. A failed delete throws, and no
		// entry is returned.
		System.gc();
		for (String filesToDelete: oldFileNamesToDelete)
		{
			//delete old files
			File f = new File(filesToDelete);
			if (f.delete() == false)
				throw new RuntimeException("Was not able to delete file: " + filesToDelete);
		}
		String sce = readFromFile(new File(oldFileName));
		return new CacheEntry(sce, oldTimestamp);
	}

	@Override
	public int numberOfEntriesInCache() {
		String path = cacheEntryPath(null,null); //for all entries
		File directory = new File(path);
		File[] files = directory.listFiles();
		if (files == null)
			return 0;
		return files.length;
		
	}

	/**
	 * One file per digest and timestamp. A second put with the same timestamp overwrites that
	 * file. Writing and reading both use the platform default charset.
	 */
	@Override
	public void put(String digest, CacheEntry entry) {
		assertCachePathExists(this.basePath);
		
		String s = cacheEntryPath(digest, entry.timestamp);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(s);
		    out.write(entry.xmlDocument.getBytes());
		    out.flush();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		finally
		{
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public File basePath;

}
