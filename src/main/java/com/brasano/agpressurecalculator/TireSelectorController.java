/*
 * Drives a tire picker made of four dimension spinners (range, width, ratio, rim) and a
 * designation spinner, each filtering the others through LookupRepository. selections holds the
 * current filter in that order, and null means no filter. Touching a dimension spinner reloads its
 * own list without its own filter and sets pendingUpdate. The selection that follows reloads
 * everything with the full filter and auto-picks any unfiltered spinner left with exactly two
 * entries. The tag "soft" marks a selection made in code so its listener skips the reload, and
 * picking a designation fills and locks the four dimension spinners.
 */
package com.brasano.agpressurecalculator;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

public final class TireSelectorController {

	/**
	 * Slots 0 to 4 map to range, width, ratio, rim and designation; every loadFromDatabase call
	 * passes all five in that order.
	 */
	String[] selections = {null, null, null, null, null};
	/**
	 * Set by a touch on a dimension spinner and cleared by the next non-soft selection that
	 * handles it, so only a pick following a user touch cascades.
	 */
	boolean pendingUpdate = false;
	TextView modelText;
	Button okButton;
	Button cancelButton;
	CustomSpinner tireRangeSpinner;
	CustomSpinner tireWidthSpinner;
	CustomSpinner tireRatioSpinner;
	CustomSpinner rimSizeSpinner;
	/**
	 * A plain AppCompatSpinner, whereas the four dimension spinners are CustomSpinner.
	 */
	AppCompatSpinner designationSpinner;
    Context context;
    private ImageButton clearButton;
    private TireSelectorView selectorView;

    /**
     * Depends on the designation adapter, which the constructor sets last.
     */
    public String getSelectedDesignation() { return designationSpinner.getSelectedItem().toString(); }

