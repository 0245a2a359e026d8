/*
 * Shows the tire pressures that the launching intent computed for the front and rear axles, then
 * lets the user share them as a report or save them as a tractor record. onCreate reads every
 * value from intent extras, sorts each axle's speed-to-pressure map by speed, inflates one table
 * row per entry, and builds the HTML rows for the report and the Tractor's pressure rows at the
 * same time. shareReport fills two ReportTemplate instances from those fields. Saving takes one of
 * two paths, chosen in onSave: a storage-access-framework tree URI on Android 10+ without legacy
 * storage, or a plain file path once the write permission is granted. Request codes 1101, 1102 and
 * 1103 tie the permission and folder-picker results back to these flows.
 */
package com.brasano.agpressurecalculator.results;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.brasano.agpressurecalculator.AxleLoad;
import com.brasano.agpressurecalculator.BaseActivity;
import com.brasano.agpressurecalculator.InfoDialogBuilder;
import com.brasano.agpressurecalculator.R;
import com.brasano.agpressurecalculator.mytractor.PressureRow;
import com.brasano.agpressurecalculator.mytractor.Tractor;
import com.brasano.agpressurecalculator.utils.DirectoryPrefs;
import com.brasano.agpressurecalculator.utils.PermissionUtils;
import com.brasano.agpressurecalculator.utils.StorageUtils;
import com.brasano.agpressurecalculator.xml.TractorXmlWriter;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Results activity class. Used by the application to display the pressure
 * results and save them.
 *
 */
public class ResultsActivity extends BaseActivity {

    /**
     * Raw intent strings kept for display, for both report templates and for the Tractor written
     * on save; empty until onCreate assigns them.
     */
    private String frontAxleLoad = "";
    private String frontToolLoad = "";
    private String frontTireModel = "";
    private String rearAxleLoad = "";
    private String rearToolLoad = "";
    /**
     * Filled from an ordinal extra; only its toString() is used, through rearToolTypeName.
     */
    private AxleLoad.HitchType rearToolType;

    private String rearToolTypeName = "";
    private String rearTireModel = "";

    private String frontToolDistance = "";
    private String rearToolDistance = "";
    private String wheelbaseDistance = "";

    private String frontTireLoad = "";
    private String rearTireLoad = "";

    private String frontAxleConfigName = "";
    private AxleLoad.TireConfig frontAxleConfig;
    private String rearAxleConfigName = "";
    private AxleLoad.TireConfig rearAxleConfig;

    /**
     * HTML rows appended in onCreate, one formatted line per speed entry, and passed unchanged to
     * both report templates.
     */
    private String frontReportRows = "";
    private String rearReportRows = "";

    /**
     * Both templates are created in onCreate; shareReport fills and renders each with the same
     * values, differing only in the image line and the final flag.
     */
    private ReportTemplate htmlReport = null;
    private ReportTemplate emailReport = null;

    /**
     * Path of a screenshot file; an empty string means no image is copied on save.
     */
    private String screenshotPath;

    private TextView frontTireModelView;
    private TextView rearTireModelView;

    private TextView frontTireLoadView;
    private TextView rearTireLoadView;
    
    private TextView frontTireNoteView;
    private TextView rearTireNoteView;

    private LinearLayout frontTireContainer;
    private LinearLayout rearTireContainer;
    /**
     * Speed label to pressure maps taken from serialized intent extras; onCreate needs both
     * present, since putAll reads them directly.
     */
    HashMap<String, String> frontTirePressures;
    HashMap<String, String> rearTirePressures;

    /**
     * Both dialogs are dismissed and cleared in onPause, and the save-button listeners check
     * saveDialog for null before saving.
     */
    private AlertDialog fileExistsDialog;
    private AlertDialog saveDialog;

    /**
     * onCreate appends one PressureRow per table row to each axle; the other axle fields and the
     * brand, model and id are copied in only when a save happens.
     */
    private Tractor myTractor = new Tractor();

