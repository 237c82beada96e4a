/*
 * Holds the state of one sales document being edited: an Order, an optional invoice, fiscal note
 * or internal delivery note, and flags for which kind of document it is. One of the four kind
 * setters, which exclude each other, should be called before initNewOrder, because initNewOrder
 * reads those flags to choose the delivery date, the numbering and the online flag. The
 * initNewInvoice, initNewInternalDeliveryNote and initNewFiscalNote methods then create the
 * companion document and overwrite the order number with a prefixed one, so an order must already
 * be set. Summary and OldValues are plain holders that other code fills with totals and earlier
 * header values.
 */
package com.velritia.sfa.models.order;

import com.velritia.sfa.db.CustomerDetails;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.DocumentBase;
import com.velritia.sfa.db.FastParams;
import com.velritia.sfa.db.FiscalNote;
import com.velritia.sfa.db.InternalDeliveryNote;
import com.velritia.sfa.db.Invoice;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.Order;
import com.velritia.sfa.db.Params;
import com.velritia.sfa.db.SalesmanInfo;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.model.ModelBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class OrderModel extends ModelBase {
    public static final String TYPE_ORDER = "command";
    public static final String TYPE_INVOICE = "invoice";
    public static final String TYPE_DELIVERY_NOTE = "deliveryNote";
    public static final String TYPE_INTERNAL_DELIVERY_NOTE = "internalDeliveryNote";
    public static final String TYPE_FISCAL_NOTE = "fiscalNote";

    private double maximalDiscount, valoricDiscount;
    private double oldTotalValue;
    private boolean priceListRefreshed = false;
    private int itemGroupId = -1;
    private boolean isDeliveryNote=false;
    private boolean isInternalDeliveryNote = false;
    private boolean isInvoice = false;
    private boolean isFiscalNote = false;
    private Order order;
    private CustomerDetails mCustomerDetails;
    private Invoice invoice;
    private InternalDeliveryNote internalDeliveryNote;
    private FiscalNote fiscalNote;
    private String maxDueDays;
    private boolean onlyWithStock = false;
    /**
     * Totals shown by OrderSummaryFragment; this class only stores them and computes none.
     */
    private Summary summary = new Summary();
    /**
     * Snapshot of earlier header values and items, kept for the life of the model and filled from
     * outside.
     */
    private OldValues oldValues = new OldValues();
    private Order oldOrder;
    /**
     * Returns the ONLINE_ORDER parameter whatever the document kind is.
     */
    public int getDocumentSyncType() {
        return FastParams.getONLINE_ORDER();
    }

    /**
     * Starts with the stock filter off; setInvoice, setInternalDeliveryNote and setFiscalNote may
     * turn it on from parameters, while setDeliveryNote leaves it as it is.
     */
    public OrderModel() {
        setOnlyWithStock(false);
    }

    public void initNewOrder() {
        Order o = new Order();
        o.setObjectId(UUID.randomUUID().toString());
        // A fresh order starts in the "None" unit-of-work state with its blocked external status,
        // and its creation time taken from the device clock.
        o.getUnitOfWork().setObjectState("None");
        o.setOrderInternalDate(Calendar.getInstance().getTime());
        o.setExtOrderStatusId(Order.ExtOrderStatusId_BlockedBySFA);
        // The delivery date is today, and for plain orders it is moved by INC_DELIVERY_DATE
        // through Utils.offsetDate.
        o.setOrderDeliveryDate(Utils.getDateNow());
        int offsetDates = FastParams.getINC_DELIVERY_DATE();
        if (!isNonOrderDocument()) {
            o.setOrderDeliveryDate(Utils
                    .offsetDate(o.getOrderDeliveryDate(), offsetDates));
            // Only plain orders draw a number here; other documents get theirs from the matching
            // init method with an F-, AI- or BF- prefix.
            o.setOrderNumber(Integer.toString(DatabaseManager.getNextOrderNumber()));
        }
        // The ternary binds last, so the test is (ONLINE_ORDER neither 1 nor 2) or invoice or
        // fiscal note, and a true test gives false. With ONLINE_ORDER 2 a plain order is online;
        // with 0 it is offline; an invoice with 1 is offline.
        o.setIsOnline(!Utils.equals(Integer.valueOf(1),
                Integer.valueOf(FastParams.getONLINE_ORDER())) && !Utils.equals(
                Integer.valueOf(2), Integer.valueOf(FastParams.getONLINE_ORDER()))
                || isInvoice() || isFiscalNote() ? false : true);

        // Goes through setOrder so listeners get the unload and load notifications.
        setOrder(o);
    }

    /**
     * Needs an order already set, since it rewrites that order's number and marks it as not an
     * order.
     */
    public void initNewInvoice() {
        invoice = new Invoice();
        invoice.setObjectId(UUID.randomUUID().toString());
        invoice.setInvoicePrintNo(0);
        invoice.setInvoiceType("F");
        // Materials are used only when STOCK_OUTPUT_METHOD is exactly 1.
        invoice.setUseMaterials(FastParams.getSTOCK_OUTPUT_METHOD() == 1);
        invoice.setPrefix("");
        setDelegateInfo(invoice);


        invoice.setInvoiceNumber(Integer.toString(DatabaseManager
                .getNextInvoiceNumber()));

        // The order takes the invoice number with an "F-" prefix, for example number 57 gives
        // "F-57".
        order.setOrderNumber("F-" + invoice.getInvoiceNumber());
        order.setIsNotOrder(true);
    }

    /**
     * Same pattern as initNewInvoice, but the prefix comes from the database default and the order
     * number gets an "AI-" prefix.
     */
    public void initNewInternalDeliveryNote() {
        internalDeliveryNote = new InternalDeliveryNote();
        internalDeliveryNote.setObjectId(UUID.randomUUID().toString());
        internalDeliveryNote.setInternalDeliveryNotePrintNo(0);
        internalDeliveryNote
                .setDocumentType("AI");
        internalDeliveryNote.setPrefix(DatabaseManager
                .getInternalDeliveryNoteDefaultPrefix());
        setDelegateInfo(internalDeliveryNote);

        internalDeliveryNote.setInternalDeliveryNoteNumber(Integer
                .toString(DatabaseManager.getNextInternalDeliveryNoteNumber()));

        order.setOrderNumber(
                "AI-"
                        + internalDeliveryNote.getInternalDeliveryNoteNumber());
        order.setIsNotOrder(true);
    }

    /**
     * Copies the salesman's name, identity and transport fields from SalesmanInfo onto the
     * document; invoices and internal delivery notes get them, fiscal notes do not.
     */
    private void setDelegateInfo(DocumentBase doc) {
        // Set Delegate info
        SalesmanInfo salesmanInfo = SalesmanInfo.load();
        doc.setDelegateName(salesmanInfo.SalesmanName);
        doc.setDelegatePIN(salesmanInfo.CNP);
        doc.setDelegateIdentityCard(salesmanInfo.SerieNrCI);
        doc.setDelegateIssuedBy(salesmanInfo.EliberatDe);
        doc.setTransportType(salesmanInfo.TipTransport);
        doc.setTransportNumber(salesmanInfo.NrTransport);
    }

    /**
     * Unlike the other two init methods it sets no delegate info; it needs an order set and gives
     * it a "BF-" number.
     */
    public void initNewFiscalNote() {
        fiscalNote = new FiscalNote();
        fiscalNote.setObjectId(UUID.randomUUID().toString());
        fiscalNote.setFiscalNotePrintNo(0);
        fiscalNote.setDocumentType("BF");
        fiscalNote.setPrefix("");

        fiscalNote.setFiscalNoteNumber(Integer.toString(DatabaseManager
                .getNextFiscalNoteNumber()));

        order.setOrderNumber(
                "BF-"
                        + fiscalNote.getFiscalNoteNumber());
        order.setIsNotOrder(true);
    }

    /**
     * Listeners hear an unload only if an order was loaded and a load only if the new one is not
     * null, so passing null just unloads.
     */
    public void setOrder(Order o) {
        if (order != null) {
            notifyOnDocumentUnloaded();
        }
        order = o;
        if (order != null) {
            notifyOnDocumentLoaded();
        }
    }

    public Invoice getInvoice() {
        return invoice;
    }
    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    public FiscalNote getFiscalNote() {
        return fiscalNote;
    }

    public void setFiscalNote(FiscalNote fiscalNote) {
        this.fiscalNote = fiscalNote;
    }

    public InternalDeliveryNote getInternalDeliveryNote() {
        return internalDeliveryNote;
    }

    public void setInternalDeliveryNote(
            InternalDeliveryNote internalDeliveryNote) {
        this.internalDeliveryNote = internalDeliveryNote;
    }

    @Override
    public boolean isViewMode() {
        return super.isViewMode();
    }

    /**
     * A changed order (header or lines) is saved when its screen closes, unless it is only shown.
     */
    @Override
    public boolean shoudSaveDocument() {
        return !isViewMode() && order != null && order.hadStatusChanged();
    }

    @Override
    public void setAddMode() {
        // After the base mode switch, opens an edit on the current order if there is one; with no
        // order only the mode changes.
        super.setAddMode();
        if (getOrder() != null) {
            getOrder().beginEdit();
        }
    }

    @Override
    public void setEditMode() {
        super.setEditMode();
        if (getOrder() != null) {
            getOrder().beginEdit();
        }
    }

    public Order getOrder() {
        return order;
    }

    public Summary getSummary() {
        return summary;
    }

    /**
     * Plain holder of totals: amount without VAT, VAT, total payment and quantity; the summary
     * screen shows totalPayment as the total with VAT.
     */
    public class Summary {
        private double totalAmount, VatAmount, totalPayment, totalQtty;

        public double getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(double totalAmount) {
            this.totalAmount = totalAmount;
        }

        public double getVatAmount() {
            return VatAmount;
        }

        public void setVatAmount(double vatAmount) {
            VatAmount = vatAmount;
        }

        public double getTotalPayment() {
            return totalPayment;
        }

        public void setTotalPayment(double totalPayment) {
            this.totalPayment = totalPayment;
        }

        public double getTotalQtty() {
            return totalQtty;
        }

        public void setTotalQtty(double totalQtty) {
            this.totalQtty = totalQtty;
        }
    }

    public OldValues getOldValues() {
        return oldValues;
    }

    public class OldValues {

        private Date orderDeliveryDate;
        /**
         * -1 marks a payment id or due-day count that was never recorded.
         */
        private int orderPaymentId = -1,
                dueDays = -1;
        /**
         * Public list read and written directly by callers.
         */
        public ArrayList<Item> mItemsBuffer = new ArrayList<Item>();

        public Date getOrderDeliveryDate() {
            return orderDeliveryDate;
        }

        public void setOrderDeliveryDate(Date orderDeliveryDate) {
            this.orderDeliveryDate = orderDeliveryDate;
        }

        public int getOrderPaymentId() {
            return orderPaymentId;
        }

        public void setOrderPaymentId(int orderPaymentId) {
            this.orderPaymentId = orderPaymentId;
        }

        public int getDueDays() {
            return dueDays;
        }

        public void setDueDays(int dueDays) {
            this.dueDays = dueDays;
        }
    }

    public void onItemNext(int pos) {

    }

    public double getValoricDiscount() {
        return valoricDiscount;
    }

    public void setValoricDiscount(double valoricDiscount) {
        this.valoricDiscount = valoricDiscount;
    }

    public double getMaximalDiscount() {
        return maximalDiscount;
    }

    public void setMaximalDiscount(double docMaximalDiscount) {
        this.maximalDiscount = docMaximalDiscount;
    }

    public String getMaxDueDays() {
        return maxDueDays;
    }

    public void setMaxDueDays(String docMaxDueDays) {
        this.maxDueDays = docMaxDueDays;
    }

    public boolean isOnlyWithStock() {
        return onlyWithStock;
    }

    public void setOnlyWithStock(boolean onlyWithStock) {
        this.onlyWithStock = onlyWithStock;
    }

    public boolean isInvoice() {
        return isInvoice;
    }

    /**
     * Each of the four kind setters sets its own flag and clears the other three, so at most one
     * is true at a time.
     */
    public void setInvoice() {
        this.isInvoice = true;
        this.isFiscalNote = false;
        this.isDeliveryNote=false;
        isInternalDeliveryNote = false;

        // The stock filter follows SFA_InvoiceAffectsStock, which counts as true when the
        // parameter is absent.
        setOnlyWithStock(Params.getBooleanParam(
                "SFA_InvoiceAffectsStock", true));
    }

    public boolean isDeliveryNote() {
        return isDeliveryNote;
    }

    /**
     * Unlike the other kind setters it does not touch the stock filter.
     */
    public void setDeliveryNote() {
        this.isDeliveryNote=true;
        this.isInvoice = false;
        this.isFiscalNote = false;
        isInternalDeliveryNote = false;

    }


    public boolean isInternalDeliveryNote() {
        return isInternalDeliveryNote;
    }

    public void setInternalDeliveryNote() {
        this.isInternalDeliveryNote = true;
        this.isInvoice = false;
        this.isFiscalNote = false;
        this.isDeliveryNote=false;

        setOnlyWithStock(Params.getBooleanParam(
                "SFA_InternalDeliveryNoteAffectsStock",
                true));
    }

    public boolean isFiscalNote() {
        return isFiscalNote;
    }

    public void setFiscalNote() {
        this.isFiscalNote = true;
        this.isInvoice = false;
        this.isDeliveryNote=false;
        isInternalDeliveryNote = false;

        setOnlyWithStock(Params.getBooleanParam(
                "SFA_FiscalNoteAffectsStock", true));
    }

    /**
     * True for invoices, fiscal notes, delivery notes and internal delivery notes, meaning any
     * non-order document.
     */
    public boolean isNonOrderDocument() {
        return isInvoice || isFiscalNote || isDeliveryNote || isInternalDeliveryNote;
    }

    public int getItemGroupId() {
        return itemGroupId;
    }

    public void setItemGroupId(int itemGroupId) {
        this.itemGroupId = itemGroupId;
    }

    public boolean isPriceListRefreshed() {
        return priceListRefreshed;
    }

    /**
     * One-way flag; nothing in this class resets it.
     */
    public void setPriceListRefreshed() {
        this.priceListRefreshed = true;
    }

    public double getOldTotalValue() {
        return oldTotalValue;
    }

    public void setOldTotalValue(double oldTotalValue) {
        this.oldTotalValue = oldTotalValue;
    }

    public Order getOldOrder() {
        return oldOrder;
    }

    public void setOldOrder(Order oldOrder) {
        this.oldOrder = oldOrder;
    }

    public CustomerDetails getCustomerDetails() {
        return mCustomerDetails;
    }

    public void setCustomerDetails(CustomerDetails mCustomerDetails) {
        this.mCustomerDetails = mCustomerDetails;
    }

    /**
     * Checks invoice, fiscal note and internal delivery note in that order; delivery notes and
     * plain orders give null. The matching companion must have been created or set before.
     */
    public String getDocumentObjectId() {
        if (isInvoice()) {
            return getInvoice().getObjectId();
        }
        if (isFiscalNote()) {
            return getFiscalNote().getObjectId();
        }
        if (isInternalDeliveryNote()) {
            return getInternalDeliveryNote().getObjectId();
        }
        return null;

    }
}
