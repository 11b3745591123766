/*
 * Tracks the calls of one ClientPhone in a table of up to seven connections, grouped into a
 * ringing, a foreground and a background call, and keeps that table in step with the call list
 * delivered in each poll reply. User actions such as dial, accept, hangup, conference and transfer
 * each send a request carrying a message from obtainCompleteMessage, which counts the operation as
 * pending and marks a poll as needed. When the last pending operation completes, operationComplete
 * requests the current calls, and handleMessage passes the matching reply to handlePollCalls,
 * which adopts, creates, updates or drops connections. Dropped connections with no known cause
 * wait in droppedDuringPoll until the last-call-fail-cause reply arrives. After changes,
 * updatePhoneState derives IDLE, RINGING or OFFHOOK and notifies listeners when it moves.
 */
package com.priralio.GCAClient.telephony;

import android.os.Handler;
import android.os.Message;

import com.priralio.GCAClient.service.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields used here but not declared here, such as cm, pendingOperations, needsPoll and
 * lastRelevantPoll, are inherited from ClientCallTrackerBase and make up the poll bookkeeping
 * shared by the request and reply paths.
 */
public final class ClientCallTracker extends ClientCallTrackerBase{
    static final String LOG_TAG = ClientCallTracker.class.getSimpleName();

    private static final boolean REPEAT_POLLING = false;

    /**
     * A compile-time true, so every log call guarded by it runs.
     */
    private static final boolean DBG_POLL = true;

    //***** Class Variables

    ArrayList<ClientConnection> droppedDuringPoll;

    /**
     * Size of the connections table; slot i holds the connection whose polled index is i+1, so
     * indexes 1 to 7 can be tracked.
     */
    static final int MAX_CONNECTIONS = 7;

    static final int MAX_CONNECTIONS_PER_CALL = 5; // only 5 connections allowed per call

    /**
     * A null slot means no call with that index is known; handlePollCalls is the only code that
     * fills or empties slots.
     */
    ClientConnection connections[] = new ClientConnection[MAX_CONNECTIONS];

    /**
     * Each call is created with this tracker as owner; which of the three a new connection joins
     * is decided by ClientConnection, and handlePollCalls compares getCall() with ringingCall to
     * spot new incoming calls.
     */
    ClientCall ringingCall = new ClientCall(this);

    ClientCall foregroundCall = new ClientCall(this);

    ClientCall backgroundCall = new ClientCall(this);

    /**
     * The outgoing connection between dial and the first poll that lists it; it has no slot yet.
     * While non-null it makes the state OFFHOOK and makes canDial return false.
     */
    ClientConnection pendingMO;

    /**
     * Set when hangup targets pendingMO before it has a slot; the poll that adopts pendingMO then
     * hangs it up and abandons the rest of that poll.
     */
    boolean hangupPendingMO;

    /**
     * Last mute value requested: VoIP calls set the first flag and every other call type sets the
     * second; getMute answers from these flags alone.
     */
    boolean desiredVoIPMute = false;
    boolean desiredVTMute = false;
    ClientPhone phone;

    /**
     * updatePhoneState notifies the ended list on entering IDLE and the started list on leaving
     * IDLE.
     */
    RegistrantList voiceCallEndedRegistrants = new RegistrantList();
    RegistrantList voiceCallStartedRegistrants = new RegistrantList();

    /**
     * Starts IDLE; only updatePhoneState assigns it.
     */
    ClientTelePhony.State state = ClientTelePhony.State.IDLE;

    //***** Constructors

    ClientCallTracker(ClientPhone phone) {
        // Sized to the table; it is filled by handlePollCalls and emptied either there, as causes
        // become known, or in the fail-cause reply.
        droppedDuringPoll = new ArrayList
                <ClientConnection>(MAX_CONNECTIONS);
        this.phone = phone;
        // cm is taken from the phone first because the registrations below use it.
        cm = phone.mCM;
        // These codes are what handleMessage switches on: 2 starts a poll, 9 calls
        // handleRadioAvailable and 10 calls onRadioNotAvailable.
        cm.registerForCallStateChanged(this, 2, null);
        cm.registerForOn(this, 9, null);
        cm.registerForNotAvailable(this, 10, null);
    }

    /**
     * Called unconditionally by clearDisconnected, but by handlePollCalls only after a new ringing
     * call or a change other than a plain drop.
     */
    private void clearDisconnectedConnections() {
        ringingCall.clearDisconnected();
        foregroundCall.clearDisconnected();
        backgroundCall.clearDisconnected();
    }

    /**
     * Each dial path calls this right after requesting a switch; the dial then insists on an IDLE
     * foreground, so this local step is what lets dialing go on while a call was ACTIVE.
     */
    private void fakeHoldForegroundBeforeDial() {
        List<ClientConnection> connCopy;

        // We need to make a copy here, since fakeHoldBeforeDial()
        // may change the foregroundCall.connections list.
        connCopy = (List<ClientConnection>) foregroundCall.connections.clone();

        // The size is read once from the snapshot, so changes made to the live list inside the
        // loop do not affect the iteration.
        for (int i = 0, s = connCopy.size() ; i < s; i++) {
            ClientConnection conn = connCopy.get(i);

            conn.fakeHoldBeforeDial();
        }
    }

