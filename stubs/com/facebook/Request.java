// Stand-in for the Facebook SDK 3.x (com.facebook.Request): the "me" request. With no signed-in
// session there is no user to fetch; the callback gets no user and an error response.
package com.facebook;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public static void executeMeRequestAsync(Session session, GraphUserCallback callback) {
        callback.onCompleted(null, new Response());
    }
}
