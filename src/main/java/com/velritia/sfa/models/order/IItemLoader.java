/*
 * Loads an Item by id and unit, optionally including hidden items.
 */
package com.velritia.sfa.models.order;

import com.velritia.sfa.db.Item;

public interface IItemLoader {
	public Item loadItem(int itemId, int unitId, boolean includeHidden);
}
