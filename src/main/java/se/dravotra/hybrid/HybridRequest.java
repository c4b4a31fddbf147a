/*
 * Wraps a JSON message from the page, reading its method name once at construction.
 */
package se.dravotra.hybrid;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request from the page: a JSON object whose "method" names what the page asks for.
 */
public class HybridRequest {
    private final String method;
    private final JSONObject json;

    public HybridRequest(JSONObject json) {
        this.json = json;
        // With no "method" key, method is null; a non-string value is turned into its text.
        this.method = json.optString("method", null);
    }

    /** @throws JSONException when the text is not a JSON object */
    public static HybridRequest parse(String text) throws JSONException {
        return new HybridRequest(new JSONObject(text));
    }

    public String getMethod() {
        return method;
    }

    @Override
    public String toString() {
        // Includes the whole JSON, so logging a request logs everything the page sent.
        return "HybridRequest(method=" + method + ", json=" + json + ")";
    }
}
