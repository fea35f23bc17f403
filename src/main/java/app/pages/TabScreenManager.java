/*
 * Hosts settings pages in a TabHost and supplies BasePage, from which each page builds itself as a
 * column of rows bound to Config values. addScreen collects the pages, then commit creates the
 * tabs. Each tab's view is built on demand and wrapped in a ScrollView, and each tab change calls
 * onActivated, which refreshes that page. Rows register refreshers that copy config values into
 * their widgets, while the widget listeners write back and notify the activity. Group visibility
 * and premium locks are worked out again on every refresh.
 */
package app.pages;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dradanex.AppDialogs;
import com.dradanex.AppState;
import com.dradanex.BaseActivity;
import com.dradanex.Config;
import com.dradanex.PremiumExpiry;

import java.util.ArrayList;

/**
 * Runs a TabHost with one tab per page: pages are added, then committed once.
 */
public class TabScreenManager {

    /** Decides whether a group of rows shows. */
    public interface BooleanCondition {
        /**
         * This runs on every visibility update, so implementations should read live values rather
         * than a snapshot.
         */
        boolean check();
    }

    /** True while the int setting holds the option. */
    public static class IntOptionCondition implements BooleanCondition {
        private final Config.ConfigValue value;
        private final int option;

        public IntOptionCondition(Config.ConfigValue value, int option) {
            this.value = value;
            this.option = option;
        }

        @Override
        public boolean check() {
            // value.value is read on each check, so the result follows the page's radios and
            // spinners; with option 2, the group shows only while the setting is 2.
            return value.value == option;
        }
    }

    private final BaseActivity activity;
    private final TabHost tabHost;
    /**
     * The order of addScreen calls is the tab order: page i becomes tab i, with the tag
     * String.valueOf(i).
     */
    private final ArrayList<BasePage> pages = new ArrayList<>();

    public TabScreenManager(BaseActivity activity, TabHost tabHost) {
        this.activity = activity;
        this.tabHost = tabHost;
    }

    public void addScreen(BasePage page) {
        pages.add(page);
    }

