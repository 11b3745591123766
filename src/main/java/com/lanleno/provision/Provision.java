package com.lanleno.provision;

import android.content.Context;
import android.os.Bundle;

import com.britedor.isp.NableLog;
import com.britedor.stub.IStubListener;
import com.britedor.stub.NativeLoader;
import com.britedor.stub.StubApi;
import com.britedor.stub.StubFactory;

public class Provision
{
	private static final String LOG_TAG = "NsProvision";
	
	public static final String DLL_NAME = "libProvisionEngine.so";
	public static final int	DLL_ID = 13;
	public static final int BASE_API_ID = 1000;
	public static final int BASE_CALLBACK_ID = 1500;
	
	public static final String RESULT_KEY = "RESULT";	///< api 의 결과값은 Key값 "RESULT" 로 구해서 사용자가 사용
	private StubApi	_stub = null;
	private ProvisionListener _listener = null;
	private boolean	_isEngineStarted = false;
	
	public enum ApiId { 
		START,
		STOP,
		SET_DEVICE_MODEL_NAME,
		SET_HOST,
		SET_STACK_CONFIG_PATH,
		SET_SAVE_PATH,
		SET_SERVICE_TYPE,
		SET_USER_INFO,
		GET_CONFIG_FROM_SERVER,
		GET_CONFIG_FROM_FILE,
		GET_TERMS,
		GET_NOTICE_NUMS,
		GET_NOTICE_LIST,
		GET_BG_IMAGE_LIST,
		GET_SOFTWARE_INFO,
		CHANGE_PASSWORD,
		SET_MAC_ADDRESS,
		WITHDRAW,
		JOIN,
		GET_PLATFORM_VERSION,
		REMOVE_CONFIG_FILE,
		SET_USER_AGENT,
		SET_SW_VERSION,
		GET_HELP;

		/**
		 * IDs sent to the native engine are the ordinal plus 1000, so START is 1000 and GET_HELP
		 * is 1023. Add new entries only at the end, or every later ID shifts.
		 */
		public int getId() {
			return ordinal() + BASE_API_ID;
		}
	}	
	
	/**
	 * The order must match the engine's callback numbering: OnInvokeApi maps 1500 to
	 * ON_GET_CONFIG_FROM_SERVER and 1505 to ON_CHANGE_PASSWORD.
	 */
	public enum CallbackId { 
		ON_GET_CONFIG_FROM_SERVER,
		ON_GET_TERMS,
		ON_GET_NOTICE_NUMS,
		ON_GET_NOTICE_LIST,
		ON_GET_BG_IMAGE_LIST,
		ON_CHANGE_PASSWORD,
		ON_WITHDRAW,  
		ON_JOIN,
		ON_GET_HELP
	}

    /**
     * setServiceType sends the ordinal, so INIT is 0 and RCS_EB is 2. Reordering changes the value
     * the engine receives.
     */
    public enum NsProvisionServiceType { 
    	INIT, 	
    	UMC_DL, 
    	RCS_EB, 
    	RCS_DL,
    	RCS_PC,
    	UMC_PC,
    	UMC_GP,
    	RCS_PD,
    	GLB_AP;
    }

	
	/**
	 * This never returns null. With no stub or a non-positive invoke result the Bundle stays
	 * empty, so callers read RESULT as 0.
	 */
	private Bundle invokeApi(int apiId, Bundle params) {
		NableLog.v(LOG_TAG, "invokeApi() called. apiId:" + apiId);
		Bundle ret = new Bundle();
		
		if ( _stub == null ) { 
			NableLog.w(LOG_TAG, "_stub is null!!"); 
		} else {
			int invoke = _stub.invokeApi(DLL_ID, apiId, params, ret);
			// Only a positive return from the stub counts as success.
			if (invoke > 0) {
				NableLog.d(LOG_TAG, "invokeApi() ret: " + ret.getInt("ret"));
			} else {
				NableLog.e(LOG_TAG, "invokeApi() fail, Invoke ret:" + invoke);
			}
		}
		return ret;
	}
	
	private boolean invokeApiBool(int apiId, Bundle params) {
		boolean ret = false;
		Bundle invokeRet = invokeApi(apiId, params);
		// Only exactly 1 is true. Any other value, including the 0 of an empty result, is false.
		if ( invokeRet != null ) { ret = (invokeRet.getInt(RESULT_KEY) == 1) ? true : false; }	// 결과값 1 을 true 로 처리
		return ret;
	}

