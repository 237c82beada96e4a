/*
 * Event carrying an optional collected amount; the summary fragment rebinds its totals on receipt.
 */
package com.velritia.sfa.models.payment;

import com.velritia.sfa.model.events.Event;

public class OnPaymentChangedEvent extends Event{

    public OnPaymentChangedEvent(){

    }

    public OnPaymentChangedEvent(double collectedValue){
        this.collectedValue=collectedValue;
    }
    /**
     * Stays 0.0 when built with the no-argument constructor.
     */
    public double collectedValue;
}
