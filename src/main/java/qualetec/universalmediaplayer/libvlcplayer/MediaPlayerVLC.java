/*
 * Wraps a LibVLC media player behind the MediaPlayerBase interface and renders its video into a
 * Surface supplied by the caller. The caller first stores the surface, data path, options and
 * event listener through the setters. play() then builds LibVLC, a MediaPlayer and a Media from
 * them, and stop() tears the player down but keeps LibVLC for the next play(). LibVLC events are
 * passed to the listener through onEvent, and the video size arrives through onNewVideoLayout.
 * mIsReady is set by onInitFrame once a size is known, or by onUpdate for media with audio and no
 * video after full buffering, and most accessors touch the native player only when it is set.
 */
package qualetec.universalmediaplayer.libvlcplayer;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import qualetec.universalmediaplayer.core.MediaPlayerBase;

public class MediaPlayerVLC implements
        IVLCVout.OnNewVideoLayoutListener,
        MediaPlayer.EventListener,
        MediaPlayerBase {
    private LibVLC mLibVLC;
    private MediaPlayer mMediaPlayer;

    private Activity mActivity;
    private OnEventListener mOnEventListener;

    private Uri mDataPath;
    private Surface mSurface;
    private String[] mOptions;

    /**
     * Always placed ahead of the caller's options when LibVLC is created, so audio output is
     * OpenSL ES.
     */
    private final String[] DEFINED_LIB_OPTIONS = {
            "--aout=opensles"
    };

    private static final String VIDEO_CHROMA_KEY = "android-display-chroma";
    /**
     * Matched as a substring of a media option; the three values below pick forced, automatic or
     * disabled hardware decoding in initMedia.
     */
    private static final String HW_ACCELERATION_STATE_KEY = "hw-state";
    private static final String HW_ACCELERATION_DECODING = "1";
    private static final String HW_ACCELERATION_AUTOMATIC = "-1";
    private static final String HW_ACCELERATION_DISABLED = "0";

    /**
     * Zero until onNewVideoLayout or onInitFrame supplies a size, and reset to zero by stop().
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Last buffering percentage from LibVLC; onUpdate needs it to reach 100 before media with no
     * video track counts as ready.
     */
    private float mBuffering;
    /**
     * Rate and volume are cached here so setters work before playback, and onUpdate and
     * onInitFrame reapply them to the native player.
     */
    private float mPlaybackRate;
    private int mVolume;
    private boolean mIsReady;

    /**
     * Unity's current activity serves as the Android context for LibVLC.
     */
    public MediaPlayerVLC() {
        mActivity = UnityPlayer.currentActivity;
    }

    private LibVLC initLibVLC(String[] options) {
        try {
            ArrayList<String> optionList = new ArrayList<String>();
            optionList.addAll(Arrays.asList(DEFINED_LIB_OPTIONS));

            // Only options containing "--" reach LibVLC; a null options array throws here and is
            // caught below, so the method returns null.
            for (String option : options) {
                if (option.contains("--")) {
                    if (option.contains(VIDEO_CHROMA_KEY)) {
                        // The chroma option is split at "=" into two list entries, so
                        // "--android-display-chroma=YV12" becomes "--android-display-chroma" and
                        // "YV12"; a chroma option without "=" is dropped.
                        String[] chromaOptions = option.split("=");

                        if (chromaOptions.length > 1) {
                            optionList.add(chromaOptions[0]);
                            optionList.add(chromaOptions[1]);
                        }
                    } else {
                        optionList.add(option);
                    }
                }
            }

            LibVLC libVLC = new LibVLC(mActivity, optionList);
            optionList.clear();

            Log.d("Unity", "LibVLC Version: " + libVLC.version());
            return libVLC;
        } catch (Exception e) {
            Log.e("Unity",
                    getClass().toString() + "Can't initialize the new instance of 'LibVLC' class: " + e.toString());
            return null;
        }
    }

    private Media initMedia(Uri dataPath, String[] options) {
        Media media = new Media(mLibVLC, dataPath);

        // Every option without the hardware key is added to the Media as is, including the "--"
        // options already given to LibVLC.
        for (String option : options) {
            if (option.contains(HW_ACCELERATION_STATE_KEY)) {
                // Check order matters because "-1" also contains "1": "hw-state=0" disables
                // decoding, "hw-state=-1" keeps the default, "hw-state=1" forces it and adds
                // ":no-omxil-dr", and any other value forces it without that option.
                if (option.contains(HW_ACCELERATION_DISABLED)) {
                    media.setHWDecoderEnabled(false, false);
                } else if (!option.contains(HW_ACCELERATION_AUTOMATIC)) {
                    media.setHWDecoderEnabled(true, true);

                    if (option.contains(HW_ACCELERATION_DECODING)) {
                        media.addOption(":no-omxil-dr");
                    }
                }
            } else {
                media.addOption(option);
            }
        }

        return media;
    }

    @Override
    public long duration() {
        if (mIsReady) {
            return mMediaPlayer.getLength();
        }

        return 0;
    }

    /**
     * Joins fifteen statistics with "@" and no trailing separator; the fixed order is the only
     * thing identifying each value. Returns null when not ready or when LibVLC has no stats.
     */
    public String expandedGetMediaStats() {
        String mediaStats = null;

        if (mIsReady) {
            Media.Stats stats = mMediaPlayer.getMedia().getStats();

            if (stats != null) {
                mediaStats = stats.readBytes + "@";
                mediaStats += stats.inputBitrate + "@";

                mediaStats += stats.demuxReadBytes + "@";
                mediaStats += stats.demuxBitrate + "@";
                mediaStats += stats.demuxCorrupted + "@";
                mediaStats += stats.demuxDiscontinuity + "@";

                mediaStats += stats.decodedVideo + "@";
                mediaStats += stats.decodedAudio + "@";
                mediaStats += stats.displayedPictures + "@";
                mediaStats += stats.lostPictures + "@";
                mediaStats += stats.playedAbuffers + "@";
                mediaStats += stats.lostAbuffers + "@";

                mediaStats += stats.sentPackets + "@";
                mediaStats += stats.sentBytes + "@";
                mediaStats += stats.sendBitrate;
            }
        }

        return mediaStats;
    }

    @Override
    public int getAudioTrack() {
        if (mIsReady) {
            return mMediaPlayer.getAudioTrack();
        }

        return 0;
    }

    @Override
    public int getAudioTrackId(int index) {
        if (mIsReady) {
            // Indexes the track array with no check, so index must run from 0 to
            // getAudioTracksLength() - 1.
            return mMediaPlayer.getAudioTracks()[index].id;
        }

        return 0;
    }

    @Override
    public String getAudioTrackName(int index) {
        if (mIsReady) {
            return mMediaPlayer.getAudioTracks()[index].name;
        }

        return "";
    }

    @Override
    public int getAudioTracksLength() {
        if (mIsReady) {
            MediaPlayer.TrackDescription[] audioTracks = mMediaPlayer.getAudioTracks();

            // LibVLC can return a null track array, which is reported as zero tracks.
            if (audioTracks != null) {
                return audioTracks.length;
            }
        }

        return 0;
    }

    @Override
    public float getPlaybackRate() {
        return mPlaybackRate;
    }

    @Override
    public Object getPlayer() {
        // Returns this wrapper, not the LibVLC MediaPlayer.
        return this;
    }

    @Override
    public float getPosition() {
        if (mIsReady) {
            return mMediaPlayer.getPosition();
        }

        return 0;
    }

    @Override
    public int getSpuTrack() {
        if (mIsReady) {
            return mMediaPlayer.getSpuTrack();
        }

        return 0;
    }

    @Override
    public int getSpuTrackId(int index) {
        if (mIsReady) {
            // As with audio, index must be below getSpuTracksLength().
            return mMediaPlayer.getSpuTracks()[index].id;
        }

        return 0;
    }

    @Override
    public String getSpuTrackName(int index) {
        if (mIsReady) {
            return mMediaPlayer.getSpuTracks()[index].name;
        }

        return "";
    }

    @Override
    public int getSpuTracksLength() {
        if (mIsReady) {
            if (mMediaPlayer.getSpuTracks() != null) {
                return mMediaPlayer.getSpuTracks().length;
            }
        }

        return 0;
    }

    @Override
    public long getTime() {
        if (mIsReady) {
            return mMediaPlayer.getTime();
        }

        return 0;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVolume() {
        return mVolume;
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    @Override
    public boolean isReady() {
        return (mMediaPlayer != null && mIsReady);
    }

    @Override
    public boolean isReleased() {
        // True before the first play() and after stop(), since both leave mMediaPlayer null.
        return mMediaPlayer == null || mMediaPlayer.isReleased();
    }

    @Override
    public boolean isSeekable() {
        return mMediaPlayer != null && mMediaPlayer.isSeekable();
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        // Event types not listed are ignored. The listener is called without a null check, so
        // setOnEventListener must come before play().
        switch (event.type) {
            case MediaPlayer.Event.Buffering:
                // Notify the buffering has updated.
                mOnEventListener.onEventListener(PlayerStates.Buffering, event.getBuffering());

                // Save the buffering value for later use in onUpdate().
                mBuffering = event.getBuffering();
                break;
            case MediaPlayer.Event.EncounteredError:
                // In case of an error, we will report it back to the player object.
                mOnEventListener.onEventListener(PlayerStates.EncounteredError, null);
                break;
            case MediaPlayer.Event.EndReached:
                // The playback has reached the end.
                mOnEventListener.onEventListener(PlayerStates.EndReached, null);
                break;
            case MediaPlayer.Event.Opening:
                // The video is being opened. Notifying the player.
                mOnEventListener.onEventListener(PlayerStates.Opening, null);
                break;
            case MediaPlayer.Event.Paused:
                // The playback has been paused. Notifying the player.
                mOnEventListener.onEventListener(PlayerStates.Paused, null);
                break;
            case MediaPlayer.Event.PositionChanged:
                // Position changed. Notifying the player and supplying with the proper value.
                mOnEventListener.onEventListener(PlayerStates.PositionChanged, event.getPositionChanged());
                break;
            case MediaPlayer.Event.Stopped:
                // The playback has been stopped. Notifying the player.
                mOnEventListener.onEventListener(PlayerStates.Stopped, null);
                break;
            case MediaPlayer.Event.TimeChanged:
                // Time changed. Notifying the player and supplying with the proper value.
                mOnEventListener.onEventListener(PlayerStates.TimeChanged, event.getTimeChanged());
                break;
        }
    }

    @Override
    public void onInitFrame(SurfaceTexture surfaceTexture) {
        // Runs once the player exists, so it must follow play(); cached volume and rate are pushed
        // first.
        mMediaPlayer.setVolume(mVolume);
        mMediaPlayer.setRate(mPlaybackRate);

        // Setting the correct video size for the surfaceTexture.
        if (mMediaPlayer.getCurrentVideoTrack() != null) {
            // A size from onNewVideoLayout wins; the track size fills in only while a dimension is
            // still zero.
            if (mVideoWidth <= 0) {
                mVideoWidth = mMediaPlayer.getCurrentVideoTrack().width;
            }

            if (mVideoHeight <= 0) {
                mVideoHeight = mMediaPlayer.getCurrentVideoTrack().height;
            }
        }

        // Without a positive width and height the player stays not ready, and a later call can try
        // again. For example, a 1920x1080 track with no layout yet sets a 1920x1080 buffer and
        // marks it ready.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            surfaceTexture.setDefaultBufferSize(mVideoWidth, mVideoHeight);
            mIsReady = true;
        }
    }

    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    @Override
    public void onUpdate() {
        // Polled until ready; at least one audio track is taken as the sign the media has loaded,
        // so media without audio never becomes ready here.
        if (mMediaPlayer != null && !mIsReady) {
            // We need to check when the video has finally loaded.
            if (mMediaPlayer.getAudioTracksCount() > 0) {
                // Let's set the playbackrate and volume.
                mMediaPlayer.setRate(mPlaybackRate);
                mMediaPlayer.setVolume(mVolume);

                // If there is no valid video track and the buffering has reached 100 we're ready to play.
                if (mMediaPlayer.getVideoTracksCount() <= 0) {
                    if (mBuffering >= 100f)
                        mIsReady = true;
                }
            }
        }
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    /**
     * The player is built lazily on the first call, and again after one that failed. The surface,
     * data path, options and event listener must already be set by then. Later calls only resume,
     * and mLibVLC is reused across stop and play.
     */
    @Override
    public boolean play() {
        if (mMediaPlayer == null) {
            try {
                if (mLibVLC == null) {
                    mLibVLC = initLibVLC(mOptions);
                }

                mMediaPlayer = new MediaPlayer(mLibVLC);
                mMediaPlayer.setEventListener(this);

                // The output surface must be set before attachViews, and mSurface must be non-null
                // by now.
                final IVLCVout vlcVout = mMediaPlayer.getVLCVout();

                vlcVout.setVideoSurface(mSurface, null);
                vlcVout.attachViews(this);

                Media media = initMedia(mDataPath, mOptions);

                mMediaPlayer.setMedia(media);
                // setMedia keeps its own reference, so the local one is released straight away.
                media.release();
            } catch (Exception e) {
                Log.e("Unity",
                        getClass().toString() + "Can't initialize the new instance of 'MediaPlayer' class: " + e.toString());

                if (mMediaPlayer != null) {
                    // Views are detached before release, the same order stop() uses, and
                    // mMediaPlayer is cleared so the next play() rebuilds it.
                    mMediaPlayer.getVLCVout().detachViews();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                return false;
            }

        }

        // Starts a new player or resumes a paused one.
        mMediaPlayer.play();
        return true;
    }

    @Override
    public void release() {
        // The next play() after this creates a new LibVLC as well as a new player.
        stop();

        if (mLibVLC != null) {
            mLibVLC.release();
            mLibVLC = null;
        }
    }

    @Override
    public void setAudioTrack(int audioTrack) {
        // Unlike volume and rate, the track choice is not cached, so calls before readiness are
        // lost.
        if (mIsReady) {
            mMediaPlayer.setAudioTrack(audioTrack);
        }
    }

    @Override
    public void setDataSource(Uri dataPath) {
        mDataPath = dataPath;
    }

    @Override
    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    @Override
    public void setOptions(String[] options) {
        mOptions = options;
    }

    @Override
    public void setPlaybackRate(float playbackRate) {
        mPlaybackRate = playbackRate;

        if (mIsReady) {
            mMediaPlayer.setRate(mPlaybackRate);
        }
    }

    @Override
    public void setPosition(float position) {
        // Position is LibVLC's fraction of the length, from 0 to 1, and is ignored before
        // readiness.
        if (mIsReady) {
            mMediaPlayer.setPosition(position);
        }
    }

    @Override
    public void setSpuTrack(int spuTrack) {
        if (mIsReady) {
            mMediaPlayer.setSpuTrack(spuTrack);
        }
    }

    @Override
    public boolean setSubtitleFile(String filePath) {
        // Needs only a player, not readiness; the path is parsed as a Uri and the subtitle is
        // selected as soon as it is added.
        if (mMediaPlayer != null) {
            return mMediaPlayer.addSlave(Media.Slave.Type.Subtitle, Uri.parse(filePath), true);
        }

        return false;
    }

    @Override
    public void setTime(long time) {
        if (mIsReady) {
            mMediaPlayer.setTime(time);
        }
    }

    @Override
    public void setVideoSurface(Surface videoSurface) {
        // Read only when play() builds a player, so a new surface takes effect after stop() and
        // play().
        mSurface = videoSurface;
    }

    @Override
    public void setVolume(int volume) {
        mVolume = volume;

        if (mIsReady) {
            mMediaPlayer.setVolume(mVolume);
        }
    }

    @Override
    public void stop() {
        if (mMediaPlayer != null) {
            // Stop, detach, release and clear, in that order, mirroring the failure path in
            // play().
            mMediaPlayer.stop();
            mMediaPlayer.getVLCVout().detachViews();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        // Size, buffering and readiness are reset so the next play() finds them again; volume,
        // rate and LibVLC are kept.
        mVideoWidth = 0;
        mVideoHeight = 0;
        mBuffering = 0;
        mIsReady = false;
    }
}
