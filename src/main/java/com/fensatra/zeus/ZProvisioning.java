/*
 * Runs device auto-provisioning. doProvisioning sets up the provisioning engine with the stored
 * id, password and MAC, points it at the resolved server and requests the configuration, and the
 * engine reports back through provisionListener. The callback stores the returned XML in
 * ZConfigService via loadAutoConfigData, tells every provisioning client through
 * ZMessengerManager, then starts registration and VoIP. A first attempt arms a 5-second timer; if
 * no callback has arrived by then, provisionTask stops the engine and retries once as
 * secondProvision. mProvisionType, the timer and the task are the state shared by doProvisioning,
 * the callback and the timer task.
 */
package com.fensatra.zeus;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lanleno.provision.Provision;
import com.lanleno.provision.ProvisionListener;
import com.lanleno.register.Register;
import com.fensatra.ccp.common.CCPMessage;
import com.fensatra.zeus.util.ZConfigService;
import com.fensatra.zeus.util.ZImsLog;
import com.fensatra.zeus.util.ZNetworkUtil;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ZProvisioning {
	
	/**
	 * Engine callbacks; only the config result is handled, and a password change result is
	 * ignored.
	 */
	public class provisionListener implements ProvisionListener {  

        @Override
        public void onChangePassword(int changeResult, int responseCode, String responseTextBody) {
        }
        
        @Override
        public void onGetConfigFromServer(int getConfigFromServerResult, int responseCode, boolean isConfigVersionChanged, String lastConfigVersion, String responseTextBody) {
            ZImsLog.Log("ZProvisioning onGetConfigFromServer  responseCode = " + getConfigFromServerResult + " transactionId = " + responseCode+ " isConfigVersionChanged = " + isConfigVersionChanged + " configVersion = " + lastConfigVersion + " config = " + responseTextBody );

	      	// Any callback, success or failure, ends the pending retry. Clearing the timer, task
	      	// and mProvisionType under the lock provisionTask uses means a task that is already
	      	// running sees null and does not retry.
	      	synchronized (ZProvisioning.this) {
	      	if( mProvisionTimer != null ){
	      		mProvisionTimer.cancel();
	      		mProvisionTimer = null;
	        }
	      	
	      	if( mProvisionTask != null ){
	      		mProvisionTask.cancel();
	      		mProvisionTask = null;
	        }
	      	
	      	mProvisionType = null;
	      	}
	      	
            // Success is a 2xx result or -1. A config version of "0.0.0" or "-1", or a null body,
            // sets the error flag and returns without notifying clients or starting anything. For
            // example, result 200 with version "1.2.0" and a body loads the XML and clears the
            // flag.
            if(    (getConfigFromServerResult >= 200 && getConfigFromServerResult < 300)
                || getConfigFromServerResult == -1 ){
                if(    lastConfigVersion != null
                    && (    lastConfigVersion.equals("0.0.0")
                        || lastConfigVersion.equals("-1") ) )  {
    	      		mProvisionError = true;
    	      		return;
                }else{
                	if(responseTextBody == null) {
       	      			mProvisionError = true;
       	      			ZImsLog.Log("ZProvisioning onGetConfigFromServer config null.");
       	      			return;
                	}else{
                	    loadAutoConfigData(responseTextBody);
                	    mProvisionError = false;
               		}
                }
            }else if(getConfigFromServerResult == 404)  {
				return;
            }else{
              	mProvisionError = false;
            }

            // Walks the list backwards so that removing entry i after a RemoteException does not
            // shift any entry still to be visited. Each message is onStartEngine with arg1 -3 and
            // the raw result as arg2.
            for (int i = ZMessengerManager.getSingleton().getClientProvisioningMessenger().size() - 1; i >= 0; i--) {
                try {
                	ZMessengerManager.getSingleton().getClientProvisioningMessenger().get(i).send(
                        Message.obtain(
                            null,
                            CCPMessage.ID.onStartEngine.id(),
                            -3,
                            getConfigFromServerResult
                        )
                    );
                } catch (RemoteException e) {
                	// A client whose send fails is dropped from the shared list.
                	ZMessengerManager.delClientProvisioningMessenger(ZMessengerManager.getSingleton().getClientProvisioningMessenger().get(i));
                }
            }
            
            // Registration and VoIP start only after clients are told, and only on paths that did
            // not return above.
            ZRegister.getSingleton(mContext).start();
            
            ZVoipManager.getSingleton().start(mContext);

        }
	}

    /**
     * Engine instance, created lazily by getProvision and set to null on stop so that the next use
     * builds a new one.
     */
    private Provision  provision = null;
    /**
     * Static, and replaced with the application context on every getSingleton call.
     */
    private static Context mContext = null;
    /**
     * Static and public, so it is shared across the process and can be written without the setters
     * below.
     */
    public static boolean mProvisionError = false;

    /**
     * The timer and task exist only between a firstProvision call and either the callback or the
     * task firing; the callback and the task touch them under ZProvisioning.this.
     */
    private Timer   mProvisionTimer	= null;
    private TimerTask mProvisionTask = null;
    /**
     * Kind of the pending attempt. Only "firstProvision" lets the timer task retry, and both the
     * callback and the task set it back to null.
     */
    private String mProvisionType = null;
    
    private Provision getProvision() {                
        if (provision == null) {                	
            provision = new Provision();
        }

        return provision;
    }

    /**
     * Returns the files directory path with a trailing slash; doProvisioning passes it to
     * deleteTarget.
     */
    private String getProvisionConfigFile() {
    	StringBuilder sb = new StringBuilder();        
        sb.append(mContext.getFilesDir().getPath()).append("/");        
        return sb.toString();    	    	
    }
    
    /**
     * Per-id config path: id "abc" gives <filesDir>/abc.xml. It is used both for the existence
     * check and as the engine's save path.
     */
    private String getProvisionConfigFile(String config_name) {
    	StringBuilder sb = new StringBuilder();        
        sb.append(mContext.getFilesDir().getPath()).append("/");
        sb.append(config_name);
        
        return sb.append(".xml").toString();
    }

    private static ZProvisioning _this = null;

    /**
     * Every call replaces mContext, so all later calls on the shared instance use the latest
     * caller's application context.
     */
    static synchronized public ZProvisioning getSingleton(Context context) {
        mContext = context.getApplicationContext();
        if (_this == null) {
            _this = new ZProvisioning();
        }

        return _this;
    }

    /**
     * Read from ZConfigService on every call, not cached; doProvisioning calls it several times.
     */
    private String provisionId() {
        return ZConfigService.getSingleton(mContext).getPropertyWithBase64("id", null);
    }

    /**
     * Falls back to a fixed placeholder when no MAC is stored or the stored one is empty.
     */
    private String provisionMac() {
    	String mac = ZConfigService.getSingleton(mContext).getPropertyWithBase64("mac", null);
       	if(mac == null || mac.equals(""))  {
       		mac = "abcdef.123456";
        }
       	
        return mac;
    }
    
    private String provisionPassword() {
        return ZConfigService.getSingleton(mContext).getPropertyWithBase64("password", null);                
    }
    

    /**
     * Deletes a file or a whole directory tree. Returns 0 when a file was handed to delete or the
     * directory ended up deleted. Returns -1 when the path does not exist, is neither a writable
     * file nor a readable directory, or the directory itself could not be deleted. Child results
     * are ignored, so a leftover child shows up only as that final delete failing.
     */
    public int deleteTarget(String path) {        
    	int retValue = 0;
        File f = new File(path);
        /* 삭제하고자 하는 폴더가 파일인 경우 바로 삭제 가능 */
        if (f.exists() && f.isFile() && f.canWrite()) {
        	f.delete();
        } else {
            if (f.exists() && f.isDirectory() && f.canRead()) {
            	// list may return null on an I/O error; then neither branch below runs, and the
            	// final delete attempt decides the result.
            	String[]list=f.list();
               
            	/* 폴더가 진짜 비어있는 폴더인경우  */
                if(list!=null && list.length==0) {                
                	f.delete();
                    return retValue;
                } else if( list!=null && list.length> 0 ) {                  
                	/* 폴더안에 파일이나 다른 폴더가 있으면,
                	 * 그 수만큼 재귀호출로 돌면서 파일삭제 진행*/
                    for (int i=0; i<list.length; i++) {                                                    	
                    	File child = new File(f.getAbsolutePath()+"/"+list[i]);
                            if (child.isDirectory()) {
                                // Directory인 경우, 재귀호출로 삭제
                                    deleteTarget(child.getAbsolutePath());
                            } else if (child.isFile()) {                 
                                // file인 경우 바로 삭제 가능
                                    child.delete();
                            }                 
                        }
                    }
                    /* 위에서 파일 삭제 후 비어있는 폴더를 마지막으로 깔끔하게 삭제 */
                    if(f.exists()) {
                        if(!f.delete()) {                            
                            retValue = -1;
                            return retValue;
                        }
                    } else {                    
                        retValue = -1;
                        return retValue;
                    }
                } else {                
                	retValue = -1;
                    return retValue;
                }
        }         
        return retValue;
    }
    
    /**
     * Starts one provisioning attempt; mPeriod selects the port and whether a retry timer is
     * armed. Nothing happens when no id is stored.
     */
    public void doProvisioning(String mPeriod) {
        ZImsLog.Log("ZProvisioning doProvisioning() provisionId():" + provisionId() + " mPeriod:" + mPeriod);
        
        if( provisionId() == null || provisionId().equals("")  )  {            
            ZImsLog.Log("ZProvisioning doProvisioning() ProvisionId is null Return");
            return;
        }
                
        String provisionServerIP = "";
        
        Register vrd =   ZRegister.getSingleton(mContext).getRegister();
    	if (vrd!=null) {
    		ZImsLog.Log("ZProvisioning doProvisioning() register: "+vrd+" register.GetRegisterState(): "+ vrd.GetRegisterState());
    	}
    	// Already registered: clients get onStartEngine with arg1 1 and arg2 0, unlike the
    	// callback's -3 and result. The engine is not touched, and failing clients are dropped as
    	// in the callback.
    	if (vrd!=null && vrd.GetRegisterState() == Register.State.REGISTERED) {	
            for (int i = ZMessengerManager.getSingleton().getClientProvisioningMessenger().size() - 1; i >= 0; i--) {
                try {
                	ZMessengerManager.getSingleton().getClientProvisioningMessenger().get(i).send(Message.obtain(null, CCPMessage.ID.onStartEngine.id(), 
            				                                                                                   1, 0));
                } catch (RemoteException e) {
                	ZMessengerManager.delClientProvisioningMessenger(ZMessengerManager.getSingleton().getClientProvisioningMessenger().get(i));                	
                }
            }        	
    		ZImsLog.Log("ZProvisioning doProvisioning() Should not be processed.");	
    		return;
    	}
    	
                
        // Recorded before the request so the callback and provisionTask can tell which attempt is
        // pending.
        mProvisionType = mPeriod;
        provision = getProvision();
        provision.init(mContext, "uplus.ini");
        
    	// When a config for this id already exists, the whole files directory is deleted, not just
    	// that file, so everything stored there is removed before fetching again.
    	File f = new File(getProvisionConfigFile(provisionId()));                	
    	ZImsLog.Log("ZProvisioning file: "+f+" file.exists() : "+f.exists());
    	if (f.exists()) {
    		deleteTarget(getProvisionConfigFile());
        }
        
        // A null DNS answer, or an IPv6 address (anything containing ':'), is replaced by the
        // fixed IPv4 address.
        provisionServerIP = ZNetworkUtil.getIPFromDNS("rpcs.provision.example");
        if (provisionServerIP != null) {
        	if (provisionServerIP.contains(":")) {
        		ZImsLog.Log("ZProvisioning provisionServerIP("+provisionServerIP+") is IPv6.. so force IPv4=203.0.113.23");
        		provisionServerIP = "203.0.113.23";
        	}
        } else {
    		 provisionServerIP = "203.0.113.23";
    	}
        
        // firstProvision uses port 443, secondProvision 10443, and any other value 443.
        if (mPeriod == "firstProvision") {
        	provision.setHost(provisionServerIP, 443);
        } else if (mPeriod == "secondProvision") {
        	provision.setHost(provisionServerIP, 10443);
        } else {
        	provision.setHost(provisionServerIP, 443);
        }
        
        provision.setServiceType(Provision.NsProvisionServiceType.GLB_AP);
        provision.setUserInfo(provisionId(), provisionPassword());
        ZImsLog.Log("ZProvisioning provisionId(): "+provisionId()); 
        provision.setSavePath(getProvisionConfigFile(provisionId()));
        provision.setDeviceModelName(Build.MODEL);
        provision.setMacAddress(provisionMac());
        provision.setSwVersion("01.01.00");

        // Each attempt gets a new listener; the request itself is made by getConfigFromServer
        // right after start.
        provision.start(new provisionListener());
        
        if (provision != null)  {
            provision.getConfigFromServer();
        }
        
        // Only the first attempt arms a one-shot 5000 ms timer. Any timer or task left from an
        // earlier call is cancelled first, so at most one retry is pending.
        if (mPeriod == "firstProvision") {
        	if( mProvisionTimer != null ){
        		mProvisionTimer.cancel();
        		mProvisionTimer = null;
            }    	    	
        	mProvisionTimer = new Timer();

        	if( mProvisionTask != null){
        		mProvisionTask.cancel();
        		mProvisionTask = null;
            }
        	mProvisionTask = new provisionTask();     
        	mProvisionTimer.schedule(mProvisionTask, 5000);
        }
    }

    /**
     * getProvision creates an engine if none exists, so after onProvisionStop this builds a new
     * engine just to query it.
     */
    public boolean onProvisionState() {
		return  getProvision().isProvisionEngineStarted();
    }
    
    /**
     * Stops and drops the engine; a later doProvisioning or getProvision builds a new one.
     */
    public void onProvisionStop()
    {
    	ZImsLog.Log("ZProvisioning onProvisionStop()");
        getProvision().stop();
        provision = null;
    }
    
    public boolean onGetProvisionError(){
    	return mProvisionError;
    }
    
    public void onSetProvisionError(boolean error){
    	mProvisionError = error;
    }
    
    /**
     * Flattens provisioning XML into config keys using a stack of element names. characteristic
     * pushes its type attribute, the root wap-provisioningdoc pushes "AutoConfig", and each parm
     * is stored under the stack joined with "/" plus its name. For example, parm name="Port"
     * value="5060" in characteristic type="SIP" under the root becomes key "AutoConfig/SIP/Port"
     * with value "5060". Port values go through addProperty, all others through
     * setPropertyWithBase64.
     */
    public void loadAutoConfigData(String xml) {
        ZImsLog.Log("ZProvisioning loadAutoConfigData call");
        ZConfigService config = ZConfigService.getSingleton(mContext);
        if (config == null)      
        {
        
        	ZImsLog.LogError("ZProvisioning configService is null!!");
        }	
        else
        {		
            try     
            {
                XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
                parserCreator.setNamespaceAware(true);
                XmlPullParser parser = parserCreator.newPullParser();
                parser.setInput(new StringReader(xml));
                int   parserEvent = parser.getEventType();
                List<String> s = new ArrayList<String>();


                while(parserEvent != XmlPullParser.END_DOCUMENT)
                {
                    switch(parserEvent)
                    {
                        case XmlPullParser.START_TAG:
                            String n = parser.getName();
                            String pn = null;
                            // pn is the enclosing element's stack entry. It is null for a parm
                            // with no parent, which throws and ends parsing through the catch
                            // below.
                            if (s.size() > 0) {
                                pn = s.get(s.size()-1);
                            }
                            if (n.equals("characteristic")) {
                                n = parser.getAttributeValue(null, "type");
                            } else if (n.equals("parm")) {
                                String name = parser.getAttributeValue(null, "name");
                                String value = parser.getAttributeValue(null, "value");

                                // An AppID parm directly inside an APPLICATION characteristic is
                                // not stored. It renames that stack entry to APPLICATION(value),
                                // so later parms there get keys like
                                // AutoConfig/APPLICATION(x)/Name, while parms before it keep the
                                // plain APPLICATION prefix.
                                if (!pn.equals("APPLICATION") || !name.equals("AppID")) {
                                    StringBuilder sb = new StringBuilder();
                                    for (String t : s) {
                                        sb.append(t + "/");
                                    }
                                    sb.append(name);
                                    
                                    if (name.equals("Port")) {
                                        config.addProperty(sb.toString(), value);
                                    }
                                    else {
                                        config.setPropertyWithBase64(sb.toString(), value);
                                    }
                                }
                                else {
                                    String m = pn + "(" + value + ")";
                                    s.remove(s.size()-1);
                                    s.add(m);
                                }
                            } else if (n.equals("wap-provisioningdoc")) {
                                n = "AutoConfig";
                            }
                            // Every start tag pushes exactly one entry and every end tag pops one,
                            // keeping the stack in step with nesting depth; parm pushes too, so
                            // its own end tag removes it.
                            s.add(n);
                            break;
                        case XmlPullParser.END_TAG:
                            s.remove(s.size()-1);
                            break;
                    }
                    parserEvent = parser.next();
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // Runs even after a parse exception, so keys stored before the failure are still
            // committed.
            config.propertyCommit();
        }
    }
    
    /**
     * Timer task that fires 5000 ms after a firstProvision call.
     */
    class provisionTask extends TimerTask 
	{
		@Override
	    public void run() 
	    {
	      // Retries only after the first attempt. secondProvision schedules no timer, so there is
	      // at most one retry.
	      // The engine is stopped outside the lock: its callback holds the engine lock and waits
	      // for this one.
	      boolean retry;
	      synchronized (ZProvisioning.this) {
	      retry = mProvisionType != null && mProvisionType.equals("firstProvision");
	      if( retry ) mProvisionType = null;
	      }
	      if( retry ){
	          ZImsLog.Log("ZProvisioning run() mProvisionType = firstProvision");
	    	  getProvision().stop();
	    	  provision = null;
	    	  // The retry goes to port 10443.
	    	  doProvisioning("secondProvision");
	      }
	    }
	    
	    @Override
	    public boolean cancel()
	    {
		   return super.cancel();
	    }
	}
}
