/*
 * Stand-in for the Zebra Link-OS SDK's com.zebra.sdk.comm.BluetoothConnectionInsecure
 * (ZSDK_ANDROID_API.jar, not on Maven Central). A plain recorder, not a printer: open() succeeds
 * for a device paired with the phone's Bluetooth adapter, and every byte written is kept per
 * address, so a run can read it back with getSentData.
 */
package com.zebra.sdk.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class BluetoothConnectionInsecure implements Connection {

    /**
     * Shared by all instances and never cleared, so bytes for one address pile up across
     * connections; the real connection sends them over Bluetooth and keeps no copy.
     */
    private static final Map<String, ByteArrayOutputStream> sent = new HashMap<>();

    private final String macAddress;
    private boolean connected;

    public BluetoothConnectionInsecure(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public void open() throws ConnectionException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled() && macAddress != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (macAddress.equalsIgnoreCase(device.getAddress())) {
                    connected = true;
                    return;
                }
            }
        }
        throw new ConnectionException("Could not connect to device: " + macAddress);
    }

    @Override
    public void close() {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        if (!connected) {
            throw new ConnectionException("The connection is not open");
        }
        synchronized (sent) {
            ByteArrayOutputStream out = sent.get(macAddress.toUpperCase());
            if (out == null) {
                out = new ByteArrayOutputStream();
                sent.put(macAddress.toUpperCase(), out);
            }
            out.write(data, 0, data.length);
        }
    }

    /** Everything written to the device at this address so far. */
    public static byte[] getSentData(String macAddress) {
        synchronized (sent) {
            ByteArrayOutputStream out = sent.get(macAddress.toUpperCase());
            return out == null ? new byte[0] : out.toByteArray();
        }
    }
}
