package com.dradanex;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the preset thumbnails from assets/thumbnails and decodes sampled bitmaps.
 */
public abstract class ImageUtils {
    /**
     * Set by init, which must run before loadThumbnail.
     */
    private static AssetManager assets;

    public static void init(BaseActivity activity) {
        // Taken from the application context, which outlives the activity passed in.
        assets = activity.getApplicationContext().getAssets();
    }

    /** The preset's thumbnail, halved when small is set; null when it cannot be read. */
    public static Bitmap loadThumbnail(BaseActivity activity, ImagePickerMode mode, boolean small) {
        if (mode == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 halves width and height, a quarter of the pixels.
        options.inSampleSize = small ? 2 : 1;
        // Spaces stay in the path, e.g. "thumbnails/Super Smoke.png".
        try (InputStream in = assets.open("thumbnails/" + mode.name + ".png")) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /** Clears the view and recycles the bitmap it showed. */
    public static void releaseImage(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Detached before recycling, so the view never draws a recycled bitmap.
        view.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        }
    }

    /**
     * Decodes a resource sampled down by powers of two while it stays at least width x height;
     * with exact set it is then scaled to exactly that size.
     */
    public static Bitmap loadBitmap(Resources res, int resId, int width, int height, boolean exact) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions, without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sample = 1;
        // E.g. 1000x800 to 200x200: sample 2 gives 500x400, sample 4 gives 250x200, and sample 8
        // would drop the width to 125, so 4 is used.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
        // The exact scaling ignores aspect ratio and can stretch the image.
        if (!exact || bitmap == null) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
