/*
 * Shows a titleless dialog asking the user to set up channels, with a setup button, an underlined
 * "later" text and a never-show-again checkbox. Each control gets its own listener object built
 * with this fragment. Opening the dialog logs the screen. A result for REQUEST_CHANNEL_SETTINGS
 * closes it, and show does nothing while it is already visible.
 */
package com.draratro.tvsideview.functions.settings.channels;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ActionLogger;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.dialog.SequencedDialogFragment;

public class ChannelSettingsDialogFragment extends SequencedDialogFragment {
    private Button setupButton;
    private TextView laterText;
    CheckBox neverShowAgainCheckBox;
    public static final String LAUNCHED_FROM_DIALOG_KEY = "launched_from_dialog";
    /**
     * Request code that onActivityResult checks before dismissing.
     */
    public static final int REQUEST_CHANNEL_SETTINGS = 0x65;
    ActionLogger actionLogger = ActionLogger.getInstance();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requested before the dialog's content is set, since a window feature cannot be requested
        // afterwards.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.channel_settings_dialog_fragment, null);
        setupButton = (Button) v.findViewById(R.id.setup_channel_settings);
        laterText = (TextView) v.findViewById(R.id.setup_later);
        neverShowAgainCheckBox = (CheckBox) v.findViewById(R.id.never_show_again);
        setupViews(v);
        // Runs only after the three views are looked up, because it attaches listeners to them.
        isQueued();

        actionLogger.logScreen(ActionLogUtil.ScreenId.SCREEN_CHANNEL_SETTINGS_DIALOG);
        return v;
    }

    private void setupViews(View v) {

        TextView message = (TextView) v.findViewById(R.id.setup_channel_settings_desc);
        message.setText(com.draratro.beamly.R.string.IDMR_TEXT_MSG_INITIAL_CH_SETTINGS_DIALOG);
        // Underline the text
        laterText.setPaintFlags(laterText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    private void isQueued() {

        // Each listener receives this fragment, not the individual views.
        setupButton.setOnClickListener(new SetupButtonClickListener(this));

        laterText.setOnClickListener(new SetupLaterClickListener(this));

        neverShowAgainCheckBox.setOnCheckedChangeListener(new NeverShowAgainCheckedListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code dismisses once the request code matches. Other request codes leave the
        // dialog open.
        if (requestCode == REQUEST_CHANNEL_SETTINGS) {
            dismiss();
        }
    }

    @Override
    public void show(FragmentManager fragmentManager, String str) {
        // Keeps the same fragment from being shown twice while it is on screen.
        if (!isVisible()) {
            super.show(fragmentManager, str);
        }
    }

    @Override
    protected int getPriority() {
        return 300;
    }

}
