/*
 * onCreate sets up the WebView and starts a background thread that posts the language code, parses
 * the XML reply and sends either the page url or null to mHandler. The handler runs on the main
 * thread and either loads the url or shows the failure alert. The back key steps through the
 * WebView's history before it leaves the screen.
 */
package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.service.LogHelper;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * FAQ screen opened from the information screen. It asks GCMFaqList for the FAQ page of the
 * chosen language (reply: code and url) and shows that page; any other outcome shows
 * info_faq_fail.
 */
public class GBClientMoreInfoFAQActivity extends Activity implements View.OnClickListener {
    private static final String TAG = GBClientMoreInfoFAQActivity.class.getSimpleName();
    /**
     * Endpoint that answers with the FAQ page address for a language.
     */
    private static final String FAQ_LIST_URL = "https://pcms.carrier.example/gc/app/GCMFaqList.pcms";

    private WebView mWebView;

    /** msg.obj holds the page url, or null when the request failed. */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The reply can arrive after the user has left; nothing is shown then.
            if (isFinishing()) {
                return;
            }
            if (msg.obj != null) {
                mWebView.loadUrl((String) msg.obj);
            } else {
                new AlertDialog.Builder(GBClientMoreInfoFAQActivity.this)
                        .setTitle(R.string.launcher_network_error)
                        .setIcon(R.drawable.ic_dialog_menu_generic)
                        .setMessage(R.string.info_faq_fail)
                        .setPositiveButton(R.string.launcher_popup_btn_ok, null).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingUtil.applyLocale(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more_info_faq);

        findViewById(R.id.back_btn).setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.serviceWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView.
        mWebView.setWebViewClient(new WebViewClient());

        requestFaqPage();
    }

    private void requestFaqPage() {
        // The server's language codes, by the settings language index.
        final String[] languages = { "kr", "un", "jp", "cn", "vt", "id" };
        final int index = SettingUtil.getLocaleSet(this);
        // The request runs off the main thread; only the handler touches the UI.
        new Thread() {
            @Override
            public void run() {
                // Stays null on every failure path, which the handler turns into the alert.
                String url = null;
                HttpURLConnection conn = null;
                try {
                    SettingUtil.installDefaultCertificate(GBClientMoreInfoFAQActivity.this);
                    conn = SettingUtil.openConnection(FAQ_LIST_URL);
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    HashMap<String, String> params = new HashMap<String, String>();
                    // Index 2 sends "jp"; an index outside 0 to 5 sends an empty lang.
                    params.put("lang", index >= 0 && index < languages.length ? languages[index] : "");
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
                    writer.write(SettingUtil.buildQueryString(params));
                    writer.close();

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // Both defaults fail the check below, and a reply of success with an empty
                        // url still ends in the alert.
                        String code = "failure";
                        String page = "";
                        XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
                        xpp.setInput(conn.getInputStream(), "UTF-8");
                        while (xpp.next() != XmlPullParser.END_DOCUMENT) {
                            // Comparing as "code".equals keeps the null names of text events from
                            // throwing.
                            if ("code".equals(xpp.getName()) && xpp.getEventType() == XmlPullParser.START_TAG) {
                                code = xpp.nextText();
                            } else if ("url".equals(xpp.getName()) && xpp.getEventType() == XmlPullParser.START_TAG) {
                                page = xpp.nextText();
                            }
                        }
                        log(false, "FAQ code : " + code + " url : " + page);
                        if (code.equals("success") && page.length() > 0) {
                            url = page;
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including one from a malformed reply, leaves url null.
                    log(true, "FAQ request failed : " + e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Sent whatever the outcome, so the user always sees either the page or the alert.
                mHandler.obtainMessage(0, url).sendToTarget();
            }
        }.start();
    }

    private static void log(boolean show, String msg) {
        LogHelper.logMessage(show, TAG, msg);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first; with none left it falls through to the normal back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
