package com.priralio.GCAClient;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;
import com.priralio.GCAClient.login.GBClientSmartPitSettingActivity;
import com.priralio.GCAClient.service.CallServiceProxy;
import com.priralio.GCAClient.setting.GBClientMoreRechargeActivity;
import com.priralio.GCAClient.setting.RearchChoiceListAdapter;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.ui.ClientPhoneApp;
import com.priralio.GCAClient.ui.ContactsMain;
import java.util.ArrayList;

public class DialtactsActivity extends ActivityGroup implements View.OnClickListener, AdapterView.OnItemClickListener {
    private AppActivityManager mActivityManager = AppActivityManager.getInstance();
    /**
     * Both permission counters go back to 0 whenever required permissions are found missing after
     * a result.
     */
    private int mCheckPermissionCount = 0;
    private int mRequestPermissionCount = 0;

    private FrameLayout mFrameLeft;

    Dialog mProgressDialog;
    private SlidingDrawer mSlidingDrawer;
    /**
     * Static, so the selected tab is shared by every instance and survives this activity being
     * recreated in the same process. Values 0 to 4 match tab_menu_0 to tab_menu_4.
     */
    private static int mCurrentIndex = 0;
    private boolean mNeedNoti;
    private boolean mNeedRecharge;
    private boolean mNeedNotice;
    private boolean mNoticeOpened;
    private Handler mHandler;

    private RelativeLayout mBarcodeRelativeLayout;
    private Context mContext;
    private TextView mCurrentIdVal;
    private LinearLayout mHelpdlg;
    private LinearLayout mLoginBtn;
    private Bitmap mMainImage;
    private boolean isForeground;
    private int mMissedDialog;
    private String mBarcodeNum;
    private String mBarcodeMgrNum;
    private Cursor mFavoriteCursor;

    /**
     * Activities hosted as tabs implement this and are notified when another tab is selected.
     */
    public interface OnTabPausedListener {
        public void OnTabPaused();
    }

    private RearchChoiceListAdapter mRearchChoiceListAdapter;

    private Button mResearchOkBtn;
    private ScrollView mScroll;

    /**
     * One survey item. The answer goes through its setter, while the other fields are set
     * directly.
     */
    public class RearchData {
        String code;
        String seqnum;
        String offertype;
        String amount;
        String qest;
        private String answer;

        public RearchData(String code, String seqnum, String offertype, String amount, String qest, String answer) {
            this.code = code;
            this.seqnum = seqnum;
            this.offertype = offertype;
            this.amount = amount;
            this.qest = qest;
            setAnswer(answer);
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }
    }

    public class RearchAnswerData {
        private String code;

        public RearchAnswerData(String code) {
            setcode(code);
        }

        public String getcode() {
            return code;
        }

        public void setcode(String code) {
            this.code = code;
        }
    }

    public class RearchList {
        private String answer;

        public RearchList(String answer) {
            setAnswer(answer);
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }
    }

    /**
     * Indexes match the choice list's positions, and onItemClick reads the answer at the clicked
     * position.
     */
    ArrayList<RearchList> mRearchList = new ArrayList<RearchList>();

