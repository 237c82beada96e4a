/*
 * Seeds DocumentNumber with one counter row for each of the types CO, I, F, FR and BF. Each row
 * starts at NextNumber 1 with an empty prefix and suffix.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201607291422_InitDocumentNumber extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
    	
    	// INSERT ... SELECT ... WHERE NOT EXISTS inserts only when no row for that DocumentType
    	// exists yet. An existing counter, for example CO already at 57, keeps its number, and
    	// rerunning adds nothing.
    	db.execSQL("insert into DocumentNumber (DocumentType, NextNumber, Prefix, Suffix) " +
    			"select 'CO', 1, '', '' " +
    			"where not exists (SELECT 1 FROM DocumentNumber WHERE DocumentType = 'CO');");
    	
    	db.execSQL("insert into DocumentNumber (DocumentType, NextNumber, Prefix, Suffix) " +
    			"select 'I', 1, '', '' " +
    			"where not exists (SELECT 1 FROM DocumentNumber WHERE DocumentType = 'I');");
    	
    	db.execSQL("insert into DocumentNumber (DocumentType, NextNumber, Prefix, Suffix) " +
    			"select 'F', 1, '', '' " +
    			"where not exists (SELECT 1 FROM DocumentNumber WHERE DocumentType = 'F');");
    	
    	db.execSQL("insert into DocumentNumber (DocumentType, NextNumber, Prefix, Suffix) " +
    			"select 'FR', 1, '', '' " +
    			"where not exists (SELECT 1 FROM DocumentNumber WHERE DocumentType = 'FR');");
    	
    	db.execSQL("insert into DocumentNumber (DocumentType, NextNumber, Prefix, Suffix) " +
    			"select 'BF', 1, '', '' " +
    			"where not exists (SELECT 1 FROM DocumentNumber WHERE DocumentType = 'BF');");
    }
}
