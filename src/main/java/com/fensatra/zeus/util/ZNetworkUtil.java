/*
 * Finds the device's local addresses and network interfaces for Wi-Fi and mobile data, and answers
 * simple connectivity questions. Wi-Fi answers come from WifiManager's integer address, which is
 * either formatted directly or matched against the addresses listed by NetworkInterface. Mobile
 * answers come from walking all interfaces and dropping loopback, link-local, Wi-Fi, IPv6 and
 * non-mobile names; when several IPv4 candidates remain, /proc/net/route decides between them.
 * getLocalIp picks the Wi-Fi or mobile path by ConnectivityManager type and falls back to
 * getIPAddress when the mobile result holds a colon. Other helpers run a shell ping, resolve host
 * names and map the telephony network type to an access-network string.
 */
package com.fensatra.zeus.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import com.britedor.network.ConnReceiver;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

public class ZNetworkUtil {

    private static final String TAG = "NetworkUtil";

    /**
     * Return codes of getCurrentConnectedNetworkType; there a mobile-only connection keeps
     * NETSTATE_UNKNOWN and having no connection gives -1.
     */
    private static final int NETSTATE_UNKNOWN = 0;
    private static final int NET_WIFI = 1;

    private static final Pattern IPV4_PATTERN = Pattern.compile(
            "^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$");


    public static NetworkInterface getWifiNetworkInterface(Context context) {
        ZImsLog.Log("NetworkUtil IN getWifiNetworkInterface : ConnectivityControl");


        Enumeration<NetworkInterface> enNetInfs;

        try {
            enNetInfs = NetworkInterface.getNetworkInterfaces();
        } catch(SocketException e){
            ZImsLog.Log("NetworkUtil Fail to get Network Interfaces! : getWifiNetworkInterface : ConnectivityControl");
            return null;
        }


        // The connection info is read fresh on each call, so the match reflects the Wi-Fi address
        // at this moment.
        WifiManager l_WifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        int l_ipAddress = l_WifiManager.getConnectionInfo().getIpAddress();
        // the Wi-Fi address may be reported in either byte order
        int l_reverseIP = Integer.reverseBytes(l_ipAddress);

        boolean bWiFiIfFound = false;
        ZImsLog.Log("NetworkUtil Try to find WiFi interface... : getWifiNetworkInterface : ConnectivityControl");


        NetworkInterface curif = null;

        while(enNetInfs.hasMoreElements() == true)
        {
            NetworkInterface netinf = enNetInfs.nextElement();


            Enumeration<InetAddress> enAddrs = netinf.getInetAddresses();

            while(enAddrs.hasMoreElements() == true) {
                InetAddress netaddr = enAddrs.nextElement();
                // An IPv6 address has 16 bytes, so only its first four are packed; the instanceof
                // test below keeps such a value from matching.
                int intipaddr = byteArrayToInt(netaddr.getAddress(), 0);


                if(!(netaddr instanceof Inet6Address) && (intipaddr == l_ipAddress || intipaddr == l_reverseIP)) {
                    bWiFiIfFound = true;
                    curif = netinf;
                    // This break leaves only the address loop; bWiFiIfFound then stops the
                    // interface loop so that curif stays on the matched interface.
                    break;
                }
            }


            if(bWiFiIfFound == true) {
                ZImsLog.Log("NetworkUtil WiFi interface is found. name - " + curif.getName() + " : getWifiNetworkInterface : ConnectivityControl");
                break;
            }
        }

        if(bWiFiIfFound == false) {
            ZImsLog.Log("NetworkUtil WiFi interface is not found! : getWifiNetworkInterface : ConnectivityControl");
            curif = null;
        }

        return curif;
    }

