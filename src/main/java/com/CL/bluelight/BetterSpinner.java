package com.CL.bluelight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * A drop-down list: an AutoCompleteTextView that can't be typed into and opens its whole list on a
 * tap.
 */
public class BetterSpinner extends AppCompatAutoCompleteTextView {

    public BetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeyListener(null);
    }

    /**
     * The picked name is never used as a filter, so the list always holds every item.
     */
    @Override
    public boolean enoughToFilter() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        showDropDown();
        return true;
    }
}
