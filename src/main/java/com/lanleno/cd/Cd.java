package com.lanleno.cd;

import android.os.Bundle;

import com.britedor.isp.NableLog;
import com.britedor.stub.IStubListener;
import com.britedor.stub.StubApi;
import com.britedor.stub.StubFactory;

/**
 * 역할: CD 서비스를 시작하고 CD 서비스에 명령을 내린다.
 * 매 명령마다 Stub을 경유하여 CD Engine의 API를 호출한다.
 * 인자:
 *      별도 없음.
 * 사용법:
 *      init():
 *          서비스를 시작한다. 다른 메소드를 호출하기 전에 반드시 호출되어야 한다.
 *      start(listener):
 *          리스너를 등록하고 서비스를 시작한다.
 *      setCapability(datas):
 *          CD 서버 지원 정보(Capability)를 UI의 현재 상태에 맞게 갱신한다.
 *      getCapability:
 *          CD service 지원 정보(Capablity)를 얻는다.
 *      sendCapability(target_uri, user_data):
 *          특정 목표에게 직접 CD 지원 정보(Capability)를 보낸다.
 *      sendCapabilities(target_uris, target_contact_uris, user_data):
 *          복수의 목표에게 직접 CD 지원 정보(Capability)를 보낸다.
 *
 */
public class Cd {
	static private final String LOG_TAG = "NsCapabilityDiscovery";

	/**
	 * The engine id and library name are passed to connect(), and the id is passed again on every
	 * invokeApi() call.
	 */
	static private final int ENGINE_ID = 12;
	static private final String ENGINE_NAME = "libCdEngine.so";
	/**
	 * API ids are 1000 plus the ApiId ordinal, and callback ids arrive as 1500 plus the CallBackId
	 * ordinal.
	 */
	static private final int BASE_API_ID = 1000;
	static private final int BASE_CALLBACK_ID = 1500;

	private static final String RESULT_KEY = "RESULT";

	private StubApi _stub = null;
	private CdListener _listener = null;

	// 객체를 초기화한다.
	public boolean init() {
		NableLog.i(LOG_TAG, "init");

		// The stub is created and its listener added only once, so repeated init() calls never
		// register the listener twice.
		if (_stub == null) {
			_stub = StubFactory.createStub();
			_stub.addStubListener(_invokeListener);
		}

		// An already connected stub is reused. Any connect() result other than 0 counts as
		// failure.
		if (_stub.isConnect() == false) {
			int conn_result = _stub.connect(LOG_TAG, "", "", new int[] { ENGINE_ID }, new String[] { ENGINE_NAME } );
			if (conn_result != 0) {
				NableLog.e(LOG_TAG, "_stubBase.Connect() fail, ret:" + conn_result);
				return false;
			}
		}
		return true;
	}

	public void start(CdListener cd_listener) {
		NableLog.i(LOG_TAG, "start. listener: " + cd_listener);
		// The listener is set before starting because OnInvokeApi drops every callback while
		// _listener is null.
		_listener = cd_listener;
		// init() must run first. While _stub is still null, invokeApi throws NullPointerException.
		invokeApi(ApiId.CD_API_START.GetId(), null);
	}

	// UI의 현재 상태에 맞게 CD Capability 정보를 갱신한다.
	public boolean setCapability(String capablity_string) {
		Bundle params = new Bundle();
		params.putString("capabilities", capablity_string);
		return invokeApiBool(ApiId.CD_API_SET_CAPABILITY.GetId(), params);
	}

	// CD service 지원 정보(Capablity)를 얻는다.
	String getCapability() {
		String capablity_string = null;

		Bundle ret = invokeApi(ApiId.CD_API_GET_CAPABILITY.GetId(), null);
		if (ret != null) {
			capablity_string = ret.getString(RESULT_KEY);
		}

		return capablity_string;
	}

	// 특정 목표에게 직접 CD 지원 정보(Capability)를 보낸다.
	public boolean sendCapability(String target_uri, int user_data) {
		Bundle params = new Bundle();
		params.putString("targetUri", target_uri);
		params.putInt("userData", user_data);
		return invokeApiBool(ApiId.CD_API_SEND_CAPABILITY.GetId(), params);
	}

	// 복수의 목표에게 CD service 지원 정보(Capablity)를 보낸다.
	public boolean sendCapabilities(String[] target_uris, String[] target_contact_uris, int user_data) {
		Bundle params = new Bundle();
		params.putStringArray("targetUris", target_uris);
		params.putStringArray("targetContactUris", target_contact_uris);
		params.putInt("userData", user_data);

		Bundle ret = invokeApi(ApiId.CD_API_SEND_CAPABILITIES.GetId(), params);
		if (ret != null) {
			// A missing RESULT reads as 0, so only an explicit 1 counts as success.
			int result = ret.getInt(RESULT_KEY);
			if (result == 1) {
				return true;
			}
			else {
				String[] failed_uris = ret.getStringArray("failedUris");
				return false;
			}
		}
		else {
			return false;
		}
	}

