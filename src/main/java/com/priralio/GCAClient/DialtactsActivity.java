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

/**
 * Also acts as its own click and list-item listener, so one instance receives the clicks of every
 * view it registers.
 */
public class DialtactsActivity extends ActivityGroup implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Non-static inner classes, so each instance keeps a reference to the enclosing activity and
     * can only be created through one.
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
     * Only the answer goes through accessors; the other fields are package-private and read
     * directly.
     */
    public class RearchData {
        private String answer;
        String code;
        String seqnum;
        String offertype;
        String amount;
        String qest;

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
 
	private LinearLayout mLoginBtn;
    private Button mFaceBookLikeBtn;

    private static final String TAG = "DialtactsActivity";

    /**
     * Standard campaign-source parameter key used in tracking query strings.
     */
    private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
    
    /** permission request codes */
    private static final int REQUEST_CONTACTS = 0;
    /**
     * Must differ from REQUEST_CONTACTS so the result callback can tell the two permission
     * requests apart.
     */
    private static final int REQUEST_RECHARGE = 1;

    private static final int FAVORITE_ITEM_COUNT = 5;

    /** string constants */
    private static final String SLIDING_DRAW_TAG = "HomeScreen";
    private static final byte FLAG_FINISH = 1;
	/**
	 * Tab indices run 0 to 4 and must stay distinct; they are public so other classes can name a
	 * tab.
	 */
	public static final int TAB_INDEX_DIALER = 0;
    public static final int TAB_INDEX_CONTACTS = 1;	
    public static final int TAB_INDEX_RECENT = 2; 
    public static final int TAB_INDEX_MORE = 3; 
    /** Gift menu */
    public static final int TAB_INDEX_GIFT = 4;

    /**
     * Taken from a shared singleton at field initialisation, before any lifecycle callback runs.
     */
    private AppActivityManager mActivityManager = AppActivityManager.getInstance();
    private int mCheckPermissionCount = 0;
    private int mRequestPermissionCount = 0;

    private Context mContext;
    private LinearLayout mCoverView;
    private LinearLayout mDialBottomBar;
    private ImageView mFirstSignUpPopupImage;
    private Bitmap mMainImage;
    private AlertDialog.Builder mPermissionDlg;

    private LinearLayout mSlidingContent;
    private ImageView mMypageBtn;
    private LinearLayout mInviteFriendBtn;
    private Button mGetPointbtn;
    private Button mGetPointClosBtn;
    private boolean  mGetPonintOpened;
    
    private LinearLayout mHelpdlg;
    private ImageView mRechargeBtn;
    private ImageView mGivemebtn;
    private Button mResearchOkBtn;
    private Button mResearchCloseBtn;
    private String mOfferType;
    private RearchChoiceListAdapter mRearchChoiceListAdapter;
    
    private boolean mHelpOpened;
    private Button mBPHelpCloseBtn;
    private ImageView mHandle;

    private ScrollView mScroll;
    private LinearLayout mClosedBannerArea;
    private CheckBox mNeverSeeAgainCheckbox;
    private LinearLayout mBannerTxtArea;
    private ListView mListView;
    /**
     * Static, so the selected tab is shared by every instance and survives recreation of this
     * activity within the same process; it starts on the dialer tab.
     */
    private static int mCurrentIndex = TAB_INDEX_DIALER;

    private boolean mNoticeOpened;
    private boolean mNeedNotice;
    private boolean mNeedRecharge;
    private boolean mNeedNoti;
    private boolean mIsResearchPopupOpened;
    private boolean mIsfistSeqNumnber;
    private TextView mBannerTxt;
    private TextView mBannerCreditVal;
    private TextView mBannerPointVal;
    private FrameLayout mFrameLeft;

    private SlidingDrawer mSlidingDrawer;

    private TextView ResearchQeustTxt;
    private TextView mResearchPopupTxt; 
    private RelativeLayout mResearchPopup; 
    private String mBannerUrl;
    private String m_SignedData;
    private String m_Signature;
        
    private String mSelectResearchData;
    private String mResearchSeqNo;
    private String mResearchAmount;
    private TextView mCurrentIdVal;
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
    
    private TextView mSmartFitNumber;
    private ProgressBar mBonusPointProgressBar;
    private TextView mPercentValue;
        
    private TextView mBarcode_mg_text;
    private ImageView mBarcode_mg_image;
    private ImageView mBarcode_cvs_image;
    private TextView mBarcode_cvs_text;
    private TextView mBPHelpTitle;
    private TextView mBPHelpDescriptionText;
    private TextView mBPHelpDescriptionText1;
    private TextView mBPHelpDescriptionText2;
    private TextView mBPHelpDescriptionText3;
    private TextView mBPHelpDescriptionText4;
     
    private static final int QUERY_LIFELOG_NEWCOUNT_TOKEN = 100;
    
    private String mUserId;
    private float mBonusPointVal;
    private float mCreditVal;
    private TextView mBarcode_text;
    private ImageView mBarcode_image;
    private Button mAppReviewBtn;
    private ImageView mGiftBtn;
    private ImageView mChangeBtn;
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
     */
    ArrayList<RearchData> mRearchData = new ArrayList<RearchData>();
    ArrayList<RearchList> mRearchList = new ArrayList<RearchList>();
    ArrayList<RearchAnswerData> mRearchAnswerData = new ArrayList<RearchAnswerData>();
    
    /**
     * No parameters, progress values or result; the tasks work only through side effects.
     */
    AsyncTask<Void, Void, Void> mRegisterTask;
    AsyncTask<Void, Void, Void> mUnregisterTask;

    /**
     * Null until filled, so any reader must check for null before indexing.
     */
    private String[] mSpeedCallNumber = null;
    private String[] mTempSpeedCallNumber = null;
    private String[] mSpeedCallCountryNumber = null;
    private String[] mSpeedCallCountryCode = null;
    private String[] mSpeedCallName = null;
    private boolean mIsPermissionDlgShow = false;
   
    /**
     * Blank finals must be assigned exactly once while an instance is constructed and cannot
     * change afterwards, so every message and popup code stays fixed for the activity's lifetime.
     */
    private final int SPEEDCALL_1;
    private final int SPEEDCALL_2;
    private final int SPEEDCALL_3;
    private final int SPEEDCALL_4;
    private final int SPEED_CALL_DATA_CONTROL;
    private final int SPEEDCALL_TOTAL_INDEX;
    
    private final String MARKET_URL;
    private final String GBC_FB_URL;
    
    private final int CONVERT_POINT;
    private final int SERVER_TIME_OUT_MESSAGE;
    private final int CONVERT_POINT_FAIL_CODE1;
    private final int CONVERT_POINT_FAIL_CODE2;
    private final int CONVERT_POINT_FAIL_CODE3;
    private final int SLIDING_ANIMATE_OPEN;
    private final int RETRY_CHARGE_DIG;
    private final int RETRY_CHARGE_DIG_END;
    private final int RETRY_CHARGE_DIG_END_POPUP;
    private final int GET_OEM_POPUP;
    private final int NOT_ENOUGH_CREDIT_POPUP;
    private final int FREE_LOGIN_WANG_DIG;
    private final int LOGIN_WANG_DIG;
    private final int CHECK_PERMISSION_POP;
    
    Dialog mProgressDialog;
    ProgressDialog mChargeRetryDialog;
    private String mBarcodeNum;
    
    private Cursor mFavoriteCursor;
    private ImageView[] mFavoritePortrait;
    private LinearLayout[] mFavoriteUserLayout;
    private TextView[] mFavoriteName;
    private ImageView[] mFavoriteAdd;    
    private ImageView[] mFavoriteDelete;
    private FrameLayout[] mFavoriteFrame;

    private ContactsDataManager mDataMgr;
    private CountryDataManager mData;
    private CountryDataManager mCountryMgr;
    private boolean mIsFavoriteDeleteMode;
    private int mMissedDialog;
    private int mBackPressedCount;
    
    /**
     * Only the array references are final; the elements inside these id tables can still be
     * overwritten.
     */
    private final int[] FAVORITE_FRAME_ID;
    private final int[] FAVORITE_ADD_ID;
    private final int[] FAVORITE_USER_LAYOUT_ID;
    private final int[] FAVORITE_PORTRAIT_ID;
    private final int[] FAVORITE_DELETE_ID;
    private final int[] FAVORITE_NAME_ID;
 
    private int mPrePosition;
    
    private String mBarcodeMgrNum;
    private String mLoginPW;
    private Timer backKeyTimer;
    private String mRegId;
    
    final String[] infoProjection;
    
    final String[] PWProjection;
    
    final int USER_ID_INDEX;
    final int CREDIT_INDEX;
    final int BONUS_POINT_INDEX;
    
    private boolean mFromSignup;
    private boolean isForeground;
    
    private RearchChoiceListAdapter.ViewHolder mClickedViewHolder;  
    /** Global handler */
    private Handler mHandler;

    /**
     * Final references, so each handler stays the same object for the life of the activity.
     */
    private final Handler handler;
    private final Handler gcmRegihandler;
    private final Handler rechargeHandler;
    /**
     * Not final, unlike the neighbouring handlers, so these two can be replaced after
     * construction.
     */
    private Handler NoticeHandler;
    private Handler PointHandler;
    private final Handler ReseachHandler;
    private final Handler ReseachAnswerHandler;
    private final Handler IsRegularMember_handler;
    private final Handler barcodeHandler;
    private final Handler barcode_mg_Handler;
}
