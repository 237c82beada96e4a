/*
 * Maps SyncLog entities, an ObjectId plus three integer counters, to the SyncLog table with the
 * same load, save and serialisation flow as the other manager. The select aliases the table as DE,
 * so ObjectId is qualified as DE.ObjectId in both the field list and the where clause. Each loaded
 * entity gets the UnitOfWork found by its ObjectId, and saving copies that ObjectId onto the
 * UnitOfWork before writing it; only save(entity) opens its own transaction.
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
public class SyncLogDbManager extends DbManagerImpl<SyncLog> {

    public SyncLog newEntity() {
        return Utils.newInstance(SyncLog.class);
    }

    public _EntityList<SyncLog> newCollection() {
        return new _EntityList<>();
    }

    /**
     * Uses the shared SFA database; when no row matches, the fresh entity from newEntity is
     * returned rather than null.
     */
    public SyncLog load(Map<String, Object> keys) {
        SyncLog entity = newEntity();
        SQLiteDatabase db = SFA.get().getDB();
        try {
            load(db, entity, keys);
        } catch (Exception ex) {
            throw ex;
        }
        return entity;
    }


    /**
     * Reads the first matching row only; key values must be Strings, as they are bound through a
     * String array in the same order as the keys.
     */
    public void load(SQLiteDatabase db, SyncLog entity, Map<String, Object> keys) {

        Cursor c = null;
        c = db.rawQuery(this.getSelectStatement(keys.keySet().toArray(new String[0])), keys.values().toArray(new String[0]));
        if (c.moveToFirst()) {
            loadFromCursor(entity, c);
            loadReferences(db, entity);
        }
        c.close();
    }

    /**
     * Adds one entity per matching row, each with its UnitOfWork, to whatever the collection
     * already holds.
     */
    public void load(SQLiteDatabase db, _EntityList<SyncLog> collection, Map<String, Object> keys) {

        Cursor c = null;
        c = db.rawQuery(this.getSelectStatement(keys.keySet().toArray(new String[0])), keys.values().toArray(new String[0]));
        if (c.moveToFirst()) {
            do {
                SyncLog entity = newEntity();
                loadFromCursor(entity, c);
                loadReferences(db, entity);
                collection.add(entity);
            } while (c.moveToNext());
        }
        c.close();
    }

    protected void loadReferences(SQLiteDatabase db, SyncLog entity) {
        UnitOfWork v;
        v = loadSubentity(db, UnitOfWork.class, getKeys("UnitOfWork", entity));
        entity.setUnitOfWork(v);
    }

    /**
     * For UnitOfWork the keys are {ObjectId=<entity ObjectId>}; other codes use the base class.
     */
    @Override
    public Map<String, Object> getKeys(String code, SyncLog entity) {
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
     * Any exception skips setTransactionSuccessful, so endTransaction rolls back the row, its
     * UnitOfWork and onAfterSave's work together.
     */
    @Override
    public void save(SyncLog entity) {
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
     * Runs in the caller's transaction: row first, then UnitOfWork, with no onAfterSave.
     */
    public void save(SQLiteDatabase db, SyncLog entity) {
        saveInternal(db, entity);
        saveReferences(db, entity);
    }

    public void save(SQLiteDatabase db, _EntityList<SyncLog> collection) {
        for (SyncLog entity : collection) {
            save(db, entity);
        }
    }

    /**
     * Stamping the ObjectId keeps the UnitOfWork findable by the key loadReferences uses.
     */
    protected void saveReferences(SQLiteDatabase db, SyncLog entity) {

        if (entity.getUnitOfWork() != null) {
            entity.getUnitOfWork().setObjectId(entity.getObjectId());
            saveSubentity(db, entity.getUnitOfWork());
        }

    }


    /**
     * Indexes match getSelectFields: GetDataDuration 0, DE.ObjectId 1, ResponseSize 2,
     * SyncDuration 3; the counters are read with getInt.
     */
    public void loadFromCursor(SyncLog entity, Cursor c) {

        entity.setGetDataDuration(c.getInt(0));
        entity.setObjectId(c.getString(1));
        entity.setResponseSize(c.getInt(2));
        entity.setSyncDuration(c.getInt(3));

        super.loadFromCursor(entity, c);
    }


    protected String getTableName() {
        return "SyncLog";
    }

    protected String getPkWhere(SyncLog entity) {
        return "ObjectId = ?";
    }

    protected String[] getPkWhereArgs(SyncLog entity) {
        return new String[]{entity.getObjectId()};
    }

    /**
     * Because of the DE alias, keys {ObjectId} give "select GetDataDuration, DE.ObjectId,
     * ResponseSize, SyncDuration from SyncLog DE where DE.ObjectId = ?".
     */
    protected String getSelectStatement(String[] keys) {
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            where.append((i > 0 ? " and " : " ") + this.getResolver(keys[i]) + " = ?");
        }
        return "select " + getSelectFields() + " from SyncLog DE where" + where.toString();
    }

    /**
     * ObjectId is qualified to match the alias; the order fixes the indexes used in
     * loadFromCursor.
     */
    protected String getSelectFields() {
        return "GetDataDuration, DE.ObjectId, ResponseSize, SyncDuration";
    }

    /**
     * Only dirty properties join the base change set, the counters as integer values.
     */
    public ContentValues getChanges(SyncLog entity) {
        ContentValues v = super.getChanges(entity);
        if (entity.isObjectIdDirty()) {
            v.put("ObjectId", entity.getObjectId());
        }

        if (entity.isSyncDurationDirty()) {
            v.put("SyncDuration", entity.getSyncDuration());
        }

        if (entity.isGetDataDurationDirty()) {
            v.put("GetDataDuration", entity.getGetDataDuration());
        }

        if (entity.isResponseSizeDirty()) {
            v.put("ResponseSize", entity.getResponseSize());
        }
        return v;
    }

    protected String[] getPkKeys() {
        return new String[]{"ObjectId"};
    }

    /**
     * Counters are cast to Integer, so a value of another numeric type such as Long throws
     * ClassCastException; an unknown code is ignored.
     */
    protected void setPropertyValue(SyncLog entity, String propertyCode, Object value) {
        switch (propertyCode) {
            case "UnitOfWork":
                entity.setUnitOfWork((UnitOfWork) value);
                break;
            case "ObjectId":
                entity.setObjectId((String) value);
                break;
            case "SyncDuration":
                entity.setSyncDuration((Integer) value);
                break;
            case "GetDataDuration":
                entity.setGetDataDuration((Integer) value);
                break;
            case "ResponseSize":
                entity.setResponseSize((Integer) value);
                break;
        }
    }

    protected Object getPropertyValue(SyncLog entity, String propertyCode) {
        Object value = null;
        switch (propertyCode) {
            case "UnitOfWork":
                value = entity.getUnitOfWork();
                break;
            case "ObjectId":
                value = entity.getObjectId();
                break;
            case "SyncDuration":
                value = entity.getSyncDuration();
                break;
            case "GetDataDuration":
                value = entity.getGetDataDuration();
                break;
            case "ResponseSize":
                value = entity.getResponseSize();
                break;
        }
        return value;
    }

    /**
     * ObjectId resolves to DE.ObjectId to match the alias in getSelectStatement; other codes map
     * to their own names and unknown ones to null.
     */
    protected String getResolver(String propertyCode) {
        String resolver = null;
        switch (propertyCode) {
            case "UnitOfWork":
                resolver = "UnitOfWork";
                break;
            case "ObjectId":
                resolver = "DE.ObjectId";
                break;
            case "SyncDuration":
                resolver = "SyncDuration";
                break;
            case "GetDataDuration":
                resolver = "GetDataDuration";
                break;
            case "ResponseSize":
                resolver = "ResponseSize";
                break;
        }
        return resolver;
    }

    /**
     * Only ObjectId is skipped when null; the three counters are always written as attributes. The
     * UnitOfWork, if present, is nested before the closing tag, and xml true writes the brackets
     * as &lt; and &gt;.
     */
    public void buildSyncXml(StringBuilder sb, SyncLog entity, boolean xml) {

        sb.append(xml ? "&lt;" : "<");
        sb.append("SyncLog");

        if (entity.getObjectId() != null) {
            sb.append(KeyValuePair.buildKeyValueFormattedString("ObjectId", entity.getObjectId(), xml));
        }

        sb.append(KeyValuePair.buildKeyValueFormattedString("SyncDuration", entity.getSyncDuration(), xml));

        sb.append(KeyValuePair.buildKeyValueFormattedString("GetDataDuration", entity.getGetDataDuration(), xml));

        sb.append(KeyValuePair.buildKeyValueFormattedString("ResponseSize", entity.getResponseSize(), xml));

        sb.append(xml ? "&gt;" : ">");

        if (entity.getUnitOfWork() != null) {
            this.buildSubentitySyncXml(sb, entity.getUnitOfWork(), xml);
        }

        sb.append(xml ? "&lt;" : "<");
        sb.append("/SyncLog");
        sb.append(xml ? "&gt;" : ">");
    }

    protected void onAfterSaveEntity(SQLiteDatabase db, SyncLog entity) {
        super.onAfterSaveEntity(db, entity);
    }

    /**
     * Runs inside save(entity)'s transaction, after the row and its UnitOfWork are written.
     */
    protected void onAfterSave(SQLiteDatabase db, SyncLog entity) {
        super.onAfterSave(db, entity);
    }

}
