/*
 * Builds the main tab: a grid of forty preset thumbnails, buttons for a random preset, the
 * wallpaper, pause and resume, back, reset paint and randomize, plus the purchase button and the
 * control panel. createView inflates the layout and wires each button. It then calls
 * loadThumbnails, which registers every preset button and starts a background thread that decodes
 * their images. The UI thread and that loader thread share the loadToken counter, so
 * releaseThumbnails or a later load can cancel work still pending. Preset taps go through
 * applyMode to the PresetClickHandler built in the constructor.
 */
package app.pages;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dradanex.AlertBuilder;
import com.dradanex.AppDialogs;
import com.dradanex.AppState;
import com.dradanex.BaseActivity;
import com.dradanex.ImagePickerMode;
import com.dradanex.ImageUtils;
import com.dradanex.ItemClickListener;
import com.dradanex.MainActivity;
import com.dradanex.NativeInterface;
import com.dradanex.R;
import com.dradanex.TabbedLayoutController;

import java.util.ArrayList;

// Main tab: preset grid with random/wallpaper buttons, the purchase button and the control panel.
public class MainScreen extends TabScreenManager.BasePage implements ItemClickListener {
    /**
     * Used only by the settings button listener, to call showOverlay.
     */
    private final TabbedLayoutController host;
    private final NativeInterface nativeInterface;

    /**
     * Read once from the activity. It is passed to the preset handler and the purchase button, and
     * createView uses it to hide the live wallpaper title.
     */
    private final boolean liveWallpaper;

    /**
     * Both buttons are assigned in createView and read by updateButtonStates, so that method must
     * run after they are found.
     */
    private Button backButton;
    private Button resetPaintButton;

    private ControlPanel controls = null;
    private PurchaseButton purchaseButton = null;
    private PresetClickHandler switcher = null;

    /**
     * Built on first use by showRandomPreset. releaseThumbnails dismisses it and sets it back to
     * null, so the next tap builds a fresh dialog.
     */
    ScrollDialog randomPicker = null;

    /**
     * The inflated root from createView, kept so updateButtonStates can reach the splash image.
     */
    private View overlay = null;

    /**
     * Pairs of preset name and button, in the order they were registered. addPresetButton appends
     * to it, while loadThumbnails and releaseThumbnails swap in a new list.
     */
    ArrayList<Pair<String, ImageButton>> thumbnailViews = new ArrayList<>();

    /**
     * Generation counter for thumbnail loading. Each load or release increments it, and loader
     * work tagged with an older value stops. It is volatile so the loader thread sees increments
     * made on the UI thread.
     */
    private volatile int loadToken = 0;

    public MainScreen(TabbedLayoutController host, BaseActivity activity) {
        super(activity, null);

        this.host = host;
        this.nativeInterface = activity.getNativeInterface();

        this.liveWallpaper = activity.isLiveWallpaper();
        // The panel gets this page so it can call back into it. Both objects live as long as the
        // page, across createView calls.
        switcher = new PresetClickHandler(activity, liveWallpaper, true);
        controls = new ControlPanel(activity, this);
    }

