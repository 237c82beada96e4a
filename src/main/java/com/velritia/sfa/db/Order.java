/*
 * Represents a sales order with header values, sync status and a list of Item lines that the order
 * owns. Nine setters, one for each Field_ constant from Field_ExtOrderStatusId to Field_IsOnline,
 * compare the old and new values and call entityChanged with that constant only on a real change.
 * The other setters assign without reporting. Begin, end and cancel edit are forwarded to the
 * detail list, and resetState clears the parent's state before resetting the details. The cursor,
 * table-name and key-filter hooks are empty or return null.
 */
package com.velritia.sfa.db;

import android.text.TextUtils;

import com.velritia.sfa.adapters.TCursor;

import java.util.Date;

public class Order extends _Entity {

    /**
     * Status values for extOrderStatusId; setExtOrderStatusId accepts any int, so other values can
     * also be stored.
     */
    public static final int ExtOrderStatusId_Unblocked = 0;
    public static final int ExtOrderStatusId_BlockedBySFA = 2;

    /**
     * Codes passed to entityChanged to name which header value changed; only the setters for these
     * nine values report changes.
     */
    public static final int Field_ExtOrderStatusId = 1;
    public static final int Field_OrderNumber = 2;
    public static final int Field_OrderPaymentId = 3;
    public static final int Field_DueDays = 4;
    public static final int Field_GeneralDiscount = 5;
    public static final int Field_OrderInternalDate = 6;
    public static final int Field_OrderDeliveryDate = 7;
    public static final int Field_Comments = 8;
    public static final int Field_IsOnline = 9;

    private String objectId;
    private String customerId;
    private String customerName;
    private String locationName;
    private Date orderInternalDate;
    private Date orderDeliveryDate;
    private int deliveryDocumentTypeId;
    private int dueDays;
    private String orderNumber;
    private double orderTotalValue;
    private _EntityList<Item> orderDetails;
    private double orderValue;
    private String locationId;
    private String syncMessage;
    private int paymentId;
    private double generalDiscount;
    private String comments;
    private int extOrderStatusId;
    private boolean sync;
    public String syncState;
    private String syncErrorReason;
    private boolean isNotOrder = false;
    private boolean detailsSynced = true;
    /**
     * Created per order in the constructor and exposed through getUnitOfWork; nothing else in this
     * class reads it.
     */
    private UnitOfWork unitOfWork;
    private String orderStatus;
    private boolean isOnline;

    public Order() {
        unitOfWork = new UnitOfWork();
        // The detail list is built with this order as its owner, so it is never null after
        // construction.
        orderDetails = new _EntityList<Item>(this);
    }

    public void setOrderDetails(_EntityList<Item> orderDetails) {
        this.orderDetails = orderDetails;
        // Points the new list's owner back at this order; passing null throws a
        // NullPointerException at this call, after the field has already been set to null.
        this.orderDetails.setOwner(this);
    }

    public UnitOfWork getUnitOfWork() {
        return unitOfWork;
    }

    public _EntityList<Item> getOrderDetails(){
        return orderDetails;
    }

    public void setObjectId(String objectId)
    {
        this.objectId = objectId;
    }

