/*
 * Every public method runs its own query or write on the shared database. The helpers at the top
 * bind values, read single values and map rows, and each section builds SQL from shared fragments:
 * the customer/location select, the open-invoice and balance expressions, the item select and the
 * document select. Sync state lives in UnitOfWork: most local creates and edits leave an object in
 * state "None", and back-office rows arrive as "Posted". Multi-table writes use one transaction;
 * the JSON import methods run inside the caller's transaction instead. The open visit is held in a
 * static field mirrored in the preferences.
 */
package com.velritia.sfa.db;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;

import com.velritia.sfa.PartnerCreditControl;
import com.velritia.sfa.SFA;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.cache.MeasuringUnitCache;
import com.velritia.sfa.models.CreditControl;
import com.velritia.sfa.popup.StockPanelDialog;
import com.velritia.sfa.printer.PrinterPaymentModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Static data-access facade over the application's one SQLite database (SFA.get().getDB()).
 * Queries that return a TCursor leave closing it to the caller; cursors that feed a CursorAdapter
 * carry an _id column. Values always travel as bind arguments; the raw "where"/"order by"
 * fragments that some callers build themselves are appended as they come.
 * Dates: Payment, RoutePoint(Extension), PriceListDetail, DocumentEvent/PrintRequest and
 * AgentExpenseSlip keep epoch seconds (Utils.convertDateToLong); Orders, Document and
 * SalesmanVisit keep text (Utils.DBDATEFORMATEX), PaymentBordereau a day (Utils.DBDATEFORMAT).
 */
public class DatabaseManager {

    /** Document state of a cancelled document (the lists show it as "anulat"). */
    public static final int DOCUMENT_STATE_CANCELLED = 35;

    /**
     * Preference key under which visitStartedSet stores the parcelled open visit and from which
     * visitStartedReadFromPrefs reads it back.
     */
    private static final String PREF_VISIT_STARTED = "com.velritia.sfa.VISIT_STARTED";

    /**
     * In-memory copy of the open visit. It is null until visitStartedSet or
     * visitStartedReadFromPrefs sets it, and every caller in the process shares it without any
     * lock.
     */
    private static RoutePoint visitStarted;

    // ------------------------------------------------------------------------------------------
    // small helpers

    private static SQLiteDatabase db() {
        // Every method goes through this accessor, so it works on whatever database SFA holds at
        // the moment; no reference is kept here.
        return SFA.get().getDB();
    }

