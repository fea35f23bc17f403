package com.dradanex;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** An engine that the system never attached answers isPreview from this flag. */
@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {
    /**
     * Static and shared by every engine. Tests that set it must clear it again.
     */
    public static boolean preview = false;

    @Implementation
    protected boolean isPreview() {
        return preview;
    }
}
