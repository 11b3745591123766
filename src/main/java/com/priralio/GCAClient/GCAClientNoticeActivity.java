/*
 * Shows a notice popup whose image path, link and sequence number arrive as extras on the
 * launching intent. A background AsyncTask downloads the image, scales it to the screen width and
 * puts it in the ImageView. Tapping the image POSTs a visit record (sequence and user id) on a
 * plain thread and opens the link in a browser. Closing, by the button or by back, lowers the
 * badge count held in GCAClientNotiReceiver, broadcasts it, and marks the notice through
 * ContactsDataManager when the checkbox is ticked. A failed visit request reaches the UI thread
 * through mHandler as a network error dialog.
 */
package com.priralio.GCAClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priralio.GCAClient.contacts.ContactsDataManager;
import com.priralio.GCAClient.login.GBClientLauncherActivity;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GCAClientNoticeActivity extends Activity implements View.OnClickListener
{

	private static final String TAG = "GCAClientNoticeActivity";

	private Context mContext;
	private TextView mNoticeCloseBtn;
	private ImageView mNoticeImageView;
	private CheckBox mNoticeCheckBox;
	private LinearLayout mDummy;
	private getNoticeURLTask mgetNoticeImgTask;
	private Dialog mProgressDialog;
	private Bitmap mImageBitmap;
	private NotificationManager mNotificationManager;

	/**
	 * A one-column projection for the user info query; USER_ID_INDEX points into it.
	 */
	final String[] infoProjection = { "user_id"};
    final int USER_ID_INDEX = 0;
    private String mUserId;

	private ContactsDataManager mData;
	private String mNoticeLink;
	/**
	 * Read from the "noticeseq" extra. It is sent as "seq" in the visit request and passed to
	 * updateNotice when the notice is closed with the checkbox ticked.
	 */
	private int mNoticeSeq;

	private float mBitmapWidth;
	private float mBitmapHeight;
	/**
	 * Set from the default display in onCreate before the image task starts, because
	 * resizeBitmapToDevice uses the width as the target width.
	 */
	private int mDeviceWidth;
	private int mDeviceHeight;
	private String NoticeUrl;
	/**
	 * Written by doInBackground on a worker thread and read in onPostExecute on the UI thread.
	 * AsyncTask runs those two steps in that order.
	 */
	private Bitmap BitMapImage;

	    private static void logDebug(boolean isDebug, String logMessage ) {
	        LogHelper.logMessage(isDebug, TAG, logMessage);
	}


	 	private final int SERVER_TIME_OUT_MESSAGE = 4000;
	    /**
	     * Built as a field while the activity is constructed on the main thread, so it binds to
	     * the main looper. The visit thread can therefore post here to show dialogs.
	     */
	    private Handler mHandler = new Handler() {

	        @Override
	        public void handleMessage(Message msg) {
	            switch(msg.what) {
	                case SERVER_TIME_OUT_MESSAGE:
	                {
	                    // Any progress wheel is closed first so the error alert is not shown
	                    // beneath it.
	                    if (mProgressDialog != null) {
	                        if (mProgressDialog.isShowing()) {
	                            mProgressDialog.dismiss();
	                        }
	                    }
	                    AlertDialog.Builder timeOutDialog = new AlertDialog.Builder(GCAClientNoticeActivity.this);
	                    timeOutDialog.setTitle(R.string.launcher_network_error);
	                    timeOutDialog.setIcon(R.drawable.ic_dialog_menu_generic);
	                    timeOutDialog.setMessage(R.string.login_server_no_response_summary);
	                    // Not cancelable, so back can't close it; only the OK button dismisses it.
	                    timeOutDialog.setCancelable(false);
	                    timeOutDialog.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {

	                        public void onClick(DialogInterface dialog, int which) {
	                            dialog.dismiss();
	                        }
	                    });
	                    timeOutDialog.show();
	                }
	                    break;

	                default:
	                    break;
	            }
	        }

	    };

	 /**
	  * Receives the code parsed from the visit response under the "CODE" key and logs it. A null
	  * code is skipped.
	  */
	 private Handler VisitHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            Bundle data = msg.getData();
	            String code = data.getString("CODE");

	        logDebug(false, "Visit_result_code : " + code);
	            if (code != null) {
	                if (code.equals("success")) {
	                }
	            }
	       }
	  };

	    /**
	     * Starts from "failure", so a response with no code element, or one that throws while
	     * parsing, gives a failure result. Each "code" element replaces the value and the last one
	     * wins. For example, <r><code>success</code></r> yields "success". If an exception comes
	     * after a code was read, the result built before the loop is still returned.
	     */
	    private NoticeVisitResult parseVisitResult(InputStream responseStream) {
	        NoticeVisitResult result = null;
	        String code = "failure";

	        result = new NoticeVisitResult(code);

	        try {
	            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	            XmlPullParser parser = factory.newPullParser();
	            parser.setInput(new InputStreamReader(responseStream));

	            do {
	                int eventType = parser.next();
	                if (eventType == XmlPullParser.END_DOCUMENT) {
	                    break;
	                }

	                // getName is null for text and document events, hence the null check below.
	                String tagName = parser.getName();

	                if (tagName != null) {
	                    if (tagName.equals("code")) {
	                        // nextText returns the element's text and moves the parser to its end
	                        // tag.
	                        code = parser.nextText();
	                        logDebug(true, "visit_code :" + code);
	                    }
	                }

	            } while (true);

	            result = new NoticeVisitResult(code);

	        } catch (Exception e) {
	            e.printStackTrace();
	        }

	        return result;
	    }

    /**
     * Broadcasts the shared static count together with this package name and the launcher activity
     * class name as extras.
     */
    private void sendBadgeCountUpdate()
    {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE", null);
        intent.putExtra("badge_count", GCAClientNotiReceiver.mBadgeCount);
        logDebug(false, "badge_count : " +GCAClientNotiReceiver.mBadgeCount);
        intent.putExtra("badge_count_package_name", getPackageName());
        intent.putExtra("badge_count_class_name", GBClientLauncherActivity.class.getName());
        sendBroadcast(intent);
    }

	/**
	 * Tiles the title background horizontally and wires the close button. It also makes the row
	 * around the checkbox toggle it when touched.
	 */
	private void initTitleBar(){
		LinearLayout mTitleBar = (LinearLayout) findViewById(R.id.title_bar);

		Bitmap bw = BitmapFactory.decodeResource(getResources(), (R.drawable.top_bg));
		BitmapDrawable bd = new BitmapDrawable(bw);
		bd.setTileModeX(Shader.TileMode.REPEAT);
		mTitleBar.setBackgroundDrawable(bd);
		mNoticeCloseBtn = (TextView)findViewById(R.id.notice_close_btn);
		mNoticeCloseBtn.setOnClickListener(this);

		mNoticeCheckBox = (CheckBox) findViewById(R.id.notice_checkbox);
		mDummy = (LinearLayout) findViewById(R.id.notice_checkbox_dummy);
		mDummy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mNoticeCheckBox.isChecked()) {
                    mNoticeCheckBox.setChecked(false);
                } else {
                    mNoticeCheckBox.setChecked(true);
                }
                // Returning false leaves the touch unconsumed, so other handlers still receive it.
                return false;
            }
        });
	}


	 /**
	  * The scale factor is device width over bitmap width, and the new height is bitmap height
	  * times that factor. For example, a 720 px wide screen and a 360x500 image give a factor of
	  * 2.0 and a 720x1000 result. The dimensions are read from mImageBitmap, which getURLImage
	  * sets to the same bitmap passed in here. If scaling throws, the activity finishes and null
	  * is returned.
	  */
	 private Bitmap resizeBitmapToDevice(Bitmap srcBitmap){

		float BitmapWidth = 0;
		float BitmapHeight = 0;

		if(mImageBitmap != null){
			BitmapWidth = mImageBitmap.getWidth();
			logDebug(false, "BitmapWidth : " +mBitmapWidth);
			BitmapHeight = mImageBitmap.getHeight();
			logDebug(false, "BitmapHeight : " +mBitmapHeight);
		}

		float BitmapResizePrc_BitmapWidth = mDeviceWidth / BitmapWidth;
		float BitmapResizePrc_BitmapHeight = BitmapHeight * BitmapResizePrc_BitmapWidth;

		logDebug(false, "BitmapResizePrc_BitmapWidth : " +BitmapResizePrc_BitmapWidth);
		logDebug(false, "BitmapResizePrc_BitmapHeight : " +BitmapResizePrc_BitmapHeight);

		Matrix matrix = new Matrix();
		matrix.postScale(BitmapResizePrc_BitmapWidth, BitmapResizePrc_BitmapHeight);

		Bitmap resized = null;
		try {
			// The filter flag asks for bilinear smoothing while scaling.
			resized = Bitmap.createScaledBitmap(srcBitmap, mDeviceWidth, (int)BitmapResizePrc_BitmapHeight, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

		return resized;
	}

	/**
	 * Runs on its own thread because network I/O is not allowed on the main thread. Any exception
	 * ends in SERVER_TIME_OUT_MESSAGE, so the user sees the network error dialog; only an HTTP 200
	 * response is parsed.
	 */
	private void requestNoticeVisit() {
	    Thread requset = new Thread() {
	        @Override
	        public void run() {
	            HttpURLConnection request = null;
	            try {
                    String url = "https://notice-service.example/gc/app/GCMNoticePopVisit.pcms";
                    // A certificate is installed before each connection is opened.
                    SettingUtil.installDefaultCertificate(GCAClientNoticeActivity.this);
                    request = SettingUtil.openConnection(url);
	                request.setReadTimeout(15 * 1000);
	                request.setConnectTimeout(15 * 1000);
	                request.setRequestMethod("POST");
	                request.setDoInput(true);
	                request.setDoOutput(true);

                    HashMap<String, String> params = new HashMap<String, String>();
                    // The request body carries two form fields: the notice sequence as text and
                    // the user id read in onCreate.
                    params.put("seq", Integer.toString(mNoticeSeq));
                    params.put("id", mUserId);
                    OutputStream os = null;
                    try {
                        os = request.getOutputStream();
                    } catch (SSLHandshakeException e) {
                        // Re-initialise SSL and retry once after a handshake failure
                        SettingUtil.installServerCertificate(GCAClientNoticeActivity.this);
                        // A new connection object is needed because the failed one has already
                        // tried to connect, and its method and flags can no longer be set.
                        request = SettingUtil.openConnection(url);
                        request.setReadTimeout(15 * 1000);
                        request.setConnectTimeout(15 * 1000);
                        request.setRequestMethod("POST");
                        request.setDoInput(true);
                        request.setDoOutput(true);

                        os = request.getOutputStream();
                    }

                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    // The parameters are written as a query string encoded in UTF-8, and then the
                    // writer and stream are closed.
                    writer.write(SettingUtil.buildQueryString(params));
                    writer.flush();
                    writer.close();
                    os.close();

                    request.connect();
                    int response = request.getResponseCode();
                    if (response == HttpURLConnection.HTTP_OK) {
                        InputStream is = request.getInputStream();
                        NoticeVisitResult result = parseVisitResult(is);
                        is.close();

                        // The parsed code is passed to VisitHandler in a Bundle so it is handled
                        // on the main thread.
                        Message m = VisitHandler.obtainMessage();
                        Bundle data = new Bundle();
                        data.putString("CODE", result.code);
                        m.setData(data);
                        VisitHandler.sendMessage(m);
                    }
                    request.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
                } finally {
                    // Disconnects in every outcome, including after an exception.
                    if (request != null) {
                        request.disconnect();
                    }
                }

            }
        };
        requset.start();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// The no-title feature must be requested before setContentView; Android throws if it is
		// requested afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice_web_view);

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		mDeviceWidth = display.getWidth();
		logDebug(false, "DeviceWidth : " +mDeviceWidth);
		mDeviceHeight = display.getHeight();
		logDebug(false, "DeviceHeight  : " +mDeviceHeight);

		mContext = getBaseContext();

        mData = new ContactsDataManager(mContext);

		initTitleBar();

		Intent i = getIntent();
		// The intent must carry extras; if getExtras() returns null, this call throws a
		// NullPointerException.
		NoticeUrl = i.getExtras().getString("noticeurl");
		logDebug(false, "NoticeUrl : " +NoticeUrl);

        mNoticeLink = i.getExtras().getString("noticelink");
        logDebug(false, "NoticeLink : " + mNoticeLink);
        mNoticeSeq = i.getExtras().getInt("noticeseq");
        logDebug(false, "NoticeSeq : " + mNoticeSeq);


		mNoticeImageView = (ImageView)findViewById(R.id.notice_webview);
		mNoticeImageView.setOnClickListener(this);
		mNoticeImageView.setScaleType(ImageView.ScaleType.CENTER);
		mNoticeImageView.buildDrawingCache();

		mgetNoticeImgTask = new getNoticeURLTask();
		// On API 11 and above the task runs on the thread pool executor, so it can run beside
		// other AsyncTasks; older versions use plain execute.
		if (Build.VERSION.SDK_INT >= 11) {
			mgetNoticeImgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} else {
			mgetNoticeImgTask.execute(new String[0]);
		}
		new getNoticeURLTask().execute(new String[0]);



		// A progress wheel that can't be cancelled. Its key listener consumes only the first press
		// of SEARCH, and every other key gets the default handling.
		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
		mProgressDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(
		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mProgressDialog.setCancelable(false);

		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
			}
		});


        // Takes user_id from the first row of the settings provider. If the cursor is null or
        // empty, mUserId stays null.
        Cursor c = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, infoProjection, null, null, null);
        if (c != null) {
            if (c.moveToFirst() && c.getCount() > 0) {
                mUserId = c.getString(USER_ID_INDEX);
                logDebug(false , "UserId: " + mUserId);
            }
            c.close();
        }
        // Fetched at the end of onCreate, which runs before the first onResume that uses it.
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The dialog is dismissed so its window is not left attached to a destroyed activity.
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

		// The downloaded bitmap's native memory is released once the activity is gone.
		if (mImageBitmap != null) {
			mImageBitmap.recycle();
		}

	}

	@Override
    protected void onResume() {
		super.onResume();

		// Clear the notice notification
		if (mNotificationManager != null) {
			// Cancels the notification posted under id 80001 each time the activity comes to the
			// foreground.
			mNotificationManager.cancel(80001);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();

		// Same steps as the close button. The shared count is lowered and clamped at zero, so a
		// count of 0 becomes -1 and then 0 again.
		GCAClientNotiReceiver.mBadgeCount--;

		if(GCAClientNotiReceiver.mBadgeCount < 0 )
		GCAClientNotiReceiver.mBadgeCount = 0;

		logDebug(false, "badge_count_32 : " +GCAClientNotiReceiver.mBadgeCount);
		sendBadgeCountUpdate();

		if (mNoticeCheckBox.isChecked()) {
            // A ticked checkbox marks this notice with the value 1 before the activity finishes.
            mData.updateNotice(mNoticeSeq, 1);
            finish();
		} else {
		    finish();
		}
	}

	/**
	 * doInBackground builds the image URL and downloads the bitmap. onPostExecute runs on the UI
	 * thread, scales the bitmap to the screen width and shows it.
	 */
	private class getNoticeURLTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... args) {
			logDebug(false, "NoticeURLTask_start");

			URL url = null;

			try
			{
				url = new URL("http://" +"www.notice-images.example" +NoticeUrl +"");
				BitMapImage = getURLImage(url);
			} catch (MalformedURLException e1) {
			    finish();
				e1.printStackTrace();
			}
			return NoticeUrl;
		}

		protected void onPostExecute(String NoticeUrl) {
			logDebug(false, "NoticeURLTask_end");

			logDebug(false, "NoticeURLTask_BitMapImage : " +String.valueOf(BitMapImage));

			// Null when the download or decode gave no bitmap; the image view is then left empty.
			if(BitMapImage != null){
				Bitmap Resize_Bitmap = resizeBitmapToDevice(BitMapImage);

					mNoticeImageView.setImageBitmap(Resize_Bitmap);

			}
		}
	}

	/**
	 * Opens and connects the connection, then decodes the response stream into the mImageBitmap
	 * field. That field is also read by resizeBitmapToDevice and recycled in onDestroy.
	 * BitmapFactory returns null when the data is not a decodable image.
	 */
	Bitmap getURLImage (URL url) {

		InputStream is = null;
		BufferedInputStream bis = null;
		URLConnection conn = null;

		try
		{
			conn = url.openConnection();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		try
		{
			conn.connect();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		try
		{
			is = conn.getInputStream();
			bis = new BufferedInputStream(is);
			BitmapFactory.Options bfo = new BitmapFactory.Options();

			bfo.inSampleSize = 4;

			mImageBitmap = BitmapFactory.decodeStream(bis);
			logDebug(false, "bis : " +bis);
		} catch (IOException e) {
			e.printStackTrace();
			finish();
		}

		try {
			if (bis != null) bis.close();
			logDebug(false, "bis : " +bis);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return mImageBitmap;
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){
		default:
			break;
		case R.id.notice_close_btn:

			// The close button does the same as back: it lowers and broadcasts the badge count and
			// stores the checkbox choice.
			GCAClientNotiReceiver.mBadgeCount--;
			if(GCAClientNotiReceiver.mBadgeCount < 0 )
				GCAClientNotiReceiver.mBadgeCount = 0;

			logDebug(false, "badge_count_33 : " +GCAClientNotiReceiver.mBadgeCount);
			sendBadgeCountUpdate();

			if (mNoticeCheckBox.isChecked()) {
			    mData.updateNotice(mNoticeSeq, 1);
			    finish();
			} else {
			    finish();
			}
			break;
		// Works only when a non-empty link exists. The visit POST starts on its own thread and the
		// browser opens at once, so neither waits for the other.
		case R.id.notice_webview:
		    logDebug(false ,"NoticeLink : " + mNoticeLink);
		    if (mNoticeLink != null) {
                if (mNoticeLink != null && !mNoticeLink.equals("")) {
                    requestNoticeVisit();
                    Uri uri = Uri.parse("http://" + mNoticeLink);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
			break;

		}
	}

	/**
	 * Holds the code parsed from a visit response; a failed parse leaves it as "failure".
	 */
	private class NoticeVisitResult {
        String code;

        public NoticeVisitResult(String code) {
            this.code = code;

        }
    }
}
