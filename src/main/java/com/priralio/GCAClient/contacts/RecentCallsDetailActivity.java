/*
 * Shows the call history for one phone number and the actions available for it. onCreate reads the
 * number, country prefix, name, contact id and an _id range from the launching Intent, builds the
 * views and loads the signed-in user id. onResume looks up the matching friend row to refresh the
 * name, contact id and account, and enables or disables the action containers to match. It then
 * starts a background query for recent-log rows in that _id range, and QueryHandler hands the
 * resulting cursor to RecentDetailAdapter to draw. mPhoneNumber is expected to begin with
 * mCountryNumber; everything after that prefix is the local number used in queries and Intent
 * extras.
 */
package com.priralio.GCAClient.contacts;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.AppActivityManager;
import com.priralio.GCAClient.login.GBClientLoginActivity;
import com.priralio.GCAClient.service.CallServiceProxy;
import com.priralio.GCAClient.setting.GBClientCertifySendoutPWActivity;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.telephony.CallInfo;
import com.priralio.GCAClient.ui.ClientPhoneApp;
import com.priralio.GCAClient.ui.CallLauncher;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class RecentCallsDetailActivity extends ListActivity {
    
    /**
     * Simple class name, set as the "&cd" screen field on the analytics tracker in onCreate.
     */
    private final static String TAG = RecentCallsDetailActivity.class.getSimpleName();

    /**
     * Shared activity registry. This activity adds itself in onCreate and removes itself in
     * onDestroy, and every login dialog calls finishAllActivity on it after starting the login
     * screen.
     */
    private AppActivityManager mActivityManager = AppActivityManager.getInstance();

    // The key of campaign param
    private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
    
    /**
     * Created in onCreate and used by onResume to run the recent-log query off the main thread;
     * its completion callback is the only place mAdapter receives a cursor.
     */
    private QueryHandler mQueryHandler;
    
    /**
     * Starts without a cursor and with autoRequery off, so it shows nothing until onQueryComplete
     * calls changeCursor; onDestroy closes whatever cursor it holds last.
     */
    private RecentDetailAdapter mAdapter;

    private TextView mNameView;

    private TextView mPhoneNumberView;

    private TextView mEmailView;
    
    private View mDivider;
    
    private ImageView mBackBtn;
    
    private long mCurDate;

    /**
     * Starts as the "name" extra, may be replaced by the friend row in onResume, and is set to the
     * unknown-name string when it ends up empty; it is also sent as the "name" extra to the CT
     * transfer screen.
     */
    private String mName;
    
    private LinearLayout mTTTransferContainer;
    
    private LinearLayout mCTTransferContainer;
    
    private LinearLayout mCallContainer;
    
    private LinearLayout mNumberAddContainer;
    
    private View mNumber_add_container_line;
    
    /**
     * Localized header labels returned by getHeaderText for log rows that fall within one day
     * after, or one day before, the start of today.
     */
    private String mToday;
    
    private String mYesterday;

    /**
     * Full number with the country prefix still attached; substring(mRealCountryNumberLength)
     * yields the local part used for the friend lookup, the displayed number and every transfer
     * extra.
     */
    private String mPhoneNumber;

    /**
     * Account of the other party. Null or empty means none is known, which disables the CT
     * transfer container and hides the divider. It can be filled from the Intent, from the friend
     * row in onResume, or from the session_id of the first log row in onQueryComplete.
     */
    private String mAccountId;

    /**
     * user_id read from the settings provider in onCreate and bound as the login_account argument
     * of the recent-log query; it stays null when the user-info table has no row.
     */
    private String mLoginAccount;

    /**
     * Dialing prefix for the country; its length decides how many leading characters of
     * mPhoneNumber are stripped, and it is passed as "nation_number" and "ncode" in lookups and
     * extras.
     */
    private String mCountryNumber;

    /**
     * Compared in showSendGiftDialog with the lowercased entries of mAvailableTTCountryCode, and
     * passed to CallLauncher.makeCall.
     */
    private String mCountryCode;

    private CountryDataManager mCountryMgr;
    
    /**
     * Country codes loaded from resources; each entry is lowercased before it is compared, so
     * mCountryCode must already be lowercase to match.
     */
    private String[] mAvailableTTCountryCode;

    /**
     * -9 is the sentinel for "no saved contact". It is the Intent default, and onResume shows the
     * add-number container only while the value is still -9.
     */
    private int mRawContactId;

    /**
     * Count of leading characters removed from mPhoneNumber, equal to the length of
     * mCountryNumber. For example, country number "82" and phone number "821012345678" give the
     * local number "1012345678".
     */
    private int mRealCountryNumberLength;

    /**
     * Lower bound of the inclusive SQL BETWEEN range on _id for the recent-log query; it defaults
     * to 0 when the extra is missing.
     */
    private int mStartId;

    /**
     * Upper bound of the same inclusive range; with both bounds at their default 0, only a row
     * with _id 0 could match.
     */
    private int mEndId;
    
    /**
     * Passed to startQuery and checked in onQueryComplete, so only this query's cursor is given to
     * the adapter.
     */
    private final int QUERY_TOKEN_RECENT_LIST = 0x1000;
    
    /**
     * Columns read from the recent-logs view. The order must match the PROJECTION_*_IDX constants
     * below, and "_id" must stay because a CursorAdapter requires that column.
     */
    private final String[] PROJECTIONS = {
        "_id",          // 0
        "date",         // 1
        "duration",     // 2
        "recent_type",  // 3
        "log_type",     // 4
        "session_id",   // 5
    };
    
    /**
     * Cursor column positions within PROJECTIONS; change them together with that array.
     */
    private final int PROJECTION_DATE_IDX            = 1;
    
    private final int PROJECTION_DURATION_IDX        = 2;
    
    private final int PROJECTION_RECENT_TYPE_IDX     = 3;
    
    private final int PROJECTION_LOG_TYPE_IDX        = 4;

    private final int PROJECTION_SESSION_ID_IDX      = 5;
    
    /**
     * Columns read from the friends table in onResume, in the order the FRIEND_PROJECTION_*_IDX
     * constants expect.
     */
    private final String[] FRIEND_PROJECTIONS = {
            "name",
            "raw_contact_id",
            "account_id"
    };
    
    private final int FRIEND_PROJECTION_NAME_IDX                  = 0;
    
    private final int FRIEND_PROJECTION_RAW_CONTACT_ID_IDX        = 1;
    
    private final int FRIEND_PROJECTION_ACCOUNT_ID_IDX             = 2;

    /**
     * The "phoneNumber" and "countryNumber" extras are required: mCountryNumber.startsWith and
     * mPhoneNumber.substring are called without null checks, so a missing extra throws here or in
     * initViews.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        SettingUtil.applyLocale(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recent_detail);
        Intent intent = getIntent();
        mPhoneNumber = intent.getStringExtra("phoneNumber");
        mCountryNumber = intent.getStringExtra("countryNumber");
        mCountryCode = intent.getStringExtra("countryCode");
        mName = intent.getStringExtra("name");
        mRawContactId = intent.getIntExtra("rawContactId", -9);
        mCurDate = intent.getLongExtra("curDate", 0);
        mAccountId = intent.getStringExtra("calleeAccount");
        mStartId = intent.getIntExtra("startId", 0);
        mEndId = intent.getIntExtra("endId", 0);
        mAvailableTTCountryCode = getResources().getStringArray(R.array.talk_time_available_country_code);
        mRealCountryNumberLength = mCountryNumber.startsWith("0") ? mCountryNumber.length() : mCountryNumber.length();
        mQueryHandler = new QueryHandler(getContentResolver());
        // No cursor yet; rows appear only after the asynchronous query started in onResume
        // completes.
        mAdapter = new RecentDetailAdapter(getApplicationContext(), R.layout.recent_detail_list_item, null, false);
        mToday = getString(R.string.recent_list_header_today);
        mYesterday = getString(R.string.recent_list_header_yesterday);
        // Must exist before initViews runs, because initViews formats the displayed number with
        // it.
        mCountryMgr = new CountryDataManager(getApplicationContext());
        // Depends on mCountryMgr, mPhoneNumber and mRealCountryNumberLength already being set
        // above.
        initViews();
        setListAdapter(mAdapter);
        // Synchronous read of the signed-in user id; only the first column of the first row is
        // used.
        Cursor c = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, new String[]{ "user_id" }, null, null, null);
        if (c != null) {
            // moveToFirst returns false on an empty cursor, so mLoginAccount stays null in that
            // case.
            if (c.moveToFirst() && c.getCount() > 0) mLoginAccount = c.getString(0);
            c.close();
        }
        // GA tracking define group. 
        ClientPhoneApp.getGaTracker().set("&cd", TAG);
        //add an Activity in the activity manger
        mActivityManager.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActivityManager.removeActivity(this);
        // changeCursor leaves the latest cursor owned by the adapter, so it must be closed here
        // when the activity goes away.
        if (mAdapter != null && mAdapter.getCursor() != null) {
            mAdapter.getCursor().close();
        }
    }

    @Override
    protected void onResume() {
        // Runs every time the screen returns to the front, so name, account and button states are
        // recomputed from the providers each time instead of only once in onCreate.
        super.onResume();
        Uri referralUri = getIntent().getData();
        // Sends an app-view hit carrying any campaign or referral fields derived from the Intent's
        // data URI; with no URI the map is empty.
        ClientPhoneApp.getGaTracker().send(MapBuilder.createAppView().setAll(getReferrerMapFromUri(referralUri)).build());
        String where;
        String[] whereArgs;
        // The friend is matched by local number plus country number, and also by account when one
        // is already known.
        if (mAccountId == null || mAccountId.equals("")) {
            where = "number = ? AND nation_number = ?";
            whereArgs = new String[] {
                    mPhoneNumber.substring(mRealCountryNumberLength),
                    mCountryNumber
            };
        } else {
            where = "account_id = ? AND number = ? AND nation_number = ?";
            whereArgs = new String[] {
                    mAccountId,
                    mPhoneNumber.substring(mRealCountryNumberLength),
                    mCountryNumber
            };
        }
        
        Cursor c = getContentResolver().query(GBContactsProvider.CONTENT_URI_FRIENDS, FRIEND_PROJECTIONS, where, whereArgs, null);
        if (c != null) {
            // Only the first matching friend row is used; with no match, the values taken from the
            // Intent remain.
            if (c.moveToNext()) {
                mName = c.getString(FRIEND_PROJECTION_NAME_IDX);
                mRawContactId = c.getInt(FRIEND_PROJECTION_RAW_CONTACT_ID_IDX);
                mAccountId = c.getString(FRIEND_PROJECTION_ACCOUNT_ID_IDX);
            }
            c.close();
        }
        
        // -9 means the number is not a saved contact, so the add-number button and its separator
        // line are shown; otherwise both are hidden.
        if (mRawContactId == -9) {
            mCallContainer.setBackgroundResource(R.drawable.btn_bottom_bg_image);
            mNumberAddContainer.setVisibility(View.VISIBLE);
            mNumber_add_container_line.setVisibility(View.VISIBLE);
        } else {
            mCallContainer.setBackgroundResource(R.drawable.btn_bottom_bg_image);
            mNumberAddContainer.setVisibility(View.GONE);
            mNumber_add_container_line.setVisibility(View.GONE);
        }
        
        // The CT transfer container is enabled only when the account contains "@". The TT transfer
        // container is enabled unless isTTAvailalbeCountry returns 0 for the country number.
        if (TextUtils.isEmpty(mAccountId)) {
            mCTTransferContainer.setEnabled(false);
            if (mCountryMgr != null && mCountryMgr.isTTAvailalbeCountry(mCountryNumber) == 0) {
                mTTTransferContainer.setEnabled(false);
            } else {
                mTTTransferContainer.setEnabled(true);
            }
        } else {
            if (mAccountId != null && mAccountId.contains("@")) {
                mCTTransferContainer.setEnabled(true);
            } else {
                mCTTransferContainer.setEnabled(false);
            }
            if (mCountryMgr != null && mCountryMgr.isTTAvailalbeCountry(mCountryNumber) == 0) {
                mTTTransferContainer.setEnabled(false);
            } else {
                mTTTransferContainer.setEnabled(true);
            }
        }
        
        // When the stored name is just the raw number, the formatted number already shown in
        // mPhoneNumberView is copied into the name view instead.
        if (mName != null && mName.equals(mPhoneNumber)) {
            mNameView.setText(mPhoneNumberView.getText());
        } else {
            if (TextUtils.isEmpty(mName)) {
                mName = getString(R.string.contacts_unknown_name);
            }
            mNameView.setText(mName);
        }
        // The divider is only hidden here, never shown again, so it stays hidden once no account
        // has been seen.
        if (mAccountId == null || (mAccountId != null && mAccountId.equals(""))) {
            mDivider.setVisibility(View.GONE);
        }

        mEmailView.setText(mAccountId);
        // Both branches build the same clause: the int id bounds are written into the text
        // directly, and only the login account is a bound argument.
        if (mAccountId == null || mAccountId.equals("")) {
            where = "login_account = ? AND "
                    + "_id BETWEEN  " + mStartId + " AND " + mEndId;
            whereArgs = new String[] {
                    mLoginAccount,
            };
        } else {
            where = "login_account = ? AND "
                    + "_id BETWEEN  " + mStartId + " AND " + mEndId;
            whereArgs = new String[] {
                    mLoginAccount,
            };
        }
        // While loading, isEmpty reports false so the list's empty state does not appear before
        // results arrive.
        mAdapter.setLoading(true);
        // Runs asynchronously; the cursor is delivered to QueryHandler.onQueryComplete, which
        // fills the adapter.
        mQueryHandler.startQuery(QUERY_TOKEN_RECENT_LIST, null,
                GBContactsProvider.CONTENT_URI_RECENT_LOGS_VIEW, PROJECTIONS,
                where, whereArgs, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Marks the adapter as loading so that the empty state stays hidden on return until the
        // query from the next onResume completes.
        mAdapter.setLoading(true);
    }
    /**
     * One listener serves the back button and the four action containers registered in initViews,
     * dispatching on the view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn:
                    finish();
                    break;
                case R.id.number_add_container:
                    // Opens contact creation, prefilled with the local number and the country
                    // number so the new entry matches the friend lookup key used in onResume.
                    Intent intent1 = new Intent("com.priralio.GCAClient.contacts.action.NEW_RECENT");
                    intent1.setClass(getApplicationContext(), ContactsNewActivity.class);
                    intent1.putExtra("number", mPhoneNumber.substring(mRealCountryNumberLength));
                    intent1.putExtra("nation_number", mCountryNumber);
                    startActivity(intent1);
                    break;
                case R.id.tt_trasfer_container:
                    // Without a free login, the TT direct screen opens right away. With a free
                    // login, it opens only when getUserCredit is below 0; otherwise a
                    // non-cancelable dialog is shown.
                    if (!SettingUtil.getIsFreeLogin(getBaseContext())) {
                        Intent intent = new Intent("com.priralio.GCAClient.setting.action.MORE_TT_DIRECT");
                        intent.putExtra("phonenum", mPhoneNumber.substring(mRealCountryNumberLength));
                        intent.putExtra("ncode", mCountryNumber);
                        startActivity(intent);
                    } else {
                        if (SettingUtil.getUserCredit(getBaseContext()) < 0) {
                            Intent intent = new Intent("com.priralio.GCAClient.setting.action.MORE_TT_DIRECT");
                            intent.putExtra("phonenum", mPhoneNumber.substring(mRealCountryNumberLength));
                            intent.putExtra("ncode", mCountryNumber);
                            startActivity(intent);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(RecentCallsDetailActivity.this);
                            builder.setTitle(R.string.setting_notify);
                            builder.setIcon(R.drawable.ic_dialog_menu_generic);
                            builder.setMessage(R.string.free_login_not_enough_credit_popup);
                            builder.setCancelable(false);
                            // Confirming unbinds the call service, writes the free-login flags to
                            // settings, opens the login activity with CLEAR_TOP and SINGLE_TOP,
                            // and then finishes every registered activity, this one included.
                            builder.setPositiveButton(R.string.login_login, 
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(RecentCallsDetailActivity.this, GBClientLoginActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            CallServiceProxy.unbindCcpService();
                                            // 공유설정 세팅
                                            SettingUtil.setIsFreeLoginSignUp(getBaseContext(), true);
                                            SettingUtil.setIsFreeLogin(getBaseContext(), false);
                                            SettingUtil.setIsFreeLoginYes(getBaseContext(), true);
                                            
                                            SettingUtil.setFromFreeLogin(getBaseContext(), true);
                                            SettingUtil.setFreeLoginId(getBaseContext(), "");
                                            startActivity(intent);
                                            mActivityManager.finishAllActivity();
                                        }
                                    });
                            // Cancel only dismisses the dialog and clears the free-login sign-up
                            // flag.
                            builder.setNegativeButton(R.string.setting_cancel, 
                               new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int whichButton) {
                                       dialog.dismiss();
                                       SettingUtil.setIsFreeLoginSignUp(getBaseContext(), false);
                                   }
                               });
                            builder.show();
                        }
                    }
                    break;
                case R.id.ct_trasfer_container:
                    // Same flow as the TT transfer case, except the CT direct screen also receives
                    // the account id and display name.
                    if (!SettingUtil.getIsFreeLogin(getBaseContext())) {
                        Intent intent = new Intent("com.priralio.GCAClient.setting.action.MORE_CT_DIRECT");
                        intent.putExtra("phonenum", mPhoneNumber.substring(mRealCountryNumberLength));
                        intent.putExtra("ncode", mCountryNumber);
                        intent.putExtra("id", mAccountId);
                        intent.putExtra("name", mName);
                        startActivity(intent);
                    } else {
                        if (SettingUtil.getUserCredit(getBaseContext()) < 0) {
                            Intent intent = new Intent("com.priralio.GCAClient.setting.action.MORE_CT_DIRECT");
                            intent.putExtra("phonenum", mPhoneNumber.substring(mRealCountryNumberLength));
                            intent.putExtra("ncode", mCountryNumber);
                            intent.putExtra("id", mAccountId);
                            intent.putExtra("name", mName);
                            startActivity(intent);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(RecentCallsDetailActivity.this);
                            builder.setTitle(R.string.setting_notify);
                            builder.setIcon(R.drawable.ic_dialog_menu_generic);
                            builder.setMessage(R.string.free_login_not_enough_credit_popup);
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.login_login, 
                               new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int whichButton) {
                                       dialog.dismiss();
                                       Intent intent = new Intent(RecentCallsDetailActivity.this, GBClientLoginActivity.class);
                                       intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                               | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                       CallServiceProxy.unbindCcpService();
                                       // 공유설정 세팅
                                       SettingUtil.setIsFreeLoginSignUp(getBaseContext(), true);
                                       SettingUtil.setIsFreeLogin(getBaseContext(), false);
                                       SettingUtil.setFromFreeLogin(getBaseContext(), true);
                                       SettingUtil.setIsFreeLoginYes(getBaseContext(), true);
                                       SettingUtil.setFreeLoginId(getBaseContext(), "");
                                       startActivity(intent);
                                       mActivityManager.finishAllActivity();
                                   }
                               });
                            builder.setNegativeButton(R.string.setting_cancel, 
                               new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int whichButton) {
                                       dialog.dismiss();
                                       SettingUtil.setIsFreeLoginSignUp(getBaseContext(), false);
                                   }
                               });
                            builder.show();
                        }
                    }
                    break;
                case R.id.call_container:
                    // Direct-call mode is switched off before the call is placed with the full
                    // number, country data and account.
                    CallLauncher.setDirectCall(false);
                    CallLauncher.makeCall(RecentCallsDetailActivity.this, 0,
                            mCountryNumber, mCountryCode, mPhoneNumber, mAccountId);
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * If the URI has a utm_source parameter, all campaign fields are parsed from the full URI
     * string. Otherwise, if it has an authority, the medium is set to "referral" and the source to
     * that authority, so a URI whose authority is a host name records that host as the source.
     * With neither, the map stays empty.
     */
    Map<String, String> getReferrerMapFromUri(Uri uri) {
        MapBuilder paramsBuilder = new MapBuilder();
        // If no URI, return an empty Map.
        if (uri == null) {
            return paramsBuilder.build();
        }
        String campaignSource = uri.getQueryParameter(CAMPAIGN_SOURCE_PARAM);
        if (campaignSource != null) {
            paramsBuilder.setCampaignParamsFromUrl(uri.toString());
        } else if (uri.getAuthority() != null) {
            // Set campaign medium to "referral" only if utm_source is unavailable.
            paramsBuilder.set("&cm", "referral");
            paramsBuilder.set("&cs", uri.getAuthority());
        }
        return paramsBuilder.build();
    }
    
    /**
     * With an empty number, the generic gift screen opens. Otherwise a two-row list is shown: row
     * 0 is CT, enabled when an account is known, and row 1 is TT, enabled when mCountryCode
     * matches a lowercased entry of mAvailableTTCountryCode and mCountryNumber is non-empty. Both
     * rows start disabled.
     */
    private void showSendGiftDialog() {
        if (mPhoneNumber.length() < 1) {
            startActivity(new Intent("com.priralio.GCAClient.setting.action.MORE_GIFT"));
        } else {
            GiftItem[] giftItems = new GiftItem[2];
            giftItems[0] = new GiftItem(getString(R.string.contacts_ct), R.drawable.common_dialog_icon_tt);
            giftItems[1] = new GiftItem(getString(R.string.contacts_tt), R.drawable.common_dialog_icon_tt);
            if (mCountryCode != null && !"".equals(mCountryNumber)) {
                for (String countryCode : mAvailableTTCountryCode) {
                    if (mCountryCode.equals(countryCode.toLowerCase())) {
                        giftItems[1].setEnable(true);
                        break;
                    }
                }
            }
            if (mAccountId != null && !"".equals(mAccountId)) {
                giftItems[0].setEnable(true);
            }
            
            if (mCountryCode != null && !"".equals(mCountryNumber)) {
                for (String countryCode : mAvailableTTCountryCode) {
                    if (mCountryCode.equals(countryCode.toLowerCase())) {
                        giftItems[1].setEnable(true);
                        break;
                    }
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(RecentCallsDetailActivity.this);
            builder.setTitle(R.string.more_sendout);
            // The adapter greys out rows whose GiftItem is not enabled; the click handler below
            // dispatches on the row index, 0 for CT and 1 for TT.
            builder.setAdapter(new SendGiftAdapter(getApplicationContext(), giftItems), 
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // When getIsSetSendOutPW returns "N", the certify screen opens instead
                            // of either transfer screen; otherwise the same free-login and credit
                            // checks as the click listener apply.
                            if (SettingUtil.getIsSetSendOutPW(getApplicationContext()).equals("N")) {
                                Intent intent = new Intent(RecentCallsDetailActivity.this, GBClientCertifySendoutPWActivity.class);
                                startActivity(intent);
                            } else if (!SettingUtil.getIsFreeLogin(getBaseContext())) {
                                Intent intent = new Intent("com.priralio.GCAClient.setting.action.MORE_CT_DIRECT");
                                intent.putExtra("phonenum", mPhoneNumber.substring(mRealCountryNumberLength));
                                intent.putExtra("ncode", mCountryNumber);
                                intent.putExtra("id", mAccountId);
                                intent.putExtra("name", mName);
                                startActivity(intent);
                            } else {
                                if (SettingUtil.getUserCredit(getBaseContext()) < 0) {
                                    Intent intent = new Intent("com.priralio.GCAClient.setting.action.MORE_CT_DIRECT");
                                    intent.putExtra("phonenum", mPhoneNumber.substring(mRealCountryNumberLength));
                                    intent.putExtra("ncode", mCountryNumber);
                                    intent.putExtra("id", mAccountId);
                                    intent.putExtra("name", mName);
                                    startActivity(intent);
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(RecentCallsDetailActivity.this);
                                    builder.setTitle(R.string.setting_notify);
                                    builder.setIcon(R.drawable.ic_dialog_menu_generic);
                                    builder.setMessage(R.string.free_login_not_enough_credit_popup);
                                    builder.setCancelable(false);
                                    builder.setPositiveButton(R.string.login_login, 
                                       new DialogInterface.OnClickListener() {
                                           public void onClick(DialogInterface dialog, int whichButton) {
                                               dialog.dismiss();
                                               Intent intent = new Intent(RecentCallsDetailActivity.this, GBClientLoginActivity.class);
                                               intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                       | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                               CallServiceProxy.unbindCcpService();
                                               // 공유설정 세팅
                                               SettingUtil.setIsFreeLoginSignUp(getBaseContext(), true);
                                               SettingUtil.setIsFreeLogin(getBaseContext(), false);
                                               SettingUtil.setFromFreeLogin(getBaseContext(), true);
                                               
                                               SettingUtil.setIsFreeLoginYes(getBaseContext(), true);
                                               SettingUtil.setFreeLoginId(getBaseContext(), "");
                                               startActivity(intent);
                                               mActivityManager.finishAllActivity();
                                           }
                                       });
                                    builder.setNegativeButton(R.string.setting_cancel, 
                                       new DialogInterface.OnClickListener() {
                                           public void onClick(DialogInterface dialog, int whichButton) {
                                               dialog.dismiss();
                                               SettingUtil.setIsFreeLoginSignUp(getBaseContext(), false);
                                           }
                                       });
                                    builder.show();
                                }
                            }
                            break;
                        case 1:
                            // TT branch of the same flow, with the TT direct screen and no account
                            // or name extras.
                            if (SettingUtil.getIsSetSendOutPW(getApplicationContext()).equals("N")) {
                                Intent intent = new Intent(RecentCallsDetailActivity.this, GBClientCertifySendoutPWActivity.class);
                                startActivity(intent);
                            } else if (!SettingUtil.getIsFreeLogin(getBaseContext())) {
                                Intent intent = new Intent("com.priralio.GCAClient.setting.action.MORE_TT_DIRECT");
                                intent.putExtra("phonenum", mPhoneNumber.substring(mRealCountryNumberLength));
                                intent.putExtra("ncode", mCountryNumber);
                                startActivity(intent);
                            } else {
                                if (SettingUtil.getUserCredit(getBaseContext()) < 0) {
                                    Intent intent = new Intent("com.priralio.GCAClient.setting.action.MORE_TT_DIRECT");
                                    intent.putExtra("phonenum", mPhoneNumber.substring(mRealCountryNumberLength));
                                    intent.putExtra("ncode", mCountryNumber);
                                    startActivity(intent);
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(RecentCallsDetailActivity.this);
                                    builder.setTitle(R.string.setting_notify);
                                    builder.setIcon(R.drawable.ic_dialog_menu_generic);
                                    builder.setMessage(R.string.free_login_not_enough_credit_popup);
                                    builder.setCancelable(false);
                                    builder.setPositiveButton(R.string.login_login, 
                                       new DialogInterface.OnClickListener() {
                                           public void onClick(DialogInterface dialog, int whichButton) {
                                               dialog.dismiss();
                                               Intent intent = new Intent(RecentCallsDetailActivity.this, GBClientLoginActivity.class);
                                               intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                       | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                               CallServiceProxy.unbindCcpService();
                                               // 공유설정 세팅
                                               SettingUtil.setIsFreeLoginSignUp(getBaseContext(), true);
                                               SettingUtil.setIsFreeLogin(getBaseContext(), false);
                                               SettingUtil.setFromFreeLogin(getBaseContext(), true);
                                               SettingUtil.setIsFreeLoginYes(getBaseContext(), true);
                                               SettingUtil.setFreeLoginId(getBaseContext(), "");
                                               startActivity(intent);
                                               mActivityManager.finishAllActivity();
                                           }
                                       });
                                    builder.setNegativeButton(R.string.setting_cancel, 
                                       new DialogInterface.OnClickListener() {
                                           public void onClick(DialogInterface dialog, int whichButton) {
                                               dialog.dismiss();
                                               SettingUtil.setIsFreeLoginSignUp(getBaseContext(), false);
                                           }
                                       });
                                    builder.show();
                                }
                            }
                            break;
                    }
                }
            });
            builder.show();
        }
    }
    
    private void initViews() {
        Resources resources = getResources();
        // The root and title bar get bitmap backgrounds repeated horizontally, so they stretch
        // across any width without scaling the image.
        Bitmap b = BitmapFactory.decodeResource(resources, R.drawable.bg_nation_3_pattern_2);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, b);
        bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
        LinearLayout resultRoot = (LinearLayout) findViewById(R.id.recent_detail_root_container);
        resultRoot.setBackgroundDrawable(bitmapDrawable);
        
        b = BitmapFactory.decodeResource(resources, R.drawable.top_bg);
        bitmapDrawable = new BitmapDrawable(resources, b);
        bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        titleBar.setBackgroundDrawable(bitmapDrawable);
        
        mBackBtn = (ImageView) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(mOnClickListener);

        mNameView = (TextView) findViewById(R.id.text_view_recent_name);
        mPhoneNumberView = (TextView) findViewById(R.id.text_view_recent_number);
        // The phone view is set once here from the formatted local number; onResume may later copy
        // this text into the name view.
        mPhoneNumberView.setText(mCountryMgr.getDisplayNumber(mCountryNumber, mPhoneNumber.substring(mRealCountryNumberLength)));
        mEmailView = (TextView) findViewById(R.id.text_view_recent_email);
        // Cleared here; onResume and onQueryComplete later show the account id in it.
        mEmailView.setText("");
        mDivider = findViewById(R.id.view_divider);
        
        b = BitmapFactory.decodeResource(resources, R.drawable.bg_nation_3_pattern_2);
        bitmapDrawable = new BitmapDrawable(resources, b);
        bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
        mTTTransferContainer = (LinearLayout) findViewById(R.id.tt_trasfer_container);
        mTTTransferContainer.setOnClickListener(mOnClickListener);
        mCTTransferContainer = (LinearLayout) findViewById(R.id.ct_trasfer_container);
        mCTTransferContainer.setOnClickListener(mOnClickListener);
        mCallContainer = (LinearLayout) findViewById(R.id.call_container);
        mCallContainer.setOnClickListener(mOnClickListener);
        mNumberAddContainer = (LinearLayout) findViewById(R.id.number_add_container);
        mNumberAddContainer.setOnClickListener(mOnClickListener);
        mNumber_add_container_line = findViewById(R.id.number_add_container_line);
    }
    
    /**
     * One row of the send-gift list: a label, an icon resource, and an enable flag that starts
     * false until setEnable is called.
     */
    class GiftItem {
        
        public final String text;
        
        public final int icon;
        
        public boolean enable;
        
        public GiftItem(String _text, Integer _drawable) {
            text = _text;
            icon = _drawable;
        }
        
        public void setEnable(boolean enable) {
            this.enable = enable;
        }
        
        @Override
        public String toString() {
            // ArrayAdapter shows each item's toString, so this supplies the row label.
            return text;
        }
    }
    
    class SendGiftAdapter extends ArrayAdapter<GiftItem> {

        /**
         * Kept so getView can read each item's enable flag and icon by position.
         */
        private GiftItem[] mGiftItem;
        
        public SendGiftAdapter(Context context, GiftItem[] objects) {
            super(context, android.R.layout.select_dialog_item, android.R.id.text1, objects);
            mGiftItem = objects;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The base ArrayAdapter fills text1 with the item's label; the styling below is
            // applied on top.
            View view = super.getView(position, convertView, parent);
            TextView tv = (TextView) view.findViewById(android.R.id.text1);
            tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.more_information_btn_color));
            tv.setTextColor(getResources().getColorStateList(R.color.more_common_btn_text_color));
            // Disabled rows get a translucent grey and are marked clickable, so the row's text
            // view takes the touch and the dialog's own item click is not triggered. Enabled rows
            // are non-clickable so the click reaches the dialog.
            if (!mGiftItem[position].enable) {
                tv.setTextColor(Color.parseColor("#80505050"));
                tv.setEnabled(false);
                tv.setClickable(true);
            } else {
                tv.setEnabled(true);
                tv.setClickable(false);
            }
            
            tv.setCompoundDrawablesWithIntrinsicBounds(mGiftItem[position].icon, 0, 0, 0);
            // Converts 5 dp to pixels with rounding: at density 1.5 this is 7.5 + 0.5 = 8 px, and
            // at density 2.0 it is 10.5, truncated to 10 px.
            tv.setCompoundDrawablePadding((int) (5 * getResources().getDisplayMetrics().density + 0.5f));
            return view;
        }

    }

    /**
     * Runs the recent call log query in the background and hands the result to the adapter.
     */
    private final class QueryHandler extends AsyncQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            // A null cursor is ignored, and the adapter keeps its loading state and previous rows.
            if (c != null) {
                switch (token) {
                    case QUERY_TOKEN_RECENT_LIST:
                        // When no account is known yet and the first log row's recent_type is
                        // CREDIT_TRANSFER, its session_id is used as the account and the email
                        // view and button states are recomputed. Here the CT transfer container is
                        // enabled for any non-empty value.
                        if ((mAccountId == null || (mAccountId != null && mAccountId.equals(""))) && c.moveToNext()) {
                            if (c.getInt(PROJECTION_RECENT_TYPE_IDX) == CallInfo.CallType.CREDIT_TRANSFER.ordinal()) {
                                mAccountId = c.getString(PROJECTION_SESSION_ID_IDX);
                                if (mAccountId == null || (mAccountId != null && mAccountId.equals(""))) {
                                    mDivider.setVisibility(View.GONE);
                                }
                                mEmailView.setText(mAccountId);
                                if (TextUtils.isEmpty(mAccountId)) {
                                    mCTTransferContainer.setEnabled(false);
                                    if (mCountryMgr != null && mCountryMgr.isTTAvailalbeCountry(mCountryNumber) == 0) {
                                        mTTTransferContainer.setEnabled(false);
                                    } else {
                                        mTTTransferContainer.setEnabled(true);
                                    }
                                } else {
                                    mCTTransferContainer.setEnabled(true);
                                    if (mCountryMgr != null && mCountryMgr.isTTAvailalbeCountry(mCountryNumber) == 0) {
                                        mTTTransferContainer.setEnabled(false);
                                    } else {
                                        mTTTransferContainer.setEnabled(true);
                                    }
                                }
                            }
                        }
                        // Loading is cleared before the cursor swap, so an empty result now shows
                        // the empty state.
                        mAdapter.setLoading(false);
                        // changeCursor closes the previously held cursor, so each onResume query
                        // replaces, rather than accumulates, open cursors.
                        mAdapter.changeCursor(c);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Adapter for the {@link ListView} containing history items from the log.
     */
    private class RecentDetailAdapter extends ResourceCursorAdapter {

        /**
         * Starts true, so no empty state shows before the first query completes; it is toggled
         * through setLoading.
         */
        private boolean mLoading = true;
        
        /**
         * One Calendar reused by the constructor, getHeaderText, bindView and changeCursor; each
         * caller sets its time before reading, so no value carries over between calls.
         */
        private Calendar mCalendar = Calendar.getInstance();
        
        /**
         * Milliseconds in a day (24 × 60 × 60 × 1000 = 86,400,000), despite the name.
         */
        private final long DAY_OF_MICROTIME = 24*60*60*1000;
        
        /**
         * Local midnight of the current day in milliseconds, used as the reference point for the
         * Today and Yesterday headers.
         */
        private long mCurrentDayTimeInMillis = 0;
        
        private String mCreditLabel;
        
        public RecentDetailAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
            super(context, layout, c, autoRequery);
            mCreditLabel = getString(R.string.recent_list_credit_label);
            // Provisional value only, because rows arrive solely through changeCursor, which
            // recomputes midnight with HOUR_OF_DAY and SECOND also cleared before anything is
            // bound.
            mCalendar.set(Calendar.HOUR, 0);
            mCalendar.set(Calendar.MINUTE, 0);
            mCalendar.set(Calendar.MILLISECOND, 0);
            mCurrentDayTimeInMillis = mCalendar.getTimeInMillis();
        }

        /**
         * Maps the first argument to an icon: CALLTYPE_VOIP gives the calling icon,
         * CREDIT_TRANSFER and TALK_TIME_TRANSFER give the reception icon unless the second
         * argument is 2, and any other value returns 0, which clears the image.
         */
        private int getCallIcon(int log_type, int recent_type) {
            int id = R.drawable.gift_t_dispatch_icon_normal;
            if (log_type == CallInfo.CallType.CALLTYPE_VOIP.ordinal()) {
                id = R.drawable.calling_dispatch_icon_normal;
            } else if (log_type == CallInfo.CallType.CREDIT_TRANSFER.ordinal()) {
                if (recent_type != 2) {
                    id = R.drawable.gift_t_reception_icon_normal;
                }
            } else if (log_type == CallInfo.CallType.TALK_TIME_TRANSFER.ordinal()) {
                if (recent_type != 2) {
                    id = R.drawable.gift_t_reception_icon_normal;
                }
            } else {
                id = 0;
            }
            return id;
        }
        
        /**
         * Only the row at position 0 gets a header, built from its own date; every other row's
         * header is hidden.
         */
        private void bindHeader(ViewHolder viewHolder, Cursor c) {
            int position = c.getPosition();
            String headerText = null;
            if (position == 0) {
                headerText = getHeaderText(0, c.getLong(PROJECTION_DATE_IDX));
            }
            if (headerText == null) {
                viewHolder.header.setVisibility(View.GONE);
            } else {
                viewHolder.header.setVisibility(View.VISIBLE);
                viewHolder.header.setText(headerText);
            }
        }

        /**
         * Classifies curDate by its offset from mCurrentDayTimeInMillis. With midnight at M, M +
         * 3,600,000 is strictly inside (0, one day) and gives Today, and M − 3,600,000 gives
         * Yesterday. An offset of exactly 0 or of a full day or more falls through to
         * year/month/day, with the month converted to 1-based and no zero padding.
         */
        private String getHeaderText(long prevDate, long curDate) {
            final int prevRef = (int) (prevDate / DAY_OF_MICROTIME);
            final int curRef = (int) (curDate / DAY_OF_MICROTIME);
            String point = null;
            final long diff = curDate - mCurrentDayTimeInMillis;
            if (diff > 0 && diff < DAY_OF_MICROTIME) {
                point = mToday;
            } else if (diff < 0 && diff > -DAY_OF_MICROTIME){
                point = mYesterday;
            } else {
                mCalendar.setTime(new Date(curDate));
                point = mCalendar.get(Calendar.YEAR) + "/" + (mCalendar.get(Calendar.MONTH) + 1) + "/" + mCalendar.get(Calendar.DAY_OF_MONTH);
            }
            return point;

        }

        @Override
        public void bindView(View view, Context context, Cursor c) {
            final ViewHolder viewHolder = (ViewHolder) view.getTag();
            // Even rows are white and odd rows transparent, giving alternating row shading.
            if (c.getPosition()%2==0) {
                view.setBackgroundColor(Color.WHITE);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
                view.setDrawingCacheEnabled(false);
            }
            bindHeader(viewHolder, c);
            // Formats the call time on a 12-hour clock with zero-padded fields; for example, 14:07
            // becomes "02:07 PM".
            mCalendar.setTimeInMillis(c.getLong(PROJECTION_DATE_IDX));
            int hour = mCalendar.get(Calendar.HOUR);
            int minute = mCalendar.get(Calendar.MINUTE);
            int amPm = mCalendar.get(Calendar.AM_PM);
            
            String strHour = (hour < 10) ? "0" + hour : String.valueOf(hour);
            String strMinute = (minute < 10) ? "0" + minute : String.valueOf(minute);
            viewHolder.date.setText(strHour+":"+strMinute+" "+((amPm==Calendar.PM)?"PM":"AM"));
            // For credit-transfer rows, the duration column is prefixed with the credit label; for
            // every other row it is shown exactly as stored.
            if (c.getInt(PROJECTION_RECENT_TYPE_IDX) == CallInfo.CallType.CREDIT_TRANSFER.ordinal()) {
                viewHolder.duration.setText(mCreditLabel + " " + c.getString(PROJECTION_DURATION_IDX));
            } else {
                viewHolder.duration.setText(c.getString(PROJECTION_DURATION_IDX));
            }
            viewHolder.icon.setImageResource(getCallIcon(c.getInt(PROJECTION_RECENT_TYPE_IDX), c.getInt(PROJECTION_LOG_TYPE_IDX)));
        }

        @Override
        public void changeCursor(Cursor cursor) {
            // Midnight is recomputed for each new result set, so the Today and Yesterday headers
            // stay correct after the date changes while the screen is kept.
            mCalendar.setTime(new Date());
            mCalendar.set(Calendar.HOUR_OF_DAY, 0);
            mCalendar.set(Calendar.MINUTE, 0);
            mCalendar.set(Calendar.SECOND, 0);
            mCalendar.set(Calendar.MILLISECOND, 0);
            mCurrentDayTimeInMillis = mCalendar.getTimeInMillis();
            super.changeCursor(cursor);
        }

        @Override
        public boolean isEmpty() {
            if (mLoading) {
                // We don't want the empty state to show when loading.
                return false;
            } else {
                return super.isEmpty();
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v = super.newView(context, cursor, parent);
            // Rows consume all touches, so list items are not clickable.
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // Child views are looked up once per created row and cached in the tag, so bindView
            // can reuse them when rows are recycled.
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.date = (TextView) v.findViewById(R.id.text_view_call_date);
            viewHolder.duration = (TextView) v.findViewById(R.id.text_view_call_duration);
            viewHolder.header = (TextView) v.findViewById(R.id.text_view_header);
            viewHolder.icon = (ImageView) v.findViewById(R.id.image_view_icon);
            v.setTag(viewHolder);
            return v;
        }

        /**
         * Set to true before a query starts and when the activity stops, and to false when a
         * cursor arrives; isEmpty reads it.
         */
        void setLoading(boolean loading) {
            mLoading = loading;
        }

        /**
         * Holds the four child views of a list row, filled in newView and read in bindView and
         * bindHeader.
         */
        class ViewHolder {
            TextView date;
            TextView duration;
            TextView header;
            ImageView icon;
        }
    }
}
