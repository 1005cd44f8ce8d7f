// Stand-in for the attribution SDK's handler interface (the SDK is not served).
package net.pellato.sdk;

import org.json.JSONObject;

public interface AttributionDataHandler {
    void handle(JSONObject attributionData);
}
