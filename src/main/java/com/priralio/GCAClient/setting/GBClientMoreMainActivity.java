/*
 * Shows a "more" menu screen made of two icon grids. The first grid opens account, recharge, gift,
 * settings, service, notice, inquiry, point and invitation screens; the second opens web pages in
 * a browser. While free-login mode is on, some grid items and the login row post a message to
 * mHandler instead. The handler shows a confirmation dialog whose positive button clears the
 * stored login state and returns to the login screen. Dialogs requested while the screen is hidden
 * are kept in mMissedDialog and replayed from onResume. Results from the settings and recharge
 * screens lead either to a process restart through AlarmManager or to a logout request sent on a
 * worker thread, after which the login screen opens.
 */
package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.priralio.GCAClient.AppActivityManager;
import com.priralio.GCAClient.DialtactsActivity;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.contacts.InviteFriendActivity;
import com.priralio.GCAClient.login.GBClientLauncherActivity;
import com.priralio.GCAClient.login.GBClientLoginActivity;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.service.CallServiceProxy;
import com.priralio.GCAClient.ui.ClientPhoneApp;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

/**
 * The activity adds itself to AppActivityManager in onCreate and removes itself in onDestroy, so
 * finishAllActivity can close it while it is alive.
 */
public class GBClientMoreMainActivity extends Activity implements View.OnClickListener, DialtactsActivity.OnTabPausedListener {
    private static final String TAG = GBClientMoreMainActivity.class.getSimpleName();
    private Context mContext;
    private LinearLayout mLoginBtn;
    /**
     * Request codes passed to startActivityForResult; onActivityResult only reacts when one of
     * these codes arrives with result code 1 or 2.
     */
    private final static int START_SETTING_ACTIVITY = 3000;
    private final static int START_CHARGING_ACTIVITY = 3001;
    /**
     * When this query parameter is present in the launching URI, getReferrerMapFromUri parses
     * every campaign parameter from the full URI instead of falling back to the authority.
     */
    private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
    /**
     * Message codes for mHandler, also stored in mMissedDialog, where 0 means nothing is pending,
     * so these codes must stay nonzero.
     */
    private final int FREE_LOGIN_WANG_DIG = 1000;
    private final int LOGIN_WANG_DIG = 1001;
    private final int FREE_NOT_ENOUGH_CREDIT_WANG_DIG = 1002;
    private AppActivityManager mActivityManager = AppActivityManager.getInstance();
    private static final byte FLAG_FINISH  = 0x01;
    private static final byte FLAG_FINISH2 = 0x02;
    /**
     * Holds the code of the last dialog requested while the activity was in the background. It is
     * a single int, so a later request overwrites an earlier one and only that one is replayed.
     */
    private int mMissedDialog = 0;
    /**
     * True between onResume and onPause; mHandler reads it to decide whether to show a dialog now
     * or defer it.
     */
    private boolean isForeground = false;
    /**
     * A Handler built without a Looper binds to the constructing thread, which here is the main
     * thread because field initializers run when the activity is instantiated, so the dialogs
     * below are built on the UI thread.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case FREE_LOGIN_WANG_DIG:
                    log(true, "FREE_LOGIN_WARNING");
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(GBClientMoreMainActivity.this);
                    builder1.setTitle(R.string.setting_notify);
                    builder1.setIcon(R.drawable.ic_dialog_menu_generic);
                    builder1.setMessage(R.string.free_login_popup_txt);
                    builder1.setCancelable(false);
                    // Unbinds the call service, turns off auto-login, sets the free-login and
                    // logged-out flags, empties the token, then opens login with
                    // CLEAR_TOP|SINGLE_TOP so an existing login instance in the task is reused and
                    // the activities above it are finished.
                    builder1.setPositiveButton(R.string.setting_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            CallServiceProxy.unbindCcpService();
                            SettingUtil.setAutoLogin(getBaseContext(), false);
                            SettingUtil.setIsFreeLoginYes(mContext, true);
                            SettingUtil.setIsLogOut(getBaseContext(), true);
                            SettingUtil.setToken(mContext, "");
                            Intent intent = new Intent(GBClientMoreMainActivity.this, GBClientLoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder1.setNegativeButton(R.string.setting_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    // If the screen is hidden, the dialog is not shown; the code is remembered and
                    // onResume sends it again. Showing a dialog resets the pending code to 0.
                    if(isForeground == true) {
                        builder1.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = FREE_LOGIN_WANG_DIG;
                    }
                    break;
                // Same logout steps as the free-login case, with a different message; the grid
                // items that need a full account (my page, recharge, invitation) post this code in
                // free-login mode.
                case LOGIN_WANG_DIG:
                	log(true, "LOGIN_WANG_DIG");
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(GBClientMoreMainActivity.this);
                    builder2.setTitle(R.string.setting_notify);
                    builder2.setIcon(R.drawable.ic_dialog_menu_generic);
                    builder2.setMessage(R.string.login_popup_txt);
                    builder2.setCancelable(false);
                    builder2.setPositiveButton(R.string.setting_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            CallServiceProxy.unbindCcpService();
                            SettingUtil.setAutoLogin(getBaseContext(), false);
                            SettingUtil.setIsFreeLoginYes(mContext, true);
                            SettingUtil.setIsLogOut(getBaseContext(), true);
                            SettingUtil.setToken(mContext, "");
                            Intent intent = new Intent(GBClientMoreMainActivity.this, GBClientLoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder2.setNegativeButton(R.string.setting_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    if(isForeground == true) {
                        builder2.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = LOGIN_WANG_DIG;
                    }
                    break;
                // Posted by the send-out grid item in free-login mode, depending on the stored
                // user credit.
                case FREE_NOT_ENOUGH_CREDIT_WANG_DIG:
                    AlertDialog.Builder builder3 = new AlertDialog.Builder(GBClientMoreMainActivity.this);
                    builder3.setTitle(R.string.setting_notify);
                    builder3.setIcon(R.drawable.ic_dialog_menu_generic);
                    builder3.setMessage(R.string.free_login_not_enough_credit_popup);
                    builder3.setCancelable(false);
                    // Besides the usual logout steps, this sets the sign-up flag and calls
                    // finishAllActivity instead of finish, closing every activity registered with
                    // AppActivityManager, including this one.
                    builder3.setPositiveButton(R.string.login_login, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent intent = new Intent(GBClientMoreMainActivity.this, GBClientLoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            CallServiceProxy.unbindCcpService();
                            SettingUtil.setIsFreeLoginSignUp(getBaseContext(), true);
                            SettingUtil.setAutoLogin(mContext, false);
                            SettingUtil.setIsFreeLoginYes(getBaseContext(), true);
                            SettingUtil.setIsLogOut(getBaseContext(), true);
                            SettingUtil.setToken(mContext, "");
                            startActivity(intent);
                            mActivityManager.finishAllActivity();
                        }
                    });
                    // Cancelling resets the sign-up flag to false, so it is set only when the user
                    // accepts.
                    builder3.setNegativeButton(R.string.setting_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            SettingUtil.setIsFreeLoginSignUp(getBaseContext(), false);
                        }
                    });
                    if(isForeground == true) {
                        builder3.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = FREE_NOT_ENOUGH_CREDIT_WANG_DIG;
                    }
                    break;
            }
        }
    };
    
	/**
	 * Positions in the first grid. They must match the order in which setupViews adds images and
	 * texts, because the click switch in gridAdapter compares against the adapter position.
	 */
	private final int MY_PAGE_BTN = 0;
	private final int RECHARGE_BTN = 1;
	private final int SEND_OUT_BTN = 2;
	private final int SETTING_BTN = 3;
	private final int SERVICE_BTN = 4;
	private final int NOTICE_BTN = 5;
	private final int QNA_BTN = 6;
	private final int POINT_BTN = 7;
	private final int INVITATION_BTN = 8;
    
