/*
 * Writes to the Android log under the tag "ZImsLayer" plus the current thread. Every public method
 * is silent while the flag is off. The flag starts as the opposite of the release-mode setting and
 * can be changed at runtime with SetLog.
 */
package com.fensatra.zeus.util;

import android.util.Log;

import com.fensatra.ccp.common.CCPCommonVariable;

public class ZImsLog {
  /**
   * Static and not synchronized; a change made by SetLog may not be seen at once by other threads.
   */
  private static boolean mIsShowLog = !CCPCommonVariable.RELEASE_MODE;
  public static String LOG_TAG = "ZImsLayer";

  private static void Log(int logLevel, String str) {
    Log.println(logLevel, ZLog.makeThreadTag(LOG_TAG), str);
  }

  public static void Log(String msg) {
    if (mIsShowLog)
      Log(Log.DEBUG, msg);
  }

  public static void LogDebug(String msg) {
    if (mIsShowLog)
      Log(Log.DEBUG, msg);
  }

  public static void LogError(String msg) {
    if (mIsShowLog)
      Log(Log.ERROR, msg);
  }

  public static void LogInfo(String msg) {
    if (mIsShowLog)
      Log(Log.INFO, msg);
  }

  public static void LogVerbose(String msg) {
    if (mIsShowLog)
      Log(Log.VERBOSE, msg);
  }

  public static void LogWarning(String msg) {
    if (mIsShowLog)
      Log(Log.WARN, msg);
  }

  public static void SetLog(boolean bShowLog) {
    
    mIsShowLog = bShowLog;
  }
}