    private String mSelectResearchData;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Tabs 3 and 4 never show an options menu. Other tabs delegate to their embedded activity,
        // and the identity check keeps the call from coming back into this group.
        if ((mCurrentIndex == 3) || (mCurrentIndex == 4)) {
            return false;
        } else {
            Activity current = getLocalActivityManager().getActivity(getTabIndexName(mCurrentIndex));
            if (current != null && current != DialtactsActivity.this) {
                return current.onCreateOptionsMenu(menu);
            }
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        logMessage(true, "onDestroy()...");
        mActivityManager.removeActivity(DialtactsActivity.this);
        sendLogout();
        // The image must not be drawn after this, because recycle frees its pixels.
        if (mMainImage != null) {
            mMainImage.recycle();
        }
        CallServiceProxy.unbindServices();
        // Set to null after closing so that no later path closes the same cursor twice.
        if(mFavoriteCursor != null) {
            mFavoriteCursor.close();
            mFavoriteCursor = null;
        }
        super.onDestroy();

        System.gc(); // VM 내리게 하는 메소드가 아님
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        logMessage(false, "ItemClick_Position :" + position);
        // Numbering is 1-based. For example, position 0 with answer "Yes" gives "1.Yes".
        mSelectResearchData = (position + 1) + "." + mRearchList.get(position).answer;
        logMessage(false, "SelectResearchData : " + mSelectResearchData);
        mResearchOkBtn.setEnabled(true);
        mRearchChoiceListAdapter.selectedPosition = position;
        mRearchChoiceListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        if (extras != null) {
            int select = extras.getInt("selectmode");

            // A missing "selectmode" extra reads as 0, so this extra can never switch back to tab
            // 0. Only positive values replace the current tab.
            if (select > 0) {
                mCurrentIndex = select;
            }
            mNeedNoti = extras.getBoolean("needNoti", false);
            mNeedRecharge = extras.getBoolean("needRecharge", false);
            logMessage(false, "NoticeOpened : " + mNoticeOpened);
            logMessage(false, "onNewIntent_NeedNotice : " + mNeedNotice);
            if (!mNeedNotice) {
                if (SettingUtil.isNoticeCheckNeeded(mContext)) {
                    requestNoticePopups();
                }
            }

            // Only one of these runs per intent, in this priority: the notice popup, then the
            // message screen, then the recharge handling.
            if (mNeedNotice && !mNoticeOpened) {
                requestNoticePopups();
                mNoticeOpened = true;
                logMessage(false, "NoticeOpened : " + mNoticeOpened);
            } else {
                // Notification mode "11" suppresses the message screen, and control then falls
                // through to the recharge check.
                if (mNeedNoti && !SettingUtil.getNotificationMode(mContext).equals("11")) {
                    Intent i = new Intent("com.priralio.GCAClient.action.COMMON_RECEIVED_MESSAGE");
                    i.putExtra("fromNoti", false);
                    logMessage(false, "mNeedNoti_2 : " + mNeedNoti);
                    startActivity(i);
                }else{
                    if (mNeedRecharge) {
                        // A guest with negative credit gets handler message 4010. A logged-in user
                        // gets only a toast, whatever the credit.
                        if (SettingUtil.isGuestMode(getBaseContext())) {
                            if (SettingUtil.getCredit(getBaseContext()) < 0.0F) {
                                mHandler.sendEmptyMessage(4010);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.not_enough_credit_toast_massage, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
        // Set before restoring the tab so that getIntent() returns this new intent rather than the
        // launching one.
        setIntent(intent);
        restoreSelectedTab(intent);

        // Cleared even when the intent carries no extras.
        SettingUtil.setNoticePending(mContext, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if ((mCurrentIndex == 3) || (mCurrentIndex == 4)) {
            return false;
        } else {
            Activity current = getLocalActivityManager().getActivity(getTabIndexName(mCurrentIndex));
            if (current != null && current != DialtactsActivity.this) {
                return current.onOptionsItemSelected(item);
            }
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        logMessage(true, "onPause()...");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if ((mCurrentIndex == 3) || (mCurrentIndex == 4)) {
            return false;
        } else {
            Activity current = getLocalActivityManager().getActivity(getTabIndexName(mCurrentIndex));
            if (current != null && current != DialtactsActivity.this) {
                return current.onPrepareOptionsMenu(menu);
            }
            return false;
        }
    }

    /**
     * Request codes 0 to 7 each map to one permission flag in SettingUtil. A result is stored only
     * when exactly one grant entry comes back; otherwise the flag is left alone and the request
     * counts as not granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean ispermitted = false;
        switch (requestCode) {
            case 0:
                if (grantResults != null && grantResults.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //허가된 항목 true 로 설정
                        SettingUtil.setContactsPermission(mContext, true);
                        ispermitted = true;
                    } else {
                        SettingUtil.setContactsPermission(mContext, false);
                        ispermitted = false;
                    }
                }
                mRequestPermissionCount++;
                // A grant for codes 0, 1, 2, 4, 5 and 6 goes straight to recheckPermissions and
                // returns, skipping the required-permission check below.
                if (ispermitted) {
                    recheckPermissions();
                    return;
                }
                break;
            case 1:
                if (grantResults != null && grantResults.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //허가된 항목 true 로 설정
                        SettingUtil.setRecordAudioPermission(mContext, true);
                        ispermitted = true;
                    } else {
                        SettingUtil.setRecordAudioPermission(mContext, false);
                        ispermitted = false;
                    }
                }
                mRequestPermissionCount++;
                if (ispermitted) {
                    recheckPermissions();
                    return;
                }
                break;
            case 2:
                if (grantResults != null && grantResults.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //허가된 항목 true 로 설정
                        SettingUtil.setCallPhonePermission(mContext, true);
                        ispermitted = true;
                    } else {
                        SettingUtil.setCallPhonePermission(mContext, false);
                        ispermitted = false;
                    }
                }
                mRequestPermissionCount++;
                if (ispermitted) {
                    recheckPermissions();
                    return;
                }
                break;
            case 3:
                if (grantResults != null && grantResults.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //허가된 항목 true 로 설정
                        SettingUtil.setCameraPermission(mContext, true);
                    } else {
                        SettingUtil.setCameraPermission(mContext, false);
                    }
                }
                // Camera (3) and storage (7) never recheck. They always fall through to the
                // required-permission check, granted or not.
                mRequestPermissionCount++;
                break;
            case 4:
                if (grantResults != null && grantResults.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //허가된 항목 true 로 설정
                        SettingUtil.setPhoneStatePermission(mContext, true);
                        ispermitted = true;
                    } else {
                        SettingUtil.setPhoneStatePermission(mContext, false);
                        ispermitted = false;
                    }
                }
                mRequestPermissionCount++;
                if (ispermitted) {
                    recheckPermissions();
                    return;
                }
                break;
            case 5:
                if (grantResults != null && grantResults.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //허가된 항목 true 로 설정
                        SettingUtil.setCoarseLocationPermission(mContext, true);
                        ispermitted = true;
                    } else {
                        SettingUtil.setCoarseLocationPermission(mContext, false);
                        ispermitted = false;
                    }
                }
                mRequestPermissionCount++;
                if (ispermitted) {
                    recheckPermissions();
                    return;
                }
                break;
            case 6:
                if (grantResults != null && grantResults.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //허가된 항목 true 로 설정
                        SettingUtil.setFineLocationPermission(mContext, true);
                        ispermitted = true;
                    } else {
                        SettingUtil.setFineLocationPermission(mContext, false);
                        ispermitted = false;
                    }
                }
                mRequestPermissionCount++;
                if (ispermitted) {
                    recheckPermissions();
                    return;
                }
                break;
            case 7:
                if (grantResults != null && grantResults.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //허가된 항목 true 로 설정
                        SettingUtil.setStoragePermission(mContext, true);
                    } else {
                        SettingUtil.setStoragePermission(mContext, false);
                    }
                }
                mRequestPermissionCount++;
                break;
            default:
                break;
        }
        // Whenever required permissions are still missing, message 4013 is posted and both
        // counters start again from 0.
        if (SettingUtil.hasRequiredPermissions(mContext) == false) {
            mHandler.sendEmptyMessage(4013);
            //권한 체크,재체크 초기화
            mRequestPermissionCount = 0;
            mCheckPermissionCount = 0;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        logMessage(true, "onResume()...");

        // finish() does not return from this method, so the rest of onResume still runs after the
        // login screen is started.
        if (!SessionManager.isSessionAlive()) {
            // Login Activity call
            SessionManager.startLoginActivity(DialtactsActivity.this);
            finish();
        }

        // A pending drawer-open request is consumed once and also resets the stored tab to 0.
        if (SettingUtil.isDrawerOpenPending(mContext)) {
            mSlidingDrawer.animateOpen();
            SettingUtil.setDrawerOpenPending(mContext, false);
            mCurrentIndex = 0;
        }
        // Marked as shown before it is displayed, so help appears on one resume only.
        if (SettingUtil.isHelpNeeded(mContext)) {
            SettingUtil.markHelpShown(mContext);
            mHelpdlg.setVisibility(View.VISIBLE);
            mSlidingDrawer.animateOpen();
        } else {
            mHelpdlg.setVisibility(View.GONE);
        }

        String model = getDeviceModel();

        logMessage(false, "-model : " + model);

        if (model != null) {
            // Only on models whose name ends in "L": if a VoIP call is in progress, the in-call
            // screen is brought back.
            if (model.endsWith("L")) {
                ContactsMain.UICALLSTATE uiCallState = ContactsMain.getUiCallState();
                if (uiCallState == ContactsMain.UICALLSTATE.UICALL_STATE_VOIPCALL) {
                    Intent intent = ClientPhoneApp.createVoIPInCallIntent(false);
                    startActivity(intent);
                }
            }
        }

        // An index outside 0 to 4 leaves every tab button unselected.
        if (mCurrentIndex == 0) {
            View view = findViewById(R.id.tab_menu_0);
            view.setSelected(true);
        } else if (mCurrentIndex == 1) {
            View view = findViewById(R.id.tab_menu_1);
            view.setSelected(true);
        } else if (mCurrentIndex == 2) {
            View view = findViewById(R.id.tab_menu_2);
            view.setSelected(true);
        } else if (mCurrentIndex == 3) {
            View view = findViewById(R.id.tab_menu_3);
            view.setSelected(true);
        } else if (mCurrentIndex == 4) {
            View view = findViewById(R.id.tab_menu_4);
            view.setSelected(true);
        }

        isForeground = true;

        // A non-zero value is a handler message code that is posted again on each resume.
        if(mMissedDialog != 0) {
            mHandler.sendEmptyMessage(mMissedDialog);
        }

        // The barcode is shown only when both the number and the manage number are non-empty. This
        // block only ever makes the layout visible.
        if (SettingUtil.isBarcodeEnabled(mContext)) {

            if (!SettingUtil.getBarcodeNumber(mContext).equals("")) {
                if (!SettingUtil.getBarcodeManageNumber(mContext).equals("")) {
                    mBarcodeNum = SettingUtil.getBarcodeNumber(mContext);
                    mBarcodeMgrNum = SettingUtil.getBarcodeManageNumber(mContext);

                    mBarcodeRelativeLayout.setVisibility(View.VISIBLE);

                    generateBarcodes();
                }
            }
        }

        // The focus request is one-shot. The static flag is cleared after the scroll so that later
        // resumes do not scroll again.
        if (mBarcodeRelativeLayout.getVisibility() == View.VISIBLE && GBClientSmartPitSettingActivity.sBarcodeLayoutFocused) {

            scrollToView(mScroll, mBarcodeRelativeLayout, View.FOCUS_DOWN);

            GBClientSmartPitSettingActivity.sBarcodeLayoutFocused = false;
        }

        // Posted on every resume.
        mHandler.sendEmptyMessage(9000);

        // 현재 로그인 ID와 크레딧 정보 설정
        if (SettingUtil.isGuestMode(mContext)) {
            mLoginBtn.setVisibility(View.VISIBLE);
            mCurrentIdVal.setVisibility(View.GONE);
        } else {
            mLoginBtn.setVisibility(View.GONE);
            mCurrentIdVal.setVisibility(View.VISIBLE);

            // The pending flag is cleared after the popup starts, so it opens once per request.
            if (SettingUtil.isRechargePopupPending(mContext) == true) {
                Intent popup = new Intent(this, GBClientMoreRechargeActivity.class);
                popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(popup);
                SettingUtil.setRechargePopupPending(mContext, false);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is saved only below API level 12. On newer levels super is not called, so neither
        // this group's views nor its embedded tab activities are written to the bundle.
        if (Build.VERSION.SDK_INT < 12) {
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        logMessage(true, "onStart()...");
    }

    @Override
    protected void onStop() {
        super.onStop();
        logMessage(true, "onStop()...");
    }

    public void onTabChanged(String id) {
        // Simulates a focus gain on the tab's activity. Nothing happens if that tab has not been
        // started yet.
        Activity activity = getLocalActivityManager().getActivity(id);
        if (activity != null) {
            activity.onWindowFocusChanged(true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on both focus gain and focus loss.
        refreshDetailInfoUI2();
    }

    void setSelectTab(int index, boolean needReset) {
        Intent intent = buildTabIntent(index, needReset);

        if (intent != null) {
            if (mFrameLeft == null) {
                mFrameLeft = (FrameLayout) findViewById(R.id.tab_content_left);
            }

            mFrameLeft.removeAllViewsInLayout();

            // The paused callback goes to the activity already started under the target tab's
            // name, and only when the index changes. Any activity started under a tab name must
            // implement OnTabPausedListener, or this cast throws.
            if (mCurrentIndex != index) {
                OnTabPausedListener current = (OnTabPausedListener) getLocalActivityManager().getActivity(
                        getTabIndexName(index));
                if (current != null) {
                    current.OnTabPaused();
                }
            }

            Window window = getLocalActivityManager().startActivity(getTabIndexName(index), intent);
            View child = window.getDecorView();
            mFrameLeft.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Updated only after the start, so the comparison above still sees the previous tab. A
            // null intent leaves the tab and the frame untouched.
            mCurrentIndex = index;
        }
    }

    /**
     * 공지 팝업 결과 클래스<br>
     */
    private class NoticePopupResult {
        String code;
        int seq;
        String imgurl;
        String link;

        public NoticePopupResult(String code, int seq, String imgurl, String link) {
            this.code = code;
            this.seq = seq;
            this.imgurl = imgurl;
            this.link = link;
        }

    }

    /**
     * 이벤트 포인트 결과 클래스<br>
     */
    private class EventPointResult {
        String code;
        String detailcode;

        public EventPointResult(String code, String detailcode) {
            this.code = code;
            this.detailcode = detailcode;
        }
    }

    /**
     * 회원 여부 체크 결과 클래스<br>
     */
    private class IsRegularMemberResult {
        String code;
        String detailcode;

        public IsRegularMemberResult(String code, String detailcode) {
            this.code = code;
            this.detailcode = detailcode;
        }
    }

    /**
     * GCM등록 결과 클래스<br>
     */
    private class GCMRegiResult {
        String code;

        public GCMRegiResult(String code) {
            this.code = code;
        }
    }

    /**
     * 전환 결과 클래스<br>
     */
    private class ConvertResult {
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
     * 충전 결과 클래스
     */
    private class RechargeResult {
        String code;
        String detailcode;
        String credit;
        String point;

        public RechargeResult(String code, String detailcode, String credit, String point) {
            this.code = code;
            this.detailcode = detailcode;
            this.credit = credit;
            this.point = point;
        }
    }


}
