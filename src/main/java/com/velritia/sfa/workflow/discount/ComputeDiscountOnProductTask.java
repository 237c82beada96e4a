/*
 * Turns each chosen line's applied percent discounts into one effective discount percent, reading
 * the order price that the order-price task leaves on the line. The DiscCalcTypeId parameter picks
 * additive mode (0), which sums percents, or multiplicative mode (1), which chains remaining
 * fractions; value-mode discounts are skipped because the order-price task subtracts them from the
 * price.
 */
package com.velritia.sfa.workflow.discount;

import com.velritia.sfa.db.DiscountEngine;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.OrderDetailXSpecialOfferDetail;
import com.velritia.sfa.db.Params;

import java.math.BigDecimal;
import java.math.MathContext;

public class ComputeDiscountOnProductTask extends DocumentDetailTask {
    @Override
    public void execute(DocumentDetailContext context) {
        for (Item documentDetail : context.getResult().getDetailsToProcess()) {
            documentDetail.setDiscount(execute(documentDetail, context.usePriceWithVAT(), context.isInvoice()));
        }
    }

    @Override
    public void rollback(DocumentDetailContext context) {
    }

    /**
     * Lines flagged isValoricOffer get 0 without any discount being read.
     */
    public static double execute(Item documentDetail, boolean usePriceWithVAT, boolean isInvoice) {
        double discount;
        if ((documentDetail.isValoricOffer)) {
            discount = 0.0;
        } else {
            int iParamDiscCalcTypeId = Params.getIntParam("DiscCalcTypeId", 0);
            boolean roundAfterEachDiscount = Params.getBooleanParam("SFA_RoundAfterEachDiscount", false);

            // Starting value is 0 in additive mode and 100 in multiplicative mode, where it tracks
            // the percent of price still remaining.
            BigDecimal b_discount = new BigDecimal(Integer.toString(iParamDiscCalcTypeId)).multiply(new BigDecimal(Double.toString(100.0)));
            BigDecimal b_price = new BigDecimal("0");
            if (usePriceWithVAT)
                b_price = new BigDecimal(Double.toString(documentDetail.getOrderPriceWithVAT()));
            else
                b_price = new BigDecimal(Double.toString(documentDetail.getOrderPrice()));
            int discountsAppliedCount = 0;
            if (documentDetail.getSpecialOfferList() != null)
                for (OrderDetailXSpecialOfferDetail soDiscount : documentDetail.getSpecialOfferList()) {
                    if (soDiscount.getComputingModeId() == DiscountEngine.ComputingMode_Value) // daca e in Valoare lucrez doar pe pret...
                    {
                    } else {

                        // Additive example: 10% and 20% give 30.
                        if (iParamDiscCalcTypeId == 0) // aditiv
                        {
                            b_discount = b_discount.add(new BigDecimal(soDiscount.getDiscountPercent()));
                        } else // multiplicativ
                        {
                            // Multiplicative step: e.g. 50% then 10% takes the remainder from 100
                            // to 50 to 45, giving 55 below; only positive percents are counted.
                            b_discount = ((new BigDecimal("100").subtract(new BigDecimal(Double.toString(soDiscount.getDiscountPercent())))).divide(new BigDecimal(Double.toString(100.0))).multiply(b_discount));
                            if (soDiscount.getDiscountPercent() > 0.0) discountsAppliedCount += 1;

                            // The price is chained the same way and, except on invoices, rounded
                            // to cents after each step, which the rounded-price path below relies
                            // on.
                            b_price = ((new BigDecimal(Double.toString(100.0)).subtract(new BigDecimal(Double.toString(soDiscount.getDiscountPercent())))).divide(new BigDecimal(Double.toString(100.0)))).multiply(b_price);
                            if (!isInvoice) {
                                b_price = b_price.setScale(2, BigDecimal.ROUND_HALF_UP);
                            }
                        }
                    }
                }
            if (iParamDiscCalcTypeId == 1) {
                // With one positive discount the unrounded remainder is used, e.g. 15% leaves 85
                // and gives 15, even when rounding after each discount is on.
                if (discountsAppliedCount == 1) {
                    b_discount = new BigDecimal(Double.toString(100.0)).subtract(b_discount);
                }
                else if (roundAfterEachDiscount && (usePriceWithVAT ? documentDetail.getOrderPriceWithVAT() : documentDetail.getOrderPrice()) != 0.0) {
                    // Derives the discount from the rounded price, e.g. 10.00 to 7.20 gives 28;
                    // a zero order price uses the unrounded fraction below instead.
                    b_discount = new BigDecimal(Double.toString(100.0)).subtract((b_price.divide(new BigDecimal(Double.toString(usePriceWithVAT ? documentDetail.getOrderPriceWithVAT() : documentDetail.getOrderPrice())), MathContext.DECIMAL128)).multiply(new BigDecimal(100)));
                }
                else {
                    b_discount = new BigDecimal(Double.toString(100.0)).subtract(b_discount);
                }
            }
            // Caps at 100; additive sums such as 60 plus 50 would otherwise exceed it.
            if (b_discount.compareTo(new BigDecimal(100)) == 1) b_discount = new BigDecimal(100);

            discount = b_discount.doubleValue();
        }
        return discount;
    }
}
