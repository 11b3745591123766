package com.priralio.GCAClient.ui;

import android.content.Context;
import android.os.Handler;

/**
 * Looks a caller up in the friends list on a worker thread and hands the result to the listener
 * on the thread that started the query.
 */
public class CallerInfoAsyncQuery {

    public interface OnQueryCompleteListener {
        void onQueryComplete(int token, Object cookie, CallerInfo ci);
    }

    /**
     * The found name, label and account are copied into ci, so the connection that carries ci
     * sees them as well.
     */
    static void startQuery(final int token, final Context context, final CallerInfo ci,
            final OnQueryCompleteListener listener, final Object cookie) {
        final Handler handler = new Handler();
        new Thread() {
            @Override
            public void run() {
                final CallerInfo found = CallerInfo.getCallerInfo(context, ci.phoneNumber);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (found.contactClientExists) {
                            ci.name = found.name;
                            ci.mCalleeAccount = found.mCalleeAccount;
                            ci.contactClientExists = true;
                        }
                        listener.onQueryComplete(token, cookie, ci);
                    }
                });
            }
        }.start();
    }
}
