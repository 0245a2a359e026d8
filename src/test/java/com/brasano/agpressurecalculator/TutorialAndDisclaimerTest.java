/*
 * Tests the tutorial pager and the disclaimer dialog. Screens are opened and the main looper is
 * drained through the AppDriver helpers. The tutorial tests check the five page dots, that only
 * the last page shows the launch button, and what that button stores and starts, including when
 * the menu's help entry reopens the tutorial. The disclaimer tests check that agreeing closes the
 * dialog and asks once for storage and camera permission, and that disagreeing finishes the main
 * screen. Each test starts from fresh preferences, so the disclaimer shows on the first open of
 * MainActivity.
 */
package com.brasano.agpressurecalculator;

import static com.brasano.agpressurecalculator.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J2 the tutorial and J3 the disclaimer. */
@RunWith(RobolectricTestRunner.class)
public class TutorialAndDisclaimerTest {

    /**
     * Passing false jumps to the page without the scroll animation. idle() then runs before the
     * caller reads the dots or the button.
     */
    private static void showPage(ScreenSlideActivity tutorial, int page) {
        ((ViewPager) tutorial.findViewById(R.id.pager)).setCurrentItem(page, false);
        idle();
    }

    @Test
    public void theTutorialShowsFivePagesAndItsLastPageLaunchesTheApp() {
        ScreenSlideActivity tutorial = open(ScreenSlideActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScreenSlideActivity.class));
        LinearLayout dots = tutorial.findViewById(R.id.llPagerDotsContainer);
        View launch = tutorial.findViewById(R.id.btnLaunchApp);
        // Five dots means five pages, numbered 0 to 4; on opening, page 0 is selected and its
        // header is the first entry of the header array.
        assertEquals(5, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        assertEquals(View.GONE, launch.getVisibility());
        String[] headers = tutorial.getResources().getStringArray(R.array.listArray_tutorialHeader);
        assertEquals(headers[0], ((TextView) tutorial.findViewById(R.id.tvGuideHeader)).getText().toString());

        // Page 3 is the next-to-last, so the button must still be hidden; only page 4 shows it.
        showPage(tutorial, 3);
        assertEquals(View.GONE, launch.getVisibility());
        showPage(tutorial, 4);
        assertFalse(dots.getChildAt(0).isSelected());
        assertTrue(dots.getChildAt(4).isSelected());
        assertEquals(View.VISIBLE, launch.getVisibility());

        launch.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
        // This flag is what makes a later start skip the tutorial, as StartTest checks.
        assertTrue(tutorial.getSharedPreferences("prefs", 0).getBoolean("launched_once", false));
    }

    @Test
    public void theMenuHelpReopensTheTutorialWithoutTheLaunchButton() {
        MainActivity main = openMain();
        shadowOf(main).clickMenuItem(R.id.action_help);
        Intent help = shadowOf(main).getNextStartedActivity();
        // The help menu marks its intent with "startedBy" set to "BA". Opening the tutorial with
        // that intent keeps the launch button hidden even on the last page, as checked below.
        assertEquals("BA", help.getStringExtra("startedBy"));
        ScreenSlideActivity tutorial = open(ScreenSlideActivity.class, help);
        showPage(tutorial, 4);
        assertEquals(View.GONE, tutorial.findViewById(R.id.btnLaunchApp).getVisibility());
    }

    @Test
    public void agreeingStoresTheChoiceAndAsksForThePermissionsOnce() {
        // A null intent is passed here. The dialog shows because these fresh preferences hold no
        // stored agreement.
        MainActivity main = open(MainActivity.class, null);
        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(disclaimer.isShowing());
        // the buttons are drawn in the accent, which stays readable on the white dialog
        assertEquals(main.getColor(R.color.michelin_text_color), disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(disclaimer.isShowing());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // Clearing the latest dialog is what makes the null check below prove that the second open
        // showed no disclaimer.
        ShadowDialog.reset();
        MainActivity again = open(MainActivity.class, null);
        assertNull(ShadowDialog.getLatestDialog());
        // No permission request on the second open shows the request is made only once, after
        // agreeing.
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void disagreeingClosesTheMainScreen() {
        MainActivity main = open(MainActivity.class, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
        // getBoolean defaults to false, so this passes only if disagreeing did not store true.
        assertFalse(main.getSharedPreferences("disclaimer_prefs", 0).getBoolean("disclaimer_agreed", false));
    }
}
