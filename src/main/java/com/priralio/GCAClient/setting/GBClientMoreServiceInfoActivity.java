/*
 * Shows the installed app version beside the version reported by a server, and enables a
 * store-update button only when the server's version is higher. onCreate builds the views, shows a
 * progress dialog and posts REQUEST_PROCESS to mHandler, which starts a worker thread that POSTs
 * form parameters over HTTPS. A 200 reply is parsed from XML into a RequestResult and posted to
 * handler, which dismisses the dialog and sets up the button. Failures reach mHandler, which shows
 * an alert at once, or keeps it in mMissedDialog until onResume if the screen was paused;
 * isForeground and mMissedDialog are the state shared between the lifecycle callbacks and
 * mHandler.
 */
package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.login.GBClientAgreementActivity;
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

/**
 * Registers itself as the click listener for both the update button and the back button, so
 * onClick switches on the view id.
 */
public class GBClientMoreServiceInfoActivity extends Activity implements View.OnClickListener  {

	private static final String TAG = GBClientMoreServiceInfoActivity.class
			.getSimpleName();

	/**
	 * mNewVer first shows the installed version and is overwritten only by a successful server
	 * reply.
	 */
	private TextView mCurrentVer, mNewVer; 
	/**
	 * Installed versionName read in initViews; it is displayed, sent as the "version" request
	 * parameter and compared in handler. It stays null if the package lookup fails.
	 */
	private String mCurrentVerVal;
	private Button mUpdateBtn;
	private ImageView mBackBtn;
	private TextView mDescriptionTextView;
	private TextView mAgreementTextView;
	/**
	 * Built and shown in initViews, then dismissed by whichever handler receives the outcome, and
	 * again in onDestroy if it is still showing.
	 */
	private Dialog mProgressDialog;
	private Context mContext;
	
    /**
     * Both codes are nonzero, so mMissedDialog can use 0 to mean no alert is pending.
     */
    private final int REQUEST_FAILED_MESSAGE = 4000;
	private final int REQUEST_PROCESS = 4001;

	/**
	 * True only between onResume and onPause; mHandler checks it before showing the failure alert.
	 */
	private boolean isForeground = false;
	/**
	 * Holds the message code of a failure alert that arrived while paused, or 0 when none is
	 * pending; onResume replays it.
	 */
	private int mMissedDialog = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.update_btn: {
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.addCategory(Intent.CATEGORY_DEFAULT);
				// The market URI names this app's own package, so the store shows this app's
				// details page.
				it.setData(Uri.parse("market://details?id=com.priralio.GCAClient"));
				startActivity(it);
			}
			break;
			case R.id.back_btn: {
				finish();
			}
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Applied before the layout is inflated below.
        SettingUtil.applyLocale(this);

        mContext = getBaseContext();
        // Android requires window features to be requested before setContentView, otherwise it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_service_info);

		// initViews also shows the progress dialog and starts the request, so a request runs on
		// each creation of the activity.
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		isForeground = true;
		// Re-sends the stored code; mHandler then builds the alert again and resets mMissedDialog
		// to 0 once it is shown.
		if (mMissedDialog != 0) {
			mHandler.sendEmptyMessage(mMissedDialog);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		isForeground = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

        // Dismissing here keeps the dialog window from outliving the activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
	}

	/**
	 * Forwards the first flag unchanged to LogHelper together with this class's TAG.
	 */
	private static void log(boolean empty, String msg) {
		LogHelper.logMessage(empty, TAG, msg);

	}

