package com.priralio.GCAClient;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;
import com.priralio.GCAClient.contacts.ContactsDataManager;
import com.priralio.GCAClient.contacts.GBContactsProvider;
import com.priralio.GCAClient.contacts.CountryDataManager;
import com.priralio.GCAClient.login.GBClientLauncherActivity;
import com.priralio.GCAClient.login.GBClientSmartPitSettingActivity;
import com.priralio.GCAClient.service.CallServiceProxy;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.RearchChoiceListAdapter;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.ui.ClientPhoneApp;
import java.util.ArrayList;

/**
 * This is the home screen activity group. It hosts the tab bar, a sliding drawer with account and
 * banner info, four speed-call buttons, barcodes and a survey popup. It implements click handling
 * for its buttons and item clicks for the survey list.
 */
public class DialtactsActivity extends ActivityGroup implements View.OnClickListener, AdapterView.OnItemClickListener{

    private static int mCurrentIndex = 0;
    private SlidingDrawer mSlidingDrawer;
    private RelativeLayout mBarcodeRelativeLayout;
    private LinearLayout mLoginBtn;
    private LinearLayout mHelpdlg;
    private ImageView mHandle;
    private LinearLayout mSlidingContent;
    private boolean mHelpOpened;
    private RelativeLayout mBPHelpRelativeLayout;
    private LinearLayout mSpeedCallArea;
    private LinearLayout mSpeedEmptyArea; 
    private TextView mBPHelpTitle;
    private TextView mBPHelpDescriptionText;
    private TextView mBPHelpDescriptionText1;
    private TextView mBPHelpDescriptionText2;
    private TextView mBPHelpDescriptionText3;
    private TextView mBPHelpDescriptionText4;
    private LinearLayout mSpeedcalllayout1;
    private LinearLayout mSpeedcalllayout2;
    private LinearLayout mSpeedcalllayout3;
    private LinearLayout mSpeedcalllayout4;
    private Button mBPHelpCloseBtn;
    private LinearLayout mInviteFriendBtn;
    private ImageView mBarcode_image;
    private ImageView mBarcode_mg_image;    
    private ImageView mBarcode_cvs_image;
    private TextView mSmartFitNumber;
    private TextView mBarcode_text;
    private TextView mBarcode_mg_text;
    private TextView mBarcode_cvs_text;
    private ImageView mFirstSignUpPopupImage;
    private RelativeLayout mResearchPopup;
    private LinearLayout mClosedBannerArea;
    private LinearLayout mBannerTxtArea;
    private TextView mBannerTxt;
    private Button mResearchCloseBtn;
    private Button mResearchOkBtn;
    private CheckBox mNeverSeeAgainCheckbox;
    private TextView ResearchQeustTxt;
    private TextView mResearchPopupTxt;
    private ScrollView mScroll;
    private RearchChoiceListAdapter mRearchChoiceListAdapter;
    private ListView mListView;
    private ImageView mMypageBtn;
    private ImageView mRechargeBtn;
    private ImageView mGiftBtn;
    private ImageView mChangeBtn;
    private ImageView mGivemebtn;
    private TextView mCurrentIdVal;
    private TextView mCurrentCreditVal;
    private TextView mCurrentBonusPointVal;
    private TextView mBannerCreditVal;
    private TextView mBannerPointVal;
    private TextView mPercentValue;
    private boolean mNeedNotice;
    private boolean mFromSignup;
    private ProgressBar mBonusPointProgressBar;
    private LinearLayout mBottomBackground;
    private LinearLayout mDialBottomBar;
    private LinearLayout mBottomBanner;
    private boolean mGetPonintOpened;
    private TextView mSpeedcall_Name1;
    private TextView mSpeedcall_Name2;
    private TextView mSpeedcall_Name3;
    private TextView mSpeedcall_Name4;
    private ImageView mSpeedcallBtn1;
    private ImageView mSpeedcallBtn2;
    private ImageView mSpeedcallBtn3; 
    private ImageView mSpeedcallBtn4;
    private Context mContext;
    private CountryDataManager mData;

    private boolean mNeedNoti;
    private boolean mNeedRecharge;
    private AlertDialog.Builder mPermissionDlg;
    Dialog mProgressDialog;
    private AppActivityManager mActivityManager = AppActivityManager.getInstance();
    private boolean mIsPermissionDlgShow = false;
    private String mSelectResearchData;

