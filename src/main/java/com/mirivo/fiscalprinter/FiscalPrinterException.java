package com.mirivo.fiscalprinter;

/**
 * Raised when the fiscal printer answers a command with an error bit set in its status bytes.
 * The status bytes of that answer travel with the exception, so a caller can tell which error
 * it was (DP25ROU.detectDevice tolerates some of them).
 */
public class FiscalPrinterException extends Exception {

	private final byte[] statusBytes;

	public FiscalPrinterException(String message, byte[] statusBytes) {
		super(message);
		this.statusBytes = statusBytes;
	}

	public byte[] getStatusBytes() {
		return statusBytes;
	}
}