    /**
     * Both positive buttons open the wallpaper picker, and only the set-wallpaper path refreshes
     * the activity UI afterwards. The dialog is built with create on the builder.
     */
    private void showWallpaperDialog() {
        AlertBuilder builder = new AlertBuilder(activity);
        builder.setTitle(R.string.title_dialog_wallpaper);

        String message = activity.getString(R.string.text_dialog_wallpaper);

        // Offer "change wallpaper" if our live wallpaper is already active, "set wallpaper" otherwise.
        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
        final WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
        // getWallpaperInfo returns null for a static wallpaper, so the null check sends that case
        // to the set-wallpaper branch. A live wallpaper from another package also takes that
        // branch.
        if (wallpaperInfo != null && wallpaperInfo.getPackageName().equals(activity.getPackageName())) {
            builder.setPositiveButton(R.string.action_change_wallpaper, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ((MainActivity) activity).launchWallpaperPicker();
                    dialog.dismiss();
                }
            });
        } else {
            builder.setPositiveButton(R.string.action_set_wallpaper, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ((MainActivity) activity).launchWallpaperPicker();
                    activity.refreshUi();
                    dialog.dismiss();
                }
            });
        }
        builder.setMessage(message);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create();
    }

    private void createRandomPicker() {
        randomPicker = new ScrollDialog(activity, this);
    }

    /**
     * The new token is claimed first, so an older loader thread sees the mismatch at its next
     * check and exits. Example: a load holds token 3, then releaseThumbnails raises loadToken to
     * 4. The thread returns before its next preset, and any bitmap it had already posted is
     * recycled instead of shown.
     */
    private void loadThumbnails(View root) {
        final int token = ++loadToken;

        // The fresh list must exist before the addPresetButton calls, because they append to
        // thumbnailViews.
        thumbnailViews = new ArrayList<>();
        addPresetButton(root, R.id.thumbnail1, "Super Smoke");
        addPresetButton(root, R.id.thumbnail2, "Slick Slime");
        addPresetButton(root, R.id.thumbnail3, "Wonderful Waves");
        addPresetButton(root, R.id.thumbnail4, "Edgy Experience");
        addPresetButton(root, R.id.thumbnail5, "Fantastic Filaments");
        addPresetButton(root, R.id.thumbnail6, "Tiny Trinkets");
        addPresetButton(root, R.id.thumbnail7, "Dancing Dna");
        addPresetButton(root, R.id.thumbnail8, "Gleeful Glimmers");
        addPresetButton(root, R.id.thumbnail9, "Fancy Fence");
        addPresetButton(root, R.id.thumbnail10, "Happy Hive");
        addPresetButton(root, R.id.thumbnail11, "Super Slime");
        addPresetButton(root, R.id.thumbnail12, "Cosmic Chaos");
        addPresetButton(root, R.id.thumbnail13, "Radiant Restriction");
        addPresetButton(root, R.id.thumbnail14, "Lively Labyrinth");
        addPresetButton(root, R.id.thumbnail15, "Kitty Kat");
        addPresetButton(root, R.id.thumbnail16, "Abstract Adventure");
        addPresetButton(root, R.id.thumbnail17, "Kinetic Kaleidoscope");
        addPresetButton(root, R.id.thumbnail18, "Elusive Emotion");
        addPresetButton(root, R.id.thumbnail19, "Restless Rush");
        addPresetButton(root, R.id.thumbnail20, "Formidable Force");
        addPresetButton(root, R.id.thumbnail21, "Crazy Crayons");
        addPresetButton(root, R.id.thumbnail22, "Delightful Daydreaming");
        addPresetButton(root, R.id.thumbnail23, "Swarming Snippets");
        addPresetButton(root, R.id.thumbnail24, "Playful Plasma");
        addPresetButton(root, R.id.thumbnail25, "Exotic Energy");
        addPresetButton(root, R.id.thumbnail26, "Blinding Bliss");
        addPresetButton(root, R.id.thumbnail27, "Fire and Flame");
        addPresetButton(root, R.id.thumbnail28, "Electrifying Experience");
        addPresetButton(root, R.id.thumbnail29, "Magic Marker");
        addPresetButton(root, R.id.thumbnail30, "Complex Cells");
        addPresetButton(root, R.id.thumbnail31, "Strange Substance");
        addPresetButton(root, R.id.thumbnail32, "Fantasy Fireworks");
        addPresetButton(root, R.id.thumbnail33, "Impressionist Image");
        addPresetButton(root, R.id.thumbnail34, "Jittery Jello");
        addPresetButton(root, R.id.thumbnail35, "Molten Metal");
        addPresetButton(root, R.id.thumbnail36, "Freaky Flames");
        addPresetButton(root, R.id.thumbnail37, "Meaningful Mess");
        addPresetButton(root, R.id.thumbnail38, "Freaky Fun");
        addPresetButton(root, R.id.thumbnail39, "Dashy Dots");
        addPresetButton(root, R.id.thumbnail40, "Silky Smooth");

        // Thumbnails load in the background; a newer load or a release stops this one.
        final ArrayList<Pair<String, ImageButton>> thumbs = thumbnailViews;
        // The thread walks the captured list, so releaseThumbnails replacing thumbnailViews does
        // not disturb the loop. Decoding happens off the UI thread, one preset at a time in grid
        // order, and only setImageBitmap is posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Pair<String, ImageButton> entry : thumbs) {
                    if (loadToken != token)
                        return;

                    ImagePickerMode mode = ImagePickerMode.fromName(entry.first);
                    final Bitmap bitmap = ImageUtils.loadThumbnail(activity, mode, true);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This second check, on the UI thread, catches a cancel that happened
                            // after decoding. No view will own the fresh bitmap, so it is recycled
                            // here. A null bitmap skips recycling, and on the current token it is
                            // passed to setImageBitmap unchanged.
                            if (loadToken != token) {
                                if (bitmap != null && !bitmap.isRecycled())
                                    bitmap.recycle();
                                return;
                            }
                            entry.second.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }).start();

        // Runs as soon as the thread starts, without waiting for any thumbnail to load.
        bindPurchaseButton(root);
    }

    private void bindPurchaseButton(View root) {
        // The purchase button is created once and then rebound to each new root.
        if (purchaseButton == null)
            purchaseButton = new PurchaseButton(activity, liveWallpaper, false);

        MaterialButton premiumButton = root.findViewById(R.id.premiumLocked);
        TextView freeTimeLeft = root.findViewById(R.id.freeTimeLeft);
        purchaseButton.bind(premiumButton, freeTimeLeft);
    }

    private void updateButtonStates(View root) {
        // A dark theme disables reset paint, back and randomize, and shows the splash image.
        boolean isDark = AppState.isDarkTheme();

        resetPaintButton.setEnabled(!isDark);
        backButton.setEnabled(!isDark);
        root.findViewById(R.id.contributor_page).setEnabled(!isDark);

        ((TextView) root.findViewById(R.id.title_text)).setTextColor(AppState.themeColor());
        ((TextView) root.findViewById(R.id.sub_title_text)).setTextColor(AppState.themeColor());

        // When called from createView, overlay and root are the same view. The splash image is
        // visible only in dark theme and is GONE otherwise.
        overlay.findViewById(R.id.splash_image).setVisibility(isDark ? View.VISIBLE : View.GONE);
    }

    /**
     * The tap looks up the preset's index by name through ImagePickerMode.indexOf each time it
     * fires. It then applies the preset with alreadyConfirmed set to false.
     */
    private void addPresetButton(View root, int buttonId, final String preset) {
        ImageButton button = root.findViewById(buttonId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyMode(ImagePickerMode.indexOf(preset), false);
            }
        });
        thumbnailViews.add(new Pair<>(preset, button));
    }

    private void showRandomPreset() {
        if (randomPicker == null)
            createRandomPicker();
        randomPicker.show();
    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.title_page_tab_main);
    }

    /**
     * Incrementing loadToken first cancels the loader thread and any pending UI posts before the
     * views release their images. The old list is detached before the loop, so later registrations
     * go into the empty list. A second call finds an empty list and a null picker, so it does
     * nothing more.
     */
    public void releaseThumbnails() {
        ++loadToken;

        ArrayList<Pair<String, ImageButton>> views = thumbnailViews;
        thumbnailViews = new ArrayList<>();

        for (Pair<String, ImageButton> entry : views) {
            ImageUtils.releaseImage(entry.second);
        }

        if (randomPicker != null) {
            randomPicker.dismiss();
            randomPicker = null;
        }
    }

    public void refreshControls() {
        controls.refresh();
    }

    @Override
    public View createView() {
        super.createView();

        // This runs before loadThumbnails, whose thread calls ImageUtils.loadThumbnail.
        ImageUtils.init(activity);
        // Inflated with attachToRoot set to false. It is added to container only at the end, after
        // every listener and updateButtonStates.
        ViewGroup root = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.overlay_layout, container, false);
        overlay = root;

        // Random preset button.
        root.findViewById(R.id.random_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRandomPreset();
            }
        });

        // Settings button, hidden on this tab.
        root.findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.showOverlay();
            }
        });
        root.findViewById(R.id.settings_button).setVisibility(View.GONE);

        // The rate_button id holds backButton and share_button holds resetPaintButton.
        backButton = root.findViewById(R.id.rate_button);
        resetPaintButton = root.findViewById(R.id.share_button);

        // Back and reset paint buttons.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDialogs.showBackPrompt(activity);
            }
        });
        resetPaintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDialogs.showClearPrompt(activity);
            }
        });

        loadThumbnails(root);
        // On a live wallpaper the live wallpaper title row is hidden. Otherwise it keeps its
        // layout visibility.
        if (liveWallpaper)
            root.findViewById(R.id.live_wallpaper_layout_title).setVisibility(View.GONE);

        // Wallpaper button.
        root.findViewById(R.id.wallpaper_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWallpaperDialog();
            }
        });

        // Pause / resume buttons.
        root.findViewById(R.id.pause_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.stopRendering();
            }
        });
        root.findViewById(R.id.resume_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startRendering();
            }
        });
        // The video layout is hidden on this tab whatever the mode.
        root.findViewById(R.id.video_layout).setVisibility(View.GONE);

        // Hands the new root to the panel made in the constructor. This happens again on every
        // createView.
        controls.attach(root);

        // Randomize button.
        root.findViewById(R.id.contributor_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RandomizeDialogs.showRandomizeDialog(activity);
            }
        });

        // Needs backButton, resetPaintButton and overlay, all of which are assigned above.
        updateButtonStates(root);

        container.addView(root);
        // Called once the root is inside container, so it sees the fully wired view.
        refresh();
        return container;
    }

    /**
     * Thumbnail taps pass false here. The index comes from ImagePickerMode.indexOf on the preset
     * name.
     */
    public void applyMode(int index, boolean alreadyConfirmed) {
        switcher.onPresetClick(index, alreadyConfirmed);
    }
}