    /**
     * Ringing wins over everything: a ringing call with an active foreground gives RINGING.
     * Otherwise a pending outgoing call or any non-idle foreground or background gives OFFHOOK,
     * and only when all are idle is the state IDLE.
     */
    private void updatePhoneState() {
        ClientTelePhony.State oldState = state;

        if (ringingCall.isRinging()) {
            state = ClientTelePhony.State.RINGING;
        } else if (pendingMO != null ||
                !(foregroundCall.isIdle() && backgroundCall.isIdle())) {
            state = ClientTelePhony.State.OFFHOOK;
        } else {
            state = ClientTelePhony.State.IDLE;
        }

        // A move between RINGING and OFFHOOK fires neither list, yet it still reaches
        // notifyPhoneStateChanged below; IDLE to RINGING counts as a start.
        if (state == ClientTelePhony.State.IDLE && oldState != state) {
            voiceCallEndedRegistrants.notifyRegistrants(new AsyncResult(null, null, null));
        } else if (oldState == ClientTelePhony.State.IDLE && oldState != state) {
            voiceCallStartedRegistrants.notifyRegistrants (new AsyncResult(null, null, null));
        }

        // The phone is told only when the state value really changed, so repeated calls with no
        // change send nothing.
        if (state != oldState) {
            phone.notifyPhoneStateChanged();
        }
    }

    //***** Public Methods
    public void registerForVoiceCallStarted(Handler h, int what, Object obj) {
        // The handler, what and obj are wrapped and added; listeners get an AsyncResult whose
        // three parts are all null, so they learn only that the transition happened.
        ClientPostDialRegistrant r = new ClientPostDialRegistrant(h, what, obj);
        voiceCallStartedRegistrants.add(r);
    }
    public void unregisterForVoiceCallStarted(Handler h) {
        voiceCallStartedRegistrants.remove(h);
    }
    public void registerForVoiceCallEnded(Handler h, int what, Object obj) {
        ClientPostDialRegistrant r = new ClientPostDialRegistrant(h, what, obj);
        voiceCallEndedRegistrants.add(r);
    }
    public void unregisterForVoiceCallEnded(Handler h) {
        voiceCallEndedRegistrants.remove(h);
    }
    // Obtain complete message.
    private Message obtainCompleteMessage() {
        // Code 4 is the plain completion, which handleMessage answers only by calling
        // operationComplete.
        return obtainCompleteMessage(4);
    }
    /**
     * Each request sent with a message from here stays counted as pending until handleMessage
     * calls operationComplete for it. Clearing lastRelevantPoll makes any poll reply already in
     * flight stale, because handleMessage processes only the reply that is that exact Message, and
     * needsPoll ensures a fresh poll after the last operation ends.
     */
    private Message obtainCompleteMessage(int what) {
        pendingOperations++;
        lastRelevantPoll = null;
        needsPoll = true;

        if (DBG_POLL) log(false,
                "obtainCompleteMessage: pendingOperations=" + pendingOperations +
                ", needsPoll=" + needsPoll);

        return obtainMessage(what);
    }

    /**
     * Example: a switch and a dial sent back to back raise the count to 2; the first completion
     * lowers it to 1 and sends nothing, the second lowers it to 0 and, with needsPoll still set,
     * sends one getCurrentCalls with a new lastRelevantPoll.
     */
    private void operationComplete() {
        pendingOperations--;

        if (DBG_POLL) log(false,
                "operationComplete: pendingOperations=" + pendingOperations +
                ", needsPoll=" + needsPoll);

        if (pendingOperations == 0 && needsPoll) {
            lastRelevantPoll = obtainMessage(1);
            cm.getCurrentCalls(lastRelevantPoll);
        } else if (pendingOperations < 0) {
            // this should never happen
            log(false, "CallTracker.pendingOperations < 0");
            // A negative count is reset to zero so later requests count up from zero again.
            pendingOperations = 0;
        }
    }

    private void onRadioNotAvailable() {
        // Force a poll to verify the status.
        pollCallsWhenSafe();
    }

    /**
     * Maps the completion codes used by switch (8), conference (11), separate (12) and transfer
     * (13) back to the service reported on failure; any other code gives UNKNOWN.
     */
    private ClientTelePhony.SuppService suppServiceFromCode(int code) {
        ClientTelePhony.SuppService suppService;
        switch(code) {
            case 8: suppService = ClientTelePhony.SuppService.SWITCH; break;
            case 11: suppService = ClientTelePhony.SuppService.CONFERENCE; break;
            case 12: suppService = ClientTelePhony.SuppService.SEPARATE; break;
            case 13: suppService = ClientTelePhony.SuppService.TRANSFER; break;
            default: suppService = ClientTelePhony.SuppService.UNKNOWN; break;
        }
        return suppService;
    }

