/*
 * Holds key/value settings in one shared Properties object that is read from and written to a file
 * named Config.properties inside a caller-set directory. Callers set the directory with
 * setConfigPath, call load to fill the properties, use getValue and setValue to read and change
 * them in memory, and call save to write them back. Every public method is synchronized on the
 * single instance, so these steps don't interleave across threads.
 */
package com.britedor.base;

import com.britedor.isp.NableLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class Config 
{
	private static final String LOG_TAG = "BaseApi";
	/**
	 * Created eagerly when the class loads; getSingleton hands out this one instance, so every
	 * caller shares the same properties and path.
	 */
	protected static Config _instance = new Config();
	
	protected final String CONFIG_FILE = "Config.properties";
	
	protected Properties _property;
	
	/**
	 * Prefix joined directly to the file name with no separator added, so it must end with one:
	 * "/data/app/" gives "/data/app/Config.properties", while the empty default names a file in
	 * the working directory.
	 */
	protected String _configPath;
	
	protected Config()
	{
		_property = new Properties();
		_configPath = "";
	}

	public static synchronized Config getSingleton()
	{
		return _instance;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	//Configuration PATH 
	//////////////////////////////////////////////////////////////////////////////////////////////////
	public synchronized String getConfigPath()
	{
		return _configPath;
	}
	
	public synchronized void setConfigPath(String path)
	{
		_configPath = path;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//Configuration VALUE 
	//////////////////////////////////////////////////////////////////////////////////////////////////
	public synchronized String getValue(String key)
	{
		return _property.getProperty(key);
	}
	public synchronized String getValue(String key, String defaultValue)
	{
		return _property.getProperty(key, defaultValue);
	}
	
	public synchronized void setValue(String key, String value)
	{
		_property.setProperty(key, value);
	}		
	
	public synchronized boolean load()
	{
		boolean bRet = false;
		NableLog.d(LOG_TAG, "Enter Config.load()");
		FileInputStream stream = null;
		
		// A missing file is created empty first so the read below finds zero entries instead of
		// failing; if creation returns false, load returns false without reading.
		File file = new File(_configPath + CONFIG_FILE);
		if (file.exists() == false)
		{	
			NableLog.d(LOG_TAG, "Config File Not Exist. Create New Config File : " + _configPath + CONFIG_FILE);
			bRet = false;
			
			try {
				bRet = file.createNewFile();
				if ( bRet == false )				
				{
					NableLog.e(LOG_TAG, "Create fail Config File : " + _configPath + CONFIG_FILE);
					return bRet;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		try
		{
			stream = new FileInputStream(file);
			// Entries read are merged into the existing properties, so keys already set but absent
			// from the file keep their in-memory values.
			_property.load(stream);
			stream.close();
		}
		catch ( IOException ex )
		{
			ex.printStackTrace();
			NableLog.e(LOG_TAG, "Leave Config.load() fail : " + _configPath + CONFIG_FILE);
			return false; 
		}
		finally
		{
			if (stream != null)
			{
				// On success the stream was already closed in the try; this second close covers
				// the path where an exception skipped that close.
				try { stream.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
		NableLog.d(LOG_TAG, "Leave Config.load() success : " + _configPath + CONFIG_FILE);
		return true;
	}

	public synchronized boolean save()
	{
		boolean bRet = false;
		NableLog.d(LOG_TAG, "Enter Config.save()");
		File file = new File(_configPath + CONFIG_FILE);
		FileOutputStream stream = null;
		
		if (file.exists() == false)
		{	
			NableLog.d(LOG_TAG, "Config File Not Exist. Create New Config File : " + _configPath + CONFIG_FILE);
			bRet = false;
			
			try {
				bRet = file.createNewFile();
				if ( bRet == false )				
				{
					NableLog.e(LOG_TAG, "Create fail Config File : " + _configPath + CONFIG_FILE);
					return bRet;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		try
		{
			stream = new FileOutputStream(file);
			// Opening the output stream truncates the file, so its contents are replaced by all
			// current entries.
			_property.store(stream,  "");
			stream.close();
		}
		catch ( IOException ex )
		{
			ex.printStackTrace();
			NableLog.e(LOG_TAG, "Leave Config.save() fail : " + _configPath + CONFIG_FILE);
			return false; 
		}
		finally
		{
			if (stream != null)
			{
				try { stream.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
		NableLog.d(LOG_TAG, "Leave Config.save() success : " + _configPath + CONFIG_FILE);
		return true;
	}
}
