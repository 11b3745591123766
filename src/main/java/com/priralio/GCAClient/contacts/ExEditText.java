/*
 * EditText that, when the back key is released before the input method sees it, asks the
 * ContactsMain instance to hide the soft keyboard and hides the text cursor.
 */
package com.priralio.GCAClient.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.priralio.GCAClient.ui.ContactsMain;

public class ExEditText extends EditText {
	
	public ExEditText(Context context) {
		super(context);
	}
	public ExEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		boolean returnVal = true;

		// Consumes the back release by returning true; every other key event gets the default
		// handling.
		if (event.getAction() == KeyEvent.ACTION_UP	&& keyCode == KeyEvent.KEYCODE_BACK)
		{
			ContactsMain.getInstance().hideSoftKeyboard(ExEditText.this);
			setCursorVisible(false);
		}else
		{
			returnVal = super.onKeyPreIme(keyCode, event);
		}
		
		return returnVal;
	}
}
