/*
 * onCreate wires the three buttons and an editor listener that keeps Send enabled only while
 * mRecipients is non-empty. The picker's result adds each selected number that has a country code
 * and is not already listed, both to mRecipients and to the editor, which must stay in step
 * because removals are matched by send number. Send shows a non-cancelable progress dialog and
 * hands InviteTask a snapshot array; onPostExecute dismisses the dialog, counts the successes into
 * mInvitedCount and removes them from the editor.
 */
package com.priralio.GCAClient.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.priralio.GCAClient.ContactInfo;
import com.priralio.GCAClient.InviteAddEditor;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.setting.SettingUtil;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Invite friends screen. Contacts picked in ContactsSelectActivity (action ADD) are listed in the
 * InviteAddEditor; Send posts one GCMFriendInvite per contact. Contacts invited successfully
 * leave the list and count against the invite limit the server reports.
 */
public class InviteFriendActivity extends Activity implements View.OnClickListener {
	private static final String TAG = InviteFriendActivity.class.getSimpleName();
	/**
	 * Request code that onActivityResult checks before reading the picker's extras.
	 */
	private static final int REQUEST_SELECT_CONTACTS = 1;
	/**
	 * Every contact gets its own POST to this endpoint.
	 */
	private static final String INVITE_URL = "https://invite.example/gc/app/GCMFriendInvite.pcms";

