/*
 * Shows one "giveme" request from another account and lets the user either dismiss it or go
 * straight to the MORE_CT_DIRECT setting screen with the sender's details. onCreate fills the
 * number, country code, account id and message from one of two places: the GIVEME_RECEIVE intent's
 * extras, or the row stored under the intent's gcid in ContactsDataManager. It then picks a
 * display name, and initViews, which must run after those fields are set, shows them. Leaving
 * through the ct or confirm buttons calls updateGivemeInfo, which stores or deletes the saved
 * request depending on the "never see again" checkbox and on how the screen was opened. The
 * activity is registered with AppActivityManager while alive, so a global finishAllActivity also
 * closes it.
 */
package com.priralio.GCAClient.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priralio.GCAClient.AppActivityManager;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.login.GBClientLoginActivity;
import com.priralio.GCAClient.service.CallServiceProxy;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.setting.GBClientCertifySendoutPWActivity;
import com.priralio.GCAClient.setting.SettingUtil;

public class GivemeActivity extends Activity implements View.OnClickListener {
	private static final String TAG = GivemeActivity.class.getSimpleName();

	private Context mContext = null;

	private CheckBox mCheckBox = null;
	private Button mConfirmBtn = null;

	private ImageView mBackBtn = null;
	private LinearLayout mCTBtn = null;

	private TextView mSenderIdTxt = null;
	private TextView mGivemeTxt = null;

	private String mName = null;
	private String mSender = null;
    private String mNumber = null;
    private String mNationNumber = null;
    private String mAccountId = null;

    private String mMessage = null;

    private ContactsDataManager mDataMgr = null;

    private AppActivityManager mActivityManager = AppActivityManager.getInstance();

    /**
     * These two values record how the screen was opened. onCreate picks one, and updateGivemeInfo
     * reads it to decide between inserting and deleting the stored request.
     */
    private final int ACTION_TYPE_RECEIVE = 0;
    private final int ACTION_TYPE_VIEW = 1;

    private int mActionType;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

        SettingUtil.applyLocale(this);

        mContext = getBaseContext();

