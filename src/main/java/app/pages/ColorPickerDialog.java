package app.pages;

import android.widget.LinearLayout;

import com.dradanex.BaseActivity;
import com.dradanex.Config;

import app.slime.editor.CreatorPresetPage;

/**
 * The overlay shown in place of the tabs: the slime creator. Its Start button keeps the creator's
 * settings in the live config and hides the overlay.
 */
public class ColorPickerDialog {
    private final BaseActivity activity;
    private final LinearLayout parent;
    private final CreatorPresetPage creator;
    private boolean shown = false;

    public ColorPickerDialog(BaseActivity activity, LinearLayout parent, Runnable onHide) {
        this.activity = activity;
        this.parent = parent;
        this.creator = new CreatorPresetPage(activity, parent,
                (value, onChosen) -> WidgetBinder.chooseColor(activity, value, onChosen), () -> {
                    // The creator's values are copied into the live config before the notify, so
                    // the renderer and the refreshed UI both see the creator's settings and not
                    // the old ones.
                    activity.getConfig().copyValuesFrom(getConfig());
                    onHide.run();
                    activity.notifyConfigChanged(true);
                    activity.refreshUi();
                });
    }

    /** Starts the creator on the current config with the creator's defaults over it. */
    public void show() {
        // The creator's config is set before its view is added, so the view never shows stale
        // values.
        creator.applyConfig();
        parent.addView(creator.getView());
        creator.onShow();
        shown = true;
    }

    public void hide() {
        // The view is removed but the creator is kept, so the next show() reuses it.
        parent.removeView(creator.getView());
        shown = false;
    }

    public boolean isShown() {
        return shown;
    }

    public Config getConfig() {
        return creator.getConfig();
    }
}