    //****** Overridden from Handler
    @Override
    public void handleMessage (Message msg) {
        AsyncResult ar;

        // Code 1 is a poll reply, 2 and 3 ask for a poll, 4 is a plain completion, 5 carries the
        // last call fail cause, 8 and 11 to 13 are supplementary-service completions, and 9 and 10
        // are radio events; unknown codes are ignored.
        switch (msg.what) {
            case 1:
                ar = (AsyncResult)(msg.obj);

                // A reply to an older poll, or one made stale by a later obtainCompleteMessage, is
                // dropped here, so an outdated call list never overwrites newer state.
                if (msg == lastRelevantPoll) {
                    if (DBG_POLL) log(false,
                            "handle EVENT_POLL_CALL_RESULT: set needsPoll=F");
                    // Cleared before handlePollCalls runs, so a request issued during that
                    // handling sets needsPoll again and gets its own poll.
                    needsPoll = false;
                    lastRelevantPoll = null;
                    handlePollCalls((AsyncResult)msg.obj);
                }
            break;

            case 2:
            case 3:
                pollCallsWhenSafe();
                break;

            case 4:
                ar = (AsyncResult)(msg.obj);

                operationComplete();
            break;

            // Reply to the getLastCallFailCause request sent by handlePollCalls; every connection
            // still in droppedDuringPoll receives the same cause code.
            case 5:
                int causeCode;
                ar = (AsyncResult)(msg.obj);

                operationComplete();

                if (ar.exception != null) {
                    // An exception occurred...just treat the disconnect
                    // cause as "normal"
                    causeCode = 16;
                    log(false, "Exception during getLastCallFailCause, assuming normal disconnect");
                } else {
                    // The first element of the returned int array is taken as the cause.
                    causeCode = ((int[])ar.result)[0];
                }

                int s = droppedDuringPoll.size();
                for (int i = 0 ; i < s ; i++) {
                    ClientConnection conn = droppedDuringPoll.get(i);

                    conn.onRemoteDisconnect(causeCode);
                }
                updatePhoneState();
                phone.notifyPreciseCallStateChanged();
                // Emptied only after every entry got its cause and the phone was notified, so the
                // next poll starts with a clean list.
                droppedDuringPoll.clear();
            break;

            case 8:
            case 11:
            case 12:
            case 13:
                ar = (AsyncResult)(msg.obj);

                // A failure is reported with the service mapped from this message's code; on
                // success nothing is reported, and operationComplete below lets the pending poll
                // show the new state.
                if (ar.exception != null) {
                    phone.notifySuppServiceFailed(suppServiceFromCode(msg.what));
                }
                operationComplete();
            break;

            case 9:
                handleRadioAvailable();
            break;

            case 10:
                onRadioNotAvailable();
            break;

            default:
            break;
        }
    }

