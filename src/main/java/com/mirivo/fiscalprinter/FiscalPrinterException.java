/*
 * Carries a printer error message together with the status bytes of the answer that caused it.
 */
package com.mirivo.fiscalprinter;

import java.io.IOException;

/**
 * Raised when the fiscal printer answers a command with an error bit set in its status bytes.
 * The status bytes of that answer travel with the exception, so a caller can tell which error
 * it was (DP25ROU.detectDevice tolerates some of them). It is an IOException: callers that
 * catch IOException alone (PrinterDP05 around the driver's constructor) take it as a failed
 * exchange with the printer.
 */
public class FiscalPrinterException extends IOException {

	/**
	 * The array is stored as given, without a copy, so later changes to the passed array show
	 * here.
	 */
	private final byte[] statusBytes;

	public FiscalPrinterException(String message, byte[] statusBytes) {
		super(message);
		this.statusBytes = statusBytes;
	}

	public byte[] getStatusBytes() {
		return statusBytes;
	}
}
