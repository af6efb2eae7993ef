package stubs;

import android.content.Context;

// PLACEHOLDER (compile only) - a teammate writes the music library stand-in under this name
public class MusicLibrary {
    public static void install(Context context) { }
}
