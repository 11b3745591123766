package com.priralio.GCAClient.login;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import com.priralio.GCAClient.PushMessageListData;
import com.priralio.GCAClient.PushMessage;
import com.priralio.GCAClient.contacts.GBContactsCountryProvider;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.setting.Sha512Hasher;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GBClientLauncherActivity extends Activity {

	private static final int CONNECTION_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 15000;

	private Context mContext;
	private String mIsRootingRandomCode = "";
	private String mLoginID;
	private String mLoginPW;
	ArrayList<PushMessageListData> mPushMessageListDataList;
	private Handler mHandler;
	private final Handler deviceInfoHandler;
	private final Handler freeLogin_handler;

	private class FreeLoginResult {
		String code;				//결과코드(일반)
		String mac;					//mac 주소
		String detailcode;		//결과코드(상세)
		String credit;				//크레딧
		String point;				//포인트
		String agentcode;			//에이전트 코드
		String virnumber;			//가상번호
		String lang;				//언어
		String failcnt;				//버튼 인증 실패횟수
		String loginable;		//api 호출 제한
		String gnrt;				//에이전트 회선인지 여부
		String fbPwYn;			//비밀번호 여부
		String GashRegYn;	//게시판 등록여부

		public FreeLoginResult(String code, String mac, String detailcode,
				String credit, String point, String agentcode, String virnumber,
				String lang, String failcnt, String loginable, String gnrt, String fbPwYn, String gashRegYn) {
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
			this.GashRegYn = gashRegYn;

		}
	}

	private class DeviceInfoResult {
		String code;

		public DeviceInfoResult(String code) {
			this.code = code;
		}
	}

	private String parsePushMessageList(InputStream is) {
		int inData = 0;
		String code = "failure";
		String result = "failure";
		int pushIndex = 0;
		PushMessage pushmessgae = null;

		mPushMessageListDataList.clear();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new InputStreamReader(is));
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tag = xpp.getName();

					if ((tag != null) && (tag.equals("code"))) {
						if(inData == 0)
						{
							code = xpp.nextText();
							log(true, "code :" + code);
						}
						else
						{
							pushmessgae.code = xpp.nextText();
							log(true, "code :" + pushmessgae.code);
						}

					} else if ((tag != null) && (tag.equals("data"))) {
						inData = 1;
						log(true, "inData !! ");
					} else if ((tag != null) && (tag.equals("pushMessage"))) {
						pushmessgae = new PushMessage("", "", "", "", "", "" ,"",  "" ,"", "", "");
						pushIndex++;
						log(true, "Pushmessage in !!");
					} else if ((tag != null) && (tag.equals("seqNo"))) {
						pushmessgae.seqNo = xpp.nextText();
						log(true, "seqNo :" + pushmessgae.seqNo);
					}else if ((tag != null) && (tag.equals("senderId"))) {
						pushmessgae.senderId = xpp.nextText();
						log(true, "senderId :" + pushmessgae.senderId);
					}else if ((tag != null) && (tag.equals("senderCtn"))) {
						pushmessgae.senderCtn = xpp.nextText();
						log(true, "senderCtn :" + pushmessgae.senderCtn);
					}else if ((tag != null) && (tag.equals("receiverId"))) {
						pushmessgae.receiverId = xpp.nextText();
						log(true, "receiverId :" + pushmessgae.receiverId);
					}else if ((tag != null) && (tag.equals("receiverCtn"))) {
						pushmessgae.receiverCtn = xpp.nextText();
						log(true, "receiverCtn :" + pushmessgae.receiverCtn);
					}else if ((tag != null) && (tag.equals("message"))) {
						pushmessgae.message = xpp.nextText();
						log(true, "message :" + pushmessgae.message);
					}else if ((tag != null) && (tag.equals("pushType"))) {
						pushmessgae.pushType = xpp.nextText();
						log(true, "pushType :" + pushmessgae.pushType);
					}else if ((tag != null) && (tag.equals("credit"))) {
						pushmessgae.credit = xpp.nextText();
						log(true, "credit :" + pushmessgae.credit);
					}else if ((tag != null) && (tag.equals("sendDate"))) {
						pushmessgae.sendDate = xpp.nextText();
						log(true, "sendDate :" + pushmessgae.sendDate);
					}else if ((tag != null) && (tag.equals("country"))) {
						pushmessgae.country = xpp.nextText();
						log(true, "country :" + pushmessgae.country);
					}

					break;

				case XmlPullParser.END_TAG:
					String end_tag = xpp.getName();
					if ((end_tag != null) && end_tag.equals("pushMessage")) {
						if(!pushmessgae.pushType.equals("11"))
						{
							((ArrayList) mPushMessageListDataList).add(pushmessgae);
							log(true, "Pushmessage out !!");
						}
					}
					break;
				}
				eventType = xpp.next();
			}
			result = code;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void requestDeviceInfo() {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;

				try {
					SettingUtil.initTls(GBClientLauncherActivity.this);
					conn = SettingUtil.openConnection("https://server.example/gc/app/GCMDeviceInfo.pcms");

					conn.setReadTimeout(READ_TIMEOUT);
					conn.setConnectTimeout(CONNECTION_TIMEOUT);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					Map<String, String> params = new HashMap<String, String>();

					params.put("id", mLoginID);
					params.put("ctn", SettingUtil.getCtn(mContext));
					log(false, "getCtn_12 : " + SettingUtil.getCtn(mContext));
					params.put("os", "Android " + android.os.Build.VERSION.RELEASE);
					log(true, "device Info os ver :"
							+ android.os.Build.VERSION.RELEASE);
					params.put("model", android.os.Build.MODEL);
					log(true, "device Info model :" + android.os.Build.MODEL);

					PackageInfo pInfo = getPackageManager().getPackageInfo(
							getPackageName(), 0);
					params.put("ver", pInfo.versionName);
					log(true,
							"app version : "
									+ getPackageManager().getPackageInfo(
											getPackageName(), 0).versionName);

					OutputStream os;
					try {
						os = conn.getOutputStream();
					} catch (SSLHandshakeException e) {
						SettingUtil.updateSecurityProvider(GBClientLauncherActivity.this);
						
						conn = SettingUtil.openConnection("https://server.example/gc/app/GCMDeviceInfo.pcms");
						
						conn.setReadTimeout(READ_TIMEOUT);
						conn.setConnectTimeout(CONNECTION_TIMEOUT);
						conn.setRequestMethod("POST");
						conn.setDoInput(true);
						conn.setDoOutput(true);
						
						os = conn.getOutputStream();
					}
					
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.buildQueryString(params));
					writer.flush();
					writer.close();
					os.close();

					conn.connect();

					int code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						DeviceInfoResult result = parseDeviceInfoResult(conn
								.getInputStream());

						Message msg = deviceInfoHandler.obtainMessage();
						Bundle b = new Bundle();
						b.putString("CODE", result.code);
						msg.setData(b);
						deviceInfoHandler.sendMessage(msg);
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					requestPushMessageList();
				}
			}
		}.start();
	}

	private DeviceInfoResult parseDeviceInfoResult(InputStream is) {
		String code = "failure";
		DeviceInfoResult result = new DeviceInfoResult(code);
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new InputStreamReader(is));
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
				case XmlPullParser.END_TAG:
					String tag = xpp.getName();
					if ((tag != null) && (tag.equals("code"))) {
						code = xpp.nextText();
						log(true, "device Info code :" + code);
					}
					break;
				}
				eventType = xpp.next();
			}
			result = new DeviceInfoResult(code);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private void requestFreeLogin() {
		log(true, "getFreeLogin!! ");
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;

				try {
					SettingUtil.initTls(GBClientLauncherActivity.this);

					conn = SettingUtil.openConnection("https://server.example/gc/app/GCMLoginSignup.pcms");

					conn.setReadTimeout(READ_TIMEOUT);
					conn.setConnectTimeout(CONNECTION_TIMEOUT);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					String lang = "";

					switch (SettingUtil.getLanguageIndex(mContext)) {
					case 0:
						lang = "kr";
						break;
					case 1:
						lang = "un";
						break;
					case 2:
						lang = "jp";
						break;
					case 3:
						lang = "cn";
						break;
					case 4:
						lang = "vt";
						break;
					case 5:
						lang = "id";
						break;
					}

					if (SettingUtil.getLoginId(mContext) != null
							&& !SettingUtil.getLoginId(mContext).equals("")) {
						mLoginID = SettingUtil.getLoginId(mContext);
					}

					String target = decodeRotatedText(mLoginID);
					Sha512Hasher sha512 = new Sha512Hasher();
					sha512.GetSha512(target);
					mLoginPW = sha512.getResult();

					Map<String, String> params = new HashMap<String, String>();

					params.put("id", mLoginID);
					log(false, "Server_FreeLoginId : "
							+ SettingUtil.getLoginId(mContext));
					params.put("password", mLoginPW);
					log(false, "Server_password : ****");
					params.put("ctn", SettingUtil.getCtn(mContext));
					params.put("type", "2");
					params.put("ncode",
							SettingUtil.getNetworkCode(mContext));
					params.put("lang", lang);
					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					boolean isnetworkRoaming = tm.isNetworkRoaming();
					String roaming = isnetworkRoaming ? "1" : "0";
					params.put("roaming", roaming);
					params.put("encoding", "1");

					params.put(
							"edata",
							SettingUtil
									.encryptData(
											mLoginID,
											GBContactsCountryProvider
													.getInstance().getProvisonKey("2")));
					log(false, "Server_edata : " + SettingUtil
							.encryptData(
									mLoginID,
									GBContactsCountryProvider
											.getInstance().getProvisonKey("2")));

					if (!SettingUtil.getDeviceCode(mContext).equals("")) {
						// getDeviceCode 있으면 추가 필요
						params.put("os", "1");
						params.put("code",
								SettingUtil.getDeviceCode(mContext));
					}

					params.put("deviceOs", "Android "
							+ android.os.Build.VERSION.RELEASE);

					log(false, "deviceOs : Android "
							+ android.os.Build.VERSION.RELEASE);

					// 루팅 확인
					params.put(
							"cdata",
							SettingUtil.encryptData(
									mIsRootingRandomCode,
									GBContactsCountryProvider
											.getInstance().getProvisonKey("2")));

					// adata : device ID or androidID
					if (Build.VERSION.SDK_INT < 10) {
						TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						String device_id = mTelephonyMgr.getDeviceId();
						params.put(
								"adata",
								SettingUtil.encryptData(
										device_id,
										GBContactsCountryProvider
												.getInstance()
												.getProvisonKey("2")));
					} else { // api level 10 이상은 ANDROID_ID 사용
						String android_id = Settings.Secure.getString(
								getBaseContext().getContentResolver(),
								Settings.Secure.ANDROID_ID);
						params.put(
								"adata",
								SettingUtil.encryptData(
										android_id,
										GBContactsCountryProvider
												.getInstance()
												.getProvisonKey("2")));
					}

					// bdata : mac address
					String macAddress;
					// MAC 주소 가져오기
			        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			        	macAddress = SettingUtil.getWifiMacAddress();
			        } else {
			        	WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						WifiInfo wifiInf = wifiMan.getConnectionInfo(); 
						macAddress = wifiInf.getMacAddress();
			        }

					log(true, "Signup !!!!" + " bdata:" + macAddress);
					params.put(
							"bdata",
							SettingUtil.encryptData(
									macAddress,
									GBContactsCountryProvider
											.getInstance().getProvisonKey("2")));

					OutputStream os;

					try {
						os = conn.getOutputStream();
					} catch (SSLHandshakeException e) {
						SettingUtil.updateSecurityProvider(GBClientLauncherActivity.this);
						
						conn = SettingUtil.openConnection("https://server.example/gc/app/GCMLoginSignup.pcms");
						
						conn.setReadTimeout(READ_TIMEOUT);
						conn.setConnectTimeout(CONNECTION_TIMEOUT);
						conn.setRequestMethod("POST");
						conn.setDoInput(true);
						conn.setDoOutput(true);						
						
						os = conn.getOutputStream();
					}
					
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.buildQueryString(params));
					
					writer.flush();
					writer.close();
					os.close();

					conn.connect();

					int code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						FreeLoginResult result = parseFreeLoginResult(conn
								.getInputStream());

						Message msg = freeLogin_handler.obtainMessage();
						Bundle b = new Bundle();
						b.putString("CODE", result.code);
						b.putString("MAC", result.mac);
						b.putString("DETAIL_CODE", result.detailcode);
						b.putString("CREDIT", result.credit);
						b.putString("POINT", result.point);
						b.putString("AGENT_CODE", result.agentcode);
						b.putString("VIR_NUMBER", result.virnumber);
						b.putString("LANG", result.lang);
						b.putString("FAILCNT", result.failcnt);
						b.putString("LOGINABLE", result.loginable);
						b.putString("GNRT", result.gnrt);
						msg.setData(b);
						freeLogin_handler.sendMessage(msg);
					} else {
						// Handler 전송 (freeLogin Failed)
						mHandler.sendEmptyMessage(4003);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Handler 전송 (freeLogin Exception)
					mHandler.sendEmptyMessage(4003);
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		}.start();
	}

}
