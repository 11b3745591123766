// Stand-in for the Facebook SDK 3.x (com.facebook.Session). Facebook sign-in is an outside service
// that can't be had here: opening a session signs in as the Facebook account the device holds, the
// email named by the run's property facebook.account (OPENED, with a new access token, callbacks
// told). Without the property the sign-in ends as the user cancelling it (CLOSED_LOGIN_FAILED).
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

    private static final String SAVED_STATE = "com.facebook.Session.state";
    private static final String SAVED_USER = "com.facebook.Session.user";
    private static final String SAVED_TOKEN = "com.facebook.Session.token";
    private static Session sActiveSession;

    private SessionState mState = SessionState.CREATED;
    private String mAccessToken;
    String mEmail; // the signed-in user's
    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {
        StatusCallback mCallback;

        public OpenRequest(Activity activity) {
        }

        /** The user's email, which the app asks for, is always granted; the permissions are not kept. */
        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }
    }

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /** Rebuilds a session saved by saveSession; null when the bundle holds none. */
    public static Session restoreSession(Context context, Object tokenCachingStrategy,
            StatusCallback callback, Bundle bundle) {
        String state = bundle.getString(SAVED_STATE);
        if (state == null) {
            return null;
        }
        Session session = new Session(context);
        session.mState = SessionState.valueOf(state);
        session.mEmail = bundle.getString(SAVED_USER);
        session.mAccessToken = bundle.getString(SAVED_TOKEN);
        if (callback != null) {
            session.addCallback(callback);
        }
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session != null) {
            bundle.putString(SAVED_STATE, session.mState.name());
            bundle.putString(SAVED_USER, session.mEmail);
            bundle.putString(SAVED_TOKEN, session.mAccessToken);
        }
    }

    public SessionState getState() {
        return mState;
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED;
    }

    public boolean isClosed() {
        return mState == SessionState.CLOSED_LOGIN_FAILED || mState == SessionState.CLOSED;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void openForRead(OpenRequest request) {
        if (request != null && request.mCallback != null) {
            addCallback(request.mCallback);
        }
        String account = System.getProperty("facebook.account", "");
        if (account.isEmpty()) {
            setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Log in canceled by user"));
            return;
        }
        mEmail = account;
        mAccessToken = UUID.randomUUID().toString().replace("-", "");
        setState(SessionState.OPENED, null);
    }

    /** Signing in starts no login activity, so there is no result to take. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void close() {
        if (!isClosed()) {
            setState(SessionState.CLOSED, null);
        }
    }

    /** There is no token cache to clear. */
    public void closeAndClearTokenInformation() {
        close();
    }

    public void addCallback(StatusCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    private void setState(SessionState state, Exception exception) {
        mState = state;
        for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
            callback.call(this, state, exception);
        }
    }
}
