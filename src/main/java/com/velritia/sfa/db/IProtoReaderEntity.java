/*
 * Lets an entity fill its own fields from a ProtoBufDataReader.
 */
package com.velritia.sfa.db;

import net.cyvetix.protobufdata.ProtoBufDataReader;

public interface IProtoReaderEntity {
    void loadFromReader(ProtoBufDataReader rdr);
}
