/*
 * Shows the result screen after a recharge. It reads the stored user id and credit balance from
 * the settings content provider and shows that balance beside the payment amount passed in the
 * launching intent, then pops a completion toast. onCreate applies the locale, inflates the layout
 * and reads the "payment" extra before calling setupViews, because setupViews formats that field.
 * The back key is ignored, so the set button, which finishes the activity, is the screen's own way
 * to close it.
 */
package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.service.LogHelper;

import java.text.NumberFormat;
import java.util.Locale;

public class GBClientMoreRechargeCompleteActivity extends Activity implements View.OnClickListener {
	private static final String TAG = GBClientMoreRechargeCompleteActivity.class.getSimpleName();

	private Context mContext;

	Dialog mProgressDialog;
	AlertDialog mCreditDialog;

	private Button mSetBtn;

	private String mUserId = "";

	private float mCreditVal = 0;
	private TextView mCreditValTxt;

	private float mCreditPaymentVal = 0;
	private TextView mCreditPaymentValTxt;

	/**
	 * Column order here must match USER_ID_INDEX (0) and CREDIT_INDEX (1) used to read the cursor.
	 */
	final String[] infoProjection = new String[] { "user_id", "credit" };

	final int USER_ID_INDEX = 0;
	final int CREDIT_INDEX = 1;

	private void setupViews() {

		LinearLayout iv = (LinearLayout) findViewById(R.id.title_bar);
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
		BitmapDrawable bd = new BitmapDrawable(bm);
		// Only the X tile mode is set, so the bitmap repeats across the bar's width.
		bd.setTileModeX(Shader.TileMode.REPEAT);
		iv.setBackgroundDrawable(bd);

		LinearLayout iv2 = (LinearLayout) findViewById(R.id.main_layout);
		Bitmap bm2 = BitmapFactory.decodeResource(getResources(), R.drawable.bg_nation_3_pattern);
		BitmapDrawable bd2 = new BitmapDrawable(bm2);
		bd2.setTileModeX(Shader.TileMode.REPEAT);
		iv2.setBackgroundDrawable(bd2);

		mCreditValTxt = (TextView) findViewById(R.id.credit_after_value);
		mCreditPaymentValTxt = (TextView) findViewById(R.id.credit_payment_value);

		Cursor userInfoCursor = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO,
				infoProjection, null, null, null);
		if (userInfoCursor != null) {
			// Only the first row is read. With no row, mUserId stays "" and mCreditVal stays 0,
			// which is shown as 0.00.
			if (userInfoCursor.moveToFirst() && userInfoCursor.getCount() > 0) {
				mUserId = userInfoCursor.getString(USER_ID_INDEX);
				mCreditVal = userInfoCursor.getFloat(CREDIT_INDEX);
			}
			userInfoCursor.close();
		}

		// Locale.ENGLISH fixes the separators whatever the app locale is. With exactly two
		// fraction digits, 1234.5 formats as "1,234.50".
		NumberFormat formatter = NumberFormat.getNumberInstance(Locale.ENGLISH);
		formatter.setMaximumFractionDigits(2);
		formatter.setMinimumFractionDigits(2);
		String creditVal = formatter.format(mCreditVal);

		mCreditValTxt.setText(creditVal);

		creditVal = formatter.format(mCreditPaymentVal);

		mCreditPaymentValTxt.setText(creditVal);

		mSetBtn = (Button) findViewById(R.id.set_btn);
		mSetBtn.setOnClickListener(this);

		Toast.makeText(this, R.string.recharge_complete, Toast.LENGTH_SHORT).show();
	}

	private static void printLog(boolean isErrorLog, String msg) {
		LogHelper.logMessage(isErrorLog, TAG, msg);
	}

	// Back key is swallowed; the screen is only left through the set button.
	@Override
	public void onBackPressed() {
		printLog(false, "onBackPressed");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_btn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingUtil.applyLocale(this);
		mContext = getBaseContext();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_recharge_complete);

		// A missing extra falls back to 0, which is shown as 0.00.
		mCreditPaymentVal = getIntent().getFloatExtra("payment", 0);

		setupViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// A dialog still showing on a destroyed activity leaks its window, so it is dismissed only
		// when set and visible.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
