package com.selmeTra.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The EditText of the app's layouts (the report's e-mail address). */
public class FontableEditText extends EditText {

    /**
     * Only the XML constructor exists, so it is created by layout inflation.
     */
    public FontableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
