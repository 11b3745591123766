/*
 * Holds shared constants for the provisioning, registration and VoIP services: action strings,
 * preference and service names, provisioning ports and config file name, key names, config-tree
 * paths, fixed SIP addresses, network type numbers and access-network strings. Apart from
 * RELEASE_MODE, every member is a static final constant, so other classes read them without
 * creating an instance.
 */
package com.fensatra.ccp.common;

public class CCPCommonVariable {
	
	/**
	 * Not final, so unlike every other member it can be changed at run time, and each reader sees
	 * the current value.
	 */
	public static boolean RELEASE_MODE = false;
	public static final String CCP_ACTION = "com.lgu.CCP";
	public static final String CCP_PROVISIONING_ACTION = "com.lgu.CCP_Provisioning";
	public static final String CCP_REGISTER_ACTION = "com.lgu.CCP_Register";
	public static final String CCP_VOIP_ACTION = "com.lgu.CCP_VoIP";
	
	public static final String FIRST_PROVISION = "firstProvision";
	public static final String SECOND_PROVISION = "secondProvision";
	
	public static final String PREFERENCE_NAME = "Nable CCP";
	public static final int PROVISION_SERVER_PORT = 443;
	public static final int SECOND_PROVISION_SERVER_PORT = 10443;
	public static final int PROVISION_TIME = 5000;
	public static final String PROVISION_CONFIG_FILE = "config.xml";
	public static final String PROVISION_CONFIG_DIR = "/";
    public static final String SOFTWARE_VERSION = "01.01.00";
    
	
	/**
	 * Each CFS_ string is a slash-separated node path into the provisioning configuration, with
	 * indexed segments written as NAME(id); most sit under the ap2001 application node, while the
	 * content-server and XCAP paths sit under ap2002.
	 */
	public static final String CFS_USERNAME = "AutoConfig/APPLICATION(ap2001)/APPAUTH/UserName";
	public static final String CFS_PASSWORD = "AutoConfig/APPLICATION(ap2001)/APPAUTH/UserPwd";
	public static final String CFS_PRIVATE_URI = "AutoConfig/APPLICATION(ap2001)/Private_User_Identity";
	public static final String CFS_PUBLIC_URI = "AutoConfig/APPLICATION(ap2001)/Public_User_Identity_List/Public_User_Identity";
	public static final String CFS_CS_ADDRESS = "AutoConfig/APPLICATION(ap2002)/IM/content-serveruri";
	public static final String CFS_XCAP_ADDRESS = "AutoConfig/APPLICATION(ap2002)/XDMS/XCAPRootURI";
	public static final String CFS_CSCF_ADDRESS = "AutoConfig/APPLICATION(ap2001)/LBO_P-CSCF_Address/Address";
	/**
	 * Holds the same path as CFS_PASSWORD, so both constants address the same node.
	 */
	public static final String CFS_USER_PASSWORD = "AutoConfig/APPLICATION(ap2001)/APPAUTH/UserPwd";
	public static final String PROVISION_SERVER_DOMAIN = "provisioning.example";
	public static final String PROVISION_SERVER_IP = "203.0.113.23"; 
    public static final String CFS_SBC_3G_ADDRESS = "AutoConfig/APPLICATION(ap2001)/SBC_Address/SBC_3G_Address";
    public static final String CFS_SBC_3G_ADDRESS2 = "AutoConfig/APPLICATION(ap2001)/SBC_Address/SBC_3G_Address2";
	public static final String CFS_SBC_WIFI_TCP_ADDRESS = "AutoConfig/APPLICATION(ap2001)/SBC_Address/SBC_WIFI_TCP_Address";
	public static final String CFS_SBC_WIFI_UDP_ADDRESS = "AutoConfig/APPLICATION(ap2001)/SBC_Address/SBC_WIFI_UDP_Address";
	public static final String CFS_SBC_WIFI_TCP_ADDRESS2 = "AutoConfig/APPLICATION(ap2001)/SBC_Address/SBC_WIFI_TCP_Address2";
	public static final String CFS_SBC_WIFI_UDP_ADDRESS2 = "AutoConfig/APPLICATION(ap2001)/SBC_Address/SBC_WIFI_UDP_Address2";

	
    public static final String PASSWORD = "";
	public static final String DOMAIN = "sip-domain.example";
	public static final String DEFAULT_MAC_ADDRESS = "abcdef.123456";
	public static final String CCP_ID = "id";
	public static final String CCP_PASSWORD = "password";
	public static final String CCP_PACKAGE = "package";
	public static final String CCP_MAC = "mac";
	
	public static final int STATE_REGISTERED = 1;
	public static final int STATE_NOT_REGISTERED = 0;

	/**
	 * CSCF_IP, SBC_WIFI_UDP_IP and SBC_3G_IP hold names rather than addresses; the fixed addresses
	 * are in SBC_WIFI_ADDRESS_IP and SBC_3G_ADDRESS_IP.
	 */
	public static final String CSCF_IP = "LBO_P-CSCF_IP";
	public static final String SBC_WIFI_UDP_IP = "SBC_WIFI_UDP_IP";
	public static final String SBC_WIFI_ADDRESS_IP = "203.0.113.132";
	public static final String SBC_3G_IP = "SBC_3G_IP";
	public static final String SBC_3G_ADDRESS_IP = "203.0.113.135";

	
	/**
	 * SIP route URIs on port 5062 built from the same hosts as SBC_WIFI_ADDRESS_IP and
	 * SBC_3G_ADDRESS_IP; the ;lr parameter marks each route as loose-routing, as SIP defines it.
	 */
	public static final String OUTBOUND_IP_PORT_WIFI = "sip:203.0.113.132:5062;lr";
	public static final String OUTBOUND_IP_PORT_3G = "sip:203.0.113.135:5062;lr";

	
	public static final int NETWORK_TYPE_CDMA = 4;
	public static final int NETWORK_TYPE_EHRPD = 14;
	public static final int NETWORK_TYPE_LTE = 13;
	
	public static final String ACCESS_NETWORK_EHRPD = "3GPP2-1X-HRPD";
	public static final String ACCESS_NETWORK_LTE = "3GPP-E-UTRAN-FDD";
	/**
	 * Unlike the other access-network strings, this one ends at the '=' of its parameter, so the
	 * value after it has to be appended before the string is complete.
	 */
	public static final String ACCESS_NETWORK_WIFI = "3GPP-WLAN;i-wlan-node-id=";
	public static final String ACCESS_NETWORK_CDMA = "3GPP2-CDMA-CS";
	public static final String ACCESS_NETWORK_UMTS = "3GPP-UMTS";

	public static final String PROVISIONING_SERVICE = "provisioning_service";
	public static final String REGISTER_SERVICE = "register_service";
	public static final String VOIP_SERVICE = "voip_service";
	
	public static final String DEVICE_TYPE_ANDROID_PHONE = "Android";
	/**
	 * Has two %s placeholders, so String.format needs two arguments, filled in order: the first
	 * before Device_Type= and the second after it.
	 */
	public static final String UMC_DEFAULT_USEAGENT = "ExampleCarrier-UMC1.0/VT1.0+AT1.0+MSG1.0;%s;Device_Type=%s;md=1";
	public static final String UMC_DEFAULT_CONTACTS_DESC = "description=\"VT,AT,MSG\";+g.oma.sip-im";
	
}
