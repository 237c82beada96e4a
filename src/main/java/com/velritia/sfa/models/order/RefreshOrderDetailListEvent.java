/*
 * Event type with no data of its own, marking that the order line list should be refreshed.
 */
package com.velritia.sfa.models.order;

import com.velritia.sfa.model.events.Event;

public class RefreshOrderDetailListEvent extends Event {

}