    private String mBarcodeNum;
    private String mBarcodeMgrNum;
    private String mUserId;
    private String m_SignedData;
    private String m_Signature;

    private String mLoginPW;


    private Handler mHandler;
    private ContactsDataManager mDataMgr;
    private CountryDataManager mCountryMgr;
    
    
    
    
    
    ArrayList<RearchList> mRearchList = new ArrayList<RearchList>();
    private String[] mSpeedCallNumber = null;
    private String[] mTempSpeedCallNumber = null;

    private String[] mSpeedCallCountryNumber = null;
    private String[] mSpeedCallCountryCode = null;
    private String[] mSpeedCallName = null;

    private boolean mIsFavoriteDeleteMode;
    private boolean mIsResearchPopupOpened;

    final String[] infoProjection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logMessage(true, "onCreate()...");
        // The activity is registered with the app-wide activity manager before any other setup.
        mActivityManager.addActivity(this);
        SettingUtil.initialize(this);

        // The base context is reused for all SettingUtil reads and writes here.
        mContext = getBaseContext();
        initializeDialer();
        mData = new CountryDataManager(mContext);

        // Each array is sized to the four speed-call buttons.
        mSpeedCallNumber = new String[4];
        mTempSpeedCallNumber = new String[4];

        mSpeedCallCountryNumber = new String[4];
        mSpeedCallCountryCode = new String[4];
        mSpeedCallName = new String[4];

        // When the client manager is missing, the launcher is started, but this activity keeps
        // initializing.
        if(CallServiceProxy.getCCPClientManager() == null) {
            Intent i_Launcher = new Intent(DialtactsActivity.this, GBClientLauncherActivity.class);
            startActivity(i_Launcher);
        }
        
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            boolean isApplicationClose = bundle.getBoolean("isApplicationClose");
            // finish() does not return from onCreate. The remaining setup below still runs for a
            // closing instance.
            if(isApplicationClose) {
                finish();
            }
            
