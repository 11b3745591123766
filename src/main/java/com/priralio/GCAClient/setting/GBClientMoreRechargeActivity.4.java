package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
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
import java.util.List;
import java.util.Locale;
import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GBClientMoreRechargeActivity extends Activity implements
        View.OnClickListener {
    private Context mContext;

    /**
     * Counts exceptions in requestRecharge. The first one triggers a single retry, and the second
     * sends 4015.
     */
    public int mRechargeFailCount = 0;

    private TextView mCreditValTxt;
    private TextView mBonusPointValTxt;

    AlertDialog mTrensferBankSelectDialog;

    private ArrayList<String> mNames = new ArrayList<>();
    private ArrayList<String> mbanks = new ArrayList<>();
    private ArrayList<String> mBankItems = new ArrayList<>();
    private int mCreditIndex = 0;

    private String mUserId = "";
    private String m_creditVal = "";

    private float mCreditVal = 0;
    private float mBonusPointVal = 0;

    /**
     * Order matters, because loadUserCreditInfo reads columns by these indexes.
     */
    final String[] infoProjection = new String[] { "user_id", // 0
            "user_password", // 1
            "credit", // 2
            "bonus_point" // 3
    };

    private String m_SignedData;
    private String m_Signature;

    ArrayList<ProductListData> mProductListDataList;

    private class CheckLimitResult {
        String code;
        String limit;

        public CheckLimitResult(String _code, String _limit) {
            code = _code;
            limit = _limit;
        }
    }

    private class AccountTransferResult {
        String code;

        public AccountTransferResult(String _code) {
            code = _code;
        }
    }

    /**
     * Only code is forwarded by requestTransferInfo. The other fields are filled only when
     * parseTransferInformation sets them.
     */
    private class GetTransferInformationResult {
        String code;
        String agentCode;
        String bankName;
        String acctNum;
        String acctHold;
        String acctYn;
        String dpstName;
        String dpstBank;
        String dpstSeq;
        String credit;
        String amount;

        public GetTransferInformationResult(String _code, String _agentCode, String _bankName,
                                            String _acctNum, String _acctHold, String _acctYn, String _dpstName,
                                            String _dpstBank, String _dpstSeq, String _credit, String _amount) {
            code = _code;
            agentCode = _agentCode;
            bankName = _bankName;
            acctNum = _acctNum;
            acctHold = _acctHold;
            acctYn = _acctYn;
            dpstName = _dpstName;
            dpstBank = _dpstBank;
            dpstSeq = _dpstSeq;
            credit = _credit;
            amount = _amount;
        }
    }

    private class InfoResult {
        String code;
        String credit;
        String point;

        public InfoResult(String _code, String _credit, String _point) {
            code = _code;
            credit = _credit;
            point = _point;
        }
    }

    /**
     * Parsed recharge reply, copied into the bundle for rechargeHandler under CODE, DETAIL_CODE,
     * CREDIT and POINT.
     */
    private class RechargeResult {
        String code;
        String detailcode;
        String credit;
        String point;

        public RechargeResult(String _code, String _detailcode, String _credit,
                              String _point) {
            code = _code;
            detailcode = _detailcode;
            credit = _credit;
            point = _point;
        }
    }

    private class CouponRechargeResult {
        String code;
        String detailcode;
        String credit;
        String point;
        String agentcode;
        String AgentYn;

        public CouponRechargeResult(String _code, String _detailcode, String _credit, String _point, String _agentcode, String _AgentYn) {
            code = _code;
            detailcode = _detailcode;
            credit = _credit;
            point = _point;
            agentcode = _agentcode;
            AgentYn = _AgentYn;
        }
    }

    /**
     * Renders each bank string in a select_credit_radio_item row for the single-choice dialog.
     */
    private class CreditAdapter extends ArrayAdapter<String> {
        private String credit;
        private Context mContext;
        private List<String> credits;

        public CreditAdapter(Context _context, int _resource, List<String> _credits) {
            super(_context, _resource, _credits);
            mContext = _context;
            credits = _credits;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and a new one is inflated only when none is passed in.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.select_credit_radio_item, parent, false);
            }
            credit = credits.get(position);
            ((TextView) convertView.findViewById(R.id.credit)).setText(credit);
            return convertView;
        }
    }

    private Handler mHandler;

    private final Handler rechargeHandler;

    private final Handler Transferhandler;

    private void loadUserCreditInfo() {

        Cursor userInfo = getContentResolver().query(
                GBClientSettingDBProvider.CONTENT_URI_USERINFO, infoProjection, // Which columns to return.
                null, // WHERE clause.
                null, // WHERE clause value substitution
                null); // Sort order.

        // If the cursor is null or has no row, the previous values stay (0 on first load) and show
        // as "0.00".
        if (userInfo != null) {
            if (userInfo.moveToFirst()) {
                if (userInfo.getCount() > 0) {
                    // Columns are read by position in infoProjection: 2 is credit and 3 is
                    // bonus_point. Only the first row is used.
                    mCreditVal = userInfo.getFloat(2);
                    mBonusPointVal = userInfo.getFloat(3);
                }
            }
            userInfo.close();
        }

        // English locale with exactly two decimals, so 1234.5 shows as "1,234.50" whatever the
        // device locale.
        NumberFormat Num_Format = NumberFormat.getNumberInstance(Locale.ENGLISH);
        Num_Format.setMaximumFractionDigits(2);
        Num_Format.setMinimumFractionDigits(2);

        String credit = Num_Format.format(mCreditVal);
        mCreditValTxt.setText(credit);

        String bonus = Num_Format.format(mBonusPointVal);
        mBonusPointValTxt.setText(bonus);
    }

    private AccountTransferResult parseAccountTransferResult(
            InputStream inputstream) {
        String code = "failure";

        // Returned as is if the parser cannot be created or the XML cannot be read.
        AccountTransferResult resultset = new AccountTransferResult(code);

        XmlPullParser parser;
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            // The stream is decoded with the platform default charset, not the encoding named in
            // the XML declaration.
            parser.setInput(new InputStreamReader(inputstream));

            // This first next() moves past START_DOCUMENT.
            int eventType = parser.next();
            String nodeName;
            // An element is matched by name at any depth, and if it appears more than once, the
            // last value wins. After nextText() the parser sits on the end tag, which the
            // following next() skips.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                nodeName = parser.getName();
                if ((nodeName != null) && (nodeName.equals("code"))) {
                    code = parser.nextText();
                    log(false, "Transfer_code : " + code);
                }
                eventType = parser.next();
            }
            // The result is rebuilt only after the whole document is parsed. Any exception returns
            // the "failure" default and discards values already read.
            resultset = new AccountTransferResult(code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultset;
    }

    /**
     * Runs on a new thread and posts its result to rechargeHandler, or an error code to mHandler.
     */
    private void requestRecharge(final String signedData, final String signature) {
        Thread VASRequestThread = new Thread() {
            @Override
            public void run() {
                try {
                    SettingUtil.prepareSecureConnection(GBClientMoreRechargeActivity.this);
                    HttpURLConnection connection = SettingUtil.openConnection("https://billing.example/gc/app/GCMCharge.pcms");

                    // Connect and read each time out after 15000 ms, so a stalled server fails
                    // after at most about 15 s per phase.
                    connection.setReadTimeout(15000);
                    connection.setConnectTimeout(15000);
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);

                    HashMap<String, String> params = new HashMap<>();
                    params.put("id", mUserId);
                    params.put("ctn", SettingUtil.getCtn(mContext));
                    log(false, "getCtn_18 : "+SettingUtil.getCtn(mContext));
                    String OSTYPE = "1";
                    params.put("os_type", OSTYPE);
                    params.put("receipt_data", signedData);
                    params.put("receipt_encode_data", signature);
                    params.put("product_id", mProductListDataList.get(mCreditIndex).code);
                    // mCreditIndex must point to the same entry in mNames and
                    // mProductListDataList. Commas are stripped, so "1,000" is sent as "1000", and
                    // that same text is kept in m_creditVal.
                    String strCredit = mNames.get(mCreditIndex).toString().replaceAll(",", "");
                    m_creditVal = strCredit;
                    params.put("credit",strCredit);
                    params.put("amount", mProductListDataList.get(mCreditIndex).payment);

                    OutputStream os;
                    try {
                        os = connection.getOutputStream();
                    } catch (SSLHandshakeException e) {
                        SettingUtil.handleSslHandshakeError(GBClientMoreRechargeActivity.this);
                        connection = SettingUtil.openConnection("https://billing.example/gc/app/GCMCharge.pcms");
                        connection.setRequestMethod("POST");
                        connection.setReadTimeout(15000);
                        connection.setConnectTimeout(15000);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        os = connection.getOutputStream();
                    }
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(SettingUtil.buildQueryString(params));
                    writer.flush();
                    writer.close();
                    os.close();

                    // getOutputStream() has already connected, so this call does nothing further.
                    // The body must be fully written before the response code is read.
                    connection.connect();

                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        RechargeResult resultset = parseRechargeResult(connection.getInputStream());
                        Message msg = rechargeHandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString("CODE", resultset.code);
                        bundle.putString("DETAIL_CODE", resultset.detailcode);
                        bundle.putString("CREDIT", resultset.credit);
                        bundle.putString("POINT", resultset.point);

                        msg.setData(bundle);
                        rechargeHandler.sendMessage(msg);

                    } else {
                        // A non-200 reply is reported as 4008 and does not change
                        // mRechargeFailCount. Only a thrown exception can lead to the retry.
                        mHandler.sendEmptyMessage(4008);
                    }
                    connection.disconnect();
                }catch (Exception e) {
                    // Retry once, then report the failure
                    mRechargeFailCount++;
                    // The retry calls requestRecharge again, which starts a new thread while this
                    // one ends. A count of 3 or more does nothing here, so only the first two
                    // failures act.
                    if (mRechargeFailCount == 1) {
                        requestRecharge(m_SignedData,m_Signature);
                    }

                    if (mRechargeFailCount == 2) {
                        mHandler.sendEmptyMessage(4015);
                    }
                    e.printStackTrace();
                }
            }
        };
        VASRequestThread.start();

        // These fields hold the receipt so that the retry in the catch block can resend it. That
        // retry reads these fields, not the method arguments.
        m_SignedData = signedData;
        m_Signature = signature;
    }

    private CheckLimitResult parseCheckLimitResult(InputStream inputstream) {
        String code = "failure";
        String limit = "0";

        CheckLimitResult resultset = new CheckLimitResult(code, limit);
        XmlPullParser parser;
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new InputStreamReader(inputstream));

            int eventType = parser.next();
            String nodeName;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                nodeName = parser.getName();
                if ((nodeName != null) && (nodeName.equals("code"))) {
                    code = parser.nextText();
                    log(true, "GCM_CHARGE_LIMIT code :" + code);
                } else if ((nodeName != null) && (nodeName.equals("limit"))) {
                    limit = parser.nextText();
                    log(true, "limit :" + limit);
                }
                eventType = parser.next();
            }
            // Elements missing from the reply keep their defaults: code "failure" and limit "0".
            resultset = new CheckLimitResult(code, limit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultset;
    }

    private CouponRechargeResult parseCouponRechargeResult(InputStream inputstream) {
        String code = "failure";
        String detailcode = "";
        String credit = "";
        String point = "";
        String agentcode = "";
        String AgentYn = "";
        CouponRechargeResult resultset = new CouponRechargeResult(code, "", "", "", "", "");
        XmlPullParser parser;
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new InputStreamReader(inputstream));

            int eventType = parser.next();
            String nodeName;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                nodeName = parser.getName();
                if ((nodeName != null) && (nodeName.equals("code"))) {
                    code = parser.nextText();
                    log(true, "code :" + code);
                } else if ((nodeName != null) && (nodeName.equals("detailcode"))) {
                    detailcode = parser.nextText();
                    log(true, "detailcode :" + detailcode);
                } else if ((nodeName != null) && (nodeName.equals("credit"))) {
                    credit = parser.nextText();
                    log(true, "credit :" + credit);
                } else if ((nodeName != null) && (nodeName.equals("point"))) {
                    point = parser.nextText();
                    log(true, "point :" + point);
                } else if ((nodeName != null) && (nodeName.equals("agentcode"))) {
                    agentcode = parser.nextText();
                    log(true, "agentcode :" + agentcode);
                } else if ((nodeName != null) && (nodeName.equals("AgentYn"))) {
                    AgentYn = parser.nextText();
                    log(true, "AgentYn :" + AgentYn);
                }
                eventType = parser.next();
            }
            // Missing elements stay as empty strings, and only code defaults to "failure".
            resultset = new CouponRechargeResult(code, detailcode, credit, point, agentcode, AgentYn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultset;
    }

    /**
     * Runs on a new thread. On a 200 reply the parsed code goes to Transferhandler, and on an
     * exception 4008 goes to mHandler.
     */
    private void requestTransferInfo() {
        Thread TransferRequestThread = new Thread() {
            @Override
            public void run() {
                try {

                    SettingUtil.prepareSecureConnection(GBClientMoreRechargeActivity.this);

                    HttpURLConnection connection = SettingUtil.openConnection("https://billing.example/gc/app/GCMAccountTransferInfo.pcms");

                    connection.setReadTimeout(15000);
                    connection.setConnectTimeout(15000);
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("id", mUserId);
                    log(false,"server_UserId :" +mUserId);
                    params.put("ctn", SettingUtil.getCtn(mContext));
                    log(false,"server_ctn :" + SettingUtil.getCtn(mContext));

                    OutputStream os = null;
                    try {
                        os = connection.getOutputStream();
                    } catch (SSLHandshakeException e) {
                        SettingUtil.handleSslHandshakeError(GBClientMoreRechargeActivity.this);
                        connection = SettingUtil.openConnection("https://billing.example/gc/app/GCMAccountTransferInfo.pcms");
                        connection.setRequestMethod("POST");
                        connection.setReadTimeout(15000);
                        connection.setConnectTimeout(15000);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        os = connection.getOutputStream();
                    }

                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(SettingUtil.buildQueryString(params));
                    writer.flush();
                    writer.close();
                    os.close();

                    connection.connect();

                    // A non-200 reply sends nothing to any handler, and only an exception reports
                    // 4008. Only the code reaches Transferhandler, and the other parsed fields are
                    // dropped.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        GetTransferInformationResult resultset = parseTransferInformation(connection
                                .getInputStream());

                        Message msg = Transferhandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString("CODE", resultset.code);
                        msg.setData(bundle);

                        Transferhandler.sendMessage(msg);
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(4008);
                }
            }
        };
        TransferRequestThread.start();
    }

    /**
     * Rebuilds the bank list from mBankItems on each call and creates the dialog.
     */
    private void showTransferBankSelectDialog() {
        log(false, "TrensferBankSelectDialog!!!!!");

        mbanks.clear();
        for (int i = 0; i < mBankItems.size(); i++) {
            mbanks.add(mBankItems.get(i));
        }
        // This entry is appended last, so its position always equals mBankItems.size().
        mbanks.add(getResources().getString(R.string.recharge_self_input));

        // The adapter gets its own copy, so clearing mbanks on a later call does not change the
        // list of a dialog already built.
        List<String> selectedBanks = new ArrayList<String>(mbanks);

        CreditAdapter possibleCredits = new CreditAdapter(this,
                R.layout.select_credit_radio_item, selectedBanks);

        mTrensferBankSelectDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.payment_bank)
                .setSingleChoiceItems(possibleCredits, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index mBankItems.size() is the self-input entry added above.
                        if (which == mBankItems.size()) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                }
                            }, 100);
                        }
                        // The chosen bank position is stored in mCreditIndex, the same field
                        // requestRecharge uses to pick the product and credit.
                        mCreditIndex = which;
                        selectBank();
                        dialog.dismiss();
                    }
                }).create();

        // The custom title is set only on Lollipop and later. Earlier versions keep the plain
        // title from setTitle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TextView textView = new TextView(this);
            textView.setText(R.string.payment_bank);
            textView.setBackgroundColor(Color.DKGRAY);
            textView.setPadding(40, 20, 20, 20);
            textView.setGravity(Gravity.LEFT);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(20);
            mTrensferBankSelectDialog.setCustomTitle(textView);
        }
        if (mbanks.size() != 0) {
        }
    }

    private InfoResult parseInfoResult(InputStream inputstream) {
        String code = "failure";
        String credit = "";
        String point = "";

        InfoResult resultset = new InfoResult(code, credit, point);
        XmlPullParser parser;
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new InputStreamReader(inputstream));

            int eventType = parser.next();
            String nodeName;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                nodeName = parser.getName();
                if ((nodeName != null) && (nodeName.equals("code"))) {
                    code = parser.nextText();
                    log(true, "GCM_CREDITINFO_URL code :" + code);
                } else if ((nodeName != null) && (nodeName.equals("credit"))) {
                    credit = parser.nextText();
                    log(true, "credit :" + credit);
                } else if ((nodeName != null) && (nodeName.equals("point"))) {
                    point = parser.nextText();
                    log(true, "point :" + point);
                }
                eventType = parser.next();
            }
            // A reply with only a code element leaves credit and point as empty strings.
            resultset = new InfoResult(code, credit, point);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultset;
    }

}
