/*
 * Shows a menu of two send-out password options, one opening the find screen and one the change
 * screen, plus a back button that closes the menu. onCreate applies the locale, sets the layout,
 * wires the click listeners in initViews and then creates a ContactsDataManager on the base
 * context.
 */
package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.AppActivityManager;
import com.priralio.GCAClient.contacts.ContactsDataManager;

public class GBClientSendoutPwSelectActivity extends Activity implements View.OnClickListener {
	
	private RelativeLayout mFindSendoutPw;
	private RelativeLayout mChangeSendoutPw;
	private ImageView mBackBtn;
	private AppActivityManager mActivityManager =  AppActivityManager.getInstance();
	
	Context mContext;
	ContactsDataManager mDataMgr;

	/**
	 * Sets tiled title and page backgrounds and makes this activity the click listener for the
	 * three views; it must run after setContentView because it uses findViewById.
	 */
	private void initViews(){
		LinearLayout mTitleLinearLayout =  (LinearLayout) findViewById(R.id.title_bar);
		Bitmap  bitmap;
		BitmapDrawable bitmapDrawable;
	    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
	    bitmapDrawable = new BitmapDrawable(bitmap);
	    bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
	    mTitleLinearLayout.setBackgroundDrawable(bitmapDrawable);
	    
	    LinearLayout mMainLayout =  (LinearLayout) findViewById(R.id.main_layout);
	    BitmapDrawable bitmapdrawable_back;
	    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_nation_3_pattern);
	    bitmapdrawable_back = new BitmapDrawable(bitmap);
	    // Only the X axis repeats, so the pattern tiles across the width.
	    bitmapdrawable_back.setTileModeX(Shader.TileMode.REPEAT);
	    mMainLayout.setBackgroundDrawable(bitmapdrawable_back);
	    
	    mFindSendoutPw = (RelativeLayout) findViewById(R.id.find_sendout_pw_btn);
	    mFindSendoutPw.setOnClickListener(this);
	    
	    mChangeSendoutPw = (RelativeLayout) findViewById(R.id.change_sendout_pw_btn);
	    mChangeSendoutPw.setOnClickListener(this);
	    
	    mBackBtn = (ImageView) findViewById(R.id.back_btn);
	    mBackBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		
		switch(v.getId()){
		case R.id.back_btn :
			finish();
			break;
		case R.id.find_sendout_pw_btn :
			intent = new Intent(this, GBClientFindSendoutPwSelectActivity.class);
			startActivity(intent);
			break;
		case R.id.change_sendout_pw_btn :
			intent = new Intent(this, GBClientChangeSendOutPwActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SettingUtil.applyLocale(this);
		mContext = getBaseContext();
		
		// The window feature has to be requested before setContentView; the data manager is
		// created only after the views are set up.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sendout_pw_select);
		
		initViews();
		mDataMgr = new ContactsDataManager(mContext);
	}
}
