// Stand-in for the app-store billing service (not available in this build): it sells nothing and
// answers every purchase as unpaid, unless a test has called setAnswerPaid(true).
package billing;

import android.app.Activity;

public class BillingStandIn {

    /** Hears how a purchase ended. */
    public interface Listener {
        void onPurchaseFinished(String sku, boolean paid);
    }

    private static boolean answerPaid = false;

    public static void purchase(Activity activity, String sku, int requestCode, Listener listener) {
        listener.onPurchaseFinished(sku, answerPaid);
    }

    /** Only a test's own call may set this. */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }
}
