/*
 * Reuses the full download for sending, parsing and writing, and overrides only the method name
 * and the request body. The body is scoped to one partner and one partner address, so the response
 * is imported exactly like the complete one.
 */
package com.velritia.sfa.sync;

import android.content.Context;

import com.velritia.sfa.sync.client.dto;

import java.util.Date;

/**
 * Downloads the back-office data of one partner and its address (GetBackOfficeElementsCustomer)
 * and writes it like the full download.
 */
public class ServerGetBackOfficeElementsCustomer extends ServerGetBackOfficeElements {

	private Integer partnerId;
	private Integer partnerAddressId;

	public ServerGetBackOfficeElementsCustomer(Context context, String deviceId, boolean confirmImport, boolean completeMode, Integer partnerId, Integer partnerAddressId) {
		super(context, deviceId, confirmImport, completeMode);
		this.partnerId = partnerId;
		this.partnerAddressId = partnerAddressId;
	}

	@Override
	protected String getMethodName() {
		return "GetBackOfficeElementsCustomer";
	}

	@Override
	protected Object getRequestMessage() {
		dto.BackOfficeElementsCustomer request = new dto.BackOfficeElementsCustomer();
		request.DeviceId = deviceId;
		// SyncDate is the device clock at the moment the request is built, in epoch milliseconds;
		// it is not the time of the last import.
		request.SyncDate = new Date().getTime();
		request.IsCompleteMode = completeMode;
		request.VersionName = getVersionName();
		request.UserName = getUserName();
		// Either id may be null and is copied into the request unchanged.
		request.PartnerId = partnerId;
		request.PartnerAddressId = partnerAddressId;
		return request;
	}
}
