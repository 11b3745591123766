package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GBClientMoreRechargeActivity extends Activity implements
		View.OnClickListener {
	private Context mContext;
	private boolean mIsKor;
	private TextView mCreditValTxt;
	private TextView mBonusPointValTxt;

	private String mUserId = "";
	private String mUserPassword = "";
	private float mCreditVal = 0;
	private float mBonusPointVal = 0;
	/**
	 * loadUserInfo reads these columns by position 0 to 3, so their order must stay as it is.
	 */
	final String infoProjection[] = new String[] { "user_id", "user_password",
			"credit", "bonus_point" };

	ArrayList<ProductListData> mProductListDataList;
	Dialog mTransInfoProgressDialog;
	private Handler mHandler;

	/**
	 * Returns the result code found before <data>, or "failure" if parsing throws. The list is
	 * cleared first, so after an error it holds only the products closed before the error.
	 */
	private String parseProductList(InputStream response) {
		boolean inData = false;
		int index = 0;
		String resultStr = "failure";
		String code = "failure";
		
		ProductListData entry = null;
		mProductListDataList.clear();
		XmlPullParser parser;
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new InputStreamReader(response));

			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()){
				switch (e) {
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					if (tag != null && tag.equals("code")) {
						// the first "code" outside <data> is the response result code
						if (inData == false) {
							code = parser.nextText();
							log(true, "code :" + code);
						} else {
							entry.code = parser.nextText();
							log(true, "code :" + entry.code);
						}
					}else if (tag != null && tag.equals("data")) {
						inData = true;
						log(true, "inData !! ");
					}else if (tag != null && tag.equals("product")) {
						// These placeholder values stay unless child tags replace them. For
						// example, the third product (index 2) keeps credit "2" and payment "0.12"
						// if it has no chargeAmount or productAmount tags.
						entry = new ProductListData("", "", "" + index, "0.1" + index);
						index++;
						log(true, "Product in !!");
					}else if (tag != null && tag.equals("name")) {
						entry.name = parser.nextText();
						log(true, "name :" + entry.name);
					}else if (tag != null && tag.equals("chargeAmount")) {
						entry.credit = parser.nextText();
						log(true, "chargeAmount :" + entry.credit);
					}else if (tag != null && tag.equals("productAmount")) {
						entry.payment = parser.nextText();
						log(true, "productAmount :" + entry.payment);
					}
					break;

				case XmlPullParser.END_TAG:
					tag = parser.getName();
					if (tag != null && tag.equals("product")) {
						// Entries are added only on </product>, so a product that is never closed
						// is left out.
						mProductListDataList.add(entry);
						log(true, "Product out !!");
					}
					break;
				}
				
			}
			// This line runs only when parsing reaches END_DOCUMENT without an exception.
			resultStr = code;
		} catch (Exception e) {			
			e.printStackTrace();
		}

		return resultStr;
	}

	
	private void loadUserInfo() {
		ContentResolver cr = getContentResolver();
		Cursor c = cr.query(
				GBClientSettingDBProvider.CONTENT_URI_USERINFO, infoProjection, null,
				null, null);
		if (c != null) {
			// Only the first row is read. On an empty result the fields keep "" and 0.
			if ((c.moveToFirst() == true) && (c.getCount() > 0)) {
				mUserId = c.getString(0);
				mUserPassword = c.getString(1);
				mCreditVal = c.getFloat(2);
				mBonusPointVal = c.getFloat(3);
			}
			c.close();
		}

		mTransInfoProgressDialog.show();
		requestTransferInfo();
		requestCouponInfo();
		mHandler.sendEmptyMessage(4020);

		String ctn ="";
		// A user id held by SettingUtil replaces the one read from the provider.
		if(SettingUtil.hasUserId(mContext)) {
			mUserId = SettingUtil.getUserId(mContext);
			log(false, "UserId : " + mUserId);
		}
		ctn = SettingUtil.getCountryCode(mContext);
		log(false, "getCtn_ : " + ctn);
		if( ctn.equals("")){   // no stored country code: derive it from the SIM
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String Country = tm.getSimCountryIso();
			Country = Country.toUpperCase(); 
			Country = SettingUtil.toCountryCallingCode(Country);
			
			SettingUtil.setCountryCode(mContext, Country);
			// mIsKor is true only for "82". A null converted code is treated as no match.
			if (Country != null) {
				if (Country.equals("82")){
					mIsKor = true;
				}
				else{
					mIsKor = false;
				}
			} else{
				mIsKor = false;
			}
		}else	{
			if(ctn.equals("82")){
				mIsKor = true;
			}else{
				mIsKor = false;
			}
		}
		showPaymentMethodDialog();
		
		// credit value with thousand separators and two decimals
		NumberFormat numf = NumberFormat.getNumberInstance(Locale.ENGLISH);
		numf.setMaximumFractionDigits(2);
		numf.setMinimumFractionDigits(2);
		String sCharge = numf.format(mCreditVal);
		mCreditValTxt.setText(sCharge);
		
		// bonus point value with thousand separators and two decimals
		NumberFormat numf2 = NumberFormat.getNumberInstance(Locale.ENGLISH);
		numf2.setMaximumFractionDigits(2);
		numf2.setMinimumFractionDigits(2);
		String sBonusPoint = numf2.format(mBonusPointVal);
		mBonusPointValTxt.setText(sBonusPoint);
	
	}

	private class ProductListData {
		String code;
		String name;
		String credit;
		String payment;

		public ProductListData(String code, String name, String credit, String payment) {
			this.code = code;
			this.name = code;
			this.credit = credit;
			this.payment = payment;
		}
	}


}
