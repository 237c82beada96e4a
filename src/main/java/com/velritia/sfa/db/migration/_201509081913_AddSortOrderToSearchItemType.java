/*
 * Adds an int SortOrder column to SearchItemType and seeds it for existing rows, only on the run
 * that adds the column.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201509081913_AddSortOrderToSearchItemType extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "SearchItemType", "SortOrder")) {
            db.execSQL("alter table SearchItemType add column SortOrder int null");
            // Each row's SortOrder starts equal to its SFASearchItemTypeId. Because this sits
            // inside the guard, a rerun does not overwrite sort orders changed later.
            db.execSQL("update SearchItemType set SortOrder = SFASearchItemTypeId");
        }
    }
}
