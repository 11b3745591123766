/*
 * Runs a packet channel between app code and a native peer reached through the NativeLoader
 * singleton. connect registers _nativeListener and sends an INIT packet, and the channel is usable
 * only after the native side answers with EVENT_CHANNEL_CONNECT. invokeApi marshals a Bundle into
 * an API packet, sends it, and unmarshals any synchronous result. Incoming API packets are parsed,
 * handed to every IStubListener, and answered with a RET packet when the sender asks for one.
 * Packet building, sending and event handling all lock on NativeLoader.class, which serialises
 * them against each other.
 */
package com.britedor.stub;

import android.os.Binder;
import android.os.Bundle;

import com.britedor.isp.NableLog;

import java.util.Vector;

public class StubApi {
	public static final String LOG_TAG = "NsStubApi";
	
	private static final boolean _vpacketDump = false;

	/**
	 * These markers frame every marshalled Bundle; Unmarshal stops reading entries when it meets
	 * BUNDLE_END where a key is expected.
	 */
	private static final String BUNDLE_START = "PA";
	private static final String BUNDLE_END = "AP";

	private static final String AUTH_KEY = "authKey";
	/**
	 * Each packet opens with an opcode and closes with that opcode reversed (INIT/TINI, RET/TER,
	 * API/IPA).
	 */
	private static final String CHANNEL_INITS = "INIT";
	private static final String CHANNEL_INITE = "TINI";
	private static final String CHANNEL_RETS = "RET";
	private static final String CHANNEL_RESE = "TER";
	private static final String CHANNEL_APIS = "API";
	private static final String CHANNEL_APIE = "IPA";

	/**
	 * One-letter type tags are written between each key and its value, and Unmarshal dispatches on
	 * them.
	 */
	private static final String OBJ_INT = "I";
	private static final String OBJ_LONG = "G";
	private static final String OBJ_STRING = "S";
	private static final String OBJ_STRING_ARRAY = "R";

	private static final String OBJ_BYTE_ARRAY = "B";

	public static final int STUB_SUCCESS = 0;

	/**
	 * Error codes are negative offsets from -20000 (-20001 to -20004), so they cannot collide with
	 * STUB_SUCCESS or with the positive invoke IDs that invokeApi returns.
	 */
	private static final int STUB_BASE = -20000;
	private static final int STUB_FAIL = STUB_BASE - 1;
	private static final int STUB_ALREADYCONN = STUB_BASE - 2;
	private static final int STUB_NOTCONNECT = STUB_BASE - 3;
	private static final int STUB_AUTH_FAIL = STUB_BASE - 4;

	/**
	 * Ordinals are sent to the native side as the event type, and incoming event types index
	 * values(), so reordering these constants changes the wire values.
	 */
	enum channelEvent {
		EVENT_CHANNEL_CONNECT, EVENT_CHANNEL_API, EVENT_CHANNEL_CLOSE
	};

	/**
	 * Both flags become true only in the EVENT_CHANNEL_CONNECT handler, and invokeApi requires
	 * both.
	 */
	private boolean _isAuth;
	private boolean _isConn;
	private int _dllID[];
	private String _dllName[];
	private String _authKey;
	private String _appName;
	protected NativeLoader _nativeLoader;
	private int _proxyID;
	private int _appID;
	private Vector<IStubListener> _stubListener = new Vector<IStubListener>();
	private int _invokeID;

	/**
	 * Static, so every StubApi instance shares one path and filter; each connect overwrites them
	 * and falls back to these defaults on null or empty input.
	 */
	private static String _appSipFilter = "SIPFILTER";
	private static String _appPath = "nopath";
	
	private String _localeName = "";
	
	public void setLocaleName(String _localeName) {
		this._localeName = _localeName;
	}
	
	public StubApi(int pid) {
		_nativeLoader = NativeLoader.getSingleton();
		_appID = pid;
	}

