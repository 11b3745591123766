/*
 * Wraps a native SMS engine library reached through a StubApi. Calls go out as numeric API ids
 * with Bundle parameters, and engine events come back through the IStubListener, which routes them
 * to a static SmsListener. Expected use is to construct, call SetListener, then call Init (which
 * connects the stub if needed and initialises the engine), and then configure and send. Outgoing
 * results arrive later as SEND_SUCCESS or SEND_FAIL events, and incoming messages are read
 * property by property into the shared m_recvMsg before the listener is told.
 */
package com.lanleno.sms;

import android.os.Bundle;

import com.britedor.isp.NableLog;
import com.britedor.stub.IStubListener;
import com.britedor.stub.StubApi;
import com.britedor.stub.StubFactory;

public class Sms {
	/*
	 * The generated APIs
	 */
	private enum SMSOnApiId {
		SMS_CB_ON_STATE_EVENT;
	}

	protected static final String R_RESULT = "R_RESULT";

	/**
	 * Each id is SMS_API_BASE plus the ordinal, so constant order defines the wire ids. For
	 * example, SMS_API_SET_CONFIG at ordinal 8 is 11008, and inserting a constant shifts every
	 * later id.
	 */
	private enum SMSApiId {
		SMS_API,
		SMS_API_INIT,
		SMS_API_SET_STATE_LISTENER,
		SMS_API_SEND_MESSAGE,
		SMS_API_SET_TYPE,
		SMS_API_SET_PREFIX,
		SMS_API_SET_MESSAGE_PROPERTY,
		SMS_API_GET_MESSAGE_PROPERTY,
		SMS_API_SET_CONFIG,
		SMS_API_GET_CONFIG,
		SMS_API_GET_ERROR_CODE,
		SMS_API_SET_MESSAGE_ID,
		SMS_API_SET_RESPONSE_CODE
		;
		int _id;

		SMSApiId() {
			_id = SMS_API_BASE + this.ordinal( );
		}

		public int getId( ) {
			return _id;
		}
	}

	/*
	 * end of the generated APIs
	 */


	private static final int CURRENT_ISP_INI_FILE_VERSION = -1;

	private static final int SMS_API_BASE = 11000;
	private static final int SMS_CALLBACK_BASE = 11500;

	public static final int DLL_ID_SMS_ENGINE = 11;
	public static final String DLL_NAME_SMS_ENGINE = "libSMSEngine.so";

	private static String m_logtag;
	/**
	 * The field is static, so all Sms instances share it and the last SetListener call wins. Every
	 * event path checks it for null.
	 */
	private static SmsListener m_listener = null;
	/**
	 * One object is created per constructor call and then overwritten on every received message. A
	 * listener holding the reference will see later messages' values.
	 */
	public static MessageInfo m_recvMsg;

	private StubApi _stub = null;

	/*****************************************
	 * Member Constants 
	 ******************************************/
	public class MessageType {
		public static final int MESSAGE = 0;
		public static final int EMOTICON = 1;
		public static final int BANKING = 2;
		public static final int REMOTE = 3;
		public static final int MULTIMEDIA = 5;
	}

	private class Error {
		public static final int ERROR = 0;;
		public static final int FAIL_DECODE_CONTENT = 1;
		public static final int FAIL_ENCODE_CONTENT = 2;
		public static final int ERROR_BAD_CONTENT = 3;		
		public static final int TIMEOUT = 4;
	}

	/**
	 * Compared against the "STATE" value the engine sends with SMS_CB_ON_STATE_EVENT.
	 */
	private class State {
		public static final int RECEIVE_NEW_MESSAGE = 0;
		public static final int SEND_SUCCESS = 1;
		public static final int SEND_FAIL = 2;
	}

	/**
	 * Passed as the "config" key to SetConfig and GetConfig.
	 */
	public class Config {
		public static final int PUID = 0;
		public static final int PRID = 1;
		public static final int DOMAIN = 2;
		public static final int PASSWORD = 3;
		public static final int REGISTER_URI = 4;
	}


