package com.velritia.sfa.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test-side stand-in for the fiscal printer at the other end of the Bluetooth socket. Plain, not
 * a rebuilt printer: it reads the framed commands (01h LEN SEQ CMD DATA 05h BCC 03h), keeps them,
 * and answers each with the fields DP25ROU reads and 6 status bytes
 * (01h LEN SEQ CMD DATA 04h STATUS 05h BCC 03h). Status bytes are clean unless an error bit was
 * set for a command with {@link #failOn}.
 */
public class FiscalPrinterPeer implements Runnable {

    private static final Charset CP1252 = Charset.forName("windows-1252");

    private final InputStream in;
    private final OutputStream out;
    private final Map<Integer, String> answers = new HashMap<>();
    private final Map<Integer, int[]> errors = new HashMap<>();
    /** Every command received, as "CMD DATA". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public FiscalPrinterPeer(InputStream fromDriver, OutputStream toDriver) {
        in = fromDriver;
        out = toDriver;
        answers.put(90, "DP-25,1.00ROU,12Jan15,1200,ABCD,00000000,DT123456");
        answers.put(97, "19.00,9.00,5.00,0.00,0.00,0.00,0.00");
        answers.put(48, "1,1");
        answers.put(53, "P0.00");
        answers.put(56, "1,1");
    }

    /** From now on, answer this command with the given status bit set. */
    public FiscalPrinterPeer failOn(int command, int statusByte, int bit) {
        errors.put(command, new int[]{statusByte, bit});
        return this;
    }

    public Thread start() {
        Thread t = new Thread(this, "fiscal-printer-peer");
        t.setDaemon(true);
        t.start();
        return t;
    }

    @Override
    public void run() {
        try {
            int b;
            while ((b = in.read()) >= 0) {
                if (b != 0x01) {
                    continue;
                }
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                while ((b = in.read()) != 0x03) {
                    if (b < 0) {
                        return;
                    }
                    frame.write(b);
                }
                byte[] f = frame.toByteArray();
                int seq = f[1] & 0xFF;
                int cmd = f[2] & 0xFF;
                String data = new String(f, 3, f.length - 8, CP1252);
                received.add(cmd + " " + data);
                answer(seq, cmd);
            }
        } catch (IOException e) {
            // the driver closed the socket
        }
    }

    private void answer(int seq, int cmd) throws IOException {
        byte[] data = (answers.containsKey(cmd) ? answers.get(cmd) : "").getBytes(CP1252);
        byte[] status = {(byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80};
        if (errors.containsKey(cmd)) {
            int[] e = errors.get(cmd);
            status[e[0]] |= 1 << e[1];
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(0x20 + 11 + data.length);
        body.write(seq);
        body.write(cmd);
        body.write(data);
        body.write(0x04);
        body.write(status);
        body.write(0x05);
        int sum = 0;
        for (byte x : body.toByteArray()) {
            sum += x & 0xFF;
        }
        out.write(0x01);
        out.write(body.toByteArray());
        for (int i = 3; i >= 0; i--) {
            out.write(0x30 + ((sum >> (4 * i)) & 0x0F));
        }
        out.write(0x03);
        out.flush();
    }
}
