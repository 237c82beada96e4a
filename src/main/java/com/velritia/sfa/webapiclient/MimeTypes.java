/*
 * Holds the protobuf media type as one shared string constant.
 */
package com.velritia.sfa.webapiclient;

public class MimeTypes {
	public static final String ProtoBuf = "application/x-protobuf";
}
