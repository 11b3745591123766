/*
 * A tab screen listing the logged-in account's recent calls, grouped into items that each carry a
 * list of log ids. onCreate reads the account's user_id, and onResume sends an analytics screen
 * view and starts an asynchronous query of the recent-log view filtered by that account. Tapping a
 * row opens a detail screen with the item's fields and the smallest and largest ids of its group.
 * A long press, or the options menu, offers Delete (opens RecentCallsDeleteActivity) or Delete all
 * (confirm, then an asynchronous delete through QueryHandler whose completion clears the list).
 */
package com.priralio.GCAClient.contacts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.priralio.GCAClient.DialtactsActivity;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.telephony.CallInfo;
import com.priralio.GCAClient.ui.ClientPhoneApp;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RecentCallsListActivity extends ListActivity implements
		View.OnCreateContextMenuListener, AdapterView.OnItemLongClickListener,
		DialtactsActivity.OnTabPausedListener {

	private static final String TAG = "RecentCallsListActivity";
	private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
	/**
	 * Query and delete tokens let QueryHandler's callbacks tell the two operations apart.
	 */
	private final int QUERY_TOKEN_RECENT_LIST = 0x1000;
	private final int DELETE_TOKEN_RECENT_LIST = 0x1001;

	private RecentCallsListAdapter mAdapter;
	private QueryHandler mQueryHandler;
	private String mLoginAccount;

	private Dialog mProgressDialog;

	/**
	 * The delete runs on AsyncQueryHandler's worker thread; onDeleteComplete dismisses the
	 * progress wheel and, when rows were removed, empties the list.
	 */
	private void deleteAllRecords() {
		mProgressDialog.show();
		mQueryHandler.startDelete(DELETE_TOKEN_RECENT_LIST, null,
				GBContactsProvider.CONTENT_URI_RECENT_LOGS,
				"login_account = ?", new String[] { mLoginAccount });
	}

	/**
	 * Delete all proceeds only through the positive button; the negative button just dismisses the
	 * dialog.
	 */
	private void showDeleteAllDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.contacts_delete_all);
		builder.setMessage(R.string.recent_delete_all_dialog_message);
		builder.setNegativeButton(R.string.contacts_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.string_popup_btn_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteAllRecords();
					}
				});
		builder.show();
	}

	@Override
	public void OnTabPaused() {
	}

	/**
	 * Builds analytics referrer fields from the launching intent's data URI. For example, a URI
	 * with authority "news" and no utm_source gives &cm=referral and &cs=news; a URI with neither
	 * a utm_source nor an authority gives an empty map.
	 */
	Map<String, String> getReferrerMapFromUri(Uri uri) {
		MapBuilder paramsBuilder = new MapBuilder();

		// Null safe.
		if (uri == null) {
			return paramsBuilder.build();
		}

		// Campaign parameters take precedence; otherwise the URI authority is
		// recorded as the referral source.
		if (uri.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null) {
			paramsBuilder.setCampaignParamsFromUrl(uri.toString());
		} else if (uri.getAuthority() != null) {
			paramsBuilder.set("&cm", "referral");
			paramsBuilder.set("&cs", uri.getAuthority());
		}
		return paramsBuilder.build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingUtil.applyLocale(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recent_calls);
		// NORMAL mode adapter with no cursor yet; rows arrive in onQueryComplete.
		mAdapter = new RecentCallsListAdapter(this, 0, null, RecentCallsListAdapter.MODE.NORMAL);
		mQueryHandler = new QueryHandler(this.getContentResolver());
		setListAdapter(mAdapter);

		Cursor c;
		// Passed as the projection, so column 0 of the result is user_id.
		String[] selectionArgs = { "user_id" };
		c = this.getContentResolver().query(
				GBClientSettingDBProvider.CONTENT_URI_USERINFO, // CONTENT_URI,
				selectionArgs, // projection,
				null, // selection,
				null, // selectionArgs,
				null);

		if (c != null) {
			if (c.moveToFirst() && (c.getCount() > 0)) {
				mLoginAccount = c.getString(0);
			}
			c.close();
		}

		// The same wheel-only progress dialog as the delete screen: Back cannot cancel it and the
		// first Search press is consumed.
		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
		mProgressDialog.addContentView(new ProgressBar(this),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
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

		getListView().setLongClickable(true);
		// Long press opens a two-entry dialog instead of the row's detail screen.
		getListView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					public boolean onItemLongClick(
							AdapterView<?> adapterViewParent, View view,
							int position, long id) {
						// Array order fixes the dialog's which index: 0 is Delete, 1 is Delete
						// all, matching the switch cases below.
						ContactsAddBtnItem[] btnItem = new ContactsAddBtnItem[2];
						btnItem[0] = new ContactsAddBtnItem(
								getString(R.string.contacts_delete));
						btnItem[1] = new ContactsAddBtnItem(
								getString(R.string.contacts_delete_all));
						RecentLongClickAdapter adapter = new RecentLongClickAdapter(
								RecentCallsListActivity.this, btnItem);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								RecentCallsListActivity.this);
						builder.setAdapter(adapter,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											Intent intent = new Intent(
													RecentCallsListActivity.this,
													RecentCallsDeleteActivity.class);
											startActivity(intent);
											break;
										case 1:
											showDeleteAllDialog();
											break;
										}
									}
								});
						builder.show();
						// Returning true consumes the long press, so no item click follows it.
						return true;
					}
				});
                        // Sets the screen name on the shared tracker, so later hits from that
                        // tracker carry this name.
                        ClientPhoneApp.getGaTracker().set("&cd",
                                        "RecentCallsListActivity");
	}

	/**
	 * Shows the two dialog entries with the app's button drawable and text colors on the
	 * platform's select_dialog_item layout.
	 */
	class RecentLongClickAdapter extends ArrayAdapter<ContactsAddBtnItem> {

		private ContactsAddBtnItem[] mAddBtnItem;

		public RecentLongClickAdapter(Context context,
				ContactsAddBtnItem[] addBtnItem) {
			super(context, android.R.layout.select_dialog_item,
					android.R.id.text1, addBtnItem);

			setmAddBtnItem(addBtnItem);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView text = (TextView) view.findViewById(android.R.id.text1);

			text.setBackgroundDrawable(getResources()
					.getDrawable(
							R.drawable.more_information_btn_color));
			// Text comes from the item's text field, replacing the toString text ArrayAdapter
			// would set.
			text.setText(getmAddBtnItem()[position].text);
			text.setEnabled(true);
			// The TextView is made non-clickable so it does not consume taps, letting the dialog
			// list receive the selection.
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
	 * Holds one dialog entry's label.
	 */
	class ContactsAddBtnItem {
		private final String text;

		public ContactsAddBtnItem(String inText) {
			text = inText;
		}
	}

	/**
	 * Interface method that returns false; the listener actually registered in onCreate is the
	 * anonymous one there.
	 */
	public boolean onItemLongClick(
			AdapterView<?> adapterViewParent, View view,
			int position, long id) {
		return false;
	}

	/**
	 * On API 21 and up no menu is inflated; when the list has rows, the same two-entry dialog is
	 * shown directly and false is returned, so no menu appears. Below API 21 the XML menu is
	 * inflated and true is returned.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		if (Build.VERSION.SDK_INT >= 21) {
			if (mAdapter.getCount() > 0) {
				ContactsAddBtnItem[] btnItem = new ContactsAddBtnItem[2];
				btnItem[0] = new ContactsAddBtnItem(
						getString(R.string.contacts_delete));
				btnItem[1] = new ContactsAddBtnItem(
						getString(R.string.contacts_delete_all));
				RecentLongClickAdapter adapter = new RecentLongClickAdapter(
						RecentCallsListActivity.this, btnItem);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						RecentCallsListActivity.this);
				builder.setAdapter(adapter,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									Intent intent = new Intent(
											RecentCallsListActivity.this,
											RecentCallsDeleteActivity.class);
									startActivity(intent);
									break;
								case 1:
									showDeleteAllDialog();
									break;
								}
							}
						});
				builder.show();
			}
		} else {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(
					R.menu.recent_calls_list_option_menu,
					menu);
			return true;

		}
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (Build.VERSION.SDK_INT >= 21) {
			if (mAdapter.getCount() > 0) {
				ContactsAddBtnItem[] btnItem = new ContactsAddBtnItem[2];
				btnItem[0] = new ContactsAddBtnItem(
						getString(R.string.contacts_delete));
				btnItem[1] = new ContactsAddBtnItem(
						getString(R.string.contacts_delete_all));
				RecentLongClickAdapter adapter = new RecentLongClickAdapter(
						RecentCallsListActivity.this, btnItem);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						RecentCallsListActivity.this);
				builder.setAdapter(adapter,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									Intent intent = new Intent(
											RecentCallsListActivity.this,
											RecentCallsDeleteActivity.class);
									startActivity(intent);
									break;
								case 1:
									showDeleteAllDialog();
									break;
								}
							}
						});
				builder.show();
			}
		} else {
			menu.clear();
			if (mAdapter.getCount() > 0) {
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(
						R.menu.recent_calls_list_option_menu,
						menu);
			}
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handles the XML menu used below API 21; returns true for every item, matched or not.
		switch (item.getItemId()) {
		case R.id.recent_calls_delete:
			Intent intent = new Intent(RecentCallsListActivity.this,
					RecentCallsDeleteActivity.class);
			startActivity(intent);
			break;

		case R.id.recent_calls_all_delete:
			showDeleteAllDialog();
			break;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Each list item groups several log rows; its idList holds their ids.
		CallHistoryItem itemData = (CallHistoryItem) mAdapter.getItem(position);

		List<Integer> idListSource = itemData.idList;
		// Sorts idList in place so the first and last entries are the smallest and largest ids.
		// E.g. [12, 5, 9] becomes [5, 9, 12], giving startId 5 and endId 12. idList must not be
		// empty, or get(0) throws.
		Collections.sort(idListSource);

		int recentCallType = itemData.recentType;
		TextView phoneNumber = (TextView) v
				.findViewById(R.id.text_view_phone_number);
		Intent intent = new Intent(RecentCallsListActivity.this,
				RecentCallsDetailActivity.class);
		intent.putExtra("phoneNumber", itemData.userNumber);
		intent.putExtra("countryNumber",
				itemData.countryNumber);
		intent.putExtra("countryCode", itemData.countryCode);
		intent.putExtra("name", itemData.userName);
		intent.putExtra("rawContactId", itemData.userId);
		intent.putExtra("curDate", itemData.curDate);

		// Credit and talk-time transfers take the callee from the row's displayed phone number
		// text; every other call type uses the item's calleeAccount. The non-short-circuit | gives
		// the same result as || for these two comparisons.
		boolean isTalkTime = (recentCallType == CallInfo.CallType.CREDIT_TRANSFER
				.ordinal()) | (recentCallType == CallInfo.CallType.TALK_TIME_TRANSFER
				.ordinal());
		if (isTalkTime) {
			intent.putExtra("calleeAccount", phoneNumber.getText().toString());
		} else {
			intent.putExtra("calleeAccount", itemData.calleeAccount);
		}

		// The cast selects the Serializable overload of putExtra for the Integer values.
		intent.putExtra("startId", (Serializable) idListSource.get(0));
		intent.putExtra("endId", (Serializable) idListSource
				.get(idListSource.size() - 1));
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Send a screen view when the Activity is displayed to the user.
		Uri data = getIntent().getData();
                // A screen view is sent on every resume, with campaign or referral fields taken
                // from the intent's data URI.
                ClientPhoneApp.getGaTracker().send(MapBuilder.createAppView()
				.setAll(getReferrerMapFromUri(data)).build());

		// Requeries on every resume, so deletions made in the delete screen show when this screen
		// returns.
		mAdapter.setLoading(true);
		mQueryHandler.startQuery(
				QUERY_TOKEN_RECENT_LIST,
				null,
				GBContactsProvider.CONTENT_URI_RECENT_LOGS_VIEW,
				null,
				"login_account = ?", new String[] { mLoginAccount }, null);
	}

	@Override
	protected void onStart() {
		super.onStart();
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
			// A null cursor is ignored, leaving the adapter unchanged and flagged as loading.
			if (cursor != null) {
				switch (token) {
				case QUERY_TOKEN_RECENT_LIST:
					mAdapter.setLoading(false);
					mAdapter.changeCursor(cursor);
					break;
				}
			}
		}

		@Override
		protected void onDeleteComplete(int token, Object cookie, int result) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (result > 0) {
				switch (token) {
				case DELETE_TOKEN_RECENT_LIST:
					mAdapter.changeCursor(null);
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					break;
				}
			}
		}
	}
}
