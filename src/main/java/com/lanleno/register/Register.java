/*
 * Drives a native register engine through a stub: Init loads the native object and connects the
 * stub, then each request becomes a numbered api call that carries a Bundle and gets its results
 * back in another Bundle. Engine events come back through _invokeListener, which maps callback ids
 * onto RegOnApiId and forwards them to the RegisterListener given to SetListener. Start and Stop
 * also update a static StackState that all instances share. Events that arrive before SetListener
 * are dropped.
 */
package com.lanleno.register;

import android.content.Context;
import android.os.Bundle;

import com.britedor.isp.NableLog;
import com.britedor.stub.IStubListener;
import com.britedor.stub.NativeLoader;
import com.britedor.stub.StubApi;
import com.britedor.stub.StubFactory;

public class Register {

	/**
	 * Passed as the version argument to loadNativeObject in Init.
	 */
	public static final int CURRENT_ISP_INI_FILE_VERSION = -1;

	private static final String LOG_TAG = "NsRegEngineApiUmc";

	//
	// DLL id
	//
	private static final int DLL_ID_REGISTER_ENGINE = 1;

	private static final String DLL_NAME_REGISTER_ENGINE = "libRegisterEngine.so";

	//
	// APIs
	//
	private static final String RESULT_KEY = "RESULT";

	/**
	 * Api ids are 1000 plus the RegApiId ordinal, so REG_API_REGISTER (ordinal 5) is sent as 1005;
	 * callback ids start at 1500.
	 */
	private static final int REGISTER_API_BASE = 1000;
	private static final int REGISTER_CALLBACK_BASE = 1500;
	
	/**
	 * Static, so it is shared by every Register instance; it stays null until the first Start or
	 * Stop.
	 */
	private static StackState _statckState;

	public enum StackState {
		INIT, PRE_START, STARTED, PRE_STOP, STOPED, END
	}

	/**
	 * Constant order fixes the ids sent to the engine, so inserting a constant shifts every id
	 * after it.
	 */
	private enum RegApiId {
		REG_API_START,
		REG_API_STOP,
		REG_API_SET_USER_AGENT,
		REG_API_SET_ACCESS_NETWORK_INFO,
		REG_API_SET_CONTACT_PARAM,
		REG_API_REGISTER,
		REG_API_DEREGISTER,
		REG_API_GET_REGISTER_STATE, 
		REG_API_SET_USE_ANY_ADDRESS_TO_BIND, 
		REG_API_SET_REGISTER_DUPLICATE_LISTENER, 
		
		START_CRLF_REFRESH, 
		STOP_CRLF_REFRESH, 
		SET_REGISTER_RETRY_TIMES;

		int _id = REGISTER_API_BASE + ordinal();

		public int getId() {
			return _id;
		}
	}

	public enum ImsErrorCode {
		START, NETWORK, ETC, END;
	}

	public static StackState getStackState() {
		return _statckState;
	}

	private static void setStackState(StackState s) {
		// Returns early for a repeated state, which avoids logging the same transition twice.
		if (_statckState == s ) {
			return;
		}
		_statckState = s;
		NableLog.i(LOG_TAG, "setStackState " + s);
	}
	
	/**
	 * Callback id is 1500 plus the ordinal, so 1502 selects REG_CB_ON_REGISTER_DUPLICATE.
	 */
	private enum RegOnApiId {
		REG_CB_ON_REGISTER_EVENT,
		REG_CB_ON_STACK_ERROR,
		REG_CB_ON_REGISTER_DUPLICATE,
		;
	}

	/**
	 * The engine reports states by ordinal, so this order must match the engine's numbering.
	 */
	public enum State {
		START, PRE_REGISTER, REGISTERING, REGISTERED, PRE_REFRESH, REFRESHING, PRE_DEREGISTER, DEREGISTERING, DEREGISTERED, END,
	}

	private NativeLoader _nativeLoader;

	private StubApi _stub;

	private RegisterListener _listener;

	// default constructor
	public Register() {
		_nativeLoader = NativeLoader.getSingleton();
		_stub = null;
		_listener = null;

		// The stub is created and the callback listener is attached here, before Init connects it.
		_stub = StubFactory.createStub();

		_stub.addStubListener(_invokeListener);
	}

	/**
	 * Returns null when the stub reports a count of 0 or less; otherwise it returns the Bundle the
	 * engine filled.
	 */
	private Bundle invokeApi(int id, Bundle param) {
		Bundle ret = new Bundle();
		int tmp = _stub.invokeApi(DLL_ID_REGISTER_ENGINE, id, param, ret);

		NableLog.d(LOG_TAG, "_stub.invokeApi( " + id + " ), ret = " + tmp);

		if (tmp <= 0) {
			return null;
		}

		return ret;
	}

	/**
	 * True only when a result Bundle exists and its RESULT entry is 1; a missing entry reads as 0,
	 * which gives false.
	 */
	private boolean invokeApiBool(int id, Bundle param) {
		Bundle ret = invokeApi(id, param);
		if (ret == null || ret.getInt(RESULT_KEY) != 1) {
			return false;
		}
		return true;
	}

