/*
 * Shows a settings screen with two entries, ct and tt, and a send-out password popup laid over
 * them. onCreate applies the locale, inflates the layout, registers the activity with
 * AppActivityManager and then calls initViews, which wires all listeners. onDestroy removes the
 * activity from the manager again. For a free-login user whose credit is zero or more, either
 * entry opens a dialog; choosing login from it resets the free-login settings, opens the login
 * screen and finishes every registered activity. mIsSendPWPopUpOpen tracks whether the popup is
 * showing, so the back key closes the popup before it closes the screen.
 */
package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priralio.GCAClient.DialtactsActivity;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.AppActivityManager;
import com.priralio.GCAClient.contacts.ContactsDataManager;
import com.priralio.GCAClient.login.GBClientLoginActivity;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.service.CallServiceProxy;

/**
 * The tab-pause callback is implemented empty, so this screen has no work to do when its tab
 * pauses.
 */
public class GBClientMoreSendoutActivity extends Activity implements DialtactsActivity.OnTabPausedListener {

	private Context mContext;
	private ContactsDataManager mDataMgr = null;
	private AppActivityManager mActivityManager = AppActivityManager.getInstance();
	private final static String TAG = GBClientMoreSendoutActivity.class.getSimpleName();

	private LinearLayout mTitleBar;
	private ImageView mBackBtn;
	private RelativeLayout mCtBtn;
	private RelativeLayout mTtBtn;
	private RelativeLayout mSendoutPWPopup;
	private Button mCloseBtn;
	private Button mSetBtn;

	/**
	 * Mirrors the visibility of mSendoutPWPopup. It is set true only in initViews, and is cleared
	 * by the back key, the close button and the set button.
	 */
	private boolean mIsSendPWPopUpOpen = false;
	/********************************************************************************************
	 *
	 * Useful Static Method
	 * 
	 ********************************************************************************************/

	private static void logMessage(boolean isError, String msg) {
		LogHelper.logMessage(isError, TAG, msg);
	}

	/********************************************************************************************
	 *
	 * Overrided APIs of SuperClass
	 * 
	 ********************************************************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before setContentView, so the layout is inflated after the locale has been applied.
		SettingUtil.applyLocale(this);

		// This base context is the one passed to the data manager and to most SettingUtil reads
		// and writes.
		mContext = getBaseContext();	
		mDataMgr = new ContactsDataManager(mContext);

		// Android requires window features to be requested before setContentView; calling it
		// afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_sendout);

		/** Add Activity to Manager. */
		mActivityManager.addActivity(this);

