/*
 * Builds, in code, a vertical column centred horizontally that holds a Wi-Fi turn-on button above
 * an indeterminate spinner. The caller wires the button through setOnEnableClickListener and
 * switches each child with its show and hide methods.
 */
package com.draratro.tvsideview.functions.settings.device;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.draratro.tvsideview.R;

/**
 * Row of the device list shown while Wi-Fi is off: a button that switches Wi-Fi on, replaced by a
 * progress indicator while Wi-Fi comes up. Built in code only.
 */
public class WifiEnableView extends LinearLayout {

    private final Button enableButton;
    private final ProgressBar progressBar;

    public WifiEnableView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        enableButton = new Button(context);
        enableButton.setText(R.string.IDMR_TEXT_ERRMSG_TURN_ON_WIFI);
        addView(enableButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The spinner is added visible, like the button, so a caller must hide whichever child it
        // does not want shown at first.
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * This sets the listener on the button itself, replacing any listener set before.
     */
    public void setOnEnableClickListener(View.OnClickListener listener) {
        enableButton.setOnClickListener(listener);
    }

    public void showEnableButton() {
        enableButton.setVisibility(VISIBLE);
    }

    public void hideEnableButton() {
        // GONE rather than INVISIBLE frees the button's space, so the spinner moves up to the top
        // of the column.
        enableButton.setVisibility(GONE);
    }

    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }
}
