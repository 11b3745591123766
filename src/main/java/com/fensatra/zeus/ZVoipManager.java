/*
 * Keeps one process-wide VoIP call manager that turns client requests, keyed by a client id string
 * and a channel index, into commands on the VoIP engine's Session objects. It relays engine
 * callbacks back to clients as Messenger messages, or as system broadcasts while an incoming call
 * has no client yet. Each registered client owns an array of channel slots holding Sessions, while
 * mSessionList maps every tracked Session to a SessionInfo with a local call state and a
 * call-history record. Each public call API resets mLastCmdError, runs a matching process* method
 * that validates and issues the command, then replies with a result callback. Engine status
 * callbacks update states, write the call history content provider, free channels and finish a
 * two-step switch in which the connected call is held before the waiting call's command is sent.
 * start must run first: isApiAvailable rejects every call request until mStarted is set, and
 * mContext is only assigned there.
 */
package com.fensatra.zeus;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.os.Messenger;
import android.provider.CallLog.Calls;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.britedor.ims.voip.Session;
import com.britedor.ims.voip.SessionListener;
import com.britedor.ims.voip.Voip;
import com.britedor.ims.voip.VoipListener;
import com.britedor.ims.voip_new.VoipEngine_new;
import com.fensatra.ccp.common.CCPAudioNegoInfo;
import com.fensatra.ccp.common.CCPMessage;
import com.fensatra.ccp.common.CCPVoIPDefines;
import com.fensatra.zeus.util.ZConfigService;
import com.fensatra.zeus.util.ZImsLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ZVoipManager {

	/**
	 * Log prefixes; the CCP variants mark API entry, API return, event and state callbacks, so a
	 * trace can be filtered by direction.
	 */
	final private String TAG						= "ZVoipManager ";
	final private String TAG_CCP_CALL				= "ZVoipManager <<API CALL>> ";
	final private String TAG_CCP_RET				= "ZVoipManager << RET CB >> ";
	final private String TAG_CCP_EVENT				= "ZVoipManager <<EVENT CB>> ";
	final private String TAG_CCP_STATE				= "ZVoipManager <<STATE CB>> ";

	/**
	 * Log switches. With LOG_SESSION_LIST false, dumpSessionInfo and dumpClientInfo return before
	 * doing any work, and sendChannelInfoToClient builds its dump text but does not print it.
	 */
	private boolean LOG_CCP_API						= true;
	private boolean LOG_VOIP_ENGINE					= true;	
	private boolean LOG_HISTORY						= true;
	private boolean LOG_SESSION_LIST				= false;

	/**
	 * mStarted follows start and stop, while mStartedEngine holds what the engine's Start
	 * returned. They can differ: after stop with sessions still alive, mStarted is false but
	 * mStartedEngine stays true until OnChangeStatus stops the engine when the last session is
	 * removed.
	 */
	private boolean mInitManager					= false;
	private boolean mStarted						= false;
	private boolean mStartedEngine					= false;
	/**
	 * Decides which availability event addClientHandler sends to a newly registered client; start
	 * sets it true and stop sets it false.
	 */
	private boolean mIsServiceAvailable				= false;
	/**
	 * OnIncomingCall checks this before any SessionInfo is created, so a refused call never enters
	 * mSessionList and no incoming broadcast is sent for it.
	 */
	private boolean mUseIncomingCall				= true;		// 수신 호 허용 여부 (false : 수신 거절)

	/**
	 * Per-client record: the Messenger that receives events, the channel slots, and any pending
	 * call switch. The constructor and setChannelCount keep channels.length equal to channelCount;
	 * range checks use channelCount and loops use channels.length.
	 */
	private class ClientInfo {		
		
		public String clientName				= "";
		public Messenger client					= null;

		public int channelCount;
		public Session[] channels;

		/**
		 * The switch mode tells processSwitchStatus which command to send to the waiting session
		 * once the held call has answered.
		 */
		public static final int SWITCH_MODE_NONE		= 0;
		public static final int SWITCH_MODE_CALL		= 1;
		public static final int SWITCH_MODE_ACCEPT		= 2;
		public static final int SWITCH_MODE_HOLD_OFF	= 3;

		/**
		 * isCallSwitching is true from a successful hold in switchSession until
		 * processSwitchStatus handles the next event for this client. connChannelIndex is the
		 * channel being held and waitChannelIndex the channel to call, accept or resume; -1 means
		 * none.
		 */
		public boolean isCallSwitching;
		public int callSwitchMode;
		public int connChannelIndex;
		public int waitChannelIndex;
				
		/**
		 * A new client starts with exactly one empty channel, so only index 0 is usable until
		 * setChannelCount resizes the array.
		 */
		public ClientInfo() {
			
			channelCount = 1;
			channels = new Session[channelCount];
			for (int i=0; i<channels.length; i++)
				channels[i] = null;

			resetSwitching();
		}
		
		public void resetSwitching() {
			
			isCallSwitching		= false;
			callSwitchMode		= SWITCH_MODE_NONE;
			connChannelIndex	= -1;
			waitChannelIndex	= -1;
		}		
		
		/**
		 * Called only after the hold command on the connected session was accepted by the engine,
		 * so a recorded switch always has a hold in flight.
		 */
		public void setSwitching(int mode, int connIdx, int waitIdx) {	
			
			isCallSwitching		= true;
			callSwitchMode		= mode;
			connChannelIndex	= connIdx;
			waitChannelIndex	= waitIdx;
		}
	}
	
	/**
	 * Keyed by client id. The same id is stored in ClientInfo.clientName and copied into
	 * SessionInfo, and lookups from a Session back to its client go through that name.
	 */
	Map<String, ClientInfo> mClientList				= null;

	/**
	 * Local view of one engine Session: a state kept apart from the engine's own state, plus the
	 * data for its call-history row. clientName stays empty for an incoming call until a client
	 * accepts it.
	 */
	private class SessionInfo {
		
		private Session callSession;
		private int callState;
		private long callHistoryID;
		private long callInitTime;
		private long callConnectedTime;
		private long callDuration;
		private String callNumber;
		private boolean callIsIncoming;
		private boolean callIsConnected;
		private String clientName						= "";

		/**
		 * The process* methods gate on these values: hold needs CONNECTED, resume needs
		 * HOLD_BY_SEND, accept and reject need INCOMING. dumpSessionInfo turns them back into
		 * names by reflection over every static int field of this class, so any new static int
		 * field here also enters that name map.
		 */
		public static final int STATE_NONE				= 0;
		public static final int STATE_DIALING			= 1;
		public static final int STATE_INCOMING			= 2;
		public static final int STATE_ACCEPTING			= 3;
		public static final int STATE_CONNECTED			= 4;
		public static final int STATE_SENDING_HOLD		= 5;
		public static final int STATE_HOLD_BY_SEND		= 6;
		public static final int STATE_HOLD_BY_RECV		= 7;
		public static final int STATE_SENDING_HOLDOFF	= 8;
		public static final int STATE_DISCONNECTING		= 9;	// BYE 보낸 후 ~ 종료 event 받을때 까지
		
		/*
		 * Constuctor
		 */
		public SessionInfo(Session session, String number, boolean isIncoming) {
			
			// callHistoryID -1 means no history row exists yet. callInitTime, taken when the
			// object is built, becomes the DATE of the history row; duration starts at 0 and is
			// only set on disconnect.
			callSession		= session;
			callState		= STATE_NONE;
			callHistoryID	= -1;
			callInitTime	= System.currentTimeMillis();
			callConnectedTime= 0;
			callDuration	= 0;
			callNumber		= number;
			callIsIncoming	= isIncoming;
			callIsConnected	= false;
		}

		/**
		 * set client name
		 */
		public void setClientName(String name) {
			clientName = name;
		}
		
		/*
		 * Getter
		 */

		public String getClientName() {
			return clientName;
		}

		/**
		 * get session
		 */
		public Session getSession() {
			return callSession;
		}
		
		/**
		 * get state
		 */
		public int getState() {
			return callState;
		}		
		
		/**
		 * Update session info
		 */
		
		public void setState(int state) {
			callState = state;
		}

		public void setCallHistoryConnected() {

			// The guard keeps the first connect time, so a repeated connect event does not restart
			// the duration count.
			if (callIsConnected==false) {
				callIsConnected = true;
				callConnectedTime = System.currentTimeMillis();
			}
		}
		
		/*
		 * Call History
		 */
		public void setCallHistoryDisconnected() {
			
			// Duration is in whole seconds, truncated: connected at 10,000 ms and ended at 75,900
			// ms gives 65,900 / 1000 = 65. A call that never connected keeps duration 0.
			if (callIsConnected==true) {
				callDuration = (System.currentTimeMillis() - callConnectedTime)/1000;
			}
			
			String insertTime;
			// The date text is built from callInitTime, the creation time, not from the connect
			// time or the end time.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date(callInitTime);
			insertTime	= sdf.format(date);

			String logStr;
			// The text label is only used in the log dump; callType below is what reaches the
			// history table.
			if (callIsIncoming)
				logStr = (callIsConnected) ? "[I] CONNECTED" : "[I] MISSED";
			else
				logStr = (callIsConnected) ? "[O] CONNECTED" : "[O] NOT CONNECTED";

			int callType;
			// Incoming and connected gives INCOMING_TYPE, incoming and never connected gives
			// MISSED_TYPE, and outgoing gives OUTGOING_TYPE whether or not it connected.
			if (callIsIncoming)
				callType = (callIsConnected) ? Calls.INCOMING_TYPE : Calls.MISSED_TYPE;
			else
				callType = Calls.OUTGOING_TYPE;

			// log is the shared buffer from logBuffer(), so it has to be printed before the next
			// logBuffer() call clears it; the LOG_CCP_API lines below call logBuffer() only after
			// the LOG_HISTORY print.
			StringBuilder log = logBuffer()	.append(TAG).append("======== CALL HISTORY UPDATE ========\n")
											.append(TAG).append(" ID = "		).append(callHistoryID		).append("\n")
											.append(TAG).append(" NUMBER   : "	).append(callNumber			).append("\n")
											.append(TAG).append(" TIME     : "	).append(callInitTime		).append(" (").append(sdf.format(date)).append(")\n")
											.append(TAG).append(" DURATION : "	).append(callDuration		).append("\n")
											.append(TAG).append(" TYPE     : "	).append(logStr				).append("\n");

			// With no stored row id, the disconnect writes a complete new row, including NUMBER
			// and NEW, instead of updating one. This is the path taken by any session whose start
			// row was never written.
			if (callHistoryID==-1) { // previous insert fail
				
				ContentValues insertInfo = new ContentValues();
				insertInfo.put(Calls.NUMBER,		callNumber);	// number
				insertInfo.put(Calls.DATE,			insertTime);	// CCP time format (yyyy-MM-dd HH:mm:ss)
				insertInfo.put(Calls.DURATION,		callDuration);	// second
				insertInfo.put(Calls.TYPE,			callType);		// call type
				insertInfo.put(Calls.NEW,			true);			// new call
				
				// insert returns a null Uri when the provider refuses the row; the result is only
				// logged here and is not stored in callHistoryID.
				Uri retUri = mContext.getContentResolver().insert(mCallHistoryURI, insertInfo);

				log					.append(TAG).append(" => (previous insert fail) DB INSERT RESULT = ").append(retUri	).append("\n")
									.append(TAG).append("=====================================\n");		

				if (LOG_HISTORY) {
					
					ZImsLog.LogDebug(log.toString());
				}

				if (LOG_CCP_API) {
					if (retUri != null)
						ZImsLog.LogDebug(logBuffer().append(TAG).append("Call History Insert : Success (").append(retUri).append(")").toString());
					else
						ZImsLog.LogDebug(logBuffer().append(TAG).append("Call History Insert : Fail").toString());
				}
			}
			else {
				
				// The update changes only DATE, DURATION and TYPE, so NUMBER and NEW keep the
				// values written when the row was inserted.
				ContentValues insertInfo = new ContentValues();
				insertInfo.put(Calls.DATE,			insertTime);	// CCP time format (yyyy-MM-dd HH:mm:ss)
				insertInfo.put(Calls.DURATION,		callDuration);	// second
				insertInfo.put(Calls.TYPE,			callType);		// call type

				// Call History 디비 업데이트
				int rows = mContext.getContentResolver().update(mCallHistoryURI, insertInfo, "_id = ?", new String[]{callHistoryID+""});

				log					.append(TAG).append(" => DB UPDATE RESULT = ").append(rows	).append("\n")
									.append(TAG).append("=====================================\n");		

				if (LOG_HISTORY) {
					
					ZImsLog.LogDebug(log.toString());
				}

				if (LOG_CCP_API) {
					if (rows > 0)
						ZImsLog.LogDebug(logBuffer().append(TAG).append("Call History Update : Success (").append(rows).append(")").toString());
					else
						ZImsLog.LogDebug(logBuffer().append(TAG).append("Call History Update : Fail").toString());
				}
			}
		}
		
		/**
		 * Writes the starting history row with duration 0 and the type implied by the current
		 * flags, then keeps the new row id so setCallHistoryDisconnected can update that same row
		 * later.
		 */
		public void setCallHistoryInit() {
			
			String insertTime;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date(callInitTime);
			insertTime	= sdf.format(date);

			String logStr;
			if (callIsIncoming)
				logStr = (callIsConnected) ? "[I] CONNECTED" : "[I] MISSED";
			else
				logStr = (callIsConnected) ? "[O] CONNECTED" : "[O] NOT CONNECTED";

			int callType;
			if (callIsIncoming)
				callType = (callIsConnected) ? Calls.INCOMING_TYPE : Calls.MISSED_TYPE;
			else
				callType = Calls.OUTGOING_TYPE;

			StringBuilder log = logBuffer()	.append(TAG).append("======== CALL HISTORY INSERT ========\n")
											.append(TAG).append(" NUMBER   : "	).append(callNumber			).append("\n")
											.append(TAG).append(" TIME     : "	).append(callInitTime		).append(" (").append(sdf.format(date)).append(")\n")
											.append(TAG).append(" DURATION : "	).append(callDuration		).append("\n")
											.append(TAG).append(" TYPE     : "	).append(logStr				).append("\n");

			ContentValues insertInfo = new ContentValues();
			insertInfo.put(Calls.NUMBER,		callNumber);	// number
			insertInfo.put(Calls.DATE,			insertTime);	// CCP time format (yyyy-MM-dd HH:mm:ss)
			insertInfo.put(Calls.DURATION,		callDuration);	// second
			insertInfo.put(Calls.TYPE,			callType);		// call type
			insertInfo.put(Calls.NEW,			true);			// new call
			
			// The row id comes back only through the returned Uri; if it is null, callHistoryID
			// stays -1 and the later disconnect inserts a row instead.
			Uri retUri = mContext.getContentResolver().insert(mCallHistoryURI, insertInfo);

			log					.append(TAG).append(" => DB INSERT RESULT = ").append(retUri	).append("\n")
								.append(TAG).append("=====================================\n");

			if (LOG_HISTORY) {
				ZImsLog.LogDebug(log.toString());
			}

			// parseId reads the trailing numeric path segment of the returned Uri as the row id.
			if (retUri != null)
				callHistoryID = ContentUris.parseId(retUri);

			if (LOG_CCP_API) {
				if (retUri != null)
					ZImsLog.LogDebug(logBuffer().append(TAG).append("Call History Insert : Success (").append(retUri).append(")").toString());
				else
					ZImsLog.LogDebug(logBuffer().append(TAG).append("Call History Insert : Fail").toString());
			}
		}
	}

	/**
	 * Keyed by the engine Session object. Most lookups by id go through getSessionInfoBySessionID,
	 * which scans this map linearly.
	 */
	Map<Session, SessionInfo> mSessionList			= null;
	private Voip mVoIPEngine						= null;

	/**
	 * Engine command error from the latest failed command. Each public call API sets it to 0 first
	 * and reports it as ErrorCode in its result callback, so it only means something for the
	 * request in progress.
	 */
	private int mLastCmdError						= 0; 
	/**
	 * Engine settings kept here so they can be changed before start; setVoIPEngine applies them
	 * when the engine starts. initManager supplies a default codec list only if setCodec has not
	 * already stored one.
	 */
	private int[] mCodecList						= null;
	private int mDTMFType							= 101;
	private int mMinRtpPort							= 40000;
	private int mMaxRtpPort							= 50000;

	public ZVoipManager() {
	}
	
	/**
	 * Prints every client with its channel slots; returns at once unless LOG_SESSION_LIST is on.
	 */
	private void dumpClientInfo() {
		if (LOG_SESSION_LIST==false) return;
		
		StringBuilder info = new StringBuilder(TAG).append("============= Client Info START =============\n");
		for (String key : mClientList.keySet()) {
			
			ClientInfo client = mClientList.get(key);
			info	.append(TAG).append("CLIENT : ").append(client.clientName).append("\n")
					.append(TAG).append("CHANNEL COUNT : ").append(client.channelCount).append("\n");
			
			for (int i=0; i<client.channels.length; i++) {
				info	.append(TAG).append("CHANNEL [").append(i).append("] : ");
				Session session = client.channels[i];
				if (session==null)
					info.append("NULL !");
				else
					info.append(session);
				info.append("\n");
			}
		}
		info.append(TAG).append("============== Client Info END ==============");
		ZImsLog.LogInfo(info.toString());
	}

	private void dumpSessionInfo() {
		if (LOG_SESSION_LIST==false) return;
		
		// The state-name map is built once, on the first dump, from SessionInfo's static int
		// fields; a state with no matching field prints an empty name.
		if (sessionInfoStateMap==null) {
			
			sessionInfoStateMap = new SparseArray<String>();
			Field[] fields = SessionInfo.class.getDeclaredFields();
			for (Field field : fields) {

				if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
					try {
						sessionInfoStateMap.put((Integer)field.get(null), field.getName());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		StringBuilder info = new StringBuilder(TAG).append("============= Session Info START ===========\n");
		int session_num = 0;
		// The separator is written only between entries, so the first session has none.
		for (Session session : mSessionList.keySet()) {
			
			SessionInfo sessionInfo = mSessionList.get(session);
			String stateStr = sessionInfoStateMap.get(sessionInfo.getState());
			if (stateStr==null) stateStr = "";

			if (session_num>0)
				info.append(TAG).append("------------------------\n");
			
			info	.append(TAG).append("SESSION : ").append(sessionInfo.getSession()).append("\n")
					.append(TAG).append("STATE : ").append(stateStr).append(" (").append(sessionInfo.getState()).append(")").append("\n")
					.append(TAG).append("CLIENT : ").append(sessionInfo.getClientName()).append("\n");

			session_num++;
		}
		info.append(TAG).append("============== Session Info END ============\n");
		ZImsLog.LogInfo(info.toString());
	}
	
	/**
	 * Compares by reference, not by id. Returns -1 for a null client or a session not in any slot,
	 * and callers check for -1 before indexing channels.
	 */
	private int getChannelIndex(ClientInfo client, Session session) {
		
		if (client!=null) {
			
			for (int i=0; i<client.channels.length; i++) {
				if (client.channels[i]==session) 
					return i;
			}
		}
		
		return -1;	// Not found
	}

	/**
	 * Resolves the owner in three steps: session id to SessionInfo, SessionInfo to client name,
	 * then a scan of mClientList. An incoming session that no client has accepted yet has an empty
	 * name, so this returns null and its callbacks reach no client.
	 */
	private ClientInfo getClientInfoBySession(Session session) {
		
		SessionInfo sessionInfo = getSessionInfoBySessionID(session.GetID());
		if (sessionInfo==null) {
			ZImsLog.LogError(TAG+"[getClientInfoBySession] Cannot find session info !!");
			return null;
		}
		
		if (sessionInfo.getClientName().equals("")) {
			ZImsLog.LogError(TAG+"[getClientInfoBySession] Not assign client for session !!");
			return null;
		}

		ClientInfo clientInfo;
		if (mClientList==null || (mClientList!=null && mClientList.size()==0)) {
			ZImsLog.LogError(TAG+"[getClientInfoBySession] client list is NULL !!");
			return null;
		}
		
		for (String key : mClientList.keySet()) {
			clientInfo = mClientList.get(key);
			if (clientInfo!=null && clientInfo.clientName.equals(sessionInfo.getClientName()))
				return clientInfo;
		}

		ZImsLog.LogError(TAG+"[getClientInfoBySession] Not found client info for "+session+" !!");		
		return null;
	}
	
	/**
	 * Builds text such as "VoIP command CALL error (Session ID-7) : 12" from the session id and
	 * the engine's last command error.
	 */
	private String getCommandErrorInfo(Session session, String cmd) {
		
		StringBuilder info = new StringBuilder();
		info.append("VoIP command ");
		info.append(cmd);
		info.append(" error (Session ID-").append(session.GetID()).append(") : ");
		info.append(session.GetCallCommandError());
		
		return info.toString();
	}

	/**
	 * get first connected session info
	 * @param excludeIndex : channel index to skip
	 */	
	
	private SessionInfo getConnectedSessionInfo(ClientInfo client, int excludeIndex) {

		// Returns the first slot in index order whose SessionInfo is CONNECTED, skipping
		// excludeIndex. Calls in SENDING_HOLD or either HOLD state do not count, so only a live
		// call causes a switch.
		for (int i=0; i<client.channels.length; i++) {
			
			if (i==excludeIndex) continue;
			
			Session session = client.channels[i];
			if (session!=null) {
				
				SessionInfo info = getSessionInfoBySessionID(session.GetID());
				if (info!=null && info.getState()==SessionInfo.STATE_CONNECTED)
					return info;
			}
		}
		
		return null;
	}

	private SessionInfo getSessionInfoBySessionID(int id) {
		
		SessionInfo sessionInfo;
		// An empty map is reported as an error, just like a missing id, and both cases return
		// null.
		if (mSessionList==null || (mSessionList!=null && mSessionList.size()==0)) {
			ZImsLog.LogError(TAG+"[getSessionInfoBySessionID] Session List is NULL !!");
			return null;
		}
		
		for (Session key : mSessionList.keySet()) {
			sessionInfo = mSessionList.get(key);
			if (sessionInfo!=null && sessionInfo.getSession().GetID()==id)
				return sessionInfo;
		}

		ZImsLog.LogError(TAG+"[getSessionInfoBySessionID] Not found session info for sessionID="+id+" !!");		
		return null;
	}
	
	/**
	 * Content provider table for call-history rows; writes go through mContext, which is only set
	 * by start.
	 */
	private Uri  mCallHistoryURI					= Uri.withAppendedPath(Uri.parse("content://com.lgu.ccp.CCPProvider"), "ccp_callhistory_info");
	private Context mContext						= null;

	private StringBuilder logBuf					= null;
	/**
	 * Returns one shared StringBuilder after clearing it. Every caller gets the same instance, so
	 * a string built from it must be used before the next call to this method.
	 */
	private StringBuilder logBuffer() {
		
		if (logBuf==null)
			logBuf = new StringBuilder();

		logBuf.delete(0, logBuf.length());

		return logBuf;
	}

	private SparseArray<String> sessionInfoStateMap	= null;
	private SparseArray<String> stateTextMap		= null;

	/*
	 * Session State Debug
	 */
	private String getSessionStateText(Session session, int state) {
		
		// The name map is built on first use by reflection over the static int fields of
		// Session.State; values with no field print as UNKNOWN.
		if (stateTextMap==null) {
			
			stateTextMap = new SparseArray<String>();
			Field[] fields = Session.State.class.getDeclaredFields();
			for (Field field : fields) {

				if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
					try {
						stateTextMap.put((Integer)field.get(null), field.getName());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		String strState = stateTextMap.get(state);
		if (strState==null) strState = "UNKNOWN";

		StringBuilder buf = new StringBuilder();
		buf.append("Session State : ").append(strState).append("(").append(state).append(") ");

		// Only for state 13 is the session's error appended; for error 4 the response code is
		// added, e.g. "Session State : NAME(13) [RECEIVE_CODE : 486]".
		if (state==13) {
			
			switch (session.GetError()) {
			
			case 1:
				buf.append("[ADAPTOR_INIT]");
				break;
			case 2:
				buf.append("[REFRESH]");
				break;
			case 3:
				buf.append("[SEND_SIGNAL]");
				break;
			case 4:
				buf.append("[RECEIVE_CODE : ").append(session.GetResponseCode()).append("]");
				break;
			case 5:
				buf.append("[TIME_OUT]");
				break;
			case 6:
				buf.append("[MEDIA_NEGO]");
				break;
			default:
				buf.append("[UNKNOWN]");
				break;
			}
		}

		return buf.toString();
	}

	private static ZVoipManager _this				= null;
	/**
	 * Creation is synchronized, so two threads cannot build two managers; the other methods of
	 * this class are not synchronized.
	 */
	public synchronized static ZVoipManager getSingleton() {

		if (_this == null) {
			
			_this = new ZVoipManager();
		}

		return _this;
	}

	/**
	 * Creates an engine session for the given numbers and attaches mVoIPSessionListener, so status
	 * changes for outgoing calls reach OnChangeStatus. Returns null on a null or empty list.
	 */
	private Session initDialCall(String[] numberList) {
		
		int callType;
		Session session = null;

		if (numberList == null) {
			ZImsLog.LogError(TAG+"[prepareCall] participants is null");
			return null;
		}
		
		if (numberList.length == 0) {
			ZImsLog.LogError(TAG+"[prepareCall] participants is null");
			return null;
		}
		
		// 17 is used for a single number and 33 for more; OnIncomingCall uses the same 17 test to
		// decide between reading one participant and reading a list.
		callType = (numberList.length == 1) ? 17 : 33;

		session = mVoIPEngine.CreateSession(callType);
		session.SetListener(mVoIPSessionListener);

		StringBuilder builder = new StringBuilder();
		// Numbers are joined with ';' and no trailing separator: {"100", "200"} becomes "100;200".
		for (int i = 0; i < numberList.length; i++) {
			if(builder.length() > 0)
				builder.append(";");
			builder.append(numberList[i]);
		}
		
		if (builder.length() == 0) {
			ZImsLog.LogError(TAG+"[prepareCall] participants is empty");
			return null;
		}
		
		session.SetParticipant(builder.toString());

		return session;
	}

	/**
	 * Runs only once per manager, guarded by mInitManager. An mClientList created earlier by
	 * addClientHandler is kept, while mSessionList and the engine are always new here.
	 */
	private void initManager() {
		
		if (isInitManager()==false) {
			if (mClientList == null)
				mClientList = new HashMap<String, ClientInfo>();
			mSessionList = new HashMap<Session, SessionInfo>();

			mVoIPEngine = new Voip();
			mVoIPEngine.SetListener(mVoIPListener);
			
			mInitManager = true;

			if (mCodecList==null)
				mCodecList = new int[] { 256, 128, 1, 2 };
		}
	}

	/**
	 * -1 means the manager is not started and -2 means the client id is not registered. These
	 * values pass straight out as ErrorType, and endCall uses them to decide whether to send
	 * DISCONNECTED.
	 */
	private int isApiAvailable(String cId) {
		
		if (isStarted()==false) {
			ZImsLog.LogError(TAG+"[isApiAvailable] VoIP Engine Not Started !!");
			return -1;
		}
		
		ClientInfo client = mClientList.get(cId);
		if (client==null) {
			ZImsLog.LogError(TAG+"[isApiAvailable] client info is null !!");
			return -2;
		}
		
		return 0;
	}

	/**
	 * Checks run in order: API available, session known (-5), session INCOMING (-9), target
	 * channel free (-4). Only then is the session bound to the client and channel, and either
	 * accepted directly or switched in behind a hold.
	 */
	private int processAcceptCall(String cId, int sId, int channelIndex) {
		
		int apiRet = isApiAvailable(cId);
		if (apiRet!=0) return apiRet;

		ClientInfo client = mClientList.get(cId);
		SessionInfo sessionInfo = getSessionInfoBySessionID(sId);

		if (sessionInfo==null) {			
			ZImsLog.LogError(TAG+"[processAcceptCall] Invalid Argument - session is null");
			return -5;
		}
		
		if (sessionInfo.getState()!=SessionInfo.STATE_INCOMING) {
			
			ZImsLog.LogError(TAG+"[processAcceptCall] Invaild session's call state = "+sessionInfo.getState());
			return -9;
		}
		
		apiRet = isChannelEmpty(client, channelIndex);
		if (apiRet!=0) return apiRet;

		// Tells other listeners of the incoming broadcast that the call is being taken (byCaller
		// false); this happens before the accept command, so it is sent even if the command then
		// fails.
		sendCANCELLED(sId, false);

		sessionInfo.setClientName(cId);
		Session session = sessionInfo.getSession();
		// The session goes into its slot before the connected-call search, because that search
		// skips this index and switchSession finds the waiting channel through getChannelIndex.
		client.channels[channelIndex] = session;
		
		// hold on other session if connected
		SessionInfo otherSessionInfo = getConnectedSessionInfo(client, channelIndex);
		
		if (otherSessionInfo != null) { // change before accept
			
			ZImsLog.LogInfo(TAG+"[processAcceptCall] other session is connected !!");
			return switchSession(client, ClientInfo.SWITCH_MODE_ACCEPT, otherSessionInfo, sessionInfo);
		}
		else { // single accept
			
			int ret = session.CallCommand(2);

			if (LOG_VOIP_ENGINE) {
				
				ZImsLog.LogDebug(logBuffer().append(TAG).append("[processAcceptCall] ").append("[ACCEPT] command ret=").append(ret).toString());
			}

			// The engine reports success as a positive value; zero or less is failure, and the
			// reason is read with GetCallCommandError.
			if (ret > 0)
				sessionInfo.setState(SessionInfo.STATE_ACCEPTING);
			else {
				
				mLastCmdError = session.GetCallCommandError();
				ZImsLog.LogError(TAG+"[processAcceptCall] "+getCommandErrorInfo(session, "ACCEPT"));
				return -3;
			}
		}		
		
		return 0;
	}

	/**
	 * Same flow as accept, but for a new outgoing session. If the engine refuses the single-call
	 * command or the hold of the other call at once, the channel and map entry are undone.
	 */
	private int processDialCall(String cId, int channelIndex, String[] numberList) {
		
		// Return codes match processAcceptCall, with -6 for an empty or null number list.
		int apiRet = isApiAvailable(cId);
		if (apiRet!=0) return apiRet;

		ClientInfo client = mClientList.get(cId);
		apiRet = isChannelEmpty(client, channelIndex);
		if (apiRet!=0) return apiRet;
		
		Session session = initDialCall(numberList);
		if (session==null) {			
			ZImsLog.LogError(TAG+"[processDialCall] Invaild Argument");
			return -6;
		}

		client.channels[channelIndex] = session;

		// Only the first number is recorded, so a call to several participants is logged in
		// history under the first one.
		SessionInfo sessionInfo = new SessionInfo(session, numberList[0], false);
		sessionInfo.setClientName(cId);
		mSessionList.put(session, sessionInfo);

		/*
		 * processing hold-on of other connected call
		 */
		// hold on other session if connected
		SessionInfo otherSessionInfo = getConnectedSessionInfo(client, channelIndex);
		
		if (otherSessionInfo != null) { // switch and call
			
			ZImsLog.LogInfo(TAG+"[processDialCall] other session is connected !!");
			int switchRet = switchSession(client, ClientInfo.SWITCH_MODE_CALL, otherSessionInfo, sessionInfo);
			// A refused hold returns non-zero, and the new session is taken back out of its
			// channel and the map so the slot can be reused.
			if (switchRet != 0) {
				client.channels[channelIndex] = null;
				mSessionList.remove(session);
			}
			return switchRet;
		}
		else { // single call
			
			// Command 1, which the log labels CALL, is sent only when no other call on this client
			// is connected.
			int ret = session.CallCommand(1);

			if (LOG_VOIP_ENGINE) {
				
				ZImsLog.LogDebug(logBuffer().append(TAG).append("[processDialCall] ").append("[CALL] command ret=").append(ret).toString());
			}

			if (ret > 0)
				sessionInfo.setState(SessionInfo.STATE_DIALING);
			else {
				
				// callHistoryID is still -1 here, so this inserts a history row: an outgoing call
				// that failed to start is still written with duration 0.
				sessionInfo.setCallHistoryDisconnected();
				mLastCmdError = session.GetCallCommandError();
				ZImsLog.LogError(TAG+"[processDialCall] "+getCommandErrorInfo(session, "CALL"));
					
				client.channels[channelIndex] = null;
				mSessionList.remove(session);

				return -3;
			}
		}

		return 0;
	}

	// 상태확인 안함
	private int processEndCall(String cId, int channelIndex) {
		
		// Ends the call on the given channel whatever its local state; errors are -1 or -2 for
		// availability, -4 for a bad or empty channel, -3 for an engine refusal.
		int apiRet = isApiAvailable(cId);
		if (apiRet!=0) return apiRet;

		ClientInfo client = mClientList.get(cId);
		apiRet = isChannelExist(client, channelIndex);
		if (apiRet!=0) return apiRet;
		
		final Session session = client.channels[channelIndex];
		SessionInfo sessionInfo = mSessionList.get(session);
		// Command 4, logged as BYE, is sent without a state check.
		int ret = session.CallCommand(4);

		if (LOG_VOIP_ENGINE) {
			
			ZImsLog.LogDebug(logBuffer().append(TAG).append("[processEndCall] ").append("[BYE] command ret=").append(ret).toString());
		}

		if (ret > 0)
			sessionInfo.setState(SessionInfo.STATE_DISCONNECTING);
		else {
			
			mLastCmdError = session.GetCallCommandError();
			ZImsLog.LogError(TAG+"[processEndCall] "+getCommandErrorInfo(session, "BYE"));
			return -3;
		}
		
		return 0;
	}

	/**
	 * Resumes only a call that this side put on hold (HOLD_BY_SEND), not one held by the remote
	 * side; any other state returns -8.
	 */
	private int processHoldOffCall(String cId, int channelIndex) {
		
		int apiRet = isApiAvailable(cId);
		if (apiRet!=0) return apiRet;

		ClientInfo client = mClientList.get(cId);
		apiRet = isChannelExist(client, channelIndex);
		if (apiRet!=0) return apiRet;
		
		final Session session = client.channels[channelIndex];
		SessionInfo sessionInfo = mSessionList.get(session);

		if (sessionInfo.getState() != SessionInfo.STATE_HOLD_BY_SEND) {			
			ZImsLog.LogError(TAG+"[processHoldOffCall] Invalid State - "+session.GetState());
			return -8;
		}
		
		// hold on other session if connected
		SessionInfo otherSessionInfo = getConnectedSessionInfo(client, channelIndex);
		
		// When another channel has a live call, that call is held first and the resume command is
		// deferred to processSwitchStatus.
		if (otherSessionInfo != null) { // change before hold off
			
			ZImsLog.LogInfo(TAG+"[processHoldOffCall] other session is connected !!");
			return switchSession(client, ClientInfo.SWITCH_MODE_HOLD_OFF, otherSessionInfo, sessionInfo);
		}
		else { // single hold off
			
			int ret = session.CallCommand(6);

			if (LOG_VOIP_ENGINE) {
				
				ZImsLog.LogDebug(logBuffer().append(TAG).append("[processHoldOffCall] ").append("[HOLD_OFF] command ret=").append(ret).toString());
			}

			if (ret > 0)
				sessionInfo.setState(SessionInfo.STATE_SENDING_HOLDOFF);
			else {
				
				mLastCmdError = session.GetCallCommandError();
				ZImsLog.LogError(TAG+"[processHoldOffCall] "+getCommandErrorInfo(session, "HOLD_OFF"));
				return -3;
			}
		}
		
		return 0;
	}

	/**
	 * Holds a connected call; any other local state returns -7. No switching is involved because
	 * nothing needs to wait for this hold.
	 */
	private int processHoldOnCall(String cId, int channelIndex) {
		
		int apiRet = isApiAvailable(cId);
		if (apiRet!=0) return apiRet;

		ClientInfo client = mClientList.get(cId);
		apiRet = isChannelExist(client, channelIndex);
		if (apiRet!=0) return apiRet;
		
		final Session session = client.channels[channelIndex];
		SessionInfo sessionInfo = mSessionList.get(session);
		
		if (sessionInfo.getState() != SessionInfo.STATE_CONNECTED) {			
			ZImsLog.LogError(TAG+"[processHoldOnCall] Invalid State - "+session.GetState());
			return -7;
		}

		int ret = session.CallCommand(5);

		if (LOG_VOIP_ENGINE) {
			
			ZImsLog.LogDebug(logBuffer().append(TAG).append("[processHoldOnCall] ").append("[HOLD_ON] command ret=").append(ret).toString());
		}

		if (ret > 0)
			sessionInfo.setState(SessionInfo.STATE_SENDING_HOLD);
		else {
			
			mLastCmdError = session.GetCallCommandError();
			ZImsLog.LogError(TAG+"[processHoldOnCall] "+getCommandErrorInfo(session, "HOLD_ON"));
			return -3;
		}
		
		return 0;
	}

	/**
	 * Rejects an incoming call by session id. The client id is only checked for registration,
	 * because an incoming session has no owner yet. Any state other than INCOMING returns -10.
	 */
	private int processRejectCall(String cId, int sId, int rejectType) {
		
		int apiRet = isApiAvailable(cId);
		if (apiRet!=0) return apiRet;
		
		SessionInfo sessionInfo = getSessionInfoBySessionID(sId);

		if (sessionInfo==null) {			
			ZImsLog.LogError(TAG+"[processRejectCall] Invalid Argument - session is null");
			return -5;
		}
		
		if (sessionInfo.getState()!=SessionInfo.STATE_INCOMING) {
			
			ZImsLog.LogError(TAG+"[processRejectCall] Invaild session's call state = "+sessionInfo.getState());
			return -10;
		}

		// 여기서 보내줌
		sendCANCELLED(sId, false);
		
		Session session = sessionInfo.getSession();
		// 408, 480 and 486 are passed through as given, and any other value becomes 603:
		// rejectType 404 is sent as 603.
		switch (rejectType) {
		case 408:
			session.SetRejectType(408);
			break;
		case 480:
			session.SetRejectType(480);
			break;			
		case 486:
			session.SetRejectType(486);
			break;			
		default :
			session.SetRejectType(603);
			break;
		}
		
		int ret = session.CallCommand(3);

		if (LOG_VOIP_ENGINE) {
			
			ZImsLog.LogDebug(logBuffer().append(TAG).append("[processRejectCall] ").append("[REJECT] command ret=").append(ret).toString());
		}

		if (ret > 0)
			sessionInfo.setState(SessionInfo.STATE_DISCONNECTING);
		else {
			
			mLastCmdError = session.GetCallCommandError();
			ZImsLog.LogError(TAG+"[processRejectCall] "+getCommandErrorInfo(session, "REJECT"));
			return -3;
		}
		
		return 0;
	}

	/**
	 * check switch session status
	 * @param session : event receive session
	 * @param state : session state
	 */
	
	private void processSwitchStatus(Session session, int state) {
		
		// Runs after every status change and only acts while the owning client has a switch
		// pending. An event from the held channel with state 3, 13 or 7 completes the hold step
		// and triggers the waiting command; any other event for this client cancels the switch.
		ClientInfo client = getClientInfoBySession(session);
		if (client==null) {
			
			ZImsLog.LogError(TAG+"[processSwitchStatus] cannot find ClientInfo ... ignore");
			return;
		}

		if (client.isCallSwitching==false) return;
		
		int sessionIndex = getChannelIndex(client, session);
		if (sessionIndex==-1) {
			
			ZImsLog.LogError(TAG+"[processSwitchStatus] cannot find channel index ... ignore");
			return;
		}

		// keep switch info, it is reset below
		int callSwitchMode = client.callSwitchMode;
		int waitChannelIndex = client.waitChannelIndex;

		// Only events from the channel being held can complete the step; an event from the waiting
		// channel or another channel falls into the cancel branch.
		boolean isConnectedSwitch = false;

		// event of the session that was connected before the switch
		if (client.connChannelIndex == sessionIndex) {

			switch (state) {

			case 3:
			case 13:
			case 7:
				isConnectedSwitch = true;
				break;
			}
		}
		
		if (isConnectedSwitch==false) {
			
			// Error handling for not wait state
			client.resetSwitching();

			SessionInfo sessionInfo = getSessionInfoBySessionID(session.GetID());
			if (sessionInfo==null) {
				
				ZImsLog.LogError(TAG+"[processSwitchStatus] cannot find SessionInfo ... ignore");
				return;
			}
			
			// For states 13 and 8 the client gets onVoIPErrorInfo with -110 on the waiting
			// channel, using the mode and index saved before the reset. Other states end the
			// switch without any message.
			if ((state==13 || state==8)) {

				if (client.clientName.equals("")) return;
				
				Message message = Message.obtain(null, CCPMessage.onVoIPErrorInfo._id);
				message.getData().putInt("ChannelIndex", waitChannelIndex);
				
				if (callSwitchMode==ClientInfo.SWITCH_MODE_CALL)
					message.getData().putInt("ErrorType", -110);
				else if (callSwitchMode==ClientInfo.SWITCH_MODE_ACCEPT)
					message.getData().putInt("ErrorType", -110);
				else if (callSwitchMode==ClientInfo.SWITCH_MODE_HOLD_OFF)
					message.getData().putInt("ErrorType", -110);

				sendEventToClient(client.clientName, message);
			}

			return;
		}
				
		// The waiting session's local state was already set by switchSession; these branches set
		// it again when the command succeeds.
		Session waitSession = client.channels[client.waitChannelIndex];
		SessionInfo sessionInfo = getSessionInfoBySessionID(waitSession.GetID());

		if (client.callSwitchMode==ClientInfo.SWITCH_MODE_CALL) {
			
			int ret = waitSession.CallCommand(1);

			if (LOG_VOIP_ENGINE) {				
				ZImsLog.LogDebug(logBuffer().append(TAG).append("[processSwitchStatus] ").append("[SWITCH - CALL] command ret=").append(ret).toString());
			}

			if (ret > 0)
				sessionInfo.setState(SessionInfo.STATE_DIALING);
			else {
				
				// A failure here does not touch mLastCmdError, because the API result callback has
				// already been sent; the client learns of it only through onVoIPErrorInfo with
				// -110.
				ZImsLog.LogError(TAG+"[processSwitchStatus] "+getCommandErrorInfo(waitSession, "CALL"));
				
				Message message = Message.obtain(null, CCPMessage.onVoIPErrorInfo._id);
				message.getData().putInt("ChannelIndex", client.waitChannelIndex);
				message.getData().putInt("ErrorType", -110);

				sendEventToClient(client.clientName, message);			
			}
		}
		else if (client.callSwitchMode==ClientInfo.SWITCH_MODE_ACCEPT) {
			
			int ret = waitSession.CallCommand(2);

			if (LOG_VOIP_ENGINE) {
				
				ZImsLog.LogDebug(logBuffer().append(TAG).append("[processSwitchStatus] ").append("[SWITCH - ACCEPT] command ret=").append(ret).toString());
			}

			if (ret > 0)
				sessionInfo.setState(SessionInfo.STATE_ACCEPTING);
			else {
				
				ZImsLog.LogError(TAG+"[processSwitchStatus] "+getCommandErrorInfo(waitSession, "ACCEPT"));

				Message message = Message.obtain(null, CCPMessage.onVoIPErrorInfo._id);
				message.getData().putInt("ChannelIndex", client.waitChannelIndex);
				message.getData().putInt("ErrorType", -110);

				sendEventToClient(client.clientName, message);			
			}
		}
		else if (client.callSwitchMode==ClientInfo.SWITCH_MODE_HOLD_OFF) {
			
			int ret = waitSession.CallCommand(6);

			if (LOG_VOIP_ENGINE) {
				
				ZImsLog.LogDebug(logBuffer().append(TAG).append("[processSwitchStatus] ").append("[SWITCH - HOLD_OFF] command ret=").append(ret).toString());
			}

			if (ret > 0)
				sessionInfo.setState(SessionInfo.STATE_SENDING_HOLDOFF);
			else {
				
				ZImsLog.LogError(TAG+"[processSwitchStatus] "+getCommandErrorInfo(waitSession, "HOLD_OFF"));

				Message message = Message.obtain(null, CCPMessage.onVoIPErrorInfo._id);
				message.getData().putInt("ChannelIndex", client.waitChannelIndex);
				message.getData().putInt("ErrorType", -110);

				sendEventToClient(client.clientName, message);			
			}
		}

		// Cleared after the command so that later events on either channel are not treated as part
		// of this switch.
		client.resetSwitching();
	}
	
	/**
	 * send ACCEPTING callback
	 */	
	
	private void sendACCEPTING(String cId, int sId, int index) {
		
		// Sent by acceptCall only after a zero result, carrying both the session id and the
		// channel it was bound to.
		if (LOG_CCP_API) {
			ZImsLog.LogDebug(logBuffer().append(TAG_CCP_STATE).append("sendACCEPTING : client(").append(cId).append(") session ID : ").append(sId).append(", channel : ").append(index).toString());
		}

		Message message = Message.obtain(null, CCPMessage.onVoIPStateAccepting._id);
		message.getData().putInt("SessionID", sId);
		message.getData().putInt("ChannelIndex", index);
		sendEventToClient(cId, message);
	}
	
	/**
	 * send CANCELLED callback
	 */
	
	private void sendCANCELLED(int sId, boolean byCaller) {
		
		// Sent as a system broadcast rather than to one Messenger because an incoming call is
		// announced to everyone before any client owns it. byCaller is true only from the status-6
		// path in OnChangeStatus.
		if (LOG_CCP_API) {
			ZImsLog.LogDebug(logBuffer().append(TAG_CCP_STATE).append("sendCANCELLED (broadcast)").append(" session ID : ").append(sId).append(", by caller : ").append(byCaller).toString());
		}

		Intent intent = new Intent(CCPVoIPDefines.ACTION_VOIP_INCOMING_CANCELLED);
		intent.putExtra(CCPVoIPDefines.EXTRA_VOIP_INCOMING_SESSION_ID, sId);
		intent.putExtra(CCPVoIPDefines.EXTRA_VOIP_INCOMING_CANCELLED_BY_CALLER, byCaller);
		mContext.sendBroadcast(intent);
	}

	/**
	 * send CONNECTED callback
	 */

	private void sendCONNECTED(String cId, int index) {

		// Sent from OnChangeStatus for every state that marks the session CONNECTED, including the
		// ones after a resume.
		if (LOG_CCP_API) {
			ZImsLog.LogDebug(logBuffer().append(TAG_CCP_STATE).append("sendCONNECTED : client(").append(cId).append(") channel : ").append(index).toString());
		}

		Message message = Message.obtain(null, CCPMessage.onVoIPStateConnected._id);
		message.getData().putInt("ChannelIndex", index);
		sendEventToClient(cId, message);
	}

	/**
	 * send callback for request
	 */

	private void sendCallbackToClient(String cId, int msgId, int index, int errorType, int errorCode) {
		
		// Result is true exactly when errorType is 0. ErrorType carries the negative code from the
		// process* method and ErrorCode the engine's command error, which is 0 when the engine was
		// never reached.
		Message message = Message.obtain(null, msgId);
		message.getData().putInt("ChannelIndex", index);
		message.getData().putBoolean("Result", (errorType==0) ? true : false);
		message.getData().putInt("ErrorType", errorType);
		message.getData().putInt("ErrorCode", errorCode);
		sendEventToClient(cId, message);
	}

	/**
	 * Sends one boolean per channel, true for a free slot: slots [null, session] are sent as
	 * [true, false]. For a null client only the dump is built and nothing is sent.
	 */
	private void sendChannelInfoToClient(ClientInfo client) {
		
		StringBuilder info = new StringBuilder(TAG).append("============= Channel Info START =============\n");
		boolean[] channels = null;
		
		if (client==null)
			info.append(TAG).append("NULL !!!!!!!!!!\n");
		else {
			
			info.append(TAG).append("CHANNEL COUNT : ").append(client.channelCount).append("\n");
			channels = new boolean[client.channelCount];
		
			for (int i=0; i<client.channels.length; i++) {
				
				if (i>0)
					info.append(TAG).append("----------------------------------------------\n");

				info.append(TAG).append("CHANNEL [").append(i).append("] : ");
				Session session = client.channels[i];
				if (session==null) {
					info.append("NULL !");
					channels[i] = true;
				}
				else {
					info.append(session);
					channels[i] = false;
				}
				info.append("\n");
			}
		}
		
		info.append(TAG).append("============== Channel Info END ==============");
		if (LOG_SESSION_LIST)
			ZImsLog.LogInfo(info.toString());

		if (channels!=null) {

			if (LOG_CCP_API) {
				// The message goes to client.clientName, so the client must still be in
				// mClientList for sendEventToClient to find it.
				ZImsLog.LogDebug(logBuffer().append(TAG_CCP_EVENT).append("channelInfo : client(").append(client.clientName).toString());
			}
			
			// send event to client
			Message message = Message.obtain(null, CCPMessage.onVoIPChannelInfo._id);
			message.getData().putBooleanArray("ChannelInfo", channels);
			sendEventToClient(client.clientName, message);
		}
	}
	
	/**
	 * send DISCONNECTED callback
	 */
	
	private void sendDISCONNECTED(String cId, int index) {
		
		// Sent from endCall and from OnChangeStatus for states 3 and 13.
		if (LOG_CCP_API) {
			ZImsLog.LogDebug(logBuffer().append(TAG_CCP_STATE).append("sendDISCONNECTED : client(").append(cId).append(") channel : ").append(index).toString());
		}

		Message message = Message.obtain(null, CCPMessage.onVoIPStateDisconnected._id);
		message.getData().putInt("ChannelIndex", index);
		sendEventToClient(cId, message);
	}
	
	/**
	 * send error state callback
	 */
	
	private void sendErrorStatus(Session session, int state) {
		
		// Only states 13, 10 and 8 produce an error event; the session must be known, owned by a
		// client and sitting in one of its channels, or the event is dropped with a log line.
		if (state==13 || state==10 || state==8) {
			
			SessionInfo sessionInfo = getSessionInfoBySessionID(session.GetID());
			if (sessionInfo==null) {
				
				ZImsLog.LogError(TAG+"[sendErrorStatus] cannot find SessionInfo ... ignore");
				return;
			}
			
			ClientInfo client = getClientInfoBySession(session);
			if (client==null) {
				
				ZImsLog.LogError(TAG+"[sendErrorStatus] cannot find ClientInfo ... ignore");
				return;
			}
			
			int index = getChannelIndex(client, session);
			if (index==-1) {
				
				ZImsLog.LogError(TAG+"[sendErrorStatus] cannot find channel index ... ignore");
				return;
			}
			
			Message message = Message.obtain(null, CCPMessage.onVoIPErrorInfo._id);
			message.getData().putInt("ChannelIndex", index);
			
			int errorType	= 0;
			int errorCode	= 0;

			if (state==13) {
				
				errorCode = session.GetError();
				
				switch (errorCode) {
				
				// For error 4 the SIP response code becomes ErrorCode and is mapped: 403→-101,
				// 404→-107, 480 and 487→-108, 486→-105, 484→-104, 603→-106, any other code
				// ≥500→-100, anything else→-102. 603 is tested before the ≥500 rule, so it gets
				// -106; 500 gives -100 and 408 gives -102.
				case 4:
					
					// SIP response code
					errorCode = session.GetResponseCode();
					
					if (errorCode==403)				errorType = -101;
					else if (errorCode==404)		errorType = -107;
					else if (errorCode==480)		errorType = -108;
					else if (errorCode==487)		errorType = -108;
					else if (errorCode==486)		errorType = -105;
					else if (errorCode==484)		errorType = -104;
					else if (errorCode==603)		errorType = -106;
					else if (errorCode >= 500) 		errorType = -100;		// unknown failure
					else 							errorType = -102;
					
					break;
				default: 							
					// Errors other than 4 keep the raw engine error as ErrorCode with ErrorType
					// -103.
					errorType = -103;
					break;
				}
			}
			else if (state==10) {
				
				errorType = -110;
			}
			else if (state==8) {
				
				errorType = -109;
			}

			message.getData().putInt("ErrorType", errorType);
			message.getData().putInt("ErrorCode", errorCode);
			sendEventToClient(client.clientName, message);
		}
	}
	
	/**
	 * Used where only a Messenger is known, as in start and stop. If send throws, the client
	 * owning that Messenger is removed through removeClientHandler, which also ends its active
	 * calls.
	 */
	private void sendEventByHandler(Messenger messenger, Message message)
	{				
		try
		{
			if (messenger != null)
				messenger.send(message);
			else
				ZImsLog.LogError(TAG + "sendEventByHandler : Client Messenger is NULL");
		}
		catch (Exception e)
		{
			removeClientHandler(messenger);
			ZImsLog.LogError(TAG + "sendEventByHandler : Client messenger is not available.. remove client info");
		}
	}
	
	/**
	 * Looks the client up by id; an unknown id drops the message with a log line. On a send
	 * failure the client is removed, which ends its calls and deletes it from mClientList.
	 */
	private void sendEventToClient(String cId, Message message) {
		
		ClientInfo client = (mClientList != null) ? mClientList.get(cId) : null;

		if (client==null) {
			ZImsLog.LogError(TAG + "sendEventToClient : Client Info is NULL (" + cId + ")");
			return;
		}

		Messenger messenger = client.client;
		
		try
		{
			if (messenger != null)
				messenger.send(message);
			else
				ZImsLog.LogError(TAG + "sendEventToClient : Client Messenger is NULL (" + cId + ")");
		}
		catch (Exception e)
		{
			removeClientHandler(messenger);
			ZImsLog.LogError(TAG + "sendEventToClient : Client messenger is not available.. remove client info");
		}
	}
	
	/**
	 * send hold callback
	 */

	private void sendHOLD(String cId, int index, boolean isSend) {
		
		// isSend is true when this side placed the hold and false when the remote side did.
		if (LOG_CCP_API) {
			ZImsLog.LogDebug(logBuffer().append(TAG_CCP_STATE).append("sendHOLD : client(").append(cId).append(") channel : ").append(index).append(", sending : ").append(isSend).toString());
		}

		Message message = Message.obtain(null, CCPMessage.onVoIPStateHold._id);
		message.getData().putInt("ChannelIndex", index);
		message.getData().putBoolean("IsSendingHold", isSend);
		sendEventToClient(cId, message);
	}

	/**
	 * send INCOMING callback
	 */

	private void sendINCOMING(int sId, String number, int type) {
		
		// Broadcast with the session id, first participant and call type; a client answers by
		// calling acceptCall or rejectCall with that session id.
		if (LOG_CCP_API) {
			ZImsLog.LogDebug(logBuffer().append(TAG_CCP_STATE).append("sendINCOMING (broadcast)").append(" session ID : ").append(sId).append(", number : ").append(number).append(", callType : ").append(type).toString());
		}

		Intent intent = new Intent(CCPVoIPDefines.ACTION_VOIP_INCOMING);
		intent.putExtra(CCPVoIPDefines.EXTRA_VOIP_INCOMING_SESSION_ID, sId);
		intent.putExtra(CCPVoIPDefines.EXTRA_VOIP_INCOMING_CALL_NUMBER, number);
		intent.putExtra(CCPVoIPDefines.EXTRA_VOIP_INCOMING_CALL_TYPE, type);
		mContext.sendBroadcast(intent);
	}

	/**
	 * send RINGBACK callback
	 */

	private void sendRINGBACK(String cId, int index, boolean isLocal) {
		
		// isLocal is true for status 4 and false for status 5.
		if (LOG_CCP_API) {
			ZImsLog.LogDebug(logBuffer().append(TAG_CCP_EVENT).append("sendRINGBACK : client(").append(cId).append(") channel : ").append(index).append(", local ringback : ").append(isLocal).toString());
		}

		Message message = Message.obtain(null, CCPMessage.onVoIPRingback._id);
		message.getData().putInt("ChannelIndex", index);
		message.getData().putBoolean("LocalRingback", isLocal);
		sendEventToClient(cId, message);
	}

	/**
	 * send callback for request
	 */

	private void sendRejectCallbackToClient(String cId, int msgId, int sId, int errorType, int errorCode) {
		
		// Same layout as sendCallbackToClient, but keyed by session id because a rejected call
		// never had a channel.
		Message message = Message.obtain(null, msgId);
		message.getData().putInt("SessionID", sId);
		message.getData().putBoolean("Result", (errorType==0) ? true : false);
		message.getData().putInt("ErrorType", errorType);
		message.getData().putInt("ErrorCode", errorCode);
		sendEventToClient(cId, message);
	}
	
	/**
	 * Writes fixed engine config entries by numeric key, then the cached codec list, DTMF type and
	 * RTP port range. start calls this before the engine's Start, so values cached while stopped
	 * take effect there.
	 */
	private void setVoIPEngine() {

		mVoIPEngine.SetConfig(2, "*;description=\"AT\"");
		mVoIPEngine.SetConfig(5, "AT");
		mVoIPEngine.SetConfig(15, "true");
		mVoIPEngine.SetConfig(9, "sip:voip-conference@voip.example");
		mVoIPEngine.SetConfig(16, "240");
		mVoIPEngine.SetConfig(8, "update");
		mVoIPEngine.SetConfig(17, "1");

		mVoIPEngine.SetCodec(mCodecList);
		mVoIPEngine.SetDtmfType(mDTMFType);
		mVoIPEngine.SetRtpPortRange(mMinRtpPort, mMaxRtpPort);
	}

	/**
	 * Holds the connected call with command 5. On success the switch is recorded, the held session
	 * moves to SENDING_HOLD, and the target session already moves to DIALING, ACCEPTING or
	 * SENDING_HOLDOFF, although its own command is only sent later by processSwitchStatus.
	 */
	private int switchSession(ClientInfo client, int switchMode, SessionInfo otherInfo, SessionInfo sessionInfo) {
		
		Session otherSession = otherInfo.getSession();
		int index = getChannelIndex(client, otherSession);
			
		int ret = otherSession.CallCommand(5);
		if (LOG_VOIP_ENGINE) {				
			ZImsLog.LogDebug(logBuffer().append(TAG).append("[switchSession] ").append("[SWITCH - HOLD_ON] command ret=").append(ret).toString());
		}

		if (ret > 0) {
			
			// The waiting channel is found by looking up the target session, so the caller must
			// have placed it in a slot before calling this.
			client.setSwitching(switchMode, index, getChannelIndex(client, sessionInfo.getSession()));
			otherInfo.setState(SessionInfo.STATE_SENDING_HOLD);
			if (switchMode==ClientInfo.SWITCH_MODE_CALL)
				sessionInfo.setState(SessionInfo.STATE_DIALING);
			else if (switchMode==ClientInfo.SWITCH_MODE_ACCEPT)
				sessionInfo.setState(SessionInfo.STATE_ACCEPTING);
			else if (switchMode==ClientInfo.SWITCH_MODE_HOLD_OFF)
				sessionInfo.setState(SessionInfo.STATE_SENDING_HOLDOFF);
		}
		else {
			
			mLastCmdError = otherSession.GetCallCommandError();
			ZImsLog.LogError(TAG+"[switchSession] "+getCommandErrorInfo(otherSession, "HOLD_ON"));
			// The hold was refused, so no switch is recorded. This method leaves the target
			// session in its channel and in mSessionList.
			return -3;
		}

		return 0;
	}

	/**
	 * Only checks the upper bound; isChannelEmpty rejects negative indexes before this is called.
	 */
	private boolean isAvailableChannel(ClientInfo client, int channel) {
		
		if (channel<client.channels.length && client.channels[channel]==null)			
			return true;
		else
			return false;
	}
	
	private boolean isInitManager() {
		
		return mInitManager;
	}
	
	private boolean isStarted() {
		
		return mStarted;
	}

	/**
	 * Gate for commands that need a free slot: -2 for a null client, -4 for an index outside
	 * 0..channelCount-1 and also -4 for an occupied slot.
	 */
	private int isChannelEmpty(ClientInfo client, int channelIndex) {
		
		if (client==null) {
			ZImsLog.LogError(TAG+"[isChannelEmpty] client info is null !!");
			return -2;
		}

		if (channelIndex<0 || channelIndex>=client.channelCount) {
			ZImsLog.LogError(TAG+"[isChannelEmpty] channel index = "+channelIndex+" is invalid !!");
			return -4;
		}

		if (isAvailableChannel(client, channelIndex)==false) {			
			ZImsLog.LogError(TAG+"[isChannelEmpty] No available channel !!");
			return -4;
		}

		return 0;
	}

	/**
	 * Mirror of isChannelEmpty for commands on an existing call: -4 for a bad index or an empty
	 * slot.
	 */
	private int isChannelExist(ClientInfo client, int channelIndex) {
		
		if (client==null) {
			ZImsLog.LogError(TAG+"[isChannelExist] client info is null !!");
			return -2;
		}

		if (channelIndex<0 || channelIndex>=client.channelCount) {
			ZImsLog.LogError(TAG+"[isChannelExist] channel index = "+channelIndex+" is invalid !!");
			return -4;
		}

		if (client.channels[channelIndex]==null) {
			ZImsLog.LogError(TAG+"[isChannelExist] Invalid Argument - session is null");
			return -4;
		}

		return 0;
	}

	/**
	 * Reports the result of processAcceptCall, then ACCEPTING only when it returned 0. In switch
	 * mode the accept command has not been sent yet at that point, but ACCEPTING is still sent.
	 */
	public void acceptCall(String clientId, int sessionId, int channelIndex) {
		
		if (LOG_CCP_API) {
			ZImsLog.LogDebug(logBuffer().append(TAG_CCP_CALL).append("acceptCall : client(").append(clientId).append(") sessionID:").append(sessionId).append(", ch-index:").append(channelIndex).toString());
		}

		dumpSessionInfo();
		dumpClientInfo();
		
		int ret = 0;
		
		mLastCmdError = 0;
		
		ret = processAcceptCall(clientId, sessionId, channelIndex);
		
		if (LOG_CCP_API) {
			ZImsLog.LogDebug(logBuffer().append(TAG_CCP_RET).append("acceptCall : client(").append(clientId).append(") sessionID:").append(sessionId).append(", ch-index:").append(channelIndex).append(", errorType:").append(ret).append(", errorCode:").append(mLastCmdError).toString());
		}
		
		sendCallbackToClient(clientId, CCPMessage.onVoipAccept._id, channelIndex, ret, mLastCmdError);
		if (ret==0)
			sendACCEPTING(clientId, sessionId, channelIndex);
	}

	/**
	 * Replaces any entry with the same id by a fresh ClientInfo, so a re-registered client starts
	 * with one empty channel. Channel info is only sent while the service is available.
	 */
	public void addClientHandler(Messenger client, String clientId) {
		
		ClientInfo clientInfo = new ClientInfo();
		clientInfo.clientName = clientId;
		clientInfo.client = client;

		if (mClientList == null)
			mClientList = new HashMap<String, ClientInfo>();
		mClientList.put(clientId, clientInfo);

		if (LOG_CCP_API) {
			ZImsLog.LogDebug(logBuffer().append(TAG_CCP_EVENT).append("sendAvailable : client(").append(client).append(") available : ").append(mIsServiceAvailable).toString());
		}

		if (mIsServiceAvailable) {
			
			Message message = Message.obtain(null, CCPMessage.onVoIPServiceAvailable._id);
			sendEventToClient(clientId, message);
			sendChannelInfoToClient(clientInfo);
		}
		else {
			
			Message message = Message.obtain(null, CCPMessage.onVoIPServiceUnavailable._id);
			sendEventToClient(clientId, message);
		}
	}

	public void dialCall(String clientId, int channelIndex, String[] participants) {

		// This joined text is only used in the log lines; processDialCall builds its own
		// participant string.
		StringBuilder participantsStr = new StringBuilder();

		if (participants != null) {
			
			for (int i = 0; i < participants.length; i++) {
				
				participantsStr.append(participants[i]);
				
				if (participants.length > 1)
					participantsStr.append(";");
			}
		}
		
		if (LOG_CCP_API) {
			ZImsLog.LogDebug(logBuffer().append(TAG_CCP_CALL).append("dialCall : client(").append(clientId).append(") ch-index:").append(channelIndex)
							.append(", num:").append(participantsStr.toString()).toString());
		}
		
		dumpSessionInfo();
		dumpClientInfo();

		int ret = 0;

		mLastCmdError = 0;

		ret = processDialCall(clientId, channelIndex, participants);

		if (LOG_CCP_API) {

			ZImsLog.LogDebug(logBuffer().append(TAG_CCP_RET).append("dialCall : client(").append(clientId).append(") ch-index:").append(channelIndex)
							.append(", num:").append(participantsStr.toString()).append(", errorType:").append(ret).append(", errorCode:").append(mLastCmdError).toString());
		}

		sendCallbackToClient(clientId, CCPMessage.onVoipCall._id, channelIndex, ret, mLastCmdError);

		// On success the client gets its updated channel map first and then the DIALING event for
		// the channel.
		if (ret == 0) {
			
			ClientInfo clientInfo = mClientList.get(clientId);
			
			if (clientInfo != null)
				sendChannelInfoToClient(clientInfo);
			
			Message message = Message.obtain(null, CCPMessage.onVoIPStateDialing._id);
			message.getData().putInt("ChannelIndex", channelIndex);
			sendEventToClient(clientId, message);
		}
	}

	/**
	 * DISCONNECTED is sent unless the call was refused as -1, -2 or -4, so an engine refusal (-3)
	 * is still reported as disconnected.
	 */
	public void endCall(String clientId, int channelIndex) {
		
		if (LOG_CCP_API) {
			ZImsLog.LogDebug(logBuffer().append(TAG_CCP_CALL).append("endCall : client(").append(clientId).append(") ch-index:").append(channelIndex).toString());
		}

		dumpSessionInfo();
		dumpClientInfo();
		
		int ret = 0;
		
		mLastCmdError = 0;
		
		ret = processEndCall(clientId, channelIndex);
		
		if (LOG_CCP_API) {
			ZImsLog.LogDebug(logBuffer().append(TAG_CCP_RET).append("endCall : client(").append(clientId).append(") ch-index:").append(channelIndex).append(", errorType:").append(ret).append(", errorCode:").append(mLastCmdError).toString());
		}
		
		sendCallbackToClient(clientId, CCPMessage.onVoipEnd._id, channelIndex, ret, mLastCmdError);
		if (ret!=-1 && ret!=-2 && ret!=-4)
			sendDISCONNECTED(clientId, channelIndex);
	}

	/**
	 * The result callback is the only reply here; the hold-state change arrives later through
	 * OnChangeStatus.
	 */
	public void holdOffCall(String clientId, int channelIndex) {
		
		if (LOG_CCP_API) {
			ZImsLog.LogDebug(logBuffer().append(TAG_CCP_CALL).append("holdOffCall : client(").append(clientId).append(") ch-index:").append(channelIndex).toString());
		}

		dumpSessionInfo();
		dumpClientInfo();
		
		int ret = 0;
		
		mLastCmdError = 0;
		
		ret = processHoldOffCall(clientId, channelIndex);
		
		if (LOG_CCP_API) {
			ZImsLog.LogDebug(logBuffer().append(TAG_CCP_RET).append("holdOffCall : client(").append(clientId).append(") ch-index:").append(channelIndex).append(", errorType:").append(ret).append(", errorCode:").append(mLastCmdError).toString());
		}
		
		sendCallbackToClient(clientId, CCPMessage.onVoipSendHoldoff._id, channelIndex, ret, mLastCmdError);
	}
	
	/**
	 * As with holdOffCall, only the result callback is sent; the HOLD event comes from the engine
	 * status change.
	 */
	public void holdOnCall(String clientId, int channelIndex) {
		
		if (LOG_CCP_API) {
			ZImsLog.LogDebug(logBuffer().append(TAG_CCP_CALL).append("holdOnCall : client(").append(clientId).append(") ch-index:").append(channelIndex).toString());
		}

		dumpSessionInfo();
		dumpClientInfo();
		
		int ret = 0;
		
		mLastCmdError = 0;
		
		ret = processHoldOnCall(clientId, channelIndex);
		
		if (LOG_CCP_API) {
			ZImsLog.LogDebug(logBuffer().append(TAG_CCP_RET).append("holdOnCall : client(").append(clientId).append(") ch-index:").append(channelIndex).append(", errorType:").append(ret).append(", errorCode:").append(mLastCmdError).toString());
		}
		
		sendCallbackToClient(clientId, CCPMessage.onVoipSendHold._id, channelIndex, ret, mLastCmdError);
	}
	
	/**
	 * The reply carries the session id instead of a channel index, because a rejected call never
	 * had a channel.
	 */
	public void rejectCall(String clientId, int sessionId, int rejectType) {
		
		if (LOG_CCP_API) {
			ZImsLog.LogDebug(logBuffer().append(TAG_CCP_CALL).append("rejectCall : client(").append(clientId).append(") sessionID:").append(sessionId).append(", rejectType:").append(rejectType).toString());
		}

		dumpSessionInfo();
		dumpClientInfo();
		
		int ret = 0;
		
		mLastCmdError = 0;
		
		ret = processRejectCall(clientId, sessionId, rejectType);
		
		if (LOG_CCP_API) {
			ZImsLog.LogDebug(logBuffer().append(TAG_CCP_RET).append("rejectCall : client(").append(clientId).append(") sessionID:").append(sessionId).append(", rejectType:").append(rejectType).append(", errorType:").append(ret).append(", errorCode:").append(mLastCmdError).toString());
		}
		
		sendRejectCallbackToClient(clientId, CCPMessage.onVoipReject._id, sessionId, ret, mLastCmdError);
	}

	/**
	 * Sends command 4 to every active call of the client and marks it DISCONNECTING, then drops
	 * the client. The sessions stay in mSessionList until the engine reports their end, and those
	 * later events find no owner, so their channel cleanup is skipped.
	 */
	public void removeClientByName(String clientId) {
		
		if (mClientList==null) return;
		if (mClientList.containsKey(clientId)==false) return;
		
		ClientInfo client = mClientList.get(clientId);
		for (int i=0; i<client.channels.length; i++) {
			
			Session session = client.channels[i];
			
			if (session==null) continue;
			
			SessionInfo sessionInfo = mSessionList.get(session);
			if (sessionInfo == null) continue;
			
			int sessionState = sessionInfo.getState();			
			if (sessionState!=SessionInfo.STATE_NONE && sessionState!=SessionInfo.STATE_DISCONNECTING)	{
				
				sessionInfo.setState(SessionInfo.STATE_DISCONNECTING);
				sessionInfo.getSession().CallCommand(4);
			}
		}
		
		mClientList.remove(clientId);
	}

	/**
	 * Finds the first client whose Messenger equals the given one and removes it by name; nothing
	 * happens if none matches.
	 */
	public void removeClientHandler(Messenger client) {

		String removedName = "";
		
		for (String key : mClientList.keySet()) {
			
			ClientInfo clientInfo = mClientList.get(key);
			if (clientInfo != null && clientInfo.client.equals(client))
			{
				removedName = clientInfo.clientName;
				break;
			}
		}
		
		if (removedName.equals("") == false)
		{
			removeClientByName(removedName);
		}
	}

	/**
	 * Resizes only when every slot is empty; the new array starts all null. The reply carries
	 * Result and ChannelCount, which is -1 when the change was refused or the client is unknown.
	 */
	public void setChannelCount(String clientId, int count) {
		
		if (LOG_CCP_API) {
			ZImsLog.LogDebug(logBuffer().append(TAG_CCP_CALL).append("setMaxChannel : client(").append(clientId).append(") Count:").append(count).toString());
		}

		boolean result = false;
		int countNum = -1;
		
		ClientInfo clientInfo = mClientList.get(clientId);
		if (clientInfo != null) {
			
			boolean isAvailable = false;
			
			for(int i = 0; i < clientInfo.channels.length; i++)
				if(clientInfo.channels[i] != null) {
					isAvailable = true;
					break;
				}
			
			if (isAvailable == false) {		
				clientInfo.channels = new Session[count];
				clientInfo.channelCount = count;
				result = true;
				countNum = count;
			}
		}
		
		if (LOG_CCP_API) {
			ZImsLog.LogDebug(logBuffer().append(TAG_CCP_RET).append("setMaxChannel : client(").append(clientId).append(") Count:").append(count).append(", result:").append(result).toString());
		}
		
		Message message = Message.obtain(null, CCPMessage.onVoipSetChannelCount._id);
		message.getData().putBoolean("Result", result);
		message.getData().putInt("ChannelCount", countNum);
		sendEventToClient(clientId, message);
	}
	
	/**
	 * A null or empty list is refused. Before the engine has started, the list is only cached for
	 * setVoIPEngine; after that it is also applied, but only while no session is tracked. The
	 * array is cloned, so later changes to the caller's array are not seen.
	 */
	public void setCodec(String clientId, int[] codecList)
	{
		StringBuilder codecStr = new StringBuilder();
		
		if(codecList != null)
		{
			for(int i = 0; i < codecList.length; i++)
			{
				codecStr.append(codecList[i]);
				
				if(codecList.length > 1)
					codecStr.append(";");
			}
		}
	
		if (LOG_CCP_API)
			ZImsLog.LogDebug(logBuffer().append(TAG_CCP_CALL).append("setCodec : client(").append(clientId).append(") codec : ").append(codecStr.toString()).toString());

		boolean bResult = false;
	
		if(codecList != null && codecList.length > 0)
		{
			if(mStartedEngine == false)
			{
				mCodecList = codecList.clone();
				bResult = true;
			}
			else
			{
				// 등록된 Session list가 없어야 Codec 설정 가능
				if(mSessionList.size() == 0)
				{
					mCodecList = codecList.clone();
					mVoIPEngine.SetCodec(mCodecList);
					
					bResult = true;
				}
			}
		}
		
		if(LOG_CCP_API)
			ZImsLog.LogDebug(logBuffer().append(TAG_CCP_RET).append("setCodec : client(").append(clientId).append(") codec : ").append(codecStr.toString()).append(", result : ").append(bResult).toString());

		Message message = Message.obtain(null, CCPMessage.onVoipSetCodec._id);
		message.getData().putBoolean("Result", bResult);
		sendEventToClient(clientId, message);
	}
	
	/**
	 * Same rule as setCodec: cached before engine start, applied afterwards only while
	 * mSessionList is empty.
	 */
	public void setDtmfType(String clientId, int dtmfType)
	{
		if(LOG_CCP_API)
			ZImsLog.LogDebug(logBuffer().append(TAG_CCP_CALL).append("setDtmfType : client(").append(clientId).append(") dtmfType : ").append(dtmfType).toString());

		boolean bResult = false;
		
		if(mStartedEngine == false)
		{
			mDTMFType = dtmfType;
			bResult = true;
		}
		else
		{
			// 등록된 Session list가 없어야 DTMF 설정 가능
			if(mSessionList.size() == 0)
			{
				mDTMFType = dtmfType;
				mVoIPEngine.SetDtmfType(mDTMFType);
				
				bResult = true;
			}
		}
		
		if(LOG_CCP_API)
			ZImsLog.LogDebug(logBuffer().append(TAG_CCP_RET).append("setDtmfType : client(").append(clientId).append(") dtmfType : ").append(dtmfType).append(", result : ").append(bResult).toString());

		Message message = Message.obtain(null, CCPMessage.onVoipSetDtmfType._id);
		message.getData().putBoolean("Result", bResult);
		
		sendEventToClient(clientId, message);
	}
	
	/**
	 * Same rule as setCodec; the two ports are stored and passed on as given, without comparing
	 * them.
	 */
	public void setRtpPortRange(String clientId, int minRtpPort, int maxRtpPort)
	{
		if(LOG_CCP_API)
			ZImsLog.LogDebug(logBuffer().append(TAG_CCP_CALL).append("setRtpPortRange : client(").append(clientId).append(") minRtpPort : ").append(minRtpPort).append(") maxRtpPort : ").append(maxRtpPort).toString());
		
		boolean bResult = false;
		
		if(mStartedEngine == false)
		{
			mMinRtpPort = minRtpPort;
			mMaxRtpPort = maxRtpPort;
			
			bResult = true;
		}
		else
		{
			// 등록된 Session list가 없어야 RTP port 설정 가능
			if(mSessionList.size() == 0)
			{
				mMinRtpPort = minRtpPort;
				mMaxRtpPort = maxRtpPort;
				
				mVoIPEngine.SetRtpPortRange(mMinRtpPort, mMaxRtpPort);
				
				bResult = true;
			}
		}
		
		if(LOG_CCP_API)
			ZImsLog.LogDebug(logBuffer().append(TAG_CCP_RET).append("setRtpPortRange : client(").append(clientId).append(") minRtpPort : ").append(minRtpPort).append(") maxRtpPort : ").append(maxRtpPort).append(", result : ").append(bResult).toString());

		Message message = Message.obtain(null, CCPMessage.onVoipSetRtpPortRange._id);
		message.getData().putBoolean("Result", bResult);
		
		sendEventToClient(clientId, message);		
	}
	
	/**
	 * Order matters: the manager is initialized, marked started and given the context, a
	 * previously running engine is stopped, configuration is applied and the engine is started.
	 * mIsServiceAvailable becomes true whatever Start returned.
	 */
	public void start(Context context) {
		
		ZImsLog.Log(TAG + " start()");

		if (!isStarted()) {
			
			if (!isInitManager()) {
				
				ZImsLog.Log(TAG + " start() not init manager");
				initManager();
			}

			mStarted = true;
			mContext = context;
			
			if (mStartedEngine)
				mVoIPEngine.Stop();

			setVoIPEngine();
			
			mStartedEngine = mVoIPEngine.Start("voip.example");

			if (LOG_VOIP_ENGINE)
				ZImsLog.LogDebug(logBuffer().append("[START]").append(" ret=").append(mStartedEngine).toString());
						
			mIsServiceAvailable = true;
			
			// Every VoIP Messenger known to ZMessengerManager is told the service is available,
			// including ones not yet registered here with addClientHandler.
			List<Messenger> clientList = ZMessengerManager.getSingleton().getClientVoipMessenger();
			
			ZImsLog.Log(TAG + " start() clientList count = " + clientList.size());
			
			for (Messenger client : clientList)
			{
				if(LOG_CCP_API)
					ZImsLog.LogDebug(logBuffer().append(TAG_CCP_EVENT).append("sendAvailable : client(").append(client).append(") available : ").append(mIsServiceAvailable).toString());

				sendEventByHandler(client, Message.obtain(null, CCPMessage.onVoIPServiceAvailable._id));
			}
		
			// 전화번호와 패키지 이름을 사용자 정보에 저장
			Uri uri = Uri.withAppendedPath(Uri.parse("content://com.lgu.ccp.CCPProvider"), "ccp_user_info");
			
			TelephonyManager telephone = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String phoneNum = telephone.getLine1Number();
			
			String packageName = ZConfigService.getSingleton(mContext)
					.getPropertyWithBase64("package", null);
			
			ContentValues values = new ContentValues();
			values.put("phoneNumber", phoneNum);
			values.put("packageName", packageName);
			
	        ContentResolver resolver = mContext.getContentResolver();
	        Cursor cursor = resolver.query(Uri.parse("content://com.lgu.ccp.CCPProvider/ccp_user_info"), 
	        		new String[] { "packageName" }, "packageName=?", new String[] { packageName }, null);
	        
	        String oldPackageName = null;
	        
            // The loop keeps the last row's value. Since the query filters on the same package
            // name, oldPackageName ends equal to packageName whenever any row matches.
            if (cursor != null && cursor.moveToFirst()) {

            	int packageColumn = cursor.getColumnIndex("packageName");
            	
                do {
                	oldPackageName = cursor.getString(packageColumn);
                }
                while (cursor.moveToNext());

                cursor.close();
            }
            else if (cursor != null)
                cursor.close();

            if (oldPackageName != null) {
            	
    			resolver.update(uri, values, "packageName=?", new String[] {oldPackageName});
            }
            else {
            	
    			resolver.insert(uri, values);
            }
    		
			// Iterates over a copy of the keys because sendChannelInfoToClient can remove a client
			// on a send failure, which would change mClientList during the loop.
			Iterator<String> infoKeySet = new ArrayList<String>(mClientList.keySet()).iterator(); 
			ClientInfo clientInfo;
			
			while(infoKeySet.hasNext())
			{
				clientInfo = mClientList.get(infoKeySet.next());
				if (clientInfo != null) {

					sendChannelInfoToClient(clientInfo);
				}
			}
		}
		else {

			ZImsLog.Log(TAG + " start() already started.");
		}
	}

	/**
	 * Marks the manager stopped at once, so every call API now returns -1. Each active session
	 * gets command 4 and its owner a DISCONNECTED event. The engine is only stopped here when no
	 * sessions are tracked or isForce is set; otherwise OnChangeStatus stops it after the last
	 * session ends.
	 */
	public void stop(boolean isForce) 
	{		
		ZImsLog.Log(TAG + " stop()");
		
		if (mStarted) {

			mStarted = false;
							
			for (Object elemTemp : mSessionList.keySet()) {

				Session session = (Session)elemTemp;	
				SessionInfo sessionInfo = mSessionList.get(session);
				
				if(sessionInfo.getState() != SessionInfo.STATE_NONE && sessionInfo.getState() != SessionInfo.STATE_DISCONNECTING)
				{
					sessionInfo.setState(SessionInfo.STATE_DISCONNECTING);
					sessionInfo.getSession().CallCommand(4);
				}
				
				ClientInfo clientInfo = getClientInfoBySession(session);
				
				if(clientInfo != null)
				{
					int channelIndex = getChannelIndex(clientInfo, session);					
					Message message = Message.obtain(null, CCPMessage.onVoIPStateDisconnected._id);
					message.getData().putInt("ChannelIndex", channelIndex);
					sendEventToClient(clientInfo.clientName, message);
				}
			}
			
			// The size check runs right after the end commands were sent and before the engine has
			// reported any end, so without isForce this branch only runs when no sessions were
			// tracked at all.
			if (isInitManager() && (mSessionList.size() == 0 || isForce)) {

				if(mClientList != null && mClientList.size() > 0)
				{
					Iterator<String> infoKeySet = new ArrayList<String>(mClientList.keySet()).iterator(); 
					ClientInfo clientInfo;
					
					while(infoKeySet.hasNext())
					{
						clientInfo = mClientList.get(infoKeySet.next());
						if (clientInfo != null) {
							
							// All slots are cleared before the channel info is sent, so each
							// client sees every channel as free.
							for (int i=0; i<clientInfo.channels.length; i++)
								clientInfo.channels[i] = null;
							
							sendChannelInfoToClient(clientInfo);
						}
					}
				}
				
				if(mSessionList != null)
					mSessionList.clear();
				
				mVoIPEngine.Stop();
				mStartedEngine = false;

				if (LOG_VOIP_ENGINE)
					ZImsLog.LogDebug(logBuffer().append("[STOP]").toString());
			}

			mIsServiceAvailable = false;
			
			// Like start, this notifies every VoIP Messenger from ZMessengerManager, not only
			// registered clients.
			for (Messenger client : ZMessengerManager.getSingleton().getClientVoipMessenger()) {

				if(LOG_CCP_API)
					ZImsLog.LogDebug(logBuffer().append(TAG_CCP_EVENT).append("service vailable : client(").append(client).append(") available : ").append(mIsServiceAvailable).toString());

				sendEventByHandler(client, Message.obtain(null, CCPMessage.onVoIPServiceUnavailable._id));
			}
		}
	}

	/**
	 * Engine-level callbacks: new incoming calls, engine start and media activation. Per-session
	 * status changes go to mVoIPSessionListener.
	 */
	VoipListener mVoIPListener 	= new VoipListener() 
	{
		@Override
		public void OnIncomingCall(Session session) {

			if (LOG_VOIP_ENGINE) {
				ZImsLog.LogDebug(logBuffer().append(TAG).append("CALLBACK OnIncomingCall : session(").append(session).append(")").toString());
			}

			// Rejected with 480 and command 3 before any SessionInfo exists, so the call never
			// appears in mSessionList or history.
			if(mUseIncomingCall == false)
			{
				session.SetRejectType(480);
				session.CallCommand(3);
				return;
			}
			
			String[] participants;
			
			// Type 17 carries one participant and any other type a list; only the first number is
			// used for history and the broadcast.
			if(session.GetCallType() == 17)
			{
				participants = new String[1];
				participants[0] = session.GetParticipant();
			}
			else
			{
				participants = new String[session.GetParticipantCount()];
				
				for (int i = 0; i < session.GetParticipantCount(); i++)
					participants[i] = session.GetParticipants(i).number;
			}			
			
			// The incoming session starts INCOMING with no client name; a client takes it by
			// calling acceptCall with the broadcast session id.
			SessionInfo sessionInfo = new SessionInfo(session, participants[0], true);
			
			sessionInfo.setState(SessionInfo.STATE_INCOMING);
			mSessionList.put(session, sessionInfo);
			// The session listener is attached only after the SessionInfo is stored, so a status
			// callback can already find it.
			session.SetListener(mVoIPSessionListener);
			
			sendINCOMING(session.GetID(), participants[0], session.GetCallType());
		}

		@Override
		public void OnStarted() {

			if (LOG_VOIP_ENGINE) {
				ZImsLog.LogDebug(logBuffer().append(TAG).append("CALLBACK OnStarted").toString());
			}
		}

		@Override
		public void OnMediaActivate(Session session, boolean isAudioActivate,
				boolean isVideoActivate, boolean isChanged) {

			if (LOG_VOIP_ENGINE) {
				ZImsLog.LogDebug(logBuffer().append(TAG).append("CALLBACK OnMediaActivate : session(").append(session)
						.append("AudioActivate = ").append(isAudioActivate).append(", VideoActivate = ").append(isVideoActivate).append(", Changed = ").append(isChanged).toString());
			}

			VoipEngine_new.AudioNegoInfo audioNego = null;
			
			// Negotiated audio parameters are fetched only when audio is active, and only then
			// copied into the message.
			if (isAudioActivate)
				audioNego = mVoIPEngine.GetAudioNegoInfo(session.GetID());

			SessionInfo sessionInfo = getSessionInfoBySessionID(session.GetID());
			if (sessionInfo == null) return;

			ClientInfo clientInfo = getClientInfoBySession(session);
			// For a session with no owner, clientInfo is null and the index is -1; the message is
			// then skipped by the check below.
			final int channelIndex = getChannelIndex(clientInfo, session);
			
			if(clientInfo != null && clientInfo.clientName.equals("") == false)
			{
				Message message = Message.obtain(null, CCPMessage.onVoIPMediaActivate._id);
				message.getData().putInt("ChannelIndex", channelIndex);
				message.getData().putBoolean("AudioActivate", isAudioActivate);
				message.getData().putBoolean("VideoActivate", isVideoActivate);
				message.getData().putBoolean("Changed", isChanged);
				
				if(isAudioActivate)
				{
					// Copies the engine's negotiated audio fields into a parcelable for the
					// client. The SRTP keys are copied only when present, leaving the
					// CCPAudioNegoInfo defaults otherwise.
					CCPAudioNegoInfo ccpAudioNego = new CCPAudioNegoInfo();
					ccpAudioNego.AudioDstIP = audioNego.dstIp;
					ccpAudioNego.AudioDTMFPT = audioNego.dtmf;
					ccpAudioNego.AudioLocalPort = audioNego.srcPort;
					ccpAudioNego.AudioPT = audioNego.pt;
					ccpAudioNego.AudioPTime = audioNego.ptime;
					ccpAudioNego.AudioRemotePort = audioNego.dstPort;
					ccpAudioNego.AudioSrcIP = audioNego.srcIp;
					ccpAudioNego.AudioSrtpCrypto = audioNego.srtpCrypto;
					
					if(audioNego.srtpLocalKey != null)
						ccpAudioNego.AudioSrtpLocalKey = audioNego.srtpLocalKey;
					
					if(audioNego.srtpRemoteKey != null)
						ccpAudioNego.AudioSrtpRemoteKey = audioNego.srtpRemoteKey;
					
					ccpAudioNego.AudioSrtpTag = audioNego.srtpTag;
					ccpAudioNego.StartRX = audioNego.startRx;
					ccpAudioNego.StartTX = audioNego.startTx;
					
					message.getData().putParcelable("AudioNegoInfo", ccpAudioNego);
				}
				
				sendEventToClient(clientInfo.clientName, message);
			}
		}
	};
	
	/**
	 * Handles every status change of a tracked session: updates local state and history, notifies
	 * the owner, then runs error reporting and switch handling, and finally frees the channel for
	 * ended calls.
	 */
	SessionListener mVoIPSessionListener = new SessionListener() {

		@Override
		public void OnChangeStatus(Session session, final int state) {
			if (LOG_VOIP_ENGINE) {
				ZImsLog.LogDebug(logBuffer().append(TAG).append("CALLBACK OnChangeStatus : session-").append(session).append(" State-").append(getSessionStateText(session, state)).toString());
			}

			// Status 20 is dropped before any dumping or lookup.
			if (state == 20)
				return;

			dumpSessionInfo();
			dumpClientInfo();
			
			SessionInfo sessionInfo = getSessionInfoBySessionID(session.GetID()); // 기준이 되는 sessionInfo
			if (sessionInfo==null) {
				
				ZImsLog.LogError(TAG + "SessionListener OnChangeStatus - cannot find SessionInfo ... ignore (" + session.GetID() + ")");
				return;
			}
			
			// For an incoming call not yet accepted, client is null and sessionIndex is -1, so the
			// events below go to an empty client name and are dropped by sendEventToClient.
			ClientInfo client = getClientInfoBySession(session); 
			int sessionIndex = getChannelIndex(client, session);
			boolean isChannelRemoved = false;
			
			switch (state) {
			// State 2 falls through on purpose: it records the connect time and then also sends
			// CONNECTED. States 8, 9 and 12 only send CONNECTED and set the state, e.g. after a
			// resume.
			case 2:
				sessionInfo.setCallHistoryConnected();
			case 8:
			case 9:
			case 12:
			{
				sendCONNECTED(sessionInfo.getClientName(), sessionIndex);
				sessionInfo.setState(SessionInfo.STATE_CONNECTED);
				break;
			}
			// Ends the history record; DISCONNECTED is skipped when the session is already
			// DISCONNECTING, because endCall, removeClientByName or stop has already reported it.
			case 3:
			case 13:
				
				sessionInfo.setCallHistoryDisconnected();
				if (sessionInfo.getState()!=SessionInfo.STATE_DISCONNECTING) // END CALL API를 호출 했거나 CANCEL에 의해 이미 보내고 없음
					sendDISCONNECTED(sessionInfo.getClientName(), sessionIndex);
				sessionInfo.setState(SessionInfo.STATE_NONE);
				isChannelRemoved = true;
				break;
			case 4:
				sendRINGBACK(sessionInfo.getClientName(), sessionIndex, true);
				break;
			case 5:
				sendRINGBACK(sessionInfo.getClientName(), sessionIndex, false);
				break;
			// Incoming call ended by the caller before an answer: other listeners get the cancel
			// broadcast with byCaller true, and the history row for an incoming call that never
			// connected is written as missed.
			case 6:
				sendCANCELLED(session.GetID(), true);
				sessionInfo.setState(SessionInfo.STATE_NONE);
				sessionInfo.setCallHistoryDisconnected();
				isChannelRemoved = true;
				break;
			// States 7 and 10 mean this side's hold took effect; state 11 means the remote side
			// held the call.
			case 7:
			case 10:
				sendHOLD(sessionInfo.getClientName(), sessionIndex, true);
				sessionInfo.setState(SessionInfo.STATE_HOLD_BY_SEND);
				break;
			case 11:
				sendHOLD(sessionInfo.getClientName(), sessionIndex, false);
				sessionInfo.setState(SessionInfo.STATE_HOLD_BY_RECV);
				break;
			}
			
			// Error reporting and switch handling run before the cleanup below, because both need
			// the session still in mSessionList and in its channel to find the client and index.
			sendErrorStatus(session, state);
			processSwitchStatus(session, state);

			if (isChannelRemoved) {

				// The owner is looked up again here; the session is still in mSessionList at this
				// point, so the lookup can succeed.
				ClientInfo clientInfo = getClientInfoBySession(session);
				
				if(clientInfo != null)
				{
					if(sessionIndex != -1)
						clientInfo.channels[sessionIndex] = null;
					
					sendChannelInfoToClient(clientInfo);
				}
				else
					ZImsLog.LogInfo(TAG + "!!!!!!!!!!!!!!!!!!!!!!");

				// Removing the session last means later lookups by its id fail, so no further
				// callback for it can reach a client.
				mSessionList.remove(session);
				
				// Finishes a stop that left calls alive: once the manager is stopped and the last
				// session is gone, the engine is stopped here.
				if(mStarted == false && mStartedEngine && mSessionList.size() == 0)
				{
					mVoIPEngine.Stop();
					mStartedEngine = false;
					
					if(LOG_VOIP_ENGINE)
						ZImsLog.LogDebug(logBuffer().append("[STOP]").toString());
				}
			}
		}
	};
}
