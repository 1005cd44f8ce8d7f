package com.dralatec.traceback.integrations.mopub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A valid object is a value that JSON holds; null is not.
 */
public final class ObjectValidator {

    public static boolean isValid(Object object) {
        return object instanceof String
                || object instanceof Number
                || object instanceof Boolean
                || object instanceof JSONObject
                || object instanceof JSONArray;
    }
}