	/**
	 * This is a non-static inner class, so outside code needs an Sms instance to create one, as
	 * sms.new MessageInfo(). The PROPERTY_* values are sent as the "property" key. The send time
	 * has no setter; only cbSmsListener fills it.
	 */
	public class MessageInfo {
		public static final int PROPERTY_TO = 0;
		public static final int PROPERTY_CALLBACK_NO= 1;
		public static final int PROPERTY_CONTENT = 2;
		public static final int PROPERTY_SEND_TIME = 3;

		private String m_to = "";
		private String m_content = "";
		private String m_callbackNumber = "";
		private String m_sendTime = "";
		public void SetTo(String strTo) {
			m_to = strTo;
		}
		public String GetTo() {
			return m_to;
		}

		public void SetContent(String strContent) {
			m_content = strContent;
		}
		public String GetContent() {
			return m_content;
		}

		public void SetCallbackNumber(String strCallbackNo) {
			m_callbackNumber = strCallbackNo;
		}
		public String GetCallbackNumber() {
			return m_callbackNumber;
		}
		public String GetSendTime() {
			return m_sendTime;
		}

	}

	public Sms( ) {
		m_logtag = "[*SMS*]";
		NableLog.i(m_logtag, "sms constructor");

		_stub = StubFactory.createStub();
		// Field initializers run before the constructor body, so _invokeListener is already
		// non-null here.
		_stub.addStubListener(_invokeListener);

		m_recvMsg = new MessageInfo();
	}

	private Bundle invokeApi( int apiId, Bundle param ) {
		int ret;
		Bundle retval = new Bundle();

		ret = _stub.invokeApi( DLL_ID_SMS_ENGINE, apiId, param, retval );
		NableLog.d( m_logtag, "_stub.invokeApi( " + apiId + " ), ret = " + ret );
		// A return code of zero or below becomes null, which every caller treats as failure.
		if ( ret <= 0 ) {
			return null;
		} else {
			return retval;
		}
	}

	private boolean invokeApiBool( int apiId, Bundle param ) {
		Bundle retval = invokeApi( apiId, param );
		boolean ret = false;
		if ( retval != null ) {
			// Only an R_RESULT of exactly 1 counts as true. A missing key reads as 0, and a null
			// result also gives false.
			if ( retval.getInt(R_RESULT) == 1 ) {
				ret = true;
			} else {
				ret = false;
			}
		}
		return ret;
	}

	private IStubListener _invokeListener = new IStubListener() {
		@Override
		public void OnInvokeApi(int dllId, int apiId, int invokeId,
				Bundle param, Bundle ret) {
			NableLog.d(m_logtag, "OnInvokeApi() dllId: " + dllId + ", apiId: " + apiId +
					", invokeId: " + invokeId +
					", param: " + param + ", ret: " + ret );

			// Calls from other libraries and ids outside the callback range are ignored. For
			// example, apiId 11500 passes (11500 < 11500 + 1) and indexes ordinal 0.
			if( dllId == DLL_ID_SMS_ENGINE &&
					apiId >= SMS_CALLBACK_BASE &&
					apiId < (SMS_CALLBACK_BASE + SMSOnApiId.values().length) ) {

				switch( SMSOnApiId.values( )[apiId-SMS_CALLBACK_BASE] ) {
				case SMS_CB_ON_STATE_EVENT :
					NableLog.d( m_logtag, "SMS_CB_ON_STATE_EVENT" );
					// Without a listener the event's parameters are not read at all, and the event
					// is dropped.
					if(m_listener != null) {
						int state = param.getInt("STATE");
						int code = param.getInt("CODE");
						int id = param.getInt("ID");
						cbSmsListener(state, code, id);
					}
					break;
				default:
					NableLog.w( m_logtag, "OnInvokeApi ( Unsupported Api Id = " + apiId + " )" );
					break;
				}
			}
		}

		@Override
		public void OnClose() {
		}
	};
	/**
	 *  SMS Engine을 초기화 한다.
	 */
	public boolean Init() {
		NableLog.i(m_logtag, "Init()");

		// connect to sms dll
		if( ! _stub.isConnect( ) ) {
			int deps[] = { DLL_ID_SMS_ENGINE };
			String fileNames[] = { DLL_NAME_SMS_ENGINE };
			int ret = _stub.connect( m_logtag, "", "", deps, fileNames );
			if ( ret  != 0 ) {
				NableLog.e( m_logtag, "_stubBase.Connect() fail, ret:" + ret );
				return false;
			}
		}
		return invokeApiBool( SMSApiId.SMS_API_INIT.getId( ), null );
	}


