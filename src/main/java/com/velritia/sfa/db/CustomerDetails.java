/*
 * Plain holder that DatabaseManager.getCustomerDetails fills from one joined row and that the
 * client screens read and change; updateCustomerDetails writes its editable part back to the
 * Customer row. Customer fields come from Customer, address fields come from CustomerLocation
 * through the nested CustomerAddress, and each object state comes from its own unit-of-work row.
 * Apart from getComputedDueDays there is no logic: values are kept exactly as set.
 */
package com.velritia.sfa.db;

import com.velritia.sfa.PartnerCreditControl;

/**
 * A customer location with its customer: identity, address, credit-control settings and the
 * sync states of both, as shown and edited on the client screens (built by
 * DatabaseManager.getCustomerDetails).
 */
public class CustomerDetails extends Customer {

	/** Working site of the location's deliveries, copied onto new orders. */
	public Integer workingSiteId;

	/**
	 * Name of the Site row for workingSiteId; it stays null when the location's back-office
	 * address has no active delivery site.
	 */
	private String workingSiteName;
	private String contactName;
	private String email;
	/**
	 * Written to Customer as set, with null stored as SQL NULL through putOrNull;
	 * personIdentityCardNo is handled the same way.
	 */
	private String personPIN;
	private String personIdentityCardNo;
	/**
	 * PartnerType id; 0 when the Customer row holds none.
	 */
	private int partnerTypeId;
	/**
	 * Read from PartnerType.IsPF of the customer's partner type; false when that type is unknown.
	 */
	private boolean isPF;
	/** CreditControlType_Android; empty means the customer has no credit control. */
	private String controlType;
	/**
	 * The customer's own fiscal code (Customer.FiscalCode), kept apart from the location's fiscal
	 * code in the address.
	 */
	private String cui;
	/**
	 * Customer.ComercialRegistration; the address's commercialRegistration is filled with the same
	 * value.
	 */
	private String nrRegCom;
	private String financialFreeTxt;
	/**
	 * The location's DueDays, 0 when unset.
	 */
	private int defaultDueDays;
	/**
	 * Unit-of-work state and message of the Customer row, null when the customer has no unit of
	 * work; the location pair below does the same for the location.
	 */
	private String customerObjectState;
	private String customerObjectStateMessage;
	private String locationObjectState;
	private String locationObjectStateMessage;
	private CustomerAddress customerAddress;

	public CustomerDetails() {
	}

	/**
	 * Due days for a new document: with SFA_ComputeDeliveryDueDays on (the default), the credit
	 * unit's max due days are added to the location's default, so 30 and 15 give 45.
	 */
	public int getComputedDueDays(PartnerCreditControl credit) {
		// With the parameter off, credit is never read, so a null credit is allowed only then; the
		// result is then the location's own days.
		if (Params.getBooleanParam(Params.COMPUTE_DELIVERY_DUEDAYS, true))
			return getDefaultDueDays() + credit.getMaxDueDays();
		return getDefaultDueDays();
	}

	public String getWorkingSiteName() {
		return workingSiteName;
	}