    private static String[] args(Object... values) {
        // Turns bind values into the strings rawQuery takes. Booleans become "1" or "0" to match
        // the 0/1 flags, and numbers become their decimal text. A null becomes the text "null",
        // never SQL NULL, which is why callers replace a missing id with -1 or "" so the
        // comparison matches nothing.
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            if (v instanceof Boolean) {
                result[i] = ((Boolean) v) ? "1" : "0";
            } else {
                result[i] = String.valueOf(v);
            }
        }
        return result;
    }

    private static TCursor query(String sql, Object... values) {
        // The cursor is wrapped without being read; the caller owns it and must close it.
        return new TCursor(db().rawQuery(sql, args(values)));
    }

    private static String stringFor(String sql, Object... values) {
        Cursor c = db().rawQuery(sql, args(values));
        try {
            // Returns the first column of the first row. No row and a NULL value both give null,
            // so callers cannot tell them apart. The cursor is closed even when reading throws.
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private static Integer intFor(String sql, Object... values) {
        Cursor c = db().rawQuery(sql, args(values));
        try {
            // Same contract as stringFor for an integer. An aggregate such as sum over no rows
            // gives NULL and therefore null here, while count(*) always gives a number.
            return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : null;
        } finally {
            c.close();
        }
    }

    private static double doubleFor(String sql, Object... values) {
        Cursor c = db().rawQuery(sql, args(values));
        try {
            // Unlike stringFor and intFor, both no row and NULL give 0, which suits the sums this
            // is used for: in SQL a sum over an empty set is NULL, and here it reads as 0.
            return c.moveToFirst() && !c.isNull(0) ? c.getDouble(0) : 0d;
        } finally {
            c.close();
        }
    }

    private static boolean exists(String sql, Object... values) {
        Cursor c = db().rawQuery(sql, args(values));
        try {
            // One row is enough to answer true; most callers add "limit 1" so the query stops
            // there.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private static Integer getInteger(Cursor c, String column) {
        // Throws IllegalArgumentException when the select lacks the column, so a renamed alias
        // fails loudly instead of reading the wrong column. NULL gives null rather than 0.
        int i = c.getColumnIndexOrThrow(column);
        return c.isNull(i) ? null : c.getInt(i);
    }

    private static String getText(Cursor c, String column) {
        // Gives null for SQL NULL; a number comes back as its text.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static double getNumber(Cursor c, String column) {
        int i = c.getColumnIndexOrThrow(column);
        // NULL reads as 0, so a missing amount, rate or coordinate cannot be told from zero.
        return c.isNull(i) ? 0d : c.getDouble(i);
    }

    private static boolean getFlag(Cursor c, String column) {
        int i = c.getColumnIndexOrThrow(column);
        // Reads the flag as text so that both 0/1 and "true"/"false" storage work. Null, "0" and
        // "false" in any case are false; every other value, including "2" or "yes", is true.
        String v = c.getString(i);
        return v != null && !"0".equals(v) && !"false".equalsIgnoreCase(v);
    }

    private static String now() {
        return dbDateTime(new Date());
    }

    /** A date as the database stores date-times (DBDATEFORMATEX); null stays null. */
    public static String dbDateTime(Date date) {
        // Null is passed through so that callers can store an absent date as SQL NULL.
        if (date == null)
            return null;
        // SimpleDateFormat is not thread-safe, so each shared formatter is used in this class only
        // while holding a lock on itself.
        synchronized (Utils.DBDATEFORMATEX) {
            return Utils.DBDATEFORMATEX.format(date);
        }
    }

    private static String dbDay(Date date) {
        // Day-only form used for date(...) comparisons and for bordereau days. Unlike dbDateTime,
        // it needs a non-null date.
        synchronized (Utils.DBDATEFORMAT) {
            return Utils.DBDATEFORMAT.format(date);
        }
    }

    private static Date parseDbDate(String value) {
        // Turns stored date-time text back into a Date; readOrder uses it for InternalDate and
        // DeliveryDate.
        return Utils.ConvertStringToDateEx(value);
    }

    private static String displayDate(String dbValue) {
        Date d = parseDbDate(dbValue);
        // Text that does not parse is shown as stored and null is shown as an empty string, so a
        // list cell always has something to display.
        if (d == null)
            return dbValue == null ? "" : dbValue;
        synchronized (Utils.DATEFORMAT) {
            return Utils.DATEFORMAT.format(d);
        }
    }

    private static void putOrNull(ContentValues cv, String column, Object value) {
        // Maps a Java value to the matching ContentValues type. Null becomes SQL NULL and a
        // Boolean becomes 0/1; Integer, Long and Double keep their number type. Anything else,
        // including JSON values that are not numbers, is stored as its toString text.
        if (value == null) {
            cv.putNull(column);
        } else if (value instanceof Integer) {
            cv.put(column, (Integer) value);
        } else if (value instanceof Long) {
            cv.put(column, (Long) value);
        } else if (value instanceof Double) {
            cv.put(column, (Double) value);
        } else if (value instanceof Boolean) {
            cv.put(column, ((Boolean) value) ? 1 : 0);
        } else {
            cv.put(column, value.toString());
        }
    }

    /** Inserts the UnitOfWork row that marks a locally created object for the next sync. */
    public static void insertUnitOfWork(SQLiteDatabase db, String objectId, String objectType, String customerId) {
        // Each local object gets one UnitOfWork row keyed by its ObjectId. The state "None" is
        // what the sync and the UNSYNCED filters treat as waiting to be sent, and IsOnline false
        // keeps the row out of the background-sync queries. The row is saved through the generic
        // DbManager on the caller's database, so it joins the caller's open transaction.
        UnitOfWork uow = new UnitOfWork();
        uow.setObjectId(objectId);
        uow.setObjectType(objectType);
        uow.setObjectState("None");
        uow.setCustomerId(customerId);
        uow.setIsOnline(false);
        DbManager<UnitOfWork> manager = DbManagerRegistry.get(UnitOfWork.class);
        manager.save(db, uow);
    }

    private static void setUnitOfWorkState(SQLiteDatabase db, String objectId, String objectState, String message) {
        ContentValues cv = new ContentValues();
        cv.put("ObjectState", objectState);
        putOrNull(cv, "Message", message);
        // Updates by ObjectId only; an object that has no UnitOfWork row still has none
        // afterwards, since nothing is inserted here.
        db.update("UnitOfWork", cv, "ObjectId = ?", new String[] { objectId });
    }

    private static String inList(List<?> values) {
        // Builds one placeholder per value for an "in (...)" list: three values give "?,?,?". An
        // empty list gives an empty string, so callers must leave out the "in" clause then, as
        // getAddressTypes and getPaymentValues do.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            if (i > 0)
                sb.append(",");
            sb.append("?");
        }
        return sb.toString();
    }

    private static List<Integer> parseIds(String commaList) {
        List<Integer> ids = new ArrayList<Integer>();
        if (commaList == null)
            return ids;
        // Tolerant parse of a comma-separated parameter: parts that are not integers are dropped.
        // "1, 3,x" yields [1, 3], and null yields an empty list, which getAddressTypes reads as
        // "no restriction".
        for (String part : commaList.split(",")) {
            try {
                ids.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                // not an id
            }
        }
        return ids;
    }

    // ==========================================================================================
    // 2a. Customers, locations, properties, hierarchies

    private static final String CUSTOMER_LOCATION_SELECT =
            "select c.ObjectId as CustomerId, c.Name as CustomerName, uowc.CharismaId as PartnerId, " +
            "cl.SyntheticName as LocationName, cl.ObjectId as LocationId, uowcl.CharismaId as PartnerAddressId, " +
            "cc.Name as CategoryName, uowcl.Message as Message, uowcl.ObjectState as ObjectState, " +
            "ifnull(cl.BlockAfterCreditLimit, 0) as BlockAfterCreditLimit, ifnull(cl.BlockAfterMaxOverdueDays, 0) as BlockAfterMaxOverdueDays, " +
            "ifnull(c.IsBlockedOnHolding, 0) as IsBlockedOnHolding, ifnull(c.IsBlockedOnDivision, 0) as IsBlockedOnDivision, " +
            "ifnull(c.IsBlockedOnPartner, 0) as IsBlockedOnPartner, ifnull(c.IsBlockedOnPartnerAddress, 0) as IsBlockedOnPartnerAddress, " +
            "uowc.Message as CustomerMessage, uowc.ObjectState as CustomerObjectState " +
            "from CustomerLocation cl " +
            "join Customer c on c.ObjectId = cl.CustomerId " +
            "left join UnitOfWork uowc on uowc.ObjectId = c.ObjectId " +
            "left join UnitOfWork uowcl on uowcl.ObjectId = cl.ObjectId " +
            "left join CustomerCategory cc on cc.CustomerCategoryId = c.CustomerCategoryId ";

    /** Fills a Customer from the current row of a cursor laid out as CUSTOMER_LOCATION_SELECT. */
    private static Customer readCustomer(TCursor c, CustomerCursorHelper h) {
        Customer customer = new Customer();
        customer.setCustomerId(c.getString(h.customerIdIndex));
        customer.setCustomerName(c.getString(h.customerNameIndex));
        // PartnerId and PartnerAddressId are the back-office ids (UnitOfWork.CharismaId) of the
        // customer and of the location; getIntNull keeps them null until the back office has
        // numbered the object.
        customer.setPartnerId(c.getIntNull(h.partnerIdIndex));
        customer.setLocationName(c.getString(h.locationNameIndex));
        customer.setLocationId(c.getString(h.locationIdIndex));
        customer.setPartnerAddressId(c.getIntNull(h.partnerAddressIdIndex));
        // Optional columns: the helper reports -1 for a column the query does not select, and that
        // field is then left unset instead of failing.
        if (h.categoryNameIndex != -1)
            customer.setCustomerCategory(c.getString(h.categoryNameIndex));
        if (h.objectStateIndex != -1)
            customer.setStatus(c.getCursor().getString(h.objectStateIndex));
        if (h.messageIndex != -1)
            customer.setMessage(c.getCursor().getString(h.messageIndex));
        if (h.customerObjectStateIndex != -1)
            customer.setCustomerStatus(c.getCursor().getString(h.customerObjectStateIndex));
        if (h.customerMessageIndex != -1)
            customer.setCustomerMessage(c.getCursor().getString(h.customerMessageIndex));
        // Sync is true only when the location's unit of work is exactly "Posted"; a location
        // without a unit of work has a null status and counts as not synced.
        customer.setSync("Posted".equals(customer.getStatus()));
        // The select wraps the block flags in ifnull(..., 0), so a NULL flag reads as false.
        customer.setBlockAfterCreditLimit(c.getBoolean(h.blockAfterCreditLimitIndex));
        customer.setBlockAfterMaxOverdueDays(c.getBoolean(h.blockAfterMaxOverdueDaysIndex));
        customer.setIsBlockedOnHolding(c.getBoolean(h.isBlockedOnHoldingIndex));
        customer.setIsBlockedOnDivision(c.getBoolean(h.isBlockedOnDivisionIndex));
        customer.setIsBlockedOnPartner(c.getBoolean(h.isBlockedOnPartnerIndex));
        customer.setIsBlockedOnPartnerAddress(c.getBoolean(h.isBlockedOnPartnerAddressIndex));
        return customer;
    }

    /**
     * Every customer location with its customer, for the client list. Null when nothing is stored
     * is never returned: an empty list comes back instead.
     */
    public static List<Customer> getCustomers() {
        List<Customer> customers = new ArrayList<Customer>();
        // CUSTOMER_LOCATION_SELECT ends after its joins with a trailing space and no where clause,
        // so callers append "where ..." or "order by ..." directly. It joins UnitOfWork twice,
        // uowc for the customer and uowcl for the location. Customer is an inner join, so a
        // location whose customer row is missing is not listed.
        TCursor c = query(CUSTOMER_LOCATION_SELECT + "order by c.Name, cl.SyntheticName");
        try {
            if (c.moveToFirst()) {
                // Column indexes are resolved once, on the first row, and reused for every row of
                // the cursor.
                CustomerCursorHelper h = CustomerCursorHelper.get(c);
                do {
                    customers.add(readCustomer(c, h));
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
        return customers;
    }

    /**
     * Builds the details of one customer location: customer, address, block flags, unit-of-work
     * states and back-office ids. Null when the location id is null or unknown.
     */
    public static CustomerDetails getCustomerDetails(String locationId) {
        // A null id returns at once; binding it would only send the text "null".
        if (locationId == null)
            return null;
        // One row per location. Partner type, category, unit-of-work rows and the district (the
        // City row named by DistrictId) are left-joined, so a missing reference row gives NULL
        // columns instead of dropping the location.
        Cursor c = db().rawQuery(
                "select c.ObjectId as CustomerId, c.Name as CustomerName, c.Contact, c.FiscalCode as CustomerFiscalCode, " +
                "c.ComercialRegistration, c.PartnerTypeId, c.PersonPIN, c.PersonIdentityCardNo, ifnull(pt.IsPF, 0) as IsPF, " +
                "c.CreditControlType_Android, ifnull(c.IsBlockedOnHolding, 0) as IsBlockedOnHolding, " +
                "ifnull(c.IsBlockedOnDivision, 0) as IsBlockedOnDivision, ifnull(c.IsBlockedOnPartner, 0) as IsBlockedOnPartner, " +
                "ifnull(c.IsBlockedOnPartnerAddress, 0) as IsBlockedOnPartnerAddress, cc.Name as CategoryName, " +
                "cl.ObjectId as LocationId, cl.SyntheticName as LocationName, cl.Street, cl.LocalNumber, cl.BuildingNumber, " +
                "cl.FlatNumber, cl.FloorNumber, cl.StairNumber, cl.Phone, cl.Fax, cl.City, cl.CityId, cl.DistrictId, " +
                "d.Name as DistrictName, cl.FiscalCode, ifnull(cl.IsSocialAddress, 0) as IsSocialAddress, cl.AddressTypeId, " +
                "cl.Latitude, cl.Longitude, ifnull(cl.DueDays, 0) as DueDays, cl.FinancialFreeTxt, " +
                "uowc.CharismaId as PartnerId, uowc.ObjectState as CustomerObjectState, uowc.Message as CustomerMessage, " +
                "uowcl.CharismaId as PartnerAddressId, uowcl.ObjectState as LocationObjectState, uowcl.Message as LocationMessage " +
                "from CustomerLocation cl " +
                "join Customer c on c.ObjectId = cl.CustomerId " +
                "left join UnitOfWork uowc on uowc.ObjectId = c.ObjectId " +
                "left join UnitOfWork uowcl on uowcl.ObjectId = cl.ObjectId " +
                "left join CustomerCategory cc on cc.CustomerCategoryId = c.CustomerCategoryId " +
                "left join PartnerType pt on pt.PartnerTypeId = c.PartnerTypeId " +
                "left join City d on d.CityId = cl.DistrictId " +
                "where cl.ObjectId = ?", new String[] { locationId });
        CustomerDetails cd = null;
        try {
            if (c.moveToFirst()) {
                cd = new CustomerDetails();
                cd.setCustomerId(getText(c, "CustomerId"));
                cd.setCustomerName(getText(c, "CustomerName"));
                cd.setLocationId(getText(c, "LocationId"));
                cd.setLocationName(getText(c, "LocationName"));
                cd.setContactName(getText(c, "Contact"));
                cd.setPersonPIN(getText(c, "PersonPIN"));
                cd.setPersonIdentityCardNo(getText(c, "PersonIdentityCardNo"));
                Integer partnerTypeId = getInteger(c, "PartnerTypeId");
                // A NULL partner type is stored as 0.
                cd.setPartnerTypeId(partnerTypeId == null ? 0 : partnerTypeId);
                cd.setPF(getFlag(c, "IsPF"));
                cd.setPartnerId(getInteger(c, "PartnerId"));
                cd.setPartnerAddressId(getInteger(c, "PartnerAddressId"));
                cd.setCustomerCategory(getText(c, "CategoryName"));
                cd.setControlType(getText(c, "CreditControlType_Android"));
                cd.setIsBlockedOnHolding(getFlag(c, "IsBlockedOnHolding"));
                cd.setIsBlockedOnDivision(getFlag(c, "IsBlockedOnDivision"));
                cd.setIsBlockedOnPartner(getFlag(c, "IsBlockedOnPartner"));
                cd.setIsBlockedOnPartnerAddress(getFlag(c, "IsBlockedOnPartnerAddress"));
                // Customer.FiscalCode is aliased CustomerFiscalCode and goes to cui, while
                // cl.FiscalCode below goes to the address, so both values survive in one row.
                cd.setCui(getText(c, "CustomerFiscalCode"));
                cd.setNrRegCom(getText(c, "ComercialRegistration"));
                cd.setFinancialFreeTxt(getText(c, "FinancialFreeTxt"));
                // DueDays is read as a number and truncated to whole days; the ifnull in the
                // select turns a missing value into 0.
                cd.setDefaultDueDays((int) getNumber(c, "DueDays"));
                cd.setCustomerObjectState(getText(c, "CustomerObjectState"));
                cd.setCustomerObjectStateMessage(getText(c, "CustomerMessage"));
                cd.setLocationObjectState(getText(c, "LocationObjectState"));
                cd.setLocationObjectStateMessage(getText(c, "LocationMessage"));

                // CustomerAddress is an inner class, so it is created from the CustomerDetails it
                // belongs to.
                CustomerDetails.CustomerAddress address = cd.new CustomerAddress();
                address.setStreet(getText(c, "Street"));
                address.setLocalNumber(getText(c, "LocalNumber"));
                address.setBuildingNumber(getText(c, "BuildingNumber"));
                address.setFlatNumber(getText(c, "FlatNumber"));
                address.setFloorNumber(getText(c, "FloorNumber"));
                address.setStairNumber(getText(c, "StairNumber"));
                address.setPhoneNumber(getText(c, "Phone"));
                address.setFaxNumber(getText(c, "Fax"));
                address.setCity(getText(c, "City"));
                address.setCityId(getInteger(c, "CityId"));
                address.setDistrictId(getInteger(c, "DistrictId"));
                address.setDistrict(getText(c, "DistrictName"));
                address.setFiscalCode(getText(c, "FiscalCode"));
                address.setIsSocialAddress(getFlag(c, "IsSocialAddress"));
                Integer addressTypeId = getInteger(c, "AddressTypeId");
                if (addressTypeId != null)
                    address.setAddressTypeId(addressTypeId);
                // The address takes the customer's ComercialRegistration column, the same value as
                // nrRegCom above.
                address.setCommercialRegistration(getText(c, "ComercialRegistration"));
                address.setLatitude(getNumber(c, "Latitude"));
                address.setLongitude(getNumber(c, "Longitude"));
                cd.setCustomerAddress(address);
            }
        } finally {
            c.close();
        }
        // The working site needs two more queries, so it is looked up after the cursor is closed.
        // Without a back-office address id, both the site and its name stay null.
        if (cd != null) {
            cd.workingSiteId = getPartnerAddressWorkingSiteId(cd.getPartnerAddressId());
            if (cd.workingSiteId != null)
                cd.setWorkingSiteName(stringFor("select Name from Site where SiteId = ?", cd.workingSiteId));
        }
        return cd;
    }

    /** Inserts a new customer and its unit of work, in state "None", so the next sync sends it. */
    public static void insertCustomer(String customerId, String name, String category, String contact, String fiscalCode,
                                      String regCom, CustomerDetails cd) {
        SQLiteDatabase db = db();
        // Customer and unit of work are written in one transaction: afterwards both rows exist,
        // or, when insertOrThrow fails, neither does.
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("ObjectId", customerId);
            cv.put("Name", name);
            // An empty category is stored as NULL, so the left join to CustomerCategory finds
            // nothing instead of matching an empty id.
            putOrNull(cv, "CustomerCategoryId", TextUtils.isEmpty(category) ? null : category);
            cv.put("Contact", contact);
            cv.put("FiscalCode", fiscalCode);
            cv.put("ComercialRegistration", regCom);
            cv.put("PartnerTypeId", cd.getPartnerTypeId());
            putOrNull(cv, "PersonPIN", cd.getPersonPIN());
            putOrNull(cv, "PersonIdentityCardNo", cd.getPersonIdentityCardNo());
            db.insertOrThrow("Customer", null, cv);
            // The new customer is registered as object "C", with its own id as the owning
            // CustomerId.
            insertUnitOfWork(db, customerId, "C", customerId);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Writes the editable customer fields back to the Customer row. */
    public static void updateCustomerDetails(CustomerDetails cd, String customerId) {
        // Only the Customer row changes here. The unit of work keeps its state, unlike
        // updateCustomerLocation, which sets it back to "None".
        ContentValues cv = new ContentValues();
        cv.put("Name", cd.getCustomerName());
        putOrNull(cv, "Contact", cd.getContactName());
        cv.put("PartnerTypeId", cd.getPartnerTypeId());
        putOrNull(cv, "PersonPIN", cd.getPersonPIN());
        putOrNull(cv, "PersonIdentityCardNo", cd.getPersonIdentityCardNo());
        // The fiscal code is taken from the address part and written only when the address carries
        // one, so an update without an address keeps the stored value.
        if (cd.getCustomerAddress() != null && cd.getCustomerAddress().getFiscalCode() != null)
            cv.put("FiscalCode", cd.getCustomerAddress().getFiscalCode());
        db().update("Customer", cv, "ObjectId = ?", new String[] { customerId });
    }

    private static ContentValues locationValues(String locationName, String street, String localNo, String buildingNo,
                                                String flatNo, String floorNo, String stairNo, String phone, String fax,
                                                String city, String fiscalCode, boolean isSocialAddress, Integer addressTypeId,
                                                Integer districtId, Integer cityId) {
        // Shared by insert and update so both write the same columns. Strings are put as given (a
        // null string becomes NULL), and the three ids go through putOrNull.
        ContentValues cv = new ContentValues();
        cv.put("SyntheticName", locationName);
        cv.put("Street", street);
        cv.put("LocalNumber", localNo);
        cv.put("BuildingNumber", buildingNo);
        cv.put("FlatNumber", flatNo);
        cv.put("FloorNumber", floorNo);
        cv.put("StairNumber", stairNo);
        cv.put("Phone", phone);
        cv.put("Fax", fax);
        cv.put("City", city);
        cv.put("FiscalCode", fiscalCode);
        cv.put("IsSocialAddress", isSocialAddress ? 1 : 0);
        putOrNull(cv, "AddressTypeId", addressTypeId);
        putOrNull(cv, "DistrictId", districtId);
        putOrNull(cv, "CityId", cityId);
        return cv;
    }

    /** Inserts a new location of the customer, with its unit of work in state "None". */
    public static void insertCustomerLocation(String customerId, String locationId, String locationName, String street,
                                              String localNo, String buildingNo, String flatNo, String floorNo, String stairNo,
                                              String phone, String fax, String city, String fiscalCode, boolean isSocialAddress,
                                              Integer addressTypeId, Integer districtId, Integer cityId) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            ContentValues cv = locationValues(locationName, street, localNo, buildingNo, flatNo, floorNo, stairNo, phone, fax,
                    city, fiscalCode, isSocialAddress, addressTypeId, districtId, cityId);
            // Only the insert path adds the keys; an update leaves ObjectId and CustomerId
            // unchanged.
            cv.put("ObjectId", locationId);
            cv.put("CustomerId", customerId);
            db.insertOrThrow("CustomerLocation", null, cv);
            // The location's "CL" unit of work records the customer it belongs to.
            insertUnitOfWork(db, locationId, "CL", customerId);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Updates the address and marks the location to be sent again (state "None"). */
    public static void updateCustomerLocation(String locationId, String locationName, String street, String localNo,
                                              String buildingNo, String flatNo, String floorNo, String stairNo, String phone,
                                              String fax, String city, String fiscalCode, boolean isSocialAddress,
                                              Integer addressTypeId, Integer districtId, Integer cityId) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.update("CustomerLocation", locationValues(locationName, street, localNo, buildingNo, flatNo, floorNo, stairNo,
                    phone, fax, city, fiscalCode, isSocialAddress, addressTypeId, districtId, cityId),
                    "ObjectId = ?", new String[] { locationId });
            // The message is reset to an empty string, not NULL, and the state "None" makes the
            // next sync send the changed location again.
            setUnitOfWorkState(db, locationId, "None", "");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Deletes a customer with its unit of work, property values and hierarchy rows. */
    public static void deleteCustomerById(String customerId) {
        SQLiteDatabase db = db();
        String[] a = new String[] { customerId };
        db.beginTransaction();
        try {
            // Dependent rows are removed before the customer, so no property, hierarchy or sync
            // row keeps pointing at a deleted id. The transaction makes the four deletes all or
            // nothing.
            db.delete("PropertyValues", "CustomerId = ?", a);
            db.delete("CustomerXHierarchyItem", "CustomerId = ?", a);
            db.delete("UnitOfWork", "ObjectId = ?", a);
            db.delete("Customer", "ObjectId = ?", a);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Deletes a location with its unit of work, property values and hierarchy rows. */
    public static void deleteCustomerLocationById(String locationId) {
        SQLiteDatabase db = db();
        String[] a = new String[] { locationId };
        db.beginTransaction();
        try {
            // Same order for a location: property values, hierarchy links and unit of work go
            // first, then the location row, all in one transaction.
            db.delete("CustomerLocationPropertyValues", "CustomerLocationId = ?", a);
            db.delete("CustomerLocationXHierarchyItem", "CustomerLocationId = ?", a);
            db.delete("UnitOfWork", "ObjectId = ?", a);
            db.delete("CustomerLocation", "ObjectId = ?", a);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static boolean customerHasLocation(String customerId) {
        // limit 1 stops at the first location found.
        return exists("select 1 from CustomerLocation where CustomerId = ? limit 1", customerId);
    }

    /** True when any order, document or payment was saved for the location. */
    public static boolean locationHasDocuments(String locationId) {
        // limit 1 applies to the whole union all, so the query stops at the first matching row in
        // any of the three tables. The location id is bound once per table.
        return exists("select 1 from Orders where CustomerLocationId = ? " +
                "union all select 1 from Document where CustomerLocationId = ? " +
                "union all select 1 from Payment where CustomerLocationId = ? limit 1", locationId, locationId, locationId);
    }

    /** ObjectState of the customer's unit of work ("None", "Posted", "Rejected", "Deleted"...), "" when none. */
    public static String getCustomerStatus(String customerId) {
        String state = stringFor("select ObjectState from UnitOfWork where ObjectId = ?", customerId);
        return state == null ? "" : state;
    }

    public static boolean getCustomerIsManualBlocked(String customerId) {
        Integer block = intFor("select ManualBlock from Customer where ObjectId = ?", customerId);
        // Only the value 1 counts as a manual block; NULL, 0 or any other value means not blocked.
        return block != null && block == 1;
    }

    public static String getLocationNameForLocationId(String locationId) {
        String name = stringFor("select SyntheticName from CustomerLocation where ObjectId = ?", locationId);
        return name == null ? "" : name;
    }

    /** Back-office id (UnitOfWork.CharismaId) of an object, -1 when it has none. */
    public static Integer getCharismaIdForUnitOfWork(String objectId) {
        // -1 stands for "no back-office id". It covers a null object id, a missing unit of work
        // and a unit of work not yet numbered.
        if (objectId == null)
            return -1;
        Integer id = intFor("select CharismaId from UnitOfWork where ObjectId = ?", objectId);
        return id == null ? -1 : id;
    }

    /** First active delivery site of the partner address; null when it has none. */
    public static Integer getPartnerAddressWorkingSiteId(Integer partnerAddressId) {
        if (partnerAddressId == null)
            return null;
        // Active NULL counts as active, and the site with the lowest OrderNo wins.
        return intFor("select SiteId from PartnerAddressXDeliverySite where PartnerAddressId = ? and ifnull(Active, 1) = 1 " +
                "order by OrderNo limit 1", partnerAddressId);
    }

    /** Default payment type of the customer (from its locations), 0 when none is set. */
    public static int getPaymentTypeFromCustomer(String customerId) {
        // A customer has no payment type of its own: the first of its locations in insertion order
        // that has one supplies it.
        Integer id = intFor("select PaymentTypeId from CustomerLocation where CustomerId = ? and PaymentTypeId is not null " +
                "order by rowid limit 1", customerId);
        return id == null ? 0 : id;
    }

    public static String getPaymentTypeNameFromCustomer(String paymentTypeId) {
        // The id is bound as text; an unknown id gives "".
        String name = stringFor("select Name from PaymentType where PaymentTypeId = ?", paymentTypeId);
        return name == null ? "" : name;
    }

    /** Partner types for the type spinner: _id, PartnerTypeName, PartnerTypeId, IsPF. */
    public static TCursor getPartnerTypes() {
        // PartnerTypeId is also aliased _id because a CursorAdapter needs that column; the caller
        // closes the cursor.
        return query("select PartnerTypeId as _id, PartnerTypeName, PartnerTypeId, ifnull(IsPF, 0) as IsPF " +
                "from PartnerType order by PartnerTypeId");
    }

    /**
     * Address types offered in AddClientLocation, id to name in display order. A new client is
     * limited to the ids in SFA_AddNewPartnerDefaultAddressType and a new location to those in
     * SFA_AddNewPartnerAddressDefaultAddressType, when these are set; other modes get every type.
     */
    public static Map<Integer, String> getAddressTypes(int mode) {
        List<Integer> allowed = new ArrayList<Integer>();
        // Mode 0 is a new client and mode 1 a new location. When the parameter is unset or holds
        // no valid id, the list stays empty and every address type is returned.
        if (mode == 0)
            allowed = parseIds(FastParams.getADD_NEW_PARTNER_DEFAULT_ADDRESS_TYPE());
        else if (mode == 1)
            allowed = parseIds(FastParams.getADD_NEW_PARTNER_ADDRESS_DEFAULT_ADDRESS_TYPE());
        String sql = "select AddressTypeId, Name from AddressType";
        // Placeholders and bind values come from the same list, so their counts always match.
        if (allowed.size() > 0)
            sql += " where AddressTypeId in (" + inList(allowed) + ")";
        sql += " order by AddressTypeId";
        // LinkedHashMap keeps the query's id order for the spinner.
        Map<Integer, String> types = new LinkedHashMap<Integer, String>();
        Cursor c = db().rawQuery(sql, args(allowed.toArray()));
        try {
            while (c.moveToNext()) {
                types.put(c.getInt(0), c.getString(1));
            }
        } finally {
            c.close();
        }
        return types;
    }

    /** Allowed values of a configured property (PropertyConfig.PropertyValues, separated by ';'). */
    public static ArrayList<String> getConfigProperty(int propertyId) {
        ArrayList<String> values = new ArrayList<String>();
        String list = stringFor("select PropertyValues from PropertyConfig where PropertyId = ?", propertyId);
        if (list != null) {
            // Splits on ';', trims, and drops blank entries: "A; B;;C " gives [A, B, C].
            for (String value : list.split(";")) {
                if (value.trim().length() > 0)
                    values.add(value.trim());
            }
        }
        return values;
    }

    /**
     * For a value picked from a configured list (the legal form): {PropertyId, ValueType} of the
     * property whose list holds it. Falls back to the legal form property (-2) as text.
     */
    public static Integer[] getPropertyConfigAditionalValues(String valueText) {
        // Wrapping both the stored list and the value in ';' turns the like into an exact element
        // match: for the list "A;B", "B" matches ";A;B;" but "A;B" as a value does not. The lowest
        // matching PropertyId wins.
        Cursor c = db().rawQuery("select PropertyId, ifnull(ValueType, 0) from PropertyConfig " +
                "where ';' || PropertyValues || ';' like '%;' || ? || ';%' order by PropertyId limit 1", new String[] { valueText });
        try {
            if (c.moveToFirst())
                return new Integer[] { c.getInt(0), c.getInt(1) };
        } finally {
            c.close();
        }
        // When no configured list holds the value, the result is {-2, 0}: the legal-form property
        // with a text value.
        return new Integer[] { -2, 0 };
    }

    /** Value of a customer-level property, "" when not set. */
    public static String getPropertyValue(String customerId, int propertyId) {
        String value = stringFor("select PropertyValue from PropertyValues where CustomerId = ? and PropertyId = ?",
                customerId, propertyId);
        return value == null ? "" : value;
    }

    private static void upsertPropertyValue(String table, String keyColumn, String key, int propertyId, String value, int valueType) {
        // Upsert shared by customer and location properties. The update runs first, and only when
        // it touched no row are the keys added and a row inserted, so saving again replaces the
        // value instead of adding a duplicate.
        ContentValues cv = new ContentValues();
        putOrNull(cv, "PropertyValue", value);
        Double numeric = null;
        // A non-zero valueType marks a numeric property, and the trimmed text is parsed into
        // NumericPropValue: " 12.5" gives 12.5. Text that is not a number stores NULL beside the
        // kept text.
        if (valueType != 0 && value != null) {
            try {
                numeric = Double.valueOf(value.trim());
            } catch (NumberFormatException e) {
                numeric = null;
            }
        }
        putOrNull(cv, "NumericPropValue", numeric);
        SQLiteDatabase db = db();
        // table and keyColumn come as constants from the two callers; only the key and the
        // property id are bound.
        int rows = db.update(table, cv, keyColumn + " = ? and PropertyId = ?", args(key, propertyId));
        if (rows == 0) {
            cv.put(keyColumn, key);
            cv.put("PropertyId", propertyId);
            db.insertOrThrow(table, null, cv);
        }
    }

    public static void insertOrUpdatePropertyValues(String customerId, int propertyId, String value, int valueType) {
        upsertPropertyValue("PropertyValues", "CustomerId", customerId, propertyId, value, valueType);
    }

    public static void insertOrUpdatePropertyLocationValues(String locationId, int propertyId, String value, int valueType) {
        upsertPropertyValue("CustomerLocationPropertyValues", "CustomerLocationId", locationId, propertyId, value, valueType);
    }

    /** Customer property rows for the sync export: PropertyId, PropertyValue, NumericPropValue. */
    public static TCursor getRawCustomerDetails(String customerId) {
        return query("select PropertyId, PropertyValue, NumericPropValue from PropertyValues where CustomerId = ? " +
                "order by PropertyId", customerId);
    }

    /** Location property rows (the e-mail first): PropertyId, PropertyValue, NumericPropValue. */
    public static TCursor getRawCustomerLocationDetails(String locationId) {
        return query("select PropertyId, PropertyValue, NumericPropValue from CustomerLocationPropertyValues " +
                "where CustomerLocationId = ? order by PropertyId", locationId);
    }

    /** Items of a dictionary (hierarchy), ordered by code. */
    public static ArrayList<HierarchyItem> getHierarchyItems(int hierarchyId) {
        ArrayList<HierarchyItem> items = new ArrayList<HierarchyItem>();
        // Items come in code order, then name order. Each item carries the hierarchy id so callers
        // can save it back through upsertHierarchyItem.
        Cursor c = db().rawQuery("select DictionaryItemId, DictionaryItemCode, DictionaryItemName from DictionaryItem " +
                "where DictionaryId = ? order by DictionaryItemCode, DictionaryItemName", args(hierarchyId));
        try {
            while (c.moveToNext()) {
                HierarchyItem hi = new HierarchyItem();
                hi.setHierarchyItemId(c.getInt(0));
                hi.setHierarchyItemCode(c.getString(1));
                hi.setHierarchyItemName(c.getString(2));
                hi.setHierarchyId(hierarchyId);
                items.add(hi);
            }
        } finally {
            c.close();
        }
        return items;
    }

    /** Text ("code - name", as the picker shows it) of the item chosen for the location, "" if none. */
    public static String getCustomerLocationHierarchyItem(String locationId, int hierarchyId) {
        // The text is built in SQL as code, " - ", name; no chosen item, or a chosen item missing
        // from DictionaryItem, gives "".
        String text = stringFor("select di.DictionaryItemCode || ' - ' || di.DictionaryItemName " +
                "from CustomerLocationXHierarchyItem x join DictionaryItem di on di.DictionaryItemId = x.HierarchyItemId " +
                "where x.CustomerLocationId = ? and x.HierarchyId = ?", locationId, hierarchyId);
        return text == null ? "" : text;
    }

    private static void upsertHierarchyItem(String table, String keyColumn, String key, String boColumn, Integer boId, HierarchyItem hi) {
        // Same update-then-insert pattern as upsertPropertyValue, keyed by object and hierarchy.
        // The back-office id column (PartnerId or PartnerAddressId) is written on both paths, so
        // an object numbered after its first save gets the id on its next save.
        ContentValues cv = new ContentValues();
        putOrNull(cv, "HierarchyItemId", hi.getHierarchyItemId());
        putOrNull(cv, boColumn, boId);
        SQLiteDatabase db = db();
        int rows = db.update(table, cv, keyColumn + " = ? and HierarchyId = ?", args(key, hi.getHierarchyId()));
        if (rows == 0) {
            cv.put(keyColumn, key);
            // The hierarchy id is written only on insert; on update it is part of the key.
            putOrNull(cv, "HierarchyId", hi.getHierarchyId());
            db.insertOrThrow(table, null, cv);
        }
    }

    public static void insertOrUpdateCustomerHierarchyItem(String customerId, Integer partnerId, HierarchyItem hi) {
        upsertHierarchyItem("CustomerXHierarchyItem", "CustomerId", customerId, "PartnerId", partnerId, hi);
    }

    public static void insertOrUpdateCustomerLocationHierarchyItem(String locationId, Integer partnerAddressId, HierarchyItem hi) {
        upsertHierarchyItem("CustomerLocationXHierarchyItem", "CustomerLocationId", locationId, "PartnerAddressId", partnerAddressId, hi);
    }

    public static TCursor getCustomerHierarchyItems(String customerId) {
        return query("select HierarchyId, HierarchyItemId from CustomerXHierarchyItem where CustomerId = ?", customerId);
    }

    public static TCursor getCustomerLocationHierarchyItems(String locationId) {
        return query("select HierarchyId, HierarchyItemId from CustomerLocationXHierarchyItem where CustomerLocationId = ?", locationId);
    }

    private static ArrayList<City> readCities(String where, Object... values) {
        ArrayList<City> cities = new ArrayList<City>();
        // where is a fixed fragment from one of the two callers, with its value bound; cities
        // always come sorted by name.
        Cursor c = db().rawQuery("select CityId, Name, ParentId, Type from City where " + where + " order by Name", args(values));
        try {
            while (c.moveToNext()) {
                City city = new City();
                city.setCityId(c.getInt(0));
                city.setName(c.getString(1));
                city.setParentId(c.getString(2));
                city.setType(c.getString(3));
                cities.add(city);
            }
        } finally {
            c.close();
        }
        return cities;
    }

    /** Cities of a type ("2" = districts). */
    public static ArrayList<City> getCitiesByType(String type) {
        return readCities("Type = ?", type);
    }

    /** Cities of a district. */
    public static ArrayList<City> getCitiesByParentId(int parentId) {
        return readCities("ParentId = ?", parentId);
    }

    public static void updateUnitOfWorkState(String objectId, String objectState, String message) {
        setUnitOfWorkState(db(), objectId, objectState, message);
    }

    public static TCursor getCustomerToExport(String customerId) {
        // The left join keeps the customer when its category is unknown; the category name is
        // exported next to its id.
        return query("select c.Name, c.FiscalCode, c.ComercialRegistration, c.Contact, c.CustomerCategoryId, " +
                "cc.Name as CustomerCategoryName, c.PartnerTypeId, c.PersonPIN, c.PersonIdentityCardNo " +
                "from Customer c left join CustomerCategory cc on cc.CustomerCategoryId = c.CustomerCategoryId " +
                "where c.ObjectId = ?", customerId);
    }

    public static TCursor getCustomerLocationToExport(String locationId) {
        // Inner join: a location whose customer row is missing gives no row to export.
        return query("select cl.SyntheticName, cl.Street, cl.LocalNumber, cl.BuildingNumber, cl.FlatNumber, cl.FloorNumber, " +
                "cl.StairNumber, cl.Phone, cl.Fax, cl.City, cl.CityId, cl.DistrictId, cl.FiscalCode, cl.IsSocialAddress, " +
                "cl.AddressTypeId, cl.CustomerId, c.Name as CustomerName " +
                "from CustomerLocation cl join Customer c on c.ObjectId = cl.CustomerId where cl.ObjectId = ?", locationId);
    }

    // ==========================================================================================
    // 2b. Credit control

    /** Unit-of-work states of objects the back office has not taken over yet (None, Rejected). */
    private static final String UNSYNCED = " not in ('Posted', 'A', 'Deleted') ";

    /**
     * Open balance of an invoice: what the back office last reported (Sold, or the whole value
     * for a local invoice) less what local payments not yet synced allocated to it.
     */
    private static final String SOLD_EXPRESSION =
            "(ifnull(d.Sold, d.TotalValue) - ifnull((select sum(pa.Amount) from PaymentAllocation pa " +
            "join UnitOfWork pu on pu.ObjectId = pa.PaymentId " +
            "where pa.DocumentId = d.ObjectId and ifnull(pu.ObjectState, 'None')" + UNSYNCED + "), 0))";

    /**
     * An open invoice: type F, a state other than cancelled (NULL counts as not cancelled), and
     * Active NULL or 1; the fragment carries its own spaces. SOLD_EXPRESSION works on top of it:
     * with Sold NULL, TotalValue 500 and 120 allocated by a payment still in state "None", the
     * balance is 380. Once that payment leaves the UNSYNCED states, its allocation no longer
     * counts.
     */
    private static final String OPEN_INVOICE =
            " d.DocumentType = 'F' and ifnull(d.DocumentStateId, 0) <> " + DOCUMENT_STATE_CANCELLED + " and ifnull(d.Active, 1) = 1 ";

    /**
     * Whole days between the due date and today in local time, never negative: due ten days ago
     * gives 10, due tomorrow gives 0. An invoice without OverdueDate gives NULL, which the max
     * over rows in the callers ignores.
     */
    private static final String OVERDUE_DAYS_EXPRESSION =
            "max(0, cast(julianday(date('now', 'localtime')) - julianday(date(d.OverdueDate)) as integer))";

    /** Where-clause part that limits alias.CustomerId / alias.CustomerLocationId (and the division). */
    private static String scope(String alias, String customerId, String locationId, boolean forPartner, Integer divisionId,
                                String divisionColumn, List<Object> values) {
        // Builds the partner-or-address filter and appends its values to values in the order of
        // its placeholders, so it must be called where its text lands among the other
        // placeholders. The partner level filters on CustomerId, covering every location of the
        // customer; the address level filters on one location. divisionColumn may be a column or a
        // scalar subquery.
        StringBuilder sb = new StringBuilder();
        if (forPartner) {
            sb.append(" and ").append(alias).append(".CustomerId = ?");
            values.add(customerId);
        } else {
            sb.append(" and ").append(alias).append(".CustomerLocationId = ?");
            values.add(locationId);
        }
        if (divisionId != null && divisionColumn != null) {
            sb.append(" and ").append(divisionColumn).append(" = ?");
            values.add(divisionId);
        }
        return sb.toString();
    }

    private static String openInvoiceSoldFilter() {
        // With negative invoices included, a balance below zero still counts in lists and totals;
        // otherwise only positive balances do. The fragment carries its own surrounding spaces.
        return FastParams.getCC_INCLUDE_NEGATIVE_INVOICES() ? " <> 0 " : " > 0 ";
    }

    /**
     * Clears the credit lists of the customer and fills them again from PartnerCreditControl
     * (partner level, by back-office partner id) and PartnerAddressCreditControl (address level, by
     * location id): one entry per commercial division when the customer is blocked on division,
     * otherwise one entry. The figures add the back-office debit, the orders and invoices not yet
     * synced, and (SFA_CC_IncludeLocalPayments) the local payments not yet synced; the block rule is
     * the one of models.CreditControl. Stops with InterruptedException when its thread is
     * interrupted, so CreditInfoManager can cancel it.
     */
    public static void getCreditInfo(ICreditInfo info) throws InterruptedException {
        // The lists are emptied first, so a cancelled run leaves them empty or partly filled,
        // never mixed with an earlier result.
        info.clearCCInfo();
        // Interruption is checked between the steps and again for every credit row, so a cancel
        // takes effect after the current query.
        checkInterrupted();
        boolean byDivision = info.getIsBlockedOnDivision();
        if (info.getPartnerId() != null) {
            // At partner level, the customer's manual block applies to every partner entry; the
            // address table has its own ManualBlock column instead.
            boolean manual = getCustomerIsManualBlocked(info.getCustomerId());
            fillCreditControl(info, info.getPartnerCreditControlList(), "PartnerCreditControl", "PartnerId",
                    info.getPartnerId(), true, byDivision, manual);
        }
        checkInterrupted();
        // Address entries are keyed by the location's ObjectId (stored as CustomerAddressId), not
        // by a back-office id, so they are filled even for a location the back office has not
        // numbered.
        if (info.getLocationId() != null) {
            fillCreditControl(info, info.getPartnerAddressCreditControlList(), "PartnerAddressCreditControl",
                    "CustomerAddressId", info.getLocationId(), false, byDivision, false);
        }
        checkInterrupted();
    }

    private static void checkInterrupted() throws InterruptedException {
        if (Thread.currentThread().isInterrupted())
            throw new InterruptedException();
    }

    private static void fillCreditControl(ICreditInfo info, ArrayList<PartnerCreditControl> list, String table, String keyColumn,
                                          Object key, boolean forPartner, boolean byDivision, boolean manualBlock)
            throws InterruptedException {
        // Only the address table has a ManualBlock column; the partner query selects the constant
        // 0 in its place, so both shapes have the same eight columns.
        boolean hasManualColumn = !forPartner;
        String sql;
        if (byDivision) {
            sql = "select x.CommercialDivisionId, cdv.CommercialDivisionName, x.MaxCreditLimit, x.MaxOverdueDays, x.CurrentCredit, " +
                    "x.BlockAfterMaxOverdueDays, x.BlockAfterCreditLimit, " + (hasManualColumn ? "x.ManualBlock" : "0") + " " +
                    "from " + table + " x left join CommercialDivision cdv on cdv.CommercialDivisionId = x.CommercialDivisionId " +
                    "where x." + keyColumn + " = ? order by cdv.CommercialDivisionName, x.CommercialDivisionId";
        } else {
            // Without a division split, the rows fold into one entry: limits and current credit
            // are summed, and overdue days and block flags take the maximum. having count(*) > 0
            // matters, because an aggregate without group by would otherwise return one all-NULL
            // row and create an entry for a partner that has no credit control.
            sql = "select null, null, sum(x.MaxCreditLimit), max(x.MaxOverdueDays), sum(x.CurrentCredit), " +
                    "max(x.BlockAfterMaxOverdueDays), max(x.BlockAfterCreditLimit), " + (hasManualColumn ? "max(x.ManualBlock)" : "0") + " " +
                    "from " + table + " x where x." + keyColumn + " = ? having count(*) > 0";
        }
        Cursor c = db().rawQuery(sql, args(key));
        try {
            while (c.moveToNext()) {
                checkInterrupted();
                PartnerCreditControl pcc = new PartnerCreditControl();
                // Column 0 is NULL in the folded query, so divisionId is null there and the
                // figures below are computed across all divisions.
                Integer divisionId = c.isNull(0) ? null : c.getInt(0);
                pcc.setCustomerId(info.getCustomerId());
                pcc.setCommercialDivisionId(divisionId);
                pcc.setCommercialDivisionName(c.getString(1));
                pcc.setDivisionName(c.getString(1));
                double maxCredit = c.isNull(2) ? 0d : c.getDouble(2);
                int maxDueDays = c.isNull(3) ? 0 : c.getInt(3);
                double boDebit = c.isNull(4) ? 0d : c.getDouble(4);
                boolean blockDays = !c.isNull(5) && c.getInt(5) == 1;
                boolean blockCredit = !c.isNull(6) && c.getInt(6) == 1;
                // A block flag is on only for the value 1; NULL means off.
                boolean manual = manualBlock || (!c.isNull(7) && c.getInt(7) == 1);
                computeCreditFigures(pcc, info.getCustomerId(), info.getLocationId(), forPartner, divisionId,
                        maxCredit, maxDueDays, boDebit, blockDays, blockCredit, manual);
                list.add(pcc);
            }
        } finally {
            c.close();
        }
    }

    private static void computeCreditFigures(PartnerCreditControl pcc, String customerId, String locationId, boolean forPartner,
                                             Integer divisionId, double maxCredit, int maxDueDays, double boDebit,
                                             boolean blockDays, boolean blockCredit, boolean manual) {
        List<Object> v = new ArrayList<Object>();
        // First figures: among the open invoices in scope whose balance passes the sold filter,
        // the largest overdue days and the sum of balances already past due. An invoice due today
        // is not yet past due, because the comparison is strict.
        String docScope = scope("d", customerId, locationId, forPartner, divisionId, "d.CommercialDivisionId", v);
        Cursor c = db().rawQuery("select max(OverdueDays), sum(case when Overdue = 1 then Sold else 0 end) from (" +
                "select " + OVERDUE_DAYS_EXPRESSION + " as OverdueDays, " +
                "case when date(d.OverdueDate) < date('now', 'localtime') then 1 else 0 end as Overdue, " +
                SOLD_EXPRESSION + " as Sold from Document d where" + OPEN_INVOICE + docScope + ") where Sold" + openInvoiceSoldFilter(),
                args(v.toArray()));
        int currentDueDays = 0;
        double overdueDebit = 0d;
        try {
            if (c.moveToFirst()) {
                currentDueDays = c.isNull(0) ? 0 : c.getInt(0);
                overdueDebit = c.isNull(1) ? 0d : c.getDouble(1);
            }
        } finally {
            c.close();
        }

        // orders not yet taken over by the back office
        v = new ArrayList<Object>();
        double unsyncedOrders;
        // Without a division, whole order totals are summed. Per division the order lines are
        // summed instead, taking the division from each line's item, since one order can mix
        // divisions. Rows marked IsNotOrder are never counted.
        if (divisionId == null) {
            String orderScope = scope("o", customerId, locationId, forPartner, null, null, v);
            unsyncedOrders = doubleFor("select sum(ifnull(o.TotalValue, 0)) from Orders o join UnitOfWork u on u.ObjectId = o.ObjectId " +
                    "where ifnull(o.IsNotOrder, 0) = 0 and u.ObjectState" + UNSYNCED + orderScope, v.toArray());
        } else {
            // Here the division column is a subquery on the line's item, bound after the
            // partner-or-address value, exactly where scope places it.
            String orderScope = scope("o", customerId, locationId, forPartner, divisionId,
                    "(select i.CommercialDivisionId from Item i where i.ItemId = od.ItemId limit 1)", v);
            unsyncedOrders = doubleFor("select sum(ifnull(od.TotalAmount, 0)) from OrderDetail od join Orders o on o.ObjectId = od.ObjectId " +
                    "join UnitOfWork u on u.ObjectId = o.ObjectId where ifnull(o.IsNotOrder, 0) = 0 and u.ObjectState" + UNSYNCED + orderScope,
                    v.toArray());
        }

        // invoices issued here and not yet synced
        v = new ArrayList<Object>();
        docScope = scope("d", customerId, locationId, forPartner, divisionId, "d.CommercialDivisionId", v);
        // Invoices issued here and still waiting for sync count in full (TotalValue), on top of
        // the back-office debit.
        double unsyncedInvoices = doubleFor("select sum(ifnull(d.TotalValue, 0)) from Document d join UnitOfWork u on u.ObjectId = d.ObjectId " +
                "where" + OPEN_INVOICE + "and u.ObjectState" + UNSYNCED + docScope, v.toArray());

        // local payments not yet synced
        double localPayments = 0d;
        double unallocated = 0d;
        // Only cash payments ('c') count, unless bank payments are included by parameter.
        String paymentTypeFilter = FastParams.getCC_INCLUDE_BANK_PAYMENTS() ? "" : " and p.PaymentType = 'c'";
        v = new ArrayList<Object>();
        // Without a division: the total and the unallocated part of every local payment in scope
        // that is not yet synced. Per division only allocated amounts can be tied to a division
        // (through the invoice they pay), so the unallocated part stays 0 there.
        if (divisionId == null) {
            String paymentScope = scope("p", customerId, locationId, forPartner, null, null, v);
            Cursor pc = db().rawQuery("select sum(ifnull(p.Amount, 0)), sum(ifnull(p.UnallocatedAmount, 0)) from Payment p " +
                    "join UnitOfWork u on u.ObjectId = p.ObjectId where u.ObjectState" + UNSYNCED + paymentTypeFilter + paymentScope,
                    args(v.toArray()));
            try {
                if (pc.moveToFirst()) {
                    localPayments = pc.isNull(0) ? 0d : pc.getDouble(0);
                    unallocated = pc.isNull(1) ? 0d : pc.getDouble(1);
                }
            } finally {
                pc.close();
            }
        } else {
            String paymentScope = scope("p", customerId, locationId, forPartner, divisionId, "d.CommercialDivisionId", v);
            localPayments = doubleFor("select sum(ifnull(pa.Amount, 0)) from PaymentAllocation pa join Payment p on p.ObjectId = pa.PaymentId " +
                    "join UnitOfWork u on u.ObjectId = p.ObjectId join Document d on d.ObjectId = pa.DocumentId " +
                    "where u.ObjectState" + UNSYNCED + paymentTypeFilter + paymentScope, v.toArray());
        }

        // Worked example: back-office debit 1000, unsynced orders 200 and unsynced invoices 300
        // give 1500. With local payments included and 150 collected, the debit is 1350, and a
        // limit of 2000 leaves 650 available. A negative available amount means the limit is
        // exceeded.
        double totalDebit = boDebit + unsyncedOrders + unsyncedInvoices;
        if (FastParams.getCC_INCLUDE_LOCAL_PAYMENTS() != 0)
            totalDebit -= localPayments;

        pcc.setInitialCharismaDebit(boDebit);
        pcc.setTotalDebit(totalDebit);
        pcc.setOverdueDebit(overdueDebit);
        pcc.maxCreditLimitAmount = maxCredit;
        pcc.setMaxCreditLimitAmount(maxCredit);
        pcc.setAvailableCreditLimit(maxCredit - totalDebit);
        pcc.setMaxDueDays(maxDueDays);
        pcc.setCurrentDueDays(currentDueDays);
        pcc.setTotalOrdersSold(Utils.TWODFORMAT.format(unsyncedOrders));
        pcc.setUnconfirmedPaymentValue(unallocated);
        pcc.setBlockAfterCreditLimit(blockCredit);
        pcc.setBlockAfterMaxOverdueDays(blockDays);
        // An entry with neither block rule on is marked disabled; a manual block still sets it
        // blocked below.
        pcc.setDisabled(!blockCredit && !blockDays);
        pcc.setManualBlocked(manual);

        // The block decision is left to CreditControl.CreditControlUnit with these figures, so the
        // rule stays in one place; division 0 stands for "no division". A manual block overrides
        // the unit's answer.
        CreditControl.CreditControlUnit unit = new CreditControl.CreditControlUnit();
        unit.commercialDivisionId = divisionId == null ? 0 : divisionId;
        unit.commercialDivisionName = pcc.getCommercialDivisionName();
        unit.blockOnCreditLimitOverflow = blockCredit;
        unit.blockOnMaxOverdueDays = blockDays;
        // BigDecimal.valueOf goes through the double's shortest decimal text, so 0.1 stays 0.1
        // instead of the long binary expansion that new BigDecimal(double) would give.
        unit.currentCredit = java.math.BigDecimal.valueOf(totalDebit);
        unit.maxCredit = java.math.BigDecimal.valueOf(maxCredit);
        unit.currentOverdueDays = currentDueDays;
        unit.maxOverdueDays = maxDueDays;
        pcc.setBlocked(unit.isBlocked() || manual);
    }

    /** The customer's credit-control settings: CreditControlType_Android, Block (manual) and BlockAfterCreditLimit. */
    public static TCursor creditControlCheckBlockBoxStatus(String customerId) {
        // BlockAfterCreditLimit is the largest value over the customer's locations, so one
        // location with the flag sets it for the whole customer; a NULL ManualBlock reads as 0.
        return query("select c.CreditControlType_Android, ifnull(c.ManualBlock, 0) as Block, " +
                "ifnull((select max(cl.BlockAfterCreditLimit) from CustomerLocation cl where cl.CustomerId = c.ObjectId), 0) as BlockAfterCreditLimit " +
                "from Customer c where c.ObjectId = ?", customerId);
    }

    /** One row: OverdueDays of the oldest open invoice in the partner or address scope (and division). */
    public static TCursor getCurrentDelayDate(CustomerDetails cd, boolean forPartner, Integer divisionId) {
        // The scope values are collected while the SQL string is built, then passed as one array
        // in the same order.
        List<Object> v = new ArrayList<Object>();
        String docScope = scope("d", cd.getCustomerId(), cd.getLocationId(), forPartner, divisionId, "d.CommercialDivisionId", v);
        return query("select ifnull(max(OverdueDays), 0) as OverdueDays from (select " + OVERDUE_DAYS_EXPRESSION + " as OverdueDays, " +
                SOLD_EXPRESSION + " as Sold from Document d where" + OPEN_INVOICE + docScope + ") where Sold" + openInvoiceSoldFilter(),
                v.toArray());
    }

    /**
     * Open invoices of the partner or address (and division): _id (the number), InternalDateFormatted,
     * DueDays, LocationName, TotalValue, Sold (less local payments not synced), ConfirmedSold, OverdueDays.
     */
    public static TCursor getUnconfirmedDebit(CustomerDetails cd, boolean forPartner, Integer divisionId) {
        List<Object> v = new ArrayList<Object>();
        String docScope = scope("d", cd.getCustomerId(), cd.getLocationId(), forPartner, divisionId, "d.CommercialDivisionId", v);
        // The inner select computes the balance so the outer where can filter on it. DocumentNo
        // doubles as _id for the list adapter, and InternalDate is carried only for the ordering.
        // ConfirmedSold is the back-office balance before local payments.
        return query("select * from (select d.DocumentNo as _id, strftime('%d-%m-%Y', d.InternalDate) as InternalDateFormatted, " +
                "d.DueDays, cl.SyntheticName as LocationName, d.TotalValue, " + SOLD_EXPRESSION + " as Sold, " +
                "ifnull(d.Sold, d.TotalValue) as ConfirmedSold, " + OVERDUE_DAYS_EXPRESSION + " as OverdueDays, d.InternalDate " +
                "from Document d left join CustomerLocation cl on cl.ObjectId = d.CustomerLocationId where" + OPEN_INVOICE + docScope +
                ") where Sold" + openInvoiceSoldFilter() + "order by InternalDate", v.toArray());
    }

    /**
     * Allocations of local payments not yet confirmed (synced): DocumentNumber, DocumentDate,
     * PaymentDate, PartPaymentValue, CurrencyCode, InvoiceNumber, InvoiceDate, PaymentValue.
     */
    public static TCursor getUnconfirmedPayments(CustomerDetails cd, boolean forPartner, Integer divisionId) {
        List<Object> v = new ArrayList<Object>();
        String paymentScope = scope("p", cd.getCustomerId(), cd.getLocationId(), forPartner, divisionId, "d.CommercialDivisionId", v);
        // Lists allocations, not payments: a payment split over three invoices gives three rows,
        // and a payment without allocations gives none. The allocation's rowid serves as _id.
        // Payment dates are epoch seconds and are formatted with 'unixepoch', while the invoice
        // date is text.
        return query("select pa.rowid as _id, ifnull(p.PaymentPrefix, '') || ifnull(p.PaymentNo, '') as DocumentNumber, " +
                "strftime('%d-%m-%Y', p.InternalDate, 'unixepoch', 'localtime') as DocumentDate, " +
                "strftime('%d-%m-%Y', p.PaymentDate, 'unixepoch', 'localtime') as PaymentDate, pa.Amount as PartPaymentValue, " +
                "'RON' as CurrencyCode, d.DocumentNo as InvoiceNumber, strftime('%d-%m-%Y', d.InternalDate) as InvoiceDate, " +
                "p.Amount as PaymentValue from PaymentAllocation pa join Payment p on p.ObjectId = pa.PaymentId " +
                "join UnitOfWork u on u.ObjectId = p.ObjectId join Document d on d.ObjectId = pa.DocumentId " +
                "where u.ObjectState" + UNSYNCED + paymentScope + " order by p.PaymentDate", v.toArray());
    }

    /** Sum of a numeric column over the cursor (0 when empty); the cursor is closed. */
    public static double totalValue(TCursor c, String column) {
        // Reads the column by name, so it must be in the select. The cursor is consumed and
        // closed, so it cannot be used afterwards.
        double total = 0d;
        try {
            if (c.moveToFirst()) {
                do {
                    total += c.getDouble(column);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
        return total;
    }

    /** Money collected from the partner (or address) that is not allocated to any invoice. */
    public static double getUnallocatedPaymentAmount(CustomerDetails cd, boolean forPartner) {
        List<Object> v = new ArrayList<Object>();
        String paymentScope = scope("p", cd.getCustomerId(), cd.getLocationId(), forPartner, null, null, v);
        // "where 1 = 1" lets the scope fragment, which starts with " and", be appended unchanged.
        // Every payment counts here, synced or not, cash or bank.
        return doubleFor("select sum(ifnull(p.UnallocatedAmount, 0)) from Payment p where 1 = 1" + paymentScope, v.toArray());
    }

    /** Orders of the location held by SFA under a credit-control warning (ExtOrderStatusId 2), not yet synced. */
    public static int getOrderWarningCounter(String locationId) {
        // Orders count only while they have not left the device; after the sync takes them over,
        // they drop out.
        Integer count = intFor("select count(*) from Orders o join UnitOfWork u on u.ObjectId = o.ObjectId " +
                "where o.CustomerLocationId = ? and o.ExtOrderStatusId = ? and u.ObjectState" + UNSYNCED,
                locationId, Order.ExtOrderStatusId_BlockedBySFA);
        return count == null ? 0 : count;
    }

    // ==========================================================================================
    // 2c. Visits, route points, audits

    /**
     * Starts a salesman visit at the location: a SalesmanVisit row (start moment and position) and its unit of work.
     * The new visit has no reason for no order yet (the route point may hold the one of its previous visit).
     */
    public static void createNewSalesmanVisit(RoutePoint rp, String locationId, String customerId) {
        // The reason is cleared on the caller's RoutePoint object itself, so the new visit starts
        // without one.
        rp.setNoOrderAddedReason(null);
        SQLiteDatabase db = db();
        String objectId = UUID.randomUUID().toString();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("ObjectId", objectId);
            cv.put("CustomerLocationId", locationId);
            // The start moment is taken from the route point when it has one, otherwise now.
            // EndMoment NULL marks the visit as open, which is what getOpenSalesmanVisitId looks
            // for.
            cv.put("StartMoment", rp.getVisitStartDate() != null ? dbDateTime(rp.getVisitStartDate()) : now());
            cv.putNull("EndMoment");
            // Without a location fix, the start coordinates stay NULL.
            if (rp.getLocation() != null) {
                cv.put("StartLatitude", rp.getLocation().getLatitude());
                cv.put("StartLongitude", rp.getLocation().getLongitude());
            }
            // RoutePointId is stored as text; a location on no route carries the negative id that
            // getDailyRoutesDatesCursor gave it.
            cv.put("RoutePointId", String.valueOf(rp.getId()));
            db.insertOrThrow("SalesmanVisit", null, cv);
            // The visit row and its "SV" unit of work are written in the same transaction.
            insertUnitOfWork(db, objectId, "SV", customerId);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Stores the visit start and end of the route point (RoutePointExtension, epoch seconds). */
    public static void setRoutePointWithVisitDates(RoutePoint rp) {
        SQLiteDatabase db = db();
        ContentValues cv = new ContentValues();
        // Dates go through Utils.convertDateToLong into epoch seconds, matching what
        // getDailyRoutesDatesCursor reads back from VisitStartTime and VisitEndTime.
        putOrNull(cv, "VisitStartTime", Utils.convertDateToLong(rp.getVisitStartDate()));
        putOrNull(cv, "VisitEndTime", Utils.convertDateToLong(rp.getVisitEndDate()));
        String[] key = args(rp.getId());
        // The update runs first, and a row is inserted when the point has no extension yet. For a
        // point on no route (negative id), the RoutePoint lookup finds nothing and Date is stored
        // as NULL.
        if (db.update("RoutePointExtension", cv, "RoutePointId = ?", key) == 0) {
            cv.put("RoutePointId", rp.getId());
            putOrNull(cv, "Date", intFor("select Date from RoutePoint where RoutePointId = ?", rp.getId()));
            db.insertOrThrow("RoutePointExtension", null, cv);
        }
    }

    private static String lastVisitId(String locationId) {
        // Takes the latest visit by StartMoment; rowid breaks ties between visits started at the
        // same moment, so the last one inserted wins.
        return stringFor("select ObjectId from SalesmanVisit where CustomerLocationId = ? order by StartMoment desc, rowid desc limit 1",
                locationId);
    }

    /** Ends the location's latest visit: end moment, reason for no order, and state "None" so it is synced again. */
    public static void updateSalesman(RoutePoint rp) {
        String visitId = lastVisitId(rp.getLocationId());
        // With no visit at the location, nothing is written.
        if (visitId == null)
            return;
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            // The end moment comes from the route point, or is now when it has none. The state
            // goes back to "None" with the message cleared, so the finished visit is sent again
            // even when its start was already synced.
            cv.put("EndMoment", rp.getVisitEndDate() != null ? dbDateTime(rp.getVisitEndDate()) : now());
            putOrNull(cv, "ReasonUnstartedVisit", rp.getNoOrderAddedReason());
            db.update("SalesmanVisit", cv, "ObjectId = ?", new String[] { visitId });
            setUnitOfWorkState(db, visitId, "None", null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Stores where the location's latest visit ended. */
    public static void setLocationForEndVisited(RoutePoint rp) {
        String visitId = lastVisitId(rp.getLocationId());
        // Both a visit and a location fix are needed, otherwise nothing changes. The coordinates
        // go to the latest visit, open or not.
        if (visitId == null || rp.getLocation() == null)
            return;
        ContentValues cv = new ContentValues();
        cv.put("EndLatitude", rp.getLocation().getLatitude());
        cv.put("EndLongitude", rp.getLocation().getLongitude());
        db().update("SalesmanVisit", cv, "ObjectId = ?", new String[] { visitId });
    }

    /** Stores new coordinates for the location. */
    public static void updateRoutePointCoordinates(double lat, double lng, String locationId) {
        // Writes CustomerLocation directly and leaves its unit-of-work state unchanged, so this
        // alone does not mark the location for sync.
        if (locationId == null)
            return;
        ContentValues cv = new ContentValues();
        cv.put("Latitude", lat);
        cv.put("Longitude", lng);
        db().update("CustomerLocation", cv, "ObjectId = ?", new String[] { locationId });
    }

    /** ObjectId of the location's visit that has no end yet; null when none is open. */
    public static String getOpenSalesmanVisitId(String locationId) {
        // Open means EndMoment is NULL; when several visits are open, the latest one is returned.
        return stringFor("select ObjectId from SalesmanVisit where CustomerLocationId = ? and EndMoment is null " +
                "order by StartMoment desc, rowid desc limit 1", locationId);
    }

    private static String windowStart(Date start) {
        // A missing start opens the window at the very beginning: "0000-00-00" sorts before any
        // stored date text in the between comparisons.
        return start == null ? "0000-00-00" : dbDateTime(start);
    }

    private static String windowEnd(Date end) {
        // A missing end means up to now.
        return end == null ? now() : dbDateTime(end);
    }

    /**
     * Whether orders were taken at the location between start and end. With onlyUnsynced, whether
     * any order or document of that window is still waiting to be synced.
     */
    public static boolean checkIfVisitEndedWitoutAnyOrders(String locationId, Date start, Date end, boolean onlyUnsynced) {
        String from = windowStart(start);
        String to = windowEnd(end);
        // Checks orders (IsNotOrder rows included) and documents, but only in state exactly
        // "None"; Rejected and other states do not count here, unlike with UNSYNCED. The bind
        // order is location, start, end, then the same three again.
        if (onlyUnsynced) {
            return exists("select 1 from Orders o join UnitOfWork u on u.ObjectId = o.ObjectId where o.CustomerLocationId = ? " +
                    "and o.InternalDate between ? and ? and u.ObjectState = 'None' " +
                    "union all select 1 from Document d join UnitOfWork u on u.ObjectId = d.ObjectId where d.CustomerLocationId = ? " +
                    "and d.InternalDate between ? and ? and u.ObjectState = 'None' limit 1",
                    locationId, from, to, locationId, from, to);
        }
        // Otherwise only real orders count, synced or not; both window bounds are inclusive.
        return exists("select 1 from Orders o where o.CustomerLocationId = ? and ifnull(o.IsNotOrder, 0) = 0 " +
                "and o.InternalDate between ? and ? limit 1", locationId, from, to);
    }

    /** Whether invoices, fiscal notes or delivery notes were issued at the location between start and end. */
    public static boolean checkIfVisitEndedJustWithInvoice(String locationId, Date start, Date end) {
        // Any document type counts, except cancelled documents.
        return exists("select 1 from Document d where d.CustomerLocationId = ? and d.InternalDate between ? and ? " +
                "and ifnull(d.DocumentStateId, 0) <> " + DOCUMENT_STATE_CANCELLED + " limit 1",
                locationId, windowStart(start), windowEnd(end));
    }

    /** The visit currently open on this device, or null. */
    public static RoutePoint visitStartedGet() {
        return visitStarted;
    }

    /** Remembers (null: forgets) the open visit, in memory and in the preferences, so it survives a restart. */
    public static void visitStartedSet(RoutePoint rp) {
        // The field is set before the preferences, so visitStartedGet sees the new value at once,
        // while apply() writes the preferences in the background.
        visitStarted = rp;
        SharedPreferences.Editor editor = SFA.get().getPreferences().edit();
        if (rp == null) {
            editor.remove(PREF_VISIT_STARTED);
        } else {
            // The RoutePoint is flattened by its own Parcelable writer and stored as Base64 text,
            // since preferences hold only strings; the parcel is recycled in every case.
            Parcel parcel = Parcel.obtain();
            try {
                rp.writeToParcel(parcel, 0);
                editor.putString(PREF_VISIT_STARTED, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP));
            } finally {
                parcel.recycle();
            }
        }
        editor.apply();
    }

    /** Restores the open visit saved by visitStartedSet. */
    public static void visitStartedReadFromPrefs() {
        String saved = SFA.get().getPreferences().getString(PREF_VISIT_STARTED, null);
        // The field is cleared first, so when nothing is saved, or the saved bytes cannot be read,
        // the open visit ends up null rather than the old value.
        visitStarted = null;
        if (saved == null)
            return;
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = Base64.decode(saved, Base64.NO_WRAP);
            parcel.unmarshall(bytes, 0, bytes.length);
            // The position is rewound because unmarshall leaves it at the end of the data, and
            // createFromParcel reads from the current position.
            parcel.setDataPosition(0);
            visitStarted = RoutePoint.CREATOR.createFromParcel(parcel);
        } catch (RuntimeException e) {
            // A read error is reported silently, and the app continues without an open visit.
            Utils.handleSilentException(e);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The route days with their points, in date and priority order, each point carrying its
     * customer (for the credit line) and its visit start/end; locations on no route come last, under
     * the "Clienti fara rute" day, with -rowid of the location as their point id. The day target is
     * from SalesTargetDaily and the realised value adds the local orders not yet synced.
     * filter: an extra raw condition on the route points, or null for all.
     */
    public static ArrayList<Route> getDailyRoutesDatesCursor(String filter) {
        ArrayList<Route> routes = new ArrayList<Route>();
        // Reuses the customer select by splicing extra columns in front of "from CustomerLocation
        // cl ". That text must stay exactly as written in CUSTOMER_LOCATION_SELECT, or the replace
        // finds nothing. The %s left in it is filled with the route columns by String.format, so
        // these fragments may hold no other '%'.
        String select = CUSTOMER_LOCATION_SELECT.replace("from CustomerLocation cl ",
                ", cl.Street, cl.City, cl.LocalNumber, cl.Latitude, cl.Longitude, site.Name as SiteName, " +
                "rpe.VisitStartTime, rpe.VisitEndTime, %s from CustomerLocation cl ");
        // The delivery site shown is the active one with the lowest OrderNo for the location's
        // back-office address, the same choice as getPartnerAddressWorkingSiteId.
        String joins = "left join PartnerAddressXDeliverySite pxs on pxs.PartnerAddressId = uowcl.CharismaId and ifnull(pxs.Active, 1) = 1 " +
                "and pxs.OrderNo = (select min(OrderNo) from PartnerAddressXDeliverySite where PartnerAddressId = uowcl.CharismaId and ifnull(Active, 1) = 1) " +
                "left join Site site on site.SiteId = pxs.SiteId ";
        // Routed rows: active route points in day, priority and customer-name order, narrowed by
        // the caller's raw filter.
        String routed = String.format(select, "rp.RoutePointId, rp.Date as RouteDate, rp.Priority, rp.ItemGroupId") +
                "join RoutePoint rp on rp.CustomerLocationId = cl.ObjectId " + joins +
                "left join RoutePointExtension rpe on rpe.RoutePointId = rp.RoutePointId " +
                "where ifnull(rp.Active, 1) = 1" + (TextUtils.isEmpty(filter) ? "" : " and (" + filter + ")") +
                " order by rp.Date, rp.Priority, c.Name";
        // Locations with no active route point get RoutePointId -rowid. Their negative ids are
        // what setRoutePointWithVisitDates stores extension rows under, so the rpe join finds
        // their visit times again.
        String unrouted = String.format(select, "-cl.rowid as RoutePointId, null as RouteDate, 0 as Priority, 0 as ItemGroupId") +
                joins + "left join RoutePointExtension rpe on rpe.RoutePointId = -cl.rowid " +
                "where not exists (select 1 from RoutePoint r where r.CustomerLocationId = cl.ObjectId and ifnull(r.Active, 1) = 1) " +
                "order by c.Name, cl.SyntheticName";
        Route current = null;
        // Routed rows come first and unrouted rows after. current carries over between the two
        // passes, so a change of day is detected across them too; an empty pass adds nothing.
        for (String sql : new String[] { routed, unrouted }) {
            TCursor c = query(sql);
            try {
                if (!c.moveToFirst())
                    continue;
                CustomerCursorHelper h = CustomerCursorHelper.get(c);
                do {
                    // A new Route starts whenever the day differs from the previous row's. Rows
                    // already come sorted by date, so each day forms one group, and the unrouted
                    // rows, which all have no date, form one more.
                    Long routeDate = c.getLongNull("RouteDate");
                    Date day = routeDate == null ? null : Utils.getDateFromTime(Utils.convertLongToDate(routeDate));
                    if (current == null || !Utils.equals(current.routeDate, day)) {
                        current = new Route(day);
                        current.target = java.math.BigDecimal.ZERO;
                        current.actual = java.math.BigDecimal.ZERO;
                        routes.add(current);
                    }
                    Customer customer = readCustomer(c, h);
                    RoutePoint rp = new RoutePoint(c.getIntWithNullCheck("RoutePointId"));
                    rp.setCustomer(customer);
                    rp.setCustomerId(customer.getCustomerId());
                    rp.setCustomerName(customer.getCustomerName());
                    rp.setLocationId(customer.getLocationId());
                    rp.setLocationName(customer.getLocationName());
                    rp.setSiteName(c.getString("SiteName"));
                    rp.setStreet(c.getString("Street"));
                    rp.setCity(c.getString("City"));
                    rp.setLocalNumber(c.getString("LocalNumber"));
                    Double lat = c.getDoubleNull("Latitude");
                    Double lng = c.getDoubleNull("Longitude");
                    // Coordinates are set only when both are stored.
                    if (lat != null && lng != null)
                        rp.setLatLong(lat, lng);
                    rp.setPriority(c.getIntWithNullCheck("Priority"));
                    rp.setItemGroupId(c.getIntWithNullCheck("ItemGroupId"));
                    // points on no route count as visits of today (RoutePoint.getRouteDate formats it)
                    rp.setRouteDate(day != null ? day : Utils.getDateFromTime(new Date()));
                    Long start = c.getLongNull("VisitStartTime");
                    Long end = c.getLongNull("VisitEndTime");
                    rp.setVisitStartDate(Utils.convertLongToDate(start));
                    rp.setVisitEndDate(Utils.convertLongToDate(end));
                    current.routes.add(rp);
                } while (c.moveToNext());
            } finally {
                c.close();
            }
        }
        // Targets are filled after every group exists; the group with no date keeps zero.
        for (Route route : routes) {
            if (route.routeDate == null)
                continue;
            String day = dbDay(route.routeDate);
            // The target is the day's sum in SalesTargetDaily. The realised value adds, to the
            // back-office Actual, the orders still in state "None" that are delivered that day:
            // Actual 800 plus pending orders of 100 and 50 gives 950.
            route.target = java.math.BigDecimal.valueOf(doubleFor("select sum(ifnull(Target, 0)) from SalesTargetDaily where date(Date) = date(?)", day));
            route.actual = java.math.BigDecimal.valueOf(doubleFor("select sum(ifnull(Actual, 0)) from SalesTargetDaily where date(Date) = date(?)", day)
                    + doubleFor("select sum(ifnull(o.TotalValue, 0)) from Orders o join UnitOfWork u on u.ObjectId = o.ObjectId " +
                    "where date(o.DeliveryDate) = date(?) and u.ObjectState = 'None'", day));
        }
        return routes;
    }

    /** Surveys of the location (Query.getAuditQuery). */
    public static TCursor getAuditCursor(String locationId, String restrictions, String salesmanVisitId) {
        // Query.getAuditQuery builds and runs the select; the caller closes the cursor.
        return new TCursor(Query.getAuditQuery(locationId, restrictions, salesmanVisitId));
    }

    /** Subjects (questions) of a survey type. */
    public static TCursor getAuditChilds(int surveyTypeId, String locationId) {
        // Subjects come in their configured order, with the id as tie-break. ChildId is the
        // subject id that the answer methods take.
        return query("select MarketingInfoSubjectId as ChildId, InfoDesc, AnswerType, AnswerDataType, AllowOtherAnswer, AllowsPhoto, " +
                "Mandatory, MandatoryPhoto, SingularAnswer from MarketingInfoSubject where MarketingInfoSurveyTypeId = ? " +
                "order by SortOrder, MarketingInfoSubjectId", surveyTypeId);
    }

    /** Possible answers of a subject, Selected = 1 for those chosen in the survey. */
    public static TCursor getSpinnerAnswers(int subjectId, String surveyId, String locationId) {
        // The survey id is bound first, for the Selected subquery, then the subject id. A null
        // survey binds "", so no answer matches and every option comes back unselected.
        return query("select a.MarketingInfoSubjectAnswerId, a.Value, " +
                "exists(select 1 from MarketingInfoSurveyAnswer sa where sa.MarketingInfoSurveyId = ? and sa.MarketingInfoSubjectId = a.MarketingInfoSubjectId " +
                "and sa.MarketingInfoSubjectAnswerId = a.MarketingInfoSubjectAnswerId) as Selected " +
                "from MarketingInfoSubjectAnswer a where a.MarketingInfoSubjectId = ? order by a.MarketingInfoSubjectAnswerId",
                surveyId == null ? "" : surveyId, subjectId);
    }

    private static String surveyAnswer(String column, int subjectId, String surveyId) {
        if (surveyId == null)
            return null;
        // column is one of the three answer columns named by the callers. The first non-NULL
        // answer of that type is returned, or null when there is none.
        return stringFor("select " + column + " from MarketingInfoSurveyAnswer where MarketingInfoSurveyId = ? and MarketingInfoSubjectId = ? " +
                "and " + column + " is not null limit 1", surveyId, subjectId);
    }

    public static String getSurveySubjectAnswerString(int subjectId, String surveyId, String locationId) {
        return surveyAnswer("StringAnswer", subjectId, surveyId);
    }

    public static String getSurveySubjectAnswerNumeric(int subjectId, String surveyId, String locationId) {
        return surveyAnswer("FloatAnswer", subjectId, surveyId);
    }

    public static String getSurveySubjectAnswerDate(int subjectId, String surveyId, String locationId) {
        return surveyAnswer("DateAnswer", subjectId, surveyId);
    }

    /** Whether a questionnaire of the type was filled at the location during the open visit. */
    public static boolean questionnaireExists(String locationId, int surveyTypeId) {
        // Scoped to the open visit: questionnaires from earlier visits do not count, and with no
        // open visit the answer is false.
        String visitId = getOpenSalesmanVisitId(locationId);
        if (visitId == null)
            return false;
        return exists("select 1 from MarketingInfoSurvey where CustomerLocationId = ? and MarketingInfoSurveyTypeId = ? and SalesmanVisitId = ?",
                locationId, surveyTypeId, visitId);
    }

    /**
     * Survey types assigned to the location's back-office address that are not optional; an
     * IsOptional of NULL, 0 or "false" in any case means mandatory. Takes one bind value, the
     * location id, which is resolved to the address through UnitOfWork.CharismaId.
     */
    private static final String MANDATORY_SURVEYS =
            "from PartnerAddressXMarketingSurveyType px join MarketingInfoSurveyType t on t.MarketingInfoSurveyTypeId = px.MarketingInfoSurveyTypeId " +
            "where px.PartnerAddressId = (select CharismaId from UnitOfWork where ObjectId = ?) and lower(ifnull(t.IsOptional, 0)) in ('0', 'false')";

    /** Whether a mandatory survey is assigned to the location's partner address. */
    public static boolean auditPresents(String locationId) {
        return exists("select 1 " + MANDATORY_SURVEYS, locationId);
    }

    /** Whether every mandatory survey of the location was filled during the open visit. */
    public static boolean isAuditCompleted(String locationId) {
        String visitId = getOpenSalesmanVisitId(locationId);
        // Without an open visit, or with no mandatory survey at all, the audit counts as not
        // completed.
        if (visitId == null || !auditPresents(locationId))
            return false;
        // Completed means no mandatory type is left without a questionnaire in this visit. Bound
        // values: the location for the assignment, then the location and visit for the
        // questionnaire lookup.
        return !exists("select 1 " + MANDATORY_SURVEYS + " and not exists (select 1 from MarketingInfoSurvey s " +
                "where s.CustomerLocationId = ? and s.MarketingInfoSurveyTypeId = px.MarketingInfoSurveyTypeId and s.SalesmanVisitId = ?)",
                locationId, locationId, visitId);
    }

    /** Deletes the questionnaires of the open visit that were not synced yet, with their answers. */
    public static void deleteSurvey(String locationId) {
        String visitId = getOpenSalesmanVisitId(locationId);
        if (visitId == null)
            return;
        SQLiteDatabase db = db();
        List<String> surveyIds = new ArrayList<String>();
        // Only questionnaires of the open visit whose unit of work is "None" or missing are
        // removed; synced ones stay. The ids are collected and the cursor closed before any
        // delete.
        Cursor c = db.rawQuery("select s.MarketingInfoSurveyId from MarketingInfoSurvey s left join UnitOfWork u on u.ObjectId = s.MarketingInfoSurveyId " +
                "where s.CustomerLocationId = ? and s.SalesmanVisitId = ? and ifnull(u.ObjectState, 'None') = 'None'",
                new String[] { locationId, visitId });
        try {
            while (c.moveToNext())
                surveyIds.add(c.getString(0));
        } finally {
            c.close();
        }
        // Answers, unit of work and survey row of every questionnaire go in one transaction.
        db.beginTransaction();
        try {
            for (String surveyId : surveyIds) {
                String[] a = new String[] { surveyId };
                db.delete("MarketingInfoSurveyAnswer", "MarketingInfoSurveyId = ?", a);
                db.delete("UnitOfWork", "ObjectId = ?", a);
                db.delete("MarketingInfoSurvey", "MarketingInfoSurveyId = ?", a);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static TCursor getQuestionnaireToExport(String surveyId) {
        // OrderNo is the latest order at the location since the survey's visit started; with no
        // visit row, the empty lower bound lets every order qualify.
        return query("select s.MarketingInfoSurveyId, s.MarketingInfoSurveyTypeId, s.MarketingInfoSurveyName, s.CustomerId, " +
                "s.CustomerLocationId, s.SalesmanVisitId, uowcl.CharismaId as BackOfficeCustomerLocationId, " +
                "(select o.OrderNo from Orders o where o.CustomerLocationId = s.CustomerLocationId and o.InternalDate >= " +
                "ifnull((select sv.StartMoment from SalesmanVisit sv where sv.ObjectId = s.SalesmanVisitId), '') " +
                "order by o.InternalDate desc limit 1) as OrderNo " +
                "from MarketingInfoSurvey s left join UnitOfWork uowcl on uowcl.ObjectId = s.CustomerLocationId " +
                "where s.MarketingInfoSurveyId = ?", surveyId);
    }

    public static TCursor getRawQuestionnaireDetails(String surveyId) {
        return query("select MarketingInfoSurveyId, MarketingInfoSurveyAnswerId, MarketingInfoSubjectId, MarketingInfoSubjectAnswerId, " +
                "StringAnswer, FloatAnswer, DateAnswer from MarketingInfoSurveyAnswer where MarketingInfoSurveyId = ?", surveyId);
    }

    public static TCursor queryGetPhotosToExport(String surveyId, int subjectId) {
        return query("select PhotoName, PhotoDate, MarketingInfoSurveyTypeId, MarketingInfoSubjectId, CustomerLocationId " +
                "from MarketingInfoPhotoAnswer where MarketingInfoSurveyId = ? and MarketingInfoSubjectId = ?", surveyId, subjectId);
    }

    public static TCursor getSalesmanVisitToExport(String visitId) {
        // EndMoment comes out as '' for a visit that is still open.
        return query("select sv.ObjectId, sv.CustomerLocationId, uowcl.CharismaId as CharismaCustomerLocationId, sv.StartMoment, " +
                "ifnull(sv.EndMoment, '') as EndMoment, sv.StartLatitude, sv.StartLongitude, sv.EndLatitude, sv.EndLongitude, " +
                "sv.ReasonUnstartedVisit, sv.Notes from SalesmanVisit sv left join UnitOfWork uowcl on uowcl.ObjectId = sv.CustomerLocationId " +
                "where sv.ObjectId = ?", visitId);
    }

    // ==========================================================================================
    // 2d. Orders, invoices, fiscal notes, internal delivery notes, printing

    private static final String ORDER_SELECT =
            "select Orders.ObjectId, Orders.CustomerId, Orders.CustomerLocationId, Orders.OrderNo, Orders.InternalDate, Orders.DeliveryDate, " +
            "Orders.DeliveryDocumentTypeId, Orders.DueDays, Orders.PaymentTypeId, Orders.Amount, Orders.TotalValue, Orders.Discount, " +
            "Orders.Comments, Orders.ExtOrderStatusId, Orders.IsNotOrder, Orders.DetailsSynced, Orders.SyncErrorReason, Orders.Status, " +
            "Customer.Name as CustomerName, CustomerLocation.SyntheticName as LocationName, " +
            "u.ObjectState, u.Message, u.IsOnline, u.CharismaId, u.CharismaSiteId " +
            "from Orders left join Customer on Customer.ObjectId = Orders.CustomerId " +
            "left join CustomerLocation on CustomerLocation.ObjectId = Orders.CustomerLocationId " +
            "left join UnitOfWork u on u.ObjectId = Orders.ObjectId ";

    /**
     * Maps a row of ORDER_SELECT. That select left-joins customer, location and unit of work, so
     * an order whose customer or location was removed still loads, with empty names. Numeric
     * fields read NULL as 0.
     */
    private static Order readOrder(Cursor c) {
        Order order = new Order();
        order.setObjectId(getText(c, "ObjectId"));
        order.setCustomerId(getText(c, "CustomerId"));
        order.setLocationId(getText(c, "CustomerLocationId"));
        String customerName = getText(c, "CustomerName");
        String locationName = getText(c, "LocationName");
        order.setCustomerName(customerName == null ? "" : customerName);
        order.setLocationName(locationName == null ? "" : locationName);
        order.setOrderNumber(getText(c, "OrderNo"));
        order.setOrderInternalDate(parseDbDate(getText(c, "InternalDate")));
        order.setOrderDeliveryDate(parseDbDate(getText(c, "DeliveryDate")));
        Integer deliveryDocumentTypeId = getInteger(c, "DeliveryDocumentTypeId");
        order.setDeliveryDocumentTypeId(deliveryDocumentTypeId == null ? 0 : deliveryDocumentTypeId);
        order.setDueDays((int) getNumber(c, "DueDays"));
        order.setOrderPaymentId((int) getNumber(c, "PaymentTypeId"));
        order.setOrderValue(getNumber(c, "Amount"));
        order.setOrderTotalValue(getNumber(c, "TotalValue"));
        order.setGeneralDiscount(getNumber(c, "Discount"));
        order.setComments(getText(c, "Comments"));
        order.setExtOrderStatusId((int) getNumber(c, "ExtOrderStatusId"));
        order.setIsNotOrder(getFlag(c, "IsNotOrder"));
        // A NULL DetailsSynced counts as synced; only a stored 0 or "false" marks the lines as
        // missing.
        order.setDetailsSynced(c.isNull(c.getColumnIndexOrThrow("DetailsSynced")) || getFlag(c, "DetailsSynced"));
        order.setSyncErrorReason(getText(c, "SyncErrorReason"));
        order.setOrderStatus(getText(c, "Status"));
        String state = getText(c, "ObjectState");
        // Sync holds the raw ObjectState, or "" when the order has no unit of work.
        order.setSync(state == null ? "" : state);
        order.setSyncMessage(getText(c, "Message"));
        order.setIsOnline(getFlag(c, "IsOnline"));
        // The back-office ids go onto the order's own UnitOfWork object, which getOrderById then
        // loads in full.
        order.getUnitOfWork().setCharismaId(getInteger(c, "CharismaId"));
        order.getUnitOfWork().setCharismaSiteId(getInteger(c, "CharismaSiteId"));
        return order;
    }

    /**
     * Loads the Orders header and its unit of work. Null when the order does not exist. The
     * details are loaded by fillOrderDetails.
     */
    public static Order getOrderById(String objectId, boolean isNonOrderDocument) {
        Order order = null;
        Cursor c = db().rawQuery(ORDER_SELECT + "where Orders.ObjectId = ?", new String[] { objectId });
        try {
            if (c.moveToFirst())
                order = readOrder(c);
        } finally {
            c.close();
        }
        if (order != null) {
            // The unit of work is loaded through its DbManager so the order carries the complete
            // row, and resetState is then called on it, as getOrderDetailMaterials does for each
            // material.
            Map<String, Object> keys = new HashMap<String, Object>();
            keys.put("ObjectId", objectId);
            DbManager<UnitOfWork> manager = DbManagerRegistry.get(UnitOfWork.class);
            manager.load(db(), order.getUnitOfWork(), keys);
            order.getUnitOfWork().resetState();
        }
        return order;
    }

    /**
     * Item and unit columns that ItemCursorHelper expects, shared by order lines and document
     * lines. The text ends with ", " so the caller's own columns follow directly.
     */
    private static final String DETAIL_ITEM_COLUMNS =
            "i.ItemId, i.Name as ItemName, i.Code as ItemCode, i.AlternateCatalogCode, i.SearchCode, i.ItemCategoryId as CategoryId, " +
            "ifnull(i.IsInteger, 0) as ItemIsInteger, i.CommercialDivisionId, i.HierarchyNodes, i.BBD, i.MaxDiscount, i.SearchItemTypeText, " +
            "ifnull(i.ItemSOOnly, 0) as ItemSOOnly, ifnull(i.IsStockable, 0) as IsStockable, " +
            "mu.MeasuringUnitId as UMId, mu.Code as UMCode, mu.Name as UMName, ";

    /**
     * Item holds one row per item and unit. The join takes the row in the line's unit, or, when
     * the item has none in that unit, its row with the lowest unit id, so each line joins at most
     * one item row. %1$s is the line table's alias, filled by String.format.
     */
    private static final String DETAIL_ITEM_JOINS =
            "left join Item i on i.ItemId = %1$s.ItemId and i.MeasuringUnitId = ifnull((select MeasuringUnitId from Item " +
            "where ItemId = %1$s.ItemId and MeasuringUnitId = %1$s.MeasuringUnitId), (select min(MeasuringUnitId) from Item where ItemId = %1$s.ItemId)) " +
            "left join MeasuringUnit mu on mu.MeasuringUnitId = %1$s.MeasuringUnitId ";

    /** Loads the order's lines, with their special-offer links and materials, into order.getOrderDetails(). */
    public static void fillOrderDetails(Order order, boolean isFiscalNote) {
        if (order == null)
            return;
        // Lines come in OrderDetailId order, each with its item; a line whose item is missing
        // still loads, with NULL item columns.
        TCursor c = query("select od.OrderDetailId, " + DETAIL_ITEM_COLUMNS +
                "od.PriceListId, od.PriceListSiteId, od.UmChosen, od.Price as ListPrice, od.PriceWithVAT as ListPriceWithVAT, " +
                "od.OrderPrice, od.OrderPriceWithVAT, od.VATPercent, od.VATId, od.Qty, od.QttyOrdered, od.Discount as ItemDiscount, " +
                "od.TotalDiscount, od.SpecialOfferId, od.SpecialOfferDetailId, od.SODGroupConditionId, od.SODConditionValueId, " +
                "od.MultiplyFactor, od.SpOfferCode, od.CharismaId, od.ParentDetailId " +
                "from OrderDetail od " + String.format(DETAIL_ITEM_JOINS, "od") +
                "where od.ObjectId = ? order by od.OrderDetailId", order.getObjectId());
        try {
            if (c.moveToFirst()) {
                // Helper indexes are computed once, on the first row.
                ItemCursorHelper helper = ItemCursorHelper.get(c.getCursor());
                do {
                    Item item = getItem(c, helper, false);
                    Integer orderDetailId = c.getIntNull("OrderDetailId");
                    item.setOrderDetailId(orderDetailId);
                    item.setQuantity(c.getDouble("Qty"));
                    item.setQttyOrdered(c.getDoubleNull("QttyOrdered"));
                    item.setDiscount(c.getDouble("ItemDiscount"));
                    item.setTotalDiscount(c.getDouble("TotalDiscount"));
                    item.setSpecialOfferId(c.getIntNull("SpecialOfferId"));
                    item.setSodGroupConditionId(c.getIntNull("SODGroupConditionId"));
                    item.setSoConditionValueId(c.getIntNull("SODConditionValueId"));
                    item.setMultiplyFactor(c.getIntWithNullCheck("MultiplyFactor"));
                    item.setOfferCode(c.getString("SpOfferCode"));
                    item.setCharismaId(c.getIntNull("CharismaId"));
                    item.setParentDetailId(c.getIntNull("ParentDetailId"));
                    // An item counts as in a special offer exactly when its line has a
                    // SpecialOfferId.
                    item.setInSpecialOffer(c.getIntNull("SpecialOfferId") != null);
                    // Offer links and materials cost one query each per line; a line without an id
                    // skips both.
                    if (orderDetailId != null) {
                        item.setSpecialOfferList(getOrderDetailSpecialOffers(orderDetailId));
                        item.setMaterials(getOrderDetailMaterials(orderDetailId));
                    }
                    order.getOrderDetails().add(item);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
    }

    private static ArrayList<OrderDetailXSpecialOfferDetail> getOrderDetailSpecialOffers(int orderDetailId) {
        ArrayList<OrderDetailXSpecialOfferDetail> list = new ArrayList<OrderDetailXSpecialOfferDetail>();
        TCursor c = query("select * from OrderDetailXSpecialOfferDetail where OrderDetailId = ?", orderDetailId);
        try {
            while (c.moveToNext()) {
                OrderDetailXSpecialOfferDetail so = new OrderDetailXSpecialOfferDetail();
                // select * is read with a column check for each optional field, so a table without
                // one of these columns loads with that field null instead of failing.
                so.setOrderDetailXSpecialOfferDetailId(c.getColumnIndex("OrderDetailXSpecialOfferDetailId") == -1 ? null
                        : c.getIntNull("OrderDetailXSpecialOfferDetailId"));
                so.setOrderDetailId(orderDetailId);
                so.setSpecialOfferId(c.getIntNull("SpecialOfferId"));
                so.setSpecialOfferDetailId(c.getIntNull("SpecialOfferDetailId"));
                so.setDiscountType(c.getIntNull("DiscountType"));
                so.setDiscountPercent(c.getDouble("DiscountPercent"));
                so.setDiscountValue(c.getDouble("DiscountValue"));
                so.setSOConditionId(c.getColumnIndex("SOConditionId") == -1 ? null : c.getIntNull("SOConditionId"));
                so.setSOConditionValueId(c.getColumnIndex("SOConditionValueId") == -1 ? null : c.getIntNull("SOConditionValueId"));
                so.setSODConditionValueId(c.getColumnIndex("SODConditionValueId") == -1 ? null : c.getIntNull("SODConditionValueId"));
                so.setItemId(c.getColumnIndex("ItemId") == -1 ? null : c.getIntNull("ItemId"));
                list.add(so);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static ArrayList<OrderDetailXMaterial> getOrderDetailMaterials(int orderDetailId) {
        // Materials load through the generic DbManager, keyed by OrderDetailId passed as text, and
        // are copied into a plain list after resetState on each.
        Map<String, Object> keys = new HashMap<String, Object>();
        keys.put("OrderDetailId", String.valueOf(orderDetailId));
        DbManager<OrderDetailXMaterial> manager = DbManagerRegistry.get(OrderDetailXMaterial.class);
        _EntityList<OrderDetailXMaterial> list = manager.newCollection();
        manager.load(db(), list, keys);
        ArrayList<OrderDetailXMaterial> result = new ArrayList<OrderDetailXMaterial>();
        for (OrderDetailXMaterial m : list) {
            m.resetState();
            result.add(m);
        }
        return result;
    }

    /**
     * Orders (not the order rows behind invoices and notes) of a location, or of every location
     * when locationId is null; sortBy and ascDesc are the list's own "order by" fragments.
     */
    public static List<Order> getOrders(String locationId, String sortBy, String ascDesc) {
        List<Order> orders = new ArrayList<Order>();
        // sortBy and ascDesc are pasted into the SQL as given. The location is the only bound
        // value, and without it rawQuery gets no arguments.
        String sql = ORDER_SELECT + "where ifnull(Orders.IsNotOrder, 0) = 0" + (locationId != null ? " and Orders.CustomerLocationId = ?" : "") +
                " order by " + sortBy + " " + ascDesc;
        Cursor c = db().rawQuery(sql, locationId != null ? new String[] { locationId } : null);
        try {
            while (c.moveToNext())
                orders.add(readOrder(c));
        } finally {
            c.close();
        }
        return orders;
    }

    /** ObjectState of the order's unit of work ("Posted" = synced), "" when none. */
    public static String getIfOrderState(String orderId) {
        String state = stringFor("select ObjectState from UnitOfWork where ObjectId = ?", orderId);
        return state == null ? "" : state;
    }

    /** Deletes an order with its lines, their special-offer links and materials, and its unit of work. */
    public static void deleteOrder(String orderId) {
        SQLiteDatabase db = db();
        String[] a = new String[] { orderId };
        db.beginTransaction();
        try {
            // The link tables go first because their filters select OrderDetailId from
            // OrderDetail; once the lines are deleted, those subqueries would match nothing. All
            // five deletes share one transaction.
            db.execSQL("delete from OrderDetailXSpecialOfferDetail where OrderDetailId in (select OrderDetailId from OrderDetail where ObjectId = ?)", a);
            db.execSQL("delete from OrderDetailXMaterial where OrderDetailId in (select OrderDetailId from OrderDetail where ObjectId = ?)", a);
            db.delete("OrderDetail", "ObjectId = ?", a);
            db.delete("Orders", "ObjectId = ?", a);
            db.delete("UnitOfWork", "ObjectId = ?", a);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Shared select for invoices, fiscal notes and internal delivery notes. HasPayment is true
     * when any allocation points at the document. A delivery note's destination is found by
     * matching DeliveryNote.DestinationAddressId, a back-office address id, against the CharismaId
     * of a "CL" unit of work; the destination's customer then supplies DestinationPartnerId.
     */
    private static final String DOCUMENT_SELECT =
            "select Document.ObjectId, Document.DocumentType, Document.DocumentNo, Document.DocumentPrefix, Document.InternalDate, " +
            "Document.OverdueDate, ifnull(Document.PrintCount, 0) as PrintCount, ifnull(Document.TotalValue, 0) as TotalValue, " +
            "Document.CustomerId, Document.CustomerLocationId, ifnull(Document.DueDays, 0) as DueDays, Document.OrderId, " +
            "ifnull(Document.PaymentTypeId, 0) as PaymentTypeId, ifnull(Document.DocumentStateId, 0) as DocumentStateId, " +
            "ifnull(Document.UseMaterials, 0) as UseMaterials, Document.DelegateName, Document.DelegatePIN, Document.DelegateIdentityCard, " +
            "Document.DelegateIssuedBy, Document.TransportType, Document.TransportNumber, " +
            "Customer.Name as CustomerName, CustomerLocation.SyntheticName as LocationName, u.ObjectState, " +
            "exists(select 1 from PaymentAllocation pa where pa.DocumentId = Document.ObjectId) as HasPayment, " +
            "DeliveryNote.DestinationAddressId, destination.SyntheticName as DestinationAddressName, destinationPartner.CharismaId as DestinationPartnerId " +
            "from Document left join Customer on Customer.ObjectId = Document.CustomerId " +
            "left join CustomerLocation on CustomerLocation.ObjectId = Document.CustomerLocationId " +
            "left join UnitOfWork u on u.ObjectId = Document.ObjectId " +
            "left join DeliveryNote on DeliveryNote.ObjectId = Document.ObjectId " +
            "left join UnitOfWork destinationUow on destinationUow.CharismaId = DeliveryNote.DestinationAddressId and destinationUow.ObjectType = 'CL' " +
            "left join CustomerLocation destination on destination.ObjectId = destinationUow.ObjectId " +
            "left join UnitOfWork destinationPartner on destinationPartner.ObjectId = destination.CustomerId ";

    /**
     * The unit-of-work state, "" when there is none, as all three readers store it.
     */
    private static String state(Cursor c) {
        String state = getText(c, "ObjectState");
        return state == null ? "" : state;
    }

    /**
     * Delegate and transport fields; invoices and internal delivery notes read them, fiscal notes
     * do not.
     */
    private static void readDocumentBase(Cursor c, DocumentBase doc) {
        doc.setDelegateName(getText(c, "DelegateName"));
        doc.setDelegatePIN(getText(c, "DelegatePIN"));
        doc.setDelegateIdentityCard(getText(c, "DelegateIdentityCard"));
        doc.setDelegateIssuedBy(getText(c, "DelegateIssuedBy"));
        doc.setTransportType(getText(c, "TransportType"));
        doc.setTransportNumber(getText(c, "TransportNumber"));
    }

    /**
     * Dates stay as the stored text here, while readOrder parses them into Date values.
     */
    private static Invoice readInvoice(Cursor c) {
        Invoice invoice = new Invoice();
        invoice.setObjectId(getText(c, "ObjectId"));
        invoice.setInvoiceType(getText(c, "DocumentType"));
        invoice.setInvoiceNumber(getText(c, "DocumentNo"));
        invoice.setPrefix(getText(c, "DocumentPrefix"));
        invoice.setInvoiceDate(getText(c, "InternalDate"));
        invoice.setInvoiceOverdueDate(getText(c, "OverdueDate"));
        invoice.setInvoicePrintNo((int) getNumber(c, "PrintCount"));
        invoice.setInvoiceTotalValue(getNumber(c, "TotalValue"));
        invoice.setCustomerId(getText(c, "CustomerId"));
        invoice.setCustomerLocationId(getText(c, "CustomerLocationId"));
        invoice.setCustomerName(getText(c, "CustomerName"));
        invoice.setCustomerLocationName(getText(c, "LocationName"));
        invoice.setDueDays((int) getNumber(c, "DueDays"));
        invoice.setOrderId(getText(c, "OrderId"));
        invoice.setDocumentStateId((int) getNumber(c, "DocumentStateId"));
        invoice.setUseMaterials(getFlag(c, "UseMaterials"));
        invoice.setHasPayment(getFlag(c, "HasPayment"));
        invoice.setSync(state(c));
        readDocumentBase(c, invoice);
        return invoice;
    }

    private static FiscalNote readFiscalNote(Cursor c) {
        FiscalNote note = new FiscalNote();
        note.setObjectId(getText(c, "ObjectId"));
        note.setDocumentType(getText(c, "DocumentType"));
        note.setFiscalNoteNumber(getText(c, "DocumentNo"));
        note.setPrefix(getText(c, "DocumentPrefix"));
        note.setFiscalNoteDate(getText(c, "InternalDate"));
        note.setFiscalNoteOverdueDate(getText(c, "OverdueDate"));
        note.setFiscalNotePrintNo((int) getNumber(c, "PrintCount"));
        note.setFiscalNoteTotalValue(getNumber(c, "TotalValue"));
        note.setCustomerId(getText(c, "CustomerId"));
        note.setCustomerLocationId(getText(c, "CustomerLocationId"));
        note.setCustomerName(getText(c, "CustomerName"));
        note.setCustomerLocationName(getText(c, "LocationName"));
        note.setDueDays((int) getNumber(c, "DueDays"));
        note.setOrderId(getText(c, "OrderId"));
        note.setPaymentTypeId((int) getNumber(c, "PaymentTypeId"));
        note.setDocumentStateId((int) getNumber(c, "DocumentStateId"));
        note.setSync(state(c));
        return note;
    }

    private static InternalDeliveryNote readInternalDeliveryNote(Cursor c) {
        InternalDeliveryNote note = new InternalDeliveryNote();
        note.setObjectId(getText(c, "ObjectId"));
        note.setDocumentType(getText(c, "DocumentType"));
        note.setInternalDeliveryNoteNumber(getText(c, "DocumentNo"));
        note.setPrefix(getText(c, "DocumentPrefix"));
        note.setInternalDeliveryNoteDate(getText(c, "InternalDate"));
        note.setInternalDeliveryNoteOverdueDate(getText(c, "OverdueDate"));
        note.setInternalDeliveryNotePrintNo((int) getNumber(c, "PrintCount"));
        note.setInternalDeliveryNoteTotalValue(getNumber(c, "TotalValue"));
        note.setCustomerId(getText(c, "CustomerId"));
        note.setCustomerLocationId(getText(c, "CustomerLocationId"));
        note.setCustomerName(getText(c, "CustomerName"));
        note.setCustomerLocationName(getText(c, "LocationName"));
        note.setDueDays((int) getNumber(c, "DueDays"));
        note.setOrderId(getText(c, "OrderId"));
        note.setPaymentTypeId((int) getNumber(c, "PaymentTypeId"));
        note.setDocumentStateId((int) getNumber(c, "DocumentStateId"));
        note.setDestinationAddressId(getInteger(c, "DestinationAddressId"));
        note.setDestinationPartnerId(getInteger(c, "DestinationPartnerId"));
        note.setDestinationAddressName(getText(c, "DestinationAddressName"));
        note.setSync(state(c));
        readDocumentBase(c, note);
        return note;
    }

    /**
     * where is one of this class's fixed conditions with bound values; the sort fragments come
     * from the caller and are pasted as given. Without sortBy, no order by is added.
     */
    private static Cursor documentCursor(String where, String sortBy, String ascDesc, String... values) {
        String sql = DOCUMENT_SELECT + "where " + where;
        if (sortBy != null)
            sql += " order by " + sortBy + " " + (ascDesc == null ? "" : ascDesc);
        return db().rawQuery(sql, values);
    }

    private static Cursor documentsOfType(String type, String locationId, String sortBy, String ascDesc) {
        // With no location, every document of the type is listed.
        if (locationId == null)
            return documentCursor("Document.DocumentType = ?", sortBy, ascDesc, type);
        return documentCursor("Document.DocumentType = ? and Document.CustomerLocationId = ?", sortBy, ascDesc, type, locationId);
    }

    /** A document (of any type) as an Invoice; null when unknown. */
    public static Invoice getInvoiceById(String documentId) {
        // Reads a document of any type; the type is not checked.
        Cursor c = documentCursor("Document.ObjectId = ?", null, null, documentId);
        try {
            return c.moveToFirst() ? readInvoice(c) : null;
        } finally {
            c.close();
        }
    }

    /** Invoices (type F) of a location, or all when locationId is null. */
    public static List<Invoice> getInvoices(String locationId, String sortBy, String ascDesc) {
        List<Invoice> invoices = new ArrayList<Invoice>();
        Cursor c = documentsOfType("F", locationId, sortBy, ascDesc);
        try {
            while (c.moveToNext())
                invoices.add(readInvoice(c));
        } finally {
            c.close();
        }
        return invoices;
    }

    /**
     * Invoices a payment can be allocated to, with this payment's own allocations: the open
     * invoices of the customer (of the location when locationId is set, of the salesman when
     * salesmanId is not -1) and every invoice the payment already allocated to. The open balance
     * leaves out what other local payments not yet synced have allocated. When not editable, only
     * the invoices of this payment are listed.
     */
    public static ArrayList<PaymentAllocationDocumentInfo> getInvoices(String paymentId, String customerId, String locationId,
                                                                      int salesmanId, boolean onlyThisLocation, boolean editable,
                                                                      boolean isCashPayment) {
        ArrayList<PaymentAllocationDocumentInfo> result = new ArrayList<PaymentAllocationDocumentInfo>();
        // A null payment id binds "", so no allocation belongs to this payment: every other
        // unsynced allocation is subtracted, and none shows as allocated.
        String payment = paymentId == null ? "" : paymentId;
        List<Object> v = new ArrayList<Object>();
        v.add(payment);
        v.add(payment);
        StringBuilder filter = new StringBuilder(" and d.CustomerId = ?");
        v.add(customerId);
        if (locationId != null) {
            filter.append(" and d.CustomerLocationId = ?");
            v.add(locationId);
        }
        if (salesmanId != -1) {
            filter.append(" and d.SalesmanId = ?");
            v.add(salesmanId);
        }
        // Balance as in SOLD_EXPRESSION, but without this payment's own allocations, so the screen
        // shows what was open before this payment. Example: invoice 1000, this payment 300,
        // another unsynced payment 200 gives Sold 800 and Allocated 300.
        String sold = "(ifnull(d.Sold, d.TotalValue) - ifnull((select sum(pa.Amount) from PaymentAllocation pa " +
                "join UnitOfWork pu on pu.ObjectId = pa.PaymentId where pa.DocumentId = d.ObjectId and pa.PaymentId <> ? " +
                "and ifnull(pu.ObjectState, 'None')" + UNSYNCED + "), 0))";
        // The outer where keeps the invoices this payment has already allocated to, even with zero
        // balance, and, when editable, every invoice whose balance passes the sold filter. Only
        // invoices that pass OPEN_INVOICE appear at all, allocated or not.
        String sql = "select * from (select d.ObjectId, u.CharismaId as BODocumentId, u.CharismaSiteId as BODocumentSiteId, " +
                "ifnull(d.DocumentPrefix, '') || ifnull(d.DocumentNo, '') as Number, d.InternalDate, d.OverdueDate, " +
                "cl.SyntheticName as LocationName, d.SalesmanName, d.CommercialDivisionName as Division, ifnull(d.TotalValue, 0) as TotalValue, " +
                sold + " as Sold, " + OVERDUE_DAYS_EXPRESSION + " as OverdueDays, " +
                "own.Amount as Allocated, ifnull(own.IsChecked, 0) as IsChecked, ifnull(own.IsManualChecked, 0) as IsManualChecked " +
                "from Document d left join UnitOfWork u on u.ObjectId = d.ObjectId " +
                "left join CustomerLocation cl on cl.ObjectId = d.CustomerLocationId " +
                "left join PaymentAllocation own on own.DocumentId = d.ObjectId and own.PaymentId = ? " +
                "where" + OPEN_INVOICE + filter + ") where Allocated is not null" +
                (editable ? " or Sold" + openInvoiceSoldFilter() : "") + " order by InternalDate";
        // bind order: the payment left out of the other allocations, this payment, then the filter
        Cursor c = db().rawQuery(sql, args(v.toArray()));
        try {
            while (c.moveToNext()) {
                PaymentAllocationDocumentInfo doc = new PaymentAllocationDocumentInfo();
                doc.setObjectId(getText(c, "ObjectId"));
                doc.setBODocumentId(getInteger(c, "BODocumentId"));
                doc.setBODocumentSiteId(getInteger(c, "BODocumentSiteId"));
                doc.setNumber(getText(c, "Number"));
                // Dates arrive as stored text and are reformatted for display; text that does not
                // parse is shown as it is.
                doc.setDate(displayDate(getText(c, "InternalDate")));
                doc.setOverdueDate(displayDate(getText(c, "OverdueDate")));
                doc.setLocationName(getText(c, "LocationName"));
                doc.setSalesmanName(getText(c, "SalesmanName"));
                doc.setDivision(getText(c, "Division"));
                doc.setTotalValue(getNumber(c, "TotalValue"));
                doc.setSold(getNumber(c, "Sold"));
                int overdueDays = (int) getNumber(c, "OverdueDays");
                doc.setOverdueDays(overdueDays);
                // The late balance is the whole balance of an invoice past its due date, and 0
                // otherwise.
                doc.setLateSold(overdueDays > 0 ? getNumber(c, "Sold") : 0d);
                doc.setAllocatedValue(getNumber(c, "Allocated"));
                doc.setChecked(getFlag(c, "IsChecked"));
                doc.setManualChecked(getFlag(c, "IsManualChecked"));
                result.add(doc);
            }
        } finally {
            c.close();
        }
        return result;
    }

    public static FiscalNote getFiscalNoteById(String documentId) {
        Cursor c = documentCursor("Document.ObjectId = ?", null, null, documentId);
        try {
            return c.moveToFirst() ? readFiscalNote(c) : null;
        } finally {
            c.close();
        }
    }

    /** Fiscal notes (type BF) of a location, or all when locationId is null. */
    public static List<FiscalNote> getFiscalNotes(String locationId, String sortBy, String ascDesc) {
        List<FiscalNote> notes = new ArrayList<FiscalNote>();
        Cursor c = documentsOfType("BF", locationId, sortBy, ascDesc);
        try {
            while (c.moveToNext())
                notes.add(readFiscalNote(c));
        } finally {
            c.close();
        }
        return notes;
    }

    /**
     * Loads the note's lines into getInvoiceItems(). With a fiscal printer type, each line gets
     * the printer's VAT code for its VAT percent (FiscalPrinterXVATRate).
     */
    public static void fillFiscalNoteDetails(FiscalNote note, Integer fiscalPrinterTypeId) {
        ArrayList<Item> items = new ArrayList<Item>();
        // Fiscal-note lines hold only the net Price, so both price-with-VAT columns are derived
        // from it: 100 at 19% gives 119, and a NULL rate counts as 0. The printer's VAT code is a
        // subquery in the select list, ahead of the where, so the printer type is bound before the
        // note id; without a printer type that column is a NULL constant and only the note id is
        // bound.
        TCursor c = query("select " + DETAIL_ITEM_COLUMNS +
                "dd.PriceListId, dd.PriceListSiteId, dd.Price as ListPrice, dd.Price as OrderPrice, " +
                "dd.Price * (100 + ifnull(dd.VATPercent, 0)) / 100.0 as ListPriceWithVAT, dd.Price * (100 + ifnull(dd.VATPercent, 0)) / 100.0 as OrderPriceWithVAT, " +
                "dd.VATPercent, dd.VATId, " +
                "dd.Qty, ifnull(dd.Discount, 0) as ItemDisc, ifnull(dd.TotalDiscount, 0) as Discount, dd.SpecialOfferId, dd.SpecialOfferDetailId, " +
                "dd.SODGroupConditionId, ifnull(dd.MultiplyFactor, 0) as MultiplyFactor, " +
                (fiscalPrinterTypeId == null ? "null" : "(select x.FiscalPrinterVATCode from FiscalPrinterXVATRate x where x.FiscalPrinterTypeId = ? and x.VATPercent = dd.VATPercent limit 1)") +
                " as FiscalPrinterVATCode from DocumentDetail dd " + String.format(DETAIL_ITEM_JOINS, "dd") +
                "where dd.ObjectId = ? order by dd.rowid",
                fiscalPrinterTypeId == null ? new Object[] { note.getObjectId() } : new Object[] { fiscalPrinterTypeId, note.getObjectId() });
        try {
            if (c.moveToFirst()) {
                // The special-offer and fiscal-note columns are resolved here, before getItem
                // reads the line fields with isFiscalNote true.
                ItemCursorHelper helper = ItemCursorHelper.get(c.getCursor());
                helper.readSpecialOfferFields(c.getCursor());
                helper.readFiscalNoteFields(c.getCursor());
                do {
                    items.add(getItem(c, helper, true));
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
        // The note's item list is replaced, not appended to, so loading twice does not duplicate
        // lines.
        note.setInvoiceItems(items);
    }

    public static InternalDeliveryNote getInternalDeliveryNoteById(String documentId) {
        Cursor c = documentCursor("Document.ObjectId = ?", null, null, documentId);
        try {
            return c.moveToFirst() ? readInternalDeliveryNote(c) : null;
        } finally {
            c.close();
        }
    }

    /** Internal delivery notes (type AI) of a location, or all when locationId is null. */
    public static List<InternalDeliveryNote> getInternalDeliveryNotes(String locationId, String sortBy, String ascDesc) {
        List<InternalDeliveryNote> notes = new ArrayList<InternalDeliveryNote>();
        Cursor c = documentsOfType("AI", locationId, sortBy, ascDesc);
        try {
            while (c.moveToNext())
                notes.add(readInternalDeliveryNote(c));
        } finally {
            c.close();
        }
        return notes;
    }

    /** Whether the document's order is still stored here (it can be printed from this device). */
    public static boolean hasOrderId(String documentId) {
        // Inner join: false when the document has no OrderId or its order is no longer on this
        // device.
        return exists("select 1 from Document d join Orders o on o.ObjectId = d.OrderId where d.ObjectId = ?", documentId);
    }

    /** Cancels the document (state 35) and marks it to be synced again. */
    public static void cancelDocument(String documentId) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            // The document row stays; cancelling is this state change, which the open-invoice and
            // stock filters exclude, and "None" makes the next sync send it.
            cv.put("DocumentStateId", DOCUMENT_STATE_CANCELLED);
            db.update("Document", cv, "ObjectId = ?", new String[] { documentId });
            setUnitOfWorkState(db, documentId, "None", null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Adds the printed copies to the document's print count. */
    public static void incrementDocumentPrintNumber(String documentId, int by) {
        // The count is read and raised in one statement, and a NULL count starts from 0.
        db().execSQL("update Document set PrintCount = ifnull(PrintCount, 0) + ? where ObjectId = ?", new Object[] { by, documentId });
    }

    /** Header data of a document for printing (the type argument may be empty). */
    public static TCursor loadDocumentHeaderDetails(String documentId, String docType) {
        // Builds the address text in SQL in two forms joined by " - ": a plain "street number
        // city" line, then the labelled parts that are present. Example: street S, number 5 and
        // city C alone give "S 5 C - str. S, nr. 5, C".
        String address = "trim(ifnull(cl.Street, '') || ' ' || ifnull(cl.LocalNumber, '') || ' ' || ifnull(cl.City, '')) || ' - ' || " +
                "trim((case when cl.Street is not null then 'str. ' || cl.Street else '' end) || " +
                "(case when cl.LocalNumber is not null then ', nr. ' || cl.LocalNumber else '' end) || " +
                "(case when cl.BuildingNumber is not null then ', bl. ' || cl.BuildingNumber else '' end) || " +
                "(case when cl.StairNumber is not null then ', sc. ' || cl.StairNumber else '' end) || " +
                "(case when cl.FloorNumber is not null then ', et. ' || cl.FloorNumber else '' end) || " +
                "(case when cl.FlatNumber is not null then ', ap. ' || cl.FlatNumber else '' end) || " +
                "(case when cl.City is not null then ', ' || cl.City else '' end))";
        // Amount sums the line amounts and VATPercent is the highest line rate; TotalValue and
        // Comments default to 0 and ''.
        String sql = "select d.DocumentPrefix, d.DocumentNo, strftime('%d-%m-%Y', d.InternalDate) as DocumentDate, " +
                "strftime('%d-%m-%Y', d.OverdueDate) as OverdueDate, c.Name as CustomerName, cl.SyntheticName as LocationName, " +
                address + " as Address, cl.Street, cl.LocalNumber, cl.BuildingNumber, cl.FlatNumber, cl.StairNumber, cl.FloorNumber, cl.City, dis.Name as DistrictName, c.FiscalCode, c.ComercialRegistration, c.BankName, c.BankAccount, " +
                "pt.Name as PaymentTypeName, ifnull(d.TotalValue, 0) as TotalValue, " +
                "ifnull((select sum(dd.Amount) from DocumentDetail dd where dd.ObjectId = d.ObjectId), 0) as Amount, " +
                "(select max(dd.VATPercent) from DocumentDetail dd where dd.ObjectId = d.ObjectId) as VATPercent, " +
                "ifnull(d.Comments, '') as Comments, d.DelegateName, d.DelegatePIN, d.DelegateIdentityCard, d.DelegateIssuedBy, " +
                "d.TransportType, d.TransportNumber from Document d " +
                "left join Customer c on c.ObjectId = d.CustomerId left join CustomerLocation cl on cl.ObjectId = d.CustomerLocationId " +
                "left join City dis on dis.CityId = cl.DistrictId left join PaymentType pt on pt.PaymentTypeId = d.PaymentTypeId " +
                "where d.ObjectId = ?";
        // With an empty type any document id is accepted; otherwise the type must match as well.
        if (!TextUtils.isEmpty(docType))
            return query(sql + " and d.DocumentType = ?", documentId, docType);
        return query(sql, documentId);
    }

    /** Lines of a document for printing. */
    public static TCursor loadInvoiceDetails(String documentId) {
        // Lines come in insertion order (rowid), each joined to its item row in the line's unit.
        return query("select i.Name, i.SearchCode, dd.Price as ItemPrice, dd.DiscountedPrice, ifnull(dd.Discount, 0) as Discount, " +
                "ifnull(dd.TotalDiscount, 0) as TotalDiscount, dd.VATPercent, dd.SpecialOfferId, dd.Qty, dd.Amount, dd.VATAmount, " +
                "mu.Code as UMCode from DocumentDetail dd " + String.format(DETAIL_ITEM_JOINS, "dd") +
                "where dd.ObjectId = ? order by dd.rowid", documentId);
    }

    /** Payments allocated to the invoice: PaymentNo, PaymentType, InternalDate (dd-MM-yyyy). */
    public static TCursor invoicePaymentDetails(String documentId) {
        // Payment dates are epoch seconds, so they are formatted with 'unixepoch' in local time.
        return query("select p.PaymentNo, p.PaymentType, strftime('%d-%m-%Y', p.InternalDate, 'unixepoch', 'localtime') as InternalDate " +
                "from PaymentAllocation pa join Payment p on p.ObjectId = pa.PaymentId where pa.DocumentId = ? order by p.InternalDate",
                documentId);
    }

    /** Header of an invoice, fiscal note or internal delivery note for the sync export. */
    public static TCursor getDocumentToExport(String objectId, String type) {
        // Both id and type must match, so a wrong type gives no row.
        return query("select d.ObjectId, d.CustomerId, uowc.CharismaId as BOCustomerId, d.DocumentNo, d.DocumentPrefix, d.DocumentSuffix, " +
                "d.InternalDate, d.PaymentTypeId, d.DueDays, d.TotalValue, d.Content, c.Name as CustomerName, d.ReturnToDocNo, " +
                "d.ReturnToDocPrefix, d.ReturnToDocSuffix, d.CustomerLocationId, uowcl.CharismaId as BOCustomerLocationId, d.DelegateName, " +
                "d.DelegatePIN, d.DelegateIdentityCard, d.DelegateIssuedBy, d.TransportType, d.TransportNumber, d.DocumentStateId, " +
                "d.PrintCount, d.Comments, d.UseMaterials, dn.DestinationAddressId " +
                "from Document d left join Customer c on c.ObjectId = d.CustomerId left join UnitOfWork uowc on uowc.ObjectId = d.CustomerId " +
                "left join UnitOfWork uowcl on uowcl.ObjectId = d.CustomerLocationId left join DeliveryNote dn on dn.ObjectId = d.ObjectId " +
                "where d.ObjectId = ? and d.DocumentType = ?", objectId, type);
    }

    public static TCursor getInvoiceDetailsToExport(String objectId) {
        return query("select OrderDetailId, ItemId, MeasuringUnitId, Qty, Price, TotalDiscount, Amount, VATAmount, TotalAmount, " +
                "DiscountedPrice, SrcDocDetId, SrcDocDetSiteId, VATId, VATPercent, SpecialOfferId, SpecialOfferDetailId, " +
                "SODGroupConditionId, MultiplyFactor from DocumentDetail where ObjectId = ? order by rowid", objectId);
    }

    public static TCursor getOrderToExport(String objectId) {
        return query("select o.ObjectId, o.PaymentTypeId, o.CustomerId, o.CustomerLocationId, o.OrderNo, o.InternalDate, o.DeliveryDate, " +
                "o.DueDays, o.Amount, o.TotalValue, o.Discount, uowc.CharismaId as BackOfficeCustomerId, uowcl.CharismaId as BackOfficeCustomerLocationId, " +
                "c.Name as CustomerName, cl.SyntheticName as LocationName, o.Comments, o.DeliveryDocumentTypeId, ifnull(u.IsOnline, 0) as IsOnline " +
                "from Orders o left join Customer c on c.ObjectId = o.CustomerId left join CustomerLocation cl on cl.ObjectId = o.CustomerLocationId " +
                "left join UnitOfWork uowc on uowc.ObjectId = o.CustomerId left join UnitOfWork uowcl on uowcl.ObjectId = o.CustomerLocationId " +
                "left join UnitOfWork u on u.ObjectId = o.ObjectId where o.ObjectId = ?", objectId);
    }

    public static TCursor getRawOrderDetails(String objectId) {
        return query("select OrderDetailId, ObjectId, ItemId, MeasuringUnitId, Qty, Price, DiscountedPrice, TotalDiscount, Amount, VATAmount, " +
                "TotalAmount, PartnerDiscount, PartnerDiscountSOId, ManualDiscount, SpecialOfferDiscount, VATPercent, VATId, SpecialOfferId, " +
                "SpecialOfferDetailId, SODGroupConditionId, MultiplyFactor, CharismaId, PriceListId, PriceListSiteId " +
                "from OrderDetail where ObjectId = ? order by OrderDetailId", objectId);
    }

    public static TCursor getOrderDetailXSpecialOfferDetailToExport(int orderDetailId) {
        return query("select SpecialOfferId, SpecialOfferDetailId, SOConditionValueId, DiscountId, DiscountPercent, DiscountAppliedToPrice, " +
                "DiscountType, DiscountValue from OrderDetailXSpecialOfferDetail where OrderDetailId = ?", orderDetailId);
    }

    public static TCursor getOrderDetailXMaterialToExport(int orderDetailId) {
        return query("select OrderDetailId, ItemId, MeasuringUnitId, StockAdministrationId, CellId, MaterialHashKey, CKUHashKey, Qtty " +
                "from OrderDetailXMaterial where OrderDetailId = ?", orderDetailId);
    }

    /**
     * Picks one real order of the location by recency, InternalDate first and then insertion
     * order. The %d offset chooses which one: 0 is the last, 1 the one before.
     */
    private static final String LAST_ORDERS = "select o.ObjectId from Orders o where o.CustomerLocationId = ? and ifnull(o.IsNotOrder, 0) = 0 " +
            "order by o.InternalDate desc, o.rowid desc limit 1 offset %d";

    private static TCursor orderItems(String locationId, int offset) {
        // Quantities of the chosen order are summed per item, so an item on two lines appears
        // once.
        return query("select od.ItemId as _id, sum(od.Qty) as Qty from OrderDetail od where od.ObjectId = (" +
                String.format(LAST_ORDERS, offset) + ") group by od.ItemId", locationId);
    }

    /** Items of the location's last order: _id (item id), Qty. */
    public static TCursor getLastOrder(String locationId) {
        return orderItems(locationId, 0);
    }

    /** Items of the order before the location's last one: _id (item id), Qty. */
    public static TCursor getLastPreviousOrder(String locationId) {
        return orderItems(locationId, 1);
    }

    /** Every item of the location's last two orders: _id (item id), Name. */
    public static TCursor getPreviouslyAndLastOrder(String locationId) {
        // The name comes through max() because Item has one row per unit, so several rows can join
        // one item id; grouping keeps one row per item.
        return query("select od.ItemId as _id, max(i.Name) as Name from OrderDetail od left join Item i on i.ItemId = od.ItemId " +
                "where od.ObjectId in (select o.ObjectId from Orders o where o.CustomerLocationId = ? and ifnull(o.IsNotOrder, 0) = 0 " +
                "order by o.InternalDate desc, o.rowid desc limit 2) group by od.ItemId order by Name", locationId);
    }

    /** Earlier orders of the item (in this unit) at the location: _id, No, Date, Qty, Um, Price, PriceWithVAT. */
    public static TCursor getOrderItemHistory(int itemId, int umId, String locationId) {
        // Values are bound in the order of the where: location, item, unit.
        return query("select od.OrderDetailId as _id, o.OrderNo as No, strftime('%d-%m-%Y', o.InternalDate) as Date, od.Qty, mu.Code as Um, " +
                "od.Price, od.PriceWithVAT from OrderDetail od join Orders o on o.ObjectId = od.ObjectId " +
                "left join MeasuringUnit mu on mu.MeasuringUnitId = od.MeasuringUnitId " +
                "where o.CustomerLocationId = ? and od.ItemId = ? and od.MeasuringUnitId = ? order by o.InternalDate desc",
                locationId, itemId, umId);
    }

    /** Ordered quantity and value per item over the orders that match the raw condition (aliases O, OD, I, ic). */
    public static TCursor getOrderDetailsReport(String sortBy, String ascDesc, String where) {
        // RefMUQtty converts each line to the reference unit with LocalConversionRate, or 1 when
        // the unit has no conversion row: 3 boxes at rate 12 count as 36. Lines whose item has no
        // row in the line's unit are dropped by the inner join.
        return query("select I.ItemId as _id, I.Name as ItemName, sum(OD.Qty) as Qtty, MU.Name as MeasuringUnitName, sum(OD.Amount) as Amount, " +
                "sum(OD.Qty * ifnull(x.LocalConversionRate, 1)) as RefMUQtty from OrderDetail OD join Orders O on O.ObjectId = OD.ObjectId " +
                "join Item I on I.ItemId = OD.ItemId and I.MeasuringUnitId = OD.MeasuringUnitId " +
                "left join MeasuringUnit MU on MU.MeasuringUnitId = OD.MeasuringUnitId " +
                "left join ItemXMeasuringUnit x on x.ItemId = OD.ItemId and x.MeasuringUnitId = OD.MeasuringUnitId " +
                "left join ItemCategory ic on ic.ItemCategoryId = I.ItemCategoryId " +
                "where ifnull(O.IsNotOrder, 0) = 0" + (TextUtils.isEmpty(where) ? "" : " and (" + where + ")") +
                " group by I.ItemId, OD.MeasuringUnitId order by " + sortBy + " " + (ascDesc == null ? "" : ascDesc));
    }

    /**
     * Unpaid invoices report (aliases Document, CR customer, CL location); the where argument is the
     * report's " and ..." conditions. With totalsOnly, one row: Sold and TotalValue (the confirmed balance).
     */
    public static TCursor getUnpaidInvoicesCursor(String where, boolean totalsOnly) {
        // The shared fragments use the alias d, while this query names the table Document, so
        // every "d." is rewritten. Any other text containing "d." added to those fragments would
        // be rewritten too; an alias od would become oDocument.
        String sold = SOLD_EXPRESSION.replace("d.", "Document.");
        String inner = "select Document.ObjectId as _id, Document.SalesmanId, CR.Name as CustomerName, CL.SyntheticName as LocationName, " +
                "Document.DocumentNo, strftime('%d-%m-%Y', Document.InternalDate) as InternalDate, " +
                "strftime('%d-%m-%Y', Document.OverdueDate) as OverdueDate, ifnull(Document.TotalValue, 0) as TotalValue, " +
                "ifnull(Document.Sold, Document.TotalValue) as ConfirmedSold, " + sold + " as Sold, " +
                OVERDUE_DAYS_EXPRESSION.replace("d.", "Document.") + " as OverdueDays, Document.InternalDate as SortDate " +
                "from Document left join Customer CR on CR.ObjectId = Document.CustomerId " +
                "left join CustomerLocation CL on CL.ObjectId = Document.CustomerLocationId " +
                "where" + OPEN_INVOICE.replace("d.", "Document.") + (where == null ? "" : where);
        // Totals add up the balances and the back-office balances (returned as TotalValue) of the
        // rows that pass the sold filter.
        if (totalsOnly)
            return query("select ifnull(sum(Sold), 0) as Sold, ifnull(sum(ConfirmedSold), 0) as TotalValue from (" + inner + ") where Sold" +
                    openInvoiceSoldFilter());
        return query("select * from (" + inner + ") where Sold" + openInvoiceSoldFilter() + "order by SortDate");
    }

    /** Columns of a table, to keep the back-office JSON fields that the table has. */
    private static List<String> tableColumns(SQLiteDatabase db, String table) {
        List<String> columns = new ArrayList<String>();
        Cursor c = db.rawQuery("pragma table_info(" + table + ")", null);
        try {
            while (c.moveToNext())
                columns.add(c.getString(c.getColumnIndexOrThrow("name")));
        } finally {
            c.close();
        }
        return columns;
    }

    private static ContentValues jsonValues(JSONObject row, List<String> columns) throws JSONException {
        ContentValues cv = new ContentValues();
        JSONArray names = row.names();
        if (names == null)
            return cv;
        for (int i = 0; i < names.length(); i++) {
            String name = names.getString(i);
            // JSON names match columns ignoring case and are stored under the column's spelling.
            // Fields with no column are dropped, and JSON null becomes SQL NULL.
            for (String column : columns) {
                if (column.equalsIgnoreCase(name)) {
                    Object value = row.get(name);
                    putOrNull(cv, column, value == JSONObject.NULL ? null : value);
                    break;
                }
            }
        }
        return cv;
    }

    /**
     * Stores the back-office orders (RefreshOrdersFromBoTask) inside the caller's transaction:
     * each order row is replaced and its unit of work gets the back-office ids and state (Posted
     * when the back office sends none). The third argument is not used.
     */
    public static void updateOrders(SQLiteDatabase db, JSONArray orders, Object unused) throws JSONException {
        List<String> orderColumns = tableColumns(db, "Orders");
        List<String> uowColumns = tableColumns(db, "UnitOfWork");
        // _id is taken out of the list, so a JSON field with that name never overwrites the unit
        // of work's own key.
        uowColumns.remove("_id");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject row = orders.getJSONObject(i);
            ContentValues order = jsonValues(row, orderColumns);
            // CONFLICT_REPLACE replaces the whole row with the same key, so columns the JSON lacks
            // lose their local values.
            db.insertWithOnConflict("Orders", null, order, SQLiteDatabase.CONFLICT_REPLACE);
            ContentValues uow = jsonValues(row, uowColumns);
            String objectId = order.getAsString("ObjectId");
            uow.put("ObjectId", objectId);
            uow.put("ObjectType", "CO");
            // A back-office order without a state is stored as "Posted", so the UNSYNCED filters
            // do not count it again in stock or credit.
            if (!uow.containsKey("ObjectState"))
                uow.put("ObjectState", "Posted");
            // The update runs first, and a row is inserted when the order has no unit of work yet.
            if (db.update("UnitOfWork", uow, "ObjectId = ?", new String[] { objectId }) == 0)
                db.insertOrThrow("UnitOfWork", null, uow);
        }
    }

    /** Replaces the lines of every order found in the back-office rows, inside the caller's transaction. */
    public static void updateOrderDetail(SQLiteDatabase db, JSONArray details) throws JSONException {
        List<String> columns = tableColumns(db, "OrderDetail");
        List<String> cleared = new ArrayList<String>();
        for (int i = 0; i < details.length(); i++) {
            ContentValues cv = jsonValues(details.getJSONObject(i), columns);
            String objectId = cv.getAsString("ObjectId");
            // Each order's old lines are cleared once, on its first line in the batch; later lines
            // of the same order are only added. Offer links go before the lines because their
            // filter reads OrderDetail. DetailsSynced marks the order as carrying back-office
            // lines.
            if (objectId != null && !cleared.contains(objectId)) {
                db.execSQL("delete from OrderDetailXSpecialOfferDetail where OrderDetailId in (select OrderDetailId from OrderDetail where ObjectId = ?)",
                        new Object[] { objectId });
                db.delete("OrderDetail", "ObjectId = ?", new String[] { objectId });
                ContentValues synced = new ContentValues();
                synced.put("DetailsSynced", 1);
                db.update("Orders", synced, "ObjectId = ?", new String[] { objectId });
                cleared.add(objectId);
            }
            db.insertWithOnConflict("OrderDetail", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** Stores the special-offer links of the back-office order lines, inside the caller's transaction. */
    public static void updateOrderDetailXSpecialOfferDetail(SQLiteDatabase db, JSONArray rows) throws JSONException {
        List<String> columns = tableColumns(db, "OrderDetailXSpecialOfferDetail");
        for (int i = 0; i < rows.length(); i++) {
            // Rows are written by the table's key, so a link with an existing key is replaced.
            db.insertWithOnConflict("OrderDetailXSpecialOfferDetail", null, jsonValues(rows.getJSONObject(i), columns),
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    // ==========================================================================================
    // 2e. Document numbering (DocumentNumber: CO order, I payment, F invoice, BF fiscal note, AI internal delivery note)

    /** Hands out the next number of the series and advances the series; 0 when the type has no series. */
    private static int drawNextNumber(String documentType) {
        // Reading and advancing the series share one transaction, so a number is handed out only
        // together with the advance. Example: NextNumber 120 returns 120 and stores 121.
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            Integer next = intFor("select NextNumber from DocumentNumber where DocumentType = ?", documentType);
            // With no series, the transaction ends without being marked successful, so nothing is
            // written, and 0 is returned.
            if (next == null)
                return 0;
            db.execSQL("update DocumentNumber set NextNumber = ifnull(NextNumber, 0) + 1 where DocumentType = ?", new Object[] { documentType });
            db.setTransactionSuccessful();
            return next;
        } finally {
            db.endTransaction();
        }
    }

    public static int getNextOrderNumber() {
        return drawNextNumber("CO");
    }

    public static int getNextInvoiceNumber() {
        return drawNextNumber("F");
    }

    public static int getNextFiscalNoteNumber() {
        return drawNextNumber("BF");
    }

    public static int getNextInternalDeliveryNoteNumber() {
        return drawNextNumber("AI");
    }

    /**
     * Next payment number, or null when no payment series is defined. The series only advances
     * when the payment is saved (PaymentDbManager.onAfterSave).
     */
    public static Integer getNextPaymentNumber() {
        // Only reads the series; two calls before the payment is saved give the same number.
        return intFor("select NextNumber from DocumentNumber where DocumentType = 'I'");
    }

    public static String getPaymentPrefix() {
        String prefix = stringFor("select Prefix from DocumentNumber where DocumentType = 'I'");
        return prefix == null ? "" : prefix;
    }

    public static String getInternalDeliveryNoteDefaultPrefix() {
        String prefix = stringFor("select Prefix from DocumentNumber where DocumentType = 'AI'");
        return prefix == null ? "" : prefix;
    }

    /** The lowest freed number of the type: {Integer number, String prefix}, or null when none is free. */
    public static Object[] getDeletedDocumentNumber(String docType) {
        // The lowest freed number comes first; the row is not removed here.
        Cursor c = db().rawQuery("select NextNumber, Prefix from DocumentNumberDeleted where DocumentType = ? " +
                "order by NextNumber limit 1", new String[] { docType });
        try {
            if (c.moveToFirst())
                return new Object[] { c.getInt(0), c.isNull(1) ? "" : c.getString(1) };
        } finally {
            c.close();
        }
        return null;
    }

    /** Prefix, NextNumber, MaxNumber and UseLocalSettings of a document type. */
    public static TCursor getDocumentNumber(String docType) {
        return query("select Prefix, NextNumber, MaxNumber, ifnull(UseLocalSettings, 0) as UseLocalSettings " +
                "from DocumentNumber where DocumentType = ?", docType);
    }

    /** Stores the series of a document type; false when the type has no row. */
    public static boolean updateDocumentNumber(String prefix, int next, int max, String docType) {
        ContentValues cv = new ContentValues();
        cv.put("Prefix", prefix);
        cv.put("NextNumber", next);
        cv.put("MaxNumber", max);
        // Returns true only when a row was updated; no row is created for a missing type.
        return db().update("DocumentNumber", cv, "DocumentType = ?", new String[] { docType }) > 0;
    }

    // ==========================================================================================
    // 2f. Items, catalogue, stock, discounts

    private static final long NO_END = 253402300799L;

    /**
     * The main product query, one row per item and measuring unit, with the columns ItemCursorHelper
     * reads. The price comes from the first valid price list of the partner address, then of the
     * partner, then the default list (or only from SFA_InternalPriceList for internal delivery
     * notes). Stock: orders use InitialStock less the unfilled orders and the quantities of the
     * local orders not yet synced; documents use the van stock and the local documents not yet
     * synced. The where argument is the caller's raw condition (aliases i, mu, ic, or the result
     * names ItemName, ItemCode, CategoryId, ParentId, RaionName).
     */
    public static TCursor getItemsCursor(String where, Integer itemId, boolean onlyWithStock, boolean isOrder, Integer partnerId,
                                         Integer partnerAddressId, boolean withPrices, Date priceDate, int itemGroupId,
                                         String editOrderId, boolean useSalesRankSortOrder, boolean includeSOOnlyItems,
                                         boolean useInternalPriceList) {
        // Public entry with no bind values for the where argument, so that condition must carry
        // its values inline.
        return getItemsCursor(where, new Object[0], itemId, onlyWithStock, isOrder, partnerId, partnerAddressId, withPrices,
                priceDate, editOrderId, useSalesRankSortOrder, includeSOOnlyItems, useInternalPriceList);
    }

    /** The same, with the values of the where argument's '?' placeholders. */
    private static TCursor getItemsCursor(String where, Object[] whereValues, Integer itemId, boolean onlyWithStock, boolean isOrder,
                                          Integer partnerId, Integer partnerAddressId, boolean withPrices, Date priceDate,
                                          String editOrderId, boolean useSalesRankSortOrder, boolean includeSOOnlyItems,
                                          boolean useInternalPriceList) {
        List<Object> v = new ArrayList<Object>();
        // Price validity is compared in epoch seconds on the given day, or today when none is
        // given.
        long day = Utils.convertDateToLong(priceDate != null ? priceDate : new Date());

        // the order (or the document) being edited is left out of the local quantities
        String localStock;
        // Local quantity taken off the stock. For orders it counts the lines of real orders that
        // are unsynced and not yet marked StockExcluded; for documents, the lines of unsynced
        // documents that are not cancelled. An order or document being edited is left out, by
        // ObjectId and by its back-office id or order id, so its own quantities do not count
        // twice.
        if (isOrder) {
            localStock = "ifnull((select sum(od.Qty) from OrderDetail od join Orders o on o.ObjectId = od.ObjectId " +
                    "join UnitOfWork u on u.ObjectId = o.ObjectId where od.ItemId = i.ItemId and od.MeasuringUnitId = i.MeasuringUnitId " +
                    "and ifnull(o.IsNotOrder, 0) = 0 and ifnull(o.StockExcluded, 0) = 0 and u.ObjectState" + UNSYNCED +
                    (editOrderId == null ? "" : "and o.ObjectId <> ? and ifnull(cast(u.CharismaId as text), '') <> ?") + "), 0)";
        } else {
            localStock = "ifnull((select sum(dd.Qty) from DocumentDetail dd join Document d on d.ObjectId = dd.ObjectId " +
                    "join UnitOfWork u on u.ObjectId = d.ObjectId where dd.ItemId = i.ItemId and dd.MeasuringUnitId = i.MeasuringUnitId " +
                    "and ifnull(d.DocumentStateId, 0) <> " + DOCUMENT_STATE_CANCELLED + " and u.ObjectState" + UNSYNCED +
                    (editOrderId == null ? "" : "and d.ObjectId <> ? and ifnull(d.OrderId, '') <> ?") + "), 0)";
        }
        if (editOrderId != null) {
            v.add(editOrderId);
            v.add(editOrderId);
        }
        // The local-stock placeholders come first in the SQL, so their values are first in v; this
        // count lets the price values be dropped later without touching them.
        int localStockValues = v.size();

        String priceList;
        String priority;
        // When the internal price-list parameter is Integer.MIN_VALUE, the partner lists are used
        // even for a call that asks for the internal list.
        if (useInternalPriceList && FastParams.getINTERNAL_PRICE_LIST() != Integer.MIN_VALUE) {
            priceList = "pl.PriceListId = ?";
            priority = "pl.PriceListId";
        } else {
            // Candidate lists are those of the partner address, those of the partner, and every
            // default list. priority ranks them 0, 1 and 2, and ValidFrom descending picks the
            // newest line within a rank. Example: an item priced in both the partner's list and a
            // default list takes the partner price.
            priceList = "(pl.PriceListId in (select PriceListId from PriceListXPartnerAddress where PartnerAddressId = ? and ifnull(Active, 1) = 1) " +
                    "or pl.PriceListId in (select PriceListId from PriceListXPartner where PartnerId = ? and ifnull(Active, 1) = 1) " +
                    "or ifnull(pl.IsDefault, 0) = 1)";
            priority = "case when pl.PriceListId in (select PriceListId from PriceListXPartnerAddress where PartnerAddressId = ? and ifnull(Active, 1) = 1) then 0 " +
                    "when pl.PriceListId in (select PriceListId from PriceListXPartner where PartnerId = ? and ifnull(Active, 1) = 1) then 1 else 2 end";
        }
        // Chooses one PriceListDetail rowid per item and unit, valid on the day. A line without
        // ValidTo counts as valid up to NO_END, and a line without ValidFrom as valid from the
        // start.
        String priceRow = "(select pld.rowid from PriceListDetail pld join PriceList pl on pl.PriceListId = pld.PriceListId " +
                "where pld.ItemId = i.ItemId and pld.MeasuringUnitId = i.MeasuringUnitId and ifnull(pld.Active, 1) = 1 and ifnull(pl.Active, 1) = 1 " +
                "and ifnull(pld.ValidFrom, 0) <= cast(? as integer) and ifnull(pld.ValidTo, " + NO_END + ") >= cast(? as integer) and " + priceList +
                " order by " + priority + ", pld.ValidFrom desc limit 1)";
        // Price values in placeholder order: the day twice, then either the internal list id, or
        // address and partner for the candidate filter followed by address and partner again for
        // the priority. Missing ids bind -1, so no assigned list matches and only default lists
        // remain.
        v.add(day);
        v.add(day);
        if (useInternalPriceList && FastParams.getINTERNAL_PRICE_LIST() != Integer.MIN_VALUE) {
            v.add(FastParams.getINTERNAL_PRICE_LIST());
        } else {
            Object address = partnerAddressId == null ? -1 : partnerAddressId;
            Object partner = partnerId == null ? -1 : partnerId;
            v.add(address);
            v.add(partner);
            v.add(address);
            v.add(partner);
        }

        StringBuilder sql = new StringBuilder();
        // The outer select joins the chosen price line. Without a stored PriceWithVAT, the price
        // with VAT is computed from Price and the line's VAT rate, or the item's rate: 50 at 9%
        // gives 54.5. The VAT percent and VAT id fall back to the item in the same way.
        sql.append("select base.*, pld.PriceListId, pl.PriceListSiteId, pld.Price as ListPrice, pld.Price as OrderPrice, ")
                .append("ifnull(pld.PriceWithVAT, pld.Price * (100 + ifnull(ifnull(pld.VATPercent, base.ItemVATPercent), 0)) / 100.0) as ListPriceWithVAT, ")
                .append("ifnull(pld.PriceWithVAT, pld.Price * (100 + ifnull(ifnull(pld.VATPercent, base.ItemVATPercent), 0)) / 100.0) as OrderPriceWithVAT, ")
                .append("pld.MinPrice, ifnull(pld.VATPercent, base.ItemVATPercent) as VATPercent, ifnull(pld.VATId, base.ItemVATId) as VATId ")
                .append("from (select i.rowid as _id, i.ItemId, i.Name as ItemName, i.Code as ItemCode, i.AlternateCatalogCode, i.SearchCode, ")
                .append("i.ItemCategoryId as CategoryId, ic.ParentId, i.RaionName, ifnull(i.IsInteger, 0) as ItemIsInteger, i.CommercialDivisionId, ")
                .append("i.HierarchyNodes, i.BBD, i.MaxDiscount, i.SearchItemTypeText, ifnull(i.ItemSOOnly, 0) as ItemSOOnly, ")
                .append("ifnull(i.IsStockable, 0) as IsStockable, i.SalesRank, i.VATPercent as ItemVATPercent, i.VATId as ItemVATId, ")
                .append("mu.MeasuringUnitId as UMId, mu.Code as UMCode, mu.Name as UMName, ")
                .append("ifnull((select x.LocalConversionRate from ItemXMeasuringUnit x where x.ItemId = i.ItemId and x.MeasuringUnitId = i.MeasuringUnitId), 1) as RefMUConvRate, ");
        if (isOrder) {
            // Order stock is the back-office stock less unfilled orders, with no delta; document
            // stock is the van stock with its own delta.
            sql.append("ifnull(i.InitialStock, 0) - ifnull(i.UnfilledOrdersQtty, 0) as InitialStock, 0 as DeltaStock, ");
        } else {
            sql.append("ifnull(i.VANInitialStock, 0) as InitialStock, ifnull(i.VANDeltaStock, 0) as DeltaStock, ");
        }
        sql.append(localStock).append(" as LocalStock, ")
                .append(withPrices ? priceRow : "null").append(" as PriceRowId ")
                .append("from Item i join MeasuringUnit mu on mu.MeasuringUnitId = i.MeasuringUnitId ")
                .append("left join ItemCategory ic on ic.ItemCategoryId = i.ItemCategoryId where 1 = 1");
        if (!withPrices) {
            // the price bind values are only used by the price row query
            v = new ArrayList<Object>(v.subList(0, localStockValues));
        }
        // Values after the price ones follow the SQL: the item id, then the where values.
        if (itemId != null) {
            sql.append(" and i.ItemId = ?");
            v.add(itemId);
        }
        if (!includeSOOnlyItems)
            sql.append(" and ifnull(i.ItemSOOnly, 0) = 0");
        // The caller's condition is wrapped in parentheses, so an OR inside it cannot escape the
        // filters before it.
        if (!TextUtils.isEmpty(where) && where.trim().length() > 0) {
            sql.append(" and (").append(where).append(")");
            v.addAll(Arrays.asList(whereValues));
        }
        sql.append(") base left join PriceListDetail pld on pld.rowid = base.PriceRowId ")
                .append("left join PriceList pl on pl.PriceListId = pld.PriceListId");
        // Available stock is InitialStock less DeltaStock and LocalStock: 50 in stock, 10 unfilled
        // and 15 local give 25 for an order, and the row is kept; 0 or less drops it.
        if (onlyWithStock)
            sql.append(" where base.InitialStock - base.DeltaStock - base.LocalStock > 0");
        sql.append(" order by ");
        // "SalesRank is null" is 0 for ranked items, so they come first in rank order and unranked
        // items follow; name and unit always break ties.
        if (useSalesRankSortOrder)
            sql.append("base.SalesRank is null, base.SalesRank, ");
        sql.append("base.ItemName, base.UMCode");
        return query(sql.toString(), v.toArray());
    }

    /** Price-list report variant: every item with its default-list price. */
    public static TCursor getItemsCursor(String where, boolean onlyWithStock, boolean isOrder) {
        // No partner and no address, so only default price lists apply, at today's prices; items
        // marked SO-only are left out.
        return getItemsCursor(where, null, onlyWithStock, isOrder, null, null, true, new Date(), -1, null, false, false, false);
    }

    /** Maps the current row to an Item through the helper's column indexes. */
    public static Item getItem(TCursor c, ItemCursorHelper h, boolean isFiscalNote) {
        // Reads through the helper's indexes and skips any optional column whose index is -1, so
        // the same mapper serves the catalogue query, order lines and fiscal-note lines.
        Cursor cur = c.getCursor();
        Item item = new Item();
        item.setId(cur.getInt(h.itemIdIndex));
        item.setName(cur.getString(h.itemNameIndex));
        item.setCode(cur.getString(h.itemCodeIndex));
        if (h.alternateCatalogCodeIndex != -1)
            item.setAlternateCatalogCode(cur.getString(h.alternateCatalogCodeIndex));
        String searchCode = cur.getString(h.searchCodeIndex);
        item.setSearchCode(searchCode == null ? "" : searchCode);
        item.setCategoryId(c.getIntWithNullCheck(h.categoryIdIndex));
        item.setIsInteger(c.getBoolean(h.isIntegerIndex));
        item.setCommercialDivisionId(c.getIntNull(h.commercialDivisionIdIndex));
        item.priceListId = c.getIntNull(h.priceListIdIndex);
        item.priceListSiteId = c.getIntNull(h.priceListSiteIdIndex);
        item.setHierarchyNodes(cur.getString(h.hierarchyNodesIndex));
        item.setBbd(cur.getString(h.bBDIndex));
        item.setMeasuringUnit(MeasuringUnitCache.get(c));
        if (h.umChosenIndex != -1 && !cur.isNull(h.umChosenIndex))
            item.umChosenByUser = cur.getString(h.umChosenIndex);

        // The catalogue query names its stock column InitialStock; cursors without it use the
        // helper's stock column.
        double stockTotal = h.initialStockIndex != -1 ? c.getDouble(h.initialStockIndex) : c.getDouble(h.stockIndex);
        item.setStockTotal(stockTotal);
        item.setDeltaStock(c.getDouble(h.deltaStockIndex));
        item.setLocalStock(c.getDouble(h.localStockIndex));
        item.setStock(item.getStock());

        if (h.vatPercentIndex != -1)
            item.setVATPercent(c.getIntNull(h.vatPercentIndex) == null ? null : c.getDouble(h.vatPercentIndex));
        if (h.vatIdIndex != -1)
            item.setVATId(c.getIntNull(h.vatIdIndex));
        if (h.minPriceIndex != -1)
            item.setMinPrice(c.getDouble(h.minPriceIndex));
        double listPrice = c.getDouble(h.listPriceIndex);
        item.setPrice(listPrice);
        // The order price falls back to the list price when its column is missing or NULL, and the
        // price with VAT does the same.
        item.setOrderPrice(h.orderPriceIndex != -1 && !cur.isNull(h.orderPriceIndex) ? c.getDouble(h.orderPriceIndex) : listPrice);
        double listPriceWithVAT = c.getDouble(h.listPriceWithVATIndex);
        item.setPriceWithVAT(listPriceWithVAT);
        item.setOrderPriceWithVAT(h.orderPriceWithVATIndex != -1 && !cur.isNull(h.orderPriceWithVATIndex)
                ? c.getDouble(h.orderPriceWithVATIndex) : listPriceWithVAT);
        if (h.maxDiscountIndex != -1 && !cur.isNull(h.maxDiscountIndex))
            item.maxDiscount = c.getDouble(h.maxDiscountIndex);
        if (h.frontItemCategoryNameIndex != -1)
            item.setFrontItemCategoryName(cur.getString(h.frontItemCategoryNameIndex));
        if (h.searchItemTypeTextIndex != -1)
            item.setSearchItemTypeText(cur.getString(h.searchItemTypeTextIndex));
        // A missing conversion rate counts as 1, the item's own unit.
        if (h.refMuConvRateIndex != -1)
            item.setRefMUConvRate(cur.isNull(h.refMuConvRateIndex) ? 1d : c.getDouble(h.refMuConvRateIndex));
        if (h.itemSOOnlyIndex != -1)
            item.setItemSOOnly(c.getBoolean(h.itemSOOnlyIndex));
        if (h.multiLivIndex != -1)
            item.setMultiLiv(cur.getString(h.multiLivIndex));
        if (h.isStockableIndex != -1)
            item.setStockable(c.getBoolean(h.isStockableIndex));
        if (h.addSpecialOfferId) {
            item.setSpecialOfferId(c.getIntNull(h.specialOfferIdIndex));
            item.setInSpecialOffer(c.getIntNull(h.specialOfferIdIndex) != null);
        }
        // Line data (quantity, discounts, group condition, multiply factor) is read only for
        // fiscal-note lines, and only when the helper found the quantity column.
        if (isFiscalNote && h.orderDetailQttyIndex != -1) {
            item.setQuantity(c.getDouble(h.orderDetailQttyIndex));
            item.setDiscount(c.getDouble(h.itemDiscIndex));
            item.setTotalDiscount(c.getDouble(h.discountIndex));
            item.setSodGroupConditionId(c.getIntNull(h.sODGroupConditionIdIndex));
            item.setMultiplyFactor(c.getIntWithNullCheck(h.multiplyFactorIndex));
            if (h.fiscalPrinterVATCodeIndex != -1)
                item.setFiscalPrinterVATCode(cur.getString(h.fiscalPrinterVATCodeIndex));
        }
        return item;
    }

    /**
     * The "value discount" line of a special offer, built from the discount item's row (the
     * cursor is read from its first row and closed): one piece at minus the discount value.
     */
    public static Item getValoricDiscountItem(TCursor itemRow, double discountValue, int specialOfferId, String offerCode, int multiplyFactor) {
        // The cursor is always closed here, even when it is empty; with no row, the item keeps
        // only the default measuring unit.
        Item item = new Item();
        try {
            if (itemRow.moveToFirst()) {
                item.setId(itemRow.getIntWithNullCheck("ItemId"));
                item.setName(itemRow.getString("Name"));
                item.setCode(itemRow.getString("Code"));
                item.setMeasuringUnit(MeasuringUnitCache.get(itemRow));
                int categoryIndex = itemRow.getColumnIndex("ItemCategoryId");
                if (categoryIndex != -1)
                    item.setCategoryId(itemRow.getIntWithNullCheck(categoryIndex));
                int divisionIndex = itemRow.getColumnIndex("CommercialDivisionId");
                if (divisionIndex != -1)
                    item.setCommercialDivisionId(itemRow.getIntNull(divisionIndex));
            } else {
                item.setMeasuringUnit(MeasuringUnitCacheItem_default());
            }
        } finally {
            itemRow.close();
        }
        // The discount becomes one whole piece at a negative price: a value discount of 25 gives
        // quantity 1 at -25.
        item.setIsInteger(true);
        item.setQuantity(1d);
        item.setPrice(-discountValue);
        item.setOrderPrice(-discountValue);
        item.setSpecialOfferId(specialOfferId);
        item.setInSpecialOffer(true);
        item.setOfferCode(offerCode);
        item.setMultiplyFactor(multiplyFactor);
        return item;
    }

    private static com.velritia.sfa.cache.MeasuringUnitCacheItem MeasuringUnitCacheItem_default() {
        return com.velritia.sfa.cache.MeasuringUnitCacheItem.getDefault();
    }

    private static ArrayList<Category> readCategories(String sql, Object... values) {
        ArrayList<Category> categories = new ArrayList<Category>();
        Cursor c = db().rawQuery(sql, args(values));
        try {
            while (c.moveToNext()) {
                Category category = new Category();
                category.setCategoryId(c.getInt(0));
                category.setName(c.getString(1));
                categories.add(category);
            }
        } finally {
            c.close();
        }
        return categories;
    }

    /**
     * First-level categories have ParentId NULL or 0. Sorting on ItemCategoryId >= 0 puts
     * categories with negative ids first, then the rest by name.
     */
    private static final String TOP_CATEGORIES = "select ItemCategoryId as _id, Name as CategoryName from ItemCategory " +
            "where ifnull(ParentId, 0) = 0 order by ItemCategoryId >= 0, Name";

    private static String subCategories(String filter) {
        // Sub-categories are those with a non-zero ParentId, with the caller's raw filter wrapped
        // in parentheses and the same negative-ids-first order.
        return "select ItemCategoryId as _id, Name as CategoryName from ItemCategory where ifnull(ParentId, 0) <> 0" +
                (TextUtils.isEmpty(filter) ? "" : " and (" + filter + ")") + " order by ItemCategoryId >= 0, Name";
    }

    /** Item categories (first level), the "all" row first. */
    public static ArrayList<Category> getItemCategories() {
        return readCategories(TOP_CATEGORIES);
    }

    /** Sub-categories matching the raw filter (e.g. "ParentId=3 OR ParentId=-1"). */
    public static ArrayList<Category> getItemSubCategories(String whereFilter) {
        return readCategories(subCategories(whereFilter));
    }

    /** Item categories for a spinner: _id, CategoryName. */
    public static TCursor getItemCategoriesCursor() {
        return query(TOP_CATEGORIES);
    }

    /** Sub-categories for a spinner (_id, CategoryName), with an optional raw filter. */
    public static TCursor getItemSubCategoriesCursor(String constraint) {
        return query(subCategories(constraint));
    }

    /** Categories (and their parents) holding items that have a sales rank. */
    public static List<Integer> getItemCategoriesToSortBySalesRank() {
        List<Integer> ids = new ArrayList<Integer>();
        // A category counts when it, or one of its children, holds an item with a sales rank; the
        // second select adds the parents, and union removes duplicates.
        Cursor c = db().rawQuery("select distinct i.ItemCategoryId from Item i where i.SalesRank is not null and i.ItemCategoryId is not null " +
                "union select distinct ic.ParentId from Item i join ItemCategory ic on ic.ItemCategoryId = i.ItemCategoryId " +
                "where i.SalesRank is not null and ic.ParentId is not null", null);
        try {
            while (c.moveToNext())
                ids.add(c.getInt(0));
        } finally {
            c.close();
        }
        return ids;
    }

    /** Search field definitions in display order. */
    public static List<SearchItemType> getSearchItemTypeList(int itemGroupId) {
        List<SearchItemType> types = new ArrayList<SearchItemType>();
        // Sorted by SortOrder with the id as tie-break. ShowInfo is true only for "true" in any
        // case or for "1".
        Cursor c = db().rawQuery("select SFASearchItemTypeId, SearchTypeId, PropertyId, DictionaryId, Caption, ShowInfo " +
                "from SearchItemType order by SortOrder, SFASearchItemTypeId", null);
        try {
            while (c.moveToNext()) {
                SearchItemType t = new SearchItemType();
                t.setSearchItemTypeId(c.getInt(0));
                t.setSearchTypeId(c.getInt(1));
                t.setPropertyId(c.isNull(2) ? null : c.getInt(2));
                t.setDictionaryId(c.isNull(3) ? null : c.getInt(3));
                t.setCaption(c.getString(4));
                String showInfo = c.getString(5);
                t.setShowInfo(showInfo != null && ("true".equalsIgnoreCase(showInfo) || "1".equals(showInfo)));
                types.add(t);
            }
        } finally {
            c.close();
        }
        return types;
    }

    /** The item's measuring units with their conversion rate; the item's own unit is always in the list. */
    public static ArrayList<ItemXMeasuringUnit> getItemXMeasuringUnits(String itemId, int umId) {
        ArrayList<ItemXMeasuringUnit> list = new ArrayList<ItemXMeasuringUnit>();
        // The first part gives the item's conversion rows. The second adds the item's base unit
        // with id 0 and rate 1, only when no conversion row exists for it, so the base unit
        // appears exactly once. Rows sort by rate (column 7), smallest unit first, and the values
        // bind as item id, then item id and unit id.
        Cursor c = db().rawQuery("select x.ItemMeasuringUnitId, x.ItemId, x.MeasuringUnitId, mu.Code, mu.Name, ifnull(x.IsInteger, 0), " +
                "ifnull(x.LocalConversionRate, 1), ifnull(x.IsDefaultForSale, 0) from ItemXMeasuringUnit x " +
                "join MeasuringUnit mu on mu.MeasuringUnitId = x.MeasuringUnitId where x.ItemId = ? " +
                "union all select 0, i.ItemId, i.MeasuringUnitId, mu.Code, mu.Name, ifnull(i.IsInteger, 0), 1, 0 from Item i " +
                "join MeasuringUnit mu on mu.MeasuringUnitId = i.MeasuringUnitId where i.ItemId = ? and i.MeasuringUnitId = ? " +
                "and not exists (select 1 from ItemXMeasuringUnit x where x.ItemId = i.ItemId and x.MeasuringUnitId = i.MeasuringUnitId) " +
                "order by 7", args(itemId, itemId, umId));
        try {
            while (c.moveToNext()) {
                ItemXMeasuringUnit x = new ItemXMeasuringUnit();
                x.setItemMeasuringUnitId(c.getInt(0));
                x.setItemId(c.getInt(1));
                x.setMeasuringUnitId(c.getInt(2));
                x.setMeasuringUnitCode(c.getString(3));
                x.setMeasuringUnitName(c.getString(4));
                x.setIsInteger(c.getInt(5) == 1);
                double rate = c.getDouble(6);
                x.setLocalConversionRate(rate);
                x.setIsDefaultForSale(c.getInt(7) == 1);
                // The display name falls back to the unit code; a rate other than 1 is appended in
                // parentheses, e.g. a box holding 12.
                String name = c.getString(4) == null ? c.getString(3) : c.getString(4);
                x.setMeasuringUnitNameDisplay(rate == 1d ? name : name + " (" + Utils.TWODFORMATTWO.format(rate) + ")");
                list.add(x);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Factor that turns a quantity in fromUm into toUm, through the units' rates; null when either unit is unknown. */
    public static Double getMeasuringUnitConversionRate(int itemId, int fromUm, int toUm) {
        // Worked example: a box at rate 12 and a piece at rate 1 give 12 / 1 = 12 pieces per box,
        // and converting piece to box gives 1/12. A zero rate for the target unit gives null
        // instead of a division by zero.
        if (fromUm == toUm)
            return 1d;
        Double from = unitRate(itemId, fromUm);
        Double to = unitRate(itemId, toUm);
        if (from == null || to == null || to == 0d)
            return null;
        return from / to;
    }

    private static Double unitRate(int itemId, int umId) {
        // The conversion row's rate comes first. A unit without one still gets rate 1 when it is
        // the item's own unit in Item, and limit 1 applies to the whole union.
        Cursor c = db().rawQuery("select ifnull(LocalConversionRate, 1) from ItemXMeasuringUnit where ItemId = ? and MeasuringUnitId = ? " +
                "union all select 1 from Item where ItemId = ? and MeasuringUnitId = ? limit 1", args(itemId, umId, itemId, umId));
        try {
            return c.moveToFirst() ? c.getDouble(0) : null;
        } finally {
            c.close();
        }
    }

    /** Stock of the item per site: _id, SiteName, Stock, OrderNo (the site's order for the partner address). */
    public static TCursor getStockBySite(int itemId, Integer partnerAddressId) {
        // Stock per site is stock less unfilled orders, summed over the site's rows. Sites that
        // deliver to the partner address come first, in their delivery order, and the others
        // follow by name. A null address binds -1, so no site gets that preference.
        return query("select s.WorkingSiteId as _id, ifnull(site.Name, s.WorkingSiteId) as SiteName, " +
                "sum(ifnull(s.Stock, 0) - ifnull(s.UnfilledOrdersQtty, 0)) as Stock, pxs.OrderNo " +
                "from ItemStockBySite s left join Site site on site.SiteId = s.WorkingSiteId " +
                "left join PartnerAddressXDeliverySite pxs on pxs.SiteId = s.WorkingSiteId and pxs.PartnerAddressId = ? and ifnull(pxs.Active, 1) = 1 " +
                "where s.ItemId = ? and ifnull(s.Active, 1) = 1 group by s.WorkingSiteId order by pxs.OrderNo is null, pxs.OrderNo, SiteName",
                partnerAddressId == null ? -1 : partnerAddressId, itemId);
    }

    /** Columns of the item's material (lot) configuration; null when the item has none. */
    public static List<StockPanelDialog.MaterialConfigProperty> getMaterialConfigProperties(int itemId) {
        // The item's own active configuration wins over a general one (ItemId NULL), because
        // "ItemId is null" sorts 0 first; properties then come in DisplayOrder.
        Cursor c = db().rawQuery("select p.PropertyId, p.Code, p.Name, ifnull(mcp.DisplayOrder, -1), ifnull(mcp.SortOrder, 0), " +
                "ifnull(mcp.IsDescendingSortOrder, 0), ifnull(mcp.IsProperty, 1) from MaterialConfig mc " +
                "join MaterialConfigProperties mcp on mcp.MaterialConfigId = mc.MaterialConfigId and ifnull(mcp.Active, 1) = 1 " +
                "join Property p on p.PropertyId = mcp.PropertyId " +
                "where ifnull(mc.Active, 1) = 1 and mc.MaterialConfigId = (select MaterialConfigId from MaterialConfig " +
                "where ifnull(Active, 1) = 1 and (ItemId = ? or ItemId is null) order by ItemId is null limit 1) " +
                "order by mcp.DisplayOrder", args(itemId));
        // The list stays null, not empty, when nothing is configured, so callers can test for
        // null.
        List<StockPanelDialog.MaterialConfigProperty> list = null;
        try {
            while (c.moveToNext()) {
                if (list == null)
                    list = new ArrayList<StockPanelDialog.MaterialConfigProperty>();
                StockPanelDialog.MaterialConfigProperty p = new StockPanelDialog.MaterialConfigProperty();
                p.setPropertyId(c.isNull(0) ? null : c.getInt(0));
                p.setPropertyCode(c.getString(1));
                p.setPropertyName(c.getString(2));
                p.setDisplayOrder(c.getInt(3));
                p.setSortOrder(c.getInt(4));
                p.setDescendingSortOrder(c.getInt(5) == 1);
                p.setProperty(c.getInt(6) == 1);
                list.add(p);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * The item's stock rows by material (lot), each with its property values, less the quantities
     * taken by other local orders not yet synced (the order being edited and the order of the
     * document being edited are left out).
     */
    public static List<ItemXMaterial> getItemStockByMaterialCursor(int itemId, List<StockPanelDialog.MaterialConfigProperty> properties,
                                                                   boolean isVanSales, String orderObjectId, String documentObjectId) {
        List<ItemXMaterial> list = new ArrayList<ItemXMaterial>();
        String order = orderObjectId == null ? "" : orderObjectId;
        String document = documentObjectId == null ? "" : documentObjectId;
        // Available is the lot quantity less what other unsynced orders took from the same
        // material, cell and administration, with NULL ids compared as 0. The edited order, and
        // the order behind the edited document, are left out; a null id binds "", so nothing is
        // left out then.
        Cursor c = db().rawQuery("select s.ItemId, s.MeasuringUnitId, s.StockAdministrationId, s.CellId, s.MaterialHashKey, s.CKUHashKey, " +
                "ifnull(s.Qtty, 0) - ifnull((select sum(m.Qtty) from OrderDetailXMaterial m join OrderDetail od on od.OrderDetailId = m.OrderDetailId " +
                "join Orders o on o.ObjectId = od.ObjectId join UnitOfWork u on u.ObjectId = o.ObjectId " +
                "where m.MaterialHashKey = s.MaterialHashKey and ifnull(m.CellId, 0) = ifnull(s.CellId, 0) " +
                "and ifnull(m.StockAdministrationId, 0) = ifnull(s.StockAdministrationId, 0) and u.ObjectState" + UNSYNCED +
                "and o.ObjectId <> ? and o.ObjectId <> ifnull((select OrderId from Document where ObjectId = ?), '')), 0) as Available " +
                "from ItemStockByMaterial s where s.ItemId = ? order by s.MaterialHashKey, s.CellId", args(order, document, itemId));
        try {
            while (c.moveToNext()) {
                ItemXMaterial m = new ItemXMaterial();
                m.setItemId(c.getInt(0));
                m.setMeasuringUnitId(c.getInt(1));
                m.setStockAdministrationId(c.getInt(2));
                m.setCellId(c.getInt(3));
                m.setMaterialHashKey(c.getString(4));
                m.setCKUHashKey(c.getString(5));
                m.setAvailableQtty(c.getDouble(6));
                m.setQtty(0d);
                list.add(m);
            }
        } finally {
            c.close();
        }
        // Properties take one query per lot, after the stock cursor is closed, and are keyed by
        // property code. A lot without a hash key binds "" and gets no properties.
        for (ItemXMaterial m : list) {
            Cursor p = db().rawQuery("select pr.Code, mp.PropertyValue from MaterialProperties mp join Property pr on pr.PropertyId = mp.PropertyId " +
                    "where mp.MaterialHashKey = ?", new String[] { m.getMaterialHashKey() == null ? "" : m.getMaterialHashKey() });
            try {
                while (p.moveToNext())
                    m.getProperties().put(p.getString(0), p.getString(1));
            } finally {
                p.close();
            }
        }
        return list;
    }

    /**
     * Items a special offer covers (its details and condition values), priced for the partner;
     * blockedDivisionIds is the caller's raw condition that leaves out blocked divisions.
     */
    public static List<Item> getListOfProductsForSpecialOffer(String specialOfferId, Integer partnerId, Integer partnerAddressId,
                                                              String blockedDivisionIds, boolean isNonOrderDocument, String editOrderId) {
        // The offer id must be numeric text; anything else throws NumberFormatException here.
        int offerId = Integer.parseInt(specialOfferId.trim());
        // The offer's items are those of its active details, of its detail condition values and of
        // its condition values; the offer id is bound three times, once for each part.
        String where = "i.ItemId in (select ItemId from SpecialOfferDetail where SpecialOfferId = ? and ifnull(Active, 1) = 1 " +
                "union select SODV.ItemId from SODConditionValue SODV join SpecialOfferDetail SOD on SOD.SpecialOfferDetailId = SODV.SpecialOfferDetailId " +
                "where SOD.SpecialOfferId = ? union select SOCV.ItemId from SOConditionValue SOCV " +
                "join SOCondition SOC on SOC.SOConditionId = SOCV.SOConditionId where SOC.SpecialOfferId = ?)";
        if (!TextUtils.isEmpty(blockedDivisionIds) && blockedDivisionIds.trim().length() > 0)
            where += " and (" + blockedDivisionIds + ")";
        List<Item> items = new ArrayList<Item>();
        // The catalogue query is reused with prices for the partner. isOrder is the opposite of
        // isNonOrderDocument, and SO-only items are included here, unlike in the default catalogue
        // call.
        TCursor c = getItemsCursor(where, new Object[] { offerId, offerId, offerId }, null, false, !isNonOrderDocument, partnerId,
                partnerAddressId, true, new Date(), editOrderId, false, true, false);
        try {
            if (c.moveToFirst()) {
                ItemCursorHelper helper = ItemCursorHelper.get(c.getCursor());
                do {
                    items.add(getItem(c, helper, false));
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
        return items;
    }

    public static String getSpecialOfferName(Integer specialOfferId) {
        if (specialOfferId == null)
            return "";
        String name = stringFor("select SpOfferName from SpecialOffer where SpecialOfferId = ?", specialOfferId);
        return name == null ? "" : name;
    }

    /**
     * The old-style discounts (Discount / DiscountCondition) valid for the item on the date, for
     * the partner or address, the due days and the payment type.
     */
    public static List<Discount> fillItemDiscountList(Item item, Integer partnerId, Integer partnerAddressId, Date date, int dueDays,
                                                      int paymentTypeId) {
        List<Discount> discounts = new ArrayList<Discount>();
        String day = dbDay(date != null ? date : new Date());
        // A discount applies when it is valid on the day and every one of its conditions matches
        // the item, the partner or address, the due days or the payment type. A condition row that
        // matches none of these rules the discount out. So a discount with no conditions applies
        // to everything, and two ItemId conditions on different items match nothing. Missing
        // division, partner and address ids bind -1.
        Cursor c = db().rawQuery("select d.DiscountId, d.Code, d.Name, ifnull(d.Value, 0), ifnull(d.IsPromotion, 0) from Discount d " +
                "where (d.StartDate is null or date(d.StartDate) <= date(?)) and (d.EndDate is null or date(d.EndDate) >= date(?)) " +
                "and not exists (select 1 from DiscountCondition dc where dc.DiscountId = d.DiscountId and not (" +
                "(dc.Object = 'ItemId' and dc.Value = ?) or (dc.Object = 'ItemCategoryId' and dc.Value = ?) " +
                "or (dc.Object = 'CommercialDivisionId' and dc.Value = ?) or (dc.Object = 'PartnerId' and dc.Value = ?) " +
                "or (dc.Object = 'PartnerAddressId' and dc.Value = ?) or (dc.Object = 'DueDays' and dc.Value = ?) " +
                "or (dc.Object = 'PaymentTypeId' and dc.Value = ?))) order by d.DiscountId",
                args(day, day, item.getId(), item.getCategoryId(), item.getCommercialDivisionId() == null ? -1 : item.getCommercialDivisionId(),
                        partnerId == null ? -1 : partnerId, partnerAddressId == null ? -1 : partnerAddressId, dueDays, paymentTypeId));
        try {
            while (c.moveToNext()) {
                Discount discount = new Discount();
                discount.setDiscountId(c.getInt(0));
                discount.setDiscountCode(c.getString(1));
                discount.setDiscountName(c.getString(2));
                discount.setValue(c.getDouble(3));
                // Discounts loaded here cannot be edited, apply per line and use the discount
                // computing mode; IsPromotion 1 marks a promotion.
                discount.setEditable(false);
                discount.setApplyToDetail(true);
                discount.setComputingModeId(DiscountEngine.ComputingMode_Discount);
                discount.setPromotion(c.getInt(4) == 1);
                discounts.add(discount);
            }
        } finally {
            c.close();
        }
        return discounts;
    }

    /** Stores the stock sent by the back office (the caller's compiled update of Item), inside its transaction. */
    public static void updateItemStock(SQLiteDatabase db, SQLiteStatement stm, JSONArray rows) {
        try {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                // Bindings are cleared for each row so nothing carries over. Positions 1 to 5 must
                // match the caller's compiled update: the three stock figures, then ItemId and
                // MeasuringUnitId. A missing stock field counts as 0, while a missing id throws.
                stm.clearBindings();
                stm.bindDouble(1, row.optDouble("InitialStock", 0d));
                stm.bindDouble(2, row.optDouble("UnfilledOrdersQtty", 0d));
                stm.bindDouble(3, row.optDouble("VANInitialStock", 0d));
                stm.bindLong(4, row.getLong("ItemId"));
                stm.bindLong(5, row.getLong("MeasuringUnitId"));
                stm.executeUpdateDelete();
            }
        } catch (JSONException e) {
            // JSON errors are rethrown as SQLiteException, so they reach the caller as a database
            // error.
            throw new android.database.sqlite.SQLiteException("Stoc invalid: " + e.getMessage());
        }
    }

    /** Stores the stock per site sent by the back office, inside the caller's transaction. */
    public static void updateItemStockBySite(SQLiteDatabase db, JSONArray rows) {
        try {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("Stock", row.optDouble("Stock", 0d));
                cv.put("UnfilledOrdersQtty", row.optDouble("UnfilledOrdersQtty", 0d));
                String[] key = args(row.getLong("ItemId"), row.getLong("MeasuringUnitId"), row.getLong("WorkingSiteId"));
                // The update runs first, keyed by item, unit and site, and a missing site row is
                // inserted as active.
                if (db.update("ItemStockBySite", cv, "ItemId = ? and MeasuringUnitId = ? and WorkingSiteId = ?", key) == 0) {
                    cv.put("ItemId", row.getLong("ItemId"));
                    cv.put("MeasuringUnitId", row.getLong("MeasuringUnitId"));
                    cv.put("WorkingSiteId", row.getLong("WorkingSiteId"));
                    cv.put("Active", 1);
                    db.insertOrThrow("ItemStockBySite", null, cv);
                }
            }
        } catch (JSONException e) {
            throw new android.database.sqlite.SQLiteException("Stoc invalid: " + e.getMessage());
        }
    }

    /**
     * After a back-office stock load: the online orders are already in the back-office stock, so
     * they are marked StockExcluded and no longer taken off the local stock.
     */
    public static void updateExcludeOnlineOrdersFromStock(SQLiteDatabase db) {
        // Only orders not yet excluded are updated; from then on getItemsCursor stops taking their
        // quantities off the order stock.
        db.execSQL("update Orders set StockExcluded = 1 where ifnull(StockExcluded, 0) = 0 and ObjectId in " +
                "(select ObjectId from UnitOfWork where ObjectType = 'CO' and IsOnline = 1)");
    }

    /** Items of a dictionary (e.g. expense types): DictionaryItemId, DictionaryItemName. */
    public static TCursor getDictionaryItem(int dictionaryId) {
        return query("select DictionaryItemId, DictionaryItemName from DictionaryItem where DictionaryId = ? order by DictionaryItemName",
                dictionaryId);
    }

    // ==========================================================================================
    // 2g. Payments, bordereaux, print events and requests, agent expense slips, comments

    /** The copies printed of payment p: the sum of its print events of the type given as the parameter. */
    public static final String PAYMENT_PRINT_COUNT =
            "(select ifnull(sum(e.IntData1), 0) from DocumentEvent e where e.DocumentObjectId = p.ObjectId and e.EventTypeId = ?) as PrintCount";

    /**
     * Payments for the payment lists: _id, ObjectId, PaymentNo, PaymentDate (epoch seconds),
     * PaymentType, Amount, PrintCount, ObjectState, Message and PaymentBordereauObjectState.
     * where is the list's raw condition on alias p (e.g. p.CustomerId='...').
     */
    public static TCursor getPaymentsCursor(String where) {
        // PAYMENT_PRINT_COUNT has one placeholder, in the select list, bound to
        // DocumentEventType.PaymentPrint. That is the only bound value, so the caller's where must
        // carry its values inline. A payment on a bordereau also shows the bordereau's
        // unit-of-work state, and a payment without a unit of work shows "None".
        return query("select p.rowid as _id, p.ObjectId, p.PaymentNo, p.PaymentPrefix, p.PaymentDate, p.PaymentType, ifnull(p.Amount, 0) as Amount, " +
                PAYMENT_PRINT_COUNT + ", " +
                "ifnull(u.ObjectState, 'None') as ObjectState, u.Message, " +
                "pbu.ObjectState as PaymentBordereauObjectState, c.Name as CustomerName, cl.SyntheticName as LocationName " +
                "from Payment p left join UnitOfWork u on u.ObjectId = p.ObjectId " +
                "left join PaymentBordereauDetail pbd on pbd.PaymentId = p.ObjectId " +
                "left join UnitOfWork pbu on pbu.ObjectId = pbd.PaymentBordereauId " +
                "left join Customer c on c.ObjectId = p.CustomerId left join CustomerLocation cl on cl.ObjectId = p.CustomerLocationId" +
                (TextUtils.isEmpty(where) || where.trim().length() == 0 ? "" : " where " + where) +
                " order by p.PaymentDate desc, p.rowid desc", DocumentEventType.PaymentPrint);
    }

    /** Payments report (raw condition on table Payment): LocationName, Name, PaymentNo, PaymentType, PaymentDate, Amount. */
    public static TCursor getPaymentsWithClientsCursor(String where) {
        // PrintCount here is the Payment column, not the DocumentEvent sum that getPaymentsCursor
        // uses.
        return query("select Payment.rowid as _id, Payment.ObjectId, CustomerLocation.SyntheticName as LocationName, Customer.Name, " +
                "Payment.PaymentNo, Payment.PaymentType, Payment.PaymentDate, ifnull(Payment.Amount, 0) as Amount, " +
                "ifnull(Payment.PrintCount, 0) as PrintCount, UnitOfWork.ObjectState from Payment " +
                "left join UnitOfWork on UnitOfWork.ObjectId = Payment.ObjectId " +
                "left join Customer on Customer.ObjectId = Payment.CustomerId " +
                "left join CustomerLocation on CustomerLocation.ObjectId = Payment.CustomerLocationId" +
                (TextUtils.isEmpty(where) || where.trim().length() == 0 ? "" : " where " + where) +
                " order by Payment.PaymentDate desc");
    }

    /** Whether payments wait to be sent. */
    public static boolean checkIfExistsPaymentsToPost() {
        // Payments are units of work of type "I", and only state "None" counts as waiting.
        return exists("select 1 from UnitOfWork where ObjectType = 'I' and ObjectState = 'None' limit 1");
    }

    /** Whether payments marked for the background sync (IsOnline) wait to be sent. */
    public static boolean checkIfExistsAsyncPaymentsToPost() {
        return exists("select 1 from UnitOfWork where ObjectType = 'I' and ObjectState = 'None' and IsOnline = 1 limit 1");
    }

    /**
     * Amount of the other payments of the customer at the location, of this type, on the day of
     * paymentDate (epoch seconds); the ids in excludeObjectIds (comma-separated) are left out.
     */
    public static double getPaymentValues(String customerId, String locationId, long paymentDate, String paymentType, String excludeObjectIds) {
        // The day window runs from the start of paymentDate's day (Utils.getDateFromTime) to one
        // day later, in epoch seconds, lower bound inclusive. A payment at 14:30 is thus compared
        // with every payment of that calendar day, and Calendar.add handles month ends.
        Date day = Utils.getDateFromTime(Utils.convertLongToDate(paymentDate));
        Calendar next = Calendar.getInstance();
        next.setTime(day);
        next.add(Calendar.DATE, 1);
        List<Object> v = new ArrayList<Object>();
        v.add(customerId);
        v.add(locationId);
        v.add(paymentType);
        v.add(Utils.convertDateToLong(day));
        v.add(Utils.convertDateToLong(next.getTime()));
        List<String> excluded = new ArrayList<String>();
        if (excludeObjectIds != null) {
            for (String id : excludeObjectIds.split(",")) {
                if (id.trim().length() > 0)
                    excluded.add(id.trim());
            }
        }
        // The excluded ids follow the five filter values, matching their placeholders at the end
        // of the SQL; blank entries in the list are ignored.
        v.addAll(excluded);
        return doubleFor("select sum(ifnull(Amount, 0)) from Payment where CustomerId = ? and CustomerLocationId = ? and PaymentType = ? " +
                "and PaymentDate >= ? and PaymentDate < ?" + (excluded.isEmpty() ? "" : " and ObjectId not in (" + inList(excluded) + ")"),
                v.toArray());
    }

    /**
     * Deletes a payment with its allocations and unit of work. With SFA_Payment_ReuseDeletedNo the
     * number of a cash payment is kept in DocumentNumberDeleted, to be handed out again.
     */
    public static void deletePaymentById(String objectId) {
        SQLiteDatabase db = db();
        String[] a = new String[] { objectId };
        db.beginTransaction();
        try {
            // The number is kept only for cash payments that have one. Since insertOrThrow throws
            // on failure, such a failure undoes the whole delete.
            if (FastParams.getPAYMENT_REUSE_DELETED_NO()) {
                Cursor c = db.rawQuery("select PaymentNo, PaymentPrefix from Payment where ObjectId = ? and PaymentType = 'c' and PaymentNo is not null", a);
                try {
                    if (c.moveToFirst()) {
                        ContentValues cv = new ContentValues();
                        cv.put("DocumentType", "I");
                        cv.put("NextNumber", c.getString(0));
                        cv.put("Prefix", c.isNull(1) ? "" : c.getString(1));
                        db.insertOrThrow("DocumentNumberDeleted", null, cv);
                    }
                } finally {
                    c.close();
                }
            }
            // Allocations go first, then the unit of work and the payment, all in one transaction.
            db.delete("PaymentAllocation", "PaymentId = ?", a);
            db.delete("UnitOfWork", "ObjectId = ?", a);
            db.delete("Payment", "ObjectId = ?", a);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Whether a payment bordereau was made for the day. */
    public static boolean paymentBordereauExists(Date paymentDate) {
        if (paymentDate == null)
            return false;
        // Compared by day only; a null date means no bordereau.
        return exists("select 1 from PaymentBordereau where date(DocumentDate) = date(?)", dbDay(paymentDate));
    }

    /** Whether the payment is on a bordereau. */
    public static boolean paymentBordereauExists(String paymentObjectId) {
        return exists("select 1 from PaymentBordereauDetail where PaymentId = ?", paymentObjectId);
    }

    /** Bordereaux for the list (raw condition on alias pb): _id, PaymentBordereauId, DocumentDate, ObjectState, Message, Amount, BankName, BankAccount. */
    public static TCursor getPaymentBordereauCursor(String where) {
        // Amount sums the bordereau's detail lines, and a bordereau without a unit of work shows
        // "None".
        return query("select pb.rowid as _id, pb.PaymentBordereauId, pb.DocumentDate, ifnull(u.ObjectState, 'None') as ObjectState, u.Message, " +
                "ifnull((select sum(d.Amount) from PaymentBordereauDetail d where d.PaymentBordereauId = pb.PaymentBordereauId), 0) as Amount, " +
                "ba.BankName, ba.BankAccount from PaymentBordereau pb left join UnitOfWork u on u.ObjectId = pb.PaymentBordereauId " +
                "left join DeviceXBankAccount ba on ba.DeviceXBankAccountId = pb.BODeviceXBankAccountId" +
                (TextUtils.isEmpty(where) || where.trim().length() == 0 ? "" : " where " + where) +
                " order by pb.DocumentDate desc");
    }

    /** Deletes a bordereau with its details and unit of work. */
    public static void deletePaymentBordereauById(String paymentBordereauId) {
        SQLiteDatabase db = db();
        String[] a = new String[] { paymentBordereauId };
        db.beginTransaction();
        try {
            db.delete("PaymentBordereauDetail", "PaymentBordereauId = ?", a);
            db.delete("UnitOfWork", "ObjectId = ?", a);
            db.delete("PaymentBordereau", "PaymentBordereauId = ?", a);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static TCursor getPaymentBordereauToExport(String paymentBordereauId) {
        // PaymentId is the smallest payment id on the bordereau, giving one value per bordereau.
        return query("select pb.PaymentBordereauId, pb.DocumentDate, ba.BankId, ba.BankName, ba.BankAccountId, ba.BankAccount, " +
                "ifnull((select sum(d.Amount) from PaymentBordereauDetail d where d.PaymentBordereauId = pb.PaymentBordereauId), 0) as Amount, " +
                "(select min(d.PaymentId) from PaymentBordereauDetail d where d.PaymentBordereauId = pb.PaymentBordereauId) as PaymentId " +
                "from PaymentBordereau pb left join DeviceXBankAccount ba on ba.DeviceXBankAccountId = pb.BODeviceXBankAccountId " +
                "where pb.PaymentBordereauId = ?", paymentBordereauId);
    }

    public static TCursor getPaymentBordereauDetailToExport(String paymentBordereauId) {
        return query("select PaymentId, Amount from PaymentBordereauDetail where PaymentBordereauId = ?", paymentBordereauId);
    }

    /** Data of a payment receipt: the payment, the customer and location, the invoices it pays and this unit's data. */
    public static PrinterPaymentModel getPrinterData(String paymentId) {
        PrinterPaymentModel ppm = new PrinterPaymentModel();
        // Missing values become "" so the receipt prints blanks; for an unknown payment, the
        // payment fields stay unset and the state is "".
        Cursor c = db().rawQuery("select p.PaymentNo, p.PaymentPrefix, p.PaymentDate, ifnull(p.Amount, 0) as Amount, c.Name, " +
                "c.ComercialRegistration, c.FiscalCode, cl.SyntheticName, trim(ifnull(cl.Street, '') || ' ' || ifnull(cl.LocalNumber, '') || ' ' || " +
                "ifnull(cl.City, '')) as Address, ifnull(u.ObjectState, 'None') as ObjectState from Payment p " +
                "left join Customer c on c.ObjectId = p.CustomerId left join CustomerLocation cl on cl.ObjectId = p.CustomerLocationId " +
                "left join UnitOfWork u on u.ObjectId = p.ObjectId where p.ObjectId = ?", new String[] { paymentId });
        try {
            if (c.moveToFirst()) {
                ppm.setPaymentNo(c.isNull(0) ? "" : c.getString(0));
                ppm.setPaymentPrefix(c.isNull(1) ? "" : c.getString(1));
                ppm.setPaymentDate(c.isNull(2) ? null : c.getLong(2));
                ppm.setPaymentAmount(Utils.TWODFORMAT.format(c.getDouble(3)));
                ppm.setCustomerName(c.isNull(4) ? "" : c.getString(4));
                ppm.setNrOrdRegCom(c.isNull(5) ? "" : c.getString(5));
                ppm.setCif(c.isNull(6) ? "" : c.getString(6));
                ppm.setClientLocation(c.isNull(7) ? "" : c.getString(7));
                ppm.setAddress(c.isNull(8) ? "" : c.getString(8));
                ppm.setPaymentState(c.getString(9));
            } else {
                ppm.setPaymentState("");
            }
        } finally {
            c.close();
        }
        StringBuilder invoices = new StringBuilder();
        // Invoice numbers (prefix and number) are joined by ", " in date order; allocations of
        // zero are left out.
        Cursor pc = db().rawQuery("select ifnull(d.DocumentPrefix, '') || ifnull(d.DocumentNo, '') from PaymentAllocation pa " +
                "join Document d on d.ObjectId = pa.DocumentId where pa.PaymentId = ? and ifnull(pa.Amount, 0) <> 0 order by d.InternalDate",
                new String[] { paymentId });
        try {
            while (pc.moveToNext()) {
                if (invoices.length() > 0)
                    invoices.append(", ");
                invoices.append(pc.getString(0));
            }
        } finally {
            pc.close();
        }
        ppm.setPayedPaymentsNo(invoices.toString());
        // The print count comes from the DocumentEvent rows, the same source the payment list
        // uses.
        ppm.setPrintCount(getPaymentPrintCountByEventType(paymentId, DocumentEventType.PaymentPrint));
        String salesman = SalesmanInfo.load().SalesmanName;
        ppm.setSalesManName(salesman == null ? "" : salesman);
        // The issuing unit's data comes from parameters, "" for any parameter that is not set.
        ppm.setUnitName(Params.getParam(Params.SELF_PARTNER_NAME, ""));
        ppm.setUnitNrOrdRegCom(Params.getParam(Params.SELF_REG_COMM, ""));
        ppm.setUnitCIF(Params.getParam(Params.SELF_FISCALCODE, ""));
        ppm.setSelfPhoneNo(Params.getParam(Params.SELF_PHONE_NO, ""));
        ppm.setUnitAddress(new String[] { Params.getParam(Params.SELF_ADDRESS_1, ""), Params.getParam(Params.SELF_ADDRESS_2, ""),
                Params.getParam(Params.SELF_ADDRESS_3, "") });
        ppm.setUnitAccount(Params.getParam(Params.SELF_BANK_ACCOUNT, ""));
        ppm.setUnitBank(Params.getParam(Params.SELF_BANK_NAME, ""));
        ppm.setUnitSocialAccount(Params.getParam(Params.SELF_BANK_ACCOUNT, ""));
        return ppm;
    }

    /** Copies printed for the payment with this event type (DocumentEventType), from DocumentEvent. */
    public static int getPaymentPrintCountByEventType(String paymentId, int eventType) {
        Integer count = intFor("select sum(ifnull(IntData1, 0)) from DocumentEvent where DocumentObjectId = ? and EventTypeId = ?",
                paymentId, eventType);
        return count == null ? 0 : count;
    }

    /** Records one printed copy: a DocumentEvent (with the print time) that the next sync sends. */
    public static void incrementPaymentPrintNumber(String paymentId, int eventType) {
        // Each printed copy is its own event, with IntData1 1 and the print time, so the count is
        // a sum of events rather than a counter on the payment. The event's "DE" unit of work, in
        // state "None", sends it with the next sync.
        DocumentEvent event = new DocumentEvent();
        event.setObjectId(UUID.randomUUID().toString());
        event.setDocumentObjectId(paymentId);
        event.setEventTypeId(eventType);
        event.setIntData1(1);
        event.setLongData1(Utils.convertDateToLong(new Date()));
        UnitOfWork uow = new UnitOfWork();
        uow.setObjectType("DE");
        uow.setObjectState("None");
        uow.setIsOnline(false);
        event.setUnitOfWork(uow);
        DbManager<DocumentEvent> manager = DbManagerRegistry.get(DocumentEvent.class);
        manager.save(event);
    }

    /** Migration helper: a DocumentEvent carrying an earlier print count, written with the given database. */
    public static void insertPaymentPrintEvent(SQLiteDatabase db, String paymentId, int eventType, int count) {
        // Writes only the event row, with no unit of work and no print time, into the database the
        // caller passes; its IntData1 then adds into the print-count sums above.
        ContentValues cv = new ContentValues();
        cv.put("ObjectId", UUID.randomUUID().toString());
        cv.put("DocumentObjectId", paymentId);
        cv.put("EventTypeId", eventType);
        cv.put("IntData1", count);
        db.insertOrThrow("DocumentEvent", null, cv);
    }

    /**
     * A request counts when its unit of work is "Posted" and RequestConsumed is NULL or 0; the
     * payment id is the one bound value.
     */
    private static final String ACCEPTED_PRINT_REQUEST = "from DocumentPrintRequest r join UnitOfWork u on u.ObjectId = r.ObjectId " +
            "where r.DocumentObjectId = ? and ifnull(r.RequestConsumed, 0) = 0 and u.ObjectState = 'Posted'";

    /** ObjectId of a print request the back office accepted and that was not used yet; null when none. */
    public static String getAcceptedPrintRequest(String paymentId) {
        // The oldest accepted request is used first.
        return stringFor("select r.ObjectId " + ACCEPTED_PRINT_REQUEST + " order by r.RequestDate limit 1", paymentId);
    }

    public static int getAcceptedPrintRequestsCount(String paymentId) {
        Integer count = intFor("select count(*) " + ACCEPTED_PRINT_REQUEST, paymentId);
        return count == null ? 0 : count;
    }

    /** Agent expense slips: ObjectId (column 0: the list opens a slip by it), _id, DocumentDate, Amount, Comments, ExpenseSlipType, ExpenseSlipComType. */
    public static TCursor getAgentExpenseSlipCursor() {
        return query("select es.ObjectId, es.rowid as _id, es.DocumentDate, ifnull(es.Amount, 0) as Amount, es.Comments, " +
                "di1.DictionaryItemName as ExpenseSlipType, di2.DictionaryItemName as ExpenseSlipComType " +
                "from AgentExpenseSlip es left join DictionaryItem di1 on di1.DictionaryItemId = es.ExpenseSlipTypeId " +
                "left join DictionaryItem di2 on di2.DictionaryItemId = es.ExpenseSlipComTypeId order by es.DocumentDate desc");
    }

    public static void deleteAgentExpenseSlip(String objectId) {
        SQLiteDatabase db = db();
        String[] a = new String[] { objectId };
        db.beginTransaction();
        try {
            // The unit of work and the slip are removed together in one transaction.
            db.delete("UnitOfWork", "ObjectId = ?", a);
            db.delete("AgentExpenseSlip", "ObjectId = ?", a);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Comment types for document comments. */
    public static ArrayList<DocumentCommentType> getDocumentCommentTypes() {
        ArrayList<DocumentCommentType> types = new ArrayList<DocumentCommentType>();
        Cursor c = db().rawQuery("select DictionaryItemId, DictionaryItemName from DictionaryDocumentCommentType order by DictionaryItemName", null);
        try {
            while (c.moveToNext()) {
                DocumentCommentType t = new DocumentCommentType();
                t.setCommentTypeId(c.getInt(0));
                t.setCommentTypeName(c.getString(1));
                types.add(t);
            }
        } finally {
            c.close();
        }
        return types;
    }
}
