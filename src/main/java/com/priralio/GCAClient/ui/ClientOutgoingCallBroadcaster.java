/*
 * Handles one outgoing call request: onCreate checks credit against the destination rate, refuses
 * calls to the device's own number or during another call, sorts privileged, emergency and normal
 * actions, starts the VoIP screen directly for call types 0 and 2, and sends an ordered
 * VT_OUTGOING_CALL broadcast whose result reaches the inner OutgoingCallReceiver. That receiver
 * starts any call not yet placed, then releases the wake lock taken in onCreate and finishes the
 * activity. Failure paths go through endCall, optionally reopening the dialer. Static isPaused and
 * mOutgoingState are shared with the Handler and popup builders; popups appear only while resumed.
 */
package com.priralio.GCAClient.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priralio.GCAClient.DialtactsActivity;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.contacts.GBContactsCountryProvider;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;

public class  ClientOutgoingCallBroadcaster extends Activity 
{   
    private static final String TAG = "OutgoingCallBroadcaster";
    /**
     * Passed as the condition of every log call in this class, including those made from the
     * nested receiver.
     */
    private static final boolean DBG = false;

    /**
     * Carries the call intent's data URI as a string; the receiver parses it back into the URI of
     * the ACTION_CALL it starts and stops if it is missing.
     */
    public static final String EXTRA_ORIGINAL_URI = "android.phone.extra.ORIGINAL_URI";
    /**
     * When true on the broadcast, the receiver returns at once because the call screen was already
     * started.
     */
    public static final String EXTRA_ALREADY_CALLED = "android.phone.extra.ALREADY_CALLED";
    /**
     * Read in onCreate: when true and the number is empty, the request is dropped instead of
     * broadcast.
     */
    public static final String EXTRA_SEND_EMPTY_FLASH = "com.android.phone.extra.SEND_EMPTY_FLASH";
    
    /**
     * These codes serve both as popup types for showPopup (11, 15 and 19 build dialogs) and as
     * Handler message codes (13, 14, 17, 18, 20 and 21 are handled).
     */
    public static final int DIALOG_WIFI_DISABLED_STATE_POPUP = 11;
    public static final int DIALOG_WIFI_CONNECTING_PROGRESS_POPUP = 12;
	public static final int DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS_POPUP = 13;
	public static final int DIALOG_WIFI_CONNECTED = 14;
	public static final int DIALOG_WIFI_RETRY_POPUP = 15;
	public static final int DIALOG__REGISTRATION_PROGRESS_POPUP = 16;
	public static final int DIALOG__REGISTRATTON_ONGOING_PROGRESS_POPUP = 17;	
	public static final int DIALOG__REGISTRATED = 18;
	public static final int DIALOG__RETRY_POPUP = 19;
	public static final int DIALOG_WIFI_DISABLED= 20;
	public static final int DIALOG_NETWORK_CHANGED= 21;
	public static final int DIALOG_CALLTYPE_MANUAL_SELECTION = 10;
	public static final int NOT_ENOUGH_CREDIT_POPUP = 100;
    
	/**
	 * Values kept in the static mOutgoingState and exposed through getOutgoingState.
	 */
	public static final int OUTGOING_STATE_IDLE = 0;
	public static final int OUTGOING_STATE_WIFI_PROGRESS = 1;
	public static final int OUTGOING_STATE_WIFI_RETRY = 2;
	public static final int OUTGOING_STATE_NETWORK_PROGRESS = 3;
	public static final int OUTGOING_STATE_NETWORK_RETRY = 4;
	public static final int OUTGOING_STATE__PROGRESS = 5;	
	public static final int OUTGOING_STATE__RETRY = 6;
	public static final int OUTGOING_STATE__CONNECTED = 7;	
	
	private static CheckBox mCbDefaulCallmode;
	/**
	 * Static and starting true, so the first onResume of any instance runs doOnResumeProcess;
	 * while true, showPopup does nothing, which keeps dialogs off a paused window.
	 */
	private static boolean isPaused = true;
    /**
     * Static so getOutgoingState can read it without an instance; onCreate resets it to idle for
     * each request.
     */
    private static int mOutgoingState = OUTGOING_STATE_IDLE; 
    
    /**
     * These views are looked up only on the main call path of onCreate, so showWifiProgress and
     * showNetworkProgress need that path to have run.
     */
    private Button mBtn_Cancel;
    private TextView mTv_Progress_Title;
    private TextView mTv_Progress_Message;
    private LinearLayout mProgressIndi_Container;
	private ProgressBar mProgressBar;
	
    /**
     * Set in onCreate before acquireWakeLock, which uses it to reach the power service.
     */
    private ClientPhoneApp mPhoneApp;
    /**
     * The dialog currently on screen; showPopup dismisses it before showing another, so at most
     * one is tracked.
     */
    private Dialog mPopup;
    
    /**
     * Non-null exactly while this activity holds the lock, which lets acquire and release stay
     * paired.
     */
    private PowerManager.WakeLock mBroadCastWakeLock;
    
