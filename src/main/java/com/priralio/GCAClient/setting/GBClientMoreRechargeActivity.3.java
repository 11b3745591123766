package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.encode.QRCodeEncoder;
import com.priralio.GCAClient.R;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Recharge screen that fills the credit and transfer-amount pickers, fetches bank and coupon data
 * on worker threads and reports back through handlers. Network failures arrive on mHandler as
 * 4008, and a rebuilt picker sends 4013.
 */
public class GBClientMoreRechargeActivity extends Activity implements
		View.OnClickListener {

	private Context mContext;
	private Button mCreditBtn;
	private TextView mTransferCreditValue;

	private Handler mHandler;
	private final Handler publicKeyHandler;
	private final Handler CouponInfohandler;
	private final Handler GetBankhandler;
	private final Handler barcodeHandler;
	private final Handler barcode_mg_Handler;

	private String mSelectBank = "";
	private String mTransferAmount = "";
	private String mBarcodeNum = "";
	private String mBarcodeMgrNum = "";

	ArrayList<ProductListData> mProductListDataList;
	private ArrayList<String> mNames = new ArrayList<String>();
	private ArrayList<String> mCredits = new ArrayList<String>();
	private ArrayList<String> mPayments = new ArrayList<String>();
	private ArrayList<String> mbanks = new ArrayList<String>();

	private ArrayList<String> mTrensFerCredits = new ArrayList<String>();
	private ArrayList<String> mTrensFerPayments = new ArrayList<String>();

	private int mCreditIndex = 0;

	AlertDialog mCreditDialog;
	AlertDialog mTrensferCreditDialog;

	private String mUserId = "";	

	/**
	 * Reuses convertView when one is given. The list passed in is held by reference.
	 */
	private class CreditAdapter extends ArrayAdapter<String> {
		private Context mContext;
		private String credit;
		private List<String> credits;

		public CreditAdapter(Context context, int resource,
				List<String> objects) {
			super(context, resource, objects);
			mContext = context;
			credits = objects;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater
						.inflate(R.layout.select_credit_radio_item, parent,
								false);
			}
			credit = credits.get(position);

			((TextView) convertView.findViewById(R.id.credit)).setText(credit);
			return convertView;
		}
	}

	private void generateBarcodes() {
		QRCodeEncoder barcodeEncoder = new QRCodeEncoder(this);

		// EAN-13 content must be 12 or 13 digits, so both numbers must be set before this runs.
		// Each barcode is delivered to its own handler.
		barcodeEncoder.requestBarcode(barcodeHandler, 300, 80,
				BarcodeFormat.EAN_13, mBarcodeNum);
		barcodeEncoder.requestBarcode(barcode_mg_Handler, 300, 80,
				BarcodeFormat.EAN_13, mBarcodeMgrNum);
	}

	private void requestCouponInfo() {
		Thread thread = new Thread() {
			public void run() {
				try {
					SettingUtil.initNetwork(GBClientMoreRechargeActivity.this);
					HttpURLConnection conn = SettingUtil
							.openConnection("https://pcms.service.example/gc/app/GCMOfflineStore.pcms");
					conn.setReadTimeout(15000);
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					HashMap<String, String> pmap = new HashMap<String, String>();
					pmap.put("id", mUserId);
					log(false, "server_UserId :" + mUserId);
					pmap.put("ctn", SettingUtil
							.getPhoneNumber(GBClientMoreRechargeActivity.this.mContext));
					log(false, "server_ctn :" + SettingUtil
							.getPhoneNumber(GBClientMoreRechargeActivity.this.mContext));
					OutputStream os = null;
					try {
						// getOutputStream() opens the connection, so a TLS handshake failure shows
						// up here. A connection cannot be reused after that, so a new one is built
						// and configured. If the second handshake fails, the exception goes to the
						// outer catch and sends 4008.
						os = conn.getOutputStream();
					} catch (SSLHandshakeException e) {
						// Retry once with a fresh connection after the TLS setup is reset
						SettingUtil.resetTlsProtocol(GBClientMoreRechargeActivity.this);
						conn = SettingUtil
								.openConnection("https://pcms.service.example/gc/app/GCMOfflineStore.pcms");
						conn.setRequestMethod("POST");
						conn.setReadTimeout(15000);
						conn.setConnectTimeout(15000);
						conn.setDoInput(true);
						conn.setDoOutput(true);

						os = conn.getOutputStream();

					}

					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.encodeParams(pmap));

					writer.flush();
					writer.close();
					os.close();
					// The connection is already open after getOutputStream(), so this call has no
					// further effect. The body must be fully written and closed before the
					// response code is read.
					conn.connect();
					// A non-200 reply sends no message at all, neither to this handler nor as
					// 4008.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						GetCouponInfoResult result = parseCouponInfo(conn
								.getInputStream());
						Message msg = CouponInfohandler.obtainMessage();
						Bundle data = new Bundle();
						data.putString("CODE", result.code);
						msg.setData(data);
						// Only the parsed result code goes back to the handler.
						CouponInfohandler.sendMessage(msg);
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					// Connection and I/O errors end up here. Parse errors never do, because the
					// parser catches its own exceptions and returns "failure".
					mHandler.sendEmptyMessage(4008);
				}
			}
		};
		thread.start();
	}

	private void requestPublicKey() {
		Thread thread = new Thread() {
			public void run() {

				try {
					HttpURLConnection conn = SettingUtil
							.openConnection("https://pcms.service.example/gc/app/GCMPublicKeyRequest.pcms");
					conn.setReadTimeout(15000); // milliseconds
					conn.setConnectTimeout(15000); // milliseconds
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					HashMap<String, String> pmap = new HashMap<String, String>();
					// This request sends an empty parameter map and has no TLS retry.
					OutputStream os = conn.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.encodeParams(pmap));

					writer.flush();
					writer.close();
					os.close();
					conn.connect();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						PublicKeyResult result = parsePublicKeyResult(conn
								.getInputStream());
						Message msg = publicKeyHandler.obtainMessage();
						Bundle data = new Bundle();
						data.putString("CODE", result.code);
						data.putString("DETAIL_CODE", result.detailcode);
						msg.setData(data);
						publicKeyHandler.sendMessage(msg);
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(4008);
				}
			}
		};
		thread.start();
	}

	private LoginKeyResult parseLoginKeyResult(InputStream stream) {

		String code = "failure";
		String detailcode = "";
		String lgnkey = "";

		LoginKeyResult result = new LoginKeyResult(code, detailcode, lgnkey);
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			// This reader uses the platform default charset, which is UTF-8 on Android.
			parser.setInput(new InputStreamReader(stream));
			// The first next() moves off START_DOCUMENT.
			int eventType = parser.next();
			String tag = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				tag = parser.getName();

				// A matching tag is read at any depth, and a repeated tag keeps the last value.
				// nextText() leaves the parser on the closing tag, so the next() below steps past
				// it.
				if (tag != null && tag.equals("code")) {
					code = parser.nextText();
					log(true, "code :" + code);
				} else if (tag != null && tag.equals("detailcode")) {
					detailcode = parser.nextText();
					log(true, "detailcode :" + detailcode);
				}

				else if (tag != null && tag.equals("lgnKey")) {
					lgnkey = parser.nextText();
					log(true, "lgnkey :" + lgnkey);
				}

				eventType = parser.next();
			}

			// The result is replaced only after the whole document parses. A failure partway
			// returns the defaults ("failure" and empty strings), never partial values.
			result = new LoginKeyResult(code, detailcode, lgnkey);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void selectBank() {
		// mbanks must hold more than mCreditIndex entries, or get() throws
		// IndexOutOfBoundsException.
		mSelectBank = mbanks.get(mCreditIndex);

		log(false, "transfer_data_SelectBank : " + mSelectBank);

	}

	private PublicKeyResult parsePublicKeyResult(InputStream stream) {
		String code = "failure";
		String detailcode = "";

		PublicKeyResult result = new PublicKeyResult(code, detailcode);
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(stream));
			int eventType = parser.next();
			String tag = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				tag = parser.getName();

				if (tag != null && tag.equals("code")) {
					code = parser.nextText();
					log(true, "code :" + code);
				} else if (tag != null && tag.equals("detailcode")) {
					detailcode = new String(parser.nextText());
					log(true, "detailcode :" + detailcode);
				}
				eventType = parser.next();
			}
			result = new PublicKeyResult(code, detailcode);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void makeTransferCreditDialog() {

		log(false, "makeTransFerCreditDialog!!!!!");

		mCredits.clear();
		mPayments.clear();

		NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);

		nf.setMaximumFractionDigits(2);
		// The net effect of these three calls is a minimum of 2 and a maximum of 5 fraction
		// digits, so "10" shows as "10.00", "1234.5" as "1,234.50" and "0.123456" as "0.12346".
		// Locale.ENGLISH keeps '.' and ',' whatever the device locale is.
		nf.setMinimumFractionDigits(2); // point 이하 두자리 이후는 0으로 채움
		nf.setMaximumFractionDigits(5); // point 이하 최대 다섯자리까지 표시

		for (int i = 0; i < mTrensFerCredits.size(); i++) {

			// Nothing is copied unless a list has two or more entries, so a single offered credit
			// leaves the picker empty.
			if (mTrensFerCredits.size() > 1) {
				mCredits.add(nf.format(Float.parseFloat(mTrensFerCredits.get(i))));
			}

			if (mTrensFerPayments.size() > 1) {
				// mTrensFerPayments is indexed by the credit count, so it must be at least as long
				// as mTrensFerCredits. mPayments must also match mCredits position for position,
				// because a tap on row N reads payment N.
				mPayments.add(mTrensFerPayments.get(i));
			}
		}

		// The adapter gets a copy, so later clear() calls on mCredits or mNames cannot empty a
		// dialog that is already built.
		final ArrayList<String> names = new ArrayList<String>(mCredits);
		final CreditAdapter adapter = new CreditAdapter(this,
				R.layout.select_credit_radio_item, names);

		mTrensferCreditDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.recharge_credit)
				.setSingleChoiceItems(adapter, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mTransferAmount = mPayments.get(whichButton);

								log(false, "transfer_data_TransferAmount : "
										+ mTransferAmount);
								// The transfer and credit dialogs share this index, and
								// selectBank() later uses it to read mbanks.
								mCreditIndex = whichButton;
								updateSelectedCredit();
								dialog.dismiss();
							}
						}).create();
		// The custom title is only set on API 21 and above. Older versions keep the builder's
		// plain title.
		if (Build.VERSION.SDK_INT >= 21) {
			TextView textTv = new TextView(this);
			textTv.setText(R.string.recharge_credit);
			textTv.setBackgroundColor(Color.DKGRAY);
			textTv.setPadding(40, 20, 20, 20);
			textTv.setGravity(Gravity.LEFT);
			textTv.setTextColor(Color.WHITE);
			textTv.setTextSize(20);
			mTrensferCreditDialog.setCustomTitle(textTv);
		}
		if (mCredits.size() != 0) {
		}
		if (mPayments.size() != 0) {
			// The field shows the payment for preselected row 0, but mTransferAmount stays
			// unchanged until a row is tapped.
			mTransferCreditValue.setText(mPayments.get(0));
		}

		mHandler.sendEmptyMessage(4013);

	}

	private void makeCreditDialog() {
		mCredits.clear();
		mPayments.clear();
		mNames.clear();

		NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2); // point 이하 두자리 이후는 0으로 채움
		nf.setMaximumFractionDigits(5); // point 이하 최대 다섯자리까지 표시

		for (int i = 0; i < mProductListDataList.size(); i++) {
			// Every name, credit and payment must be a numeric string. Float.parseFloat throws on
			// null or on text that is not a number, and that aborts building the dialog.
			mNames.add(nf.format(Float.parseFloat(mProductListDataList.get(i).name)));
			mCredits.add(nf.format(Float.parseFloat(mProductListDataList.get(i).credit)));
			mPayments.add(nf.format(Float.parseFloat(mProductListDataList.get(i).payment)));
		}

		final ArrayList<String> names = new ArrayList<String>(mNames);
		final CreditAdapter adapter = new CreditAdapter(this,
				R.layout.select_credit_radio_item, names);

		mCreditDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.recharge_credit)
				.setSingleChoiceItems(adapter, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mCreditBtn.setText(names.get(whichButton));
								mCreditIndex = whichButton;
								updateCreditPreview();
								dialog.dismiss();
							}
						}).create();
		if (Build.VERSION.SDK_INT >= 21) {
			TextView textTv = new TextView(this);
			textTv.setText(R.string.recharge_credit);
			textTv.setBackgroundColor(Color.DKGRAY);
			textTv.setPadding(40, 20, 20, 20);
			textTv.setGravity(Gravity.LEFT);
			textTv.setTextColor(Color.WHITE);
			textTv.setTextSize(20);
			mCreditDialog.setCustomTitle(textTv);
		}
		if (mNames.size() != 0) {
			// The button label matches preselected row 0 of the new dialog.
			mCreditBtn.setText(mNames.get(0).toString());
		}

		mHandler.sendEmptyMessage(4013);
		updateCreditPreview();
	}

	private void readSelectedBank() {
		String choice = mbanks.get(mCreditIndex);
	}

	private void requestBankList() {
		Thread thread = new Thread() {
			public void run() {
				try {
					SettingUtil.initNetwork(GBClientMoreRechargeActivity.this);
					HttpURLConnection conn = SettingUtil
							.openConnection("https://pcms.service.example/gc/app/GCMBankList.pcms");
					conn.setReadTimeout(15000); // milliseconds
					conn.setConnectTimeout(15000); // milliseconds
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					HashMap<String, String> pmap = new HashMap<String, String>();
					pmap.put("id", mUserId);
					log(false, "Server_UserId : " + mUserId);
					pmap.put("ctn", SettingUtil.getPhoneNumber(GBClientMoreRechargeActivity.this.mContext));
					log(false, "Server_ctn : "
							+ SettingUtil.getPhoneNumber(GBClientMoreRechargeActivity.this.mContext));

					OutputStream os = null;
					try {
						os = conn.getOutputStream();
					} catch (SSLHandshakeException e) {
						// Retry once with a fresh connection after the TLS setup is reset
						SettingUtil.resetTlsProtocol(GBClientMoreRechargeActivity.this);
						conn = SettingUtil
								.openConnection("https://pcms.service.example/gc/app/GCMBankList.pcms");
						conn.setRequestMethod("POST");
						conn.setReadTimeout(15000);
						conn.setConnectTimeout(15000);
						conn.setDoInput(true);
						conn.setDoOutput(true);

						os = conn.getOutputStream();

					}

					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.encodeParams(pmap));

					writer.flush();
					writer.close();
					os.close();
					conn.connect();

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						BankList result = parseBankList(conn.getInputStream());
						Message msg = GetBankhandler.obtainMessage();
						Bundle data = new Bundle();
						data.putString("CODE", result.code);
						msg.setData(data);
						GetBankhandler.sendMessage(msg);
					}
					conn.disconnect();

				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(4008);

				}
			}
		};
		thread.start();
	}

	private class LoginKeyResult {
		String lgnkey;
		String code;
		String detailcode;

		public LoginKeyResult(String code, String detailcode, String lgnkey) {
			this.code = code;
			this.detailcode = detailcode;
			this.lgnkey = lgnkey;
		}
	}

	private class PublicKeyResult {
		String code;
		String detailcode;

		public PublicKeyResult(String code, String detailcode) {
			this.code = code;
			this.detailcode = detailcode;
		}
	}

	private class GetCouponInfoResult {
		String code;
		String detailcode;
		String countryCode;
		String callnum;
		String email;

		public GetCouponInfoResult(String code, String detailcode, String cc,
				String URL, String email) {
			this.code = code;
			this.detailcode = detailcode;
			this.countryCode = cc;
			this.callnum = URL;
			this.email = email;
		}
	}

	private class BankList {
		String code;
		String bankname;

		public BankList(String code, String banklist) {
			this.code = code;
			this.bankname = banklist;
		}
	}
}
