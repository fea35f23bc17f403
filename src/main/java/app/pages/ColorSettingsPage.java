/*
 * Builds the color settings tab from BasePage helpers. A spinner on COLOR_OPTION chooses the
 * coloring method, and groups bound to values 0, 1, 2, 4 and 5 show the matching controls; shared
 * color options, a preview, and a user image section with choose, example-grid, fit, mode and
 * rotate controls follow. Image loads run through pickUserImage into AppUtils.pickImage, which
 * calls back onImageLoadResult to refresh the view and mark the image as changed. refresh re-syncs
 * enabled states and visibility, but only once createView has set initialized, because the view
 * fields it touches are assigned there.
 */
package app.pages;

import static com.dradanex.Setting.*;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.pages.TabScreenManager.BasePage;
import app.pages.TabScreenManager.BooleanCondition;
import app.pages.TabScreenManager.IntOptionCondition;

import com.dradanex.AppDialogs;
import com.dradanex.AppState;
import com.dradanex.AppUtils;
import com.dradanex.BaseActivity;
import com.dradanex.Config;
import com.dradanex.ImagePickerMode;
import com.dradanex.PremiumExpiry;
import com.dradanex.R;
import com.dradanex.Setting;
import com.dradanex.GUI.ImageGridDialog.ImageGridDialog;

/**
 * Receives the index picked in the example image grid through onItemClick.
 */
public class ColorSettingsPage extends BasePage implements ImageGridDialog.ImageGridDialogListener {
    /**
     * These view references are assigned only in createView and stay null until then.
     */
    private ImageButton userImageButton = null;
    private TextView userImageLabel = null;
    private AlertDialog imageDialog = null;
    /**
     * The last thumbnail shown, compared by reference so the same bitmap is not set on the button
     * twice.
     */
    private Bitmap lastUserImage = null;
    private Button rotateLeftButton = null;
    private Button rotateRightButton = null;
    private Button chooseImageButton = null;
    private Button showImageDialogButton = null;

