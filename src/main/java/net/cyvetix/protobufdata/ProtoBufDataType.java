/*
 * Type codes stored in each column's protoBufDataType. ProtoBufDataReader switches on them to
 * choose a decoder, so they must match the codes in the stream.
 */
package net.cyvetix.protobufdata;

public class ProtoBufDataType {
	public static final int Bool = 1;
	public static final int Byte = 2;
	/**
	 * Derived as Byte + 1, giving 3; the codes run from 1 to 15 without gaps.
	 */
	public static final int ByteArray = Byte + 1;
	public static final int Char = 4;
	public static final int CharArray = Char + 1;
	public static final int DateTime = 6;
	public static final int Decimal = 7;
	public static final int Double = 8;
	public static final int Float = 9;
	public static final int Guid = 10;
	public static final int Int = 11;
	public static final int LongT = 12;
	public static final int Short = 13;
	public static final int String = 14;
	public static final int TimeSpan = 15;
}
