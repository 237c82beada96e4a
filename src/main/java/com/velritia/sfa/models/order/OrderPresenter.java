/*
 * Loads, edits and checks one sales document held in OrderModel, which can be an order, invoice,
 * fiscal note or internal delivery note. loadOrder or initNewOrder first places the order in the
 * model, then pulls customer and credit details, which also set max due days and the blocked flag,
 * and finally opens the order for editing. Details are added through getExistingPosition, which
 * merges a new line into a matching one or appends it, and listeners are told of changes. Limit
 * and credit checks read the order summary and credit-control lists, and write
 * availableCreditValue. The discount methods wrap the order state into a DocumentDetailContext and
 * hand it to Workflows.
 */
package com.velritia.sfa.models.order;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.velritia.sfa.PartnerCreditControl;
import com.velritia.sfa.R;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.EntityListArgs;
import com.velritia.sfa.db.FastParams;
import com.velritia.sfa.db.FiscalNote;
import com.velritia.sfa.db.InternalDeliveryNote;
import com.velritia.sfa.db.Invoice;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.ItemCursorHelper;
import com.velritia.sfa.db.Order;
import com.velritia.sfa.db.OrderDetailXSpecialOfferDetail;
import com.velritia.sfa.db.Params;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.db._Entity;
import com.velritia.sfa.db._EntityList;
import com.velritia.sfa.db._EntityStatus;
import com.velritia.sfa.model.EventBus;
import com.velritia.sfa.model.PresenterBase;
import com.velritia.sfa.sync.datasets.SpecialOffer;
import com.velritia.sfa.workflow.Workflows;
import com.velritia.sfa.workflow.discount.DocumentDetailContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The base class supplies the shared model and context fields. The Observer pair is attached in
 * onDocumentLoaded and detached in onDocumentUnloaded, so these two calls must be made as a pair.
 */
public class OrderPresenter extends PresenterBase<OrderModel> implements IItemLoader{

    /**
     * Both listener lists stay null until the first add call creates them, which is why each
     * notify method checks for null before iterating.
     */
    List<OnItemStatusChangeListener> onItemStatusChangeListeners;
    List<SpecialOfferListener> specialOfferListener;
    /**
     * Ids of the special offers applied to this order. SetAppliedOfferList appends one entry per
     * detail that carries an offer, so the same id can appear several times.
     */
    public List<Integer> appliedOffersId = new ArrayList<Integer>();
    private Item uISelectedItem;
    /**
     * Only updateCreditControlWarning writes this flag. When that method skips its check because
     * of the override setting, the flag keeps its earlier value, which starts as false.
     */
    private boolean clientIsBlocked = false;
    private static final String TAG = "OrderController";
    /**
     * Each credit check overwrites this value. The non-division check keeps the figure from the
     * last enabled entry it visits, while the division check sets it to the sum over all entries.
     */
    private double availableCreditValue;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private String routeDate;
    
    public OrderPresenter(Context context){
        super(context);
    }


    public double getAvailableCreditValue() {
        return availableCreditValue;
    }

    public void setAvailableCreditValue(double availableCreditValue) {
        this.availableCreditValue = availableCreditValue;
    }

    public String getRouteDate() {
        return routeDate;
    }

    public void setRouteDate(String routeDate) {
        this.routeDate = routeDate;
    }

    /**
     * The order of the steps matters. loadCustomerDetails looks the customer up by the order's
     * location id, so setOrder must come first. SetAppliedOfferList reads the filled details.
     * beginEdit runs last, after the mode and customer data are settled.
     */
    public void loadOrder(String orderId){
        Order mEditOrder = DatabaseManager.getOrderById(orderId, model.isNonOrderDocument());
        DatabaseManager.fillOrderDetails(mEditOrder, model.isFiscalNote());
        mEditOrder.resetState();
        model.setOrder(mEditOrder);
        
        computeMode();
        loadCustomerDetails();
        SetAppliedOfferList();
        model.getOrder().beginEdit();
    }

    /**
     * The three checks run in sequence, and each later one can override the mode set by an earlier
     * one. Example: a new online order whose external status is not BlockedBySFA is first put in
     * add mode and then in view mode. An online order in view mode with status BlockedBySFA moves
     * to edit mode and stays there. An offline order that is not new keeps its current mode.
     */
    private void computeMode(){
        if (model.getOrder().isNew()) 
            model.setAddMode();
        if ( model.getOrder().isOnline() && model.isViewMode() )
            model.setEditMode();
        if ( model.getOrder().isOnline() && !Utils.equals(model.getOrder().getExtOrderStatusId(), Order.ExtOrderStatusId_BlockedBySFA)){
            model.setViewMode();
        }
    }

    /**
     * Builds an IN list from appliedOffersId. For ids [3, 7] this gives "in (3,7)". It returns
     * true when at least one applied offer has a filter condition on PaymentTypeId. The cursor is
     * closed before returning.
     */
    public boolean hasDueDaysDiscountFilter() {
        String querySQL = "select SpecialOfferFilterId from SpecialOfferFilterConditions "+
                "where Object = 'PaymentTypeId' "+
                "and SpecialOfferId in ("+ TextUtils.join(",", appliedOffersId) +") "+
                "Limit 1";
        TCursor c = new TCursor(querySQL);
        boolean hasFilter = c.moveToFirst();
        c.close();
        return hasFilter;
    }

    /**
     * Same query shape as the method above, but it matches filter conditions on BillingDueDays.
     */
    public boolean hasPaymentTypeDiscountFilter() {
        String querySQL = "select SpecialOfferFilterId from SpecialOfferFilterConditions "+
                "where Object = 'BillingDueDays' "+
                "and SpecialOfferId in ("+ TextUtils.join(",", appliedOffersId) +") "+
                "Limit 1";
        TCursor c = new TCursor(querySQL);
        boolean hasFilter = c.moveToFirst();
        c.close();
        return hasFilter;
    }
    
    /**
     * The location id is set before loadCustomerDetails because the customer lookup uses it. The
     * customer id and working site are then copied from the loaded details. Due days come from the
     * max due days string set during that load, and fiscal notes override them with 0 in every
     * case.
     */
    public void initNewOrder(String locationId, String customerName, String locationName, Integer defaultPaymentTypeId){
        model.initNewOrder();
        model.getOrder().setLocationId(locationId);
        model.getOrder().setCustomerName(customerName);
        model.getOrder().setLocationName(locationName);
        loadCustomerDetails();
        model.getOrder().setCustomerId(getModel().getCustomerDetails().getCustomerId());
        model.getOrder().getUnitOfWork().setCharismaSiteId(getModel().getCustomerDetails().workingSiteId);
        
        if (defaultPaymentTypeId != null) {
            model.getOrder().setOrderPaymentId(defaultPaymentTypeId);
        }

        // "30" becomes 30. A null or non-numeric value makes parseInt throw, and the catch stores
        // -1 instead.
        try {
            model.getOrder().setDueDays(Integer.parseInt(model.getMaxDueDays()));
        } catch (Exception ex) {
            model.getOrder().setDueDays(-1);
        }

        if (model.isFiscalNote()){
            model.getOrder().setDueDays(0);
        }

        // The state is set to Empty before beginEdit, so editing starts from the freshly
        // initialised values.
        model.getOrder().changeState(_EntityStatus.Empty);
        model.getOrder().beginEdit();
    }

