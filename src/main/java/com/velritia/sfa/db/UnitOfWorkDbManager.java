/*
 * Moves UnitOfWork records between the UnitOfWork SQLite table, entity objects and sync XML. Loads
 * build a select from property names, run it with string arguments, and copy each row's columns by
 * position into the entity through its setters. Saves call saveInternal, and getChanges offers
 * only the fields whose dirty flags are raised. Rows are keyed by ObjectId, and property names map
 * to columns in getResolver. The single-entity save opens its own transaction, while the overloads
 * that take a database leave that to the caller.
 */
package com.velritia.sfa.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velritia.sfa.SFA;
import com.velritia.sfa.sync.datasets.KeyValuePair;

import java.util.Map;

public class UnitOfWorkDbManager extends DbManagerImpl<UnitOfWork>
{   
    @Override
    public UnitOfWork newEntity()
    {
        return Utils.newInstance(UnitOfWork.class); 
    }

    @Override
    public _EntityList<UnitOfWork> newCollection()
    {
        return new _EntityList<UnitOfWork>();
    }

    /**
     * Reads from the app's shared database; when no row matches, the entity still comes back
     * non-null, holding its default values.
     */
    public UnitOfWork load(Map<String, Object> keys)
    {
        UnitOfWork entity = newEntity();
        SQLiteDatabase db = SFA.get().getDB();
        load(db, entity, keys);
        return entity;
    }

    public void load(SQLiteDatabase db, UnitOfWork entity, Map<String, Object> keys)
    {
        // Map keys are property names and map values become the bind arguments; both arrays come
        // from the same map, so placeholder i lines up with value i. Every value must be a String,
        // since copying into a String[] throws ArrayStoreException otherwise.
        Cursor cursor = db.rawQuery(
            getSelectStatement(keys.keySet().toArray(new String[0])),
            keys.values().toArray(new String[0])
        );

        // Only the first matching row is used; any further rows are ignored.
        if (cursor.moveToFirst())
        {
            loadFromCursor(entity, cursor);
            loadReferences(db, entity);
        }
        cursor.close();
    }
    
    public void load(SQLiteDatabase db, _EntityList<UnitOfWork> entities, Map<String, Object> keys)
    {
        Cursor cursor = db.rawQuery(
            getSelectStatement(keys.keySet().toArray(new String[0])),
            keys.values().toArray(new String[0])
        );

        if (cursor.moveToFirst())
        {
            // One new entity per row, appended after whatever the list already holds; no match
            // leaves the list unchanged.
            do
            {
                UnitOfWork entity = newEntity();
                loadFromCursor(entity, cursor);
                loadReferences(db, entity);
                entities.add(entity);
            } 
            while (cursor.moveToNext());
        }
        cursor.close();
    }

    @Override
    protected void loadReferences(SQLiteDatabase db, UnitOfWork entity)
    {
    }
    
    @Override
    public Map<String, Object> getKeys(String keyName, UnitOfWork entity)
    {
        // No key names are handled here, so every name falls through to the base implementation.
        switch(keyName)
        {
            default:
                return super.getKeys(keyName, entity);
        }
    }
    
