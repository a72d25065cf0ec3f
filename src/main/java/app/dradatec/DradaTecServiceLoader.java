/*
 * Loads service lists for several placements and turns them into DradaTecService arrays.
 * requestServices first chooses between a paired-device request and a plain list request. It then
 * appends locally configured services that support the app version and records in shared
 * preferences whether a recording reminder can be offered. loadServiceItems picks the source by
 * placement, caches a non-empty result through ServiceCache and maps it with the stored device
 * list. Every request method reuses the actions list and headers given at construction.
 */
package app.dradatec;

import android.content.Context;
import android.content.SharedPreferences;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.LanguageType;
import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.Link;
import com.draratro.csx.meta.entity.common.action.ServiceAction;
import com.draratro.csx.meta.entity.sakiroku.AdditionalTopService;
import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.io.service.csx.TopPicksTabList;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecClientId;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.common.csx.dradatec2.PairedDeviceJson;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecUrlApi;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecUtils;
import com.draratro.tvsideview.common.util.AppPackageUtil;
import com.draratro.txp.csx.dradatec.Response;

import app.policy.ConfigFetcher;
import dial.devices.DialDeviceInfo;
import obveto.SerialHelper;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fetches service lists through the DradaTec requests and adds services from ConfigFetcher. It
 * also maps the results to DradaTecService arrays and caches non-empty results per placement.
 */
public class DradaTecServiceLoader {

    public static final String TAG = "f";
    public final Context context;
    /**
     * Device list sent with requests as paired devices, and used to map availability flags to
     * device models.
     */
    public final List<DialDeviceInfo> actions;
    public final Map<String, String> headers;

    public DradaTecServiceLoader(Context context, List<DialDeviceInfo> actions) {
        // Derives the headers from the context through SerialHelper.
        this(context, actions, SerialHelper.buildSerialParams(context));
    }

    public DradaTecServiceLoader(Context context, List<DialDeviceInfo> actions, Map<String, String> headers) {
        this.context = context;
        this.actions = actions;
        this.headers = headers;
    }

    /**
     * Wraps url in a Link and uses it as the parameter of an action of type "service".
     */
    public final ServiceAction createLinkAction(String url) {
        ServiceAction action = new ServiceAction();
        action.type = "service";
        Link link = new Link();
        link.url = url;
        action.param = link;
        return action;
    }

    /**
     * Uses the cross-search client id and no extra config, so the request type depends only on
     * whether actions is empty.
     */
    public ResultArray<Service> getServices(List<DialDeviceInfo> actions) throws DradaTecException {
        return requestServices(DradaTecClientId.crossSearchClientId(), actions, null);
    }

    @Deprecated
    public ResultArray<Service> getServicesDeprecated(final List<DialDeviceInfo> actions) throws DradaTecException {
        return requestServices(DradaTecClientId.topPicksClientId(), actions, null);
    }

    /**
     * Issues a GET to url. When needsMerge is set and a result came back, each
     * AdditionalTopService from ConfigFetcher may add itself to the result for the current app
     * version name. A null fetch skips the merge.
     */
    public ResultArray<Service> fetchServices(String url, boolean needsMerge) throws DradaTecException {
        ResultArray<Service> result = (ResultArray<Service>) new DradaTecUrlApi<>(DradaTecApi.HttpMethod.GET, url,
                null, new ResultArray[0])
                .execute();

        if (needsMerge && result != null) {
            ResultArray<AdditionalTopService> additionalServices = ConfigFetcher.fetchAdditionalTopServices();
            if (additionalServices != null) {
                String versionName = AppPackageUtil.getVersionName(context);
                for (AdditionalTopService additionalTopService : additionalServices.items) {
                    additionalTopService.addService(result, versionName);
                }
            }
        }

        return result;
    }

    public final ResultArray<Service> requestServices(String client, List<DialDeviceInfo> actions, Map<String, String> additionalConfig) throws DradaTecException {
        ResultArray<Service> result = null;
        CountryType countryType = DradaTecUtils.defaultCountry();
        LanguageType languageType = DradaTecUtils.currentLanguage();
        String locale = Locale.getDefault().toString();
        // A non-empty device list or a non-empty config map selects the paired-device request,
        // which sends both as JSON. Otherwise only client, language, country and locale are sent.
        if ((actions != null && actions.size() != 0)
                || (additionalConfig != null && additionalConfig.size() != 0)) {
            result = new ServiceListWithPairedDevicesRequest(client,
                    languageType, countryType, locale, PairedDeviceJson.buildPairedDevicesJson(actions),
                    PairedDeviceJson.buildRequestJson(null, additionalConfig)).execute();
        } else {
            result = new ServiceListRequest(client, languageType,
                    countryType, locale).execute();
        }
        // Locally configured services are appended after the server ones, skipping any this app
        // version does not support. A null server result is replaced by a new array so these
        // services are still returned.
        ResultArray<Service> additionalServices = ConfigFetcher.fetchAdditionalServices();
        if (additionalServices != null) {
            String versionName = AppPackageUtil.getVersionName(context);
            for (Service service : additionalServices.items) {
                if (!service.isSupported(versionName)) continue;

                if (result == null)
                    result = new ResultArray<Service>();
                result.add(service);
            }
        }
        // The preference is written only when there is a result, so a null result leaves the
        // previous value in place.
        if (result != null) {
            // The recording reminder is offered only when a new-season tab is among the services
            SharedPreferences.Editor editor = AppConfig.sSharedPreferences.edit();
            boolean isAvailableRecordingReminder = false;
            for (Service service : result.items) {
                if (service.id.equals("service://tvsideview/toppicks/tab?type=new-season-drama") ||
                        service.id.equals("service://tvsideview/toppicks/tab?type=new-season-anime")) {
                    isAvailableRecordingReminder = true;
                    break;
                }
            }
            editor.putBoolean("recording_reminder_available", isAvailableRecordingReminder);
            editor.apply();
        }

        return result;
    }

    /**
     * Returns null for a null or empty result and also on DradaTecException; in the exception
     * case the error code is copied into response. layerIndex is used only for the two top-picks
     * placements. Other exceptions propagate.
     */
    public DradaTecService[] loadServiceItems(Response response, ActionLogUtil.Placement placement, int layerIndex) {
        DradaTecService[] serviceArray;
        ResultArray<Service> result;
        try {
            switch (placement) {
                case CSS:
                    result = getServices(actions);
                    break;
                case TOPPICKS_FIRST_LAYER:
                case TOPPICKS_SECOND_LAYER:
                    // layerIndex selects which tab's list the shared TopPicksTabList returns.
                    result = TopPicksTabList.getInstance().getServiceListByIndex(layerIndex);
                    break;
                default:
                    // Any other placement uses the top-picks client id through the deprecated
                    // request.
                    result = getServicesDeprecated(actions);
                    break;
            }
            // Only a non-empty result is saved and mapped. It is saved with the device list,
            // headers and placement before mapping.
            if (result != null && !result.isEmpty()) {
                ServiceCache.saveCache(context, actions, headers, result, placement);
                serviceArray = DradaTecService.ServiceMapper.toServices(result, actions);
            } else {
                serviceArray = null;
            }
        } catch (DradaTecException e) {
            Response.ResultCode code = e.getErrorCode();
            serviceArray = null;
            response.setErrorCode(code);
        }
        return serviceArray;
    }

    /**
     * Passes headers as the config map, so non-empty headers select the paired-device request even
     * with no devices.
     */
    public ResultArray<Service> getServicesWithPreferences() throws DradaTecException {
        return requestServices(DradaTecClientId.topPicksClientId(), actions, headers);
    }
}
