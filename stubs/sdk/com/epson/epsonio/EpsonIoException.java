/*
 * Stand-in for Epson's com.epson.epsonio.EpsonIoException (ePOS-Print SDK for Android, not on
 * Maven Central): the checked error of the stand-in port and finder.
 */
package com.epson.epsonio;

public class EpsonIoException extends Exception {
    public EpsonIoException(String message) {
        super(message);
    }
}