    /**
     * The request kept for a later broadcast or 3G call; sendVtOutgoingCallBroadcast and
     * placeThreeGCall clear it after use, so each sends the request at most once.
     */
    private Intent mReceivedIntent = null;
    /**
     * From the "fromdialer" extra; decides whether startDialerIfNeeded reopens the dialer on
     * failure or cancel.
     */
    private boolean mCallFromDialer = false;

    /**
     * The number as read from the intent, before keypad letters are converted or separators
     * stripped; createDialIntent puts it back into the dialer.
     */
    private String mNowCallNumber;
	
    /**
     * Only receivers holding this permission get the ordered broadcast.
     */
    private static final String PERMISSION = "android.permission.PROCESS_OUTGOING_CALLS";
    private static final String INTENT_ACTION_CALL = "com.priralio.GCAClient.intent.action.CALL";
    private static final String INTENT_ACTION_CALL_PREV = "com.priralio.GCAClient.intent.action.CALL_PRIVILEGED";
    
    /**
     * Created without a Looper, so it runs on the thread that builds the activity. Messages either
     * cancel the pending 30-second progress timers, move mOutgoingState, or on registration send
     * the saved request out.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			log(DBG, "handleMessage");
			switch(msg.what){
				// Posted 30 seconds after a progress view appears; it does nothing when it fires,
				// and later events remove it before that.
				case DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS_POPUP:
				{
					log(DBG, "DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS_POPUP");
					break;
				}
				
				case DIALOG_WIFI_DISABLED:
				{
					log(DBG, "DIALOG_WIFI_DISABLED");
					removeMessages(DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS_POPUP);
					removeMessages(DIALOG__REGISTRATTON_ONGOING_PROGRESS_POPUP);
					// Shows nothing while isPaused is true.
					showPopup(DIALOG_WIFI_RETRY_POPUP);
					break;
				}
				
				case DIALOG_NETWORK_CHANGED:
				{
					log(DBG, "DIALOG_NETWORK_CHANGED");
					// Only cancels both timers; no popup is shown and the state is left as it was.
					removeMessages(DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS_POPUP);
					removeMessages(DIALOG__REGISTRATTON_ONGOING_PROGRESS_POPUP);
					break;
				}
		
				case DIALOG_WIFI_CONNECTED:
				{
					log(DBG, "DIALOG_WIFI_CONNECTED");
					// Wi-Fi is up, so the flow moves on to waiting for the network.
					mOutgoingState = OUTGOING_STATE_NETWORK_PROGRESS;
					removeMessages(DIALOG__REGISTRATTON_ONGOING_PROGRESS_POPUP);
					break;
				}
				
				case DIALOG__REGISTRATTON_ONGOING_PROGRESS_POPUP:
				{
					log(DBG, "DIALOG__REGISTRATTON_ONGOING_PROGRESS_POPUP");
					break;
				}

				case DIALOG__REGISTRATED :
				{
					log(DBG, "DIALOG_Client_REGISTRATED");
					// Registration finished: timers are cancelled and the saved request is
					// broadcast, which happens only if mReceivedIntent is still set.
					mOutgoingState = OUTGOING_STATE__CONNECTED;
					removeMessages(DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS_POPUP);
					removeMessages(DIALOG__REGISTRATTON_ONGOING_PROGRESS_POPUP);
					sendVtOutgoingCallBroadcast();
					break;
				}
		
				default:
					break;
			}
		}
	};
	
	/**
	 * Looks up the rate of the given country code in the country view chosen by the locale setting
	 * 0 to 5, reading the "hpband" column of the first matching row. Returns 0 when the cursor is
	 * null or no row matches, so an unknown code never fails the credit check.
	 */
	private float getCountryRate(String countrycode) {
		
    	Uri uri = null;
    	Cursor cursor = null;
    	String[] columns = {"hpband"};
    	String[] selectionArgs = {countrycode };
    	
    	float hpband = 0;
    	
    	switch(SettingUtil.getLocaleSet(this.getApplicationContext())) {
		case 0:
			uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_KR;
			break;
		case 1:
			uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_UN;
			break;
		case 2:
			uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_JP;
			break;
		case 3:
			uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_CN;
			break;
		case 4:
			uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_VT;
			break;
		case 5:
			uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_ID;
			break;
		default:
			break;
    	}
    	
    	// Selects on "code = ?" with the country code as the only argument.
    	cursor = this.getApplicationContext().getContentResolver().query(
				uri,
				columns,
				"code = ?",
				selectionArgs,
				null);
    	
    	if(cursor != null){
    		if(cursor.moveToNext()) {
    			hpband = cursor.getFloat(0);	
    		}
    		cursor.close();
    	}
    	return hpband;
    }

