/*
 * Connects a Button, CheckBox or Material Slider to one Setting of a Config. Each binder installs
 * its widget listener in its constructor, receives the Config through attach(), and copies the
 * stored value onto the widget in refresh(). User edits write straight into the Config and then
 * call activity.notifyConfigChanged: with true for colour and check-box changes, and with false
 * for slider moves. Colour buttons pass the setting's live ConfigValue to a ValueListener;
 * chooseColor can serve as that handler, storing the pick in the value and then running the
 * callback that repaints the button.
 */
package app.pages;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.Button;
import android.widget.CheckBox;

import com.dradanex.AlertBuilder;
import com.dradanex.BaseActivity;
import com.dradanex.Config;
import com.dradanex.R;
import com.dradanex.Setting;
import com.google.android.material.slider.Slider;

/**
 * Binds single widgets to one setting of a config given later through attach(), and holds the
 * plain colour chooser that every colour button opens.
 */
public class WidgetBinder {

    /** Asked for a new value of a colour setting; runs onChosen once the value is stored. */
    public interface ValueListener {
        void onValueRequested(Config.ConfigValue value, Runnable onChosen);
    }

    /**
     * CheckBoxBinder calls this after storing the new state and notifying the activity, and it
     * always passes immediate as true.
     */
    public interface BoolChangeListener {
        void onChanged(boolean state, boolean immediate);
    }

    private static final int[] COLORS = {
            0x00000000, 0xFF000000, 0xFFFFFFFF, 0xFF808080, 0xFFFF0000, 0xFFFF8000,
            0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFF8000FF, 0xFFFF00FF
    };

    /** A list of the named colours of R.array.color_names; the pick is stored in value. */
    public static void chooseColor(BaseActivity activity, Config.ConfigValue value, Runnable onChosen) {
        // Stays -1 when the current value is not in COLORS, so the list opens with nothing
        // checked.
        int checked = -1;
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == value.value) checked = i;
        }
        AlertBuilder builder = new AlertBuilder(activity);
        builder.setTitle(R.string.pick_color);
        // The names are matched to COLORS by position, so "which" indexes the same entry in both.
        // Cancel has no listener, so it leaves the value alone and never runs onChosen.
        builder.setChoiceList(activity.getResources().getStringArray(R.array.color_names), checked, (dialog, which) -> {
            value.value = COLORS[which];
            dialog.dismiss();
            onChosen.run();
        });
        builder.setNegativeButton(R.string.button_cancel, null);
        // AlertBuilder.create() also shows the dialog, so this call puts the list on screen.
        builder.create();
    }

    /** Tints the button with the colour and keeps its text readable on it. */
    static void showColor(Button button, int color) {
        // Alpha is forced to full, so a fully transparent choice paints the button with its RGB
        // part at full opacity.
        button.setBackgroundTintList(ColorStateList.valueOf(color | 0xFF000000));
        // A weighted sum of the channels, compared to 128 scaled by 1000. For example, red 200,
        // green 200, blue 0 gives 59800 + 117400 = 177200, which is over 128000, so the colour
        // counts as light.
        boolean light = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 128000;
        // A colour with alpha 0 always gets white text, however light its RGB part is.
        button.setTextColor(light && Color.alpha(color) > 0 ? Color.BLACK : Color.WHITE);
    }

    /**
     * config stays null until attach(), and refresh() and every widget listener read it, so
     * attach() must come before either.
     */
    public static abstract class ConfigBinder {
        protected final Setting setting;
        protected final BaseActivity activity;
        protected Config config;

        ConfigBinder(Setting setting, BaseActivity activity) {
            this.setting = setting;
            this.activity = activity;
        }

        public void attach(Config config) {
            this.config = config;
        }

        /** Sets the widget from the config. */
        public abstract void refresh();
    }

    public static class ButtonBinder extends ConfigBinder {
        private final Button button;

        public ButtonBinder(Button button, Setting setting, BaseActivity activity, ValueListener listener) {
            super(setting, activity);
            this.button = button;
            // The handler receives the setting's own value object and writes into it in place. The
            // setting must therefore hold an int value, or getIntVal's cast fails.
            button.setOnClickListener(v -> listener.onValueRequested(config.getIntVal(setting), () -> {
                refresh();
                activity.notifyConfigChanged(true);
            }));
        }

        @Override
        public void refresh() {
            showColor(button, config.getInt(setting));
        }
    }

    public static class CheckBoxBinder extends ConfigBinder {
        private final CheckBox box;
        /**
         * Set while refresh() moves the box, so the change listener can tell the code's own update
         * from a user tap.
         */
        private boolean refreshing = false;

        public CheckBoxBinder(CheckBox box, Setting setting, BaseActivity activity, BoolChangeListener listener) {
            super(setting, activity);
            this.box = box;
            box.setOnCheckedChangeListener((b, checked) -> {
                // Without this check, refresh() would write the value back and notify the activity
                // each time it loads a different state.
                if (refreshing) return;
                config.setBool(setting, checked);
                activity.notifyConfigChanged(true);
                listener.onChanged(checked, true);
            });
        }

        @Override
        public void refresh() {
            refreshing = true;
            box.setChecked(config.getBool(setting));
            refreshing = false;
        }
    }

    /** A slider over its own range, stored in hundredths. */
    public static class SliderBinder extends ConfigBinder {
        private final Slider slider;

        public SliderBinder(Slider slider, Setting setting, BaseActivity activity) {
            super(setting, activity);
            this.slider = slider;
            slider.addOnChangeListener((s, value, fromUser) -> {
                // Changes made by refresh() arrive with fromUser false, so they are not stored
                // again.
                if (!fromUser) return;
                // Stored in hundredths: a slider value of 0.456 becomes round(45.6) = 46.
                config.getFloatVal(setting).setValue(Math.round(value * 100));
                activity.notifyConfigChanged(false);
            });
        }

        @Override
        public void refresh() {
            float value = config.getFloatVal(setting).getValue() / 100f;
            // Clamped into the slider's range. For example, 150 hundredths on a 0 to 1 slider
            // shows 1.0.
            slider.setValue(Math.max(slider.getValueFrom(), Math.min(slider.getValueTo(), value)));
        }
    }
}
