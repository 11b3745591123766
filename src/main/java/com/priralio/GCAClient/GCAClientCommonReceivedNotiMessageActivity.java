/*
 * Fetches the user's received push messages from the push server when the activity is started with
 * the "fromNoti" extra, then hands off to the message list screen. onCreate reads the stored user
 * id and shows a progress wheel, then posts GET_MESSAGE_LIST_PROCESS to mHandler, which starts a
 * worker thread that POSTs receiverId and parses the XML reply into the list shared through
 * SettingUtil. The worker passes the result code to pushMessageListHandler on the main thread,
 * which records the list size and either finishes or opens the COMMON_RECEIVED_MESSAGE action. A
 * non-200 response or any exception sends SERVER_TIME_OUT_MESSAGE instead; its error dialog is
 * held in mMissedDialog until onResume if the activity is in the background.
 */
package com.priralio.GCAClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Activity opened from a notification that loads the received push message list.
 */
public class GCAClientCommonReceivedNotiMessageActivity extends Activity {

    private static final String TAG = GCAClientCommonReceivedNotiMessageActivity.class.getSimpleName();
    
    /**
     * Read once, when the activity is constructed, from a static field of the list screen; it may
     * be null, and is used only to close that screen before it is started again.
     */
    GCAClientCommonReceivedMessageActivity CommonReceivedMessageActivity = (GCAClientCommonReceivedMessageActivity)GCAClientCommonReceivedMessageActivity.CommonReceivedMessageActivity;
	private Context mContext;
    final String[] infoProjection = { "user_id" };
    final String[] LoginPassWordProjection = { "user_password" };
    private String mUserId = "";
    /**
     * Index 0 is the only column in infoProjection, "user_id".
     */
    final int USER_ID_INDEX = 0;

    private int mCurrentIdx = 0;
    private int mMessageListSize = 0;
    /**
     * Refers to the same list object as SettingUtil.mPushMessageListDataList, so the parser's
     * clear and add calls change what other screens read through SettingUtil.
     */
    ArrayList<PushMessageListData> mPushMessageListDataList =  SettingUtil.mPushMessageListDataList;
    Dialog  mProgressDialog;

    private final int SERVER_TIME_OUT_MESSAGE = 4002;
    private final int GET_MESSAGE_LIST_PROCESS = 4003;
    private boolean isForeground = false;
    /**
     * Holds the what-code of an error dialog that could not be shown while paused; 0 means none is
     * pending, and onResume resends any non-zero value.
     */
    private int mMissedDialog = 0;
    private boolean mFromNoti = false;

    /**
     * Created on the main thread, so it handles the worker's failure message and its own start
     * message there, where dialogs can be shown.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogHelper.logMessage(true, TAG, "handleMessage msg.what : " + msg.what);
            switch (msg.what) {
            
            case GET_MESSAGE_LIST_PROCESS:{
                LogHelper.logMessage(true, TAG, "handleMessage GET_MESSAGE_LIST_PROCESS : " + msg.what);
                // Starting the request here rather than in initProgressDialog delays it until
                // after onCreate has returned and the progress wheel is up.
                requestPushMessageList();
            }
            break;

            case SERVER_TIME_OUT_MESSAGE:{
                LogHelper.logMessage(true, TAG, "handleMessage SERVER_TIME_OUT_MESSAGE : " + msg.what);
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();

                AlertDialog.Builder sendSms = new AlertDialog.Builder(GCAClientCommonReceivedNotiMessageActivity.this); 
                sendSms.setTitle(R.string.launcher_network_error);
                sendSms.setIcon(R.drawable.ic_dialog_menu_generic);
                sendSms.setMessage(R.string.login_server_no_response_summary);
                sendSms.setCancelable(false);
                sendSms.setPositiveButton(R.string.launcher_popup_btn_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                // A dialog cannot usefully be shown while paused, so the code is stored and
                // replayed from onResume, which calls back into this case with isForeground true.
                if(isForeground){
                    sendSms.show();
                    mMissedDialog = 0;
                }else{
                    mMissedDialog = SERVER_TIME_OUT_MESSAGE;
                }
            }
            default:
                break;
            }
        }
    };

    private static void log(boolean requiredToLog, String msg) {
        LogHelper.logMessage(requiredToLog, TAG, msg);
    }

    /**
     * Receives the worker's parse result under the "CODE" key; code is either the text of the
     * top-level code element or "failure".
     */
    private final Handler pushMessageListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String code = msg.getData().getString("CODE");
    
            LogHelper.logMessage(true, TAG, "pushMessageListHandler code : " + code);
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();

