/*
 * Maps a detail-request Bundle to the Fragment that shows it, choosing first by the serialized
 * "service" value. For EPG, DYNAMIC_VOD and RECORDING_REMINDER, the bundle's ARG_UUID resolves a
 * client type through the application's RemoteClientManager, and createFragmentForType then picks
 * a class from the service, info type and client type. RECORDING, CSS and the two METAUXPF
 * services have their own branches. Each returned fragment except the CSS search one gets the
 * whole bundle as its arguments. An unhandled service, an unregistered uuid or a missing keyword
 * yields null.
 */
package app.detail2;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.css.search.CssSearchFragment;
import app.css.search.ServiceDetailFragment;
import app.css.search.TopPicksFragment;
import app.reminder.ProgramDetailFragment;
import cast.detail.CastDetailHostFragment;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.config.DetailConfig.InfoType;
import com.draratro.tvsideview.common.config.DetailConfig.Service;
import com.draratro.tvsideview.common.config.DetailConfig.ViewType;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.functions.epg.detail.ProgramDetailFragment2;
import com.draratro.tvsideview.functions.recording.title.detail.RecordedTitleDetailFragment;
import com.draratro.tvsideview.functions.recording.title.detail.RecordedTitleDetailFragment2;
import com.draratro.tvsideview.functions.recording.title.detail.TitleInfoFragment;
import com.draratro.tvsideview.functions.search.ExtraSearchArguments;
import com.draratro.tvsideview.functions.telvalin.TelvaLinDetailFragment;
import com.draratro.tvsideview.functions.telvalin.TelvaLinFragment;

public class FragmentFactory {

    public Fragment createFragment(Bundle bundle, Context context) {
        // A null bundle yields null before any extra is read.
        if (bundle == null) {
            return null;
        }

        // The three enums are stored as Serializable extras, and a missing one reads as null.
        Service service = (Service) bundle.getSerializable("service");
        InfoType infoType = (InfoType) bundle.getSerializable("info_type");
        ViewType viewType = (ViewType) bundle.getSerializable("view_type");

        if (isSupportedService(service)) {
            Fragment fragment;
            String uuid = bundle.getString("ARG_UUID");
            // The application object must be a TvSideView for this cast to succeed.
            TvSideView tvSideView = (TvSideView) context.getApplicationContext();
            RemoteClientManager clientManager = tvSideView.getRemoteClientManager();
            ClientType clientType;

            // A null uuid, or the fixed UUID string compared here, gives DEDICATED_SCALAR without
            // asking the client manager. Any other uuid must be registered, otherwise no fragment
            // is created.
            if (uuid == null || "00000000-0000-0000-0000-000000000000".equals(uuid)) {
                clientType = ClientType.DEDICATED_SCALAR; // ローカル
            } else if (!clientManager.isRegistered(uuid)) {
                return null;
            } else {
                clientType = clientManager.getRecord(uuid).getClientType();
            }

            fragment = createFragmentForType(clientType, service, infoType, viewType);
            fragment.setArguments(bundle);

            return fragment;

        } else if (service == Service.RECORDING) {
            Fragment fragment;

            // getInt returns 0 when REC_FRAGMENT_ID is absent, which falls to the default branch.
            switch (bundle.getInt("REC_FRAGMENT_ID")) {
                case 3:
                    fragment = new TelvaLinDetailFragment();
                    break;

                default:
                    fragment = new TitleInfoFragment();
                    break;
            }

            fragment.setArguments(bundle);

            return fragment;
        } else if (service == Service.CSS) {
            // Without a keyword there is nothing to search, so null is returned.
            String keyword = bundle.getString("keyword");
            if (keyword == null) {
                return null;
            }

            // The keyword fills both text and query, and the input is marked as typed text.
            ExtraSearchArguments args = new ExtraSearchArguments();
            args.setText(keyword);
            args.setQuery(keyword);
            args.setInputType(ExtraSearchArguments.InputType.TEXT);

            CssSearchFragment fragment = new CssSearchFragment();
            fragment.applySearchArguments(args);

            return fragment;
        } else if (service == Service.METAUXPF_SP_GN || service == Service.METAUXPF_SP) {
            Fragment fragment;

            // These services need an info_type extra, and only VIDEO, MUSIC and CAST produce a
            // fragment.
            switch (infoType) {
                case VIDEO:
                case MUSIC:
                    fragment = new ServiceDetailFragment();
                    break;

                case CAST:
                    fragment = new CastDetailHostFragment();
                    break;

                default:
                    return null;
            }

            fragment.setArguments(bundle);
            return fragment;
        } else {
            // 対応必要のないサービス
            return null;
        }
    }

    /**
     * Service overrides are checked before info type. DYNAMIC_VOD gives TopPicksFragment for every
     * info type except CAST, which falls through to the switch and gets CastDetailHostFragment,
     * and RECORDING_REMINDER always gives ProgramDetailFragment. Otherwise RECORDING picks
     * RecordedTitleDetailFragment2 only for DEDICATED_XSRS clients; for example, EPG with
     * RECORDING and DEDICATED_SCALAR gives RecordedTitleDetailFragment. infoType must not be null
     * here because it is switched on, and unlisted info types fall back to ProgramDetailFragment2.
     */
    public Fragment createFragmentForType(ClientType clientType, Service service, InfoType infoType, ViewType viewType) {

        if (service == Service.DYNAMIC_VOD) {
            if (infoType != InfoType.CAST) {
                return new TopPicksFragment();
            }
        } else if (service == Service.RECORDING_REMINDER) {
            return new ProgramDetailFragment();
        }

        switch (infoType) {
            case VIDEO:
                return new ProgramDetailFragment2();
            case CAST:
                return new CastDetailHostFragment();
            case RECORDING:
                if (clientType == null) {
                    return new RecordedTitleDetailFragment();
                }
                switch (clientType) {
                    case DEDICATED_XSRS:
                        return new RecordedTitleDetailFragment2();
                    default:
                        return new RecordedTitleDetailFragment();
                }
            case TRANSFER:
                return new TelvaLinFragment();
            default:
                break;
        }
        return new ProgramDetailFragment2();
    }

    /**
     * Lists the services for which createFragment resolves a client type and delegates to
     * createFragmentForType; null is never supported.
     */
    public final boolean isSupportedService(Service service) {

        if (service == null) {
            return false;
        }

        switch (service) {
            case EPG:
            case DYNAMIC_VOD:
            case RECORDING_REMINDER:
                return true;
            default:
                return false;
        }

    }
}
