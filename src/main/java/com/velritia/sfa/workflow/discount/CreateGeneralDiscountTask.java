/*
 * Puts the context's general discount percent on the current line, reusing the line's
 * discount-type-1 entry when present and otherwise creating one. Lines that disallow general
 * discounts are left alone, and runs without a current line do nothing.
 */
package com.velritia.sfa.workflow.discount;

import com.velritia.sfa.db.DiscountEngine;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.OrderDetailXSpecialOfferDetail;

import java.util.ArrayList;

public class CreateGeneralDiscountTask extends DocumentDetailTask {
    @Override
    public void execute(DocumentDetailContext context) {
        if (context.getDocumentDetail() != null) {
            execute(context.getDocumentDetail(), context.getGeneralDiscount());
        }
    }

    @Override
    public void rollback(DocumentDetailContext context) {

    }

    public static void execute(Item documentDetail, double discPercent) {
        if (documentDetail.allowGeneralDiscount()) {
            boolean hasDiscount = false;
            OrderDetailXSpecialOfferDetail generalDiscount = new OrderDetailXSpecialOfferDetail();
            if (documentDetail.getSpecialOfferList() != null) {
                for (OrderDetailXSpecialOfferDetail disc : documentDetail.getSpecialOfferList()) {
                    // The first type-1 entry wins; later ones are left as they are.
                    if (disc.getDiscountType().intValue() == 1) {
                        hasDiscount = true;
                        generalDiscount = disc;
                        break;
                    }
                }
            } else {
                // With no list yet a fresh empty one is attached, so a new entry is always built.
                documentDetail.setSpecialOfferList(new ArrayList<OrderDetailXSpecialOfferDetail>());
            }

            if (!hasDiscount) {
                generalDiscount.setDiscountItemId(100);
                generalDiscount.setDiscountType(DiscountEngine.DiscountType_GeneralDiscount);
                generalDiscount.setSpecialOfferId(null);

                // While a promotion discount is applied the new entry is neither added nor given a
                // percent; an existing entry keeps its old percent.
                if (!documentDetail.hasPromotionDiscountApplied()) {
                    documentDetail.addDiscount(generalDiscount);
                }
            }

            if (!documentDetail.hasPromotionDiscountApplied())
                generalDiscount.setDiscountPercent(discPercent);
        }
    }

}
