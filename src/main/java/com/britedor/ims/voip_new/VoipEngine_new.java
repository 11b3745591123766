/*
 * Wraps a native VoIP engine library behind a Java singleton that reaches it through a stub. Most
 * public methods pack their arguments into an input Bundle, send it with one operation id through
 * SendInvokeApi, and read the reply from an output Bundle under fixed string keys. getSingleton
 * builds the one instance: it creates the stub, registers _invokeListener and connects to the
 * library by id and name. Events come back through _invokeListener, which sends call-state and
 * media events to the VoipListener_new registered for the event's call type in the shared
 * _listeners vector. An incoming call whose type has no listener is denied on the spot.
 */
package com.britedor.ims.voip_new;

import android.os.Bundle;

import com.britedor.isp.NableLog;
import com.britedor.stub.IStubListener;
import com.britedor.stub.StubApi;
import com.britedor.stub.StubFactory;

import java.util.Vector;

public class VoipEngine_new {
	private static final String LOG_TAG = "VoipEngine_new";
	
	/**
	 * Library id passed to connect and to every invokeApi call; OnInvokeApi logs and drops any
	 * callback that carries a different id.
	 */
	public static final int DLL_ID_VOIP_ENGINE = 2;
	/**
	 * Name of the native library, passed to connect in a one-element array that lines up with the
	 * one-element id array.
	 */
	public static final String DLL_NAME_VOIP_ENGINE = "libVoIPEngine.so";
	
	// return value
	public static final int RET_SUCCESS = 0;
	/**
	 * RET_FAIL is what SendInvokeApi gives when the stub reports failure. RET_INVALID_VALUE is
	 * returned by the config and media setters when they reject an argument locally, before any
	 * invoke.
	 */
	public static final int RET_FAIL = -1;
	public static final int RET_NOT_INIT = -2;
	public static final int RET_NOT_START = -3;
	
	public static final int RET_INVALID_CB = -10;	// invalid call back
	public static final int RET_INVALID_ID = -11;	// invalid call id
	public static final int RET_INVALID_TYPE = -12;	// invalid call type
	public static final int RET_INVALID_VALUE = -13;	// invalid value of parameter
	public static final int RET_NOT_ALLOWED_ENGINE_TYPE = -100;
	public static final int RET_NOT_ALLOWED_CALL_TYPE = -101;
	
	// API OPERATION ID
	private static final int VOIP_API_BASE = 3000;
	
	/**
	 * Operation ids sent to the engine, counted up from 3000; each wrapper method below sends
	 * exactly one of them, and the numbers must match what the library expects.
	 */
	private static final int VOIP_SET_CONFIG_STRING = VOIP_API_BASE;	
	private static final int VOIP_GET_CONFIG_STRING = VOIP_SET_CONFIG_STRING + 1;
	private static final int VOIP_SET_CONFIG_INTEGER = VOIP_SET_CONFIG_STRING + 2;
	private static final int VOIP_GET_CONFIG_INTEGER = VOIP_SET_CONFIG_STRING + 3;
	private static final int VOIP_START = VOIP_SET_CONFIG_STRING + 4;
	private static final int VOIP_STOP = VOIP_SET_CONFIG_STRING + 5;
	private static final int VOIP_CREATE_SESSION = VOIP_SET_CONFIG_STRING + 6;
	private static final int VOIP_GET_CALL_TYPE = VOIP_SET_CONFIG_STRING + 7;
	
	private static final int VOIP_CHECK_SESSION_VALIDITY = VOIP_SET_CONFIG_STRING + 8;
	private static final int VOIP_GET_ENGINE_STATE = VOIP_SET_CONFIG_STRING + 9;
	private static final int VOIP_GET_CALL_STATE = VOIP_SET_CONFIG_STRING + 10;
	private static final int VOIP_SET_URI_SCHEME = VOIP_SET_CONFIG_STRING + 11;
	private static final int VOIP_SET_PARTICIPANT = VOIP_SET_CONFIG_STRING + 12;
	private static final int VOIP_SET_DENY_CODE = VOIP_SET_CONFIG_STRING + 13;
	private static final int VOIP_CALL_COMMAND = VOIP_SET_CONFIG_STRING + 14;
	
	private static final int VOIP_GET_CALL_CMD_ERROR = VOIP_SET_CONFIG_STRING + 15;
	private static final int VOIP_ADD_PARTICIPANT = VOIP_SET_CONFIG_STRING + 16;
	private static final int VOIP_GET_PARTICIPANT_COUNT = VOIP_SET_CONFIG_STRING + 17;
	private static final int VOIP_GET_CALLER = VOIP_SET_CONFIG_STRING + 18;
	private static final int VOIP_GET_ERROR = VOIP_SET_CONFIG_STRING + 19;
	private static final int VOIP_GET_RESPONSE_CODE = VOIP_SET_CONFIG_STRING + 20;
	private static final int VOIP_GET_PARTICIPANTS = VOIP_SET_CONFIG_STRING + 21;
	private static final int VOIP_GET_CHANGED_PARTICIPANT = VOIP_SET_CONFIG_STRING + 22;
	
	private static final int VOIP_SEND_DTMF_INFO = VOIP_SET_CONFIG_STRING + 23;
	private static final int VOIP_SET_MEDIA_INFO = VOIP_SET_CONFIG_STRING + 24;
	private static final int VOIP_GET_CALL_INFO = VOIP_SET_CONFIG_STRING + 25;
	private static final int VOIP_GET_AUDIO_NEGO_INFO = VOIP_SET_CONFIG_STRING + 26;
	private static final int VOIP_GET_VIDEO_NEGO_INFO = VOIP_SET_CONFIG_STRING + 27;
	private static final int VOIP_GET_AUTO_REJECTED_INFO = VOIP_SET_CONFIG_STRING + 28;
	private static final int VOIP_GET_VALID_SESSION_COUNT = VOIP_SET_CONFIG_STRING + 29;
	private static final int VOIP_TERMINATE_ALL_SESSION = VOIP_SET_CONFIG_STRING + 30;
	
	private static final int VOIP_SET_AUDIO_OFFER_TYPE = VOIP_SET_CONFIG_STRING + 31;
	private static final int VOIP_SET_VIDEO_OFFER_TYPE = VOIP_SET_CONFIG_STRING + 32;
	private static final int VOIP_GET_MEDIA_INFO = VOIP_SET_CONFIG_STRING + 33;
	/**
	 * Declared out of numeric order: this is 3038, while SetByeReason uses 3037 and the sprop
	 * setter uses 3039.
	 */
	private static final int VOIP_IS_POSSIBLE_TO_CHANGE_OVER = VOIP_SET_CONFIG_STRING + 38;
	private static final int VOIP_SET_AUDIO_NEGO_PRIORITY = VOIP_SET_CONFIG_STRING + 34;
	private static final int VOIP_SET_VIDEO_NEGO_PRIORITY = VOIP_SET_CONFIG_STRING + 35;
	private static final int VOIP_SET_TRANSFER_PARTICIPANT = VOIP_SET_CONFIG_STRING + 36;

	private static final int VOIP_SET_BYE_REASON = VOIP_SET_CONFIG_STRING + 37;
	private static final int VOIP_SET_SPROP_PARAMETER = VOIP_SET_CONFIG_STRING + 39;
	private static final int VOIP_GET_NEGO_SPROP_PARAMETER = VOIP_SET_CONFIG_STRING + 40;
	private static final int VOIP_SET_TRANSFERSESSIONINFO = VOIP_SET_CONFIG_STRING + 41;
	private static final int VOIP_GET_ALIVE_SESSION_COUNT = VOIP_SET_CONFIG_STRING + 42;
	private static final int VOIP_GET_BYE_RESPONSE_CODE = VOIP_SET_CONFIG_STRING + 43;
	private static final int VOIP_GET_BYE_REASON = VOIP_SET_CONFIG_STRING + 44;

	private static final int VOIP_GET_ALERT_INFO = VOIP_SET_CONFIG_STRING + 45;
	private static final int VOIP_GET_XPICKUPCID = VOIP_SET_CONFIG_STRING + 46;

