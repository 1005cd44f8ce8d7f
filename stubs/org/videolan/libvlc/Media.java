// Stand-in for libVLC's Media (the real package's native libraries can't load in this JVM): it
// reads the local file that its Uri names with the JDK: a sound javax.sound.sampled reads is one
// audio track, a picture javax.imageio reads is one video track; anything else holds no track.
package org.videolan.libvlc;

import android.net.Uri;
import android.util.Log;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class Media {

    public static class Stats {
        public long readBytes;
        public float inputBitrate;
        public long demuxReadBytes;
        public float demuxBitrate;
        public int demuxCorrupted;
        public int demuxDiscontinuity;
        public int decodedVideo;
        public long decodedAudio;
        public int displayedPictures;
        public int lostPictures;
        public int playedAbuffers;
        public int lostAbuffers;
        public int sentPackets;
        public long sentBytes;
        public float sendBitrate;
    }

    public static class Slave {
        public static class Type {
            public static final int Subtitle = 0;
        }
    }

    public static class VideoTrack {
        public final int width;
        public final int height;

        VideoTrack(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    final File mFile;
    String mAudioName;
    long mAudioFrames;
    long mLength;
    VideoTrack mVideoTrack;
    boolean mPlayed;

    public Media(LibVLC libVLC, Uri uri) {
        mFile = localFile(uri);
        if (mFile == null || !mFile.isFile()) {
            return;
        }
        try (AudioInputStream sound = AudioSystem.getAudioInputStream(mFile)) {
            mAudioName = sound.getFormat().toString();
            mAudioFrames = sound.getFrameLength();
            mLength = (long) (mAudioFrames * 1000 / sound.getFormat().getFrameRate());
            return;
        } catch (Exception notSound) {
            // Not a sound: try a picture.
        }
        try {
            BufferedImage picture = ImageIO.read(mFile);
            if (picture != null) {
                mVideoTrack = new VideoTrack(picture.getWidth(), picture.getHeight());
            }
        } catch (Exception notPicture) {
            // Neither: the media holds no track.
        }
    }

    /** The file of a path or a file:// Uri; null for any other scheme. */
    static File localFile(Uri uri) {
        String scheme = uri.getScheme();
        if (uri.getPath() == null || (scheme != null && !scheme.equals("file"))) {
            return null;
        }
        return new File(uri.getPath());
    }

    boolean hasTrack() {
        return mAudioName != null || mVideoTrack != null;
    }

    public void addOption(String option) {
        Log.d("Media", "option: " + option);
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        Log.d("Media", "hardware decoder enabled: " + enabled + ", forced: " + force);
    }

    public Stats getStats() {
        if (!mPlayed) {
            return null;
        }
        Stats stats = new Stats();
        stats.readBytes = mFile.length();
        stats.demuxReadBytes = mFile.length();
        stats.decodedAudio = mAudioFrames;
        if (mVideoTrack != null) {
            stats.decodedVideo = 1;
            stats.displayedPictures = 1;
        }
        return stats;
    }

    /** Drops the caller's reference; a player that holds this media keeps using it. */
    public void release() {
    }
}
