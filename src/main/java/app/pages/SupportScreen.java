/*
 * Builds the fluid tab. It has a paint toggle group with amount and lifetime sliders, and after
 * beginPremiumSection a particles toggle group. The particles group holds mode and shape choices,
 * two length sliders each tied to one shape option, rate, lifetime, size, intensity, smoothness, a
 * mixing mode choice and a randomize-size button. onActivated keeps paint and particles from both
 * being off when the page becomes active.
 */
package app.pages;

import android.view.View;

import com.dradanex.BaseActivity;
import com.dradanex.PremiumExpiry;
import com.dradanex.R;
import com.dradanex.Setting;

// Fluid options: paint and particles.
public class SupportScreen extends TabScreenManager.BasePage {
    public SupportScreen(BaseActivity activity) {
        super(activity, PremiumExpiry.PremiumFeature.FLUID);
    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.title_page_tab_support);
    }

    // At least one visual field (paint or particles) must be enabled.
    @Override
    public void onActivated(boolean isInitial, int position) {
        if (!config.getBool(Setting.PAINT_ENABLED) && !config.getBool(Setting.PARTICLES_ENABLED))
            config.setBool(Setting.PAINT_ENABLED, true);
        super.onActivated(isInitial, position);
    }

    @Override
    public View createView() {
        super.createView();

        // Paint on/off.
        ViewCallback paint = addToggleGroup(config.getBoolVal(Setting.PAINT_ENABLED),
                activity.getString(R.string.pref_paint_name));

        addGroupSlider(config.getFloatVal(Setting.FLUID_AMOUNT),
                activity.getString(R.string.pref_input_push_amount_name), paint);
        addGroupSlider(config.getFloatVal(Setting.FLUID_LIFE_TIME),
                activity.getString(R.string.pref_fluid_lifetime_name), paint);

        addSeparator();
        beginPremiumSection();

        // Particles.
        ViewCallback particles = addToggleGroup(config.getBoolVal(Setting.PARTICLES_ENABLED),
                activity.getString(R.string.pref_particles_name));

        addGroupChoice(config.getIntVal(Setting.PARTICLES_MODE),
                activity.getString(R.string.pref_particles_mode_name),
                activity.getResources().getStringArray(R.array.pref_particles_mode_array),
                particles);
        addGroupChoice(config.getIntVal(Setting.PARTICLES_SHAPE),
                activity.getString(R.string.pref_particles_shape_name),
                activity.getResources().getStringArray(R.array.pref_particles_shape_array),
                particles);

        // The trail group is keyed to PARTICLES_SHAPE option 3 and the line group to option 1.
        // Both are nested in particles and each holds one slider.
        ViewCallback trail = beginGroup(
                new TabScreenManager.IntOptionCondition(config.getIntVal(Setting.PARTICLES_SHAPE), 3), particles);
        beginIndent();
        addGroupSlider(config.getFloatVal(Setting.PARTICLES_TRAIL_LENGTH),
                activity.getString(R.string.pref_particles_trail_name), trail);
        endIndent();

        ViewCallback line = beginGroup(
                new TabScreenManager.IntOptionCondition(config.getIntVal(Setting.PARTICLES_SHAPE), 1), particles);
        beginIndent();
        // The line length slider reuses the shadow falloff length label.
        addGroupSlider(config.getFloatVal(Setting.PARTICLES_LINE_LENGTH),
                activity.getString(R.string.pref_shadow_falloff_length_name), line);
        endIndent();

        addGroupSlider(config.getFloatVal(Setting.PARTICLES_PER_SEC),
                activity.getString(R.string.pref_input_push_amount_name), particles);
        addGroupSlider(config.getFloatVal(Setting.PARTICLES_LIFE_TIME_SEC),
                activity.getString(R.string.pref_fluid_lifetime_name), particles);
        addGroupSlider(config.getFloatVal(Setting.PARTICLES_SIZE),
                activity.getString(R.string.pref_input_push_size_name), particles);
        addGroupSlider(config.getFloatVal(Setting.PARTICLES_INTENSITY),
                activity.getString(R.string.pref_name_general_intensity), particles);
        addGroupSlider(config.getFloatVal(Setting.PARTICLES_SMOOTHNESS),
                activity.getString(R.string.pref_particles_smoothness_name), particles);
        addGroupChoice(config.getIntVal(Setting.PARTICLES_MIXING_MODE),
                activity.getString(R.string.pref_particles_mixing_mode_name),
                activity.getResources().getStringArray(R.array.pref_particles_mixing_mode_array),
                particles);

        // The randomize-size button is attached to the particles group with the arguments true and
        // 0.
        addButton(activity.getString(R.string.pref_particles_randomize_size), true, 0, particles);

        // Called once all rows are built.
        refresh();
        return container;
    }
}