    public String getObjectId()
    {
        return objectId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public Date getOrderInternalDate() {
        return orderInternalDate;
    }

    public void setOrderInternalDate(Date orderInternalDate)
    {
        // Assigns and reports only when the date differs, so setting the same date twice calls
        // entityChanged once.
        if (!Utils.equals(this.orderInternalDate, orderInternalDate)) {
            this.orderInternalDate = orderInternalDate;
            entityChanged(Field_OrderInternalDate);
        }
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber)
    {
        // TextUtils.equals treats two nulls as equal and otherwise compares content, so only a
        // real change in text is reported.
        if (!TextUtils.equals(this.orderNumber, orderNumber)) {
            this.orderNumber = orderNumber;
            entityChanged(Field_OrderNumber);
        }
    }

    public double getOrderTotalValue()
    {
        return orderTotalValue;
    }

    /**
     * The totals, customer and location setters assign without calling entityChanged, unlike the
     * header setters.
     */
    public void setOrderTotalValue(double orderTotalValue)
    {
        this.orderTotalValue = orderTotalValue;
    }

    public Date getOrderDeliveryDate() {
        return orderDeliveryDate;
    }

    public int getDeliveryDocumentTypeId() {
        return deliveryDocumentTypeId;
    }

    public double getOrderValue() {
        return orderValue;
    }

    public void setOrderValue(double orderValue)
    {
        this.orderValue = orderValue;
    }

    public void setDeliveryDocumentTypeId(int deliveryDocumentTypeId) {
        this.deliveryDocumentTypeId = deliveryDocumentTypeId;
    }

    public void setOrderDeliveryDate(Date orderDeliveryDate)
    {
        if (!Utils.equals(this.orderDeliveryDate, orderDeliveryDate)) {
            this.orderDeliveryDate = orderDeliveryDate;
            entityChanged(Field_OrderDeliveryDate);
        }
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId)
    {
        this.customerId = customerId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId)
    {
        this.locationId = locationId;
    }

    public void setOrderPaymentId(int paymentId)
    {
        if (!Utils.equals(Integer.valueOf(this.paymentId), Integer.valueOf(paymentId))) {
            this.paymentId = paymentId;
            // Reported under Field_OrderPaymentId, although the backing field is called paymentId.
            entityChanged(Field_OrderPaymentId);
        }
    }

    public int getOrderPaymentId()
    {
        return this.paymentId;
    }

    public int getDueDays() {
        return dueDays;
    }

    public void setDueDays(int dueDays) {
        if (this.dueDays != dueDays) {
            this.dueDays = dueDays;
            entityChanged(Field_DueDays);
        }
    }

    public double getGeneralDiscount() {
        return generalDiscount;
    }

    public void setGeneralDiscount(double discount) {
        // The doubles are compared exactly, so 0.1 against 0.1000001 counts as a change and is
        // reported.
        if (generalDiscount != discount) {
            generalDiscount = discount;
            entityChanged(Field_GeneralDiscount);
        }
    }

    public void setSync(String syncString)
    {
        this.syncState = syncString;
        // sync becomes true only for the exact, case-sensitive strings "Posted" and "Deleted";
        // "posted" or "Pending" give false. A null argument is first stored in syncState and then
        // throws NullPointerException here.
        if (syncString.equals("Posted") || syncString.equals("Deleted")) {
            this.sync = true;
        } else {
            this.sync = false;
        }
    }

    public boolean getSync() {
        return sync;
    }

    public void setComments(String comments) {
        if (!TextUtils.equals(this.comments, comments)) {
            this.comments = comments;
            entityChanged(Field_Comments);
        }
    }

    public String getComments()
    {
        return this.comments;
    }

    public String getSyncState() {
        return syncState;
    }

    public String getSyncMessage()
    {
        return this.syncMessage;
    }

    public void setSyncMessage(String syncMessage)
    {
        this.syncMessage = syncMessage;
    }

    public int getExtOrderStatusId() {
        return extOrderStatusId;
    }

    public void setExtOrderStatusId(int value) {
        if (extOrderStatusId != value) {
            extOrderStatusId = value;
            entityChanged(Field_ExtOrderStatusId);
        }
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        if (this.isOnline != isOnline) {
            this.isOnline = isOnline;
            entityChanged(Field_IsOnline);
        }
    }

    public boolean isNotOrder() {
        return isNotOrder;
    }

    public void setIsNotOrder(boolean isNotOrder) {
        // This flag and the sync fields below are set without calling entityChanged.
        this.isNotOrder = isNotOrder;
    }

    public boolean isDetailsSynced() {
        return detailsSynced;
    }

    public void setDetailsSynced(boolean detailsSynced) {
        this.detailsSynced = detailsSynced;
    }

    public String getSyncErrorReason() {
        return syncErrorReason;
    }

    public void setSyncErrorReason(String syncErrorReason) {
        this.syncErrorReason = syncErrorReason;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    @Override
    public void loadFromCursor(TCursor c) {
    }

    @Override
    public String getTableName() {
        return null;
    }

    @Override
    public String getPkWhere() {
        return null;
    }

    @Override
    public void resetState() {
        super.resetState();
        // The parent's state is cleared first, then the owned detail list's.
        if (orderDetails != null) orderDetails.resetState();
    }

    @Override
    public void beginEdit() {
        // Editing an order means editing its lines: the header fields take no part in begin, end
        // or cancel, and the parent's versions of these methods are not called.
        getOrderDetails().beginEdit();
    }

    @Override
    public void endEdit() {
        getOrderDetails().endEdit();
    }

    @Override
    public void cancelEdit() {
        getOrderDetails().cancelEdit();
    }

}
