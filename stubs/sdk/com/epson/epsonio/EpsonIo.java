/*
 * Stand-in for Epson's com.epson.epsonio.EpsonIo (ePOS-Print SDK for Android, not on Maven
 * Central). A plain recorder, not a printer: open() succeeds for a device paired with the phone's
 * Bluetooth adapter, and every byte written is kept per address, so a run can read it back with
 * getSentData.
 */
package com.epson.epsonio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class EpsonIo {

    private static final Map<String, ByteArrayOutputStream> sent = new HashMap<>();

    private String address;

    public EpsonIo() {
    }

    /**
     * The devType and option arguments are ignored, and the address only has to be bonded to the
     * adapter, not reachable, for the port to open.
     */
    public void open(int devType, String address, String option) throws EpsonIoException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled() && address != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (address.equalsIgnoreCase(device.getAddress())) {
                    this.address = address.toUpperCase();
                    return;
                }
            }
        }
        throw new EpsonIoException("Could not open the port: " + address);
    }

    /**
     * The timeout is ignored, and the full size is always reported as written, since no printer is
     * on the other end.
     */
    public int write(byte[] data, int offset, int size, int timeout) throws EpsonIoException {
        if (address == null) {
            throw new EpsonIoException("The port is not open");
        }
        synchronized (sent) {
            ByteArrayOutputStream out = sent.get(address);
            if (out == null) {
                out = new ByteArrayOutputStream();
                sent.put(address, out);
            }
            out.write(data, offset, size);
        }
        return size;
    }

    public void close() throws EpsonIoException {
        if (address == null) {
            throw new EpsonIoException("The port is not open");
        }
        address = null;
    }

    /** Everything written to the device at this address so far. */
    public static byte[] getSentData(String address) {
        synchronized (sent) {
            ByteArrayOutputStream out = sent.get(address.toUpperCase());
            return out == null ? new byte[0] : out.toByteArray();
        }
    }
}
