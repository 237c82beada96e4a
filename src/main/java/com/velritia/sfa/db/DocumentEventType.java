/*
 * Integer codes for document event types, with -1 meaning None.
 */
package com.velritia.sfa.db;

public class DocumentEventType {
	public static final int None = -1,
					PaymentPrint = 1,
					PaymentBordereauPrint = 2;
}
