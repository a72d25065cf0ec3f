/*
 * Builds an AlertDialog that shows either a spinner or a horizontal bar with a percentage and a
 * count. The setters only store values; show() inflates the layout for the chosen style and copies
 * the stored values into it, so the style must be set before show(). Calling setProgress after
 * that updates the bar and, in horizontal style, both texts.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.tvsideview.R;

import java.util.Objects;

/**
 * Progress dialog with a spinner style and a horizontal style.
 */

public class ProgressDialog2 extends AlertDialog implements DialogInterface {

    public static final int STYLE_SPINNER = 0;
    public static final int STYLE_HORIZONTAL = 1;
    public static final String TAG = "h";
    public int progress;
    public int max;
    public boolean indeterminate;
    public Context context;
    public int progressStyle = STYLE_SPINNER;
    /**
     * Holds a message set while the style is spinner until show() puts it into a layout.
     */
    public CharSequence pendingMessage;
    public TextView primaryText;
    public TextView secondaryText;
    public ProgressBar progressBar;
    public RelativeLayout horizontalContainer;
    public FrameLayout spinnerContainer;

    public ProgressDialog2(Context context) {
        super(context, R.style.AppTheme_ProgressDialog);

        this.context = context;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public void setMax(int max) {
        this.max = max;
    }

    /**
     * Only valid after show(), because progressBar is still null before then.
     */
    public void setProgress(Integer progress) {
        this.progress = progress;
        updateProgressText();
        progressBar.setProgress(this.progress);
    }

    public final void updateProgressText() {
        if (progressStyle == STYLE_HORIZONTAL) {

            // The zero check prevents division by zero: with progress 30 and max 120 the texts
            // read "25%" and "30/120", and with max 0 only the count is updated.
            if (max != 0) {
                primaryText.setText((progress * 100 / max) + "%");
            }
            secondaryText.setText(progress + "/" + max);
        }
    }

    public void setProgressStyle(int progressStyle) {
        this.progressStyle = progressStyle;
    }

    @Override
    public void setMessage(CharSequence message) {
        // A message set while the style is still spinner is stored in pendingMessage, as happens
        // when setMessage is called before setProgressStyle.
        if (progressStyle == STYLE_HORIZONTAL) {
            super.setMessage(message);
        } else {
            pendingMessage = message;
        }
    }

    @Override
    public void show() {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (progressStyle == STYLE_SPINNER) {
            spinnerContainer = (FrameLayout) inflater.inflate(R.layout.dialog_wait_spinner, null);
            progressBar = (ProgressBar) spinnerContainer.findViewById(R.id.spinner);
            primaryText = (TextView) spinnerContainer.findViewById(R.id.message);
            primaryText.setText(pendingMessage);

            setView(spinnerContainer);
        } else {
            horizontalContainer = (RelativeLayout) inflater.inflate(R.layout.dialog_wait_horizontal, null);
            progressBar = (ProgressBar) horizontalContainer.findViewById(R.id.progress_bar);
            primaryText = (TextView) horizontalContainer.findViewById(R.id.message);
            secondaryText = (TextView) horizontalContainer.findViewById(R.id.progress_text);
            progressBar.setMax(max);
            progressBar.setIndeterminate(indeterminate);
            progressBar.setProgress(progress);
            // In this style primaryText shows the percentage, so a message stored earlier goes to
            // the AlertDialog itself.
            setMessage(pendingMessage);

            setView(horizontalContainer);
        }

        Objects.toString(pendingMessage);
        super.show();
    }

}
