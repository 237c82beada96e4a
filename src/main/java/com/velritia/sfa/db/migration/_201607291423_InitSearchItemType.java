/*
 * Seeds SearchItemType with three rows, ids 1 to 3, captioned Denumire, Cod and Raion. Each has a
 * SearchTypeId equal to its id, null PropertyId and DictionaryId, and ShowInfo stored as the text
 * 'false'.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291423_InitSearchItemType extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {

		// The not-exists test keys on SFASearchItemTypeId alone, so a row already holding id 1 is
		// left unchanged even if its caption differs.
		db.execSQL("insert into SearchItemType(SFASearchItemTypeId,SearchTypeId,PropertyId,DictionaryId,Caption,ShowInfo) "
				+ "select 1, 1, null, null, 'Denumire', 'false' "
				+ "where not exists(select 1 from SearchItemType where SFASearchItemTypeId = 1);");
    	
		db.execSQL("insert into SearchItemType(SFASearchItemTypeId,SearchTypeId,PropertyId,DictionaryId,Caption,ShowInfo) "
				+ "select 2, 2, null, null, 'Cod', 'false' "
				+ "where not exists(select 1 from SearchItemType where SFASearchItemTypeId = 2);");
    	
		db.execSQL("insert into SearchItemType(SFASearchItemTypeId,SearchTypeId,PropertyId,DictionaryId,Caption,ShowInfo) "
				+ "select 3, 3, null, null, 'Raion', 'false' "
				+ "where not exists(select 1 from SearchItemType where SFASearchItemTypeId = 3);");
    	
    }
}
