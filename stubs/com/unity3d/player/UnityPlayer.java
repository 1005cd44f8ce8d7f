// Stand-in for the Unity engine's UnityPlayer (Unity is not served and not rebuilt): the host sets
// currentActivity, and UnitySendMessage logs what would reach the game object's method.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", "UnitySendMessage " + gameObject + "." + method + ": " + message);
    }
}
