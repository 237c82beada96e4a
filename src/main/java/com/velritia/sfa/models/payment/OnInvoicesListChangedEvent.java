/*
 * Empty Event subclass; the allocation list and summary fragments redraw on receiving it.
 */
package com.velritia.sfa.models.payment;

import com.velritia.sfa.model.events.Event;

public class OnInvoicesListChangedEvent extends Event {
}
