/*
 * Adds nothing to TextView; the (Context, AttributeSet) constructor is the one Android's layout
 * inflater calls, so XML can declare this view too.
 */
package com.tormezo.astrology.Interfaces;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text label that ButtonFactory.addLabel adds to a panel.
 */
public class LabelView extends TextView {
    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
