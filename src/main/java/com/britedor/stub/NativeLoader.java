/*
 * Loads a native library for the ISP service, copies its config files from the app assets into the
 * app data directory, and starts the native service through InitJNI, jni_InitISPService and
 * jni_StartISPService, in that order. Once started, the service is driven by two loops: a Handler
 * runnable that calls SocketWalk every _walkPeriod ms, and an AlarmManager alarm whose delay comes
 * from the return value of the native TimerWalk. startWalk and stopWalk build and tear down both
 * loops, which share _alarmManager, _pendingIntent, _nextTime and _wakeLock. Events from the
 * native side go to INativeListener objects keyed by app id. Most native calls are serialized by
 * locking NativeLoader.class.
 */
package com.britedor.stub;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;

import com.britedor.isp.NableLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class NativeLoader
{
    protected static final int SOCKET_POLL_TIME = 100;

    /**
     * Created when the class is initialized, so it binds to the Looper of that thread; the socket
     * walk runnable runs and reposts itself on it.
     */
    protected static Handler _socketHandler = new Handler();
	private static final String LOG_TAG = "NsNativeLoader";

	protected static NativeLoader _nativeLoader = null;
	public static synchronized NativeLoader getSingleton()
	{
		if (_nativeLoader == null)
		{
			_nativeLoader = new NativeLoader();
		}	
		return _nativeLoader; 
	}
	
	/**
	 * Static and set by loadNativeObject before any other step; most registration and walk methods
	 * return early while it is null.
	 */
	protected static Context _context = null;
	public static boolean useWalkReceiverInParentProc = true;
	public static boolean useGet3GIpAddressUsingIFName = false;
	public static boolean _useWakeLockSocketWalkProcess = false;
	
	private String		_appPath			=	null;				//ISPJNI Own Path
	private String		_mainConfigFilePath	=	null;
	private boolean		_isConfigFileCreated	=	false;
	private boolean		_isNativeObjectLoaded	=	false;
	private boolean		_isWalking			=	false;
	/**
	 * Delay in milliseconds between socket walks; 100 by default, and replaced by
	 * SOCKET/SocketWalkPeriod or setWalkPeriod.
	 */
	protected int		_walkPeriod			=	100;
	/**
	 * Registered in loadNativeObject for an action equal to the package name, and unregistered by
	 * uninit.
	 */
	protected NativeTimerPollReceiver	_timerPollReceiver	=	new NativeTimerPollReceiver();
	protected PendingIntent	_pendingIntent		=	null;
	protected AlarmManager	_alarmManager		=	null;

	private native String jni_GetConfig(String key, String subKey);
	
	private native int jni_GetConfigFileVersion(String path);
	
	private native int jni_InitISPService( String externalPath, String configPath );
	
	private native int jni_IsConfigAutoSave();
	
	private native int jni_SaveConfig();
	
	private native StubInvokeApiResult jni_SendEventToProxy(int appId, int event, int param1, int param2, byte[] buf);
	
	private native int jni_SetConfig(String key, String subKey, String value);
	
	private native int jni_SetConfigAutoSave(int value);

	private native int jni_StartISPService(int pid, String appPath, String enginePath);
	
	private native int jni_StopISPService();
	
	private native int InitJNI();
	private native int TimerWalk();
	private native void SocketWalk();

	private native void jni_SetLogFilter(int target, int level);
	private native int jni_GetLogFilter(int targetType);
	private native String jni_GetProperty(String name);
	private native int jni_SetProperty(String name, String value);
	
	public native void jni_NableLog(int priority, String prefix, String msg);

	/**
	 * Hashtable locks each call on its own and rejects null keys and values, hence the null
	 * listener check in addNativeListener.
	 */
	protected Map<Integer, INativeListener> _nativeListenerMap = new Hashtable<Integer, INativeListener>();

	/**
	 * Returns true at once if an earlier call finished. Otherwise each failing step returns false
	 * without setting _isNativeObjectLoaded, so a later call repeats the whole sequence.
	 * configNames[0] is the main config passed to the native service, all names are copied from
	 * assets, and a currentConfigFileVersion of -1 forces the main config to be reinstalled.
	 */
	public boolean loadNativeObject(final Context context, String jniName,
			String[] configNames, boolean use3G, int currentConfigFileVersion)
	{
		NableLog.d(LOG_TAG, "Enter NativeLoader.LoadNative( context=" + context + ", soName = " + jniName + ", isSystemLoad = " + use3G);

		if (_isNativeObjectLoaded)
		{	
			NableLog.i(LOG_TAG, "NativeLoader is already loaded. Returning true");
			return true;
		}

		_context = context;

		String soName = "lib" + jniName + ".so";
		String appLibPath = "";
		String systemLibPath = "/system/lib/" + soName;
		boolean appSoLoadResult = false;
		int myPid = android.os.Process.myPid();
		
		//0. Phone Own Path		 	
		_appPath = context.getDir("", Context.MODE_PRIVATE).getAbsolutePath().replace("/app_", "");

		try 
		{
			//1. Load .so from App direcotry
			try 
			{
				// _appPath comes from getDir(""), which names a directory "app_" inside the app
				// data directory; removing "/app_" leaves the data directory itself, e.g.
				// /data/data/<package>/app_ becomes /data/data/<package>, whose lib subdirectory
				// is tried first.
				appLibPath = _appPath + "/lib/";
				String fullPath = appLibPath + soName;
				System.load(fullPath);
				NableLog.d(LOG_TAG, "Local: " + fullPath + " loaded");
				appSoLoadResult = true;
			} 
			catch (UnsatisfiedLinkError ule) 
			{
				appSoLoadResult = false;
				NableLog.e(LOG_TAG, "UnsatisfiedLinkError for " + soName);
			}
			
			// Falls back to /system/lib only when use3G is set; appLibPath then switches to that
			// directory and is later passed to jni_StartISPService as the engine path.
			if ((appSoLoadResult == false) && (use3G == true)) 
			{
				//2. Load .so from System
				try 
				{
					System.load(systemLibPath);
					NableLog.d(LOG_TAG, systemLibPath + " loaded");
					appLibPath = "/system/lib/";
				} 
				catch (UnsatisfiedLinkError ule2) 
				{
					NableLog.e(LOG_TAG, soName + " fail to load");
					return false;
				}
			}
		}
		catch (Exception e) 
		{
			NableLog.e(LOG_TAG, soName + " fail to load");
			return false;
		}

			// InitJNI is the first native call, and a nonzero result aborts the load before any
			// config or service call.
			if (InitJNI() != 0)
			{
				NableLog.w(LOG_TAG, "InitJNI() error");
				// Load failed. Quiet.
				return false;
			}

			NableLog.d(LOG_TAG, "InitJNI() OK!");
						
			// At least one name is needed because the first one becomes the main config path.
			if ( configNames == null || configNames.length < 1 )
			{
				NableLog.w(LOG_TAG, "Config file load error");
				return false;
			}

			//Config Setting
	        _mainConfigFilePath = (_appPath +"/"+ configNames[0]);

	        //Check old config file, Remove if need
	        checkConfigFileVersion(_mainConfigFilePath, currentConfigFileVersion);

	        //Check SD Card
	        String  STR_SDCARD_PATH= "";
	        // STR_SDCARD_PATH stays empty unless storage is mounted read-write, and that value is
	        // what jni_InitISPService receives as its external path.
	        String   state   =   Environment.getExternalStorageState(); // Gets the primary "external" storage directory.. EXTERNAL_STORAGE_DIRECTORY
	        if(Environment.MEDIA_MOUNTED.equals(state)) 
	        {  
	        	STR_SDCARD_PATH=Environment.getExternalStorageDirectory().getAbsolutePath();
	  	    } 
	        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
	        {
	  	        NableLog.w(LOG_TAG, "Init() media mounted read only, file log disabled");

	  	    }
	  	    else 
	  	    {
	  	    	NableLog.w(LOG_TAG, "Init() media Not mounted, file log disabled: " + state);
	  	    }

	        //create config by assests
	        if( !makeConfigFile(context, _appPath, configNames) )
	        	return false;

	        // Only -1 counts as failure for the init and start calls; any other value lets the
	        // load continue.
	        int rc = jni_InitISPService(STR_SDCARD_PATH, _mainConfigFilePath);
			if (rc == -1)
			{
	   	        NableLog.e(LOG_TAG, "jni_InitISPService() fail");
	   	        return false;
			}

			rc = jni_StartISPService(myPid, _appPath, appLibPath);
	        if (rc == -1)
	        {
	   	        NableLog.e(LOG_TAG, "jni_StartISPService() fail");
	    		return false;
	        }

	        NableLog.d(LOG_TAG, String.format("StartISPService() success, pid:%d, path:%s, enginePath:%s", myPid, _appPath, appLibPath));
	        // The version is written only after makeConfigFile copied at least one file from
	        // assets, so a config kept from before keeps its stored version; the flag is cleared
	        // once saved.
	        if( _isConfigFileCreated == true)
	        {
	           	//set version
	           	setConfig("CONFIG", "Version", new Integer(currentConfigFileVersion).toString());
	           	jni_SaveConfig();
	        	_isConfigFileCreated = false;
	        }
			
			// Each broadcast whose action is the package name then runs timerWalk(false) through
			// the receiver.
			registerBroadcastReceiver(_timerPollReceiver, context.getPackageName()); 

        	NableLog.v(LOG_TAG, "Leave NativeLoader.LoadNative()");

        	 //Engine Setting
            String enable			=	getConfig("LOGGER", "Enable");
            String enableDebugWindow=	getConfig("LOGGER", "EnableDebugWindow");
            String enableFile		=	getConfig("LOGGER", "EnableFile");

            NableLog.d(LOG_TAG, "+ use Log: " + enable + ", display: " + enableDebugWindow + ", file: " + enableFile);



            // getConfigInt gives -1 when the key is missing or empty, so only a positive value
            // replaces the default; this path does not apply setWalkPeriod's 50 to 500 range.
            int socketWalkPeriod=	getConfigInt("SOCKET", "SocketWalkPeriod");

            NableLog.d(LOG_TAG, "+ SocketWalkPeriod: " + socketWalkPeriod);

            if (socketWalkPeriod > 0)
            {
                NableLog.d(LOG_TAG, "+ Setting SocketWalkPeriod: " + socketWalkPeriod);
    			_walkPeriod = socketWalkPeriod;
            }
            
            String useWakeLock = getConfig("SOCKET", "UseWakeLock");
            NableLog.d(LOG_TAG, "+ useWakeLock: " + useWakeLock);
            // getConfig turns a null native result into an empty string, so compareTo always gets
            // a string; only exactly "1" turns the socket walk wake lock on, and nothing here
            // turns it back off.
            if(useWakeLock.compareTo("1")==0)
            	_useWakeLockSocketWalkProcess = true;
            NableLog.d(LOG_TAG, "+ _useWakeLock: " + _useWakeLockSocketWalkProcess);

            // Enable "0" turns logging off; Enable "1" with EnableDebugWindow "0" also turns it
            // off; Enable "1" with EnableFile "1" turns file logging on. Any other Enable value
            // leaves NableLog as it was.
            if( enable.compareTo("0") == 0 )
            {
            	NableLog.setUseLog(false);
            }
            else if( enable.compareTo("1") == 0 )
            {
                if( enableDebugWindow.compareTo("0") == 0 )
                {
                	NableLog.setUseLog(false);
                }

            }
            
            if( enable.compareTo("1") == 0 )
            {
                if( enableFile.compareTo("1") == 0 )
                {
                    NableLog.setUseFileLog(true);
                }
            }
            
        	// Set only after every step succeeded, which is what the early return at the top
        	// checks.
        	_isNativeObjectLoaded = true;

		return true;
	}
	
	// Deletes the config file when its stored version is older than currentVersion (or currentVersion is -1),
	// so that it gets installed again from the assets.
	private void checkConfigFileVersion(String path, int currentVersion)
	{
		//read version
		int version = jni_GetConfigFileVersion( path );
		NableLog.d(LOG_TAG, "jni_GetConfigFileVersion configVersion is " + version + ", currentVersion is " + currentVersion);
		// Example: a stored version of 3 with currentVersion 4 deletes the file, while 4 with 4
		// keeps it.
		if( currentVersion == -1 || version < currentVersion )
		{
			File checkConfigFile = new File(path);
   	 		if( checkConfigFile.exists() )
   	 		{
   	 			checkConfigFile.delete();
   	 		}
		}
	}

	/**
	 * Copies each named asset into path unless a non-empty file with that name already exists; an
	 * empty file is deleted and copied again. Any copy sets _isConfigFileCreated, which makes
	 * loadNativeObject stamp the config version. The first IOException returns false and leaves
	 * earlier copies on disk.
	 */
	private boolean makeConfigFile( Context context, String path, String[] configNames )
	{
        for(String configName : configNames)
        {
        	String fullConfigPath = path +"/"+ configName;
   	 
        	//check and create
        	File checkConfigFile = new File(fullConfigPath);
        	if( checkConfigFile.exists() )
        	{
        		//empty file
        		if (checkConfigFile.length() == 0)
        		{
        			checkConfigFile.delete();
        		}
        		else
        		{
        			continue;
        		}
        	}

        	try 
        	{
				InputStream is = context.getAssets().open(configName);
				checkConfigFile.createNewFile();
				FileOutputStream fos = new FileOutputStream( checkConfigFile );
				// The asset is read into one buffer sized by available() and written out in a
				// single write.
				long filesize = is.available();
				byte[] lastReadBytes = new byte[(int)filesize];
				is.read(lastReadBytes);
				is.close();

				fos.write(lastReadBytes);
				fos.flush();
				fos.close();

				//mark creation
				_isConfigFileCreated	=	true;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return false;
			}
        }

		return true;
	}

	/**
	 * Only unregisters the timer poll receiver; the walk loops and alarms are ended by stopWalk.
	 */
	public void uninit()
	{
		unregisterBroadcastReceiver(_timerPollReceiver);
	}
	
	/**
	 * Schedules a one-shot wakeup broadcast to NativeWalkReceiver 5000 ms from now on the
	 * elapsed-realtime clock, creating the PendingIntent and AlarmManager if startWalk has not.
	 * Because it uses the same intent and request code 0 as the timer walk, setting it replaces
	 * any pending timer walk alarm.
	 */
	public void setWakeUpServiceAlram()
	{
		if(_pendingIntent == null)
		{
			Intent	intent		=	new Intent(_context, NativeWalkReceiver.class);
			_pendingIntent		=	PendingIntent.getBroadcast(_context, 0, intent, 0);
		}
		
		if(_alarmManager == null)
		{
			_alarmManager		=	(AlarmManager)_context.getSystemService(Context.ALARM_SERVICE);
		}
		
		//after 5 seconds from now
		long wakeupTime = SystemClock.elapsedRealtime() + 5000;
		if (wakeupTime > 0)
		{
			NableLog.v(LOG_TAG, "Service will wakeup in " + wakeupTime);
			_alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, wakeupTime, _pendingIntent);
		}

	}

	/**
	 * A listener object already registered under any app id is ignored; a different listener for
	 * an app id that is already mapped replaces the old one.
	 */
	protected void addNativeListener(String packageName, int appID,
			INativeListener nativeListener) 
	{
		synchronized (NativeLoader.class) 
		{
										
			NableLog.d(LOG_TAG, String.format("AddListener( appName:%s(%d), listener:%s )", packageName, appID, nativeListener));

			// Check dupulicate
			if (nativeListener == null)
			{
				NableLog.e(LOG_TAG, "Listener is NULL");
			}
			else if (_nativeListenerMap.containsValue(nativeListener) == false) 
			{
				_nativeListenerMap.put(appID, nativeListener);
			}
		}
	}

	// Receive event from proxy
	protected int recvEventFromProxy(int appID, int event, int param1,
			int param2, byte[] buffer) 
	{

		// Returns -1 when no listener is mapped for appID; otherwise calls OnReceiveFromNative on
		// the calling thread and returns 0. Unlike add and remove, it takes no class lock.
		int ret = 0;
		int bufLen = (buffer != null) ? buffer.length : 0;
		NableLog.d(LOG_TAG, String.format("RecvEventFromProxy() appID:%d, event:%d, p1:%d, p2:%d, buflen:%d",
				appID, event, param1, param2, bufLen));
		
		INativeListener listener = null;
		listener = _nativeListenerMap.get(appID);
		if (listener == null)
		{
			NableLog.e(LOG_TAG, String.format("can't find IISPStubListener for appID:%d", appID));
			ret = -1;
		} 
		else 
		{
			NableLog.v(LOG_TAG, String.format("Before listener.OnSendEvent()"));
			listener.OnReceiveFromNative(event, param1, param2, buffer);
			NableLog.v(LOG_TAG, String.format("After listener.OnSendEvent()"));
		}
		return ret;
	}

	/**
	 * loadNativeObject calls this with the package name as the single action.
	 */
	public boolean registerBroadcastReceiver(BroadcastReceiver br, String action) 
	{
		if (_context == null)
		{
			NableLog.e(LOG_TAG, "registerBroadcastReceiver. context is null");
			
			return false;
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		
		_context.registerReceiver(br, filter);
		return true;
	}
	
	/**
	 * filterActions and uriStringScheme must not be null; an empty scheme skips addDataScheme.
	 */
	public boolean registerBroadcastReceiver(BroadcastReceiver broadcastReceiver, String[] filterActions, String uriStringScheme)
	{
		if (_context == null)
		{
			NableLog.e(LOG_TAG, "registerBroadcastReceiver. context is null");
			return false;
		}
		
		IntentFilter filter = new IntentFilter();	
		for (int i = 0; i < filterActions.length; i++)
		{
			filter.addAction(filterActions[i]);
		}
		
		if (uriStringScheme.length() > 0)
		{
			filter.addDataScheme(uriStringScheme);
		}

		_context.registerReceiver(broadcastReceiver, filter); 
		
		return true;
	}

	/**
	 * Returns false only when no Context has been stored.
	 */
	public boolean unregisterBroadcastReceiver(BroadcastReceiver br)
	{
		if (_context == null)
		{
			return false;
		}
		
		
		_context.unregisterReceiver(br);
		return true;
	}

	/**
	 * Removing an app id that is not mapped does nothing.
	 */
	protected void removeNativeListener(int appID)
	{
		synchronized (NativeLoader.class)
		{	
			NableLog.d(LOG_TAG, String.format("RemoveListener( appName:(%d) )", appID));
			_nativeListenerMap.remove(appID);
		}	
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	//Private Method
	////////////////////////////////////////////////////////////////////////////////////////////

	private int ExecuteApp( String intentAction, String data )
	{
		int	result	=	-1;
		
		NableLog.d(LOG_TAG, String.format("ExecuteApp() intentAction:%s, param:%s", intentAction, data));
		if (intentAction == null)
		{	
			NableLog.e(LOG_TAG, "ExecuteApp() intentAction is null");
			return result;
		}

		if (data == null)
		{	
			NableLog.e(LOG_TAG, "ExecuteApp() param is null");
			return result;
		}

		return 0;
	}


	////////////////////////////////////////////////////////////////////////////////////////////
	//Walker
	////////////////////////////////////////////////////////////////////////////////////////////
	public void alramIntentHandler()
	{
		// Takes the same class lock as the receiver and the socket runnable, so this timer walk
		// does not overlap theirs.
		synchronized (NativeLoader.class) 
		{
			NableLog.d(LOG_TAG, "Enter alramIntentHandler");
			timerWalk(false);
			NableLog.d(LOG_TAG, "Leave alramIntentHandler");
		}
	
	}

	/**
	 * _isWalking is set before the early return, so calling this while the walks already run only
	 * keeps the runnable reposting. The PendingIntent and AlarmManager must exist before
	 * timerWalk(false), which returns at once when _alarmManager is null; that first call runs
	 * TimerWalk and sets the first alarm.
	 */
	public boolean startWalk() 
	{
		if( _context == null )
		{
			NableLog.e(LOG_TAG, "startWalk(). Context is NULL");
			return false;			
		}
		
		NableLog.i(LOG_TAG, "startWalk()");
		_isWalking			=	true;

		if(_alarmManager != null)
		{ 
			return true;
		}

		// Socket walk
		_socketHandler.post(_walkRunnable);

		// Timer walk
		Intent intent = new Intent(_context, NativeWalkReceiver.class);
		_pendingIntent = PendingIntent.getBroadcast(_context, 0, intent, 0);
		_alarmManager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);

		//call onetime
		timerWalk(false);

		return true;
	}


	/**
	 * Does nothing when the walks are not running or while any walk class is registered. Clearing
	 * _alarmManager makes later timerWalk calls return early and lets the next startWalk rebuild
	 * both loops.
	 */
	public void stopWalk()
	{
		if(_alarmManager == null)
		{
			return;
		}
		if(_walkClassList.size() != 0)
		{
			NableLog.d(LOG_TAG, "Can not stop walk");
			NableLog.d(LOG_TAG, "_walkClassList.size() : " + _walkClassList.size());
			return;
		}
		NableLog.i(LOG_TAG, "stopWalk()");

		_isWalking			=	false;
		
		// Socket walk
		_socketHandler.removeCallbacks(_walkRunnable);

		// Timer walk
		_alarmManager.cancel(_pendingIntent);
		
		_alarmManager = null;
		_pendingIntent = null;
		
		return ;
	}

	/**
	 * Runs the native TimerWalk, which returns the delay in ms to its next deadline, and
	 * reschedules the alarm. An alarm-driven call (isSocketPolling false) holds the wake lock
	 * around the native call and always reschedules; a socket-poll call only pulls the alarm
	 * earlier when the new deadline beats _nextTime by more than SOCKET_POLL_TIME. Example: now
	 * 10000, _nextTime 12000 and nextTime 500 give 10600 < 12000, so the alarm moves to 10500;
	 * nextTime 1950 gives 12050, so the alarm at 12000 stays.
	 */
	protected void timerWalk(boolean isSocketPolling) 
	{
		if (_alarmManager == null)
		{
			NableLog.d(LOG_TAG, "timerWalk. alarmManager is null");
			return;
		}
			
		if (_context == null)
		{
			NableLog.e(LOG_TAG, "timerWalk. context is null");
			return;
		}	

		// Partial wake lock while the timer walk runs
		if (_wakeLock == null)
		{
			_wakeLock = ((PowerManager)_context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ISP Timer Walk");
		}

		if (isSocketPolling == false && _wakeLock != null)
		{
			_wakeLock.acquire();
			NableLog.d(LOG_TAG, "ISP Timer Walk Wake Lock acquire()");
		}

		int nextTime = TimerWalk();
				
		if ( (isSocketPolling == false) 
				|| (SystemClock.elapsedRealtime() + nextTime + SOCKET_POLL_TIME	< _nextTime)) 
		{
			_nextTime = SystemClock.elapsedRealtime() + nextTime;
			// Checked again after the native call because stopWalk can clear _alarmManager in the
			// meantime; the wake lock taken above is still released before returning.
			if (_alarmManager == null)
			{
				NableLog.d(LOG_TAG, "timerWalk. alarmManager is null, After TimerWalk()");
				
				if (isSocketPolling == false && _wakeLock != null)
				{
					if (_wakeLock.isHeld() == true)
					{
						try
						{
							_wakeLock.release();
							NableLog.d(LOG_TAG, "ISP Timer Walk Wake Lock release()");
						} 
						catch (Exception e) 
						{
						
						}
					}
				}
				
				return;
			}
			
			// A delay of zero or less falls back to a 1000 ms alarm on the non-wakeup clock, so it
			// does not wake a sleeping device.
			if(nextTime > 0)
			{
				NableLog.v(LOG_TAG, "TimerWalk. nextTime is " + nextTime);
				_alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + nextTime, _pendingIntent);
			}
			else
			{
				//Realy period 1 second if nextTime is 0
				NableLog.v(LOG_TAG, "TimerWalk. nextTime is 0. setting to default (1000)");
				_alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, _pendingIntent);
			}
		
			//Guide for release wake lock
			if (isSocketPolling == false && _wakeLock != null)
			{
				if (_wakeLock.isHeld() == true)
				{
					try
					{
						_wakeLock.release();
						NableLog.d(LOG_TAG, "ISP Timer Walk Wake Lock release()");
					} 
					catch (Exception e) 
					{

					}
				}
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	//INTERNAL - NATIVE CALL
	////////////////////////////////////////////////////////////////////////////////////////////
	
	protected class NativeTimerPollReceiver extends BroadcastReceiver 
	{
		/**
		 * Each broadcast runs an alarm-style timer walk, which takes and releases the wake lock
		 * inside timerWalk.
		 */
		@Override
		public void onReceive(Context ctx, Intent i) 
		{
			// Broadcast receiver member function may be accessed by multiple threads.
			synchronized (NativeLoader.class) 
			{
				
				NableLog.d(LOG_TAG, "Enter NativeTimerPollReceiver");
				timerWalk(false);
				NableLog.d(LOG_TAG, "Leave NativeTimerPollReceiver");
			}
		}
	}
	
	/**
	 * Names that keep the walks alive: stopWalk refuses to stop while any remain, and addWalkClass
	 * keeps entries unique.
	 */
	private Vector<String> _walkClassList = new Vector<String>();

	/**
	 * Shared partial wake lock, created on first use by timerWalk or wakeLock_acquire with the
	 * same tag and used by both the timer and socket walks.
	 */
	PowerManager.WakeLock	_wakeLock	= null;
	
	public void addWalkClass(String walkClass)
	{
		if(_walkClassList.contains(walkClass))
		{
			NableLog.d(LOG_TAG, "Already added walk class : " + walkClass);
			return;
		}
		if(_walkClassList.add(walkClass))
		{
			NableLog.d(LOG_TAG, "Add walk class : " + walkClass);
			NableLog.d(LOG_TAG, "_walkClassList.size() : " + _walkClassList.size());
		}
		else
		{
			NableLog.e(LOG_TAG, "Fail to add walk class : " + walkClass);
		}
	}
	
	/**
	 * Loops until no equal entry is left; a name that was never added does nothing.
	 */
	public void removeWalkClass(String walkClass)
	{
		while(_walkClassList.contains(walkClass))
		{
			if(_walkClassList.remove(walkClass))
			{
				NableLog.d(LOG_TAG, "Remove walk class : " + walkClass);	
				NableLog.d(LOG_TAG, "_walkClassList.size() : " + _walkClassList.size());
			}
			else
			{
				NableLog.e(LOG_TAG, "Fail to remove walk class : " + walkClass);
				break;
			}
		}
	}
	
	/**
	 * Elapsed-realtime ms of the last alarm set by timerWalk; it starts at -1 and is updated on
	 * each reschedule.
	 */
	private long _nextTime							=	(long)-1;
              
	/**
	 * Socket walk loop: SocketWalk, then a timer walk that may pull the alarm earlier, then a
	 * repost after _walkPeriod ms while _isWalking holds. stopWalk clears _isWalking and removes
	 * pending posts, so the loop ends after any run in progress.
	 */
	protected Runnable _walkRunnable = new Runnable()
	{
		public void run() 
		{
			// Broadcast receiver member function may be accessed by multiple threads.
			 synchronized (NativeLoader.class)
			 {
				 
				wakeLock_acquire();
				SocketWalk();
				timerWalk(true);
				wakeLock_release();
				if ( _isWalking )
				{
					_socketHandler.postDelayed(this, _walkPeriod);
				}		 
			}			
			
		}
	};
	
	/**
	 * Does nothing unless UseWakeLock was "1" in the config; creates the shared wake lock on first
	 * use.
	 */
	private void wakeLock_acquire()
	{
		if( _useWakeLockSocketWalkProcess == false )
			return;
		
		if ( _wakeLock == null)
		{
			PowerManager powerManager = (PowerManager) _context.getSystemService(Context.POWER_SERVICE);
			
			///////////////////////// Wake Lock for Socket Process
			 _wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ISP Timer Walk");
		}
		
		_wakeLock.acquire();
	}
	
	/**
	 * Uses the same flag as wakeLock_acquire and releases only a held lock; exceptions from
	 * release are ignored.
	 */
	private void wakeLock_release()
	{
		
		if( _useWakeLockSocketWalkProcess == false )
			return;
		
		if (_wakeLock != null) 
		{
			if (_wakeLock.isHeld() == true) 
			{
				try
				{
					_wakeLock.release();
				} 
				catch (Exception e) 
				{
				}
			}
		}
	}

	public int getWalkPeriod()
	{
		NableLog.d(LOG_TAG, "getWalkPeriod : " + _walkPeriod);
		return _walkPeriod;
	}
	/**
	 * Accepts 50 to 500 ms inclusive; 40 or 600, for example, is logged and ignored and the old
	 * period stays. A new value applies from the next repost of the socket runnable.
	 */
	public void setWalkPeriod(int walkPeriod)
	{
		if( walkPeriod < 50 )
		{
			NableLog.d(LOG_TAG, "period is too small : " + walkPeriod);
			//is to small
			return;
		}
		else if( walkPeriod > 500 )
		{
			NableLog.d(LOG_TAG, "period is too big : " + walkPeriod);
			//is too big
			return;
		}
		NableLog.d(LOG_TAG, "setWalkPeriod : " + _walkPeriod + " => " + walkPeriod);
		_walkPeriod = walkPeriod;
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	//INTERNAL - OTHERS
	////////////////////////////////////////////////////////////////////////////////////////////
	
	public String getConfigPath()
	{
		return _mainConfigFilePath;
	}

	/**
	 * A null native result becomes an empty string, so callers can compare it directly. Unlike the
	 * setters, it takes no class lock.
	 */
	public String getConfig(String key, String subKey)
	{
		NableLog.d(LOG_TAG, String.format("GetConfig() key:%s, valueName:%s", key, subKey));
		
		StringBuffer keyBuffer = new StringBuffer(key);
		StringBuffer subKeyBuffer = new StringBuffer(subKey);
		
		String ret = jni_GetConfig(keyBuffer.toString(), subKeyBuffer.toString());
		if (ret == null)
		{
			ret = "";
		}
		
		
		NableLog.d(LOG_TAG, String.format("GetConfig() key:%s, valueName:%s, ret:%s", key, subKey, ret));
		return ret;
	}
	
	/**
	 * Returns -1 when the value is null or empty; a non-numeric value makes Integer.parseInt throw
	 * NumberFormatException, which is not caught here.
	 */
	public int getConfigInt(String key, String subKey)
	{
		int		configValue			=	-1;
		NableLog.d(LOG_TAG, String.format("GetConfig() key:%s, valueName:%s", key, subKey));
		
		StringBuffer keyBuffer = new StringBuffer(key);
		StringBuffer subKeyBuffer = new StringBuffer(subKey);
		
		String value = jni_GetConfig(keyBuffer.toString(), subKeyBuffer.toString());
		
		if ( value != null && value.length() != 0 )
		{
			configValue	= Integer.parseInt(value);
		}
		
		NableLog.d(LOG_TAG, String.format("getConfigInt() key:%s, valueName:%s, value:%s, result:%d", 
				key, subKey, value, configValue ));
		
		return configValue;		
	}


	/**
	 * A native result of 0 is success; anything else is logged and returns false.
	 */
	public boolean setConfig(String key, String subKey, String value)
	{
		NableLog.d(LOG_TAG, String.format("SetConfig() key:%s, valueName:%s, value:%s", key, subKey, value	));
		synchronized (NativeLoader.class) 
		{
			if (jni_SetConfig(key, subKey, value) != 0)
			{
				NableLog.e(LOG_TAG, String.format("SetConfig() fail, key:%s, valueName:%s, value:%s", key, subKey, value));
				return false;
			}
		}

		return true;
	}
	
	public boolean saveConfig()
	{
		synchronized (NativeLoader.class) 
		{	
			int result = jni_SaveConfig();
			if (result != 0)
			{
				NableLog.e(LOG_TAG, "SaveISPConfig() fail");
				return false;
			}
		}

		return true;
	}

	/**
	 * Native 1 maps to true; -1 is logged as a failure, and every other value also gives false.
	 */
	public boolean isConfigAutoSave()
	{
		synchronized (NativeLoader.class) 
		{	
			int result = jni_IsConfigAutoSave();
			
			if  (result == -1)
			{
				NableLog.e(LOG_TAG, "IsISPConfigAutoSave() fail");
				return false;
			}
			else if (result == 1)
			{
				return true;
			} 
		}
		
		return false;
	}
	
	/**
	 * Passes 1 for true and 0 for false; any nonzero native result counts as failure.
	 */
	public boolean setConfigAutoSave(boolean isAutoSave)
	{
		int autoSave = 0;
		if(isAutoSave)
		{
			autoSave = 1;
		}
		
		synchronized (NativeLoader.class) 
		{	
			int result = jni_SetConfigAutoSave(autoSave);
			if (result != 0)
			{
				NableLog.e(LOG_TAG, "SaveISPConfig() fail");
				
				return false;
			}	
		}

		return true;
	}
	
	public void setLogFilter(int targetType, int level)
	{
		synchronized (NativeLoader.class) 
		{	
			jni_SetLogFilter(targetType, level);	
		}
	}

	public int getLogFilter(int targetType)
	{
		synchronized (NativeLoader.class) 
		{	
			return jni_GetLogFilter(targetType);
		}
	}

	public String getProperty(String name)
	{
		synchronized (NativeLoader.class) 
		{	
			return jni_GetProperty(name);
		}
	}
	
	/**
	 * Any nonzero native result is logged and returns false.
	 */
	public boolean setProperty(String name, String value)
	{	
		synchronized (NativeLoader.class) 
		{	
			int	result	=	jni_SetProperty(name, value);
			if (result != 0)
			{
				NableLog.e(LOG_TAG, String.format("SetISPProperty() fail, key:%s, value:%s", name, value));
				
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Only the native call holds the class lock. A ret field of -1 is logged, but the result is
	 * returned unchanged and may be null.
	 */
	protected StubInvokeApiResult sendEvent(int appId, int event, int param1, int param2, byte[] buffer) 
	{
		StubInvokeApiResult ret = null;
		synchronized (NativeLoader.class) 
		{

			ret = jni_SendEventToProxy(appId, event, param1, param2, buffer);
		}

		if (ret != null)
		{
			if (ret.ret == -1)
			{
				NableLog.e(LOG_TAG, "SendEventToProxy() fail, ret:" + ret.ret);
			}
		}

		return ret;
	}

}
