package com.priralio.GCAClient.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.priralio.GCAClient.DialtactsActivity;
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

@SuppressLint("HandlerLeak")
public class GBClientLoginActivity extends Activity {
	private EditText mIdEditText;
	private EditText mPasswordEditText;
	private EditText mDomainEditText;
	private Button mDomainBtn;
	private Button mSignupBtn = null;
	private CheckBox mAutoLogin;

	private Context mContext;
	private String mLoginID = "";
	private String mLoginPW = "";
	private String mSelectDomain = "";

	Dialog mProgressDialog = null;

	private final int LOGIN_PROCESS = 4000;
	private final int LOGIN_FAILED_MESSAGE = 4001;

	private final int SERVER_TIME_OUT_MESSAGE = 4005;

	private final int LOGIN_FAILED_CODE1 = 4006;
	private final int LOGIN_FAILED_CODE2 = 4007;
	private final int LOGIN_FAILED_CODE3 = 4008;
	private final int LOGIN_FAILED_CODE4 = 4009;
	private final int LOGIN_FAILED_CODE5 = 4010;
	private final int LOGIN_FAILED_CODE6 = 4011;
	private final int LOGIN_FAILED_CODE7 = 4012;
	private final int LOGIN_FAILED_CODE9 = 4013;
	private final int LOGIN_SHORT_PW = 4014;
	private final int LOGIN_FAILED_CODE16 = 4015;
	private final int LOGIN_FAILED_CODE17 = 4016;
	private final int LOGIN_FAILED_CODE10 = 4017;
	private final int LOGIN_FAILED_CODE11 = 4018;
	private final int LOGIN_FAILED_CODE12 = 4019;
	private final int LOGIN_FAILED_CODE13 = 4020;

	private final int NO_FACEBOOK_EMAIL = 4021;

	private final int LOGIN_FAILED_CODE19 = 4023;
	private final int LOGIN_FAILED_CODE20 = 4024;
	private final int LOGIN_FAILED_CODE21 = 4025;
	private final int LOGIN_DELAY_CHG_PWD = 4030;

	private final int LOGIN_ROOTING_PROCESS = 4099;

	private final int CHECK_PERMISSION_POP = 4022;
	private int mFocus = 0;
	
	private long mLocaleIndex = SettingUtil.LOCALE_INDEX;
	private long mTempLocaleIndex = SettingUtil.LOCALE_INDEX;
	
    private AlertDialog.Builder mPermissionDlg;
    
    ArrayList<PushMessageListData> mPushMessageListDataList = SettingUtil.mPushMessageListDataList;

	private Intent mDirectCallIntent;

	private boolean isForeground = false;
	private int mMissedDialog = 0;

	private int mSelectPosition = -1;

	private String mIsRooting = "";
	private String mIsRootingRandomCode = "";

	private String mIdValue = "";
	private String mPasswordValue = "";

	final String[] infoProjection = { "user_id",
									  "credit",
									  "bonus_point",
	};
	
    final int USER_ID_INDEX = 0;
    final int CREDIT_INDEX = 1;
    final int BONUS_POINT_INDEX = 2;

