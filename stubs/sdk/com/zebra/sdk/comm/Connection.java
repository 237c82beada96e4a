/*
 * Stand-in for the Zebra Link-OS SDK's com.zebra.sdk.comm.Connection (ZSDK_ANDROID_API.jar, not on
 * Maven Central): the connection type ZebraPrinterFactory.getInstance takes; only the members
 * printer.Printer and printer.PrinterFactory call.
 */
package com.zebra.sdk.comm;

public interface Connection {
    void open() throws ConnectionException;

    void close();

    boolean isConnected();

    void write(byte[] data) throws ConnectionException;
}
