/*
 * Holds raw printer control byte sequences and one text command token as shared static constants
 * for printer code.
 */
package com.velritia.sfa.tasks;

public class PrinterCommands {

	public static final byte[] RESET = { 0x1b, 0x40 };

	public static final byte[] LINE_FEED = { 0x0A };

	public static final byte[] NULL = { 0x00 };

	public static final byte[] EASY_MODE = { 0x1b, 0x45, 0x56 };

	public static final byte[] LINE_MODE = { '{','L', 'P', '}' };

	/**
	 * These two share the same prefix bytes and differ only in the final value, 24 or 30.
	 */
	public static final byte[] SET_LINE_SPACING_24 = { 0x1B, 0x33, 24 };
	public static final byte[] SET_LINE_SPACING_30 = { 0x1B, 0x33, 30 };

	public static final String TEST = "{TP}";

}
