/*
 * Carries the Bluetooth-enable request state for the payment print step across re-delivery.
 */
package com.velritia.sfa.models.payment;

import com.velritia.sfa.model.events.Event;

public class PrintPaymentEvent extends Event {

    public boolean bluetoothOpenRequested = false;
    public Boolean bluetoothOpenResponseReceived;


}
