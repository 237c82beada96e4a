/*
 * Stand-in for Epson's com.epson.epsonio.Finder (ePOS-Print SDK for Android, not on Maven
 * Central): a search finds the devices paired with the phone's Bluetooth adapter, and the result
 * is their addresses.
 */
package com.epson.epsonio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Finder {

    private static List<String> found;

    /**
     * The devType and option arguments are ignored, and the search ends at once over bonded
     * devices, whereas the SDK's search runs in the background and finds devices over time.
     */
    public static synchronized void start(Context context, int devType, String option) throws EpsonIoException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            throw new EpsonIoException("Bluetooth is off");
        }
        found = new ArrayList<>();
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            found.add(device.getAddress());
        }
    }

    public static synchronized String[] getResult() throws EpsonIoException {
        if (found == null) {
            throw new EpsonIoException("No search is running");
        }
        return found.toArray(new String[found.size()]);
    }

    public static synchronized void stop() throws EpsonIoException {
        found = null;
    }
}
