/*
 * Builds the touch input page: a touch mode choice, force and size sliders for touch input, and a
 * held-sources picker with 5 passed, as on the swipe page. It is shown as an icon tab with an
 * empty title.
 */
package app.pages;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.dradanex.BaseActivity;
import com.dradanex.R;
import com.dradanex.Setting;

public class TouchInputPage extends TabScreenManager.BasePage {
    public TouchInputPage(BaseActivity activity) {
        super(activity, null);
    }

    @Override
    public Drawable getIcon() {
        return activity.getResources().getDrawable(R.drawable.ic_menu_touch_input);
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public View createView() {
        super.createView();
        addChoice(config.getIntVal(Setting.INPUT_TOUCH_MODE),
                activity.getString(R.string.pref_input_touch_mode_name),
                activity.getResources().getStringArray(R.array.pref_input_touch_mode_array));

        addSlider(config.getFloatVal(Setting.TOUCH_INPUT_FORCE),
                activity.getString(R.string.pref_name_general_force));
        addSlider(config.getFloatVal(Setting.TOUCH_INPUT_SIZE),
                activity.getString(R.string.pref_input_push_size_name));
        addSeparator();

        // This picker stores NUM_HOLD_SOURCES, separate from the swipe page's NUM_SOURCES, but
        // uses the same label.
        addNumberPicker(config.getIntVal(Setting.NUM_HOLD_SOURCES), 5,
                activity.getString(R.string.pref_num_sources_name), null);
        refresh();
        return container;
    }
}
