/*
 * Static helpers to GZIP-compress a string, GZIP-decompress bytes and copy a file. Decompression
 * and file copy share one stream copy loop that closes both streams.
 */
package com.velritia.sfa.sync;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Compression shared with the back office (GZIP; text as UTF-8) and a plain file copy.
 */
public class Util {

	public static byte[] compressStringToByteArray(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream zip = new GZIPOutputStream(bytes);
		zip.write(text.getBytes("UTF-8"));
		// Closing the GZIP stream writes its trailer, so the bytes are taken only after close;
		// taking them earlier would give an incomplete archive.
		zip.close();
		return bytes.toByteArray();
	}

	public static byte[] decompressData(byte[] data) {
		try {
			// Four times the input is only a starting capacity, and the buffer grows as needed.
			// Errors, including input that is not GZIP data, become unchecked.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(data.length * 4);
			copy(new GZIPInputStream(new ByteArrayInputStream(data)), bytes);
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void copyFile(File src, File dst) throws IOException {
		copy(new FileInputStream(src), new FileOutputStream(dst));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read reports end of stream with -1.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			// Both streams are closed in finally, whether the copy succeeded or not.
			in.close();
			out.close();
		}
	}
}
