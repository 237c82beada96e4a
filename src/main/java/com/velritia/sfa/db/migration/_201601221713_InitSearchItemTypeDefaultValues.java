/*
 * Seeds three SearchItemType rows, ids 1 to 3, with captions Denumire, Cod and Raion, SearchTypeId
 * and SortOrder equal to the id, and PropertyId and DictionaryId left null.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class _201601221713_InitSearchItemTypeDefaultValues extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        // Each insert has its own count on SFASearchItemTypeId, so a rerun adds only the missing
        // rows: if id 2 exists, just ids 1 and 3 are inserted. ShowInfo is stored as the text
        // 'false'.
        if (DatabaseUtils.queryNumEntries(db, "SearchItemType", "SFASearchItemTypeId = ?", new String[]{"1"}) == 0)
            db.execSQL("insert into SearchItemType(SFASearchItemTypeId,SearchTypeId,PropertyId,DictionaryId,Caption,ShowInfo,SortOrder) values (1, 1, null, null, 'Denumire', 'false', 1);");
        if (DatabaseUtils.queryNumEntries(db, "SearchItemType", "SFASearchItemTypeId = ?", new String[]{"2"}) == 0)
            db.execSQL("insert into SearchItemType(SFASearchItemTypeId,SearchTypeId,PropertyId,DictionaryId,Caption,ShowInfo,SortOrder) values (2, 2, null, null, 'Cod', 'false', 2);");
        if (DatabaseUtils.queryNumEntries(db, "SearchItemType", "SFASearchItemTypeId = ?", new String[]{"3"}) == 0)
            db.execSQL("insert into SearchItemType(SFASearchItemTypeId,SearchTypeId,PropertyId,DictionaryId,Caption,ShowInfo,SortOrder) values (3, 3, null, null, 'Raion', 'false', 3);");
    }
}
