package com.britedor.ims.voip;

import com.britedor.ims.voip_new.VoipEngine_new;
import com.britedor.ims.voip_new.VoipListener_new;
import com.britedor.isp.NableLog;

import java.util.Vector;

/**
 * Bridges engine callbacks to VoipListener and to each session's SessionListener. Sessions are
 * tracked in a Vector, so each single add, get or remove is synchronized, though a whole scan is
 * not.
 */
public class Voip implements VoipListener_new
{
	/** log tag*/
	private static final String m_logtag = "====VoIP====";	
	/** send an request about VoIP to voip engine */ 
	private VoipEngine_new m_engine = null;
	/** notification listener */
	private VoipListener m_listener = null;
	/** VoIP session list */
	private Vector<Session> m_session_list = null;
	/** codec list*/
	private int [] m_codec = null;
	/** minimum port value for RTP */
	private int m_min_port = -1;
	/** maximum port value for RTP */
	private int m_max_port = -1;
	/** DTMF type, default tone*/
	private int m_dtmfType = 0;
	
	/**
	 * VoIP call type
	 */
	public static class CallType
	{
		/**
		 * These equal the listener IDs 17 and 33 registered in Start.
		 */
		public static final int CALL_TYPE_NORMAL = 17;
		public static final int CALL_TYPE_CONFERENCE = 33;
	}
	
	/** VoIP configuration. */
	public static class Config
	{
		/**
		 * SetConfig sends IDs below 10 as strings and the rest as integers. The first three here
		 * and USE_SESSION_EXPIRE_METHOD are strings; the others are integers.
		 */
		public static final int USE_ACCEPT_CONTACT = 2;
		public static final int USE_ACCEPT_CONTACT_FILTER = 5;
		public static final int USE_CONFERENCE_ADHOC = 9;
		public static final int USE_SESSION_EXPIRE_METHOD = 8;
		public static final int USE_HOLD_CLINE_ZERO = 17;
		public static final int USE_SESSION_EXPIRE = 16;
		public static final int USE_PROXY_AUTHORIZATION= 15;
	}
	
	/** audio codecs */
	public static class Codec
	{
		/**
		 * Each value is a distinct power of two.
		 */
		public static final int AUDIO_G711u = 1;
		public static final int AUDIO_G711a = 2;
		public static final int AUDIO_G722 = 4;
		public static final int AUDIO_G723 = 8;
		public static final int AUDIO_G729 = 16;
		public static final int AUDIO_G7291 = 32;
		
		public static final int AUDIO_IPMR = 64;
		
		public static final int AUDIO_AMR_NB = 128;
		public static final int AUDIO_AMR_WB = 256;	// 16kHz space
		
		public static final int AUDIO_EVRC = 512;
	}
	
	/** DTMF Type */
	public static class DtmfType 
	{
		/** DTMF Tone */
		public static final int DTMF_TONE = 0;
		/** DTMF Payload Type 101 */
		public static final int DTMF_2833 = 101;		
	}
	
	/** Invite response code*/
	public static class InviteResponseCode
	{
		public static final int TIME_OUT = 408;
		public static final int BUSY_HERE = 486;
		public static final int TEMPORARILY_NOT_AVAILABLE = 480;
		public static final int DECLINE = 603;
		
	}
	
	/** constructor. */
	public Voip()
	{		
		NableLog.i(m_logtag, "VoIP - voip constructor");
		m_session_list = new Vector<Session>();
		m_engine = VoipEngine_new.getSingleton();
	}
	
		
	/**
	 * Find specific session
	 * @param id - the ID
	 * @return the session matching ID
	 */
	private Session FindSession(int id)
	{		
		// Linear scan; the first session with a matching ID wins, and null is returned when none
		// matches.
		int i, size;		
		size = m_session_list.size();
		for ( i = 0; i < size; i++ )
		{
			if ( m_session_list.get(i).GetID() == id )
				return m_session_list.get(i);
		}
		return null;
	}
	
