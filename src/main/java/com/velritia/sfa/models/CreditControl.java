/*
 * Loads credit limits and overdue days for one partner, and optionally one address, from the local
 * database, and decides whether sales to it are blocked. The constructor first reads the partner's
 * credit control type. It then builds a second query whose division columns depend on that type
 * and turns each result row into a CreditControlUnit. isBlocked is true when any unit is blocked,
 * and getBlockedStatusString reports DA or NU overall or per division.
 */
package com.velritia.sfa.models;

import com.velritia.sfa.adapters.TCursor;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CreditControl {

    final static String TAG = "CreditControl";
    final static String CREDITTYPE_PARTNER                  = "ctPartner";
    final static String CREDITTYPE_PARTNERADDRESS           = "ctPartnerAddress";
    final static String CREDITTYPE_PARTNERDIVISION          = "ctPartnerDivision";
    final static String CREDITTYPE_PARTNERADDRESSDIVISION   = "ctPartnerAddressDivi";
    final static String COLUMN_CREDITCONTROLTYPE            = "CreditControlType_Android";
    final static String COLUMN_PARTNERID                    = "PartnerId";
    final static String COLUMN_PARTNERADDRESSID             = "PartnerAddressId";
    final static String COLUMN_CREDITLIMIT                  = "MaxCreditLimit";
    final static String COLUMN_MAXOVERDUEDAYS               = "MaxOverdueDays";
    final static String COLUMN_CURRENTOVERDUEDAYS           = "CurrentOverdueDays";
    final static String COLUMN_CURRENTCREDIT                = "CurrentCredit";
    final static String COLUMN_BLOCKOVERDUEDAYS             = "BlockAfterMaxOverdueDays";
    final static String COLUMN_BLOCKCREDITOVERFLOW          = "BlockAfterCreditLimit";
    final static String COLUMN_DIVISION                     = "DivisionId";
    final static String COLUMN_DIVISIONNAME                 = "DivisionName";


    final static String queryCreditControlType = "select CreditControlType_Android from Customer where ObjectId = '%s'";   // partnerId


    public String partnerId;
    /**
     * Stays null when no Customer row matches; the query then takes the non-division branch.
     */
    public String creditControlType;

    public static class CreditControlUnit {
        public String id;
        public String type;
        public int commercialDivisionId;
        public String commercialDivisionName;

        public boolean blockOnMaxOverdueDays;       // 0, 1
        public boolean blockOnCreditLimitOverflow;  // 0, 1

        public BigDecimal currentCredit;
        public BigDecimal unsynchedOrders;
        public BigDecimal synchedOrders;
        public BigDecimal confirmedPayments;
        public BigDecimal unconfirmedPayments;
        public BigDecimal maxCredit;

        public int  currentOverdueDays;
        public int  maxOverdueDays;

        /**
         * Both limits are strict. With maxOverdueDays 30, a value of 31 blocks but 30 does not. A
         * credit exactly equal to maxCredit does not block either, because compareTo must return
         * 1.
         */
        public boolean isBlocked() {
            return (blockOnMaxOverdueDays && currentOverdueDays > maxOverdueDays) || (blockOnCreditLimitOverflow && currentCredit.compareTo(maxCredit) == 1);
        }
    }
    public ArrayList<CreditControlUnit> creditControlUnits;

    /**
     * An empty unit list, as when the partner has no credit control row, yields false.
     */
    public boolean isBlocked() {
        boolean isBlocked = false;
        for(CreditControl.CreditControlUnit creditControlUnit : creditControlUnits)
            if (creditControlUnit.isBlocked()) {
                isBlocked = true;
                break;
            }
        return isBlocked;
    }

    /**
     * With two or more units the result is per division, e.g. units A (blocked) and B (not) give
     * "A(DA) | B(NU)". With zero or one unit it falls back to the overall flag, so an empty list
     * gives "NU".
     */
    public String getBlockedStatusString() {
        String status = "NU";
        if (creditControlUnits.size() > 1) {
            StringBuffer statuses = new StringBuffer();
            for(CreditControlUnit unit : creditControlUnits) {
                if (statuses.length() > 0) statuses.append(" | ");
                statuses.append(unit.commercialDivisionName);
                if (unit.isBlocked())
                    statuses.append("(DA)");
                else
                    statuses.append("(NU)");
            }
            status = statuses.toString();
        } else {
            status = isBlocked() ? "DA" : "NU";
        }
        return status;
    }

    public CreditControl(String partnerId, String partnerAddressId) {
        this.partnerId = partnerId;
        creditControlUnits = new ArrayList<>();

        TCursor cursorType = new TCursor(String.format(queryCreditControlType, partnerId), TAG);
        if (cursorType.moveToFirst()) {
            this.creditControlType = cursorType.getString(COLUMN_CREDITCONTROLTYPE);
            cursorType.close();
        }

        // For each limit and flag below, coalesce prefers the address-level row (pacc) and falls
        // back to the partner-level row (pcc).
        StringBuilder queryCreditControl = new StringBuilder(" select c.ObjectId as PartnerId, cl.ObjectId as PartnerAddressId, CreditControlType_Android,\n");
        // division columns are only filled for the division based credit control types
        if (CREDITTYPE_PARTNERDIVISION.equals(creditControlType) || CREDITTYPE_PARTNERADDRESSDIVISION.equals(creditControlType)) {
            queryCreditControl.append("\tcoalesce(pacc.CommercialDivisionId, pcc.CommercialDivisionId) as DivisionId,\n");
            queryCreditControl.append("\tcoalesce(cd.CommercialDivisionName, '') as DivisionName,\n");
        } else {
            queryCreditControl.append("\tnull as DivisionId,\n");
            queryCreditControl.append("\tnull as DivisionName,\n");
        }
        queryCreditControl.append("\tcoalesce(pacc.MaxCreditLimit, pcc.MaxCreditLimit) as MaxCreditLimit,\n");
        queryCreditControl.append("\tcoalesce(pacc.MaxOverdueDays, pcc.MaxOverdueDays) as MaxOverdueDays,\n");
        queryCreditControl.append("\tcoalesce(pacc.CurrentCredit, pcc.CurrentCredit) as CurrentCredit,\n");
        queryCreditControl.append("\tcoalesce(pacc.BlockAfterMaxOverdueDays, pcc.BlockAfterMaxOverdueDays) as BlockAfterMaxOverdueDays,\n");
        queryCreditControl.append("\tcoalesce(pacc.BlockAfterCreditLimit, pcc.BlockAfterCreditLimit) as BlockAfterCreditLimit,\n");
        // Days from today to the earliest OverdueDate among type 'F' documents of this customer.
        // These are limited to the joined address, or to any location when no address joined. The
        // cast truncates the fractional julianday difference, e.g. an OverdueDate 10 days ago
        // gives 10, and no such document gives 0.
        queryCreditControl.append("\tifnull(cast((select (julianday(Date('now')) - julianday(d.OverdueDate)) from Document d where d.DocumentType = 'F' and d.CustomerId = c.ObjectId and d.CustomerLocationId = ifnull(cl.ObjectId, d.CustomerLocationId) order by d.OverdueDate asc limit 1) as integer), 0) as CurrentOverdueDays\n");
        queryCreditControl.append("from Customer c\n");
        queryCreditControl.append("\tjoin UnitOfWork uow on uow.ObjectId=c.ObjectId\n");
        // The address is joined only for types other than ctPartner and only when it equals the
        // requested address id; otherwise all cl and pacc columns come back null.
        queryCreditControl.append("\tleft join CustomerLocation cl on cl.CustomerId = c.ObjectId and c.CreditControlType <> 'ctPartner' and cl.ObjectId = '%s'\n");
        // Inner join, so a partner without a PartnerCreditControl row produces no rows and no
        // units.
        queryCreditControl.append("\tjoin PartnerCreditControl pcc on uow.CharismaId = pcc.PartnerId\n");
        // The address row must match the partner row's division; 'is' also treats two nulls as
        // equal.
        queryCreditControl.append("\tleft join PartnerAddressCreditControl pacc on cl.ObjectId = pacc.CustomerAddressId and (pcc.CommercialDivisionId is null or pacc.CommercialDivisionId is pcc.CommercialDivisionId)\n");
        queryCreditControl.append("\tleft join CommercialDivision cd on cd.CommercialDivisionId = coalesce(pacc.CommercialDivisionId, pcc.CommercialDivisionId)\n");
        queryCreditControl.append("where c.ObjectId = '%s' \n");

        // Argument order follows the placeholders in the text: the first %s is in the address
        // join, the second in the where clause.
        TCursor cursor = new TCursor(String.format(queryCreditControl.toString(), partnerAddressId, partnerId), TAG);

        // One unit per row; a partner with several division rows in PartnerCreditControl gets
        // several units.
        if (cursor.moveToFirst())
            do {
                CreditControlUnit creditControlUnit = new CreditControlUnit();
                // Every unit carries the requested address id, even when no address row was
                // joined.
                creditControlUnit.id = partnerAddressId;
                creditControlUnit.type = creditControlType;

                creditControlUnit.commercialDivisionId = cursor.getIntWithStringEmptyCheck("DivisionId");
                creditControlUnit.commercialDivisionName = cursor.getString("DivisionName");

                creditControlUnit.blockOnMaxOverdueDays = cursor.getBoolean("BlockAfterMaxOverdueDays");
                creditControlUnit.blockOnCreditLimitOverflow = cursor.getBoolean("BlockAfterCreditLimit");

                // new BigDecimal(double) keeps the exact binary value of the double. Both sides of
                // the comparison in isBlocked are built this way.
                creditControlUnit.currentCredit = new BigDecimal ( cursor.getDouble("CurrentCredit"));
                creditControlUnit.maxCredit = new BigDecimal ( cursor.getDouble("MaxCreditLimit"));
                creditControlUnit.currentOverdueDays = cursor.getIntWithStringEmptyCheck("CurrentOverdueDays");
                creditControlUnit.maxOverdueDays = cursor.getIntWithStringEmptyCheck("MaxOverdueDays");

                creditControlUnits.add(creditControlUnit);
            } while(cursor.moveToNext());
        cursor.close();
    }
}
