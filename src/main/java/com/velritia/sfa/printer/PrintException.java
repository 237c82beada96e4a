/*
 * Checked exception with a message only; MatrPrint catches it while building print bytes and
 * reports ERROR WRITING.
 */
package com.velritia.sfa.printer;

public class PrintException extends Exception {

	private static final long serialVersionUID = 2222774749473006929L;

	public PrintException(String msg) {
		
		super(msg);
	}
}
