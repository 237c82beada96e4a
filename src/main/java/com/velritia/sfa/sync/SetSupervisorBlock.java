/*
 * A single static call builds the request from the user name and the given server URL. It posts
 * the request to the SyncService AuthenticateTableauUser action and returns the Token field
 * unchanged. Testing for the refusal values is left to the caller.
 */
package com.velritia.sfa.sync;

import com.velritia.sfa.SFA;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.sync.client.dto;
import com.velritia.sfa.webapiclient.ApiServiceClient;
import com.velritia.sfa.webapiclient.WebServiceException;

import java.io.IOException;

/**
 * Asks the back office for a trusted ticket of the Tableau server for a user; an empty ticket or
 * "-1" means the user was refused.
 */
public class SetSupervisorBlock {

	public static String Authenticate(String userName, String tableauServerUrl) throws IOException, WebServiceException, InterruptedException {
		dto.AuthenticateTableauUser request = new dto.AuthenticateTableauUser();
		request.SrvURL = tableauServerUrl;
		request.UserName = userName;
		// A new client is created per call, and the address is the app's current API setting
		// rather than one passed in.
		ApiServiceClient client = new ApiServiceClient(SFA.get().getApiAdress());
		dto.AuthenticateTableauUserResponse response = client.post(Utils.getApiActionUri("SyncService", "AuthenticateTableauUser"), request, dto.AuthenticateTableauUserResponse.class);
		return response.Token;
	}
}
