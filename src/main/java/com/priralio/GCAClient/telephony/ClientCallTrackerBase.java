package com.priralio.GCAClient.telephony;

import android.os.Handler;
import android.os.Message;

/**
 * Polling of the current-calls list. A poll is sent only when no operation is outstanding; the
 * result comes back as message 1, and message 3 asks for a poll again.
 */
public abstract class ClientCallTrackerBase extends Handler {
    static final int POLL_DELAY_MSEC = 250;

    protected int pendingOperations;
    protected boolean needsPoll;
    protected Message lastRelevantPoll;
    public RadioCommands cm;

    protected abstract void handlePollCalls(AsyncResult ar);

    protected abstract void log(boolean verbose, String msg);

    protected void pollCallsWhenSafe() {
        needsPoll = true;
        if (pendingOperations == 0) {
            lastRelevantPoll = obtainMessage(1);
            cm.getCurrentCalls(lastRelevantPoll);
        }
    }

    protected void pollCallsAfterDelay() {
        Message msg = obtainMessage();
        msg.what = 3;
        sendMessageDelayed(msg, POLL_DELAY_MSEC);
    }

    /**
     * Counts an operation whose reply must not start a poll.
     */
    protected Message obtainNoPollCompleteMessage(int what) {
        pendingOperations++;
        lastRelevantPoll = null;
        return obtainMessage(what);
    }

    protected void handleRadioAvailable() {
        pollCallsWhenSafe();
    }

    /**
     * No command here reports the radio as unavailable, so no error means "no calls".
     */
    protected boolean isCommandCallNotAvailable(Throwable e) {
        return false;
    }
}