	private InviteAddEditor mEditor;
	private Button mSendBtn;
	private Dialog mProgressDialog;
	/** The listed contacts with their country codes, kept in step with mEditor. */
	private final ArrayList<ContactInfo> mRecipients = new ArrayList<ContactInfo>();
	/** Invites sent from this screen, passed to the picker as InviteCurrent. */
	private int mInvitedCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingUtil.applyLocale(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.invitefriend);

		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.contacts_add_button).setOnClickListener(this);
		mSendBtn = (Button) findViewById(R.id.send_btn);
		mSendBtn.setOnClickListener(this);
		// Send stays off until the first contact is appended.
		mSendBtn.setEnabled(false);

		mEditor = (InviteAddEditor) findViewById(R.id.invite_editor);
		mEditor.setOnLayoutUpdateListener(new InviteAddEditor.OnLayoutUpdateListener() {
			public void OnRemoved(String number, int count) {
				// Drops only the first recipient with this send number, then disables Send once
				// none are left.
				for (int i = 0; i < mRecipients.size(); i++) {
					if (mRecipients.get(i).getSendNumber().equals(number)) {
						mRecipients.remove(i);
						break;
					}
				}
				mSendBtn.setEnabled(!mRecipients.isEmpty());
			}
			public void OnUpdated(boolean scrollToBottom) {
			}
			public void OnAppended(String number) {
				mSendBtn.setEnabled(true);
			}
			public void OnRemovedItem(int groupId, String number) {
			}
			public void OnItemSelected(int groupId, String number, Rect rect) {
			}
		});

		// A bare spinner that back cannot dismiss, so Send cannot be pressed again while a batch
		// is running.
		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
		mProgressDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mProgressDialog.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.contacts_add_button:
			// Until an invite reply has told the limit, the picker does not limit the count.
			int limit = SettingUtil.getInviteLimit(this);
			Intent intent = new Intent("com.priralio.GCAClient.contacts.action.ADD");
			intent.setClass(this, ContactsSelectActivity.class);
			// A stored limit of 10 goes out as "10"; 0 or less goes out as "2147483647". Both
			// counts travel as strings.
			intent.putExtra("InviteLimit", String.valueOf(limit > 0 ? limit : Integer.MAX_VALUE));
			intent.putExtra("InviteCurrent", String.valueOf(mInvitedCount));
			intent.putExtra("nCurrentItem", String.valueOf(mEditor.getItemCount()));
			startActivityForResult(intent, REQUEST_SELECT_CONTACTS);
			break;
		case R.id.send_btn:
			mProgressDialog.show();
			// The task gets a copy, so later changes to mRecipients do not shift the indexes its
			// results are matched by.
			new InviteTask().execute(mRecipients.toArray(new ContactInfo[0]));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or an empty result leaves the list unchanged.
		if (requestCode != REQUEST_SELECT_CONTACTS || resultCode != RESULT_OK || data == null) {
			return;
		}
		ArrayList<ContactsSelectActivity.SelectNameList> names = data.getParcelableArrayListExtra("InviteName");
		ArrayList<ContactsSelectActivity.SelectNumberList> numbers = data.getParcelableArrayListExtra("InvitePhoneNum");
		boolean noCountryCode = false;
		// names and numbers are parallel lists: entry i of one belongs to entry i of the other.
		for (int i = 0; i < numbers.size(); i++) {
			ContactsSelectActivity.SelectNumberList number = numbers.get(i);
			// A number without a country code is skipped and only flagged; one alert after the
			// loop covers them all.
			if (number.n_code == null || number.n_code.length() == 0) {
				noCountryCode = true;
				continue;
			}
			boolean listed = false;
			for (ContactInfo recipient : mRecipients) {
				listed |= recipient.getSendNumber().equals(number.number);
			}
			if (!listed) {
				ContactInfo recipient = new ContactInfo(names.get(i).name, null);
				recipient.setSendData(number.n_code, number.number);
				mRecipients.add(recipient);
				// The editor entry is keyed by the same number, so OnRemoved can find the
				// recipient again.
				mEditor.addGroupItem(number.number, names.get(i).name);
			}
		}
		if (noCountryCode) {
			showAlert(getString(R.string.invite_not_country_code_error));
		}
	}

	private void showAlert(String message) {
		new AlertDialog.Builder(this).setTitle(R.string.setting_notify)
				.setIcon(R.drawable.ic_dialog_menu_generic).setMessage(message)
				.setPositiveButton(R.string.launcher_popup_btn_ok, null).show();
	}

	private static void log(boolean show, String msg) {
		LogHelper.logMessage(show, TAG, msg);
	}

	/**
	 * Posts one invite per contact: the user's id, number and country code, and the contact's
	 * number and country code. The reply carries code, detailcode and limit. The result holds the
	 * detailcode of each contact, "" for a sent invite and null when no reply was read.
	 */
	private class InviteTask extends AsyncTask<ContactInfo, Void, String[]> {
		private ContactInfo[] mSent;

		@Override
		protected String[] doInBackground(ContactInfo... recipients) {
			// Kept so onPostExecute can map results[i] back to the contact it was sent for.
			mSent = recipients;
			// Entries start null and stay null unless a 200 reply is parsed.
			String[] results = new String[recipients.length];
			// Set up once, before the loop opens its connections.
			SettingUtil.installDefaultCertificate(InviteFriendActivity.this);
			for (int i = 0; i < recipients.length; i++) {
				HttpURLConnection conn = null;
				try {
					conn = SettingUtil.openConnection(INVITE_URL);
					// Connecting and reading each give up after 15 seconds.
					conn.setReadTimeout(15000);
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("inviteid", SettingUtil.getUserId(InviteFriendActivity.this));
					params.put("invitectn", SettingUtil.getDecryptedCtnNumber(InviteFriendActivity.this));
					params.put("invitencode", SettingUtil.getNcode(InviteFriendActivity.this));
					params.put("ctn", recipients[i].getSendNumber());
					params.put("ncode", recipients[i].getNCode());
					// The parameters go out as one query string in the body; closing the writer
					// flushes it before the response code is read.
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
					writer.write(SettingUtil.buildQueryString(params));
					writer.close();

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						results[i] = parseInviteResult(conn);
					}
				} catch (Exception e) {
					log(true, "Invite failed : " + e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
			return results;
		}

		/** Returns "" for success, else the detailcode; stores a reported limit. */
		private String parseInviteResult(HttpURLConnection conn) throws Exception {
			String code = "";
			String detailcode = "";
			XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
			xpp.setInput(conn.getInputStream(), "UTF-8");
			// getName is null for text and end events, so the event type is tested before tag is
			// used.
			while (xpp.next() != XmlPullParser.END_DOCUMENT) {
				String tag = xpp.getName();
				if (xpp.getEventType() != XmlPullParser.START_TAG) {
					continue;
				} else if (tag.equals("code")) {
					code = xpp.nextText();
				} else if (tag.equals("detailcode")) {
					detailcode = xpp.nextText();
				} else if (tag.equals("limit")) {
					// A limit that is not a number throws out of this method, so the contact's
					// result stays null regardless of code.
					SettingUtil.setInviteLimit(InviteFriendActivity.this, Integer.parseInt(xpp.nextText().trim()));
				}
			}
			log(false, "Invite code : " + code + " detailcode : " + detailcode);
			// Anything but "success" yields the detailcode, which onPostExecute maps to a message.
			return code.equals("success") ? "" : detailcode;
		}

		/** Sent contacts leave the list; the first failure decides the message shown. */
		@Override
		protected void onPostExecute(String[] results) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			String failure = "";
			for (int i = 0; i < results.length; i++) {
				// "".equals tolerates the null entries of contacts with no reply.
				if ("".equals(results[i])) {
					mInvitedCount++;
					mEditor.deleteGroupItemWithUncheck(mSent[i].getSendNumber());
				} else if (failure.equals("")) {
					// For results "", null, "1" the first contact counts as sent and failure
					// becomes "-", which matches no code below, so the generic error is shown.
					failure = results[i] == null ? "-" : results[i];
				}
			}
			if (failure.equals("")) {
				Toast.makeText(InviteFriendActivity.this, R.string.setting_invite_success, Toast.LENGTH_SHORT).show();
			} else if (failure.equals("1")) {
				showAlert(getString(R.string.contacts_invite_already_sent));
			} else if (failure.equals("4")) {
				showAlert(getString(R.string.setting_invite_limit));
			} else {
				showAlert(getString(R.string.invite_error_message));
			}
		}
	}
}
