/*
 * Adds four integer counters to SpecialOffer, PartnerIncludedSize, PartnerExcludedSize,
 * PartnerAddressIncludedSize and PartnerAddressExcludedSize, each only when missing.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201511241105_SpecialOfferPartnerOrAddressInclusionPerformance extends Migration
{
	@Override
	protected void up(Context context, SQLiteDatabase db)
	{
		// SQLite requires a non-null default when adding a not null column, so existing offers
		// start with 0 in each counter, and a later run that finds the column skips it.
		if (!dbColumnExists(db, "SpecialOffer", "PartnerIncludedSize"))
			db.execSQL("alter table SpecialOffer add PartnerIncludedSize INTEGER not null default 0");
		if (!dbColumnExists(db, "SpecialOffer", "PartnerExcludedSize"))
			db.execSQL("alter table SpecialOffer add PartnerExcludedSize INTEGER not null default 0");
		if (!dbColumnExists(db, "SpecialOffer", "PartnerAddressIncludedSize"))
			db.execSQL("alter table SpecialOffer add PartnerAddressIncludedSize INTEGER not null default 0");
		if (!dbColumnExists(db, "SpecialOffer", "PartnerAddressExcludedSize"))
			db.execSQL("alter table SpecialOffer add PartnerAddressExcludedSize INTEGER not null default 0");
	}
}
