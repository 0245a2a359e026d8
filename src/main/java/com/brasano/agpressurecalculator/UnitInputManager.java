package com.brasano.agpressurecalculator;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Manages input fields and unit conversions.
 */
public final class UnitInputManager {

	/** List that contains all EditText widgets that this manager handles. */
	List<CustomEditText> editTexts = new ArrayList<CustomEditText>();

	/** List that contains the values for each entry in the editTexts list. */
	List<Float> values = new ArrayList<Float>();

	/** List that contains the text contents for each entry in the editTexts list. */
	List<String> texts = new ArrayList<String>();

	/** List that contains the units for each entry in the editTexts list, such as mass or length. */
	List<String> units = new ArrayList<String>();

	/** List that contains the keys that each input uses when saved in SharedPreferences storage. */
	List<String> keys = new ArrayList<String>();



	/**
	 * Refreshes this UnitInputManager's displayed values using a specific measurement unit.
	 * @param mode The measurement unit to use. Possible values come from ProfileSelector.Mode.
	 */
	public final void refreshDisplay(final int mode) {

		// The five lists are parallel: index i in each belongs to the same field, so they must
		// only grow together through addInput.
		for (EditText et : editTexts) {

			final int index = editTexts.indexOf(et);
			float num = values.get(index);

			// Stored values stay in kilograms and metres; only the displayed text is converted.
			if (mode == ProfileSelector.Mode.SECOND) {
				// Kilograms to pounds.
				if (units.get(index).equals("mass")) {
					// Pounds = kilograms / 0.45359237, e.g. 100 kg is shown as 220.5.
					num = Double
							.valueOf(num / 0.45359237).floatValue();
				}
				// Meters to feet.
				if (units.get(index).equals("length")) {
					// Feet = metres × 3.28084, e.g. 2 m is shown as 6.6.
					num = Double
							.valueOf(num * 3.28084).floatValue();
				}
			}

			String number = "";
			// A value of exactly 0 leaves the field empty instead of showing 0.0.
			if (num != 0) {
				// Locale.US keeps the period as the decimal separator, so Float.parseFloat in
				// addInput can read the text back.
				number = String.format(Locale.US, "%.1f", num);
			}

			et.setText(number);
		}

	}



	/**
	 * Saves the contents of this UnitInputManager in the "InputFromValues" SharedPreferences storage.
	 * @param context The context used to access SharedPreferences.
	 */
	public final void saveValues(final Context context) {

		try {
			SharedPreferences settings = context.getSharedPreferences("InputFromValues", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			for (EditText et : editTexts) {

				final int index = editTexts.indexOf(et);
				final String key = keys.get(index);
				final float value = values.get(index);
				editor.putFloat(key, value);

			}

			editor.commit();
		} catch (Exception ex) {
		}

	}



	/**
	 * Updates the text and numeric values stored in this UnitInputManager for a specific EditText field.
	 * @param et The EditText field to update.
	 * @param value The numeric value to store for this EditText.
	 */
	public final void updateValue(final EditText et, final float value) {
		// indexOf returns the first match, so each field must be added only once.
		final int index = editTexts.indexOf(et);
		final String text = et.getText().toString();
		values.set(index, value);
		texts.set(index, text);
	}



	/**
	 * Adds an input to this UnitInputManager.
	 * @param et The EditText field to add to this UnitInputManager.
	 * @param unitType The unit this input represents, such as mass or length.
	 * @param key The key this input uses for SharedPreferences storage.
	 */
	public final void addInput(final EditText et, final String unitType, final String key) {
		// The cast throws ClassCastException unless the field is a CustomEditText.
		editTexts.add((CustomEditText) et);
		final String text = et.getText().toString();
		float value = 0;
		// Text that is not a number, including an empty field, leaves the value at 0.
		try {
			value = Float.parseFloat(text);
		} catch (Exception e) {
			e.printStackTrace();
		}

		values.add(value);
		texts.add(text);
		units.add(unitType);
		keys.add(key);
	}



	/** 
	 * Applies this UnitInputManager's unit symbols to the assigned EditText fields.
	 * @param selector The instance of ProfileSelector containing the measurement units to use for this UnitInputManager.
	 */
	public final void applyUnitSymbols(final ProfileSelector selector) {

		for (CustomEditText et : editTexts) {
			final int index = editTexts.indexOf(et);
			// Fields currently showing an error keep their present symbol.
			if (!et.hasError) {
				if (units.get(index).equals("mass")) {
					et.setUnitSymbol(selector.currentProfile.getWeightUnit());
				}
				if (units.get(index).equals("length")) {
					et.setUnitSymbol(selector.currentProfile.getLengthUnit());
				}
			}

		}

	}



}
