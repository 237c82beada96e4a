/*
 * Stand-in for the Zebra Link-OS SDK's com.zebra.sdk.printer.PrinterLanguage (ZSDK_ANDROID_API.jar,
 * not on Maven Central): the two languages printer.PrinterFactory tells apart.
 */
package com.zebra.sdk.printer;

public enum PrinterLanguage {
    ZPL, CPCL
}
