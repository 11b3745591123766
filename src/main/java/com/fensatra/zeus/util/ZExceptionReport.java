/*
 * Captures crashes and sends them out as text through an Android send intent. Init installs this
 * object as the default uncaught-exception handler, keeping the previous one. On a crash it builds
 * a report from the device information and the stack traces, sends it, and then passes the
 * exception on to the previous handler. CheckErrorAndSendMail reads ".stacktrace" files from the
 * same device-info directory, sends them in one report, and deletes them. Init must run before the
 * other methods, since it creates the device information they read.
 */
package com.fensatra.zeus.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class ZExceptionReport implements Thread.UncaughtExceptionHandler {

  private Thread.UncaughtExceptionHandler PreviousHandler;
  private ZPhoneInfor mPhoneInfor = null;
  private static ZExceptionReport S_mInstance;
  private Context CurContext;

  /**
   * Creates the directory if it is missing so that list does not fail on a first run.
   */
  private String[] GetErrorFileList() {
    File dir = new File(mPhoneInfor.FilePath + "/");
    dir.mkdir();

    FilenameFilter filter = new FilenameFilter() {
      public boolean accept(File dir, String name) {
        return name.endsWith(".stacktrace");
      }
    };

    return dir.list(filter);
  }

  private void SendErrorMail(Context context, String ErrorContent) {

    // The subject carries the Base64-decoded "id" setting and the formatted time from the device
    // information.
    String subject =
        "[Android LGU+ CCP] Crash Report - id:" + ZConfigService.getSingleton(context).getPropertyWithBase64("id", null)
            + " time:" + mPhoneInfor.TimeFormat;
    String body = ErrorContent + "\n\n";

    sendMail(context, null, new String[] {"crash-report@mail.example"}, new String[] {"crash-bcc@mail.example"}, new String[] {}, subject, body);
  }

  private boolean bIsThereAnyErrorFile() {
    return GetErrorFileList().length > 0;
  }

  static ZExceptionReport getInstance() {
    if (S_mInstance == null) {
      S_mInstance = new ZExceptionReport();
    }
    return S_mInstance;
  }

  /**
   * Wraps the intent in a PendingIntent and sends it at once. A cancelled PendingIntent is only
   * printed. A null intent is replaced with a new one.
   */
  public static void sendMail(Context context, Intent it, String[] emails, String[] CCs,
      String[] files, String subject, String body) {

    PendingIntent pIntent = null;

    String subjectCmd = "android.intent.extra.SUBJECT";
    String bodyCmd = "android.intent.extra.TEXT";

    if (null == it)
      it = new Intent();

    it.setAction(Intent.ACTION_SEND_MULTIPLE);
    it.setType("application/vnd.ms-excel");

    if (null != emails) {
      it.putExtra(Intent.EXTRA_EMAIL, emails);
    }

    if (null != emails) {
      it.putExtra(Intent.EXTRA_CC, emails);
    }
    if (null != CCs) {
      it.putExtra(Intent.EXTRA_BCC, CCs);
    }

    if (null != subject) {
      it.putExtra(subjectCmd, subject);
    }

    if (null != body) {
      it.putExtra(bodyCmd, body);
    }

    pIntent = PendingIntent.getActivity(context, 0, it, 0);
    try {
      pIntent.send();
    } catch (PendingIntent.CanceledException e) {
      e.printStackTrace();
    }
  }

  /**
   * Uses i++ <= 5, so the contents of files 0 through 5 are collected (six in all); later files
   * are deleted unread. Any read error stops the loop and is printed, and nothing is sent in that
   * case.
   */
  public void CheckErrorAndSendMail(Context context) {
    try {
      if (bIsThereAnyErrorFile()) {
        int i = 0;
        String StringBuffer = "";
        for (String ErrorFileName : GetErrorFileList()) {
          // only the first six reports are collected, but every file is deleted
          if (i++ <= 5) {
            StringBuffer += "New Trace collected :\n";
            StringBuffer += "=====================\n ";

            String filePath = mPhoneInfor.FilePath + "/" + ErrorFileName;
            String result = null;
            FileReader reader = new FileReader(filePath);
            BufferedReader br = new BufferedReader(reader);
            while ((result = br.readLine()) != null) {
              StringBuffer += (result + "\n");
            }
            br.close();
          }
          new File(mPhoneInfor.FilePath + "/" + ErrorFileName).delete();
        }

        SendErrorMail(context, StringBuffer);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void Init(Context context) {
    PreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);

    mPhoneInfor = new ZPhoneInfor(context, ZConfigService.getSingleton(context).getPropertyWithBase64("id", null));

    CurContext = context;
  }

  /**
   * Sends the report before handing off, because the previous handler usually ends the process.
   */
  public void uncaughtException(Thread t, Throwable e) {

    Date CurDate = new Date();

    String Report = "";
    Report += "재현경로: \n";
    Report += "발생빈도: \n";
    Report += "\n";
    Report += "Error Report collected on : " + CurDate.toString();
    Report += "\n";
    Report += "\n";
    Report += "Informations :";
    Report += "\n";
    Report += "==============";
    Report += "\n";
    Report += "\n";

    Report += mPhoneInfor.toString();

    Report += "\n\n";
    Report += "Stack : \n";
    Report += "======= \n";
    final StringWriter result = new StringWriter();
    final PrintWriter printWriter = new PrintWriter(result);
    e.printStackTrace(printWriter);
    final String stacktrace = result.toString();
    Report += stacktrace;

    Report += "\n";
    Report += "Cause : \n";
    Report += "======= \n";
    Throwable cause = e.getCause();
    while (cause != null) {
      // Remembers the buffer length so only this cause's newly printed trace is appended, not the
      // whole buffer again.
      int start = result.getBuffer().length();
      cause.printStackTrace(printWriter);
      Report += result.getBuffer().substring(start);
      cause = cause.getCause();
    }
    printWriter.close();

    Report += "****  End of current Report ***";

    SendErrorMail(CurContext, Report);
    PreviousHandler.uncaughtException(t, e);
  }
}