	/**
	 * Only logs and reports whether any listener is registered; its caller ignores the result.
	 */
	private boolean ChannelCloseProcess() {
		if (_stubListener.isEmpty()) {
			NableLog.w(LOG_TAG, "ChannelCloseProcess() listener is empty");
			return false;
		}

		return true;
	}

	/**
	 * Reads the header in a fixed order: opcode, length, dllID, apiID, invokeID, isRet, then the
	 * Bundle. Because PopFrontInt's -1 is treated as a missing field, a genuine value of -1 is
	 * rejected.
	 */
	private boolean ChannelInvokeAPIProcess(byte buf[]) {
		int dllID, apiID, invokeID, isRet;

		NableLog.v(LOG_TAG, "[P->S] EVENT_CHANNEL_API");

		if (buf == null) {
			NableLog.e(LOG_TAG, "ChannelInvokeAPIProcess() buffer is null");
			return false;
		}

		VPacket vpacket = new VPacket(buf);
		if( _localeName.length() != 0 )
			vpacket.setLocaleName(_localeName);
		String opCode = vpacket.PopFrontString();
		if (opCode == null) {
			NableLog.e(LOG_TAG, "ChannelInvokeAPIProcess() can't get OpCode");
			return false;
		}

		NableLog.v(LOG_TAG, "opCode:" + opCode);

		int packetLen = vpacket.PopFrontInt();
		if (packetLen == -1) {
			NableLog.e(LOG_TAG,
					"ChannelInvokeAPIProcess() can't get packetLen");
			return false;
		}

		NableLog.v(LOG_TAG, "buffer length:" + packetLen);

		// Rejects a declared length larger than the buffer actually received.
		if (packetLen > buf.length) {
			NableLog.e(LOG_TAG, "ChannelInvokeAPIProcess() invalid packetLen, packetLen: " + packetLen + ", bufLen: " + buf.length);
			return false;
		}

		if (!_isAuth) {
			NableLog.e(LOG_TAG, "Not authorized!, recv opCode:" + opCode);
			return false;
		}

		dllID = vpacket.PopFrontInt();
		if (dllID == -1) {
			NableLog.e(LOG_TAG, "ChannelInvokeAPIProcess() can't get dllID");
			return false;
		}

		apiID = vpacket.PopFrontInt();
		if (apiID == -1) {
			NableLog.e(LOG_TAG, "ChannelInvokeAPIProcess() can't get apiID");
			return false;
		}

		invokeID = vpacket.PopFrontInt();
		if (invokeID == -1) {
			NableLog.e(LOG_TAG, "ChannelInvokeAPIProcess() can't get invokeID");
			return false;
		}

		isRet = vpacket.PopFrontInt();
		if (isRet == -1) {
			NableLog.e(LOG_TAG, "ChannelInvokeAPIProcess() can't get isRet");
			return false;
		}

		NableLog.v(
				LOG_TAG ,
				String.format("dllID:%d, apiID:%d, invokeID:%d, isRet:%d",
						dllID, apiID, invokeID, isRet));

		Bundle output = new Bundle();
		// Unmarshal's result is not checked, so a partly decoded Bundle still reaches the
		// listeners.
		Unmarshal(vpacket, output);

		if (_stubListener.isEmpty()) {
			NableLog.e(LOG_TAG, "StubBase.ChannelInvokeAPIProcess() listener is empty");
			return false;
		}

		if (opCode.equals(CHANNEL_APIS)) {
			NableLog.v(LOG_TAG, String.format("Before onInvokeAPI(dllID:%d, apiID:%d)", dllID, apiID));
			
			if(_stubListener.size() == 0)
			{
				NableLog.w(LOG_TAG, "_stubListener size is 0");
			}

			// All listeners write into this one retBundle, so a later listener overwrites any key
			// an earlier one set.
			Bundle retBundle = new Bundle();
			for (IStubListener stubListener : _stubListener) {
				stubListener.OnInvokeApi(dllID, apiID, invokeID, output, retBundle);
			}

			// isRet 1 means the peer expects a reply, which is sent as a two-way RET packet.
			if (isRet == 1) {
				SendApiRet(dllID, apiID, invokeID, false, retBundle);
			}

			NableLog.v(LOG_TAG, String.format(
					"After onInvokeAPI(dllID:%d, apiID:%d)", dllID, apiID));
		} else {
			NableLog.e(LOG_TAG, "ChannelInvokeAPIProcess() unexpected OpCode:" + opCode);
			return false;
		}

		return true;
	}

