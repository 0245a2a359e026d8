/*
 * Builds the save form used as the content view of ResultsActivity's save dialogs: a vertical,
 * left-aligned LinearLayout that inflates save_results_layout_v2 and attaches it to itself, with
 * SaveFormController operating on its contents.
 */
package com.brasano.agpressurecalculator.results;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.brasano.agpressurecalculator.R;

public class SaveFormView extends LinearLayout {

  public SaveFormView(Context context) {
    this(context, null);
  }

  public SaveFormView(Context context, AttributeSet attrs) {
    super(context, attrs);

    setOrientation(LinearLayout.VERTICAL);
    setGravity(Gravity.LEFT);

    LayoutInflater layoutInflater = (LayoutInflater) context
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    layoutInflater.inflate(R.layout.save_results_layout_v2, this, true);
  }
}
