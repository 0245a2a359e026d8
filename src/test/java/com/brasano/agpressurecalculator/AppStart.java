/*
 * Launches the app from its launcher entry and reads each next activity from the intent the
 * previous one started, so the test follows the app's own navigation. open builds an activity,
 * settles it and draws it; draw renders any view into a bitmap at its laid-out size and writes a
 * PNG.
 */
package com.brasano.agpressurecalculator;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android would, from the manifest's launcher intent, and walks a first launch
 * through the splash screen and the tutorial to the main screen. Each screen is drawn into
 * target/start/. Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Only activities of this package that answer MAIN with the LAUNCHER category qualify, and
        // resolveActivity picks the one the manifest declares.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        Activity splash = open(Class.forName(info.activityInfo.name), launcher, "1-splash");
        // Two seconds of fake time let any delayed work of the splash screen run before its
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // A null type makes open take the class from the intent's component.
        Activity tutorial = open(null, shadowOf(splash).getNextStartedActivity(), "2-tutorial");
        ((ViewPager) tutorial.findViewById(R.id.pager)).setCurrentItem(4, false);
        // Lets the jump to the fifth page (index 4, made without animation) lay out before it is
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();
        draw(tutorial, "3-tutorial-last-page");
        // The launch button on the last page starts the main screen, whose intent the next step
        // reads.
        tutorial.findViewById(R.id.btnLaunchApp).performClick();

        Activity main = open(null, shadowOf(tutorial).getNextStartedActivity(), "4-main");
        // A present tractor image shows that the main screen's form was inflated.
        assertNotNull(main.findViewById(R.id.ivTractor));
        draw(main.findViewById(R.id.llRoot), "5-main-whole-form");
        System.out.println("Started " + main.getClass().getName() + "; screens drawn in target/start/");
    }

    private static Activity open(Class<?> type, Intent intent, String name) throws Exception {
        // Only the component's class name is used; a null type with an intent that names no
        // component throws here.
        Class<?> activityClass = type != null ? type : Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(activityClass.asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        draw(activity, name);
        return activity;
    }

    private static void draw(Activity activity, String name) throws Exception {
        draw(activity.getWindow().getDecorView(), name);
    }

    private static void draw(View root, String name) throws Exception {
        // createBitmap rejects a zero size, so a view that has not been laid out still gives a 1 x
        // 1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        // mkdirs does nothing when the folder already exists, so each run overwrites the images of
        // earlier runs.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
