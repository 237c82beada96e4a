/*
 * Holds the editing state of one special offer (the offer, its groups, the multiply factor and the
 * details applied so far) beside the order model it belongs to. Fragments fill the groups and call
 * runValidateWorkflow or runAddItemWorkflow. Each run builds a fresh SpecialOfferContext from this
 * state and the order model, runs workflow 3 or 4, then tells the registered listener to refresh
 * unless notifications are suspended. orderModel and the groups listener are dereferenced without
 * null checks, and initSODetails must run for the context to get a details list.
 */
package com.velritia.sfa.SpecialOffers;

import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.SOGroup;
import com.velritia.sfa.db._EntityList;
import com.velritia.sfa.models.order.IItemLoader;
import com.velritia.sfa.models.order.OrderModel;
import com.velritia.sfa.sync.datasets.SpecialOffer;
import com.velritia.sfa.workflow.Workflows;
import com.velritia.sfa.workflow.specialoffer.SpecialOfferContext;

import java.util.ArrayList;
import java.util.List;

public class SpecialOfferEditModel {

    protected SpecialOffer specialOffer;
    /**
     * Starts at 1; the fragment's setGroups copies it onto every group.
     */
    protected int multiplyFactor = 1;
    protected List<SOGroup> soGroups = new ArrayList<SOGroup>();
    protected List<Item> allProducts;

    //EXTERNAL MODEL
    protected OrderModel orderModel;
    protected IItemLoader itemLoader;
    protected boolean mIsEdited = false;

    private PositionChangedListener positionChangedListener;
    private SOGroupsDataSetChangedListener soGroupsDataSetChangedListener;
    /**
     * Null until initSODetails runs; getSODetails returns it as it is.
     */
    private _EntityList<Item> soDetails;

    private boolean isDocument = false;

    public IItemLoader getItemLoader() {
        return itemLoader;
    }

    public void setItemLoader(IItemLoader itemLoader) {
        this.itemLoader = itemLoader;
    }

    public OrderModel getOrderModel() {
        return orderModel;
    }

    public void setOrderModel(OrderModel orderModel) {
        this.orderModel = orderModel;
    }

    public SpecialOffer getSpecialOffer() {
        return specialOffer;
    }

    public _EntityList<Item> getSODetails() {

        return soDetails;
    }

    public void initSODetails() {
        // Replaces any previous details list with an empty one, dropping what had been applied.
        soDetails = new _EntityList<>();
    }

    public void setSpecialOffer(SpecialOffer specialOffer) {
        this.specialOffer = specialOffer;
    }

    public int getMultiplyFactor() {
        return multiplyFactor;
    }

    public void setMultiplyFactor(int multiplyFactor) {
        this.multiplyFactor = multiplyFactor;
    }

    public List<SOGroup> getSoGroups() {
        return soGroups;
    }

    public void setSoGroups(List<SOGroup> soGroups) {
        this.soGroups = soGroups;
    }

    public List<Item> getAllProducts() {
        return allProducts;
    }

    public void setAllProducts(List<Item> allProducts) {
        this.allProducts = allProducts;
    }

    public boolean isEdited() {
        return mIsEdited;
    }

    public void setEdited(boolean mIsEdited) {
        this.mIsEdited = mIsEdited;
    }

    private String documentObjectId;
    private String orderObjectId;

    public void onPositionChangedListener(PositionChangedListener positionChangedListener) {
        this.positionChangedListener = positionChangedListener;
    }

    public void onSOGroupsDataSetChangedListener(SOGroupsDataSetChangedListener soGroupsDataSetChangedListener) {
        this.soGroupsDataSetChangedListener = soGroupsDataSetChangedListener;
    }

    public void runValidateWorkflow() {
        // inWorkflow blocks a second run while one is in progress, for instance one started from a
        // listener during the workflow; the nested call is dropped, not queued.
        if (!inWorkflow) {

            inWorkflow = true;
            SpecialOfferContext context = getSpecialOfferGeneralContext();
            Workflows.run(3, context);

            // There is no null check on the listener here, so it must be registered whenever
            // notifications are not suspended.
            if (!suspendDatasetChangedNotifications) {
                soGroupsDataSetChangedListener.notifyDataSetChanged();
            }

            inWorkflow = false;
        }
    }

    public void runAddItemWorkflow(SpecialOfferFragment.ItemContextOnAdd ctx, int groupPosition) {
        if (!inWorkflow) {
            inWorkflow = true;
            SpecialOfferContext context = getSpecialOfferGeneralContext();
            context.getAddItemContext().setItemContextOnAdd(ctx);
            context.getAddItemContext().setGroupPosition(groupPosition);
            // The stock filter is read from the order model on each run, so a change there applies
            // to the next add.
            context.getAddItemContext().setIsOnlyWithStock(orderModel.isOnlyWithStock());
            Workflows.run(4, context);

            if (!suspendDatasetChangedNotifications) {
                soGroupsDataSetChangedListener.notifyDataSetChanged();
            }
            // The position listener is optional; an added index of -1 means the workflow added
            // nothing, so no position is reported.
            if (positionChangedListener != null) {
                if (context.getAddItemContext().getItemAddedIndex() != -1) {

                    positionChangedListener.onNewPosition(context.getAddItemContext().getItemAddedIndex());

                }
            }
            inWorkflow = false;
        }
    }

    /**
     * Built anew for each run, so a workflow sees the current groups, details and order state; the
     * fiscal-note flag is set on the add-item context even for validation runs.
     */
    private SpecialOfferContext getSpecialOfferGeneralContext() {
        SpecialOfferContext context = new SpecialOfferContext();
        context.setSoGroups(getSoGroups());
        context.setSpecialOffer(getSpecialOffer());
        context.setSoAppliedDetails(getSODetails());
        context.setItemLoader(getItemLoader());
        context.setDocumentDetails(orderModel.getOrder().getOrderDetails());
        context.setIsDocument(orderModel.isNonOrderDocument());
        context.setOrderObjectId(orderModel.getOrder().getObjectId());
        context.setDocumentObjectId(orderModel.getDocumentObjectId());
        context.getAddItemContext().setIsFiscalNote(orderModel.isFiscalNote());
        return context;
    }

    public interface PositionChangedListener {
        public void onNewPosition(int position);
    }

    public interface SOGroupsDataSetChangedListener {
        public void notifyDataSetChanged();
    }

    /**
     * When true, both runs finish without calling the groups listener.
     */
    public boolean suspendDatasetChangedNotifications = false;

    public int INDEX_OF_SPECIAL_OFFER_VALIDATED_GROUP = 0;
    /**
     * Passed by the value-offer fragment as the group position when an item is added from its
     * product list rather than from a group row.
     */
    public int INDEX_OF_SPECIAL_OFFER_CONDITION = -1;
    private boolean inWorkflow = false;

}