	/**
	 * Builds a RET packet with the same header layout as an API packet. The zero length is a
	 * placeholder that UpdatePacketLength patches once the closing opcode is appended.
	 */
	private boolean SendApiRet(int dllID, int apiID, int invokeID,
			boolean isOneWay, Bundle input) {
		// Called from the event handler, which already holds this monitor; Java monitors are
		// reentrant, so this does not deadlock.
		synchronized (NativeLoader.class) {

			VPacket vpacket = new VPacket(null);
			if( _localeName.length() != 0 )
				vpacket.setLocaleName(_localeName);
				
			vpacket.PushBack(CHANNEL_RETS);
			vpacket.PushBack(0);

			vpacket.PushBack(dllID);
			vpacket.PushBack(apiID);
			vpacket.PushBack(invokeID);
			vpacket.PushBack(isOneWay ? 1 : 0);

			Marshal(input, vpacket);

			vpacket.PushBack(CHANNEL_RESE);
			vpacket.UpdatePacketLength(CHANNEL_RETS);

			byte buf[] = vpacket.ToByteArray();

			_nativeLoader.sendEvent(_appID,
					channelEvent.EVENT_CHANNEL_API.ordinal(), _appID, _proxyID, buf);
		}
		return true;
	}
	
	

	private void DumpBuffer(String fileName, byte buffer[]) {
	}

	/**
	 * INIT layout: opcode, length placeholder, 1, name, path, filter, auth key, then a count
	 * followed by each DLL ID, then a count followed by each DLL name, then TINI.
	 */
	private boolean SendConnectEvent() {
		NableLog.v(LOG_TAG, "[S->P] EVENT_CHANNEL_CONNECT");
		VPacket vpacket = new VPacket(null);
		if( _localeName.length() != 0 )
			vpacket.setLocaleName(_localeName);
		
		vpacket.PushBack(CHANNEL_INITS); // OpCode
		vpacket.PushBack(0); // packet length
		vpacket.PushBack(1);
		vpacket.PushBack(_appName);
		vpacket.PushBack(_appPath);
		vpacket.PushBack(_appSipFilter);
		vpacket.PushBack(_authKey);

		int len = _dllID.length;
		vpacket.PushBack(len);
		for (int i = 0; i < len; i++)
			vpacket.PushBack(_dllID[i]);

		len = _dllName.length;
		vpacket.PushBack(len);
		for (int i = 0; i < len; i++)
			vpacket.PushBack(_dllName[i]);

		vpacket.PushBack(CHANNEL_INITE);
		vpacket.UpdatePacketLength(CHANNEL_INITS);

		byte buf[] = vpacket.ToByteArray();

		DumpBuffer("link2.bin", buf);

		_nativeLoader.sendEvent(_appID,
				channelEvent.EVENT_CHANNEL_CONNECT.ordinal(), _appID, _proxyID, buf);
		return true;
	}

