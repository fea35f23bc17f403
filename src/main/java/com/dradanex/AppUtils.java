package com.dradanex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Presets, exported settings files and the user image.
 */
public abstract class AppUtils {

    public interface ResultCallback {
        void onResult(boolean ok);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read() returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        // Decoding happens only after all bytes are in, so a multi-byte character split across two
        // reads stays whole.
        return out.toString("UTF-8");
    }

    /**
     * The defaults with the named preset asset applied over them, or null when the asset is
     * missing or not in the preset form.
     */
    private static Config readPreset(Context context, String name) {
        // The preset starts from the defaults, so settings missing from the asset keep their
        // default values.
        Config preset = new Config();
        try (InputStream in = context.getAssets().open("presets/" + name + ".txt")) {
            return preset.applyText(readAll(in)) ? preset : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Sets config to the defaults with the named preset applied; unchanged when it can't be read. */
    public static void loadDefaults(BaseActivity activity, Config config, String name) {
        Config preset = readPreset(activity, name);
        // This copy includes the hardware settings, unlike loadPreset.
        if (preset != null) config.copyValuesFrom(preset);
    }

    /**
     * Replaces every value but the hardware ones with the defaults and the preset at index, then
     * reloads the user image on the main thread and reports whether any user image setting changed.
     */
    public static void loadPreset(BaseActivity activity, Config config, int index, ResultCallback callback, boolean randomize) {
        // index must be valid in ImagePickerMode.modes; the asset name comes from that mode's
        // name.
        Config preset = readPreset(activity, ImagePickerMode.modes.get(index).name);
        boolean imageChanged = false;
        if (preset != null) {
            for (Setting s : Setting.ALL_VALUES) {
                // The randomize switches are the user's choice, not part of a preset.
                if (s.name().startsWith("RAND_")) preset.setRaw(s, config.getRaw(s));
                // This is compared before the copy, since afterwards config would already equal
                // the preset.
                if (s.name().startsWith("USER_IMAGE_") && preset.getRaw(s) != config.getRaw(s)) imageChanged = true;
            }
            config.copyValuesFromNoHW(preset);
            config.save(activity);
        }
        final boolean changed = imageChanged;
        // The reload and the callback always run on the main thread. They also run when the preset
        // can't be read, in which case changed is false.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (changed) config.UImage.updateImages(activity);
            callback.onResult(changed);
        });
    }

    /** Writes the current settings in the preset form to the document at uri. */
    public static boolean writePresetFile(BaseActivity activity, Uri uri) {
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            // Only values that differ from the defaults are written.
            out.write(activity.getConfig().toText().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Reads settings in the preset form from the document at uri over the defaults. An empty file
     * or one not in that form leaves the config as it was.
     */
    public static boolean readPresetFile(BaseActivity activity, Uri uri) {
        // A fresh config is used, so the file applies over the defaults rather than over the
        // current values.
        Config imported = new Config();
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            String text = readAll(in);
            if (text.trim().isEmpty() || !imported.applyText(text)) return false;
        } catch (IOException | RuntimeException e) {
            return false;
        }
        // The copy happens only after the whole file has parsed. The hardware settings keep their
        // current values.
        activity.getConfig().copyValuesFromNoHW(imported);
        // The imported file may point at another image, so the renderer uploads it again.
        activity.getConfig().markJustChangedUserImage();
        activity.notifyConfigChanged(true);
        activity.refreshUi();
        return true;
    }

    public static boolean hasSettingsFile(Context context, String name) {
        // True once any value has been saved under name.
        return !context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll().isEmpty();
    }

    private static File userImageFile(Context context, String settingsName) {
        return new File(context.getFilesDir(), settingsName + ".image");
    }

    /**
     * The user image, scaled to fit size x size and turned by USER_IMAGE_ROTATION quarters: the
     * copied file when USER_IMAGE_CUSTOM_SELECTED, else the example image USER_IMAGE_PREDEF_ID.
     * Null when it can't be read.
     */
    public static Bitmap loadThumbnail(Context context, Config config, int size) {
        boolean custom = config.getBool(Setting.USER_IMAGE_CUSTOM_SELECTED);
        int id = config.getInt(Setting.USER_IMAGE_PREDEF_ID);
        // An example id out of range gives null here rather than an index error in decode().
        if (!custom && (id < 0 || id >= ImagePickerMode.PREDEFINED_IMAGES.length)) return null;
        String path = userImageFile(context, config.fileName).getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and decodes no pixels.
        options.inJustDecodeBounds = true;
        decode(context, custom, path, id, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        // Sampled down by powers of two while the image stays larger than size.
        options.inSampleSize = 1;
        // For a 2000 px side and size 300: 2000/2 >= 300 gives 2, 2000/4 >= 300 gives 4, and
        // 2000/8 = 250 stops. The 500 px decode is then scaled to 300.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(context, custom, path, id, options);
        if (bitmap == null) return null;
        // The capped factor never enlarges an image already smaller than size.
        float scale = Math.min(1f, (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        // A USER_IMAGE_ROTATION of 1 turns the image by 90 degrees, 2 by 180 degrees.
        m.postRotate(90f * config.getInt(Setting.USER_IMAGE_ROTATION));
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        // createBitmap can return the source itself, so it is recycled only when a new bitmap was
        // made.
        if (result != bitmap) bitmap.recycle();
        return result;
    }

    private static Bitmap decode(Context context, boolean custom, String path, int id, BitmapFactory.Options options) {
        return custom ? BitmapFactory.decodeFile(path, options)
                : BitmapFactory.decodeResource(context.getResources(), ImagePickerMode.PREDEFINED_IMAGES[id], options);
    }

    /** Loads the user image again and reports whether it could be read. */
    public static void pickImage(BaseActivity activity, Config config, ResultCallback callback) {
        callback.onResult(config.UImage.updateImages(activity));
    }

    /**
     * Copies the image at uri into the app's storage, one file for the app and one for the live
     * wallpaper, and loads it. Reports false when the image can't be read.
     */
    public static void copyUserImage(BaseActivity activity, Uri uri, boolean liveWallpaper, Config config, ResultCallback callback) {
        // loadThumbnail reads config.fileName + ".image", so these names must match the names the
        // configs are loaded under.
        File file = userImageFile(activity, liveWallpaper ? "LWPSettings" : "Settings");
        boolean ok;
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            // A file that copies but can't be loaded still counts as a failure. The copied file is
            // left in place.
            ok = config.UImage.updateImages(activity);
        } catch (IOException | RuntimeException e) {
            ok = false;
        }
        if (ok) {
            // Settings are saved only after a successful load.
            config.save(activity);
            // The running wallpaper and its preview read the new image from storage.
            if (liveWallpaper) {
                config.ReloadRequired = true;
                config.ReloadRequiredPreview = true;
            }
        }
        callback.onResult(ok);
    }
}
