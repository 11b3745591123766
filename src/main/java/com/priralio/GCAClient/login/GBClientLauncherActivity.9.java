package com.priralio.GCAClient.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.MapBuilder;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.ui.ClientPhoneApp;
import com.priralio.GCAClient.ui.ContactsMain;
import com.priralio.GCAClient.ui.ErrorReporter;

public class GBClientLauncherActivity extends Activity {

	private Context mContext;
	private Handler mHandler;
	private String mIsRooting = "";
	
	Dialog mProgressDialog;
	private int mMissedDialog;	
	private boolean mIsPause;
	private boolean isForeground;

	private int mRequestPermissionCount;
	private int mCheckPermissionCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log(true, "onCreate()...");
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mContext = getBaseContext();

		if(SettingUtil.isFirstRun(mContext)) {
			applyLocaleIndex();
		} else {
			SettingUtil.LOCALE_INDEX = SettingUtil.loadLocaleIndex(mContext);
			SettingUtil.showLocaleSelection(GBClientLauncherActivity.this);
		}

		setContentView(R.layout.launch_splash);
		
		mIsRooting = SettingUtil.checkRooting();	
		log(false, "IsRooting : "+mIsRooting);
		if(mIsRooting.equals("Y")){
			Toast.makeText(getApplicationContext(), R.string.login_fail_rooting, Toast.LENGTH_SHORT).show();
			finish();	
		}		
		if (!SettingUtil.isAuthInfoSet(mContext)) {			
			Intent intent = new Intent();
			intent.setClass(GBClientLauncherActivity.this, GBClientAuthInfoActivity.class);
			// request code for the auth info setup screen
			startActivityForResult(intent, 9797);
		} else {
			startMainFlow();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mIsPause = true;
		isForeground = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 0:
				boolean isGrantedPhone = false;
				if(grantResults != null && grantResults.length == 1) {
					if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
						SettingUtil.setPhonePermission(mContext, true);
						isGrantedPhone = true;
					} else {
						SettingUtil.setPhonePermission(mContext, false);
						isGrantedPhone = false;
					}
				}
				mRequestPermissionCount++;
				if(isGrantedPhone) {
					proceedAfterPermission();
					return;
				}
				break;
			case 1:
				boolean isGrantedContacts = false;
				if(grantResults != null && grantResults.length == 1) {
					if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
						SettingUtil.setContactsPermission(mContext, true);
						isGrantedContacts = true;
					} else {
						SettingUtil.setContactsPermission(mContext, false);
						isGrantedContacts = false;
					}
				}
				mRequestPermissionCount++;
				if(isGrantedContacts) {
					proceedAfterPermission();
					return;
				}
				break;
			case 2:
				boolean isGrantedStorage = false;
				if(grantResults != null && grantResults.length == 1) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						SettingUtil.setStoragePermission(mContext, true);
						isGrantedStorage = true;
					} else {
						SettingUtil.setStoragePermission(mContext, false);
						isGrantedStorage = false;
					}
				}
				mRequestPermissionCount++;
				if(isGrantedStorage) {
					proceedAfterPermission();
					return;
				}
				break;
			case 3:
				boolean isGrantedLocation = false;
				if(grantResults != null && grantResults.length == 1) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						SettingUtil.setLocationPermission(mContext, true);
						isGrantedLocation = true;
					} else {
						SettingUtil.setLocationPermission(mContext, false);
						isGrantedLocation = false;
					}
				}
				mRequestPermissionCount++;
				if(isGrantedLocation) {
					proceedAfterPermission();
					return;
				}
				break;
			case 4:
				boolean isGrantedCamera = false;
				if(grantResults != null && grantResults.length == 1) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						SettingUtil.setCameraPermission(mContext, true);
						isGrantedCamera = true;
					} else {
						SettingUtil.setCameraPermission(mContext, false);
						isGrantedCamera = false;
					}
				}
				mRequestPermissionCount++;
				if(isGrantedCamera) {
					proceedAfterPermission();
					return;
				}
				break;
			case 5:
				boolean isGrantedSMS = false;
				if(grantResults != null && grantResults.length == 1) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						SettingUtil.setSmsPermission(mContext, true);
						isGrantedSMS = true;
					} else {
						SettingUtil.setSmsPermission(mContext, false);
						isGrantedSMS = false;
					}
				}
				mRequestPermissionCount++;
				if(isGrantedSMS) {
					proceedAfterPermission();
					return;
				}
				break;
			case 6:
				boolean isGrantedAccounts = false;
				if(grantResults != null && grantResults.length == 1) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						SettingUtil.setAccountPermission(mContext, true);
						isGrantedAccounts = true;
					} else {
						SettingUtil.setAccountPermission(mContext, false);
						isGrantedAccounts = false;
					}
				}
				mRequestPermissionCount++;
				if(isGrantedAccounts) {
					proceedAfterPermission();
					return;
				}
				break;
			case 7:
				if(grantResults != null && grantResults.length == 1) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						SettingUtil.setOverlayPermission(mContext, true);
					} else {
						SettingUtil.setOverlayPermission(mContext, false);
					}
				}
				mRequestPermissionCount++;
				break;
		}
		if(SettingUtil.isPermissionFlowDone(mContext)) {
			boolean getisfirstTime = SettingUtil.isFirstRun(mContext);
			log(false, "get_isfirstTime_1 : " + getisfirstTime);

			if(getisfirstTime) {
				checkCtnProcess();
			} else {
				if(!getisfirstTime) {
					checkUserExist(SettingUtil.getSeverPushNCode(mContext), SettingUtil.getSeverPushCtn(mContext));
				}
			}
		} else {
			// not all permissions granted
			mHandler.sendEmptyMessage(4021);
		}
		mRequestPermissionCount = 0;
		mCheckPermissionCount = 0;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		ClientPhoneApp.getGaTracker().send(MapBuilder.createAppView().build());

		Intent intent = getIntent();

		Uri intentUri = intent.getData();
		log(false, "Tracking_URL : " + intentUri);
		if( intentUri == null || !intentUri.toString().startsWith("tel:")) {
			MapBuilder.createAppView().setAll(getReferrerMapFromUri(intentUri));
		}
		
		mIsPause = false;
		isForeground = true;
		if (mMissedDialog != 0) {
			mHandler.sendEmptyMessage(mMissedDialog);
		}
		
		if ((Build.VERSION.SDK_INT < 21) && ContactsMain.DEBUG) {
			ErrorReporter.deleteStaleLogs();
		}
		AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
	}

	@Override
	protected void onStart() {
		log(false, "onStart......");
		super.onStart();
	}

	@Override
	protected void onStop() {
		log(false, "onStop......");
		super.onStop();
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
		String gnrt;
		String smtpNo;
		String smtpMgmtNo;
		String smtpRegiYn;
		String cupnChrgYn;
		String GashRegYn;
		String flag;

		public LoginResult(String code, String mac, String detailcode,
						   String credit, String point, String agentcode,
						   String virnumber, String lang, String gnrt,
						   String smtpNo, String smtpMgmtNo, String smtpRegiYn,String cupnChrgYn,String GashRegYn,String flag) {
			this.code = code;
			this.mac = mac;
			this.detailcode = detailcode;
			this.credit = credit;
			this.point = point;
			this.agentcode = agentcode;
			this.virnumber = virnumber;
			this.lang = lang;
			this.gnrt = gnrt;
			this.smtpNo = smtpNo;
			this.smtpMgmtNo = smtpMgmtNo;
			this.smtpRegiYn = smtpRegiYn;
			this.cupnChrgYn = cupnChrgYn;
			this.GashRegYn = GashRegYn;
			this.flag = flag;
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
				String virnumber, String lang, String failcnt, String loginable,
				String gnrt, String fbPwYn,String GashRegYn) {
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

	private class FreeLoginResult {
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

		public FreeLoginResult(String code, String mac, String detailcode,
				String credit, String point, String agentcode,
				String virnumber, String lang, String failcnt, String loginable,
				String gnrt, String fbPwYn,String GashRegYn) {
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

	private class IsRegularMemberResult {
		String code;
		String detailcode;

		public IsRegularMemberResult(String code, String detailcode) {
			this.code = code;
			this.detailcode = detailcode;
		}
	}

	private class VerRequestResult {
		String code;
		String version;
		String update;

		public VerRequestResult(String code, String version, String update) {
			this.code = code;
			this.version = version;
			this.update = update;
		}
	}

	private class DeviceInfoResult {
		String code;

		public DeviceInfoResult(String code) {
			this.code = code;
		}
	}

	private class DelayChgPwdResult {
		String code;
		String detailcode;

		public DelayChgPwdResult(String code, String detailcode) {
			this.code = code;
			this.detailcode = detailcode;
		}
	}
}