	/**
	 *  SMS Engine Listener를 설정한다.
	 *  @param listener SMS Engine Listener 객체
	 */
	public boolean SetListener(SmsListener listener) {
		NableLog.i(m_logtag, "SetListener");
		m_listener = listener;

		return true;
	}


	/**
	 *  SMS Engine 설정을 한다.
	 *  Config.PUID
	 * 	Config.PRID
	 * 	Config.DOMAIN
	 * 	Config.PASSWORD
	 * 	Config.REGISTER_URI
	 */
	public void SetConfig(int nConfig, String strValue) {
		NableLog.i(m_logtag, "SetConfig");

		Bundle params = new Bundle();

		params.putInt("config", nConfig);
		params.putString("value", strValue);

		Bundle retval = invokeApi( SMSApiId.SMS_API_SET_CONFIG.getId( ), params );
		// A failure is only logged, so the caller cannot detect it.
		if ( retval == null ) {
			NableLog.e( m_logtag, "fail SetConfig " );
		}
	}
	public String GetConfig(int nConfig) {
		NableLog.i(m_logtag, "GetConfig");

		Bundle params = new Bundle();
		params.putInt("config", nConfig);

		Bundle retval = invokeApi( SMSApiId.SMS_API_GET_CONFIG.getId( ), params );
		// An empty string is returned on failure. getString returns null if the engine's result
		// lacks "value".
		if ( retval == null ) {
			return "";
		} else {
			return retval.getString("value"); 
		} 
	}
	
	/**
	 *  SMS 메시지 번호를 설정한다.
	 *  
	 */
	public void SetMessageID(int id) {
		NableLog.i(m_logtag, "SetMessageID()");

		Bundle params = new Bundle();
		params.putInt("SetMessageID", id);

		Bundle retval = invokeApi( SMSApiId.SMS_API_SET_MESSAGE_ID.getId( ), params );
		if ( retval == null ) {
			NableLog.e( m_logtag, "fail SetMessageID " );
		}		
	}
	
	/**
	 *  SMS 메시지 타입을 설정한다.
	 *  MessageType.MESSAGE
	 *  MessageType.EMOTICON
	 *  MessageType.BANKING
	 *  MessageType.REMOTE
	 *  MessageType.MULTIMEDIA
	 */
	public void SetMessageType(int messageType) {
		NableLog.i(m_logtag, "SetMessageType()");

		Bundle params = new Bundle();
		params.putInt("type", messageType);

		Bundle retval = invokeApi( SMSApiId.SMS_API_SET_TYPE.getId( ), params );
		if ( retval == null ) {
			NableLog.e( m_logtag, "fail SetMessageType " );
		}
	}
	
	/**
	 *  SMS Prefix를 설정한다.
	 *  
	 */
	public void SetPrefix(int Prefix) {
		NableLog.i(m_logtag, "SetPrefix()");

		Bundle params = new Bundle();
		params.putInt("prefix", Prefix);

		Bundle retval = invokeApi( SMSApiId.SMS_API_SET_PREFIX.getId( ), params );
		if ( retval == null ) {
			NableLog.e( m_logtag, "fail SetPrefix " );
		}
	}
	
	/**
	 *  SMS Response Code를 설정한다.
	 *  
	 */
	public void SetResponseCode(int ResponseCode) {
		NableLog.i(m_logtag, "SetResponseCode()");

		Bundle params = new Bundle();
		params.putInt("code", ResponseCode);

		Bundle retval = invokeApi( SMSApiId.SMS_API_SET_RESPONSE_CODE.getId( ), params );
		if ( retval == null ) {
			NableLog.e( m_logtag, "fail SetResponseCode " );
		}
	}
	
