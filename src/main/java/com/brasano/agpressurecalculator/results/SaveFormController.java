/*
 * Drives a save form with brand and model spinners, matching free-text fields and an ID field, and
 * enables the save button only while all three texts are non-empty. Both constructors bind the
 * views and install input filters. They then fill the tractor library, either from storage or from
 * a document Uri, and load its brand and model lists into the spinners. Each spinner mirrors its
 * text field: picking an entry copies it into the field, and typing in the field resets the
 * spinner to its blank first entry. A 'soft' view tag marks a change made by code so the other
 * listener does not echo it back.
 */
package com.brasano.agpressurecalculator.results;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.brasano.agpressurecalculator.CustomSpinner;
import com.brasano.agpressurecalculator.R;

public final class SaveFormController implements TextWatcher {

    private Context context;
    private SaveFormView view;

    /**
     * Takes the names from app storage. bindViews must run before setupInputFilters and the
     * adapter setup, because both use the fields it assigns.
     */
    public SaveFormController(Context context, SaveFormView view) {
        this.view = view;
        this.context = context;
        bindViews();
        setupInputFilters();
        // load tractor brands & models
        TractorLibrary lib = TractorLibrary.getInstance();
        lib.loadFromStorage();
        // getBrandOptions always puts an empty entry at index 0, and the listeners treat that
        // entry as no brand chosen.
        ArrayAdapter<String> brandsAdapter = new ArrayAdapter<String>(this.context,
                android.R.layout.simple_spinner_item, lib.getBrandOptions());
        brandsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        brandSpinner.setAdapter(brandsAdapter);
        ArrayAdapter<String> modelsAdapter = new ArrayAdapter<String>(this.context,
                android.R.layout.simple_spinner_item, lib.getModelOptions());
        modelsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modelSpinner.setAdapter(modelsAdapter);
    }

    /**
     * Works like the other constructor, but the brand and model lists come from the documents
     * under importData.
     */
    public SaveFormController(Context context, SaveFormView view, Uri importData) {
        this.view = view;
        this.context = context;
        bindViews();
        setupInputFilters();
        // load tractor brands & models
        TractorLibrary lib = TractorLibrary.getInstance();
        lib.importFrom(this.context, importData);
        ArrayAdapter<String> brandsAdapter = new ArrayAdapter<String>(this.context,
                android.R.layout.simple_spinner_item, lib.getBrandOptions());
        brandsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        brandSpinner.setAdapter(brandsAdapter);
        ArrayAdapter<String> modelsAdapter = new ArrayAdapter<String>(this.context,
                android.R.layout.simple_spinner_item, lib.getModelOptions());
        modelsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modelSpinner.setAdapter(modelsAdapter);
    }

    Button saveButton;
    Button cancelButton;
    CustomSpinner brandSpinner;
    CustomSpinner modelSpinner;
    EditText newBrandEdit;
    EditText newModelEdit;
    private EditText idEdit;

