/*
 * Builds the SQL text that the data layer runs, as static methods that return strings. Text
 * arguments are quoted with DatabaseUtils.sqlEscapeString before being joined in, and numeric ones
 * are appended as numbers. The print-configuration queries leave a ? for the caller to bind.
 * Several queries map a UnitOfWork ObjectId to its CharismaId through a subquery before matching
 * back-office tables.
 */
package com.velritia.sfa.db;

import android.database.DatabaseUtils;

/**
 * SQL text used by the data layer.
 */
public class Query {

    /**
     * Seeds the "all categories" row (id -1, no parent) that the category spinners and filters
     * treat as "no filter".
     */
    public static String queryInitItemCategoryAllFilter() {
        // Insert or replace keeps the seeding repeatable: running it again rewrites row -1 instead
        // of failing on the existing key.
        return "insert or replace into ItemCategory (ItemCategoryId, Name, ParentId) values (-1, '<Toate>', null)";
    }

    /**
     * Seeds the "all sub-categories" row (id -2, parent -1); sub-category lists filtered with
     * "ParentId=-1" always keep it.
     */
    public static String queryInitItemSubCategoryAllFilter() {
        return "insert or replace into ItemCategory (ItemCategoryId, Name, ParentId) values (-2, '<Toate>', -1)";
    }

    /**
     * Audit questionnaires of a location (survey types linked to its partner address), with the
     * survey already started for it: SurveyId (null when none), its UnitOfWork ObjectState,
     * MarketingInfoSurveyTypeId/Desc, CompletionMoment, IsOptional. A recurrent type takes the
     * survey of the given visit only. restrictions "-1" means all types, otherwise a list of
     * MarketingInfoSurveyTypeId values separated by commas.
     */
    public static String getAuditQuery(String locationId, String restrictions, String salesmanVisitId) {
        String loc = DatabaseUtils.sqlEscapeString(locationId);
        // A null visit becomes the SQL literal null, and a comparison with null is never true, so
        // a recurrent type then gets no survey and SurveyId is null.
        String visit = salesmanVisitId == null ? "null" : DatabaseUtils.sqlEscapeString(salesmanVisitId);
        StringBuilder sb = new StringBuilder();
        // Each type joins at most one survey, because the correlated subquery takes the latest
        // matching row by rowid. ObjectState comes from the UnitOfWork row of that survey and is
        // null when there is none. Types not linked to the address drop out through the inner
        // join.
        sb.append("select t.MarketingInfoSurveyTypeId, t.MarketingInfoSurveyTypeDesc, t.CompletionMoment, t.IsOptional, ")
          .append("s.MarketingInfoSurveyId as SurveyId, u.ObjectState ")
          .append("from MarketingInfoSurveyType t ")
          .append("join PartnerAddressXMarketingSurveyType pa on pa.MarketingInfoSurveyTypeId = t.MarketingInfoSurveyTypeId ")
          .append("and pa.PartnerAddressId = (select CharismaId from UnitOfWork where ObjectId = ").append(loc).append(") ")
          .append("left join MarketingInfoSurvey s on s.MarketingInfoSurveyId = (select s2.MarketingInfoSurveyId from MarketingInfoSurvey s2 ")
          .append("where s2.CustomerLocationId = ").append(loc)
          .append(" and s2.MarketingInfoSurveyTypeId = t.MarketingInfoSurveyTypeId")
          .append(" and (ifnull(t.IsReccurent, 0) not in (1, '1', 'true') or s2.SalesmanVisitId = ").append(visit).append(")")
          .append(" order by s2.rowid desc limit 1) ")
          .append("left join UnitOfWork u on u.ObjectId = s.MarketingInfoSurveyId ");
        // Null, "-1" or " -1 " add no filter, so every type linked to the address is returned.
        if (restrictions != null && !"-1".equals(restrictions.trim())) {
            StringBuilder ids = new StringBuilder();
            for (String id : restrictions.split(",")) {
                if (ids.length() > 0)
                    ids.append(", ");
                // Each piece must parse as an integer, so only numbers reach the SQL; for example
                // "3, 7" gives "in (3, 7)", while "3,,7" or "3,x" throws NumberFormatException.
                ids.append(Integer.parseInt(id.trim()));
            }
            sb.append("where t.MarketingInfoSurveyTypeId in (").append(ids).append(") ");
        }
        // The order clause is appended last, after the optional where clause, so the clause order
        // stays valid.
        sb.append("order by t.MarketingInfoSurveyTypeId");
        return sb.toString();
    }

    /** PropertyValue (and NumericPropValue) of one customer property. */
    public static String getConfigValuesByCustomer(String customerId, int propertyId) {
        // Only the customer id is quoted; propertyId is an int and is appended as a number.
        return "select PropertyValue, NumericPropValue from PropertyValues where CustomerId = "
                + DatabaseUtils.sqlEscapeString(customerId) + " and PropertyId = " + propertyId;
    }