	private int invokeApiInt(int apiId, Bundle params) {
		int ret = -1;
		Bundle invokeRet = invokeApi(apiId, params);
		if ( invokeRet != null ) { ret = invokeRet.getInt(RESULT_KEY); }
		return ret;
	}
	
	/**
	 * <h3>비밀번호 변경 요청</h3>
	 * <p>비밀번호 변경을 서버에 요청.</p>
	 *
	 * @param strNewPassword 변경 할 비밀번호
	 */
	public int changePassword(String strNewPassword) {
		NableLog.i(LOG_TAG, "changePassword.");
		Bundle params = new Bundle();
		params.putString("newPassword", strNewPassword);
		// This returns the immediate RESULT. The server outcome arrives later through
		// onChangePassword.
		return invokeApiInt(ApiId.CHANGE_PASSWORD.getId(), params);
	}
	
	/**
	 * <h3>로컬 config 정보를 파일에서 읽음.</h3>
	 * <p>로컬 config 정보를 파일에서 읽음</p>
	 *
	 * @return 읽은 파일 내용
	 */
	public String getConfigFromFile() {
		NableLog.i(LOG_TAG, new Throwable().getStackTrace()[0].getMethodName() + "()");
		String ret = "";
		Bundle invokeRet = invokeApi(ApiId.GET_CONFIG_FROM_FILE.getId(), null);
		// Bundle.getString gives null when the engine left no RESULT, so a failed call yields
		// null.
		if ( invokeRet != null ) { ret = invokeRet.getString(RESULT_KEY); }
		return ret;
	}
	
	/**
	 * <h3>Config 정보를 서버에 요청.</h3>
	 * <p>Config 정보를 서버에 요청</p>
	 */
	public int getConfigFromServer() {
		NableLog.i(LOG_TAG, "getConfigFromServer");
		// This returns the immediate RESULT. The config itself arrives later through
		// onGetConfigFromServer.
		return invokeApiInt(ApiId.GET_CONFIG_FROM_SERVER.getId(), null);
	}
	
	/**
	 * <h3>SW 버전 정보를 반환한다.</h3>
	 * <p>SW 버전 정보를 반환한다.</p>
	 *
	 * @return String 타입의 배열. 0번째 version, 1번째 url
	 */
	public String[] getSoftwareInfo() {
		NableLog.i(LOG_TAG, new Throwable().getStackTrace()[0].getMethodName() + "()");
		String [] ret = null;
		Bundle invokeRet = invokeApi(ApiId.GET_SOFTWARE_INFO.getId(), null);
		if ( invokeRet != null ) {
			// The array always has two slots. An entry is null when the engine did not supply that
			// key.
			ret = new String[2];
			ret[0] = invokeRet.getString("version");
			ret[1] = invokeRet.getString("url"); 
		}
		return ret;
	}
	
	/** 
	 * NAF 로딩 및 Stub 생성.<br />
	 * Stub을 생성해, stub과 provision 간 연결
	 * @param configFileName Config 파일 이름
	 * @return Naf Load 및 Stub에 대한 Connect 성공 여부
	 */
	public boolean init(Context context, String configFileName) {
		boolean isSuccess = true;
		NableLog.i(LOG_TAG, "init() configFileName: " + configFileName);
		
		String libs[] = {configFileName};
		
		// The native NAF object must load before a stub is created. If loading fails, no stub or
		// connect is attempted.
		if ( ! NativeLoader.getSingleton().loadNativeObject(context, "NAF", libs, true, -1) ) { 
			isSuccess = false; 
		} else {
			NableLog.i(LOG_TAG, "loadNativeObject NAF ok!");
			// The stub and its listener are created once, so a repeated init does not register the
			// listener twice.
			if ( _stub == null ) {
				_stub = StubFactory.createStub();
				_stub.addStubListener(_invokeListener);
			}

			// This connects only if not already connected. A connect return of 0 means success.
			if ( ! _stub.isConnect() ) {
				// ProvisionEngine
				int dll[] = { DLL_ID };
				String dllFile[] = {DLL_NAME};
				int connect = _stub.connect(LOG_TAG, "", "", dll, dllFile);
				if (connect != 0) {
					NableLog.w(LOG_TAG, "_stubBase.Connect() fail, ret:" + connect);
					isSuccess = false;
				}
			}
		}
		return isSuccess;
	}
	
