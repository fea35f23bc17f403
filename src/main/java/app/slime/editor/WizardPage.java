package app.slime.editor;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.dradanex.AppUtils;
import com.dradanex.BaseActivity;
import com.dradanex.Config;
import com.dradanex.R;

import app.pages.WidgetBinder.ValueListener;

import java.util.ArrayList;

/**
 * Base slime-creator page: a flipper of {@link OptionCard}s with back/next navigation.
 */
abstract public class WizardPage
{
    protected BaseActivity context;
    /**
     * Working copy edited by the pages; applyConfig fills it.
     */
    protected Config config = new Config();
    protected Config defaultConfig = new Config();
    protected View view;
    protected ArrayList<OptionCard> pages = new ArrayList<>();
    protected ViewFlipper flipper;
    protected Button nextButton;
    protected Button backButton;
    protected LinearLayout container;
    protected Runnable onDone;
    protected ValueListener valueListener;
    protected String name;

    public WizardPage(BaseActivity context, LinearLayout parent, ValueListener valueListener, Runnable onDone, String name)
    {
        this.context = context;
        this.container = parent;
        this.valueListener = valueListener;
        this.onDone = onDone;
        this.name = name;
        // Defaults are loaded by page name, so each subclass name selects its own default set.
        AppUtils.loadDefaults(context, defaultConfig, name);
        // Called from the constructor, so subclass overrides run before their own field
        // initializers and constructor body.
        buildView();
    }

    private void onNextClicked(View v) { showNextPage(); }
    private void onBackClicked(View v) { showPreviousPage(); }

    /** Calls {@code update()} on the currently visible page so it can refresh its
     *  visual state from its config after the flipper transition. */
        private void refreshCurrentPage() {
            pages.get(flipper.getDisplayedChild()).update();
        }

    private void showNextPage()
    {
        // Does nothing on the last page; showPreviousPage likewise on the first.
        if (flipper.getDisplayedChild() < flipper.getChildCount() - 1) {
            flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_right));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_left));
            flipper.showNext();
            updateButtons();
            // Runs after the flip so the newly shown card reads the config.
            refreshCurrentPage();
        }
    }

    private void showPreviousPage()
    {
        if (flipper.getDisplayedChild() > 0) {
            flipper.setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right));
            flipper.showPrevious();
            updateButtons();
            refreshCurrentPage();
        }
    }

    private void updateButtons()
    {
        int currentPage = flipper.getDisplayedChild();
        backButton.setEnabled(currentPage > 0);
        nextButton.setEnabled(currentPage < flipper.getChildCount() - 1);
    }

    /** Adds an energy slider card as a new page. */
    protected void addEnergySlider(EnergySliderCard.EnergySliderOption option) {
            // Cards are inflated against the flipper but attached by addPageView.
            addPage(new EnergySliderCard(context, flipper, option));
        }

    /** Adds a two-choice card as a new page. */
    protected void addToggle(TwoChoiceCard.TwoChoiceOption option) {
        addPage(new TwoChoiceCard(context, flipper, option));
    }

    /** Adds a three-choice card as a new page. */
    protected void addChoice(ThreeChoiceCard.ThreeChoiceOption option) {
        addPage(new ThreeChoiceCard(context, flipper, option));
    }

    /** Adds a card as a new page. */
    protected void addPage(OptionCard view)
    {
        // pages and flipper children are added together so their indices match; refreshCurrentPage
        // relies on that.
        pages.add(view);
        addPageView(view.getView());
    }

    /** Adds a view to the flipper. */
    protected void addPageView(View view)
    {
        flipper.addView(view);
    }

    /** Called when the user taps the start button; runs the completion callback. */
    protected void onFinish()
    {
        onDone.run();
    }

    public Config getConfig() { return config; }
    public View getView() { return view; }

    /** Build the container view + flipper + navigation buttons.
     *  Does NOT show the container yet. */
    protected void buildView()
    {
        view = context.getLayoutInflater().inflate(R.layout.creator_layout, container, false);

        Button finishButton = view.findViewById(R.id.start);
        finishButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { onFinish(); }
        });

        flipper = view.findViewById(R.id.page_flipper);

        nextButton = view.findViewById(R.id.nextbutton);
        backButton = view.findViewById(R.id.backbutton);

        nextButton.setOnClickListener(this::onNextClicked);
        backButton.setOnClickListener(this::onBackClicked);
    }

    /** Calls {@code update()} on the currently visible page. */
    public void onShow() {
        // Needs applyConfig first so the page has a config, and at least one page.
        refreshCurrentPage();
    }

    public void applyConfig()
    {
        // Order matters: current values first, then the page defaults overwrite all except
        // hardware settings.
        config.copyValuesFrom(Config.Current);
        config.copyValuesFromNoHW(defaultConfig);

        // Every card shares one config object, so edits on one page are visible on the others.
        for (OptionCard page : pages) {
            page.setConfig(config);
        }
    }
}