    private void bindViews() {
        // Buttons
        saveButton = view.findViewById(R.id.btnOK);
        cancelButton = view.findViewById(R.id.btnCancel);
        // Spinners and fields
        brandSpinner = view.findViewById(R.id.spnBrand);
        // Tags start as '' because every listener calls getTag().equals(...), which would throw on
        // a null tag.
        brandSpinner.setTag("");
        modelSpinner = view.findViewById(R.id.spnModel);
        modelSpinner.setTag("");
        newBrandEdit = view.findViewById(R.id.etNewBrand);
        newBrandEdit.setTag("");
        newModelEdit = view.findViewById(R.id.etNewModel);
        newModelEdit.setTag("");

        idEdit = view.findViewById(R.id.etID);

        // The controller itself watches the ID field, and only its afterTextChanged does any work.
        idEdit.addTextChangedListener(this);
        newBrandEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A 'soft' tag means the spinner listener has just set this text, so the tag is
                // cleared and the spinner is left alone. Otherwise, a user edit with text marks
                // the spinner 'soft' and selects its blank entry, so the spinner's listener keeps
                // the typed text. Empty text returns early, so clearing the field leaves the
                // spinner unchanged.
                if (!newBrandEdit.getTag().equals("soft")) {
                    if (s == null || s.toString().length() == 0) {
                        return;
                    }
                    brandSpinner.setTag("soft");
                    brandSpinner.setSelection(0);
                } else {
                    newBrandEdit.setTag("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any of the three fields can change the result, so all three are rechecked on
                // every edit.
                saveButton.setEnabled(s != null && !hasEmptyField());
            }
        });
        newModelEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the same handshake as the brand field, applied to the model spinner.
                if (!newModelEdit.getTag().equals("soft")) {
                    if (s == null || s.toString().length() == 0) {
                        return;
                    }
                    modelSpinner.setTag("soft");
                    modelSpinner.setSelection(0);
                } else {
                    newModelEdit.setTag("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                saveButton.setEnabled(s != null && !hasEmptyField());
            }
        });
        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos,
                                       long id) {
                String s = parent.getItemAtPosition(pos).toString();
                // For example, choosing 'Brand' with the spinner tag '' sets the field tag to
                // 'soft'. setText then fires onTextChanged, which sees 'soft', resets the field
                // tag to '' and leaves the spinner alone. Choosing the blank entry clears the
                // field. When the spinner is itself 'soft', the selection came from the field's
                // watcher, so only the tag is cleared.
                if (!brandSpinner.getTag().equals("soft")) {
                    if (s.length() != 0) {
                        newBrandEdit.setTag("soft");
                        newBrandEdit.setText(s);
                        newBrandEdit.selectAll();
                        newBrandEdit.clearFocus();
                    } else {
                        newBrandEdit.getText().clear();
                    }
                } else {
                    brandSpinner.setTag("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos,
                                       long id) {

                String s = parent.getItemAtPosition(pos).toString();
                // Mirrors the brand handshake for models.
                if (!modelSpinner.getTag().equals("soft")) {
                    if (s.length() != 0) {
                        newModelEdit.setTag("soft");
                        newModelEdit.setText(s);
                        newModelEdit.selectAll();
                        newModelEdit.clearFocus();
                    } else {
                        newModelEdit.getText().clear();
                    }
                } else {
                    modelSpinner.setTag("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }
    /**
     * Each filter rejects a whole insertion by returning an empty replacement if any of its
     * characters fails the test; returning null keeps the input. Pasting 'M-5' into the model
     * field inserts nothing, while 'M5' is kept.
     */
    private void setupInputFilters() {
        InputFilter brandFilter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    // Brand text may contain letters only.
                    if (!Character.isLetter(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };

        InputFilter modelFilter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    // Model text may contain letters and digits.
                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
        InputFilter idFilter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                char currentChar;
                for (int i = start; i < end; i++) {
                    currentChar = source.charAt(i);
                    // The ID also allows '_'. TractorLibrary splits saved names on '_' to read
                    // brand and model, and the brand and model filters admit no '_'.
                    if (!Character.isLetterOrDigit(currentChar) && currentChar != '_') {
                        return "";
                    }
                }
                return null;
            }
        };
        // Every field is capped at 20 characters, and in each array the length filter runs after
        // the character filter.
        InputFilter maxLengthFilter = new InputFilter.LengthFilter(20);
        newBrandEdit.setFilters(new InputFilter[] { brandFilter,
                maxLengthFilter });
        newModelEdit.setFilters(new InputFilter[] { modelFilter,
                maxLengthFilter });
        idEdit.setFilters(new InputFilter[] { idFilter, maxLengthFilter });
    }
    public String getNewBrand() {
        return newBrandEdit.getText().toString();
    }
    public String getNewModel() {
        return newModelEdit.getText().toString();
    }
    public String getId() {
        return idEdit.getText().toString();
    }
    /**
     * Returns true when the brand, model or ID text is empty; this result gates the save button.
     */
    public boolean hasEmptyField() {
        return getNewBrand().length() == 0 || getNewModel().length() == 0
                || getId().length() == 0;
    }
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    /**
     * Fires for the ID field and enables save only when no field is empty.
     */
    public void afterTextChanged(Editable s) {
        saveButton.setEnabled(s != null && !hasEmptyField());
    }
}
