package com.priralio.GCAClient;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

/**
 * Activity 전체를 관리하는 클래스 입니다.
 * 모든 Activity를 Array에 담아 놓고 필요한 처리를 .
 */
public class AppActivityManager {
    private final String TAG = "ActivityManager";

    /**
     * Lazily created without synchronization, so it must be first used from a single thread.
     */
    private static AppActivityManager activityManager = null;

    /**
     * Three separate lists, so each finish method affects only its own group.
     */
    private ArrayList<Activity> mActivitylist = new ArrayList<Activity>();
	private ArrayList<Activity> mQnA_Activitylist = new ArrayList<Activity>();
	private ArrayList<Activity> mLoginActivitylist = new ArrayList<Activity>();

    private AppActivityManager() {

        mActivitylist = new ArrayList<Activity>();
    }

    public static AppActivityManager getInstance() {

        if(activityManager == null) {
            activityManager = new AppActivityManager();

        }

        return activityManager;
    }

    /**
     * Activity 를 Array에 추가한다.
     * @param activity
     */
    public void addActivity(Activity activity) {

        Log.i(TAG, "addActivity : " + activity);

        mActivitylist.add(activity);
    }


	/**
	 * LoginActivity 를 Array 에 추가 
	 * @param activity
	 */
	public void addLoginActivity(Activity activity) {
		Log.i(TAG, "addActivity : " + activity);
		mLoginActivitylist.add(activity);
	}

	public void add_QnA_Activity(Activity activity) {
		Log.i(TAG, "addActivity : " + activity);
		mQnA_Activitylist.add(activity);
	}

    /**
     * Array에 있는 모든 Activity를 finish 한다.
     */
    public void finishAllActivity() {

        // finish() does not remove entries. Activities stay referenced until the matching remove
        // method is called.
        for(Activity activity : mActivitylist) {
            activity.finish();
        }
    }

	/**
	 * LoginActivity Array 에 있는 모든 Activity를 finish 한다.
	 */
	public void finishLoginActivity() {
		for(Activity activity : mLoginActivitylist) {
			activity.finish();
		}
	}

	public void finish_QnA_Activity() {

		for(Activity activity : mQnA_Activitylist) {
			activity.finish();
		}
	}


    /**
     * Array에서 인자로 전달되는 Activity를 찾아 제거한다.
     * @param activity
     * @return
     */
    public boolean removeActivity(Activity activity) {

        Log.i(TAG, "removeActivity : " + activity);

        return mActivitylist.remove(activity);
    }

	/**
	 * Array에서 인자로 전달되는 LoginActivity를 찾아 제거한다.
	 * @param activity
	 * @return
	 */
	public boolean removeLoginActivity(Activity activity) {

		Log.i(TAG, "removeActivity : " + activity);

		return mLoginActivitylist.remove(activity);
	}


	public boolean remove_QnA_Activity(Activity activity) {

		Log.i(TAG, "removeActivity : " + activity);

		return mQnA_Activitylist.remove(activity);
	}



}
