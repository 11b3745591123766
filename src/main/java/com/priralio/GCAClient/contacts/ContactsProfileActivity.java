/*
 * Shows one contact's profile, taken from the launching intent's extras, and turns each button tap
 * into a call, a home-screen shortcut, an edit, a request screen, the TT or CT screen, or an
 * invitation POST. onCreate reads the extras and builds a progress dialog before initViews wires
 * the listeners and fills the views, and onResume recomputes which of the CT and TT buttons are
 * enabled and sends an analytics app view. The click handlers, the edit result handler and
 * InviteTask all share the fields mName, mNumber, mNationNumber and mAccountId. InviteTask reads
 * those fields on a background thread and reports its outcome on the UI thread through a toast or
 * a dialog. In free-login mode several buttons instead offer to switch to the login screen, and
 * they reset the free-login settings before starting it.
 */
package com.priralio.GCAClient.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.AppActivityManager;
import com.priralio.GCAClient.login.GBClientLoginActivity;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.service.CallServiceProxy;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.ui.ClientPhoneApp;
import com.priralio.GCAClient.ui.CallLauncher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ContactsProfileActivity extends Activity implements View.OnClickListener {
	/**
	 * Serves as the log tag and also as the screen name that onCreate sets on the analytics
	 * tracker under the "&cd" key.
	 */
	private static final String TAG = ContactsProfileActivity.class.getSimpleName();
	/**
	 * getReferrerMapFromUri checks for this query parameter to choose between full campaign
	 * parsing and the authority-as-referral fallback.
	 */
	private static final String CAMPAIGN_SOURCE_PARAM = "utm_source"; // Google Analytics

	/**
	 * Shared registry. This activity adds itself in onCreate and removes itself in onDestroy, so
	 * finishAllActivity in the TT and CT login paths also closes this screen.
	 */
	private AppActivityManager mActivityManager = AppActivityManager.getInstance();

	private ContactsDataManager mDataMgr;
	private CountryDataManager mCountryMgr;

	private LinearLayout mShortcutBtn;
	private LinearLayout mEditBtn;
	private LinearLayout mCTBtn;
	private LinearLayout mCallBtn;
	private LinearLayout mTTBtn;
	private ImageView mWantBtn;
	private ImageView mInviteBtn;
	private TextView mTitleTxt;
	private TextView mNumberTxt;
	private TextView mNationNameTxt;
	private TextView mAccountTxt;
	private ImageView mNationImg;
	private ImageView mBackBtn;
	private RelativeLayout mAccountLayout;
	private RelativeLayout mInviteLayout;

	private Context mContext;
	/**
	 * The "" defaults only survive when there is no intent. Callers must supply the "account_id"
	 * and "nation_number" extras, using "" for none, because later code calls equals and
	 * startsWith on them directly.
	 */
	private String mId = "";
	/**
	 * -1 matches the default given to getIntExtra, so a missing "seq" extra and a missing intent
	 * look the same to the edit screen.
	 */
	private int mSeq = -1;
	private String mName = "";
	private String mNumber = "";
	private String mNationName = "";
	private String mNationNumber = "";
	private String mAccountId = "";
	/**
	 * Recomputed at the start of every click. It is the name shown in the shortcut label, the
	 * dialog messages and the edit intent.
	 */
	private String tempName = "";

	/**
	 * Filled from the <limit> element of an invite response, and only logged afterwards.
	 */
	private int minvite_limit = 0;

	/**
	 * The request code for the edit screen. onActivityResult reacts only to this code.
	 */
	private final int REQUEST_EDIT_PROFILE = 0;
	private final int DLG_CONFIRM_CREATE_SHORTCUT = 0;

	/**
	 * A single non-cancelable progress wheel. InviteTask shows it in onPreExecute and dismisses it
	 * in onPostExecute, and onDestroy dismisses it if it is still showing.
	 */
	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied before setContentView, so the strings in the inflated layout follow the chosen
		// locale.
		SettingUtil.applyLocale(this);
		// The base context is used for the data managers, resource lookups and settings calls
		// throughout the class.
		mContext = getBaseContext();
		mDataMgr = new ContactsDataManager(mContext);
		mCountryMgr = new CountryDataManager(mContext);

		// Android requires window features to be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.contacts_profile);

		Intent intent = getIntent();

		if (intent != null) {
			mId = intent.getStringExtra("_id");
			mSeq = intent.getIntExtra("seq", -1);
			mName = intent.getStringExtra("name");
			mNumber = intent.getStringExtra("number");
			mNationNumber = intent.getStringExtra("nation_number");
			// The country name is derived from the nation number here, and onActivityResult
			// derives it the same way after an edit.
			mNationName = mCountryMgr.getCountryNameByNationNumber(mNationNumber);
			mAccountId = intent.getStringExtra("account_id");
		}

		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
		mProgressDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Not cancelable means Back does not close the wheel. The key listener also consumes the
		// first Search press, because returning true marks the key as handled, while repeated
		// presses and all other keys fall through.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
					return true;
				}
				return false;
			}
		});

		// Must run after the extras are read, because initViews decides visibility and enabled
		// state from mAccountId and mNationNumber.
		initViews();

		// Sets the screen name before onResume sends the app-view hit, so that hit is attributed
		// to this screen.
		ClientPhoneApp.getGaTracker().set("&cd", TAG);

		mActivityManager.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mActivityManager.removeActivity(this);
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// put tracking data
		// This is the data URI of the launching intent, and it is null for a plain launch.
		Uri appLinkData = getIntent().getData();
		log(false, "Tracking_URL : " + appLinkData);

		// For a plain launch the referrer map is empty and the hit carries only the screen name
		// set in onCreate.
		ClientPhoneApp.getGaTracker().send(MapBuilder.createAppView().setAll(getReferrerMapFromUri(appLinkData)).build());

		// CT needs an account id. TT is disabled only when isTTAvailalbeCountry returns 0, so an
		// account-less contact in a country with a non-zero result keeps TT enabled while CT stays
		// disabled. The same rule runs in initViews and is reapplied here on every resume.
		if (mAccountId.equals("")) {
			mCTBtn.setEnabled(false);
			if(mCountryMgr != null && (mCountryMgr.isTTAvailalbeCountry(mNationNumber) == 0)){
				mTTBtn.setEnabled(false);
			} else {
				mTTBtn.setEnabled(true);
			}
		} else {
			mCTBtn.setEnabled(true);
			if(mCountryMgr != null && (mCountryMgr.isTTAvailalbeCountry(mNationNumber) == 0)){
				mTTBtn.setEnabled(false);
			} else {
				mTTBtn.setEnabled(true);
			}
		}
	}

	// Get the utm_source tag from intent URI
	Map<String, String> getReferrerMapFromUri(Uri uri) {

		// Every path returns this builder's map, so the caller always gets a map and never null.
		MapBuilder paramsBuilder = new MapBuilder();

		// If no URI, return an empty Map.
		if (uri == null) {
			return paramsBuilder.build();
		}

		// Source is the only required campaign field. No need to continue if not
		// present.
		if (uri.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null) {

			// MapBuilder.setCampaignParamsFromUrl parses Google Analytics
			// campaign
			// ("UTM") parameters from a string URL into a Map that can be set on
			// the Tracker.
			paramsBuilder.setCampaignParamsFromUrl(uri.toString());

		} else {

			// If no source parameter, set authority to source and medium to
			// "referral".
			if (uri.getAuthority() != null) {
				// For example, a URI with authority "a.b" and no utm_source yields medium
				// "referral" and source "a.b". A URI with no authority adds nothing.
				paramsBuilder.set("&cm", "referral");
				paramsBuilder.set("&cs", uri.getAuthority());
			}
		}

		return paramsBuilder.build();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Only a successful edit updates the screen. The result overwrites the name, number and
		// nation number, while mAccountId and mId stay as they were when the screen was launched.
		switch (requestCode) {
		case REQUEST_EDIT_PROFILE:
			if (resultCode == Activity.RESULT_OK) {
				mName = intent.getStringExtra("name");
				mNumber = intent.getStringExtra("number");
				mNationNumber = intent.getStringExtra("nation_number");
				mNationName = mCountryMgr.getCountryNameByNationNumber(mNationNumber);

				// An empty name coming back from the editor is stored as the unknown-name string,
				// so mName itself holds the placeholder afterwards.
				if (mName.equals(""))
					mName = mContext.getResources().getString(R.string.contacts_unknown_name);

				if (mName != null)
					mTitleTxt.setText(mName);
				if (mNumber != null)
					mNumberTxt.setText(mCountryMgr.getDisplayNumber(mNationNumber, mNumber));
				// Clearing the image drawable lets the flag, which is set as the background, show
				// through. initViews does the same.
				mNationImg.setImageDrawable(null);
				mNationImg.setBackgroundResource(mCountryMgr.getResourceIdByNationNumber(mNationNumber));
				if (mNationName != null && !mNationName.equals(""))
					mNationNameTxt.setText(mNationName);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onClick(View view) {

		// Every button except edit sees the unknown-name placeholder when the name is empty. The
		// edit screen receives the empty name unchanged, so the editor does not prefill the
		// placeholder.
		if (mName.equals("") && view.getId() != R.id.edit_btn)
			tempName = mContext.getResources().getString(R.string.contacts_unknown_name);
		else
			tempName = mName;

		switch (view.getId()) {
		case R.id.back_btn:
			finish();
			break;

		// Asks for confirmation and then broadcasts an install-shortcut request whose payload
		// intent starts a direct call to this contact.
		case R.id.shortcut_btn: {
			AlertDialog.Builder attr = new AlertDialog.Builder(this);
			attr.setIcon(R.drawable.ic_dialog_menu_generic);
			attr.setTitle(R.string.contacts_create_shortcut);
			attr.setMessage(getResources().getString(R.string.contacts_instruction_for_shortcut, tempName));
			attr.setPositiveButton(R.string.string_popup_btn_yes, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					String number;
					// A leading 0 in the nation number is dropped and dashes are removed. For
					// example, nation "01" and number "12-345" give "1" + "12345" = "112345", and
					// nation "1" gives the same result.
					if (mNationNumber.startsWith("0"))
						number = mNationNumber.substring(1) + mNumber;
					else
						number = mNationNumber + mNumber;
					number = number.replace("-", "");
					Intent intent = new Intent("com.priralio.GCAClient.intent.action.DIRECT_CALL", Uri.fromParts("tel", number, null));
					// The call intent is fired from the home screen, outside any existing task, so
					// it needs NEW_TASK. The other two flags keep it out of the back stack and the
					// recents list.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					// The fixed callType 0 and the country extras match the values the call button
					// passes to CallLauncher.launchCall.
					intent.putExtra("callType", 0);
					intent.putExtra("countryNumber", mNationNumber);
					intent.putExtra("countryCode", mCountryMgr.getCountryCodeByNationNumber(mNationNumber));
					intent.putExtra("calleeAccount", mAccountId == null ? "" : mAccountId);
					intent.putExtra("fromHome", true);

					Intent shortcutIntent = new Intent();
					shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
					shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, tempName);
					shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.ic_globalcall_96x96));
					shortcutIntent.putExtra("duplicate", false);
					shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

					// The shortcut is delivered by broadcast, and the confirmation toast is shown
					// right after sending without waiting for any reply.
					sendBroadcast(shortcutIntent);

					Toast.makeText(ContactsProfileActivity.this, R.string.contacts_created_shortcut, Toast.LENGTH_SHORT).show();
				}
			}).setNegativeButton(R.string.string_popup_btn_no, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			attr.show();
			break;
		}

		// Started for a result. The edited values come back through onActivityResult under
		// REQUEST_EDIT_PROFILE.
		case R.id.edit_btn:
			Intent intent = new Intent("com.priralio.GCAClient.contacts.action.EDIT");
			intent.setClass(this, ContactsNewActivity.class);
			intent.putExtra("_id", mId);
			intent.putExtra("seq", mSeq);
			intent.putExtra("name", tempName);
			intent.putExtra("number", mNumber);
			intent.putExtra("nation_number", mNationNumber);
			intent.putExtra("account_id", mAccountId);
			startActivityForResult(intent, REQUEST_EDIT_PROFILE);
			break;

		// In free-login mode this offers a switch to the login screen instead of opening the
		// request screen. initViews disables this button when there is no account id or when the
		// account id is the user's own.
		case R.id.contacts_profile_want_btn:
			if (SettingUtil.getIsFreeLogin(mContext)) {
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();

				log(true, "FREE_LOGIN_WARNING");

				AlertDialog.Builder building = new AlertDialog.Builder(this);

				building.setTitle(R.string.setting_notify);
				building.setIcon(R.drawable.ic_dialog_menu_generic);
				building.setMessage(R.string.login_popup_txt);
				building.setCancelable(false);
				building.setPositiveButton(R.string.setting_yes, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The call service is unbound and the free-login flags are reset before
						// the login screen starts. CLEAR_TOP with SINGLE_TOP reuses a login
						// activity already in the stack and removes the activities above it.
						CallServiceProxy.unbindCcpService();
						SettingUtil.setIsFreeLogin(getBaseContext(), false);
						SettingUtil.setIsFreeLoginSignUp(mContext, true);
						SettingUtil.setFromFreeLogin(mContext, true);
						SettingUtil.setFreeLoginId(mContext, "");
						Intent intent = new Intent(ContactsProfileActivity.this, GBClientLoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);

						finish();
					}
				});
				building.setNegativeButton(R.string.setting_no, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				building.show();

			} else {
				Intent intentWant = new Intent("com.priralio.GCAClient.contacts.action.GIVEME_SEND_DIRECT");
				intentWant.setClass(this, GivemeRequestActivity.class);
				intentWant.putExtra("number", mNumber);
				intentWant.putExtra("nation_number", mNationNumber);
				intentWant.putExtra("account_id", mAccountId);
				startActivity(intentWant);
			}
			break;

		// The invite row, and therefore this listener, exists only when mAccountId is empty, so
		// invitations always target account-less contacts. Cancelling also clears the free-login
		// "yes" setting.
		case R.id.invite_btn:
			if (SettingUtil.getIsFreeLogin(getBaseContext())) {

				log(true, "NOT_ENOUGH_CREDIT_POPUP");

				AlertDialog.Builder building = new AlertDialog.Builder(this);

				building.setTitle(R.string.setting_notify);
				building.setIcon(R.drawable.ic_dialog_menu_generic);
				building.setMessage(R.string.login_popup_txt);
				building.setCancelable(false);
				building.setPositiveButton(R.string.login_signup, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CallServiceProxy.unbindCcpService();
						SettingUtil.setIsFreeLogin(getBaseContext(), false);
						SettingUtil.setIsFreeLoginSignUp(mContext, true);
						SettingUtil.setFromFreeLogin(mContext, true);
						SettingUtil.setFreeLoginId(mContext, "");
						Intent intent = new Intent(ContactsProfileActivity.this, GBClientLoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);

						finish();
					}
				});
				building.setNegativeButton(R.string.setting_cancel, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SettingUtil.setIsFreeLoginYes(getBaseContext(), false);
					}
				});

				building.show();

			} else {
				AlertDialog.Builder attr = new AlertDialog.Builder(this);
				attr.setTitle(R.string.contacts_invite);
				attr.setIcon(R.drawable.ic_dialog_menu_generic);
				attr.setMessage(getResources().getString(R.string.contacts_invite_message, tempName));
				attr.setCancelable(true);
				attr.setPositiveButton(R.string.launcher_popup_btn_ok, new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The invite dialog is not dismissed here explicitly. sendInvite runs from
						// its positive button.
						sendInvite();
					}
				});
				attr.setNegativeButton(R.string.string_popup_btn_cancel, new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				attr.show();
			}
			break;

		case R.id.contacts_profile_call_btn:
			// The number is composed exactly as for the shortcut. setDirectCall(false) is set
			// before launchCall, so this tap is not treated as a direct call.
			String countryCode = mCountryMgr.getCountryCodeByNationNumber(mNationNumber);
			String phoneNumber;
			if (mNationNumber.startsWith("0"))
				phoneNumber = mNationNumber.substring(1) + mNumber;
			else
				phoneNumber = mNationNumber + mNumber;
			phoneNumber = phoneNumber.replace("-", "");

			CallLauncher.setDirectCall(false);
			CallLauncher.launchCall(this, 0, mNationNumber, countryCode, phoneNumber, mAccountId);
			break;

		// A free-login user whose credit is 0 or more gets the not-enough-credit dialog. A
		// free-login user with negative credit, or any user not in free login, goes straight to
		// the TT screen with the raw number and nation number.
		case R.id.contacts_profile_tt_btn:
			if (SettingUtil.getIsFreeLogin(getBaseContext())) {

				log(true, "NOT_ENOUGH_CREDIT_POPUP");

				if (SettingUtil.getUserCredit(mContext) >= 0) {
					AlertDialog.Builder building = new AlertDialog.Builder(this);

					building.setTitle(R.string.setting_notify);
					building.setIcon(R.drawable.ic_dialog_menu_generic);
					building.setMessage(R.string.free_login_not_enough_credit_popup);
					building.setCancelable(false);
					building.setPositiveButton(R.string.login_login, new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(ContactsProfileActivity.this, GBClientLoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

							// Unlike the want and invite paths, this one also sets the free-login
							// "yes" flag and, after starting login, closes every registered
							// activity rather than only this one.
							CallServiceProxy.unbindCcpService();
							SettingUtil.setIsFreeLoginYes(getBaseContext(), true);
							SettingUtil.setIsFreeLoginSignUp(getBaseContext(), true);
							SettingUtil.setFromFreeLogin(mContext, true);
							SettingUtil.setIsFreeLogin(mContext, false);
							SettingUtil.setFreeLoginId(mContext, "");

							startActivity(intent);

							// This runs after startActivity, so the login screen has already been
							// requested before the registered activities, including this one, are
							// finished.
							mActivityManager.finishAllActivity();
						}
					});
					building.setNegativeButton(R.string.setting_cancel, new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							SettingUtil.setIsFreeLoginYes(getBaseContext(), false);
						}
					});

					building.show();

				}else {
					Intent intentTT = new Intent("com.priralio.GCAClient.setting.action.MORE_TT_DIRECT");
					intentTT.putExtra("phonenum", mNumber);
					intentTT.putExtra("ncode", mNationNumber);
					startActivity(intentTT);
				}
			} else {
				Intent intentTT = new Intent("com.priralio.GCAClient.setting.action.MORE_TT_DIRECT");
				intentTT.putExtra("phonenum", mNumber);
				intentTT.putExtra("ncode", mNationNumber);
				startActivity(intentTT);
			}
			break;

		// Same branching as TT. The CT screen also receives the account id and mName, not
		// tempName, so it gets an empty name rather than the placeholder.
		case R.id.contacts_profile_ct_btn:
			if (SettingUtil.getIsFreeLogin(mContext)) {
				if (SettingUtil.getUserCredit(mContext) >= 0) {
					AlertDialog.Builder building = new AlertDialog.Builder(this);

					building.setTitle(R.string.setting_notify);
					building.setIcon(R.drawable.ic_dialog_menu_generic);
					building.setMessage(R.string.free_login_not_enough_credit_popup);
					building.setCancelable(false);
					building.setPositiveButton(R.string.login_login, new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(ContactsProfileActivity.this, GBClientLoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

							CallServiceProxy.unbindCcpService();
							SettingUtil.setIsFreeLoginYes(getBaseContext(), true);
							SettingUtil.setIsFreeLoginSignUp(getBaseContext(), true);
							SettingUtil.setFromFreeLogin(mContext, true);
							SettingUtil.setIsFreeLogin(mContext, false);
							SettingUtil.setFreeLoginId(mContext, "");

							startActivity(intent);

							mActivityManager.finishAllActivity();
						}
					});
					building.setNegativeButton(R.string.setting_cancel, new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							SettingUtil.setIsFreeLoginYes(getBaseContext(), false);
						}
					});

					building.show();
				}  else {
					Intent intentCT = new Intent("com.priralio.GCAClient.setting.action.MORE_CT_DIRECT");
					intentCT.putExtra("phonenum", mNumber);
					intentCT.putExtra("ncode", mNationNumber);
					intentCT.putExtra("id", mAccountId);
					intentCT.putExtra("name", mName);
					startActivity(intentCT);
				}
			}else {
				Intent intentCT = new Intent("com.priralio.GCAClient.setting.action.MORE_CT_DIRECT");
				intentCT.putExtra("phonenum", mNumber);
				intentCT.putExtra("ncode", mNationNumber);
				intentCT.putExtra("id", mAccountId);
				intentCT.putExtra("name", mName);
				startActivity(intentCT);
			}

			break;
		}
	}

	private void initViews() {
		// Set background at titlebar
		LinearLayout titlebar = (LinearLayout) findViewById(R.id.title_bar);
		// Only the X axis is tiled, so the bar background repeats horizontally.
		Bitmap mBackgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
		BitmapDrawable background = new BitmapDrawable(mBackgroundImage);
		background.setTileModeX(Shader.TileMode.REPEAT);
		titlebar.setBackgroundDrawable(background);

		// Set background at body view
		LinearLayout mBodyLayout = (LinearLayout) (findViewById(R.id.body_layout));
		Bitmap backBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_nation_3_pattern);
		BitmapDrawable backDrawable = new BitmapDrawable(backBitmap);
		backDrawable.setTileModeX(Shader.TileMode.REPEAT);
		mBodyLayout.setBackgroundDrawable(backDrawable);

		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mEditBtn = (LinearLayout) findViewById(R.id.edit_btn);
		mEditBtn.setOnClickListener(this);

		mShortcutBtn = (LinearLayout) findViewById(R.id.shortcut_btn);
		mShortcutBtn.setOnClickListener(this);
		mWantBtn = (ImageView) findViewById(R.id.contacts_profile_want_btn);
		mWantBtn.setOnClickListener(this);
		// Compared against the data manager's own account id, so the want button is disabled for
		// account-less contacts and for the user's own profile.
		if (mAccountId.equals("") || mAccountId.equals(mDataMgr.getAccountId())) {
			mWantBtn.setEnabled(false);
		}

		mTTBtn = (LinearLayout) findViewById(R.id.contacts_profile_tt_btn);
		mTTBtn.setOnClickListener(this);
		
		mCTBtn = (LinearLayout) findViewById(R.id.contacts_profile_ct_btn);
		mCTBtn.setOnClickListener(this);
		

		if (mAccountId.equals("")) {
			mCTBtn.setEnabled(false);
			if(mCountryMgr != null && (mCountryMgr.isTTAvailalbeCountry(mNationNumber) == 0)){
				mTTBtn.setEnabled(false);
			} else {
				mTTBtn.setEnabled(true);
			}
		} else {
			mCTBtn.setEnabled(true);
			if(mCountryMgr != null && (mCountryMgr.isTTAvailalbeCountry(mNationNumber) == 0)){
				mTTBtn.setEnabled(false);
			} else {
				mTTBtn.setEnabled(true);
			}
		}
		mCallBtn = (LinearLayout) findViewById(R.id.contacts_profile_call_btn);
		mCallBtn.setOnClickListener(this);

		mTitleTxt = (TextView) findViewById(R.id.title_txt);
		mNumberTxt = (TextView) findViewById(R.id.contacts_profile_number);
		mNationImg = (ImageView) findViewById(R.id.contacts_profile_country_img);
		mNationNameTxt = (TextView) findViewById(R.id.contacts_profile_country_name);
		mAccountLayout = (RelativeLayout) findViewById(R.id.account_layout);
		mInviteLayout = (RelativeLayout) findViewById(R.id.invite_layout);

		// The placeholder appears only in the view. mName stays null or empty here, unlike after
		// an edit.
		if (mName == null || mName.equals(""))
			mTitleTxt.setText(mContext.getResources().getString(R.string.contacts_unknown_name));
		else
			mTitleTxt.setText(mName);

		if (mNumber != null)
			mNumberTxt.setText(mCountryMgr.getDisplayNumber(mNationNumber, mNumber));

		// Both rows start hidden and exactly one becomes visible: the account row with its id when
		// an account exists, otherwise the invite row. The invite button listener is attached only
		// in the invite case.
		mAccountLayout.setVisibility(View.GONE);
		mInviteLayout.setVisibility(View.GONE);

		if (!mAccountId.equals("")) {
			mAccountLayout.setVisibility(View.VISIBLE);
			mAccountTxt = (TextView) findViewById(R.id.account_txt);
			if (mAccountId != null)
				mAccountTxt.setText(mAccountId);
		}
		else{
			mInviteLayout.setVisibility(View.VISIBLE);
			mInviteBtn = (ImageView) findViewById(R.id.invite_btn);
			mInviteBtn.setOnClickListener(this);
		}

		mNationImg.setImageDrawable(null);
		// The flag resource is looked up from the nation number and set as the background, so the
		// cleared image drawable does not cover it.
		mNationImg.setBackgroundResource(mCountryMgr.getResourceIdByNationNumber(mNationNumber));
		if (mNationName != null && !mNationName.equals(""))
			mNationNameTxt.setText(mNationName);

	}

	/**
	 * Every log line in this class goes through LogHelper under TAG. The boolean is passed through
	 * unchanged.
	 */
	private static void log(boolean debug, String msg) {
		LogHelper.logMessage(debug, TAG, msg);
	}

	@Override
	protected void onStart() {
		super.onStart();
		log(true, "onStart()...");
	}

	/**
	 * Pairs an icon resource id with a caption for one row of CreditSendGiftAdapter.
	 */
	class GiftViewItem {
		private final String text;
		private final int icon;

		public GiftViewItem(Integer icon, String caption) {
			this.icon = icon;
			text = caption;
		}

	}

	/**
	 * Builds rows from the platform's select_dialog_item layout, so text1 is the row's TextView.
	 * getView restyles that TextView for each position.
	 */
	class CreditSendGiftAdapter extends ArrayAdapter<GiftViewItem> {

		private GiftViewItem[] mGiftItem;

		public CreditSendGiftAdapter(Context context, GiftViewItem[] items) {
			super(context, android.R.layout.select_dialog_item, android.R.id.text1, items);
			setmGiftItem(items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The base adapter inflates or recycles the row and sets its default text first. The
			// lines that follow overwrite the background, icon and text from mGiftItem.
			View view = super.getView(position, convertView, parent);
			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.more_information_btn_color));
			textView.setCompoundDrawablesWithIntrinsicBounds(getmGiftItem()[position].icon, 0, 0, 0);
			textView.setText(getmGiftItem()[position].text);

			// Row 0 follows the CT rule and is disabled with no account id. Row 1 follows the TT
			// rule and is disabled when isTTAvailalbeCountry returns 0. A clickable TextView
			// consumes the touch itself, so a disabled row does not reach the list's item click,
			// while enabled rows leave the click to the list.
			if ((position == 0 && mAccountId.equals(""))
					|| (position == 1 && mCountryMgr.isTTAvailalbeCountry(mNationNumber) == 0)) {
				textView.setEnabled(false);
				textView.setClickable(true);
				// A translucent grey given as ARGB, with alpha 0x80.
				textView.setTextColor(Color.parseColor("#80505050"));
			} else {
				textView.setEnabled(true);
				textView.setClickable(false);
				textView.setTextColor(ContactsProfileActivity.this.getResources().getColorStateList(R.color.more_common_btn_text_color));
			}

			return view;
		}

		public GiftViewItem[] getmGiftItem() {
			return mGiftItem;
		}

		public void setmGiftItem(GiftViewItem[] giftItem) {
			mGiftItem = giftItem;
		}
	}

	/**
	 * The task starts only when Wi-Fi or mobile data is reported available. Otherwise only a toast
	 * is shown and no progress wheel appears.
	 */
	private void sendInvite() {
		if (ClientPhoneApp.getInstance().isWifiAvailable() || ClientPhoneApp.getInstance().isDataNetworkAvailable()) {
			InviteTask execute = new InviteTask();
			execute.execute(new String[] { "https://invite.service.example/gc/app/GCMFriendInvite.pcms" });
		} else
			Toast.makeText(this, R.string.contacts_network_unavailable, Toast.LENGTH_SHORT).show();
	}

	/**
	 * errorCode starts as ERROR_NONE. doInBackground sets it only on an exception, and
	 * onPostExecute sets it from the parsed reply. The Boolean result is always true, so the
	 * outcome lives in errorCode and response, never in the result value.
	 */
	class InviteTask extends AsyncTask<String, Integer, Boolean> {
		private HttpURLConnection connection = null;
		private String response; // Server Response
		private final int ERROR_NONE = 0;
		private final int ERROR_CONNECTION_TIME_OUT = 1;
		private final int ERROR_SOCKET_TIME_OUT = 2;
		private final int ERROR_INVALID_RESPONSE = 3;
		private final int ERROR_PARSING_ERROR = 4;
		private final int ERROR_SERVER_ERROR = 5;
		private final int ERROR_UNKNOWN_ERROR = 6;
		private final int ERROR_ALREADY_INVITED = 7;
		private final int ERROR_INTERFACE_FORMAT = 8;
		private final int ERROR_INTERFACE_FORMAT2 = 9;
		private final int ERROR_INVITE_LIMIT = 10;
		private int errorCode = ERROR_NONE;

		@Override
		protected void onPreExecute() {
			log(true, "InviteTask started...");
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... param) {
			try {
				// The default certificate is installed before the first connection. If
				// getOutputStream then fails the TLS handshake, the server certificate is
				// installed and the connection is reopened once, with the method and I/O flags set
				// again.
				SettingUtil.installDefaultCertificate(ContactsProfileActivity.this);
				connection = SettingUtil.openConnection(param[0]);
				connection.setReadTimeout(15000);
				connection.setConnectTimeout(15000);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				// The connection is opened before the body is built, and the body is written
				// afterwards through getOutputStream.
				connection.connect();

				HashMap<String, String> qparams = new HashMap<String, String>();
				qparams.put("inviteid", mDataMgr.getAccountId());
				qparams.put("invitectn", SettingUtil.getDecryptedCtnNumber(mContext));
				log(false, "getCtn_4 : " + SettingUtil.getDecryptedCtnNumber(mContext));
				qparams.put("invitencode", SettingUtil.getNcode(mContext));
				log(false, "getNcode_2 : " + SettingUtil.getNcode(mContext));
				String phoneNumber;
				// Only for nation number "82" is a leading 0 ensured: "1012345" becomes "01012345"
				// and "01012345" stays unchanged. Every other nation number sends mNumber as it
				// is.
				if (mNationNumber.equals("82")) {
					if (!mNumber.startsWith("0"))
						phoneNumber = "0" + mNumber;
					else
						phoneNumber = mNumber;
				} else
					phoneNumber = mNumber;
				qparams.put("ctn", phoneNumber);

				qparams.put("ncode", mNationNumber);

				log(true, "InviteTask : inviteid = " + mDataMgr.getAccountId());
				log(true, "InviteTask : invitectn = " + SettingUtil.getDecryptedCtnNumber(mContext));
				log(true, "InviteTask : invitencode = " + SettingUtil.getNcode(mContext));
				log(true, "InviteTask : ctn = " + phoneNumber);
				log(true, "InviteTask : ncode = " + mNationNumber);

				OutputStream out = null;
				try {
					out = connection.getOutputStream();
				} catch (SSLHandshakeException e) {
					SettingUtil.installServerCertificate(ContactsProfileActivity.this);
					// Reopen the connection
					connection = SettingUtil.openConnection(param[0]);
					connection.setRequestMethod("POST");
					connection.setDoInput(true);
					connection.setDoOutput(true);
					out = connection.getOutputStream();
				}

				// The parameters are serialized by SettingUtil.buildQueryString and written as
				// UTF-8. The stream is closed before the response code is read.
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));

				writer.write(SettingUtil.buildQueryString(qparams));
				writer.flush();
				writer.close();
				out.close();

				StringBuilder responses = new StringBuilder();
				int responseCode = connection.getResponseCode();

				// The body is read only for HTTP 200, line by line with a newline after each line.
				// Any other status leaves response as "", which onPostExecute later turns into
				// ERROR_SERVER_ERROR because no code is found.
				if (responseCode == HttpURLConnection.HTTP_OK) { // response
					BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					String line;
					while ((line = in.readLine()) != null) {
						responses.append(line + "\n");
					}
					in.close();
				}
				response = responses.toString();
				connection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
				errorCode = ERROR_CONNECTION_TIME_OUT;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The reply is parsed only when the request itself succeeded. A failed request keeps
			// its error code and goes straight to the dialog switch.
			if (errorCode == ERROR_NONE && response != null) {
				log(true, "InviteTask : onPostExecute()...\n" + response);
				String responseCode = "";
				String t_responseCode = "";
				try {
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					XmlPullParser xpp = factory.newPullParser();

					xpp.setInput(new StringReader(response));
					int eventType = xpp.getEventType();
					String tagName = "";

					// tagName holds the element that was opened last. Text is captured under code,
					// detailcode and limit, and the reset at each end tag keeps whitespace between
					// elements from being taken as a value.
					while (eventType != XmlPullParser.END_DOCUMENT) {
						if (eventType == XmlPullParser.START_TAG) {
							tagName = xpp.getName();
						} else if (eventType == XmlPullParser.TEXT) {
							if (tagName != null && tagName.equals("code")) {
								responseCode = xpp.getText();
							}
							else if (tagName != null && tagName.equals("detailcode")) {
								t_responseCode = xpp.getText();
							}
							else if (tagName != null && tagName.equals("limit")) {
								// A non-numeric limit throws here. The catch then sets
								// ERROR_PARSING_ERROR, but the code and detailcode values captured
								// before the exception are still used below.
								minvite_limit = Integer.parseInt(xpp.getText());
								log(false, "invite_limit :" + minvite_limit);
							}
						} else if (eventType == XmlPullParser.END_TAG) {
							if (xpp.getName().equals("result"))
								;
							tagName = "";
						}
						eventType = xpp.next();
					}
				} catch (Exception e) {
					e.printStackTrace();
					errorCode = ERROR_PARSING_ERROR;
				}

				// This runs even after a parse exception. "success" leaves errorCode unchanged
				// (NONE, or PARSING_ERROR if the parse failed), "failure" maps detailcode 1 to 4
				// to specific errors, and any other code, including an empty one, becomes
				// ERROR_SERVER_ERROR.
				if (responseCode.equals("success")) {
					log(true, "InviteTask Success");
				}
				else if (responseCode.equals("failure")){
					log(true, "InviteTask Failure : detailcode = " + t_responseCode);
					// For example, detailcode "4" gives ERROR_INVITE_LIMIT and its dialog, while
					// "9" falls to ERROR_SERVER_ERROR.
					if(t_responseCode.equals("1")){
						log(true, "Error : Already invited!!!");
						errorCode = ERROR_ALREADY_INVITED;
					}
					else if(t_responseCode.equals("2")){
						log(true, "Error : invalid interface format!!!");
						errorCode = ERROR_INTERFACE_FORMAT;
					}
					else if(t_responseCode.equals("3")){
						log(true, "Error : invalid interface format!!!");
						errorCode = ERROR_INTERFACE_FORMAT2;
					}
					else if(t_responseCode.equals("4")){
						errorCode = ERROR_INVITE_LIMIT;
					}
					else{
						log(true, "Error : Server error!!!");
						errorCode = ERROR_SERVER_ERROR;
					}
				} else {
					log(true, "Error: Server error");
					errorCode = ERROR_SERVER_ERROR;
				}
			} // End of error code check

			// The wheel is dismissed before any result UI, so a toast or dialog never appears on
			// top of it.
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			// A screen closed or rotated away meanwhile has no window for a result dialog.
			if (errorCode != ERROR_NONE && (isFinishing() || isDestroyed()))
				return;

			// ERROR_NONE shows a toast. The connection group shows a network dialog, the parse,
			// server and format group shares one server-error dialog with the same message, and
			// the already-invited and limit cases each have their own dialog.
			switch (errorCode) {
			case ERROR_NONE:
				Toast.makeText(ContactsProfileActivity.this, R.string.contacts_invite_sent, Toast.LENGTH_SHORT).show();
				break;
			case ERROR_CONNECTION_TIME_OUT:
			case ERROR_SOCKET_TIME_OUT:
				AlertDialog.Builder attr = new AlertDialog.Builder(ContactsProfileActivity.this);
				attr.setTitle(R.string.contacts_network_error);
				attr.setIcon(R.drawable.ic_dialog_menu_generic);
				attr.setMessage(R.string.contacts_network_no_response);
				attr.setCancelable(false);
				attr.setPositiveButton(R.string.launcher_popup_btn_ok, new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				attr.show();
				break;
			case ERROR_INVALID_RESPONSE:
			case ERROR_PARSING_ERROR:
			case ERROR_SERVER_ERROR:
			case ERROR_UNKNOWN_ERROR:
			case ERROR_INTERFACE_FORMAT:
			case ERROR_INTERFACE_FORMAT2:
				AlertDialog.Builder attr1 = new AlertDialog.Builder(ContactsProfileActivity.this);
				attr1.setTitle(R.string.contacts_server_error);
				attr1.setIcon(R.drawable.ic_dialog_menu_generic);
				attr1.setMessage(R.string.setting_invite_interface_format);
				attr1.setCancelable(false);
				attr1.setPositiveButton(R.string.launcher_popup_btn_ok, new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				attr1.show();
				break;
			case ERROR_ALREADY_INVITED:
					AlertDialog.Builder attr2 = new AlertDialog.Builder(ContactsProfileActivity.this);
					attr2.setTitle(R.string.more_title_notice);
					attr2.setIcon(R.drawable.ic_dialog_menu_generic);
					attr2.setMessage(R.string.contacts_invite_already_sent);
					attr2.setCancelable(false);
					attr2.setPositiveButton(R.string.launcher_popup_btn_ok, new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					attr2.show();
					break;
			case ERROR_INVITE_LIMIT:
				AlertDialog.Builder attr3 = new AlertDialog.Builder(ContactsProfileActivity.this);
				attr3.setTitle(R.string.contacts_server_error);
				attr3.setIcon(R.drawable.ic_dialog_menu_generic);
				// The limit message is a fixed resource string. minvite_limit is not inserted into
				// it.
				String text3 = getResources().getString(R.string.setting_invite_limit);
				attr3.setMessage(text3);
				attr3.setCancelable(false);
				attr3.setPositiveButton(R.string.launcher_popup_btn_ok, new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				attr3.show();
				break;
			} // End of error code handler - switch - case

			// Logged on every path that gets past the finishing check, whatever the result.
			log(true, "InviteTask ended...");
			super.onPostExecute(result);
		} // End of onPostExecute

	} // End of InviteTask
}
