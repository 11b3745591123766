// Stand-in for the Facebook SDK 3.x (com.facebook.Request): the "me" request. Its callback runs
// later on the main thread, as the SDK's does, with the session's signed-in user (its email), or
// no user when the session is not open.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public static void executeMeRequestAsync(Session session, GraphUserCallback callback) {
        final String email = session.isOpened() ? session.mEmail : null;
        GraphUser user = email == null ? null : new GraphUser() {
            @Override
            public Object getProperty(String propertyName) {
                return propertyName.equals("email") ? email : null;
            }
        };
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(user, new Response()));
    }
}
