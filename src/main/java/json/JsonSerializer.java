package json;

import org.json.JSONObject;

/**
 * Converts one model type to and from a JSON object. Implementations return null for null input.
 */
public interface JsonSerializer<T> {

    T fromJson(JSONObject json);

    JSONObject toJson(T object);
}
