/*
 * Holds one internal delivery note as a DocumentBase subclass: source customer and location, a
 * destination partner and address, numbering, dates, total, payment and document state, and its
 * items. Setters store their values as given, with two exceptions. setDestinationAddressId reports
 * a real change through entityChanged with Field_DestinationAddressId. setSync writes status and
 * derives sync. No other setter raises a change notification, so code that relies on entityChanged
 * sees only destination address edits.
 */
package com.velritia.sfa.db;

import java.util.ArrayList;
import java.util.Objects;

public class InternalDeliveryNote extends DocumentBase
{

    /**
     * Field code passed to entityChanged when the destination address changes; it is the only
     * field code declared here.
     */
    public static final int Field_DestinationAddressId = 1;

    private Integer destinationPartnerId;
    private Integer destinationAddressId;
    private String destinationAddressName;
    private String objectId;
    /**
     * Stored by reference, as passed to setInvoiceItems.
     */
    private ArrayList<Item> invoiceItems;
    private String customerName;
    private String customerLocationName;
    private String documentType;
    private String internalDeliveryNoteDate;
    private String internalDeliveryNoteOverdueDate;
    private String internalDeliveryNoteNumber;
    private int internalDeliveryNotePrintNo;
    private String status;
    /**
     * Set by the caller; nothing here sums it from the items.
     */
    private double internalDeliveryNoteTotalValue;
    private boolean sync;
    private String customerId;
    private String customerLocationId;
    private int dueDays;
    private String prefix;
    private String orderId;
    private int paymentTypeId;
    private int documentStateId;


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

    public void setDocumentType( String _documentType )
    {
        documentType = _documentType;
    }

    /**
     * Returns documentType, the value given to setDocumentType.
     */
    public String getInvoiceType()
    {
        return documentType;
    }

    public String getInternalDeliveryNoteDate()
    {
        return internalDeliveryNoteDate;
    }

    public void setInternalDeliveryNoteDate( String _internalDeliveryNoteDate )
    {
        internalDeliveryNoteDate = _internalDeliveryNoteDate;
    }

    public void setInternalDeliveryNoteOverdueDate( String _overdueDate )
    {
        internalDeliveryNoteOverdueDate = _overdueDate;
    }

    public String getInternalDeliveryNoteOverdueDate()
    {
        return internalDeliveryNoteOverdueDate;
    }

    public String getInternalDeliveryNoteNumber()
    {
        return internalDeliveryNoteNumber;
    }

    public void setInternalDeliveryNotePrintNo( int _internalDeliveryNotePrintNo )
    {
        internalDeliveryNotePrintNo = _internalDeliveryNotePrintNo;
    }

    public int getInternalDeliveryNotePrintNo()
    {
        return internalDeliveryNotePrintNo;
    }

    public void setInternalDeliveryNoteNumber( String _internalDeliveryNoteNumber )
    {
        internalDeliveryNoteNumber = _internalDeliveryNoteNumber;
    }

    public double getInternalDeliveryNoteTotalValue()
    {
        return internalDeliveryNoteTotalValue;
    }

    public void setInternalDeliveryNoteTotalValue( double _internalDeliveryNoteTotalValue )
    {
        internalDeliveryNoteTotalValue = _internalDeliveryNoteTotalValue;
    }

    /**
     * Writes status first, then sets sync true only for the exact strings Posted, A or Deleted,
     * compared case-sensitively. "Deleted" gives sync true; "Draft" or "deleted" give false. A
     * null argument sets status to null and then throws NullPointerException from equals.
     */
    public void setSync( String syncString )
    {
        status = syncString;
        if ( syncString.equals( "Posted" ) || syncString.equals( "A" ) || syncString.equals( "Deleted" ) )
            sync = true;
        else
            sync = false;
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
     * Has no setter; setSync is its only writer.
     */
    public String getStatus()
    {
        return status;
    }

    public int getPaymentTypeId()
    {
        return paymentTypeId;
    }

    public void setPaymentTypeId( int paymentTypeId )
    {
        this.paymentTypeId = paymentTypeId;
    }

    public int getDocumentStateId()
    {
        return documentStateId;
    }

    public void setDocumentStateId( int documentStateId )
    {
        this.documentStateId = documentStateId;
    }

    public Integer getDestinationPartnerId()
    {
        return destinationPartnerId;
    }

    /**
     * Unlike setDestinationAddressId, stores the value without comparing or notifying.
     */
    public void setDestinationPartnerId( Integer destinationPartnerId )
    {
        this.destinationPartnerId = destinationPartnerId;
    }

    public Integer getDestinationAddressId() {
        return destinationAddressId;
    }

    /**
     * Compares old and new with Objects.equals, which treats two nulls as equal, so the value is
     * stored and entityChanged is fired only on a real change. For example, going from null to 7
     * notifies once, while setting 7 again, or null while already null, does nothing.
     */
    public void setDestinationAddressId( Integer destinationAddressId )
    {
        if ( !Objects.equals( this.destinationAddressId, destinationAddressId ) )
        {
            this.destinationAddressId = destinationAddressId;
            entityChanged( Field_DestinationAddressId );
        }
    }

    public String getDestinationAddressName() {
        return destinationAddressName;
    }

    /**
     * Stored on its own; changing it neither touches destinationAddressId nor calls entityChanged.
     */
    public void setDestinationAddressName( String destinationAddressName )
    {
        this.destinationAddressName = destinationAddressName;
    }
}
