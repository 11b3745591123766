/*
 * Static logging facade that sends each message to Android logcat, to a native logger, or to both,
 * according to process-wide switches set through the setters. Every level method follows the same
 * steps: optionally append the caller's class, line and method; write to logcat if enabled; then,
 * if file logging is on, optionally put a timestamp in front and hand the level's enum ordinal,
 * the tag and the text to the native loader. logcatToFile is a separate path that copies the
 * device's whole logcat output into rotating files on external storage from a background thread.
 */
package com.britedor.isp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.britedor.stub.NativeLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NableLog {
	public static String TAG = "NsISP";
	private static boolean _useLog = true;
	private static boolean _useFileLog = false;
	private static boolean _usePrefix = false;
	private static boolean _addTimeInfo = false;
	/**
	 * Rotation threshold for logcatToFile, compared against a count of characters, not bytes,
	 * written to the current file.
	 */
	private static final long _maxFileSize = 1024*1024;	// 1M

	public static void setUsePrefix(boolean usePrefix) {
		Log.d(TAG, "setUsePrefix: "+usePrefix);
		_usePrefix = usePrefix;
	}
	
	public static void setUseLog(boolean useLog) {
		Log.d(TAG, "setUseLog: "+useLog);
		_useLog = useLog;
	}
	
	public static void setUseFileLog(boolean useFileLog) {
		Log.d(TAG, "setUseFileLog: "+useFileLog);
		_useFileLog = useFileLog;
	}

	public static void addTimeInfo(boolean addTimeInfo) {
		Log.d(TAG, "addTimeInfo: "+addTimeInfo);
		_addTimeInfo = addTimeInfo;
	}
	
	/**
	 * Frame 0 of a new Throwable is makePrefix itself and frame 1 is the logging method, so frame
	 * 2 is the code that called the logger, and frame 3, when present, is that code's caller. The
	 * result starts with spaces and a tab and is appended to the end of the message.
	 */
	private static String makePrefix() {
		Throwable current = new Throwable();
		String result = String.format("    \t[%s:%d %s()", current.getStackTrace()[2].getClassName(), current.getStackTrace()[2].getLineNumber(), current.getStackTrace()[2].getMethodName());
		if (3 < current.getStackTrace().length) {
			result += String.format(", %s:%d %s()] ", current.getStackTrace()[3].getClassName(), current.getStackTrace()[3].getLineNumber(), current.getStackTrace()[3].getMethodName());
		} else {
			result += "]";
		}
		
		return result;
	}

	public static void v(String tag, String msg) {
		if (_usePrefix) {
			msg += makePrefix();
		}

		if (_useLog) {
			Log.v(tag, msg);
		}
		if (_useFileLog) {
			// The timestamp is added only to the native copy and goes in front of the prefixed
			// message, so logcat receives the text without it.
			String s = (_addTimeInfo?makeTimeInfo()+" "+msg:msg);
			// The native side receives the level as the enum's position, so the order of the
			// nlType constants is part of that contract.
			NativeLoader.getSingleton().jni_NableLog(nlType.NL_VRB_TYPE.ordinal(), tag, s);
		}
	}
	
	public static void d(String msg) {
		if (_usePrefix) {
			msg += makePrefix();
		}
		
		if (_useLog) {
			Log.d(TAG, msg);
		}
		if (_useFileLog) {
			String s = (_addTimeInfo?makeTimeInfo()+" "+msg:msg);
			NativeLoader.getSingleton().jni_NableLog(nlType.NL_DBG_TYPE.ordinal(), TAG, s);
		}
	}

	public static void d(String tag, String msg) {
		if (_usePrefix) {
			msg += makePrefix();
		}
		
		if (_useLog) {
			Log.d(tag, msg);
		}
		if (_useFileLog) {
			String s = (_addTimeInfo?makeTimeInfo()+" "+msg:msg);
			NativeLoader.getSingleton().jni_NableLog(nlType.NL_DBG_TYPE.ordinal(), tag, s);
		}
	}
	
	public static void i(String tag, String msg) {
		if (_usePrefix) {
			msg += makePrefix();
		}
		if (_useLog) {
			Log.i(tag, msg);
		}
		if (_useFileLog) {
			String s = (_addTimeInfo?makeTimeInfo()+" "+msg:msg);
			NativeLoader.getSingleton().jni_NableLog(nlType.NL_INF_TYPE.ordinal(), tag, s);
		}
	}
	
	public static void w(String tag, String msg) {
		if (_usePrefix) {
			msg += makePrefix();
		}
		if (_useLog) {
			Log.w(tag, msg);
		}
		if (_useFileLog) {
			String s = (_addTimeInfo?makeTimeInfo()+" "+msg:msg);
			NativeLoader.getSingleton().jni_NableLog(nlType.NL_WRN_TYPE.ordinal(), tag, s);
		}
	}
	
	public static void w(String msg) {
		if (_usePrefix) {
			msg += makePrefix();
		}
		if (_useLog) {
			Log.w(TAG, msg);
		}
		if (_useFileLog) {
			String s = (_addTimeInfo?makeTimeInfo()+" "+msg:msg);
			NativeLoader.getSingleton().jni_NableLog(nlType.NL_WRN_TYPE.ordinal(), TAG, s);
		}
	}
	
	public static void e(String tag, String msg) {
		if (_usePrefix) {
			msg += makePrefix();
		}
		if (_useLog) {
			Log.e(tag, msg);
		}
		if (_useFileLog) {
			String s = (_addTimeInfo?makeTimeInfo()+" "+msg:msg);
			NativeLoader.getSingleton().jni_NableLog(nlType.NL_ERR_TYPE.ordinal(), tag, s);
		}
	}

	public static void e(String msg) {
		if (_usePrefix) {
			msg += makePrefix();
		}
		
		if (_useLog) {
			Log.e(TAG, msg);
		}
		if (_useFileLog) {
			String s = (_addTimeInfo?makeTimeInfo()+" "+msg:msg);
			NativeLoader.getSingleton().jni_NableLog(nlType.NL_ERR_TYPE.ordinal(), TAG, s);
		}
	}
	/**
	 * Builds a new formatter on each call. The pattern gives month and day and a 24-hour time with
	 * milliseconds, with no year.
	 */
	private static String makeTimeInfo() {
		SimpleDateFormat dataformat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS"); // 원하는 데이트 포맷 지정

		Date nowdate = new Date();

		String date = dataformat.format(nowdate); 
		return date;
	}

	/**
	 * Builds the exception text plus one line per stack frame and returns it. It writes nothing to
	 * any log by itself.
	 */
	public static String PrintException(Exception e) {
		String info = e.toString();
		
		info += "\n==== Stack Trace ====\n";
		StackTraceElement[] stackArray = e.getStackTrace();
		for (int i=0; i<stackArray.length; i++) {
			StackTraceElement element = stackArray[i];
			info += element.toString()+"\n";
		}
		return info;
	}

	public static enum nlType {
		NL_VRB_TYPE, 
		NL_DBG_TYPE, 
		NL_INF_TYPE, 
		/**
		 * No level method here sends this constant, but it shifts the ordinals after it, making
		 * NL_WRN_TYPE 4 and NL_ERR_TYPE 5.
		 */
		NL_SIG_TYPE, 
		NL_WRN_TYPE, 
		NL_ERR_TYPE
	};
	
	public static void logcatToFile(final Context context) {
		Log.i(TAG, "Start capturing logs to File");
		final String state = Environment.getExternalStorageState();
		// Both checks log and return before any thread starts, so nothing is captured if storage
		// is not mounted or READ_LOGS is not granted.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Log.e(TAG, "logcatToFile. SD_Card is NOT mounted. current state is " + state);
			return;
		}
		if (PackageManager.PERMISSION_GRANTED != context.getPackageManager().checkPermission(android.Manifest.permission.READ_LOGS, context.getPackageName())) {
			Log.e(TAG, "android.permission.READ_LOGS required");
			return;
		}
		
		new Thread() {
			@Override
			public void run() {
				
				Process process = null;
				BufferedReader bufferedReader = null;
				FileOutputStream os = null;
				
				try {
					// Clearing the buffer and waiting for that process to finish makes the file
					// begin with entries logged after this call, not older history.
					Process clearProcess = Runtime.getRuntime().exec("logcat -c");
					try {
						clearProcess.waitFor();
					} catch (InterruptedException ie) {
						// Restores the interrupt flag, then goes on to start the capture anyway.
						Thread.currentThread().interrupt();
					} finally {
						clearProcess.destroy();
					}
					process = Runtime.getRuntime().exec("logcat");
					
					bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					String newLine = null;
					long logSize = 0;
					os = openLogFile();
					String lineSeparator = System.getProperty("line.separator");

					// Runs until the logcat process ends its output or an IOException occurs. Each
					// line is written with the platform line separator.
					while ((newLine = bufferedReader.readLine()) != null) {
						os.write((newLine + lineSeparator).getBytes());
						logSize += newLine.length();
						// Example: once the lines total 1,048,577 characters, the file is closed,
						// a new one is opened and the count restarts at zero. Separators are not
						// counted.
						if (logSize > _maxFileSize) {
							os.close();
							os = openLogFile();
							logSize = 0;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					
				} finally {
					try {
						// Destroying the process first ends the logcat child even when the loop
						// left through an exception.
						if (null != process) {
							process.destroy();
						}
						if (null != os) {
							os.close();
						}
						if (null != bufferedReader) {
							bufferedReader.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			// The name carries a timestamp to the second, and the file opens in append mode, so
			// two rotations within one second write into the same file.
			public FileOutputStream openLogFile() throws FileNotFoundException {
				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
				String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "NsLog" + simpleDateFormat.format(calendar.getTime());
				File file = new File(filePath);
				return new FileOutputStream(file, true);
			}
		}.start();
	}
}
