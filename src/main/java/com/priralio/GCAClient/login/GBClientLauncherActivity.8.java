package com.priralio.GCAClient.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import com.google.analytics.tracking.android.MapBuilder;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.setting.SettingUtil;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Launcher activity that checks network state, reads and normalizes the line number, and picks
 * auto-login or the login screen. Steps are handed on through mHandler message codes.
 */
public class GBClientLauncherActivity extends Activity {
    private Handler mHandler;
    private Context mContext;
    private String mDeviceCountryIso;
    private String mDevicePhoneNumber;
    private String m_nCode = "";
    private Intent mDirectCallIntent;

    
    
    /**
     * Decides between automatic login and the login screen, using the stored settings.
     */
    protected void checkAutoLoginProcess() {
	int autoLogin = SettingUtil.getAutoLogin(mContext);
	log(false, "autoLogin : " + autoLogin);
	boolean tempAutoLogin = SettingUtil.getTempAutoLogin(mContext);
	log(false, "tempAutoLogin : " + tempAutoLogin);

	boolean firstLogin = SettingUtil.isFirstLogin(mContext);

	boolean isLogOut = SettingUtil.isLogOut(mContext);
	boolean isFacebookLogOut = SettingUtil.isFacebookLogOut(mContext);
	boolean isFacebookLogin = SettingUtil.isFacebookLogin(mContext);
	System.out.println("##### autoLogin : " + autoLogin);
	System.out.println("##### firstLogin: " + firstLogin);
	System.out.println("##### IsFacebookLogOut: " + isFacebookLogOut);
	System.out.println("##### IsLogOut: " + isLogOut);
	System.out.println("##### getCtnAuth: " + SettingUtil.getCtnAuth(this));
	// Automatic login needs all five conditions: the setting equal to 1, not a first login,
	// neither logout flag set, and CTN auth passed. The temporary flag below is the only other way
	// in.
	if (autoLogin == 1 && !firstLogin && !isFacebookLogOut && !isLogOut &&  SettingUtil.getCtnAuth(this)) {
	    System.out.println("########## : 1");
	    log(false, "Login ****");
	    // Facebook sessions post 4017 and others post 4002. In both cases the login flag is reset
	    // after the message is posted.
	    if(SettingUtil.isFacebookLogin(mContext)) {
		mHandler.sendEmptyMessage(4017);
		SettingUtil.setLoginFlag(mContext, false);
	    } else {
		mHandler.sendEmptyMessage(4002);
		SettingUtil.setLoginFlag(mContext, false);
	    }
	    
	} else if (tempAutoLogin) {
	    System.out.println("########## : 2");
	    log(false, "Login 3 ****");
	    log(false, "tempAutoLogin :" + tempAutoLogin);

	    if (isFacebookLogin) {
		System.out.println("########## : 2-1");
		log(false, "Login 4 ****");
		log(false, "IsFaceBookLogin :" + isFacebookLogin);
		mHandler.sendEmptyMessage(4017);
		SettingUtil.setLoginFlag(mContext, false);
	    } else {
		System.out.println("########## : 2-2");
		log(false, "Login 5 ****");
		mHandler.sendEmptyMessage(4002);
		SettingUtil.setLoginFlag(mContext, false);
	    }

	} else {
	    log(false, "Login 6 ****");
	    System.out.println("########## : 3");
	    
	    // A pending direct-call intent is reused as the login launch, so its extras reach
	    // GBClientLoginActivity. Without one, 4012 is posted after 1500 ms.
	    if (mDirectCallIntent != null) {
		System.out.println("########## : 3-1");
		mDirectCallIntent.setClass(this, GBClientLoginActivity.class);
		mDirectCallIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(mDirectCallIntent);
		finish();
	    } else {
		System.out.println("########## : 3-2");
		mHandler.sendEmptyMessageDelayed(4012, 1500);
	    }
	}
    }