    /** Makes the tabs; a page's view is made when its tab first shows. */
    public void commit() {
        // setup is required before adding tabs to a TabHost that is not run by a TabActivity.
        tabHost.setup();
        for (int i = 0; i < pages.size(); i++) {
            final BasePage page = pages.get(i);
            TabHost.TabSpec spec = tabHost.newTabSpec(String.valueOf(i));
            spec.setIndicator(page.getTitle(), page.getIcon());
            // The content factory runs only when the tab's content is first needed, so container
            // stays null until then; refreshPages relies on this.
            spec.setContent(tag -> {
                ScrollView scroll = new ScrollView(activity);
                scroll.addView(page.createView());
                return scroll;
            });
            tabHost.addTab(spec);
            // A vertical tab strip (the Input page's) gives its tabs the width of their icon.
            if (tabHost.getTabWidget().getOrientation() == LinearLayout.VERTICAL) {
                // getChildTabViewAt(i) exists at this point because addTab has just added the
                // indicator for tab i.
                tabHost.getTabWidget().getChildTabViewAt(i).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
        // The listener is set only after every addTab, so the automatic selection of tab 0 during
        // the first addTab does not reach it. Tab 0 is activated explicitly below instead, with
        // isInitial true.
        tabHost.setOnTabChangedListener(tag -> {
            int position = tabHost.getCurrentTab();
            pages.get(position).onActivated(false, position);
        });
        // With no pages there is nothing to activate; otherwise the first page gets the initial
        // activation.
        if (!pages.isEmpty()) {
            pages.get(0).onActivated(true, 0);
        }
    }

    /** Refreshes every page whose view has been made. */
    public void refreshPages() {
        for (BasePage page : pages) {
            // A page whose tab has never been shown has no container and no refreshers, so it is
            // skipped; it refreshes on activation anyway.
            if (page.container != null) page.refresh();
        }
    }

    public void clearScreens() {
        tabHost.setCurrentTab(0);
        tabHost.clearAllTabs();
        // Pages must be added and commit run again before the tabs are used.
        pages.clear();
    }

    /** Writes the settings through before the app may be stopped. */
    public void onPause() {
        activity.getConfig().save(activity);
    }

    public View getView() {
        return tabHost;
    }

    /**
     * A settings page built from rows. A row may belong to a group (a ViewCallback), which shows
     * its rows only while its condition and its parent's hold. Rows added after
     * beginPremiumSection() are locked while the app is locked and the page's feature has no
     * active PremiumExpiry window; tapping a locked row opens the purchase prompt.
     */
    public static abstract class BasePage {

        /** A group of views that show and hide together. */
        public interface ViewCallback {
            void accept(View view);
        }

        public interface ChoiceListener {
            void onChanged(int newValue, int oldValue);
        }

        protected final BaseActivity activity;
        protected final Config config;
        /**
         * This stays null until createView runs, and refreshPages reads null as "view not built
         * yet".
         */
        protected LinearLayout container = null;
        /**
         * When the feature is null, refresh never locks this page's premium rows.
         */
        private final PremiumExpiry.PremiumFeature feature;

        /**
         * These three lists are rebuilt by each createView, so the bindings of an earlier view are
         * dropped with it.
         */
        private final ArrayList<Group> groups = new ArrayList<>();
        private final ArrayList<Runnable> refreshers = new ArrayList<>();
        private final ArrayList<RowLayout> premiumRows = new ArrayList<>();
        /**
         * addRow reads this only while groupingEnabled is set.
         */
        private Group currentGroup = null;
        private boolean groupingEnabled = false;
        private boolean premiumSection = false;
        /**
         * This is the nesting depth from beginIndent and endIndent, and each level moves later
         * rows 24dp to the right.
         */
        private int indent = 0;
        /** Set while widgets are set from the config, so their listeners write nothing back. */
        private boolean refreshing = false;

        public BasePage(BaseActivity activity, PremiumExpiry.PremiumFeature feature) {
            this.activity = activity;
            this.config = activity.getConfig();
            this.feature = feature;
        }

        public abstract String getTitle();

        public Drawable getIcon() {
            return null;
        }

        public View createView() {
            // These resets let createView be called again without old widgets still receiving
            // values or staying registered for locking.
            groups.clear();
            refreshers.clear();
            premiumRows.clear();
            currentGroup = null;
            groupingEnabled = false;
            premiumSection = false;
            indent = 0;
            container = new LinearLayout(activity);
            container.setOrientation(LinearLayout.VERTICAL);
            // Padding is 12dp on all sides; at density 3 that is 36px.
            int pad = dp(12);
            container.setPadding(pad, pad, pad, pad);
            return container;
        }

        /** Sets every row from the config, then the lock and the groups' visibility. */
        public void refresh() {
            // Setting a widget fires its change listener. With this flag up, the compound, radio,
            // spinner and picker listeners return early, so refresh never writes values back or
            // notifies the activity. Sliders instead filter on fromUser.
            refreshing = true;
            for (Runnable refresher : refreshers) refresher.run();
            refreshing = false;
            // The rows lock only while all three hold: the page has a feature, the app is locked,
            // and that feature has no active window. Once PremiumExpiry reports the window active,
            // the next refresh unlocks them.
            boolean locked = feature != null && AppState.isLocked() && !PremiumExpiry.isPremiumActive(activity, feature);
            for (RowLayout row : premiumRows) row.setLocked(locked);
            updateVisibility();
        }

        public void onActivated(boolean isInitial, int position) {
            // The page re-reads the config on every activation, so changes made on another tab or
            // by a preset show when this tab is selected.
            refresh();
        }

        protected void updateVisibility() {
            // A group shows only while each of its ancestors shows and its own condition holds,
            // and the result is applied to all of its views.
            for (Group group : groups) {
                boolean shown = group.isShown();
                for (View view : group.views) view.setVisibility(shown ? View.VISIBLE : View.GONE);
            }
        }

        /** Saves the config, hands it to the renderer and refreshes the page. */
        protected void applyChanges() {
            // Unlike changed, this does not check refreshing and runs a full refresh, so the
            // widgets, locks and visibility all follow the new config.
            activity.notifyConfigChanged(true);
            refresh();
        }

        /**
         * immediate is false while a slider is being dragged and true otherwise, and it goes
         * straight to notifyConfigChanged. Only visibility is updated here, because the widget
         * that changed already shows its value.
         */
        private void changed(boolean immediate) {
            if (refreshing) return;
            activity.notifyConfigChanged(immediate);
            updateVisibility();
        }

        private int dp(int value) {
            // This converts dp to pixels and rounds; 24dp at density 2.625 gives 63px.
            return Math.round(value * activity.getResources().getDisplayMetrics().density);
        }

        public int getLeftMargin() {
            // At indent 2 and density 2, the margin is 2 * 48 = 96px.
            return indent * dp(24);
        }

        public void beginIndent() {
            indent++;
        }

        public void endIndent() {
            indent--;
        }

        public void beginPremiumSection() {
            // There is no matching end call: every later row of this createView is a premium row
            // until the next createView resets the flag.
            premiumSection = true;
        }

        /** While grouping is on, rows added without a group join the group begun last. */
        public void setGroupingEnabled(boolean enabled) {
            groupingEnabled = enabled;
        }

        /** Starts a group shown while the condition holds (and its parent shows). */
        public ViewCallback beginGroup(BooleanCondition condition, ViewCallback parent) {
            // The new group also becomes currentGroup, which addRow uses while grouping is on.
            currentGroup = newGroup(condition, parent);
            return currentGroup;
        }

        private Group newGroup(BooleanCondition condition, ViewCallback parent) {
            // Because of the cast, parent must be null or a group made by this page; any other
            // ViewCallback throws ClassCastException.
            Group group = new Group((Group) parent, condition);
            groups.add(group);
            return group;
        }

        private void addRow(View view, ViewCallback group) {
            // Default params make the row full width. Views that already have params, such as the
            // separator and the spacers, keep their own height.
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            ((LinearLayout.LayoutParams) view.getLayoutParams()).leftMargin = getLeftMargin();
            container.addView(view);
            // A group passed explicitly wins; currentGroup applies only when none was given and
            // grouping is on.
            if (group == null && groupingEnabled) group = currentGroup;
            // Joining a group also sets the view's visibility at once from the group's current
            // state.
            if (group != null) group.accept(view);
        }

        /** A row holding the widgets; rows after beginPremiumSection() can be locked. */
        private RowLayout newRow(View... children) {
            RowLayout row = new RowLayout();
            for (View child : children) row.addView(child);
            // The row is only registered here; the lock itself is applied by refresh.
            if (premiumSection) premiumRows.add(row);
            return row;
        }

        private TextView label(String text) {
            TextView label = new TextView(activity);
            label.setText(text);
            label.setTextColor(AppState.themeColor());
            return label;
        }

        public void addSeparator() {
            View line = new View(activity);
            line.setBackgroundColor(0xFF808080);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1));
            // This makes a 1dp line with 8dp of space above and below it.
            params.topMargin = params.bottomMargin = dp(8);
            line.setLayoutParams(params);
            // Separators and spacers do not go through newRow, so they are never locked, and they
            // join a group only through grouping.
            addRow(line, null);
        }

        public void addSpacer() {
            View space = new View(activity);
            space.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(8)));
            addRow(space, null);
        }

        public void addSection() {
            View space = new View(activity);
            space.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(24)));
            addRow(space, null);
        }

        /**
         * This gives the same 24dp gap as addSection.
         */
        public void addPreviewSection() {
            addSection();
        }

        public ViewCallback addToggleGroup(Config.BoolValue value, String text) {
            return addSubToggleGroup(value, text, null);
        }

        /** A switch whose group shows while it is on and its parent group shows. */
        public ViewCallback addSubToggleGroup(Config.BoolValue value, String text, ViewCallback parent) {
            addToggle(value, text, parent);
            // The switch goes into parent, not into the group it controls. The group's condition
            // reads the BoolValue live, so flipping the switch shows or hides the group on the
            // next visibility update.
            return newGroup(() -> value.value, parent);
        }

        public void addToggle(Config.BoolValue value, String text, ViewCallback group) {
            addSwitch(value, text, group, null);
        }

        /** A switch whose changes also go to the listener; its group shows while it is on. */
        public ViewCallback addImageToggle(Config.BoolValue value, String text, WidgetBinder.BoolChangeListener listener) {
            addSwitch(value, text, null, listener);
            // This works like addToggleGroup, except that the extra listener also hears each
            // change.
            return newGroup(() -> value.value, null);
        }

        private void addSwitch(Config.BoolValue value, String text, ViewCallback group, WidgetBinder.BoolChangeListener listener) {
            SwitchCompat toggle = new SwitchCompat(activity);
            toggle.setText(text);
            toggle.setTextColor(AppState.themeColor());
            bindCompound(toggle, value, listener);
            addRow(newRow(toggle), group);
        }

        private void bindCompound(CompoundButton button, Config.BoolValue value, WidgetBinder.BoolChangeListener listener) {
            // This refresher runs on every refresh, and the setChecked it calls fires the listener
            // below, which returns early while refreshing.
            refreshers.add(() -> button.setChecked(value.value));
            button.setOnCheckedChangeListener((b, checked) -> {
                if (refreshing) return;
                // The order is: store the value, notify the activity and update visibility, then
                // call the extra listener with immediate true.
                value.value = checked;
                changed(true);
                if (listener != null) listener.onChanged(checked, true);
            });
        }

        public void addCheckbox(Config.BoolValue value, String text) {
            addGroupCheckbox(value, text, null);
        }

        public View addGroupCheckbox(Config.BoolValue value, String text, ViewCallback group) {
            CheckBox box = new CheckBox(activity);
            box.setText(text);
            box.setTextColor(AppState.themeColor());
            bindCompound(box, value, null);
            RowLayout row = newRow(box);
            addRow(row, group);
            // The whole row is returned rather than the checkbox.
            return row;
        }

        /** Binds a checkbox of a hand-built row; the page refreshes after each change. */
        public void bindCheckBox(CheckBox box, Config.BoolValue value, ViewCallback group) {
            // The listener refreshes the whole page after each change, so other rows and groups
            // follow this box. The box is not added to the container or registered as a premium
            // row; the caller owns its placement.
            bindCompound(box, value, (checked, immediate) -> refresh());
            if (group != null) group.accept(box);
        }

        public void addSlider(Config.FloatValue value, String text) {
            addGroupSlider(value, text, null);
        }

        /** A slider from 0 to 1, stored in hundredths. */
        public void addGroupSlider(Config.FloatValue value, String text, ViewCallback group) {
            SeekBar bar = new SeekBar(activity);
            bar.setMax(100);
            refreshers.add(() -> bar.setProgress(value.getValue()));
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Calls to setProgress from the refreshers arrive with fromUser false, so this
                    // check, not the refreshing flag, keeps refresh from writing back.
                    if (!fromUser) return;
                    value.setValue(progress);
                    // While the slider is being dragged, changes go out with immediate false.
                    changed(false);
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Releasing the slider always sends one immediate notification, even if the
                    // value did not change.
                    changed(true);
                }
            });
            RowLayout row = newRow(label(text), bar);
            addRow(row, group);
        }

        public void addChoice(Config.ConfigValue value, String text, String[] options) {
            addGroupChoice(value, text, options, null);
        }

        public void addGroupChoice(Config.ConfigValue value, String text, String[] options, ViewCallback group) {
            addChoiceWithListener(value, text, options, group, null);
        }

        /** One radio button per option; the stored value is the option's index. */
        public void addChoiceWithListener(Config.ConfigValue value, String text, String[] options, ViewCallback group, ChoiceListener listener) {
            RadioGroup radios = new RadioGroup(activity);
            for (int i = 0; i < options.length; i++) {
                RadioButton radio = new RadioButton(activity);
                // Each button gets a generated id because RadioGroup.check and the change listener
                // both work by id.
                radio.setId(View.generateViewId());
                radio.setText(options[i]);
                radio.setTextColor(AppState.themeColor());
                // The tag holds the option's index. The refresher finds a button by the boxed
                // value.value, and the listener reads the tag back; a value of 5 with three
                // options finds no button and clears the check.
                radio.setTag(i);
                radios.addView(radio);
            }
            refreshers.add(() -> {
                View checked = radios.findViewWithTag(value.value);
                if (checked != null) radios.check(checked.getId());
                else radios.clearCheck();
            });
            radios.setOnCheckedChangeListener((g, id) -> {
                // View.NO_ID arrives when the group is cleared, and it is ignored so that a
                // cleared group writes nothing.
                if (refreshing || id == View.NO_ID) return;
                int oldValue = value.value;
                value.value = (Integer) g.findViewById(id).getTag();
                // The choice listener runs before changed and gets the old value: moving from
                // option 0 to option 2 calls onChanged(2, 0).
                if (listener != null) listener.onChanged(value.value, oldValue);
                changed(true);
            });
            addRow(newRow(label(text), radios), group);
        }

        /** A drop-down list; the stored value is the option's index. */
        public void addSpinner(Config.ConfigValue value, String text, String[] options) {
            Spinner spinner = new Spinner(activity);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, options);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            refreshers.add(() -> spinner.setSelection(value.value));
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The equality check also drops selections the spinner reports for its current
                    // value, so they send no notification.
                    if (refreshing || position == value.value) return;
                    value.value = position;
                    changed(true);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Spinner rows take no explicit group, so they join one only through grouping.
            addRow(newRow(label(text), spinner), null);
        }

        /** A count from 1 to max. */
        public void addNumberPicker(Config.ConfigValue value, int max, String text, ViewCallback group) {
            NumberPicker picker = new NumberPicker(activity);
            picker.setMinValue(1);
            picker.setMaxValue(max);
            refreshers.add(() -> picker.setValue(value.value));
            picker.setOnValueChangedListener((p, oldValue, newValue) -> {
                if (refreshing) return;
                value.value = newValue;
                changed(true);
            });
            addRow(newRow(label(text), picker), group);
        }

        public void addColorPicker(Config.ConfigValue value, String text, ViewCallback group) {
            Button button = new Button(activity);
            // No group is passed because addRow puts the whole row into the group instead.
            bindButton(button, value, text, null);
            addRow(newRow(button), group);
        }

        /** The button shows the colour; tapping it opens the colour chooser. */
        public void bindButton(Button button, Config.ConfigValue value, String text, ViewCallback group) {
            button.setText(text);
            refreshers.add(() -> WidgetBinder.showColor(button, value.value));
            button.setOnClickListener(v -> WidgetBinder.chooseColor(activity, value, () -> {
                changed(true);
                // This refresh is what repaints the button, because the colour shown comes from
                // the refresher.
                refresh();
            }));
            if (group != null) group.accept(button);
        }

        /**
         * A button that sends the renderer the event numbered event. Unless it keeps the menu
         * open, the settings menu closes so that the simulation can be seen and touched.
         */
        public void addButton(String text, boolean keepMenuOpen, int event, ViewCallback group) {
            Button button = new Button(activity);
            button.setText(text);
            button.setOnClickListener(v -> {
                // The event is sent before the menu closes.
                activity.getNativeInterface().sendEvent(event);
                if (!keepMenuOpen) activity.exitSettings();
            });
            addRow(newRow(button), group);
        }

        private class Group implements ViewCallback {
            final Group parent;
            final BooleanCondition condition;
            final ArrayList<View> views = new ArrayList<>();

            Group(Group parent, BooleanCondition condition) {
                this.parent = parent;
                this.condition = condition;
            }

            boolean isShown() {
                // The check recurses up the parent chain, so a group under a hidden group stays
                // hidden whatever its own condition. A parent must exist before its child is made,
                // so the chain cannot loop.
                return (parent == null || parent.isShown()) && condition.check();
            }

            @Override
            public void accept(View view) {
                views.add(view);
                // Setting visibility as the view joins makes the row correct before the next
                // refresh.
                view.setVisibility(isShown() ? View.VISIBLE : View.GONE);
            }
        }

        /** A locked row takes every touch itself: its widgets are disabled and a tap offers the purchase. */
        private class RowLayout extends LinearLayout {
            private boolean locked = false;

            RowLayout() {
                super(activity);
                setOrientation(VERTICAL);
                setGravity(Gravity.CENTER_VERTICAL);
            }

            void setLocked(boolean locked) {
                this.locked = locked;
                // A locked row is drawn at half opacity.
                setAlpha(locked ? 0.5f : 1f);
                for (int i = 0; i < getChildCount(); i++) enableAll(getChildAt(i), !locked);
                // The row is clickable only while locked; unlocking removes the purchase listener
                // again.
                setOnClickListener(locked ? v -> AppDialogs.showPurchasePrompt(activity, null) : null);
                setClickable(locked);
            }

            /** A choice's radio buttons do not follow their group, so every view inside is set. */
            private void enableAll(View view, boolean enabled) {
                view.setEnabled(enabled);
                // The method recurses through nested ViewGroups, so widgets at any depth are
                // switched.
                if (!(view instanceof ViewGroup)) return;
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) enableAll(((ViewGroup) view).getChildAt(i), enabled);
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                // Intercepting every touch while locked sends taps to the row's own listener. A
                // disabled child that is still clickable would otherwise take the touch.
                return locked;
            }
        }
    }
}
