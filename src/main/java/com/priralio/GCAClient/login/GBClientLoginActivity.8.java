package com.priralio.GCAClient.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.LoggingBehavior;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.priralio.GCAClient.DialtactsActivity;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.AppActivityManager;
import com.priralio.GCAClient.contacts.ContactsDataManager;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.setting.Sha512Hasher;
import com.priralio.GCAClient.ui.ClientPhoneApp;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GBClientLoginActivity extends Activity {
	// 디버깅 로그 출력 (log Tag)
	private static final String TAG = GBClientLoginActivity.class.getSimpleName();

	private static final int SHOW_PERMISSION_DIALOG = 4022;

	private static final int START_CTN_ACTIVITY = 3001;

	private Context mContext;

	private AppActivityManager mActivityManager = AppActivityManager
			.getInstance();

	// Progress Dialog.
	Dialog mProgressDialog;

	//로그인 버튼
	private Button mLoginBtn;

	//패스워드
	private EditText mPasswordEditText;

	//ID 
	private EditText mIdEditText;
	//Domain
	private EditText mDomainEditText;

	//페이스북Auth
	private LoginButton mFaceBookLoginBtn;
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	private ContactsDataManager mDataMgr = null;

	private int mDomainIndex = 0;

	private String mSelectDomain = "";

	private boolean isForeground;
	private int mMissedDialog;
	private Intent mDirectCallIntent;
	private String mIsRooting;
	private String mIsRootingRandomCode;
	final String[] infoProjection;

	
	private class IdTextWatcher implements TextWatcher {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (s.toString().length() > 0
					&& mPasswordEditText.getText().toString().length() > 0) {
				if (mDomainIndex != 0) {
					mLoginBtn.setEnabled(true);
				} else {
					//정규표현식
					if(mDomainEditText.getText().toString().matches(".*\\p{Alnum}{2,}(\\.\\p{Alnum}+){1,2}$.*")) {
						mLoginBtn.setEnabled(true);
					}else {
						mLoginBtn.setEnabled(false);
					}
				}
			} else {
				mLoginBtn.setEnabled(false);
			}

		}

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
	}

	/**
	 * Mirrors IdTextWatcher. Here `s` is the password text, and the ID is read from its field.
	 */
	private class PasswordTextWatcher implements TextWatcher {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (s.toString().length() > 0
					&& mIdEditText.getText().toString().length() > 0) {
				if (mDomainIndex != 0) {
					mLoginBtn.setEnabled(true);
				} else {
					//정규표현식
					if(mDomainEditText.getText().toString().matches(".*\\p{Alnum}{2,}(\\.\\p{Alnum}+){1,2}$.*")) {
						mLoginBtn.setEnabled(true);
					}else {
						mLoginBtn.setEnabled(false);
					}
				}
			} else {
				mLoginBtn.setEnabled(false);
			}

		}

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
	}

	/**
	 * Acts only while domain index 0 is selected. With a preset domain the login button is left as
	 * the ID and password watchers set it.
	 */
	private class DomainTextWatcher implements TextWatcher {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (mDomainIndex == 0) {
				//정규표현식
				if(s.toString().matches(".*\\p{Alnum}{2,}(\\.\\p{Alnum}+){1,2}$.*")) {
					if (mPasswordEditText.getText().toString().length() > 0
							&& mIdEditText.getText().toString().length() > 0) {
						mLoginBtn.setEnabled(true);
					} else {
						mLoginBtn.setEnabled(false);
					}
				}else {
					mLoginBtn.setEnabled(false);
				}
			}

		}

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		public void call(Session session, SessionState state,
				Exception exception) {
			checkFacebookSession();
		}
	}

	private class LoginResult {

		String code;
		String mac;
		String detailcode;
		String credit;
		String point;
		String agentcode;
		String virnumber;
		String lang;
		String failcnt;
		String loginable;
		String gnrt;
		String smtpNo;
		String smtpMgmtNo;
		String smtpRegiYn;
		String GashRegYn;
		String cupnChrgYn;

		/**
		 * Arguments are positional. The last two arrive as cupnChrgYn then GashRegYn, which is the
		 * reverse of the field order, so callers must follow the parameter list.
		 */
		public LoginResult(String code, String mac, String detailcode,
				String credit, String point, String agentcode,
				String virnumber, String lang, String failcnt,
				String loginable, String gnrt, String smtpNo,
				String smtpMgmtNo, String smtpRegiYn, String cupnChrgYn,
				String GashRegYn) {
			super();
			this.code = code;
			this.mac = mac;
			this.detailcode = detailcode;
			this.credit = credit;
			this.point = point;
			this.agentcode = agentcode;
			this.virnumber = virnumber;
			this.lang = lang;
			this.failcnt = failcnt;
			this.loginable = loginable;
			this.gnrt = gnrt;
			this.smtpNo = smtpNo;
			this.smtpMgmtNo = smtpMgmtNo;
			this.smtpRegiYn = smtpRegiYn;
			this.cupnChrgYn = cupnChrgYn;
		}

	}

	private class FaceBookLoginResult {

		String code;
		String mac;
		String detailcode;
		String credit;
		String point;
		String agentcode;
		String virnumber;
		String lang;
		String failcnt;
		String loginable;
		String gnrt;
		String fbPwYn;
		String GashRegYn;

		public FaceBookLoginResult(String code, String mac, String detailcode,
				String credit, String point, String agentcode,
				String virnumber, String lang, String failcnt,
				String loginable, String gnrt, String fbPwYn, String GashRegYn) {
			super();
			this.code = code;
			this.mac = mac;
			this.detailcode = detailcode;
			this.credit = credit;
			this.point = point;
			this.agentcode = agentcode;
			this.virnumber = virnumber;
			this.lang = lang;
			this.failcnt = failcnt;
			this.loginable = loginable;
			this.gnrt = gnrt;
			this.fbPwYn = fbPwYn;
			this.GashRegYn = GashRegYn;
		}

	}

	private class DelayChgPwdResult {

		String code;
		String detailcode;

		public DelayChgPwdResult(String code, String detailcode) {
			super();
			this.code = code;
			this.detailcode = detailcode;
		}

	}

	private class DeviceInfoResult {
		String code;

		public DeviceInfoResult(String code) {
			super();
			this.code = code;
		}
	}

	private int mCheckPermissionCount;
	private int mRequestPermissionCount;
	private AlertDialog.Builder mPermissionDlg;
	private boolean mIsPermissionDlgShow;

	private Handler mHandler;

	

	/**
	 * The fixed text is passed through encryptString, wrapped in fixed prefix and suffix markers,
	 * then hashed with Sha512Hasher. The input never changes, so the result differs between calls
	 * only if encryptString does.
	 */
	private String buildReservePassword() {

		String outData;
		String reverveData = encryptString("sample.user@mail.example");
		log(false, "ReverveData : " + reverveData);
		outData = "1a2b" + reverveData + "3c4d";
		log(false, "outData : " + outData);
		final Sha512Hasher rSaulHash = new Sha512Hasher();
		rSaulHash.GetSha512(outData);
		String reservePassWord = rSaulHash.getResult();
		log(false, "Reserve_PassWord created");
		return reservePassWord;

	}

	/**
	 * Clears the cached token as well as closing, so a later launch cannot reopen the session from
	 * the token cache. A session that is already closed is left as the active session.
	 */
	private void logoutFacebookSession() {
		Session session = Session.getActiveSession();
		if (session != null && !session.isClosed()) {
			session.closeAndClearTokenInformation();
			Session.getActiveSession().close();
			Session.setActiveSession(null);
			log(false, "Logout.......");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SettingUtil.userCreate(this);

		mContext = getBaseContext();
		
		// Must precede any setContentView call, or Android throws AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mDataMgr = new ContactsDataManager(mContext);

		// Registered here and removed in onDestroy; the two calls must stay paired.
		mActivityManager.addLoginActivity(this);
		initLayout();
		Intent intent = getIntent();
		// Kept only when launched with "fromHome" set. Otherwise mDirectCallIntent stays null.
		if(intent != null && intent.getBooleanExtra("fromHome", false)) {
			mDirectCallIntent = intent;
		}
		mIsRooting = SettingUtil.getRootingState();
		log(false,"IsRooting : " + mIsRooting);

		// On a rooted device the process ends here. The Facebook and permission dialog setup below
		// never runs, so mPermissionDlg stays null.
		if(mIsRooting.equals("Y") == true) {
			Toast.makeText(mContext,""+ mContext.getString(R.string.login_fail_rooting),
					Toast.LENGTH_SHORT).show();

			finish();
			android.os.Process.killProcess(android.os.Process.myPid());

		}else {
			// The rooting flag with getRandomCode(5) appended.
			mIsRootingRandomCode = mIsRooting + SettingUtil.getRandomCode(5);
			log(false, "IsRootingRandomCode : " + mIsRootingRandomCode);

			// Relies on initLayout having bound mDomainEditText.
			mSelectDomain = mDomainEditText.getText().toString();
			log(false, "SelectDomain_1 : " + mSelectDomain);

			//페이스북
			com.facebook.Settings
					.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
			Session session = Session.getActiveSession();

			if (session == null) {
				if (savedInstanceState != null) {
					session = Session.restoreSession(this, null, statusCallback
							, savedInstanceState);
				}
				if (session == null) {
					session = new Session(this);
				}
				Session.setActiveSession(session);
				// A token cached from an earlier run is reopened with read permissions
				// "basic_info" and "email".
				if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
					Session.OpenRequest openRequest = new Session.OpenRequest(this);
					openRequest.setPermissions(Arrays.asList("basic_info", "email"));
					openRequest.setCallback(statusCallback);
					session.openForRead(openRequest);
				}
			}
			// Runs right after the restore above, so every creation of this screen ends with no
			// open Facebook session.
			logoutFacebookSession();


			try {
				PackageInfo info = getPackageManager().getPackageInfo("com.priralio.GCAClient", 
						PackageManager.GET_SIGNATURES);
				// Logs a Base64 SHA-1 digest of each signing certificate. Base64 flag 0 is
				// DEFAULT, which appends a newline. Failures are only printed and do not stop
				// onCreate.
				for (Signature signature : info.signatures) {
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
					
					log(false, "KeyHash:" + Base64.encodeToString(md.digest(), 0));
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			
			Session session2 = Session.getActiveSession();
			// After logoutFacebookSession the active session is null or not open, so the click
			// listener is normally installed.
			if (session2 == null || session2.isOpened() == false) {
				mFaceBookLoginBtn.setOnClickListener(new View.OnClickListener(){public void onClick(View v) {
					
					openFacebookSession();
					
				}});
			}

			//Google Analytics 적용
			ClientPhoneApp.getGaTracker().set(Fields.SCREEN_NAME, TAG);
		
			
			mPermissionDlg  = new AlertDialog.Builder(this);
			mPermissionDlg.setTitle(R.string.setting_notify);
			mPermissionDlg.setMessage(R.string.permission_check);
			// Not cancelable, so the user must pick a button. Both buttons move the task back,
			// finish and kill the process.
			mPermissionDlg.setCancelable(false);
			mPermissionDlg.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mIsPermissionDlgShow = false;
					moveTaskToBack(true);												//태스크를 백그라운드로 이동
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());			//APP 프로세스 종료

					//설정버튼
					SettingUtil.openAppSettings(mContext);

				}
			});
			mPermissionDlg.setNegativeButton(R.string.card_title_call_ended_voip,
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mIsPermissionDlgShow = false;
						moveTaskToBack(true);												//태스크를 백그라운드로 이동
						finish();
						android.os.Process.killProcess(android.os.Process.myPid());			//APP 프로세스 종료
					}
			});
		}


	}



	private class DomainAdapter extends ArrayAdapter<String> {
		private Context mContext;
		private List<String> domains;
		
		private String domain;

		public DomainAdapter(Context context, int textViewResourceId,
				List<String> doms) {
			super(context, textViewResourceId, doms);
			this.mContext = context;
			domains = doms;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			// Reuses the recycled row when one is given and inflates only when convertView is
			// null.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.select_domain_radio_item, parent, false);
			}

			domain = domains.get(position);

			TextView domain_text = (TextView) v.findViewById(R.id.domain);
			domain_text.setText(domain);

			return v;
		}

	}
	
	Map<String, String> getReferrerMapFromUri(Uri uri) {
	    MapBuilder paramsMap = new MapBuilder();
	    // If no URI, return an empty Map.
	    if (uri == null) {
	      return paramsMap.build();
	    }

	    // Source is the only required campaign field. No need to continue if not
	    // present.
	    if (uri.getQueryParameter("utm_source") != null) {
	      //
	      // Construct a Campaign from the over-loaded "referrer" query parameter
	      // using the
	      // Google Analytics supported "Campaign Tracking" parameters.
	      //
	      paramsMap.setCampaignParamsFromUrl(uri.toString());
	    } else if (uri.getAuthority() != null) {
	      // Set campaign medium to "referral" and the source to the referring
	      // authority
	      // (web host) e.g. "www.example.com"
	      paramsMap.set("&cm", "referral");
	      paramsMap.set("&cs", uri.getAuthority());
	    }

	    return paramsMap.build();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result from the request with code 3000. A positive credit in column 1 of the first
		// user-info row marks the launch as coming from sign-up.
		if(requestCode == 3000 && resultCode == 3123)
		{
			SettingUtil.updateJoinState(mContext);
			
			float credit = 0;
			Cursor cur = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO,
					infoProjection, null, null, null);
			if (cur != null) {
				if (cur.moveToFirst() && cur.getCount() > 0) {
					credit = cur.getFloat(1);
				}
				cur.close();
			}
			
			Intent intent = new Intent(GBClientLoginActivity.this,
					DialtactsActivity.class);
			// Reuses a DialtactsActivity already on the stack instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);

			//회원가입 크레딧 표시 및 삭제
			if (credit > 0)
				intent.putExtra("fromsignup", true);
			else
				intent.putExtra("fromsignup", false);

			startActivity(intent);
			finish();
		}
		// These checks are separate ifs, not else-ifs, so each request code is tested even after
		// finish() above.
		if(requestCode == START_CTN_ACTIVITY) {
			String auth = "";
			System.out.println("onActivityResult :START_CTN_ACTIVITY @@@@@@@@@@@@@@@@!!!!! : " + data);
			if(data != null) {
				auth = data.getStringExtra("authyn");
			}
			
			System.out.println("onActivityResult :START_CTN_ACTIVITY @@@@@@@@@@@@@@@@!!!!! : " + auth);
			
			// Comparing from the constant keeps a missing extra (null) from throwing. Any value
			// other than "Y" leaves this screen open.
			if("Y".equals(auth)) {
				
				SettingUtil.setCtnAuthorized(this, true);
				SettingUtil.updateJoinState(mContext);
				
				Intent intent = new Intent(GBClientLoginActivity.this,
						DialtactsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}			
		}
		// Forwards the Facebook login result. This assumes an active session exists at this point.
		if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			Session.getActiveSession().onActivityResult(this, requestCode,
					resultCode, data);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mActivityManager.removeLoginActivity(this);

		// Dismissing here keeps the dialog's window from leaking after the activity is gone.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		log(true, "onPause()");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		boolean isExec = false;



		// Request codes 0 to 3 are phone, contacts, storage and location. A result array whose
		// length is not 1 leaves the stored flag unchanged, but still counts as a request.
		switch (requestCode) {
		case 0:
			if(grantResults != null && grantResults.length == 1){
				if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
					SettingUtil.setPhonePermissionGranted(mContext, true);
					isExec = true;
				}else
				{
					SettingUtil.setPhonePermissionGranted(mContext, false);
					isExec = false;
				}
			}


			mRequestPermissionCount++;
			// A grant moves on to the next permission prompt and skips the all-permissions check
			// below.
			if(isExec)
			{
				showPermissionDialog();
				return;
			}

			break;
		case 1:
			if(grantResults != null && grantResults.length == 1){
				if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
					SettingUtil.setContactsPermissionGranted(mContext, true);
					isExec = true;
				}else
				{
					SettingUtil.setContactsPermissionGranted(mContext, false);
					isExec = false;
				}
			}

			mRequestPermissionCount++;
			if(isExec)
			{
				showPermissionDialog();
				return;
			}

			break;
		case 2:

			if(grantResults != null && grantResults.length == 1){
				if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
					SettingUtil.setStoragePermissionGranted(mContext, true);
					isExec = true;
				}else
				{
					SettingUtil.setStoragePermissionGranted(mContext, false);
					isExec = false;
				}
			}

			mRequestPermissionCount++;
			if(isExec)
			{
				showPermissionDialog();
				return;
			}

			break;
		// Location never triggers another prompt, whether granted or not.
		case 3:

			if(grantResults != null && grantResults.length == 1){
				if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
					SettingUtil.setLocationPermissionGranted(mContext, true);
				}else
				{
					SettingUtil.setLocationPermissionGranted(mContext, false);
				}
			}

			mRequestPermissionCount++;
			break;
		default:
			break;
		}

		// When any permission is still missing, the permission dialog is queued and both counters
		// restart from zero.
		if(SettingUtil.hasAllPermissions(mContext)== false)
		{
			mHandler.sendEmptyMessage(SHOW_PERMISSION_DIALOG);
			mRequestPermissionCount = 0;
			mCheckPermissionCount = 0;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		log(true, "onResume()");
		
		ClientPhoneApp.getGaTracker().send(MapBuilder.createAppView().build());
		//Google Analytics: Campaign Tracking
	    Intent appLaunchIntent = getIntent();
	    Uri uri = appLaunchIntent.getData();
	    log(false,"Tracking_URL : " + uri);
		
		//Google Analytics: Campaign Tracking
	    MapBuilder.createAppView().setAll(getReferrerMapFromUri(uri));
		
		isForeground = true;
        // A dialog id held over while the screen was in the background is replayed now that it is
        // in the foreground.
        if(mMissedDialog != 0)
        {
            mHandler.sendEmptyMessage(mMissedDialog);
        }
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the session so that restoreSession in onCreate can rebuild it after recreation.
        Session.saveSession(Session.getActiveSession(), outState);
    }

	@Override
	protected void onStart() {
		super.onStart();
		
		log(true, "onStart()...");
		//페이스북
		if (Session.getActiveSession() != null)
			Session.getActiveSession().addCallback(statusCallback);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		log(true, "onStop()");
		//페이스북
		if (Session.getActiveSession() != null)
			Session.getActiveSession().removeCallback(statusCallback);
	}

}
