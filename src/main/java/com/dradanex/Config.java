/*
 * Holds one value per Setting in an array indexed by ordinal. The type of each slot (int, boolean
 * or hundredths slider) is fixed in the constructor by the type of that setting's entry in
 * DEFAULTS. Every load, copy and reset goes through getRaw and setRaw, which see all three types
 * as plain ints. Those calls overwrite the existing value objects instead of replacing them. The
 * same raw ints are what SharedPreferences stores under each setting's name, and what the text
 * form of toText and applyText carries, where values are written as booleans, two-decimal floats
 * or integers. load() records the file name that save() later writes to. markJustChangedUserImage
 * and takeImageChanged form a one-shot flag across threads.
 */
package com.dradanex;

import android.content.Context;
import android.content.SharedPreferences;

import static com.dradanex.Setting.*;

/**
 * One value per Setting: ints behind getIntVal, booleans behind getBoolVal and sliders behind
 * getFloatVal, stored as int hundredths. Values change in place, so the value objects that pages
 * hold stay valid across loads. Saved in SharedPreferences under the file name given to load().
 */
public class Config {
    /** The live config of the running activity. */
    public static Config Current;

    /** Set when the live wallpaper should reload this config from storage. */
    public boolean ReloadRequired = false;
    /** The same for the wallpaper preview. */
    public boolean ReloadRequiredPreview = false;

    /**
     * Built with this Config, so it shares this object's values and life span.
     */
    public final UserImage UImage = new UserImage(this);

    /**
     * Indexed by Setting.ordinal(), so it assumes ALL_VALUES is in ordinal order. Its entries are
     * filled once in the constructor and never swapped afterwards.
     */
    private final Object[] values = new Object[Setting.ALL_VALUES.length];
    /**
     * Left null until load(); save() does nothing while it is null. The same name also picks the
     * user image file in AppUtils.
     */
    String fileName = null;

    /**
     * Used for int settings, colours among them, which are stored as ARGB ints.
     */
    public static class ConfigValue {
        public int value;
    }

    public static class BoolValue {
        public boolean value;
    }

    /**
     * A slider value kept as an int in hundredths, so 0.5 is held as 50.
     */
    public static class FloatValue {
        private int value;

        public int getValue() { return value; }

        public void setValue(int value) { this.value = value; }
    }

    /** Default of each setting; its type also gives the setting's value type. */
    private static final Object[] DEFAULTS = new Object[Setting.ALL_VALUES.length];

    /**
     * A Float default makes the setting a slider, a Boolean a check box, and anything else an int.
     */
    private static void def(Setting s, Object value) { DEFAULTS[s.ordinal()] = value; }

