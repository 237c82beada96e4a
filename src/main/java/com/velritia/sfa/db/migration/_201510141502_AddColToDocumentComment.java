/*
 * Adds three integer columns, DocumentId, DocumentSiteId and CommentId, to DocumentComment,
 * checking each one separately so a table that already has some of them gets only the missing
 * ones.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201510141502_AddColToDocumentComment extends Migration
{
	@Override
	protected void up(Context context, SQLiteDatabase db)
	{
		if (!dbColumnExists(db, "DocumentComment", "DocumentId"))
			db.execSQL("alter table DocumentComment add DocumentId INTEGER");
		if (!dbColumnExists(db, "DocumentComment", "DocumentSiteId"))
			db.execSQL("alter table DocumentComment add DocumentSiteId INTEGER");
		if (!dbColumnExists(db, "DocumentComment", "CommentId"))
			db.execSQL("alter table DocumentComment add CommentId INTEGER");
	}
}
