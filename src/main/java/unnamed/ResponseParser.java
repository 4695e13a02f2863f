package unnamed;

import org.json.JSONObject;

/**
 * One JSON object of a server reply. Every getter throws when the key is missing, which the
 * callers use to tell optional keys apart.
 */
public final class ResponseParser {
    private JSONObject object;

    public ResponseParser(String text) {
        this.object = new JSONObject(text);
    }

    ResponseParser(JSONObject object) {
        this.object = object;
    }

    /**
     * Numeric strings are accepted, so "5" gives 5.
     */
    public final int getInt(String key) {
        return this.object.getInt(key);
    }

    public final long getLong(String key) {
        return this.object.getLong(key);
    }

    /**
     * Numbers come back as their text, so 7 gives "7".
     */
    public final String getString(String key) {
        return this.object.get(key).toString();
    }

    public final ResponseArray getArray(String key) {
        return new ResponseArray(this.object.getJSONArray(key));
    }
}
