/*
 * Runs the home screen of a calling app as an ActivityGroup. It embeds one of five tab activities
 * in a frame, and lays over them a sliding drawer with account, credit and bonus point figures,
 * favorites, four speed-call slots, barcodes, a text banner and a survey popup. onCreate binds the
 * views, starts the friend, band, holiday and banner downloads and any pending receipt upload, and
 * registers for push messages. Server calls run on plain threads or AsyncTasks and hand their
 * XML-parsed results as Bundles to Handler fields, which update views and raise dialogs on the
 * main thread. Dialogs that arrive while paused are kept in mMissedDialog and replayed by
 * onResume.
 */
package com.priralio.GCAClient;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import com.priralio.GCAClient.contacts.ContactsDataManager;
import com.priralio.GCAClient.contacts.CountryDataManager;
import com.priralio.GCAClient.setting.RearchChoiceListAdapter;
import java.util.ArrayList;
import java.util.Timer;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;
import com.priralio.GCAClient.contacts.ContactsSearchActivity;
import com.priralio.GCAClient.login.GBClientLoginActivity;
import com.priralio.GCAClient.service.CallServiceProxy;
import com.priralio.GCAClient.setting.GBClientMoreRechargeActivity;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.ui.ClientPhoneApp;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.encode.QRCodeEncoder;
import com.priralio.GCAClient.ui.CallLauncher;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import javax.net.ssl.SSLHandshakeException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import android.net.Uri;
import com.google.analytics.tracking.android.MapBuilder;
import com.priralio.GCAClient.contacts.ContactsListActivity;
import com.priralio.GCAClient.contacts.RecentCallsListActivity;
import com.priralio.GCAClient.contacts.TwelveKeyDialer;
import com.priralio.GCAClient.setting.GBClientMoreMainActivity;
import com.priralio.GCAClient.setting.GBClientMoreTTActivity;
import java.util.Map;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import com.priralio.GCAClient.contacts.GBContactsProvider;
import com.priralio.GCAClient.login.GBClientLauncherActivity;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.telephony.CallInfo;
import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import com.priralio.GCAClient.contacts.ContactsSelectActivity;
import java.io.Reader;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Process;
import android.text.Html;
import android.text.TextUtils;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gcm.GCMRegistrar;
import com.priralio.GCAClient.contacts.InviteFriendActivity;
import com.priralio.GCAClient.ui.ContactsMain;
import java.util.TimerTask;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import com.priralio.GCAClient.login.GBClientSmartPitSettingActivity;
import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import com.priralio.GCAClient.contacts.GBContactsCountryProvider;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import com.priralio.GCAClient.contacts.ContactNameUtil;
import java.util.List;

/**
 * Also acts as its own click and list-item listener, so one instance receives the clicks of every
 * view it registers.
 *
 * The home screen activity group. It takes view and list-item clicks, and it turns the server
 * replies delivered to the handlers below into dialogs and view updates on the main thread.
 *
 * Displays a dialer like interface to make outbound calls.
 *
 * This is the home screen activity group. It hosts the tab bar, a sliding drawer with account and
 * banner info, four speed-call buttons, barcodes and a survey popup. It implements click handling
 * for its buttons and item clicks for the survey list.
 */
