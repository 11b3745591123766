package com.britedor.ims.voip;

import com.britedor.ims.voip_new.VoipEngine_new;
import com.britedor.isp.NableLog;

/**
 * Handle for one engine call. m_id stays -1 until SetID, and every engine request below is keyed
 * by it.
 */
public class Session 
{
	/**
	 * Normal call command.
	 */
	public static class Command
	{
		/**
		 * Invoke to make an outgoing call. 
		 */
		public static final int CALL = 1; 
		/**
		 * Invoke to accept an incoming call. 
		 */
		public static final int ACCEPT = 2;
		/**
		 * Invoke to reject an incoming call. 
		 */
		public static final int REJECT = 3;
		/**
		 * Invoke to release an ongoing call including incoming/outgoing call. 
		 */
		public static final int BYE = 4;
		/**
		 * Inform to 3rd party UA that local UA will hold the call.
		 */
		public static final int HOLD_ON = 5;
		/**
		 * Inform to 3rd party UA that local UA will un-hold the call.
		 */
		public static final int HOLD_OFF = 6;
		/**
		 * Inform to 3rd party UA that local UA will add participants. 
		 */
		public static final int ADD_PARTICIPANT = 7;
		/**
		 * Invoke a blind transfer.
		 */
		public static final int BLIND_TRANSFER = 10;
		/**
		 * Invoke an attended transfer.
		 */
		public static final int ATTENDED_TRANSFER = 11;
	}
	
	/**
	 * Call state
	 */
	public static class State 
	{
		/** Incoming call state*/
		public static final int INCOMING = 1;
		/** Connected Call state*/
		public static final int CONNECTED = 2;
		/** Disconneced call state*/
		public static final int DISCONNECTED = 3;
		/** Local ring back state*/
		public static final int LOCAL_RINGBACK = 4;
		/** Server ring back state*/
		public static final int SERVER_RINGBACK = 5;
		/**Normal call cancel state */
		public static final int CANCELED = 6;
		/** Hold request success state*/
		public static final int SEND_HOLD_ON = 7;
		/** Hold request fail state*/
		public static final int SEND_HOLD_ON_FAIL = 8;
		/** Unhold request success state*/
		public static final int SEND_HOLD_OFF = 9;
		/** Unhold request fail state*/
		public static final int SEND_HOLD_OFF_FAIL = 10;
		/** Hold received state*/
		public static final int RECEIVE_HOLD_ON = 11;
		/** Unhold received state*/
		public static final int RECEIVE_HOLD_OFF = 12;
		/** Error state*/
		public static final int ERROR = 13;
		/** Add participant success */
		public static final int ADD_PARTICIPANT_SUCCESS = 14;
		/** Add participant fail */
		public static final int ADD_PARTICIPANT_FAIL = 15;
		/** Conference started state*/
		public static final int CONFERENCE_STARTED = 16;
		/** Conference starting failure state. */
		public static final int CONFERENCE_STARTING_FAIL = 17;
		/** Received participant list*/
		public static final int PARTICIPNAT_LIST_RECEIVED = 18;
		/** Participant state changed */
		public static final int PARTICIPANT_INFO_CHANGED = 19;
		/** Session closed state*/
		public static final int CLOSED = 20;
		
		/**
		 * Values jump from 20 to 26; 21 to 25 are not defined in this class.
		 */
		public static final int TRANSFER_SUCCESS=26;			/**< Transfer Success */
		public static final int TRANSFER_FAIL=27;		/**< Transfer Fail */
	}
	
	/**
	 * Call Error 
	 */
	public static class Error
	{
		public static final int ADAPTOR_INIT = 1;	/**< Call adaptor init failure */
		public static final int REFRESH = 2; 		/**< Call refresh failure*/
		public static final int SEND_SIGNAL = 3;	/**< Signal send failure*/
		public static final int RECEIVE_CODE = 4;	/**< Invalid response code received*/
		public static final int TIME_OUT = 5;	 	/**< Connect timeout*/
		public static final int MEDIA_NEGO = 6; 	/**< Media session nego failure*/ 
	}
	
