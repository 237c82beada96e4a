/*
 * Callback contract that receives a Throwable through log.
 */
package com.velritia.sfa.webapiclient;

public interface IExceptionLog {

	void log(Throwable exception);

}
