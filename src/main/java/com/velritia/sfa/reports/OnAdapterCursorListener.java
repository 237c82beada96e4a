/*
 * Callback that passes a listener the summed quantity and value totals once a cursor loads.
 */
package com.velritia.sfa.reports;

interface OnAdapterCursorListener {
	public void onCursorLoaded(double totalQuantity, double totalValue);
}
