package com.priralio.GCAClient;

import android.app.ActivityGroup;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import com.priralio.GCAClient.contacts.CountryDataManager;
import com.priralio.GCAClient.contacts.GBContactsCountryProvider;
import com.priralio.GCAClient.contacts.TwelveKeyDialer;
import com.priralio.GCAClient.setting.SettingUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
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

public class DialtactsActivity extends ActivityGroup implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private String mBannerUrl;
	private CountryDataManager mCountryMgr;

	private static int mCurrentIndex = 0;
	private Context mContext;
	private TextView mBannerTxt;

	/**
	 * Downloads the holiday table for the selected country and replaces the stored rows when the
	 * server reports an update. doInBackground always returns true; the outcome is carried in
	 * error and response instead.
	 */
	class HolidayTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Holds one <holiday> element exactly as received. The numeric fields stay strings until
		 * they are stored.
		 */
		private class Holiday {
			String id;
			String country;
			String holyear;
			String holmon;
			String holday;
			String holname;
			String holdesc;

			Holiday(String id, String country, String holyear, String holmon,
					String holday, String holname, String holdesc) {
				this.id = id;
				this.country = country;
				this.holyear = holyear;
				this.holmon = holmon;
				this.holday = holday;
				this.holname = holname;
				this.holdesc = holdesc;
			}
		}

		private String response, error = null;
		private HttpURLConnection connection = null;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String version = mCountryMgr.getHolidayVerion();
				String lang = "";

				SettingUtil.prepareNetwork(DialtactsActivity.this);
				connection = SettingUtil.openConnection(params[0]);
				// Both timeouts are 15000 ms, which is 15 seconds.
				connection.setReadTimeout(15000);
				connection.setConnectTimeout(15000);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.connect();

				// Indices 0 to 5 map to a lang code. Any other index leaves lang as "" and sends
				// it unchanged.
				switch (SettingUtil.getCountryIndex(mContext)) {
				case 0:
					lang = "kr";
					break;
				case 1:
					lang = "un";
					break;
				case 2:
					lang = "jp";
					break;
				case 3:
					lang = "cn";
					break;
				case 4:
					lang = "vt";
					break;
				case 5:
					lang = "id";
					break;
				}

				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("version", version);
				postParams.put("lang", lang);

				// On a handshake failure, refresh the security setup and retry once
				OutputStream os;
				try {
					os = connection.getOutputStream();
				} catch (SSLHandshakeException ssle) {
					SettingUtil.refreshSecurity(DialtactsActivity.this);
					connection = SettingUtil.openConnection(params[0]);
					connection.setRequestMethod("POST");
					connection.setDoInput(true);
					connection.setDoOutput(true);
					// getOutputStream connects the new connection implicitly, so no connect() call
					// is needed here.
					os = connection.getOutputStream();
				}

				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(SettingUtil.buildQueryString(postParams));
				writer.flush();
				writer.close();
				os.close();

				StringBuilder sb = new StringBuilder();

				// A non-200 status leaves sb empty, so response becomes "" rather than null. The
				// parse then finds no update tag and logs "Unknown error".
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(connection.getInputStream()));

					String line;

					// readLine strips line terminators, so "\n" is appended again to keep the
					// lines separate.
					while ((line = reader.readLine()) != null)
						sb.append(line + "\n");

					reader.close();
				}

				response = sb.toString();

				connection.disconnect();
			} catch (Exception e) {
				error = e.getMessage();
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// error holds the exception message from the background thread. Any exception there
			// skips parsing entirely.
			if (error != null) {
				logMessage(true, error);
			} else {
				if (response != null) {
					logMessage(true, response);

					String updateValue = "", versionValue = "", idValue = "", countryValue = "", holyearValue = "", holmonValue = "", holdayValue = "", holnameValue = "", holdescValue = "", text = "";
					ArrayList<Holiday> holidays = new ArrayList<Holiday>();

					try {
						XmlPullParserFactory factory = XmlPullParserFactory
								.newInstance();
						XmlPullParser xpp = factory.newPullParser();

						xpp.setInput(new StringReader(response));

						int event = xpp.getEventType();

						// text remembers the most recent open tag and is cleared on every close
						// tag. This means whitespace that follows a closing tag is never assigned
						// to a field.
						while (event != XmlPullParser.END_DOCUMENT) {
							switch (event) {
							case XmlPullParser.START_DOCUMENT:

								break;

							case XmlPullParser.START_TAG:
								text = xpp.getName();

								break;

							case XmlPullParser.TEXT:
								if (text != null && text.equals("update"))
									updateValue = xpp.getText();
								else if (text != null && text.equals("version"))
									versionValue = xpp.getText();
								else if (text != null && text.equals("id"))
									idValue = xpp.getText();
								else if (text != null && text.equals("country"))
									countryValue = xpp.getText();
								else if (text != null && text.equals("holyear"))
									holyearValue = xpp.getText();
								else if (text != null && text.equals("holmon"))
									holmonValue = xpp.getText();
								else if (text != null && text.equals("holday"))
									holdayValue = xpp.getText();
								else if (text != null && text.equals("holname"))
									holnameValue = xpp.getText();
								else if (text != null && text.equals("holdesc"))
									holdescValue = xpp.getText();

								break;

							case XmlPullParser.END_TAG:
								if (xpp.getName().equals("holiday")) {
									holidays.add(new Holiday(idValue,
											countryValue, holyearValue,
											holmonValue, holdayValue, holnameValue,
											holdescValue));

									// The fields are reset after each holiday. A child missing
									// from the next holiday then yields "" instead of the previous
									// holiday's value.
									idValue = "";
									countryValue = "";
									holyearValue = "";
									holmonValue = "";
									holdayValue = "";
									holnameValue = "";
									holdescValue = "";
								}

								text = "";

								break;
							}

							event = xpp.next();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// "success" means the server sent a newer table. Every holiday must then carry
					// integer text in id, holyear, holmon and holday, because parseInt throws on
					// empty or non-numeric text.
					if (updateValue.equals("success")) {
						ContentValues[] values = new ContentValues[holidays.size()];
						for (int i = 0; i < holidays.size(); i++) {
							values[i] = new ContentValues();

							Holiday holiday = holidays.get(i);

							logMessage(true, "\t" + holiday.id + "\t"
									+ holiday.country + "\t" + holiday.holyear
									+ "\t" + holiday.holmon + "\t"
									+ holiday.holday + "\t" + holiday.holname
									+ "\t" + holiday.holdesc);

							values[i].put("id", Integer.parseInt(holiday.id));
							values[i].put("country", holiday.country);
							values[i].put("holyear",
									Integer.parseInt(holiday.holyear));
							values[i].put("holmon",
									Integer.parseInt(holiday.holmon));
							values[i].put("holday",
									Integer.parseInt(holiday.holday));
							values[i].put("holname", holiday.holname);
							values[i].put("holdesc", holiday.holdesc);
						}

						// Deleting before bulkInsert replaces the whole table for that country
						// rather than merging into it. An index outside 0 to 5 touches no table.
						switch (SettingUtil.getCountryIndex(mContext)) {
						case 0:
							getContentResolver().delete(
									GBContactsCountryProvider.CONTENT_URI_HOLIDAY_KR,
									null, null);
							getContentResolver().bulkInsert(
									GBContactsCountryProvider.CONTENT_URI_HOLIDAY_KR,
									values);
							break;

						case 1:
							getContentResolver().delete(
									GBContactsCountryProvider.CONTENT_URI_HOLIDAY_UN,
									null, null);
							getContentResolver().bulkInsert(
									GBContactsCountryProvider.CONTENT_URI_HOLIDAY_UN,
									values);
							break;

						case 2:
							getContentResolver().delete(
									GBContactsCountryProvider.CONTENT_URI_HOLIDAY_JP,
									null, null);
							getContentResolver().bulkInsert(
									GBContactsCountryProvider.CONTENT_URI_HOLIDAY_JP,
									values);
							break;

						case 3:
							getContentResolver().delete(
									GBContactsCountryProvider.CONTENT_URI_HOLIDAY_CN,
									null, null);
							getContentResolver().bulkInsert(
									GBContactsCountryProvider.CONTENT_URI_HOLIDAY_CN,
									values);
							break;

						case 4:
							getContentResolver().delete(
									GBContactsCountryProvider.CONTENT_URI_HOLIDAY_VT,
									null, null);
							getContentResolver().bulkInsert(
									GBContactsCountryProvider.CONTENT_URI_HOLIDAY_VT,
									values);
							break;

						case 5:
							getContentResolver().delete(
									GBContactsCountryProvider.CONTENT_URI_HOLIDAY_ID,
									null, null);
							getContentResolver().bulkInsert(
									GBContactsCountryProvider.CONTENT_URI_HOLIDAY_ID,
									values);
							break;
						}

						// The version is saved only after the rows are written. The next request
						// sends it, so the server can answer "failure" when nothing has changed.
						mCountryMgr.setHolidayVersion(versionValue);
					} else if (updateValue.equals("failure")) {
						logMessage(true, "update tag is failure, the version is same!!!");
					} else {
						logMessage(true, "Unknown error!!!");
					}
				}

				// mCurrentIndex is static and so is shared by all instances. The activity for tab
				// 0 is cast to TwelveKeyDialer and refreshed only when that tab is current. This
				// runs whenever there was no exception, whatever the update result.
				if (mCurrentIndex == 0) {
					TwelveKeyDialer activity = (TwelveKeyDialer) getLocalActivityManager()
							.getActivity(
									DialtactsActivity.this
											.getTabIndexName(mCurrentIndex));

					if (activity != null)
						activity.setCountryNameAndTimeAndCapital();
				}
			}

			logMessage(true, "HolidayTask ended...");

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			logMessage(true, "HolidayTask started...");

			super.onPreExecute();
		}
	}

	/**
	 * Fetches the banner title and link for the selected country and shows them when the server
	 * answers "success".
	 */
	class BannerInfoTask extends AsyncTask<String, Integer, Boolean> {
		private String response;
		private HttpURLConnection connection = null;
		private String error = null;
		private ByteArrayOutputStream baos = null;
		private OutputStream os = null;
		private InputStream is = null;

		@Override
		protected Boolean doInBackground(String... params) {
			int index = SettingUtil.getCountryIndex(mContext);
			String lang = "";

			try {
				// Indices 0 to 5 map to a lang code. Any other index sends an empty lang.
				switch (index) {
				case 0:
					lang = "kr";
					break;
				case 1:
					lang = "un";
					break;
				case 2:
					lang = "jp";
					break;
				case 3:
					lang = "cn";
					break;
				case 4:
					lang = "vt";
					break;
				case 5:
					lang = "id";
					break;
				}

				SettingUtil.prepareNetwork(DialtactsActivity.this);
				connection = SettingUtil.openConnection(params[0]);
				connection.setReadTimeout(15000);
				connection.setConnectTimeout(15000);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.connect();

				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("lang", lang);

				logMessage(false, "BannerInfoTask : lang = " + lang);

				// On a handshake failure, refresh the security setup and retry once
				OutputStream os;
				try {
					os = connection.getOutputStream();
				} catch (SSLHandshakeException ssle) {
					SettingUtil.refreshSecurity(DialtactsActivity.this);
					connection = SettingUtil.openConnection(params[0]);
					connection.setRequestMethod("POST");
					connection.setDoInput(true);
					connection.setDoOutput(true);
					// getOutputStream connects the new connection implicitly.
					os = connection.getOutputStream();
				}

				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(SettingUtil.buildQueryString(postParams));
				writer.flush();
				writer.close();
				os.close();

				StringBuilder sb = new StringBuilder();

				// A non-200 status leaves response as "", which ends up in the "Unknown error"
				// branch.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(connection.getInputStream()));

					String line;

					while ((line = reader.readLine()) != null)
						sb.append(line + "\n");

					reader.close();
				}

				response = sb.toString();

				connection.disconnect();

				logMessage(true, "BannerInfoTask : onPostExecute()...\n"
						+ response);
			} catch (Exception e) {
				error = e.getMessage();
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (error != null) {
				logMessage(true, "BannerInfoTask : onPostExecute()...\n"
						+ error);
			} else if (response != null) {
				logMessage(true, "BannerInfoTask : onPostExecute()...\n"
						+ response);

				String codeValue = "", titleValue = "", urlValue = "", createTimeValue = "", text = "";

				try {
					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					XmlPullParser xpp = factory.newPullParser();

					xpp.setInput(new StringReader(response));

					int event = xpp.getEventType();

					// text tracks the most recent open tag and is cleared on each close tag, so
					// only a tag's own text is captured.
					while (event != XmlPullParser.END_DOCUMENT) {
						switch (event) {
						case XmlPullParser.START_DOCUMENT:

							break;

						case XmlPullParser.START_TAG:
							text = xpp.getName();

							break;

						case XmlPullParser.TEXT:
							if (text != null && text.equals("code"))
								codeValue = xpp.getText();
							else if (text != null && text.equals("title"))
								titleValue = xpp.getText();
							else if (text != null && text.equals("url"))
								urlValue = xpp.getText();
							else if (text != null && text.equals("createTime"))
								createTimeValue = xpp.getText();

							break;

						case XmlPullParser.END_TAG:
							if (xpp.getName().equals("result"))
								;

							text = "";

							break;
						}

						event = xpp.next();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Only "success" changes the banner. On any other code, the text shown and
				// mBannerUrl keep their earlier values.
				if (codeValue.equals("success")) {
					logMessage(true, "BannerInfoTask : Success. Update banner!!!");
					logMessage(true, "BannerInfoTask : title = " + titleValue);
					logMessage(true, "BannerInfoTask : url = " + urlValue);
					logMessage(true, "BannerInfoTask : createTime = "
							+ createTimeValue);

					mBannerTxt.setText(titleValue);
					mBannerUrl = urlValue;
				} else if (codeValue.equals("failure")) {
					logMessage(true, "BannerInfoTask : Failure. What should we do???");
				} else {
					logMessage(true, "BannerInfoTask : Unknown error!!!");
				}
			}

			logMessage(true, "BannerInfoTask ended...");

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			logMessage(true, "BannerInfoTask started...");

			super.onPreExecute();
		}
	}

}
