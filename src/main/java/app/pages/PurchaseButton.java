package app.pages;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradanex.AppDialogs;
import com.dradanex.AppState;
import com.dradanex.BaseActivity;
import com.dradanex.PremiumExpiry;
import com.google.android.material.button.MaterialButton;

/**
 * The main tab's lock: while the app is locked its button offers the purchase, and while a
 * feature's free window is open the window's countdown runs beside it.
 */
public class PurchaseButton {
    private final BaseActivity activity;
    private MaterialButton premiumButton;
    private TextView freeTimeLeft;

    public PurchaseButton(BaseActivity activity, boolean liveWallpaper, boolean compact) {
        this.activity = activity;
    }

    public void bind(MaterialButton premiumButton, TextView freeTimeLeft) {
        this.premiumButton = premiumButton;
        this.freeTimeLeft = freeTimeLeft;
        premiumButton.setOnClickListener(v -> AppDialogs.showPurchasePrompt(activity, null));
        refresh();
    }

    /** When the countdown ends the window is over: the lock shows again and the pages lock. */
    private void refresh() {
        boolean locked = AppState.isLocked();
        premiumButton.setVisibility(locked ? View.VISIBLE : View.GONE);
        // The countdown starts hidden, so it stays hidden when the app is unlocked or no feature
        // has an open window.
        freeTimeLeft.setVisibility(View.GONE);
        if (!locked) return;
        // Only the first feature in enum order with an active window gets the countdown.
        for (PremiumExpiry.PremiumFeature feature : PremiumExpiry.PremiumFeature.values()) {
            if (PremiumExpiry.isPremiumActive(activity, feature)) {
                freeTimeLeft.setVisibility(View.VISIBLE);
                // freeTimeLeft must be a Button at run time, or this cast throws
                // ClassCastException.
                PremiumExpiry.startCountdown(activity, feature, (Button) freeTimeLeft, true, () -> {
                    // When the countdown ends, this re-runs the check, so the lock button shows
                    // again. refreshUi() then relocks the pages.
                    refresh();
                    activity.refreshUi();
                });
                return;
            }
        }
    }
}
