/*
 * Plays generated WAV, PNG, SRT and text files through MediaPlayerVLC on top of the libVLC stubs,
 * checking the events it forwards, readiness, seeking, tracks, stats and how its options reach
 * LibVLC and Media. Each test builds players with the same setup order as the host and compares
 * the recorded PlayerStates and the joined log lines of one tag. The host activity is set before
 * every test.
 */
package qualetec.universalmediaplayer.libvlcplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static qualetec.universalmediaplayer.core.MediaPlayerBase.PlayerStates.*;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;

import com.unity3d.player.UnityPlayer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import qualetec.universalmediaplayer.core.MediaPlayerBase.PlayerStates;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerVLCTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Event states in the order the listener received them; the event value is not kept.
     */
    private final List<PlayerStates> states = new ArrayList<PlayerStates>();

    @Before
    public void startHost() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** One second of silence: 8000 frames of 16-bit mono at 8000 Hz. */
    private File wav() throws IOException {
        File file = folder.newFile("sound.wav");
        AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
        // 16000 zero bytes are 8000 frames of 2 bytes, so the length is 8000 * 1000 / 8000 = 1000
        // ms.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[16000]), format, 8000),
                AudioFileFormat.Type.WAVE, file);
        return file;
    }

    private MediaPlayerVLC player(File media, String... options) {
        MediaPlayerVLC player = new MediaPlayerVLC();
        player.setOptions(options);
        player.setDataSource(Uri.fromFile(media));
        player.setVideoSurface(new Surface(new SurfaceTexture(0)));
        player.setOnEventListener((state, value) -> states.add(state));
        return player;
    }

    /**
     * Joins the messages of one tag with newlines, so an equality check covers both their order
     * and their count.
     */
    private static String log(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    @Test
    public void soundPlaysPausesAndSeeksToTheEnd() throws IOException {
        MediaPlayerVLC player = player(wav(), "--network-caching=300");
        player.setVolume(80);
        player.setPlaybackRate(1.5f);
        assertTrue(player.play());
        assertFalse(player.isReady());
        player.onUpdate();

        assertTrue(player.isReady());
        // Volume was set before rate, yet rate is logged first, so the player applies both only
        // after play, in that order.
        assertEquals("rate: 1.5\nvolume: 80\n", log("MediaPlayer"));
        assertEquals(Arrays.asList(Opening, Buffering), states);
        assertEquals(1000, player.duration());
        assertTrue(player.isPlaying());
        assertTrue(player.isSeekable());
        // 0.25 of 1000 ms gives a time of 250 ms.
        player.setPosition(0.25f);
        assertEquals(250, player.getTime());
        assertEquals(0.25f, player.getPosition(), 0.001f);
        player.pause();
        assertFalse(player.isPlaying());
        player.setTime(1000);
        // Each seek adds TimeChanged and PositionChanged, and pause adds Paused; setTime(1000)
        // reaches the length, so EndReached follows.
        assertEquals(Arrays.asList(Opening, Buffering, TimeChanged, PositionChanged, Paused,
                TimeChanged, PositionChanged, EndReached), states);
        assertEquals(1f, player.getPosition(), 0.001f);
    }

    @Test
    public void pictureIsReadyOnlyFromTheFirstFrame() throws IOException {
        File png = folder.newFile("picture.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        MediaPlayerVLC player = player(png, "--android-display-chroma=RV32", ":hw-state=-1");
        assertTrue(player.play());
        player.onUpdate();
        // A picture has no audio, so onUpdate alone does not make it ready, and its duration is 0.
        assertFalse(player.isReady());
        assertEquals(0, player.duration());

        player.onInitFrame(new SurfaceTexture(0));
        assertTrue(player.isReady());
        assertEquals(64, player.getVideoWidth());
        assertEquals(48, player.getVideoHeight());
    }

    @Test
    public void audioAndSubtitleTracksAreListedAndSelected() throws IOException {
        File srt = folder.newFile("lines.srt");
        Files.write(srt.toPath(), "1\n00:00:00,000 --> 00:00:01,000\nHello\n".getBytes());
        MediaPlayerVLC player = player(wav(), "--network-caching=300");
        // Before play the subtitle is refused; after play a missing file is refused and a readable
        // one is added.
        assertFalse(player.setSubtitleFile(srt.getPath()));
        player.play();
        assertFalse(player.setSubtitleFile(new File(folder.getRoot(), "missing.srt").getPath()));
        assertTrue(player.setSubtitleFile(srt.getPath()));
        player.onUpdate();

        assertEquals(1, player.getAudioTracksLength());
        // The name is the format text that javax.sound gives for the WAV.
        assertTrue(player.getAudioTrackName(0).startsWith("PCM_SIGNED 8000.0 Hz, 16 bit, mono"));
        player.setAudioTrack(player.getAudioTrackId(0));
        assertEquals(player.getAudioTrackId(0), player.getAudioTrack());
        assertEquals(1, player.getSpuTracksLength());
        assertEquals("lines.srt", player.getSpuTrackName(0));
        // The added subtitle is the selected one.
        assertEquals(player.getSpuTrackId(0), player.getSpuTrack());
    }

    @Test
    public void statsCountWhatWasPlayed() throws IOException {
        File sound = wav();
        MediaPlayerVLC player = player(sound, "--network-caching=300");
        player.play();
        // Null until onUpdate has run after play.
        assertNull(player.expandedGetMediaStats());
        player.onUpdate();

        long size = sound.length();
        // The 15 Stats fields in declaration order joined by @: bytes read and demuxed equal the
        // file size, and 8000 decoded audio frames sit in eighth place.
        assertEquals(size + "@0.0@" + size + "@0.0@0@0@0@8000@0@0@0@0@0@0@0.0", player.expandedGetMediaStats());
    }

    @Test
    public void stopReleasesThePlayerAndPlayCanStartAgain() throws IOException {
        MediaPlayerVLC player = player(wav(), "--network-caching=300");
        player.play();
        player.onUpdate();
        player.stop();
        assertEquals(Stopped, states.get(states.size() - 1));
        assertFalse(player.isReady());
        // Stop sends Stopped and leaves the player released and not ready.
        assertTrue(player.isReleased());

        assertTrue(player.play());
        player.onUpdate();
        assertTrue(player.isReady());
        player.release();
        assertTrue(player.isReleased());
        // One options line and one released line: the second play reuses the same LibVLC, stop
        // does not release it, and --aout=opensles is always put first.
        assertEquals("options: [--aout=opensles, --network-caching=300]\nreleased\n", log("LibVLC"));
    }

    @Test
    public void libVLCGetsTheFixedOptionThenDashedOptionsWithChromaSplit() throws IOException {
        player(wav(), "--android-display-chroma=RV32", "--android-display-chroma", "no-dashes",
                "--network-caching=300").play();
        // --android-display-chroma=RV32 becomes two entries, only one --android-display-chroma
        // entry remains, and an option without dashes goes to Media instead.
        assertEquals("options: [--aout=opensles, --android-display-chroma, RV32, --network-caching=300]\n",
                log("LibVLC"));
        assertTrue(log("Media").contains("option: no-dashes\n"));
    }

    @Test
    public void hwStateSetsTheDecoder() throws IOException {
        File sound = wav();
        player(sound, ":hw-state=0").play();
        assertEquals("hardware decoder enabled: false, forced: false\n", log("Media"));
        // Clearing the log makes each check see only the lines of its own player.
        ShadowLog.clear();
        player(sound, ":hw-state=1").play();
        // A state of 1 enables and forces the decoder and adds :no-omxil-dr; -1 makes no decoder
        // call at all.
        assertEquals("hardware decoder enabled: true, forced: true\noption: :no-omxil-dr\n", log("Media"));
        ShadowLog.clear();
        player(sound, ":hw-state=-1").play();
        assertEquals("", log("Media"));
    }

    @Test
    public void fileThatIsNotMediaSendsAnErrorAndNeverGetsReady() throws IOException {
        File text = folder.newFile("notes.txt");
        Files.write(text.toPath(), "not media".getBytes());
        MediaPlayerVLC player = player(text, "--network-caching=300");
        assertTrue(player.play());
        player.onUpdate();
        player.onInitFrame(new SurfaceTexture(0));
        // Only EncounteredError arrives, and not even onInitFrame makes the player ready.
        assertEquals(Arrays.asList(EncounteredError), states);
        assertFalse(player.isReady());
    }

    @Test
    public void playWithoutOptionsFails() throws IOException {
        MediaPlayerVLC player = new MediaPlayerVLC();
        player.setDataSource(Uri.fromFile(wav()));
        // Without setOptions, play gives false and leaves the player released.
        assertFalse(player.play());
        assertTrue(player.isReleased());
    }
}
