/*
 * Forwards the Checkable contract of this RelativeLayout to one child view, found by the resource
 * id read from the "checkable" attribute at inflation, so code that checks list rows reaches the
 * inner control. Each of the three methods looks the child up again on every call. When no child
 * has that id, isChecked reports false and setChecked and toggle do nothing.
 */
package com.priralio.GCAClient.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.priralio.GCAClient.service.LogHelper;

/*
 * Layout whose checked state is delegated to the child view whose id is
 * given by the "checkable" attribute.
 */
public class ContactsCheckableLayout extends RelativeLayout implements
        Checkable {
    private static final String TAG = ContactsCheckableLayout.class
            .getSimpleName();
    final String NAME_SPACE = "http://schemas.android.com/apk/res/com.priralio.GCAClient";
    final String ATTRIBUTE = "checkable"; // String property name
    int checkableId;
    Checkable checkable;

    public ContactsCheckableLayout(Context context,
            AttributeSet attrs) {
        super(context, attrs);

        // Falls back to 0 when the attribute is missing from the XML.
        checkableId = attrs.getAttributeResourceValue(NAME_SPACE,
                ATTRIBUTE,
                0);
    }

    private static void logMessage(boolean iserror, String message) {
        LogHelper.logMessage(iserror, TAG, message);
    }

    @Override
    public boolean isChecked() {
        // The cast throws ClassCastException if the view with that id exists but does not
        // implement Checkable.
        checkable = (Checkable) findViewById(checkableId);
        return (checkable == null ? false : checkable.isChecked());
    }

    @Override
    public void setChecked(boolean checked) {
        checkable = (Checkable) findViewById(checkableId);
        if (checkable != null) {
            checkable.setChecked(checked);
        }
    }

    @Override
    public void toggle() {
        checkable = (Checkable) findViewById(checkableId);
        if (checkable != null) {
            checkable.toggle();
        }

    }
}
