/*
 * Handles two broadcasts: a tap on a push notification and a scheduled screen wake. For a push,
 * onReceive loads the stored user id, broadcasts the badge count and clears the app's
 * notifications. It then checks which task is on top. If this app is in front and in notice mode,
 * requestNotices POSTs to a server on a worker thread and parseNotices turns the XML reply into
 * popups, saving new ones through ContactsDataManager. Each popup is posted to NoticeHandler,
 * which opens the notice screen. Otherwise it opens the message screen or the launcher. mContext,
 * mUserId and mData are set in onReceive before the worker thread reads them.
 */
package com.priralio.GCAClient;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.priralio.GCAClient.contacts.ContactsDataManager;
import com.priralio.GCAClient.login.GBClientLauncherActivity;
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
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GCAClientNotiReceiver extends BroadcastReceiver {
	private static final String TAG = GCAClientNotiReceiver.class.getSimpleName();
	
	/**
	 * Made anew in each onReceive; parseNotices uses it from the worker thread, so it must be
	 * assigned before requestNotices runs.
	 */
	private ContactsDataManager mData;

	private Context mContext = null;
	/**
	 * Stays at its previous value ("" on a new instance) when the user-info table has no row.
	 */
	private String mUserId = "";
	
	/**
	 * Static, so shared by every instance; this class only reads it, in GetBadgeCount.
	 */
	public static int mBadgeCount = 0;
	/**
	 * Compared with SettingUtil.getNotiType to decide whether a push should take the notice-popup
	 * path.
	 */
	private final String NOTI_TYPE_NOTICE = "11";
	

	/**
	 * Values read from one popup element of the server reply.
	 */
	private class NoticePopupResult
	{
		String code;
		int seq;
		String imgurl;
		String link;
		
		public NoticePopupResult( String code, int seq, String imgurl, String link ) 
		{
	        this.code = code;
	        this.seq = seq;
	        this.imgurl = imgurl;
	        this.link = link;
	    }
	}
	
    /**
     * Walks the pull-parser events, remembering the last start tag so that text can be matched to
     * code, seq, imgurl or link, and emits one result at each closing popup tag. The locals are
     * not reset between popups, so a popup without a seq tag carries the previous popup's seq. Any
     * exception ends parsing, and popups already added are still returned.
     */
    private ArrayList<NoticePopupResult> parseNotices(InputStream is) 
    {
    	int seq = -1;
    	String imgurl = "";
		String link = "";
		String code = "";
    	
		ArrayList<NoticePopupResult> list = new ArrayList<NoticePopupResult>();
		list.clear();
    	
        try 
        {   
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(new InputStreamReader(is));
 
            int eventType = xmlPullParser.getEventType();
            String tagName = "";
            for (;eventType!= XmlPullParser.END_DOCUMENT;eventType = xmlPullParser.next()) 
            {   
                switch (eventType) 
                {   
                    case XmlPullParser.START_TAG:
                        tagName = xmlPullParser.getName();
                        break;
                    case XmlPullParser.TEXT:
                        if (tagName != null && tagName.equals("code")) 
                        {   
                            code = xmlPullParser.getText();
                            log( false, "notice_code : " + code );
                        }
                        else if (tagName != null && tagName.equals("seq")) 
                        {   
                            // Non-numeric text makes parseInt throw, which ends the loop through
                            // the catch below.
                            seq = Integer.parseInt(xmlPullParser.getText());
                            log( false, "notice_seq : " + seq );
                        }
                        else if (tagName != null && tagName.equals("imgurl")) 
                        {   
                            imgurl = xmlPullParser.getText();
                            log( false, "notice_imgurl : " + imgurl );
                        }
                        else if (tagName != null && tagName.equals("link")) 
                        {   
                            link = xmlPullParser.getText();
                            log( false, "notice_link : " + link );
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = xmlPullParser.getName();
                        // Example: <popup><code>success</code><seq>7</seq></popup> reaches here
                        // with code "success" and seq 7, so a result with those values is added.
                        if( tagName.equals("popup") ) 
                        {	 
                        	// Inserts only seqs the store does not yet hold, so a repeated reply
                        	// does not duplicate rows; the list still gets every popup.
                        	if( !mData.isNoticesItem(seq) )
                        		mData.insertNotices(seq, imgurl, link);
                        	
							list.add(new NoticePopupResult(code, seq, imgurl, link));
							log( false, "add_notice_seq : " + seq );
							log( false, "add_notice_code : " + code );
							log( false, "add_notice_imgurl : " + imgurl );
							log( false, "add_notice_link : " + link );
						}
						// Cleared after every closing tag, so whitespace text that follows it is
						// not assigned to the field that just closed.
						tagName = "";
						break;
					default :
						break;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        return list;
    }
	
    /**
     * Runs on the looper of the thread that built the receiver. It opens the notice screen only
     * for a "success" code whose seq the store does not mark as shown.
     */
    private Handler NoticeHandler = new Handler()
    {
        public void handleMessage( Message msg )
        {
        	String code = "";
        	int seq = -1;
    		String imgurl = "";
    		String link = "";
			
			code = msg.getData().getString("CODE");
			log( false, "notice_result_code : " + code );
			
			seq = msg.getData().getInt("SEQ");
			log( false, "notice_result_seq : " + seq );
			
			imgurl = msg.getData().getString("IMGURL");
			log( false, "notice_result_imgurl : " + imgurl );
			
			link = msg.getData().getString("LINK");
			log( false, "notice_result_link : " + link );
			
			// code comes from parsed text and defaults to "", so a reply without a code tag fails
			// this check instead of throwing.
			if( code.equals( "success" ) && mData.isNoticesItemShow(seq) != true )
			{
				Intent i = new Intent( mContext, GCAClientNoticeActivity.class );
				i.putExtra("noticeurl", imgurl);
				i.putExtra("noticelink", link);
				i.putExtra("noticeseq", seq);
				i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				mContext.startActivity(i);
			}
        }
    };
    
    /**
     * The network call runs on a new thread because onReceive runs on the main thread. On an HTTP
     * 200 reply it posts one message per popup and then opens the message screen. Any other status
     * starts nothing.
     */
    private void requestNotices() 
    {
    	log( false, "NoticePopupProcess..." );
        new Thread() {
            public void run() {
            	log( false, "noticeThreadrun" );
            	HttpURLConnection httpcon = null;
                try {
    				// The certificate is installed before the connection is opened, so the HTTPS
    				// request can use it.
    				SettingUtil.installDefaultCertificate(mContext);

                	httpcon = SettingUtil.openConnection( "https://notice.example/gc/app/GCMNoticePopup.pcms" );

    				// Both timeouts are 15 seconds; a stalled server ends in the catch below.
    				httpcon.setReadTimeout(15000);
    	            httpcon.setConnectTimeout(15000);
    	            httpcon.setRequestMethod("POST");
    	            httpcon.setDoInput(true);
    	            httpcon.setDoOutput(true);
    	            
    	        	HashMap<String, String> data = new HashMap<String, String>();
    	    		
    	        	data.put("id", mUserId);
    	        	data.put("ctn",SettingUtil.getDecryptedCtnNumber(mContext));
    	        	log( false, "getCtn_10 : " + SettingUtil.getDecryptedCtnNumber(mContext));
    	        	
    	            OutputStream os = httpcon.getOutputStream();
    	    		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
    	    		// The request body is id and ctn, built into a query string by SettingUtil.
    	    		writer.write(SettingUtil.buildQueryString(data));
    	    		
    	            writer.flush();
    	            writer.close();
    	            os.close();
    	            
    	            httpcon.connect();

    	            if( httpcon.getResponseCode() == HttpURLConnection.HTTP_OK )
    	            {
    	            	InputStream is = httpcon.getInputStream();
    	            	ArrayList<NoticePopupResult> mNotices;
    	            	// The stream is closed even if parsing throws.
    	            	try {
    	            		mNotices = parseNotices(is);
    	            	} finally {
    	            		is.close();
    	            	}
    	            	
    	            	for( int i = 0; i < mNotices.size(); i++ )
						{
							NoticePopupResult tmpNotices = mNotices.get(i);
    	            		
							// One message per popup; the handler shows them in the order they were
							// posted.
							Message msg = NoticeHandler.obtainMessage();
							Bundle bundle = new Bundle();
    	                	
    	                	bundle.putString("CODE",tmpNotices.code);
    	                	bundle.putInt("SEQ", tmpNotices.seq );
    	                	bundle.putString("IMGURL",tmpNotices.imgurl);
    	                	bundle.putString("LINK",tmpNotices.link);
    	                	
    	                	msg.setData(bundle);
    	                	NoticeHandler.sendMessage(msg);
						}
    	            	
						Intent intentNotice = new Intent( "com.priralio.GCAClient.action.COMMON_RECEIVED_NOTI_MESSAGE" );
					    intentNotice.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
					    intentNotice.putExtra("fromNoti", true);
						mContext.startActivity(intentNotice);
    	            }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Releases the connection on success and on failure alike.
                    if (httpcon != null)
                        httpcon.disconnect();
                }
            }
        }.start();
	}

	private static void log (boolean bVerbose, String msg) {
		LogHelper.logMessage(bVerbose, TAG, msg);
	}
	
	/**
	 * Sends the static count with this package and the launcher activity's class name, so any
	 * receiver of this action can tell which app icon it is for.
	 */
	public void GetBadgeCount(final Context context) {
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE", null);
		intent.putExtra("badge_count", mBadgeCount);
		log( false, "badge_count : " + mBadgeCount );
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", GBClientLauncherActivity.class.getName());
		context.sendBroadcast(intent);	
		
		log(true, 	"intent.getAction() :"+intent.getAction() );
	}
	
	/**
	 * arg1 0 means wake the screen, and obj must be a Context. The wake lock is acquired with a
	 * 5000 ms timeout, so it releases itself.
	 */
	private Handler mHandler= new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				// Wake the screen for a few seconds
				Context cx = (Context)msg.obj;
				((PowerManager)cx.getSystemService(Context.POWER_SERVICE)).
					newWakeLock((PowerManager.FULL_WAKE_LOCK |PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), cx.getPackageName()).
					acquire(5000);
			
				break;
			default:
				break;
			}
		}
	};	
	/**
	 * A single column, so getString(0) below reads user_id.
	 */
	final String[] infoProjection = new String[] {
			"user_id"
		};
    	
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		Cursor cursorInfo = mContext.getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, infoProjection, null, null, null);
		if (cursorInfo != null) {			
			// moveToFirst returns false on an empty cursor, which leaves mUserId unchanged.
			if (cursorInfo.moveToFirst() && cursorInfo.getCount() > 0) {
				mUserId = cursorInfo.getString(0);	
			}
			cursorInfo.close();
		}        		
		
		GetBadgeCount(mContext);
		
		mData = new ContactsDataManager(context);
	
		if (intent.getAction().equals(
				"com.priralio.GCAClient.notification.NOTI_FROM_PUSH")) {
			((NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
			
			log(true, 	"notiType :" + intent.getStringExtra("notiType") );
			
			String pkname = "";
			String classname = "";
			// If no task comes back, pkname stays "" and the launcher branch below runs.
			List<RunningTaskInfo> task = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
				if (task != null && !task.isEmpty()) {
					pkname = task.get(0).topActivity.getPackageName();
					log( false, "pkname : " + pkname );
					
					classname = task.get(0).topActivity.getClassName();
					log( false, "classname : " + classname );
				}
					
			// True only when this app's activity is on top of the first running task.
			if (pkname.equals("com.priralio.GCAClient")) {
				log(true, 	"IsNotice :" + GCMIntentService.IsNotice );
				
			    if(GCMIntentService.IsNotice == true && SettingUtil.getNotiType(context).equals(NOTI_TYPE_NOTICE)){
			    	// If the notice screen is already on top, nothing is done, so it is not opened
			    	// a second time.
			    	if (classname.equals("com.priralio.GCAClient.GCAClientNoticeActivity")) {
			    	}else{			    		
			    		requestNotices();
					}			
			    }else{								
				    // Starts whichever activity handles this action, in a new task because a
				    // receiver has no activity task of its own.
				    Intent intentNotice = new Intent( "com.priralio.GCAClient.action.COMMON_RECEIVED_NOTI_MESSAGE" );
				    intentNotice.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				    intentNotice.putExtra("fromNoti", true);
					context.startActivity(intentNotice);
			    }					    
			
			} else {
				
				// The app is not in front; the launcher is opened with fromnotice set only in
				// notice mode.
				if(GCMIntentService.IsNotice == true && SettingUtil.getNotiType(context).equals(NOTI_TYPE_NOTICE)){
					Intent i = new Intent( context, GBClientLauncherActivity.class );
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("fromnotice", true);
					context.startActivity(i);
				}else{
					Intent i = new Intent( context, GBClientLauncherActivity.class );
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			
				
			}
		
		}else if(intent.getAction().equals("com.priralio.GCAClient.notifications.SCREEN_ON")){
			// A missing extra gives 0, which yields no delay below.
			Long when = intent.getLongExtra("when", 0);
			long now = System.currentTimeMillis();
			
			// Example: when = now + 3000 gives a 3000 ms delay; a time already past gives a
			// negative value, which is clamped to 0 so the wake runs at once.
			long calc = when-now;
			if(calc<0)
				calc=0;
			Message msg = new Message();
			msg.arg1 = 0;	
			// The handler casts obj back to a Context to reach PowerManager.
			msg.obj = context;
			mHandler.sendMessageDelayed(msg, calc);
			
		}
	}
}
