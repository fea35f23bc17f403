/*
 * Builds the effects tab from config values. Edge and scatter come first, then, after
 * beginPremiumSection: motion blur, multi-image, mirroring, 3D shading, glow with shadow and light
 * source subgroups, and detail texture. Each effect is a toggle group whose ViewCallback is passed
 * to the rows that belong to it. Nested groups take their parent's callback, and shading rows
 * split into two groups keyed to SHADING_MODE values 0 and 1. updateVisibility hides the two
 * coloring checkbox rows, kept as fields, when COLOR_OPTION is 4 or more.
 */
package app.pages;

import android.view.View;

import com.dradanex.BaseActivity;
import com.dradanex.PremiumExpiry;
import com.dradanex.R;
import com.dradanex.Setting;

// Effects: post-processing and lighting.
public class SettingsScreen extends TabScreenManager.BasePage {
    /**
     * Set from addGroupCheckbox in createView so updateVisibility can hide them. Both are null
     * until createView has run.
     */
    private View multiImageColoringRow = null;
    private View mirrorColoringRow = null;

    public SettingsScreen(BaseActivity activity) {
        // This page passes EFFECTS as its premium feature, while the input pages pass null.
        super(activity, PremiumExpiry.PremiumFeature.EFFECTS);
    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.title_page_tab_settings);
    }

    // Coloring rows do not apply to the higher color options.
    @Override
    protected void updateVisibility() {
        super.updateVisibility();
        if (config.getInt(Setting.COLOR_OPTION) >= 4) {
            multiImageColoringRow.setVisibility(View.GONE);
            mirrorColoringRow.setVisibility(View.GONE);
        }
    }

    @Override
    public View createView() {
        super.createView();

        // Edge and scatter.
        ViewCallback edge = addToggleGroup(config.getBoolVal(Setting.PE_EDGE),
                activity.getString(R.string.pref_input_push_edge_name));
        // Each row added with the edge callback belongs to the edge toggle group.
        addGroupSlider(config.getFloatVal(Setting.PE_EDGE_INTENSITY),
                activity.getString(R.string.pref_name_general_intensity), edge);
        addSeparator();

        ViewCallback scatter = addToggleGroup(config.getBoolVal(Setting.PE_SCATTER),
                activity.getString(R.string.pref_input_push_scatter_name));
        addGroupSlider(config.getFloatVal(Setting.PE_SCATTER_INTENSITY),
                activity.getString(R.string.pref_name_general_intensity), scatter);
        addGroupChoice(config.getIntVal(Setting.PE_SCATTER_TYPE),
                activity.getString(R.string.pref_input_push_scatter_type_name),
                activity.getResources().getStringArray(R.array.pref_fluid_push_scatter_type_array),
                scatter);
        addSeparator();
        // Edge and scatter are added before this call, and every remaining group comes after it.
        beginPremiumSection();

        // Motion blur and multi-image.
        ViewCallback motionBlur = addToggleGroup(config.getBoolVal(Setting.PE_MOTION_BLUR),
                activity.getString(R.string.pref_input_push_motion_blur_name));
        addGroupSlider(config.getFloatVal(Setting.PE_MOTION_BLUR_INTENSITY),
                activity.getString(R.string.pref_name_general_intensity), motionBlur);
        addSeparator();

        ViewCallback multiImage = addToggleGroup(config.getBoolVal(Setting.PE_MULTIIMAGE),
                activity.getString(R.string.pref_input_push_multi_image_name));
        addGroupSlider(config.getFloatVal(Setting.PE_MULTIIMAGE_INTENSITY),
                activity.getString(R.string.pref_name_general_intensity), multiImage);
        // The returned row is kept so updateVisibility can hide it.
        multiImageColoringRow =
                addGroupCheckbox(config.getBoolVal(Setting.PE_MULTIIMAGE_COLORING),
                        activity.getString(R.string.pref_multi_image_coloring_name),
                        multiImage);
        addSeparator();

        // Mirroring.
        ViewCallback mirror = addToggleGroup(config.getBoolVal(Setting.PE_MIRROR),
                activity.getString(R.string.pref_input_push_mirror_name));
        addGroupChoice(config.getIntVal(Setting.PE_MIRROR_TYPE),
                activity.getString(R.string.pref_input_push_mirror_type_name),
                activity.getResources().getStringArray(R.array.pref_mirror_type_array),
                mirror);
        // Uses the same label string as the multi-image coloring row but stores
        // PE_MIRROR_COLORING. The row is kept for updateVisibility.
        mirrorColoringRow =
                addGroupCheckbox(config.getBoolVal(Setting.PE_MIRROR_COLORING),
                        activity.getString(R.string.pref_multi_image_coloring_name), mirror);
        addSeparator();

        // 3D shading.
        ViewCallback shading = addToggleGroup(config.getBoolVal(Setting.SHADING_ENABLED),
                activity.getString(R.string.pref_shading_enabled_name));
        addGroupChoice(config.getIntVal(Setting.SHADING_MODE), activity.getString(R.string.pref_shading_mode_name),
                activity.getResources().getStringArray(R.array.pref_shading_mode_array),
                shading);
        // A group nested under shading, keyed to SHADING_MODE option 0, that holds only the basic
        // intensity slider. It reads the same SHADING_MODE value that the choice row above edits.
        ViewCallback shadingBasic = beginGroup(
                new TabScreenManager.IntOptionCondition(config.getIntVal(Setting.SHADING_MODE), 0), shading);
        // Each beginIndent is matched by an endIndent before the next group starts, so indentation
        // does not leak into later rows.
        beginIndent();
        addGroupSlider(config.getFloatVal(Setting.SHADING_BASIC_INTENSITY),
                activity.getString(R.string.pref_name_general_intensity), shadingBasic);
        endIndent();
        // The option 1 counterpart, holding bumpiness, fluid brightness, specular, specular power
        // and the spec-only-glow checkbox.
        ViewCallback shadingAdvanced = beginGroup(
                new TabScreenManager.IntOptionCondition(config.getIntVal(Setting.SHADING_MODE), 1), shading);
        beginIndent();
        addGroupSlider(config.getFloatVal(Setting.SHADING_BUMPINESS),
                activity.getString(R.string.pref_name_general_intensity), shadingAdvanced);
        addGroupSlider(config.getFloatVal(Setting.SHADING_FLUID_BRIGHTNESS),
                activity.getString(R.string.pref_shading_fluid_brightness_name), shadingAdvanced);
        addGroupSlider(config.getFloatVal(Setting.SHADING_SPECULAR),
                activity.getString(R.string.pref_shading_specular_name), shadingAdvanced);
        addGroupSlider(config.getFloatVal(Setting.SHADING_SPEC_POWER),
                activity.getString(R.string.pref_shading_specular_power_name), shadingAdvanced);
        addGroupCheckbox(config.getBoolVal(Setting.SHADING_SPEC_ONLY_GLOW),
                activity.getString(R.string.pref_shading_spec_only_glow_name), shadingAdvanced);
        endIndent();
        addSeparator();

        // Glow, shadow and light source.
        ViewCallback glow = addToggleGroup(config.getBoolVal(Setting.GLOW),
                activity.getString(R.string.pref_glow_enable));

        addGroupSlider(config.getFloatVal(Setting.GLOW_LEVEL_STRENGTH0),
                activity.getString(R.string.pref_glow_level_strength0), glow);
        addGroupSlider(config.getFloatVal(Setting.GLOW_LEVEL_STRENGTH1),
                activity.getString(R.string.pref_glow_level_strength1), glow);
        addGroupSlider(config.getFloatVal(Setting.GLOW_LEVEL_STRENGTH2),
                activity.getString(R.string.pref_glow_level_strength2), glow);
        addGroupSlider(config.getFloatVal(Setting.GLOW_THRESHOLD),
                activity.getString(R.string.pref_shading_glow_threshold_name), glow);

        // Passing glow as the parent nests the shadow toggle under the glow toggle. Its four rows
        // use the shadow callback.
        ViewCallback shadow = addSubToggleGroup(config.getBoolVal(Setting.SHADOW_SOURCE),
                activity.getString(R.string.pref_shadow_source_name), glow);
        beginIndent();
        addGroupSlider(config.getFloatVal(Setting.SHADOW_INTENSITY),
                activity.getString(R.string.pref_name_general_intensity), shadow);
        addGroupSlider(config.getFloatVal(Setting.SHADOW_FALLOFF_LENGTH),
                activity.getString(R.string.pref_shadow_falloff_length_name), shadow);
        addGroupCheckbox(config.getBoolVal(Setting.SHADOW_SELF),
                activity.getString(R.string.pref_shadow_self_name), shadow);
        addGroupCheckbox(config.getBoolVal(Setting.SHADOW_INVERSE),
                activity.getString(R.string.pref_shadow_inverse_name), shadow);
        endIndent();

        // Light source is nested under glow like shadow, with intensity, radius and colour
        // attached to its own callback.
        ViewCallback lightSource = addSubToggleGroup(config.getBoolVal(Setting.LIGHT_SOURCE),
                activity.getString(R.string.pref_light_source_enable), glow);
        beginIndent();
        addGroupSlider(config.getFloatVal(Setting.LIGHT_INTENSITY),
                activity.getString(R.string.pref_name_general_intensity), lightSource);
        addGroupSlider(config.getFloatVal(Setting.LIGHT_RADIUS),
                activity.getString(R.string.pref_input_push_size_name), lightSource);
        addColorPicker(config.getIntVal(Setting.LIGHT_COLOR),
                activity.getString(R.string.pref_gen_color_name), lightSource);
        endIndent();

        // Both placement buttons and the position and speed sliders after them are attached to
        // glow itself, not to the light source subgroup.
        addButton(activity.getString(R.string.pref_light_source_placement_manual), false, 5, glow);
        addButton(activity.getString(R.string.pref_light_source_placement_automatic), true, 2, glow);
        beginIndent();
        addGroupSlider(config.getFloatVal(Setting.LIGHT_SOURCE_POSX),
                activity.getString(R.string.pref_light_source_pos_x_name), glow);
        addGroupSlider(config.getFloatVal(Setting.LIGHT_SOURCE_POSY),
                activity.getString(R.string.pref_light_source_pos_y_name), glow);
        addGroupSlider(config.getFloatVal(Setting.LIGHT_SOURCE_SPEED),
                activity.getString(R.string.pref_name_general_force), glow);
        endIndent();
        addSeparator();

        // Detail texture.
        ViewCallback detail = addToggleGroup(config.getBoolVal(Setting.USE_DETAIL_TEXTURE),
                activity.getString(R.string.pref_detail_texture_name));
        addGroupChoice(config.getIntVal(Setting.DETAIL_TEXTURE),
                activity.getString(R.string.pref_detail_texture_list_name),
                activity.getResources().getStringArray(R.array.pref_detail_texture_array),
                detail);
        // Detail texture closes the page, with the texture choice and UV scale tied to the detail
        // toggle.
        addGroupSlider(config.getFloatVal(Setting.DETAIL_UV_SCALE),
                activity.getString(R.string.pref_detail_uv_scale_name), detail);

        // Called after every row exists, so it covers the whole page.
        refresh();
        return container;
    }
}