	/**
	 * Call command error 
	 *
	 */
	public static class CommandError
	{
		public static final int CALL_COMMAND_INVALID = 1;					/**< Normal call command is invalid(Not in a proper state for accepting this command) */
		public static final int ADAPTER_NOT_INIT = 2; 						/**< Call adaptor is not initialized */
		public static final int SESSION_ALIVED = 3;		 					/**< Session is already established */
		public static final int SESSION_NOT_ALIVED = 4;		/**< Session is not established */ 
		public static final int PARTICIPANT_EMPTY = 5;								/**< Participant list is empty */ 
		public static final int ACCEPT = 6;						/**< Indicate that the call accepting failed */
		public static final int MEDIA_INFO = 7;					/**< Indicate that media info is invalid state. */
		public static final int INVALID_CALL_STATE = 8;	/**< Indiate that the call command is executed to invalid state call */ 
		public static final int INTERNAL = 9; 									/**< Indicate that internal error occurred */
		
	}
	
	/** Reject Type */
	public static class Reject
	{
		
		/**
		 * These match SIP status codes: 408 Request Timeout, 486 Busy Here, 480 Temporarily
		 * Unavailable, 603 Decline. One is passed to the engine as the deny code.
		 */
		public static final int TIME_OUT = 408;
		public static final int BUSY_HERE = 486;
		public static final int NOT_AVAILABLE = 480;
		public static final int NORMAL = 603;
	}
	
	/** Call participant information*/
	public class PartInfo
	{
		public static final int STATE_CONNECTED = 1;
		public static final int STATE_DISCONNECTED = 2;
		public static final int STATE_ALERTING = 3;
		public String number;
		public int state;
	}
	
	/** log tag*/
	private static final String m_logtag = "=VoIP Session=";	
	/** session ID for this session*/
	private int m_id = -1;
	/** send an request about session to voip engine */
	private VoipEngine_new m_engine = null;
	/** current session notification listener */
	protected SessionListener m_listener = null;
	/**
	 * Cached call type. SetParticipant reads it to decide whether to split the participant string.
	 */
	private int m_callType;
	
	/** to avoid  public constructor. */
	protected Session()
	{
		m_id = -1;
		m_engine = VoipEngine_new.getSingleton();		
	}

	/**
	 * Add participant(s) to this session.
	 * @param participants - participant(s) to add to this session, separated by ';'
	 * @return 1, if success to set participant(s); 0, if fail to set participant(s) 
	 */
	public int AddParticipant(String participants)
	{
		NableLog.i(m_logtag, "AddParticipant");
		boolean participant_added = false;
		// split drops trailing empty entries but keeps inner ones: "a;;b" gives "a", "", "b". A
		// null argument throws NullPointerException.
		String [] temp = participants.split(";");		
		
		int added = this.m_engine.AddParticipant(m_id, temp);
		// The engine returns 0 on success, and this method maps that to 1. The same mapping is
		// used by every int-returning command below.
		if ( added == 0 ) 
			participant_added = true;
		return participant_added ? 1 : 0;
	}

	/**
	 * Send a call command.
	 * @param command - {@link com.britedor.ims.voip.Session.Command}
	 * @return - 1: if the call command is valid and executed successfully; 0: otherwise
	 */
	public int CallCommand(int command)
	{
		NableLog.i(m_logtag, "CallCommand");
		int result = 1;
		int resultCallCmd = this.m_engine.CallCommand(m_id, command);
		if ( resultCallCmd != 0 )
			result = 0;
		return result;
	}

	/**
	 * Get alert info
	 * @return alert info of this session
	 */
	public String GetAlertInfo()
	{
		NableLog.i(m_logtag, "GetAlertInfo");
		String alertInfo = this.m_engine.GetAlertInfo(m_id);		
		return alertInfo;
	}

	/**
	 * Get bye reason
	 * @return String containing bye reason
	 */
	public String GetByeReason()
	{
		NableLog.i(m_logtag, "GetByeReason");
		String reason = this.m_engine.GetByeReason(m_id);
		return reason;
	}

	/**
	 * Get the response code of the BYE
	 * @return - the response code 
	 */
	public int GetByeResponseCode()
	{
		NableLog.i(m_logtag, "GetByeResponseCode");
		int errCode = this.m_engine.GetByeResponseCode(m_id);
		return errCode;
	}
	
