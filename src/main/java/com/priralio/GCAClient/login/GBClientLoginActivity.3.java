package com.priralio.GCAClient.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.priralio.GCAClient.PushMessageListData;
import com.priralio.GCAClient.PushMessage;
import com.priralio.GCAClient.contacts.ContactsDataManager;
import com.priralio.GCAClient.setting.SettingUtil;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GBClientLoginActivity extends Activity {

	private Context mContext;
	private LoginButton mFaceBookLoginBtn;
	private ContactsDataManager mDataMgr = null;

	private static final String ATTR_MSG_CODE = "code";
	private static final String RESULT_INDATA = "data";
	private static final String RESULT_PUSHMESSAGE = "pushMessage";
	private static final String RESULT_COUNTRY = "country";

	private String mLoginID = "";
	private String mvalidationCode = "";
	private String mAccessToken = "";
	private Button mSignupBtn;

	ArrayList<PushMessageListData> mPushMessageListDataList;
	Dialog mProgressDialog;
	private Handler mHandler;

	private final Handler deviceInfoHandler;

	private class DelayChgPwdResult {
		public DelayChgPwdResult(String theCode, String theDetailcode) {
			code = theCode;
			detailcode = theDetailcode;
		}

		String code;
		String detailcode;
	}

	private class DeviceInfoResult {
		public DeviceInfoResult(String theCode) {
			code = theCode;
		}

		String code;
	}

	/**
	 * Fills mPushMessageListDataList from the push-message XML; the list must already exist, since
	 * it is cleared first. Returns the top-level code, or "failure" if parsing throws; on failure
	 * the list keeps whatever messages were added before the error.
	 */
	private String parsePushMessages(InputStream in) {
		String codeResult = "failure";
		String result = "failure";
		String PUSHMESSAGE_VERINFO = "11";

		mPushMessageListDataList.clear();
		int parserEvent;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new InputStreamReader(in));

			boolean inData = false;
			int nCalls = 0;
			PushMessage message = null;
			parserEvent = xpp.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				String tag = null;

				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					tag = xpp.getName();
					// A code tag seen before the data tag is the response result; once inside
					// data, the same tag belongs to the current message instead.
					if (tag != null && tag.equals(ATTR_MSG_CODE)) {
						if (!inData) {
							codeResult = xpp.nextText();
							log(true, "code :" + codeResult);
						} else {
							message.code = xpp.nextText();
							log(true, "code :" + message.code);
						}
					} else if (tag != null && tag.equals(RESULT_INDATA)) {
						inData = true;
						log(true, "inData !! ");
					} else if (tag != null && tag.equals(RESULT_PUSHMESSAGE)) {
						// Every field tag below writes into this message, so a field appearing
						// before any pushMessage tag throws, and the whole parse returns
						// "failure".
						message = new PushMessage("", "", "", "", "", "", "",
								"", "", "", "");
						nCalls++;
						log(true, "Pushmessage in !!");
					} else if (tag != null && tag.equals("seqNo")) {
						message.seqNo = xpp.nextText();
						log(true, "seqNo :" + message.seqNo);

					} else if (tag != null && tag.equals("senderId")) {
						message.senderId = xpp.nextText();
						log(true, "senderId :" + message.senderId);
					} else if (tag != null && tag.equals("senderCtn")) {
						message.senderCtn = xpp.nextText();
						log(true, "senderCtn :" + message.senderCtn);
					} else if (tag != null && tag.equals("receiverId")) {
						message.receiverId = xpp.nextText();

						log(true, "receiverId :" + message.receiverId);

					} else if (tag != null && tag.equals("receiverCtn")) {
						message.receiverCtn = xpp.nextText();
						log(true, "receiverCtn :" + message.receiverCtn);
					} else if (tag != null && tag.equals("message")) {
						message.message = xpp.nextText();
						log(true, "message :" + message.message);
					} else if (tag != null && tag.equals("pushType")) {
						message.pushType = xpp.nextText();
						log(true, "pushType :" + message.pushType);
					} else if (tag != null && tag.equals("credit")) {
						message.credit = xpp.nextText();
						log(true, "credit :" + message.credit);
					} else if (tag != null && tag.equals("sendDate")) {
						message.sendDate = xpp.nextText();
						log(true, "sendDate :" + message.sendDate);

					} else if (tag != null && tag.equals(RESULT_COUNTRY)) {
						message.country = xpp.nextText();
						log(true, "country :" + message.country);
					}

					break;

				case XmlPullParser.END_TAG:
					tag = xpp.getName();
					if (tag != null && tag.equals(RESULT_PUSHMESSAGE)) {
						// Messages whose pushType is "11" are read but never added to the list.
						if (!message.pushType.equals(PUSHMESSAGE_VERINFO)) {
							((ArrayList) mPushMessageListDataList).add(message);
							log(true, "Pushmessage out !!");
						}
					}
					break;
				}

				parserEvent = xpp.next();
			}

			// Only a document parsed to the end reports its code; any exception leaves result as
			// "failure".
			result = codeResult;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private String reverseString(String strOrg) {
		return new StringBuffer(strOrg).reverse().toString();
	}

	/**
	 * The last code tag wins. On an exception, the sign-up button is re-enabled and the earlier
	 * mvalidationCode is returned unchanged, because it is only assigned after a full parse.
	 */
	private String parseValidationCode(InputStream input) {
		String codeResult = "failure";

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(input));

			int parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				String tag = null;

				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (tag != null && tag.equals(ATTR_MSG_CODE)) {
						codeResult = parser.nextText();
						log(true, "code :" + codeResult);
					}
				}
				parserEvent = parser.next();
			}

			mvalidationCode = codeResult;
			log(true, "validationCode :" + codeResult);

		} catch (Exception e) {
			e.printStackTrace();
			mSignupBtn.setEnabled(true);
		}
		return mvalidationCode;
	}

	/***
	 * Function Name Registered device information to server
	 ***/
	private void registerDeviceInfo() {
		new Thread() {
			@Override
			public void run() {
				try {
					SettingUtil.initHttps(GBClientLoginActivity.this);
					String mDeviceInfoUrl = "https://server.example/gc/app/GCMDeviceInfo.pcms";
					HttpURLConnection conn = SettingUtil
							.openConnection(mDeviceInfoUrl);

					conn.setReadTimeout(15 * 1000); // milliseconds
					conn.setConnectTimeout(15 * 1000); // milliseconds
					conn.setRequestMethod("POST");
					conn.setDoInput(true); // Allow Inputs
					conn.setDoOutput(true);

					String strAppVersion;
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("id", mLoginID);
					params.put("ctn", SettingUtil.getCtn(mContext));
					log(false, "getCtn_2 : " + SettingUtil.getCtn(mContext));
					params.put("os", "Android " + Build.VERSION.RELEASE);
					log(true, "device Info os ver :" + Build.VERSION.RELEASE);
					params.put("model", Build.MODEL);
					log(true, "device Info model :" + Build.MODEL);
					strAppVersion = getPackageManager().getPackageInfo(
							getPackageName(), 0).versionName;
					params.put("ver", strAppVersion);
					log(true,
							"app version : "
									+ getPackageManager().getPackageInfo(
											getPackageName(), 0).versionName);
					OutputStream os;

					try {
						os = conn.getOutputStream();
					} catch (SSLHandshakeException e) {
						SettingUtil.handleSslError(GBClientLoginActivity.this);
						conn = SettingUtil.openConnection(mDeviceInfoUrl);

						conn.setReadTimeout(15 * 1000); // milliseconds
						conn.setConnectTimeout(15 * 1000); // milliseconds
						conn.setRequestMethod("POST");
						conn.setDoInput(true); // Allow Inputs
						conn.setDoOutput(true);
						os = conn.getOutputStream();
					}

					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.buildQuery(params));
					writer.flush();
					writer.close();
					os.close();

					conn.connect();

					int responseCode = conn.getResponseCode();// response code
					if (responseCode == HttpURLConnection.HTTP_OK) {

						// Check Device info update state.
						DeviceInfoResult deviceInfo = parseDeviceInfoResult(conn
								.getInputStream());
						Message msg = deviceInfoHandler.obtainMessage();
						Bundle data = new Bundle();
						data.putString("CODE", deviceInfo.code);
						msg.setData(data);
						deviceInfoHandler.sendMessage(msg);
					}

					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					fetchPushMessageList();
				}
			}
		}.start();
	}

	/**
	 * Starts with next(), so START_DOCUMENT is skipped. getName() is null for text events, hence
	 * the null check. A parse error discards any code already read and returns "failure".
	 */
	private DeviceInfoResult parseDeviceInfoResult(InputStream input) {
		String codeResult = "failure";
		DeviceInfoResult result = new DeviceInfoResult(codeResult);

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(input));

			int parserEvent;
			while ((parserEvent = parser.next()) != XmlPullParser.END_DOCUMENT) {
				String tag;
				tag = parser.getName();
				if (tag != null && tag.equals(ATTR_MSG_CODE)) {
					codeResult = parser.nextText();
					log(true, "device Info code :" + codeResult);
				}
			}
			result = new DeviceInfoResult(codeResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Swaps the two halves, then rotates letters by 13 and digits by 5; other characters pass
	 * through unchanged. For example, "ab12" becomes "12ab", then "67no". With an odd length the
	 * middle character goes to the back: "abc" becomes "bca", then "opn". The character mapping
	 * undoes itself, but the swap does so only for even lengths. Empty input gives an empty
	 * result.
	 */
	private String rotateCharacters(String strOrg) {
		int nLength = strOrg.length();
		int nMiddle = nLength / 2;
		String strFront = strOrg.substring(0, nMiddle);
		String strBack = strOrg.substring(nMiddle, nLength);
		char chData;
		String strResult = "";

		strOrg = strBack + strFront;
		char[] strTemp = strOrg.toCharArray();

		for (int i = 0; i < nLength; i++) {
			chData = strTemp[i];

			if (chData >= 'A' && chData <= 'Z') {
				if (chData >= 'N') {
					chData -= 13;
				} else {
					chData += 13;
				}
			} else if (chData >= 'a' && chData <= 'z') {
				if (chData >= 'n') {
					chData -= 13;
				} else {
					chData += 13;
				}
			} else if (chData >= '0' && chData <= '9') {
				if (chData >= '5') {
					chData -= 5;
				} else {
					chData += 5;
				}
			}

			// Built by concatenation, so the cost is quadratic in length.
			strResult = strResult + String.valueOf(chData);
		}

		return strResult;
	}

	/**
	 * With an open session, the access token is saved, the user is fetched asynchronously, and the
	 * button switches to logging out. Otherwise a click opens a session.
	 */
	private void checkFacebookSession() {
		Session session = Session.getActiveSession();

		if (session != null && session.isOpened()) {
			mAccessToken = session.getAccessToken();
			SettingUtil.saveAccessToken(mContext, mAccessToken);
			log(false, "AccessToken received");

			Request.executeMeRequestAsync(session,
					new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							log(false, "onCompleted_user : " + user);

							// A null user is ignored. Any failure below, such as a missing email
							// property, sends 4021 and logs the session out.
							if (user != null) {
								try {
									mLoginID = user.getProperty("email")
											.toString();
									// Login ID and logged-in state are stored before sign-up
									// starts.
									SettingUtil.saveLoginId(mContext, mLoginID);
									SettingUtil.setLoggedIn(mContext, true);

									mProgressDialog.show();
									signupWithFaceBook();
									log(false, "FaceBookLoginId : "
											+ mLoginID);
									if (!mDataMgr.isFacebookItem(mLoginID)) {
										mDataMgr.insertFacebook(mLoginID, 0);
									}
								} catch (Exception e) {
									e.printStackTrace();
									mHandler.sendEmptyMessage(4021);
									logoutFacebookSession();
								}
							}
						}
					});

			mFaceBookLoginBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					logoutFacebookSession();
				}
			});
		} else {
			mFaceBookLoginBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openFacebookSession();
				}
			});
		}
	}

	/**
	 * Defaults are "failure" and detailcode "1". Both are returned unless the whole document
	 * parses, so values read before an exception are dropped.
	 */
	private DelayChgPwdResult parseDelayChgPwdResult(InputStream input) {
		String codeResult = "failure";
		String detailcode = "1";
		DelayChgPwdResult result = new DelayChgPwdResult(codeResult, detailcode);

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(input));

			int parserEvent;
			while ((parserEvent = parser.next()) != XmlPullParser.END_DOCUMENT) {
				String tag;
				tag = parser.getName();
				if (tag != null && tag.equals(ATTR_MSG_CODE)) {
					codeResult = parser.nextText();
					log(true, "parsingDataDelayChgPwd code :" + codeResult);

				} else if (tag != null && tag.equals("detailcode")) {

					detailcode = parser.nextText();
					log(true, "parsingDataDelayChgPwd detailcode :" + detailcode);
				}

			}
			result = new DelayChgPwdResult(codeResult, detailcode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