    protected void checkCtnProcess() {
	// GetCtn
	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

	if (tm != null) {
	    log(false, "[ocube] tm data not null");
	} else {
	    log(false, "[ocube] tm data null");
	}

	if (tm.getNetworkCountryIso() != null) {
	    log(false, "[ocube] tm.getNetworkCountryIso() data not null[" + tm.getNetworkCountryIso() + "]");
	} else {
	    log(false, "[ocube] tm.getNetworkCountryIso() data null");
	}

	mDeviceCountryIso = tm.getNetworkCountryIso().toUpperCase();

	if (mDeviceCountryIso != null) {
	    log(false, "[ocube] mDeviceCountryIso data not null[" + mDeviceCountryIso + "]");
	} else {
	    log(false, "[ocube] mDeviceCountryIso data null");
	}

	try {
	    mDevicePhoneNumber = tm.getLine1Number();
	} catch (Exception e1) {
	    e1.printStackTrace();
	}

	log(false, "[ocube] mDevicePhoneNumber_debug 1 = [" + mDevicePhoneNumber + "]");
	if (mDevicePhoneNumber == null)
	    mDevicePhoneNumber = "";

	log(false, "[ocube] mDevicePhoneNumber_debug 2 = [" + mDevicePhoneNumber + "]");

	// The calling code is looked up from the SIM country, which replaces the upper-cased network
	// country read above.
	mDeviceCountryIso = tm.getSimCountryIso();
	log(false, "[ocube] mDeviceCountryIso_debug 3 = [" + mDeviceCountryIso + "]");

	m_nCode = SettingUtil.getNCode(mDeviceCountryIso);
	log(false, "[ocube] nCode_debug 4 = [" + m_nCode + "]");

	// Strips the country calling code from the line number. For "82" the trunk 0 is put back, so
	// "+821012345678" becomes "01012345678". Any other code just loses "+" and the code, so
	// "+15551234567" with code "1" becomes "5551234567".
	if (mDevicePhoneNumber.startsWith("+" + m_nCode)) {
	    log(false, "[ocube] nCode_debug 5 = [" + mDevicePhoneNumber + "] [" + m_nCode + "]");

	    if (m_nCode.equals("82")) {
		mDevicePhoneNumber = mDevicePhoneNumber.substring("+82".length());

		if (mDevicePhoneNumber.startsWith("0") == false) {
		    mDevicePhoneNumber = "0" + mDevicePhoneNumber;
		}
	    } else {
		mDevicePhoneNumber = mDevicePhoneNumber.substring(m_nCode.length() + 1);
	    }
	} else {
	    log(false, "[ocube] nCode_debug 6 = [" + mDevicePhoneNumber + "] [" + m_nCode + "]");

	    // A number without "+" that starts with the code loses it without a leading 0 being added,
	    // so "821012345678" becomes "1012345678". An empty code leaves the number unchanged.
	    if (mDevicePhoneNumber.startsWith(m_nCode)) {
		if (m_nCode != null && m_nCode.length() > 0) {
		    mDevicePhoneNumber = mDevicePhoneNumber.substring(m_nCode.length());
		}
	    }
	}

	log(false, "[ocube] nCode_debug 7 = [" + mDevicePhoneNumber + "] [" + m_nCode + "]");

	// Number and code are saved before the empty check, so an empty number is also stored.
	SettingUtil.saveCtn(mContext, mDevicePhoneNumber);
	SettingUtil.saveNCode(mContext, m_nCode);
	log(false, "putNcode_3: " + m_nCode);
	
	// An empty number means no usable line number was read. Stored user info is cleared and
	// GBClientCtnActivity takes over. Otherwise the number is checked against the existing users.
	if (mDevicePhoneNumber.equals("")) {
		SettingUtil.clearUserInfo(mContext);
	    Intent intent = new Intent(this, GBClientCtnActivity.class);
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
	    finish();
	} else {
		checkUserExist(m_nCode, mDevicePhoneNumber);
	}
    }

    protected void checkFirstTimeProcess() {
	checkFirstTime();
    }

