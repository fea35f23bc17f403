/*
 * Lets the user pick one of three cards and stores that card's integer value in one int setting.
 * The selected index ties the parts together: update derives it from the config, and a click
 * derives it from the tapped card. Both paths then redraw through updateVisuals and write the
 * matching value through saveChoice. Subclasses may use the two-argument constructor, call
 * bindOption themselves and override onSelectionChanged to react after a click.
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
 * A mutually-exclusive three-way choice card:
 *   - Card A — teal accent
 *   - Card B — yellow accent
 *   - Card C — purple accent
 *
 * Accent color and alpha are all managed automatically by updateVisuals() based
 * on the selected index. Callers only supply the setting, values, labels and icons.
 */
public class ThreeChoiceCard extends OptionCard {

    public static class ThreeChoiceOption {
        Setting key;  // single int enum setting

        String title;

        int valueA = 0;
        String   labelA;
        int      iconA;

        int valueB = 1;
        String   labelB;
        int      iconB;

        int valueC = 2;
        String   labelC;
        int      iconC;
    }

    protected ThreeChoiceOption option;
    /**
     * Stays 0 until the first update or click; 0 matches none of the cards, so updateVisuals would
     * dim all three.
     */
    protected int selected; // 1, 2, or 3

    protected MaterialCardView cardA, cardB, cardC;

    public ThreeChoiceCard(BaseActivity host, ViewGroup parent, ThreeChoiceOption option) {
        this(host, parent);
        bindOption(option);
    }

    @Override
    public void update() {
        // Any stored value other than valueB or valueC falls to card 1, and saveChoice then writes
        // valueA back. With the default values 0, 1 and 2, a stored 7 becomes 0.
        selected = currentValue() == option.valueB ? 2 : currentValue() == option.valueC ? 3 : 1;
        updateVisuals();
        saveChoice(false);
    }

    /**
     * Reads config directly, so setConfig must have run before update.
     */
    protected int currentValue() { return config.getIntVal(option.key).value; }

    /**
     * Bind this card to a ThreeChoiceOption.
     */
    public void bindOption(ThreeChoiceOption option) {
        this.option = option;

        TextView title = view.findViewById(R.id.choice_title_text);
        title.setText(option.title);

        TextView textA = view.findViewById(R.id.choice_item1_text);
        TextView textB = view.findViewById(R.id.choice_item2_text);
        TextView textC = view.findViewById(R.id.choice_item3_text);
        textA.setText(option.labelA);
        textB.setText(option.labelB);
        textC.setText(option.labelC);

        ImageView iconA = view.findViewById(R.id.choice_item1_icon);
        ImageView iconB = view.findViewById(R.id.choice_item2_icon);
        ImageView iconC = view.findViewById(R.id.choice_item3_icon);
        iconA.setImageResource(option.iconA);
        iconB.setImageResource(option.iconB);
        iconC.setImageResource(option.iconC);

        cardA = view.findViewById(R.id.choice_item1_card);
        cardB = view.findViewById(R.id.choice_item2_card);
        cardC = view.findViewById(R.id.choice_item3_card);

        // Cards are matched by identity, and any view that is neither cardB nor cardC counts as
        // card 1. The listener saves, redraws and then calls the hook, so subclasses see the new
        // value and visuals.
        View.OnClickListener listener = v -> {
            // determine index based on the explicit cardX variables
            if      (cardB == v) selected = 2;
            else if (cardC == v) selected = 3;
            else                                    selected = 1;
            saveChoice(true);
            updateVisuals();
            onSelectionChanged();
        };

        cardA.setOnClickListener(listener);
        cardB.setOnClickListener(listener);
        cardC.setOnClickListener(listener);
    }

    /** Override to react to selection changes (e.g. show/hide extra config rows). */
    protected void onSelectionChanged() {}

    protected void updateVisuals() {
        // 0 marks the selected card and 1 the others, so the selected card gets alpha 1 and its
        // full accent stroke, while the rest get alpha 0.5 and a transparent stroke.
        float a = (selected == 1 ? 0f : 1f);
        float b = (selected == 2 ? 0f : 1f); // 0 for selected, 1 for unselected
        float c = (selected == 3 ? 0f : 1f); // 0 for selected, 1 for unselected

        cardA.setAlpha(1f - 0.5f*a);
        cardB.setAlpha(1f - 0.5f*b);
        cardC.setAlpha(1f - 0.5f*c);

        int aStroke = blendColors(TEAL_COLOR, Color.TRANSPARENT, a);
        int bStroke = blendColors(YELLOW_COLOR, Color.TRANSPARENT, b);
        int cStroke = blendColors(PURPLE_COLOR, Color.TRANSPARENT, c);
        cardA.setStrokeColor(aStroke);
        cardB.setStrokeColor(bStroke);
        cardC.setStrokeColor(cStroke);
    }

    protected void saveChoice(boolean immediate) {
        int val = selected == 1 ? option.valueA : selected == 2 ? option.valueB : option.valueC;
        config.getIntVal(option.key).value = val;
        // immediate is true for clicks and false when update re-saves the loaded value.
        host.notifyConfigChanged(immediate);
    }

    public ThreeChoiceCard(BaseActivity host, ViewGroup parent) {
        super(host);
        // Inflated with attachToRoot false; WizardPage.addPage adds the view to its flipper.
        view = this.host.getLayoutInflater().inflate(R.layout.three_choice_card, parent, false);
    }
}
