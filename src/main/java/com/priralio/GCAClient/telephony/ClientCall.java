/*
 * Holds the connections of one of the tracker's calls and derives the call's state from them. The
 * tracker adds connections with attach or attachFake, refreshes the state on each poll through
 * update, and drops connections with detach or clearDisconnected. Either removal leaves the call
 * IDLE once its list is empty. A local hangup sets DISCONNECTING, and connectionDisconnected turns
 * it into DISCONNECTED once every connection reports that it has disconnected.
 */
package com.priralio.GCAClient.telephony;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the tracker's three calls. Its state follows the driver state of its connections.
 */
public class ClientCall extends ClientCallBase {
    ArrayList<ClientConnectionBase> connections = new ArrayList<ClientConnectionBase>();
    ClientCallTracker owner;

    /**
     * The mapping works by name, so every ClientDriverCall.State name must also exist in
     * ClientCallBase.State, or valueOf throws IllegalArgumentException; ALERTING maps to ALERTING.
     */
    static State stateFromDCState(ClientDriverCall.State dcState) {
        return State.valueOf(dcState.name());
    }

    ClientCall(ClientCallTracker owner) {
        this.owner = owner;
    }

    @Override
    public List<ClientConnectionBase> getConnections() {
        return connections;
    }

    @Override
    public void hangup() throws ClientCallStateException {
        owner.hangup(this);
    }

    @Override
    public String toString() {
        return state.toString();
    }

    void attach(ClientConnection conn, ClientDriverCall dc) {
        connections.add(conn);
        // Each attach overwrites the call state with that of the newest driver call.
        state = stateFromDCState(dc.state);
    }

    void attachFake(ClientConnection conn, State state) {
        connections.add(conn);
        this.state = state;
    }

    /**
     * Called by a connection when it has disconnected. The call becomes DISCONNECTED once every
     * connection has.
     */
    void connectionDisconnected(ClientConnection conn) {
        // With an empty connection list the scan finds no live connection, so the call still
        // becomes DISCONNECTED.
        if (state != State.DISCONNECTED) {
            boolean hasOnlyDisconnectedConnections = true;
            for (ClientConnectionBase c : connections) {
                if (c.getState() != State.DISCONNECTED) {
                    hasOnlyDisconnectedConnections = false;
                    break;
                }
            }
            if (hasOnlyDisconnectedConnections) {
                state = State.DISCONNECTED;
            }
        }
    }

    void detach(ClientConnection conn) {
        connections.remove(conn);
        if (connections.size() == 0) {
            state = State.IDLE;
        }
    }

    /**
     * Returns true when the call state changed.
     */
    boolean update(ClientConnection conn, ClientDriverCall dc) {
        // Only dc.state is used; conn does not affect the result.
        State newState = stateFromDCState(dc.state);
        if (newState != state) {
            state = newState;
            return true;
        }
        return false;
    }

    boolean isFull() {
        // The test uses equality, so isFull is true only at exactly MAX_CONNECTIONS_PER_CALL.
        return connections.size() == ClientCallTracker.MAX_CONNECTIONS_PER_CALL;
    }

    /**
     * Marks every connection as hung up locally; the next poll removes them.
     */
    void onHangupLocal() {
        for (ClientConnectionBase c : connections) {
            ((ClientConnection) c).onHangupLocal();
        }
        state = State.DISCONNECTING;
    }

    void clearDisconnected() {
        // Walking backwards keeps remove(i) from shifting unvisited entries; with [A dead, B
        // dead], index 1 goes first and then index 0, so no entry is skipped.
        for (int i = connections.size() - 1; i >= 0; i--) {
            if (connections.get(i).getState() == State.DISCONNECTED) {
                connections.remove(i);
            }
        }
        if (connections.size() == 0) {
            state = State.IDLE;
        }
    }
}
