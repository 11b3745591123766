package com.priralio.GCAClient;

import android.app.ActivityGroup;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.priralio.GCAClient.contacts.ContactNameUtil;
import com.priralio.GCAClient.contacts.ContactsDataManager;
import com.priralio.GCAClient.contacts.GBContactsProvider;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.ui.ContactsMain;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DialtactsActivity extends ActivityGroup implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Context mContext;
	private String mUserId;
	private String mLoginPW;
	private ContactsDataManager mDataMgr;

	/**
	 * Posts the account id, contacts version and password to the URL in params[0], then applies
	 * the server's XML contact list on the UI thread.
	 */
	class SyncContactsTask extends AsyncTask<String, Integer, Boolean> {
		private String response;
		private String error = null;
		private HttpURLConnection conn = null;
		private ArrayList<ContactInfo> mServerContacts = new ArrayList<ContactInfo>();

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				if(mLoginPW.equals(""))
					mLoginPW = getUserPassword();
				SettingUtil.prepareSettings(DialtactsActivity.this);
				conn = SettingUtil.openConnection(params[0]);

				// Both timeouts are 15000 ms, that is 15 seconds.
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.connect();

				HashMap<String, String> postDataParams = new HashMap<String, String>();
				postDataParams.put("id", mDataMgr.getAccountId());
				postDataParams.put("version", mDataMgr.getContactsVerion());
				postDataParams.put("password", mLoginPW);

				// The password is masked so it never reaches the log.
				logMessage(false, "Server_PassWord_10 : ****");

				OutputStream os;
				try{
					os = conn.getOutputStream();
				}catch(SSLHandshakeException e){
					// Handshake failed: refresh the settings and retry once on a new connection
					SettingUtil.refreshSettings(DialtactsActivity.this);
					conn = SettingUtil.openConnection(params[0]);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);
					os = conn.getOutputStream();
				}
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(SettingUtil.buildQuery(postDataParams));
				writer.flush();
				writer.close();
				os.close();

				// A non-200 reply leaves sb empty, so response becomes "" rather than null, and
				// onPostExecute reports it through the code or "Unknown error!!!" branch.
				StringBuilder sb = new StringBuilder();

				int responseCode = conn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					String line;
					BufferedReader br = new BufferedReader(
							new InputStreamReader(conn.getInputStream()));
					while ((line = br.readLine()) != null) {
						sb.append(line + "\n");
					}
					br.close();
				}
				response = sb.toString();
				conn.disconnect();
			} catch (Exception e) {
				error = e.getMessage();
			}

			// Reached even after an exception, since the catch only records the message.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			logMessage(true, "SyncContactsTask onPostExecute()...");
			if (error != null)
				logMessage(true, error);
			else {
				if(response != null) {
					logMessage(true, response);
					String update = "";
					String code = "";
					String version = "";
					int    seq = -1;
					String name = "";
					String telno = "";
					String ncode = "";
					String gcid  = "";
					try {
						XmlPullParserFactory f = XmlPullParserFactory.newInstance();
						XmlPullParser xpp = f.newPullParser();
						xpp.setInput(new StringReader(response));
						int xmlEvent = xpp.getEventType();
						String tag = "";
						// On a parse exception the loop stops, but contacts and fields read before
						// it are kept and still applied.
						while (xmlEvent != XmlPullParser.END_DOCUMENT) {
							switch (xmlEvent) {
								case XmlPullParser.START_TAG:
									tag = xpp.getName();
									break;
								case XmlPullParser.TEXT:
									if(tag != null && tag.equals("update")){
										update = xpp.getText();
									}
									else if(tag != null && tag.equals("code")){
										code = xpp.getText();
									}
									else if(tag != null && tag.equals("version")){
										version = xpp.getText();
									}
									else if(tag != null && tag.equals("seq")){
										// A non-numeric seq throws NumberFormatException, which
										// ends parsing at this point.
										seq = Integer.parseInt(xpp.getText());
									}
									else if(tag != null && tag.equals("name")){
										name = xpp.getText();
									}
									else if(tag != null && tag.equals("telno")){
										telno = xpp.getText();
									}
									else if(tag != null && tag.equals("ncode")){
										ncode = xpp.getText();
									}
									else if(tag != null && tag.equals("id")){
										gcid = xpp.getText();
									}
									break;
								case XmlPullParser.END_TAG:
									// Each closing address tag emits one contact, and the fields
									// are reset so a value missing from the next entry falls back
									// to -1 or "" instead of the previous entry's value.
									if(xpp.getName().equals("address")){
										mServerContacts.add(new ContactInfo(seq, name, telno, ncode, gcid));
										seq = -1;
										name = "";
										telno = "";
										ncode = "";
										gcid  = "";
									}
									// Clearing the tag keeps whitespace text between elements from
									// overwriting the last field read.
									tag = "";
									break;
							}
							xmlEvent = xpp.next();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Only "success" replaces the friend table; the stored version is updated in
					// both of its branches.
					if(update.equals("success")){
						if(mServerContacts.size() > 0){
							mDataMgr.deleteFriend();
							Cursor cursor = mDataMgr.getFavoritesOnlyFseq(mUserId);
	 						ArrayList<Integer> mFseq = new ArrayList<Integer>();
	 						ArrayList<Integer> mLocalFseq = new ArrayList<Integer>();
	 						if(cursor != null) {
	 							if(cursor.getCount() > 0) {
	 								cursor.moveToFirst();
	 								do{
	 									int fseq_index = cursor.getColumnIndex("seq");
	 									int local_fseq_index = cursor.getColumnIndex("f_seq");
	 									mFseq.add(cursor.getInt(fseq_index));
	 									mLocalFseq.add(cursor.getInt(local_fseq_index));
	 								}while(cursor.moveToNext());
	 							}
	 							cursor.close();
	 						}
							
							ContentValues[] val = new ContentValues[mServerContacts.size()];
							for(int i=0; i<mServerContacts.size(); i++){
								val[i] = new ContentValues();
								ContactInfo contact = mServerContacts.get(i);
								int is_favorites = 0;
	 							int favor_index = -1;
	 							boolean insideOfFav = false;;
	 							// A server contact counts as a favorite when its seq equals a
	 							// local f_seq, and favor_index takes the matching row's seq
	 							// column.
	 							for(int j=0; j<mLocalFseq.size(); j++) {
	 								if(contact.seq == (Integer)mLocalFseq.get(j)) {
	 									is_favorites = 1;
	 									insideOfFav = true;
	 									favor_index = (Integer) mFseq.get(j);
	 									break;
	 								}
	 							}
	 							if(!insideOfFav){
	 								mDataMgr.deleteFavoriteBySeq(contact.seq + "");
	 							}
								val[i].put("seq", contact.seq);
								val[i].put("name", contact.name);
								val[i].put("number", contact.telno);
								// Missing values are stored as empty text rather than null.
								val[i].put("nation_number", contact.ncode != null ? contact.ncode : "");
								val[i].put("account_id", contact.gcid != null ? contact.gcid : "");
								val[i].put("is_favorites", is_favorites);
	 							val[i].put("favor_index", favor_index);
								val[i].put("raw_contact_id", -1);
								val[i].put("initial", ContactNameUtil.getInitialname(contact.name));
								val[i].put("sort_order", ContactNameUtil.getSortOrder(contact.name,false));
								val[i].put("sort_order_kor", ContactNameUtil.getSortOrder(contact.name ,true));
							}
							mContext.getContentResolver().bulkInsert(GBContactsProvider.CONTENT_URI_FRIENDS, val);
						} else {
							logMessage(true, "There is no data to insert to DB!!!");
							mDataMgr.deleteFriend();
							mDataMgr.deleteFavoriteByOwner(mUserId);
						}
						mDataMgr.setContactsVersion(version);
						ContactsMain.getInstance().updateContactListForDialer(null, "dialtacts");
					} else {
						// An empty update means no update element was read, so code, if present,
						// becomes the error.
						if(update.equals("")){
							if(code.equals(""))
								error = "Unknown error!!!";
							else
								error = code;
						}
						else{
							// Any non-success update with a different version clears the local
							// friends and this user's favorites.
							if(version.equals(mDataMgr.getContactsVerion()))
								logMessage(true, "Contacts version is same. Do nothing!!!");
							else{
								logMessage(true, "Maybe there is no contacts in server!!!");
								mDataMgr.deleteFriend();
								mDataMgr.deleteFavoriteByOwner(mUserId);
							}
						}
						if(error != null)
							logMessage(true, error);
					}
				} else
					logMessage(true, "Server response is null!!!");
			}
			// Runs on every path, including errors and unchanged versions.
			setFavorites2();
			logMessage(true, "SyncContactsTask ended...");
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			logMessage(true, "SyncContactsTask started...");
			super.onPreExecute();
		}

		/**
		 * One parsed address entry, with seq -1 when the entry had no seq.
		 */
		private class ContactInfo
		{
			int seq;
			String name;
			String telno;
			String ncode;
			String gcid;

			ContactInfo(int seq, String name, String telno, String ncode, String gcid)
			{
				this.seq = seq;
				this.name = name;
				this.telno = telno;
				this.ncode = ncode;
				this.gcid = gcid;
			}
		}
	}

	public interface OnTabPausedListener{
		void OnTabPaused();
	}
}
