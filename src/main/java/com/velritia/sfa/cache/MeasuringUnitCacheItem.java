/*
 * Plain holder for a measuring unit; getDefault returns a new item with id 0 and null code and
 * name.
 */
package com.velritia.sfa.cache;

public class MeasuringUnitCacheItem {
	public int umId;
	public String umCode;
	public String umName;
	
	public static MeasuringUnitCacheItem getDefault() {
		MeasuringUnitCacheItem umItem = new MeasuringUnitCacheItem();
		umItem.umId = 0;
		
		return umItem;
	}
}
