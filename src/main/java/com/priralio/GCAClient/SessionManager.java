/*
 * Tracks a login session in static fields: startSession stamps both times, and isSessionAlive
 * treats the session as live while less than an hour has passed since the last successful check,
 * sliding that window forward each time.
 */
package com.priralio.GCAClient;

import android.content.Context;
import android.content.Intent;

import com.priralio.GCAClient.login.GBClientLauncherActivity;
import com.priralio.GCAClient.service.CallServiceProxy;

import java.util.Date;

public class SessionManager {

	private static Date loginTime = null;
	private static Date refreshTime = null;
	private static final int sessionTerm = 3600000; // 1hour

	public static Date getLoginTime() {
		return loginTime;
	}

	public static void startSession() {
		loginTime = new Date();
		refreshTime = new Date();
	}

	/**
	 * Unbinds the call service proxy first, then opens the launcher activity, clearing any
	 * activities above it if it is already in the task.
	 */
	public static void restartToLauncher(Context context) {
		
		CallServiceProxy.unbindCcpService();
		
		Intent intent = new Intent(context, GBClientLauncherActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);

	}

	/**
	 * A null refreshTime, as before startSession runs, counts as alive. Example: a check 59
	 * minutes after the last one succeeds and resets the clock, while one at 60 minutes or later
	 * fails and leaves refreshTime unchanged.
	 */
	public static boolean isSessionAlive() {
		Date oth = new Date();
		if (refreshTime == null) {
			System.out.println("ServerSession : refreshTime is null !!!");
			return true;
		} else {

			long diffMS = oth.getTime() - refreshTime.getTime();
			if (diffMS >= sessionTerm) {
				System.out.println("ServerSession : session is out (" + diffMS + ")!!!");
				return false;
			} else {
				System.out.println("ServerSession : true !!!");
				refreshTime = oth;
				return true;
			}
		}
	}
}