    public void save(UnitOfWork entity)
    {
        SQLiteDatabase db = SFA.get().getDB();
        
        // setTransactionSuccessful is reached only if save completes without throwing, so on an
        // exception endTransaction in finally rolls back every write made inside.
        db.beginTransaction();
        try
        {
            save(db, entity);
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }
    
    /**
     * Opens no transaction, so callers passing their own database decide whether the row and its
     * references commit together.
     */
    public void save(SQLiteDatabase db, UnitOfWork entity)
    {
        saveInternal(db, entity);
        saveReferences(db, entity);
    }

    public void save(SQLiteDatabase db, _EntityList<UnitOfWork> entities)
    {
        // Saves one by one in list order with no transaction of its own; if one throws, the
        // earlier ones stay written unless the caller's transaction is rolled back.
        for(UnitOfWork entity : entities)
        {
            save(db, entity);
        }
    }

    protected void saveReferences(SQLiteDatabase db, UnitOfWork entity)
    {
    }

    public void loadFromCursor(UnitOfWork entity, Cursor cursor)
    {
        // Column positions follow getSelectFields exactly: 0 CharismaId, 1 CharismaSiteId, 2
        // CustomerId, 3 _id, 4 IsOnline, 5 Message, 6 ObjectId, 7 ObjectState, 8 ObjectType, so
        // reordering that list means renumbering here. The isNull checks keep SQL NULL as a null
        // Integer instead of 0.
        entity.setCharismaId(cursor.isNull(0) ? null : cursor.getInt(0));
        entity.setCharismaSiteId(cursor.isNull(1) ? null : cursor.getInt(1));
        // Going through the setters raises the dirty flag for each value that differs from the
        // entity's current one.
        entity.setCustomerId(cursor.getString(2));
        entity.setId(cursor.isNull(3) ? null : cursor.getInt(3));
        // Only a stored 1 counts as online; any other integer reads as false.
        entity.setIsOnline(cursor.getInt(4) == 1);
        entity.setMessage(cursor.getString(5));
        entity.setObjectId(cursor.getString(6));
        entity.setObjectState(cursor.getString(7));
        entity.setObjectType(cursor.getString(8));

        super.loadFromCursor(entity, cursor);
        
    }

    @Override
    protected String getTableName()
    {
        return "UnitOfWork";
    }
    
    @Override
    protected String getPkWhere(UnitOfWork entity)
    {
        // Rows are identified by ObjectId rather than _id, and getPkWhereArgs binds the entity's
        // ObjectId as the single argument.
        return "ObjectId = ?";
    }
    
    @Override
    protected String[] getPkWhereArgs(UnitOfWork entity)
    {
        return new String[] {entity.getObjectId()};
    }

    /**
     * Clauses are joined with "and", so a row must match every key. For example, {"ObjectId"}
     * gives "... where ObjectId = ?". An empty array
     * leaves a trailing "where". An unknown name resolves to null and yields "null = ?".
     */
    @Override
    protected String getSelectStatement(String[] propertyNames)
    {
        StringBuilder whereBuf = new StringBuilder();
        
        for(int i = 0; i < propertyNames.length; i++)
        {
            if (i > 0)
            {
                whereBuf.append(" and");
            }
            // Names are resolved to columns first, so {"Id", "ObjectId"} produces " _id = ? and
            // ObjectId = ?".
            whereBuf.append(" " + getResolver(propertyNames[i]) + " = ?");
        }
        return "select " + getSelectFields() + " from " + getTableName() + " where" + whereBuf.toString();
    }

    @Override
    protected String getSelectFields()
    {
        return "CharismaId, CharismaSiteId, CustomerId, _id, IsOnline, Message, ObjectId, ObjectState, ObjectType";
    }
    
    @Override
    public ContentValues getChanges(UnitOfWork entity)
    {
        // Starts from the base class's values and adds one entry per raised flag, keyed by column
        // name, so Id goes under _id. A flag stays raised even if the value was later set back to
        // what it was, so such a field is still included.
        ContentValues values = super.getChanges(entity);
        
        if(entity.isObjectStateDirty())
        {
        
            values.put("ObjectState", entity.getObjectState());
        }
        
        if(entity.isCharismaSiteIdDirty())
        {
        
            values.put("CharismaSiteId", entity.getCharismaSiteId());
        }
        
        if(entity.isCharismaIdDirty())
        {
        
            values.put("CharismaId", entity.getCharismaId());
        }
        
        if(entity.isCustomerIdDirty())
        {
        
            values.put("CustomerId", entity.getCustomerId());
        }
        
        if(entity.isMessageDirty())
        {
        
            values.put("Message", entity.getMessage());
        }
        
        if(entity.isObjectTypeDirty())
        {
        
            values.put("ObjectType", entity.getObjectType());
        }
        
        if(entity.isIdDirty())
        {
        
            values.put("_id", entity.getId());
        }
        
        if(entity.isObjectIdDirty())
        {
        
            values.put("ObjectId", entity.getObjectId());
        }
        
        if(entity.isIsOnlineDirty())
        {
        
            values.put("IsOnline", entity.getIsOnline());
        }
        
        return values;
    }

    @Override
    protected String[] getPkKeys()
    {
        return new String[] { "ObjectId" };
    }
    
    @Override
    protected void setPropertyValue(UnitOfWork entity, String propertyName, Object value)
    {
        // Each case casts value to the setter's type, so a value of another type throws
        // ClassCastException; IsOnline also needs a non-null Boolean because it is unboxed.
        // Unknown names are ignored without error.
        switch (propertyName)
        {
            case "ObjectState":
                entity.setObjectState((String)value);
                break;
    
            case "CharismaId":
                entity.setCharismaId((Integer)value);
                break;
    
            case "CharismaSiteId":
                entity.setCharismaSiteId((Integer)value);
                break;
    
            case "Message":
                entity.setMessage((String)value);
                break;
    
            case "CustomerId":
                entity.setCustomerId((String)value);
                break;
    
            case "ObjectType":
                entity.setObjectType((String)value);
                break;
    
            case "ObjectId":
                entity.setObjectId((String)value);
                break;
    
            case "Id":
                entity.setId((Integer)value);
                break;
    
            case "IsOnline":
                entity.setIsOnline((Boolean)value);
                break;
    
        }
    }

    @Override
    protected Object getPropertyValue(UnitOfWork entity, String propertyName)
    {
        // Unknown names return null, the same as a known field whose value is null; IsOnline comes
        // back boxed as a Boolean.
        switch (propertyName)
        {
            case "ObjectState":
                return entity.getObjectState();
        
            case "CharismaId":
                return entity.getCharismaId();
        
            case "CharismaSiteId":
                return entity.getCharismaSiteId();
        
            case "Message":
                return entity.getMessage();
        
            case "CustomerId":
                return entity.getCustomerId();
        
            case "ObjectType":
                return entity.getObjectType();
        
            case "ObjectId":
                return entity.getObjectId();
        
            case "Id":
                return entity.getId();
        
            case "IsOnline":
                return entity.getIsOnline();
        
        }
        return null;
    }

    @Override
    protected String getResolver(String propertyName)
    {
        // Keep these cases in step with getSelectFields and getChanges when a column is added.
        switch (propertyName)
        {
            case "ObjectState":
                return "ObjectState";
        
            case "CharismaId":
                return "CharismaId";
        
            case "CharismaSiteId":
                return "CharismaSiteId";
        
            case "Message":
                return "Message";
        
            case "CustomerId":
                return "CustomerId";
        
            case "ObjectType":
                return "ObjectType";
        
            case "ObjectId":
                return "ObjectId";
        
            case "Id":
                return "_id";
        
            case "IsOnline":
                return "IsOnline";
        
        }
        return null;
    }

    /**
     * Emits a single self-contained element whose fields come from KeyValuePair. When useEntities
     * is true the angle brackets are escaped as &lt; and &gt;, so the element can sit inside
     * another XML text value. Null fields are left out, but IsOnline is always written.
     */
    @Override
    public void buildSyncXml(StringBuilder xmlBuilder, UnitOfWork entity, boolean useEntities)
    {
        xmlBuilder.append(useEntities ? "&lt;" : "<");
        xmlBuilder.append("UnitOfWork");
        
        
        
        // Fields are included by null check, not by dirty flag, so every non-null value is sent
        // whether or not it changed.
        if (entity.getObjectState()!=null)
        {
        
        xmlBuilder.append(KeyValuePair.buildKeyValueFormattedString("ObjectState", entity.getObjectState(), useEntities));
        }
        
        if (entity.getCharismaId()!=null)
        {
        
        xmlBuilder.append(KeyValuePair.buildKeyValueFormattedString("CharismaId", entity.getCharismaId(), useEntities));
        }
        
        if (entity.getCharismaSiteId()!=null)
        {
        
        xmlBuilder.append(KeyValuePair.buildKeyValueFormattedString("CharismaSiteId", entity.getCharismaSiteId(), useEntities));
        }
        
        if (entity.getMessage()!=null)
        {
        
        xmlBuilder.append(KeyValuePair.buildKeyValueFormattedString("Message", entity.getMessage(), useEntities));
        }
        
        if (entity.getCustomerId()!=null)
        {
        
        xmlBuilder.append(KeyValuePair.buildKeyValueFormattedString("CustomerId", entity.getCustomerId(), useEntities));
        }
        
        if (entity.getObjectType()!=null)
        {
        
        xmlBuilder.append(KeyValuePair.buildKeyValueFormattedString("ObjectType", entity.getObjectType(), useEntities));
        }
        
        if (entity.getObjectId()!=null)
        {
        
        xmlBuilder.append(KeyValuePair.buildKeyValueFormattedString("ObjectId", entity.getObjectId(), useEntities));
        }
        
        if (entity.getId()!=null)
        {
        
        // The key written is the property name Id, not the _id column name.
        xmlBuilder.append(KeyValuePair.buildKeyValueFormattedString("Id", entity.getId(), useEntities));
        }
        
        
        xmlBuilder.append(KeyValuePair.buildKeyValueFormattedString("IsOnline", entity.getIsOnline(), useEntities));
        
        
        // The start tag closes right after the key-value pairs and the end tag follows at once, so
        // the element has no content. With useEntities false and only IsOnline set, the output is
        // "<UnitOfWork" plus the IsOnline pair plus "></UnitOfWork>".
        xmlBuilder.append(useEntities ? "&gt;" : ">");
        
        
        
        xmlBuilder.append(useEntities ? "&lt;" : "<");
        xmlBuilder.append("/UnitOfWork");
        xmlBuilder.append(useEntities ? "&gt;" : ">");
    }
}
