/*
 * Shows a choice between a message inquiry and a call-center reservation, and opens the matching
 * screen when send is tapped. initViews wires the views, the tiled backgrounds and the two radio
 * buttons, whose listeners keep the pair opposite once either one changes. The two text labels and
 * onClick drive the same pair. onCreate registers the activity with the shared AppActivityManager
 * and onDestroy removes it. onResume sends an analytics app-view hit built from the launching
 * intent's data URI by getReferrerMapFromUri.
 */
package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.AppActivityManager;
import com.priralio.GCAClient.login.GBClientFindPasswordCallReservationActivity;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.ui.ClientPhoneApp;

import java.util.Map;

public class GBClientMoreInfoCustomerCenterSelectActivity extends Activity
		implements View.OnClickListener {

	private static final String TAG = GBClientMoreInfoCustomerCenterSelectActivity.class.getSimpleName();
	private ImageView mBackBtn;
	private TextView mMessageText;
	private TextView mCallCenterText;
	private RadioButton mMessageRadioButton;
	private RadioButton mCallCenterRadioButton;
	private Button mSendButton;
	
	private AppActivityManager mActivityManager = AppActivityManager.getInstance();
	private Context mContext;
	private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
	
	/**
	 * Each background bitmap is wrapped in a BitmapDrawable that repeats along X only, so the
	 * pattern tiles across the width while the Y tile mode keeps its default.
	 */
	private void initViews(){
		
		LinearLayout mtitle_bar = (LinearLayout)findViewById(R.id.title_bar);
		Bitmap bitmap1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.top_bg);
		BitmapDrawable bmd1 = new BitmapDrawable(bitmap1);
		bmd1.setTileModeX(Shader.TileMode.REPEAT);
		mtitle_bar.setBackgroundDrawable(bmd1);
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.main_layout);
		Bitmap bitmap2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_nation_3_pattern);
		BitmapDrawable bmd2 = new BitmapDrawable(bitmap2);
		bmd2.setTileModeX(Shader.TileMode.REPEAT);
		mainLayout.setBackgroundDrawable(bmd2);
		
		View dummyLayout = (View)findViewById(R.id.dummy_layout);
		Bitmap bitmap3 = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_nation_3_pattern);
		BitmapDrawable bmd3 = new BitmapDrawable(bitmap3);
		bmd3.setTileModeX(Shader.TileMode.REPEAT);
		dummyLayout.setBackgroundDrawable(bmd3);
		
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		
		mSendButton = (Button) findViewById(R.id.send_btn);
		mSendButton.setOnClickListener(this);
		mMessageText = (TextView) findViewById(R.id.message_txt);
		mMessageText.setOnClickListener(this);
		mCallCenterText = (TextView) findViewById(R.id.callcenter_txt);
		mCallCenterText.setOnClickListener(this);
		
		mMessageRadioButton = (RadioButton) findViewById(R.id.message_radio_btn);
		// This listener can reference mCallCenterRadioButton before that field is assigned below,
		// because it runs only on a later check change. The chain of listener calls stops because
		// setChecked fires a listener only on a real state change: checking message unchecks call
		// center, whose listener sets message to true, which it already is.
		mMessageRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// buttonView is checked
					mCallCenterRadioButton.setChecked(false);
				}else{
					// buttonView is not checked
					mCallCenterRadioButton.setChecked(true);
				}
			}
    	});
		mCallCenterRadioButton = (RadioButton) findViewById(R.id.callcenter_radio_btn);
		// Mirrors the listener above, so a change on either button keeps the pair opposite.
		mCallCenterRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){ // buttonView is checked
					mMessageRadioButton.setChecked(false);
				}else{ // buttonView is not checked
					mMessageRadioButton.setChecked(true);
				}
			}
    	});
	}
	
	private static void log(boolean show, String msg) {
		LogHelper.logMessage( show, TAG, msg );
	}
	
	/**
	 * Builds Google Analytics campaign fields from the intent's data URI. A null URI gives an
	 * empty map, and a utm_source query parameter lets MapBuilder parse every campaign parameter
	 * from the full URI string. Without utm_source, a non-null authority is recorded as a referral
	 * with that authority as the source. A URI with neither gives an empty map.
	 */
	Map<String, String> getReferrerMapFromUri(Uri uri) {
		MapBuilder parameters = new MapBuilder();
		// If no data was attached to the intent (i.e. the app was launched
		// from a
		// source other than a referrer with a utm_source), then return an empty
		// map.
		if (uri == null) {
			return parameters.build();
		}

		// Without this, the fact that
		// this was launched from the market would not get tracked.
		if (uri.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null) {
			parameters.setCampaignParamsFromUrl(uri.toString());
		} else if (uri.getAuthority() != null) {
			parameters.set("&cm", "referral"); // Campaign medium.
			parameters.set("&cs", uri.getAuthority()); // Campaign source.
		}

		return parameters.build();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back_btn:
				finish();
				break;
			case R.id.message_txt:
				// Tapping a label selects its radio button, and both buttons are set here directly
				// instead of relying on the listeners.
				mMessageRadioButton.setChecked(true);
				mCallCenterRadioButton.setChecked(false);
				break;
			case R.id.callcenter_txt:
				mMessageRadioButton.setChecked(false);
				mCallCenterRadioButton.setChecked(true);
				break;
			case R.id.send_btn:
				
				// If neither button is checked, a send tap does nothing. A message inquiry opens
				// the customer center screen, and a call-center choice opens the call reservation
				// screen with FromPWSelect set to false.
				if(mMessageRadioButton.isChecked() == true){
					Intent postIntent = new Intent( this, GBClientMoreInfoCustomerCenterActivity.class);
					startActivity(postIntent);
				
				}else if(mCallCenterRadioButton.isChecked() == true){
					Intent callIntent = new Intent(this, GBClientFindPasswordCallReservationActivity.class);
					callIntent.putExtra("FromPWSelect", false);
					startActivity(callIntent);
					
				}
				break;
		}
		
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		SettingUtil.applyLocale(this);
		
		mContext = getBaseContext();
		
		// requestWindowFeature must run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView( R.layout.customer_center_select );		
		// Paired with remove_QnA_Activity in onDestroy.
		mActivityManager.add_QnA_Activity(this);	
		initViews();
		
		// Sets the screen name on the shared tracker so the hit sent in onResume carries this
		// class's simple name.
		ClientPhoneApp.getGaTracker().set(Fields.SCREEN_NAME,  TAG);
		
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(mActivityManager != null){
			mActivityManager.remove_QnA_Activity(this);
		}	
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// This runs on every resume, so each return to this screen sends another app-view hit with
		// the same referrer fields.
		Uri referrerUri = getIntent().getData();
		log(false, "Tracking_URL : " + referrerUri);
		
		ClientPhoneApp.getGaTracker().send(MapBuilder.createAppView().setAll(getReferrerMapFromUri(referrerUri)).build());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		log(true, "onStart()...");
	}
}