    /**
     * Does nothing while a lock is held, so the calls from onCreate and onResume never take two
     * locks. FULL_WAKE_LOCK keeps the screen on during processing.
     */
    private void acquireWakeLock() {
		if (mBroadCastWakeLock == null) {
			PowerManager pm = (PowerManager)mPhoneApp.getSystemService(Context.POWER_SERVICE);
			mBroadCastWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
								   "com.priralio.GCAClient.outgoingwakelock");
			mBroadCastWakeLock.acquire();
		}
	}
    
	private void dismissPopup(){
		if(mPopup != null){
			mPopup.dismiss();
			mPopup = null;
		}
	}

    //################# DoOnResume  #####################//
	private void doOnResumeProcess(){
		log(DBG,"DoOnResumeProcess");

   		ContactsMain.UICALLSTATE calling_state = ContactsMain.getCallState();
		if (calling_state != ContactsMain.UICALLSTATE.UICALL_STATE_IDLE) {
			int stringId = 0;
			switch(calling_state) {
				case UICALL_STATE_VOIPCALL:
					stringId = R.string.contacts_popup_client_not_in_voip_call;
                    break;
					
				case UICALL_STATE_3GCALL:
					stringId = R.string.contacts_popup_client_not_in_other_call;
                    break;

				default:
					break;
			}
			Toast.makeText(getApplicationContext(), stringId, Toast.LENGTH_SHORT).show();
			startDialerIfNeeded();
			endCall();
		}
	}
	
	/**
	 * Single teardown path: closes the popup, cancels both progress timers, releases the wake lock
	 * and finishes. It runs again from onPause after finish, and each step tolerates being
	 * repeated because of its null checks.
	 */
	private void endCall(){
        dismissPopup();
        mHandler.removeMessages(DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS_POPUP);
        mHandler.removeMessages(DIALOG__REGISTRATTON_ONGOING_PROGRESS_POPUP);
        releaseWakeLock();
        finish();
	}

	private String getSubscriberNumber(){
		String number = null;
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		number = manager.getLine1Number();
		
		// Returns an empty string rather than null when the line number is unavailable.
		return (number != null) ? number : "" ;
    }

    /**
     * Scans up to 20 running tasks and returns true if any has DialtactsActivity as its base
     * activity, not only the topmost task.
     */
    private boolean isDialtactsInForeground(){
    	boolean isDialtactsInForeground = false;       
    	ActivityManager activityManager = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);

    	for (ActivityManager.RunningTaskInfo info : activityManager.getRunningTasks(20)) {
    		String result = info.baseActivity.getClassName();
    		if (result.equals("com.priralio.GCAClient.DialtactsActivity")) {
        		isDialtactsInForeground = true;
        		break;
    		}
    	}
    	return isDialtactsInForeground;
    }
    
    /**
     * Clearing the field after release lets acquireWakeLock take a fresh lock and keeps a second
     * release from happening.
     */
    private void releaseWakeLock() {
        if (mBroadCastWakeLock != null) {
            mBroadCastWakeLock.release();
            mBroadCastWakeLock = null;
        }
    }

    /**
     * Chooses the message from the status code: 403 shows the sr403 text, 404 and 500 share the
     * sr404 text, and any other code keeps the generic retry text. warningCode does not affect the
     * dialog.
     */
    private AlertDialog.Builder createErrorRetryPopup(int statusCode, int warningCode) {
		log(DBG, "CreateRegistrationRetryPopup");
		
		String title = getString(R.string.popup_msg_title_wifi_connect_failed);
		String message = getString(R.string.popup_msg_service_failed_and_retry);

        switch(statusCode) {
	        case 403:
	            message = getResources().getString(R.string.error_sr403);
	            break;
	        case 500:
	        case 404:
	            message = getResources().getString(R.string.error_sr404);
	            break;
        }
        
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
        dlgBuilder.setTitle(title);
        
        LayoutInflater inflater = this.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.uioutgoingcallpopup, null);
		TextView tv = (TextView)dialogView.findViewById(R.id.client_popup_message_tv);
		tv.setText(message);
		dlgBuilder.setView(dialogView);
        
        dlgBuilder.setInverseBackgroundForced(true);
        dlgBuilder.setIcon(R.drawable.ic_dialog_menu_generic);
        // OK ends the request and reopens the dialer if the call came from it.
        dlgBuilder.setNeutralButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				endCall();
				startDialerIfNeeded();
			}
		});

		return dlgBuilder;
	}
    
    private void startDialerIfNeeded() {
		if (mCallFromDialer) {
			// Startet den Dialer neu, wenn der Anruf von dort kam.
			startActivity(createDialIntent()); // Dialer에서 넘어온 경우 Dialer 화면 노출
		}
    }
    
    /**
     * Yes retries by restarting the Wi-Fi progress view and its 30-second timer after cancelling
     * the old timers; No ends the request.
     */
    private AlertDialog.Builder createWiFiConnectRetryPopup(){
		log(DBG, "CreateWiFiConnectRetryPopup");
		
		String title = getString(R.string.popup_msg_title_wifi_connect_failed);
		String message = getString(R.string.popup_msg_service_wifi_connect_retry);
		
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
		dlgBuilder.setTitle(title);

		LayoutInflater inflater = this.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.uioutgoingcallpopup, null);
		TextView tv = (TextView)dialogView.findViewById(R.id.client_popup_message_tv);
		tv.setText(message);
		dlgBuilder.setView(dialogView);

		dlgBuilder.setInverseBackgroundForced(true);
		dlgBuilder.setIcon(R.drawable.ic_dialog_menu_generic);
		dlgBuilder.setPositiveButton(R.string.string_popup_btn_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissPopup();
				mHandler.removeMessages(DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS_POPUP);
				mHandler.removeMessages(DIALOG__REGISTRATTON_ONGOING_PROGRESS_POPUP);
				showWifiProgress();
			}
		});

		dlgBuilder.setNegativeButton(R.string.string_popup_btn_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				endCall();
				startDialerIfNeeded();
			}
		});
		
		return dlgBuilder;
	}
    
    /**
     * Replaces any previous spinner so the container holds only one, sets the network progress
     * state and posts the 30-second timer (30 * 1000L = 30000 ms). Needs the view fields from
     * onCreate.
     */
    private void showNetworkProgress(){
		// 기존 View 삭제
		if(mProgressBar != null){
			mProgressBar.setVisibility(View.GONE);
			mProgressIndi_Container.removeAllViews();
		}

		// Title, Message 설정
		mOutgoingState = OUTGOING_STATE_NETWORK_PROGRESS;
		mTv_Progress_Title.setText(R.string.popup_msg_service_wifi_connectting);
		mTv_Progress_Title.setVisibility(View.VISIBLE);
		mTv_Progress_Message.setText(R.string.popup_msg_service_retrying);
		mTv_Progress_Message.setVisibility(View.VISIBLE);
		mHandler.sendEmptyMessageDelayed(DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS_POPUP, 30*1000L);

		// ProgressBar 설정
		mProgressBar = new ProgressBar(this);
		mProgressBar.setIndeterminate(true);
		mProgressIndi_Container.addView(mProgressBar);
		mProgressBar.setVisibility(View.VISIBLE);

		// Cancel 버튼 보이기
		mBtn_Cancel.setVisibility(View.VISIBLE);
	}

