// Stand-in for the Facebook SDK 3.x (com.facebook.widget.LoginButton): a plain button placed in a
// layout; the app sets its click listener to open or close the session.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LoginButton extends Button {
    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
