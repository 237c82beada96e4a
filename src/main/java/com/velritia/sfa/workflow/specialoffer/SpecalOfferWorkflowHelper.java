/*
 * Sets a new item's quantity. It routes the quantity through stock auto-allocation when the stock
 * output setting equals 1, the context is a document and the item is stockable. Otherwise it sets
 * the quantity directly.
 */
package com.velritia.sfa.workflow.specialoffer;

import com.velritia.sfa.db.FastParams;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.popup.StockPanelDialog;

import java.util.ArrayList;
import java.util.List;

public class SpecalOfferWorkflowHelper {

    /**
     * sets the quantity of the product depending on the agent's stock handling settings
     */
    public static void setProductQtty(Item newProduct, double qtty, List<Item> soAppliedDetails,
            List<Item> documentDetails, boolean isDocument, String orderObjectId, String documentObjectId) {
        if (FastParams.getSTOCK_OUTPUT_METHOD() == 1 && isDocument
                && newProduct.isStockable()) {
            // A new list joins the document details with the applied details not already in them,
            // so the allocation sees each line once and neither source list is modified.
            List<Item> details = new ArrayList<>();

            details.addAll(documentDetails);

            for (Item i : soAppliedDetails) {
                if (!details.contains(i)) {
                    details.add(i);
                }
            }

            StockPanelDialog.Engine.autoAlocateQtty(newProduct, isDocument, qtty,
                    newProduct.getUmId(), details, orderObjectId, documentObjectId);
        } else {
            newProduct.setQuantity(qtty);
        }
    }
}
