package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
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
import java.util.Locale;
import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GBClientMoreRechargeActivity extends Activity implements View.OnClickListener 
{   
    private EditText mCouponNum1;
    private EditText mCouponNum2;
    private EditText mCouponNum3;
    private TextView  mTransferCreditValue;
    
    private String mTransferAmount ="";
    private ArrayList<String> mCredits= new ArrayList<String>();
    private ArrayList<String> mpaymentMethod= new ArrayList<String>();
    private ArrayList<String> mpaymentMethodDisplay= new ArrayList<String>();
    
    private TextView mCreditValTxt;
    private TextView mCreditPreviewValTxt;
    private int mCreditIndex=0;
    private String mSelectCredit="";
    private Handler mHandler;
    private final Handler handler;
    private final Handler productListHandler;
    private final Handler requestLoginKeyHandler;
    private final Handler checkLimit_handler;
    
    private String mUserId = "";
    private String mUserPassword="";
    
    /**
     * Hides the keyboard only when one of the three coupon fields has focus. Otherwise it does
     * nothing.
     */
    private void hideCouponKeyboard(){
        
        if(mCouponNum1.isFocused()) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCouponNum1.getWindowToken(), 0);
        }else if(mCouponNum2.isFocused()){
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCouponNum2.getWindowToken(), 0);
        }else if(mCouponNum3.isFocused()){
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCouponNum3.getWindowToken(), 0);
        }
    }
    
    private void updateCreditPreview() {
    
        // Both values must be plain numbers once commas are stripped, or parseFloat throws.
        // mCreditIndex must be a valid index whenever mCredits is non-empty. With no credits, only
        // the current credit is shown. Example: "1,234.5" plus "10" gives 1244.5, shown as
        // "1,244.50".
        float creditSum = 	Float.parseFloat(mCreditValTxt.getText().toString().replaceAll(",", "")) +
			        		(mCredits != null && mCredits.size() > 0 ? 
			        				Float.parseFloat(mCredits.get(mCreditIndex).toString().replaceAll(",", "")) : 
			        					0);
	
        // Locale.ENGLISH fixes the separators to "," for thousands and "." for decimals, whatever
        // the device locale.
        NumberFormat format = NumberFormat.getNumberInstance(Locale.ENGLISH);
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);

        String creditStr = format.format(creditSum);

        mCreditPreviewValTxt.setText(creditStr);

    }
    
    private void requestCheckLimit(){
		
		new Thread() {
	        @Override
	        public void run() {
	            HttpURLConnection conn = null;
	            try {
	                // The secure connection setup runs before the first connection to the URL is
	                // opened.
	                SettingUtil.prepareSecureConnection(GBClientMoreRechargeActivity.this);

	                String url = "https://pcms.carrier.example/gc/app/GCMChargeLimit.pcms";

	                conn = SettingUtil.openConnection(url);
	                // Both timeouts are 15000 ms, which is 15 seconds, for connecting and for each
	                // read.
	                conn.setReadTimeout(15000);
	                conn.setConnectTimeout(15000);
	                conn.setRequestMethod("POST");
	                conn.setDoInput(true);
	                conn.setDoOutput(true);

	                HashMap<String, String> params= new HashMap<String, String>();
	                params.put("id", mUserId);
					OutputStream os;
					try {
						os = conn.getOutputStream();
					} catch (SSLHandshakeException ssl) {
						SettingUtil.handleSslError(GBClientMoreRechargeActivity.this);
						conn = SettingUtil.openConnection(url);
						conn.setRequestMethod("POST");
						conn.setReadTimeout(15000);
						conn.setConnectTimeout(15000);
						conn.setDoInput(true);
						conn.setDoOutput(true);
						os = conn.getOutputStream();
					}

	                // The query is written as UTF-8. Closing the writer and stream sends the body
	                // before the response code is read.
	                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
	                writer.write(SettingUtil.buildQuery(params));

	                writer.flush();
	                writer.close();
	                os.close();
	                
	                conn.connect();
	                int rc =conn.getResponseCode();
	                // Any other status sends nothing to any handler, so the screen gets no result
	                // and no 4008.
	                if(rc == 200){
	                	CheckLimitResult result =parseCheckLimitResult(conn.getInputStream());
	                	Message msg = checkLimit_handler
								.obtainMessage();
						Bundle b = new Bundle();
						b.putString("CODE", result.code);
						b.putString("LIMIT", result.limit);
						msg.setData(b);
						checkLimit_handler.sendMessage(msg);
	                }
	                
	                conn.disconnect();
	            } catch (Exception e) {
	                e.printStackTrace();
	                
	                // Every failure ends here, including the retry after an SSL error and any XML
	                // or network error. It reports as message 4008 on mHandler.
	                mHandler.sendEmptyMessage(4008);
	            }
	        }
	    }.start();
	}
    
    private void updateSelectedCredit() {

        // The credit string is formatted to exactly two decimals. For example, "50" becomes
        // "50.00".
        float creditSum =Float.parseFloat(mCredits.get(mCreditIndex));

        NumberFormat format = NumberFormat.getNumberInstance(Locale.ENGLISH);
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);

        mSelectCredit = format.format(creditSum);

        log(false,"transfer_data_SelectCredit : " + mSelectCredit);
        mTransferCreditValue.setText(mTransferAmount);

    }
    
    private void requestCouponRecharge(){
    	
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    SettingUtil.prepareSecureConnection(GBClientMoreRechargeActivity.this);

                    String url = "https://pcms.carrier.example/gc/app/GCMCoupon.pcms";

                    conn = SettingUtil.openConnection(url);
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    HashMap<String, String> params= new HashMap<String, String>();
                    
                    // The three fields are joined with no separator. For example, "1234", "5678"
                    // and "9012" become "123456789012".
                    String couponNum = mCouponNum1.getText().toString() +
    						       	   mCouponNum2.getText().toString() +
    						       	   mCouponNum3.getText().toString();
					
					params.put("id", mUserId);
					// The password comes from the saved setting, not from mUserPassword.
					params.put("password", SettingUtil.getSavedPassword(GBClientMoreRechargeActivity.this));
					params.put("num", couponNum);
				

                  OutputStream os;
  				try {
  					os = conn.getOutputStream();
  				} catch (SSLHandshakeException ssl) {
  					// Same retry as in requestCheckLimit. The new connection needs all its
  					// settings again, in the same way.
  					SettingUtil.handleSslError(GBClientMoreRechargeActivity.this);
  					conn = SettingUtil.openConnection(url);
  					conn.setRequestMethod("POST");
  					conn.setReadTimeout(15000);
  					conn.setConnectTimeout(15000);
  					conn.setDoInput(true);
  					conn.setDoOutput(true);
  					os = conn.getOutputStream();
  				}

  				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                  writer.write(SettingUtil.buildQuery(params));

                  writer.flush();
                  writer.close();
                  os.close();
                  
                  conn.connect();
                  int rc =conn.getResponseCode();
                  // Only a 200 response reaches the handler. The result fields may be whatever the
                  // parser left in them.
                  if(rc == 200){
                  	CouponRechargeResult result =parseCouponRechargeResult(conn.getInputStream());
                  	Message msg = handler
								.obtainMessage();
						Bundle b = new Bundle();
						b.putString("CODE", result.code);
						b.putString("DETAIL_CODE", result.detailcode);
						b.putString("CREDIT", result.credit);
						b.putString("POINT", result.point);
						b.putString("AGENTCODE", result.agentcode);
						b.putString("AGENTYN", result.AgentYn);
						msg.setData(b);
						handler.sendMessage(msg);
                  }
                
                 conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    
                    mHandler.sendEmptyMessage(4008);
                }
            }
        }.start();
    }

    // Adds the SmartFit payment method unless the given list already contains it
    private void addSmartfitPayment(ArrayList<String> paymentList) {
        // A null list adds nothing. The check reads the given list, but the additions always go to
        // the two member lists.
        if (paymentList != null) {
            boolean found = false;
            for (int i = 0; i < paymentList.size(); i++) {
                if (paymentList.get(i).equals(getString(R.string.payment_smartfit))) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Both lists grow together, so a display entry keeps the same index as its payment
                // method.
                mpaymentMethod.add(getString(R.string.payment_smartfit));
                mpaymentMethodDisplay.add(getString(R.string.payment_smartfit));
            }
        }
    }

    private void requestProductList() {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    SettingUtil.prepareSecureConnection(GBClientMoreRechargeActivity.this);

                    String url = "https://pcms.carrier.example/gc/app/GCMProductList.pcms";

                    conn = SettingUtil.openConnection(url);
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);

                    HashMap<String, String> params= new HashMap<String, String>();
                    // The product list request carries only this field.
                    params.put("os_type", "1");

                    OutputStream os;
                    try {
                        os = conn.getOutputStream();
                    } catch (SSLHandshakeException ssl) {
                        // Retry after an SSL error, with the connection settings applied again.
                        SettingUtil.handleSslError(GBClientMoreRechargeActivity.this);
                        conn = SettingUtil.openConnection(url);
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(15000);
                        conn.setConnectTimeout(15000);
                        conn.setDoInput(true);
                        os = conn.getOutputStream();
                    }

                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(SettingUtil.buildQuery(params));

                    writer.flush();
                    writer.close();
                    os.close();

                    conn.connect();
                    int rc =conn.getResponseCode();
                    if(rc == 200){
                        // The handler only gets the code returned by parseProductList.
                        String code = parseProductList(conn.getInputStream());
                        Message msg = productListHandler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putString("CODE", code);
                        msg.setData(b);
                        productListHandler.sendMessage(msg);
                    }

                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();

                    mHandler.sendEmptyMessage(4008);
                }
            }
        }.start();
    }
    
    private void requestLoginKey() {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection urlConn = null;
                try {
                	// This request uses prepareUglobalCall instead of prepareSecureConnection. It
                	// has no SSL retry, so a handshake failure goes straight to 4008.
                	SettingUtil.prepareUglobalCall();
                	String url = "https://www.callservice.example/wb/cmmn/CrKey.global";


                    urlConn = SettingUtil.openConnection(url);
                    urlConn.setReadTimeout(15000);
                    urlConn.setConnectTimeout(15000);
                    urlConn.setRequestMethod("POST");
                    urlConn.setDoInput(true);
                    urlConn.setDoOutput(true);

                    HashMap<String, String> params= new HashMap<String, String>();

                    params.put("id", mUserId);
                    log(false,"Sever_UserId : " + mUserId);
                    params.put("userPswd", mUserPassword);
                    // Only a mask is logged, so the password text does not reach the log.
                    log(false,"Sever_userPswd : ****");

                    OutputStream os = urlConn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(SettingUtil.buildQuery(params));

                    writer.flush();
                    writer.close();
                    os.close();

                   urlConn.connect();
                   int rc = urlConn.getResponseCode();

                   // Any status other than HTTP_OK sends nothing.
                   if(rc == HttpURLConnection.HTTP_OK){
                	   LoginKeyResult result = parseLoginKeyResult(urlConn.getInputStream());
                	   Message msg = handler.obtainMessage();
                	   	
                	   Bundle b = new Bundle();
                	   b.putString("CODE", result.code);
                	   b.putString("DETAIL_CODE", result.detailcode);
                	   b.putString("LGNKEY", result.lgnkey);
                       msg.setData(b);
                       requestLoginKeyHandler.sendMessage(msg);
                   }
                   urlConn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(4008);
                }
            }
        }.start();
    }

	/**
	 * Holds the code, detail code and login key from the login key response.
	 */
	private class LoginKeyResult {
		String code;
		String detailcode;
		String lgnkey;

		public LoginKeyResult(String code, String detailcode, String lgnkey) {
			this.code = code;
			this.detailcode = detailcode;
			this.lgnkey = lgnkey;
		}
	}

	/**
	 * Holds the code and limit from the charge limit response.
	 */
	private class CheckLimitResult {
		String code;
		String limit;

		public CheckLimitResult(String code, String limit) {
			this.code = code;
			this.limit = limit;
		}
	}

	/**
	 * Holds the fields read by parseRechargeResult. Unset fields stay as the empty string.
	 */
	private class RechargeResult {
		String code;
		String detailcode;
		String credit;
		String point;

		public RechargeResult(String code, String detailcode, String credit, String point) {
			this.code = code;
			this.detailcode = detailcode;
			this.credit = credit;
			this.point = point;
		}
	}

	/**
	 * Holds the coupon recharge reply. Each field is copied into the handler Bundle under its own
	 * key.
	 */
	private class CouponRechargeResult {
		String code;
		String detailcode;
		String credit;
		String point;
		String agentcode;
		String AgentYn;

		public CouponRechargeResult(String code, String detailcode, String credit, String point, String agentcode, String agentYn) {
			this.code = code;
			this.detailcode = detailcode;
			this.credit = credit;
			this.point = point;
			this.agentcode = agentcode;
			this.AgentYn = agentYn;
		}
	}

	private RechargeResult parseRechargeResult(InputStream is) {
		// These defaults survive when a tag is absent. A reply without <code> still yields
		// "failure".
		String code ="failure";
		String detailcode="";
		String credit ="";
		String point = "";

		// If parsing throws, this object is returned as is. Values read before the error are
		// dropped.
		RechargeResult result = new RechargeResult("failure", "", "", "");
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			// InputStreamReader without a charset decodes with the platform default.
			parser.setInput(new InputStreamReader(is));

			int eventType = parser.next();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text events, which is why each check tests for null first.
				// Tags match by name at any depth, and a later tag with the same name overwrites
				// an earlier value.
				String name = parser.getName();

				if (name != null && name.equals("code")) {
					// nextText reads the element text and moves to its end tag. The following
					// next() then continues past that element.
					code = parser.nextText();
					log(true,"recharge code :" + code);
				}else if(name != null && name.equals("detailcode")) {
					detailcode = parser.nextText();
					log(true,"recharge detailcode :" + detailcode);
				}else if (name != null && name.equals("credit")) {
					credit = parser.nextText();
					log(true,"recharge credit :" + credit);
				}else if (name != null && name.equals("point")) {
					point = parser.nextText();
					log(true,"recharge point :" + point);
				}

				eventType = parser.next();
			}
			result = new RechargeResult(code, detailcode, credit, point);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
