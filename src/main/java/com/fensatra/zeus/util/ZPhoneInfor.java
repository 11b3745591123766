/*
 * Collects a snapshot of app and device details when it is constructed, and formats it as labelled
 * text lines. The constructor fills the public fields from the package manager, android.os.Build,
 * a ZCalendar set to the current time, Debug native-heap counters, StatFs on the data partition
 * and Runtime. toString prints the identity and build values from those stored fields. It re-reads
 * every memory figure at call time instead and divides it by MEM_DIV. Nothing assigns the fields
 * after construction except callers, since they are public.
 */
package com.fensatra.zeus.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class ZPhoneInfor {
	/**
	 * FilePath is the absolute path of the app's private files directory. PhoneNumber is the
	 * constructor argument stored unchanged.
	 */
	public String FilePath, PhoneNumber, VersionName, PackageName;
	public int VersionCode;
	
	public String PhoneModel;
	public String AndroidVersion;
	public String Board, Brand, Device, Display, FingerPrint;
	public String Host, ID, Model, Product, Tags;
	/**
	 * Build.TIME in milliseconds since the epoch; toString never prints it and shows TimeFormat
	 * under the "Time" label instead.
	 */
	public long Time;
	public String Type, User;
	
	/**
	 * Moment of construction, joined from ZCalendar's year, month, day, 24-hour, minute and second
	 * strings with slashes, one space and colons.
	 */
	public String TimeFormat;
	
	/**
	 * Stored as raw byte counts; only toString's figures are divided into KB.
	 */
	public long NativeHeapSize, NativeHeapAllocatedSize, NativeHeapFreeSize;
	public long TotalInternalMemorySize, AvailableInternalMemorySize;
	public long TotalMemory, FreeMemory, MaxMemory;
	
	public String Manufacturer;
	
	/**
	 * toString uses integer division, so fractions are dropped: 2,097,152 bytes prints as 2048KB
	 * and 1,500 bytes as 1KB.
	 */
	public final static long MEM_DIV = 1024; // KB
	public final static String MEM_DIV_UNIT = "KB";
	
	/**
	 * Every assignment sits inside the try after getPackageInfo, so if the own package is not
	 * found the stack trace is printed and no field is set, not even PhoneNumber: strings stay
	 * null and numbers 0.
	 */
	public ZPhoneInfor(Context context, String phoneNumber) {
		PackageManager pm = context.getPackageManager();
		PackageInfo pInfo;
		try {
			pInfo = pm.getPackageInfo(context.getPackageName(), 0);
			// The calendar is set before the other reads, so TimeFormat marks the moment this
			// constructor ran.
			ZCalendar calendar = new ZCalendar().setCurrentTime();
			
			PhoneNumber = phoneNumber;
			
			VersionName = pInfo.versionName;
			VersionCode = pInfo.versionCode;
			
			PackageName = pInfo.packageName;
			
			FilePath = context.getFilesDir().getAbsolutePath();
			
			// PhoneModel and Model both take Build.MODEL, so toString prints the same value on two
			// lines.
			PhoneModel        = android.os.Build.MODEL;
			AndroidVersion    = android.os.Build.VERSION.RELEASE;
			
			Board             = android.os.Build.BOARD;
			Brand             = android.os.Build.BRAND;
			Device            = android.os.Build.DEVICE;
			Display           = android.os.Build.DISPLAY;
			FingerPrint       = android.os.Build.FINGERPRINT;
			
			Host              = android.os.Build.HOST;
			ID                = android.os.Build.ID;
			Model             = android.os.Build.MODEL;
			Product           = android.os.Build.PRODUCT;
			Tags              = android.os.Build.TAGS;
			Time              = android.os.Build.TIME;
			Type              = android.os.Build.TYPE;
			User              = android.os.Build.USER;
			
			TimeFormat = calendar.getStringYear() + "/" + calendar.getStringMonth_00() + "/"
						 + calendar.getStringDay_00() + " "
						 + calendar.getStringHour_24_00() + ":"
						 + calendar.getStringMin_00() + ":"
						 + calendar.getStringSec_00();
			
			
			NativeHeapSize           = Debug.getNativeHeapSize();
			NativeHeapAllocatedSize  = Debug.getNativeHeapAllocatedSize();
			NativeHeapFreeSize       = Debug.getNativeHeapFreeSize();
			
			TotalInternalMemorySize           = getTotalInternalMemorySize();
			AvailableInternalMemorySize       = getAvailableInternalMemorySize();
			
			// Java heap of this process: totalMemory is what is currently reserved, freeMemory the
			// unused part of that, maxMemory the ceiling the heap may grow to.
			TotalMemory           = Runtime.getRuntime().totalMemory();
			FreeMemory            = Runtime.getRuntime().freeMemory();
			MaxMemory             = Runtime.getRuntime().maxMemory();
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
	}
	
    /**
     * Bytes free on the data partition = free blocks × block size, e.g. 250,000 × 4096 =
     * 1,024,000,000; both are taken as long before multiplying.
     */
    private long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Same calculation with the block count, giving the partition's full size in bytes.
     */
    private long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }
    
    @Override
	public String toString() {
    	String msg = "";
		
    	msg += "Phone Number: " + PhoneNumber + "\n";
    	
    	msg += "Version: " + VersionName + "(" + VersionCode + ")" + "\n";
    
    	msg += "Package: " + PackageName + "\n";
    	
    	msg += "FilePath: " + FilePath + "\n";
		
    	msg += "Phone Model: " + PhoneModel + "\n";
    	msg += "Android Version: " + AndroidVersion + "\n";
    	
    	msg += "Board: " + Board + "\n";
    	msg += "Brand: " + Brand + "\n";
    	msg += "Device: " + Device + "\n";
    	msg += "Display: " + Display + "\n";
    	msg += "Finger Print: " + FingerPrint + "\n";
    	
    	msg += "Host: " + Host + "\n";
    	msg += "ID: " + ID + "\n";
    	msg += "Model: " + Model + "\n";
    	msg += "Product: " + Product + "\n";
    	msg += "Tags: " + Tags + "\n";
    	msg += "Time: " + TimeFormat + "\n";
    	msg += "Type: " + Type + "\n";
    	msg += "User: " + User + "\n";
    	
    	msg += "=======================================================================" + "\n";
    	// These calls read live values, so the printed figures can differ from the fields captured
    	// in the constructor.
    	msg += "Native heap size                      : " + (Debug.getNativeHeapSize()/MEM_DIV) + MEM_DIV_UNIT + "\n";
    	msg += "Allocated memory in the Native heap   : " + (Debug.getNativeHeapAllocatedSize()/MEM_DIV) + MEM_DIV_UNIT + "\n";
    	msg += "Free memory in the Native heap        : " + (Debug.getNativeHeapFreeSize()/MEM_DIV) + MEM_DIV_UNIT + "\n";

    	msg += "=======================================================================" + "\n";
    	msg += "Total Internal memory                 : " + (getTotalInternalMemorySize()/MEM_DIV) + MEM_DIV_UNIT + "\n";
    	msg += "Available Internal memory             : " + (getAvailableInternalMemorySize()/MEM_DIV) + MEM_DIV_UNIT + "\n";
    	
    	msg += "=======================================================================" + "\n";
    	msg += "Total amount of memory                : " + (Runtime.getRuntime().totalMemory()/MEM_DIV) + MEM_DIV_UNIT + "\n";
    	msg += "Free amount of memory                 : " + (Runtime.getRuntime().freeMemory()/MEM_DIV) + MEM_DIV_UNIT + "\n";
    	msg += "MAX amount of memory                  : " + (Runtime.getRuntime().maxMemory()/MEM_DIV) + MEM_DIV_UNIT + "\n";
    	
    	msg += "=======================================================================" + "\n";
		
		return msg;
	}
}
