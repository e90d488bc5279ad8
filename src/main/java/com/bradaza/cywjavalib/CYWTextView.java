package com.bradaza.cywjavalib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view that the HUD layouts use.
 */
public class CYWTextView extends TextView {

    public CYWTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
