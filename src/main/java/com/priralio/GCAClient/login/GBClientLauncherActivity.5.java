package com.priralio.GCAClient.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import com.priralio.GCAClient.contacts.ContactsDataManager;
import com.priralio.GCAClient.contacts.GBContactsCountryProvider;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.setting.Sha512Hasher;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.HashMap;
import javax.net.ssl.SSLHandshakeException;

public class GBClientLauncherActivity extends Activity {
	private static final int MESSAGE_LOGIN_FAIL = 4003;
	private static final int MESSAGE_REQUEST_VERSION_FAIL = 4014;
	
	public static final String FACEBOOK_AUTHTYPE = "1";
	public static final String UPLUS_AUTHTYPE = "2";
	
	private Context mContext;
	private String mCurrentVerVal;
	Dialog mProgressDialog;
	private ContactsDataManager mDataMgr = null;
 	private String mIsRootingRandomCode ="";
	
	private String mLoginID;
	private String mLoginPW;
	private byte[] mProvisionPW;
	private Handler mHandler;
	
	final String[] infoProjection;
	
    private final Handler ver_handler;
    private final Handler handler;
    private final Handler signup_handler;
 	
 	private void loginProcess2() {
 		log(true, "loginProcess() start !!!!");
 		
    	// Get User ID, PW, Provision
 		try
        {
            Cursor c = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, infoProjection, null, null, null);
            if(c != null) {
                if (c.moveToFirst()) {
                    if(c.getCount() > 0) {
                        mLoginID = c.getString(0);
                        mLoginPW = c.getString(1);
                        mProvisionPW = c.getBlob(2);
                    }
                }
                c.close();
            }
        }
        catch(SQLiteException e)
        {
            e.printStackTrace();
            SettingUtil.handleDbError(mContext);
        }

 		// 로그인 패킷 만들기
 		Thread sTreamThread = new Thread(){
 			@Override
 			public void run(){
 				try{
 					SettingUtil.prepareConnection(GBClientLauncherActivity.this);
 		    		HttpURLConnection c =  SettingUtil.openConnection("https://login.service.example/gc/app/GCMLoginSignup.pcms");
 		    		c.setReadTimeout(15000);
 		    		c.setConnectTimeout(15000);
 		    		c.setRequestMethod("POST");
 		    		c.setDoInput(true);
 		    		c.setDoOutput(true);
 					BufferedWriter writer;

					// 현재 설정된 언어 값을 취득한다.
 					String langDesc = "";
 					switch(SettingUtil.getLanguage(mContext)){
 						case 0:
 							langDesc = "kr";
 							break;
 						case 1:
 							langDesc = "un";
 							break;
 						case 2:
 							langDesc = "jp";
 							break;
 						case 3:
 							langDesc = "cn";
 							break;
 						case 4:
 							langDesc = "vt";
 							break;
 						case 5:
 							langDesc = "id";
 							break;
 						}
 					
 					HashMap<String, String> paramsMap = new HashMap<String, String>();
 					paramsMap.put("id", mLoginID);
 		    		paramsMap.put("password", mLoginPW);
 		    		paramsMap.put("ctn", SettingUtil.getCtn(mContext));
 		    		log(false, "getCtn_11 : "+SettingUtil.getCtn(mContext));
 		    		paramsMap.put("type", UPLUS_AUTHTYPE);
 		    		paramsMap.put("ncode", SettingUtil.getNationCode(mContext));
 		    		log(false, "getCtn_10 : "+SettingUtil.getNationCode(mContext));
 		    		paramsMap.put("lang", langDesc);
 		    		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
 		    		paramsMap.put("roaming", telephonyManager.isNetworkRoaming()?"1":"0");
 		    		paramsMap.put("cdata", mIsRootingRandomCode);
 		    		paramsMap.put("deviceOs", "Android "+Build.VERSION.RELEASE);	
 		    		log(false, "deviceOs : Android "+Build.VERSION.RELEASE);
 		    		
 		    		OutputStream os = null;
 		    		
 		    		try{
 		    			os = c.getOutputStream();
 		    		}catch(SSLHandshakeException e)
 		    		{
 		    			// SSL 핸드셰이크 실패 시 재설정 후 다시 연결한다.
 		    			SettingUtil.recoverFromHandshakeFailure(GBClientLauncherActivity.this);
 		    			
 		    			c =  SettingUtil.openConnection("https://login.service.example/gc/app/GCMLoginSignup.pcms");
 		    			c.setReadTimeout(15000);
 		    			c.setConnectTimeout(15000);
 		    			c.setRequestMethod("POST");
 		    			c.setDoInput(true);
 		    			c.setDoOutput(true);
 		    			
 		    			os = c.getOutputStream();
 		    		}
 		    		
 					writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
 					writer.write(SettingUtil.encodeParams(paramsMap));
 					
 					writer.flush();
 					writer.close();
 					os.close();

 		    		c.connect();
 		    		
 		    		if(c.getResponseCode() == HttpURLConnection.HTTP_OK) {
 		    			InputStream is = c.getInputStream();

 						LoginResult result = parseLoginResult(is);
 						Message msg = handler.obtainMessage();
 		    			Bundle b = new Bundle();
 		    			b.putString("CODE",result.code);
 						b.putString("MAC",result.mac);
 		    			b.putString("DETAIL_CODE",result.detailcode);
 						b.putString("CREDIT",result.credit);
 						b.putString("POINT",result.point);
 		    			b.putString("AGENT_CODE",result.agentcode);
 						b.putString("VIR_NUMBER",result.virnumber);
 						b.putString("LANG",result.lang);
 		    			b.putString("GNRT",result.gnrt);
 						System.out.println("##### Login Result : code("+result.code+"), detail("+result.detailcode+")");
 						
 						b.putString("SMTP_NUMBER",result.smtpNo);
 				    	b.putString("SMTP_MG_NUMBER",result.smtpMgmtNo);
 				    	b.putString("SMTP_REGI_YN",result.smtpRegiYn);
 				    	b.putString("CUPN_CHRG_YN",result.cupnChrgYn);
 				    	b.putString("FLAG", result.flag);
 		    			
 		    			msg.setData(b);
 		    			handler.sendMessage(msg);				
 		    		} else {
 		    			mHandler.sendEmptyMessage(MESSAGE_LOGIN_FAIL);
 		    		} //if-else
 				}catch(Exception e){
 					e.printStackTrace();
 					mHandler.sendEmptyMessage(MESSAGE_LOGIN_FAIL);
 				} //try-catch

 			}
 		};
 		
