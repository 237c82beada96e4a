/*
 * Adds a nullable numeric DiscountValue column to OrderDetailXSpecialOfferDetail and fills it,
 * only on the run that creates the column.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _201604121133_AddDiscountValueToOrderDetailXSpecialOfferDetail extends Migration {
    @Override
    protected void up(Context context, SQLiteDatabase db) {
        if (!dbColumnExists(db, "OrderDetailXSpecialOfferDetail", "DiscountValue")) {
            db.execSQL("alter table OrderDetailXSpecialOfferDetail add DiscountValue numeric null");
            // Each row takes Discount from the SpecialOfferDetail with the same
            // SpecialOfferDetailId. Rows with no matching detail stay null.
            db.execSQL("update OrderDetailXSpecialOfferDetail set DiscountValue = (select Discount from SpecialOfferDetail where SpecialOfferDetail.SpecialOfferDetailId=OrderDetailXSpecialOfferDetail.SpecialOfferDetailId)");
        }
    }
}