	/**
	 * Layout is "PA", length, then key/type/value per entry, then "AP". Null values, empty
	 * strings and values of unsupported types are skipped, so the peer sees them as absent keys.
	 */
	private boolean Marshal(Bundle input, VPacket vpacket) {
		Object value;
		int lengthPos, oldLength;

		oldLength = vpacket.GetLength();
		vpacket.PushBack(BUNDLE_START);

		// Records where the bundle-length placeholder sits so UpdateBundleLength can patch it
		// after the entries are written.
		lengthPos = vpacket.GetLength() + 4;
		vpacket.PushBack(0); // bundle length, filled in at the end

		for (String key : input.keySet()) {
			value = input.get(key);
			if (value == null)
				continue;

			if (value instanceof String) {
				String str = (String) value;
				if (str.length() == 0)
					continue;

				vpacket.PushBack(key);
				vpacket.PushBack(OBJ_STRING);
				vpacket.PushBack(str);
			} else if (value instanceof Integer) {
				vpacket.PushBack(key);
				vpacket.PushBack(OBJ_INT);
				vpacket.PushBack((Integer) value);
			} else if (value instanceof Long) {
				vpacket.PushBack(key);
				vpacket.PushBack(OBJ_LONG);
				vpacket.PushBack((Long) value);
			} else if (value instanceof String[]) {
				vpacket.PushBack(key);
				vpacket.PushBack(OBJ_STRING_ARRAY);

				String[] stringarray = (String[]) value;
				// A string array is written as its element count followed by each element.
				vpacket.PushBack(stringarray.length);
				for (int i = 0; i < stringarray.length; i++) {
					vpacket.PushBack(stringarray[i]);
				}
			} else if (value instanceof byte[]) {
				vpacket.PushBack(key);
				vpacket.PushBack(OBJ_BYTE_ARRAY);
				vpacket.PushBack((byte[]) value);
			} else
				continue;
		}
		vpacket.PushBack(BUNDLE_END);

		// The stored length covers everything from before the start marker to after the end
		// marker. For example, 30 bytes before Marshal and 80 after gives 50.
		vpacket.UpdateBundleLength(lengthPos, vpacket.GetLength() - oldLength);

		return true;
	}

	/**
	 * bundleLen is only checked for being negative and does not bound the loop; reading ends at
	 * the BUNDLE_END key or a null key. An unknown type tag returns false and leaves the entries
	 * already put in output.
	 */
	private boolean Unmarshal(VPacket vpacket, Bundle output) {
		String str;
		String key;
		String objType;
		int bundleLen;
		int count;

		str = vpacket.PopFrontString();
		if (!str.equals(BUNDLE_START))
			return false;

		bundleLen = vpacket.PopFrontInt();
		if (bundleLen < 0) {
			return false;
		}

		while (true) {
			key = vpacket.PopFrontString();
			if (key == null || key.equals(BUNDLE_END))
				break;

			objType = vpacket.PopFrontString();
			if (objType.equals(OBJ_INT)) {
				int intVal = vpacket.PopFrontInt();
				output.putInt(key, intVal);
			} else if (objType.equals(OBJ_LONG)) {
				long longVal = vpacket.PopFrontLong();
				output.putLong(key, longVal);
			} else if (objType.equals(OBJ_STRING)) {
				String strVal = vpacket.PopFrontString();
				output.putString(key, strVal);
			} else if (objType.equals(OBJ_STRING_ARRAY)) {
				String strArray[] = vpacket.PopFrontStringArray();
				if (strArray == null)
					return false;

				output.putStringArray(key, strArray);
				
				for (int i = 0; i < strArray.length; i++) {
				}
			} else if (objType.equals(OBJ_BYTE_ARRAY)) {
				byte byteArray[] = vpacket.PopFrontByteArray();
				output.putByteArray(key, byteArray);
			} else
				return false;
		}

		return true;
	}

	/**
	 * Returns the array passed to connect itself, not a copy.
	 */
	public int getDllIds()[] {
		return _dllID;
	}

	public String getAppName() {
		return _appName;
	}

	public String getAuthKey() {
		return _authKey;
	}

	public String [] getDllNames() {
		return _dllName;
	}

