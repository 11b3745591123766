package com.lanleno.cd;

/**
 * These callbacks come from Cd's stub dispatch, and only for the listener passed to start().
 */
public interface CdListener {
	//원격에서 능력을 요청한 콜백 함수 즉 단말기 대상일 경우 응답을 주면 되고 요청일경우 보내주면 된다.
	void OnRequestCapability(String from_uri, String contact_uri, String[] receive_capabilities);

	//즉시 요청했을 경우 OPTIONS응답에 대한 콜백이다.
	void OnSendCapability(String from_uri, String to_uri, String contact_uri, String[] target_capablities, int response_code, int user_data);

	//원격에서 요청 전 에 주기적으로 자신의 능력을 MANAGER에게 물어 보는 함수이다.
	void OnPreRequestCapability(String from_uri, String contact_uri);
}
