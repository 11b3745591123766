/*
 * Lets the user pick how to continue recovering a password, either phone verification or the
 * customer call reservation screen, and opens the matching activity. onCreate registers the
 * activity with the shared AppActivityManager, inflates the layout and runs initViews. initViews
 * tiles background bitmaps, wires the back and continue buttons to onClick, and links the two
 * radio buttons so that changing one flips the other. onClick reads the phone radio button's state
 * at the moment continue is pressed to choose the next screen.
 */
package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.AppActivityManager;
import com.priralio.GCAClient.login.GBClientFindPasswordCallReservationActivity;

public class GBClientFindSendoutPwSelectActivity extends Activity implements
        View.OnClickListener {
	
	private AppActivityManager mActivityManager = AppActivityManager.getInstance();
	
	private ImageView mBackBtn;
	private Button mCountinueBtn;
	private RadioButton mPhoneRadioButton;
	private RadioButton mCustormerRadioButton;
	private Dialog mProgressDialog;
	Context mContext;
	
	private void initViews() {
		LinearLayout mTitleBar = (LinearLayout) findViewById(R.id.title_bar);
		Bitmap bg;
		bg = BitmapFactory.decodeResource(this.getResources(), R.drawable.top_bg);
		BitmapDrawable bgDrawable = new BitmapDrawable(bg);
		// Repeats the bitmap across the width, so a narrow image fills the whole title bar; the
		// same decode-and-tile steps are used for the two pattern backgrounds below.
		bgDrawable.setTileModeX(Shader.TileMode.REPEAT);
		mTitleBar.setBackgroundDrawable(bgDrawable);
		
		LinearLayout mMainLayout = (LinearLayout) findViewById(R.id.main_layout);
		bg = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.bg_nation_3_pattern);
		bgDrawable = new BitmapDrawable(bg);
		bgDrawable.setTileModeX(Shader.TileMode.REPEAT);
		mMainLayout.setBackgroundDrawable(bgDrawable);
		
		View mDummyLayout = findViewById(R.id.dummy_layout);
		bg = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.bg_nation_3_pattern);
		bgDrawable = new BitmapDrawable(bg);
		bgDrawable.setTileModeX(Shader.TileMode.REPEAT);
		mDummyLayout.setBackgroundDrawable(bgDrawable);
		
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		
		mCountinueBtn = (Button) findViewById(R.id.continue_btn);
		mCountinueBtn.setOnClickListener(this);
		
		mPhoneRadioButton = (RadioButton) findViewById(R.id.phone_radio);
		mCustormerRadioButton = (RadioButton) findViewById(R.id.customer_radio);
		
		// The two listeners mirror each other, and a change on either button sets the other to the
		// opposite state. Example: checking the customer button unchecks phone. Phone's listener
		// then sets customer to true, which it already is, so no further change event fires and
		// the chain stops.
		mPhoneRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked) {
					mCustormerRadioButton.setChecked(false);
				} else {
					mCustormerRadioButton.setChecked(true);
				}
			}
		});
		
		mCustormerRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked) {
					mPhoneRadioButton.setChecked(false);
				} else {
					mPhoneRadioButton.setChecked(true);
				}
			}
		});
		
		mProgressDialog = new Dialog(GBClientFindSendoutPwSelectActivity.this, R.style.OnlyProgressWheel);
		mProgressDialog.addContentView(new ProgressBar(GBClientFindSendoutPwSelectActivity.this), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Because it is not cancelable, back does not close it. The key listener also consumes the
		// first press of the search key (repeat count 0) and passes every other key on.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent keyEvent) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						&& keyEvent.getRepeatCount() == 0) {
					return true;
				} else {
					return false;
				}
			}
		});
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.continue_btn:
			// Only the phone button is tested, so any other state, including neither button
			// checked, leads to the call reservation screen.
			if(mPhoneRadioButton.isChecked()) {
				Intent intent = new Intent(GBClientFindSendoutPwSelectActivity.this, GBClientCertifySendoutPWActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(GBClientFindSendoutPwSelectActivity.this, GBClientFindPasswordCallReservationActivity.class);
				// On this path the call reservation screen receives "FromPWSelect" set to false.
				intent.putExtra("FromPWSelect", false);
				startActivity(intent);
			}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getBaseContext();
		setContentView(R.layout.find_sendout_pw_select);
		// Registers this screen with the app-wide activity manager before the views are built.
		mActivityManager.addActivity(this);
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

}