    /**
     * These three loaders only fetch the document by id and store it in the model. They do not
     * compute the mode, load the customer or read applied offers, unlike loadOrder.
     */
    public void loadInvoice(String invoiceId) {
        Invoice mEditInvoice = DatabaseManager.getInvoiceById(invoiceId);
        model.setInvoice(mEditInvoice);
    }

    public void loadFiscalNote(String fiscalNoteId) {
        FiscalNote mEditFiscalNote = DatabaseManager.getFiscalNoteById(fiscalNoteId);
        model.setFiscalNote(mEditFiscalNote);
    }

    public void loadInternalDeliveryNote(String internalDeliveryNoteId) {
        InternalDeliveryNote mEditInternalDeliveryNote = DatabaseManager.getInternalDeliveryNoteById(internalDeliveryNoteId);
        model.setInternalDeliveryNote(mEditInternalDeliveryNote);
    }

    /**
     * Counts the details whose quantity is exactly 0. isDetalisNoLimitReached subtracts this count
     * so that such lines do not use up the allowed number of details.
     */
    public int getItemsWithoutQty(){
        //Count the details with zero quantity
        int count = model.getOrder().getOrderDetails().size();

        int countWithoutOffers = 0;
        for (int i = 0; i < count; i++) {
            Item oi = model.getOrder().getOrderDetails().get(i);
            if (oi.getQuantity() == 0) {
                countWithoutOffers++;
            }

        }
        return countWithoutOffers;
    }

    public boolean isDetalisNoLimitReached(int newItemsNo) {
        return isDetalisNoLimitReached(newItemsNo, getItemsWithoutQty());
    }
    /**
     * SFA_OrderDetailsNoLimit equal to 0 turns the check off. Example: limit 10, 9 details of
     * which 1 has zero quantity, and 3 new items gives 9 + 3 - 1 = 11, which is more than 10. The
     * method then shows a message with 10, 8 and 3 and returns true.
     */
    public boolean isDetalisNoLimitReached(int newItemsNo, int itemsWithoutQtty){
        //Check detalis no limit
        if (!Utils.equals(Params.getIntParam("SFA_OrderDetailsNoLimit", 0), 0)
                && Params.getIntParam("SFA_OrderDetailsNoLimit", 0) <  model.getOrder().getOrderDetails().size() + newItemsNo - itemsWithoutQtty) {
            Utils.showMessage(context, context.getString(R.string.order_details_no_limit, Params.getIntParam("SFA_OrderDetailsNoLimit", 0), model.getOrder().getOrderDetails().size() - itemsWithoutQtty, newItemsNo));
            return true;
        }
        return false;
    }

    /**
     * A limit of 0.0 turns the check off. Example: limit 100 and total payment 80 shows the limit,
     * the total and the shortfall of 20, then returns true. A total equal to the limit passes.
     */
    public boolean isMinValueLimitReached () {
        if (!Utils.equals(FastParams.getORDER_MIN_VALUE_LIMIT(),0.0) && 
                FastParams.getORDER_MIN_VALUE_LIMIT() > model.getSummary().getTotalPayment()) {
            Utils.showMessage(context, context.getString(R.string.order_min_value_limit, 
                Utils.TWODDISPLAYFORMAT.format(Utils.roundTwoDecimals(FastParams.getORDER_MIN_VALUE_LIMIT())),
                Utils.TWODDISPLAYFORMAT.format(Utils.roundTwoDecimals(model.getSummary().getTotalPayment())),
                Utils.TWODDISPLAYFORMAT.format(Utils.roundTwoDecimals(FastParams.getORDER_MIN_VALUE_LIMIT() - model.getSummary().getTotalPayment()))));
            return true;
        }
        return false;
    }

    /**
     * hasDiscounts is the last operand, so it is evaluated only when the limit is set and the
     * total is already below it. The message shows the shortfall in the same way as
     * isMinValueLimitReached.
     */
    public boolean isMinValueLimitIfDiscountsReached () {
        if (!Utils.equals(FastParams.getORDER_MIN_VALUE_LIMIT_IF_DISCOUNTS(),0.0) && 
                FastParams.getORDER_MIN_VALUE_LIMIT_IF_DISCOUNTS() > model.getSummary().getTotalPayment() &&
                hasDiscounts()) {
            Utils.showMessage(context, context.getString(R.string.order_min_value_if_discounts_limit, 
                Utils.TWODDISPLAYFORMAT.format(Utils.roundTwoDecimals(FastParams.getORDER_MIN_VALUE_LIMIT_IF_DISCOUNTS())),
                Utils.TWODDISPLAYFORMAT.format(Utils.roundTwoDecimals(model.getSummary().getTotalPayment())),
                Utils.TWODDISPLAYFORMAT.format(Utils.roundTwoDecimals(FastParams.getORDER_MIN_VALUE_LIMIT_IF_DISCOUNTS() - model.getSummary().getTotalPayment()))));
            return true;
        }
        return false;
    }

