// Stand-in for the Facebook SDK 3.x (com.facebook.SessionState): the states a Session goes
// through in the stand-in.
package com.facebook;

public enum SessionState {
    CREATED, CREATED_TOKEN_LOADED, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
