/*
 * Shows an info or event web page in a WebView, picking its address from how the activity was
 * launched and from the saved locale setting. onCreate decides between the normal page and a
 * banner URL taken from the intent. initViews then wires the progress indicators, clears WebView
 * history, cache and session cookies, and loads the page. A separate path posts a request to a
 * notice server on a worker thread: a successful XML reply reaches handler, which loads the info
 * page, and any exception reaches mHandler, which shows an error alert. isForeground and
 * mMissedDialog hold that alert while the activity is paused and replay it from onResume.
 */
package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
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

import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GBClientMoreInfoEventActivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = GBClientMoreInfoEventActivity.class.getSimpleName();
	private ImageView mBackBtn;
	private WebView mWebView;
	private Dialog mProgressDialog;
	private ProgressBar mProgressBar;
	private Context mContext;
	private String mBannerUrl = "";

	/**
	 * mAction becomes ACTION_BANNER only when onCreate sees the MORE_BANNER action, and initViews
	 * reads it to pick the page.
	 */
	final int ACTION_NORMAL = 0;
	final int ACTION_BANNER = 1;
	int mAction = ACTION_NORMAL;

	private final int REQUEST_FAILED_MESSAGE = 4000; // 서버 전송 실패
	private final int REQUEST_PROCESS = 4001;
	private boolean isForeground = false;
	/**
	 * Holds the message code of an alert that arrived while paused, or 0 when none is pending;
	 * onResume resends it to mHandler.
	 */
	private int mMissedDialog = 0;
	/**
	 * Built on the thread that constructs the activity, so the worker thread's result is handled
	 * on that thread. Only the code success loads the fixed info page, and any other code just
	 * closes the progress dialog.
	 */
	private final Handler handler = new Handler() { // 원격 정보 수신시 화면 갱신을
													// 위한 핸들러

		public void handleMessage( final Message m )
		{
			String code = m.getData().getString( "CODE" );
			String url = m.getData().getString( "URL" );
			if( code.equals( "success" ) )
			{
				if( mProgressDialog != null && mProgressDialog.isShowing() )
					mProgressDialog.dismiss();

				mWebView.loadUrl("https://www.callservice.example/wb/cmmn/info.page?mobileYn=Y");

			}
			else
			{
				if( mProgressDialog != null && mProgressDialog.isShowing() )
					mProgressDialog.dismiss();
			}

			return;
		}

	};
	private Handler mHandler = new Handler()
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			// REQUEST_PROCESS starts the network request. REQUEST_FAILED_MESSAGE closes the
			// progress dialog and shows the network error alert.
			switch( msg.what )
			{

				case REQUEST_PROCESS:
					requestEventInfo();
					break;
				case REQUEST_FAILED_MESSAGE:
					if( mProgressDialog != null && mProgressDialog.isShowing() )
						mProgressDialog.dismiss();
	
					AlertDialog.Builder alert = new AlertDialog.Builder(GBClientMoreInfoEventActivity.this);
					alert.setTitle(R.string.launcher_network_error);
					alert.setIcon(R.drawable.ic_dialog_menu_generic);
					alert.setMessage(R.string.info_event_fail);
					alert.setCancelable(false);
					alert.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();	
						}
					});
					// The alert is shown only while in the foreground, and showing it clears the
					// pending record. Otherwise it is recorded in mMissedDialog and shown from
					// onResume.
					if(isForeground == true){
						alert.show();
						mMissedDialog = 0;
					}else{
						mMissedDialog = REQUEST_FAILED_MESSAGE;
					}
					break;
	
				default:
					break;
			}
		}
	};

	private void initViews() {
		LinearLayout mtitle_bar = (LinearLayout) findViewById(R.id.title_bar);
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.top_bg);
		BitmapDrawable bmd = new BitmapDrawable(bitmap);
		bmd.setTileModeX(Shader.TileMode.REPEAT);
		mtitle_bar.setBackgroundDrawable(bmd);

		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.eventWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

		mWebView.setWebViewClient(new WebViewClientClass());

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(final WebView view, final int progress) {
				// WebChromeClient reports progress from 0 to 100; the bar hides at 100 and shows
				// for any lower value.
				mProgressBar.setProgress(progress);

				if (progress == 100) {
					mProgressBar.setVisibility(ProgressBar.GONE);
				} else {
					mProgressBar.setVisibility(ProgressBar.VISIBLE);
				}
			}
		});

		// This client shows the bar when a page starts and hides it when the page finishes,
		// alongside the progress updates above.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(final WebView view, final String url) {
				super.onPageFinished(view, url);
				mProgressBar.setVisibility(WebView.INVISIBLE);
			}

			@Override
			public void onPageStarted(final WebView view, final String url,
					final Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mProgressBar.setVisibility(WebView.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Concatenating with an empty string turns a null description into the text "null"
				// instead of failing.
				Toast.makeText(mContext, "" + description, Toast.LENGTH_SHORT)
						.show();
			}
		});

		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
		mProgressDialog.addContentView(new ProgressBar(this),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		mProgressDialog.setCancelable( false);
		// Consumes the first press of the search key (repeat count 0) while the wheel shows, and
		// passes on other keys and repeats. Back does not close the dialog because it is not
		// cancelable.
		mProgressDialog.setOnKeyListener( new DialogInterface.OnKeyListener()
		{

			@Override
			public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
			{
				if( keyCode == KeyEvent.KEYCODE_SEARCH )
				{
					if( event.getRepeatCount() == 0 )
						return true;
				}

				return false;
			}

		} );

		String locale = "";

		// Maps the stored locale index to the lang query value: index 2 gives lang=jp, indexes 1
		// and 5 both give en, and an unknown index leaves lang empty.
		switch( SettingUtil.getLocaleSet( mContext ) )
		{
			case 0:
				locale = "kr";
				break;
			case 1:
				locale = "en";
				break;
			case 2:
				locale = "jp";
				break;
			case 3:
				locale = "cn";
				break;
			case 4:
				locale = "vn";
				break;
			case 5: // 외국인
				locale = "en";
				break;
			default:
				break;
		}

		// Clearing history, cache and session cookies before loading means each opening starts
		// without pages or session state left from an earlier visit.
		mWebView.clearHistory();
		mWebView.clearCache( true );
		mWebView.clearView();
		
		CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		cookieSyncMngr.sync();

		// A banner launch uses its URL only when it is non-empty and is an http or https address
		// with a host; otherwise the localized info page loads. A banner URL that is used gets
		// mobileYn=Y appended, so a query of id=7 becomes id=7&mobileYn=Y.
		if(mAction == ACTION_BANNER){
			if(mBannerUrl.equals("") || !isWebUrl(mBannerUrl)){
				mWebView.loadUrl("https://www.callservice.example/wb/cmmn/info.page?lang="+locale+"&mobileYn=Y");
			} else{
				mWebView.loadUrl(Uri.parse(mBannerUrl).buildUpon()
						.appendQueryParameter("mobileYn", "Y").build().toString());
			}
		} else{
			mWebView.loadUrl("https://www.callservice.example/wb/cmmn/info.page?lang="+locale+"&mobileYn=Y");
		}
		

	}

	private static void log(boolean show, String msg) {
		LogHelper.logMessage( show, TAG, msg );
	}

	/**
	 * Returns true only for an http or https scheme, compared without regard to case, together
	 * with a host. A relative path has no scheme and fails, and so does a mailto address, which
	 * has no host.
	 */
	private static boolean isWebUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		return uri.getHost() != null
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
	}

	@Override
	public void onClick(View v) {
		switch( v.getId() )
		{
			case R.id.back_btn:
				finish();
				break;
		}
	}

	/**
	 * Loads every requested URL in this same WebView and reports it as handled, so links stay
	 * inside the activity.
	 */
	private class WebViewClientClass extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Holds the code and url values read from the server reply.
	 */
	private class RequestResult {
		String code, url;

		public RequestResult( String code, String url )
		{
			this.code = code;
			this.url = url;
		}
	};

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		SettingUtil.applyLocale(this);
		mContext = getBaseContext();

		// Window features must be requested before setContentView.
		getWindow().requestFeature(
				Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.more_info_event);
		// mAction and mBannerUrl are settled here before initViews, which reads them. A missing
		// bannerurl extra becomes an empty string, so the later equals check always has a value.
		Intent intent = getIntent();
		String action = intent.getAction();
		if (action != null
				&& action.equals("com.priralio.GCAClient.setting.action.MORE_BANNER")) {
			mAction = ACTION_BANNER;
			mBannerUrl = intent.getStringExtra("bannerurl");
			if (mBannerUrl == null)
				mBannerUrl = "";
		} else {
			mAction = ACTION_NORMAL;
			mBannerUrl = "";
		}

		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismissing here keeps a progress dialog that is still showing from outliving its
		// activity.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// Back steps through the WebView's own history first, and falls to the default behaviour
		// of closing the activity only when there is no earlier page.
		if( (keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack() )
		{
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown( keyCode, event );
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		isForeground = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		isForeground = true;
		// Replays an alert that arrived while the activity was paused.
		if(mMissedDialog != 0){
			mHandler.sendEmptyMessage(mMissedDialog);
		}
	}

	/**
	 * Starts from a failure result, so an empty stream or a parse error returns the code failure.
	 * The text of each element named code or url is read, and a later one overwrites an earlier
	 * one. Values found before an exception are dropped, because result is replaced only after the
	 * loop ends.
	 */
	private RequestResult parseResult(InputStream inputStream_A) {
		String code = "failure";
		String url = "";
		RequestResult result = new RequestResult(code, url);
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance()
					.newPullParser();
			parser.setInput(new InputStreamReader(inputStream_A));

			while (parser.next() != XmlPullParser.END_DOCUMENT)// DOCUMENT의
																// 끝에 이를때까지
			{
				String temp = parser.getName();

				if (temp != null && temp.equals("code")) {
					code = parser.nextText();
					log(true, "code :" + code);
				} else if (temp != null && temp.equals("url")) {
					url = parser.nextText();
					log(true, "url :" + url);
				}
			}// while
			result = new RequestResult(code, url);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Runs the request on a new thread because it blocks on network I/O for up to the 15 second
	 * timeouts.
	 */
	private void requestEventInfo()
	{
		Thread workerThread = new Thread()
		{
			public void run()
			{

				try
				{
					SettingUtil.installDefaultCertificate(GBClientMoreInfoEventActivity.this);
					
					HttpURLConnection conn = SettingUtil.openConnection("https://notice.example/gc/app/NoticeList.do");

					conn.setReadTimeout(15000);
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);


					HashMap<String, String> params = new HashMap<String, String>();

					switch (SettingUtil.getLocaleSet(mContext)) {
						case 0:
							break;
						case 1:
							break;
						case 2:
							break;
						case 3:
							break;
						case 4:
							break;
						case 5:
							break;
						default:
							break;
					}

					OutputStream os = null;
					
					// A TLS handshake failure while opening the output stream installs the server
					// certificate and retries once on a fresh connection with the same settings. A
					// second failure falls through to the outer catch.
					try {
						os = conn.getOutputStream();
					} catch (SSLHandshakeException sslEx) {
						SettingUtil.installServerCertificate(GBClientMoreInfoEventActivity.this);
						
						conn = SettingUtil.openConnection("https://notice.example/gc/app/NoticeList.do");
						
						conn.setRequestMethod("POST");
						conn.setReadTimeout(15000);
						conn.setConnectTimeout(15000);
						conn.setDoInput(true);
						conn.setDoOutput(true);
						
						os = conn.getOutputStream();
					}
					
					// The request body is the params map encoded by SettingUtil.buildQueryString
					// and written as UTF-8.
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.buildQueryString(params));
					writer.flush();
					writer.close();
					os.close();

					conn.connect();

					// 리턴된 결과 값 처리
					int resp = conn.getResponseCode();
					// Only a 200 reply is parsed and forwarded to handler; any other status sends
					// no message to either handler.
					if (resp == HttpURLConnection.HTTP_OK) {
						RequestResult result = parseResult( conn
								.getInputStream() );

						Message msg = handler.obtainMessage();
						Bundle data = new Bundle();
						data.putString("CODE", result.code);
						data.putString("URL", result.url);
						msg.setData(data);
						handler.sendMessage(msg);
					}

					conn.disconnect();

				}
				catch( Exception e )
				{
					// Any exception in the request, including a failed retry, is reported to
					// mHandler, which shows the network error alert on the thread that created it.
					e.printStackTrace();
					mHandler.sendEmptyMessage( REQUEST_FAILED_MESSAGE );
				}

			}
		};

		workerThread.start();

	}
}
