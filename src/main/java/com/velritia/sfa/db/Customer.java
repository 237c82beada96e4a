/*
 * Holds one customer row as read from the local database: identity and location text, partner and
 * address ids, category, credit-block flags, two status/message pairs and two lists of
 * credit-control entries. It serves as an ICreditInfo, so credit code can read the ids, the block
 * flags and the control lists without knowing the customer type. All values are plain fields set
 * through setters, and nothing is checked or derived. Boolean flags start as false, and object
 * fields start as null until set.
 */
package com.velritia.sfa.db;

import com.velritia.sfa.PartnerCreditControl;

import java.util.ArrayList;

public class Customer implements ICreditInfo {
	private String customerId;
	/**
	 * Boxed ids stay null until set. Code that unboxes them to int must first check that a partner
	 * or address id was loaded.
	 */
	private Integer partnerId;
	private String customerName;
	private Integer partnerAddressId;
	private String locationName;
	private String locationId;
	private String customerCategory;
	private boolean blockAfterCreditLimit;
	private boolean blockAfterMaxOverdueDays;
	private boolean isBlockedOnHolding;
	private boolean isBlockedOnDivision;
	private boolean isBlockedOnPartner;
	private boolean isBlockedOnPartnerAddress;

	/**
	 * Both lists start empty and are never null. Their getters hand out the live list, so callers
	 * fill them by adding to the returned reference.
	 */
	private ArrayList<PartnerCreditControl> PartnerCreditControlList = new ArrayList<PartnerCreditControl>();
	private ArrayList<PartnerCreditControl> PartnerAddressCreditControlList = new ArrayList<PartnerCreditControl>();

	@Override
	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	@Override
	public Integer getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(Integer partner) {
		this.partnerId = partner;
	}

	@Override
	public Integer getPartnerAddressId() {
		return partnerAddressId;
	}

	public void setPartnerAddressId(Integer partnerAddress) {
		this.partnerAddressId = partnerAddress;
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

	public String getCustomerCategory() {
		return customerCategory;
	}

	public void setCustomerCategory(String customerCategory) {
		this.customerCategory = customerCategory;
	}

	@Override
	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public boolean getBlockAfterCreditLimit() {
		return blockAfterCreditLimit;
	}

	public void setBlockAfterCreditLimit(boolean blockAfterCreditLimit) {
		this.blockAfterCreditLimit = blockAfterCreditLimit;
	}

	public boolean getBlockAfterMaxOverdueDays() {
		return blockAfterMaxOverdueDays;
	}

	public void setBlockAfterMaxOverdueDays(boolean blockAfterMaxOverdueDays) {
		this.blockAfterMaxOverdueDays = blockAfterMaxOverdueDays;
	}

	public boolean getIsBlockedOnHolding() {
		return isBlockedOnHolding;
	}

	public void setIsBlockedOnHolding(boolean isBlockedOnHolding) {
		this.isBlockedOnHolding = isBlockedOnHolding;
	}

	@Override
	public boolean getIsBlockedOnDivision() {
		return isBlockedOnDivision;
	}

	public void setIsBlockedOnDivision(boolean isBlockedOnDivision) {
		this.isBlockedOnDivision = isBlockedOnDivision;
	}

	@Override
	public boolean getIsBlockedOnPartner() {
		return isBlockedOnPartner;
	}

	public void setIsBlockedOnPartner(boolean isBlockedOnPartner) {
		this.isBlockedOnPartner = isBlockedOnPartner;
	}

	@Override
	public boolean getIsBlockedOnPartnerAddress() {
		return isBlockedOnPartnerAddress;
	}

	public void setIsBlockedOnPartnerAddress(boolean isBlockedOnPartnerAddress) {
		this.isBlockedOnPartnerAddress = isBlockedOnPartnerAddress;
	}

	@Override
	public ArrayList<PartnerCreditControl> getPartnerCreditControlList() {
		// Returns the same list object, not a copy. Changes made by the caller change this
		// customer.
		return this.PartnerCreditControlList;
	}

	@Override
	public ArrayList<PartnerCreditControl> getPartnerAddressCreditControlList() {
		return this.PartnerAddressCreditControlList;
	}
	
	public boolean getSync(){
		return sync;
	}
	
	public void setSync(boolean sync){
		this.sync = sync;
	}
	
	/**
	 * Plain flag with no logic attached. It stays false until setSync is called.
	 */
	private boolean sync;
	
	public String getStatus(){
		return status;
	}
	
	public void setStatus(String status){
		this.status = status;
	}
	
	/**
	 * status/message and customerStatus/customerMessage are separate pairs. Setting one pair never
	 * changes the other.
	 */
	private String status;
	
	public String getMessage(){
		return message;
	}
	
	public void setMessage(String message){
		this.message = message;
	}
	
	private String message;
	
	public String getCustomerStatus(){
		return customerStatus;
	}
	
	public void setCustomerStatus(String status){
		this.customerStatus = status;
	}
	
	private String customerStatus;
	
	public String getCustomerMessage(){
		return customerMessage;
	}
	
	public void setCustomerMessage(String customerMessage){
		this.customerMessage = customerMessage;
	}
	
	private String customerMessage;

	@Override
	public void clearCCInfo() {
		// Assigns new empty lists instead of clearing the old ones. A list fetched before this
		// call keeps its entries and is no longer linked to this customer. Callers must fetch the
		// lists again after clearing.
		PartnerCreditControlList = new ArrayList<PartnerCreditControl>();
		PartnerAddressCreditControlList = new ArrayList<PartnerCreditControl>();
	}
}
