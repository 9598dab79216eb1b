package eu.evteza.busscoutny;

import android.app.Activity;

import eu.evteza.busscoutny.market.billing.BillingListener;
import eu.evteza.busscoutny.market.billing.BillingService;

/**
 * Base for a purchase option; type is set once, and perform starts the purchase through the
 * billing service.
 */
abstract class PurchaseAction {
    public PurchaseAction(int type) {
        this.type = type;
    }

    public abstract void perform(BillingService billing,
                                 BillingListener listener,
                                 Activity activity);
    public int type;
}
