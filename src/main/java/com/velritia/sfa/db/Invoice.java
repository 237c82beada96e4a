/*
 * Holds one invoice as a DocumentBase subclass: customer and location, invoice type, number and
 * print number, dates, total, order link, document state, a payment flag, a materials flag and its
 * items. Every setter stores its value as given and none calls entityChanged, so edits here raise
 * no change notification. status alone is written only through setSync, which also derives the
 * sync flag.
 */
package com.velritia.sfa.db;

import java.util.ArrayList;

public class Invoice extends DocumentBase
{

    private String objectId;
    /**
     * Kept by reference, so later changes to the caller's list show through getInvoiceItems.
     */
    private ArrayList<Item> invoiceItems;
    private String customerName;
    private String customerLocationName;
    private String invoiceType;
    private String invoiceDate;
    private String invoiceOverdueDate;
    private String invoiceNumber;
    private int invoicePrintNo;
    private String status;
    /**
     * Supplied by the caller; not derived from invoiceItems here.
     */
    private double invoiceTotalValue;
    private boolean sync;
    private String customerId;
    private String customerLocationId;
    private int dueDays;
    private String prefix;
    private String orderId;
    private boolean hasPayment;
    private boolean useMaterials;
    /**
     * Backs getDocumentStateId and setDocumentStateId.
     */
    private int DocumentStateId;


    public void setInvoiceItems( ArrayList<Item> _invoiceItems )
    {
        invoiceItems = _invoiceItems;
    }

    public ArrayList<Item> getInvoiceItems()
    {
        return invoiceItems;
    }

    public void setObjectId( String _objectId )
    {
        objectId = _objectId;
    }

    public String getObjectId()
    {
        return objectId;
    }

    public String getCustomerName()
    {
        return customerName;
    }

    public void setCustomerName( String _customerName )
    {
        customerName = _customerName;
    }

    public String getCustomerLocationName()
    {
        return customerLocationName;
    }

    public void setCustomerLocationName( String _customerLocationName )
    {
        customerLocationName = _customerLocationName;
    }

    public void setInvoiceType( String _invoiceType )
    {
        invoiceType = _invoiceType;
    }

    public String getInvoiceType()
    {
        return invoiceType;
    }

    public String getInvoiceDate()
    {
        return invoiceDate;
    }

    public void setInvoiceDate( String _invoiceDate )
    {
        invoiceDate = _invoiceDate;
    }

    public void setInvoiceOverdueDate( String _overdueDate )
    {
        invoiceOverdueDate = _overdueDate;
    }

    public String getInvoiceOverdueDate()
    {
        return invoiceOverdueDate;
    }

    public String getInvoiceNumber()
    {
        return invoiceNumber;
    }

    public void setInvoicePrintNo( int _invoicePrintNo )
    {
        invoicePrintNo = _invoicePrintNo;
    }

    public int getInvoicePrintNo()
    {
        return invoicePrintNo;
    }

    public void setInvoiceNumber( String _invoiceNumber )
    {
        invoiceNumber = _invoiceNumber;
    }

    public double getInvoiceTotalValue()
    {
        return invoiceTotalValue;
    }

    public void setInvoiceTotalValue( double _invoiceTotalValue )
    {
        invoiceTotalValue = _invoiceTotalValue;
    }

    /**
     * Stores the string as status, then sets sync to whether it equals Posted, A or Deleted
     * exactly, case included: "A" yields true and "a" false. A null argument leaves status null
     * and then throws NullPointerException from equals.
     */
    public void setSync( String syncString )
    {
        status = syncString;
        sync = syncString.equals( "Posted" ) || syncString.equals( "A" )
                || syncString.equals( "Deleted" );
    }

    public boolean getSync()
    {
        return sync;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId( String customerId )
    {
        this.customerId = customerId;
    }

    public String getCustomerLocationId() {
        return customerLocationId;
    }

    public void setCustomerLocationId( String locationId )
    {
        customerLocationId = locationId;
    }

    public int getDueDays() {
        return dueDays;
    }

    public void setDueDays( int _dueDays )
    {
        dueDays = _dueDays;
    }

    public void setPrefix( String _prefix )
    {
        prefix = _prefix;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public String getOrderId()
    {
        return orderId;
    }

    public void setOrderId( String orderId )
    {
        this.orderId = orderId;
    }

    /**
     * No setter exists and setSync is the only writer, so this stays null until setSync runs.
     */
    public String getStatus()
    {
        return status;
    }

    public int getDocumentStateId()
    {
        return DocumentStateId;
    }

    public void setDocumentStateId( int documentStateId )
    {
        DocumentStateId = documentStateId;
    }

    /**
     * Named as a predicate rather than getHasPayment; it returns the flag set by setHasPayment.
     */
    public boolean hasPayment()
    {
        return hasPayment;
    }

    public void setHasPayment( boolean hasPayment )
    {
        this.hasPayment = hasPayment;
    }

    /**
     * Returns the flag stored by setUseMaterials; false until set.
     */
    public boolean getUseMaterials()
    {
        return useMaterials;
    }

    public void setUseMaterials( boolean useMaterials )
    {
        this.useMaterials = useMaterials;
    }
}
