/*
 * Receives GCM callbacks, turns pipe-separated push payloads into system notifications, and
 * reports the device's registration id to a server. onMessage hands the "message" extra to
 * GET_GCM, which posts it to mHandler. The handler stores the text in mNotimessage, sets mContext
 * and mNotificationManager, then picks handleLegacyPush or showCompatNotification by API level;
 * both need those fields set first. Each reads the type code at field index 4, chooses a ticker,
 * posts under a fixed per-type id, bumps the receiver's badge count and sends a screen-on
 * broadcast. onRegistered stores the id and starts sendRegiRequest, whose XML reply
 * parseRegiResult reads and gcmRegihandler logs.
 */
package com.priralio.GCAClient;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * GCMBaseIntentService subclass; the sender id goes to the base class through the constructors,
 * and the GCM callbacks below are the entry points.
 */
public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = "GCMIntentService";

	/**
	 * Filled from the first row of the user-info provider in sendRegiRequest; if the query yields
	 * no row it keeps its previous value, which is null on a fresh instance, and that value is
	 * still sent as "id".
	 */
	private String mUserId;
	/**
	 * Raw push text set by mHandler just before either notification method runs; both methods
	 * re-split it rather than taking a parameter.
	 */
	private String mNotimessage = "";
	/**
	 * Type codes compared with field index 4 of the split payload; codes 8 and 12 have no
	 * constant, so such messages fall through every branch and post nothing.
	 */
	private final String NOTI_TYPE_GIVEME = "1";
	private final String NOTI_TYPE_CT = "2";
	private final String NOTI_TYPE_CUSTOMER_CENTER = "3";
	private final String NOTI_TYPE_TT_FAIL = "4";
	private final String NOTI_TYPE_EVENT_CREDIT = "5";
	private final String NOTI_TYPE_EVENT_POINT = "6";
	private final String NOTI_TYPE_REFUND = "7";
	private final String NOTI_TYPE_INVITE_POINT = "9";
	private final String NOTI_TYPE_INVITE_EVENT_POINT = "10";
	private final String NOTI_TYPE_NOTICE = "11";
	private final String NOTI_TYPE_RESEARCH_CREDIT = "13";
	private final String NOTI_TYPE_RESEARCH_POINT = "14";
	private final String NOTI_TYPE_3G4G_ON = "15";
	private final String NOTI_TYPE_3G4G_OFF = "16";
	private final String NOTI_TYPE_TT_SEND_COMPLETE = "17";
	private final String NOTI_TYPE_SEND_FAIL = "18";
	private final String NOTI_TYPE_SMARTFIT_CHARGE_COMPLETE = "19";
	/**
	 * Static so the id stored in onRegistered is still visible to the request thread and to any
	 * other reader after this service instance is gone.
	 */
	public static String mRegId = "";
	/**
	 * Only the pre-KitKat path increments this, with a pre-increment, so the first legacy
	 * notification gets number 1, the next 2, and so on for the life of the process.
	 */
	public static int notiCount = 0;
	/**
	 * Set on every handled push that reaches the type check: true only for type "11", false for
	 * all other types, so it reflects the latest push only.
	 */
	public static boolean IsNotice = false;
	/**
	 * One notification id per type, so a new push replaces the shown notification of its own type
	 * but leaves other types on screen.
	 */
	public static final int NOTIFY_1 = 79985;
	public static final int NOTIFY_2 = 79986;
	public static final int NOTIFY_3 = 79987;
	public static final int NOTIFY_4 = 79988;
	public static final int NOTIFY_5 = 79989;
	public static final int NOTIFY_6 = 79990;
	public static final int NOTIFY_7 = 79991;
	public static final int NOTIFY_9 = 79993;
	public static final int NOTIFY_10 = 80000;
	public static final int NOTIFY_11 = 80001;
	public static final int NOTIFY_13 = 80003;
	public static final int NOTIFY_14 = 80004;
	public static final int NOTIFY_15 = 80005;
	public static final int NOTIFY_16 = 80006;
	public static final int NOTIFY_17 = 80007;
	public static final int NOTIFY_18 = 80008;
	public static final int NOTIFY_19 = 80009;
	/**
	 * Assigned by mHandler before either notification method is called; both methods use it for
	 * the PendingIntent, settings calls and the broadcast.
	 */
	private Context mContext;
	private NotificationManager mNotificationManager;

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the service, so
	 * notification work runs there rather than on the GCM worker thread or the thread started by
	 * GET_GCM.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// These two assignments must come before the dispatch below, because handleLegacyPush
			// and showCompatNotification both dereference mNotificationManager and use mContext.
			mContext = getApplicationContext();

			mNotificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotimessage = msg.getData().getString("MSG");
			log(true, "push Message : " + mNotimessage);
			// A push without a "message" extra arrives here as null and is dropped with no
			// notification.
			if (mNotimessage != null) {
				// KITKAT is API 19; below it the deprecated Notification constructor and
				// setLatestEventInfo are used, from 19 on the support-library builder.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					log(false, "SDK_Version : Not kitcat~!!! ");
					log(false, "SDK_Version : " + Build.VERSION.SDK_INT);
					handleLegacyPush();
				} else {
					log(false, "SDK_Version : kitcat~!!! ");
					log(false, "SDK_Version : "
							+ Build.VERSION.SDK_INT);
					showCompatNotification();
				}
			}
		}
	};

	/**
	 * Wraps the text in a Bundle under "MSG", the key mHandler reads, and sends it from a
	 * short-lived thread; the message is then processed on the handler's own looper.
	 */
	public void GET_GCM(final String pushMessage) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();

				Bundle bundle = new Bundle();
				bundle.putString("MSG", pushMessage);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Delegates to the one-argument constructor so the base class always receives the id from
	 * defaultSenderId.
	 */
	public GCMIntentService() {
		this(defaultSenderId());
	}

	public GCMIntentService(String senderId) {
		super(senderId);
	}

	/**
	 * Sender id used by the default constructor.
	 */
	private static String defaultSenderId() {
		return "YOUR_GCM_SENDER_ID";
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		log(true, "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
		log(true, "Received error: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String action = intent.getAction();
		// Only the GCM receive action is handled; any other action is ignored silently.
		if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
			// The payload is expected in the "message" extra as pipe-separated fields; null is
			// allowed here and filtered by mHandler.
			String message = intent.getStringExtra("message");
			log(true, "Received message : " + message);
			GET_GCM(message);
		}
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		log(true, "Received recoverable error: " + errorId);
		// Returns the base class's answer, so its retry behaviour is kept and only a log line is
		// added.
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		log(true, "Device registered: regId = " + regId);
		// Stored before the request starts, because the request thread reads mRegId when building
		// the form body.
		mRegId = regId;
		sendRegiRequest();
	}

	/**
	 * Runs the whole network exchange on a new thread; the result goes back through
	 * gcmRegihandler, and any exception, not only a timeout, ends in the same log line.
	 */
	private void sendRegiRequest() {
		new Thread() {

			@Override
			public void run() {
				try {
					String requestURL;
					// Called before opening the connection so the HTTPS request made through
					// SettingUtil.openConnection can rely on whatever certificate setup
					// SettingUtil performs.
					SettingUtil.installDefaultCertificate(getApplicationContext());
					requestURL = "https://push.example/gc/app/GCMWapRegist.pcms";

					HttpURLConnection conn = SettingUtil
							.openConnection(requestURL);
					// Both timeouts are 15000 ms, so a stalled connect or read raises an exception
					// after 15 s and lands in the catch block.
					conn.setReadTimeout(15000);
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					HashMap<String, String> hashParams = new HashMap<String, String>();

					// Only column 0, user_id, is read below; credit and bonus_point are requested
					// but unused.
					String[] projection = new String[] {
							"user_id",
							"credit",
							"bonus_point" };
					String where = null;
					String[] whereArgs = null;
					String sortOrder = null;

					Cursor userCursor = getContentResolver().query(
							GBClientSettingDBProvider.CONTENT_URI_USERINFO,
							projection, where, whereArgs, sortOrder);

					// With a null cursor or an empty result mUserId is left unchanged; the cursor
					// is closed whenever it is non-null.
					if (userCursor != null) {
						if (userCursor.moveToFirst()) {
							if (userCursor.getCount() > 0) {
								mUserId = userCursor.getString(0);
							}
						}
						userCursor.close();
					}

					String mSubhandset = SettingUtil
							.getCtnNumber(getBaseContext());
					log(false, "GCMRegiProcess_ctnNumber :" + mSubhandset);
					String ncode = SettingUtil
							.getNcode(getBaseContext());

					// Five form fields; buildQueryString encodes the map, so HashMap iteration
					// order decides the field order in the body.
					hashParams.put("ctn", mSubhandset);
					hashParams.put("id", mUserId);
					hashParams.put("appid", mRegId);
					// os_type is always sent as "1" by this client.
					hashParams.put("os_type", "1");
					hashParams.put("ncode", ncode);

					OutputStream os = conn.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					// The body is written and the stream closed before connect and
					// getResponseCode, which is the order HttpURLConnection needs for a POST body.
					writer.write(SettingUtil.buildQueryString(hashParams));
					writer.flush();
					writer.close();
					os.close();

					conn.connect();
					int responseCode = conn.getResponseCode();

					// Only HTTP 200 is parsed and reported; any other status is dropped with no
					// message to gcmRegihandler and no log line.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						InputStream inputStream = conn.getInputStream();
						GCMRegiResult result = parseRegiResult(inputStream);
						Message msg = gcmRegihandler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putString("CODE", result.code);
						msg.setData(bundle);
						gcmRegihandler.sendMessage(msg);
					}
					// Skipped when an exception is thrown earlier, since disconnect is inside the
					// try block.
					conn.disconnect();

				} catch (Exception e) {
					// Every failure in the block, including the cursor query, parsing and I/O
					// errors, ends here with the same message.
					e.printStackTrace();
					log(true, "GCM Regi2 Time out !!");
				}
			}
		}.start();
	}

	/**
	 * Pre-KitKat path: builds a Notification directly; its ticker choices and per-type ids match
	 * showCompatNotification.
	 */
	private void handleLegacyPush() {
		log(true, "push Message : " + mNotimessage);
		// The payload needs at least five pipe-separated fields; e.g. "a|b|c|d|2" splits into five
		// parts, msg[4] is "2" and the notification is posted under NOTIFY_2 (79986).
		String[] msg = mNotimessage.split("\\|");
		// Stored before any type check, so even unknown types or notice messages that return early
		// still update the saved type.
		SettingUtil.setNotiType(getBaseContext(), msg[4]);
		for (int i = 0; i < msg.length; i++) {
			log(true, "push Message : " + msg[i]);
		}

		log(true, "push Message : " + mNotimessage);
		String ticker = "";
		log(true, "push handleMessage !!!!!!!!!!!");

		// Each known code selects a string resource; an unknown code leaves ticker empty, and no
		// notify call is made further down.
		if (msg[4].equals(NOTI_TYPE_GIVEME)) {
			ticker = getResources().getString(R.string.push_noti_giveme);
		} else if (msg[4].equals(NOTI_TYPE_CT)) {
			ticker = getResources().getString(R.string.push_noti_ct);
		} else if (msg[4].equals(NOTI_TYPE_CUSTOMER_CENTER)) {
			ticker = getResources().getString(R.string.push_noti_cc);
		} else if (msg[4].equals(NOTI_TYPE_TT_FAIL)) {
			ticker = getResources().getString(R.string.push_noti_tt_fail);
		} else if (msg[4].equals(NOTI_TYPE_EVENT_CREDIT)) {
			ticker = getResources().getString(R.string.push_noti_event_credit);
		} else if (msg[4].equals(NOTI_TYPE_EVENT_POINT)) {
			ticker = getResources().getString(R.string.push_noti_event_point);
		} else if (msg[4].equals(NOTI_TYPE_REFUND)) {
			// Refund uses this literal instead of a string resource, so it does not follow the
			// app's localisation.
			ticker = "환불요청";
		} else if (msg[4].equals(NOTI_TYPE_INVITE_POINT)) {
			ticker = getResources().getString(R.string.push_noti_friend_credit);
		} else if (msg[4].equals(NOTI_TYPE_INVITE_EVENT_POINT)) {
			ticker = getResources().getString(R.string.push_noti_friend_point);
		} else if (msg[4].equals(NOTI_TYPE_NOTICE)) {
			// Notice text must sit at index 5; trailing empty fields are removed by split, so
			// "a|b|c|d|11|" has length 5 and returns before any notification, IsNotice update or
			// broadcast.
			if (msg.length < 6 || msg[5] == null) {
				return;
			} else {
				log(true, "push handleMessage escape[" + msg[5]);
				ticker = SettingUtil.unescape(msg[5]);
				log(true, "push handleMessage unescape[" + ticker);
			}
		} else if (msg[4].equals(NOTI_TYPE_RESEARCH_CREDIT)) {
			ticker = getResources().getString(R.string.push_noti_ct);
		} else if (msg[4].equals(NOTI_TYPE_RESEARCH_POINT)) {
			ticker = getResources().getString(R.string.push_noti_event_point);
		} else if (msg[4].equals(NOTI_TYPE_3G4G_ON)) {
			ticker = getResources().getString(R.string.push_noti_3g4g_on);
		} else if (msg[4].equals(NOTI_TYPE_3G4G_OFF)) {
			ticker = getResources().getString(R.string.push_noti_3g4g_off);
		} else if (msg[4].equals(NOTI_TYPE_TT_SEND_COMPLETE)) {
			ticker = getResources().getString(
					R.string.free_login_tt_success_push_message);
		} else if (msg[4].equals(NOTI_TYPE_SEND_FAIL)) {
			ticker = getResources().getString(R.string.push_noti_tt_fail);
		} else if (msg[4].equals(NOTI_TYPE_SMARTFIT_CHARGE_COMPLETE)) {
			ticker = getResources().getString(R.string.recharge_complete2);
		}

		// Builds even for unknown types, but such a notification is never handed to the manager.
		Notification noti = new Notification(R.drawable.ic_globalcall_72x72,
				ticker, System.currentTimeMillis());
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		// The pre-incremented counter becomes both the badge number on the notification and the
		// "notiId" extra first put on the broadcast intent.
		noti.number = ++notiCount;

		log(false, "noti_count : " + noti.number);

		// Tapping the notification sends this broadcast carrying the id and the type code from
		// index 4.
		Intent bIntent = new Intent(
				"com.priralio.GCAClient.notification.NOTI_FROM_PUSH");
		bIntent.putExtra("notiId", noti.number);
		bIntent.putExtra("notiType", msg[4]);

		if (msg[4].equals(NOTI_TYPE_NOTICE)) {
			IsNotice = true;
		} else {
			IsNotice = false;
		}

		log(true, "IsNotice :" + IsNotice);
		log(false, "notiType :" + msg[4]);

		// Request code 0 and no flags: a matching PendingIntent that already exists is returned as
		// is and keeps its earlier extras.
		PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0,
				bIntent, 0);
		// Title comes from a resource and the body text is the chosen ticker; sound and vibration
		// then use the system defaults.
		noti.setLatestEventInfo(mContext,
				getResources().getString(R.string.push_noti_title), ticker, pIntent);
		noti.defaults |= Notification.DEFAULT_SOUND;
		noti.defaults |= Notification.DEFAULT_VIBRATE;

		// each push type has its own notification id
		if (msg[4].equals(NOTI_TYPE_GIVEME)) {
			bIntent.putExtra("notiId", NOTIFY_1);
			mNotificationManager.cancel(NOTIFY_1);
			mNotificationManager.notify(NOTIFY_1, noti);
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_19 : "
					+ GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_CT)) {
			bIntent.putExtra("notiId", NOTIFY_2);
			mNotificationManager.cancel(NOTIFY_2);
			mNotificationManager.notify(NOTIFY_2, noti);
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_20 : "
					+ GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_CUSTOMER_CENTER)) {
			bIntent.putExtra("notiId", NOTIFY_3);
			mNotificationManager.cancel(NOTIFY_3);
			mNotificationManager.notify(NOTIFY_3, noti);
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_21 : "
					+ GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_TT_FAIL)) {
			bIntent.putExtra("notiId", NOTIFY_4);
			mNotificationManager.cancel(NOTIFY_4);
			mNotificationManager.notify(NOTIFY_4, noti);
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_22 : "
					+ GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_EVENT_CREDIT)) {
			bIntent.putExtra("notiId", NOTIFY_5);
			mNotificationManager.cancel(NOTIFY_5);
			mNotificationManager.notify(NOTIFY_5, noti);
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_23 : "
					+ GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_EVENT_POINT)) {
			bIntent.putExtra("notiId", NOTIFY_6);
			mNotificationManager.cancel(NOTIFY_6);
			mNotificationManager.notify(NOTIFY_6, noti);
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_24 : "
					+ GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_REFUND)) {
			bIntent.putExtra("notiId", NOTIFY_7);
			mNotificationManager.cancel(NOTIFY_7);
			mNotificationManager.notify(NOTIFY_7, noti);
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_25 : "
					+ GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_INVITE_POINT)) {
			bIntent.putExtra("notiId", NOTIFY_9);
			mNotificationManager.cancel(NOTIFY_9);
			mNotificationManager.notify(NOTIFY_9, noti);
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_26 : "
					+ GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_INVITE_EVENT_POINT)) {
			bIntent.putExtra("notiId", NOTIFY_10);
			mNotificationManager.cancel(NOTIFY_10);
			mNotificationManager.notify(NOTIFY_10, noti);
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_27 : "
					+ GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_NOTICE)) {
			bIntent.putExtra("notiId", NOTIFY_11);
			mNotificationManager.cancel(NOTIFY_11);
			mNotificationManager.notify(NOTIFY_11, noti);
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_28 : "
					+ GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_RESEARCH_CREDIT)) {
			bIntent.putExtra("notiId", NOTIFY_13);
			mNotificationManager.cancel(NOTIFY_13);
			mNotificationManager.notify(NOTIFY_13, noti);
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_29 : "
					+ GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_RESEARCH_POINT)) {
			bIntent.putExtra("notiId", NOTIFY_14);
			mNotificationManager.cancel(NOTIFY_14);
			mNotificationManager.notify(NOTIFY_14, noti);
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_30 : "
					+ GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_3G4G_ON)) {
			bIntent.putExtra("notiId", NOTIFY_15);
			mNotificationManager.cancel(NOTIFY_15);
			mNotificationManager.notify(NOTIFY_15, noti);
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_31 : "
					+ GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_3G4G_OFF)) {
			bIntent.putExtra("notiId", NOTIFY_16);
			mNotificationManager.cancel(NOTIFY_16);
			mNotificationManager.notify(NOTIFY_16, noti);
			// Besides notifying, type "16" also turns off the 3G call setting through SettingUtil.
			SettingUtil.set3GCallEnable(mContext,
					false);
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_32 : "
					+ GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_TT_SEND_COMPLETE)) {
			bIntent.putExtra("notiId", NOTIFY_17);
			mNotificationManager.cancel(NOTIFY_17);
			mNotificationManager.notify(NOTIFY_17, noti);
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_33 : "
					+ GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_SEND_FAIL)) {
			bIntent.putExtra("notiId", NOTIFY_18);
			mNotificationManager.cancel(NOTIFY_18);
			mNotificationManager.notify(NOTIFY_18, noti);
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_34 : "
					+ GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_SMARTFIT_CHARGE_COMPLETE)) {
			bIntent.putExtra("notiId", NOTIFY_19);
			mNotificationManager.cancel(NOTIFY_19);
			mNotificationManager.notify(NOTIFY_19, noti);
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_35 : "
					+ GCAClientNotiReceiver.mBadgeCount);
		}
		// Sent whenever the method reaches its end, including for unknown types that posted
		// nothing.
		SettingUtil.sendScreenOnBroadcast(mContext,
				System.currentTimeMillis());
	}

	/**
	 * KitKat-and-later path: the same parsing, ticker choice and per-type ids as handleLegacyPush,
	 * but the notification comes from NotificationCompat.Builder and notiCount is not used.
	 */
	private void showCompatNotification() {
		String ticker = "";
		// The same precondition as the legacy path holds: fewer than five fields makes msg[4]
		// throw before anything is stored.
		String[] msg = mNotimessage.split("\\|");
		log(false, "PushType : " + msg[4]);
		SettingUtil.setNotiType(getBaseContext(), msg[4]);
		for (int i = 0; i < msg.length; i++) {
			log(false, "push Message : " + msg[i]);
		}
		log(false, "push Message : " + mNotimessage);
		if (msg[4].equals(NOTI_TYPE_GIVEME)) {
			ticker = getResources().getString(R.string.push_noti_giveme);
		} else if (msg[4].equals(NOTI_TYPE_CT)) {
			ticker = getResources().getString(R.string.push_noti_ct);
		} else if (msg[4].equals(NOTI_TYPE_CUSTOMER_CENTER)) {
			ticker = getResources().getString(R.string.push_noti_cc);
		} else if (msg[4].equals(NOTI_TYPE_TT_FAIL)) {
			ticker = getResources().getString(R.string.push_noti_tt_fail);
		} else if (msg[4].equals(NOTI_TYPE_EVENT_CREDIT)) {
			ticker = getResources().getString(R.string.push_noti_event_credit);
		} else if (msg[4].equals(NOTI_TYPE_EVENT_POINT)) {
			ticker = getResources().getString(R.string.push_noti_event_point);
		} else if (msg[4].equals(NOTI_TYPE_REFUND)) {
			ticker = "환불요청";
		} else if (msg[4].equals(NOTI_TYPE_INVITE_POINT)) {
			ticker = getResources().getString(R.string.push_noti_friend_credit);
		} else if (msg[4].equals(NOTI_TYPE_INVITE_EVENT_POINT)) {
			ticker = getResources().getString(R.string.push_noti_friend_point);
		} else if (msg[4].equals(NOTI_TYPE_NOTICE)) {
			if (msg.length < 6 || msg[5] == null) {
				return;
			} else {
				log(true, "push handleMessage escape[" + msg[5]);
				ticker = SettingUtil.unescape(msg[5]);
				log(true, "push handleMessage unescape[" + ticker);
			}
		} else if (msg[4].equals(NOTI_TYPE_RESEARCH_CREDIT)) {
			ticker = getResources().getString(R.string.push_noti_ct);
		} else if (msg[4].equals(NOTI_TYPE_RESEARCH_POINT)) {
			ticker = getResources().getString(R.string.push_noti_event_point);
		} else if (msg[4].equals(NOTI_TYPE_3G4G_ON)) {
			ticker = getResources().getString(R.string.push_noti_3g4g_on);
		} else if (msg[4].equals(NOTI_TYPE_3G4G_OFF)) {
			ticker = getResources().getString(R.string.push_noti_3g4g_off);
		} else if (msg[4].equals(NOTI_TYPE_TT_SEND_COMPLETE)) {
			ticker = getResources().getString(
					R.string.free_login_tt_success_push_message);
		} else if (msg[4].equals(NOTI_TYPE_SEND_FAIL)) {
			ticker = getResources().getString(R.string.push_noti_tt_fail);
		} else if (msg[4].equals(NOTI_TYPE_SMARTFIT_CHARGE_COMPLETE)) {
			ticker = getResources().getString(R.string.recharge_complete2);
		}

		// "notiId" starts at 0 here instead of a running count.
		Intent bIntent = new Intent(
				"com.priralio.GCAClient.notification.NOTI_FROM_PUSH");
		bIntent.putExtra("notiId", 0);
		bIntent.putExtra("notiType", msg[4]);

		// Request code 1 with FLAG_UPDATE_CURRENT replaces the extras of an existing matching
		// PendingIntent, and FLAG_ONE_SHOT lets it fire only once.
		PendingIntent pIntent = PendingIntent.getBroadcast(
				getApplicationContext(), 1, bIntent,
				PendingIntent.FLAG_UPDATE_CURRENT
						| PendingIntent.FLAG_ONE_SHOT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this);
		builder.setSmallIcon(R.drawable.ic_globalcall_192x192);
		builder.setContentTitle(getResources()
				.getString(R.string.push_noti_title));
		builder.setContentText(ticker);
		// The pattern alternates pause and vibrate durations in ms: wait 1000, vibrate 2000, wait
		// 1000, vibrate 3000, wait 1000, vibrate 4000.
		builder.setVibrate(new long[] { 1000, 2000, 1000, 3000, 1000, 4000 });
		builder.setWhen(System.currentTimeMillis());
		builder.setContentIntent(pIntent);
		builder.setDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE);
		// Auto-cancel removes the notification from the shade once the user taps it.
		builder.setAutoCancel(true);

		// Set before notify, so anything reacting to the posted notification already sees the new
		// value.
		if (msg[4].equals(NOTI_TYPE_NOTICE)) {
			IsNotice = true;
		} else {
			IsNotice = false;
		}

		log(true, "IsNotice :" + IsNotice);
		log(false, "notiType :" + msg[4]);

		// A new Notification is built for the matching branch; cancel then notify with the same id
		// keeps at most one notification per type on screen.
		if (msg[4].equals(NOTI_TYPE_GIVEME)) {
			bIntent.putExtra("notiId", NOTIFY_1);
			mNotificationManager.cancel(NOTIFY_1);
			mNotificationManager.notify(NOTIFY_1, builder.build());
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_3 : " + GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_CT)) {
			bIntent.putExtra("notiId", NOTIFY_2);
			mNotificationManager.cancel(NOTIFY_2);
			mNotificationManager.notify(NOTIFY_2, builder.build());
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_4 : " + GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_CUSTOMER_CENTER)) {
			bIntent.putExtra("notiId", NOTIFY_3);
			mNotificationManager.cancel(NOTIFY_3);
			mNotificationManager.notify(NOTIFY_3, builder.build());
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_5 : " + GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_TT_FAIL)) {
			bIntent.putExtra("notiId", NOTIFY_4);
			mNotificationManager.cancel(NOTIFY_4);
			mNotificationManager.notify(NOTIFY_4, builder.build());
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_6 : " + GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_EVENT_CREDIT)) {
			bIntent.putExtra("notiId", NOTIFY_5);
			mNotificationManager.cancel(NOTIFY_5);
			mNotificationManager.notify(NOTIFY_5, builder.build());
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_7 : " + GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_EVENT_POINT)) {
			bIntent.putExtra("notiId", NOTIFY_6);
			mNotificationManager.cancel(NOTIFY_6);
			mNotificationManager.notify(NOTIFY_6, builder.build());
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_8 : " + GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_REFUND)) {
			bIntent.putExtra("notiId", NOTIFY_7);
			mNotificationManager.cancel(NOTIFY_7);
			mNotificationManager.notify(NOTIFY_7, builder.build());
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_9 : " + GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_INVITE_POINT)) {
			bIntent.putExtra("notiId", NOTIFY_9);
			mNotificationManager.cancel(NOTIFY_9);
			mNotificationManager.notify(NOTIFY_9, builder.build());
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_10 : " + GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_INVITE_EVENT_POINT)) {
			bIntent.putExtra("notiId", NOTIFY_10);
			mNotificationManager.cancel(NOTIFY_10);
			mNotificationManager.notify(NOTIFY_10, builder.build());
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_11 : " + GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_NOTICE)) {
			bIntent.putExtra("notiId", NOTIFY_11);
			mNotificationManager.cancel(NOTIFY_11);
			mNotificationManager.notify(NOTIFY_11, builder.build());
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_12 : " + GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_RESEARCH_CREDIT)) {
			bIntent.putExtra("notiId", NOTIFY_13);
			mNotificationManager.cancel(NOTIFY_13);
			mNotificationManager.notify(NOTIFY_13, builder.build());
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_13 : " + GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_RESEARCH_POINT)) {
			bIntent.putExtra("notiId", NOTIFY_14);
			mNotificationManager.cancel(NOTIFY_14);
			mNotificationManager.notify(NOTIFY_14, builder.build());
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_14 : " + GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_3G4G_ON)) {
			bIntent.putExtra("notiId", NOTIFY_15);
			mNotificationManager.cancel(NOTIFY_15);
			mNotificationManager.notify(NOTIFY_15, builder.build());
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_15 : " + GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_3G4G_OFF)) {
			bIntent.putExtra("notiId", NOTIFY_16);
			mNotificationManager.cancel(NOTIFY_16);
			mNotificationManager.notify(NOTIFY_16, builder.build());
			// As on the legacy path, type "16" also disables the 3G call setting after notifying.
			SettingUtil.set3GCallEnable(mContext,
					false);
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_16 : " + GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_TT_SEND_COMPLETE)) {
			bIntent.putExtra("notiId", NOTIFY_17);
			mNotificationManager.cancel(NOTIFY_17);
			mNotificationManager.notify(NOTIFY_17, builder.build());
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_17 : " + GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_SEND_FAIL)) {
			bIntent.putExtra("notiId", NOTIFY_18);
			mNotificationManager.cancel(NOTIFY_18);
			mNotificationManager.notify(NOTIFY_18, builder.build());
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_18 : " + GCAClientNotiReceiver.mBadgeCount);
		} else if (msg[4].equals(NOTI_TYPE_SMARTFIT_CHARGE_COMPLETE)) {
			bIntent.putExtra("notiId", NOTIFY_19);
			mNotificationManager.cancel(NOTIFY_19);
			mNotificationManager.notify(NOTIFY_19, builder.build());
			GCAClientNotiReceiver.mBadgeCount++;
			log(false, "badge_count_18 : " + GCAClientNotiReceiver.mBadgeCount);
		}

		// Sent at the end whether or not a notification was posted for the type.
		SettingUtil.sendScreenOnBroadcast(mContext,
				System.currentTimeMillis());
	}

	/**
	 * Routes every line through LogHelper with this class's tag; the boolean is passed through
	 * unchanged.
	 */
	private static void log(boolean showLog, String message) {
		LogHelper.logMessage(showLog, TAG, message);
	}

	/**
	 * Holds only the "code" text from the registration reply, defaulting to "failure" in
	 * parseRegiResult.
	 */
	private class GCMRegiResult {
		String code;

		public GCMRegiResult(String code) {
			super();
			this.code = code;
		}
	}

	/**
	 * Scans the whole XML reply and keeps the text of the last "code" element; e.g.
	 * <r><code>success</code><detailcode>0</detailcode></r> yields "success", and detailcode is
	 * only logged.
	 */
	private GCMRegiResult parseRegiResult(InputStream inputStream) {
		// Returned as is if the parser throws, so an exception partway through gives "failure"
		// even after a code element was read.
		GCMRegiResult reg = new GCMRegiResult("failure");

		try {
			XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = xppf.newPullParser();

			xpp.setInput(new InputStreamReader(inputStream));
			String codeValue = "failure";
			// getName is non-null on start and end tags; nextText is called on the start tag and
			// leaves the parser on that element's end tag, so next() moves past it.
			while (xpp.next() != XmlPullParser.END_DOCUMENT) {
				String tag = xpp.getName();
				if (tag != null && tag.equals("code")) {
					codeValue = xpp.nextText();
					log(true, "GCM Regi2 code :" + codeValue);
				} else if (tag != null && tag.equals("detailcode")) {
					String detail_code = xpp.nextText();
					log(true, "GCM Regi2 detail_code :" + detail_code);
				}
			}

			// When no "code" element appears, codeValue keeps its "failure" default.
			reg = new GCMRegiResult(codeValue);

			return reg;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reg;
	}

	/**
	 * Receives the code from the request thread and, because it is a no-argument Handler created
	 * with the service, handles it on the service's creating thread; it only logs.
	 */
	private final Handler gcmRegihandler = new Handler() {

		public void handleMessage(Message msg) {
			String result_code = msg.getData().getString("CODE");
			// Only the exact lowercase string "success" counts as success; any other code,
			// including "failure", logs a failure.
			if (result_code.equals("success")) {
				log(true, "GCM Regi2 Success");
			} else {
				log(true, "GCM Regi2 Fail");
			}
		}
	};

	/**
	 * Nothing is sent to the server on unregistration; the callback only writes log lines.
	 */
	@Override
	protected void onUnregistered(Context context, String regId) {
		log(true, "Device unregistered");

		// The check only adds a log line and changes no state either way.
		if (!GCMRegistrar.isRegisteredOnServer(context)) {
			log(true, "Ignoring unregister callback");
		}
	}
}