    /**
     * Positions in the second grid, matching the order of mGridImageList2.
     */
    private final int GC_HOMEPAGE_BTN = 0;
    private final int GC_FACEBOOK_BTN = 1;
    private final String GLOBALL_CALL_FACEBOOK_URL = "http://www.facebook.com/examplepage";
    
    /**
     * Parallel lists where an image and a text at the same index describe one cell. The adapters
     * count the image list but also index the text list, so both lists of a pair must have equal
     * length.
     */
    ArrayList<Drawable> mGridImageList = new ArrayList<Drawable>();
    ArrayList<String> mGridTextList = new ArrayList<String>();
    ArrayList<Drawable> mGridImageList2 = new ArrayList<Drawable>();
    ArrayList<String> mGridTextList2 = new ArrayList<String>();
    
    GridView gridView;
    GridView gridView2;
    gridAdapter mAdapter;
    gridAdapter2 mAdapter2;
    
    /**
     * Called once from onCreate after setContentView. The lists are only appended to, so a second
     * call would duplicate every cell.
     */
    private void setupViews() {
        
        mLoginBtn = (LinearLayout) findViewById(R.id.more_main_login_btn);
        mLoginBtn.setOnClickListener(this);
        
        // The login row is visible only in free-login mode; clicking it posts FREE_LOGIN_WANG_DIG
        // through onClick.
        if(!SettingUtil.getIsFreeLogin(mContext)) {
            mLoginBtn.setVisibility(View.GONE);
        } else {
            mLoginBtn.setVisibility(View.VISIBLE);
        }

        Drawable myPageBtnBGD = getResources().getDrawable(R.drawable.more_main_mypage_btn);
        Drawable rechargeBtnBGD = getResources().getDrawable(R.drawable.more_main_recharge_btn);
        Drawable sendOutBtnBGD = getResources().getDrawable(R.drawable.more_main_sendout_btn);
        Drawable settingBtnBGD = getResources().getDrawable(R.drawable.more_main_setting_btn);
        Drawable serviceBtnBGD = getResources().getDrawable(R.drawable.more_main_service_btn);
        Drawable noticeBtnBGD = getResources().getDrawable(R.drawable.more_main_notice_btn);
        Drawable qnaBtnBGD = getResources().getDrawable(R.drawable.more_main_help_btn);
        Drawable pointBtnBGD = getResources().getDrawable(R.drawable.more_main_point_btn);
        Drawable invitaionBtnBGD = getResources().getDrawable(R.drawable.more_main_invitation_btn);

        // The add order here fixes each item's position and therefore which
        // MY_PAGE_BTN…INVITATION_BTN case handles its click.
        mGridImageList.add(myPageBtnBGD);
        mGridImageList.add(rechargeBtnBGD);
        mGridImageList.add(sendOutBtnBGD);
        mGridImageList.add(settingBtnBGD);
        mGridImageList.add(serviceBtnBGD);
        mGridImageList.add(noticeBtnBGD);
        mGridImageList.add(qnaBtnBGD);
        mGridImageList.add(pointBtnBGD);
        mGridImageList.add(invitaionBtnBGD);
        
        mGridTextList.add((String)getResources().getString(R.string.more_title_mypage));
        mGridTextList.add((String)getResources().getString(R.string.more_title_credit));
        mGridTextList.add((String)getResources().getString(R.string.more_title_gift));
        mGridTextList.add((String)getResources().getString(R.string.more_title_settings));
        mGridTextList.add((String)getResources().getString(R.string.more_title_service));
        mGridTextList.add((String)getResources().getString(R.string.more_title_notice));
        mGridTextList.add((String)getResources().getString(R.string.more_title_inquiry));
        mGridTextList.add((String)getResources().getString(R.string.more_title_point));
        mGridTextList.add((String)getResources().getString(R.string.more_title_invitation));
        
        Drawable homePageBtnBGD = getResources().getDrawable(R.drawable.more_main_service_link_btn);
        Drawable facebookBtnBGD = getResources().getDrawable(R.drawable.facebook_btn);

        mGridImageList2.add(homePageBtnBGD);
        mGridImageList2.add(facebookBtnBGD);
        
        mGridTextList2.add((String)getResources().getString(R.string.more_title_homepage));
        mGridTextList2.add((String)getResources().getString(R.string.more_title_facebook));
        	

        gridView = (GridView)findViewById(R.id.more_main_grid_view);

        gridView2 = (GridView)findViewById(R.id.more_main_grid_view2);
        
        mAdapter = new gridAdapter();
        mAdapter2 = new gridAdapter2();

        mAdapter.notifyDataSetChanged();
        gridView.setAdapter(mAdapter);

        mAdapter2.notifyDataSetChanged();
        gridView2.setAdapter(mAdapter2);
    }