    static {
        // Every Setting needs an entry here, because the constructor, toRaw and applyText all
        // branch on the type of its default.
        def(GPU_ANIMATION, 3); def(QUALITY_BASE_VALUE, 2); def(EFFECTS_QUALITY, 2);
        def(MENU_BUTTON_VISIBILITY, true); def(MUSIC_ENABLED, false); def(FPS_LIMIT, 60);
        def(ALLOW_MULTITHREADING, true); def(RANDOMIZE_ON_RESUME, false);
        def(RAND_BACKGROUND_COLOR, true); def(RAND_AUTO_INPUT, false); def(RAND_PARTICLES, true);
        def(RAND_WALLS, false); def(RAND_BACKGROUND_IMAGE, false);
        def(FLUID_TYPE, 1); def(SIM_SPEED, 0.5f); def(VEL_LIFE_TIME, 0.5f); def(SWIRLINESS, 0.5f);
        def(VEL_NOISE, 0.2f); def(BORDER_MODE, 0); def(GRAVITY, 0f);
        def(COLOR_OPTION, 0); def(RANDOM_SATURATION, 0.8f); def(OVERBRIGHT_COLORS, false);
        int[] colors = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF};
        // This relies on COLOR0..COLOR0+5 and COLOR_ACTIVE0..COLOR_ACTIVE0+5 having adjacent
        // ordinals. The first three colours start active and the last three inactive.
        for (int i = 0; i < 6; i++) {
            def(Setting.ALL_VALUES[COLOR0.ordinal() + i], colors[i]);
            def(Setting.ALL_VALUES[COLOR_ACTIVE0.ordinal() + i], i < 3);
        }
        // The same for the three DCOLOR settings: they take the first three colours, and only the
        // first two start active.
        for (int i = 0; i < 3; i++) {
            def(Setting.ALL_VALUES[DCOLOR0.ordinal() + i], colors[i]);
            def(Setting.ALL_VALUES[DCOLOR_ACTIVE0.ordinal() + i], i < 2);
        }
        def(BACKGROUND_COLOR, 0xFF000000);
        def(MULTI_COLOR0, 0x00000000);
        // MULTI_COLOR1 to MULTI_COLOR8 cycle through the six colours: i = 1 gives colors[0], i = 6
        // gives colors[5], i = 7 wraps to colors[0] and i = 8 to colors[1].
        for (int i = 1; i < 9; i++) def(Setting.ALL_VALUES[MULTI_COLOR0.ordinal() + i], colors[(i - 1) % 6]);
        def(MULTI_COLOR_DOUBLE, false); def(CARTOON_COLORS, false);
        def(MAGIC_PALETTE_G, 0.5f); def(MAGIC_PALETTE_B, 0.5f); def(MAGIC_PALETTE_BASE_SHIFT, 0f);
        def(MAGIC_PALETTE_BASE_SHIFT_SPEED, 0.2f); def(MAGIC_PALETTE_BLACK_BACKGR, true);
        def(INVERT_COLORS, false); def(COLOR_CHANGE, 0); def(COLOR_RANDOMNESS, 0.3f);
        def(USER_IMAGE_ENABLED, false); def(USER_IMAGE_CUSTOM_SELECTED, false); def(USER_IMAGE_PREDEF_ID, 0);
        def(USER_IMAGE_MODE, 0); def(USER_IMAGE_SCREEN_FIT_MODE, 0); def(USER_IMAGE_ROTATION, 0);
        def(USER_IMAGE_INTENSITY, 0.5f); def(USER_IMAGE_INTENSITY_PAINT, 0.5f);
        def(USER_IMAGE_RESET_RATE, 0.2f); def(USER_IMAGE_DISTORTION, 0.3f);
        def(PAINT_ENABLED, true); def(FLUID_AMOUNT, 0.5f); def(FLUID_LIFE_TIME, 0.5f);
        def(PARTICLES_ENABLED, false); def(PARTICLES_MODE, 0); def(PARTICLES_SHAPE, 0);
        def(PARTICLES_PER_SEC, 0.5f); def(PARTICLES_LIFE_TIME_SEC, 0.5f); def(PARTICLES_SIZE, 0.3f);
        def(PARTICLES_INTENSITY, 0.7f); def(PARTICLES_SMOOTHNESS, 0.5f); def(PARTICLES_TRAIL_LENGTH, 0.5f);
        def(PARTICLES_LINE_LENGTH, 0.5f); def(PARTICLES_MIXING_MODE, 0);
        def(INPUT_SWIPE_MODE, 0); def(INPUT_SIZE, 0.5f); def(FORCE, 0.5f); def(INPUT_SWIPE_CONSTANT, false);
        def(NUM_SOURCES, 2); def(SOURCE_SPEED, 0.5f); def(FLASH_ENABLED, false); def(FLASH_FREQUENCY, 0.3f);
        def(AUTO_ON_RESUME, true);
        def(INPUT_TOUCH_MODE, 0); def(TOUCH_INPUT_SIZE, 0.5f); def(TOUCH_INPUT_FORCE, 0.5f); def(NUM_HOLD_SOURCES, 1);
        def(PE_EDGE, false); def(PE_EDGE_INTENSITY, 0.5f);
        def(PE_SCATTER, false); def(PE_SCATTER_INTENSITY, 0.5f); def(PE_SCATTER_TYPE, 0);
        def(PE_MOTION_BLUR, false); def(PE_MOTION_BLUR_INTENSITY, 0.5f);
        def(PE_MULTIIMAGE, false); def(PE_MULTIIMAGE_INTENSITY, 0.5f); def(PE_MULTIIMAGE_COLORING, false);
        def(PE_MIRROR, false); def(PE_MIRROR_TYPE, 0); def(PE_MIRROR_COLORING, false);
        def(SHADING_ENABLED, false); def(SHADING_MODE, 0); def(SHADING_BASIC_INTENSITY, 0.5f);
        def(SHADING_BUMPINESS, 0.5f); def(SHADING_FLUID_BRIGHTNESS, 0.5f); def(SHADING_SPEC_TYPE, 0);
        def(SHADING_SPECULAR, 0.5f); def(SHADING_SPEC_POWER, 0.5f); def(SHADING_SPEC_ONLY_GLOW, false);
        def(WALL_ENABLED, false); def(WALL_EDIT_ENABLED, false); def(WALL_TEXTURE_ENABLED, false);
        def(WALL_PATTERN, 0); def(WALL_COLOR, 0xFF808080); def(WALL_GLOW_INTENSITY, 0.3f);
        def(WALL_SPECULAR_INTENSITY, 0.3f);
        def(GLOW, false); def(GLOW_LEVEL_STRENGTH0, 0.5f); def(GLOW_LEVEL_STRENGTH1, 0.5f);
        def(GLOW_LEVEL_STRENGTH2, 0.5f); def(GLOW_THRESHOLD, 0.5f);
        def(SHADOW_SOURCE, false); def(SHADOW_SELF, false); def(SHADOW_INVERSE, false);
        def(SHADOW_INTENSITY, 0.5f); def(SHADOW_FALLOFF_LENGTH, 0.5f);
        def(LIGHT_SOURCE, false); def(LIGHT_RADIUS, 0.5f); def(LIGHT_INTENSITY, 0.5f); def(LIGHT_COLOR, 0xFFFFFFFF);
        def(LIGHT_SOURCE_SPEED, 0.3f); def(LIGHT_SOURCE_POSX, 0.5f); def(LIGHT_SOURCE_POSY, 0.5f);
        def(USE_DETAIL_TEXTURE, false); def(DETAIL_TEXTURE, 0); def(DETAIL_UV_SCALE, 0.5f);
    }

    public Config() {
        for (int i = 0; i < values.length; i++) {
            Object d = DEFAULTS[i];
            // The slot object is created here once. After that, setRaw only changes the value
            // inside it.
            values[i] = d instanceof Boolean ? new BoolValue() : d instanceof Float ? new FloatValue() : new ConfigValue();
        }
        resetToDefaults();
    }

    public void resetToDefaults() {
        // Goes through setRaw, so references that pages hold keep seeing the reset values.
        for (Setting s : Setting.ALL_VALUES) setRaw(s, toRaw(DEFAULTS[s.ordinal()]));
    }

    private static int toRaw(Object value) {
        if (value instanceof Boolean) return (Boolean) value ? 1 : 0;
        // Rounded, so 0.2f gives 20 even though 0.2f * 100 is not exactly 20.
        if (value instanceof Float) return Math.round((Float) value * 100);
        return (Integer) value;
    }

    /** The value as an int: booleans as 0 or 1, sliders in hundredths. */
    int getRaw(Setting s) {
        Object v = values[s.ordinal()];
        if (v instanceof BoolValue) return ((BoolValue) v).value ? 1 : 0;
        if (v instanceof FloatValue) return ((FloatValue) v).value;
        return ((ConfigValue) v).value;
    }

    void setRaw(Setting s, int raw) {
        Object v = values[s.ordinal()];
        // Any non-zero raw value reads as true.
        if (v instanceof BoolValue) ((BoolValue) v).value = raw != 0;
        else if (v instanceof FloatValue) ((FloatValue) v).value = raw;
        else ((ConfigValue) v).value = raw;
    }

    /**
     * Casts without a check, so calling it for a boolean or slider setting throws
     * ClassCastException. The same holds for the two getters below.
     */
    public ConfigValue getIntVal(Setting s) { return (ConfigValue) values[s.ordinal()]; }

    public BoolValue getBoolVal(Setting s) { return (BoolValue) values[s.ordinal()]; }

    public FloatValue getFloatVal(Setting s) { return (FloatValue) values[s.ordinal()]; }

    public int getInt(Setting s) { return getIntVal(s).value; }

    public void setInt(Setting s, int value) { getIntVal(s).value = value; }

    public boolean getBool(Setting s) { return getBoolVal(s).value; }

    /**
     * Looks up by position in ALL_VALUES, so the ordinal must be in range.
     */
    public boolean getBool(int ordinal) { return getBool(Setting.ALL_VALUES[ordinal]); }

    public void setBool(Setting s, boolean value) { getBoolVal(s).value = value; }

    /** A slider value between 0 and 1. */
    public float getFloat(Setting s) { return getFloatVal(s).value / 100f; }

    /**
     * Copies every value, hardware settings included, into this config's existing value objects.
     */
    public void copyValuesFrom(Config other) {
        for (Setting s : Setting.ALL_VALUES) setRaw(s, other.getRaw(s));
    }

    /** Copies every value but the hardware settings that QualitySettings chooses. */
    public void copyValuesFromNoHW(Config other) {
        for (Setting s : Setting.ALL_VALUES) {
            // These three are left out, so importing a preset keeps the current device's quality
            // choices.
            if (s != GPU_ANIMATION && s != QUALITY_BASE_VALUE && s != EFFECTS_QUALITY) setRaw(s, other.getRaw(s));
        }
    }

    /** Tells the renderer that the user image must be uploaded again. */
    public void markJustChangedUserImage() {
        imageChanged = true;
    }

    /**
     * Volatile, so a flag set on one thread is seen by a thread that later reads it in
     * takeImageChanged.
     */
    private volatile boolean imageChanged = false;

    /** True once after each markJustChangedUserImage. */
    public boolean takeImageChanged() {
        boolean changed = imageChanged;
        imageChanged = false;
        return changed;
    }

    /** Reads the values saved under fileName; missing ones keep their defaults. */
    public void load(Context context, String fileName) {
        this.fileName = fileName;
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Each value is stored as an int under the setting's name. A missing key falls back to the
        // raw default rather than keeping the current value.
        for (Setting s : Setting.ALL_VALUES) setRaw(s, prefs.getInt(s.name(), toRaw(DEFAULTS[s.ordinal()])));
    }

    /** Saves every value under the file name of the last load(); a config never loaded is not saved. */
    public void save(Context context) {
        if (fileName == null) return;
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        for (Setting s : Setting.ALL_VALUES) editor.putInt(s.name(), getRaw(s));
        // apply() writes to disk in the background; the values in memory change at once.
        editor.apply();
    }

    /** The preset text form: one SETTING_NAME=value a line, only what differs from the defaults. */
    public String toText() {
        StringBuilder text = new StringBuilder();
        for (Setting s : Setting.ALL_VALUES) {
            int raw = getRaw(s);
            Object d = DEFAULTS[s.ordinal()];
            // Settings that equal their default are left out, so an empty result means everything
            // is at its default.
            if (raw == toRaw(d)) continue;
            // Floats are written with Locale.US so the decimal mark is always a point: raw 35
            // becomes "0.35". Colours are written as signed ints, so 0xFF000000 appears as
            // -16777216.
            String value = d instanceof Boolean ? String.valueOf(raw != 0)
                    : d instanceof Float ? String.format(java.util.Locale.US, "%.2f", raw / 100f) : String.valueOf(raw);
            text.append(s.name()).append('=').append(value).append('\n');
        }
        return text.toString();
    }

    /**
     * Applies text in the preset form over the current values. Returns false, changing nothing,
     * when a line names no setting or holds a value of the wrong form.
     */
    public boolean applyText(String text) {
        // Parsed values collect in this copy, so a bad line later in the text leaves the live
        // values untouched.
        int[] raws = new int[Setting.ALL_VALUES.length];
        for (Setting s : Setting.ALL_VALUES) raws[s.ordinal()] = getRaw(s);
        // Settings missing from the text keep their current values. If a setting appears twice,
        // the later line wins.
        for (String line : text.split("\n")) {
            line = line.trim();
            if (line.isEmpty()) continue;
            int eq = line.indexOf('=');
            // A non-empty line without '=' fails the whole text.
            if (eq < 0) return false;
            Setting s;
            try {
                // The name must match an enum constant exactly, apart from surrounding spaces; an
                // unknown name throws and fails the text.
                s = Setting.valueOf(line.substring(0, eq).trim());
            } catch (IllegalArgumentException e) {
                return false;
            }
            String value = line.substring(eq + 1).trim();
            Object d = DEFAULTS[s.ordinal()];
            try {
                if (d instanceof Boolean) {
                    // Only lowercase "true" and "false" are accepted.
                    if (!value.equals("true") && !value.equals("false")) return false;
                    raws[s.ordinal()] = value.equals("true") ? 1 : 0;
                } else if (d instanceof Float) {
                    // Float.parseFloat ignores the locale, so "0.35" gives 35 while "0,35" fails.
                    raws[s.ordinal()] = Math.round(Float.parseFloat(value) * 100);
                } else {
                    // Only decimal ints are accepted here, which is why toText writes colours in
                    // signed decimal.
                    raws[s.ordinal()] = Integer.parseInt(value);
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }
        // Commit step, reached only when every line has parsed.
        for (Setting s : Setting.ALL_VALUES) setRaw(s, raws[s.ordinal()]);
        return true;
    }
}
