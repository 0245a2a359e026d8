/*
 * Lets the user measure distances on a tractor photo. A photo is taken with the camera app or
 * picked from the gallery, copied into one temporary file in app storage, scaled down and shown in
 * AGPCMeasureView, where the user drags the measure points. Point positions are stored in the
 * "measure_module" preferences as fractions of the view's image size, on pause and before each new
 * photo is loaded. onResume reloads the photo, restores the points and flip state and sets the
 * reference rim length. Confirming saves a screenshot of the view and returns the view's distances
 * plus the screenshot path to the caller. Request code 1 means camera and 2 means gallery, for
 * both activity results and permission results.
 */
package com.brasano.agpressurecalculator.camerameasure;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.brasano.agpressurecalculator.MainActivity;
import com.brasano.agpressurecalculator.R;
import com.brasano.agpressurecalculator.utils.PermissionUtils;
import com.brasano.agpressurecalculator.utils.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

public class CameraMeasureActivity  extends AppCompatActivity {

    private AGPCMeasureView measureView;
    /**
     * Reference rim diameter taken from rimMap in onResume. It is multiplied by 0.0254, the metres
     * in one inch, before it reaches the view, so it is read as inches. It stays 0 until a rim map
     * supplies a value.
     */
    private float rimDiameter = 0.0f;
    private float unitsKoef = 1.0f;
    private String units = "m";
    /**
     * Empty until a photo file is known. onResume uses that emptiness to decide whether to look
     * for a temp photo left by an earlier session.
     */
    private String photoPath = "";
    private String screenshotPath = "";
    /**
     * True while the shown image is mirrored. It is toggled only after a successful flip,
     * persisted in preferences, and reset to false whenever a new photo arrives.
     */
    private boolean flipImage = false;
    private boolean frontRulerFlag = true;
    private boolean rearRulerFlag = true;
    /**
     * Rim diameters keyed by the first two entries of R.array.reference_array, as read in
     * onResume.
     */
    HashMap<String, Float> rimMap;

    // region [ INIT ]: Activity life cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so that the layout is inflated with it.
        setTheme(R.style.MeasureTheme);

        // Disable notifications bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Inflate the layout file.
        setContentView(R.layout.activity_camerameasure_v2);

        Intent intent = getIntent();
        if (intent != null) {
            rimMap = (HashMap<String, Float>)intent.getSerializableExtra(getString(R.string.intent_rim_map));
            unitsKoef = (float) intent.getDoubleExtra(getString(R.string.intent_rol_koef), 1.0);
            // getStringExtra yields null when the caller sends no units, which replaces the "m"
            // default.
            units = intent.getStringExtra(getString(R.string.intent_units));
            frontRulerFlag = intent.getBooleanExtra(getString(R.string.intent_frontruler_flag), true);
            rearRulerFlag = intent.getBooleanExtra(getString(R.string.intent_rearruler_flag), true);
        }

        // Set up the measure view
        measureView = findViewById(R.id.measureView);
        measureView.setPointsNumber(8);

        measureView.setRulerLabelArray(getResources().getStringArray(R.array.ruler_labels_array));
        // The order matches toolSliderBitmaps: front tool, front axle, rear axle, rear tool. Only
        // the outer two rulers depend on the caller's flags, and the middle two are always drawn.
        boolean[] drawRulerFlags = new boolean[]{frontRulerFlag, true, true, rearRulerFlag};
        measureView.setDrawRulerFlags(drawRulerFlags);

        measureView.bitmapFrontAxleSlider = BitmapFactory.decodeResource(getResources(), R.drawable.slider_front_axle);
        measureView.bitmapFrontToolSlider = BitmapFactory.decodeResource(getResources(), R.drawable.slider_front_tool);
        measureView.bitmapRearAxleSlider = BitmapFactory.decodeResource(getResources(), R.drawable.slider_rear_axle);
        measureView.bitmapRearToolSlider = BitmapFactory.decodeResource(getResources(), R.drawable.slider_rear_tool);
        measureView.toolSliderBitmaps = new Bitmap[]{measureView.bitmapFrontToolSlider, measureView.bitmapFrontAxleSlider, measureView.bitmapRearAxleSlider, measureView.bitmapRearToolSlider};