	private void initViews() {
        
		LinearLayout titleBarLayout = (LinearLayout) findViewById(R.id.title_bar);
		Bitmap mSymbolBmp = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
		BitmapDrawable mTitleBitmap = new BitmapDrawable(mSymbolBmp);
        // Only the horizontal tile mode is set, so the image repeats across the title bar's width.
        mTitleBitmap.setTileModeX(Shader.TileMode.REPEAT);
		titleBarLayout.setBackgroundDrawable(mTitleBitmap);

		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		Bitmap mSymbolBmp2 = BitmapFactory.decodeResource(getResources(), R.drawable.bg_nation_3_pattern);
		BitmapDrawable mMainBitmap = new BitmapDrawable(mSymbolBmp2);
        mMainBitmap.setTileModeX(Shader.TileMode.REPEAT);
		mainLayout.setBackgroundDrawable(mMainBitmap);
        
        try {
            // On NameNotFoundException the stack trace is printed and mCurrentVerVal keeps its
            // null value.
            mCurrentVerVal = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        mCurrentVer = (TextView) findViewById(R.id.current_version_value);
        mCurrentVer.setText(mCurrentVerVal);
        mNewVer = (TextView) findViewById(R.id.new_version_value);
        // Shows the installed version as a placeholder until a reply arrives.
        mNewVer.setText(mCurrentVerVal);
		mUpdateBtn = (Button) findViewById(R.id.update_btn);
		mUpdateBtn.setOnClickListener(this);
        // Disabled until handler finds that the server's version is higher.
        mUpdateBtn.setEnabled(false);
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mDescriptionTextView = (TextView) findViewById(R.id.version_description);
		mDescriptionTextView.setText(getString(R.string.login_description));
		mAgreementTextView = (TextView) findViewById(R.id.agreement_link);
		mAgreementTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						GBClientMoreServiceInfoActivity.this,
						GBClientAgreementActivity.class);
				// Marks the launch with the boolean extra fromServiceInfo set to true.
				intent.putExtra("fromServiceInfo", true);
				startActivity(intent);

			}
		});
		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
		mProgressDialog.addContentView(new ProgressBar(this),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		// Not cancelable, so Back does not close it; the key listener also consumes the first
		// press of the Search key.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes only a non-repeated Search press; every other key
				// returns false and is handled as usual.
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						&& event.getRepeatCount() == 0) {
					return true;
				}
				return false;
			}
		});

		mProgressDialog.show();
		// The request is started through mHandler after the dialog is shown, so it runs in a later
		// turn of the main thread's message loop.
		mHandler.sendEmptyMessage(REQUEST_PROCESS);
	}

	/**
	 * Created by a field initializer during activity construction, so it is bound to the main
	 * looper and handles messages from the worker thread on the UI thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

                case REQUEST_FAILED_MESSAGE: {
				// Closes the progress wheel before the alert replaces it.
				if (GBClientMoreServiceInfoActivity.this.mProgressDialog != null && GBClientMoreServiceInfoActivity.this.mProgressDialog.isShowing()) {
					GBClientMoreServiceInfoActivity.this.mProgressDialog.dismiss();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(GBClientMoreServiceInfoActivity.this);

				builder.setTitle(R.string.launcher_network_error);
				builder.setIcon(R.drawable.ic_dialog_menu_generic);
				builder.setMessage(R.string.login_server_no_response_summary);

				builder.setCancelable(false);
				builder.setPositiveButton(R.string.launcher_popup_btn_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
				// When paused, no alert is built on screen; only the code is kept, and onResume
				// posts it again.
				if (isForeground) {
					builder.show();
					mMissedDialog = 0;
				} else {
					mMissedDialog = REQUEST_FAILED_MESSAGE;
				}
			}
                    break;
                case REQUEST_PROCESS: {
				requestVersionInfo();
			}
                    break;
				default:
					break;

			}
		}
    };
    
    
    private void requestVersionInfo() {

        // Network work runs on a separate thread because Android throws
        // NetworkOnMainThreadException for it on the main thread.
        new Thread() {

            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // The default certificate is installed before the first connection; the server
                    // certificate is used only after a handshake failure.
                    SettingUtil.installDefaultCertificate(GBClientMoreServiceInfoActivity.this);

                    String server = "https://version.example/gc/app/GCMAppVersion.pcms";
                    conn = SettingUtil.openConnection(server);

                    // Both timeouts are 15000 ms, i.e. 15 seconds.
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    OutputStream os = null;

                    // request parameters
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("version", mCurrentVerVal);
                    // The "os" parameter is the fixed string "1"; both pairs are encoded by
                    // buildQueryString and written as a UTF-8 body.
                    params.put("os", "1");
                    
                    try {
                        // Getting the output stream opens the connection and performs the TLS
                        // handshake. The retry uses a new connection with the same settings, and a
                        // second failure falls through to the outer catch.
                        os = conn.getOutputStream();
                    } catch (SSLHandshakeException e) {
                        // retry once with a fresh connection after the handshake failure
                        SettingUtil.installServerCertificate(GBClientMoreServiceInfoActivity.this);
                        conn = SettingUtil.openConnection(server);
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(15000);
                        conn.setConnectTimeout(15000);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        os = conn.getOutputStream();
                    }
                    
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,
                            "UTF-8"));

                    writer.write(SettingUtil.buildQueryString(params));

                    writer.flush();
                    writer.close();
                    os.close();

                    // The request body has already been written; getResponseCode sends the request
                    // and waits for the status.
                    conn.connect();
                    int responseCode = conn.getResponseCode();
                    // Only a 200 reply posts a result to handler. Other replies and exceptions post
                    // REQUEST_FAILED_MESSAGE to mHandler instead.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        
                        InputStream is = conn.getInputStream();
                        RequestResult res;
                        try {
                            // The stream is closed in finally even if parsing throws.
                            res = parseVersionResponse(is);
                        } finally {
                            is.close();
                        }
                        // The result goes to handler, not mHandler, as a Bundle with the keys
                        // CODE, VERSION and UPDATE.
                        Message msg = handler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putString("CODE", res.code);
                        b.putString("VERSION", res.version);
                        b.putString("UPDATE", res.update);
                        msg.setData(b);
                        handler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(REQUEST_FAILED_MESSAGE);
                    }
                    conn.disconnect();

                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure alert is posted for any exception, including timeouts and a second
                    // handshake failure.
                    mHandler.sendEmptyMessage(REQUEST_FAILED_MESSAGE);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }
        .start();

    }
    
    
    /**
     * Parses the version response XML
     *
     * @param inputStream
     * @return result 
     */
    private RequestResult parseVersionResponse(InputStream inputStream) {

        // Defaults are kept when an element is missing; a reply without a code element therefore
        // reaches handler as "failure".
        String code = "failure";
        String version = "";
        String update = "";

        // Prebuilt so that a parse exception returns only the defaults; values read before the
        // exception are dropped, because result is rebuilt only after the loop ends.
        RequestResult result = new RequestResult(code, version, update);

        try {

            // XML parser for response text read
            XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory
                    .newInstance();
            XmlPullParser xmlParser = xmlFactoryObject.newPullParser();

            xmlParser.setInput(new InputStreamReader(inputStream));

            // nextText leaves the parser on the element's end tag, so the following next() moves
            // past it and that end tag is never matched by the loop. A repeated element overwrites
            // the value read earlier.
            int event = xmlParser.next();

            while (event != XmlPullParser.END_DOCUMENT) {
                String name = xmlParser.getName();

                if ((name != null) && name.equals("code")) {
                    code = xmlParser.nextText();
                    log(true, "code :" + code);
                } else if ((name != null) && name.equals("version")) {
                    version = xmlParser.nextText();
                    log(true, "version :" + version);
                } else if ((name != null) && name.equals("update")) {
                    update = xmlParser.nextText();
                    log(true, "update :" + update);
                }

                event = xmlParser.next();
            }

            result = new RequestResult(code, version, update);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Compares the first three parts as integers and returns the difference of the first unequal
     * pair. For example, "1.2.10" against "1.3.0" gives 2 - 3 = -1. Parts after the third are
     * ignored, fewer than three throws ArrayIndexOutOfBoundsException, and a non-numeric part
     * throws NumberFormatException.
     */
    private static int compareVersions(String[] a, String[] b) {
        for (int i = 0; i < 3; i++) {
            int d = Integer.parseInt(a[i]) - Integer.parseInt(b[i]);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /**
     * Plain holder for the three parsed values, carried from parseVersionResponse into the message
     * Bundle.
     */
    private class RequestResult {

		String code;
		String version;
        String update;

		public RequestResult(String code, String version, String update) {
			this.code = code;
			this.version = version;
            this.update = update;
		}
	}
    
    
    //처리한 API의 결과를 받아서 처리하는 핸들러
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String code = (String) msg.getData().getString("CODE");
            String version = (String) msg.getData().getString("VERSION");
            String update = (String) msg.getData().getString("UPDATE");
            
            
            // Only the exact string "success" leads to the comparison; any other code, including
            // the parser's default "failure", disables the button.
            if(code.equals("success")) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                
                // Example: installed "1.2.3" against server "1.3.0" compares below zero, so the
                // button is enabled; installed "1.2" throws and is treated as not newer.
                String[] newVersionStr = mCurrentVerVal.split("\\.");
                String[] oldVersionStr = version.split("\\.");
                // newVersionStr holds the installed version and oldVersionStr the server's; they
                // are compared part by part as major, minor, patch. A version without three
                // dot-separated integer parts counts as not newer.
                boolean isNewer;
                try {
                    isNewer = compareVersions(newVersionStr, oldVersionStr) < 0;
                } catch (RuntimeException e) {
                    isNewer = false;
                }
                
                if(isNewer) {
                    mUpdateBtn.setEnabled(true);
                    mUpdateBtn.setText(R.string.setting_service_info_update);
                    mUpdateBtn.setVisibility(View.VISIBLE);
                } else {
                    mUpdateBtn.setEnabled(false);
                    mUpdateBtn.setText(R.string.setting_service_info_update_disable);
                    mUpdateBtn.setVisibility(View.VISIBLE);
                }
                // The server's version replaces the placeholder only on success; on failure the
                // installed version stays shown.
                mNewVer.setText(version);
            } else {
                // Unlike REQUEST_FAILED_MESSAGE, this failure path shows no alert and only leaves
                // the button disabled.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mUpdateBtn.setEnabled(false);
                mUpdateBtn.setText(R.string.setting_service_info_update_disable);
                mUpdateBtn.setVisibility(View.VISIBLE);
            }                
        }
    };
}
