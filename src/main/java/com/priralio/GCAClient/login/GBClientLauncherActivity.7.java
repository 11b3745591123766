package com.priralio.GCAClient.login;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import com.facebook.Session;
import com.priralio.GCAClient.DialtactsActivity;
import com.priralio.GCAClient.GCAClientNotiReceiver;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.ui.CallLauncher;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.HashMap;
import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GBClientLauncherActivity extends Activity {
		
	private Context mContext;
	private int mCheckPermissionCount;

	private String mLoginID;
	
	private Intent mDirectCallIntent;

	private final Handler pushMessageListHandler;
	
	private class FaceBookLoginResult{

		String fbPwYn;
		String GashRegYn;
		
		public FaceBookLoginResult(String code, String mac,
				String detailcode, String credit, String point,
				String agentcode, String virnumber, String lang,
				String failcnt, String loginable, String gnrt, String fbpYn, String gashRegYn) {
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
			this.fbPwYn = fbpYn;
			this.GashRegYn = gashRegYn;
		}
		
		String code; // 호출결과
		String mac; // 계정 토큰값
		String detailcode; // detailcode
		String credit; // 포인트
		String point; // 멤버십적립 포인트
		String agentcode; // 대리점코드
		String virnumber; // 가상번호
		String lang; // 고객언어
		String failcnt; // 계정 실패 회수
		String loginable; // 다음 로그인 가능한 회수.(계정 잠금시)
		String gnrt; // 인증번호 자리수
	}
	
	private FaceBookLoginResult parseLoginResult2(InputStream inputStream) {

		// This default is what callers get if parsing throws: code "failure", failcnt "0",
		// loginable "30". Values already saved through SettingUtil before the exception stay
		// saved, even though the returned result is the default.
		FaceBookLoginResult resultdata =  new FaceBookLoginResult("failure", "", "", "" , "", "", "", "", "0", "30", "", "","");
		
		String code = "failure";
		String mac = "";
		String detail_code = "";
		String credit = "";
		String point = "";
		String agent_code = "";
		String vir_number = "";
		String lang = "";
		String failcnt = "0";
		String loginable = "30";
		String gnrt = "";
		String fbPwYn = ""; // facebook 비밀번호 유무
		String GashRegYn ="";
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new InputStreamReader(inputStream));

			int event = parser.next();

			while (event != XmlPullParser.END_DOCUMENT) {

				// getName() returns null for text and document events, so every branch checks for
				// null. Tag names are matched exactly and case-sensitively, and if a tag appears
				// more than once, the last value wins.
				String tag = parser.getName();
				if (tag != null && tag.equals("code")) {
					// nextText() leaves the parser on the END_TAG, and parser.next() at the bottom
					// of the loop then moves past it.
					code = parser.nextText();
					log(true,"code :" + code);
				}else if (tag != null && tag.equals("detailcode")) {
					detail_code = parser.nextText();
					log(true,"detail_code :" + detail_code);
				}else if (tag != null && tag.equals("mac")) {
					mac = parser.nextText();
					log(true,"mac :" + mac);
				}else if (tag != null && tag.equals("credit")) {
					credit = parser.nextText();
					log(true,"credit :" + credit);				
				}else if (tag != null && tag.equals("point")) {
					point = parser.nextText();
					log(true,"point :" + point);
				}else if (tag != null && tag.equals("agentcode")) {
					agent_code = parser.nextText();
					log(true, "agent_code :" + agent_code);
				}else if (tag != null && tag.equals("virnumber")) {
					vir_number = parser.nextText();
					log(true,"vir_number :" + vir_number);
				}else if (tag != null && tag.equals("lang")) {
					lang = parser.nextText();
					log(true,"lang :" + lang);
				}else if (tag != null && tag.equals("failcnt")) {
					failcnt = parser.nextText();
					log(true,"failcnt :" + failcnt);
				}else if (tag != null && tag.equals("loginable")) {
					loginable = parser.nextText();
					log(true,"loginable :" + loginable);
				}else if (tag != null && tag.equals("gnrt")) {	
					gnrt = parser.nextText();
					log(true,"gnrt :" + gnrt);
				}
				else if (tag != null && tag.equals("fbPwYn")) {
					fbPwYn = parser.nextText();
					// Unlike the fields returned in the result, this value is persisted as soon as
					// its tag is read.
					SettingUtil.saveFbPwYn(mContext, fbPwYn);
					log(true,"fbPwYn :" + fbPwYn);
				}
				else if (tag != null && tag.equals("homeCallYn")) {
					//In-call 연동 요청값
					String homeCallYn = parser.nextText();
					log(true,"homeCallYn :" + homeCallYn);
					SettingUtil.saveHomeCallYn(mContext, homeCallYn);
				}
				else if (tag != null && tag.equals("oflnNcode")) {
					//In-call 국가코드
					String oflnNcode = parser.nextText();
					log(true,"oflnNcode :" + oflnNcode);
					SettingUtil.saveOflnNcode(mContext, oflnNcode);
				}
				else if (tag != null && tag.equals("oflnCtn")) {
					//In-call 국가전화번호
					String oflnCtn = parser.nextText();
					log(true,"oflnCtn :" + oflnCtn);
					SettingUtil.saveOflnCtn(mContext, oflnCtn);
				}
				else if (tag != null && tag.equals("cupnChrgYn")) {
					//GASH 쿠폰잔액 Y(증표수신 x)|N(증표수신 o)
					String CupnChrgYn = parser.nextText();

					// Anything other than exactly "Y", including null, stores false.
					if(CupnChrgYn != null && CupnChrgYn.equals("Y"))
						SettingUtil.saveCupnChrgYn(mContext, true);
					else
						SettingUtil.saveCupnChrgYn(mContext, false);

					log(false,"cupnChrgYn :" + CupnChrgYn);

				}
				else if (tag != null && tag.equals("AgentYn")) {
					//대리점 조회 Y(ON) | N(OFF)
					String AgentYn = parser.nextText();
					
					log(false,"AgentYn :" + AgentYn);
	
					// Values other than "Y" or "N" leave the stored setting unchanged.
					if(AgentYn != null && AgentYn.equals("Y")){
						SettingUtil.saveAgentYn(mContext, true);
					}
					else if(AgentYn != null && AgentYn.equals("N")){
						SettingUtil.saveAgentYn(mContext, false);
					}

				}
				else if (tag != null && tag.equals("GashRegYn")) {
					GashRegYn = parser.nextText();
					log(false,"GashRegYn :" + GashRegYn);
					
					// Compared case-insensitively, unlike AgentYn; other values leave the stored
					// setting unchanged.
					if(GashRegYn != null && GashRegYn.equalsIgnoreCase("Y")){
						SettingUtil.saveGashRegYn(mContext, true);
					}
					else if(GashRegYn != null && GashRegYn.equalsIgnoreCase("N")){
						SettingUtil.saveGashRegYn(mContext, false);
					}
				}
				
				event = parser.next();
			}
			
			resultdata =  new FaceBookLoginResult(code, mac, detail_code, credit, point, agent_code, vir_number, lang, failcnt, loginable, gnrt, fbPwYn, GashRegYn);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultdata;
	}
	
	/**
	 * Undoes the text rotation. The two halves are swapped first, then letters are rotated by 13
	 * within their own case and digits by 5. Any other character passes through unchanged. Both
	 * rotations are their own inverse.
	 */
	private String decodeRotatedText(String encStr) {
		  String str = "", decStr = "", RotatedStr = "";
		  char decchar = 0;
		  int i = 0;
		  // Integer division rounds down, so for odd lengths the second half is the longer one:
		  // "abcde" has pos 2 and becomes "cdeab" before the character rotation.
		  int pos = encStr.length()/2;
		  int length = encStr.length();

		  RotatedStr = encStr.substring(0,pos);
		  encStr = encStr.substring(pos,length)+RotatedStr;

		  char[] ch = encStr.toCharArray();
		  for(i = 0; i < length; i++) {

		    decchar = ch[i];

		    if((decchar >= 'A') && (decchar <= 'Z'))
		    {
		      if(decchar >= 'N') decchar -= 13;
		      else decchar +=13;

		    } else if((decchar >= 'a') && (decchar <= 'z')) {

		      if(decchar >= 'n') decchar -= 13;
		      else decchar+=13;

		    } else if((decchar >= '0') && (decchar <= '9') ){

		      if(decchar >= '5') decchar -= 5;
		      else decchar+=5;

		    }
		    str = String.valueOf(decchar);
		    decStr += str;
		  }
		  return decStr;

	}
	
	/**
	 * Checks permissions one at a time in a fixed order. At the first missing permission it
	 * requests only that one, stores false for it, counts the attempt and returns. So the login
	 * step at the end runs only when every listed permission is granted, or below API 23. The
	 * request codes do not follow the check order: CALL_PHONE uses 0 and READ_CONTACTS uses 1.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void checkPermissions(){		
		//동적 권한 체크/요청 기능은 M(23) 버전 이상에서만 동작한다.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				//valid check for contact permission
				if (checkSelfPermission(Manifest.permission.READ_CONTACTS)
						!= PackageManager.PERMISSION_GRANTED) {
					
					requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
					// The stored flag is false right after a request is issued; the user's answer
					// is not known here.
					SettingUtil.saveContactsPermission(mContext,false);
					mCheckPermissionCount++;		    	
			    	return;		    	
					
				}else
				{
					SettingUtil.saveContactsPermission(mContext, true);
					//check for CALL permission
					if ( checkSelfPermission ( Manifest.permission.CALL_PHONE )
							!= PackageManager.PERMISSION_GRANTED ){
						
						requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 0);
						SettingUtil.saveCallPhonePermission(mContext,false);
						mCheckPermissionCount++;
				    	return;
					}else
					{
						SettingUtil.saveCallPhonePermission(mContext,true);	
						//check for WRITE_EXTERNAL_STORAGE permission
						if( checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE )
								!= PackageManager.PERMISSION_GRANTED ){
						
							requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
							SettingUtil.saveStoragePermission(mContext,false);
							mCheckPermissionCount++;
					    	return;
						}else
						{
							SettingUtil.saveStoragePermission(mContext,true);
							//check for RECORD_AUDIO permission
							if( checkSelfPermission( Manifest.permission.RECORD_AUDIO )
									!= PackageManager.PERMISSION_GRANTED ){
							
								requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 3);
								SettingUtil.saveRecordAudioPermission(mContext,false);
								mCheckPermissionCount++;
						    	return;
							}else
							{
								SettingUtil.saveRecordAudioPermission(mContext,true);
								//check for READ_SMS permission
								if( checkSelfPermission( Manifest.permission.READ_SMS )
										!= PackageManager.PERMISSION_GRANTED ){
								
									requestPermissions(new String[]{Manifest.permission.READ_SMS}, 4);
									SettingUtil.saveReadSmsPermission(mContext,false);
									mCheckPermissionCount++;
							    	return;
								}else
								{
									SettingUtil.saveReadSmsPermission(mContext, true);
									//check for RECEIVE_SMS permission
									if( checkSelfPermission( Manifest.permission.RECEIVE_SMS )
											!= PackageManager.PERMISSION_GRANTED ){
									
										requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, 5);
										SettingUtil.saveReceiveSmsPermission(mContext,false);
										mCheckPermissionCount++;
								    	return;
									}else
									{
										SettingUtil.saveReceiveSmsPermission(mContext, true);
										//check for WAKE_LOCK permission
										if( checkSelfPermission( Manifest.permission.WAKE_LOCK )
												!= PackageManager.PERMISSION_GRANTED ){
										
											requestPermissions(new String[]{Manifest.permission.WAKE_LOCK}, 6);
											SettingUtil.saveWakeLockPermission(mContext,false);
											mCheckPermissionCount++;
											return;
										}else
										{
											SettingUtil.saveWakeLockPermission(mContext,true);	
											//check for INTERNET permission
											if( checkSelfPermission( Manifest.permission.INTERNET )
													!= PackageManager.PERMISSION_GRANTED ){
												
												requestPermissions(new String[]{Manifest.permission.INTERNET}, 7);
												SettingUtil.saveInternetPermission(mContext,false);
												mCheckPermissionCount++;
												return;
											}else
											{
												SettingUtil.saveInternetPermission(mContext,true);
											}
											
										}
										
									}
									
								}
								
							}
							
						}
						
					}				
		    	
				}
						
		}else{
			
			log(false,"CheckPermission : 퍼미션 사용 허용!!");
			
		}

		if (1 != 0) {
			boolean isFirstTime = SettingUtil.isFirstTime(mContext);
			log(false, "get_isfirstTime_1 : " + isFirstTime);

			//동적권한이 모두 획득된 후 최초 실행여부에 따라 로그인 및 푸시서비스등록 로직을 수행한다.
			if( isFirstTime ){				
				// A first run goes through number verification; later runs reuse the stored push
				// country code and number.
				this.checkCtnProcess();
			}
			else if( !isFirstTime ){
				checkUserExist(SettingUtil.getServerPushNCode(mContext),SettingUtil.getServerPushCtn(mContext));
			}
		}
	}
	
	/**
	 * Network I/O runs on a new thread. It posts receiverId with mLoginID, using 15 s connect and
	 * read timeouts.
	 */
	private void requestPushMessageList() {
		log(true,"get Push Message list !! ");
		Thread nThread = new Thread() {
			@Override
			public void run() {

				try {
					SettingUtil.prepareNetwork(GBClientLauncherActivity.this);
					String urlPath = "https://pcms.example/gc/app/GCMPushMessageList.pcms";
					HttpURLConnection conn;
					
					conn = SettingUtil.openConnection(urlPath);
					
					conn.setReadTimeout(1000*15); // milliseconds
					conn.setConnectTimeout(1000*15); // milliseconds
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);
					
					HashMap<String, String> params = new HashMap<>();

					params.put("receiverId", mLoginID);

					OutputStream outputstream;
					// Only opening the output stream is retried, and only once, after an SSL
					// handshake failure. A second failure falls through to the outer catch.
					try {
						outputstream = conn.getOutputStream();
					} catch (SSLHandshakeException e) {
						// Retry once with a fresh connection after the SSL handshake failure
						SettingUtil.handleSslError(GBClientLauncherActivity.this);
						conn = SettingUtil.openConnection(urlPath);
						conn.setReadTimeout(1000*15); // milliseconds
						conn.setConnectTimeout(1000*15); // milliseconds
						conn.setRequestMethod("POST");
						conn.setDoInput(true);
						conn.setDoOutput(true);
						outputstream = conn.getOutputStream();
					}
					
					// The body is written and the streams closed before connect() and
					// getResponseCode().
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputstream, "UTF-8"));
					writer.write(SettingUtil.buildQueryString(params));
					writer.flush();
					writer.close();
					outputstream.close();

					conn.connect();

					int responseCode=conn.getResponseCode();  // To Check for 200
					// A non-200 response sends no handler message and does not reach the fallback
					// navigation in the catch block.
					if (responseCode == 200) {
						String code = parsePushMessageList(conn.getInputStream());

						Message msg = pushMessageListHandler.obtainMessage();

						Bundle b = new Bundle();
						// The parsed result travels to pushMessageListHandler under the key
						// "CODE".
						b.putString("CODE", code);
						msg.setData(b);

						pushMessageListHandler.sendMessage(msg);
					}

					conn.disconnect();

				} catch (Exception e) {

					e.printStackTrace();
			    	
					// Any exception in the request leads here. The badge count is stored, then the
					// app opens either the dialer or the pending direct call, and this activity
					// finishes. This code runs on the worker thread.
					SettingUtil.setBadgeCount(mContext, GCAClientNotiReceiver.mBadgeCount);
			    	if(mDirectCallIntent == null){
			    		Intent intent = new Intent(GBClientLauncherActivity.this,DialtactsActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    		intent.putExtra("needNoti", false);
			    		startActivity(intent);
			    	}else{

		    			String strCountryNumber = mDirectCallIntent.getStringExtra("countryNumber");
		    			String strCountryCode = mDirectCallIntent.getStringExtra("countryCode");
		    			String strCalleeAccount = mDirectCallIntent.getStringExtra("calleeAccount");
		    			String strCalleeGB = PhoneNumberUtils.getNumberFromIntent(mDirectCallIntent,getApplicationContext());
		    			
		    			// The direct-call flag is cleared before the call is started.
		    			CallLauncher.setDirectCallFlag(false);
		    			CallLauncher.startDirectCall(GBClientLauncherActivity.this, 0, 
		    					strCountryNumber,
		    					strCountryCode,
		    					strCalleeGB,
		    					strCalleeAccount);
		    			
			    	}
			    	
			    	finish();			
				}
			}   	
		};		
		nThread.start();
	}
	  


	private void logoutFacebookSession(){
		// Nothing happens when there is no active session or it is already closed.
		Session session = Session.getActiveSession();

		if (session != null && !session.isClosed()) {


			session.closeAndClearTokenInformation();

			Session.getActiveSession().close();
			Session.setActiveSession(null);

			log(false,"Logout.......");

		}
	}
	
	/**
	 * Returns true only if the mobile network, or failing that WiMAX, reports connected. A missing
	 * ConnectivityManager or any exception yields false.
	 */
	boolean ChkConnectMobile(){
		boolean isMobileConnected = false;
		
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if(cm != null){
			try{
				NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	            isMobileConnected = ni.isConnected();

	            if(!isMobileConnected){ 
	                ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
	                isMobileConnected = ni.isConnected();
	            }
			} catch(Exception e){	
			}			
		}		
		return isMobileConnected;
	}
	
	
}
