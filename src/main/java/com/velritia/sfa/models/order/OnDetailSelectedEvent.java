/*
 * Event carrying the list position of a selected order detail; the position cannot change after
 * construction.
 */
package com.velritia.sfa.models.order;

import com.velritia.sfa.model.events.Event;

public class OnDetailSelectedEvent extends Event{
		
		private int position;
		
		public OnDetailSelectedEvent(int position) {
			this.position = position;
		}

		public int getPosition() {
			return position;
		}
	}
