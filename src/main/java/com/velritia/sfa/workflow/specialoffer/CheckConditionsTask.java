/*
 * Adds or removes condition-driven items for every group of a special offer, based on each group's
 * validated flag. For validated groups, the offer type picks which condition table is read. Each
 * matching row becomes an item with the row's percent as its discount and a computed quantity, and
 * it goes through the base class insertion. For groups that are not validated, top-level applied
 * items tied to that group's condition are removed along with their child lines.
 */
package com.velritia.sfa.workflow.specialoffer;

import android.database.Cursor;

import com.velritia.sfa.SFA;
import com.velritia.sfa.SpecialOffers.SpecialOfferFragment;
import com.velritia.sfa.SpecialOffers.ValidatorSO;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.OrderDetailXSpecialOfferDetail;
import com.velritia.sfa.db.SOGroup;

import java.util.List;

public class CheckConditionsTask extends BaseAddSpecialOfferDetailTask {

    @Override public void execute(SpecialOfferContext context) {
        // Groups are visited by index because the index is passed on as the group position.
        for (int i = 0; i < context.getSoGroups().size(); i++) {
            SOGroup group = context.getSoGroups().get(i);
            if (group.isValidated()) {
                addConditionItems(group, i, context);
            } else {
                removeConditionItems(group, context);
            }
        }
    }

    @Override public void rollback(SpecialOfferContext context) {

    }

    private void addConditionItems(SOGroup group, int groupPosition, SpecialOfferContext context)
    {
        // Only offer types 2 and 14 have condition items here; any other type adds nothing for a
        // validated group.
        if (context.getSpecialOffer().getSpecialOfferTypeId() == 2)
        {
            addSODConditionItems(group, groupPosition, context);
        }
        else if (context.getSpecialOffer().getSpecialOfferTypeId() == 14)
        {
            addSOConditionItems(group, groupPosition, context);
        }
    }

    private void addSODConditionItems(SOGroup group, int groupPosition,
                                      SpecialOfferContext context) {
        // The ids are concatenated into the SQL as integers. The cursor is closed once all rows are read.
        Cursor c = SFA.get().getDB().rawQuery(
                " select SODCV.SODConditionValueId, SODCV.SpecialOfferDetailId, SODCV.ItemId, SODCV.MeasuringUnitId, SODCV.OfferQtty, SODCV.OfferPercent " +
                        " from SpecialOfferDetail SOD " +
                        " join SODConditionValue SODCV on SODCV.SpecialOfferDetailId = SOD.SpecialOfferDetailId " +
                        " where SOD.SpecialOfferId = " + context.getSpecialOffer().getSpecialOfferId() + " and " +
                        "SOD.SpecialOfferDetailId = " + group.getSpecialOfferDetailId(), null);
        // Each row is one condition value of the group's special offer detail.
        if (c.moveToFirst()) {
            do {
                Item newItem = createItemFromCursor(context, c);

                if (newItem != null) {
                    // Every column read with getColumnIndex is in the select list, so none of
                    // these lookups return -1.
                    newItem.setDiscount(c.getDouble(c.getColumnIndex("OfferPercent")));

                    // Quantity scales with the group's pack count, e.g. OfferQtty 2 with 3 packs
                    // gives 6.
                    double qtty = c.getDouble(c.getColumnIndex("OfferQtty")) * group.getPacksNo();
                    SpecalOfferWorkflowHelper.setProductQtty(newItem, qtty,
                            context.getSoAppliedDetails(), context.getDocumentDetails(),
                            context.isDocument(), context.getOrderObjectId(), context.getDocumentObjectId());
                    newItem.setQttyOrdered(qtty);

                    // A fresh item context records which detail and condition value produced the
                    // item, and internalAddItem copies these ids onto the discount record; its
                    // quantity field is not set.
                    SpecialOfferFragment.ItemContextOnAdd itemCtx = new SpecialOfferFragment.ItemContextOnAdd();
                    itemCtx.itemId = c.getInt(c.getColumnIndex("ItemId"));
                    itemCtx.measuringUnitId = c.getInt(c.getColumnIndex("MeasuringUnitId"));
                    itemCtx.specialOfferDetailId = c.getInt(c.getColumnIndex("SpecialOfferDetailId"));
                    itemCtx.soDConditionValueId = c.getInt(c.getColumnIndex("SODConditionValueId"));

                    // Items already in the applied list are found by the base insertion and not
                    // added a second time.
                    completeInfoAndAddItem(newItem, itemCtx, groupPosition, context);
                }
            } while (c.moveToNext());
        }
        c.close();
    }