	/**
	 * <h3>프로비젼 엔진 구동 유무 확인</h3>
	 * <p>프로비젼 엔진이 구동됐는지 여부 확인</p>
	 *
	 * @return isStarted 프로비젼 엔진 구동 플래그
	 */
	public boolean isProvisionEngineStarted() {
		NableLog.i(LOG_TAG, "isProvisionEngineStarted(), isStarted: " + _isEngineStarted);
		return _isEngineStarted;
	}
	
	private IStubListener _invokeListener = new IStubListener() {
		@Override
		public void OnClose() {}
		
		@Override
		public void OnInvokeApi(int dllId, int apiId, int callbackKey, Bundle ret, Bundle output) {
			NableLog.d(LOG_TAG, "OnInvokeApi() dllId: " + dllId + ", apiId: " + apiId + ", invokeId: " + callbackKey + ", ret: " + output);
			
			// An apiId outside 1500 to 1508 throws ArrayIndexOutOfBoundsException here before the
			// default branch is reached.
			switch (CallbackId.values()[apiId - BASE_CALLBACK_ID]) {
			case ON_GET_CONFIG_FROM_SERVER:{
				NableLog.d(LOG_TAG, "ON_GET_CONFIG_FROM_SERVER");
				int responseCode = ret.getInt("responseCode");
				int transactionId = ret.getInt("transactionId");
				// The engine reports the flag as an int, and only 1 means changed.
				boolean isConfigVersionChanged = ret.getInt("isConfigVersionChanged") == 1 ? true : false;
				String configVersion = ret.getString("configVersion");
				String config = ret.getString("config");
				// Callbacks depend on start() having stored a listener first.
				_listener.onGetConfigFromServer(responseCode, transactionId, isConfigVersionChanged, configVersion, config);
				} 
				break;
			case ON_CHANGE_PASSWORD : {
				NableLog.d(LOG_TAG, "ON_CHANGE_PASSWORD");
				int responseCode = ret.getInt("responseCode");
				int transactionId = ret.getInt("transactionId");
				String newPassword = ret.getString("newPassword");
				_listener.onChangePassword(responseCode, transactionId, newPassword);
				}
				break;
			default:
				NableLog.w(LOG_TAG, "OnInvokeApi ( Unsupported Api Id = " + apiId + " )");
			}
		}
	};
	
	/**
	 * <h3>디바이스 모델명을 설정</h3>
	 * <p>디바이스 모델명을 설정</p>
	 *
	 * @param deviceModelName 디바이스 모델명(예:SHW-A100S)
	 */
	public void setDeviceModelName(String deviceModelName) {
		NableLog.i(LOG_TAG, new Throwable().getStackTrace()[0].getMethodName() + "(). deviceModelName = " + deviceModelName);
		Bundle params = new Bundle();
		params.putString("name", deviceModelName);
		invokeApi(ApiId.SET_DEVICE_MODEL_NAME.getId(), params);
	}
	
	/**
	 * <h3>호스트 정보 세팅</h3>
	 * <p>프로비젼에 연결 정보를 설정</p>
	 *
	 * @param ip 호스트 IP 주소
	 * @param port 호스트 포트 
	 */
	public void setHost(String ip, int port) {
		NableLog.i(LOG_TAG, "setHost. ip = " + ip + ", port = " + port);
		Bundle params = new Bundle();
		params.putString("ip", ip);
		params.putInt("port", port);
		invokeApi(ApiId.SET_HOST.getId(), params);
	}
	
	/**
	 * <h3>맥 어드레스 설정</h3>
	 * <p>맥 어드레스 설정</p>
	 *
	 * @param macAddress macAddress
	 */
	public void setMacAddress(String macAddress) {
		NableLog.i(LOG_TAG, new Throwable().getStackTrace()[0].getMethodName() + "()" + " " + macAddress);
		Bundle params = new Bundle();
		params.putString("MacAddress", macAddress);
		invokeApi(ApiId.SET_MAC_ADDRESS.getId(), params);
	}
	