    /**
     * Documents (authorizations) of the partner and of this partner address: PartnerDocumentType,
     * IssueDate, ExpirationDate (dd-MM-yyyy), DocumentNumber, IssuedBy.
     */
    public static String getPartnerDocuments(String customerId, String locationId) {
        // IssueDate and ExpirationDate are read as epoch seconds and turned into device local
        // dates. Rows with a null PartnerAddressId belong to the whole partner and are returned
        // for every address of that partner.
        return "select d.Name as PartnerDocumentType, "
                + "strftime('%d-%m-%Y', p.IssueDate, 'unixepoch', 'localtime') as IssueDate, "
                + "strftime('%d-%m-%Y', p.ExpirationDate, 'unixepoch', 'localtime') as ExpirationDate, "
                + "p.DocumentNumber, p.IssuedBy "
                + "from PartnerXDocumentType p "
                + "left join DictionaryPartnerDocumentType d on d.PartnerDocumentTypeId = p.PartnerDocumentTypeId "
                + "where p.PartnerId = (select CharismaId from UnitOfWork where ObjectId = " + DatabaseUtils.sqlEscapeString(customerId) + ") "
                + "and (p.PartnerAddressId is null or p.PartnerAddressId = (select CharismaId from UnitOfWork where ObjectId = "
                + DatabaseUtils.sqlEscapeString(locationId) + ")) "
                + "order by d.Name, p.ExpirationDate";
    }

    /** PrintConfig by id (?): Template, ConfigData1, PrintConfigSqlStatementId, XmlRootElementName. */
    public static String getPrintConfig() {
        return "select Template, ConfigData1, PrintConfigSqlStatementId, XmlRootElementName from PrintConfig where PrintConfigId = ?";
    }

    /** PrintConfigSqlStatement by id (?): id, Sql, XmlElementName, RelationFields. */
    public static String getPrintConfigSqlStatement() {
        return "select PrintConfigSqlStatementId, Sql, XmlElementName, RelationFields from PrintConfigSqlStatement where PrintConfigSqlStatementId = ?";
    }

    /** The child statements of a PrintConfigSqlStatement (parent id as ?), same columns. */
    public static String getChildPrintConfigSqlStatement() {
        // Ordered by id so the child statements come back in the same order on every run.
        return "select PrintConfigSqlStatementId, Sql, XmlElementName, RelationFields from PrintConfigSqlStatement "
                + "where ParentPrintConfigSqlStatementId = ? order by PrintConfigSqlStatementId";
    }

    /**
     * Invoice lines for printing (InvoiceDetailForPrinting). With splitDiscounts the line amounts
     * are at the list price (Qtty x UnitPrice) and the discount percentages of the order line
     * (special offer, contract, manual) are given so the caller prints the discounts apart;
     * otherwise the amounts are the discounted ones of the document line.
     */
    public static String loadInvoiceDetailsEx(String documentId, boolean splitDiscounts) {
        // With splitDiscounts the amounts are rebuilt from quantity and list price; for example
        // Qty 2, Price 10 and VATPercent 19 give Amount 20.00 and VATAmount 3.80, whatever the
        // stored discounted amounts are.
        String amount = splitDiscounts ? "round(dd.Qty * dd.Price, 2)" : "dd.Amount";
        String vatAmount = splitDiscounts ? "round(dd.Qty * dd.Price * ifnull(dd.VATPercent, 0) / 100.0, 2)" : "dd.VATAmount";
        // VAT is a fraction (19 gives 0.19) while VATPercent stays as stored. The Item join also
        // matches the measuring unit, so a line whose item has no row in that unit prints with a
        // null ItemName. The three discount value columns are always null in this text.
        return "select cast(dd.OrderDetailId as integer) as OrderDetailId, i.Name as ItemName, i.SearchCode, mu.Code as UM, "
                + "dd.Qty as Qtty, dd.Price as UnitPrice, ifnull(dd.VATPercent, 0) / 100.0 as VAT, dd.VATPercent, "
                + "dd.DiscountedPrice, " + amount + " as Amount, " + vatAmount + " as VATAmount, "
                + "ifnull(dd.SpecialOfferId, 0) as SpecialOfferId, "
                + (splitDiscounts
                    ? "nullif(od.SpecialOfferDiscount, 0) as DiscOS, nullif(od.PartnerDiscount, 0) as DiscContract, nullif(od.ManualDiscount, 0) as DiscManual, "
                    : "null as DiscOS, null as DiscContract, null as DiscManual, ")
                + "null as DiscOSValue, null as DiscContractValue, null as DiscManualValue, "
                + "i.BBD "
                + "from DocumentDetail dd "
                + "left join Item i on i.ItemId = dd.ItemId and i.MeasuringUnitId = dd.MeasuringUnitId "
                + "left join MeasuringUnit mu on mu.MeasuringUnitId = dd.MeasuringUnitId "
                + "left join OrderDetail od on od.OrderDetailId = dd.OrderDetailId "
                + "where dd.ObjectId = " + DatabaseUtils.sqlEscapeString(documentId) + " "
                + "order by dd.DocumentDetailId";
    }

    /** Lot information of an order line: PropertyValue of each material with its quantity (Qtty). */
    public static String queryOrderDetailXMaterialForLotInfo(String orderDetailId) {
        // Rows of the same PropertyValue are merged and their quantities summed, so each lot value
        // appears once.
        return "select mp.PropertyValue, sum(x.Qtty) as Qtty from OrderDetailXMaterial x "
                + "join MaterialProperties mp on mp.MaterialHashKey = x.MaterialHashKey "
                + "where x.OrderDetailId = " + DatabaseUtils.sqlEscapeString(orderDetailId) + " "
                + "group by mp.PropertyValue order by mp.PropertyValue";
    }

    /** Advances the next number of a document type ("I" = payment). */
    public static String queryIncrementNextNumber(String documentType) {
        // Adds one inside the database, so the increment does not depend on a value read earlier;
        // when no row has this DocumentType nothing changes.
        return "update DocumentNumber set NextNumber = NextNumber + 1 where DocumentType = "
                + DatabaseUtils.sqlEscapeString(documentType);
    }
}
