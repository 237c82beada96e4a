package com.velritia.sfa.db;

import android.text.TextUtils;

import com.velritia.sfa.adapters.TCursor;

import java.util.Date;

/**
 * Class representing a Payment entity
 */
public class Payment extends SyncEntityBase
{

	/**
	 * The supported values for Payment.PaymentType
	 */
	public static final String
			TYPE_CASH_PAYMENT = "c";

	/**
	 * The ID (stored as integer) of the Payment entity.
	 */
	private final static int ENTITY_ID = 6;

	/**
	 * Field Id of LocationId
	 */
	public final static int Field_LocationId = 402653184;

	/**
	 * Field Id of BOPartnerAddressId
	 */
	public final static int Field_BOPartnerAddressId = 805306368;

	/**
	 * Field Id of BOPartnerId
	 */
	public final static int Field_BOPartnerId = 12582912;

	/**
	 * Field Id of LocationName
	 */
	public final static int Field_LocationName = 201326592;

	/**
	 * Field Id of AllocationFilterByOwn
	 */
	public final static int Field_AllocationFilterByOwn = 3072;

	/**
	 * Field Id of PaymentDate
	 */
	public final static int Field_PaymentDate = 25165824;

	/**
	 * Field Id of Amount
	 */
	public final static int Field_Amount = 6144;

	/**
	 * Field Id of ComercialRegistration
	 */
	public final static int Field_ComercialRegistration = 12288;

	/**
	 * Field Id of PaymentType
	 */
	public final static int Field_PaymentType = 24576;

	/**
	 * Field Id of UnallocatedAmount
	 */
	public final static int Field_UnallocatedAmount = 49152;

	/**
	 * Field Id of CustomerName
	 */
	public final static int Field_CustomerName = 98304;

	/**
	 * Field Id of FiscalCode
	 */
	public final static int Field_FiscalCode = 196608;

	/**
	 * Field Id of DocumentNo
	 */
	public final static int Field_DocumentNo = 393216;

	/**
	 * Field Id of InternalDate
	 */
	public final static int Field_InternalDate = 786432;

	/**
	 * Field Id of PaymentDueDate
	 */
	public final static int Field_PaymentDueDate = 1572864;

	/**
	 * Field Id of CustomerId
	 */
	public final static int Field_CustomerId = 3145728;

	/**
	 * Field Id of PrintCount
	 */
	public final static int Field_PrintCount = 6291456;

	/**
	 * Field Id of PaymentNumber
	 */
	public final static int Field_PaymentNumber = 100663296;

	/**
	 * Field Id of PaymentPrefix
	 */
	public final static int Field_PaymentPrefix = 1610612736;

	/**
	 * True if Payment.AllocationFilterByOwn was changed since the last state reset
	 */
	private boolean allocationFilterByOwnIsDirty = false;
	/**
	 * Holds the value for Payment.AllocationFilterByOwn column
	 */
	private boolean allocationFilterByOwn;

	/**
	 * True if Payment.Amount was changed since the last state reset
	 */
	private boolean amountIsDirty = false;
	/**
	 * Holds the value for Payment.Amount column
	 */
	private double amount;

	/**
	 * True if Payment.ComercialRegistration was changed since the last state reset
	 */
	private boolean comercialRegistrationIsDirty = false;
	/**
	 * Holds the value for Payment.ComercialRegistration column
	 */
	private String comercialRegistration;

	/**
	 * True if Payment.PaymentType was changed since the last state reset
	 */
	private boolean paymentTypeIsDirty = false;
	/**
	 * Holds the value for Payment.PaymentType column
	 */
	private String paymentType;

	/**
	 * True if Payment.UnallocatedAmount was changed since the last state reset
	 */
	private boolean unallocatedAmountIsDirty = false;
	/**
	 * Holds the value for Payment.UnallocatedAmount column
	 */
	private double unallocatedAmount;

	/**
	 * True if Payment.CustomerName was changed since the last state reset
	 */
	private boolean customerNameIsDirty = false;
	/**
	 * Holds the value for Payment.CustomerName column
	 */
	private String customerName;

