/*
 * Turns one stored order into an export fragment for sync. The constructor reads the order header
 * row, can skip an order that belongs to another customer location, and writes an opening Order
 * element with its attributes. It also fills three summary strings and an online flag, which the
 * Exportable getters expose. getExportableString then runs the inner detail builder, which reads
 * each detail row of the same order and any special-offer rows linked to it, and appends them
 * before the closing tag. The outer builder is shared state: the header must already be in it when
 * the details are appended, and the finished text is cached after the first build.
 */
package com.velritia.sfa.sync.datasets;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velritia.sfa.P;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.FastParams;
import com.velritia.sfa.db.Utils;

/**
 * Builds the export XML for one order: the header is built in the constructor and the detail lines
 * are appended lazily on the first getExportableString call. Tags are written pre-escaped as
 * "&lt;" and "&gt;", so the output is XML text embedded inside another XML document.
 */
public class DSOrder implements Exportable {

    /**
     * The start tag has no closing "&gt;", so the attributes appended after it end up inside the
     * opening tag. The end tag closes the element once the details have been appended.
     */
    public static final String ORDER_START_TAG = "&lt;Order";
    public static final String ORDER_END_TAG = "&lt;/Order&gt;";

    private Context context;
    /**
     * info1 holds the order number, info2 a date chosen by the sync date mode, and info3 the
     * escaped customer name. All three stay null unless the header row is found and not skipped.
     */
    private String info1, info2, info3;
    private String objectId;
    /**
     * The cached full output. It stays null until the first getExportableString call made while
     * the header builder is non-empty.
     */
    private String exportableString;
    /**
     * Holds only the header after construction and grows to the full element in
     * getExportableString. The inner detail class also reads it through DSOrder.this for logging.
     */
    private StringBuilder dataBuilder;
    private int isOnline;
    /**
     * Set when the order's location differs from partialExportLocationId. A skipped instance keeps
     * an empty builder and null info fields, so getExportableString returns null for it.
     */
    public boolean skip = false;

