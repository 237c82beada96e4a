/*
 * Sends the user name and password in an AuthenticateUser request through ApiClient and reads the
 * reply as a TBaseResponse.
 */
package com.velritia.sfa.sync;

import android.content.Context;

import com.velritia.sfa.SFA;
import com.velritia.sfa.sync.client.ApiClient;
import com.velritia.sfa.sync.client.dto;
import com.velritia.sfa.webapiclient.WebServiceException;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Checks a back-office user and password; a reply with Type other than 0 fails the request.
 */
public class ServerAuthenticate extends ApiClient {

	private String user;
	private String password;

	public ServerAuthenticate(Context context, String url, String user, String password) {
		// The given url is turned into the API address by SFA.getApiAdress, not used as is.
		super(context, SFA.getApiAdress(url));
		this.user = user;
		this.password = password;
	}

	@Override
	protected void internalExecute() throws InterruptedException, IOException, WebServiceException {
		super.internalExecute();
		dto.TBaseResponse response = (dto.TBaseResponse) responseData;
		// A non-zero Type becomes an HTTP 401 WebServiceException carrying the server's message,
		// so callers see a rejected login as an unauthorised error.
		if (response.Type != 0) {
			throw new WebServiceException(HttpURLConnection.HTTP_UNAUTHORIZED, response.Message, null);
		}
	}

	@Override
	protected String getMethodName() {
		return "AuthenticateUser";
	}

	@Override
	protected Object getRequestMessage() {
		dto.AuthenticateUser request = new dto.AuthenticateUser();
		request.UserName = user;
		request.Password = password;
		return request;
	}

	@Override
	public Class<?> getResponseMessageClass() {
		return dto.TBaseResponse.class;
	}

	@Override
	public Object processResult() {
		// Returns the whole response, so a successful caller can still read its Message.
		return responseData;
	}
}