	/**
	 * True if Payment.FiscalCode was changed since the last state reset
	 */
	private boolean fiscalCodeIsDirty = false;
	/**
	 * Holds the value for Payment.FiscalCode column
	 */
	private String fiscalCode;

	/**
	 * True if Payment.DocumentNo was changed since the last state reset
	 */
	private boolean documentNoIsDirty = false;
	/**
	 * Holds the value for Payment.DocumentNo column
	 */
	private String documentNo;

	/**
	 * True if Payment.InternalDate was changed since the last state reset
	 */
	private boolean internalDateIsDirty = false;
	/**
	 * Holds the value for Payment.InternalDate column
	 */
	private Date internalDate;

	/**
	 * True if Payment.PaymentDueDate was changed since the last state reset
	 */
	private boolean paymentDueDateIsDirty = false;
	/**
	 * Holds the value for Payment.PaymentDueDate column
	 */
	private Date paymentDueDate;

	/**
	 * True if Payment.CustomerId was changed since the last state reset
	 */
	private boolean customerIdIsDirty = false;
	/**
	 * Holds the value for Payment.CustomerId column
	 */
	private String customerId;

	/**
	 * True if Payment.PrintCount was changed since the last state reset
	 */
	private boolean printCountIsDirty = false;
	/**
	 * Holds the value for Payment.PrintCount column
	 */
	private int printCount;

	/**
	 * True if Payment.BOPartnerId was changed since the last state reset
	 */
	private boolean bOPartnerIdIsDirty = false;
	/**
	 * Holds the value for Payment.BOPartnerId column
	 */
	private int bOPartnerId;

	/**
	 * True if Payment.PaymentDate was changed since the last state reset
	 */
	private boolean paymentDateIsDirty = false;
	/**
	 * Holds the value for Payment.PaymentDate column
	 */
	private Date paymentDate;

	/**
	 * True if Payment.PaymentNumber was changed since the last state reset
	 */
	private boolean paymentNumberIsDirty = false;
	/**
	 * Holds the value for Payment.PaymentNumber column
	 */
	private String paymentNumber;

	/**
	 * True if Payment.LocationName was changed since the last state reset
	 */
	private boolean locationNameIsDirty = false;
	/**
	 * Holds the value for Payment.LocationName column
	 */
	private String locationName;

	/**
	 * True if Payment.LocationId was changed since the last state reset
	 */
	private boolean locationIdIsDirty = false;
	/**
	 * Holds the value for Payment.LocationId column
	 */
	private String locationId;

	/**
	 * True if Payment.BOPartnerAddressId was changed since the last state reset
	 */
	private boolean bOPartnerAddressIdIsDirty = false;
	/**
	 * Holds the value for Payment.BOPartnerAddressId column
	 */
	private int bOPartnerAddressId;

	/**
	 * True if Payment.PaymentPrefix was changed since the last state reset
	 */
	private boolean paymentPrefixIsDirty = false;
	/**
	 * Holds the value for Payment.PaymentPrefix column
	 */
	private String paymentPrefix;

	/**
	 * Holds the collection of PaymentAllocation entities
	 */
	public _EntityList<PaymentAllocation> paymentAllocation;

	/**
	 * Gets the total allocated amount for the payment
	 */
	public double getAllocatedAmount() {
		// Allocated amount is not stored; it is derived as Amount minus UnallocatedAmount, so it
		// is only as current as those two fields. Example: Amount 100 and UnallocatedAmount 30
		// give 70 allocated.
		return getAmount() - getUnallocatedAmount();
	}
	
	/**
	 * Sets the allocated amount by adjusting the unallocated amount
	 */
	public void setAllocatedAmount(double allocatedValue) {
		// Only UnallocatedAmount is written, so any dirty flag and change notification come from
		// that field and never from Amount. Allocating more than Amount leaves UnallocatedAmount
		// negative: Amount 100 with 120 allocated stores -20.
		setUnallocatedAmount(getAmount() - allocatedValue);
	}

	/**
	 * Plain in-memory flag with no dirty tracking or change notification; resetState leaves it
	 * untouched.
	 */
	private boolean isReusedNumber = false;

	public boolean isReusedNumber() {
		return isReusedNumber;
	}

