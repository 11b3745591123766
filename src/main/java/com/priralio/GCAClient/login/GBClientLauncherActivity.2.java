package com.priralio.GCAClient.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.priralio.GCAClient.DialtactsActivity;
import com.priralio.GCAClient.GCAClientNotiReceiver;
import com.priralio.GCAClient.PushMessageListData;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.SessionManager;
import com.priralio.GCAClient.contacts.GBContactsCountryProvider;
import com.priralio.GCAClient.service.CallServiceProxy;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.ui.CallLauncher;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class GBClientLauncherActivity extends Activity {

	private Context mContext;
	private AlertDialog.Builder mPermissionDlg;
	Dialog mProgressDialog;
	private String mIsRooting = "";
	private String mIsRootingRandomCode = "";
	private String m_nCode = "";
	private boolean mIsPermissionDlgShow = false;

	private final int CHECK_NETWORK_STATUS = 4000;
	private final int CHECK_FIRST_TIME_PROCESS = 4001;
	private final int LOGIN_PROCESS = 4002;
	private final int SERVER_TIME_OUT_MESSAGE = 4003;
	private final int LOGIN_FAILED_MESSAGE = 4004;
	private final int LOGIN_FAILED_CODE1 = 4005;
	private final int LOGIN_FAILED_CODE2 = 4006;
	private final int LOGIN_FAILED_CODE3 = 4007;
	private final int LOGIN_FAILED_CODE4 = 4008;
	private final int LOGIN_FAILED_CODE5 = 4009;
	private final int LOGIN_FAILED_CODE6 = 4010;
	private final int LOGIN_FAILED_CODE7 = 4011;
	private final int LOGIN_FAILED_CODE19 = 4026;
	private final int LOGIN_FAILED_CODE20 = 4024;
	private final int LOGIN_FAILED_CODE21 = 4025;
	private final int START_LOGIN_ACTIVITY = 4012;

	private String mLoginID = "";
	private String mLoginPW = "";
	
	private byte[] mProvisionPW = null;

	private String mDevicePhoneNumber;

	private final boolean DEBUG = false;

	private boolean isForeground = false;
	
	ArrayList<PushMessageListData> mPushMessageListDataList = SettingUtil.mPushMessageListDataList;

	private int mMissedDialog = 0;

	private Intent mDirectCallIntent;
	
	//version up check block
	private final int CHECK_UPDATE = 4013;
	private final int VER_REQUEST_FAILED_MESSAGE = 4014;
	private final int MANDATORY_UPDATE = 4015;
	private final int OPTIONAL_UPDATE = 4016;
	private String mCurrentVerVal;

	private final int FACEBOOK_LOGIN_PROCESS = 4017;
	private final int LOGIN_FAILED_CODE9 = 4018;
	private final int LOGIN_FAILED_CODE16 = 4019;
	private final int LOGIN_FAILED_CODE17 = 4020;
	private final int CHECK_PERMISSION_POP = 4021;
	private final int REQUEST_APP_SETTINGS = 4022;
	private int mCheckPermissionCount = 0;
	private int mRequestPermissionCount = 0;
	

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			System.out.println("##### mHandler : " + msg);
			switch (msg.what) {
				case CHECK_NETWORK_STATUS:
				{
					checkNetworkStatus();
					break;
				}
				case CHECK_FIRST_TIME_PROCESS:
				{
					checkFirstTimeProcess();
					break;
				}
				case LOGIN_PROCESS:
				{
					sendLogout();
					break;
				}
				case SERVER_TIME_OUT_MESSAGE:
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBClientLauncherActivity.this);
					builder.setTitle(R.string.launcher_network_error);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.login_server_no_response_summary);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									Intent k = new Intent	(GBClientLauncherActivity.this, GBClientLoginActivity.class);
									k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
									startActivity(k);
									finish();
								}
							});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = SERVER_TIME_OUT_MESSAGE;
					}
					break;
				}
				case LOGIN_FAILED_MESSAGE:
				{
					log(true,"LOGIN_FAILED");
					break;
				}
				case LOGIN_FAILED_CODE1:
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBClientLauncherActivity.this);
					builder.setTitle(R.string.setting_notify);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.signup_fail_code1);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									Intent k = new Intent	(GBClientLauncherActivity.this, GBClientLoginActivity.class);
									k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
									startActivity(k);
									finish();
								}
							});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = LOGIN_FAILED_CODE1;
					}
					break;
				}
				case LOGIN_FAILED_CODE2:
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBClientLauncherActivity.this);
					builder.setTitle(R.string.setting_notify);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.signup_fail_code2);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									Intent k = new Intent	(GBClientLauncherActivity.this, GBClientLoginActivity.class);
									k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );				
									startActivity(k);
									finish();
								}
							});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = LOGIN_FAILED_CODE2;
					} 
					break;
				}
				case LOGIN_FAILED_CODE3:
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBClientLauncherActivity.this);
					builder.setTitle(R.string.setting_notify);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.signup_fail_code3);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									Intent k = new Intent	(GBClientLauncherActivity.this, GBClientLoginActivity.class);
									k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
									startActivity(k);
									finish();
								}
							});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = LOGIN_FAILED_CODE3;
					}
					break;
				}
				case LOGIN_FAILED_CODE4:
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBClientLauncherActivity.this);
					builder.setTitle(R.string.setting_notify);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.signup_fail_code4);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									Intent k = new Intent	(GBClientLauncherActivity.this, GBClientLoginActivity.class);
									k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
									startActivity(k);
									finish();
								}
							});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = LOGIN_FAILED_CODE4;
					}
					break;
				}
				case LOGIN_FAILED_CODE5:
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBClientLauncherActivity.this);
					builder.setTitle(R.string.setting_notify);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.signup_fail_code5);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									Intent k = new Intent	(GBClientLauncherActivity.this, GBClientLoginActivity.class);
									k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
									startActivity(k);
									finish();
								}
							});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = LOGIN_FAILED_CODE5;
					}
					break;
				}
				case LOGIN_FAILED_CODE6:
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBClientLauncherActivity.this);
					builder.setTitle(R.string.setting_notify);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.signup_fail_code6);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									Intent k = new Intent	(GBClientLauncherActivity.this, GBClientLoginActivity.class);
									k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
									startActivity(k);
									finish();
								}
							});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = LOGIN_FAILED_CODE6;
					}
					break;
				}
				case LOGIN_FAILED_CODE7:
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBClientLauncherActivity.this);
					builder.setTitle(R.string.setting_notify);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.signup_fail_code7);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									Intent k = new Intent	(GBClientLauncherActivity.this, GBClientLoginActivity.class);
									k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
									startActivity(k);
									finish();
								}
							});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = LOGIN_FAILED_CODE7;
					}
					break;
				}
				case START_LOGIN_ACTIVITY:
				{
					Intent k = new Intent	(GBClientLauncherActivity.this, GBClientLoginActivity.class);
					k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
					startActivity(k);
					finish();
					break;
				}
				case CHECK_UPDATE :
				{
					checkUpdate();
					break;
				}
				case VER_REQUEST_FAILED_MESSAGE:
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBClientLauncherActivity.this);
					builder.setTitle(R.string.launcher_network_error);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.login_server_no_response_summary);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									finish();
								}
							});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = VER_REQUEST_FAILED_MESSAGE;
					}
					break;
				}
				case MANDATORY_UPDATE:
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBClientLauncherActivity.this);
					builder.setTitle(R.string.update_title);
					builder.setMessage(R.string.update_mandatory_message);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									intent.setData(Uri.parse("market://details?id=com.priralio.GCAClient"));
									startActivity(intent); 
									dialog.dismiss();
									finish();
								}
							});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = MANDATORY_UPDATE;
					}
					break;
				}
				case OPTIONAL_UPDATE:
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBClientLauncherActivity.this);
					builder.setTitle(R.string.update_title);
					builder.setMessage(R.string.update_optional_message);
					builder.setCancelable(false);

					builder.setPositiveButton(R.string.update_optional_later, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mHandler.sendEmptyMessageDelayed(CHECK_FIRST_TIME_PROCESS, 0);
							dialog.dismiss();
						}
					});

					builder.setNegativeButton(R.string.update_optional_now, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.setData(Uri.parse("market://details?id=com.priralio.GCAClient"));
							startActivity(intent); 
							dialog.dismiss();
							finish();
						}
					});

					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = OPTIONAL_UPDATE;
					}
					break;
				}
				case FACEBOOK_LOGIN_PROCESS :
				{
					faceBookLoginProcess();
					break;
				}
				
				case LOGIN_FAILED_CODE16:
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBClientLauncherActivity.this);
					builder.setTitle(R.string.launcher_network_error);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.login_server_error_16);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									Intent k = new Intent (GBClientLauncherActivity.this, GBClientLoginActivity.class);
									k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
									startActivity(k);
									finish();
								}
							});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = LOGIN_FAILED_CODE16;
					}
					break;
				}
					
				case LOGIN_FAILED_CODE17:
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBClientLauncherActivity.this);
					builder.setTitle(R.string.launcher_network_error);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.login_server_error_17);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									Intent k = new Intent	(GBClientLauncherActivity.this, GBClientLoginActivity.class);
									k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
									startActivity(k);
									finish();
								}
							});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = LOGIN_FAILED_CODE17;
					}
					break;
				}
				
				case CHECK_PERMISSION_POP:
				{
					log (false, "Show_CHECK_PERMISSION_POP");
					
					if(isForeground){
						
						if(mIsPermissionDlgShow == false) {
							mIsPermissionDlgShow = true;
							mPermissionDlg.create().show();
							
							if(SettingUtil.isPermissionGranted(mContext))
								mPermissionDlg.create().dismiss();
							
							mMissedDialog = 0;
						}
					} else {
						mMissedDialog = CHECK_PERMISSION_POP;
					}
					
					break;
				}
				
				
				case LOGIN_FAILED_CODE20: { //9 error code
					if(mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
					log(true,"LOGIN_FAILED_CODE20");
					AlertDialog.Builder builder = new AlertDialog.Builder(GBClientLauncherActivity.this);
					builder.setTitle(R.string.setting_notify);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.login_server_error_20);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent k = new Intent(GBClientLauncherActivity.this, GBClientLoginActivity.class);
								k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
								startActivity(k);
								finish();
							}
						});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = LOGIN_FAILED_CODE20;
					}
					break;
				}

				case LOGIN_FAILED_CODE21: { //21 error code
					AlertDialog.Builder builder = new AlertDialog.Builder(GBClientLauncherActivity.this);
					builder.setTitle(R.string.setting_notify);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.login_server_error_21);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							Intent k = new Intent(GBClientLauncherActivity.this, GBClientLoginActivity.class);
							k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
							startActivity(k);
							finish();
						}	
					});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = LOGIN_FAILED_CODE21;
					}
					break;
				}

				case LOGIN_FAILED_CODE19: { //19 error code
					if(mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
					log(true,"LOGIN_FAILED_CODE19");
					AlertDialog.Builder builder = new AlertDialog.Builder(GBClientLauncherActivity.this);
					builder.setTitle(R.string.setting_notify);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.login_server_error_19);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent k = new Intent(GBClientLauncherActivity.this, GBClientFindPasswordActivity.class);
								k.putExtra("userid", mLoginID);
								startActivity(k);
							}
						});

					builder.setNegativeButton(R.string.launcher_popup_change_later, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								delayPasswordProcess2();
							}
						});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = LOGIN_FAILED_CODE19;
					}
					break;
				}
			}
		}
	};

	final String[] infoProjection = new String[]
	{
				"user_id",
				"user_password",
				"pw_for_provision"
	};
	
	final int USER_ID_INDEX = 0;
	final int USER_PASSWORD_INDEX = 1;
	final int PROVISION_PASSWORD_INDEX = 2;
	
	//version up check block
	private final Handler ver_handler = new Handler() {

		public void handleMessage(Message msg) {
			String code = msg.getData().getString("CODE");
			String lastVersion = msg.getData().getString("VERSION");
			String mandatoryUpdate = msg.getData().getString("UPDATE");

			if(code.equals("success")) {
				String currentVersion[] = mCurrentVerVal.split("\\."); 
				String lastVersions[] = lastVersion.split("\\."); 
				int current = Integer.parseInt(currentVersion[0])*100+Integer.parseInt(currentVersion[1])*10+Integer.parseInt(currentVersion[2]);
				int last = Integer.parseInt(lastVersions[0])*100+Integer.parseInt(lastVersions[1])*10+Integer.parseInt(lastVersions[2]);
				
				boolean isUpdate;
				if(current  < last ) isUpdate = true;
				else isUpdate = false;
			
				if(!isUpdate) {
					mHandler.sendEmptyMessageDelayed(CHECK_FIRST_TIME_PROCESS, 0);
				} else {
					if(mandatoryUpdate.toUpperCase().equals("Y")) {
						mHandler.sendEmptyMessage(MANDATORY_UPDATE);
					} else {
						String optionalVersion = SettingUtil.getSavedVersion(mContext);
						if(optionalVersion == null) {
							SettingUtil.saveVersion(mContext, lastVersion);
							mHandler.sendEmptyMessage(OPTIONAL_UPDATE);
						} else if(optionalVersion.equals(lastVersion)) {
							//이미 알린 버전이면 다시 알림창을 띄우지 않는다.
							mHandler.sendEmptyMessageDelayed(CHECK_FIRST_TIME_PROCESS, 0);
						} else {
							SettingUtil.saveVersion(mContext, lastVersion);
							mHandler.sendEmptyMessage(OPTIONAL_UPDATE);
						}
					}
				}
			} else {
				mHandler.sendEmptyMessageDelayed(CHECK_FIRST_TIME_PROCESS, 0);
			}
		}
	};
	
	//login block
	private final Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			String code = msg.getData().getString("CODE");
			String mac = msg.getData().getString("MAC");
			String message_code = msg.getData().getString("DETAIL_CODE");	
			String credit = msg.getData().getString("CREDIT");
			String point = msg.getData().getString("POINT");
			String agentCode = msg.getData().getString("AGENT_CODE");
			String virNumber = msg.getData().getString("VIR_NUMBER");
			String lang = msg.getData().getString("LANG");
			String gnrt = msg.getData().getString("GNRT");
			String smtp_number = msg.getData().getString("SMTP_NUMBER");			/* SMTP 번호 신규 */
			String smtp_mgnumber = msg.getData().getString("SMTP_MG_NUMBER");	/* SMTP 번호 변경 */
			String smtp_regi_yn = msg.getData().getString("SMTP_REGI_YN");		/* SMTP 여부 */
			String cupn_chrg_yn = msg.getData().getString("CUPN_CHRG_YN");		/* 쿠폰 충전 여부 */
			
			String flag = msg.getData().getString("FLAG");
			if(code.equals("success")) {
				SessionManager.startSession();

				SettingUtil.setLoginState(mContext, false);
				
				if(gnrt != null && gnrt.equals("1")) {
					SettingUtil.setMemberFlag(mContext, true);
				} else if(gnrt != null && gnrt.equals("2")) {
					SettingUtil.setMemberFlag(mContext, false);
				}

				SettingUtil.resetSettings(mContext);	//설정값 리셋
				SettingUtil.clearCache(mContext);			//캐쉬 삭제
				/* SMTP 번호 설정(신규) */
				SettingUtil.setSmtpNumber(mContext, smtp_number);
				/* SMTP 번호 설정(변경) */
				SettingUtil.setSmtpMgNumber(mContext, smtp_mgnumber);
				/* SMTP 여부 설정  */
				if(smtp_regi_yn.equals("Y"))	SettingUtil.setSmtpRegistered(mContext, true);
				else if(smtp_regi_yn.equals("N"))	SettingUtil.setSmtpRegistered(mContext, false);
				
				ContentValues values = new ContentValues();
				values.put( "user_id", mLoginID);
				values.put( "user_password", mLoginPW);

				values.put( "mac", mac);
				values.put( "credit", credit);
				values.put( "bonus_point", point);
				values.put( "agent_code", agentCode);
				values.put( "vir_number", virNumber);
				
				values.put( "pw_for_provision", mProvisionPW);
				
				mContext.getContentResolver().insert(GBClientSettingDBProvider.CONTENT_URI_USERINFO
						, values);

				CallServiceProxy.initCcp();

				initAfterLogin();
				
				SettingUtil.saveLoginId(mContext, mLoginID);

				
			} else {
				log(true,"code:" + code +"\nmac:" +mac + "\ndetail_code:" +  message_code
						+ "\ncredit: " +credit
						+ "\npoint: " +point
						+ "\nagent code :" +agentCode);
				if(message_code == null) {
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				} else {
					if(message_code.equals("1")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE1);
					} else if(message_code.equals("2")) {			
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE2);
					} else if(message_code.equals("3")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE3);
					} else if(message_code.equals("4")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE4);
					} else if(message_code.equals("5")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE5);
					} else if(message_code.equals("6")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE6);
					} else if(message_code.equals("7")) {			
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE7);

					} else if(message_code.equals("9")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE20);
					} else if(message_code.equals("19")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE19);
					} else if(message_code.equals("21")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE21);
					} else {
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					}
				}
			}
		}	
	};
	

	private final Handler pushMessageListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String code = msg.getData().getString("CODE");
			
			Intent i = new Intent(GBClientLauncherActivity.this, DialtactsActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			if(code.equals("success")) {
				log(true,"get Push Message list success !! ");
				int size = mPushMessageListDataList.size();
				
				SettingUtil.setBadgeCount(mContext, size);
				if(size != 0){
					log(true,"list size not 0");
					i.putExtra("needNoti", true);
				} else {
					i.putExtra("needNoti", false);
				}
				
			} else {
				//failed
				SettingUtil.setBadgeCount(mContext, GCAClientNotiReceiver.mBadgeCount);
				i.putExtra("needNoti", false);
			}
			if(mDirectCallIntent  == null) {
				startActivity(i);
			} else {
				String country_hex_name = mDirectCallIntent.getStringExtra("countryNumber");
				String country_code = mDirectCallIntent.getStringExtra("countryCode");
				String Account = mDirectCallIntent.getStringExtra("calleeAccount");
				String input_number = PhoneNumberUtils.getNumberFromIntent(mDirectCallIntent, getApplicationContext());
				CallLauncher.setDirectCall(false);
				CallLauncher.launchCall(GBClientLauncherActivity.this, 0, country_hex_name, country_code, input_number, Account);
			}
			finish();
		}
	};
	
	
	
	private final Handler deviceInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String code = msg.getData().getString("CODE");
			
			if(code.equals("success")) {
				log(true,"device Info code :" + code);
			} else {
				log(true,"device Info code :" + code);
			}
			
			requestPushMessageList();
			
		}
	};
	

	//faceBookLogin add 
	private final Handler signup_handler = new Handler() {

		public void handleMessage(Message msg) {
			String code = msg.getData().getString("CODE");
			String mac = msg.getData().getString("MAC");
			String message_code = msg.getData().getString("DETAIL_CODE");	
			String gnrt = msg.getData().getString("GNRT");	
			String credit = msg.getData().getString("CREDIT");
			String point = msg.getData().getString("POINT");
			String agentCode = msg.getData().getString("AGENT_CODE");
			String virNumber = msg.getData().getString("VIR_NUMBER");
			String lang = msg.getData().getString("LANG");
			String failCount = msg.getData().getString("FAILCNT");
			String loginable = msg.getData().getString("LOGINABLE");
			mIsRooting = SettingUtil.getRootingStatus();
			
			log(false, "IsRooting : " + mIsRooting);
			
			mIsRootingRandomCode = mIsRooting + SettingUtil.generateRandomCode(5);
			
			log(false, "IsRootingRandomCode : " + mIsRootingRandomCode);

			if(code.equals("success")) {
				log(true, "FaceBookLoginProcess() end !!!!");

				if(gnrt != null && gnrt.equals("1")) {
					SettingUtil.setMemberFlag(mContext, true);
				} else if(gnrt != null && gnrt.equals("2")) {
					SettingUtil.setMemberFlag(mContext, false);
				}
				
				if(mProgressDialog != null && mProgressDialog.isShowing())	mProgressDialog.dismiss();

				byte[] pwProvision = null;
				
				try {
					pwProvision = rotateAndSwapHalves(mLoginID).toString().getBytes();
					
				} catch (Exception e) {
					e.printStackTrace();
				}

				ContentValues values = new ContentValues();
				values.put( "user_id", mLoginID);
				values.put( "user_password", mLoginPW);

				values.put( "mac", mac);
				values.put( "credit", credit);
				values.put( "bonus_point", point);
				
				values.put( "agent_code", agentCode);
				values.put( "vir_number", virNumber);
				
				values.put( "pw_for_provision", pwProvision);
				
				mContext.getContentResolver().insert(GBClientSettingDBProvider.CONTENT_URI_USERINFO
						, values);

				CallServiceProxy.initCcp();
				
				initAfterLogin();

			} else {
				logoutFacebookSession();				
				
				if(message_code == null) {
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				} else {
					if(message_code.equals("1")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE1);
					} else if(message_code.equals("2")) {	
						Message msgData = mHandler.obtainMessage();
						msgData.what = LOGIN_FAILED_CODE2;
						msgData.arg1 = Integer.parseInt(failCount);
						mHandler.sendMessage(msgData);
					} else if(message_code.equals("3")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE3);
					} else if(message_code.equals("4")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE4);
					} else if(message_code.equals("5")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE5);
					} else if(message_code.equals("6")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE6);
					} else if(message_code.equals("7")) {			
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE7);
					}  else {
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					}
				}
				
			}
		}	
	};
	
	
	//faceBookLogin add
	private final Handler IsRegularMember_handler  = new Handler() {

		public void handleMessage(Message msg) {

			if(mProgressDialog != null && mProgressDialog.isShowing())	mProgressDialog.dismiss();

			String code = msg.getData().getString("CODE");
			String detail_code = msg.getData().getString("DETAIL_CODE");
			
			SettingUtil.saveDetailCode(mContext, detail_code);
			
			System.out.println("@@@@@@@@@@@@@@@@@@@ code : " + code);
			
			if(code.equals("success")) {
				System.out.println("#######################" + " getCtn : " + SettingUtil.getCtn(mContext));
				if(SettingUtil.getCtn(mContext).equals("")) {
					Intent k = new Intent(GBClientLauncherActivity.this, GBClientCtnActivity.class);
					k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(k);
					finish();
				} else {
					System.out.println("#######################" + " detail_code : " + detail_code);
					System.out.println("#######################" + " getFirstTimeStatus : " + SettingUtil.getFirstTimeStatus(mContext));
					System.out.println("#######################" + " getHomeFirstTimeStatus : " + SettingUtil.getHomeFirstTimeStatus(mContext));
					
					SettingUtil.setFirstTimeStatus(mContext, false);
					
					if(detail_code.equals("0")) {
						SettingUtil.setHomeFirstTimeStatus(mContext, true);
						
						if(SettingUtil.getFirstTimeStatus(mContext)) {
							Intent k = new Intent(GBClientLauncherActivity.this, GBClientCtnActivity.class);
							k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(k);
							finish();
						} else {		//자동로그인 설정여부 확인
							if( !SettingUtil.hasLoginInfo(mContext) ){
								Intent k = new Intent	(GBClientLauncherActivity.this, GBClientLoginActivity.class);
								startActivity(k);
								finish();
							} else {
								Intent k = new Intent	(GBClientLauncherActivity.this, GBClientLoginActivity.class);
								startActivity(k);
								finish();
							}
						}
					} else if(detail_code.equals("1")) {
						SettingUtil.setHomeFirstTimeStatus(mContext, true);
						if(SettingUtil.getFirstTimeStatus(mContext)) {
							Intent k = new Intent(GBClientLauncherActivity.this, GBClientCtnActivity.class);
							k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(k);
							finish();
						} else {		//자동로그인 설정여부 확인
							if( !SettingUtil.hasLoginInfo(mContext) ){
								
								SettingUtil.setAutoLogin(mContext, false);
								if(SettingUtil.getLoginId(mContext).equals("")){
									Intent k = new Intent	(GBClientLauncherActivity.this, GBClientLoginActivity.class);
									startActivity(k);
									finish();
								} else {
									requestFreeLogin();
								}
							} else {
								SettingUtil.setAutoLogin(mContext, false);								
								
								Intent k = new Intent	(GBClientLauncherActivity.this, GBClientLoginActivity.class);
								startActivity(k);
								finish();
							}
						}
					} else if(detail_code.equals("2")) {
						System.out.println("@@@@@@@@@@@@@@@" + " : " + SettingUtil.getFirstTimeStatus(mContext));
						SettingUtil.setHomeFirstTimeStatus(mContext, false);
						SettingUtil.setAutoLogin(mContext, false);
						
						checkAutoLoginProcess();				
					}
				}
			} else {
				
				System.out.println("@@@@@@@@@@@@@@@@@@@" + " getCtn : " + SettingUtil.getCtn(mContext));
				if(SettingUtil.getCtn(mContext).equals("")) {
					Intent k = new Intent(GBClientLauncherActivity.this, GBClientCtnActivity.class);
					k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(k);
					finish();
				} else {
					SettingUtil.setAutoLogin(mContext, false);
					
					log(false, "DevicePhoneNumber : " + mDevicePhoneNumber);
					
					SettingUtil.setFirstTimeStatus(mContext, false);
					
					log(false, "DevicePhoneNumber_NCode : " + m_nCode);
					
					Intent k = new Intent(GBClientLauncherActivity.this, GBClientLoginActivity.class);
					k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(k);
					finish();			
				}
			}
		}
	}; 	
	
	//faceBookLogin add
	private final Handler freeLogin_handler = new Handler() {

		public void handleMessage(Message msg) {
			
			if(mProgressDialog != null && mProgressDialog.isShowing())	mProgressDialog.dismiss();
			
			String code = msg.getData().getString("CODE");
			String mac = msg.getData().getString("MAC");
			String message_code = msg.getData().getString("DETAIL_CODE");	
			String gnrt = msg.getData().getString("GNRT");	
			String credit = msg.getData().getString("CREDIT");
			String point = msg.getData().getString("POINT");
			String agentCode = msg.getData().getString("AGENT_CODE");
			String virNumber = msg.getData().getString("VIR_NUMBER");
			String lang = msg.getData().getString("LANG");
			String failCount = msg.getData().getString("FAILCNT");
			String mLoginable = msg.getData().getString("LOGINABLE");

			mIsRootingRandomCode = "";
			mIsRooting = "";
			
			if(code.equals("success")) {
				log(true, "FreeloginProcess() end !!!!");
				//Local Auto Login 값 Setting
				SettingUtil.setLoginState(mContext, true);

				if(gnrt != null && gnrt.equals("1")) {
					SettingUtil.setMemberFlag(mContext, true);
				} else if(gnrt != null && gnrt.equals("2")) {
					SettingUtil.setMemberFlag(mContext, false);
				}
				
				EasyTracker easyTracker = EasyTracker.getInstance(mContext);
				easyTracker.send(MapBuilder.createEvent("CONV", "LIR", null, null).build());
				
				if(mProgressDialog != null && mProgressDialog.isShowing())	mProgressDialog.dismiss();
				
				SettingUtil.resetSettings(mContext);
				
				byte[] pwProvision = null;
				
				try {
					Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
					
					String randomNum = GBContactsCountryProvider.getInstance().getProvisonKey("1");
					SecretKeySpec skeySpec = new SecretKeySpec(randomNum.getBytes(), "AES");
					
					cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
					
					pwProvision = cipher.doFinal(decodeRotatedText(mLoginID).getBytes());
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				log(false, "freeLogin_handler login : " + mLoginID);
				log(false, "freeLogin_handler pw : ****");

				SettingUtil.saveLoginId(mContext, mLoginID);

				ContentValues values = new ContentValues();
				values.put( "user_id", mLoginID);
				values.put( "user_password", mLoginPW);

				values.put( "mac", mac);
				values.put( "credit", credit);
				values.put( "bonus_point", point);
				
				values.put( "agent_code", agentCode);
				values.put( "vir_number", virNumber);
				
				values.put( "pw_for_provision", pwProvision);
				
				mContext.getContentResolver().insert(GBClientSettingDBProvider.CONTENT_URI_USERINFO
						, values);
				
				CallServiceProxy.initCcp();
				
				initAfterLogin();
			} else {

				log(true,"code:" + code +"\nmac:" +mac + "\ndetail_code:" +  message_code
						+ "\ncredit: " +credit
						+ "\npoint: " +point
						+ "\nagent code :" +agentCode
						+ "\nfailcnt :" +failCount
						+ "\nloginable :" +mLoginable);
				if(message_code == null) {
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				} else {
					if(message_code.equals("1")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE1);
					} else if(message_code.equals("2")) {	
						Message msgData = mHandler.obtainMessage();
						msgData.what = LOGIN_FAILED_CODE2;
						msgData.arg1 = Integer.parseInt(failCount);
						mHandler.sendMessage(msgData);
					} else if(message_code.equals("3")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE3);
					} else if(message_code.equals("4")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE4);
					} else if(message_code.equals("5")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE5);
					} else if(message_code.equals("6")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE6);
					} else if(message_code.equals("7")) {			
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE7);
								
					} else if(message_code.equals("9")) {
						Message msgData = mHandler.obtainMessage();
						msgData.what = LOGIN_FAILED_CODE9;
						msgData.arg1 = Integer.parseInt(mLoginable);
						mHandler.sendMessage(msgData);
					} else if(message_code.equals("16")) {	
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE16);
						
					} else if(message_code.equals("17")) {	
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE17);
					} else {
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					}
				}

			}
		}	
	};

}
