/*
 * Follows the same pattern as the three-way card with two options. A boolean records whether the
 * first card is picked; update sets it from the int setting and a click sets it from the tapped
 * card. Both paths then redraw and write the matching value back, and onSelectionChanged runs
 * after each click for subclasses to hook.
 */
package app.slime.editor;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.dradanex.BaseActivity;
import com.dradanex.R;
import com.dradanex.Setting;

/**
 * A mutually-exclusive two-way choice card:
 *   - Option A — Teal accent
 *   - Option B — Purple accent
 * The selected card is fully opaque, the other one half transparent.
 *
 * Accent color and alpha are managed automatically by {@link #updateVisuals()}.
 * Use {@link #bindOption} to configure labels, icons, and the config setting.
 */
public class TwoChoiceCard extends OptionCard {

    public static class TwoChoiceOption {
        Setting key;

        String title;

        int valueA = 0;
        String   labelA;
        int      iconA;

        int valueB = 1;
        String   labelB;
        int      iconB;
    }

    protected TwoChoiceOption option;
    /**
     * Defaults to true, so until update runs the first card counts as selected.
     */
    protected boolean selectedA = true; // false = option B selected

    protected MaterialCardView cardA, cardB;

    public TwoChoiceCard(BaseActivity host, ViewGroup parent, TwoChoiceOption option) {
        this(host, parent);
        bindOption(option);
    }

    @Override
    public void update() {
        // Only valueB selects the second card. Any other stored value, including an unknown one,
        // selects the first card and is rewritten as valueA by saveChoice.
        selectedA = currentValue() != option.valueB;
        updateVisuals();
        saveChoice(false);
    }

    protected int currentValue() { return config.getIntVal(option.key).value; }

    /**
     * Bind this card to a TwoChoiceOption.
     */
    public void bindOption(TwoChoiceOption option) {
        this.option = option;

        TextView title = view.findViewById(R.id.choice_title_text);
        title.setText(option.title);

        TextView textA = view.findViewById(R.id.choice_item1_text);
        TextView textB = view.findViewById(R.id.choice_item2_text);
        textA.setText(option.labelA);
        textB.setText(option.labelB);

        ImageView iconA = view.findViewById(R.id.choice_item1_icon);
        ImageView iconB = view.findViewById(R.id.choice_item2_icon);
        iconA.setImageResource(option.iconA);
        iconB.setImageResource(option.iconB);

        cardA = view.findViewById(R.id.choice_item1_card);
        cardB = view.findViewById(R.id.choice_item2_card);

        View.OnClickListener listener = v -> {
            // Comparing only against cardA means any other view that triggers this listener
            // selects option B.
            selectedA = (cardA == v);
            saveChoice(true);
            updateVisuals();
            onSelectionChanged();
        };

        cardA.setOnClickListener(listener);
        cardB.setOnClickListener(listener);
    }

    protected void onSelectionChanged() {}

    protected void updateVisuals() {
        // When a is 0, card A is opaque with a teal stroke and card B is half transparent with no
        // stroke. When a is 1, the alphas swap and card B gets the purple stroke.
        float a = selectedA ? 0f : 1f; // 0 if selected, 1 if not

        cardA.setAlpha(1f - 0.5f*a);
        cardB.setAlpha(0.5f + 0.5f*a);

        int aStroke = blendColors(TEAL_COLOR, Color.TRANSPARENT, a);
        int bStroke = blendColors(Color.TRANSPARENT, PURPLE_COLOR, a);
        cardA.setStrokeColor(aStroke);
        cardB.setStrokeColor(bStroke);
    }

    protected void saveChoice(boolean immediate) {
        int val = selectedA ? option.valueA : option.valueB;
        config.getIntVal(option.key).value = val;
        // Passes true on clicks and false when update writes back the loaded value.
        host.notifyConfigChanged(immediate);
    }

    public TwoChoiceCard(BaseActivity host, ViewGroup parent) {
        super(host);
        view = this.host.getLayoutInflater().inflate(R.layout.two_choice_card, parent, false);
    }
}
