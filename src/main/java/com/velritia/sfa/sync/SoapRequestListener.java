/*
 * onPreExecute comes before the work starts. It is followed by either onRequestCompleted with the
 * client's result or onRequestError.
 */
package com.velritia.sfa.sync;

/**
 * Callbacks of a request run through ServerRequestDialog, all on the UI thread.
 */
public interface SoapRequestListener {

	void onRequestCompleted(Object result);

	void onRequestError(Exception e);

	void onPreExecute();
}
