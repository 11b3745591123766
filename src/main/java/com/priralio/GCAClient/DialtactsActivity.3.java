package com.priralio.GCAClient;

import android.app.ActivityGroup;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.encode.QRCodeEncoder;
import com.priralio.GCAClient.contacts.ContactsDataManager;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.ui.CallLauncher;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DialtactsActivity extends ActivityGroup implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context mContext;
    private Handler mHandler;
    private float mCreditVal;
    private float mBonusPointVal;
    private TextView mCurrentIdVal;
    private TextView mCurrentCreditVal, mCurrentBonusPointVal;
    private TextView mBannerCreditVal, mBannerPointVal, mPercentValue;
    private ProgressBar mBonusPointProgressBar;
    private String mUserId;
    private Bitmap mMainImage;
    private String mSelectResearchData;
    private String mResearchSeqNo;
    private String mBarcodeNum;
    private String mBarcodeMgrNum;
    private ContactsDataManager mDataMgr;

    final String[] infoProjection;

    private void refreshDetailInfoUI2() {
        DialtactsActivity.logMessage(true, "refreshDetailInfoUI()...");
        Cursor mInfoCur = this.getContentResolver().query(
                GBClientSettingDBProvider.CONTENT_URI_USERINFO,
                this.infoProjection, null, null, null);
        // If the cursor is null or empty, the user id, credit and points keep their previous
        // values and are displayed again below.
        if (mInfoCur != null) {
            if (mInfoCur.moveToFirst() && mInfoCur.getCount() > 0) {
                mUserId = mInfoCur.getString(0);
                mCurrentIdVal.setText(SettingUtil.formatUserId(mUserId));
                mCreditVal = mInfoCur.getFloat(1);
                mBonusPointVal = mInfoCur.getFloat(2);
            }
            mInfoCur.close();
        }

        // English formatting fixes the separators whatever the device locale, and the value always
        // has two decimals. For example, 1234.5 becomes "1,234.50".
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.ENGLISH);
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);
        String creditFmt = formatter.format(mCreditVal);
        mCurrentCreditVal.setText("$ " + creditFmt);
        mBannerCreditVal.setText(creditFmt);
        String ptStr = formatter.format(mBonusPointVal);
        mCurrentBonusPointVal.setText("P " + ptStr);
        mBannerPointVal.setText(ptStr);

        // Points are shown against a full scale of 10, so 7.5 points gives 75 percent and 10 or
        // more points gives 100 percent or above.
        float percent = ((float) mBonusPointVal / (float) 10) * 100f;
        float mAngleRatio = -3.6f;
        // The sweep is 3.6 degrees for each missing percent, and negative so the arc runs
        // counter-clockwise. At 75 percent it is -3.6 * 25 = -90 degrees, a quarter circle.
        float sweep = mAngleRatio * (100.0f - percent);
        float maxValue = 10;
        String percentStr = null;
        float pointRemain = maxValue - mBonusPointVal;
        // The label and progress bar are capped at "100". Below that the value is rounded, so 74.6
        // shows as "75".
        if (percent >= 100.0f) {
            percentStr = "100";
        } else {
            percentStr = Integer.toString(Math.round(percent));
        }
        // The text is parsed back so the bar and the label always show the same integer.
        int intPercentStr = Integer.parseInt(percentStr);
        mBonusPointProgressBar.setProgress(intPercentStr);
        mPercentValue.setText(percentStr);

        // The graph is rebuilt from the full image on every refresh, so earlier cut-outs never
        // build up.
        ImageView mImageView = (ImageView) findViewById(R.id.graph_full);
        mMainImage = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.graph_full);
        Bitmap mOutputBitmap = Bitmap.createBitmap(mMainImage.getWidth(),
                mMainImage.getHeight(),
                Bitmap.Config.ARGB_8888);
        WeakReference<Bitmap> mResultBitmap = new WeakReference<Bitmap>(
                Bitmap.createBitmap(mMainImage.getWidth(), mMainImage.getHeight(),
                        Bitmap.Config.ARGB_8888));
        Canvas mCanvas = new Canvas(mResultBitmap.get());
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setARGB(255, 255, 255, 255);

        // The arc for the missing share is drawn into a mask and cut out of the graph image
        final Rect rect = new Rect(0, 0, mMainImage.getWidth(),
                mMainImage.getHeight());
        final RectF mOval = new RectF(rect);
        // At 100 percent or more the sweep is zero or positive, so no arc is drawn and the graph
        // stays whole.
        if (sweep < 0.0)
            mCanvas.drawArc(mOval, 270.0f, sweep, true, paint);
        Canvas mCanvasMainImage = new Canvas(mOutputBitmap);
        mCanvasMainImage.drawBitmap(mMainImage, 0, 0, null);
        Paint maskPaint = new Paint();
        maskPaint.setFilterBitmap(false);
        // With DST_OUT, every pixel the mask paints becomes transparent in the graph, so the drawn
        // arc removes the unearned share from the full graph image.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mCanvasMainImage.drawBitmap(mResultBitmap.get(), 0, 0, maskPaint);
        // The transfer mode is cleared so later drawing with this paint is not masked.
        maskPaint.setXfermode(null);
        mCanvasMainImage.drawBitmap(mOutputBitmap, 0, 0, null);
        mImageView.setImageBitmap(mOutputBitmap);
        mImageView.invalidate();
        setFavorites2();
    }

    private void generateBarcodes() {
        QRCodeEncoder enc = new QRCodeEncoder(this);
        // Both codes are 300 by 80 pixel EAN-13 images, which take 12 or 13 digits. Each one
        // returns on its own handler, so the two results are never confused.
        enc.requestBarcode(barcodeHandler, 300, 80, BarcodeFormat.EAN_13, mBarcodeNum);
        enc.requestBarcode(barcode_mg_Handler, 300, 80, BarcodeFormat.EAN_13, mBarcodeMgrNum);
    }

    private final Handler barcodeHandler;

    private final Handler barcode_mg_Handler;

    /**
     * Reads popup elements from the notice response XML. Each popup has code, seq, imgurl and link
     * children, and new sequence numbers are stored in the contacts data manager.
     */
    private ArrayList<NoticePopupResult> parseNoticePopups(InputStream in) {
        int seq = -1;
        ArrayList<NoticePopupResult> resultList = new ArrayList<NoticePopupResult>();
        ArrayList<NoticePopupResult> tempList = new ArrayList<NoticePopupResult>();
        String tagName = "";
        String code = "";
        String link = "", imgurl = "";
        resultList.clear();
        tempList.clear();
        XmlPullParserFactory parserFactory = null;
        XmlPullParser xpp = null;
        try {
            parserFactory = XmlPullParserFactory.newInstance();
            xpp = parserFactory.newPullParser();
            xpp.setInput(new InputStreamReader(in));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagName = xpp.getName();
                        break;
                    case XmlPullParser.TEXT:
                        if (tagName != null && tagName.equals("code")) {
                            code = xpp.getText();
                            DialtactsActivity.logMessage(false, "notice_code : " + code);
                        } else if (tagName != null && tagName.equals("seq")) {
                            // A non-numeric seq throws here. The catch below then ends parsing and
                            // returns only the popups already collected.
                            seq = Integer.parseInt((xpp.getText()));
                            DialtactsActivity.logMessage(false, "notice_seq : " + seq);
                        } else if (tagName != null && tagName.equals("imgurl")) {
                            imgurl = xpp.getText();
                            DialtactsActivity.logMessage(false, "notice_imgurl : " + imgurl);
                        } else if (tagName != null && tagName.equals("link")) {
                            link = xpp.getText();
                            DialtactsActivity.logMessage(false, "notice_link : " + link);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String tag = xpp.getName();
                        // Each closing popup tag emits one record. Fields are not reset between
                        // popups, so a popup that lacks an element reuses the value from the one
                        // before it.
                        if (tag.equals("popup")) {
                            // Only sequence numbers not yet stored are inserted. The saved notice
                            // count is the number of new popups in this response, not the total.
                            if (mDataMgr.isNoticesItem(seq) == false) {
                                mDataMgr.insertNotices(seq, imgurl, link);
                                tempList.add(new NoticePopupResult(code, seq, imgurl, link));
                                int notice_cnt = tempList.size();
                                SettingUtil.saveNoticeCount(mContext, notice_cnt);
                                DialtactsActivity.logMessage(false, "add_notice_seq : " + seq);
                                DialtactsActivity.logMessage(false, "add_notice_code : " + code);
                                DialtactsActivity.logMessage(false, "add_notice_imgurl : " + imgurl);
                                DialtactsActivity.logMessage(false, "add_notice_link : " + link);
                            }
                            // Every popup is returned whether or not it was already stored, so the
                            // caller gets seen popups too.
                            resultList.add(new NoticePopupResult(code, seq, imgurl, link));
                            DialtactsActivity.logMessage(false, "add_notice_seq : " + seq);
                            DialtactsActivity.logMessage(false, "add_notice_code : " + code);
                            DialtactsActivity.logMessage(false, "add_notice_imgurl : " + imgurl);
                            DialtactsActivity.logMessage(false, "add_notice_link : " + link);
                        }
                        // The tag name is cleared after every end tag. Otherwise, whitespace text
                        // between elements would overwrite the last field read.
                        tagName = "";
                    default:
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * One notice popup as read from the server response.
     */
    private class NoticePopupResult {
        String code;
        int seq;
        String imgurl;
        String link;

        public NoticePopupResult(String code, int seq, String url, String link) {
            this.code = code;
            this.seq = seq;
            this.imgurl = url;
            this.link = link;
        }
    }

    /**
     * One survey item from the survey list response. All values are kept as the strings the server
     * sent.
     */
    public class RearchData {
        String code;
        String seqnum;
        String offertype;
        String amount;
        String qest;
        private String answer;

        public RearchData(String code, String _seqnum, String _offertype, String _amount,
                String _qest, String _answer) {
            super();
            this.code = code;
            this.seqnum = _seqnum;
            this.offertype = _offertype;
            this.amount = _amount;
            this.qest = _qest;
            this.setAnswer(_answer);
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }
    }

    /**
     * Holds the result code returned after a survey answer is submitted.
     */
    public class RearchAnswerData {
        private String code;

        public RearchAnswerData(String code) {
            this.setcode(code);
        }

        public String getcode() {
            return code;
        }

        public void setcode(String code) {
            this.code = code;
        }
    }

    private final Handler ReseachAnswerHandler;

    private final Handler ReseachHandler;

    private Handler NoticeHandler;

    private final Handler handler;

    /**
     * Posts the selected answer for the current survey on a background thread. The reply reaches
     * ReseachAnswerHandler.
     */
    private void submitResearchAnswer() {
        Thread s_Thread = new Thread() {
            @Override
            public void run() {
                try {
                    // The session is prepared before each request opens its connection.
                    SettingUtil.prepareSession(DialtactsActivity.this);
                    final String url = "https://pcms.service.example/gc/app/GCMSrvyAsnw.pcms";
                    HttpURLConnection conn = SettingUtil.openConnection(url);
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    final HashMap<String, String> params = new HashMap<String, String>();
                    params.put("id", mUserId);
                    logMessage(false, "server_id :" + mUserId);
                    params.put("ctn", SettingUtil.getCtn(mContext));
                    logMessage(false, "server_ctn :" + SettingUtil.getCtn(mContext));
                    params.put("srvySeqNo", mResearchSeqNo);
                    logMessage(false, "server_srvySeqNo :" + mResearchSeqNo);
                    params.put("asnw", mSelectResearchData);
                    logMessage(false, "server_asnw :" + mSelectResearchData);
                    OutputStream os = null;
                    // If the TLS handshake fails, the SSL error handler runs and the connection is
                    // opened once more. A second failure reaches the outer catch.
                    try {
                        os = conn.getOutputStream();
                    } catch (javax.net.ssl.SSLHandshakeException e) {
                        SettingUtil.handleSslError(DialtactsActivity.this);
                        conn = SettingUtil.openConnection(url);
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        os = conn.getOutputStream();
                    }

                    // The parameters are sent as a UTF-8 form query string in the POST body.
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,
                            "UTF-8"));
                    writer.write(SettingUtil.buildQueryString(params));
                    writer.flush();
                    writer.close();
                    os.close();
                    conn.connect();

                    int resCode = conn.getResponseCode();
                    if (resCode == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        ArrayList<RearchAnswerData> answer_data = parseResearchAnswerXml(is);
                        RearchAnswerData ad = null;
                        // Only the last answer in the response is used. Its code is the only value
                        // passed to the handler.
                        for (int i = 0; i < answer_data.size(); i++) {
                            ad = answer_data.get(i);
                        }
                        Message message = handler.obtainMessage();
                        Bundle b = new Bundle();

                        b.putString("CODE", ad.code);

                        message.setData(b);

                        ReseachAnswerHandler.sendMessage(message);

                    }

                    // A response other than 200 is dropped without any message to a handler.
                    conn.disconnect();

                } catch (final Exception e) {
                    e.printStackTrace();
                    // Any failure in this request is reported to mHandler as message 4001.
                    mHandler.sendEmptyMessage(4001);
                }

            }
        };
        s_Thread.start();
    }

    /**
     * Fetches the survey list on a background thread and passes the first item's code to
     * ReseachHandler.
     */
    private void requestResearchList() {
        Thread s_thread = new Thread() {
            @Override
            public void run() {
                try {
                    SettingUtil.prepareSession(DialtactsActivity.this);
                    String url = "https://pcms.service.example/gc/app/GCMSrvyList.pcms";
                    HttpURLConnection conn = SettingUtil.openConnection(url);
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("id", mUserId);
                    logMessage(false, "server_id :" + mUserId);
                    params.put("ctn", SettingUtil.getCtn(mContext));
                    logMessage(false, "server_ctn :" + SettingUtil.getCtn(mContext));
                    OutputStream os = null;
                    try {
                        os = conn.getOutputStream();
                    } catch (javax.net.ssl.SSLHandshakeException e) {
                        SettingUtil.handleSslError(DialtactsActivity.this);
                        conn = SettingUtil.openConnection(url);
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        os = conn.getOutputStream();
                    }

                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,
                            "UTF-8"));
                    writer.write(SettingUtil.buildQueryString(params));
                    writer.flush();
                    writer.close();
                    os.close();
                    conn.connect();

                    int resCode = conn.getResponseCode();
                    if (resCode == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        ArrayList<RearchData> google_data = parseResearchXml(is);
                        RearchData gd = null;
                        // Only the first survey item in the response is used.
                        if (google_data != null && google_data.size() > 0) {
                            gd = google_data.get(0);
                        }

                        Message message = handler.obtainMessage();
                        Bundle b = new Bundle();

                        b.putString("CODE", gd.code);

                        message.setData(b);
                        ReseachHandler.sendMessage(message);
                    }
                    conn.disconnect();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        s_thread.start();
    }

    /**
     * Fetches notice popups on a background thread. Parsing also records new popups, before any
     * handler message is sent.
     */
    private void requestNoticePopups() {
        logMessage(false, "NoticePopupProcess...");
        Thread mThread = new Thread() {
            @Override
            public void run() {
                DialtactsActivity.logMessage(false, "noticeThreadrun");
                try {
                    SettingUtil.prepareSession(DialtactsActivity.this);
                    String url = "https://pcms.service.example/gc/app/GCMNoticePopup.pcms";
                    HttpURLConnection conn = SettingUtil.openConnection(url);
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("id", mUserId);
                    params.put("ctn", SettingUtil.getCtn(mContext));
                    DialtactsActivity.logMessage(false,
                            "getCtn_10 : " + SettingUtil.getCtn(mContext));
                    OutputStream os = null;
                    try {
                        os = conn.getOutputStream();
                    } catch (SSLHandshakeException e) {
                        SettingUtil.handleSslError(DialtactsActivity.this);
                        conn = SettingUtil.openConnection(url);
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        os = conn.getOutputStream();
                    }

                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,
                            "UTF-8"));
                    writer.write(SettingUtil.buildQueryString(params));
                    writer.flush();
                    writer.close();
                    os.close();
                    conn.connect();
                    int resCode = conn.getResponseCode();
                    if (resCode == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        ArrayList<NoticePopupResult> reault_data = parseNoticePopups(is);
                        NoticePopupResult np = null;
                        // One NoticeHandler message is sent for each popup, carrying its code,
                        // seq, image URL and link.
                        for (int i = 0; i < reault_data.size(); i++) {
                            np = reault_data.get(i);

                            Message message = NoticeHandler.obtainMessage();
                            Bundle b = new Bundle();
                            b.putString("CODE", np.code);
                            b.putInt("SEQ", np.seq);
                            b.putString("IMGURL", np.imgurl);
                            b.putString("LINK", np.link);
                            message.setData(b);
                            NoticeHandler.sendMessage(message);
                        }
                    }
                    conn.disconnect();

                } catch (final Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(4001);
                }
            }
        };
        mThread.start();
    }

    /**
     * Places a speed call through CallLauncher with the number's separators stripped, so
     * "010-1234-5678" is passed as "01012345678".
     */
    private void startSpeedCall(String FlagSpeedCall, String ncode, String phoneNumber,
            String cmpName) {
        logMessage(false, "SpeedCall_nationNumber : " + FlagSpeedCall);
        logMessage(false, "SpeedCall_ncode : " + ncode);
        logMessage(false, "SpeedCall_number : " + phoneNumber);
        logMessage(false, "SpeedCall_accountID : " + cmpName);
        CallLauncher.placeSpeedCall(mContext, 0,
                FlagSpeedCall, ncode,
                PhoneNumberUtils.stripSeparators(phoneNumber),
                cmpName);
    }
}
