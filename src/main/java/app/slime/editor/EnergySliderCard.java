/*
 * Shows a slider between a low card and a high card and keeps a float setting in step with it,
 * storing the slider value times 100 as an integer. Tapping either card moves the slider to a
 * preset value. Each slider change goes through onSliderChanged, which saves the value and redraws
 * both cards from the slider's position within its range. update loads the stored value back,
 * clamped to that range.
 */
package app.slime.editor;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.slider.Slider;
import com.dradanex.BaseActivity;
import com.dradanex.R;
import com.dradanex.Setting;

/**
 * An energy-level slider card with two sides:
 *   - Left  (low energy)  — tapping sets the slider to initialValue
 *   - Right (high energy) — tapping sets the slider to highDefault
 *
 * The accent color and alpha are interpolated along the slider's own range, so the
 * visual feedback is always derived from the slider value — not hardcoded per side.
 * The setting stores the slider value multiplied by 100.
 */
public class EnergySliderCard extends OptionCard {

    public static class EnergySliderOption
    {
        /**
         * The setting holds hundredths of the slider value; saveValue writes it and readValue
         * reads it.
         */
        Setting key;
        String title;
        String lowText;
        int lowIcon;
        String highText;
        int highIcon;
        float minValue = 0f;
        float initialValue = 0f;
        float maxValue = 1f;
        float highDefault = 1f;
    }

    private final EnergySliderOption option;
    private final MaterialCardView lowCard;
    private final MaterialCardView highCard;
    private final Slider slider;

    public EnergySliderCard(BaseActivity host, ViewGroup parent, EnergySliderOption option)
    {
        super(host);
        this.view = this.host.getLayoutInflater().inflate(R.layout.energy_slider_card, parent, false);
        this.option = option;

        // Set static label text
        TextView title = view.findViewById(R.id.choice_title_text);
        title.setText(option.title);

        TextView lowLabel = view.findViewById(R.id.low_text);
        TextView highLabel = view.findViewById(R.id.high_text);
        lowLabel.setText(option.lowText);
        highLabel.setText(option.highText);

        ImageView lowIcon = view.findViewById(R.id.low_icon);
        ImageView highIcon = view.findViewById(R.id.high_icon);
        lowIcon.setImageResource(option.lowIcon);
        highIcon.setImageResource(option.highIcon);

        lowCard = view.findViewById(R.id.low_card);
        highCard = view.findViewById(R.id.high_card);
        slider = view.findViewById(R.id.low_slider);

        slider.setValueFrom(option.minValue);
        slider.setValueTo(option.maxValue);
        // Set before the change listener is attached, so this starting value is not saved while
        // config is still unset.
        slider.setValue(option.initialValue);

        lowCard.setOnClickListener(this::onLowClicked);
        highCard.setOnClickListener(this::onHighClicked);
        slider.addOnChangeListener(this::onSliderChanged);

        applyFraction(currentFraction());
    }

    // -----------------------------------------------------------------------
    // Fraction helper — position along the slider range mapped to [0, 1]
    // -----------------------------------------------------------------------

    private float currentFraction()
    {
        // Requires maxValue to be greater than minValue. Example: a range of 0 to 0.95 with a
        // value of 0.1 gives about 0.105.
        return (slider.getValue() - option.minValue) / (option.maxValue - option.minValue);
    }

    // -----------------------------------------------------------------------
    // Click handlers
    // -----------------------------------------------------------------------

    private void onLowClicked(View v)
    {
        slider.setValue(option.initialValue);
        // A tap asks for an immediate config notification, while saves made through
        // onSliderChanged pass false.
        host.notifyConfigChanged(true);
    }

    private void onHighClicked(View v)
    {
        slider.setValue(option.highDefault);
        host.notifyConfigChanged(true);
    }

    private void onSliderChanged(Slider s, float value, boolean fromUser)
    {
        // fromUser is not checked, so changes made by code are saved the same way as drags.
        saveValue(false);
        applyFraction(currentFraction());
    }

    // -----------------------------------------------------------------------
    // Visuals
    // -----------------------------------------------------------------------

    private void applyFraction(float t)
    {
        // At t 0 the low card is opaque with a teal stroke, and the high card is half transparent
        // with no stroke. At t 1 this reverses, with a purple stroke on the high card. At t 0.5
        // both cards have alpha 0.75 and half-faded strokes.
        float lowAlpha = 1f - (0.5f * t);
        float highAlpha = 0.5f + (0.5f * t);

        int lowStroke = OptionCard.blendColors(TEAL_COLOR, Color.TRANSPARENT, t);
        int highStroke = OptionCard.blendColors(Color.TRANSPARENT, PURPLE_COLOR, t);

        lowCard.setAlpha(lowAlpha);
        highCard.setAlpha(highAlpha);

        lowCard.setStrokeColor(lowStroke);
        highCard.setStrokeColor(highStroke);
    }

    // -----------------------------------------------------------------------
    // Config read/write
    // -----------------------------------------------------------------------

    private void saveValue(boolean immediate)
    {
        config.getFloatVal(option.key).setValue(toStoredValue(slider.getValue()));
        host.notifyConfigChanged(immediate);
    }

    @Override
    public void update()
    {
        slider.setValue(readValue());
    }

    /**
     * The cast truncates toward zero, so 0.857 becomes 85.
     */
    int toStoredValue(float v) { return (int)(v*100); }

    float readValue() {
        // Divides by 100 and clamps into the slider's range, because the slider rejects values
        // outside valueFrom to valueTo. With a max of 0.95, a stored 120 reads as 0.95.
        return Math.max(Math.min(config.getFloatVal(option.key).getValue() / 100.f, option.maxValue), option.minValue);
    }
}
