package com.icbc.bas.face.view;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the face SDK's numbered ring. */
public class RoundProgressBarWidthNumber extends RoundProgressBar {

    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
