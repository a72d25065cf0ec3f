/*
 * Keeps a list of ignored device uuids as a JSON array in a private SharedPreferences file, parsed
 * and written with Jackson on every call. The list holds at most 20 entries and drops the oldest
 * when full. Reads fall back to an empty list when nothing is stored or when parsing fails.
 */
package devicedialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.LinkedList;

public class IgnoredDeviceStore {

    private final String PREFS_NAME = "ignored_device_prefs";
    private final String LIST_KEY = "ignored_device_list";
    private final int MAX_SIZE = 20;

    private final SharedPreferences prefs;
    private final ObjectMapper objectMapper = new ObjectMapper();

    public IgnoredDeviceStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void clear3() {
        // Removes every key in this preferences file and writes synchronously.
        prefs.edit().clear().commit();
    }

    public LinkedList<String> getIgnoredDevices() {
        String json = prefs.getString(LIST_KEY, null);
        if (TextUtils.isEmpty(json)){
            return new LinkedList<String>();
        } else {
            LinkedList<String> list = parseList(json);
            // A stored JSON null parses to null, which is also mapped to an empty list.
            return list == null ? new LinkedList<String>() : list;
        }
    }

    private LinkedList<String> parseList(String json) {
        try {
            return objectMapper.readValue(json, new TypeReference<LinkedList<String>>(){});
        } catch (IOException e) {
            // Unreadable JSON counts as an empty list, so the next add overwrites the stored value
            // with a one-entry list.
            return new LinkedList<>();
        }
    }

    private String serializeList(LinkedList<String> list) {
        try {
            return objectMapper.writeValueAsString(list);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    /**
     * Remember an ignored device; once the list is full the oldest entry is dropped.
     *
     * @param uuid uuid of ignored device
     */
    public void addIgnoredDevice(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        String curListJson = prefs.getString(LIST_KEY, null);
        LinkedList<String> list = null;
        if (curListJson != null) {
            list = parseList(curListJson);
        }
        if (list == null) {
            list = new LinkedList<>();
        }
        // An existing uuid stays where it is and is not moved to the newest position.
        if (list.contains(uuid)) {
            return;
        }
        if (list.size() < MAX_SIZE) {
            list.add(uuid);
        } else {
            // The list is kept oldest first. Example: with 20 entries, adding a 21st drops the
            // entry that was added first.
            list.removeFirst();
            list.add(uuid);
        }
        String newMapJson = serializeList(list);
        // commit writes synchronously on the calling thread.
        prefs.edit().putString(LIST_KEY, newMapJson).commit();
    }
}
