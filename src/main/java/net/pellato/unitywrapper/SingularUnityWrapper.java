/*
 * Passes Singular.getAttributionData a handler bound to a Unity object and method name, so
 * attribution results can be sent into Unity; a RuntimeException during registration is logged and
 * not rethrown.
 */
package net.pellato.unitywrapper;

import android.util.Log;

import net.pellato.sdk.Singular;

public class SingularUnityWrapper
{

    public static void registerUnityAttributionDataHandler(String unityObjectName, String unityMethodName)
    {
        try
        {
            Singular.getAttributionData(new UnityAttributionDataHandler(unityObjectName, unityMethodName));
        }
        catch (RuntimeException e)
        {
            // Only the exception text is logged at debug level, and the caller gets no signal that
            // registration failed.
            Log.d("SingularUnityWrapper","SingularUnityWrapper::registerUnityHandler - Error: "+e.toString());
        }
    }
}
