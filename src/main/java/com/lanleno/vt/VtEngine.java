/*
 * Wraps the singleton VoipEngine_new for video calls. String call ids from callers are parsed to
 * ints and turned into engine commands, and engine callbacks for the two accepted call types
 * become VtEngineListener events. Start must run before any call so that this object is registered
 * for callbacks; Stop unregisters it, cancels the timers and drops the listener. Two optional
 * Timers, armed when an incoming call arrives or an outgoing invite succeeds, end the call through
 * Bye unless a connect or disconnect callback cancels them first. Wait times and some engine
 * settings are read and written through GetConfig and SetConfig with string keys.
 */
package com.lanleno.vt;

import android.content.Context;
import android.os.Handler;

import com.britedor.ims.voip_new.VoipEngine_new;
import com.britedor.ims.voip_new.VoipListener_new;
import com.britedor.isp.NableLog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class VtEngine implements VoipListener_new {

	private static final String LOG_TAG = "== VtEngine ==";

	/**
	 * Only these two call types are accepted by Invite and handled in the engine callbacks; events
	 * of any other type are ignored.
	 */
	public static final int CALL_TYPE_NORMAL = 20;
	public static final int CALL_TYPE_CONFERENCE = 36;

	private VoipEngine_new m_engine = null;
	private int[] m_codec = null;

	private int m_min_port = 50000;
	private int m_max_port = 60000;

	/**
	 * Engine id of the outgoing call still waiting to connect, or -1. GetCallState uses it to
	 * report Trying, and CancelOutgoingWaitTimerTask resets it.
	 */
	private int m_currentOutgoingCallId = -1;

	/**
	 * Controlling Wait Time Parameter
	 * 
	 */
	private int m_outgoingWaitTime = 0;
	/**
	 * Both wait times are in seconds and are multiplied by 1000 for Timer.schedule; 0, the
	 * default, disables the matching auto-hangup timer.
	 */
	private int m_incomingWaitTime = 0;

	/**
	 * At most one timer of each kind exists, because every Set call is preceded by the matching
	 * Cancel, so a new call replaces the previous call's timer.
	 */
	private Timer m_outgoingWaitTimer = null;
	private Timer m_incomingWaitTimer = null;

	/**
	 * Keys accepted by GetConfig and SetConfig; the first two are passed to the engine, while the
	 * wait-time keys stay in this object.
	 */
	public class Config {
		static public final String CONFERENCE_ADHOC = "CS_CONFERENCE_ADHOC_AV";
		static public final String SESSION_EXPIRE_TIME = "CI_SESSION_EXPIRE_TIME";
		static public final String OUTGOING_WAIT_TIME = "OutgoingWaitTime";
		static public final String INCOMING_WAIT_TIME = "IncomingWaitTime";
	}

	// Codec List
	public class Codec {
		/** Audio */
		static public final int AUDIO_G711u = 0x01;
		static public final int AUDIO_G711a = 0x02;
		static public final int AUDIO_G722 = 0x04;
		static public final int AUDIO_G723 = 0x08;
		static public final int AUDIO_G729 = 0x10;
		static public final int AUDIO_G7291 = 0x20;
		static public final int AUDIO_IPMR = 0x40;
		static public final int AUDIO_AMR_NB = 0x80;
		static public final int AUDIO_AMR_WB = 0x100;
		static public final int AUDIO_EVRC = 0x200;

		/** Video */
		static public final int VIDEO_H263 = 0x400;
		static public final int VIDEO_MP4V = 0x800;
		static public final int VIDEO_H264_VGA = 0x1000;
		static public final int VIDEO_H264_QVGA = 0x4000;
		static public final int VIDEO_H264_QVGA_PORTRAIT = 0x8000;
	}

	/**
	 * Participant snapshot built in CallStateCallback, which fills the protected fields directly;
	 * a new instance reports disconnected until it is filled. As a non-static inner class it can
	 * only be created through a VtEngine instance.
	 */
	public class ParticipantInfo {

		protected String number;
		protected String status;
		static public final String STATUS_CONNECTED = "connected";
		static public final String STATUS_ALERTING = "alerting";
		static public final String STATUS_DISCONNECTED = "disconnected";

		public ParticipantInfo() {
			status = STATUS_DISCONNECTED;
		}

		public String GetNumber() {
			return number;
		}

		public String GetStatus() {
			return status;
		}
	}

	public static class MediaType {
		static public final int Audio = 0;
		static public final int Video = 1;
		static public final int AudioVideo = 2;
		static public final int TextMenu = 3;
	}

	/**
	 * Call State(Voip Call정보[Outgoing call이 활성화되었는지 등])에 따라 Call State에 대한 정보를
	 * 제공한다.
	 */

	public static class CallState {
		/**
		 * Compared directly against the engine's state codes in Bye, GetCallState and
		 * CallStateCallback.
		 */
		static public final int IncomingCall = 1;
		static public final int Connected = 2;
		static public final int Disconnected = 3;
		static public final int Res180 = 4;
		static public final int Res183 = 5;
		static public final int Canceled = 6;

		static public final int SendHoldOnSuccess = 7;
		static public final int SendHoldOnFailed = 8;

		static public final int SendHoldOffSuccess = 9;
		static public final int SendHoldOffFailed = 10;

		static public final int ReceiveHoldOn = 11;
		static public final int ReceiveHoldOff = 12;
		static public final int Error = 13;
		static public final int AddParticipantSuccess = 14;
		static public final int AddParticipantFail = 15;
		static public final int ConferenceStarted = 16;
		static public final int ConferenceStartingFail = 17;
		static public final int ParticipantListReceived = 18;
		static public final int ParticipantInfoChanged = 19;

		/**
		 * GetCallState returns this value, as the literal 99, for the pending outgoing call while
		 * the engine reports no state for it yet.
		 */
		static public final int Trying = 99; // this stub-only.
	}

	public static class CallRejectCode {
		/**
		 * Reason strings for Bye on an incoming call, each mapped to a deny code; LowBattery has
		 * no mapping of its own and gets the default 603, like OtherApp or an empty reason.
		 */
		static public final String Busy = "Busy";
		static public final String UnAvailable = "UnAvailable";
		static public final String LowBattery = "LowBattery";
		static public final String Timeout = "Timeout";
		static public final String AudioOnly = "AudioOnly";
		static public final String OtherApp = "OtherApp";
	}

	public static class ReasonCode {
		/**
		 * Reason codes passed to OnDisconnected, chosen in CallStateCallback from the terminal
		 * state and the response code.
		 */
		static public final int Cancel = 1;
		static public final int Reject = 2;
		static public final int Busy = 3;
		static public final int Bye = 6;
		static public final int AudioOnly = 4;
		static public final int Error = 5;
	}

	/**
	 * Receives all events; it is set by SetListener and cleared only by Stop.
	 */
	VtEngineListener _listener = null;
	Context m_context = null;

	public VtEngine() {
		super();
		m_engine = VoipEngine_new.getSingleton();
	}

	/**
	 * Synchronized with the other timer methods, so a timer thread running Bye and a callback
	 * thread cannot cancel and replace a timer at the same time.
	 */
	private synchronized void CancelIncomingWaitTimerTask() {
		// for Incoming Call Process

		if (m_incomingWaitTimer != null) {
			NableLog.d(LOG_TAG, "Incoming Timer will be canceled");
			m_incomingWaitTimer.cancel();
			m_incomingWaitTimer = null;
		}
	}

	private synchronized void CancelOutgoingWaitTimerTask() {
		// for Outgoing Call process..

		if (m_outgoingWaitTimer != null) {
			NableLog.d(LOG_TAG, "Outgoing Timer will be canceled");
			m_outgoingWaitTimer.cancel();
			m_outgoingWaitTimer = null;
		}

		// Clearing the id here means every path that stops the outgoing timer (connect,
		// disconnect, Bye) also ends the Trying report in GetCallState, so Invite must set the id
		// only after calling this.
		m_currentOutgoingCallId = -1;
	}

	/**
	 * Arms a one-shot auto-reject. With m_incomingWaitTime 30 the task runs Bye(call_id, "") after
	 * 30000 ms on the Timer's own thread, and because the call is still incoming, the empty reason
	 * becomes deny code 603.
	 */
	private synchronized void SetIncomingWaitTimerTask(final int call_id) {
		m_incomingWaitTimer = new Timer();

		m_incomingWaitTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (call_id >= 0)
					Bye(String.valueOf(call_id), "");
			}
		}, m_incomingWaitTime * 1000);
	}

	/**
	 * Works like the incoming timer. For a call that is not in IncomingCall, Disconnected,
	 * Canceled or Error state, Bye takes its default branch, clears this timer and hangs up with
	 * command 4.
	 */
	private synchronized void SetOutgoingWaitTimerTask(final int call_id) {
		m_outgoingWaitTimer = new Timer();

		m_outgoingWaitTimer.schedule(new TimerTask() {

			@Override
			public void run() {

				if (call_id >= 0)
					Bye(String.valueOf(call_id), "");
			}
		}, m_outgoingWaitTime * 1000);
	}

	/**
	 * Answers an incoming call, cancelling the incoming timer first so the auto-reject cannot fire
	 * after the answer. A non-numeric callId throws NumberFormatException before any engine call.
	 */
	public int Accept(String callId) {
		NableLog.d(LOG_TAG, "#@Accept([" + callId + "]");

		int id = Integer.valueOf(callId);
		
		CancelIncomingWaitTimerTask();
		

		return m_engine.CallCommand(id, 2);
	}

	/**
	 * Numbers are separated by ';', so "1001;1002" gives two entries. They are handed to the
	 * engine before command 7 is issued, and that command's result is returned.
	 */
	public int AddParticipant(String callId, String numbers) {
		NableLog.d(LOG_TAG, "#@AddParticipant([" + callId + "] [" + numbers
				+ "])");
		int id = Integer.valueOf(callId);
		String[] nums = numbers.split(";");

		m_engine.AddParticipant(id, nums);

		return m_engine.CallCommand(id, 7);
	}

	/**
	 * Ends a call according to its current engine state. An incoming call is rejected with a deny
	 * code chosen from reason, an already finished call is left alone and 0 is returned, and any
	 * other call is hung up and the engine's result returned.
	 */
	public int Bye(String callId, String reason) {
		NableLog.d(LOG_TAG, "#@Bye([" + callId + "] [" + reason + "])");
		int id = Integer.valueOf(callId);

		int state = m_engine.GetCallState(id);
		int result;

		switch (state) {
			case CallState.IncomingCall :
				// Example: reason "Busy" sets 486 and "Timeout" sets 408; any unlisted or empty
				// reason sets 603.
				if (CallRejectCode.Busy.equals(reason))
					m_engine.SetDenyCode(id, 486);
				else if (CallRejectCode.UnAvailable.equals(reason))
					m_engine.SetDenyCode(id, 480);
				else if (CallRejectCode.Timeout.equals(reason))
					m_engine.SetDenyCode(id, 408);
				else if (CallRejectCode.AudioOnly.equals(reason))
					m_engine.SetDenyCode(id, 415);
				else
					// default is(OtherApp)
					m_engine.SetDenyCode(id, 603);

				m_engine.CallCommand(id, 3);
				CancelIncomingWaitTimerTask();
				// falls through: a rejected incoming call returns 0

			case CallState.Disconnected :
			case CallState.Canceled :
			case CallState.Error :
				result = 0;
				break;

			// Covers active and outgoing calls, so the outgoing timer and its Trying id are
			// cleared before hanging up.
			default :
				CancelOutgoingWaitTimerTask();
				result = m_engine.CallCommand(id, 4);
		}

		return result;
	}

	/**
	 * Engine callback, run on whatever thread the engine uses. Callbacks for other call types are
	 * dropped, and states with no case here, such as the hold states, produce no event.
	 */
	@Override
	public void CallStateCallback(int callId, int callType, int state) {
		int id = callId;

		if ((callType == CALL_TYPE_NORMAL)
				|| (callType == CALL_TYPE_CONFERENCE)) {
			int reasonCode;
			String caller;
			int responseCode;

			switch (state) {
				case CallState.IncomingCall :
					caller = m_engine.GetCaller(id);

					NableLog.d(LOG_TAG, "#@OnIncoming([" + id + "], ["
							+ 17 + "],[" + caller + "],["
							+ callType + "])");

					// With no listener the call cannot be reported, so it is rejected at once with
					// deny code 480.
					if (_listener == null) {
						NableLog.w(LOG_TAG, "VoipListener is not set!. Reject this Call.");
						m_engine.SetDenyCode(id, 480);
						m_engine.CallCommand(id, 3);
					} else {
						// Command 8 is sent before the listener is told. The second OnIncoming
						// argument is the literal 17, and the engine's call type goes in the last
						// argument.
						m_engine.CallCommand(id, 8);
						
						_listener.OnIncoming(String.valueOf(id), 17, caller, callType);
						
						// Cancelling first keeps a single incoming timer, so a second incoming
						// call replaces the first call's timer.
						CancelIncomingWaitTimerTask();
						
						if (m_incomingWaitTime > 0)
							SetIncomingWaitTimerTask(id);
					}

					break;

				case CallState.Res180 :
					NableLog.d(LOG_TAG, "#@OnRinging([" + id + "])");
					_listener.OnRinging(String.valueOf(id));
					break;

				case CallState.Res183 :
					NableLog.d(LOG_TAG, "#@OnProgress([" + id + "])");
					_listener.OnProgress(String.valueOf(id));
					break;

				case CallState.Connected :

					NableLog.d(LOG_TAG, "#@OnConnected([" + id + "])");
					_listener.OnConnected(String.valueOf(id));
					// Both timers are cleared whichever direction the call had, which also ends
					// the Trying report.
					CancelOutgoingWaitTimerTask();
					CancelIncomingWaitTimerTask();
					break;

				case CallState.Disconnected :
				case CallState.Canceled :
				case CallState.Error :
					reasonCode = 0;
					responseCode = 0;

					// Canceled gives reason Cancel with response 0, and Disconnected gives reason
					// Bye with response 0.
					if (state == CallState.Canceled)
						reasonCode = ReasonCode.Cancel;
					else if (state == CallState.Disconnected)
						reasonCode = ReasonCode.Bye;
					else if (state == CallState.Error) {
						responseCode = 0;

						// A response code is read only for engine error 4, and a zero there
						// becomes 408. Example: error 4 with response 486 gives reason Busy; error
						// 4 with response 0 gives 408 and reason Error; any other error keeps
						// response 0 and gives reason Error.
						if (m_engine.GetError(id) == 4) {
							responseCode = m_engine.GetResponseCode(id);

							if (responseCode == 0)
								responseCode = 408;
						}

						if (responseCode == 603)
							reasonCode = ReasonCode.Reject;
						else if (responseCode == 486)
							reasonCode = ReasonCode.Busy;
						else if (responseCode == 415)
							reasonCode = ReasonCode.AudioOnly;
						else
							reasonCode = ReasonCode.Error;
					}

					CancelOutgoingWaitTimerTask();
					CancelIncomingWaitTimerTask();

					NableLog.d(LOG_TAG, "#@OnDisconnected([" + id + "], ["
							+ reasonCode + "],[" + responseCode + "])");
					// In this branch OnDisconnected is delivered before OnSessionCleared for the
					// same id.
					_listener.OnDisconnected(String.valueOf(id), reasonCode,
							responseCode);
					NableLog.d(LOG_TAG, "OnDisconnected Broadcast finished");
					_listener.OnSessionCleared(String.valueOf(id));
					break;

				case CallState.ConferenceStarted :
					NableLog.d(LOG_TAG, "#@OnConferenceStarted([" + id + "])");
					_listener.OnConferenceStarted(String.valueOf(id));
					break;

				case CallState.ConferenceStartingFail :
					NableLog.d(LOG_TAG, "#@OnConferenceStartFailed([" + id
							+ "])");
					_listener.OnConferenceStartFailed(String.valueOf(id));
					break;

				case CallState.AddParticipantFail :
					NableLog.d(LOG_TAG, "#@OnAddParticipantFailed([" + id
							+ "])");
					responseCode = m_engine.GetResponseCode(id);
					_listener.OnAddParticipantFailed(String.valueOf(id),
							responseCode);
					break;

				case CallState.AddParticipantSuccess :
					NableLog.d(LOG_TAG, "#@OnAddParticipantSuccess([" + id
							+ "])");
					_listener.OnAddParticipantSuccess(String.valueOf(id));
					break;

				case CallState.ParticipantListReceived :
					NableLog.d(LOG_TAG, "#@OnParticipantListReceived([" + id
							+ "])");

					// Participants are fetched by index from 0 to count-1; a count of 0 delivers
					// an empty array.
					int count = m_engine.GetParticipantCount(id);
					ArrayList<ParticipantInfo> list = new ArrayList<ParticipantInfo>();
					ParticipantInfo tmp;

					for (int i = 0; i < count; i++) {
						tmp = new ParticipantInfo();
						VoipEngine_new.ParticipantInfo info = m_engine.GetParticipants(id, i);
						tmp.number = info.number;

						// Engine state 1 maps to connected, 3 to alerting and any other value to
						// disconnected; ParticipantInfoChanged below uses the same mapping.
						if (info.state == 1)
							tmp.status = "connected";
						else if (info.state == 3)
							tmp.status = ParticipantInfo.STATUS_ALERTING;
						else
							tmp.status = ParticipantInfo.STATUS_DISCONNECTED;

						list.add(tmp);
					}

					ParticipantInfo[] array = new ParticipantInfo[list.size()];

					list.toArray(array);

					_listener.OnParticipantListReceived(String.valueOf(id), array);
					break;

				case CallState.ParticipantInfoChanged :
					NableLog.d(LOG_TAG, "#@OnParticipantInfoChanged([" + id
							+ "])");
					VoipEngine_new.ParticipantInfo info = m_engine.GetChangedParticipant(id);
					tmp = new ParticipantInfo();
					tmp.number = info.number;

					if (info.state == 1)
						tmp.status = "connected";
					else if (info.state == 3)
						tmp.status = ParticipantInfo.STATUS_ALERTING;
					else
						tmp.status = ParticipantInfo.STATUS_DISCONNECTED;

					_listener.OnParticipantInfoChanged(String.valueOf(id), tmp);
					break;
			}
		}
	}

	public VoipEngine_new.AudioNegoInfo GetAudioNegoInfo(String callId) {
		NableLog.d(LOG_TAG, "#@GetAudioNegoInfo()");
		int id = Integer.valueOf(callId);

		return m_engine.GetAudioNegoInfo(id);
	}

	public int GetCallState(String callId) {
		NableLog.d(LOG_TAG, "#@GetCallState()");

		int id = Integer.valueOf(callId);
		int state = m_engine.GetCallState(id);

		// Between Invite and the first engine state, the pending outgoing call reads as Trying
		// (99) instead of a value of 0 or below. Other ids return the engine state unchanged.
		if ((state <= 0) && (m_currentOutgoingCallId == id))
			state = 99;

		return state;

	}

	/**
	 * Returns null for an unknown key; the wait times are read from this object, not from the
	 * engine.
	 */
	public String GetConfig(String config) {
		NableLog.d(LOG_TAG, "#@GetConfig([" + config + "])");

		String result = null;

		if (Config.CONFERENCE_ADHOC.equals(config)) {
			result = m_engine.GetConfigString(11);
		} else if (Config.SESSION_EXPIRE_TIME.equals(config)) {
			int time = m_engine.GetConfigInteger(16);
			result = String.valueOf(time);
		} else if (Config.OUTGOING_WAIT_TIME.equals(config)) {
			result = String.valueOf(m_outgoingWaitTime);
		} else if (Config.INCOMING_WAIT_TIME.equals(config)) {
			result = String.valueOf(m_incomingWaitTime);
		}

		NableLog.d(LOG_TAG, "#@GetConfig([" + config + "][" + result + "])");

		return result;
	}

	public VoipEngine_new.VideoNegoInfo GetVideoNegoInfo(String callId) {
		NableLog.d(LOG_TAG, "#@GetVideoNegoInfo()");
		int id = Integer.valueOf(callId);

		return m_engine.GetVideoNegoInfo(id);
	}

	/**
	 * Starts an outgoing call to one address or, for a conference, to several ';'-separated ones.
	 * Returns -1 for an unsupported call type, and otherwise the engine's result for command 1.
	 */
	public int Invite(String callList, int callType) {
		int result;
		NableLog.d(LOG_TAG, "#@Invite([" + callList + "]");

		// Not Allowed Call Type, Return Error
		if ((callType != CALL_TYPE_NORMAL)
				&& (callType != CALL_TYPE_CONFERENCE)) {
			NableLog.d(LOG_TAG, "Wrong Call type(" + callType + ") inputed!");
			result = -1;
		} else {
			// Check the Call type again!

			if (!callList.contains("tel:") && !callList.contains("sip:")
					&& callList.contains(";"))
				callType = CALL_TYPE_CONFERENCE;

			final int call_id = m_engine.CreateSession(callType);
			String[] lists;

			if (callType == CALL_TYPE_CONFERENCE)
				lists = callList.split(";");
			else
				lists = new String[] {callList};

			m_engine.SetParticipant(call_id, lists);
			result = m_engine.CallCommand(call_id, 1);

			if (result == 0) {
				// OnTrying is posted about 10 ms later through a Handler bound to the calling
				// thread's Looper, so Invite returns before the event; the calling thread
				// therefore needs a Looper.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						_listener.OnTrying(String.valueOf(call_id));
					}
				}, 10);

				// The timer is cancelled before the id is set, because cancelling also resets
				// m_currentOutgoingCallId.
				synchronized (this) {
					CancelOutgoingWaitTimerTask();

					m_currentOutgoingCallId = call_id;

					if (m_outgoingWaitTime > 0)
						SetOutgoingWaitTimerTask(call_id);
				}
			}
		}

		return result;
	}

	@Override
	public void MediaCallback(int callId, int callType, boolean a, boolean v,
			boolean t) {
		int id = callId;
		if ((callType == CALL_TYPE_NORMAL)
				|| (callType == CALL_TYPE_CONFERENCE)) {
			// Forwards the audio, video and text activation flags for the call.
			_listener.OnMediaActivate(new Integer(id).toString(), a, v, t);
		}
	}

	public int SendDTMF(String callId, String dtmf) {
		NableLog.d(LOG_TAG, "#@SendDTMF([" + callId + "] [" + dtmf + "])");
		int id = Integer.valueOf(callId);
		// Only the first character is sent; an empty dtmf string throws
		// StringIndexOutOfBoundsException.
		return m_engine.SendDtmfInfo(id, dtmf.charAt(0));
	}

	public int SendVFU(String callId) {
		NableLog.d(LOG_TAG, "#@SendVFU([" + callId + "])");
		// Always returns -1 without calling the engine.
		return -1;
	}

	public void SetCodec(int[] codecList, int callType) {
		NableLog.i(LOG_TAG, "#@SetCodec");

		// Allocate array
		m_codec = new int[codecList.length];
		System.arraycopy(codecList, 0, m_codec, 0, codecList.length);
		// The same media settings are registered for both the normal and the conference call type:
		// ports 50000 to 60000, SRTP 0 and the copied codec array, which both objects share.
		VoipEngine_new.MediaInfo mediaInfo_Normal = m_engine.new MediaInfo();
		mediaInfo_Normal.call_type = CALL_TYPE_NORMAL;

		VoipEngine_new.MediaInfo mediaInfo_Conf = m_engine.new MediaInfo();
		mediaInfo_Conf.call_type = CALL_TYPE_CONFERENCE;

		mediaInfo_Normal.min_port = m_min_port;
		mediaInfo_Conf.min_port = m_min_port;

		mediaInfo_Normal.max_port = m_max_port;
		mediaInfo_Conf.max_port = m_max_port;

		mediaInfo_Normal.codec_list = m_codec;
		mediaInfo_Conf.codec_list = m_codec;

		// SRTP is Not used currently.
		mediaInfo_Normal.srtp = 0;
		mediaInfo_Conf.srtp = 0;

		m_engine.SetMediaInfo(mediaInfo_Normal);
		m_engine.SetMediaInfo(mediaInfo_Conf);
	}

	/**
	 * Returns 0 in every case, and an unknown key is ignored; a non-numeric value for an integer
	 * key throws NumberFormatException.
	 */
	public int SetConfig(String config, String value) {
		NableLog.d(LOG_TAG, "#@SetConfig([" + config + "][" + value + "])");

		if (Config.CONFERENCE_ADHOC.equals(config)) {
			m_engine.SetConfigString(11, value);
		} else if (Config.SESSION_EXPIRE_TIME.equals(config)) {
			int time = Integer.valueOf(value);
			m_engine.SetConfigInteger(16, time);
		} else if (Config.OUTGOING_WAIT_TIME.equals(config)) {
			m_outgoingWaitTime = Integer.valueOf(value);
		} else if (Config.INCOMING_WAIT_TIME.equals(config)) {
			m_incomingWaitTime = Integer.valueOf(value);
		}

		return 0;
	}

	/**
	 * A null listener is ignored, so the current listener stays in place until Stop clears it.
	 */
	public void SetListener(VtEngineListener listener) {
		if (listener != null)
			_listener = listener;
	}

	/**
	 * Engine settings are written before the listeners are added and the engine starts; returns
	 * true only when the engine's Start returns 0.
	 */
	public boolean Start(final String userId) {
		NableLog.i(LOG_TAG, "Start()");

		m_engine.SetConfigString(1, userId);
		
		// lgt-vt feature tags
		m_engine.SetConfigString(4, "*;lgt-vt");
		
		m_engine.SetConfigString(7, "lgt-vt|VT");
		
		m_engine.SetConfigInteger(15, 1);
		
		m_engine.AddListener(CALL_TYPE_NORMAL, this);
		m_engine.AddListener(CALL_TYPE_CONFERENCE, this);

		return (m_engine.Start() == 0) ? true : false;
	}

	public void Stop() {
		NableLog.i(LOG_TAG, "Stop()");

		// Unregistering first stops new callbacks before the timers are cancelled and the engine
		// is stopped.
		m_engine.RemoveListener(this);
		CancelOutgoingWaitTimerTask();
		CancelIncomingWaitTimerTask();
		m_engine.Stop();

		_listener = null;
	}
}
