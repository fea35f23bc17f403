package com.dradanex;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Holds a config's small (128) and large (1024) thumbnail bitmaps in memory.
 */
public class ThumbnailCache {

    /** Consumer for {@link #withLargeBitmap}. Must not retain the bitmap across calls. */
    public interface BitmapConsumer {
        boolean accept(Bitmap bitmap);
    }

    private final Config config;
    private final Object lock = new Object();
    private Bitmap smallBitmap = null;
    private Bitmap largeBitmap = null;

    public ThumbnailCache(Config config) {
        this.config = config;
    }

    public boolean isAnyRecycled() {
        synchronized (lock) {
            if (largeBitmap != null && largeBitmap.isRecycled()) return true;
            if (smallBitmap != null && smallBitmap.isRecycled()) return true;
            return false;
        }
    }

    public Bitmap getSmallBitmap() {
        synchronized (lock) {
            return smallBitmap;
        }
    }

    /**
     * Decode the config's current thumbnails and returns true on success.
     * On failure, the previous bitmaps (if any) remain populated/valid.
     */
    public boolean load(Context ctx) {
        Bitmap newSmall = AppUtils.loadThumbnail(ctx, config, 128);
        if (newSmall == null) return false;
        Bitmap newLarge = AppUtils.loadThumbnail(ctx, config, 1024);
        if (newLarge == null) {
            // The new small bitmap is freed so a failed load leaks nothing, and the cached pair
            // stays untouched.
            newSmall.recycle();
            return false;
        }
        synchronized (lock) {
            // The old small bitmap is replaced but not recycled, because callers of getSmallBitmap
            // may still hold it.
            smallBitmap = newSmall;
            if (largeBitmap != null && !largeBitmap.isRecycled()) {
                largeBitmap.recycle();
            }
            largeBitmap = newLarge;
        }
        return true;
    }
    /**
     * Call {@code consumer} with the live 1024 bitmap while holding the cache's
     * monitor. The bitmap must not be retained past this call.
     * Returns the consumer's accept() return value.
     */
    public boolean withLargeBitmap(BitmapConsumer consumer) {
        synchronized (lock) {
            if (largeBitmap == null) return false;
            if (largeBitmap.isRecycled()) return false;
            return consumer.accept(largeBitmap);
        }
    }
}