    @Override
    protected void handlePollCalls(AsyncResult ar) {
        List polledCalls;

        // An error accepted by isCommandCallNotAvailable is treated as an empty list, so every
        // tracked connection is then seen as dropped; any other error schedules a retry and leaves
        // the table untouched.
        if (ar.exception == null) {
            polledCalls = (List)ar.result;
        } else if (isCommandCallNotAvailable(ar.exception)) {
            polledCalls = new ArrayList();
        } else {
            // Try again after a delay
            pollCallsAfterDelay();
            return;
        }

        // If more than one new incoming call appears in one poll, only the last one found is kept
        // and announced.
        ClientConnection newRinging = null; //or waiting
        boolean hasNonHangupStateChanged = false;   // Any change besides
                                                    // a dropped conn
        boolean needsPollDelay = false;
        boolean hasPhantomCall = false;

        // The polled list is walked in step with the table: curDC advances only when the next
        // entry's index equals slot+1, which needs the list sorted by index. Example: entries with
        // indexes 1 and 3 fill slots 0 and 2, and slot 1 sees dc as null.
        int curDC = 0;
        int dcSize = polledCalls.size();

        for (int i = 0; i < connections.length; i++) {
            ClientConnection conn = connections[i];
            ClientDriverCall dc = null;

            // polledCall list is sparse
            if (curDC < dcSize) {
                dc = (ClientDriverCall) polledCalls.get(curDC);

                if (dc.index == i+1) {
                    curDC++;
                } else {
                    dc = null;
                }
            }

            if (DBG_POLL) log(false, "poll: conn[i=" + i + "]=" +
                    conn+", dc=" + dc);

            // Four cases per slot: a new entry, a vanished connection, a different call in the
            // same slot, or the same call to update; a null slot with no entry needs nothing.
            if (conn == null && dc != null) {
                // Connection appeared in the poll result that we don't know about
                if (pendingMO != null && pendingMO.compareTo(dc)) {
                    if (DBG_POLL) log(false, "poll: pendingMO=" + pendingMO);
                    connections[i] = pendingMO;
                    pendingMO.index = i;
                    pendingMO.update(dc);
                    pendingMO = null;

                    // Someone has already asked to hangup this call
                    if (hangupPendingMO) {
                        hangupPendingMO = false;

                        try {
                            if (DBG_POLL) log(false, "poll: hangupPendingMO, hangup conn "
                                                + i);
                            // By now the connection is no longer pendingMO, so hangup addresses it
                            // by call id and index; the return that follows skips drop handling
                            // and the state update, and the hangup's own completion asks for a
                            // fresh poll.
                            hangup(connections[i]);
                        } catch (ClientCallStateException ex) {
                            log(false, "unexpected error on hangup");
                        }
                        // Do not continue processing this poll
                        return;
                    }
                } else {
                    // Any other unknown entry gets a new connection; if it lands in ringingCall it
                    // is a new incoming call, otherwise it is a phantom call reported through
                    // notifyUnknownConnection at the end.
                    connections[i] = new ClientConnection(phone.getContext(), dc, this, i);
                    if (connections[i].getCall() == ringingCall) {
                        newRinging = connections[i];
                    } else  {
                        // A call which is neither a ringing call
                        // nor the one we created.
                        log(false, "Phantom call appeared " + dc);
                        // If it's a connected call, set the connect time so that
                        // it's non-zero.  It may not be accurate, but at least
                        // it won't appear as a Missed Call.
                        if (dc.state != ClientDriverCall.State.ALERTING
                                && dc.state != ClientDriverCall.State.DIALING) {
                            connections[i].connectTime = System.currentTimeMillis();
                            connections[i].isConnectedCall = true;
                        }
                        hasPhantomCall = true;
                    }
                }
                hasNonHangupStateChanged = true;
            } else if (conn != null && dc == null) {
                // Connection missing in the poll result that we were
                // tracking.
                droppedDuringPoll.add(conn);
                // The slot is freed without setting hasNonHangupStateChanged; the connection is
                // later resolved by its local cause or by the fail-cause reply.
                connections[i] = null;
            } else if (conn != null && dc != null && !conn.compareTo(dc)) {
                // Call collision case
                droppedDuringPoll.add(conn);

                // The old connection is dropped and a new one built from the entry in the same
                // slot; this counts as a change that is more than a hangup.
                connections[i] = new ClientConnection (phone.getContext(), dc, this, i);
                if (connections[i].getCall() == ringingCall) {
                    newRinging = connections[i];
                }
                hasNonHangupStateChanged = true;
            } else if (conn != null && dc != null) { /* implicit conn.compareTo(dc) */
                boolean changed;
                // update reports whether anything changed; the OR keeps a change already seen in
                // an earlier slot.
                changed = conn.update(dc);
                hasNonHangupStateChanged = hasNonHangupStateChanged || changed;
            }
        }

        // A pendingMO still set after the walk matched no entry, so its call never appeared; it
        // joins the drops, which is how a dial marked INVALID_NUMBER ends up disconnected below.
        if (pendingMO != null) {
            log(false, "Pending MO dropped before poll fg state:"
                            + foregroundCall.getState());

            droppedDuringPoll.add(pendingMO);
            pendingMO = null;
            hangupPendingMO = false;
        }

        if (newRinging != null) {
            phone.notifyNewRingingConnection(newRinging);
        }

        // clear the "local hangup" and "missed/rejected call"
        // cases from the "dropped during poll" list
        // These cases need no "last call fail" reason
        for (int i = droppedDuringPoll.size() - 1; i >= 0 ; i--) {
            // The list is walked backwards so remove(i) never skips an entry. Example: an incoming
            // call that never connected (connect time 0) with cause LOCAL was rejected and becomes
            // INCOMING_REJECTED; with any other cause it becomes INCOMING_MISSED. Other calls with
            // cause LOCAL or INVALID_NUMBER keep that cause.
            ClientConnection conn = droppedDuringPoll.get(i);

            if (conn.isIncoming() && conn.getConnectTime() == 0) {
                ClientConnectionBase.DisconnectCause cause;
                if (conn.cause == ClientConnectionBase.DisconnectCause.LOCAL) {
                    cause = ClientConnectionBase.DisconnectCause.INCOMING_REJECTED;
                } else {
                    cause = ClientConnectionBase.DisconnectCause.INCOMING_MISSED;
                }

                log(false, "missed/rejected call, conn.cause=" + conn.cause);
                log(false, "setting cause to " + cause);

                droppedDuringPoll.remove(i);
                conn.onDisconnect(cause);
            } else if (conn.cause == ClientConnectionBase.DisconnectCause.LOCAL) {
                droppedDuringPoll.remove(i);
                conn.onDisconnect(ClientConnectionBase.DisconnectCause.LOCAL);
            } else if (conn.cause == ClientConnectionBase.DisconnectCause.INVALID_NUMBER) {
                droppedDuringPoll.remove(i);
                conn.onDisconnect(ClientConnectionBase.DisconnectCause.INVALID_NUMBER);
            }
        }

        // Any non-local disconnects: determine cause
        if (droppedDuringPoll.size() > 0) {
            // Whatever remains has no known cause; case 5 in handleMessage finishes these once the
            // reply arrives.
            cm.getLastCallFailCause(
                obtainNoPollCompleteMessage(5));
        }

        if (needsPollDelay) {
            pollCallsAfterDelay();
        }

        // Cases when we can no longer keep disconnected ClientConnection's
        // around, since the ClientCallTracker logic hinges on the presence of
        // disconnected ClientConnections
        if (newRinging != null || hasNonHangupStateChanged) {
            clearDisconnectedConnections();
        }

        // Recomputed after every successful poll, even with no change, so pendingMO being adopted
        // or dropped is reflected in the phone state.
        updatePhoneState();

        // Notified after the state update, so a listener reading the phone state sees the new
        // value.
        if (hasPhantomCall) {
            phone.notifyUnknownConnection();
        }
        if (hasNonHangupStateChanged || newRinging != null) {
            phone.notifyPreciseCallStateChanged();
        }
    }