            // "success" is the server's code value; any other value, including the parser's
            // "failure", takes the else branch.
            if (code.equals("success")) {	
                mCurrentIdx = 0;
                // Counts only the messages the parser kept, so messages with pushType "11" are not
                // included.
                mMessageListSize = mPushMessageListDataList.size();
                SettingUtil.setDataSize(mContext, mMessageListSize);
                // Nothing to show, so the activity closes without opening the list screen.
                if (mMessageListSize == 0) {
                    finish();
                } else {			
                    // An existing list screen is finished first so the new one is built from the
                    // freshly parsed list.
                    if(CommonReceivedMessageActivity != null)
                        CommonReceivedMessageActivity.finish();							
                    Intent i = new Intent("com.priralio.GCAClient.action.COMMON_RECEIVED_MESSAGE");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Tells the list screen it was opened from this notification path.
                    i.putExtra("fromNoti",true);
                    startActivity(i);
                    finish();
                }
            } else {
                // mMessageListSize is only set on success, which finishes the activity, so here it
                // still holds its initial 0 unless an earlier success was handled.
                SettingUtil.setDataSize(mContext, mMessageListSize);
                finish();	
            }						
        }
    };
        
    /**
     * Pull-parses the reply, returning the top-level code text, or "failure" if anything throws.
     * inData stays 0 until a data start tag is seen: a code element before that is the overall
     * result, and one after it belongs to the current message. For example, code "success", then
     * data with two pushMessage elements whose pushType values are "11" and "2", leaves one
     * message in the list and returns "success".
     */
    private String parsePushMessageResponse(InputStream in) {
        String error_code = "code";
        String code = "failure";
        String result = "failure";
        int inData = 0;
        int depth = 0;
        PushMessage receivingMessage = null;
        // The shared list is emptied before parsing, so after an exception it holds only the
        // messages completed before the failure.
        mPushMessageListDataList.clear();
        try {
            XmlPullParserFactory factory = null;
            factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp;
            xpp = factory.newPullParser();
            xpp.setInput( new InputStreamReader( in ) );
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT ) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = xpp.getName();
                        LogHelper.logMessage(true, TAG, "pushMessageListHandler name : " + name);
                        if (name != null && name.equals(error_code)) {
                            if (inData == 0) {
                                // nextText reads the element's text and leaves the parser on its
                                // end tag, so the next() call at the bottom of the loop moves past
                                // the element.
                                code = xpp.nextText();
                                log(true, "code :" + code);
                            } else {
                                receivingMessage.code = xpp.nextText();
                                log(true, "code :" + receivingMessage.code);
                            }
                        } else if (name != null && name.equals("data")) {
                            inData = 1;
                            log(true, "inData !! ");
                        } else if (name != null && name.equals("pushMessage")) {
                            // Each pushMessage start tag begins a fresh record with all eleven
                            // fields empty; the field tags that follow fill it in.
                            receivingMessage = new PushMessage( "", "", "",
                                    "", "", "", "", "", "", "", "");
                            depth = depth + 1;
                            log(true, "Pushmessage in !!");
                        } else if (name != null && name.equals("seqNo")) {
                            receivingMessage.seqNo = xpp.nextText();
                            log(true, "seqNo :" + receivingMessage.seqNo);
                        } else if (name != null && name.equals("senderId")) {
                            receivingMessage.senderId = xpp.nextText();
                            log(true, "senderId :" + receivingMessage.senderId);
                        } else if (name != null && name.equals("senderCtn")) {
                            receivingMessage.senderCtn = xpp.nextText();
                            log(true, "senderCtn :" + receivingMessage.senderCtn);               
                        } else if (name != null && name.equals("receiverId")) {
                            receivingMessage.receiverId = xpp.nextText();
                            log(true, "receiverId :" + receivingMessage.receiverId);
                        } else if (name != null && name.equals("receiverCtn")) {
                            receivingMessage.receiverCtn = xpp.nextText();
                            log(true, "receiverCtn :" + receivingMessage.receiverCtn);
                        } else if (name != null && name.equals("message")) {
                            receivingMessage.message = xpp.nextText();
                            log(true, "message :" + receivingMessage.message);
                        } else if (name != null && name.equals("pushType")) {
                            receivingMessage.pushType = xpp.nextText();
                            log(true, "pushType :" + receivingMessage.pushType);
                        } else if (name != null && name.equals("credit")) {
                            receivingMessage.credit = xpp.nextText();
                            log(true, "credit :" + receivingMessage.credit);
                        } else if (name != null && name.equals("sendDate")) {
                            receivingMessage.sendDate = xpp.nextText();
                            log(true, "sendDate :" + receivingMessage.sendDate);
                        } else if (name != null && name.equals("country")) {
                            receivingMessage.country = xpp.nextText();
                            log(true, "country :" + receivingMessage.country);
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        String endName = xpp.getName();
                        // A record is added when its pushMessage closes, unless its pushType is
                        // "11"; records of that type are dropped.
                        if (endName != null && endName.equals("pushMessage") && !receivingMessage.pushType.equals("11")) {
                            ((ArrayList) mPushMessageListDataList).add(receivingMessage);
                            log(true, "Pushmessage out !!");
                        }
                        break;

                }
                eventType = xpp.next();
            }
            // result takes the parsed code only after END_DOCUMENT is reached, so an exception
            // partway through returns "failure" even if code was already read.
            result = code;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Runs the network call on a new thread; every outcome ends in exactly one message to either
     * pushMessageListHandler or mHandler.
     */
    private void requestPushMessageList() {
        (new Thread() {			
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                try {
                    // The default certificate is installed before the first connection; the server
                    // certificate is installed only if the handshake fails.
                    SettingUtil.installDefaultCertificate(GCAClientCommonReceivedNotiMessageActivity.this);
                    urlConnection = SettingUtil.openConnection("https://push-server.example/gc/app/GCMPushMessageList.pcms");

                    urlConnection.setReadTimeout(15000);
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    // The request body carries only receiverId, which is the empty string if no
                    // user row was found.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("receiverId", mUserId);
                    OutputStream os;
                    try{
                        // getOutputStream is where the TLS handshake first happens, so a handshake
                        // failure is caught here and the connection is rebuilt with the same
                        // settings. It is retried once, and a second failure falls through to the
                        // outer catch.
                        os = urlConnection.getOutputStream();
                    }catch(SSLHandshakeException e){
                        SettingUtil.installServerCertificate( GCAClientCommonReceivedNotiMessageActivity.this);
                        urlConnection = SettingUtil.openConnection("https://push-server.example/gc/app/GCMPushMessageList.pcms");
                        urlConnection.setReadTimeout(15000);
                        urlConnection.setConnectTimeout(15000);
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);
                        os = urlConnection.getOutputStream();
                    }
                    
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(SettingUtil.buildQueryString(params));
                    writer.flush();
                    writer.close();
                    os.close();
                    urlConnection.connect();
                    int resposneCode = urlConnection.getResponseCode();

                    // Only a 200 reply is parsed; any other status is reported through the same
                    // server-timeout dialog.
                    if (resposneCode == HttpURLConnection.HTTP_OK) {
                        InputStream in = urlConnection.getInputStream();
                        String resultCode = parsePushMessageResponse(in);
                        in.close();
                        LogHelper.logMessage(true, TAG, "pushMessageListHandler HTTP_OK");

                        // The result goes through a Handler because dismissing the dialog,
                        // finishing and starting activities must happen on the main thread.
                        Message msg = GCAClientCommonReceivedNotiMessageActivity.this.pushMessageListHandler.obtainMessage();
                        Bundle data = new Bundle();
                        data.putString("CODE", resultCode);
                        msg.setData(data);
                        GCAClientCommonReceivedNotiMessageActivity.this.pushMessageListHandler.sendMessage(msg);
                    } 
                    if (resposneCode != HttpURLConnection.HTTP_OK)
                        mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
                    urlConnection.disconnect();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    if (urlConnection != null)
                        urlConnection.disconnect();
                    mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
                }
            }
        }).start();

    }

    /**
     * Loads the user id as well as building the dialog, so it must run before the request is
     * posted.
     */
    private void initProgressDialog(){
        // Get user Id
        Cursor cursor = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, infoProjection,
                null, null, null);

        if (cursor != null) {
            // Only the first row of the user info table is used; mUserId keeps "" when the table
            // is empty or the query returns null.
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                mUserId = cursor.getString(USER_ID_INDEX);
            }
            cursor.close();
        }

        /* Progress dialog shown while the message list is loaded. */
        mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
        mProgressDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));

        // Back cannot close the wheel, so it stays until a handler dismisses it or onDestroy runs.
        mProgressDialog.setCancelable(false);

        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Swallows the first press of the search key so it cannot act while loading; other
                // keys fall through to default handling.
                if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0))
                    return true;
                return false;
            }
        });
        // Without the fromNoti extra nothing is loaded and the activity stays on its layout.
        if(mFromNoti){
            mProgressDialog.show();    
            mHandler.sendEmptyMessage(GET_MESSAGE_LIST_PROCESS);  
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.logMessage(true, TAG, "handleMessage onCreate");
        SettingUtil.applyLocale(this);
        // The base context is what is passed to SettingUtil.setDataSize.
        mContext = getBaseContext();
        Intent i = getIntent();
        // Defaults to false when the extra is missing, which disables the load in
        // initProgressDialog.
        mFromNoti = i.getBooleanExtra("fromNoti",false);
        log(false, "mNeedNoti : " + mFromNoti);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_received_noti_message);
        initProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from outliving its activity window.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Set before the replay so the resent message reaches the branch that shows the dialog.
        isForeground = true;
        if(mMissedDialog != 0){
            mHandler.sendEmptyMessage(mMissedDialog);
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        isForeground = false;
    }

}
