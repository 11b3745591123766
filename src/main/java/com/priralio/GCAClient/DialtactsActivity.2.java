package com.priralio.GCAClient;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;
import com.priralio.GCAClient.contacts.ContactsDataManager;
import com.priralio.GCAClient.contacts.ContactsSearchActivity;
import com.priralio.GCAClient.contacts.CountryDataManager;
import com.priralio.GCAClient.login.GBClientLoginActivity;
import com.priralio.GCAClient.service.CallServiceProxy;
import com.priralio.GCAClient.setting.GBClientMoreRechargeActivity;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.RearchChoiceListAdapter;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.ui.ClientPhoneApp;
import java.util.Timer;

/**
 * The home screen activity group. It takes view and list-item clicks, and it turns the server
 * replies delivered to the handlers below into dialogs and view updates on the main thread.
 */
public class DialtactsActivity extends ActivityGroup implements View.OnClickListener , AdapterView.OnItemClickListener
{
	private LinearLayout		mLoginBtn							= null;
	private TextView			mCurrentIdVal 						= null;

	/**
	 * Five favorite slots. These six arrays are parallel, indexed 0 to 4 by slot, and must keep
	 * the same length and order.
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

	
	private boolean				mFromSignup				= false;
	private boolean				mNoticeOpened			= false;
	private RearchChoiceListAdapter.ViewHolder mClickedViewHolder = null;
	
	private AppActivityManager  mActivityManager = AppActivityManager.getInstance();

    /**
     * Speed-call slot indexes run from 0 to 3. SPEEDCALL_TOTAL_INDEX is the slot count, 4, not an
     * index.
     */
    private final int SPEEDCALL_1               = 0;
    private final int SPEEDCALL_2               = 1;
    private final int SPEEDCALL_3               = 2;
    private final int SPEEDCALL_4               = 3;
    private final int SPEED_CALL_DATA_CONTROL   = 9000;
    private final int SPEEDCALL_TOTAL_INDEX     = 4;

    /**
     * A market: link to this app's own package page in the store.
     */
    private final String MARKET_URL = "market://details?id=com.priralio.GCAClient";
    private final String GBC_FB_URL = "http://social.example/app-page";

    private FrameLayout         mFrameLeft                  = null;
    private SlidingDrawer       mSlidingDrawer              = null;
    private LinearLayout        mSlidingContent             = null;
    
    private boolean             mIsResearchPopupOpened      = false;
    private RelativeLayout      mResearchPopup              = null;
    private Button              mResearchOkBtn              = null;
    
    Dialog                      mProgressDialog;
    ProgressDialog              mChargeRetryDialog          = null;

    private String              mSelectResearchData         = "";
    private boolean             mIsfistSeqNumnber           = false;
    
    private float               mCreditVal      = 0.0f;
    private float               mBonusPointVal  = 0.0f;
	private String              mUserId         = "";
	private String              mBannerUrl      = "";
		
	private TextView            mSmartFitNumber = null;
	
    final String[] infoProjection     = new String[] { /// current setting data column assign
        "user_id",
        "credit",
        "bonus_point"
    };
    
	final String[] PWProjection = new String[] { 
    	"user_password"
    };

    /**
     * Indexes into infoProjection. They must follow its column order: user_id is 0, credit is 1
     * and bonus_point is 2.
     */
    final int USER_ID_INDEX                 = 0;
    final int CREDIT_INDEX                  = 1;
    final int BONUS_POINT_INDEX             = 2;
	
	/**
	 * Message codes for mHandler, kept in one block starting at 4000 so they do not collide with
	 * the speed-call code 9000.
	 */
	private final int CONVERT_POINT           = 4000;
	private final int SERVER_TIME_OUT_MESSAGE = 4001;
	private final int CONVERT_POINT_FAIL_CODE1= 4002;
	private final int CONVERT_POINT_FAIL_CODE2= 4003;
	private final int CONVERT_POINT_FAIL_CODE3= 4004;
    private final int SLIDING_ANIMATE_OPEN      = 4005;
    private final int RETRY_CHARGE_DIG          = 4006;
    private final int RETRY_CHARGE_DIG_END      = 4007;
    private final int RETRY_CHARGE_DIG_END_POPUP = 4008;	
    
    private final int GET_OEM_POPUP             = 4009;
    private final int NOT_ENOUGH_CREDIT_POPUP   = 4010;
    private final int FREE_LOGIN_WANG_DIG       = 4011;
    private final int LOGIN_WANG_DIG            = 4012;
    
