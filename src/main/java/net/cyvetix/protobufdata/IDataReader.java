/*
 * A forward-only cursor: NextResult moves to the next result set, Read advances one record, and
 * get returns its values.
 */
package net.cyvetix.protobufdata;

import java.io.IOException;

public interface IDataReader {

	int getDepth();

	boolean isClosed();

	int getRecordsAffected();

	void Close();

	boolean NextResult() throws IOException;

	boolean Read() throws IOException;

	Object[] get();
}
