/*
 * Maps DocumentPrintRequest entities to and from the DocumentPrintRequest SQLite table and into
 * sync XML. Loading builds a select from key names through getResolver, fills the entity by column
 * position in loadFromCursor, then attaches the UnitOfWork subentity looked up by the request's
 * ObjectId. Saving writes the row through the base class's saveInternal, copies the request's
 * ObjectId onto its UnitOfWork and saves that too. The single-argument save wraps this and
 * onAfterSave in one transaction on the shared SFA database, and getChanges supplies only dirty
 * columns, with dates stored as longs.
 */
package com.velritia.sfa.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velritia.sfa.SFA;
import com.velritia.sfa.sync.datasets.KeyValuePair;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DocumentPrintRequestDbManager extends DbManagerImpl<DocumentPrintRequest> {

    /**
     * Entities come from Utils.newInstance rather than a constructor call, and both load paths use
     * it for each row.
     */
    public DocumentPrintRequest newEntity() {
        return Utils.newInstance(DocumentPrintRequest.class);
    }

    public _EntityList<DocumentPrintRequest> newCollection() {
        return new _EntityList<DocumentPrintRequest>();
    }

    
    /**
     * Returns a fresh entity even when no row matches, so callers cannot tell a miss from the
     * return value being null.
     */
    public DocumentPrintRequest load(Map<String, Object> keys) {
        DocumentPrintRequest entity = newEntity();
        SQLiteDatabase db = SFA.get().getDB();
        try {
            load(db, entity, keys);
        }
        finally {
        }
        return entity;
    }

    public void load(SQLiteDatabase db, DocumentPrintRequest entity, Map<String, Object> keys)
    {
        Cursor c;

        // Key names form the WHERE clause and key values become the bind arguments, both taken
        // from the same map so each column pairs with its value; only the first matching row is
        // read.
        c = db.rawQuery(this.getSelectStatement(keys.keySet().toArray(new String[0])), keys.values().toArray(new String[0]));
        if(c.moveToFirst()) {
            loadFromCursor(entity, c);
            // References are loaded only when a row was found.
            loadReferences(db, entity);
        }
        c.close();
    }

    public void load(SQLiteDatabase db, _EntityList<DocumentPrintRequest> collection, Map<String, Object> keys)
    {
        Cursor c;
        DocumentPrintRequest entity;
        // Each matching row becomes a new entity appended to the collection; items already in it
        // are kept, and no match leaves it unchanged.
        c = db.rawQuery(this.getSelectStatement(keys.keySet().toArray(new String[0])), keys.values().toArray(new String[0]));
        if (c.moveToFirst())
        {
            do {
                entity = newEntity();
                this.loadFromCursor(entity, c);
                this.loadReferences(db, entity);
                collection.add(entity);
            }
            while (c.moveToNext());
        }
        c.close();
    }

    protected void loadReferences(SQLiteDatabase db, DocumentPrintRequest entity)
    {
        UnitOfWork propertyUnitOfWork;
        // The UnitOfWork is found by the request's own ObjectId (see getKeys), so both share one
        // key.
        propertyUnitOfWork = this.loadSubentity(db, UnitOfWork.class, this.getKeys("UnitOfWork", entity));
        entity.setUnitOfWork(propertyUnitOfWork);
    }

    public Map<String, Object> getKeys(String code, DocumentPrintRequest entity)
    {
        Map<String, Object> keys;
        switch (code) {
            case "UnitOfWork":
                keys = new HashMap<String, Object>();
                // Example: a request with ObjectId "A" looks up its UnitOfWork with the map
                // {ObjectId: "A"}; any other code falls through to the base class.
                keys.put("ObjectId", getPropertyValue(entity, "ObjectId"));
                break;
            default:
                keys = super.getKeys(code, entity);
        }
        return keys;
    }

    public void save(DocumentPrintRequest entity) {
        SQLiteDatabase db = SFA.get().getDB();
        // Row, references and the after-save hook commit together; if any step throws,
        // setTransactionSuccessful is skipped and endTransaction rolls everything back.
        db.beginTransaction();
        try {
            this.save(db, entity);
            this.onAfterSave(db, entity);
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * Uses the caller's database and opens no transaction, and unlike the single-argument save it
     * does not call onAfterSave.
     */
    public void save(SQLiteDatabase db, DocumentPrintRequest entity) {
        this.saveInternal(db, entity);
        this.saveReferences(db, entity);
    }

    public void save(SQLiteDatabase db, _EntityList<DocumentPrintRequest> collection)
    {
        // Items are saved one by one with no transaction here, so the caller must supply one for
        // all-or-nothing behaviour.
        for (DocumentPrintRequest item : collection)
            this.save(db, item);
    }

    protected void saveReferences(SQLiteDatabase db, DocumentPrintRequest entity)
    {
        if (entity.getUnitOfWork() != null) {
            // The ObjectId is copied before saving so the UnitOfWork's key matches the one
            // loadReferences queries with; a null UnitOfWork is neither saved nor removed.
            entity.getUnitOfWork().setObjectId(entity.getObjectId());
            saveSubentity(db, entity.getUnitOfWork());
        }
    }

    public void loadFromCursor(DocumentPrintRequest entity,Cursor cursor)
    {
        // Column indexes follow the order in getSelectFields, so changing one requires changing
        // the other; the base class reads its part last.
        entity.setDocumentObjectId(cursor.getString(0));
        entity.setObjectId(cursor.getString(1));
        // Dates are stored as longs; SQL NULL becomes a null Date instead of a converted zero.
        entity.setPrintDate(cursor.isNull(2) ? null : Utils.convertLongToDate(cursor.getLong(2)));
        entity.setRequestDate(cursor.isNull(3) ? null : Utils.convertLongToDate(cursor.getLong(3)));
        entity.setRequestNote(cursor.getString(4));
        // SQL NULL stays null here because getInt would return 0 for it.
        entity.setRequestConsumed(!cursor.isNull(5) ? cursor.getInt(5) : null);
        entity.setResponseNote(cursor.getString(6));
        super.loadFromCursor(entity, cursor);
    }

    protected String getTableName()
    {
        return "DocumentPrintRequest";
    }

    protected String getPkWhere(DocumentPrintRequest entity)
    {
        return "ObjectId = ?";
    }

    @Override
    protected String[] getPkWhereArgs(DocumentPrintRequest entity)
    {
        // Pairs with getPkWhere: one bound argument for the single "ObjectId = ?" placeholder.
        return new String[] { entity.getObjectId() };
    }

    /**
     * Example: keys {"ObjectId"} give "select ... from DocumentPrintRequest DPR where DPR.ObjectId
     * = ?"; a second key is joined with " and".
     */
    protected String getSelectStatement(String[] keys)
    {
        StringBuilder sbWhere = new StringBuilder();
        for(int i = 0; i < keys.length; i++) {
            if(i > 0)sbWhere.append(" and");
            sbWhere.append(" " + this.getResolver(keys[i]) + " = ?");
        }
        return "select " + this.getSelectFields() + " from DocumentPrintRequest DPR where" + sbWhere.toString() + "";
    }

    protected String getSelectFields()
    {
        // ObjectId is qualified with the DPR alias; this order fixes the indexes used in
        // loadFromCursor.
        return "DocumentObjectId, DPR.ObjectId, PrintDate, RequestDate, RequestNote, RequestConsumed, ResponseNote";
    }

    /**
     * Only dirty properties are added to the base class's values, so an update touches just the
     * changed columns; dates go through convertDateToLong as in loadFromCursor.
     */
    public ContentValues getChanges(DocumentPrintRequest entity)
    {
        ContentValues result = super.getChanges(entity);
        if(entity.isRequestNoteDirty()) result.put("RequestNote", entity.getRequestNote());
        if(entity.isObjectIdDirty()) result.put("ObjectId", entity.getObjectId());
        if(entity.isPrintDateDirty()) result.put("PrintDate", Utils.convertDateToLong(entity.getPrintDate()));
        if(entity.isResponseNoteDirty()) result.put("ResponseNote", entity.getResponseNote());
        if(entity.isDocumentObjectIdDirty()) result.put("DocumentObjectId", entity.getDocumentObjectId());
        if(entity.isRequestConsumedDirty()) result.put("RequestConsumed", entity.getRequestConsumed());
        if(entity.isRequestDateDirty()) result.put("RequestDate", Utils.convertDateToLong(entity.getRequestDate()));
        return result;
    }

    @Override
    protected String[] getPkKeys()
    {
        return new String[] { "ObjectId" };
    }

    /**
     * Names not listed are ignored; a value of another type makes the cast throw
     * ClassCastException.
     */
    protected void setPropertyValue(DocumentPrintRequest entity, String propertyName, Object value)
    {
        switch(propertyName)
        {
            case "ObjectId":
                entity.setObjectId((String)value);
                break;
            case "RequestNote":
                entity.setRequestNote((String)value);
                break;
            case "PrintDate":
                entity.setPrintDate((Date)value);
                break;
            case "ResponseNote":
                entity.setResponseNote((String)value);
                break;
            case "DocumentObjectId":
                entity.setDocumentObjectId((String)value);
                break;
            case "RequestConsumed":
                entity.setRequestConsumed((Integer)value);
                break;
            case "UnitOfWork":
                entity.setUnitOfWork((UnitOfWork)value);
                break;
            case "RequestDate":
                entity.setRequestDate((Date)value);
                break;
        }
    }

    /**
     * Names not listed return null.
     */
    protected Object getPropertyValue(DocumentPrintRequest entity, String propertyName)
    {
        Object propertyValue = null;
        switch(propertyName)
        {
            case "ObjectId":
                propertyValue = entity.getObjectId();
                break;
            case "RequestNote":
                propertyValue = entity.getRequestNote();
                break;
            case "PrintDate":
                propertyValue = entity.getPrintDate();
                break;
            case "ResponseNote":
                propertyValue = entity.getResponseNote();
                break;
            case "DocumentObjectId":
                propertyValue = entity.getDocumentObjectId();
                break;
            case "RequestConsumed":
                propertyValue = entity.getRequestConsumed();
                break;
            case "UnitOfWork":
                propertyValue = entity.getUnitOfWork();
                break;
            case "RequestDate":
                propertyValue = entity.getRequestDate();
                break;
        }
        return propertyValue;
    }

    protected String getResolver(String propertyName)
    {
        String resolver = null;
        switch(propertyName)
        {
            case "ObjectId":
                // Only ObjectId carries the table alias, matching getSelectFields; names not
                // listed resolve to null.
                resolver = "DPR.ObjectId";
                break;
            case "RequestNote":
                resolver = "RequestNote";
                break;
            case "PrintDate":
                resolver = "PrintDate";
                break;
            case "ResponseNote":
                resolver = "ResponseNote";
                break;
            case "DocumentObjectId":
                resolver = "DocumentObjectId";
                break;
            case "RequestConsumed":
                resolver = "RequestConsumed";
                break;
            case "UnitOfWork":
                resolver = "UnitOfWork";
                break;
            case "RequestDate":
                resolver = "RequestDate";
                break;
        }
        return resolver;
    }

    public void buildSyncXml(StringBuilder stringBuilder, DocumentPrintRequest entity, boolean isChildNode)
    {
        // When isChildNode is set, the brackets are written as the escaped entities &lt; and &gt;
        // so the element can sit as text inside a parent node; null properties are left out.
        stringBuilder.append(isChildNode ? "&lt;" : "<").append("DocumentPrintRequest");
        if(entity.getObjectId() != null) stringBuilder.append(KeyValuePair.buildKeyValueFormattedString("ObjectId", entity.getObjectId(), isChildNode));
        if(entity.getRequestNote() != null) stringBuilder.append(KeyValuePair.buildKeyValueFormattedString("RequestNote", entity.getRequestNote(), isChildNode));
        if(entity.getPrintDate() != null) stringBuilder.append(KeyValuePair.buildKeyValueFormattedString("PrintDate", entity.getPrintDate(), isChildNode));
        if(entity.getResponseNote() != null) stringBuilder.append(KeyValuePair.buildKeyValueFormattedString("ResponseNote", entity.getResponseNote(), isChildNode));
        if(entity.getDocumentObjectId() != null) stringBuilder.append(KeyValuePair.buildKeyValueFormattedString("DocumentObjectId", entity.getDocumentObjectId(), isChildNode));
        if(entity.getRequestConsumed() != null) stringBuilder.append(KeyValuePair.buildKeyValueFormattedString("RequestConsumed", entity.getRequestConsumed(), isChildNode));
        if(entity.getRequestDate() != null) stringBuilder.append(KeyValuePair.buildKeyValueFormattedString("RequestDate", entity.getRequestDate(), isChildNode));
        stringBuilder.append(isChildNode ? "&gt;" : ">");
        // The UnitOfWork goes between the opening and closing tags in the same escaping mode.
        if(entity.getUnitOfWork() != null) buildSubentitySyncXml(stringBuilder, entity.getUnitOfWork(), isChildNode);
        stringBuilder.append(isChildNode ? "&lt;" : "<").append("/DocumentPrintRequest").append(isChildNode ? "&gt;" : ">");
    }

    @Override
    protected void onAfterSaveEntity(SQLiteDatabase db, DocumentPrintRequest entity)
    {
        // Both hooks only delegate to the base class.
        super.onAfterSaveEntity(db, entity);
    }

    protected void onAfterSave(SQLiteDatabase db, DocumentPrintRequest entity)
    {
        super.onAfterSave(db, entity);
    }
}
