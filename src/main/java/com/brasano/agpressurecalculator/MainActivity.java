package com.brasano.agpressurecalculator;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import com.brasano.agpressurecalculator.AxleLoad.HitchType;
import com.brasano.agpressurecalculator.AxleLoad.TireConfig;
import com.brasano.agpressurecalculator.DataInputImageView.PointState;
import com.brasano.agpressurecalculator.validation.AnyValueValidator;
import com.brasano.agpressurecalculator.validation.LoadValidator;
import com.brasano.agpressurecalculator.validation.MinimumFactorValidator;
import com.brasano.agpressurecalculator.validation.PressureValidator;
import com.brasano.agpressurecalculator.validation.RangeValidator;
import com.brasano.agpressurecalculator.validation.RatioValidator;
import com.brasano.agpressurecalculator.camerameasure.CameraMeasureActivity;
import com.brasano.agpressurecalculator.database.DatabaseManager;
import com.brasano.agpressurecalculator.database.TireTypeQuery;
import com.brasano.agpressurecalculator.results.ResultsActivity;
import com.brasano.agpressurecalculator.utils.Triplet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class MainActivity extends BaseActivity 
	implements TextWatcher, View.OnFocusChangeListener, PointTouchListener {
	
	/**
	 * <p> Resource for storage permission</p>
	 */
	public static final String[] storagePermissions = new String[]{
		android.Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	
	/**
	 * <p> Resource for storage and camera permissions</p>
	 */
	public static final String[] requiredPermissions = new String[]{
		android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
		android.Manifest.permission.CAMERA
	};
	
	private LinearLayout rootLayout;
	private DataInputImageView tractorImageView;
	TextView 
		frontTireModelText,
		rearTireModelText;
	private View[] inputViews;
	private TextView 
		frontLoadInfoLabel,
		rearLoadInfoLabel,
		measureDistanceInfoLabel;
	private Button 
		calculateButton, 
		selectFrontTireButton, 
		selectRearTireButton;
	private CustomEditText 
		frontAxleLoadInput, 
		frontToolLoadInput,
		rearAxleLoadInput, 
		rearToolLoadInput, 
		frontDistanceInput, 
		rearDistanceInput, 
		wheelbaseInput;
	private boolean 
		frontToolEnabled = false,
		rearToolEnabled = false;
	private Switch 
		frontFittingSwitch,
		rearFittingSwitch;
	private AppCompatSpinner rearToolTypeSpinner;
	
	private UnitInputManager inputStore = null;
	private ProfileSelector units;
	private AxleLoad tractor = new AxleLoad();
	private MinimumFactorValidator axleLoadValidator = new MinimumFactorValidator();
	private RatioValidator implWeightValidator = new RatioValidator();
	private AnyValueValidator tireModelValidator = new AnyValueValidator();
	private PressureValidator 
		frontDistanceValidator = new PressureValidator(0.1, 4.0), 
		rearDistanceValidator = new PressureValidator(1.0, 6.0); 
	private LoadValidator wheelbaseValidator = new LoadValidator();
	
	/**
	 * <p>Path to the screenshot returned by the camera measurement</p>
	 */
	private String screenshotPath = "";

	//  dialogs
	AlertDialog messageDialog = null;
	AlertDialog tireSelectorDialog = null;
	
	private AlertDialog pendingDialog = null;
	

	/**
	 * <p> Returns actual state of an input element</p>
	 * @param	inputView		a TextView which represents the input
	 * @param	isInputValid	indicates whether user input is valid
	 * @return	the point state to show for the input
	 */
	private static PointState resolveInputState(View inputView, boolean isInputValid) {
		if (isInputValid) {
			return inputView.isFocused() ?
				PointState.ACTIVATED_HIGHLIGHTED :
				PointState.ACTIVATED;
		} else {
			// A focused invalid input is highlighted whatever its required flag; otherwise the
			// required tag picks between NOT_ACTIVATED and DISABLED. The tag is unboxed to
			// boolean, so every view passed here must carry input_tagkey_required, as onCreate
			// sets for all nine inputs.
			return inputView.isFocused() ? 
				PointState.NOT_ACTIVATED_HIGHLIGHTED :
				((boolean) inputView.getTag(R.string.input_tagkey_required))
					? PointState.NOT_ACTIVATED
					: PointState.DISABLED;
		}
	}

	
	/**
	 * <p>Converts the number in a speed key to the current units and replaces km/h with the current speed unit</p>
	 * @param	inString		the input string with a number followed by the units
	 * @return	String			the converted string, or "N/A" if it holds no number
	 */
	private String formatSpeedText(String inString) {
		StringBuilder sb = new StringBuilder();
		
		// extract string components
		String unitText = inString.replaceAll("\\d+", ""); // just the unit
		String val  = inString.replaceAll("\\D+", ""); // the value
		
		// unit conversion
		if (val.length() > 0) {

			// The value is scaled by speedFromMetric and printed rounded to a whole number, with
			// Locale.US fixing the digit format; with a factor of 1.0, "40 km/h" becomes "40"
			// followed by the unit part.
			sb.append(String.format(
					Locale.US, "%.0f", Float.parseFloat(val) * units.currentProfile.speedFromMetric));
			sb.append(" ");
			sb.append(unitText);
		} else {
			// A key with no digits at all is shown as N/A instead of a number.
			sb.append("N/A");
		}
		
		// The km/h unit is replaced by the profile speed unit only after formatting; keys without km/h
		// keep their unit text.
		String newText = sb.toString().replace("km/h", units.currentProfile.getSpeedUnit());
		
		return newText;
	}

	/**
	 * <p>Load the tire data from the database to the CalculationResult property</p>
	 * <p>Nothing is loaded if the description field of the CalculationResult is empty</p>
	 * @param	tire		the CalculationResult in which the tire data will be copied
	 */
	private void loadTireData(CalculationResult tire) {
		// Only a non-empty description is looked up. The table is replaced with a fresh map first,
		// so entries of a tire loaded earlier never mix with the new ones, and an unmatched
		// description leaves it empty.
		if(!tire.description.equals("")) {
			tire.table = new MultiValueMap<>();
			DatabaseManager dbManager = new DatabaseManager(getApplicationContext());
			String query = TireTypeQuery.buildQuery(null,null,null,null,tire.description);
			
			if (tire == null || tire.table == null) return;
				
			tire.table.entries.clear();
			
			SQLiteDatabase sdb = dbManager.helper.openDatabase();
			Cursor c = sdb.rawQuery(query, null);
			
			// validate input
			if (c.getCount() < 1) { c.close(); sdb.close(); return; }
			// The description must match exactly one tire row; zero or several matches return with
			// an empty table and the other fields of the spec unchanged.
			if (c.getCount() != 1) { c.close(); sdb.close(); return; }

			// move to first record
			c.moveToFirst();
			
			// pull the needed fields from the first query results row
			tire.range = c.getString(1);
			// Column positions are fixed: 1 range, 2 width, 3 ratio, 5 rim, 6 description and
			// 7 the name of the index table. The numeric columns are read as text and parsed, so a
			// non-numeric value throws NumberFormatException.
			tire.width = Float.parseFloat(c.getString(2));
			tire.ratio = c.getString(3);
			tire.rim = Float.parseFloat(c.getString(5));
			tire.description = c.getString(6);

			// get the name of the table with load pressure rows
			String queryInfo = "SELECT * FROM " + c.getString(7);
			
			// close the cursor since we are done with it
			c.close();
			
			// execute the query for table info
			c = sdb.rawQuery(queryInfo, null);
			
			// validate input
			if (c.getCount() < 1) { c.close(); sdb.close(); return; }

			// move to the first row
			c.moveToFirst();
			
			// Each index row names a load-pressure table in column 2; its rows are stored under
			// the key in column 1 of the index row, so index rows with the same key add to the
			// same entry list.
			do 
			{
				// get the table with load pressures
				query = "SELECT * FROM " + c.getString(2);
				Cursor loadQuery = sdb.rawQuery(query, null);
				
				// validate input
				if (loadQuery.getCount() < 1) { loadQuery.close(); c.close(); sdb.close(); return; }
				
				// move load pressure cursor to first row
				loadQuery.moveToFirst();
				// Columns 1 to 3 of every load-pressure row become one Triplet. An empty
				// load-pressure table returns at once, keeping only the entries collected from
				// earlier index rows.
				do {
					tire.table.addEntry(c.getString(1),
										new Triplet<>(
											loadQuery.getFloat(1),
											loadQuery.getFloat(2),
											loadQuery.getFloat(3)));
				} while (loadQuery.moveToNext());
				loadQuery.close();
			} while (c.moveToNext());
			
			c.close();
			sdb.close();
		} else { // blank description - empty tire model control
			return;
		}
	}
	
	
	//--------------------------------------------------
	// Implementation of TextWatcher and related
	//--------------------------------------------------
	
	/**
	 * <p> Adds text change watchers to all input elements.</p>
	 */
	private void addTextWatchers() {
		frontAxleLoadInput.addTextChangedListener(this);
		frontToolLoadInput.addTextChangedListener(this);
		frontTireModelText.addTextChangedListener(this);
		rearAxleLoadInput.addTextChangedListener(this);
		rearToolLoadInput.addTextChangedListener(this);
		rearTireModelText.addTextChangedListener(this);
		frontDistanceInput.addTextChangedListener(this);
		rearDistanceInput.addTextChangedListener(this);
		wheelbaseInput.addTextChangedListener(this);
	}
	
	/**
	 * <p> Removes text change watchers from all input elements.</p>
	 */
	private void removeTextWatchers() {
		frontAxleLoadInput.removeTextChangedListener(this);
		frontToolLoadInput.removeTextChangedListener(this);
		frontTireModelText.removeTextChangedListener(this);
		rearAxleLoadInput.removeTextChangedListener(this);
		rearToolLoadInput.removeTextChangedListener(this);
		rearTireModelText.removeTextChangedListener(this);
		frontDistanceInput.removeTextChangedListener(this);
		rearDistanceInput.removeTextChangedListener(this);
		wheelbaseInput.removeTextChangedListener(this);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Watchers are detached while states are updated because updateInputStates resets inputs
		// and stored values. Text changes made there would otherwise call back into this method
		// again. They are attached again afterwards so user typing is still tracked.
		removeTextWatchers();
		updateInputStates();
		addTextWatchers();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// NOP
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// NOP
	}
	
	
	//--------------------------------------------------
	// User input processing
	//--------------------------------------------------

	/**
	 * <p>Clears focus from the view that currently has focus</p>
	 */
	private void clearCurrentFocus() {
		View newFocus = getCurrentFocus();
		
		if (newFocus != null) {
			hideKeyboard();
			// Clearing focus fires onFocusChange on the focused input, which validates all inputs
			// and stores the converted value of the field being left.
			newFocus.clearFocus();
			
		}
	}

	/**
	 * Enables or disables the distance inputs depending on whether the tool loads were entered,
	 * and updates which inputs are required
	 */
	@SuppressWarnings("ConstantConditions")
	private void updateInputStates() {
		final int req=R.string.input_tagkey_required;
		// front tool load
		if(!frontToolLoadInput.isFilled()) {
			// Without a front tool load the front distance is not required, is cleared, has its
			// stored value set to 0 and cannot take focus; a click on it shows the hint from
			// toolHintClickListener.
			frontToolLoadInput.setTag(req,false);
			frontToolEnabled = false;
			frontDistanceInput.reset();
			inputStore.updateValue(frontDistanceInput, 0.0f);
			frontDistanceInput.setFocusable(false);
			frontDistanceInput.setFocusableInTouchMode(false);
			frontDistanceInput.setOnClickListener(toolHintClickListener);
			frontDistanceInput.setTag(req, false);
		} else {
			frontToolLoadInput.setTag(req,true);
			frontToolEnabled = true;
			frontDistanceInput.setFocusable(true);
			frontDistanceInput.setFocusableInTouchMode(true);
			frontDistanceInput.setOnClickListener(null);
			frontDistanceInput.setTag(req, true);
		}
		
		// rear tool load
		if(!rearToolLoadInput.isFilled() || (tractor.hitchType == HitchType.TRAILER)) {
			// The rear tool counts as disabled when its load is empty or when the hitch is a
			// trailer, so a trailer never makes the rear distance required even with a load
			// entered.
			rearToolLoadInput.setTag(req,false);
			rearToolEnabled = false;
			rearDistanceInput.reset();
			inputStore.updateValue(rearDistanceInput, 0.0f);
			rearDistanceInput.setFocusable(false);
			rearDistanceInput.setFocusableInTouchMode(false);
			rearDistanceInput.setOnClickListener(toolHintClickListener);
			rearDistanceInput.setTag(req, false);
		} else {
			rearToolLoadInput.setTag(req,true);
			rearToolEnabled = true;
			rearDistanceInput.setFocusable(true);
			rearDistanceInput.setFocusableInTouchMode(true);
			rearDistanceInput.setOnClickListener(null);
			rearDistanceInput.setTag(req, true);
		}
		
		// wheelbase
		if(frontToolEnabled || rearToolEnabled) {
			// The wheelbase is required as soon as either tool is enabled, and is cleared and
			// zeroed only when both are off.
			wheelbaseInput.setFocusable(true);
			wheelbaseInput.setFocusableInTouchMode(true);
			wheelbaseInput.setOnClickListener(null);
			wheelbaseInput.setTag(req, true);
		} else {
			wheelbaseInput.reset();
			inputStore.updateValue(wheelbaseInput, 0.0f);
			wheelbaseInput.setFocusable(false);
			wheelbaseInput.setFocusableInTouchMode(false);
			wheelbaseInput.setOnClickListener(toolHintClickListener);
			wheelbaseInput.setTag(req, false);
		}

		// The button state depends on the required flags set above, so this must stay after them.
		calculateButton.setEnabled(this.allInputsValid());
		
		inputStore.applyUnitSymbols(units);
	}
	
	
	/**
	 *  <p> Sets range hints for all inputs.</p>
	 */
	private void updateHints() {
		String hintFormatString = getString(R.string.range_hint);
		
		// Each hint gets four arguments: the lower bound scaled for the current profile, a dash,
		// the upper bound and an empty string, so range_hint must take them in that order. The
		// bounds change with the unit system, so this runs again after every unit change.
		frontDistanceInput.setHint(String.format(
			Locale.US,
			hintFormatString,
			frontDistanceValidator.scaleLower(units.currentProfile), "-",
			frontDistanceValidator.scaleUpper(units.currentProfile), ""));

		rearDistanceInput.setHint(String.format(
			Locale.US,
			hintFormatString,
			rearDistanceValidator.scaleLower(units.currentProfile), "-",
			rearDistanceValidator.scaleUpper(units.currentProfile), ""));

		wheelbaseInput.setHint(String.format(
			Locale.US,
            hintFormatString,
			wheelbaseValidator.scaleLower(units.currentProfile), "-",
			wheelbaseValidator.scaleUpper(units.currentProfile), ""));
	}
	
	/**
	 * <p>Hides the system keyboard</p>
	 * <p>Any exception, e.g. when no view has focus, is ignored</p>
	 */
	private void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus() returns null when no view has focus; the resulting exception is
			// swallowed here.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch(Exception ignored) {}
	}
	
	/**
	 * Saves the model to the tractor_info preferences; any exception is swallowed so saving never
	 * interrupts the caller.
	 */
	private void saveTractorPrefs() {
		try {
			// The model is refreshed from the inputs first so what is saved matches the screen,
			// not the last calculation.
			readInputsIntoModel();
			
			SharedPreferences prefs = getSharedPreferences("tractor_info", MODE_PRIVATE);
			Editor prefsEdit = prefs.edit();
			
			AxleLoad model = tractor;
			
			// front
			prefsEdit.putFloat(getString(R.string.prefs_front_axle_load), model.frontAxleLoad);
			prefsEdit.putFloat(getString(R.string.prefs_front_tool_load), model.frontToolLoad);
			// Enums are stored by ordinal and onResume reads them back with values()[...].
			// Reordering TireConfig or HitchType changes the meaning of saved data, and an ordinal
			// out of range makes onResume skip the remaining fields.
			prefsEdit.putInt(getString(R.string.prefs_front_axle_conf), model.getFrontTireType().ordinal());
			prefsEdit.putString(getString(R.string.prefs_front_tire_type), model.frontSpec.description);
			
			// rear
			prefsEdit.putFloat(getString(R.string.prefs_rear_axle_load), model.rearAxleLoad);
			prefsEdit.putInt(getString(R.string.prefs_rear_tool_type), model.hitchType.ordinal());
			prefsEdit.putFloat(getString(R.string.prefs_rear_tool_load), model.rearToolLoad);
			prefsEdit.putInt(getString(R.string.prefs_rear_axle_conf), model.getRearTireType().ordinal());
			prefsEdit.putString(getString(R.string.prefs_rear_tire_type), model.rearSpec.description);
			
			// distances
			prefsEdit.putFloat(getString(R.string.prefs_f_distance), model.frontToolDistance);
			prefsEdit.putFloat(getString(R.string.prefs_r_distance), model.rearToolDistance);
			prefsEdit.putFloat(getString(R.string.prefs_w_distance), model.wheelbase);
			
			// commit() writes synchronously; an exception before it means nothing from this call
			// is saved.
			prefsEdit.commit();
		} catch (Exception ignored) {}
	}
	
	/**
	 * <p>Reads data from inputs into the model object, converting everything to metric units</p>
	 * <p>This method assumes the units selector (this.units) is valid</p>
	 */
	private void readInputsIntoModel() {
		
		// front axle load
		String rawString = frontAxleLoadInput.getText().toString();
		// An empty input or one flagged with an error becomes 0 in the model. Loads are multiplied
		// by weightToMetric, and the distances and wheelbase by lengthToMetric.
		if (rawString.length() > 0 && !frontAxleLoadInput.hasError)
			tractor.frontAxleLoad = (float) (units.currentProfile.weightToMetric * Float.parseFloat(rawString));
		else
			tractor.frontAxleLoad = 0;

		// front tool load
		rawString = frontToolLoadInput.getText().toString();
		if (rawString.length() > 0 && !frontToolLoadInput.hasError)
			tractor.frontToolLoad = (float) (units.currentProfile.weightToMetric * Float.parseFloat(rawString));
		else
			tractor.frontToolLoad = 0;

		// front distance
		rawString = frontDistanceInput.getText().toString();
		if (rawString.length() > 0 && !frontDistanceInput.hasError)
			tractor.frontToolDistance = (float) (units.currentProfile.lengthToMetric * Float.parseFloat(rawString));
		else
			tractor.frontToolDistance = 0;

		// rear axle load
		rawString = rearAxleLoadInput.getText().toString();
		if (rawString.length() > 0 && !rearAxleLoadInput.hasError)
			tractor.rearAxleLoad = (float) units.currentProfile.weightToMetric * Float.parseFloat(rawString);
		else
			tractor.rearAxleLoad = 0;

		// rear tool load
		rawString = rearToolLoadInput.getText().toString();
		if (rawString.length() > 0 && !rearToolLoadInput.hasError)
			tractor.rearToolLoad = (float) (units.currentProfile.weightToMetric * Float.parseFloat(rawString));
		else
			tractor.rearToolLoad = 0;

		// rear distance
		rawString = rearDistanceInput.getText().toString();
		if (rawString.length() > 0 && !rearDistanceInput.hasError)
			tractor.rearToolDistance = (float) (units.currentProfile.lengthToMetric * Float.parseFloat(rawString));
		else
			tractor.rearToolDistance = 0;

		// wheelbase
		rawString = wheelbaseInput.getText().toString();
		if (rawString.length() > 0 && !wheelbaseInput.hasError)
			tractor.wheelbase = (float) (units.currentProfile.lengthToMetric * Float.parseFloat(rawString));
		else
			tractor.wheelbase = 0;

		// front tire model
		rawString = frontTireModelText.getText().toString();
		if (rawString.length() > 0)
			tractor.frontSpec.description = rawString;
		else
			tractor.frontSpec.description = "";

		// rear tire model
		rawString = rearTireModelText.getText().toString();
		if (rawString.length() > 0)
			tractor.rearSpec.description = rawString;
		else
			tractor.rearSpec.description = "";

		// front tire fitting (dual or not)
		tractor.setFrontTireType(this.frontFittingSwitch.isChecked() ? TireConfig.DUAL : TireConfig.SINGLE);

		// rear tire fitting (dual or not)
		tractor.setRearTireType(this.rearFittingSwitch.isChecked() ? TireConfig.DUAL : TireConfig.SINGLE);

		// rear tool
		tractor.setHitchType(HitchType.values()[rearToolTypeSpinner.getSelectedItemPosition()]);
		
		// Each call queries the database again for both tires and replaces their tables.
		loadTireData(tractor.frontSpec);
		loadTireData(tractor.rearSpec);
	}
	
	/**
	 * <p>Writes data from the model into inputs, converting it to the currently displayed units</p>
	 * <p>This method assumes the model is valid (i.e. all numeric inputs can be converted to float)</p>
	 */
	private void writeModelToInputs() {
		
		// front axle load
		if (tractor.hasFrontAxleLoad()) {
			// Only values the model reports are written; an absent value leaves the input's
			// current text. Loads are shown multiplied by weightFromMetric and distances by
			// lengthFromMetric.
			frontAxleLoadInput.setText("" + (tractor.frontAxleLoad * units.currentProfile.weightFromMetric));
		}
		// front tool load
		if (tractor.hasFrontToolLoad()) {
			frontToolLoadInput.setText("" + (tractor.frontToolLoad * units.currentProfile.weightFromMetric));
		}
		// front tire model
		frontTireModelText.setText(tractor.frontSpec.description);
		
		// front distance
		if (tractor.hasFrontToolLoadAndDistance()) {
			frontDistanceInput.setText("" + (tractor.frontToolDistance * units.currentProfile.lengthFromMetric));
		}
		// rear axle load
		if (tractor.hasRearAxleLoad()) {
			rearAxleLoadInput.setText("" + (tractor.rearAxleLoad * units.currentProfile.weightFromMetric));
		}
		// rear tool load
		if (tractor.hasRearToolLoad()) {
			rearToolLoadInput.setText("" + (tractor.rearToolLoad * units.currentProfile.weightFromMetric));
		}

		// rear tire model
		rearTireModelText.setText(tractor.rearSpec.description);
		
		// rear distance
		if (tractor.hasRearToolLoadAndDistance()) {
			rearDistanceInput.setText("" + (tractor.rearToolDistance * units.currentProfile.lengthFromMetric));
		}
		
		// wheelbase
		if (tractor.hasWheelbase()) {
			wheelbaseInput.setText("" + (tractor.wheelbase * units.currentProfile.lengthFromMetric));
		}
		
		// front tire fitting
		frontFittingSwitch.setChecked(tractor.getFrontTireType() != TireConfig.SINGLE);

		// rear tire fitting
		rearFittingSwitch.setChecked(tractor.getRearTireType() != TireConfig.SINGLE);
		
		// rear tool type
		rearToolTypeSpinner.setSelection(tractor.hitchType.ordinal());
	}
	
	/**
	 * <p>Saves the current tractor data and unit preferences into shared preferences</p>
	 */
	private void saveAllPrefs() {
		// save tractor
		saveTractorPrefs();
		
		// save unit selection 
		try {
			SharedPreferences prefs = getSharedPreferences("main_prefs", MODE_PRIVATE);
			Editor prefsEdit = prefs.edit();
			// The unit mode is stored one below getMode(), and onResume uses the stored number
			// directly as an index into ProfileSelector.Mode.values().
			prefsEdit.putInt(getString(R.string.prefs_units), units.getMode() - 1);
			prefsEdit.commit();
		} catch (Exception ignored) {}

		// save inputs
		inputStore.saveValues(this);
	}
	
	/**
	 * <p>Validates all inputs, highlighting the invalid ones and graying out the empty ones</p>
	 */
	final void validateInputs() {
		PointState pointState;
		
		// The loop index is the point index on the tractor image.
		for (int inputIndex = 0; inputIndex < inputViews.length; inputIndex++) {
			View currentInput = inputViews[inputIndex];
			// Only inputs registered with inputStore have a unit index; the tire model texts give
			// -1 and take the plain branch below.
			int unitIndex = inputStore.editTexts.indexOf(currentInput);
			boolean isInputValid = false;

			RangeValidator validator = (RangeValidator) currentInput
				.getTag(R.string.input_tagkey_validator);
			
			if (currentInput instanceof CustomEditText && unitIndex >= 0) {// EditText fields
				String inputString = ((TextView) currentInput).getText().toString();
				CustomEditText input = (CustomEditText) currentInput;
				// The first pass, with the flag true, decides the error marker; a failing input
				// shows the out-of-range warning and its stored value is set to 0.
				isInputValid = !input.hasError && (validator != null) && validator.validate(inputString, units.currentProfile, true);
				
				if (!isInputValid) {   // if original validation fails
					input.setError(
						true,
						String.format(
							getString(R.string.validator_out_of_range_message_no_values)
						),
						getResources().getDrawable(R.drawable.ic_action_warning)
					);
					inputStore.updateValue(((EditText) currentInput), 0.0f);
				} else {
					input.setError(false, "", null);
				}
				
				// The second pass, with the flag false, decides the point state; an input with an
				// error is always shown as invalid.
				if (!input.hasError && validator != null) {
					isInputValid = validator.validate(inputString, units.currentProfile, false);   // not the first/original validation
				} else {
					isInputValid = false;
				}
			} else {
				String text = ((TextView) currentInput).getText().toString();
				isInputValid = (validator != null) && validator.validate(text, units.currentProfile, false);
			}
			
			pointState = resolveInputState(currentInput, isInputValid);
			tractorImageView.setStateAt(inputIndex, pointState);
		}

		// One invalidate after all states are set, so the image redraws once.
		tractorImageView.invalidate();
	}
	
	/**
	 * <p>Checks if all inputs are valid</p>
	 * @return	true if all inputs are valid, false if at least one is invalid
	 */
	private boolean allInputsValid() {
		
		for (int inputIndex = 0; inputIndex < this.inputViews.length; inputIndex++) {
			View currentInput = inputViews[inputIndex];
			
			if (currentInput != null) {
				
				// An input flagged with an error fails the check even when it is optional.
				if ((currentInput instanceof CustomEditText) &&
					((CustomEditText) currentInput).hasError) {
					return false;
				}
				
				// The required tag is unboxed, so every entry in inputViews must carry it; an
				// empty required input fails, an empty optional one passes.
				boolean inputRequired = (boolean) 
					currentInput.getTag(R.string.input_tagkey_required);
				
				if (inputRequired && ((TextView) currentInput).getText().length() == 0) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	// end User input processing
	// ----------------------------------------------------------------------------
	
	
	//--------------------------------------------------
	// Implementation of PointTouchListener
	//--------------------------------------------------

	/**
	 * Listener for toolHintClickListener
	 */
	private View.OnClickListener toolHintClickListener = new View.OnClickListener() {

		/**
		 * <p>onClick listener to notify about missing data necessary to enable an input</p>
		 * @param view TextView containing the notification
		 */
		@Override
		public void onClick(View view) {
			Context context;
			int notificationText;

			clearCurrentFocus();

			// Only the three distance inputs get this listener, and only while disabled; other ids
			// do nothing.
			switch (view.getId()) {

				case R.id.etFDistance:
					context = getApplicationContext();
					notificationText = R.string.enter_front_tool_load_message;
					break;
				case R.id.etRDistance:
					// With a trailer the rear distance is not used, so the toast says so instead
					// of asking for a rear tool load.
					if (tractor.hitchType != HitchType.TRAILER) { // tractor and implement
						context = getApplicationContext();
						notificationText = R.string.enter_rear_tool_load_message;
					} else {			// tractor, trailer and tool
						context = getApplicationContext();
						notificationText = R.string.trailer_tool_distance_not_used_message;
					}
					break;
				case R.id.etWheelbase:
					//  enter tool load message
					context = getApplicationContext();
					notificationText = R.string.enter_tool_loads_message;
					break;
				default: return;
			}

			Toast.makeText(
				context,
				notificationText,
				Toast.LENGTH_SHORT
			).show();
		}
	};

	/**
	 * OnClick for implementHintClickListener
	 */
	private View.OnClickListener implementHintClickListener = new View.OnClickListener() {

		/**
		 * <p>onClick to notify about the fact trailer load is not used</p>
		 * @param v View containing the notification
		 */
		@Override
		public void onClick(View v) {
			clearCurrentFocus();
			// display trailer tool load not used message
			if (v.getId() == R.id.etRearImplWeight ) {
				Toast.makeText(
					getApplicationContext(),
					R.string.trailer_tool_load_not_used_message,
					Toast.LENGTH_SHORT
				).show();
			}
		}
	};

	/**
	 * <p>responds to touches on image view points by focussing associated input and displaying keyboard</p>
	 * @param pointIndex		point index
	 */
	@Override
	public void onPointTouched (int pointIndex) {
		View view = null;
		PointState pointState = PointState.DISABLED;
		
		// Indices outside the state list are treated as DISABLED.
		if ((pointIndex >= 0) && (pointIndex < tractorImageView.getStates().size())) {
			pointState = tractorImageView.getStates().get(pointIndex);
		}

		// Case numbers follow the inputViews order set in onCreate.
		switch (pointIndex) {
			case 0: view = frontAxleLoadInput; break;
			case 1: view = frontToolLoadInput; break;
			case 2: view = selectFrontTireButton; break;
			case 3: view = rearAxleLoadInput;  break;
			case 4: view = rearToolLoadInput; break;
			case 5: view = selectRearTireButton; break;
			case 6: view = frontDistanceInput; break;
			case 7: view = rearDistanceInput; break;
			case 8: view = wheelbaseInput; break;
		}
		
		if (view != null) {
			view.requestFocus();
			
			if (view instanceof EditText) {
				// The keyboard opens only for points not yet valid; performClick on a disabled
				// distance input runs toolHintClickListener and shows its hint.
				if ((pointState == PointState.NOT_ACTIVATED) 
					|| (pointState == PointState.NOT_ACTIVATED_HIGHLIGHTED)
					|| (pointState == PointState.DISABLED)) {
					
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
					view.performClick();
				}
			} else if (view instanceof Button) {
				// The tire buttons open the selector as a direct click would; onSelect picks front
				// or rear by the button id.
				this.onSelect(view);
			}
		}
	}


	//--------------------------------------------------
	// Implementation of AppCompatActivity
	//--------------------------------------------------

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK for request 2000 closes this activity.
		if (requestCode == 2000) {
			if (resultCode != RESULT_OK){
				finish();
			}
		} 	else {
			if (resultCode == RESULT_OK) {
				double[] results = data.getDoubleArrayExtra(getString(
					R.string.measure_results_key
				));
				
				// Without a result array the screenshot path and inputs stay unchanged.
				if (results == null) return;
				
				// Store screenshot path for the results screen
				screenshotPath = data.
					getStringExtra(getString(R.string.measure_screenshot_key));


				// Request codes are chosen in onCameraMeasure from the enabled rulers. Result
				// index 0 is the front distance, 1 the wheelbase and 2 the rear distance, each
				// shown multiplied by lengthFromMetric. Inputs are reset before their new text is set.
				if (requestCode == 1002) {
					// front and rear rulers
					frontDistanceInput.reset();
					wheelbaseInput.reset();
					rearDistanceInput.reset();

					frontDistanceInput.setText(""+results[0]*units.currentProfile.lengthFromMetric);
					wheelbaseInput.setText(""+results[1]*units.currentProfile.lengthFromMetric);
					rearDistanceInput.setText(""+results[2]*units.currentProfile.lengthFromMetric);

				} else if (requestCode == 1000) {
					// front ruler only
					frontDistanceInput.reset();
					wheelbaseInput.reset();
					frontDistanceInput.setText(""+results[0]*units.currentProfile.lengthFromMetric);
					wheelbaseInput.setText(""+results[1]*units.currentProfile.lengthFromMetric);
				} else if (requestCode == 1001) {
					// rear ruler only
					wheelbaseInput.reset();
					rearDistanceInput.reset();
					wheelbaseInput.setText(""+results[1]*units.currentProfile.lengthFromMetric);
					rearDistanceInput.setText(""+results[2]*units.currentProfile.lengthFromMetric);
				} else if (requestCode == 1003) {
					// no ruler
					wheelbaseInput.reset();
					wheelbaseInput.setText(""+results[1]*units.currentProfile.lengthFromMetric);

				}

				// The model is read from the new texts before the stored values are overwritten.
				readInputsIntoModel();

				// All three stored values are taken from the raw results whatever the request
				// code, so the array must always hold at least three entries, even when a ruler
				// was not used.
				inputStore.updateValue( frontDistanceInput, (float)results[0]);
				inputStore.updateValue( wheelbaseInput, (float)results[1]);
				inputStore.updateValue( rearDistanceInput, (float)results[2]);

				// The new measurements are saved at once rather than at onPause.
				saveAllPrefs();
			}
		}
	}

	/**
	 * <p>Calculates the pressures when the calculate button is pressed</p>
	 * <p>If inputs are not valid shows an appropriate warning message</p>
	 * <p>If no results are found for at least one axle (rear or front) shows an error message</p>
	 * @param v The View the reached onCalculatePressure
	 */
	@SuppressWarnings("ConstantConditions")
	public void onCalculatePressure(View v) {
		// Clearing focus first makes onFocusChange store the value of the field being left before
		// validity is checked.
		clearCurrentFocus();
		clearCurrentFocus();
		
		// results
		MultiValueMap<String, Float> 
			frontPressures = null,
			rearPressures = null;

		// update enabled status for the calc button
		boolean inputsValid = allInputsValid();
		calculateButton.setEnabled(inputsValid);
		
		// check for invalid inputs
		if(!inputsValid) {
			Toast.makeText(
				getApplicationContext(),
				getString(R.string.make_sure_all_inputs_are_valid),
				Toast.LENGTH_SHORT
			).show();
			
			return;
		}

		// read inputs and fill the model object, converting everything to a standard unit system
		readInputsIntoModel();

		// perform searches
		if (tractor.frontSpec.hasEntries() && tractor.hasFrontAxleLoad()) {
			// A search runs only when the tire has table entries and the axle has a load;
			// otherwise the result stays null and counts as no match.
			frontPressures = TableFilter.filterEntries(
					tractor.frontSpec.table,
					tractor.getFrontLoadPerTire(),
					tractor.getFrontTireType()
			);
		}
		if (tractor.rearSpec.hasEntries() && tractor.hasRearAxleLoad()) {
			rearPressures = TableFilter.filterEntries(
					tractor.rearSpec.table,
					tractor.getRearLoadPerTire(),
					tractor.getRearTireType()
			);
		}
		
		// ==================================================
		
		// generate error message if needed

		// reference strings for error message generation
		String
			axleName = getString(R.string.front_axle_title) + " & " + getString(R.string.rear_axle_title),
			reduceLoadMessage = getString(R.string.reduce_load_message),
			unitLabel, tireFitting;

		// These are true when the search returned entries; the results screen opens only when both
		// are true, and the message branch handles each axle for which it is false.
		boolean frontLoadSpecFound = frontPressures != null && frontPressures.hasEntries();
		boolean rearLoadSpecFound = rearPressures != null && rearPressures.hasEntries();

		String message = "";
		Spanned infoTextContent;
		
		if (frontLoadSpecFound && rearLoadSpecFound) {
			
		// =========================================================
			
		// go to front and rear pressures page       
	    	Intent showResultsIntent = new Intent(this, ResultsActivity.class);
	    	
	    	// display tires 
	    	showResultsIntent.putExtra(
	    		getString(R.string.intent_front_tire_model),
	    		this.tractor.frontSpec.description
	    	);
	    	
	    	showResultsIntent.putExtra(
	    		getString(R.string.intent_rear_tire_model),
	    		this.tractor.rearSpec.description
	    	);
	    	
	    	// display load per tire
	    	showResultsIntent.putExtra(
	    		getString(R.string.intent_front_tire_load),
	    		String.format(
					Locale.US,
					"%.1f %s", 
					tractor.getFrontLoadPerTire() * units.currentProfile.weightFromMetric,
					units.currentProfile.getWeightUnit() 
				)
	    	);
	    	
	    	showResultsIntent.putExtra(
    			getString(R.string.intent_rear_tire_load),
	    		String.format(
					Locale.US,
					"%.1f %s", 
					tractor.getRearLoadPerTire() * units.currentProfile.weightFromMetric,
					units.currentProfile.getWeightUnit()
				)
    		);
	    	
	    	// display tire configuration
	    	showResultsIntent.putExtra(
    			getString(R.string.intent_front_axle_conf),
	    		tractor.getFrontTireType().ordinal()
    		);
	    	showResultsIntent.putExtra(
    			getString(R.string.intent_rear_axle_conf),
	    		tractor.getRearTireType().ordinal()
    		);
	    	
	    	// display axle load
	    	
			showResultsIntent.putExtra(
				getString(R.string.intent_front_axle_load),
				String.format(
					Locale.US,
					"%.1f %s",
						tractor.frontAxleLoad * units.currentProfile.weightFromMetric,
					units.currentProfile.getWeightUnit()
				)
			);

			showResultsIntent.putExtra(
				getString(R.string.intent_rear_axle_load),
				String.format(
					Locale.US,
					"%.1f %s",
					tractor.rearAxleLoad * units.currentProfile.weightFromMetric,
					units.currentProfile.getWeightUnit()
				)
			);
	    	    	
	    	// display tool load if front tool was selected
	    	if (!frontToolEnabled)  {	   		
	    		// A disabled front tool is shown as "---" for both load and distance.
	    		showResultsIntent.putExtra(
	    			getString(R.string.intent_front_tool_load),
	    			"---"
	    		);
	    		showResultsIntent.putExtra(
    				getString(R.string.intent_front_tool_distance),
    				"---"
    			);
	    	} else {
	    		showResultsIntent.putExtra(
	    			getString(R.string.intent_front_tool_load),
	    			String.format(
						Locale.US,
						"%.1f %s", 
						tractor.frontToolLoad * units.currentProfile.weightFromMetric,
						units.currentProfile.getWeightUnit() 
					)
	    		);
				
	    		showResultsIntent.putExtra(
	    			getString(R.string.intent_front_tool_distance),
	    			String.format(
							Locale.US,
							"%.1f %s",
							tractor.frontToolDistance * units.currentProfile.lengthFromMetric,
							units.currentProfile.getLengthUnit()
					)
	    		);
	    	}
	    	
	    	// display the rear tool type (trailer or implement)
	    	showResultsIntent.putExtra(
	    		getString(R.string.intent_rear_tool_type),
	    		tractor.hitchType.ordinal()
	    	);
						
	    	// display tool load if rear tool was selected,
	    	// or a hint for trailer if a rear tool load was entered
	    	if (tractor.hitchType == HitchType.IMPLEMENT) {
				// For an implement, load and distance are shown only when the rear tool is
				// enabled.
				if (rearToolEnabled) {
					showResultsIntent.putExtra(
							getString(R.string.intent_rear_tool_load),
							String.format(
									Locale.US,
									"%.1f %s",
									tractor.rearToolLoad * units.currentProfile.weightFromMetric,
									units.currentProfile.getWeightUnit()
							)
					);
					showResultsIntent.putExtra(
							getString(R.string.intent_rear_tool_distance),
							String.format(
									Locale.US,
									"%.1f %s",
									tractor.rearToolDistance * units.currentProfile.lengthFromMetric,
									units.currentProfile.getLengthUnit()
							)
					);
				} else {
					showResultsIntent.putExtra(
							getString(R.string.intent_rear_tool_load),
							"---"
					);
					showResultsIntent.putExtra(
							getString(R.string.intent_rear_tool_distance),
							"---"
					);
				}
			} else { // tractor and trailer and a rear tool
				// With a trailer an entered rear tool load is shown through the
				// result_view_trailer_hint format, which must take a number and a unit; the rear
				// distance is always "---".
				if (rearToolLoadInput.getText().length() > 0) {
					showResultsIntent.putExtra(
							getString(R.string.intent_rear_tool_load),
							String.format(
									Locale.US,
									getString(R.string.result_view_trailer_hint),
									tractor.rearToolLoad * units.currentProfile.weightFromMetric,
									units.currentProfile.getWeightUnit()
							)
					);
				} else {
					showResultsIntent.putExtra(
							getString(R.string.intent_rear_tool_load),
							"---"
					);
				}
				showResultsIntent.putExtra(
						getString(R.string.intent_rear_tool_distance),
						"---"
				);
			}


	    	// display distance
	    	if(!frontToolEnabled && !rearToolEnabled) {
	    		// The wheelbase is shown only when a tool was enabled, matching when it is
	    		// required.
	    		showResultsIntent.putExtra(
	    			getString(R.string.intent_wheelbase_distance),
	    			"---"
	    		);
	    	} else {
	    		showResultsIntent.putExtra(
		    		getString(R.string.intent_wheelbase_distance),
					String.format(
							Locale.US,
							"%.1f %s",
							tractor.wheelbase * units.currentProfile.lengthFromMetric,
							units.currentProfile.getLengthUnit()
					)
	    		);
	    	}

	    	// display screenshot path
	    	showResultsIntent.putExtra(
	    		getString(R.string.measure_screenshot_key),
	    		this.screenshotPath
	    	);
	    	
	    	// copy the front spec values into a sorted map
	    	Map<String, List<Triplet<Float, Float, Float>>> 
	    	filteredFrontPressures = new TreeMap<String, List<Triplet<Float, Float, Float>>>(
				frontPressures.entries
			);
	    	
	    	// iterate and place of inflation pressures
	    	String key;
			// frontPressures is non-null here because both flags were true. Keys are reformatted
			// by formatSpeedText, so two keys giving the same text keep only the later value.
			Map<String, String> frontPressureMap = new HashMap<String, String>();
	    	for (
	    			Map.Entry<String, List<Triplet<Float, Float, Float>>> 
	    				item : filteredFrontPressures.entrySet()
	    	)	{
	    		key = item.getKey();
	    		List<Triplet<Float, Float, Float>> pressureValues = item.getValue();
	    		
	    		key = formatSpeedText(key.toString());
	    		if (pressureValues != null) {
	    			// Only the first value of the first Triplet per key is shown, scaled by
	    			// pressureFromMetric with the profile pressure unit; a key whose list is null is
	    			// left out.
	    			frontPressureMap.put(key, String.format(
						Locale.US,
						"%.1f %s",
						pressureValues.get(0).first * units.currentProfile.pressureFromMetric,
						units.currentProfile.getPressureUnit()
					));
	    		}
	    	}
	    	// place front pressures
	    	showResultsIntent.putExtra(
	    		getString(R.string.intent_front_tire_pressure_map),
	    		(HashMap<String, String>) frontPressureMap
	    	);
	    	
	    	// place front tire note
	    	showResultsIntent.putExtra(
	    		getString(R.string.intent_front_tire_note),
	    		tractor.frontSpec.choose("YIELDBIB",
	    			getString(R.string.yieldbib_note, getString(R.string.yieldbib_on_road_note)),
	    			getString(R.string.yieldbib_note, getString(R.string.tires_on_road_note))
	    		)
	    	);
	    	
	    	// place rear tire note
	    	showResultsIntent.putExtra(
	    		getString(R.string.intent_rear_tire_note),
	    		tractor.rearSpec.choose("YIELDBIB",
	    				getString(R.string.yieldbib_note, getString(R.string.yieldbib_on_road_note)),
	    				getString(R.string.yieldbib_note, getString(R.string.tires_on_road_note))
	    		)
	    	);
	    	
	    	// copy rear spec values
	    	Map<String, List<Triplet<Float, Float, Float>>> 
	    	filteredRearPressures = new TreeMap<String, List<Triplet<Float, Float, Float>>>(
				rearPressures.entries
			);
	    	
	    	// iterate
	    	Map<String, String> rearPressureMap = new HashMap<String, String>();
	    	for (
	    			Map.Entry<String, List<Triplet<Float, Float, Float>>> 
	    				item : filteredRearPressures.entrySet()
	    	)	{
	    		key = item.getKey();
	    		List<Triplet<Float, Float, Float>> pressureValues = item.getValue(); 
	    		key = formatSpeedText(key.toString());
	    		if (pressureValues != null) {
	    			rearPressureMap.put(key, String.format(
						Locale.US,
						"%.1f %s",
						pressureValues.get(0).first * units.currentProfile.pressureFromMetric,
						units.currentProfile.getPressureUnit()
					));
	    		}
	    	}
	    	
	    	
	    	// place the rear pressure map
	    	showResultsIntent.putExtra(
	    		getString(R.string.intent_rear_tire_pressure_map),
	    		(HashMap<String, String>) rearPressureMap
	    	);
	    	
	    	// go to results activity
	    	startActivity(showResultsIntent);
		
		} else {
			// Reached when at least one axle had no match; a section is added for each such axle,
			// so both can appear together.
			unitLabel = units.currentProfile.getWeightUnit();
			
			if (!frontLoadSpecFound) {
				// The maximum for the selected fitting is shown scaled by weightFromMetric next to the
				// actual load per tire.
				tireFitting = tractor.getFrontTireType() == TireConfig.SINGLE 
						? getString(R.string.tire_fitting_single)
						: getString(R.string.tire_fitting_dual);
				message += getString(
					R.string.configuration_overload_message_template,
					getString(R.string.front_axle_title),
					getString(
						R.string.max_load_for_tire_string,
						tractor.frontSpec.description,
						tireFitting,
						tractor.frontSpec.maxLoad(tractor.getFrontTireType()) * units.currentProfile.weightFromMetric,
						unitLabel
					),
					getString(
						R.string.actual_load_per_tire_string,
						tractor.getFrontLoadPerTire() * units.currentProfile.weightFromMetric,
						unitLabel
					),
					reduceLoadMessage
				);
			}
			
			if (!rearLoadSpecFound) {
				tireFitting = getString(
					tractor.getRearTireType() == TireConfig.SINGLE 
					? R.string.tire_fitting_single
					: R.string.tire_fitting_dual
				);
				message += getString(
					R.string.configuration_overload_message_template, 
					getString(R.string.rear_axle_title),
					getString(
						R.string.max_load_for_tire_string, 
						tractor.rearSpec.description, 
						tireFitting, 
						tractor.rearSpec.maxLoad(tractor.getRearTireType()) * units.currentProfile.weightFromMetric,
						unitLabel
					),
					getString(
						R.string.actual_load_per_tire_string, 
						tractor.getRearLoadPerTire() * units.currentProfile.weightFromMetric, 
						unitLabel
					),
					reduceLoadMessage
				);
			}

			// Html.fromHtml lets the message templates carry markup.
			infoTextContent = Html.fromHtml(message);
				// prepare dialog
			if (messageDialog != null && messageDialog.isShowing()) {
				return;
			}
			
			InfoDialogBuilder infoDialogBuilder = new InfoDialogBuilder(this, infoTextContent);
			messageDialog = infoDialogBuilder.create();
			infoDialogBuilder.setOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					messageDialog.dismiss();
				}
			});
			messageDialog.setCanceledOnTouchOutside(true);
			messageDialog.show();
		}
	}
	
	/**
	 * Listener for the camera ruler button
	 * @param v the clicked view
	 */
	public void onCameraMeasure(View v) {
		// Reading the model also loads the tire data whose rim fields are sent to the
		// measurement screen.
		readInputsIntoModel();
		
		// Both tire models must be chosen and at least one tool enabled before measuring.
		if (!tractor.frontSpec.description.equals("") && !tractor.rearSpec.description.equals("")) {
			
			if(frontToolEnabled == false && rearToolEnabled == false) {
				Toast.makeText(
					getApplicationContext(),
					R.string.enter_tool_loads_message,
					Toast.LENGTH_SHORT
				).show();
				return;
			}
			
			// reset before running the algorithms
			screenshotPath = "";
			
			// run the measurement procedure
			Intent showAxleCameraIntent = new Intent(
				this,
				CameraMeasureActivity.class
			);
			
			// map the front and rear references to the tire values of the selected tires
			Map<String, Float> rimMap = new HashMap<>();
			// The first two entries of reference_array are the keys for the front and rear
			// rim.
			String[] references = getResources().getStringArray(R.array.reference_array);
			rimMap.put(references[0], tractor.frontSpec.rim);
			rimMap.put(references[1], tractor.rearSpec.rim);
			
			showAxleCameraIntent.putExtra(
				getString(R.string.intent_rim_map),
				(HashMap<String, Float>) rimMap
			);

			showAxleCameraIntent.putExtra(
					getString(R.string.intent_rol_koef),
					units.currentProfile.lengthFromMetric
			);

			showAxleCameraIntent.putExtra(
				getString(R.string.intent_units),
				units.currentProfile.lengthUnit
			);

			showAxleCameraIntent.putExtra(
					getString(R.string.intent_frontruler_flag),
					frontToolEnabled
			);

			showAxleCameraIntent.putExtra(
					getString(R.string.intent_rearruler_flag),
					rearToolEnabled
			);

			// The request code tells onActivityResult which results to apply: 1002 both rulers,
			// 1000 front only, 1001 rear only.
			if (frontToolEnabled && rearToolEnabled )	{
				// front and rear rulers enabled
				startActivityForResult(
						showAxleCameraIntent,
						1002
				);
			} else {
				if (frontToolEnabled) {
					//front ruler enabled - tractor and a front tool
					startActivityForResult(
							showAxleCameraIntent,
							1000
					);
				} else {
					if (rearToolEnabled) {
						//rear ruler enabled - tractor and a rear tool
						startActivityForResult(
								showAxleCameraIntent,
								1001
						);
					} else {
						//no ruler enabled
						startActivityForResult(
								showAxleCameraIntent,
								1003
						);
					}
				}
			}
		} else {
			Toast.makeText(
				getApplicationContext(),
				R.string.select_tires_message,
				Toast.LENGTH_SHORT
			).show();
		}
	}
	
	/**
	 * Does not do anything
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	//--------------------------------------------------
	// Implementation of AppCompatActivity
	//--------------------------------------------------

	/**
	 * <p>Initialises the views, validators and listeners</p>
	 * @param savedInstanceState the saved instance state
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// configure the action bar
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		tractorImageView = findViewById(R.id.ivTractor);

		String[] points = getResources().getStringArray(R.array.image_buttons_array);
		List<PointF> pointsList = new ArrayList<PointF>();
		List<PointState> statesList = new ArrayList<PointState>();

		for (int i = 0; i < points.length; i++) {
			// Each entry of image_buttons_array is "x,y"; every point starts NOT_ACTIVATED.
			String[] pointString = points[i].trim().split(",");

			pointsList.add(new PointF(
				Float.parseFloat(pointString[0].trim()),
				Float.parseFloat(pointString[1].trim())	
			));
			
			statesList.add(PointState.NOT_ACTIVATED);
		}
		
		this.tractorImageView.setPoints(pointsList);
		this.tractorImageView.setStates(statesList);

		this.tractorImageView.bitmapActivated = BitmapFactory.decodeResource(
			getResources(), 
			R.drawable.tractor_image_view_ok_button
		);

		this.tractorImageView.bitmapHighlighted = BitmapFactory.decodeResource(
			getResources(),
			R.drawable.tractor_image_view_highlighter_red
		);

		this.tractorImageView.bitmapDisabled = BitmapFactory.decodeResource(
			getResources(), 
			R.drawable.tractor_image_view_v_button
		);
		this.tractorImageView.bitmapNotActivated = BitmapFactory.decodeResource(
			getResources(), 
			R.drawable.tractor_image_view_q_button
		);
		this.tractorImageView.listeners.add(this);
		// The image view handles its own touches and reports point hits to its listeners,
		// including this activity.
		this.tractorImageView.setOnTouchListener(this.tractorImageView);

		frontAxleLoadInput = findViewById(R.id.etFrontAxisLoad);
		frontAxleLoadInput.setTag(R.string.input_tagkey_validator, axleLoadValidator);
		frontAxleLoadInput.setTag(R.string.input_tagkey_required, true);

		frontToolLoadInput = findViewById(R.id.etFrontImplWeight);
		frontToolLoadInput.setTag(R.string.input_tagkey_validator, implWeightValidator);
		frontToolLoadInput.setTag(R.string.input_tagkey_required, false);

		selectFrontTireButton = findViewById(R.id.btnSelectFrontTire);
		
		frontTireModelText = findViewById(R.id.etFrontTireModel);
		frontTireModelText.setTag(R.string.input_tagkey_validator, tireModelValidator);
		frontTireModelText.setTag(R.string.input_tagkey_required, true);

		rearAxleLoadInput = findViewById(R.id.etRearAxisLoad);
		rearAxleLoadInput.setTag(R.string.input_tagkey_validator, axleLoadValidator);
		rearAxleLoadInput.setTag(R.string.input_tagkey_required, true);

		rearToolLoadInput = findViewById(R.id.etRearImplWeight);
		rearToolLoadInput.setTag(R.string.input_tagkey_validator, implWeightValidator);
		rearToolLoadInput.setTag(R.string.input_tagkey_required, false);

		selectRearTireButton = findViewById(R.id.btnSelectRearTire);
		
		rearTireModelText = findViewById(R.id.etRearTireModel);
		rearTireModelText.setTag(R.string.input_tagkey_validator, tireModelValidator);
		rearTireModelText.setTag(R.string.input_tagkey_required, true);
		
		frontDistanceInput = findViewById(R.id.etFDistance);
		frontDistanceInput.setTag(R.string.input_tagkey_validator, frontDistanceValidator);
		frontDistanceInput.setTag(R.string.input_tagkey_required, false);

		rearDistanceInput = findViewById(R.id.etRDistance);
		rearDistanceInput.setTag(R.string.input_tagkey_validator, rearDistanceValidator);
		rearDistanceInput.setTag(R.string.input_tagkey_required, false);
		
		wheelbaseInput = findViewById(R.id.etWheelbase);
		wheelbaseInput.setTag(R.string.input_tagkey_validator, wheelbaseValidator);
		wheelbaseInput.setTag(R.string.input_tagkey_required, false);

		// This order defines the point indices used by validateInputs and onPointTouched, and must
		// match the order of R.array.image_buttons_array.
		this.inputViews = new View[] {
			frontAxleLoadInput,	// 0
			frontToolLoadInput,	// 1
			frontTireModelText,	// 2
			rearAxleLoadInput,	// 3
			rearToolLoadInput,	// 4
			rearTireModelText,	// 5
			frontDistanceInput,	// 6
			rearDistanceInput,	// 7
			wheelbaseInput	// 8
		};
		
		if (this.inputStore == null) {
			this.inputStore = new UnitInputManager(); 
		}
		
		// Each input gets a unit kind, "mass" or "length", that onFocusChange and onReset use for
		// imperial conversion, and a preference key for its stored value.
		this.inputStore.addInput(
			frontAxleLoadInput, 
			"mass", 
			getString(R.string.prefs_front_axle_load)
		);
		
		this.inputStore.addInput(
			frontToolLoadInput,  
			"mass", 
			getString(R.string.prefs_front_tool_load)
		);
		
		this.inputStore.addInput(
			rearAxleLoadInput, 
			"mass", 
			getString(R.string.prefs_rear_axle_load)
		);
		
		this.inputStore.addInput(
			rearToolLoadInput, 
			"mass", 
			getString(R.string.prefs_rear_tool_load)
		);
		
		this.inputStore.addInput(
			frontDistanceInput, 
			"length", 
			getString(R.string.prefs_f_distance)
		);
		
		this.inputStore.addInput(
			rearDistanceInput, 
			"length", 
			getString(R.string.prefs_r_distance)
		);
		
		this.inputStore.addInput(
			wheelbaseInput,
			"length",
			getString(R.string.prefs_w_distance)
		);
		
		this.units = new ProfileSelector();
		this.units.setMode(ProfileSelector.Mode.FIRST);
		
		this.rootLayout = findViewById(R.id.llRoot);
		this.rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearCurrentFocus();
			}
		});
		
		// bottom info labels
		this.frontLoadInfoLabel = findViewById(R.id.tvFrontLoadSt1);
		this.rearLoadInfoLabel = findViewById(R.id.tvRearLoadSt2);
		this.measureDistanceInfoLabel = findViewById(R.id.tvMeasureDistanceSt3);

		// calculate button
		this.calculateButton = findViewById(R.id.btnCalculate);
		
		this.frontLoadInfoLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The info dialogs share messageDialog, so only one can be open at a time.
				if (messageDialog != null && messageDialog.isShowing()) return;
				
				// prepare dialog
				InfoDialogBuilder idd = new InfoDialogBuilder(
					MainActivity.this,
					R.string.title_front_axis_load_info,
					R.string.message_front_axis_load_info
				);
				
				messageDialog = idd.create();
				idd.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						messageDialog.dismiss();
					}
				});
				
				messageDialog.setCanceledOnTouchOutside(true);
				messageDialog.show();
			}
		});
		
		this.rearLoadInfoLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (messageDialog != null && messageDialog.isShowing()) return;
				
				// prepare dialog
				InfoDialogBuilder idd = new InfoDialogBuilder(
					MainActivity.this, 
					R.string.title_rear_axis_load_info, 
					R.string.message_rear_axis_load_info
				);
				
				messageDialog = idd.create();
				idd.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						messageDialog.dismiss();
					}
				});

				messageDialog.setCanceledOnTouchOutside(true);
				messageDialog.show();
			}
		});
		
		this.measureDistanceInfoLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (messageDialog != null && messageDialog.isShowing()) return;
	
				// prepare dialog
				InfoDialogBuilder idd = new InfoDialogBuilder(
					MainActivity.this, 
					R.string.title_mesure_distance_info, 
					R.string.message_measure_distance_info
				);
				
				messageDialog = idd.create();
				idd.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						messageDialog.dismiss();
					}
				});
				
				messageDialog.setCanceledOnTouchOutside(true);
				messageDialog.show();
			}
		});
		
		// tire fitting switchboxes
		this.frontFittingSwitch = findViewById(R.id.swFrontTireFitting);
		this.rearFittingSwitch = findViewById(R.id.swRearTireFitting);
		
		this.frontFittingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The switches update the model at once; readInputsIntoModel reads them again
				// anyway.
				tractor.setFrontTireType(
					isChecked ? TireConfig.DUAL : TireConfig.SINGLE
				);
			}
			
		});
		
		this.rearFittingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				tractor.setRearTireType(
					isChecked ? TireConfig.DUAL : TireConfig.SINGLE
				);
			}
			
		});
		
		// populate rear tool type spinner
		this.rearToolTypeSpinner = findViewById(R.id.spnRearToolType);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<>(
			this, 
			android.R.layout.simple_spinner_item,
			getResources().getStringArray(R.array.rear_tool_type)
		);
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.rearToolTypeSpinner.setAdapter(adapter);
		// The "init" tag marks the first selection event, which must not clear or refill the rear
		// tool load; the tag is cleared at the end of that first event.
		this.rearToolTypeSpinner.setTag("init");
		this.rearToolTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position is used as a HitchType ordinal, so rear_tool_type must list the
				// types in enum order.
				tractor.setHitchType(HitchType.values()[position]);

				if(!rearToolTypeSpinner.getTag().equals("init")) {
					rearToolLoadInput.reset();

					inputStore.updateValue(rearToolLoadInput, 0.0f);
					rearToolLoadInput.requestFocus();
				}

				if (tractor.hitchType == HitchType.TRAILER) {
					tractorImageView.setImageResource(R.drawable.tractor_image_view_with_lines_trailer);
					if(!rearToolTypeSpinner.getTag().equals("init")) {
						// Choosing a trailer fills the rear tool load with MathUtils.defaultTrailerLoad
						// scaled by weightFromMetric, printed with one decimal.
						String trailFormatDef = String.format(
								Locale.US,
								"%.1f",
								MathUtils.defaultTrailerLoad * units.currentProfile.weightFromMetric
						);
						rearToolLoadInput.setText(trailFormatDef);
					}
				} else {
					tractorImageView.setImageResource(R.drawable.tractor_image_view_with_lines);
					if(!rearToolTypeSpinner.getTag().equals("init")) {
						rearToolLoadInput.setText("");
					}
				}
				rearToolTypeSpinner.setTag("");
				// Hints and point states are refreshed because the rear distance rules depend on
				// the hitch type.
				updateHints();
				validateInputs();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// NOP
			}
			
		});
		
		this.wheelbaseInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done clears focus, so the value is stored through onFocusChange, then
				// revalidates.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					clearCurrentFocus();
					validateInputs();
				}
				return false;
			}
			
		});
	}

	/**
	 * <p>Inflates the options menu and checks the item of the current unit system</p>
	 * @param menu The provided menu for additional options
	 * @return Returns true so that the menu is shown
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// inflate menu
		getMenuInflater().inflate(R.menu.main, menu);

		// check the metric/imperial radiobuttons based on the current unit system
		menu.findItem(R.id.action_units_metric).setChecked(units.getMode() == ProfileSelector.Mode.FIRST);
		// The imperial item is checked only for Mode.SECOND; any other mode checks metric.
		menu.findItem(
			units.getMode() == ProfileSelector.Mode.SECOND 
			? R.id.action_units_imperial
			: R.id.action_units_metric
		).setChecked(true);
		
		return true;
	}
	
	/**
	 * <p>Validates all inputs when the focus of an input changes</p>
	 * <p>Stores the displayed text of an input gaining focus, and the converted value of an input losing focus if its text changed</p>
	 * <p>Shows the tire model texts in bold while they have focus</p>
	 * @param v The input whose focus changed
	 * @param hasFocus Whether the input has gained focus
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// validate all inputs
		validateInputs();
		
		if (v instanceof EditText) {
			UnitInputManager inputs = this.inputStore;
			EditText input = (EditText) v;
			int currentUnitSystem = this.units.getMode();
			int index = inputs.editTexts.indexOf(input);

			// On gaining focus the text is remembered; on losing it the value is re-parsed only
			// when the text changed, so untouched fields keep their stored metric value.
			// Unparsable text stores 0.
			if (input.hasFocus()) {
				inputs.texts.set(index, input.getText().toString());
			} else if (!input.getText().toString().equals(inputs.texts.get(index))) {
				float value = 0.0f;

				try {
					value = Float.parseFloat(input.getText().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// convert imperial values into the standard unit system
				if (currentUnitSystem == ProfileSelector.Mode.SECOND) {
					if (inputs.units.get(index).equals("mass")) {
						// In Mode.SECOND values are converted before storing: 100 lb becomes about
						// 45.36 kg and 10 ft about 3.05 m.
						value = Double.valueOf(value * units.currentProfile.weightToMetric).floatValue(); // lb -> kg
					}

					if (inputs.units.get(index).equals("length")) {
						value = Double.valueOf(value / units.currentProfile.lengthFromMetric).floatValue(); // feet -> m
					}
				}

				inputs.values.set(index, value);
			}
		}
		// change the visual type appearance if one of the listed views is in focus
		switch (v.getId()) {
			// Tire model texts are bold while focused.
			case R.id.etFrontTireModel:
				((TextView) v).setTypeface(hasFocus ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
				break;
			case R.id.etRearTireModel:
				((TextView) v)	.setTypeface
								(hasFocus ? 
								Typeface.DEFAULT_BOLD :
								Typeface.DEFAULT);
				
				break;
			default:
		}
	}
	
	/**
	 * <p>Handles the options menu items</p>
	 * <p>Selecting a unit system converts the model to it and refreshes the inputs</p>
	 * @param item The selected item
	 * @return Returns true if the item was handled here
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				return true;

			case R.id.action_units:
				return true;

			// The model is read in the old units before switching, then written back in the new
			// units, so displayed values are converted rather than reinterpreted.
			// updateInputStates runs last so the required flags reflect the rewritten texts.
			case R.id.action_units_metric:
				clearCurrentFocus();
				readInputsIntoModel();
				item.setChecked(true);
				this.units.setMode(ProfileSelector.Mode.FIRST);
				this.writeModelToInputs();
				this.inputStore.refreshDisplay(this.units.getMode());
				updateHints();
				validateInputs();
				this.updateInputStates();

				return true;

			case R.id.action_units_imperial:
				clearCurrentFocus();
				readInputsIntoModel();
				item.setChecked(true);
				this.units.setMode(ProfileSelector.Mode.SECOND);		
				this.writeModelToInputs();
				this.inputStore.refreshDisplay(this.units.getMode());		
				updateHints();
				validateInputs();
				this.updateInputStates();
				
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Releases resources
	 */
	@Override
	public void onPause() {
		// Focus is cleared while the focus listeners are still attached, so the field being edited
		// stores its value before they are removed and everything is saved.
		DialogHelper.dismissDialog();
		hideKeyboard();
		clearCurrentFocus();
		this.removeTextWatchers();
		this.frontAxleLoadInput.setOnFocusChangeListener(null);
		this.frontToolLoadInput.setOnFocusChangeListener(null);
		this.frontTireModelText.setOnFocusChangeListener(null);
		this.rearAxleLoadInput.setOnFocusChangeListener(null);
		this.rearToolLoadInput.setOnFocusChangeListener(null);
		this.rearTireModelText.setOnFocusChangeListener(null);
		this.frontDistanceInput.setOnFocusChangeListener(null);
		this.rearDistanceInput.setOnFocusChangeListener(null);
		this.wheelbaseInput.setOnFocusChangeListener(null);
		
		if (tireSelectorDialog != null) {
			tireSelectorDialog.dismiss();
			tireSelectorDialog = null;
		}
		
		if (pendingDialog != null) {
			pendingDialog.dismiss();
			pendingDialog = null;
		}
		
		if (messageDialog != null) {
			messageDialog.dismiss();
			messageDialog = null;
		}
		
		// Preferences are saved after the dialogs are closed and before super.onPause.
		this.saveAllPrefs();
		super.onPause();
	}
	
	/**
	 * Activated by the button

	 * @param v The reset button
	 */
	@SuppressWarnings("ConstantConditions")
	public void onReset(View v) {
		// A new AxleLoad replaces the model before the inputs are cleared, and the model is then
		// read back from the cleared inputs.
		this.clearCurrentFocus();
		
		// reset tractor
		this.tractor = new AxleLoad();
		
		// reset inputs
		this.frontAxleLoadInput.reset();
		this.frontToolLoadInput.reset();
		this.frontTireModelText.setText("");
		this.rearAxleLoadInput.reset();
		this.rearToolLoadInput.reset();
		this.rearTireModelText.setText("");
		this.frontDistanceInput.reset();
		this.rearDistanceInput.reset();
		this.wheelbaseInput.reset();
		
		// reset switches
		this.frontFittingSwitch.setChecked(false);
		this.rearFittingSwitch.setChecked(false);
		
		// reset combobox
		this.rearToolTypeSpinner.setSelection(0);

		// reset the model
		readInputsIntoModel();

		// reset input properties
		UnitInputManager inputs = this.inputStore;
		int currentUnitSystem = this.units.getMode();
		int index;
		
		// The stored value and text of each registered input are rebuilt from what is displayed
		// after the reset; text that does not parse stores 0.
		for (EditText input : inputs.editTexts) {
			index = inputs.editTexts.indexOf(input);
			String dispValue = input.getText().toString();
			float displayedValue = 0.0f;
			
			try {
				displayedValue = Float.parseFloat(dispValue);
				
				// scale the values for the imperial unit system
				if (currentUnitSystem == ProfileSelector.Mode.SECOND) {
					if (inputs.units.get(index).equals("mass")) {
						displayedValue = Double.valueOf(displayedValue / units.currentProfile.weightToMetric).floatValue(); // kg -> lb 
					}
					
					if (inputs.units.get(index).equals("length")) {
						displayedValue = Double.valueOf(displayedValue * units.currentProfile.lengthFromMetric).floatValue(); // m -> feet
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			inputs.values.set(index, displayedValue);
			inputs.texts.set(index, dispValue);
		}
		
		validateInputs();
		updateInputStates();
	}
	
	/**
	 * Restores the saved unit system, tractor data and input values, and registers the listeners
	 */
	@Override
	public void onResume() {
		super.onResume();
		DialogHelper.showDisclaimer(this);
		
		// READ THE PREFERENCES...
		
		// unit preferences
		try {
			SharedPreferences prefs = getSharedPreferences("main_prefs", MODE_PRIVATE);
			// Units are restored before the tractor data so writeModelToInputs converts with the
			// saved profile. An invalid stored index is ignored and the current mode stays.
			units.setMode(ProfileSelector.Mode.values()[prefs.getInt(getString(R.string.prefs_units), 0)]);
		} catch (Exception ignored) {}
		
		// tractor preferences
		try {
			AxleLoad model = this.tractor;
			
			try {
				// An exception while reading skips the remaining fields, but writeModelToInputs
				// still runs with what was read.
				SharedPreferences prefs = getSharedPreferences("tractor_info", MODE_PRIVATE);

				// front
				model.frontAxleLoad = prefs.getFloat(getString(R.string.prefs_front_axle_load), 0);
				model.frontToolLoad = prefs.getFloat(getString(R.string.prefs_front_tool_load), 0);
				model.setFrontTireType(TireConfig.values()[prefs.getInt(getString(R.string.prefs_front_axle_conf), 0)]);
				model.frontSpec.description = prefs.getString(getString(R.string.prefs_front_tire_type), "");
				
				// rear
				model.setHitchType(HitchType.values()[prefs.getInt(getString(R.string.prefs_rear_tool_type), 0)]);
				model.rearAxleLoad = prefs.getFloat(getString(R.string.prefs_rear_axle_load), 0);
				model.rearToolLoad = prefs.getFloat(getString(R.string.prefs_rear_tool_load), 0);
				model.setRearTireType(TireConfig.values()[prefs.getInt(getString(R.string.prefs_rear_axle_conf), 0)]);
				model.rearSpec.description = prefs.getString(getString(R.string.prefs_rear_tire_type), "");
				
				// distances
				model.frontToolDistance = prefs.getFloat(getString(R.string.prefs_f_distance), 0);
				model.rearToolDistance = prefs.getFloat(getString(R.string.prefs_r_distance), 0);
				model.wheelbase = prefs.getFloat(getString(R.string.prefs_w_distance), 0);
			} catch (Exception ignored) {}

			// write model data to disp inputs
			writeModelToInputs();
		} catch (Exception ignored) {}
		
		// READ THE INPUT VALUES FROM SP...
		
		// input values
		UnitInputManager inputs = this.inputStore; 
		
		try {
			// Stored values are read by each input's preference key; a missing key gives 0.
			SharedPreferences inputValuesPreferences = getSharedPreferences("InputFromValues", MODE_PRIVATE);
			int index = 0;
			
			for (@SuppressWarnings("unused") EditText input : inputs.editTexts) {
				index = inputs.editTexts.indexOf(input); 
				inputs.values.set(index, inputValuesPreferences.getFloat(inputs.keys.get(index), 0));
			}
		} catch (Exception e) {}
		
		// Inputs are redrawn from stored values before focus listeners are attached, so restoring
		// does not run onFocusChange.
		this.inputStore.refreshDisplay(this.units.getMode());
		// assign focus change listeners
		this.frontAxleLoadInput.setOnFocusChangeListener(this);
		this.frontToolLoadInput.setOnFocusChangeListener(this);
		this.frontTireModelText.setOnFocusChangeListener(this);
		this.rearAxleLoadInput.setOnFocusChangeListener(this);
		this.rearToolLoadInput.setOnFocusChangeListener(this);
		this.rearTireModelText.setOnFocusChangeListener(this);
		this.frontDistanceInput.setOnFocusChangeListener(this);
		this.rearDistanceInput.setOnFocusChangeListener(this);
		this.wheelbaseInput.setOnFocusChangeListener(this);
		
		// update and validate inputs
		updateHints();
		
		this.clearCurrentFocus();
		this.validateInputs();
		this.updateInputStates();
		// Text watchers are attached last so that the texts restored above do not run
		// updateInputStates before everything is loaded.
		this.addTextWatchers();
	}

	/**
	 * <p>Shows the tire selector dialog unless it is already showing;
	 * the selected tire is written to the front or rear tire model depending on the clicked button</p>
	 * @param v View which reached the onSelect method
	 */
	public void onSelect(View v) {
	
		this.hideKeyboard();
		this.clearCurrentFocus();
		
		// A second tap while the selector is open does nothing.
		if (tireSelectorDialog != null && tireSelectorDialog.isShowing()) return;
		
		// prepare dialog
		AlertDialog.Builder adb;
		adb = new AlertDialog.Builder(this);
		
		// build and configure view
		TireSelectorView tireSelectorView = new TireSelectorView(this);
		TireSelectorController tireSelectorController
			= new TireSelectorController(this, tireSelectorView);

		
		adb.setView(tireSelectorView);
		
		// add listeners
		tireSelectorController.okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The clicked button decides which tire model text receives the selection.
				if (v.getId() == R.id.btnSelectFrontTire) {
					frontTireModelText.setText(tireSelectorController.getSelectedDesignation());				
				} 
				
				if (v.getId() == R.id.btnSelectRearTire) {
					rearTireModelText.setText(tireSelectorController.getSelectedDesignation());
				}
				
				validateInputs();

				tireSelectorDialog.dismiss();
			}
		});
		
		tireSelectorController.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tireSelectorDialog.dismiss();
			}
		});
		
		// show the dialog
		tireSelectorDialog = adb.create();
		tireSelectorDialog.show();
	}
}