        measureView.bitmapRimLeftSlider = BitmapFactory.decodeResource(getResources(), R.drawable.slider_rim_left);
        measureView.bitmapRimRightSlider = BitmapFactory.decodeResource(getResources(), R.drawable.slider_rim_right);

        // Rim slider area: twice the slider width, half its height
        Bitmap bitmapRimLeftSlider = measureView.getBitmapRimLeftSlider();
        if (bitmapRimLeftSlider != null) {
            // For example, a 40×60 px left rim slider gives a touch rectangle of 80×30 px anchored
            // at the origin.
            measureView.hitRect = new Rect(0, 0, bitmapRimLeftSlider.getWidth() * 2, bitmapRimLeftSlider.getHeight() / 2);
        }
    }
    // endregion

    private File createStorageFile(String directory, String filename) throws IOException
    {
        // Builds a path under the app-specific external files directory. Only the directory is
        // created here, not the file itself, so callers get a File that may or may not exist yet.
        File storageDir = new File(getExternalFilesDir(null).toString(), directory);
        storageDir.mkdirs();
        File image = new File(storageDir, filename);


        // Only the shared temp folder gets an empty .nomedia marker, which tells media scanners to
        // skip the folder. createNewFile leaves an existing marker untouched.
        if (directory.equals( "/MichelinAGPC/_TMP/" ) && (storageDir.exists()) ) {
            File file = new File(storageDir, ".nomedia");
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return image;
    }

    /**
     * Each point i is stored as two keys: prefix+2i holds x and prefix+2i+1 holds y, both as
     * fractions of the image size. For example, (300, 150) in a 600×400 image becomes 0.5 and
     * 0.375.
     */
    private void saveRelativePoints(Editor editor)
    {
        int mvWidth = measureView.getImageWidthMV();
        int mvHeight = measureView.getImageHeightMV();

        for (int i = 0; i < measureView.getPointsNumber(); ++i)
        {
            PointF point = measureView.getPoints().get(i);
            if ((mvWidth != 0) && (mvHeight != 0)) {
                editor.putFloat(getString(R.string.prefs_measure_relative_point_) + (2 * i), point.x / mvWidth);
                editor.putFloat(getString(R.string.prefs_measure_relative_point_) + (2 * i + 1), point.y / mvHeight);
            }
            else {
                // With no image size, zeros are written. onResume treats all-zero points as
                // nothing saved and asks the view to reset them.
                editor.putFloat(getString(R.string.prefs_measure_relative_point_) + (2 * i), 0);
                editor.putFloat(getString(R.string.prefs_measure_relative_point_) + (2 * i + 1), 0);
            }
        }
    }

    private void loadPhotoBitmap(String photoPath)
    {
        if (measureView == null)
            return;

            // Before the first layout pass the view reports 0×0, so 80% of the display size is
            // used instead. For example, 1080×1920 becomes 864×1536.
            int targetW = measureView.getWidth();
            int targetH = measureView.getHeight();

        if ((targetW == 0) || (targetH == 0))
        {
            Display display = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            targetW = (int) (point.x * 0.8);
            targetH = (int) (point.y * 0.8);
        }


        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first decode reads only the header to learn the photo's size, without allocating
        // pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW/targetW, photoH/targetH);

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, bmOptions);

        measureView.setImageBitmap(bitmap);
    }

    /**
     * Returns the absolute path of the written JPEG, or null with a toast when external storage is
     * not mounted. The same file name is overwritten on every call.
     */
    private String saveMeasureScreenshot(String directory, String filename)
    {
        if (!StorageUtils.isExternalStorageMounted())
        {
            Toast.makeText(this, R.string.message_can_not_save_data, Toast.LENGTH_SHORT).show();
            return null;
        }

        File file = null;
        try
        {
            file = createStorageFile(directory, filename);
        }
        catch (IOException ex) {}

        // Get the measure view to create a screenshot
        View v = findViewById(R.id.measureView);
        // Get view data
        boolean cacheEnabled = v.isDrawingCacheEnabled();
        // The drawing cache is enabled only long enough to copy it. Bitmap.createBitmap makes an
        // independent copy that survives the cache being turned off.
        v.setDrawingCacheEnabled(true);
        // Get view's bitmap
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
        // Disable cache
        v.setDrawingCacheEnabled(false);

        try
        {
            OutputStream fileOutputStream = new FileOutputStream(file);
            // The copy is written as a JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Only the copy made above is recycled. The comparison keeps the view's own cache bitmap
        // from being freed.
        if ((bitmap != null) && (!bitmap.isRecycled()) && (bitmap != v.getDrawingCache()))
        {
            bitmap.recycle();
            System.gc();
        }

        // Restores the cache setting the view had before the screenshot.
        v.setDrawingCacheEnabled(cacheEnabled);
        return file.getAbsolutePath();
    }

    private void startCameraCapture()
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try
            {
                // Camera photos and gallery copies share this one temp file, so each new photo
                // replaces the previous one.
                photoFile = createStorageFile( "/MichelinAGPC/_TMP/", "_tmp.jpg" );
            }
            catch (IOException ex)
            {

            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The path is recorded before launching so that onActivityResult for request code
                // 1 can load the photo once the camera app has written it.
                photoPath = photoFile.getAbsolutePath();

                // The authority must match the FileProvider declared for the app, or getUriForFile
                // throws.
                Uri photoURI = FileProvider.getUriForFile(this, "com.brasano.agpressurecalculator.provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                // Before Lollipop, grant flags on the intent do not reach the EXTRA_OUTPUT URI.
                // Before Jelly Bean, each matching camera package is granted write access
                // explicitly; from Jelly Bean on, the URI is carried as ClipData so the flag
                // applies to it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        List<ResolveInfo> resInfoList = getPackageManager()
                                .queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                    } else {
                        takePictureIntent.setClipData(ClipData.newUri(getContentResolver(), "tmp_photo", photoURI));
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                } else { // >= Lollipop
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }

                try
                {
                    // Request code 1 routes the result to the camera branch of onActivityResult.
                    startActivityForResult(takePictureIntent, 1);
                }
                catch (ActivityNotFoundException exception)
                {
                    Snackbar.make(measureView, R.string.no_camera_app_message, Snackbar.LENGTH_LONG).show();
                    // If the camera app disappears after resolving, the whole measure screen
                    // closes after showing the message.
                    finish();
                }
            }
        }
    }

    private void pickImageFromGallery()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Request code 2 routes the chosen image to the gallery branch of onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2);
    }

    private boolean flipImageHorizontally()
    {
        if (measureView == null)
            return false;

        // The cast assumes the view holds a BitmapDrawable, which is what setImageBitmap produces.
        BitmapDrawable drawable = (BitmapDrawable)measureView.getDrawable();

        if (drawable == null)
            return false;

        // Get original Bitmap
        Bitmap originalImage = drawable.getBitmap();
        if (originalImage == null)
            return false;

        Matrix matrixMirrorY = new Matrix();
        // A scale of -1 on x mirrors the image left to right about its vertical axis.
        matrixMirrorY.preScale(-1, 1);
        Bitmap mirroredImage = Bitmap.createBitmap(originalImage, 0, 0, originalImage.getWidth(), originalImage.getHeight(), matrixMirrorY, false);

        // createBitmap may return the source itself, so the original is recycled only when a new
        // bitmap was made.
        if (mirroredImage != originalImage)
            originalImage.recycle();

        measureView.setImageBitmap(mirroredImage);

        return true;
    }

    private void resetPoints()
    {
        // Sets the view's reset flag, and invalidate schedules the redraw in which the view acts
        // on it.
        measureView.setFlagResetPoints(true);
        measureView.invalidate();
    }

    private void savePreferences()
    {
        try
        {
            SharedPreferences sharedPreferences = getSharedPreferences("measure_module", Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();

            editor.putInt(getString(R.string.prefs_measure_points_number), measureView.getPointsNumber());
            editor.putInt(getString(R.string.prefs_measure_reference), measureView.getRolAxle());
            editor.putBoolean(getString(R.string.prefs_measure_flip_image), flipImage);
            saveRelativePoints(editor);

            // commit writes synchronously, so the values are on disk before onPause continues. Any
            // exception above is swallowed and leaves the previous values in place.
            editor.commit();
        }
        catch (Exception ex) {}
    }

    private boolean hasCameraPermission()
    {
        return !PermissionUtils.isAnyPermissionMissing(this, MainActivity.requiredPermissions);
    }

    private boolean hasStoragePermission()
    {
        return !PermissionUtils.isAnyPermissionMissing(this, MainActivity.storagePermissions);
    }

    // region [ OVERRIDE ]: Callbacks
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture or pick leaves the current photo, points and flip state unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;

        // The flip is cleared and saved before loading because onResume, which runs after this
        // callback, reads the flip flag from preferences and would otherwise mirror the new photo.
        flipImage = false;
        savePreferences();

        if (requestCode == 1)
        {
            loadPhotoBitmap(photoPath);
            resetPoints();
        }

        if (requestCode == 2)
        {
            if (data != null)
            {
                Uri uri = data.getData();
                try {
                    // The picked content is copied into the temp file, so every later load,
                    // including the one in onResume, works from a plain file path rather than the
                    // content URI.
                    File photoFile = createStorageFile("/MichelinAGPC/_TMP/", "_tmp.jpg");

                    InputStream inputStream = getContentResolver().openInputStream(uri);
                    photoPath = photoFile.getAbsolutePath();
                    OutputStream outputStream = new FileOutputStream(photoFile);
                    byte[] buf = new byte[1024];
                    int len;
                    // The content is copied in 1 KB chunks until read returns -1 at end of stream.
                    while ((len = inputStream.read(buf)) > 0) {
                        outputStream.write(buf, 0, len);
                    }
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // This runs even when no data came back, in which case the previously known photo is
            // reloaded.
            loadPhotoBitmap(photoPath);
            resetPoints();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.measure, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.action_OK:
                // The path is null when storage is not mounted, and the caller then receives a
                // null screenshot extra.
                screenshotPath = saveMeasureScreenshot("/MichelinAGPC/_TMP/", "tractor_measure_screenshot.jpg");
                Intent measureResult = new Intent();
                measureResult.putExtra(getString(R.string.measure_results_key), measureView.getDistances());
                measureResult.putExtra(getString(R.string.measure_screenshot_key), screenshotPath);
                setResult(Activity.RESULT_OK, measureResult);
                finish();
                return true;
            case R.id.action_camera:
                if (hasCameraPermission())
                {
                    startCameraCapture();
                }
                else
                {
                    // Request code 1 makes onRequestPermissionsResult start the capture once
                    // permission is granted.
                    PermissionUtils.requestPermissionsWithSnackbar(this, MainActivity.requiredPermissions, 1, measureView,
                            getString(R.string.permission_request_retry),
                            getString(R.string.permission_request_settings));
                }
                return true;
            case R.id.action_load:
                if (hasStoragePermission() == true)
                {
                    pickImageFromGallery();
                }
                else
                {
                    PermissionUtils.requestPermissionsWithSnackbar(this, MainActivity.storagePermissions, 2, measureView,
                        getString(R.string.permission_request_retry),
                        getString(R.string.permission_request_settings));
                }
                return true;
            case R.id.action_flip:
                boolean flipped = flipImageHorizontally();
                // The flag changes only when a flip actually happened, so it keeps matching the
                // displayed orientation.
                if (flipped) { flipImage = !flipImage; }
                return true;
            case R.id.action_help:
                Intent intent = new Intent(this, CameraScreenSlideActivity.class);
                intent.putExtra("startedBy", "CMM");
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Persisting here lets onResume restore the points, reference axle and flip state when the
        // user returns.
        savePreferences();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode)
        {
            case 1:
                // The permissions are re-checked instead of reading grantResults, so a partial
                // grant does nothing.
                if (hasCameraPermission() == true)
                {
                    startCameraCapture();
                }
                break;
            case 2:
                if (hasStoragePermission() == true)
                {
                    pickImageFromGallery();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // On a fresh start with no known path, the temp photo from an earlier session is loaded if
        // it still exists.
        if (photoPath.length() <= 0)
        {

            File photoFile = null;
            try {
                photoFile = createStorageFile("/MichelinAGPC/_TMP/", "_tmp.jpg");
            } catch (IOException ex) {
            }

            if ((photoFile != null) && (photoFile.exists())) {
                photoPath = photoFile.getAbsolutePath();
                loadPhotoBitmap(photoPath);
            }
        }
        else loadPhotoBitmap(photoPath);

        try
        {
            SharedPreferences sharedPreferences = getSharedPreferences("measure_module", Context.MODE_PRIVATE);

            // The stored point count replaces the 8 set in onCreate, and falls back to 8 when
            // nothing is stored.
            measureView.setPointsNumber(sharedPreferences.getInt(getString(R.string.prefs_measure_points_number), 8));
            measureView.setRolAxle(sharedPreferences.getInt(getString(R.string.prefs_measure_reference), 0));
            flipImage = sharedPreferences.getBoolean(getString(R.string.prefs_measure_flip_image), false);

            // Stays true only if every stored point is exactly (0, 0), meaning nothing was saved
            // or zeros were written for a missing image size.
            boolean flagResetPointsOnStart = true;

            int pointIndex = 0;
            // k walks the even key indices. With 8 points, k runs 0, 2, …, 14.
            for (int k = 0; k < measureView.getPointsNumber() * 2 - 1; k += 2)
            {
                float x = sharedPreferences.getFloat(getString(R.string.prefs_measure_relative_point_) + k, 0);
                float y = sharedPreferences.getFloat(getString(R.string.prefs_measure_relative_point_) + (k + 1), 0);

                measureView.setRelativePoint(pointIndex, x, y);

                if (!measureView.getRelativePoints().get(pointIndex).equals(0.0F, 0.0F))
                    flagResetPointsOnStart = false;

                pointIndex += 1;
            }

            measureView.setFlagResetPointsOnStart(flagResetPointsOnStart);
            // The view turns the relative points into positions only when it is measured, and a
            // photo of the same size asks for no new measure.
            measureView.requestLayout();
        }
        catch (Exception ex) {}


        // loadPhotoBitmap always decodes the unmirrored file, so a stored flip has to be applied
        // again after each reload.
        if (flipImage) flipImageHorizontally();

        // Clears the screenshot path so each return to the screen starts without a saved
        // screenshot.
        screenshotPath = "";

        String[] refStrings = getResources().getStringArray(R.array.reference_array);
        int rimReferNum = 1;
        // The larger of the two reference rims wins. On a tie the second entry is used, and the
        // chosen index overrides the stored reference axle. Without a rim map the diameter keeps
        // its default.
        if ((rimMap != null) &&
                (rimMap.get(refStrings[0]) > rimMap.get(refStrings[1])))
        {
            rimDiameter = rimMap.get(refStrings[0]);
            // Example: with rim values 38 and 42, the second entry wins, rimDiameter becomes 42,
            // and the index stays 1.
            rimReferNum = 0;
        }
        else if (rimMap != null)
        {
            rimDiameter = rimMap.get(refStrings[1]);
        }
        if (rimReferNum != measureView.getRolAxle())
            measureView.setRolAxle(rimReferNum);

        // Continuing the example, 42 × 0.0254 gives a reference length of 1.0668 for the view.
        measureView.setROL(0.0254 * rimDiameter);
        measureView.setUnitsKoef(unitsKoef);
        measureView.setUnits(units);
    }

    /**
     * Takes a View so it can be used as a click handler; the view argument itself is ignored.
     */
    public void onStartCamera(View view)
    {
        startCameraCapture();
    }
    // endregion
}
