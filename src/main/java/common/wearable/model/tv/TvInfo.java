package common.wearable.model.tv;

import com.draratro.remote.model.TvDevice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A TV of the list the phone sends on /braviaList: one element of the JSON array that the phone
 * writes with WearCommon.Tv.toJsonObject (name, uuid and the icon as Base64 text).
 */
public class TvInfo extends TvDevice {
    public String uuid;

    public TvInfo(JSONObject json) throws JSONException {
        name = json.getString("name");
        uuid = json.getString("uuid");
        icon = json.getString("image");
    }
}
