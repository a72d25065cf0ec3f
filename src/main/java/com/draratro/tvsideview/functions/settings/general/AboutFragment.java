/*
 * Builds the About screen. onCreateView clears the host container, inflates the about layout and
 * passes it to bindViews, which fills the text views and sets the action bar title. buildAboutText
 * assembles the body from string resources, with region and country checks deciding which legal
 * paragraphs appear, and then appends the open-source license text read from a raw resource.
 */
package com.draratro.tvsideview.functions.settings.general;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.common.util.DemoAssets;
import com.draratro.tvsideview.common.util.RegionUtil;

public class AboutFragment extends Fragment {

    public static final String TAG = "c";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clearing the container first means only this fragment's layout is shown in it once the
        // fragment manager attaches the returned view.
        if (container != null) {
            container.removeAllViews();
        }
        View layout = inflater.inflate(R.layout.new_about, container, false);
        bindViews(layout);
        return layout;
    }

    private void bindViews(View layout) {
        TextView version = (TextView) layout.findViewById(R.id.app_version);
        version.setText(R.string.IDSP_TEXT_APP_NAME);
        TextView text = (TextView) layout.findViewById(R.id.about_text);
        if (text != null) {
            text.setText(buildAboutText());
        }
        // The cast requires the host activity to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(R.string.IDMR_TEXT_APP_INFORMATION);
        }
    }

    public final String buildAboutText() {
        StringBuilder sb = new StringBuilder();
        sb.append(getResources().getString(R.string.IDSP_TEXT_ABOUT_DESCRIPTION)).append("\n\n");
        if (!RegionUtil.isChinaRegion()) {
            sb.append(getResources().getString(R.string.IDMR_TEXT_DESCRIPTION_SPECIFICATION_SUBJECT_TO_CHANGE)).append("\n\n");
            if(CountryChecks.isJapan()){
                sb.append(getResources().getString(R.string.IDMR_TEXT_DESCRIPTION_COPYRIGHT_JP)).append("\n\n");
            }else {
                sb.append(getResources().getString(R.string.IDMR_TEXT_DESCRIPTION_COPYRIGHT)).append("\n\n");
            }
        }
        sb.append(getResources().getString(R.string.IDMR_TEXT_SOFTWARE_UPDATE)).append("\n\n");
        sb.append(getResources().getString(R.string.IDMR_TEXT_NOTICE_HD_PLAYBACK)).append("\n\n");
        // Two more line breaks follow the ones from the previous paragraph, so three blank lines
        // separate the license text from the notices above it.
        sb.append("\n\n").append(DemoAssets.readRawResourceText(getActivity(), R.raw.osslicense));
        return sb.toString();
    }

}