	public void setReusedNumber(boolean isReusedNumber) {
		this.isReusedNumber = isReusedNumber;
	}
	
	/**
	 * Holds the total balance for the payment
	 */
	private double totalBallance = 0;
	/**
	 * The total balance is held only in memory: it has no field id, dirty flag or notification,
	 * and starts at 0.
	 */
	public double getTotalBallance() {
		return totalBallance;
	}
	public void setTotalBallance(double totalBallance) {
		this.totalBallance = totalBallance;
	}

	/**
	 * Gets the total balance minus the allocated amount
	 */
	public double getTotalUnallocatedAmount() {
		// Uses the non-persisted total balance rather than Amount, so it reads 0 minus the
		// allocation until setTotalBallance is called. Example: balance 250, Amount 100,
		// UnallocatedAmount 30 gives 250 - 70 = 180.
		return getTotalBallance() - getAllocatedAmount();
	}

	/**
	 * Check if this payment is cash payment
	 */
	public boolean isCashPayment() {
		// TextUtils.equals is null-safe, so a payment whose type was never set is reported as not
		// cash instead of throwing.
		return TextUtils.equals(TYPE_CASH_PAYMENT,getPaymentType());
	}
	
	// AllocationFilterByOwn

	/**
	 * Gets the AllocationFilterByOwn field value
	 */
	public boolean getAllocationFilterByOwn() {
		return allocationFilterByOwn;
	}

	/**
	 * Sets the AllocationFilterByOwn field value
	 */
	public void setAllocationFilterByOwn(boolean allocationFilterByOwn) {
		// Exact comparison of the new value against the current one, so setting the same value
		// neither marks the field dirty nor raises a change.
		if (this.allocationFilterByOwn != allocationFilterByOwn)
		{
			this.allocationFilterByOwn = allocationFilterByOwn;
			this.allocationFilterByOwnIsDirty = true;
			entityChanged(Field_AllocationFilterByOwn);
		}
	}

	/**
	 * Returns true if AllocationFilterByOwn was changed since the last state reset
	 */
	public boolean isAllocationFilterByOwnDirty() {
		return allocationFilterByOwnIsDirty;
	}

	// Amount

	/**
	 * Gets the Amount field value
	 */
	public double getAmount() {
		return amount;
	}

	/**
	 * Sets the Amount field value
	 */
	public void setAmount(double amount) {
		// Doubles are compared with !=, so any bit-level difference, even a rounding residue,
		// counts as a change and marks the field dirty. A NaN never equals itself, so assigning
		// NaN raises a change on every call.
		if (this.amount != amount)
		{
			this.amount = amount;
			this.amountIsDirty = true;
			entityChanged(Field_Amount);
		}
	}

	/**
	 * Returns true if Amount was changed since the last state reset
	 */
	public boolean isAmountDirty() {
		return amountIsDirty;
	}

	// ComercialRegistration

	/**
	 * Gets the ComercialRegistration field value
	 */
	public String getComercialRegistration() {
		return comercialRegistration;
	}

	/**
	 * Sets the ComercialRegistration field value
	 */
	public void setComercialRegistration(String comercialRegistration) {
		// TextUtils.equals treats two nulls as equal and null as different from "", so clearing a
		// value to null from "" still counts as a change.
		if (!TextUtils.equals(this.comercialRegistration,comercialRegistration))
		{
			this.comercialRegistration = comercialRegistration;
			this.comercialRegistrationIsDirty = true;
			entityChanged(Field_ComercialRegistration);
		}
	}

	/**
	 * Returns true if ComercialRegistration was changed since the last state reset
	 */
	public boolean isComercialRegistrationDirty() {
		return comercialRegistrationIsDirty;
	}

	// PaymentType

	/**
	 * Gets the PaymentType field value
	 */
	public String getPaymentType() {
		return paymentType;
	}

	/**
	 * Sets the PaymentType field value
	 */
	public void setPaymentType(String paymentType) {
		if (!TextUtils.equals(this.paymentType,paymentType))
		{
			this.paymentType = paymentType;
			this.paymentTypeIsDirty = true;
			entityChanged(Field_PaymentType);
		}
	}

