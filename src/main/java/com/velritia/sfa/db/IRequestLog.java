/*
 * Lets a request log entry be given its response size.
 */
package com.velritia.sfa.db;

public interface IRequestLog {

	public void setResponseSize(int responseSize);
}
