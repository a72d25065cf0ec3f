/*
 * Holds the ad report section of the cloud config: an API string and a tree of Content items. Each
 * Content has a numeric code, a Title in Japanese and English, and child Content items. The
 * constructor rejects a null api or list. The toString methods render titles and items as JSON
 * text and return an empty string if that fails.
 */
package jp.obnotia.sscore.cloudconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.List;

import jp.obnotia.sscore.type.Optional;

import org.json.JSONObject;

public final class SSCoreCloudConfigAdReport implements Serializable {

    @NonNull
    public final String api;

    @NonNull
    public final List contents;

    public SSCoreCloudConfigAdReport(@Nullable String api, @Nullable List list) throws InvalidParameterException {
        if (api == null || list == null) {
            throw new InvalidParameterException();
        }
        this.api = api;
        this.contents = list;
    }

    public static final class InvalidParameterException extends Exception {

    }

    public static class Title implements Serializable {

        @NonNull
        public final String ja;

        @NonNull
        public final String en;

        /**
         * An empty Optional becomes the empty string, so ja and en are never null.
         */
        public Title(@NonNull Optional ja, @NonNull Optional en) {
            this.ja = (String) ja.orElse("");
            this.en = (String) en.orElse("");
        }

        @NonNull
        @Override
        public String toString() {
            JSONObject jsonObject;

            try {
                jsonObject = new JSONObject()
                        .put("ja", ja)
                        .put("en", en);
                return jsonObject.toString();
            } catch (Exception e) {
                return "";
            }
        }
    }

    public static class Content implements Serializable {

        /**
         * contents holds the child items, giving the same tree shape as the JSON.
         */
        public Content(int code, @NonNull Title title, @NonNull List contents) {
            this.code = code;
            this.title = title;
            this.contents = contents;
        }

        @NonNull
        @Override
        public String toString() {
            JSONObject jsonObject;

            try {
                // title and contents are stored as their toString strings, so nested items appear
                // as quoted text inside this JSON rather than as objects.
                jsonObject = new JSONObject()
                        .put("code", code)
                        .put("title", title.toString())
                        .put("contents", contents.toString());
                return jsonObject.toString();
            } catch (Exception e) {
                return "";
            }
        }

        public final int code;

        @NonNull
        public final Title title;

        @NonNull
        public final List contents;

    }

}
