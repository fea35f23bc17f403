package com.dradanex;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Robolectric's own WallpaperManager shadow names an SDK 36 class and fails on SDK 35: this one
 * answers getWallpaperInfo from the current field.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManagerLite {
    /**
     * Null means no live wallpaper is set, which is the default.
     */
    public static WallpaperInfo current = null;

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return current;
    }

    /**
     * Run by Robolectric between tests, so a wallpaper set in one test never leaks into the next.
     */
    @Resetter
    public static void reset() {
        current = null;
    }
}