    protected void checkNetworkStatus() {
	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	boolean roaming = tm.isNetworkRoaming();
	ConnectivityManager connm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo mobile = connm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	NetworkInfo wifi = connm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	boolean isData = false;

	// A failed reflective lookup leaves isData false, which leads to the "data disabled" dialog.
	if (android.os.Build.VERSION.SDK_INT >= 21) {
	    isData = ChkConnectMobile();
	} else {
	    // Older platforms expose the mobile data switch only through a hidden method
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    Method method;
	    try {
		method = Class.forName(cm.getClass().getName())
			.getDeclaredMethod("getMobileDataEnabled");

		method.setAccessible(true);
		isData = (Boolean) method.invoke(cm);
	    } catch (Exception e) {
	    }

	}

	// Wi-Fi goes ahead at once, whatever the roaming and mobile data state.
	if (wifi.isConnected()) {
	    mHandler.sendEmptyMessage(4013);
	} else {
	    // Roaming and local use follow the same pattern with different texts and skip flags. A
	    // charge warning appears unless skipped. If the data switch is on but mobile is not
	    // connected, an error dialog closes the launcher. If the switch is off, a dialog explains
	    // this and closes the launcher.
	    if (roaming) {
		if (isData) {
		    if (!SettingUtil.isRoamingDialogSkipped(mContext)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = LayoutInflater.from(this);
			View checkbox_layout = inflater.inflate(R.layout.checkbox, null);
			final CheckBox roamingDontShowAgain = (CheckBox) checkbox_layout.findViewById(R.id.skip);
			builder.setView(checkbox_layout);
			builder.setTitle(R.string.launcher_roaming_charge_alert_title);
			builder.setIcon(R.drawable.ic_dialog_menu_generic);
			builder.setMessage(R.string.launcher_roaming_charge_alert);
			builder.setCancelable(false);
			
			builder.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
				// The "don't show again" choice is saved only when the user accepts. Cancelling
				// ends the launcher without saving it.
				if (roamingDontShowAgain.isChecked()) {
				    SettingUtil.setRoamingDialogSkip(mContext, true);
				}
				dialog.dismiss();
				// Accepting the charge warning is not enough. The mobile network must also be
				// connected before 4013 is posted.
				if (mobile != null && mobile.isConnected()) {
				    mHandler.sendEmptyMessage(4013);
				} else {
				    AlertDialog.Builder builder = new AlertDialog.Builder(GBClientLauncherActivity.this);
				    builder.setTitle(R.string.launcher_network_error);
				    builder.setIcon(R.drawable.ic_dialog_menu_generic);
				    builder.setMessage(R.string.launcher_network_disconnected);
				    builder.setCancelable(false);
				    builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				        	dialog.dismiss();
				        	finish();
				            }
				    });
				    
				    builder.show();
				}
			    }

			});
			builder.setNegativeButton(R.string.string_popup_btn_cancel, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();			
				finish();
			    }
			});
			builder.show();
		    } else {
			// This is the skipped-dialog path. It makes the same connectivity check with no
			// prompt.
			if (mobile != null && mobile.isConnected()) {
			    mHandler.sendEmptyMessage(4013);
			} else {
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setTitle(R.string.launcher_network_error);
			    builder.setIcon(R.drawable.ic_dialog_menu_generic);
			    builder.setMessage(R.string.launcher_network_disconnected);
			    builder.setCancelable(false);
			    builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			        	dialog.dismiss();
			        	finish();
			            }
			    });
			    
			    builder.show();
			}
		    }
		} else {
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle(R.string.launcher_network_error);
		    builder.setIcon(R.drawable.ic_dialog_menu_generic);
		    builder.setMessage(R.string.launcher_data_network_disable_roaming);
		    builder.setCancelable(false);
		    builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		    	dialog.dismiss();
		    	finish();
		        }
		    });
		    
		    builder.show();
		}
	    } else {
		if (isData) {
		    if (!SettingUtil.isChargeDialogSkipped(mContext)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = LayoutInflater.from(this);
			View checkbox_layout = inflater.inflate(R.layout.checkbox, null);
			final CheckBox dontShowAgain = (CheckBox) checkbox_layout.findViewById(R.id.skip);
			builder.setView(checkbox_layout);
			builder.setTitle(R.string.launcher_charge_alert_title);
			builder.setIcon(R.drawable.ic_dialog_menu_generic);
			builder.setMessage(R.string.launcher_charge_alert);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
				if (dontShowAgain.isChecked()) {
				    SettingUtil.setChargeDialogSkip(mContext, true);
				}
				dialog.dismiss();
				if (mobile != null && mobile.isConnected()) {
				    mHandler.sendEmptyMessage(4013);
				} else {
				    AlertDialog.Builder builder = new AlertDialog.Builder(GBClientLauncherActivity.this);
				    builder.setTitle(R.string.launcher_network_error);
				    builder.setIcon(R.drawable.ic_dialog_menu_generic);
				    builder.setMessage(R.string.launcher_network_disconnected);
				    builder.setCancelable(false);
				    builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				        	dialog.dismiss();
				        	finish();
				            }
				    });
				    
				    builder.show();
				}
			    }

			});
			builder.setNegativeButton(R.string.launcher_popup_btn_cancel, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();			
				finish();
			    }
			});
			builder.show();
		    } else {
			if (mobile != null && mobile.isConnected()) {
			    mHandler.sendEmptyMessage(4013);
			} else {
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setTitle(R.string.launcher_network_error);
			    builder.setIcon(R.drawable.ic_dialog_menu_generic);
			    builder.setMessage(R.string.launcher_network_disconnected);
			    builder.setCancelable(false);
			    builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			        	dialog.dismiss();
			        	finish();
			            }
			    });
			    
			    builder.show();
			}
		    }
		} else {
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle(R.string.launcher_network_error);
		    builder.setIcon(R.drawable.ic_dialog_menu_generic);
		    builder.setMessage(R.string.launcher_data_network_disable_local);
		    builder.setCancelable(false);
		    builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		    	dialog.dismiss();
		    	finish();
		        }
		    });
		    // Only the local, data-off case offers a shortcut to network settings. The launcher
		    // finishes after opening them.
		    builder.setNegativeButton(R.string.launcher_network_setting, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	int version = android.os.Build.VERSION.SDK_INT;
			    	// Below API 16 the phone app's Settings screen is opened. Later versions open
			    	// MobileNetworkSettings from the same package.
			    	if(version< 16){			    		 
			    	        Intent dialIntent = new Intent("android.settings.NETWORK_OPERATOR_SETTINGS");
			    	        ComponentName cn = new ComponentName("com.android.phone", "com.android.phone.Settings");	    		 
			    	        dialIntent.setComponent(cn);
			    	        startActivity(dialIntent);  
							dialog.dismiss();
							finish();
			             }else{
			    	    Intent intent;
			    	    ComponentName comp = null;
			    	    comp = new ComponentName("com.android.phone", "com.android.phone.MobileNetworkSettings");
			    	    intent = new Intent("android.settings.NETWORK_OPERATOR_SETTINGS");
			    	    intent.addCategory(Intent.ACTION_MAIN);
			    	    intent.setComponent(comp);
			    	    startActivity(intent);
			    	    dialog.dismiss();	
			    	    finish();
			    	}
			    }
			});
		    
		    builder.show();
		}
	    }
	}	
    }
    
    protected void checkUpdate() {
	checkAppVersion();
    }

    
    Map<String, String> getReferrerMapFromUri(Uri uri) {
	MapBuilder referrerBuilder = new MapBuilder();
	// If no URI, return an empty packet.
	if (uri == null) {
	    return referrerBuilder.build();
	}

	// If the utm_source parameter is present, take the campaign parameters
	// from the URL.
	if (uri.getQueryParameter("utm_source") != null) {
	    referrerBuilder.setCampaignParamsFromUrl(uri.toString());
	    return referrerBuilder.build();
	}

	// Otherwise record a referral with the URI authority as its source.
	if (uri.getAuthority() != null) {
	    referrerBuilder.set("&cm", "referral");
	    referrerBuilder.set("&cs", uri.getAuthority());
	}

	return referrerBuilder.build();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	switch(requestCode){
	// Only RESULT_OK is acted on. Any other result leaves the launcher running with the stored
	// auth result unchanged.
	case 9797:
	    if (resultCode == RESULT_OK) {
		System.out.println("@@@@@@@@@@@@@@@@@ : " + data.getExtras().get("auth_result"));
		// An "auth_result" of exactly "OK" continues the login. Anything else, including a missing
		// value, stores a failed result.
		if("OK".equals((String) data.getExtras().get("auth_result"))){
		    SettingUtil.setAuthResult(mContext, true);
		    startLoginFlow();
		}else{
		    SettingUtil.setAuthResult(mContext, false);
		    // On failed auth the task is sent back, the activity finishes and the process is
		    // killed, so nothing else in the app keeps running.
		    moveTaskToBack(true);
		    finish();
		    android.os.Process.killProcess(android.os.Process.myPid());
		}
		
	    }
	    break;
	}
	super.onActivityResult(requestCode, resultCode, data);
    }
}
