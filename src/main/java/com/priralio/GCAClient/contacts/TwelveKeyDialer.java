package com.priralio.GCAClient.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.priralio.GCAClient.AppActivityManager;
import com.priralio.GCAClient.DialtactsActivity;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.contacts.widget.DigitsEditText;
import com.priralio.GCAClient.login.GBClientLoginActivity;
import com.priralio.GCAClient.service.CallServiceProxy;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.setting.GBClientCertifySendoutPWActivity;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.telephony.ClientTelePhony;
import com.priralio.GCAClient.telephony.CallInfo;
import com.priralio.GCAClient.ui.ClientCallNotifier;
import com.priralio.GCAClient.ui.ClientPhoneApp;
import com.priralio.GCAClient.ui.ContactsMain;
import com.priralio.GCAClient.ui.CallLauncher;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * One instance serves as the digits field's TextWatcher, as the click, long-click and key listener
 * for every dialpad button and panel (dispatched by view id), and as the item listener for both
 * the quick search list and the dialpad chooser.
 */
public class TwelveKeyDialer extends Activity implements TextWatcher,
		View.OnClickListener, View.OnKeyListener,
		View.OnLongClickListener, AdapterView.OnItemClickListener,
		DialtactsActivity.OnTabPausedListener {

	/**
	 * Extra key that placeCall sets to true on every call intent it builds.
	 */
	public static final String ACTION_CALL_EXTRA_FROM_DIALER = "fromdialer";

	static final String ADD_CALL_MODE_KEY = "add_call_mode";
	static final String EXTRA_SEND_EMPTY_FLASH = "com.android.phone.extra.SEND_EMPTY_FLASH";
	
	private static final boolean DBG = true;
	private static final String TAG = "TwelveKeyDialer";

	private static final int MODE_NAME_SEARCH_RESULT = 1;
	private static final int MODE_NUMBER_SEARCH_RESULT = 0;
	private static final int QUICK_DIALER_SEARCH_MIN_LENG = 1;

	private static View mDialButton = null;

	private AppActivityManager mActivityManager = AppActivityManager.getInstance();
	
	/**
	 * Each DTMF tone lasts 150 ms at relative volume 80 on the music stream; onResume also makes
	 * that stream the activity's volume-control stream, so the volume keys change the tone level.
	 */
	private final int TONE_LENGTH_MS = 150;
	private final int TONE_RELATIVE_VOLUME = 80;
	private final int DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_MUSIC;

	/**
	 * Passed as the repeat index to Vibrator.vibrate, so the key pattern plays once per press.
	 */
	private final int VIBRATE_NO_REPEAT = -1;

	/**
	 * placeCall builds an intent only for CALL_TYPE_VOIP or CALL_TYPE_VT; the send button and the
	 * account chooser in this class pass CALL_TYPE_VOIP.
	 */
	public final int CALL_TYPE_VOIP = 0;
	public final int CALL_TYPE_VT = 1;
	public final int CALL_TYPE_GROUP_VOIP = 2;
	public final int CALL_TYPE_GROUP_VT = 3;
	
	/**
	 * Character counts of the digits field, separators included, above which afterTextChanged
	 * steps the text size down; DIALER_NUMBER_LIMIT caps the digits alone, with separators not
	 * counted.
	 */
	public final int DIALER_MDIGITS_1S = 15;
	public final int DIALER_MDIGITS_2S = 22;
	public final int DIALER_NUMBER_LIMIT = 32;
	/**
	 * Request code for the country picker; onActivityResult matches it to read the chosen number.
	 */
	private final int REQUEST_CODE_COUNTRY_CHOOSE = 1;
	/**
	 * Guards mToneGenerator, which onResume creates and playDtmfTone reads.
	 */
	private Object mToneGeneratorLock = new Object();
	private ToneGenerator mToneGenerator;
	/**
	 * Dark red used for the highlight spans of both highlightNameMatch and highlightNumberMatch.
	 */
	private final int QUICK_SEARCH_HIGHLIGHT_COLOR = Color.rgb(125, 13, 0);

	private Context mContext;
	private DigitsEditText mDigits;

	// TODO - mDialPad 애니매이션 적용해야 하는지? 확인 필요
	private View mDialPad = null;

	/**
	 * Results of the latest completed quick search; entry 0 fills the summary row and the rest go
	 * to the list, and a tap on the summary row copies entry 0's number into the field.
	 */
	private ArrayList<ContactsMain.ContactInfoForDialer> mSearchResultList;
	/**
	 * Filled by parseValidationResponse on the request thread and read on the main thread only
	 * after the handler field receives its message.
	 */
	private ArrayList<ValidationData> mValidationInfo;
	private String mRealInputNumber;
	/**
	 * If non-empty when init runs, it is put into the digits field with the cursor at the end and
	 * then reset to empty.
	 */
	private String mBeforeDigits = "";
	/**
	 * Both come from resource arrays in onCreate: the country edit accepts only text equal to an
	 * entry of mAvailableCountryNumber, and mAvailableTTCountryCode, compared after lower-casing,
	 * enables the second gift item.
	 */
	private String[] mAvailableCountryNumber;
	private String[] mAvailableTTCountryCode;
	/**
	 * True once a country number has been applied; scheduleQuickSearch, placeCall and the
	 * add-contact intents branch on it.
	 */
	private boolean mIsCountryNumberInserted;
	
	/**
	 * Message codes for mSearchHandler. The public ones let other components post to it;
	 * afterTextChanged gives this handler to the app object so that MSG_LOG_PROGRESS_STOP can
	 * close the progress wheel.
	 */
	private final int MSG_VIBRA_MODE = 0;
	private final int MSG_QUICK_SEARCH_NUMBER_START = 2;
	private final int MSG_CONTACT_SEARCH_LIST = 3;
	private final int MSG_AUTO_DELETE = 4;
	public static final int MSG_CALLINFO_UPDATE_COMPLETE = 1;
	public static final int MSG_LOG_PROGRESS_STOP = 4100;

	private LinearLayout mDialerQuickSearchResult;
	private TextView mTvQuickSearchResultText;
	private TextView mTvQuickSearchResultNumberText;
	private LinearLayout mDialerQuickSearchCount;
	private TextView mTvQuickSearchedCountText;
	private ListView mQuickSearchListView;
	private LinearLayout mDialerQuickSearchMinimized;
	private LinearLayout mDialerQuickSearchAddContact;
	private ImageView mQuickSearchMaximizedBtn;
	private LinearLayout mDialerQuickSearchMaximized;
	private FrameLayout mDialerQuickSearchLayout;
	private LinearLayout mDialerQuickSearchEmptyCountryNumber;
	private LinearLayout mCountryContainer;
	private ImageView mNationalFlag;
	private Drawable mExpendMaximizedDrawable;
	private Drawable mExpendMinimizedDrawable;

	private TextView mNationalNameCapitalTime;
	private TextView mNationalDate;
	private TextView mNationalHolyday;

	private String mBaseCompareDigit;

	private ImageButton mVoipDial, mVTDial, mSendMsg;
	private ImageView mAddContact;
	private Dialog mProgressDialog;
	private LinearLayout mDialSendButton;
	private LinearLayout mDialDeleteButton;

	/**
	 * Screen density read in onCreate; values above 1.5 select the larger digit text sizes and the
	 * row-height formula in QuickSearchAdapter.
	 */
	private float mDip;
	private View mDialAndDeleteRow;
	private EditText mCountryCodeEdit;
	private ListView mDialpadChooser;
	private DialpadChooserAdapter mDialpadChooserAdapter;

	/**
	 * Both are set by loadVibratePattern; vibrateKey uses the pattern only when mVibrateOn is
	 * true.
	 */
	private boolean mVibrateOn;
	private long[] mVibratePattern;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mSharedPreferencesEditor;

	private String mLoginAccount;
	private TelephonyManager mTelephonyManager;

	private boolean mDTMFToneEnabled;

	private Vibrator mVibrator;
	private boolean mIsAddCallMode;
	/**
	 * True while the code writes the country edit itself, so mCountryNumberTextWatcher returns at
	 * once instead of validating its own output.
	 */
	private boolean mIsCountryNumberWatch;

	private CountryDataManager mCountryMgr;
	private String mTimeZone;
	/**
	 * mCountryCode is filled as a side effect of getCountryFlagResName; mCalleeAccount is set
	 * before each placeCall and sent as the "calleeAccount" extra.
	 */
	private String mCountryCode = "";
	private String mCountryNumber = "";
	private String mCalleeAccount = "";
	private String mCalleeName = "";

	/**
	 * The user's own number and the country code of their own country number, both read in
	 * onCreate; placeCall refuses to dial that number within that country.
	 */
	private String mDevicePhoneNumber = "";
	private String mDeviceCountryCode;
	
	/**
	 * Query parameter whose presence marks a campaign URI in getReferrerMapFromUri.
	 */
	private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
	
	/**
	 * Preference key of the saved country number, read when the activity is created and as the
	 * fallback in placeCall.
	 */
	private final String SHARED_PREFERENCE_COUNTRY_CODE_KEY = "country.code";

	private DialerQuickSearchNumber mNumberSearch;

	/**
	 * Current state of the quick search panel; only setQuickSearchMode writes it, and a tap on the
	 * count container toggles it between MINIZIED and MAXIZIED.
	 */
	private QUICK_SEARCH_MODE mExpendListViewState = QUICK_SEARCH_MODE.NO_DISPLAY;

	private enum QUICK_SEARCH_MODE {
		NO_DISPLAY, MINIZIED, MAXIZIED, ONE_ITEM, ADD_CONTACT, IGNORE
	}

	/**
	 * When the call state returns to IDLE while the dialpad chooser list is visible, switches back
	 * to the dialpad; onResume registers this listener with the call notifier.
	 */
	private ClientCallNotifier.OnPhoneStateListener mPhoneStateListener = new ClientCallNotifier.OnPhoneStateListener() {
		@Override
		public void OnStateChange(ClientTelePhony.State state) {
			logDebug(false, "mPhoneStateListener - onChanged  Call State = " + state.toString());
			if (state == ClientTelePhony.State.IDLE
					&& isDialpadChooserVisible()) {
				logDebug(false, "mPhoneStateListener - onChanged  showDialpadChooser");
				showDialpadOrChooser(false);

			}
		}
	};

	@Override
	public void OnTabPaused() {

	}

	/**
	 * Runs on the main thread and orders the delayed search start, the repeating delete, the
	 * refresh after call info changes and the progress dismissal.
	 */
	private Handler mSearchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Vibrates for one second using a freshly fetched vibrator service.
			case MSG_VIBRA_MODE:
				Vibrator mVibratorHandle = (Vibrator) TwelveKeyDialer.this
						.getSystemService(Context.VIBRATOR_SERVICE);

				mVibratorHandle.vibrate(1000);
				break;

			case MSG_QUICK_SEARCH_NUMBER_START:
				// Builds the search key from the country number plus the digits with separators
				// removed and one leading zero dropped; e.g. country "44" and typed "0207" give
				// "44207".
				String sDigits = PhoneNumberUtils.stripSeparators(mDigits
						.getText().toString());
				String countryNumber = mCountryNumber;

				countryNumber += sDigits.startsWith("0") ? sDigits
						.substring(1) : sDigits;
				// Old results are cleared first, so a search that finds nothing or is skipped
				// shows an empty result.
				mSearchResultList.clear();
				// Searches only when the digits added something beyond the country number;
				// otherwise the now-empty list is redrawn, which shows the add-contact panel while
				// a country number is set.
				if (countryNumber != null && countryNumber.length() > 0
						&& countryNumber.length() > mCountryNumber.length()) {
					// Written when a search starts; nothing else in this class reads it.
					mBaseCompareDigit = countryNumber;
					mNumberSearch.startSearch(countryNumber);
				} else {
					updateQuickSearchResults();
				}
				break;
			case MSG_CONTACT_SEARCH_LIST:
				break;
			case MSG_CALLINFO_UPDATE_COMPLETE:
				scheduleQuickSearch();
				break;
			case MSG_AUTO_DELETE:
				// While the delete button stays pressed, deletes one character and reposts itself
				// every 500 ms; once it is released, a search is scheduled for what remains.
				if (mDialDeleteButton.isPressed()) {

					mSearchHandler.sendEmptyMessageDelayed(MSG_AUTO_DELETE,
							500);
					inputKeyDigit(KeyEvent.KEYCODE_DEL);
				} else {
					scheduleQuickSearch();
				}
				break;
			case MSG_LOG_PROGRESS_STOP:
				dismissProgressDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The reference is cleared only after dismissing, so a later showProgressSendLogDialog creates
	 * a new dialog.
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Returns country number, country code, phone number and callee account of the newest VOIP log
	 * row for the logged-in account, or null when there is none. The send button uses it to refill
	 * an empty field and long-press uses it to redial.
	 */
	private String[] getRecentCallAccount() {
		String[] netInfo = null;
		String[] mQueryProjection = { "country_number",
				"country_code", "phone_number",
				"callee_account" };
		// The call type is matched by the enum's ordinal, so stored recent_type values must use
		// the same ordinals.
		String mRecentWhereClause = "recent_type"
				+ " ='"
				+ CallInfo.CallType.CALLTYPE_VOIP.ordinal()
				+ "'"
				+ " AND "
				+ "login_account"
				+ " = ?";
		String[] mRecentWhereArgs = { String.valueOf(mLoginAccount) };

		Cursor cur = getContentResolver().query(
				GBContactsProvider.CONTENT_URI_RECENT_LOGS_VIEW,
				mQueryProjection, mRecentWhereClause, mRecentWhereArgs,
				"date" + " DESC" + " LIMIT 1");

		if (cur != null && cur.moveToFirst()) {
			netInfo = new String[] { cur.getString(0), cur.getString(1),
					cur.getString(2), cur.getString(3) };
		}
		if (cur != null)
			cur.close();
		return netInfo;
	}

	/**
	 * Looks up a timezone ID for a country number through the provider's ITU column, taking the
	 * row with the highest _id; country number "1" gets "GMT-05:00" without a query. Returns null
	 * when no row matches, and updateCountryTimeAndCapital then leaves the date line alone.
	 */
	private String getTimeZoneByCountryCode(String countryCode) {
		final String[] PROJECTION = { "TimeZone" };

		String timezone = null;
		Uri uri = CountryInfomatinProvider.CONTENT_URI_COUNTRY;
		String where;
		String[] selectionArgs;

		if (countryCode.equals("1")) {
			timezone = "GMT-05:00";
		} else {
			where = "ITU" + " = ?";
			selectionArgs = new String[] { countryCode };

			Cursor cur = getContentResolver().query(uri, PROJECTION, where,
					selectionArgs,
					"_id" + " DESC" + " LIMIT 1");

			if (cur != null) {
				if (cur.moveToFirst()) {
					timezone = cur.getString(0);
				}

				cur.close();
			}
		}

		return timezone;
	}

	/**
	 * Finds digit in matchFieldName and colours the same start and end in displayName; returns
	 * null when any argument is null or nothing matches, so callers fall back to plain text. The
	 * span indices come from matchFieldName, so displayName must be at least as long as the end of
	 * the match.
	 */
	private SpannableStringBuilder highlightNameMatch(String diaplayName,
			String matchFieldName, String digit) {

		SpannableStringBuilder highlighted = null;

		if (diaplayName != null && matchFieldName != null && digit != null) {
			final int start = matchFieldName.indexOf(digit);
			final int end = start + digit.length();

			if (start > -1) {
				highlighted = new SpannableStringBuilder(diaplayName);

				highlighted.setSpan(new ForegroundColorSpan(
						QUICK_SEARCH_HIGHLIGHT_COLOR), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		return highlighted;
	}

	{
		// The instance initializer runs before onCreate, so both lists already exist when the
		// handlers and the search callback first touch them.
		mSearchResultList = new ArrayList<ContactsMain.ContactInfoForDialer>();
		mValidationInfo = new ArrayList<ValidationData>();
	}

	/**
	 * One <info> entry of the search reply. type chooses what value is compared with when
	 * parseValidationResponse drops the user's own entry, and ncode and value become the "ncode"
	 * and "id" extras of the gift intent.
	 */
	private class ValidationData {
		String type;
		String value;
		String ncode;

		public ValidationData(String type, String value, String ncode) {
			this.type = type;
			this.value = value;
			this.ncode = ncode;
		}
	}
	
	/**
	 * Receives the outcome of requestIdCtnSearch on the main thread and closes the progress wheel.
	 * Only a "success" code with at least one entry enables the first gift item; every other
	 * outcome shows the dialog with it disabled.
	 */
	private final Handler handler = new Handler(){  
	    public void handleMessage(Message m) {
	    	dismissProgressDialog();
	    	if(m.getData().getString("CODE").equals("success")) {
	    		if(mValidationInfo.size() > 0) {
	    			showSendGiftDialog(true);
	    		} else {
	    			showSendGiftDialog(false);
	    		}	    		
	    	}
	    	else {
	    		showSendGiftDialog(false);
	    	}
	    }
	};

	/**
	 * Takes the first holiday row for the current country number and date, with the name in column
	 * 5; a null or empty name hides the holiday line.
	 */
	private void showNationalHoliday(int year, int month, int day) {

		Cursor cur = mCountryMgr.getHoliday(mCountryNumber, year, month, day);
		String holiday = null;
		if (cur != null) {
			if (cur.moveToFirst()) {
				holiday = cur.getString(5);
			}

			cur.close();
		}

		if (holiday != null && !"".equals(holiday)) {
			mNationalHolyday.setVisibility(View.VISIBLE);
			mNationalHolyday.setText(holiday);
		} else {
			mNationalHolyday.setVisibility(View.GONE);
		}
	}

	/**
	 * With no digits typed, opens password certification when the send-out password flag is "N"
	 * and the gift screen otherwise. With digits, it builds two items, enabling the first from
	 * isCt and the second when mCountryCode is in the talk-time list, and shows either a prompt
	 * offering the gift screen or a list whose choices run the password, free-login and credit
	 * checks.
	 */
	private void showSendGiftDialog(boolean isCt) {
		final String number = PhoneNumberUtils.stripSeparators(mDigits
				.getText().toString());
		// The country number, sent as the "ncode" extra of the second item's intent.
		String sDigits = mCountryNumber;
		if (number.length() < 1) {
			if (SettingUtil.getIsSetSendOutPW(mContext).equals("N")) {
				Intent i = new Intent(this,
						GBClientCertifySendoutPWActivity.class);
				startActivity(i);
			} else {
				Intent i = new Intent("com.priralio.GCAClient.setting.action.MORE_GIFT");
				startActivity(i);
			}

		} else {
			final GiftItem[] items = { new GiftItem(getString(R.string.contacts_ct),
					R.drawable.common_dialog_icon_tt),  new GiftItem(getString(R.string.contacts_tt),
							R.drawable.common_dialog_icon_tt) };

			if (isCt) {
				items[0].setEnable(true);
			}
			// The talk-time check is skipped when no country number is set; list entries are
			// lower-cased before being compared with mCountryCode.
			if (mCountryCode == null || "".equals(mCountryNumber)) {

			} else {
				boolean available = false;
				for (String code : mAvailableTTCountryCode) {
					if (mCountryCode.equals(code.toLowerCase())) {
						available = true;
						break;
					}
				}
				if (available) {
					items[1].setEnable(true);
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(
					TwelveKeyDialer.this);
			builder.setTitle(R.string.more_sendout);
			
			// With both items disabled, the dialog only asks whether to open the general gift
			// screen.
			if (!items[0].enable && !items[1].enable) {
				builder.setMessage(R.string.dialer_send_gift_no_item_dialog_message);

				builder.setPositiveButton(R.string.string_popup_btn_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent i = new Intent(
										"com.priralio.GCAClient.setting.action.MORE_GIFT");
								startActivity(i);
							}
						});
				builder.setNegativeButton(R.string.string_popup_btn_no,
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				});
			} else {
				builder.setAdapter(new SendGiftAdapter(getApplicationContext(),
					items), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface,
							int i) {
						switch (i) {
						case 0:
							// More than one validated entry lets the user pick one in
							// showCreditSelectDialog; otherwise entry 0 is used directly.
							if (mValidationInfo.size() > 1) {
								showCreditSelectDialog();
							} else {
								if (SettingUtil
										.getIsSetSendOutPW(
												getApplicationContext())
										.equals("N")) {
										Intent i2 = new Intent(
												TwelveKeyDialer.this,
												GBClientCertifySendoutPWActivity.class);
										startActivity(i2);
								} else {
									if (SettingUtil
											.getIsFreeLogin(TwelveKeyDialer.this.mContext)) {
										// Free-login users with credit below 0.03 get a prompt
										// instead. Accepting unbinds the call service, resets the
										// free-login flags, opens login with CLEAR_TOP and
										// SINGLE_TOP and finishes every tracked activity;
										// cancelling only clears the sign-up flag.
										if (SettingUtil
												.getUserCredit(getBaseContext()) < 0.03f) {
											AlertDialog.Builder ab = new AlertDialog.Builder(
														TwelveKeyDialer.this);
											ab.setTitle(R.string.setting_notify);
											ab.setIcon(R.drawable.ic_dialog_menu_generic);
											ab.setMessage(R.string.free_login_not_enough_credit_popup);
											ab.setCancelable(false);
											ab.setPositiveButton(
														R.string.login_login,
														new DialogInterface.OnClickListener() {
												public void onClick(
																DialogInterface dialog,
																int which) {
													dialog.dismiss();
													Intent i = new Intent(
																	TwelveKeyDialer.this,
																	GBClientLoginActivity.class);
													i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
																	Intent.FLAG_ACTIVITY_SINGLE_TOP);
													CallServiceProxy.unbindCcpService();
													SettingUtil.setIsFreeLoginSignUp(getBaseContext(), true);
													SettingUtil.setIsFreeLogin(mContext, false);
													SettingUtil.setFromFreeLogin(getBaseContext(), true);
													SettingUtil.setIsFreeLoginYes(getBaseContext(), true);
													SettingUtil.setFreeLoginId(mContext, "");
													startActivity(i);
													mActivityManager.finishAllActivity();
												}
											});
											ab.setNegativeButton(
														R.string.setting_cancel,
														new DialogInterface.OnClickListener() {
												public void onClick(
																DialogInterface dialog,
																int which) {
													dialog.dismiss();
													SettingUtil.setIsFreeLoginSignUp(getBaseContext(), false);
												}
											});
												ab.show();
											} else {
											// Passes the raw typed text, entry 0's ncode and
											// value, and the friend name looked up from that
											// number and value.
											Intent intent = new Intent(
													"com.priralio.GCAClient.setting.action.MORE_CT_DIRECT");
											intent.putExtra("phonenum",
													mDigits.getText().toString());
											intent.putExtra("ncode",
													mValidationInfo.get(0).ncode);
											intent.putExtra("id",
													mValidationInfo.get(0).value);
											intent.putExtra(
													"name",
													new ContactsDataManager(
															mContext)
														.getFriendName(mDigits.getText().toString(),
																mValidationInfo.get(0).value));
											startActivity(intent);
										}
									} else {
										Intent intent = new Intent(
												"com.priralio.GCAClient.setting.action.MORE_CT_DIRECT");
										intent.putExtra("phonenum",
												mDigits.getText().toString());
										intent.putExtra("ncode",
												mValidationInfo.get(0).ncode);
										intent.putExtra("id",
												mValidationInfo.get(0).value);
										intent.putExtra(
												"name",
												new ContactsDataManager(
														mContext)
														.getFriendName(mDigits.getText().toString(),
																mValidationInfo.get(0).value));
										startActivity(intent);
									}
								}

							}
							break;
						// The second item sends the separator-free number and the country number,
						// with the same password and credit checks as the first.
						case 1:
							if (SettingUtil.getIsSetSendOutPW(
									getApplicationContext()).equals("N")) {
								Intent i2 = new Intent(TwelveKeyDialer.this,
										GBClientCertifySendoutPWActivity.class);
								
								startActivity(i2);
							} else {
								if (SettingUtil.getIsFreeLogin(getBaseContext())) {
									if (SettingUtil
											.getUserCredit(getBaseContext()) < 0.03f) {
										AlertDialog.Builder ab = new AlertDialog.Builder(
												TwelveKeyDialer.this);
										ab.setTitle(R.string.setting_notify);
										ab.setIcon(R.drawable.ic_dialog_menu_generic);
										ab.setMessage(R.string.free_login_not_enough_credit_popup);
										ab.setCancelable(false);
										ab.setPositiveButton(
												R.string.login_login,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														Intent i = new Intent(
																TwelveKeyDialer.this, GBClientLoginActivity.class);
														i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
																Intent.FLAG_ACTIVITY_SINGLE_TOP);
														CallServiceProxy.unbindCcpService();
														SettingUtil.setIsFreeLoginSignUp(getBaseContext(), true);
														SettingUtil.setIsFreeLogin(mContext, false);
														SettingUtil.setIsFreeLoginYes(getBaseContext(), true);
														SettingUtil.setFromFreeLogin(getBaseContext(), true);
														
														SettingUtil.setFreeLoginId(mContext, "");
														startActivity(i);
														mActivityManager.finishAllActivity();
													}
												});
										ab.setNegativeButton(
														R.string.setting_cancel,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
																SettingUtil.setIsFreeLoginSignUp(getBaseContext(), false);
															}
												});
										ab.show();
									} else {
										Intent intent = new Intent("com.priralio.GCAClient.setting.action.MORE_TT_DIRECT");
										intent.putExtra("phonenum", number);
										intent.putExtra("ncode", sDigits);
										startActivity(intent);
									}
								} else {
									Intent intent = new Intent("com.priralio.GCAClient.setting.action.MORE_TT_DIRECT");
									intent.putExtra("phonenum", number);
									intent.putExtra("ncode", sDigits);
									startActivity(intent);
								}
							}
							break;
						default:
							break;
						}
					}
				});
			}
			builder.show();
		}
	}

	/**
	 * Sets the visibility of the panel parts and records the mode. MAXIZIED leaves the minimized
	 * row as it was, ONE_ITEM hides the expand button but keeps its layout space, and IGNORE
	 * changes nothing.
	 */
	private void setQuickSearchMode(QUICK_SEARCH_MODE mode) {
		switch (mode) {
		case NO_DISPLAY:
			mDialerQuickSearchLayout.setVisibility(View.GONE);
			mDialerQuickSearchMaximized.setVisibility(View.GONE);
			mDialerQuickSearchMinimized.setVisibility(View.GONE);
			mQuickSearchMaximizedBtn.setVisibility(View.GONE);
			mExpendListViewState = QUICK_SEARCH_MODE.NO_DISPLAY;
			mDialerQuickSearchAddContact.setVisibility(View.GONE);

			break;
		case MINIZIED:
			mDialerQuickSearchLayout.setVisibility(View.VISIBLE);
			mDialerQuickSearchMaximized.setVisibility(View.GONE);
			mDialerQuickSearchMinimized.setVisibility(View.VISIBLE);
			mQuickSearchMaximizedBtn.setVisibility(View.VISIBLE);
			mExpendListViewState = QUICK_SEARCH_MODE.MINIZIED;
			mDialerQuickSearchAddContact.setVisibility(View.GONE);
			// The arrow image shows which way the next tap on the count container will toggle the
			// panel.
			mQuickSearchMaximizedBtn.setImageResource(R.drawable.dialer_quick_search_dropdown);
			break;
		case MAXIZIED:
			mDialerQuickSearchLayout.setVisibility(View.VISIBLE);
			mDialerQuickSearchMaximized.setVisibility(View.VISIBLE);
			mQuickSearchMaximizedBtn.setVisibility(View.VISIBLE);
			mExpendListViewState = QUICK_SEARCH_MODE.MAXIZIED;
			mDialerQuickSearchAddContact.setVisibility(View.GONE);
			mQuickSearchMaximizedBtn
					.setImageResource(R.drawable.dialer_quick_search_dropdown_reverse);
			break;
		case ONE_ITEM:
			mDialerQuickSearchLayout.setVisibility(View.VISIBLE);
			mDialerQuickSearchMaximized.setVisibility(View.GONE);
			mDialerQuickSearchMinimized.setVisibility(View.VISIBLE);
			mQuickSearchMaximizedBtn.setVisibility(View.INVISIBLE);
			mExpendListViewState = QUICK_SEARCH_MODE.ONE_ITEM;
			mDialerQuickSearchAddContact.setVisibility(View.GONE);
			break;
		case ADD_CONTACT:
			mDialerQuickSearchLayout.setVisibility(View.VISIBLE);
			mDialerQuickSearchMaximized.setVisibility(View.GONE);
			mDialerQuickSearchMinimized.setVisibility(View.GONE);
			mQuickSearchMaximizedBtn.setVisibility(View.GONE);
			mExpendListViewState = QUICK_SEARCH_MODE.ADD_CONTACT;
			mDialerQuickSearchAddContact.setVisibility(View.VISIBLE);
		default:
			break;
		}
	}

	/**
	 * onResume shows the chooser only when this returns true, and the shown body returns false.
	 */
	private boolean isDialpadChooserAllowed() {
		return false;
	}

	/**
	 * Like getRecentCallAccount but returns only the country number and country code of the newest
	 * VOIP log; placeCall uses it when no country is set.
	 */
	private String[] getRecentCallCountry() {
		String[] netInfo = null;
		String[] mQueryProjection = { "country_number",
				"country_code" };
		String mRecentWhereClause = "recent_type"
				+ " ='"
				+ CallInfo.CallType.CALLTYPE_VOIP.ordinal()
				+ "'"
				+ " AND "
				+ "login_account"
				+ " = ?";
		String[] mRecentWhereArgs = { String.valueOf(mLoginAccount) };

		Cursor cur = getContentResolver().query(
				GBContactsProvider.CONTENT_URI_RECENT_LOGS_VIEW,
				mQueryProjection, mRecentWhereClause, mRecentWhereArgs,
				"date" + " DESC" + " LIMIT 1");

		if (cur != null && cur.moveToFirst()) {
			netInfo = new String[] { cur.getString(0), cur.getString(1) };
		}
		if (cur != null)
			cur.close();
		return netInfo;
	}

	/**
	 * Parses the ID/CTN search response and fills mValidationInfo.
	 *
	 * @param in
	 * @return the response code, or "failure" if parsing failed
	 */
	private String parseValidationResponse(InputStream in) {
		// Both start as "failure", so an exception or a reply without a <code> tag returns
		// failure.
		String result = "failure";
		// These keep their last values across <info> entries, so an entry missing a tag reuses the
		// previous entry's value.
		String code = "failure", type = "", value = "", ncode = "";
		// Cleared first, so a failed parse leaves an empty list and the first gift item stays
		// disabled.
		mValidationInfo.clear();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(in));
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name != null && name.equals("code")) {
						code = parser.nextText();
						logDebug(true, "code :" + code);
					} else if (name != null && name.equals("type")) {
						type = parser.nextText();
						logDebug(true, "type :" + type);
					} else if (name != null && name.equals("value")) {
						value = parser.nextText();
						logDebug(true, "value :" + value);
					} else if (name != null && name.equals("ncode")) {
						ncode = parser.nextText();
						logDebug(true, "ncode :" + ncode);
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					// Each closing </info> tag commits the collected fields. Type "1" entries
					// equal to the login account and type "2" entries equal to the user's own
					// decrypted number are dropped, and other types are ignored.
					if (name.equals("info")) {
						if (type.equals("1")) {
							if (!value.equals(mLoginAccount)) {
								mValidationInfo.add(new ValidationData(type,
										value, ncode));
							}
						} else if (type.equals("2")) {
							String decryptCtn = SettingUtil
									.getDecryptedCtnNumber(mContext);
							if (!value.equals(decryptCtn)) {
								mValidationInfo.add(new ValidationData(type,
										value, ncode));
							}
						}
					}
					break;
				}
				eventType = parser.next();
			}
			// Reached only after the whole document is read without an exception.
			result = code;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Called from playDtmfTone on every key tap, before the tone-enabled check, so the parent tab
	 * activity is notified even when tones are off.
	 */
	private void notifyParentTabSelected() {
		Activity parent = getParent();
		if (parent instanceof DialtactsActivity) {
			((DialtactsActivity) parent).TwelveSetClick();
		}

	}

	/**
	 * Redials the newest VOIP log entry as a VOIP call after clearing CallLauncher's in-progress
	 * flag; does nothing when there is no log.
	 */
	private void startCallFromRecentLog() {
		String[] netInfo = getRecentCallAccount();
		if (netInfo != null) {
			CallLauncher.setCallInProgress(false);
			int callType = CALL_TYPE_VOIP;
			CallLauncher.launchCallFromLog(this, callType, netInfo[0],
					netInfo[1], netInfo[2], netInfo[3]);
		}
	}

	/**
	 * Only a display of exactly 768 by 1024 pixels counts, so the rotated 1024 by 768 does not;
	 * QuickSearchAdapter uses this for row height.
	 */
	private boolean isTabletResolution() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		return (width == 768 && height == 1024) ? true : false;
	}

	/**
	 * Debounces the search: a pending start message is removed and a new one is posted 500 ms
	 * later, so only the last keystroke in a burst runs a search. The summary row stays
	 * unclickable until results arrive.
	 */
	private void scheduleQuickSearch() {
		final String sDigits = PhoneNumberUtils.stripSeparators(mDigits
				.getText().toString());
		String countryNumber = mCountryNumber;

		// Without a country only the digits form the key, so an empty field schedules nothing.
		if (mIsCountryNumberInserted) {
			countryNumber += sDigits;
		} else {
			countryNumber = sDigits;
		}
		if (countryNumber.length() >= 1) {
			Message msg = mSearchHandler
					.obtainMessage(MSG_QUICK_SEARCH_NUMBER_START);
			mSearchHandler.removeMessages(MSG_QUICK_SEARCH_NUMBER_START);
			mSearchHandler.sendMessageDelayed(msg, 500);

			mDialerQuickSearchResult.setClickable(false);
		}
	}

	private boolean isDialpadChooserVisible() {
		return (mDialpadChooser.getVisibility() == View.VISIBLE);
	}

	/**
	 * Offers each validated value as a single choice; picking one runs the same password,
	 * free-login and credit checks, uses the picked index for ncode and id, and then dismisses.
	 * The dialog cannot be cancelled.
	 */
	private void showCreditSelectDialog() {
		int len = mValidationInfo.size();
		final ArrayList<String> idOrNumList = new ArrayList<String>();
		final ContactsDataManager contactsDataManager = new ContactsDataManager(mContext);

		for (int i = 0; i < len; i++) {
			idOrNumList.add(mValidationInfo.get(i).value);
		}

		ArrayAdapter<String> adapter = new IdOrNumAdapter(this,
				R.layout.select_credit_radio_item, idOrNumList);

		AlertDialog creditDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.ct_choose_credit)
				.setSingleChoiceItems(adapter, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (SettingUtil.getIsSetSendOutPW(
										getApplicationContext()).equals("N")) {
									Intent i = new Intent(
											TwelveKeyDialer.this,
											GBClientCertifySendoutPWActivity.class);
									startActivity(i);
								} else {
									if (SettingUtil
											.getIsFreeLogin(TwelveKeyDialer.this.mContext)) {
										if (SettingUtil
												.getUserCredit(getBaseContext()) < 0.03f) {
											AlertDialog.Builder ab = new AlertDialog.Builder(
														TwelveKeyDialer.this);
											ab.setTitle(R.string.setting_notify);
											ab.setIcon(R.drawable.ic_dialog_menu_generic);
											ab.setMessage(R.string.free_login_not_enough_credit_popup);
											ab.setCancelable(false);
											ab.setPositiveButton(
													R.string.login_login,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
															Intent i = new Intent(
																TwelveKeyDialer.this,
																GBClientLoginActivity.class);
															i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
																Intent.FLAG_ACTIVITY_SINGLE_TOP);
															CallServiceProxy.unbindCcpService();
															SettingUtil.setIsFreeLoginSignUp(getBaseContext(), true);
															SettingUtil.setIsFreeLogin(mContext, false);
															SettingUtil.setIsFreeLoginYes(getBaseContext(), true);
															SettingUtil.setFromFreeLogin(getBaseContext(), true);
															SettingUtil.setFreeLoginId(mContext, "");
															startActivity(i);
															mActivityManager.finishAllActivity();
														}
													});
											ab.setNegativeButton(
													R.string.setting_cancel,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
															SettingUtil.setIsFreeLoginSignUp(getBaseContext(), false);
														}
											});
											ab.show();
										} else {
											Intent i = new Intent(
													"com.priralio.GCAClient.setting.action.MORE_CT_DIRECT");
											i.putExtra("phonenum",
													mDigits.getText().toString());
											i.putExtra("ncode",
													mValidationInfo.get(which).ncode);
											i.putExtra("id", idOrNumList.get(which));
											i.putExtra("name",
													contactsDataManager.getFriendName(mDigits.getText().toString(), idOrNumList.get(which)));
											startActivity(i);
										}
									} else {
										Intent i = new Intent(
												"com.priralio.GCAClient.setting.action.MORE_CT_DIRECT");
										i.putExtra("phonenum",
												mDigits.getText().toString());
										i.putExtra("ncode",
												mValidationInfo.get(which).ncode);
										i.putExtra("id", idOrNumList.get(which));
										i.putExtra("name",
												contactsDataManager.getFriendName(
														mDigits.getText().toString(),
														idOrNumList.get(which)));
										
										startActivity(i);
									}
								}
								dialog.dismiss();
							}
						}).create();
		creditDialog.setCancelable(false);
		creditDialog.show();
	}
	
	/**
	 * Returns "big_" plus the lower-cased country code as a drawable name and, as a side effect,
	 * stores the code in mCountryCode as the provider holds it. Numbers "1" and "82" are fixed
	 * without a query; with no row it returns "" and leaves mCountryCode unchanged.
	 */
	private String getCountryFlagResName(String countryNumber) {

		String[] PROJECTION = { "code" };

		String resName = "";
		Uri uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY;
		String where;
		String[] selectionArgs;

		if (countryNumber.equals("1")) {
			resName = "big_usa";
			mCountryCode = "usa";
		} else if (countryNumber.equals("82")) {
			resName = "big_kor";			   
			mCountryCode = "kor";
		} else {
			where = "number" + " = ?";
			selectionArgs = new String[] { countryNumber };

			Cursor cur = getContentResolver().query(uri, PROJECTION, where,
					selectionArgs,
					"_id" + " DESC" + " LIMIT 1");

			if (cur != null) {
				if (cur.moveToFirst()) {
					resName = "big_" + cur.getString(0).toLowerCase();
					mCountryCode = cur.getString(0);
				}

				cur.close();
			}
		}

		return resName;
	}

	/**
	 * Plays a tone only when the system setting for dialing tones was on at the last onResume and
	 * the ringer is in normal mode; a missing generator is only logged.
	 */
	private void playDtmfTone(int tone) {
		notifyParentTabSelected();

		if (!mDTMFToneEnabled) {
			return;
		}

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		int ringerMode = audioManager.getRingerMode();
		if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
				|| (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
			return;
		}

		// Protect the ToneGenerator object with a synchronized block.
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				logDebug(false, "playTone: mToneGenerator == null, tone: " + tone);
			} else {
				mToneGenerator.startTone(tone, TONE_LENGTH_MS);
			}
		}
	}

	/**
	 * Applies a country number: shows "+" and the number without a leading zero, cursor at the
	 * end, and resolves the timezone and flag (which also sets mCountryCode). The date and capital
	 * are refreshed only when timefresh is true. Null or empty clears the country state and shows
	 * the empty-country hint; the watch flag is held throughout.
	 */
	private void setCountryNumber(String number, boolean timefresh) {
		mIsCountryNumberWatch = true;
		if (!"".equals(number) && number != null) {
			mDialerQuickSearchEmptyCountryNumber.setVisibility(View.GONE);
			mIsCountryNumberInserted = true;
			mCountryNumber = number;
			mCountryCodeEdit
					.setText("+"
							+ (number.startsWith("0") ? number.substring(1)
									: number));
			int textLength = mCountryCodeEdit.getText().length();

			mCountryCodeEdit.setSelection(textLength, textLength);

			mTimeZone = getTimeZoneByCountryCode(mCountryNumber);

			if (timefresh) {
				updateCountryTimeAndCapital(mTimeZone);
			}

			String resName = getCountryFlagResName(mCountryNumber);
			if(resName != null){
				setNationalFlag(resName);
			}
		} else {
			mDialerQuickSearchEmptyCountryNumber.setVisibility(View.VISIBLE);
			mIsCountryNumberInserted = false;
			mCountryNumber = "";
			mCountryCode = "";
		}
		mIsCountryNumberWatch = false;
	}

	/**
	 * Applies one key to the digits field, vibrating first. Digit keys insert at the cursor or
	 * replace a selection inside a batch edit; DEL is forwarded to the EditText as a key-down, and
	 * a lone "+" left behind is cleared too.
	 */
	private void inputKeyDigit(int keyCode) {
		vibrateKey();
		String digit = null;
		final EditText editText = this.mDigits;
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_1:
			digit = "1";
			break;
		case KeyEvent.KEYCODE_2:
			digit = "2";
			break;
		case KeyEvent.KEYCODE_3:
			digit = "3";
			break;
		case KeyEvent.KEYCODE_4:
			digit = "4";
			break;
		case KeyEvent.KEYCODE_5:
			digit = "5";
			break;
		case KeyEvent.KEYCODE_6:
			digit = "6";
			break;
		case KeyEvent.KEYCODE_7:
			digit = "7";
			break;
		case KeyEvent.KEYCODE_8:
			digit = "8";
			break;
		case KeyEvent.KEYCODE_9:
			digit = "9";
			break;
		case KeyEvent.KEYCODE_0:
			digit = "0";
			break;
		case KeyEvent.KEYCODE_POUND:
			digit = "#";
			break;
		case KeyEvent.KEYCODE_STAR:
			digit = "*";
			break;
		case KeyEvent.KEYCODE_PLUS:
			digit = "+";
			break;
		case KeyEvent.KEYCODE_DEL:
			handled = editText.onKeyDown(keyCode, new KeyEvent(
					KeyEvent.ACTION_DOWN, keyCode));
			if (editText.length() == 1
					&& editText.getText().toString().startsWith("+")) {
				editText.getText().clear();
			}
			break;
		}

		if (digit != null && !handled) {
			editText.beginBatchEdit();

			final Editable input = editText.getText();
			int selectionStart = editText.getSelectionStart();
			int selectionEnd = editText.getSelectionEnd();
			if (selectionStart != selectionEnd) {
				input.replace(selectionStart, selectionEnd, digit);
				// After a replacement the selection collapses to its end, so the caret sits after
				// the new character.
				selectionStart = editText.getSelectionStart();
				selectionEnd = editText.getSelectionEnd();
				selectionStart = selectionEnd;
				editText.setSelection(selectionStart, selectionEnd);
			} else {
				input.insert(selectionStart, digit);
			}
			editText.endBatchEdit();
		}
		if (editText == mDigits) {
			mRealInputNumber = mDigits.getText().toString();
		}
	}
	
	/**
	 * An empty field shows the gift dialog at once with the first item disabled. Otherwise a
	 * progress wheel is shown, and a background thread posts the number and reports through the
	 * handler field, which also closes the wheel.
	 */
	private void requestIdCtnSearch() {
		if (mDigits.getText().toString().equals("")) {
			showSendGiftDialog(false);
		} else {
			showProgressSendLogDialog("");
			new Thread() {
				// Endpoint of the ID and number search, posted with 15 second connect and read
				// timeouts.
				private String mUrl = "https://pcms.service.example/gc/app/GCMIdCtnSearch.pcms";

				@Override
				public void run() {
					try {
						HttpURLConnection httpConnection = SettingUtil.openConnection(mUrl);
						httpConnection.setReadTimeout(15000);
						httpConnection.setConnectTimeout(15000);
						httpConnection.setRequestMethod("POST");
						httpConnection.setDoInput(true);
						httpConnection.setDoOutput(true);

						HashMap<String, String> pairs = new HashMap<String, String>();
						String ncode = mCountryNumber;
						String searchWord = mDigits.getText().toString();
						// For country number "82", a leading zero is added when missing; e.g.
						// "123" is sent as "0123".
						if(ncode.equals("82") && !searchWord.startsWith("0")) {
							pairs.put("searchword", "0" + searchWord);			
						} else {
							pairs.put("searchword", searchWord);
						}
						// The request also carries the fixed type "2" and the user's own decrypted
						// number, form-encoded as UTF-8.
						pairs.put("type", "2");
						String decryptCtn = SettingUtil
								.getDecryptedCtnNumber(TwelveKeyDialer.this);
						pairs.put("ctn", decryptCtn);
						
						OutputStream os = httpConnection.getOutputStream();

						BufferedWriter writer = new BufferedWriter(
								new OutputStreamWriter(os, "UTF-8"));

						writer.write(SettingUtil.buildQueryString(pairs));

						writer.flush();

						writer.close();

						os.close();

						httpConnection.connect();

						int response = httpConnection.getResponseCode();
						// A non-200 response sends "failure" to handler.
						if (response == HttpURLConnection.HTTP_OK) {
							// Parsing runs on this thread and fills mValidationInfo before the
							// message is sent, so the handler sees the finished list.
							String result = parseValidationResponse(httpConnection
									.getInputStream());							
							// 화면 update UI 을 위해서
							Message msg = handler.obtainMessage();
							Bundle bundle = new Bundle();
							bundle.putString("CODE", result);
							msg.setData(bundle);
							TwelveKeyDialer.this.handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage();
							Bundle bundle = new Bundle();
							bundle.putString("CODE", "failure");
							msg.setData(bundle);
							TwelveKeyDialer.this.handler.sendMessage(msg);
						}
						httpConnection.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
						// 화면 update UI 을 위해서
						Message msg = handler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putString("CODE", "failure");
						msg.setData(bundle);
						TwelveKeyDialer.this.handler.sendMessage(msg);
					}
				}
			}.start();
		}
	}

	/**
	 * Resolves the drawable by name at run time, and names without a drawable fall back to the
	 * default flag; the country watcher passes "0" to reset the flag.
	 */
	private void setNationalFlag(String name){
		int resId= getResources().getIdentifier(name, "drawable",getPackageName());
		if(resId != 0){
			mNationalFlag.setImageResource(resId);
		}else{
			mNationalFlag.setImageResource(R.drawable.big_country_default);
		}
		
	}

	/**
	 * Returns the first available country number that is a prefix of nationalNumber, and cancels a
	 * pending search when one matches. It prefers the current mCountryNumber when that equals the
	 * prefix after its leading zero is dropped. Returns null when nationalNumber equals the
	 * current country number or nothing matches; array order decides between overlapping prefixes.
	 */
	private String findMatchingCountryNumber(String nationalNumber) {
		String resultNumber = null;

		if (!mCountryNumber.equals(nationalNumber)) {
			for (int i = 0; i < mAvailableCountryNumber.length; i++) {
				if (nationalNumber.startsWith(mAvailableCountryNumber[i])) {
					if (mSearchHandler
							.hasMessages(MSG_QUICK_SEARCH_NUMBER_START)) {
						mSearchHandler
								.removeMessages(MSG_QUICK_SEARCH_NUMBER_START);
					}

					if (mCountryNumber.startsWith("0")) {
						if (mCountryNumber.substring(1).equals(
								mAvailableCountryNumber[i])) {
							return mCountryNumber;
						}
					}

					return mAvailableCountryNumber[i];
				}
			}
		}
		return resultNumber;
	}

	/**
	 * Reads the enable flag and the pattern from resources. A missing resource or null pattern
	 * turns vibration off; otherwise the int pattern is copied into the long array that Vibrator
	 * takes.
	 */
	private void loadVibratePattern(Resources res) {
		int[] pattern = null;
		try {
			mVibrateOn = res
					.getBoolean(R.bool.config_enable_dialer_key_vibration);
			pattern = res.getIntArray(R.array.config_virtualKeyVibePattern);
			if (pattern == null) {
				logDebug(false, "Vibrate pattern is null.");
				mVibrateOn = false;
			}
		} catch (Resources.NotFoundException nfe) {
			logDebug(true, "Vibrate control bool or pattern missing." + nfe);
			mVibrateOn = false;
		}
		if (mVibrateOn) {
			mVibratePattern = new long[pattern.length];
			for (int i = 0; i < pattern.length; i++) {
				mVibratePattern[i] = pattern[i];
			}
		}
	}

	/**
	 * Shows the current date and 12-hour time in the given timezone plus that day's holiday, then
	 * the country name and capital of mCountryNumber. A null timezone leaves the date line
	 * unchanged but still updates the name line. E.g. 13:05 shows as "01:05PM".
	 */
	private void updateCountryTimeAndCapital(String timezone) {
		if (timezone != null) {
			TimeZone mTimeZone = TimeZone.getTimeZone(timezone);
			Calendar cal = new GregorianCalendar(mTimeZone);
			int year = cal.get(Calendar.YEAR);
			// Calendar months start at zero, so one is added before formatting and before the
			// holiday lookup.
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			String date = getString(R.string.dialer_country_date, year, month,
					day);

			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);

			String am_pm = hour > 12 ? "PM" : "AM";
			hour = hour > 12 ? hour - 12 : hour;
			String sHour = String.valueOf(hour);
			sHour = hour < 10 ? "0" + sHour : sHour;
			String sMinute = String.valueOf(minute);
			sMinute = minute < 10 ? "0" + sMinute : sMinute;
			mNationalDate.setText(date + " " + sHour + ":" + sMinute + am_pm);

			showNationalHoliday(year, month, day);
		}

		String countryName = mCountryMgr.getCountryNameByNationNumber(mCountryNumber);
		String capitalName = mCountryMgr.getCapitalByNationNumber(mCountryNumber);
		mNationalNameCapitalTime.setText(countryName + " / " + capitalName);
	}

	/**
	 * Adapter for the single-choice dialogs; each row's credit view shows the string at its
	 * position.
	 */
	private class IdOrNumAdapter extends ArrayAdapter<String> {

		private Context mContext;
		private List<String> values;
		private String value;

		public IdOrNumAdapter(Context context, int textVieResourceId,
				List<String> objects) {
			super(context, textVieResourceId, objects);
			this.mContext = context;
			this.values = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.select_credit_radio_item, parent,
						false);
			}

			value = values.get(position);
			TextView creditId = (TextView) v.findViewById(R.id.credit);

			creditId.setText(value);

			return v;
		}
	}

	/**
	 * Wraps the account IDs in an IdOrNumAdapter; the listener receives the index of the tapped
	 * account.
	 */
	private void showAccountChoiceDialog(final String[] accounts,
			DialogInterface.OnClickListener listener) {
		ArrayList<String> idOrNumList = new ArrayList<String>();
		for (String account : accounts) {
			idOrNumList.add(account);
		}

		ArrayAdapter<String> adapter = new IdOrNumAdapter(this,
				R.layout.select_credit_radio_item, idOrNumList);

		AlertDialog alert = new AlertDialog.Builder(this)
				.setTitle(R.string.ct_choose_credit)
				.setSingleChoiceItems(adapter, -1, listener).create();

		alert.show();
	}

	/**
	 * Redraws the panel from mSearchResultList: no results show add-contact, one fills only the
	 * summary row (ONE_ITEM), and more put the first in the summary and the rest in the list
	 * (MINIZIED). The count text shrinks from 28 to 22 dip above 999 results. If both country
	 * number and digits are empty the panel is hidden.
	 */
	private void updateQuickSearchResults() {
		String sCountryNumber = mCountryNumber;
		String sDigits = PhoneNumberUtils.stripSeparators(mDigits.getText()
				.toString());
		String sFullNumber = sCountryNumber + sDigits;

		int size = sFullNumber.length();
		if (sFullNumber != null && sFullNumber.length() >= 1) {

			if (mSearchResultList.size() == 0) {
				mQuickSearchListView.setVisibility(View.GONE);
				mAddContact.setVisibility(View.GONE);
				setQuickSearchMode(QUICK_SEARCH_MODE.ADD_CONTACT);
			} else if (mSearchResultList.size() == 1) {
				mQuickSearchListView.setVisibility(View.GONE);
				mDialerQuickSearchResult.setClickable(true);
				mAddContact.setVisibility(View.VISIBLE);

				ContactsMain.ContactInfoForDialer o = mSearchResultList.get(0);

				mTvQuickSearchedCountText.setText(String.valueOf(1));
				mTvQuickSearchedCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						28);
				mTvQuickSearchResultText.setText("");
				SpannableStringBuilder name = highlightNameMatch(o.contactName,
						o.numberFromName, sFullNumber);
				if (name != null) {
					mTvQuickSearchResultText.setText(name);
				} else
					mTvQuickSearchResultText.setText(o.contactName);

				// The number highlight drops one leading zero of the digits while the name
				// highlight keeps it; e.g. country "44" with "0207" highlights "44207" in the
				// number and "440207" in the name.
				String strippedUriPath = sDigits.startsWith("0") ? sCountryNumber
						+ sDigits.substring(1) : sFullNumber;
				SpannableStringBuilder number = highlightNumberMatch(
						o.contactDisplayNumberWithoutHypen,
						o.contactDisplayNumber, strippedUriPath);

				if (number != null) {
					mTvQuickSearchResultNumberText.setText(number);
				} else
					mTvQuickSearchResultNumberText
							.setText(o.contactDisplayNumber);
				setQuickSearchMode(QUICK_SEARCH_MODE.ONE_ITEM);
			} else {
				mQuickSearchListView.setVisibility(View.VISIBLE);
				mDialerQuickSearchResult.setClickable(true);
				mAddContact.setVisibility(View.VISIBLE);
				ContactsMain.ContactInfoForDialer o = mSearchResultList.get(0);

				mTvQuickSearchedCountText.setText(String
						.valueOf(mSearchResultList.size()));
				if (mSearchResultList.size() > 999) {
					mTvQuickSearchedCountText.setTextSize(
							TypedValue.COMPLEX_UNIT_DIP, 22);
				} else {
					mTvQuickSearchedCountText.setTextSize(
							TypedValue.COMPLEX_UNIT_DIP, 28);
				}

				mTvQuickSearchResultText.setText("");

				SpannableStringBuilder name = highlightNameMatch(o.contactName,
						o.numberFromName, sFullNumber);
				if (name != null) {
					mTvQuickSearchResultText.setText(name);
				} else
					mTvQuickSearchResultText.setText(o.contactName);

				String strippedUriPath = sDigits.startsWith("0") ? sCountryNumber
						+ sDigits.substring(1) : sFullNumber;
				SpannableStringBuilder number = highlightNumberMatch(
						o.contactDisplayNumberWithoutHypen,
						o.contactDisplayNumber, strippedUriPath);

				if (number != null) {
					mTvQuickSearchResultNumberText.setText(number);
				} else
					mTvQuickSearchResultNumberText
							.setText(o.contactDisplayNumber);

				// Works on a copy without entry 0, since the summary row already shows it.
				List<ContactsMain.ContactInfoForDialer> ll = new ArrayList<ContactsMain.ContactInfoForDialer>();
				ll.addAll(mSearchResultList);
				ll.remove(0);
				QuickSearchAdapter adapter = new QuickSearchAdapter(this,
						R.layout.dialer_serch_list_row, ll);

				mQuickSearchListView.setAdapter(adapter);
				setQuickSearchMode(QUICK_SEARCH_MODE.MINIZIED);
			}
		} else {
			setQuickSearchMode(QUICK_SEARCH_MODE.NO_DISPLAY);
		}
	}

	/**
	 * Restores the saved country number at creation and sets the edit under the watch flag, plus
	 * the flag and mCountryCode. The date line is not drawn here; onResume draws it from
	 * mTimeZone. An empty value only shows the empty-country hint.
	 */
	private void restoreCountryFromPreferences() {
		mCountryNumber = mSharedPreferences.getString(SHARED_PREFERENCE_COUNTRY_CODE_KEY, "");
		mTimeZone = getTimeZoneByCountryCode(mCountryNumber);
		if (mCountryNumber.length() != 0) {

			mIsCountryNumberWatch = true;
			mCountryCodeEdit
					.setText("+"
							+ (mCountryNumber.startsWith("0") ? mCountryNumber
									.substring(1) : mCountryNumber));
			mIsCountryNumberWatch = false;
			mCountryCodeEdit.setSelection(mCountryCodeEdit.length());

			mIsCountryNumberInserted = true;
			String resName = getCountryFlagResName(mCountryNumber);
			if(resName != null){
				setNationalFlag(resName);
			}
		} else {
			mDialerQuickSearchEmptyCountryNumber.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Called by the country watcher once the typed text equals an available country number; sets
	 * "+number" under the watch flag, then the state, timezone, date line and flag, and hides the
	 * panel.
	 */
	private void applyCountryNumber(String countryNumber) {
		if (countryNumber.length() != 0) {
			mIsCountryNumberWatch = true;
			mCountryCodeEdit.setText("+" + countryNumber);
			mCountryCodeEdit.setSelection(mCountryCodeEdit.length());
			mIsCountryNumberWatch = false;
			mCountryNumber = countryNumber;
			mIsCountryNumberInserted = true;
			mTimeZone = getTimeZoneByCountryCode(mCountryNumber);
			updateCountryTimeAndCapital(mTimeZone);

			String resName = getCountryFlagResName(mCountryNumber);
			if(resName != null){
				setNationalFlag(resName);
			}
		}
		setQuickSearchMode(QUICK_SEARCH_MODE.NO_DISPLAY);

	}

	/**
	 * Highlights the digits in the hyphenated number, mapping the match found
	 * in the number without hyphens onto it.
	 */
	private SpannableStringBuilder highlightNumberMatch(String diaplayName,
			String matchFieldName, String digit) {

		// Walks both strings together; where the hyphenated char differs, i is held back so only j
		// advances, counting extra characters before the match (offset) and through it (offset2).
		// E.g. plain "441234", hyphenated "44-1234", digit "1234": start 2 and end 6 become 3 and
		// 7, covering "1234".
		SpannableStringBuilder highlighted = null;

		if (diaplayName != null && digit != null) {
			final int originalStart = diaplayName.indexOf(digit);
			final int originalEnd = originalStart + digit.length();

			if (originalStart > -1) {
				int offset = 0;
				int offset2 = 0;
				int move = 0;
				for (int i = 0, j = 0; i < originalEnd; i++, j++) {
					if (matchFieldName.charAt(j) != diaplayName.charAt(i)) {
						if (i <= originalStart) {
							offset++;
							offset2++;
							i--;
						} else if (i > originalStart && i <= originalEnd) {
							offset2++;
							i--;
						}
					}

					if (i < -1) {
						offset = 0;
						offset2 = 0;
						break;
					}
				}

				final int changedStart = originalStart + offset;
				int changedEnd = originalEnd + offset2;
				// Clamps the end to the hyphenated length so setSpan stays in range.
				if (changedEnd > matchFieldName.length()) {
					changedEnd = +matchFieldName.length();
				}

				highlighted = new SpannableStringBuilder(matchFieldName);

				highlighted.setSpan(new ForegroundColorSpan(
						QUICK_SEARCH_HIGHLIGHT_COLOR), changedStart,
						changedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		return highlighted;
	}

	/**
	 * Adapter for results after the first. Row height comes from density: tablets use 57 dp,
	 * densities above 1.5 use the whole density times 66 (3.5 gives 198 px), others density times
	 * 58 (1.5 gives 87 px).
	 */
	class QuickSearchAdapter extends
			ArrayAdapter<ContactsMain.ContactInfoForDialer> {

		private ArrayList<ContactsMain.ContactInfoForDialer> mItems = new ArrayList<ContactsMain.ContactInfoForDialer>();
		private int mItemHeight;

		public QuickSearchAdapter(Context context, int textViewResourceId,
				List<ContactsMain.ContactInfoForDialer> objects) {
			super(context, textViewResourceId, objects);

			// Keeps its own copy of the items, and getView reads from that copy.
			mItems.addAll(objects);

			if (isTabletResolution()) {
				mItemHeight = (int) (mDip * 57);	
			}else{
				mItemHeight = (mDip > 1.5f) ? ((int)mDip) * 66: (int) (mDip * 58);
			}
			
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ContactsMain.ContactInfoForDialer item = mItems.get(position);
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.dialer_serch_list_row, null);
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
				v.setLayoutParams(param);
			}

			final TextView name = (TextView) v.findViewById(R.id.toptext);
			final TextView number = (TextView) v
					.findViewById(R.id.tv_dialer_quick_search_result_phone_number);

			// Highlights are recomputed from the current digits at bind time, so rows match what
			// is typed now.
			final String sCountryNumber = mCountryNumber;
			final String sDigits = PhoneNumberUtils
					.stripSeparators(mDigits.getText().toString());
			final String sFullNumber = sCountryNumber + sDigits;

			SpannableStringBuilder sName = highlightNameMatch(
					item.contactName, item.numberFromName, sFullNumber);

			if (sName != null)
				name.setText(sName);
			else
				name.setText(item.contactName);

			final String strippedUriPath = sDigits.startsWith("0") ? sCountryNumber
					+ sDigits.substring(1) : sFullNumber;
			final SpannableStringBuilder sNumber = highlightNumberMatch(
					item.contactDisplayNumberWithoutHypen,
					item.contactDisplayNumber, strippedUriPath);

			if (sNumber != null)
				number.setText(sNumber);
			else
				number.setText(item.contactDisplayNumber);

			return v;
		}

	}
	private void logDebug(boolean isDebug, String message) {
		LogHelper.logMessage(isDebug, TAG, message);
	}

	/**
	 * Runs contact searches off the main thread. Each startSearch bumps mKey and starts a Worker
	 * tagged with it; the completion handler forwards only results whose tag still equals mKey, so
	 * results of superseded searches are dropped.
	 */
	class DialerQuickSearchNumber {

		private final int MSG_SEARCH_START = 1;
		private final int MSG_SEARCH_END = 2;
		private OnSearchCompleteListener mListener;
		private int mKey;
		private boolean mStop = true;
		private List<ContactsMain.ContactInfoForDialer> mList = new ArrayList<ContactsMain.ContactInfoForDialer>();

		public DialerQuickSearchNumber(OnSearchCompleteListener listener) {
			mListener = listener;
		}

		public void startSearch(String number) {
			mKey++;

			Thread t = new Thread(new Worker(
					PhoneNumberUtils.stripSeparators(number), mKey));
			t.start();
		}

		/**
		 * Created while the activity is being built in onCreate, so the listener runs on the main
		 * thread.
		 */
		private Handler mSearchHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SEARCH_END:
					if (mListener != null) {
						if (mKey == (Integer) msg.obj) {
							mListener.OnSearchComplete(mList);
						}
					}
					break;
				}
			}
		};

		private class Worker implements Runnable {

			String mNumber;
			int mKey;

			public Worker(String number, int key) {
				mNumber = number;
				mKey = key;
			}

			@Override
			public void run() {
				// A worker locks the current list while replacing it; a successful search swaps in
				// the returned list, so the handler may read a list object different from the one
				// locked.
				synchronized (mList) {
					mList.clear();
					List<ContactsMain.ContactInfoForDialer> l = ContactsMain
							.getInstance().getDialerSearchList(mNumber);

					if (l != null) {
						mList = l;
					}
				}
				if (mList != null) {
					mSearchHandler.sendMessage(mSearchHandler.obtainMessage(
							MSG_SEARCH_END, mKey));
				}
			}
		}
	}

	private interface OnSearchCompleteListener {

		public void OnSearchComplete(
				List<ContactsMain.ContactInfoForDialer> result);
	}

	/**
	 * Copies the results into mSearchResultList, then clears the passed list, which is the
	 * searcher's shared mList, before redrawing the panel.
	 */
	private OnSearchCompleteListener mContactsUpdateSearchComplete = new OnSearchCompleteListener() {
		@Override
		public void OnSearchComplete(List<ContactsMain.ContactInfoForDialer> arg0) {
			if (arg0 != null) {
				mSearchResultList.clear();
				mSearchResultList.addAll(arg0);
				arg0.clear();
				updateQuickSearchResults();
			}

		}
	};

	/**
	 * Runs after each change of the digits field: handles special codes, caps the length, sizes
	 * the text, and schedules or cancels a quick search.
	 */
	public void afterTextChanged(Editable input) {
		// "1234#" and "4321#" count as secret codes. In ContactsMain.DEBUG builds any text
		// SpecialCharSequenceMgr handles clears the field, and handled text that is not secret
		// also shows the progress wheel. In other builds only the two codes reach the manager.
		boolean isNormalTextCode = "1234#"
				.equalsIgnoreCase(input.toString());
		boolean isSecretText = "4321#"
				.equalsIgnoreCase(input.toString());

		isSecretText = (isNormalTextCode || isSecretText);

		if (ContactsMain.DEBUG) {
			if (SpecialCharSequenceMgr.handleDialedText(this,
					input.toString(), mDigits)) {

				if (isSecretText) {

				} else {
					ClientPhoneApp.getInstance().setProgressHandler(mSearchHandler);
					showProgressSendLogDialog("Wait....");
				}

				mDigits.getText().clear();
			}
		} else {
			if (isSecretText) {
				if (SpecialCharSequenceMgr.handleDialedText(this,
						input.toString(), mDigits)) {
					mDigits.getText().clear();
				}

			}
		}

		String countryNumber = mCountryNumber;

		final String sDigits;
		sDigits = PhoneNumberUtils.stripSeparators(mDigits.getText()
					.toString());
		
		int totalLen = mDigits.length();

		if (totalLen < 1) {
			mAddContact.setVisibility(View.GONE);
		}
		// Separators do not count toward the limit; e.g. 10 characters with 2 separators give a
		// filter length of 2 plus 32, which is 34.
		int sprLen = totalLen - sDigits.length();

		InputFilter LengthFilter = new InputFilter.LengthFilter(sprLen
				+ DIALER_NUMBER_LIMIT);

		mDigits.setFilters(new InputFilter[] { LengthFilter });
		
		// Text sizes step down as the field grows, with a larger set above density 1.5; e.g. 20
		// characters at density 2.0 use 30 dip.
		if(mDip > 1.5f) {
			if(totalLen > DIALER_MDIGITS_2S) {
				mDigits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
			}else if(totalLen > DIALER_MDIGITS_1S) {
				mDigits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
			} else {
				mDigits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 34.5f);
			}
		} else {			
			if(totalLen > DIALER_MDIGITS_2S) {
				mDigits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			}else if(totalLen > DIALER_MDIGITS_1S) {
				mDigits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
			} else {
				mDigits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30.3f);
			}
		}

		// While repeat deletes are queued no search is scheduled per character; the
		// MSG_AUTO_DELETE handler schedules one on release.
		final boolean isDeleteMode = mSearchHandler
				.hasMessages(MSG_AUTO_DELETE);

		if ((sDigits.length() >= 1) && !isDeleteMode) {
			scheduleQuickSearch();
		} else {
			if (mSearchHandler.hasMessages(MSG_QUICK_SEARCH_NUMBER_START)) {
				mSearchHandler.removeMessages(MSG_QUICK_SEARCH_NUMBER_START);
			}
			// With no country set, the empty-country hint reappears whenever no search runs.
			if (countryNumber.equals("")) {
				mDialerQuickSearchEmptyCountryNumber.setVisibility(View.VISIBLE);
			}
			setQuickSearchMode(QUICK_SEARCH_MODE.NO_DISPLAY);
			mSearchResultList.clear();
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

    /**
     * Builds the campaign or referral parameters carried by the given URI.
     */
    Map<String, String> getReferrerMapFromUri(Uri data) {
        // A URI with utm_source has campaign parameters parsed from the whole string. A URI with
        // an authority gets medium "referral" and the authority as source. Null or neither gives
        // an empty map.
        MapBuilder paramsMap = new MapBuilder();

        if (data != null) {
            // Data from a fully-qualified Market URI.
            if (data.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null) {
                paramsMap.setCampaignParamsFromUrl(data.toString());
            } else if (data.getAuthority() != null) {
                // Data from a Custom URI scheme.
                paramsMap.set("&cm", "referral");
                paramsMap.set("&cs", data.getAuthority());
            }
        }

        return paramsMap.build();
    }


	/**
	 * Binds views and listeners, so it must run after setContentView. The country edit uses input
	 * type none and takes keys through DialerKeyListener.
	 */
	protected void init() {
		mContext = this;
		
		final Resources r = getResources();

		mCountryCodeEdit = (EditText) findViewById(R.id.edit_text_country_code);
		mCountryCodeEdit.setKeyListener(DialerKeyListener.getInstance());
		mCountryCodeEdit.setOnKeyListener(this);
		mCountryCodeEdit.setInputType(InputType.TYPE_NULL);
		mCountryCodeEdit.addTextChangedListener(mCountryNumberTextWatcher);

		mDigits = (DigitsEditText) findViewById(R.id.digits);
		mDigits.setKeyListener(DialerKeyListener.getInstance());
		mDigits.setOnClickListener(this);
		mDigits.setOnKeyListener(this);
		mDigits.addTextChangedListener(this);
		// This activity gets context-menu callbacks for the digits field, and onCreateContextMenu
		// empties the menu.
		mDigits.setOnCreateContextMenuListener(this);
		mDigits.setLongClickable(false);
		mDigits.setCursorVisible(false);

		mQuickSearchListView = (ListView) findViewById(R.id.lv_dialer_quick_searchl_list);
		
		mQuickSearchListView.setVisibility(View.GONE);
		mQuickSearchListView
				.setOnItemClickListener(this);
		mQuickSearchListView.setCacheColorHint(0);
		mQuickSearchMaximizedBtn = (ImageView) findViewById(R.id.imgbtn_expend_list_button);

		mDialerQuickSearchLayout = (FrameLayout) findViewById(R.id.dialer_quick_search_layout);
		mDialerQuickSearchLayout.setVisibility(View.VISIBLE);
		mDialerQuickSearchMinimized = (LinearLayout) findViewById(R.id.dialer_quick_search_minized_view_layout);
		mDialerQuickSearchAddContact = (LinearLayout) findViewById(R.id.dialer_quick_search_add_contact_layout);
		mDialerQuickSearchAddContact.setOnClickListener(this);
		mDialerQuickSearchEmptyCountryNumber = (LinearLayout) findViewById(R.id.dialer_quick_search_emtpy_country_number);
		mDialerQuickSearchResult = (LinearLayout) findViewById(R.id.dialer_quick_search_result_container);
		mDialerQuickSearchResult.setOnClickListener(this);
		mTvQuickSearchResultText = (TextView) findViewById(R.id.tv_dialer_quick_search_result_field);
		mTvQuickSearchResultNumberText = (TextView) findViewById(R.id.tv_dialer_quick_search_result_phone_number);
		mDialerQuickSearchCount = (LinearLayout) findViewById(R.id.dialer_quick_searched_count_container);
		mDialerQuickSearchCount.setOnClickListener(this);

		mTvQuickSearchedCountText = (TextView) findViewById(R.id.tv_dialer_quick_searched_count_field);

		mDialerQuickSearchMaximized = (LinearLayout) findViewById(R.id.dialer_quick_search_max_view_layout);
		mCountryContainer = (LinearLayout) findViewById(R.id.national_flag_container);
		mCountryContainer.setOnClickListener(this);
		mNationalFlag = (ImageView) findViewById(R.id.image_view_national_flag);
		mNationalDate = (TextView) findViewById(R.id.text_view_national_date);
		mNationalNameCapitalTime = (TextView) findViewById(R.id.text_view_national_capital);
		mNationalHolyday = (TextView) findViewById(R.id.text_view_holyday);

		setupDialpadButtons();

		mDialSendButton = (LinearLayout) findViewById(R.id.dial_send_button);
		mDialDeleteButton = (LinearLayout) findViewById(R.id.dial_del_button);

		mDialSendButton.setOnClickListener(this);
		mDialSendButton.setOnLongClickListener(this);
		mDialDeleteButton.setOnClickListener(this);
		mDialDeleteButton.setOnLongClickListener(this);

		mDialPad = findViewById(R.id.dialpad);

		// Restores digits held in mBeforeDigits; as that text is set, afterTextChanged schedules a
		// search.
		if (mBeforeDigits.length() > 0) {
			mDigits.setText(mBeforeDigits);
		    mDigits.setSelection(mDigits.length());
			mBeforeDigits = "";
		}
		
		mDialpadChooser = (ListView) findViewById(R.id.dialpadChooser);
		mDialpadChooser.setOnItemClickListener(this);
		
		mAddContact = (ImageView) findViewById(R.id.image_view_add_contact);
		mAddContact.setOnClickListener(this);

		loadVibratePattern(r);
		setQuickSearchMode(QUICK_SEARCH_MODE.NO_DISPLAY);
	}

	/**
	 * Returns the non-empty account IDs of friends under nationNumber whose number equals
	 * searchWord with or without a leading zero. Returns an empty array when none match and null
	 * when the query returns no cursor.
	 */
	private String[] findFriendAccounts(String nationNumber, String searchWord) {
		String[] accounts = null;
		Cursor cursor = null;
		String[] PROJECTION = { "account_id" };
		String selection = "(number = ? OR number = ?)  AND nation_number = ?  AND account_id != ''";
		Uri friendUri = GBContactsProvider.CONTENT_URI_FRIENDS;
		String[] selectionArgs = { searchWord, "0" + searchWord, nationNumber };
		cursor = getContentResolver().query(friendUri, PROJECTION, selection,
				selectionArgs, null);
		if (cursor != null) {
			int size = cursor.getCount();
			int k = 0;
			accounts = new String[size];
			while (cursor.moveToNext()) {
				accounts[k++] = cursor.getString(0);
			}
			cursor.close();
		}
		return accounts;
	}

	/**
	 * Returns the minimum and maximum digit count of the country's numbers, checked in placeCall
	 * against country number plus national number, or null when the country has no row.
	 */
	private int[] getCountryDigitRange(String countryNumber) {
		int[] result = null;
		Cursor cursor = getContentResolver().query(
				GBContactsCountryProvider.CONTENT_URI_COUNTRY,
				new String[] { "min", "max" },
				"number" + " = ?", new String[] { countryNumber },
				null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = new int[] { cursor.getInt(0), cursor.getInt(1) };
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * Routes every key and the delete button to onClick; zero and delete also get long-click,
	 * where zero types "+" and delete clears the field.
	 */
	private void setupDialpadButtons() {
		findViewById(R.id.one).setOnClickListener(this);
		findViewById(R.id.two).setOnClickListener(this);
		findViewById(R.id.three).setOnClickListener(this);
		findViewById(R.id.four).setOnClickListener(this);
		findViewById(R.id.five).setOnClickListener(this);
		findViewById(R.id.six).setOnClickListener(this);
		findViewById(R.id.seven).setOnClickListener(this);
		findViewById(R.id.eight).setOnClickListener(this);
		findViewById(R.id.nine).setOnClickListener(this);
		findViewById(R.id.star).setOnClickListener(this);
		findViewById(R.id.zero).setOnClickListener(this);
		findViewById(R.id.zero).setOnLongClickListener(this);
		findViewById(R.id.pound).setOnClickListener(this);
		findViewById(R.id.dial_del_button).setOnClickListener(this);
		findViewById(R.id.dial_del_button).setOnLongClickListener(this);
	}

	/**
	 * The local flag, not the parameter, picks the branch, so the dialer layout, digits and pad
	 * are shown and the chooser is hidden.
	 */
	private void showDialpadOrChooser(boolean showChooser) {
		boolean showChooserLocal = false;

		if (showChooserLocal) {
			findViewById(R.id.dialer_main_layout).setVisibility(View.GONE);
			mDigits.setVisibility(View.GONE);
			if (mDialPad != null)
				mDialPad.setVisibility(View.GONE);

			// Instantiate the DialpadChooserAdapter and hook it up to the
			// ListView. We do this only once.
			mDialpadChooser.setVisibility(View.VISIBLE);
			if (mDialpadChooserAdapter == null) {
				mDialpadChooserAdapter = new DialpadChooserAdapter(this);
				mDialpadChooser.setAdapter(mDialpadChooserAdapter);
			}
		} else {
			findViewById(R.id.dialer_main_layout).setVisibility(View.VISIBLE);
			mDigits.setVisibility(View.VISIBLE);
			if (mDialPad != null)
				mDialPad.setVisibility(View.VISIBLE);

			mDialpadChooser.setVisibility(View.GONE);
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.one:
			// Tone indexes match the ToneGenerator DTMF constants: 0 to 9 for digits, 10 for star
			// and 11 for pound.
			playDtmfTone(1);
			inputKeyDigit(KeyEvent.KEYCODE_1);
			return;
		case R.id.two:
			playDtmfTone(2);
			inputKeyDigit(KeyEvent.KEYCODE_2);
			return;
		case R.id.three:
			playDtmfTone(3);
			inputKeyDigit(KeyEvent.KEYCODE_3);
			return;
		case R.id.four:
			playDtmfTone(4);
			inputKeyDigit(KeyEvent.KEYCODE_4);
			return;
		case R.id.five:
			playDtmfTone(5);
			inputKeyDigit(KeyEvent.KEYCODE_5);
			return;
		case R.id.six:
			playDtmfTone(6);
			inputKeyDigit(KeyEvent.KEYCODE_6);
			return;
		case R.id.seven:
			playDtmfTone(7);
			inputKeyDigit(KeyEvent.KEYCODE_7);
			return;
		case R.id.eight:
			playDtmfTone(8);
			inputKeyDigit(KeyEvent.KEYCODE_8);
			return;
		case R.id.nine:
			playDtmfTone(9);
			inputKeyDigit(KeyEvent.KEYCODE_9);
			return;
		case R.id.star:
			playDtmfTone(10);
			inputKeyDigit(KeyEvent.KEYCODE_STAR);
			return;
		case R.id.zero:
			playDtmfTone(0);
			inputKeyDigit(KeyEvent.KEYCODE_0);
			return;
		case R.id.pound:
			playDtmfTone(11);
			inputKeyDigit(KeyEvent.KEYCODE_POUND);
			return;

		case R.id.national_flag_container:
			// Opens the country picker for a result; onActivityResult applies the chosen number.
			Intent i = new Intent(
							"com.priralio.GCAClient.contacts.action.SELECT_NATION");
	
			i.setClass(this, CountryCodeActivity.class);
			i.putExtra("fromDialer", true);
			startActivityForResult(i, REQUEST_CODE_COUNTRY_CHOOSE);
			break;
		case R.id.digits:
			// The cursor appears only once there is text to place it in.
			if (mDigits.length() != 0) {
				mDigits.setCursorVisible(true);
			}
			break;
		case R.id.image_view_add_contact:
		case R.id.dialer_quick_search_add_contact_layout:
			Intent intent = new Intent("com.priralio.GCAClient.contacts.action.NEW");
			intent.setClass(getApplicationContext(),
					ContactsNewActivity.class);
			// The country number is passed only when one has been applied.
			if (mIsCountryNumberInserted) {
				intent.putExtra("number", mDigits.getText().toString());
				intent.putExtra("nation_number", mCountryNumber);
			} else {
				intent.putExtra("number", mDigits.getText().toString());
			}
			startActivity(intent);
			break;
		case R.id.dial_send_button:
			vibrateKey();
			
			String sFullNumber = mDigits.getText().toString();

			// Recent Call
			if (sFullNumber.equals("")) {
				final String[] networkInfo = getRecentCallAccount();
				if (networkInfo != null) {
					if (!mCountryNumber.equals(networkInfo[0])) {
						setCountryNumber(networkInfo[0], true);
					}

					String searchInfoNumber = networkInfo[0].startsWith("0") ? networkInfo[0]
							.substring(1) : networkInfo[0];
					String subString = networkInfo[2].startsWith(searchInfoNumber) ? networkInfo[2]
							.substring(searchInfoNumber.length()) : networkInfo[2];
					String subString2 = subString.startsWith("0") ? subString
							.substring(1) : subString;

					mDigits.setText(subString2);
					int textLength = mDigits.getText().length();
					mDigits.setSelection(textLength, textLength);
				} else {
					if (mCountryNumber == null || mCountryNumber.equals("")) {
						Toast.makeText(
								getApplicationContext(),
								R.string.dialer_not_select_country_toast_message,
								Toast.LENGTH_SHORT).show();
					}
				}
				return;
			} else {
				// Friends matching the number decide the callee account: one match calls at once,
				// several open a chooser, none calls with an empty account.
				final String[] accounts = findFriendAccounts(mCountryNumber,
						PhoneNumberUtils.stripSeparators(sFullNumber));

				if (accounts != null && accounts.length != 0) {
					if (accounts.length == 1) {
						mCalleeAccount = accounts[0];
						placeCall(CALL_TYPE_VOIP);
					} else {
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mCalleeAccount = accounts[which];
								dialog.dismiss();
								placeCall(CALL_TYPE_VOIP);
							}
						};
						showAccountChoiceDialog(accounts, listener);
					}
				} else {
					mCalleeAccount = "";
					placeCall(CALL_TYPE_VOIP);
				}
			}

			break;

		case R.id.dial_del_button:
			inputKeyDigit(KeyEvent.KEYCODE_DEL);
			break;
		case R.id.dialer_quick_search_result_container:
			// Fills the digits from the first result: switches country if it differs, then drops
			// the country prefix plus the character after it and all hyphens. E.g. country "44"
			// and display "44-207-123" give "207123".
			if (mSearchResultList.size() > 0) {
				ContactsMain.ContactInfoForDialer o = mSearchResultList.get(0);
				final String strback = o.contactDisplayNumber;
				if (!mCountryNumber.equals(o.countyNumber)) {
					setCountryNumber(o.countyNumber, true);
					int textLength = mCountryCodeEdit.getText().length();
					mCountryCodeEdit.setSelection(textLength, textLength);
				}

				String subString = o.countyNumber.startsWith("0") ? o.countyNumber
						.substring(1) : o.countyNumber;

				String subString2 = strback.startsWith(subString) ? strback
						.substring(subString.length() + 1) : strback;

				mDigits.setText(subString2.replace("-", ""));
				int textLength = mDigits.getText().length();
				mDigits.setSelection(textLength, textLength);
			}
			break;

		case R.id.dialer_quick_searched_count_container:
			// Toggles only between minimized and maximized; other modes ignore the tap.
			if (mExpendListViewState == QUICK_SEARCH_MODE.MINIZIED) {
				setQuickSearchMode(QUICK_SEARCH_MODE.MAXIZIED);
			} else if (mExpendListViewState == QUICK_SEARCH_MODE.MAXIZIED) {
				setQuickSearchMode(QUICK_SEARCH_MODE.MINIZIED);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Validates, then starts the call. Free-login users with credit below 0.03 are offered
	 * re-login; otherwise a country, Wi-Fi or mobile data, no blocked roaming (unless in offline
	 * mode) and a number other than the user's own are required before the length or home-call
	 * checks.
	 */
	private void placeCall(int callType) {
		String strippedNumber = mDigits.getText().toString();
		// Joins the country number and digits without dropping a zero; only a leading "+" is
		// removed.
		String fullNumber = mCountryNumber + strippedNumber;
		if (fullNumber.startsWith("+")) {
			fullNumber = fullNumber.substring(1);
		}

		int[] minMaxDigit = getCountryDigitRange(mCountryNumber);

		if (SettingUtil.getIsFreeLogin(getBaseContext())
				&& SettingUtil.getUserCredit(getBaseContext()) < 0.03f) {
			logDebug(true, "NOT_ENOUGH_CREDIT_POPUP");
			AlertDialog.Builder ab = new AlertDialog.Builder(
					TwelveKeyDialer.this);
			ab.setTitle(R.string.setting_notify);
			ab.setIcon(R.drawable.ic_dialog_menu_generic);
			ab.setMessage(R.string.free_login_not_enough_credit_popup);
			ab.setCancelable(false);
			ab.setPositiveButton(R.string.login_login,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent i = new Intent(TwelveKeyDialer.this,
									GBClientLoginActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							CallServiceProxy.unbindCcpService();
							SettingUtil.setIsFreeLoginSignUp(getBaseContext(),
									true);
							SettingUtil.setIsFreeLogin(mContext, false);
							SettingUtil.setIsFreeLoginYes(getBaseContext(),
									true);
							SettingUtil
									.setFromFreeLogin(getBaseContext(), true);
							SettingUtil.setFreeLoginId(mContext, "");
							startActivity(i);
							mActivityManager.finishAllActivity();
						}
					});
			ab.setNegativeButton(R.string.setting_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							SettingUtil
									.setIsFreeLoginSignUp(getBaseContext(),
											false);
						}
					});
			ab.show();
		} else {
			if (mCountryNumber == null || mCountryNumber.equals("")) {
				Toast.makeText(getApplicationContext(),
						R.string.dialer_not_select_country_toast_message,
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (!ClientPhoneApp.getInstance().isWifiAvailable()
					&& !ClientPhoneApp.getInstance().isDataNetworkAvailable()) {
				Toast.makeText(getApplicationContext(),
						R.string.call_no_network_toast_message,
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (CallLauncher.isRoamingBlocked()
					&& !CallLauncher.isOfflineMode(this)) {
				CallLauncher.showRoamingDialog(this);
				return;
			}

			// The own-number check matches the typed number with or without a leading zero.
			if (mCountryCode.equals(mDeviceCountryCode) && (strippedNumber.equals(mDevicePhoneNumber) || ("0"+strippedNumber).equals(mDevicePhoneNumber))) {
				Toast.makeText(getApplicationContext(),
						R.string.phone_number_is_same,
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			// In the user's own country with the home-call flag "N", only the stored offline
			// number may be dialled: its parts must be non-empty, its prefix must equal the
			// country number and the joined number must match.
			if(mCountryCode.equals(mDeviceCountryCode) && SettingUtil.getIsSetSendHomeCallYn(getApplicationContext()).equals("N")){
				String oflnNcode = SettingUtil.getOflnNcode(getApplicationContext());
				String oflnCtnNumber = SettingUtil.getOflnCtn(getApplicationContext());
				
				String oflinNumber = oflnNcode + oflnCtnNumber;
				oflinNumber = PhoneNumberUtils.stripSeparators(oflinNumber);
				
				boolean isOflnNumber = false;
				if(oflnNcode != null && oflnCtnNumber != null 
						&& oflnNcode.length() > 0 && oflnCtnNumber.length() > 0
						&& mCountryNumber.equals(oflnNcode) && fullNumber.equals(oflinNumber)){
					isOflnNumber = true;
				}else{
					isOflnNumber = false;
				}
				
				if(isOflnNumber != true){
					Toast.makeText(getApplicationContext(),
							R.string.phone_number_homecall_is_not_valid,
							Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				if (minMaxDigit != null) {
					// E.g. country "44" and typed "0207123" give "44207123", whose 8 digits must
					// lie within the country's minimum and maximum; without a range row the check
					// is skipped.
					String cmpNumber = mCountryNumber.replace("+", "");
					cmpNumber += strippedNumber.startsWith("0") ? strippedNumber
							.substring(1) : strippedNumber;

					if (minMaxDigit[0] > cmpNumber.length()
							|| minMaxDigit[1] < cmpNumber.length()) {
						Toast.makeText(getApplicationContext(),
								R.string.phone_number_is_not_valid,
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}

			if (callType == CALL_TYPE_VOIP || callType == CALL_TYPE_VT) {
				final Intent newIntent = new Intent(
						"com.priralio.GCAClient.intent.action.CALL_PRIVILEGED");
				newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				boolean callFromDialer = true;
				if (callFromDialer) {
					newIntent.putExtra(ACTION_CALL_EXTRA_FROM_DIALER, true);
				}

				newIntent.putExtra("callType",
						callType);
				// Without a country, it uses the newest VOIP log's country, or the saved
				// preference with default "86" when there is no log.
				if (mIsCountryNumberInserted) {

					newIntent.setData(Uri.fromParts("tel",
							fullNumber, null));
					newIntent.putExtra(
							"countryNumber",
							mCountryNumber);
					newIntent.putExtra(
							"countryCode",
							mCountryCode);

				} else {
					String[] networkInfo = getRecentCallCountry();
					if (networkInfo == null) {
						String defaultCountryNumber = mSharedPreferences
								.getString(
										SHARED_PREFERENCE_COUNTRY_CODE_KEY,
										"86");
						String defaultCountryCode = mCountryMgr
								.getCountryCodeByNationNumber(defaultCountryNumber);
						newIntent.setData(Uri.fromParts(
								"tel", defaultCountryNumber
										+ strippedNumber, null));
						newIntent
								.putExtra(
										"countryNumber",
										defaultCountryNumber);
						newIntent
								.putExtra(
										"countryCode",
										defaultCountryCode);
					} else {
						newIntent.setData(Uri.fromParts(
								"tel", networkInfo[0]
										+ strippedNumber, null));
						newIntent.putExtra(
								"countryNumber",
								networkInfo[0]);

						newIntent.putExtra(
								"countryCode",
								networkInfo[1]);
					}
				}

				newIntent.putExtra(
						"calleeAccount",
						mCalleeAccount);
				ContactsMain.startActivityClearTop(this, newIntent);
				// The field is cleared after the call starts, which also cancels the quick search
				// through afterTextChanged.
				mDigits.getText().clear();
				
			}
		}
	}

	/**
	 * Long press on zero types "+", on pound does nothing, on send with an empty field redials the
	 * newest log, and on delete clears the field. Returning true consumes the press, so the click
	 * does not also fire.
	 */
	public boolean onLongClick(View view) {
		final Editable digits = mDigits.getText();
		int id = view.getId();
		switch (id) {
		case R.id.zero: {
			inputKeyDigit(KeyEvent.KEYCODE_PLUS);
			return true;
		}
		case R.id.pound:
			return true;

		case R.id.dial_send_button:
			if (mDigits.getText().toString().equals("")) {
				startCallFromRecentLog();
			}
			return true;
		case R.id.dial_del_button:
			digits.clear();
			return true;
		}
		return false;
	}

	public boolean onKey(View view, int keyCode, KeyEvent event) {

		switch (view.getId()) {
		case R.id.digits:
			// Enter is consumed so it cannot add a line or act on the digits field.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_CALL: {
			// Holding the call key past the long-press timeout starts a voice command, and a
			// missing handler is ignored. The call and search keys are consumed either way.
			long callDuration = SystemClock.uptimeMillis() - event.getDownTime();
			if (callDuration >= ViewConfiguration.getLongPressTimeout()) {
				Intent speakIntent = new Intent(
						Intent.ACTION_VOICE_COMMAND);
				speakIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(speakIntent);

				} catch (ActivityNotFoundException e) {

				}

			}
			return true;
		}
		case KeyEvent.KEYCODE_SEARCH: {
			logDebug(false, "[c] onKeyDown: 84");
			return true;
		}
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_CALL: {
			// In add-call mode, releasing the call key with an empty field closes the dialer.
			if ((mIsAddCallMode)
					&& TextUtils.isEmpty(mDigits.getText().toString())) {
				finish();
			}
			return true;
		}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: preferences, the country manager and the own-number values are ready
		// before init binds the views, and restoreCountryFromPreferences writes to views that init
		// has bound.
		super.onCreate(savedInstanceState);
		logDebug(true, "onCreate()...");
		mActivityManager.addActivity(this);
		SettingUtil.applyLocale(this);
		
		setContentView(R.layout.twelve_key_dialer);
		getIntent();
		
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		mNumberSearch = new DialerQuickSearchNumber(
				mContactsUpdateSearchComplete);

		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		mSharedPreferencesEditor = mSharedPreferences.edit();

		mAvailableCountryNumber = getResources().getStringArray(R.array.available_country_number);
		mAvailableTTCountryCode = getResources().getStringArray(R.array.talk_time_available_country_code);
		mCountryMgr = new CountryDataManager(getApplicationContext());
		
		
		// The user's own number and country code, used by placeCall's own-number and home-call
		// checks.
		mDevicePhoneNumber = SettingUtil.getDecryptedCtnNumber(getApplicationContext());
		logDebug(false, "getCtn_6 : " + mDevicePhoneNumber);
		
		mDeviceCountryCode = mCountryMgr.getCountryCodeByNationNumber(SettingUtil.getNcode(getApplicationContext()));
		logDebug(false, "getCtn_8 : " + mDeviceCountryCode);
		
		mDip = getResources().getDisplayMetrics().density;
		
		// The first user_id row becomes the login account used by the recent-log queries and the
		// validation filter.
		Cursor accountCursor = getContentResolver().query(
				GBClientSettingDBProvider.CONTENT_URI_USERINFO,
				new String[] { "user_id" }, null, null, null);

		if (accountCursor != null) {
			if (accountCursor.moveToFirst() && accountCursor.getCount() > 0) {
				mLoginAccount = accountCursor.getString(0);
			}
			accountCursor.close();
		}

		
		init();
		restoreCountryFromPreferences();
		ClientPhoneApp.getGaTracker().set("&cd", "TwelveKeyDialer");
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		if (view.getId() == R.id.digits) {
			menu.clear();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// From API level 21, the menu key shows an item dialog (add contact, send gift) and
		// returns false so no options menu appears; below that, the XML menu handled by
		// onOptionsItemSelected is inflated.
		final int Version = android.os.Build.VERSION.SDK_INT;
        if(Version >= 21)
        {
        	final ContactsAddBtnItem[] items = {
        			new ContactsAddBtnItem(getString(R.string.contacts_add_new_contact)),
        			new ContactsAddBtnItem(getString(R.string.more_sendout)) 
        	};
        	
        	final MenuClickAdapter adapter = new MenuClickAdapter(
        			this, items);
        	
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setAdapter(adapter, 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						switch (i) {
						
						case 0:
							Intent intent = new Intent("com.priralio.GCAClient.contacts.action.NEW");
							intent.setClass(getApplicationContext(),
									ContactsNewActivity.class);
							if (mIsCountryNumberInserted) {
								intent.putExtra("number", mDigits.getText().toString());
								intent.putExtra("nation_number", mCountryNumber);
							} else {
								intent.putExtra("number", mDigits.getText().toString());
							}
							startActivity(intent);
							break;
							
						case 1:
							requestIdCtnSearch();
							break;
						default:
							break;
						}
					}
				});
        	builder.show();
        }
        else
        {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.dialer_option_menu, menu);
			return true;
        }		
		
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mActivityManager.removeActivity(this);
		// Dismisses a visible progress wheel so it does not outlive the activity.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, android.view.View arg1,
			int arg2, long arg3) {
		// Ignores taps beyond the list's count, then fills the digits like the summary-row tap:
		// switches country if needed and drops the prefix, the next character and hyphens.
		int len = arg0.getCount();

		if (arg0.getCount() < 1 || (len <= arg2)) {
			return;
		}

		ContactsMain.ContactInfoForDialer c = (ContactsMain.ContactInfoForDialer) arg0
				.getItemAtPosition(arg2);

		final String strback = c.contactDisplayNumber;
		if (!mCountryNumber.equals(c.countyNumber)) {
			setCountryNumber(c.countyNumber, true);
			int textLength = mCountryCodeEdit.getText().length();
			mCountryCodeEdit.setSelection(textLength, textLength);
		}

		String subString = c.countyNumber.startsWith("0") ? c.countyNumber
				.substring(1) : c.countyNumber;

		String subString2 = strback.startsWith(subString) ? strback
				.substring(subString.length() + 1) : strback;

		mDigits.setText(subString2.replace("-", ""));
		int textLength = mDigits.getText().length();
		mDigits.setSelection(textLength, textLength);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.add_contact:
			Intent intent = new Intent("com.priralio.GCAClient.contacts.action.NEW");
			intent.setClass(getApplicationContext(),
					ContactsNewActivity.class);
			if (mIsCountryNumberInserted) {
				intent.putExtra("number", mDigits.getText().toString());
				intent.putExtra("nation_number", mCountryNumber);
			} else {
				intent.putExtra("number", mDigits.getText().toString());
			}
			startActivity(intent);
			break;
		case R.id.send_gift:
			requestIdCtnSearch();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is about to open: from API 21 it shows the same item dialog, and
		// below that it rebuilds the XML menu.
		final int Version = android.os.Build.VERSION.SDK_INT;
        if(Version >= 21)
        {
        	final ContactsAddBtnItem[] items = {
        			new ContactsAddBtnItem(getString(R.string.contacts_add_new_contact)),
        			new ContactsAddBtnItem(getString(R.string.more_sendout)) 
        	};
        	
        	final MenuClickAdapter adapter = new MenuClickAdapter(
        			this, items);
        	
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setAdapter(adapter, 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						switch (i) {
						
						case 0:
							Intent intent = new Intent("com.priralio.GCAClient.contacts.action.NEW");
							intent.setClass(getApplicationContext(),
									ContactsNewActivity.class);
							if (mIsCountryNumberInserted) {
								intent.putExtra("number", mDigits.getText().toString());
								intent.putExtra("nation_number", mCountryNumber);
							} else {
								intent.putExtra("number", mDigits.getText().toString());
							}
							startActivity(intent);
							break;
							
						case 1:
							requestIdCtnSearch();
							break;
						default:
							break;
						}
					}
				});
        	builder.show();
        }
        else
        {
        	 menu.clear();
             MenuInflater inflater = getMenuInflater();
             inflater.inflate(R.menu.dialer_option_menu, menu);
             return true;
        }
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		logDebug(true, "onResume()....");
		
		// Sends an app-view hit carrying referrer parameters taken from the launching intent's
		// data URI.
		final Intent intent = getIntent();
		final Uri data = intent.getData();    
		logDebug(false, "Tracking_URL : " + data);
	               
	     Map<String, String> paramsMap = getReferrerMapFromUri(data); 
	     ClientPhoneApp.getGaTracker().send(MapBuilder.createAppView().setAll(paramsMap).build());
		
		// Reschedules a search on return so the panel matches the typed number.
		if (mIsCountryNumberInserted
				&& !mDigits.getText().toString().equals("")) {
			scheduleQuickSearch();
		}
		
		// Redrawn on every resume because it shows the current time in the chosen country.
		updateCountryTimeAndCapital(mTimeZone);

		// Read again on each resume, so a change to the system dialing-tone setting applies when
		// the user returns.
		mDTMFToneEnabled = Settings.System.getInt(getContentResolver(),
				Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;

		// Created once and kept; if creation fails the generator stays null and playDtmfTone only
		// logs.
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				try {
					mToneGenerator = new ToneGenerator(DIAL_TONE_STREAM_TYPE,
							TONE_RELATIVE_VOLUME);
					setVolumeControlStream(DIAL_TONE_STREAM_TYPE);
				} catch (RuntimeException e) {
					logDebug(
							true,
							"Exception caught while creating local tone generator: "
									+ e);
					mToneGenerator = null;
				}
			}
		}

		getParent();

		ClientPhoneApp.getInstance().getCallNotifier()
				.RegistratiOnPhoneStateListener(mPhoneStateListener);

		if (isDialpadChooserAllowed()) {
			showDialpadOrChooser(true);
		} 

		ClientPhoneApp.getInstance().isNetworkState();

	}

	@Override
	protected void onStart() {
		super.onStart();
		logDebug(true, "onStart()...");
	}

	/**
	 * Greys out disabled items and marks them clickable, so the row view takes the taps and they
	 * do not reach the dialog's item listener; enabled items leave clicks to the list.
	 */
	class SendGiftAdapter extends ArrayAdapter<GiftItem> {

		private GiftItem[] mGiftItem;

		public SendGiftAdapter(Context context, GiftItem[] object) {
			super(context, android.R.layout.select_dialog_item,
					android.R.id.text1, object);
			mGiftItem = object;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View itemview = super.getView(position, convertView, parent);

			TextView textview = (TextView) itemview.findViewById(android.R.id.text1);
			textview.setBackgroundDrawable(getResources().getDrawable(R.drawable.more_information_btn_color));
			textview.setTextColor(getResources().getColorStateList(
					R.color.more_common_btn_text_color));
			if (!mGiftItem[position].enable) {
				textview.setTextColor(Color.parseColor("#80505050"));
				textview.setEnabled(false);
				textview.setClickable(true);
			} else {
				textview.setEnabled(true);
				textview.setClickable(false);
			}
			textview.setCompoundDrawablesWithIntrinsicBounds(
					mGiftItem[position].icon, 0, 0, 0);
			textview.setCompoundDrawablePadding((int) (5 * getResources()
					.getDisplayMetrics().density + 0.5f));

			return itemview;
		}
	}

	/**
	 * A gift menu entry; enable starts false until showSendGiftDialog turns it on.
	 */
	class GiftItem {
		public final String text;
		public final int icon;
		public boolean enable;

		public GiftItem(String text, Integer icon) {
			this.text = text;
			this.icon = icon;
		}

		public void setEnable(boolean enable) {
			this.enable = enable;
		}

		@Override
		public String toString() {
			return text;
		}
	}
	
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
	/**
	 * Checks the country edit after each user change and ignores text the code writes itself.
	 * Empty text shows the hint and resets the flag; text equal to an available number is applied.
	 * Anything else is cleared from the edit and moved into the digits field, so typing "+5" when
	 * "5" is not listed puts "5" into the digits.
	 */
	private TextWatcher mCountryNumberTextWatcher = new TextWatcher() {

		 @Override
		 public void afterTextChanged(Editable s) {
		 boolean finded = false;

		 if(mIsCountryNumberWatch) {
		 return;
		 }

		 mIsCountryNumberWatch = true;

		 String number = s.toString();

		 number = number.startsWith("+") ? number.substring(1) : number;
		 if (number.equals("")) {
			 mDialerQuickSearchEmptyCountryNumber.setVisibility(View.VISIBLE);
			 setQuickSearchMode(QUICK_SEARCH_MODE.NO_DISPLAY);
			 setNationalFlag("0");
		 }else{
			 for (int i = 0; i < mAvailableCountryNumber.length; i++) {
				 if (number.equals(mAvailableCountryNumber[i])) {
					 mDialerQuickSearchEmptyCountryNumber.setVisibility(View.GONE);
					 applyCountryNumber(number);
					 finded = true;
					 if (mSearchHandler.hasMessages(MSG_QUICK_SEARCH_NUMBER_START)) {
						 mSearchHandler.removeMessages(MSG_QUICK_SEARCH_NUMBER_START);
					 }
					 break;
				 }
			 }
			 
			 if(finded != true){
				 s.clear();
				 setNationalFlag("0");
				 mDigits.setText(number);
				 final int textLength = mDigits.getText().length();
				 mDigits.setSelection(textLength, textLength); 
			}
		 }
		mIsCountryNumberWatch = false;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		 public void onTextChanged(CharSequence s, int start, int before, int count) {
		 }
	};

	/**
	 * Adapter for the API 21+ menu dialog; each row shows its item's text with the shared button
	 * look.
	 */
	class MenuClickAdapter extends ArrayAdapter<ContactsAddBtnItem> {
		private ContactsAddBtnItem[] mAddBtnItem;
		public MenuClickAdapter(Context context, ContactsAddBtnItem[] object) {
			super(context, android.R.layout.select_dialog_item,
					android.R.id.text1, object);
			setmAddBtnItem(object);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View itemview = super.getView(position, convertView, parent);

			TextView textview = (TextView) itemview.findViewById(android.R.id.text1);
			textview.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.more_information_btn_color));
			textview.setText(getmAddBtnItem()[position].text);
			textview.setEnabled(true);
			textview.setClickable(false);
			textview.setTextColor(getResources().getColorStateList(
					R.color.more_common_btn_text_color));
			return itemview;
		}

		public ContactsAddBtnItem[] getmAddBtnItem() {
			return mAddBtnItem;
		}

		public void setmAddBtnItem(ContactsAddBtnItem[] mAddBtnItem) {
			this.mAddBtnItem = mAddBtnItem;
		}
	};
	
	class ContactsAddBtnItem {
		private final String text;

		public ContactsAddBtnItem(String text) {
			this.text = text;
		}
	}
	
	/**
	 * Fixed two-row adapter for the dialpad chooser list; each row takes its text and icon from
	 * mChoiceItems by position.
	 */
	private class DialpadChooserAdapter extends BaseAdapter {

		static final int DIALPAD_CHOICE_USE_DTMF_DIALPAD = 101;
		static final int DIALPAD_CHOICE_RETURN_TO_CALL = 102;

		private LayoutInflater mInflater;

		private static final int NUM_ITEMS = 2;

		class ChoiceItem {
			String text;
			Bitmap icon;
			int id;

			public ChoiceItem(String s, Bitmap b, int i) {
				text = s;
				icon = b;
				id = i;
			}
		}

		private ChoiceItem[] mChoiceItems = new ChoiceItem[NUM_ITEMS];

		public DialpadChooserAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return NUM_ITEMS;
		}

		public Object getItem(int position) {
			return mChoiceItems[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			if (v == null) {

				v = mInflater.inflate(R.layout.dialpad_chooser_list_item, null);
			}

			TextView textView = (TextView) v.findViewById(R.id.text);
			textView.setText(mChoiceItems[position].text);

			ImageView imageView = (ImageView) v.findViewById(R.id.icon);
			imageView.setImageBitmap(mChoiceItems[position].icon);

			return v;
		}
	}

	/**
	 * Gets the vibrator on first use and plays the key pattern once; does nothing when vibration
	 * is off.
	 */
	private synchronized void vibrateKey() {
		if (mVibrateOn) {
			if (mVibrator == null) {
				mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			}
			mVibrator.vibrate(mVibratePattern, VIBRATE_NO_REPEAT);
		}
	}

	/**
	 * Lets other components redraw the date, holiday and capital for the current timezone.
	 */
	public void setCountryNameAndTimeAndCapital() {
		updateCountryTimeAndCapital(mTimeZone);
	}

	/**
	 * Replaces mProgressDialog with a bare spinner that cannot be cancelled; dismissProgressDialog
	 * closes it.
	 */
	void showProgressSendLogDialog(String progressMessage) {
		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
		ProgressBar pb = new ProgressBar(this);
		mProgressDialog.addContentView(pb, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}
	
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode,
	            Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        switch (requestCode) {
	        case REQUEST_CODE_COUNTRY_CHOOSE:
	            // Applies the chosen country without redrawing the date line; onResume, which runs
	            // after the result comes back, redraws it.
	            if (resultCode == RESULT_OK) {
	                String number = data.getStringExtra("number");
	                
	                if (number != null) {
	                	setCountryNumber(number, false);
	                }
	            }
	            break;
	        }
	    }

}
