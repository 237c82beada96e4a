/*
 * Event with no data, signalling that an order detail was deleted.
 */
package com.velritia.sfa.models.order;

import com.velritia.sfa.model.events.Event;

public class OnOrderDetailDeletedEvent extends Event{
	
	public OnOrderDetailDeletedEvent() {}
}
