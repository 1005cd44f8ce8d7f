/*
 * Forwards attribution data to Unity by turning the received JSONObject into a string and sending
 * it with UnityPlayer.UnitySendMessage to the object and method named at construction, logging
 * success or any RuntimeException.
 */
package net.pellato.unitywrapper;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import net.pellato.sdk.AttributionDataHandler;

import org.json.JSONObject;

public class UnityAttributionDataHandler implements AttributionDataHandler
{
    private String unityObjectName = null;
    private String unityMethodName = null;

    public UnityAttributionDataHandler(String unityObjectName, String unityMethodName)
    {
        this.unityObjectName = unityObjectName;
        this.unityMethodName = unityMethodName;
    }

    @Override
    public void handle(JSONObject attributionData)
    {
        try {
            // If attributionData is null, toString() throws a NullPointerException, which the
            // catch below logs instead of propagating.
            UnityPlayer.UnitySendMessage(this.unityObjectName, this.unityMethodName, attributionData.toString());
            Log.d("SingularUnityWrapper", "UnityAttributionDataHandler::handle  - UnitySendMessage sent to method: " + this.unityMethodName + " on object: "+this.unityObjectName);
        }
        catch (RuntimeException e)
        {
            Log.d("SingularUnityWrapper","UnityAttributionDataHandler::handle - Error: " + e.toString());
        }
    }
}