	public void setWorkingSiteName(String workingSiteName) {
		this.workingSiteName = workingSiteName;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPersonPIN() {
		return personPIN;
	}

	public void setPersonPIN(String personPIN) {
		this.personPIN = personPIN;
	}

	public String getPersonIdentityCardNo() {
		return personIdentityCardNo;
	}

	public void setPersonIdentityCardNo(String personIdentityCardNo) {
		this.personIdentityCardNo = personIdentityCardNo;
	}

	public int getPartnerTypeId() {
		return partnerTypeId;
	}

	public void setPartnerTypeId(int partnerTypeId) {
		this.partnerTypeId = partnerTypeId;
	}

	/** True for a natural person (persoana fizica). */
	public boolean isPF() {
		return isPF;
	}

	public void setPF(boolean isPF) {
		this.isPF = isPF;
	}

	public String getControlType() {
		return controlType;
	}

	public void setControlType(String controlType) {
		this.controlType = controlType;
	}

	public String getCui() {
		return cui;
	}

	public void setCui(String cui) {
		this.cui = cui;
	}

	public String getNrRegCom() {
		return nrRegCom;
	}

	public void setNrRegCom(String nrRegCom) {
		this.nrRegCom = nrRegCom;
	}

	public String getFinancialFreeTxt() {
		return financialFreeTxt;
	}

	public void setFinancialFreeTxt(String financialFreeTxt) {
		this.financialFreeTxt = financialFreeTxt;
	}

	public int getDefaultDueDays() {
		return defaultDueDays;
	}

	public void setDefaultDueDays(int defaultDueDays) {
		this.defaultDueDays = defaultDueDays;
	}

	public String getCustomerObjectState() {
		return customerObjectState;
	}

	public void setCustomerObjectState(String customerObjectState) {
		this.customerObjectState = customerObjectState;
	}

	public String getCustomerObjectStateMessage() {
		return customerObjectStateMessage;
	}

	public void setCustomerObjectStateMessage(String customerObjectStateMessage) {
		this.customerObjectStateMessage = customerObjectStateMessage;
	}

	public String getLocationObjectState() {
		return locationObjectState;
	}

	public void setLocationObjectState(String locationObjectState) {
		this.locationObjectState = locationObjectState;
	}

	public String getLocationObjectStateMessage() {
		return locationObjectStateMessage;
	}

	public void setLocationObjectStateMessage(String locationObjectStateMessage) {
		this.locationObjectStateMessage = locationObjectStateMessage;
	}

	public CustomerAddress getCustomerAddress() {
		return customerAddress;
	}

	public void setCustomerAddress(CustomerAddress customerAddress) {
		this.customerAddress = customerAddress;
	}

	/**
	 * The address of the location (CustomerLocation columns).
	 */
	public class CustomerAddress {
		/**
		 * CustomerAddress is an inner class, so every address belongs to one CustomerDetails and
		 * is created as cd.new CustomerAddress().
		 */
		private String street;
		private String localNumber;
		private String buildingNumber;
		private String flatNumber;
		private String floorNumber;
		private String stairNumber;
		private String phoneNumber;
		private String faxNumber;
		private String city;
		/**
		 * The location's fiscal code; when it is not null, updateCustomerDetails copies it onto
		 * the customer's FiscalCode.
		 */
		private String fiscalCode;
		private String district;
		private String commercialRegistration;
		/**
		 * Stored in CustomerLocation as 1 or 0.
		 */
		private boolean isSocialAddress;
		/**
		 * These ids are boxed so that an unset id stays null and is written as NULL instead of 0.
		 */
		private Integer addressTypeId;
		private Integer districtId;
		private Integer cityId;
		/**
		 * Coordinates read as 0 when the location has none, because the loader turns NULL into 0.
		 */
		private double latitude;
		private double longitude;

		public String getStreet() {
			return street;
		}

		public void setStreet(String street) {
			this.street = street;
		}

		public String getLocalNumber() {
			return localNumber;
		}

		public void setLocalNumber(String localNumber) {
			this.localNumber = localNumber;
		}

		public String getBuildingNumber() {
			return buildingNumber;
		}

		public void setBuildingNumber(String buildingNumber) {
			this.buildingNumber = buildingNumber;
		}

		public String getFlatNumber() {
			return flatNumber;
		}

		public void setFlatNumber(String flatNumber) {
			this.flatNumber = flatNumber;
		}

		public String getFloorNumber() {
			return floorNumber;
		}

		public void setFloorNumber(String floorNumber) {
			this.floorNumber = floorNumber;
		}

		public String getStairNumber() {
			return stairNumber;
		}

		public void setStairNumber(String stairNumber) {
			this.stairNumber = stairNumber;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public void setPhoneNumber(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}

		public String getFaxNumber() {
			return faxNumber;
		}

		public void setFaxNumber(String faxNumber) {
			this.faxNumber = faxNumber;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getFiscalCode() {
			return fiscalCode;
		}

		public void setFiscalCode(String fiscalCode) {
			this.fiscalCode = fiscalCode;
		}

		public String getDistrict() {
			return district;
		}

		public void setDistrict(String district) {
			this.district = district;
		}

		public String getCommercialRegistration() {
			return commercialRegistration;
		}

		public void setCommercialRegistration(String commercialRegistration) {
			this.commercialRegistration = commercialRegistration;
		}

		public boolean getIsSocialAddress() {
			return isSocialAddress;
		}

		public void setIsSocialAddress(boolean isSocialAddress) {
			this.isSocialAddress = isSocialAddress;
		}

		public Integer getAddressTypeId() {
			return addressTypeId;
		}

		public void setAddressTypeId(Integer addressTypeId) {
			this.addressTypeId = addressTypeId;
		}

		public Integer getDistrictId() {
			return districtId;
		}

		public void setDistrictId(Integer districtId) {
			this.districtId = districtId;
		}

		public Integer getCityId() {
			return cityId;
		}

		public void setCityId(Integer cityId) {
			this.cityId = cityId;
		}

		public double getLatitude() {
			return latitude;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}
	}
}
