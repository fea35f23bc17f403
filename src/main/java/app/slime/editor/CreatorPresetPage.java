/*
 * Defines the preset slime creator as four wizard pages in flipper order: an energy slider, an
 * edge-behavior toggle, the color-mode card and a fluid-behavior choice. Defaults are loaded under
 * the name passed to the base constructor.
 */
package app.slime.editor;

import android.widget.LinearLayout;

import com.dradanex.BaseActivity;
import com.dradanex.R;
import com.dradanex.Setting;

import app.pages.WidgetBinder.ValueListener;

public class CreatorPresetPage extends WizardPage
{
    public CreatorPresetPage(BaseActivity host, LinearLayout parent, ValueListener valueListener, Runnable onDone) {
        super(host, parent, valueListener, onDone, "CreatorPresetSlime" );
    }

    @Override
    protected void buildView()
    {
        // The base buildView creates the flipper that every addPage call below needs as parent;
        // this method itself runs from inside the WizardPage constructor.
        super.buildView();

        EnergySliderCard.EnergySliderOption energySlider = new EnergySliderCard.EnergySliderOption();
        energySlider.key = Setting.VEL_LIFE_TIME;
        energySlider.title = "How long will the slime move?";
        energySlider.lowText = "Low energy";
        energySlider.lowIcon = R.drawable.ic_energy_low;
        energySlider.highText = "High energy";
        energySlider.highIcon = R.drawable.ic_energy_high;
        // The slider range is 0 to 0.95; tapping the low side sets 0.1 and tapping the high side
        // sets 0.85, stored in the setting as 10 and 85.
        energySlider.maxValue = 0.95f;
        energySlider.initialValue = 0.1f;
        energySlider.highDefault = 0.85f;
        addEnergySlider(energySlider);

        TwoChoiceCard.TwoChoiceOption borderOption = new TwoChoiceCard.TwoChoiceOption();
        borderOption.key = Setting.BORDER_MODE;
        borderOption.title = "How does the slime interact with the edge of the screen?";
        borderOption.labelA = "Collide";
        borderOption.labelB = "Pass through";
        borderOption.iconA = R.drawable.ic_undo;
        borderOption.iconB = R.drawable.ic_color;
        addToggle(borderOption);

        // Built directly rather than through a helper, because this card also needs the page's
        // value listener for its color buttons.
        addPage(new ColorOptionsCard(context, flipper, valueListener));

        ThreeChoiceCard.ThreeChoiceOption fluidType = new ThreeChoiceCard.ThreeChoiceOption();
        fluidType.key = Setting.FLUID_TYPE;
        fluidType.title = "Choose the behaviour of the slime.";
        fluidType.labelA = "Loose";
        fluidType.labelB = "Normal";
        fluidType.labelC = "Springy";
        fluidType.iconA = R.drawable.ic_wind2;
        fluidType.iconB = R.drawable.ic_wind1;
        fluidType.iconC = R.drawable.ic_wind3;
        addChoice(fluidType);
    }
}
