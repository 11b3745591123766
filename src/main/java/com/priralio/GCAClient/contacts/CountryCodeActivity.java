/*
 * Shows a list of country codes read from CountryDataManager, lets the user filter it with the
 * search box or jump to a letter with the index scrollbar, and on a tap puts the chosen row's
 * number, name and code into the result intent and finishes. Boolean intent extras read in
 * onCreate pick the query, the adapter setup, which header views show and whether rows can be
 * picked at all. mCursor is shared by every step: queryCursorForState replaces it and records
 * mCurrentState, and refreshCursor hands it to the adapter. The index popup is hidden one second
 * after showing by a Timer that posts to mTimerHandler, and onResume sends an app view to the
 * analytics tracker.
 */
package com.priralio.GCAClient.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.ui.ClientPhoneApp;
import com.priralio.GCAClient.ui.ContactsMain;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CountryCodeActivity extends Activity implements View.OnClickListener, TextWatcher {

    /**
     * Used both as the log tag and as the screen name set on the analytics tracker in onCreate.
     */
    private static final String TAG = CountryCodeActivity.class.getSimpleName();
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                         Defines, constants, variables, enums
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private CountryDataManager mCountryMgr;

    private ListView mCountryCodeList;
    private CountryCodeIndexAdapter mCountryCodeAdapter;

    private TextView mTitleTxt;
    private TextView mTTDescriptionTxt;

    private ImageView mBackBtn;

    private ContactsIndexScrollbar mIndexScrollbar;

    private RelativeLayout mRateTitleArea;

    private RelativeLayout mCreditGuideLayout;

    private ExEditText mSearchEdt;

    // indexScrollbar popup
    private RelativeLayout mIndexPopupLayout;
    private TextView mIndexPopupTxt;
    private TimerTask mInvisibleTimerTask;
    private Timer mInvisibleTimer;

    /**
     * Rows currently listed; item clicks and the initial lookup read it by list position, and
     * onDestroy closes it.
     */
    private Cursor mCursor;

    // 서치바 돋보기 아이콘
    private Drawable searchDrawable;
    // 서치바 X 아이콘
    private Drawable stopDrawable;

    // Search
    private final int TYPE_NORMAL = 0;
    private final int TYPE_SEARCH = 1;
    private final int TYPE_NORMAL_DIAL = 2;
    private final int TYPE_SEARCH_DIAL = 3;
    /**
     * Written only by queryCursorForState; the list touch listener routes events to the index
     * scrollbar only while this is TYPE_NORMAL.
     */
    private int mCurrentState = TYPE_NORMAL;
    /**
     * Last position reported by the index scrollbar; starting at -1 makes the first report always
     * count, and repeated reports of the same position are ignored.
     */
    private int mIndexScrollbarPosition = -1;
    /**
     * Compared with the box text in afterTextChanged so unchanged text triggers no new query; the
     * normal queries reset it to empty.
     */
    private String mSearchWord = "";
    /**
     * These flags come from the launching intent's extras and stay false when an extra is absent.
     */
    private boolean mFromDialer = false;
    private boolean mFromContacts = false;
    private boolean mFromCtn = false;
    private boolean mFromInformation = false;
    private boolean mOnlyTTAvailable = false;

    private Context mContext;

    private TextView mEmptyTxt;

    private SharedPreferences.Editor mSharedPreferencesEditor;
    private SharedPreferences mSharedPreferences;

    /**
     * If a tracking URI has this query parameter, its full campaign parameters are parsed;
     * otherwise only its authority is reported.
     */
    private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                          Private\protected methods
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 인덱싱 스크롤바에 의해서 매칭이 되는 국가 리스트 중 첫번째의 position이 나오도록 동작함.
     *
     * @param selectedInitial
     * @return int
     */
    private int findInitialPosition(int index, String selectedInitial) {

        // The caller must first move the cursor to its first row, as both callers do with
        // moveToFirst; the walk moves the cursor away and leaves it there.
        int countPosition = 0;

        String initial = "";

        int typeIndex = mCursor.getColumnIndex("type");
        int initialIndex = mCursor.getColumnIndex("initial");

        // A do-while reads the row the caller already moved to before advancing, so the first row
        // is checked too.
        do {
            // Rows whose type column is 1 are never compared with the initial, but they are still
            // counted below.
            if (mCursor.getInt(typeIndex) == 1) {
                ;
            } else {
                initial = mCursor.getString(initialIndex);
                if (initial != null && initial.length() >= 1) {
                    initial = initial.substring(0, 1);
                }

                // Matches on the first character only, e.g. an initial column of "KR" matches a
                // selected "K".
                if (initial.equals(selectedInitial)) {
                    return countPosition;
                }
            }

            // Every row adds one, skipped ones included, so the returned count is the list
            // position. For example, with a type-1 row at 0 and the first "A" row at 1, selecting
            // "A" returns 1.
            countPosition++;
        } while (mCursor.moveToNext());

        // Returned when no row starts with the selected initial; callers then neither show the
        // popup nor scroll.
        return -1;
    }

    private Cursor queryCursorForState(int state) {
        Cursor _cursor = null;

        // An unknown state leaves the cursor null but still records the state below.
        switch (state) {
            case TYPE_SEARCH:
                _cursor = mCountryMgr.getCountryCodesBySearchWord(mSearchWord);
                break;
            case TYPE_NORMAL:
                // The normal list is narrowed to the TT query when the caller asked for that.
                if (mOnlyTTAvailable) {
                    _cursor = mCountryMgr.getTTAvaliableCountryCodes();
                } else {
                    _cursor = mCountryMgr.getCountryCodes();
                }
                // The non-search states clear the stored word, so a later search compares against
                // empty text.
                mSearchWord = "";
                break;
            case TYPE_NORMAL_DIAL:
                _cursor = mCountryMgr.getCountryCodesDial();
                mSearchWord = "";
                break;
            case TYPE_SEARCH_DIAL:
                _cursor = mCountryMgr.getCountryCodesBySearchWordDial(mSearchWord);
                break;
        }

        mCurrentState = state;
        return _cursor;
    }

    private void showIndexPopup(String text, int position) {
        // Also serves as the cursor rewind that findInitialPosition needs.
        if (mCursor == null || !mCursor.moveToFirst()) {
            return;
        }

        // find initial position
        if (findInitialPosition(position, text) == -1) {
            return;
        }

        mIndexPopupTxt.setBackgroundDrawable(null);
        mIndexPopupTxt.setText(text);
        mIndexPopupLayout.setVisibility(View.VISIBLE);

        // Cancels the pending hide from an earlier letter so only the newest popup's delay counts.
        if (mInvisibleTimer != null) {
            mInvisibleTimer.cancel();
        }
        final Timer invisibleTimer = new Timer();
        mInvisibleTimer = invisibleTimer;
        // The task runs on the Timer's own thread, so it only sends a message to mTimerHandler,
        // which hides the view on the thread that created the handler; it then cancels its
        // one-shot timer.
        mInvisibleTimerTask = new TimerTask() {
            @Override
            public void run() {
                mTimerHandler.sendEmptyMessage(0);
                invisibleTimer.cancel();
            }
        };
        // The popup disappears 1000 ms after the last letter shown.
        mInvisibleTimer.schedule(mInvisibleTimerTask, 1000);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                                         Overrides
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SettingUtil.applyLocale(this);
        mContext = getBaseContext();
        mCountryMgr = new CountryDataManager(mContext);

        // Window features must be requested before setContentView, as the framework rejects them
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.country_code);

        Intent callerIntent = getIntent();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mSharedPreferencesEditor = mSharedPreferences.edit();
        // Defaults to true, so the credit guide counts as unseen until the flag is stored.
        boolean isFirstApproach = mSharedPreferences.getBoolean("isFirstapproachCountryCodeActivity", true);

        if (callerIntent != null) {
            mFromDialer = callerIntent.getBooleanExtra("fromDialer", false);
            mFromContacts = callerIntent.getBooleanExtra("fromContacts", false);
            mFromCtn = callerIntent.getBooleanExtra("fromCtn", false);
            mFromInformation = callerIntent.getBooleanExtra("fromInformation", false);
            mOnlyTTAvailable = callerIntent.getBooleanExtra("onlyTTAvailable", false);
        }

        LinearLayout titleBarBg = (LinearLayout) findViewById(R.id.title_bar);
        // The bitmap is stretched only by repeating it horizontally across the title bar; the
        // search bar below is drawn the same way.
        Bitmap titleBar = BitmapFactory.decodeResource(getResources(), R.drawable.top_bar);
        BitmapDrawable titleBarDrawable = new BitmapDrawable(titleBar);
        titleBarDrawable.setTileModeX(Shader.TileMode.REPEAT);
        titleBarBg.setBackgroundDrawable(titleBarDrawable);

        LinearLayout searchBarLayout = (LinearLayout) findViewById(R.id.country_code_search_layout);

        Bitmap searchBg = BitmapFactory.decodeResource(getResources(), R.drawable.search_bg);
        BitmapDrawable searchBarDrawable = new BitmapDrawable(searchBg);
        searchBarDrawable.setTileModeX(Shader.TileMode.REPEAT);
        searchBarLayout.setBackgroundDrawable(searchBarDrawable);

        mRateTitleArea = (RelativeLayout) findViewById(R.id.rate_title_area);
        mTitleTxt = (TextView) findViewById(R.id.title_text);
        mTTDescriptionTxt = (TextView) findViewById(R.id.tt_description_txt);
        mTTDescriptionTxt.setVisibility(View.GONE);

        // Information and dialer callers get the search bar and the rate header. A TT-only caller
        // gets neither, only the description text, and any other caller keeps the search bar but
        // not the rate header.
        if (mFromInformation || mFromDialer) {
            searchBarLayout.setVisibility(View.VISIBLE);
            mRateTitleArea.setVisibility(View.VISIBLE);
            mTitleTxt.setText(R.string.info_rates_btn);
        } else {
            if (mOnlyTTAvailable) {
                searchBarLayout.setVisibility(View.GONE);
                mRateTitleArea.setVisibility(View.GONE);
                mTitleTxt.setText(R.string.tt_country_code_title);

                mTTDescriptionTxt.setVisibility(View.VISIBLE);
                mTTDescriptionTxt.setText(Html.fromHtml(getString(R.string.tt_country_description)));
            } else {
                mRateTitleArea.setVisibility(View.GONE);
            }
        }

        mBackBtn = (ImageView) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);

        mCountryCodeList = (ListView) findViewById(R.id.country_code_list);

        // Dialer callers get the dial query; everyone else gets the normal one, which itself
        // checks the TT-only flag.
        if (mFromDialer)
            mCursor = queryCursorForState(TYPE_NORMAL_DIAL);
        else
            mCursor = queryCursorForState(TYPE_NORMAL);

        // The TT-only flag is checked first, so it wins over any other flag. After it,
        // information, dialer, contacts and ctn are tried in that order, and the first true one
        // picks the constructor.
        if (mOnlyTTAvailable) {
            mCountryCodeAdapter = new CountryCodeIndexAdapter(this, mCursor, true, false);
        } else {
            if (mFromInformation) {
                mCountryCodeAdapter = new CountryCodeIndexAdapter(this, mCursor, false, true);
            } else if (mFromDialer) {
                mCountryCodeAdapter = new CountryCodeIndexAdapter(this, mCursor, true, false, false);
            } else if (mFromContacts) {
                mCountryCodeAdapter = new CountryCodeIndexAdapter(this, mCursor, false, true, false);
            } else if (mFromCtn) {
                mCountryCodeAdapter = new CountryCodeIndexAdapter(this, mCursor, false, false, true);
            } else {
                mCountryCodeAdapter = new CountryCodeIndexAdapter(this, mCursor);
            }
        }

        mCountryCodeList.setAdapter(mCountryCodeAdapter);

        mCountryCodeList.setDivider(null);
        mCountryCodeList.setItemsCanFocus(false);

        // In TYPE_NORMAL without TT-only, each event goes to the index scrollbar first. If the
        // scrollbar consumes it, the list gets no scroll; otherwise the scrollbar shows during
        // down or move and hides on up. In every state a down or move hides the keyboard and
        // search cursor. Returning false lets the list handle the touch.
        mCountryCodeList.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean isIndexTouched = false;
                if (mCurrentState == TYPE_NORMAL && !mOnlyTTAvailable) {
                    if (mIndexScrollbar != null) {
                        isIndexTouched = mIndexScrollbar.dispatchTouchEvent(event);
                    }

                    if (isIndexTouched) {
                        return true;
                    }

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE: {
                            if (mIndexScrollbar != null) {
                                mIndexScrollbar.setIndexScrollVisible(View.VISIBLE);
                            }

                            if (mSearchEdt != null) {
                                ContactsMain.getInstance().hideSoftKeyboard(mSearchEdt);
                                mSearchEdt.setCursorVisible(false);
                            }
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            if (mIndexScrollbar != null) {
                                mIndexScrollbar.setIndexScrollVisible(View.GONE);
                            }
                            break;
                        }
                    }
                } else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE: {
                            if (mSearchEdt != null) {
                                ContactsMain.getInstance().hideSoftKeyboard(mSearchEdt);
                                mSearchEdt.setCursorVisible(false);
                            }
                            break;
                        }
                    }
                }

                return isIndexTouched;
            }
        });

        // Callers from the information screen get no click handler, so for them the list can only
        // be viewed.
        if (!mFromInformation) {
            mCountryCodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {

                    // The list position is used as the cursor row, since adapter and cursor share
                    // one row order.
                    mCursor.moveToPosition(position);
                    int codeIndex = mCursor.getColumnIndex("number");
                    int nameIndex = mCursor.getColumnIndex("name");
                    int isoIndex = mCursor.getColumnIndex("code");

                    // The launching intent is reused as the result, so its original extras are
                    // returned along with number, name and code.
                    Intent result = getIntent();
                    String code = null;
                    String name = null;
                    String iso = null;

                    code = mCursor.getString(codeIndex);
                    name = mCursor.getString(nameIndex);
                    iso = mCursor.getString(isoIndex);

                    result.putExtra("number", code);
                    result.putExtra("name", name);
                    result.putExtra("code", iso);

                    setResult(RESULT_OK, result);
                    finish();
                }
            });
        }

        // setting index scroll bar.
        if (mIndexScrollbar == null) {
            // Created only once; it is attached to the list and takes its letters from a string
            // resource.
            mIndexScrollbar = new ContactsIndexScrollbar(mContext, mCountryCodeList, R.string.country_code_initial);
            mIndexScrollbar.setIndexScrollListener(new ContactsIndexScrollbar.OnSelectedIndexScrollListener() {
                @Override
                public void onSelectedIndexScroll(int position, String index) {
                    if (mIndexScrollbarPosition != position) {
                        mIndexScrollbarPosition = position;
                        // display index popup
                        showIndexPopup(index, position);

                        // showIndexPopup has already walked the cursor, so it is rewound before
                        // the second lookup.
                        if (mCursor == null || !mCursor.moveToFirst()) {
                            return;
                        }

                        int firstPosition = findInitialPosition(position, index);

                        if (firstPosition != -1) {
                            mCountryCodeList.setSelection(firstPosition);
                        }
                    }
                }
            });
        }

        // Search Service #####
        mSearchEdt = (ExEditText) findViewById(R.id.search_et);
        mSearchEdt.addTextChangedListener(this);
        mSearchEdt.setCursorVisible(false);

        // A tap on the right-hand clear icon empties the box; setText already runs
        // afterTextChanged, and refreshCursor queries the full list again. The event is then
        // turned into a cancel and false is returned, so the text box does not treat it as a
        // normal tap.
        mSearchEdt.setOnTouchListener(new RightDrawableOnTouchListener(mSearchEdt) {
            @Override
            public boolean onDrawableTouch(final MotionEvent event) {
                mSearchEdt.setText("");
                refreshCursor();
                event.setAction(MotionEvent.ACTION_CANCEL);
                return false;
            }
        });

        searchDrawable = (getResources().getDrawable(R.drawable.address_research_icon));
        stopDrawable = (getResources().getDrawable(R.drawable.stop_icon));

        // setCompoundDrawables draws with the bounds set on each drawable, so the intrinsic size
        // is set here first.
        searchDrawable.setBounds(0, 0, searchDrawable.getIntrinsicWidth(), searchDrawable.getIntrinsicHeight());
        stopDrawable.setBounds(0, 0, stopDrawable.getIntrinsicWidth(), stopDrawable.getIntrinsicHeight());

        // Only the search icon shows at first; afterTextChanged adds the clear icon when text is
        // entered.
        mSearchEdt.setCompoundDrawables(searchDrawable, null, null, null);
        if (mSearchEdt != null) {
            ContactsMain.getInstance().hideSoftKeyboard(mSearchEdt);
            mSearchEdt.setCursorVisible(false);
        }
        // #####

        mIndexPopupLayout = (RelativeLayout) findViewById(R.id.index_popup_layout);
        mIndexPopupTxt = (TextView) findViewById(R.id.index_popup_text);

        mCreditGuideLayout = (RelativeLayout) findViewById(R.id.credit_guide_container);
        Button closeBtn = (Button) findViewById(R.id.button_close);
        closeBtn.setOnClickListener(this);

        // The credit guide opens by itself only on the first dialer visit; the flag is cleared and
        // committed right away, so it will not open again.
        if (mFromDialer && isFirstApproach) {
            mCreditGuideLayout.setVisibility(View.VISIBLE);
            mSharedPreferencesEditor.putBoolean("isFirstapproachCountryCodeActivity", false);
            mSharedPreferencesEditor.commit();
        }

        mEmptyTxt = (TextView) findViewById(R.id.empty);
        mEmptyTxt.setVisibility(View.GONE);


        // Names the screen on the tracker; onResume then sends the app view under this name.
        ClientPhoneApp.getGaTracker().set("&cd", TAG);
    }

    @Override
    protected void onDestroy() {
        // The adapter is detached from the cursor and the list before the cursor is closed, so no
        // view reads a closed cursor.
        if (mCountryCodeAdapter != null) {
            mCountryCodeAdapter.changeCursor(null);
            mCountryCodeAdapter = null;

            mCountryCodeList.setAdapter(null);
        }

        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.button_close:
                mCreditGuideLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // From Lollipop on, a dialog with a single guide item is shown instead of a menu, and
        // false is returned so no options menu appears; older versions inflate the XML menu.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ContactsAddBtnItem[] contactsAddItems = new ContactsAddBtnItem[1];
            contactsAddItems[0] = new ContactsAddBtnItem(getString(R.string.country_code_option_menu_guide_title));
            MenuClickAdapter adapter = new MenuClickAdapter(this, contactsAddItems);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: {
                            mCreditGuideLayout.setVisibility(View.VISIBLE);
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
            alertDialog.show();
            return false;
        } else {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.country_code_option_menu, menu);
            return true;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The same dialog appears here from Lollipop on. Older versions rebuild the menu, listing
        // the guide item only while the guide is hidden and the rate header is visible, which
        // happens only for information and dialer callers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ContactsAddBtnItem[] contactsAddItems = new ContactsAddBtnItem[1];
            contactsAddItems[0] = new ContactsAddBtnItem(getString(R.string.country_code_option_menu_guide_title));
            MenuClickAdapter adapter = new MenuClickAdapter(this, contactsAddItems);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: {
                            mCreditGuideLayout.setVisibility(View.VISIBLE);
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
            alertDialog.show();
            return false;
        } else {
            menu.clear();
            // Cleared first so the item is never added twice when the menu is prepared again.
            if (mCreditGuideLayout.getVisibility() != View.VISIBLE && mRateTitleArea.getVisibility() == View.VISIBLE) {
                MenuInflater menuInflater = getMenuInflater();
                menuInflater.inflate(R.menu.country_code_option_menu, menu);
            }
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.use_guide:
                mCreditGuideLayout.setVisibility(View.VISIBLE);
                break;
        }
        // Every item counts as handled, including unknown ids.
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on key down by calling onBackPressed directly, and that event is not
        // passed on; the matching key up and all other keys go to the normal dispatch.
        boolean dispatch = true;

        switch (event.getKeyCode()) {

            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    super.onBackPressed();
                    dispatch = false;
                }

                break;
        }

        if (dispatch) {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    /**
     * 검색 기능에 따른 결과 Cursor 변경.
     */
    private void refreshCursor() {

        // A non-empty word runs a search query, choosing the dial version for dialer callers. The
        // empty-list message shows only when that search returns zero rows.
        if (mSearchWord != null && mSearchWord.length() > 0) {

            if (mFromDialer) {
                mCursor = queryCursorForState(TYPE_SEARCH_DIAL);
            } else {
                mCursor = queryCursorForState(TYPE_SEARCH);
            }

            if (mCursor.getCount() > 0) {
                mEmptyTxt.setVisibility(View.GONE);
            } else {
                mEmptyTxt.setVisibility(View.VISIBLE);
            }

            // The adapter reached through getInstance is told whether the rows come from a search;
            // the empty branch clears it again.
            CountryCodeIndexAdapter.getInstance().setmFromSearch(true);
        } else {
            if (mFromDialer) {
                mCursor = queryCursorForState(TYPE_NORMAL_DIAL);
            } else {
                mCursor = queryCursorForState(TYPE_NORMAL);
            }
            mEmptyTxt.setVisibility(View.GONE);
            CountryCodeIndexAdapter.getInstance().setmFromSearch(false);
        }

        // The new cursor is handed to the adapter only if one exists, and the list is redrawn.
        if (mCountryCodeAdapter != null) {
            mCountryCodeAdapter.changeCursor(mCursor);
            mCountryCodeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Text 내용이 변경될때마다 호출된다.
     *
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Returns early when the text matches the stored word, so a repeated identical text does
        // not query again.
        String beforeSearchWord = mSearchWord;
        if (beforeSearchWord.equals(s.toString())) {
            return;
        }

        mSearchWord = s.toString();

        // The right-hand clear icon is shown only while there is text, which is what
        // RightDrawableOnTouchListener checks on each touch.
        if (mSearchWord != null && mSearchWord.length() > 0) {

            mSearchEdt.setCompoundDrawables(searchDrawable, null, stopDrawable, null);
        } else {
            mSearchEdt.setCompoundDrawables(searchDrawable, null, null, null);
        }

        refreshCursor();
    }

    /**
     * EditText 입력시 text 변화에 따라 호출된다.
     *
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence,
     * int, int, int)
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * EditText 입력시 text 변화에 따라 호출된다.
     *
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int,
     * int, int)
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The launching intent's data URI, if any, is logged and turned into referral fields for
        // the app view.
        Intent intent = getIntent();
        Uri trackingUri = intent.getData();
        printLog(false, "Tracking_URL : " + trackingUri);
        ClientPhoneApp.getGaTracker().send(MapBuilder.createAppView().setAll(getReferrerMapFromUri(trackingUri)).build());
    }

    /**
     * Builds the referral map: with a utm_source parameter the whole URI is parsed for campaign
     * fields. Without one, the URI authority becomes the source with medium "referral", and a null
     * URI or missing authority gives an empty map.
     */
    Map<String, String> getReferrerMapFromUri(Uri uri) {
        MapBuilder paramsBuilder = new MapBuilder();

        // If no source parameter, set authority to source and medium to "referral".
        if (uri != null) {
            if (uri.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null) {
                paramsBuilder.setCampaignParamsFromUrl(uri.toString());
            } else {
                String authority = uri.getAuthority();
                if (authority != null) {
                    paramsBuilder.set("&cm", "referral");
                    paramsBuilder.set("&cs", authority);
                }
            }

            return paramsBuilder.build();
        }
        return paramsBuilder.build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        printLog(true, "onStart()...");
    }

    /**
     * Passes the level flag, TAG and text to LogHelper; onStart uses the warning level and
     * onResume does not.
     */
    private static void printLog(boolean isWarningLevel, String printData) {
        LogHelper.logMessage(isWarningLevel, TAG, printData);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hides the keyboard and search cursor when the screen is left, as is done on list
        // touches.
        if (mSearchEdt != null) {
            ContactsMain.getInstance().hideSoftKeyboard(mSearchEdt);
            mSearchEdt.setCursorVisible(false);
        }
    }

    /**
     * Backs the Lollipop guide dialog: rows use the platform dialog item layout, and getView
     * restyles its text view and sets the text from the item array by position.
     */
    class MenuClickAdapter extends ArrayAdapter<ContactsAddBtnItem> {
        private ContactsAddBtnItem[] mAddBtnItem;

        public MenuClickAdapter(Context context, ContactsAddBtnItem[] items) {
            super(context, android.R.layout.select_dialog_item, android.R.id.text1, items);
            setmAddBtnItem(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = super.getView(position, convertView, parent);

            TextView tv = (TextView) view.findViewById(android.R.id.text1);
            tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.more_information_btn_color));
            tv.setText(getmAddBtnItem()[position].text);
            tv.setEnabled(true);
            // The text view is made non-clickable so a tap reaches the dialog's item click
            // listener, which gives index 0 for the guide.
            tv.setClickable(false);
            tv.setTextColor(getResources().getColorStateList(R.color.more_common_btn_text_color));

            return view;
        }

        public ContactsAddBtnItem[] getmAddBtnItem() {
            return mAddBtnItem;
        }

        public void setmAddBtnItem(ContactsAddBtnItem[] mAddBtnItem) {
            this.mAddBtnItem = mAddBtnItem;
        }
    }

    /**
     * Model of add button item.
     */
    class ContactsAddBtnItem {
        /**
         * Read directly by MenuClickAdapter, which can reach this private field because both are
         * inner classes of the activity.
         */
        private final String text;

        public ContactsAddBtnItem(String txt) {
            this.text = txt;
        }
    }

    private abstract class RightDrawableOnTouchListener implements View.OnTouchListener {

        /**
         * Holds the right-hand compound drawable (index 2) as it is at each touch.
         * While it is null, taps never count as an icon touch.
         */
        Drawable drawable;
        /**
         * Slack in pixels added around the icon's box, so taps just outside it still count.
         */
        private int fuzz = 10;

        public RightDrawableOnTouchListener(TextView view) {
            super();
            final Drawable[] drawables = view.getCompoundDrawables();
            // Because only the search icon is set when this listener is built, this usually starts
            // out null; onTouch reads it again on each touch.
            if (drawables != null && drawables.length == 4)
                this.drawable = drawables[2];
        }

        /*
         * (non-Javadoc)
         * @see android.view.View.OnTouchListener#onTouch(android.view.View,
         * android.view.MotionEvent)
         */
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // Any touch on the box shows the text cursor again, which the list touch listener
            // hides.
            mSearchEdt.setCursorVisible(true);
            // Read again on each touch because afterTextChanged adds or removes the clear icon as
            // the text changes.
            this.drawable = ((TextView) v).getCompoundDrawables()[2];

            if (event.getAction() == MotionEvent.ACTION_UP && drawable != null) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                final Rect bounds = drawable.getBounds();
                // x must lie from the right edge minus icon width minus fuzz up to the right edge
                // minus right padding plus fuzz. For example, with a right edge of 500, an icon 40
                // wide and padding 10, that gives 450 to 500. y must lie within the padded height,
                // plus or minus fuzz.
                if (x >= (v.getRight() - bounds.width() - fuzz) && x <= (v.getRight() - v.getPaddingRight() + fuzz)
                        && y >= (v.getPaddingTop() - fuzz) && y <= ((v.getHeight() - v.getPaddingBottom()) + fuzz)) {
                    // Only a lift inside the icon area reaches the subclass, and its result is
                    // returned.
                    return onDrawableTouch(event);
                }
            }
            return false;
        }

        public abstract boolean onDrawableTouch(final MotionEvent event);
    }

    // Hides the index popup when the timer fires.
    private Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message code is ignored, so any message sent here hides the popup.
            switch (msg.what) {
                default:
                    break;
            }
            mIndexPopupLayout.setVisibility(View.GONE);
        }
    };
}
