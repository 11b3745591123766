/*
 * A screen for choosing recent-call log rows of the logged-in account and deleting them. onCreate
 * reads the account's user_id from the settings provider, and onResume asynchronously loads that
 * account's rows into an adapter in DELETE mode, which keeps the set of selected rows. Row taps
 * and the select-all box keep the row checkboxes, the adapter's selection and the Delete button's
 * enabled state in step. Delete opens a confirmation; confirming runs the provider delete on a
 * worker thread, whose completion message dismisses the progress wheel, shows a toast and finishes
 * the screen.
 */
package com.priralio.GCAClient.contacts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;

import java.util.List;

public class RecentCallsDeleteActivity extends ListActivity {

	/**
	 * Token passed to startQuery so onQueryComplete can tell the recent-list result apart from
	 * other results.
	 */
	private final int QUERY_TOKEN_RECENT_LIST = 0x1000;
	/**
	 * Message code the delete worker thread posts to mHandler, so the completion UI work runs on
	 * the main thread.
	 */
	private final int HMSG_RECENT_DELETE_COMPLETE = 0x2000;

	private Dialog mProgressDialog;
	private RecentCallsListAdapter mAdapter;
	private QueryHandler mQueryHandler;
	/**
	 * user_id read once in onCreate and used as the login_account filter for both the list query
	 * and the delete-all path; it stays null if the provider returns no row.
	 */
	private String mLoginAccount;

	private CheckBox mCheckAll;
	private Button mDelete;
	private Button mCancel;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_delete:
				showDeleteConfirmDialog();

				break;

			case R.id.button_cancel:
				finish();

