package com.lanleno.provision;

/**
 * 프로비젼 네트워크 처리 결과 콜백 Listener 인터페이스
 */
public interface ProvisionListener
{
	/**
	 * 서버로부터 config 정보를 받고, 결과를 처리 할 때 호출되는 처리 메소드
	 * @param responseCode the response code from the server
	 * @param transactionId transaction id
	 * @param isConfigVersionChanged config 버전 변경 여부
	 * @param configVersion config 파일의 버전
	 * @param config config 정보
	 */
	void onGetConfigFromServer(int responseCode, int transactionId, boolean isConfigVersionChanged, String configVersion, String config);
	/**
	 * This is called with the server response code, the transaction id and the newPassword value
	 * the engine returns.
	 */
	void onChangePassword(int responseCode, int transactionId, String changedPassword);
}