    /**
     * Receives the single message posted by logout's worker thread once the request has finished
     * or failed, then starts the login screen on the main thread and finishes this activity.
     */
    private final Handler logout_handler = new Handler() {
        public void handleMessage(Message msg) {
                Intent intent = new Intent(GBClientMoreMainActivity.this, GBClientLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
        }
    };
    
    private String mLoginID = "";
    private String mLoginPW = "";
    /**
     * Column order matters: USER_ID_INDEX and USER_PASSWORD_INDEX read the first and second
     * columns of this projection.
     */
    final String[] infoProjection = new String[] {"user_id",
                                                  "user_password",
                                                  "pw_for_provision"};
    final int USER_ID_INDEX = 0;
    final int USER_PASSWORD_INDEX = 1;
    
    /**
     * Reads stored credentials from the settings provider, then posts a logout form on a worker
     * thread. If the query throws SQLiteException, the stored user info is reset and the request
     * goes out with whatever mLoginID and mLoginPW already hold, which is empty strings on the
     * first run.
     */
    private void logout() {
        log(true, "logoutProcess() start !!!!");
            //get saved ID, PW (saved for login)
        try {
            Cursor cursor = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, infoProjection, null, null, null);

            if (cursor != null) {
                // moveToFirst returns false on an empty cursor, so with no stored row the ID and
                // password fields keep their previous values.
                if (cursor.moveToFirst()) {
                    if(cursor.getCount() > 0) {
                        mLoginID = cursor.getString(USER_ID_INDEX);
                        mLoginPW = cursor.getString(USER_PASSWORD_INDEX);
                    }
                }
                cursor.close();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            SettingUtil.resetUserInfo(mContext);
        }
        
        // The request runs off the main thread because Android forbids network I/O on the UI
        // thread.
        new Thread(){
            public void run(){
                try{
                    SettingUtil.installDefaultCertificate(GBClientMoreMainActivity.this);
                    final Map<String, String> params = new HashMap<String, String>();
                    HttpURLConnection conn = SettingUtil.openConnection("https://login.example/gc/app/GCMLoginSignup.pcms");
                    conn.setReadTimeout(15000); 
                    conn.setConnectTimeout(15000); 
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    
                    // Maps the locale setting to the server's language code; a setting outside 0–5
                    // leaves lang empty.
                    String lang = "";
                    switch(SettingUtil.getLocaleSet(mContext)) {
                    case 0:
                        lang = "kr";
                        break;
                    case 1:
                        lang = "un";
                        break;
                    case 2:
                        lang = "jp";
                        break;
                    case 3:
                        lang = "cn";
                        break;
                    case 4:
                        lang = "vt";
                        break;
                    case 5:
                        lang = "id";
                        break;                        
                    }
                    
                    params.put("id", mLoginID);
                    log(false, "Server_id : " + mLoginID);
                    params.put("password", mLoginPW);
                    log(false, "Server_pw : ****");
                    params.put("ctn", SettingUtil.getDecryptedCtnNumber(mContext));
                    log(false, "getCtn_1 : " + SettingUtil.getDecryptedCtnNumber(mContext));
                    params.put("type", "3");
                    params.put("ncode", SettingUtil.getNcode(mContext));
                    log(false, "getCtn_11 : " + SettingUtil.getNcode(mContext));
                    params.put("lang", lang);
                    
                    // Sent as "1" when the phone reports network roaming, otherwise "0".
                    params.put("roaming", ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).isNetworkRoaming()? "1": "0");
                    params.put("deviceOs", "Android " +  Build.VERSION.RELEASE);
                                           
                    log(false, "deviceOs : Android " +  Build.VERSION.RELEASE);
                    
                    // The TLS handshake happens when the output stream is first requested. On
                    // SSLHandshakeException, the server certificate is installed and a new
                    // connection with the same method and timeouts is opened. The retry happens
                    // only once, so a second failure propagates to the outer catch.
                    OutputStream os;
                    try {
                        os = conn.getOutputStream();
                    } catch (SSLHandshakeException para) {
                        // retry once on a fresh connection after the handshake failure
                        SettingUtil.installServerCertificate(GBClientMoreMainActivity.this);
                        conn = SettingUtil.openConnection("https://login.example/gc/app/GCMLoginSignup.pcms");
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(15000); 
                        conn.setConnectTimeout(15000); 
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        os = conn.getOutputStream();
                    }
                    
                    // The form is URL-encoded by buildQueryString and written as UTF-8. The writer
                    // and stream are closed before the response code is read.
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(SettingUtil.buildQueryString(params));
                    writer.flush();
                    writer.close();
                    os.close();
                    conn.connect();
                    
                    // The response code is only logged; neither branch changes what happens next.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        Log.d("Logout", "Logout : HTTP OK");
                    } else {
                        Log.d("Logout", "Logout : Not HTTP OK!!!");
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
               // Runs after both success and any caught exception, so the login screen opens
               // whether or not the server accepted the logout.
               Message msg = logout_handler.obtainMessage();
               logout_handler.sendMessage(msg); 
           }
       }.start();
    }
    
    /**
     * Acts only when an active session exists and is not closed. It clears the stored token,
     * closes the session and unsets the active session, so a later login starts without cached
     * Facebook credentials.
     */
    private void clearFacebookSession() {
        Session session = Session.getActiveSession();
        if (session != null && !session.isClosed()) {
            session.closeAndClearTokenInformation();
            Session.getActiveSession().close();
            Session.setActiveSession(null);;
            log(false, "Logout.......");
        }
    }
       
    /**
     * Passes the error flag and message to LogHelper, tagged with this class's simple name.
     */
    private static void log(boolean error, String message) {
        LogHelper.logMessage(error, TAG, message);
    }
    
    /**
     * Required by DialtactsActivity.OnTabPausedListener; this screen does nothing when its tab
     * pauses.
     */
    @Override
    public void OnTabPaused() {
        
    }
    
    /**
     * Restarts the app by scheduling the launcher activity through AlarmManager and then killing
     * this process. The alarm is held by the system service, so it still fires after the process
     * dies. RTC does not wake a sleeping device.
     */
    public void forceReStart() {
        CallServiceProxy.unbindCcpService();
        Intent i = new Intent(this, GBClientLauncherActivity.class);
        // FLAG_IMMUTABLE is required for PendingIntents on newer Android targets; the intent is
        // not modified after it is created.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // For example, if currentTimeMillis is T, the launcher opens at T + 1000 ms, about one
        // second after the process is killed.
        am.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
       
        android.os.Process.killProcess(android.os.Process.myPid());
        finish();
    }
    
    /**
     * Unlike forceReStart, the process keeps running: the call service is unbound and logout ends
     * on the login screen.
     */
    public void forceReStart2() {
        CallServiceProxy.unbindCcpService();

        logout();
    }
    
    /**
     * Builds Google Analytics campaign fields from a URI. With no URI the map is empty. If
     * utm_source is present, every campaign parameter is parsed from the URI. Otherwise a URI with
     * an authority yields medium "referral" and the authority as source. For example, a URI with
     * authority a.b and no utm_source gives &cm=referral and &cs=a.b.
     */
    Map<String, String> getReferrerMapFromUri(Uri uri) {
        MapBuilder paramsBuilder = new MapBuilder();
        
        // If no data in the intent, return an empty Map.
        if (uri == null) {
          return paramsBuilder.build();
        }
        
        // Source is the only required campaign field. No need to continue if not
        // present.
        if (uri.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null) {
          // MapBuilder.setCampaignParamsFromUrl parses Google Analytics campaign
          // ("UTM") parameters from a string URL into a Map that can be set on
          // these.
          paramsBuilder.setCampaignParamsFromUrl(uri.toString());
        
        // If no source parameter, set authority to source and medium to
        // "referral".
        } else if (uri.getAuthority() != null) {
          paramsBuilder.set("&cm", "referral");
          paramsBuilder.set("&cs", uri.getAuthority());
        }
        
        return paramsBuilder.build();
      }

    /**
     * The locale is applied before setContentView so inflated strings use it. mContext must be set
     * before setupViews, because the adapters' inflater fields read it when they are constructed.
     * requestWindowFeature has to come before setContentView, or Android throws.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle); 
        SettingUtil.applyLocale(this);
        mContext = getBaseContext();
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.more_main);
        ClientPhoneApp.getGaTracker().set(Fields.SCREEN_NAME, TAG);

        setupViews();
        
        mActivityManager.addActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        log(true, "onStart()...");
    }

    /**
     * With the settings request, result 1 sets the forced-restart flag and restarts, and result 2
     * logs out, clearing the Facebook session first when the user signed in that way. With the
     * recharge request, result 1 restarts without setting the flag. Other combinations are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==START_SETTING_ACTIVITY && resultCode==1) {
            SettingUtil.setIsFoceRestart(mContext, true);
            forceReStart();
        } else if(requestCode==START_SETTING_ACTIVITY && resultCode==2) {
            if(SettingUtil.getIsFacebookLogin(mContext)) {
                clearFacebookSession();
                forceReStart2();
            } else {
                forceReStart2();
            }
        } else if(requestCode==START_CHARGING_ACTIVITY && resultCode==1) {
            forceReStart();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActivityManager.removeActivity(this);
    }
    
    /**
     * Adapter for the second grid. Only the image view is clickable, not the whole cell, and each
     * click opens a URL in the browser through ACTION_VIEW.
     */
    public class gridAdapter2 extends BaseAdapter {
        /**
         * Initialised when the adapter is constructed, reading mContext, so this adapter can only
         * be built after onCreate has assigned mContext.
         */
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return mGridImageList2.size();
        }

        @Override
        public Object getItem(int position) {
            return mGridImageList2.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when one is given. The image, text and click listener are
            // reassigned on every call, so a recycled cell always acts for its current position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.more_main_gridview_item, parent, false);
            }
            
            ImageView imageView = (ImageView) convertView.findViewById(R.id.more_main_image_view);
            TextView textView = (TextView) convertView.findViewById(R.id.more_main_text_view);
            imageView.setImageDrawable(mGridImageList2.get(position));
            textView.setText(mGridTextList2.get(position));
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    switch(position) {
                        case GC_HOMEPAGE_BTN: {
                            Uri uri = Uri.parse("https://www.homepage.example");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            break;      
                        }
                        case GC_FACEBOOK_BTN: {
                            Uri uri = Uri.parse(GLOBALL_CALL_FACEBOOK_URL);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            break;
                        }
                    }
                }
            });
            return convertView;
        }
    }
    
    /**
     * Adapter for the first grid. Clicking a cell's image picks the target screen from the
     * position, and free-login mode redirects some positions to a dialog.
     */
    public class gridAdapter extends BaseAdapter {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return mGridImageList.size();
        }

        @Override
        public Object getItem(int position) {
            return mGridImageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.more_main_gridview_item, parent, false);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.more_main_image_view);
            TextView textView = (TextView) convertView.findViewById(R.id.more_main_text_view);
            imageView.setImageDrawable(mGridImageList.get(position));
            textView.setText(mGridTextList.get(position));
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Computed on each click and used only by the notice item's URL; a locale
                    // setting outside 0–5 leaves it empty.
                    String lang = "";
                    switch(SettingUtil.getLocaleSet(mContext)) {
                        case 0:
                            lang = "kr";
                            break;
                        case 1:
                            lang = "en";
                            break;
                        case 2:
                            lang = "jp";
                            break;
                        case 3:
                            lang = "cn";
                            break;
                        case 4:
                            lang = "vn";
                            break;
                        case 5:
                            lang = "en";
                            break;
                    }
                    Intent intent;
                    switch(position) {
                        case MY_PAGE_BTN: //my page button
                            // In free-login mode, my page, recharge and invitation show the login
                            // dialog instead of opening their screen.
                            if(SettingUtil.getIsFreeLogin(mContext)) {
                                mHandler.sendEmptyMessage(LOGIN_WANG_DIG);
                            } else {
                                intent = new Intent("com.priralio.GCAClient.setting.action.MORE_MYPAGE");
                                startActivity(intent);
                            }
                            break;      
                        case RECHARGE_BTN: //recharge button
                            if(SettingUtil.getIsFreeLogin(mContext)) {
                                mHandler.sendEmptyMessage(LOGIN_WANG_DIG);
                            } else {
                                intent = new Intent("com.priralio.GCAClient.setting.action.MORE_RECHARGE");
                                // The recharge screen's result code 1 triggers forceReStart in
                                // onActivityResult.
                                startActivityForResult(intent, START_CHARGING_ACTIVITY);
                            }
                            break;      
                        case SEND_OUT_BTN: //send out button
                            // In free-login mode, the stored user credit decides between the
                            // credit dialog and the gift screen; outside that mode the gift screen
                            // opens directly.
                            if(SettingUtil.getIsFreeLogin(mContext)) {
                                if(SettingUtil.getUserCredit(getBaseContext()) >= 0) {
                                    mHandler.sendEmptyMessage(FREE_NOT_ENOUGH_CREDIT_WANG_DIG);
                                } else {
                                    intent = new Intent("com.priralio.GCAClient.setting.action.MORE_GIFT");
                                    startActivity(intent);
                                }
                            } else {
                                intent = new Intent("com.priralio.GCAClient.setting.action.MORE_GIFT");
                                startActivity(intent);
                            }
                            break;
                        case SETTING_BTN: //setting button
                            intent = new Intent("com.priralio.GCAClient.setting.action.MORE_SETTING");
                            // Result codes 1 and 2 from the settings screen lead to a restart or a
                            // logout; see onActivityResult.
                            startActivityForResult(intent, START_SETTING_ACTIVITY);
                            break;
                        case SERVICE_BTN: //service button
                            intent = new Intent("com.priralio.GCAClient.setting.action.MORE_ETC");
                            startActivity(intent);
                            break;
                        case NOTICE_BTN: //notice button
                            // The language code from the switch above is passed as the lang query
                            // parameter of the notice page.
                            Uri uri = Uri.parse("https://www.homepage.example/wb/cmmn/info.do?lang="+lang+"&mobileYn=Y");
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            break;
                        case QNA_BTN: //Q&A button
                            intent = new Intent(GBClientMoreMainActivity.this, GBClientMoreInfoCustomerCenterSelectActivity.class);
                            startActivity(intent);
                            break;
                        case POINT_BTN: // bonus point button
                            intent = new Intent(GBClientMoreMainActivity.this, GBClientMoreBonusPointActivity.class);
                            startActivity(intent);
                            break;
                        case INVITATION_BTN: //invitation button
                            if(SettingUtil.getIsFreeLogin(mContext)) {
                                mHandler.sendEmptyMessage(LOGIN_WANG_DIG);
                            } else {
                                intent = new Intent(GBClientMoreMainActivity.this, InviteFriendActivity.class);
                                startActivity(intent);
                            }
                            break;
                    }
                }
            });
            return convertView;
        }
    }
    
    /**
     * Only the login row is routed here; grid cells use the listeners set in the adapters.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
        case R.id.more_main_login_btn:
            mHandler.sendEmptyMessage(FREE_LOGIN_WANG_DIG);
            break;
        }
    }
    
    /**
     * isForeground is set before replaying so the handler's check shows the dialog.
     * sendEmptyMessage only queues it, so the dialog appears after onResume returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        if(mMissedDialog != 0) {
            mHandler.sendEmptyMessage(mMissedDialog);
        }

        // An analytics app view is sent on every resume, not only the first. It carries campaign
        // fields from the launching intent's URI, or none when the intent has no data.
        Uri referrer_url = getIntent().getData();
        log(false, "Tracking_URL : " + referrer_url);
        Map<String, String> referrerParams = getReferrerMapFromUri(referrer_url);
        ClientPhoneApp.getGaTracker().send(MapBuilder.createAppView().setAll(referrerParams).build());
    }

    /**
     * Clearing the flag makes dialogs requested while hidden go into mMissedDialog until the next
     * onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }
}