    void conference()  throws ClientCallStateException {
        // Codes 11 and 13 make a failure report CONFERENCE or TRANSFER through
        // suppServiceFromCode.
        cm.conference(obtainCompleteMessage(11));
    }

    void explicitCallTransfer() throws ClientCallStateException {
        cm.explicitCallTransfer(obtainCompleteMessage(13));
    }

    /**
     * Unlike the poll path, this always clears and always notifies the phone, even when nothing
     * was disconnected.
     */
    void clearDisconnected() {
        clearDisconnectedConnections();

        updatePhoneState();
        phone.notifyPreciseCallStateChanged();
    }

    boolean canConference() {
        // Needs an ACTIVE foreground and a HOLDING background, and neither call may report itself
        // full.
        return foregroundCall.getState() == ClientCallBase.State.ACTIVE
                    && backgroundCall.getState() == ClientCallBase.State.HOLDING
                    && !backgroundCall.isFull()
                    && !foregroundCall.isFull();
    }

    boolean canDial() {
        // Refused while an outgoing call is pending or a call rings, and when both foreground and
        // background are alive; an active foreground with an idle background passes, since dial
        // first moves the active call to hold.
        return pendingMO == null
            && !ringingCall.isRinging()
            && (!foregroundCall.getState().isAlive() || !backgroundCall.getState().isAlive());
    }

    boolean canTransfer() {
        return foregroundCall.getState() == ClientCallBase.State.ACTIVE
                    && backgroundCall.getState() == ClientCallBase.State.HOLDING;
    }

    ClientConnection dial(String dialString) throws ClientCallStateException {
        return dial(dialString, 0);
    }

    ClientConnection dial(String dialString, int clirMode) throws ClientCallStateException {
        // Each dial path runs the same order: clear old disconnected entries, check canDial, hold
        // an ACTIVE foreground, require an IDLE foreground, then create pendingMO and send the
        // request.
        clearDisconnected();

        if (!canDial()) {
            throw new ClientCallStateException("cannot dial in current state");
        }

        if ( foregroundCall.getState() == ClientCallBase.State.ACTIVE ) {
            switchWaitingOrHoldingAndActive();

            //Fake local state so that
            //a) foregroundCall is empty for the newly dialed connection
            //b) hasNonHangupStateChanged remains false in the
            //next poll, so that we don't clear a failed dialing call
            fakeHoldForegroundBeforeDial();
        }

        if (foregroundCall.getState() != ClientCallBase.State.IDLE) {
            //we should have failed in !canDial() above before we get here
            throw new ClientCallStateException("cannot dial in current state");
        }

        // The new connection joins foregroundCall without a slot; hangupPendingMO is reset so a
        // hangup meant for an earlier outgoing call does not carry over.
        pendingMO = new ClientConnection(phone.getContext(), dialString, this, foregroundCall);
        hangupPendingMO = false;

        // A non-group call whose address is missing, empty or contains 'N' is never sent; it is
        // marked INVALID_NUMBER, and the next poll finds no entry for it and drops it with that
        // cause.
        if (!pendingMO.isGroupCall && (pendingMO.address == null || pendingMO.address.length() == 0
        || pendingMO.address.indexOf('N') >= 0)) {
            pendingMO.cause = ClientConnectionBase.DisconnectCause.INVALID_NUMBER;
            // handlePollCalls() will notice this call not present
            // and will mark it as dropped.
            pollCallsWhenSafe();
        } else {
            setCodec();
            // Always unmute when initiating a new call
            setMute(false, pendingMO.getCallType());

            if (pendingMO.isGroupCall) {
                cm.dial(pendingMO.address, clirMode, obtainCompleteMessage());
            } else {
                cm.dial(pendingMO.address,clirMode, obtainCompleteMessage());
            }
        }

        // With pendingMO set and nothing ringing, the state becomes OFFHOOK here, before any poll
        // confirms the call.
        updatePhoneState();
        phone.notifyPreciseCallStateChanged();

        return pendingMO;
    }

    ClientConnection dial(String dialString, CallInfo.CallType callType)
            throws ClientCallStateException {
        return dial(dialString, callType, 0);
    }
    ClientConnection dial(String dialString, CallInfo.CallType callType, int clirMode)
            throws ClientCallStateException {
        clearDisconnected();

        if (!canDial()) {
            throw new ClientCallStateException("cannot dial in current state");
        }

        if ( foregroundCall.getState() == ClientCallBase.State.ACTIVE ) {
            switchWaitingOrHoldingAndActive();

            //Fake local state so that
            //a) foregroundCall is empty for the newly dialed connection
            //b) hasNonHangupStateChanged remains false in the
            //next poll, so that we don't clear a failed dialing call
            fakeHoldForegroundBeforeDial();
        }

        if (foregroundCall.getState() != ClientCallBase.State.IDLE) {
            //we should have failed in !canDial() above before we get here
            throw new ClientCallStateException("cannot dial in current state");
        }
        pendingMO = new ClientConnection(phone.getContext(), dialString, callType, this, foregroundCall);
        hangupPendingMO = false;

        // Unlike the plain dial, this check has no group-call exemption.
        if (pendingMO.address == null || pendingMO.address.length() == 0
        || pendingMO.address.indexOf('N') >= 0) {
            // Phone number is invalid
            pendingMO.cause = ClientConnectionBase.DisconnectCause.INVALID_NUMBER;

            // handlePollCalls() will notice this call not present
            // and will mark it as dropped.
            pollCallsWhenSafe();
        } else {
            setCodec();
            // Always unmute when initiating a new call
            setMute(false, pendingMO.getCallType());
            // A return of -1 leaves mCallId unset; any other value becomes the call id that the
            // hangup requests later send.
            int ret = cm.dial(pendingMO.address, callType, clirMode, obtainCompleteMessage());
            if ( ret != -1 )
                pendingMO.mCallId = String.valueOf(ret);
        }

        updatePhoneState();
        phone.notifyPreciseCallStateChanged();

        return pendingMO;
    }