		/** Initialize Views. */
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		/** Remove Activity from Manager. */
		mActivityManager.removeActivity(this);
	}

	@Override
	public void onBackPressed() {
		// With the popup open, the first back press only hides it and a second press leaves the
		// screen.
		if (mIsSendPWPopUpOpen) {
			mIsSendPWPopUpOpen = false;
			mSendoutPWPopup.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}	

	/********************************************************************************************
	 *
	 * Layout
	 * 
	 ********************************************************************************************/

	private void initViews() {
		// set title bar by programming

		LinearLayout layout = (LinearLayout)findViewById(R.id.title_bar); 
		// The title bar background is the top_bg bitmap tiled along the x axis only, so it
		// stretches to any screen width without scaling.
		Bitmap bmp=BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
		BitmapDrawable bmpDraw = new BitmapDrawable(bmp);
		bmpDraw.setTileModeX(android.graphics.Shader.TileMode.REPEAT);

		layout.setBackgroundDrawable(bmpDraw);

		mTitleBar = (LinearLayout)findViewById(R.id.title_bar);

		Intent intent = getIntent();
		if (intent != null) {
			boolean childActivity = false;
			// When the starting intent carries Tab_Chang set to true, the title bar and its back
			// button are hidden. A missing extra defaults to false and leaves the bar shown.
			childActivity = intent.getBooleanExtra("Tab_Chang", false);
			if (childActivity == true) {
				mTitleBar.setVisibility(View.GONE);
			}
		}

		// back
		mBackBtn = (ImageView)findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//ct
		mCtBtn = (RelativeLayout)findViewById(R.id.ct_btn);
		mCtBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Free Plan Check
				if (SettingUtil.getIsFreeLogin(mContext)) {
					if (SettingUtil.getUserCredit(getBaseContext()) >= 0) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(GBClientMoreSendoutActivity.this);
						builder.setTitle(R.string.setting_notify);
						builder.setIcon(R.drawable.ic_dialog_menu_generic);
						builder.setMessage(R.string.free_login_not_enough_credit_popup);
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.login_login, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface di, final int which) {
								// The dialog is dismissed first. The ccp service is then unbound
								// and the free-login flags are reset, with the id set to an empty
								// string, before the login screen starts.
								di.dismiss();
								Intent intent = new Intent(GBClientMoreSendoutActivity.this, GBClientLoginActivity.class);
								// CLEAR_TOP with SINGLE_TOP reuses an existing login activity in
								// the task instead of stacking a new copy.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								CallServiceProxy.unbindCcpService();
								SettingUtil.setIsFreeLoginSignUp(getBaseContext(), true);
								SettingUtil.setIsFreeLogin(mContext, false);
								SettingUtil.setIsFreeLoginYes(getBaseContext(), true);
								SettingUtil.setFromFreeLogin(getBaseContext(), true);
								SettingUtil.setFreeLoginId(mContext, "");
								GBClientMoreSendoutActivity.this.startActivity(intent);
								// This closes every activity registered with the manager, this one
								// included, so only the login screen remains.
								mActivityManager.finishAllActivity();
							}
						});

						builder.setNegativeButton(R.string.setting_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface di, final int which) {
								di.dismiss();
								// Cancel only clears the sign-up flag and leaves the user on this
								// screen.
								SettingUtil.setIsFreeLoginSignUp(getBaseContext(), false);
								return;
							}
						});
						builder.show();
					} else {
						// This is an implicit intent matched by action string, so it depends on a
						// manifest intent filter declaring MORE_CT.
						Intent intent = new Intent("com.priralio.GCAClient.setting.action.MORE_CT");

						startActivity(intent);
					}
				} else {
					Intent intent = new Intent("com.priralio.GCAClient.setting.action.MORE_CT");

					startActivity(intent);
				}

			}
		});
		//tt
		mTtBtn = (RelativeLayout)findViewById(R.id.tt_btn);
		// The same flow as the ct handler, except that the allowed path opens the MORE_TT action.
		mTtBtn.setOnClickListener(new Button.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Free Plan Check
				if (SettingUtil.getIsFreeLogin(getBaseContext())) {
					// Credit zero or more shows the dialog, and a negative credit opens MORE_TT.
					if (SettingUtil.getUserCredit(getBaseContext()) >= 0) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(GBClientMoreSendoutActivity.this);
						builder.setTitle(R.string.setting_notify);
						builder.setIcon(R.drawable.ic_dialog_menu_generic);
						builder.setMessage(R.string.free_login_not_enough_credit_popup);
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.login_login, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface di, final int which) {
								di.dismiss();
								Intent intent = new Intent(GBClientMoreSendoutActivity.this, GBClientLoginActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								CallServiceProxy.unbindCcpService();
								SettingUtil.setIsFreeLoginSignUp(getBaseContext(), true);
								SettingUtil.setIsFreeLogin(mContext, false);
								SettingUtil.setIsFreeLoginYes(getBaseContext(), true);
								SettingUtil.setFromFreeLogin(getBaseContext(), true);
								SettingUtil.setFreeLoginId(mContext, "");
								GBClientMoreSendoutActivity.this.startActivity(intent);
								mActivityManager.finishAllActivity();
							}
						});

						builder.setNegativeButton(R.string.setting_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface di, final int which) {
								di.dismiss();
								SettingUtil.setIsFreeLoginSignUp(getBaseContext(), false);
								return;
							}
						});
						builder.show();
					} else {
						Intent intent = new Intent("com.priralio.GCAClient.setting.action.MORE_TT");

						startActivity(intent);
					}
				} else {
					// Users not on free login always open MORE_TT directly.
					Intent intent = new Intent("com.priralio.GCAClient.setting.action.MORE_TT");

					startActivity(intent);
				}
			}
		});

		mSendoutPWPopup = (RelativeLayout)findViewById(R.id.sendout_pw_area);

		mCloseBtn = (Button)findViewById(R.id.sendout_pw_close_btn);
		mCloseBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close finishes the whole activity, not just the popup. Clearing the flag first
				// keeps it consistent until then.
				mIsSendPWPopUpOpen = false;
				finish();
			}
		});

		mSetBtn = (Button)findViewById(R.id.sendout_pw_ok_btn);
		mSetBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The certify screen is pushed on top and the popup is hidden, so returning from
				// it shows the two entries without the popup.
				Intent intent = new Intent(GBClientMoreSendoutActivity.this, GBClientCertifySendoutPWActivity.class);
				startActivity(intent);
				mIsSendPWPopUpOpen = false;
				mSendoutPWPopup.setVisibility(View.GONE);
			}
		});

		// The popup opens only for a Facebook login whose send-out password flag is exactly "N".
		// Any other value, or any other login type, keeps it hidden.
		if (SettingUtil.getIsFacebookLogin(mContext)) {
			if (SettingUtil.getIsSetSendOutPW(mContext).equals("N")) {
				mIsSendPWPopUpOpen = true;
				mSendoutPWPopup.setVisibility(View.VISIBLE);
			} else {
				mSendoutPWPopup.setVisibility(View.GONE);
			}
		} else {
			mSendoutPWPopup.setVisibility(View.GONE);
		}
	}

	@Override
	public void OnTabPaused() {
	}
}
