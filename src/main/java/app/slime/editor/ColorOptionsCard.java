/*
 * Builds a three-way color-mode card with two extra sections in its content area. The middle
 * choice shows color rows, each with a checkbox and a color button, plus a background-color
 * button; the third choice shows two palette sliders. Every config-bound widget is wrapped in a
 * binder kept in one list: setConfig attaches all of them, and update refreshes them after the
 * base class has worked out the selected index. Checkbox changes come back through onChanged, and
 * each update or click sets which section is visible from the selected index.
 */
package app.slime.editor;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.slider.Slider;
import com.dradanex.BaseActivity;
import com.dradanex.Config;
import com.dradanex.R;
import com.dradanex.Setting;

import app.pages.WidgetBinder;
import app.pages.WidgetBinder.ButtonBinder;
import app.pages.WidgetBinder.CheckBoxBinder;
import app.pages.WidgetBinder.ConfigBinder;
import app.pages.WidgetBinder.SliderBinder;

import java.util.ArrayList;

/**
 * A three-way color-selection choice card + a conditional color-config section.
 *
 * Card A — Random (no extra config)
 * Card B — Select colors (three CheckBox+Button color rows and a background color button)
 * Card C — Magic (palette sliders)
 *
 * Only the section of the selected card is visible.
 */
public class ColorOptionsCard extends ThreeChoiceCard implements WidgetBinder.BoolChangeListener
{
    /**
     * setConfig attaches and update refreshes only the binders in this list, so a widget bound
     * without being added here never sees the config.
     */
    private final ArrayList<ConfigBinder> binders = new ArrayList<>();

    private final Setting[]    activeColors = {
        Setting.DCOLOR_ACTIVE0,
        Setting.DCOLOR_ACTIVE1,
        Setting.DCOLOR_ACTIVE2
    };
    private final Setting[]    colors       = {Setting.DCOLOR0, Setting.DCOLOR1, Setting.DCOLOR2};

    private final CheckBox[] checkBoxes   = new CheckBox[3];
    private final Button[]   colorButtons = new Button[3];

    private final LinearLayout choiceLayout;
    private final LinearLayout sliderLayout;

    public ColorOptionsCard(BaseActivity host, ViewGroup parent, WidgetBinder.ValueListener valueListener)
    {
        super(host, parent);

        ThreeChoiceOption option = new ThreeChoiceOption();
        option.key = Setting.COLOR_OPTION;
        option.title = "Choose slime colors";

        // Display labels
        option.labelA = "Random";
        option.labelB = "Select";
        option.labelC = "Magic";

        // Stored setting values for each card
        option.valueA = 0;
        // ThreeChoiceCard.update picks index 2 only for a stored 2 and index 3 only for a stored
        // 5. Any other stored value, such as 1 or 4, selects Random and is written back as 0.
        option.valueB = 2;
        option.valueC = 5;

        // Per-card icons
        option.iconA = R.drawable.ic_undo;
        option.iconB = R.drawable.ic_color;
        option.iconC = R.drawable.ic_color;

        // Must run after super has inflated the view, since bindOption looks up the title, labels,
        // icons and cards inside it.
        bindOption(option);

        // ---- Content area below the three buttons ----
        ViewGroup content = view.findViewById(R.id.choice_content);

        // Choice (color-selection) layout
        choiceLayout = new LinearLayout(this.host);
        choiceLayout.setOrientation(LinearLayout.VERTICAL);
        choiceLayout.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(choiceLayout);

        // Color rows
        for (int i = 0; i < 3; i++) {
            View row = this.host.getLayoutInflater().inflate(R.layout.color_row, choiceLayout, false);
            checkBoxes[i] = row.findViewById(R.id.checkbox);
            colorButtons[i] = row.findViewById(R.id.color);
            choiceLayout.addView(row);

            colorButtons[i].setText(this.host.getString(R.string.colorN, i + 1));
            colorButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

            // The checkbox binder reports to this card rather than to the page listener, so
            // toggling a color re-runs updateColorViews; the color buttons report to the page's
            // value listener instead.
            binders.add(new CheckBoxBinder(checkBoxes[i], activeColors[i], this.host, this));
            binders.add(new ButtonBinder(colorButtons[i], colors[i], this.host, valueListener));
        }

        // Background color row
        Button btn = (Button) this.host.getLayoutInflater().inflate(R.layout.option_button, choiceLayout, false);
        choiceLayout.addView(btn);
        btn.setText(R.string.background_color);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        binders.add(new ButtonBinder(btn, Setting.BACKGROUND_COLOR, this.host, valueListener));

        // ---- Slider rows bound directly ----
        sliderLayout = new LinearLayout(this.host);
        sliderLayout.setOrientation(LinearLayout.VERTICAL);
        sliderLayout.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(sliderLayout);

        // Row: G
        View sliderGRow = this.host.getLayoutInflater().inflate(R.layout.slider_row, sliderLayout, false);
        Slider sliderG = sliderGRow.findViewById(R.id.slider);
        binders.add(new SliderBinder(sliderG, Setting.MAGIC_PALETTE_G, this.host));
        TextView sliderGLabel = sliderGRow.findViewById(R.id.label);
        sliderGLabel.setText(R.string.magic_saturation);
        sliderLayout.addView(sliderGRow);

        // Row: B
        View sliderBRow = this.host.getLayoutInflater().inflate(R.layout.slider_row, sliderLayout, false);
        Slider sliderB = sliderBRow.findViewById(R.id.slider);
        binders.add(new SliderBinder(sliderB, Setting.MAGIC_PALETTE_B, this.host));
        TextView sliderBLabel = sliderBRow.findViewById(R.id.label);
        sliderBLabel.setText(R.string.magic_brightness);
        sliderLayout.addView(sliderBRow);

        // Initial visibility
        updateLayoutVisibility();
    }