	/**
	 * Vector permits duplicates, so a listener added twice is called twice, and remove drops only
	 * one occurrence.
	 */
	public void addStubListener(IStubListener Listener) {
		_stubListener.add(Listener);
		NableLog.d(
				LOG_TAG,
				"StubApi.AddListener( listener = " + Listener.toString()
						+ "), count = " + _stubListener.size());
	}

	public void removeStubListener(IStubListener Listener) {
		_stubListener.remove(Listener);
		NableLog.d(LOG_TAG,
				"StubApi.RemoveListener( remains = " + _stubListener.size());
	}

	public boolean isConnect() {
		return _isConn;
	}

	/**
	 * STUB_SUCCESS means only that INIT was sent. Until EVENT_CHANNEL_CONNECT arrives, invokeApi
	 * returns STUB_AUTH_FAIL, and a second connect is not rejected because _isConn is still false.
	 */
	public int connect(String appName, String appPath, String sipFilter,
			int dllID[], String[] dllNames) {
        	NableLog.i(LOG_TAG, "Connect. name: " + appName + ", appPath: " + appPath + ", sipFilter: " + sipFilter + ", pid :" + android.os.Binder.getCallingPid() );
        	int i = 0;
		for( i = 0; i < dllID.length; i++ )
			NableLog.i(LOG_TAG, "Connect. dllIDs: " + dllID[i]);
		
		if (isConnect()) {
			NableLog.i(LOG_TAG, "Connect() already connected");
			return STUB_ALREADYCONN;
		}

		_isAuth = false;
		_dllID = dllID;
		_dllName = dllNames;
		// The key sent is always the AUTH_KEY constant, whatever the caller supplies.
		_authKey = AUTH_KEY;
		
		if( sipFilter == null || sipFilter.length() <= 0 )
			_appSipFilter = "SIPFILTER";
		else
			_appSipFilter = sipFilter;
		
		if( appPath == null || appPath.length() <= 0 )
			_appPath = "nopath";
		else
			_appPath = appPath;
		
		_appName = appName;

		_proxyID = _appID;

		NableLog.d(LOG_TAG, "appID:" + _appID + ", proxyID:" + _proxyID);

		if (_nativeLoader == null) {
			NableLog.w(LOG_TAG, "Connect() _nativeLoader is NULL");
			return STUB_FAIL;
		}

		// Registers _nativeListener under this app ID before INIT goes out, so events for this app
		// reach it.
		_nativeLoader.addNativeListener(_appName, _appID,
				_nativeListener);
		if (!SendConnectEvent()) {
			NableLog.w(LOG_TAG, "SendConnectEvent() fail");
			return STUB_FAIL;
		}

		return STUB_SUCCESS;
	}

	/**
	 * Listeners get OnClose on both paths, but only a user close sends EVENT_CHANNEL_CLOSE and
	 * unregisters from the loader. _isAuth is left unchanged.
	 */
	private int close(boolean byUser) {
		NableLog.e(LOG_TAG,
				"WARNING.. STUB IS CLOSING...!!! _appName: " + _appName
						+ ", _proxyID: " + _proxyID + ", _appID: "
						+ _appID);

		if (!isConnect()) {
			NableLog.e(LOG_TAG, "Close()" + " not connected");
			return STUB_NOTCONNECT;
		} else {
			NableLog.i(LOG_TAG, "Java Layer CLOSING...!!!");
			
			for (IStubListener stubListener : _stubListener) {
				stubListener.OnClose();
			}

			if (byUser && _nativeLoader != null) {
				_nativeLoader.sendEvent(_appID,
						channelEvent.EVENT_CHANNEL_CLOSE.ordinal(), _appID, _proxyID, null);

				_nativeLoader.removeNativeListener(_appID);
			}
		}

		_isConn = false;
		return STUB_SUCCESS;
	}

	public int close() {
		NableLog.d(LOG_TAG, "Close()");
		return close(true);
	}