    public ColorSettingsPage(BaseActivity activity) {
        // Ties the page to the COLORS premium feature in BasePage.
        super(activity, PremiumExpiry.PremiumFeature.COLORS);
    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.colorSettings);
    }

    private void onImageLoadResult(boolean success) {
        // Loading ends either way; a failure also shows an error message.
        activity.setLoading(false);
        // On success the refresh shows the new thumbnail; the change mark comes after it.
        if(success) {
            refresh();
            config.markJustChangedUserImage();
        } else {
            AppDialogs.showMessage(activity, activity.getString(R.string.loadImageErrorTitle), activity.getString(R.string.loadImageErrorMessage));
        }
    }

    private void refreshUserImage() {
        Bitmap activeImage = config.UImage.getImageThumbnail();
        // A null thumbnail leaves whatever image the button already shows.
        if(activeImage != null && activeImage != lastUserImage) {
            userImageButton.setImageBitmap(activeImage);
            lastUserImage = activeImage;
        }
    }

    private void pickUserImage() {
        // Passes the shared config and a method reference so the load result comes back to
        // onImageLoadResult.
        AppUtils.pickImage(activity, config, this::onImageLoadResult);
    }

    private void onImageToggled(boolean newValue, boolean apply) {
        // The image loads only when the change is being applied and the toggle moves to on.
        if(apply && newValue) {
            pickUserImage();
        }
    }

    private void onScreenFitChanged(int newValue, int oldValue) {
        // Reselecting the current fit mode does not mark the image as changed.
        if (newValue != oldValue) {
            config.markJustChangedUserImage();
        }
    }

    /**
     * The counts size the arrays below and must not exceed the number of consecutive Setting
     * constants that start at each first key.
     */
    final int colorCount = 6;
    final int dualColorCount = 3;
    final Setting activeColorKey = COLOR_ACTIVE0;
    final Setting colorKey = COLOR0;
    final Setting dualActiveColorKey = DCOLOR_ACTIVE0;
    final Setting dualColorKey = DCOLOR0;
    CheckBox[] colorCheckBoxes = new CheckBox[colorCount];
    Button[] colorButtons = new Button[colorCount];
    CheckBox[] dualCheckBoxes = new CheckBox[dualColorCount];
    Button[] dualButtons = new Button[dualColorCount];

    /**
     * Inflates one row per array slot, each with an active checkbox and a color button, and stores
     * both views in the arrays for updateColorRows. Slot i uses the constants at
     * activeKey.ordinal() + i and colorKey.ordinal() + i; for example, i = 2 on the color table
     * reads the third active flag and third color, and is labeled with index 3.
     */
    private void addColorRows(CheckBox[] checkboxes, Button[] buttons, Setting activeKey, Setting colorKey, ViewCallback callback) {
        for(int i = 0; i < checkboxes.length; i++) {
            View row = activity.getLayoutInflater().inflate(R.layout.color_checkbox, container, false);
            checkboxes[i] = row.findViewById(R.id.Active);
            buttons[i] = row.findViewById(R.id.ColorButton);

            // Only the checkbox is shifted, and only when the page has a positive left margin.
            if(getLeftMargin() > 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)checkboxes[i].getLayoutParams();
                params.leftMargin = getLeftMargin();
                checkboxes[i].setLayoutParams(params);
            }

            container.addView(row);

            // The settings of each row follow the first key in declaration order
            bindCheckBox(checkboxes[i], config.getBoolVal(Setting.ALL_VALUES[activeKey.ordinal() + i]), null);
            bindButton(buttons[i], config.getIntVal(Setting.ALL_VALUES[colorKey.ordinal() + i]), activity.getString(R.string.colorIndex, i + 1), null);
            // Handing the row to the callback puts it under that group's visibility.
            if(callback != null) callback.accept(row);
        }
    }

    /**
     * Builds the nine-button multi-color grid: the grid part is handed to a sub-toggle group on
     * MULTI_COLOR_DOUBLE, and the whole row is handed to the outer callback.
     */
    private void addMultiColorRows(ViewCallback callback) {
        ViewCallback toggleGroup = addSubToggleGroup(config.getBoolVal(MULTI_COLOR_DOUBLE), activity.getString(R.string.doubleMultiColor), callback);
        View row = activity.getLayoutInflater().inflate(R.layout.multi_color_row, container, false);
        toggleGroup.accept(row.findViewById(R.id.gridRow));

        if(getLeftMargin() > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)row.getLayoutParams();
            params.leftMargin = getLeftMargin();
            row.setLayoutParams(params);
        }

        // Slot 0 is labeled transparent; slots 1 to 8 use their own labels.
        bindButton(row.findViewById(R.id.MultiColor0), config.getIntVal(MULTI_COLOR0), activity.getString(R.string.transparent), null);
        bindButton(row.findViewById(R.id.MultiColor1), config.getIntVal(MULTI_COLOR1), activity.getString(R.string.multiColorLabel1), null);
        bindButton(row.findViewById(R.id.MultiColor2), config.getIntVal(MULTI_COLOR2), activity.getString(R.string.multiColorLabel2), null);
        bindButton(row.findViewById(R.id.MultiColor3), config.getIntVal(MULTI_COLOR3), activity.getString(R.string.multiColorLabel3), null);
        bindButton(row.findViewById(R.id.MultiColor4), config.getIntVal(MULTI_COLOR4), activity.getString(R.string.multiColorLabel4), null);
        bindButton(row.findViewById(R.id.MultiColor5), config.getIntVal(MULTI_COLOR5), activity.getString(R.string.multiColorLabel5), null);
        bindButton(row.findViewById(R.id.MultiColor6), config.getIntVal(MULTI_COLOR6), activity.getString(R.string.multiColorLabel6), null);
        bindButton(row.findViewById(R.id.MultiColor7), config.getIntVal(MULTI_COLOR7), activity.getString(R.string.multiColorLabel7), null);
        bindButton(row.findViewById(R.id.MultiColor8), config.getIntVal(MULTI_COLOR8), activity.getString(R.string.multiColorLabel8), null);

        container.addView(row);
        if(callback != null) callback.accept(row);
    }

    /**
     * First counts the active colors, then disables the checkbox of the last active color so it
     * cannot be turned off; for flags true, false, false the count is 1, so checkbox 0 is disabled
     * and 1 and 2 stay enabled. Every checkbox is disabled while locked, and inactive buttons
     * become INVISIBLE, so their space is kept.
     */
    private void updateColorRows(CheckBox[] checkboxes, Button[] buttons, Setting activeKey, Setting colorKey) {
        int activeCount = 0;
        for(int i = 0; i < checkboxes.length; i++) {
            if(config.getBool(activeKey.ordinal() + i)) activeCount++;
        }

        for(int i = 0; i < checkboxes.length; i++) {
            boolean active = config.getBool(activeKey.ordinal() + i);
            checkboxes[i].setEnabled(!AppState.isLocked() && !(activeCount == 1 && active));
            buttons[i].setVisibility(active ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Set at the end of createView, once every field refresh touches is assigned.
     */
    boolean initialized = false;

    @Override
    public void onItemClick(int index) {
        imageDialog.dismiss();
        // The predefined id is written to the same config that pickUserImage receives, so the load
        // starts with the new selection already applied.
        config.setBool(USER_IMAGE_CUSTOM_SELECTED, false);
        config.setInt(USER_IMAGE_PREDEF_ID, index);
        applyChanges();
        pickUserImage();
    }

    @Override
    public void refresh() {
        super.refresh();
        // refresh can be reached from super.createView before the rows and buttons exist;
        // until initialized is set they are still null.
        if(!initialized) return;
        updateColorRows(colorCheckBoxes, colorButtons, activeColorKey, colorKey);
        updateColorRows(dualCheckBoxes, dualButtons, dualActiveColorKey, dualColorKey);

        refreshUserImage();
        // The same lock rule disables every image control, and the label color is reset to the
        // current theme color on each refresh.
        boolean enabled = !AppState.isLocked();
        userImageButton.setEnabled(enabled);
        userImageLabel.setTextColor(AppState.themeColor());
        showImageDialogButton.setEnabled(enabled);
        chooseImageButton.setEnabled(enabled);
        rotateRightButton.setEnabled(enabled);
        rotateLeftButton.setEnabled(enabled);
    }

    @Override
    public View createView() {
        super.createView();
        setGroupingEnabled(true);
        // No group for COLOR_OPTION value 3 is built on this page.
        addSpinner(config.getIntVal(COLOR_OPTION), activity.getString(R.string.coloringMethod), activity.getResources().getStringArray(R.array.colorModeOptions));

        // The anonymous conditions below read colorMode.value when checked, so they follow the
        // current spinner value.
        final Config.ConfigValue colorMode = config.getIntVal(COLOR_OPTION);

        ViewCallback magicColorsGroup = beginGroup(new IntOptionCondition(config.getIntVal(COLOR_OPTION), 0), null);
        addSpacer();
        addGroupSlider(config.getFloatVal(RANDOM_SATURATION), activity.getString(R.string.colorSaturation), magicColorsGroup);
        addSeparator();

        ViewCallback colorTableGroup = beginGroup(new IntOptionCondition(config.getIntVal(COLOR_OPTION), 1), null);
        addSpacer();
        addColorRows(colorCheckBoxes, colorButtons, activeColorKey, colorKey, colorTableGroup);
        addSeparator();

        ViewCallback dualColorsGroup = beginGroup(new IntOptionCondition(config.getIntVal(COLOR_OPTION), 2), null);
        addSpacer();
        addColorRows(dualCheckBoxes, dualButtons, dualActiveColorKey, dualColorKey, dualColorsGroup);
        addColorPicker(config.getIntVal(BACKGROUND_COLOR), activity.getString(R.string.transparent), dualColorsGroup);
        addSeparator();

        ViewCallback multiColorsGroup = beginGroup(new IntOptionCondition(config.getIntVal(COLOR_OPTION), 4), null);
        addSpacer();
        addMultiColorRows(multiColorsGroup);
        addToggle(config.getBoolVal(CARTOON_COLORS), activity.getString(R.string.strobeFrames), multiColorsGroup);
        addSeparator();

        ViewCallback paletteGroup = beginGroup(new IntOptionCondition(config.getIntVal(COLOR_OPTION), 5), null);
        addSpacer();
        addGroupSlider(config.getFloatVal(MAGIC_PALETTE_G), activity.getString(R.string.creaseSizeR), paletteGroup);
        addGroupSlider(config.getFloatVal(MAGIC_PALETTE_B), activity.getString(R.string.creaseSizeG), paletteGroup);
        addGroupSlider(config.getFloatVal(MAGIC_PALETTE_BASE_SHIFT), activity.getString(R.string.colorShift), paletteGroup);
        addGroupSlider(config.getFloatVal(MAGIC_PALETTE_BASE_SHIFT_SPEED), activity.getString(R.string.colorShiftSpeed), paletteGroup);
        addToggle(config.getBoolVal(MAGIC_PALETTE_BLACK_BACKGR), activity.getString(R.string.hsvBackground), paletteGroup);
        addSeparator();

        setGroupingEnabled(false);
        addSection();
        // Color change is offered for every mode except 5; picking mode 5 hides it.
        addGroupChoice(config.getIntVal(COLOR_CHANGE), activity.getString(R.string.colorChange), activity.getResources().getStringArray(R.array.colorChangeModeOptions), beginGroup(new BooleanCondition() { @Override public boolean check() { return colorMode.value != 5; } }, null));

        addCheckbox(config.getBoolVal(INVERT_COLORS), activity.getString(R.string.invert));
        // Overbright applies only to modes 0 and 1.
        addToggle(config.getBoolVal(OVERBRIGHT_COLORS), activity.getString(R.string.overbrightColors), beginGroup(new BooleanCondition() { @Override public boolean check() { return colorMode.value <= 1; } }, null));

        addSection();
        addPreviewSection();

        // The returned callback registers views under the image toggle; onImageToggled gets every
        // change of the toggle.
        final ViewCallback imageGroup = addImageToggle(config.getBoolVal(USER_IMAGE_ENABLED), activity.getString(R.string.enableImage), this::onImageToggled);
        // Grouping is turned off so the hand-built image rows are attached to imageGroup
        // explicitly via accept.
        setGroupingEnabled(false);
        View imageRow = activity.getLayoutInflater().inflate(R.layout.user_image_row, container, false);
        userImageButton = imageRow.findViewById(R.id.UserImageButton);
        userImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.pickImage();
            }
        });
        userImageLabel = imageRow.findViewById(R.id.UserImageLabel);
        // Called before the row is added, so the current thumbnail shows immediately and
        // lastUserImage is seeded.
        refreshUserImage();
        container.addView(imageRow);
        imageGroup.accept(imageRow);

        View leftRightButtonsRow = activity.getLayoutInflater().inflate(R.layout.left_right_buttons, container, false);
        chooseImageButton = leftRightButtonsRow.findViewById(R.id.BtnLeft);
        chooseImageButton.setText(R.string.chooseImage);
        chooseImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.pickImage();
            }
        });
        // Created once per view build and reused for every show; this page receives the selection
        // through onItemClick.
        imageDialog = ImageGridDialog.initChooseDialog(activity, ImagePickerMode.PREDEFINED_IMAGES, this, activity.getString(R.string.selectImage));
        showImageDialogButton = leftRightButtonsRow.findViewById(R.id.BtnRight);
        showImageDialogButton.setText(R.string.selectExample);
        showImageDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDialog.show();
            }
        });
        container.addView(leftRightButtonsRow);
        imageGroup.accept(leftRightButtonsRow);

        // Grouping is back on for the controls below, which name imageGroup as their parent so
        // they sit under the image toggle.
        setGroupingEnabled(true);
        // The listener marks the image as changed only when the fit mode actually changes.
        addChoiceWithListener(config.getIntVal(USER_IMAGE_SCREEN_FIT_MODE), activity.getString(R.string.screenFit), activity.getResources().getStringArray(R.array.screenFitModeOptions), imageGroup, this::onScreenFitChanged);
        addGroupChoice(config.getIntVal(USER_IMAGE_MODE), activity.getString(R.string.imageMode), activity.getResources().getStringArray(R.array.imageModeOptions), imageGroup);

        // Blend controls show for image mode 0 and paint controls for mode 1, both nested in the
        // image group.
        ViewCallback blendGroup = beginGroup(new IntOptionCondition(config.getIntVal(USER_IMAGE_MODE), 0), imageGroup);
        addSpacer();
        addGroupSlider(config.getFloatVal(USER_IMAGE_INTENSITY), activity.getString(R.string.imageIntensity), blendGroup);
        addGroupSlider(config.getFloatVal(USER_IMAGE_DISTORTION), activity.getString(R.string.distortion), blendGroup);
        addSeparator();

        ViewCallback paintGroup = beginGroup(new IntOptionCondition(config.getIntVal(USER_IMAGE_MODE), 1), imageGroup);
        addSpacer();
        addGroupSlider(config.getFloatVal(USER_IMAGE_INTENSITY_PAINT), activity.getString(R.string.imageIntensity), paintGroup);
        addGroupSlider(config.getFloatVal(USER_IMAGE_RESET_RATE), activity.getString(R.string.imageUpdate), paintGroup);
        addSeparator();

        leftRightButtonsRow = activity.getLayoutInflater().inflate(R.layout.left_right_buttons, container, false);
        rotateLeftButton = leftRightButtonsRow.findViewById(R.id.BtnLeft);
        rotateLeftButton.setText(R.string.rotateImgLeft);
        rotateLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotation is kept in quarter turns 0 to 3; adding 3 mod 4 steps back without
                // going negative, so 0 becomes 3 and 3 becomes 2.
                config.setInt(USER_IMAGE_ROTATION, (config.getInt(USER_IMAGE_ROTATION) + 3) % 4);
                config.markJustChangedUserImage();
                applyChanges();
            }
        });
        rotateRightButton = leftRightButtonsRow.findViewById(R.id.BtnRight);
        rotateRightButton.setText(R.string.rotateImgRight);
        rotateRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding 1 mod 4 wraps 3 back to 0.
                config.setInt(USER_IMAGE_ROTATION, (config.getInt(USER_IMAGE_ROTATION) + 1) % 4);
                config.markJustChangedUserImage();
                applyChanges();
            }
        });
        container.addView(leftRightButtonsRow);
        imageGroup.accept(leftRightButtonsRow);

        // Set only after every view field exists; the refresh that follows then syncs the whole
        // page, including the rows built above.
        initialized = true;
        refresh();
        return container;
    }
}
