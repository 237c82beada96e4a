/*
 * Asks the back office for its device list with an empty request and takes the reply as plain
 * text. processResult then runs that text through a SAX parser into a BODevicesList.
 */
package com.velritia.sfa.sync;

import android.content.Context;

import com.velritia.sfa.SFA;
import com.velritia.sfa.sync.client.ApiClient;
import com.velritia.sfa.sync.datasets.BODevicesList;

import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/**
 * Fetches the back office's device list (BODevicesList XML) and parses it.
 */
public class ServerGetDeviceList extends ApiClient {

	public ServerGetDeviceList(Context context, String url) {
		super(context, SFA.getApiAdress(url));
	}

	@Override
	protected String getMethodName() {
		return "GetDeviceList";
	}

	@Override
	protected Object getRequestMessage() {
		// The request has no body of its own.
		return null;
	}

	@Override
	public Class<?> getResponseMessageClass() {
		return String.class;
	}

	@Override
	public Object processResult() {
		// The handler switches on local names, so the parser must be namespace aware.
		BODevicesList.Handler handler = new BODevicesList.Handler();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(new InputSource(new StringReader((String) responseData)), handler);
		} catch (Exception e) {
			// Any parser setup, read or SAX error surfaces as an unchecked RuntimeException
			// wrapping the cause. This includes a null reply, since StringReader rejects null.
			throw new RuntimeException(e);
		}
		return handler.getBODevicesList();
	}
}
