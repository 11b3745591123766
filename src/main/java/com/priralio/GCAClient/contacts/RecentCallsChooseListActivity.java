/*
 * Lists recent calls in a choosing mode and returns the tapped number to the calling activity
 * through setResult. onCreate reads the logged-in user_id from the settings provider and builds a
 * SQL selection. The selection keeps only rows whose country code is in the
 * talk_time_available_country_code array and that belong to that account. Each onResume runs that
 * selection asynchronously against the recent-logs view, and QueryHandler hands the resulting
 * cursor to the adapter and clears its loading flag.
 */
package com.priralio.GCAClient.contacts;

import android.app.ListActivity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.priralio.GCAClient.DialtactsActivity;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;

public class RecentCallsChooseListActivity extends ListActivity
implements View.OnCreateContextMenuListener, DialtactsActivity.OnTabPausedListener {
    private static final String TAG = "RecentCallsListActivity";

    /**
     * This token tags the recent-list query, so onQueryComplete routes only that result to the
     * adapter.
     */
    private static final int QUERY_TOKEN_RECENT_LIST = 4096;

    private QueryHandler mQueryHandler;
    private RecentCallsListAdapter mAdapter;

    private ImageView mBackBtn = null;

    private String mLoginAccount = null;
    private String mSelection = null;

    public RecentCallsChooseListActivity() {
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        SettingUtil.applyLocale(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recent_choose);

        // The adapter starts without a cursor and is filled once the async query completes.
        mAdapter = new RecentCallsListAdapter(this, 0, null, RecentCallsListAdapter.MODE.CHOOSE);
        mQueryHandler = new QueryHandler(getContentResolver());

        Cursor userIdCursor = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO,
                                                         new String[] {"user_id"},
                                                         null, null, null);
        if (userIdCursor != null) {
            // Only the first user_id row is used. With no rows, mLoginAccount stays null.
            if (userIdCursor.moveToFirst() && (userIdCursor.getCount() > 0)){
                mLoginAccount = userIdCursor.getString(0);
            }

            userIdCursor.close();
        }

        String[] ccodeArray = getResources().
                                      getStringArray(R.array.talk_time_available_country_code);

        // The codes are lowercased and quoted, so the array {"KR","US"} gives "country_code IN
        // ('kr', 'us')" before the account condition is appended.
        mSelection = "country_code IN (";
        if (ccodeArray != null && ccodeArray.length > 0) {

            mSelection = mSelection + "'" + ccodeArray[0].toLowerCase() + "'";

            if (ccodeArray.length > 1) {
                for (int i = 1; i < ccodeArray.length; i++) {
                    mSelection = mSelection + ", '" + ccodeArray[i].toLowerCase() + "'";
                }
            }
        }
        // quotes in the account are doubled so the SQL literal stays intact
        mSelection = mSelection + ") AND login_account = '"
                + (mLoginAccount == null ? null : mLoginAccount.replace("'", "''"))
                + "'";

        initTitleBar();
        setListAdapter(mAdapter);
    }

    private void initTitleBar() {
        Resources resources = getResources();
        LinearLayout titleLayout = (LinearLayout)findViewById(R.id.title_bar);

        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, image);
        bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
        titleLayout.setBackgroundDrawable(bitmapDrawable);

        mBackBtn = (ImageView)findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void OnTabPaused() {
    }


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        CallHistoryItem recentCallItem = (CallHistoryItem)mAdapter.getItem(position);

        Intent intent = new Intent();
        String number = PhoneNumberUtils.stripSeparators(recentCallItem.userNumber);
        // Separators are stripped, then the first countryNumber.length() characters are removed as
        // the country prefix. For example, "82-10-1234" with country "82" becomes "82101234" and
        // returns phoneNumber "101234".
        intent.putExtra("phoneNumber", number.substring(recentCallItem.countryNumber.length()));
        intent.putExtra("countryNumber", recentCallItem.countryNumber);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The query is rerun on every resume so the list reflects the latest calls. The adapter
        // shows its loading state until onQueryComplete delivers the cursor.
        mAdapter.setLoading(true);
        mQueryHandler.startQuery(QUERY_TOKEN_RECENT_LIST, null,
                                 GBContactsProvider.CONTENT_URI_RECENT_LOGS_VIEW,
                                 null, mSelection, null, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the adapter as loading again, so the next resume starts from the loading state
        // until fresh results arrive.
        mAdapter.setLoading(true);
    }

    private final class QueryHandler extends AsyncQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A null cursor is ignored, leaving the adapter's previous data and loading flag
            // unchanged.
            if (cursor != null) {
                switch (token) {
                case QUERY_TOKEN_RECENT_LIST:
                    mAdapter.setLoading(false);
                    mAdapter.changeCursor(cursor);
                    break;
                default:
                    break;
                }
            }
        }
    }
}
