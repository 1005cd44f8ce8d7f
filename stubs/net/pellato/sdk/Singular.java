// Stand-in for the attribution SDK (not served; attribution is an outside service): it hands the
// handler the attribution data it holds, which is empty (no attribution) unless a test sets it.
package net.pellato.sdk;

import org.json.JSONObject;

public class Singular {

    private static JSONObject attributionData = new JSONObject();

    /** For tests only. */
    public static void setAttributionData(JSONObject data) {
        attributionData = data;
    }

    public static void getAttributionData(AttributionDataHandler handler) {
        handler.handle(attributionData);
    }
}
