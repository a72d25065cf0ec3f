/*
 * Screen where the user chooses whether channels change on the TV or on a set-top box. The title
 * is set before the base class builds the view. setupViews fills the layout with HTML-styled
 * messages and a radio group with the set-top box preselected, and wires the OK button to
 * OkClickListener. finishActivity and openExternalInputCandidateList either close the screen or
 * swap in the candidate-device list.
 */
package com.draratro.tvsideview.newsettings.device;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draratro.tvsideview.newsettings.common.BaseSettingsActivity;
import com.draratro.tvsideview.newsettings.common.NewSettingsDetailedFragment;
import com.draratro.tvsideview.phone.R;

/**
 * 設定→接続機器設定→外部入力機器設定画面
 */
public class SetExternalInputRelationsFragment extends NewSettingsDetailedFragment {

    int externalInputMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // タイトルセット
        setTitleResId(R.string.IDMR_TEXT_SELECT_TUNE_DEVICE);
        // The title is set first, before the base class builds the view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.new_settings_device_external_input_fragment;
    }

    @Override
    protected void setupViews(View rootView) {
        ((TextView) rootView.findViewById(R.id.external_input_message)).setText(getHtmlText(R.string.IDMR_TEXT_SELECT_TUNE_DEVICE_MESSAGE));

        LinearLayout tvButton = (LinearLayout) rootView.findViewById(R.id.use_tv_to_change_channels_button);
        LinearLayout boxButton = (LinearLayout) rootView.findViewById(R.id.use_box_to_change_channels_button);

        RadioGroup radiogroup = (RadioGroup) rootView.findViewById(R.id.radiogroup_externalinput);
        // The listener is attached before the default check, so the set-top box preselection also
        // passes through ExternalInputCheckListener with both option rows.
        radiogroup.setOnCheckedChangeListener(new ExternalInputCheckListener(this, tvButton, boxButton));
        // デフォルトはセットトップボックスを外部接続機器として利用する
        radiogroup.check(R.id.radiobutton_stb);

        ((TextView) rootView.findViewById(R.id.use_tv_to_change_channels_text)).setText(getHtmlText(R.string.IDMR_TEXT_DONT_USE_STB_DESCRIPTION));

        ((TextView) rootView.findViewById(R.id.use_box_to_change_channels_text)).setText(getHtmlText(R.string.IDMR_TEXT_USE_STB_DESCRIPTION));

        Button okButton = (Button) rootView.findViewById(R.id.ok_button);
        okButton.setText(R.string.IDMR_TEXT_COMMON_OK_STRING);
        // OkClickListener gets this fragment.
        okButton.setOnClickListener(new OkClickListener(this));
    }

    final void finishActivity() {
        getActivity().finish();
    }

    final void openExternalInputCandidateList() {
        // The fragment is swapped only when the host is a BaseSettingsActivity; otherwise nothing
        // happens.
        if (getActivity() instanceof BaseSettingsActivity) {
            ((BaseSettingsActivity) getActivity()).replaceFragment(new ExternalInputCandidateDeviceListFragment());
        }
    }

    private Spanned getHtmlText(int resid) {
        // Parses the markup in the string resource into styled text.
        return Html.fromHtml(getResources().getString(resid));
    }
}