    /**
     * Enables each color checkbox unless it is the only active one, and shows
     * a color button only for active colors.
     */
    private void updateColorViews(CheckBox[] checkBoxes, Button[] colorButtons,
                                  Setting[] activeColors, Setting[] colors)
    {
        // Counts the active colors first so the second loop can tell whether a checked box is the
        // last one. Example: flags true, false, false give a count of 1, so checkbox 0 is disabled
        // and boxes 1 and 2 stay enabled; button 0 shows, while buttons 1 and 2 become INVISIBLE
        // and keep their row space.
        int activeCount = 0;
        for (int i = 0; i < checkBoxes.length; i++) {
            if (config.getBoolVal(activeColors[i]).value) activeCount++;
        }

        for (int i = 0; i < checkBoxes.length; i++) {
            boolean active = config.getBoolVal(activeColors[i]).value;
            // Disabling the only checked box stops the user from clearing all three colors; with
            // two or more active colors, every box stays enabled.
            checkBoxes[i].setEnabled(!(activeCount == 1 && active));
            colorButtons[i].setVisibility(active ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void updateLayoutVisibility()
    {
        // Index 2 is the Select card and index 3 is Magic; Random (1) and the initial 0 hide both
        // sections.
        choiceLayout.setVisibility(selected == 2 ? View.VISIBLE : View.GONE);
        sliderLayout.setVisibility(selected == 3 ? View.VISIBLE : View.GONE);
    }

    // WidgetBinder.BoolChangeListener — called by CheckBoxBinder when any active-color
    // checkbox changes.  Just re-runs the generic color-row update.
    @Override
    public void onChanged(boolean state, boolean immediate)
    {
        // state and immediate are ignored; the rows are recomputed from all three config flags.
        updateColorViews(checkBoxes, colorButtons, activeColors, colors);
    }

    @Override
    public void update()
    {
        // super.update must come first, because it works out selected from the config and writes
        // the normalized choice back, and updateLayoutVisibility reads selected afterwards.
        super.update();
        for (ConfigBinder b : binders) {
            b.refresh();
        }
        updateColorViews(checkBoxes, colorButtons, activeColors, colors);
        updateLayoutVisibility();

    }

    @Override
    public void setConfig(Config config)
    {
        // Binders share the config the base class reads, and this must happen before update, which
        // reads through both.
        super.setConfig(config);
        for (ConfigBinder b : binders) {
            b.attach(config);
        }
    }

    @Override
    protected void onSelectionChanged()
    {
        // Runs after the base class has saved and redrawn the tapped choice, so the sections
        // switch to match it.
        super.onSelectionChanged();
        updateLayoutVisibility();
    }
}
