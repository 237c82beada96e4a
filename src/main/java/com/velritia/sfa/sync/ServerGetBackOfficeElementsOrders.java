/*
 * Reuses the full download in the same way as the per-customer request, with a body naming a
 * partner address and a back-office order id. The caller's server address is first converted to
 * the API address.
 */
package com.velritia.sfa.sync;

import android.content.Context;

import com.velritia.sfa.SFA;
import com.velritia.sfa.sync.client.dto;

import java.util.Date;

/**
 * Downloads the back-office orders of a partner address, or the one order with the given
 * back-office id (GetBackOfficeElementsOrders), and writes them like the full download.
 */
public class ServerGetBackOfficeElementsOrders extends ServerGetBackOfficeElements {

	private Integer partnerAddressId;
	private Integer extOrderId;

	public ServerGetBackOfficeElementsOrders(Context context, String serverAddress, String deviceId, boolean confirmImport, boolean completeMode, Integer partnerAddressId, Integer extOrderId, Integer partnerId) {
		// Unlike the customer download, the caller supplies the server address, so this request
		// can target a server other than the configured one.
		super(context, SFA.getApiAdress(serverAddress), deviceId, confirmImport, completeMode);
		this.partnerAddressId = partnerAddressId;
		this.extOrderId = extOrderId;
	}

	@Override
	protected String getMethodName() {
		return "GetBackOfficeElementsOrders";
	}

	@Override
	protected Object getRequestMessage() {
		dto.BackOfficeElementsOrders request = new dto.BackOfficeElementsOrders();
		request.DeviceId = deviceId;
		request.SyncDate = new Date().getTime();
		request.IsCompleteMode = completeMode;
		request.VersionName = getVersionName();
		request.UserName = getUserName();
		request.PartnerAddressId = partnerAddressId;
		// Either id may be null and is copied into the request unchanged; which of the two the
		// server uses is decided on its side.
		request.ExtOrderId = extOrderId;
		return request;
	}
}
