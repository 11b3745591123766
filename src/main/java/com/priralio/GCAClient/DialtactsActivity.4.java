package com.priralio.GCAClient;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.google.analytics.tracking.android.MapBuilder;
import com.priralio.GCAClient.contacts.ContactsListActivity;
import com.priralio.GCAClient.contacts.RecentCallsListActivity;
import com.priralio.GCAClient.contacts.TwelveKeyDialer;
import com.priralio.GCAClient.setting.GBClientMoreMainActivity;
import com.priralio.GCAClient.setting.GBClientMoreTTActivity;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.ui.ClientPhoneApp;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DialtactsActivity  extends ActivityGroup implements View.OnClickListener,AdapterView.OnItemClickListener  {
	private Context mContext;
	private String mUserId;
	private String mRegId;
	private Handler mHandler;
	private final Handler gcmRegihandler;
	private final Handler rechargeHandler;
	private final Handler IsRegularMember_handler;

	private void sendRechargeReceipt( String strData, String strSign ){
		logMessage(false, "RechargeStart...");
		new Thread() {
		public void run() {
			logMessage(false, "ThaedRun...");
			try {

				HttpURLConnection con = SettingUtil.openConnection("https://server.example/gc/app/GCMCharge.pcms");
				con.setReadTimeout(15 * 1000);
				con.setConnectTimeout(15 * 1000);
				con.setRequestMethod("POST");
				con.setDoInput(true);
				con.setDoOutput(true);
				final Map<String, String> param = new HashMap<String, String>();
				logMessage(false, "--UpdateStart--");

				// Preference keys join "RechageInfo", the user id, the CTN and a field name with
				// no separator; for user "u1" and CTN "0105550000" this gives
				// "RechageInfou10105550000receipt_data". Reads and removals must build the same
				// key.
				final String upload_receipt_data = 
					SettingUtil.getPreference(mContext,"RechageInfo"+mUserId+SettingUtil.getCtn(mContext)+ "receipt_data" );				
				param.put("receipt_data", upload_receipt_data);
				logMessage(false, "upload_receipt_data : "+upload_receipt_data);
				
				final String upload_receipt_encode_data = 
					SettingUtil.getPreference( mContext,"RechageInfo"+mUserId+SettingUtil.getCtn(mContext) + "receipt_encode_data" );
				param.put("receipt_encode_data", upload_receipt_encode_data);
				logMessage(false, "upload_receipt_encode_data : "+upload_receipt_encode_data);
				
				// the stored purchase info is cleared before it is sent
				SettingUtil.removePreference(mContext,"RechageInfo"+mUserId+SettingUtil.getCtn(mContext)+ "receipt_data" );
				SettingUtil.removePreference(mContext,"RechageInfo"+mUserId+SettingUtil.getCtn(mContext)+ "receipt_encode_data" );
				SettingUtil.removePreference(mContext,"RechageInfo"+mUserId+SettingUtil.getCtn(mContext)+ "product_id" );
				SettingUtil.removePreference(mContext,"RechageInfo"+mUserId+SettingUtil.getCtn(mContext)+ "credit" );
				SettingUtil.removePreference(mContext,"RechageInfo"+mUserId+SettingUtil.getCtn(mContext)+ "amount" );
				// The body is written as a UTF-8 form query. Opening the output stream already
				// connects, so the later connect() call has no further effect.
				final OutputStream os = con.getOutputStream();
				final BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(os,"UTF-8"));
				final String query = SettingUtil.buildQuery(param);
				
				writer.write(query);
				writer.flush();
				writer.close();
				os.close();
				con.connect();
				
				// Only a 200 response reaches rechargeHandler; any other status ends the thread
				// with no message to any handler.
				if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
					final RechargeResult result = parseRechargeResult(con.getInputStream());
					final Message msg = rechargeHandler.obtainMessage();
					final Bundle bundle = new Bundle();
					bundle.putString("CODE", result.code);
					bundle.putString("DETAIL_CODE", result.detailcode);
					bundle.putString("CREDIT", result.credit);
					bundle.putString("POINT", result.point);
					msg.setData(bundle);
					rechargeHandler.sendMessage(msg);
				}
				con.disconnect();
				logMessage(false, "ThaedEND......");
			} catch (Exception e) { // 에러 발생시 종료 
				mHandler.sendEmptyMessage(4007);
			}
		}
		}.start();
	}	

	
	private void sendUserExistCheck( final String severPushNCode, final String severPushCtn ){
		new Thread() {
			public void run() {
				HttpURLConnection con =null;
				try {
					// prepareConnection runs before the first connection is opened.
					SettingUtil.prepareConnection(DialtactsActivity.this);
					con = SettingUtil.openConnection("https://server.example/gc/app/GCMUserExistInfo.pcms");
					con.setReadTimeout(15 * 1000);
					con.setConnectTimeout(15 * 1000);
					con.setRequestMethod("POST");
					con.setDoInput(true);
					con.setDoOutput(true);
					final Map<String, String> param = new HashMap<String, String>();
					param.put("ncode", severPushNCode);
					logMessage(false, "Sever_ncode : "+severPushNCode );
					param.put("ctn", severPushCtn);
					logMessage(false, "Sever_Ctn : "+severPushCtn );
					OutputStream os = null;
					try {
						// The retry covers only a handshake failure while the output stream opens.
						// Any later failure, or a second handshake failure, goes to the outer
						// catch and reports 4001.
						os = con.getOutputStream();
					}catch (final SSLHandshakeException e) {
						// retry once on a new connection after the fallback security setup
						SettingUtil.applyFallbackSecurity(DialtactsActivity.this);
						con = SettingUtil.openConnection("https://server.example/gc/app/GCMUserExistInfo.pcms");
						con.setRequestMethod("POST");
						con.setDoInput(true);
						con.setDoOutput(true);
						os = con.getOutputStream();
					}	
					final BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(os,"UTF-8"));
					final String query = SettingUtil.buildQuery(param);
					writer.write(query);
					writer.flush();
					writer.close();
					os.close();
					con.connect();
					// A non-200 status and an exception both report 4001 to mHandler, so the
					// handler cannot tell them apart.
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						final IsRegularMemberResult result = parseIsRegularMemberResult(con.getInputStream());
						final Message msg = IsRegularMember_handler.obtainMessage();
						final Bundle bundle = new Bundle();
						bundle.putString("CODE", result.code);
						bundle.putString("DETAIL_CODE", result.detailcode);
						msg.setData(bundle);
						IsRegularMember_handler.sendMessage(msg);
					}
					else {
						mHandler.sendEmptyMessage(4001);
					}
					con.disconnect();
				} catch (final Exception e) {	// 에러 발생시 종료
					mHandler.sendEmptyMessage(4001);
					e.printStackTrace();
				}
				   
			}
		}.start();
	}	
	
	/**
	 * Returns code "failure" and an empty detailcode unless the whole document parses. Values read
	 * before an error are dropped, because result is rebuilt only after the loop ends.
	 */
	private IsRegularMemberResult parseIsRegularMemberResult( final InputStream is ) {
		String code = "failure";
		String detailcode = "";
		IsRegularMemberResult result = new IsRegularMemberResult(code,detailcode);
		try {
			final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			final XmlPullParser parser = factory.newPullParser();
			// The reader uses the platform default charset, not the one the response declares.
			parser.setInput(new InputStreamReader(is));
			// The first next() skips START_DOCUMENT. Elements are matched by name at any depth,
			// and a repeated element overwrites the earlier value.
			int event = parser.next();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (name != null && name.equals("code")) {
					// nextText throws if the element has child elements, and the whole result then
					// falls back to the defaults.
					code = parser.nextText();
					logMessage(true, "code :" + code);
				} else if (name != null && name.equals("detailcode")) {
					detailcode = parser.nextText();
					logMessage(true, "detailcode :" + detailcode);
				} 
				event = parser.next();
			}
			result = new IsRegularMemberResult(code, detailcode);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return result;
	}	
	/**
	 * Carries the parsed code and detailcode into the Bundle sent to IsRegularMember_handler.
	 */
	private class IsRegularMemberResult {
		String code;
		String detailcode;

		public IsRegularMemberResult(final String code, final String detailcode) {
			this.code = code;
			this.detailcode = detailcode;
		}
	}
	
	/**
	 * Same contract as parseRechargeResult: "failure" and empty strings unless the whole document
	 * parses.
	 */
	private ConvertResult parseConvertResult(final InputStream is) {
		String code = "failure";
		String detailcode = "";
		String credit = "";
		String point = "";
		ConvertResult result = new ConvertResult(code,detailcode,credit,point);
		try {
			final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			final XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(is));
			int event = parser.next();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (name != null && name.equals("code")) {
					code = parser.nextText();
					logMessage(true, "code :" + code);
				} else if (name != null && name.equals("detailcode")) {
					detailcode = parser.nextText();
					logMessage(true, "detailcode :" + detailcode);
				} else if (name != null && name.equals("credit")) {
					credit = parser.nextText();
					logMessage(true, "credit :" + credit);
				} else if (name != null && name.equals("point")) {
					point = parser.nextText();
					logMessage(true, "point :" + point);
				}
				event = parser.next();
			}
			result = new ConvertResult(code, detailcode, credit, point);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private class ConvertResult {
		String code;
		String detailcode;
		String credit; //캐쉬
		String point;
		public ConvertResult(final String code, final String detailcode, final String credit, final String point) {
			this.code = code;
			this.detailcode = detailcode;
			this.credit = credit;
			this.point = point;
		}
	}

	
	private class EventPointResult {
		String code;
		String detailcode;

		public EventPointResult(final String code, final String detailcode) {
			this.code = code;
			this.detailcode = detailcode;
		}
	}
	/**
	 * Defaults are code "failure" and empty detailcode, credit and point. They are replaced only
	 * when parsing reaches END_DOCUMENT without an exception.
	 */
	private RechargeResult parseRechargeResult(final InputStream is) {
		String code = "failure";
		String detailcode = "";
		String credit = "";
		String point = "";
		RechargeResult result = new RechargeResult(code,detailcode,credit,point);
		try {
			final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			final XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(is));
			int event = parser.next();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (name != null && name.equals("code")) {
					code = parser.nextText();
					logMessage(true, "recharge code :" + code);
				} else if (name != null && name.equals("detailcode")) {
					detailcode = parser.nextText();
					logMessage(true, "recharge detailcode :" + detailcode);
				} else if (name != null && name.equals("credit")) {
					credit = parser.nextText();
					logMessage(true, "recharge credit :" + credit);
				} else if (name != null && name.equals("point")) {
					point = parser.nextText();
					logMessage(true, "recharge point :" + point);
				}
				event = parser.next();
			}
			result = new RechargeResult(code, detailcode, credit, point);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Its fields are copied into the CODE, DETAIL_CODE, CREDIT and POINT entries of the recharge
	 * Bundle.
	 */
	private class RechargeResult {
		String code;
		String detailcode;
		String credit;
		String point;
		public RechargeResult(final String code, final String detailcode, final String credit, final String point) {
			this.code = code;
			this.detailcode = detailcode;
			this.credit = credit;
			this.point = point;
		}
	}
	/**
	 * Only the code is read from the registration reply and passed on as CODE.
	 */
	private class GCMRegiResult {
		String code;

		public GCMRegiResult(final String code) {
			this.code = code;
		}
	}
	private void trackAppView() {
		// The app view is sent before the intent data is read, so it carries no referrer fields.
		ClientPhoneApp.getGaTracker().send(MapBuilder.createAppView().build());
		final Uri data = getIntent().getData();
		logMessage(false, "Tracking_URL : " + data);
		MapBuilder.createAppView().setAll(getReferrerMapFromUri(data));
	}
	

	/**
	 * Valid indexes are 0 to 4; any other index returns null, so callers must check for null
	 * before starting the intent. Only index 4 adds the Tab_Chang extra, and it is always true.
	 */
	private Intent createTabIntent(int index,boolean tab_chang) {
		Intent intent = null;
		switch (index) {
		case 0:
            intent = new Intent("com.priralio.GCAClient.phone.action.TOUCH_DIALER").setClass(this, TwelveKeyDialer.class);
            break;
		case 1:
			intent = new Intent("com.priralio.GCAClient.contacts.action.LIST_DEFAULT").setClass(this,ContactsListActivity.class);
            break;
		case 2:
            intent = new Intent("com.priralio.GCAClient.phone.action.RECENT_CALLS").setClass(this,RecentCallsListActivity.class);
            break;
        case 3:
            intent = new Intent("com.priralio.GCAClient.setting.action.MORE_MAIN").setClass(this, GBClientMoreMainActivity.class);
            break;
        case 4:
            intent = new Intent("com.priralio.GCAClient.setting.action.MORE_TT").setClass(this, GBClientMoreTTActivity.class);
            intent.putExtra("Tab_Chang", true);
            break;
		}
		return intent;
	}
	private String getDeviceModel() {
		return android.os.Build.MODEL;
	}	
	/**
	 * Sends the CTN, user id, mRegId, ncode and a fixed os_type of "1". On a 200 response the
	 * parsed code goes to gcmRegihandler.
	 */
	private void sendWapRegist() {
		new Thread() {
			public void run() {
				try {
					SettingUtil.prepareConnection(DialtactsActivity.this);
					HttpURLConnection con = SettingUtil.openConnection("https://server.example/gc/app/GCMWapRegist.pcms");
					con.setReadTimeout(15 * 1000);
					con.setConnectTimeout(15 * 1000);
					con.setRequestMethod("POST");
					con.setDoInput(true);
					con.setDoOutput(true);
					final Map<String, String> param = new HashMap<String, String>();
					param.put("ctn", SettingUtil.getCtn(mContext));
					logMessage(false, "getCtn_8 : "+SettingUtil.getCtn(mContext));
					param.put("id", mUserId);
					param.put("appid", mRegId);
					param.put("os_type", "1");
					param.put("ncode", SettingUtil.getNcode(mContext));
					logMessage(false, "getCtn_9 : "+SettingUtil.getNcode(mContext));
					OutputStream os = null;
					try {
					os = con.getOutputStream();
					}catch (final SSLHandshakeException e) {
						// retry once on a new connection after the fallback security setup
						SettingUtil.applyFallbackSecurity(DialtactsActivity.this);
						con = SettingUtil.openConnection("https://server.example/gc/app/GCMWapRegist.pcms");
						con.setRequestMethod("POST");
						con.setDoInput(true);
						con.setDoOutput(true);
						os = con.getOutputStream();
					}					
					final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
					final String query = SettingUtil.buildQuery(param);
					
					writer.write(query);
					writer.flush();
					writer.close();
					os.close();
					con.connect();
					// A non-200 status sends no message. Only an exception reports 4001.
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						final GCMRegiResult result = parseGcmRegiResult(con.getInputStream());
						final Message msg = gcmRegihandler.obtainMessage();
						final Bundle bundle = new Bundle();
						bundle.putString("CODE", result.code);
						msg.setData(bundle);
						gcmRegihandler.sendMessage(msg);
					}
					con.disconnect();
				} catch (final Exception e) {
	    			e.printStackTrace();
					mHandler.sendEmptyMessage(4001);
				}
			}
		}.start();
	}	

	/**
	 * Unlike the other parsers, the default detailcode is a single space rather than an empty
	 * string.
	 */
	private EventPointResult parseEventPointResult(final InputStream is) {
		String code = "failure";
		String detailcode = " ";
		EventPointResult result = new EventPointResult(code,detailcode);
		try {
			final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			final XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(is));
			// The loop starts at START_DOCUMENT, where getName() is null, so it matches the same
			// elements as the parsers that begin with next().
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (name != null && name.equals("code")) {
					code = parser.nextText();
					logMessage(true, "event_point_code :" + code);
				} else if (name != null && name.equals("detailcode")) {
					detailcode = parser.nextText();
					logMessage(true, "event_point_detailcode :" + detailcode);
				}
				event = parser.next();
			}
			result = new EventPointResult(code, detailcode);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return result;
	}


}
