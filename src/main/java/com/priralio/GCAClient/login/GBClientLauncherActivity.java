package com.priralio.GCAClient.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.animation.Animation;
import android.widget.ImageView;
import com.priralio.GCAClient.PushMessageListData;
import com.priralio.GCAClient.contacts.ContactsDataManager;
import java.util.ArrayList;

/**
 * Holds startup state: stored credentials, permission-dialog tracking and several message
 * handlers.
 */
public class GBClientLauncherActivity extends Activity {

    /**
     * A compile-time constant, unlike the message and request codes below, which are set per
     * instance.
     */
    private static final int REQUEST_AUTH_NOTI = 9797;

    private final static String TAG = GBClientLauncherActivity.class
            .getSimpleName();
    private static final String SCREEN_LABEL = "GBClientLauncherActivity";

    private Context mContext;
    private ImageView mLauncherBackground;
    private ImageView mLauncherSpinnerBlack;
    private Animation mSpinnerAnimation;
    private AlertDialog.Builder mPermissionDlg;

    private int mSettingsUmcPasswordRock;

    private String mLoginID;
    private String mLoginPW;
    private byte[] mProvisionPW;
    private String mCurrentVerVal;
    private String mDeviceCountryIso;
    private String mDevicePhoneNumber;
    private ContactsDataManager mDataMgr = null;
    /**
     * These start as empty strings rather than null, so string calls on them work before any value
     * is assigned.
     */
    private String mIsRooting = "";
    private String mIsRootingRandomCode = "";
    private String m_nCode = "";
    private boolean mIsPermissionDlgShow = false;

    // Message and request codes, assigned in the constructor
    private final int CHECK_NETWORK_STATUS;
    private final int CHECK_FIRST_TIME_PROCESS;
    private final int LOGIN_PROCESS;
    private final int SERVER_TIME_OUT_MESSAGE;
    private final int LOGIN_FAILED_MESSAGE;
    private final int LOGIN_FAILED_CODE1;
    private final int LOGIN_FAILED_CODE2;
    private final int LOGIN_FAILED_CODE3;
    private final int LOGIN_FAILED_CODE4;
    private final int LOGIN_FAILED_CODE5;
    private final int LOGIN_FAILED_CODE6;
    private final int LOGIN_FAILED_CODE7;
    private final int LOGIN_FAILED_CODE19;
    private final int LOGIN_FAILED_CODE20;
    private final int LOGIN_FAILED_CODE21;
    private final int START_LOGIN_ACTIVITY;
    private final int CHECK_UPDATE;
    private final int VER_REQUEST_FAILED_MESSAGE;
    private final int MANDATORY_UPDATE;
    private final int OPTIONAL_UPDATE;
    private final int FACEBOOK_LOGIN_PROCESS;
    private final int LOGIN_FAILED_CODE9;
    private final int LOGIN_FAILED_CODE16;
    private final int LOGIN_FAILED_CODE17;
    private final int CHECK_PERMISSION_POP;
    private final int REQUEST_APP_SETTINGS;
    private final static String CAMPAIGN_SOURCE_PARAM = "utm_source";

    /**
     * Both counters start at zero.
     */
    private int mCheckPermissionCount;
    private int mRequestPermissionCount;

    /**
     * Member types are string codes, so compare them with equals(), not ==.
     */
    public static final String sFREE_MEMBER = "1";
    public static final String sREGULAR_MEMBER = "2";
    public static final String sNON_REGULAR_MEMBER = "0";
    //NotificationManager
    NotificationManager mNotificationMgr;
    private boolean mIsPause;

    private Intent mDirectCallIntent;
    private boolean mfromnotice;

    Dialog mProgressDialog;
    /**
     * Fixed for the life of the instance once the constructor assigns it.
     */
    private final boolean DEBUG;
    private boolean isForeground;
    private int mMissedDialog;
    ArrayList<PushMessageListData> mPushMessageListDataList;

    private Handler mHandler;

    // Projection and column indexes for the stored user info
    final String[] infoProjection;
    /**
     * These indexes must match the column positions in infoProjection; reordering the projection
     * without updating them reads the wrong columns.
     */
    final int USER_ID_INDEX;
    final int USER_PASSWORD_INDEX;
    final int PROVISION_PASSWORD_INDEX;

    /**
     * Each of these handlers must be assigned exactly once in every constructor, unlike mHandler,
     * which can be replaced later.
     */
    private final Handler ver_handler;
    private final Handler handler;
    private final Handler pushMessageListHandler;
    private final Handler deviceInfoHandler;
    private final Handler signup_handler;
    private final Handler IsRegularMember_handler;
    private final Handler freeLogin_handler;

}