	/**
	 * call this function when a call state is changed.
	 * an incoming call creates a new session and is announced with {@link VoipListener#OnIncomingCall(Session)};
	 * other state changes are passed to the session listener.
	 * @see com.britedor.ims.voip.Session.State
	 * @param callID - current Call ID
	 * @param callType - current Call type
	 * @param state -  current CallState
	 */
	@Override
	public void CallStateCallback(int callID, int callType, int state)
	{
		if ( state == Session.State.INCOMING )
		{
			// The session is added to the list before the listener hears of it, so later callbacks
			// for this ID find it.
			Session session = new Session();
			session.SetID(callID);
			session.SetCallType(callType);
			
			m_session_list.add(session);
			
			 session.CallCommand(8);

			if ( m_listener != null )
			{
				m_listener.OnIncomingCall(session);
			}
			else
			{
				// With no VoipListener, the call is rejected with 480. The session stays in the
				// list.
				NableLog.w(m_logtag, "VoipListener is not set!. Reject this Call.");
				m_engine.SetDenyCode(callID, Session.Reject.NOT_AVAILABLE);
				m_engine.CallCommand(callID, com.britedor.ims.voip.Session.Command.REJECT);
			}
		}
		else
		{
			Session session = FindSession(callID);
			if ( session != null )
			{
				// The session's listener is called without a null check, so it must be set before
				// any state other than INCOMING arrives.
				session.m_listener.OnChangeStatus(session, state);

				// Enforce call termination to application on refresh error
				if (state == com.britedor.ims.voip.Session.State.ERROR) {
					// A refresh failure is reported as ERROR and then as DISCONNECTED. Other error
					// codes stop at ERROR.
					int erCode = m_engine.GetError(callID);

					if (erCode == com.britedor.ims.voip.Session.Error.REFRESH) {

						session.m_listener.OnChangeStatus(session,
								com.britedor.ims.voip.Session.State.DISCONNECTED);

					}
				}
			}		
		}
	}

	/**
	 * Create the sessions
	 * Note: this means calling create session. If you want to call number, set a receiver with {@link Session#SetParticipant} 
	 * before calling {@link Session.Command#CALL}
	 * @param callType - call 
	 * @see CallType
	 * @return session that is just created
	 */
	public Session CreateSession(int callType)
	{
		NableLog.i(m_logtag, "CreateSession(" + callType + ")");
		
		Session session = null;	
		int i, size, sessionID;
		
		size = m_session_list.size();
		for ( i = 0; i < size; i++ )
		{
			// Removes sessions whose last command error is nonzero. i and size step back after
			// each removal so the element shifted into slot i is still checked. Example: with
			// errors [0, 3, 3, 0], both middle entries are removed and two sessions remain.
			if ( m_engine.GetCallCmdError(m_session_list.get(i).GetID()) != 0 )
			{
				m_session_list.remove(i);
				i--;
				size--;
			}
		}

		sessionID = m_engine.CreateSession(callType);
		
		// Only IDs above 0 are accepted. Otherwise null is returned and nothing is added.
		if ( sessionID > 0 )
		{
			session = new Session();
			session.SetID(sessionID);
			session.SetCallType(callType);
			
			m_session_list.add(session);
		}		
		return session;
	}
	
	/**
	 * Get the audio negotiation info of a call
	 * @param currentCallID - the call ID
	 * @return the audio negotiation info
	 */	

	public VoipEngine_new.AudioNegoInfo GetAudioNegoInfo(int currentCallID)
	{
		NableLog.i(m_logtag, "GetAudioNegoInfo()");
		
		return m_engine.GetAudioNegoInfo(currentCallID);
	}
	
	/**
	 * Notify the state change of sessions to application
	 * @param sessionId - the call ID 
	 * @param callType - the call type
	 * @param isAudio - indication whether audio stream is exist or not
	 * @param isVideo - indication whether video stream is exist or not
	 * @param isHold - indication whether call is hold or not
	 */
	@Override
	public void MediaCallback(int sessionId, int callType, boolean isAudio, boolean isVideo, boolean isHold)
	{
		if ( m_listener != null )
		{
			// The session is null when the ID is not tracked, and the listener then receives null.
			Session session = FindSession(sessionId);
			
			m_listener.OnMediaActivate(session, isAudio, isVideo, isHold);
		}
	}
	
	
	/**
	 * Set codec
	 * @param codec  - codec to use
	 */
	public void SetCodec(int [] codec)
	{
		NableLog.i(m_logtag, "SetCodec");
		m_codec = null;
		// A copy is taken, so later changes to the caller's array do not change what is sent. The
		// same copy is then shared by both MediaInfo objects.
		m_codec = new int[codec.length];
		System.arraycopy(codec, 0, m_codec, 0, codec.length);

		// Normal and conference media get identical settings. The ports stay -1 until
		// SetRtpPortRange is called, and srtp is always 0.
		VoipEngine_new.MediaInfo media = m_engine.new MediaInfo();
		media.call_type = CallType.CALL_TYPE_NORMAL;
		
		VoipEngine_new.MediaInfo ConfMedia =  m_engine.new MediaInfo();
		ConfMedia.call_type = CallType.CALL_TYPE_CONFERENCE;
		
		media.min_port = this.m_min_port;
		ConfMedia.min_port = this.m_min_port;
		
		media.max_port = this.m_max_port;
		ConfMedia.max_port = this.m_max_port;
		
		media.codec_list = m_codec;
		ConfMedia.codec_list = m_codec;
		
		media.dtmf_type = m_dtmfType;
		ConfMedia.dtmf_type = m_dtmfType;

		media.srtp = 0;
		ConfMedia.srtp = 0;

		this.m_engine.SetMediaInfo(media);
		this.m_engine.SetMediaInfo(ConfMedia);
	}
	
