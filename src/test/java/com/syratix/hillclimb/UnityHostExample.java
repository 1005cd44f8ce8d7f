/*
 * Runs every plug-in once in a single Robolectric test, reading its inputs from system properties:
 * it plays a media file through MediaPlayerVLC, asks AndroidAgeSignals for a test age range and
 * real signals, registers the Singular attribution handler, and exercises the Traceback
 * integrations. Output goes to standard output through printed lines and the redirected Android
 * log. The activity is built and set on UnityPlayer before anything else runs.
 */
package com.syratix.hillclimb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;

import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.integrations.fuse.TracebackFuse;
import com.dralatec.traceback.integrations.mopub.TracebackMoPub;
import com.example.agesignals.AndroidAgeSignals;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import net.pellato.unitywrapper.SingularUnityWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import qualetec.universalmediaplayer.libvlcplayer.MediaPlayerVLC;

/**
 * Does the Unity game's part for each plug-in, on the user's own input, with Robolectric as the
 * Android host. Started from the README:
 * mvn -q test -Dtest=UnityHostExample -Dmedia=FILE [-Dsubtitle=FILE -DageLower=N -DageUpper=N -DuserStatus=N]
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * A missing or empty property gives byDefault; otherwise Integer.valueOf parses it and throws
     * NumberFormatException on text that is not a number, so -DageLower=16 gives 16 and no flag
     * gives 13.
     */
    private static Integer number(String name, Integer byDefault) {
        String value = System.getProperty(name);
        return value == null || value.isEmpty() ? byDefault : Integer.valueOf(value);
    }

    @Test
    public void run() {
        // Sends Android log lines, including the stubs' UnityPlayer and LibVLC lines, to the
        // console.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set first, as MediaPlayerVLCTest also does before creating a player.
        UnityPlayer.currentActivity = activity;

        String media = System.getProperty("media");
        if (media == null || media.isEmpty()) {
            throw new IllegalArgumentException("Give the media file: -Dmedia=FILE");
        }
        // The subtitle property may be null, in which case playMedia adds no subtitle.
        playMedia(media, System.getProperty("subtitle"));

        AndroidAgeSignals ageSignals = new AndroidAgeSignals();
        System.out.println("device SDK: " + ageSignals.getDeviceSdkVersion());
        ageSignals.testAgeRange(activity, number("ageLower", 13), number("ageUpper", 15), number("userStatus", 1),
                result -> System.out.println("testAgeRange: " + result));
        ageSignals.playAgeSignals(activity, result -> System.out.println("playAgeSignals: " + result));
        // Both age-signal callbacks are posted to the main looper, so they print only once it
        // idles here.
        shadowOf(Looper.getMainLooper()).idle();

        // Registering hands the attribution data at once to UnitySendMessage, which appears as a
        // UnityPlayer log line; with no data set, that data is an empty JSONObject.
        SingularUnityWrapper.registerUnityAttributionDataHandler("AttributionReceiver", "OnAttributionData");

        TracebackMoPub.initialize();
        for (Object value : new Object[]{"text", 42, new JSONObject(), new Object(), null}) {
            System.out.println("isValid(" + value + "): " + TracebackMoPub.isValid(value));
        }
        // IAgent declares no members, so an empty anonymous class suffices.
        new TracebackFuse(activity, new IAgent() {});
        System.out.println("TracebackFuse created with the activity and an agent");
    }

    private static void playMedia(String media, String subtitle) {
        MediaPlayerVLC player = new MediaPlayerVLC();
        // The chroma option is split into two LibVLC options, and :hw-state=-1 leaves the hardware
        // decoder setting untouched.
        player.setOptions(new String[]{"--android-display-chroma=RV32", ":hw-state=-1"});
        player.setDataSource(Uri.fromFile(new File(media)));
        SurfaceTexture texture = new SurfaceTexture(0);
        player.setVideoSurface(new Surface(texture));
        player.setOnEventListener((state, value) -> System.out.println("state: " + state + (value == null ? "" : " " + value)));
        player.setVolume(100);
        player.setPlaybackRate(1f);
        boolean playing = player.play();
        System.out.println("play: " + playing);
        // Added after play, because setSubtitleFile gives false before play.
        if (subtitle != null) {
            System.out.println("subtitle added: " + player.setSubtitleFile(subtitle));
        }
        // A sound is ready after its first onUpdate and a picture after onInitFrame; a file that
        // is not media never becomes ready, so the limit of 10 frames ends the loop.
        for (int frame = 0; playing && frame < 10 && !player.isReady(); frame++) {
            player.onUpdate();
            player.onInitFrame(texture);
        }

        System.out.println("ready: " + player.isReady() + ", size: " + player.getVideoWidth() + "x" + player.getVideoHeight()
                + ", duration: " + player.duration() + " ms, time: " + player.getTime() + " ms");
        for (int i = 0; i < player.getAudioTracksLength(); i++) {
            System.out.println("audio track " + player.getAudioTrackId(i) + ": " + player.getAudioTrackName(i));
        }
        for (int i = 0; i < player.getSpuTracksLength(); i++) {
            System.out.println("subtitle track " + player.getSpuTrackId(i) + ": " + player.getSpuTrackName(i)
                    + (player.getSpuTrack() == player.getSpuTrackId(i) ? " (selected)" : ""));
        }
        // Stats are null until onUpdate has run after play, then joined with @.
        System.out.println("stats: " + player.expandedGetMediaStats());
        // Seeking to the duration ends playback, sending TimeChanged, PositionChanged and
        // EndReached.
        player.setTime(player.duration());
        player.stop();
        player.release();
    }
}
