/*
 * Shows a recharge help page in a WebView. onCreate applies the locale, inflates the layout and
 * calls setupWebView, which wires the title bar, progress indicators, back button and web clients.
 * It then clears history, cache and session cookies and loads the help page with a language code
 * taken from the saved locale setting. The back key steps back through web history before leaving
 * the screen. A handler shows a network-error dialog only while the activity is in the foreground;
 * a request arriving while paused is kept in mMissedDialog and resent from onResume.
 */
package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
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

public class GBClientMoreRechargeHelpActivity extends Activity implements View.OnClickListener {
	private static final String TAG = GBClientMoreRechargeHelpActivity.class.getSimpleName();

	private Context mContext;

	private WebView mWebView;
	private ProgressBar mProgressBar;

	private ImageView mBackBtn;

	final String[] infoProjection = new String[] { "user_id" };

	private Dialog mProgressDialog;
	/**
	 * Handler message code, also stored in mMissedDialog as the pending dialog; 0 there means
	 * nothing is pending.
	 */
	private final int REQUEST_FAILED_MESSAGE = 4000;
	/**
	 * Set in onResume and cleared in onPause; the handler reads it to decide whether a dialog can
	 * be shown now.
	 */
	private boolean isForeground = false;
	private int mMissedDialog = 0;

	private class WebViewClientClass extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL in the same view keeps navigation inside the WebView, and returning
			// true marks the load as handled here.
			view.loadUrl(url);

			return true;
		}

	}

	private void setupWebView() {
		LinearLayout iv = (LinearLayout) findViewById(R.id.title_bar);
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
		BitmapDrawable bd = new BitmapDrawable(bm);
		bd.setTileModeX(Shader.TileMode.REPEAT);
		iv.setBackgroundDrawable(bd);

		mWebView = (WebView) findViewById(R.id.help_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);

		mWebView.setWebViewClient(new WebViewClientClass());
		mWebView.setWebChromeClient(new WebChromeClient() {
			// Progress runs from 0 to 100; the bar is hidden only at 100 and shown for every other
			// value.
			public void onProgressChanged(WebView view, int progress) {
				mProgressBar.setProgress(progress);

				if (progress == 100) {
					mProgressBar.setVisibility(View.GONE);
				} else {
					mProgressBar.setVisibility(View.VISIBLE);
				}
			}
		});

		// Replaces the client set above.
		mWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// INVISIBLE keeps the bar's layout space, unlike the GONE used by the chrome
				// client.
				mProgressBar.setVisibility(View.INVISIBLE);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mProgressBar.setVisibility(View.VISIBLE);
			}

			public void onReceivedError (WebView view, int errorCode, String description, String failingUrl)
			{
				// Concatenating with "" turns a null description into the text "null" instead of
				// failing.
				Toast.makeText(mContext, "" + description, Toast.LENGTH_SHORT).show();
			}
			
		});

		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
		mProgressDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The wheel cannot be cancelled, and the key listener consumes the first press of the
		// search key so it cannot dismiss the wheel either.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
					return true;
				else
					return false;
			}
		});
		
		String strLang = "";
		// Setting indexes 1 and 5 both map to "en"; values outside 0 to 5 leave strLang unchanged.
		switch (SettingUtil.getLocaleSet(mContext)) {
		case 0:
			strLang = "kr";
			break;
		case 1:
			strLang = "en";
			break;
		case 2:
			strLang = "jp";
			break;
		case 3:
			strLang = "cn";
			break;
		case 4:
			strLang = "vn";
			break;
		case 5:
			strLang = "en";
			break;
		default:
			break;
		}
		
		// Clearing before the load means each visit starts without earlier history, cached pages
		// or session cookies, so back navigation cannot reach pages from a previous visit.
		mWebView.clearHistory(); 
		mWebView.clearCache(true); 
		mWebView.clearView();
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		cookieSyncManager.sync();

        String strDomainHeader = "https://www.callservice.example/";
        String strUrlStr = "wb/cmmn/UGLCreditHelp.uglobal?lang=";
        // Domain, path and language code are joined in order; locale setting 2, for example,
        // produces a query ending in lang=jp.
        String strFullAddr = new StringBuilder(strDomainHeader).append(strUrlStr).append(strLang).toString();
		mWebView.loadUrl(strFullAddr);

	}

	private static void printLog(boolean isErrorLog, String msg) {
		LogHelper.logMessage(isErrorLog, TAG, msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingUtil.applyLocale(this);
		mContext = getBaseContext();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recharge_help);

		setupWebView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while the WebView has history; otherwise the default handling runs
		// and closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		// Show a dialog that was requested while in the background.
		if (mMissedDialog != 0)
			mHandler.sendEmptyMessage(mMissedDialog);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AlertDialog.Builder dialog = null;
			switch (msg.what) {
			case REQUEST_FAILED_MESSAGE:
				// The progress wheel is dismissed first so it does not stay on screen with the
				// error dialog.
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();

				dialog = new AlertDialog.Builder(GBClientMoreRechargeHelpActivity.this);
				dialog.setTitle(R.string.launcher_network_error);
				dialog.setIcon(R.drawable.ic_dialog_menu_generic);
				dialog.setMessage(R.string.login_server_no_response_summary);
				dialog.setCancelable(false);
				dialog.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int which) {
						di.dismiss();
					}

				});

				// When paused, the built dialog is dropped and only the message code is kept;
				// onResume resends it, which rebuilds and shows the dialog and resets
				// mMissedDialog to 0.
				if (isForeground) {
					dialog.show();
					mMissedDialog = 0;
				} else
					mMissedDialog = REQUEST_FAILED_MESSAGE;
			default:
				break;
			}
		}
	};
}
