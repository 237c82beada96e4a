/*
 * Recomputes each chosen line's net and VAT order prices from its list prices minus its value-mode
 * discounts, for the discount-percent task to read.
 */
package com.velritia.sfa.workflow.discount;

import com.velritia.sfa.db.DiscountEngine;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.OrderDetailXSpecialOfferDetail;

public class ComputeOrderPriceOnProductTask extends DocumentDetailTask {
    @Override
    public void execute(DocumentDetailContext context) {
        for (Item documentDetail : context.getResult().getDetailsToProcess()) {

            // Starting from the list price each time keeps repeated runs from subtracting the same
            // value twice.
            documentDetail.setOrderPrice(documentDetail.getPrice());
            documentDetail.setOrderPriceWithVAT(documentDetail.getPriceWithVAT());

            if (documentDetail.getSpecialOfferList() != null) {
                for (OrderDetailXSpecialOfferDetail soDiscount : documentDetail.getSpecialOfferList()) {
                    if (soDiscount.getComputingModeId() == DiscountEngine.ComputingMode_Value) { // se va aplica in valoare
                        // E.g. value 5 with 19% VAT takes 5 off the net price and 5.95 off the VAT
                        // price.
                        documentDetail.setOrderPrice(documentDetail.getOrderPrice() - soDiscount.getDiscountValue());
                        // The net value is taken off the net price, and the value with VAT off the VAT price.
                        documentDetail.setOrderPriceWithVAT(documentDetail.getOrderPriceWithVAT() - soDiscount.getDiscountValue() * (100 + documentDetail.getVATPercent()) / 100);
                    }
                }
            }
        }
    }

    @Override
    public void rollback(DocumentDetailContext context) {
    }
}
