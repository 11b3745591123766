package com.priralio.GCAClient;

import android.Manifest;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.priralio.GCAClient.contacts.ContactsDataManager;
import com.priralio.GCAClient.contacts.ContactsSelectActivity;
import com.priralio.GCAClient.contacts.CountryDataManager;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.ui.CallLauncher;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Displays a dialer like interface to make outbound calls.
 */
public class DialtactsActivity extends ActivityGroup
        implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /** Context used for resources and settings. */
    private Context mContext;

    /** User ID. */
    private String mUserId;

    /** Index of the selected tab menu. */
    private static int mCurrentIndex = 0;
    
    /** Contacts data manager object. */
    private ContactsDataManager mDataMgr;
    
    /** Country data manager object. */
    private CountryDataManager mCountryMgr;

    /** Favorite contact list. */
    private Cursor mFavoriteCursor;

    private FrameLayout mFavoriteFrame[];
    private ImageView mFavoriteAdd[];
    private LinearLayout mFavoriteUserLayout[];
    private ImageView mFavoritePortrait[];
    private ImageView mFavoriteDelete[];
    private TextView mFavoriteName[];

    private boolean mIsFavoriteDeleteMode;

    /**
     * One view id per favorite slot, where the array index is the slot position.
     */
    private final int[] FAVORITE_FRAME_ID;
    private final int[] FAVORITE_ADD_ID;
    private final int[] FAVORITE_USER_LAYOUT_ID;
    private final int[] FAVORITE_PORTRAIT_ID;
    private final int[] FAVORITE_DELETE_ID;
    private final int[] FAVORITE_NAME_ID;
    
    private TextView ResearchQeustTxt;

    /**
     * These lists are shared with the parsers, which clear and refill them on every call and
     * return them directly.
     */
    ArrayList<RearchData> mRearchData = new ArrayList<RearchData>();
    ArrayList<RearchList> mRearchList = new ArrayList<RearchList>();
    ArrayList<RearchAnswerData> mRearchAnswerData = new ArrayList<RearchAnswerData>();
    /**
     * Set when the first survey sequence number is read, and cleared when that survey's closing
     * tag builds its record.
     */
    private boolean mIsfistSeqNumnber;
    private String mResearchSeqNo = null;
    private String mOfferType = null;
    private String mResearchAmount = null;

    /**
     * Counts how many runtime permission requests this activity has issued.
     */
    private int mCheckPermissionCount = 0;
    private TextView mResearchPopupTxt;
    /**
     * One result code read from an answer response.
     */
    public class RearchAnswerData{
	    private String code;
	    public RearchAnswerData(String code){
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
	 * The text of one answer option.
	 */
	public class RearchList{
	    private String answer;
	    public RearchList(String answer){
	        setAnswer(answer);
	    }
	    public String getAnswer() {
	        return answer;
	    }
	    public void setAnswer(String answer2) {
	        this.answer = answer2;
	    }
	}
	
	/**
	 * One parsed survey: result code, sequence number, offer type, amount, raw question text and
	 * the first answer segment.
	 */
	public class RearchData{
		String code;
		String seqnum;
		String offertype;
		String amount;
		String qest;
	    private String answer;
	    public RearchData(String code, String seqnum, String offertype, String amount, String qest, String answer){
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

    /**
     * Requests the first missing runtime permission and stores the grant
     * state of every permission checked up to that point.
     */
    private void checkAppPermissions() {

        // Permissions are checked in a fixed order, and only the first one that is missing is
        // requested. Grant states for permissions after it are left as previously stored until a
        // later call reaches them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionReadContacts = checkSelfPermission(Manifest.permission.READ_CONTACTS);
            if (permissionReadContacts != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {Manifest.permission.READ_CONTACTS};
                // Each permission uses its own request code from 0 to 7, so the result callback
                // can tell which one was answered.
                requestPermissions(permissions, 1);
                SettingUtil.setContactsPermission(mContext, false);
                mCheckPermissionCount++;
                return;
            }
            SettingUtil.setContactsPermission(mContext, true);

            int permissionCallPhone = checkSelfPermission(Manifest.permission.CALL_PHONE);
            if (permissionCallPhone != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.CALL_PHONE},
                        0);
                SettingUtil.setCallPhonePermission(mContext, false);
                mCheckPermissionCount++;
                return;
            }
            SettingUtil.setCallPhonePermission(mContext, true);

            int permissionStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionStorage != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
                SettingUtil.setStoragePermission(mContext, false);
                mCheckPermissionCount++;
                return;
            }
            SettingUtil.setStoragePermission(mContext, true);

            int permissionRecordAudio = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (permissionRecordAudio != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        3);
                SettingUtil.setRecordAudioPermission(mContext, false);
                mCheckPermissionCount++;
                return;
            }
            SettingUtil.setRecordAudioPermission(mContext, true);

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
                SettingUtil.setWifiStatePermission(mContext, false);
                mCheckPermissionCount++;
                return;
            }
            SettingUtil.setWifiStatePermission(mContext, true);

            int permissionWakeLock = checkSelfPermission(Manifest.permission.WAKE_LOCK);
            if (permissionWakeLock != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.WAKE_LOCK},
                        7);
                SettingUtil.setWakeLockPermission(mContext, false);
                // WAKE_LOCK is the last check, so no early return is needed here.
                mCheckPermissionCount++;
            } else {
                SettingUtil.setWakeLockPermission(mContext, true);
            }
        } else {
            // Below API level 23, permissions are granted at install time, and the stored grant
            // states are not touched.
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
     * Parses a survey response into mRearchData and mRearchList and updates the question and popup
     * views along the way. It returns the field list itself, which is cleared at the start of each
     * call. When an exception occurs, the list is returned with whatever was parsed before it.
     */
    private ArrayList<RearchData> parseResearchXml(InputStream in) {

		// "failure" stays the code unless the document supplies a code element.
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
            			// Each field starts as "" and is read only on its first occurrence. Later
            			// elements with the same name are skipped by the parser without consuming
            			// their text, so the values of the first survey stay in place.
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
            				SettingUtil.saveResearchAmount(mContext, mResearchAmount);
            			}
            			// Reads mOfferType, so offerType must appear before amount in the
            			// document. Offer type "1" uses the gift text and any other value uses the
            			// point text.
            			if(mOfferType.equals("1")){
            			    mResearchPopupTxt.setText(getResources().getString(R.string.research_gift_txt, mResearchAmount));
            			}else{
            			    mResearchPopupTxt.setText(getResources().getString(R.string.research_gift_point_txt, mResearchAmount));
            			}
                		logMessage(true, "amount :" + HA_amount);
                	} else if (tagName != null && tagName.equals("qest")) {
            			if(HA_ResearchQest != null && HA_ResearchQest.equals("")){
            				HA_ResearchQest = parser.nextText();
            				// The pattern "\\\\" matches a single backslash. The text between the
            				// first and second dots of the first segment is shown, so
            				// "1.Question\..." displays "Question". A question with no dot reaches
            				// the catch below.
            				String parts_test11[] = HA_ResearchQest.split("\\\\");
            		    	String qestParts[] = parts_test11[0].split("\\.");
            		    	if(parts_test11.length>0){
            		    	ResearchQeustTxt.setText(qestParts[1]);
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
               	    if( parser.getName().equals("srvy") ) {
						// The flag is set only by the first srvySeqNo and cleared here, so at most
						// one survey record and one option list are built per parse.
						if(mIsfistSeqNumnber == true) {
		                	mIsfistSeqNumnber = false;
				    	// Only the text before the first backslash is kept. It is split on '|'
				    	// into options of the form "n.text", and the text after the first dot
				    	// becomes one entry. For example, "1.Good|2.Bad" yields the options "Good"
				    	// and "Bad". An option without a dot ends parsing through the catch below.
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
     * Collects the text of every code element in document order into mRearchAnswerData. That
     * shared list is cleared first and returned itself. A parse exception leaves the codes read so
     * far.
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
    private void setFavorites2() {

        logMessage(true, "setFavorites()...");
        if (null == mDataMgr) {
            mDataMgr = new ContactsDataManager(this);
        }
        if (null == mCountryMgr) {
            mCountryMgr = new CountryDataManager(this);
        }
        // The previous cursor is closed before a new one is loaded, because this method runs again
        // after every add, delete and long press.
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
        // With no favorites there is nothing to delete, so delete mode is switched off.
        if (count <= 0) {
            mIsFavoriteDeleteMode = false;
        }

        // Five slots are allocated. Every FAVORITE_*_ID array must have no more than five entries,
        // or the loops below overflow.
        mFavoriteFrame = new FrameLayout[5];
        mFavoriteAdd = new ImageView[5];
        mFavoriteUserLayout = new LinearLayout[5];
        mFavoritePortrait = new ImageView[5];
        mFavoriteDelete = new ImageView[5];
        mFavoriteName = new TextView[5];

        for (int i = 0; i < FAVORITE_FRAME_ID.length; i++) {
            mFavoriteFrame[i] = (FrameLayout) findViewById(FAVORITE_FRAME_ID[i]);
            // Frames stay visible through index count, which covers the filled slots plus the next
            // one that holds the add button. With count 2, frames 0 to 2 are visible and frames 3
            // and 4 are invisible.
            if (i > count) {
                mFavoriteFrame[i].setVisibility(View.INVISIBLE);
            } else {
                mFavoriteFrame[i].setVisibility(View.VISIBLE);
            }
        }
        for (int i = 0; i < FAVORITE_ADD_ID.length; i++) {
            mFavoriteAdd[i] = (ImageView) findViewById(FAVORITE_ADD_ID[i]);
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
                            // The slot is identified by its view id and passed as favor_index, so
                            // the selection screen knows which position it fills.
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
                        for (idx = 0; idx < FAVORITE_PORTRAIT_ID.length; idx++) {
                            if (v.getId() == FAVORITE_PORTRAIT_ID[idx]) {
                                // Slot i shows cursor row i, so the clicked portrait's index is
                                // also the row to call.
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

                        // The nation number is prefixed and dashes are removed. For example, "82"
                        // and "10-1234-5678" give "821012345678".
                        String number = nationNumber + selectNumber;

                        number = number.replace("-", "");

                        CallLauncher.setCallAllowed(false);
                        CallLauncher.placeCall(DialtactsActivity.this,
                                0,
                                nationNumber, selectCountry, number, selectGcid);
                    }
                });
                // A long press switches every slot into delete mode by rebuilding the whole view
                // set.
                mFavoritePortrait[i].setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mIsFavoriteDeleteMode = true;
                        setFavorites2();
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
                            int inx = mFavoriteCursor.getColumnIndex("_id");
                            String contactId = mFavoriteCursor.getString(inx);
                            mDataMgr.deleteFavorite(contactId);
                            // The rebuild reopens the cursor, so slots shift to fill the gap.
                            // Delete mode stays on until no favorites remain.
                            setFavorites2();
                        }
                    });
                } else {
                    mFavoriteDelete[i].setVisibility(View.GONE);
                }
            }
        }
        for (int i = 0; i < FAVORITE_NAME_ID.length; i++) {
            mFavoriteName[i] = (TextView) findViewById(FAVORITE_NAME_ID[i]);
            if (i < count) {
                if (mFavoriteCursor != null) {
                    // Names are filled by stepping the fresh cursor forward from before its first
                    // row. This only works because nothing else has moved the cursor since it was
                    // loaded above.
                    mFavoriteCursor.moveToNext();

                    int idx = mFavoriteCursor.getColumnIndex("name");
                    String name = mFavoriteCursor.getString(idx);
                    // A favorite with an empty name shows the unknown-name text instead.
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
     * Returns to tab 0 by clearing the selection on all five tab views and selecting the first. It
     * does nothing when tab 0 is already current. mCurrentIndex is static, so its value is shared
     * by every instance.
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
}