    ClientConnection dial(String[] callees, CallInfo.CallType callType)
            throws ClientCallStateException {
        return dial(callees, callType, 0);
    }
    ClientConnection dial(String[] callees, CallInfo.CallType callType, int clirMode)
            throws ClientCallStateException {
        clearDisconnected();

        if (!canDial()) {
            throw new ClientCallStateException("cannot dial in current state");
        }

        if ( foregroundCall.getState() == ClientCallBase.State.ACTIVE ) {
            switchWaitingOrHoldingAndActive();

            //Fake local state so that
            //a) foregroundCall is empty for the newly dialed connection
            //b) hasNonHangupStateChanged remains false in the
            //next poll, so that we don't clear a failed dialing call
            fakeHoldForegroundBeforeDial();
        }

        if (foregroundCall.getState() != ClientCallBase.State.IDLE) {
            //we should have failed in !canDial() above before we get here
            throw new ClientCallStateException("cannot dial in current state");
        }
        pendingMO = new ClientConnection(phone.getContext(), callees, callType, this, foregroundCall);
        hangupPendingMO = false;

        // No address check happens on this path; the callees are read back from the group address
        // map that pendingMO built.
        setCodec();
        // Always unmute when initiating a new call
        setMute(false, pendingMO.getCallType());
        // Copies each entry's mAddress, in the map's key iteration order, into an array sized to
        // the map.
        String[] groupCallees = new String[pendingMO.mGroupAddress.size()];
        int ij = 0;
        for (String key: pendingMO.mGroupAddress.keySet()) {
            groupCallees[ij] = pendingMO.mGroupAddress.get(key).mAddress;
            ij++;
        }
        int ret = cm.dial(groupCallees, callType, clirMode, obtainCompleteMessage());
        if ( ret != -1 )
            pendingMO.mCallId = String.valueOf(ret);

        updatePhoneState();
        phone.notifyPreciseCallStateChanged();

        return pendingMO;
    }

    boolean setCodec() {
        return cm.setCodec();
    }

    void acceptCall() throws ClientCallStateException {
        // INCOMING is answered directly. WAITING is answered directly only when nothing is held
        // and the foreground is idle or disconnected; otherwise the waiting call is taken by a
        // switch, which holds the current call. Any other state throws.
        if (ringingCall.getState() == ClientCallBase.State.INCOMING) {
            log(false, "acceptCall: incoming...");
            // Always unmute when answering a new call
            setMute(false, ringingCall.getEarliestConnection().getCallType());
            cm.acceptCall(obtainCompleteMessage());} else if (ringingCall.getState() == ClientCallBase.State.WAITING) {
            if (backgroundCall.getState() == ClientCallBase.State.IDLE &&
                    (foregroundCall.getState() == ClientCallBase.State.DISCONNECTED
                    || foregroundCall.getState() == ClientCallBase.State.IDLE)) {
                // Always unmute when answering a new call
                setMute(false, ringingCall.getEarliestConnection().getCallType());
                cm.acceptCall(obtainCompleteMessage());} else {
                // Always unmute when answering a new call
                setMute(false, ringingCall.getEarliestConnection().getCallType());
                switchWaitingOrHoldingAndActive();
            }
        } else {
            throw new ClientCallStateException("phone not ringing");
        }
    }

    void addParticipant(String[] callees) throws ClientCallStateException {
        // Only allowed while the foreground call is ACTIVE; the request is counted as pending like
        // the others.
        if (foregroundCall.getState() == ClientCallBase.State.ACTIVE) {
            log(false, "acceptCall: incoming...");
            cm.addParticipant(callees, obtainCompleteMessage());
        } else {
            throw new ClientCallStateException("phone not ringing");
        }
    }

    void rejectCall () throws ClientCallStateException {
        if (ringingCall.getState().isRinging()) {
            cm.rejectCall(obtainCompleteMessage());
        } else {
            throw new ClientCallStateException("phone not ringing");
        }
    }

    /**
     * Refused while a call is INCOMING; the code 8 completion maps a failure to SWITCH.
     */
    void switchWaitingOrHoldingAndActive() throws ClientCallStateException {
        if (ringingCall.getState() == ClientCallBase.State.INCOMING) {
            throw new ClientCallStateException("cannot be in the incoming state");
        } else {
            cm.switchWaitingOrHoldingAndActive(
                    obtainCompleteMessage(8));
        }
    }

