package unnamed;

import org.json.JSONArray;

/**
 * One JSON array of a server reply: objects through getItem, scalars (as text) through getValue.
 */
public final class ResponseArray {
    private JSONArray array;

    ResponseArray(JSONArray array) {
        this.array = array;
    }

    public final int size() {
        return this.array.length();
    }

    public final ResponseParser getItem(int i) {
        return new ResponseParser(this.array.getJSONObject(i));
    }

    public final Object getValue(int i) {
        return this.array.get(i).toString();
    }
}