	/**
	 * Returns true if PaymentType was changed since the last state reset
	 */
	public boolean isPaymentTypeDirty() {
		return paymentTypeIsDirty;
	}

	// UnallocatedAmount

	/**
	 * Gets the UnallocatedAmount field value
	 */
	public double getUnallocatedAmount() {
		return unallocatedAmount;
	}

	/**
	 * Sets the UnallocatedAmount field value
	 */
	public void setUnallocatedAmount(double unallocatedAmount) {
		// Also reached through setAllocatedAmount, so changing the allocation marks
		// UnallocatedAmount dirty and raises Field_UnallocatedAmount.
		if (this.unallocatedAmount != unallocatedAmount)
		{
			this.unallocatedAmount = unallocatedAmount;
			this.unallocatedAmountIsDirty = true;
			entityChanged(Field_UnallocatedAmount);
		}
	}

	/**
	 * Returns true if UnallocatedAmount was changed since the last state reset
	 */
	public boolean isUnallocatedAmountDirty() {
		return unallocatedAmountIsDirty;
	}

	// CustomerName

	/**
	 * Gets the CustomerName field value
	 */
	public String getCustomerName() {
		return customerName;
	}

	/**
	 * Sets the CustomerName field value
	 */
	public void setCustomerName(String customerName) {
		if (!TextUtils.equals(this.customerName,customerName))
		{
			this.customerName = customerName;
			this.customerNameIsDirty = true;
			entityChanged(Field_CustomerName);
		}
	}

	/**
	 * Returns true if CustomerName was changed since the last state reset
	 */
	public boolean isCustomerNameDirty() {
		return customerNameIsDirty;
	}

	// FiscalCode

	/**
	 * Gets the FiscalCode field value
	 */
	public String getFiscalCode() {
		return fiscalCode;
	}

	/**
	 * Sets the FiscalCode field value
	 */
	public void setFiscalCode(String fiscalCode) {
		if (!TextUtils.equals(this.fiscalCode,fiscalCode))
		{
			this.fiscalCode = fiscalCode;
			this.fiscalCodeIsDirty = true;
			entityChanged(Field_FiscalCode);
		}
	}

	/**
	 * Returns true if FiscalCode was changed since the last state reset
	 */
	public boolean isFiscalCodeDirty() {
		return fiscalCodeIsDirty;
	}

	// DocumentNo

	/**
	 * Gets the DocumentNo field value
	 */
	public String getDocumentNo() {
		return documentNo;
	}

	/**
	 * Sets the DocumentNo field value
	 */
	public void setDocumentNo(String documentNo) {
		if (!TextUtils.equals(this.documentNo,documentNo))
		{
			this.documentNo = documentNo;
			this.documentNoIsDirty = true;
			entityChanged(Field_DocumentNo);
		}
	}

	/**
	 * Returns true if DocumentNo was changed since the last state reset
	 */
	public boolean isDocumentNoDirty() {
		return documentNoIsDirty;
	}

	// InternalDate

	/**
	 * Gets the InternalDate field value
	 */
	public Date getInternalDate() {
		return internalDate;
	}

	/**
	 * Sets the InternalDate field value
	 */
	public void setInternalDate(Date internalDate) {
		// Dates are compared through Utils.equals before assignment. The instance passed in is
		// stored as is, so mutating it afterwards changes this entity without setting the dirty
		// flag.
		if (!Utils.equals(this.internalDate, internalDate))
		{
			this.internalDate = internalDate;
			this.internalDateIsDirty = true;
			entityChanged(Field_InternalDate);
		}
	}

	/**
	 * Returns true if InternalDate was changed since the last state reset
	 */
	public boolean isInternalDateDirty() {
		return internalDateIsDirty;
	}

	// PaymentDueDate

	/**
	 * Gets the PaymentDueDate field value
	 */
	public Date getPaymentDueDate() {
		return paymentDueDate;
	}

	/**
	 * Sets the PaymentDueDate field value
	 */
	public void setPaymentDueDate(Date paymentDueDate) {
		// Same null-aware comparison and stored-reference rule as InternalDate.
		if (!Utils.equals(this.paymentDueDate, paymentDueDate))
		{
			this.paymentDueDate = paymentDueDate;
			this.paymentDueDateIsDirty = true;
			entityChanged(Field_PaymentDueDate);
		}
	}