    /**
     * Scans the details in order and returns on the first hit. A detail counts when its id equals
     * 100, or when any of its special-offer rows has a discount percent above 0. A null or empty
     * offer list is skipped.
     */
    private boolean hasDiscounts() {
        int count = model.getOrder().getOrderDetails().size();

        for (int i = 0; i < count; i++) {
            Item oi = model.getOrder().getOrderDetails().get(i);
            //check if it is a discount
            if (Utils.equals(100, oi.getId())) {
                return true;
            }
            //verify if exist percentual discounts 
            else if (oi.getSpecialOfferList()!= null && oi.getSpecialOfferList().size() > 0){
                //check every order item for discounts
                for (OrderDetailXSpecialOfferDetail disc : oi.getSpecialOfferList()) {
                    if (disc.getDiscountPercent() > 0){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A limit of 0.0 turns the check off. Example: limit 1000 and total payment 1200 shows the
     * limit, the total and the excess of 200, then returns true. A total equal to the limit
     * passes.
     */
    public boolean isMaxValueLimitExceeded () {
        if (!Utils.equals(FastParams.getORDER_MAX_VALUE_LIMIT(),0.0) && 
                FastParams.getORDER_MAX_VALUE_LIMIT() < model.getSummary().getTotalPayment()) {
            Utils.showMessage(context, context.getString(R.string.order_max_value_limit, 
                Utils.TWODDISPLAYFORMAT.format(Utils.roundTwoDecimals(FastParams.getORDER_MAX_VALUE_LIMIT())),
                Utils.TWODDISPLAYFORMAT.format(Utils.roundTwoDecimals(model.getSummary().getTotalPayment())),
                Utils.TWODDISPLAYFORMAT.format(Utils.roundTwoDecimals(model.getSummary().getTotalPayment() - FastParams.getORDER_MAX_VALUE_LIMIT()))));
            return true;
        }
        return false;
    }
    /**
     * Partner and address default to the customer's. For an internal delivery note where
     * isDestinationAddressIdUsed holds and both destination ids are set, the destination partner
     * and address are used instead. Only the first cursor row becomes an Item. The method returns
     * null when no row matches the item and measuring unit.
     */
    @Override
    public Item loadItem(int itemId, int measuringUnitId, boolean includeSOOnlyItems) {
        Item oi = null;
        Integer partnerId = getModel().getCustomerDetails().getPartnerId();
        Integer partnerAddressId = getModel().getCustomerDetails().getPartnerAddressId();
        if(model.isInternalDeliveryNote()){
            if (isDestinationAddressIdUsed() &&
                    getModel().getInternalDeliveryNote().getDestinationPartnerId() != null &&
                    getModel().getInternalDeliveryNote().getDestinationAddressId() != null){
                    partnerId = getModel().getInternalDeliveryNote().getDestinationPartnerId();
                    partnerAddressId = getModel().getInternalDeliveryNote().getDestinationAddressId();
            }
        }
        // The lookup reads getPriceDate and getEditOrderId. The order dates and the mode must
        // therefore be set before an item is loaded, or the lookup runs with a null date or a null
        // edit id.
        TCursor productCursor = DatabaseManager.getItemsCursor( " i.ItemId = " + itemId + " and mu.MeasuringUnitId = " + measuringUnitId + " ",
            itemId,
            false,
            !model.isNonOrderDocument(),
            partnerId,
            partnerAddressId, 
            true, getPriceDate(), model.getItemGroupId(), getEditOrderId(), false, includeSOOnlyItems, model.isInternalDeliveryNote());
        if (productCursor.moveToFirst()) {
            ItemCursorHelper helper = ItemCursorHelper.get(productCursor.getCursor());
            oi = DatabaseManager.getItem(productCursor, helper, getModel().isFiscalNote());
        }
        productCursor.close();

        return oi;
    }

    /**
     * id is an Integer, so List.remove(Object) is called and removes the first equal element
     * rather than an element at an index. If the offer was recorded several times, the other
     * entries stay in the list.
     */
    public void removeOffer(Integer id)
    {
        if (appliedOffersId.contains(id))
        {
            appliedOffersId.remove(id);
        }

    }

    public boolean clientIsBlocked() {
        return clientIsBlocked;
    }

    public Item getUISelectedItem() {
        return uISelectedItem;
    }

    public void setUISelectedItem(Item uISelectedItem) {
        this.uISelectedItem = uISelectedItem;
    }

    /**
     * True only for an internal delivery note when INTERNAL_DELIVERY_NOTE_C1 is on and the
     * customer's partner address equals SELF_CENTRAL_PARTNER_ADDRESS_ID. loadItem and
     * runDiscountsWorkflow use it to switch to the destination partner.
     */
    public boolean isDestinationAddressIdUsed(){
        
        return model.isInternalDeliveryNote() && 
                FastParams.getINTERNAL_DELIVERY_NOTE_C1() &&
                    Utils.equals(FastParams.getSELF_CENTRAL_PARTNER_ADDRESS_ID(), getModel().getCustomerDetails().getPartnerAddressId());
    }

    /**
     * getCreditInfo fills credit data into the same details object just stored in the model. An
     * interruption is swallowed, so the steps that follow run on whatever credit data was loaded.
     * Both of those steps read the credit-control lists, which is why they come after this call.
     */
    public void loadCustomerDetails() {
        getModel().setCustomerDetails(DatabaseManager.getCustomerDetails(model.getOrder().getLocationId()));
        try {
            DatabaseManager.getCreditInfo(getModel().getCustomerDetails());
        } catch (InterruptedException e) {
        }
        computeMaxDueDaysIfNoDefault();
        updateCreditControlWarning();

    }

    /**
     * Returns the division ids of blocked credit controls joined by ", ". It returns an empty
     * string when the customer is not blocked on division. Address entries come before partner
     * entries, and duplicates are kept. Example: blocked address divisions 2 and 5 plus blocked
     * partner division 5 give "2, 5, 5".
     */
    public String getFilterByBlockedDivision(){
        StringBuilder filterByBlockedDivision = new StringBuilder();
        if (getModel().getCustomerDetails().getIsBlockedOnDivision()) {
            if (getModel().getCustomerDetails().getIsBlockedOnPartnerAddress()) 
                createFilterByDivision(filterByBlockedDivision, getModel().getCustomerDetails().getPartnerAddressCreditControlList());
            if (getModel().getCustomerDetails().getIsBlockedOnPartner()) 
                createFilterByDivision(filterByBlockedDivision, getModel().getCustomerDetails().getPartnerCreditControlList());
        } 
        return filterByBlockedDivision.toString();
    }

    /**
     * A blocked entry is added only when CC_OVERRIDE is 0, or when it is 1 and the document is an
     * invoice. Any other override value adds nothing. The separator is written only when the
     * builder already holds text, so the result never starts with ", ".
     */
    protected void createFilterByDivision(StringBuilder filterByBlockedDivision, ArrayList<PartnerCreditControl> creditList) {
        for (PartnerCreditControl creditControl : creditList) {
            if ( creditControl.isBlocked() && 
                    ( (FastParams.getCC_OVERRIDE() == 1 && model.isInvoice()) || FastParams.getCC_OVERRIDE() == 0 )) {
                if (filterByBlockedDivision.length() > 0) {
                    filterByBlockedDivision.append(", ");
                }
                filterByBlockedDivision.append(creditControl.getCommercialDivisionId());
            }
        }
    }


    /**
     * Returns null unless the model is in edit mode. Non-order documents give their object id.
     * Orders give the unit-of-work Charisma id as a string, for example 4521 becomes "4521".
     */
    public String getEditOrderId(){
        String charismaOrderId = null;
        if (model.isEditMode()) 
            if (model.isNonOrderDocument())
                charismaOrderId = model.getOrder().getObjectId();
            else
                charismaOrderId = String.valueOf(model.getOrder().getUnitOfWork().getCharismaId());
        return charismaOrderId;
    }

    /**
     * Runs only while max due days is unset, so a value already stored is kept. The
     * partner-address list takes priority over the partner list, and only its first entry is used.
     * If neither is blocked or the list is empty, a default PartnerCreditControl is passed
     * instead. The result is stored as a string that initNewOrder later parses.
     */
    private void computeMaxDueDaysIfNoDefault() {
        if (model.getMaxDueDays() == null){
            //Get Blocking credit control if any
            List<PartnerCreditControl> creditList =new ArrayList<PartnerCreditControl>();
            PartnerCreditControl blockingCreditControl = new PartnerCreditControl();
            if (getModel().getCustomerDetails().getIsBlockedOnPartnerAddress()) {
                creditList = getModel().getCustomerDetails().getPartnerAddressCreditControlList();
            } else if (getModel().getCustomerDetails().getIsBlockedOnPartner()) {
                creditList = getModel().getCustomerDetails().getPartnerCreditControlList();
            }
            
            if (creditList.size() > 0) 
                blockingCreditControl = 
                        creditList.get(0);
                
            model.setMaxDueDays( String.valueOf(getModel().getCustomerDetails().getComputedDueDays(
                    blockingCreditControl)));
            
        }
        
    }

    /**
     * The check is skipped when CC_OVERRIDE is 2, or when it is 1 and the document is not an
     * invoice. The address list takes priority over the partner list. If neither is blocked,
     * creditList stays null and the flag is left unchanged.
     */
    private void updateCreditControlWarning(){
        if (!(FastParams.getCC_OVERRIDE() == 1 && !model.isInvoice()) && FastParams.getCC_OVERRIDE() != 2) {

            ArrayList<PartnerCreditControl> creditList = null;
            if (getModel().getCustomerDetails().getIsBlockedOnPartnerAddress()) {
                creditList = getModel().getCustomerDetails().getPartnerAddressCreditControlList();
            } else if (getModel().getCustomerDetails().getIsBlockedOnPartner()) {
                creditList = getModel().getCustomerDetails().getPartnerCreditControlList();
            }
            
            if (creditList != null) {
                // In division mode the client counts as blocked only if the list is non-empty and
                // every entry is blocked, so [blocked, not blocked] gives false. Otherwise a
                // single blocked entry is enough, so [not blocked, blocked] gives true.
                if (getModel().getCustomerDetails().getIsBlockedOnDivision()) {
                    clientIsBlocked = creditList.size() > 0;
                    //verificam daca pe toate liniile exista divizia de blocare
                    for (PartnerCreditControl creditControl : creditList) {
                        if (!creditControl.isBlocked()) {
                            clientIsBlocked = false;
                            break;
                        }
                    }
                    if (clientIsBlocked) {
                        return;
                    }
                } else {
                    clientIsBlocked = false;
                    for (PartnerCreditControl creditControl : creditList) {
                        if (creditControl.isBlocked()) {
                            clientIsBlocked = true;
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends with no merging, stock check or listener notification. addProductForReplace relies
     * on this.
     */
    public void add(Item oi){
        model.getOrder().getOrderDetails().add(oi);
    }
    
    /**
     * Listeners receive onItemAdd whenever specialOfferId is null, whatever internalAddProduct did
     * with the item. This includes merging it into an existing line or refusing it for lack of
     * stock.
     */
    public int addProduct(Item oi, Integer specialOfferId) {

        int pos = internalAddProduct(oi, specialOfferId);
        if (specialOfferId == null) {
            notifyOnItemAdd(oi);
        }
        return pos;
    }

    private int internalAddProduct(Item oi, Integer specialOfferId) {
        return internalAddProduct(model.getOrder().getOrderDetails(), oi, specialOfferId);
    }

    /**
     * Returns 0 without adding in two cases: an online order with no connection, where a toast is
     * shown, and an only-with-stock document when stock is 0 or less. Because 0 is also a valid
     * index, callers cannot tell a refusal from a match at the first line. In all other cases the
     * item is merged into its existing position or appended and given the last index.
     */
    private int internalAddProduct(List<Item> coll, Item oi, Integer specialOfferId) {
        int selectedPosition = 0;
        if (model.getOrder().isOnline() && !Utils.isOnline(context)) {
            Toast.makeText(context, "Nu exista conexiune la internet!", Toast.LENGTH_LONG).show();
        } else {
            // The invoiced flag is set before the stock check, so it is applied even to an item
            // that is then refused.
            oi.setInvoiced(model.isInvoice());
            if (model.isOnlyWithStock() && oi.getStock() <= 0){
                return selectedPosition;
            }
            selectedPosition = getExistingPosition(coll, oi, specialOfferId);
            if (selectedPosition == -1) {
                coll.add(oi);
                selectedPosition = coll.size() - 1;
            }
        }
        return selectedPosition;
    }

    /**
     * Returns the first index that matches, or -1 if none does. A null detail id or null Charisma
     * id on oi acts as a wildcard. Item and measuring unit must always be equal. Example: oi is
     * item 12, unit 3, no detail id and no offer. If index 0 holds item 12/unit 3 with an offer
     * applied and index 2 holds it without one, the result is 2.
     */
    public static int getExistingPosition(List<Item> coll, Item oi, Integer specialOfferId){
        int selectedPosition = -1;
        int count = coll.size();
        int mSelectedProductId = oi.getId();
        int mSelectedProductUMId = oi.getUmId();
        if (count > 0) {           
            for (int i = 0; i < count; i++) {
                Item o1 = coll.get(i);
                if (
                        ((oi.getOrderDetailId() != null && oi.getOrderDetailId().equals(o1.getOrderDetailId())) || 
                        oi.getOrderDetailId() == null) &&
                        ( Utils.equals(oi.getCharismaId(), o1.getCharismaId()) || oi.getCharismaId() == null) && 
                        mSelectedProductUMId == o1.getUmId() && 
                        mSelectedProductId == o1.getId() && 
                        (
                            (specialOfferId == null && !o1.hasSpecialOfferApplied()) ||
                            (specialOfferId != null && oi.isOrderSOIdenticaly(coll.get(i), specialOfferId))
                        )
                )  {
                    selectedPosition = i;
                    break;
                }
            }
        }
        return selectedPosition;
    }

    /**
     * Differs from internalAddProduct in four ways. The Charisma id is compared with no null
     * wildcard. isOrderSOIdenticaly must hold even when offerId is null. The invoiced flag is not
     * set. No listener is notified. A match returns its index without changing the list. A refusal
     * because of no connection or no stock returns 0, and no match appends the item.
     */
    public int addProductForReplace(Item oi, Integer offerId) {
        int newIndex = 0;

        if (model.getOrder().isOnline() && !Utils.isOnline(context)) {
            Toast.makeText(context, "Nu exista conexiune la internet!", Toast.LENGTH_LONG).show();
        } else {
            if (model.isOnlyWithStock() && oi.getStock() <= 0){
                return newIndex;
            }

            int lastIndex         = model.getOrder().getOrderDetails().size() - 1;
            int count             = model.getOrder().getOrderDetails().size();
            int mSelectedProductId = oi.getId();
            int mSelectedProductUMId = oi.getUmId();

            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    Item o1 = model.getOrder().getOrderDetails().get(i);
                    if (
                            ((oi.getOrderDetailId() != null && oi.getOrderDetailId().equals(o1.getOrderDetailId())) || 
                            oi.getOrderDetailId() == null) &&
                            Utils.equals(oi.getCharismaId(), o1.getCharismaId()) && 
                                mSelectedProductUMId == o1.getUmId() && mSelectedProductId == o1.getId() &&
                                (
                                    (offerId != null) || 
                                    (offerId == null && o1.getSpecialOfferId() == null)
                                )
                                && oi.isOrderSOIdenticaly(model.getOrder().getOrderDetails().get(i), offerId)
                    )  {
                        return i;
                    }
                }
            }
            add(oi);
            newIndex = model.getOrder().getOrderDetails().size() - 1;
        }
        return newIndex;
    }



    /**
     * ORDER_PRICE_LIST_BY_DELIVERY_DATE selects the delivery date. Otherwise the internal document
     * date is used.
     */
    public Date getPriceDate() {
        return FastParams.getORDER_PRICE_LIST_BY_DELIVERY_DATE() ? model.getOrder().getOrderDeliveryDate() : model.getOrder().getOrderInternalDate();
    }
    
    public void addSelectedProduct(Item oi) {
        addProduct(oi, null);
    }

    /**
     * Collects the product together with every detail that has the same special offer id.
     * Listeners get onItemRemove for each of those details except the product itself. After the
     * removal the valoric discount is recomputed from the remaining lines. onSpecialOfferRemove
     * fires only when the product had an offer id.
     */
    public void deleteProductsFromSO(Item product) {
        //Remove the products of the item's special offer and notify listeners about their removal
        List<Item> tempRemovedItems = new ArrayList<Item>();
        tempRemovedItems.add(product);
        int offerIdToBeRemoved = -1;
        if (product.getSpecialOfferId() != null) {
            offerIdToBeRemoved = product.getSpecialOfferId();
        }
        for (Item o : model.getOrder().getOrderDetails()) {
            if (Utils.equals(product.getSpecialOfferId(), o.getSpecialOfferId())) {
                tempRemovedItems.add(o);
                if (!o.equals(product)) {
                    notifyOnItemRemove(o);
                }
            }
        }

        // removeAll drops every element equal to one in the list, so it does no harm that the
        // product may have been collected twice, once up front and once in the loop.
        model.getOrder().getOrderDetails().removeAll(tempRemovedItems);

        //UPDATE VALOR/REDUCERE PRODUSE
        //Sum all valorice offers
        double discountValor = 0;
        // Example: remaining valoric lines with amounts -15 and -5 sum to -20, and the sign flip
        // stores 20. A positive sum is stored as it is.
        for (int i = 0; i < model.getOrder().getOrderDetails().size(); i++) {
            if (model.getOrder().getOrderDetails().get(i).isValoricOffer == true) {
                discountValor = discountValor + model.getOrder().getOrderDetails().get(i).getAmount();
            }
        }
        //transform discount ovalor negative in discount valoric positive
        if(discountValor < 0){
            discountValor = discountValor * (-1);
        }

        model.setValoricDiscount(discountValor);

        if (offerIdToBeRemoved != -1) {
            notifyOnSpecialOfferRemove(offerIdToBeRemoved);
        }
    }

    /**
     * Keeps each detail for which getSpecialOfferById(so) is non-null and logs how many were
     * found.
     */
    public ArrayList<Item> getOfferItems(int so) {
        ArrayList<Item> ret = new ArrayList<Item>();
        for(Item oi : model.getOrder().getOrderDetails()){
            if(oi.getSpecialOfferById(so) != null){
                ret.add(oi);
            }
        }
        Log.i(TAG, "special offer " + so + " has " + ret.size() + " items");
        return ret;
    }

    /**
     * Each item's total discount is subtracted from the model's valoric discount before the items
     * are removed. Example: a discount of 30 minus items with 10 and 5 leaves 15.
     */
    public void removeItems(List<Item> items) {
        //updates valoric discount
        for(Item oi : items){
            model.setValoricDiscount(model.getValoricDiscount() - oi.getTotalDiscount());
        }

        model.getOrder().getOrderDetails().removeAll(items);
    }

    /**
     * Works like removeItems, but selects the lines by special offer id. Unlike
     * deleteProductsFromSO it notifies no listeners.
     */
    public void deleteItemsFromSOFromEditMode(Integer so) {
        List<Item> tempRemovedItems = new ArrayList<Item>();
        for (Item o : model.getOrder().getOrderDetails()) {
            if (Utils.equals(o.getSpecialOfferId(),so)) {
                tempRemovedItems.add(o);
            }
        }
        //UPDATE VALOR/REDUCERE PRODUSE
        for(int i=0;i<tempRemovedItems.size();i++){
            //subtract valoric discount from the actual discount
            model.setValoricDiscount(model.getValoricDiscount() - tempRemovedItems.get(i).getTotalDiscount()); 

        }

        model.getOrder().getOrderDetails().removeAll(tempRemovedItems);
    }

    /**
     * Sums getTotalAmount over all details and returns 0 for an empty order.
     */
    public double currentOrderValue() {
        int count = model.getOrder().getOrderDetails().size();
        double totalOrderValue = 0d;

        for (int i = 0; i < count; i++) {
            Item oi = model.getOrder().getOrderDetails().get(i);
            totalOrderValue += oi.getTotalAmount();
        }

        return totalOrderValue;
    }

    /**
     * orderValue is the change against the old total. Example: old total 500 and current value 700
     * give 200. Because of &&, a failing partner check means the address check never runs and adds
     * no message. The override returns true after a toast when CC_OVERRIDE is 2, or when it is 1
     * on a non-invoice. Otherwise a failure shows any collected messages and returns false; an
     * overdue-only failure adds no message.
     */
    public boolean checkCC(boolean displayErrorMessage) {
        //verify if fiscal note in which case no verification is needed
        if (model.isFiscalNote()){
            return true;
        }

        boolean isCreditLimitValid = true;
        double orderValue = currentOrderValue() - model.getOldTotalValue();
        StringBuilder errorBuffer = new StringBuilder();
        
        isCreditLimitValid = CheckCreditLimitByPartner(orderValue, errorBuffer) && (CheckCreditLimitByPartnerAddress(orderValue, errorBuffer));

        //cc override
        if (!isCreditLimitValid && ((FastParams.getCC_OVERRIDE() == 1 && !model.isInvoice()) || (FastParams.getCC_OVERRIDE() == 2))) {
            Toast.makeText(context, context.getString(R.string.error_client_cc_msg), Toast.LENGTH_LONG).show();
            return true;
            //verify if cc is valid
        } else if (!isCreditLimitValid) {
            if (errorBuffer.length() > 0) {
                Utils.showMessage(context, errorBuffer.toString());
            }

            return false;
        }

        return true;
    }

    /**
     * Runs only when the customer is blocked on the partner and has at least one partner entry.
     * The division path computes its own per-division amounts from the details and does not use
     * orderValue.
     */
    public boolean CheckCreditLimitByPartner(double orderValue, StringBuilder errorBuffer) {
        boolean isCreditLimitValid = true;
        // Verify for client.partner        
        if (getModel().getCustomerDetails().getIsBlockedOnPartner() && 
                getModel().getCustomerDetails().getPartnerCreditControlList().size() > 0) {
            if (!getModel().getCustomerDetails().getIsBlockedOnDivision()) {
                isCreditLimitValid = CheckCreditLimitNotDivision(orderValue,
                        getModel().getCustomerDetails().getPartnerCreditControlList(), errorBuffer);
            } else {

                isCreditLimitValid = CheckCreditLimitByDivision(
                        getModel().getCustomerDetails().getPartnerCreditControlList(), errorBuffer);
            }
        }

        return isCreditLimitValid;
    }

    /**
     * Same rules as CheckCreditLimitByPartner, applied to the partner-address credit list.
     */
    public boolean CheckCreditLimitByPartnerAddress(double orderValue, StringBuilder errorBuffer) {
        boolean isCreditLimitValid = true;
        // Verify for CustomerAddress
        if (getModel().getCustomerDetails().getIsBlockedOnPartnerAddress() && 
                getModel().getCustomerDetails().getPartnerAddressCreditControlList().size() > 0) {
            if (!getModel().getCustomerDetails().getIsBlockedOnDivision()) {
                isCreditLimitValid = CheckCreditLimitNotDivision(orderValue,
                        getModel().getCustomerDetails().getPartnerAddressCreditControlList(), errorBuffer);
            } else {
                isCreditLimitValid = CheckCreditLimitByDivision(
                        getModel().getCustomerDetails().getPartnerAddressCreditControlList(), errorBuffer);
            }
        }

        return isCreditLimitValid;
    }

    /**
     * Disabled entries are skipped. For each enabled entry availableCreditValue is overwritten, so
     * the last enabled entry decides it. Example: available 1000, old total 200 and orderValue 300
     * give 900. Once an entry fails, the overdue test is skipped for all later entries, because
     * isCreditLimitValid stays false.
     */
    private boolean CheckCreditLimitNotDivision(double orderValue, ArrayList<PartnerCreditControl> creditList,
            StringBuilder errorBuffer) {
        boolean isCreditLimitValid = true;

        for (PartnerCreditControl creditControl : creditList) {
            //skip disabled credit controls
            if (!creditControl.isDisabled()) {
                //get debit value
                double debitValue = creditControl.getTotalDebit();
                //get credit maximum limit
                double creditLimitValue = creditControl.getMaxCreditLimitAmount();
                //update available credit
                availableCreditValue = creditControl.getAvailableCreditLimit() + model.getOldTotalValue() - orderValue;
                //verify if the new debit value is > credit limit
                if (creditControl.getBlockAfterCreditLimit() && (debitValue + orderValue - model.getOldTotalValue()) > creditLimitValue) {
                    isCreditLimitValid = false;
                    if (errorBuffer.length() > 0) {
                        errorBuffer.append(System.getProperty("line.separator"));
                    }
                    // The message shows orderValue, the limit and the excess. The excess is
                    // computed with the same terms as the test above it, so it is always positive
                    // when written.
                    errorBuffer.append(String.format("Valoarea comenzii ar deveni %.2f si s-ar depasi limita de creditare de %.2f cu %.2f!",
                        orderValue,
                        creditControl.getMaxCreditLimitAmount(),
                        (debitValue + orderValue) - model.getOldTotalValue() - creditControl.maxCreditLimitAmount
                    ));
                }
                
                //check overdue payments
                if (isCreditLimitValid && creditControl.getBlockAfterMaxOverdueDays() &&
                        creditControl.getCurrentDueDays() > creditControl.getMaxDueDays()) {
                    isCreditLimitValid = false;
                }
            }
        }

        return isCreditLimitValid;
    }

    /**
     * For each entry, sums the total amounts of the details in that entry's commercial division.
     * availableCreditValue is reset to 0 and then accumulated over all entries. This path ignores
     * the disabled and block-after-limit flags. Example: limit 3000, debit 2500 and division lines
     * totalling 700 give 3200, so the method records an excess of 200.
     */
    public boolean CheckCreditLimitByDivision(ArrayList<PartnerCreditControl> creditList, StringBuilder errorBuffer) {
        boolean isCreditLimitValid = true;
        availableCreditValue = 0;

        //calculate total orderItem by division from order
        for (PartnerCreditControl pcc : creditList) {
            double orderValue = 0d;
            for (int i = 0; i < model.getOrder().getOrderDetails().size(); i++) {
                Item oi = model.getOrder().getOrderDetails().get(i);

                if (Utils.equals(oi.getCommercialDivisionId(), pcc.getCommercialDivisionId())) {
                    orderValue += oi.getTotalAmount();
                }
            }

            availableCreditValue += pcc.getAvailableCreditLimit() + model.getOldTotalValue() - orderValue;
            double debitValue = 0d;
            // Outside add mode, the old order's amount for the division is taken off the debit,
            // because the current lines are added back as orderValue. Without this step the saved
            // version of the order would count twice.
            if (model.isAddMode()){
                debitValue = pcc.getTotalDebit();
            }
            else {
                debitValue = pcc.getTotalDebit() - getDebitDifferenceByCommDiv(pcc.getCommercialDivisionId());
            }
            if (pcc.getMaxCreditLimitAmount() < (debitValue + orderValue)) {
                isCreditLimitValid = false;
                if (errorBuffer.length() > 0) {
                    errorBuffer.append(System.getProperty("line.separator"));
                }
                errorBuffer.append(String.format("Valoarea comenzii pe divizia %s ar deveni %.2f si s-ar depasi limita de creditare de %.2f cu %.2f!",
                        pcc.getCommercialDivisionName(),
                        orderValue,
                        pcc.getMaxCreditLimitAmount(),
                        (debitValue + orderValue) - pcc.maxCreditLimitAmount
                    ));
            }
        }

        return isCreditLimitValid;
    }

    /**
     * Returns 0 when there is no old order. Otherwise it sums the total amounts of the old order's
     * details whose commercial division equals the given id.
     */
    private double getDebitDifferenceByCommDiv(Integer commercialDivisionId) {
        double result = 0d;
        if (getModel().getOldOrder() != null){
            List<Item> mItem = getModel().getOldOrder().getOrderDetails();
            for (int i = 0; i < mItem.size(); i++) {
                if (mItem.get(i).getCommercialDivisionId().equals(commercialDivisionId)) {
                    result += mItem.get(i).getTotalAmount();
                }
            }
        }
        return result;
    }

    /**
     * A maximal discount of 0.0 still enables item discounts. Only a negative value, or read-only
     * discounts, disables them.
     */
    public boolean discountEnabled() {
        //item discount is allowed only when discounts are not read-only and a maximal discount is set
        return !FastParams.getDISCOUNT_READONLY() && model.getMaximalDiscount() >= 0.0;
    }

    /**
     * Appends without clearing the list or removing duplicates. Two details with offer 7 record 7
     * twice, and a second loadOrder adds the ids again.
     */
    public void SetAppliedOfferList() {
        for (Item oi : model.getOrder().getOrderDetails())
        {
            if (oi.getSpecialOfferId() != null)
            {
                appliedOffersId.add(oi.getSpecialOfferId());
            }
        }
    }

    public void addOnChangeListener(OnItemStatusChangeListener onChangeListener){
        if (onItemStatusChangeListeners==null){
            onItemStatusChangeListeners = new ArrayList<OnItemStatusChangeListener>();
        }
        onItemStatusChangeListeners.add(onChangeListener);
    }

    public void addSpecialOfferListener(SpecialOfferListener specialOfferListener){
        if (this.specialOfferListener==null){
            this.specialOfferListener = new ArrayList<SpecialOfferListener>();
        }
        this.specialOfferListener.add(specialOfferListener);
    }

    /**
     * The size is read once before the loop, so a listener added during dispatch is not called in
     * the current round. Each notify method below follows the same pattern.
     */
    public void notifyOnItemAdd(Item addedItem){
        if (onItemStatusChangeListeners!=null){
            List<OnItemStatusChangeListener> list = onItemStatusChangeListeners;
            int size = list.size();
            for(int i=0;i<size;i++){
                OnItemStatusChangeListener onItemStatusChangeListener = list.get(i);
                onItemStatusChangeListener.onItemAdd(addedItem);
            }
        }
    }


    public void notifyOnDetailsChanged(int sign){
        if (onItemStatusChangeListeners!=null){
            List<OnItemStatusChangeListener> list = onItemStatusChangeListeners;
            int size = list.size();
            for(int i=0;i<size;i++){
                OnItemStatusChangeListener onItemStatusChangeListener = list.get(i);
                onItemStatusChangeListener.onDetailsChanged(sign);
            }
        }
    }

    public void notifyOnItemUpdate(Item updatedItem, int updatedPosition){
        if (onItemStatusChangeListeners!=null){
            List<OnItemStatusChangeListener> list = onItemStatusChangeListeners;
            int size = list.size();
            for(int i=0;i<size;i++){
                OnItemStatusChangeListener onItemStatusChangeListener = list.get(i);
                onItemStatusChangeListener.onItemUpdate(updatedItem, updatedPosition);
            }
        }
    }

    public void notifyOnItemNext(int updatedPosition){
        if (onItemStatusChangeListeners!=null){
            List<OnItemStatusChangeListener> list = onItemStatusChangeListeners;
            int size = list.size();
            for(int i=0;i<size;i++){
                OnItemStatusChangeListener onItemStatusChangeListener = list.get(i);
                onItemStatusChangeListener.onItemNext(updatedPosition);
            }
        }
    }


    public void notifyOnItemRemove (Item itemToRemove){
        if (onItemStatusChangeListeners!=null){
            List<OnItemStatusChangeListener> list = onItemStatusChangeListeners;
            int size = list.size();
            for(int i=0;i<size;i++){
                OnItemStatusChangeListener onItemStatusChangeListener = list.get(i);
                onItemStatusChangeListener.onItemRemove(itemToRemove);
            }
        }
    }


    public void notifyOnListChanged(){
        if (onItemStatusChangeListeners!=null){
            List<OnItemStatusChangeListener> list = onItemStatusChangeListeners;
            int size = list.size();
            for(int i=0;i<size;i++){
                OnItemStatusChangeListener onItemStatusChangeListener = list.get(i);
                onItemStatusChangeListener.onListChanged();
            }
        }
    }

    public void notifyOnSpecialOfferRemove (int specialOffer){
        if (onItemStatusChangeListeners!=null){
            List<OnItemStatusChangeListener> list = onItemStatusChangeListeners;
            int size = list.size();
            for(int i=0;i<size;i++){
                OnItemStatusChangeListener onItemStatusChangeListener = list.get(i);
                onItemStatusChangeListener.onSpecialOfferRemove(specialOffer);
            }
        }
    }


    /**
     * Arguments are handed to OnSave by position. oldSOproducts arrives as its third parameter,
     * deletedProd as its fourth, discontValor as its fifth and quantity as its sixth.
     */
    public void notifyOnSpecialOfferSave (SpecialOffer specialOffer, List<Item> so_products,List<Item> oldSOproducts, List<Item> deletedProd, double discontValor, double quantity, double Np){
        if (specialOfferListener!=null){
            List<SpecialOfferListener> list = specialOfferListener;
            int size = list.size();
            for(int i=0;i<size;i++){
                SpecialOfferListener specialOfferListener = list.get(i);
                specialOfferListener.OnSave(specialOffer, so_products, oldSOproducts, deletedProd, discontValor, quantity, Np);
            }
        }
    }

    /**
     * Registered through addOnChangeListener. Each method has its own notify wrapper above.
     * deleteProductsFromSO calls onItemRemove and onSpecialOfferRemove, and addProduct calls
     * onItemAdd.
     */
    public interface OnItemStatusChangeListener{
        void onItemAdd(Item addedItem);
        void onDetailsChanged(int sign);
        void onItemUpdate(Item updatedItem, int updatedPosition);
        void onItemNext(int updatedPosition);
        void onItemRemove(Item itemToRemove);
        void onListChanged();
        void onSpecialOfferRemove(int specialOfferId);
    }

    public interface SpecialOfferListener{

        void OnSave(SpecialOffer specialOffer, List<Item> so_products, List<Item> actualDeletedProducts, List<Item> deletedProducts,
                    double AditionalDiscountValor, double oldOfferValue, double Np);
    }

    @Override
    public String getTitle() {
        return null;
    }
    

    /**
     * Observers are attached to whichever order and details list the model holds at this moment.
     * onDocumentUnloaded detaches from the model's current ones, so the order should not be
     * swapped between the two calls.
     */
    @Override
    public void onDocumentLoaded() {
        super.onDocumentLoaded();
        model.getOrder().addObserver(orderObserver);
        model.getOrder().getOrderDetails().addObserver(orderDetalisObserver);
    }

    @Override
    public void onDocumentUnloaded() {
        super.onDocumentUnloaded();
        model.getOrder().deleteObserver(orderObserver);
        model.getOrder().getOrderDetails().deleteObserver(orderDetalisObserver);
    }

    /**
     * Expects every notification's data to be an EntityArgs. It recomputes the mode only when the
     * changed field id is 9 or 1.
     */
    Observer orderObserver = new Observer() {
        
        @Override
        public void update(Observable observable, Object data) {
            _Entity.EntityArgs args = (_Entity.EntityArgs)data;
            if ( 
                    args.getFieldId() == 9 ||
                    args.getFieldId() == 1
            ){
                computeMode();
            }
        }
    }; 

    /**
     * Reacts only when the observable is an _EntityList or a subclass of it. The two switches are
     * independent, so one notification can post both a deleted event, for operation type 3, and a
     * refresh event, for field id -5120 or -2560.
     */
    Observer orderDetalisObserver = new Observer() {
        
        @Override
        public void update(Observable observable, Object data) {
            if (_EntityList.class.isAssignableFrom(observable.getClass())){
                EntityListArgs arg = (EntityListArgs)data;
                switch(arg.getOperationType()){
                    case 3:
                        EventBus.get().post(new OnOrderDetailDeletedEvent());
                        break;
                    default:
                        break;
                }
                switch(arg.getFieldId()){
                    case -5120:
                    case -2560:
                        EventBus.get().post(new RefreshOrderDetailListEvent());
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * True when the offer's id is in appliedOffersId.
     */
    public boolean offerApplied(SpecialOffer so) 
    {
        boolean offerApplied=false;
        
        if (appliedOffersId.contains(so.getSpecialOfferId()))
            offerApplied=true;
        
        return offerApplied;
    }

    /**
     * Runs over all details with no new detail and no general discount, and validates every line.
     * Partner ids always come from the customer, with no destination substitution for internal
     * delivery notes. The fiscal-note flag is passed as usePriceWithVAT.
     */
    public DocumentDetailContext.Result runAutomaticDiscountsWorkflow() {
        return runAutomaticDiscountsWorkflow(
                model.getOrder().getOrderDetails(), // productsList
                null, // new product
                null, // default general discount
                model.isInvoice(), // isInvoice
                model.isFiscalNote(), // usePriceWithVAT
                getModel().getCustomerDetails().getPartnerId(), 
                getModel().getCustomerDetails().getPartnerAddressId(), 
                getModel().getCustomerDetails().getCustomerId(),
                getModel().getCustomerDetails().getLocationId(),
                model.getOrder().getOrderDeliveryDate(), 
                model.getOrder().getOrderInternalDate(), 
                model.getOrder().getOrderPaymentId(),
                model.getOrder().getDueDays(),
                true); // validate discounts on all details
    }

    /**
     * Same as the overload above, except that the given detail is passed as the new line and
     * validation covers only it.
     */
    public DocumentDetailContext.Result runAutomaticDiscountsWorkflow(Item newOrderDetail) {
        return runAutomaticDiscountsWorkflow(
                model.getOrder().getOrderDetails(), // productsList
                newOrderDetail, // new product
                null, // default general discount
                model.isInvoice(), // isInvoice
                model.isFiscalNote(), // usePriceWithVAT
                getModel().getCustomerDetails().getPartnerId(), 
                getModel().getCustomerDetails().getPartnerAddressId(), 
                getModel().getCustomerDetails().getCustomerId(),
                getModel().getCustomerDetails().getLocationId(),
                model.getOrder().getOrderDeliveryDate(), 
                model.getOrder().getOrderInternalDate(), 
                model.getOrder().getOrderPaymentId(),
                model.getOrder().getDueDays(),
                false); 
    }

    /**
     * Unlike the automatic workflow, this uses the destination partner and address for an internal
     * delivery note when isDestinationAddressIdUsed holds and both ids are set, the same rule as
     * loadItem. The discounts cache is not reset.
     */
    public DocumentDetailContext.Result runDiscountsWorkflow(double generalDiscount) {
        
        Integer partnerId = getModel().getCustomerDetails().getPartnerId(); 
        Integer partnerAddressId = getModel().getCustomerDetails().getPartnerAddressId();
        if(model.isInternalDeliveryNote()){
                if (isDestinationAddressIdUsed() &&
                        model.getInternalDeliveryNote().getDestinationAddressId() != null  &&
                            model.getInternalDeliveryNote().getDestinationPartnerId() != null 
                            ){
                        partnerId = model.getInternalDeliveryNote().getDestinationPartnerId();
                        partnerAddressId = model.getInternalDeliveryNote().getDestinationAddressId();
                }           
        }              
        return runDiscountsWorkflow(
                model.getOrder().getOrderDetails(), // productsList
                null, // new product
                generalDiscount, 
                model.isInvoice(), // isInvoice
                model.isFiscalNote(), // usePriceWithVAT
                partnerId, 
                partnerAddressId,                 
                model.getOrder().getOrderDeliveryDate(), 
                model.getOrder().getOrderInternalDate(), 
                model.getOrder().getOrderPaymentId(),
                model.getOrder().getDueDays(),
                true, // validate discounts on all details
                false); // reset available discounts cache
    }

    /**
     * Same as the general-discount overload, but it passes newOrderDetail and does not validate
     * all details.
     */
    public DocumentDetailContext.Result runDiscountsWorkflow(Item newOrderDetail, double generalDiscount) {
        Integer partnerId = getModel().getCustomerDetails().getPartnerId(); 
        Integer partnerAddressId = getModel().getCustomerDetails().getPartnerAddressId();
        if(model.isInternalDeliveryNote()){
                if (isDestinationAddressIdUsed() &&
                        model.getInternalDeliveryNote().getDestinationAddressId() != null  &&
                            model.getInternalDeliveryNote().getDestinationPartnerId() != null 
                            ){
                        partnerId = model.getInternalDeliveryNote().getDestinationPartnerId();
                        partnerAddressId = model.getInternalDeliveryNote().getDestinationAddressId();
                }           
        }              
        return runDiscountsWorkflow(
                model.getOrder().getOrderDetails(), // productsList
                newOrderDetail, // new product
                generalDiscount, 
                model.isInvoice(), // isInvoice
                model.isFiscalNote(), // usePriceWithVAT
                partnerId, 
                partnerAddressId,
                model.getOrder().getOrderDeliveryDate(), 
                model.getOrder().getOrderInternalDate(), 
                model.getOrder().getOrderPaymentId(),
                model.getOrder().getDueDays(),
                false, // validate discounts on all details
                false); // reset available discounts cache
    }

    /**
     * Copies every argument into a new DocumentDetailContext, runs workflow 1 on it, and returns
     * the result left in that context. It reads no instance state, which is why it can be static.
     */
    private static DocumentDetailContext.Result runDiscountsWorkflow(
            List<Item> productsList,
            Item newOrderDetail,
            Double generalDiscount,
            boolean isInvoice,
            boolean usePriceWithVAT,
            Integer partnerId,
            Integer partnerAddressId,
            Date deliveryDate,
            Date documentDate,
            int paymentId,
            int dueDays,
            boolean validateDiscountOnAllDetails,
            boolean resetAvailableDiscountsCache){
        DocumentDetailContext context = new DocumentDetailContext(productsList,
                newOrderDetail,
                generalDiscount,
                isInvoice,
                usePriceWithVAT,
                partnerId,
                partnerAddressId,
                deliveryDate,
                documentDate,
                paymentId,
                dueDays,
                validateDiscountOnAllDetails,
                resetAvailableDiscountsCache);

        // discounts workflow
        Workflows.run(1, context);
        return context.getResult();
    }

    /**
     * Builds its context like runDiscountsWorkflow, always with a false cache reset, and then runs
     * workflow 2.
     */
    private static DocumentDetailContext.Result runAutomaticDiscountsWorkflow(
            List<Item> productsList,
            Item newOrderDetail,
            Double generalDiscount,
            boolean isInvoice,
            boolean usePriceWithVAT,
            Integer partnerId,
            Integer partnerAddressId,
            String customerId,
            String locationId,
            Date deliveryDate,
            Date documentDate,
            int paymentId,
            int dueDays,
            boolean validateDiscountOnAllDetails
            ){
        DocumentDetailContext context = new DocumentDetailContext(productsList,
                newOrderDetail,
                generalDiscount,
                isInvoice,
                usePriceWithVAT,
                partnerId,
                partnerAddressId,
                deliveryDate,
                documentDate,
                paymentId,
                dueDays,
                validateDiscountOnAllDetails,
                false);
        // automatic discounts workflow
        Workflows.run(2, context);
        return context.getResult();
    }

}
