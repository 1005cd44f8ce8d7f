/*
 * Logs under the tag Traceback that the MoPub integration of VERSION started, once per init call.
 */
package com.dralatec.traceback.integrations.mopub;

import android.util.Log;

/**
 * Sets the Traceback MoPub integration up.
 */
public final class MoPubIntegration {

    public static final String VERSION = "3.0.0";

    public static void init() {
        Log.d("Traceback", "Traceback MoPub integration " + VERSION + " initialized");
    }
}
