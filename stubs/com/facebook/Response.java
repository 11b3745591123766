// Stand-in for the Facebook SDK 3.x (com.facebook.Response): the answer to a Request, here always
// the failure of a session that is not signed in.
package com.facebook;

public class Response {
    @Override
    public String toString() {
        return "{Response: error: session is not signed in}";
    }
}
