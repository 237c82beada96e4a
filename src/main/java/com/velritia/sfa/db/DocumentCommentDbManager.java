/*
 * Maps DocumentComment rows to DocumentComment objects and back, and writes them as sync XML.
 * Reads go through getSelectStatement, which turns each parameter name into a column via
 * getResolver and joins the comment-type dictionary. loadFromCursor then reads columns by
 * position, in the order getSelectFields lists them, and loadReferences attaches the UnitOfWork
 * found by the comment's ObjectId. Saves write the comment row, then copy its ObjectId onto any
 * attached UnitOfWork and save that too. getChanges supplies only dirty fields, and buildSyncXml
 * nests the UnitOfWork inside the comment element.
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

public class DocumentCommentDbManager extends DbManagerImpl<DocumentComment> {

    @Override
    public DocumentComment newEntity() {
        return Utils.newInstance(DocumentComment.class);
    }

    @Override
    public _EntityList<DocumentComment> newCollection() {
        return new _EntityList<>();
    }

    @Override
    public DocumentComment load(Map<String, Object> parameters) {
        // A fresh entity is returned even when no row matches; its fields then stay as newEntity
        // left them.
        DocumentComment ret = newEntity();
        SQLiteDatabase db = SFA.get().getDB();
        try {
            load(db, ret, parameters);
            return ret;
        } catch (Exception e) {
            throw e;
        }
    }
    @Override
    public void load(SQLiteDatabase db, DocumentComment ret, Map<String, Object> parameters) {
        // Parameter names pick the where columns, and values bind to the ? marks in the map's
        // iteration order. Every value must be a String, since toArray into a String[] throws
        // ArrayStoreException for anything else.
        Cursor c = db.rawQuery(getSelectStatement(parameters.keySet().toArray(new String[]{})), parameters.values().toArray(new String[]{}));
        // Only the first matching row is used. With no match the entity is left untouched and no
        // references are loaded.
        if (c.moveToFirst()) {
            loadFromCursor(ret, c);
            // load references for current entity
            loadReferences(db, ret);
        }
        c.close();
    }

    @Override
    public void load(SQLiteDatabase db, _EntityList<DocumentComment> ret, Map<String, Object> parameters) {
        // Each row becomes a new entity with its own UnitOfWork lookup, appended to ret without
        // clearing what ret already holds.
        Cursor c = db.rawQuery(getSelectStatement(parameters.keySet().toArray(new String[]{})), parameters.values().toArray(new String[]{}));
        if (c.moveToFirst()) {
            do {
                DocumentComment de = newEntity();
                loadFromCursor(de, c);
                // load references for current entity
                loadReferences(db, de);
                // add loaded entity to result list
                ret.add(de);
            } while (c.moveToNext());
        }
        c.close();
    }

    @Override
    protected void loadReferences(SQLiteDatabase db, DocumentComment ret) {
        {
            // Runs after loadFromCursor, so the ObjectId that getKeys reads is already set on the
            // entity.
            UnitOfWork rex = loadSubentity(db, UnitOfWork.class, getKeys("UnitOfWork", ret));
            ret.setUnitOfWork(rex);
        }
    }

    @Override
    public Map<String, Object> getKeys(String refName, DocumentComment entity) {
        // For UnitOfWork the key is the comment's own ObjectId, so a comment and its UnitOfWork
        // share one id; other reference names fall through to the base class.
        switch (refName) {
            case "UnitOfWork":
                Map<String, Object> keys = new HashMap<>();
                keys.put("ObjectId", getPropertyValue(entity, "ObjectId"));
                return keys;
            default:
                return super.getKeys(refName, entity);
        }
    }

    @Override
    public void save(DocumentComment entity) {
        SQLiteDatabase db = SFA.get().getDB();
        // The comment, its UnitOfWork and the onAfterSave work commit together; if anything
        // throws, setTransactionSuccessful is skipped and endTransaction in finally rolls all of
        // it back.
        db.beginTransaction();
        try {
            save(db, entity);
            onAfterSave(db, entity);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Opens no transaction of its own and writes inside the caller's; the comment row goes first,
     * then its UnitOfWork.
     */
    @Override
    public void save(SQLiteDatabase db, DocumentComment e) {
        // save entity itself
        saveInternal(db, e);
        // save references for current entity
        saveReferences(db, e);
    }

    @Override
    public void save(SQLiteDatabase db, _EntityList<DocumentComment> el) {
        // Saves in list order without a transaction, so atomicity depends on the caller's db.
        for (DocumentComment e : el) {
            save(db, e);
        }
    }

    @Override
    protected void saveReferences(SQLiteDatabase db, DocumentComment e) {
        // A null UnitOfWork is skipped. Otherwise it gets the comment's ObjectId before saving,
        // which keeps the key getKeys uses on load in step with the comment.
        if (e.getUnitOfWork() != null) {
            e.getUnitOfWork().setObjectId(e.getObjectId());
            saveSubentity(db, e.getUnitOfWork());
        }
    }

    @Override
    public void loadFromCursor(DocumentComment h, Cursor c) {
        // Column indexes follow getSelectFields: 1 and 3 are the joined dictionary code and name,
        // and 8 is DC.ObjectId, so reordering that list means changing these indexes. Nullable
        // numbers are checked with isNull so SQL NULL stays null.
        h.setCommentDate(c.isNull(0) ? null
            : Utils.convertLongToDate(c.getLong(0)));
        h.setCommentTypeCode(c.getString(1));
        h.setCommentTypeId(c.isNull(2) ? null : c.getInt(2));
        h.setCommentTypeName(c.getString(3));
        h.setDocumentId(c.isNull(4) ? null : c.getInt(4));
        h.setDocumentSiteId(c.isNull(5) ? null : c.getInt(5));
        h.setDocumentUOWId(c.getString(6));
        h.setFreeTxt(c.getString(7));
        h.setObjectId(c.getString(8));
        h.setUserId(c.isNull(9) ? null : c.getInt(9));
        h.setUserName(c.getString(10));
        super.loadFromCursor(h, c);
    }

    @Override
    protected String getTableName() {
        return "DocumentComment";
    }

    @Override
    protected String getPkWhere(DocumentComment entity) {
        // Paired with getPkWhereArgs, which binds the single ? to the entity's ObjectId.
        return "ObjectId = ?";
    }

    @Override
    protected String[] getPkWhereArgs(DocumentComment entity) {
        return new String[]{entity.getObjectId()};
    }

    @Override
    protected String getSelectStatement(String[] properties) {
        // Each property becomes " column = ?", joined by " and". For {"ObjectId", "UserId"} the
        // loop gives " DC.ObjectId = ? and UserId = ?", appended right after "where", in the same
        // order as the bound values.
        StringBuilder select = new StringBuilder();
        for (int i = 0; i < properties.length; i++) {
            if (i > 0) {
                select.append(" and");
            }
            select.append(" " + getResolver(properties[i]) + " = ?");
        }
        // The LEFT JOIN keeps comments whose CommentTypeId has no dictionary row; their type code
        // and name then load as null.
        return "select " + getSelectFields() + " from " + getTableName() + " DC LEFT JOIN DictionaryDocumentCommentType DI1 ON DI1.DictionaryItemId = CommentTypeId where" + select.toString();
    }

    @Override
    protected String getSelectFields() {
        return "CommentDate, DI1.DictionaryItemCode, CommentTypeId, DI1.DictionaryItemName, DocumentId, DocumentSiteId, DocumentUOWId, FreeTxt, DC.ObjectId, UserId, UserName";
    }

    @Override
    public ContentValues getChanges(DocumentComment entity) {
        // Starts from the base class's changes and adds only fields whose dirty flag is set.
        // CommentTypeCode and CommentTypeName are never written, since they come only from the
        // joined dictionary. CommentDate is stored as a long through Utils, the reverse of its
        // conversion in loadFromCursor.
        ContentValues changes = super.getChanges(entity);
        if (entity.isDocumentUOWIdDirty()) {
            changes.put("DocumentUOWId", entity.getDocumentUOWId());
        }
        if (entity.isFreeTxtDirty()) {
            changes.put("FreeTxt", entity.getFreeTxt());
        }
        if (entity.isUserNameDirty()) {
            changes.put("UserName", entity.getUserName());
        }
        if (entity.isObjectIdDirty()) {
            changes.put("ObjectId", entity.getObjectId());
        }
        if (entity.isUserIdDirty()) {
            changes.put("UserId", entity.getUserId());
        }
        if (entity.isDocumentIdDirty()) {
            changes.put("DocumentId", entity.getDocumentId());
        }
        if (entity.isCommentDateDirty()) {
            changes.put("CommentDate", Utils.convertDateToLong(entity.getCommentDate()));
        }
        if (entity.isCommentTypeIdDirty()) {
            changes.put("CommentTypeId", entity.getCommentTypeId());
        }
        if (entity.isDocumentSiteIdDirty()) {
            changes.put("DocumentSiteId", entity.getDocumentSiteId());
        }
        return changes;
    }

    @Override
    protected String[] getPkKeys() {
        return new String[]{
                "ObjectId"
        };
    }

    @Override
    protected void setPropertyValue(DocumentComment entity, String propertyName, Object value) {
        // Unknown property names are ignored. A value of the wrong type throws ClassCastException
        // from the cast, while null passes through to the setter.
        switch (propertyName) {
            case "CommentDate":
                entity.setCommentDate((Date) value);
                return;
            case "CommentTypeCode":
                entity.setCommentTypeCode((String) value);
                return;
            case "CommentTypeId":
                entity.setCommentTypeId((Integer) value);
                return;
            case "CommentTypeName":
                entity.setCommentTypeName((String) value);
                return;
            case "DocumentId":
                entity.setDocumentId((Integer) value);
                return;
            case "DocumentSiteId":
                entity.setDocumentSiteId((Integer) value);
                return;
            case "DocumentUOWId":
                entity.setDocumentUOWId((String) value);
                return;
            case "FreeTxt":
                entity.setFreeTxt((String) value);
                return;
            case "ObjectId":
                entity.setObjectId((String) value);
                return;
            case "UserId":
                entity.setUserId((Integer) value);
                return;
            case "UserName":
                entity.setUserName((String) value);
                return;
            case "UnitOfWork":
                entity.setUnitOfWork((UnitOfWork) value);
                return;
        }
    }

    @Override
    protected Object getPropertyValue(DocumentComment entity, String propertyName) {
        switch (propertyName) {
            case "CommentDate":
                return entity.getCommentDate();
            case "CommentTypeCode":
                return entity.getCommentTypeCode();
            case "CommentTypeId":
                return entity.getCommentTypeId();
            case "CommentTypeName":
                return entity.getCommentTypeName();
            case "DocumentId":
                return entity.getDocumentId();
            case "DocumentSiteId":
                return entity.getDocumentSiteId();
            case "DocumentUOWId":
                return entity.getDocumentUOWId();
            case "FreeTxt":
                return entity.getFreeTxt();
            case "ObjectId":
                return entity.getObjectId();
            case "UserId":
                return entity.getUserId();
            case "UserName":
                return entity.getUserName();
            case "UnitOfWork":
                return entity.getUnitOfWork();
        }
        return null;
    }

    @Override
    protected String getResolver(String propertyName) {
        // Maps a property name to the SQL expression used in where clauses: the type code and name
        // resolve to the joined DI1 columns, ObjectId to DC.ObjectId, and unknown names to null.
        switch (propertyName) {
            case "CommentDate":
                return "CommentDate";
            case "CommentTypeCode":
                return "DI1.DictionaryItemCode";
            case "CommentTypeId":
                return "CommentTypeId";
            case "CommentTypeName":
                return "DI1.DictionaryItemName";
            case "DocumentId":
                return "DocumentId";
            case "DocumentSiteId":
                return "DocumentSiteId";
            case "DocumentUOWId":
                return "DocumentUOWId";
            case "FreeTxt":
                return "FreeTxt";
            case "ObjectId":
                return "DC.ObjectId";
            case "UserId":
                return "UserId";
            case "UserName":
                return "UserName";
            case "UnitOfWork":
                return "UnitOfWork";
        }
        return null;
    }

    @Override
    public void buildSyncXml(StringBuilder sb, DocumentComment entity, boolean forInnerXml) {
        // With forInnerXml the angle brackets are written as &lt; and &gt;, so the whole element
        // can sit as escaped text inside another XML value; the closing tag then becomes
        // &lt;/DocumentComment&gt;. The flag is passed on to every attribute and to the nested
        // UnitOfWork.
        sb.append(forInnerXml ? "&lt;" : "<");
        sb.append("DocumentComment");
        // A field is emitted only when non-null, so a null field is absent rather than empty.
        if (entity.getDocumentUOWId() != null) {
            sb.append(KeyValuePair.buildKeyValueFormattedString("DocumentUOWId", entity.getDocumentUOWId(), forInnerXml));
        }
        if (entity.getFreeTxt() != null) {
            sb.append(KeyValuePair.buildKeyValueFormattedString("FreeTxt", entity.getFreeTxt(), forInnerXml));
        }
        if (entity.getObjectId() != null) {
            sb.append(KeyValuePair.buildKeyValueFormattedString("ObjectId", entity.getObjectId(), forInnerXml));
        }
        if (entity.getUserName() != null) {
            sb.append(KeyValuePair.buildKeyValueFormattedString("UserName", entity.getUserName(), forInnerXml));
        }
        if (entity.getCommentTypeCode() != null) {
            sb.append(KeyValuePair.buildKeyValueFormattedString("CommentTypeCode", entity.getCommentTypeCode(), forInnerXml));
        }
        if (entity.getUserId() != null) {
            sb.append(KeyValuePair.buildKeyValueFormattedString("UserId", entity.getUserId(), forInnerXml));
        }
        if (entity.getDocumentId() != null) {
            sb.append(KeyValuePair.buildKeyValueFormattedString("DocumentId", entity.getDocumentId(), forInnerXml));
        }
        if (entity.getCommentDate() != null) {
            sb.append(KeyValuePair.buildKeyValueFormattedString("CommentDate", entity.getCommentDate(), forInnerXml));
        }
        if (entity.getCommentTypeId() != null) {
            sb.append(KeyValuePair.buildKeyValueFormattedString("CommentTypeId", entity.getCommentTypeId(), forInnerXml));
        }
        if (entity.getDocumentSiteId() != null) {
            sb.append(KeyValuePair.buildKeyValueFormattedString("DocumentSiteId", entity.getDocumentSiteId(), forInnerXml));
        }
        if (entity.getCommentTypeName() != null) {
            sb.append(KeyValuePair.buildKeyValueFormattedString("CommentTypeName", entity.getCommentTypeName(), forInnerXml));
        }
        sb.append(forInnerXml ? "&gt;" : ">");
        // The UnitOfWork is the only child, written between the opening and closing tags.
        if (entity.getUnitOfWork() != null) {
            buildSubentitySyncXml(sb, entity.getUnitOfWork(), forInnerXml);
        }
        sb.append(forInnerXml ? "&lt;" : "<");
        sb.append("/DocumentComment");
        sb.append(forInnerXml ? "&gt;" : ">");
    }

    @Override
    protected void onAfterSaveEntity(SQLiteDatabase db, DocumentComment entity) {
        super.onAfterSaveEntity(db, entity);
    }

    @Override
    protected void onAfterSave(SQLiteDatabase db, DocumentComment ret) {
        super.onAfterSave(db, ret);
    }
}
