package com.fensatra.zeus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lanleno.register.Register;
import com.lanleno.register.RegisterListener;
import com.fensatra.ccp.common.CCPCommonVariable;
import com.fensatra.ccp.common.CCPMessage;
import com.fensatra.ccp.receiver.ConnReceiver;
import com.fensatra.zeus.listener.IConnReceiverListener;
import com.fensatra.zeus.util.ZCommonUtil;
import com.fensatra.zeus.util.ZConfigService;
import com.fensatra.zeus.util.ZImsLog;
import com.fensatra.zeus.util.ZNetworkUtil;

import java.util.Vector;

/**
 * 일반앱 - SIP Stack I/F Service 클래스이다.

 */
public class ZRegister {
	static final String TAG = "ZRegister";
	private static ZRegister _this = null;
	private static Context mContext = null;

	private Register register = null;

	// 현재 Network 가 Wifi 상태여부
	private boolean mIsWIFIConnState = false;

	private String mUserAgent;

	// 등록 상태
	private int mRegiState = 0;

	// 현재 Local IP 정보
	private static String _currentLocalIp                = "";
	private static String _currentBssId                  = "";

	/**
	 * 생성자 함수
	 */
	public ZRegister()
	{
		ConnReceiver.getSingleton().addConnReceiverListener(_connReceiverListener);
	}

	/**
	 * Private User ID 조회하는 함수
	 * @return Private User ID
	 */
	private String getPrivateUri() {
		ZConfigService data = ZConfigService.getSingleton(mContext);

		String publicUri = data.getPropertyWithBase64("AutoConfig/APPLICATION(ap2001)/Private_User_Identity", null);
		ZImsLog.Log(TAG + " getPrivateUri() publicUri: " + publicUri);

		if(publicUri == null || publicUri.equals(""))
		{
			String id = data.getPropertyWithBase64(CCPCommonVariable.CCP_ID, null);
			ZImsLog.Log(TAG + " getPrivateUri() id: " + id);

			if(id != null)
			{
				publicUri = id + "_1" + "@" + "voip-domain.example";
			}
		}
		return publicUri;
	}

	/**
	 * Public User ID 조회하는 함수
	 * @return Public User ID
	 */
	private String getPublicUri() {

		ZConfigService data = ZConfigService.getSingleton(mContext);
		String publicUri = data.getPropertyWithBase64("AutoConfig/APPLICATION(ap2001)/Public_User_Identity_List/Public_User_Identity", null);
		ZImsLog.Log(TAG + " getPublicUri() publicUri: " + publicUri);
		if(publicUri == null || publicUri.equals(""))
		{
			String id = data.getPropertyWithBase64(CCPCommonVariable.CCP_ID, null);
			ZImsLog.Log(TAG + " getPublicUri() id: " + id);
			if(id != null)
			{
				publicUri = "" + id + "@" + "voip-domain.example";
			}

		}
		return publicUri;
	}

	/**
	 * ZRegister singleton 생성 함수
	 * @return singleton instance
	 */
	public synchronized static ZRegister getSingleton() {
		if( _this == null ) {
			_this = new ZRegister();
		}

		return _this;
	}

	/**
	 * ZRgister singleton 생성 함수
	 * @param context Android Application Context
	 * @return singleton instance
	 */
	public synchronized static ZRegister getSingleton(final Context context) {
		mContext = context.getApplicationContext();
		if( _this == null ) {
			_this = new ZRegister();
		}

		return _this;
	}