    private void addSOConditionItems(SOGroup group, int groupPosition,
                                     SpecialOfferContext context) {
        Cursor c = SFA.get().getDB().rawQuery(
                " select SOCV.SOConditionId, SOCV.SOConditionValueId, SOCV.ItemId, SOCV.MeasuringUnitId, SOCV.OfferQtty, SOCV.OfferPercent " +
                        " from SOCondition SOC " +
                        " join SOConditionValue SOCV on SOCV.SOConditionId = SOC.SOConditionId " +
                        " where SOC.SpecialOfferId = " + context.getSpecialOffer().getSpecialOfferId() + " and " +
                        "SOC.SOConditionId = " + group.getSOConditionId(), null);
        if (c.moveToFirst()) {
            do {
                Item newItem = createItemFromCursor(context, c);

                if (newItem != null) {
                    newItem.setDiscount(c.getDouble(c.getColumnIndex("OfferPercent")));

                    // Unlike the SOD variant, the quantity is not multiplied by the group's pack
                    // count: OfferQtty 2 stays 2 for any number of packs.
                    double qtty = c.getDouble(c.getColumnIndex("OfferQtty"));
                    SpecalOfferWorkflowHelper.setProductQtty(newItem, qtty,
                            context.getSoAppliedDetails(), context.getDocumentDetails(),
                            context.isDocument(), context.getOrderObjectId(), context.getDocumentObjectId());
                    newItem.setQttyOrdered(qtty);

                    SpecialOfferFragment.ItemContextOnAdd itemCtx = new SpecialOfferFragment.ItemContextOnAdd();
                    itemCtx.itemId = c.getInt(c.getColumnIndex("ItemId"));
                    itemCtx.measuringUnitId = c.getInt(c.getColumnIndex("MeasuringUnitId"));
                    // Sets the SO condition pair instead of the SOD detail and value ids.
                    itemCtx.soConditionId = c.getInt(c.getColumnIndex("SOConditionId"));
                    itemCtx.soConditionValueId = c.getInt(c.getColumnIndex("SOConditionValueId"));

                    completeInfoAndAddItem(newItem, itemCtx, groupPosition, context);
                }
            } while (c.moveToNext());
        }
        // The cursor is closed after all rows, and also when the query returned none.
        c.close();
    }

    /**
     * Remove condition promotion Items
     */
    private void removeConditionItems(SOGroup group, SpecialOfferContext context) {
        // Walks backward so removing an element does not shift the indices still to be visited.
        for (int i = context.getSoAppliedDetails().size() - 1; i >= 0; i--) {
            Item d = context.getSoAppliedDetails().get(i);

            // Only top-level lines are checked; child lines such as discount items are removed
            // through their parent.
            if (d.getParentDetail() == null) {
                OrderDetailXSpecialOfferDetail so = d
                        .getSpecialOfferById(context.getSpecialOffer().getSpecialOfferId());
                // Only lines of this special offer that match the group's condition and are marked
                // as condition values are dropped; lines of the same condition that are not
                // condition values stay.
                if (ValidatorSO.isSameCondition(group, so)) {
                    if (so.isConditionValue()) {
                        removeItem(d, context.getSoAppliedDetails());
                    }
                }
            }
        }
    }

    private void removeItem(Item detail, List<Item> documentDetails) {
        // Children are matched by reference and removed first, walking backward; then the parent
        // itself is removed with List.remove, which drops the first element equal to it.
        for (int i = documentDetails.size() - 1; i >= 0; i--) {
            Item it = documentDetails.get(i);
            if (it.getParentDetail() == detail) {
                documentDetails.remove(it);
            }
        }
        documentDetails.remove(detail);
    }
}
