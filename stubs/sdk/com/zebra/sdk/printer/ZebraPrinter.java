/*
 * Stand-in for the Zebra Link-OS SDK's com.zebra.sdk.printer.ZebraPrinter (ZSDK_ANDROID_API.jar,
 * not on Maven Central): only the members printer.Printer and printer.PrinterFactory call.
 */
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;

import java.io.IOException;

public interface ZebraPrinter {
    PrinterLanguage getPrinterControlLanguage();

    void printImage(String imageFilePath, int x, int y) throws ConnectionException, IOException;
}
