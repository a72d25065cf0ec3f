/*
 * Builds the detail-screen Fragment that matches a Bundle's "service", "view_type" and "info_type"
 * entries. EPG and DYNAMIC_VOD pick a program or work detail fragment, a cast fragment, or a
 * related-programs fragment. METAUXPF_SP yields a VOD detail only for the DETAIL view, and
 * RECORDING, CSS and RECORDING_REMINDER are chosen by service alone. Most fragments receive the
 * whole Bundle as their arguments. Any combination not handled returns null, so callers must
 * handle a null fragment.
 */
package app.detail2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.css.search.CssSearchFragment;
import app.detail.VodDetailFragment;
import app.detail.WorkDetailFragment;
import app.reminder.RecordingReminderDetailFragment;
import cast.detail.CastDetailFragment;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.functions.epg.detail.ProgramDetailFragment;
import com.draratro.tvsideview.functions.epg.detail.RelatedProgramFragment;
import com.draratro.tvsideview.functions.recording.title.detail.TitleInfoFragment;
import com.draratro.tvsideview.functions.search.ExtraSearchArguments;
import com.draratro.tvsideview.functions.telvalin.TelvaLinDetailFragment;

public class DetailFragmentFactory {

    public Fragment createFragment(Bundle arguments) {
        // Same dispatch, without a pager callback.
        return createFragmentWithCallback(arguments, null);
    }

    /**
     * A null Bundle returns null at once; a missing service matches no branch and also yields
     * null.
     */
    public Fragment createFragmentWithCallback(Bundle arguments, PagerCallback pagerCallback) {
        if (arguments == null) {
            return null;
        }

        Fragment fragment = null;
        DetailConfig.Service service = (DetailConfig.Service) arguments.getSerializable("service");
        DetailConfig.InfoType infoType = (DetailConfig.InfoType) arguments.getSerializable("info_type");
        DetailConfig.ViewType viewType = (DetailConfig.ViewType) arguments.getSerializable("view_type");

        // EPG
        if (service == DetailConfig.Service.EPG) {
            if (viewType == DetailConfig.ViewType.DETAIL) {
                if (infoType == DetailConfig.InfoType.VIDEO) {
                    fragment = new ProgramDetailFragment();
                    fragment.setArguments(arguments);
                } else if (infoType == DetailConfig.InfoType.CAST) {
                    fragment = new CastDetailFragment();
                    fragment.setArguments(arguments);
                }
            } else if (viewType == DetailConfig.ViewType.RELATED) {
                fragment = createRelatedFragment(arguments);
            }

            // VOD
        } else if (service == DetailConfig.Service.METAUXPF_SP) {
            if (viewType == DetailConfig.ViewType.DETAIL) {
                fragment = new VodDetailFragment();
                fragment.setArguments(arguments);
            }

        } else if (service == DetailConfig.Service.DYNAMIC_VOD) {
            if (viewType == DetailConfig.ViewType.DETAIL) {

                if (infoType == DetailConfig.InfoType.VIDEO) {
                    fragment = new WorkDetailFragment();
                    fragment.setArguments(arguments);

                } else if (infoType == DetailConfig.InfoType.CAST) {
                    fragment = new CastDetailFragment();
                    fragment.setArguments(arguments);
                }

            } else if (viewType == DetailConfig.ViewType.RELATED) {
                fragment = createRelatedFragment(arguments);
            }
        }

        // RECORDING
        if (service == DetailConfig.Service.RECORDING) {
            // Bundle.getInt returns 0 when the key is absent, so a missing id falls into case 0
            // and gets TitleInfoFragment. Only 3 selects TelvaLinDetailFragment; every other value
            // falls back to TitleInfoFragment.
            int detailFragmentType = arguments.getInt("REC_FRAGMENT_ID");
            switch (detailFragmentType) {
                case 0:
                    fragment = new TitleInfoFragment();
                    break;
                case 3:
                    fragment = new TelvaLinDetailFragment();
                    break;
                default:
                    fragment = new TitleInfoFragment();
            }
            // Every switch path assigns a fragment, so setArguments always has a target here.
            fragment.setArguments(arguments);

            // CSS
        } else if (service == DetailConfig.Service.CSS) {
            String search = arguments.getString("keyword");
            // Without a keyword, the CSS branch returns null rather than an empty search.
            if (search == null) {
                return null;
            }
            // The keyword fills both the display text and the query; the CSS fragment gets these
            // search arguments instead of the Bundle.
            ExtraSearchArguments extraArguments = new ExtraSearchArguments();
            extraArguments.setText(search);
            extraArguments.setQuery(search);
            extraArguments.setInputType(ExtraSearchArguments.InputType.TEXT);
            CssSearchFragment cssSearchFragment = new CssSearchFragment();
            cssSearchFragment.applySearchArguments(extraArguments);
            fragment = cssSearchFragment;

            // RECORDING REMINDER
        } else if (service == DetailConfig.Service.RECORDING_REMINDER) {
            fragment = new RecordingReminderDetailFragment();
            fragment.setArguments(arguments);
        }

        return fragment;
    }


    /**
     * Shared by the EPG and DYNAMIC_VOD RELATED branches; the new fragment gets the caller's
     * Bundle unchanged.
     */
    public final Fragment createRelatedFragment(Bundle arguments) {
        Fragment fragment = new RelatedProgramFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

}