	/**
	 * Get the error code after calling {@link #CallCommand(int)}.
	 * it returns appropriate code based on {@link CommandError}
	 * @return Command error code
	 */
	public int GetCallCommandError()
	{
		NableLog.i(m_logtag, "GetCallCommandError");
		int error = this.m_engine.GetCallCmdError(m_id);
		return error;
	}
	
	/**
	 * Get call info header
	 * @return Call info header
	 * */
	public String GetCallInfoHeader() {
		NableLog.i(m_logtag, "GetCallInfoHeader()");
		String callInfo = this.m_engine.GetCallInfoHeader(m_id);
		NableLog.i(m_logtag, "GetCallInfoHeader() returns " + callInfo);
		return callInfo;
	}

	/**
	 * Get call type, normal or conference.
	 * @return result result - call type
	 */
	public int GetCallType()
	{
		// Overwrites the cached type with the engine's value, so a later SetParticipant follows
		// the engine.
		m_callType = this.m_engine.GetCallType(m_id);
		return m_callType;
	}
	
	/**
	 * Get changed participant  
	 * When a participant in the conference is changed. 
	 * this method could be called in a timely manner.
	 * @return the changed participant, or null if there is none.
	 */
	public PartInfo GetChangedParticipant()
	{
		NableLog.i(m_logtag, "GetChangedParticipant");
		
		PartInfo part = null;
		
		VoipEngine_new.ParticipantInfo temp = m_engine.GetChangedParticipant(m_id);
		if ( temp == null )
			return null;
		
		// Only number and state are copied from the engine's record.
		part = new PartInfo();
		
		part.number = temp.number;
		part.state = temp.state;
		
		return part;
	}
	/**
	 * Get contact header
	 * @return Contact header
	 * */
	public String GetContactHeader() {
		NableLog.i(m_logtag, "GetContactHeader()");
		String contact = this.m_engine.GetContactHeader(m_id);
		NableLog.i(m_logtag, "getContactHeader() returns " + contact);
		return contact;
	}

	/**
	 * Get the error code when state is {@link State#ERROR}.
	 * @return - Error code.
	 */
	public int GetError()
	{
		NableLog.i(m_logtag, "GetError");
		return this.m_engine.GetError(m_id);
	}
	

	/**
	 * @return - The session ID
	 */
	public int GetID() 
	{
		return m_id;
	}

	/**
	 * Get the caller for this session
	 * @return the caller ID
	 */	 
	public String GetParticipant()
	{
		NableLog.i(m_logtag, "GetParticipant");
		String callerID = this.m_engine.GetCaller(m_id);
		return callerID;
	}

	/**
	 * get participant count. 
	 * @return participant count
	 * */
	public int GetParticipantCount()
	{
		NableLog.i(m_logtag, "GetParticipantCount");
		int count = this.m_engine.GetParticipantCount(m_id);		
		return count;
	}
	
	/**
	 * Get a call participant of this session
	 * @return the participant at the given index, or null if there is none
	 */	 
	public PartInfo GetParticipants(int count)
	{
		NableLog.i(m_logtag, "GetParticipants");
		
		PartInfo part = null;
		
		// The argument is passed straight to the engine as the position of the participant to
		// fetch.
		VoipEngine_new.ParticipantInfo temp = this.m_engine.GetParticipants(m_id, count);
		
		if ( temp == null )
			return null;
		
		part = new PartInfo();
		part.number = temp.number;
		part.state = temp.state;
		
		return part;
	}

	/**
	 * Get the latest response code 
	 * 408 is returned when the engine reports no response code.
	 * @return response code. 
	 */
	public int GetResponseCode()
	{
		NableLog.i(m_logtag, "GetLatestCode");
		
		int responseCode = this.m_engine.GetResponseCode(m_id);
		
		// 0 means the engine holds no response code. Callers then see 408, so the result is always
		// a SIP status, e.g. 0 becomes 408 and 486 stays 486.
		if ( responseCode == 0 )
			responseCode = 408;
		
		return responseCode;
	}

	/**
	 * Get the call state.
	 * for call state, see {@link com.britedor.ims.voip.Session.State}.
	 * @return call state.
	 */
	public int GetState()
	{
		NableLog.i(m_logtag, "GetState");
		return this.m_engine.GetCallState(m_id);
	}
	
