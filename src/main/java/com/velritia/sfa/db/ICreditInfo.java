/*
 * Exposes partner and address ids, block flags for division, partner and address, and their credit
 * control lists, plus clearCCInfo.
 */
package com.velritia.sfa.db;

import com.velritia.sfa.PartnerCreditControl;

import java.util.ArrayList;

public interface ICreditInfo {
	
	Integer getPartnerId();
	String getCustomerId();
	
	String getLocationId();
	Integer getPartnerAddressId();

	boolean getIsBlockedOnDivision();
	boolean getIsBlockedOnPartner();
	boolean getIsBlockedOnPartnerAddress();
	void clearCCInfo();
	ArrayList<PartnerCreditControl> getPartnerCreditControlList();
	ArrayList<PartnerCreditControl> getPartnerAddressCreditControlList();
}
