/*
 * Robolectric tests of the main calculator screen, driven through AppDriver as a user would. They
 * cover the tire selector's narrowing filters, the rules that make tool distances required,
 * touches on the tractor image, the info dialogs, the calculation's intent extras and results
 * screen, the overload dialog, the input checks, the units switch, trailers, reset, and the state
 * kept across a recreated activity. Expected values are worked out from the entered loads, such as
 * loads per tire and unit conversions, so a changed formula or table shows up here as a mismatch.
 */
package com.brasano.agpressurecalculator;

import static com.brasano.agpressurecalculator.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.Switch;

import com.brasano.agpressurecalculator.DataInputImageView.PointState;
import com.brasano.agpressurecalculator.results.ResultsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** J4 to J10: the main calculator screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Builds a map from alternating keys and values; an odd count throws on the missing last
     * value.
     */
    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Object extra(Intent intent, int key) {
        // The extras are keyed by string resources, so the key is resolved to its text first.
        return intent.getExtras().get(org.robolectric.RuntimeEnvironment.getApplication().getString(key));
    }

    @Test
    public void tireSelectorNarrowsTheListsAndWritesTheChosenTire() {
        MainActivity main = openMain();
        click(main, R.id.btnSelectRearTire);
        AlertDialog selector = latestDialog();
        Spinner range = selector.findViewById(R.id.spnTireRange);
        // Before any filter is set, the range list offers all three families plus the empty
        // choice.
        assertEquals(Arrays.asList("", "COMPACT", "TRACTION", "YIELDBIB"), items(range));

        pick(selector.findViewById(R.id.spnTireWidth), "480");
        // Touching the range spinner reloads it with width 480 applied, which drops COMPACT.
        pick(range, "");
        assertEquals(Arrays.asList("", "TRACTION", "YIELDBIB"), items(range));
        // OK stays disabled until a designation is selected.
        assertFalse(selector.findViewById(R.id.btnOK).isEnabled());

        // the rim leaves one tire: its designation is picked, the filters filled and locked
        pick(selector.findViewById(R.id.spnRimSize), "38");
        Spinner designation = selector.findViewById(R.id.spnTireDesignation);
        assertEquals("480/70 R38 TRACTION", designation.getSelectedItem());
        assertEquals("TRACTION", range.getSelectedItem());
        assertFalse(range.isEnabled());
        assertTrue(selector.findViewById(R.id.btnOK).isEnabled());

        // Clear empties the designation, unlocks the filters and disables OK again.
        selector.findViewById(R.id.btnClear).performClick();
        idle();
        assertEquals("", designation.getSelectedItem());
        assertTrue(range.isEnabled());
        assertFalse(selector.findViewById(R.id.btnOK).isEnabled());

        pick(designation, "480/70 R38 TRACTION");
        selector.findViewById(R.id.btnOK).performClick();
        idle();
        assertFalse(selector.isShowing());
        assertEquals("480/70 R38 TRACTION", text(main, R.id.etRearTireModel));
        assertEquals("", text(main, R.id.etFrontTireModel));

        click(main, R.id.btnSelectFrontTire);
        pick(latestDialog().findViewById(R.id.spnTireDesignation), "420/70 R24 TRACTION");
        // Cancel drops the picked front tire, so the field keeps its empty text.
        latestDialog().findViewById(R.id.btnCancel).performClick();
        idle();
        assertEquals("", text(main, R.id.etFrontTireModel));
    }

    @Test
    public void toolLoadsMakeTheirDistancesRequiredAndRangesAreChecked() {
        MainActivity main = openMain();
        CustomEditText distance = main.findViewById(R.id.etFDistance);
        // The front distance cannot take focus while no front tool load is given, and a tap on it
        // shows a toast instead.
        assertFalse(distance.isFocusable());
        click(main, R.id.etFDistance);
        assertEquals(main.getString(R.string.enter_front_tool_load_message), ShadowToast.getTextOfLatestToast());
        click(main, R.id.etWheelbase);
        assertEquals(main.getString(R.string.enter_tool_loads_message), ShadowToast.getTextOfLatestToast());
        DataInputImageView image = main.findViewById(R.id.ivTractor);
        // Point 6 of the image stays disabled until the front tool load exists.
        assertEquals(PointState.DISABLED, image.getStates().get(6));

        type(main, R.id.etFrontImplWeight, "800");
        assertTrue(distance.isFocusable());
        // The front tool load makes both the front distance and the wheelbase required, but not
        // the rear distance.
        assertEquals(true, distance.getTag(R.string.input_tagkey_required));
        assertEquals(true, main.findViewById(R.id.etWheelbase).getTag(R.string.input_tagkey_required));
        assertEquals(false, main.findViewById(R.id.etRDistance).getTag(R.string.input_tagkey_required));
        assertEquals(PointState.NOT_ACTIVATED, image.getStates().get(6));
        // The hints show the allowed ranges in metres.
        assertEquals("0.1 - 4.0", distance.getHint().toString());
        assertEquals("1.0 - 5.0", ((CustomEditText) main.findViewById(R.id.etWheelbase)).getHint().toString());

        // At 4.5, above the 4.0 limit, the field is marked in error, its text is replaced by the
        // out-of-range message and point 6 stays not activated. At 4.0, the limit itself, the
        // value is accepted and point 6 is activated.
        type(main, R.id.etFDistance, "4.5");
        assertTrue(distance.hasError);
        assertEquals(main.getString(R.string.validator_out_of_range_message_no_values), distance.getText().toString());
        assertEquals(PointState.NOT_ACTIVATED, image.getStates().get(6));
        type(main, R.id.etFDistance, "4.0");
        assertFalse(distance.hasError);
        assertEquals(PointState.ACTIVATED, image.getStates().get(6));

        // with a trailer the rear tool load never makes the rear distance required
        type(main, R.id.etRearImplWeight, "500");
        // A rear tool load makes the rear distance required until the rear tool type at position
        // 1, the trailer, is chosen.
        assertEquals(true, main.findViewById(R.id.etRDistance).getTag(R.string.input_tagkey_required));
        ((Spinner) main.findViewById(R.id.spnRearToolType)).setSelection(1);
        idle();
        assertEquals(false, main.findViewById(R.id.etRDistance).getTag(R.string.input_tagkey_required));
        click(main, R.id.etRDistance);
        assertEquals(main.getString(R.string.trailer_tool_distance_not_used_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTouchOnAnImagePointFocusesItsInputOrOpensTheSelector() {
        MainActivity main = openMain();
        DataInputImageView image = main.findViewById(R.id.ivTractor);
        // Touching point 3 focuses the rear axle load field and highlights the point, while
        // touching point 2 opens the tire selector.
        touchPoint(image, 3);
        assertTrue(main.findViewById(R.id.etRearAxisLoad).isFocused());
        assertEquals(PointState.NOT_ACTIVATED_HIGHLIGHTED, image.getStates().get(3));
        touchPoint(image, 2);
        assertTrue(latestDialog().isShowing());
        assertTrue(latestDialog().findViewById(R.id.spnTireDesignation) != null);
    }

    private static void touchPoint(DataInputImageView image, int index) {
        // Points are stored as fractions of the drawable, so multiplying by its intrinsic size and
        // mapping through the image matrix gives the view position to touch. For example, (0.5,
        // 0.5) on a 1000 × 500 drawable is (500, 250) before mapping.
        PointF point = image.getPoints().get(index);
        float[] xy = {point.x * image.getDrawable().getIntrinsicWidth(), point.y * image.getDrawable().getIntrinsicHeight()};
        image.getImageMatrix().mapPoints(xy);
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        idle();
    }

    @Test
    public void theInfoLabelsOpenTheirDialogs() {
        MainActivity main = openMain();
        int[][] labels = {{R.id.tvFrontLoadSt1, R.string.message_front_axis_load_info},
                {R.id.tvRearLoadSt2, R.string.message_rear_axis_load_info},
                {R.id.tvMeasureDistanceSt3, R.string.message_measure_distance_info}};
        // Each label opens an info dialog with its own message, and the dialog's OK closes it.
        for (int[] label : labels) {
            click(main, label[0]);
            AlertDialog dialog = latestDialog();
            assertEquals(main.getString(label[1]), ((android.widget.TextView) dialog.findViewById(R.id.tvInfoText)).getText().toString());
            dialog.findViewById(R.id.btnOK).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void calculateGivesEveryPressureOfBothTiresSortedBySpeed() {
        MainActivity main = openMain();
        type(main, R.id.etFrontAxisLoad, "3000");
        type(main, R.id.etFrontImplWeight, "800");
        type(main, R.id.etFDistance, "1.0");
        type(main, R.id.etWheelbase, "2.0");
        type(main, R.id.etRearAxisLoad, "4000");
        chooseTire(main, R.id.btnSelectFrontTire, "380/70 R24 TRACTION");
        chooseTire(main, R.id.btnSelectRearTire, "480/80 R46 YIELDBIB");
        ((Switch) main.findViewById(R.id.swRearTireFitting)).setChecked(true);
        click(main, R.id.btnCalculate);

        Intent results = shadowOf(main).getNextStartedActivity();
        // (3000 + 800 + 800 * 1.0 / 2.0) / 2 = 2100 kg: beyond the 40 km/h table of this tire
        assertEquals("2100.0 kg", extra(results, R.string.intent_front_tire_load));
        assertEquals(map("10 km/h", "1.2 bar", "30 km/h", "1.6 bar"), extra(results, R.string.intent_front_tire_pressure_map));
        // With the rear fitting switched to dual the axle carries four tires, so 4000 / 4 = 1000
        // kg, and each speed label gains "dual".
        assertEquals("1000.0 kg", extra(results, R.string.intent_rear_tire_load));
        assertEquals(map("10 km/h dual", "0.8 bar", "30 km/h dual", "0.8 bar", "40 km/h dual", "0.8 bar"),
                extra(results, R.string.intent_rear_tire_pressure_map));
        // A YIELDBIB rear tire adds its note, with the on-road note filled in.
        assertEquals(main.getString(R.string.yieldbib_note, main.getString(R.string.yieldbib_on_road_note)),
                extra(results, R.string.intent_rear_tire_note));
        assertEquals("1.0 m", extra(results, R.string.intent_front_tool_distance));

        // The results screen lists the front rows in speed order: 10 km/h first, and 30 km/h with
        // 1.6 bar second.
        ResultsActivity screen = open(ResultsActivity.class, results);
        android.widget.LinearLayout rows = screen.findViewById(R.id.llFrontTireContainer);
        assertEquals(2, rows.getChildCount());
        assertEquals("10 km/h", ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.tvVelocity)).getText().toString());
        assertEquals("1.6 bar", ((android.widget.TextView) rows.getChildAt(1).findViewById(R.id.tvPressure)).getText().toString());
        assertEquals(screen.getString(R.string.load_per_tire_title) + "2100.0 kg", text(screen, R.id.tvFrontTireLoad));
        assertEquals("480/80 R46 YIELDBIB", text(screen, R.id.tvRearTireModel));
    }

    @Test
    public void aLoadBeyondTheTireTableOpensTheOverloadDialog() {
        MainActivity main = openMain();
        // 9000 kg over two single front tires is 4500 kg each, above the 2800 kg the table allows
        // for 380/70 R24 TRACTION.
        enterTractor(main, "9000", "4000");
        click(main, R.id.btnCalculate);

        // No results screen starts, and the dialog names only the front tire, since the rear load
        // of 4000 / 2 = 2000 kg per tire raises no overload.
        assertNull(shadowOf(main).getNextStartedActivity());
        String message = ((android.widget.TextView) latestDialog().findViewById(R.id.tvInfoText)).getText().toString();
        assertTrue(message, message.contains(main.getString(R.string.max_load_for_tire_string,
                "380/70 R24 TRACTION", main.getString(R.string.tire_fitting_single), 2800.0, "kg")));
        assertTrue(message, message.contains(main.getString(R.string.actual_load_per_tire_string, 4500.0, "kg")));
        assertFalse(message.contains(main.getString(R.string.rear_axle_title)));
    }

    @Test
    public void invalidInputsGiveAToastInsteadOfResults() {
        MainActivity main = openMain();
        type(main, R.id.etFrontAxisLoad, "3000");
        chooseTire(main, R.id.btnSelectFrontTire, "380/70 R24 TRACTION");
        chooseTire(main, R.id.btnSelectRearTire, "480/70 R38 TRACTION");
        // The zero is set while the focus stays on the field, unlike with type, so calculate is
        // still enabled when it is pressed.
        focus(main, R.id.etRearAxisLoad);
        ((CustomEditText) main.findViewById(R.id.etRearAxisLoad)).setText("0");
        assertTrue(main.findViewById(R.id.btnCalculate).isEnabled());
        click(main, R.id.btnCalculate);
        // Calculate shows this toast, starts nothing and then disables itself.
        assertEquals(main.getString(R.string.make_sure_all_inputs_are_valid), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.findViewById(R.id.btnCalculate).isEnabled());
    }

    @Test
    public void theUnitsSwitchConvertsWhatIsShownAndKeepsWhatIsStored() {
        MainActivity main = openMain();
        enterTractor(main, "2900", "4000");
        shadowOf(main).clickMenuItem(R.id.action_units_imperial);
        idle();
        // 2900 kg shows as 6393.4 lbs (2900 × 2.2046), and the wheelbase hint of 1.0 - 5.0 m
        // becomes 3.3 - 16.4 ft.
        assertEquals("6393.4", text(main, R.id.etFrontAxisLoad));
        assertEquals("3.3 - 16.4", ((CustomEditText) main.findViewById(R.id.etWheelbase)).getHint().toString());

        click(main, R.id.btnCalculate);
        Intent results = shadowOf(main).getNextStartedActivity();
        // Each front tire carries 2900 / 2 = 1450 kg, shown as 3196.7 lbs, and the speeds and
        // pressures come in mph and psi.
        assertEquals("3196.7 lbs", extra(results, R.string.intent_front_tire_load));
        assertEquals(map("6 mph", "14.5 psi", "19 mph", "17.4 psi", "25 mph", "17.4 psi"),
                extra(results, R.string.intent_front_tire_pressure_map));

        shadowOf(main).clickMenuItem(R.id.action_units_metric);
        idle();
        // Switching back shows the stored 2900.0, not a value rounded through pounds.
        assertEquals("2900.0", text(main, R.id.etFrontAxisLoad));
    }

    @Test
    public void aTrailerChangesTheImageFillsItsLoadAndUsesTheTrailerFormula() {
        MainActivity main = openMain();
        enterTractor(main, "3000", "4000");
        DataInputImageView image = main.findViewById(R.id.ivTractor);
        // One pixel of the tractor image is read before and after the tool type changes, to tell
        // the two images apart.
        int implementColor = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(200, 100);

        ((Spinner) main.findViewById(R.id.spnRearToolType)).setSelection(1);
        idle();
        assertTrue(implementColor != ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(200, 100));
        // Choosing the trailer fills the rear tool load with 3600.0.
        assertEquals("3600.0", text(main, R.id.etRearImplWeight));

        // Moves the focus off the inputs before calculating, as type does.
        main.findViewById(R.id.llRoot).requestFocus();
        click(main, R.id.btnCalculate);
        Intent results = shadowOf(main).getNextStartedActivity();
        // (4000 + 3600) / 2: a trailer adds its load with no lever
        assertEquals("3800.0 kg", extra(results, R.string.intent_rear_tire_load));
        assertEquals(main.getString(R.string.result_view_trailer_hint, 3600.0, "kg"), extra(results, R.string.intent_rear_tool_load));
        // A trailer has no distance, so the rear tool distance shows "---".
        assertEquals("---", extra(results, R.string.intent_rear_tool_distance));
    }

    @Test
    public void resetClearsEveryInputAndTheModel() {
        MainActivity main = openMain();
        type(main, R.id.etFrontAxisLoad, "3000");
        type(main, R.id.etFrontImplWeight, "800");
        chooseTire(main, R.id.btnSelectFrontTire, "380/70 R24 TRACTION");
        ((Switch) main.findViewById(R.id.swFrontTireFitting)).setChecked(true);
        ((Spinner) main.findViewById(R.id.spnRearToolType)).setSelection(1);
        idle();

        // Reset empties the fields, unsets the fitting switch and returns the tool type to
        // position 0. It also makes the front distance unfocusable again and disables calculate.
        clickText(main, R.string.btn_reset);
        for (int id : new int[]{R.id.etFrontAxisLoad, R.id.etFrontImplWeight, R.id.etFrontTireModel, R.id.etRearImplWeight}) {
            assertEquals("", text(main, id));
        }
        assertFalse(((Switch) main.findViewById(R.id.swFrontTireFitting)).isChecked());
        assertEquals(0, ((Spinner) main.findViewById(R.id.spnRearToolType)).getSelectedItemPosition());
        assertFalse(main.findViewById(R.id.etFDistance).isFocusable());
        assertFalse(main.findViewById(R.id.btnCalculate).isEnabled());
    }

    @Test
    public void inputsUnitsTiresAndFittingsSurviveLeavingTheScreen() {
        agreeToDisclaimer();
        // The controller is kept so that this instance can be destroyed; the next screen is a new
        // activity.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = first.get();
        type(main, R.id.etFrontAxisLoad, "3000");
        chooseTire(main, R.id.btnSelectRearTire, "480/70 R38 TRACTION");
        ((Switch) main.findViewById(R.id.swRearTireFitting)).setChecked(true);
        shadowOf(main).clickMenuItem(R.id.action_units_imperial);
        // Destroying the first instance before building a second one shows that the values were
        // kept outside it.
        first.pause().stop().destroy();

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The imperial choice persists too, so 3000 kg comes back as 6613.9 lbs (3000 × 2.2046).
        assertEquals("6613.9", text(again, R.id.etFrontAxisLoad));
        assertEquals("480/70 R38 TRACTION", text(again, R.id.etRearTireModel));
        assertTrue(((Switch) again.findViewById(R.id.swRearTireFitting)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.swFrontTireFitting)).isChecked());
    }
}
