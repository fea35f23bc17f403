/*
 * Stacks the five settings pages in one ScrollView and builds each page's view once, in the
 * constructor. refresh passes through to every page, onPause writes the shared config, and release
 * empties the scroll view and drops the pages.
 */
package app.pages;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dradanex.BaseActivity;

import java.util.ArrayList;

/**
 * The settings pages stacked in one scroll view, for the legacy layout.
 */
public class LegacyScreen {
    private final BaseActivity activity;
    private final ScrollView view;
    private final ArrayList<TabScreenManager.BasePage> pages = new ArrayList<>();

    public LegacyScreen(BaseActivity activity) {
        this.activity = activity;
        // The order of these adds is the top-to-bottom order on screen.
        pages.add(new InfoScreen(activity));
        pages.add(new ColorSettingsPage(activity));
        pages.add(new SupportScreen(activity));
        pages.add(new TutorialScreen(activity));
        pages.add(new SettingsScreen(activity));
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        for (TabScreenManager.BasePage page : pages) {
            // Every view is made up front, so refresh can reach each page at once;
            // TabScreenManager instead makes a page's view only when its tab is first shown.
            column.addView(page.createView());
        }
        view = new ScrollView(activity);
        view.addView(column);
    }

    public View getView() {
        return view;
    }

    public void refresh() {
        for (TabScreenManager.BasePage page : pages) page.refresh();
    }

    public void onPause() {
        activity.getConfig().save(activity);
    }

    /**
     * Once the list is cleared, a later refresh does nothing.
     */
    public void release() {
        view.removeAllViews();
        pages.clear();
    }
}
