/*
 * Base for a purchase step: the constructor records a type code, and each subclass's perform runs
 * the step with the given billing helper, listener and activity.
 */
package eu.evteza.busscoutny;

import android.app.Activity;

import eu.evteza.busscoutny.billing.util.BillingHelper;
import eu.evteza.busscoutny.billing.util.PurchaseListener;

abstract class PurchaseAction {
    public PurchaseAction(int type) {
        this.type = type;
    }

    public abstract void perform(BillingHelper billing,
                                 PurchaseListener listener,
                                 Activity activity);
    public int type;
}