    private String frontTireNote = "";
    private String rearTireNote = "";

    /**
     * Checked by hasStoragePermission and requested by onSave and onShare with request codes 1101
     * and 1102.
     */
    public static final String[] permissionsWriteStorage = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    // SAF ACTIVITY RESULT
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1103 is the request code passed to openPrimaryStorageFolder in saveToDefaultDirectory,
        // so this handles the folder the user picked there.
        if (requestCode == 1103 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                DirectoryPrefs.saveDirectoryUri(this, "save_dir_uri", uri);
                // The picked URI is stored under the same "save_dir_uri" key that
                // saveToDefaultDirectory reads; only on Android 10+ is read/write access persisted
                // and the save flow resumed, which then passes the hasPersistedUriPermission check
                // and opens the save dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    getContentResolver().takePersistableUriPermission(
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    );
                    saveToDefaultDirectory();
                }
            }
        }
    }

    // ON CREATE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);

        // Replaces the field's initial Tractor so that the row lists filled by the loops below
        // start empty.
        myTractor = new Tractor();

        // Each raw resource is loaded into its own template; the HTML one becomes the attached
        // file and the email one the message body in shareReport.
        htmlReport = new ReportTemplate(this, R.raw.results_html_report);
        emailReport = new ReportTemplate(this, R.raw.results_email_report);

        frontTireModelView = findViewById(R.id.tvFrontTireModel);
        rearTireModelView = findViewById(R.id.tvRearTireModel);
        frontTireLoadView = findViewById(R.id.tvFrontTireLoad);
        rearTireLoadView = findViewById(R.id.tvRearTireLoad);
        frontTireContainer = findViewById(R.id.llFrontTireContainer);
        rearTireContainer = findViewById(R.id.llRearTireContainer);
        frontTireNoteView = findViewById(R.id.tvFrontTireNote);
        rearTireNoteView = findViewById(R.id.tvRearTireNote);

        Intent intent = getIntent();
        if (intent != null) {
            frontAxleLoad = intent.getStringExtra(getString(R.string.intent_front_axle_load));
            frontToolLoad = intent.getStringExtra(getString(R.string.intent_front_tool_load));
            rearAxleLoad = intent.getStringExtra(getString(R.string.intent_rear_axle_load));
            rearToolLoad = intent.getStringExtra(getString(R.string.intent_rear_tool_load));

            // The extra carries an enum ordinal, and a missing extra defaults to 0, the first
            // HitchType constant; the front and rear TireConfig values below are read the same
            // way.
            rearToolType = AxleLoad.HitchType.values()[intent.getIntExtra(getString(R.string.intent_rear_tool_type), 0)];
            rearToolTypeName = rearToolType.toString();

            frontToolDistance = intent.getStringExtra(getString(R.string.intent_front_tool_distance));
            rearToolDistance = intent.getStringExtra(getString(R.string.intent_rear_tool_distance));
            wheelbaseDistance = intent.getStringExtra(getString(R.string.intent_wheelbase_distance));

            frontTireModel = intent.getStringExtra(getString(R.string.intent_front_tire_model));
            frontTireModelView.setText(frontTireModel);
            rearTireModel = intent.getStringExtra(getString(R.string.intent_rear_tire_model));
            rearTireModelView.setText(rearTireModel);

            frontTireLoad = intent.getStringExtra(getString(R.string.intent_front_tire_load));
            frontTireLoadView.setText(getString(R.string.load_per_tire_title) + frontTireLoad);

            frontTireNote = intent.getStringExtra(getString(R.string.intent_front_tire_note));
            // The note extras must be non-null because length() is called on them; an empty note
            // hides its TextView entirely instead of leaving a blank line.
            if (frontTireNote.length() > 0) {
                frontTireNoteView.setVisibility(View.VISIBLE);
                frontTireNoteView.setText(frontTireNote);
            } else {
                frontTireNoteView.setVisibility(View.GONE);
            }

            rearTireLoad = intent.getStringExtra(getString(R.string.intent_rear_tire_load));
            rearTireLoadView.setText(getString(R.string.load_per_tire_title) + rearTireLoad);

            rearTireNote = intent.getStringExtra(getString(R.string.intent_rear_tire_note));
            if (rearTireNote.length() > 0) {
                rearTireNoteView.setVisibility(View.VISIBLE);
                rearTireNoteView.setText(rearTireNote);
            } else {
                rearTireNoteView.setVisibility(View.GONE);
            }

            // Unchecked casts of Serializable extras; the sorting code below depends on these keys
            // being speed labels that contain digits.
            frontTirePressures = ((HashMap<String, String>) intent.getSerializableExtra(getString(R.string.intent_front_tire_pressure_map)));
            rearTirePressures = ((HashMap<String, String>) intent.getSerializableExtra(getString(R.string.intent_rear_tire_pressure_map)));

            frontAxleConfig = AxleLoad.TireConfig
                    .values()[intent.getIntExtra(getString(R.string.intent_front_axle_conf), 0)];
            frontAxleConfigName = frontAxleConfig.toString();

            rearAxleConfig = AxleLoad.TireConfig
                    .values()[intent.getIntExtra(getString(R.string.intent_rear_axle_conf), 0)];
            rearAxleConfigName = rearAxleConfig.toString();

            // Screenshot path extra, read later by both shareReport and the save methods.
            screenshotPath = intent.getStringExtra(getString(R.string.measure_screenshot_key));
        }

        // sort front tire pressures from low to high
        final SortedMap<String, String> frontSortedPressures = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                // Orders keys numerically by the digits they contain, so "8 km/h" (8) comes before
                // "10 km/h" (10), where plain string order would put "10" first; all non-digits, a
                // decimal point included, are removed, so "7.5" compares as 75; a key with no
                // digits makes parseFloat throw. Equal digit values fall back to string order,
                // which keeps distinct keys from being merged by the TreeMap.
                float speed1 = Float.parseFloat(o1.replaceAll("\\D+",""));
                float speed2 = Float.parseFloat(o2.replaceAll("\\D+",""));
                if (speed1 == speed2) {
                    return o1.compareTo(o2);
                }
                return Float.compare(speed1, speed2);
            }
        });
        // Copying into the TreeMap does the sort; iteration below then runs from the lowest speed
        // to the highest.
        frontSortedPressures.putAll(frontTirePressures);

        // create front tire pressures table
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts at 1, so the first row is gray and rows alternate gray, white, gray; the same
        // parity picks both the on-screen background and the report line format.
        int rowcount = 1;
        for (Map.Entry<String, String> entry : frontSortedPressures.entrySet()) {
            View pressureRow = inflater.inflate(R.layout.pressure_result_row, frontTireContainer, false);

            TextView speedValue = pressureRow.findViewById(R.id.tvVelocity);
            speedValue.setText(entry.getKey());

            TextView pressureValue = pressureRow.findViewById(R.id.tvPressure);
            pressureValue.setText(entry.getValue());

            String velocity = speedValue.getText().toString();
            String pressure = pressureValue.getText().toString();

            // Both report formats take the velocity and pressure as their two arguments, formatted
            // with Locale.US so digits do not vary with the device locale.
            if (rowcount % 2 == 0) { // white row
                frontReportRows += String.format(Locale.US, getResources().getString(R.string.report_speed_pressure_line_white), velocity, pressure);
                pressureRow.setBackgroundResource(R.drawable.pressure_result_row_background_white);
            } else { // gray row
                frontReportRows += String.format(Locale.US, getResources().getString(R.string.report_speed_pressure_line_gray), velocity, pressure);
                pressureRow.setBackgroundResource(R.drawable.pressure_result_row_background_gray);
            }
            rowcount++;

            frontTireContainer.addView(pressureRow);
            // Keeps the Tractor's front rows in the same sorted order as the table and the report.
            myTractor.frontAxle.rows.add(new PressureRow(velocity, pressure));
        }

        // sort rear tire pressures from low to high
        final SortedMap<String, String> rearSortedPressures = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                // Same numeric-then-text ordering as the front comparator.
                float speed1 = Float.parseFloat(o1.replaceAll("\\D+",""));
                float speed2 = Float.parseFloat(o2.replaceAll("\\D+",""));
                if (speed1 == speed2) {
                    return o1.compareTo(o2);
                }
                return Float.compare(speed1, speed2);
            }
        });
        rearSortedPressures.putAll(rearTirePressures);

        // create rear tire pressures table
        rowcount = 1;
        // Same row building as the front loop, with its own parity counter reset to 1 and results
        // going to the rear container, rear report rows and rear axle.
        for (Map.Entry<String, String> entry : rearSortedPressures.entrySet()) {
            View pressureRow = inflater.inflate(R.layout.pressure_result_row, frontTireContainer, false);

            TextView speedValue = pressureRow.findViewById(R.id.tvVelocity);
            speedValue.setText(entry.getKey());

            TextView pressureValue = pressureRow.findViewById(R.id.tvPressure);
            pressureValue.setText(entry.getValue());

            String velocity = speedValue.getText().toString();
            String pressure = pressureValue.getText().toString();

            if (rowcount % 2 == 0) { // white row
                rearReportRows += String.format(Locale.US, getResources().getString(R.string.report_speed_pressure_line_white), velocity, pressure);
                pressureRow.setBackgroundResource(R.drawable.pressure_result_row_background_white);
            } else { // gray row
                rearReportRows += String.format(Locale.US, getResources().getString(R.string.report_speed_pressure_line_gray), velocity, pressure);
                pressureRow.setBackgroundResource(R.drawable.pressure_result_row_background_gray);
            }
            rowcount++;

            rearTireContainer.addView(pressureRow);
            myTractor.rearAxle.rows.add(new PressureRow(velocity, pressure));
        }
    }

    // CREATE A CUSTOMIZED SHARE REPORT
    private void shareReport() {
        // One timestamp is shared by both renders so the attachment and the email body show the
        // same creation time.
        Date reportTimeCreated = new Date();
        String tractorImageEncoded = "";
        try {
            // The screenshot is embedded as a Base64 line only if the file exists; otherwise the
            // HTML report gets an empty image line.
            File imgFile = new File(screenshotPath);
            if (imgFile.exists()) {
                String encodedImage = StorageUtils.encodeFileBase64(imgFile);
                tractorImageEncoded = String.format(getResources().getString(R.string.report_image_encoded_line), encodedImage);
            }

            // The argument order must match ReportTemplate.fillFromValues exactly, since every
            // value is a String and a swap would go unnoticed.
            htmlReport.fillFromValues(reportTimeCreated, tractorImageEncoded, frontAxleLoad, frontToolLoad, frontAxleConfigName,
                    frontTireModel, rearAxleLoad, rearToolLoad, rearAxleConfigName, rearTireModel,
                    rearToolTypeName, frontToolDistance, rearToolDistance, wheelbaseDistance,
                    frontTireLoad, rearTireLoad, frontTireNote, rearTireNote, frontReportRows, rearReportRows, false);

            // The rendered HTML is written under the "/MichelinAGPC/_TMP/" folder with the given
            // prefix and name parts; its absolute path becomes the shared attachment.
            File reportFile = ReportTemplate.saveReport(this, htmlReport.render(),
                    "/MichelinAGPC/_TMP/", "report_",
                    "tractor_", "results");

            // The email body is filled with an empty image line and the last flag set to true,
            // unlike the HTML report above.
            emailReport.fillFromValues(reportTimeCreated, "", frontAxleLoad, frontToolLoad, frontAxleConfigName,
                    frontTireModel, rearAxleLoad, rearToolLoad, rearAxleConfigName, rearTireModel,
                    rearToolTypeName, frontToolDistance, rearToolDistance, wheelbaseDistance,
                    frontTireLoad, rearTireLoad, frontTireNote, rearTireNote, frontReportRows, rearReportRows, true);

            // Starts sharing with the rendered email text and the saved report file.
            ReportTemplate.shareReport(this, emailReport.render(), reportFile.getAbsolutePath());
        } catch (IOException e) {
            // An IOException from encoding, saving or sharing is only printed; the user gets no
            // message and nothing is shared.
            e.printStackTrace();
        }
    }

    // File save
    private void saveToDefaultDirectory() {
        // Reads the tree URI stored by onActivityResult under "save_dir_uri".
        Uri treeUri = DirectoryPrefs.getSavedDirectoryUri(
            this,
            "save_dir_uri"
        );
        // With a persisted permission the save dialog opens at once; otherwise the folder picker
        // opens and onActivityResult re-enters this method after the user picks a folder.
        if (PermissionUtils.hasPersistedUriPermission(this, treeUri)) {
            showSaveDialogForUri(treeUri);
        } else {
            // Request code 1103 routes the picker result back to onActivityResult.
            PermissionUtils.openPrimaryStorageFolder(
                    this,
                    "/MichelinAGPC/MyTractor",
                    1103
            );
        }
    }

    /**
     * Builds the save form for the URI path; the controller gets the directory URI as well, and
     * the save button hands the entered brand, model and id to saveDataToUri with wantToClose set
     * to true.
     */
    private void showSaveDialogForUri(Uri directoryUri){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        SaveFormView saveFormView = new SaveFormView(this);
        SaveFormController controller = new SaveFormController(this, saveFormView, directoryUri);
        // Cancel only dismisses; nothing is written.
        controller.cancelButton.setOnClickListener(v -> {
            if (saveDialog != null) {
                saveDialog.dismiss();
            }
        });
        // The null check skips the save if onPause has already cleared the dialog.
        controller.saveButton.setOnClickListener(v -> {
            if (saveDialog != null) {
                saveDataToUri(
                    getApplicationContext(),
                    directoryUri,
                    controller.getNewBrand(),
                    controller.getNewModel(),
                    controller.getId(),
                    true);
            }
        });

        builder.setView(saveFormView);
        builder.setCancelable(true);

        saveDialog = builder.create();
        // The save button's enabled state is set once, when the dialog is shown, from whether any
        // form field is empty.
        saveDialog.setOnShowListener(dialogInterface -> {
            if (controller.hasEmptyField()) {
                controller.saveButton.setEnabled(false);
            } else {
                controller.saveButton.setEnabled(true);
            }
        });
        saveDialog.show();
    }

    /**
     * Same form as showSaveDialogForUri, but without a URI; saving goes to saveDataToPath under
     * the fixed "/MichelinAGPC/MyTractor" path, which is used when legacy external storage access
     * is available.
     */
    private void showDefaultSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        SaveFormView saveFormView = new SaveFormView(this);
        SaveFormController controller = new SaveFormController(this, saveFormView);
        controller.cancelButton.setOnClickListener(v -> {
            if (saveDialog != null) {
                saveDialog.dismiss();
            }
        });
        controller.saveButton.setOnClickListener(v -> {
            if (saveDialog != null) {
                saveDataToPath(
                    getApplicationContext(),
                    "/MichelinAGPC/MyTractor",
                    controller.getNewBrand(),
                    controller.getNewModel(),
                    controller.getId(),
                    true);
            }
        });

        builder.setView(saveFormView);
        builder.setCancelable(true);

        saveDialog = builder.create();
        saveDialog.setOnShowListener(dialogInterface -> {
            if (controller.hasEmptyField()) {
                controller.saveButton.setEnabled(false);
            } else {
                controller.saveButton.setEnabled(true);
            }
        });
        saveDialog.show();
    }

    /**
     * True only when no permission in permissionsWriteStorage is missing.
     */
    private boolean hasStoragePermission() {
        return !PermissionUtils.isAnyPermissionMissing(this, permissionsWriteStorage);
    }

    /**
     * Saves through DocumentFile calls under the picked tree URI; if the XML record already
     * exists, the user is asked to confirm, and on OK both old files are deleted and this method
     * runs again, which then takes the write branch.
     */
    public void saveDataToUri(Context context, Uri folderUri, 
                                String newBrand, String newModel, 
                                String newID, boolean wantToClose) {
        // Without mounted external storage nothing is checked or written; a short toast is shown.
        if (!StorageUtils.isExternalStorageMounted()) {
            Toast.makeText(context, R.string.message_can_not_save_data, Toast.LENGTH_SHORT).show();
            return;
        }

        // The file name joins brand, model and id with underscores, so brand "B", model "M" and id
        // "7" give "B_M_7.xml" and "img/B_M_7.jpg".
        final String id = newBrand + "_" + newModel + "_" + newID;
        final String xmlFileName = id + ".xml";
        final String imgFileName = id + ".jpg";

        // The image is looked up inside the "img" subfolder; if that folder is missing,
        // existingImgDoc stays null and no old image is deleted.
        DocumentFile existingXml = StorageUtils.findChildDocument(context, folderUri, xmlFileName);
        DocumentFile imgFolder = StorageUtils.findChildDocument(context, folderUri, "img");

        DocumentFile existingImgDoc = null;
        if (imgFolder != null) {
            existingImgDoc = imgFolder.findFile(imgFileName);
        }

        // Only an existing XML triggers the confirmation; a leftover image alone is replaced
        // silently in the write branch.
        if (existingXml != null) {
            final InfoDialogBuilder infoDialog = new InfoDialogBuilder(this, R.string.file_exists_title, R.string.file_exists_message);
            infoDialog.setInfoText(getString(R.string.file_exists_message, xmlFileName));
            infoDialog.showCancelButton();
            fileExistsDialog = infoDialog.create();
            // Copied into an effectively final local so the click listener can capture it.
            DocumentFile finalExistingImgDoc = existingImgDoc;
            infoDialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete both
                    if (existingXml != null) {
                        // Both files are deleted before the save dialog is closed and the method
                        // is re-entered, so the next call finds no XML and writes new files.
                        existingXml.delete();
                    }
                    if (finalExistingImgDoc != null) {
                        finalExistingImgDoc.delete();
                    }
                    fileExistsDialog.dismiss();
                    if (saveDialog != null && saveDialog.isShowing()) {
                        saveDialog.dismiss();
                    }
                    // Re-runs with the same arguments; since saveDialog was dismissed just above,
                    // the success branch's dismiss has nothing left to close.
                    saveDataToUri(
                        getApplicationContext(),
                        folderUri,
                        newBrand,
                        newModel,
                        newID,
                        wantToClose);
                }
            });
            infoDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fileExistsDialog.dismiss();
                }
            });
            fileExistsDialog.setCanceledOnTouchOutside(true);
            fileExistsDialog.show();
        } else {
            // Gets the XML document at the folder root, creating it if needed, before any data is
            // written to it.
            DocumentFile xmlDoc = StorageUtils.getOrCreateDocument(context, folderUri, "", xmlFileName);
            String storedImagePath = "";

            // An empty screenshotPath skips the image, leaving storedImagePath empty in the
            // record.
            if (screenshotPath.length() != 0) {
                // Deletes any old image first so getOrCreateDocument creates a new document, which
                // the screenshot is then copied into.
                if (existingImgDoc != null) {
                    existingImgDoc.delete();
                }
                DocumentFile newImgDoc = StorageUtils.getOrCreateDocument(context, folderUri, "img", imgFileName);
                StorageUtils.copyFileToDocument(this, new File(screenshotPath), newImgDoc);
                // The record stores the document URI string, not a file system path as
                // saveDataToPath does.
                storedImagePath = newImgDoc.getUri().toString();
            }

            // Copies the intent values and the entered identity into the Tractor, which already
            // holds the sorted rows from onCreate.
            if (myTractor != null) {
                myTractor.brand = newBrand;
                myTractor.model = newModel;
                myTractor.id = newID;

                myTractor.frontAxle.load = frontAxleLoad;
                myTractor.frontAxle.implWeight = frontToolLoad;
                myTractor.frontAxle.tireFitting = frontAxleConfigName;
                myTractor.frontAxle.tireLoad = frontTireLoad;
                myTractor.frontAxle.tireModel = frontTireModel;
                myTractor.frontAxle.note = frontTireNote;

                myTractor.rearAxle.load = rearAxleLoad;
                myTractor.rearAxle.implWeight = rearToolLoad;
                myTractor.rearAxle.tireFitting = rearAxleConfigName;
                myTractor.rearAxle.tireLoad = rearTireLoad;
                myTractor.rearAxle.tireModel = rearTireModel;
                myTractor.rearAxle.note = rearTireNote;

                myTractor.imagePath = storedImagePath;
            }

            try {
                // Because && short-circuits, saveTractor runs only when wantToClose is true, and
                // every caller here passes true; the toast and dismissal need saveTractor to
                // return true.
                boolean result = wantToClose && TractorXmlWriter.saveTractor(context, myTractor, xmlDoc);
                if (result) {
                    String confirmMessage = String.format(context.getResources().getString(R.string.mytractor_save_datafile_confirmation));
                    Toast.makeText(context, confirmMessage, Toast.LENGTH_SHORT).show();
                    if (saveDialog != null && saveDialog.isShowing()) {
                        saveDialog.dismiss();
                    }
                }
            } catch (Exception e) {
                // Any exception from writing gives a long failure toast; the save dialog stays
                // open.
                Toast.makeText(context, R.string.message_can_not_save_data, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    // on save button action
    public void saveDataToPath(Context context, String filePath, 
                                String newBrand, String newModel, 
                                String newID, boolean wantToClose) {

        // File-based counterpart of saveDataToUri: same empty-storage check, same brand_model_id
        // naming, same confirm-then-retry flow when the XML exists, with the image kept in an
        // "img" subfolder of filePath.
        if (!StorageUtils.isExternalStorageMounted()) {
            Toast.makeText(context, R.string.message_can_not_save_data, Toast.LENGTH_SHORT).show();
            return;
        }

        // Both File objects come from StorageUtils.createExternalFile with the same base name, for
        // example "B_M_7" giving B_M_7.xml and img/B_M_7.jpg.
        String id = newBrand + "_" + newModel + "_" + newID;
        File xmlFile = StorageUtils.createExternalFile(filePath, id, "", ".xml");
        File imgFile = StorageUtils.createExternalFile(filePath + "/img", id, "", ".jpg");

        // On OK the XML and any image are deleted and the method re-runs with the same arguments;
        // unlike saveDataToUri, the save dialog is not dismissed first, so a successful retry
        // closes it through the success branch.
        if (xmlFile.exists()) {
            final InfoDialogBuilder infoDialog = new InfoDialogBuilder(this, R.string.file_exists_title, R.string.file_exists_message);
            infoDialog.setInfoText(getString(R.string.file_exists_message, id));
            infoDialog.showCancelButton();
            fileExistsDialog = infoDialog.create();
            infoDialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    xmlFile.delete();
                    if (imgFile != null && imgFile.exists()) {
                        imgFile.delete();
                    }
                    fileExistsDialog.dismiss();
                    saveDataToPath(context, filePath, newBrand, newModel, newID, wantToClose);
                }
            });
            infoDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fileExistsDialog.dismiss();
                }
            });
            fileExistsDialog.setCanceledOnTouchOutside(true);
            fileExistsDialog.show();
        } else {
            // Axle values are copied before the image step, so a failed copy still leaves the rest
            // of the record ready to write.
            myTractor.frontAxle.load = frontAxleLoad;
            myTractor.frontAxle.implWeight = frontToolLoad;
            myTractor.frontAxle.tireFitting = frontAxleConfigName;
            myTractor.frontAxle.tireLoad = frontTireLoad;
            myTractor.frontAxle.tireModel = frontTireModel;
            myTractor.frontAxle.note = frontTireNote;

            myTractor.rearAxle.load = rearAxleLoad;
            myTractor.rearAxle.implWeight = rearToolLoad;
            myTractor.rearAxle.tireFitting = rearAxleConfigName;
            myTractor.rearAxle.tireLoad = rearTireLoad;
            myTractor.rearAxle.tireModel = rearTireModel;
            myTractor.rearAxle.note = rearTireNote;

            // If the copy throws, the error is only printed and imagePath keeps whatever value it
            // had, which the record then writes.
            if (screenshotPath.length() != 0) {
                try {
                    StorageUtils.copyFile(new File(screenshotPath), imgFile);
                    myTractor.imagePath = imgFile.getAbsolutePath();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (myTractor != null) {
                myTractor.brand = newBrand;
                myTractor.model = newModel;
                myTractor.id = newID;
            }

            try {
                // Same short-circuit rule as saveDataToUri: nothing is written unless wantToClose
                // is true.
                boolean result = wantToClose && TractorXmlWriter.saveTractor(myTractor, xmlFile);
                if (result) {
                    String confirmMessage = String.format(context.getResources().getString(R.string.mytractor_save_datafile_confirmation));
                    Toast.makeText(context, confirmMessage, Toast.LENGTH_SHORT).show();
                    if (saveDialog != null && saveDialog.isShowing()) {
                        saveDialog.dismiss();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(context, R.string.message_can_not_save_data, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }
    // end file save

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the results menu; returning true makes it shown.
        getMenuInflater().inflate(R.menu.results, menu);
        return true;
    }

    @Override
    public void onPause() {
        // Dismisses both dialogs and clears the references so they do not outlive the paused
        // activity; a later save click finds saveDialog null and does nothing.
        if (saveDialog != null) {
            saveDialog.dismiss();
            saveDialog = null;
        }
        if (fileExistsDialog != null) {
            fileExistsDialog.dismiss();
            fileExistsDialog = null;
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String[] perms, int[] results) {
        super.onRequestPermissionsResult(reqCode, perms, results);

        // 1101 comes from onSave and 1102 from onShare; each flow continues only if the permission
        // is now granted, and a denial leaves the screen unchanged.
        if (reqCode == 1101) {
            if (hasStoragePermission()) {
                showDefaultSaveDialog();
            }
        } else if (reqCode == 1102) {
            if (hasStoragePermission()){
                shareReport();
            }
        }
    }

    public void onSave(View view) {
        // On Android 10+ without legacy external storage, saving always goes through the tree-URI
        // flow and never asks for the write permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
            saveToDefaultDirectory();
            return;
        }
        // Older or legacy-storage devices save to a file path, which needs the write permission
        // first.
        if (hasStoragePermission()) {
            showDefaultSaveDialog();
        } else {
            PermissionUtils.requestPermissionsWithSnackbar(
                    this,
                    permissionsWriteStorage,
                    1101,
                    view,
                    getString(R.string.permission_request_retry),
                    getString(R.string.permission_request_settings));
        }
    }

    public void onShare(View view) {
        // Sharing always needs the write permission, whatever the Android version, because the
        // report is first written to a file.
        if (hasStoragePermission()) {
            shareReport();
        } else {
            PermissionUtils.requestPermissionsWithSnackbar(
                    this,
                    permissionsWriteStorage,
                    1102,
                    view,
                    getString(R.string.permission_request_retry),
                    getString(R.string.permission_request_settings));
        }
    }
}