	/**
	 * Returns true if PaymentDueDate was changed since the last state reset
	 */
	public boolean isPaymentDueDateDirty() {
		return paymentDueDateIsDirty;
	}

	// CustomerId

	/**
	 * Gets the CustomerId field value
	 */
	public String getCustomerId() {
		return customerId;
	}

	/**
	 * Sets the CustomerId field value
	 */
	public void setCustomerId(String customerId) {
		if (!TextUtils.equals(this.customerId,customerId))
		{
			this.customerId = customerId;
			this.customerIdIsDirty = true;
			entityChanged(Field_CustomerId);
		}
	}

	/**
	 * Returns true if CustomerId was changed since the last state reset
	 */
	public boolean isCustomerIdDirty() {
		return customerIdIsDirty;
	}

	// PrintCount

	/**
	 * Gets the PrintCount field value
	 */
	public int getPrintCount() {
		return printCount;
	}

	/**
	 * Sets the PrintCount field value
	 */
	public void setPrintCount(int printCount) {
		// Same-value writes are ignored, so the flag only reflects a real change of the count.
		if (this.printCount != printCount)
		{
			this.printCount = printCount;
			this.printCountIsDirty = true;
			entityChanged(Field_PrintCount);
		}
	}

	/**
	 * Returns true if PrintCount was changed since the last state reset
	 */
	public boolean isPrintCountDirty() {
		return printCountIsDirty;
	}

	// BOPartnerId

	/**
	 * Gets the BOPartnerId field value
	 */
	public int getBOPartnerId() {
		return bOPartnerId;
	}

	/**
	 * Sets the BOPartnerId field value
	 */
	public void setBOPartnerId(int bOPartnerId) {
		if (this.bOPartnerId != bOPartnerId)
		{
			this.bOPartnerId = bOPartnerId;
			this.bOPartnerIdIsDirty = true;
			entityChanged(Field_BOPartnerId);
		}
	}

	/**
	 * Returns true if BOPartnerId was changed since the last state reset
	 */
	public boolean isBOPartnerIdDirty() {
		return bOPartnerIdIsDirty;
	}

	// PaymentDate

	/**
	 * Gets the PaymentDate field value
	 */
	public Date getPaymentDate() {
		return paymentDate;
	}

	/**
	 * Sets the PaymentDate field value
	 */
	public void setPaymentDate(Date paymentDate) {
		// Same null-aware comparison and stored-reference rule as InternalDate.
		if (!Utils.equals(this.paymentDate, paymentDate))
		{
			this.paymentDate = paymentDate;
			this.paymentDateIsDirty = true;
			entityChanged(Field_PaymentDate);
		}
	}

	/**
	 * Returns true if PaymentDate was changed since the last state reset
	 */
	public boolean isPaymentDateDirty() {
		return paymentDateIsDirty;
	}

	//
	// Gets the collection of PaymentAllocation entities
	//
	public _EntityList<PaymentAllocation> getPaymentAllocation() {
		return paymentAllocation;
	}

	//
	// Set a new collection of Payment Allocations
	//
	public void setPaymentAllocation(_EntityList<PaymentAllocation> newPaymentAllocation) {
		// The list is swapped in place with no dirty flag or change notification. The new list is
		// the one that resetState will later reset.
		paymentAllocation = newPaymentAllocation;
	}

	// PaymentNumber

	/**
	 * Gets the PaymentNumber field value
	 */
	public String getPaymentNumber() {
		return paymentNumber;
	}

	/**
	 * Sets the PaymentNumber field value
	 */
	public void setPaymentNumber(String paymentNumber) {
		if (!TextUtils.equals(this.paymentNumber,paymentNumber))
		{
			this.paymentNumber = paymentNumber;
			this.paymentNumberIsDirty = true;
			entityChanged(Field_PaymentNumber);
		}
	}

	/**
	 * Returns true if PaymentNumber was changed since the last state reset
	 */
	public boolean isPaymentNumberDirty() {
		return paymentNumberIsDirty;
	}

