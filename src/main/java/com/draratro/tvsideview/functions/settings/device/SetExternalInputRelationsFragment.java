/*
 * Screen where the user chooses whether channels are changed through the TV or through a set-top
 * box for one device, identified by the uuid passed in the fragment arguments. bindViews attaches
 * a radio group listener and an OK listener built with this fragment; completeSetup and
 * openCandidateDevices then move on depending on which activity hosts it, passing the same uuid
 * forward through buildArguments.
 */
package com.draratro.tvsideview.functions.settings.device;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draratro.beamly.R;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.functions.settings.SettingsDetailedActivity;
import com.draratro.tvsideview.functions.settings.device.registration.RegistrationActivity;

public class SetExternalInputRelationsFragment extends Fragment {
    private final String tag = SetExternalInputRelationsFragment.class.getSimpleName();
    private String deviceUuid;
    int selectedInput;

    @Override // android.support.v4.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        // The arguments must be set and carry this key; buildArguments writes the same key for the
        // next screen.
        this.deviceUuid = getArguments().getString("settings_device_uuid");
        super.onCreate(savedInstanceState);
    }

    @Override // android.support.v4.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DevLog.debug(this.tag, "onCreateView()");
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.IDMR_TEXT_SELECT_TUNE_DEVICE);
        }
        // Existing children of the container are removed before inflating; inflating with
        // attachToRoot false leaves attaching the view to the framework.
        if (container != null) {
            container.removeAllViews();
        }
        View v = inflater.inflate(com.draratro.tvsideview.phone.R.layout.new_settings_device_external_input_fragment,
                container, false);
        bindViews(v);
        return v;
    }

    private void bindViews(View contentView) {
        TextView message = (TextView) contentView.findViewById(com.draratro.tvsideview.phone.R.id.external_input_message);
        message.setText(getHtmlString(R.string.IDMR_TEXT_SELECT_TUNE_DEVICE_MESSAGE));
        final LinearLayout tvButton = (LinearLayout) contentView.findViewById(com.draratro.tvsideview.phone.R.id.use_tv_to_change_channels_button);
        final LinearLayout boxButton = (LinearLayout) contentView.findViewById(com.draratro.tvsideview.phone.R.id.use_box_to_change_channels_button);
        RadioGroup radioGroup = (RadioGroup) contentView.findViewById(com.draratro.tvsideview.phone.R.id.radiogroup_externalinput);
        radioGroup.setOnCheckedChangeListener(new ExternalInputCheckedChangeListener(this, tvButton, boxButton));
        // The listener is set before check, so preselecting the set-top box option also goes
        // through the listener with both button views.
        radioGroup.check(com.draratro.tvsideview.phone.R.id.radiobutton_stb);
        TextView description = (TextView) contentView.findViewById(com.draratro.tvsideview.phone.R.id.use_tv_to_change_channels_text);
        description.setText(getHtmlString(R.string.IDMR_TEXT_DONT_USE_STB_DESCRIPTION));
        TextView description2 = (TextView) contentView.findViewById(com.draratro.tvsideview.phone.R.id.use_box_to_change_channels_text);
        description2.setText(getHtmlString(R.string.IDMR_TEXT_USE_STB_DESCRIPTION));
        Button okButton = (Button) contentView.findViewById(com.draratro.tvsideview.phone.R.id.ok_button);
        okButton.setText(R.string.IDMR_TEXT_COMMON_OK_STRING);
        okButton.setOnClickListener(new ExternalInputOkClickListener(this));
    }

    final void completeSetup() {
        // Inside the registration flow the general completion scene follows; from any other host
        // the activity just finishes.
        if (getActivity() instanceof RegistrationActivity) {
            ((RegistrationActivity) getActivity()).showScene(RegistrationActivity.RegistSceneType.GeneralComplete, buildArguments());
        } else {
            getActivity().finish();
        }
    }

    final void openCandidateDevices() {
        // Each host shows the candidate device list in its own way; any other host does nothing.
        if (getActivity() instanceof SettingsDetailedActivity) {
            ((SettingsDetailedActivity) getActivity()).showFragment(new ExternalInputCandidateDeviceListFragment(), buildArguments());
        } else if (getActivity() instanceof RegistrationActivity) {
            ((RegistrationActivity) getActivity()).showScene(RegistrationActivity.RegistSceneType.ExternalInputCandidateDevices, buildArguments());
        }
    }

    private Bundle buildArguments() {
        // A fresh bundle carries only the device uuid, so the next screen gets the same device and
        // nothing else.
        Bundle args = new Bundle();
        args.putString("settings_device_uuid", this.deviceUuid);
        return args;
    }

    private Spanned getHtmlString(int messageId) {
        // Parses the string resource as HTML so markup inside it is shown as styled text.
        return Html.fromHtml(getResources().getString(messageId));
    }
}
