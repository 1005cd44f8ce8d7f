// Stand-in for libVLC's video output (the real package's native libraries can't load in this JVM):
// it hands the video size to the attached listener.
package org.videolan.libvlc;

import android.view.Surface;
import android.view.SurfaceHolder;

public interface IVLCVout {

    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height,
                              int visibleWidth, int visibleHeight, int sarNum, int sarDen);
    }

    void setVideoSurface(Surface videoSurface, SurfaceHolder surfaceHolder);

    void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener);

    void detachViews();
}