    /**
     * Listeners are attached before any adapter exists; the adapters and the initial unfiltered
     * lists are set only at the end, after one loadFromDatabase call with every filter null.
     */
    public TireSelectorController(Context context, TireSelectorView view) {
        selectorView = view;
        this.context = context;

        clearButton = selectorView.findViewById(R.id.btnClear);
        // The designation spinner is reset without a soft tag, so its own listener handles
        // position 0; when that entry is empty, the listener clears selections[4] and disables OK.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "soft" tag marks the next selection as programmatic, so the listener skips the refresh
                tireRangeSpinner.setTag("soft");
                tireWidthSpinner.setTag("soft");
                tireRatioSpinner.setTag("soft");
                rimSizeSpinner.setTag("soft");

                tireRangeSpinner.setSelection(0);
                tireWidthSpinner.setSelection(0);
                tireRatioSpinner.setSelection(0);
                rimSizeSpinner.setSelection(0);
                designationSpinner.setSelection(0);

                // Re-enabled explicitly because a designation pick disables them.
                tireRangeSpinner.setEnabled(true);
                tireWidthSpinner.setEnabled(true);
                tireRatioSpinner.setEnabled(true);
                rimSizeSpinner.setEnabled(true);
            }
        });

        okButton = selectorView.findViewById(R.id.btnOK);
        cancelButton = selectorView.findViewById(R.id.btnCancel);
        tireRangeSpinner = selectorView.findViewById(R.id.spnTireRange);
        tireWidthSpinner = selectorView.findViewById(R.id.spnTireWidth);
        tireRatioSpinner = selectorView.findViewById(R.id.spnTireRatio);
        rimSizeSpinner = selectorView.findViewById(R.id.spnRimSize);
        designationSpinner = selectorView.findViewById(R.id.spnTireDesignation);

        // Tags start as empty strings rather than null because every listener calls
        // getTag().equals(...) on them.
        designationSpinner.setTag("");
        tireRangeSpinner.setTag("");
        tireWidthSpinner.setTag("");
        tireRatioSpinner.setTag("");
        rimSizeSpinner.setTag("");

        modelText = selectorView.findViewById(R.id.tvTireModelSelected);

        // Range listener; the width, ratio and rim listeners below repeat this logic, each for its
        // own slot and spinner.
        tireRangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long rowId) {
                // The picked text is stored first, so later branches and other spinners' lookups
                // see the new value.
                selections[0] = parent.getItemAtPosition(pos).toString();

                // An empty entry means no range filter and is stored as null.
                if (selections[0].length() == 0) {
                    selections[0] = null;
                    // A user choosing the empty entry cancels the pending reload, so clearing a
                    // filter does not cascade.
                    if (!tireRangeSpinner.getTag().equals("soft")) pendingUpdate = false;
                }

                // A soft selection only records the value; the tag is reset to empty at the end
                // either way.
                if (tireRangeSpinner.getTag().equals("soft")) {}
                else if (pendingUpdate) {
                    pendingUpdate = false;
                    LookupRepository lookups = LookupRepository.getInstance();
                    // Reloads every list using all current filters, including this spinner's new
                    // value.
                    lookups.loadFromDatabase(context, selections[0], selections[1], selections[2], selections[3], selections[4]);

                    // A result of size 2 is treated as one real choice after position 0. If that
                    // spinner has no filter yet, its list is replaced and position 1 is selected.
                    // That selection is not soft, but pendingUpdate is already false, so its
                    // listener only records the value.
                    if (lookups.getRanges().size() == 2 && selections[0] == null) {
                        ((ArrayAdapter)tireRangeSpinner.getAdapter()).clear();
                        ((ArrayAdapter)tireRangeSpinner.getAdapter()).addAll(lookups.getRanges());
                        ((ArrayAdapter)tireRangeSpinner.getAdapter()).notifyDataSetChanged();
                        tireRangeSpinner.setSelection(1);
                    }
                    if (lookups.getWidths().size() == 2 && selections[1] == null) {
                        ((ArrayAdapter)tireWidthSpinner.getAdapter()).clear();
                        ((ArrayAdapter)tireWidthSpinner.getAdapter()).addAll(lookups.getWidths());
                        ((ArrayAdapter)tireWidthSpinner.getAdapter()).notifyDataSetChanged();
                        tireWidthSpinner.setSelection(1);
                    }
                    if (lookups.getRatios().size() == 2 && selections[2] == null) {
                        ((ArrayAdapter)tireRatioSpinner.getAdapter()).clear();
                        ((ArrayAdapter)tireRatioSpinner.getAdapter()).addAll(lookups.getRatios());
                        ((ArrayAdapter)tireRatioSpinner.getAdapter()).notifyDataSetChanged();
                        tireRatioSpinner.setSelection(1);
                    }
                    if (lookups.getRims().size() == 2 && selections[3] == null) {
                        ((ArrayAdapter)rimSizeSpinner.getAdapter()).clear();
                        ((ArrayAdapter)rimSizeSpinner.getAdapter()).addAll(lookups.getRims());
                        ((ArrayAdapter)rimSizeSpinner.getAdapter()).notifyDataSetChanged();
                        rimSizeSpinner.setSelection(1);
                    }
                    // The designation pick at position 1 is not soft, so the designation listener
                    // runs its own lookup by designation and locks the dimension spinners.
                    if (lookups.getDesignations().size() == 2 && selections[4] == null) {
                        ((ArrayAdapter)designationSpinner.getAdapter()).clear();
                        ((ArrayAdapter)designationSpinner.getAdapter()).addAll(lookups.getDesignations());
                        ((ArrayAdapter)designationSpinner.getAdapter()).notifyDataSetChanged();
                        designationSpinner.setSelection(1);
                    }
                }
                // Reset so the next user selection on this spinner is handled normally.
                tireRangeSpinner.setTag("");
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Width listener: the same flow as range, for slot 1.
        tireWidthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long rowId) {
                selections[1] = parent.getItemAtPosition(pos).toString();

                if (selections[1].length() == 0) {
                    selections[1] = null;
                    // A soft clear to empty keeps pendingUpdate, so a pending user pick elsewhere
                    // still cascades.
                    if (!tireWidthSpinner.getTag().equals("soft")) pendingUpdate = false;
                }

                if (tireWidthSpinner.getTag().equals("soft")) {}
                else if (pendingUpdate) {
                    pendingUpdate = false;
                    LookupRepository lookups = LookupRepository.getInstance();
                    // All five slots are passed, with the new width already in slot 1.
                    lookups.loadFromDatabase(context, selections[0], selections[1], selections[2], selections[3], selections[4]);

                    if (lookups.getRanges().size() == 2 && selections[0] == null) {
                        ((ArrayAdapter)tireRangeSpinner.getAdapter()).clear();
                        ((ArrayAdapter)tireRangeSpinner.getAdapter()).addAll(lookups.getRanges());
                        ((ArrayAdapter)tireRangeSpinner.getAdapter()).notifyDataSetChanged();
                        tireRangeSpinner.setSelection(1);
                    }
                    // Auto-fill runs only for slots still null, so a value the user chose is never
                    // overwritten here.
                    if (lookups.getWidths().size() == 2 && selections[1] == null) {
                        ((ArrayAdapter)tireWidthSpinner.getAdapter()).clear();
                        ((ArrayAdapter)tireWidthSpinner.getAdapter()).addAll(lookups.getWidths());
                        ((ArrayAdapter)tireWidthSpinner.getAdapter()).notifyDataSetChanged();
                        tireWidthSpinner.setSelection(1);
                    }
                    if (lookups.getRatios().size() == 2 && selections[2] == null) {
                        ((ArrayAdapter)tireRatioSpinner.getAdapter()).clear();
                        ((ArrayAdapter)tireRatioSpinner.getAdapter()).addAll(lookups.getRatios());
                        ((ArrayAdapter)tireRatioSpinner.getAdapter()).notifyDataSetChanged();
                        tireRatioSpinner.setSelection(1);
                    }
                    if (lookups.getRims().size() == 2 && selections[3] == null) {
                        ((ArrayAdapter)rimSizeSpinner.getAdapter()).clear();
                        ((ArrayAdapter)rimSizeSpinner.getAdapter()).addAll(lookups.getRims());
                        ((ArrayAdapter)rimSizeSpinner.getAdapter()).notifyDataSetChanged();
                        rimSizeSpinner.setSelection(1);
                    }
                    if (lookups.getDesignations().size() == 2 && selections[4] == null) {
                        ((ArrayAdapter)designationSpinner.getAdapter()).clear();
                        ((ArrayAdapter)designationSpinner.getAdapter()).addAll(lookups.getDesignations());
                        ((ArrayAdapter)designationSpinner.getAdapter()).notifyDataSetChanged();
                        designationSpinner.setSelection(1);
                    }
                }
                // Reset even when the soft branch ran, so a soft tag lasts for one selection
                // event.
                tireWidthSpinner.setTag("");
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Ratio listener: the same flow, for slot 2.
        tireRatioSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long rowId) {
                selections[2] = parent.getItemAtPosition(pos).toString();

                if (selections[2].length() == 0) {
                    selections[2] = null;
                    // Only a user-driven empty pick cancels the pending reload.
                    if (!tireRatioSpinner.getTag().equals("soft")) pendingUpdate = false;
                }

                if (tireRatioSpinner.getTag().equals("soft")) {}
                else if (pendingUpdate) {
                    pendingUpdate = false;
                    LookupRepository lookups = LookupRepository.getInstance();
                    // The filter now includes the new ratio in slot 2.
                    lookups.loadFromDatabase(context, selections[0], selections[1], selections[2], selections[3], selections[4]);

                    if (lookups.getRanges().size() == 2 && selections[0] == null) {
                        ((ArrayAdapter)tireRangeSpinner.getAdapter()).clear();
                        ((ArrayAdapter)tireRangeSpinner.getAdapter()).addAll(lookups.getRanges());
                        ((ArrayAdapter)tireRangeSpinner.getAdapter()).notifyDataSetChanged();
                        tireRangeSpinner.setSelection(1);
                    }
                    // Width is auto-selected only when it has no filter and the lookup leaves
                    // exactly two entries.
                    if (lookups.getWidths().size() == 2 && selections[1] == null) {
                        ((ArrayAdapter)tireWidthSpinner.getAdapter()).clear();
                        ((ArrayAdapter)tireWidthSpinner.getAdapter()).addAll(lookups.getWidths());
                        ((ArrayAdapter)tireWidthSpinner.getAdapter()).notifyDataSetChanged();
                        tireWidthSpinner.setSelection(1);
                    }
                    if (lookups.getRatios().size() == 2 && selections[2] == null) {
                        ((ArrayAdapter)tireRatioSpinner.getAdapter()).clear();
                        ((ArrayAdapter)tireRatioSpinner.getAdapter()).addAll(lookups.getRatios());
                        ((ArrayAdapter)tireRatioSpinner.getAdapter()).notifyDataSetChanged();
                        tireRatioSpinner.setSelection(1);
                    }
                    if (lookups.getRims().size() == 2 && selections[3] == null) {
                        ((ArrayAdapter)rimSizeSpinner.getAdapter()).clear();
                        ((ArrayAdapter)rimSizeSpinner.getAdapter()).addAll(lookups.getRims());
                        ((ArrayAdapter)rimSizeSpinner.getAdapter()).notifyDataSetChanged();
                        rimSizeSpinner.setSelection(1);
                    }
                    if (lookups.getDesignations().size() == 2 && selections[4] == null) {
                        ((ArrayAdapter)designationSpinner.getAdapter()).clear();
                        ((ArrayAdapter)designationSpinner.getAdapter()).addAll(lookups.getDesignations());
                        ((ArrayAdapter)designationSpinner.getAdapter()).notifyDataSetChanged();
                        designationSpinner.setSelection(1);
                    }
                }
                // Cleared so the next ratio selection is treated as user input.
                tireRatioSpinner.setTag("");
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Rim listener: the same flow, for slot 3.
        rimSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long rowId) {
                selections[3] = parent.getItemAtPosition(pos).toString();

                if (selections[3].length() == 0) {
                    selections[3] = null;
                    // A programmatic clear leaves pendingUpdate unchanged.
                    if (!rimSizeSpinner.getTag().equals("soft")) pendingUpdate = false;
                }

                if (rimSizeSpinner.getTag().equals("soft")) {}
                else if (pendingUpdate) {
                    pendingUpdate = false;
                    LookupRepository lookups = LookupRepository.getInstance();
                    // Reload with the rim value in slot 3 plus the other four current filters.
                    lookups.loadFromDatabase(context, selections[0], selections[1], selections[2], selections[3], selections[4]);

                    if (lookups.getRanges().size() == 2 && selections[0] == null) {
                        ((ArrayAdapter)tireRangeSpinner.getAdapter()).clear();
                        ((ArrayAdapter)tireRangeSpinner.getAdapter()).addAll(lookups.getRanges());
                        ((ArrayAdapter)tireRangeSpinner.getAdapter()).notifyDataSetChanged();
                        tireRangeSpinner.setSelection(1);
                    }
                    // Each size-2 check is independent, so one rim pick can auto-fill several
                    // spinners in turn.
                    if (lookups.getWidths().size() == 2 && selections[1] == null) {
                        ((ArrayAdapter)tireWidthSpinner.getAdapter()).clear();
                        ((ArrayAdapter)tireWidthSpinner.getAdapter()).addAll(lookups.getWidths());
                        ((ArrayAdapter)tireWidthSpinner.getAdapter()).notifyDataSetChanged();
                        tireWidthSpinner.setSelection(1);
                    }
                    if (lookups.getRatios().size() == 2 && selections[2] == null) {
                        ((ArrayAdapter)tireRatioSpinner.getAdapter()).clear();
                        ((ArrayAdapter)tireRatioSpinner.getAdapter()).addAll(lookups.getRatios());
                        ((ArrayAdapter)tireRatioSpinner.getAdapter()).notifyDataSetChanged();
                        tireRatioSpinner.setSelection(1);
                    }
                    if (lookups.getRims().size() == 2 && selections[3] == null) {
                        ((ArrayAdapter)rimSizeSpinner.getAdapter()).clear();
                        ((ArrayAdapter)rimSizeSpinner.getAdapter()).addAll(lookups.getRims());
                        ((ArrayAdapter)rimSizeSpinner.getAdapter()).notifyDataSetChanged();
                        rimSizeSpinner.setSelection(1);
                    }
                    if (lookups.getDesignations().size() == 2 && selections[4] == null) {
                        ((ArrayAdapter)designationSpinner.getAdapter()).clear();
                        ((ArrayAdapter)designationSpinner.getAdapter()).addAll(lookups.getDesignations());
                        ((ArrayAdapter)designationSpinner.getAdapter()).notifyDataSetChanged();
                        designationSpinner.setSelection(1);
                    }
                }
                // Cleared so a later rim selection cascades again.
                rimSizeSpinner.setTag("");
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Designation listener: unlike the others it ignores pendingUpdate and acts on any
        // non-soft, non-empty pick.
        designationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String selected = parent.getItemAtPosition(pos).toString();
                // The chosen text, empty included, is mirrored into modelText.
                modelText.setText(selected);
                // An empty pick clears the designation filter, unlocks the dimension spinners and
                // disables OK.
                if (selected.length() == 0) {
                    selections[4] = null;
                    // Re-enable all spinners
                    tireRangeSpinner.setEnabled(true);
                    tireWidthSpinner.setEnabled(true);
                    tireRatioSpinner.setEnabled(true);
                    rimSizeSpinner.setEnabled(true);
                    okButton.setEnabled(false);
                } else {
                    selections[4] = selected;

                    // A soft designation pick, made by the designation touch handler when the list
                    // shifted, only records the value.
                    if (designationSpinner.getTag().equals("soft")) {} else {
                        LookupRepository lookups = LookupRepository.getInstance();
                        // Loads by designation alone, so each dimension list reflects only what
                        // that designation allows.
                        lookups.loadFromDatabase(context, null, null, null, null, selections[4]);
                        ((ArrayAdapter)tireRangeSpinner.getAdapter()).clear();
                        ((ArrayAdapter)tireRangeSpinner.getAdapter()).addAll(lookups.getRanges());
                        ((ArrayAdapter)tireRangeSpinner.getAdapter()).notifyDataSetChanged();
                        ((ArrayAdapter)tireWidthSpinner.getAdapter()).clear();
                        ((ArrayAdapter)tireWidthSpinner.getAdapter()).addAll(lookups.getWidths());
                        ((ArrayAdapter)tireWidthSpinner.getAdapter()).notifyDataSetChanged();
                        ((ArrayAdapter)tireRatioSpinner.getAdapter()).clear();
                        ((ArrayAdapter)tireRatioSpinner.getAdapter()).addAll(lookups.getRatios());
                        ((ArrayAdapter)tireRatioSpinner.getAdapter()).notifyDataSetChanged();
                        ((ArrayAdapter)rimSizeSpinner.getAdapter()).clear();
                        ((ArrayAdapter)rimSizeSpinner.getAdapter()).addAll(lookups.getRims());
                        ((ArrayAdapter)rimSizeSpinner.getAdapter()).notifyDataSetChanged();

                        // Locked so the dimensions cannot contradict the chosen designation until
                        // it is cleared.
                        tireRangeSpinner.setEnabled(false);
                        tireWidthSpinner.setEnabled(false);
                        tireRatioSpinner.setEnabled(false);
                        rimSizeSpinner.setEnabled(false);

                        // Tagged soft so that the following setSelection(1) calls store position 1
                        // in each slot without reloading.
                        tireRangeSpinner.setTag("soft");
                        tireWidthSpinner.setTag("soft");
                        tireRatioSpinner.setTag("soft");
                        rimSizeSpinner.setTag("soft");

                        tireRangeSpinner.setSelection(1);
                        tireWidthSpinner.setSelection(1);
                        tireRatioSpinner.setSelection(1);
                        rimSizeSpinner.setSelection(1);
                    }

                    // OK is enabled only while a non-empty designation is selected.
                    okButton.setEnabled(true);
                }
                // Cleared so the next designation pick runs the full lookup unless its touch
                // handler tags it again.
                designationSpinner.setTag("");
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // On ACTION_DOWN the range list is reloaded with every filter except its own, so it offers
        // all ranges compatible with the other picks; returning false lets the spinner still
        // handle the touch.
        tireRangeSpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Marks that the selection following this touch comes from the user and should
                    // cascade.
                    pendingUpdate = true;
                    SpinnerAdapter adapter = tireRangeSpinner.getAdapter(); //Spinner has to use ArrayAdapter (not just adapter)
                    // Captured before the list is replaced so the same value can be found in the
                    // new list.
                    String currSelected = tireRangeSpinner.getSelectedItem().toString();
                    LookupRepository lookups = LookupRepository.getInstance();
                    lookups.loadFromDatabase(context, null, selections[1], selections[2], selections[3], selections[4]);
                    ((ArrayAdapter)adapter).clear();
                    ((ArrayAdapter)adapter).addAll(lookups.getRanges());
                    ((ArrayAdapter)adapter).notifyDataSetChanged();
                    // ArrayAdapter.getPosition returns -1 when the previous value is not in the
                    // reloaded list.
                    int posSelected = ((ArrayAdapter)adapter).getPosition(currSelected);
                    // Soft, so restoring the kept value does not cascade; the soft branch leaves
                    // pendingUpdate set for the user's real pick.
                    tireRangeSpinner.setTag("soft");
                    tireRangeSpinner.setSelection(posSelected);
                }
                return false;
            }
        });
        // Width touch: the same as range, but slot 1 is dropped from the filter.
        tireWidthSpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pendingUpdate = true;
                    SpinnerAdapter adapter = tireWidthSpinner.getAdapter(); //Spinner has to use ArrayAdapter (not just adapter)
                    String currSelected = tireWidthSpinner.getSelectedItem().toString();
                    LookupRepository lookups = LookupRepository.getInstance();
                    // Only the width filter is nulled, so the list shows widths that fit range,
                    // ratio, rim and designation.
                    lookups.loadFromDatabase(context, selections[0], null, selections[2], selections[3], selections[4]);
                    ((ArrayAdapter)adapter).clear();
                    ((ArrayAdapter)adapter).addAll(lookups.getWidths());
                    ((ArrayAdapter)adapter).notifyDataSetChanged();
                    int posSelected = ((ArrayAdapter)adapter).getPosition(currSelected);
                    tireWidthSpinner.setTag("soft");
                    // Restores the previous width position without starting a cascade.
                    tireWidthSpinner.setSelection(posSelected);
                }
                return false;
            }
        });
        // Ratio touch: slot 2 is dropped from the filter.
        tireRatioSpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pendingUpdate = true;
                    SpinnerAdapter adapter = tireRatioSpinner.getAdapter(); //Spinner has to use ArrayAdapter (not just adapter)
                    String currSelected = tireRatioSpinner.getSelectedItem().toString();
                    LookupRepository lookups = LookupRepository.getInstance();
                    lookups.loadFromDatabase(context, selections[0], selections[1], null, selections[3], selections[4]);
                    ((ArrayAdapter)adapter).clear();
                    ((ArrayAdapter)adapter).addAll(lookups.getRatios());
                    ((ArrayAdapter)adapter).notifyDataSetChanged();
                    int posSelected = ((ArrayAdapter)adapter).getPosition(currSelected);
                    tireRatioSpinner.setTag("soft");
                    // Soft restore of the previous ratio, with pendingUpdate still true for the
                    // next user pick.
                    tireRatioSpinner.setSelection(posSelected);
                }
                return false;
            }
        });
        // Rim touch: slot 3 is dropped from the filter.
        rimSizeSpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pendingUpdate = true;
                    SpinnerAdapter adapter = rimSizeSpinner.getAdapter(); //Spinner has to use ArrayAdapter (not just adapter)
                    String currSelected = rimSizeSpinner.getSelectedItem().toString();
                    LookupRepository lookups = LookupRepository.getInstance();
                    lookups.loadFromDatabase(context, selections[0], selections[1], selections[2], null, selections[4]);
                    ((ArrayAdapter)adapter).clear();
                    ((ArrayAdapter)adapter).addAll(lookups.getRims());
                    ((ArrayAdapter)adapter).notifyDataSetChanged();
                    int posSelected = ((ArrayAdapter)adapter).getPosition(currSelected);
                    rimSizeSpinner.setTag("soft");
                    // Soft restore of the previous rim position in the reloaded list.
                    rimSizeSpinner.setSelection(posSelected);
                }
                return false;
            }
        });

        // The designation touch reloads designations using the four dimension filters and no
        // designation filter. Unlike the dimension touches it does not set pendingUpdate, and it
        // tags soft only when the kept value lands at a different position.
        designationSpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    String currSelected;
                    int posChanged;
                    SpinnerAdapter adapter = designationSpinner.getAdapter(); //Spinner has to use ArrayAdapter (not just adapter)
                    currSelected = designationSpinner.getSelectedItem().toString();
                    // The old position is kept to detect whether the reloaded list moved the
                    // current designation.
                    posChanged = designationSpinner.getSelectedItemPosition();

                    LookupRepository lookups = LookupRepository.getInstance();
                    lookups.loadFromDatabase(context, selections[0], selections[1], selections[2], selections[3], null);
                    ((ArrayAdapter)adapter).clear();
                    ((ArrayAdapter)adapter).notifyDataSetChanged();
                    ((ArrayAdapter)adapter).addAll(lookups.getDesignations());
                    ((ArrayAdapter)adapter).notifyDataSetChanged();

                    int posSelected = ((ArrayAdapter)adapter).getPosition(currSelected);
                    // Example: a designation at position 3 that moves to 1 is tagged soft, so its
                    // listener only records it. If it stays at 3, the tag is empty and any
                    // selection event runs the full designation handling.
                    if (posChanged != posSelected) {
                        designationSpinner.setTag("soft");
                    }
                    else {
                        designationSpinner.setTag("");
                    }
                    designationSpinner.setSelection(posSelected);
                }
                return false;
            }
        });

        // The initial unfiltered load fills all five lists.
        LookupRepository lookups = LookupRepository.getInstance();
        lookups.loadFromDatabase(context, null, null, null, null, null);
        ArrayAdapter<String> spinnerArrayAdapter;

        // Any selection event fired while adapters are set finds pendingUpdate false, so the
        // dimension listeners only record their value.
        spinnerArrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, lookups.getRanges());
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tireRangeSpinner.setAdapter(spinnerArrayAdapter);

        spinnerArrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, lookups.getWidths());
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tireWidthSpinner.setAdapter(spinnerArrayAdapter);

        spinnerArrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, lookups.getRatios());
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tireRatioSpinner.setAdapter(spinnerArrayAdapter);

        spinnerArrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, lookups.getRims());
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rimSizeSpinner.setAdapter(spinnerArrayAdapter);

        spinnerArrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, lookups.getDesignations());
        // Designation entries use a multiline dropdown layout, unlike the four dimension spinners.
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_layout_multiline);
        designationSpinner.setAdapter(spinnerArrayAdapter);
    }
}
