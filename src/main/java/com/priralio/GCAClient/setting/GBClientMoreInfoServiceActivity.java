/*
 * Shows a localized service-information page in a WebView. A progress bar follows the page's load
 * progress, and the back key steps through the WebView history before leaving the screen.
 * Alongside the page runs a background POST flow: loadFaq runs when mHandler gets REQUEST_PROCESS,
 * posts a language code to a server, parses the XML reply in parseResponse, and hands the result
 * to handler on the main thread, which may then load a second page. Failures go through mHandler,
 * which shows a network-error alert only while the screen is in the foreground; otherwise the
 * alert is parked in mMissedDialog until onResume replays it.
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

public class GBClientMoreInfoServiceActivity extends Activity implements View.OnClickListener
{
    private static final String TAG = GBClientMoreInfoServiceActivity.class.getSimpleName();

    private ImageView mBackBtn;
    private WebView mWebView;
    private Context mContext;
    private ProgressBar mProgressBar;
    /**
     * A dialog that shows only a progress wheel; it is built in initViews, dismissed by both
     * handlers whatever the outcome, and dismissed again in onDestroy if still showing.
     */
    private Dialog mProgressDialog;

    /**
     * Message codes for mHandler; REQUEST_FAILED_MESSAGE is also the value stored in mMissedDialog
     * when its alert has to wait.
     */
    private final int REQUEST_FAILED_MESSAGE = 4000;

    private final int REQUEST_PROCESS = 4001;

    /**
     * Set true in onResume and false in onPause; mHandler reads it to decide whether an alert can
     * be shown right away.
     */
    private boolean isForeground = false;
    /**
     * Zero means nothing is pending; otherwise it holds the code of a message whose dialog could
     * not be shown while paused, and onResume sends that code again.
     */
    private int mMissedDialog = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SettingUtil.applyLocale(this);
        mContext = getBaseContext();

        // requestWindowFeature must run before setContentView, otherwise the platform throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more_info_service);

        initViews();
    }

    private void initViews()
    {
        LinearLayout titleDefaultLayout = (LinearLayout)findViewById(R.id.title_bar);
        // The title-bar image repeats across the bar's width instead of being stretched.
        Bitmap bitmapBasic = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
        BitmapDrawable bitmapDrawableBasic = new BitmapDrawable(bitmapBasic);
        bitmapDrawableBasic.setTileModeX(Shader.TileMode.REPEAT);
        titleDefaultLayout.setBackgroundDrawable(bitmapDrawableBasic);

        mWebView = (WebView)findViewById(R.id.serviceWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
        mBackBtn = (ImageView)findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);

        mWebView.setWebViewClient(new WebViewClientClass());
        // Progress runs from 0 to 100; the bar is hidden once a load reaches 100 and shown for any
        // lower value.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                mProgressBar.setProgress(progress);
                if(progress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                }
                else {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        // This client replaces the WebViewClientClass set above; it shows the bar when a page
        // starts, hides it when the page finishes, and reports load errors as a short toast with
        // the error description.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
                Toast.makeText(mContext, description + "", Toast.LENGTH_SHORT).show();
            }

        });

        // 다이얼로그 초기화
        mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
        mProgressDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgressDialog.setCancelable(false);
        // Consumes only the first press of the search key while the dialog is up; repeated events
        // of that key and all other keys fall through to default handling.
        mProgressDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_SEARCH == keyCode && 0 == event.getRepeatCount()) {
                    return true;
                } else {
                    return false;
                }
            }

        });

        // Maps the stored locale index to the page's lang value: 0 gives kr, 1 and 5 give en, 2
        // gives jp, 3 gives cn and 4 gives vn; any other index, such as 7, sends
        // "lang=&mobileYn=Y".
        String langCode = "";
        switch(SettingUtil.getLocaleSet(mContext)) {
            case 0:
                langCode = "kr";
                break;
            case 1:
                langCode = "en";
                break;
            case 2:
                langCode = "jp";
                break;
            case 3:
                langCode = "cn";
                break;
            case 4:
                langCode = "vn";
                break;
            case 5:
                langCode = "en";
                break;
            default :
                langCode = "";
                break;
        }

        // Drops history, cached files and the current view so the page is fetched fresh and back
        // navigation cannot return to an earlier load.
        mWebView.clearHistory();
        mWebView.clearCache(true);
        mWebView.clearView();

        // CookieSyncManager
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        CookieSyncManager.getInstance().sync();

        mWebView.loadUrl("https://www.intlcall.example/wb/cmmn/Serv.page?lang=" + langCode + "&mobileYn=Y");
    }

    /**
     * Passes the debug flag and message to LogHelper under this class's tag.
     */
    private static void log(boolean debug, String msg) {
        LogHelper.logMessage(debug, TAG, msg);
    }

    /**
     * Loads each followed link in this same WebView and returns true, so the link is not handed to
     * another app.
     */
    private class WebViewClientClass extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views; it reads the CODE and URL strings that loadFaq's thread put in the
     * bundle.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String code = msg.getData().getString("CODE");
            String urlPath = msg.getData().getString("URL");

            // parseResponse always yields a non-null code, defaulting to "failure"; only the exact
            // text "success" loads the page, and the progress dialog is dismissed on either
            // branch.
            if (code.equals("success")) {

                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                mWebView.loadUrl("https://www.intlcall.example/wb/cmmn/Serv.page?mobileYn=Y");
            }
            else {

                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

            }

        }
    };

    @Override
    public void onClick(View v)
    {
        // The only id handled is the back button, which closes the screen.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
            break;
        }

    }

    /**
     * Holds the text of the last code and url elements found in the server reply.
     */
    private class RequestResult {
        String code;
        String url;

        public RequestResult(String code, String url) {
            this.code = code;
            this.url = url;
        }
    }

    /**
     * Also bound to the main thread; REQUEST_FAILED_MESSAGE builds a non-cancelable network-error
     * alert, and REQUEST_PROCESS starts loadFaq.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what) {
                case REQUEST_FAILED_MESSAGE:
                {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(GBClientMoreInfoServiceActivity.this);
                    alertBuilder.setTitle(R.string.launcher_network_error);
                    alertBuilder.setIcon(R.drawable.ic_dialog_menu_generic);
                    alertBuilder.setMessage(R.string.login_server_no_response_summary);
                    alertBuilder.setCancelable(false);
                    alertBuilder.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    // The alert is shown only in the foreground; otherwise its code is remembered
                    // for onResume to send again. Showing the alert clears the pending value.
                    if (isForeground) {
                        alertBuilder.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = REQUEST_FAILED_MESSAGE;
                    }
                }
                    break;

                case REQUEST_PROCESS:
                {
                    loadFaq();
                }
                break;
            }
        }
    };

    /**
     * Runs the request on a new thread because network access is not allowed on the main thread;
     * results go back through handler and failures through mHandler.
     */
    private void loadFaq() {

        new Thread() {

            @Override
            public void run() {
                final String URL = "https://pcms.carrier.example/gc/app/GCMFaqList.pcms";

                try {
                    // Sets up the default certificate before the first attempt; the server
                    // certificate is installed only after a handshake fails.
                    SettingUtil.installDefaultCertificate(GBClientMoreInfoServiceActivity.this);
                    HttpURLConnection urlConn = SettingUtil.openConnection(URL);
                    // 일정 시간동안 서버 응답이 없을 경우 timeOut
                    urlConn.setReadTimeout(15000);
                    urlConn.setConnectTimeout(15000);
                    urlConn.setRequestMethod("POST");
                    urlConn.setDoInput(true);
                    urlConn.setDoOutput(true);

                    HashMap<String, String> sendData = new HashMap<String, String>();

                    // These codes differ from the page's: 1 gives un, 4 gives vt and 5 gives id;
                    // an index outside 0 to 5 leaves lang empty.
                    String language = "";
                    switch(SettingUtil.getLocaleSet(mContext)) {
                        case 0:
                            language = "kr";
                            break;
                        case 1:
                            language = "un";
                            break;
                        case 2:
                            language = "jp";
                            break;
                        case 3:
                            language = "cn";
                            break;
                        case 4:
                            language = "vt";
                            break;
                        case 5:
                            language = "id";
                            break;
                    }
                    sendData.put("lang",
                        language);

                    OutputStream os = null;
                    // The TLS handshake happens when the output stream is first opened. On
                    // SSLHandshakeException the server certificate is installed and one fresh
                    // connection with the same settings is opened; a second failure reaches the
                    // outer catch and raises the alert.
                    try {
                        os = urlConn.getOutputStream();
                    } catch (javax.net.ssl.SSLHandshakeException e) {
                        SettingUtil.installServerCertificate(GBClientMoreInfoServiceActivity.this);
                        urlConn = SettingUtil.openConnection(URL);
                        urlConn.setRequestMethod("POST");
                        urlConn.setReadTimeout(15000);
                        urlConn.setConnectTimeout(15000);
                        urlConn.setDoInput(true);
                        urlConn.setDoOutput(true);
                        os = urlConn.getOutputStream();
                    }

                    // The body is SettingUtil's query string for the lang map, written as UTF-8
                    // and closed before the response code is read.
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(SettingUtil.buildQueryString(sendData));
                    writer.flush();
                    writer.close();
                    os.close();
                    urlConn.connect();

                    final int responseCode = urlConn.getResponseCode();
                    // Only HTTP 200 is parsed and forwarded; any exception, including a 15000 ms
                    // timeout, sends REQUEST_FAILED_MESSAGE.
                    if (responseCode == HttpURLConnection.HTTP_OK) {

                        InputStream responseStream = urlConn.getInputStream();
                        RequestResult result = parseResponse(responseStream);

                        // handler for message
                        Message msg = handler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString("CODE", result.code);
                        bundle.putString("URL", result.url);
                        msg.setData(bundle);

                        handler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    mHandler.sendEmptyMessage(REQUEST_FAILED_MESSAGE);
                }

            }

        }.start();

    };

    /**
     * Pulls the text of code and url elements from the XML at any depth; if a tag appears twice,
     * the later value wins. For example, <r><code>success</code><url>u</url></r> gives code
     * success and url u. On any parse error it returns the defaults, failure and an empty url,
     * even if some tags were read, because result is replaced only after the whole document
     * parses.
     */
    private RequestResult parseResponse(InputStream is) {
        String code = "failure";
        String url = "";
        RequestResult result = new RequestResult(code, url);

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new InputStreamReader(is));

            int eventType;
            while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {

                String tag = parser.getName();
                // getName is null for text and other non-tag events, hence the null checks;
                // nextText leaves the parser on the matching end tag, and the next loop step moves
                // past it.
                if (tag != null && tag.equals("code")) {
                    code = parser.nextText();
                    log(true, "code :" + code);
                } else if (tag != null && tag.equals("url")) {
                    url = parser.nextText();
                    log(true, "url :" + url);
                }
            }

            result = new RequestResult(code, url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses a progress dialog that is still showing so it is not left attached to a
        // destroyed window.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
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

        // Replays a failure alert that arrived while the screen was paused; mHandler clears
        // mMissedDialog once the alert is shown.
        if (mMissedDialog != 0) {
            mHandler.sendEmptyMessage(mMissedDialog);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first steps through the WebView's history; only when there is none does default
        // handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {

            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
