/*
 * Reads the first row of the SalesmanInfo table through the app's shared database into a plain
 * holder with public string fields.
 */
package com.velritia.sfa.db;

import android.database.Cursor;

import com.velritia.sfa.SFA;

public class SalesmanInfo {

    /**
     * Fields start as empty strings, which load returns unchanged when the table is empty or the
     * query throws.
     */
    public String SalesmanName = "";
    public String CNP = "";
    public String SerieNrCI = "";
    public String EliberatDe = "";
    public String TipTransport = "";
    public String NrTransport = "";

    public static SalesmanInfo load() {
        SalesmanInfo res = new SalesmanInfo();
        try {
            Cursor c = SFA.get().getDB().rawQuery("select SalesmanName, CNP, SerieNrCI, EliberatDe, TipTransport, NrTransport from SalesmanInfo", null);
            // Only the first row is used and any further rows are ignored; a NULL column can leave
            // its field null.
            if (c.moveToFirst()) {
                res.SalesmanName = c.getString(0);
                res.CNP = c.getString(1);
                res.SerieNrCI = c.getString(2);
                res.EliberatDe = c.getString(3);
                res.TipTransport = c.getString(4);
                res.NrTransport = c.getString(5);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