	private IStubListener _invokeListener = new IStubListener() {
		@Override
		public void OnClose() {
		}

		@Override
		public void OnInvokeApi(int dllId, int apiId, int invokeId,
				Bundle iParam, Bundle oRet) {
			NableLog.d(LOG_TAG, "OnInvokeApi() dllId: " + dllId + ", apiId: "
					+ apiId + ", invokeId: " + invokeId + ", param: " + iParam
					+ ", ret: " + oRet);

			if (dllId != DLL_ID_REGISTER_ENGINE) {
				return;
			}

			// only callback ids that map onto RegOnApiId are handled
			if ((apiId < REGISTER_CALLBACK_BASE)
					|| (apiId >= (REGISTER_CALLBACK_BASE + RegOnApiId.values().length))) {
				NableLog.d(LOG_TAG, "check here");
				return;
			}

			if (null == _listener) {
				NableLog.w(LOG_TAG, "listener is null");
				return;
			}

			switch ((RegOnApiId.values())[apiId - REGISTER_CALLBACK_BASE]) {
			case REG_CB_ON_REGISTER_EVENT:
				NableLog.d(LOG_TAG, "REG_CB_ON_REGISTER_EVENT");
				int sValue = iParam.getInt("registerState");

				// Values of 9 (END) or higher are logged and dropped, so END itself never reaches
				// the listener.
				if (sValue >= State.END.ordinal()) {
					NableLog.d(LOG_TAG, "register state is out of boundary");
					break;
				}

				State state = State.values()[sValue];
				int responseCode = iParam.getInt("responseCode");
				NableLog.i(LOG_TAG, "Fire onRegisterEvent( registerState: "
						+ state + " )" + ", responseCode: " + responseCode);
				_listener.OnChangeStatus(state, responseCode);

				break;

			case REG_CB_ON_STACK_ERROR:
				NableLog.d(LOG_TAG, "REG_CB_ON_STACK_ERROR");
				// The integer is an ImsErrorCode ordinal: 0 START, 1 NETWORK, 2 ETC, 3 END.
				ImsErrorCode errorCode = ImsErrorCode.values()[iParam
						.getInt("errorCode")];

				NableLog.i(LOG_TAG, "Fire OnStackError( errorCode: "
						+ errorCode);
				_listener.OnStackError(errorCode);

				break;
				
			case REG_CB_ON_REGISTER_DUPLICATE:
				NableLog.i(LOG_TAG, "fire REG_CB_ON_REGISTER_DUPLICATE");
				_listener.OnDuplicate();
				break;

			default:
				NableLog.w(LOG_TAG, "OnInvokeApi ( Unsupported Api Id = "
						+ apiId + " )");
				break;
			}
		}
	};

	//
	// Interfaces
	//
	public boolean Init(Context context, String equipmentUrlSufix) {

		// Loads the native object named NAF with the given suffix and returns false if that fails.
		// It connects the stub only when it is not already connected and returns false on a
		// nonzero connect result.
		NableLog.d(LOG_TAG, "Request from UI. Init() " + "configFileName: "
				+ equipmentUrlSufix);

		boolean ret;
		int init;

		String[] dllNames = { "libRegisterEngine.so" };

		ret = _nativeLoader.loadNativeObject(context, "NAF", new String[]{equipmentUrlSufix}, true, CURRENT_ISP_INI_FILE_VERSION);
		if (ret == true) {
			// Connect
			if (_stub.isConnect() == false) {
				int[] ids = { 1 };
				init = _stub.connect(LOG_TAG, "", "", ids, dllNames);

				if (init != 0) {
					NableLog.e(LOG_TAG, "_stubBase.Connect() fail, ret:"
							+ init);
					return false;
				}
			}

			ret = true;
		}

		return ret;
	}

	public boolean DoRegister() {
		NableLog.i(LOG_TAG, "Request from UI. DoRegister()");

		// True means only that the engine accepted the request; state changes arrive later through
		// OnChangeStatus.
		return invokeApiBool(RegApiId.REG_API_REGISTER.getId(), null);
	}

	public boolean DoDeregister() {
		NableLog.i(LOG_TAG, "Request from UI. DoDeregister()");

		return invokeApiBool(RegApiId.REG_API_DEREGISTER.getId(), null);
	}

	public Register.State GetRegisterState() {
		NableLog.i(LOG_TAG, "Request from UI. GetRegisterState()");
		State st = null;

		// Gives null when the call fails; otherwise RESULT is read as a State ordinal.
		Bundle ret = invokeApi(RegApiId.REG_API_GET_REGISTER_STATE.getId(),
				null);
		if (ret != null) {
			st = State.values()[ret.getInt(RESULT_KEY)];
		}

		return st;
	}

	public void SetAccessNetworkInfo(String accessNetworkInfo) {
		NableLog.i(LOG_TAG,
				"Request from UI. SetRegisterInfo(), accessNetworkInfo: "
						+ accessNetworkInfo);

		Bundle param = new Bundle();

		param.putString("accessNetworkInfo", accessNetworkInfo);

		// The setters ignore the engine's result, so a rejected value is not reported to the
		// caller.
		invokeApiBool(RegApiId.REG_API_SET_ACCESS_NETWORK_INFO.getId(), param);
	}

