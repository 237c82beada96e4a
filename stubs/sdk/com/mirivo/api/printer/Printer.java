/*
 * Stand-in for the DPP-450 mobile printer library's com.mirivo.api.printer.Printer (the vendor's
 * SDK jar, not on Maven Central). Not a printer and no command set: each call the app makes is
 * written to the printer's output stream as one text line (for example
 * "printTaggedText({b}Factura{/b})"), so whoever holds the other end of the stream can read back
 * what was printed.
 */
package com.mirivo.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Printer {

    private final OutputStream out;

    public Printer(InputStream in, OutputStream out) throws IOException {
        this.out = out;
    }

    private void call(String line) throws IOException {
        out.write((line + "\n").getBytes("UTF-8"));
    }

    public void reset() throws IOException {
        call("reset()");
    }

    public void selectPageMode() throws IOException {
        call("selectPageMode()");
    }

    public void selectStandardMode() throws IOException {
        call("selectStandardMode()");
    }

    public void setPageRegion(int x, int y, int width, int height, int direction) throws IOException {
        call("setPageRegion(" + x + "," + y + "," + width + "," + height + "," + direction + ")");
    }

    public void setPageXY(int x, int y) throws IOException {
        call("setPageXY(" + x + "," + y + ")");
    }

    public void printTaggedText(String text) throws IOException {
        call("printTaggedText(" + text + ")");
    }

    public void printPage() throws IOException {
        call("printPage()");
    }

    public void feedPaper(int lines) throws IOException {
        call("feedPaper(" + lines + ")");
    }

    public void drawPageRectangle(int x, int y, int width, int height, int fillMode) throws IOException {
        call("drawPageRectangle(" + x + "," + y + "," + width + "," + height + "," + fillMode + ")");
    }

    public void printImage(int[] argb, int width, int height, int align, boolean dither) throws IOException {
        // The argb pixels are left out of the recorded line, where the real printer prints them,
        // so only size, alignment and dither flag can be read back.
        call("printImage(" + width + "," + height + "," + align + "," + dither + ")");
    }

    public void flush() throws IOException {
        out.flush();
    }
}
