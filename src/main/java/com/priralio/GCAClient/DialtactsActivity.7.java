package com.priralio.GCAClient;
import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Process;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gcm.GCMRegistrar;
import com.priralio.GCAClient.contacts.InviteFriendActivity;
import com.priralio.GCAClient.login.GBClientLauncherActivity;
import com.priralio.GCAClient.service.CallServiceProxy;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.ui.ClientPhoneApp;
import com.priralio.GCAClient.ui.ContactsMain;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DialtactsActivity extends ActivityGroup
        implements
        View.OnClickListener,
        AdapterView.OnItemClickListener  {

    private Handler mHandler;
    private String mUserId;

    AsyncTask<Void, Void, Void> mRegisterTask;
    AsyncTask<Void, Void, Void> mUnregisterTask;

    private RelativeLayout mBPHelpRelativeLayout;
    private TextView mBPHelpTitle;
    private TextView mBPHelpDescriptionText1;
    private TextView mBPHelpDescriptionText2;
    private TextView mBPHelpDescriptionText3;
    private TextView mBPHelpDescriptionText;
    private TextView mBPHelpDescriptionText4;
    private Button mBPHelpCloseBtn;
    private boolean mHelpOpened;

    private boolean mGetPonintOpened;
    private RelativeLayout mHomeGetPontArea;

    private RelativeLayout mResearchPopup;
    private boolean mIsResearchPopupOpened;
    private CheckBox mNeverSeeAgainCheckbox;
    private String mSelectResearchData;

    private String[] mSpeedCallNumber = null;
    private String[] mSpeedCallCountryNumber = null;
    private String[] mSpeedCallCountryCode = null;

    Dialog mProgressDialog;

    private int mBackPressedCount;
    private Timer backKeyTimer;
    private Context mContext;
    private boolean mIsFavoriteDeleteMode;

    private float mBonusPointVal;

    private SlidingDrawer mSlidingDrawer;
    private String mBannerUrl;
    private String mRegId;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;

        // Back presses are consumed in a fixed order: research popup, bonus point help, point
        // area, then reopening the home drawer. Each step closes one layer and returns without
        // calling super, so the press goes no further.
        if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mIsResearchPopupOpened) {
                mResearchPopup.setVisibility(View.GONE);
                mIsResearchPopupOpened = false;
                return false;
            }

            if (mHelpOpened) {
                mBPHelpRelativeLayout.setVisibility(View.GONE);
                mHelpOpened = false;
                return false;
            }

            if ( mGetPonintOpened ) {
                mHomeGetPontArea.setVisibility(View.GONE);
                mGetPonintOpened = false;
                return false;
            }


            // home 화면이 닫혀있는 상태면 열도록..
            if ( !mSlidingDrawer.isOpened()) {
                mSlidingDrawer.animateOpen();
                Tracker t = ClientPhoneApp.getGaTracker();
                t.set("&cd", "HomeScreen"); // Set the screen name.
                updateHomeScreen();
                logMessage(true, "up_2!!!!");
                return false;
            }
        }

        // In favorite edit mode with the home drawer open, the menu key leaves edit mode and
        // refreshes the favorites before the options menu opens.
        if ( event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            // home 화면이 열려있는 상태에서 즐겨찾기 편집 중이면 메뉴키 동작으로 즐겨찾기 컨텐츠 갱신
            if ( mSlidingDrawer.isOpened() && mIsFavoriteDeleteMode ) {
                mIsFavoriteDeleteMode = false;
                setFavorites2();
                openOptionsMenu();
                return true;
            }
        }

        if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            // Leaving favorite edit mode takes priority over the exit counter, so this press does
            // not count toward exit.
            if ( mIsFavoriteDeleteMode ) {
                mIsFavoriteDeleteMode = false;
                setFavorites2();
                return true;
            }

            // The count only increases here. Presses after the second that come before the timer
            // reset reach neither branch and go to super.
            mBackPressedCount ++;

            if ( mBackPressedCount == 1 ) {

                if ( backKeyTimer != null ) backKeyTimer.cancel();

                Toast.makeText(this, R.string.ctn_app_exit_message, Toast.LENGTH_SHORT).show();

                // The first press starts a 3000 ms window. When the timer fires, the count goes
                // back to 0, so only a second press inside those 3 seconds leaves the screen.
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        cancel();
                        mBackPressedCount = 0;
                    }
                };

                backKeyTimer = new Timer();
                backKeyTimer.schedule(task, 3000);
                return false;

            } else if ( mBackPressedCount == 2 ) {
                // While a call is not idle, the task is only moved to the back instead of
                // finishing, so the call screen can come back.
                if ( ContactsMain.getCallState() == ContactsMain.UICALLSTATE.UICALL_STATE_IDLE ) finish(); 
                else moveTaskToBack(true);
            }

        }

        result = super.dispatchKeyEvent(event);
        
        return result;
    }

    // Google Cloud Messaging :: Device Register : S
    /**
     * GCM Device Registration
     */
    public void doRegisterDevice() {
        logMessage(true, "GCM doRegisterDevice !!");

        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        final String regId = GCMRegistrar.getRegistrationId(this);
        mRegId = regId;

        logMessage(true, "GCM doRegisterDevice !! regId: " + regId);
        // An empty id means this device has no GCM registration yet, so a new one is requested
        // here. Otherwise the stored id is shared with GCMIntentService and sent to the server off
        // the main thread.
        if (regId.equals("")) {
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        } else {
            GCMIntentService.mRegId = mRegId;

            mRegisterTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    registerWithServer();
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // The field is cleared once the work ends, so a non-null task means
                    // registration is still running.
                    mRegisterTask = null;
                }

            };

            mRegisterTask.execute(null, null, null);

        }
    }

    public void doUnregisterDevice() {

        logMessage(true, "GCM doUnRegisterDevice !!");

        // Unregistering uses the application context, not this activity.
        mUnregisterTask = new AsyncTask<Void, Void, Void>() {

            final Context context = getApplicationContext();

            @Override
            protected Void doInBackground(Void... params) {
                GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.unregister(context);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mUnregisterTask = null;
            }

        };
        mUnregisterTask.execute(null, null, null);
    }

    /**
     * Builds analytics campaign fields from a launch URI. With utm_source, the fields are parsed
     * from the URL. Without it but with an authority, medium is "referral" and source is the
     * authority. Otherwise the map is empty.
     */
    Map<String, String> getReferrerMapFromUri(Uri uri) {
        MapBuilder paramsBuilder = new MapBuilder();

        // If no URI, return an empty Map.
        if (uri == null) {
            return paramsBuilder.build();
        }

        // Source is the only required campaign field. No need to continue if not
        // present.
        if (uri.getQueryParameter("utm_source") != null) {
            paramsBuilder.setCampaignParamsFromUrl(uri.toString());
        } else if (uri.getAuthority() != null) {
            // We manually create the referrer params here, because the uri has
            // a referrer
            // that is not Google Play referrer formatted.
            paramsBuilder.set("&cm", "referral");
            paramsBuilder.set("&cs", uri.getAuthority());
        }

        return paramsBuilder.build();
    }

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            // Request code 0 refreshes favorites only when the child reports RESULT_OK.
            case 0:
                if ( resultCode == RESULT_OK ) {
                    setFavorites2();
                }
                break;

            // Request code 1 comes from the recharge button. A result code of 1 there means the
            // user logged out, and the app is restarted.
            case 1:
                //Exit 버튼을 클릭해서 log out 처리 하는 경우 앱을 restart해야 한다.            
                if ( resultCode == 1) {
                     // log out 처리된 상태니 앱을 죽이고 재실행해야한다.            
                    CallServiceProxy.unbindCcpService();
                    Intent startIntent = new Intent((Context)this, GBClientLauncherActivity.class);
                    PendingIntent startPendingIntent = PendingIntent.getActivity(this, 0,startIntent, PendingIntent.FLAG_IMMUTABLE);
                    // The alarm must be set before the process is killed. It is the only thing
                    // that relaunches the launcher, about 1000 ms later.
                    AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    am.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, startPendingIntent);
    
                    // Nothing after this call is relied on to run.
                    Process.killProcess(Process.myPid());
                    finish();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    public void onClick(View v) {

        // All tabs are cleared first. The clicked view is selected at the end, so exactly one of
        // them stays selected.
        findViewById(R.id.tab_menu_0).setSelected(false);
        findViewById(R.id.tab_menu_1).setSelected(false);
        findViewById(R.id.tab_menu_2).setSelected(false);
        findViewById(R.id.tab_menu_3).setSelected(false);
        findViewById(R.id.tab_menu_4).setSelected(false);

        switch (v.getId()) {
            // home 
            case R.id.change_btn :
                // Below 10 bonus points an exchange is not requested, and the help overlay
                // explains why. At 10 or more the exchange starts behind the progress dialog.
                if ( mBonusPointVal < 10 ) {
                    mBPHelpTitle.setText(R.string.bonus_point_dialog_title);
                    mBPHelpDescriptionText1.setText(Html.fromHtml(getString(R.string.bonus_point_dialog_txt1)));
                    mBPHelpDescriptionText1.setVisibility(View.VISIBLE);

                    mBPHelpDescriptionText2.setVisibility(View.VISIBLE);
                    mBPHelpDescriptionText3.setVisibility(View.VISIBLE);
                    mBPHelpDescriptionText.setVisibility(View.VISIBLE);
                    mBPHelpDescriptionText4.setVisibility(View.VISIBLE);

                    mBPHelpCloseBtn.setEnabled(true);
                    mBPHelpCloseBtn.setPressed(false);
                    mBPHelpCloseBtn.setSelected(false);
                    mBPHelpRelativeLayout.setVisibility(View.VISIBLE);
                    mHelpOpened = true;
                } else {
                    mProgressDialog.show();
                    requestBonusPointExchange();
                }
                break;
            case R.id.close_btn :
                mHelpOpened = false;
                mBPHelpRelativeLayout.setVisibility(View.GONE);
                break;
            case R.id.research_ok_btn :
                // The answer is sent only when a choice was made, so an empty or null selection
                // does nothing.
                if ( mSelectResearchData != null && !mSelectResearchData.equals("") ) {
                    mProgressDialog.show();
                    submitResearchAnswer();
                }
                break;

            case R.id.research_close_btn :
                // With "never see again" checked, the answer "X" is sent to the server. Otherwise
                // the popup is hidden only through a local setting. The popup closes either way.
                if(mNeverSeeAgainCheckbox.isChecked()) {
                    mSelectResearchData = "X";
                    submitResearchAnswer();
                } else {
                    SettingUtil.setResearchHidden(mContext, true);
                }

                mResearchPopup.setVisibility(View.GONE);
                mIsResearchPopupOpened = false;
                break;

            case R.id.text_banner:
                // Returning here skips the reselection at the end of the method, so every tab
                // stays cleared.
                if ( mBannerUrl == null || mBannerUrl.equals("") ) return;
                Uri uri = Uri.parse(mBannerUrl);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(launchBrowser);
                break;

            case R.id.recharge_btn:
                // When a recharge is needed, the handler gets message 4012. Otherwise the recharge
                // screen opens with request code 1, which onActivityResult checks for logout.
                if ( SettingUtil.isRechargeNeeded(mContext) ) {
                    mHandler.sendEmptyMessage(4012);
                } else {
                    Intent intent = new Intent("com.priralio.GCAClient.setting.action.MORE_RECHARGE");
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.barcode_cvs_image:                
            case R.id.barcode_cvs_text: 
            {
                Intent intent = null;
                // Regions 0 to 3 share one help page. Regions 4 and 5 each have their own.
                switch ( SettingUtil.getCvsRegion(mContext) ) {
                case 0:
                    Uri uriCvsBrowser = Uri.parse("http://help.example/cvs_eng");
                    intent = new Intent(Intent.ACTION_VIEW, uriCvsBrowser);
                    break;
                case 1:
                    Uri uriCvsBrowser2 = Uri.parse("http://help.example/cvs_eng");
                    intent = new Intent(Intent.ACTION_VIEW, uriCvsBrowser2);
                    break;
                case 2:
                    Uri uriCvsBrowser3 = Uri.parse("http://help.example/cvs_eng");
                    intent = new Intent(Intent.ACTION_VIEW, uriCvsBrowser3);
                    break;
                case 3:
                    Uri uriCvsBrowser4= Uri.parse("http://help.example/cvs_eng");
                    intent = new Intent(Intent.ACTION_VIEW, uriCvsBrowser4);
                    break;
                case 4:
                    Uri uriCvsBrowser5 = Uri.parse("http://help.example/cvs_vtn");
                    intent = new Intent(Intent.ACTION_VIEW, uriCvsBrowser5);
                    break;
                case 5:
                    Uri uriCvsBrowser6 = Uri.parse("http://help.example/cvs_ind");
                    intent = new Intent(Intent.ACTION_VIEW, uriCvsBrowser6);
                    break;
                }
                startActivity(intent);
                break;
            }
            case R.id.gift_btn:
                Intent intent = new Intent("com.priralio.GCAClient.setting.action.MORE_GIFT");
                startActivity(intent);
                break;
            case R.id.mypage_btn:
                intent = new Intent("com.priralio.GCAClient.setting.action.MORE_MYPAGE");
                startActivity(intent);
                break;
            case R.id.giveme_btn:
                intent = new Intent("com.priralio.GCAClient.contacts.action.GIVEME_SEND_HOME");
                startActivity(intent);
                break;
            case R.id.home_invite_btn:
                intent = new Intent(this, InviteFriendActivity.class);
                startActivity(intent);
                break;
            case R.id.speedcall_btn_1 :
                // Slots 0 to 3 match buttons 1 to 4. A call needs the country number, the number
                // and a logged-in user id. The country code is passed even when null.
                if (  mSpeedCallCountryNumber[0] != null && mSpeedCallNumber[0] != null && mUserId != null )
                    startSpeedCall(mSpeedCallCountryNumber[0], mSpeedCallCountryCode[0], mSpeedCallNumber[0],"");
                break;
            case R.id.speedcall_btn_2 :
                if (  mSpeedCallCountryNumber[1] != null && mSpeedCallNumber[1] != null && mUserId != null )
                    startSpeedCall(mSpeedCallCountryNumber[1], mSpeedCallCountryCode[1], mSpeedCallNumber[1],"");
                break;
            case R.id.speedcall_btn_3 :
                if (  mSpeedCallCountryNumber[2] != null && mSpeedCallNumber[2] != null && mUserId != null )
                    startSpeedCall(mSpeedCallCountryNumber[2], mSpeedCallCountryCode[2],mSpeedCallNumber[2],"");
                break;
            case R.id.speedcall_btn_4 :
                if (  mSpeedCallCountryNumber[3] != null && mSpeedCallNumber[3] != null && mUserId != null )
                    startSpeedCall(mSpeedCallCountryNumber[3], mSpeedCallCountryCode[3],mSpeedCallNumber[3],"");
                break;
            case R.id.login_btn:
                mHandler.sendEmptyMessage(4011);
                break;
            case R.id.tab_menu_0:
                setSelectTab(0, true);
                // Picking any tab slides the home drawer closed if it is open.
                if ( mSlidingDrawer.isOpened() ) 
                    mSlidingDrawer.animateClose();
                break;
            case R.id.tab_menu_1:                
                setSelectTab(1, true);
                // Message 4009 is sent only once for each batch of new call records, because the
                // flag is cleared right after.
                if ( SettingUtil.isNewCallRecordExist(mContext) ) {
                    mHandler.sendEmptyMessage(4009);
                    SettingUtil.clearNewCallRecordFlag(mContext);
                }
                if ( mSlidingDrawer.isOpened() ) 
                    mSlidingDrawer.animateClose();
                break;
            case R.id.tab_menu_2:
                setSelectTab(2, true);
                if ( mSlidingDrawer.isOpened() ) 
                    mSlidingDrawer.animateClose();
                break;
            case R.id.tab_menu_3:
                setSelectTab(3, true);
                if ( mSlidingDrawer.isOpened() ) 
                    mSlidingDrawer.animateClose();
                break;
            case R.id.tab_menu_4:
                setSelectTab(4, true);
                if ( mSlidingDrawer.isOpened() ) 
                    mSlidingDrawer.animateClose();
                break;

        }
        ((View) findViewById(v.getId())).setSelected(true);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
