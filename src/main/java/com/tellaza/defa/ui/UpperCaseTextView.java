/*
 * TextView whose three constructors only delegate, while all displayed text is uppercased as it
 * enters setText.
 */
package com.tellaza.defa.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/************************************************************************
 * A TextView implementation that always uppercases the text it contains.
 * 
 ***********************************************************************/
public class UpperCaseTextView extends TextView {

	public UpperCaseTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UpperCaseTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UpperCaseTextView(Context context) {
		super(context);
	}

	/**
	 * Converting through toString drops any styling spans, and toUpperCase uses the default
	 * locale.
	 */
	@Override
	public void setText(CharSequence theText, BufferType type) {
		super.setText(theText.toString().toUpperCase(), type);
	}
}