    /* The VoIP mute state, and for other call types the video mute state, is remembered locally. */
    void setMute(boolean mute, CallInfo.CallType callType) {
        // The flag is stored before the request is sent, and the request carries no completion
        // message, so it is never counted as pending.
        if ( CallInfo.CallType.CALLTYPE_VOIP == callType )
            desiredVoIPMute = mute;
        else
            desiredVTMute = mute;

        cm.setMute(mute, callType, null);

    }

    boolean getMute(CallInfo.CallType callType) {
        return callType == CallInfo.CallType.CALLTYPE_VOIP ? desiredVoIPMute : desiredVTMute;
    }

    void hangup(ClientConnection conn) throws ClientCallStateException {
        // Only connections created with this tracker as owner may be hung up here.
        if (conn.owner != this) {
            throw new ClientCallStateException ("Connection " + conn +
                    "does not belong to CallTracker " + this);
        }

        if (conn == pendingMO) {
            // We're hanging up an outgoing call that doesn't have it's
            // index assigned yet

            if (DBG_POLL) log(false, "hangup: set hangupPendingMO to true");
            hangupPendingMO = true;

            // pendingMO has no index yet, so a separate request is sent, and hangupPendingMO makes
            // the poll that later adopts it hang it up by slot.
            cm.hangupSecondVoipDialCall(obtainCompleteMessage());
        } else {
            try {
                // A state exception is logged and swallowed, so onHangupLocal below still runs.
                cm.hangupConnection(conn.mCallId, conn.getGSMIndex(), obtainCompleteMessage());
            } catch (ClientCallStateException ex) {
                // Ignore "connection not found"
                // Call may have hung up already
                log(false, "VTCallTracker WARN: hangup() on absent connection "
                                + conn);
            }
        }

        // Marks the local side at once, before any poll confirms the hangup.
        conn.onHangupLocal();
    }

    /**
     * Same flow as hangup(conn), but the cause goes with the indexed request; the pendingMO branch
     * does not pass it on.
     */
    void hangup(ClientConnection conn, ClientConnectionBase.DisconnectCause cause)
            throws ClientCallStateException {
        if (conn.owner != this) {
            throw new ClientCallStateException ("Connection " + conn +
                    "does not belong to CallTracker " + this);
        }

        if (conn == pendingMO) {
            if (DBG_POLL) log(false, "hangup: set hangupPendingMO to true");
            hangupPendingMO = true;

            cm.hangupSecondVoipDialCall(obtainCompleteMessage());
        } else {
            try {
                cm.hangupConnection(conn.mCallId, conn.getGSMIndex(), cause, obtainCompleteMessage());
            } catch (ClientCallStateException ex) {
                log(false, "VTCallTracker WARN: hangup() on absent connection "
                                + conn);
            }
        }

        conn.onHangupLocal();
    }

    void separate(ClientConnection conn) throws ClientCallStateException {
        if (conn.owner != this) {
            throw new ClientCallStateException ("Connection " + conn +
                    "does not belong to CallTracker " + this);
        }
        try {
            // The code 12 completion maps a failure to SEPARATE.
            cm.separateConnection(conn.getGSMIndex(),
                obtainCompleteMessage(12));
        } catch (ClientCallStateException ex) {
            // Ignore "connection not found"
            // Call may have hung up already
            log(false, "CallTracker WARN: separate() on absent connection "
                            + conn);
        }
    }

    void setVolume(int audioVolume) {
        cm.setVolume(audioVolume);
    }

    void hangupForegroundResumeBackground() {
        log(false, "hangupForegroundResumeBackground");
        cm.hangupForegroundResumeBackground(obtainCompleteMessage());
    }

    void hangupWaitingOrBackground() {
        log(false, "hangupWaitingOrBackground");
        cm.hangupWaitingOrBackground(obtainCompleteMessage());
    }

    void hangup(ClientCall call) throws ClientCallStateException {
        // An empty call is refused before any request is sent.
        if (call.getConnections().size() == 0) {
            throw new ClientCallStateException("no connections in call");
        }

        // Ringing call: hang up waiting or background. Foreground: a dialing or alerting call is
        // ended through its first connection, otherwise the foreground is dropped and the
        // background resumed. Background: while a call rings, each background connection is hung
        // up by id; otherwise the waiting-or-background request is used.
        if (call == ringingCall) {
            log(false, "(ringing) hangup waiting or background");
            cm.hangupWaitingOrBackground(obtainCompleteMessage());
        } else if (call == foregroundCall) {
            if (call.isDialingOrAlerting()) {
                log(false, "(foregnd) hangup dialing or alerting...");
                hangup((ClientConnection)(call.getConnections().get(0)));
            } else {
                hangupForegroundResumeBackground();
            }
        } else if (call == backgroundCall) {
            if (ringingCall.isRinging()) {
                log(false, "hangup all conns in background call");
                hangupAllConnections(call);
            } else {
                hangupWaitingOrBackground();
            }
        } else {
            // A call not owned here raises an unchecked exception, unlike the checked one for an
            // empty call.
            throw new RuntimeException ("Call " + call +
                    "does not belong to CallTracker " + this);
        }

        // Runs after whichever request was chosen, so the call is marked locally before the poll
        // confirms it.
        call.onHangupLocal();
        phone.notifyPreciseCallStateChanged();
    }

