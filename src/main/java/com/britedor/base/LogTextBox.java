/*
 * A TextView for log output that keeps its text editable and scrolls so the newest lines stay in
 * view after each append or text change.
 */
package com.britedor.base;

import android.content.Context;
import android.text.Editable;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class LogTextBox extends TextView 
{
	public LogTextBox(Context context) {
        this(context, null);
    }

	public LogTextBox(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }
	
	public LogTextBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }	
	
	public void append(String str)
	{
		// Adds a trailing newline when missing, so each call starts a new line.
		if ( str.endsWith("\n") == true )
			super.append(str);
		else
			super.append(str + "\n");
		
		int lineCount = getLineCount();
		int textBoxHeight = getHeight();
		// Example: 30 lines at 20 px need 600 px; in a 400 px view it scrolls to y=200. When text
		// fits, the scroll position is left unchanged.
		int needHeight = lineCount * getLineHeight();
		if (needHeight > textBoxHeight) {
			scrollTo(0, needHeight - textBoxHeight);
		}
	}
	
	public void clear()
	{
		super.setText("");
		scrollTo(0, 0);
	}
	
    @Override
    public Editable getText() {
        return (Editable) super.getText();
    }
	
	@Override
	protected MovementMethod getDefaultMovementMethod() {
		return ScrollingMovementMethod.getInstance();
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		// Forces an editable buffer whatever type callers pass, which the cast to Editable in
		// getText relies on.
		super.setText(text, BufferType.EDITABLE);

		int lineCount = getLineCount();
		int textBoxHeight = getHeight();
		int needHeight = lineCount * getLineHeight();
		if (needHeight > textBoxHeight) {
			scrollTo(0, needHeight - textBoxHeight);
		}
	}
	
}
