/*
 * Models one call leg (a single remote party or a group of members) and keeps it in step with
 * snapshots of ClientDriverCall that the call tracker supplies. Constructors either adopt a driver
 * call or create an outgoing dial that is attached to its parent call in DIALING state. The update
 * method then moves the connection between the tracker's ringing, foreground and background calls,
 * records connect and hold times, and reconciles the group member map. After connection, outgoing
 * calls step through the post-dial string one character at a time on the tracker's looper. A
 * partial wake lock is held while connecting and while post-dial is running.
 */
package com.priralio.GCAClient.telephony;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.PhoneNumberUtils;

import com.priralio.GCAClient.service.GroupCallInfo;
import com.priralio.GCAClient.service.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ClientConnection extends ClientConnectionBase {
    static final String LOG_TAG = "Connection";
    /**
     * Reference-counted by default as a PowerManager lock, so each acquireWakeLock needs one
     * releaseWakeLock; created and first acquired in every constructor.
     */
    private PowerManager.WakeLock mPartialWakeLock;
    static final int EVENT_DTMF_DONE = 1;
    static final int EVENT_PAUSE_DONE = 2;
    static final int EVENT_NEXT_POST_DIAL = 3;
    static final int EVENT_WAKE_LOCK_TIMEOUT = 4;
    /**
     * Bound to the tracker's looper, so the delayed post-dial steps and the wake-lock timeout run
     * on the tracker's thread.
     */
    Handler handler;
    ClientCallTracker owner;
    String address;
    String dialString;
    String postDialString;
    boolean isIncoming;
    boolean isGroupCall;
    ClientConnectionBase.DisconnectCause cause = ClientConnectionBase.DisconnectCause.NOT_DISCONNECTED;
    ClientConnectionBase.PostDialState postDialState = ClientConnectionBase.PostDialState.NOT_STARTED;
    /**
     * Index into postDialString of the next character to process; it advances before the character
     * is handled, so a value of 1 means the first character is being handled.
     */
    int nextPostDialChar;
    ClientCall parent;
    long createTime;
    /**
     * Wall-clock time for reporting; connectTimeReal below uses elapsedRealtime so that durations
     * do not shift when the clock is changed.
     */
    long connectTime;
    long connectTimeReal;
    long disconnectTime;
    static final int PAUSE_DELAY_FIRST_MILLIS = 100;
    static final int PAUSE_DELAY_MILLIS = 3000;
    static final int WAKE_LOCK_TIMEOUT_MILLIS = 60000;
    int numberPresentation;
    boolean disconnected;
    /**
     * Zero while the call is live; fixed by onDisconnect so that getDurationMillis stops growing.
     */
    long duration;
    boolean isConnectedCall;
    long holdingStartTime;
    /**
     * Zero-based slot from the driver, or -1 when not yet assigned or after disconnect;
     * getGSMIndex reports it one-based.
     */
    int index;
    String mCallId;
    int mUseMedia;
    /**
     * Group members keyed by the network portion of each number, so two entries with the same
     * number collapse into one.
     */
    HashMap<String, GroupCallInfo> mGroupAddress;
    CallInfo.CallType callType;

    /**
     * Adopts a call first reported by the driver, such as an incoming call, and attaches it to the
     * tracker call that matches the driver state.
     */
    ClientConnection(Context context, ClientDriverCall dc, ClientCallTracker ct, int index) {
        numberPresentation = ClientConnectionBase.PRESENTATION_ALLOWED;
        isConnectedCall = false;
        createWakeLock(context);
        acquireWakeLock();
        owner = ct;
        handler = new ClientConnection.MyHandler(owner.getLooper());
        address = dc.number;
        isIncoming = dc.isMT;
        createTime = System.currentTimeMillis();
        isGroupCall = dc.isGroup;
        if(isGroupCall==true){
        	// HashMap.clone copies only the map, so the GroupCallInfo values are still shared with
        	// dc.mGroupList until update replaces or edits them.
        	mGroupAddress = (HashMap<String, GroupCallInfo>) dc.mGroupList.clone();
        }
        else
        {
        	// The literal address "anonymous" forces restricted presentation; group calls keep the
        	// default PRESENTATION_ALLOWED and ignore dc.numberPresentation.
        	if(address.equals("anonymous"))
        	{
        		log(false, "[c] Connection() anonymous " + index);
        		numberPresentation = ClientConnectionBase.PRESENTATION_RESTRICTED;
        	}
        	else
        		numberPresentation = dc.numberPresentation;
        }
        
        callType = dc.callType;
        mCallId = dc.callid;
        mUseMedia = dc.useMedia;
        this.index = index;
        this.parent = this.getCallForState(dc.state);
        
        // Attach must follow the parent assignment, because getCallForState throws for any state
        // it does not map and then nothing is attached.
        this.parent.attach(this, dc);
    }

    /**
     * Outgoing single-party dial. Until the driver reports the call, index stays -1 and the call
     * id stays null; callType is not set here, so getCallType returns null for this path.
     */
    ClientConnection(Context context, String dialString, ClientCallTracker ct, ClientCall parent) {
        this.numberPresentation = ClientConnectionBase.PRESENTATION_ALLOWED;
        this.isConnectedCall = false;
        this.createWakeLock(context);
        this.acquireWakeLock();
        this.owner = ct;
        this.handler = new ClientConnection.MyHandler(this.owner.getLooper());
        this.dialString = dialString;
        // For a dial string "12345,678" the address becomes "12345" and the post-dial string
        // becomes ",678", which is only processed after the call connects.
        this.address = PhoneNumberUtils.extractNetworkPortion(dialString);
        this.postDialString = PhoneNumberUtils.extractPostDialPortion(dialString);
        mCallId = null;
        mUseMedia = 2;
        this.index = -1;
        this.isIncoming = false;
        this.createTime = System.currentTimeMillis();
        this.parent = parent;
        // attachFake puts the connection in the parent as DIALING before any driver state exists;
        // a later update moves it to the real parent.
        parent.attachFake(this, ClientCallBase.State.DIALING);
    }

	/**
	 * Same as the single-party dial constructor, but also records the requested call type.
	 */
	ClientConnection(Context context, String dialString, CallInfo.CallType calltype, ClientCallTracker ct, ClientCall parent) {
		this.numberPresentation = ClientConnectionBase.PRESENTATION_ALLOWED;
        this.isConnectedCall = false;
        this.createWakeLock(context);
        this.acquireWakeLock();
        this.owner = ct;
        this.handler = new ClientConnection.MyHandler(this.owner.getLooper());
        this.dialString = dialString;
        this.address = PhoneNumberUtils.extractNetworkPortion(dialString);
        this.postDialString = PhoneNumberUtils.extractPostDialPortion(dialString);
        callType = calltype;
        mCallId = null;
        mUseMedia = 2;
        this.index = -1;
        this.isIncoming = false;
        this.createTime = System.currentTimeMillis();
        this.parent = parent;
        parent.attachFake(this, ClientCallBase.State.DIALING);
    }
	
	/**
	 * Outgoing group dial: each entry becomes a member in CONNECTTING state. With a null or empty
	 * array isGroupCall stays false and the map stays empty, and address is null in both cases.
	 */
	ClientConnection(Context context, String[] dialString, CallInfo.CallType calltype, ClientCallTracker ct, ClientCall parent) {
	    this.numberPresentation = ClientConnectionBase.PRESENTATION_ALLOWED;
        this.isConnectedCall = false;
        this.createWakeLock(context);
        this.acquireWakeLock();
        this.owner = ct;
        this.handler = new ClientConnection.MyHandler(this.owner.getLooper());
        this.dialString = null;
        this.address = null;
        this.postDialString = null;
        mGroupAddress = new HashMap<String, GroupCallInfo>(10);
        if((dialString!=null)&&(dialString.length>0))
        {
        	this.isGroupCall = true;
        	for(int i = 0; i< dialString.length; i++)
        	{
        		GroupCallInfo gcinfo = new GroupCallInfo();
            	gcinfo.mAddress = dialString[i];
            	gcinfo.mCallNumber = PhoneNumberUtils.extractNetworkPortion(gcinfo.mAddress);
            	gcinfo.mCallState = GroupCallInfo.State.CONNECTTING;
            	// Entries are keyed by their network portion, so "555,1" and "555" collide and the
            	// later entry wins.
            	mGroupAddress.put(gcinfo.mCallNumber, gcinfo);
        	}
        	
        }
        callType = calltype;
        mCallId = null;
        mUseMedia = 2;
        this.index = -1;
        this.isIncoming = false;
        this.createTime = System.currentTimeMillis();
        this.parent = parent;
        parent.attachFake(this, ClientCallBase.State.DIALING);
    }
     
    /**
     * Reports true until onConnectedInOrOut has run, so a call that ended while still ringing or
     * dialing counts as cancelled.
     */
    @Override
    public boolean IsCancledCall()
    {
    	return isConnectedCall ? false : true;
    }
    
    public void dispose() {
    }

    static boolean equalsHandlesNulls(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Matches this connection to a driver call: two outgoing calls always match regardless of
     * number, two incoming calls match only when the address equals the driver number formatted
     * with its TOA, and a direction mismatch never matches.
     */
    boolean compareTo(ClientDriverCall c) {
        return !this.isIncoming && !c.isMT ? true : (this.isIncoming == c.isMT ? equalsHandlesNulls(this.address, PhoneNumberUtils.stringFromStringAndTOA(c.number, c.TOA)) : false);
    }
    
    
    /**
     * Deep-copies each non-null member of src into dst under the same key; entries with null
     * values are skipped, a null dst copies nothing, and the result is true in every case.
     */
    boolean copyItemsTo(HashMap<String, GroupCallInfo> src, HashMap<String, GroupCallInfo> dst)
    {
    	if(dst!=null)
    	{
    		Object[] keyset = src.keySet().toArray();
    		for (int i=0;i<keyset.length;i++)
    		{
    			String tmpkey = (String) keyset[i];
    			GroupCallInfo val = src.get(tmpkey);
    			if(val!=null)
    			{
    				GroupCallInfo ret = new GroupCallInfo();
        			ret.mAddress = val.mAddress;
        			ret.mCallNumber = val.mCallNumber;
        			ret.mCallState = val.mCallState;
        			ret.mLookupKey = val.mLookupKey;
        			ret.mName = val.mName;
        			ret.mNumberPresentation = val.mNumberPresentation;
        			ret.mSubInfo = val.mSubInfo;
        			ret.TOA = val.TOA;
        			dst.put(tmpkey, ret);
    			}
    		}
    	}
    	
    	return true;
    }
    
    /**
     * Field-by-field copy so the stored member no longer shares its object with the driver list.
     */
    GroupCallInfo copyTo(GroupCallInfo val)
    {
    	GroupCallInfo ret = new GroupCallInfo();
    	ret.mAddress = val.mAddress;
    	ret.mCallNumber = val.mCallNumber;
    	ret.mCallState = val.mCallState;
    	ret.mLookupKey = val.mLookupKey;
    	ret.mName = val.mName;
    	ret.mNumberPresentation = val.mNumberPresentation;
    	ret.mSubInfo = val.mSubInfo;
    	ret.TOA = val.TOA;
    	return ret;
    }

    /**
     * Maps a driver cause code to a DisconnectCause by exact match; for example 42 gives
     * CONGESTION, 1018 gives ZRE_486, and any unlisted code such as 999 falls back to NORMAL.
     */
    ClientConnectionBase.DisconnectCause disconnectCauseFromCode(int causeCode) {
        ClientConnectionBase.DisconnectCause cause;
        switch(causeCode) {
            case 17:
                cause = DisconnectCause.BUSY;
                break;
            case 34:
            case 41:
            case 42:
            case 44:
            case 49:
            case 58:
                cause = DisconnectCause.CONGESTION;
                break;
            case 68:
                cause = DisconnectCause.LIMIT_EXCEEDED;
                break;
            case 240:
                cause = DisconnectCause.CALL_BARRED;
                break;
            case 241:
                cause = DisconnectCause.FDN_BLOCKED;
                break;
            case 1000:
            	cause = DisconnectCause.ZRE_301;
            	break;
            case 1001:
            	cause = DisconnectCause.ZRE_403;
            	break;
            case 1002:
            	cause = DisconnectCause.ZRE_404;
            	break;
            case 1003:
            	cause = DisconnectCause.ZRE_406;
            	break;
            case 1004:
            	cause = DisconnectCause.ZRE_408;
            	break;
            case 1005:
            	cause = DisconnectCause.ZRE_415;
            	break;
            case 1006:
            	cause = DisconnectCause.ZRE_480;
            	break;
            case 1007:
            	cause = DisconnectCause.ZRE_484;
            	break;
            case 1008:
            	cause = DisconnectCause.ZRE_487;
            	break;
            case 1009:
            	cause = DisconnectCause.ZRE_5xx;
            	break;
            case 1010:
            	cause = DisconnectCause.ZRE_503;
            	break;
            case 1011:
            	cause = DisconnectCause.ZRE_603;
            	break;
            case 1012:
            	cause = DisconnectCause.ZRE_606;
            	break;
            case 1017:
            	cause = DisconnectCause.ZRE_400;
            	break;
            case 1018:
            	cause = DisconnectCause.ZRE_486;
            	break;
            case 1019:
            	cause = DisconnectCause.ZRE_500;
            	break;
            case 1020:
            	cause = DisconnectCause.ZRE_NO_REGISTER;
            	break;
            default:
                cause = DisconnectCause.NORMAL;
        }

        return cause;
    }

    void onRemoteDisconnect(int causeCode) {
        this.onDisconnect(this.disconnectCauseFromCode(causeCode));
    }

    /**
     * Only records the cause; disconnected, times and notification are left to onDisconnect.
     */
    void onHangupLocal() {
        this.cause = DisconnectCause.LOCAL;
    }

    @Override
    public String getAddress() {
        return this.address;
    }

    @Override
    public ClientCall getCall() {
        return this.parent;
    }

    @Override
    public long getCreateTime() {
        return this.createTime;
    }

    @Override
    public long getConnectTime() {
        return this.connectTime;
    }

    @Override
    public long getDisconnectTime() {
        return this.disconnectTime;
    }

    /**
     * Zero before connection; while live it counts from connectTimeReal, e.g. connected at 5000 ms
     * and now 12000 ms gives 7000; after disconnect it returns the stored duration.
     */
    @Override
    public long getDurationMillis() {
        return this.connectTimeReal == 0L ? 0L : (this.duration == 0L ? SystemClock.elapsedRealtime() - this.connectTimeReal : this.duration);
    }

    /**
     * Measured from markHoldingStart; e.g. hold started at 20000 ms and now 26500 ms gives 6500,
     * and it is zero in any state other than HOLDING.
     */
    @Override
    public long getHoldDurationMillis() {
        return this.getState() != ClientCallBase.State.HOLDING ? 0L : SystemClock.elapsedRealtime() - this.holdingStartTime;
    }
    
    @Override
    public int getNumberPresentation()
    {
    	return this.numberPresentation;
    }

    @Override
    public ClientConnectionBase.DisconnectCause getDisconnectCause() {
        return this.cause;
    }

    @Override
    public boolean isIncoming() {
        return this.isIncoming;
    }
    
    @Override
    public boolean isGroupCall() {
        return this.isGroupCall;
    }
    
    @Override
    public CallInfo.CallType getCallType() {
    	return this.callType;
    }

    @Override
    public ClientConnectionBase.PostDialState getPostDialState() {
        return this.postDialState;
    }
    
    @Override
    public HashMap<String, GroupCallInfo> getGroupCallInfo() {
        return this.mGroupAddress;
    }

    /**
     * Empty once post-dial is cancelled or complete; otherwise the unprocessed tail, e.g. ",678"
     * with nextPostDialChar 1 gives "678".
     */
    @Override
    public String getRemainingPostDialString() {
        return this.postDialState != ClientConnectionBase.PostDialState.CANCELLED
                && this.postDialState != ClientConnectionBase.PostDialState.COMPLETE && this.postDialString != null
                && this.postDialString.length() > this.nextPostDialChar ? this.postDialString.substring(this.nextPostDialChar) : "";
    }

    /**
     * disconnected overrides the parent's state, so a detached or stale parent cannot report a
     * live state.
     */
    @Override
    public ClientCallBase.State getState() {
        return this.disconnected ? ClientCallBase.State.DISCONNECTED : super.getState();
    }

    /**
     * Resumes post-dial after a WAIT character; calls in any other state are logged and ignored.
     */
    @Override
    public void proceedAfterWaitChar() {
        if (this.postDialState != ClientConnectionBase.PostDialState.WAIT) {
            this.log(false, "Connection.proceedAfterWaitChar(): Expected getPostDialState() to be WAIT but was " + this.postDialState);
            return;
        }

        this.setPostDialState(ClientConnectionBase.PostDialState.STARTED);
        this.processNextPostDialChar();
    }

    /**
     * Splices the user's text in place of a WILD character; e.g. postDialString "1N23" after
     * consuming 'N' has nextPostDialChar 2, so str "99" yields "9923" and processing restarts at
     * index 0.
     */
    @Override
    public void proceedAfterWildChar(String str) {
        if (this.postDialState != ClientConnectionBase.PostDialState.WILD) {
            this.log(false, "Connection.proceedAfterWaitChar(): Expected getPostDialState() to be WILD but was " + this.postDialState);
            return;
        }

        this.setPostDialState(ClientConnectionBase.PostDialState.STARTED);
        StringBuilder builder = new StringBuilder();
        this.postDialString = builder.append(str).append(this.postDialString.substring(this.nextPostDialChar)).toString();
        this.nextPostDialChar = 0;
        this.log(false, "proceedAfterWildChar: new postDialString is " + this.postDialString);
        this.processNextPostDialChar();
    }

    /**
     * Processing stops at the next processNextPostDialChar call, which does nothing once the state
     * is CANCELLED; the wake lock is released by setPostDialState if the state was STARTED.
     */
    @Override
    public void cancelPostDial() {
        this.setPostDialState(ClientConnectionBase.PostDialState.CANCELLED);
        
    }

    /**
     * Both separate and hangup refuse after disconnect with ClientCallStateException and otherwise
     * hand the work to the tracker.
     */
    @Override
    public void separate() throws ClientCallStateException {
        if(this.disconnected) {
            throw new ClientCallStateException("disconnected");
        } else {
            this.owner.separate(this);
        }
    }

    @Override
    public void hangup() throws ClientCallStateException {
        if(this.disconnected) {
            throw new ClientCallStateException("disconnected");
        } else {
            this.owner.hangup(this);
        }
    }

    /**
     * Applies one driver snapshot and returns whether anything a listener might show has changed;
     * the connecting and holding flags are captured first so the transitions below can be
     * detected.
     */
    boolean update(ClientDriverCall dc) {
        boolean changed = false;
        boolean wasConnectingInOrOut = this.isConnectingInOrOut();
        boolean wasHolding = this.getState() == ClientCallBase.State.HOLDING;
        ClientCall newParent = this.getCallForState(dc.state);
        if(!equalsHandlesNulls(this.address, dc.number)) {
            this.log(false, "update: phone # changed!");
            changed = true;
            this.address = dc.number;
        }
        
        // Call id and media mode are refreshed on every snapshot but do not count as a change.
        this.mCallId = dc.callid;
        this.mUseMedia = dc.useMedia;
        // A state change that needs a different tracker call detaches from the old parent before
        // attaching to the new one, so the connection never sits in two calls.
        if(newParent != this.parent) {
            if(this.parent != null) {
                this.parent.detach(this);
            }

            newParent.attach(this, dc);
            this.parent = newParent;
            changed = true;
        } else {
            boolean parentStateChange;
            // The non-short-circuit | makes parent.update run even when the address already
            // changed.
            parentStateChange = changed | this.parent.update(this, dc);
            changed = parentStateChange;
        }

        StringBuilder builder = new StringBuilder();
        this.log(false, builder.append("update: parent=").append(this.parent).append(", hasNewParent=").append(newParent != this.parent).append(", wasConnectingInOrOut=").append(wasConnectingInOrOut).append(", wasHolding=").append(wasHolding).append(", isConnectingInOrOut=").append(this.isConnectingInOrOut()).append(", changed=").append(changed).toString());
        // Only the edge from connecting to connected starts the connect timers and post-dial, so
        // repeated ACTIVE snapshots do not reset connectTime.
        if(wasConnectingInOrOut && !this.isConnectingInOrOut()) {
            this.onConnectedInOrOut();
        }

        // The hold timer restarts only when the connection enters HOLDING, not on every snapshot
        // while it stays on hold.
        if(changed && !wasHolding && this.getState() == ClientCallBase.State.HOLDING) {
            this.markHoldingStart();
        }

        // A call the driver now reports as a group takes a deep copy of the driver member list,
        // replacing any members stored before.
        if(dc.isGroup&&(!isGroupCall)){
        	log(false,"YYYY update dc.isGroup == true && isGroupCall == false");
        	isGroupCall = true;
        	changed = true;
        	if(mGroupAddress==null){
        		mGroupAddress = new HashMap<String, GroupCallInfo>();
        	}
        	mGroupAddress.clear();
        	copyItemsTo(dc.mGroupList,mGroupAddress);
        }
        else if ((!dc.isGroup)&&isGroupCall){
        	log(false,"YYYY update dc.isGroup == false && this.isGroupCall == true");
        	changed = true;
        	isGroupCall = false;
        	mGroupAddress.clear();
        }
        else if(dc.isGroup&&isGroupCall){
        	log(false,"YYYY update dc.isGroup == true && this.isGroupCall == true");
        	if(mGroupAddress==null){
        		mGroupAddress = new HashMap<String, GroupCallInfo>();
        	}
        	
        	// With as many or more driver members, states are synced and new members are added; in
        	// this branch a stored member missing from the driver list is kept, e.g. stored {A,B}
        	// and driver {A,C} leaves {A,B,C}.
        	if(dc.mGroupList.size()>=mGroupAddress.size()){
        		log(false,"YYYY update dc.mGroupList.size() >= mGroupAddress.size()");
        		
        		// sync states of known members and add new ones
        		Iterator itr = dc.mGroupList.keySet().iterator();
        		while(itr.hasNext())
        		{
        			String cbase = (String)itr.next();
        			if(mGroupAddress.containsKey(cbase))
        			{
        				GroupCallInfo gt = dc.mGroupList.get(cbase);
        				GroupCallInfo gt2 = mGroupAddress.get(cbase);
        				if(gt.mCallState!= gt2.mCallState){
        					gt2.mCallState = gt.mCallState;
        					changed = true;
        				}
        			}
        			else
        			{
        				// Copied rather than shared so later edits to the driver list do not reach
        				// the stored member.
        				mGroupAddress.put(cbase, copyTo(dc.mGroupList.get(cbase)));
        				changed = true;
        			}
        		}
        	}
        	else{
        		// With fewer driver members, states are synced and departed members are dropped;
        		// e.g. stored {A,B,C} and driver {A,C} removes B.
        		log(false,"YYYY update dc.mGroupList.size() < mGroupAddress.size()");
        		// sync states of remaining members and drop the ones that left
        		Iterator itr = mGroupAddress.keySet().iterator();
        		ArrayList<String> mArrayRemove = new ArrayList<String>();
        		while(itr.hasNext()){
        			String cbase = (String)itr.next();
        			if(dc.mGroupList.containsKey(cbase))
        			{
        				GroupCallInfo gt = dc.mGroupList.get(cbase);
        				GroupCallInfo gt2 = mGroupAddress.get(cbase);
        				if(gt.mCallState!= gt2.mCallState){
        					changed = true;
        					gt2.mCallState = gt.mCallState;
        				}
        			}
        			else{
        				changed = true;
        				mArrayRemove.add(cbase);
        			}
        		}
        		// Removal happens after iteration, since removing from the HashMap while its key
        		// iterator is live would throw ConcurrentModificationException.
        		for(int i = 0;i<mArrayRemove.size();i++){
        			mGroupAddress.remove(mArrayRemove.get(i));
        		}
        	}
        	
        }
        
        log(false,"YYYY update changed == true");
        
        
        return changed;
    }
    
    /**
     * Moves the connection into the tracker's background call as HOLDING before any driver state
     * exists, and starts the hold timer.
     */
    void fakeHoldBeforeDial() {
        if(this.parent != null) {
            this.parent.detach(this);
        }

        this.parent = this.owner.backgroundCall;
        this.parent.attachFake(this, ClientCallBase.State.HOLDING);
        this.markHoldingStart();
    }

    /**
     * Converts the zero-based index to the one-based number, e.g. index 2 gives 3; -1 throws.
     */
    int getGSMIndex() throws ClientCallStateException {
        if(this.index >= 0) {
            return this.index + 1;
        } else {
            throw new ClientCallStateException("GSM index not yet assigned");
        }
    }

    /**
     * Marks the call as answered for IsCancledCall, stamps both clocks, starts post-dial for
     * outgoing calls only, and drops the wake lock taken by the constructor.
     */
    void onConnectedInOrOut() {
    	this.isConnectedCall = true;
        this.connectTime = System.currentTimeMillis();
        this.connectTimeReal = SystemClock.elapsedRealtime();
        this.duration = 0L;
        this.log(false, "onConnectedInOrOut: connectTime=" + this.connectTime);
        if(!this.isIncoming) {
            this.processNextPostDialChar();
        }

        this.releaseWakeLock();
    }

    /**
     * The cause is always overwritten, but times, notification and detaching from the parent
     * happen only on the first call; the phone is notified before the parent learns of the
     * disconnect.
     */
    void onDisconnect(ClientConnectionBase.DisconnectCause cause) {
        this.cause = cause;
        if(!this.disconnected) {
        	this.index = -1;
            this.disconnectTime = System.currentTimeMillis();
            // connectTimeReal is the elapsedRealtime stamp from onConnectedInOrOut, so this
            // freezes the value getDurationMillis reports.
            this.duration = SystemClock.elapsedRealtime() - this.connectTimeReal;
            this.disconnected = true;
            this.log(false, "[GSMConn] onDisconnect: cause=" + cause);
            this.owner.phone.notifyDisconnect(this);

            if(this.parent != null) {
                this.parent.connectionDisconnected(this);
            }
        }

        this.releaseWakeLock();
    }

    /**
     * True with no parent, inside the ringing call, or while the parent is DIALING or ALERTING;
     * update uses the change from true to false to detect connection.
     */
    private boolean isConnectingInOrOut() {
        return this.parent == null || this.parent == this.owner.ringingCall || this.parent.state == ClientCallBase.State.DIALING || this.parent.state == ClientCallBase.State.ALERTING;
    }

    /**
     * INCOMING and WAITING go to the ringing call, HOLDING to the background call, and DIALING,
     * ALERTING and ACTIVE to the foreground call; any other state throws.
     */
    private ClientCall getCallForState(ClientDriverCall.State state) {
        switch(state) {
            case INCOMING:
            case WAITING:
                return this.owner.ringingCall;

            case HOLDING:
                return this.owner.backgroundCall;

            case DIALING:
            case ALERTING:
            case ACTIVE:
                return this.owner.foregroundCall;

            default:
                throw new RuntimeException("illegal call state: " + state);
        }
    }

    private void markHoldingStart() {
        this.holdingStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Consumes one character and notifies the post-dial registrant with this connection, the new
     * state and the character in arg1 (0 when complete). An invalid character is skipped by
     * posting EVENT_NEXT_POST_DIAL, with no notification. Valid 12-key digits do not schedule the
     * next step here; the handler advances on EVENT_DTMF_DONE, EVENT_PAUSE_DONE or
     * EVENT_NEXT_POST_DIAL.
     */
    private void processNextPostDialChar() {
        if(this.postDialState != ClientConnectionBase.PostDialState.CANCELLED) {
            char c = 0;
            if(this.postDialString != null && this.postDialString.length() > this.nextPostDialChar) {
                this.setPostDialState(ClientConnectionBase.PostDialState.STARTED);
                c = this.postDialString.charAt(this.nextPostDialChar++);
                if(!this.processPostDialChar(c)) {
                    this.handler.obtainMessage(EVENT_NEXT_POST_DIAL).sendToTarget();
                    this.log(false, "processNextPostDialChar: c=" + c + " isn\'t valid!");
                    return;
                }
            } else {
                this.setPostDialState(ClientConnectionBase.PostDialState.COMPLETE);
            }

            ClientPostDialRegistrant r = this.owner.phone.mPostDialHandler;
            if(r != null) {
                Message notifyMessage = r.messageForRegistrant();
                if(notifyMessage != null) {
                    ClientConnectionBase.PostDialState ps = this.postDialState;
                    AsyncResult result = AsyncResult.forMessage(notifyMessage);
                    result.result = this;
                    result.userObj = ps;
                    notifyMessage.arg1 = c;
                    notifyMessage.sendToTarget();
                }
            }
        }

    }

    /**
     * Handles one post-dial character: a pause schedules EVENT_PAUSE_DONE, WAIT and WILD halt
     * processing until proceedAfterWaitChar or proceedAfterWildChar, and any character outside
     * these sets returns false.
     */
    private boolean processPostDialChar(char c) {
        boolean valid = true;
        if(PhoneNumberUtils.is12Key(c)) {
            // dialable digits are accepted without further handling
        } else if(c == PhoneNumberUtils.PAUSE) {
            // nextPostDialChar is already incremented, so 1 means the pause was the first
            // character and waits 100 ms instead of 3000 ms.
            if(this.nextPostDialChar == 1) {
                this.handler.sendMessageDelayed(this.handler.obtainMessage(EVENT_PAUSE_DONE), PAUSE_DELAY_FIRST_MILLIS);
            } else {
                this.handler.sendMessageDelayed(this.handler.obtainMessage(EVENT_PAUSE_DONE), PAUSE_DELAY_MILLIS);
            }
        } else if(c == PhoneNumberUtils.WAIT) {
            this.setPostDialState(ClientConnectionBase.PostDialState.WAIT);
        } else if(c == PhoneNumberUtils.WILD) {
            this.setPostDialState(ClientConnectionBase.PostDialState.WILD);
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * Ties the wake lock to the STARTED state: entering it acquires the lock and arms a 60-second
     * timeout, and leaving it cancels the timeout and releases the lock. Re-entering STARTED from
     * STARTED acquires nothing more.
     */
    private void setPostDialState(ClientConnectionBase.PostDialState s) {
        if(this.postDialState != ClientConnectionBase.PostDialState.STARTED && s == ClientConnectionBase.PostDialState.STARTED) {
            this.acquireWakeLock();
            Message msg = this.handler.obtainMessage(EVENT_WAKE_LOCK_TIMEOUT);
            this.handler.sendMessageDelayed(msg, WAKE_LOCK_TIMEOUT_MILLIS);
        } else if(this.postDialState == ClientConnectionBase.PostDialState.STARTED && s != ClientConnectionBase.PostDialState.STARTED) {
            this.handler.removeMessages(EVENT_WAKE_LOCK_TIMEOUT);
            this.releaseWakeLock();
        }

        this.postDialState = s;
    }

    private void createWakeLock(Context context) {
        // A partial wake lock keeps the CPU running while the screen may turn off.
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        this.mPartialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Connection");
    }

    private void acquireWakeLock() {
        this.log(false, "acquireWakeLock");
        this.mPartialWakeLock.acquire();
    }

    private void releaseWakeLock() {
        // isHeld is checked before release because releasing an unheld wake lock throws; each call
        // drops at most one count.
        synchronized(this.mPartialWakeLock) {
            if(this.mPartialWakeLock.isHeld()) {
                this.log(false, "releaseWakeLock");
                this.mPartialWakeLock.release();
            }
        }
    }

    /**
     * The verboseMode flag is not passed on; every message is logged with false under the
     * "Connection" tag.
     */
    private void log(boolean verboseMode, String str) {
        LogHelper.logMessage(false, "Connection", str);
    }

    /**
     * Drops one wake-lock count if this connection is collected while still holding it, logging
     * the case first.
     */
    @Override
    protected void finalize() {
        if(this.mPartialWakeLock.isHeld()) {
            this.log(false, "[GSMConn] UNEXPECTED; mPartialWakeLock is held when finalizing.");
        }

        this.releaseWakeLock();
    }

    class MyHandler extends Handler {
        MyHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            // DTMF completion, pause expiry and skipped characters all resume post-dial; the
            // timeout only releases the lock and leaves the post-dial state as it is.
            switch(msg.what) {
                case EVENT_DTMF_DONE:
                case EVENT_PAUSE_DONE:
                case EVENT_NEXT_POST_DIAL:
                    ClientConnection.this.processNextPostDialChar();
                    break;
                case EVENT_WAKE_LOCK_TIMEOUT:
                    ClientConnection.this.releaseWakeLock();
            }

        }
    }

}