    /**
     * A null or empty partialExportLocationId turns the location filter off. Otherwise only an
     * order whose CustomerLocationId equals it gets built. For example, with filter "L2" and an
     * order at "L1", skip becomes true and nothing is thrown.
     */
    public DSOrder(Context context, String objectId, String partialExportLocationId) throws EmptyObjectException {
        this.context = context;
        this.objectId = objectId;
        dataBuilder = new StringBuilder();
        // Only the first row of this cursor is read.
        TCursor cursor = DatabaseManager.getOrderToExport(objectId);
        skip = false;

        if (cursor.moveToFirst()) {
            if (!TextUtils.isEmpty(partialExportLocationId)) {
                // The comparison is exact string equality, so ids that differ only in case or
                // spacing count as different locations.
                if (!cursor.getString("CustomerLocationId").equals(partialExportLocationId)) {
                    skip = true;
                    // Returning here means the empty-builder check below never runs.
                    cursor.close();
                    return;
                }
            }
            // Logs every column of the header row at debug level before anything is built.
            for (String col : cursor.getColumnNames()) {
                Log.d("MSG", col + ": " + cursor.getString(col));
            }
            dataBuilder.append(ORDER_START_TAG);
            // Each call returns one formatted attribute for the opening tag. The order of the
            // appends is the order the attributes appear in the output.
            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("ObjectId", cursor.getString("ObjectId"), true));
            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("PaymentTypeId", cursor.getString("PaymentTypeId"), true));
            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("CustomerId", cursor.getString("CustomerId"), true));
            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("CustomerLocationId", cursor.getString("CustomerLocationId"), true));

            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("OrderNo", cursor.getString("OrderNo"), true));
            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("InternalDate", cursor.getString("InternalDate"), true));
            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("DeliveryDate", cursor.getString("DeliveryDate"), true));
            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("DueDays", cursor.getString("DueDays"), true));
            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("TotalValue", cursor.getString("TotalValue"), true));
            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("Amount", cursor.getString("Amount"), true));
            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("Discount", cursor.getString("Discount"), true));

            // These attributes are written with empty values instead of being left out, so each of
            // them is always present in the Order tag.
            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("BOCustomerId", "", true));
            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("CustomerCategoryId", "", true));

            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("BOCustomerLocationId", "", true));
            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("ItemGroupId", "", true));
            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("CommercialDivisionId", "", true));
            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("BackOfficeCustomerId", cursor.getString("BackOfficeCustomerId"), true));
            // getStringOrEmpty is used only for the columns that may be null, while the others go
            // through getString.
            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("BackOfficeCustomerLocationId", cursor.getStringOrEmpty("BackOfficeCustomerLocationId"), true));
            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("CustomerName", cursor.getString("CustomerName"), true));
            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("LocationName", cursor.getString("LocationName"), true));
            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("Comments", cursor.getStringOrEmpty("Comments"), true));
            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("DeliveryDocumentTypeId", cursor.getStringOrEmpty("DeliveryDocumentTypeId"), true));
            // Closes the opening Order tag, so everything appended after this point becomes a
            // child of the order.
            dataBuilder.append("&gt;");
            info1 = cursor.getString("OrderNo");
            // Mode 0 reports DeliveryDate as info2, and any other mode reports InternalDate. For
            // example, mode 1 gives InternalDate.
            if(FastParams.getORDER_SYNC_BO_DATE_MODE()==0)
            {
                info2 = cursor.getString("DeliveryDate");
            }else{
                info2 = cursor.getString("InternalDate");
            }
            // info3 takes the customer name through Utils.escapeXmlElement. This is separate from
            // the CustomerName attribute appended above.
            info3 = Utils.escapeXmlElement(cursor.getString("CustomerName"));
            isOnline = cursor.getIntOptimized("IsOnline");
            // The cursor is closed only here, after the last column read.
            cursor.close();
            P.ls("test order export " + dataBuilder.toString());
        }
        // An empty builder here means the cursor returned no row, so a missing order fails with
        // EmptyObjectException.
        if (dataBuilder.length() == 0)
            throw new EmptyObjectException();
    }

    @Override
    public String getExportableString() {
        // The detail query is put off until the first call. The length check keeps an empty or
        // skipped instance from getting a bare detail list and end tag. Later calls return the
        // cached string without querying again.
        if (exportableString == null && dataBuilder.length() > 0) {
            // A new detail builder is created here, but only on the first call, because of the
            // cache check above.
            DSOrderDetail dsod = new DSOrderDetail(context, objectId);
            dataBuilder.append(dsod.getExportableString());
            // The end tag is added only after the details, so the details sit inside the Order
            // element.
            dataBuilder.append(ORDER_END_TAG);
            exportableString = dataBuilder.toString();
        }
        // This logs on every call, including when the result is null.
        Log.i("MSG", "DSORDER: " + exportableString);
        return exportableString;
    }

    @Override
    public String getInfo1() {
        return info1;
    }

    @Override
    public String getInfo2() {
        return info2;
    }

    @Override
    public String getInfo3() {
        return info3;
    }

    @Override
    public int getIsOnline() {
        return isOnline;
    }

    /**
     * A non-static inner class, so it can reach the outer builder for logging. It writes one
     * OrderDetail element for each detail row of the order, with its special-offer links nested
     * inside.
     */
    class DSOrderDetail implements Exportable {

        private Context context;
        private String objectId;
        private String exportableString;

        DSOrderDetail(Context context, String objectId) {
            this.context = context;
            this.objectId = objectId;


        }

        @Override
        public String getExportableString() {
            // The built text is cached, so the detail and special-offer queries run at most once
            // per instance.
            if (exportableString == null) {
                StringBuilder dataBuilder = new StringBuilder();
                // Reads every detail row of the order. With no rows the result is an empty string,
                // and the Order element then holds only its header and end tag.
                TCursor cursor = DatabaseManager.getRawOrderDetails(objectId);
                if (cursor.moveToFirst()) {
                    do {
                        for (String col : cursor.getColumnNames()) {
                            Log.d("MSG", col + ": " + cursor.getString(col));
                        }
                        // The tag is left open so that the attribute strings below land inside it.
                        dataBuilder.append("&lt;OrderDetail");
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("OrderDetailId", cursor.getString("OrderDetailId"), true));
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("ObjectId", cursor.getString("ObjectId"), true));
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("ItemId", cursor.getString("ItemId"), true));
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("MeasuringUnitId", cursor.getString("MeasuringUnitId"), true));
                        // OrdNo and LastQty are always written as the constant "0", whatever the
                        // row holds.
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("OrdNo", "0", true));
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("Qty", cursor.getString("Qty"), true));
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("LastQty", "0", true));
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("Price", cursor.getString("Price"), true));
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("DiscountedPrice", cursor.getString("DiscountedPrice"), true));

                        // The Discount attribute is filled from the TotalDiscount column, the same
                        // column used for the TotalDiscount attribute further down.
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("Discount", cursor.getString("TotalDiscount"), true));
                        // Amount, VAT, total and the discount components pass through
                        // Utils.formatStringdouble, while Qty, Price and DiscountedPrice are
                        // written as read.
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("Amount", Utils.formatStringdouble(cursor.getString("Amount")), true));

                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("VATAmount", Utils.formatStringdouble(cursor.getString("VATAmount")), true));
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("TotalAmount", Utils.formatStringdouble(cursor.getString("TotalAmount")), true));

                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("PartnerDiscount",Utils.formatStringdouble(cursor.getString("PartnerDiscount")) , true));
                        // PartnerDiscountSOId and ItemCategoryId are the only attributes in this
                        // element built with false as the third argument.
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("PartnerDiscountSOId",cursor.getString("PartnerDiscountSOId") , false));
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("ManualDiscount",Utils.formatStringdouble(cursor.getString("ManualDiscount")) , true));
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("SpecialOfferDiscount",Utils.formatStringdouble(cursor.getString("SpecialOfferDiscount")) , true));

                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("LastTotalAmount", "0", true));
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("ItemCategoryId", "", false));

                        // These attributes carry empty values so that they are always present on
                        // every detail element.
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("Code", "", true));
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("Name", "", true));
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("MeasuringUnitName", "", true));
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("Description", "", true));
                        
                        // VATPercent and VATId are written only when their columns are non-null.
                        // When a column is null the attribute is left out, not written empty.
                        if (!cursor.isNull(cursor.getColumnIndex("VATPercent"))){
                            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("VATPercent",cursor.getDoubleNull("VATPercent") , true));
                        }
                        if (!cursor.isNull(cursor.getColumnIndex("VATId"))){
                            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("VATId",cursor.getIntNull("VATId") , true));
                        }
                        

                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("CategoryName", "", true));

                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("InitialStock", "", true));
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("DeltaStock", "", true));
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("CurrentStock", "", true));
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("RefMUId", "", true));

                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("RefMUConvRate", "", true));
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("RefMUQtty", "", true));
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("RefMUName", "", true));

                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("Id", "", true));
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("TotalDiscount", cursor.getString("TotalDiscount"), true));

                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("CommercialDivisionId", "", true));

                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("SpecialOfferId", cursor.getString("SpecialOfferId"), true));
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("SpecialOfferDetailId", cursor.getStringOrEmpty("SpecialOfferDetailId"), true));
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("ParentOrderDetailId", "", true));
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("SODGroupConditionId", cursor.getStringOrEmpty("SODGroupConditionId"), true));
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("MultiplyFactor", cursor.getString("MultiplyFactor"), true));
                        // FOOrderDetailId repeats the row's OrderDetailId value.
                        dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("FOOrderDetailId",cursor.getString("OrderDetailId") , true));
                        // The CharismaId column is exported under the attribute name
                        // DocumentDetailId, and only when it is non-null. PriceListId and
                        // PriceListSiteId follow the same rule below.
                        if (!cursor.isNull(cursor.getColumnIndex("CharismaId"))){
                            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("DocumentDetailId",cursor.getString("CharismaId") , true));
                        }
                        if (!cursor.isNull(cursor.getColumnIndex("PriceListId"))){
                            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("PriceListId",cursor.getString("PriceListId") , true));
                        }
                        if (!cursor.isNull(cursor.getColumnIndex("PriceListSiteId"))){
                            dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("PriceListSiteId",cursor.getString("PriceListSiteId") , true));
                        }
                        // The detail id is read as an int so it can key the special-offer link
                        // query for this row.
                        int orderdDetailId = cursor.getIntWithStringEmptyCheck("OrderDetailId");
                        TCursor curSpecialOfferDetail = DatabaseManager.getOrderDetailXSpecialOfferDetailToExport(orderdDetailId);
                        boolean specialOfferExist = false;
                        // After a successful moveToFirst the cursor stays on its first row, so the
                        // do-while below starts with that row and does not skip it.
                        if (curSpecialOfferDetail.moveToFirst()) {
                        	specialOfferExist = true;
                        }
                        // The element is left open with "&gt;" only when child elements follow.
                        // Otherwise it is self-closed further down with "/&gt;", so these two
                        // branches must stay in step.
                        if(specialOfferExist)
                        {
                        	dataBuilder.append("&gt;");
                        }
                        if(specialOfferExist)
                        {
                            // A do-while is used because the cursor already sits on a valid row.
                            // Each link row becomes one child element.
                            do {
                            	dataBuilder.append("&lt;ExtOrderDetailXSpecialOfferDetail");
                            	dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("SpecialOfferId", curSpecialOfferDetail.getString("SpecialOfferId"), true));
                              
                            	// SpecialOfferDetailId is left out when null. SOConditionValueId,
                            	// by contrast, is always written through getStringOrNull.
                            	if (!curSpecialOfferDetail.isNull(curSpecialOfferDetail.getColumnIndex("SpecialOfferDetailId"))){
                            		dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("SpecialOfferDetailId", curSpecialOfferDetail.getString("SpecialOfferDetailId"), true));
                            	}
                            	dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("SOConditionValueId", curSpecialOfferDetail.getStringOrNull("SOConditionValueId"), true));
                            	// The discount attributes are written as a group only when
                            	// DiscountId is non-null. OfferMultiplier is taken from the outer
                            	// detail row's MultiplyFactor, not from the link row.
                            	if (!curSpecialOfferDetail.isNull(curSpecialOfferDetail.getColumnIndex("DiscountId"))){
                            		dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("DiscountPercent", curSpecialOfferDetail.getString("DiscountPercent"), true));
                            		dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("DiscountId", curSpecialOfferDetail.getString("DiscountId"), true));
                            		dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("DiscountAppliedToPrice", curSpecialOfferDetail.getString("DiscountAppliedToPrice"), true));
                            		dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("DiscountType", curSpecialOfferDetail.getString("DiscountType"), true));
                            		dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("OfferMultiplier", cursor.getString("MultiplyFactor"), true));
                            		dataBuilder.append(KeyValuePair.buildKeyValueFormattedString("DiscountValue", curSpecialOfferDetail.getString("DiscountValue"), true));
                            	}
                            	// Each special-offer child closes itself.
                            	dataBuilder.append("/&gt;");

                            } while (curSpecialOfferDetail.moveToNext());
                        }
                        if(specialOfferExist)
                        {
                        	dataBuilder.append("&lt;/OrderDetail&gt;");
                        }else
                        {
                        	dataBuilder.append("/&gt;");
                        }

                        // The link cursor is closed once per detail row, before the outer cursor
                        // moves on.
                        curSpecialOfferDetail.close();
                        // Logs the order header together with the detail text built so far,
                        // reading the outer builder through DSOrder.this.
                        P.ls("XML :: " + DSOrder.this.dataBuilder.toString() + " and " + dataBuilder.toString());
                    } while (cursor.moveToNext());
                }
                // The detail cursor is closed even when it returned no rows.
                cursor.close();
                exportableString = dataBuilder.toString();
                Log.i("MSG", "OrderDetail: " + exportableString);
            }
            return exportableString;
        }

        @Override
        public String getInfo1() {
            // The detail-level summary getters return null or 0. Only the outer order supplies
            // info and the online flag.
            return null;
        }

        @Override
        public String getInfo2() {
            return null;
        }

        @Override
        public String getInfo3() {
            return null;
        }

        @Override
        public int getIsOnline() {
            return 0;
        }

    }
}
