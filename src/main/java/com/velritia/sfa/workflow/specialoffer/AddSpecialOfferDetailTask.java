/*
 * addItem resolves the item, sets its quantity, discount and group code, and then passes it to the
 * base class, which stamps the offer on it and inserts it; an item that cannot be resolved is
 * skipped.
 */
package com.velritia.sfa.workflow.specialoffer;

import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.SOGroup;

/**
 * Adds the item described by the add-item context to the applied details if not already added.
 * If explicit add, a special offer item will be also added.
 */
public class AddSpecialOfferDetailTask extends BaseAddSpecialOfferDetailTask {

    @Override public void execute(SpecialOfferContext context) {
        addItem(context);
    }

    @Override public void rollback(SpecialOfferContext context) {

    }

    public final void addItem(SpecialOfferContext context) {
        Item newItem = createItemFromContext(context);

        // When neither the item context nor the selected group yields both ids, nothing is added.
        if (newItem != null) {
            // The quantity always comes from the ItemContextOnAdd, so that object must be set even
            // when the item was resolved through the group.
            double qtty = context.getAddItemContext().getItemContextOnAdd().qtty;
            SpecalOfferWorkflowHelper.setProductQtty(newItem, qtty,
                    context.getSoAppliedDetails(), context.getDocumentDetails(),
                    context.isDocument(), context.getOrderObjectId(), context.getDocumentObjectId());

            newItem.setQttyOrdered(qtty);

            // A negative group position gives zero discount and an empty group code; otherwise,
            // e.g. position 1, both values come from soGroups.get(1).
            if (context.getAddItemContext().getGroupPosition() >= 0) {
                newItem.setDiscount(context.getSoGroups().get(
                        context.getAddItemContext().getGroupPosition()).getDiscount());
                newItem.setGroupCode(context.getSoGroups().get(
                        context.getAddItemContext().getGroupPosition()).getCode());
            } else {
                newItem.setDiscount(0.0);
                newItem.setGroupCode("");
            }

            completeInfoAndAddItem(newItem,
                    context.getAddItemContext().getItemContextOnAdd(),
                    context.getAddItemContext().getGroupPosition(),
                    context);
        }
    }
}