				break;
			default:
				break;
			}

		}
	};

	/**
	 * Two delete forms: when every row is selected, one delete by login_account removes all of the
	 * account's logs; otherwise an _ID IN (...) clause is built from the adapter's selected
	 * values, e.g. values [4, 7, 9] give "_id IN (4, 7, 9)". Both run on a new thread and signal
	 * completion through mHandler.
	 */
	private void deleteRecords() {
		// Shown before the worker starts and dismissed only when mHandler receives the completion
		// message.
		mProgressDialog.show();

		if (mAdapter.getDeleteItemCount() == mAdapter.getCount()) {
			new Thread() {
				@Override
				public void run() {
					getContentResolver().delete(
							GBContactsProvider.CONTENT_URI_RECENT_LOGS,
							"login_account = ?", new String[] { mLoginAccount });
					mHandler.sendEmptyMessage(HMSG_RECENT_DELETE_COMPLETE);
				}
			}.start();
		} else {
			final String where;
			String inValue = null;
			List<Integer> deleteItemList = mAdapter.getDeleteItem();
			if (deleteItemList != null) {
				// The first value seeds the string so each later value is appended after a ", "
				// separator.
				inValue = String.valueOf(deleteItemList.get(0));

				if (deleteItemList.size() > 1) {
					for (int i = 1; i < deleteItemList.size(); i++) {
						inValue = inValue + ", " + deleteItemList.get(i);
					}
				}
			}

			where = BaseColumns._ID + " IN (" + inValue + ")";
			new Thread() {
				@Override
				public void run() {
					getContentResolver().delete(
							GBContactsProvider.CONTENT_URI_RECENT_LOGS, where,
							null);
					mHandler.sendEmptyMessage(HMSG_RECENT_DELETE_COMPLETE);
				}
			}.start();
		}
	}

	private void showDeleteConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.contacts_delete);
		builder.setIcon(R.drawable.ic_dialog_menu_generic);
		builder.setMessage(R.string.recent_delete_dialog_message);
		builder.setNegativeButton(R.string.contacts_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.string_popup_btn_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteRecords();
					}
				});
		builder.show();
	}

	/**
	 * Must run after setContentView and after mAdapter is created, because the views are looked up
	 * in the inflated layout and the listeners use mAdapter.
	 */
	private void initViews() {
		RelativeLayout tittleBarLayout = (RelativeLayout) findViewById(R.id.title_bar);
		Resources res = getResources();
		Bitmap bgd = BitmapFactory.decodeResource(res, R.drawable.top_bg);
		BitmapDrawable bd = new BitmapDrawable(res, bgd);
		// Only the X axis repeats, so a narrow background bitmap is tiled across the full width of
		// the title bar.
		bd.setTileModeX(Shader.TileMode.REPEAT);
		tittleBarLayout.setBackgroundDrawable(bd);
		mCheckAll = (CheckBox) findViewById(R.id.check_box_all);
		mCheckAll.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The box has already toggled when the click arrives: a checked box selects every
				// row and enables Delete, an unchecked one clears the selection and disables it.
				if (mCheckAll.isChecked()) {
					mAdapter.addAllDeleteItem();
					mDelete.setEnabled(true);
				} else {
					mAdapter.removeAllDeleteItem();
					mDelete.setEnabled(false);
				}
			}
		});

		mDelete = (Button) findViewById(R.id.button_delete);
		mDelete.setOnClickListener(mOnClickListener);

		mCancel = (Button) findViewById(R.id.button_cancel);
		mCancel.setOnClickListener(mOnClickListener);

		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
		mProgressDialog.addContentView(new ProgressBar(this),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		// Back cannot cancel the wheel, and the key listener consumes the first Search press
		// (repeat count 0); every other key returns false and gets default handling.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_SEARCH)
						&& (event.getRepeatCount() == 0)) {
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingUtil.applyLocale(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recent_delete);
		// Starts with no cursor; rows arrive through changeCursor in onQueryComplete.
		mAdapter = new RecentCallsListAdapter(this, 0, null, RecentCallsListAdapter.MODE.DELETE);
		mQueryHandler = new QueryHandler(this.getContentResolver());

		initViews();

		setListAdapter(mAdapter);

		Cursor c;
		// This array is passed as the projection, so column 0 of the result is user_id.
		String[] selectionArgs = { "user_id" };
		c = this.getContentResolver().query(
				GBClientSettingDBProvider.CONTENT_URI_USERINFO, // CONTENT_URI,
				selectionArgs, // projection,
				null, // selection,
				null, // selectionArgs,
				null);

		if (c != null) {
			// Only the first row's user_id is used.
			if (c.moveToFirst() && (c.getCount() > 0)) {
				mLoginAccount = c.getString(0);
			}
			c.close();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs there even though the
	 * message comes from the delete worker thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HMSG_RECENT_DELETE_COMPLETE:
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();

				Toast.makeText(getApplicationContext(),
						R.string.recent_delete_toast_message, Toast.LENGTH_SHORT)
						.show();

				RecentCallsDeleteActivity.this.finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The row's checkbox is found by a tag equal to its position, so each row view's checkbox
		// must carry its position as tag.
		CheckBox checkbox = (CheckBox) getListView()
				.findViewWithTag(position);

		if (checkbox.isChecked()) {
			checkbox.setChecked(false);
			mAdapter.removeDeleteItem(position);
			// Unchecking any row means not all rows are selected, so the select-all box is
			// cleared.
			mCheckAll.setChecked(false);
		} else {
			checkbox.setChecked(true);
			mAdapter.addDeleteItem(position);
	
			// Checking the last unselected row makes the selection complete, so the select-all box
			// is set.
			if (mAdapter.getDeleteItemCount() == mAdapter.getCount())
				mCheckAll.setChecked(true);
		}

		// Delete is enabled exactly when at least one row is selected.
		if (mAdapter.getDeleteItemCount() > 0) {
			mDelete.setEnabled(true);
		} else {
			mDelete.setEnabled(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the adapter as loading until onQueryComplete delivers the cursor; the query reruns
		// on every resume.
		mAdapter.setLoading(true);
		mQueryHandler.startQuery(
				QUERY_TOKEN_RECENT_LIST,
				null,
				GBContactsProvider.CONTENT_URI_RECENT_LOGS_VIEW,
				null,
				"login_account = ?", new String[] { mLoginAccount }, null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The loading flag stays set until the next resume's query completes.
		mAdapter.setLoading(true);
	}

	private final class QueryHandler extends AsyncQueryHandler {

		public QueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// A null cursor is ignored, leaving the adapter unchanged and still flagged as
			// loading.
			if (cursor != null) {
				switch (token) {
				case QUERY_TOKEN_RECENT_LIST:
					mAdapter.setLoading(false);
					mAdapter.changeCursor(cursor);
					break;
				}
			}
		}
	}
}
