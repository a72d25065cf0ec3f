/*
 * Parses the cloud config JSON for one version into typed sections: logging, OM SDK URL, EU
 * country codes and ad report. Under the version name, the response holds an array of objects,
 * which the constructor merges into one object; EU_COUNTRY_CODES is a separate top-level array.
 * Each section is then read from the merged object, and any missing or malformed section fails the
 * whole parse with InvalidParameterException. toString writes the parsed values back in a similar
 * layout, and parseAdReportItems turns the nested ad report items into Content objects.
 */
package jp.obnotia.sscore.cloudconfig;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import jp.obnotia.sscore.logger.SSCoreLogger;
import jp.obnotia.sscore.type.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SSCoreCloudConfig implements Serializable {

    @NonNull
    public final Version version;

    @NonNull
    public final SSCoreCloudConfigCloudLog cloudLogInfo;

    @NonNull
    public final SSCoreCloudConfigOmSdkUrl omSdkUrl;

    @NonNull
    public final SSCoreCloudConfigEUCountryCodes euCountryCodes;

    @NonNull
    public final SSCoreCloudConfigAdReport adReport;

    public SSCoreCloudConfig(
            @NonNull JSONObject jsonObject,
            @NonNull Version version
    ) throws InvalidParameterException {
        SSCoreLogger.DEVELOPMENT.debug("jsonObject: " + jsonObject);
        this.version = version;

        // Merging flattens the array, so {"v13":[{"log":"a"},{"omsdk":"b"}]} gives
        // {"log":"a","omsdk":"b"}; when two elements share a key, the later one wins.
        JSONObject tempCloudConfigJsonObject = new JSONObject();

        try {
            JSONArray cloudConfigJsonArray = jsonObject.getJSONArray(version.toString());

            for (int i = 0; i < cloudConfigJsonArray.length(); i++) {
                JSONObject elementCloudConfigInfo = cloudConfigJsonArray.getJSONObject(i);

                Iterator<String> iter = elementCloudConfigInfo.keys();

                while (iter.hasNext()) {
                    String key = iter.next();
                    tempCloudConfigJsonObject.put(key, elementCloudConfigInfo.get(key));
                }
            }

            // EU_COUNTRY_CODES sits at the top level, not under the version, and is copied into
            // the merged object so it is read like the other sections.
            JSONArray countryList = jsonObject.getJSONArray("EU_COUNTRY_CODES");
            tempCloudConfigJsonObject.put("EU_COUNTRY_CODES", countryList);

        } catch (JSONException e) {
            // A missing version key, a non-object array element or a missing EU_COUNTRY_CODES
            // array all end up here.
            throw new InvalidParameterException(version.toString() + " config is illegal format.");
        }

        SSCoreCloudConfigCloudLog cloudLogInfo;

        try {
            String cloudLogConfigStr = tempCloudConfigJsonObject.getString("log");
            cloudLogInfo = new SSCoreCloudConfigCloudLog(cloudLogConfigStr);
        } catch (SSCoreCloudConfigCloudLog.InvalidParameterException | JSONException e) {
            throw new InvalidParameterException("log is invalid.");
        }

        SSCoreCloudConfigOmSdkUrl omSdkUrl;

        try {
            String omSdkConfigStr = tempCloudConfigJsonObject.getString("omsdk");
            omSdkUrl = new SSCoreCloudConfigOmSdkUrl(omSdkConfigStr);
        } catch (SSCoreCloudConfigOmSdkUrl.InvalidParameterException | JSONException e) {
            throw new InvalidParameterException("omsdk is invalid.");
        }

        SSCoreCloudConfigEUCountryCodes euCountryCodes;

        try {
            JSONArray countryCodes = tempCloudConfigJsonObject.getJSONArray("EU_COUNTRY_CODES");

            ArrayList<String> list = new ArrayList<>();

            // Elements for which opt returns null are dropped, so the list can be shorter than the
            // JSON array.
            for (int i = 0, l = countryCodes.length(); i < l; i++) {
                String elem = (String) countryCodes.opt(i);

                if (elem != null) {
                    list.add(elem);
                }
            }

            euCountryCodes = new SSCoreCloudConfigEUCountryCodes(list);
        } catch (SSCoreCloudConfigEUCountryCodes.InvalidParameterException | JSONException e) {
            throw new InvalidParameterException("EU_COUNTRY_CODES is invalid.");
        }

        SSCoreCloudConfigAdReport adReport;

        // ad_report must have a string "api" and an "items" array. Errors in single items are
        // logged and skipped in parseAdReportItems rather than failing the parse.
        try {
            JSONObject jsonObjectInAdReport = tempCloudConfigJsonObject.getJSONObject("ad_report");
            String api = jsonObjectInAdReport.getString("api");
            JSONArray items = jsonObjectInAdReport.getJSONArray("items");

            adReport = new SSCoreCloudConfigAdReport(
                    api,
                    parseAdReportItems(items)
            );
        } catch (SSCoreCloudConfigAdReport.InvalidParameterException
                | JSONException e
        ) {
            throw new InvalidParameterException("ad_report is invalid.");
        }

        // Fields are assigned only after every section has parsed, so a constructor that throws
        // leaves no partly filled instance.
        this.cloudLogInfo = cloudLogInfo;
        this.omSdkUrl = omSdkUrl;
        this.euCountryCodes = euCountryCodes;
        this.adReport = adReport;
    }

    @NonNull
    @Override
    public String toString() {
        // Builds
        // {"<version>":[{"log":...},{"omsdk":...},{"ad_report":...}],"EU_COUNTRY_CODES":[...]},
        // with each section given as its toString string; on a JSONException it returns "{}".
        JSONObject configJsonObject;
        try {
            configJsonObject = new JSONObject();
            configJsonObject.put(version.toString(),
                    new JSONArray().put(
                            new JSONObject().put("log", cloudLogInfo.toString())).put(
                            new JSONObject().put("omsdk", omSdkUrl.toString()))
                            .put(new JSONObject().put("ad_report", adReport.toString()
                            )
                    )
            ).put("EU_COUNTRY_CODES", new JSONArray(euCountryCodes.codes()));
        } catch (JSONException e) {
            configJsonObject = new JSONObject();
        }

        return configJsonObject.toString();
    }

    public static final class InvalidParameterException extends Exception {
        public InvalidParameterException(String message) {
            super(message);
        }
    }

    /**
     * Identifies a config version by its string alone, which serves as the JSON key here and in
     * the loader's cache key.
     */
    public static class Version implements Serializable {
        public static final Version LATEST;

        static {
            new Version("v10");
            new Version("v11");
            new Version("v12");
            // LATEST is "v13"; the other instances built in this block are not kept.
            LATEST = new Version("v13");
        }

        public Version(@NonNull String version) {
            this.version = version;
        }

        @Override
        @NonNull
        public String toString() {
            return version;
        }

        public final String version;
    }

    /**
     * Recursive. Each item needs an int "code" and a "title" with "ja" and "en" strings, and its
     * optional "contents" array is parsed the same way. An item missing a required field is logged
     * and left out, while its siblings are still parsed. A missing "contents" gives an empty list.
     */
    public static ArrayList parseAdReportItems(JSONArray jsonArray) {
        ArrayList items = new ArrayList();

        int length = jsonArray.length();

        for (int i = 0; i < length; i++) {
            try {
                JSONObject object = jsonArray.getJSONObject(i);
                int code = object.getInt("code");
                JSONObject titleJsonObject = object.getJSONObject("title");
                SSCoreCloudConfigAdReport.Title title = new SSCoreCloudConfigAdReport.Title(
                        Optional.of(titleJsonObject.getString("ja")),
                        Optional.of(titleJsonObject.getString("en"))
                );
                ArrayList contents;

                if (object.has("contents")) {
                    contents = parseAdReportItems(object.getJSONArray("contents"));
                } else {
                    contents = new ArrayList();
                }

                items.add(new SSCoreCloudConfigAdReport.Content(
                        code,
                        title,
                        contents
                ));
            } catch (JSONException e) {
                SSCoreLogger.DEFAULT.error(
                        "Failed to parse ad report item: " + e.getMessage()
                );
            }
        }

        return items;
    }
}