    private final int CHECK_PERMISSION_POP      = 4013;
	
	private boolean isForeground = false;
	/**
	 * Holds the what code of a dialog that arrived while the activity was not in the foreground,
	 * or 0 when none is pending. Only one is kept, so a later missed dialog overwrites an earlier
	 * one. Showing any gated dialog resets it to 0.
	 */
	private int mMissedDialog = 0;
	private int	mBackPressedCount = 0;
    private int mPrePosition = -1;

	private Context mContext = null;
	private String mBarcodeNum = "";
	private String mBarcodeMgrNum = "";
	private ImageView mBarcode_image = null;
	private TextView mBarcode_text= null;
	private ImageView mBarcode_mg_image = null;
	private TextView mBarcode_mg_text= null;
	private String mLoginPW = "";

	private Timer               backKeyTimer = null;

	private String              mRegId      = "";
	private String               m_Signature      = "";
	private String               m_SignedData      = "";

	
	/**
	 * Every dialog and UI step goes through this handler, keyed by the message's what code. It is
	 * built on the thread that creates the activity, which is the main thread, so its cases may
	 * touch views. The codes must stay distinct, and none may be 0, because mMissedDialog uses 0
	 * to mean that no dialog is pending.
	 */
	private Handler             mHandler        = new Handler()
	{

		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case CONVERT_POINT:
                    convertBonusPoint();
                    break;
				case SERVER_TIME_OUT_MESSAGE:
	                // The progress dialog of the pending request is closed before the error is
	                // shown, so no wheel is left spinning under the error dialog.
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
						
						
					// This dialog is shown only in the foreground; otherwise its code is kept in
					// mMissedDialog. The other failure and warning cases follow the same pattern.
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
				    // openSlidingDrawer() below has returned.
				    mHandler.sendEmptyMessage(SPEED_CALL_DATA_CONTROL);
	                ClientPhoneApp.getGaTracker().set("&cd", "HomeScreen");
	                openSlidingDrawer();
                    logMessage(true,"up_3!!!!");
				    break;
				
	            case RETRY_CHARGE_DIG:
	                // Kept in a field so that RETRY_CHARGE_DIG_END dismisses this same instance.
	                // That case expects this one to have run first.
	                mChargeRetryDialog = new ProgressDialog(DialtactsActivity.this, R.style.OnlyProgressWheel);
	                mChargeRetryDialog.setCancelable(false);
	                mChargeRetryDialog.setTitle(R.string.setting_notify);
	                mChargeRetryDialog.setMessage(getResources().getString(R.string.recharge_1st_fail_toast));
	                mChargeRetryDialog.setCancelable(false);
                    // Consumes only the first press of the search key while the retry wheel is up.
                    // Every other key, repeats included, falls through to the dialog's default
                    // handling. Because the dialog is not cancelable, back does not close it.
                    mChargeRetryDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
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

	            case RETRY_CHARGE_DIG_END:
	                // Assumes RETRY_CHARGE_DIG has already created mChargeRetryDialog.
	                mChargeRetryDialog.dismiss();
	                break;
	                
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
                    // Dismisses any progress dialog first, then reports that the restarted
                    // recharge is complete. The builder is never null here, so the popup is always
                    // shown.
                    if(rechargeUpPop != null)
                        rechargeUpPop.show();
                    
                    break;
                    
                    
                // Offers to import contacts. OK opens the contact search screen with the search
                // action, and cancel only closes the dialog.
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
                // Unlike the warning dialogs, this one is shown even while the activity is in the
                // background, and it is never recorded in mMissedDialog.
                case NOT_ENOUGH_CREDIT_POPUP :
                    logMessage(true,"NOT_ENOUGH_CREDIT_POPUP");
                    
                    AlertDialog.Builder notEnoughCreditPop = new AlertDialog.Builder(DialtactsActivity.this);
                    notEnoughCreditPop.setTitle(R.string.setting_notify);
                    notEnoughCreditPop.setIcon(R.drawable.ic_dialog_menu_generic);
                    notEnoughCreditPop.setMessage(R.string.free_login_not_enough_credit_popup);
                    notEnoughCreditPop.setCancelable(false);
                    // Switches to free login. The call service is unbound and the stored password
                    // cleared before the login screen starts. Every activity tracked by the
                    // manager is then finished. CLEAR_TOP with SINGLE_TOP reuses a login screen
                    // that is already on the stack instead of stacking a new one.
                    notEnoughCreditPop.setPositiveButton(R.string.login_login, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent freeLoginIntent = new Intent(DialtactsActivity.this, GBClientLoginActivity.class);
                            freeLoginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            CallServiceProxy.unbindCcpService();
							SettingUtil.setFreeLoginFlag(getBaseContext(), true);
							SettingUtil.setRegularMemberFlag(mContext, false);
                			
                			SettingUtil.setLoginStateFlag(mContext, true);
                			SettingUtil.setAutoLoginFlag(getBaseContext(), true);
                			SettingUtil.setUserPassword(mContext, "");	
                			startActivity(freeLoginIntent);
                			mActivityManager.finishAllActivity();
                        }
                    });
                    // Declining clears the free-login flag, so the member check will not open the
                    // recharge screen for this login.
                    notEnoughCreditPop.setNegativeButton(R.string.setting_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SettingUtil.setFreeLoginFlag(getBaseContext(), false);
                        }
                    });
                    
                    notEnoughCreditPop.show();
                    break;
                case FREE_LOGIN_WANG_DIG :
                    logMessage(true,"FREE_LOGIN_WARNING");
                    
                    AlertDialog.Builder freeLoginWarning = new AlertDialog.Builder(DialtactsActivity.this);
                    freeLoginWarning.setTitle(R.string.setting_notify);
                    freeLoginWarning.setIcon(R.drawable.ic_dialog_menu_generic);
                    freeLoginWarning.setMessage(R.string.free_login_popup_txt);
                    freeLoginWarning.setCancelable(false);
                    // Yes drops the regular account. The call service is unbound, the regular
                    // member flag and stored password are cleared, and auto login is set. Then the
                    // login screen opens and only this activity finishes. LOGIN_WANG_DIG below
                    // does the same with a different message.
                    freeLoginWarning.setPositiveButton(R.string.setting_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            
                            CallServiceProxy.unbindCcpService();

                            SettingUtil.setRegularMemberFlag(getBaseContext(), false);

                            SettingUtil.setLoginStateFlag(mContext, true);
                            SettingUtil.setAutoLoginFlag(getBaseContext(), true);
                            SettingUtil.setUserPassword(mContext, "");
                            
                            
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

                            SettingUtil.setRegularMemberFlag(getBaseContext(), false);

                            SettingUtil.setLoginStateFlag(mContext, true);
                            SettingUtil.setAutoLoginFlag(getBaseContext(), true);
                            SettingUtil.setUserPassword(mContext, "");
                            
                            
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
               case CHECK_PERMISSION_POP :
                    logMessage(false,"Show_CHECK_PERMISSION_POP");
                        if(isForeground)
                        {
                            // mPermissionDlg is a builder, so each show() creates a new dialog.
                            // This flag stops a second copy from stacking on one already shown.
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


	private Cursor mFavoriteCursor = null;

	private ContactsDataManager mDataMgr = null;
	private CountryDataManager mCountryMgr = null;
	private boolean mIsPermissionDlgShow = false;
	
	private AlertDialog.Builder mPermissionDlg = null;
	
    private boolean mIsFavoriteDeleteMode = false;

    // Result of the bonus point conversion request
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String code = msg.getData().getString("CODE");
            String detailCode = msg.getData().getString("DETAIL_CODE");
            String credit = msg.getData().getString("CREDIT");
            String point = msg.getData().getString("POINT");

            if(mProgressDialog != null) 
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();

            // On success, credit and bonus point are written to the row of mUserId, and the view
            // is redrawn from that row. Detail codes "1" to "3" each map to their own failure
            // dialog. Any other failure only closes the progress dialog.
            if(code.equals("success"))
            {
                ContentValues values = new ContentValues();
                values.put("credit", credit);
                values.put("bonus_point", point);
                mContext.getContentResolver().update(GBClientSettingDBProvider.CONTENT_URI_USERINFO, values,
                        "user_id = ?", new String[] { mUserId });
                refreshCreditView();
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

    private final Handler gcmRegihandler = new Handler() {
        public void handleMessage(Message msg) {
            // The registration result is only logged, and neither outcome changes any state.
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

            // RETRY_CHARGE_DIG_END has already been queued at this point, so the retry wheel
            // closes whether or not the charge succeeded. Only success writes the new balance and
            // shows the completion popup. Any other code ends silently.
            if(code.equals("success"))
            {
                logMessage(false, "recharge code :" + code);
                logMessage(true, "recharge Success");
                ContentValues values = new ContentValues();
                values.put("credit", credit);
                values.put("bonus_point", point);
                mContext.getContentResolver().update(GBClientSettingDBProvider.CONTENT_URI_USERINFO, values,
                        "user_id = ?", new String[] { mUserId });
                // The row is updated before the popup is queued, so the stored credit is already
                // current when the popup appears.
                mHandler.sendEmptyMessage(RETRY_CHARGE_DIG_END_POPUP);
            }
        }
    };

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

            // A notice is shown at most once per sequence number. Any seq that the data manager
            // already reports as shown is skipped.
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

    private final Handler ReseachHandler = new Handler() {
        public void handleMessage(Message msg) {
            String code = msg.getData().getString("CODE");

            if(mProgressDialog != null) 
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();

            // On success the research popup is shown with its OK button disabled, and
            // mIsResearchPopupOpened records that it is up.
            if(code.equals("success"))
            {
                mIsResearchPopupOpened = true;
                mResearchPopup.setVisibility(View.VISIBLE);
                mResearchOkBtn.setEnabled(false);
            }
        }
    };

    private final Handler ReseachAnswerHandler = new Handler() {
        public void handleMessage(Message msg) {
            String code = msg.getData().getString("CODE");

            if(mProgressDialog != null) 
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();

            // A successful answer hides the popup and stores the research flag as false. Any other
            // result shows the network error dialog instead.
            if(code.equals("success"))
            {
                SettingUtil.setResearchDone(mContext, false);
                mIsResearchPopupOpened = false;
                mResearchPopup.setVisibility(View.GONE);
            }
            else
            {
                mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
            }
        }
    };

    private final Handler IsRegularMember_handler = new Handler() {
        public void handleMessage(Message msg) {
            if(mProgressDialog != null) 
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();

            msg.getData().getString("CODE");
            String detailCode = msg.getData().getString("DETAIL_CODE");

            // A null detail code leaves the member flag and the screen untouched. Detail code "2"
            // clears the regular member flag, and any other value, including empty, sets it.
            if(detailCode != null)
            {
                // detail code "2" means the user is not a regular member
                if(!detailCode.equals("2"))
                    SettingUtil.setRegularMemberFlag(mContext, true);
                else
                    SettingUtil.setRegularMemberFlag(mContext, false);
            }

            if(detailCode != null)
            {
                if(!detailCode.equals(""))
                {
                    SettingUtil.setMemberDetailCode(mContext, detailCode);

                    if(SettingUtil.isGuestMode(mContext))
                    {
                        mLoginBtn.setVisibility(View.VISIBLE);
                        mCurrentIdVal.setVisibility(View.GONE);
                    }
                    else
                    {
                        mLoginBtn.setVisibility(View.GONE);
                        mCurrentIdVal.setVisibility(View.VISIBLE);

                        // The recharge screen opens once per free login, because the flag is
                        // cleared right after the screen is started.
                        if(SettingUtil.getFreeLoginFlag(mContext))
                        {
                            Intent rechargeIntent = new Intent(DialtactsActivity.this, GBClientMoreRechargeActivity.class);
                            rechargeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(rechargeIntent);
                            SettingUtil.setFreeLoginFlag(mContext, false);
                        }
                    }
                }
                else
                {
                    // An empty detail code is not saved. Instead the check is repeated with the
                    // stored push code and number, so each empty reply starts one more request.
                    checkRegularMember(SettingUtil.getServerPushNCode(mContext),
                            SettingUtil.getServerPushCtn(mContext));
                }
            }
        }
    };

    private final Handler barcodeHandler = new Handler() {
        public void handleMessage(Message msg) {
            // msg.obj must be a Bitmap, and a null obj leaves the barcode view as it was. The
            // number shown is read from mBarcodeNum when the message is handled. The same number
            // also fills mSmartFitNumber.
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

    private final Handler barcode_mg_Handler = new Handler() {
        public void handleMessage(Message msg) {
            // Same contract as barcodeHandler, but for the manager barcode and mBarcodeMgrNum.
            if(msg.obj != null)
            {
                Bitmap barcodeBitmap = (Bitmap) msg.obj;
                mBarcode_mg_image.setImageBitmap(barcodeBitmap);
                String barcodeMgrNum = mBarcodeMgrNum;
                mBarcode_mg_text.setText(barcodeMgrNum);
            }
        }
    };

	/**
	 * Android creates activities through a public no-argument constructor, so this one stays
	 * empty.
	 */
	public DialtactsActivity()
	{
	}

}
