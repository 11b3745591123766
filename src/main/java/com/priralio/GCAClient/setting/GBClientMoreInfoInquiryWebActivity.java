/*
 * Shows the logged-in user's customer-centre inquiries in an embedded web page, passing the user
 * id, a language code and a mobile flag as query parameters. onCreate applies the saved locale,
 * sets up the WebView, then loads the page once. The on-screen back button closes the screen,
 * while the hardware back key first steps back through the page's own history.
 */
package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priralio.GCAClient.R;

/**
 * The user's customer-centre inquiries and their answers, a web page opened from the customer
 * centre's history button for the logged-in user id, in the chosen language.
 */
public class GBClientMoreInfoInquiryWebActivity extends Activity implements View.OnClickListener {
    private static final String INQUIRY_PAGE_URL = "https://www.intlcall.example/wb/cmmn/Inquiry.page";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingUtil.applyLocale(this);
        // Android requires window features to be requested before setContentView, which would
        // otherwise throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more_inquireweb);

        findViewById(R.id.back_btn).setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.serviceWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, tapped links load inside this WebView instead of being handed
        // to another app.
        mWebView.setWebViewClient(new WebViewClient());

        // The page's language codes, by the settings language index.
        String[] languages = { "kr", "en", "jp", "cn", "vn", "en" };
        int index = SettingUtil.getLocaleSet(this);
        String userId = SettingUtil.getUserId(this);
        // A null user id becomes an empty id, and an index outside 0 to 5 becomes an empty lang;
        // index 1 and index 5 both give "en".
        mWebView.loadUrl(Uri.parse(INQUIRY_PAGE_URL).buildUpon()
                .appendQueryParameter("id", userId == null ? "" : userId)
                .appendQueryParameter("lang", index >= 0 && index < languages.length ? languages[index] : "")
                .appendQueryParameter("mobileYn", "Y").build().toString());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only once the page has no history left does the key fall through to the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
