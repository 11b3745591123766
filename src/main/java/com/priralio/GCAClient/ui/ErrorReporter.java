/*
 * Gathers device and build details, reports uncaught exceptions through a mail intent, and in
 * debug builds streams logcat into a log file on external storage. Init registers the reporter as
 * the default uncaught exception handler and fills the info fields that CreateInformationString
 * and the crash report read. CollectLogTask reads logcat on a background thread and passes text
 * chunks to a Handler as what 2 messages, or sends what 3 on failure. The caller hands those
 * chunks back through currentSaveLog, which appends them to the app log; when done is true it also
 * purges the report folder, zips the app, stack and spirit logs and opens a mail intent with the
 * zip attached.
 */
package com.priralio.GCAClient.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.priralio.GCAClient.service.CallServiceProxy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Holds the handler that was installed before Init so a crash can be passed on to it after the
 * report is sent.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {
	
	static final String TAG = "ErrorReporter";
	
    /**
     * Created lazily by getInstance and reused on every later call.
     */
    private static ErrorReporter S_mInstance = null;
    
    private static final String LINE_SEPARATOR = System.getProperty("line.separator") ;
    /**
     * Read once at class load, so every path below is fixed to the storage directory seen at that
     * time.
     */
    private static final String FILE_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String ERROR_PATH = "/GCAClient/error_report/";
    private static final SimpleDateFormat LOG_FILE_FORMAT = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    /**
     * Yields eight digits, so a daily stack log name such as the one built in deleteStaleLogs is
     * always 12 characters including ".log".
     */
    private static final SimpleDateFormat STACK_LOG_FILE_FORMAT = new SimpleDateFormat("yyyyMMdd");
    /**
     * 1024 * 1024 = 1,048,576, the unit for the limits below: 3 MiB is 3,145,728 and 10 MiB is
     * 10,485,760.
     */
    private static final int LOG_FILE_MAXIMUM_MEMORY_SIZE = 1024 * 1024;
    private static final int LOG_FILE_MAXIMUM_SIZE = 3 * LOG_FILE_MAXIMUM_MEMORY_SIZE;
    private static final int STACK_LOG_FILE_MAXIMUM_SIZE = 10 * LOG_FILE_MAXIMUM_MEMORY_SIZE;
    private static final int SPIRIT_LOG_FILE_MAXIMUM_SIZE = 3 * LOG_FILE_MAXIMUM_MEMORY_SIZE;
    
    /**
     * Stays null unless startLogcat ran with the debug flag set, and both currentSaveLog and
     * startSaveLog check for that.
     */
    private CollectLogTask mCollectLogTask;
    
    //Thread 감시자 구현.
    private Thread.UncaughtExceptionHandler PreviousHandler;
    
    //Context저장.  
    private Context CurContext;
    
    //Setting내용들.
    String VersionName;
    String PackageName;
    String FilePath;
    String PhoneModel;
    String AndroidVersion;
    String Board;
    String Brand;
    String Device;
    String Display;
    String FingerPrint;
    String Host;
    String ID;
    String Model;
    String Product;
    String Tags;
    long Time;
    String Type;
    String User;
	
    /**
     * Compares the decimal text of the two modification times, so values with the same number of
     * digits sort oldest first.
     */
    private static Comparator<File> mComparable = new Comparator<File>() {
    	@Override
    	public int compare(File object1, File object2) {
    		return String.valueOf(object1.lastModified()).compareTo(String.valueOf(object2.lastModified()));
    	}
    	
    };
    
    /**
     * Forwards logcat output to mHandler in chunks and never writes files itself; writing happens
     * later in currentSaveLog.
     */
    private class CollectLogTask extends AsyncTask<String, Void, StringBuilder> {
        private Context mContext;
        private Handler mHandler;
        
        /**
         * Set by startSaveLog on the caller's thread and read by the background loop, so it is
         * volatile to make the change visible between threads.
         */
        private volatile boolean mIsSave;
        /**
         * Sent as arg1: 0 when a chunk is flushed because it passed the memory limit, 1 when the
         * flush was requested through startSaveLog.
         */
        private int mDoPackage;
        
        public CollectLogTask(Context ct, Handler h) {
            super();
            
            mContext = ct;
            mHandler = h;
            mIsSave = false;
            mDoPackage = 1;
        }

        @Override
        protected void onPreExecute() { 
        }
        
        /**
         * logcat without -d keeps following new output, so this loop usually blocks for the life
         * of the process and only returns when the stream ends or an error is thrown.
         */
        @Override
        protected StringBuilder doInBackground(String... arg0) {
            StringBuilder log = new StringBuilder();
            
            try {
                String cmds[] = {"logcat", "-v", "time", "-b", "main"};
                Process proc = Runtime.getRuntime().exec(cmds);
                BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                String readLine = "";
                
                while ((readLine = reader.readLine()) != null) {
                    log.append(readLine);
                    log.append(LINE_SEPARATOR);
                    
                    // Example: after a line the buffer holds 1,048,600 chars, so max(1,048,600 -
                    // 1,048,576, 0) = 24 > 0, which forces a flush marked with arg1 0.
                    if (Math.max(log.length() - LOG_FILE_MAXIMUM_MEMORY_SIZE, 0) > 0) {
                        mIsSave = true;
                        mDoPackage = 0;
                    } else {
                        mDoPackage = 1;
                    }
                    
                    // A flush requested through startSaveLog only happens after logcat emits its
                    // next line, since this check runs once per line read.
                    if (mIsSave) {
                        Message msg = Message.obtain(mHandler, 2);
                        msg.obj = log.toString();
                        msg.arg1 = mDoPackage;
                        mHandler.sendMessage(msg);
                        mIsSave = false;
                        
                        // Clearing the buffer after each hand-off keeps memory at about one chunk;
                        // the copy in msg.obj is a separate String.
                        log.delete(0, log.length());
                    }
                }
            } catch (IOException e) {
                Log.e("ErrorReporter", "CollectLogTask.doInBackground failed", e);
                notifyFailure();
            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();
                notifyFailure();
            } catch (Exception e2) {
                e2.printStackTrace();
                notifyFailure();
            }
            
            // Returns only the text read since the last flush; onPostExecute ignores it.
            return log;
        }
        
        /**
         * Resets any pending save request and tells the handler, with a one-second delay, that
         * collection stopped, as message what 3.
         */
        private void notifyFailure() {
            mIsSave = false;
            
            mHandler.sendEmptyMessageDelayed(3, 1000);
        }
        
        @Override
        protected void onPostExecute(StringBuilder log) {
            
        }
        
        /**
         * Only sets the flag; the actual flush happens in doInBackground on the next line logcat
         * emits.
         */
        public void startSaveLog() {
            mIsSave = true;
            Log.d("ErrorReporter", "startSaveLog()");
        }
        
        /**
         * A null data does nothing at all, not even the 4100 message to loghandler.
         */
        public void currentSaveLog(String data, Handler loghandler, boolean done) {
            if (data != null) {
            	
                String current_time = LOG_FILE_FORMAT.format(new Date());
                File dir = new File(FILE_ROOT_PATH + ERROR_PATH + "app/");
                File file = new File(dir + "/GCAClient_APP_LOG.log");
                
                // A failed mkdirs is ignored here; the write below then throws an IOException,
                // which is only printed.
                if (!dir.isDirectory()) {
                    if (!dir.mkdirs()) { }
                }
                
                BufferedWriter cce_out = null;
                try {
                    if (!file.isFile()) {
                        file.createNewFile();
                    }
                    // Opened in append mode, so every chunk is added after earlier chunks until
                    // deleteStaleLogs removes the file.
                    cce_out = new BufferedWriter(new FileWriter(file, true), LOG_FILE_MAXIMUM_MEMORY_SIZE);
                    cce_out.write(data);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cce_out != null) {
                        try {
                            cce_out.close();
                            
                            // Packaging runs only after the append succeeded and the writer closed
                            // without error, so a failed write skips the zip and the mail.
                            if (done) {
                                try {
                                    // The timestamp is taken before the write, so the folder, the
                                    // zip name and the mail subject all share one value.
                                    File log_path = new File(FILE_ROOT_PATH + ERROR_PATH + "GCAClient_" + current_time);
                                    File purge_path = new File(FILE_ROOT_PATH + ERROR_PATH);
                                    
                                    if (!log_path.isDirectory()) {
                                        log_path.mkdirs();
                                    }
                                    
                                    // The zip sits next to the timestamped folder, for example a
                                    // folder named GCAClient_<time> gives GCAClient_<time>.zip in
                                    // the report folder.
                                    String zip_path = log_path.getPath() + ".zip";
                                    // Purging runs before zipping, so the previous zip, and the
                                    // empty timestamped folder made just above, are deleted before
                                    // the new zip is written.
                                    purgeOldFiles(purge_path);
                                    zipLogs(file, zip_path, current_time);
                                    sendReportEmail(mContext, zip_path, current_time);
                                } catch (IOException ioe) {
                                    ioe.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace(); 
                        }
                    }
                }
                
                // Sent after any write or zip attempt, whether or not it failed, so the caller
                // learns the save step has ended.
                if (loghandler != null) {
                    loghandler.sendEmptyMessage(4100);
                }
            }
        }
    }
	
    /**
     * Builds a send intent to two fixed recipients with the device information as body and the zip
     * as attachment.
     */
    private void sendReportEmail(Context ct, String file, String time) {
	    Intent Email = new Intent(Intent.ACTION_SEND);
	    String subject = "[GCAClient] Send error Report " + time;
	    
	    Email.putExtra(Intent.EXTRA_EMAIL, new String[] { "reporter1@mail.example", "reporter2@mail.example"});
	    Email.putExtra(Intent.EXTRA_TEXT, CreateInformationString());
	    Email.putExtra(Intent.EXTRA_SUBJECT, subject);
	    // Needed because the context may not be an Activity, and starting an activity from a
	    // non-Activity context requires a new task.
	    Email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    Email.setType("message/rfc822");
	    
	    // An empty path means no attachment, but the mail is still offered.
	    if (file.length() != 0) {
	        Email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
	    }
	    
	    ct.startActivity(Email);
	}
    
    private boolean hasStackTraces() {
    	return (listStackTraces().length > 0);
    }
    
    /**
     * Clears one folder and then trims its parent folder; the app/ subfolder is always skipped so
     * the running app log survives.
     */
    private static void purgeOldFiles(File dir) {
        String path = dir.getParent();
        File current_dir = null;
        
        if (path != null)
            current_dir = new File(path);
        
        if (dir.isDirectory()) {
            File[] purges = dir.listFiles();
            
            if (purges != null && purges.length > 0) {
                for (int index = 0; index < purges.length; ++index) {
                    if (purges[index].isFile())
                        purges[index].delete();
                    else if (purges[index].isDirectory()) {
                        // A folder is only removed if it is empty, since File.delete fails on a
                        // folder that still has entries.
                        if (!purges[index].getPath().equals(FILE_ROOT_PATH + ERROR_PATH + "app/"))
                            purges[index].delete();
                    }
                }
            }   
            
            // Succeeds only if the folder is empty; because app/ is kept, the report folder
            // normally stays in place.
            dir.delete();
        }
        
        // Trims the parent folder: with 5 entries, the three oldest by modification time are
        // checked and any plain files among them are deleted, while the two newest and all folders
        // remain.
        if (current_dir.isDirectory()) {
            File[] listFiles = current_dir.listFiles();
            if (listFiles != null && listFiles.length > 2) {
            	List<File> sortFiles = new ArrayList<File>();
                for (int index = 0; index < listFiles.length; ++index) {
                	sortFiles.add(listFiles[index]);
                }
                Collections.sort(sortFiles, mComparable);
                
                for (int i = 0; i < listFiles.length - 2; i++) {
                	if (sortFiles.get(i).isFile()) {
                		sortFiles.get(i).delete();
                	}
                }
            }
        }
    }
    
    /**
     * Calls mkdir first so the list call has a folder to read even on first run.
     */
    private String[] listStackTraces() {
    	File path = new File(FilePath + "/");
    	path.mkdir();
    	return path.list(new FilenameFilter() {
    		public boolean accept(File dir, String name) {
    			return name.endsWith(".stacktrace");
    		}
    	});
    }
    
    /**
     * Runs on the storage root as well as the report folder and deletes by name and size only.
     */
    public static void deleteStaleLogs() {
        File dir = new File(FILE_ROOT_PATH);
        
        if (dir.isDirectory()) {
            // The filter keeps names with the same length as today's name, 12 characters, that end
            // in ".log"; the loop below then deletes every one except today's file.
            File[] staleFiles = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    final String staleFile = STACK_LOG_FILE_FORMAT.format(new Date()) + ".log";
                    boolean ret = (staleFile.length() == name.length()) &&  name.endsWith(".log");

                    return (ret);
                }
            });
            
            if (staleFiles != null) {
                for (int index = 0; index < staleFiles.length; index++) {
                    if (staleFiles[index].getName().compareTo(STACK_LOG_FILE_FORMAT.format(new Date()) + ".log") != 0) {
                        staleFiles[index].delete();
                    }
                }
            }
        }
        
        // The app log is always removed, so each run starts a fresh append file.
        String app_logfile =  FILE_ROOT_PATH + ERROR_PATH + "app/" + "/GCAClient_APP_LOG.log";
        File app_logfile2 = new File(app_logfile);
        
        if (app_logfile2.isFile()) {
        	app_logfile2.delete();
        }
        
        String system_logfile = FILE_ROOT_PATH + "/" + STACK_LOG_FILE_FORMAT.format(new Date());
        File system_logfile2 = new File(system_logfile + ".log");

        // Today's stack log is discarded once it passes 80 percent of its 10 MiB limit, that is
        // 8,388,608 bytes.
        if (system_logfile2.isFile() && (system_logfile2.length() > (STACK_LOG_FILE_MAXIMUM_SIZE * 0.8))) {
        	system_logfile2.delete();
        }
    }
    
    /**
     * Keeps the newest end of a file by dropping its start; the size check uses bytes while the
     * cut counts chars.
     */
    private static void truncateFile(File file, int maxSize) {
        try {
            if (file.length() > maxSize) {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                StringBuilder log = new StringBuilder();
                String temp = "";
                
                // Reading by lines rewrites each line ending as the platform separator.
                while ((temp = reader.readLine()) != null) {
            		log.append(temp);
            		log.append(LINE_SEPARATOR);
                }
                reader.close();
                
                // Example with maxSize 3,145,728 and 3,200,000 chars read: offset 54,272 chars are
                // dropped from the front, and the cut can fall mid-line.
                final int offset = Math.max(log.length() - maxSize, 0);
                if (offset > 0)
                    log.delete(0, offset);
                FileWriter writer = new FileWriter(file);
                writer.write(log.toString());
                writer.close();
            }
        } catch (IOException e) {
            Log.d(TAG, "failed file write.");
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
    
    /**
     * Not synchronized, so it relies on being called from one thread.
     */
    static ErrorReporter getInstance() {
        if (S_mInstance == null) {
            S_mInstance = new ErrorReporter();
        }
        
        return S_mInstance;
    }
    
    /**
     * Sends the crash text as the body of a mail intent with a fixed subject and no attachment.
     */
    private void sendCrashEmail(Context ct, String log) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        String subject = "[GlobalCalling] Crash Report - Android ErrorReporter ";
        
        String body = log;
        body += "\n\n";
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "reporter1@mail.example", "reporter2@mail.example"});
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.setType("message/rfc822");
        
        ct.startActivity(sendIntent);
    }

    /**
     * Adds up to three files, each truncated in place first: the app log to 3 MiB, today's stack
     * log from the storage root to 10 MiB and spirit.log to 3 MiB.
     */
    private static void addLogsToZip(File currentFile, String current_time, ZipOutputStream dos) throws Exception {
        int i = 0;
        String inputs[] = { "","","","" };
        File files[] = { null, null, null, null};
        
        // i counts files found, so files and inputs stay packed from index 0 and the loop below
        // copies exactly i entries.
        if (currentFile.isFile()) {
        	truncateFile(currentFile, LOG_FILE_MAXIMUM_SIZE);
        	files[i] = currentFile;
        	inputs[i] = current_time + "_" + "Log.log";
        	++i;
        } else {
        	Log.d(TAG, "Does not exist log file in directory.");
        }
        
        String stack = FILE_ROOT_PATH + "/" + STACK_LOG_FILE_FORMAT.format(new Date());
        File stackfile = new File(stack + ".log");
        
        if (stackfile.isFile()) {
        	truncateFile(stackfile, STACK_LOG_FILE_MAXIMUM_SIZE);
        	files[i] = stackfile;
        	inputs[i] = current_time + "_" + "STACK_Log" + ".log";
        	++i;
        } else {
        	Log.d(TAG, "Does not exist STACK log file in directory.");
        }
        
        String spirit = FILE_ROOT_PATH + "/" + "spirit.log";
        File spiritfile = new File(spirit);
        
        if (spiritfile.isFile()) {
            truncateFile(spiritfile, SPIRIT_LOG_FILE_MAXIMUM_SIZE);
            files[i] = spiritfile;
            inputs[i] = current_time + "_" + "SPIRIT_Log" + ".log";
            ++i;
        } else {
            Log.d(TAG, "Does not exist SPIRIT log file in directory.");
        }
    
        // Each source stream is closed in the finally block even if a write fails, and the
        // exception is then passed up to zipLogs.
        for (int ch = 0; ch < i; ch++) {
            BufferedInputStream origin = null;
            try {
                String unmodifiedFilePath = inputs[ch];
                
                origin = new BufferedInputStream(new FileInputStream(files[ch]));
                ZipEntry zipEntry = new ZipEntry(unmodifiedFilePath);
                // Gives the entry the file's own modification time instead of the time the zip is
                // made.
                zipEntry.setTime(files[ch].lastModified());
                
                dos.putNextEntry(zipEntry);
                byte data[] = new byte[4096];
                int count;
                
                while ((count = origin.read(data, 0, data.length)) != -1) {
                  dos.write(data, 0, count);
                }
                dos.closeEntry();
            } finally {
                if (origin != null) {
                    origin.close();
                }
            }
        }
    }
    
    /**
     * Overwrites any file at zipFile; an exception from addLogsToZip passes to the caller after
     * the streams are closed.
     */
    public static void zipLogs(File log, String zipFile,  String time) throws Exception {
    	FileOutputStream dest = null;
    	BufferedOutputStream buff = null;
    	ZipOutputStream dos = null;

        try {
        	dest = new FileOutputStream(zipFile);
        	buff = new BufferedOutputStream(dest);
        	dos = new ZipOutputStream(buff);
        	dos.setLevel(Deflater.BEST_COMPRESSION);
        	addLogsToZip(log, time, dos);
        	dos.finish();
        }
        finally { 
        	// Closes from the outermost stream in, so the zip trailer and buffered bytes are
        	// flushed before the file closes.
        	if (dos != null)
        		dos.close(); 
        	if (buff != null)
        		buff.close();
        	if (dest != null)
        		dest.close();
        }
    }
	
	/**
	 * Needs Init first, since FilePath is set there and listStackTraces builds its folder from it.
	 */
	public void CheckErrorAndSendMail(Context ctx) {
		try {
			if (hasStackTraces()) {
				String StackTrace = "";
				// count starts at 0 and the test is count++ <= 5, so traces 0 to 5, six files, are
				// read and any later ones are only deleted.
				int count = 0;
				for (String TraceFile : listStackTraces()) {
					// Only the first few traces go into the report; all are deleted
					if (count++ <= 5) {
						BufferedReader reader = new BufferedReader(new FileReader(FilePath + "/" + TraceFile));
						String Line;
						StackTrace += "New Trace collected :\n";
						StackTrace += "=====================\n ";
						while ((Line = reader.readLine()) != null) { 
							StackTrace += Line + "\n";
						}
						reader.close();
					}
					(new File(FilePath + "/" + TraceFile)).delete();
				}
				
				sendCrashEmail(ctx, StackTrace);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * The previous handler must be saved before this one is set, so that uncaughtException can
     * pass the crash on to it.
     */
    public void Init(Context ctx) {
        PreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        RecoltInformations(ctx);
        
        // Set after gathering info; CreateInformationString reads it, so it fails if called before
        // Init.
        CurContext = ctx;
    }
    
    /**
     * Builds a plain text block from the fields set in RecoltInformations plus live memory
     * figures.
     */
    public String CreateInformationString() {
        String ReturnVal = ""; 
        TelephonyManager tm = (TelephonyManager) CurContext.getSystemService(Context.TELEPHONY_SERVICE);
        String myPhoneNumber = tm.getLine1Number();
        
        // Replaces each occurrence, for example "+82123" becomes "0123"; a null number is printed
        // as "null".
        if (myPhoneNumber != null && myPhoneNumber.contains("+82")) {
            myPhoneNumber = myPhoneNumber.replace("+82", "0");
        }
        
        ReturnVal +=  "Phone Number : " + myPhoneNumber;
        ReturnVal += "\n";
        
        ReturnVal +=  "Version : " + this.VersionName;
        ReturnVal += "\n";
        ReturnVal +=  "Package : " + this.PackageName;
        ReturnVal += "\n";
        ReturnVal +=  "FilePath : " + this.FilePath;
        ReturnVal += "\n";
        ReturnVal +=  "Phone Model" + this.PhoneModel;
        ReturnVal += "\n";
        ReturnVal +=  "Android Version : " + this.AndroidVersion;
        ReturnVal += "\n";
        ReturnVal +=  "Board : " + this.Board;
        ReturnVal += "\n";
        ReturnVal +=  "Brand : " + this.Brand;
        ReturnVal += "\n";
        ReturnVal +=  "Device : " + this.Device;
        ReturnVal += "\n";
        ReturnVal +=  "Display : " + this.Display;
        ReturnVal += "\n";
        ReturnVal +=  "Finger Print : " + this.FingerPrint;
        ReturnVal += "\n";
        ReturnVal +=  "Host : " + this.Host;
        ReturnVal += "\n";
        ReturnVal +=  "ID : " + this.ID;
        ReturnVal += "\n";
        ReturnVal +=  "Model : " + this.Model;
        ReturnVal += "\n";
        ReturnVal +=  "Product : " + this.Product;
        ReturnVal += "\n";
        ReturnVal +=  "Tags : " + this.Tags;
        ReturnVal += "\n";
        ReturnVal +=  "Time : " + this.Time;
        ReturnVal += "\n";
        ReturnVal +=  "Type : " + this.Type;
        ReturnVal += "\n";
        ReturnVal +=  "User : " + this.User;
        ReturnVal += "\n";
        
        ReturnVal +=  "=======================================================================" + "\n";
        // Each figure is divided by 1024, rounding down to whole KB.
        ReturnVal +=  "Native heap size : "+ (long)Debug.getNativeHeapSize()/1024 +"KB";
        ReturnVal += "\n";
        ReturnVal +=  "Allocated memory in the Native heap : "+(long)Debug.getNativeHeapAllocatedSize()/1024 +"KB";
        ReturnVal += "\n";
        ReturnVal +=  "Free memory in the Native heap : "+(long)Debug.getNativeHeapFreeSize()/1024 +"KB";
        ReturnVal += "\n";
        ReturnVal +=  "=======================================================================" + "\n";
        // Both internal figures come from StatFs on the data directory and are given in bytes
        // before this division.
        ReturnVal +=  "Total Internal memory : "+getTotalInternalMemorySize()/1024+"KB";
        ReturnVal += "\n";
        ReturnVal +=  "Available Internal memory : "+getAvailableInternalMemorySize()/1024+"KB";
        ReturnVal += "\n";
        ReturnVal +=  "=======================================================================" + "\n";
        ReturnVal +=  "Total amount of memory  : "+ Runtime.getRuntime().totalMemory()/1024 + "KB";
        ReturnVal += "\n";
        ReturnVal +=  "Free amount of memory  : "+ Runtime.getRuntime().freeMemory()/1024 + "KB";
        ReturnVal += "\n";
        ReturnVal +=  "MAX amount of memory  : "+ Runtime.getRuntime().maxMemory()/1024 + "KB";
        ReturnVal += "\n";
        ReturnVal +=  "=======================================================================" + "\n";
        
        return ReturnVal;        
    }
    
    /**
     * All fields are assigned after getPackageInfo, so if it throws, every field keeps its earlier
     * value, and Time stays 0 on first use.
     */
    void RecoltInformations(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        
        try {
            PackageInfo pi;

            pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            VersionName = pi.versionName;
            PackageName = pi.packageName;
            FilePath = ctx.getFilesDir().getAbsolutePath();
            PhoneModel = android.os.Build.MODEL;
            AndroidVersion = android.os.Build.VERSION.RELEASE;
            Board = android.os.Build.BOARD;
            Brand = android.os.Build.BRAND;
            Device = android.os.Build.DEVICE;
            Display = android.os.Build.DISPLAY;
            FingerPrint = android.os.Build.FINGERPRINT;
            Host = android.os.Build.HOST;
            ID = android.os.Build.ID;
            Model = android.os.Build.MODEL;
            Product = android.os.Build.PRODUCT;
            Tags = android.os.Build.TAGS;
            Time = android.os.Build.TIME;
            Type = android.os.Build.TYPE;
            User = android.os.Build.USER;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }   
    }
    
    /**
     * Without a running logcat task the data is dropped and loghandler gets no 4100 message.
     */
    public void currentSaveLog(String log, Handler loghandler, boolean done) {
        if (mCollectLogTask != null) {
            mCollectLogTask.currentSaveLog(log, loghandler, done);
        }
    }
    
    /**
     * Multiplies in long, so large block counts do not overflow int.
     */
    public long getAvailableInternalMemorySize() {

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());

        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();

        return availableBlocks * blockSize;
    }
    
    public long getTotalInternalMemorySize() {

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());

        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();

        return totalBlocks * blockSize;
    }
    
    /**
     * cl_handler gets message 2 chunks and message 3 on failure; nothing starts unless
     * ContactsMain.DEBUG is true.
     */
    public void startLogcat(Context ct, Handler cl_handler) {
        if (ContactsMain.DEBUG) {
            // AsyncTask.execute returns the task itself, which is why the cast holds.
            mCollectLogTask = (CollectLogTask) new CollectLogTask(ct, cl_handler).execute();
        }
    }
    
    /**
     * No effect if logging was never started.
     */
    public void startSaveLog() {
        if (mCollectLogTask != null)
            mCollectLogTask.startSaveLog();
    }
    
    /**
     * Builds the report from device info, the stack trace and each cause, then mails it before
     * passing the crash on.
     */
    @Override 
    public void uncaughtException(Thread t,Throwable e) {
        String Report = "";
        
        CallServiceProxy.unbindCcpService();
        
        Report += "Error Report collected on : " + (new Date()).toString();
        Report += "\n";
        Report += "\n";
        Report += "Informations :" ;
        Report += "\n";
        Report += "==============";
        Report += "\n";
        Report += "\n";
        
        //Get Information String.
        Report += CreateInformationString();
        Report += "\n";
        Report += "\n";
        
        Report += "Stack : \n";
        Report += "======= \n";           
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        Report += stacktrace;
        Report += "\n";
        
        Report += "Cause : \n";
        Report += "======= \n";
        
        // Each cause is printed again on its own after the main trace, which already lists it in
        // its "Caused by" section.
        Throwable cause = e.getCause();
        while(cause != null) {
            final Writer causeResult = new StringWriter();
            final PrintWriter causeWriter = new PrintWriter(causeResult);
            cause.printStackTrace(causeWriter);
            causeWriter.close();
            Report += causeResult.toString();
            cause = cause.getCause();
        }
        printWriter.close();
        Report += "****  End of current Report ***";
        
        // The mail intent is started before the previous handler runs, since that handler may end
        // the process.
        sendCrashEmail(CurContext, Report);
        
        PreviousHandler.uncaughtException(t, e);
    }
}
