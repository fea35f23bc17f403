package com.dradanex;

/**
 * The live wallpaper's settings activity: MainActivity in live-wallpaper mode.
 */
public class LiveWallpaperSettings extends MainActivity {
    public LiveWallpaperSettings() {
        // Set in the constructor, so it is already true when MainActivity.onCreate chooses
        // "LWPSettings".
        liveWallpaper = true;
    }
}
