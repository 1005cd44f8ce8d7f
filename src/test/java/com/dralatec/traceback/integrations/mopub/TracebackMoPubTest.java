/*
 * Checks with Robolectric's ShadowLog that both initialize overloads of TracebackMoPub log the
 * same versioned message, and that isValid accepts the JSON value kinds and rejects null and a
 * plain Object.
 */
package com.dralatec.traceback.integrations.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TracebackMoPubTest {

    @Test
    public void initializeLogsTheIntegrationAndItsVersion() {
        TracebackMoPub.initialize();
        TracebackMoPub.initialize(new JSONObject());

        // Two entries, one per overload; passing a JSONObject leaves the message text unchanged.
        assertEquals(2, ShadowLog.getLogsForTag("Traceback").size());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Traceback")) {
            assertEquals("Traceback MoPub integration 3.0.0 initialized", item.msg);
        }
    }

    @Test
    public void onlyJsonValuesAreValid() {
        assertFalse(TracebackMoPub.isValid(null));
        assertTrue(TracebackMoPub.isValid("text"));
        // 1.5 is boxed to a Double, so it counts as a Number.
        assertTrue(TracebackMoPub.isValid(1.5));
        assertTrue(TracebackMoPub.isValid(true));
        assertTrue(TracebackMoPub.isValid(new JSONObject()));
        assertTrue(TracebackMoPub.isValid(new JSONArray()));
        assertFalse(TracebackMoPub.isValid(new Object()));
    }
}
