/*
 * execute has an empty body, so calling it does nothing.
 */
package com.velritia.sfa.webapiclient;

public class SyncService {

	public void execute() {
	}
}
