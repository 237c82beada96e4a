/*
 * Stand-in for the Zebra Link-OS SDK's com.zebra.sdk.printer.ZebraPrinterFactory
 * (ZSDK_ANDROID_API.jar, not on Maven Central). The printer it gives speaks CPCL (the mobile
 * printers' language the payment template is written in) and sends printImage through the
 * connection as one text line naming the image and its place, which the connection records.
 */
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

public class ZebraPrinterFactory {

    public static ZebraPrinter getInstance(final Connection connection) throws ConnectionException {
        if (!connection.isConnected()) {
            throw new ConnectionException("The connection is not open");
        }
        return new ZebraPrinter() {
            @Override
            public PrinterLanguage getPrinterControlLanguage() {
                // Fixed, where the real factory asks the printer for its language.
                return PrinterLanguage.CPCL;
            }

            @Override
            public void printImage(String imageFilePath, int x, int y) throws ConnectionException {
                connection.write(("IMAGE " + imageFilePath + " " + x + " " + y + "\r\n").getBytes());
            }
        };
    }
}
