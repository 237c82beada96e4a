/*
 * Builds and runs the SQL that picks which special offers apply to a partner, a partner address
 * and a date, and the SQL that lists each offer's conditions and items. getSpecialOffer first
 * calls getSpecialOfferIdsExcluded, which evaluates billing filter conditions in Java and reads
 * the category joins, then passes the resulting comma-separated id list into getSqlStatement and
 * maps each row to a SpecialOffer. The integer offer-type constants select the query branch in
 * getOffersCursor, getItemsOffersCursor and getConditionItemsOffersCursor, and the matching
 * column-name arrays in getCursorHeaderColumns and getCursorBodyColumns. The remaining methods
 * read single values for one offer, each returning a default when no row exists.
 */
package com.velritia.sfa.SpecialOffers;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.DiscountEngine;
import com.velritia.sfa.db.FastParams;
import com.velritia.sfa.db.SpecialOfferUsedValue;
import com.velritia.sfa.sync.datasets.SpecialOffer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EngineSO {
    /**
     * Passed to TCursor as the tag for the exclusion queries; other queries pass the enclosing
     * method name instead.
     */
    public static final String TAG = "EngineSO";
    /**
     * Sentinel for the condition-id argument: when it equals -1, the item queries skip the
     * condition or detail filter and return rows for the whole offer.
     */
    public static final int GET_ALL_ITEMS = -1;

    /**
     * Offer-type codes compared against operationId and specialOfferType in the switch statements
     * below.
     */
    public static final int OFFER_PERCENT = 0;
    public static final int OFFER_VALUE = 1;
    public static final int SPECIAL_OFFER = 2;
    public static final int GROUP_PRODUCTS = 3;
    public static final int VALORIC_GROUP_OFFERS = 4;
    /**
     * Shares the value 1 with OFFER_VALUE, so in getCursorHeaderColumns both names reach the same
     * case.
     */
    public static final int VALORIC_OFFER = 1;
    /**
     * Handled together with OFFER_VALUE in getOffersCursor and getItemsOffersCursor, so both types
     * read the same SOCondition tables.
     */
    public static final int QUANTITATIVE_OFFERS = 14;

    /**
     * Returns one comma-joined string: the customer's category values first, then the location's.
     * For example, customer rows "10" and "11" plus location row "20" give "10,11,20". The result
     * is empty when both ids are null or no rows match, and callers check its length before
     * putting it inside an SQL in (...) list.
     */
    public static String loadCategories( Integer partnerId, Integer partnerAddressId){
        String whereCategories = "";

        // Only a non-null id is queried, so a null partner contributes nothing to the string.
        if (partnerId != null) {
            String query = "select CustomerCategories from CustomerHierarchyCategories where CustomerId = " + partnerId;
            TCursor c = new TCursor(query);
            if (c != null) {
                if (c.moveToFirst()) {
                    do{
                        // A comma goes in only when something is already present, which keeps the
                        // separator between values and off the front of the string.
                        if (whereCategories.length() > 0) {
                            whereCategories+=",";
                        }
                        whereCategories += c.getStringOrEmpty("CustomerCategories");

                    } while (c.moveToNext());
                }
                c.close();
            }
        }

        // Location categories are appended after the customer ones, so the second loop also needs
        // the comma check when the first loop added values.
        if (partnerAddressId != null) {
            String query = "select CustomerLocationCategories from CustomerLocationHierarchyCategories where CustomerLocationId = " + partnerAddressId;
            TCursor c = new TCursor(query);
            if (c != null) {
                if (c.moveToFirst()) {
                    do{
                        if (whereCategories.length() > 0) {
                            whereCategories += ",";
                        }
                        whereCategories += c.getStringOrEmpty("CustomerLocationCategories");

                    }while (c.moveToNext());
                }
                c.close();
            }
        }
        // The string is spliced directly into SQL by getSpecialOfferIdsExcluded.
        return whereCategories;
    }

    /**
     * Collects the ids of offers that must not apply to this customer and returns them as a
     * comma-separated string with no duplicates, in the order found. It returns an empty string
     * when nothing is excluded, and getSqlStatement then leaves out the not-in clause. There are
     * three sources: failed billing filter conditions, an explicit category exclusion, and offers
     * limited to categories that this customer lacks.
     */
    public static String getSpecialOfferIdsExcluded(Integer partnerId, Integer partnerAddressId,
                                                    Integer billingPaymentTypeId, Integer billingDueDays){
        // A list instead of a set keeps insertion order, and the contains checks before each add
        // keep it free of duplicates.
        ArrayList<Integer> soIdsToExclude = new ArrayList<>();

        // Offers whose payment type / due days filter conditions do not match
        if(billingPaymentTypeId != null && billingDueDays != null){
            // Every active filter row for every offer is read, and each row is tested in Java by
            // evaluateExpression instead of in SQL.
            String filterQuery = "select SpecialOfferId, SpecialOfferFilterId, Object, Operator, Vals from SpecialOfferFilterConditions " +
                            "where Active = 1 ";
            TCursor c = new TCursor(filterQuery, TAG);
            if(c != null && c.moveToFirst()){
                do{
                    int id = c.getIntWithStringEmptyCheck("SpecialOfferId");
                    // When one failed condition has already excluded an offer, its later condition
                    // rows are not evaluated.
                    if(!soIdsToExclude.contains(id)) {
                        if (!evaluateExpression(c.getString("Object"), c.getString("Operator"), c.getString("Vals"), billingPaymentTypeId, billingDueDays)) {
                            soIdsToExclude.add(id);
                        }
                    }
                }while(c.moveToNext());
            }
            c.close();
        }

        // Offers that explicitly exclude one of the partner's categories
        String whereCategories = loadCategories(partnerId, partnerAddressId);
        // With no categories, the in (...) list would be empty, so this whole step is skipped.
        if (whereCategories.length() > 0) {
            // Matches offers that link one of the customer's categories with IsExcluded set to
            // 'true'.
            String filterQuery = "select distinct SO.SpecialOfferId as SpecialOfferId from SpecialOffer SO " +
                    "inner join SpecialOfferXHierarchyNode SOXHN on SOXHN.SpecialOfferId = SO.SpecialOfferId ";
            filterQuery += " where ( ";
            filterQuery += " SOXHN.HierarchyNodeId in (" + whereCategories.toString() + ") and ";
            filterQuery += " SOXHN.IsExcluded = 'true')";
            TCursor c = new TCursor(filterQuery, TAG);
            if (c != null) {
                if (c.moveToFirst()) {
                    do{
                        int spOfId = c.getIntOptimized("SpecialOfferId");
                        if(!soIdsToExclude.contains(spOfId)){
                            soIdsToExclude.add(spOfId);
                        }
                    }while(c.moveToNext());
                }
                c.close();
            }
        }

        // Offers restricted to categories, none of which belongs to the partner
        String filterQuery = "select distinct SO.SpecialOfferId as SpecialOfferId from SpecialOffer SO  ";
        // The left join keeps only links that are positive matches for the customer's categories.
        // A null SOXHN row afterwards means the offer has no positive link to any of them.
        if (whereCategories.length() > 0) {
            // Category match conditions sit in the ON clause, not in WHERE, so an offer with no
            // matching link still yields a row with null SOXHN columns.
            filterQuery += "left join SpecialOfferXHierarchyNode SOXHN on SOXHN.SpecialOfferId =  SO.SpecialOfferId and SOXHN.HierarchyNodeId in (" +
                    whereCategories.toString() + ") and SOXHN.IsExcluded = 'false' ";
        }
        filterQuery += "  where ";
        // When the customer has no categories, there is no join, and the exists test alone
        // excludes every offer that has any positive category restriction.
        if (whereCategories.length() > 0) {
            filterQuery += "  SOXHN.SpecialOfferId is null and";
        }
        // Only offers that are restricted to at least one category can be excluded here; offers
        // with no positive category links pass through.
        filterQuery += " exists(select 1 from SpecialOfferXHierarchyNode s where s.SpecialOfferId = SO.SpecialOfferId and s.IsExcluded = 'false')";
        TCursor c = new TCursor(filterQuery, TAG);
        if (c != null) {
            if (c.moveToFirst()) {
                do{
                    int spOfId = c.getIntOptimized("SpecialOfferId");
                    if(!soIdsToExclude.contains(spOfId)){
                        soIdsToExclude.add(spOfId);
                    }
                }while(c.moveToNext());
            }
            c.close();
        }

        // Example: ids [5, 9, 12] produce "5,9,12", ready for a not in (...) clause.
        StringBuilder excluded = new StringBuilder();
        for(Integer i:soIdsToExclude){
            if(excluded.length()>0)excluded.append(',');
            excluded.append(i);
        }
        return excluded.toString();
    }

    /**
     * Builds one select statement in two shapes. When useSpecialOfferDiscountData is true, the
     * query is item-specific: it joins the offer detail row for itemId and returns discount min,
     * max and value columns plus billing-filter flags. When it is false, it lists offers with an
     * IsMultiply column and joins every item an offer refers to. Partner, address, site, date,
     * exclusion and free-text filters then go into a single where clause. All arguments are
     * concatenated into the SQL text.
     */
    public static String getSqlStatement(boolean useSpecialOfferDiscountData, Integer itemId, Date startDate, Integer partnerId, Integer partnerAddressId,
                                         Integer workingSiteId, String strWhere, String specialOfferIdsExclude, String specialOfferIdsInclude){
        StringBuilder query = new StringBuilder();
        // Distinct is needed because the item and detail joins below can repeat an offer once per
        // matching row.
        query.append("select distinct ");
        query.append(" so.SpecialOfferId");
        // The column list, the joins and the where clause all depend on
        // useSpecialOfferDiscountData. A column added in one mode must have its join added in the
        // same mode, or the query refers to an unknown alias.
        if(useSpecialOfferDiscountData){
            query.append(", SpecialOfferDetailId");
        }
        query.append(", so.SpOfferCode");
        query.append(", so.SpOfferName");
        query.append(", so.CreditNote");
        query.append(", so.DaysToDueDate");
        query.append(", so.isValid");
        query.append(", so.onDetail");
        query.append(", so.SiteId");
        query.append(", so.SpecialOfferStateId");
        query.append(", so.SpecialOfferTypeId");
        query.append(", so.WorkingSiteIds ");
        // IsMultiply comes from the mul subquery, which is only joined in list mode;
        // getSpecialOffer reads it from there.
        if(!useSpecialOfferDiscountData){
            query.append(", mul.IsMultiply");
        }
        query.append(", so.DiscountItemId ");
        query.append(", " + DiscountEngine.getSpecialOffer_AllowDiscountQueryField() + " as AllowDiscount ");
        if(!useSpecialOfferDiscountData){
            query.append(", " + DiscountEngine.getSpecialOffer_EditableDiscountQueryField() + " as IsEditable ");
        }

        if(useSpecialOfferDiscountData){
            query.append(", " + DiscountEngine.getSpecialOffer_AutomaticApplyModeQueryField(false) + " ApplyModeId ");
        }
        query.append(", " + DiscountEngine.getSpecialOffer_OverrideSODiscountQueryField());
        query.append(", " + DiscountEngine.getSpecialOffer_SOValidateModeQueryField());
        query.append(", so.DefaultMeasuringUnitId ");
        if(useSpecialOfferDiscountData){
            query.append(", so.DiscountEditable");
            query.append(", so.ComputingModeId ");
            // ComputingModeId 1 selects the percent columns of the detail row; any other value
            // selects the amount columns. The same rule applies to the min and value columns
            // below.
            query.append(", case when so.ComputingModeId = 1 then sod.DiscountMaxPerc else sod.DiscountMaxAmount end as MaxValue ");
            query.append(", case when so.ComputingModeId = 1 then sod.DiscountMinPerc else sod.DiscountMinAmount end as MinValue ");
            query.append(", case when so.ComputingModeId = 1 then sod.DiscountPerc else sod.Discount end as Value ");
            query.append(", sod.SODGroupConditionId ");
            // Each flag is the highest matching filter id, or 0 when the offer has no
            // PaymentTypeId or BillingDueDays filter condition.
            query.append(", ifnull(filterCond.SpecialOfferFilterId, 0) as HasPaymentTypeFilterConditions");
            query.append(", ifnull(filterCond2.SpecialOfferFilterId, 0) as HasDueDaysFilterConditions ");
        }
        query.append(" from SpecialOffer so ");

        // The detail subquery is left joined on this one itemId, so offers without a detail for
        // the item still appear with null sod columns until the where clause below filters them.
        if(useSpecialOfferDiscountData){
            query.append(" LEFT JOIN " +
                    "(select distinct SpecialOfferId, SpecialOfferDetailId, DiscountMaxPerc, DiscountMaxAmount, DiscountMinPerc, DiscountMinAmount, DiscountPerc, Discount, SODGroupConditionId " +
                    "from SpecialOfferDetail where ItemId = "+itemId + ") sod ON sod.SpecialOfferId = so.SpecialOfferId ");
            query.append(" left join Item I on I.ItemId = "+ itemId + " ");
        }else {
            // For types 3 and 4, IsMultiply comes from SOCondition; otherwise it comes from the
            // detail row. The inner join also drops offers with no SpecialOfferDetail row.
            query.append(" join (" +
                    "select distinct so2.SpecialOfferId, case when so2.SpecialOfferTypeId in (3, 4) then soc.IsMultiply else sod.IsMultiply end as IsMultiply \t\t" +
                    "from SpecialOffer so2 \t\t\t" +
                    "join SpecialOfferDetail sod on sod.SpecialOfferId = so2.SpecialOfferId \t\t\t" +
                    "left join SOCondition soc on soc.SpecialOfferId = so2.SpecialOfferId) mul on mul.SpecialOfferId = so.SpecialOfferId ");
            // The union gathers every item an offer touches, from its details, detail condition
            // values and condition values, so the division filter can test each item's commercial
            // division.
            query.append(" left join (" +
                        "select SpecialOfferId, ItemId from SpecialOfferDetail " +
                        "union all" +
                        " select SOD.SpecialOfferId, SODV.ItemId from  SODConditionValue SODV join SpecialOfferDetail SOD on SOD.SpecialOfferDetailId = SODV.SpecialOfferDetailId " +
                        "union all" +
                        " select SOC.SpecialOfferId, SOCV.ItemId from  SOConditionValue SOCV join SOCondition SOC on SOC.SOConditionId = SOCV.SOConditionId) X on X.SpecialOfferId = so.SpecialOfferId ");
            query.append(" left join Item I on I.ItemId = X.ItemId ");
        }

        // The partner and address joins exist only when those ids are given; the where clauses
        // that read soxp and soxpa are added under the same null checks.
        if(partnerId != null){
            query.append(" left join SpecialOfferXPartner soxp on soxp.SpecialOfferId = so.SpecialOfferId and soxp.PartnerId = " + partnerId);
        }

        if(partnerAddressId != null){
            query.append(" left join SpecialOfferXPartnerAddress soxpa on soxpa.SpecialOfferId = so.SpecialOfferId and soxpa.PartnerAddressId = " + partnerAddressId);
        }

        // Grouping by SpecialOfferId with max() keeps these joins to at most one row per offer, so
        // they cannot multiply the results.
        if(useSpecialOfferDiscountData){
            query.append(" left join (select SpecialOfferId, max(SpecialOfferFilterId) as SpecialOfferFilterId " +
                    "from SpecialOfferFilterConditions where Object = 'PaymentTypeId' " +
                    "group by SpecialOfferId) filterCond on filterCond.SpecialOfferId = so.SpecialOfferId ");

            query.append(" left join (select SpecialOfferId, max(SpecialOfferFilterId) as SpecialOfferFilterId " +
                    "from SpecialOfferFilterConditions where Object = 'BillingDueDays' " +
                    "group by SpecialOfferId) filterCond2 on filterCond2.SpecialOfferId = so.SpecialOfferId ");
        }
        query.append(" left join SpecialOfferProperty sop1251 On so.SpecialOfferId = sop1251.SpecialOfferId and sop1251.PropertyId = -1251 ");

        if(!useSpecialOfferDiscountData){
            query.append(" left join SpecialOfferProperty sop1272 On so.SpecialOfferId = sop1272.SpecialOfferId and sop1272.PropertyId = -1272 ");
        }

        if(useSpecialOfferDiscountData){
            query.append(" left join SpecialOfferProperty sop1283 On so.SpecialOfferId = sop1283.SpecialOfferId and sop1283.PropertyId = -1283 ");
        }

        query.append(" left join SpecialOfferProperty sop1284 On so.SpecialOfferId = sop1284.SpecialOfferId and sop1284.PropertyId = -1284 ");

        query.append(" left join SpecialOfferProperty sop1286 On so.SpecialOfferId = sop1286.SpecialOfferId and sop1286.PropertyId = -1286 ");

        // The first condition always follows where directly; every later one starts with and.
        query.append(" where ");

        // With an include list, the validity test becomes (isValid = 1 or id in list), so the
        // listed offers pass even when not valid. The parentheses keep the and conditions after it
        // applying to both alternatives.
        if (!TextUtils.isEmpty(specialOfferIdsInclude)) {
            query.append("(");
        }

        query.append("so.isValid = 1 ");

        if (!TextUtils.isEmpty(specialOfferIdsInclude)) {
            query.append(" or so.SpecialOfferId in (" + specialOfferIdsInclude + "))");
        }

        // The id is wrapped in double quotes inside the like pattern. For site 7 the pattern is
        // %"7"%, which matches a WorkingSiteIds value containing "7" but not one containing only
        // "17".
        if (workingSiteId != null){
            query.append(" and so.WorkingSiteIds like '%\"'||"
                    + Integer.toString(workingSiteId) + "||'\"%'");
        }

        // The start date is reduced to yyyy-MM-dd, and between is inclusive, so an offer is
        // current on both its first and its last day.
        query.append(" and date('" + DateFormat.format("yyyy-MM-dd", startDate) + "', 'localtime') between date(so.StartDate, 'localtime') and date(so.EndDate, 'localtime') ");

        // An empty or null exclusion string adds no clause, which avoids an empty not in () list.
        if(!TextUtils.isEmpty(specialOfferIdsExclude)){
            query.append(" and so.SpecialOfferId not in (" + specialOfferIdsExclude + ") ");
        }

        // With old discounts on, type 8 is dropped and the automatic apply-mode field must equal
        // 1. Otherwise an offer passes if it is type 8 or that field equals 1.
        if(useSpecialOfferDiscountData){
            query.append(" and ( so.SpecialOfferTypeId " + (FastParams.getOLD_DISCOUNTS() ? " != 8 and " : " = 8 or ") +
                    DiscountEngine.getSpecialOffer_AutomaticApplyModeQueryField(false) + " = " + 1 + " ) ");
            // Keeps only offers that have a detail row for the item or are marked for all items;
            // this is where the earlier left join is narrowed.
            query.append(" and (sod.SpecialOfferId is not null or so.IsForAllItems = 'true') ");
        }else{
            query.append(" and so.SpecialOfferTypeId != 8 ");
        }

        // An offer with no included-partner list applies to everyone. When it has such a list, the
        // partner must have a row that is not excluded. With a null partnerId, only offers without
        // an included list pass.
        query.append(" and (ifnull(so.PartnerIncludedSize, 0) = 0 " +
                (partnerId == null ? "" : " or (soxp.PartnerId is not null and soxp.IsExcluded = 0)") + ")");

        // Passes when the offer has no exclusion list, when the partner has no row for it, or when
        // the partner's row is not marked excluded.
        if(partnerId != null){
            query.append(" and (ifnull(so.PartnerExcludedSize, 0) = 0 or soxp.PartnerId is null or (soxp.PartnerId is not null and soxp.IsExcluded = 0))");
        }

        // The same include rule as for partners, applied to the delivery address through soxpa.
        query.append(" and (ifnull(so.PartnerAddressIncludedSize, 0) = 0 " +
                (partnerAddressId == null ? "" : " or (soxpa.PartnerAddressId is not null and soxpa.IsExcluded = 0)") + ")");

        if(partnerAddressId != null){
            query.append(" and (ifnull(so.PartnerAddressExcludedSize, 0) = 0  or soxpa.PartnerAddressId is null or (soxpa.PartnerAddressId is not null and soxpa.IsExcluded = 0))");
        }

        if(FastParams.getDIVISION_IMPLEMENTATION_TYPE() == 2){
            query.append(" and (so.DivisionId = I.CommercialDivisionId or so.DivisionId is null) ");
        }

        // strWhere is appended as raw SQL after and, so it must be a complete condition that uses
        // the aliases above.
        if (strWhere != null && strWhere.length() > 0) {
            query.append(" and " + strWhere);
        }

        // Both orders sort on isValid first, so offers taken in only through the include list are
        // grouped apart from the valid ones.
        if(useSpecialOfferDiscountData){
            query.append(" order by so.isValid, so.ApplyModeId ");
        }else{
            query.append(" order by so.isValid, so.SpOfferName ");
        }

        return query.toString();
    }

    /**
     * Lists the offers available right now for the partner and address. It computes the exclusions
     * first, looks up the address's working site, builds the list-mode query with no item and no
     * include list, and copies each row into a SpecialOffer.
     */
    public static List<SpecialOffer> getSpecialOffer(Integer partnerId, Integer partnerAddressId, String customerLocationId, String strWhere, Integer billingPaymentTypeId,
                                                     Integer billingDueDays) {
        ArrayList<SpecialOffer> specialOfferList = new ArrayList<>();
        // The current time becomes the start date, so only offers whose date range covers today
        // are returned.
        Calendar cal = Calendar.getInstance();

        // The exclusion query must run first, because its result is embedded as text in the main
        // statement.
        String specialOfferIdsExclude = getSpecialOfferIdsExcluded(partnerId, partnerAddressId, billingPaymentTypeId, billingDueDays);
        Integer workingSiteId = DatabaseManager.getPartnerAddressWorkingSiteId(partnerAddressId);

        String query = getSqlStatement(false, null, cal.getTime(), partnerId, partnerAddressId, workingSiteId,
                strWhere, specialOfferIdsExclude, null);

        TCursor c = new TCursor(query);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    SpecialOffer so = new SpecialOffer();
                    so.setCreditNote(c.getIntOptimized("CreditNote"));
                    so.setDaysToDueDate(c.getIntWithNullCheck("DaysToDueDate"));
                    so.setIsValid(c.getIntWithStringEmptyCheck("isValid"));
                    so.setOnDetail(c.getIntWithStringEmptyCheck("onDetail"));
                    so.setSiteId(c.getIntWithStringEmptyCheck("SiteId"));
                    so.setSpecialOfferId(c.getIntWithStringEmptyCheck("SpecialOfferId"));
                    so.setDefaultMeasuringUnitId(c.getIntNull("DefaultMeasuringUnitId"));
                    so.setSpecialOfferStateId(c.getIntWithStringEmptyCheck("SpecialOfferStateId"));
                    // Type 5 is reported as type 1 in the results, and getOfferType gives both the
                    // same label.
                    so.setSpecialOfferTypeId((c.getIntWithStringEmptyCheck("SpecialOfferTypeId") == 5) ? 1 :  c.getIntWithStringEmptyCheck("SpecialOfferTypeId"));
                    so.setSpOfferCode(c.getString("SpOfferCode"));
                    so.setSpOfferName(c.getString("SpOfferName"));
                    so.setWorkingSiteIds(c.getString("WorkingSiteIds"));
                    so.setMultiply(c.getIntWithStringEmptyCheck("IsMultiply") != 0);
                    // The explicit isNull check keeps a missing discount item as null instead of
                    // turning it into a number.
                    so.setDiscountItemId(c.isNull(c.getColumnIndexOrThrow("DiscountItemId")) ? null : c.getIntWithStringEmptyCheck("DiscountItemId"));
                    so.setAllowDiscount(c.getIntOptimized("AllowDiscount"));
                    so.setOverrideSODiscountMode(c.getString("OverrideSODiscountMode"));
                    so.setSOValidateMode(c.getString("SOValidateMode"));
                    so.setEditableDiscount(c.getIntOptimized("IsEditable") != 0);
                    specialOfferList.add(so);
                } while (c.moveToNext());
            }
            c.close();
        }
        return specialOfferList;
    }

    /**
     * Tests one filter condition against the billing payment type or due days and returns true
     * when it holds. An unknown left operand or an unknown operator gives false, which makes
     * getSpecialOfferIdsExcluded exclude the offer. Comparison operators parse right with
     * Integer.parseInt, which throws NumberFormatException on text that is not an integer.
     */
    public static boolean evaluateExpression(String left, String operator, String right, int paymentTypeId, int daysToDueDate){
        boolean result = true;
        int evaluatedExpression;
        // Only these two object names are supported; they choose which of the two integer
        // arguments is compared.
        if(left.equals("PaymentTypeId")){
            evaluatedExpression = paymentTypeId;
        }else if(left.equals("BillingDueDays")){
            evaluatedExpression = daysToDueDate;
        }else{
            return false;
        }

        // Commas and parentheses become spaces, then the value is looked up with a space on each
        // side. For example, right "(1,2,3)" becomes " 1 2 3 " and value 2 matches " 2 ", while
        // value 12 would not match.
        if(operator.equalsIgnoreCase("in")){
            result = right.replace(",", " ").replace("(" , " ").replace(")", " ").contains(String.format(" %s ", String.valueOf(evaluatedExpression)));
        }else if(operator.equalsIgnoreCase("not in")){
            // The same tokenizing as "in"; the result starts as true and is set to false only when
            // the value is found.
            if(right.replace(",", " ").replace("(" , " ").replace(")", " ").contains(String.format(" %s ", String.valueOf(evaluatedExpression)))){
                result = false;
            }
        }else if(operator.equals("=")){
            // Compares decimal text exactly, so a right operand with spaces or leading zeros does
            // not match.
            result = String.valueOf(evaluatedExpression).equals(right);
        }else if(operator.equals("<>")){
            if(String.valueOf(evaluatedExpression).equals(right)){
                result = false;
            }
        }else if(operator.equals(">=")){
            // The comparison branches below keep result true unless the value falls outside the
            // bound. For example, with ">=" and right "30", due days 15 gives false.
            if(evaluatedExpression < Integer.parseInt(right)){
                result = false;
            }
        }else if(operator.equals(">")){
            if(evaluatedExpression <= Integer.parseInt(right)){
                result = false;
            }
        }else if(operator.equals("<=")){
            if(evaluatedExpression > Integer.parseInt(right)){
                result = false;
            }
        }else if(operator.equals("<")){
            if(evaluatedExpression >= Integer.parseInt(right)){
                result = false;
            }
        }else if(operator.equalsIgnoreCase("like")){
            // Each % becomes (.*) and String.matches requires the whole text to match. For
            // example, "1%" becomes 1(.*), so the value 15 matches and 21 does not.
            result = String.valueOf(evaluatedExpression).matches(right.replace("%", "(.*)"));
        }else{
            // Any operator not listed here makes the condition fail.
            result = false;
        }
        return result;
    }

    /**
     * Returns the header rows of one offer: conditions for value and quantitative offers, detail
     * lines for product offers, and group conditions for the two group types. Each branch aliases
     * a column to _id, the key column Android cursor adapters require.
     */
    public static TCursor getOffersCursor(Integer operationId,
            int specialOfferId) {
        String query = "";

        // The query string stays empty for an id that no case handles.
        switch (operationId) {
            case OFFER_VALUE:
            case QUANTITATIVE_OFFERS:
                query =
                    "\tselect so.SpecialOfferId, SOC.SOConditionId as SOConditionId, SOC.SOConditionId as _id, SOC.MinValue as MinValue, " +
                            "SOC.MaxValue as MaxValue, SOC.MinQtty as MinQtty, SOC.MaxQtty as MaxQtty," +
                            "SOC.OfferPercent as OfferPercent, SOC.OfferValue as OfferValue, SOC.isMultiply, so.DefaultMeasuringUnitId , " + DiscountEngine.getSpecialOffer_SOEvaluateModeQueryField() +
                            "from SpecialOffer so " +
                            "join SOCondition SOC on so.SpecialOfferId = SOC.SpecialOfferId " +
                            " left join SpecialOfferProperty sop1287 On so.SpecialOfferId = sop1287.SpecialOfferId and sop1287.PropertyId = -1287 " +
                            " where SOC.SpecialOfferId = " + specialOfferId + " order by SOC.MinValue,SOC.MaxValue,SOC.MinQtty,SOC.MaxQtty,SOC.isMultiply";
                break;
            case SPECIAL_OFFER:
                query =
                        "select so.SpecialOfferId, I.ItemId, SOD.MeasuringUnitId, I.Name as _id,I.Code as Code, " +
                                "MU.Name as MUName,SOD.MinQtty as MinQtty," +
                                "SOD.MaxQtty as MaxQtty,SOD.IsMultiply as IsMultiply,SOD.SpecialOfferDetailId as SpecialOfferDetailId, so.DefaultMeasuringUnitId , " +
                                DiscountEngine.getSpecialOffer_SOEvaluateModeQueryField() +
                                "from SpecialOfferDetail SOD " +
                                "join Item I on I.ItemId = SOD.ItemId " +
                                "join MeasuringUnit MU on MU.MeasuringUnitId = SOD.MeasuringUnitId " +
                                "join SpecialOffer so on SOD.SpecialOfferId = so.SpecialOfferId " +
                                " left join SpecialOfferProperty sop1287 On so.SpecialOfferId = sop1287.SpecialOfferId and sop1287.PropertyId = -1287 " +
                                " where SOD.SpecialOfferId = " + specialOfferId + " order by I.Name,MU.Name,SOD.MinQtty,SOD.MaxQtty,SOD.IsMultiply";
                break;
            case GROUP_PRODUCTS:
                // AutoAdd is 1 only when the group has exactly one detail row and its minimum
                // share quantity equals its maximum; the left join is limited to such groups by
                // its ON clause.
                query =
                        "select so.SpecialOfferId, SODGC.SODGroupConditionId _id,SODGC.SODGroupName as SODGroupName,SODGC.MinShareQtty as MinShareQtty," +
                                "SODGC.MaxShareQtty as MaxShareQtty, SODGC.OfferPercent as OfferPercent, (case when ifnull(a.nr, 0) = 1 then 1 else 0 end) as AutoAdd, so.DefaultMeasuringUnitId , " +
                                DiscountEngine.getSpecialOffer_SOEvaluateModeQueryField() +
                                " from SODGroupCondition SODGC " +
                                "join SpecialOffer so on SODGC.SpecialOfferId = so.SpecialOfferId " +
                                " left join (select SOD.SODGroupConditionId, count(SOD.SpecialOfferDetailId) as nr from SpecialOfferDetail SOD where SOD.SpecialOfferId = " + specialOfferId +
                                " group by SOD.SODGroupConditionId) a on a.SODGroupConditionId = SODGC.SODGroupConditionId and SODGC.MinShareQtty = SODGC.MaxShareQtty " +
                                " left join SpecialOfferProperty sop1287 On so.SpecialOfferId = sop1287.SpecialOfferId and sop1287.PropertyId = -1287 " +
                                " where SODGC.SpecialOfferId = " + specialOfferId + " order by SODGC.SODGroupName,SODGC.MinShareQtty,SODGC.MaxShareQtty,SODGC.OfferPercent,SODGC.OfferValue";
                break;
            case VALORIC_GROUP_OFFERS:
                // This extra lookup decides whether the per-group IsPacketCombinedLimitedGroup
                // column is computed or is a constant 0.
                boolean isCombinedPacket = isCombinedPacket(specialOfferId);
                query = " select so.SpecialOfferId, SODGC.SODGroupConditionId as _id , " +
                        "SODGC.SODGroupName as SODGroupName, SODGC.MinShareValue as MinShareValue, SODGC.MaxShareValue as MaxShareValue, " +
                        "SOC.OfferPercent as OfferPercent, SODGC.OfferValue as OfferValue, so.DefaultMeasuringUnitId ";
                query += ", " + DiscountEngine.getSpecialOffer_SOEvaluateModeQueryField();
                // The flag is 1 when the group holds a detail whose item, in its own measuring
                // unit, is marked ItemSOOnly = 1.
                if(isCombinedPacket){
                    query += ", ifnull((select 1 from SpecialOfferDetail SOD " +
                            "join Item SI on SOD.ItemId = SI.ItemId and SOD.MeasuringUnitId = SI.MeasuringUnitId where SI.ItemSOOnly = 1 and SOD.SODGroupConditionId = SODGC.SODGroupConditionId), 0) as IsPacketCombinedLimitedGroup ";
                }else{
                    query += ", 0 as IsPacketCombinedLimitedGroup ";
                }
                query += " from SODGroupCondition SODGC " +
                        "join SpecialOffer so on SODGC.SpecialOfferId = so.SpecialOfferId " +
                        "join SOCondition SOC on SODGC.SpecialOfferId = SOC.SpecialOfferId " +
                        " left join SpecialOfferProperty sop1287 On so.SpecialOfferId = sop1287.SpecialOfferId and sop1287.PropertyId = -1287 " +
                        " where SODGC.SpecialOfferId = " + specialOfferId + " order by SODGC.SODGroupName,SODGC.MinShareQtty,SODGC.MaxShareQtty,SODGC.OfferPercent,SODGC.OfferValue";
                break;
        }
        // The anonymous class exists only to read the name of the enclosing method, which becomes
        // the cursor tag.
        TCursor c = new TCursor(query,
                new Object() {
                }.getClass().getEnclosingMethod().getName());
        return c;
    }

    /**
     * Gives the cursor column names for the header rows of each offer type, or null for any type
     * not listed; the names must match the aliases produced by getOffersCursor.
     */
    public static String[] getCursorHeaderColumns(int operationId){
        String[] columns = null;
        switch (operationId) {
            // This case also covers OFFER_VALUE, since both constants equal 1.
            case VALORIC_OFFER:
                columns =  new String[] { "MinValue", "MaxValue", "OfferValue", "OfferPercent", "isMultiply" };
                break;
            case SPECIAL_OFFER:
                columns =  new String[] { "Code", "_id", "MUName", "MinQtty", "MaxQtty", "IsMultiply" };
                break;
            case GROUP_PRODUCTS:
                columns =  new String[] { "_id","SODGroupName", "MinShareQtty", "MaxShareQtty", "OfferPercent" };
                break;
            case VALORIC_GROUP_OFFERS:
                columns =  new String[] { "_id","SODGroupName", "MinShareValue", "MaxShareValue" };
                break;
            case QUANTITATIVE_OFFERS:
                columns =  new String[] { "_id", "Code", "Um" };
                break;
        }

        return columns;
    }
    public static TCursor getItemsSpecialOffersCursor(
            int specialOfferId,int sodConditionValueId){

        StringBuffer query = new StringBuffer();
        TCursor c = new TCursor(query.toString(),
                new Object() {
                }.getClass().getEnclosingMethod().getName());
        return c;
    }

    /**
     * Returns the item rows of one offer for display, optionally narrowed to one condition, detail
     * or group when specialOfferConditionId is not GET_ALL_ITEMS. Every branch builds _id from the
     * item code.
     */
    public static TCursor getItemsOffersCursor(int operationId,
            int specialOfferId, int specialOfferConditionId) {

        StringBuffer query = new StringBuffer();

        // Appends the search code in parentheses when present. For example, code "A1 " with search
        // code "X" gives _id "A1 (X)" after trim, and a null search code leaves "A1".
        final String sSearchCode = " || case when I.SearchCode is null then '' else ' (' || I.SearchCode || ')' end ";

        switch (operationId) {
            case OFFER_VALUE:
            case QUANTITATIVE_OFFERS:

                // For value and quantitative offers, any condition id other than -1 selects the
                // branch that reads percentages and quantities from SOConditionValue.
                if (specialOfferConditionId == GET_ALL_ITEMS) {
                    //Fara procentul de reducere.
                    query.append("select I.ItemId, SOD.MeasuringUnitId, I.Name as Name,trim(I.Code)"+sSearchCode+" _id, MU.Name as Um , MU.MeasuringUnitId as Mui,SOD.SpecialOfferDetailId, I.Code as Code from SpecialOfferDetail SOD ");
                    query.append(" join Item I on I.ItemId = SOD.ItemId and I.MeasuringUnitId = SOD.MeasuringUnitId");
                    query.append(" join MeasuringUnit MU on MU.MeasuringUnitId = SOD.MeasuringUnitId ");

                    // The offer filter sits in the ON clause of an inner join, so it removes rows
                    // just as a where clause would.
                    query.append(" and SOD.SpecialOfferId='" + specialOfferId + "'");
                    // Grouping by name yields one row per item name even when the item has several
                    // detail rows.
                    query.append(" group by I.Name order by I.Name ");

                }
                else {
                    //Cu procentul de reducere.
                    query.append("select I.Name as Name,trim(I.Code)"+sSearchCode+" _id, MU.Name as Um , MU.MeasuringUnitId as Mui, " +
                            "    SOC.SOConditionId as  SOConditionId,SOD.SOConditionValueId as SOConditionValueId,  SOD.OfferPercent as OfferPercent, " +
                                                "SOD.OfferQtty as OfferQtty, I.Code as Code from SOCondition SOC ");
                    // The detail alias SOD here stands for SOConditionValue rows, not
                    // SpecialOfferDetail.
                    query.append(" join SOConditionValue SOD on SOD.SOConditionId = SOC.SOConditionId ");
                    query.append(" join SpecialOffer SO on SO.SpecialOfferId = SOC.SpecialOfferId ");
                    query.append(" join Item I on I.ItemId = SOD.ItemId " +
                            " and I.MeasuringUnitId = SOD.MeasuringUnitId");
                    query.append(" join MeasuringUnit MU on MU.MeasuringUnitId = SOD.MeasuringUnitId ");
                    query.append(" where SO.SpecialOfferId="+specialOfferId);
                }
                break;
            case SPECIAL_OFFER:
                query.append(" select I.ItemId, SOD.MeasuringUnitId, I1.Name as Name, I1.Code as _id, I1.Code as Code,  " +
                        "MU1.Name as MeasuringUnitOS, MU.MeasuringUnitId as Mui, SODCV.OfferQtty as OfferQtty, " +
                        "SODCV.OfferPercent  as OfferPercent, SOD.SpecialOfferDetailId as SpecialOfferDetailId, " +
                        "SODCV.SODConditionValueId, SODCV.OfferQtty from SpecialOfferDetail SOD");

                query.append(" join Item I on I.ItemId = SOD.ItemId  and SOD.MeasuringUnitId =I.MeasuringUnitId");
                query.append(" join MeasuringUnit MU on MU.MeasuringUnitId = SOD.MeasuringUnitId");
                query.append(" /*left*/ join SODConditionValue SODCV on SODCV.SpecialOfferDetailId = SOD.SpecialOfferDetailId");
                // I1 and MU1 are left joined, so a condition value whose item or unit has no match
                // still appears with null name and code.
                query.append(" left join Item I1 on I1.ItemId = SODCV.ItemId " +
                        "left join MeasuringUnit MU1 on MU1.MeasuringUnitId = SODCV.MeasuringUnitId " +
                        "where SOD.SpecialOfferId = " + specialOfferId);

                // For product offers, the condition id is a SpecialOfferDetailId.
                if(specialOfferConditionId !=GET_ALL_ITEMS){
                    query.append(" and SOD.SpecialOfferDetailId = " + specialOfferConditionId);
                }
                query.append(" order by I.Name,MU.Name,SOD.MinQtty,SOD.MaxQtty,SOD.IsMultiply,I1.Name,MU1.Name");
                break;

            case GROUP_PRODUCTS:
                // Items are listed through their group, so an item appears once per group it
                // belongs to.
                query.append(" select I.ItemId, SOD.MeasuringUnitId, trim(I.Code)"+sSearchCode+" as _id,"+
                        "I.Name as Name,SOD.SpecialOfferDetailId as SpecialOfferDetailId, "+
                        "MU.Name as Um, MU.MeasuringUnitId as Mui, SODGC.SODGroupConditionId as SODGroupConditionId, I.Code as Code");

                query.append( " from SODGroupCondition SODGC");
                query.append(" join SpecialOfferDetail SOD on SOD.SODGroupConditionId = SODGC.SODGroupConditionId");
                query.append(" join Item I on I.ItemId = SOD.ItemId  and SOD.MeasuringUnitId =I.MeasuringUnitId");
                query.append(" join MeasuringUnit MU on MU.MeasuringUnitId = SOD.MeasuringUnitId");

                query.append(" where SODGC.SpecialOfferId = "+ specialOfferId);

                // For group offers, the condition id is a SODGroupConditionId.
                if(specialOfferConditionId !=GET_ALL_ITEMS){
                    query.append(" and SODGC.SODGroupConditionId = "+ specialOfferConditionId);
                }
                query.append(" order by I.Name, I.Code, MU.Name");

                break;

            case VALORIC_GROUP_OFFERS:

                // The same shape as the group-products branch, and only the column order differs.
                query.append("select I.ItemId, SOD.MeasuringUnitId, trim(I.Code)" + sSearchCode + " as _id, "+
                    "I.Name as Name,SODGC.SODGroupConditionId as SODGroupConditionId," +
                    "SOD.SpecialOfferDetailId as SpecialOfferDetailId, MU.Name as Um , MU.MeasuringUnitId as Mui, I.Code as Code ");

                query.append("from SODGroupCondition SODGC ");

                query.append("join SpecialOfferDetail SOD on SOD.SODGroupConditionId = SODGC.SODGroupConditionId ");
                query.append("join Item I on I.ItemId = SOD.ItemId  and SOD.MeasuringUnitId =I.MeasuringUnitId ");
                query.append("join MeasuringUnit MU on MU.MeasuringUnitId = SOD.MeasuringUnitId ");

                query.append("where SODGC.SpecialOfferId = "+ specialOfferId);
                if(specialOfferConditionId !=GET_ALL_ITEMS){
                  query.append("  and SODGC.SODGroupConditionId = " + specialOfferConditionId);
                }
                query.append(" order by I.Name,I.Code,MU.Name");

                break;
        }
        TCursor c = new TCursor(query.toString(), new Object() {
        }.getClass().getEnclosingMethod().getName());

        return c;
    }

    /**
     * Returns the condition-value rows of one offer: for product offers, every detail's values;
     * for quantitative offers, the values of the single condition given by
     * specialOfferConditionId. The product branch ignores specialOfferConditionId.
     */
    public static TCursor getConditionItemsOffersCursor(int operationId,
                                                        int specialOfferId, int specialOfferConditionId) {

        StringBuffer query = new StringBuffer();

        switch (operationId) {
            // Unlike the matching branch of getItemsOffersCursor, this one never filters by a
            // detail id.
            case SPECIAL_OFFER:
                query.append(" select I.ItemId, SOD.MeasuringUnitId, I1.Name as Name, I1.Code as _id, I1.Code as Code,  " +
                                "MU1.Name as MeasuringUnitOS, MU.MeasuringUnitId as Mui, SODCV.OfferQtty as OfferQtty, " +
                                "SODCV.OfferPercent  as OfferPercent, SOD.SpecialOfferDetailId as SpecialOfferDetailId, " +
                                "SODCV.SODConditionValueId, SODCV.OfferQtty from SpecialOfferDetail SOD");

                query.append(" join Item I on I.ItemId = SOD.ItemId  and SOD.MeasuringUnitId =I.MeasuringUnitId");
                query.append(" join MeasuringUnit MU on MU.MeasuringUnitId = SOD.MeasuringUnitId");
                query.append(" /*left*/ join SODConditionValue SODCV on SODCV.SpecialOfferDetailId = SOD.SpecialOfferDetailId");
                query.append(" left join Item I1 on I1.ItemId = SODCV.ItemId " +
                        "left join MeasuringUnit MU1 on MU1.MeasuringUnitId = SODCV.MeasuringUnitId " +
                        "where SOD.SpecialOfferId = " + specialOfferId);

                query.append(" order by I.Name,MU.Name,SOD.MinQtty,SOD.MaxQtty,SOD.IsMultiply,I1.Name,MU1.Name");
                break;
            case QUANTITATIVE_OFFERS:
                // Name and code come from the condition value's item through a left join, so
                // values without a matching item keep null names.
                query.append(" select I.ItemId, SOCV.MeasuringUnitId, I.Name as Name, I.Code as _id, I.Code as Code,  " +
                                "MU1.Name as MeasuringUnitOS, MU1.MeasuringUnitId as Mui, SOCV.OfferQtty as OfferQtty, " +
                                "SOCV.OfferPercent as OfferPercent,  SOCV.SOConditionValueId, SOCV.OfferQtty from SOCondition SOC " +
                                "join SOConditionValue SOCV on SOCV.SOConditionId = SOC.SOConditionId " +
                                "left join Item I on I.ItemId = SOCV.ItemId " +
                                "left join MeasuringUnit MU1 on MU1.MeasuringUnitId = SOCV.MeasuringUnitId " +
                                "where SOC.SpecialOfferId = " + specialOfferId + " and SOC.SOConditionId = " + specialOfferConditionId);

                query.append(" order by I.Name, MU1.Name");
                break;
        }
        TCursor c = new TCursor(query.toString(), new Object() {
        }.getClass().getEnclosingMethod().getName());

        return c;
    }

    /**
     * Column names for item rows. onCondition changes only the OFFER_VALUE list, dropping the
     * percent and quantity columns; any type not listed gives null.
     */
    public static String[] getCursorBodyColumns(int operationId, boolean onCondition){
        String[] columns = null;
        switch (operationId) {
            case OFFER_VALUE:
                if(onCondition){
                    columns =  new String[] { "_id","Name","Um", "SpecialOfferDetailId" };
                }else{
                    columns =  new String[] { "_id","Name","Um", "OfferPercent", "OfferQtty", "SpecialOfferDetailId" };
                }
                break;
            case SPECIAL_OFFER:
                columns =  new String[] { "_id","Name","MeasuringUnitOS", "OfferQtty", "OfferPercent" };
                break;
            case GROUP_PRODUCTS:
                columns =  new String[] { "_id","Name","Um" };
                break;
            case VALORIC_GROUP_OFFERS:
                columns =  new String[] { "_id","Name","Um" };
                break;
        }

        return columns;
    }

    /**
     * Reads the IsMultiply flag from the first row found. Types 1 and 2 read SpecialOfferDetail
     * and types 3 and 4 read SoCondition. Any other type, or no row, returns false, and later rows
     * for the same offer are ignored.
     */
    public static boolean getIsMultiply(int specialOfferId,int specialOfferType) {
        String query = "";
        boolean retVal = false;

        switch (specialOfferType) {
            case OFFER_VALUE:
                query = "select IsMultiply from SpecialOfferDetail where SpecialOfferId='"+ specialOfferId +"'";
                break;
            case SPECIAL_OFFER:
                query = "select IsMultiply from SpecialOfferDetail where SpecialOfferId='"+ specialOfferId +"'";
                break;
            case GROUP_PRODUCTS:
                query = "select IsMultiply as IsMultiply from SoCondition where SpecialOfferId='"+ specialOfferId +"'";
                break;
            case VALORIC_GROUP_OFFERS:
                query = "select IsMultiply as IsMultiply from SoCondition where SpecialOfferId='"+ specialOfferId +"'";
                break;
        }
        // An unknown type leaves the query empty, so no cursor is opened.
        if(query.length() != 0){
            TCursor cursor = new TCursor(query,  new Object() {}.getClass().getEnclosingMethod().getName());
            if(cursor.moveToFirst()){
                retVal = cursor.getIntOptimized("IsMultiply") == 0 ? false : true;
            }
            cursor.close();
        }
        return retVal;
    }

    /**
     * Returns the OfferPercent of the first SOCondition row for the offer, or 0.0 when there is
     * none.
     */
    public static double getDiscount(int specialOfferId){
        String query = "select OfferPercent  from SOCondition where SpecialOfferId = " + specialOfferId;
        TCursor cursor = new TCursor(query,  new Object() {}.getClass().getEnclosingMethod().getName());
        double offerPercent = 0.0;
        if(cursor.moveToFirst()){
            offerPercent = cursor.getDouble("OfferPercent");
        }
        cursor.close();
        return offerPercent;
    }

    /**
     * Same lookup as getDiscount, but it reads OfferValue; the local name offerPercent holds that
     * amount.
     */
    public static double getValoricDiscount(int specialOfferId){
        String query = "select OfferValue from SOCondition where SpecialOfferId = " + specialOfferId;
        TCursor cursor = new TCursor(query,  new Object() {}.getClass().getEnclosingMethod().getName());
        double offerPercent = 0.0;
        if(cursor.moveToFirst()){
            offerPercent = cursor.getDouble("OfferValue");
        }
        cursor.close();
        return offerPercent;
    }

    /**
     * Maps a type id to a display label, returning an empty string for ids not listed. Ids 1 and 5
     * share one label, matching the 5-to-1 mapping in getSpecialOffer.
     */
    public static String getOfferType(int specialOfferTypeId){
        String s = "";
        switch (specialOfferTypeId){
            case 1:
                s = "Oferta valorica";
                break;
            case 2:
                s = "Oferta produse";
                break;
            case 3:
                s = "Oferta pe grupe pe produse";
                break;
            case 4:
                s = "Oferta valorica pe grupe pe produse";
                break;
            case 5:
                s = "Oferta valorica";
                break;
            case 14:
                s = "Oferta cantitativa";
                break;
        }
        return s;
    }

    /**
     * True when the offer has at least one property row with id -1270; getOffersCursor uses it to
     * decide whether to compute the per-group packet flag.
     */
    public static boolean isCombinedPacket(int specialOfferId){
        String query = "select 1 from SpecialOfferProperty where SpecialOfferId = " + specialOfferId + " and PropertyId = -1270";
        TCursor cursor = new TCursor(query,  new Object() {}.getClass().getEnclosingMethod().getName());
        boolean result = false;
        if(cursor.moveToFirst()){
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Reads the value of the same -1270 property as a double, or 0 when the offer lacks it.
     */
    public static double getCombinedPacketSODiscount(int specialOfferId){
        String query = "select PropertyValue from SpecialOfferProperty where SpecialOfferId = " + specialOfferId + " and PropertyId = -1270";
        TCursor cursor = new TCursor(query,  new Object() {}.getClass().getEnclosingMethod().getName());
        double result = 0;
        if(cursor.moveToFirst()){
            result = cursor.getDouble("PropertyValue");
        }
        cursor.close();
        return result;
    }

    /**
     * Turns the two ids through UnitOfWork rows, matching ObjectId and reading CharismaId, into
     * the ids stored on SpecialOfferUsedValue, then reads the consumed totals. String.valueOf
     * turns a null id into the text "null", which then matches only an ObjectId of "null".
     */
    public static SpecialOfferUsedValue getUsedValue(int specialOfferId, String partnerId, String partnerAddressId){
        // Quotes are doubled so the ids cannot break out of the SQL literals
        String query = "select BOTotalConsumedAmount, BOTotalConsumedLimitedAmount from SpecialOfferUsedValue uv " +
                "join UnitOfWork uowc on uv.PartnerId = uowc.CharismaId " +
                "join UnitOfWork uowcl on uv.PartnerAddressId = uowcl.CharismaId " +
                "where SpecialOfferId = " + specialOfferId + " and uowc.ObjectId = " + "'" + String.valueOf(partnerId).replace("'", "''") + "'"
                + " and uowcl.ObjectId = " + "'" + String.valueOf(partnerAddressId).replace("'", "''") + "'";
        TCursor cursor = new TCursor(query,  new Object() {}.getClass().getEnclosingMethod().getName());
        // With no matching row, the returned object keeps whatever defaults its constructor sets,
        // and no null is returned.
        SpecialOfferUsedValue result = new SpecialOfferUsedValue();
        if(cursor.moveToFirst()){
            result.setBOTotalConsumedAmount(cursor.getDouble("BOTotalConsumedAmount"));
            result.setBOTotalConsumedLimitedAmount(cursor.getDouble("BOTotalConsumedLimitedAmount"));
        }
        cursor.close();
        return result;
    }
}
