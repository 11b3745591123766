/*
 * Shows the signed-in user's bonus points and credit, read from the settings content provider, as
 * a progress bar toward a 10-point goal, and lets the user convert 10 points through an HTTPS
 * POST. A tap on the change button shows a progress dialog and posts CONVERT_POINT to mHandler,
 * which starts requestConvertPoint on a worker thread. The worker parses the XML reply and hands
 * it to handler, which on success stores the new values and redraws, and otherwise routes the
 * detail code back to mHandler as an alert. Alerts raised while the activity is not resumed are
 * remembered in mMissedDialog and replayed by onResume.
 */
package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.ui.ClientPhoneApp;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GBClientMoreBonusPointActivity extends Activity implements View.OnClickListener{

	private static final String TAG = GBClientMoreBonusPointActivity.class.getSimpleName();
	
	/**
	 * Loaded from the provider in initViews and replaced by the server's value after a successful
	 * conversion; updateBonusPointView derives every point display from this and mCreditVal.
	 */
	private float mBonusPointVal = 0;
	private float mCreditVal = 0;
	
	private Bitmap mMainImage;
	
	private Context mContext;
	
	private ImageView mBackBtn;
	private TextView mBPChangeTitle;
	private RelativeLayout mChangeBtn;
	private TextView mMyIdValTxt;
	private TextView mMyBonusPointValTxt;
	private TextView mMyCreditValTxt;
	private TextView mPercentValue;
	Dialog mProgressDialog;
	private ProgressBar mBonusPointProgressBar;
	private TextView mBonusPointPercentText;
	private TextView mBPBaseTxt;
	private TextView mBPTxt;
	private RelativeLayout mBPHelpArea;
	private TextView mDescriptionText1;
	private TextView mDescriptionText2;
	private TextView mDescriptionText3;
	private TextView mDescriptionText;
	private LinearLayout mMoreBtn;
	private Button mCloseBtn;
	private TextView mBPDesctiptionTxt;
	private TextView mBPDescription;
	private TextView mBottomNotiEnableTxt;
	private TextView mBottomNotiDisableTxt;
	private TextView mBottomNotiValue;
	
	/**
	 * Column order here must match USER_ID_INDEX, BONUS_POINT_INDEX and CREDIT_INDEX, which read
	 * the cursor by position.
	 */
	final String infoProjection[] = {
	    		"user_id",
	    		"bonus_point",
	    		"credit"
	    	};
	    	
	final int USER_ID_INDEX = 0;
	final int BONUS_POINT_INDEX = 1;
	final int CREDIT_INDEX = 2;
	
	/**
	 * Message codes handled by mHandler; SERVER_TIME_OUT_MESSAGE is also sent for a non-200 reply
	 * and for any exception on the worker thread.
	 */
	private final int CONVERT_POINT = 4000;
	private final int SERVER_TIME_OUT_MESSAGE = 4001;
	private final int CONVERT_POINT_FAIL = 4002;
	private final int CONVERT_POINT_FAIL_CODE1 = 4003;
	private final int CONVERT_POINT_FAIL_CODE2 = 4004;
	private final int CONVERT_POINT_FAIL_CODE3 = 4005;
	
	/**
	 * Set in onResume and cleared in onPause; mHandler reads it on the main thread to decide
	 * whether an alert can be shown now or must wait.
	 */
	private boolean isForeground = false;
	
	/**
	 * Holds the message code of the last alert that could not be shown, 0 meaning none; a later
	 * missed alert overwrites an earlier one, so only one is replayed.
	 */
	private int mMissedDialog = 0;
	/**
	 * Mirrors the visibility of mBPHelpArea so dispatchKeyEvent can let the back key close the
	 * help panel instead of the screen.
	 */
	private boolean mHelpOpened;
	
	/**
	 * Plain holder for the four text fields read from the conversion reply; parseConvertResult
	 * fills it and the worker copies it into a Bundle.
	 */
	private class ConvertResult
	{
		String code;
		String detailcode;
		String credit;
		String point;
		
		public ConvertResult(String code, String detailcode, String credit, String point) {
			this.code = code;
			this.detailcode = detailcode;
			this.credit = credit;
			this.point = point;
		}
	}
	
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the activity; each failure case builds a non-cancelable alert that only dismisses itself.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CONVERT_POINT: {
					requestConvertPoint();
					break;
				}
				case CONVERT_POINT_FAIL_CODE1: {
					AlertDialog.Builder builder = new AlertDialog.Builder(GBClientMoreBonusPointActivity.this);
					builder.setTitle(R.string.setting_notify);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.bonus_point_convert_fail_code1);
					builder.setCancelable(false);
					
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            	dialog.dismiss();
                            }
                    });
					// Resetting to 0 after showing keeps onResume from showing the same alert
					// again on the next resume.
					if (isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = msg.what;
					}
					break;
				}
				case CONVERT_POINT_FAIL_CODE2: {
					AlertDialog.Builder builder = new AlertDialog.Builder(GBClientMoreBonusPointActivity.this);
					builder.setTitle(R.string.setting_notify);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.bonus_point_convert_fail_code2);
					builder.setCancelable(false);
					
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            	dialog.dismiss();
                            }
                    });
					
					if (isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = msg.what;
					}
					break;
				}
				
				case CONVERT_POINT_FAIL_CODE3: {
					AlertDialog.Builder builder = new AlertDialog.Builder(GBClientMoreBonusPointActivity.this);
					builder.setTitle(R.string.setting_notify);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.bonus_point_convert_fail_code3);
					builder.setCancelable(false);
					
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            	dialog.dismiss();
                            }
                    });
					if (isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = msg.what;
					}
					break;
				}
				case SERVER_TIME_OUT_MESSAGE: {
					// The progress dialog opened by onClick is dismissed here on every failure
					// path that ends in this message.
					if (mProgressDialog != null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
						
					AlertDialog.Builder builder = new AlertDialog.Builder(GBClientMoreBonusPointActivity.this);
					builder.setTitle(R.string.launcher_network_error);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.login_server_no_response_summary);
					builder.setCancelable(false);
					
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            	dialog.dismiss();
                            	// Unlike the conversion failure alerts, confirming a network error
                            	// also closes the screen.
                            	finish();
                            }
                    });
                    
                    if (isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = msg.what;
					}
					
					break;
				}
				default: {
					break;
    			}
			}
		}
	};
	
	/**
	 * Receives the parsed reply from the worker thread through the Bundle keys CODE, DETAIL_CODE,
	 * CREDIT and POINT. A result other than "success" whose detail code is not "1", "2" or "3",
	 * including the empty default, only dismisses the progress dialog and shows nothing.
	 */
	private final Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {

			String code = msg.getData().getString("CODE");
			String detailCode = msg.getData().getString("DETAIL_CODE");
			String credit = msg.getData().getString("CREDIT");
			String point = msg.getData().getString("POINT");
			
			if (code.equals("success")) {
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				
				// Writes the server's values into the user info row matching the displayed id, so
				// a later initViews reads the converted balance.
				ContentValues values = new ContentValues();
				values.put("credit", credit);
				values.put("bonus_point", point);
				
				mContext.getContentResolver().update(GBClientSettingDBProvider.CONTENT_URI_USERINFO,
								           values, 
								           "user_id" + " = ?",
								           new String[] { mMyIdValTxt.getText().toString() });
				// Float.parseFloat expects numeric text; an empty POINT or CREDIT throws
				// NumberFormatException here on the main thread.
				mBonusPointVal = Float.parseFloat(point);
				mCreditVal = Float.parseFloat(credit);
				
				updateBonusPointView();				
				
				Toast.makeText(GBClientMoreBonusPointActivity.this, R.string.bonus_point_convert_complete, Toast.LENGTH_SHORT).show();
			} else {
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
					
				if (detailCode.equals("1")) {
					mHandler.sendEmptyMessage(CONVERT_POINT_FAIL_CODE1);
				} else if (detailCode.equals("2")) {
					mHandler.sendEmptyMessage(CONVERT_POINT_FAIL_CODE2);					
				} else if (detailCode.equals("3")) {
					mHandler.sendEmptyMessage(CONVERT_POINT_FAIL_CODE3);
				}
			}
		}
	};
	
	/**
	 * Converts the point balance into a percentage of the 10-point goal: 7.5 points gives
	 * bonusPoint 75, and cashShortage 10 - 7.5 = 2.5, shown as "2.50".
	 */
	private void updateBonusPointView() {
		float bonusPoint = ((mBonusPointVal / 10) * 100);
		float remain = 100 - bonusPoint;
		float rotateDegree = -3.6f * remain;
		float cashShortage = 10 - mBonusPointVal;
		
		// Locale.ENGLISH fixes the decimal separator to a period whatever the device locale; with
		// min and max at two digits, 7.5 formats as "7.50" and 3.456 as "3.46".
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		
		String pointStr = nf.format((double)mBonusPointVal);
		mMyBonusPointValTxt.setText(pointStr + "P");
		pointStr = nf.format((double)mCreditVal);
		mMyCreditValTxt.setText(pointStr);
		
		String percentBonus;
		// Clamps the bar at 100 so balances above 10 points, for example 12 giving 120, never
		// overflow it.
		if(bonusPoint >= (float)100){
			percentBonus = "100";
			mBottomNotiValue.setText(mContext.getResources().getString(R.string.bonus_point_shortage, "0"));
		}
		else{
			// Math.round turns 37.46 into 37 and 37.5 into 38; the result only ever holds digits
			// and an optional minus sign, so the parseInt below can read it.
			float percent_b = Math.round(bonusPoint);
			percentBonus = Integer.toString((int)percent_b);   
		}
		
		// Ten points is the threshold for converting, matching the "10.0" sent by
		// requestConvertPoint and the "10.00" base label set in initViews.
		if(mBonusPointVal >= 10){
			mBottomNotiEnableTxt.setVisibility(View.VISIBLE);
			mBottomNotiDisableTxt.setVisibility(View.GONE);
			mBottomNotiValue.setVisibility(View.GONE);
		}
		else{
			mBottomNotiEnableTxt.setVisibility(View.GONE);
			mBottomNotiDisableTxt.setVisibility(View.VISIBLE);
			mBottomNotiValue.setVisibility(View.VISIBLE);
			mBottomNotiValue.setText(mContext.getResources().getString(R.string.bonus_point_shortage, nf.format((double)cashShortage)));
		}
		
		int percent = Integer.parseInt(percentBonus);
		
		mBonusPointProgressBar.setProgress((int)percent);
		mBonusPointPercentText.setText(percentBonus+"%");   
		
		// Below 10 points the change button is disabled and its labels greyed, so onClick can only
		// start a conversion when the balance covers it.
		if(mBonusPointVal >= 10){
			mChangeBtn.setEnabled(true);
			mBPChangeTitle.setTextColor(Color.parseColor("#505050"));
			mBPTxt.setTextColor(Color.parseColor("#505050"));
			mBPBaseTxt.setTextColor(Color.parseColor("#505050"));
		}
		else{
			mChangeBtn.setEnabled(false);
			mBPChangeTitle.setTextColor(Color.parseColor("#a2a2a2"));
			mBPTxt.setTextColor(Color.parseColor("#a2a2a2"));
			mBPBaseTxt.setTextColor(Color.parseColor("#a2a2a2"));			
		}
   }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingUtil.applyLocale(this);
		
		mContext = getBaseContext();
		
		// requestWindowFeature must come before setContentView or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_bonus_point);
		initViews();
		
		// Sets the screen name on the analytics tracker; the view hit itself is sent in onResume
		// with referrer fields.
		ClientPhoneApp.getGaTracker().set("&cd", TAG);
	}

	@Override
	protected void onStart() {
		super.onStart();
		log(true, "onStart()...");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The launching intent's data URI, if any, supplies campaign or referral fields through
		// getReferrerMapFromUri.
		Uri intentUri = getIntent().getData();
		log(false, "Tracking_URL : " + intentUri);
		ClientPhoneApp.getGaTracker().send(MapBuilder.createAppView().setAll(getReferrerMapFromUri(intentUri)).build());

		isForeground = true;
		// Replays an alert that arrived while the activity was paused or not yet resumed.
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
		if ( null != mMainImage ) {
			mMainImage.recycle();
		}
		  
		super.onDestroy();
		// Dismissing an open progress dialog as the activity is destroyed keeps its window from
		// leaking.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:{
			finish();
			break;
		}
		case R.id.more_btn:{
			mHelpOpened = true;
			mBPHelpArea.setVisibility(View.VISIBLE);
			break;
		}
		case R.id.close_btn: {
			mHelpOpened = false;
			mBPHelpArea.setVisibility(View.GONE);
			break;
		}
		case R.id.bonus_point_change_btn:{
			// The dialog is shown before the request starts; it is dismissed by handler on any
			// parsed reply or by mHandler on SERVER_TIME_OUT_MESSAGE.
			mProgressDialog.show();
			mHandler.sendEmptyMessage(CONVERT_POINT);
			break;
		}
		}
		
	}
	
	/**
	 * Finds views, loads the stored balance and builds the progress dialog; the view fields used
	 * by updateBonusPointView must be assigned before it is called.
	 */
	private void initViews() {

		LinearLayout aQueryTitleBar = (LinearLayout) findViewById(R.id.title_bar);
		// The title bar, main layout and help title all get bitmap backgrounds tiled horizontally.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
		bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
		aQueryTitleBar.setBackgroundDrawable(bitmapDrawable);
		
		LinearLayout main = (LinearLayout) findViewById(R.id.main_layout);
		Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.bg_nation_3_pattern);
		BitmapDrawable bitmapDrawable2 = new BitmapDrawable(bitmap2);
		bitmapDrawable2.setTileModeX(Shader.TileMode.REPEAT);
		main.setBackgroundDrawable(bitmapDrawable2);
		
		TextView helpLayTitle = (TextView) findViewById(R.id.bp_help_title);
		Bitmap bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.popup_h85_pattern);
		BitmapDrawable bitmapDrawable3 = new BitmapDrawable(bitmap3);
		bitmapDrawable3.setTileModeX(Shader.TileMode.REPEAT);
		helpLayTitle.setBackgroundDrawable(bitmapDrawable3);
	
		mBonusPointProgressBar = (ProgressBar)findViewById(R.id.bonuspoint_progressBar);
		mBonusPointPercentText = (TextView)findViewById(R.id.bonuspoint_percent_text);

		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		
		mChangeBtn = (RelativeLayout) findViewById(R.id.bonus_point_change_btn);
		mChangeBtn.setOnClickListener(this);
		
		mMyIdValTxt = (TextView) findViewById(R.id.email_address);
		mMyBonusPointValTxt = (TextView)findViewById(R.id.bonus_point_value);
		mMyCreditValTxt = (TextView)findViewById(R.id.credit_val);
		
		// Reads only the first row of the user info table; if it is empty or the cursor is null,
		// both values stay 0 and the id text keeps its layout value.
		Cursor cs = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, infoProjection, null, null, null);   		
		if(cs != null) {
			if (cs.moveToFirst()) {
				if (cs.getCount() > 0) {
					mMyIdValTxt.setText(cs.getString(USER_ID_INDEX));
					mBonusPointVal = cs.getFloat(BONUS_POINT_INDEX);
					mCreditVal = cs.getFloat(CREDIT_INDEX);
				}
			}
			cs.close();
		}
		
		mBottomNotiDisableTxt = (TextView) findViewById(R.id.bonus_point_bottom_noti_disable_txt);
		
		mBottomNotiEnableTxt = (TextView) findViewById(R.id.bonus_point_bottom_noti_enable_txt);
		
		mBottomNotiValue = (TextView) findViewById(R.id.bonus_point_bottom_noti_value);
		
		mBPChangeTitle = (TextView) findViewById(R.id.bp_change_title);
		
		mBPTxt = (TextView) findViewById(R.id.bp_point_txt);
		
		mBPBaseTxt = (TextView) findViewById(R.id.bp_point_base);
		mBPBaseTxt.setText("10.00");
		
		updateBonusPointView();
		
		// Progress-only dialog that the user cannot cancel; the key listener also consumes the
		// first press of the search key while it is shown.
		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
		mProgressDialog.addContentView(new ProgressBar(this)
                   , new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
           public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
               if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
                   return true;
               }
               return false;
           }
        });
        
        mBPHelpArea = (RelativeLayout) findViewById(R.id.bp_help_area);
        // The help panel starts hidden, and mHelpOpened is set to match.
        mBPHelpArea.setVisibility(View.GONE);
        mHelpOpened = false;
       
        mBPDesctiptionTxt = (TextView) findViewById(R.id.bonus_point_description);
        mBPDesctiptionTxt.setText(R.string.bonus_point_description_float);
        
        mBPDescription = (TextView) findViewById(R.id.bonuspoint_txt);
        mBPDescription.setText(R.string.bonus_point_description_txt_float);
        
        mDescriptionText1 = (TextView)findViewById(R.id.bp_help_title1);
        mDescriptionText1.setText(R.string.bonus_point_dialog_txt1);
        mDescriptionText2 = (TextView)findViewById(R.id.bp_help_title2);
        mDescriptionText2.setText(R.string.bonus_point_dialog_txt3);
        mDescriptionText3 = (TextView)findViewById(R.id.bp_help_title3);
        mDescriptionText3.setText(R.string.bonus_point_dialog_txt5);
        mDescriptionText = (TextView)findViewById(R.id.bp_help_title6);
        // Html.fromHtml renders the markup held in this string resource instead of showing it as
        // raw text.
        mDescriptionText.setText(android.text.Html.fromHtml(getString(R.string.bonus_point_dialog_txt2)));
       
        mMoreBtn = (LinearLayout)findViewById(R.id.more_btn);
        mMoreBtn.setOnClickListener(this);
        
        mCloseBtn = (Button)findViewById(R.id.close_btn);
        mCloseBtn.setOnClickListener(this);
	}
	
	/**
	 * Runs the network request on a new thread so the main thread is not blocked; it posts form
	 * fields id, taken from the on-screen id text, and a fixed point amount of "10.0". Any
	 * exception lands in the outer catch and shows the server-error alert.
	 */
	private void requestConvertPoint(){
	
		new Thread() {
			public void run() {
				try {
					
					final String CONVERT_POINT_URL = "https://server.example/gc/app/GCMPointConvert.pcms";	
					// A default certificate is installed before the first attempt; a handshake
					// failure below switches to the server certificate.
					SettingUtil.installDefaultCertificate(GBClientMoreBonusPointActivity.this);
					HttpURLConnection conn =  SettingUtil.openConnection(CONVERT_POINT_URL);
					conn.setReadTimeout(15000);
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);
					
					Map<String, String> params = new HashMap<String,String>();
					params.put("id", mMyIdValTxt.getText().toString());
					params.put("point", "10.0");

					OutputStream os = null;
					try {
						// On a TLS handshake failure the request is rebuilt once on a new
						// connection; a second failure propagates to the outer catch.
						os = conn.getOutputStream();
					} catch (javax.net.ssl.SSLHandshakeException e) {
						// Retry once on a fresh connection after handling the handshake failure
						SettingUtil.installServerCertificate(GBClientMoreBonusPointActivity.this);
						conn = SettingUtil.openConnection(CONVERT_POINT_URL);
						conn.setRequestMethod("POST");
						conn.setReadTimeout(15000);
						conn.setConnectTimeout(15000);
						conn.setDoInput(true);
						conn.setDoOutput(true);
						
						os = conn.getOutputStream();
					}
					// Sends the form body as UTF-8; closing the writer also closes the stream it
					// wraps.
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.buildQueryString(params));
					writer.flush();
					writer.close();
					os.close();
					
					// getOutputStream has already connected, so this call has no further effect on
					// HttpURLConnection.
					conn.connect();					
					// Any status other than 200 is reported to the user the same way as a timeout.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = conn.getInputStream();
						ConvertResult result = parseConvertResult(is);
						// A message from handler is delivered on the thread that created the
						// activity, so the view and provider updates in handler run there.
						Message msg = handler.obtainMessage();
						Bundle data = new Bundle();
						
						data.putString("CODE", result.code);
						data.putString("DETAIL_CODE", result.detailcode);
						data.putString("CREDIT", result.credit);
						data.putString("POINT", result.point);
						msg.setData(data);
						
						handler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);					
				}
			}
		}.start();
	}
	
	/**
	 * Walks every parse event and captures the text of any element named code, detailcode, credit
	 * or point wherever it sits; a repeated element overwrites the earlier value. On any exception
	 * the initial result is returned, with code "failure" and empty fields, and values parsed
	 * before the error are dropped.
	 */
	private ConvertResult parseConvertResult(final InputStream is) {
		String tag_name = null;
		String code = "failure";
		String detailcode = "";
		String credit = "";
		String point = "";
		ConvertResult result = new ConvertResult(code, detailcode, credit, point);

		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserFactory.newPullParser();

			// The reader uses the platform default charset because none is given.
			parser.setInput(new InputStreamReader(is));
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				tag_name = parser.getName();
				// getName is null for text events, so the null checks skip them; only start tags
				// match here because nextText consumes each matched element up to its end tag.
				if (tag_name != null && tag_name.equals("code")) {
					code = parser.nextText();
					log(true, "code :" + code);
				} else if (tag_name != null && tag_name.equals("detailcode")) {
					detailcode = parser.nextText();
					log(true, "detailcode :" + detailcode);
				} else if (tag_name != null && tag_name.equals("credit")) {
					credit = parser.nextText();
					log(true, "credit :" + credit);
				} else if (tag_name != null && tag_name.equals("point")) {
					point = parser.nextText();
					log(true, "point :" + point);
				}
			}
			result = new ConvertResult(code, detailcode, credit, point);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Routes messages through LogHelper under this class's tag; the flag is passed through
	 * unchanged.
	 */
	private static void log(final boolean debug, final String msg) {
		LogHelper.logMessage(debug, TAG, msg);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		 // While help is open, the back key-down closes the panel and is not passed to the
		 // activity, so the screen stays open.
		 if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) { 
			 
			 if (mHelpOpened) {
				 mBPHelpArea.setVisibility(View.GONE);
				 mHelpOpened = false;
			 } else {
				 return super.dispatchKeyEvent(event);
			 }
			 return false;
		 } else {
			 return super.dispatchKeyEvent(event);
		 }
	}
	
	private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
	
	/**
	 * Builds analytics fields from the launch URI. A URI carrying utm_source has all its campaign
	 * parameters parsed; one without it but with an authority such as "shop" yields medium
	 * "referral" and source "shop"; a null URI gives an empty map.
	 */
	Map<String, String> getReferrerMapFromUri(Uri uri) {
        MapBuilder params = new MapBuilder();
 
        // If no URI, return an empty set of UTM params.
        if (uri == null) {
            return params.build();
        }
 
        if (uri.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null) {
 
            // MapBuilder.setCampaignParamsFromUrl parses Google Analytics campaign
            // ("UTM") parameters from a string URL into a Map that can be set on
            // the Tracker.
            params.setCampaignParamsFromUrl(uri.toString());
 
        } else {
            // If no source parameter, set authority to source and medium to
            // "referral".
            if (uri.getAuthority() != null) {
                params.set("&cm", "referral");
                params.set("&cs", uri.getAuthority());
            }
        }
 
        return params.build();
    }
}
