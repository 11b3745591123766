/*
 * Lets the user choose how to recover their ID: by phone or through a customer-centre call
 * reservation. The two radio buttons are kept mutually exclusive by paired listeners, and the
 * first change enables the continue button. Continue opens the screen for the checked choice, and
 * the back image simply finishes. The activity registers with the shared AppActivityManager in
 * onCreate and removes itself in onDestroy, where a still-showing progress dialog is also
 * dismissed.
 */
package com.priralio.GCAClient.login;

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

/**
 * This class lets the user choose how to find the ID.
 */
public class GBClientFindIdSelectActivity extends Activity implements View.OnClickListener {
    private static final String TAG = GBClientFindIdSelectActivity.class.getSimpleName();

    private ImageView mBackBtn;
    private Button mCountinueBtn;
    
    private RadioButton mPhoneRadioButton;
    private RadioButton mCustormerRadioButton;


    private Dialog mProgressDialog = null;
    private Context mContext;
    /**
     * Shared singleton registry; each add in onCreate is matched by a remove in onDestroy.
     */
    private AppActivityManager mActivityManager = AppActivityManager.getInstance();

    private void initViews() {
        final LinearLayout titleBarLayout = (LinearLayout)findViewById(R.id.title_bar);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
        BitmapDrawable dr = new BitmapDrawable(bm);
        dr.setTileModeX(Shader.TileMode.REPEAT);
        titleBarLayout.setBackgroundDrawable(dr);

        final LinearLayout mainLayout = (LinearLayout)findViewById(R.id.main_layout);
        final Bitmap pattern = BitmapFactory.decodeResource(getResources(), R.drawable.bg_nation_3_pattern);
        final BitmapDrawable background = new BitmapDrawable(pattern);
        background.setTileModeX(Shader.TileMode.REPEAT);
        mainLayout.setBackgroundDrawable(background);

        // dummy layout.
        final View dummyLayout = findViewById(R.id.dummy_layout);
        final Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_nation_3_pattern);
        final BitmapDrawable dummybackground = new BitmapDrawable(bg);
        dummybackground.setTileModeX(Shader.TileMode.REPEAT);
        dummyLayout.setBackgroundDrawable(dummybackground);

        // back button
        mBackBtn = (ImageView)findViewById(R.id.back_btn);
        // The activity is the click listener for both the back and continue buttons; onClick tells
        // them apart by view id.
        mBackBtn.setOnClickListener(this);

        // continue button
        mCountinueBtn = (Button)findViewById(R.id.continue_btn);
        mCountinueBtn.setOnClickListener(this);
        
        mPhoneRadioButton = (RadioButton) findViewById(R.id.phone_radio);
        mCustormerRadioButton = (RadioButton) findViewById(R.id.customer_radio);
        
        // Each listener sets the other button to the opposite state. That setChecked fires the
        // other listener, which sets this button to the value it already has; CompoundButton
        // ignores an unchanged state, so the chain stops there. Any change also enables continue.
        mPhoneRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCountinueBtn.setEnabled(true);
                if(isChecked){
                    mCustormerRadioButton.setChecked(false);
                } else {
                    mCustormerRadioButton.setChecked(true);
                }
            }
        });
        
        mCustormerRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCountinueBtn.setEnabled(true);
                if(isChecked){
                    mPhoneRadioButton.setChecked(false);
                } else {
                    mPhoneRadioButton.setChecked(true);
                }
            }
        });

        // The progress dialog cannot be cancelled; its key listener consumes only the first,
        // non-repeated search key press and lets other keys through.
        mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
        mProgressDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_btn:
            finish();
            break;

        case R.id.continue_btn:
            // If neither button is checked, continue does nothing.
            if(mPhoneRadioButton.isChecked()){
                Intent intent = new Intent(this, GBClientFindIdCtnActivity.class);
                startActivity(intent);
            } else if(mCustormerRadioButton.isChecked()){
                Intent intent = new Intent(this, GBClientFindPasswordCallReservationActivity.class);
                // The reservation screen gets "ReservationUserId" set to "ID" and "FromPWSelect"
                // set to true.
                intent.putExtra("ReservationUserId", "ID");
                intent.putExtra("FromPWSelect", true);
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getBaseContext();

        setContentView(R.layout.launch_find_id_select);

        // add the activity to activity manager.
        mActivityManager.addActivity(this);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed is dismissed first, so its window
        // does not outlive the activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // remove the activity from activity manager.
        mActivityManager.removeActivity(this);
    }
    @Override
    protected void onResume() {
        super.onResume();

    }
}
