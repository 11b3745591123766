package com.priralio.GCAClient.telephony;

import java.util.List;

/**
 * A call as the phone shows it: one of ringing, foreground or background, holding its connections.
 */
public abstract class ClientCallBase {
    public enum State {
        IDLE, ACTIVE, HOLDING, DIALING, ALERTING, INCOMING, WAITING, DISCONNECTED, DISCONNECTING;

        public boolean isAlive() {
            return !(this == IDLE || this == DISCONNECTED || this == DISCONNECTING);
        }

        public boolean isRinging() {
            return this == INCOMING || this == WAITING;
        }

        public boolean isDialing() {
            return this == DIALING || this == ALERTING;
        }
    }

    State state = State.IDLE;

    public abstract List<ClientConnectionBase> getConnections();

    public abstract void hangup() throws ClientCallStateException;

    public State getState() {
        return state;
    }

    public boolean isIdle() {
        return !getState().isAlive();
    }

    public boolean isRinging() {
        return getState().isRinging();
    }

    public boolean isDialingOrAlerting() {
        return getState().isDialing();
    }

    /**
     * The connection created first, or null when there is none.
     */
    public ClientConnectionBase getEarliestConnection() {
        ClientConnectionBase earliest = null;
        for (ClientConnectionBase c : getConnections()) {
            if (earliest == null || c.getCreateTime() < earliest.getCreateTime()) {
                earliest = c;
            }
        }
        return earliest;
    }

    /**
     * The connection created last, or null when there is none.
     */
    public ClientConnectionBase getLatestConnection() {
        ClientConnectionBase latest = null;
        for (ClientConnectionBase c : getConnections()) {
            if (latest == null || c.getCreateTime() > latest.getCreateTime()) {
                latest = c;
            }
        }
        return latest;
    }
}
