/*
 * Implements the radio and VoIP command interface. Call actions go to the VoIP engine through
 * CallServiceProxy, their outcome is recorded in a ClientCallState, and the caller's Message is
 * answered with an AsyncResult. Most radio, SIM, SMS and CDMA requests get fixed values or an
 * "Unimplemented" exception instead. Every reply from the three respond helpers is held back while
 * pauseResponses calls outnumber resumeResponses calls. Hangups and second-call switches that the
 * engine finishes later park the caller's Message in one of three pending fields, which the
 * engine-driven trigger* methods answer and clear, usually notifying mCallStateRegistrants after
 * callState has changed.
 */
package com.priralio.GCAClient.telephony;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.priralio.GCAClient.service.CallServiceProxy;
import com.priralio.GCAClient.service.ClientService;
import com.priralio.GCAClient.service.GroupCallInfo;
import com.priralio.GCAClient.service.LogHelper;

import java.util.ArrayList;

public final class ClientCommands
extends ClientBaseCommands
implements RadioCommands, VoipCommands
{
  private static final String LOG_TAG = ClientCommands.class.getSimpleName();
  boolean mSsnNotifyOn = false;
  /**
   * Nesting depth of pauseResponses calls. While it is above zero, the respond helpers queue
   * finished replies in pausedResponses instead of sending them to their handlers.
   */
  int pausedResponseCount;
  /**
   * Replies held while paused, in the order they were produced. resumeResponses sends them in that
   * same order once the depth returns to zero, and then empties the list.
   */
  ArrayList<Message> pausedResponses = new ArrayList<>();
  /**
   * Supplies the looper that ClientCallState is built on. It is started in the constructor and
   * quit in shutdown.
   */
  HandlerThread mHandlerThread = new HandlerThread("Commands");
  ClientCallState callState;

  /**
   * Lock states of the SIM. Code here only compares a state against NONE: isSimLocked does so, and
   * the constructor derives mSimLockEnabled the same way.
   */
  private static enum SimLockState
  {
    NONE,  REQUIRE_PIN,  REQUIRE_PUK,  SIM_PERM_LOCKED;

    private SimLockState() {}
  }
  private static final SimLockState INITIAL_LOCK_STATE = SimLockState.NONE;
  SimLockState mSimLockedState;
  boolean mSimLockEnabled;
  String mPinCode;
  private static final String DEFAULT_SIM_PIN_CODE = "1234";
	
  /**
   * PIN2 counterpart of SimLockState. The constructor sets mSimFdnEnabled to whether the starting
   * state differs from NONE.
   */
  private static enum SimFdnState
  {
    NONE,  REQUIRE_PIN2,  REQUIRE_PUK2,  SIM_PERM_LOCKED;
	  private SimFdnState() {}
  }
  private static final SimFdnState INITIAL_FDN_STATE = SimFdnState.NONE;
  SimFdnState mSimFdnEnabledState;
  boolean mSimFdnEnabled;
  String mPin2Code;
  private static final String DEFAULT_SIM_PIN2_CODE = "5678";
  int mNetworkType;
  int mPinUnlockAttempts;
  int mPukUnlockAttempts;
  int mPin2UnlockAttempts;
  int mPuk2UnlockAttempts;
  /**
   * Reply parked by hangupForegroundResumeBackground until triggerHangupDisconnect learns from the
   * engine that the call has ended. It holds at most one Message at a time.
   */
  private Message mOwnerHangupForegroundResultMsg;
  /**
   * Reply parked by hangupWaitingOrBackground and hangupSecondVoipDialCall, and settled by
   * triggerHangupDisconnect when the engine reports the disconnect.
   */
  private Message mOwnerHangupWaitingOrBackgroundResultMsg;
  /**
   * Reply parked by switchWaitingOrHoldingAndActive when more than one line is active. It is
   * settled by triggerSwitchWaitingOrHoldingAndActive, by triggerHangupDisconnect on a disconnect,
   * or with success by hangupSecondVoipDialCall before that hangs up.
   */
  private Message mOwnerSecondCallAcceptResultMsg;
  /**
   * Static, so every instance shares it. setNextCallFailCause and setStaticNextCallFailCause both
   * write it, and getLastCallFailCause reports it as a one-element int array.
   */
  static int nextCallFailCause = 16;
  
  public ClientCommands(ClientService voipService) {
	  super(null);
	  // The thread has to be running before getLooper can hand out its looper. ClientCallState is
	  // then constructed with that looper.
	  this.mHandlerThread.start();
	  Looper looper = this.mHandlerThread.getLooper();
	  this.callState = new ClientCallState(looper);

	  setRadioState(RadioCommands.RadioState.RADIO_OFF);

	  this.mSimLockedState = INITIAL_LOCK_STATE;
	  // INITIAL_LOCK_STATE is NONE, so this is false and the SIM starts unlocked. As a result,
	  // setRadioPower(true) moves the radio to SIM_READY.
	  this.mSimLockEnabled = (this.mSimLockedState != SimLockState.NONE);
	  this.mPinCode = DEFAULT_SIM_PIN_CODE;
	  this.mSimFdnEnabledState = INITIAL_FDN_STATE;
	  this.mSimFdnEnabled = (this.mSimFdnEnabledState != SimFdnState.NONE);
	  this.mPin2Code = DEFAULT_SIM_PIN2_CODE;
	  // mState is assigned directly, so this change from the RADIO_OFF set above does not go
	  // through setRadioState.
	  this.mState = RadioCommands.RadioState.SIM_READY;
	}

	/**
	 * Sets an "Unimplemented" exception on the reply. A null result is ignored, so passing null
	 * means no reply at all. A non-null reply is queued while responses are paused and sent at
	 * once otherwise.
	 */
	private void respondUnimplemented(Message result) {
	  if (result != null) {
		  AsyncResult.forMessage(result).exception = new RuntimeException("Unimplemented");
		  if (this.pausedResponseCount > 0) {
			  this.pausedResponses.add(result);
		  }
		  else {
			  result.sendToTarget();
		  }
	   }
	}

	/**
	 * Follows the same null, queue and send path as respondUnimplemented, but carries the caller's
	 * exception.
	 */
	private void respondWithError(Message result, Throwable error) {
	  if (result != null) {
		  AsyncResult.forMessage(result).exception = error;
		  if (this.pausedResponseCount > 0) {
			  this.pausedResponses.add(result);
		  }
		  else {
			  result.sendToTarget();
		  }
	  }
	}

	/**
	 * Puts response in the AsyncResult's result field. The reply reaches its handler now, or on
	 * the resumeResponses call that ends a pause.
	 */
	private void respondWithResult(Message result, Object response) {
	  if (result != null) {
		  AsyncResult.forMessage(result).result = response;
		  if (this.pausedResponseCount > 0) {
			  this.pausedResponses.add(result);
		  }
		  else {
			  result.sendToTarget();
		  }
	  }
	}

	private boolean isSimLocked() {
		return this.mSimLockedState != SimLockState.NONE;
	}
	
	private static void logDebug(boolean printStackTrace, String msg) {
		LogHelper.logMessage(printStackTrace, LOG_TAG, msg);
	}

	/**
	 * Only an alerting VOIP call can be answered. No alerting call, a failed lookup, another call
	 * type, or an engine return of -1 each produce the "acceptCall Error" reply.
	 */
	public void acceptCall(Message result) {

		CallInfo callInfo = null;
		boolean bHandled = false;
		try {
			callInfo = this.callState.getCallIdAlertingInfo();
		} catch (InvalidStateEx e) {
		  logDebug(false, "activecount error!!!");
		}

		// The engine answers on a channel of its own, which names the call from then on; the call
		// turns active when the engine reports that channel connected.
		if(callInfo != null && callInfo.callType == CallInfo.CallType.CALLTYPE_VOIP) {
			int nChannel = CallServiceProxy.acceptCall(callInfo.callid, 0);
			if(nChannel != -1) {
				callInfo.callid = String.valueOf(nChannel);
				bHandled = true;
			}
		}

		if (bHandled) {
			respondWithResult(result, null);
		}
		else {
			respondWithError(result, new RuntimeException("acceptCall Error"));
		}
	}

	public void acknowledgeLastIncomingCdmaSms(boolean paramBoolean, int paramInt, Message result) {
		respondUnimplemented(result);
	}

	public void acknowledgeLastIncomingGsmSms(boolean paramBoolean, int paramInt, Message result) {
		respondUnimplemented(result);
	}

	/**
	 * Dials addr as a new engine call, but only while an active VOIP call exists. The new call is
	 * recorded in callState with the active call's type, and the reply is sent at once. Without an
	 * active VOIP call, the engine is not called and the error reply goes out.
	 */
	public void addParticipant(String[] addr, Message result) {
		CallInfo callInfo = null;
		boolean bHandled = false;
		try {
			callInfo = this.callState.getCallIdActivedInfo();
		} catch (InvalidStateEx e) {
		  logDebug(false, "activecount error!!!");
		}

		if(callInfo != null && callInfo.callType == CallInfo.CallType.CALLTYPE_VOIP) {
			int nCallId = CallServiceProxy.dial(addr, 0);
			if(nCallId != -1) {
				bHandled = this.callState.onDial(nCallId, addr, callInfo.callType);
			}
		}

		if (bHandled) {
			respondWithResult(result, null);
		}
		else {
			logDebug(false, "[c] dial ###### ClientCallState.onDial Error ######");
			respondWithError(result, new RuntimeException("Voip Dail Call Command Error"));
		}
	}

	public void cancelPendingUssd(Message result) {
		respondWithResult(result, null);
	}

	/**
	 * Maps to callState.onChld with command '3' and no index. No engine call is made, so the reply
	 * reflects only callState's bookkeeping.
	 */
	public void conference(Message result) {
		if (!this.callState.onChld('3', '\000')) {
			respondWithError(result, new RuntimeException("Hangup Error"));
		}
		else {
			respondWithResult(result, null);
		}
	}

	public void deactivateDataCall(int paramInt, Message result) {
		respondUnimplemented(result);
	}

	public void deactivateDefaultPDP(int paramInt, Message result) {
		respondUnimplemented(result);
	}

	public void deleteSmsOnRuim(int index, Message result) {
		logDebug(false, "Delete RUIM message at index " + index);
		respondUnimplemented(result);
	}

	public void deleteSmsOnSim(int index, Message result) {
		logDebug(false, "Delete message at index " + index);
		respondUnimplemented(result);
	}

	/**
	 * Returns the engine's call id, or -1 when the type is not VOIP or the engine refuses. The
	 * reply is sent before returning. If the engine accepts but onDial fails, the caller gets the
	 * error reply yet still receives the engine's id.
	 */
	public int dial(String address, CallInfo.CallType callType, int clirMode, Message result) {
		boolean bHandled = false;
		int nCallId = -1;
		if(callType == CallInfo.CallType.CALLTYPE_VOIP) {
			nCallId = CallServiceProxy.dial(address, 0);
			if(nCallId != -1) {
				bHandled=this.callState.onDial(nCallId, address, callType);
			}

		}

		if (bHandled) {
			respondWithResult(result, null);
		}
		else {
			logDebug(false, "[c] dial ###### ClientCallState.onDial Error ######");
			respondWithError(result, new RuntimeException("Voip Dail Call Command Error"));
		}

		return nCallId;
	}

    /**
     * Multi-party form: the whole address array goes to a single engine dial and is recorded as a
     * single callState entry under the returned id.
     */
    public int dial(String[] address, CallInfo.CallType callType, int clirMode, Message result) {
		boolean bHandled = false;
		int nCallId = -1;
		if(callType == CallInfo.CallType.CALLTYPE_VOIP) {
			nCallId = CallServiceProxy.dial(address, 0); //multi
			if(nCallId != -1) {
				bHandled=this.callState.onDial(nCallId, address, callType);
			}

	    }

		if (bHandled) {
			respondWithResult(result, null);
		}
		else {
		  logDebug(false, "[c] dial ###### ClientCallState.onDial Error ######");
		  respondWithError(result, new RuntimeException("Voip Dail Call Command Error"));
		}
	
		return nCallId;
	}

	/**
	 * Has no call-type check and records the call with onDial(address) alone, without the engine's
	 * id. The engine's return value is only compared with -1.
	 */
	public void dial(String address, int clirMode, Message result) {
		boolean bHandled = false;
	
		if(CallServiceProxy.dial(address, 0) != -1){
			bHandled=this.callState.onDial(address);
	    }


		
		if (bHandled) {
			respondWithResult(result, null);
		}
		else {
			logDebug(false, "[c] dial ###### ClientCallState.onDial Error ######");
			respondWithError(result, new RuntimeException("Voip Dail Call Command Error"));
		}

	}

	public void exitEmergencyCallbackMode(Message result) {
		respondUnimplemented(result);
	}

	/**
	 * Maps to onChld command '4' with no index. Like conference, it changes only callState.
	 */
	public void explicitCallTransfer(Message result) {
		if (!this.callState.onChld('4', '\000')) {
			respondWithError(result, new RuntimeException("Hangup Error"));
		}
		else {
			respondWithResult(result, null);
		}
	}

	public void getAvailableNetworks(Message result) {
		respondUnimplemented(result);
	}

	public void getBasebandVersion(Message result) {
		respondWithResult(result, "Commands");
	}
	
	public void getCDMASubscription(Message result) {
	    logDebug(false, "CDMA not implemented in ClientCommands");
	    respondUnimplemented(result);
	}
	
	public void getCLIR(Message result) {
		respondUnimplemented(result);
	}

	/**
	 * The reply carries the list callState builds at the moment of the call.
	 */
	public void getCurrentCalls(Message result) {
		logDebug(false, "[c] ClientCommands getCurrentCalls");
		respondWithResult(result, this.callState.getDriverCalls());
	}
	
	public void getDeviceIdentity(Message result) {
	    logDebug(false, "CDMA not implemented in ClientCommands");
	    respondUnimplemented(result);
	}
	
	public void getGPRSRegistrationState(Message result) {
		// Fixed values that do not depend on any state in this class.
		respondWithResult(result, new String[] { "5", null, null, "2" });
	}
	
	public void getIMEI(Message result) {
		respondWithResult(result, "012345678901234");
	}
	
	public void getIMEISV(Message result) {
		respondWithResult(result, "99");
	}
	
	public void getIMSI(Message result) {
		respondWithResult(result, "012345678901234");
	}
	
	public void getLastCallFailCause(Message result) {
		respondWithResult(result, new int[] { nextCallFailCause });
	}
	
	public void getLastDataCallFailCause(Message result) {
		respondUnimplemented(result);
	}
	
	public void getLastPdpFailCause(Message result) {
		respondUnimplemented(result);
	}
	
	public void getMute(Message result) {
	
	}
	
	/**
	 * Builds {6, 1, 2, 3, 4, 5, 6}. Element 0 equals the number of entries that follow it, and
	 * entry i holds i.
	 */
	public void getNeighboringCids(Message result) {
		int[] response = new int[7];
		response[0] = 6;
		for (int i = 1; i < response.length; i++)
			response[i] = i;
		respondWithResult(result, response);
	}
	
	public void getNetworkSelectionMode(Message result) {
		respondWithResult(result, new int[] { 0 });
	}
	
	public void getOperator(Message result) {
		respondWithResult(result, new String[] { "El Telco Loco",
			"Telco Loco", "001001" });
	}
	
	/**
	 * Echoes what setPreferredNetworkType last stored, which is 0 until the first call.
	 */
	public void getPreferredNetworkType(Message result) {
		respondWithResult(result, new int[] { mNetworkType });
	}
	
	public void getPreferredVoicePrivacy(Message result) {
	    logDebug(false, "CDMA not implemented in ClientCommands");
	    respondUnimplemented(result);
	}
	
	/**
	 * Fifteen slots with only the first one filled; the rest stay null.
	 */
	public void getRegistrationState(Message result) {
		String[] response = new String[15];
		response[0] = "5";
		response[14] = null;
		respondWithResult(result, response);
	}
	
	public void getSignalStrength(Message result) {
		respondWithResult(result, new int[] { 23, 0 });
	}
	
	public void getSmscAddress(Message result) {
		respondUnimplemented(result);
	}
	
	public void handleCallSetupRequestFromSim(boolean paramBoolean, Message result) {
		respondWithResult(result, null);
	}
	
	/**
	 * Ends the active VOIP call's engine connection, then removes it from callState with
	 * onChld('1', index). The expression gsmIndex + 48 turns 0..9 into the characters '0'..'9';
	 * for example, 2 becomes code 50, which is '2'. Larger indexes give non-digit characters.
	 * Unlike hangupForegroundResumeBackground, this replies at once.
	 */
	public void hangupConnection(String callId, int gsmIndex, Message result) {
		CallInfo callInfo = null;
		boolean bVoip = false;
		boolean bHandled = false;
		try {
			callInfo = this.callState.getCallIdActivedInfo();

		} catch (InvalidStateEx e) {
			logDebug(false, "activecount error!!!");
		}

		if(callInfo != null) {
			if(callInfo.callType == CallInfo.CallType.CALLTYPE_VOIP){
				bVoip = true;
			}
		}

		if(bVoip){
			bHandled = CallServiceProxy.endConnection(callInfo.callid, 0);
		}

		if (bHandled) {
			// callState changes only after the engine has accepted the end request, so a refused
			// hangup leaves the bookkeeping as it was.
			bHandled = this.callState.onChld('1', (char)(gsmIndex + 48));
		}
	
		if (!bHandled) {
			logDebug(false, "hangupConnection: resultFail");
			respondWithError(result, new RuntimeException("Hangup Error"));
		}
		else {
			logDebug(false, "hangupConnection: resultSuccess");
			respondWithResult(result, null);
		}
	}
	
	/**
	 * Same flow as the three-argument form; the only difference is that the cause chooses the
	 * engine call, as the comment below describes.
	 */
	public void hangupConnection(String callId, int gsmIndex, ClientConnectionBase.DisconnectCause cause, Message result) {
		CallInfo callInfo = null;
		boolean bVoip = false;
		boolean bHandled = false;
		try {
			callInfo = this.callState.getCallIdActivedInfo();

		} catch (InvalidStateEx e) {
			logDebug(false, "activecount error!!!");
		}

		if(callInfo != null) {
			if(callInfo.callType == CallInfo.CallType.CALLTYPE_VOIP){
				bVoip = true;
			}
		}

		if(bVoip){
			// POWER_OFF uses hangupConnection on the proxy. Every other cause uses endConnection.
			if(cause==ClientConnectionBase.DisconnectCause.POWER_OFF){
				bHandled = CallServiceProxy.hangupConnection(callInfo.callid, 0);
			}
			else{
				bHandled = CallServiceProxy.endConnection(callInfo.callid, 0);
			}
		}

		if (bHandled) {
			bHandled = this.callState.onChld('1', (char)(gsmIndex + 48));
		}
	
		if (!bHandled) {
			logDebug(false, "hangupConnection: resultFail");
			respondWithError(result, new RuntimeException("Hangup Error"));
		}
		else {
			logDebug(false, "hangupConnection: resultSuccess");
			respondWithResult(result, null);
		}
	}
	
	/**
	 * Asks the engine to end the active VOIP call without touching callState. On success, the
	 * reply is parked until triggerHangupDisconnect hears of the disconnect and runs onHangup.
	 */
	public void hangupForegroundResumeBackground(Message result) {
		logDebug(false, "[c] hangupForegroundResumeBackground+");
	
		CallInfo callInfo = null;
		boolean bVoip = false;
		boolean bHandled = false;
		try {
			callInfo = this.callState.getCallIdActivedInfo();

		} catch (InvalidStateEx e) {
		  logDebug(false, "activecount error!!!");
		}

		if(callInfo != null) {
			if(callInfo.callType == CallInfo.CallType.CALLTYPE_VOIP){
				bVoip = true;
			}
		}

		if(bVoip){
			bHandled = CallServiceProxy.endConnection(callInfo.callid, 0);
		   }

		if (!bHandled) {
			respondWithError(result, new RuntimeException("Hangup Error"));
		}
		else {
			// Only one reply can be parked. An older one still waiting is answered with success
			// before being replaced, so it is not left without a reply.
			if (this.mOwnerHangupForegroundResultMsg != null) {
				logDebug(false, "[c] mOwnerHangupForegroundResultMsg pending just Success!");
				respondWithResult(this.mOwnerHangupForegroundResultMsg, null);
			}
			this.mOwnerHangupForegroundResultMsg = result;
		}
	}

	/**
	 * Cause-aware form of the method above: POWER_OFF selects the proxy's hangupConnection, and
	 * every other cause selects endConnection.
	 */
	public void hangupForegroundResumeBackground(ClientConnectionBase.DisconnectCause cause, Message result) {
		logDebug(false, "[c] hangupForegroundResumeBackground+");
	
		CallInfo callInfo = null;
		boolean bVoip = false;
		boolean bHandled = false;
		try {
			callInfo = this.callState.getCallIdActivedInfo();

		} catch (InvalidStateEx e) {
		  logDebug(false, "activecount error!!!");
		}

		if(callInfo != null) {
			if(callInfo.callType == CallInfo.CallType.CALLTYPE_VOIP){
				bVoip = true;
			}
		}

		if(bVoip){
			if(cause==ClientConnectionBase.DisconnectCause.POWER_OFF) {
				bHandled = CallServiceProxy.hangupConnection(callInfo.callid, 0);
			}
			else {
				bHandled = CallServiceProxy.endConnection(callInfo.callid, 0);
			}
		}

		if (!bHandled) {
			respondWithError(result, new RuntimeException("Hangup Error"));
		}
		else {
			if (this.mOwnerHangupForegroundResultMsg != null) {
				logDebug(false, "[c] mOwnerHangupForegroundResultMsg pending just Success!");
				respondWithResult(this.mOwnerHangupForegroundResultMsg, null);
			}
			this.mOwnerHangupForegroundResultMsg = result;
		}
	}

	/**
	 * Settles any parked switch with success first, then ends the waiting or background VOIP call.
	 * On success, the reply is parked just as in hangupWaitingOrBackground.
	 */
	public void hangupSecondVoipDialCall(Message result) {
		logDebug(false, "[c] hangupSecondVoipDialCall");

		// Clearing this slot here means the disconnect that follows skips the first branch of
		// triggerHangupDisconnect, which would otherwise drop the foreground call in callState.
		if (this.mOwnerSecondCallAcceptResultMsg != null) {
			logDebug(false, "[c] mOwnerSecondCallAcceptResultMsg");
			respondWithResult(this.mOwnerSecondCallAcceptResultMsg, null);
			this.mOwnerSecondCallAcceptResultMsg = null;
		}


		CallInfo callInfo = null;
		boolean bHandled = false;
		try {
			callInfo = this.callState.getCallIdWaitingOrBackgroundInfo();

		} catch (InvalidStateEx e) {
			logDebug(false, "activecount error!!!");
		}

		if(callInfo != null && callInfo.callType == CallInfo.CallType.CALLTYPE_VOIP) {
			bHandled = CallServiceProxy.endConnection(callInfo.callid, 0);
		}

		if (bHandled) {
			if (this.mOwnerHangupWaitingOrBackgroundResultMsg != null) {
				logDebug(false, "[c] mOwnerHangupWaitingOrBackgroundResultMsg pending just Success!");
				respondWithResult(this.mOwnerHangupWaitingOrBackgroundResultMsg, null);
			}
			this.mOwnerHangupWaitingOrBackgroundResultMsg = result;
		}
		else {
			respondWithError(result, new RuntimeException("Hangup Error"));
		}

	}

	/**
	 * Cause-aware form; POWER_OFF picks hangupConnection on the proxy and every other cause picks
	 * endConnection.
	 */
	public void hangupSecondVoipDialCall(ClientConnectionBase.DisconnectCause cause, Message result) {
		logDebug(false, "[c] hangupSecondVoipDialCall");

		if (this.mOwnerSecondCallAcceptResultMsg != null) {
			logDebug(false, "[c] mOwnerSecondCallAcceptResultMsg");
			respondWithResult(this.mOwnerSecondCallAcceptResultMsg, null);
			this.mOwnerSecondCallAcceptResultMsg = null;
		}

		CallInfo callInfo = null;
		boolean bVoip = false;
		boolean bHandled = false;
		try {
			callInfo = this.callState.getCallIdWaitingOrBackgroundInfo();

		} catch (InvalidStateEx e) {
			logDebug(false, "activecount error!!!");
		}

		if(callInfo != null) {
			if(callInfo.callType == CallInfo.CallType.CALLTYPE_VOIP){
				bVoip = true;
			}
		}

		if(bVoip){
			if(cause==ClientConnectionBase.DisconnectCause.POWER_OFF){
				bHandled = CallServiceProxy.hangupConnection(callInfo.callid, 0);
			}
			else{
				bHandled = CallServiceProxy.endConnection(callInfo.callid, 0);
			}
		}

		if (bHandled) {
			if (this.mOwnerHangupWaitingOrBackgroundResultMsg != null) {
				logDebug(false, "[c] mOwnerHangupWaitingOrBackgroundResultMsg pending just Success!");
				respondWithResult(this.mOwnerHangupWaitingOrBackgroundResultMsg, null);
			}
			this.mOwnerHangupWaitingOrBackgroundResultMsg = result;
		}
		else {
			respondWithError(result, new RuntimeException("Hangup Error"));
		}

	}
	
	/**
	 * Targets whichever waiting or background call callState reports. On success, the reply stays
	 * parked until triggerHangupDisconnect.
	 */
	public void hangupWaitingOrBackground(int connectionId, Message result) {
		logDebug(false, "[c] hangupWaitingOrBackground+");
	
		CallInfo callInfo = null;
		boolean bHandled = false;

		try {
			callInfo = this.callState.getCallIdWaitingOrBackgroundInfo();

		} catch (InvalidStateEx e) {
		  logDebug(false, "activecount error!!!");
		}

		if(callInfo != null && callInfo.callType == CallInfo.CallType.CALLTYPE_VOIP) {
			bHandled = CallServiceProxy.endConnection(callInfo.callid, 0);
		}

		if (bHandled) {
			if (this.mOwnerHangupWaitingOrBackgroundResultMsg != null) {
				logDebug(false, "[c] mOwnerHangupWaitingOrBackgroundResultMsg pending just Success!");
				respondWithResult(this.mOwnerHangupWaitingOrBackgroundResultMsg, null);
			}
			this.mOwnerHangupWaitingOrBackgroundResultMsg = result;
		}
		else {
			respondWithError(result, new RuntimeException("Hangup Error"));
		}

	}
	
	public void hangupWaitingOrBackground(Message result) {
		logDebug(false, "[c] hangupWaitingOrBackground+");

		CallInfo callInfo = null;
		boolean bHandled = false;
		try {
			callInfo = this.callState.getCallIdWaitingOrBackgroundInfo();

		} catch (InvalidStateEx e) {
		  logDebug(false, "activecount error!!!");
		}

		// A ringing call has only a session id, no channel: the engine rejects it and reports it
		// cancelled, which ends it here through triggerHangupDisconnect.
		if(callInfo != null && callInfo.callType == CallInfo.CallType.CALLTYPE_VOIP) {
			bHandled = callInfo.isRinging() ? CallServiceProxy.rejectCall(callInfo.callid, 0)
					: CallServiceProxy.endConnection(callInfo.callid, 0);
		}

		// The reply now waits for the engine's disconnect report, and any reply parked earlier is
		// released with success.
		if (bHandled) {
			if (this.mOwnerHangupWaitingOrBackgroundResultMsg != null) {
			logDebug(false, "[c] mOwnerHangupWaitingOrBackgroundResultMsg pending just Success!");
			respondWithResult(this.mOwnerHangupWaitingOrBackgroundResultMsg, null);
			}
			this.mOwnerHangupWaitingOrBackgroundResultMsg = result;
		}
		else {
			respondWithError(result, new RuntimeException("Hangup Error"));
		}

	}

	/**
	 * Unlike the single-argument form, this one never calls rejectCall; even a ringing call is
	 * ended with endConnection, or with hangupConnection on POWER_OFF.
	 */
	public void hangupWaitingOrBackground(ClientConnectionBase.DisconnectCause cause, Message result) {
		logDebug(false, "[c] hangupWaitingOrBackground+");

		CallInfo callInfo = null;
		boolean bVoip = false;
		boolean bHandled = false;
		try {
			callInfo = this.callState.getCallIdWaitingOrBackgroundInfo();

		} catch (InvalidStateEx e) {
		  logDebug(false, "activecount error!!!");
		}

		if(callInfo != null) {
			if(callInfo.callType == CallInfo.CallType.CALLTYPE_VOIP){
				bVoip = true;
			}
		}

		if(bVoip){
			if(cause==ClientConnectionBase.DisconnectCause.POWER_OFF){
				bHandled = CallServiceProxy.hangupConnection(callInfo.callid, 0);
			}
			else{
				bHandled = CallServiceProxy.endConnection(callInfo.callid, 0);
			}
		}

		if (bHandled) {
			if (this.mOwnerHangupWaitingOrBackgroundResultMsg != null) {
			logDebug(false, "[c] mOwnerHangupWaitingOrBackgroundResultMsg pending just Success!");
			respondWithResult(this.mOwnerHangupWaitingOrBackgroundResultMsg, null);
			}
			this.mOwnerHangupWaitingOrBackgroundResultMsg = result;
		}
		else {
			respondWithError(result, new RuntimeException("Hangup Error"));
		}

	}
	
	public void iccIO(int paramInt1, int paramInt2, String paramString1, int p1, int p2, int p3, String paramString2, String paramString3, Message result) {
		respondUnimplemented(result);
	}
	
	/**
	 * Echoes the request bytes back as the result and sends at once, without the pause queue the
	 * respond helpers use.
	 */
	public void invokeOemRilRequestRaw(byte[] data, Message paramMessage) {
		if (paramMessage != null) {
			AsyncResult result = AsyncResult.forMessage(paramMessage);
			result.result = data;
			paramMessage.sendToTarget();
		}
	}
	
	/**
	 * Echoes the strings back, sending at once in the same way as the raw form.
	 */
	public void invokeOemRilRequestStrings(String[] strings, Message paramMessage) {
		if (paramMessage != null) {
			AsyncResult result = AsyncResult.forMessage(paramMessage);
			result.result = strings;
			paramMessage.sendToTarget();
		}
	}
	
	/**
	 * Calls nest, and each one needs a matching resumeResponses before queued replies go out.
	 */
	public void pauseResponses() {
		this.pausedResponseCount++;
	}
	
	/**
	 * callState is updated before registrants are notified, so a listener that then asks
	 * getCurrentCalls sees the new state.
	 */
	public void progressConnectingCallState() {
		this.callState.progressConnectingCallState();
		this.mCallStateRegistrants.notifyRegistrants();
	}
	
	public void progressConnectingToActive() {
		this.callState.progressConnectingToActive();
		this.mCallStateRegistrants.notifyRegistrants();
	}
	
	public void progressConnectingToActive(String callId) {
		this.callState.progressConnectingToActive(callId);
		this.mCallStateRegistrants.notifyRegistrants();
	}
	
	public void queryAvailableBandMode(Message result) {
		respondWithResult(result, new int[] { 4, 2, 3, 4 });
	}
	
	public void queryCLIP(Message result) {
		respondUnimplemented(result);
	}
	
	public void queryCallForwardStatus(int paramInt1, int paramInt2, String paramString, Message result) {
		respondUnimplemented(result);
	}
	
	public void queryCallWaiting(int serviceClass, Message result) {
		respondUnimplemented(result);
	}
	
	public void queryCdmaRoamingPreference(Message result) {
	    logDebug(false, "CDMA not implemented in ClientCommands");
	    respondUnimplemented(result);
	}
	
	public void queryTTYMode(Message result) {
	    logDebug(false, "CDMA not implemented in ClientCommands");
	    respondUnimplemented(result);
	}
	
	/**
	 * Rejects the alerting VOIP call in the engine. Only if the engine agrees is the call dropped
	 * from callState with onChld('0'). The reply is sent at once.
	 */
	public void rejectCall(Message result) {
		CallInfo callInfo = null;
		boolean bHandled = false;
		try {
			callInfo = this.callState.getCallIdAlertingInfo();

		} catch (InvalidStateEx e) {
		  logDebug(false, "activecount error!!!");
		}

		if(callInfo != null && callInfo.callType == CallInfo.CallType.CALLTYPE_VOIP) {
			bHandled = CallServiceProxy.rejectCall(callInfo.callid, 0);
		}

		if (bHandled) {
			bHandled = this.callState.onChld('0', '\000');
		}

		if (!bHandled) {
			respondWithError(result, new RuntimeException("Hangup Error"));
		}
		else {
			respondWithResult(result, null);
		}
	}

	public void reportSmsMemoryStatus(boolean paramBoolean, Message result) {
		respondUnimplemented(result);
	}

	public void reportStkServiceIsRunning(Message result) {
		respondWithResult(result, null);
	}

	public void resetRadio(Message result) {
		respondUnimplemented(result);
	}

	/**
	 * Only the call that brings the depth back to exactly zero flushes the queue, in FIFO order.
	 * For example, after two pauses, the first resume leaves a depth of 1 and only logs, and the
	 * second sends everything and clears the list.
	 */
	public void resumeResponses() {
		this.pausedResponseCount--;
		if (this.pausedResponseCount == 0) {
			int nSize = this.pausedResponses.size();
			for (int i = 0; i < nSize; i++)
				((Message)this.pausedResponses.get(i)).sendToTarget();
			this.pausedResponses.clear();
		}
		else {
			logDebug(false, "ClientCommands.resumeResponses < 0");
		}
	}

	/**
	 * Looks up the active call but sends no tones. It replies with success whether or not the
	 * lookup throws.
	 */
	public void sendBurstDtmf(String paramString, int paramInt1, int paramInt2, Message result) {
		try {
			this.callState.getCallIdActived();
		} catch (InvalidStateEx e) {
			e.printStackTrace();
		}

		respondWithResult(result, null);
	}

	public void sendCDMAFeatureCode(String paramString, Message result) {
		logDebug(false, "CDMA not implemented in ClientCommands");
		respondUnimplemented(result);
	}

	public void sendEnvelope(String paramString, Message result) {
		respondWithResult(result, null);
	}

	public void sendSMS(String paramString1, String paramString2, Message result) {
		respondUnimplemented(result);
	}

	public void sendTerminalResponse(String paramString, Message result) {
		respondWithResult(result, null);
	}

	/**
	 * The reply goes out first, then a USSD notification with mode "0" is raised. "#646#" receives
	 * a remaining-minutes text, and every other string receives "All Done".
	 */
	public void sendUSSD(String ussdString, Message result) {
		if (ussdString.equals("#646#")) {
			respondWithResult(result, null);
			triggerIncomingUssd("0", "You have NNN minutes remaining.");
		}
		else {
			respondWithResult(result, null);
			triggerIncomingUssd("0", "All Done");
		}
	}

	/**
	 * onChld command '2' with gsmIndex turned into a character as in hangupConnection. It changes
	 * callState only and makes no engine call.
	 */
	public void separateConnection(int gsmIndex, Message result)
	{
		if (!this.callState.onChld('2', (char)(gsmIndex + 48))) {
			respondWithError(result, new RuntimeException(
					"Hangup Error"));
	    }
		else
			respondWithResult(result, null);
	}

	public void setAutoProgressConnectingCall(boolean autoProgress)
	{
		this.callState.setAutoProgressConnectingCall(autoProgress);
	}

	public void setBandMode(int paramInt, Message result) {
		respondWithResult(result, null);
	}
	
	public void setCLIR(int clirMode, Message result) {
		respondUnimplemented(result);
	}
	
	public void setCallForward(int paramInt1, int paramInt2, int paramInt3, String paramString, int paramInt4, Message result) {
		respondUnimplemented(result);
	}
	
	public void setCallWaiting(boolean enable, int serviceClass, Message result) {
		respondUnimplemented(result);
	}
	
	public void setCdmaRoamingPreference(int paramInt, Message result) {
	    logDebug(false, "CDMA not implemented in ClientCommands");
	    respondUnimplemented(result);
	}
	
	public void setCdmaSubscription(int paramInt, Message result) {
		logDebug(false, "CDMA not implemented in ClientCommands");
		respondUnimplemented(result);
	}

	public boolean setCodec() {
		return CallServiceProxy.setCodec();
	}

	public void setLocationUpdates(boolean paramBoolean, Message result) {
		respondUnimplemented(result);
	}

	/**
	 * Only VOIP calls reach the engine, on index 0. The reply carries 0 for every call type.
	 */
	public void setMute(boolean mute, CallInfo.CallType callType, Message result) {
		if(callType == CallInfo.CallType.CALLTYPE_VOIP) {
			CallServiceProxy.setMute(mute, 0);	
		}

		respondWithResult(result, 0);
	}

	public void setNetworkSelectionModeAutomatic(Message result) {
		respondUnimplemented(result);
	}

	public void setNetworkSelectionModeManual(String paramString, Message result) {
		respondUnimplemented(result);
	}

	/**
	 * Writes the static field, so the new cause is seen by every instance.
	 */
	public void setNextCallFailCause(int cause) {
		nextCallFailCause = cause;
	}

	public void setNextDialFailImmediately(boolean failImmediately) {
		this.callState.setNextDialFailImmediately(failImmediately);
	}
	
	public void setPhoneType(int paramInt) {
		logDebug(false, "CDMA not implemented in ClientCommands");
	}
	
	public void setPreferredNetworkType(int networkType, Message result) {
		this.mNetworkType = networkType;
		respondWithResult(result, null);
	}
	
	public void setPreferredVoicePrivacy(boolean paramBoolean, Message result) {
		logDebug(false, "CDMA not implemented in ClientCommands");
		respondUnimplemented(result);
	}
	
	/**
	 * Powering on chooses SIM_LOCKED_OR_ABSENT or SIM_READY from the SIM lock state; with the
	 * initial NONE state, the result is SIM_READY. Powering off always gives RADIO_OFF.
	 */
	public void setRadioPower(boolean on, Message result) {
		if (on) {
			if (isSimLocked()) {
				logDebug(false, "[SimCmd] setRadioPower: SIM locked! state=" + this.mSimLockedState);
				setRadioState(RadioState.SIM_LOCKED_OR_ABSENT);
			}
			else
				setRadioState(RadioState.SIM_READY);
		}
		else {
			setRadioState(RadioState.RADIO_OFF);
		}
	}
	
	public void setSmscAddress(String paramString, Message result) {
		respondUnimplemented(result);
	}
	
	/**
	 * Replies before updating the flag. Enabling while already enabled only logs and leaves the
	 * flag true.
	 */
	public void setSuppServiceNotifications(boolean enable, Message result) {
		respondWithResult(result, null);
		if ((enable) && (this.mSsnNotifyOn)) {
			logDebug(false, "Supp Service Notifications already enabled!");
		}
		this.mSsnNotifyOn = enable;
	}
	
	public void setTTYMode(int paramInt, Message result) {
		logDebug(false, "CDMA not implemented in ClientCommands");
		respondUnimplemented(result);
	}
	
	public void setVolume(int volume) {
		CallServiceProxy.setVoipVolume(volume);
	}
	
	public void setupDataCall(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, Message result) {
		respondUnimplemented(result);
	}
	
	public void setupDefaultPDP(String paramString1, String paramString2, String paramString3, Message result) {
		respondUnimplemented(result);
	}
	
	/**
	 * Marks the radio unavailable, then quits the looper that ClientCallState was given.
	 * HandlerThread.getLooper returns null once the thread is no longer alive, hence the check.
	 */
	public void shutdown() {
		setRadioState(RadioState.RADIO_UNAVAILABLE);
		Looper looper = this.mHandlerThread.getLooper();
		if (looper != null)
			looper.quit();
	}
	
	/**
	 * If the active-call lookup throws, callId stays null and the VOIP tone start is still issued.
	 * The reply is success in every case.
	 */
	public void startDtmf(CallInfo.CallType callType, char c, Message result) {
		String callId = null;

		try {
			callId = this.callState.getCallIdActived();
		} catch (InvalidStateEx e) {
			e.printStackTrace();
		}

		if(callType == CallInfo.CallType.CALLTYPE_VOIP){
			CallServiceProxy.startDtmf(0, callId, c);
		}

		respondWithResult(result, null);
	}
	
	/**
	 * Replies with success without reaching the engine.
	 */
	public void stopDtmf(Message result) {
		respondWithResult(result, null);
	}
	
	public void supplyNetworkDepersonalization(String paramString, Message result) {
		respondUnimplemented(result);
	}
	
	/**
	 * With at most one active line, the switch runs now through switchInEngine and onChld('2') and
	 * replies at once. With more lines, the engine is not called here; the reply is only parked
	 * for triggerSwitchWaitingOrHoldingAndActive. If neither call is VOIP, the reply is an error.
	 */
	public void switchWaitingOrHoldingAndActive(Message result) {
		logDebug(false, "[c] switchWaitingOrHoldingAndActive+");

		CallInfo activeInfo = null;
		CallInfo holdingInfo = null;

		int nActiveLines = 0;
		try {
			nActiveLines = this.callState.countActiveLines();
			activeInfo = this.callState.getCallIdOnlyActivedInfo();
			holdingInfo = this.callState.getCallIdAlertingOrHoldInfo();
		} catch (InvalidStateEx e) {
		  logDebug(false, "activecount error!!!");
		}

		boolean bVoipSwap=false;
		boolean bHandled=false;

		// A lone active call is held and a lone held call resumed, as well as a swap of the two.
		if ((activeInfo != null && activeInfo.callType == CallInfo.CallType.CALLTYPE_VOIP)
				|| (holdingInfo != null && holdingInfo.callType == CallInfo.CallType.CALLTYPE_VOIP)) {
			bVoipSwap = true;
		}

		if (bVoipSwap) {
			if (nActiveLines <= 1) {
				// bHandled is set true on failure here, so it selects the error reply.
				// Short-circuit evaluation skips onChld when the engine step fails.
				if (!switchInEngine(activeInfo, holdingInfo) || !this.callState.onChld('2', '\000')) {
					bHandled = true;

				}
				if (bHandled) {
					respondWithError(result, new RuntimeException("Holding Error"));
				} 
				else {
					respondWithResult(result, null);
				}

			} 
			else {
				// An older parked switch reply is answered with success before this one replaces
				// it.
				if (this.mOwnerSecondCallAcceptResultMsg != null) {
					logDebug(false, "[c] mOwnerSecondCallAcceptResultMsg pending just Success!");
					respondWithResult(this.mOwnerSecondCallAcceptResultMsg, null);
				}
				this.mOwnerSecondCallAcceptResultMsg = result;
			}

		} 
		else {
			respondWithError(result, new RuntimeException("Voip Second Call Accept Error"));
		}

	}
	
	/**
	 * The engine holds its connected channel itself before it answers or resumes another, so one
	 * command does: answer the waiting call, else resume the held one, else hold the active one.
	 */
	private boolean switchInEngine(CallInfo activeInfo, CallInfo holdingInfo) {
		// activeInfo is non-null whenever holdingInfo is null, because the caller only gets here
		// when one of the two is a VOIP call.
		if (holdingInfo == null)
			return CallServiceProxy.holdCall(activeInfo.callid, true);
		if (!holdingInfo.isRinging())
			return CallServiceProxy.holdCall(holdingInfo.callid, false);
		int nChannel = CallServiceProxy.acceptCall(holdingInfo.callid, 0);
		if (nChannel != -1)
			holdingInfo.callid = String.valueOf(nChannel);
		return nChannel != -1;
	}

	/**
	 * Engine-reported event: callState drops every call, then registrants are notified.
	 */
	public void triggerHangupAll() {
		this.callState.triggerHangupAll();
		this.mCallStateRegistrants.notifyRegistrants();
	}
	
	public void triggerHangupBackground() {
		this.callState.triggerHangupBackground();
		this.mCallStateRegistrants.notifyRegistrants();
	}

	/**
	 * Runs when the engine reports a disconnect without a call id. A parked switch is settled
	 * first by dropping the foreground call. Then at most one parked hangup reply is settled, and
	 * the foreground one takes priority over the waiting or background one. With nothing parked,
	 * all calls are dropped, and only that last branch notifies registrants.
	 */
	public void triggerHangupDisconnect() {
		if (this.mOwnerSecondCallAcceptResultMsg != null){
			logDebug(false, "[c] triggerHangupClientDisconnect: first mOwnerSecondCallAcceptResultMsg peding process.");
			if (!this.callState.triggerHangupForeground()) {
				respondWithError(this.mOwnerSecondCallAcceptResultMsg, new RuntimeException("Second Accept Error"));
			}
			else
				respondWithResult(this.mOwnerSecondCallAcceptResultMsg, null);
			this.mOwnerSecondCallAcceptResultMsg = null;
		}

		if(this.mOwnerHangupForegroundResultMsg!=null){
			logDebug(false, "[c] triggerHangupClientDisconnect: mOwnerHangupForegroundResultMsg Hang-up All");
			boolean bHandled;

			// The parked foreground hangup completes here with onHangup on callState, and its
			// result decides whether the caller gets success or the error.
			bHandled = this.callState.onHangup();
			if (bHandled) {
				respondWithResult(this.mOwnerHangupForegroundResultMsg, null);
			} 
			else {
				logDebug(false, "[c] triggerHangupForeground: Failure");
				respondWithError(this.mOwnerHangupForegroundResultMsg, new RuntimeException("Hangup Error"));
			}

			this.mOwnerHangupForegroundResultMsg = null;	
		}
		else if(this.mOwnerHangupWaitingOrBackgroundResultMsg!=null){
			logDebug(false, "[c] triggerHangupClientDisconnect: mOwnerHangupWaitingOrBackgroundResultMsg");
			boolean bHandled;

			// A parked waiting or background hangup completes by clearing every call in callState.
			bHandled = this.callState.triggerHangupAll();
			if (!bHandled) {
				respondWithError(this.mOwnerHangupWaitingOrBackgroundResultMsg, new RuntimeException("Hangup Error"));
			}
			else{
				respondWithResult(this.mOwnerHangupWaitingOrBackgroundResultMsg, null);
			}

			this.mOwnerHangupWaitingOrBackgroundResultMsg = null;	
		}
		else { //illegal state!!!, just hangup all
			logDebug(false, "[c] triggerHangupClientDisconnect: All Call Hang-up");
			boolean bHandled;

			bHandled = this.callState.triggerHangupAll();
			if (bHandled) {
				this.mCallStateRegistrants.notifyRegistrants();
			} 
			else {
				logDebug(false, "[c] triggerHangupClientDisconnect: Failure");
			}

		}
	}

	/**
	 * Call-id form with the same priority order. Each branch removes only callId, and a parked
	 * foreground hangup uses triggerHangupAndHoldCallActiveByCallId instead of onHangup.
	 */
	public void triggerHangupDisconnect(String callId) {
		if (this.mOwnerSecondCallAcceptResultMsg != null){
			logDebug(false, "[c] triggerHangupClientDisconnect: first mOwnerSecondCallAcceptResultMsg peding process.");
			if (!this.callState.triggerHangupByCallId(callId)) {
				respondWithError(this.mOwnerSecondCallAcceptResultMsg, new RuntimeException("Second Accept Error"));
			}
			else
				respondWithResult(this.mOwnerSecondCallAcceptResultMsg, null);
			this.mOwnerSecondCallAcceptResultMsg = null;
		}

		if(this.mOwnerHangupForegroundResultMsg!=null){
			logDebug(false, "[c] triggerHangupClientDisconnect: mOwnerHangupForegroundResultMsg Avtive Hangup and Holding call Active");
			boolean bHandled;

			CallInfo holdingInfo = null;
			try {
				holdingInfo = this.callState.getCallIdAlertingOrHoldInfo();
			} catch (InvalidStateEx e) {
				e.printStackTrace();
			}

			if(holdingInfo!=null && holdingInfo.callType==CallInfo.CallType.CALLTYPE_VOIP){
			}
            bHandled = this.callState.triggerHangupAndHoldCallActiveByCallId(callId);

			if (bHandled) {
				respondWithResult(this.mOwnerHangupForegroundResultMsg, null);
			} 
			else {
				logDebug(false, "[c] triggerHangupForeground: Failure");
				respondWithError(this.mOwnerHangupForegroundResultMsg, new RuntimeException("Hangup Error"));
			}

			this.mOwnerHangupForegroundResultMsg = null;	
		}
		else if(this.mOwnerHangupWaitingOrBackgroundResultMsg!=null){
			logDebug(false, "[c] triggerHangupClientDisconnect: mOwnerHangupWaitingOrBackgroundResultMsg");
			boolean bHandled;

			// Only callId is removed, so other calls in callState are left as they are.
			bHandled = this.callState.triggerHangupByCallId(callId);
			if (!bHandled) {
				respondWithError(this.mOwnerHangupWaitingOrBackgroundResultMsg, new RuntimeException("Hangup Error"));
			}
			else{
				respondWithResult(this.mOwnerHangupWaitingOrBackgroundResultMsg, null);
			}

			this.mOwnerHangupWaitingOrBackgroundResultMsg = null;	
		}
		else {
			CallInfo holdingInfo = null;
			try {
				holdingInfo = this.callState.getCallIdAlertingOrHoldInfo();
			} catch (InvalidStateEx e) {
				e.printStackTrace();
			}

			if(holdingInfo!=null && holdingInfo.callType==CallInfo.CallType.CALLTYPE_VOIP){
			}

			boolean bHandled;
                bHandled = this.callState.triggerHangupByCallId(callId);
			
			logDebug(false, "[c] triggerHangupClientDisconnect: All Call Hang-up");

			if (bHandled) {
				this.mCallStateRegistrants.notifyRegistrants();
			} 
			else {
				logDebug(false, "[c] triggerHangupClientDisconnect: Failure");
			}

		}
	}

	/**
	 * Drops the foreground call in callState and notifies registrants whatever the outcome.
	 */
	public void triggerHangupForeground() {
		this.callState.triggerHangupForeground();
		this.mCallStateRegistrants.notifyRegistrants();
	}

	/**
	 * With a parked switch, it settles the switch and then runs triggerHangupWaitingOrBackground.
	 * The switch step clears the parked message, so that method takes its plain branch and does
	 * not call back here. Otherwise, it drops the foreground call with onChld('1') and notifies
	 * registrants only on success.
	 */
	public void triggerHangupForegroundResumeBackground() {

		if (this.mOwnerSecondCallAcceptResultMsg != null){
			triggerSwitchWaitingOrHoldingAndActive(null, null);
			triggerHangupWaitingOrBackground();
		} 
		else{
			if (!this.callState.onChld('1', '\000')){
				logDebug(false, "[c] triggerHangupForegroundResumeBackground: false");
			}
			else{
				logDebug(false, "[c] triggerHangupForegroundResumeBackground: true");
				this.mCallStateRegistrants.notifyRegistrants();
			}
		}

	}
	
	/**
	 * Registrants are notified only when callState reports a change.
	 */
	public void triggerHangupWaiting() {
		boolean result = this.callState.triggerHangupWaiting();
		if (result)
			this.mCallStateRegistrants.notifyRegistrants();
	}
	
	/**
	 * Mirror of triggerHangupForegroundResumeBackground. The same clearing of the parked switch
	 * stops the two methods from calling each other more than once.
	 */
	public void triggerHangupWaitingOrBackground() {
		if (this.mOwnerSecondCallAcceptResultMsg != null){
			triggerSwitchWaitingOrHoldingAndActive(null, null);
			triggerHangupForegroundResumeBackground();
		} 
		else {
			boolean result = this.callState.triggerHangupWaitingOrBackground();

			if (result) {
				logDebug(false, "[c] triggerHangupWaitingOrBackground: true");
				this.mCallStateRegistrants.notifyRegistrants();
			} 
			else {
				logDebug(false, "[c] triggerHangupWaitingOrBackground: false");
			}
		}
		
	}
	
	public void triggerIncomingSMS(String pdu) {
		logDebug(false, "[c] triggerIncomingSMS - empty");
	}
	
	/**
	 * Does nothing when no USSD registrant is set. The response array holds the mode first and the
	 * message second.
	 */
	public void triggerIncomingUssd(String mode, String message) {
		if (this.mUSSDRegistrant != null) {
			String[] response = new String[2];
			response[0] = mode;
			response[1] = message;
			this.mUSSDRegistrant.notifyResult(response);
		}
	}
	
	/**
	 * Group-call updates go to callState keyed by callId, and registrants are notified after each
	 * update.
	 */
	public void triggerParticipantFailed(String callId) {
		logDebug(false, "triggerParticipantFailed - cid: " + callId);
		this.callState.triggerParticipantFailed(callId);
		this.mCallStateRegistrants.notifyRegistrants();
	}
	
	public void triggerParticipantList(String callId, GroupCallInfo[] groupCallInfos) {
		logDebug(false, "triggerParticipantList - cid: " + callId);
		this.callState.triggerParticipantList(callId, groupCallInfos);
		this.mCallStateRegistrants.notifyRegistrants();
	}
	
	public void triggerParticipantStateChanged(String callId, GroupCallInfo groupCallInfo) {
		logDebug(false, "triggerParticipantStateChanged - cid: " + callId);
		this.callState.triggerParticipantStateChanged(callId, groupCallInfo);
		this.mCallStateRegistrants.notifyRegistrants();
	}
	
	/**
	 * Ring events are recorded in callState under the given id before registrants hear of them;
	 * each overload passes its extra details straight through.
	 */
	public void triggerRing(String callId) {
		this.callState.triggerRing(callId);
		this.mCallStateRegistrants.notifyRegistrants();
	}
	
	public void triggerRing(String callId, int reason, CallInfo.CallType callType, String number) {
		this.callState.triggerRing(callId, reason, callType, number);
		this.mCallStateRegistrants.notifyRegistrants();
	}
	
	public void triggerRing(String callId, int reason, CallInfo.CallType callType, String[] numbers) {
		this.callState.triggerRing(callId, reason, callType, numbers);
		this.mCallStateRegistrants.notifyRegistrants();
	}
	
	public void triggerRing(String callId, int reason, String number) {
		this.callState.triggerRing(callId, reason, number);
		this.mCallStateRegistrants.notifyRegistrants();
	}
	
	/**
	 * The ringback flag travels as the Boolean result of an AsyncResult that has no user object or
	 * exception.
	 */
	public void triggerRingBackTone(String callId, boolean ringBackToneOn) {
		logDebug(false, "[c] triggerRingBackTone - playtone: " + ringBackToneOn);
		this.mRingbackToneRegistrants.notifyRegistrants(new AsyncResult(
				null, Boolean.valueOf(ringBackToneOn), null));
    }

	public void triggerRingBackTone(boolean ringBackToneOn) {
		logDebug(false, "[c] triggerRingBackTone - playtone: " + ringBackToneOn);
		this.mRingbackToneRegistrants.notifyRegistrants(new AsyncResult(
				null, Boolean.valueOf(ringBackToneOn), null));
    }
	
	/**
	 * Wraps the type and code in a SuppServiceNotification, delivered as the AsyncResult result to
	 * the single SSN registrant.
	 */
	public void triggerSsn(int notificationType, int code) {
		SuppServiceNotification notification = new SuppServiceNotification();
		notification.notificationType = notificationType;
		notification.code = code;
		this.mSsnRegistrant.notifyRegistrant(new AsyncResult(null, notification, null));
	}
	
	/**
	 * When both ids are given, exactly one line is active and no switch is parked, registrants are
	 * notified and nothing else happens. Otherwise, a parked switch is completed with onChld('2')
	 * and cleared; with none parked, only a log line results.
	 */
	public void triggerSwitchWaitingOrHoldingAndActive(final String callId_waiting, final String callId_current) {
		logDebug(false, "[c] triggerSwitchWaitingOrHoldingAndActive() cw:"+callId_waiting+", cc:"+callId_current);

		if(callId_waiting!=null && callId_current!=null){
			int nActiveLines = 0;
			try {
				nActiveLines = this.callState.countActiveLines();
			} catch (InvalidStateEx e) {
				logDebug(false, "triggerSwitchWaitingOrHoldingAndActive countActiveLines error!");
			}

			if(nActiveLines == 1){
				logDebug(false, "[c] triggerSwitchWaitingOrHoldingAndActive - activecount == 1");
				if (this.mOwnerSecondCallAcceptResultMsg == null)
				{			
					this.mCallStateRegistrants.notifyRegistrants();
					return;
				}

			}
		}

		if (this.mOwnerSecondCallAcceptResultMsg != null){
			if (!this.callState.onChld('2', '\000')) {
				respondWithError(this.mOwnerSecondCallAcceptResultMsg, new RuntimeException("Second Accept Error"));
			}
			else
				respondWithResult(this.mOwnerSecondCallAcceptResultMsg, null);
			this.mOwnerSecondCallAcceptResultMsg = null;
		} 
		else
		{
			logDebug(false, "[c] triggerSwitchWaitingOrHoldingAndActive() mOwnerSecondCallAcceptResultMsg null");
		}

	}

	
	/**
	 * Updates callState for callId, then notifies registrants.
	 */
	public void triggerTrying(String callId) {
		logDebug(false, "[c] triggerRingBackTone - cid: " + callId);
		this.callState.triggerTrying(callId);
		this.mCallStateRegistrants.notifyRegistrants();
	}
	
	public void writeSmsToRuim(int status, String paramString, Message result) {
		logDebug(false, "Write SMS to RUIM with status " + status);
		respondUnimplemented(result);
	}
	
	public void writeSmsToSim(int status, String paramString1, String paramString2, Message result) {
		logDebug(false, "Write SMS to SIM with status " + status);
		respondUnimplemented(result);
	}
	
	/**
	 * Static form of setNextCallFailCause, usable without an instance; it writes the same shared
	 * field.
	 */
	public static void setStaticNextCallFailCause(int cause){
		nextCallFailCause = cause;
	}
}
