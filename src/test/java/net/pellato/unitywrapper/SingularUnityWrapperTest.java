/*
 * Checks that registering the Unity attribution handler sends Singular's attribution data as JSON
 * text to the named game object and method through UnitySendMessage, and that null data is logged
 * as an error with nothing sent.
 */
package net.pellato.unitywrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.pellato.sdk.Singular;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SingularUnityWrapperTest {

    @Test
    public void attributionDataReachesTheUnityObjectAsJson() throws JSONException {
        JSONObject data = new JSONObject().put("network", "organic").put("campaign", "spring");
        // The data is static and stays set across tests, so each test sets its own before
        // registering, which fetches it at once.
        Singular.setAttributionData(data);
        SingularUnityWrapper.registerUnityAttributionDataHandler("Attribution", "OnAttributionData");

        assertEquals(1, ShadowLog.getLogsForTag("UnityPlayer").size());
        assertEquals("UnitySendMessage Attribution.OnAttributionData: " + data,
                ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
    }

    @Test
    public void nullDataIsLoggedAndNothingIsSent() {
        // The handler's NullPointerException is caught and logged under SingularUnityWrapper
        // instead of reaching the test.
        Singular.setAttributionData(null);
        SingularUnityWrapper.registerUnityAttributionDataHandler("Attribution", "OnAttributionData");

        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("SingularUnityWrapper").get(0).msg
                .startsWith("UnityAttributionDataHandler::handle - Error: java.lang.NullPointerException"));
    }
}
