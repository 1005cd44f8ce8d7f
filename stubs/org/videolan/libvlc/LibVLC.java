// Stand-in for libVLC's engine instance (the real package's native libraries can't load in this
// JVM): it keeps and logs its own copy of the options.
package org.videolan.libvlc;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {

    private final List<String> mOptions;

    public LibVLC(Context context, List<String> options) {
        mOptions = new ArrayList<String>(options);
        Log.d("LibVLC", "options: " + mOptions);
    }

    public String version() {
        return "stand-in";
    }

    public void release() {
        Log.d("LibVLC", "released");
    }
}
