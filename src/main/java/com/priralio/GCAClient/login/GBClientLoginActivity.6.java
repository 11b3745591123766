package com.priralio.GCAClient.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import com.priralio.GCAClient.contacts.GBContactsCountryProvider;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.setting.Sha512Hasher;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.HashMap;
import javax.net.ssl.SSLHandshakeException;

public class GBClientLoginActivity extends Activity {
	private String[] mDomains;
	private int mDomainIndex = 0;

	private String mLoginID = "";
	private String mLoginPW = "";

	private EditText mIdEditText;
	private EditText mDomainEditText;
	private EditText mPasswordEditText;
	private Button mSignupBtn;

	private Context mContext;
	
	private Handler mHandler;
	private final Handler handler;
	private final Handler signup_handler;
	private final Handler validationhandler;
	
	private String mAccessToken = "";
	
	private String mIsRooting;
	private String mIsRootingRandomCode;
	
	Dialog mProgressDialog = null;


	private class FaceBookLoginResult {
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
	    
	    public FaceBookLoginResult(String c, String m, String dc, String cd, String p, String a, 
	    		String vn, String l, String fc, String lb, String gn, String fb, String ga) {
	        code = c;
	        mac = m;
	        detailcode = dc;
	        credit = cd;
	        point = p;
	        agentcode = a;
	        virnumber = vn;
	        lang = l;
	        failcnt = fc;
	        loginable = lb;
	        gnrt = gn;
	        fbPwYn = fb;
	        GashRegYn = ga;
	    }
	}

	
	private void signupWithFaceBook(){
		log(true ,"FaceBookLoginProcess() start !!!!");

		Thread thread1 = new Thread() {
			public void run() {

				try {


					SettingUtil.initNetwork(GBClientLoginActivity.this);

					String strUrl = "https://server.example/gc/app/GCMLoginSignup.pcms";
					HttpURLConnection con = SettingUtil.openConnection(strUrl);

					con.setReadTimeout(15000);
					con.setConnectTimeout(15000);
					con.setRequestMethod("POST");
					con.setDoInput(true);
					con.setDoOutput(true);

					String strLang = "";
					switch(SettingUtil.getLanguageIndex(mContext)) {
						case 0: strLang = "kr"; break;
						case 1: strLang = "un"; break;
						case 2: strLang = "jp"; break;
						case 3: strLang = "cn"; break;
						case 4: strLang = "vt"; break;
						case 5: strLang = "id"; break;
					}

					HashMap<String, String> params = new HashMap<String, String>();
					
					String strRotated = rotateCharacters(mLoginID);
					
					Sha512Hasher sm = new Sha512Hasher();
					sm.GetSha512(strRotated);
					mLoginPW = sm.getResult();
					

					params.put("id", mLoginID);
					log(false, "Server_FaceBookLoginId : " + mLoginID);
					params.put("password", mLoginPW);
					log(false, "Server_password : ***");
					params.put("ctn", SettingUtil.getPhoneNumber(mContext));
					params.put("type", "1");
					params.put("ncode", SettingUtil.getNationCode(mContext));
					params.put("lang", strLang);
					TelephonyManager mTM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					params.put("roaming", mTM.isNetworkRoaming() ? "1" : "0");
					params.put("encoding", "1");
					
					params.put("edata", mLoginID);
					log(false, "Server_edata : " + SettingUtil.encryptData(mLoginID, GBContactsCountryProvider.getInstance().getProvisonKey("2")));
					
					if(!SettingUtil.getActivationCode(mContext).equals(""))
					{
						params.put("os", "1");
						params.put("code", SettingUtil.getActivationCode(mContext));
					}


					params.put("cdata", SettingUtil.encryptData(mIsRootingRandomCode, GBContactsCountryProvider.getInstance().getProvisonKey("2")));
					
				
					params.put("fdata", mAccessToken);
					log(false, "Server_AccessToken : ***");
				
					if(Build.VERSION.SDK_INT < 10){
						params.put("adata", mTM.getDeviceId());
					}else{
						params.put("adata", Settings.Secure.getString(getBaseContext().getContentResolver(),
								Settings.Secure.ANDROID_ID));
					}

					params.put("deviceOs", "Android " + android.os.Build.VERSION.RELEASE);
					log(false, "deviceOs : Android " + android.os.Build.VERSION.RELEASE);

					String strMac = "";
					if(Build.VERSION.SDK_INT >= 23) {
						strMac = SettingUtil.getMarshmallowMacAddress();
					} else {
						WifiManager mgr = (WifiManager) getSystemService(WIFI_SERVICE); 
						strMac = mgr.getConnectionInfo().getMacAddress();  
					}
					
					log(true ,"Signup !!!! bdata:"+strMac);
					params.put("bdata", strMac);

					OutputStream outs = null;
					try {
						outs = con.getOutputStream();
					} catch (javax.net.ssl.SSLHandshakeException eee) {
						SettingUtil.handleSslError(GBClientLoginActivity.this);
						
						strUrl = "https://server.example/gc/app/GCMLoginSignup.pcms";
						con = SettingUtil.openConnection(strUrl);
						con.setReadTimeout(15000);
						con.setConnectTimeout(15000);
						con.setRequestMethod("POST");
						con.setDoInput(true);
						con.setDoOutput(true);
						outs = con.getOutputStream();
					}

					


					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(outs, "UTF-8"));
					String strResult=SettingUtil.buildQueryString(params);
					writer.write(strResult);
					writer.flush();
					writer.close();
					outs.close();
					con.connect();
					
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						FaceBookLoginResult mFaceBookLoginResult = parseLoginResult2(con.getInputStream());
						
						Message msg = signup_handler.obtainMessage();
		                Bundle bundle = new Bundle();
		                
		                bundle.putString("CODE", mFaceBookLoginResult.code);
		                bundle.putString("MAC", mFaceBookLoginResult.mac);
		                bundle.putString("DETAIL_CODE", mFaceBookLoginResult.detailcode);
		                bundle.putString("CREDIT", mFaceBookLoginResult.credit);
		                bundle.putString("POINT", mFaceBookLoginResult.point);
		                bundle.putString("AGENT_CODE", mFaceBookLoginResult.agentcode);
		                bundle.putString("VIR_NUMBER", mFaceBookLoginResult.virnumber);
		                bundle.putString("LANG", mFaceBookLoginResult.lang);
		                bundle.putString("FAILCNT", mFaceBookLoginResult.failcnt); 
		                bundle.putString("LOGINABLE", mFaceBookLoginResult.loginable);
		                bundle.putString("GNRT", mFaceBookLoginResult.gnrt);     
		                                                              
		                msg.setData(bundle);
		                signup_handler.sendMessage(msg);
						
					} else {
						mHandler.sendEmptyMessage(4005);
					}
				} catch (Exception e) {		
					if(mProgressDialog != null && mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}	
					
					e.printStackTrace();
				}
			}
		};
		thread1.start();
	}
	
	
	private void searchIdCtn() {
		
		Thread thread = new Thread() {
			public void run() {
				try {	
					
					String userName = "";
					if(mDomainIndex != 0) {
						userName = mIdEditText.getText().toString() + "@" + mDomains[mDomainIndex];		
						log(false, "UsrId : " + userName);
					}
					else {
						userName = mIdEditText.getText().toString() + "@" + mDomainEditText.getText().toString();
						log(false, "UsrId : " + userName);
					}

					SettingUtil.initNetwork(GBClientLoginActivity.this);

					String strUrl = "https://server.example/gc/app/GCMIdCtnSearch.pcms";
					HttpURLConnection con = SettingUtil.openConnection(strUrl);

					con.setReadTimeout(15000);
					con.setConnectTimeout(15000);
					con.setRequestMethod("POST");
					con.setDoInput(true);
					con.setDoOutput(true);

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("searchword", userName);
					params.put("type", "1");
					params.put("ctn", SettingUtil.getPhoneNumber(GBClientLoginActivity.this));
					
				
					OutputStream outs = null;
					try{
					 outs = con.getOutputStream();
					 }catch( javax.net.ssl.SSLHandshakeException ee){
						 SettingUtil.handleSslError(GBClientLoginActivity.this);
						 
						 strUrl = "https://server.example/gc/app/GCMIdCtnSearch.pcms";
							con = SettingUtil.openConnection(strUrl);
							con.setReadTimeout(15000);
							con.setConnectTimeout(15000);
							con.setRequestMethod("POST");
							con.setDoInput(true);
							con.setDoOutput(true);
							outs = con.getOutputStream();
					 }

					


					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(outs, "UTF-8"));
					
					String strResult=SettingUtil.buildQueryString(params);
					
					writer.write(strResult);
					writer.flush();
					writer.close();
					outs.close();
					con.connect();
				
					
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						String strValidationCode = parseValidationCode(con.getInputStream());
						
						Message msg = handler.obtainMessage();
		                Bundle bundle = new Bundle();
		                bundle.putString("CODE", strValidationCode);
		                msg.setData(bundle);
		                validationhandler.sendMessage(msg);
						
					} else {
						mSignupBtn.setEnabled(true);
					}
					 
					
					con.disconnect();
				} catch (Exception e) {		
					e.printStackTrace();
					mHandler.sendEmptyMessage(4005);
					mSignupBtn.setEnabled(true);
				}
			}
		};
		thread.start();
	}
	
	private void loginProcess3() {
		if(mIsRooting.equals("Y")){
			mHandler.sendEmptyMessage(4099);
			log(true ,"루팅 사용자로 판된되어 로그인이 차단 되었습니다.");
		}
		
		log(true ,"loginProcess() start !!!!");

		Thread thread1 = new Thread() {
			public void run() {

				try {

					Sha512Hasher sm = new Sha512Hasher();						
					sm.GetSha512(mPasswordEditText.getText().toString());
					mLoginPW = sm.getResult();
					

					SettingUtil.initNetwork(GBClientLoginActivity.this);

					String strUrl = "https://server.example/gc/app/GCMLoginSignup.pcms";
					HttpURLConnection con = SettingUtil.openConnection(strUrl);

					con.setReadTimeout(15000);
					con.setConnectTimeout(15000);
					con.setRequestMethod("POST");
					con.setDoInput(true);
					con.setDoOutput(true);

					HashMap<String, String> params = new HashMap<String, String>();
					if (!SettingUtil.isLoggedIn(mContext)) {
						mLoginID = "";
						if (mDomainIndex != 0) {
							mLoginID = mIdEditText.getText().toString() + "@" + mDomains[mDomainIndex];
						} else {
							mLoginID = mIdEditText.getText().toString() + "@" + mDomainEditText.getText().toString();
						}
					}

					String strLang = "";
					switch(SettingUtil.getLanguageIndex(mContext)) {
						case 0: strLang = "kr"; break;
						case 1: strLang = "un"; break;
						case 2: strLang = "jp"; break;
						case 3: strLang = "cn"; break;
						case 4: strLang = "vt"; break;
						case 5: strLang = "id"; break;
					}

					params.put("id", mLoginID);
					log(false, "Server_id : " + mLoginID);
					params.put("password", mLoginPW);
					log(false, "Server_pw : ***");
					params.put("ctn", SettingUtil.getPhoneNumber(mContext));
					log(false, "getCtn_1 : " + SettingUtil.getPhoneNumber(mContext));
					params.put("type", "3");
					params.put("ncode", SettingUtil.getNationCode(mContext));
					log(false, "getCtn_11 : " + SettingUtil.getNationCode(mContext));
					params.put("lang", strLang);
					params.put("cdata", mIsRootingRandomCode);	
					SettingUtil.encryptData(mIsRootingRandomCode, GBContactsCountryProvider.getInstance().getProvisonKey("2"));
					
					TelephonyManager mTM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					params.put("roaming", mTM.isNetworkRoaming() ? "1" : "0");	

					params.put("deviceOs", "Android " + android.os.Build.VERSION.RELEASE);
					log(false, "deviceOs : Android " + android.os.Build.VERSION.RELEASE);
					

					OutputStream outs = null;
					try{
					 outs = con.getOutputStream();
					 }catch( javax.net.ssl.SSLHandshakeException ee){
						 SettingUtil.handleSslError(GBClientLoginActivity.this);
	
						 
						 strUrl = "https://server.example/gc/app/GCMLoginSignup.pcms";
							con = SettingUtil.openConnection(strUrl);
							con.setReadTimeout(15000);
							con.setConnectTimeout(15000);
							con.setRequestMethod("POST");
							con.setDoInput(true);
							con.setDoOutput(true);
							outs = con.getOutputStream();
					 }

					


					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(outs, "UTF-8"));
					
					String strResult=SettingUtil.buildQueryString(params);
					
					writer.write(strResult);
					writer.flush();
					writer.close();
					outs.close();
					con.connect();
					
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						LoginResult mLoginResult = parseLoginResult(con.getInputStream());
						Log.d("Logout", "Logout : " + "code - " + mLoginResult.code + ", detailcode - " + mLoginResult.detailcode);

						requestLogin();			

					} else {
						Log.d("Logout", "Logout : " + "Not HTTP OK!!!");
						requestLogin();
					}
				} catch (Exception e) {		
					e.printStackTrace();
					requestLogin();
				}
			}
		};
		thread1.start();
	}
}
