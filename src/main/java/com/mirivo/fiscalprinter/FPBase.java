/*
 * Frames text commands for the printer, sends them over the given streams and reads back the
 * matching answer. The status bytes of each answer go into mSB for CHECK_STATUS, which subclasses
 * override. customCommand builds the frame, advances the shared sequence counter and resends the
 * frame up to three times. readAnswer scans the input for a valid frame, and readByte polls the
 * stream with a time limit for each byte. The calls share mSeq, mSB and both streams, so one
 * command must finish before the next one starts.
 */
package com.mirivo.fiscalprinter;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Base of the fiscal printer drivers (DP25ROU). It frames commands in the host protocol of this
 * printer family and reads the printer's answers:
 * <pre>
 * request: 01h LEN SEQ CMD DATA 05h BCC 03h
 * answer:  01h LEN SEQ CMD DATA 04h STATUS(6 bytes) 05h BCC 03h
 * </pre>
 * LEN is 20h plus the count of bytes from LEN to 05h, SEQ runs from 20h to 7Fh, and BCC is the sum
 * of the bytes from LEN to 05h written as four nibbles, each plus 30h. While it works the printer
 * sends 16h (SYN); 15h (NAK) means the request was not understood and is sent again.
 * The 6 status bytes of the last answer stay in mSB; CHECK_STATUS turns error bits into
 * FiscalPrinterException.
 */
public abstract class FPBase {

	/**
	 * These are the framing bytes: SEP marks where the status bytes of an answer begin, and PAM
	 * ends the part counted by LEN and summed by BCC.
	 */
	private static final int STX = 0x01, ETX = 0x03, SEP = 0x04, PAM = 0x05, NAK = 0x15, SYN = 0x16;
	/** Milliseconds to wait for the next byte of an answer (renewed by each SYN). */
	private static final int TIMEOUT = 3000;
	/**
	 * This counts every write of one frame, the first included, so a request gets at most two
	 * resends after a NAK or a damaged answer.
	 */
	private static final int MAX_RETRIES = 3;

	/** Status bytes of the last answer. */
	protected byte[] mSB = new byte[6];

	private InputStream mIn;
	private OutputStream mOut;
	private String mCharset;
	/**
	 * Sequence number for the next request, always in 20h..7Fh; after 7Fh it wraps back to 20h.
	 */
	private int mSeq = 0x20;
	private boolean chkInputParams = false;
	private boolean autoCutInputParams = true;
	private int languageIndex = 0;

	/**
	 * The streams are used as given and are closed only by close.
	 */
	public FPBase(InputStream in, OutputStream out, int codePage) throws IOException {
		mIn = in;
		mOut = out;
		// Builds the Java charset name for the printer code page; codePage 1250 gives "Cp1250". An
		// unknown name makes getBytes in customCommand throw UnsupportedEncodingException, which
		// is an IOException.
		mCharset = "Cp" + codePage;
	}

	/**
	 * Hook run after every answer; the driver maps the status bits of mSB to exceptions.
	 */
	protected void CHECK_STATUS() throws FiscalPrinterException {
	}

	public void INIT(boolean chkInputParams, boolean autoCutInputParams) throws IOException, FiscalPrinterException,
			IllegalArgumentException {
		setChkInputParams(chkInputParams);
		setAutoCutInputParams(autoCutInputParams);
	}

