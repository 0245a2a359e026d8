/*
 * Loads an HTML report template from a raw resource, collects its %KEY% placeholders, fills them
 * from a Tractor or from raw strings, and renders the filled HTML. Static helpers save that HTML
 * to app-specific external storage or share it through email apps. A caller constructs the
 * template, which also stores the Context the fill methods need, then calls one fill method and
 * render(), and passes the result to saveReport or a share method. The placeholders map is the
 * shared state: loading seeds every key it finds with an empty value, the fill methods overwrite
 * known keys, and render substitutes them into a copy of the template.
 */
package com.brasano.agpressurecalculator.results;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.Html;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.brasano.agpressurecalculator.AxleLoad;
import com.brasano.agpressurecalculator.R;
import com.brasano.agpressurecalculator.mytractor.Tractor;
import com.brasano.agpressurecalculator.utils.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ReportTemplate {

    /**
     * Set by loadTemplate, so getTireFittingLabel and fillFromTractor can read string resources
     * through it only after the constructor has run.
     */
    private Context context;

    /**
     * Compares the config case-insensitively against the SINGLE and DUAL enum names and returns
     * the matching localised label. Any other value yields an empty string, and a null config
     * throws NullPointerException at toLowerCase.
     */
    private String getTireFittingLabel(String configString) {
        String label = "";
        if (configString.toLowerCase().equals(AxleLoad.TireConfig.SINGLE.toString().toLowerCase())) {
            label = this.context.getString(R.string.tire_fitting_single);
        } else if (configString.toLowerCase().equals(AxleLoad.TireConfig.DUAL.toString().toLowerCase())) {
            label = this.context.getString(R.string.tire_fitting_dual);
        }
        return label;
    }
    /**
     * Keys are placeholder names without the surrounding percent signs. The map is public, so
     * callers may set extra values before render.
     */
    public HashMap<String, String> placeholders = new HashMap<>();
    /**
     * Raw template text. If the resource cannot be read it stays empty, and render then returns an
     * empty string.
     */
    public String template = "";
    public ReportTemplate(Context context, int resource) {
        loadTemplate(context, resource);
    }
    private void loadTemplate(Context context, int resource) {
        this.context = context;
        try {
            InputStream stream = context.getResources().openRawResource(resource);
            // The whole resource is read in one call sized by available(), and the bytes are
            // decoded with the platform default charset.
            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            template = new String(buffer);
            // Each placeholder is seeded with an empty value so that any key no fill method sets
            // renders as nothing. \S+ is greedy, so a key runs to the last '%' before the next
            // whitespace: '%A% %B%' yields keys A and B, but '%A%%B%' yields the single key
            // 'A%%B'.
            Pattern pattern = Pattern.compile("%(\\S+)%");
            Matcher matcher = pattern.matcher(template);
            while (matcher.find()) {
                placeholders.put(matcher.group(1), "");
            }
        } catch (IOException e) {
            // Every statement that can throw here runs before template is assigned, so on failure
            // the template stays empty, the map stays empty and construction still completes.
            e.printStackTrace();
        }
    }
    /**
     * Builds one ACTION_SEND intent for each matching email app and opens a chooser limited to
     * them. reportData is the HTML message body. reportUri is used as a file path to attach, and
     * an empty string means no attachment.
     */
    public static void shareReport(Context context, String reportData, String reportUri) {
        // Create the standard email intent that will be modified and used as the basis for each item in the list
        try {

            List<Intent> targetedShareIntents = new ArrayList<>();
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            PackageManager pm = context.getPackageManager();
            // Lists activities that can send message/rfc822, then keeps only those whose package
            // name contains 'email' or 'google.android.gm'. All other apps are left out of the
            // chooser.
            List<ResolveInfo> activitiesList = pm.queryIntentActivities(emailIntent, 0);
            for (ResolveInfo info : activitiesList) {
                Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);

                String packageName = info.activityInfo.packageName;
                if (packageName.contains("email") || packageName.contains("google.android.gm")) {
                    // Each app that is kept gets text/html rather than rfc822. The subject is the
                    // localised report subject formatted with the app name, and the body is the
                    // HTML converted to a Spanned by Html.fromHtml.
                    targetedShareIntent.setType("text/html");
                    if (packageName.contains("email") || packageName.contains("google.android.gm")) {
                        targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(context.getResources().getString(R.string.data_report_subject), context.getResources().getString(R.string.app_name)));
                        targetedShareIntent.putExtra(Intent.EXTRA_EMAIL, "");
                        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(reportData));
                    }
                    if (reportUri.length() != 0) {
                        File uriFile = new File(reportUri);
                        // The authority must match the app's FileProvider declaration. A file
                        // outside its configured paths makes getUriForFile throw
                        // IllegalArgumentException, and the outer catch then swallows it, so no
                        // chooser appears.
                        Uri tmpReportUri = FileProvider.getUriForFile(context, "com.brasano.agpressurecalculator.provider", uriFile);
                        targetedShareIntent.putExtra(Intent.EXTRA_STREAM, tmpReportUri);
                        // Read access is granted according to platform level. Below 16 it is an
                        // explicit grant to the target package. From 16 to 20 it is ClipData plus
                        // the flag, and from 21 on it is the flag alone.
                        if (Build.VERSION.SDK_INT < 21) {
                            if (Build.VERSION.SDK_INT < 16) {
                                context.grantUriPermission(packageName, tmpReportUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                ClipData clip = ClipData.newUri(context.getContentResolver(), "tmp_report", tmpReportUri);
                                targetedShareIntent.setClipData(clip);
                                targetedShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        } else {
                            targetedShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                    // Pinning the package keeps each intent pointed at that single app.
                    targetedShareIntent.setPackage(packageName);
                    targetedShareIntents.add(targetedShareIntent);
                }
            }
            // The first targeted intent becomes the chooser's main intent, and the rest are added
            // as extra initial choices. With no matching app the list is empty, so remove(0)
            // throws IndexOutOfBoundsException; the catch below prints it and nothing opens.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), String.format(context.getResources().getString(R.string.data_report_app_selector), context.getResources().getString(R.string.app_name)));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
            context.startActivity(chooserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow as shareReport. Only the subject differs: it is formatted with both
     * the app name and tractorID.
     */
    public static void shareMyTractorReport(Context context, String reportData, String reportUri, String tractorID) {
        // Create the standard email intent that will be modified and used as the basis for each item in the list
        try {

            List<Intent> targetedShareIntents = new ArrayList<>();
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> activitiesList = pm.queryIntentActivities(emailIntent, 0);
            for (ResolveInfo info : activitiesList) {
                Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);

                String packageName = info.activityInfo.packageName;
                if (packageName.contains("email") || packageName.contains("google.android.gm")) {
                    targetedShareIntent.setType("text/html");
                    if (packageName.contains("email") || packageName.contains("google.android.gm")) {

                        targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(context.getResources().getString(R.string.mytractor_data_report_subject), context.getResources().getString(R.string.app_name), tractorID));
                        targetedShareIntent.putExtra(Intent.EXTRA_EMAIL, "");
                        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(reportData));
                    }
                    if (reportUri.length() != 0) {
                        File uriFile = new File(reportUri);
                        Uri tmpReportUri = FileProvider.getUriForFile(context, "com.brasano.agpressurecalculator.provider", uriFile);
                        targetedShareIntent.putExtra(Intent.EXTRA_STREAM, tmpReportUri);
                        if (Build.VERSION.SDK_INT < 21) {
                            if (Build.VERSION.SDK_INT < 16) {
                                context.grantUriPermission(packageName, tmpReportUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                ClipData clip = ClipData.newUri(context.getContentResolver(), "tmp_report", tmpReportUri);
                                targetedShareIntent.setClipData(clip);
                                targetedShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        } else {
                            targetedShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                    targetedShareIntent.setPackage(packageName);
                    targetedShareIntents.add(targetedShareIntent);
                }
            }
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), String.format(context.getResources().getString(R.string.data_report_app_selector), context.getResources().getString(R.string.app_name)));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
            context.startActivity(chooserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes reportData as <brand><model><id>.html under the app's external files directory plus
     * dirName. Returns null when reportData is null, or when external storage is not mounted,
     * which also shows a short toast.
     */
    public static File saveReport(Context context, String reportData, String dirName, String brand, String model, String id) throws IOException {
        if (reportData == null) {
            return null;
        }
        if (!StorageUtils.isExternalStorageMounted()) {
            Toast.makeText(context, R.string.message_can_not_save_data, Toast.LENGTH_SHORT).show();
            return null;
        }
        // The parts are joined with no separator: brand 'Brand', model 'M5' and id '42' give
        // 'BrandM542.html'.
        String reportName = brand + model + id;

        // dirName is appended to the path string as it stands, so it needs its own leading
        // separator, such as '/reports'.
        File exportDir = new File(context.getExternalFilesDir(null).toString() + dirName);
        if (!exportDir.exists()) {
            // mkdirs also creates any missing parent directories.
            exportDir.mkdirs();
        }

        File reportPath = new File(exportDir, reportName + ".html");
        // Passing false truncates an existing report of the same name. Try-with-resources closes
        // the writer and the stream even when writing throws.
        try (FileOutputStream outStream = new FileOutputStream(reportPath, false);
             OutputStreamWriter outWriter = new OutputStreamWriter(outStream)) {
            outWriter.write(reportData);
        } catch(FileNotFoundException e) {
            // Each write failure shows a long toast and prints the trace instead of propagating.
            Toast.makeText(context, R.string.message_can_not_save_data, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch(IOException e) {
            Toast.makeText(context, R.string.message_can_not_save_data, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch(Exception e) {
            Toast.makeText(context, R.string.message_can_not_save_data, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        return reportPath;
    }
    /**
     * Works on a copy, so template and placeholders stay unchanged and render can be called again
     * after later changes to the map. Keys are applied in HashMap iteration order.
     */
    public final String render() {
        String htmlText = template;
        for (String key : placeholders.keySet()) {
            // The key and the value are quoted, so a '$' or '\' is kept as text, and a null value
            // renders empty. Only the first copy of each placeholder is replaced; a repeated
            // placeholder stays as literal text.
            String value = placeholders.get(key);
            htmlText = htmlText.replaceFirst(Pattern.quote("%" + key + "%"), Matcher.quoteReplacement(value == null ? "" : value));
        }
        return htmlText;
    }

    // Fills the report from Tractor instances
    public final void fillFromTractor(Date currentDate, String encodedTractorImage, Tractor tractor, boolean translateConf) {
        //Placeholders map construction
        placeholders.put("BRAND", tractor.brand);
        // Tractor fields go into the map as they are, so a null field renders empty. Keys this
        // method does not set, such as REAR_TOOL_TYPE or the distances, keep the empty value
        // seeded at load.
        placeholders.put("MODEL", tractor.model);
        placeholders.put("ID", tractor.id);
        // Date only, with a four-digit year first. fillFromValues uses a two-digit year plus a
        // time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String currentDateAndTime = sdf.format(currentDate);
        placeholders.put("DATE",currentDateAndTime);
        placeholders.put("FRONT_AXLE_LOAD", tractor.frontAxle.load);
        placeholders.put("FRONT_TOOL_LOAD", tractor.frontAxle.implWeight);
        // With translateConf set, the stored fitting name is replaced by its localised label;
        // otherwise the raw value is shown.
        placeholders.put("FRONT_AXLE_CONF", translateConf ? getTireFittingLabel(tractor.frontAxle.tireFitting) : tractor.frontAxle.tireFitting);
        placeholders.put("FRONT_TIRE_MODEL", tractor.frontAxle.tireModel);

        placeholders.put("REAR_AXLE_LOAD", tractor.rearAxle.load);
        placeholders.put("REAR_TOOL_LOAD", tractor.rearAxle.implWeight);
        placeholders.put("REAR_AXLE_CONF", translateConf ? getTireFittingLabel(tractor.rearAxle.tireFitting) : tractor.rearAxle.tireFitting);
        placeholders.put("REAR_TIRE_MODEL", tractor.rearAxle.tireModel);

        placeholders.put("LOAD_PER_FRONT_TIRE", tractor.frontAxle.tireLoad);
        placeholders.put("LOAD_PER_REAR_TIRE", tractor.rearAxle.tireLoad);
        placeholders.put("FRONT_TIRE_NOTE", tractor.frontAxle.note);
        placeholders.put("REAR_TIRE_NOTE", tractor.rearAxle.note);

        // The pressure cells come from the axle's formatRows, given the white and gray row format
        // strings from resources. The returned HTML is inserted unchanged.
        placeholders.put("FRONT_TIRE_PRESSURE", tractor.frontAxle.formatRows(context.getString(R.string.report_speed_pressure_line_white), context.getString(R.string.report_speed_pressure_line_gray)));
        placeholders.put("REAR_TIRE_PRESSURE", tractor.rearAxle.formatRows(context.getString(R.string.report_speed_pressure_line_white), context.getString(R.string.report_speed_pressure_line_gray)));

        placeholders.put("IMAGE", encodedTractorImage);
    }

    // Fills the report from raw values
    public final void fillFromValues(
            Date currentDate,
            String encodedTractorImage,
            String frontAxleLoad,
            String frontToolLoad,
            String frontAxleConf,
            String frontTireModel,
            String rearAxleLoad,
            String rearToolLoad,
            String rearAxleConf,
            String rearTireModel,
            String rearToolType,
            String frontToolDist,
            String rearToolDist,
            String wheelbaseDist,
            String loadFrontTire,
            String loadRearTire,
            String frontAxleRemark,
            String rearAxleRemark,
            String frontInflation,
            String rearInflation,
            boolean translateConf
    ) {
        // Raw values carry no tractor identity, so BRAND, MODEL and ID are set empty, overwriting
        // anything set earlier on this template.
        placeholders.put("BRAND", "");
        placeholders.put("MODEL", "");
        placeholders.put("ID", "");
        // Two-digit year followed by a 24-hour time.
        SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
        String currentDateAndTime = sdf.format(currentDate);
        placeholders.put("DATE",currentDateAndTime);
        placeholders.put("FRONT_AXLE_LOAD", frontAxleLoad);
        placeholders.put("FRONT_TOOL_LOAD", frontToolLoad);
        placeholders.put("FRONT_AXLE_CONF", translateConf ? getTireFittingLabel(frontAxleConf) : frontAxleConf);
        placeholders.put("FRONT_TIRE_MODEL", frontTireModel);

        placeholders.put("REAR_AXLE_LOAD", rearAxleLoad);
        placeholders.put("REAR_TOOL_LOAD", rearToolLoad);
        placeholders.put("REAR_AXLE_CONF", translateConf ? getTireFittingLabel(rearAxleConf) : rearAxleConf);
        placeholders.put("REAR_TIRE_MODEL", rearTireModel);

        // These tool type and distance keys are set only by this method.
        placeholders.put("REAR_TOOL_TYPE", rearToolType);
        placeholders.put("FRONT_TOOL_DISTANCE", frontToolDist);
        placeholders.put("REAR_TOOL_DISTANCE", rearToolDist);
        placeholders.put("WHEELBASE_DISTANCE", wheelbaseDist);
        placeholders.put("LOAD_PER_FRONT_TIRE", loadFrontTire);
        placeholders.put("LOAD_PER_REAR_TIRE", loadRearTire);
        placeholders.put("FRONT_TIRE_NOTE", frontAxleRemark);
        placeholders.put("REAR_TIRE_NOTE", rearAxleRemark);

        // Unlike fillFromTractor, this method takes the pressure HTML ready-made from the caller.
        placeholders.put("FRONT_TIRE_PRESSURE", frontInflation);
        placeholders.put("REAR_TIRE_PRESSURE", rearInflation);

        placeholders.put("IMAGE", encodedTractorImage);
    }
}
