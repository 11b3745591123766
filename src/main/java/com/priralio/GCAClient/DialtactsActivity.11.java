package com.priralio.GCAClient;
import android.app.ActivityGroup;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import com.priralio.GCAClient.contacts.GBContactsCountryProvider;
import com.priralio.GCAClient.contacts.TwelveKeyDialer;
import com.priralio.GCAClient.contacts.CountryDataManager;
import com.priralio.GCAClient.contacts.ContactNameUtil;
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
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DialtactsActivity extends ActivityGroup implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static int mCurrentIndex = 0;
	
	private Context mContext;
	private String mLoginPW = null;	
	private CountryDataManager mCountryMgr;
	
	class BandInfoTask extends AsyncTask<String, Integer, Boolean> {
		private String response = null;
		private String error = null;
		private HttpURLConnection connection = null;
		private ByteArrayOutputStream baos = null;
		private InputStream is = null;
		
		@Override
		protected void onPreExecute() {
			logMessage(true, "BandInfoTask started...");

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				String version = mCountryMgr.getBandInfoVerion();
				String lang = "";
				
				// Indices 0 to 5 map to a language code, and any other index sends an empty lang.
				switch (SettingUtil.getCarrierIndex(mContext)) {
				case 0: lang = "kr"; break;
				case 1: lang = "un"; break;
				case 2: lang = "jp"; break;
				case 3: lang = "cn"; break;
				case 4: lang = "vt"; break;
				case 5: lang = "id"; break;
				}
				
				connection = SettingUtil.openConnection(args[0]);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.connect();
		
				Map<String, String> params = new HashMap<String, String>();
				params.put("version", version);
				params.put("lang", lang);
				params.put("password", mLoginPW);
				
				logMessage(true, "version = " + version + ", lang = " + lang);
				
				// The request body must be written and closed before getResponseCode, which waits
				// for the server's reply.
				OutputStream os = connection.getOutputStream();
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				bw.write(SettingUtil.encodeParams(params));				
				bw.flush();
				bw.close();
				os.close();
					
				StringBuilder builder = new StringBuilder();
				
				// On any status other than 200, response ends up as "" rather than null. Parsing
				// it finds no tags, so update stays "" and the result is logged as an unknown
				// error.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line + "\n");
					}
					reader.close();
				}
				
				response = builder.toString();
				connection.disconnect();
			} catch (Exception e) {
				error = e.getMessage();
			}
			// This always returns true. The outcome is carried in error and response instead.
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (error != null) {
				logMessage(true, error);
			} else {
				if (response != null) {
					logMessage(true, response);
					
					String update = "", version = "", code = "", name = "", band = "", hpband = "", capital = "";
					List<BandInfo> bandInfos = new ArrayList<BandInfo>();
					try {
						XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
						XmlPullParser parser = factory.newPullParser();
						
						parser.setInput(new StringReader(response));
						String tag = "";
						
						for (int eventType = parser.getEventType();
								eventType != XmlPullParser.END_DOCUMENT;
								eventType = parser.next()) {
							switch (eventType) {
							case XmlPullParser.START_DOCUMENT: break;
							case XmlPullParser.START_TAG:
								tag = parser.getName();
								break;
							case XmlPullParser.TEXT:
								if (tag == null) break;
								
								if (tag.equals("update")) {
									update = parser.getText();
								} else if (tag.equals("code")) {
									code = parser.getText();
								} else if (tag.equals("version")) {
									version = parser.getText();
								} else if (tag.equals("name")) {
									name = parser.getText();
								} else if (tag.equals("band")) {
									band = parser.getText();
								} else if (tag.equals("hpband")) {
									hpband = parser.getText();
								} else if (tag.equals("capital")) {
									capital = parser.getText();
								}
								break;
							case XmlPullParser.END_TAG:
								if (parser.getName().equals("country")) {
									if (name.charAt(0) == ' ') {
										// Trimming!!!
										name = name.substring(1);
									}
									bandInfos.add(new BandInfo(code, name, band, hpband, capital));
									// Per-country fields are cleared so that a country missing a
									// tag stores "" rather than the previous country's value. The
									// update and version fields are document-level and are not
									// cleared.
									name = code = band = hpband = capital = "";
								}
								// Resetting tag at every end tag keeps the whitespace text between
								// elements from overwriting the last field read, such as a newline
								// after name.
								tag = "";
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (update.equals("success")) {
						boolean hasKorea = false;
						
						for (int i = 0; i < bandInfos.size(); i++) {
							// The fixed code 82 marks Korea, and a fallback Korea row is added
							// only for carrier index 0 or 1. It copies band and hpband from the
							// first parsed row.
							if (bandInfos.get(i).code.equals("82")) {	// check Korea country code exists
								hasKorea = true;
								break;
							}
						}

						if (!hasKorea) {
							switch (SettingUtil.getCarrierIndex(mContext)) {
							case 0:
								bandInfos.add(new BandInfo("82", "대한민국", bandInfos.get(0).band, bandInfos.get(0).hpband, "서울"));
								break;
							case 1:
								bandInfos.add(new BandInfo("82", "Republic of Korea", bandInfos.get(0).band, bandInfos.get(0).hpband, "Seoul"));
								break;
							}
						}
						
						ContentValues[] cvs = new ContentValues[bandInfos.size()];
						
						for (int i = 0; i < bandInfos.size(); i++) {
							cvs[i] = new ContentValues();
							
							BandInfo bi = bandInfos.get(i);
							logMessage(true, "\t" + bandInfos.get(i).code + "\t" + bandInfos.get(i).name + "\t" 
												+ bandInfos.get(i).band  + "\t" + bandInfos.get(i).hpband  +"\t" + bandInfos.get(i).capital);
							cvs[i].put("code", bi.code);
							cvs[i].put("name", bi.name);
							cvs[i].put("band", bi.band);
							cvs[i].put("hpband", bi.hpband);
							cvs[i].put("capital", bi.capital);
							cvs[i].put("initial", ContactNameUtil.getInitialname(bi.name));
						}

						// The table for the current carrier is emptied and then fully refilled, so
						// each successful update replaces every row.
						switch (SettingUtil.getCarrierIndex(mContext)) {
						case 0: {
							getContentResolver().delete(GBContactsCountryProvider.CONTENT_URI_BAND_INFO_KR, null, null);
							getContentResolver().bulkInsert(GBContactsCountryProvider.CONTENT_URI_BAND_INFO_KR, cvs);
						} break;
						case 1: {
							getContentResolver().delete(GBContactsCountryProvider.CONTENT_URI_BAND_INFO_UN, null, null);
							getContentResolver().bulkInsert(GBContactsCountryProvider.CONTENT_URI_BAND_INFO_UN, cvs);
						} break;
						case 2: {
							getContentResolver().delete(GBContactsCountryProvider.CONTENT_URI_BAND_INFO_JP, null, null);
							getContentResolver().bulkInsert(GBContactsCountryProvider.CONTENT_URI_BAND_INFO_JP, cvs);
						} break;
						case 3: {
							getContentResolver().delete(GBContactsCountryProvider.CONTENT_URI_BAND_INFO_CN, null, null);
							getContentResolver().bulkInsert(GBContactsCountryProvider.CONTENT_URI_BAND_INFO_CN, cvs);
						} break;
						case 4: {
							getContentResolver().delete(GBContactsCountryProvider.CONTENT_URI_BAND_INFO_VT, null, null);
							getContentResolver().bulkInsert(GBContactsCountryProvider.CONTENT_URI_BAND_INFO_VT, cvs);
						} break;
						case 5: {
							getContentResolver().delete(GBContactsCountryProvider.CONTENT_URI_BAND_INFO_ID, null, null);
							getContentResolver().bulkInsert(GBContactsCountryProvider.CONTENT_URI_BAND_INFO_ID, cvs);
						} break;
						default: break;
						}

						// The new version is saved after the rows are written, including when the
						// carrier index matches none of the tables above.
						mCountryMgr.setBandInfoVersion(version);
					} else if (update.equals("failure")) {
						logMessage(true, "update tag is failure, the version is same!!!");
					} else if(code.equals("failure")) {
						logMessage(true, "System error!!!");
					} else {
						logMessage(true, "Unknown error!!!");
					}
				} 
				
				// Refresh the dialer tab when it is the current one
				if (mCurrentIndex == 0) {
					TwelveKeyDialer dialer = (TwelveKeyDialer) getLocalActivityManager().getActivity(getTabIndexName(mCurrentIndex));
					if (dialer != null) {
						dialer.setCountryNameAndTimeAndCapital();
					}
				}
			}
			logMessage(true, "BandInfoTask ended...");
			super.onPostExecute(result);
		}
		
		/**
		 * Holds one country row from the reply, in the same column order that is written to the
		 * provider.
		 */
		private class BandInfo {
			String code;
			String name;
			String band;
			String hpband;
			String capital;
			
			BandInfo(String c, String n, String b, String hb, String ca) {
				code = c;
				name = n;
				band = b;
				hpband = hb;
				capital = ca;
			}
		}
	}
}
