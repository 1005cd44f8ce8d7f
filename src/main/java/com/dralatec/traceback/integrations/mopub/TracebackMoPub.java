package com.dralatec.traceback.integrations.mopub;

import org.json.JSONObject;

/**
 * MoPub Integration.
 */
public class TracebackMoPub {

    public static final String INTEGRATION_VERSION = MoPubIntegration.VERSION;

	/**
	 * Initialize Traceback MoPub integration.
	 */
    public static void initialize() {
		// Passes a null configuration, so both overloads run the same setup.
		TracebackMoPub.initialize(null);
	}

	/**
	 * Initialize Traceback MoPub integration.
	 *
	 * @param trackerConfiguration configuration object for the integration.
	 */
	public static void initialize(JSONObject trackerConfiguration) {
		MoPubIntegration.init();
	}

    /**
     * Only forwards to ObjectValidator; null and type handling come from there.
     */
    public static boolean isValid (Object object) {
        return ObjectValidator.isValid(object);
    }
}