	private static final int VOIP_GET_CONTACT_HEADER = VOIP_SET_CONFIG_STRING + 47;
	private static final int VOIP_GET_CALL_INFO_HEADER = VOIP_SET_CONFIG_STRING + 48;

	
	// CALLBACK OPERATION ID
	private static final int VOIP_CALLBACK_BASE = 3500;
	/**
	 * Ids the engine uses when it calls back into OnInvokeApi: 3500 for call-state events and 3501
	 * for media events; any other id is only logged.
	 */
	private static final int VOIP_CALLBACK_CALL = VOIP_CALLBACK_BASE;
	private static final int VOIP_CALLBACK_MEDIA = VOIP_CALLBACK_BASE + 1;

	/**
	 * Keys accepted by SetConfigString and GetConfigString. Each method maps a key to its CS_
	 * bundle name in its own switch, so a new key must be added to both switches.
	 */
	public static class ConfigString {
		public static final int UserDomain 			= 1;
		public static final int AcceptContactAudio 	= 2;
		public static final int AcceptContactVideo 	= 3;
		public static final int AcceptContactAV 	= 4;
		public static final int AcceptContactFilterAudio = 5;
		public static final int AcceptContactFilterVideo = 6;
		public static final int AcceptContactFilterAV = 7;
		public static final int SessionUpdateMethod = 8;

		public static final int ConferenceAdhocAudio = 9;
		public static final int ConferenceAdhocVideo = 10;
		public static final int ConferenceAdhocAV = 11;
		public static final int DisplayName = 12;
		public static final int UserAgent   = 13;
	}
	
	/**
	 * Keys for SetConfigInteger and GetConfigInteger, mapped to CI_ bundle names; any other value
	 * is rejected before the engine is called.
	 */
	public static class ConfigInteger {
		public static final int InsertInitialAuth 	= 15;
		public static final int SessionExpireTime	= 16;
		public static final int HoldWithAnyAddress	= 17;
	}

	// call type
	public static class CallType {
		/**
		 * Listener lookup compares a callback's call type with == against the registered type. A
		 * listener added for AudioNormal (17) therefore receives only events tagged 17, not
		 * AVNormal ones.
		 */
		public static final int AudioNormal = 17;
		public static final int VideoNormal = 18;
		public static final int AVNormal = 20;

		public static final int AudioConference = 33;
		public static final int VideoConference = 34;
		public static final int AVConference = 36;
	}
	
	// engine state
	public static class EngineState {
		public static final int Started = 1;
		public static final int Stopped = 2;
	}
	
	// call state
	public static class CallState {
		/**
		 * Values arrive in KEY_CALL_STATE on call callbacks and are returned by GetCallState.
		 * IncomingCall is the only state that OnInvokeApi acts on itself, when no listener matches
		 * the call type.
		 */
		public static final int IncomingCall = 1;
		public static final int Connected = 2;
		public static final int Disconnected = 3;
		public static final int Res180 = 4;
		public static final int Res183 = 5;
		
		public static final int Canceled = 6;	
		
		public static final int SendHoldOnSuccess = 7;
		public static final int SendHoldOnFailed = 8;
		public static final int SendHoldOffSuccess = 9;
		public static final int SendHoldOffFailed = 10;

		public static final int ReceiveHoldOn = 11;
		public static final int ReceiveHoldOff = 12;
		
		public static final int Error = 13;
		
		public static final int AddParticipantSuccess = 14;
		public static final int AddParticipantFail = 15;
		public static final int ConferenceStarted = 16;
		public static final int ConferenceStartingFail = 17;
		
		public static final int ParticipantListReceived = 18;		
		public static final int ParticipantInfoChanged = 19;
		
		public static final int Closed = 20;
		public static final int AutoRejected = 21;
		
		public static final int DtmfSuccess = 22;
		public static final int DtmfFail = 23;
		
		public static final int HookFlashSuccess = 24;
		public static final int HookFlashFail = 25;
		
		public static final int TransferSuccess = 26;
		public static final int TransferFail = 27;
		
		public static final int ReceiveTransferStatus = 28;
		public static final int SendIFrameNeeded = 29;
		
		public static final int Dialing = 30;
		public static final int ChangeOverSuccess = 31;
		public static final int ChangeOverFail = 32;
		
		public static final int IncomingChangeOverRequest = 33;

		public static final int IncomingCallWaiting = 34;
		
		public static final int ManualRejectCallWaitingSuccess = 35;
		public static final int ManualRejectCallWaitingFail = 36;
	}
	
	// call error code
	public static class CallErrorCode {
		/**
		 * Values returned by GetError for a call.
		 */
		public static final int Err_AdapterInit = 1;
		public static final int Err_Refresh = 2;
		public static final int Err_SendSignal = 3;
		public static final int Err_ReceiveCode = 4;
		public static final int Err_TimeOut = 5;
		
		public static final int Err_MediaNego = 6;
	}

	// call cmd error code
	public static class CallCmdErrorCode {
		/**
		 * Values returned by GetCallCmdError for a call.
		 */
		public static final int Err_InvalidCommand = 1;
		public static final int Err_AdapterNotInit = 2;
		public static final int Err_AliveSession = 3;
		public static final int Err_NotAliveSession = 4;
		public static final int Err_EmptyCallee = 5;
		public static final int Err_OnAccept = 6;
		public static final int Err_MediaInfo = 7;
		public static final int Err_InvalidCallState = 8;
		public static final int Err_Internal = 9;
		public static final int Err_NotRegistered = 10;
		public static final int Err_SendHoldOnFail = 11;
		public static final int Err_SendHoldOffFail = 12;
		public static final int Err_SendTransferFail = 13;
		public static final int Err_Etc = 14;
	}
	
	// participants state
	public static class ParticipantState {
		/**
		 * Values expected in ParticipantInfo.state as filled by GetParticipants and
		 * GetChangedParticipant.
		 */
		public static final int Connected = 1;
		public static final int Disconnected = 2;
		public static final int Alerting = 3;
		public static final int Busy = 4;
		public static final int Waiting = 5;
		public static final int Ringing = 6;
		public static final int Connect_Fail = 7;
	}
	
	public static class DtmfTypes {
		/**
		 * Values for MediaInfo.dtmf_type.
		 */
		public static final int DTMF_TONE 			= 0;
		public static final int DTMF_2833			= 101;	// dynamic value (> 96)
	}
	
	public static class Codec {
		/**
		 * Each codec is a distinct single bit, so several can be combined with |; for example
		 * AUDIO_G711u | AUDIO_AMR_WB is 1 + 256 = 257.
		 */
		public static final int AUDIO_G711u		= 1 << 0;
		public static final int AUDIO_G711a		= 1 << 1;
		public static final int AUDIO_G722		= 1 << 2;
		public static final int AUDIO_G723		= 1 << 3;
		public static final int AUDIO_G729		= 1 << 4;
		public static final int AUDIO_G7291		= 1 << 5;
		public static final int AUDIO_IPMR		= 1 << 6;
		public static final int AUDIO_AMR_NB	= 1 << 7;
		public static final int AUDIO_AMR_WB	= 1 << 8;
		public static final int AUDIO_EVRC		= 1 << 9;
		
		public static final int VIDEO_H263		= 1 << 10;
		public static final int VIDEO_MP4V		= 1 << 11;
		public static final int VIDEO_H264_VGA	= 1 << 12;
		public static final int VIDEO_H264_QVGA = 1 << 14;
	}

	public static class UriScheme {
		/**
		 * Values passed to SetUriScheme.
		 */
		public static final int SIP = 1;
		public static final int TEL = 2;
	}

	public static class DenyCode {
		/**
		 * SIP response status codes passed to SetDenyCode. OnInvokeApi uses NotAvailable (480)
		 * when it denies an incoming call that has no listener.
		 */
		public static final int Decline 		= 603;
		public static final int NotAvailable 	= 480;
		public static final int BusyHere 		= 486;
		public static final int TimeOut 		= 408;
		
		public static final int UnsupportedMediaType 	= 415;
	
	}
	public static class CallCommand {
		/**
		 * Command values sent by CallCommand; the engine receives them unchanged under
		 * KEY_CALL_COMMAND.
		 */
		public static final int DialUp 			= 1;	// outgoing call
		public static final int Answer 			= 2;	// only for incoming call
		public static final int Deny 			= 3;	// only for incoming call
		public static final int HangUp 			= 4;
		public static final int HoldOn 			= 5;
		
