/*
 * Keeps an in-memory copy of the contact list for dial-pad search and answers keypad-digit queries
 * against it, alongside static helpers for call state, activity launch and the soft keyboard. The
 * constructor runs init, which loads contacts on a background thread. Rows are deduplicated by
 * number into mContactListForDialer, then copied into mTotalListForDialer under the instance lock
 * that both synchronized search methods also take. A reload is requested through
 * updateContactListForDialer, which posts to mHandler1; completion is reported back through the
 * registered handler with message 10.
 */
package com.priralio.GCAClient.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.contacts.ContactsDataManager;
import com.priralio.GCAClient.contacts.CountryDataManager;
import com.priralio.GCAClient.contacts.ContactNameUtil;
import com.priralio.GCAClient.service.ClientManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class ContactsMain {

    public static final String CALL_PREV_ACTION = "com.priralio.GCAClient.intent.action.CALL_PRIVILEGED";

    public static final String MAAII_LOGCAT_ACTION_LOG_SAVE = "com.priralio.GCAClient.log.LOG_SAVE";

    public static final String CONTACTS_ACTION_GIVEME = "com.priralio.GCAClient.contacts.action.CT";
    public static final String CONTACTS_ACTION_HOME = "com.priralio.GCAClient.contacts.action.GIVEME_SEND_HOME";
    public static final String CONTACTS_ACTION_DIRECT = "com.priralio.GCAClient.contacts.action.GIVEME_SEND_DIRECT";
    public static final String CONTACTS_ACTION_SELECT = "com.priralio.GCAClient.contacts.action.GIVEME_SEND_SELECT";
    public static final String CONTACTS_ACTION_INVITE = "com.priralio.GCAClient.contacts.action.INVITE_FRIEND_HOME";
    public static final String CONTACTS_ACTION_MAIN = "com.priralio.GCAClient.contacts.action.SELECT_NATION";
    public static final String CONTACTS_ACTION_NONE = "com.priralio.GCAClient.contacts.action.GIVEME_SEND";

    public static boolean DEBUG = false;

    private ContentResolver mCResolver;
    private Context mContext;
    private ContactsDataManager mContactsDataManager;
    private CountryDataManager mCountryDataManager;

    /**
     * Set by each constructor call, so getInstance returns the most recently built instance, or
     * null before the first.
     */
    private static ContactsMain sSelf;

    private SEARCHMODE mSearchMode;

    public static enum SEARCHMODE {
        ALL, CONTACT, RECENT
    }

    public static enum UICALLSTATE {
        UICALL_STATE_IDLE, UICALL_STATE_VOIPCALL, UICALL_STATE_3GCALL
    }

    /**
     * Set true just before a new loader thread starts, so a loader still walking the cursor
     * returns at its next row and releases the mContactNumberMap lock; the new thread clears it
     * only once it holds that lock.
     */
    private volatile boolean mStopContactListThread = false;
    private String mLoginAccount = "";

    /**
     * Message codes handled by mHandler1: the first starts a reload, the second forwards
     * completion to the registered caller handler.
     */
    private final int HMSG_STAT_MAKE_LIST = 0x1000;
    private final int HMSG_STAT_MAKE_LIST_END = 0x2000;

    public class ContactInfoForDialer {
        public String contactName;
        public String contactDisplayNumber;
        public String contactDisplayNumberWithoutHypen;
        public String contactNumber;
        public String accountId;
        public String countyNumber;
        public int callLogSameNumberCount;
        public String numberFromName;
    }

    /**
     * Built by the loader thread; mTotalListForDialer is the copy the searches read, and it is
     * replaced only while holding the instance lock.
     */
    private ArrayList<ContactInfoForDialer> mContactListForDialer = new ArrayList<ContactInfoForDialer>();

    private ArrayList<ContactInfoForDialer> mTotalListForDialer = new ArrayList<ContactInfoForDialer>();

    /**
     * Maps each raw number to its position in mContactListForDialer; a later row whose number is
     * already present is skipped, so the first row for a number wins.
     */
    private HashMap<String, Integer> mContactNumberMap = new HashMap<String, Integer>();
    /**
     * Static, so the handler and state string registered through one instance are seen by every
     * instance.
     */
    private static Handler getHandler;
    private static String mContactsState;

    public ContactsMain(Context context) {
        mContext = context;
        sSelf = this;

        init();
    }

    /**
     * Starts a new thread on every call; the mContactNumberMap lock serializes the work, so two
     * quick reloads either run one after the other or the older one stops early.
     */
    private void loadContactList() {

            Thread t = new Thread(new Runnable() {

                public void run() {
                    synchronized (mContactNumberMap) {
                    mStopContactListThread = false;

                    // Only ALL and CONTACT rebuild from the data source; in RECENT the published
                    // list is refilled from whatever mContactListForDialer already holds.
                    if (mSearchMode == SEARCHMODE.ALL || mSearchMode == SEARCHMODE.CONTACT) {
                        mContactListForDialer.clear();
                        mContactNumberMap.clear();

                        Cursor cursor = mContactsDataManager.getFrends();


                        if (cursor != null) {
                            int nameIndex = cursor.getColumnIndex("name");
                            int numberIndex = cursor.getColumnIndex("number");
                            int countryNumber = cursor.getColumnIndex("nation_number");
                            int accountId = cursor.getColumnIndex("account_id");

                            int index = 0;

                            while (cursor.moveToNext()) {
                                // Abandons this load when a newer reload has been requested; the
                                // cursor must be closed here because the normal close below is
                                // skipped.
                                if (mStopContactListThread) {
                                    cursor.close();
                                    return;
                                }

                                String tempName = cursor.getString(nameIndex);
                                String displayNumber = cursor.getString(numberIndex);
                                String tempNumber = cursor.getString(countryNumber);
                                String tempAccountID = cursor.getString(accountId);

                                // Example: rows with numbers 12, 34, 12 produce the map {12→0,
                                // 34→1} and two entries; the third row is dropped.
                                if (mContactNumberMap.get(displayNumber) == null) {
                                    mContactNumberMap.put(displayNumber, index++);
                                    ContactInfoForDialer info = new ContactInfoForDialer();
                                    info.contactName = tempName;

                                    if (TextUtils.isEmpty(info.contactName)) {
                                        info.contactName = mContext.getString(R.string.contacts_unknown_name);
                                    }

                                    info.contactDisplayNumber = mCountryDataManager.getDisplayNumber(tempNumber, displayNumber);
                                    // Hyphens are stripped so typed digits can prefix-match a
                                    // formatted number, e.g. "12-34" becomes "1234".
                                    info.contactDisplayNumberWithoutHypen = info.contactDisplayNumber.replace("-", "");
                                    info.contactNumber = displayNumber;
                                    info.accountId = tempAccountID;
                                    info.countyNumber = tempNumber;

                                    // Always true after the unknown-name substitution above, so
                                    // every loaded entry gets its keypad string here.
                                    if (info.contactName != null && info.contactName.length() > 0) {
                                        info.numberFromName = getNumberFromName(info.contactName);
                                    }
                                    mContactListForDialer.add(info);
                                }
                            }
                            cursor.close();
                        }
                    }

                    // Holding the instance lock while clearing and refilling keeps the
                    // synchronized search methods from seeing an empty or half-copied list.
                    synchronized (ContactsMain.this) {
                    mTotalListForDialer.clear();

                    if (getHandler != null && mContactsState.equals("new")) {
                        // addAll returns false when the source list is empty, so no completion
                        // message is sent for an empty contact list.
                        if (mTotalListForDialer.addAll(mContactListForDialer)) {
                            if (mHandler1 != null) {
                                mHandler1.sendEmptyMessage(HMSG_STAT_MAKE_LIST_END);
                            }
                        }
                    } else {
                        mTotalListForDialer.addAll(mContactListForDialer);
                    }
                    }
                    }

                }
            });
            // Must happen before start so that an older loader sees it; see
            // mStopContactListThread.
            mStopContactListThread = true;
            t.start();
    }

    /**
     * Builds a keypad string with one character per name character. ASCII letters pass through
     * ContactNameUtil.toInitialConsonant and then englishLetterToDigit. Any other character, such
     * as a space, digit or other script, becomes "@". No digit query contains "@", so it splits
     * the string into separately matchable runs. The output length equals the input length.
     */
    private String getNumberFromName(String targetName) {
        String number = "";
        char letter;

        for (int i = 0; i < targetName.length(); i++) {
            letter = targetName.charAt(i);
            String initialConsonant = ContactNameUtil.toInitialConsonant(new String(new char[] {letter}));
            if ((letter >= 'a' && letter <= 'z') || (letter >= 'A' && letter <= 'Z')) {
                number += englishLetterToDigit(initialConsonant);
            } else {
                number += "@";

            }
        }

        return number;
    }

    private String koreanConsonantToDigit(String ini) {
        String digit = "";
        int initialCode = ini.charAt(0);

        switch (initialCode) {
            case '\u3141':
            case '\u3147':
                digit = "0";
                break;
            case '\u3131':
            case '\u3132':
            case '\u314b':
                digit = "4";
                break;
            case '\u3134':
            case '\u3139':
                digit = "5";
                break;
            case '\u3137':
            case '\u3138':
            case '\u314c':
                digit = "6";
                break;
            case '\u3142':
            case '\u3143':
            case '\u314d':
                digit = "7";
                break;
            case '\u3145':
            case '\u3146':
            case '\u314e':
                digit = "8";
                break;
            case '\u3148':
            case '\u3149':
            case '\u314a':
                digit = "9";
                break;
            case 42:
                digit = "*";
                break;
            case 35:
                digit = "#";
                break;
            default:
                digit = " ";
        }

        return digit;
    }

    /**
     * Maps the first character of ini to its phone-keypad digit for uppercase letters, e.g. "A" to
     * "2", "P" or "S" to "7", "W" to "9". "*" and "#" map to themselves, and any other character,
     * including a lowercase letter, yields a single space. ini must be non-empty.
     */
    private String englishLetterToDigit(String ini) {
        String digit = "";
        int initialCode = ini.charAt(0);

        switch (initialCode) {
            case 'A':
            case 'B':
            case 'C':
                digit = "2";
                break;
            case 'D':
            case 'E':
            case 'F':
                digit = "3";
                break;
            case 'G':
            case 'H':
            case 'I':
                digit = "4";
                break;
            case 'J':
            case 'K':
            case 'L':
                digit = "5";
                break;
            case 'M':
            case 'N':
            case 'O':
                digit = "6";
                break;
            case 'P':
            case 'Q':
            case 'R':
            case 'S':
                digit = "7";
                break;
            case 'T':
            case 'U':
            case 'V':
                digit = "8";
                break;
            case 'W':
            case 'X':
            case 'Y':
            case 'Z':
                digit = "9";
                break;
            case 42:
                digit = "*";
                break;
            case 35:
                digit = "#";
                break;
            default:
                digit = " ";
        }

        return digit;
    }

    /**
     * setFlags replaces any flags already on the intent; FLAG_ACTIVITY_NEW_TASK lets the launch
     * work from a non-Activity context.
     */
    public static void startActivityClearTop(Context context, Intent intent) {

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(intent);
    }

    /**
     * VoIP state is checked first, so while both a VoIP and a 3G call are active the result is
     * UICALL_STATE_VOIPCALL.
     */
    public static UICALLSTATE getCallState() {

        ClientManager.VoIPCALL_STATE voIPCallState = ClientManager.getVoIPCallState();
        if (voIPCallState != ClientManager.VoIPCALL_STATE.IDLE) {
            return UICALLSTATE.UICALL_STATE_VOIPCALL;
        }

        boolean bWeatherBroadCalling = ClientManager.is3GCallIdle();
        if (bWeatherBroadCalling == false) {
            return UICALLSTATE.UICALL_STATE_3GCALL;
        }

        return UICALLSTATE.UICALL_STATE_IDLE;
    }

    public static ContactsMain getInstance() {
        return sSelf;
    }

    /**
     * Runs from the constructor, where mHandler1 is already assigned because field initializers
     * run before the constructor body.
     */
    private void init() {
        mCResolver = mContext.getContentResolver();
        mContactsDataManager = new ContactsDataManager(mContext);
        mCountryDataManager = new CountryDataManager(mContext);
        // No other code here assigns mSearchMode, so loads take the CONTACT branch.
        mSearchMode = SEARCHMODE.CONTACT;
        loadContactList();
    }

    /**
     * Returns null for a null or empty query, otherwise a new list. An entry matches when its
     * hyphen-free number starts with the query or its keypad name string contains the query
     * anywhere.
     */
    public synchronized ArrayList<ContactInfoForDialer> getDialerSearchList(String target) {
        if (target == null || target.length() == 0) {
            return null;
        }

        // Removes every "*", not only the trailing one: "1*2*" becomes "12", while a lone "*"
        // stays as the query.
        if (target.length() > 1 && target.endsWith("*")) {
            target = target.replace("*", "");
        }
        ArrayList<ContactInfoForDialer> stringResult = new ArrayList<ContactInfoForDialer>();
        ArrayList<ContactInfoForDialer> contactResult = null;

        Iterator<ContactInfoForDialer> iter = mTotalListForDialer.iterator();
        ContactInfoForDialer info = null;

        while (iter.hasNext()) {
            info = iter.next();
            if (info.contactDisplayNumberWithoutHypen != null) {
                if (info.contactDisplayNumberWithoutHypen.startsWith(target)) {
                    stringResult.add(info);
                } else if (info.contactName != null) {
                    if (info.numberFromName != null) {
                        if (info.numberFromName.contains(target) == true) {
                            stringResult.add(info);
                        }
                    } else {
                        // Caches the keypad string on the shared entry so later queries skip
                        // recomputing it.
                        info.numberFromName = getNumberFromName(info.contactName);
                        if (info.numberFromName.contains(target) == true) {
                            stringResult.add(info);
                        }
                    }
                }
            }
        }

        contactResult = new ArrayList<ContactInfoForDialer>();
        ArrayList<ContactInfoForDialer> engResult = new ArrayList<ContactInfoForDialer>();
        ArrayList<ContactInfoForDialer> korResult = new ArrayList<ContactInfoForDialer>();

        // Names are non-null here because the loader substitutes a placeholder for empty names, so
        // the comparator never sees null.
        Collections.sort(stringResult, searchComparator);

        iter = null;
        iter = stringResult.iterator();

        // Group the sorted matches by the sort order range of their names
        while (iter.hasNext()) {
            info = null;

            info = iter.next();

            int order = ContactNameUtil.getSortOrder(info.contactName);

            // Bucket ranges: 0–19 first, 20–45 second, and any other value, including negatives,
            // last. Appending the buckets in turn keeps alphabetical order within each bucket,
            // e.g. sorted names with orders 30, 5, 60 come out as 5, 30, 60.
            if (order >= 0 && order <= 19) {
                contactResult.add(info);
            } else if (order >= 20 && order <= 45) {
                engResult.add(info);
            } else {
                korResult.add(info);
            }

        }

        iter = null;
        iter = engResult.iterator();

        while (iter.hasNext()) {
            info = null;
            info = iter.next();

            contactResult.add(info);
        }

        iter = null;
        iter = korResult.iterator();

        while (iter.hasNext()) {
            info = null;
            info = iter.next();

            contactResult.add(info);
        }

        return contactResult;
    }

    /**
     * Matches like getDialerSearchList, but requires equality with the whole hyphen-free number or
     * the whole keypad name string. Matches are returned in list order, without sorting or
     * grouping.
     */
    public synchronized ArrayList<ContactInfoForDialer> getSameContacthList(String target) {
        if (target == null || target.length() == 0) {
            return null;
        }

        if (target.length() > 1 && target.endsWith("*")) {
            target = target.replace("*", "");
        }
        ArrayList<ContactInfoForDialer> stringResult = new ArrayList<ContactInfoForDialer>();

        Iterator<ContactInfoForDialer> iter = mTotalListForDialer.iterator();
        ContactInfoForDialer info = null;

        while (iter.hasNext()) {
            info = iter.next();
            if (info.contactDisplayNumberWithoutHypen != null) {
                if (info.contactDisplayNumberWithoutHypen.equals(target)) {
                    stringResult.add(info);
                } else if (info.contactName != null) {
                    if (info.numberFromName != null) {
                        if (info.numberFromName.equals(target) == true) {
                            stringResult.add(info);
                        }
                    } else {
                        info.numberFromName = getNumberFromName(info.contactName);
                        if (info.numberFromName.equals(target) == true) {
                            stringResult.add(info);
                        }
                    }
                }
            }
        }

        return stringResult;
    }

    /**
     * Orders entries by name ignoring case, so "adam" and "Adam" compare as equal.
     */
    private static final Comparator<ContactInfoForDialer> searchComparator = new Comparator<ContactInfoForDialer>() {
        public int compare(ContactInfoForDialer c1, ContactInfoForDialer c2) {
            return c1.contactName.compareToIgnoreCase(c2.contactName);
        }
    };

    public void hideSoftKeyboard(View edittext) {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
    }

    public boolean isSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        return imm.isActive();
    }

    /**
     * Requires mContext to be an Activity, or the cast throws; it forces the keyboard open for
     * whichever view currently has focus.
     */
    public void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(((Activity) mContext).getCurrentFocus(), InputMethodManager.SHOW_FORCED);
    }

    /**
     * A null handler keeps the previously registered one, while callFrom is always replaced. The
     * reload starts on mHandler1's thread rather than the caller's.
     */
    public void updateContactListForDialer(Handler handler, String callFrom) {
        if(handler != null){
            getHandler = handler;
        }
        mContactsState = callFrom;
        mHandler1.sendEmptyMessage(HMSG_STAT_MAKE_LIST);
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs this object,
     * and both reload requests and completion forwarding run there.
     */
    private Handler mHandler1 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HMSG_STAT_MAKE_LIST:
                    loadContactList();
                    break;
                case HMSG_STAT_MAKE_LIST_END:
                    // Message 10 is the only signal the registered handler receives that
                    // mTotalListForDialer has been refreshed.
                    getHandler.sendEmptyMessage(10);
                    break;
                default:
                    break;
            }
        };
    };

}
