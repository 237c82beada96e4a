/*
 * Checked exception that ConnectivityActions.needConfigure treats as a missing network rather than
 * as a server error.
 */
package com.velritia.sfa.sync;

/**
 * Thrown by a sync client when the device has no connected network.
 */
public class NoConnectivityException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoConnectivityException(String message) {
		super(message);
	}
}