		public static final int HoldOff 		= 6;
		public static final int AddParticipant 	= 7;
		public static final int Ringing 		= 8;	// only for incoming call
		public static final int HookFlash 		= 9;
		
		public static final int BlindTransfer 	= 10;
		public static final int AttendedTransfer = 11;
		
		public static final int RequestChangeOver = 12;
		public static final int AcceptChangeOver = 13;
		public static final int RejectChangeOver = 14;

		public static final int AcceptCallWaiting	= 15;
		public static final int AutoRejectCallWaiting = 16;
		public static final int ManualRejectCallWaiting = 17;
	}
	
	public static class CallInfo {
		/**
		 * Selectors for the type argument of GetCallInfo.
		 */
		public static final int ResponseBody 	= 1;
		public static final int ResponseReason 	= 2;
		public static final int ResponseSvcInfo = 3;
		public static final int Reason			= 4;
	}
		
	
	public static class OfferType {
		/**
		 * Values for SetAuioOfferType and SetVideoOfferType.
		 */
		public static final int SendRecv 		= 0;
		public static final int SendOnly 		= 1;
		public static final int RecvOnly 		= 2;
		public static final int Inactive 		= 4;
		public static final int None 			= 5;
	}

	public static class NegoPriority {
		/**
		 * Values for SetAudioNegoPriority and SetVideoNegoPriority.
		 */
		public static final int Offer 			= 1;
		public static final int Answer 			= 2;
	}
	
	/* 
	 * Below function is singleton pattern.
	 * Please do not create instance by "new" operation.
	 * 
	 */
	private StubApi _stub = null;	
	
	/**
	 * Created lazily on first use. The static synchronized getter stops two threads from both
	 * running the constructor.
	 */
	private static VoipEngine_new _singleton = null;
	
	/**
	 * The first call runs the private constructor, which creates the stub and connects it. Later
	 * calls return the same instance.
	 */
	public synchronized static VoipEngine_new getSingleton() {
		if( _singleton == null ) {			
			_singleton = new VoipEngine_new();
			
		}
		
		return _singleton;
	}
	
	/**
	 * Holds one node per call type, each with the listener for that type. AddListener,
	 * RemoveListener and the call-state lookup all synchronize on this vector itself.
	 */
	private Vector<ListenerNode> _listeners = null;
	
	private VoipEngine_new(){
		// _invokeListener is set by a field initializer, so it is already non-null when it is
		// registered here.
		_stub = StubFactory.createStub();
		_stub.addStubListener(_invokeListener);
		
		// Connects only if the stub is not already connected. A failed connect is only logged, and
		// the instance is still created and returned.
		if( _stub.isConnect() == false ) {
			int ret = _stub.connect("VoipEngine_new", "", "", new int[] {DLL_ID_VOIP_ENGINE}, new String[] {DLL_NAME_VOIP_ENGINE});
			if( ret != RET_SUCCESS ) {
				NableLog.e(LOG_TAG, "_stubBase.Connect() fail, ret:" + ret);
			}
		}
				
		// The vector is created only after the stub listener has been registered and connected; a
		// callback arriving before this line sees null, which OnInvokeApi checks for.
		if( _listeners == null ) _listeners = new Vector<ListenerNode>();
	}
	
	/**
	 * Keeps at most one listener per call type: registering a second listener for the same type
	 * replaces the first and logs a warning. A null listener is ignored, so the callback paths can
	 * call a node's listener without a null check.
	 */
	public void AddListener(int call_type, VoipListener_new listener) {
		if( listener == null )	return;
		
		synchronized (_listeners) {
			int count = _listeners.size();
			for( int i = 0; i < count ; i++ ) {
				if( _listeners.get(i).call_type == call_type ) {
					NableLog.w(LOG_TAG, "listener is changed: type=" + call_type);
					_listeners.get(i).listener = listener;
					return;
				}
			}
			
			// No node exists for this type yet, so a new one is appended.
			ListenerNode node = new ListenerNode();
			node.call_type = call_type;
			node.listener = listener;
			_listeners.add(node);
		}
	}
	
	/**
	 * Removes every node holding this listener, because the same listener can be registered for
	 * several call types. Matching uses equals, not identity.
	 */
	public void RemoveListener(VoipListener_new listener) {
		synchronized (_listeners) {
			if( listener == null )	return;
			if( _listeners == null ) return;
			
			int count = _listeners.size();
			for(int i = 0 ; i < count ; i++){
				if( _listeners.get(i).listener.equals(listener) ) {
					NableLog.w(LOG_TAG, "listener is removed: type=" + _listeners.get(i).call_type);
					_listeners.remove(i);
					// After remove(i) the next node shifts down to index i, so i and count step
					// back and the loop checks that index again. Example: with nodes [A,B,B], B is
					// removed at 1, the other B moves to 1, i comes back to 1 with count 2, and it
					// is removed too, leaving [A].
					i--;
					count--;
				}
			}
		}
	}
	
	/**
	 * Pairs a call type with its listener. AddListener overwrites the listener field in place when
	 * a type is registered again.
	 */
	private class ListenerNode {
		public int call_type;
		public VoipListener_new listener;
	}
	
	/**
	 * Receives each callback from the stub and dispatches it by operation id. Call-state events go
	 * to the single listener for the call type; media events go to listeners found in a copy of
	 * the list.
	 */
	private IStubListener _invokeListener = new IStubListener() {					
		@Override
		public void OnInvokeApi(int dll_id, int op, int requestid, Bundle input, Bundle output) {
			if( dll_id != DLL_ID_VOIP_ENGINE ) {
				NableLog.e(LOG_TAG, String.format("Bad dll id:%d, expected :%d", dll_id, DLL_ID_VOIP_ENGINE));
				return;
			}
			
			// This check reads _listeners without taking its lock, while
			// AddListener and RemoveListener change it under the lock.
			if( _listeners  == null || _listeners.size() == 0 ) {
				NableLog.w(LOG_TAG, "_listeners is empty");
				return;
			}
			
			// The input bundle carries the call id, the call type and the event data under the
			// same KEY_ names the API methods use.
			switch (op) {
				case VOIP_CALLBACK_CALL:
					{
						// Bundle.getInt returns 0 for a missing key, so an event without
						// KEY_CALL_STATE arrives with state 0.
						int call_id = input.getInt("KEY_CALL_ID");
						int call_type = input.getInt("KEY_CALL_TYPE");
						int state = input.getInt("KEY_CALL_STATE");
						
						int i = 0;
						int count;
						VoipListener_new target = null;
						// Only the lookup holds the lock. The listener is called after the lock is
						// released, so threads adding or removing listeners are not held up while
						// the callback runs.
						synchronized (_listeners) {
							count = _listeners.size();
							NableLog.d(LOG_TAG, "There is(are) " + count + " listener(s)");
							for ( i = 0; i < count ; i++) {
								if( _listeners.get(i).call_type == call_type) {
									target = _listeners.get(i).listener;
									break;
								}
							}
						}
						// At most one listener is called, since AddListener keeps one node per
						// call type.
						if( target != null ) target.CallStateCallback(call_id, call_type, state);
						
						// nobody handles this call type: reject the incoming call
						if( state == CallState.IncomingCall && i == count) {
							NableLog.w(LOG_TAG, "No Listener was added which can receive " + "call_type(" + call_type + ") event!");
							// The deny code is set first, so the engine holds 480 NotAvailable for
							// this call when the Deny command is issued. Both calls run
							// synchronously on the callback thread.
							SetDenyCode(call_id, DenyCode.NotAvailable);
							CallCommand(call_id, CallCommand.Deny);							
						}
						
						break;
					}
				case VOIP_CALLBACK_MEDIA:
					{
						int call_id = input.getInt("KEY_CALL_ID");
						int call_type = input.getInt("KEY_CALL_TYPE");
						int media_type = input.getInt("KEY_MEDIA_TYPE");
						int changed = input.getInt("KEY_MEDIA_CHANGED");
						
						boolean is_audio = false;
						boolean is_video = false;
						
						// low nibble flags audio, high nibble flags video
						if( (media_type & 0xf) == 1 ) is_audio = true;
						if( (media_type & 0xf0) == 16 ) is_video  = true;
					
						int i = 0;
						// The loop runs over a copy, so listener calls are not affected if
						// AddListener or RemoveListener change the original meanwhile.
						Vector<ListenerNode> nodes = new Vector<ListenerNode>(_listeners);
						int count = nodes.size();
						NableLog.d(LOG_TAG, "There is(are) " + count + " listener(s)");
						for ( i = 0; i < count ; i++) {
							if( nodes.get(i).call_type == call_type) {
								// changed arrives as an int and only 1 is passed on as true. The
								// loop does not stop at the first match, but AddListener leaves at
								// most one node per type.
								nodes.get(i).listener.MediaCallback(call_id, call_type, is_audio, is_video, (changed == 1) );								
							}
						}
					}
					break;
				default:
					NableLog.e(LOG_TAG, "Unknown callback id:" + op);
			}
			
		}

		@Override
		public void OnClose() {
		}
	};
	
	
	/**
	 * Asks the engine for a new session of the given call type and returns the call id that the
	 * per-call methods take. If the invoke throws, out stays empty and the method returns 0,
	 * Bundle.getInt's default.
	 */
	public int CreateSession (int call_type) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		in.putInt("KEY_CALL_TYPE", call_type);
		
