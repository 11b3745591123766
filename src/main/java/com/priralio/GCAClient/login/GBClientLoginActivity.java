package com.priralio.GCAClient.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;
import com.priralio.GCAClient.AppActivityManager;
import com.priralio.GCAClient.PushMessageListData;
import com.priralio.GCAClient.contacts.ContactsDataManager;
import java.util.ArrayList;

/**
 * This class implements Activity UI for Login.
 */
@SuppressWarnings("deprecation")
public class GBClientLoginActivity extends Activity {

	/**
	 * Forwards Facebook session state changes to the activity.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		/**
		 * The session, state and exception arguments are all dropped, so onSessionStateChanged
		 * gets none of them and cannot tell which change fired.
		 */
		@Override
		public void call(Session session, SessionState state, Exception e) {
			GBClientLoginActivity.this.onSessionStateChanged();
		}
	}

	private static final String TAG = GBClientLoginActivity.class
			.getSimpleName();

	private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";

	public static final int LOGIN_RESULT = 2000;
	public static final int PS_START_GET_DOCUMENT = 2002;
	
	private static final byte FLAG_FINISH = 1;

	/**
	 * Static, so these flags are shared by every instance of this activity and outlive a recreated
	 * activity for as long as the process lives.
	 */
	private static boolean sIsOKed = false;
	private static boolean sIsChecked = false;

	private CheckBox mAutoLogin;
	private TextView mDescriptionTextView;
	private Intent mDirectCallIntent;
	private Button mDomainBtn;
	AlertDialog mDomainDialog;
	private EditText mDomainEditText;
	private String[] mDomains;
	private LoginButton mFaceBookLoginBtn;
	private TextView mForgotIDTextView;
	private TextView mForgotPasswordTextView;
	private EditText mIdEditText;
	private Button mLoginBtn;
	private EditText mPasswordEditText;
	private AlertDialog.Builder mPermissionDlg;
	Dialog mProgressDialog;
	private Button mSignupBtn;

	/**
	 * Field initializers run when the object is constructed, so this lookup happens before any
	 * lifecycle callback.
	 */
	private AppActivityManager mActivityManager = AppActivityManager.getInstance();
	/**
	 * The callback is an inner class, so it holds a reference to this activity instance.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * 0xFACE is 64206, well away from the other int constants here (2000 to 3123), so it cannot
	 * equal any of them.
	 */
	private static final int FACEBOOK_LOGIN = 0xFACE;
	private Context mContext;

	private ContactsDataManager mDataMgr = null;
	ProgressDialog mChargeRetryDialog = null;
	private int mDomainIndex = 0;
	private String mLoginID = "";
	private String mLoginPW = "";
	private String mSelectDomain = "";
	private String mvalidationCode = "";
	private String mAccessToken = "";
	private long mClickTime = 0L;

	/**
	 * These finals have no initializer, so Java requires every constructor to assign each one
	 * exactly once.
	 */
	private final int LOGIN_PROCESS;
	private final int LOGIN_FAILED_MESSAGE;
	private final int SERVER_TIME_OUT_MESSAGE;
	private final int LOGIN_FAILED_CODE1;
	private final int LOGIN_FAILED_CODE2;
	private final int LOGIN_FAILED_CODE3;
	private final int LOGIN_FAILED_CODE4;
	private final int LOGIN_FAILED_CODE5;
	private final int LOGIN_FAILED_CODE6;
	private final int LOGIN_FAILED_CODE7;
	private final int LOGIN_FAILED_CODE9;
	private final int LOGIN_SHORT_PW;
	private final int LOGIN_FAILED_CODE16;
	private final int LOGIN_FAILED_CODE17;
	private final int LOGIN_FAILED_CODE10;
	private final int LOGIN_FAILED_CODE11;
	private final int LOGIN_FAILED_CODE12;
	private final int LOGIN_FAILED_CODE13;
	private final int NO_FACEBOOK_EMAIL;
	private final int LOGIN_FAILED_CODE19;
	private final int LOGIN_FAILED_CODE20;
	private final int LOGIN_FAILED_CODE21;
	private final int LOGIN_DELAY_CHG_PWD;
	private static final int START_SIGNUP_ACTIVITY = 3000;
	private static final int START_CTN_ACTIVITY = 3001;
	private final int LOGIN_ROOTING_PROCESS;
	private final int CHECK_PERMISSION_POP;
	private static final int SIGNUP_COMPLETE = 3123;
	private int mFocus;
	private long mLocaleIndex;
	private long mTempLocaleIndex;
	ArrayList<PushMessageListData> mPushMessageListDataList;
	private int mMissedDialog;
	private boolean isForeground;
	private int mSelectPosition;

	private String mIsRooting;

	private String mIsRootingRandomCode;

	private String mIdValue;
	private String mPasswordValue;
	/**
	 * Like the constants above, these finals must be assigned once in every constructor.
	 */
	final String[] infoProjection;
	final int USER_ID_INDEX;
	final int CREDIT_INDEX;
	final int BONUS_POINT_INDEX;

	private int mCheckPermissionCount;
	private int mRequestPermissionCount;
	private boolean mIsPermissionDlgShow;
	private Handler mHandler;
	/**
	 * Final, so each handler is fixed at construction and cannot be replaced later.
	 */
	private final Handler handler;
	private final Handler signup_handler;
	private final Handler pushMessageListHandler;
	private final Handler deviceInfoHandler;
	private final Handler validationhandler;

}