public class DialtactsActivity extends ActivityGroup implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Non-static inner classes, so each instance keeps a reference to the enclosing activity and
     * can only be created through one.
     *
     * Holds the result code returned after a survey answer is submitted.
     *
     * One result code read from an answer response.
     */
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

    /**
     * One answer choice of the survey. parseResearchXml fills a list of these in order, the list
     * adapter shows them, and onItemClick turns a clicked position back into the numbered answer
     * string that is sent to the server.
     */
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
     * One survey item from the survey list response. All values are kept as the strings the server
     * sent.
     *
     * Only the answer goes through accessors; the other fields are package-private and read
     * directly.
     *
	 * One parsed survey: result code, sequence number, offer type, amount, raw question text and
	 * the first answer segment.
     *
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

        /**
         * Stores the values exactly as given, with no parsing or checks. parseResearchXml passes
         * its running strings, so any tag missing from the reply arrives as the empty string it
         * started with, and the code as failure.
         */
        public RearchData(String code, String _seqnum, String _offertype, String _amount,
                String _qest, String _answer) {
            super();
            this.code = code;
            this.seqnum = _seqnum;
            this.offertype = _offertype;
            this.amount = _amount;
            this.qest = _qest;
            this.setAnswer(_answer);
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }
    }
 
	/**
	 * Shown instead of the masked id in mCurrentIdVal when the free-login setting is on; tapping
	 * it raises FREE_LOGIN_WANG_DIG through mHandler. IsRegularMember_handler and onResume both
	 * switch between the two views.
	 */
	private LinearLayout		mLoginBtn							= null;
    private Button mFaceBookLikeBtn;

    private static final String TAG = "DialtactsActivity";

    /**
     * getReferrerMapFromUri tests the same query key as a literal rather than through this
     * constant, so both have to be changed together.
     */
    private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
    
    /** permission request codes */
    private static final int REQUEST_CONTACTS = 0;
    /**
     * onActivityResult switches on the literals 0 and 1, which match these two values: 0 is the
     * favorite picker that setFavorites opens, 1 is the recharge screen opened from the recharge
     * button.
     */
    private static final int REQUEST_RECHARGE = 1;

    /**
     * Matches the five entries of each FAVORITE_*_ID array and the five-element view arrays that
     * setFavorites allocates on every call.
     */
    private static final int FAVORITE_ITEM_COUNT = 5;

    /** string constants */
    private static final String SLIDING_DRAW_TAG = "HomeScreen";
    private static final byte FLAG_FINISH = 1;
	/**
	 * Tab indices shared by createTabIntent, getTabIndexName, the menu methods and the tab_menu_0
	 * to tab_menu_4 views. Those switches use the bare numbers 0 to 4, so these values must keep
	 * this order.
	 */
	public static final int TAB_INDEX_DIALER = 0;
    public static final int TAB_INDEX_CONTACTS = 1;	
    public static final int TAB_INDEX_RECENT = 2; 
    public static final int TAB_INDEX_MORE = 3; 
    /** Gift menu */
    public static final int TAB_INDEX_GIFT = 4;

    /**
     * Shared registry of live activities: onCreate adds this one, onDestroy removes it, and the
     * login choice of NOT_ENOUGH_CREDIT_POPUP calls finishAllActivity on it to close every
     * registered screen.
     */
    private AppActivityManager mActivityManager = AppActivityManager.getInstance();
    /**
     * Counts how many runtime permission requests this activity has issued.
     *
     * Both permission counters go back to 0 whenever required permissions are found missing after
     * a result.
     */
    private int mCheckPermissionCount = 0;
    private int mRequestPermissionCount = 0;

    /** Context used for resources and settings. */
	private Context mContext = null;
    private LinearLayout mCoverView;
    private LinearLayout mDialBottomBar;
    private ImageView mFirstSignUpPopupImage;
    /**
     * Graph bitmap decoded by refreshDetailInfoUI. Each refresh decodes a new one into this field,
     * and onDestroy recycles whichever is held at that time.
     */
    private Bitmap mMainImage;
	/**
	 * Built once in onCreate and shown by CHECK_PERMISSION_POP. Both of its buttons finish the
	 * activity and kill the process; the positive one opens the app's settings page first.
	 */
	private AlertDialog.Builder mPermissionDlg = null;

    private LinearLayout        mSlidingContent             = null;
    private ImageView mMypageBtn;
    private LinearLayout mInviteFriendBtn;
    private Button mGetPointbtn;
    private Button mGetPointClosBtn;
    private boolean  mGetPonintOpened;
    
    private LinearLayout mHelpdlg;
    private ImageView mRechargeBtn;
    private ImageView mGivemebtn;
    /**
     * Disabled when ReseachHandler opens the survey popup and enabled by onItemClick once a choice
     * is picked, so an OK click normally carries a selection in mSelectResearchData.
     */
    private Button              mResearchOkBtn              = null;
    private Button mResearchCloseBtn;
    /**
     * Set from the first offerType tag of a survey reply; when the amount tag is reached, "1"
     * picks the gift wording for the popup text and any other value the point wording.
     */
    private String mOfferType = null;
    /**
     * Wraps mRearchList itself, so refilling that list in parseResearchXml and calling
     * notifyDataSetChanged in ReseachHandler redraws the choices without a new adapter.
     */
    private RearchChoiceListAdapter mRearchChoiceListAdapter;
    
    /**
     * True while the bonus point help overlay is visible. The change button sets it, and the close
     * button or the back key in dispatchKeyEvent clears it; a signup launch also sets it in
     * onCreate.
     */
    private boolean mHelpOpened;
    private Button mBPHelpCloseBtn;
    private ImageView mHandle;

    private ScrollView mScroll;
    private LinearLayout mClosedBannerArea;
    private CheckBox mNeverSeeAgainCheckbox;
    private LinearLayout mBannerTxtArea;
    private ListView mListView;
    /** Index of the selected tab menu. */
    /**
     * Static, so the selected tab is shared by every instance and survives recreation of this
     * activity within the same process; it starts on the dialer tab.
     *
     * Static, so the selected tab index is shared by all instances and survives recreation of the
     * activity within the same process.
     *
     * Static, so the selected tab is shared by every instance and survives this activity being
     * recreated in the same process. Values 0 to 4 match tab_menu_0 to tab_menu_4.
     */
    private static int mCurrentIndex = TAB_INDEX_DIALER;

	/**
	 * Set once onNewIntent has requested notices for a needNotice intent, so later intents on the
	 * same instance do not repeat that request and go to the message or credit branches instead.
	 */
	private boolean				mNoticeOpened			= false;
    /**
     * Read from the neednotice extra at the end of onCreate. While true, onCreate skips its own
     * notice request and onNewIntent takes the one-time mNoticeOpened path.
     */
    private boolean mNeedNotice;
    /**
     * Extras from the launching intent, re-read by onNewIntent. mNeedNoti opens the common message
     * screen, mNeedRecharge leads to the credit popup or the not-enough-credit toast.
     */
    private boolean mNeedRecharge;
    private boolean mNeedNoti;
    /**
     * Tracks the survey popup so the back key can hide it before any other back handling; the
     * answer handler and the close button clear it too.
     */
    private boolean             mIsResearchPopupOpened      = false;
    /**
     * Set by parseResearchXml at the first srvySeqNo and cleared at the end of that srvy element,
     * so only the first survey in a reply builds the choice list and the data entry.
     */
    private boolean             mIsfistSeqNumnber           = false;
    private TextView mBannerTxt;
    private TextView mBannerCreditVal;
    private TextView mBannerPointVal;
    private FrameLayout         mFrameLeft                  = null;

    private SlidingDrawer       mSlidingDrawer              = null;

    private TextView ResearchQeustTxt;
    private TextView mResearchPopupTxt; 
    private RelativeLayout      mResearchPopup              = null;
	/**
	 * URL from the last successful banner reply. text_banner clicks open it in a browser and do
	 * nothing while it is null or empty, which it is until BannerInfoTask succeeds.
	 */
	private String              mBannerUrl      = "";
	/**
	 * Copies of the stored purchase receipt and its encoded form, read in onCreate under the same
	 * keys that sendRechargeReceipt reads and then removes.
	 */
	private String               m_SignedData      = "";
	private String               m_Signature      = "";
        
    /**
     * Answer to submit: "n.text" built by onItemClick from the clicked position, or "X" when the
     * never-see-again checkbox or close-with-checkbox is used.
     */
    private String              mSelectResearchData         = "";
    /**
     * Sequence number of the survey being answered, taken from the first srvySeqNo of the survey
     * reply and sent as srvySeqNo by submitResearchAnswer.
     */
    private String mResearchSeqNo = null;
    /**
     * Amount from the survey reply. It is inserted into the popup text and also stored through
     * SettingUtil.setAmount.
     */
    private String mResearchAmount = null;
	private TextView			mCurrentIdVal 						= null;
    private TextView mCurrentCreditVal;
    private TextView mCurrentBonusPointVal;
    
    private RelativeLayout mFavoriteRelativeLayout;
    private RelativeLayout mHomeGetPontArea;
    private RelativeLayout mMypageRelativeLayout;
    private RelativeLayout mCreditRelativeLayout;
    private RelativeLayout mBarcodeRelativeLayout;
    private RelativeLayout mBonusRelativeLayout;
    private LinearLayout mRelativeLinearLayout;    
    private LinearLayout mBottomBackground;
    private LinearLayout mBottomBanner;
    
	/**
	 * Shows the same number as mBarcode_text; barcodeHandler sets both when the first barcode
	 * image arrives.
	 */
	private TextView            mSmartFitNumber = null;
    private ProgressBar mBonusPointProgressBar;
    private TextView mPercentValue;
        
	private TextView mBarcode_mg_text= null;
	private ImageView mBarcode_mg_image = null;
    private ImageView mBarcode_cvs_image;
    private TextView mBarcode_cvs_text;
    private TextView mBPHelpTitle;
    private TextView mBPHelpDescriptionText;
    private TextView mBPHelpDescriptionText1;
    private TextView mBPHelpDescriptionText2;
    private TextView mBPHelpDescriptionText3;
    private TextView mBPHelpDescriptionText4;
     
    private static final int QUERY_LIFELOG_NEWCOUNT_TOKEN = 100;
    
    /** User ID. */
	private String              mUserId         = "";
    /**
     * Values last read from the user info provider by refreshDetailInfoUI. onClick compares
     * mBonusPointVal with 10 to choose between the help overlay and a conversion request, and the
     * graph treats 10 points as full.
     */
    private float               mBonusPointVal  = 0.0f;
    private float               mCreditVal      = 0.0f;
	private TextView mBarcode_text= null;
	private ImageView mBarcode_image = null;
    private Button mAppReviewBtn;
    private ImageView mGiftBtn;
    private ImageView mChangeBtn;
    /**
     * updateSpeedCallView shows exactly one of these two areas: the slots when slot 0 holds a
     * number, the empty area otherwise.
     */
    private LinearLayout mSpeedCallArea;
    private LinearLayout mSpeedEmptyArea;

    private ImageView mSpeedcallBtn1;
    private ImageView mSpeedcallBtn2;
    private ImageView mSpeedcallBtn3;
    private ImageView mSpeedcallBtn4;
    private TextView mSpeedcall_Name1;
    private TextView mSpeedcall_Name2;
    private TextView mSpeedcall_Name3;
    private TextView mSpeedcall_Name4;
    private LinearLayout mSpeedcalllayout1;
    private LinearLayout mSpeedcalllayout2;
    private LinearLayout mSpeedcalllayout3;
    private LinearLayout mSpeedcalllayout4;
    
    /**
     * Created at field initialisation, so these lists are never null before first use unless
     * reassigned.
     *
     * These lists are shared with the parsers, which clear and refill them on every call and
     * return them directly.
     */
    ArrayList<RearchData> mRearchData = new ArrayList<RearchData>();
    ArrayList<RearchList> mRearchList = new ArrayList<RearchList>();
    ArrayList<RearchAnswerData> mRearchAnswerData = new ArrayList<RearchAnswerData>();
    
    /**
     * Holds the push registration task while it runs; its onPostExecute sets the field back to
     * null.
     */
    AsyncTask<Void, Void, Void> mRegisterTask;
    AsyncTask<Void, Void, Void> mUnregisterTask;

    /**
     * Four parallel slot arrays, allocated with length 4 in onCreate and refilled by
     * loadSpeedCallList; index i of each array describes the same recent call. mSpeedCallNumber
     * holds the display form without dashes, while mTempSpeedCallNumber keeps the raw stored
     * number for the duplicate check.
     */
    private String[] mSpeedCallNumber = null;
    private String[] mTempSpeedCallNumber = null;
    private String[] mSpeedCallCountryNumber = null;
    private String[] mSpeedCallCountryCode = null;
    private String[] mSpeedCallName = null;
    /**
     * Keeps CHECK_PERMISSION_POP from showing a second permission dialog while one is up; both
     * dialog buttons set it back to false.
     */
    private boolean mIsPermissionDlgShow = false;
   
    private final int SPEEDCALL_1               = 0;
    private final int SPEEDCALL_2               = 1;
    private final int SPEEDCALL_3               = 2;
    private final int SPEEDCALL_4               = 3;
    /**
     * Message that makes mHandler reload and redraw the speed-call slots. It is posted on every
     * drawer open and close, on every resume and just before the first-run drawer animation.
     */
    private final int SPEED_CALL_DATA_CONTROL   = 9000;
    private final int SPEEDCALL_TOTAL_INDEX     = 4;

    private final String MARKET_URL = "market://details?id=com.priralio.GCAClient";
    private final String GBC_FB_URL = "http://social.example/app-page";
	
	/**
	 * Message codes for mHandler. mMissedDialog stores them too and uses 0 for no missed dialog,
	 * so none of these codes may be 0.
	 */
	private final int CONVERT_POINT           = 4000;
	private final int SERVER_TIME_OUT_MESSAGE = 4001;
	private final int CONVERT_POINT_FAIL_CODE1= 4002;
	private final int CONVERT_POINT_FAIL_CODE2= 4003;
	private final int CONVERT_POINT_FAIL_CODE3= 4004;
    private final int SLIDING_ANIMATE_OPEN      = 4005;
    /**
     * A progress wheel covers the upload of a stored purchase receipt: RETRY_CHARGE_DIG shows it,
     * RETRY_CHARGE_DIG_END dismisses it, and RETRY_CHARGE_DIG_END_POPUP reports a successful
     * upload.
     */
    private final int RETRY_CHARGE_DIG          = 4006;
    private final int RETRY_CHARGE_DIG_END      = 4007;
    private final int RETRY_CHARGE_DIG_END_POPUP = 4008;	
    private final int GET_OEM_POPUP             = 4009;
    private final int NOT_ENOUGH_CREDIT_POPUP   = 4010;
    private final int FREE_LOGIN_WANG_DIG       = 4011;
    private final int LOGIN_WANG_DIG            = 4012;
    private final int CHECK_PERMISSION_POP      = 4013;
    
    /**
     * Bare progress wheel created in onCreate. onClick shows it before a point conversion or a
     * survey answer, and the result handlers and the network error case dismiss it.
     */
    Dialog mProgressDialog;
    ProgressDialog              mChargeRetryDialog          = null;
	/**
	 * Number drawn as the first EAN-13 barcode; onCreate and onResume load it from SettingUtil
	 * when the barcode feature is enabled and both numbers are set.
	 */
	private String mBarcodeNum = "";
    
    /** Favorite contact list. */
	private Cursor mFavoriteCursor = null;
    /**
     * View arrays filled by setFavorites on every call; index i refers to favorite slot i and to
     * entry i of the matching FAVORITE_*_ID array.
     */
    private ImageView[] mFavoritePortrait;
    private LinearLayout[] mFavoriteUserLayout;
    private TextView[] mFavoriteName;
    private ImageView[] mFavoriteAdd;    
    private ImageView[] mFavoriteDelete;
    private FrameLayout[] mFavoriteFrame;

    /** Contacts data manager object. */
	private ContactsDataManager mDataMgr = null;
    private CountryDataManager mData;
    /** Country data manager object. */
	private CountryDataManager mCountryMgr = null;
    /**
     * While true, setFavorites shows delete marks, hides the add button and disables portrait
     * calls. A long press on a portrait sets it; the back key, the menu key, touches on the open
     * drawer and an empty favorite list clear it.
     */
    private boolean mIsFavoriteDeleteMode = false;
	/**
	 * Code of the latest dialog message that arrived while the activity was in the background;
	 * onResume posts it again. Only one code is kept, so a later missed dialog replaces an earlier
	 * one, and showing a dialog resets it to 0.
	 */
	private int mMissedDialog = 0;
	/**
	 * Back presses counted by dispatchKeyEvent; the TimerTask scheduled on the first press resets
	 * it to 0 after three seconds.
	 */
	private int	mBackPressedCount = 0;
    
	/**
	 * Five favorite slots. These six arrays are parallel, indexed 0 to 4 by slot, and must keep
	 * the same length and order.
	 *
     * One view id per favorite slot, where the array index is the slot position.
	 */
	private final int[] FAVORITE_FRAME_ID = new int[]{
        R.id.favorite_1_frame,
        R.id.favorite_2_frame,
        R.id.favorite_3_frame,
        R.id.favorite_4_frame,
        R.id.favorite_5_frame
    };
    private final int[] FAVORITE_ADD_ID = new int[]{
            R.id.favorite_1_add,
            R.id.favorite_2_add,
            R.id.favorite_3_add,
            R.id.favorite_4_add,
            R.id.favorite_5_add
    };
    private final int[] FAVORITE_USER_LAYOUT_ID = new int[]{
            R.id.favorite_1_layout,
            R.id.favorite_2_layout,
            R.id.favorite_3_layout,
            R.id.favorite_4_layout,
            R.id.favorite_5_layout
    };
    private final int[] FAVORITE_PORTRAIT_ID = new int[]{
            R.id.favorite_1_portrait,
            R.id.favorite_2_portrait,
            R.id.favorite_3_portrait,
            R.id.favorite_4_portrait,
            R.id.favorite_5_portrait
    };
    private final int[] FAVORITE_DELETE_ID = new int[]{
            R.id.favorite_1_delete,
            R.id.favorite_2_delete,
            R.id.favorite_3_delete,
            R.id.favorite_4_delete,
            R.id.favorite_5_delete
    };
    private final int[] FAVORITE_NAME_ID = new int[]{
            R.id.favorite_1_name,
            R.id.favorite_2_name,
            R.id.favorite_3_name,
            R.id.favorite_4_name,
            R.id.favorite_5_name
    };
 
    private int mPrePosition = -1;
    
	/**
	 * Number drawn as the second EAN-13 barcode by barcode_mg_Handler into mBarcode_mg_image.
	 */
	private String mBarcodeMgrNum = "";
	/**
	 * Stored password from getUserPassword, read near the end of onCreate. The band download, the
	 * friend sync and the logout request send it; SyncContactsTask loads it itself when still
	 * empty.
	 */
	private String mLoginPW = "";
	/**
	 * Timer that resets mBackPressedCount; the first press of each round cancels the previous
	 * timer and schedules a new one.
	 */
	private Timer               backKeyTimer = null;
	/**
	 * Push registration id from GCMRegistrar, set by doRegisterDevice and sent as appid by
	 * sendWapRegist.
	 */
	private String              mRegId      = "";
    
    /**
     * Column order must match USER_ID_INDEX, CREDIT_INDEX and BONUS_POINT_INDEX below;
     * refreshDetailInfoUI reads the columns as 0, 1 and 2 by position.
     */
    final String[] infoProjection     = new String[] { /// current setting data column assign
        "user_id",
        "credit",
        "bonus_point"
    };
    
	final String[] PWProjection = new String[] { 
    	"user_password"
    };

    final int USER_ID_INDEX                 = 0;
    final int CREDIT_INDEX                  = 1;
    final int BONUS_POINT_INDEX             = 2;
    
	/**
	 * From the fromsignup extra. It forces the first-run drawer animation even on later launches
	 * and marks the help overlay as open.
	 */
	private boolean				mFromSignup				= false;
	/**
	 * True between onResume and onPause. The dialog cases of mHandler show their dialog only while
	 * it is true and otherwise store their code in mMissedDialog.
	 */
	private boolean isForeground = false;
    
	private RearchChoiceListAdapter.ViewHolder mClickedViewHolder = null;
    /** Global handler */
	private Handler             mHandler        = new Handler()
	{

		// Runs on the thread that created the activity, so every case may touch views and build
		// dialogs. Worker threads send only bare codes here with sendEmptyMessage; the
		// data-carrying replies go to the other handlers, which send failures back here by code.
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Starts the conversion request directly, without showing the progress wheel that
				// the change button shows first.
				case CONVERT_POINT:
                    requestPointConvert();
                    break;
				// Closes any progress wheel before the network error dialog, so a failed request
				// does not leave the screen blocked. This dialog is shown even while the activity
				// is in the background.
				case SERVER_TIME_OUT_MESSAGE:
	                if(mProgressDialog != null) 
	                    if (mProgressDialog.isShowing())
	                        mProgressDialog.dismiss();
					AlertDialog.Builder networkFailDlg = new AlertDialog.Builder(DialtactsActivity.this);
					networkFailDlg.setTitle(R.string.launcher_network_error);
					networkFailDlg.setIcon(R.drawable.ic_dialog_menu_generic);
					networkFailDlg.setMessage(R.string.login_server_no_response_summary);
					networkFailDlg.setCancelable(false);
					networkFailDlg.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					        dialog.dismiss();
					    }
					});
					networkFailDlg.show();
					break;
				case CONVERT_POINT_FAIL_CODE1:
					AlertDialog.Builder convertfailDlg1 = new AlertDialog.Builder(DialtactsActivity.this);
					convertfailDlg1.setTitle(R.string.setting_notify);
					convertfailDlg1.setIcon(R.drawable.ic_dialog_menu_generic);
					convertfailDlg1.setMessage(R.string.bonus_point_convert_fail_code1);
					convertfailDlg1.setCancelable(false);
					convertfailDlg1.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					        dialog.dismiss();
					    }
					});						
						
						
					// In the background only the code is kept; onResume posts it again, and this
					// case then builds and shows the dialog afresh. The same scheme is used by the
					// other failure dialogs below.
					if(isForeground)
					{
						convertfailDlg1.show();
						mMissedDialog = 0;
					}
					else
					{
						mMissedDialog=CONVERT_POINT_FAIL_CODE1;
					}
					
					
					break;
				case CONVERT_POINT_FAIL_CODE2:
					AlertDialog.Builder convertfailDlg2 = new AlertDialog.Builder(DialtactsActivity.this);
					convertfailDlg2.setTitle(R.string.setting_notify);
					convertfailDlg2.setIcon(R.drawable.ic_dialog_menu_generic);
					convertfailDlg2.setMessage(R.string.bonus_point_convert_fail_code2);
					convertfailDlg2.setCancelable(false);
					convertfailDlg2.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					        dialog.dismiss();
					    }
					});
					
					if(isForeground)
					{
						convertfailDlg2.show();
						mMissedDialog = 0;
					}
					else
					{
						mMissedDialog=CONVERT_POINT_FAIL_CODE2;
					}
				
					break;
				case CONVERT_POINT_FAIL_CODE3:
					AlertDialog.Builder convertfailDlg3 = new AlertDialog.Builder(DialtactsActivity.this);
					convertfailDlg3.setTitle(R.string.setting_notify);
					convertfailDlg3.setIcon(R.drawable.ic_dialog_menu_generic);
					convertfailDlg3.setMessage(R.string.bonus_point_convert_fail_code3);
					convertfailDlg3.setCancelable(false);
					convertfailDlg3.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					        dialog.dismiss();
					    }
					});
					if(isForeground)
					{
						convertfailDlg3.show();
						mMissedDialog = 0;
					}
					else
					{
						mMissedDialog=CONVERT_POINT_FAIL_CODE3;
					}
			
					break;
				case SPEED_CALL_DATA_CONTROL:
                    updateSpeedCallView();
                    break;
				
				
				case SLIDING_ANIMATE_OPEN:
				    // This refresh is queued behind the current message, so it runs only after
				    // animateOpen() below has returned.
				    mHandler.sendEmptyMessage(SPEED_CALL_DATA_CONTROL);
	                // Sets the analytics tracker's screen name to HomeScreen before the drawer
	                // animates open.
	                ClientPhoneApp.getGaTracker().set("&cd", "HomeScreen");
	                mSlidingDrawer.animateOpen();
                    logMessage(true,"up_3!!!!");
				    break;
				
	            // Puts a new non-cancelable wheel into mChargeRetryDialog; RETRY_CHARGE_DIG_END
	            // later dismisses whichever wheel this field holds at that time.
	            case RETRY_CHARGE_DIG:
	                mChargeRetryDialog = new ProgressDialog(DialtactsActivity.this, R.style.OnlyProgressWheel);
	                mChargeRetryDialog.setCancelable(false);
	                mChargeRetryDialog.setTitle(R.string.setting_notify);
	                mChargeRetryDialog.setMessage(getResources().getString(R.string.recharge_1st_fail_toast));
	                mChargeRetryDialog.setCancelable(false);
                    mChargeRetryDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        // Consumes only the first search key press, so the search key cannot act
                        // behind the wheel; repeats and all other keys are passed on.
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            
                            boolean flag = true;

                            if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
                                flag = true;
                            } else {
                                flag = false;
                            }
                            return flag;
                        }
                    });
	                mChargeRetryDialog.show();
	                break;

	            // Expects RETRY_CHARGE_DIG to have run: onCreate posts that code before it starts
	            // the upload thread, and messages of one handler are handled in the order they
	            // were sent.
	            case RETRY_CHARGE_DIG_END:
	                mChargeRetryDialog.dismiss();
	                break;
	                
	            // Shown after rechargeHandler has written the new credit; it closes any open
	            // progress wheel first, then reports that the recharge completed.
	            case RETRY_CHARGE_DIG_END_POPUP:
	                
	                if(mProgressDialog != null) 
	                    if (mProgressDialog.isShowing())
	                        mProgressDialog.dismiss();
	                
                    AlertDialog.Builder rechargeUpPop = new AlertDialog.Builder(DialtactsActivity.this);
                    rechargeUpPop.setTitle(R.string.setting_notify);
                    rechargeUpPop.setIcon(R.drawable.ic_dialog_menu_generic);
                    rechargeUpPop.setMessage(getResources().getString(R.string.Restart_recharge_complete));
                    rechargeUpPop.setCancelable(false);
                    rechargeUpPop.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    if(rechargeUpPop != null)
                        rechargeUpPop.show();
                    
                    break;
                    
                    
                // Offers to bring in contacts from the phone; OK opens the contacts search screen.
                // The contacts tab click posts this once for each batch of new call records.
                case GET_OEM_POPUP:
                    
                    if(mProgressDialog != null) 
                        if (mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                    
                    AlertDialog.Builder getoemDlg = new AlertDialog.Builder(DialtactsActivity.this);
                    getoemDlg.setIcon(R.drawable.ic_dialog_menu_generic);
                    getoemDlg.setTitle(R.string.contacts_bring_contacts);
                    getoemDlg.setMessage(R.string.contacts_instruction_for_get_contacts_from_oem);
                    getoemDlg.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent contactssearchAct = new Intent("com.priralio.GCAClient.contacts.action.SEARCH");
                            contactssearchAct.setClass(DialtactsActivity.this, ContactsSearchActivity.class);
                            startActivity(contactssearchAct);
                        }
                    }).setNegativeButton(R.string.string_popup_btn_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
                    break;
                // The login choice unbinds the call service, sets the free-login and auto-login
                // flags, clears the stored password, opens the login screen and finishes every
                // registered activity. Cancel only clears the free-login signup flag.
                case NOT_ENOUGH_CREDIT_POPUP :
                    logMessage(true,"NOT_ENOUGH_CREDIT_POPUP");
                    
                    AlertDialog.Builder notEnoughCreditPop = new AlertDialog.Builder(DialtactsActivity.this);
                    notEnoughCreditPop.setTitle(R.string.setting_notify);
                    notEnoughCreditPop.setIcon(R.drawable.ic_dialog_menu_generic);
                    notEnoughCreditPop.setMessage(R.string.free_login_not_enough_credit_popup);
                    notEnoughCreditPop.setCancelable(false);
                    notEnoughCreditPop.setPositiveButton(R.string.login_login, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent freeLoginIntent = new Intent(DialtactsActivity.this, GBClientLoginActivity.class);
                            freeLoginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            CallServiceProxy.unbindCcpService();
							SettingUtil.setIsFreeLoginSignUp(getBaseContext(), true);
							SettingUtil.setCtnEmpty(mContext, false);
                			
                			SettingUtil.setIsFreeLoginYes(mContext, true);
                			SettingUtil.setAutoLogin(getBaseContext(), true);
                			SettingUtil.setPassWord(mContext, "");	
                			startActivity(freeLoginIntent);
                			mActivityManager.finishAllActivity();
                        }
                    });
                    notEnoughCreditPop.setNegativeButton(R.string.setting_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SettingUtil.setIsFreeLoginSignUp(getBaseContext(), false);
                        }
                    });
                    
                    notEnoughCreditPop.show();
                    break;
                // Yes prepares the same login settings as the credit popup but finishes only this
                // activity; raised by the login button, and kept for onResume when it arrives in
                // the background.
                case FREE_LOGIN_WANG_DIG :
                    logMessage(true,"FREE_LOGIN_WARNING");
                    
                    AlertDialog.Builder freeLoginWarning = new AlertDialog.Builder(DialtactsActivity.this);
                    freeLoginWarning.setTitle(R.string.setting_notify);
                    freeLoginWarning.setIcon(R.drawable.ic_dialog_menu_generic);
                    freeLoginWarning.setMessage(R.string.free_login_popup_txt);
                    freeLoginWarning.setCancelable(false);
                    freeLoginWarning.setPositiveButton(R.string.setting_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            
                            CallServiceProxy.unbindCcpService();

                            SettingUtil.setCtnEmpty(getBaseContext(), false);

                            SettingUtil.setIsFreeLoginYes(mContext, true);
                            SettingUtil.setAutoLogin(getBaseContext(), true);
                            SettingUtil.setPassWord(mContext, "");
                            
                            
                            Intent loginIntent = new Intent(DialtactsActivity.this, 
                                                            GBClientLoginActivity.class);
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(loginIntent);
                            
                            DialtactsActivity.this.finish();
                        }
                    });
                    freeLoginWarning.setNegativeButton(R.string.setting_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    if(isForeground)
                    {
                        freeLoginWarning.show();
                        mMissedDialog = 0;
                    }
                    else
                    {
                        mMissedDialog=FREE_LOGIN_WANG_DIG;
                    }
                    break;
                // Same steps as FREE_LOGIN_WANG_DIG with a different message text; the recharge
                // button raises it for free-login users instead of opening the recharge screen.
                case LOGIN_WANG_DIG :
                    
                    
                    logMessage(true,"LOGIN_WANG_DIG");
                    

                    AlertDialog.Builder loginWarning = new AlertDialog.Builder(DialtactsActivity.this);
                    loginWarning.setTitle(R.string.setting_notify);
                    loginWarning.setIcon(R.drawable.ic_dialog_menu_generic);
                    loginWarning.setMessage(R.string.login_popup_txt);
                    loginWarning.setCancelable(false);
                    loginWarning.setPositiveButton(R.string.setting_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            
                            CallServiceProxy.unbindCcpService();

                            SettingUtil.setCtnEmpty(getBaseContext(), false);

                            SettingUtil.setIsFreeLoginYes(mContext, true);
                            SettingUtil.setAutoLogin(getBaseContext(), true);
                            SettingUtil.setPassWord(mContext, "");
                            
                            
                            Intent loginIntent = new Intent(DialtactsActivity.this, 
                                               GBClientLoginActivity.class);
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(loginIntent);
                            
                            DialtactsActivity.this.finish();
                        }
                    });
                    loginWarning.setNegativeButton(R.string.setting_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    
                    if(isForeground)
                    {
                        loginWarning.show();
                        mMissedDialog = 0;
                    }
                    else
                    {
                        mMissedDialog=LOGIN_WANG_DIG;
                    }
                    

                    break;
               // mPermissionDlg is a builder, so each show creates a new dialog; the
               // mIsPermissionDlgShow flag keeps a second one from appearing while the first is
               // still up.
               case CHECK_PERMISSION_POP :
                    logMessage(false,"Show_CHECK_PERMISSION_POP");
                        if(isForeground)
                        {
                            if(!mIsPermissionDlgShow)
                            {
                                mIsPermissionDlgShow=true;
                                mPermissionDlg.show();
                                mMissedDialog = 0;
                            }
                        }
                        else
                        {
                            mMissedDialog=CHECK_PERMISSION_POP;
                        }
                    
                    
                    break;
			}
		}
	};

    /**
     * Final references, so each handler stays the same object for the life of the activity.
     */
    // Result of the bonus point conversion request
    private final Handler handler = new Handler() {
        // Receives the conversion result from requestPointConvert. The Bundle keys CODE,
        // DETAIL_CODE, CREDIT and POINT must match the ones that thread puts; the wheel is closed
        // on every reply.
        public void handleMessage(Message msg) {
            String code = msg.getData().getString("CODE");
            String detailCode = msg.getData().getString("DETAIL_CODE");
            String credit = msg.getData().getString("CREDIT");
            String point = msg.getData().getString("POINT");

            if(mProgressDialog != null) 
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();

            // On success the new credit and points are written to the user info row of mUserId,
            // and refreshDetailInfoUI reads them back to redraw texts and graph. Detail codes
            // other than 1, 2 and 3 show nothing beyond closing the wheel.
            if(code.equals("success"))
            {
                ContentValues values = new ContentValues();
                values.put("credit", credit);
                values.put("bonus_point", point);
                mContext.getContentResolver().update(GBClientSettingDBProvider.CONTENT_URI_USERINFO, values,
                        "user_id = ?", new String[] { mUserId });
                refreshDetailInfoUI();
                Toast.makeText(DialtactsActivity.this, R.string.bonus_point_convert_complete, Toast.LENGTH_SHORT).show();
            }
            else if(detailCode.equals("1"))
            {
                mHandler.sendEmptyMessage(CONVERT_POINT_FAIL_CODE1);
            }
            else if(detailCode.equals("2"))
            {
                mHandler.sendEmptyMessage(CONVERT_POINT_FAIL_CODE2);
            }
            else if(detailCode.equals("3"))
            {
                mHandler.sendEmptyMessage(CONVERT_POINT_FAIL_CODE3);
            }
        }
    };
    /**
     * Only logs whether the server accepted the push registration sent by sendWapRegist.
     */
    private final Handler gcmRegihandler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.getData().getString("CODE").equals("success"))
            {
                logMessage(true, "GCM Regi Success");
            }
            else
            {
                logMessage(true, "GCM Regi Fail");
            }
        }
    };
    /**
     * Receives the receipt upload result. The wheel is closed on every reply; only "success"
     * writes credit and points and raises the completion popup. Other codes change nothing, and
     * the stored receipt was already removed before the request was sent.
     */
    private final Handler rechargeHandler = new Handler() {
        public void handleMessage(Message msg) {
            String code = msg.getData().getString("CODE");
            logMessage(false, "code : " + code);
            msg.getData().getString("DETAIL_CODE");
            String credit = msg.getData().getString("CREDIT");
            String point = msg.getData().getString("POINT");

            if(mProgressDialog != null) 
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();

            mHandler.sendEmptyMessage(RETRY_CHARGE_DIG_END);

            if(code.equals("success"))
            {
                logMessage(false, "recharge code :" + code);
                logMessage(true, "recharge Success");
                ContentValues values = new ContentValues();
                values.put("credit", credit);
                values.put("bonus_point", point);
                mContext.getContentResolver().update(GBClientSettingDBProvider.CONTENT_URI_USERINFO, values,
                        "user_id = ?", new String[] { mUserId });
                mHandler.sendEmptyMessage(RETRY_CHARGE_DIG_END_POPUP);
            }
        }
    };
    /**
     * Gets one message per popup parsed by requestNoticePopups. Unless mDataMgr reports that popup
     * seq as already shown, each success opens its own notice screen in a new task with the image
     * URL, link and seq as extras.
     */
    private Handler NoticeHandler = new Handler() {
        public void handleMessage(Message msg) {
            String code = msg.getData().getString("CODE");
            logMessage(false, "notice_result_code : " + code);
            int seq = msg.getData().getInt("SEQ");
            logMessage(false, "notice_result_seq : " + seq);
            String imgUrl = msg.getData().getString("IMGURL");
            logMessage(false, "notice_result_imgurl : " + imgUrl);
            String link = msg.getData().getString("LINK");
            logMessage(false, "notice_result_link : " + link);

            if(code.equals("success") && !mDataMgr.isNoticesItemShow(seq))
            {
                Intent noticeIntent = new Intent(DialtactsActivity.this, GCAClientNoticeActivity.class);
                noticeIntent.putExtra("noticeurl", imgUrl);
                noticeIntent.putExtra("noticelink", link);
                noticeIntent.putExtra("noticeseq", seq);
                noticeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(noticeIntent);
            }
        }
    };
    /**
     * Only logs the event point result code and detail code sent by requestEventPoint.
     */
    private Handler PointHandler = new Handler() {
        public void handleMessage(Message msg) {
            String code = msg.getData().getString("CODE");
            logMessage(false, "event_point_result_code : " + code);
            String detailCode = msg.getData().getString("DETAILCODE");
            logMessage(false, "event_point_result_detailcode : " + detailCode);

            if(code.equals("success") || detailCode.equals("0") || !detailCode.equals("1"))
            {
            }
        }
    };
    /**
     * Gets CODE from the first survey entry parsed by requestResearchList. The shared choice list
     * was refilled during the parse, so notifyDataSetChanged here redraws the choices before the
     * popup appears.
     */
    private final Handler ReseachHandler = new Handler() {
        public void handleMessage(Message msg) {
            String code = msg.getData().getString("CODE");

            if(mProgressDialog != null) 
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();

            // On success the research popup is shown with its OK button disabled, and
            // mIsResearchPopupOpened records that it is up. The parse refilled the choice list.
            if(code.equals("success"))
            {
                mRearchChoiceListAdapter.notifyDataSetChanged();
                mIsResearchPopupOpened = true;
                mResearchPopup.setVisibility(View.VISIBLE);
                mResearchOkBtn.setEnabled(false);
            }
        }
    };
    /**
     * Success hides the popup and sets the show-survey setting to false; any other code raises the
     * network error dialog through mHandler.
     */
    private final Handler ReseachAnswerHandler = new Handler() {
        public void handleMessage(Message msg) {
            String code = msg.getData().getString("CODE");

            if(mProgressDialog != null) 
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();

            if(code.equals("success"))
            {
                SettingUtil.setIsShowReSearch(mContext, false);
                mIsResearchPopupOpened = false;
                mResearchPopup.setVisibility(View.GONE);
            }
            else
            {
                mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
            }
        }
    };
    /**
     * Result of sendUserExistCheck. A detail code of "2" leaves the ctn-empty flag false and any
     * other non-null code sets it to true.
     */
    private final Handler IsRegularMember_handler = new Handler() {
        public void handleMessage(Message msg) {
            if(mProgressDialog != null) 
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();

            msg.getData().getString("CODE");
            String detailCode = msg.getData().getString("DETAIL_CODE");

            if(detailCode != null)
            {
                // detail code "2" means the user is not a regular member
                if(!detailCode.equals("2"))
                    SettingUtil.setCtnEmpty(mContext, true);
                else
                    SettingUtil.setCtnEmpty(mContext, false);
            }

            // A non-empty detail code is stored as the user type and chooses between the login
            // button and the id text. An empty one repeats the check with the offline ncode and
            // ctn from SettingUtil.
            if(detailCode != null)
            {
                if(!detailCode.equals(""))
                {
                    SettingUtil.setUserType(mContext, detailCode);

                    if(SettingUtil.getIsFreeLogin(mContext))
                    {
                        mLoginBtn.setVisibility(View.VISIBLE);
                        mCurrentIdVal.setVisibility(View.GONE);
                    }
                    else
                    {
                        mLoginBtn.setVisibility(View.GONE);
                        mCurrentIdVal.setVisibility(View.VISIBLE);

                        // When a member login follows a free-login signup, the recharge screen
                        // opens once and the signup flag is cleared so it does not open again.
                        if(SettingUtil.getIsFreeLoginSignUp(mContext))
                        {
                            Intent rechargeIntent = new Intent(DialtactsActivity.this, GBClientMoreRechargeActivity.class);
                            rechargeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(rechargeIntent);
                            SettingUtil.setIsFreeLoginSignUp(mContext, false);
                        }
                    }
                }
                else
                {
                    sendUserExistCheck(SettingUtil.getOflnNcode(mContext),
                            SettingUtil.getOflnCtn(mContext));
                }
            }
        }
    };
    /**
     * Gets the rendered bitmap as msg.obj from the request made in generateBarcodes; a null obj
     * leaves the views as they are. The number text shows mBarcodeNum as it is when the message
     * arrives.
     */
    private final Handler barcodeHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.obj != null)
            {
                Bitmap barcodeBitmap = (Bitmap) msg.obj;
                mBarcode_image.setImageBitmap(barcodeBitmap);
                String barcodeNum = mBarcodeNum;
                mBarcode_text.setText(barcodeNum);
                mSmartFitNumber.setText(barcodeNum);
            }
        }
    };
    /**
     * Same as barcodeHandler for the second barcode, with mBarcodeMgrNum as the text.
     */
    private final Handler barcode_mg_Handler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.obj != null)
            {
                Bitmap barcodeBitmap = (Bitmap) msg.obj;
                mBarcode_mg_image.setImageBitmap(barcodeBitmap);
                String barcodeMgrNum = mBarcodeMgrNum;
                mBarcode_mg_text.setText(barcodeMgrNum);
            }
        }
    };

	public DialtactsActivity()
	{
	}

    /**
     * Reads the first user info row into mUserId, mCreditVal and mBonusPointVal, then redraws the
     * id, credit and point texts, the progress bar, the pie graph and the favorites. With no row
     * the previous field values stay and are drawn again.
     */
    private void refreshDetailInfoUI() {
        DialtactsActivity.logMessage(true, "refreshDetailInfoUI()...");
        Cursor mInfoCur = this.getContentResolver().query(
                GBClientSettingDBProvider.CONTENT_URI_USERINFO,
                this.infoProjection, null, null, null);
        if (mInfoCur != null) {
            if (mInfoCur.moveToFirst() && mInfoCur.getCount() > 0) {
                mUserId = mInfoCur.getString(0);
                mCurrentIdVal.setText(SettingUtil.maskEmail(mUserId));
                mCreditVal = mInfoCur.getFloat(1);
                mBonusPointVal = mInfoCur.getFloat(2);
            }
            mInfoCur.close();
        }

        // English grouping with exactly two decimals: 1234.5 becomes 1,234.50 and 3 becomes 3.00,
        // used both in the drawer and in the banner figures.
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.ENGLISH);
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);
        String creditFmt = formatter.format(mCreditVal);
        mCurrentCreditVal.setText("$ " + creditFmt);
        mBannerCreditVal.setText(creditFmt);
        String ptStr = formatter.format(mBonusPointVal);
        mCurrentBonusPointVal.setText("P " + ptStr);
        mBannerPointVal.setText(ptStr);

        // Points are measured against 10: 7.5 points give 75 percent and a sweep of -3.6 times 25,
        // that is -90 degrees, the share still missing. Above 10 points the sweep turns positive
        // and no wedge is cut.
        float percent = ((float) mBonusPointVal / (float) 10) * 100f;
        float mAngleRatio = -3.6f;
        float sweep = mAngleRatio * (100.0f - percent);
        float maxValue = 10;
        String percentStr = null;
        float pointRemain = maxValue - mBonusPointVal;
        // Percent text is capped at 100 and otherwise rounded to a whole number, so 3.333 points
        // give 33.33 percent and show as 33; the same integer sets the progress bar.
        if (percent >= 100.0f) {
            percentStr = "100";
        } else {
            percentStr = Integer.toString(Math.round(percent));
        }
        int intPercentStr = Integer.parseInt(percentStr);
        mBonusPointProgressBar.setProgress(intPercentStr);
        mPercentValue.setText(percentStr);

        ImageView mImageView = (ImageView) findViewById(R.id.graph_full);
        mMainImage = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.graph_full);
        // Two bitmaps of the graph's size: mOutputBitmap receives the graph itself, and the weakly
        // held one receives the wedge mask drawn below.
        Bitmap mOutputBitmap = Bitmap.createBitmap(mMainImage.getWidth(),
                mMainImage.getHeight(),
                Bitmap.Config.ARGB_8888);
        WeakReference<Bitmap> mResultBitmap = new WeakReference<Bitmap>(
                Bitmap.createBitmap(mMainImage.getWidth(), mMainImage.getHeight(),
                        Bitmap.Config.ARGB_8888));
        Canvas mCanvas = new Canvas(mResultBitmap.get());
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setARGB(255, 255, 255, 255);

        // The arc for the missing share is drawn into a mask and cut out of the graph image
        final Rect rect = new Rect(0, 0, mMainImage.getWidth(),
                mMainImage.getHeight());
        final RectF mOval = new RectF(rect);
        // A negative sweep draws a counterclockwise wedge starting at the top (270 degrees). With
        // 75 percent the wedge covers the quarter from twelve to nine o'clock, leaving three
        // quarters of the graph visible clockwise from the top.
        if (sweep < 0.0)
            mCanvas.drawArc(mOval, 270.0f, sweep, true, paint);
        Canvas mCanvasMainImage = new Canvas(mOutputBitmap);
        mCanvasMainImage.drawBitmap(mMainImage, 0, 0, null);
        Paint maskPaint = new Paint();
        maskPaint.setFilterBitmap(false);
        // DST_OUT clears the graph wherever the mask is opaque, so the drawn wedge is cut out of
        // the full graph image.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mCanvasMainImage.drawBitmap(mResultBitmap.get(), 0, 0, maskPaint);
        maskPaint.setXfermode(null);
        mCanvasMainImage.drawBitmap(mOutputBitmap, 0, 0, null);
        mImageView.setImageBitmap(mOutputBitmap);
        mImageView.invalidate();
        // Ends by rebuilding the favorites, so every refresh of the figures, including each focus
        // change, also requeries the favorite contacts.
        setFavorites();
    }

    /**
     * Asks the encoder for two 300 by 80 EAN-13 images, one per number; each image arrives as
     * msg.obj on its own handler, which also sets the number text.
     */
    private void generateBarcodes() {
        QRCodeEncoder enc = new QRCodeEncoder(this);
        enc.requestBarcode(barcodeHandler, 300, 80, BarcodeFormat.EAN_13, mBarcodeNum);
        enc.requestBarcode(barcode_mg_Handler, 300, 80, BarcodeFormat.EAN_13, mBarcodeMgrNum);
    }

    /**
     * Walks the notice XML, remembering the name of the last start tag so that the following text
     * goes into the matching field. At each popup end tag the entry is stored in mDataMgr when its
     * seq is new, and every popup, new or not, goes into the returned list. Parse errors are only
     * printed, and the popups read so far are returned.
     */
    private ArrayList<NoticePopupResult> parseNoticePopups(InputStream in) {
        int seq = -1;
        ArrayList<NoticePopupResult> resultList = new ArrayList<NoticePopupResult>();
        ArrayList<NoticePopupResult> tempList = new ArrayList<NoticePopupResult>();
        String tagName = "";
        String code = "";
        String link = "", imgurl = "";
        resultList.clear();
        tempList.clear();
        XmlPullParserFactory parserFactory = null;
        XmlPullParser xpp = null;
        try {
            parserFactory = XmlPullParserFactory.newInstance();
            xpp = parserFactory.newPullParser();
            xpp.setInput(new InputStreamReader(in));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagName = xpp.getName();
                        break;
                    case XmlPullParser.TEXT:
                        if (tagName != null && tagName.equals("code")) {
                            code = xpp.getText();
                            DialtactsActivity.logMessage(false, "notice_code : " + code);
                        } else if (tagName != null && tagName.equals("seq")) {
                            // A seq that is not a number throws, which ends the parse and returns
                            // the popups collected before it.
                            seq = Integer.parseInt((xpp.getText()));
                            DialtactsActivity.logMessage(false, "notice_seq : " + seq);
                        } else if (tagName != null && tagName.equals("imgurl")) {
                            imgurl = xpp.getText();
                            DialtactsActivity.logMessage(false, "notice_imgurl : " + imgurl);
                        } else if (tagName != null && tagName.equals("link")) {
                            link = xpp.getText();
                            DialtactsActivity.logMessage(false, "notice_link : " + link);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String tag = xpp.getName();
                        if (tag.equals("popup")) {
                            // The stored notice count is the number of new popups seen so far in
                            // this reply: two new popups among three known ones leave it at 2.
                            if (mDataMgr.isNoticesItem(seq) == false) {
                                mDataMgr.insertNotices(seq, imgurl, link);
                                tempList.add(new NoticePopupResult(code, seq, imgurl, link));
                                int notice_cnt = tempList.size();
                                SettingUtil.setNoticeSize(mContext, notice_cnt);
                                DialtactsActivity.logMessage(false, "add_notice_seq : " + seq);
                                DialtactsActivity.logMessage(false, "add_notice_code : " + code);
                                DialtactsActivity.logMessage(false, "add_notice_imgurl : " + imgurl);
                                DialtactsActivity.logMessage(false, "add_notice_link : " + link);
                            }
                            resultList.add(new NoticePopupResult(code, seq, imgurl, link));
                            DialtactsActivity.logMessage(false, "add_notice_seq : " + seq);
                            DialtactsActivity.logMessage(false, "add_notice_code : " + code);
                            DialtactsActivity.logMessage(false, "add_notice_imgurl : " + imgurl);
                            DialtactsActivity.logMessage(false, "add_notice_link : " + link);
                        }
                        // Clearing the tag after every end tag keeps whitespace text between
                        // elements from overwriting a field. Fields are not cleared between
                        // popups, so a popup without a link tag keeps the previous popup's link.
                        tagName = "";
                    // The END_TAG case falls through to this break.
                    default:
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * One notice popup as read from the server response.
     *
     * 공지 팝업 결과 클래스<br>
     */
    private class NoticePopupResult {
        String code;
        int seq;
        String imgurl;
        String link;

        public NoticePopupResult(String code, int seq, String url, String link) {
            this.code = code;
            this.seq = seq;
            this.imgurl = url;
            this.link = link;
        }
    }

    /**
     * Posts id, ctn, srvySeqNo and asnw on a new thread. The code of the last parsed entry is sent
     * as CODE; the message is taken from handler's pool, but sendMessage on ReseachAnswerHandler
     * makes that handler its target.
     */
    private void submitResearchAnswer() {
        Thread s_Thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Each request first installs the default certificate setup. A handshake
                    // failure while the body stream opens installs the server certificate and
                    // retries once on a new connection.
                    SettingUtil.installDefaultCertificate(DialtactsActivity.this);
                    final String url = "https://pcms.service.example/gc/app/GCMSrvyAsnw.pcms";
                    HttpURLConnection conn = SettingUtil.openConnection(url);
                    // 15 second read and connect timeouts; the retry connection opened after a
                    // handshake failure does not set them again.
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    final HashMap<String, String> params = new HashMap<String, String>();
                    params.put("id", mUserId);
                    logMessage(false, "server_id :" + mUserId);
                    params.put("ctn", SettingUtil.getDecryptedCtnNumber(mContext));
                    logMessage(false, "server_ctn :" + SettingUtil.getDecryptedCtnNumber(mContext));
                    params.put("srvySeqNo", mResearchSeqNo);
                    logMessage(false, "server_srvySeqNo :" + mResearchSeqNo);
                    params.put("asnw", mSelectResearchData);
                    logMessage(false, "server_asnw :" + mSelectResearchData);
                    OutputStream os = null;
                    try {
                        os = conn.getOutputStream();
                    } catch (javax.net.ssl.SSLHandshakeException e) {
                        SettingUtil.installServerCertificate(DialtactsActivity.this);
                        conn = SettingUtil.openConnection(url);
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        os = conn.getOutputStream();
                    }

                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,
                            "UTF-8"));
                    // buildQueryString turns the map into the form body, which is written as UTF-8
                    // before the response code is read.
                    writer.write(SettingUtil.buildQueryString(params));
                    writer.flush();
                    writer.close();
                    os.close();
                    conn.connect();

                    int resCode = conn.getResponseCode();
                    if (resCode == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        ArrayList<RearchAnswerData> answer_data = parseResearchAnswerXml(is);
                        RearchAnswerData ad = null;
                        // The loop leaves ad at the last entry, so the last code tag of the reply
                        // decides the result.
                        for (int i = 0; i < answer_data.size(); i++) {
                            ad = answer_data.get(i);
                        }
                        Message message = handler.obtainMessage();
                        Bundle b = new Bundle();

                        b.putString("CODE", ad.code);

                        message.setData(b);

                        ReseachAnswerHandler.sendMessage(message);

                    }
                    else {
                        mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
                    }

                    // A response other than 200 is reported to mHandler as SERVER_TIME_OUT_MESSAGE.
                    conn.disconnect();

                } catch (final Exception e) {
                    e.printStackTrace();
                    // Any failure in this request is reported to mHandler as SERVER_TIME_OUT_MESSAGE.
                    mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
                }

            }
        };
        s_Thread.start();
    }

    /**
     * Fetches the survey for this id and ctn. parseResearchXml refills the shared lists and sets
     * the popup texts on the way, and the code of the first entry goes to ReseachHandler. Errors
     * and non-200 replies are only printed, so no dialog appears.
     */
    private void requestResearchList() {
        Thread s_thread = new Thread() {
            @Override
            public void run() {
                try {
                    SettingUtil.installDefaultCertificate(DialtactsActivity.this);
                    String url = "https://pcms.service.example/gc/app/GCMSrvyList.pcms";
                    HttpURLConnection conn = SettingUtil.openConnection(url);
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("id", mUserId);
                    logMessage(false, "server_id :" + mUserId);
                    params.put("ctn", SettingUtil.getDecryptedCtnNumber(mContext));
                    logMessage(false, "server_ctn :" + SettingUtil.getDecryptedCtnNumber(mContext));
                    OutputStream os = null;
                    try {
                        os = conn.getOutputStream();
                    } catch (javax.net.ssl.SSLHandshakeException e) {
                        SettingUtil.installServerCertificate(DialtactsActivity.this);
                        conn = SettingUtil.openConnection(url);
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        os = conn.getOutputStream();
                    }

                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,
                            "UTF-8"));
                    writer.write(SettingUtil.buildQueryString(params));
                    writer.flush();
                    writer.close();
                    os.close();
                    conn.connect();

                    int resCode = conn.getResponseCode();
                    if (resCode == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        ArrayList<RearchData> google_data = parseResearchXml(is);
                        RearchData gd = null;
                        if (google_data != null && google_data.size() > 0) {
                            gd = google_data.get(0);
                        }

                        Message message = handler.obtainMessage();
                        Bundle b = new Bundle();

                        b.putString("CODE", gd.code);

                        message.setData(b);
                        ReseachHandler.sendMessage(message);
                    }
                    conn.disconnect();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        s_thread.start();
    }

    /**
     * Fetches notice popups for the user and ctn, then posts one NoticeHandler message for each
     * popup in the reply. Any exception raises the network error dialog; a non-200 reply sends
     * nothing.
     */
    private void requestNoticePopups() {
        logMessage(false, "NoticePopupProcess...");
        Thread mThread = new Thread() {
            @Override
            public void run() {
                DialtactsActivity.logMessage(false, "noticeThreadrun");
                try {
                    SettingUtil.installDefaultCertificate(DialtactsActivity.this);
                    String url = "https://pcms.service.example/gc/app/GCMNoticePopup.pcms";
                    HttpURLConnection conn = SettingUtil.openConnection(url);
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("id", mUserId);
                    params.put("ctn", SettingUtil.getDecryptedCtnNumber(mContext));
                    DialtactsActivity.logMessage(false,
                            "getCtn_10 : " + SettingUtil.getDecryptedCtnNumber(mContext));
                    OutputStream os = null;
                    try {
                        os = conn.getOutputStream();
                    } catch (SSLHandshakeException e) {
                        SettingUtil.installServerCertificate(DialtactsActivity.this);
                        conn = SettingUtil.openConnection(url);
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        os = conn.getOutputStream();
                    }

                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,
                            "UTF-8"));
                    writer.write(SettingUtil.buildQueryString(params));
                    writer.flush();
                    writer.close();
                    os.close();
                    conn.connect();
                    int resCode = conn.getResponseCode();
                    if (resCode == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        ArrayList<NoticePopupResult> reault_data = parseNoticePopups(is);
                        NoticePopupResult np = null;
                        for (int i = 0; i < reault_data.size(); i++) {
                            np = reault_data.get(i);

                            Message message = NoticeHandler.obtainMessage();
                            Bundle b = new Bundle();
                            b.putString("CODE", np.code);
                            b.putInt("SEQ", np.seq);
                            b.putString("IMGURL", np.imgurl);
                            b.putString("LINK", np.link);
                            message.setData(b);
                            NoticeHandler.sendMessage(message);
                        }
                    }
                    conn.disconnect();

                } catch (final Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
                }
            }
        };
        mThread.start();
    }

    /**
     * Separators are stripped from the number before CallLauncher.placeSpeedCall; the first two
     * arguments are the slot's country number and country code, and the callers pass an empty
     * cmpName.
     */
    private void startSpeedCall(String FlagSpeedCall, String ncode, String phoneNumber,
            String cmpName) {
        logMessage(false, "SpeedCall_nationNumber : " + FlagSpeedCall);
        logMessage(false, "SpeedCall_ncode : " + ncode);
        logMessage(false, "SpeedCall_number : " + phoneNumber);
        logMessage(false, "SpeedCall_accountID : " + cmpName);
        CallLauncher.placeSpeedCall(mContext, 0,
                FlagSpeedCall, ncode,
                PhoneNumberUtils.stripSeparators(phoneNumber),
                cmpName);
    }

	/**
	 * Uploads a stored purchase receipt on a new thread. The receipt values are read under keys
	 * built from RechageInfo, the user id, the decrypted ctn and a suffix; onCreate uses the same
	 * keys to detect a pending receipt, so the key format must stay the same in both places.
	 */
	private void sendRechargeReceipt( String strData, String strSign ){
		logMessage(false, "RechargeStart...");
		new Thread() {
		public void run() {
			logMessage(false, "ThaedRun...");
			try {

				// This request installs no certificate setup and has no handshake retry; a
				// handshake failure goes straight to the catch below.
				HttpURLConnection con = SettingUtil.openConnection("https://server.example/gc/app/GCMCharge.pcms");
				con.setReadTimeout(15 * 1000);
				con.setConnectTimeout(15 * 1000);
				con.setRequestMethod("POST");
				con.setDoInput(true);
				con.setDoOutput(true);
				final Map<String, String> param = new HashMap<String, String>();
				logMessage(false, "--UpdateStart--");

				final String upload_receipt_data = 
					SettingUtil.getChargeInfo(mContext,"RechageInfo"+mUserId+SettingUtil.getDecryptedCtnNumber(mContext)+ "receipt_data" );				
				param.put("receipt_data", upload_receipt_data);
				logMessage(false, "upload_receipt_data : "+upload_receipt_data);
				
				final String upload_receipt_encode_data = 
					SettingUtil.getChargeInfo( mContext,"RechageInfo"+mUserId+SettingUtil.getDecryptedCtnNumber(mContext) + "receipt_encode_data" );
				param.put("receipt_encode_data", upload_receipt_encode_data);
				logMessage(false, "upload_receipt_encode_data : "+upload_receipt_encode_data);
				
				// the stored purchase info is cleared before it is sent
				SettingUtil.removeChargeInfo(mContext,"RechageInfo"+mUserId+SettingUtil.getDecryptedCtnNumber(mContext)+ "receipt_data" );
				SettingUtil.removeChargeInfo(mContext,"RechageInfo"+mUserId+SettingUtil.getDecryptedCtnNumber(mContext)+ "receipt_encode_data" );
				SettingUtil.removeChargeInfo(mContext,"RechageInfo"+mUserId+SettingUtil.getDecryptedCtnNumber(mContext)+ "product_id" );
				SettingUtil.removeChargeInfo(mContext,"RechageInfo"+mUserId+SettingUtil.getDecryptedCtnNumber(mContext)+ "credit" );
				SettingUtil.removeChargeInfo(mContext,"RechageInfo"+mUserId+SettingUtil.getDecryptedCtnNumber(mContext)+ "amount" );
				final OutputStream os = con.getOutputStream();
				final BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(os,"UTF-8"));
				final String query = SettingUtil.buildQueryString(param);
				
				writer.write(query);
				writer.flush();
				writer.close();
				os.close();
				con.connect();
				
				// Only a 200 response reaches rechargeHandler; any other status, like an exception,
				// only closes the retry wheel.
				if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
					final RechargeResult result = parseRechargeResult(con.getInputStream());
					final Message msg = rechargeHandler.obtainMessage();
					final Bundle bundle = new Bundle();
					bundle.putString("CODE", result.code);
					bundle.putString("DETAIL_CODE", result.detailcode);
					bundle.putString("CREDIT", result.credit);
					bundle.putString("POINT", result.point);
					msg.setData(bundle);
					rechargeHandler.sendMessage(msg);
				} else
					mHandler.sendEmptyMessage(RETRY_CHARGE_DIG_END);
				con.disconnect();
				logMessage(false, "ThaedEND......");
			} catch (Exception e) { // 에러 발생시 종료 
				// 4007 is RETRY_CHARGE_DIG_END, so a failure only closes the retry wheel and no
				// error dialog appears.
				mHandler.sendEmptyMessage(4007);
			}
		}
		}.start();
	}	

	
	/**
	 * Asks the server whether the given ncode and ctn belong to a member; the result goes as CODE
	 * and DETAIL_CODE to IsRegularMember_handler, and failures raise the network error dialog.
	 */
	private void sendUserExistCheck( final String severPushNCode, final String severPushCtn ){
		new Thread() {
			public void run() {
				HttpURLConnection con =null;
				try {
					SettingUtil.installDefaultCertificate(DialtactsActivity.this);
					con = SettingUtil.openConnection("https://server.example/gc/app/GCMUserExistInfo.pcms");
					con.setReadTimeout(15 * 1000);
					con.setConnectTimeout(15 * 1000);
					con.setRequestMethod("POST");
					con.setDoInput(true);
					con.setDoOutput(true);
					final Map<String, String> param = new HashMap<String, String>();
					param.put("ncode", severPushNCode);
					logMessage(false, "Sever_ncode : "+severPushNCode );
					param.put("ctn", severPushCtn);
					logMessage(false, "Sever_Ctn : "+severPushCtn );
					OutputStream os = null;
					try {
						// The retry covers only a handshake failure while the output stream opens.
						// Any later failure, or a second handshake failure, goes to the outer
						// catch and reports SERVER_TIME_OUT_MESSAGE.
						os = con.getOutputStream();
					}catch (final SSLHandshakeException e) {
						// retry once on a new connection after the fallback security setup
						SettingUtil.installServerCertificate(DialtactsActivity.this);
						con = SettingUtil.openConnection("https://server.example/gc/app/GCMUserExistInfo.pcms");
						con.setRequestMethod("POST");
						con.setDoInput(true);
						con.setDoOutput(true);
						os = con.getOutputStream();
					}	
					final BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(os,"UTF-8"));
					final String query = SettingUtil.buildQueryString(param);
					writer.write(query);
					writer.flush();
					writer.close();
					os.close();
					con.connect();
					// A non-200 status and an exception both report SERVER_TIME_OUT_MESSAGE to mHandler, so the
					// handler cannot tell them apart.
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						final IsRegularMemberResult result = parseIsRegularMemberResult(con.getInputStream());
						final Message msg = IsRegularMember_handler.obtainMessage();
						final Bundle bundle = new Bundle();
						bundle.putString("CODE", result.code);
						bundle.putString("DETAIL_CODE", result.detailcode);
						msg.setData(bundle);
						IsRegularMember_handler.sendMessage(msg);
					}
					else {
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					}
					con.disconnect();
				} catch (final Exception e) {	// 에러 발생시 종료
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					e.printStackTrace();
				}
				   
			}
		}.start();
	}	
	
	/**
	 * Starts from code failure and an empty detailcode, so a reply without those tags, or one that
	 * fails to parse, still yields a result object. nextText reads an element's text, and a later
	 * tag of the same name overwrites an earlier one.
	 */
	private IsRegularMemberResult parseIsRegularMemberResult( final InputStream is ) {
		String code = "failure";
		String detailcode = "";
		IsRegularMemberResult result = new IsRegularMemberResult(code,detailcode);
		try {
			final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			final XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(is));
			int event = parser.next();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (name != null && name.equals("code")) {
					code = parser.nextText();
					logMessage(true, "code :" + code);
				} else if (name != null && name.equals("detailcode")) {
					detailcode = parser.nextText();
					logMessage(true, "detailcode :" + detailcode);
				} 
				event = parser.next();
			}
			result = new IsRegularMemberResult(code, detailcode);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return result;
	}	
	/**
	 * Carries the parsed code and detailcode into the Bundle sent to IsRegularMember_handler.
	 *
     * 회원 여부 체크 결과 클래스<br>
	 */
	private class IsRegularMemberResult {
		String code;
		String detailcode;

		public IsRegularMemberResult(final String code, final String detailcode) {
			this.code = code;
			this.detailcode = detailcode;
		}
	}
	
	/**
	 * Same scheme for the conversion reply, with credit and point added; missing tags stay empty
	 * strings and a parse error returns the defaults.
	 */
	private ConvertResult parseConvertResult(final InputStream is) {
		String code = "failure";
		String detailcode = "";
		String credit = "";
		String point = "";
		ConvertResult result = new ConvertResult(code,detailcode,credit,point);
		try {
			final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			final XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(is));
			int event = parser.next();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (name != null && name.equals("code")) {
					code = parser.nextText();
					logMessage(true, "code :" + code);
				} else if (name != null && name.equals("detailcode")) {
					detailcode = parser.nextText();
					logMessage(true, "detailcode :" + detailcode);
				} else if (name != null && name.equals("credit")) {
					credit = parser.nextText();
					logMessage(true, "credit :" + credit);
				} else if (name != null && name.equals("point")) {
					point = parser.nextText();
					logMessage(true, "point :" + point);
				}
				event = parser.next();
			}
			result = new ConvertResult(code, detailcode, credit, point);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
    /**
     * 전환 결과 클래스<br>
     */
	private class ConvertResult {
		String code;
		String detailcode;
		String credit; //캐쉬
		String point;
		public ConvertResult(final String code, final String detailcode, final String credit, final String point) {
			this.code = code;
			this.detailcode = detailcode;
			this.credit = credit;
			this.point = point;
		}
	}

	
    /**
     * 이벤트 포인트 결과 클래스<br>
     */
	private class EventPointResult {
		String code;
		String detailcode;

		public EventPointResult(final String code, final String detailcode) {
			this.code = code;
			this.detailcode = detailcode;
		}
	}
	/**
	 * Same scheme for the receipt upload reply; rechargeHandler reads credit and point only when
	 * the code is success.
	 */
	private RechargeResult parseRechargeResult(final InputStream is) {
		String code = "failure";
		String detailcode = "";
		String credit = "";
		String point = "";
		RechargeResult result = new RechargeResult(code,detailcode,credit,point);
		try {
			final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			final XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(is));
			int event = parser.next();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (name != null && name.equals("code")) {
					code = parser.nextText();
					logMessage(true, "recharge code :" + code);
				} else if (name != null && name.equals("detailcode")) {
					detailcode = parser.nextText();
					logMessage(true, "recharge detailcode :" + detailcode);
				} else if (name != null && name.equals("credit")) {
					credit = parser.nextText();
					logMessage(true, "recharge credit :" + credit);
				} else if (name != null && name.equals("point")) {
					point = parser.nextText();
					logMessage(true, "recharge point :" + point);
				}
				event = parser.next();
			}
			result = new RechargeResult(code, detailcode, credit, point);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Its fields are copied into the CODE, DETAIL_CODE, CREDIT and POINT entries of the recharge
	 * Bundle.
	 *
     * 충전 결과 클래스
	 */
	private class RechargeResult {
		String code;
		String detailcode;
		String credit;
		String point;
		public RechargeResult(final String code, final String detailcode, final String credit, final String point) {
			this.code = code;
			this.detailcode = detailcode;
			this.credit = credit;
			this.point = point;
		}
	}
	/**
	 * Only the code is read from the registration reply and passed on as CODE.
	 *
     * GCM등록 결과 클래스<br>
	 */
	private class GCMRegiResult {
		String code;

		public GCMRegiResult(final String code) {
			this.code = code;
		}
	}
	/**
	 * Sends an app view to the analytics tracker with the campaign fields taken from the launching
	 * intent's URI by getReferrerMapFromUri.
	 */
	private void trackAppView() {
		final Uri data = getIntent().getData();
		logMessage(false, "Tracking_URL : " + data);
		ClientPhoneApp.getGaTracker().send(MapBuilder.createAppView().setAll(getReferrerMapFromUri(data)).build());
	}
	

	/**
	 * Maps a tab index to the intent of its embedded activity; the gift tab also carries Tab_Chang
	 * set to true. Any other index yields null, which setSelectTab treats as nothing to do.
	 */
	private Intent createTabIntent(int index,boolean tab_chang) {
		Intent intent = null;
		switch (index) {
		case 0:
            intent = new Intent("com.priralio.GCAClient.phone.action.TOUCH_DIALER").setClass(this, TwelveKeyDialer.class);
            break;
		case 1:
			intent = new Intent("com.priralio.GCAClient.contacts.action.LIST_DEFAULT").setClass(this,ContactsListActivity.class);
            break;
		case 2:
            intent = new Intent("com.priralio.GCAClient.phone.action.RECENT_CALLS").setClass(this,RecentCallsListActivity.class);
            break;
        case 3:
            intent = new Intent("com.priralio.GCAClient.setting.action.MORE_MAIN").setClass(this, GBClientMoreMainActivity.class);
            break;
        case 4:
            intent = new Intent("com.priralio.GCAClient.setting.action.MORE_TT").setClass(this, GBClientMoreTTActivity.class);
            intent.putExtra("Tab_Chang", true);
            break;
		}
		return intent;
	}
	private String getDeviceModel() {
		return android.os.Build.MODEL;
	}	
	/**
	 * Registers the push id with the server for this ctn, id and ncode, with os_type sent as 1.
	 * The result code goes to gcmRegihandler, which only logs it; exceptions raise the network
	 * error dialog.
	 */
	private void sendWapRegist() {
		new Thread() {
			public void run() {
				try {
					SettingUtil.installDefaultCertificate(DialtactsActivity.this);
					HttpURLConnection con = SettingUtil.openConnection("https://server.example/gc/app/GCMWapRegist.pcms");
					con.setReadTimeout(15 * 1000);
					con.setConnectTimeout(15 * 1000);
					con.setRequestMethod("POST");
					con.setDoInput(true);
					con.setDoOutput(true);
					final Map<String, String> param = new HashMap<String, String>();
					param.put("ctn", SettingUtil.getDecryptedCtnNumber(mContext));
					logMessage(false, "getCtn_8 : "+SettingUtil.getDecryptedCtnNumber(mContext));
					param.put("id", mUserId);
					param.put("appid", mRegId);
					param.put("os_type", "1");
					param.put("ncode", SettingUtil.getNcode(mContext));
					logMessage(false, "getCtn_9 : "+SettingUtil.getNcode(mContext));
					OutputStream os = null;
					try {
					os = con.getOutputStream();
					}catch (final SSLHandshakeException e) {
						// retry once on a new connection after the fallback security setup
						SettingUtil.installServerCertificate(DialtactsActivity.this);
						con = SettingUtil.openConnection("https://server.example/gc/app/GCMWapRegist.pcms");
						con.setRequestMethod("POST");
						con.setDoInput(true);
						con.setDoOutput(true);
						os = con.getOutputStream();
					}					
					final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
					final String query = SettingUtil.buildQueryString(param);
					
					writer.write(query);
					writer.flush();
					writer.close();
					os.close();
					con.connect();
					// A non-200 status sends no message. Only an exception reports SERVER_TIME_OUT_MESSAGE.
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						final GCMRegiResult result = parseGCMRegiResult(con.getInputStream());
						final Message msg = gcmRegihandler.obtainMessage();
						final Bundle bundle = new Bundle();
						bundle.putString("CODE", result.code);
						msg.setData(bundle);
						gcmRegihandler.sendMessage(msg);
					}
					con.disconnect();
				} catch (final Exception e) {
	    			e.printStackTrace();
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				}
			}
		}.start();
	}	

	/**
	 * Reads the first event with getEventType instead of next, unlike the other result parsers;
	 * both reach the same tags, since the document start event has no name.
	 */
	private EventPointResult parseEventPointResult(final InputStream is) {
		String code = "failure";
		String detailcode = " ";
		EventPointResult result = new EventPointResult(code,detailcode);
		try {
			final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			final XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(is));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (name != null && name.equals("code")) {
					code = parser.nextText();
					logMessage(true, "event_point_code :" + code);
				} else if (name != null && name.equals("detailcode")) {
					detailcode = parser.nextText();
					logMessage(true, "event_point_detailcode :" + detailcode);
				}
				event = parser.next();
			}
			result = new EventPointResult(code, detailcode);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return result;
	}

    /**
     * Posts the user id with type 1 and hands the reply to PointHandler; the detail code travels
     * under the key DETAILCODE here, not DETAIL_CODE.
     */
    private void requestEventPoint() {
        new Thread () {
            @Override
            public void run() {
                try {
                    SettingUtil.installDefaultCertificate(DialtactsActivity.this);
                    HttpURLConnection conn = SettingUtil.openConnection("https://server.example/gc/app/GCMPointEvent.pcms");
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    HashMap<String, String> postMap = new HashMap<String, String>();
                    postMap.put("id", mUserId);
                    postMap.put("type", "1");

                    OutputStream os;
                    // Only the first write attempt is retried, and only for a handshake failure;
                    // any other exception, or a second handshake failure, goes to the outer catch
                    // and sends SERVER_TIME_OUT_MESSAGE to mHandler.
                    try {
                        os = conn.getOutputStream();
                    }
                    catch (SSLHandshakeException e) {
                        // retry once on a fresh connection after the handshake failure
                        SettingUtil.installServerCertificate(DialtactsActivity.this);
                        conn = SettingUtil.openConnection("https://server.example/gc/app/GCMPointEvent.pcms");
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        os = conn.getOutputStream();
                    }
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(SettingUtil.buildQueryString(postMap));
                    writer.flush();
                    writer.close();
                    os.close();

                    conn.connect();
                    // A non-200 response sends no message at all, neither a result nor SERVER_TIME_OUT_MESSAGE.
                    if ( conn.getResponseCode() == HttpURLConnection.HTTP_OK ) {
                        EventPointResult result = parseEventPointResult(conn.getInputStream());
                        logMessage(false, "point_result : " + result);
                        Message msg = PointHandler.obtainMessage();
                        Bundle data = new Bundle();
                        data.putString("CODE", result.code);
                        data.putString("DETAILCODE", result.detailcode);
                        msg.setData(data);
                        PointHandler.sendMessage(msg);
                    }
                    conn.disconnect();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
                }
            }
        }.start();
    }

    /**
     * Broadcasts the sum of the two counts as a launcher badge for GBClientLauncherActivity, so 3
     * messages and 2 notices give 5, then resets both stored counts to 0.
     */
    private void updateBadgeCount(int voiceCount, int missedCount) {
        int sum = voiceCount + missedCount;
        Intent badge_intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE", null);
        badge_intent.putExtra("badge_count", sum);
        logMessage(false,"badge_count : "+sum);
        badge_intent.putExtra("badge_count_package_name", getPackageName());
        badge_intent.putExtra("badge_count_class_name", GBClientLauncherActivity.class.getName());
        sendBroadcast(badge_intent);       
        SettingUtil.setDataSize(mContext, 0);
        SettingUtil.setNoticeSize(mContext, 0);
    }

    /**
     * Asks the server to convert 10.0 points, the same 10 that onClick requires and that
     * refreshDetailInfoUI treats as a full graph. The reply goes to handler; a non-200 status or
     * an exception raises the network error dialog.
     */
    private void requestPointConvert() {
        new Thread () {
            @Override
            public void run() {
                try {
                    SettingUtil.installDefaultCertificate(DialtactsActivity.this);
                    HttpURLConnection conn = SettingUtil.openConnection("https://server.example/gc/app/GCMPointConvert.pcms");
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    HashMap<String, String> postMap = new HashMap<String, String>();
                    postMap.put("id", mUserId);
                    postMap.put("point", "10.0");

                    OutputStream os;
                    try {
                        os = conn.getOutputStream();
                    }
                    catch (SSLHandshakeException e) {
                        // retry once on a fresh connection after the handshake failure
                        SettingUtil.installServerCertificate(DialtactsActivity.this);
                        conn = SettingUtil.openConnection("https://server.example/gc/app/GCMPointConvert.pcms");
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        os = conn.getOutputStream();
                    }
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(SettingUtil.buildQueryString(postMap));
                    writer.flush();
                    writer.close();
                    os.close();

                    conn.connect();
                    if ( conn.getResponseCode() == HttpURLConnection.HTTP_OK ) {
                        ConvertResult result = parseConvertResult(conn.getInputStream());
                        Message msg = handler.obtainMessage();
                        Bundle data = new Bundle();
                        data.putString("CODE", result.code);
                        data.putString("DETAIL_CODE", result.detailcode);
                        data.putString("CREDIT", result.credit);
                        data.putString("POINT", result.point);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }
                    else {
                        mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
                    }
                    conn.disconnect();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
                }
            }
        }.start();
    }

    /**
     * Requests focus first, then posts fullScroll to the scroll view's queue so the scroll runs
     * after the layout pass that focus may cause.
     */
    private void scrollToView(final ScrollView scrollView, View focusView, final int direction) {
        focusView.requestFocus();
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(direction);
            }
        });
    }

    /**
     * The name is the id under which a tab activity is kept by the LocalActivityManager;
     * setSelectTab, the menu methods and the download tasks look tabs up by it. Unknown indices
     * give an empty string.
     */
    private String getTabIndexName(int tabIndex) {

        String tabIndexName = "";

        switch (tabIndex) {
            case 0:
                tabIndexName = "TAB_INDEX_DIALER";
                break;

            case 1:
                tabIndexName = "TAB_INDEX_CONTACTS";
                break;

            case 2:
                tabIndexName = "TAB_INDEX_RECENT";
                break;

            case 3:
                tabIndexName = "TAB_INDEX_MORE";
                break;

            case 4:
                tabIndexName = "TAB_INDEX_GIFT";
                break;

            default:
                break;
        }

        return tabIndexName;
    }

    /**
     * Sends a type 3 request to the login endpoint with account id, password, ctn, ncode,
     * language, roaming flag and OS version on a new thread; onDestroy calls it. Only the HTTP
     * status is logged.
     */
    private void sendLogout() {
        logMessage(true, "logoutProcess() start !!!!");

        new Thread () {
            @Override
            public void run() {

                HttpURLConnection conn = null;
                OutputStream os = null;
                BufferedWriter writer = null;

                try {
                    SettingUtil.installDefaultCertificate(DialtactsActivity.this);
                    conn = SettingUtil.openConnection("https://server.example/gc/app/GCMLoginSignup.pcms");
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    String id = "";
                    HashMap<String, String> loginMap = new HashMap<String, String>();
                    // Locale settings 0 to 5 map to a two-letter language code; any other value
                    // sends an empty lang. The download tasks use the same mapping.
                    switch ( SettingUtil.getLocaleSet(mContext) ) {
                        case 0:
                            id = "kr";
                            break;
                        case 1:
                            id = "un";
                            break;
                        case 2:
                            id = "jp";
                            break;
                        case 3:
                            id = "cn";
                            break;
                        case 4:
                            id = "vt";
                            break;
                        case 5:
                            id = "id";
                            break;
                        default:
                            break;
                    }

                    loginMap.put("id", mDataMgr.getAccountId());
                    logMessage(false, "Server_id : "+mDataMgr.getAccountId());
                    loginMap.put("password", mLoginPW);
                    logMessage(false, "Server_pw : ****");
                    loginMap.put("ctn", SettingUtil.getDecryptedCtnNumber(mContext));
                    logMessage(false, "getCtn_1 : "+SettingUtil.getDecryptedCtnNumber(mContext));
                    loginMap.put("type", "3");
                    loginMap.put("ncode", SettingUtil.getNcode(mContext));
                    logMessage(false, "getCtn_11 : " + SettingUtil.getNcode(mContext));
                    loginMap.put("lang", id);
                    loginMap.put("roaming", ((TelephonyManager) DialtactsActivity.this.getSystemService(Context.TELEPHONY_SERVICE)).isNetworkRoaming()?"1":"0");
                    loginMap.put("deviceOs", "Android "+Build.VERSION.RELEASE);
                    logMessage(false, "deviceOs : "+"Android "+Build.VERSION.RELEASE);

                    try {
                        os = conn.getOutputStream();
                    }
                    catch (SSLHandshakeException e) {
                        // retry once on a fresh connection after the handshake failure
                        SettingUtil.installServerCertificate(DialtactsActivity.this);
                        conn = SettingUtil.openConnection("https://server.example/gc/app/GCMLoginSignup.pcms");
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        os = conn.getOutputStream();
                    }
                    writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(SettingUtil.buildQueryString(loginMap));
                    writer.flush();
                    writer.close();
                    os.close();

                    conn.connect();
                    if ( conn.getResponseCode() == HttpURLConnection.HTTP_OK ) {
                        Log.d("Logout", "Logout : HTTP OK");
                    }
                    else {
                        Log.d("Logout", "Logout : Not HTTP OK!!!");
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Reads code and only logs detailcode; the continue skips the detailcode test after a code tag
     * has been read.
     */
    private GCMRegiResult parseGCMRegiResult(InputStream stream) {
        String code = "failure";
        GCMRegiResult result = new GCMRegiResult("failure");
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new InputStreamReader(stream));
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                if (name != null && name.equals("code")) {
                    code = parser.nextText();
                    logMessage(true, "GCM Regi code :" + code);
                    continue;
                }
                if (name != null && name.equals("detailcode")) {
                    logMessage(true, "detail_code :" + parser.nextText());
                }
            }
            result = new GCMRegiResult(code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Ignores the intent's content and re-embeds the tab in mCurrentIndex, which onNewIntent may
     * just have changed from the selectmode extra.
     */
    private void updateTabFromIntent(Intent intent) {
        setSelectTab(mCurrentIndex, false);
    }

    /**
     * Returns the stored password of the first user info row, or an empty string when there is no
     * row or no cursor.
     */
    private String getUserPassword() {
        String password = "";
        Cursor cursor = getContentResolver()
                .query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, PWProjection, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex("user_password");
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                password = cursor.getString(columnIndex);
                logMessage(false, "UserPassword : ****");
            }
            cursor.close();
        }
        return password;
    }

    /**
     * Fills the four slot arrays from VoIP entries of the recent-calls view for mUserId, newest
     * first, skipping numbers already taken. Calls to A, A, B, C, D and E fill the slots with A,
     * B, C and D. An empty cursor sets all slots to null; a null cursor leaves them as they were.
     */
    private void loadSpeedCallList() {

        String col[] = {"phone_number", "country_number", "country_code", "name"};
        // Compares recent_type with the ordinal of CALLTYPE_VOIP and login_account with mUserId,
        // both quoted as text in the selection.
        String where = "recent_type ='" + CallInfo.CallType.CALLTYPE_VOIP.ordinal()
                + "' AND login_account = '" + mUserId + "'";

        String orderBy = "date DESC ";

        int col_index;

        final Cursor cursor = getContentResolver()
                .query(GBContactsProvider.CONTENT_URI_RECENT_LOGS_VIEW, col, where, null, orderBy);

        if ( cursor != null ) {
            cursor.moveToFirst();
            col_index = 0;
            if ( cursor.getCount() > 0 ) {
                for ( int index = 0; index < 4; index++ ) {
                    mSpeedCallNumber[index] = null;
                    mTempSpeedCallNumber[index] = null;
                    mSpeedCallCountryNumber[index] = null;
                    mSpeedCallCountryCode[index] = null;
                    mSpeedCallName[index] = null;
                }

                // The do-while stops once four distinct numbers are stored or the rows run out, so
                // later slots stay null when there are fewer.
                do {
                    boolean overlap = false;
                    String cloumeNumber = cursor.getString(0);

                    // skip numbers that are already in the list
                    for ( int index = 0; index < 4; index++ ) {
                        if (mTempSpeedCallNumber[index] != null && cloumeNumber != null && mTempSpeedCallNumber[index].equals(cloumeNumber)){
                            overlap = true;
                        }
                    }

                    if ( !overlap ) {
                        mSpeedCallNumber[col_index] = cursor.getString(0);
                        mTempSpeedCallNumber[col_index] = cursor.getString(0);
                        mSpeedCallCountryNumber[col_index] = cursor.getString(1);
                        mSpeedCallCountryCode[col_index] = cursor.getString(2);
                        mSpeedCallName[col_index] = cursor.getString(3);

                        if (mSpeedCallNumber[col_index] != null && mSpeedCallCountryNumber[col_index] != null) {
                            // The number loses as many leading characters as the country number
                            // has: 821012345678 with country number 82 becomes 1012345678, which
                            // getDisplayNumber formats and the next step strips of dashes.
                            String temp_Name_Substring = mSpeedCallNumber[col_index]
                                    .substring(mSpeedCallCountryNumber[col_index].startsWith("0")
                                    ? mSpeedCallCountryNumber[col_index].length() : mSpeedCallCountryNumber[col_index].length());
                            mSpeedCallNumber[col_index] = mCountryMgr.getDisplayNumber(mSpeedCallCountryNumber[col_index], temp_Name_Substring);
                            if (mSpeedCallNumber[col_index].contains("-")) {
                                mSpeedCallNumber[col_index] = mSpeedCallNumber[col_index].replace("-", "");
                            }
                        }

                        // When the stored name is only the raw number, it gets the same display
                        // formatting, so the slot label matches the formatted number.
                        if (mSpeedCallName[col_index] != null && mSpeedCallCountryNumber[col_index] != null
                                && mTempSpeedCallNumber[col_index].equals(mSpeedCallName[col_index])) {
                            String temp_Name_Substring = mSpeedCallName[col_index]
                                    .substring(mSpeedCallCountryNumber[col_index].startsWith("0")
                                    ? mSpeedCallCountryNumber[col_index].length() : mSpeedCallCountryNumber[col_index].length());
                            mSpeedCallName[col_index] = mCountryMgr.getDisplayNumber(mSpeedCallCountryNumber[col_index], temp_Name_Substring);
                            if (mSpeedCallName[col_index].contains("-")) {
                                mSpeedCallName[col_index] = mSpeedCallName[col_index].replace("-", "");
                            }
                        }

                        col_index++;
                    }
                } while ( col_index < 4 && cursor.moveToNext() );
            }
            else {
                for ( int index = 0; index < 4; index++ ) {
                    mSpeedCallNumber[index] = null;
                    mTempSpeedCallNumber[index] = null;
                    mSpeedCallCountryNumber[index] = null;
                    mSpeedCallCountryCode[index] = null;
                    mSpeedCallName[index] = null;
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Same as the two-argument form with false as the first argument.
     */
    private static void logMessage(String msg) {
        LogHelper.logMessage(false, "DialtactsActivity", msg);
    }

    private static void logMessage(boolean bConstantFile, String msg) {
        LogHelper.logMessage(bConstantFile, "DialtactsActivity", msg);
    }

    /**
     * Reloads the slots and shows one label per filled slot, using the name when it is not empty
     * and the number otherwise. Slots fill from index 0, so a null slot 0 means no speed calls and
     * the empty area is shown.
     */
    private void updateSpeedCallView() {
        logMessage(false, "SpeedCallViewController");
        loadSpeedCallList(); //Connecting DB

        if (mSpeedCallNumber != null) {
            for (int i = 0; i < mSpeedCallNumber.length; i++) {
                logMessage(false, "SpeedCallNumber : " + mSpeedCallNumber[i]);
            }
        } else {
            logMessage(false, "SpeedCallNumber is null");
        }
        if (mSpeedCallNumber == null) {
            mSpeedCallArea.setVisibility(View.GONE);
            mSpeedEmptyArea.setVisibility(View.VISIBLE);
        } else if (mSpeedCallNumber[0] == null) {
            mSpeedCallArea.setVisibility(View.GONE);
            mSpeedEmptyArea.setVisibility(View.VISIBLE);
        } else {
            mSpeedCallArea.setVisibility(View.VISIBLE);
            mSpeedEmptyArea.setVisibility(View.GONE);

            if (mSpeedCallNumber[0] != null) {
                mSpeedcalllayout1.setVisibility(View.VISIBLE);
                // An empty or missing name falls back to showing the number in that slot.
                if (!TextUtils.isEmpty(mSpeedCallName[0])) {
                    mSpeedcall_Name1.setText(mSpeedCallName[0]);
                } else {
                    mSpeedcall_Name1.setText(mSpeedCallNumber[0]);
                }
            } else {
                mSpeedcalllayout1.setVisibility(View.GONE);
            }
            if (mSpeedCallNumber[1] != null) {
                mSpeedcalllayout2.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(mSpeedCallName[1])) {
                    mSpeedcall_Name2.setText(mSpeedCallName[1]);
                } else {
                    mSpeedcall_Name2.setText(mSpeedCallNumber[1]);
                }
            } else {
                mSpeedcalllayout2.setVisibility(View.GONE);
            }
            if (mSpeedCallNumber[2] != null) {
                mSpeedcalllayout3.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(mSpeedCallName[2])) {
                    mSpeedcall_Name3.setText(mSpeedCallName[2]);
                } else {
                    mSpeedcall_Name3.setText(mSpeedCallNumber[2]);
                }
            } else {
                mSpeedcalllayout3.setVisibility(View.GONE);
            }
            if (mSpeedCallNumber[3] != null) {
                mSpeedcalllayout4.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(mSpeedCallName[3])) {
                    mSpeedcall_Name4.setText(mSpeedCallName[3]);
                } else {
                    mSpeedcall_Name4.setText(mSpeedCallNumber[3]);
                }
            } else {
                mSpeedcalllayout4.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests the first missing runtime permission and stores the grant
     * state of every permission checked up to that point.
     */
    private void checkAppPermissions() {

        // Below Marshmallow permissions are granted at install, so only a log line is written.
        // From Marshmallow on the permissions are checked in a fixed order and each request ends
        // the call; onRequestPermissionsResult calls back here after a grant to move on to the
        // next one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionReadContacts = checkSelfPermission(Manifest.permission.READ_CONTACTS);
            if (permissionReadContacts != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {Manifest.permission.READ_CONTACTS};
                requestPermissions(permissions, 1);
                SettingUtil.setContactPermission(mContext, false);
                mCheckPermissionCount++;
                return;
            }
            SettingUtil.setContactPermission(mContext, true);

            int permissionCallPhone = checkSelfPermission(Manifest.permission.CALL_PHONE);
            if (permissionCallPhone != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.CALL_PHONE},
                        0);
                SettingUtil.setCallPermission(mContext, false);
                mCheckPermissionCount++;
                return;
            }
            SettingUtil.setCallPermission(mContext, true);

            int permissionStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionStorage != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
                SettingUtil.setExStoragePermission(mContext, false);
                mCheckPermissionCount++;
                return;
            }
            SettingUtil.setExStoragePermission(mContext, true);

            int permissionRecordAudio = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (permissionRecordAudio != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        3);
                SettingUtil.setAudioPermission(mContext, false);
                mCheckPermissionCount++;
                return;
            }
            SettingUtil.setAudioPermission(mContext, true);

            int permissionReadSms = checkSelfPermission(Manifest.permission.READ_SMS);
            if (permissionReadSms != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.READ_SMS},
                        4);
                SettingUtil.setReadSmsPermission(mContext, false);
                mCheckPermissionCount++;
                return;
            }
            SettingUtil.setReadSmsPermission(mContext, true);

            int permissionReceiveSms = checkSelfPermission(Manifest.permission.RECEIVE_SMS);
            if (permissionReceiveSms != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.RECEIVE_SMS},
                        5);
                SettingUtil.setReceiveSmsPermission(mContext, false);
                mCheckPermissionCount++;
                return;
            }
            SettingUtil.setReceiveSmsPermission(mContext, true);

            int permissionWifiState = checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE);
            if (permissionWifiState != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_WIFI_STATE},
                        6);
                SettingUtil.setAccessWifiStatePermission(mContext, false);
                mCheckPermissionCount++;
                return;
            }
            SettingUtil.setAccessWifiStatePermission(mContext, true);

            // The last check does not return early, so the method reaches its end whether or not
            // the request is made.
            int permissionWakeLock = checkSelfPermission(Manifest.permission.WAKE_LOCK);
            if (permissionWakeLock != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.WAKE_LOCK},
                        7);
                SettingUtil.setAccessNetworkStatePermission(mContext, false);
                mCheckPermissionCount++;
            } else {
                SettingUtil.setAccessNetworkStatePermission(mContext, true);
            }
        } else {
            logMessage(false, "CheckPermission : 퍼미션 사용 허용!!");
        }

    }

    /**
     * Returns whether the phone is landscape mode or not.
     */
    private boolean isLandscape() {
        return this.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Sets a view's text on the main thread, for the survey parse that runs on a worker thread.
     */
    private void setTextOnUiThread(final TextView view, final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setText(text);
            }
        });
    }

    /**
     * Parses a survey response into mRearchData and mRearchList and posts the question and popup
     * texts to the main thread along the way. It returns the field list itself, which is cleared at
     * the start of each call. When an exception occurs, the list is returned with whatever was
     * parsed before it.
     */
    private ArrayList<RearchData> parseResearchXml(InputStream in) {

		// Each field starts empty and takes its value from the first tag only, so later surveys in
		// the same reply cannot overwrite it; code starts as failure, which is what the caller
		// sees when no code tag arrives.
		String HA_code = "failure";
        String HA_ResearchSeqNo = "";
        String HA_offerType = "";
        String HA_amount = "";
        String HA_ResearchQest = "";
        String HA_ResearchAnswer = "";
        
        mRearchData.clear();
        mRearchList.clear();
        try {
            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();Reader reader = new InputStreamReader(in);parser.setInput(reader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
               switch(eventType) {
               case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                	String tagName = parser.getName();
                	if (tagName != null && tagName.equals("code")) {
                		HA_code = parser.nextText();
                		logMessage(true, "code :" + HA_code);
                	} else if (tagName != null && tagName.equals("srvySeqNo")) {
            			// The first srvySeqNo also goes into mResearchSeqNo for
            			// submitResearchAnswer and arms mIsfistSeqNumnber for the srvy end tag.
            			if(HA_ResearchSeqNo != null && HA_ResearchSeqNo.equals("")){
                            HA_ResearchSeqNo = parser.nextText();
                            mResearchSeqNo = HA_ResearchSeqNo;
                    		mIsfistSeqNumnber = true;
            			}
                		logMessage(true, "ResearchSeqNo :" + HA_ResearchSeqNo);
                	} else if (tagName != null && tagName.equals("offerType")) {
            			if(HA_offerType != null && HA_offerType.equals("")){
            				HA_offerType = parser.nextText();
                            mOfferType = HA_offerType;
            			}
                		logMessage(true, "offerType :" + HA_offerType);
                	} else if (tagName != null && tagName.equals("amount")) {
            			if(HA_amount != null && HA_amount.equals("")){
            				HA_amount = parser.nextText();
                            mResearchAmount = HA_amount;
            				SettingUtil.setAmount(mContext, mResearchAmount);
            			}
            			// The popup text is chosen here on the worker thread and set through
            			// setTextOnUiThread: offer type 1 gives the gift wording and any other
            			// value the point wording, both with the amount inserted.
            			if(mOfferType.equals("1")){
            			    setTextOnUiThread(mResearchPopupTxt, getResources().getString(R.string.research_gift_txt, mResearchAmount));
            			}else{
            			    setTextOnUiThread(mResearchPopupTxt, getResources().getString(R.string.research_gift_point_txt, mResearchAmount));
            			}
                		logMessage(true, "amount :" + HA_amount);
                	} else if (tagName != null && tagName.equals("qest")) {
            			if(HA_ResearchQest != null && HA_ResearchQest.equals("")){
            				HA_ResearchQest = parser.nextText();
            				// The question holds backslash-separated parts of the form
            				// number.text, and only the text of the first part is shown: "1.How
            				// was the call?\2.Other" shows "How was the call?".
            				String parts_test11[] = HA_ResearchQest.split("\\\\");
            		    	String qestParts[] = parts_test11[0].split("\\.");
            		    	if(parts_test11.length>0){
            		    	setTextOnUiThread(ResearchQeustTxt, qestParts[1]);
            		    	}
            			}
                		logMessage(true, "ResearchQest :" + HA_ResearchQest);
                	} else if (tagName != null && tagName.equals("asnw")) {
            			if(HA_ResearchAnswer != null && HA_ResearchAnswer.equals("")){
            				HA_ResearchAnswer = parser.nextText();
            			}
                		logMessage(true, "ResearchAnswer :" + HA_ResearchAnswer);
                	}
                    break;
                case XmlPullParser.END_TAG:
               	    // At the end of the first srvy the answer string is cut the same way:
               	    // "1.Good|2.Fair|3.Poor" gives the choices Good, Fair and Poor in that order.
               	    // Only the text between the first and second dot of each choice is kept.
               	    if( parser.getName().equals("srvy") ) {
						if(mIsfistSeqNumnber == true) {
		                	mIsfistSeqNumnber = false;
				    	String parts_test11[] = HA_ResearchAnswer.split("\\\\");
				    	for(int i=0;i<parts_test11.length;i++){
				    		logMessage(true, "TempAnswerList : " + parts_test11[i]);
				    	}
				    	HA_ResearchAnswer = parts_test11[0];
				    	String answerParts[] = HA_ResearchAnswer.split("\\|");
				    	for(int i=0;i<answerParts.length;i++){
				    		logMessage(true, "AnswerList : " + answerParts[i]);
				    		String parts_test1[] = answerParts[i].split("\\.");
				            mRearchList.add(new RearchList(parts_test1[1]));
				    	}
                            mRearchData.add(new RearchData(HA_code, HA_ResearchSeqNo, HA_offerType, HA_amount, HA_ResearchQest,HA_ResearchAnswer));
                    		logMessage(true, "add_RearchList_code :" + HA_code);
                    		logMessage(true, "add_RearchList_ResearchSeqNo :" + HA_ResearchSeqNo);
                    		logMessage(true, "add_RearchList_offerType :" + HA_offerType);
                    		logMessage(true, "add_RearchList_amount :" + HA_amount);
                    		logMessage(true, "add_RearchList_ResearchQest :" + HA_ResearchQest);
                    		logMessage(true, "add_RearchList_ResearchAnswer :" + HA_ResearchAnswer);
						}
                	}else if(HA_code.equals("failure")){
                		   mRearchData.add(new RearchData(HA_code, HA_ResearchSeqNo, HA_offerType, HA_amount, HA_ResearchQest,HA_ResearchAnswer));
                   		logMessage(true, "add_RearchList_code :" + HA_code);
                   		logMessage(true, "add_RearchList_ResearchSeqNo :" + HA_ResearchSeqNo);
                   		logMessage(true, "add_RearchList_offerType :" + HA_offerType);
                   		logMessage(true, "add_RearchList_amount :" + HA_amount);
                   		logMessage(true, "add_RearchList_ResearchQest :" + HA_ResearchQest);
                   		logMessage(true, "add_RearchList_ResearchAnswer :" + HA_ResearchAnswer);
                	}   
                   	break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		return mRearchData;
    
    }

    /**
     * Clears mRearchAnswerData and adds one entry per code tag; an error ends the parse and
     * returns what was added. submitResearchAnswer uses the last entry.
     */
    private ArrayList<RearchAnswerData> parseResearchAnswerXml(InputStream in) {
    	
    	 mRearchAnswerData.clear();
         try {
             XmlPullParserFactory pullParserFactory;
             pullParserFactory = XmlPullParserFactory.newInstance();
             XmlPullParser parser = pullParserFactory.newPullParser();Reader reader = new InputStreamReader(in);parser.setInput(reader);
             int eventType = parser.getEventType();
             while (eventType != XmlPullParser.END_DOCUMENT) {
                switch(eventType) {
                case XmlPullParser.START_DOCUMENT:
                     break;
                 case XmlPullParser.START_TAG:
                 	String tagName = parser.getName();
                 	if (tagName != null && tagName.equals("code")) {
                 		String AA_code = parser.nextText();
                 		mRearchAnswerData.add(new RearchAnswerData(AA_code));
                 		logMessage(true, "code :" + AA_code);
                 	}
                     break;
                 case XmlPullParser.END_TAG:
                    	break;
                 }
                 eventType = parser.next();
             }
         } catch (Exception e) {
             e.printStackTrace();
         }
 		return mRearchAnswerData;
     
    }

    /**
     * Loads the favorite contacts and sets up the favorite views.
     */
    private void setFavorites() {

        // Each call closes the previous cursor, lets mDataMgr arrange the favorites of mUserId,
        // then queries them again. The click listeners below read this cursor later, so it stays
        // open until the next call or onDestroy.
        logMessage(true, "setFavorites()...");
        if (null == mDataMgr) {
            mDataMgr = new ContactsDataManager(this);
        }
        if (null == mCountryMgr) {
            mCountryMgr = new CountryDataManager(this);
        }
        if (null != mFavoriteCursor) {
            mFavoriteCursor.close();
            mFavoriteCursor = null;
        }
        mDataMgr.arrangeFavorites(mUserId);
        mFavoriteCursor = mDataMgr.getFavorites(mUserId);
        int count = 0;
        if (null != mFavoriteCursor) {
            count = mFavoriteCursor.getCount();
        }
        if (count <= 0) {
            mIsFavoriteDeleteMode = false;
        }

        mFavoriteFrame = new FrameLayout[5];
        mFavoriteAdd = new ImageView[5];
        mFavoriteUserLayout = new LinearLayout[5];
        mFavoritePortrait = new ImageView[5];
        mFavoriteDelete = new ImageView[5];
        mFavoriteName = new TextView[5];

        // Frames up to index count stay visible so the slot after the last favorite can hold the
        // add button. With 2 favorites, frames 0 to 2 show, 3 and 4 are invisible, and the add
        // button sits in frame 2.
        for (int i = 0; i < FAVORITE_FRAME_ID.length; i++) {
            mFavoriteFrame[i] = (FrameLayout) findViewById(FAVORITE_FRAME_ID[i]);
            if (i > count) {
                mFavoriteFrame[i].setVisibility(View.INVISIBLE);
            } else {
                mFavoriteFrame[i].setVisibility(View.VISIBLE);
            }
        }
        for (int i = 0; i < FAVORITE_ADD_ID.length; i++) {
            mFavoriteAdd[i] = (ImageView) findViewById(FAVORITE_ADD_ID[i]);
            // Add buttons of filled slots are gone, so with all five slots filled no add button
            // shows.
            if (i < count) {
                mFavoriteAdd[i].setVisibility(View.GONE);
            } else if (i == count) {
                if (mIsFavoriteDeleteMode) {
                    mFavoriteAdd[i].setVisibility(View.INVISIBLE);
                } else {
                    mFavoriteAdd[i].setVisibility(View.VISIBLE);
                    mFavoriteAdd[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent("com.priralio.GCAClient.contacts.action.FAVORITE");
                            intent.setClass(DialtactsActivity.this, ContactsSelectActivity.class);
                            // The slot is found by matching the view id, so favor_index tells the
                            // picker which slot to fill; the result returns as request 0, and
                            // onActivityResult rebuilds the favorites on RESULT_OK.
                            for (int j = 0; j < FAVORITE_ADD_ID.length; j++) {
                                if (v.getId() == FAVORITE_ADD_ID[j]) {
                                    intent.putExtra("favor_index", j);
                                    break;
                                }
                            }
                            startActivityForResult(intent, 0);
                        }
                    });
                }
            }
        }

        for (int i = 0; i < FAVORITE_USER_LAYOUT_ID.length; i++) {
            mFavoriteUserLayout[i] = (LinearLayout) findViewById(FAVORITE_USER_LAYOUT_ID[i]);
            if (i < count) {
                mFavoriteUserLayout[i].setVisibility(View.VISIBLE);
            } else {
                mFavoriteUserLayout[i].setVisibility(View.GONE);
            }
        }
        for (int i = 0; i < FAVORITE_PORTRAIT_ID.length; i++) {
            mFavoritePortrait[i] = (ImageView) findViewById(FAVORITE_PORTRAIT_ID[i]);
            if (mIsFavoriteDeleteMode) {
                mFavoritePortrait[i].setEnabled(false);
            } else {
                mFavoritePortrait[i].setEnabled(true);
                mFavoritePortrait[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int idx;
                        // Moves the cursor to the row of the clicked slot, since slot i shows row
                        // i of the favorites cursor.
                        for (idx = 0; idx < FAVORITE_PORTRAIT_ID.length; idx++) {
                            if (v.getId() == FAVORITE_PORTRAIT_ID[idx]) {
                                mFavoriteCursor.moveToPosition(idx);
                                break;
                            }
                        }

                        int inx = mFavoriteCursor.getColumnIndex("number");
                        int inx_nn = mFavoriteCursor.getColumnIndex("nation_number");
                        int inx_gcid = mFavoriteCursor.getColumnIndex("gcid");

                        String selectNumber = mFavoriteCursor.getString(inx);
                        String nationNumber = mFavoriteCursor.getString(inx_nn);
                        String selectCountry = mCountryMgr.getCountryCodeByNationNumber(nationNumber);
                        String selectGcid = mFavoriteCursor.getString(inx_gcid);

                        // The dialed number is the nation number followed by the stored number
                        // without dashes: 82 and 10-1234-5678 give 821012345678.
                        String number = nationNumber + selectNumber;

                        number = number.replace("-", "");

                        CallLauncher.setCallAllowed(false);
                        CallLauncher.placeCall(DialtactsActivity.this,
                                0,
                                nationNumber, selectCountry, number, selectGcid);
                    }
                });
                mFavoritePortrait[i].setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A long press only switches the mode; setFavorites then rebuilds every
                        // slot in delete mode.
                        mIsFavoriteDeleteMode = true;
                        setFavorites();
                        return true;
                    }
                });
            }
        }
        for (int i = 0; i < FAVORITE_DELETE_ID.length; i++) {
            mFavoriteDelete[i] = (ImageView) findViewById(FAVORITE_DELETE_ID[i]);
            if (i < count) {
                if (mIsFavoriteDeleteMode) {
                    mFavoriteDelete[i].setVisibility(View.VISIBLE);
                    mFavoriteDelete[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int idx;
                            for (idx = 0; idx < FAVORITE_DELETE_ID.length; idx++) {
                                if (v.getId() == FAVORITE_DELETE_ID[idx]) {
                                    mFavoriteCursor.moveToPosition(idx);
                                    break;
                                }
                            }
                            // Deletes the favorite by the row's _id, then rebuilds all slots from
                            // a new query.
                            int inx = mFavoriteCursor.getColumnIndex("_id");
                            String contactId = mFavoriteCursor.getString(inx);
                            mDataMgr.deleteFavorite(contactId);
                            setFavorites();
                        }
                    });
                } else {
                    mFavoriteDelete[i].setVisibility(View.GONE);
                }
            }
        }
        for (int i = 0; i < FAVORITE_NAME_ID.length; i++) {
            mFavoriteName[i] = (TextView) findViewById(FAVORITE_NAME_ID[i]);
            // Names are read in cursor order with moveToNext, starting from the new cursor's
            // position before the first row; an empty name shows the unknown-name text.
            if (i < count) {
                if (mFavoriteCursor != null) {
                    mFavoriteCursor.moveToNext();

                    int idx = mFavoriteCursor.getColumnIndex("name");
                    String name = mFavoriteCursor.getString(idx);
                    if (name.equals("")) {
                        mFavoriteName[i].setText(mContext.getResources().getString(R.string.contacts_unknown_name));
                    } else {
                        mFavoriteName[i].setText(mFavoriteCursor.getString(idx));
                    }
		    mFavoriteName[i].setSelected(true);
                }
            }
        }    
    }
    
    /**
     * Switches to the dialer tab and leaves tab_menu_0 as the only selected tab; does nothing when
     * the dialer is already current.
     */
    public void TwelveSetClick() {
		if (mCurrentIndex != 0) {
			findViewById(R.id.tab_menu_0).setSelected(false);
			findViewById(R.id.tab_menu_1).setSelected(false);
			findViewById(R.id.tab_menu_2).setSelected(false);
			findViewById(R.id.tab_menu_3).setSelected(false);
			findViewById(R.id.tab_menu_4).setSelected(false);
			setSelectTab(0, false);
			findViewById(R.id.tab_menu_0).setSelected(true);
		}		
	}

    private RelativeLayout mBPHelpRelativeLayout;

    /**
     * Back closes the topmost overlay first: survey popup, help, point area, then opens the drawer
     * when it is closed; each of these returns false without passing the key on. Otherwise back
     * leaves favorite delete mode or starts the double-press exit.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;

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
                refreshDetailInfoUI();
                logMessage(true, "up_2!!!!");
                return false;
            }
        }

        if ( event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            // home 화면이 열려있는 상태에서 즐겨찾기 편집 중이면 메뉴키 동작으로 즐겨찾기 컨텐츠 갱신
            if ( mSlidingDrawer.isOpened() && mIsFavoriteDeleteMode ) {
                mIsFavoriteDeleteMode = false;
                setFavorites();
                openOptionsMenu();
                return true;
            }
        }

        if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            if ( mIsFavoriteDeleteMode ) {
                mIsFavoriteDeleteMode = false;
                setFavorites();
                return true;
            }

            // The first press shows the exit toast and arms a three-second timer that resets the
            // count. A second press within that time finishes the activity when no call is in
            // progress, or moves the task back otherwise, and then also reaches super.
            mBackPressedCount ++;

            if ( mBackPressedCount == 1 ) {

                if ( backKeyTimer != null ) backKeyTimer.cancel();

                Toast.makeText(this, R.string.ctn_app_exit_message, Toast.LENGTH_SHORT).show();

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
        // Checks device and manifest, then reads the stored registration id. When
        // getRegistrationId returns an empty string, register is called; otherwise the id is
        // shared with GCMIntentService and sent to the server in a background task.
        logMessage(true, "GCM doRegisterDevice !!");

        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        final String regId = GCMRegistrar.getRegistrationId(this);
        mRegId = regId;

        logMessage(true, "GCM doRegisterDevice !! regId: " + regId);
        if (regId.equals("")) {
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        } else {
            GCMIntentService.mRegId = mRegId;

            mRegisterTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // sendWapRegist starts its own thread, so the task's background work returns
                    // at once.
                    sendWapRegist();
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    mRegisterTask = null;
                }

            };

            mRegisterTask.execute(null, null, null);

        }
    }

    public void doUnregisterDevice() {

        logMessage(true, "GCM doUnRegisterDevice !!");

        // Unregisters from push messages on a background task that uses the application context
        // rather than the activity.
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

    /**
     * Request 0 is the favorite picker started from setFavorites; request 1 is the recharge screen
     * started from the recharge button.
     */
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 0:
                if ( resultCode == RESULT_OK ) {
                    setFavorites();
                }
                break;

            case 1:
                //Exit 버튼을 클릭해서 log out 처리 하는 경우 앱을 restart해야 한다.            
                if ( resultCode == 1) {
                     // log out 처리된 상태니 앱을 죽이고 재실행해야한다.            
                    CallServiceProxy.unbindCcpService();
                    // Schedules the launcher one second ahead through AlarmManager, then kills the
                    // process, so the app starts afresh after the logout; FLAG_IMMUTABLE keeps the
                    // pending intent from being changed.
                    Intent startIntent = new Intent((Context)this, GBClientLauncherActivity.class);
                    PendingIntent startPendingIntent = PendingIntent.getActivity(this, 0,startIntent, PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    am.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, startPendingIntent);
    
                    Process.killProcess(Process.myPid());
                    finish();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Every click first deselects all five tabs, and the last line marks the view with the clicked
     * id as selected, whatever that view is.
     */
    public void onClick(View v) {

        findViewById(R.id.tab_menu_0).setSelected(false);
        findViewById(R.id.tab_menu_1).setSelected(false);
        findViewById(R.id.tab_menu_2).setSelected(false);
        findViewById(R.id.tab_menu_3).setSelected(false);
        findViewById(R.id.tab_menu_4).setSelected(false);

        switch (v.getId()) {
            // home 
            case R.id.change_btn :
                // Fewer than 10 points only opens the help overlay; 10 or more shows the wheel and
                // converts 10 points through requestPointConvert.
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
                    requestPointConvert();
                }
                break;
            case R.id.close_btn :
                mHelpOpened = false;
                mBPHelpRelativeLayout.setVisibility(View.GONE);
                break;
            case R.id.research_ok_btn :
                // Needs a picked answer; the wheel closes when ReseachAnswerHandler or the network
                // error case runs.
                if ( mSelectResearchData != null && !mSelectResearchData.equals("") ) {
                    mProgressDialog.show();
                    submitResearchAnswer();
                }
                break;

            case R.id.research_close_btn :
                // With never-see-again checked the answer X is sent. Unchecked, the show-survey
                // setting is set to true, and onCreate requests a survey only while that setting
                // is false.
                if(mNeverSeeAgainCheckbox.isChecked()) {
                    mSelectResearchData = "X";
                    submitResearchAnswer();
                } else {
                    SettingUtil.setIsShowReSearch(mContext, true);
                }

                mResearchPopup.setVisibility(View.GONE);
                mIsResearchPopupOpened = false;
                break;

            case R.id.text_banner:
                if ( mBannerUrl == null || mBannerUrl.equals("") ) return;
                Uri uri = Uri.parse(mBannerUrl);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(launchBrowser);
                break;

            case R.id.recharge_btn:
                // When a recharge is needed, the handler gets LOGIN_WANG_DIG. Otherwise the recharge
                // screen opens with request code 1, which onActivityResult checks for logout.
                if ( SettingUtil.getIsFreeLogin(mContext) ) {
                    mHandler.sendEmptyMessage(LOGIN_WANG_DIG);
                } else {
                    Intent intent = new Intent("com.priralio.GCAClient.setting.action.MORE_RECHARGE");
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.barcode_cvs_image:                
            case R.id.barcode_cvs_text: 
            {
                Intent intent = null;
                // The help page depends on the locale setting; 0 to 3 share one page and 4 and 5
                // each have their own.
                switch ( SettingUtil.getLocaleSet(mContext) ) {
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
            // A slot calls only when its country number and number are set; the slot's country
            // code goes along as ncode.
            case R.id.speedcall_btn_1 :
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
                mHandler.sendEmptyMessage(FREE_LOGIN_WANG_DIG);
                break;
            // Tab clicks embed the chosen tab and close the drawer, so the tab content becomes
            // visible.
            case R.id.tab_menu_0:
                setSelectTab(0, true);
                if ( mSlidingDrawer.isOpened() ) 
                    mSlidingDrawer.animateClose();
                break;
            case R.id.tab_menu_1:                
                setSelectTab(1, true);
                // GET_OEM_POPUP is sent only once for each batch of new call records, because the
                // flag is cleared right after.
                if ( SettingUtil.isNewCallRecordExist(mContext) ) {
                    mHandler.sendEmptyMessage(GET_OEM_POPUP);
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

    /**
     * Builds the home screen. Order matters in places: the slot arrays exist before any speed-call
     * refresh, views are bound before the handlers touch them, mUserId is read before the receipt
     * check and downloads, and mPercentValue is bound before refreshDetailInfoUI draws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logMessage(true, "onCreate()...");
        mActivityManager.addActivity(this);
        SettingUtil.applyLocale(this);

        mContext = getBaseContext();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mData = new CountryDataManager(mContext);

        // Slot arrays are allocated before any SPEED_CALL_DATA_CONTROL message can reach
        // updateSpeedCallView.
        mSpeedCallNumber = new String[4];
        mTempSpeedCallNumber = new String[4];

        mSpeedCallCountryNumber = new String[4];
        mSpeedCallCountryCode = new String[4];
        mSpeedCallName = new String[4];

        // Without a call service client manager the launcher activity is started on top; setup of
        // this activity still continues below.
        if(CallServiceProxy.getCCPClientManager() == null) {
            Intent i_Launcher = new Intent(DialtactsActivity.this, GBClientLauncherActivity.class);
            startActivity(i_Launcher);
        }
        
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            boolean isApplicationClose = bundle.getBoolean("isApplicationClose");
            // finish() only marks the activity to close; the rest of onCreate still runs.
            if(isApplicationClose) {
                finish();
            }
            
            mNeedNoti = bundle.getBoolean("needNoti", false);
            mNeedRecharge = bundle.getBoolean("needRecharge", false);
            mFromSignup = bundle.getBoolean("fromsignup", false);
        }

        setContentView(R.layout.dialer_activity);

        mSlidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawerPopup);
        mHelpdlg = (LinearLayout)findViewById(R.id.HomeHelpDlg);
        // Any touch on the home help hint hides it and clears the first-time flag; returning false
        // lets the touch go on to other handlers.
        mHelpdlg.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(SettingUtil.getHomeFirstTime(mContext))
                    SettingUtil.clearHomeFirstTime(mContext);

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
                    mIsPermissionDlgShow = false;
                    
                    DialtactsActivity.this.moveTaskToBack(true);
                    DialtactsActivity.this.finish();
                    SettingUtil.openAppDetailsSettings(mContext);
                    android.os.Process.killProcess(android.os.Process.myPid());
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
        // The tab bar background tiles tab_bg horizontally; the help title below is set up the
        // same way with its own pattern.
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
        // Checking the box submits X at once and hides the popup, without waiting for the close
        // button.
        mNeverSeeAgainCheckbox.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
               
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
            
            float xAtDown = 0, yAtDown = 0, xAtUp = 0, yAtUp = 0;
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                {
                    if(SettingUtil.getHomeFirstTime(mContext))
                    {
                        SettingUtil.clearHomeFirstTime(mContext);
                    }
                    mHelpdlg.setVisibility(View.GONE);
                    
                    // Touching the open drawer content leaves favorite delete mode before the
                    // gesture is handled, then calls setFavorites.
                    if(mSlidingDrawer.isOpened() && mIsFavoriteDeleteMode)
                    {
                        mIsFavoriteDeleteMode = false;
                        setFavorites();
                    }
                    
                    // Moves under 70 pixels on both axes count as taps and return false so child
                    // views still get them. A longer swipe is classed by its larger axis: down at
                    // (0,100) and up at (10,220) is a downward swipe that closes the drawer.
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
    
                        if (70 > distanceX && 70 > distanceY) {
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
                // Opening posts SPEED_CALL_DATA_CONTROL first. INVISIBLE keeps the bottom background's layout
                // space, while GONE removes the closed banner. Banner info is fetched again on
                // every open.
                mHandler.sendEmptyMessage(SPEED_CALL_DATA_CONTROL);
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
                // Closing also posts SPEED_CALL_DATA_CONTROL and restores the closed-state views. It hides
                // the help overlay and clears its flag as well.
                mHandler.sendEmptyMessage(SPEED_CALL_DATA_CONTROL);
                logMessage("SlidingDrawerDemoB1 onDrawerClosed()");
                mBottomBackground.setVisibility(View.VISIBLE);
                mClosedBannerArea.setVisibility(View.VISIBLE);
                mBannerTxt.setVisibility(View.GONE);
                mBannerTxtArea.setVisibility(View.GONE);
                mHelpdlg.setVisibility(View.GONE);

                if(SettingUtil.getHomeFirstTime(mContext))
                    SettingUtil.clearHomeFirstTime(mContext);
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
        // The handle toggles the drawer on touch down only and consumes every event of the
        // gesture.
        @SuppressLint("NewApi")
        View.OnTouchListener handleTouch = new View.OnTouchListener() {
             @Override
             public boolean onTouch(View v, MotionEvent event) {
                  if (event.getAction() == MotionEvent.ACTION_DOWN) {
                       if (mSlidingDrawer.isOpened()) {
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
        // Same gesture scheme as the drawer content, but with a 10 pixel tap threshold; an upward
        // swipe also sets the screen name and opens the drawer.
        @SuppressLint("NewApi")
        View.OnTouchListener bottomInfoTouch = new View.OnTouchListener() {
            
            float xAtDown = 0, yAtDown = 0, xAtUp = 0, yAtUp = 0;
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!mSlidingDrawer.isOpened()) {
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
                        if (yAtUp < yAtDown) { // ↑
                        	logMessage(true, "up!!!!");
                           	ClientPhoneApp.getGaTracker().set("&cd","HomeScreen");
                        	mSlidingDrawer.animateOpen();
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
                if (!mSlidingDrawer.isOpened()) {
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
                if (!mSlidingDrawer.isOpened()) {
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
        
        // A plain Dialog holding only a ProgressBar; it cannot be cancelled, and its key listener
        // consumes the first search key press.
        mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
        ProgressBar pb = new ProgressBar(this);
        mProgressDialog.addContentView(pb, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
                    return true;
                }
                return false;
            }
        });
       
        mBarcodeRelativeLayout = (RelativeLayout)findViewById(R.id.barcodeRelativeLayout);  
        // With the barcode feature on but a number missing, the setup screen opens instead;
        // onResume draws the barcodes once both numbers exist.
        if (SettingUtil.getSmtpRegiEnable(mContext)) {
            if (SettingUtil.getIsSetSmtpNumber(mContext).equals("") 
                    || SettingUtil.getIsSetSmtpMgNumber(mContext).equals("")) {
                Intent i = new Intent(DialtactsActivity.this, GBClientSmartPitSettingActivity.class);
                startActivity(i);
            } else {
                mBarcodeNum = SettingUtil.getIsSetSmtpNumber(mContext);
                mBarcodeMgrNum = SettingUtil.getIsSetSmtpMgNumber(mContext);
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
            // Only the user id is read here; the receipt keys and later queries depend on it,
            // while refreshDetailInfoUI reads credit and points.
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
        // A receipt stored for this user and ctn is uploaded again. 4006 is RETRY_CHARGE_DIG,
        // queued before the upload starts so that its END message finds the wheel.
        if (!SettingUtil.getChargeInfo(mContext, "RechageInfo" + mUserId + SettingUtil.getDecryptedCtnNumber(mContext) + "receipt_data").equals("")) {   
            logMessage(false, "getCtn_7 : " + SettingUtil.getDecryptedCtnNumber(mContext));
            m_SignedData = SettingUtil.getChargeInfo(mContext,"RechageInfo"+ mUserId+ SettingUtil.getDecryptedCtnNumber(mContext)+"receipt_data");
            m_Signature = SettingUtil.getChargeInfo(mContext,"RechageInfo"+ mUserId+ SettingUtil.getDecryptedCtnNumber(mContext)+"receipt_encode_data");
            mHandler.sendEmptyMessage(4006);
            sendRechargeReceipt(m_SignedData, m_Signature);
        }

        
        
        
        // Three downloads start side by side: friends list, band info and holidays. Each writes
        // its own tables, and the last two refresh the dialer tab when it is current.
        SyncContactsTask c_task = new SyncContactsTask();
        c_task.execute(new String[] { "https://portal.service.example/gc/app/GCMAddressList.pcms" });
        BandInfoTask b_task = new BandInfoTask();
        b_task.execute(new String[] { "https://portal.service.example/gc/app/GCMBandInfo.pcms" });
        HolidayTask h_task = new HolidayTask();
        h_task.execute(new String[] { "https://portal.service.example/gc/app/GCMHolidayInfo.pcms" });
        doRegisterDevice();
        
        // The drawer starts closed; the first run or a signup opens it with an animation after 800
        // ms.
        mSlidingDrawer.close();
        SharedPreferences mSharedPreferences = null;
        SharedPreferences.Editor mEditor;

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mEditor = mSharedPreferences.edit();
        // The first-run branch also runs after signup, even if isFirstRun is already false.
        // commit() writes synchronously, so later launches take the else branch. SLIDING_ANIMATE_OPEN is
        // posted after 800 ms.
        if(mSharedPreferences.getBoolean("isFirstRun", true) || mFromSignup)
        {
            mHandler.sendEmptyMessageDelayed(SLIDING_ANIMATE_OPEN, 800);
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
            
            BannerInfoTask task = new BannerInfoTask();
            task.execute(new String[] { "https://portal.service.example/gc/app/GCMBanner.pcms" });
            
            // Later launches open on the recent-calls tab when this user has any call log and on
            // the dialer otherwise.
            mCurrentIndex = callLogCount > 0 ? 2 : 0;
        }
        
        // A pending sync is served by the address-list sync started above; only its flag is cleared.
        if (SettingUtil.isPendingSync(mContext)) {
            SettingUtil.setNeedSync(mContext, false);
        }
        
        if (mNeedNoti && !SettingUtil.isNoticeShown(mContext)) {
            Intent i_noti = new Intent("com.priralio.GCAClient.action.COMMON_RECEIVED_MESSAGE");
            i_noti.putExtra("fromNoti", false);
            logMessage(false, "mNeedNoti_1 : " + mNeedNoti);

            startActivity(i_noti);
        } else if (mNeedRecharge) {
            // NOT_ENOUGH_CREDIT_POPUP is posted only when there is enough credit and the balance is at least
            // 0. Enough credit with a negative balance does nothing. Not enough credit only shows
            // a toast.
            if (SettingUtil.getIsFreeLogin(getBaseContext())) {
                if (SettingUtil.getUserCredit(getBaseContext()) >= 0.0f) {
                    mHandler.sendEmptyMessage(NOT_ENOUGH_CREDIT_POPUP);
                }
            } else {
                Toast.makeText(getApplicationContext(), R.string.not_enough_credit_toast_massage, Toast.LENGTH_SHORT).show();
            }
        }
        
        // On a first run the static index keeps whatever value it had in this process, starting
        // from the dialer.
        setSelectTab(mCurrentIndex, false);
        // Must be bound before refreshDetailInfoUI writes the percentage on the next line.
        mPercentValue = (TextView)findViewById(R.id.graph_percent_value);
        
        refreshDetailInfoUI();
        if(mFromSignup)
            mHelpOpened = true;

        if (bundle != null) {
            mNeedNotice = bundle.getBoolean("neednotice", false);            
            logMessage(false, "NeedNotice : " + mNeedNotice);
        } else {
            mNeedNotice = false;
        }
        
        SettingUtil.setNeedSync(mContext, false);
        SettingUtil.setIsFreeLoginSignUp(mContext, false);
        // The badge is recomputed from the stored message and notice counts, which
        // updateBadgeCount then sets to 0.
        updateBadgeCount(SettingUtil.getPushMessageListDataSize(mContext), SettingUtil.getNoticeSize(mContext));

        mLoginPW = getUserPassword();
        logMessage(false, "LoginPW : ****");

        ClientPhoneApp.getGaTracker().set("&cd","HomeScreen");
        
        mListView = (ListView)findViewById(R.id.research_choice_list);
        // While the finger is down the parent may not intercept, so the choice list scrolls inside
        // the scroll view; the listener passes each event to the list itself and always consumes
        // it.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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
        
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(this);
        // Notices are requested unless the intent asked for them or they were already shown; the
        // survey is requested only while its show setting is false.
        if (!mNeedNotice && !SettingUtil.isNoticeShown(mContext))
            requestNoticePopups();
        if (!SettingUtil.getIsShowReSearch(mContext))
            requestResearchList();
    }

    /**
     * Implemented by tab activities that want a call when setSelectTab switches tabs.
     */
    public interface OnTabPausedListener {
        public void OnTabPaused();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Tabs 3 and 4 have no menu; tabs 0 to 2 delegate to the embedded activity found under the
        // tab's id name.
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

    /**
     * Sends the logout request, drops this activity from the registry, releases the graph bitmap
     * and favorite cursor and unbinds the call service; the progress wheel is dismissed after
     * super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        logMessage(true, "onDestroy()...");
        mActivityManager.removeActivity(DialtactsActivity.this);
        sendLogout();
        if (mMainImage != null) {
            mMainImage.recycle();
        }
        CallServiceProxy.unbindCcpService();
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
        // Rebuilds the numbered answer format: position 1 with answer Fair gives "2.Fair". The
        // adapter's selectedPosition marks the row, and the OK button becomes usable.
        mSelectResearchData = (position + 1) + "." + mRearchList.get(position).answer;
        logMessage(false, "SelectResearchData : " + mSelectResearchData);
        mResearchOkBtn.setEnabled(true);
        mRearchChoiceListAdapter.selectedPosition = position;
        mRearchChoiceListAdapter.notifyDataSetChanged();
    }

    /**
     * A selectmode above 0 chooses the tab; 0 or a missing extra keeps the current one, so the
     * dialer cannot be chosen this way.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        if (extras != null) {
            int select = extras.getInt("selectmode");

            if (select > 0) {
                mCurrentIndex = select;
            }
            mNeedNoti = extras.getBoolean("needNoti", false);
            mNeedRecharge = extras.getBoolean("needRecharge", false);
            logMessage(false, "NoticeOpened : " + mNoticeOpened);
            logMessage(false, "onNewIntent_NeedNotice : " + mNeedNotice);
            // Without the needNotice flag, notices are fetched again only when SettingUtil reports
            // that a check is needed.
            if (!mNeedNotice) {
                if (SettingUtil.isNoticeCheckNeeded(mContext)) {
                    requestNoticePopups();
                }
            }

            // The needNotice path runs once per instance; later intents fall through to the
            // message or credit branches.
            if (mNeedNotice && !mNoticeOpened) {
                requestNoticePopups();
                mNoticeOpened = true;
                logMessage(false, "NoticeOpened : " + mNoticeOpened);
            } else {
                if (mNeedNoti && !SettingUtil.getNotiType(mContext).equals("11")) {
                    Intent i = new Intent("com.priralio.GCAClient.action.COMMON_RECEIVED_MESSAGE");
                    i.putExtra("fromNoti", false);
                    logMessage(false, "mNeedNoti_2 : " + mNeedNoti);
                    startActivity(i);
                }else{
                    if (mNeedRecharge) {
                        // A guest with negative credit gets NOT_ENOUGH_CREDIT_POPUP. A logged-in user
                        // gets only a toast, whatever the credit.
                        if (SettingUtil.getIsFreeLogin(getBaseContext())) {
                            if (SettingUtil.getUserCredit(getBaseContext()) < 0.0F) {
                                mHandler.sendEmptyMessage(NOT_ENOUGH_CREDIT_POPUP);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.not_enough_credit_toast_massage, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
        // setIntent makes getIntent return the new intent; then the tab is embedded again and the
        // notice pending flag cleared.
        setIntent(intent);
        updateTabFromIntent(intent);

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

    /**
     * Clearing isForeground makes the dialog cases of mHandler store their code in mMissedDialog
     * instead of showing.
     */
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
     * Each case stores the grant result for one request code and counts the answer; a grant on
     * most codes goes back to checkAppPermissions, which moves on to the next missing permission.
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
                        SettingUtil.setContactPermission(mContext, true);
                        ispermitted = true;
                    } else {
                        SettingUtil.setContactPermission(mContext, false);
                        ispermitted = false;
                    }
                }
                mRequestPermissionCount++;
                // A grant for codes 0, 1, 2, 4, 5 and 6 goes straight to checkAppPermissions and
                // returns, skipping the required-permission check below.
                if (ispermitted) {
                    checkAppPermissions();
                    return;
                }
                break;
            case 1:
                if (grantResults != null && grantResults.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //허가된 항목 true 로 설정
                        SettingUtil.setAudioPermission(mContext, true);
                        ispermitted = true;
                    } else {
                        SettingUtil.setAudioPermission(mContext, false);
                        ispermitted = false;
                    }
                }
                mRequestPermissionCount++;
                if (ispermitted) {
                    checkAppPermissions();
                    return;
                }
                break;
            case 2:
                if (grantResults != null && grantResults.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //허가된 항목 true 로 설정
                        SettingUtil.setCallPermission(mContext, true);
                        ispermitted = true;
                    } else {
                        SettingUtil.setCallPermission(mContext, false);
                        ispermitted = false;
                    }
                }
                mRequestPermissionCount++;
                if (ispermitted) {
                    checkAppPermissions();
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
                mRequestPermissionCount++;
                break;
            case 4:
                if (grantResults != null && grantResults.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //허가된 항목 true 로 설정
                        SettingUtil.setCallPermission(mContext, true);
                        ispermitted = true;
                    } else {
                        SettingUtil.setCallPermission(mContext, false);
                        ispermitted = false;
                    }
                }
                mRequestPermissionCount++;
                if (ispermitted) {
                    checkAppPermissions();
                    return;
                }
                break;
            case 5:
                if (grantResults != null && grantResults.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //허가된 항목 true 로 설정
                        SettingUtil.setLocationPermission(mContext, true);
                        ispermitted = true;
                    } else {
                        SettingUtil.setLocationPermission(mContext, false);
                        ispermitted = false;
                    }
                }
                mRequestPermissionCount++;
                if (ispermitted) {
                    checkAppPermissions();
                    return;
                }
                break;
            case 6:
                if (grantResults != null && grantResults.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //허가된 항목 true 로 설정
                        SettingUtil.setLocationPermission(mContext, true);
                        ispermitted = true;
                    } else {
                        SettingUtil.setLocationPermission(mContext, false);
                        ispermitted = false;
                    }
                }
                mRequestPermissionCount++;
                if (ispermitted) {
                    checkAppPermissions();
                    return;
                }
                break;
            case 7:
                if (grantResults != null && grantResults.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //허가된 항목 true 로 설정
                        SettingUtil.setExStoragePermission(mContext, true);
                    } else {
                        SettingUtil.setExStoragePermission(mContext, false);
                    }
                }
                mRequestPermissionCount++;
                break;
            default:
                break;
        }
        // Whenever required permissions are still missing, CHECK_PERMISSION_POP is posted and both
        // counters start again from 0.
        if (SettingUtil.getPermissionState(mContext) == false) {
            mHandler.sendEmptyMessage(CHECK_PERMISSION_POP);
            //권한 체크,재체크 초기화
            mRequestPermissionCount = 0;
            mCheckPermissionCount = 0;
        }
    }

    /**
     * Sends the user back to the launcher when the session is gone. It then handles a pending
     * drawer opening and the first-time help, restores the tab highlight, sets isForeground,
     * replays a missed dialog and refreshes barcodes, speed calls and the login state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        logMessage(true, "onResume()...");

        // finish() does not stop this method, so the rest of onResume still runs after the restart
        // request.
        if (!SessionManager.isSessionAlive()) {
            // Login Activity call
            SessionManager.restartToLauncher(DialtactsActivity.this);
            finish();
        }

        // A pending drawer opening set elsewhere also resets the tab index to the dialer and
        // clears the pending flag.
        if (SettingUtil.isDrawerOpenPending(mContext)) {
            mSlidingDrawer.animateOpen();
            SettingUtil.setDrawerOpenPending(mContext, false);
            mCurrentIndex = 0;
        }
        if (SettingUtil.getHomeFirstTime(mContext)) {
            SettingUtil.clearHomeFirstTime(mContext);
            mHelpdlg.setVisibility(View.VISIBLE);
            mSlidingDrawer.animateOpen();
        } else {
            mHelpdlg.setVisibility(View.GONE);
        }

        String model = getDeviceModel();

        logMessage(false, "-model : " + model);

        // On models whose name ends in L, an active VoIP call brings the in-call screen back on
        // resume.
        if (model != null) {
            if (model.endsWith("L")) {
                ContactsMain.UICALLSTATE uiCallState = ContactsMain.getCallState();
                if (uiCallState == ContactsMain.UICALLSTATE.UICALL_STATE_VOIPCALL) {
                    Intent intent = ClientPhoneApp.createVoIPInCallIntent(false);
                    startActivity(intent);
                }
            }
        }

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

        // isForeground is set before the missed dialog is posted again, so its case shows the
        // dialog instead of storing the code once more.
        isForeground = true;

        if(mMissedDialog != 0) {
            mHandler.sendEmptyMessage(mMissedDialog);
        }

        // Draws the barcodes again whenever both numbers exist, which covers numbers entered in
        // the setup screen that onCreate may have opened.
        if (SettingUtil.getSmtpRegiEnable(mContext)) {

            if (!SettingUtil.getIsSetSmtpNumber(mContext).equals("")) {
                if (!SettingUtil.getIsSetSmtpMgNumber(mContext).equals("")) {
                    mBarcodeNum = SettingUtil.getIsSetSmtpNumber(mContext);
                    mBarcodeMgrNum = SettingUtil.getIsSetSmtpMgNumber(mContext);

                    mBarcodeRelativeLayout.setVisibility(View.VISIBLE);

                    generateBarcodes();
                }
            }
        }

        // When the setup screen asked for focus on the barcodes, the scroll view jumps down to
        // them once and the flag is cleared.
        if (mBarcodeRelativeLayout.getVisibility() == View.VISIBLE && GBClientSmartPitSettingActivity.sBarcodeLayoutFocused) {

            scrollToView(mScroll, mBarcodeRelativeLayout, View.FOCUS_DOWN);

            GBClientSmartPitSettingActivity.sBarcodeLayoutFocused = false;
        }

        // Speed calls are reloaded on every resume, so calls made while away appear in the slots.
        mHandler.sendEmptyMessage(SPEED_CALL_DATA_CONTROL);

        // 현재 로그인 ID와 크레딧 정보 설정
        if (SettingUtil.getIsFreeLogin(mContext)) {
            mLoginBtn.setVisibility(View.VISIBLE);
            mCurrentIdVal.setVisibility(View.GONE);
        } else {
            mLoginBtn.setVisibility(View.GONE);
            mCurrentIdVal.setVisibility(View.VISIBLE);

            if (SettingUtil.getIsFreeLoginSignUp(mContext) == true) {
                Intent popup = new Intent(this, GBClientMoreRechargeActivity.class);
                popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(popup);
                SettingUtil.setIsFreeLoginSignUp(mContext, false);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // From API 12 on, super is skipped, so neither the views nor the embedded tabs save state
        // into outState.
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

    /**
     * Tells the embedded activity kept under this id that it has window focus.
     */
    public void onTabChanged(String id) {
        Activity activity = getLocalActivityManager().getActivity(id);
        if (activity != null) {
            activity.onWindowFocusChanged(true);
        }
    }

    /**
     * Redraws the account figures and favorites on every focus change, both gain and loss.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        refreshDetailInfoUI();
    }

    /**
     * Embeds a tab: the frame is emptied, the tab's activity is started under its id name by the
     * LocalActivityManager, and its window's decor view fills the frame. mCurrentIndex changes
     * last; needReset goes to createTabIntent.
     */
    void setSelectTab(int index, boolean needReset) {
        Intent intent = createTabIntent(index, needReset);

        if (intent != null) {
            if (mFrameLeft == null) {
                mFrameLeft = (FrameLayout) findViewById(R.id.tab_content_left);
            }

            mFrameLeft.removeAllViewsInLayout();

            if (mCurrentIndex != index) {
                // The cast assumes any activity kept under that id implements OnTabPaused.
                OnTabPausedListener current = (OnTabPausedListener) getLocalActivityManager().getActivity(
                        getTabIndexName(index));
                if (current != null) {
                    current.OnTabPaused();
                }
            }

            Window window = getLocalActivityManager().startActivity(getTabIndexName(index), intent);
            View child = window.getDecorView();
            mFrameLeft.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            mCurrentIndex = index;
        }
    }

	/**
	 * Downloads the holiday table for the current locale, sending the version stored by
	 * mCountryMgr. doInBackground only collects the reply text; parsing and database writes happen
	 * in onPostExecute on the main thread.
	 */
	class HolidayTask extends AsyncTask<String, Integer, Boolean> {
		private class Holiday {
			String id;
			String country;
			String holyear;
			String holmon;
			String holday;
			String holname;
			String holdesc;

			Holiday(String id, String country, String holyear, String holmon,
					String holday, String holname, String holdesc) {
				this.id = id;
				this.country = country;
				this.holyear = holyear;
				this.holmon = holmon;
				this.holday = holday;
				this.holname = holname;
				this.holdesc = holdesc;
			}
		}

		/**
		 * Set by doInBackground and read by onPostExecute; an error message takes precedence over
		 * any response text.
		 */
		private String response, error = null;
		private HttpURLConnection connection = null;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The connection is opened and connected first; version and lang then go in the
				// POST body written below.
				String version = mCountryMgr.getHolidayVerion();
				String lang = "";

				SettingUtil.installDefaultCertificate(DialtactsActivity.this);
				connection = SettingUtil.openConnection(params[0]);
				connection.setReadTimeout(15000);
				connection.setConnectTimeout(15000);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.connect();

				switch (SettingUtil.getLocaleSet(mContext)) {
				case 0:
					lang = "kr";
					break;
				case 1:
					lang = "un";
					break;
				case 2:
					lang = "jp";
					break;
				case 3:
					lang = "cn";
					break;
				case 4:
					lang = "vt";
					break;
				case 5:
					lang = "id";
					break;
				}

				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("version", version);
				postParams.put("lang", lang);

				// On a handshake failure, refresh the security setup and retry once
				OutputStream os;
				try {
					os = connection.getOutputStream();
				} catch (SSLHandshakeException ssle) {
					SettingUtil.installServerCertificate(DialtactsActivity.this);
					connection = SettingUtil.openConnection(params[0]);
					connection.setRequestMethod("POST");
					connection.setDoInput(true);
					connection.setDoOutput(true);
					os = connection.getOutputStream();
				}

				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(SettingUtil.buildQueryString(postParams));
				writer.flush();
				writer.close();
				os.close();

				StringBuilder sb = new StringBuilder();

				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(connection.getInputStream()));

					String line;

					while ((line = reader.readLine()) != null)
						sb.append(line + "\n");

					reader.close();
				}

				response = sb.toString();

				connection.disconnect();
			} catch (Exception e) {
				error = e.getMessage();
			}

			// Always returns true; failures are carried in error instead.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (error != null) {
				logMessage(true, error);
			} else {
				if (response != null) {
					logMessage(true, response);

					String updateValue = "", versionValue = "", idValue = "", countryValue = "", holyearValue = "", holmonValue = "", holdayValue = "", holnameValue = "", holdescValue = "", text = "";
					ArrayList<Holiday> holidays = new ArrayList<Holiday>();

					try {
						XmlPullParserFactory factory = XmlPullParserFactory
								.newInstance();
						XmlPullParser xpp = factory.newPullParser();

						xpp.setInput(new StringReader(response));

						int event = xpp.getEventType();

						while (event != XmlPullParser.END_DOCUMENT) {
							switch (event) {
							case XmlPullParser.START_DOCUMENT:

								break;

							case XmlPullParser.START_TAG:
								text = xpp.getName();

								break;

							case XmlPullParser.TEXT:
								// The current tag name decides which field takes the text; end
								// tags reset it, so whitespace between elements is ignored.
								if (text != null && text.equals("update"))
									updateValue = xpp.getText();
								else if (text != null && text.equals("version"))
									versionValue = xpp.getText();
								else if (text != null && text.equals("id"))
									idValue = xpp.getText();
								else if (text != null && text.equals("country"))
									countryValue = xpp.getText();
								else if (text != null && text.equals("holyear"))
									holyearValue = xpp.getText();
								else if (text != null && text.equals("holmon"))
									holmonValue = xpp.getText();
								else if (text != null && text.equals("holday"))
									holdayValue = xpp.getText();
								else if (text != null && text.equals("holname"))
									holnameValue = xpp.getText();
								else if (text != null && text.equals("holdesc"))
									holdescValue = xpp.getText();

								break;

							case XmlPullParser.END_TAG:
								// Each holiday end tag stores the fields collected since the
								// previous one and then clears them, so a missing tag gives an
								// empty value.
								if (xpp.getName().equals("holiday")) {
									holidays.add(new Holiday(idValue,
											countryValue, holyearValue,
											holmonValue, holdayValue, holnameValue,
											holdescValue));

									idValue = "";
									countryValue = "";
									holyearValue = "";
									holmonValue = "";
									holdayValue = "";
									holnameValue = "";
									holdescValue = "";
								}

								text = "";

								break;
							}

							event = xpp.next();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// On success the locale's holiday table is replaced: all rows deleted, then
					// the parsed rows inserted, with id, year, month and day stored as numbers.
					// The new version is stored afterwards.
					if (updateValue.equals("success")) {
						ContentValues[] values = new ContentValues[holidays.size()];
						for (int i = 0; i < holidays.size(); i++) {
							values[i] = new ContentValues();

							Holiday holiday = holidays.get(i);

							logMessage(true, "\t" + holiday.id + "\t"
									+ holiday.country + "\t" + holiday.holyear
									+ "\t" + holiday.holmon + "\t"
									+ holiday.holday + "\t" + holiday.holname
									+ "\t" + holiday.holdesc);

							values[i].put("id", Integer.parseInt(holiday.id));
							values[i].put("country", holiday.country);
							values[i].put("holyear",
									Integer.parseInt(holiday.holyear));
							values[i].put("holmon",
									Integer.parseInt(holiday.holmon));
							values[i].put("holday",
									Integer.parseInt(holiday.holday));
							values[i].put("holname", holiday.holname);
							values[i].put("holdesc", holiday.holdesc);
						}

						switch (SettingUtil.getLocaleSet(mContext)) {
						case 0:
							getContentResolver().delete(
									GBContactsCountryProvider.CONTENT_URI_HOLIDAY_KR,
									null, null);
							getContentResolver().bulkInsert(
									GBContactsCountryProvider.CONTENT_URI_HOLIDAY_KR,
									values);
							break;

						case 1:
							getContentResolver().delete(
									GBContactsCountryProvider.CONTENT_URI_HOLIDAY_UN,
									null, null);
							getContentResolver().bulkInsert(
									GBContactsCountryProvider.CONTENT_URI_HOLIDAY_UN,
									values);
							break;

						case 2:
							getContentResolver().delete(
									GBContactsCountryProvider.CONTENT_URI_HOLIDAY_JP,
									null, null);
							getContentResolver().bulkInsert(
									GBContactsCountryProvider.CONTENT_URI_HOLIDAY_JP,
									values);
							break;

						case 3:
							getContentResolver().delete(
									GBContactsCountryProvider.CONTENT_URI_HOLIDAY_CN,
									null, null);
							getContentResolver().bulkInsert(
									GBContactsCountryProvider.CONTENT_URI_HOLIDAY_CN,
									values);
							break;

						case 4:
							getContentResolver().delete(
									GBContactsCountryProvider.CONTENT_URI_HOLIDAY_VT,
									null, null);
							getContentResolver().bulkInsert(
									GBContactsCountryProvider.CONTENT_URI_HOLIDAY_VT,
									values);
							break;

						case 5:
							getContentResolver().delete(
									GBContactsCountryProvider.CONTENT_URI_HOLIDAY_ID,
									null, null);
							getContentResolver().bulkInsert(
									GBContactsCountryProvider.CONTENT_URI_HOLIDAY_ID,
									values);
							break;
						}

						mCountryMgr.setHolidayVersion(versionValue);
					} else if (updateValue.equals("failure")) {
						logMessage(true, "update tag is failure, the version is same!!!");
					} else {
						logMessage(true, "Unknown error!!!");
					}
				}

				// If the dialer is the current tab it redraws its country, time and capital from
				// the new data.
				if (mCurrentIndex == 0) {
					TwelveKeyDialer activity = (TwelveKeyDialer) getLocalActivityManager()
							.getActivity(
									DialtactsActivity.this
											.getTabIndexName(mCurrentIndex));

					if (activity != null)
						activity.setCountryNameAndTimeAndCapital();
				}
			}

			logMessage(true, "HolidayTask ended...");

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			logMessage(true, "HolidayTask started...");

			super.onPreExecute();
		}
	}

	/**
	 * Fetches the text banner for the locale and, on success, sets the banner text and mBannerUrl
	 * on the main thread. It runs on every drawer open and at the start of non-first launches.
	 */
	class BannerInfoTask extends AsyncTask<String, Integer, Boolean> {
		private String response;
		private HttpURLConnection connection = null;
		private String error = null;
		private ByteArrayOutputStream baos = null;
		private OutputStream os = null;
		private InputStream is = null;

		@Override
		protected Boolean doInBackground(String... params) {
			int index = SettingUtil.getLocaleSet(mContext);
			String lang = "";

			try {
				switch (index) {
				case 0:
					lang = "kr";
					break;
				case 1:
					lang = "un";
					break;
				case 2:
					lang = "jp";
					break;
				case 3:
					lang = "cn";
					break;
				case 4:
					lang = "vt";
					break;
				case 5:
					lang = "id";
					break;
				}

				SettingUtil.installDefaultCertificate(DialtactsActivity.this);
				connection = SettingUtil.openConnection(params[0]);
				connection.setReadTimeout(15000);
				connection.setConnectTimeout(15000);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.connect();

				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("lang", lang);

				logMessage(false, "BannerInfoTask : lang = " + lang);

				// On a handshake failure, refresh the security setup and retry once
				OutputStream os;
				try {
					os = connection.getOutputStream();
				} catch (SSLHandshakeException ssle) {
					SettingUtil.installServerCertificate(DialtactsActivity.this);
					connection = SettingUtil.openConnection(params[0]);
					connection.setRequestMethod("POST");
					connection.setDoInput(true);
					connection.setDoOutput(true);
					os = connection.getOutputStream();
				}

				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(SettingUtil.buildQueryString(postParams));
				writer.flush();
				writer.close();
				os.close();

				StringBuilder sb = new StringBuilder();

				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(connection.getInputStream()));

					String line;

					while ((line = reader.readLine()) != null)
						sb.append(line + "\n");

					reader.close();
				}

				response = sb.toString();

				connection.disconnect();

				logMessage(true, "BannerInfoTask : onPostExecute()...\n"
						+ response);
			} catch (Exception e) {
				error = e.getMessage();
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (error != null) {
				logMessage(true, "BannerInfoTask : onPostExecute()...\n"
						+ error);
			} else if (response != null) {
				logMessage(true, "BannerInfoTask : onPostExecute()...\n"
						+ response);

				String codeValue = "", titleValue = "", urlValue = "", createTimeValue = "", text = "";

				try {
					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					XmlPullParser xpp = factory.newPullParser();

					xpp.setInput(new StringReader(response));

					int event = xpp.getEventType();

					while (event != XmlPullParser.END_DOCUMENT) {
						switch (event) {
						case XmlPullParser.START_DOCUMENT:

							break;

						case XmlPullParser.START_TAG:
							text = xpp.getName();

							break;

						case XmlPullParser.TEXT:
							if (text != null && text.equals("code"))
								codeValue = xpp.getText();
							else if (text != null && text.equals("title"))
								titleValue = xpp.getText();
							else if (text != null && text.equals("url"))
								urlValue = xpp.getText();
							else if (text != null && text.equals("createTime"))
								createTimeValue = xpp.getText();

							break;

						case XmlPullParser.END_TAG:
							if (xpp.getName().equals("result"))
								;

							text = "";

							break;
						}

						event = xpp.next();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The banner text and URL change only on a success code; failure or any other code
				// leaves the previous banner in place.
				if (codeValue.equals("success")) {
					logMessage(true, "BannerInfoTask : Success. Update banner!!!");
					logMessage(true, "BannerInfoTask : title = " + titleValue);
					logMessage(true, "BannerInfoTask : url = " + urlValue);
					logMessage(true, "BannerInfoTask : createTime = "
							+ createTimeValue);

					mBannerTxt.setText(titleValue);
					mBannerUrl = urlValue;
				} else if (codeValue.equals("failure")) {
					logMessage(true, "BannerInfoTask : Failure. What should we do???");
				} else {
					logMessage(true, "BannerInfoTask : Unknown error!!!");
				}
			}

			logMessage(true, "BannerInfoTask ended...");

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			logMessage(true, "BannerInfoTask started...");

			super.onPreExecute();
		}
	}
	
	/**
	 * Downloads per-country band data, sending the stored version, lang and password. This request
	 * sets no timeouts and has no certificate setup or handshake retry.
	 */
	class BandInfoTask extends AsyncTask<String, Integer, Boolean> {
		private String response = null;
		private String error = null;
		private HttpURLConnection connection = null;
		private ByteArrayOutputStream baos = null;
		private InputStream is = null;
		
		@Override
		protected void onPreExecute() {
			logMessage(true, "BandInfoTask started...");

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				String version = mCountryMgr.getBandInfoVerion();
				String lang = "";
				
				switch (SettingUtil.getLocaleSet(mContext)) {
				case 0: lang = "kr"; break;
				case 1: lang = "un"; break;
				case 2: lang = "jp"; break;
				case 3: lang = "cn"; break;
				case 4: lang = "vt"; break;
				case 5: lang = "id"; break;
				}
				
				connection = SettingUtil.openConnection(args[0]);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.connect();
		
				Map<String, String> params = new HashMap<String, String>();
				params.put("version", version);
				params.put("lang", lang);
				params.put("password", mLoginPW);
				
				logMessage(true, "version = " + version + ", lang = " + lang);
				
				OutputStream os = connection.getOutputStream();
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				bw.write(SettingUtil.buildQueryString(params));				
				bw.flush();
				bw.close();
				os.close();
					
				StringBuilder builder = new StringBuilder();
				
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line + "\n");
					}
					reader.close();
				}
				
				response = builder.toString();
				connection.disconnect();
			} catch (Exception e) {
				error = e.getMessage();
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (error != null) {
				logMessage(true, error);
			} else {
				if (response != null) {
					logMessage(true, response);
					
					String update = "", version = "", code = "", name = "", band = "", hpband = "", capital = "";
					List<BandInfo> bandInfos = new ArrayList<BandInfo>();
					try {
						XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
						XmlPullParser parser = factory.newPullParser();
						
						parser.setInput(new StringReader(response));
						String tag = "";
						
						for (int eventType = parser.getEventType();
								eventType != XmlPullParser.END_DOCUMENT;
								eventType = parser.next()) {
							switch (eventType) {
							case XmlPullParser.START_DOCUMENT: break;
							case XmlPullParser.START_TAG:
								tag = parser.getName();
								break;
							case XmlPullParser.TEXT:
								if (tag == null) break;
								
								if (tag.equals("update")) {
									update = parser.getText();
								} else if (tag.equals("code")) {
									code = parser.getText();
								} else if (tag.equals("version")) {
									version = parser.getText();
								} else if (tag.equals("name")) {
									name = parser.getText();
								} else if (tag.equals("band")) {
									band = parser.getText();
								} else if (tag.equals("hpband")) {
									hpband = parser.getText();
								} else if (tag.equals("capital")) {
									capital = parser.getText();
								}
								break;
							case XmlPullParser.END_TAG:
								if (parser.getName().equals("country")) {
									// One leading space is removed from the country name: " Japan"
									// becomes "Japan".
									if (name.charAt(0) == ' ') {
										// Trimming!!!
										name = name.substring(1);
									}
									bandInfos.add(new BandInfo(code, name, band, hpband, capital));
									name = code = band = hpband = capital = "";
								}
								tag = "";
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (update.equals("success")) {
						boolean hasKorea = false;
						
						for (int i = 0; i < bandInfos.size(); i++) {
							// The fixed code 82 marks Korea, and a fallback Korea row is added
							// only for carrier index 0 or 1. It copies band and hpband from the
							// first parsed row, so a reply without rows adds none.
							if (bandInfos.get(i).code.equals("82")) {	// check Korea country code exists
								hasKorea = true;
								break;
							}
						}

						if (!hasKorea && !bandInfos.isEmpty()) {
							switch (SettingUtil.getLocaleSet(mContext)) {
							case 0:
								bandInfos.add(new BandInfo("82", "대한민국", bandInfos.get(0).band, bandInfos.get(0).hpband, "서울"));
								break;
							case 1:
								bandInfos.add(new BandInfo("82", "Republic of Korea", bandInfos.get(0).band, bandInfos.get(0).hpband, "Seoul"));
								break;
							}
						}
						
						// Each row also gets an initial computed from the name by ContactNameUtil,
						// stored next to the parsed fields.
						ContentValues[] cvs = new ContentValues[bandInfos.size()];
						
						for (int i = 0; i < bandInfos.size(); i++) {
							cvs[i] = new ContentValues();
							
							BandInfo bi = bandInfos.get(i);
							logMessage(true, "\t" + bandInfos.get(i).code + "\t" + bandInfos.get(i).name + "\t" 
												+ bandInfos.get(i).band  + "\t" + bandInfos.get(i).hpband  +"\t" + bandInfos.get(i).capital);
							cvs[i].put("code", bi.code);
							cvs[i].put("name", bi.name);
							cvs[i].put("band", bi.band);
							cvs[i].put("hpband", bi.hpband);
							cvs[i].put("capital", bi.capital);
							cvs[i].put("initial", ContactNameUtil.getInitialname(bi.name));
						}

						// Replaces the locale's band table with the parsed rows, then stores the
						// new version.
						switch (SettingUtil.getLocaleSet(mContext)) {
						case 0: {
							getContentResolver().delete(GBContactsCountryProvider.CONTENT_URI_BAND_INFO_KR, null, null);
							getContentResolver().bulkInsert(GBContactsCountryProvider.CONTENT_URI_BAND_INFO_KR, cvs);
						} break;
						case 1: {
							getContentResolver().delete(GBContactsCountryProvider.CONTENT_URI_BAND_INFO_UN, null, null);
							getContentResolver().bulkInsert(GBContactsCountryProvider.CONTENT_URI_BAND_INFO_UN, cvs);
						} break;
						case 2: {
							getContentResolver().delete(GBContactsCountryProvider.CONTENT_URI_BAND_INFO_JP, null, null);
							getContentResolver().bulkInsert(GBContactsCountryProvider.CONTENT_URI_BAND_INFO_JP, cvs);
						} break;
						case 3: {
							getContentResolver().delete(GBContactsCountryProvider.CONTENT_URI_BAND_INFO_CN, null, null);
							getContentResolver().bulkInsert(GBContactsCountryProvider.CONTENT_URI_BAND_INFO_CN, cvs);
						} break;
						case 4: {
							getContentResolver().delete(GBContactsCountryProvider.CONTENT_URI_BAND_INFO_VT, null, null);
							getContentResolver().bulkInsert(GBContactsCountryProvider.CONTENT_URI_BAND_INFO_VT, cvs);
						} break;
						case 5: {
							getContentResolver().delete(GBContactsCountryProvider.CONTENT_URI_BAND_INFO_ID, null, null);
							getContentResolver().bulkInsert(GBContactsCountryProvider.CONTENT_URI_BAND_INFO_ID, cvs);
						} break;
						default: break;
						}

						mCountryMgr.setBandInfoVersion(version);
					} else if (update.equals("failure")) {
						logMessage(true, "update tag is failure, the version is same!!!");
					} else if(code.equals("failure")) {
						logMessage(true, "System error!!!");
					} else {
						logMessage(true, "Unknown error!!!");
					}
				} 
				
				// Refresh the dialer tab when it is the current one
				if (mCurrentIndex == 0) {
					TwelveKeyDialer dialer = (TwelveKeyDialer) getLocalActivityManager().getActivity(getTabIndexName(mCurrentIndex));
					if (dialer != null) {
						dialer.setCountryNameAndTimeAndCapital();
					}
				}
			}
			logMessage(true, "BandInfoTask ended...");
			super.onPostExecute(result);
		}
		
		private class BandInfo {
			String code;
			String name;
			String band;
			String hpband;
			String capital;
			
			BandInfo(String c, String n, String b, String hb, String ca) {
				code = c;
				name = n;
				band = b;
				hpband = hb;
				capital = ca;
			}
		}
	}

	/**
	 * Downloads the friends list and rebuilds the local friends table, keeping favorites whose
	 * friend still exists on the server. It ends with setFavorites whatever the outcome.
	 */
	class SyncContactsTask extends AsyncTask<String, Integer, Boolean> {
		private String response;
		private String error = null;
		private HttpURLConnection conn = null;
		private ArrayList<ContactInfo> mServerContacts = new ArrayList<ContactInfo>();

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// This task starts before onCreate reads the password, so it loads the password
				// itself while the field is still empty.
				if(mLoginPW.equals(""))
					mLoginPW = getUserPassword();
				SettingUtil.installDefaultCertificate(DialtactsActivity.this);
				conn = SettingUtil.openConnection(params[0]);

				conn.setReadTimeout(15000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.connect();

				HashMap<String, String> postDataParams = new HashMap<String, String>();
				postDataParams.put("id", mDataMgr.getAccountId());
				postDataParams.put("version", mDataMgr.getContactsVerion());
				postDataParams.put("password", mLoginPW);

				logMessage(false, "Server_PassWord_10 : ****");

				OutputStream os;
				try{
					os = conn.getOutputStream();
				}catch(SSLHandshakeException e){
					// Handshake failed: refresh the settings and retry once on a new connection
					SettingUtil.installServerCertificate(DialtactsActivity.this);
					conn = SettingUtil.openConnection(params[0]);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);
					os = conn.getOutputStream();
				}
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(SettingUtil.buildQueryString(postDataParams));
				writer.flush();
				writer.close();
				os.close();

				StringBuilder sb = new StringBuilder();

				int responseCode = conn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					String line;
					BufferedReader br = new BufferedReader(
							new InputStreamReader(conn.getInputStream()));
					while ((line = br.readLine()) != null) {
						sb.append(line + "\n");
					}
					br.close();
				}
				response = sb.toString();
				conn.disconnect();
			} catch (Exception e) {
				error = e.getMessage();
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			logMessage(true, "SyncContactsTask onPostExecute()...");
			if (error != null)
				logMessage(true, error);
			else {
				if(response != null) {
					logMessage(true, response);
					String update = "";
					String code = "";
					String version = "";
					int    seq = -1;
					String name = "";
					String telno = "";
					String ncode = "";
					String gcid  = "";
					try {
						XmlPullParserFactory f = XmlPullParserFactory.newInstance();
						XmlPullParser xpp = f.newPullParser();
						xpp.setInput(new StringReader(response));
						int xmlEvent = xpp.getEventType();
						String tag = "";
						while (xmlEvent != XmlPullParser.END_DOCUMENT) {
							switch (xmlEvent) {
								case XmlPullParser.START_TAG:
									tag = xpp.getName();
									break;
								case XmlPullParser.TEXT:
									if(tag != null && tag.equals("update")){
										update = xpp.getText();
									}
									else if(tag != null && tag.equals("code")){
										code = xpp.getText();
									}
									else if(tag != null && tag.equals("version")){
										version = xpp.getText();
									}
									else if(tag != null && tag.equals("seq")){
										// seq must be numeric; a bad value throws and ends the
										// parse, keeping the addresses read before it.
										seq = Integer.parseInt(xpp.getText());
									}
									else if(tag != null && tag.equals("name")){
										name = xpp.getText();
									}
									else if(tag != null && tag.equals("telno")){
										telno = xpp.getText();
									}
									else if(tag != null && tag.equals("ncode")){
										ncode = xpp.getText();
									}
									else if(tag != null && tag.equals("id")){
										gcid = xpp.getText();
									}
									break;
								case XmlPullParser.END_TAG:
									// Each address end tag stores one contact and resets the
									// fields, so an address without seq carries -1.
									if(xpp.getName().equals("address")){
										mServerContacts.add(new ContactInfo(seq, name, telno, ncode, gcid));
										seq = -1;
										name = "";
										telno = "";
										ncode = "";
										gcid  = "";
									}
									tag = "";
									break;
							}
							xmlEvent = xpp.next();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(update.equals("success")){
						if(mServerContacts.size() > 0){
							mDataMgr.deleteFriend();
							// Favorites are read as pairs: f_seq is the friend's server seq and
							// seq the favorite's own value, which becomes favor_index.
							Cursor cursor = mDataMgr.getFavoritesOnlyFseq(mUserId);
	 						ArrayList<Integer> mFseq = new ArrayList<Integer>();
	 						ArrayList<Integer> mLocalFseq = new ArrayList<Integer>();
	 						if(cursor != null) {
	 							if(cursor.getCount() > 0) {
	 								cursor.moveToFirst();
	 								do{
	 									int fseq_index = cursor.getColumnIndex("seq");
	 									int local_fseq_index = cursor.getColumnIndex("f_seq");
	 									mFseq.add(cursor.getInt(fseq_index));
	 									mLocalFseq.add(cursor.getInt(local_fseq_index));
	 								}while(cursor.moveToNext());
	 							}
	 							cursor.close();
	 						}
							
							boolean[] matched = new boolean[mLocalFseq.size()];
							ContentValues[] val = new ContentValues[mServerContacts.size()];
							for(int i=0; i<mServerContacts.size(); i++){
								val[i] = new ContentValues();
								ContactInfo contact = mServerContacts.get(i);
								int is_favorites = 0;
	 							int favor_index = -1;
	 							boolean insideOfFav = false;;
	 							// Example: favorites with f_seq 12 and 40 and seq 1 and 2, and
	 							// server contacts 12 and 33. Contact 12 gets is_favorites 1 and
	 							// favor_index 1, contact 33 gets 0 and -1, and favorite 40 stays
	 							// unmatched and is deleted below.
	 							for(int j=0; j<mLocalFseq.size(); j++) {
	 								if(contact.seq == (Integer)mLocalFseq.get(j)) {
	 									is_favorites = 1;
	 									insideOfFav = true;
	 									favor_index = (Integer) mFseq.get(j);
	 									matched[j] = true;
	 									break;
	 								}
	 							}
								val[i].put("seq", contact.seq);
								val[i].put("name", contact.name);
								val[i].put("number", contact.telno);
								val[i].put("nation_number", contact.ncode != null ? contact.ncode : "");
								val[i].put("account_id", contact.gcid != null ? contact.gcid : "");
								val[i].put("is_favorites", is_favorites);
	 							val[i].put("favor_index", favor_index);
								val[i].put("raw_contact_id", -1);
								val[i].put("initial", ContactNameUtil.getInitialname(contact.name));
								val[i].put("sort_order", ContactNameUtil.getSearchSortOrder(contact.name,false));
								val[i].put("sort_order_kor", ContactNameUtil.getSearchSortOrder(contact.name ,true));
							}
							// Favorites whose friend is no longer on the server are dropped.
							for(int j=0; j<mLocalFseq.size(); j++) {
								if(!matched[j]) {
									mDataMgr.deleteFavoriteBySeq(mLocalFseq.get(j) + "");
								}
							}
							// The new rows refill the cleared friends table in one bulk insert.
							mContext.getContentResolver().bulkInsert(GBContactsProvider.CONTENT_URI_FRIENDS, val);
						} else {
							logMessage(true, "There is no data to insert to DB!!!");
							mDataMgr.deleteFriend();
							mDataMgr.deleteFavoriteByOwner(mUserId);
						}
						mDataMgr.setContactsVersion(version);
						// The contact list held by ContactsMain is refreshed for the dialer after
						// the table changes.
						ContactsMain.getInstance().updateContactListForDialer(null, "dialtacts");
					} else {
						// Without an update tag, the code or a generic text becomes the logged
						// error. With another update value, a version equal to the stored one
						// means nothing to do, and a different one clears the friends and this
						// owner's favorites.
						if(update.equals("")){
							if(code.equals(""))
								error = "Unknown error!!!";
							else
								error = code;
						}
						else{
							if(version.equals(mDataMgr.getContactsVerion()))
								logMessage(true, "Contacts version is same. Do nothing!!!");
							else{
								logMessage(true, "Maybe there is no contacts in server!!!");
								mDataMgr.deleteFriend();
								mDataMgr.deleteFavoriteByOwner(mUserId);
							}
						}
						if(error != null)
							logMessage(true, error);
					}
				} else
					logMessage(true, "Server response is null!!!");
			}
			setFavorites();
			logMessage(true, "SyncContactsTask ended...");
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			logMessage(true, "SyncContactsTask started...");
			super.onPreExecute();
		}

		private class ContactInfo
		{
			int seq;
			String name;
			String telno;
			String ncode;
			String gcid;

			ContactInfo(int seq, String name, String telno, String ncode, String gcid)
			{
				this.seq = seq;
				this.name = name;
				this.telno = telno;
				this.ncode = ncode;
				this.gcid = gcid;
			}
		}
	}
}