	public void SetContactParam(String contactParam) {
		NableLog.i(LOG_TAG, "Request from UI. SetContactParam(), contactParam: "
				+ contactParam);

		Bundle param = new Bundle();

		param.putString("contactParam", contactParam);

		invokeApiBool(RegApiId.REG_API_SET_CONTACT_PARAM.getId(), param);
	}

	public void SetUserAgent(String userAgent) {
		NableLog.i(LOG_TAG, "Request from UI. SetRegisterInfo(), userAgent: "
				+ userAgent);

		Bundle param = new Bundle();

		param.putString("userAgent", userAgent);

		invokeApiBool(RegApiId.REG_API_SET_USER_AGENT.getId(), param);
	}

	public void SetListener(RegisterListener listener) {
		NableLog.i(LOG_TAG, "Request from UI. SetListener( listener + "
				+ listener + " )");

		if (null == listener) {
			NableLog.w(LOG_TAG, "listener is null");
			return;
		}

		_listener = listener;
	}

	public boolean Start(String outboundProxy, String publicUri,
			String privateUri, String password, String localIp) {
		if (null != localIp && 0 < localIp.length()) {
			// The field before the first dot is read as the IP version, e.g. "4.10.0.0.1" gives 4;
			// a leading dot or no dot gives fieldEnd 0 or -1, and the method returns false.
			int fieldEnd = localIp.indexOf("."); // "IP version(4 or 6).."

			if (0 >= fieldEnd) {
				return false;
			}

			int ipVersion = Integer.parseInt(localIp.substring(0, fieldEnd));
			if (0 == ipVersion || 255 < ipVersion) {
				return false;
			}
		}

		NableLog.i(LOG_TAG,
				"Request from UI. Start(). outboundProxy: " + outboundProxy
						+ ", publicUri: " + publicUri + ", privateUri: "
						+ privateUri + ", localIp: " + localIp);

		Bundle param = new Bundle();

		param.putString("outboundProxy", outboundProxy);
		param.putString("publicUri", publicUri);
		param.putString("privateUri", privateUri);
		param.putString("password", password);
		// The config path comes from NativeLoader, so Init must have loaded the native object
		// first.
		param.putString("configPath", NativeLoader.getSingleton().getConfigPath());
		param.putString("localIp", localIp);

		setStackState(StackState.PRE_START);
		boolean ret = invokeApiBool(RegApiId.REG_API_START.getId(), param);
		if (true == ret) {
			// The walk starts and the duplicate listener is registered only after a successful
			// start; the result of that second call is ignored.
			NativeLoader.getSingleton().startWalk();
			invokeApi(
					RegApiId.REG_API_SET_REGISTER_DUPLICATE_LISTENER.getId(),
					null);
		}

		// Ends in STARTED on success and STOPED on failure, so PRE_START lasts only for the
		// duration of the call.
		setStackState(ret? StackState.STARTED:StackState.STOPED); // reset
		
		return ret;
	}

	public void SetRegisterRetryTimes(int[] times, int[] overrideResponseCodes) {
		NableLog.i(LOG_TAG, "Request from UI. SetRegisterRetryTimes(), times: " + times
				+ ", ignoreResponses: " + overrideResponseCodes);
		
		if(null == times || 0 >= times.length) {
			return;
		}
		
		Bundle extra = new Bundle();

		// The engine takes string arrays, so {5, 10} becomes {"5", "10"}; ignoreResponses is left
		// out when null or empty.
		String strings[] = new String[times.length];
		for(int i = 0; i < times.length; i++)
			strings[i] = "" + times[i];
		
		extra.putStringArray("times", strings);
		
		if(null != overrideResponseCodes && 0 < overrideResponseCodes.length) {
			strings = new String[overrideResponseCodes.length];
			for(int i = 0; i < overrideResponseCodes.length; i++)
				strings[i] = "" + overrideResponseCodes[i];
		
			extra.putStringArray("ignoreResponses", strings);
		}
		
		invokeApiBool(RegApiId.SET_REGISTER_RETRY_TIMES.getId(), extra);
	}
	
	public void Stop() {
		NableLog.i(LOG_TAG, "Request from UI. Stop()");

		setStackState(StackState.PRE_STOP);
		// The walk stops before the engine stop call, and the state ends at STOPED whatever the
		// engine returns.
		NativeLoader.getSingleton().stopWalk();

		invokeApiBool(RegApiId.REG_API_STOP.getId(), null);

		setStackState(StackState.STOPED); // reset
		
	}

	public boolean isRegistered()
	{
		State state = GetRegisterState();
		// PRE_REFRESH and REFRESHING count as registered; a null state from a failed query gives
		// false.
		if (state == State.REGISTERED ||
			state == State.REFRESHING || 
			state == State.PRE_REFRESH)
		{
			return true;
		}
		return false;
	}
}
