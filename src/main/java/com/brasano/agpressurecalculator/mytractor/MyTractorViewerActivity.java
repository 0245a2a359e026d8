/*
 * Shows one saved tractor read from the XML file that the browser screen passes as a serializable
 * File extra, and shares it as a report. onCreate must bind every view before anything is shown,
 * then reads the tractor and stamps its date from the file's modification time, then builds both
 * report templates, and only then calls showTractor. showTractor fills the header, the image, each
 * axle's figures and one inflated pressure row per entry. onShare fills the HTML template, saves
 * it as a file, fills the email template and hands both to the share helper.
 */
package com.brasano.agpressurecalculator.mytractor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasano.agpressurecalculator.AxleLoad;
import com.brasano.agpressurecalculator.BaseActivity;
import com.brasano.agpressurecalculator.R;
import com.brasano.agpressurecalculator.results.ReportTemplate;
import com.brasano.agpressurecalculator.utils.StorageUtils;
import com.brasano.agpressurecalculator.xml.TractorXmlReader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyTractorViewerActivity extends BaseActivity {
    /**
     * Formats the file's last-modified time as year-month-day, for example 2023-04-09. It replaces
     * any date the XML reader set.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Stays null when the intent has no file or the reader returns null; showTractor and onShare
     * then do nothing.
     */
    private Tractor tractor;

    /**
     * Both templates are built in onCreate whether or not a tractor was read, and are filled only
     * in onShare.
     */
    private ReportTemplate htmlReport = null;

    private ReportTemplate emailReport = null;

    private TextView modelName;
    private TextView idName;
    private TextView dateText;

    private ImageView tractorImage;

    private TextView frontAxisLoad;
    private TextView frontImplWeight;
    private ImageView frontTireFitting;
    private TextView frontTireModel;
    private TextView frontTireLoad;
    private LinearLayout frontTireContainer;
    private TextView frontTireNote;

    private TextView rearAxisLoad;
    private TextView rearImplWeight;
    private ImageView rearTireFitting;
    private TextView rearTireModel;
    private TextView rearTireLoad;
    private LinearLayout rearTireContainer;
    private TextView rearTireNote;

    /**
     * Matches the trimmed, lower-cased fitting against both the enum's DUAL text and the localized
     * dual label, so " Dual " and the translated word both give the dual icon. Any other value,
     * including an empty one, gives the single icon.
     */
    private int tireFittingIcon(String fitting) {
        String f = fitting.trim().toLowerCase();
        if (f.equals(AxleLoad.TireConfig.DUAL.toString().toLowerCase()) ||
            f.equals(this.getString(R.string.tire_fitting_dual).toLowerCase())) {
            return R.drawable.tire_fitting_dual;
        }
        return R.drawable.tire_fitting_single;
    }

    /**
     * Mostrar una representación del tractor a través del objeto
     * pasado como parametro
     *
     * @param tractor Objeto que representa a un tractor
     */
    private void showTractor(Tractor tractor) {
        if(tractor != null) {
            //Seción encabezado con nombre id y fecha del tractor
            this.modelName.setText(tractor.brand + " " + tractor.model);
            this.idName.setText(tractor.id);
            this.dateText.setText(tractor.date);
            //Imagen del tractor
            File img = new File(tractor.imagePath);
            if(img.exists()) {
                Bitmap bit = BitmapFactory.decodeFile(img.getAbsolutePath());
                if(bit != null && !bit.isRecycled() && bit.getHeight() != 0 && bit.getWidth() != 0) {
                    tractorImage.setImageBitmap(bit);
                }
            }
            //Area de cálculos del eje delantero
            frontAxisLoad.setText(tractor.frontAxle.load);
            frontImplWeight.setText(tractor.frontAxle.implWeight);
            frontTireFitting.setImageResource(tireFittingIcon(tractor.frontAxle.tireFitting));
            frontTireModel.setText(tractor.frontAxle.tireModel);
            // The label and the per-tire load are joined with no separator, so any spacing must
            // already be in the string resource.
            frontTireLoad.setText(this.getString(R.string.load_per_tire_title) + tractor.frontAxle.tireLoad);
            // An empty note hides the view with GONE, so it takes no space in the layout.
            if (tractor.frontAxle.note.length() > 0) {
                frontTireNote.setVisibility(View.VISIBLE);
                frontTireNote.setText(tractor.frontAxle.note);
            } else {
                frontTireNote.setVisibility(View.GONE);
            }
            //Area de cálculos del eje trasero
            rearAxisLoad.setText(tractor.rearAxle.load);
            rearImplWeight.setText(tractor.rearAxle.implWeight);
            rearTireFitting.setImageResource(tireFittingIcon(tractor.rearAxle.tireFitting));
            rearTireModel.setText(tractor.rearAxle.tireModel);
            rearTireLoad.setText(this.getString(R.string.load_per_tire_title) + tractor.rearAxle.tireLoad);
            if (tractor.rearAxle.note.length() > 0) {
                rearTireNote.setVisibility(View.VISIBLE);
                rearTireNote.setText(tractor.rearAxle.note);
            } else {
                rearTireNote.setVisibility(View.GONE);
            }
            //Agregar filas de presiones para las llantas delanteras...
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The counter starts at 1, so odd rows get the gray background and even rows the white
            // one: rows 1, 3 and 5 gray, rows 2 and 4 white.
            int index = 1;
            for (PressureRow row : tractor.frontAxle.rows) {
                // The container is passed only so the row gets its layout parameters; attachToRoot
                // is false because the row is added explicitly with addView below.
                View rowView = inflater.inflate(R.layout.pressure_result_row, frontTireContainer, false);
                TextView velocity = rowView.findViewById(R.id.tvVelocity);
                velocity.setText(row.velocity);
                TextView pressure = rowView.findViewById(R.id.tvPressure);
                pressure.setText(row.pressure);
                if (index % 2 == 0) {
                    rowView.setBackgroundResource(R.drawable.pressure_result_row_background_white);
                } else {
                    rowView.setBackgroundResource(R.drawable.pressure_result_row_background_gray);
                }
                index++;
                frontTireContainer.addView(rowView);
            }
            // Reset so the rear table also starts with a gray row, independent of how many front
            // rows there were.
            index = 1;
            // ...y las llantas traseras
            for (PressureRow row : tractor.rearAxle.rows) {
                View rowView = inflater.inflate(R.layout.pressure_result_row, rearTireContainer, false);
                TextView velocity = rowView.findViewById(R.id.tvVelocity);
                velocity.setText(row.velocity);
                TextView pressure = rowView.findViewById(R.id.tvPressure);
                pressure.setText(row.pressure);
                if (index % 2 == 0) {
                    rowView.setBackgroundResource(R.drawable.pressure_result_row_background_white);
                } else {
                    rowView.setBackgroundResource(R.drawable.pressure_result_row_background_gray);
                }
                index++;
                rearTireContainer.addView(rowView);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mytractor_viewer);

        modelName = findViewById(R.id.tvViewerModelName);
        idName = findViewById(R.id.tvViewerIDName);
        dateText = findViewById(R.id.tvViewerDate);

        tractorImage = findViewById(R.id.ivViewerMyTractorImage);

        frontAxisLoad = findViewById(R.id.tvViewerFrontAxisLoad);
        frontImplWeight = findViewById(R.id.tvViewerFrontImplWeight);
        frontTireFitting = findViewById(R.id.ivViewerFrontTireFitting);
        frontTireModel = findViewById(R.id.tvViewerFrontTireModel);
        frontTireLoad = findViewById(R.id.tvViewerFrontTireLoad);
        frontTireContainer = findViewById(R.id.llViewerFrontTireContainer);
        rearAxisLoad = findViewById(R.id.tvViewerRearAxisLoad);
        rearImplWeight = findViewById(R.id.tvViewerRearImplWeight);
        rearTireFitting = findViewById(R.id.ivViewerRearTireFitting);
        rearTireModel = findViewById(R.id.tvViewerRearTireModel);
        rearTireLoad = findViewById(R.id.tvViewerRearTireLoad);
        rearTireContainer = findViewById(R.id.llViewerRearTireContainer);

        frontTireNote = findViewById(R.id.tvViewerFrontTireNote);
        rearTireNote = findViewById(R.id.tvViewerRearTireNote);

        //Recibir el archivo seleccionado en MyTractorActivity
        Intent intent = getIntent();
        if(intent != null) {
            Bundle extras = intent.getExtras();
            // The key must match the one the browser screen uses; that screen puts the File only
            // when its adapter exists.
            File selectedFile = (File)extras.getSerializable(getString(R.string.mytractor_browser_selected_file_key));
            if(selectedFile != null) {
                Toast toast = Toast.makeText(getApplicationContext(), "File Selected: " + selectedFile.getName(), Toast.LENGTH_SHORT);
                toast.show();
                // Reads the XML into a Tractor; the date is overwritten only when the read
                // succeeded.
                if(selectedFile != null) {
                    this.tractor = TractorXmlReader.readTractor(selectedFile);
                    if(this.tractor != null) {
                        Date date = new Date(selectedFile.lastModified());
                        this.tractor.date = dateFormat.format(date);
                    }
                    System.out.println(this.tractor);
                }
            }
        }
        // Plantilla HTML para guardar los resultados
        this.htmlReport = new ReportTemplate(this, R.raw.mytractor_html_report);
        // Plantilla del correo para compartir los resultados
        this.emailReport = new ReportTemplate(this, R.raw.mytractor_email_report);

        // showTractor is called only here, so each row container receives its rows once per
        // activity creation.
        if(this.tractor != null) {
            this.showTractor(tractor);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflar el menu
        getMenuInflater().inflate(R.menu.mytractorviewer, menu);
        return true;
    }

    /**
     * Click handler for the share view; it writes the HTML report to a file and then opens sharing
     * with the email body and that file's path.
     */
    public void onShare(View view) {
        // A file that could not be read leaves no tractor to share.
        if (this.tractor == null) {
            return;
        }
        // One timestamp is used for both the HTML report and the email so they show the same time.
        Date date = new Date();

        try {
            //------------- Guardar el reporte en HTML --------------------------------------------------------------------------------------------
            // Imagen del tractor
            File img = new File(this.tractor.imagePath);
            // Stays empty when there is no image file; otherwise the Base64 text is inserted into
            // the report_image_encoded_line resource.
            String imageAsB64OrEmpty = "";

            if(img.exists()) {
                //Codificar la imagen para incluirla en el reporte
                String image = StorageUtils.encodeFileBase64(img);
                imageAsB64OrEmpty = String.format(getResources().getString(R.string.report_image_encoded_line), image);
            }
            //Crear un contenido html para el reporte
            this.htmlReport.fillFromTractor(date, imageAsB64OrEmpty, this.tractor, false);
            // saveReport writes the rendered HTML under the temporary folder and returns the file,
            // whose absolute path is passed to the share call.
            File reportPath = ReportTemplate.saveReport(this, this.htmlReport.render(), "/ExampleAGPC/_TMP/", "report_", "tractor_", "results");

            //----------------------------------------------------------------------------------------------------------------------
            // Contenido del correo
            this.emailReport.fillFromTractor(date, "", this.tractor, true);
            String emailContent = this.emailReport.render();
            // The subject suffix starts with a colon and joins brand, model and id with slashes,
            // for example ": B/M/7".
            String emailTitle = String.format(": %s/%s/%s", this.tractor.brand, this.tractor.model, this.tractor.id);
            ReportTemplate.shareMyTractorReport(this, emailContent, reportPath.getAbsolutePath(), emailTitle);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only delegates to the base class; nothing here reloads the tractor, which is read once in
     * onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
