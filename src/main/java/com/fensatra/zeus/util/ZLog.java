package com.fensatra.zeus.util;

import android.util.Log;

/**
 * Thin static wrappers over android.util.Log.println, one pair for each level. The one-argument
 * forms tag the message with "ZLog" plus the current thread's description. The two-argument forms
 * use the caller's tag unchanged. The stack helpers take a new exception's frames and format them
 * with ZString. The public int methods pass on println's return value.
 */
public class ZLog {
  public static final String LINE_SEPARATION = "-------------------------------------";
  public static final String LINE_SEPARATION_LONG =
      "--------------------------------------------------------------------------";
  public static final String LINE_SECTION = ".....................................";
  public static final String LINE_SECTION_LONG =
      "..........................................................................";

  public static final String LOG_TAG = "ZLog";

  public static int d(String msg) {
    return Log.println(Log.DEBUG, makeThreadTag(LOG_TAG), msg);
  }

  public static int d(String tag, String msg) {
    return Log.println(Log.DEBUG, tag, msg);
  }

  public static int e(String msg) {
    return Log.println(Log.ERROR, makeThreadTag(LOG_TAG), msg);
  }

  public static int e(String tag, String msg) {
    return Log.println(Log.ERROR, tag, msg);
  }

  /**
   * Frame 0 of the new exception is this method itself, so the start index passed is 1 and -1 is
   * passed as the depth argument.
   */
  public static String getStackTrace() {
    return ZString.stackTraceElementToString((new Exception()).getStackTrace(), 1, -1);
  }

  /**
   * The caller's start is shifted by one to step past this method's own frame; getStackTrace(0, n)
   * starts at the same frame as getStackTrace().
   */
  public static String getStackTrace(int start, int nDeepCount) {
    return ZString.stackTraceElementToString((new Exception()).getStackTrace(), 1 + start,
        nDeepCount);
  }

  public static int i(String msg) {
    return Log.println(Log.INFO, makeThreadTag(LOG_TAG), msg);
  }

  public static int i(String tag, String msg) {
    return Log.println(Log.INFO, tag, msg);
  }

  /**
   * For example, "ZLog" on the main thread becomes "ZLog : " followed by that Thread's toString
   * text, which holds its name and priority.
   */
  public static String makeThreadTag(String tag) {
    return tag + " : " + Thread.currentThread().toString();
  }

  public static void printStackTrace(int priority, String tag) {
    Log.println(priority, tag,
        ZString.stackTraceElementToString((new Exception()).getStackTrace(), 1, -1));
  }

  /**
   * Same one-frame shift as getStackTrace(start, nDeepCount), but the text is logged at the given
   * priority and tag instead of returned.
   */
  public static void printStackTrace(int priority, String tag, int start, int nDeepCount) {
    Log.println(priority, tag, ZString.stackTraceElementToString((new Exception()).getStackTrace(),
        1 + start, nDeepCount));
  }

  public static int v(String msg) {
    return Log.println(Log.VERBOSE, makeThreadTag(LOG_TAG), msg);
  }

  public static int v(String tag, String msg) {
    return Log.println(Log.VERBOSE, tag, msg);
  }

  public static int w(String msg) {
    return Log.println(Log.WARN, makeThreadTag(LOG_TAG), msg);
  }

  public static int w(String tag, String msg) {
    return Log.println(Log.WARN, tag, msg);
  }
}