	/**
	 * 비밀번호 조회하는 함수
	 * @return User Password
	 */
	private String getUserPassword()
	{
		String key1 = null;
		String key2 = null;

		try {

			String  userPwd = ZConfigService.getSingleton(mContext).getPropertyWithBase64("AutoConfig/APPLICATION(ap2001)/APPAUTH/UserPwd" ,null);
			key1 = ZCommonUtil.urldecode(userPwd);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ZImsLog.Log(TAG + " key1: " + (key1 != null ? "****" : null));

		try {
			String  userId = ZConfigService.getSingleton(mContext).getPropertyWithBase64("password" ,null);
			key2 = ZCommonUtil.GetSha512(userId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ZImsLog.Log(TAG + " key2: " + (key2 != null ? "****" : null));

		String userPassword = ZCommonUtil.StringXor(key1, key2);

		ZImsLog.Log(TAG + " userPassword: " + (userPassword != null ? "****" : null));

		return userPassword;


	}

	/**
	 * Network 체크해서 Local IP 가 초기화 되었는지 체크하는 함수
	 * @param localIp 		Local IP
	 * @return 				IP가 초기화 되었을 경우 true, IP가 초기화 되지 않았을 경우 false
	 */
	private boolean isIpChanged(String localIp){
		boolean isIpChanged = true;

		// 현재 IP 가 없고 새 IP 가 있으면 변경된 것으로 처리한다.
		if ((_currentLocalIp!=null && _currentLocalIp.length()!=0) || localIp==null || localIp.length() <= 0) {
			if (_currentLocalIp!=null && _currentLocalIp.length()>0 && !_currentLocalIp.equals(localIp)) {
				ZImsLog.Log(TAG+" current IP has changed. Trying stack start after stop. _currentLocalIp = "+_currentLocalIp + "" + localIp);
			} else {
				isIpChanged = false;
			}
		}
		return isIpChanged;
	}

	/**
	 *
	 * Network 체크해서 Local IP 가 초기화 되었는지 체크하는 함수
	 * @param localIp 			Local IP
	 * @param isWifiConnected 	Wifi 접속상태 여부
	 * @return	IP가 초기화 되었을 경우 true, IP가 초기화 되지 않았을 경우 false
	 */
	private boolean isIpChanged(String localIp, boolean isWifiConnected){
		boolean isIpChanged = true;

		boolean isWifiDifferent= false;

		// 현재 IP 가 없고 새 IP 가 있으면 변경된 것으로 처리한다.
		if ((_currentLocalIp!=null && _currentLocalIp.length()!=0) || localIp==null || localIp.length() <= 0) {

			if(isWifiConnected){
				String bssid = "";
				WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
				if( wifiManager != null ) {
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					bssid = wifiInfo.getBSSID();
				}

				ZImsLog.Log(TAG+" isIpChanged _currentBssId: "+_currentBssId+", bssid: "+bssid);
				ZImsLog.Log(TAG+" isIpChanged _currentLocalIp: "+_currentLocalIp + "" + localIp);

				if((_currentBssId != null && _currentBssId.length() > 0) && !_currentBssId.equals(bssid)){
					isWifiDifferent = true;
				}else{
					_currentBssId = bssid;
				}
			}

			if (_currentLocalIp!=null && _currentLocalIp.length()>0 && !_currentLocalIp.equals(localIp)) {
				ZImsLog.Log(TAG+" isIpChanged current IP has changed. Trying stack start after stop. _currentLocalIp = "+_currentLocalIp + "" + localIp);
			} else if(isWifiDifferent){
				ZImsLog.Log(TAG+" isIpChanged current Bssid has changed. Trying stack start after stop. _currentLocalIp = "+_currentLocalIp + "" + localIp);
			} else {
				isIpChanged = false;
			}
		}

		return isIpChanged;
	}

	/**
	 * 3G Outbound Proxy 설정값을 조회하는 함수
	 * @return	3G Outbound Proxy
	 */
	private String on3GOutBound(){

		String mOutBound = "";
		String[] mSbc3GAddress = null;

		ZConfigService data = ZConfigService.getSingleton(mContext);
		String sbc3GAddress = data.getPropertyWithBase64("AutoConfig/APPLICATION(ap2001)/SBC_Address/SBC_3G_Address",null);
		ZImsLog.Log(TAG+" sbc3GAddress: "+sbc3GAddress);

		if(sbc3GAddress != null && !sbc3GAddress.equals("")){
			mSbc3GAddress = sbc3GAddress.split(":");
		}

		if(mSbc3GAddress != null && mSbc3GAddress.length == 2 && !mSbc3GAddress[0].equals("") && !mSbc3GAddress[1].equals("")){
			ZImsLog.Log(TAG+" mSbc3GAddress[0]:"+mSbc3GAddress[0]);
			ZImsLog.Log(TAG+" mSbc3GAddress[1]:"+mSbc3GAddress[1]);
			StringBuilder ip = new StringBuilder(mSbc3GAddress[0]);
			StringBuilder port = new StringBuilder(mSbc3GAddress[1]);

			String resultIp = ZNetworkUtil.getIPFromDNS(ip.toString());

			StringBuilder builder_sub = new StringBuilder();
			builder_sub.append(resultIp)
					.append(":")
					.append(port.toString())
					.append("");

			mOutBound = builder_sub.toString();

			data.setPropertyWithBase64(CCPCommonVariable.SBC_3G_IP, builder_sub.toString());
			ZImsLog.Log(TAG+" outBound:"+builder_sub);

		}else{
			mOutBound = data.getPropertyWithBase64(CCPCommonVariable.SBC_3G_IP, null);
			ZImsLog.Log(TAG+" defaultOutBound:"+mOutBound);
			if(mOutBound == null || mOutBound.equals("")){
				ZImsLog.Log(TAG+" CCPCommonVariable.OUTBOUND_IP_PORT_3G: sip:203.0.113.1:5062;lr");
				mOutBound = "";
			}
		}

		return mOutBound;
	}

	/**
	 * WIFI Outbound Proxy 설정값을 조회하는 함수
	 * @return WIFI Otubound Proxy
	 */
	private String onWIFIOutBound(){
		String mOutBound = "";

		String[] mSbcWifiAddress = null;

		ZConfigService data = ZConfigService.getSingleton(mContext);

		String sbcWifiAddress = data.getPropertyWithBase64("AutoConfig/APPLICATION(ap2001)/SBC_Address/SBC_WIFI_UDP_Address",null);
		ZImsLog.Log(TAG+" sbcWifiAddress: "+sbcWifiAddress);

		if(sbcWifiAddress != null && !sbcWifiAddress.equals("")){
			mSbcWifiAddress = sbcWifiAddress.split(":");
		}

		if(sbcWifiAddress != null && !sbcWifiAddress.equals("") && mSbcWifiAddress.length == 2){
			ZImsLog.Log(TAG+" mSbcWifiAddress[0]:"+mSbcWifiAddress[0]);
			ZImsLog.Log(TAG+" mSbcWifiAddress[1]:"+mSbcWifiAddress[1]);
			StringBuilder ip = new StringBuilder(mSbcWifiAddress[0]);
			StringBuilder port = new StringBuilder(mSbcWifiAddress[1]);

			String resultIp = ZNetworkUtil.getIPFromDNS(ip.toString());

			StringBuilder builder_sub = new StringBuilder();
			builder_sub.append(resultIp)
					.append(":")
					.append(port.toString())
					.append("");

			mOutBound = builder_sub.toString();

			data.setPropertyWithBase64(CCPCommonVariable.SBC_WIFI_UDP_IP, builder_sub.toString());
			ZImsLog.Log(TAG+" Return outBound "+builder_sub);

		}else{
			mOutBound = data.getPropertyWithBase64(CCPCommonVariable.SBC_WIFI_UDP_IP, null);
			ZImsLog.Log(TAG+" defaultOutBound:"+mOutBound);
			if(mOutBound == null || mOutBound.equals("")){
				mOutBound = "";
			}
		}
		return mOutBound;
	}

	/**
	 * ConnReceiver 객체 리스너 클래스이다.

	 */
	private IConnReceiverListener _connReceiverListener = new IConnReceiverListener() {

		@Override
		public void onNetworkStateChanged(Vector<ConnReceiver.ConnectionInfo> vc) {
			ZImsLog.Log(TAG + " onNetworkStateChanged Start");

			ConnReceiver.ConnectionInfo ci = null;
			register = getRegister();

			// WIFI Network 접속되어 있는 상태인지 체크한다.
			for (ConnReceiver.ConnectionInfo connInfo : vc) {
				if (connInfo.isWifi) {
					if (connInfo.isConnected) {
						ci = connInfo;
					}
					break;
				}
			}

			// Mobile Network 접속되어 있는지 체크하고, Mobile Network 접속되어 있는 상태이면 3G 로 변경처리한다.
			if (ci == null) {
				for (ConnReceiver.ConnectionInfo connInfo : vc) {
					if (connInfo.isConnected && connInfo.netInfo!=null && connInfo.netInfo.getTypeName().equalsIgnoreCase("mobile")) {
						ci = connInfo;
						break;
					}
				}
			}

			if (ci == null) { // Network 가 접속되어 있지 않는 상태이다.

				ZImsLog.Log(TAG+" Network disconnected. Trying stop stack");

				//현재 IP 초기화 처리한다.
				_currentLocalIp = "";

				register.DoDeregister();

				//Stack이 처리했다면 등록 처리 이벤트가 발생 후 stop 값을 보내기로 한다.
				register.Stop();

			} else if(ci.ip == null || ci.ip.length() == 0) {	 // Local IP 주소가 없는 경우.
				ZImsLog.Log(TAG+" Local IP value is NULL");

				//현재 IP 초기화 처리한다.
				_currentLocalIp = "";

				register.DoDeregister();

				//Stack이 처리했다면 등록 처리 이벤트가 발생 후 stop 값을 보내기로 한다.
				register.Stop();

			} else { // 현재 Network 가 접속되어 있는 상태이면, Local IP 가 변경 처리한다.

				ZImsLog.Log(TAG + " Network has been connected. local ip is " + ci.ip);

				//Wifi 여부값 저장 처리한다.
				mIsWIFIConnState = ci.isWifi;

				String textIp = ci.ip;

				if (textIp.contains(":")) {
					textIp = ZNetworkUtil.get3GIpAddress(mContext);
				}

				// 3G IP가 NULL일 경우 Stack 중지 처리한다.
				if (textIp == null || textIp.length() == 0) {

					ZImsLog.Log(TAG + " new local ip is NULL");

					//현재 IP 초기화 처리한다.
					_currentLocalIp = "";

					register.DoDeregister();

					//Stack이 처리했다면 등록 처리 이벤트가 발생 후 stop 값을 보내기로 한다.
					register.Stop();

					return ;
				}

				ZImsLog.Log(TAG + " Network new local ip is " + textIp + ", currentLocalIp = " + _currentLocalIp);

				// Local IP가 변경되었는지 체크한다. 변경되었다면, Stack 중지 처리한다.
				if (isIpChanged(textIp, mIsWIFIConnState)) { // ip가 변경되면

					//변경된 IP 저장 처리한다.
					_currentLocalIp = textIp;

					//이전 IP 로 등록된 Stack 을 중지한다. 새 IP 는 저장된 채로 두어, 같은 IP 의 다음 이벤트는 변경으로 보지 않는다.
					if(_currentLocalIp != null && _currentLocalIp != ""){
						register.DoDeregister();

						//Stack이 처리했다면 등록 처리 이벤트가 발생 후 stop 값을 보내기로 한다.
						register.Stop();
					}


					//특정 STATE 를 체크하는 부분
					ZProvisioning prov = ZProvisioning.getSingleton(mContext);

					prov.onProvisionState();

				} else { // ip가 변경되지 않으면
					ZImsLog.Log(TAG + " Network has been connected 3G Or 4G. But local ip has not changed" + ci.ip);
				}

			}
		}
	};

	/**
	 * 강제로 Deregister 처리하는 함수
	 */
	public void doDeregister()
	{
		if( register != null )
		{
			//현재 IP 초기화 처리한다.
			_currentLocalIp = "";

			register.DoDeregister();
			register.Stop();
		}
	}

	/**
	 * SIP Stack 등록 처리하는 함수
	 */
	public void doRegister(){
		ZProvisioning Provisioning = ZProvisioning.getSingleton(mContext);

		// Register 에러 여부
		if( Provisioning.onGetProvisionError() )
		{
			ZImsLog.Log(TAG + " doRegister() onGetProvisionError: true doRegister Return");
		}
		else
		{
			register = getRegister();

			ZImsLog.Log(TAG + " doRegister() register.GetRegisterState():" + register.GetRegisterState());

			if(register.GetRegisterState() == Register.State.REGISTERED )
			{
				setVoipRegiState(1);

				// Activity 에게 통보처리한다.
				for (int i=ZMessengerManager.getSingleton().getClientProvisioningMessenger().size()-1; i>=0; i--) {
					Messenger mMessenger = (Messenger) ZMessengerManager.getSingleton().getClientProvisioningMessenger().get(i);
					try {
						mMessenger.send(Message.obtain(null, CCPMessage.ID.onStartEngine.id(), 1, 0));
					} catch (RemoteException e) {
						ZMessengerManager.delClientProvisioningMessenger(mMessenger);
					}
				}

				ZImsLog.Log(TAG + " doRegister() Should not be processed.");

				return ;
			}

			mUserAgent = String.format("Carrier-UMC1.0/VT1.0+AT1.0+MSG1.0;%s;Device_Type=%s;md=1", Build.MODEL, "Android");

			String mLocalIP = ZNetworkUtil.get3GLocalIpAddress(mContext);

			if(mLocalIP == null || mLocalIP.equals("") || mLocalIP.equals("0.0.0.0")){
				mLocalIP = ZNetworkUtil.getLocalIp(ZNetworkUtil.getCurrentConnectedNetworkType(mContext), mContext);
			}

			String mOutBound = "";

			// Network 네트워크에 따라서 Outbound Proxy Url 값을 설정한다.
			String accessInfo = "";
			switch(ZNetworkUtil.getCurrentConnectedNetworkType(mContext))
			{
			case ConnectivityManager.TYPE_MOBILE:
				//data 3G, LTE 케이스
				mOutBound = on3GOutBound();
				accessInfo = ZNetworkUtil.getMobileNetworkType(mContext);
				break;
			case ConnectivityManager.TYPE_WIFI:
				mOutBound = onWIFIOutBound();
				accessInfo = "3GPP-WLAN;i-wlan-node-id=" + ZNetworkUtil.getMacAddress(mContext);
				break;
			}



			ZImsLog.Log(TAG + " ==localIp== :" +mLocalIP+ " _currentLocalIp: "+_currentLocalIp);

			register.SetListener(new regiListener());

			register.Init(mContext, "uplus.ini");

			// Stack Start 처리하는 내용
			boolean bStartResult = register.Start(mOutBound,
					getPublicUri(), // Public User Id
					getPrivateUri(), // Private User Id
					getUserPassword(), // User Password
					mLocalIP); // Local IP


			if(!bStartResult){

				// Activity 에게 통보처리한다.
				for (int i=ZMessengerManager.getSingleton().getClientProvisioningMessenger().size()-1; i>=0; i--) {
					Messenger mMessenger = (Messenger) ZMessengerManager.getSingleton().getClientProvisioningMessenger().get(i);
					try {

						mMessenger.send(Message.obtain(null, CCPMessage.ID.onStartEngine.id(), 0, 0));
					} catch (RemoteException e) {
						ZMessengerManager.delClientProvisioningMessenger(mMessenger);
					}
				}

				ZImsLog.Log(TAG + " bStartResult: "+bStartResult+" return");
				return ;

			}
			ZImsLog.Log(TAG + " bStartResult: "+bStartResult);
			ZImsLog.Log(TAG + " mOutBound: "+mOutBound);
			ZImsLog.Log(TAG + " getPublicUri(): "+getPublicUri());
			ZImsLog.Log(TAG + " getPrivateUri(): "+getPrivateUri());
			ZImsLog.Log(TAG + " getUserPassword() "+(getUserPassword() != null ? "****" : null));

			// user-agent 설정처리
			register.SetUserAgent(mUserAgent);
			// Access Network Information 설정처리
			register.SetAccessNetworkInfo(accessInfo);
			// Reg-Info Event 수신여부를 위해 필요한 내용이다.
			register.SetContactParam("description=\"VT,AT,MSG\";+g.oma.sip-im");

		// 등록 처리 수행
		register.DoRegister();
		}
	}

	/**
	 * Register 객체 조회하는 함수
	 * @return is register object
	 */
	public Register getRegister() {
		if( register == null ) {
			register = new Register();
		}

		return register;
	}

	/**
	 * SIP 사용자 등록 상태 조회하여 반환하는 함수
	 * @return SIP 사용자 등록 상태 값
	 */
	public int getVoipRegiState() {
		return mRegiState;
	}

	/**
	 * SIP 사용자 등록 상태를 변경하여 저장하는 함수
	 * @param mRegiState 사용자 등록 상태
	 */
	public void setVoipRegiState(final int mRegiState) {
		this.mRegiState = mRegiState;
	}

	/**
	 * SIP Stack 을 시작하고 설정값을 적용하는 함수 (등록 요청은 하지 않는다)
	 */
	public void start(){
		ZProvisioning Provisioning = ZProvisioning.getSingleton(mContext);

		// Register 에러 여부
		if( Provisioning.onGetProvisionError() )
		{
			ZImsLog.Log(TAG + " start() onGetProvisionError: true doRegister Return");
		}
		else
		{
			register = getRegister();

			ZImsLog.Log(TAG + " start() register.GetRegisterState():" + register.GetRegisterState());

			if(register.GetRegisterState() == Register.State.REGISTERED )
			{
				setVoipRegiState(1);

				// Activity 에게 통보처리한다.
				for (int i=ZMessengerManager.getSingleton().getClientProvisioningMessenger().size()-1; i>=0; i--) {
					Messenger mMessenger = (Messenger) ZMessengerManager.getSingleton().getClientProvisioningMessenger().get(i);
					try {
						mMessenger.send(Message.obtain(null, CCPMessage.ID.onStartEngine.id(), 1, 0));
					} catch (RemoteException e) {
						ZMessengerManager.delClientProvisioningMessenger(mMessenger);
					}
				}

				ZImsLog.Log(TAG + " doRegister() Should not be processed.");

				return ;
			}

			mUserAgent = String.format("Carrier-UMC1.0/VT1.0+AT1.0+MSG1.0;%s;Device_Type=%s;md=1", Build.MODEL, "Android");

			ZImsLog.Log(TAG + " mLocalIP :" + _currentLocalIp + " mContext: " + mContext);

			String mLocalIP = ZNetworkUtil.get3GLocalIpAddress(mContext);

			if(mLocalIP == null || mLocalIP.equals("") || mLocalIP.equals("0.0.0.0")){
				mLocalIP = ZNetworkUtil.getLocalIp(ZNetworkUtil.getCurrentConnectedNetworkType(mContext), mContext);
			}

			String mOutBound = "";

			// Network 네트워크에 따라서 Outbound Proxy Url 값을 설정한다.
			String accessInfo = "";
			switch(ZNetworkUtil.getCurrentConnectedNetworkType(mContext))
			{
			case ConnectivityManager.TYPE_MOBILE:
				//data 3G, LTE 케이스
				mOutBound = on3GOutBound();
				accessInfo = ZNetworkUtil.getMobileNetworkType(mContext);
				break;
			case ConnectivityManager.TYPE_WIFI:
				mOutBound = onWIFIOutBound();
				accessInfo = "3GPP-WLAN;i-wlan-node-id=" + ZNetworkUtil.getMacAddress(mContext);
				break;
			}

			ZImsLog.Log(TAG + " ==localIp== :" +mLocalIP+ " _currentLocalIp: "+_currentLocalIp);

			register.SetListener(new regiListener());

			register.Init(mContext, "uplus.ini");

			// Stack Start 처리하는 내용
			boolean bStartResult = register.Start(mOutBound,
					getPublicUri(), // Public User Id
					getPrivateUri(), // Private User Id
					getUserPassword(), // User Password
					mLocalIP); // Local IP


			if(!bStartResult){

				// Activity 에게 통보처리한다.
				for (int i=ZMessengerManager.getSingleton().getClientProvisioningMessenger().size()-1; i>=0; i--) {
					Messenger mMessenger = (Messenger) ZMessengerManager.getSingleton().getClientProvisioningMessenger().get(i);
					try {

						mMessenger.send(Message.obtain(null, CCPMessage.ID.onStartEngine.id(), 0, 0));
					} catch (RemoteException e) {
						ZMessengerManager.delClientProvisioningMessenger(mMessenger);
					}
				}

				ZImsLog.Log(TAG + " bStartResult: "+bStartResult+" return");
				return ;

			}
			ZImsLog.Log(TAG + " bStartResult: "+bStartResult);
			ZImsLog.Log(TAG + " mOutBound: "+mOutBound);
			ZImsLog.Log(TAG + " getPublicUri(): "+getPublicUri());
			ZImsLog.Log(TAG + " getPrivateUri(): "+getPrivateUri());
			ZImsLog.Log(TAG + " getUserPassword() "+(getUserPassword() != null ? "****" : null));

			// user-agent 설정처리
			register.SetUserAgent(mUserAgent);
			// Access Network Information 설정처리
			register.SetAccessNetworkInfo(accessInfo);
			// Reg-Info Event 수신여부를 위해 필요한 내용이다.
			register.SetContactParam("description=\"VT,AT,MSG\";+g.oma.sip-im");
		}
	}

	/**
	 * SIP Stack 에게 전달받은 Register 처리 통보(REGITERED, DEREGITERED 등)을 전달받을 Callback 클래스이다.
	 */
	public class regiListener implements RegisterListener {

		@Override
		public void OnChangeStatus(Register.State status, int responseCode) {
			ZImsLog.Log(TAG+" OnChangeStatus status:"+status+" responseCode:"+responseCode);

			switch (status) {
				case PRE_REGISTER: //registred 플로우
					setVoipRegiState(0);
					break;
				case REGISTERING:
					setVoipRegiState(0);

					break;
				case REGISTERED:
					setVoipRegiState(1);

					ZVoipManager.getSingleton().start(mContext);

					// Activity 에게 통보처리한다.
					for (int i=ZMessengerManager.getSingleton().getClientProvisioningMessenger().size()-1; i>=0; i--) {
						Messenger mMessenger = (Messenger) ZMessengerManager.getSingleton().getClientProvisioningMessenger().get(i);
						try {
							mMessenger.send(Message.obtain(null, CCPMessage.ID.onStartEngine.id(), 1, responseCode));
						} catch (RemoteException e) {
							ZMessengerManager.delClientProvisioningMessenger(mMessenger);
						}
					}
					break;
				case PRE_DEREGISTER: //deregistred 플로우

					ZVoipManager.getSingleton().stop(_currentLocalIp.length() != 0 ? false : true);
					break;
				case DEREGISTERED:
					setVoipRegiState(0);

					// Activity 에게 통보처리한다.
					for (int i=ZMessengerManager.getSingleton().getClientProvisioningMessenger().size()-1; i>=0; i--) {
						Messenger mMessenger = (Messenger) ZMessengerManager.getSingleton().getClientProvisioningMessenger().get(i);
						try {
							mMessenger.send(Message.obtain(null, CCPMessage.ID.onStartEngine.id(), 0, responseCode));
						} catch (RemoteException e) {
							ZMessengerManager.delClientProvisioningMessenger(mMessenger);
						}
					}

					ZVoipManager.getSingleton().start(mContext);
					break;
				default:
					break;
			}
		}

		@Override
		public void OnDuplicate() {
			ZImsLog.Log(TAG+" OnDuplicate ");
		}

		@Override
		public void OnStackError(Register.ImsErrorCode code) {
			ZImsLog.Log(TAG+" OnDuplicate arg0: "+code);
		}
	}
}
