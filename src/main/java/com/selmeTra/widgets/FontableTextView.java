package com.selmeTra.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The TextView of the app's layouts (alarm values, popups, titles). */
public class FontableTextView extends TextView {

    /**
     * Only the XML constructor exists, so it is created by layout inflation.
     */
    public FontableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
