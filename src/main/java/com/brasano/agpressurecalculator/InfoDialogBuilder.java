package com.brasano.agpressurecalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * This is the simple helper class that prepares a dialog to show info messages.
 */
public final class InfoDialogBuilder extends AlertDialog.Builder {
    /**
     * Both constructors inflate the same layout and cast context to an Activity.
     */
    private Context context;

    private TextView headerView;
    private TextView textView;
    private Button cancelButton;
    private Button okButton;

    /**
     * A standard constructor with basic type of info like an error or a warning. Only the OK button is shown.
     *
     * @param context  This is the context of this activity.
     * @param headerType  This is the info type that will be shown as the header of the dialog
     * @param infoText This is the original text info which will be shown to user
     */
    public InfoDialogBuilder(Context context, int headerType, int infoText) {
        super(context);

        this.context = context;

        // get dialog xml layout
        View alertLayout = ((Activity)this.context).getLayoutInflater().inflate(R.layout.info_dialog, null);

        headerView = alertLayout.findViewById(R.id.tvInfoHeader);
        headerView.setText(headerType);

        textView = alertLayout.findViewById(R.id.tvInfoText);
        textView.setText(infoText);

        // add ok button listener
        okButton = alertLayout.findViewById(R.id.btnOK);
        // These are layout buttons, not dialog buttons, so a click does not dismiss the dialog.
        // The default does nothing until setOkListener replaces it.
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // no action by default
            }
        });

        // add cancel button listener
        cancelButton = alertLayout.findViewById(R.id.btnCancel);
        // Hidden until showCancelButton is called.
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // no action by default
            }
        });

        // set dialog content
        setView(alertLayout);

        // allow cancelling the dialog
        setCancelable(true);
    }

    /**
     *  This is a dialog with the configuration overload title and the given text
     */
    public InfoDialogBuilder(Context context, CharSequence text) {
        super(context);

        this.context = context;

        // get dialog xml layout
        View alertLayout = ((Activity)this.context).getLayoutInflater().inflate(R.layout.info_dialog, null);

        headerView = alertLayout.findViewById(R.id.tvInfoHeader);
        // This constructor always uses the overload title. Only the body text varies.
        headerView.setText(R.string.configuration_overload_title);

        textView = alertLayout.findViewById(R.id.tvInfoText);
        textView.setText(text);

        // add ok button listener
        okButton = alertLayout.findViewById(R.id.btnOK);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // no action by default
            }
        });

        // add cancel button listener
        cancelButton = alertLayout.findViewById(R.id.btnCancel);
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // no action by default
            }
        });

        // set dialog content
        setView(alertLayout);

        // allow cancelling the dialog
        setCancelable(true);
    }

    /**
     * This one will set the cancel button as visible
     */

    public final void showCancelButton() {
        this.cancelButton.setVisibility(View.VISIBLE);
    }

    /**
     * This one will set the listener for clicks on the OK button.
     * @param listener The new listener for clicks
     */
    public final void setOkListener(View.OnClickListener listener) {
        // Replaces the no-op listener. The builder keeps no reference to the created dialog, so
        // the listener must close it by other means.
        this.okButton.setOnClickListener(listener);
    }


    /**
     * This one will just change the info text to whatever we set.
     * @param text  This is the new text that will be seen.
     */
    public final void setInfoText(String text) {
        // Replaces the text set by the constructor.
        this.textView.setText(text);
    }

    /**
     * This one will set the listener for clicks on the cancel button.
     * @param listener The new listener for clicks
     */
    public final void setCancelListener(View.OnClickListener listener) {
        this.cancelButton.setOnClickListener(listener);
    }

}