	// LocationName

	/**
	 * Gets the LocationName field value
	 */
	public String getLocationName() {
		return locationName;
	}

	/**
	 * Sets the LocationName field value
	 */
	public void setLocationName(String locationName) {
		if (!TextUtils.equals(this.locationName,locationName))
		{
			this.locationName = locationName;
			this.locationNameIsDirty = true;
			entityChanged(Field_LocationName);
		}
	}

	/**
	 * Returns true if LocationName was changed since the last state reset
	 */
	public boolean isLocationNameDirty() {
		return locationNameIsDirty;
	}

	// LocationId

	/**
	 * Gets the LocationId field value
	 */
	public String getLocationId() {
		return locationId;
	}

	/**
	 * Sets the LocationId field value
	 */
	public void setLocationId(String locationId) {
		if (!TextUtils.equals(this.locationId,locationId))
		{
			this.locationId = locationId;
			this.locationIdIsDirty = true;
			entityChanged(Field_LocationId);
		}
	}

	/**
	 * Returns true if LocationId was changed since the last state reset
	 */
	public boolean isLocationIdDirty() {
		return locationIdIsDirty;
	}

	// BOPartnerAddressId

	/**
	 * Gets the BOPartnerAddressId field value
	 */
	public int getBOPartnerAddressId() {
		return bOPartnerAddressId;
	}

	/**
	 * Sets the BOPartnerAddressId field value
	 */
	public void setBOPartnerAddressId(int bOPartnerAddressId) {
		if (this.bOPartnerAddressId != bOPartnerAddressId)
		{
			this.bOPartnerAddressId = bOPartnerAddressId;
			this.bOPartnerAddressIdIsDirty = true;
			entityChanged(Field_BOPartnerAddressId);
		}
	}

	/**
	 * Returns true if BOPartnerAddressId was changed since the last state reset
	 */
	public boolean isBOPartnerAddressIdDirty() {
		return bOPartnerAddressIdIsDirty;
	}

	// PaymentPrefix

	/**
	 * Gets the PaymentPrefix field value
	 */
	public String getPaymentPrefix() {
		return paymentPrefix;
	}

	/**
	 * Sets the PaymentPrefix field value
	 */
	public void setPaymentPrefix(String paymentPrefix) {
		if (!TextUtils.equals(this.paymentPrefix,paymentPrefix))
		{
			this.paymentPrefix = paymentPrefix;
			this.paymentPrefixIsDirty = true;
			entityChanged(Field_PaymentPrefix);
		}
	}

	/**
	 * Returns true if PaymentPrefix was changed since the last state reset
	 */
	public boolean isPaymentPrefixDirty() {
		return paymentPrefixIsDirty;
	}

	// Register the DbManager for this entity
	public static void init() {
		// Must run before the registry is asked for a manager for Payment; each call puts a new
		// PaymentDbManager for the same key.
		DbManagerRegistry.put(Payment.class, new PaymentDbManager());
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
	public void loadFromCursor(TCursor c) {

	}

	@Override
	public void resetState() {
		// The base state is reset before the per-field flags. Any new column added here needs its
		// own flag cleared, otherwise it stays dirty after a reset.
		super.resetState();

		paymentTypeIsDirty = false;
		internalDateIsDirty = false;
		paymentDateIsDirty = false;
		paymentDueDateIsDirty = false;
		paymentNumberIsDirty = false;
		paymentPrefixIsDirty = false;
		documentNoIsDirty = false;
		amountIsDirty = false;
		unallocatedAmountIsDirty = false;
		customerIdIsDirty = false;
		locationIdIsDirty = false;
		printCountIsDirty = false;
		allocationFilterByOwnIsDirty = false;
		customerNameIsDirty = false;
		locationNameIsDirty = false;
		
		// The allocation list may be null, so the guard keeps reset from throwing on payments with
		// no allocations loaded. A non-null list is reset together with its owning payment.
		if (paymentAllocation != null)
			paymentAllocation.resetState();

		bOPartnerIdIsDirty = false;
		bOPartnerAddressIdIsDirty = false;

		comercialRegistrationIsDirty = false;
		fiscalCodeIsDirty = false;
	}
}