		try {
			SendInvokeApi(VOIP_CREATE_SESSION, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		return out.getInt("KEY_CALL_ID");
	}
	
	/**
	 * Sends a UriScheme value for the call and returns the engine's R_RETURN from the reply.
	 */
	public int SetUriScheme (int call_id, int uri_scheme) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
				
		in.putInt("KEY_CALL_ID", call_id);
		in.putInt("KEY_CALL_URI_SCHEME", uri_scheme);
		try {
			SendInvokeApi(VOIP_SET_URI_SCHEME, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		return out.getInt("R_RETURN");
	}

	public boolean CheckSessionValidity(int call_id) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
				
		in.putInt("KEY_CALL_ID", call_id);
		try {
			SendInvokeApi(VOIP_CHECK_SESSION_VALIDITY, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		int validity = out.getInt("KEY_CALL_VALIDITY");
		// Only a reported value of 1 counts as valid. A 0, any other number or a missing key, as
		// after a thrown invoke, gives false.
		return (validity == 1) ? true : false;
	}
	
	/**
	 * Returns the CallType code the engine holds for the call id, or 0 if the reply lacks it.
	 */
	public int GetCallType( int call_id ) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		in.putInt("KEY_CALL_ID", call_id);
		try {
			SendInvokeApi(VOIP_GET_CALL_TYPE, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		return out.getInt("KEY_CALL_TYPE");
	}
	
	/**
	 * Returns an EngineState value (1 started, 2 stopped), or 0 if the reply lacks the key.
	 */
	public int GetEngineState() {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		try {
			SendInvokeApi(VOIP_GET_ENGINE_STATE, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		return out.getInt("KEY_ENGINE_STATE");
	}
	
	/**
	 * Returns the current CallState value for the call.
	 */
	public int GetCallState(int call_id) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
				
		in.putInt("KEY_CALL_ID", call_id);
		try {
			SendInvokeApi(VOIP_GET_CALL_STATE, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		return out.getInt("KEY_CALL_STATE");
	}
	
	/**
	 * Maps the public key to its CS_ name and sends the value stored under that name, so the
	 * bundle key itself tells the engine which setting is meant. Example:
	 * SetConfigString(ConfigString.DisplayName, v) sends {CS_DISPLAY_NAME: v}. An unknown key
	 * returns RET_INVALID_VALUE (-13) without calling the engine.
	 */
	public int SetConfigString( int key, String value ) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		String str_key = null;
		
		switch(key) {
		case ConfigString.UserDomain: str_key = "CS_USER_DOMAIN"; break;
		case ConfigString.AcceptContactAudio: str_key = "CS_ACCEPT_CONTACT_AUDIO"; break;
		case ConfigString.AcceptContactVideo: str_key = "CS_ACCEPT_CONTACT_VIDEO"; break;
		case ConfigString.AcceptContactAV: str_key = "CS_ACCEPT_CONTACT_AV"; break;
		case ConfigString.AcceptContactFilterAudio: str_key = "CS_ACCEPT_CONTACT_FILTER_AUDIO"; break;
		case ConfigString.AcceptContactFilterVideo: str_key = "CS_ACCEPT_CONTACT_FILTER_VIDEO"; break;
		case ConfigString.AcceptContactFilterAV: str_key = "CS_ACCEPT_CONTACT_FILTER_AV"; break;
		case ConfigString.SessionUpdateMethod: str_key = "CS_SESSION_UPDATE_METHOD"; break;
		case ConfigString.ConferenceAdhocAudio: str_key = "CS_CONFERENCE_ADHOC_AUDIO"; break;
		case ConfigString.ConferenceAdhocVideo: str_key = "CS_CONFERENCE_ADHOC_VIDEO"; break;
		case ConfigString.ConferenceAdhocAV: str_key = "CS_CONFERENCE_ADHOC_AV"; break;
		case ConfigString.DisplayName: str_key = "CS_DISPLAY_NAME"; break;
		case ConfigString.UserAgent: str_key = "CS_USER_AGENT"; break;
				
		default:
			NableLog.e(LOG_TAG, "Unknown config key:" + key);
			return RET_INVALID_VALUE;
		}
		
		in.putString(str_key, value);
		try {
			SendInvokeApi(VOIP_SET_CONFIG_STRING, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG,  e.toString());
		}
		return out.getInt("R_RETURN");
	}
	
	/**
	 * An unknown key returns an empty string without calling the engine. A known key whose reply
	 * lacks the value returns null from getString.
	 */
	public String GetConfigString( int key ) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		String str_key = null;

		switch(key) {
		case ConfigString.UserDomain: str_key = "CS_USER_DOMAIN"; break;
		case ConfigString.AcceptContactAudio: str_key = "CS_ACCEPT_CONTACT_AUDIO"; break;
		case ConfigString.AcceptContactVideo: str_key = "CS_ACCEPT_CONTACT_VIDEO"; break;
		case ConfigString.AcceptContactAV: str_key = "CS_ACCEPT_CONTACT_AV"; break;
		case ConfigString.AcceptContactFilterAudio: str_key = "CS_ACCEPT_CONTACT_FILTER_AUDIO"; break;
		case ConfigString.AcceptContactFilterVideo: str_key = "CS_ACCEPT_CONTACT_FILTER_VIDEO"; break;
		case ConfigString.AcceptContactFilterAV: str_key = "CS_ACCEPT_CONTACT_FILTER_AV"; break;
		case ConfigString.SessionUpdateMethod: str_key = "CS_SESSION_UPDATE_METHOD"; break;
		case ConfigString.ConferenceAdhocAudio: str_key = "CS_CONFERENCE_ADHOC_AUDIO"; break;
		case ConfigString.ConferenceAdhocVideo: str_key = "CS_CONFERENCE_ADHOC_VIDEO"; break;
		case ConfigString.ConferenceAdhocAV: str_key = "CS_CONFERENCE_ADHOC_AV"; break;
		case ConfigString.DisplayName:  str_key = "CS_DISPLAY_NAME"; break;
		case ConfigString.UserAgent: str_key = "CS_USER_AGENT"; break;
			
		default:
			NableLog.e(LOG_TAG, "Unknown config key:" + key);
			return "";
		}
		
		// Unlike the setter, the request carries the CS_ name as the value of CONFIG_KEY, and the
		// answer is read back under that same CS_ name.
		in.putString("CONFIG_KEY", str_key);
		try {
			SendInvokeApi(VOIP_GET_CONFIG_STRING, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG,  e.toString());
		}
		
		return out.getString(str_key);
	}
	
	/**
	 * Same scheme as SetConfigString, with CI_ names and an int value. An unknown key returns
	 * RET_INVALID_VALUE before any invoke.
	 */
	public int SetConfigInteger( int key, int value ) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
				
		String str_key = null;
		
		switch(key) {
		case ConfigInteger.InsertInitialAuth: str_key = "CI_INSERT_INITIAL_AUTH"; break;
		case ConfigInteger.SessionExpireTime: str_key = "CI_SESSION_EXPIRE_TIME"; break;
		case ConfigInteger.HoldWithAnyAddress: str_key = "CI_HOLD_WITH_ANY_ADDRESS"; break;		
		default:
			NableLog.e(LOG_TAG, "Unknown config key:" + key);
			return RET_INVALID_VALUE;
		}
		
		in.putInt(str_key, value);
		try {
			SendInvokeApi(VOIP_SET_CONFIG_INTEGER, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		return out.getInt("R_RETURN");
	}
	
	/**
	 * Sends the CI_ name under CONFIG_KEY and reads the int answer under that name. An unknown key
	 * returns -123456 instead of one of the RET_ codes, without calling the engine.
	 */
	public int GetConfigInteger( int key ) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();

		String str_key = null;
		
		switch(key) {
		case ConfigInteger.InsertInitialAuth: str_key = "CI_INSERT_INITIAL_AUTH"; break;
		case ConfigInteger.SessionExpireTime: str_key = "CI_SESSION_EXPIRE_TIME"; break;
		case ConfigInteger.HoldWithAnyAddress: str_key = "CI_HOLD_WITH_ANY_ADDRESS"; break;
		default:
			NableLog.e(LOG_TAG, "Unknown config key:" + key);
			return -123456;
		}
		
		in.putString("CONFIG_KEY", str_key);
		try {
			SendInvokeApi(VOIP_GET_CONFIG_INTEGER, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		return out.getInt(str_key);
	}
	
	/**
	 * A failed or throwing invoke returns RET_FAIL without reading the reply. Otherwise the
	 * engine's R_RETURN is returned.
	 */
	public int Start() {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		try {
			if( SendInvokeApi(VOIP_START, in, out) != RET_SUCCESS ) return RET_FAIL;
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
			return RET_FAIL;
		}
		
		return out.getInt("R_RETURN");		
	}
	
	/**
	 * Stops the engine and returns R_RETURN from the reply. The invoke result is not checked here.
	 */
	public int Stop() {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		try {
			SendInvokeApi(VOIP_STOP, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		return out.getInt("R_RETURN");
	}
	
	/**
	 * Sends a CallCommand value for the call. If the invoke fails or throws it returns RET_FAIL;
	 * otherwise it returns the engine's R_RETURN. OnInvokeApi also calls this on the callback
	 * thread to deny unhandled incoming calls.
	 */
	public int CallCommand( int call_id, int command) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
				
		in.putInt("KEY_CALL_ID", call_id);
		in.putInt("KEY_CALL_COMMAND", command);
		try {
			if( SendInvokeApi(VOIP_CALL_COMMAND, in, out) != RET_SUCCESS ) return RET_FAIL;
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
			return RET_FAIL;
		}
		
		return out.getInt("R_RETURN");
	}
	
	/**
	 * Passes the numbers for the call as a string array under KEY_CALL_PARTICIPANT, the same key
	 * and shape AddParticipant uses, but with a different operation.
	 */
	public int SetParticipant(int call_id, String[] number) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		in.putInt("KEY_CALL_ID", call_id);
		in.putStringArray("KEY_CALL_PARTICIPANT", number);
		try {
			SendInvokeApi(VOIP_SET_PARTICIPANT, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		return out.getInt("R_RETURN");		
	}

	/**
	 * Sends a DenyCode value for the call. OnInvokeApi calls this just before CallCommand with
	 * Deny.
	 */
	public int SetDenyCode(int call_id, int denyCode) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		in.putInt("KEY_CALL_ID", call_id);
		in.putInt("KEY_CALL_DENY_CODE", denyCode);
		try {
			SendInvokeApi(VOIP_SET_DENY_CODE, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		return out.getInt("R_RETURN");		
	}

	/**
	 * Returns a CallCmdErrorCode value for the call.
	 */
	public int GetCallCmdError(int call_id) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		in.putInt("KEY_CALL_ID", call_id);
		try {
			SendInvokeApi(VOIP_GET_CALL_CMD_ERROR, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		return out.getInt("KEY_CALL_CMD_ERROR");
	}
	
	/**
	 * A failed invoke returns RET_FAIL here rather than reading the reply, unlike SetParticipant.
	 */
	public int AddParticipant( int call_id, String[] number ) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		in.putInt("KEY_CALL_ID", call_id);
		in.putStringArray("KEY_CALL_PARTICIPANT", number);
		try {
			if( SendInvokeApi(VOIP_ADD_PARTICIPANT, in, out) != RET_SUCCESS ) return RET_FAIL;
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
			return RET_FAIL;
		}
		
		return out.getInt("R_RETURN");		
	}
	
	/**
	 * Returns the engine's participant count for the call, or 0 if the reply lacks it.
	 */
	public int GetParticipantCount( int call_id ) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		in.putInt("KEY_CALL_ID", call_id);
		try {
			SendInvokeApi(VOIP_GET_PARTICIPANT_COUNT, in, out);
		} catch ( Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		return out.getInt("KEY_CALL_PARTICIPANT_COUNT");
	}
	
	public int SendDtmfInfo( int call_id, char dtmf ) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		in.putInt("KEY_CALL_ID", call_id);
		// The digit goes as a one-character string; for example '#' becomes the string "#".
		in.putString("KEY_DTMF_DIGIT", String.valueOf(dtmf));
		try {
			if( SendInvokeApi(VOIP_SEND_DTMF_INFO, in, out) != RET_SUCCESS ) return RET_FAIL;
		} catch ( Exception e) {
			NableLog.e(LOG_TAG, e.toString());
			return RET_FAIL;
		}
		
		return out.getInt("R_RETURN");
	}
	
	/**
	 * Returns the caller string from the reply, or null if the key is missing.
	 */
	public String GetCaller( int call_id ) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		in.putInt("KEY_CALL_ID", call_id);
		
		try {
			SendInvokeApi(VOIP_GET_CALLER, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		return out.getString("KEY_CALL_CALLER");
	}
	
	/**
	 * Returns a CallErrorCode value for the call.
	 */
	public int GetError( int call_id ) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
				
		in.putInt("KEY_CALL_ID", call_id);
		try {
			SendInvokeApi(VOIP_GET_ERROR, in, out);
		} catch ( Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		return out.getInt("KEY_CALL_ERROR_CODE");		
	}
	
	public int GetResponseCode( int call_id ) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
				
		in.putInt("KEY_CALL_ID", call_id);
		try {
			SendInvokeApi(VOIP_GET_RESPONSE_CODE, in, out);
		} catch ( Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		return out.getInt("KEY_CALL_RESPONSE_CODE");
	}
	
	/**
	 * Fetches one participant by index, with one invoke per call. If the reply lacks the keys,
	 * number is null and state is 0, which is not a ParticipantState value.
	 */
	public ParticipantInfo GetParticipants( int call_id, int index ) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		in.putInt("KEY_CALL_ID", call_id);
		in.putInt("KEY_CALL_PARTICIPANT_INDEX", index);
		try {
			SendInvokeApi(VOIP_GET_PARTICIPANTS, in, out);
		} catch ( Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		ParticipantInfo info = new ParticipantInfo();
		info.number = out.getString("KEY_CALL_PARTICIPANT");
		info.state = out.getInt("KEY_CALL_PARTICIPANT_STATE"); 
		
		return info;
	}
	
	/**
	 * Builds the same record as GetParticipants, but without an index, from a separate operation.
	 */
	public ParticipantInfo GetChangedParticipant( int call_id ) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();

		in.putInt("KEY_CALL_ID", call_id);
		try {
			SendInvokeApi(VOIP_GET_CHANGED_PARTICIPANT, in, out);
		} catch ( Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		ParticipantInfo info = new ParticipantInfo();
		info.number = out.getString("KEY_CALL_PARTICIPANT");
		info.state = out.getInt("KEY_CALL_PARTICIPANT_STATE"); 
		
		return info;
	}

	/**
	 * Sends one transfer target string under KEY_CALL_PARTICIPANT. A failed or throwing invoke
	 * returns RET_FAIL.
	 */
	public int SetTransferParticipant(int call_id, String participant) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		in.putInt("KEY_CALL_ID", call_id);
		in.putString("KEY_CALL_PARTICIPANT", participant);
		try {
			if( SendInvokeApi(VOIP_SET_TRANSFER_PARTICIPANT, in, out) != RET_SUCCESS ) return RET_FAIL;
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
			return RET_FAIL;
		}
		
		return out.getInt("R_RETURN");		
	}
	
	/**
	 * Holds media settings per call type. As a non-static inner class it needs an engine instance
	 * to create, for example getSingleton().new MediaInfo().
	 */
	public class MediaInfo {
		public int call_type;
		public int min_port;
		public int max_port;
		public int dtmf_type;
		public int[] codec_list;
		public int srtp;
	}	
	
	/**
	 * Rejects a null record or a null codec list with RET_INVALID_VALUE before calling the engine.
	 * Codec entries are sent as decimal strings, so {1, 256} goes out as {"1", "256"}.
	 */
	public int SetMediaInfo ( MediaInfo mda  ) {		
		if( mda == null ) {
			NableLog.e(LOG_TAG, "mda is null");
			return RET_INVALID_VALUE;
		}
		
		if( mda.codec_list == null ) {
			NableLog.e(LOG_TAG, "codec_list is null");
			return RET_INVALID_VALUE;
		}
		
		String codec_string[] = new String[mda.codec_list.length];
		for( int i = 0; i < mda.codec_list.length; i++ ) {
			codec_string[i] = String.valueOf(mda.codec_list[i]);
		}
		Bundle in = new Bundle();
		Bundle out = new Bundle();

		in.putInt("KEY_CALL_TYPE", mda.call_type);
		in.putInt("KEY_MEDIA_MIN_PORT", mda.min_port);
		in.putInt("KEY_MEDIA_MAX_PORT", mda.max_port);
		in.putInt("KEY_MEDIA_DTMF_TYPE", mda.dtmf_type);
		in.putStringArray("KEY_MEDIA_CODEC_INDEX", codec_string);
		in.putInt("KEY_MEDIA_SRTP", mda.srtp );
		try {
			SendInvokeApi(VOIP_SET_MEDIA_INFO, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
	
		return out.getInt("R_RETURN");
	}
	
	/**
	 * Builds a MediaInfo from the reply. call_type is copied from the argument, not read from the
	 * engine.
	 */
	public MediaInfo GetMediaInfo( int call_type ) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();

		in.putInt("KEY_CALL_TYPE", call_type);
		try {
			SendInvokeApi(VOIP_GET_MEDIA_INFO, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
	
		MediaInfo mda = new MediaInfo();
		mda.call_type = call_type;
		mda.min_port = out.getInt("KEY_MEDIA_MIN_PORT");
		mda.max_port = out.getInt("KEY_MEDIA_MAX_PORT");
		mda.dtmf_type = out.getInt("KEY_MEDIA_DTMF_TYPE");
		mda.srtp = out.getInt("KEY_MEDIA_SRTP");
				
		String[] copy = out.getStringArray("KEY_MEDIA_CODEC_INDEX");
		// An empty entry becomes -1, and a reply with no codec array gives the single entry {-1}.
		// codec_list is therefore never null when this method returns.
		if( copy != null ) {
			mda.codec_list = new int[copy.length];
			for( int i = 0 ; i < copy.length; i++) {
				if( copy[i].length() > 0 ) {
					mda.codec_list[i] = Integer.parseInt(copy[i]);
				}
				else {
					mda.codec_list[i] = -1;
				}
			}
		}
		else {
			mda.codec_list = new int[1];
			mda.codec_list[0] = -1;
		}
	
		return mda;
	}
	
	/**
	 * Returns one text item for the call, chosen by a CallInfo value, or null if the reply lacks
	 * it.
	 */
	public String GetCallInfo(int call_id, int type) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		in.putInt("KEY_CALL_ID", call_id);
		in.putInt("KEY_CALL_INFO_TYPE", type);
		try {
			SendInvokeApi(VOIP_GET_CALL_INFO, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		return out.getString("KEY_CALL_INFO");		
	}

	/**
	 * Negotiated audio parameters filled by GetAudioNegoInfo. Like MediaInfo, it is an inner class
	 * and needs an engine instance to create.
	 */
	public class AudioNegoInfo {
		public int pt;
		public int ptime;
		public int srcPort;
		public int dstPort;
		public String srcIp;
		public String dstIp;
		public int dtmf;
		public int startTx;
		public int startRx;
		public int dtmfSampling;
		public int srtpTag;
		public String srtpLocalKey;
		public String srtpRemoteKey;
		public int srtpCrypto;

		public int codec; 
	}
	
	public AudioNegoInfo GetAudioNegoInfo(int call_id) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		in.putInt("KEY_CALL_ID", call_id);
		try {
			SendInvokeApi(VOIP_GET_AUDIO_NEGO_INFO, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		// Missing int keys read as 0. The IP strings stay null when absent, but the SRTP key
		// strings below are replaced with empty strings.
		AudioNegoInfo itemT = new AudioNegoInfo();
		itemT.pt = out.getInt("KEY_AUDIO_PT");
		itemT.ptime = out.getInt("KEY_AUDIO_PTIME");
		itemT.srcPort = out.getInt("KEY_AUDIO_SRC_PORT");
		itemT.dstPort = out.getInt("KEY_AUDIO_DST_PORT");
		itemT.srcIp = out.getString("KEY_AUDIO_SRC_IP");
		itemT.dstIp = out.getString("KEY_AUDIO_DST_IP");
		itemT.dtmf = out.getInt("KEY_AUDIO_DTMF");
		itemT.dtmfSampling = out.getInt("KEY_AUDIO_DTMF_SAMPLING");
		itemT.startTx = out.getInt("KEY_AUDIO_START_TX");
		itemT.startRx = out.getInt("KEY_AUDIO_START_RX");

		itemT.srtpTag = out.getInt(KEY_AUDIO_SRTP_TAG);
		itemT.srtpLocalKey = out.getString(KEY_AUDIO_SRTP_LOCAL_KEY);
		if(itemT.srtpLocalKey == null)			
			itemT.srtpLocalKey = "";			
		itemT.srtpRemoteKey = out.getString(KEY_AUDIO_SRTP_REMOTE_KEY);
		if(itemT.srtpRemoteKey == null)			
			itemT.srtpRemoteKey = "";	
		itemT.srtpCrypto = out.getInt(KEY_AUDIO_SRTP_CRYPTO);

		itemT.codec = out.getInt("KEY_AUDIO_CODEC");
		
		return itemT;
	}
	
	/**
	 * Negotiated video parameters filled by GetVideoNegoInfo; it is an inner class, like
	 * MediaInfo.
	 */
	public class VideoNegoInfo {
		public int pt;
		public int width;
		public int height;
		public int frameRate;
		public int  bitRate;
		public int srcPort;
		public int dstPort;
		public String srcIp;
		public String dstIp;
		public int codec;
		public int startTx;
		public int startRx;
	}

	
	public VideoNegoInfo GetVideoNegoInfo(int call_id) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		in.putInt("KEY_CALL_ID", call_id);
		try {
			SendInvokeApi(VOIP_GET_VIDEO_NEGO_INFO, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		VideoNegoInfo itemT = new VideoNegoInfo();
		itemT.pt = out.getInt("KEY_VIDEO_PT");
		itemT.width = out.getInt("KEY_VIDEO_WIDTH");
		itemT.height = out.getInt("KEY_VIDEO_HEIGHT");
		itemT.frameRate = out.getInt("KEY_VIDEO_FRAME_RATE");
		itemT.bitRate = out.getInt("KEY_VIDEO_BIT_RATE");
		itemT.srcPort = out.getInt("KEY_VIDEO_SRC_PORT");
		itemT.dstPort = out.getInt("KEY_VIDEO_DST_PORT");
		// Both video IPs fall back to an empty string when the reply lacks them.
		itemT.srcIp = out.getString("KEY_VIDEO_SRC_IP");
			if(itemT.srcIp == null)			
				itemT.srcIp = "";			
		itemT.dstIp = out.getString("KEY_VIDEO_DST_IP");
			if(itemT.dstIp == null)			
				itemT.dstIp = "";
		itemT.startTx = out.getInt("KEY_VIDEO_START_TX");
		itemT.startRx = out.getInt("KEY_VIDEO_START_RX");
		itemT.codec = out.getInt("KEY_VIDEO_CODEC");
		
		return itemT;
	}
	
	/**
	 * Filled by GetAutoRejectedInfo. rejectedCode comes from the same KEY_CALL_RESPONSE_CODE key
	 * that GetResponseCode reads.
	 */
	public class AutoRejectedInfo {
		public int callType;
		public int rejectedCode;
		public String participant;
	}
	
	public AutoRejectedInfo GetAutoRejectedInfo(int call_id) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		in.putInt("KEY_CALL_ID", call_id);
		try {
			SendInvokeApi(VOIP_GET_AUTO_REJECTED_INFO, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		AutoRejectedInfo itemT = new AutoRejectedInfo();
		itemT.callType = out.getInt("KEY_CALL_TYPE");
		itemT.rejectedCode = out.getInt("KEY_CALL_RESPONSE_CODE");
		itemT.participant = out.getString("KEY_CALL_PARTICIPANT");
				
		return itemT;
	}

	/**
	 * Reads KEY_CALL_SESSION_COUNT, the same key GetAliveSessionCount reads; the two methods
	 * differ only in the operation id they send.
	 */
	public int GetValidSessionCount() {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		try {
			SendInvokeApi(VOIP_GET_VALID_SESSION_COUNT, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		return out.getInt("KEY_CALL_SESSION_COUNT");
	}

	/**
	 * Ends the engine's sessions with a single invoke and returns R_RETURN.
	 */
	public int TerminateAllSession() {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		try {
			SendInvokeApi(VOIP_TERMINATE_ALL_SESSION, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		return out.getInt("R_RETURN");		
	}

	/**
	 * No call id is sent, so the offer type is an engine-wide setting. Nothing is returned, so a
	 * failure shows up only in the log.
	 */
	public void SetAuioOfferType(int offerType) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		in.putInt("KEY_AUDIO_OFFER_TYPE", offerType);
		try {
			SendInvokeApi(VOIP_SET_AUDIO_OFFER_TYPE, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG,  e.toString());
		}
		
		return ;
	}
	
	/**
	 * Video counterpart of SetAuioOfferType, also engine-wide and with no result returned.
	 */
	public void SetVideoOfferType(int offerType) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		in.putInt("KEY_VIDEO_OFFER_TYPE", offerType);
		try {
			SendInvokeApi(VOIP_SET_VIDEO_OFFER_TYPE, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		return ;
	}

	/**
	 * Sends operation 3038 and returns the raw R_RETURN value from the reply.
	 */
	public int IsPossibleToChangeOver(int call_id) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		in.putInt("KEY_CALL_ID", call_id);
		try {
			SendInvokeApi(VOIP_IS_POSSIBLE_TO_CHANGE_OVER, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		return out.getInt("R_RETURN");
	}
	
	/**
	 * Sets an engine-wide NegoPriority value for audio; no call id is sent.
	 */
	public int SetAudioNegoPriority(int priority) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		in.putInt("KEY_AUDIO_NEGO_PRIORITY", priority);
		try {
			SendInvokeApi(VOIP_SET_AUDIO_NEGO_PRIORITY, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		return out.getInt("R_RETURN");
	}

	public int SetVideoNegoPriority(int priority) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		in.putInt("KEY_VIDEO_NEGO_PRIORITY", priority);
		try {
			SendInvokeApi(VOIP_SET_VIDEO_NEGO_PRIORITY, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		return out.getInt("R_RETURN");
	}

	/**
	 * Sends the video width, height and sprop string together in one invoke, with no call id.
	 */
	public int SetSpropParameter(int videoWidth, int videoHeight, String videoSprop) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();

		in.putInt("KEY_VIDEO_WIDTH", videoWidth);
		in.putInt("KEY_VIDEO_HEIGHT", videoHeight);
		in.putString("KEY_VIDEO_SPROP", videoSprop);
		
		try {
			SendInvokeApi(VOIP_SET_SPROP_PARAMETER, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		return out.getInt("R_RETURN");
	}

	/**
	 * Reads the negotiated sprop for one call under KEY_VIDEO_SPROP, the same key the setter
	 * writes.
	 */
	public String GetNegoSpropParameter(int call_id) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		in.putInt("KEY_CALL_ID", call_id);
		try {
			SendInvokeApi(VOIP_GET_NEGO_SPROP_PARAMETER, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		return out.getString("KEY_VIDEO_SPROP");
	}

	public int GetAliveSessionCount() {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		try {
			SendInvokeApi(VOIP_GET_ALIVE_SESSION_COUNT, in, out);
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
		}
		
		return out.getInt("KEY_CALL_SESSION_COUNT");
	}

	/**
	 * Sends an int under KEY_CALL_TRANSFERSESSIONINFO. A failed or throwing invoke returns
	 * RET_FAIL.
	 */
	public int SetTransferSessionInfo(int call_id, int callInfo) {
		Bundle in = new Bundle();
		Bundle out = new Bundle();
		
		in.putInt("KEY_CALL_ID", call_id);

		in.putInt("KEY_CALL_TRANSFERSESSIONINFO", callInfo);
		try {
			if( SendInvokeApi(VOIP_SET_TRANSFERSESSIONINFO, in, out) != RET_SUCCESS ) return RET_FAIL;
		} catch (Exception e) {
			NableLog.e(LOG_TAG, e.toString());
			return RET_FAIL;
		}
		
		return out.getInt("R_RETURN");
	}

	public int GetByeResponseCode(int call_id){
		Bundle in = new Bundle();
		Bundle out = new Bundle();

		in.putInt("KEY_CALL_ID", call_id);
		try{
			SendInvokeApi(VOIP_GET_BYE_RESPONSE_CODE, in, out);
		}catch(Exception e){
			NableLog.e(LOG_TAG, e.toString());
		}

		// Reads the reply with the named constant rather than a literal; both spell the same key.
		return out.getInt(KEY_BYE_RESPONSE_CODE);	
	}

	public String GetByeReason(int call_id){
		Bundle in = new Bundle();
		Bundle out = new Bundle();

		in.putInt("KEY_CALL_ID", call_id);
		try{
			SendInvokeApi(VOIP_GET_BYE_REASON, in, out);
		}catch(Exception e){
			NableLog.e(LOG_TAG, e.toString());
		}

		return out.getString(KEY_BYE_REASON);	
	}

	/**
	 * Sends the reason under KEY_BYE_REASON, the key that GetByeReason reads back. A failed invoke
	 * returns RET_FAIL.
	 */
	public int SetByeReason(int call_id, String byeReason){
		Bundle in = new Bundle();
		Bundle out = new Bundle();

		in.putInt("KEY_CALL_ID", call_id);		
		in.putString("KEY_BYE_REASON", byeReason);
		
		try{
			if( SendInvokeApi(VOIP_SET_BYE_REASON, in, out) != RET_SUCCESS ) return RET_FAIL;
		}catch(Exception e){
			NableLog.e(LOG_TAG, e.toString());
			return RET_FAIL;
		}

		return out.getInt("R_RETURN");
	}

	public String GetAlertInfo(int call_id){
		Bundle in = new Bundle();
		Bundle out = new Bundle();

		in.putInt("KEY_CALL_ID", call_id);		
		
		try{
			SendInvokeApi(VOIP_GET_ALERT_INFO, in, out);
		}catch(Exception e){
			NableLog.e(LOG_TAG, e.toString());
		}

		// Returns the alert info string, or null if the reply lacks it.
		return out.getString(KEY_CALL_ALERTINFO);	
	}

	public String GetXPickUpCID(int call_id){
		Bundle in = new Bundle();
		Bundle out = new Bundle();

		in.putInt("KEY_CALL_ID", call_id);		
		
		try{
			SendInvokeApi(VOIP_GET_XPICKUPCID, in, out);
		}catch(Exception e){
			NableLog.e(LOG_TAG, e.toString());
		}

		return out.getString(KEY_CALL_XPICKUPCID);	
	}

	// API Name : VOIP_GET_CONTACT_HEADER 
	public String GetContactHeader(int call_id){
		Bundle in = new Bundle();
		Bundle out = new Bundle();

		in.putInt(KEY_CALL_ID, call_id);		
		
		try{
			SendInvokeApi(VOIP_GET_CONTACT_HEADER, in, out);
		}catch(Exception e){
			NableLog.e(LOG_TAG, e.toString());
		}

		// The header comes back as a string stored under the R_RETURN key, which other methods
		// read as an int.
		return out.getString(R_RETURN);	
	}

	public String GetCallInfoHeader(int call_id){
		Bundle in = new Bundle();
		Bundle out = new Bundle();

		in.putInt(KEY_CALL_ID, call_id);		
		
		try{
			SendInvokeApi(VOIP_GET_CALL_INFO_HEADER, in, out);
		}catch(Exception e){
			NableLog.e(LOG_TAG, e.toString());
		}

		// Has the same reply shape as GetContactHeader: the text is under R_RETURN.
		return out.getString(R_RETURN);	
	}

	/**
	 * Passes the library id and the operation to the stub and turns its result into RET_SUCCESS or
	 * RET_FAIL. Only a positive stub result counts as success; 0 and negative results give
	 * RET_FAIL. Exceptions from the stub are not caught here, so each caller wraps this call in
	 * its own try/catch.
	 */
	private int SendInvokeApi(int nOp, Bundle in, Bundle out ) {
		int ret = RET_SUCCESS;
		int nResult = _stub.invokeApi(DLL_ID_VOIP_ENGINE, nOp, in, out );
		if (nResult > 0) {
			NableLog.d(LOG_TAG, String.format("InvokeApi() success!!(id:%d", nOp));
		} else {
			NableLog.d(LOG_TAG, String.format("InvokeApi() failed!!(id:%d", nOp));
			ret = RET_FAIL;
		}
		
		return ret;
	}

	/**
	 * Bundle key names shared with the engine. Many methods spell these same keys as string
	 * literals, so changing a constant here does not change what those methods send.
	 */
	private static final String R_RETURN = "R_RETURN";

	private static final String CONFIG_KEY = "CONFIG_KEY";
	
	private static final String KEY_ENGINE_STATE = "KEY_ENGINE_STATE";
		
	private static final String KEY_MEDIA_TYPE = "KEY_MEDIA_TYPE";	// audio, video
	private static final String KEY_MEDIA_CHANGED = "KEY_MEDIA_CHANGED";
	
	private static final String KEY_MEDIA_MIN_PORT = "KEY_MEDIA_MIN_PORT";
	private static final String KEY_MEDIA_MAX_PORT = "KEY_MEDIA_MAX_PORT";
	private static final String KEY_MEDIA_DTMF_TYPE = "KEY_MEDIA_DTMF_TYPE";
	private static final String KEY_MEDIA_CODEC_INDEX = "KEY_MEDIA_CODEC_INDEX";
	
	private static final String KEY_MEDIA_SRTP = "KEY_MEDIA_SRTP";

	private static final String KEY_CALL_ID = "KEY_CALL_ID";
	private static final String KEY_CALL_TYPE = "KEY_CALL_TYPE";
	private static final String KEY_CALL_STATE = "KEY_CALL_STATE";
	private static final String KEY_CALL_URI_SCHEME = "KEY_CALL_URI_SCHEME";
	private static final String KEY_CALL_COMMAND = "KEY_CALL_COMMAND";
	
	private static final String KEY_CALL_VALIDITY = "KEY_CALL_VALIDITY";
	private static final String KEY_CALL_PARTICIPANT = "KEY_CALL_PARTICIPANT";
	private static final String KEY_CALL_DENY_CODE = "KEY_CALL_DENY_CODE";
	private static final String KEY_CALL_PARTICIPANT_INDEX = "KEY_CALL_PARTICIPANT_INDEX";
	
	private static final String KEY_CALL_PARTICIPANT_COUNT = "KEY_CALL_PARTICIPANT_COUNT";
	private static final String KEY_CALL_CALLER = "KEY_CALL_CALLER";
	private static final String KEY_CALL_ERROR_CODE = "KEY_CALL_ERROR_CODE";
	private static final String KEY_CALL_RESPONSE_CODE = "KEY_CALL_RESPONSE_CODE";
	
	private static final String KEY_CALL_PARTICIPANT_STATE = "KEY_CALL_PARTICIPANT_STATE";
	private static final String KEY_DTMF_DIGIT = "KEY_DTMF_DIGIT";
	
	private static final String KEY_CALL_CMD_ERROR = "KEY_CALL_CMD_ERROR";
	private static final String KEY_CALL_INFO_TYPE = "KEY_CALL_INFO_TYPE";
	
	private static final String KEY_CALL_INFO = "KEY_CALL_INFO";	
	private static final String KEY_AUDIO_PT = "KEY_AUDIO_PT";
	private static final String KEY_AUDIO_PTIME = "KEY_AUDIO_PTIME";
	
	private static final String KEY_AUDIO_SRC_PORT = "KEY_AUDIO_SRC_PORT";
	private static final String KEY_AUDIO_DST_PORT = "KEY_AUDIO_DST_PORT";
	
	private static final String KEY_AUDIO_SRC_IP = "KEY_AUDIO_SRC_IP";
	private static final String KEY_AUDIO_DST_IP = "KEY_AUDIO_DST_IP";

	private static final String KEY_AUDIO_DTMF = "KEY_AUDIO_DTMF";
	private static final String KEY_AUDIO_DTMF_SAMPLING = "KEY_AUDIO_DTMF_SAMPLING";
	private static final String KEY_AUDIO_START_TX = "KEY_AUDIO_START_TX";
	private static final String KEY_AUDIO_START_RX = "KEY_AUDIO_START_RX";
	
	private static final String KEY_AUDIO_CODEC = "KEY_AUDIO_CODEC";
	
	private static final String KEY_VIDEO_PT = "KEY_VIDEO_PT";
	private static final String KEY_VIDEO_WIDTH = "KEY_VIDEO_WIDTH";
	private static final String KEY_VIDEO_HEIGHT = "KEY_VIDEO_HEIGHT";
	
	private static final String KEY_VIDEO_FRAME_RATE = "KEY_VIDEO_FRAME_RATE";
	private static final String KEY_VIDEO_BIT_RATE = "KEY_VIDEO_BIT_RATE";
	
	private static final String KEY_VIDEO_SRC_PORT = "KEY_VIDEO_SRC_PORT";
	private static final String KEY_VIDEO_DST_PORT = "KEY_VIDEO_DST_PORT";
	
	private static final String KEY_VIDEO_SRC_IP = "KEY_VIDEO_SRC_IP";
	private static final String KEY_VIDEO_DST_IP = "KEY_VIDEO_DST_IP";
	
	private static final String KEY_VIDEO_START_TX = "KEY_VIDEO_START_TX";
	private static final String KEY_VIDEO_START_RX = "KEY_VIDEO_START_RX";
	
	private static final String KEY_VIDEO_CODEC = "KEY_VIDEO_CODEC";

	private static final String KEY_VIDEO_OFFER_TYPE = "KEY_VIDEO_OFFER_TYPE";
	private static final String KEY_AUDIO_OFFER_TYPE = "KEY_AUDIO_OFFER_TYPE";

	private static final String KEY_AUDIO_NEGO_PRIORITY = "KEY_AUDIO_NEGO_PRIORITY";
	private static final String KEY_VIDEO_NEGO_PRIORITY = "KEY_VIDEO_NEGO_PRIORITY";

	private static final String KEY_AUDIO_SRTP_TAG = "KEY_AUDIO_SRTP_TAG";
	private static final String KEY_AUDIO_SRTP_LOCAL_KEY = "KEY_AUDIO_SRTP_LOCAL_KEY";
	private static final String KEY_AUDIO_SRTP_REMOTE_KEY = "KEY_AUDIO_SRTP_REMOTE_KEY";
	private static final String KEY_AUDIO_SRTP_CRYPTO ="KEY_AUDIO_SRTP_CRYPTO";
	private static final String KEY_CALL_TRANSFERSESSIONINFO = "KEY_CALL_TRANSFERSESSIONINFO";

	private static final String KEY_VIDEO_SPROP = "KEY_VIDEO_SPROP";

	private static final String KEY_BYE_RESPONSE_CODE = "KEY_BYE_RESPONSE_CODE";
	private static final String KEY_BYE_REASON = "KEY_BYE_REASON";
	private static final String KEY_CALL_ALERTINFO = "KEY_CALL_ALERTINFO";
	private static final String KEY_CALL_XPICKUPCID = "KEY_CALL_XPICKUPCID";
	

	/**
	 * Holds one participant's number and ParticipantState, as filled by GetParticipants and
	 * GetChangedParticipant. It is an inner class, so creating one needs an engine instance.
	 */
	public class ParticipantInfo {
		public String number;
		public int state;
	}
	
}
