/*
 * Hosts a nested vertical tab layout holding the swipe and touch input pages. refresh passes
 * through to those pages via the TabScreenManager built in createView.
 */
package app.pages;

import android.view.View;

import com.dradanex.BaseActivity;
import com.dradanex.R;

// Input page: a swipe-input tab and a touch-input tab.
public class TutorialScreen extends TabScreenManager.BasePage {
    TabScreenManager tabs;

    public TutorialScreen(BaseActivity activity) {
        super(activity, null);
    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.title_page_tab_tutorial);
    }

    @Override
    public void refresh() {
        super.refresh();
        tabs.refreshPages();
    }

    @Override
    public View createView() {
        super.createView();

        View tabHost = activity.getLayoutInflater().inflate(R.layout.tabhost_vertical, container, false);
        tabs = new TabScreenManager(activity, tabHost.findViewById(R.id.tab_host));
        tabs.addScreen(new SwipeInputPage(activity));
        tabs.addScreen(new TouchInputPage(activity));
        // commit runs after both addScreen calls, before the tab host joins the container.
        tabs.commit();
        container.addView(tabHost);

        refresh();
        return container;
    }
}
