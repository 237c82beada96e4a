/*
 * Puts items into a special offer's applied details. Items are built through the context's item
 * loader from explicit ids, from the selected group or from a query cursor. completeInfoAndAddItem
 * stamps the offer onto an item, and internalAddItem builds its discount record and inserts it.
 * Insertion checks stock and duplicates; for explicit offers it also adds a discount item linked
 * to the product. The index of the first successful insert is recorded once in the add-item
 * context.
 */
package com.velritia.sfa.workflow.specialoffer;

import android.database.Cursor;

import com.velritia.sfa.SpecialOffers.SpecialOfferFragment;
import com.velritia.sfa.cache.MeasuringUnitCacheItem;
import com.velritia.sfa.db.DiscountEngine;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.OrderDetailXSpecialOfferDetail;
import com.velritia.sfa.db.SOGroup;
import com.velritia.sfa.models.order.OrderPresenter;

public abstract class BaseAddSpecialOfferDetailTask extends SpecialOfferTask {

    protected void completeInfoAndAddItem(Item newItem, SpecialOfferFragment.ItemContextOnAdd context,
                                          int groupPosition, SpecialOfferContext soContext) {
        newItem.setOfferCode(soContext.getSpecialOffer().getSpOfferCode());
        newItem.setSpecialOfferId(soContext.getSpecialOffer().getSpecialOfferId());

        internalAddItem(newItem, context, soContext);
    }

    public void internalAddItem(Item product, SpecialOfferFragment.ItemContextOnAdd context,
                                SpecialOfferContext soContext) {
        // The fiscal-note flag decides whether the item is priced with VAT.
        product.setUsePriceWithVAT(soContext.getAddItemContext().isFiscalNote());
        // The product's current discount is passed as the discount value, so callers set the
        // discount before calling.
        OrderDetailXSpecialOfferDetail soDiscount = DiscountEngine.CreateSpecialOfferDiscount(product,
                soContext.getSpecialOffer().getSpecialOfferId(), context.specialOfferDetailId, product.getId(), null,
                product.getDiscount(), soContext.getSpecialOffer().getAllowDiscount(),
                soContext.getSpecialOffer().getOverrideSODiscountMode(),
                soContext.getSpecialOffer().isEditableDiscount(), product.getDiscount());

        // CheckConditionsTask fills either the SOD condition value ids or the SO condition ids
        // before calling here, depending on the offer type.
        soDiscount.setSOConditionId(context.soConditionId);
        soDiscount.setSOConditionValueId(context.soConditionValueId);
        soDiscount.setSODConditionValueId(context.soDConditionValueId);
        soDiscount.setSODGroupConditionId(context.soDGroupConditionId);

        int idx = internalTryAddProduct(product, context, soContext);

        // -1 means nothing has been recorded yet, so only the first insert of an add operation is
        // kept; later calls, including the one for the linked discount item, leave it unchanged.
        if (soContext.getAddItemContext().getItemAddedIndex() == -1) {
            soContext.getAddItemContext().setItemAddedIndex(idx);
        }
    }

    protected Item createItemFromContext(SpecialOfferContext context) {
        SpecialOfferFragment.ItemContextOnAdd itemCtx = context.getAddItemContext().getItemContextOnAdd();

        Item item = null;
        // Explicit item and measuring unit ids win. Otherwise the item comes from the group at the
        // current group position, which must then be a valid index in soGroups. Returns null if
        // neither source has both ids.
        if (itemCtx != null && itemCtx.itemId != null && itemCtx.measuringUnitId != null) {
            item = createItem(context, itemCtx.itemId, itemCtx.measuringUnitId);
        } else {
            SOGroup group = context.getSoGroups().get(context.getAddItemContext().getGroupPosition());
            if (group != null && group.getItemId() != null && group.getMeasuringUnitId() != null) {
                item = createItem(context, group.getItemId(), group.getMeasuringUnitId());
            }
        }
        return item;
    }

    protected Item createItemFromCursor(SpecialOfferContext context, Cursor c) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the query did not select ItemId
        // or MeasuringUnitId.
        return createItem(context, c.getInt(c.getColumnIndexOrThrow("ItemId")),
                c.getInt(c.getColumnIndexOrThrow("MeasuringUnitId")));
    }

    protected Item createItem(SpecialOfferContext context, int itemId, int measuringUnitId) {
        return context.getItemLoader().loadItem(itemId, measuringUnitId, true);
    }

    /**
     * Tries to add a product to the list of SO products. Returns the index of the product, or -1
     */
    private int internalTryAddProduct(Item product, SpecialOfferFragment.ItemContextOnAdd itemCtx,
                                      SpecialOfferContext context) {
        int selectedPosition = -1;
        // Adds only when stock is not required or stock is above zero; e.g. with the
        // only-with-stock flag on and stock 0, -1 is returned and nothing changes.
        if (!context.getAddItemContext().isOnlyWithStock() || !(product.getStock() <= 0)) {

            selectedPosition = OrderPresenter.getExistingPosition(context.getSoAppliedDetails(),
                    product, context.getSpecialOffer().getSpecialOfferId());

            // An existing position is returned as is, without adding a second copy.
            if (selectedPosition == -1) {
                if (context.getSoAppliedDetails().add(product)) {
                    // After a successful add the product sits at the last index, e.g. size 4 after
                    // the add gives 3.
                    selectedPosition = context.getSoAppliedDetails().size() - 1;

                    // Explicit offers get an extra line for the offer's discount item, with the
                    // default measuring unit and the product as its parent, so
                    // CheckConditionsTask's removeItem drops it together with the product.
                    if (context.isExplicit()) {
                        Item spItem = new Item();
                        spItem.setId(context.getSpecialOffer().getDiscountItemId());
                        spItem.setMeasuringUnit(MeasuringUnitCacheItem.getDefault());
                        spItem.setParentDetail(product);
                        spItem.setDiscountAppliedToPrice(1);
                        DiscountEngine.CreateSpecialOfferDiscount(spItem,
                                context.getSpecialOffer().getSpecialOfferId(), itemCtx.specialOfferDetailId,
                                spItem.getId(), null, product.getDiscount(),
                                context.getSpecialOffer().getAllowDiscount(),
                                context.getSpecialOffer().getOverrideSODiscountMode(),
                                context.getSpecialOffer().isEditableDiscount());

                        // Recorded before the discount item is inserted, so the index points to
                        // the product and not to the discount line.
                        if (context.getAddItemContext().getItemAddedIndex() == -1) {
                            context.getAddItemContext().setItemAddedIndex(selectedPosition);
                        }
                        internalAddItem(spItem, itemCtx, context);
                    }
                }
            }
        }
        return selectedPosition;
    }
}