	private int mCheckPermissionCount = 0;
	private int mRequestPermissionCount = 0;
	private boolean mIsPermissionDlgShow = false;
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			
            AlertDialog.Builder alertSendMessage;
			switch (msg.what) {
			case LOGIN_PROCESS: {
				loginProcess3();
				break;
			}
			case LOGIN_FAILED_MESSAGE: {
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				log(true, "LOGIN_FAILED");

				break;
			}
			case LOGIN_ROOTING_PROCESS:
				{
					alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
					alertSendMessage.setTitle(R.string.signup_title_of_error_dialog);
					alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
					alertSendMessage.setMessage(R.string.login_fail_rooting);
					alertSendMessage.setPositiveButton(R.string.string_popup_btn_ok,
		    						new DialogInterface.OnClickListener() {
		    							public void onClick(DialogInterface dialog, int which) {
		    								mPasswordEditText.requestFocus();
		    								dialog.dismiss();
		    							}
									}

							);
					if (isForeground) {
				 		alertSendMessage.show();
				 		mMissedDialog = 0;
				 	} else {
				 		mMissedDialog = LOGIN_ROOTING_PROCESS;
				 	}
				
				}
				break;
			case CHECK_PERMISSION_POP: {
				log(false, "Show_CHECK_PERMISSION_POP");
				
				if(isForeground) {
                    if(!mIsPermissionDlgShow) {
                        mIsPermissionDlgShow = true;
                        mPermissionDlg.show();
                        mMissedDialog = 0;
                    }
				}else {
					mMissedDialog = CHECK_PERMISSION_POP;
				}
				
				break;
			}
			case LOGIN_DELAY_CHG_PWD:
			{
				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.signup_title_of_error_dialog);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.login_fail_rooting);
				alertSendMessage.setPositiveButton(R.string.string_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								mPasswordEditText.requestFocus();
								dialog.dismiss();
							}
						}

				);
				
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
			 		mMissedDialog = LOGIN_ROOTING_PROCESS;
			 	}
			
				break;
			}

			case SERVER_TIME_OUT_MESSAGE: {
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "SERVER_TIME_OUT");
				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.launcher_network_error);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.login_server_no_response_summary);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
			 		mMissedDialog = SERVER_TIME_OUT_MESSAGE;
			 	}
			
				break;
			}
			
			case LOGIN_FAILED_CODE1:{
		
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_FAILED_CODE1");
				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.signup_fail_code1);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
			 		mMissedDialog = LOGIN_FAILED_CODE1;
			 	}
				break;
			}
			
			case LOGIN_FAILED_CODE2:{
			
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_FAILED_CODE2");
				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.login_server_error_wrongidpwd);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
			 		mMissedDialog = LOGIN_FAILED_CODE2;
			 	}
			 	break;
			}
			case LOGIN_FAILED_CODE3:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_FAILED_CODE3");

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.signup_fail_code3);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE3;	
			 	}
			 	break;
			}
			case LOGIN_FAILED_CODE4:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_FAILED_CODE4");

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.signup_fail_code4);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE4;	
			 	}
			 	break;
			}
			case LOGIN_FAILED_CODE5:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_FAILED_CODE5");

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.signup_fail_code5);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE5;	
			 	}
			 	break;
			}
			case LOGIN_FAILED_CODE6:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_FAILED_CODE6");

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.signup_fail_code6);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE6;	
			 	}
			 	break;
			}
			case LOGIN_FAILED_CODE7:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_FAILED_CODE7");

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.login_server_error_wrongidpwd);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);

				alertSendMessage.setNegativeButton(R.string.login_signup,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = null;
								final String loginIdWithOutDomain = mIdEditText.getText()
										.toString();

								log(false, "Login_Id_WithOut_domain :"
										+ loginIdWithOutDomain);

								if (mSelectPosition == 0) {
									mSelectDomain = mDomainEditText.getText()
											.toString();
								} else {
									mSelectDomain = mDomainBtn.getText()
											.toString();
								}

								if (mSelectDomain != null
										&& mSelectDomain.equals("")) {
									mSelectDomain = getResources().getString(
											R.string.login_choose_domain);
								}

								if (!SettingUtil.isSignedUp(mContext)) {
									log(true, "NOT SIGNUP");

									AlertDialog.Builder alertSend = new AlertDialog.Builder(
											GBClientLoginActivity.this);
									alertSend.setTitle(R.string.setting_notify);
									alertSend
											.setIcon(R.drawable.ic_dialog_menu_generic);
									alertSend
											.setMessage(R.string.login_already_reg_member);
									alertSend.setCancelable(false);

									alertSend.setPositiveButton(
											R.string.launcher_popup_btn_ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}

									);
												
									if (isForeground) {
					     				alertSend.show();
					     				mMissedDialog = 0;
					     			} else {
					     				mMissedDialog = SERVER_TIME_OUT_MESSAGE;
					     			}
									
									
								} else {

									intent = new Intent(GBClientLoginActivity.this, GBClientSignupActivity.class);

									intent.putExtra("LoginID", loginIdWithOutDomain);
									intent.putExtra("SelectDomain",mSelectDomain);
									intent.putExtra("IsFail7", true);
									intent.putExtra("SelectPosition",mSelectPosition);
									startActivityForResult(intent, 3000);
								}
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE7;	
			 	}
			 	break;
			}
			case LOGIN_FAILED_CODE9:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_FAILED_CODE9");

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(getResources().getString(R.string.signup_fail_code9, "" + msg.arg1));
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE9;	
			 	}
			 	break;
			}
			case LOGIN_SHORT_PW:{
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_SHORT_PW");

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.login_short_password);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_SHORT_PW;	
			 	}
			 	break;
			}
			case LOGIN_FAILED_CODE16:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_FAILED_CODE16");

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.login_server_error_16);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE16;	
			 	}
			 	break;
			}
			case LOGIN_FAILED_CODE17:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_FAILED_CODE17");

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.login_server_error_17);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE17;	
			 	}
			 	break;
			}
			case LOGIN_FAILED_CODE10:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_FAILED_CODE10");

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.signup_fail_code10);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE10;	
			 	}
			 	break;
			}
			case LOGIN_FAILED_CODE11:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.signup_fail_code11);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE11;	
			 	}
			 	break;
			}
			case LOGIN_FAILED_CODE12:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.signup_fail_code12);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE12;	
			 	}
			 	break;
			}
			case LOGIN_FAILED_CODE13:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.signup_fail_code13);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE13;	
			 	}
			 	break;
			}
			case NO_FACEBOOK_EMAIL: {
					if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					log(true, "NO_FACEBOOK_EMAIL");

					alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
					alertSendMessage.setTitle(R.string.setting_notify);
					alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
					alertSendMessage.setMessage(R.string.login_no_facebook_email);
					alertSendMessage.setCancelable(false);

					alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}
					);

					if (isForeground) {
						alertSendMessage.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = SERVER_TIME_OUT_MESSAGE;
			 		}
					break;
			}
			
			case LOGIN_FAILED_CODE19:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_FAILED_CODE19");

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.login_server_error_19);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								 Intent pwFindintent = new Intent(GBClientLoginActivity.this, GBClientFindPasswordActivity.class);
								 pwFindintent.putExtra("userid", mLoginID);
								 startActivity(pwFindintent);

							}
						}
				);
				
				alertSendMessage.setNegativeButton(R.string.launcher_popup_change_later, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						delayPasswordProcess3();
					}
				});
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE19;	
			 	}
			 	break;
			}
			case LOGIN_FAILED_CODE20:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_FAILED_CODE19");

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.login_server_error_20);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE20;	
			 	}
			 	break;
			}
			case LOGIN_FAILED_CODE21:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_FAILED_CODE21");

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.login_server_error_21);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE21;	
			 	}
			 	break;
			}
			
			default:
				break;
			}
		}
	};
	
	private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	String responseCode = msg.getData().getString("CODE");
        	String responseMac = msg.getData().getString("MAC");
        	String responseDetailCode = msg.getData().getString("DETAIL_CODE");
        	String responseCredit = msg.getData().getString("CREDIT");
        	String responsePoint = msg.getData().getString("POINT");
        	String responseAgentCode = msg.getData().getString("AGENT_CODE");
        	String responseVirNumber = msg.getData().getString("VIR_NUMBER");
        	String responseLang = msg.getData().getString("LANG");
        	String responseFailCnt = msg.getData().getString("FAILCNT");
        	String responseLoginable = msg.getData().getString("LOGINABLE");
        	String responseGnrtVal = msg.getData().getString("GNRT");
        	String responseSmtpNumber = msg.getData().getString("SMTP_NUMBER");
        	String responseSmtpMgNumber = msg.getData().getString("SMTP_MG_NUMBER");
        	String responseSmtpRegiYnNumber = msg.getData().getString("SMTP_REGI_YN");
        	String responseCuponChrgNumber = msg.getData().getString("CUPN_CHRG_YN");
        	
        	mIsRootingRandomCode = "";
        	mIsRooting = "";
    		
        	if (responseCode.equals("success"))
			{
				log(true, "loginProcess() end !!!!");
				SessionManager.startSession();
				
				SettingUtil.setLoggedIn(mContext, false);
				
				if(responseGnrtVal != null  && responseGnrtVal.equals("1"))
					SettingUtil.setGnrtEnabled(mContext, true);
				else if(responseGnrtVal != null  && responseGnrtVal.equals("2"))
					SettingUtil.setGnrtEnabled(mContext, false);
				
				 EasyTracker tracker = EasyTracker.getInstance(mContext);
	             tracker.send(MapBuilder
	                 .createEvent("CONV",
	                	 "LIR",
	                	 null,
	                	 null)
	                 .build()
	             );
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				SettingUtil.saveSessionInfo(mContext);

				
				if (mAutoLogin.isChecked()) {
					SettingUtil.setAutoLogin(mContext, 1);
				} else {
					SettingUtil.setAutoLogin(mContext, 0);
				}

                // Encrypt the entered password with the provisioning key
                byte[] encData = null;
				try
				{
					
					String masterkey = GBContactsCountryProvider.getInstance().getProvisonKey("1");
		            Cipher encryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		            
		            encryptCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(masterkey.getBytes(), "AES"));
		            encData = encryptCipher.doFinal(mPasswordEditText.getText().toString().getBytes());
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				SettingUtil.saveLoginId(mContext, mLoginID);
				SettingUtil.saveSmtpNumber(mContext, responseSmtpNumber);
				SettingUtil.saveSmtpMgNumber(mContext, responseSmtpMgNumber);
				if(responseSmtpRegiYnNumber .equals("Y"))
					SettingUtil.setSmtpRegistered(mContext, true);
				else if(responseSmtpRegiYnNumber .equals("N"))
					SettingUtil.setSmtpRegistered(mContext, false);
				
				ContentValues values = new ContentValues();
				values.put("user_id", mLoginID);
				values.put("user_password", mLoginPW);
				values.put("mac", responseMac);
				values.put("credit", responseCredit);
				values.put("bonus_point", responsePoint);
				values.put("agent_code", responseAgentCode);
				values.put("vir_number", responseVirNumber);
				values.put("pw_for_provision", encData);
				
				mContext.getContentResolver().insert(GBClientSettingDBProvider.CONTENT_URI_USERINFO, values);

				CallServiceProxy.initCcp();
				
				onLoginComplete();
			}
			else
			{
				log(true, "code:" + responseCode + "\nmac:" + responseMac + "\ndetail_code:" + responseDetailCode
						      + "\ncredit: " + responseCredit + "\npoint: " + responsePoint + "\nagent code :" + responseAgentCode + "\nfailcnt :" + responseFailCnt + "\nloginable :" + responseLoginable);

				if (responseDetailCode == null)
				{
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				}
				else if(responseDetailCode.equals("1"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE1);
				}
				else if(responseDetailCode.equals("2"))
				{
					Message alertMsg = mHandler.obtainMessage();
					alertMsg.what = LOGIN_FAILED_CODE2;
					alertMsg.arg1 = Integer.parseInt(responseFailCnt);
					mHandler.sendMessage(alertMsg);
				}
				else if(responseDetailCode.equals("3"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE3);
				}
				else if(responseDetailCode.equals("4"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE4);
				}
				else if(responseDetailCode.equals("5"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE5);
				}
				else if(responseDetailCode.equals("6"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE6);
				}
				else if(responseDetailCode.equals("7"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE7);
				}		
				else if(responseDetailCode.equals("9"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE20);
				}		
				else if(responseDetailCode.equals("16"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE16);				
				}		
				else if(responseDetailCode.equals("17"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE17);				
				}	
				else if(responseDetailCode.equals("19"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE19);				
				}	
				else if(responseDetailCode.equals("20"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE20);				
				}		
				else if(responseDetailCode.equals("21"))
				{
					
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE21);				
				}			
				else
				{
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				}	
			}
        }
    };

	private final Handler signup_handler = new Handler() {

		public void handleMessage(Message msg) {
			String responseCode = msg.getData().getString("CODE");
			String responseMac = msg.getData().getString("MAC");
			String responseDetailCode = msg.getData().getString("DETAIL_CODE");
			String responseGnrtVal = msg.getData().getString("GNRT");
			String responseCredit = msg.getData().getString("CREDIT");
			String responsePoint = msg.getData().getString("POINT");
			String responseAgentCode = msg.getData().getString("AGENT_CODE");
			String responseVirNumber = msg.getData().getString("VIR_NUMBER");
			String responseLang = msg.getData().getString("LANG");
			String responseFailCnt = msg.getData().getString("FAILCNT");
			String responseLoginable = msg.getData().getString("LOGINABLE");

			mIsRooting = SettingUtil.getRootingCode();
			log(false, "IsRooting : " + mIsRooting);
    		
        	mIsRootingRandomCode = mIsRooting;
    		
        	log(false, "IsRootingRandomCode : " + mIsRootingRandomCode);
			
			
			if (responseCode.equals("success"))
			{
				log(true, "FaceBookLoginProcess() end !!!!");
				if(responseGnrtVal != null  && responseGnrtVal.equals("1"))
					SettingUtil.setGnrtEnabled(mContext, true);
				else if(responseGnrtVal != null  && responseGnrtVal.equals("2"))
					SettingUtil.setGnrtEnabled(mContext, false);

				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				
				SettingUtil.saveSessionInfo(mContext);
				
				if (mAutoLogin.isChecked()) {
					SettingUtil.setAutoLogin(mContext, 1);
				} else {
					SettingUtil.setAutoLogin(mContext, 0);
				}

				ContentValues values = new ContentValues();
				values.put("user_id", mLoginID);
				values.put("user_password", mLoginPW);
				values.put("mac", responseMac);
				values.put("credit", responseCredit);
				values.put("bonus_point", responsePoint);
				values.put("agent_code", responseAgentCode);
				values.put("vir_number", responseVirNumber);
				values.put("pw_for_provision", (byte[]) null);

				mContext.getContentResolver().insert(GBClientSettingDBProvider.CONTENT_URI_USERINFO, values);

				CallServiceProxy.initCcp();

				onLoginComplete();
			}
			else
			{
				logoutFacebookSession();

				if (responseDetailCode == null)
				{
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				}
				else if(responseDetailCode.equals("1"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE1);
				}
				else if(responseDetailCode.equals("2"))
				{
					Message alertMsg = mHandler.obtainMessage();
					alertMsg.what = LOGIN_FAILED_CODE2;
					alertMsg.arg1 = Integer.parseInt(responseFailCnt);
					mHandler.sendMessage(alertMsg);
				}
				else if(responseDetailCode.equals("3"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE3);
				}
				else if(responseDetailCode.equals("4"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE4);
				}
				else if(responseDetailCode.equals("5"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE5);
				}
				else if(responseDetailCode.equals("6"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE6);
				}
				else if(responseDetailCode.equals("7"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE7);
				}		
				else if(responseDetailCode.equals("9"))
				{
					
					Message alertMsg = mHandler.obtainMessage();
					alertMsg.what = LOGIN_FAILED_CODE9;
					alertMsg.arg1 = Integer.parseInt(responseLoginable);
					mHandler.sendMessage(alertMsg);
				}
				else if(responseDetailCode.equals("10"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE10);
				}
				else if(responseDetailCode.equals("11"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE11);
				}
				else if(responseDetailCode.equals("12"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE12);
				}
				else if(responseDetailCode.equals("13"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE13);
				}
				else if(responseDetailCode.equals("16"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE16);				
				}		
				else if(responseDetailCode.equals("17"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE17);				
				}	
				else
				{
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				}	
			}
		}
	};

	private final Handler pushMessageListHandler = new Handler() {
		public void handleMessage(Message msg) {

			String responseCode = msg.getData().getString("CODE");
			mProgressDialog.dismiss();
			Intent intent = new Intent(GBClientLoginActivity.this, DialtactsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
			
			
			if (responseCode.equals("success"))
			{
				log(true, "get Push Message list success !! ");
				int list_size = mPushMessageListDataList.size();
				SettingUtil.savePushMessageCount(mContext, list_size);
				
				if(list_size != 0) {
	        		log(true, "list size not 0");
	    			intent.putExtra("needNoti", true);
	        	}else{
	        		intent.putExtra("needNoti", false);
	        	}
			}
			else
			{
				intent.putExtra("needNoti", false);
			}
			
			SettingUtil.updatePushState(mContext);
			if (mDirectCallIntent == null)
			{
				startActivity(intent);				
			}
			else
			{
				String countryNumber = mDirectCallIntent.getStringExtra("countryNumber");
				String countryCode   = mDirectCallIntent.getStringExtra("countryCode");
				String calleeAccount = mDirectCallIntent.getStringExtra("calleeAccount");
				String phoneNumber = PhoneNumberUtils.getNumberFromIntent(mDirectCallIntent, getApplicationContext());
				CallLauncher.setDirectCall(false);
				CallLauncher.placeCall(GBClientLoginActivity.this, 0, countryNumber, countryCode, phoneNumber, calleeAccount);
			}
			finish();
		}
	};
	
	private final Handler deviceInfoHandler = new Handler() {
		public void handleMessage(Message msg) {

			String responseCode = msg.getData().getString("CODE");
			

			if (responseCode.equals("success"))
			{
				log(true, "device Info code :" + responseCode);
				
			}
			else
			{
				log(true, "device Info code :" + responseCode);
				
			}
			fetchPushMessageList();
		}
	};
	
	private final Handler validationhandler = new Handler() {
		public void handleMessage(Message msg) {

			mSignupBtn.setEnabled(true);
			
			Intent intent = null;
			
			if (SettingUtil.getSignupType(mContext).equals("2")){
				if(SettingUtil.isCtnRegistered(mContext)){
					intent = new Intent(GBClientLoginActivity.this, GBClientCtnActivity.class);
					intent.putExtra("IsSignUp", true);
				}else{
					intent = new Intent(GBClientLoginActivity.this, GBClientSignupActivity.class);
				}
			}else{
				if(SettingUtil.isMemberRegistered(mContext)) {
					intent = new Intent(GBClientLoginActivity.this, GBClientCtnActivity.class);
				}else{
					intent = new Intent(GBClientLoginActivity.this, GBClientSignupActivity.class);
				}
			}
			
			String responseCode = msg.getData().getString("CODE");
			
			if (responseCode.equals("success"))
			{
				log(true, "validation code :" + responseCode);
				startActivity(intent);	
			}
			else if(responseCode.equals("failure")) {
				
				log(true, "validation code :" + responseCode);
				
				final String loginIdWithOutDomain = mIdEditText.getText()
						.toString();

				if (mSelectPosition == 0) {
					mSelectDomain = mDomainEditText.getText()
							.toString();
				} else {
					mSelectDomain = mDomainBtn.getText()
							.toString();
				}

				if (mSelectDomain != null
						&& mSelectDomain.equals("")) {
					mSelectDomain = getResources().getString(
							R.string.login_choose_domain);
				}
				
				intent.putExtra("LoginID", loginIdWithOutDomain);
				intent.putExtra("SelectDomain", mSelectDomain);
				intent.putExtra("IsFail7", true);
				intent.putExtra("SelectPosition", mSelectPosition);
				if(!SettingUtil.getSignupType(mContext).equals("2")) { 
					if(SettingUtil.isMemberRegistered(mContext)){
						intent.putExtra("IsSignUp", true);
					}
				} 
				intent.putExtra("IsSignUp", true);
				startActivity(intent);				
			}
		}
	};
}
