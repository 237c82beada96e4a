/*
 * Signals that an objectId produced no export text; getMessage returns a fixed message.
 */
package com.velritia.sfa.sync.datasets;

public class EmptyObjectException extends Exception {
	
	private static final long serialVersionUID = 7100268820267724771L;

	@Override
	public String getMessage() {
		return "nu exista informatii de exportat pentru acest objectId!";
	}
}
