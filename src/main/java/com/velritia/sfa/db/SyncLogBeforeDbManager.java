/*
 * Maps SyncLogBefore entities to rows of the SyncLogBefore SQLite table, on top of the generic
 * DbManagerImpl base. A load builds a parameterised select from property codes through
 * getResolver, fills each entity from the cursor by fixed column position, then attaches the
 * UnitOfWork that shares the entity's ObjectId. A save writes the row through the base
 * saveInternal, then copies the ObjectId onto the UnitOfWork and saves that too; only save(entity)
 * wraps this in its own transaction. buildSyncXml serialises the same entity with its nested
 * UnitOfWork as one element.
 */
package com.velritia.sfa.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velritia.sfa.SFA;
import com.velritia.sfa.sync.datasets.KeyValuePair;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class SyncLogBeforeDbManager extends DbManagerImpl<SyncLogBefore> {

    /**
     * load and the collection load start from this fresh instance, so a load that finds no row
     * leaves it exactly as created here.
     */
    public SyncLogBefore newEntity() {
        return Utils.newInstance(SyncLogBefore.class);
    }

    public _EntityList<SyncLogBefore> newCollection() {
        return new _EntityList<>();
    }

    /**
     * Uses the application-wide database from SFA; the catch rethrows unchanged, so exceptions
     * reach the caller as they are. When no row matches, the caller gets the untouched entity from
     * newEntity, not null.
     */
    public SyncLogBefore load(Map<String, Object> keys) {
        SyncLogBefore entity = newEntity();
        SQLiteDatabase db = SFA.get().getDB();
        try {
            load(db, entity, keys);
        } catch (Exception ex) {
            throw ex;
        }
        return entity;
    }


    /**
     * Only the first matching row is read; any further rows are ignored. Placeholders and
     * arguments line up because keySet and values of one map iterate in the same order, and every
     * key value must be a String, since the values are copied into a String array.
     */
    public void load(SQLiteDatabase db, SyncLogBefore entity, Map<String, Object> keys) {

        Cursor c = null;
        c = db.rawQuery(this.getSelectStatement(keys.keySet().toArray(new String[0])), keys.values().toArray(new String[0]));
        if (c.moveToFirst()) {
            loadFromCursor(entity, c);
            loadReferences(db, entity);
        }
        c.close();
    }

    /**
     * Appends one new entity per matching row, each with its UnitOfWork loaded, to whatever the
     * collection already holds; with no match the collection is left as it was.
     */
    public void load(SQLiteDatabase db, _EntityList<SyncLogBefore> collection, Map<String, Object> keys) {

        Cursor c = null;
        c = db.rawQuery(this.getSelectStatement(keys.keySet().toArray(new String[0])), keys.values().toArray(new String[0]));
        if (c.moveToFirst()) {
            do {
                SyncLogBefore entity = newEntity();
                loadFromCursor(entity, c);
                loadReferences(db, entity);
                collection.add(entity);
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Looks up the UnitOfWork by the keys getKeys gives for this entity and stores whatever
     * loadSubentity returns.
     */
    protected void loadReferences(SQLiteDatabase db, SyncLogBefore entity) {
        UnitOfWork v;
        v = loadSubentity(db, UnitOfWork.class, getKeys("UnitOfWork", entity));
        entity.setUnitOfWork(v);
    }

    /**
     * For UnitOfWork the keys are a single ObjectId entry taken from the entity, e.g. ObjectId
     * "abc" gives {ObjectId=abc}; other codes fall back to the base class.
     */
    @Override
    public Map<String, Object> getKeys(String code, SyncLogBefore entity) {
        Map<String, Object> k;
        switch (code) {
            case "UnitOfWork": {
                k = new HashMap<>();
                k.put("ObjectId", getPropertyValue(entity, "ObjectId"));
                break;
            }
            default: {
                k = super.getKeys(code, entity);
            }
        }
        return k;
    }

    /**
     * The row, its UnitOfWork and onAfterSave share one transaction. setTransactionSuccessful is
     * reached only when every step returns normally, so endTransaction in finally commits then,
     * and otherwise rolls back while the exception propagates.
     */
    @Override
    public void save(SyncLogBefore entity) {
        SQLiteDatabase db = SFA.get().getDB();
        db.beginTransaction();
        try {
            save(db, entity);
            onAfterSave(db, entity);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            throw ex;
        } finally {
            db.endTransaction();
        }
    }


    /**
     * The entity row is written before its UnitOfWork, on the caller's database and transaction;
     * unlike save(entity) this opens no transaction and does not call onAfterSave.
     */
    public void save(SQLiteDatabase db, SyncLogBefore entity) {
        saveInternal(db, entity);
        saveReferences(db, entity);
    }

    /**
     * Saves in iteration order; an exception stops the loop and leaves earlier writes to the
     * caller's transaction.
     */
    public void save(SQLiteDatabase db, _EntityList<SyncLogBefore> collection) {
        for (SyncLogBefore entity : collection) {
            save(db, entity);
        }
    }

    /**
     * Copying the ObjectId before saving keeps the UnitOfWork findable by the same key getKeys
     * uses on load; a null UnitOfWork is skipped.
     */
    protected void saveReferences(SQLiteDatabase db, SyncLogBefore entity) {

        if (entity.getUnitOfWork() != null) {
            entity.getUnitOfWork().setObjectId(entity.getObjectId());
            saveSubentity(db, entity.getUnitOfWork());
        }

    }


    /**
     * Column indexes follow getSelectFields exactly, e.g. Ip is 0 and SimOperatorName is 7;
     * reordering one list without the other puts values into the wrong properties.
     */
    public void loadFromCursor(SyncLogBefore entity, Cursor c) {

        entity.setIp(c.getString(0));
        entity.setIps(c.getString(1));
        entity.setLocation(c.getString(2));
        entity.setNetworkExtraInfo(c.getString(3));
        entity.setNetworkOperatorName(c.getString(4));
        entity.setNetworkTypeName(c.getString(5));
        entity.setObjectId(c.getString(6));
        entity.setSimOperatorName(c.getString(7));

        super.loadFromCursor(entity, c);
    }


    protected String getTableName() {
        return "SyncLogBefore";
    }

    /**
     * The clause is the same for every entity; getPkWhereArgs supplies its one argument, the
     * entity's ObjectId.
     */
    protected String getPkWhere(SyncLogBefore entity) {
        return "ObjectId = ?";
    }

    protected String[] getPkWhereArgs(SyncLogBefore entity) {
        return new String[]{entity.getObjectId()};
    }

    /**
     * Joins one equality test per key with and, e.g. keys {ObjectId, Ip} give the where part "
     * ObjectId = ? and Ip = ?". Callers must pass at least one key, since with none the statement
     * ends at where.
     */
    protected String getSelectStatement(String[] keys) {
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            where.append((i > 0 ? " and " : " ") + this.getResolver(keys[i]) + " = ?");
        }
        return "select " + getSelectFields() + " from SyncLogBefore where" + where.toString();
    }

    /**
     * This order fixes the cursor indexes read in loadFromCursor.
     */
    protected String getSelectFields() {
        return "Ip, Ips, Location, NetworkExtraInfo, NetworkOperatorName, NetworkTypeName, ObjectId, SimOperatorName";
    }

    /**
     * Only properties marked dirty are added to the base change set, so unchanged columns are left
     * out of the write; UnitOfWork is not a column here and is saved separately.
     */
    public ContentValues getChanges(SyncLogBefore entity) {
        ContentValues v = super.getChanges(entity);
        if (entity.isObjectIdDirty()) {
            v.put("ObjectId", entity.getObjectId());
        }

        if (entity.isLocationDirty()) {
            v.put("Location", entity.getLocation());
        }

        if (entity.isNetworkTypeNameDirty()) {
            v.put("NetworkTypeName", entity.getNetworkTypeName());
        }

        if (entity.isSimOperatorNameDirty()) {
            v.put("SimOperatorName", entity.getSimOperatorName());
        }

        if (entity.isIpsDirty()) {
            v.put("Ips", entity.getIps());
        }

        if (entity.isIpDirty()) {
            v.put("Ip", entity.getIp());
        }

        if (entity.isNetworkOperatorNameDirty()) {
            v.put("NetworkOperatorName", entity.getNetworkOperatorName());
        }

        if (entity.isNetworkExtraInfoDirty()) {
            v.put("NetworkExtraInfo", entity.getNetworkExtraInfo());
        }
        return v;
    }

    protected String[] getPkKeys() {
        return new String[]{"ObjectId"};
    }

    /**
     * Each value is cast to the property's type, so a wrong type throws ClassCastException; an
     * unknown code changes nothing.
     */
    protected void setPropertyValue(SyncLogBefore entity, String propertyCode, Object value) {
        switch (propertyCode) {
            case "ObjectId":
                entity.setObjectId((String) value);
                break;
            case "Location":
                entity.setLocation((String) value);
                break;
            case "NetworkTypeName":
                entity.setNetworkTypeName((String) value);
                break;
            case "UnitOfWork":
                entity.setUnitOfWork((UnitOfWork) value);
                break;
            case "SimOperatorName":
                entity.setSimOperatorName((String) value);
                break;
            case "Ips":
                entity.setIps((String) value);
                break;
            case "Ip":
                entity.setIp((String) value);
                break;
            case "NetworkOperatorName":
                entity.setNetworkOperatorName((String) value);
                break;
            case "NetworkExtraInfo":
                entity.setNetworkExtraInfo((String) value);
                break;
        }
    }

    protected Object getPropertyValue(SyncLogBefore entity, String propertyCode) {
        Object value = null;
        switch (propertyCode) {
            case "ObjectId":
                value = entity.getObjectId();
                break;
            case "Location":
                value = entity.getLocation();
                break;
            case "NetworkTypeName":
                value = entity.getNetworkTypeName();
                break;
            case "UnitOfWork":
                value = entity.getUnitOfWork();
                break;
            case "SimOperatorName":
                value = entity.getSimOperatorName();
                break;
            case "Ips":
                value = entity.getIps();
                break;
            case "Ip":
                value = entity.getIp();
                break;
            case "NetworkOperatorName":
                value = entity.getNetworkOperatorName();
                break;
            case "NetworkExtraInfo":
                value = entity.getNetworkExtraInfo();
                break;
        }
        return value;
    }

    /**
     * Maps a property code to the column used in the where clause; here each code maps to itself,
     * and an unknown code gives null.
     */
    protected String getResolver(String propertyCode) {
        String resolver = null;
        switch (propertyCode) {
            case "ObjectId":
                resolver = "ObjectId";
                break;
            case "Location":
                resolver = "Location";
                break;
            case "NetworkTypeName":
                resolver = "NetworkTypeName";
                break;
            case "UnitOfWork":
                resolver = "UnitOfWork";
                break;
            case "SimOperatorName":
                resolver = "SimOperatorName";
                break;
            case "Ips":
                resolver = "Ips";
                break;
            case "Ip":
                resolver = "Ip";
                break;
            case "NetworkOperatorName":
                resolver = "NetworkOperatorName";
                break;
            case "NetworkExtraInfo":
                resolver = "NetworkExtraInfo";
                break;
        }
        return resolver;
    }

    /**
     * Each non-null property becomes a KeyValuePair part inside the opening tag and null ones are
     * omitted; the UnitOfWork is nested before the closing tag. With xml true the brackets are
     * written as entities, e.g. an entity with nothing set gives
     * &lt;SyncLogBefore&gt;&lt;/SyncLogBefore&gt;.
     */
    public void buildSyncXml(StringBuilder sb, SyncLogBefore entity, boolean xml) {

        sb.append(xml ? "&lt;" : "<");
        sb.append("SyncLogBefore");

        if (entity.getObjectId() != null) {
            sb.append(KeyValuePair.buildKeyValueFormattedString("ObjectId", entity.getObjectId(), xml));
        }

        if (entity.getLocation() != null) {
            sb.append(KeyValuePair.buildKeyValueFormattedString("Location", entity.getLocation(), xml));
        }

        if (entity.getNetworkTypeName() != null) {
            sb.append(KeyValuePair.buildKeyValueFormattedString("NetworkTypeName", entity.getNetworkTypeName(), xml));
        }

        if (entity.getSimOperatorName() != null) {
            sb.append(KeyValuePair.buildKeyValueFormattedString("SimOperatorName", entity.getSimOperatorName(), xml));
        }

        if (entity.getIps() != null) {
            sb.append(KeyValuePair.buildKeyValueFormattedString("Ips", entity.getIps(), xml));
        }

        if (entity.getIp() != null) {
            sb.append(KeyValuePair.buildKeyValueFormattedString("Ip", entity.getIp(), xml));
        }

        if (entity.getNetworkOperatorName() != null) {
            sb.append(KeyValuePair.buildKeyValueFormattedString("NetworkOperatorName", entity.getNetworkOperatorName(), xml));
        }

        if (entity.getNetworkExtraInfo() != null) {
            sb.append(KeyValuePair.buildKeyValueFormattedString("NetworkExtraInfo", entity.getNetworkExtraInfo(), xml));
        }

        sb.append(xml ? "&gt;" : ">");

        if (entity.getUnitOfWork() != null) {
            this.buildSubentitySyncXml(sb, entity.getUnitOfWork(), xml);
        }

        sb.append(xml ? "&lt;" : "<");
        sb.append("/SyncLogBefore");
        sb.append(xml ? "&gt;" : ">");
    }

    protected void onAfterSaveEntity(SQLiteDatabase db, SyncLogBefore entity) {
        super.onAfterSaveEntity(db, entity);
    }

    /**
     * save(entity) calls this inside its transaction after the row and UnitOfWork are written, so
     * work added here commits or rolls back with them.
     */
    protected void onAfterSave(SQLiteDatabase db, SyncLogBefore entity) {
        super.onAfterSave(db, entity);
    }

}
