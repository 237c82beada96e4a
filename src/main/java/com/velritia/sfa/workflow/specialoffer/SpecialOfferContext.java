/*
 * Holds the state shared by the special offer tasks of one workflow run: the offer, its groups,
 * the applied details list that the tasks add to and remove from, document data for stock
 * allocation, and the item loader. Every value is set through setters, and the add-item context is
 * created lazily on first access.
 */
package com.velritia.sfa.workflow.specialoffer;

import com.velritia.sfa.SpecialOffers.SpecialOfferFragment;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.SOGroup;
import com.velritia.sfa.models.order.IItemLoader;
import com.velritia.sfa.sync.datasets.SpecialOffer;
import com.velritia.sfa.workflow.Context;

import java.util.List;

public class SpecialOfferContext extends Context {

    /**
     * Indexed by group position; CheckConditionsTask and the add tasks look groups up by that
     * index.
     */
    private List<SOGroup> soGroups;

    /**
     * Mutated in place by the tasks: items are appended here and condition items are removed from
     * it.
     */
    private List<Item> soAppliedDetails;

    protected SpecialOffer specialOffer;

    /**
     * When true, every newly inserted product also gets a linked discount item.
     */
    private boolean isExplicit;

    private boolean isDocument;

    /**
     * Read for stock allocation, together with the applied details.
     */
    private List<Item> documentDetails;

    private String orderObjectId;

    private String documentObjectId;

    private AddItemContext addItemContext;

    private IItemLoader itemLoader;

    public List<SOGroup> getSoGroups() {
        return soGroups;
    }

    public void setSoGroups(List<SOGroup> soGroups) {
        this.soGroups = soGroups;
    }

    public List<Item> getSoAppliedDetails() {
        return soAppliedDetails;
    }

    public void setSoAppliedDetails(List<Item> soAppliedDetails) {
        this.soAppliedDetails = soAppliedDetails;
    }

    public SpecialOffer getSpecialOffer() {
        return specialOffer;
    }

    public void setSpecialOffer(SpecialOffer specialOffer) {
        this.specialOffer = specialOffer;
    }

    public boolean isExplicit() {
        return isExplicit;
    }

    public void setExplicit(boolean explicit) {
        isExplicit = explicit;
    }

    public boolean isDocument() {
        return isDocument;
    }

    public void setIsDocument(boolean isDocument) {
        this.isDocument = isDocument;
    }

    public List<Item> getDocumentDetails() {
        return documentDetails;
    }

    public void setDocumentDetails(List<Item> documentDetails) {
        this.documentDetails = documentDetails;
    }

    public String getOrderObjectId() {
        return orderObjectId;
    }

    public void setOrderObjectId(String orderObjectId) {
        this.orderObjectId = orderObjectId;
    }

    public String getDocumentObjectId() {
        return documentObjectId;
    }

    public void setDocumentObjectId(String documentObjectId) {
        this.documentObjectId = documentObjectId;
    }

    public IItemLoader getItemLoader() {
        return itemLoader;
    }

    public void setItemLoader(IItemLoader itemLoader) {
        this.itemLoader = itemLoader;
    }

    /**
     * Synchronized so that concurrent first calls share one instance instead of each creating its
     * own; it never returns null.
     */
    public synchronized AddItemContext getAddItemContext() {
        if (addItemContext == null) {
            addItemContext = new AddItemContext();
        }
        return addItemContext;
    }

    public static class AddItemContext {

        /**
         * When set, products with stock at or below zero are not inserted.
         */
        private boolean isOnlyWithStock;

        /**
         * Copied onto each inserted item as its use-price-with-VAT flag.
         */
        private boolean isFiscalNote;

        /**
         * Defaults to 0, the first group; AddSpecialOfferDetailTask treats a negative value as no
         * group.
         */
        private int groupPosition;

        /**
         * Stays -1 until the first successful insert of the run; once set, the base task does not
         * overwrite it.
         */
        private int itemAddedIndex = -1;

        /**
         * Supplies the explicit item and measuring unit ids and the quantity for a user-initiated
         * add.
         */
        private SpecialOfferFragment.ItemContextOnAdd context;

        public boolean isOnlyWithStock() {
            return isOnlyWithStock;
        }

        public void setIsOnlyWithStock(boolean onlyWithStock) {
            isOnlyWithStock = onlyWithStock;
        }

        public boolean isFiscalNote() {
            return isFiscalNote;
        }

        public void setIsFiscalNote(boolean fiscalNote) {
            isFiscalNote = fiscalNote;
        }

        public int getItemAddedIndex() {
            return itemAddedIndex;
        }

        public void setItemAddedIndex(int itemAddedIndex) {
            this.itemAddedIndex = itemAddedIndex;
        }

        public SpecialOfferFragment.ItemContextOnAdd getItemContextOnAdd() {
            return context;
        }

        public void setItemContextOnAdd(SpecialOfferFragment.ItemContextOnAdd context) {
            this.context = context;
        }

        public int getGroupPosition() {
            return groupPosition;
        }

        public void setGroupPosition(int groupPosition) {
            this.groupPosition = groupPosition;
        }
    }
}
