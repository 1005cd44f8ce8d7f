/*
 * Declares how a host drives one media player: it sets options, data source, video surface and
 * event listener, then calls play and, once per frame, onUpdate or onInitFrame until isReady
 * reports true. State changes reach the host through OnEventListener as PlayerStates values, and
 * track lists are read by index.
 */
package qualetec.universalmediaplayer.core;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;

/**
 * The player that the Unity game drives; each frame it calls onUpdate or onInitFrame.
 */
public interface MediaPlayerBase {

    /**
     * Has no Playing entry; in MediaPlayerVLCTest a started sound reports only Opening and
     * Buffering before the first seek.
     */
    enum PlayerStates {
        Opening,
        Buffering,
        Paused,
        Stopped,
        EndReached,
        EncounteredError,
        TimeChanged,
        PositionChanged
    }

    /**
     * Handed in by the Unity game; value carries the buffering, time or position, else null.
     */
    interface OnEventListener {
        void onEventListener(PlayerStates state, Object value);
    }

    long duration();

    int getAudioTrack();

    /**
     * Maps a list index from 0 to getAudioTracksLength() minus 1 to the id that setAudioTrack
     * takes and getAudioTrack returns; the Spu methods pair the same way.
     */
    int getAudioTrackId(int index);

    String getAudioTrackName(int index);

    int getAudioTracksLength();

    float getPlaybackRate();

    Object getPlayer();

    float getPosition();

    int getSpuTrack();

    int getSpuTrackId(int index);

    String getSpuTrackName(int index);

    int getSpuTracksLength();

    long getTime();

    int getVideoHeight();

    int getVideoWidth();

    int getVolume();

    boolean isPlaying();

    boolean isReady();

    boolean isReleased();

    boolean isSeekable();

    void onInitFrame(SurfaceTexture surfaceTexture);

    void onUpdate();

    void pause();

    boolean play();

    void release();

    void setAudioTrack(int audioTrack);

    void setDataSource(Uri dataPath);

    void setOnEventListener(OnEventListener onEventListener);

    void setOptions(String[] options);

    void setPlaybackRate(float playbackRate);

    void setPosition(float position);

    void setSpuTrack(int spuTrack);

    boolean setSubtitleFile(String filePath);

    void setTime(long time);

    void setVideoSurface(Surface videoSurface);

    void setVolume(int volume);

    void stop();
}
