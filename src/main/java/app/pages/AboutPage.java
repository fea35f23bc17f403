/*
 * Builds the about tab: it inflates the about layout into the page container and wires each button
 * to an external link, a store page, the purchase screen, the licenses or credits screens, or an
 * email chooser. The static setupButtons does all the wiring using only the root view and activity
 * it is given, and it reads AppState once to decide which buttons are disabled or hidden.
 * createView inflates the layout, hands it to setupButtons, adds it to the container and then
 * refreshes.
 */
package app.pages;

import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import app.pages.TabScreenManager.BasePage;

import com.dradanex.AppDialogs;
import com.dradanex.AppState;
import com.dradanex.BaseActivity;
import com.dradanex.ImageUtils;
import com.dradanex.R;

public class AboutPage extends BasePage {
    /**
     * Holds the inflated about layout; it stays null until createView runs.
     */
    View rootView = null;

    public AboutPage(final BaseActivity activity) {
        // Passes null as the second BasePage argument, where the color page passes a premium
        // feature.
        super(activity, null);
    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.about);
    }

    /**
     * Every id looked up here must exist in the given layout, or findViewById returns null and the
     * chained call throws a NullPointerException.
     */
    public static void setupButtons(View rootView, BaseActivity activity) {
        ((TextView)rootView.findViewById(R.id.creditText)).setMovementMethod(LinkMovementMethod.getInstance()); // Make credits links clickable

        rootView.findViewById(R.id.SignatureButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppDialogs.openUrl(activity, "https://studio.example/author");
            }
        });
        ((ImageButton)rootView.findViewById(R.id.SignatureButton)).setImageBitmap(ImageUtils.loadBitmap(activity.getResources(), R.drawable.signature, 215, 100, false));

        Button button = rootView.findViewById(R.id.UpgradeButton);
        // The listener is still attached, but a disabled button gets no clicks, so purchase opens
        // only while the app is locked.
        if(!AppState.isLocked()) button.setEnabled(false);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.openPurchase();
            }
        });

        rootView.findViewById(R.id.RateButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The store page is picked when the button is clicked, not when the button is set
                // up.
                if(AppState.isFullVersion()) AppDialogs.openDemoStore(activity);
                else AppDialogs.openLiteStore(activity);
            }
        });

        rootView.findViewById(R.id.FacebookButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppDialogs.openFacebookPage(activity);
            }
        });

        rootView.findViewById(R.id.InstagramButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppDialogs.openInstagramPage(activity);
            }
        });

        rootView.findViewById(R.id.YouTubeButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppDialogs.openUrl(activity, "https://youtube.com/user/ExampleStudio");
            }
        });

        rootView.findViewById(R.id.OtherAppsButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppDialogs.openUrl(activity, "market://search?q=pub:Example Studio");
            }
        });

        // This is computed once, so the privacy link does not follow later AppState changes until
        // setupButtons runs again; full version and not ad-free gives the ads policy, and any
        // other case gives the ad-free one.
        final boolean showsAds = AppState.isFullVersion() && !AppState.isAdFree();

        rootView.findViewById(R.id.PrivacyPolicyButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppDialogs.openUrl(activity, showsAds ? "https://studio.example/policy/policy_ads.html" : "https://studio.example/policy/policy_adfree.html");
            }
        });

        rootView.findViewById(R.id.LicensesButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.openLicenses();
            }
        });

        rootView.findViewById(R.id.CreditsButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.openCredits();
            }
        });

        // The listeners above stay attached, but hidden buttons cannot be clicked.
        if(!AppState.isFullVersion()) rootView.findViewById(R.id.LicensesButton).setVisibility(View.GONE);
        if(!AppState.isFullVersion()) rootView.findViewById(R.id.CreditsButton).setVisibility(View.GONE);

        rootView.findViewById(R.id.EmailButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The send intent is wrapped in a chooser so the user picks the mail app;
                // EXTRA_EMAIL must be a String array, even for one address.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@studio.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Magic Fluids for Android");
                activity.startActivity(Intent.createChooser(intent, "Send email"));
            }
        });

        rootView.findViewById(R.id.SupportButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@studio.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Magic Fluids for Android");
                activity.startActivity(Intent.createChooser(intent, "Send email"));
            }
        });

        // This runs last, so for ad-free users it hides these seven buttons whatever the earlier
        // checks set, including the already disabled upgrade button.
        if (AppState.isAdFree()) {
            final int buttons[] = new int[]{ R.id.UpgradeButton, R.id.RateButton, R.id.EmailButton, R.id.SupportButton, R.id.OtherAppsButton, R.id.LicensesButton, R.id.CreditsButton };
            for(int id: buttons) rootView.findViewById(id).setVisibility(View.GONE);
        }
    }
    @Override
    public View createView() {
        super.createView();
        // The container is passed as the parent only to resolve layout params; attachToRoot is
        // false because the view is added explicitly below, after its buttons are wired.
        rootView = LayoutInflater.from(activity).inflate(R.layout.about_menu, container, false);
        setupButtons(rootView, activity);
        container.addView(rootView);
        refresh();
        return container;
    }
}