	/**
	 * Get xpickupid.
	 * @return the xpickup ID
	 */
	public String GetXPickUpCID()
	{
		NableLog.i(m_logtag, "GetXPickUpCID");
		return this.m_engine.GetXPickUpCID(m_id);		
	}
	
	/**
	 * send a DTMF info with specific character
	 * @param character - digit 
	 * @return 1: success to send; 0: fail to send
	 */
	public int SendDtmfInfo(char character)
	{
		NableLog.i(m_logtag, "SendDtmfInfo");
		int result = this.m_engine.SendDtmfInfo(m_id, character);		
		return result == 0 ? 1 : 0;
	}

	/**
	* Set the reason to send Bye message. 
	* @param reason - reason to set
	* @return 1: reason  is set. 0: reason is not set.
	*/
	public int SetByeReason(String reason)
	{
		NableLog.i(m_logtag, "SetByeReason");
		
		int value = this.m_engine.SetByeReason(m_id , reason);
		
		return value == 0 ? 1 : 0;
	}
	
	/**
	 * Set call session type.
	 * @param typeValue - {@link Voip.CallType}
	 */
	protected void SetCallType(int typeValue) 
	{
		m_callType = typeValue;
	}

	/**
	 * Set the session ID
	 * @param id - the ID to set
	 */
	protected void SetID(int id) 
	{
		m_id = id;
	}
	
	/**
	 * Set the session listener
	 * @param listener - the listener to set 
	 */
	public void SetListener(SessionListener listener) 
	{
		NableLog.i(m_logtag, "SetListener");
		m_listener = listener;
	}

	/**
	 * Set a participant to the current session.
	 * you have to set a receiver before you try a call command with {@link Command#CALL}
	 * @param participants the participant(s) to set; separated by ';' for a conference
	 */
	public void SetParticipant(String participants)
	{
		NableLog.i(m_logtag, "SetParticipant");
		
		String [] participantList = null; 
		
		// Only a conference session splits on ';'. Any other type sends the whole string,
		// separators included, as a single participant. The call type must already be set, through
		// CreateSession, the incoming callback or GetCallType.
		if ( this.m_callType == Voip.CallType.CALL_TYPE_CONFERENCE )
		    participantList = participants.split(";");
		else
			participantList = new String[]{participants};
		
		this.m_engine.SetParticipant(m_id, participantList);
		
	}

	/**
	 * Set a reject type when you want to reject a call 
	 * When calling {@link #CallCommand(int)} with {@link Command#REJECT}, this value 
	 * will be used for rejecting the call.
	 * @param newReject - reject Type, see {@link Reject} 
	 */
	public void SetRejectType(int newReject)
	{
		NableLog.i(m_logtag, "SetRejectType");
		// Stored by the engine for this session and applied when REJECT is issued later.
		this.m_engine.SetDenyCode(m_id, newReject);
	}

	/**
	 * Set TransferParticipant with sessionTo and participant
	 * @param sessionTo
	 * @param participant
	 * @return result result - 1: if operating session was successfully done. 0: if operating session was not correctly processed. 
	 */
	public int SetTransferParticipant(Session sessionTo, String participant)
	{
		int result = 0; 
		NableLog.i(m_logtag, "SetTransferParticipant");
		result = m_engine.SetTransferParticipant(m_id, participant);
		
		return result == 0 ? 1 : 0;
	}
	/**
	 * Set TransferSessionInfo with sessiontotransfer
	 * @param sessionToTransfer 
	 * @return result result - 1: if operating session was successfully done. 0: if operating session was not correctly processed. 
	 */
	public int SetTransferSessionInfo(Session sessionToTransfer)
	{
		NableLog.i(m_logtag, "SetTransferSessionInfo");

		// A null target returns 0 without reaching the engine.
		if (sessionToTransfer == null) {
			NableLog.e(m_logtag, "sessionToTransfer is null!");
			return 0;
		}
		int sessionidTo = sessionToTransfer.GetID();
		// Links this session to the target by the target's engine ID only.
		int result = m_engine.SetTransferSessionInfo(m_id, sessionidTo);
		
		return result == 0 ? 1 : 0;
	}
}
