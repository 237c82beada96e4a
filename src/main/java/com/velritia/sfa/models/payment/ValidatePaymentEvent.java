package com.velritia.sfa.models.payment;

import com.velritia.sfa.model.events.ValidateDocumentEvent;

/**
 * Receive response from user if it's ok to save payment event even though there is  unallocated amount
 */
public class ValidatePaymentEvent extends ValidateDocumentEvent {
}
