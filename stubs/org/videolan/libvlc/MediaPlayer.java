// Stand-in for libVLC's MediaPlayer (the real package's native libraries can't load in this JVM):
// it plays the tracks that its Media read, sending events to its listener on the calling thread.
package org.videolan.libvlc;

import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {

    public static class Event {
        public static final int Opening = 0;
        public static final int Buffering = 1;
        public static final int Playing = 2;
        public static final int Paused = 3;
        public static final int Stopped = 4;
        public static final int EndReached = 5;
        public static final int EncounteredError = 6;
        public static final int TimeChanged = 7;
        public static final int PositionChanged = 8;

        public final int type;
        private final long mTime;
        private final float mValue;

        Event(int type, long time, float value) {
            this.type = type;
            mTime = time;
            mValue = value;
        }

        public float getBuffering() {
            return mValue;
        }

        public long getTimeChanged() {
            return mTime;
        }

        public float getPositionChanged() {
            return mValue;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final IVLCVout mVout = new IVLCVout() {
        @Override
        public void setVideoSurface(Surface videoSurface, SurfaceHolder surfaceHolder) {
            // Nothing is drawn, so the surface is not kept.
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            mLayoutListener = onNewVideoLayoutListener;
        }

        @Override
        public void detachViews() {
            mLayoutListener = null;
        }
    };

    private IVLCVout.OnNewVideoLayoutListener mLayoutListener;
    private EventListener mEventListener;
    private Media mMedia;
    private final List<TrackDescription> mSpuTracks = new ArrayList<TrackDescription>();
    private int mSpuTrack = -1;
    private int mAudioTrack = -1;
    private boolean mPlaying;
    private boolean mReleased;
    private long mTime;
    private float mPosition;

    public MediaPlayer(LibVLC libVLC) {
        if (libVLC == null) {
            throw new IllegalArgumentException("LibVLC is null");
        }
    }

    private void send(int type, long time, float value) {
        if (mEventListener != null) {
            mEventListener.onEvent(new Event(type, time, value));
        }
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public void setMedia(Media media) {
        mMedia = media;
        mAudioTrack = media.mAudioName != null ? 1 : -1;
    }

    public Media getMedia() {
        return mMedia;
    }

    /**
     * Sends Opening, Buffering and Playing and reports the video size before returning, unlike
     * libVLC, where play returns first and these arrive later from the native player.
     */
    public void play() {
        if (mMedia == null || !mMedia.hasTrack()) {
            send(Event.EncounteredError, 0, 0);
            return;
        }
        send(Event.Opening, 0, 0);
        send(Event.Buffering, 0, 100f);
        mPlaying = true;
        mMedia.mPlayed = true;
        send(Event.Playing, 0, 0);
        Media.VideoTrack video = mMedia.mVideoTrack;
        if (video != null && mLayoutListener != null) {
            mLayoutListener.onNewVideoLayout(mVout, video.width, video.height, video.width, video.height, 1, 1);
        }
    }

    public void pause() {
        mPlaying = false;
        send(Event.Paused, 0, 0);
    }

    public void stop() {
        mPlaying = false;
        mTime = 0;
        mPosition = 0;
        send(Event.Stopped, 0, 0);
    }

    public void release() {
        mPlaying = false;
        mReleased = true;
    }

    public boolean isReleased() {
        return mReleased;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public boolean isSeekable() {
        return getLength() > 0;
    }

    public long getLength() {
        return mMedia == null ? 0 : mMedia.mLength;
    }

    public long getTime() {
        return mTime;
    }

    public float getPosition() {
        return mPosition;
    }

    /**
     * Clamps the time and sends TimeChanged, PositionChanged and, at the length, EndReached at
     * once; for a length of 1000, setTime(1200) gives 1000, position 1.0 and EndReached. libVLC
     * only asks the native player to seek and reports changes as playback goes on.
     */
    public void setTime(long time) {
        long length = getLength();
        mTime = Math.max(0, Math.min(time, length));
        mPosition = length > 0 ? (float) mTime / length : 0f;
        send(Event.TimeChanged, mTime, 0);
        send(Event.PositionChanged, 0, mPosition);
        if (mTime >= length) {
            mPlaying = false;
            send(Event.EndReached, 0, 0);
        }
    }

    public void setPosition(float position) {
        setTime((long) (position * getLength()));
    }

    /**
     * setRate and setVolume here only log their argument, while libVLC changes speed and volume.
     */
    public void setRate(float rate) {
        Log.d("MediaPlayer", "rate: " + rate);
    }

    public void setVolume(int volume) {
        Log.d("MediaPlayer", "volume: " + volume);
    }

    public TrackDescription[] getAudioTracks() {
        if (getAudioTracksCount() == 0) {
            return null;
        }
        return new TrackDescription[]{new TrackDescription(1, mMedia.mAudioName)};
    }

    public int getAudioTracksCount() {
        return mMedia != null && mMedia.mAudioName != null ? 1 : 0;
    }

    public int getAudioTrack() {
        return mAudioTrack;
    }

    /**
     * Accepts any id and returns true, whereas libVLC returns false when the native player rejects
     * the id; setSpuTrack does the same.
     */
    public boolean setAudioTrack(int index) {
        mAudioTrack = index;
        return true;
    }

    public TrackDescription[] getSpuTracks() {
        return mSpuTracks.isEmpty() ? null : mSpuTracks.toArray(new TrackDescription[0]);
    }

    public int getSpuTrack() {
        return mSpuTrack;
    }

    public boolean setSpuTrack(int index) {
        mSpuTrack = index;
        return true;
    }

    public boolean addSlave(int type, Uri uri, boolean select) {
        File file = Media.localFile(uri);
        if (type != Media.Slave.Type.Subtitle || file == null || !file.canRead()) {
            return false;
        }
        mSpuTracks.add(new TrackDescription(mSpuTracks.size() + 1, file.getName()));
        if (select) {
            mSpuTrack = mSpuTracks.size();
        }
        return true;
    }

    public int getVideoTracksCount() {
        return mMedia != null && mMedia.mVideoTrack != null ? 1 : 0;
    }

    public Media.VideoTrack getCurrentVideoTrack() {
        return mMedia == null ? null : mMedia.mVideoTrack;
    }
}
