/*
 * Persists SyncEntityBase rows in the SyncEntityBase table and ties each row to a UnitOfWork that
 * shares its ObjectId. Loading selects the ObjectId column by key, fills the entity from the
 * cursor, then loads the unit through getKeys. Saving writes the entity first, then copies its
 * ObjectId onto the unit and saves the unit. getChanges sends ObjectId only when it is dirty, and
 * buildSyncXml renders the entity and its unit as one element, escaped when nested.
 */
package com.velritia.sfa.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velritia.sfa.SFA;
import com.velritia.sfa.sync.datasets.KeyValuePair;

import java.util.HashMap;
import java.util.Map;

public class SyncEntityBaseDbManager extends DbManagerImpl<SyncEntityBase> {
    @Override
    public SyncEntityBase newEntity() {
        return Utils.newInstance(SyncEntityBase.class);
    }
    @Override
    public _EntityList<SyncEntityBase> newCollection() {
        return new _EntityList<>();
    }
    @Override
    public SyncEntityBase load(Map<String, Object> keys) {
        // A fresh entity is returned even when no row matches, so callers get default values
        // rather than null.
        SyncEntityBase entity = newEntity();
        SQLiteDatabase db = SFA.get().getDB();
        try {
            load(db, entity, keys);
        } catch (Exception ex) {
            throw ex;
        }
        return entity;
    }
    @Override
    public void load(SQLiteDatabase db, SyncEntityBase entity, Map<String, Object> keys) {
        Cursor c;
        // Keys and values come from the same map, so their iteration orders line up and each bind
        // argument matches its column; every value must be a String, or toArray throws
        // ArrayStoreException.
        c = db.rawQuery(getSelectStatement(keys.keySet().toArray(new String[0])), keys.values().toArray(new String[0]));
        if (c.moveToFirst()) {
            loadFromCursor(entity, c);
            // References load only after the row, because the unit is looked up by the ObjectId
            // just read.
            loadReferences(db, entity);
        }
        c.close();
    }
    @Override
    public void load(SQLiteDatabase db, _EntityList<SyncEntityBase> collection, Map<String, Object> keys) {
        Cursor c;
        c = db.rawQuery(getSelectStatement(keys.keySet().toArray(new String[0])), keys.values().toArray(new String[0]));
        if (c.moveToFirst()) {
            do {
                SyncEntityBase entity = newEntity();
                loadFromCursor(entity, c);
                loadReferences(db, entity);
                collection.add(entity);
            } while (c.moveToNext());
        }
        c.close();
    }
    @Override
    protected void loadReferences(SQLiteDatabase db, SyncEntityBase entity) {
        // The unit is found by this entity's ObjectId, and setUnitOfWork then links the unit back
        // to this entity as its parent.
        entity.setUnitOfWork(this.loadSubentity(db, UnitOfWork.class, getKeys("UnitOfWork", entity)));
    }
    @Override
    public Map<String, Object> getKeys(String refObjName, SyncEntityBase entity) {
        Map<String, Object> keys;
        switch (refObjName) {
            case "UnitOfWork":
                keys = new HashMap<String, Object>();
                keys.put("ObjectId", getPropertyValue(entity, "ObjectId"));
                break;
            default:
                keys = super.getKeys(refObjName, entity);
                break;
        }
        return keys;
    }
    @Override
    public void save(SyncEntityBase entity) {
        SQLiteDatabase db = SFA.get().getDB();
        // Entity and unit share one transaction: endTransaction rolls both back unless
        // setTransactionSuccessful was reached.
        db.beginTransaction();
        try {
            save(db, entity);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            throw ex;
        } finally {
            db.endTransaction();
        }
    }
    @Override
    public void save(SQLiteDatabase db, SyncEntityBase entity) {
        saveInternal(db, entity);
        saveReferences(db, entity);
    }
    @Override
    public void save(SQLiteDatabase db, _EntityList<SyncEntityBase> collection) {
        for (SyncEntityBase entity : collection)
            save(db, entity);
    }
    @Override
    protected void saveReferences(SQLiteDatabase db, SyncEntityBase entity) {
        if (entity.getUnitOfWork() != null) {
            // The unit takes the parent's ObjectId before it is written, which is the same key
            // loadReferences later uses to find it.
            entity.getUnitOfWork().setObjectId(entity.getObjectId());
            saveSubentity(db, entity.getUnitOfWork());
        }
    }
    @Override
    public void loadFromCursor(SyncEntityBase entity, Cursor c) {
        int idx = 0;
        // Column 0 is ObjectId, matching getSelectFields; going through the setter marks it dirty
        // and calls entityChanged.
        entity.setObjectId(c.getString(idx++));
        super.loadFromCursor(entity, c);
    }
    @Override
    protected String getTableName() {
        return "SyncEntityBase";
    }
    @Override
    protected String getPkWhere(SyncEntityBase entity) {
        return "ObjectId = ?";
    }
    @Override
    protected String[] getPkWhereArgs(SyncEntityBase entity) {
        String[] pkWhereArgs = new String[1];
        pkWhereArgs[0] = entity.getObjectId();
        return pkWhereArgs;
    }
    @Override
    protected String getSelectStatement(String[] keys) {
        StringBuilder keysSb = new StringBuilder();
        // For keys {"ObjectId"} this yields "select ObjectId from SyncEntityBase where ObjectId =
        // ?"; each further key adds " and <column> = ?".
        for (int i = 0; i < keys.length; i++)
            keysSb.append((i > 0 ? " and " : " ") + getResolver(keys[i]) + " = ?");
        return "select " + getSelectFields() + " from SyncEntityBase where" + keysSb.toString();
    }
    @Override
    protected String getSelectFields() {
        return "ObjectId";
    }
    @Override
    public ContentValues getChanges(SyncEntityBase entity) {
        ContentValues cv = super.getChanges(entity);
        // Only a changed ObjectId is added on top of what the base class collected.
        if (entity.isObjectIdDirty()) cv.put("ObjectId", entity.getObjectId());
        return cv;
    }
    @Override
    protected String[] getPkKeys() {
        String[] pkKeys = new String[1];
        pkKeys[0] = "ObjectId";
        return pkKeys;
    }
    @Override
    protected void setPropertyValue(SyncEntityBase entity, String propertyName, Object value) {
        // Unknown property names are ignored; a value of the wrong type throws ClassCastException
        // at the cast.
        switch (propertyName) {
            case "UnitOfWork":
                entity.setUnitOfWork((UnitOfWork) value);
                break;
            case "ObjectId":
                entity.setObjectId((String) value);
                break;
        }
    }
    @Override
    protected Object getPropertyValue(SyncEntityBase entity, String propertyName) {
        Object value = null;
        switch (propertyName) {
            case "UnitOfWork":
                value = entity.getUnitOfWork();
                break;
            case "ObjectId":
                value = entity.getObjectId();
                break;
        }
        return value;
    }
    @Override
    protected String getResolver(String propertyName) {
        String value = null;
        // Maps property names to column names, which are identical here; an unknown name gives
        // null.
        switch (propertyName) {
            case "UnitOfWork":
                value = "UnitOfWork";
                break;
            case "ObjectId":
                value = "ObjectId";
                break;
        }
        return value;
    }
    @Override
public void buildSyncXml(StringBuilder sb, SyncEntityBase srcEntity, boolean isInnerXml) {
    // With isInnerXml the brackets are written as &lt; and &gt;, so the element can sit as escaped
    // text inside another XML document.
    sb.append((isInnerXml?"&lt;":"<"));
    sb.append("SyncEntityBase");
    // The ObjectId attribute is left out when the key is null.
    if (srcEntity.getObjectId() != null)
        sb.append(KeyValuePair.buildKeyValueFormattedString("ObjectId", srcEntity.getObjectId(), isInnerXml));
    sb.append((isInnerXml?"&gt;":">"));
    if (srcEntity.getUnitOfWork() != null)
        buildSubentitySyncXml(sb, srcEntity.getUnitOfWork(), isInnerXml);
    sb.append((isInnerXml?"&lt;":"<"));
    sb.append("/SyncEntityBase");
    sb.append((isInnerXml?"&gt;":">"));
}
}
