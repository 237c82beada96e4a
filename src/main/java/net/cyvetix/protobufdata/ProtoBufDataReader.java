/*
 * Reads tabular results from a protocol buffers stream as a forward-only cursor. The constructor
 * consumes the version, the affected-record count and the first result's header, which holds an
 * optional name and the column descriptions. Read then decodes one record group at a time into the
 * shared buffers array that get exposes, and each column's type code picks the decoder. NextResult
 * drains the remaining records before parsing the next header. ProtoReader wraps CodedInputStream
 * with tag checks, Helper decodes values sent as groups, and many steps rely on the caller having
 * already read the current tag.
 */
package net.cyvetix.protobufdata;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ProtoBufDataReader implements IDataReader {

	private ProtoReader protoReader;
	/**
	 * Columns of the current result in field order: column i holds field i + 1 of every record.
	 */
	private List<DataColumn> columns = new ArrayList<DataColumn>();
	private int recordsAffected;
	private boolean closed = false;
	private String resultName;
	/**
	 * Set once the current result's closing tags are consumed; Read then returns false until
	 * NextResult starts another result.
	 */
	private boolean reachedEndOfCurrentResult;

	/**
	 * Parses everything up to the first record, so a malformed header throws here and Read can be
	 * called straight away. The Result tag read below is checked as a start group inside
	 * ReadResult.
	 */
	public ProtoBufDataReader(InputStream stream) throws IOException {

		protoReader = new ProtoReader(stream);
		readVersion();
		recordsAffected = readRecordsAffected();
		protoReader.readFieldHeader(FieldHeaders.Result);
		ReadResult();
	}

	private void readVersion() throws IOException {
		protoReader.readFieldHeader(FieldHeaders.Version);
		// The version value is read and discarded.
		protoReader.reader.readInt32();
	}

	private int readRecordsAffected() throws IOException {
		protoReader.readFieldHeader(FieldHeaders.RecordsAffected);
		return protoReader.reader.readInt32();
	}

	/**
	 * Leaves the stream just past the start tag of the records group, ready for Read.
	 */
	private void ReadResult() throws IOException {
		protoReader.checkLastTagIsStartGroup(); // we already peeked

		readResultName();
		ReadColumns();
		protoReader.checkStartGroup(FieldHeaders.Records);
	}

	/**
	 * Expected layout: a field-1 start group, then either a string in field 1 followed by the
	 * field-1 end tag, or that end tag alone. Here readStartGroup only consumes the end tag and
	 * returns false, and the final check verifies it. When no name is sent, resultName keeps its
	 * previous value.
	 */
	private void readResultName() throws IOException {
		protoReader.checkStartGroup(FieldHeaders.Records);
		int fieldHeader = protoReader.readFieldHeader();

		if (fieldHeader == FieldHeaders.Columns
				&& !protoReader.isEndGroup()) {
			resultName = protoReader.reader.readString();
			protoReader.readStartGroup(FieldHeaders.Columns);
		}
		protoReader.checkLastTagIsEndGroup(FieldHeaders.Columns);
	}

	/**
	 * Column and Columns share field 1, so each column starts with tag 11 (1 << 3 | 3). The loop
	 * stops at tag 12 (1 << 3 | 4), the end tag that closes the columns group. A tag with any
	 * other field number throws from readFieldHeader.
	 */
	private void ReadColumns() throws IOException {

		int col = 0;

		protoReader.checkStartGroup(FieldHeaders.Columns);
		while (protoReader.readStartGroup(FieldHeaders.Column)) {
			DataColumn column = DataColumn.fromReader(protoReader);
			columns.add(column);
			col++;
			protoReader.checkLastTagIsEndGroup(FieldHeaders.Column);
		}
		protoReader.checkLastTagIsEndGroup(FieldHeaders.Columns);
	}

	private void ThrowIfClosed() throws IOException {
		if (closed) {
			throw new IOException(
					"Invalid attempt to call method when reader is closed.");
		}
	}

	/**
	 * Called when Read finds an end-group tag instead of a record. That tag must close the records
	 * group (tag 12), and the next tag must be the Result end tag (3 << 3 | 4 = 28). Nulling
	 * buffers makes get return null once the result is finished.
	 */
	private void EndReadResult() throws IOException {
		protoReader.checkEndGroup(FieldHeaders.Columns);
		protoReader.readEndGroupTag(FieldHeaders.Result);
		reachedEndOfCurrentResult = true;
		buffers = null;
	}

	private Object[] buffers;

	/**
	 * One array serves the whole result. It is allocated on the first record with one slot per
	 * column and nulled before each later record, so columns absent from a record read as null.
	 * get returns this same array, so a caller that keeps a row must copy it before the next Read.
	 */
	private void ReadRecord() throws IOException {

		if (buffers == null)
			buffers = new Object[columns.size()];
		else {
			for (int i = 0; i < buffers.length; i++) {
				buffers[i] = null;
			}
		}
		protoReader.checkLastTagIsStartGroup(); // we already peeked
		ReadRecordValues();
		protoReader.checkEndGroup(FieldHeaders.Records);
	}

	private void ReadRecordValues() throws IOException {

		// The record's start-group tag must be the last tag read; every following tag's field
		// number selects a column.
		int prevField = protoReader.reader.getLastTag(); // we already peeked
		int nextField = protoReader.reader.readTag();
		int fieldHeader = WireFormat.getTagFieldNumber(nextField);
		// wireFormat only tells the record's end-group tag; the column type alone decides how the
		// value is read.
		int wireFormat = protoReader.getTagWireType(nextField);
		// field numbers are 1-based column positions
		while (fieldHeader != 0 && wireFormat != WireFormat.WIRETYPE_END_GROUP) {

			int colIndex = fieldHeader - 1;
			// A field number above the column count throws, so a record cannot write outside
			// buffers.
			if (colIndex < 0 || colIndex >= columns.size()
					|| colIndex >= buffers.length) {
				throw new InvalidProtocolBufferException(String.format(
						"Invalid column field header %d.", fieldHeader));
			}
			// DateTime, Decimal, Guid and TimeSpan arrive as a start-group tag, and Helper reads
			// through their end tag; the other types are single values. Byte and Short come back
			// as Integer, Char as Character, and CharArray as String.
			switch (columns.get(colIndex).protoBufDataType) {
			case ProtoBufDataType.Bool:
				buffers[colIndex] = protoReader.reader.readBool();
				break;
			case ProtoBufDataType.Byte:
				buffers[colIndex] = protoReader.reader.readUInt32();
				break;
			case ProtoBufDataType.ByteArray:
				buffers[colIndex] = protoReader.reader.readByteArray();
				break;
			case ProtoBufDataType.Char:
				buffers[colIndex] = (char) protoReader.reader.readInt32();
				break;
			case ProtoBufDataType.CharArray:
				buffers[colIndex] = protoReader.reader.readString();
				break;
			case ProtoBufDataType.DateTime:
				buffers[colIndex] = Helper.readTimeSpan(protoReader);
				break;
			case ProtoBufDataType.Decimal:
				buffers[colIndex] = Helper.readDecimalNew(protoReader);
				break;
			case ProtoBufDataType.Double:
				buffers[colIndex] = protoReader.reader.readDouble();
				break;
			case ProtoBufDataType.Float:
				buffers[colIndex] = protoReader.reader.readFloat();
				break;
			case ProtoBufDataType.Guid:
				buffers[colIndex] = Helper.readGuid(protoReader);
				break;
			case ProtoBufDataType.Int:
				buffers[colIndex] = protoReader.reader.readInt32();
				break;
			case ProtoBufDataType.LongT:
				buffers[colIndex] = protoReader.reader.readInt64();
				break;
			case ProtoBufDataType.Short:
				buffers[colIndex] = protoReader.reader.readInt32();
				break;
			case ProtoBufDataType.String:
				buffers[colIndex] = protoReader.reader.readString();
				break;
			case ProtoBufDataType.TimeSpan:
				buffers[colIndex] = Helper.readTimeSpan(protoReader);
				break;
			default:
				break;
			}

			// After the last column the record's end-group tag is read and the loop stops; it is
			// checked by ReadRecord.
			if (columns.size() == fieldHeader) {
				protoReader.reader.readTag();
				break;
			}
			nextField = protoReader.reader.readTag();
			fieldHeader = WireFormat.getTagFieldNumber(nextField);
			wireFormat = protoReader.getTagWireType(nextField);

		}
		return;
	}

	public List<DataColumn> getColumns() {
		return columns;
	}

	/**
	 * Read consumes the result's closing tags on the call that returns false.
	 */
	private void ReadRemainingRecords() throws IOException {
		while (Read()) {
		}
	}

	public String getResultName() {
		return resultName;
	}

	@Override
	public void Close() {

	}

	/**
	 * Skips any unread records, then reads the next top-level tag. A tag of 0, which
	 * CodedInputStream returns at end of input, means no further result and false is returned.
	 * Otherwise ReadResult checks that the tag is a start group. Because buffers was nulled at the
	 * end of the previous result, the first new record allocates an array sized to the new
	 * columns.
	 */
	@Override
	public boolean NextResult() throws IOException {
		boolean result = false;
		ThrowIfClosed();
		ReadRemainingRecords();
		columns.clear();
		if (protoReader.reader.readTag() != 0) {
			// we already peeked
			reachedEndOfCurrentResult = false;
			ReadResult();
			result = true;
		}
		return result;
	}

	/**
	 * Reads one tag. An end-group tag closes the records group and finishes the result, returning
	 * false; any other tag is treated as a record start. Once the result has ended, calls return
	 * false without touching the stream.
	 */
	@Override
	public boolean Read() throws IOException {
		boolean result = false;
		ThrowIfClosed();

		if (!reachedEndOfCurrentResult) {
			protoReader.reader
					.readTag();
			if (protoReader.isEndGroup()) {
				EndReadResult();
			} else {
				ReadRecord();
				result = true;
			}
		}
		return result;
	}

	@Override
	public int getDepth() {
		return 0;
	}

	@Override
	public boolean isClosed() {
		return false;
	}

	@Override
	public int getRecordsAffected() {
		return recordsAffected;
	}

	/**
	 * Values of the current record indexed by column, or null before the first record and after
	 * the result ends.
	 */
	@Override
	public Object[] get() {
		return buffers;
	}

	/**
	 * Decoders for values sent as groups; each expects the group's start tag to be the last tag
	 * read.
	 */
	public static class Helper {

		public static long readTimeSpan(ProtoReader cis) throws IOException {
			long resultTicks = 0;
			long val1 = 0;
			int val2 = 0;
			int nextByte = 0;
			cis.checkLastTagIsStartGroup();
			{
				nextByte = cis.reader.readTag();
				if (WireFormat.getTagFieldNumber(nextByte) == FieldHeaders.Column)
					val1 = cis.reader.readInt64();

				// reading not null value
				nextByte = cis.reader.readTag();
				if (cis.getTagWireType(nextByte) == WireFormat.WIRETYPE_END_GROUP)
					;
				else {
					if (WireFormat.getTagFieldNumber(nextByte) == (FieldHeaders.Column + 1))
						val2 = cis.reader.readInt32();
					cis.readAndCheckEndGroup();
				}

				System.out.println("readTimeSpan val1:" + val1 + " val2:" + val2);
			}
			return resultTicks;
		}

		/**
		 * Collects int32 parts by field number 1 to 4 until the end tag, and parts not sent stay
		 * 0. Each part is written big-endian into 16 bytes for the byte-array overload, which
		 * takes the sign and scale from part 1 and the magnitude from parts 2 to 4. For example,
		 * part 1 = 0x80020000 gives bytes 0x80 0x02 0 0: negative, with scale 2.
		 */
		public static BigDecimal readDecimalNew2(ProtoReader cis)
				throws IOException {
			int[] buffer = new int[4];
			cis.checkLastTagIsStartGroup();
			for (;;) {
				if (cis.getTagWireType(cis.reader.readTag()) == WireFormat.WIRETYPE_END_GROUP)
					break;
				int partIndex = WireFormat.getTagFieldNumber(cis.reader.getLastTag()) - 1;
				if (partIndex < 0 || partIndex >= buffer.length)
					throw new InvalidProtocolBufferException(
							"Invalid decimal part field header.");
				buffer[partIndex] = cis.reader.readInt32();
			}
			{
				byte bytes[] = new byte[16];

				for (int i = 0; i < 4; i++) {
					ByteBuffer byteBuffer = ByteBuffer.allocate(4);
					byte[] intBytes = byteBuffer.putInt(buffer[i]).array();
					System.arraycopy(intBytes, 0, bytes, i * 4, 4);
				}
				cis.checkEndGroup();
				return netDecimalToBigDecimal(bytes);
			}

		}

		/**
		 * Field 1 carries the flags. Fields 2, 3 and 4 fill bytes 0–3, 4–7 and 8–11 of a 12-byte
		 * big-endian magnitude, so field 2 is the most significant part. Any other field number
		 * throws, and missing fields leave zeros.
		 */
		public static BigDecimal readDecimalNew(ProtoReader cis)
				throws IOException {
			
			byte[] ba = new byte[12];
			int partIndex = 0;
			int nextByte;
			int flags=0;
			
			cis.checkLastTagIsStartGroup();
			for (;;) {
				nextByte = cis.reader.readTag();
				if (cis.getTagWireType(nextByte) == WireFormat.WIRETYPE_END_GROUP)
					break;
				partIndex = WireFormat.getTagFieldNumber(nextByte);
				if (partIndex == 1)
					flags = cis.reader.readInt32();
				else {
					partIndex = (partIndex - 2) * 4;
					if (partIndex < 0 || partIndex + 4 > ba.length)
						throw new InvalidProtocolBufferException(
								"Invalid decimal part field header.");
					fillIntToByteArray(ba, partIndex, cis.reader.readInt32());
				}
			}
			
			// The scale is bits 16–23 of the flags and the sign is bit 31. For example, flags
			// 0x80020000 with magnitude 12345 give -123.45.
			byte scale = (byte) ((flags >> 16) & 0xff);
			int sign;
			if ((flags >> 31) < 0)
				sign = -1;
			else{
				sign = 1;
			}
			cis.checkEndGroup();

			return netDecimalToBigDecimal(ba, scale, sign);
		}

		private static void fillIntToByteArray(byte[] buffer, int partIndex,
				int partValue) {
			
			for (int i = 0; i < 4; i++) {
				// Java keeps only the low five bits of an int shift distance. With the 12-byte
				// buffer the offsets 88, 80, 72 and 64 therefore act as 24, 16, 8 and 0, so each
				// part is stored big-endian.
				int offset = (buffer.length - 1 - i) * 8;
				buffer[partIndex + i] = (byte) ((partValue >>> offset) & 0xFF);
			}
		}

		public static double readDecimal(ProtoReader cis) throws IOException {
			double result = 0;
			long val1 = 0;
			int val2 = 0;
			int val3 = 0;

			int nextByte = 0;

			cis.checkLastTagIsStartGroup();
			{
				// reading not null value
				nextByte = cis.reader.readTag();
				if (WireFormat.getTagFieldNumber(nextByte) == FieldHeaders.Column)
					val1 = cis.reader.readUInt64();

				nextByte = cis.reader.readTag();
				if (cis.getTagWireType(nextByte) != WireFormat.WIRETYPE_END_GROUP) {
					if (WireFormat.getTagFieldNumber(nextByte) == (FieldHeaders.Column + 1))
						val2 = cis.reader.readUInt32();

					nextByte = cis.reader.readTag();
					if (cis.getTagWireType(nextByte) != WireFormat.WIRETYPE_END_GROUP) {
						if (WireFormat.getTagFieldNumber(nextByte) == (FieldHeaders.Column + 2))
							val2 = cis.reader.readUInt32();
						cis.readAndCheckEndGroup();
					}
				}

				System.out.println("readDecimal val1:" + val1 + " val2:" + val2
						+ " val3:" + val3);
			}

			return result;
		}

		/**
		 * Computes sign × magnitude / 10^scale; a zero magnitude gives zero whatever the sign.
		 */
		public static BigDecimal netDecimalToBigDecimal(byte[] paramNetInt,
				int scale, int sign) {

			BigInteger unscaledInt = new BigInteger(sign, paramNetInt);
			return new BigDecimal(unscaledInt, scale);
		}

		/**
		 * Expects 16 bytes: the top bit of byte 0 is the sign, byte 1 is the scale, bytes 2–3 are
		 * ignored, and bytes 4–15 are the big-endian magnitude.
		 */
		public static BigDecimal netDecimalToBigDecimal(byte[] paramNetDecimal) {
			int sign = 1;
			int scale = paramNetDecimal[1];
			if (paramNetDecimal[0] < 0)
				sign = -1;
			byte[] bibits = new byte[12];
			for (int ptr = 0; ptr < 12; ++ptr)
				bibits[ptr] = paramNetDecimal[ptr + 4]; // skip flags
			BigInteger unscaled = new BigInteger(sign, bibits);
			return new BigDecimal(unscaled, scale);
		}

		/**
		 * Returns an empty string for an empty group; otherwise it joins the UTF-8 text of fields
		 * 1 and 2 and consumes the end tag.
		 */
		public static String readGuid(ProtoReader cis) throws IOException {
			String result;
			ByteString val1 = null;
			ByteString val2 = null;

			int nextByte = 0;

			cis.checkLastTagIsStartGroup();
			{
				nextByte = cis.reader.readTag();
				if (cis.getTagWireType(nextByte) == WireFormat.WIRETYPE_END_GROUP)
					return "";
				if (WireFormat.getTagFieldNumber(nextByte) == FieldHeaders.Column)
					val1 = cis.reader.readBytes();
				if (WireFormat.getTagFieldNumber(cis.reader.readTag()) == (FieldHeaders.Column + 1))
					val2 = cis.reader.readBytes();
				cis.readAndCheckEndGroup();
				result = val1.toStringUtf8() + val2.toStringUtf8();
			}
			return result;
		}
	}

	/**
	 * An inner class, so each instance belongs to a ProtoBufDataReader. Several checks inspect
	 * getLastTag, so they must follow the readTag that produced that tag.
	 */
	public class ProtoReader {
		static final int TAG_TYPE_BITS = 3;
		/**
		 * The low three bits of a tag hold the wire type, so the mask is 7.
		 */
		static final int TAG_TYPE_MASK = (1 << TAG_TYPE_BITS) - 1;

		public CodedInputStream reader;

		public ProtoReader(final InputStream stream) {
			super();
			reader = CodedInputStream.newInstance(stream);
		}

		// / <summary>
		// / Reads and checks the expected field header from the stream.
		// / </summary>
		public int readFieldHeader(int expectedFieldHeader) throws IOException {
			// Returns the whole tag rather than the field number, so callers such as
			// readStartGroup can also test its wire type.
			int tag = reader.readTag();
			int fieldHeader = WireFormat.getTagFieldNumber(tag);

			if (fieldHeader != expectedFieldHeader) {
				throw new InvalidProtocolBufferException(String.format(
						"Field header %d expected, actual '%d'.",
						expectedFieldHeader, fieldHeader));
			}
			return tag;
		}

		/**
		 * A wrong field number throws, but a wrong wire type only returns false, which lets
		 * ReadColumns stop at the closing end tag.
		 */
		public boolean readStartGroup(int expectedFieldHeader) throws IOException {
			int tag = readFieldHeader(expectedFieldHeader);
			return this.getTagWireType(tag) == WireFormat.WIRETYPE_START_GROUP;
		}

		public void checkStartGroup(int expectedFieldHeader) throws IOException {
			if (!readStartGroup(expectedFieldHeader))
				throw new InvalidProtocolBufferException("Invalid start group");
		}

		public void checkLastTagIsStartGroup() throws IOException {
			int tag;
			tag = this.reader.getLastTag();
			if (this.getTagWireType(tag) != (WireFormat.WIRETYPE_START_GROUP))
				throw new InvalidProtocolBufferException("Invalid start group");
		}

		public boolean isEndGroup() throws IOException {
			int tag;
			tag = this.reader.getLastTag();
			return (this.getTagWireType(tag) == (WireFormat.WIRETYPE_END_GROUP));
		}

		public void checkLastTagIsEndGroup(int expectedFieldHeader) throws IOException {
			int tag = this.reader.getLastTag(), fieldHeader = WireFormat
					.getTagFieldNumber(tag);
			;

			if (fieldHeader != expectedFieldHeader) {
				throw new InvalidProtocolBufferException(String.format(
						"Field header %d expected, actual '%d'.",
						expectedFieldHeader, fieldHeader));
			}
			if (this.getTagWireType(tag) != (WireFormat.WIRETYPE_END_GROUP))
				throw new InvalidProtocolBufferException("Invalid start group");
		}

		/**
		 * Compares the whole last tag, field number and wire type together; for field 1 it must
		 * equal 12.
		 */
		public void checkEndGroup(int expectedFieldHeader) throws IOException {
			this.reader.checkLastTagWas(makeTag(expectedFieldHeader,
					WireFormat.WIRETYPE_END_GROUP));
		}

		/**
		 * Checks only the wire type; any field number passes.
		 */
		public void checkEndGroup() throws IOException {
			int tag = this.reader.getLastTag();
			if (this.getTagWireType(tag) != WireFormat.WIRETYPE_END_GROUP)
				throw new InvalidProtocolBufferException(
						"Protocol message end-group tag did not match expected tag.");
		}

		public void readAndCheckEndGroup() throws IOException {
			this.reader.readTag();
			checkEndGroup();
		}

		/**
		 * Reads a fresh tag and requires it to be the given field's end tag, for example 28 for
		 * Result.
		 */
		public void readEndGroupTag(int expectedFieldHeader) throws IOException {
			this.reader.readTag();
			checkEndGroup(expectedFieldHeader);
		}

		// used to read first tag that could be not told beforehand
		public int readFieldHeader() throws IOException {

			int tag = this.reader.readTag();
			return WireFormat.getTagFieldNumber(tag);
		}

		public boolean isFieldHeader(int expectedFieldNumber) throws IOException {
			return expectedFieldNumber == WireFormat
					.getTagFieldNumber(this.reader.getLastTag());
		}

		public int getTagWireType(int tag) {
			return (tag & TAG_TYPE_MASK);
		}

		/**
		 * Builds a tag from its parts: field 3 with wire type 4 gives 3 << 3 | 4 = 28.
		 */
		public int makeTag(int fieldNumber, int wireType) {
			return (fieldNumber << TAG_TYPE_BITS) | wireType;
		}

	}
}
