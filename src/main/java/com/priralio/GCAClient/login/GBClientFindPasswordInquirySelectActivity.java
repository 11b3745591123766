/*
 * Offers a choice between two password recovery routes and opens the screen for the chosen one.
 * The activity registers with the shared AppActivityManager before building its views and
 * unregisters in onDestroy. Cross-wired listeners keep the two radio buttons mutually exclusive.
 * The continue button reads which one is checked to pick the next activity.
 */
package com.priralio.GCAClient.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.AppActivityManager;

public class GBClientFindPasswordInquirySelectActivity extends Activity implements View.OnClickListener {

	private AppActivityManager					mActivityManager	= AppActivityManager.getInstance();

	private ImageView							mBackBtn;
	private Button								mCountinueBtn;
	private RadioButton							mCallRadioBtn;
	private RadioButton							mReservationRadioBtn;

	/**
	 * Gives the title bar and body backgrounds bitmaps whose X tile mode is REPEAT, so each image
	 * repeats across the width, then wires the listeners. It must run after setContentView,
	 * because every findViewById here needs the inflated layout.
	 */
	private void initViews() {
		{
			LinearLayout titleLayout = (LinearLayout) findViewById(R.id.title_bar);
			Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
			BitmapDrawable bitmapdrawble = new BitmapDrawable(bitmapOrg);
			bitmapdrawble.setTileModeX(Shader.TileMode.REPEAT);
			titleLayout.setBackgroundDrawable(bitmapdrawble);
		}

		{
			LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_layout);
			Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_nation_3_pattern);
			BitmapDrawable bitmapdrawble = new BitmapDrawable(bitmapOrg);
			bitmapdrawble.setTileModeX(Shader.TileMode.REPEAT);
			mainLayout.setBackgroundDrawable(bitmapdrawble);
		}

		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);

		mCountinueBtn = (Button) findViewById(R.id.continue_btn);
		mCountinueBtn.setOnClickListener(this);

		mCallRadioBtn = (RadioButton) findViewById(R.id.call_radio);
		mReservationRadioBtn = (RadioButton) findViewById(R.id.reservation_radio);

		// the two radio buttons act as an exclusive pair
		mCallRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking one button clears the other, and clearing one checks the other. The
				// echo stops after one hop because setChecked notifies only on a real change. For
				// example, checking call unchecks reservation, whose listener then sets call to
				// true, which fires nothing.
				if (isChecked) {
					mReservationRadioBtn.setChecked(false);
				} else {
					mReservationRadioBtn.setChecked(true);
				}
			}
		});

		mReservationRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mCallRadioBtn.setChecked(false);
				} else {
					mCallRadioBtn.setChecked(true);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.continue_btn:
			// If neither button is checked, the click does nothing. Call leads to SMS
			// certification and reservation to the call reservation screen.
			if (mCallRadioBtn.isChecked()) {
				startActivity(new Intent(this, GBClientSMSCertificationActivity.class));
			} else if (mReservationRadioBtn.isChecked()) {
				Intent intent = new Intent(this, GBClientFindPasswordCallReservationActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.launch_findpassword_customer_call);
		// Paired with removeActivity in onDestroy, so the manager holds this activity only for its
		// lifetime.
		mActivityManager.addActivity(this);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mActivityManager.removeActivity(this);
	}
}
