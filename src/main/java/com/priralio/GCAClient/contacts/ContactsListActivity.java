/*
 * Shows the signed-in user's stored friend contacts as an indexed, searchable list and lets the
 * user open, add, import, delete one or delete all of them. onCreate reads the user id and
 * password from the settings provider, loads a cursor from ContactsDataManager and picks the list
 * layout or the empty layout. A ContentObserver on the friends URI reloads that cursor whenever
 * the table changes. Typing in the search box runs afterTextChanged, applySearchFilter and
 * queryCursor, which swap the cursor inside the list adapter. Deletion posts a request from
 * DeleteTask or DeleteAllTask; their onPostExecute parses the returned XML address list, rebuilds
 * the local friends table while keeping matching favorites, and reports through mDeleteHandler,
 * which owns the progress dialog and the error alerts.
 */
package com.priralio.GCAClient.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.priralio.GCAClient.DialtactsActivity;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.ui.ClientPhoneApp;
import com.priralio.GCAClient.ui.ContactsMain;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ContactsListActivity extends Activity implements TextWatcher, View.OnClickListener,
        DialtactsActivity.OnTabPausedListener { 
    
    /**
     * Log tag, also sent as the Google Analytics screen name in onCreate.
     */
    private static final String TAG = ContactsListActivity.class.getSimpleName();
    /**
     * Created on the first showListView and reused after that. In the normal state it gets the
     * first chance at every touch on the list.
     */
    private ContactsIndexScrollbar mIndexScrollbar;
    /**
     * Last index-letter position handled by the scrollbar listener. Repeated callbacks for the
     * same position are ignored, so the popup and the scroll happen once per letter change.
     * Starting at -1 makes the first selection count.
     */
    private int mIndexScrollbarPosition = -1;
    private RelativeLayout mIndexPopupLayout;
    private TextView mIndexPopupTxt;
    /**
     * Base context taken in onCreate. It is used for the data manager, the index scrollbar and the
     * bulk insert into the friends provider.
     */
    private Context mContext;
    private ContactsDataManager mDataMgr;
    private ListView mContactsList;
    /**
     * Clears the search box. It is made visible only while a search word is set.
     */
    private Button mSearchDelBtn;
    /**
     * Adapter over mCursor. showListView rebuilds it unless a single delete is running, and
     * applySearchFilter hands it new cursors. onDestroy clears its cursor before mCursor is
     * closed.
     */
    private ContactsIndexListAdapter mIndexListAdapter;
    private EditText mSearchEdt;
    private Button mNewBtn;
    /**
     * No-results text inside the list layout, shown only for a search that matches nothing.
     */
    private TextView mEmptyTxt;
    /**
     * Cursor behind the list adapter. queryCursor replaces it on load, on search and on provider
     * change. The item click listener and DeleteTask read rows from it by list position, so its
     * rows must be the ones the list shows.
     */
    private Cursor mCursor;
    /**
     * Timer that hides the index popup once. showIndexPopup cancels the previous timer before
     * arming a new one.
     */
    private Timer mInvisibleTimer;
    private TimerTask mInvisibleTimerTask;
    /**
     * Current search text. Empty means the unfiltered list. queryCursor(TYPE_NORMAL) resets it to
     * empty, and afterTextChanged compares against it to skip refiltering when nothing changed.
     */
    private String mSearchWord = "";
    /**
     * Magnifier icon, set as the search box's left compound drawable in showListView.
     */
    private Drawable searchDrawable;
    private Drawable stopDrawable;
    /**
     * Login password sent with every delete request. It is loaded in onCreate and reloaded inside
     * the tasks while still empty.
     */
    private String mLoginPW = "";
    
    /**
     * Roots of the two layouts; showListView and showEmptyView switch which one is visible.
     */
    private LinearLayout mEmptyFrame;
    private RelativeLayout mListFrame;
    private RelativeLayout mSearchRelativeLayout;
    private LinearLayout mAddBtn;
    
    /**
     * View states: TYPE_NORMAL is the full list, TYPE_EMPTY the no-contacts layout and TYPE_SEARCH
     * a filtered list. The list touch listener and both option-menu methods branch on
     * mCurrentState.
     */
    private final int TYPE_NORMAL = 0;
    private final int TYPE_EMPTY = 1;
    private final int TYPE_SEARCH = 2;
    private int mCurrentState = TYPE_NORMAL;
    
    /**
     * Dialog ids for showDialog and onCreateDialog.
     */
    private final int DLG_CONFIRM_GET_CONTACTS_FROM_OEM = 0;
    private final int DLG_CONFIRM_DELETING_CONTACTS = 1;
    
    /**
     * what codes handled by mDeleteHandler. DLG_CONFIRM_DELETE_ALL, declared further down, goes
     * through the same handler.
     */
    private final int MSG_TYPE_START = 0;
    private final int MSG_TYPE_ERROR = 1;
    private final int MSG_TYPE_END = 2;
    
    /**
     * Error codes carried in the errorCode bundle entry of a MSG_TYPE_ERROR message. The two
     * time-out codes map to the network alert and the other failure codes to the server alert;
     * ERROR_NONE shows nothing.
     */
    private final int ERROR_NONE = 0;
    private final int ERROR_CONNECTION_TIME_OUT = 1;
    private final int ERROR_SOCKET_TIME_OUT = 2;
    private final int ERROR_INVALID_RESPONSE = 3;
    private final int ERROR_PARSING_ERROR = 4;
    private final int ERROR_SERVER_ERROR = 5;
    private final int ERROR_UNKNOWN_ERROR = 6;
    
    /**
     * Set from the START message until the END or ERROR message clears it. While it is set,
     * showListView keeps the current list and adapter and only swaps the cursor instead of
     * rebuilding them.
     */
    private DeleteTask mDeleteTask;
    private DeleteAllTask mDeleteAllTask;
    /**
     * Bare progress wheel shown while either delete task runs. It is built in onCreate, so delete
     * messages must not arrive before that.
     */
    private Dialog mProgressDialog;
    
    /**
     * Query parameter whose presence makes getReferrerMapFromUri treat the launch URI as a
     * campaign link.
     */
    private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
    /**
     * A message code, not a showDialog id: sending it to mDeleteHandler builds the delete-all
     * confirmation.
     */
    private final int DLG_CONFIRM_DELETE_ALL = 3000;
    /**
     * List position chosen by a long press. DeleteTask moves mCursor to it to read the seq of the
     * contact to delete.
     */
    private int mSeletePosition = -1;
    
    /**
     * True between onResume and onPause. The delete-all confirmation is shown only while this is
     * set.
     */
    private boolean isForeground = false;
    /**
     * what code of a confirmation requested while the activity was in the background, or -1 if
     * there is none. onResume resends it to mDeleteHandler.
     */
    private int mMissedDialog = -1;
    
    /**
     * Owner id read from the user info provider in onCreate. Favorites are read and deleted per
     * owner with it. It stays empty when the provider returns no row.
     */
    private String mUserId = "";  
    /**
     * Columns read from the user info table. The *_INDEX constants below are positions in this
     * array, so the two must change together.
     */
    final String[] infoProjection = new String[] {
            "user_id", "credit",
            "bonus_point"
    }; 
    
    /**
     * Single column queried by loadPassword.
     */
    final String[] LoginPassWordProjection = new String[] {
            "user_password"
    };
    
    /**
     * Positions within infoProjection.
     */
    final int USER_ID_INDEX = 0;
    final int CREDIT_INDEX = 1; 
    final int BONUS_POINT_INDEX = 2;
    
    /**
     * Runs on the thread that created the activity. The timer thread posts here because views may
     * only be changed on that thread. Any message hides the index popup.
     */
    private Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int msgId = msg.what;
            
            mIndexPopupLayout.setVisibility(View.GONE);
        }
    };
    
    /**
     * Drives the delete flow on the main thread. START opens the progress dialog and launches
     * DeleteTask. END and ERROR close the dialog and drop the task, and ERROR also shows an alert
     * chosen by errorCode. DLG_CONFIRM_DELETE_ALL asks for confirmation before starting
     * DeleteAllTask.
     */
    private Handler mDeleteHandler = new Handler() { 
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_TYPE_START:
                // Shown before the task starts, so the spinner covers the whole request.
                mProgressDialog.show();
                
                // A fresh task is made per request because an AsyncTask instance can execute only
                // once.
                mDeleteTask = new DeleteTask();
                mDeleteTask.execute("https://api.example/gc/app/GCMAddressEdit.pcms");
                
                break;
                
            case MSG_TYPE_END:
                if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }  
                
                // Clears mDeleteTask so the next showListView rebuilds the list normally. By now
                // the task has finished, so cancel(true) has no further effect.
                cancelDeleteTask();
                
                // Shown after both single and delete-all requests, since both tasks end with
                // MSG_TYPE_END.
                Toast.makeText(ContactsListActivity.this, R.string.contacts_deledted,
                        1500).show();
                break;
                
            case MSG_TYPE_ERROR:
                if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                
                cancelDeleteTask();

                // A missing key yields 0, which is ERROR_NONE and shows no alert.
                int errorCode = msg.getData().getInt("errorCode");

                switch (errorCode) {
                case ERROR_NONE:
                    break;

                case ERROR_CONNECTION_TIME_OUT:
                case ERROR_SOCKET_TIME_OUT:
                    // Both tasks report every exception in doInBackground as
                    // ERROR_CONNECTION_TIME_OUT, so any network failure lands on this alert.
                    AlertDialog.Builder timeoutBuilder = new AlertDialog.Builder(
                            ContactsListActivity.this);

                    timeoutBuilder.setTitle(R.string.contacts_network_error);
                    timeoutBuilder.setIcon(R.drawable.ic_dialog_menu_generic);
                    timeoutBuilder.setMessage(R.string.contacts_network_no_response);
                    timeoutBuilder.setCancelable(false);

                    timeoutBuilder.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // Click OK button
                                    dialog.dismiss();
                                }
                            });

                    timeoutBuilder.show(); 
                    break;

                // Server, response and parsing failures share one alert.
                case ERROR_SERVER_ERROR:
                case ERROR_INVALID_RESPONSE:
                case ERROR_PARSING_ERROR:
                case ERROR_UNKNOWN_ERROR:
                    AlertDialog.Builder invalidBuilder = new AlertDialog.Builder(
                            ContactsListActivity.this);

                    invalidBuilder.setTitle(R.string.contacts_server_error);
                    invalidBuilder.setIcon(R.drawable.ic_dialog_menu_generic);
                    invalidBuilder.setMessage(R.string.contacts_server_invalid_response);
                    invalidBuilder.setCancelable(false);

                    invalidBuilder.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() { 
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // Click OK button
                                    dialog.dismiss();
                                }
                            });

                    invalidBuilder.show();
                    break; 
                }
                break;
            case DLG_CONFIRM_DELETE_ALL:
                // Confirmation for deleting every contact; OK starts DeleteAllTask through
                // startDeleteAll.
                AlertDialog.Builder deleteAllBuilder = new AlertDialog.Builder(ContactsListActivity.this);
                deleteAllBuilder.setIcon(R.drawable.ic_dialog_menu_generic);
                deleteAllBuilder.setTitle(R.string.contacts_delete);
                deleteAllBuilder.setMessage(R.string.contacts_confirm_delete_all);
                
                deleteAllBuilder.setPositiveButton(R.string.string_popup_btn_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startDeleteAll();
                                dialog.dismiss();
                            }
                        });

                deleteAllBuilder.setNegativeButton(R.string.string_popup_btn_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                
                // A request that arrives while the activity is paused is remembered in
                // mMissedDialog. onResume resends it, so the confirmation is neither shown over
                // another screen nor lost.
                if(isForeground){
                    deleteAllBuilder.show();
                    mMissedDialog = -1;
                }else{
                    mMissedDialog = DLG_CONFIRM_DELETE_ALL;
                }
                break;
            }
        }
    };
    
    /**
     * Deletes the long-pressed contact on the server. doInBackground does the POST on a worker
     * thread and keeps only the raw body. onPostExecute runs on the main thread, parses from that
     * body the address list the server still holds, and rewrites the local friends table to match.
     */
    class DeleteTask extends AsyncTask<String, Integer, Long> {
        private HttpURLConnection connection = null;
        private String response;
        private int errorCode = ERROR_NONE;

        /**
         * Any exception, including a connect or read time-out or a failure on the certificate
         * retry, ends up as ERROR_CONNECTION_TIME_OUT. The return value is unused; results are
         * handed over through the response and errorCode fields.
         */
        protected Long doInBackground(String... url) {
            try { 
                // The password can still be empty if onCreate found no user row, so it is looked
                // up again here before being sent.
                if(mLoginPW.equals("")){
                    mLoginPW = loadPassword(); 
                }
                
                SettingUtil.installDefaultCertificate(ContactsListActivity.this);

                connection = SettingUtil.openConnection(url[0]);

                // 15 seconds each for connecting and for reading.
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);

                // make parameters
                mCursor.moveToPosition(mSeletePosition);
                
                // The column is looked up by name, so the query's column order does not matter.
                int seqCol = mCursor.getColumnIndex("seq");
                int slave_seq = mCursor.getInt(seqCol); 

                HashMap<String, String> param = new HashMap<String, String>();
                // id is the account from the data manager, not mUserId from the settings table.
                param.put("id", mDataMgr.getAccountId());
                // type 3 with a single seq deletes one contact; DeleteAllTask sends the same type
                // with several seqs.
                param.put("type", "3");
                param.put("seq", "" + slave_seq);
                param.put("password", mLoginPW);

                OutputStream os = null;
                // On a TLS handshake failure the server certificate is installed and one new
                // connection with the same settings is tried. A second handshake failure falls
                // through to the outer catch.
                try {
                    connection.connect();
                    os = connection.getOutputStream();
                } catch (SSLHandshakeException shse) {
                    SettingUtil.installServerCertificate(ContactsListActivity.this);

                    connection = SettingUtil.openConnection(url[0]);
                    connection.setReadTimeout(15000);
                    connection.setConnectTimeout(15000);

                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);

                    os = connection.getOutputStream();
                }

                // The body is whatever SettingUtil.buildQueryString makes of the parameter map,
                // written as UTF-8.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,
                        "UTF-8"));
                writer.write(SettingUtil.buildQueryString(param));
                writer.flush();

                // Closing the writer and the stream ends the request body before the response is
                // read.
                writer.close();
                os.close();

                StringBuilder builder = new StringBuilder();
                // Reading the response code completes the request. Only a 200 body is kept; for
                // any other status, response stays an empty string rather than null and goes to
                // the parser empty.
                int responseCode = connection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream input = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            input));
                    String line;

                    while (null != (line = reader.readLine())) {
                        builder.append(line + "\n");
                    }

                    reader.close();
                } 
                response = builder.toString(); 

                // The connection is released here on success and in the catch on failure.
                connection.disconnect();
            } catch (Exception e) {
                 e.printStackTrace();

                if (connection != null) {
                    connection.disconnect();
                }

                errorCode = ERROR_CONNECTION_TIME_OUT;
            }

            return null;
        }

        /**
         * Runs on the main thread. A network error goes straight to the handler. Otherwise the
         * body is parsed and the local tables are updated before END or ERROR is sent.
         */
        protected void onPostExecute(Long result) {
            if (errorCode != ERROR_NONE) {
                // The task stops here after reporting and leaves local data untouched.
                Message msg = mDeleteHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putInt("errorCode", errorCode);
                msg.what = MSG_TYPE_ERROR;
                msg.setData(bundle);
                mDeleteHandler.sendMessage(msg);

                LogHelper.logMessage(true, TAG, "DeleteTask ended...");
                super.onPostExecute(result);
                return;
            }

            if (response != null) {
                LogHelper.logMessage(true, TAG, response);

                String updateResult = "";
                String code = "";
                String version = "";

                int seq = -1;
                String name = "";
                String telNo = "";
                String nCode = "";

                String accountID = "";

                // One entry per address element in the reply, in document order.
                ArrayList<ContactInfo> cInfos = new ArrayList<ContactInfo>();

                try {
                    XmlPullParserFactory parserFactory = XmlPullParserFactory
                            .newInstance();
                    XmlPullParser parser = parserFactory.newPullParser();

                    parser.setInput(new StringReader(response));

                    int eventType = parser.getEventType();
                    // Name of the element whose text is being read. Every end tag clears it, so
                    // whitespace between elements is never taken as a field value.
                    String currentTagName = "";

                    // For a reply like update success, version 12, then address elements each
                    // holding seq, name, telno, ncode and id, each closing address tag turns the
                    // collected fields into one ContactInfo, and update and version feed the
                    // decision below.
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) { 

                        case XmlPullParser.START_TAG:
                            currentTagName = parser.getName();
                            break;

                        case XmlPullParser.TEXT:
                            // Text is assigned by element name alone, regardless of nesting, so an
                            // id element anywhere becomes accountID and a seq anywhere becomes the
                            // current contact's seq.
                            if ((currentTagName != null)
                                    && currentTagName.equals("update")) {
                                updateResult = parser.getText();
                            } else 
                                if ((currentTagName != null)
                                        && currentTagName.equals("code")) {
                                code = parser.getText();
                            } else 
                                if ((currentTagName != null)
                                        && currentTagName.equals("version")) {
                                version = parser.getText(); // valid version 또는 0일 수
                                                            // 있음
                            } else // address 영역
                            if ((currentTagName != null)
                                    && currentTagName.equals("seq")) {
                                // A non-numeric seq throws here, and the whole reply then counts
                                // as ERROR_PARSING_ERROR.
                                seq = Integer.parseInt(parser.getText());
                            } else 
                                if ((currentTagName != null)
                                        && currentTagName.equals("name")) {
                                name = parser.getText();
                            } 
                            else 
                                if ((currentTagName != null)
                                        && currentTagName.equals("telno")) {
                                telNo = parser.getText();
                            } else 
                                if ((currentTagName != null)
                                        && currentTagName.equals("ncode")) {
                                nCode = parser.getText();
                            } else 
                                if ((currentTagName != null) && currentTagName.equals("id")) {
                                accountID = parser.getText();
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            // address 영역 파싱 완료
                            if (parser.getName().equals("address")) {
                                // The fields are reset after each address. A field missing from
                                // the next address therefore takes the default (seq -1 or an empty
                                // string) instead of the previous contact's value.
                                cInfos.add(new ContactInfo(seq, name, telNo, nCode, accountID));
                                seq = -1;
                                name = "";
                                telNo = "";
                                nCode = "";
                                accountID = "";
                            }

                            // Cleared on every end tag, the address one included.
                            currentTagName = "";
                            break;

                        }

                        eventType = parser.next(); 
                    }
                } catch (Exception e) {
                     e.printStackTrace();

                    errorCode = ERROR_PARSING_ERROR;
                }

                // 임시 저장한 정보로 Contacts DB에 저장
                if (errorCode == ERROR_NONE && updateResult.equals("success")) {
                    if (cInfos.size() > 0) {
                        ContactInfo info = null;

                        // Every friend row is removed first and the server's list is inserted
                        // afresh below. Favorites are stored separately and are reconciled against
                        // the new list.
                        mDataMgr.deleteFriend();

                        // Each favorite row gives its own seq and f_seq, the friend seq it points
                        // at. seq_list and f_seq_list are filled together, so equal indexes
                        // describe the same favorite.
                        Cursor cursor = mDataMgr.getFavoritesOnlyFseq(mUserId);

                        ArrayList<Integer> seq_list = new ArrayList<Integer>();
                        ArrayList<Integer> f_seq_list = new ArrayList<Integer>();
                        if(cursor != null){
                            // The getCount check keeps the do-while from reading one row of an
                            // empty cursor.
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                do {
                                    int mSeqCol = cursor.getColumnIndex("seq");
                                    int mFSeqCol = cursor.getColumnIndex("f_seq");

                                    seq_list.add(cursor.getInt(mSeqCol));
                                    f_seq_list.add(cursor.getInt(mFSeqCol));
                                } while (cursor.moveToNext());
                            }
                            cursor.close();
                        }
                        // matched[k] records whether favorite k still has a friend in the reply.
                        boolean[] matched = new boolean[f_seq_list.size()];
                        // One ContentValues per parsed contact, filled only for contacts that have
                        // a number.
                        ContentValues[] values = new ContentValues[cInfos.size()];
                        for (int j = 0; j < cInfos.size(); j++) {
                            values[j] = new ContentValues();
                            info = cInfos.get(j);

                            // A contact without a phone number leaves its ContentValues empty, and
                            // the filter below drops it before inserting.
                            if ((info.telno != null) && !info.telno.equals("")) {
                                int isFavorites = 0;
                                int favorIndex = -1;
                                boolean isExist = false;
                                for (int k = 0; k < f_seq_list.size(); k++) {
                                    // The int is compared with the Integer by value through
                                    // unboxing. Example: favorites with f_seq 7 and 12 and seq 1
                                    // and 2, and a reply holding seq 7 and 9. Contact 7 gets
                                    // is_favorites 1 and favor_index 1, contact 9 gets 0 and -1,
                                    // and favorite 12 stays unmatched.
                                    if (info.seq == f_seq_list.get(k)) {
                                        isFavorites = 1;
                                        isExist = true;
                                        favorIndex = seq_list.get(k);
                                        matched[k] = true;
                                        break; 
                                    }
                                }
                                values[j].put("seq", info.seq);
                                values[j].put("name", info.name);
                                values[j].put("number", info.telno);
                                values[j].put("nation_number",
                                        info.ncode != null ? info.ncode : "");
                                values[j].put("account_id",
                                        info.gcid != null ? info.gcid : "");
                                values[j].put("is_favorites",
                                        isFavorites);
                                values[j].put("favor_index",
                                        favorIndex);
                                // These rows come from the server reply rather than from a phone
                                // contact, so raw_contact_id is -1.
                                values[j].put("raw_contact_id", -1);

                                // initial is the value findIndexPosition matches scrollbar letters
                                // against. sort_order and sort_order_kor come from the same helper
                                // with the flag false and true.
                                values[j].put("initial",
                                        ContactNameUtil.getInitialname(info.name));
                                values[j]
                                        .put("sort_order",
                                                ContactNameUtil.getSearchSortOrder(info.name, false));
                                values[j].put("sort_order_kor",
                                        ContactNameUtil.getSearchSortOrder(info.name, true));
                            }
                        }
                        // Favorites whose friend is no longer on the server are dropped.
                        for (int k = 0; k < f_seq_list.size(); k++) {
                            // In the example above, deleteFavoriteBySeq receives "12", the f_seq
                            // value of the unmatched favorite.
                            if (!matched[k]) {
                                mDataMgr.deleteFavoriteBySeq(f_seq_list.get(k) + "");
                            }
                        }
                        // Rows left empty by the telno check are removed here.
                        ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
                        for (ContentValues row : values) {
                            if (row.size() > 0) {
                                rows.add(row);
                            }
                        }
                        // All kept rows go in one bulkInsert. When no contact had a number,
                        // nothing is inserted and the friends table stays empty.
                        if (rows.size() > 0) {
                            mContext.getContentResolver().bulkInsert(GBContactsProvider.CONTENT_URI_FRIENDS,
                                    rows.toArray(new ContentValues[rows.size()]));
                        }
                    } else {
                        // An empty list under success means the server holds no contacts, so local
                        // friends and this owner's favorites are cleared.
                        LogHelper.logMessage(true, TAG, "There is no data to insert to DB!!!");
                        mDataMgr.deleteFriend();
                        mDataMgr.deleteFavoriteByOwner(mUserId);
                    }
                    // The stored version is whatever the reply carried; it is empty if the reply
                    // had no version element.
                    mDataMgr.setContactsVersion(version);
                    
                    // Passes the change on to ContactsMain's dialer contact list with the "list"
                    // argument.
                    ContactsMain.getInstance().updateContactListForDialer(null, "list");
                } else if (errorCode == ERROR_NONE && !updateResult.equals("")) {
                    // A non-success update with version 0 means the server has no contacts. Local
                    // data is cleared and the request still ends with END.
                    if (version.equals("0")) {
                        LogHelper.logMessage(true, TAG, "There is no contacts in server!!!");
                        mDataMgr.deleteFriend();
                        mDataMgr.deleteFavoriteByOwner(mUserId);
                    } else {
                        LogHelper.logMessage(true, TAG, "Error : Server error!!!");
                        errorCode = ERROR_SERVER_ERROR;
                    }
                } else if (errorCode == ERROR_NONE) {
                    LogHelper.logMessage(true, TAG, "Error : Server error!!!");
                    errorCode = ERROR_SERVER_ERROR;
                }
            } else {
                LogHelper.logMessage(true, TAG, "Server response is null!!!");

                errorCode = ERROR_INVALID_RESPONSE;
            }

            // Exactly one END or ERROR message is sent per run, and either one closes the progress
            // dialog.
            if (errorCode != ERROR_NONE) {
                Message msg = mDeleteHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putInt("errorCode", errorCode);
                msg.what = MSG_TYPE_ERROR;
                msg.setData(bundle);
                mDeleteHandler.sendMessage(msg);
            } else {
                mDeleteHandler.sendEmptyMessage(MSG_TYPE_END);
            }
            
            LogHelper.logMessage(true, TAG, "DeleteTask ended...");
            super.onPostExecute(result);
        }

        protected void onPreExecute() {
            LogHelper.logMessage(true, TAG, "DeleteTask started...");
            super.onPreExecute();
        }

        /**
         * Fields of one parsed address element. gcid holds the text of its id element and is
         * stored as account_id.
         */
        private class ContactInfo {
            int seq;
            String name;
            String telno;
            String ncode;
            String gcid;

            ContactInfo(int seq, String name, String telno,
                    String ncode, String gcid) {
                this.seq = seq;
                this.name = name;
                this.telno = telno;
                this.ncode = ncode;
                this.gcid = gcid;
            }
        }
    }
    
    
    /**
     * Does nothing when no task is set.
     */
    private void cancelDeleteTask() {
        if (mDeleteTask != null) {
            mDeleteTask.cancel(true);
            mDeleteTask = null;
        }
    }

    /**
     * Checks connectivity before the handler shows the progress dialog. With neither Wi-Fi nor
     * mobile data, only a toast appears and no request is made.
     */
    private void requestDelete() {
        ClientPhoneApp app = ClientPhoneApp.getInstance();

        if (!app.isWifiAvailable() && !app.isDataNetworkAvailable()) {
            Toast.makeText(ContactsListActivity.this,
                    R.string.contacts_network_unavailable, Toast.LENGTH_SHORT).show();
        } else { 
            mDeleteHandler.sendEmptyMessage(MSG_TYPE_START);
        }
    }
    
    /**
     * Deletes every stored friend on the server in one request. Its parsing and local rebuild in
     * onPostExecute follow DeleteTask step by step, so the two must be kept in step.
     */
    class DeleteAllTask extends AsyncTask<String, Integer, Long> {
        private HttpURLConnection connection = null;
        private String response;
        private int errorCode = ERROR_NONE;

        /**
         * Same request shape and error mapping as DeleteTask.doInBackground, except that seq lists
         * every stored friend instead of one row of mCursor.
         */
        protected Long doInBackground(String... url) {
            try { 
                if(mLoginPW.equals("")){
                    mLoginPW = loadPassword();
                }
                
                SettingUtil.installDefaultCertificate(ContactsListActivity.this);

                connection = SettingUtil.openConnection(url[0]);

                connection.setReadTimeout(15000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);

                // make parameters
                StringBuilder sb = new StringBuilder("");
                // Every stored friend is read from a fresh query, whatever search filter the list
                // currently shows.
                Cursor allCursor = mDataMgr.getFrends();
                if (allCursor != null) {
                    if (allCursor.moveToFirst()) {
                        do {
                            int seqCol = allCursor.getColumnIndex("seq");
                            int slave_seq = allCursor.getInt(seqCol);

                            // The separator goes before every seq except the first: friends 3, 8
                            // and 15 give "3|8|15", and an empty table gives an empty string.
                            if (sb.length() > 0) {
                                sb.append('|');
                            }
                            sb.append(slave_seq);
                        } while (allCursor.moveToNext());
                    }
                    // Closed here because this query is separate from mCursor.
                    allCursor.close();
                }
                
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("id", mDataMgr.getAccountId());
                param.put("type", "3");
                // seq 값들은 "|" separator로 연결한다
                param.put("seq", sb.toString());
                param.put("password", mLoginPW);
                
                LogHelper.logMessage(true, TAG, "seq = " + sb.toString());

                OutputStream os = null;
                // Same single certificate retry as in DeleteTask.
                try {
                    connection.connect();
                    os = connection.getOutputStream();
                } catch (SSLHandshakeException shse) {
                    SettingUtil.installServerCertificate(ContactsListActivity.this);

                    connection = SettingUtil.openConnection(url[0]);
                    connection.setReadTimeout(15000);
                    connection.setConnectTimeout(15000);

                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);

                    os = connection.getOutputStream();
                }

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,
                        "UTF-8"));
                writer.write(SettingUtil.buildQueryString(param));
                writer.flush();

                writer.close();
                os.close();

                StringBuilder builder = new StringBuilder();
                // As in DeleteTask, only a 200 body is kept; any other status leaves response
                // empty.
                int responseCode = connection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream input = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            input));
                    String line;

                    while (null != (line = reader.readLine())) {
                        builder.append(line + "\n");
                    }

                    reader.close();
                } 
                response = builder.toString(); 

                connection.disconnect();
            } catch (Exception e) {
                 e.printStackTrace();

                if (connection != null) {
                    connection.disconnect();
                }

                errorCode = ERROR_CONNECTION_TIME_OUT;
            }

            return null;
        }

        /**
         * Same handling as DeleteTask.onPostExecute: whatever address list the server returns
         * after the bulk delete is written back to the local table.
         */
        protected void onPostExecute(Long result) {
            if (errorCode != ERROR_NONE) {
                Message msg = mDeleteHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putInt("errorCode", errorCode);
                msg.what = MSG_TYPE_ERROR;
                msg.setData(bundle);
                mDeleteHandler.sendMessage(msg);

                LogHelper.logMessage(true, TAG, "DeleteAllTask ended...");
                super.onPostExecute(result);
                return;
            }

            if (response != null) {
                LogHelper.logMessage(true, TAG, response);

                String updateResult = "";
                String code = "";
                String version = "";

                int seq = -1;
                String name = "";
                String telNo = "";
                String nCode = "";

                String accountID = "";

                ArrayList<ContactInfo> cInfos = new ArrayList<ContactInfo>();

                try {
                    XmlPullParserFactory parserFactory = XmlPullParserFactory
                            .newInstance();
                    XmlPullParser parser = parserFactory.newPullParser();

                    parser.setInput(new StringReader(response));

                    int eventType = parser.getEventType();
                    String currentTagName = "";

                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) { 

                        case XmlPullParser.START_TAG:
                            currentTagName = parser.getName();
                            break;

                        case XmlPullParser.TEXT:
                            if ((currentTagName != null)
                                    && currentTagName.equals("update")) {
                                updateResult = parser.getText();
                            } else 
                                if ((currentTagName != null)
                                        && currentTagName.equals("code")) {
                                code = parser.getText();
                            } else 
                                if ((currentTagName != null)
                                        && currentTagName.equals("version")) {
                                version = parser.getText(); // valid version 또는 0일 수
                                                            // 있음
                            } else // address 영역
                            if ((currentTagName != null)
                                    && currentTagName.equals("seq")) {
                                seq = Integer.parseInt(parser.getText());
                            } else 
                                if ((currentTagName != null)
                                        && currentTagName.equals("name")) {
                                name = parser.getText();
                            } 
                            else 
                                if ((currentTagName != null)
                                        && currentTagName.equals("telno")) {
                                telNo = parser.getText();
                            } else 
                                if ((currentTagName != null)
                                        && currentTagName.equals("ncode")) {
                                nCode = parser.getText();
                            } else 
                                if ((currentTagName != null) && currentTagName.equals("id")) {
                                accountID = parser.getText();
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            // address 영역 파싱 완료
                            if (parser.getName().equals("address")) {
                                // Each closing address tag stores one contact and resets the
                                // fields for the next one.
                                cInfos.add(new ContactInfo(seq, name, telNo, nCode, accountID));
                                seq = -1;
                                name = "";
                                telNo = "";
                                nCode = "";
                                accountID = "";
                            }

                            currentTagName = "";
                            break;

                        }

                        eventType = parser.next(); 
                    }
                } catch (Exception e) {
                     e.printStackTrace();

                    errorCode = ERROR_PARSING_ERROR;
                }

                // 임시 저장한 정보로 Contacts DB에 저장
                if (errorCode == ERROR_NONE && updateResult.equals("success")) {
                    if (cInfos.size() > 0) {
                        ContactInfo info = null;

                        // Reached only when the reply still lists contacts. An empty list takes
                        // the else branch below and clears friends and this owner's favorites.
                        mDataMgr.deleteFriend();

                        Cursor cursor = mDataMgr.getFavoritesOnlyFseq(mUserId);

                        ArrayList<Integer> seq_list = new ArrayList<Integer>();
                        ArrayList<Integer> f_seq_list = new ArrayList<Integer>();
                        if(cursor != null){
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                do {
                                    int mSeqCol = cursor.getColumnIndex("seq");
                                    int mFSeqCol = cursor.getColumnIndex("f_seq");

                                    seq_list.add(cursor.getInt(mSeqCol));
                                    f_seq_list.add(cursor.getInt(mFSeqCol));
                                } while (cursor.moveToNext());
                            }
                            cursor.close();
                        }

                        // Same favorite reconciliation as DeleteTask: a favorite is kept and
                        // flagged when its f_seq equals a returned contact's seq.
                        boolean[] matched = new boolean[f_seq_list.size()];
                        ContentValues[] values = new ContentValues[cInfos.size()];
                        for (int j = 0; j < cInfos.size(); j++) {
                            values[j] = new ContentValues();
                            info = cInfos.get(j);

                            if ((info.telno != null) && !info.telno.equals("")) {
                                int isFavorites = 0;
                                int favorIndex = -1;
                                boolean isExist = false;
                                for (int k = 0; k < f_seq_list.size(); k++) {
                                    if (info.seq == f_seq_list.get(k)) {
                                        isFavorites = 1;
                                        isExist = true;
                                        favorIndex = seq_list.get(k);
                                        matched[k] = true;
                                        break; 
                                    }
                                }
                                values[j].put("seq", info.seq);
                                values[j].put("name", info.name);
                                values[j].put("number", info.telno);
                                values[j].put("nation_number",
                                        info.ncode != null ? info.ncode : "");
                                values[j].put("account_id",
                                        info.gcid != null ? info.gcid : "");
                                values[j].put("is_favorites",
                                        isFavorites);
                                values[j].put("favor_index",
                                        favorIndex);
                                values[j].put("raw_contact_id", -1);

                                values[j].put("initial",
                                        ContactNameUtil.getInitialname(info.name));
                                values[j]
                                        .put("sort_order",
                                                ContactNameUtil.getSearchSortOrder(info.name, false));
                                values[j].put("sort_order_kor",
                                        ContactNameUtil.getSearchSortOrder(info.name, true));
                            }
                        }
                        // Favorites whose friend is no longer on the server are dropped.
                        for (int k = 0; k < f_seq_list.size(); k++) {
                            if (!matched[k]) {
                                mDataMgr.deleteFavoriteBySeq(f_seq_list.get(k) + "");
                            }
                        }
                        ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
                        for (ContentValues row : values) {
                            if (row.size() > 0) {
                                rows.add(row);
                            }
                        }
                        if (rows.size() > 0) {
                            mContext.getContentResolver().bulkInsert(GBContactsProvider.CONTENT_URI_FRIENDS,
                                    rows.toArray(new ContentValues[rows.size()]));
                        }
                    } else {
                        LogHelper.logMessage(true, TAG, "There is no data to insert to DB!!!");
                        mDataMgr.deleteFriend();
                        mDataMgr.deleteFavoriteByOwner(mUserId);
                    }
                    // The version is saved in both the rebuild case and the empty case, as in
                    // DeleteTask.
                    mDataMgr.setContactsVersion(version);
                    
                    ContactsMain.getInstance().updateContactListForDialer(null, "list");
                } else if (errorCode == ERROR_NONE && !updateResult.equals("")) {
                    if (version.equals("0")) {
                        LogHelper.logMessage(true, TAG, "There is no contacts in server!!!");
                        mDataMgr.deleteFriend();
                        mDataMgr.deleteFavoriteByOwner(mUserId);
                    } else {
                        LogHelper.logMessage(true, TAG, "Error : Server error!!!");
                        errorCode = ERROR_SERVER_ERROR;
                    }
                } else if (errorCode == ERROR_NONE) {
                    LogHelper.logMessage(true, TAG, "Error : Server error!!!");
                    errorCode = ERROR_SERVER_ERROR;
                }
            } else {
                LogHelper.logMessage(true, TAG, "Server response is null!!!");

                errorCode = ERROR_INVALID_RESPONSE;
            }

            // One END or ERROR message per run closes the progress dialog; END also shows the
            // deleted toast.
            if (errorCode != ERROR_NONE) {
                Message msg = mDeleteHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putInt("errorCode", errorCode);
                msg.what = MSG_TYPE_ERROR;
                msg.setData(bundle);
                mDeleteHandler.sendMessage(msg);
            } else {
                mDeleteHandler.sendEmptyMessage(MSG_TYPE_END);
            }
            
            LogHelper.logMessage(true, TAG, "DeleteAllTask ended...");
            super.onPostExecute(result);
        }

        protected void onPreExecute() {
            LogHelper.logMessage(true, TAG, "DeleteAllTask started...");
            super.onPreExecute();
        }

        private class ContactInfo {
            int seq;
            String name;
            String telno;
            String ncode;
            String gcid;

            ContactInfo(int seq, String name, String telno,
                    String ncode, String gcid) {
                this.seq = seq;
                this.name = name;
                this.telno = telno;
                this.ncode = ncode;
                this.gcid = gcid;
            }
        }
    }
    
    /**
     * Opens the progress dialog and starts a new DeleteAllTask. The END or ERROR message that the
     * task sends closes the dialog again.
     */
    private void startDeleteAll(){
        mProgressDialog.show();
        
        mDeleteAllTask = new DeleteAllTask();
        mDeleteAllTask.execute("https://api.example/gc/app/GCMAddressEdit.pcms");
    }
    
    /**
     * The handler is created on the main thread, so onChange runs there and may touch views. Each
     * change at or below the friends URI replaces mCursor with the unfiltered list, which also
     * clears mSearchWord, and picks the list or the empty layout.
     */
    private ContentObserver mContentObserver = new ContentObserver(
            new Handler()) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Load Contacts List
            Cursor oldCursor = mCursor;
            mCursor = queryCursor(TYPE_NORMAL);
           if (mCursor != null && mCursor.getCount() > 0) {
                showListView();
           } else {
               showEmptyView();
           }
            // The old cursor is closed only after the new one is in place, and not at all when the
            // query returned the same object.
            if ((oldCursor != null) && (oldCursor != mCursor)) {
                oldCursor.close();
            }
        }
    };
    
    /**
     * Label of one entry in the add/delete menu dialog.
     */
    class ContactsAddBtnItem {
        private final String text;

        public ContactsAddBtnItem(String _text) {
            text = _text;
        }
    }

    /**
     * Array adapter for that dialog. It restyles each row's text view with the app's button
     * background and text colours, and makes the text non-clickable so taps reach the dialog's
     * item listener.
     */
    class ContactsAddBtnAdapter extends ArrayAdapter<ContactsAddBtnItem> {
        private ContactsAddBtnItem[] mAddBtnItem;

        public ContactsAddBtnAdapter(Context context, ContactsAddBtnItem[] items) {
            super(context, com.priralio.GCAClient.R.layout.select_dialog_item2,
                    com.priralio.GCAClient.R.id.text1, (ContactsAddBtnItem[]) items);
            setmAddBtnItem(items);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView text = (TextView) view.findViewById(com.priralio.GCAClient.R.id.text1);
            
            text.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.more_information_btn_color));

            // The text is taken from the item array by position rather than from toString.
            text.setText(getmAddBtnItem()[position].text);
            text.setEnabled(true);
            text.setClickable(false);
            text.setTextColor(getResources().getColorStateList(
                    R.color.more_common_btn_text_color));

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
     * Nothing is done when the hosting tab pauses; hiding the keyboard is handled in onPause.
     */
    @Override
    public void OnTabPaused() {

    }
    
    /**
     * Builds Google Analytics campaign parameters from the given uri, or
     * referral parameters when the uri carries no utm_source.
     */
    Map<String, String> getReferrerMapFromUri(Uri uri) {
        MapBuilder paramsBuilder = new MapBuilder();

        // If no URI, nothing to do here.
        if (uri == null) {
            return paramsBuilder.build();
        }

        // Source is the only required campaign field. No use proceeding if it
        // is not
        // available.
        if (uri.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null) {
            // MapBuilder.setCampaignParamsFromUrl parses Google Analytics
            // campaign
            // ("UTM") parameters from a string URL into a Map that can be set
            // on the
            // Tracker.
            paramsBuilder.setCampaignParamsFromUrl(uri.toString());

            // If no source parameter or other known referrer is set it could
            // be that a
            // 3rd party app has deep linked into your app. To record where the
            // user came from we
            // will set the campaign medium to be 'referral'.
        } else if (uri.getAuthority() != null) {
            // &cm and &cs are the Analytics campaign medium and campaign source fields.
            paramsBuilder.set("&cm", "referral");
            paramsBuilder.set("&cs", uri.getAuthority());
        }

        return paramsBuilder.build();
    }
    
    /**
     * Sets up the screen once: locale, data manager, layout, progress dialog, user id, first
     * cursor and layout choice, the provider observer, the password and the Analytics screen name.
     * The observer is registered with descendants enabled, so a change to any row under the
     * friends URI reaches it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before any layout or string is loaded, so the screen uses the
        // app's chosen language.
        super.onCreate(savedInstanceState);
        SettingUtil.applyLocale(this);
        
        // Get Base Context
        mContext = this.getBaseContext();
        
        // Get Contacts DB Manager
        mDataMgr = new ContactsDataManager(mContext);

        // Initialize View Layout
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // requestWindowFeature above must come before setContentView, or the framework throws.
        setContentView(R.layout.contacts_main);
        
        mListFrame = (RelativeLayout) findViewById(R.id.contacts_list_frame);
        mEmptyFrame = (LinearLayout) findViewById(R.id.contacts_empty_frame);
        // The progress dialog holds only a spinner and cannot be cancelled by back or by an
        // outside touch. Its key listener also swallows the first press of the search key.
        mProgressDialog = new Dialog(this,R.style.OnlyProgressWheel);
        mProgressDialog.addContentView(new ProgressBar(this),new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
            }
        });
        
        // The first row of the user info table supplies mUserId; with no row, it stays empty.
        Cursor user_Cursor = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, infoProjection,
                 null, null, null); 
        if(user_Cursor != null){
        if(user_Cursor.moveToFirst() && (user_Cursor.getCount() > 0))
            {
                 mUserId = user_Cursor.getString(USER_ID_INDEX); 
            }
            user_Cursor.close();
        }
        
        // Load Contacts List
        mCursor = queryCursor(TYPE_NORMAL);
       // A null or empty cursor shows the empty layout, which offers search and add instead of the
       // list.
       if (mCursor != null && mCursor.getCount() > 0) {
            showListView();
       } else {
           showEmptyView();
       }

        // Register Contacts Content Observer
        getContentResolver().registerContentObserver(GBContactsProvider.CONTENT_URI_FRIENDS,
                true, mContentObserver);
        
        // Loaded here, so the delete tasks query for it only when this returned an empty string.
        mLoginPW = loadPassword();
        
        // Google Analytics Tracking
        ClientPhoneApp.getGaTracker().set("&cd", TAG);
    }

    /**
     * Shows the list layout and wires its views. It is called from onCreate and on every provider
     * change, so views are looked up and listeners set again each time, while the scrollbar is
     * created only once.
     */
    private void showListView() {
        mEmptyFrame.setVisibility(View.GONE);
        mListFrame.setVisibility(View.VISIBLE);
        
        mCurrentState = TYPE_NORMAL;
        
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.contacts_title_layout);
        // Header and body backgrounds are bitmaps tiled horizontally.
        Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.search_bg);
        BitmapDrawable bgDr = new BitmapDrawable(bg);
        bgDr.setTileModeX(Shader.TileMode.REPEAT);
        layout.setBackgroundDrawable(bgDr);
        
        RelativeLayout layout_body = (RelativeLayout) findViewById(R.id.body_layout);
        Bitmap bg_body = BitmapFactory.decodeResource(getResources(), R.drawable.bg_nation_2_pattern);
        BitmapDrawable bgDr_body = new BitmapDrawable(bg_body);
        bgDr_body.setTileModeX(Shader.TileMode.REPEAT);
        layout_body.setBackgroundDrawable(bgDr_body);
        
        mSearchDelBtn = (Button) findViewById(R.id.contacts_title_del_btn);
        mIndexPopupLayout = (RelativeLayout) findViewById(R.id.index_popup_layout);
        mIndexPopupTxt = (TextView) findViewById(R.id.index_popup_text);
        
        // While a single delete is still running, the existing ListView and adapter are kept and
        // only get the new cursor further down. Otherwise a new adapter is built on mCursor and
        // attached.
        if(mDeleteTask == null){
            mContactsList = (ListView) findViewById(R.id.contacts_list_view);
            
            mContactsList.setDivider(null);
        }
        // Set again on every showListView, replacing the previous listener.
        mContactsList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                
                // In the normal list the index scrollbar sees the event first; if it consumes it,
                // the list does not scroll. Otherwise the scrollbar is shown while the finger is
                // down or moving and hidden on release, and the keyboard is put away.
                if(mCurrentState == TYPE_NORMAL){
                    if ((mIndexScrollbar != null)
                            && mIndexScrollbar.dispatchTouchEvent(event)) {
                        handled = true;
                    } else {
                        switch (event.getAction()) {
    
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            if (mIndexScrollbar != null) {
                                mIndexScrollbar
                                        .setIndexScrollVisible(View.VISIBLE);
                            }
    
                            if (mSearchEdt != null) {
                                ContactsMain.getInstance().hideSoftKeyboard(mSearchEdt);
                                mSearchEdt.setCursorVisible(false);
                            }
                            break;
    
                        case MotionEvent.ACTION_UP:
                            if (mIndexScrollbar != null) {
                                mIndexScrollbar.setIndexScrollVisible(View.GONE);
                            }
                            break;
    
                        default:
                            break;
                        }
                    }
                }else{
                    // In the empty or search state there is no index-scrollbar handling; a touch
                    // only puts the keyboard away.
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:                        
                        if (mSearchEdt != null) {
                            ContactsMain.getInstance().hideSoftKeyboard(mSearchEdt);
                            mSearchEdt.setCursorVisible(false);
                        }
                        break;
                        
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        break;
                    }
                }
                
                // Returning false lets the ListView still scroll and handle item clicks, unless
                // the scrollbar took the event.
                return handled;
            }
        });

        // The scrollbar and its listener are made once and survive later showListView calls.
        if (mIndexScrollbar == null) {
            mIndexScrollbar = new ContactsIndexScrollbar(mContext, mContactsList);
            mIndexScrollbar
                    .setIndexScrollListener(new ContactsIndexScrollbar.OnSelectedIndexScrollListener() {
                        @Override
                        public void onSelectedIndexScroll(int position,
                                String text) {
                            // 동일 Index에서 이동한 경우에는 Display 하지 않음
                            if (mIndexScrollbarPosition != position) {
                                mIndexScrollbarPosition = position;

                                // Show the index popup
                                showIndexPopup(text, position);

                                // Index 만큼 ListView Scroll 이동
                                if ((mCursor != null)
                                        && mCursor.moveToFirst()) {
                                    // findIndexPosition walks mCursor from its current row, so the
                                    // moveToFirst check above is its precondition. A result of -1
                                    // means no contact starts with that letter, and the list does
                                    // not move.
                                    int p = findIndexPosition(position, text);
                                    
                                    if (p != -1) {
                                        mContactsList.setSelection(p);
                                    }
                                }
                            }
                        }
                    });
        }
        
        if (mDeleteTask == null) {
            mIndexListAdapter = new ContactsIndexListAdapter(this, mCursor,
                    0);
        }

        // Set Click Listener to Contacts Item View
        mContactsList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @SuppressWarnings("deprecation")
                    public void onItemClick(AdapterView<?> parent,
                            View view, int position, long id) {
                        // The adapter is built on mCursor, so the list position is also the cursor
                        // row.
                        mCursor.moveToPosition(position);

                        // Start Contacts Profile View Activity
                        Intent intent = new Intent("com.priralio.GCAClient.contacts.action.VIEW");

                        // An explicit class is set, so the custom action string only labels the
                        // intent.
                        intent.setClass(ContactsListActivity.this,
                                ContactsProfileActivity.class);

                        int id_col = mCursor.getColumnIndex("_id");

                        int seqCol = mCursor.getColumnIndex("seq");

                        int nameCol = mCursor.getColumnIndex("name");
                        int numberCol = mCursor.getColumnIndex("number");
                        int nationCol = mCursor
                                .getColumnIndex("nation_number");
                        int accountCol = mCursor
                                .getColumnIndex("account_id");

                        // The profile screen receives the row's fields as extras rather than as a
                        // URI.
                        intent.putExtra("_id", mCursor.getString(id_col));
                        intent.putExtra("seq",
                                mCursor.getInt(seqCol));

                        intent.putExtra("name",
                                mCursor.getString(nameCol));
                        intent.putExtra("number",
                                mCursor.getString(numberCol));
                        intent.putExtra("nation_number",
                                mCursor.getString(nationCol));
                        intent.putExtra("account_id",
                                mCursor.getString(accountCol));

                        startActivity(intent);
                    }
                });

        // Set LongClick Listener to Delete Contacts Item
        mContactsList
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Confirm deleting the selected contact
                        mSeletePosition = position;
                        
                        // A managed dialog. Its OK button leads to requestDelete, which uses
                        // mSeletePosition.
                        showDialog(DLG_CONFIRM_DELETING_CONTACTS);

                        // Returning true keeps the short click from also firing.
                        return true;
                    }
                });

        if(mDeleteTask != null){
            mIndexListAdapter.changeCursor(mCursor);
            mIndexListAdapter.notifyDataSetChanged();
        }else{
            mContactsList.setAdapter(mIndexListAdapter);
        }        

        // Search Edit Box
        mSearchEdt = (EditText) findViewById(R.id.title_search_edittext);
        
        // The caret is shown on entry; touching the list hides it and touching the box shows it
        // again.
        mSearchEdt.setCursorVisible(true);
        
        // The activity itself is the TextWatcher, and afterTextChanged drives filtering.
        mSearchEdt.addTextChangedListener(this);

        mSearchEdt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mSearchEdt.setCursorVisible(true);
                mSearchEdt.requestFocus();

                // Returning false lets the EditText still handle the touch and place the caret.
                return false;
            }
        });

        mSearchDelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSearchEdt.setText("");
                // This explicit call also refreshes the list when the text was already empty, a
                // case in which afterTextChanged sees no change.
                applySearchFilter();
            }
        });

        // Bounds are set by hand because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, uses the drawable's existing bounds.
        searchDrawable = getResources().getDrawable(R.drawable.address_research_icon);
        searchDrawable.setBounds(0, 0, searchDrawable.getIntrinsicWidth(),
                searchDrawable.getIntrinsicHeight());
        mSearchEdt.setCompoundDrawables(searchDrawable, null, null, null);

        // The add button opens a four-entry menu dialog: new contact, bring contacts (which opens
        // the search screen), delete and delete all.
        mNewBtn = (Button) findViewById(R.id.contacts_title_add_btn);
        mNewBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Positions 0 to 3 of this array match the cases in the dialog listener below.
                ContactsAddBtnItem[] addBtn = new ContactsAddBtnItem[] {
                        new ContactsAddBtnItem(getString(R.string.contacts_add_new_contact)),
                        new ContactsAddBtnItem(getString(R.string.contacts_bring_contacts)),
                        new ContactsAddBtnItem(getString(R.string.contacts_delete)),
                        new ContactsAddBtnItem(getString(R.string.contacts_delete_all))
                        };

                ContactsAddBtnAdapter arrAdapter = new ContactsAddBtnAdapter(
                		ContactsListActivity.this, addBtn);
                
                AlertDialog.Builder menuDialog = new AlertDialog.Builder(ContactsListActivity.this);

                menuDialog.setAdapter(arrAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int item) {
                        switch (item) {
                        case 0:
                            startNewContact();
                            break;

                        case 1:
                            startSearchActivity();
                            break;

                        case 2:
                            startDeleteActivity();
                            break;
                        case 3:
                        	// Sent through the handler so the confirmation can be deferred while
                        	// the activity is not in front.
                        	mDeleteHandler.sendEmptyMessage(DLG_CONFIRM_DELETE_ALL);
                            break;

                        }
                    }
                });

                menuDialog.show();
            }
        });

        // hide empty text view
        mEmptyTxt = (TextView) findViewById(R.id.empty);
        // applySearchFilter shows this text again only for a search with no matches.
        mEmptyTxt.setVisibility(View.GONE);
        
    }

    /**
     * Returns the 0-based row of the first contact whose initial starts with text, scanning from
     * the cursor's current row to the end and leaving the cursor moved. Rows with a null or empty
     * initial still count. Example: initials empty, A, B and text B give 2; with no B the result
     * is -1.
     */
    private int findIndexPosition(int position, String text) {
        int p = 0;
        String c = null;

        int initColNum = mCursor.getColumnIndex("initial");

        do {
            c = mCursor.getString(initColNum);
            // continue in a do-while still evaluates moveToNext, so the scan advances past the
            // skipped row.
            if ((c == null) || (c.length() < 1)) {
                p++;
                continue;
            }
            c = c.substring(0, 1);

            // "#" groups every initial that starts with a digit or a special character.
            if (text.equals("#")) {
                if (ContactNameUtil.startsWithDigit(c)
                        || ContactNameUtil.isSpecialCharacter(c)) {
                    return p;
                }
            } else if (c.equals(text)) {
                return p;
            }
            p++;
        } while (mCursor.moveToNext());

        return -1;
    }

    /**
     * Shows the empty layout. Its search bar opens the search screen and its add button opens a
     * new contact, and both listeners are set again on each call.
     */
    private void showEmptyView() {
        mListFrame.setVisibility(View.GONE);
        mEmptyFrame.setVisibility(View.VISIBLE);
        
        mCurrentState = TYPE_EMPTY;
        
        mSearchRelativeLayout = (RelativeLayout) findViewById(R.id.contacts_empty_search_relativelayout);
        mSearchRelativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startSearchActivity();
            }
        });
        
        mAddBtn = (LinearLayout) findViewById(R.id.contacts_empty_add_btn);
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startNewContact();
            }
        });
    }

    /**
     * Runs on each real text change. A non-empty word loads the search cursor and shows the delete
     * button, plus the no-results text when nothing matches; an empty word restores the full list.
     * The adapter's shared instance is told which mode it is in.
     */
    private void applySearchFilter() {
        if ((mSearchWord != null) && (mSearchWord.length() > 0)) {
            mSearchDelBtn.setVisibility(View.VISIBLE);

            mCursor = queryCursor(TYPE_SEARCH);
            
            if (mCursor.getCount() > 0) {
                mEmptyTxt.setVisibility(View.GONE);
            } else {
                mEmptyTxt.setVisibility(View.VISIBLE);
            }
            // Set on ContactsIndexListAdapter.getInstance(), a shared instance, not through
            // mIndexListAdapter.
            ContactsIndexListAdapter.getInstance().setmFromSearch(true);
        } else {
            mCursor = queryCursor(TYPE_NORMAL);
            mEmptyTxt.setVisibility(View.GONE);
            mSearchDelBtn.setVisibility(View.GONE);
            ContactsIndexListAdapter.getInstance().setmFromSearch(false);
        }

        if (mIndexListAdapter != null) {
            // The new cursor replaces the one the adapter currently shows.
            mIndexListAdapter.changeCursor(mCursor);
            mIndexListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        
        if (mIndexListAdapter != null) {
            // Passing null detaches the adapter from mCursor before mCursor is closed below.
            mIndexListAdapter.changeCursor(null);
            mIndexListAdapter = null;
            mContactsList.setAdapter(null);
        }

        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }

        // Unregister Content Observer
        getContentResolver().unregisterContentObserver(mContentObserver);
        

        // A dialog still showing when the activity goes away is dismissed here, so its window does
        // not outlive the activity.
        if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        logMessage(true, TAG, "onStart()...");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Delete-all confirmations requested from now on are deferred until onResume.
        isForeground = false;
        
        
        // Hide Soft Keyboard
        if (mSearchEdt != null) {
            // The keyboard and caret are put away whenever the screen leaves the foreground.
            ContactsMain.getInstance().hideSoftKeyboard(mSearchEdt);
            mSearchEdt.setCursorVisible(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // The app view is sent below, together with any campaign parameters.
        
        // Google Analytics Tracking
        Uri trackingURL = this.getIntent().getData();

        // The launch intent's data URI, possibly null, supplies the campaign or referral fields
        // for the app-view hit.
        logMessage(false, TAG, "Tracking_URL : " + trackingURL);
        
        //ClientPhone Tracker
        ClientPhoneApp.getGaTracker().send(
                MapBuilder.createAppView().setAll(getReferrerMapFromUri(trackingURL)).build());

        // Set before the replay, so the handler shows the saved confirmation at once and resets
        // mMissedDialog.
        isForeground = true;
        
        if(mMissedDialog != -1){
            mDeleteHandler.sendEmptyMessage(mMissedDialog);
        }
    }

    /**
     * From Lollipop on, no system menu is shown: the same custom dialog as the add button opens
     * instead. With an empty or search list only the first two entries are offered, so only cases
     * 0 and 1 can fire. Older versions rebuild the XML menu here and drop the delete entries
     * outside the normal state.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(mCurrentState != TYPE_NORMAL){
                ContactsAddBtnItem[] addBtn = new ContactsAddBtnItem[] {
                        new ContactsAddBtnItem(getString(R.string.contacts_add_new_contact)),
                        new ContactsAddBtnItem(getString(R.string.contacts_bring_contacts))
                     };

                 ContactsAddBtnAdapter arrAdapter = new ContactsAddBtnAdapter(
                 ContactsListActivity.this, addBtn);

                 AlertDialog.Builder menuDialog = new AlertDialog.Builder(ContactsListActivity.this);
                 
                 menuDialog.setAdapter(arrAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int which) {
                        switch (which) {
                        case 0:
                            startNewContact();
                            break;
                        case 1:
                            startSearchActivity();
                            break;

                        case 2:
                            startDeleteActivity();
                            break;
                        case 3:
                        	mDeleteHandler.sendEmptyMessage(DLG_CONFIRM_DELETE_ALL);
                            break;

                        }
                    }
                 });

                 menuDialog.show();
            }else{
                ContactsAddBtnItem[] addBtn = new ContactsAddBtnItem[] {
                 new ContactsAddBtnItem(getString(R.string.contacts_add_new_contact)),
                 new ContactsAddBtnItem(getString(R.string.contacts_bring_contacts)),
                 new ContactsAddBtnItem(getString(R.string.contacts_delete)),
                 new ContactsAddBtnItem(getString(R.string.contacts_delete_all))
                 };

                 ContactsAddBtnAdapter arrAdapter = new ContactsAddBtnAdapter(
                		 ContactsListActivity.this, addBtn);

                 AlertDialog.Builder menuDialog = new AlertDialog.Builder(ContactsListActivity.this);
                 
                 menuDialog.setAdapter(arrAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int which) {
                        switch (which) {
                        case 0:
                            startNewContact();
                            break;
                        case 1:
                            startSearchActivity();
                            break;

                        case 2:
                            startDeleteActivity();
                            break;
                        case 3:
                        	mDeleteHandler.sendEmptyMessage(DLG_CONFIRM_DELETE_ALL);
                            break;

                        }
                    }
                 });

                 menuDialog.show();
            }
            
            // Returning false keeps the system menu from appearing after the custom dialog.
            return false;
        } else {
            menu.clear();
            getMenuInflater().inflate(R.menu.contacts_list_option, menu);

            // In the empty or search state the delete and delete-all entries are removed.
            if (mCurrentState != TYPE_NORMAL) {
                if (menu.findItem(R.id.menu_delete) != null) {
                    menu.removeItem(R.id.menu_delete);
                }
                if (menu.findItem(R.id.menu_delete_all) != null) {
                    menu.removeItem(R.id.menu_delete_all);
                }
            }

            return true;
        }
    }

    /**
     * Same Lollipop split as onPrepareOptionsMenu. Below Lollipop the menu is inflated here, and
     * onPrepareOptionsMenu trims it each time it is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(mCurrentState != TYPE_NORMAL){
                ContactsAddBtnItem[] addBtn = new ContactsAddBtnItem[] {
                        new ContactsAddBtnItem(getString(R.string.contacts_add_new_contact)),
                        new ContactsAddBtnItem(getString(R.string.contacts_bring_contacts))
                     };

                 ContactsAddBtnAdapter arrAdapter = new ContactsAddBtnAdapter(
                 ContactsListActivity.this, addBtn);

                 AlertDialog.Builder menuDialog = new AlertDialog.Builder(ContactsListActivity.this);
                 
                 menuDialog.setAdapter(arrAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int which) {
                        switch (which) {
                        case 0:
                            startNewContact();
                            break;
                        case 1:
                            startSearchActivity();
                            break;

                        case 2:
                            startDeleteActivity();
                            break;
                        case 3:
                        	mDeleteHandler.sendEmptyMessage(DLG_CONFIRM_DELETE_ALL);
                            break;

                        }
                    }
                 });

                 menuDialog.show();
            }else{
                ContactsAddBtnItem[] addBtn = new ContactsAddBtnItem[] {
                 new ContactsAddBtnItem(getString(R.string.contacts_add_new_contact)),
                 new ContactsAddBtnItem(getString(R.string.contacts_bring_contacts)),
                 new ContactsAddBtnItem(getString(R.string.contacts_delete)),
                 new ContactsAddBtnItem(getString(R.string.contacts_delete_all))
                 };

                 ContactsAddBtnAdapter arrAdapter = new ContactsAddBtnAdapter(
                		 ContactsListActivity.this, addBtn);

                 AlertDialog.Builder menuDialog = new AlertDialog.Builder(ContactsListActivity.this);
                 
                 menuDialog.setAdapter(arrAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int which) {
                        switch (which) {
                        case 0:
                            startNewContact();
                            break;
                        case 1:
                            startSearchActivity();
                            break;

                        case 2:
                            startDeleteActivity();
                            break;
                        case 3:
                        	mDeleteHandler.sendEmptyMessage(DLG_CONFIRM_DELETE_ALL);
                            break;

                        }
                    }
                 });

                 menuDialog.show();
            }
            
            // From onCreateOptionsMenu, false means no system menu is shown at all on these
            // versions.
            return false;
        } else {
            getMenuInflater().inflate(R.menu.contacts_list_option, menu);

            return true;
        }
    }

    /**
     * Reached only through the inflated menu on older versions. Every item, known or not, is
     * reported as handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_new:
            startNewContact();
            break;
            
        case R.id.menu_search:
            startSearchActivity();
            break;
            
        case R.id.menu_delete:
            startDeleteActivity();
            break;
        case R.id.menu_delete_all:
        	mDeleteHandler.sendEmptyMessage(DLG_CONFIRM_DELETE_ALL);
            break;
        }

        return true;
    }

    private void startNewContact() {
        Intent intent = new Intent("com.priralio.GCAClient.contacts.action.NEW");
        intent.setClass(ContactsListActivity.this, ContactsNewActivity.class);
        startActivity(intent);
        
    }
    
    @Override
    public int checkCallingOrSelfUriPermission(Uri uri, int modeFlags) {
    	return super.checkCallingOrSelfUriPermission(uri,modeFlags);
    }
    
    /**
     * Builds the two managed dialogs. The builder's show() already displays each one, and the
     * returned dialog is what the activity keeps for that id.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        
        switch(id){
        // Asks about bringing contacts; OK opens the search screen.
        case DLG_CONFIRM_GET_CONTACTS_FROM_OEM:
            dialog = new AlertDialog.Builder(ContactsListActivity.this)
            .setIcon(R.drawable.ic_dialog_menu_generic)
            .setTitle(R.string.contacts_bring_contacts)
            .setMessage(R.string.contacts_instruction_for_get_contacts_from_oem)
            .setPositiveButton(R.string.string_popup_btn_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            
                            startSearchActivity();
                        }
                    }).setNegativeButton(R.string.string_popup_btn_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // Click Cancel button
                                    dialog.dismiss();
                                }
                            }).show();
            
            break;
            
        case DLG_CONFIRM_DELETING_CONTACTS:
            
            dialog = new AlertDialog.Builder(ContactsListActivity.this)
                    .setIcon(R.drawable.ic_dialog_menu_generic)
                    .setTitle(R.string.contacts_delete)
                    .setMessage(R.string.contacts_confirm_deleting)
                    .setPositiveButton(R.string.string_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // requestDelete runs before dismiss and uses the position
                                    // stored by the long press.
                                    requestDelete();

                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.string_popup_btn_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    dialog.dismiss();
                                }
                            }).show();
            break;
        }
        
        return dialog;
    }

    private void startSearchActivity(){
        Intent intent = new Intent("com.priralio.GCAClient.contacts.action.SEARCH");
        intent.setClass(ContactsListActivity.this, ContactsSearchActivity.class);
        startActivity(intent);
    }
    
    /**
     * Opens ContactsSelectActivity with the DELETE action string; the delete entries of every menu
     * call this.
     */
    private void startDeleteActivity(){
        Intent intent = new Intent("com.priralio.GCAClient.contacts.action.DELETE");
        intent.setClass(ContactsListActivity.this, ContactsSelectActivity.class);
        startActivity(intent);
    }
    
    /**
     * Returns the stored login password, or an empty string when the user info table has no row.
     */
    private String loadPassword(){
        String password = "";
        
        Cursor cur = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, LoginPassWordProjection,
                             null, null, null);

            int user_PassWord = cur.getColumnIndex("user_password");
            if(cur !=null)           
            {
             if(cur.moveToFirst() && (cur.getCount() > 0))
             {
                    password = cur.getString(user_PassWord);
             }
             cur.close();
            }
        return password;
    }
    
    /**
     * Returns the friends cursor for TYPE_NORMAL or the search result for mSearchWord for
     * TYPE_SEARCH, and records type as mCurrentState. Any other type returns null.
     */
    private Cursor queryCursor(int type) {
        Cursor c = null;

        switch (type) {
        case TYPE_NORMAL:
            c = mDataMgr.getFrends();
            mSearchWord = ""; // Initialize
            break;

        case TYPE_SEARCH:
            c = mDataMgr.getFrendsBySearchWord(mSearchWord);
            break;
        }

        mCurrentState = type;
        
        return c;
    }
    
    /**
     * Shows the letter only if some contact starts with it, then hides it 1000 ms later. The
     * TimerTask runs on the timer's thread, so it signals mTimerHandler instead of touching the
     * view, and it cancels its own timer so that thread ends.
     */
    private void showIndexPopup(String text, int position) {
        if ((mCursor != null) && mCursor.moveToFirst()) {
            if (findIndexPosition(position, text) != -1) {
                mIndexPopupTxt.setBackgroundDrawable(null);
                mIndexPopupTxt.setText(text);
                mIndexPopupLayout.setVisibility(View.VISIBLE);

                if (mInvisibleTimer != null) {
                    mInvisibleTimer.cancel();
                }
                mInvisibleTimer = new Timer();
                mInvisibleTimerTask = new TimerTask() {
                    public void run() {
                        mTimerHandler.sendEmptyMessage(0);
                        mInvisibleTimer.cancel();
                    }
                };

                // The task fires once, 1000 ms after scheduling.
                mInvisibleTimer.schedule(mInvisibleTimerTask, 1000);
            }
        }
    }  
    
    /**
     * Touch listener that reports taps on a TextView's right compound drawable through
     * onDrawableTouch. The hit area is the drawable's width left of the view's right edge and the
     * padded height, each widened by fuzz pixels on both sides.
     */
    private abstract class RightDrawableOnTouchListener implements View.OnTouchListener {
        private int fuzz = 10;
        Drawable drawable;

        public RightDrawableOnTouchListener(TextView view) {
            super();
            final Drawable[] drawables = view.getCompoundDrawables();

            // getCompoundDrawables returns left, top, right and bottom, so index 2 is the right
            // one, which may be null.
            if ((drawables != null) && (drawables.length == 4)) {
                this.drawable = drawables[2];
            }
        }

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // Any touch shows the caret in mSearchEdt again, whichever view this listener is
            // attached to.
            mSearchEdt.setCursorVisible(true);
            if (event.getAction() == MotionEvent.ACTION_UP && drawable != null) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                final Rect bounds = drawable.getBounds();

                // Example with getRight 480, drawable width 40, right padding 8, height 60 and no
                // vertical padding: x from 430 to 482 and y from -10 to 70 count as a hit.
                if ((x >= (v.getRight() - bounds.width() - fuzz))
                        && (x <= (v.getRight() - v.getPaddingRight() + fuzz))
                        && (y >= (v.getPaddingTop() - fuzz))
                        && (y <= ((v.getHeight() - v.getPaddingBottom()) + fuzz))) {
                    return onDrawableTouch(event);
                }
            }
            return false;
        }

        /**
         * Returns whether the drawable tap was consumed, and onTouch passes that result on.
         */
        public abstract boolean onDrawableTouch(final MotionEvent event);

    }

    /**
     * Only afterTextChanged does any work; the other TextWatcher callbacks are empty.
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * Compares with the stored word, so setting the same text again does not requery.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!mSearchWord.equals(s.toString())) {
            mSearchWord = s.toString();
            
            applySearchFilter();
        }
    } 

    /**
     * Required by View.OnClickListener; the buttons here use their own listeners instead.
     */
    @Override
    public void onClick(View v) {
        
    }
    
    /**
     * Forwards to LogHelper.logMessage.
     */
    private static void logMessage(boolean printStackTrace, String tag, String string) {
        LogHelper.logMessage(printStackTrace, tag, string);
    }

}
