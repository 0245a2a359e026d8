/*
 * Drives the results screen and the My Tractor browsers and viewers end to end under Robolectric,
 * through the AppDriver helpers. Most tests start from results(), which runs the default
 * calculation and attaches a small JPEG as the measure screenshot. They then save tractors either
 * into a fixed MyTractor folder on legacy external storage, or through a document tree that the
 * test answers with the Tractors folder. Saved tractors are named Brand_Model_Id.xml with the
 * image in img/Brand_Model_Id.jpg, and the tests read them back from disk with TractorXmlReader.
 * The browsers list these files, open viewers, share and delete, and in picked-folder mode also
 * change the folder.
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
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;

import com.brasano.agpressurecalculator.mytractor.MyTractorActivity;
import com.brasano.agpressurecalculator.mytractor.MyTractorActivity2;
import com.brasano.agpressurecalculator.mytractor.MyTractorViewerActivity;
import com.brasano.agpressurecalculator.mytractor.MyTractorViewerActivity2;
import com.brasano.agpressurecalculator.mytractor.Tractor;
import com.brasano.agpressurecalculator.results.ResultsActivity;
import com.brasano.agpressurecalculator.xml.TractorXmlReader;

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
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Scanner;

/** J12 to J17: saving and sharing the results, and the My Tractor browsers and viewers. */
@RunWith(RobolectricTestRunner.class)
public class ResultsAndMyTractorTest {

    /**
     * Tree URI of the Tractors folder on primary external storage. Tests hand it back as the
     * picked folder, and expect it as the persisted permission and as the picker's starting point.
     */
    private static final Uri TREE = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Tractors");

    /**
     * Resolves a path against the external storage root, so files written through a document tree
     * and through plain File calls can be checked in one place.
     */
    private static File shared(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /**
     * Runs before each test. Storage is mounted and permitted so saves can reach it, and three
     * activities are registered for ACTION_SEND of message/rfc822 so Share has apps to offer; the
     * share test expects only two of the three in the chooser.
     */
    @Before
    public void host() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        for (String app : new String[]{"com.example.email", "com.google.android.gm", "com.example.notes"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Compose";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), info);
        }
    }

    /** The results of a calculation, with the screenshot the camera measure would have left. */
    private static ResultsActivity results() throws Exception {
        Intent intent = calculateDefault(openMain());
        // Writes a 40 by 20 JPEG into the app's external files folder and passes its path under
        // the screenshot key. Saves and reports take their tractor image from it, which is why
        // tests find a non-empty img file and base64 JPEG data.
        File screenshot = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        intent.putExtra(RuntimeEnvironment.getApplication().getString(R.string.measure_screenshot_key), screenshot.getAbsolutePath());
        return open(ResultsActivity.class, intent);
    }

    /** The results screen after the first Save, whose folder picker the test answers with Tractors. */
    private static ResultsActivity resultsWithPickedFolder() throws Exception {
        // Creating the folder first lets the registered documents provider resolve the Tractors
        // tree to a real directory.
        registerDocumentsProvider();
        shared("Tractors").mkdirs();
        ResultsActivity results = results();
        // With no folder chosen yet, the first Save starts ACTION_OPEN_DOCUMENT_TREE for a result
        // instead of showing the form. Answering with TREE and idling lets the activity store the
        // folder and then show the save form that callers fill next.
        clickText(results, R.string.btn_save);
        Intent picker = shadowOf(results).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadowOf(results).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(TREE));
        idle();
        return results;
    }

    /**
     * Fills brand, model and id in whichever dialog is newest and returns it so the caller can
     * press OK; it relies on the save form being that dialog.
     */
    private static AlertDialog fillForm(String brand, String model, String id) {
        AlertDialog form = latestDialog();
        ((EditText) form.findViewById(R.id.etNewBrand)).setText(brand);
        ((EditText) form.findViewById(R.id.etNewModel)).setText(model);
        ((EditText) form.findViewById(R.id.etID)).setText(id);
        return form;
    }