	/**
	 * Returns the positive invoke ID, or a negative STUB_ code. A non-null retBundle sets the
	 * reply flag, and the synchronous result in invokeRet is unmarshalled into it.
	 */
	public int invokeApi(int dllID, int apiID, Bundle input,
			Bundle retBundle) {
		synchronized (NativeLoader.class) {
			StubInvokeApiResult apiResult;

			if (!_isAuth) {
				NableLog.e(LOG_TAG, "InvokeAPI() not authorized");
				return STUB_AUTH_FAIL;
			}

			if (!isConnect()) {
				NableLog.e(LOG_TAG, "StubBase not connected to local proxy");
				return STUB_NOTCONNECT;
			}

			VPacket vpacket = new VPacket(null);
			if( _localeName.length() != 0 )
				vpacket.setLocaleName(_localeName);
				
			vpacket.PushBack(CHANNEL_APIS);
			vpacket.PushBack(0);

			vpacket.PushBack(dllID);
			vpacket.PushBack(apiID);

			// Reset before the pre-increment keeps IDs in 1..MAX_VALUE: at 2147483647 the counter
			// becomes 0, and 1 is sent.
			if (_invokeID == Integer.MAX_VALUE) {
				_invokeID = 0;
			}

			vpacket.PushBack(++_invokeID);
			vpacket.PushBack(retBundle != null ? 1 : 0);

			if (input != null) {
				Marshal(input, vpacket);
			} else {
				// With no input, an empty frame with a zero length field is written.
				vpacket.PushBack(BUNDLE_START);
				vpacket.PushBack(0);
				vpacket.PushBack(BUNDLE_END);
			}

			vpacket.PushBack(CHANNEL_APIE);
			vpacket.UpdatePacketLength(CHANNEL_APIS);

			byte buf[] = vpacket.ToByteArray();

			DumpBuffer("invokeApi.bin", buf);

			apiResult = _nativeLoader.sendEvent(_appID, channelEvent.EVENT_CHANNEL_API.ordinal(),
					_appID, _proxyID, buf);

			// If sendEvent returns null, retBundle is left untouched but the invoke ID is still
			// returned.
			if (apiResult != null) {
				VPacket retPacket = new VPacket(apiResult.invokeRet);
				if( _localeName.length() != 0 )
					retPacket.setLocaleName(_localeName);
					
				Unmarshal(retPacket, retBundle);
				
				NableLog.v(LOG_TAG, "InvokeApi ret(Bundle):" + retBundle.toString());
			}

			return _invokeID;
		}
	}

	private INativeListener _nativeListener = new INativeListener() {
		public void OnReceiveFromNative(int eventType, int dllID, int apiID,
				byte apiData[]) {
			NableLog.v(LOG_TAG, "OnReceiveFromNative, event: " + eventType
					+ ", param1: " + dllID + ", param2: " + apiID
					+ ", buffer: " + apiData);

			synchronized (NativeLoader.class) {
				// eventType is the ordinal of a channelEvent constant.
				switch (channelEvent.values()[eventType]) {
				case EVENT_CHANNEL_CONNECT:
					NableLog.i(LOG_TAG, "Stub channel is connected");
					_isAuth = true;
					_isConn = true;
					break;
	
				case EVENT_CHANNEL_API:
					ChannelInvokeAPIProcess(apiData);
					break;
	
				// A close from the peer clears both flags but does not call the listeners' OnClose
				// or unregister from the loader.
				case EVENT_CHANNEL_CLOSE:
					ChannelCloseProcess();
					_isAuth = false;
					_isConn = false;
					break;
	
				default:
					NableLog.e(LOG_TAG, "unexpected event: " + eventType);
				}
			}
		}

		// Runs close(false): listeners are told if still connected and _isConn is cleared, but no
		// close event is sent.
		public void OnDisconnected() {
			NableLog.d(LOG_TAG, "OnDisconnected() IPC disconnected");
			
			close(false);
		}
	};
}
