/*
 * Displays one saved tractor and shares it as a report. onCreate binds the views, reads the
 * document whose URI string arrives in the intent extras, parses it into a Tractor, and overwrites
 * its date with the document's modification day. It then builds both report templates and, only if
 * parsing succeeded, fills the screen through showTractor. showTractor loads the image from an img
 * folder under the saved directory, picks a single or dual fitting icon per axle, and appends one
 * striped row per pressure entry. onShare renders the HTML report to a file and the email text,
 * then hands both to the report sender; without a tractor it does nothing.
 */
package com.brasano.agpressurecalculator.mytractor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.brasano.agpressurecalculator.AxleLoad;
import com.brasano.agpressurecalculator.BaseActivity;
import com.brasano.agpressurecalculator.R;
import com.brasano.agpressurecalculator.results.ReportTemplate;
import com.brasano.agpressurecalculator.utils.DirectoryPrefs;
import com.brasano.agpressurecalculator.utils.StorageUtils;
import com.brasano.agpressurecalculator.xml.TractorXmlReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyTractorViewerActivity2 extends BaseActivity
{
	private TextView            modelNameView;
	private TextView            idNameView;
	private TextView            dateView;
	private ImageView           tractorImageView;
	private TextView            frontAxleLoadView;
	private TextView            frontImplWeightView;
	private ImageView           frontTireFittingView;
	private TextView            frontTireModelView;
	private TextView            frontTireLoadView;
	private TextView            frontTireNoteView;
	private TextView            rearAxleLoadView;
	private TextView            rearImplWeightView;
	private ImageView           rearTireFittingView;
	private TextView            rearTireModelView;
	private TextView            rearTireLoadView;
	private TextView            rearTireNoteView;
	private LinearLayout        frontTireContainer;
	private LinearLayout        rearTireContainer;
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private ReportTemplate         htmlReport = null;
	private ReportTemplate         emailReport = null;

	/**
	 * Trims and lower-cases the stored fitting, then compares it with both the enum's text and the
	 * localized dual label, so a value saved in either form maps to the dual icon; every other
	 * value, including an empty one, gets the single icon.
	 */
	private int getTireFittingDrawable(String tireFitting)
	{
		String value = tireFitting.trim().toLowerCase();

		if (value.equals(AxleLoad.TireConfig.DUAL.toString().toLowerCase()) ||
			value.equals(this.getString(R.string.tire_fitting_dual).toLowerCase()))
		{
			return R.drawable.tire_fitting_dual;
		}
		else
		{
			return R.drawable.tire_fitting_single;
		}
	}

	private void showTractor(Tractor tractor)
	{
		if (tractor != null)
		{
			// General Information
			this.modelNameView.setText(tractor.brand + " " + tractor.model);
			this.idNameView.setText(tractor.id);
			this.dateView.setText(tractor.date);

			// The image is looked up by tractor.imagePath inside the img folder of the directory
			// whose URI is stored under "save_dir_uri"; if nothing is found the layout's default
			// image stays.
			DocumentFile documentFile = StorageUtils.findDocumentByPath(
				this,
				DirectoryPrefs.getSavedDirectoryUri(this, "save_dir_uri"),
				"img",
				tractor.imagePath);

			if (documentFile != null)
			{
				// try-with-resources closes the stream; an IOException is only printed, and the
				// axle fields below are still filled.
				try (InputStream stream = getContentResolver().openInputStream(documentFile.getUri()))
				{
					Bitmap image = BitmapFactory.decodeStream(stream);
					// The bitmap is shown only if decoding produced a live, non-empty image.
					if ((image != null) &&
						!image.isRecycled() &&
						(image.getHeight() != 0) && (image.getWidth() != 0))
					{
						this.tractorImageView.setImageBitmap(image);
					}
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			// Front Axle
			this.frontAxleLoadView.setText(tractor.frontAxle.load);
			this.frontImplWeightView.setText(tractor.frontAxle.implWeight);

			this.frontTireFittingView.setImageResource(
				getTireFittingDrawable(tractor.frontAxle.tireFitting));

			this.frontTireModelView.setText(tractor.frontAxle.tireModel);
			// The per-tire load is appended directly to the localized title, so any spacing must
			// come from the title string.
			this.frontTireLoadView.setText(
				getString(R.string.load_per_tire_title) + tractor.frontAxle.tireLoad);

			// An empty note hides the view so no blank line remains in the layout.
			if (tractor.frontAxle.note.length() > 0)
			{
				this.frontTireNoteView.setVisibility(View.VISIBLE);
				this.frontTireNoteView.setText(tractor.frontAxle.note);
			}
			else
			{
				this.frontTireNoteView.setVisibility(View.GONE);
			}

			// Rear Axle
			this.rearAxleLoadView.setText(tractor.rearAxle.load);
			this.rearImplWeightView.setText(tractor.rearAxle.implWeight);

			this.rearTireFittingView.setImageResource(
				getTireFittingDrawable(tractor.rearAxle.tireFitting));

			this.rearTireModelView.setText(tractor.rearAxle.tireModel);
			this.rearTireLoadView.setText(
				getString(R.string.load_per_tire_title) + tractor.rearAxle.tireLoad);

			if (tractor.rearAxle.note.length() > 0)
			{
				this.rearTireNoteView.setVisibility(View.VISIBLE);
				this.rearTireNoteView.setText(tractor.rearAxle.note);
			}
			else
			{
				this.rearTireNoteView.setVisibility(View.GONE);
			}

			// Front Tire Pressure Result Row
			{
				// Rows are appended without clearing the container; onCreate calls showTractor
				// once, on a freshly inflated layout.
				LayoutInflater inflater    = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
				int            resultIndex = 1;
				for (PressureRow row : tractor.frontAxle.rows)
				{
					// Inflating with the container as parent but not attached gives the row the
					// container's layout params before addView.
					View resultRow  = inflater.inflate(R.layout.pressure_result_row, this.frontTireContainer, false);

					((TextView) resultRow.findViewById(R.id.tvVelocity)).setText(row.velocity);
					((TextView) resultRow.findViewById(R.id.tvPressure)).setText(row.pressure);

					// Counting from 1, odd rows get the gray background and even rows get white,
					// the same striping as Axle.formatRows: rows 1, 2 and 3 are gray, white and
					// gray.
					if ((resultIndex % 2) == 0)
					{
						resultRow.setBackgroundResource(R.drawable.pressure_result_row_background_white);
					}
					else
					{
						resultRow.setBackgroundResource(R.drawable.pressure_result_row_background_gray);
					}

					resultIndex += 1;

					this.frontTireContainer.addView(resultRow);
				}
			}

			// Rear Tire Pressure Result Row
			{
				LayoutInflater inflater    = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
				int            resultIndex = 1;

				for (PressureRow row : tractor.rearAxle.rows)
				{
					View resultRow  = inflater.inflate(R.layout.pressure_result_row, this.rearTireContainer, false);

					((TextView) resultRow.findViewById(R.id.tvVelocity)).setText(row.velocity);
					((TextView) resultRow.findViewById(R.id.tvPressure)).setText(row.pressure);

					if ((resultIndex % 2) == 0)
					{
						resultRow.setBackgroundResource(R.drawable.pressure_result_row_background_white);
					}
					else
					{
						resultRow.setBackgroundResource(R.drawable.pressure_result_row_background_gray);
					}

					resultIndex += 1;

					this.rearTireContainer.addView(resultRow);
				}
			}
		}
	}

	private Tractor     tractor;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mytractor_viewer);

		// General Information
		this.modelNameView = findViewById(R.id.tvViewerModelName);
		this.idNameView = findViewById(R.id.tvViewerIDName);
		this.dateView = findViewById(R.id.tvViewerDate);
		this.tractorImageView = findViewById(R.id.ivViewerMyTractorImage);

		// Front Axle
		this.frontAxleLoadView = findViewById(R.id.tvViewerFrontAxisLoad);
		this.frontImplWeightView = findViewById(R.id.tvViewerFrontImplWeight);
		this.frontTireFittingView = findViewById(R.id.ivViewerFrontTireFitting);
		this.frontTireModelView = findViewById(R.id.tvViewerFrontTireModel);
		this.frontTireLoadView = findViewById(R.id.tvViewerFrontTireLoad);
		this.frontTireContainer = findViewById(R.id.llViewerFrontTireContainer);

		// Rear Axle
		this.rearAxleLoadView = findViewById(R.id.tvViewerRearAxisLoad);
		this.rearImplWeightView = findViewById(R.id.tvViewerRearImplWeight);
		this.rearTireFittingView = findViewById(R.id.ivViewerRearTireFitting);
		this.rearTireModelView = findViewById(R.id.tvViewerRearTireModel);
		this.rearTireLoadView = findViewById(R.id.tvViewerRearTireLoad);
		this.rearTireContainer = findViewById(R.id.llViewerRearTireContainer);

		// Tire Notes
		this.frontTireNoteView = findViewById(R.id.tvViewerFrontTireNote);
		this.rearTireNoteView = findViewById(R.id.tvViewerRearTireNote);

		// Read the fileUri from the input intent
		Intent intent = this.getIntent();
		if (intent != null)
		{
			// The extra named by the selected-file string resource holds the document URI as a
			// string.
			Uri fileUri = Uri.parse(intent.getExtras().getString(
				this.getString(R.string.mytractor_browser_selected_file_key)));

			DocumentFile documentFile = DocumentFile.fromSingleUri(this, fileUri);
			if (documentFile != null)
			{
				Toast.makeText(this.getApplicationContext(), "File Selected: " + documentFile.getName(),
							   Toast.LENGTH_SHORT).show();

				if (documentFile != null)
				{
					// When the result is null, the tractor field stays null, the views keep their
					// layout contents, and onShare returns at once.
					this.tractor = TractorXmlReader.readTractor(this, documentFile);
					if (this.tractor != null)
					{
						Date   date = new Date(documentFile.lastModified());

						// The date shown is the document's last-modified day in yyyy-MM-dd,
						// replacing whatever the reader set.
						this.tractor.date = this.dateFormat.format(date);

						System.out.println(this.tractor.toString());
					}
				}
			}
		}

		// Both templates are created even when no tractor was read, and before showTractor runs.
		this.htmlReport = new ReportTemplate(this, R.raw.mytractor_html_report);
		this.emailReport = new ReportTemplate(this, R.raw.mytractor_email_report);

		if (this.tractor != null)
		{
			this.showTractor(this.tractor);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getMenuInflater()
			.inflate(R.menu.mytractorviewer, menu);

		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	public void onShare(View view)
	{
		File                shareFile;
		// One timestamp is shared so the saved HTML report and the email carry the same time.
		final Date          now = new Date();

		// onCreate leaves the tractor null when the file could not be read; nothing is shared.
		if (this.tractor == null)
		{
			return;
		}

		try
		{
			// Write html report file
			{
				String   imageEncoded = "";
				// Here imagePath is checked as a filesystem path; when no file exists there, the
				// report's image line stays empty.
				File     imageFile = new File(tractor.imagePath);
				// Encoded image string
				if (imageFile.exists())
				{
					String   encoded   = StorageUtils.encodeFileBase64(imageFile);
					// The Base64 image text is placed into a localized line format before it goes
					// into the report.
					imageEncoded = String.format(this.getResources().getString(
						R.string.report_image_encoded_line), encoded);
				}

			    this.htmlReport.fillFromTractor(now, imageEncoded, this.tractor, false);

				// The rendered HTML is saved under the given temporary directory with the given
				// name parts; the email step needs the returned File, so an IOException here skips
				// it.
				shareFile = ReportTemplate.saveReport(
					this,
					this.htmlReport.render(),
					"/ExampleAGPC/_TMP/",
					"report_",
					"tractor_",
					"results");
			}

			// Email
			{
			    this.emailReport.fillFromTractor(now, "", this.tractor, true);

				String emailString = this.emailReport.render();

				// The subject has the form ": brand/model/id", so brand B, model M and id 7 give
				// ": B/M/7".
				final String subject = String.format(
					": %s/%s/%s",
					this.tractor.brand,
					this.tractor.model,
					this.tractor.id);

				// Passes the email text, the saved report's absolute path and the subject to the
				// report sender.
				ReportTemplate.shareMyTractorReport(
					this,
					emailString,
					shareFile.getAbsolutePath(),
					subject);
			}
		} catch (IOException e)
		{
			// An IOException from encoding, saving or sharing is printed and the share ends
			// silently.
			e.printStackTrace();
		}
	}
}
