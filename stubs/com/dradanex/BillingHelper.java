package com.dradanex;

/**
 * Stand-in for the billing service, which is not part of this project. A purchase never
 * completes, so the app stays unpaid; only a test's own call to markPaid changes that.
 */
public class BillingHelper {
    private static boolean paid = false;
    private final BaseActivity activity;

    public BillingHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public static boolean isPaid() {
        return paid;
    }

    /** For tests only. */
    public static void markPaid(boolean value) {
        paid = value;
    }

    public boolean isBillingUnavailable() {
        return false;
    }

    /** Ends unpaid and says so; the listener is never called. */
    public void purchase(ItemClickListener listener) {
        AppDialogs.showMessage(activity, "Purchase", "The purchase was not completed.");
    }
}