    /**
     * Returns the first listed interface whose name contains one of the mobile-data substrings,
     * without looking at its addresses or state. It returns null when no name matches or listing
     * the interfaces fails. Unlike Get3GIPAddress, this list has no "qmi".
     */
    public static NetworkInterface get3GNetworkInterface(Context context) {
        ZImsLog.Log("NetworkUtil IN get3GNetworkInterface : ConnectivityControl");
        Enumeration<NetworkInterface> enNetInfs;
        try {
            enNetInfs = NetworkInterface.getNetworkInterfaces();
        } catch(SocketException e){
            ZImsLog.Log("NetworkUtil Fail to get Network Interfaces! : get3GNetworkInterface : ConnectivityControl");
            return null;
        }
        ZImsLog.Log("NetworkUtil Try to find 3G interface... : get3GNetworkInterface : ConnectivityControl");
        NetworkInterface foundIf = null;
        NetworkInterface netinf;
        String ifname;
        while(enNetInfs.hasMoreElements()) {
            netinf = enNetInfs.nextElement();
            ifname = netinf.getName();
            if( ifname.contains("pdp"   ) || ifname.contains("rmnet") || ifname.contains("vsnet") ||
                    ifname.contains("ppp"   ) || ifname.contains("uwbr" ) || ifname.contains("wimax") ) {
                foundIf = netinf;
                return foundIf;
            }

        }
        ZImsLog.Log("NetworkUtil WiFi interface is not found! : get3GNetworkInterface : ConnectivityControl");
        return null;
    }

    /**
     * True only when ConnectivityManager reports the Wi-Fi network as both available and
     * connected. Any exception, including one from a null NetworkInfo, is swallowed and gives
     * false.
     */
    public static boolean IsWifiAvailable(Context context)
    {
        boolean rc = false;

        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connManager != null)
        {
            try {
                NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if(info.isAvailable() && info.isConnected())
                    rc = true;
            }
            catch(Exception e){};
        }

