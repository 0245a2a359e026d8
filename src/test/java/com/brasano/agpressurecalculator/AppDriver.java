/*
 * Test helpers that drive the app through Robolectric the way a user would, and each action ends
 * by idling the main looper so posted work and dialogs settle before the next step. The helpers
 * build on one another: focus and type, then chooseTire and enterTractor, then calculateDefault,
 * which returns the intent that the calculate button starts. open clears FileProvider's cached
 * roots before it builds any activity, and openMain stores the disclaimer agreement before it
 * opens the main screen.
 */
package com.brasano.agpressurecalculator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.externalstorage.LocalDocumentsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Drives the app's screens as a user does: taps, typing with focus, spinner picks. */
final class AppDriver {

    /**
     * Runs the main looper's tasks that fall due within the next 100 ms of fake time, which covers
     * posted runnables and short delays.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void agreeToDisclaimer() {
        // Mode 0 is private; commit writes synchronously, so the flag is stored before openMain
        // builds the main screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("disclaimer_prefs", 0).edit()
                .putBoolean("disclaimer_agreed", true).commit();
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Runs before every build, so no root cached from an earlier test's folders survives into
        // this one.
        forgetEarlierTestsFileRoots();
        // setup takes the activity through create, start, resume and visible, so the returned
        // activity is on screen.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * FileProvider keeps its roots in a static cache, which outlives a test in Robolectric's
     * reused sandbox while every test gets new folders.
     */
    static void forgetEarlierTestsFileRoots() {
        try {
            // Reads the private static map by reflection; a missing field or an access failure
            // becomes an IllegalStateException that fails the test.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static MainActivity openMain() {
        agreeToDisclaimer();
        return open(MainActivity.class, null);
    }

    /** Focuses the view; the host's getCurrentFocus is played by Robolectric's shadow. */
    static View focus(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.requestFocus();
        shadowOf(activity).setCurrentFocus(view);
        return view;
    }

    /** Focuses the field, types the text and moves the focus on, as a user does. */
    static void type(Activity activity, int id, String text) {
        ((TextView) focus(activity, id)).setText(text);
        // Moving the focus to the root layout leaves the field as a user would, so whatever the
        // field does on losing focus happens before the next step.
        focus(activity, R.id.llRoot);
        idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Clicks the button that shows the text (the buttons the layouts wire with android:onClick). */
    static void clickText(View root, int textId) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, root.getContext().getString(textId), View.FIND_VIEWS_WITH_TEXT);
        // Fails with this message when no view shows the text; when several views show it, only
        // the first one found is clicked.
        assertTrue("a view shows the text", !found.isEmpty());
        found.get(0).performClick();
        idle();
    }

    static void clickText(Activity activity, int textId) {
        clickText(activity.getWindow().getDecorView(), textId);
    }

    /** Touches the spinner (which reloads its list) and picks the value. */
    static void pick(Spinner spinner, String value) {
        long now = SystemClock.uptimeMillis();
        // The down event lands at (1, 1) in the spinner's own coordinates. The position is looked
        // up only after this touch and the idle, so it comes from the reloaded list.
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
        // getPosition gives -1 for a value that is not in the list, and the next assertion turns
        // that into a failure.
        @SuppressWarnings("unchecked") int position = ((ArrayAdapter<String>) spinner.getAdapter()).getPosition(value);
        assertTrue(value + " is offered", position >= 0);
        spinner.setSelection(position);
        idle();
    }

    static java.util.List<String> items(Spinner spinner) {
        java.util.List<String> items = new java.util.ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // toString lets any type of adapter item be compared as text.
            items.add(spinner.getAdapter().getItem(i).toString());
        }
        return items;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static AlertDialog latestDialog() {
        // This is the dialog Robolectric saw shown most recently; the cast fails if that dialog is
        // not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the selector with the tire button, picks the designation and confirms. */
    static void chooseTire(MainActivity main, int buttonId, String designation) {
        click(main, buttonId);
        AlertDialog selector = latestDialog();
        pick(selector.findViewById(R.id.spnTireDesignation), designation);
        // Confirming writes the chosen designation into the main screen's tire field, as
        // MainScreenTest checks.
        selector.findViewById(R.id.btnOK).performClick();
        idle();
    }

    /** Types the axle loads and chooses 380/70 R24 in front and 480/70 R38 at the rear. */
    static void enterTractor(MainActivity main, String frontLoad, String rearLoad) {
        type(main, R.id.etFrontAxisLoad, frontLoad);
        type(main, R.id.etRearAxisLoad, rearLoad);
        chooseTire(main, R.id.btnSelectFrontTire, "380/70 R24 TRACTION");
        chooseTire(main, R.id.btnSelectRearTire, "480/70 R38 TRACTION");
    }

    /** Loads 3000 kg / 4000 kg on two single tires and calculates; returns the results intent. */
    static Intent calculateDefault(MainActivity main) {
        enterTractor(main, "3000", "4000");
        click(main, R.id.btnCalculate);
        // This is the intent of the activity that calculate started, or null when it started none,
        // e.g. on invalid input.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Registers the stand-in for the device's external-storage documents provider. */
    static void registerDocumentsProvider() {
        // Registers the test's LocalDocumentsProvider class under its AUTHORITY, so document URIs
        // with that authority resolve inside the test.
        Robolectric.setupContentProvider(LocalDocumentsProvider.class, LocalDocumentsProvider.AUTHORITY);
    }
}
