/*
 * Builds the simulation settings page as a column of rows bound to config values, using the
 * BasePage helpers. createView resets the page and adds the rows in display order, then refresh
 * sets every widget from the config and applies locking and group visibility. Rows added after
 * beginPremiumSection take their lock from the SIMULATION feature. The wall rows all join the
 * group returned by the walls switch, so they show only while that switch is on.
 */
package app.pages;

import android.view.View;

import com.dradanex.BaseActivity;
import com.dradanex.PremiumExpiry;
import com.dradanex.R;
import com.dradanex.Setting;

// Simulation: the fluid's behaviour, the screen edge, gravity and walls.
public class InfoScreen extends TabScreenManager.BasePage {
    public InfoScreen(BaseActivity activity) {
        // The SIMULATION feature is what refresh checks for an active free window before locking
        // this page's premium rows.
        super(activity, PremiumExpiry.PremiumFeature.SIMULATION);
    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.title_page_tab_simulation);
    }

    @Override
    public View createView() {
        // This call must come first: it clears the old bindings and makes the container that every
        // add call writes into.
        super.createView();

        addChoice(config.getIntVal(Setting.FLUID_TYPE), activity.getString(R.string.pref_fluid_type_name),
                activity.getResources().getStringArray(R.array.fluid_type_array));
        addSlider(config.getFloatVal(Setting.SIM_SPEED), activity.getString(R.string.pref_sim_speed_name));
        addSlider(config.getFloatVal(Setting.VEL_LIFE_TIME), activity.getString(R.string.pref_vel_life_time_name));
        addSeparator();
        // Every row from here on is registered as a premium row, so only the fluid type, speed and
        // lifetime rows above stay unlocked.
        beginPremiumSection();

        addSlider(config.getFloatVal(Setting.SWIRLINESS), activity.getString(R.string.pref_swirliness_name));
        addSlider(config.getFloatVal(Setting.VEL_NOISE), activity.getString(R.string.pref_vel_noise_name));
        addChoice(config.getIntVal(Setting.BORDER_MODE), activity.getString(R.string.pref_border_mode_name),
                activity.getResources().getStringArray(R.array.border_mode_array));
        addSlider(config.getFloatVal(Setting.GRAVITY), activity.getString(R.string.pref_gravity_name));
        addSeparator();

        // The returned group's condition reads WALL_ENABLED live, so turning the switch off hides
        // the six wall rows below on the next visibility update.
        ViewCallback walls = addToggleGroup(config.getBoolVal(Setting.WALL_ENABLED),
                activity.getString(R.string.pref_walls_name));
        addGroupCheckbox(config.getBoolVal(Setting.WALL_EDIT_ENABLED),
                activity.getString(R.string.pref_wall_edit_name), walls);
        addGroupCheckbox(config.getBoolVal(Setting.WALL_TEXTURE_ENABLED),
                activity.getString(R.string.pref_wall_texture_name), walls);
        addGroupChoice(config.getIntVal(Setting.WALL_PATTERN), activity.getString(R.string.pref_wall_pattern_name),
                activity.getResources().getStringArray(R.array.wall_pattern_array), walls);
        addColorPicker(config.getIntVal(Setting.WALL_COLOR), activity.getString(R.string.pref_wall_color_name), walls);
        addGroupSlider(config.getFloatVal(Setting.WALL_GLOW_INTENSITY),
                activity.getString(R.string.pref_wall_glow_name), walls);
        addGroupSlider(config.getFloatVal(Setting.WALL_SPECULAR_INTENSITY),
                activity.getString(R.string.pref_wall_specular_name), walls);

        // Until this runs, the widgets do not show the config's values and the premium rows are
        // not yet locked.
        refresh();
        return container;
    }
}
