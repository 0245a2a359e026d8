/*
 * Robolectric tests of the camera measure screen, each started from a main screen that has tires
 * and a front tool load entered. A photo reaches the screen through a registered image-capture
 * activity whose output the test writes itself, or through a gallery result that points at a file
 * in the cache. The marks are then set directly on AGPCMeasureView's points, and action_OK returns
 * the distances as a double array. Other tests check that the points, the zoom, the flip and the
 * image survive help, a restart and a new screen built from the same intent.
 */
package com.brasano.agpressurecalculator;

import static com.brasano.agpressurecalculator.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.brasano.agpressurecalculator.camerameasure.AGPCMeasureView;
import com.brasano.agpressurecalculator.camerameasure.CameraMeasureActivity;
import com.brasano.agpressurecalculator.camerameasure.CameraScreenSlideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** J11: the camera measure, played with a camera app and a gallery that the test registers. */
@RunWith(RobolectricTestRunner.class)
public class CameraMeasureTest {

    @Before
    public void host() {
        // Each test starts with external storage mounted and the write and camera permissions
        // already granted, so no step of the screen waits on them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The capture intent resolves only if some activity declares ACTION_IMAGE_CAPTURE with the
        // default category, which these two calls add.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    /** An 800 x 400 photo, red on its left half and blue on its right. */
    private static Bitmap photo() {
        // Blue fills the whole photo first, and the loop then paints columns 0 to 399 red, so
        // pixel (10, 10) stays red until the image is flipped.
        Bitmap photo = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                photo.setPixel(x, y, Color.RED);
            }
        }
        return photo;
    }

    /** Takes a photo with the camera action; the test's camera app writes it where it is told. */
    private static void takePhoto(CameraMeasureActivity screen) throws Exception {
        shadowOf(screen).clickMenuItem(R.id.action_camera);
        IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The screen names the URI the photo must go to. JPEG bytes are written there and
        // RESULT_OK carries no data, so only that URI holds the photo.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
            photo().compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();
    }

    /** The user sets the rim marks 100 px apart and the sliders 200 px apart; the rear ruler is off. */
    private static void placeMarks(AGPCMeasureView view) {
        // The view is drawn once into an offscreen bitmap before its points change, as the
        // movedSliders test also does before it reads them.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // Indices 2 and 3 lie 100 px apart, so 100 px spans the rim. The next four lie 200 px
        // apart: 100 to 300, 300 to 500 and 500 to 700. Indices 0 and 1 keep their places because
        // the loop starts at 2.
        float[] xs = {0, 0, 300, 400, 100, 300, 500, 700};
        for (int i = 2; i < 8; i++) {
            view.getPoints().get(i).x = xs[i];
        }
    }

    private static float scale(AGPCMeasureView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // This is the horizontal scale of the image matrix, which the pinch test expects to
        // double.
        return values[Matrix.MSCALE_X];
    }

    /** One or two fingers on the view's middle row, half the gap left and right of its centre. */
    private static void pinch(AGPCMeasureView view, long time, int action, float halfGap) {
        // A down event carries one finger and every later action carries two, with pointer ids 0
        // and 1.
        int fingers = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits halfGap left of the centre and finger 1 halfGap right of it, so the
            // fingers are 2 × halfGap apart.
            coords[i].x = view.getWidth() / 2f + (i == 0 ? -halfGap : halfGap);
            coords[i].y = view.getHeight() / 2f;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The main screen with both tires and a front tool load: the ruler opens the measure screen. */
    private static MainActivity mainReadyToMeasure() {
        MainActivity main = openMain();
        type(main, R.id.etFrontAxisLoad, "3000");
        type(main, R.id.etRearAxisLoad, "4000");
        // The first press is refused with a toast because no tire has been chosen yet.
        clickText(main, R.string.btn_camera_measure);
        assertEquals(main.getString(R.string.select_tires_message), ShadowToast.getTextOfLatestToast());
        chooseTire(main, R.id.btnSelectFrontTire, "380/70 R24 TRACTION");
        chooseTire(main, R.id.btnSelectRearTire, "480/70 R38 TRACTION");
        // The second press, now with tires, is refused because no tool load is given; the front
        // tool weight typed next lets the ruler open the screen.
        clickText(main, R.string.btn_camera_measure);
        assertEquals(main.getString(R.string.enter_tool_loads_message), ShadowToast.getTextOfLatestToast());
        type(main, R.id.etFrontImplWeight, "800");
        return main;
    }

    @Test
    public void aPhotoFromTheCameraIsMeasuredAndTheDistancesReturnToTheMainScreen() throws Exception {
        MainActivity main = mainReadyToMeasure();
        clickText(main, R.string.btn_camera_measure);
        IntentForResult measure = shadowOf(main).getNextStartedActivityForResult();
        // The main screen asks for the measure under request code 1000, and the result is handed
        // back under this same intent below.
        assertEquals(1000, measure.requestCode);
        CameraMeasureActivity screen = open(CameraMeasureActivity.class, measure.intent);

        takePhoto(screen);
        AGPCMeasureView view = screen.findViewById(R.id.measureView);
        // A width of 800 confirms that the screen shows the photo the capture activity wrote.
        assertEquals(800, view.getDrawable().getIntrinsicWidth());

        placeMarks(view);
        shadowOf(screen).clickMenuItem(R.id.action_OK);

        Intent result = shadowOf(screen).getResultIntent();
        double rim = 0.0254 * 38;   // the larger rim, in metres, spans the rim marks
        // With 100 px standing for 0.0254 × 38 = 0.9652 m, each 200 px gap reads 1.9304 m; the
        // rear ruler is off and reads 0.
        assertArrayEquals(new double[]{2 * rim, 2 * rim, 0},
                result.getDoubleArrayExtra(screen.getString(R.string.measure_results_key)), 1e-4);
        // The result also names a screenshot file, which must exist and must not be empty.
        assertTrue(new File(result.getStringExtra(screen.getString(R.string.measure_screenshot_key))).length() > 0);

        // Once handed the result, the main screen writes the two measured distances and leaves the
        // rear distance empty.
        shadowOf(main).receiveResult(measure.intent, Activity.RESULT_OK, result);
        idle();
        assertEquals(2 * rim, Double.parseDouble(text(main, R.id.etFDistance)), 1e-4);
        assertEquals(2 * rim, Double.parseDouble(text(main, R.id.etWheelbase)), 1e-4);
        assertEquals("", text(main, R.id.etRDistance));
    }

    @Test
    public void theMeasureIsKeptWhenTheScreenComesBackFromHelp() throws Exception {
        MainActivity main = mainReadyToMeasure();
        clickText(main, R.string.btn_camera_measure);
        // The controller is kept so that the same instance can be driven through stop and restart.
        ActivityController<CameraMeasureActivity> controller =
                Robolectric.buildActivity(CameraMeasureActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();
        CameraMeasureActivity screen = controller.get();
        takePhoto(screen);
        AGPCMeasureView view = screen.findViewById(R.id.measureView);
        placeMarks(view);

        // Flipping before leaving makes the flip part of what must survive: pixel (10, 10) turns
        // blue.
        shadowOf(screen).clickMenuItem(R.id.action_flip);

        // Help covers the same screen instance, which Android only stops and then brings back
        shadowOf(screen).clickMenuItem(R.id.action_help);
        // Pause, stop, restart and resume keep the instance, and its eight points and flipped
        // image must still be there.
        controller.pause().stop().restart().resume();
        idle();
        assertEquals(8, view.getRelativePoints().size());
        // The packed colour is compared as a number within 0x0a0a0a, which allows for the JPEG
        // round trip of the photo.
        assertEquals(Color.BLUE, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(10, 10), 0x0a0a0a);
        // The measure is still the one placed before help, so OK returns the same 2 × rim values
        // as the first test.
        shadowOf(screen).clickMenuItem(R.id.action_OK);

        double rim = 0.0254 * 38;
        assertArrayEquals(new double[]{2 * rim, 2 * rim, 0},
                shadowOf(screen).getResultIntent().getDoubleArrayExtra(screen.getString(R.string.measure_results_key)), 1e-4);
    }

    @Test
    public void aPickedImageIsCopiedFlippedAndTheHelpOpensTheCameraTutorial() throws Exception {
        MainActivity main = mainReadyToMeasure();
        clickText(main, R.string.btn_camera_measure);
        CameraMeasureActivity screen = open(CameraMeasureActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);

        shadowOf(screen).clickMenuItem(R.id.action_load);
        IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        // The load action opens a chooser, and a file URI to a PNG in the cache is handed back as
        // the picked image.
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        File picked = new File(screen.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        AGPCMeasureView view = screen.findViewById(R.id.measureView);
        // PNG keeps the colours exact, so this check needs no tolerance.
        assertEquals(Color.RED, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(10, 10));

        shadowOf(screen).clickMenuItem(R.id.action_flip);
        assertEquals(Color.BLUE, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(10, 10));

        // Help starts the camera tutorial with "CMM" as startedBy; the tutorial has 9 pages and
        // opens on number "01".
        shadowOf(screen).clickMenuItem(R.id.action_help);
        Intent help = shadowOf(screen).getNextStartedActivity();
        assertEquals("CMM", help.getStringExtra("startedBy"));
        CameraScreenSlideActivity tutorial = open(CameraScreenSlideActivity.class, help);
        assertEquals(9, ((androidx.viewpager.widget.ViewPager) tutorial.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("01", text(tutorial, R.id.tvGuideHeaderNumber));
    }

    @Test
    public void movedSlidersAndTheFlipAreRestoredWhenTheScreenReturns() throws Exception {
        MainActivity main = mainReadyToMeasure();
        clickText(main, R.string.btn_camera_measure);
        Intent measure = shadowOf(main).getNextStartedActivityForResult().intent;
        // Kept so that this instance can be destroyed and a new one built from the same intent.
        ActivityController<CameraMeasureActivity> first = Robolectric.buildActivity(CameraMeasureActivity.class, measure).setup();
        CameraMeasureActivity screen = first.get();
        takePhoto(screen);
        AGPCMeasureView view = screen.findViewById(R.id.measureView);
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // the front tool slider is dragged 20 px to the right
        float before = view.getPoints().get(4).x;
        // getPointsOnView gives view coordinates, and the drag below starts at that x, at y 150.
        float x = view.getPointsOnView().get(4).x;
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, 150, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_MOVE, x + 20, 150, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 60, android.view.MotionEvent.ACTION_UP, x + 20, 150, 0));
        float moved = view.getPoints().get(4).x;
        // A 20 px drag on the view moves the point by 20 × 800 / view width photo pixels; a view
        // 400 px wide would give 40, within 1 px.
        assertEquals(before + 20 * 800f / view.getWidth(), moved, 1f);
        // two fingers spread from 100 px to 200 px apart zoom the photo in twice
        float fitted = scale(view);
        pinch(view, now + 100, MotionEvent.ACTION_DOWN, 50);
        // The second finger goes down at pointer index 1, which is encoded in the action's
        // pointer-index bits.
        pinch(view, now + 110, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50);
        pinch(view, now + 150, MotionEvent.ACTION_MOVE, 100);
        pinch(view, now + 160, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100);
        assertEquals(2 * fitted, scale(view), 1e-4f);
        // Zooming must not move the points, so the slider keeps exactly its dragged x.
        assertEquals(moved, view.getPoints().get(4).x, 0);
        shadowOf(screen).clickMenuItem(R.id.action_flip);
        // Destroy ends this instance; the next screen, built from the same intent, must restore
        // the moved slider, the flip and the photo.
        first.pause().stop().destroy();

        CameraMeasureActivity again = open(CameraMeasureActivity.class, measure);
        AGPCMeasureView restored = again.findViewById(R.id.measureView);
        // The slider is restored within half a pixel, and its relative x is the pixel x divided by
        // the photo width of 800.
        assertEquals(moved, restored.getPoints().get(4).x, 0.5f);
        assertEquals(moved / 800, restored.getRelativePoints().get(4).x, 1e-4f);
        assertEquals(Color.BLUE, ((BitmapDrawable) restored.getDrawable()).getBitmap().getPixel(10, 10), 0x0a0a0a);
    }

    @Test
    public void withoutTheRimsTheScreenOpensAndMeasuresNothing() {
        // A null intent carries no rims; the screen still opens, and OK returns three zeros.
        CameraMeasureActivity screen = open(CameraMeasureActivity.class, null);
        shadowOf(screen).clickMenuItem(R.id.action_OK);
        assertArrayEquals(new double[]{0, 0, 0},
                shadowOf(screen).getResultIntent().getDoubleArrayExtra(screen.getString(R.string.measure_results_key)), 0);
    }
}
