/*
 * Process-wide cache of measuring units keyed by UMId, built from cursor rows. Rows with a null
 * UMId all get one shared empty item.
 */
package com.velritia.sfa.cache;

import android.util.SparseArray;

import com.velritia.sfa.adapters.TCursor;

public final class MeasuringUnitCache {
	private static final MeasuringUnitCacheItem nullValue = new MeasuringUnitCacheItem();
	private static final SparseArray<MeasuringUnitCacheItem> cacheById = new SparseArray<MeasuringUnitCacheItem>();
	
	public static MeasuringUnitCacheItem get(TCursor cursor) {
		int idColIndex = cursor.getColumnIndexOrThrow("UMId");
		MeasuringUnitCacheItem returnValue = null;
		
		// The shared null item is never stored in cacheById.
		if (cursor.isNull(idColIndex)) {
			returnValue = nullValue;
		} else {
			Integer idValue = cursor.getCursor().getInt(idColIndex);
			returnValue = cacheById.get(idValue);
			// The first row seen for an id sets its code and name. Later rows with that id return
			// the cached item without reading their columns.
			if (returnValue == null) {
				returnValue = new MeasuringUnitCacheItem();
				returnValue.umId = idValue;
				returnValue.umCode = cursor.getString("UMCode");
				returnValue.umName = cursor.getString("UMName");
				
				cacheById.put(idValue, returnValue);
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Returns null for any id that no cursor row has added yet.
	 */
	public static MeasuringUnitCacheItem get(Integer idValue) {
		return cacheById.get(idValue);
	}
}