    private static String read(Activity activity, Uri uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty stream would throw rather than give an empty string.
            return new Scanner(in).useDelimiter("\\A").next();
        }
    }

    @Test
    public void savingAsFilesWritesTheTractorWithItsImageAndAsksBeforeOverwriting() throws Exception {
        // Legacy external storage makes the results screen save into the fixed MyTractor folder
        // without asking for a folder.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        ResultsActivity results = results();
        clickText(results, R.string.btn_save);
        AlertDialog form = latestDialog();
        View save = form.findViewById(R.id.btnOK);
        // OK stays disabled while the fields are empty. Appending text that holds a digit leaves
        // the brand empty, so the field rejects the whole append, not just the digit.
        assertFalse(save.isEnabled());
        EditText brand = form.findViewById(R.id.etNewBrand);
        brand.getText().append("Ab1");
        assertEquals("", brand.getText().toString());
        fillForm("Agri", "T5", "12");
        assertTrue(save.isEnabled());
        save.performClick();
        idle();

        File folder = shared("MichelinAGPC/MyTractor");
        assertEquals(results.getString(R.string.mytractor_save_datafile_confirmation), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isShowing());
        // The file name joins brand, model and id with underscores. Reading it back checks that
        // values from the default calculation landed on the right axle and row.
        Tractor saved = TractorXmlReader.readTractor(new File(folder, "Agri_T5_12.xml"));
        assertEquals("Agri", saved.brand);
        assertEquals("480/70 R38 TRACTION", saved.rearAxle.tireModel);
        assertEquals("1.2 bar", saved.frontAxle.rows.get(2).pressure);
        assertEquals(new File(folder, "img/Agri_T5_12.jpg").getAbsolutePath(), saved.imagePath);
        assertTrue(new File(saved.imagePath).length() > 0);

        // the earlier save is offered in the lists; the same name asks before overwriting
        clickText(results, R.string.btn_save);
        form = latestDialog();
        Spinner brands = form.findViewById(R.id.spnBrand);
        // The brand list starts with a blank choice, then the brands of saved tractors. Picking
        // Agri fills the model list so that T5 can be chosen.
        assertEquals(Arrays.asList("", "Agri"), items(brands));
        pick(brands, "Agri");
        pick(form.findViewById(R.id.spnModel), "T5");
        ((EditText) form.findViewById(R.id.etID)).setText("12");
        form.findViewById(R.id.btnOK).performClick();
        idle();
        AlertDialog confirm = latestDialog();
        assertEquals(results.getString(R.string.file_exists_message, "Agri_T5_12"),
                ((android.widget.TextView) confirm.findViewById(R.id.tvInfoText)).getText().toString());
        // Setting the time to zero before confirming means a non-zero time afterwards proves the
        // file was rewritten, not left alone.
        new File(folder, "Agri_T5_12.xml").setLastModified(0);
        confirm.findViewById(R.id.btnOK).performClick();
        idle();
        assertTrue(new File(folder, "Agri_T5_12.xml").lastModified() > 0);
        assertTrue(new File(folder, "img/Agri_T5_12.jpg").exists());
    }

    @Test
    public void savingIntoAPickedFolderAsksForTheFolderOnceAndWritesThroughIt() throws Exception {
        ResultsActivity results = resultsWithPickedFolder();
        File folder = shared("Tractors");
        // The picked tree is kept as a persisted URI permission, so it stays usable without asking
        // again.
        assertEquals(TREE, results.getContentResolver().getPersistedUriPermissions().get(0).getUri());

        fillForm("Agri", "T5", "12").findViewById(R.id.btnOK).performClick();
        idle();
        assertEquals(results.getString(R.string.mytractor_save_datafile_confirmation), ShadowToast.getTextOfLatestToast());
        assertEquals("Agri", TractorXmlReader.readTractor(new File(folder, "Agri_T5_12.xml")).brand);
        assertTrue(new File(folder, "img/Agri_T5_12.jpg").length() > 0);

        clickText(results, R.string.btn_save);
        // The second Save must not start the tree picker again. Since started may be null or some
        // other activity, only its action is compared.
        IntentForResult started = shadowOf(results).getNextStartedActivityForResult();
        assertFalse(Intent.ACTION_OPEN_DOCUMENT_TREE.equals(started == null ? null : started.intent.getAction()));
        AlertDialog form = latestDialog();
        // Model options come from the tractors in the picked folder, so the one earlier save
        // offers T5.
        assertEquals(Arrays.asList("", "T5"), items(form.findViewById(R.id.spnModel)));
        fillForm("Agri", "T5", "12").findViewById(R.id.btnOK).performClick();
        idle();
        // This OK answers the overwrite confirmation, not the form.
        latestDialog().findViewById(R.id.btnOK).performClick();
        idle();
        // Exactly one XML and one image prove the overwrite replaced the documents rather than
        // adding a second copy beside them.
        assertEquals(Arrays.asList("Agri_T5_12.xml", "img"), sorted(folder.list()));
        assertEquals(Arrays.asList("Agri_T5_12.jpg"), sorted(new File(folder, "img").list()));
    }

    /** A tractor saved without its image, id and one speed, and a file cut off while written. */
    private static void oldAndBrokenTractors(File folder) throws Exception {
        // Old_T1_3 has a brand, a model and one front speed, but no id, image or rear axle.
        // Bad_T2_4 stops inside an element, so it cannot be parsed. The tests find Bad at list row
        // 0 and Old at row 1.
        folder.mkdirs();
        Files.write(new File(folder, "Old_T1_3.xml").toPath(), ("<result><brand>Old</brand><model>T1</model><front><pressure_list>"
                + "<pressure_item><pressure>1.0 bar</pressure></pressure_item></pressure_list></front></result>").getBytes());
        Files.write(new File(folder, "Bad_T2_4.xml").toPath(), "<result><brand>Bad".getBytes());
    }

    /** Share on the broken tractor's viewer, then delete the old tractor from the list. */
    private static void shareStartsNothingAndTheOldOneIsDeleted(Activity viewer, ListView list, File folder) {
        // A tractor that could not be read has nothing to report, so Share starts no activity at
        // all.
        clickText(viewer, R.string.btn_share);
        assertNull(shadowOf(viewer).getNextStartedActivity());
        // Row 1 is the old tractor; its delete button asks for confirmation before anything is
        // removed.
        list.getChildAt(1).findViewById(R.id.ibDelete).performClick();
        idle();
        latestDialog().findViewById(R.id.btnOK).performClick();
        idle();
        // Only the broken file remains. Deleting a tractor that had no image removes just its XML
        // and leaves no img folder behind.
        assertArrayEquals(new String[]{"Bad_T2_4.xml"}, folder.list());
    }

    private static java.util.List<String> sorted(String[] names) {
        // Sorts the array in place because File.list gives no fixed order; the returned list is a
        // view over that same array.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    @Test
    public void shareOffersTheEmailAppsTheReportAttached() throws Exception {
        ResultsActivity results = results();
        clickText(results, R.string.btn_share);
        Intent chooser = shadowOf(results).getNextStartedActivity();
        // The chooser carries the first email app as its main intent and the second as the only
        // extra choice. The notes app, though registered for the same intent, is not offered.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Parcelable[] more = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals("com.example.email", email.getPackage());
        assertEquals(1, more.length);
        assertEquals("com.google.android.gm", ((Intent) more[0]).getPackage());
        assertEquals(results.getString(R.string.data_report_subject, results.getString(R.string.app_name)),
                email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("380/70 R24 TRACTION"));
        // The body puts one speed and its pressure on each line, in speed order.
        assertTrue(body, body.contains("\n10 km/h 0.8 bar\n30 km/h 1.0 bar\n40 km/h 1.0 bar\n"));
        String report = read(results, email.getParcelableExtra(Intent.EXTRA_STREAM));
        // The attached HTML report alternates row colours, and the 40 km/h row is gray.
        assertTrue(report.contains("<tr bgcolor=\"#DDDDDD\"><td>40 km/h</td><td> 1.2 bar<br/></td></tr>"));
        assertTrue(report.contains("data:image/jpeg;base64,"));
        // A leftover % would mean a report placeholder was not filled.
        assertFalse(report.contains("%"));
    }

    @Test
    public void myTractorFilesAreGroupedFilteredViewedSharedAndDeleted() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        ResultsActivity results = results();
        for (String[] tractor : new String[][]{{"Zeta", "X1", "1"}, {"Agri", "T5", "12"}, {"Agri", "T6", "7"}}) {
            clickText(results, R.string.btn_save);
            fillForm(tractor[0], tractor[1], tractor[2]).findViewById(R.id.btnOK).performClick();
            idle();
        }
        shadowOf(results).clickMenuItem(R.id.action_mypark);
        MyTractorActivity browser = open(MyTractorActivity.class, shadowOf(results).getNextStartedActivity());
        ListView list = browser.findViewById(R.id.lvMyTractorBrowser);
        // Rows are ordered by brand and model: Agri T5, Agri T6, Zeta X1. The section header shows
        // only on the first row of each brand, giving visible, hidden, visible.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.llSectionRoot).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.llSectionRoot).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.llSectionRoot).getVisibility());

        ((SearchView) browser.findViewById(R.id.searchView)).setQuery("t6", false);
        idle();
        assertEquals(1, list.getAdapter().getCount());
        ((SearchView) browser.findViewById(R.id.searchView)).setQuery("", false);
        idle();

        shadowOf(list).performItemClick(0);
        MyTractorViewerActivity viewer = open(MyTractorViewerActivity.class, shadowOf(browser).getNextStartedActivity());
        // The viewer shows brand and model as the title and the id apart. It gives the rear axle
        // load with one decimal and its unit, and one rear row for each of the three saved speeds.
        assertEquals("Agri T5", text(viewer, R.id.tvViewerModelName));
        assertEquals("12", text(viewer, R.id.tvViewerIDName));
        assertEquals("4000.0 kg", text(viewer, R.id.tvViewerRearAxisLoad));
        assertEquals(3, ((LinearLayout) viewer.findViewById(R.id.llViewerRearTireContainer)).getChildCount());
        assertTrue(((android.widget.ImageView) viewer.findViewById(R.id.ivViewerMyTractorImage)).getDrawable() != null);
        clickText(viewer, R.string.btn_share);
        Intent email = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The viewer's subject adds brand, model and id, joined by slashes, after the app name.
        assertEquals(viewer.getString(R.string.mytractor_data_report_subject, viewer.getString(R.string.app_name), ": Agri/T5/12"),
                email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(read(viewer, email.getParcelableExtra(Intent.EXTRA_STREAM)).contains("Agri"));

        // Deleting row 0 removes Agri T5's XML and its image but leaves the other two tractors.
        // The adapter count drops to 2 without reopening the browser.
        list.getChildAt(0).findViewById(R.id.ibDelete).performClick();
        idle();
        latestDialog().findViewById(R.id.btnOK).performClick();
        idle();
        File folder = shared("MichelinAGPC/MyTractor");
        assertEquals(Arrays.asList("Agri_T6_7.xml", "Zeta_X1_1.xml", "img"), sorted(folder.list()));
        assertEquals(Arrays.asList("Agri_T6_7.jpg", "Zeta_X1_1.jpg"), sorted(new File(folder, "img").list()));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void myTractorFilesWithMissingTagsOpenAndDeleteAndABrokenOneIsNotShared() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        File folder = shared("MichelinAGPC/MyTractor");
        oldAndBrokenTractors(folder);
        // Opened with no intent, the legacy browser lists the folder by itself.
        MyTractorActivity browser = open(MyTractorActivity.class, null);
        ListView list = browser.findViewById(R.id.lvMyTractorBrowser);

        // Row 1 is Old T1. A missing id, image and rear axle do not stop the viewer, which shows
        // the one front speed it has.
        shadowOf(list).performItemClick(1);
        MyTractorViewerActivity viewer = open(MyTractorViewerActivity.class, shadowOf(browser).getNextStartedActivity());
        assertEquals("Old T1", text(viewer, R.id.tvViewerModelName));
        assertEquals(1, ((LinearLayout) viewer.findViewById(R.id.llViewerFrontTireContainer)).getChildCount());

        shadowOf(list).performItemClick(0);
        viewer = open(MyTractorViewerActivity.class, shadowOf(browser).getNextStartedActivity());
        shareStartsNothingAndTheOldOneIsDeleted(viewer, list, folder);
    }

    @Test
    public void myTractorInAPickedFolderListsViewsDeletesAndChangesTheFolder() throws Exception {
        ResultsActivity results = resultsWithPickedFolder();
        File folder = shared("Tractors");
        // The folder picked on the first Save is reused here, so OK writes the XML and image
        // straight into Tractors.
        fillForm("Agri", "T5", "12").findViewById(R.id.btnOK).performClick();
        idle();

        shadowOf(results).clickMenuItem(R.id.action_mypark);
        MyTractorActivity2 browser = open(MyTractorActivity2.class, shadowOf(results).getNextStartedActivity());
        ListView list = browser.findViewById(R.id.lvMyTractorBrowser);
        // The tree-based browser finds the one tractor just saved through the picked folder.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        MyTractorViewerActivity2 viewer = open(MyTractorViewerActivity2.class, shadowOf(browser).getNextStartedActivity());
        assertEquals("Agri T5", text(viewer, R.id.tvViewerModelName));
        // The front tire from the default calculation, read back from the XML that was written
        // through the tree.
        assertEquals("380/70 R24 TRACTION", text(viewer, R.id.tvViewerFrontTireModel));
        assertTrue(((android.widget.ImageView) viewer.findViewById(R.id.ivViewerMyTractorImage)).getDrawable() != null);
        clickText(viewer, R.string.btn_share);
        assertTrue(shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT) != null);

        list.getChildAt(0).findViewById(R.id.ibDelete).performClick();
        idle();
        latestDialog().findViewById(R.id.btnOK).performClick();
        idle();
        // Deleting removes the XML and the image document but keeps the now empty img folder. The
        // list empties at once.
        assertArrayEquals(new String[]{"img"}, folder.list());
        assertArrayEquals(new String[0], new File(folder, "img").list());
        assertEquals(0, list.getAdapter().getCount());

        // The new folder must exist before the provider can resolve its tree.
        shared("Other").mkdirs();
        clickText(browser, R.string.btn_select_dir);
        Intent picker = shadowOf(browser).getNextStartedActivityForResult().intent;
        // The picker starts at the folder in use.
        assertEquals(TREE, picker.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI));
        Uri other = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Other");
        shadowOf(browser).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(other));
        idle();
        // Accepting the pick stores the new tree under the save_dir_uri key.
        assertEquals(other, com.brasano.agpressurecalculator.utils.DirectoryPrefs.getSavedDirectoryUri(browser, "save_dir_uri"));
    }

    @Test
    public void aCancelledFolderPickIsNotAskedAgainAndOldOrBrokenTractorsDoNotCrash() throws Exception {
        registerDocumentsProvider();
        File folder = shared("Tractors");
        oldAndBrokenTractors(folder);
        // Without a saved folder, the tree browser asks for one as soon as it is set up.
        ActivityController<MyTractorActivity2> controller = Robolectric.buildActivity(MyTractorActivity2.class).setup();
        MyTractorActivity2 browser = controller.get();
        Intent picker = shadowOf(browser).getNextStartedActivityForResult().intent;
        // Pausing before the result and resuming after it matches the picker covering the browser.
        // After a cancel, resuming must not start the picker again, or every return would reopen
        // it.
        controller.pause();
        shadowOf(browser).receiveResult(picker, Activity.RESULT_CANCELED, null);
        controller.resume();
        assertNull(shadowOf(browser).getNextStartedActivityForResult());

        // The select-folder button still opens the picker on request, and choosing TREE loads the
        // old and broken files.
        clickText(browser, R.string.btn_select_dir);
        picker = shadowOf(browser).getNextStartedActivityForResult().intent;
        shadowOf(browser).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(TREE));
        idle();
        ListView list = browser.findViewById(R.id.lvMyTractorBrowser);
        // The rows match the legacy case: Old T1 at row 1 opens despite its missing tags.
        shadowOf(list).performItemClick(1);
        MyTractorViewerActivity2 viewer = open(MyTractorViewerActivity2.class, shadowOf(browser).getNextStartedActivity());
        assertEquals("Old T1", text(viewer, R.id.tvViewerModelName));

        shadowOf(list).performItemClick(0);
        viewer = open(MyTractorViewerActivity2.class, shadowOf(browser).getNextStartedActivity());
        // Clearing lets the helper's null check see only what Share starts, not intents left over
        // from the two folder picks.
        shadowOf(viewer).clearNextStartedActivities();   // the pickers' intents
        shareStartsNothingAndTheOldOneIsDeleted(viewer, list, folder);
    }
}
