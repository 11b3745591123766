/*
 * Synchronized list of weakly held handler registrations. add first prunes entries whose handler
 * was collected, remove drops every entry for a handler, and each notify prunes again and then
 * sends every live registrant its own message.
 */
package com.priralio.GCAClient.telephony;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Registrants told of one kind of event. Entries whose handler is gone are dropped on notify.
 */
public class RegistrantList {
    ArrayList<ClientPostDialRegistrant> registrants = new ArrayList<ClientPostDialRegistrant>();

    /**
     * Duplicates are kept, so a handler added twice receives each event twice until remove clears
     * both entries.
     */
    public synchronized void add(Handler h, int what, Object obj) {
        add(new ClientPostDialRegistrant(h, what, obj));
    }

    public synchronized void add(ClientPostDialRegistrant r) {
        removeCleared();
        registrants.add(r);
    }

    public synchronized void remove(Handler h) {
        // Walks backward so that removing index i does not shift the entries still to be visited.
        for (int i = registrants.size() - 1; i >= 0; i--) {
            Handler rh = registrants.get(i).getHandler();
            if (rh == null || rh == h) {
                registrants.remove(i);
            }
        }
    }

    private void removeCleared() {
        for (int i = registrants.size() - 1; i >= 0; i--) {
            if (registrants.get(i).getHandler() == null) {
                registrants.remove(i);
            }
        }
    }

    /**
     * Runs under the list lock, so an add or remove from another thread waits until every
     * registrant's message has been sent.
     */
    private synchronized void internalNotifyRegistrants(Object result, Throwable exception) {
        removeCleared();
        for (ClientPostDialRegistrant r : registrants) {
            r.internalNotifyRegistrant(result, exception);
        }
    }

    public void notifyRegistrants() {
        internalNotifyRegistrants(null, null);
    }

    public void notifyResult(Object result) {
        internalNotifyRegistrants(result, null);
    }

    public void notifyRegistrants(ClientAsyncResult ar) {
        internalNotifyRegistrants(ar.result, ar.exception);
    }
}
