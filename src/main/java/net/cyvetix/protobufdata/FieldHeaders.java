/*
 * Field numbers the reader expects at each point of the stream. Several share 1 because each is
 * used inside a different group.
 */
package net.cyvetix.protobufdata;

class FieldHeaders {

	static final int None = 0;
	static final int Version = 1;
	static final int RecordsAffected = 2;

	static final int Result = 3;
	static final int Records = 1;
	static final int Columns = 1;
	static final int Column = 1;

	static final int Record = 1;
	static final int ColumnName = 1;
	static final int ColumnType = 2;
}
