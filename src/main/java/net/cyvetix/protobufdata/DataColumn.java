/*
 * Holds one result column read from a column group: its name from field 1 and its type code from
 * field 2. fromReader expects the group's start tag to be read already, and reading consumes the
 * group's end tag.
 */
package net.cyvetix.protobufdata;

import java.io.IOException;

public class DataColumn {
	public String name;
	public int ordinal;
	public int protoBufDataType;

	private void read(ProtoBufDataReader.ProtoReader cis) throws IOException {
		cis.checkLastTagIsStartGroup();
		cis.readFieldHeader(FieldHeaders.ColumnName);
		name = cis.reader.readString();
		cis.readFieldHeader(FieldHeaders.ColumnType);
		protoBufDataType = cis.reader.readInt32();
		cis.readAndCheckEndGroup();
	}

	public static DataColumn fromReader(ProtoBufDataReader.ProtoReader cis) throws IOException {
		DataColumn c = new DataColumn();
		c.read(cis);
		return c;
	}
}