            // These flags default to false when an extra is absent.
            mNeedNoti = bundle.getBoolean("needNoti", false);
            mNeedRecharge = bundle.getBoolean("needRecharge", false);
            mFromSignup = bundle.getBoolean("fromsignup", false);
        }

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.dialer_activity);

        mSlidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawerPopup);
        mHelpdlg = (LinearLayout)findViewById(R.id.HomeHelpDlg);
        mHelpdlg.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Touching the help overlay dismisses it. Returning false leaves the event
                // unconsumed.
                if(SettingUtil.isHelpPopupShown(mContext))
                    SettingUtil.clearHelpPopup(mContext);

                mHelpdlg.setVisibility(View.GONE);

                return false;
            }
            
        });

        // 권한 팝업 생성
            mPermissionDlg = new AlertDialog.Builder(this);
            mPermissionDlg.setTitle(R.string.setting_notify);
            mPermissionDlg.setMessage(R.string.permission_check);
            mPermissionDlg.setCancelable(false);
            mPermissionDlg.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
    
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The flag is reset before the process is killed. Both buttons end by moving
                    // the task back, finishing and killing this process.
                    mIsPermissionDlgShow = false;
                    
                    DialtactsActivity.this.moveTaskToBack(true);
                    DialtactsActivity.this.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    SettingUtil.clearAllSettings(mContext);
                }
            });
            
            mPermissionDlg.setNegativeButton(R.string.card_title_call_ended_voip, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mIsPermissionDlgShow = false;
                    DialtactsActivity.this.moveTaskToBack(true);
                    DialtactsActivity.this.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            
        LinearLayout layout1 = (LinearLayout) findViewById(R.id.tab_menu_left);
        // The tab background is tiled only horizontally. With Y left unset, the vertical axis is
        // clamped.
        Bitmap b1 = BitmapFactory.decodeResource(getResources(), R.drawable.tab_bg);
        BitmapDrawable bitmapDrawable1 = new BitmapDrawable(b1);
        bitmapDrawable1.setTileModeX(Shader.TileMode.REPEAT);        
        layout1.setBackgroundDrawable(bitmapDrawable1);
    
        mBPHelpRelativeLayout = (RelativeLayout)findViewById(R.id.home_bp_help_area);
        mHelpOpened = false;
        mBPHelpTitle = (TextView)findViewById(R.id.bp_help_title);
        Bitmap b2 = BitmapFactory.decodeResource(getResources(), R.drawable.popup_h85_pattern);
        BitmapDrawable bitmapDrawable2 = new BitmapDrawable(b2);
        bitmapDrawable2.setTileModeX(Shader.TileMode.REPEAT); 
        
        mBPHelpTitle.setBackgroundDrawable(bitmapDrawable2);
        mBPHelpTitle.setText(R.string.bonus_point_dialog_title);
        
        mSpeedcalllayout1 = (LinearLayout)findViewById(R.id.speedcall_btn_1_layout);
        mSpeedcalllayout2 = (LinearLayout)findViewById(R.id.speedcall_btn_2_layout);
        mSpeedcalllayout3 = (LinearLayout)findViewById(R.id.speedcall_btn_3_layout);
        mSpeedcalllayout4 = (LinearLayout)findViewById(R.id.speedcall_btn_4_layout);

        mSpeedcall_Name1 = (TextView)findViewById(R.id.speedcall_name_1);
        // Setting these as selected lets a marquee ellipsize in the layout scroll long names. It
        // has no effect otherwise.
        mSpeedcall_Name1.setSelected(true);
        mSpeedcall_Name2 = (TextView)findViewById(R.id.speedcall_name_2);
        mSpeedcall_Name2.setSelected(true);
        mSpeedcall_Name3 = (TextView)findViewById(R.id.speedcall_name_3);
        mSpeedcall_Name3.setSelected(true);
        mSpeedcall_Name4 = (TextView)findViewById(R.id.speedcall_name_4);
        mSpeedcall_Name4.setSelected(true);
        mSpeedCallArea = (LinearLayout)findViewById(R.id.speedcallRelativeLayout);
        mSpeedEmptyArea = (LinearLayout)findViewById(R.id.empty_speedcallRelativeLayout);

        mSpeedcallBtn1 = (ImageView)findViewById(R.id.speedcall_btn_1);
        mSpeedcallBtn1.setOnClickListener(this);
        mSpeedcallBtn2 = (ImageView)findViewById(R.id.speedcall_btn_2);
        mSpeedcallBtn2.setOnClickListener(this);
        mSpeedcallBtn3 = (ImageView)findViewById(R.id.speedcall_btn_3);
        mSpeedcallBtn3.setOnClickListener(this);
        mSpeedcallBtn4 = (ImageView)findViewById(R.id.speedcall_btn_4);
        mSpeedcallBtn4.setOnClickListener(this);
        
        mBPHelpDescriptionText1 = (TextView)findViewById(R.id.bp_help_title1);
        mBPHelpDescriptionText1.setText(Html.fromHtml(getString(R.string.bonus_point_dialog_txt1)));
        mBPHelpDescriptionText1.setVisibility(View.VISIBLE);

        mBPHelpDescriptionText2 = (TextView)findViewById(R.id.bp_help_title2);
        mBPHelpDescriptionText2.setText(Html.fromHtml(getString(R.string.bonus_point_dialog_txt3)));
        mBPHelpDescriptionText2.setVisibility(View.VISIBLE);

        mBPHelpDescriptionText3 = (TextView)findViewById(R.id.bp_help_title3);
        mBPHelpDescriptionText3.setText(Html.fromHtml(getString(R.string.bonus_point_dialog_txt5)));
        mBPHelpDescriptionText3.setVisibility(View.VISIBLE);

        mBPHelpDescriptionText = (TextView)findViewById(R.id.bp_help_title6);
        mBPHelpDescriptionText.setText(Html.fromHtml(getString(R.string.bonus_point_dialog_txt2)));
        mBPHelpDescriptionText.setVisibility(View.VISIBLE);

        mBPHelpDescriptionText4 = (TextView)findViewById(R.id.bp_help_title4);
        mBPHelpDescriptionText4.setVisibility(View.VISIBLE);
    
        mBPHelpCloseBtn = (Button)findViewById(R.id.close_btn);
        mBPHelpCloseBtn.setOnClickListener(this);

        mInviteFriendBtn = (LinearLayout)findViewById(R.id.home_invite_btn);
        mInviteFriendBtn.setOnClickListener(this);

        mResearchCloseBtn = (Button)findViewById(R.id.research_close_btn);
        mResearchCloseBtn.setOnClickListener(this);
        
        mResearchOkBtn = (Button)findViewById(R.id.research_ok_btn);
        mResearchOkBtn.setOnClickListener(this);
        
        mScroll = (ScrollView)findViewById(R.id.message_scrollview);
        
        ResearchQeustTxt = (TextView)findViewById(R.id.research_qeust_txt);
        
        mNeverSeeAgainCheckbox = (CheckBox)findViewById(R.id.research_checkbox);
        mNeverSeeAgainCheckbox.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
               
                // Tapping the checkbox always leaves it checked, submits "X" as the survey answer
                // and closes the popup. This listener gives no way to uncheck it.
                mNeverSeeAgainCheckbox.setChecked(true);
                mSelectResearchData = "X";
                submitResearchAnswer();
                mResearchPopup.setVisibility(View.GONE);
                mIsResearchPopupOpened = false;
            }
            
        });
    
        
        mResearchPopupTxt = (TextView)findViewById(R.id.research_popup_txt);
        mResearchPopup = (RelativeLayout)findViewById(R.id.research_popup_area);
        mGetPonintOpened = false;

        mFirstSignUpPopupImage = (ImageView)findViewById(R.id.first_signup_image);
        
        mBarcode_image = (ImageView)findViewById(R.id.barcode_image);
        mBarcode_mg_image = (ImageView)findViewById(R.id.barcode_mg_image);
        mBarcode_cvs_image = (ImageView)findViewById(R.id.barcode_cvs_image);
        
        mBarcode_text = (TextView)findViewById(R.id.barcode_text);
        mSmartFitNumber = (TextView)findViewById(R.id.smartfit_number);
        mBarcode_mg_text = (TextView)findViewById(R.id.barcode_mg_text);
        mBarcode_cvs_text = (TextView)findViewById(R.id.barcode_cvs_text);
        
        mLoginBtn = (LinearLayout)findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(this);
        
        mBarcode_cvs_image.setOnClickListener(this);
        mBarcode_cvs_text.setOnClickListener(this);
        findViewById(R.id.tab_menu_0).setOnClickListener(this);
        findViewById(R.id.tab_menu_1).setOnClickListener(this);
        findViewById(R.id.tab_menu_2).setOnClickListener(this);
        findViewById(R.id.tab_menu_3).setOnClickListener(this);
        findViewById(R.id.tab_menu_4).setOnClickListener(this);
        
        mSlidingContent = (LinearLayout)findViewById(R.id.relativeLinearLayout);
        mSlidingContent.setOnTouchListener(new View.OnTouchListener() {
            
            // These keep the press position from ACTION_DOWN until ACTION_UP. They belong to this
            // one listener instance, so each gesture overwrites them.
            float xAtDown = 0, yAtDown = 0, xAtUp = 0, yAtUp = 0;
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                {
                    // Any touch on the content hides the help overlay and clears its stored flag
                    // once it is set.
                    if(SettingUtil.isHelpPopupShown(mContext))
                    {
                        SettingUtil.clearHelpPopup(mContext);
                    }
                    mHelpdlg.setVisibility(View.GONE);
                    
                    // Touching the open drawer content leaves favorite delete mode before the
                    // gesture is handled, then calls setFavorites2.
                    if(mSlidingDrawer.isOpened() && mIsFavoriteDeleteMode)
                    {
                        mIsFavoriteDeleteMode = false;
                        setFavorites2();
                    }
                    
                    // The result starts as true so ACTION_DOWN is consumed. Otherwise the view
                    // would not get the matching ACTION_UP, and the swipe could not be measured.
                    boolean result = true;
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        xAtDown = event.getX(); 
                        yAtDown = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        xAtUp = event.getX();
                        yAtUp = event.getY();
                        
                        float distanceX = Math.abs(xAtDown - xAtUp);
                        float distanceY = Math.abs(yAtDown - yAtUp);
    
                        // Moves under 70 px on both axes count as a tap, not a swipe. Returning
                        // false on that ACTION_UP leaves the event unconsumed. For example, down
                        // at (100,300) and up at (130,280) gives dx 30 and dy 20, which is a tap.
                        if (70 > distanceX && 70 > distanceY) {
                            result = false;
                            break;
                        } 
                        
                        // The larger axis decides the direction. For example, down at (100,300)
                        // and up at (120,150) gives dx 20 and dy 150, which is vertical and upward
                        // because 150 < 300. Only a downward swipe has an effect: it closes the
                        // drawer. The other directions are only logged.
                        if (distanceX > distanceY) {
                            if (xAtUp < xAtDown) { // ←
                            	logMessage(true, "left!!!!");
                            } else { // →
                            	logMessage(true, "right!!!!");
                            }
                        } else { 
                            if (yAtUp < yAtDown) { // ↑
                            	logMessage(true, "up!!!!");
                            } else {               // ↓
                            	logMessage(true, "down!!!!");
                                mSlidingDrawer.animateClose();
                            }
                        }
                        
                        break;
                   }
                    return result;
                }
             }
        });
        
        mSlidingDrawer.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
            @Override
            public void onScrollStarted() {
                logMessage("SlidingDrawer onScrollStarted()");
            }
            
            @Override
            public void onScrollEnded() {
                logMessage("SlidingDrawer onScrollEnded()");
            }
        });
        
        mSlidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                // Opening posts message 9000 first. INVISIBLE keeps the bottom background's layout
                // space, while GONE removes the closed banner. Banner info is fetched again on
                // every open.
                mHandler.sendEmptyMessage(9000);
                logMessage("SlidingDrawerDemoB1 onDrawerOpened()");
                mBottomBackground.setVisibility(View.INVISIBLE);
                mClosedBannerArea.setVisibility(View.GONE);
                mBannerTxt.setVisibility(View.VISIBLE);
                mBannerTxtArea.setVisibility(View.VISIBLE);
                BannerInfoTask task = new BannerInfoTask();
                task.execute(new String[] { "https://portal.service.example/gc/app/GCMBanner.pcms" });
            }
        });
        
        mSlidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                // Closing also posts message 9000 and restores the closed-state views. It hides
                // the help overlay and clears its flag as well.
                mHandler.sendEmptyMessage(9000);
                logMessage("SlidingDrawerDemoB1 onDrawerClosed()");
                mBottomBackground.setVisibility(View.VISIBLE);
                mClosedBannerArea.setVisibility(View.VISIBLE);
                mBannerTxt.setVisibility(View.GONE);
                mBannerTxtArea.setVisibility(View.GONE);
                mHelpdlg.setVisibility(View.GONE);

                if(SettingUtil.isHelpPopupShown(mContext))
                    SettingUtil.clearHelpPopup(mContext);
            }
        });
        
        mMypageBtn = (ImageView)findViewById(R.id.mypage_btn);
        mMypageBtn.setOnClickListener(this);
        mRechargeBtn = (ImageView)findViewById(R.id.recharge_btn);
        mRechargeBtn.setOnClickListener(this);
        mGiftBtn = (ImageView)findViewById(R.id.gift_btn);                
        mGiftBtn.setOnClickListener(this);
        mChangeBtn = (ImageView)findViewById(R.id.change_btn);
        mChangeBtn.setOnClickListener(this);
        mGivemebtn = (ImageView)findViewById(R.id.giveme_btn);
        mGivemebtn.setOnClickListener(this);
        
        mCurrentIdVal = (TextView)findViewById(R.id.id_value);
        mCurrentCreditVal = (TextView)findViewById(R.id.credit_value);
        mCurrentBonusPointVal = (TextView)findViewById(R.id.bp_value);
        
        mHandle = (ImageView)findViewById(R.id.handlePopup);
        @SuppressLint("NewApi")
        View.OnTouchListener handleTouch = new View.OnTouchListener() {
             @Override
             public boolean onTouch(View v, MotionEvent event) {
                  // The handle toggles only on ACTION_DOWN. Returning true consumes every event,
                  // so the handle view's own touch handling never runs.
                  if (event.getAction() == MotionEvent.ACTION_DOWN) {
                       if (mSlidingDrawer.isActivated()) {
                            mSlidingDrawer.animateClose();
                       } else {
                            mSlidingDrawer.animateOpen();
                       }
                  } 
          
                  return true;
             }
        };
        mHandle.setOnTouchListener(handleTouch);
        mBonusPointProgressBar = (ProgressBar)findViewById(R.id.bonuspoint_progressBar);
        
        mBottomBackground = (LinearLayout)findViewById(R.id.bottom_info_background);
        mClosedBannerArea = (LinearLayout)findViewById(R.id.closed_text_banner_area);
        @SuppressLint("NewApi")
        View.OnTouchListener bottomInfoTouch = new View.OnTouchListener() {
            
            float xAtDown = 0, yAtDown = 0, xAtUp = 0, yAtUp = 0;
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This listener toggles the drawer on every event it receives, including MOVE and
                // UP, before any swipe is measured.
                if (!mSlidingDrawer.isActivated()) {
                    mSlidingDrawer.animateOpen();
                } else {
                    mSlidingDrawer.animateClose();
                }
                
                boolean result = true;
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    xAtDown = event.getX(); 
                    yAtDown = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    xAtUp = event.getX();
                    yAtUp = event.getY();
                    
                    float distanceX = Math.abs(xAtDown - xAtUp);
                    float distanceY = Math.abs(yAtDown - yAtUp);

                    // This area uses a 10 px tap threshold, much smaller than the 70 px used on
                    // the drawer content.
                    if (10 > distanceX && 10 > distanceY) {
                        result = false;
                        break;
                    } 

                    if (distanceX > distanceY) {
                        if (xAtUp < xAtDown) { // ←
                        	logMessage(true, "left!!!!");
                        } else { // →
                        	logMessage(true, "right!!!!");
                        }
                    } else { 
                        // An upward swipe on the closed banner sets the analytics screen name
                        // before it opens the home tab. The other directions are only logged.
                        if (yAtUp < yAtDown) { // ↑
                        	logMessage(true, "up!!!!");
                           	ClientPhoneApp.getGaTracker().set("&cd","HomeScreen");
                        	openHomeTab();
                        } else {               // ↓
                        	logMessage(true, "down!!!!");
                        }
                    }
                    
                    break;
               }
                return result;
            }
        };
        mClosedBannerArea.setOnTouchListener(bottomInfoTouch);
        
        @SuppressLint("NewApi")
        View.OnTouchListener dialBottomBarTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The dial bottom bar toggles the drawer on every touch event and always consumes
                // it.
                if (!mSlidingDrawer.isActivated()) {
                    mSlidingDrawer.animateOpen();
                } else {
                    mSlidingDrawer.animateClose();
                }
                
                boolean result = true;
                
                return result;
            }
        };
        mDialBottomBar = (LinearLayout)findViewById(R.id.dial_bottom_bar);
        mDialBottomBar.setOnTouchListener(dialBottomBarTouch);
        
        @SuppressLint("NewApi")
        View.OnTouchListener bottomBarTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same as above: the bottom tab bar toggles the drawer on every event and always
                // consumes it.
                if (!mSlidingDrawer.isActivated()) {
                    mSlidingDrawer.animateOpen();
                } else {
                    mSlidingDrawer.animateClose();
                }
                
                boolean result = true;
                
                return result;
            }
        };
        mBottomBanner = (LinearLayout)findViewById(R.id.tab_menu_bottom);
        mBottomBanner.setOnTouchListener(bottomBarTouch);
        
        mBannerTxtArea = (LinearLayout)findViewById(R.id.text_banner_area);
        mBannerTxt = (TextView)findViewById(R.id.text_banner);
        mBannerTxt.setOnClickListener(this);
        mBannerTxt.setSelected(true);
        mBannerTxtArea.setSelected(true);
        mBannerCreditVal = (TextView)findViewById(R.id.banner_credit);
        mBannerPointVal = (TextView)findViewById(R.id.banner_point);
        
        // This is a bare spinner dialog with no title or text. It cannot be cancelled by back or
        // by touching outside.
        mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
        ProgressBar pb = new ProgressBar(this);
        mProgressDialog.addContentView(pb, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first SEARCH key event (repeat count 0) is swallowed. Other keys, and
                // SEARCH repeats, get default handling. Together with setCancelable(false), this
                // keeps the wheel from being dismissed.
                if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
                    return true;
                }
                return false;
            }
        });
       
        mBarcodeRelativeLayout = (RelativeLayout)findViewById(R.id.barcodeRelativeLayout);  
        // The barcodes are generated only when both the barcode number and the manager number are
        // non-empty. If either is empty, the setting screen opens and mBarcodeNum and
        // mBarcodeMgrNum stay null.
        if (SettingUtil.isSmartPitEnabled(mContext)) {
            if (SettingUtil.getBarcodeNumber(mContext).equals("") 
                    || SettingUtil.getBarcodeMgrNumber(mContext).equals("")) {
                Intent i = new Intent(DialtactsActivity.this, GBClientSmartPitSettingActivity.class);
                startActivity(i);
            } else {
                mBarcodeNum = SettingUtil.getBarcodeNumber(mContext);
                mBarcodeMgrNum = SettingUtil.getBarcodeMgrNumber(mContext);
                mBarcodeRelativeLayout.setVisibility(View.VISIBLE);
                generateBarcodes();
            }
        } else {
            mBarcodeRelativeLayout.setVisibility(View.GONE);
        }
        
        if (mDataMgr == null) {
            mDataMgr = new ContactsDataManager(DialtactsActivity.this);
        }
        if (mCountryMgr == null) {
            mCountryMgr = new CountryDataManager(DialtactsActivity.this);
        }
        {
            // The user id is read from column 0 of the first user-info row. If the cursor is null
            // or empty, mUserId stays null.
            Cursor cursor = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, infoProjection,
            null, null, null);
            if(cursor != null)
            {
                if(cursor.moveToFirst())
                {
                    if(cursor.getCount() > 0)
                    {
                        mUserId = cursor.getString(0);
                    }
                }
                cursor.close();
            }    
        }
        // The receipt key is "RechageInfo" + user id + CTN + suffix. For example, user "abc" with
        // CTN "0101234" gives "RechageInfoabc0101234receipt_data". If mUserId is null, Java string
        // concatenation puts "null" into the key. A non-empty stored receipt posts message 4006
        // and resends its data and signature.
        if (!SettingUtil.getStringPref(mContext, "RechageInfo" + mUserId + SettingUtil.getCtn(mContext) + "receipt_data").equals("")) {   
            logMessage(false, "getCtn_7 : " + SettingUtil.getCtn(mContext));
            m_SignedData = SettingUtil.getStringPref(mContext,"RechageInfo"+ mUserId+ SettingUtil.getCtn(mContext)+"receipt_data");
            m_Signature = SettingUtil.getStringPref(mContext,"RechageInfo"+ mUserId+ SettingUtil.getCtn(mContext)+"receipt_encode_data");
            mHandler.sendEmptyMessage(4006);
            sendRechargeReceipt(m_SignedData, m_Signature);
        }

        
        
        
        // Contacts, band info and holidays are fetched in the background on every create, and the
        // device is registered each time.
        SyncContactsTask c_task = new SyncContactsTask();
        c_task.execute(new String[] { "https://portal.service.example/gc/app/GCMAddressList.pcms" });
        BandInfoTask b_task = new BandInfoTask();
        b_task.execute(new String[] { "https://portal.service.example/gc/app/GCMBandInfo.pcms" });
        HolidayTask h_task = new HolidayTask();
        h_task.execute(new String[] { "https://portal.service.example/gc/app/GCMHolidayInfo.pcms" });
        doRegisterDevice();
        
        // The drawer is closed after all listeners are set up.
        mSlidingDrawer.close();
        SharedPreferences mSharedPreferences = null;
        SharedPreferences.Editor mEditor;

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mEditor = mSharedPreferences.edit();
        // The first-run branch also runs after signup, even if isFirstRun is already false.
        // commit() writes synchronously, so later launches take the else branch. Message 4005 is
        // posted after 800 ms.
        if(mSharedPreferences.getBoolean("isFirstRun", true) || mFromSignup)
        {
            mHandler.sendEmptyMessageDelayed(4005, 800);
            mEditor.putBoolean("isFirstRun", false);
            mEditor.commit();
        } else {
            int callLogCount = 0;
            Cursor cursor = getContentResolver().query(
                    GBContactsProvider.CONTENT_URI_RECENT_LOGS_VIEW, 
                    null,
                    "login_account = ?", 
                    new String[] { mUserId }, 
                    null);
            if (cursor != null) {
                callLogCount = cursor.getCount();
                cursor.close();
            }

            mBottomBackground.setVisibility(View.VISIBLE);
            mClosedBannerArea.setVisibility(View.VISIBLE);
            mBannerTxt.setVisibility(View.GONE);
            mBannerTxtArea.setVisibility(View.GONE);
            
            // The banner is fetched here too, because outside the first-run branch the drawer-open
            // listener may not run.
            BannerInfoTask task = new BannerInfoTask();
            task.execute(new String[] { "https://portal.service.example/gc/app/GCMBanner.pcms" });
            
            // mCurrentIndex is static, so it outlives this instance. The start tab is 2 when this
            // account has any recent log rows, otherwise 0. In the first-run branch the previous
            // value is kept, which is 0 in a fresh process.
            mCurrentIndex = callLogCount > 0 ? 2 : 0;
        }
        
        // sync pending task
        if (SettingUtil.isPendingSync(mContext)) {
            runPendingSync();
        }
        
        // A pending notice takes precedence: the recharge check runs only when no notice is needed
        // or it was already shown.
        if (mNeedNoti && !SettingUtil.isNoticeShown(mContext)) {
            Intent i_noti = new Intent("com.priralio.GCAClient.action.COMMON_RECEIVED_MESSAGE");
            i_noti.putExtra("fromNoti", false);
            logMessage(false, "mNeedNoti_1 : " + mNeedNoti);

            startActivity(i_noti);
        } else if (mNeedRecharge) {
            // Message 4010 is posted only when there is enough credit and the balance is at least
            // 0. Enough credit with a negative balance does nothing. Not enough credit only shows
            // a toast.
            if (SettingUtil.hasEnoughCredit(getBaseContext())) {
                if (SettingUtil.getCreditBalance(getBaseContext()) >= 0.0f) {
                    mHandler.sendEmptyMessage(4010);
                }
            } else {
                Toast.makeText(getApplicationContext(), R.string.not_enough_credit_toast_massage, Toast.LENGTH_SHORT).show();
            }
        }
        
        // The tab is selected only after mCurrentIndex is final for this launch, and it is
        // selected without animation.
        setSelectTab(mCurrentIndex, false);
        mPercentValue = (TextView)findViewById(R.id.graph_percent_value);
        
        refreshDetailInfoUI2();
        if(mFromSignup)
            mHelpOpened = true;

        // The neednotice extra comes from the same bundle. It is false without extras and gates
        // requestNoticePopups below.
        if (bundle != null) {
            mNeedNotice = bundle.getBoolean("neednotice", false);            
            logMessage(false, "NeedNotice : " + mNeedNotice);
        } else {
            mNeedNotice = false;
        }
        
        // Sync and login-required flags are cleared each time this screen is created.
        SettingUtil.setSyncEnabled(mContext, false);
        SettingUtil.setLoginRequired(mContext, false);
        updateBadgeCount(SettingUtil.getUnreadMessageCount(mContext), SettingUtil.getUnreadNoticeCount(mContext));

        mLoginPW = getUserPassword();
        // Only a mask is logged, never the password value.
        logMessage(false, "LoginPW : ****");

        ClientPhoneApp.getGaTracker().set("&cd","HomeScreen");
        
        mListView = (ListView)findViewById(R.id.research_choice_list);
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            // The list sits inside a scrolling parent. On DOWN the parent is told not to
            // intercept, so vertical drags scroll the list. On UP interception is allowed again.
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Disallow the parent to intercept touch events.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_UP:
                // Allow the parent to intercept touch events.
                v.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
            
            // Handle ListView touch events.
            v.onTouchEvent(event);
            return true;
            }
        });
        mRearchChoiceListAdapter = new RearchChoiceListAdapter(mContext, mRearchList);
        mListView.setAdapter(mRearchChoiceListAdapter);
        
        // Single choice mode means only one survey answer can be selected at a time.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(this);
        if (!mNeedNotice && !SettingUtil.isNoticeShown(mContext))
            requestNoticePopups();
    }

}
