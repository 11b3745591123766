/*
 * Settings screen whose rows depend on the login mode: Facebook, free or normal login, checked in
 * that order. Taps are dispatched by row position to the language and password screens, the
 * auto-login checkbox, the agent-code dialog or the logout confirmation. An entered agent code
 * goes through sendAgentCode on a worker thread, then parseAgentResult, then change_handler on the
 * UI thread. On success it continues through mHandler and requestCreditInfo to sendHandler, which
 * saves credit and points and finishes. mUserId, mAgentCode, mTempAgentCode, mAgentEnable and
 * mProgressDialog are shared across the worker threads, handlers and dialogs. Network errors reach
 * mHandler, which holds back its alert until onResume if the screen is in the background.
 */
package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.contacts.ContactsDataManager;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.ui.ClientPhoneApp;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GBClientMoreSettingActivity extends Activity implements View.OnClickListener {

	private static final String TAG = GBClientMoreSettingActivity.class.getSimpleName();
	private Context mContext;

	/**
	 * Request codes that onActivityResult uses to tell the language screen's result apart from the
	 * change-password screen's result.
	 */
	private static final int START_LANGUAGE_SET_ACTIVITY = 3001;
	private static final int START_CPWD_SET_ACTIVITY = 3002;
	private ImageView mBackBtn;
	private CheckBox mAutoLogin_checkbox;
	/**
	 * Filled from the first userinfo row in initViews and sent as "id" in both server requests; it
	 * stays "" if the table is empty.
	 */
	private String mUserId = "";
	private String mLoginPW = "";

	/**
	 * The agent code currently shown in the agent-code row. It is changed only by a success or
	 * detail-code "1" reply in change_handler, which also writes it back to the userinfo row.
	 */
	private String mAgentCode = "";
	/**
	 * Holds the code typed in the dialog until the server answers. The cancel buttons of the
	 * failure dialogs reset it to "".
	 */
	private String mTempAgentCode = "";
	/**
	 * Gates whether tapping the agent-code row opens the dialog. It is recomputed each time
	 * getView draws that row and also set by the AgentYn tag in parseAgentResult.
	 */
	private boolean mAgentEnable = true;

	/**
	 * Type values returned by getItemType for normal login. The FB_ constants below use the same
	 * numbers, so the switches in initViews and getView match either set.
	 */
	private final int SETTING_ITEM_TYPE_LANGUAGE = 0;
	private final int SETTING_ITEM_TYPE_CHANGE_PASSWORD = 1;
	private final int SETTING_ITEM_TYPE_AUTO_LOGIN = 2;
	private final int SETTING_ITEM_TYPE_AGENT_CODE = 3;
	private final int SETTING_ITEM_TYPE_LOGOUT = 4;
	
	private final int FB_LOGIN_SETTING_ITEM_TYPE_LANGUAGE = 0;
	private final int FB_LOGIN_SETTING_ITEM_TYPE_CHANGE_PASSWORD = 1;
	private final int FB_SETTING_ITEM_TYPE_AUTO_LOGIN = 2;
	private final int FB_LOGIN_SETTING_ITEM_TYPE_AGENT_CODE = 3;
	private final int FB_LOGIN_SETTING_ITEM_TYPE_LOGOUT = 4;
	
	/**
	 * Free login has only two rows, so language maps to 0 and agent code to 1.
	 */
	private final int FREE_LOGIN_SETTING_ITEM_TYPE_LANGUAGE = 0;
	private final int FREE_LOGIN_SETTING_ITEM_TYPE_AGENT_CODE = 1;

	private ListView mSettingListView;
	private ArrayList<SettingItem> mSettingItems = new ArrayList<SettingItem>();
	private SettingItemAdapter mAdapter;
	String[] mItems;
	ContactsDataManager mData;
	
	/**
	 * Column order here must match USER_ID_INDEX (0) and AGENT_CODE_INDEX (1), which read the
	 * cursor by position.
	 */
	final String[] infoProjection = { "user_id", "agent_code" };
	final String[] LoginPassWordProjection = { "user_password" };
	final int USER_ID_INDEX = 0;
	final int AGENT_CODE_INDEX = 1;

	/**
	 * what codes for mHandler: 4000 shows the network-error alert, and 4005 starts the credit-info
	 * request.
	 */
	private final int SERVER_TIME_OUT_MESSAGE = 4000;

	private final int GET_CREDIT_INFO = 4005;
	
	/**
	 * Set in onResume and cleared in onPause. mHandler checks it before showing the network-error
	 * alert.
	 */
	private boolean isForeground = false;
	/**
	 * Holds a message code whose alert could not be shown while paused; onResume re-sends it, and
	 * showing the alert resets it to 0.
	 */
	private int mMissedDialog = 0;

	private static final byte FLAG_FINISH = 1;
	private static final byte FLAG_FINISH2 = 2;
	/**
	 * Result code from the change-password screen that makes this screen finish with result 2, the
	 * same result the logout path returns.
	 */
	private static final byte FLAG_CHG_PWD = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SettingUtil.applyLocale(this);
		mContext = getBaseContext();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_setting);

		initViews();

		mData = new ContactsDataManager(mContext);

		// Read once here. requestCreditInfo later sends it as "password" after a successful
		// agent-code change.
		mLoginPW = loadLoginPassword();
		log(false, "LoginPW : ****");
		
		ClientPhoneApp.getGaTracker().set(Fields.SCREEN_NAME, TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a progress wheel from outliving the activity's window.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Uri data = getIntent().getData();
		log(false, "Tracking_URL : " + data);
		ClientPhoneApp.getGaTracker().send(MapBuilder.createAppView().setAll(getReferrerMapFromUri(data)).build());
		boolean wasProgressShowing = mProgressDialog != null && mProgressDialog.isShowing();
		if (wasProgressShowing) {
			mProgressDialog.dismiss();
		}
		// initViews appends to mSettingItems, so without this clear every resume would add the
		// rows again.
		mSettingItems.clear();
		initViews();
		// initViews creates a new mProgressDialog. The old one is dismissed above, and this call
		// shows the new instance so a pending request still shows a wheel.
		if (wasProgressShowing) {
			mProgressDialog.show();
		}
		isForeground = true;

		// Replays a network-error alert that arrived while the screen was paused. For example,
		// 4000 becomes a fresh SERVER_TIME_OUT_MESSAGE.
		if (mMissedDialog != 0) {
			mHandler.sendEmptyMessage(mMissedDialog);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		log(true, "onStart()...");
	}
	private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
	Map<String, String> getReferrerMapFromUri(Uri uri) {
		MapBuilder parameters = new MapBuilder();

		// If no URI, return an empty set of parameters.
		if (uri == null) {
			return parameters.build();
		}

		if (uri.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null) {
			// MapBuilder.setCampaignParamsFromUrl parses Google Analytics
			// campaign ("UTM") parameters from a string URL into a Map that can
			// be set on the Tracker.
			parameters.setCampaignParamsFromUrl(uri.toString());
		} else if (uri.getAuthority() != null) {
			// Without campaign parameters, report the referring host as a referral.
			parameters.set("&cm", "referral");
			parameters.set("&cs", uri.getAuthority());
		}
		return parameters.build();
	}

	/**
	 * Builds the tiled backgrounds, the row list, the click routing and every dialog. It is called
	 * from both onCreate and onResume, so each dialog and listener is recreated each time.
	 */
	private void initViews() {
		LinearLayout title_bar = (LinearLayout) findViewById(R.id.title_bar);
		Bitmap title_bar_bg = BitmapFactory.decodeResource(getResources(),
				R.drawable.top_bg);

		BitmapDrawable BitmapDraw_top = new BitmapDrawable(title_bar_bg);
		BitmapDraw_top.setTileModeX(Shader.TileMode.REPEAT);

		title_bar.setBackgroundDrawable(BitmapDraw_top);

		LinearLayout main_layout = (LinearLayout) findViewById(R.id.main_layout);
		
		Bitmap main_bg = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_nation_3_pattern);

		BitmapDrawable BitmapDraw_main = new BitmapDrawable(main_bg);
		BitmapDraw_main.setTileModeX(Shader.TileMode.REPEAT);

		main_layout.setBackgroundDrawable(BitmapDraw_main);

		
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);

		// Initialize array of setting items.
		if(SettingUtil.getIsFacebookLogin(mContext))
		{
			// The array picked here fixes both the row order and the positions that onItemClick
			// switches on, so the resource arrays and the position cases must stay in step.
			mItems = getResources().getStringArray(R.array.facebook_login_setting_items);
		}
		else if(SettingUtil.getIsFreeLogin(mContext))
		{
			mItems = getResources().getStringArray(R.array.free_login_setting_items);
		}
		else
		{
			mItems = getResources().getStringArray(R.array.setting_items);			
		}

		getSharedPreferences("settings", Context.MODE_PRIVATE);
		int value = -1;

		if(SettingUtil.getIsFacebookLogin(mContext))
		{
			for (int index = 0; index < mItems.length; index++) {
				switch (getItemType(mItems[index])) {
				case FB_LOGIN_SETTING_ITEM_TYPE_LANGUAGE:
					value = SettingUtil.getLocaleSet(mContext);
					break;
				case FB_SETTING_ITEM_TYPE_AUTO_LOGIN:
					value = SettingUtil.getAutoLogin(mContext);
					break;
				case FB_LOGIN_SETTING_ITEM_TYPE_AGENT_CODE:
					break;
				default:
					break;
				}
				// Only language rows read this value later, in getView, as an index into the
				// locale_name array.
				SettingItem item = new SettingItem(mItems[index], value);
				mSettingItems.add(item);
			}
		}
		else if(SettingUtil.getIsFreeLogin(mContext))
		{
			for (int index = 0; index < mItems.length; index++) {
				switch (getItemType(mItems[index])) {
				case FREE_LOGIN_SETTING_ITEM_TYPE_LANGUAGE:
					value = SettingUtil.getLocaleSet(mContext);
					break;
				case FREE_LOGIN_SETTING_ITEM_TYPE_AGENT_CODE:
					break;
				default:
					break;
				}
				SettingItem item = new SettingItem(mItems[index], value);
				mSettingItems.add(item);
			}
		}
		else
		{
			for (int index = 0; index < mItems.length; index++) {
				switch (getItemType(mItems[index])) {
				case SETTING_ITEM_TYPE_LANGUAGE:
					value = SettingUtil.getLocaleSet(mContext);
					break;
				case SETTING_ITEM_TYPE_AUTO_LOGIN:
					value = SettingUtil.getAutoLogin(mContext);
					break;
				default:
					break;
				}
				SettingItem item = new SettingItem(mItems[index], value);
				mSettingItems.add(item);
			}
		}

		mAdapter = new SettingItemAdapter(mContext, R.layout.more_setting_item,mSettingItems);
		mSettingListView = (ListView) findViewById(R.id.lv_setting_main);
		mSettingListView.setAdapter(mAdapter);
		// Rows are dispatched by position, not by getItemType. For example, in free-login mode
		// position 1 is the agent-code row.
		mSettingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(SettingUtil.getIsFacebookLogin(mContext))
				{
					switch (position) {
					case 0: {
						Intent changePasswordIntent = new Intent();
						changePasswordIntent.setClass(GBClientMoreSettingActivity.this,	GBClientMoreSettingChangeLanguageActivity.class);
						startActivityForResult(changePasswordIntent, START_LANGUAGE_SET_ACTIVITY);
						break;
					}
					case 1:
					{
						// With "N", the user goes to the certification screen first. Any other
						// value opens the send-out password selection screen.
						String strSendoutPw = SettingUtil.getIsSetSendOutPW(mContext);
						
						if(strSendoutPw.equals("N"))
						{
							Intent intent = new Intent(GBClientMoreSettingActivity.this, GBClientCertifySendoutPWActivity.class);
							startActivity(intent);
						}
						else
						{
							Intent changePasswordIntent = new Intent(GBClientMoreSettingActivity.this, GBClientSendoutPwSelectActivity.class);
							startActivity(changePasswordIntent);
						}
						
						break;
					}
					case 2:
					{
						// Flipping the checkbox fires its change listener set in getView, which
						// persists 1 or 0 through SettingUtil.setAutoLogin.
						mAutoLogin_checkbox.setChecked(mAutoLogin_checkbox.isChecked() ? false : true);
						break;
					}
					case 3: {
						// When mAgentEnable is false, the tap is ignored.
						if (mAgentEnable)
							mAgentCodeDialog.show();
						break;
					}
					case 4: {
						mLogoutDialog.show();
						break;
					}
					}
				}
				else if(SettingUtil.getIsFreeLogin(mContext))
				{
					// Free login has no password, auto-login or logout rows, so only positions 0
					// and 1 do anything.
					switch (position) {
					case 0: {
						Intent changePasswordIntent = new Intent();
						changePasswordIntent.setClass(GBClientMoreSettingActivity.this,	GBClientMoreSettingChangeLanguageActivity.class);
						startActivityForResult(changePasswordIntent, START_LANGUAGE_SET_ACTIVITY);
						break;
					}
					case 1: {
						if (mAgentEnable)
							mAgentCodeDialog.show();
						break;
					}
					}
				}
				else
				{
					switch (position) {
					case 0: {
						Intent changePasswordIntent = new Intent();
						changePasswordIntent.setClass(GBClientMoreSettingActivity.this,	GBClientMoreSettingChangeLanguageActivity.class);
						startActivityForResult(changePasswordIntent, START_LANGUAGE_SET_ACTIVITY);
						break;
					}
					case 1:
					{
						Intent intent = new Intent(GBClientMoreSettingActivity.this, GBClientMoreSettingChangePasswordActivity.class);
						startActivityForResult(intent, START_CPWD_SET_ACTIVITY);
						break;
					}
					case 2: {
						mAutoLogin_checkbox.setChecked(mAutoLogin_checkbox.isChecked() ? false : true);
						break;
					}
					case 3: {
						if (mAgentEnable)
							mAgentCodeDialog.show();
						break;
					}
					case 4: {
						mLogoutDialog.show();
						break;
					}
					}
				}
			}
		});

		// Only the first row is read. If the cursor is null or empty, mUserId and mAgentCode keep
		// their previous values.
		Cursor cursor = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO,
				infoProjection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				mUserId = cursor.getString(USER_ID_INDEX);
				mAgentCode = cursor.getString(AGENT_CODE_INDEX);

			}
			cursor.close();
		}
		// A progress wheel with no text. It is shown before network work and dismissed by the
		// handlers or the logout timer.
		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
		mProgressDialog.addContentView(new ProgressBar(this),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

		mProgressDialog.setCancelable(false);
		// Not cancelable, so back cannot close it. The first press of the search key is also
		// consumed so the wheel stays up.
		mProgressDialog
				.setOnKeyListener((new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_SEARCH
								&& event.getRepeatCount() == 0) {
							return true;
						}
						return false;
					}
				}));
		
		// A Builder, so each show() creates a new dialog.
		mLogoutDialog = new AlertDialog.Builder(this);
		mLogoutDialog.setTitle(R.string.setting_logout_confirm_title);
		mLogoutDialog.setMessage(R.string.setting_logout_confirm);
		mLogoutDialog.setPositiveButton(R.string.setting_yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The TimerTask runs on the Timer's own thread after 3000 ms. It cancels
						// itself and the timer so nothing fires again.
						mProgressDialog.show();
						final Timer timer = new Timer();
						final TimerTask task = new TimerTask() {
							int count = 0;

							@Override
							public void run() {
								cancel();
								timer.cancel();
								if (mProgressDialog != null
										&& mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								SettingUtil.getAutoLogin(mContext);
								
								// Exactly one logout flag ends up true: the Facebook one for
								// Facebook login, otherwise the general one.
								if(SettingUtil.getIsFacebookLogin(mContext))	//페이스북 로그인 팝업 On, Off
								{
									SettingUtil.setIsFaceBookLogOut(mContext, true);
									SettingUtil.setIsLogOut(mContext, false);
								}
								else
								{
									SettingUtil.setIsLogOut(mContext, true);
									SettingUtil.setIsFaceBookLogOut(mContext, false);
								}
								
								// Result 2 tells the calling screen that the user logged out.
								setResult(2);
								finish();
							}
						};
						// show progress wheel for at least 3 sec.
						timer.schedule(task, 3000);
					}
				});
		mLogoutDialog.setNegativeButton(R.string.setting_no,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		String ok_str;
		// The button label is fixed when the dialog is built. A stored code with getAgentYn true
		// gets setting_agentcode_btn_txt, otherwise setting_regi.
		if (mAgentCode != null && !mAgentCode.equals("")
				&& SettingUtil.getAgentYn(mContext)) {
			ok_str = getResources().getString(R.string.setting_agentcode_btn_txt);
		} else {
			ok_str = getResources().getString(R.string.setting_regi);
		}
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View agentcodeDialogView = inflater.inflate(
				R.layout.more_agent_code_dialog,
				(ViewGroup) findViewById(R.id.layout_root));

		AlertDialog.Builder agentcodedialogbuilder = new AlertDialog.Builder(this);
		agentcodedialogbuilder.setTitle(R.string.setting_agent_code);
		agentcodedialogbuilder.setView(agentcodeDialogView);
		agentcodedialogbuilder.setPositiveButton(ok_str,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText agent_code = (EditText) agentcodeDialogView
								.findViewById(R.id.agent_id);
						// The typed text is kept in mTempAgentCode and not in mAgentCode, so a
						// failed request leaves the shown code unchanged.
						mTempAgentCode = agent_code.getText().toString();
						mProgressDialog.show();

						// The wheel is shown before the thread starts. Each outcome of
						// sendAgentCode leads to a handler that either dismisses it or, on
						// success, keeps it up through the credit-info request.
						sendAgentCode();
						dialog.dismiss();
					}
				});
		agentcodedialogbuilder.setNegativeButton(R.string.setting_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		mAgentCodeDialog = agentcodedialogbuilder.create();
		// Asks for the soft keyboard to be visible when the dialog opens.
		mAgentCodeDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		// Shown for any failure whose detail code is not "1" to "5".
		mWrongAgentCodeDialog = new AlertDialog.Builder(this);
		mWrongAgentCodeDialog.setTitle(R.string.setting_notify);
		mWrongAgentCodeDialog.setMessage(R.string.setting_agent_code_incorrect);

		EditText dialog_agent_code = (EditText) agentcodeDialogView
				.findViewById(R.id.agent_id);
		// A stored code is prefilled, with the cursor at its end, only when it is 1 to 5
		// characters long. Longer codes leave the field empty.
		if (mAgentCode != null && mAgentCode.length() > 0 && mAgentCode.length() <= 5) {
			dialog_agent_code.setText(mAgentCode);
			dialog_agent_code.setSelection(mAgentCode.length());
		} else if (mAgentCode != null && mAgentCode.length() > 5) {
		}

		// Retry clears the field and reopens the same input dialog instance.
		mWrongAgentCodeDialog.setPositiveButton(R.string.setting_retry,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						EditText agent_code = (EditText) agentcodeDialogView
								.findViewById(R.id.agent_id);
						agent_code.setText("");
						mAgentCodeDialog.show();
					}
				});
		mWrongAgentCodeDialog.setNegativeButton(R.string.setting_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel drops the pending code, so a later request cannot reuse it.
						mTempAgentCode = "";
						EditText agent_code = (EditText) agentcodeDialogView
								.findViewById(R.id.agent_id);
						agent_code.setText("");
						dialog.dismiss();
					}
				});
		
		// Detail code "1" has already stored the server's code in change_handler, so this dialog
		// offers only a close button and no retry.
		mAgentFailCode1Dialog = new AlertDialog.Builder(this);
		mAgentFailCode1Dialog.setTitle(R.string.setting_notify);
		mAgentFailCode1Dialog.setMessage(R.string.setting_ageint_code_fail_code1);
		mAgentFailCode1Dialog.setNegativeButton(R.string.bonus_point_dialog_close,	//확 인
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mTempAgentCode = "";
						EditText agent_code = (EditText) agentcodeDialogView
								.findViewById(R.id.agent_id);
						agent_code.setText("");
						dialog.dismiss();
					}
				});
		
		// Fail codes 2 to 5 share the same retry and cancel behaviour and differ only in their
		// message.
		mAgentFailCode2Dialog = new AlertDialog.Builder(this);
		mAgentFailCode2Dialog.setTitle(R.string.setting_notify);
		mAgentFailCode2Dialog.setMessage(R.string.setting_ageint_code_fail_code2);
		mAgentFailCode2Dialog.setPositiveButton(R.string.setting_retry,	//다시 시도
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						EditText agent_code = (EditText) agentcodeDialogView
								.findViewById(R.id.agent_id);
						agent_code.setText("");
						mAgentCodeDialog.show();
					}
				});
		mAgentFailCode2Dialog.setNegativeButton(R.string.setting_cancel,	//취소
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mTempAgentCode = "";
						EditText agent_code = (EditText) agentcodeDialogView
								.findViewById(R.id.agent_id);
						agent_code.setText("");
						dialog.dismiss();
					}
				});
		
		mAgentFailCode3Dialog = new AlertDialog.Builder(this);
		mAgentFailCode3Dialog.setTitle(R.string.setting_notify);
		mAgentFailCode3Dialog.setMessage(R.string.setting_ageint_code_fail_code3);
		mAgentFailCode3Dialog.setPositiveButton(R.string.setting_retry,	//다시 시도
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						EditText agent_code = (EditText) agentcodeDialogView
								.findViewById(R.id.agent_id);
						agent_code.setText("");
						mAgentCodeDialog.show();
					}
				});
		mAgentFailCode3Dialog.setNegativeButton(R.string.setting_cancel,	//취소
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mTempAgentCode = "";
						EditText agent_code = (EditText) agentcodeDialogView
								.findViewById(R.id.agent_id);
						agent_code.setText("");
						dialog.dismiss();
					}
				});
		
		mAgentFailCode4Dialog = new AlertDialog.Builder(this);
		mAgentFailCode4Dialog.setTitle(R.string.setting_notify);
		mAgentFailCode4Dialog.setMessage(R.string.setting_ageint_code_fail_code4);
		mAgentFailCode4Dialog.setPositiveButton(R.string.setting_retry,	//다시 시도
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						EditText agent_code = (EditText) agentcodeDialogView
								.findViewById(R.id.agent_id);
						agent_code.setText("");
						mAgentCodeDialog.show();
					}
				});
		mAgentFailCode4Dialog.setNegativeButton(R.string.setting_cancel,	//취소
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mTempAgentCode = "";
						EditText agent_code = (EditText) agentcodeDialogView
								.findViewById(R.id.agent_id);
						agent_code.setText("");
						dialog.dismiss();
					}
				});
		
		mAgentFailCode5Dialog = new AlertDialog.Builder(this);
		mAgentFailCode5Dialog.setTitle(R.string.setting_notify);
		mAgentFailCode5Dialog.setMessage(R.string.setting_ageint_code_fail_code5);
		mAgentFailCode5Dialog.setPositiveButton(R.string.setting_retry,	//다시 시도
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						EditText agent_code = (EditText) agentcodeDialogView
								.findViewById(R.id.agent_id);
						agent_code.setText("");
						mAgentCodeDialog.show();
					}
				});
		mAgentFailCode5Dialog.setNegativeButton(R.string.setting_cancel,	//취소
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mTempAgentCode = "";
						EditText agent_code = (EditText) agentcodeDialogView
								.findViewById(R.id.agent_id);
						agent_code.setText("");
						dialog.dismiss();
					}
				});
	}

	/**
	 * A single progress dialog shared by the logout timer, both network threads and all three
	 * handlers; initViews replaces it.
	 */
	Dialog mProgressDialog;

	AlertDialog mAgentCodeDialog;
	/**
	 * Kept as Builders, so each show() on one of them builds a new dialog.
	 */
	AlertDialog.Builder mWrongAgentCodeDialog;
	
	AlertDialog.Builder mAgentFailCode1Dialog;
	AlertDialog.Builder mAgentFailCode2Dialog;
	AlertDialog.Builder mAgentFailCode3Dialog;
	AlertDialog.Builder mAgentFailCode4Dialog;
	AlertDialog.Builder mAgentFailCode5Dialog;
	
	AlertDialog.Builder mLogoutDialog;

	/**
	 * Sends the user id, the entered code and the value of SettingUtil.getDecryptedCtnNumber on a background
	 * thread. The caller has already shown the progress wheel. change_handler, sendHandler or
	 * mHandler closes it.
	 */
	private void sendAgentCode() {
		Thread thread = new Thread() {
			public void run() {
				HttpURLConnection urlConnection = null;
				try {
					
					SettingUtil.installDefaultCertificate(GBClientMoreSettingActivity.this);
					urlConnection = SettingUtil.openConnection(
									"https://api.service.example/gc/app/GCMAgentCode.pcms");

					// Both connect and read time out after 15 seconds. A timeout lands in the
					// outer catch and shows the network-error alert.
					urlConnection.setReadTimeout(15000);
					urlConnection.setConnectTimeout(15000);

					urlConnection.setRequestMethod("POST");
					urlConnection.setDoInput(true);
					urlConnection.setDoOutput(true);

					// The form body is built by SettingUtil.buildQueryString and written as UTF-8 before
					// connect.
					HashMap<String, String> params = new HashMap<String, String>();

					params.put("id", mUserId);
					params.put("code", mTempAgentCode);
					params.put("ctn", SettingUtil.getDecryptedCtnNumber(mContext));
					
					log(false, "getCtn_19 : " + SettingUtil.getDecryptedCtnNumber(mContext));
					
					// If the TLS handshake fails on the first write,
					// SettingUtil.installServerCertificate is called and the request is retried
					// once on a new connection with the same settings. A second failure falls to
					// the outer catch and shows the network error.
					OutputStream os = null;
					try {
						os = urlConnection.getOutputStream();
					} catch (SSLHandshakeException e) {
						SettingUtil.installServerCertificate(GBClientMoreSettingActivity.this);
						
						urlConnection = SettingUtil.openConnection(
								"https://api.service.example/gc/app/GCMAgentCode.pcms");
						
						urlConnection.setRequestMethod("POST");
						urlConnection.setReadTimeout(15000);
						urlConnection.setConnectTimeout(15000);
						urlConnection.setDoInput(true);
						urlConnection.setDoOutput(true);
						
						os = urlConnection.getOutputStream();
					}
					
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.buildQueryString(params));
					writer.flush();
					writer.close();
					os.close();
					// The body has already been written and closed, so connect here only ensures
					// the connection exists before the status code is read.
					urlConnection.connect();

					// Only HTTP 200 posts a result to change_handler. Other status codes show
					// the network error.
					int responceCode = urlConnection.getResponseCode();
					if (responceCode == HttpURLConnection.HTTP_OK) {
						AgentResult result = parseAgentResult(urlConnection
								.getInputStream());
						// Passes the parsed fields as a Bundle to change_handler, which runs on
						// the UI thread where the views and dialogs can be touched.
						Message m = change_handler.obtainMessage();
						Bundle b = new Bundle();
						b.putString("CODE", result.code);
						b.putString("AGENT_CODE", result.agent_code);
						b.putString("DETAIL_CODE", result.detail_code);
						m.setData(b);
						change_handler.sendMessage(m);
					} else {
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including a second TLS failure, a timeout or a parse setup
					// failure, ends in the network-error alert, and that alert also dismisses the
					// wheel.
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				} finally {
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Carries the three strings that change_handler reads from the agent-code reply.
	 */
	private class AgentResult {
		String code;
		String agent_code;
		String detail_code;

		public AgentResult(String code, String agent_code, String detail_code) {
			this.code = code;
			this.agent_code = agent_code;
			this.detail_code = detail_code;
		}
	}
	
	/**
	 * Carries the code, credit and point strings that sendHandler reads from the credit-info
	 * reply.
	 */
	private class InfoResult {
		String code;
		String credit;
		String point;

		public InfoResult(String code, String credit, String point) {
			this.code = code;
			this.credit = credit;
			this.point = point;
		}
	}
	
	/**
	 * Walks every parser event and takes the text of the first-level tags it knows. If the XML
	 * fails, it returns the default ("failure", "", ""), which change_handler treats as a wrong
	 * code.
	 */
	private AgentResult parseAgentResult(InputStream instream) {
		AgentResult agentResult = new AgentResult("failure", "", "");
		String code = "failure", agent_code = "", agent_yn, detail_code = "";

		try {

			XmlPullParserFactory parserCreator = XmlPullParserFactory
					.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(new InputStreamReader(instream));

			// getName is null for text events, so only tags can match below. nextText moves to the
			// matching end tag, so that end tag is never examined as a separate event.
			int parserEvent = parser.next();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();

				if (name != null && name.equals("code")) {
					code = parser.nextText();
					log(true, "code :" + code);
				} else if (name != null && name.equals("agentcode")) {
					agent_code = parser.nextText();
					log(true, "agent_code :" + agent_code );
				} else if (name != null && name.equals("detailcode")) {
					detail_code = parser.nextText();
					log(true, "detail_code :" + detail_code);
				} else if (name != null && name.equals("AgentYn")) {
					// Runs on the worker thread. "Y" or "N" updates both the saved flag and
					// mAgentEnable, and any other value leaves both unchanged.
					agent_yn = parser.nextText();
					log(true, "AgentYn :" + agent_yn);
					if (agent_yn != null && agent_yn.equals("Y")) {
						SettingUtil.setAgentYn(mContext, true);
						mAgentEnable = true;
					} else if (agent_yn != null && agent_yn.equals("N")) {
						SettingUtil.setAgentYn(mContext, false);
						mAgentEnable = false;
					}
				}
				parserEvent = parser.next();
			}
			// The result is built only after the whole document is read. An exception partway
			// through discards fields already read, though AgentYn changes made before it remain.
			agentResult = new AgentResult(code, agent_code, detail_code);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return agentResult;
	}
	
	/**
	 * Same POST pattern as sendAgentCode, including one TLS retry, but it sends the id and the
	 * stored login password to the credit-info service.
	 */
	private void requestCreditInfo() {
		Thread thread = new Thread() {
			public void run() {
				HttpURLConnection urlConnection = null;
				try {
					
					SettingUtil.installDefaultCertificate(GBClientMoreSettingActivity.this);
					urlConnection = SettingUtil.openConnection(
									"https://api.service.example/gc/app/GCMCreditInfo.pcms");

					urlConnection.setReadTimeout(15000);
					urlConnection.setConnectTimeout(15000);

					urlConnection.setRequestMethod("POST");
					urlConnection.setDoInput(true);
					urlConnection.setDoOutput(true);

					HashMap<String, String> params = new HashMap<String, String>();

					params.put("id", mUserId);
					params.put("password", mLoginPW);
					
					log(false, "Server_PassWord_5 : ****");
					
					OutputStream os = null;
					try {
						os = urlConnection.getOutputStream();
					} catch (SSLHandshakeException e) {
						SettingUtil.installServerCertificate(GBClientMoreSettingActivity.this);
						
						urlConnection = SettingUtil.openConnection(
								"https://api.service.example/gc/app/GCMCreditInfo.pcms");
						
						urlConnection.setRequestMethod("POST");
						urlConnection.setReadTimeout(15000);
						urlConnection.setConnectTimeout(15000);
						urlConnection.setDoInput(true);
						urlConnection.setDoOutput(true);
						
						os = urlConnection.getOutputStream();
					}
					
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.buildQueryString(params));
					writer.flush();
					writer.close();
					os.close();
					urlConnection.connect();

					int responceCode = urlConnection.getResponseCode();
					if (responceCode == HttpURLConnection.HTTP_OK) {
						InfoResult result = parseInfoResult(urlConnection.getInputStream());
						Message m = sendHandler.obtainMessage();
						Bundle b = new Bundle();
						b.putString("CODE", result.code);
						b.putString("CREDIT", result.credit);
						b.putString("POINT", result.point);
						m.setData(b);
						sendHandler.sendMessage(m);
					} else {
						// A non-200 status still goes to sendHandler with CODE "failure", so the
						// screen closes without writing credit.
						Message m = sendHandler.obtainMessage();
						Bundle b = new Bundle();
						b.putString("CODE", "failure");
						m.setData(b);
						sendHandler.sendMessage(m);
					}
					
					urlConnection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();

					// On an exception, no handler message is sent. The wheel is closed and the
					// activity finishes directly from this thread.
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					finish();
				} finally {
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Same walk as parseAgentResult for the code, credit and point tags. Any exception returns
	 * ("failure", "", "").
	 */
	private InfoResult parseInfoResult(InputStream instream) {
		InfoResult infoResult = new InfoResult("failure", "", "");
		String code = "failure", credit = "", point = "";

		try {

			XmlPullParserFactory parserCreator = XmlPullParserFactory
					.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(new InputStreamReader(instream));

			int parserEvent = parser.next();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();

				if (name != null && name.equals("code")) {
					code = parser.nextText();
					log(true, "code :" + code);
				} else if (name != null && name.equals("credit")) {
					credit = parser.nextText();
					log(true, "credit :" + credit);
				} else if (name != null && name.equals("point")) {
					point = parser.nextText();
					log(true, "point :" + point);
				} 
				parserEvent = parser.next();
			}
			infoResult = new InfoResult(code, credit, point);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return infoResult;
	}
	
	/**
	 * Routes this screen's log lines through LogHelper with the class name as tag.
	 */
	private static void log(final boolean debug, final String logValue)
    {
        LogHelper.logMessage(debug, TAG, logValue);
    }
	
	/**
	 * Runs on the UI thread with the Bundle from sendAgentCode. For example, CODE "fail" with
	 * DETAIL_CODE "3" dismisses the wheel and shows the third failure dialog.
	 */
	private final Handler change_handler = new Handler() {			
		@Override
		public void handleMessage(Message msg) {
			String code = msg.getData().getString("CODE");
			String agent_code = msg.getData().getString("AGENT_CODE");
			String detail_code = msg.getData().getString("DETAIL_CODE");
			if (code.equals("success")) {

				// Only a success adopts the typed code. The userinfo row for mUserId is updated so
				// the next initViews reads it back.
				mAgentCode = mTempAgentCode;
				mAdapter.notifyDataSetChanged();
				ContentValues values = new ContentValues();
				values.put("agent_code", mAgentCode);
				mContext.getContentResolver().update(GBClientSettingDBProvider.CONTENT_URI_USERINFO,
						values, "user_id = ?", new String[] { String.valueOf(mUserId) });
				Toast.makeText(GBClientMoreSettingActivity.this,
						R.string.setting_agent_code_success,
						Toast.LENGTH_SHORT).show();
				// The wheel is left showing. requestCreditInfo runs next, and sendHandler
				// dismisses the wheel and finishes the screen.
				mHandler.sendEmptyMessage(GET_CREDIT_INFO);
			} else {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// Detail code "1" is a failure that still stores the agent code returned by the
				// server. It shows the success toast and then the close-only dialog.
				if (detail_code.equals("1")) {
					mAgentCode = agent_code;
					mAdapter.notifyDataSetChanged();
					ContentValues values = new ContentValues();
					values.put("agent_code", mAgentCode);
					mContext.getContentResolver().update(
							GBClientSettingDBProvider.CONTENT_URI_USERINFO,
							values, "user_id = ?", new String[] { String.valueOf(mUserId) });

					Toast.makeText(GBClientMoreSettingActivity.this,
							R.string.setting_agent_code_success,
							Toast.LENGTH_SHORT).show();
					mAgentFailCode1Dialog.show();
				} else if (detail_code.equals("2")) {
					mAgentFailCode2Dialog.show();
				} else if (detail_code.equals("3")) {
					mAgentFailCode3Dialog.show();
				} else if (detail_code.equals("4")) {
					mAgentFailCode4Dialog.show();
				} else if (detail_code.equals("5")) {
					mAgentFailCode5Dialog.show();
				} else {
					mWrongAgentCodeDialog.show();
				}
			}
		}
	};
	
	/**
	 * Both branches dismiss the wheel and finish the activity. Only a success first writes credit
	 * and bonus_point to the user's row.
	 */
	private final Handler sendHandler = new Handler() {			
		@Override
		public void handleMessage(Message msg) {
			String code = msg.getData().getString("CODE");
			String credit = msg.getData().getString("CREDIT");
			String point = msg.getData().getString("POINT");
			if (code.equals("success")) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				
				ContentValues values = new ContentValues();
				values.put("credit", credit);
				values.put("bonus_point", point);
				mContext.getContentResolver().update(GBClientSettingDBProvider.CONTENT_URI_USERINFO,
						values, "user_id = ?", new String[] { String.valueOf(mUserId) });
				
				finish();
			} else {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				
				finish();
			}
		}
	};

	/**
	 * Compares the row label with the current locale's strings and returns -1 for an unknown
	 * label. In Facebook mode the password slot is matched by the sendout_pw label.
	 */
	public int getItemType(String itemName) {
		int type = -1;

		if(SettingUtil.getIsFacebookLogin(mContext))
		{
			if (itemName.equals(getResources().getString(R.string.setting_language))) {
				type = SETTING_ITEM_TYPE_LANGUAGE;
			} else if (itemName.equals(getResources().getString(R.string.sendout_pw))) {
				type = SETTING_ITEM_TYPE_CHANGE_PASSWORD;
			} else if (itemName.equals(getResources().getString(R.string.setting_auto_login))) {
				type = SETTING_ITEM_TYPE_AUTO_LOGIN;
			} else if (itemName.equals(getResources().getString(R.string.setting_agent_code))) {
				type = SETTING_ITEM_TYPE_AGENT_CODE;
			} else if (itemName.equals(getResources().getString(R.string.setting_logout))) {
				type = SETTING_ITEM_TYPE_LOGOUT;
			}
		}
		else if(SettingUtil.getIsFreeLogin(mContext))
		{
			// Free-login labels map to 0 and 1, the same values the free-login click positions
			// use.
			if (itemName.equals(getResources().getString(R.string.setting_language))) {
				type = FREE_LOGIN_SETTING_ITEM_TYPE_LANGUAGE;
			} else if (itemName.equals(getResources().getString(R.string.setting_agent_code))) {
				type = FREE_LOGIN_SETTING_ITEM_TYPE_AGENT_CODE;
			}
		}
		else
		{
			if (itemName.equals(getResources().getString(R.string.setting_language))) {
				type = SETTING_ITEM_TYPE_LANGUAGE;
			} else if (itemName.equals(getResources().getString(R.string.setting_change_password))) {
				type = SETTING_ITEM_TYPE_CHANGE_PASSWORD;
			} else if (itemName.equals(getResources().getString(R.string.setting_auto_login))) {
				type = SETTING_ITEM_TYPE_AUTO_LOGIN;
			} else if (itemName.equals(getResources().getString(R.string.setting_agent_code))) {
				type = SETTING_ITEM_TYPE_AGENT_CODE;
			} else if (itemName.equals(getResources().getString(R.string.setting_logout))) {
				type = SETTING_ITEM_TYPE_LOGOUT;
			} 
		}
		return type;
	}

	/**
	 * One list row: its label and, for language rows, the saved locale index.
	 */
	private class SettingItem {
		private String mName;
		private int mValue;

		SettingItem(String item, int value) {
			mName = item;
			mValue = value;
		}

		public String getName() {
			return mName;
		}

		public int getValue() {
			return mValue;
		}
	}

	/**
	 * Draws a row by hiding every optional widget and then showing only the ones that the row's
	 * type needs.
	 */
	private class SettingItemAdapter extends ArrayAdapter<SettingItem> {

		private LayoutInflater mInflater;
		private ArrayList<SettingItem> mItems;
		private int mResourceId;

		public SettingItemAdapter(Context context, int resourceId,
				ArrayList<SettingItem> objects) {
			super(context, resourceId, objects);
			mInflater = LayoutInflater.from(context);
			mResourceId = resourceId;
			mItems = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled view is given. Because of that reuse, the
			// visibilities below are reset on every call.
			if (convertView == null) {
				convertView = mInflater.inflate(mResourceId, null);
			}

			SettingItem currentItem = mItems.get(position);
			if (currentItem != null) {
				TextView settingName = (TextView) convertView
						.findViewById(R.id.tv_setting_item_name);
				settingName.setText(currentItem.getName());
				TextView settingValue = (TextView) convertView
						.findViewById(R.id.tv_setting_item_value);
				settingValue.setVisibility(View.GONE);
				CheckBox settingState = (CheckBox) convertView
						.findViewById(R.id.tb_setting_item_on_off);
				settingState.setVisibility(View.GONE);

				ImageView later_button = (ImageView) convertView.findViewById(R.id.iv_invite_by_messenger);
				later_button.setVisibility(View.GONE);
				
				if(SettingUtil.getIsFacebookLogin(mContext))
				{
					switch (getItemType(currentItem.getName())) {
					case FB_LOGIN_SETTING_ITEM_TYPE_LANGUAGE:
						// Uses the stored locale index to look up the display name, so the index
						// must be within locale_name.
						settingValue.setText(getResources().getStringArray(R.array.locale_name)[currentItem.getValue()]);
						settingValue.setVisibility(View.VISIBLE);
						break;
					case FB_SETTING_ITEM_TYPE_AUTO_LOGIN:
						settingName.setText(currentItem.getName());
						// Keeps this row's checkbox so onItemClick can toggle it. The listener is
						// set before setChecked, so the initial check writes the same value back,
						// for example stored 0 gives setChecked(false) and then setAutoLogin 0.
						mAutoLogin_checkbox = settingState;
						mAutoLogin_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
							@Override
							public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
								if(isChecked)
									SettingUtil.setAutoLogin(mContext, 1);
								else
									SettingUtil.setAutoLogin(mContext, 0);
							}
						});
						
						if(SettingUtil.getAutoLogin(mContext) == 0)
						{
							mAutoLogin_checkbox.setChecked(false);
						}
						else
						{
							mAutoLogin_checkbox.setChecked(true);
						}
						mAutoLogin_checkbox.setVisibility(View.VISIBLE);
						break;
					case FB_LOGIN_SETTING_ITEM_TYPE_AGENT_CODE:
						// Drawing this row also decides whether tapping it opens the agent-code
						// dialog. An empty code always allows entry. A stored code allows entry
						// only while SettingUtil.getAgentYn returns true.
						if (mAgentCode.equals("")) {
							settingValue.setVisibility(View.GONE);
							mAgentEnable = true;
						} else {
							settingValue.setText(mAgentCode);
							settingValue.setVisibility(View.VISIBLE);
							if (SettingUtil.getAgentYn(mContext))
								mAgentEnable = true;
							else 
								mAgentEnable = false;
						}
						break;

					}
				}
				else if(SettingUtil.getIsFreeLogin(mContext))
				{
					switch (getItemType(currentItem.getName())) {
					case FREE_LOGIN_SETTING_ITEM_TYPE_LANGUAGE:
						settingValue.setText(getResources().getStringArray(R.array.locale_name)[currentItem.getValue()]);
						settingValue.setVisibility(View.VISIBLE);
						break;
					case FREE_LOGIN_SETTING_ITEM_TYPE_AGENT_CODE:
						// Same rule as in the Facebook branch: an empty code hides the value and
						// allows entry, and a stored code allows entry only while getAgentYn is
						// true.
						if (mAgentCode.equals("")) {
							settingValue.setVisibility(View.GONE);
							mAgentEnable = true;
						} else {
							settingValue.setText(mAgentCode);
							settingValue.setVisibility(View.VISIBLE);
							if (SettingUtil.getAgentYn(mContext))
								mAgentEnable = true;
							else 
								mAgentEnable = false;
						}
						break;

					}
				}
				else
				{
					switch (getItemType(currentItem.getName())) {
					case SETTING_ITEM_TYPE_LANGUAGE:
						settingValue.setText(getResources().getStringArray(R.array.locale_name)[currentItem.getValue()]);
						settingValue.setVisibility(View.VISIBLE);
						break;
					case SETTING_ITEM_TYPE_AGENT_CODE:
						if (mAgentCode.equals("")) {
							settingValue.setVisibility(View.GONE);
							mAgentEnable = true;
						} else {
							settingValue.setText(mAgentCode);
							settingValue.setVisibility(View.VISIBLE);
							if (SettingUtil.getAgentYn(mContext))
								mAgentEnable = true;
							else 
								mAgentEnable = false;
						}
						break;
					case SETTING_ITEM_TYPE_AUTO_LOGIN:
						settingName.setText(currentItem.getName());
						mAutoLogin_checkbox = settingState;
						mAutoLogin_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
							@Override
							public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
								if(isChecked)
									SettingUtil.setAutoLogin(mContext, 1);
								else
									SettingUtil.setAutoLogin(mContext, 0);
							}

						});
						
						if(SettingUtil.getAutoLogin(mContext) == 0)
						{
							mAutoLogin_checkbox.setChecked(false);
						}
						else
						{
							mAutoLogin_checkbox.setChecked(true);
						}

						mAutoLogin_checkbox.setVisibility(View.VISIBLE);
						break;
					}
				}
			}
			return convertView;
		}
	}
	
	/**
	 * A result of 1 from the language screen closes this screen with 1 so the caller can redraw in
	 * the new locale. FLAG_CHG_PWD from the password screen closes it with 2.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == START_LANGUAGE_SET_ACTIVITY && resultCode == 1)
		{
			setResult(1);
			finish();
		}
		
		if(requestCode == START_CPWD_SET_ACTIVITY && resultCode == FLAG_CHG_PWD){
			setResult(2);
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.back_btn:
		{
			finish();
			break;
		}
		}
	}
	
	/**
	 * Returns the user_password of the first userinfo row, or "" when the cursor is null or has no
	 * rows.
	 */
	private String loadLoginPassword() {
		String userPW = "";
		Cursor cursor = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, LoginPassWordProjection, null, null, null);
		if (cursor != null) {
			int USER_PW_INDEX = cursor.getColumnIndex("user_password");
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				userPW = cursor.getString(USER_PW_INDEX);
				log(false, "UserPassword : ****");
			}
			cursor.close();
		}
		return userPW;
	}
	/**
	 * Runs on the UI thread and handles the two internal message codes posted by the worker thread
	 * and by change_handler.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_TIME_OUT_MESSAGE:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				AlertDialog.Builder alert = new AlertDialog.Builder(
						GBClientMoreSettingActivity.this);
				alert.setTitle(R.string.launcher_network_error);
				alert.setIcon(R.drawable.ic_dialog_menu_generic);
				alert.setMessage(R.string.login_server_no_response_summary);
				alert.setCancelable(false);
				alert.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				// When the screen is paused, the code is stored in mMissedDialog instead of
				// showing the alert, and onResume sends it again.
				if (isForeground) {
					alert.show();
					mMissedDialog = 0;
				} else {
					mMissedDialog = SERVER_TIME_OUT_MESSAGE;
				}
				break;
			// Posted by change_handler after a successful code change, so the credit request
			// starts only after the new code has been saved.
			case GET_CREDIT_INFO:
				requestCreditInfo();
				break;
			}
		}
	};
}
