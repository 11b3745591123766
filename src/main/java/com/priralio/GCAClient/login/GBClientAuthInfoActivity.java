/*
 * Asks the user to confirm authentication and returns the answer to the caller. Both buttons go
 * through btnOnClick, which finishes with RESULT_OK and puts "OK" or "CANCEL" in "auth_result", so
 * the caller tells them apart by that extra. Key dispatch swallows the search key and turns back
 * into a double-press exit: the first press shows a toast and starts a three-second timer that
 * resets the count, and a second press within that window sends the task back, finishes and kills
 * the process.
 */
package com.priralio.GCAClient.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.setting.SettingUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class shows the authentication info view.
 */
public class GBClientAuthInfoActivity extends Activity {

    private static final String TAG = GBClientAuthInfoActivity.class.getSimpleName();

    private static void logMessage(boolean isRequest, String strLog) {
        LogHelper.logMessage(isRequest, TAG, strLog);
    }

    private Context mContext;
    private TextView btnAuthOk, btnAuthCancel;
    private ProgressBar mProgressBar;

    /**
     * Counts back-key presses inside the current three-second window; the timer task resets it to
     * 0.
     */
    private int mBackPressedCount = 0;
    private Timer backKeyTimer = null;

    /**
     * Both cases return RESULT_OK, so the caller must read "auth_result" and not the result code
     * to know the answer.
     */
    public void btnOnClick(View v) {
        switch (v.getId()) {
        case R.id.btn_auth_ok:
        {
            Intent intent = getIntent();
            intent.putExtra("auth_result", "OK");
            setResult(RESULT_OK, intent);
            finish();
        }
            break;
        case R.id.btn_auth_cancel:
        {
            Intent intent = getIntent();
            intent.putExtra("auth_result", "CANCEL");
            setResult(RESULT_OK, intent);
            finish();
        }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The search key is consumed so nothing reacts to it on this screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else {
            // Only ACTION_DOWN counts as a press, so one physical press increments the count once.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                mBackPressedCount++;

                if (mBackPressedCount == 1) {
                    // Any earlier timer is cancelled, so only one reset is pending at a time.
                    if (backKeyTimer != null) {
                        backKeyTimer.cancel();
                    }

                    Toast.makeText(this, R.string.ctn_app_exit_message, Toast.LENGTH_SHORT).show();

                    TimerTask task = new TimerTask() {

                        @Override
                        public void run() {
                            this.cancel();
                            mBackPressedCount = 0;
                        }
                    };
                    backKeyTimer = new Timer();
                    backKeyTimer.schedule(task, 3000);
                    // Returning false without calling super keeps the first press from closing the
                    // screen.
                    return false;
                } else if (mBackPressedCount == 2) {
                    // The second press within the window leaves at once: the task is moved back,
                    // the activity finished, then the process ended.
                    moveTaskToBack(true);
                    finish();

                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingUtil.applyLocale(this);

        mContext = getBaseContext();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.launch_auth_info);

        btnAuthOk = (TextView) findViewById(R.id.btn_auth_ok);
        btnAuthCancel = (TextView) findViewById(R.id.btn_auth_cancel);
        btnAuthOk.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                btnOnClick(v);
            }
        });
        btnAuthCancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                btnOnClick(v);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
