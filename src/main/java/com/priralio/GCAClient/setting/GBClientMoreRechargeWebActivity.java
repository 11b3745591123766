/*
 * Shows a recharge web page in a WebView by POSTing the launching intent's parameter string, then
 * reports whether the user's credit changed. The page calls close_WV through the JavaScript
 * bridge, which starts a background POST of the user id and stored password and parses the XML
 * reply. sendHandler gets the parsed values on the main thread, updates the user info provider
 * when the credit differs, and finishes with FLAG_COMPLETE or FLAG_FAIL. Failures go to mHandler,
 * which shows a network error dialog now or, if the activity is paused, replays it from onResume.
 * mIsbackpress blocks the back key from close_WV until either handler runs.
 */
package com.priralio.GCAClient.setting;

import android.annotation.SuppressLint;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.service.LogHelper;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class is display WebView for recharge
 * 
 *
 */
public class GBClientMoreRechargeWebActivity extends Activity implements
		View.OnClickListener {

	// Debugging
    private static final String TAG = GBClientMoreRechargeWebActivity.class.getSimpleName();

    private WebView mWebView;
    private Dialog mProgressDialog;
	/**
	 * Form body posted to the first page; it must be present, because initWebView calls getBytes
	 * on it.
	 */
	private String mParam;
	
	private ProgressBar mProgressBar;
	private ImageView mBackBtn;
	private Context mContext;
	/**
	 * Set by close_WV and cleared by both handlers, so back is ignored only while a credit request
	 * is in flight.
	 */
	private boolean mIsbackpress = false;
	
	final String LoginPassWordProjection[] = { "user_password" };
	private String mUserId;
	private String mLoginPW;
	/**
	 * Credit known to the caller (0 if the extra is absent); a different server value means the
	 * recharge changed the balance.
	 */
	private float mCreditVal;
	/**
	 * Used as activity result codes; FLAG_FAIL equals the default cancelled result, so callers see
	 * the same code when the back button closes the screen.
	 */
	private static final byte FLAG_FAIL  = 0;
	private static final byte FLAG_COMPLETE = 1;
	
	private final int REQUEST_FAILED_MESSAGE = 4000;
	
	private boolean isForeground = false;
	/**
	 * Message id of a failure dialog that arrived while paused; 0 means nothing is pending.
	 */
	private int mMissedDialog = 0;
	private boolean mIsTaiwanPayment;
	
	/**
	 * create the Activity
	 *
	 * @param none
	 * @return none
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingUtil.applyLocale(this);
		
		// Base context used for toasts, the network check and the provider update in sendHandler.
		mContext = getBaseContext();
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.more_recharge_web);
		
		Intent intent = getIntent();
		
		intent.getAction();
		
		mParam = intent.getStringExtra("param");
		mUserId = intent.getStringExtra("userid");
		mCreditVal = intent.getFloatExtra("credit", 0);
		mIsTaiwanPayment = intent.getBooleanExtra("IsTaiwanPayment", false);
		
		// Runs after the extras are read because it posts mParam and builds the query from mUserId
		// right away.
		initWebView();
		
		// Read before any credit request can start, since that request only begins when the loaded
		// page calls close_WV.
		mLoginPW = readLoginPassword();
		logDebug(false, "LoginPW : ****");
		
	}
	
	/**
	 * Walks every parse event and keeps the text of the last code, credit and point elements, e.g.
	 * <r><code>success</code><credit>12.5</credit><point>3</point></r> gives ("success", "12.5",
	 * "3"). Text events have a null name, hence the null checks. If parsing throws, the defaults
	 * ("failure", "", "") are returned and any values read so far are dropped.
	 */
	private InfoResult parseCreditInfo(InputStream is) {
		String code = "failure";
		String credit = "";
		String point = "";
		InfoResult infoResult = new InfoResult(code, credit, point);
		
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance()
					.newPullParser();
			parser.setInput(new InputStreamReader(is));

			for (int eventType = parser.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				String tagName = parser.getName();
				if (tagName != null && tagName.equals("code")) {
					code = parser.nextText();
					logDebug(true, "GCM_CREDITINFO_URL code :" + code);
				} else if (tagName != null && tagName.equals("credit")) {
					credit = parser.nextText();
					logDebug(true, "credit :" + credit);
				} else if (tagName != null && tagName.equals("point")) {
					point = parser.nextText();
					logDebug(true, "point :" + point);
					
				}
			}
			infoResult = new InfoResult(code, credit, point);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infoResult;
	
	}
	
	/**
	 * Plain holder for the three strings parsed from the credit reply.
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
	 * Init WebView
	 *
	 * @param none
	 * @return none
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "SetJavaScriptEnabled" })
	@SuppressWarnings("deprecation")
	private void initWebView() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.title_bar);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		// Repeats the bitmap horizontally so the title bar fills its width.
		bd.setTileModeX(Shader.TileMode.REPEAT);
		linearLayout.setBackgroundDrawable(bd);
		
		mWebView = (WebView) findViewById(R.id.rechargeWebView);
		// JavaScript is required for the page to reach the LGMOBILE bridge below.
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		
		mWebView.setWebViewClient(new WebViewClientClass()); // 새창열기 없이 웹뷰내에서
                                             // 다시열기
    
		mWebView.addJavascriptInterface(mWebviewJavaScriptIF, "LGMOBILE");
	
		mWebView.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// Returning true suppresses WebView's own dialog; when paused no dialog is shown,
				// so the alert is only answered while in the foreground.
				if(isForeground) {
					new AlertDialog.Builder(view.getContext())
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									result.confirm();
								}
							})
							.setCancelable(false)
							.create()
							.show();
				}
				return true;
			}
	    
			// Same pattern as onJsAlert, with OK confirming and Cancel cancelling the page's
			// confirm() call.
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				if(isForeground) {
			        new AlertDialog.Builder(view.getContext())
			            .setMessage(message)
			            .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                    result.confirm();
			                }
			            })
			            .setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                    result.cancel();
			                }
			            })    
			            .setCancelable(false)
			            .create()
			            .show();
				}
				return true;
			}

			public void onProgressChanged(WebView view, int progress) {
				mProgressBar.setProgress(progress);
		        // Hides the bar at 100 percent and shows it for any partial progress.
		        if(progress == 100) {
		        	mProgressBar.setVisibility(View.GONE);
		        } else {
		        	mProgressBar.setVisibility(View.VISIBLE);
		        }
		    }					
		});
		
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				mProgressBar.setVisibility(ProgressBar.INVISIBLE);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				
				mProgressBar.setVisibility(ProgressBar.VISIBLE);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Concatenating with "" turns a null description into the text "null" instead of
				// failing.
				Toast.makeText(mContext, "" + description, Toast.LENGTH_SHORT)
						.show();
			}

		});
		
		// Non-cancellable wheel shown while the credit request runs; the key listener swallows the
		// first press of the search key so it cannot affect the dialog.
		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
		mProgressDialog.addContentView(new ProgressBar(this),
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_SEARCH)
						&& (event.getRepeatCount() == 0)) {
					return true;
				}

				return false;
			}
		});
		
		// 캐시파일삭제
		mWebView.clearHistory();
		// Drops cached pages so the recharge page is fetched fresh each time.
		mWebView.clearCache(true);
		mWebView.clearView();
    
		// 쿠키 초기화
		CookieSyncManager cookieSyncManager = CookieSyncManager
				.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Clears session cookies before the first POST, so no earlier session carries over; sync
		// pushes the change to storage.
		cookieManager.removeSessionCookie();
		cookieSyncManager.sync();
		// Encoded with the platform default charset.
		byte[] postData = mParam.getBytes(); // param POST Data byte[] 변환
		
		// Taiwan payments with a network connection go to the partner page, with the user id and
		// decrypted phone number URL-encoded in the query; every other case posts to the default
		// recharge login page.
		if(SettingUtil.isNetworkConnected(mContext) && mIsTaiwanPayment) {
			if("https://server.example".equals("http://server-dev.example")) {
				mWebView.postUrl("http://gci.partner.example/recharge.jsp?userid=" + SettingUtil.urlEncode(mUserId) +"&userCTN="+ SettingUtil.urlEncode(SettingUtil.getDecryptedCtnNumber(mContext)), postData);
			}else {
				mWebView.postUrl("http://gci.partner.example/gashRecharge.jsp?userid=" + SettingUtil.urlEncode(mUserId) +"&userCTN="+ SettingUtil.urlEncode(SettingUtil.getDecryptedCtnNumber(mContext)), postData);
			}
		}else {
			mWebView.postUrl("https://www.recharge.example/wb/cmmn/UGLlgin.uglobal", postData);
		}
		
		
	}
	
	/**
	 * WebView Client class
	 *
	 * @param none
	 * 
	 */
	private class WebViewClientClass extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Keeps link navigation inside this WebView instead of handing the URL to another app.
			view.loadUrl(url);
			return true;
		}
	}
	
	
	private WebviewJavaScriptIF mWebviewJavaScriptIF = new WebviewJavaScriptIF();
	
	
	private class WebviewJavaScriptIF {
		@JavascriptInterface
		public void close_WV()
		{
			logDebug(true, "close_WV:::::::::::::!!!!");
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			{
				logDebug(false, "SDK_Version : Not kitcat~!!! ");
				logDebug(false, "SDK_Version : " + Build.VERSION.SDK_INT);
				mHandler.post(new Runnable() {
					public void run() {
						mProgressDialog.show();
					}
				});
			}
			
			mIsbackpress = true;
			requestCreditInfo();
		}

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// isForeground decides whether dialogs are shown now or deferred.
		isForeground = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		
		// Replays a failure dialog that was deferred while paused; mHandler resets the field once
		// it is shown.
		if(mMissedDialog != 0) {
			mHandler.sendEmptyMessage(mMissedDialog);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Dismisses the wheel so it does not outlive the destroyed window.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Returns user_password from the first row of the user info provider, or "" when the query
	 * returns no cursor or no rows.
	 */
	private String readLoginPassword() {
		String userPassword = "";
		
		Cursor cursor = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, LoginPassWordProjection, null, null, null);
		if (null != cursor) {
			int userPasswordCol = cursor.getColumnIndex("user_password");
			if (cursor.moveToFirst() && 0 < cursor.getCount()) {
				userPassword = cursor.getString(userPasswordCol);
				logDebug(false, "UserPassword : ****");
			}
			cursor.close();
		}
		
		return userPassword;
	}
	
	/**
	 * Each call starts a new thread that POSTs the id and password as a form body with 15 second
	 * connect and read timeouts. HTTP 200 is parsed and sent as a Bundle to sendHandler; any other
	 * status or any exception ends in REQUEST_FAILED_MESSAGE.
	 */
	private void requestCreditInfo() {
		Thread th = new Thread() {
			public void run() {
				try {
					String serverUrl = "https://server.example/gc/app/GCMCreditInfo.pcms";
					HttpURLConnection url = SettingUtil.openConnection(serverUrl);
			
					url.setReadTimeout(15000);
					url.setConnectTimeout(15000);
					url.setRequestMethod("POST");
					url.setDoInput(true);
					url.setDoOutput(true);
					
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", mUserId);
					map.put("password", mLoginPW);
					logDebug(false, "Server_PassWord_" + 4 + " : ****");
					OutputStream os = url.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					// buildQueryString turns the map into the form body written as UTF-8.
					writer.write(SettingUtil.buildQueryString(map));
					writer.flush();
					writer.close();
					os.close();
			
					url.connect();
					int response = url.getResponseCode();// 서버 응답 코드
					if (response == HttpURLConnection.HTTP_OK) {
						InputStream is = url.getInputStream();// 서버에서
																// 읽어오기 위한
																// inputStream
																// 객체
						InfoResult result = parseCreditInfo(is);
						
						Message msg = sendHandler.obtainMessage();
						Bundle b = new Bundle();
						b.putString("CODE", result.code);
						b.putString("CREDIT", result.credit);
						b.putString("POINT", result.point);
						msg.setData(b);
						sendHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(REQUEST_FAILED_MESSAGE);
					}
					
					url.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					
					if (mProgressDialog != null) {
						if(mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}	
					mHandler.sendEmptyMessage(REQUEST_FAILED_MESSAGE);
				}
			}
		
		};
		th.start();
	}
  
 /**
  * Runs on the main thread because it is created with the activity. A success code must carry a
  * numeric credit, since it is parsed as a float. Example: mCreditVal 10.0 with server credit "15"
  * updates the row and returns FLAG_COMPLETE; "10" returns FLAG_FAIL; any code other than success
  * also returns FLAG_FAIL.
  */
 private final Handler sendHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String strCode = msg.getData().getString("CODE");
			String strCredit = msg.getData().getString("CREDIT");
			String strPoint = msg.getData().getString("POINT");
			
			mIsbackpress = false;
			
			if(strCode.equals("success")) {
				if (mProgressDialog != null) {
					if(mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}	
				
				float mNextCreditVal = Float.parseFloat(strCredit);
				
				if(mCreditVal != mNextCreditVal) {
					ContentValues values = new ContentValues();
					values.put("credit", strCredit);
					values.put("bonus_point", strPoint);
					// Updates only the row whose user_id matches this user, storing credit and
					// bonus points as the server's strings.
					mContext.getContentResolver().update(GBClientSettingDBProvider.CONTENT_URI_USERINFO, values, "user_id = ?", new String[] { String.valueOf(mUserId) });
					
					setResult(FLAG_COMPLETE);
					finish();
				}
				else {
					setResult(FLAG_FAIL);
					finish();
				}
			} else {
				if (mProgressDialog != null) {
					if(mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}	
				
				setResult(FLAG_FAIL);
				finish();
			}
		}
		
		
	};
	
	
	/**
	 * Handles only REQUEST_FAILED_MESSAGE: unblocks back, removes the wheel and builds the network
	 * error alert.
	 */
	private Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case REQUEST_FAILED_MESSAGE:
					mIsbackpress = false;
					if(mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					
					AlertDialog.Builder alert = new AlertDialog.Builder(GBClientMoreRechargeWebActivity.this);
					alert.setTitle(R.string.launcher_network_error);
					alert.setIcon(R.drawable.ic_dialog_menu_generic);
					alert.setMessage(R.string.login_server_no_response_summary);
					alert.setCancelable(false);
					
					alert.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					
					// A paused activity cannot show the alert, so the id is stored for onResume to
					// send again.
					if(isForeground) {
						alert.show();
						mMissedDialog = 0;
					}
					else {
						mMissedDialog = REQUEST_FAILED_MESSAGE;
					}
				
					break;
			}
		}
	};
	
	/**
	 * back button was clicked
	 *
	 * @param none
	 * @return none
	 */
	public void onBackPressed () {
		// While a credit request is pending, back is ignored so the result from sendHandler is not
		// lost.
		if(!mIsbackpress )
		{
			super.onBackPressed();
		}
	}
	
	/**
	 * Log
	 * @param isRealServer
	 * @param msg
	 */
	private static void logDebug(boolean isRealServer, String msg) {
		// The flag is passed through to LogHelper with this class's tag.
		LogHelper.logMessage(isRealServer, TAG, msg);
	}
	
	/*
	 * UI Click Lisnter
	 *
	 * @param View
	 * @return none
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.back_btn :
			{
				// Finishes without setting a result, so the caller receives the default cancelled
				// code.
				finish();
				break;
			}
			
			default:
				break;
		}
	}

}
