/*
 * A vertical, left-aligned LinearLayout whose children come from inflating the tire selector
 * layout into itself.
 */
package com.brasano.agpressurecalculator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class TireSelectorView extends LinearLayout {

    public TireSelectorView(Context context) {this(context, null);}

    public TireSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        setGravity(Gravity.LEFT);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attachToRoot true adds the layout's views directly as children of this
        // view.
        inflater.inflate(R.layout.tire_selector_view_v4, this, true);
    }
}