	/**
	 *  SMS 메시지 정보를 설정하고 전송한다.
	 * 	MessageInfo.PROPERTY_TO
	 * 	MessageInfo.PROPERTY_CONTENT
	 * 	MessageInfo.PROPERTY_CALLBACK_NO
	 */
	public boolean SendMessage(MessageInfo message) {
		NableLog.i(m_logtag, "SendMessage()");

		// One Bundle is reused, and each put overwrites the same two keys, so every call carries
		// one property. The three property results are ignored; only the send call's R_RESULT
		// decides the return value.
		Bundle params = new Bundle();
		params.putInt("property", MessageInfo.PROPERTY_TO);
		params.putString("value", message.GetTo());
		invokeApi( SMSApiId.SMS_API_SET_MESSAGE_PROPERTY.getId( ), params );

		params.putInt("property", MessageInfo.PROPERTY_CALLBACK_NO);
		params.putString("value", message.GetCallbackNumber());
		invokeApi( SMSApiId.SMS_API_SET_MESSAGE_PROPERTY.getId( ), params );

		params.putInt("property", MessageInfo.PROPERTY_CONTENT);
		params.putString("value", message.GetContent());
		invokeApi( SMSApiId.SMS_API_SET_MESSAGE_PROPERTY.getId( ), params );

		return invokeApiBool( SMSApiId.SMS_API_SEND_MESSAGE.getId( ), null );
	}

	/**
	 * SMS Error Code 반환 메소드
	 * @return 항상 -1
	 */
	public int GetError() { 
		NableLog.i(m_logtag, "GetErrorCode()");

		return -1;
	}

	/**
	 * SMS Callback 함수
	 * @param nEvent
	 * @param nCode
	 * @param nID
	 */
	protected void cbSmsListener(int nEvent, int nCode, int nID) { 
		NableLog.i(m_logtag, "cbSmsListener");

		if(nEvent == State.RECEIVE_NEW_MESSAGE) {
			NableLog.i(m_logtag, "cbSmsListener - RECEIVE_NEW_MESSAGE");
			if(m_listener != null) {
				NableLog.i(m_logtag, "Call SmsListener.OnReceiveMessage()");

				// Each property read reuses params and falls back to "" if the engine call fails.
				// All four fields are written before the listener is called.
				Bundle params = new Bundle();
				params.putInt("property", MessageInfo.PROPERTY_TO);
				Bundle retval = invokeApi( SMSApiId.SMS_API_GET_MESSAGE_PROPERTY.getId(), params );
				m_recvMsg.SetTo(retval == null ? "" : retval.getString("value"));
				
				params.putInt("property", MessageInfo.PROPERTY_CALLBACK_NO);
				Bundle retval1 = invokeApi( SMSApiId.SMS_API_GET_MESSAGE_PROPERTY.getId(), params );
				m_recvMsg.SetCallbackNumber(retval1 == null ? "" : retval1.getString("value"));
				
				params.putInt("property", MessageInfo.PROPERTY_CONTENT);
				Bundle retval2 = invokeApi( SMSApiId.SMS_API_GET_MESSAGE_PROPERTY.getId(), params );
				m_recvMsg.SetContent(retval2 == null ? "" : retval2.getString("value"));
				
				params.putInt("property", MessageInfo.PROPERTY_SEND_TIME);
				Bundle retval3 = invokeApi( SMSApiId.SMS_API_GET_MESSAGE_PROPERTY.getId(), params );
				// The outer class can reach the inner class's private field, which stands in for
				// the missing setter.
				m_recvMsg.m_sendTime = retval3 == null ? "" : retval3.getString("value");

				m_listener.OnReceiveMessage(m_recvMsg);
			}
		} else if(nEvent == State.SEND_SUCCESS) {
			NableLog.i(m_logtag, "cbSmsListener - SEND_SUCCESS");
			if(m_listener != null) {
				NableLog.i(m_logtag, "Call SmsListener.OnSendSuccess()");
				// nCode is not passed on for a successful send.
				m_listener.OnSendSuccess(nID);
			}
		} else if(nEvent == State.SEND_FAIL) {
			NableLog.i(m_logtag, "cbSmsListener - SEND_FAIL");
			if(m_listener != null) {
				NableLog.i(m_logtag, "Call SmsListener.OnSendFailed");
				m_listener.OnSendFailed(nCode, nID);
			}
		} else {
			// Any other STATE value is only logged.
			NableLog.e(m_logtag, "cbSmsListener - INVALID STATE!!!");
		}
	}
}
