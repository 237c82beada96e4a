package com.velritia.sfa.SpecialOffers;

import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.SOGroup;

/**
 * Use this interface when in needed additional field with table SOGroup
 *
 */
public interface GroupReaderListener {
	/**
	 * Called per SOGroup row so an offer type can read its extra columns from the same cursor.
	 */
	void readGroupAditionalInfo(SOGroup sGroup, TCursor c);
}
