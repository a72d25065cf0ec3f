/*
 * Downloads configuration text from a fixed URL with HttpTextDownloader and parses it into a
 * JSONObjectExt. It returns null when there is no context, the text is empty, or parsing fails,
 * and in that case the caller saves nothing.
 */
package com.draratro.sel.espresso.io.service.axelspringer;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.sel.espresso.util.JSONObjectExt;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.common.util.HttpTextDownloader;

import org.json.JSONException;

public class AxelspringerDuxConfigurationDownloader {

    private final String TAG = AxelspringerDuxConfigurationDownloader.class.getSimpleName();

    private final String BASE_URI = "http://config.example/TVCompanion/watchmi/conf.json";
    private final Context mContext;

    public AxelspringerDuxConfigurationDownloader(Context context) {
        mContext = context;
    }

    /**
     * Runs the download on the calling thread; AxelspringerDuxConfiguration calls it from its
     * background task.
     */
    public JSONObjectExt get() {
        JSONObjectExt ret = null;

        if (null == mContext)
            return ret;

        HttpTextDownloader get = new HttpTextDownloader(mContext, BASE_URI);

        ret = createAxelspringerDuxConfig(get.download());

        return ret;
    }

    /**
     * JSON errors are logged and swallowed, so callers only ever see null.
     */
    private JSONObjectExt createAxelspringerDuxConfig(String str) {
        JSONObjectExt ret = null;


        if (!TextUtils.isEmpty(str)) {
            try {
                ret = new JSONObjectExt(str);
            } catch (JSONException e) {
                DevLog.e(TAG, "[JSONException] : " + e.getMessage());
            }
        }

        return ret;
    }

}