    void hangup(ClientCall call, ClientConnectionBase.DisconnectCause cause)
            throws ClientCallStateException {
        // Mirrors hangup(call), passing cause to every request it sends.
        if (call.getConnections().size() == 0) {
            throw new ClientCallStateException("no connections in call");
        }

        if (call == ringingCall) {
            log(false, "(ringing) hangup waiting or background");
            cm.hangupWaitingOrBackground(cause, obtainCompleteMessage());
        } else if (call == foregroundCall) {
            if (call.isDialingOrAlerting()) {
                log(false, "(foregnd) hangup dialing or alerting...");
                hangup((ClientConnection)(call.getConnections().get(0)), cause);
            } else {
                hangupForegroundResumeBackground(cause);
            }
        } else if (call == backgroundCall) {
            if (ringingCall.isRinging()) {
                log(false, "hangup all conns in background call");
                hangupAllConnections(call, cause);
            } else {
                hangupWaitingOrBackground(cause);
            }
        } else {
            throw new RuntimeException ("Call " + call +
                    "does not belong to CallTracker " + this);
        }

        call.onHangupLocal();
        phone.notifyPreciseCallStateChanged();
    }

    void hangupWaitingOrBackground(ClientConnectionBase.DisconnectCause cause) {
        log(false, "hangupWaitingOrBackground");
        cm.hangupWaitingOrBackground(cause, obtainCompleteMessage());
    }

    void hangupForegroundResumeBackground(ClientConnectionBase.DisconnectCause cause) {
        log(false, "hangupForegroundResumeBackground");
        cm.hangupForegroundResumeBackground(cause, obtainCompleteMessage());
    }

    void hangupConnectionByIndex(ClientCall call, int index)
            throws ClientCallStateException {
        // Stops at the first connection with that index; if it has no call id, nothing is sent and
        // the method still returns normally. No match at all throws.
        int count = call.connections.size();
        for (int i = 0; i < count; i++) {
            ClientConnection cn = (ClientConnection)call.connections.get(i);
            if (cn.getGSMIndex() == index) {
                if ( cn.mCallId != null )
                    cm.hangupConnection(cn.mCallId, cn.getGSMIndex(), obtainCompleteMessage());
                return;
            }
        }

        throw new ClientCallStateException("no gsm index found");
    }

    void hangupAllConnections(ClientCall call) throws ClientCallStateException {
        // A state exception from one connection ends the loop, so later connections get no
        // request; it is logged, not rethrown. Connections without a call id are skipped.
        try {
            int count = call.connections.size();
            for (int i = 0; i < count; i++) {
                ClientConnection cn = (ClientConnection)call.connections.get(i);
                if ( cn.mCallId != null )
                    cm.hangupConnection(cn.mCallId, cn.getGSMIndex(), obtainCompleteMessage());
            }
        } catch (ClientCallStateException ex) {
            log(false, "hangupConnectionByIndex "
                    + "caught " + ex);
        }
    }

    void hangupAllConnections(ClientCall call, ClientConnectionBase.DisconnectCause cause )
            throws ClientCallStateException {
        // Same as the other hangupAllConnections, with cause passed on each request.
        try {
            int count = call.connections.size();
            for (int i = 0; i < count; i++) {
                ClientConnection cn = (ClientConnection)call.connections.get(i);
                if ( cn.mCallId != null )
                    cm.hangupConnection(cn.mCallId, cn.getGSMIndex(), cause, obtainCompleteMessage());
            }
        } catch (ClientCallStateException ex) {
            log(false, "hangupConnectionByIndex "
                    + "caught " + ex);
        }
    }

    ClientConnection getConnectionByIndex(ClientCall call, int index)
            throws ClientCallStateException {
        // Returns null when no connection in the call has that index.
        int count = call.connections.size();
        for (int i = 0; i < count; i++) {
            ClientConnection cn = (ClientConnection)call.connections.get(i);
            if (cn.getGSMIndex() == index) {
                return cn;
            }
        }
        return null;
    }

    public ClientTelePhony getPhone() {
        return phone;
    }

    @Override
    protected void finalize() {
        log(false, "ClientCallTracker finalized");
    }

    public void dispose() {
        //Unregister for all events
        cm.unregisterForCallStateChanged(this);
        cm.unregisterForOn(this);
        cm.unregisterForNotAvailable(this);

        for (ClientConnection c : connections) {
            if (c != null) {
                try {
                    hangup(c);
                } catch (ClientCallStateException ex) {
                    log(false, "unexpected error on hangup during dispose");
                }
            }
        }

        try {
            if(pendingMO != null) {
                hangup(pendingMO);
            }
        } catch (ClientCallStateException ex) {
            log(false, "unexpected error on hangup during dispose");
        }

        clearDisconnected();
    }

    @Override
    protected void log(boolean verbose, String msg) {
        // Every message goes through LogHelper under this class's simple name, with the verbose
        // flag passed as given.
        LogHelper.logMessage(verbose, LOG_TAG, msg);
    }

}
