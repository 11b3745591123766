package com.priralio.GCAClient.login;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.facebook.Session;
import com.priralio.GCAClient.DialtactsActivity;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.ui.CallLauncher;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GBClientLoginActivity extends Activity {
	private static final String TAG = GBClientLoginActivity.class.getSimpleName();

	private Context mContext;
	
	AlertDialog mDomainDialog;
	private String[] mDomains;
	private int mSelectPosition;

	private Button mDomainBtn;
	private Button mLoginBtn;

	private EditText mDomainEditText;
	private EditText mIdEditText;
	private EditText mPasswordEditText;

	private int mCheckPermissionCount;

	private class DomainAdapter extends ArrayAdapter<String> {

		private Context mContext;
		private List<String> domains;
		private String domain;

		public DomainAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
			mContext = context;
			domains = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused and only inflated when none is passed in.
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.select_domain_radio_item, parent, false);
			}
			domain = domains.get(position);

			TextView selectDomain = (TextView) v.findViewById(R.id.domain);
			selectDomain.setText(domain);

			return v;
		}
	}

	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	private int mDomainIndex = 0;
	private Intent mDirectCallIntent;
	private String mLoginID = "";
	private String mSelectDomain = "";

	/**
	 * An active session is reused only while it is neither opened nor closed. Otherwise a fresh
	 * session replaces the active one and asks for basic_info as well as email.
	 */
	private void openFacebookSession() {
		Session session = Session.getActiveSession();
		if (session != null && (!session.isOpened() && !session.isClosed())) {
			session.openForRead(new Session.OpenRequest(this).setPermissions(Arrays.asList("email")).setCallback(statusCallback));
		} else {
			session = new Session(this);
			Session.setActiveSession(session);
			Session.OpenRequest openRequest = new Session.OpenRequest(this);
			openRequest.setPermissions(Arrays.asList("basic_info", "email"));
			openRequest.setCallback(statusCallback);
			session.openForRead(openRequest);
		}
	}

	private static void log(boolean b, String s) {
		LogHelper.logMessage(b, TAG, s);
	}

	private class FaceBookLoginResult {
		public FaceBookLoginResult(String code, String mac, String detailcode, String credit, String point,
								   String agentcode, String virnumber, String lang, String failcnt, String loginable,String gnrt,
								   String fbPwYn, String GashRegYn) {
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
	}

	/**
	 * Fields missing from the response keep these defaults, so a reply without a code tag still
	 * reads as "failure". If parsing throws, the all-default result is returned, but settings
	 * saved by the branches below before the error stay saved.
	 */
	private FaceBookLoginResult parseLoginResult2(InputStream in) {
		String code = "failure";
		String mac = "";
		String detailcode = "";
		String credit = "";
		String point = "";
		String agentcode = "";
		String virnumber = "";
		String lang = "";
		String failcnt = "0";
		String loginable = "30";
		String gnrt = "";
		String fbPwYn = "";
		String GashRegYn = "";

		FaceBookLoginResult loginResult = new FaceBookLoginResult(code, mac,
				detailcode, credit, point, agentcode, virnumber, lang, failcnt, loginable, gnrt, fbPwYn, GashRegYn);

		XmlPullParser parser;
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();

		parser.setInput(new InputStreamReader(in));

		// getName() is null for text events, hence the null checks. nextText() consumes an
		// element's text and its end tag, so each branch moves on with continue.
		while (parser.next() != XmlPullParser.END_DOCUMENT) {

			String tagName = parser.getName();

			if (tagName != null && tagName.equals("code")) {
				code = parser.nextText();
				log(true, "code :" + code);
				continue;
			}
			if (tagName != null && tagName.equals("detailcode")) {
				detailcode = parser.nextText();
				log(true, "detail_code :" + detailcode);
				continue;
			}
			if (tagName != null && tagName.equals("mac")) {
				mac = parser.nextText();
				log(true, "mac :" + mac);
				continue;
			}
			if (tagName != null && tagName.equals("credit")) {
				credit = parser.nextText();
				log(true, "credit :" + credit);
				continue;
			}
			if (tagName != null && tagName.equals("point")) {
				point = parser.nextText();
				log(true, "point :" + point);
				continue;
			}
			if (tagName != null && tagName.equals("agentcode")) {
				agentcode = parser.nextText();
				log(true, "agent_code :" + agentcode);
				continue;
			}
			if (tagName != null && tagName.equals("virnumber")) {
				virnumber = parser.nextText();
				log(true, "vir_number :" + virnumber);
				continue;
			}
			if (tagName != null && tagName.equals("lang")) {
				lang = parser.nextText();
				log(true, "lang :" + lang);
				continue;
			}
			if (tagName != null && tagName.equals("failcnt")) {
				failcnt = parser.nextText();
				log(true, "failcnt :" + failcnt);
				continue;
			}
			if (tagName != null && tagName.equals("loginable")) {
				loginable = parser.nextText();
				log(true, "loginable :" + loginable);
				continue;
			}
			if(tagName != null && tagName.equals("gnrt")) {
				gnrt = parser.nextText();
				log(true, "gnrt :" + gnrt);
				continue;
			}
			if (tagName != null && tagName.equals("fbPwYn")) {
				fbPwYn = parser.nextText();
				log(false, "Is_set_sendout_pw :" + fbPwYn);
				SettingUtil.saveFbPwYn(mContext, fbPwYn);
				continue;
			}
			if (tagName != null && tagName.equals("homeCallYn")) {
				String hCYn = parser.nextText();
				log(false, "homeCallYn :" + hCYn);
				SettingUtil.saveHomeCallYn(mContext, hCYn);
				continue;
			}
			if (tagName != null && tagName.equals("oflnNcode")) {
				String oNCode = parser.nextText();
				log(false, "oflnNcode :" + oNCode);
				SettingUtil.saveOflnNcode(mContext, oNCode);
				continue;
			}
			if(tagName != null && tagName.equals("oflnCtn")) {
				String oCTN = parser.nextText();
				log(false, "oflnCtn :" + oCTN);
				SettingUtil.saveOflnCtn(mContext, oCTN);
				continue;
			}
			// Only an exact "Y" or "N" updates the stored flag; any other value leaves the
			// previous setting in place. GashRegYn below is matched ignoring case instead.
			if(tagName != null && tagName.equals("AgentYn")) {
				String agentYn = parser.nextText();
				log(false, "AgentYn :" + agentYn);
				if(agentYn != null && agentYn.equals("Y")) {
					SettingUtil.saveAgentYn(mContext, true);
				} else if(agentYn != null && agentYn.equals("N")) {
					SettingUtil.saveAgentYn(mContext, false);
				}
				continue;
			}
			if (tagName != null && tagName.equals("GashRegYn")) {
				GashRegYn = parser.nextText();
				log(false, "GashRegYn :" + GashRegYn);
				if (GashRegYn != null && GashRegYn.equalsIgnoreCase("Y")) {
					SettingUtil.saveGashRegYn(mContext, true);
				} else if (GashRegYn != null && GashRegYn.equalsIgnoreCase("N")) {
					SettingUtil.saveGashRegYn(mContext, false);
				}
			}
		}

		loginResult = new FaceBookLoginResult(code, mac, detailcode, credit,
				point, agentcode, virnumber, lang, failcnt, loginable, gnrt, fbPwYn, GashRegYn);

		} catch (Exception e) {
			e.printStackTrace();
		}


		return loginResult;
	}

	/**
	 * defaultIndex becomes the preselected row. The adapter gets its own copy of the domain list,
	 * while mDomains stays the lookup array for the index the user picks.
	 */
	private void showDomainDialog(int defaultIndex) {

		mDomains = getResources().getStringArray(R.array.domains);

		List<String> planList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.domains)));
		DomainAdapter adapter = new DomainAdapter(this, R.layout.select_domain_radio_item, planList);

		mDomainDialog = new AlertDialog.Builder(this)
		.setTitle(R.string.login_choose_domain)
		.setSingleChoiceItems(adapter, defaultIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {


						if(which != -1) {
							mSelectPosition = which;
							log(false, "SelectPosition : "+mSelectPosition);
						}

						// Row 0 is the free-text domain entry, so it reveals mDomainEditText. The
						// other rows hide it and use the listed name.
						if (which == 0) {
							mDomainEditText.setVisibility(View.VISIBLE);
							mDomainEditText.requestFocus();

							// The keyboard request is delayed 100 ms so the field is visible and
							// focused before it is asked to show input.
							Handler h = new Handler();
							h.postDelayed(new Runnable() {
								public void run() {
									InputMethodManager inputMgr =
											(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									inputMgr.showSoftInput(mDomainEditText,
											InputMethodManager.SHOW_IMPLICIT);
								}
							}, 100);

							// The button state changes here only when both ID and password are
							// non-empty; otherwise it is left as it was. The pattern needs two or
							// more letters or digits, then one or two dotted parts at the end. For
							// example, "ab.cd" and "mail.example.com" enable login, but "a.b" does
							// not.
							if (mPasswordEditText.getText().toString().length() > 0 && mIdEditText.getText().toString().length() > 0) {
								if (mDomainEditText.getText().toString().matches(".*\\p{Alnum}{2,}(\\.\\p{Alnum}+){1,2}$.*")) {
									mLoginBtn.setEnabled(true);
								} else {
									mLoginBtn.setEnabled(false);
								}
							}
						} else {
							mDomainEditText.setVisibility(View.GONE);

							if (mPasswordEditText.getText().toString().length() > 0 && mIdEditText.getText().toString().length() > 0) {
								mLoginBtn.setEnabled(true);
							} else {
								mLoginBtn.setEnabled(false);
							}
						}
						mDomainBtn.setText(mDomains[which]);
						mSelectDomain = mDomains[which].toString();

						log(false, "SelectDomain_2 : "+mSelectDomain);
						mDomainIndex = which;
						mDomainBtn.setTextColor(getResources()
								.getColorStateList(R.color.combo_after_text_color));
						dialog.dismiss();
					}

				}).create();

		// From API 21 the default title is replaced by a dark custom TextView carrying the same
		// text.
		if(android.os.Build.VERSION.SDK_INT>=21) {
			TextView tv = new TextView(this);
			tv.setText(R.string.login_choose_domain);
			tv.setBackgroundColor(Color.DKGRAY);
			tv.setPadding(40, 20, 20, 20);
			tv.setGravity(Gravity.LEFT);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(20);
			mDomainDialog.setCustomTitle(tv);
		}
	}

	/**
	 * Each call requests at most one missing permission, checked in this order: contacts, call,
	 * storage, audio. It stops at the first one not granted. The request codes (1, 0, 2, 3) do not
	 * follow that order. Each requested permission is saved as not granted, and
	 * mCheckPermissionCount counts the requests made.
	 */
	private void checkPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
				SettingUtil.saveReadContactsPermission(mContext, false);
				mCheckPermissionCount++;
			} else {
				SettingUtil.saveReadContactsPermission(mContext, true);
				if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 0);
					SettingUtil.saveCallPhonePermission(mContext, false);
					mCheckPermissionCount++;
				} else {
					SettingUtil.saveCallPhonePermission(mContext, true);
					if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
						SettingUtil.saveStoragePermission(mContext, false);
						mCheckPermissionCount++;
					} else {
						SettingUtil.saveStoragePermission(mContext, true);
						if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
							requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 3);
							SettingUtil.saveRecordAudioPermission(mContext, false);
							mCheckPermissionCount++;
						} else {
							SettingUtil.saveRecordAudioPermission(mContext, true);
						}
					}
				}
			}
		} else {
			log(false, "CheckPermission : 퍼미션 사용 허용!!");
		}
	}

	private void fetchPushMessageList () {
		log(true, "get Push Message list !! ");

		// The network call runs off the main thread because Android rejects network access on the
		// UI thread.
		Thread mt = new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn;
					OutputStream os;
					BufferedWriter writer;
					final String urlStr = "https://pcms.carrier.example/gc/app/GCMPushMessageList.pcms";
					SettingUtil.applySslSettings(GBClientLoginActivity.this);

					conn = SettingUtil.openConnection(urlStr);
					conn.setReadTimeout(15000);
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("receiverId", mLoginID);

					// After an SSL handshake failure, handleSslError runs and one retry is made on
					// a fresh, identically configured connection. A second failure falls through
					// to the outer catch.
					try {
						os = conn.getOutputStream();
					} catch (SSLHandshakeException e){
						SettingUtil.handleSslError(GBClientLoginActivity.this);
						conn = SettingUtil.openConnection(urlStr);
						conn.setReadTimeout(15000);
						conn.setConnectTimeout(15000);
						conn.setRequestMethod("POST");
						conn.setDoInput(true);
						conn.setDoOutput(true);
						os = conn.getOutputStream();
					}
					writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.buildQueryString(params));
					writer.flush();
					writer.close();
					os.close();
					// The stream has already been written by this point, so the connection is
					// open. A non-200 response only disconnects and does not trigger the fallback
					// below.
					conn.connect();

					int response = conn.getResponseCode();
					String ActivityName = "GBClientLoginActivity";

					if (response == HttpURLConnection.HTTP_OK) {
						String CODE = parsePushMessageList(conn.getInputStream());
						System.out.println("!!!!!!!!!!!!!!!!!!!!@@ : " + SettingUtil.isCtnRequired(GBClientLoginActivity.this.mContext));
						// When a CTN is still required, the CTN screen is opened for result 3001
						// and the list handler is not notified.
						if (SettingUtil.isCtnRequired(GBClientLoginActivity.this.mContext)) {
							Intent ctnIntent = new Intent(GBClientLoginActivity.this, GBClientCtnActivity.class);
							ctnIntent.putExtra("putActivity", ActivityName);
							GBClientLoginActivity.this.startActivityForResult(ctnIntent, 3001);
						} else {
							Message msg = pushMessageListHandler.obtainMessage();
							Bundle listBundle = new Bundle();
							listBundle.putString("CODE", CODE);
							msg.setData(listBundle);
							pushMessageListHandler.sendMessage(msg);
						}
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					if (mDirectCallIntent == null) {
						Intent dialerIntent = new Intent(GBClientLoginActivity.this,
								DialtactsActivity.class);
						dialerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						dialerIntent.putExtra("needNoti", false);
						startActivity(dialerIntent);
					} else {
						String countryNumber = mDirectCallIntent.getStringExtra("countryNumber");
						String countryCode = mDirectCallIntent.getStringExtra("countryCode");
						String calleeAcount = mDirectCallIntent.getStringExtra("calleeAccount");
						String phoneNumber = PhoneNumberUtils.getNumberFromIntent(
								mDirectCallIntent, getApplicationContext());
						CallLauncher.setDirectCallEnabled(false);
						CallLauncher.launchCall(GBClientLoginActivity.this, 0, countryNumber, countryCode, phoneNumber, calleeAcount);
					}
					finish();
				}
			}
		};
		mt.start();


	}

	private final Handler pushMessageListHandler;
}
