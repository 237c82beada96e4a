/*
 * Enforces a per-detail maximum discount on the details queued in the shared result, zeroing
 * offending discounts and adding a message to the context.
 */
package com.velritia.sfa.workflow.discount;

import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.OrderDetailXSpecialOfferDetail;

public class VerifyMaxDiscountLimitTask extends DocumentDetailTask {

    @Override public void execute(DocumentDetailContext context) {
        for (Item detail : context.getResult().getDetailsToProcess()) {
            // A maxDiscount of -1 disables the check, and details with a special offer applied are
            // skipped. Example: maxDiscount 10 with discount 15 resets everything to 0, while
            // discount 10 passes unchanged.
            if (detail.maxDiscount != -1 && !detail.hasSpecialOfferApplied()) {
                if (detail.maxDiscount < detail.getDiscount()) {
                    for (OrderDetailXSpecialOfferDetail dis : detail.getSpecialOfferList()) {
                        if (dis.getDiscountPercent() != 0) {
                            dis.setDiscountPercent(0.0);
                        }
                    }
                    detail.setDiscount(0.0);
                    context.addMessage("Discountul aplicat automat depaseste discountul maximal!");
                }
            }
        }
    }

    /**
     * Does nothing, so zeroed discounts are not restored.
     */
    @Override public void rollback(DocumentDetailContext context) {

    }
}