	/**
	 * Set VoIP configuration
	 * @param configType - type of the configuration
	 * @param value - configuration value
	 * @see Config
	 */
	public void  SetConfig(int configType, String value)
	{
		NableLog.i(m_logtag, "SetConfig(" +  configType + ":" +value+ ")");
		
		// types below 10 are string settings, the rest are integer settings
		if ( configType < 10 )
		{
			this.m_engine.SetConfigString(configType, value);
		}
		else
		{			
			int tempValue = 0;
			
			// "true" and "false" become 1 and 0. Any other value must parse as an int, or
			// NumberFormatException is thrown.
			if ( "true".equals(value) )
				tempValue = 1;
			else if ( "false".equals(value) )
				tempValue = 0;
			else
				tempValue = Integer.valueOf(value).intValue();
				
			this.m_engine.SetConfigInteger(configType, tempValue);
		}
	}
	
	/**
	 * Set DTMF info type. 
	 * 2833 means that DTMF will send with RTP codec. TONE means that DTMF will send with SIP INFO message
	 * @param dtmfType {@link DtmfType}
	 */
	public void SetDtmfType(int dtmfType)
	{
		NableLog.i(m_logtag, "SetDtmfType(" + dtmfType + ")");
		m_dtmfType = dtmfType;
		
		// Without codecs the type is only stored; SetCodec sends it later.
		if( m_codec == null || m_codec.length == 0 )
			return;
		
		if ( m_codec == null || m_codec.length == 0 )
			return;
		
		VoipEngine_new.MediaInfo media = m_engine.new MediaInfo();
		media.call_type = CallType.CALL_TYPE_NORMAL;
		
		VoipEngine_new.MediaInfo ConfMedia =  m_engine.new MediaInfo();
		ConfMedia.call_type = CallType.CALL_TYPE_CONFERENCE;
		
		media.min_port = this.m_min_port;
		ConfMedia.min_port = this.m_min_port;
		
		media.max_port = this.m_max_port;
		ConfMedia.max_port = this.m_max_port;
		
		media.codec_list = this.m_codec;
		ConfMedia.codec_list = this.m_codec;
		
		media.dtmf_type = this.m_dtmfType;
		ConfMedia.dtmf_type = this.m_dtmfType;

		media.srtp = 0;
		ConfMedia.srtp = 0;

		this.m_engine.SetMediaInfo(media);
		this.m_engine.SetMediaInfo(ConfMedia);
	}

	/**
	 * Set a voip listener.
	 * Voip listener callback function is called for incoming call.  
	 * @param listener - the listener to set 
	 */
	public void SetListener(VoipListener listener)
	{
		NableLog.i(m_logtag, "SetListener()");
		m_listener = listener; 
	}

	/**
	 * Set rtp port range.
	 * @param minPort - minimum port 
	 * @param maxPort maximum port
	 */
	public void SetRtpPortRange(int minPort, int maxPort)
	{
		NableLog.i(m_logtag, "SetRtpPortRange");
		
		m_min_port = minPort;
		m_max_port = maxPort;

		// Without codecs the range is only stored; SetCodec sends it later.
		if(m_codec == null || m_codec.length == 0)
			return;
		VoipEngine_new.MediaInfo media = m_engine.new MediaInfo();
		media.call_type = CallType.CALL_TYPE_NORMAL;
		
		VoipEngine_new.MediaInfo ConfMedia =  m_engine.new MediaInfo();
		ConfMedia.call_type = CallType.CALL_TYPE_CONFERENCE;
		
		media.min_port = this.m_min_port;
		ConfMedia.min_port = this.m_min_port;
		
		media.max_port = this.m_max_port;
		ConfMedia.max_port = this.m_max_port;
		
		media.codec_list = m_codec;
		ConfMedia.codec_list = m_codec;
		
		media.dtmf_type = this.m_dtmfType;
		ConfMedia.dtmf_type = this.m_dtmfType;

		media.srtp = 0;
		ConfMedia.srtp = 0;

		this.m_engine.SetMediaInfo(media);
		this.m_engine.SetMediaInfo(ConfMedia);
	}

	/**
	 * Start VoIP
	 * @return - true if VoIP is started.
	 */
	public boolean Start(String address)
	{
		NableLog.i(m_logtag, "Start()");
		int result = 0;
		
		// The address and both listeners are registered before the engine starts.
		m_engine.SetConfigString(1, address);
		m_engine.AddListener(17, this);
		m_engine.AddListener(33, this);

		result = m_engine.Start();
		// The engine returns 0 when started.
		return result == 0;
	}
		
	/**
	 * Stop VoIP
	 */
	public void Stop()
	{
		NableLog.i(m_logtag, "Stop()");
		m_engine.Stop();
		m_engine.RemoveListener(this);
	}	
}
