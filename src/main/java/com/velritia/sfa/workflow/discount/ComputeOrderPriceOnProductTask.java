package com.velritia.sfa.workflow.discount;

import com.velritia.sfa.db.DiscountEngine;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.OrderDetailXSpecialOfferDetail;

/**
 * Resets order prices from list prices, then subtracts every value-mode discount.
 */
public class ComputeOrderPriceOnProductTask extends DocumentDetailTask {
    @Override
    public void execute(DocumentDetailContext context) {
        for (Item documentDetail : context.getResult().getDetailsToProcess()) {

            // Reset first so repeated runs do not subtract the same value twice.
            documentDetail.setOrderPrice(documentDetail.getPrice());
            documentDetail.setOrderPriceWithVAT(documentDetail.getPriceWithVAT());

            if (documentDetail.getSpecialOfferList() != null) {
                for (OrderDetailXSpecialOfferDetail soDiscount : documentDetail.getSpecialOfferList()) {
                    if (soDiscount.getComputingModeId() == DiscountEngine.ComputingMode_Value) { // se va aplica in valoare
                        documentDetail.setOrderPrice(documentDetail.getOrderPrice() - soDiscount.getDiscountValue());
                        // The same value is taken off both the VAT and non-VAT prices.
                        documentDetail.setOrderPriceWithVAT(documentDetail.getOrderPriceWithVAT() - soDiscount.getDiscountValue());
                    }
                }
            }
        }
    }

    @Override
    public void rollback(DocumentDetailContext context) {
    }
}
