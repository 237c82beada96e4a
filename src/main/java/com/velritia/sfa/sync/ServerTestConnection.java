/*
 * Sends TestConnection with no request body. processResult returns the raw reply text unchanged.
 */
package com.velritia.sfa.sync;

import android.content.Context;

import com.velritia.sfa.SFA;
import com.velritia.sfa.sync.client.ApiClient;

/**
 * Checks that the back office at the given server address answers; any 2xx reply is success.
 */
public class ServerTestConnection extends ApiClient {

	public ServerTestConnection(Context context, String url) {
		super(context, SFA.getApiAdress(url));
	}

	@Override
	protected String getMethodName() {
		return "TestConnection";
	}

	@Override
	protected Object getRequestMessage() {
		return null;
	}

	@Override
	public Class<?> getResponseMessageClass() {
		return String.class;
	}

	@Override
	public Object processResult() {
		return responseData;
	}
}
