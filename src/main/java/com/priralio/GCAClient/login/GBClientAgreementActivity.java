/*
 * Shows the terms-of-use page in a WebView and reports the agreement checkbox back to the activity
 * that started it. The launching intent supplies the initial checkbox state and whether the
 * agreement area is hidden. Ticking the box, the back image, or a system back press with no web
 * history left all put the current checked state into the same intent under "checkbox_status", set
 * RESULT_OK and finish. The page language comes from the stored locale index, and history, cache
 * and session cookies are cleared before each load.
 */
package com.priralio.GCAClient.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.setting.SettingUtil;

/**
 * This class shows the terms of use agreement view.
 */
public class GBClientAgreementActivity extends Activity {

    private static final String TAG = GBClientAgreementActivity.class.getSimpleName();

    private static void logMessage(boolean isRequest, String strLog) {
        LogHelper.logMessage(isRequest, TAG, strLog);
    }

    private ImageView mBackBtn;
    private Context mContext;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * The checkbox is read by three exit paths (click, back image, back key), so it must be
     * assigned in initViews before any of them can run.
     */
    private CheckBox mCBoxAgreement = null;
    private boolean mIsChecked = false;
    private boolean mFromServiceInfo = false;
    /**
     * 타이틀 바, 웹뷰 등을 초기화한다.
     */
    private void initViews() {
        // The title bar and main layout backgrounds repeat their bitmaps horizontally only.
        final LinearLayout titleBarLayout = (LinearLayout)findViewById(R.id.title_bar);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
        BitmapDrawable dr = new BitmapDrawable(bm);
        dr.setTileModeX(Shader.TileMode.REPEAT);
        titleBarLayout.setBackgroundDrawable(dr);

        final LinearLayout mainLayout = (LinearLayout)findViewById(R.id.main_layout);
        final Bitmap pattern = BitmapFactory.decodeResource(getResources(), R.drawable.bg_nation_3_pattern);
        final BitmapDrawable background = new BitmapDrawable(pattern);
        background.setTileModeX(Shader.TileMode.REPEAT);
        mainLayout.setBackgroundDrawable(background);

        // Both extras default to false when the caller did not set them.
        mIsChecked = getIntent().getBooleanExtra("CHECKED_STATE_OF_AGREEMENT", false);
        mFromServiceInfo = getIntent().getBooleanExtra("fromServiceInfo", false);

        mCBoxAgreement = (CheckBox) findViewById(R.id.agreement_checkBox);
        mCBoxAgreement.setChecked(mIsChecked);
        // Any click on the box closes the screen at once, returning the new state; the launching
        // intent is reused as the result.
        mCBoxAgreement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("checkbox_status", mCBoxAgreement.isChecked());
                setResult(RESULT_OK, intent);
                finish();

            }
        });

        // When opened from service info the checkbox area is hidden, so the page is read-only and
        // the only ways out are the back image and the back key.
        if (mFromServiceInfo) {
            LinearLayout agreementLayout = (LinearLayout) findViewById(R.id.agreement_area);
            agreementLayout.setVisibility(View.GONE);
        }

        mBackBtn = (ImageView)findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("checkbox_status", mCBoxAgreement.isChecked());
                setResult(RESULT_OK, intent);
                finish();

            }
        });

        // Agreement. webview
        mWebView = (WebView)findViewById(R.id.agreementWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
        mWebView.setWebViewClient(new WebViewClientClass());

        // Progress runs from 0 to 100; the bar is hidden only when loading reaches 100.
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                mProgressBar.setProgress(progress);
                if (progress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        // The page callbacks show the bar when a load starts and make it invisible when it
        // finishes. The error toast appends an empty string, so a null description shows as the
        // text "null".
        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.INVISIBLE);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast mToastMsg = Toast.makeText(mContext, description+"", Toast.LENGTH_SHORT);
                mToastMsg.show();
            }
        });
        String country = "";
        // Maps the locale index to the lang query value: 0 kr, 1 en, 2 jp, 3 cn, 4 vn, 5 en. Any
        // other index leaves it empty. Example: index 2 loads the terms page with lang=jp and
        // mobileYn=Y.
        switch (SettingUtil.getLocaleSet(mContext)) {
        case 0:
            country = "kr";
            break;
        case 1:
            country = "en";
            break;
        case 2:
            country = "jp";
            break;
        case 3:
            country = "cn";
            break;
        case 4:
            country = "vn";
            break;
        case 5:
            country = "en";
            break;
        default:
            break;
        }

        // Web history, cache and the rendered view are cleared, so each visit starts from a fresh
        // load and back never leads to an older page.
        mWebView.clearHistory();
        mWebView.clearCache(true);// 캐쉬, 히스토리 삭제.
        mWebView.clearView();
        // The sync manager is created before the CookieManager is used, and sync pushes the
        // session-cookie removal out to storage.
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieSyncManager.sync();
        mWebView.loadUrl("https://www.agreement.example/wb/cmmn/terms.html?lang="+country+"&mobileYn=Y");

    }

    /**
     * Returning true after loading the URL in the same view keeps followed links inside this
     * WebView instead of handing them to another app.
     */
    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);

            return true;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Down and repeat events of the back key are consumed without acting; the action happens
        // once, on release. It steps back through web history first and only leaves the screen
        // when there is none.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            if(mWebView.canGoBack()){
                mWebView.goBack();
            } else {
                Intent intent = getIntent();
                intent.putExtra("checkbox_status", mCBoxAgreement.isChecked());
                setResult(RESULT_OK, intent);
                finish();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The locale is applied, and the no-title window feature requested, before setContentView,
        // because Android requires window features to be requested before content is set.
        super.onCreate(savedInstanceState);
        SettingUtil.applyLocale(this);
        mContext = getBaseContext();

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.launch_agreement);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