        return rc;
    }

    /**
     * Treats the mobile network as up while it is still connecting, so true does not yet mean
     * traffic can flow. A missing service, a null NetworkInfo or an exception each give false.
     */
    public static boolean Is3GAvailable(Context context)
    {
        boolean                 bIs3GAvailable = false;
        ConnectivityManager     l_conn;

        l_conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(l_conn == null)
        {
            bIs3GAvailable = false;
        }
        else
        {
            try
            {
                NetworkInfo l_mobile = l_conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                if(l_mobile != null)
                {
                    bIs3GAvailable = l_mobile.isConnectedOrConnecting();
                    ZImsLog.Log("NetworkUtil - #@Is3GAvailable() : " +  String.valueOf(l_mobile.isConnectedOrConnecting()) + ", " + l_mobile.getReason() + " : Is3GAvailable : ConnectivityControl");
                }
                else
                {
                    ZImsLog.Log("NetworkUtil HIPRI is not available : Is3GAvailable : ConnectivityControl");
                    bIs3GAvailable = false;
                }
            }

            catch(Exception e)
            {
                ZImsLog.Log("NetworkUtil HIPRI is not available : Is3GAvailable : ConnectivityControl");
                bIs3GAvailable = false;
            }

        }


        return bIs3GAvailable;
    }

    /**
     * Skips every interface whose description contains "wlan". It returns the first address on the
     * others that is not loopback, differs from the formatted Wi-Fi address and has no colon. The
     * result is null if nothing qualifies or listing the interfaces fails. It does not filter by
     * mobile interface names, so any other interface's IPv4 address can come back.
     */
    public static String get3GIpAddress(Context context) {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {


                NetworkInterface intf = en.nextElement();
                ZImsLog.Log("NetworkUtil Get3GIpAddress. net interface:" + intf.toString());
                if(intf.toString().contains("wlan")){
                    ZImsLog.Log("NetworkUtil Get3GIpAddress. intf string contains wlan. it's WIFI");
                    continue;
                }

                int i=0;
                // i counts the addresses on this interface and only appears in log text.
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); i++) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if( inetAddress == null ) {
                        continue;
                    }

                    if (inetAddress.isLoopbackAddress()) {
                        continue;
                    }

                    String ip = inetAddress.getHostAddress();

                    // getWifiIp runs for each address, so each check repeats the WifiManager
                    // lookup and its log line.
                    if(ip.equals(getWifiIp(context))) {
                        ZImsLog.Log("NetworkUtil" + String.format(" Warning!  [%d] ip: %s is WIFI", i, ip));
                        continue;
                    }

                    String ifname = intf.getDisplayName();
                    // A colon marks IPv6 text; this test comes after the Wi-Fi comparison, so IPv6
                    // addresses are also compared first.
                    if(ip.contains(":")) {
                        ZImsLog.Log("NetworkUtil" + String.format("IPv6 interface:%s, so ignored", ifname));
                        continue;
                    }


                    ZImsLog.Log("NetworkUtil" + String.format(" get3GIpAddress [%d], Found 3g ip: %s", i, ip) );
                    return ip;

                }
            }
        } catch (SocketException ex) {
            ZImsLog.Log("NetworkUtil" + ex.toString());
        }

        return null;
    }

    /**
     * Returns the first non-loopback address of the connected network of the given
     * ConnectivityManager type, or null if there is none.
     */
    public static String get3GIpAddressUsingLinkPropertiesByType(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getAllNetworks and getLinkProperties need API 21. The first connected network of the
        // requested type wins, and within it the first non-loopback address of either family, so
        // an IPv6 address can be returned.
        for (Network network : cm.getAllNetworks()) {
            NetworkInfo info = cm.getNetworkInfo(network);
            LinkProperties prop = cm.getLinkProperties(network);
            if (info == null || info.getType() != type || !info.isConnected() || prop == null) {
                continue;
            }
            for (LinkAddress address : prop.getLinkAddresses()) {
                if (!address.getAddress().isLoopbackAddress()) {
                    return address.getAddress().getHostAddress();
                }
            }
        }
        return null;
    }

    public static String get3GLocalIpAddress(Context context)
    {
        String sLocalIP = "";
        Socket googleSocket;

        try {
            googleSocket = new Socket("www.google.com", 80);

            if(googleSocket != null)
            {
                sLocalIP = googleSocket.getLocalAddress().toString();
                int slashIndex = sLocalIP.indexOf("/");
                if((sLocalIP.length() > 0) && (slashIndex >= 0))
                {
                    sLocalIP = sLocalIP.substring(slashIndex + 1);
                }
            }

            googleSocket.close();
        }
        catch (Exception e) {
            ZImsLog.Log("NetworkUtil ERROR " + e.getMessage());
        }


        // An IPv6 source address is replaced by whatever getIPAddress() reports.
        if(sLocalIP != null && sLocalIP.contains(":") ){
            sLocalIP = getIPAddress();
        }
        ZImsLog.Log("NetworkUtil get3GLocalIpAddress sLocalIP: " +  sLocalIP);
        return sLocalIP;
    }

    public static String getWifiIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        ZImsLog.Log( "NetworkUtil" + String.format(" getWifiIp Found Wifi ip: %s",
                Formatter.formatIpAddress(wifiInfo.getIpAddress())) );
        return Formatter.formatIpAddress(wifiInfo.getIpAddress());
        }

    /**
     * Gives the same address as getWifiIp but formats it with intToIP, and returns the empty
     * string when WifiInfo is null.
     */
    public static String getWifiLocalIpAddress(Context context){

        String sLocalIP = "";

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if(wifiInfo != null){
            sLocalIP = intToIP( wifiInfo.getIpAddress());
        }
        ZImsLog.Log("NetworkUtil getWifiLocalIpAddress sLocalIP: " +  sLocalIP);
        return sLocalIP;
    }

    private static String intToIP(int i) {
        return ( i & 0xFF) + "." +
                ((i >> 8 ) & 0xFF) + "." +
                ((i >> 16 ) & 0xFF) + "." +
                ( i >> 24 & 0xFF ) ;
    }

    public static int pingHostname(String destAddress, String ifname, int packetsCount) {
        int rc = -1;
        Process proc = null;
        try {
            String cmd = "ping ";
            if(ifname != null && ifname.length() > 0 ){
                cmd += "-I ";
                cmd += ifname;
            }
            cmd += " -c ";
            cmd += String.valueOf(packetsCount);
            cmd += " ";
            cmd += destAddress;

            ZImsLog.Log("NetworkUtil Exec : [" + cmd + "] : pingHostname : ConnectivityControl");
            Runtime r = Runtime.getRuntime();
            proc = r.exec(cmd);

            rc = proc.waitFor();
            if (rc == 0) {
                ZImsLog.Log("NetworkUtil ping success! : pingHostname : ConnectivityControl");
                return 1;
            } else if(rc == 1) {
                ZImsLog.Log("NetworkUtil ping failed - Host unreachable : pingHostname : ConnectivityControl");
                return 0;
            } else if(rc == 2) {
                ZImsLog.Log("NetworkUtil ping failed - Can't excute ping command : pingHostname : ConnectivityControl");
                return -1;
            } else {
                return -1;
            }

        } catch (UnknownHostException e) {
            ZImsLog.Log("NetworkUtil ping failed - Unknown Host : pingHostname : ConnectivityControlt");
            return -1;
        } catch (IOException e1) {
            ZImsLog.Log("NetworkUtil ping failed - IOException : pingHostname : ConnectivityControl");
            return -1;
        } catch (InterruptedException e1) {
            ZImsLog.Log("NetworkUtil ping failed - InterruptedException : pingHostname : ConnectivityControl");
            return -1;
        } finally {
            // destroy also closes the process's streams
            if (proc != null) proc.destroy();
        }
    }


    private static long LookupHost(String hostname) {


        InetAddress a;
        long rc = -1;
        try {
            a = InetAddress.getByName(hostname);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            ZImsLog.Log( "NetworkUtil LookupHost UnknownHostException:"+e.toString() );
            return rc;
        }

        byte[] addrBytes;
        int addr = 0;

        addrBytes = a.getAddress();

        if( addrBytes == null )
        {


            ZImsLog.Log( "NetworkUtil LookupHost addrBytes is null " );
        }
        else
        {

            // first address byte ends up in the lowest bits
            addr =((addrBytes[3] & 0xff)<<24)|
                    ((addrBytes[2] & 0xff)<<16) |
                    ((addrBytes[1] & 0xff)<<8 ) |
                    ((addrBytes[0] & 0xff)    );

            rc = addr;
        }

        return rc;
    }

    /**
     * Packs four bytes from offset big-endian, so {192, 168, 1, 5} gives 0xC0A80105. It returns -1
     * for a null array or when fewer than four bytes follow offset.
     */
    public static final int byteArrayToInt(byte[] b, int offset)
    {
        int value = -1;
        if ((b != null) && ((b.length - offset) >= 4))
        {
            // Adding instead of OR-ing gives the same result because each masked byte fills its
            // own eight bits.
            value  = (b[offset + 0] & 0xFF) << 24;
            value += (b[offset + 1] & 0xFF) << 16;
            value += (b[offset + 2] & 0xFF) << 8;
            value += (b[offset + 3] & 0xFF);
        }
        return value;
    }

    /**
     * Returns NET_WIFI (1) when Wi-Fi is connected, NETSTATE_UNKNOWN (0) when only mobile data is
     * connected, and -1 when neither is. Wi-Fi is checked first, so it wins when both are up.
     */
    public static int getCurrentConnectedNetworkType(Context context){
        int l_CurrentNetwork = NETSTATE_UNKNOWN;
        ConnectivityManager airPlaneCM = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo airplanwifiInfo = airPlaneCM
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo airPlane3GInfo = airPlaneCM
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (airplanwifiInfo != null && airplanwifiInfo.isConnected()) {
            ZImsLog.Log("NetworkUtil getCurrentConnectedNetworkType WiFi Enabled");
            l_CurrentNetwork = NET_WIFI;
        }

        else if (airPlane3GInfo != null && airPlane3GInfo.isConnected()) {
            ZImsLog.Log("NetworkUtil getCurrentConnectedNetworkType 3G Enabled");
        }

        else {

            ZImsLog.Log("NetworkUtil getCurrentConnectedNetworkType Network Disable");
            l_CurrentNetwork = -1;
        }
        return l_CurrentNetwork;

    }
    
    /**
     * Holds one lookup result. ipInt is the address packed first-octet-low, and isPrivateAddress
     * comes from isSiteLocalAddress. ifName is filled only for mobile results and macAddress only
     * for Wi-Fi. The fields are package-private, so only code in this package can read them.
     */
    public static class AddressInfo {
    	String ip;
    	long ipInt;
    	String macAddress;
    	int isConnected = 0;
    	boolean isPrivateAddress = false;
    	String ifName = "";

    	AddressInfo() {}
    }
    

    private static AddressInfo GetWifiIp(Context context) {

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();        
        
        AddressInfo wifiAddress = new AddressInfo();
        
        wifiAddress.isConnected = 0;
        wifiAddress.ipInt = wifiInfo.getIpAddress();
        wifiAddress.ip = Formatter.formatIpAddress( wifiInfo.getIpAddress() );
        wifiAddress.macAddress = wifiInfo.getMacAddress();
        
        return  wifiAddress; 
        
    }
    
    
    /**
     * Collects IPv4 addresses on mobile-data interfaces and returns one of them, or null. An
     * address is dropped if it is null, loopback or link-local, or equals the Wi-Fi address. It is
     * also dropped if it sits on a usb interface other than rmnet_usb, on an interface with none
     * of the mobile name parts, or is IPv6. The first address left becomes primaryAddr and each
     * later one replaces secondaryAddr, so only the first and last are kept. A single candidate is
     * returned directly; with more, the route table picks between them.
     */
    private static AddressInfo  Get3GIPAddress(Context context) {
    	boolean isFound = false;
    	int     i=0;
    	int     ipv4AddrCount = 0;
    	
    	AddressInfo wifiAddr = null;
    	AddressInfo primaryAddr = null;
    	AddressInfo secondaryAddr  = null;
    	
    	// Read once before the scan; its formatted ip is compared with each candidate so the Wi-Fi
    	// address is not reported as mobile.
    	wifiAddr = GetWifiIp(context);
    	
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                ZImsLog.Log("NetworkUtil Get3GIPAddress net interface:" + intf.toString());
                          
                i = 0;
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); i++) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    
                    if( inetAddress == null ) {
                    	ZImsLog.Log( "NetworkUtil" + String.format(" Get3GIPAddress [%d] ip: inetAddresss is null", i) );
                        continue;
                    }
                    
                    if (inetAddress.isLoopbackAddress()) {
                        ZImsLog.Log( "NetworkUtil" + String.format(" Get3GIPAddress [%d] ip: inetAddresss is LoopbackAddress", i) );
                        continue;
                    }

                    // Link-local means 169.254.x.x for IPv4 and fe80:: for IPv6; both are dropped.
                    if(inetAddress.isLinkLocalAddress()) {
                        ZImsLog.Log( "NetworkUtil" + String.format(" Get3GIPAddress [%d] ip: inetAddresss is LinkLocalAddress", i) );
                        continue;
                    }
                                     
                    String ip = inetAddress.getHostAddress();
                    
                    if(ip.equals(wifiAddr.ip)) {
                        ZImsLog.Log( "NetworkUtil" + String.format(" Get3GIPAddress [%d] ip: %s is WIFI", i, ip) );
                        continue;
                    }
                    
                    String ifname = intf.getDisplayName();
                    
                    // usb interfaces are dropped unless their name contains rmnet_usb, which the
                    // mobile-name check below then accepts through "rmnet".
                    if( ifname.contains("usb") && !(ifname.contains("rmnet_usb") ))
                    {
                      ZImsLog.Log( "NetworkUtil" + String.format(" Get3GIPAddress usb interface:%s, so ignored", ifname) );
                      continue;                  	
                    }
                    
                    // only mobile data interfaces are considered
                    if( !( ifname.contains("pdp"   ) || ifname.contains("rmnet") || ifname.contains("vsnet") ||
                          ifname.contains("ppp"   ) || ifname.contains("uwbr" ) || ifname.contains("wimax") ||
                          ifname.contains("qmi") ) ) {
                        continue;
                    }
                                                                         
                    // ip is a literal from getHostAddress, so LookupHost parses it rather than
                    // asking DNS. The packed value is logged and becomes ipInt.
                    long l_IPaddress = LookupHost( ip );
                    ZImsLog.Log( "NetworkUtil" + String.format(" Get3GIPAddress [%d] [%s] ip: %s (0x%x)", i, ifname, ip, l_IPaddress) );     
                    
                    // The class test and the colon test below both drop IPv6, but only after the
                    // address has been packed and logged.
                    if(inetAddress.getClass() == Inet6Address.class) {
                    	ZImsLog.Log( "NetworkUtil" + String.format(" Get3GIPAddress [%d] [%s] ip: %s (0x%x) is IPv6 Type, not support IPv6", 
                                                                              i, ifname, ip, l_IPaddress) );
                         continue;
                    }
                    
                    if(ip.contains(":")) {
                        ZImsLog.Log( "NetworkUtil" + String.format(" Get3GIPAddress [%d] [%s] ip: %s (0x%x) is IPv6 Type, not support IPv6", 
                                                                               i, ifname, ip, l_IPaddress) );
                         continue;                    	
                    } 
                    
                    // isFound is true exactly when ipv4AddrCount is above zero.
                    isFound = true;
                    ipv4AddrCount++;
                    if(ipv4AddrCount == 1)  {
                    	primaryAddr = new AddressInfo();
                    	primaryAddr .isConnected = 0;
                    	primaryAddr .ip = ip;
                    	primaryAddr .ipInt = l_IPaddress;
                    	primaryAddr .ifName = ifname;
                    	primaryAddr .macAddress = null;
                    	
						 // isSiteLocalAddress is true for 10/8, 172.16/12 and 192.168/16, so a
						 // carrier address such as 10.x.x.x marks the entry as private.
						 if( inetAddress.isSiteLocalAddress() )	{
						     ZImsLog.Log( "NetworkUtil" + String.format(" Get3GIPAddress [%d] ip: inetAddresss is SiteLocalAddress", i) );
						 	 primaryAddr.isPrivateAddress = true;
						 }
						 
                    } else {
                    	// Each further candidate replaces the previous secondaryAddr.
                    	secondaryAddr = new AddressInfo();
                    	secondaryAddr.isConnected = 0;
                    	secondaryAddr.ip = ip;
                    	secondaryAddr.ipInt = l_IPaddress;
                    	secondaryAddr.ifName = ifname;
                    	secondaryAddr.macAddress = null;
                    	
						 if( inetAddress.isSiteLocalAddress() )	{
						     ZImsLog.Log( "NetworkUtil" + String.format(" Get3GIPAddress [%d] ip: inetAddresss is SiteLocalAddress", i) );
						 	 secondaryAddr.isPrivateAddress = true;
						 }
                    }
                     
                }
            } 
            
            ZImsLog.Log( "NetworkUtil" + String.format(" Get3GIPAddress Local IP isFound [" + isFound + "]")); 
            ZImsLog.Log( "NetworkUtil" + String.format(" Get3GIPAddress Local IP Count   [" + ipv4AddrCount + "]"));
            
            if(primaryAddr != null) {
            	ZImsLog.Log( "NetworkUtil" + String.format(" Get3GIPAddress Primary IP       [" 
            	                                                                      + primaryAddr.ip + "] [" 
            			                                                                  + primaryAddr.ipInt + "] isPrivateIP [" 
            			                                                                  + primaryAddr.isPrivateAddress + "]"));
            }
            
            if(secondaryAddr != null) {
            	ZImsLog.Log( "NetworkUtil" + String.format(" Get3GIPAddress Secondary IP     [" 
                                                                                        + secondaryAddr.ip + "] [" 
                            	                                                            + secondaryAddr.ipInt + "] isPrivateIP [" 
                            	                                                            + secondaryAddr.isPrivateAddress + "]"));            	
            }
             
            if( isFound == false) 	{
                ZImsLog.Log( "NetworkUtil" + String.format(" Get3GIPAddress Local IP address is not exist")); 
    
                return null;
            }
          
            if( ipv4AddrCount == 1 )  {
            	return primaryAddr;
            }
            
            // several candidates: pick the one whose interface holds the default route
            String mobileType = getIFNameFromRoute(3);
            if( mobileType != null )
            {
            	ZImsLog.Log("NetworkUtil Get3GIPAddress mobileType IFName[ " + mobileType + " ]");	
            	
            	// Matches by substring: a route answer of "rmnet_data0" matches an ifName of
            	// "rmnet_data0", and also any shorter name it contains. If neither name matches,
            	// control reaches the final return null.
            	if( mobileType.contains( primaryAddr.ifName ) )  	{
            		ZImsLog.Log( "NetworkUtil" + String.format(" Get3GIPAddress @@ Matched Primary IP       [" 
            		                                                                            + primaryAddr.ip + "] ifName [" 
            		                                                                            + primaryAddr.ifName + "]") );  
            		return primaryAddr;
            	}
            	else if( mobileType.contains( secondaryAddr.ifName ) )  	{
            		ZImsLog.Log( "NetworkUtil" + String.format(" Get3GIPAddress @@ Matched Secondary IP       [" 
            		                                                              + secondaryAddr.ip + "] ifName [" 
            		                                                              + secondaryAddr.ifName + "]") );
            		return secondaryAddr;
            	}	
            }
            else {

            	ZImsLog.Log("NetworkUtil Get3GIPAddress mobileType IFName is not exist");	            	
            }
            
        } catch (SocketException ex) {
            ZImsLog.Log("NetworkUtil" + ex.toString());
        }
        return null;
    }
    
   
    /**
     * Reads /proc/net/route line by line and skips the header. It returns the first column, the
     * interface name, of the first row whose fourth column equals flag. It returns null when no
     * row matches or the file cannot be read. The reader is closed in finally on every path.
     */
    public static String getIFNameFromRoute(int flag) {

        String cmd = "/proc/net/route";
        BufferedReader in = null;

        ZImsLog.Log(  "NetworkUtil getIFNameFromRoute " + "Exec : [" + cmd + "] " );

        try {

            in = new BufferedReader( new FileReader(cmd) );

            String line;
            int index = 0;
            String[] l_columns;

            while( (line = in.readLine() ) != null )
            {
                index++;

                ZImsLog.Log(  "NetworkUtil getIFNameFromRoute " + "index : " + index + " : [" + line + "] " );

                l_columns = line.split("\\s+");

                // skip the header line; the fourth column holds the route flags
                if( 	  l_columns == null
                        || l_columns.length < 4
                        || index <= 1 )
                    continue;

                // Integer.parseInt reads the column as decimal, so "0003" gives 3. A value it
                // cannot parse throws, which ends the whole scan with null.
                if( flag == Integer.parseInt(l_columns[3]) )
                {
                    ZImsLog.Log(  "NetworkUtil getIFNameFromRoute " + "@@ Matched index : [" + l_columns[0] + "] Flag [" + l_columns[3] + "] " + ": getIFNameFromRoute : ConnectivityControl" );

                    return l_columns[0];
                }
            }

        } catch (Exception e) {
            ZImsLog.Log("NetworkUtil getIFNameFromRoute " + "e: " + e.toString() );
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                ZImsLog.Log("NetworkUtil getIFNameFromRoute " + "e: " + e.toString() );
            }
        }

        return null;
    }
   
    /**
     * Returns the first non-loopback IPv4 address across all interfaces, skipping any address in
     * ConnReceiver's IMS PDN local IP list. It returns "" when nothing qualifies or listing the
     * interfaces throws. With useIPv6 false, only IPv4 text passes the checks below.
     */
    public static String getIPAddress()
    {
        boolean useIPv6 = false;

        ZImsLog.Log("getIPAddress() useIPv6: " + useIPv6);

        try
        {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for ( NetworkInterface intf: interfaces )
            {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());

                for ( InetAddress addr: addrs )
                {
                    if(addr.isLoopbackAddress() == false)
                    {
                        // The upper-cased text is both what the IMS list is searched for and what
                        // is returned; upper-casing only changes IPv6 hex letters.
                        String sAddr = addr.getHostAddress().toUpperCase();

                        // Addresses that belong to the IMS PDN are left out, so the result comes
                        // from another network.
                        if( ConnReceiver.getSingleton().getImsPdnLocalIpList().contains(sAddr) == true) {
                                ZImsLog.Log("getIPAddress, " + sAddr + " is ImsPdnLocalIp");
                                continue;
                        }

                        boolean isIPv4 = isIPv4Address(sAddr);

                        if (useIPv6)
                        {
                            if (!isIPv4)
                            {
                                // strip the zone index
                                int delim = sAddr.indexOf('%');
                                return delim<0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                        else
                        {
                            if (isIPv4)
                            {
                                return sAddr;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            ZImsLog.Log("" + ex);
        }

        return "";
    }
    
    /**
     * Returns WifiInfo.getMacAddress as it is, with no null check on WifiManager or WifiInfo.
     */
    public static String getMacAddress(Context context){
    	
    	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        
         ZImsLog.Log("NetworkUtil getMacAddress : "+wifiInfo.getMacAddress());
         return wifiInfo.getMacAddress();
        
    }
    
    public static boolean isIPv4Address(String input)
    {
        return IPV4_PATTERN.matcher(input).matches();
    }
	

    /**
     * Resolves a host name or parses a literal through InetAddress.getByName and returns the text
     * of the address it gives. The result is null for a null input or an unknown host. For a name,
     * the call can block on DNS.
     */
    public static String getIPFromDNS(String l_Url){

        String l_IPFromUrl = null;


        ZImsLog.Log("NetworkUtil getIPFromUrl url: " + l_Url);

        if(l_Url == null){
            ZImsLog.Log("NetworkUtil getIPFromUrl url null");
        }
        else
        {
            try {
                InetAddress ipaddress  = InetAddress.getByName(l_Url);
                ZImsLog.Log("NetworkUtil getIPFromUrl ipaddress: " + ipaddress + " ipaddress.getHostAddress():" + ipaddress.getHostAddress());

                l_IPFromUrl = ipaddress.getHostAddress();

            } catch (UnknownHostException e1) {
                e1.printStackTrace();
                ZImsLog.Log("NetworkUtil getIPFromUrl return null");
            }

        }

        return l_IPFromUrl;

    }
    
    /**
     * currentNetwork is compared with ConnectivityManager.TYPE_WIFI: that value takes the Wi-Fi
     * address from WifiManager, and every other value, including -1, takes the mobile scan. A
     * mobile result that holds a colon is replaced by getIPAddress, which gives the first IPv4
     * address not on the IMS PDN, or "". A null return means no mobile address was chosen.
     */
    public static String getLocalIp(int currentNetwork, Context context ) {
    	String l_ipAddress = null;
    	AddressInfo infoResult = null;
    	
        if(currentNetwork == ConnectivityManager.TYPE_WIFI )
        {							 		

            infoResult = GetWifiIp(context);

            if(infoResult != null)		 {
                ZImsLog.Log( "NetworkUtil" + String.format(" getLocalIp WIFI ip:%s, macAddress:%s", infoResult.ip, infoResult.macAddress) );
                l_ipAddress = infoResult.ip;
                
            } else {
                ZImsLog.Log( "NetworkUtil getLocalIp wifiAddress is null ");
            }
        }
        else {

            infoResult = Get3GIPAddress(context);

            if(infoResult != null)	{

                l_ipAddress = infoResult.ip;

            } else {
                ZImsLog.Log( "NetworkUtil getLocalIp mobileAddress is null ");
            }
            
            if(l_ipAddress != null && l_ipAddress.contains(":") ){
                l_ipAddress = getIPAddress();

            }
			
        }
        
        return l_ipAddress;
    }


    /**
     * Maps TelephonyManager.getNetworkType to an access-network name. CDMA, LTE and eHRPD each
     * have their own string, and every other type, including unknown, maps to "3GPP-UMTS".
     */
    public static String getMobileNetworkType(Context context)
    {
        String region = "3GPP-UMTS";

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        switch(tm.getNetworkType())
        {
            case TelephonyManager.NETWORK_TYPE_CDMA:
                region = "3GPP2-CDMA-CS";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                region = "3GPP-E-UTRAN-FDD";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                region = "3GPP2-1X-HRPD";
                break;
            default:
                region = "3GPP-UMTS";
                break;
        }

        return region;
    }
}