	/**
	 * <h3>저장될 Config 정보 파일 경로 설정</h3>
	 * <p>저장될 Config 정보 파일 경로 설정</p>
	 *
	 * @param savePathIn 저장될 config 파일 경로
	 */
	public void setSavePath(String savePathIn) {
		NableLog.i(LOG_TAG, "setSavePath. savePath = " + savePathIn);
		Bundle params = new Bundle();
		params.putString("savePath", savePathIn);
		invokeApi(ApiId.SET_SAVE_PATH.getId(), params);
	}
	
	/**
	 * <h3>서비스 타입 설정</h3>
	 * <p>서비스 타입을 설정</p>
	 *
	 * @param serviceType 서비스 타입
	 */
	public void setServiceType(NsProvisionServiceType serviceType) {
		// serviceType must not be null, because its ordinal is read here.
		NableLog.i(LOG_TAG, "setServiceType. serviceType = " + serviceType + "(" + serviceType.ordinal() + ")");
		Bundle params = new Bundle();
		params.putInt("serviceType", serviceType.ordinal());
		invokeApi(ApiId.SET_SERVICE_TYPE.getId(), params);
	}
	
	/**
	 * <h3>유저 정보 설정</h3>
	 * <p>유저 ID와 그에 해당하는 Password 설정</p>
	 *
	 * @param userId 유저 ID
	 * @param password 유저 비밀번호
	 * 
	 */
	public void setUserInfo(String userId, String password) {
		NableLog.i(LOG_TAG, "setUserInfo. userId = " + userId);
		Bundle params = new Bundle();
		params.putString("userId", userId);
		params.putString("password", password);
		invokeApi(ApiId.SET_USER_INFO.getId(), params);
	}
	
	/**
	 * <h3>프로비젼 엔진 시작</h3>
	 * <p>프로비젼 엔진을 시작</p>
	 *
	 * @param pl ProvisionListener 클래스 콜백 함수
	 *
	 * @return 프로비젼 엔진 시작 성공 플래그
	 */
	public boolean start(ProvisionListener pl) {
		NableLog.i(LOG_TAG, "start()");
		// The listener is stored before START so engine callbacks find it.
		_listener = pl;
		
		// 스택 Config 정보의 경로를 엔진에 설정한다.
		Bundle params = new Bundle();
		params.putString("stackConfigPath", NativeLoader.getSingleton().getConfigPath());
		// The stack config path is passed before START so the engine has it when it starts.
		invokeApi(ApiId.SET_STACK_CONFIG_PATH.getId(), params);
		
		boolean invokeRet = invokeApiBool(ApiId.START.getId(), null);
		if(invokeRet) {
			// startWalk and the started flag follow only a RESULT of 1.
			NativeLoader.getSingleton().startWalk();
			_isEngineStarted = true;
		}
		return invokeRet;
	}
	
	/**
	 * <h3>프로비젼 엔진 종료</h3>
	 * <p>프로비젼 엔진 종료</p>
	 *
	 */
	public void stop() {
		NableLog.i(LOG_TAG, "stop()");
		// The walk stops before STOP is sent, and the flag is cleared whatever the engine returns.
		NativeLoader.getSingleton().stopWalk();
		invokeApi(ApiId.STOP.getId(), null);
		_isEngineStarted = false;
	}
	
	/**
	 * <h3>UserAgent 설정</h3>
	 * <p>Http 연결 시 헤더의 User-Agent 정보를 설정</p>
	 *
	 * @param userAgent User-Agent 정보
	 *
	 */
	public void setUserAgent(String userAgent) {
		NableLog.i(LOG_TAG, "setUserAgent. userAgent=" + userAgent);
		Bundle params = new Bundle();
		params.putString("userAgent", userAgent);
		invokeApi(ApiId.SET_USER_AGENT.getId(), params);
	}
	
	/**
	 * <h3>SW 버전 정보 설정</h3>
	 *
	 * @param swVersion version string
	 */
	public void setSwVersion(String swVersion) {
		NableLog.i(LOG_TAG, "setSwVersion. swVersion = " + swVersion);
		Bundle params = new Bundle();
		params.putString("swVersion", swVersion);
		invokeApi(ApiId.SET_SW_VERSION.getId(), params);
	}	
}