/**
 * Reads the "credit" column of the first user info row; returns 0 when there is no row, so any
 * positive rate then exceeds the balance.
 */
private float getCreditBalance(){

	Cursor cursor = null;
	String[] columns = {"credit"}; 
	float balance = 0;
	
	cursor = this.getApplicationContext().getContentResolver().query(
			GBClientSettingDBProvider.CONTENT_URI_USERINFO,
			columns,
			null,
			null,
			null);

	if(cursor != null){
		if(cursor.moveToNext()) {
			balance = cursor.getFloat(0);
		}
		cursor.close();
	}

	return balance;
}

	/**
	 * Yes only closes the dialog and cancels both timers; no progress view or new timer is started
	 * here. No ends the request.
	 */
	private AlertDialog.Builder createRegistrationRetryPopup() {
		log(DBG, "CreateRegistrationRetryPopup");
		
		String title = getString(R.string.popup_msg_title_wifi_connect_failed);
		String message = getString(R.string.popup_msg_service_failed_and_retry);
		
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
        dlgBuilder.setTitle(title);

		LayoutInflater inflater = this.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.uioutgoingcallpopup, null);
		TextView tv = (TextView)dialogView.findViewById(R.id.client_popup_message_tv);
		tv.setText(message);
		dlgBuilder.setView(dialogView);
		
        dlgBuilder.setInverseBackgroundForced(true);
        dlgBuilder.setIcon(R.drawable.ic_dialog_menu_generic);
        dlgBuilder.setPositiveButton(R.string.string_popup_btn_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissPopup();
				mHandler.removeMessages(DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS_POPUP);
				mHandler.removeMessages(DIALOG__REGISTRATTON_ONGOING_PROGRESS_POPUP);
			}
		});

        dlgBuilder.setNegativeButton(R.string.string_popup_btn_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				endCall();
				startDialerIfNeeded();
			}
		});
		
		return dlgBuilder;
	}
    
    /**
     * Rebuilds the VT_OUTGOING_CALL broadcast from the saved request with EXTRA_ALREADY_CALLED
     * false, so the receiver places the call itself. The number is the initial result data that
     * receivers may rewrite or null. The receiver also requires a callType extra, which this
     * method does not put itself.
     */
    private void sendVtOutgoingCallBroadcast(){
    	if (mReceivedIntent != null) {
            String number = PhoneNumberUtils.getNumberFromIntent(mReceivedIntent, this);

			Intent broadcastIntent = new Intent("android.intent.action.VT_OUTGOING_CALL");
			if (number != null) {
				broadcastIntent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
			}
			CallLauncher.copyCallExtras(mReceivedIntent, broadcastIntent);
			broadcastIntent.putExtra(EXTRA_ALREADY_CALLED, false);
			broadcastIntent.putExtra(EXTRA_ORIGINAL_URI, mReceivedIntent.getData().toString());

			log(DBG, "Broadcasting intent " + broadcastIntent + ".");

			// OutgoingCallReceiver is the final result receiver, so it sees the number after every
			// permitted receiver has run.
			sendOrderedBroadcast(broadcastIntent, PERMISSION,  new OutgoingCallReceiver(), null, -1, number, null);
			mReceivedIntent = null;
    	}
    }

	/**
	 * Dismisses the current popup, records the retry state and shows the matching dialog; an
	 * unknown type leaves no popup at all. Ignored entirely while paused.
	 */
	private void showPopup(int popupType) {
		if (isPaused) {
			return;
		}
		
		dismissPopup();

		AlertDialog.Builder dlgBuilder = null;	
		if(popupType == DIALOG_WIFI_DISABLED_STATE_POPUP){
			mOutgoingState = OUTGOING_STATE_NETWORK_RETRY;
			dlgBuilder = createWiFiConnectPopup();
		}else if(popupType == DIALOG_WIFI_RETRY_POPUP){
			mOutgoingState = OUTGOING_STATE_WIFI_RETRY;
			dlgBuilder = createWiFiConnectRetryPopup();
		}else if(popupType == DIALOG__RETRY_POPUP){
			mOutgoingState = OUTGOING_STATE__RETRY;
			dlgBuilder = createRegistrationRetryPopup();
		}

		if(dlgBuilder != null){
			mPopup = dlgBuilder.show();
		}
	}

	/**
	 * Same as showPopup(int) except that the registration retry dialog is built from the status
	 * code.
	 */
	private void showPopup(int popupType, int statusCode, int warningCode) {
		if (isPaused) {
			return;
		}
		
		dismissPopup();

		AlertDialog.Builder dlgBuilder = null;	
		if(popupType == DIALOG_WIFI_DISABLED_STATE_POPUP){
			mOutgoingState = OUTGOING_STATE_NETWORK_RETRY;
			dlgBuilder = createWiFiConnectPopup();
		}else if(popupType == DIALOG_WIFI_RETRY_POPUP){
			mOutgoingState = OUTGOING_STATE_WIFI_RETRY;
			dlgBuilder = createWiFiConnectRetryPopup();
		}else if(popupType == DIALOG__RETRY_POPUP){
			mOutgoingState = OUTGOING_STATE__RETRY;
			dlgBuilder = createErrorRetryPopup(statusCode, warningCode );
		}
		if(dlgBuilder != null){
			mPopup = dlgBuilder.show();
		}
	}
	
    /**
     * Reopens the dialer with the original, unnormalized number as a tel: URI.
     */
    private Intent createDialIntent(){
		Intent intent = new Intent("com.vt.android.intent.action.DIAL");
		intent.setData(Uri.parse("tel:"+mNowCallNumber));
		intent.putExtra("ischecked", true);
        
		return intent;
    }
    
    private AlertDialog.Builder createWiFiConnectPopup(){
       log(DBG, "CreateWiFiConnectPopup");
       String title = getString(R.string.popup_msg_title_wifi_connect);
       String message = getString(R.string.popup_msg_service_wifi_connect);
       AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
       dlgBuilder.setTitle(title);
       
       LayoutInflater inflater = this.getLayoutInflater();
       View dialogView = inflater.inflate(R.layout.uioutgoingcallpopup, null);
       TextView tv = (TextView)dialogView.findViewById(R.id.client_popup_message_tv);
       tv.setText(message);
       dlgBuilder.setView(dialogView);
       
       dlgBuilder.setInverseBackgroundForced(true);
       dlgBuilder.setIcon(R.drawable.ic_dialog_menu_generic);
       // Yes opens system Settings but leaves this activity and its wake lock in place; No or
       // cancelling the dialog ends the request.
       dlgBuilder.setPositiveButton(R.string.string_popup_btn_yes, new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which) {
               Intent intent = new Intent() ;
               intent.setClassName("com.android.settings","com.android.settings.Settings");
               startActivity(intent);
           }
       });
       dlgBuilder.setNegativeButton(R.string.string_popup_btn_no, new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which) {
               endCall();
               startDialerIfNeeded();
           }
       });
       dlgBuilder.setCancelable(true);
       dlgBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
           @Override
           public void onCancel(DialogInterface dlg) {
               endCall();
               startDialerIfNeeded();
           }
       });
       
       return dlgBuilder;
    }
    
	/**
	 * Hands the saved request's data URI to ClientPhoneApp for a 3G call, cancelling the timers
	 * first and clearing the request so it is used once.
	 */
	private void placeThreeGCall() {
		if(mReceivedIntent != null){
			mHandler.removeMessages(DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS_POPUP);
			mHandler.removeMessages(DIALOG__REGISTRATTON_ONGOING_PROGRESS_POPUP);

			startActivity(ClientPhoneApp.Create3GCallIntent(mReceivedIntent.getData()));
			mReceivedIntent = null;
		}
	}

	public static int getOutgoingState(){
		return mOutgoingState;
	}
	
    /**
     * All logging goes through LogHelper with this class's TAG.
     */
    private static void log(boolean condition, String message){
		LogHelper.logMessage(condition, TAG, message);
	}
    
    /**
     * Same as showNetworkProgress but records the Wi-Fi progress state.
     */
    private void showWifiProgress(){
		// 기존 View 삭제
		if(mProgressBar != null){
			mProgressBar.setVisibility(View.GONE);
			mProgressIndi_Container.removeAllViews();
		}
		
		// Title, Message 설정
		mOutgoingState = OUTGOING_STATE_WIFI_PROGRESS;
		mTv_Progress_Title.setText(R.string.popup_msg_service_wifi_connectting);
		mTv_Progress_Title.setVisibility(View.VISIBLE);
		mTv_Progress_Message.setText(R.string.popup_msg_service_retrying);
		mTv_Progress_Message.setVisibility(View.VISIBLE);
		mHandler.sendEmptyMessageDelayed(DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS_POPUP, 30*1000L);
		
		// ProgressBar 설정
		mProgressBar = new ProgressBar(this);
		mProgressBar.setIndeterminate(true);
		mProgressIndi_Container.addView(mProgressBar);
    	mProgressBar.setVisibility(View.VISIBLE);
		
    	// Cancel 버튼 보이기
    	mBtn_Cancel.setVisibility(View.VISIBLE);
    }

    //################# OnCreate  #####################//
    @Override
    protected void onCreate(Bundle icicle){
        
    	Configuration configuration;
        String callNumber = null;
        // A non-null icicle means a re-creation; the flow below then sends nothing.
        super.onCreate(icicle);

        log(DBG, "onCreate");
        
        log(DBG, "isPaused = false");
		
		setContentView(R.layout.outgoingbroadcastreceive_bg);
		
        mPhoneApp = ClientPhoneApp.getInstance();
        // mPhoneApp must be set before acquireWakeLock, which uses it.
        mOutgoingState = OUTGOING_STATE_IDLE;
        
        // Keep screen on while outgoing call processing is going on
		acquireWakeLock();
		
		Intent intent = getIntent();
		String action = intent.getAction();
		
		mCallFromDialer = intent.getBooleanExtra("fromdialer", false);
		
		// Example: a rate of 0.5 against a credit of 0.3 takes this branch; equal values let the
		// call proceed.
		if(getCountryRate(intent.getStringExtra("countryCode")) > getCreditBalance()) {
			if(isDialtactsInForeground()){
				// Not enough credit: only show a message
				Toast.makeText(getApplicationContext(),R.string.not_enough_credit_toast_massage,Toast.LENGTH_SHORT).show();
			}else {
				// Bring the dialer to the top and ask it to offer a recharge
				Intent bandIntent = new Intent(getApplicationContext(),DialtactsActivity.class);
				bandIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP | 
									android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
				bandIntent.putExtra("needNoti", false);
				bandIntent.putExtra("needRecharge", true);
				startActivity(bandIntent);
			}
			// Both not-enough-credit branches end the request without reopening the dialer.
			endCall();
		}else {

		int callType = intent.getIntExtra("callType", -1);
		// No callType extra means the request cannot be routed.
		if(callType == -1) {
			endCall();
			startDialerIfNeeded();
		}else {
		        
		       String subscriberNumber = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		       callNumber = PhoneNumberUtils.getNumberFromIntent(intent, this);
		       mNowCallNumber = callNumber;
			       
		       // Only an exact match counts: "010-1234-5678" is stripped to "01012345678" and
		       // refused if the line number is exactly that string.
		       if(callNumber != null && subscriberNumber != null && subscriberNumber.equals(PhoneNumberUtils.stripSeparators(callNumber))){
		           Toast.makeText(getApplicationContext(), R.string.no_call_3gnumber, Toast.LENGTH_SHORT).show();
		           endCall();
		       }else{			       
					// The progress views start hidden; the Cancel button ends the request and
					// reopens the dialer when the call came from it.
					mTv_Progress_Title = (TextView)findViewById(R.id.tv_client_progress_title);
					mTv_Progress_Title.setVisibility(View.INVISIBLE);
					mTv_Progress_Message = (TextView)findViewById(R.id.tv_client_progress_message);
					mTv_Progress_Message.setVisibility(View.INVISIBLE);
					mProgressIndi_Container = (LinearLayout)findViewById(R.id.layout_client_progress_animation);
					mBtn_Cancel = (Button)findViewById(R.id.btn_outgoing_call_cancel);
					mBtn_Cancel.setVisibility(View.INVISIBLE);
					mBtn_Cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							endCall();
							startDialerIfNeeded();
						}
					});

		        configuration = getResources().getConfiguration();
		        log(DBG, "onCreate: this = " + this + ", icicle = " + icicle);
		        log(DBG, " - getIntent() = " + intent);
		        log(DBG, " - configuration = " + configuration);
		  
		        if (icicle != null) {
		            log(DBG, "onCreate: non-null icicle!  Bailing out, not sending NEW_OUTGOING_CALL broadcast...");
		            // A non-null icicle means that this activity is being
		            // re-initialized; do NOT send out another broadcast.
		        } else {
		        	if (callNumber != null) {
		        		// Keypad letters become digits before separators go, e.g. "1-800-FLOWERS"
		        		// becomes "18003569377".
		        		callNumber = PhoneNumberUtils.stripSeparators(PhoneNumberUtils.convertKeypadLettersToDigits(callNumber));
		        	}

		        	// Call type 2 is never treated as an emergency number.
		        	boolean isPotentialEmergencyNumber = callType != 2
		        			&& callNumber != null && PhoneNumberUtils.isEmergencyNumber(callNumber);

		        	// Kept so sendVtOutgoingCallBroadcast and placeThreeGCall can reuse it later.
		        	mReceivedIntent = intent;

		        	ContactsMain.UICALLSTATE calling_state = ContactsMain.getCallState();
		        	// Any active call ends this request here, before any broadcast.
		        	if (calling_state != ContactsMain.UICALLSTATE.UICALL_STATE_IDLE) {
		        		int stringId = 0;
		        		switch(calling_state) {
		        			case UICALL_STATE_VOIPCALL:
		        				stringId = R.string.contacts_popup_client_not_in_voip_call;
		        				break;

		        			case UICALL_STATE_3GCALL:
		        				stringId = R.string.contacts_popup_client_not_in_other_call;
		        				break;

		        			default:
		        				break;
		        		}
		        		Toast.makeText(getApplicationContext(), stringId, Toast.LENGTH_SHORT).show();
		        		endCall();
		        		return;
		        	}
		            
		            // If this class is targeted with another action, force it to CALL
		            if (getClass().getName().equals(intent.getComponent().getClassName())) {
		                // Only the intent changes here; the local action still holds the value
		                // read at the start, and the checks below test that local.
		                if (!Intent.ACTION_CALL.equals(intent.getAction()) && !INTENT_ACTION_CALL_PREV.equals(intent.getAction())) {
		                    log(DBG, "Attempt to deliver non-CALL action; forcing to CALL");
		                    intent.setAction(Intent.ACTION_CALL);
		                }
		            }
		            
		            // A privileged call turns into an emergency call or a normal call
		            if ("android.intent.action.CALL_PRIVILEGED".equals(action) 
		            		|| INTENT_ACTION_CALL_PREV.equals(action)) {
		                if (isPotentialEmergencyNumber) {
		                    action = "android.intent.action.CALL_EMERGENCY";
		                } else {
		                    action = Intent.ACTION_CALL;
		                }
		                intent.setAction(action);
		            }

		            // Making sure we're actually about to try to call some particular
		            // phone number.
		            boolean callNow = false;

		            // Every branch below either sets callNow or returns, so callNow is true when
		            // execution continues past them.
		            if (Intent.ACTION_CALL.equals(action) 
		            		|| INTENT_ACTION_CALL.equals(action)) {
		                // A normal CALL action cannot dial an emergency number; the request ends
		                // and only this app's dialer may reopen.
		                if (isPotentialEmergencyNumber) {
		                    log(DBG, "Cannot call emergency number " + callNumber
		                            + " with CALL Intent " + intent + ".");

		                    Intent invokeFrameworkDialer = new Intent();
		                    invokeFrameworkDialer.setClassName("com.android.contacts", "com.android.contacts.DialtactsActivity");
		                    invokeFrameworkDialer.setAction(Intent.ACTION_DIAL);
		                    invokeFrameworkDialer.setData(intent.getData());
		                    log(DBG, "onCreate(): calling startActivity for Dialer: " 
		                            + invokeFrameworkDialer);
		                    startDialerIfNeeded();
		                    endCall();
		                    return;
		                }
		                callNow = true;
		            } else if ("android.intent.action.CALL_EMERGENCY".equals(action)) {
		                // An emergency action is accepted only for a number recognised as an
		                // emergency number.
		                if (!isPotentialEmergencyNumber) {
		                    log(DBG, "Cannot call non-emergency number " + callNumber
		                            + " with EMERGENCY_CALL Intent " + intent + ".");
		                    startDialerIfNeeded();
		                    endCall();
		                    return;
		                }
		                callNow = true;
		            } else {
		                log(DBG, "Unhandled Intent " + intent + ".");
		                startDialerIfNeeded();
		                endCall();
		                return;
		            }

		        	mPhoneApp.wakeUpScreen();

		        // Call needs of empty flash
		        boolean callNeedsEmptyFlash = intent.getBooleanExtra(EXTRA_SEND_EMPTY_FLASH, false);

		        // Proceeds when a number is present or no empty flash was asked for; an empty
		        // number with the flash extra set ends the request instead.
		        if ((callNumber != null && !TextUtils.isEmpty(callNumber)) || !callNeedsEmptyFlash) {
		        	if (callNow) {
		        		// callType is written back so the VoIP screen and the broadcast both carry
		        		// it.
		        		intent.putExtra("callType", callType);
		        	
		        		// Callers of type 0 or 2 go to the VoIP screen. Other types are placed by
		        		// OutgoingCallReceiver.doReceive once the broadcast below completes.
		        		if(callType == 0 || callType == 2) {
		        			intent.setClass(this, ClientInCallScreenVoIP.class);
		            
		        			log(DBG, "onCreate(): callNow case, calling startActivity: " + intent);
		        			startActivity(intent);
		        		}
		        		// Saves the destination country number under "country.code" in the default
		        		// preferences; commit writes it synchronously.
		        		String countryNumber = intent.getStringExtra("countryNumber");
		        		SharedPreferences mpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		        		SharedPreferences.Editor editor = mpref.edit();
		        		editor.putString("country.code", countryNumber);
		        		editor.commit();
		        	}
		
			        log(DBG, " Call Execute");
			        log(DBG, " Call Execute");

			        // Sent even after the VoIP screen was started, so the receiver still runs and
			        // finishes this activity.
			        Intent broadcastIntent = new Intent("android.intent.action.VT_OUTGOING_CALL");
			        if (callNumber != null) {
			        	broadcastIntent.putExtra(Intent.EXTRA_PHONE_NUMBER, callNumber);
			        }
			        CallLauncher.copyCallExtras(intent, broadcastIntent);
			        // Sets EXTRA_ALREADY_CALLED to true when the call activity was already
			        // started above. OutgoingCallReceiver.doReceive therefore returns at once, but
			        // its onReceive still releases the wake lock and finishes this activity.
			        broadcastIntent.putExtra(EXTRA_ALREADY_CALLED, callType == 0 || callType == 2);
			        // The receiver needs this URI to rebuild the call intent.
			        broadcastIntent.putExtra(EXTRA_ORIGINAL_URI, intent.getData().toString());
			        broadcastIntent.putExtra("callType", callType);
			        log(DBG, "Broadcasting intent " + broadcastIntent + ".");
			        // The initial result code is -1 and the initial result data is the normalized
			        // number.
			        sendOrderedBroadcast(broadcastIntent, PERMISSION,
			        		new OutgoingCallReceiver(), null, -1, callNumber, null);
		        } else {
		        	startDialerIfNeeded();
		        	endCall();
		        }
		        }
		       }
        }
        }
    }

    //################# OnResume  #####################//
    @Override
    protected void onResume() {
    	log(DBG, "onResume");
    	
		// No-op when onCreate's lock is still held.
		acquireWakeLock();
		
		// Runs the busy-call check once per resume after a pause, then lets popups show.
		if(isPaused){
			log(DBG, "DoOnResumeProcess");
			doOnResumeProcess();
			isPaused = false;
		}
		
        super.onResume();
    }
    
    //################## OnPause ############################# //
	@Override
	protected void onPause(){
    	log(DBG, "onPause");
	    
		// Any pause ends the request, so the activity never stays in the background with the wake
		// lock held.
		endCall();
		
		log(DBG, "isPaused = true");
		// Blocks showPopup until the next resume.
		isPaused = true;
		
		super.onPause();
	}
	
	//################## OnBackPressed ############################# //
	@Override
	public void onBackPressed(){
    	log(DBG, "onBackPressed");
		// Finishes through endCall without reopening the dialer.
		endCall();
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        log(DBG, "onConfigurationChanged: newConfig = " + newConfig);
    }
    /**
     * An inner class so onReceive can release this activity's wake lock and finish it once the
     * ordered broadcast completes.
     */
    public class OutgoingCallReceiver extends BroadcastReceiver {

        private static final String TAG = "OutgoingCallReceiver";

        /**
         * Returns without calling when the call was already started, the result number was nulled,
         * the number is an emergency number, or the original URI or callType is missing. Otherwise
         * it starts ACTION_CALL on the original URI with the possibly rewritten number.
         */
        public void doReceive(Context context, Intent intent) {
            log(DBG, "doReceive: " + intent);

            boolean alreadyCalled;
            String number;
            String originalUri;

            alreadyCalled = intent.getBooleanExtra(
                    EXTRA_ALREADY_CALLED, false);
            if (alreadyCalled) {
                log(DBG, "CALL already placed -- returning.");
                return;
            }

            // Once the broadcast is finished, the resultData
            // is used as the actual number to call. (If null, no call will be
            // placed.)
            number = getResultData();
            
            if (number == null) {
                log(DBG, "CALL cancelled (null number), returning...");
                return;
            } else if (PhoneNumberUtils.isEmergencyNumber(number)) {
                log(DBG, "Cannot modify outgoing call to emergency number " + number + ".");
                return;
            }

            originalUri = intent.getStringExtra(EXTRA_ORIGINAL_URI);
            if (originalUri == null) {
                log(DBG, "Intent is missing EXTRA_ORIGINAL_URI -- returning.");
                return;
            }

            final Uri uri = Uri.parse(originalUri);

            int callType = intent.getIntExtra("callType",-1);

            if(callType == -1) {
                log(DBG, "Intent is missing ClientPhoneApp.EXTRA__CALL_TYPE -- returning.");
                return;
            }

            log(DBG, "CALL to " + number + " proceeding.");

            final Intent newIntent = new Intent(Intent.ACTION_CALL, uri);

            newIntent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
            CallLauncher.copyCallExtras(intent, newIntent);

            // Types 0 and 2 go to the VoIP screen; other types leave the ACTION_CALL intent for
            // the system to resolve.
            if(callType == 0 || callType == 2) {
                newIntent.setClass(context, ClientInCallScreenVoIP.class);
            }

            // NEW_TASK starts the call screen in its own task.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            newIntent.putExtra("callType", callType);

            log(DBG, "doReceive(): calling startActivity: " + newIntent);

            // Exceptions from starting the call are dropped, so a failed start places no call and
            // shows nothing.
            try {
                context.startActivity(newIntent);
            } catch (Exception e) {
                // ignore
            }
            return;
        }

        @Override
		public void onReceive(Context context, Intent intent) {
            // Cleanup below runs after every outcome of doReceive, including its early returns.
            doReceive(context, intent);
            releaseWakeLock();
            finish();
        }
    }
    
}