	/**
	 * Sends one command with its text data and returns the data of the printer's answer ("" when
	 * it has none). The status bytes of the answer are kept in mSB and checked by CHECK_STATUS.
	 */
	public String customCommand(int command, String data) throws IOException, FiscalPrinterException {
		// Null data sends an empty data field, which gives LEN 24h and a 10-byte frame.
		byte[] payload = (data == null ? "" : data).getBytes(mCharset);
		int n = payload.length;
		// The frame is the n data bytes plus 10 more: STX, LEN, SEQ, CMD, PAM, four BCC digits and
		// ETX.
		byte[] frame = new byte[n + 10];
		frame[0] = STX;
		// LEN counts LEN, SEQ, CMD, the n data bytes and PAM; with 3 data bytes it is 20h+7 = 27h
		// and the frame is 13 bytes long.
		frame[1] = (byte) (0x20 + 4 + n);
		frame[2] = (byte) mSeq;
		frame[3] = (byte) command;
		System.arraycopy(payload, 0, frame, 4, n);
		frame[4 + n] = PAM;
		// BCC covers frame[1..4+n], from LEN through PAM; a sum of 1A3h is written as 30h 31h 3Ah
		// 33h.
		putBcc(frame, 1, 5 + n, frame, 5 + n);
		frame[9 + n] = ETX;
		// The request keeps this number for every resend, while the counter moves on at once for
		// the next command.
		int seq = mSeq;
		mSeq = (mSeq >= 0x7F) ? 0x20 : mSeq + 1;

		for (int attempt = 0; ; attempt++) {
			// Each attempt writes the whole frame again with the same SEQ, so a late answer to an
			// earlier attempt still matches.
			mOut.write(frame);
			mOut.flush();
			byte[] answer = readAnswer(seq, command);
			if (answer != null) {
				// answer = LEN SEQ CMD DATA 04h STATUS(6) 05h BCC(4)
				int dataLen = answer.length - 15;
				// Fifteen answer bytes are framing, so with 2 data bytes the answer is 17 bytes
				// long and mSB receives answer[6..11], the bytes just after SEP.
				System.arraycopy(answer, 3 + dataLen + 1, mSB, 0, 6);
				String result = new String(answer, 3, dataLen, mCharset);
				// mSB is filled before the check, so CHECK_STATUS sees the bits of this answer; if
				// it throws, the data is not returned.
				CHECK_STATUS();
				return result;
			}
			// After the third write without an accepted answer the command fails with IOException.
			if (attempt + 1 >= MAX_RETRIES) {
				throw new IOException("The printer did not accept command " + command);
			}
		}
	}

	/**
	 * Reads the answer to the request with this sequence number. Returns the bytes from LEN to
	 * the BCC, or null when the printer asked for the request again (NAK or a damaged answer).
	 */
	private byte[] readAnswer(int seq, int command) throws IOException {
		while (true) {
			// A SYN only shows that the printer is busy; the next readByte starts a fresh 3000 ms
			// wait, so long jobs do not time out.
			int b = readByte();
			if (b == SYN) {
				continue;
			}
			if (b == NAK) {
				return null;
			}
			// Any byte before a start byte is dropped, such as leftovers of an earlier exchange.
			if (b != STX) {
				continue;
			}
			ArrayList<Byte> bytes = new ArrayList<Byte>();
			// Collects bytes up to the end byte; if that byte never arrives, readByte's time limit
			// ends the wait with IOException.
			while ((b = readByte()) != ETX) {
				bytes.add((byte) b);
			}
			byte[] answer = new byte[bytes.size()];
			for (int i = 0; i < answer.length; i++) {
				answer[i] = bytes.get(i);
			}
			int len = answer.length;
			// Rejects a frame that is shorter than the fixed 15 bytes, whose LEN disagrees with
			// its size, or whose PAM and SEP are not where that size puts them; the caller then
			// resends.
			if (len < 15 || (answer[0] & 0xFF) - 0x20 != len - 4 || answer[len - 5] != PAM
					|| answer[len - 12] != SEP) {
				return null;
			}
			byte[] bcc = new byte[4];
			// The sum is taken over the len-4 bytes from LEN to PAM and compared digit by digit
			// with the four received BCC bytes.
			putBcc(answer, 0, len - 4, bcc, 0);
			for (int i = 0; i < 4; i++) {
				if (bcc[i] != answer[len - 4 + i]) {
					return null;
				}
			}
			// an answer to an earlier request is skipped
			if ((answer[1] & 0xFF) != seq || (answer[2] & 0xFF) != command) {
				continue;
			}
			return answer;
		}
	}