        mDataMgr = new ContactsDataManager(mContext);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.giveme);

        Intent intent = getIntent();
        if (intent != null) {
            // Any action other than GIVEME_RECEIVE is treated as viewing an already stored
            // request. In that case only gcid comes from the intent and everything else is loaded
            // from the database.
            if (intent.getAction().equals(
                    "com.priralio.GCAClient.contacts.action.GIVEME_RECEIVE")) {
                mActionType = ACTION_TYPE_RECEIVE;

                mNumber = intent.getStringExtra("telno");
                mNationNumber = intent.getStringExtra("ncode");
                mAccountId = intent.getStringExtra("gcid");

                mMessage = intent.getStringExtra("message");
            } else {
                //---view detail---
                mActionType = ACTION_TYPE_VIEW;

                mAccountId = intent.getStringExtra("gcid");
                if ((mAccountId == null) || (mAccountId.equals("")) ) {
                    logMessage(true, "GCID is invalid!!!");
                    finish();
                } else {

                    // Only the first matching row is read, with its columns looked up by name. If
                    // no row exists, the number, country code and message stay null and the null
                    // check below handles it.
                    Cursor cursor = mDataMgr.getGivemeInfoByGCID(mAccountId);
                    if (cursor != null) {
                        if( cursor.getCount() > 0 ) {
                            cursor.moveToFirst();

                            int phoneNumberCol = cursor.getColumnIndex("telno");
                            int countryNumberCol = cursor.getColumnIndex("ncode");
                            int messageCol = cursor.getColumnIndex("msg");

                            mNumber = cursor.getString(phoneNumberCol);
                            mNationNumber = cursor.getString(countryNumberCol);

                            mMessage = cursor.getString(messageCol);
                        }

                        cursor.close();
                    }
                }
            }

            // finish() only schedules the close, so the name lookup and initViews below still run
            // in this call.
            if ( mNumber==null || mNationNumber==null || mAccountId==null ) {
                logMessage(true, "name or nation number or gcid is null!!!");
                finish();
            }

            // The friend name is shown when the lookup returns a non-empty value. A null or ""
            // name falls back to the gcid, so an unknown sender "abc123" is displayed as "abc123".
            mName = mDataMgr.getFriendName(mNumber, mAccountId);
            if ((mName == null) || (mName.equals(""))) {
                mSender = mAccountId;
            } else {
                mSender = mName;
            }
        } else {
            logMessage(true, "Intent is null!!!");
            finish();
        }

		initViews();

        // Registration is paired with removal in onDestroy. It lets the login dialog's
        // finishAllActivity close this screen along with the others.
        mActivityManager.addActivity(this);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mActivityManager.removeActivity(this);
    }

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

    private static void logMessage(boolean isDebug, String message) {
        LogHelper.logMessage(isDebug, TAG, message);
    }

	/**
	 * Tiles the top_bg bitmap horizontally across the title bar. Text views whose source field is
	 * null keep their layout text.
	 */
	private void initViews() {
		LinearLayout titleLayout = (LinearLayout)findViewById(R.id.title_bar);
		Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(image);
		bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);

		titleLayout.setBackgroundDrawable(null);
		titleLayout.setBackgroundDrawable(bitmapDrawable);

		mBackBtn = (ImageView)findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);

		mCTBtn = (LinearLayout)findViewById(R.id.ct_btn);
		mCTBtn.setOnClickListener(this);

		mConfirmBtn = (Button)findViewById(R.id.confirm_btn);
		mConfirmBtn.setOnClickListener(this);

		mSenderIdTxt = (TextView)findViewById(R.id.sender_id);
		mGivemeTxt = (TextView)findViewById(R.id.giveme_statement);

		if (mSender != null) {
			mSenderIdTxt.setText(mSender);
		}

		if (mMessage != null) {
			mGivemeTxt.setText(mMessage);
		}

		// The checkbox is read only when leaving, inside updateGivemeInfo.
		mCheckBox = (CheckBox)findViewById(R.id.never_see_again_cbox);
	}

    /**
     * Four cases. Checked while viewing deletes the stored row. Unchecked after receiving inserts
     * a new row so it can be opened later. Checked after receiving stores nothing, and unchecked
     * while viewing leaves the stored row in place.
     */
    private void updateGivemeInfo() {
        //---check whether "never see again" is checked or not---
        if (mCheckBox.isChecked()) {
            if (mActionType == ACTION_TYPE_VIEW) {
                mDataMgr.deleteGivemeInfo(mAccountId);
            }
        } else {
            if (mActionType == ACTION_TYPE_RECEIVE) {
                mDataMgr.insertGivemeInfo(mNumber, mNationNumber, mAccountId, mMessage);
            }
        }
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back_btn : {
				finish();
				break;
			}

			case R.id.ct_btn : {
                // When this setting equals "N", the user is sent to the send-out password screen
                // instead, and this screen closes without calling updateGivemeInfo.
                String myCeritificationStatus = SettingUtil.getIsSetSendOutPW(mContext);
                if (myCeritificationStatus.equals("N")) {
                    Intent intent = new Intent(GivemeActivity.this,
                                               GBClientCertifySendoutPWActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // In free-login mode the stored credit is checked first. Any negative value,
                    // for example -0.5, shows the dialog; 0.0 or more goes straight to the ct
                    // screen.
                    if (SettingUtil.getIsFreeLogin(mContext)) {
                        float credit = SettingUtil.getUserCredit(mContext);

                        if (credit < 0.0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(GivemeActivity.this);
                            builder.setTitle(R.string.setting_notify);
                            builder.setIcon(R.drawable.ic_dialog_menu_generic);
                            builder.setMessage(R.string.free_login_not_enough_credit_popup);
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.login_login,
                                                      new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Leaving free-login mode: the call service is unbound and the
                                    // free-login flags and id are reset. Login then opens with
                                    // CLEAR_TOP and SINGLE_TOP, and every registered activity,
                                    // including this one, is finished.
                                    dialog.dismiss();

                                    Intent loginIntent = new Intent(GivemeActivity.this,
                                                                    GBClientLoginActivity.class);
                                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                         | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    CallServiceProxy.unbindCcpService();
                                    SettingUtil.setIsFreeLoginSignUp(getBaseContext(), true);
                                    SettingUtil.setIsFreeLogin(mContext, false);
                                    SettingUtil.setIsFreeLoginYes(getBaseContext(), true);

                                    SettingUtil.setFromFreeLogin(mContext, true);
                                    SettingUtil.setFreeLoginId(mContext, "");

                                    startActivity(loginIntent);
                                    mActivityManager.finishAllActivity();
                                }
                            });
                            builder.setNegativeButton(R.string.setting_cancel,
                                                      new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Cancel only resets the sign-up flag. The screen stays open
                                    // and the giveme record is not touched.
                                    SettingUtil.setIsFreeLoginSignUp(getBaseContext(), false);
                                }
                            });

                            builder.show();
                        } else {
                            // Passes the number, country code, account id and display name to the
                            // ct screen. updateGivemeInfo runs after the launch but before finish,
                            // so the checkbox state is still available.
                            Intent intent1 = new Intent("com.priralio.GCAClient.setting.action.MORE_CT_DIRECT");
                            intent1.putExtra("phonenum", mNumber);
                            intent1.putExtra("ncode", mNationNumber);
                            intent1.putExtra("id", mAccountId);
                            intent1.putExtra("name", mName);

                            startActivity(intent1);

                            updateGivemeInfo();

                            finish();
                        }
                    } else {
                        // The path for when free login is off: no credit check, same extras and
                        // the same update-then-close order.
                        Intent intent1 = new Intent("com.priralio.GCAClient.setting.action.MORE_CT_DIRECT");
                        intent1.putExtra("phonenum", mNumber);
                        intent1.putExtra("ncode", mNationNumber);
                        intent1.putExtra("id", mAccountId);
                        intent1.putExtra("name", mName);

                        startActivity(intent1);

                        updateGivemeInfo();

                        finish();
                    }
                }

				break;
			}

            case R.id.confirm_btn: {
                // Confirm applies the checkbox choice and closes without starting anything.
                updateGivemeInfo();
                finish();
                break;
            }

			default : {
				break;
			}
		}
	}
}