 		sTreamThread.start();
 	}
 	
 	private void faceBookLoginProcess() {
 		log(true, "FaceBookLoginProcess() start !!!!");
 		
 		Thread sTreamThread = new Thread()
 		{
            @Override
            public void run()
            {
                try
                {
   					SettingUtil.prepareConnection(GBClientLauncherActivity.this);
                    HttpURLConnection c =  SettingUtil.openConnection("https://login.service.example/gc/app/GCMLoginSignup.pcms");
                    c.setReadTimeout(15000);
                    c.setConnectTimeout(15000);
                    c.setRequestMethod("POST");
                    c.setDoInput(true);
                    c.setDoOutput(true);
					BufferedWriter writer;
					
					// 현재 설정된 언어 값을 취득한다.
					String langDesc = "";
					switch(SettingUtil.getLanguage(mContext)){
						case 0: langDesc = "kr"; break;
						case 1: langDesc = "un"; break;
						case 2: langDesc = "jp"; break;
						case 3: langDesc = "cn"; break;
						case 4: langDesc = "vt"; break;
						case 5: langDesc = "id"; break;
						}
					
					HashMap<String, String> paramsMap = new HashMap<String, String>();

					{
						String replyBack = rotateAndSwapHalves(mLoginID);
						Sha512Hasher hasher = new Sha512Hasher();
						hasher.GetSha512(replyBack);
						mLoginPW = hasher.getResult();
						paramsMap.put("id", SettingUtil.getFacebookLoginId(mContext));
						log(false, "Server_FaceBookLoginId : "+SettingUtil.getFacebookLoginId(mContext));
						paramsMap.put("password", mLoginPW);
						log(false, "Server_password : (hidden)");
					}
					paramsMap.put("ctn", SettingUtil.getCtn(mContext));
		    		paramsMap.put("type", FACEBOOK_AUTHTYPE);
		    		paramsMap.put("ncode", SettingUtil.getNationCode(mContext));
		    		paramsMap.put("lang", langDesc);
		    		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		    		paramsMap.put("roaming", telephonyManager.isNetworkRoaming()?"1":"0");
		    		paramsMap.put("encoding", "1");
		    		paramsMap.put("edata",   SettingUtil.encrypt(SettingUtil.getFacebookLoginId(mContext), GBContactsCountryProvider.getInstance().getProvisonKey(UPLUS_AUTHTYPE)));
		    		log(false, "Server_edata : "+SettingUtil.encrypt(SettingUtil.getFacebookLoginId(mContext), GBContactsCountryProvider.getInstance().getProvisonKey(UPLUS_AUTHTYPE)));
		    		{	// 이미 가입한 단말이면 등록정보 패킷값을 보낸다.
		    			if(!SettingUtil.getRegisteredCode(mContext).equals("")) {
		    				paramsMap.put("os", "1");
		    				paramsMap.put("code", SettingUtil.getRegisteredCode(mContext));
		    			} //if
		    		}
		    		paramsMap.put("deviceOs", "Android "+Build.VERSION.RELEASE);
		    		log(false, "deviceOs : Android "+Build.VERSION.RELEASE);
		    		paramsMap.put("cdata",   SettingUtil.encrypt(mIsRootingRandomCode, GBContactsCountryProvider.getInstance().getProvisonKey(UPLUS_AUTHTYPE)));
		    		paramsMap.put("fdata", SettingUtil.getFacebookAccessToken(mContext));
		    		log(false, "Server_AccessToken : (hidden)");

		    		// SDK 10 미만은 DeviceId, 그 이후는 android_id 를 사용한다.
		    		if (Build.VERSION.SDK_INT < 10) {
						TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						paramsMap.put("adata",   SettingUtil.encrypt(tm.getDeviceId(), GBContactsCountryProvider.getInstance().getProvisonKey(UPLUS_AUTHTYPE)));
		    		} else {
						paramsMap.put("adata",   SettingUtil.encrypt(Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID), GBContactsCountryProvider.getInstance().getProvisonKey(UPLUS_AUTHTYPE)));
		    		} //if-else

        			String udid = null;

		    		// Android 6.0(API 23) 이상에서는 별도의 방법으로 WiFi MAC 주소를 얻는다.
        			if(Build.VERSION.SDK_INT >= 23){
            			udid = SettingUtil.getMacAddress();
        			}else{
                        WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        udid = wifiInfo.getMacAddress();
        			}
	    		    log(true, "Signup !!!! bdata:"+udid);
	    		    log(false, "Server_bdata : "+SettingUtil.encrypt(udid, GBContactsCountryProvider.getInstance().getProvisonKey(UPLUS_AUTHTYPE)));
		    		paramsMap.put("bdata",   SettingUtil.encrypt(udid, GBContactsCountryProvider.getInstance().getProvisonKey(UPLUS_AUTHTYPE)));
		    		
		    		OutputStream os = null;
		    		
		    		try{
		    			os = c.getOutputStream();
		    		}catch(SSLHandshakeException e)
		    		{
		    			// SSL 핸드셰이크 실패 시 재설정 후 다시 연결한다.
		    			SettingUtil.recoverFromHandshakeFailure(GBClientLauncherActivity.this);
		    			
		    			c =  SettingUtil.openConnection("https://login.service.example/gc/app/GCMLoginSignup.pcms");
		    			c.setReadTimeout(15000);
		    			c.setConnectTimeout(15000);
		    			c.setRequestMethod("POST");
		    			c.setDoInput(true);
		    			c.setDoOutput(true);
		    			
		    			os = c.getOutputStream();
		    		}
		    		
					writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.encodeParams(paramsMap));
					
					writer.flush();
					writer.close();
					os.close();
					
					c.connect();
			    		
					if(!mDataMgr.isFacebookItem(mLoginID))
					{
				    	mDataMgr.insertFacebook(mLoginID, 0);
					}
				
			    	if(c.getResponseCode() == HttpURLConnection.HTTP_OK) {
			    		InputStream is = c.getInputStream();

						FaceBookLoginResult result = parseLoginResult2(is);
						Message msg = signup_handler.obtainMessage();
		    			Bundle b = new Bundle();
		    			b.putString("CODE",result.code);
						b.putString("MAC",result.mac);
		    			b.putString("DETAIL_CODE",result.detailcode);
						b.putString("CREDIT",result.credit);
						b.putString("POINT",result.point);
		    			b.putString("AGENT_CODE",result.agentcode);
						b.putString("VIR_NUMBER",result.virnumber);
						b.putString("LANG",result.lang);
		    			b.putString("FAILCNT",result.failcnt);
		    			b.putString("LOGINABLE",result.loginable);
		    			b.putString("GNRT",result.gnrt);
		    			msg.setData(b);
		    			
		    			signup_handler.sendMessage(msg);				
					} 
			    	else
			    	{
						if(mProgressDialog!=null && mProgressDialog.isShowing())
			    			mProgressDialog.dismiss();
			    	} //if-else
                }
                catch(Exception e)
                {
    				if(mProgressDialog!=null && mProgressDialog.isShowing())
    					mProgressDialog.dismiss();
                	e.printStackTrace();
                }
            }
        };
        sTreamThread.start();
 	}
 	
 	private void checkAppVersion() {
 		log(true, "version check !!!!");
 		
 		Thread versionThread = new Thread(){
            @Override
            public void run(){
                try{
                	SettingUtil.prepareConnection(GBClientLauncherActivity.this);
                    HttpURLConnection c =  SettingUtil.openConnection("https://login.service.example/gc/app/GCMAppVersion.pcms");
                    c.setRequestMethod("POST");
                    c.setDoInput(true);
                    c.setDoOutput(true);
					
					HashMap<String, String> paramsMap = new HashMap<String, String>();
		    		paramsMap.put("version", mCurrentVerVal);
		    		paramsMap.put("os", "1");
		    		
		    		OutputStream os = null;
		    		
		    		try{
		    			os = c.getOutputStream();
		    		}catch(SSLHandshakeException e)
		    		{
		    			// SSL 핸드셰이크 실패 시 재설정 후 다시 연결한다.
		    			SettingUtil.recoverFromHandshakeFailure(GBClientLauncherActivity.this);
		    			
		    			c =  SettingUtil.openConnection("https://login.service.example/gc/app/GCMAppVersion.pcms");
		    			c.setRequestMethod("POST");
		    			c.setDoInput(true);
		    			c.setDoOutput(true);
		    			
		    			os = c.getOutputStream();
		    		}
					
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

					writer.write(SettingUtil.encodeParams(paramsMap));
		    		
					writer.flush();
					writer.close();
					os.close();

		    		c.connect();

		    		if(c.getResponseCode() == HttpURLConnection.HTTP_OK) {
		    			InputStream is = c.getInputStream();

						VerRequestResult result = parseVerRequestResult(is);
						Message msg = ver_handler.obtainMessage();
		    			Bundle b = new Bundle();
		    			b.putString("CODE", result.code);
						b.putString("VERSION", result.version);
						b.putString("UPDATE", result.update);
						msg.setData(b);
						ver_handler.sendMessage(msg);			
		    		}

		    		c.disconnect();
		    		
			    }catch(Exception e){
			    	e.printStackTrace();
			    	mHandler.sendEmptyMessage(MESSAGE_REQUEST_VERSION_FAIL);
			   	}
	    	}
		};
    	
		versionThread.start();
 	}
 	
 	private class FaceBookLoginResult{
 		String code;
 		String mac;
 		String detailcode;
 		String credit;
 		String point;
 		String agentcode;
 		String virnumber;
 		String lang;
 		String loginable;
 		String failcnt;
 		String gnrt;
 		String fbPwYn;
 		String GashRegYn;
 		
 		public FaceBookLoginResult(String code, String mac, String detailcode, String credit, String point, String agentcode, String virnumber, String lang, String failcnt, String loginable, String gnrt, String fbPwYn, String gashRegYn) {
 			super();
 			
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
 	
 	private class VerRequestResult{
 		String code;
 		String version;
 		String update;
 		
 		public VerRequestResult(String code, String version, String update) {
 			super();
 			
 			this.code = code;
 			this.version = version;
 			this.update = update;
 		}
 	}
 }
