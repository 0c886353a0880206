package com.telrotia.hssdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Download button of the update dialog. The dialog shows the progress in its own text view and
 * keeps this button hidden.
 */
public class ProgressButton extends Button {

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
