/*
 * A spinner that notifies its item-selected listener again when setSelection repeats the position
 * already selected.
 */
package com.brasano.agpressurecalculator;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner {

    /**
     * Position from the previous setSelection call; starting at 0 means a first call with 0 while
     * item 0 is selected also triggers the extra notification.
     */
    int lastPosition = 0;

    public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position)
    {
        super.setSelection(position);

        // Notify the listener again when the same position is selected twice
        if (position == getSelectedItemPosition() && lastPosition == position && getOnItemSelectedListener() != null)
        {
            OnItemSelectedListener spinnerListener = getOnItemSelectedListener();
            spinnerListener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }

        lastPosition = position;

    }

}