	/**
	 * Declaration order fixes the ids: ON_SEND_CAPABILITY is 1500 and ON_REQUEST_CAPABILITY_ASYNCH
	 * is 1503. Reordering remaps callbacks.
	 */
	enum CallBackId {
		CD_CALLBACK_ON_SEND_CAPABILITY,
		CD_CALLBACK_ON_REQUEST_CAPABILITY,
		CD_CALLBACK_ON_PRE_REQUEST_CAPABILITY,
		CD_CALLBACK_ON_REQUEST_CAPABILITY_ASYNCH
	}

	/**
	 * Each id is 1000 plus the ordinal, e.g. CD_API_GET_CAPABILITY = 1004 and CD_API_STOP = 1008.
	 * Inserting mid-list shifts every later id.
	 */
	enum ApiId {
		CD_API_START,
		CD_API_SEND_CAPABILITY,
		CD_API_SEND_CAPABILITIES,
		CD_API_SET_CAPABILITY,
		CD_API_GET_CAPABILITY,
		CD_API_SEND_RESPONSE,
		CD_API_SET_USE_ENHANCED_CALL,
		CD_API_SEND_CAPABILITY_WITH_CAPASTR,
		CD_API_STOP;
		public int GetId() { return BASE_API_ID + ordinal(); }
	}

	private IStubListener _invokeListener = new IStubListener() {
		@Override
		public void OnInvokeApi(int dll_id, int api_id, int data_id, Bundle param, Bundle result) {
			NableLog.d(LOG_TAG, "OnInvokeApi() dllId: " + dll_id + ", apiId: " + api_id + ", invokeId: " + data_id + ", param: " + param + ", ret: " + result);

			if ((_listener == null) || (param == null)) {
				NableLog.w(LOG_TAG, "listener or param is null");
				return;
			}

			// Call back Api Id에 대응하는 Listener Method를 호출한다.
			// 이때 본 클래스의 _listener에 등록되어 있는 객체의 메소드를 호출한다.
			// 등록되어 있는 객체는 본 클래스를 사용하는 객체이다.
			CallBackId call_back_id = CallBackId.values()[api_id - BASE_CALLBACK_ID];
			// An api_id outside 1500–1503 has already thrown ArrayIndexOutOfBoundsException in the
			// values() lookup above.
			switch (call_back_id) {
				case CD_CALLBACK_ON_SEND_CAPABILITY:
					{
						String from_uri = param.getString("fromUri");
						String to_uri = param.getString("toUri");
						String contact_uri = param.getString("contactUri");
						String[] capabilities = param.getStringArray("targetCapability");
						int response_code = param.getInt("responseCode");
						int user_data = param.getInt("userData");
						_listener.OnSendCapability(from_uri, to_uri, contact_uri, capabilities, response_code, user_data);
					}
					break;
				case CD_CALLBACK_ON_REQUEST_CAPABILITY:
					{
						String from_uri = param.getString("fromUri");
						String contact_uri = param.getString("contactUri");
						String[] capabilities = param.getStringArray("receivedCapability");
						_listener.OnRequestCapability(from_uri, contact_uri, capabilities);
					}
					break;
				case CD_CALLBACK_ON_PRE_REQUEST_CAPABILITY:
					{
						NableLog.d(LOG_TAG, "CD_CALLBACK_ON_PRE_REQUEST_CAPABILITY");
						String from_uri = param.getString("fromUri");
						String contact_uri = param.getString("contactUri");
						_listener.OnPreRequestCapability(from_uri, contact_uri);
					}
					break;
				// Reached only by CD_CALLBACK_ON_REQUEST_CAPABILITY_ASYNCH, which is just logged.
				default:
					NableLog.w(LOG_TAG, "OnInvokeApi ( Unsupported Api Id = " + api_id + " )");
					break;
			}
		}//end OnInvokeApi

		public void OnClose() {};
	};

	// 어플리케이션 콜 메소드
	private Bundle invokeApi(int api_id, Bundle param) {
		Bundle ret = new Bundle();

		int ret_code = _stub.invokeApi(ENGINE_ID, api_id, param, ret);
		NableLog.d(LOG_TAG, "_stub.invokeApi( " + api_id + " ), ret = " + ret_code);
		// A return code of 0 or less means failure here, unlike connect(), where 0 means success.
		if (ret_code <= 0) {
			ret = null;
		}
		return ret;
	}

	/**
	 * True only when the call succeeded and RESULT equals exactly 1.
	 */
	private boolean invokeApiBool(int api_id, Bundle param) {
		Bundle ret = invokeApi(api_id, param);
		if (ret == null) {
			return false;
		} else if (ret.getInt(RESULT_KEY) == 1) {
			return true;
		} else {
			return false;
		}
	}
}