	/** Writes the sum of bytes[from..to-1] as four nibbles plus 30h at dest[at..at+3]. */
	private static void putBcc(byte[] bytes, int from, int to, byte[] dest, int at) {
		// Only the low 16 bits of the sum reach the four digits; higher bits are dropped.
		int sum = 0;
		for (int i = from; i < to; i++) {
			sum += bytes[i] & 0xFF;
		}
		for (int i = 0; i < 4; i++) {
			// Digit i takes bits 15-12 of the sum for i=0, down to bits 3-0 for i=3.
			dest[at + i] = (byte) (0x30 + ((sum >> (12 - 4 * i)) & 0x0F));
		}
	}

	private int readByte() throws IOException {
		// The limit applies to each byte separately, so a slow answer is accepted as long as bytes
		// keep coming.
		long deadline = System.currentTimeMillis() + TIMEOUT;
		// Polls available() every 5 ms instead of blocking in read, so the deadline can be
		// checked.
		while (mIn.available() <= 0) {
			if (System.currentTimeMillis() > deadline) {
				throw new IOException("The printer does not answer");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				// An interrupt during the wait becomes an IOException subtype, so callers handle
				// it like other I/O failures.
				throw new InterruptedIOException();
			}
		}
		int b = mIn.read();
		if (b < 0) {
			throw new EOFException("The printer closed the connection");
		}
		return b;
	}

	public void close() {
		// Each close has its own try, so a failing input close still lets the output stream close.
		try {
			mIn.close();
		} catch (IOException e) {
		}
		try {
			mOut.close();
		} catch (IOException e) {
		}
	}

	public boolean getChkInputParams() {
		return chkInputParams;
	}

	public void setChkInputParams(boolean chkInputParams) {
		this.chkInputParams = chkInputParams;
	}

	public boolean getAutoCutInputParams() {
		return autoCutInputParams;
	}

	public void setAutoCutInputParams(boolean autoCutInputParams) {
		this.autoCutInputParams = autoCutInputParams;
	}

	public void setLanguageIndex(int languageIndex) {
		this.languageIndex = languageIndex;
	}

	public boolean getStatusBitBol(int byteIndex, int bitIndex) {
		// byteIndex is 0..5 and bitIndex 0..7; bit 5 of byte 0 tests the mask 20h.
		return (mSB[byteIndex] & (1 << bitIndex)) != 0;
	}

	/**
	 * Splits s at every occurrence of any of the separators. Empty fields keep their place, and
	 * "" gives one empty field.
	 */
	public String[] split(String s, String[] separators) {
		// At each position the separators are tried in array order and empty ones are skipped, so
		// the first match listed wins; "a;;b" split on ";" gives "a", "" and "b".
		ArrayList<String> fields = new ArrayList<String>();
		int start = 0;
		int i = 0;
		while (i < s.length()) {
			String found = null;
			for (String sep : separators) {
				if (sep.length() > 0 && s.startsWith(sep, i)) {
					found = sep;
					break;
				}
			}
			if (found != null) {
				fields.add(s.substring(start, i));
				i += found.length();
				start = i;
			} else {
				i++;
			}
		}
		fields.add(s.substring(start));
		return fields.toArray(new String[fields.size()]);
	}

	public int toInt(String s) {
		// Spaces at either end are allowed; a null string throws NullPointerException from trim.
		return Integer.parseInt(s.trim());
	}

	public double toDouble(String s) {
		return Double.parseDouble(s.trim());
	}

	public boolean notInt(String s) {
		// Only NumberFormatException counts as not a number; any other exception passes through to
		// the caller.
		try {
			toInt(s);
			return false;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	public boolean notDbl(String s) {
		try {
			toDouble(s);
			return false;
		} catch (NumberFormatException e) {
			return true;
		}
	}
}
