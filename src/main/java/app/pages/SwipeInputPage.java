/*
 * Builds the swipe input page as one flat list. It holds a swipe mode choice, force and size
 * sliders, and a constant-swipe checkbox. Then come source count, source speed, a flash subgroup,
 * an auto-on-resume checkbox and a reset button. The page is shown as an icon tab, so its title is
 * empty.
 */
package app.pages;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.dradanex.BaseActivity;
import com.dradanex.R;
import com.dradanex.Setting;

// Settings page for swipe input.
public class SwipeInputPage extends TabScreenManager.BasePage {
    public SwipeInputPage(BaseActivity activity) {
        super(activity, null);
    }

    @Override
    public Drawable getIcon() {
        return activity.getResources().getDrawable(R.drawable.ic_menu_swipe_input);
    }

    @Override
    public String getTitle() {
        // The title is empty because getIcon identifies this tab.
        return "";
    }

    @Override
    public View createView() {
        super.createView();
        addChoice(config.getIntVal(Setting.INPUT_SWIPE_MODE),
                activity.getString(R.string.pref_input_touch_mode_name),
                activity.getResources().getStringArray(R.array.pref_input_swipe_mode_array));

        addSlider(config.getFloatVal(Setting.FORCE),
                activity.getString(R.string.pref_name_general_force));
        addSlider(config.getFloatVal(Setting.INPUT_SIZE),
                activity.getString(R.string.pref_input_push_size_name));

        addCheckbox(config.getBoolVal(Setting.INPUT_SWIPE_CONSTANT),
                activity.getString(R.string.pref_input_swipe_constant_name));

        addSeparator();

        // The NUM_SOURCES picker gets 5 and a null group, so it is not tied to any toggle.
        addNumberPicker(config.getIntVal(Setting.NUM_SOURCES), 5,
                activity.getString(R.string.pref_num_sources_name), null);
        addSlider(config.getFloatVal(Setting.SOURCE_SPEED),
                activity.getString(R.string.pref_source_speed_name));

        // A null parent makes flash a top-level subtoggle. Its frequency slider sits indented
        // beneath it.
        ViewCallback flash = addSubToggleGroup(config.getBoolVal(Setting.FLASH_ENABLED),
                activity.getString(R.string.pref_flash_enable), null);
        beginIndent();
        addGroupSlider(config.getFloatVal(Setting.FLASH_FREQUENCY),
                activity.getString(R.string.pref_flash_frequency_name), flash);
        endIndent();
        addCheckbox(config.getBoolVal(Setting.AUTO_ON_RESUME),
                activity.getString(R.string.pref_auto_on_resume_name));

        // The reset button belongs to no group and takes the arguments true and 0.
        addButton(activity.getString(R.string.pref_reset_name), true, 0, null);

        refresh();
        return container;
    }
}
