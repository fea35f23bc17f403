package com.dradanex;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Holds the user's image as a 128 thumbnail and a 1024 full bitmap. The volatile ready flags let
 * other threads read them while updateImages() replaces them.
 */
public class UserImage {
    // storage of images:
    private Config config;
    /**
     * The previous thumbnail is kept, not recycled, so the caller can recycle it later with
     * recycleOldThumbnail() once nothing still draws it.
     */
    private Bitmap oldThumbnailToRecycle = null;
    private Bitmap imageThumbnail = null;
    private Bitmap imageFull = null;
    // volatile flags for communication between threads:
    private volatile boolean thumbnailReady = true;
    private volatile boolean fullReady = true;
    // whether the full image was rotated to match the screen orientation, and in which orientation
    private boolean orientationFixed = false;
    private boolean fixingOrientationWasPortrait = false;

    public UserImage(Config config) {
        this.config = config;
    }

    /**
     * @return true if thumbnail is loaded and ready
     */
    public boolean isThumbnailReady() {
        return thumbnailReady;
    }

    /**
     * @return true if full image is loaded and ready
     */
    public boolean isFullReady() {
        return fullReady;
    }

    /**
     * @return thumbnail image, or null if it is not ready
     */
    public Bitmap getImageThumbnail() {
        if(isThumbnailReady()) return imageThumbnail;
        return null;
    }

    /**
     * Recycles the thumbnail that was replaced by the last updateImages() call.
     */
    public void recycleOldThumbnail() {
        if(oldThumbnailToRecycle != null && !oldThumbnailToRecycle.isRecycled())
            oldThumbnailToRecycle.recycle();
        oldThumbnailToRecycle = null;
    }

    /**
     * @return large image, or null if it is not ready
     */
    public Bitmap getImageFull() {
        if(isFullReady()) return imageFull;
        return null;
    }

    /**
     * Returns a vertically flipped copy. It is also rotated 270 degrees when the bitmap's long
     * side disagrees with the screen orientation, and the orientation used is recorded for
     * checkIfNeedToUndoBitmapOrientation(). The input bitmap is not recycled here.
     */
    private Bitmap fixBitmapOrientation(Context context, Bitmap bitmap) {
        Matrix m = new Matrix();
        m.postScale(1f, -1f);

        boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        LogUtil.e("UserImage", "adjusting orientation with setting isPortrait: " + isPortrait);
        if(bitmap.getWidth() > bitmap.getHeight() && isPortrait ||
           bitmap.getWidth() < bitmap.getHeight() && !isPortrait
        ) {
            LogUtil.e("UserImage", "fixing");
            m.postRotate(270f);
            orientationFixed = true;
            fixingOrientationWasPortrait = isPortrait;
        }
        else {
            orientationFixed = false;
        }

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /**
     * Acts only when the image was rotated and the screen orientation has since changed. The old
     * bitmap is replaced, not recycled, as a drawing thread may still hold it. Clearing
     * orientationFixed keeps this from running twice for one load.
     */
    public void checkIfNeedToUndoBitmapOrientation(Context context) {
        if(imageFull == null || imageFull.isRecycled()) return;

        boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        LogUtil.e("UserImage", "checkIfNeedToUndoBitmapOrientation with setting isPortrait: " + isPortrait);
        if(
                isPortrait != fixingOrientationWasPortrait && orientationFixed
        ) {
            LogUtil.e("UserImage", "unfixing");
            Matrix m = new Matrix();
            m.postRotate(90f);
            Bitmap bitmapNew = Bitmap.createBitmap(
                    imageFull,
                    0,
                    0,
                    imageFull.getWidth(),
                    imageFull.getHeight(),
                    m,
                    true
            );
            if(bitmapNew != null) {
                imageFull = bitmapNew;
                orientationFixed = false;
            }
        }
    }

    /**
     * loads the thumbnail and the full image
     * @param ctx - context
     */
    public boolean updateImages(Context ctx) {
        // While loading, getImageThumbnail() returns null. The old thumbnail is not recycled here
        // because readers may still hold it.
        thumbnailReady = false;
        oldThumbnailToRecycle = imageThumbnail;
        imageThumbnail = AppUtils.loadThumbnail(ctx, config,128);
        // On failure thumbnailReady stays false, so the getter keeps returning null.
        if(imageThumbnail == null) return false;
        thumbnailReady = true;
        fullReady = false;
        // The old full image is not recycled: a drawing thread may still hold it. If loading
        // fails, fullReady stays false, so getImageFull() returns null.
        Bitmap bm1024 = AppUtils.loadThumbnail(ctx, config,1024);
        if(bm1024 == null) return false;
        imageFull = fixBitmapOrientation(ctx, bm1024);
        // The flip matrix is never identity, so imageFull is a separate copy and the source can be
        // recycled.
        bm1024.recycle();
        fullReady = true;
        return true;
    }

    /**
     * True when a stored bitmap has been recycled, meaning updateImages() should run again.
     */
    public boolean checkIfNeedReload() {
        if(imageFull != null && imageFull.isRecycled()) return true;
        if(imageThumbnail != null && imageThumbnail.isRecycled()) return true;
        return false;
    }

}
