/*
 * Maps OrderDetailXMaterial records to and from the OrderDetailXMaterial SQLite table, and to an
 * escaped sync XML element. Reads build a where clause from a property-to-value map and run it on
 * the database from SFA.get().getDB(). Each row is copied into an entity by column position, then
 * loadReferences is called. Writes go through saveInternal and then saveReferences, and the public
 * single-entity save wraps them and onAfterSave in one transaction. The select list, the positions
 * read in loadFromCursor and the names used by getResolver, getChanges and the property accessors
 * must stay in step.
 */
package com.velritia.sfa.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velritia.sfa.SFA;
import com.velritia.sfa.sync.datasets.KeyValuePair;

import java.util.Map;

public class OrderDetailXMaterialDbManager extends DbManagerImpl<OrderDetailXMaterial> {
    @Override
    public OrderDetailXMaterial newEntity() {
        return Utils.newInstance(OrderDetailXMaterial.class);
    }

    @Override
    public _EntityList<OrderDetailXMaterial> newCollection() {
        return new _EntityList<OrderDetailXMaterial>();
    }

    @Override
    public OrderDetailXMaterial load(Map<String, Object> keys) {
        // The entity is returned even when no row matches, because the inner load fills it only
        // when the cursor has a first row.
        OrderDetailXMaterial result = newEntity();
        SQLiteDatabase sqLiteDatabase = SFA.get().getDB();
        try {
            load(sqLiteDatabase, result, keys);
        } catch (Exception ex) {
            throw ex;
        }
        return result;
    }

    @Override
    public void load(SQLiteDatabase sqLiteDatabase, OrderDetailXMaterial entity, Map<String, Object> keys) {
        // Key names become the placeholders and values the arguments; they pair up because a map's
        // key and value views iterate in the same order. Every value must already be a String, or
        // copying into String[] throws ArrayStoreException.
        Cursor c = sqLiteDatabase.rawQuery(getSelectStatement(keys.keySet().toArray(new String[0])), keys.values().toArray(new String[0]));
        // Only the first matching row is read; with no match the entity keeps the state newEntity
        // gave it.
        if (c.moveToFirst()) {
            loadFromCursor(entity, c);
            loadReferences(sqLiteDatabase, entity);
        }
        c.close();
    }

    @Override
    public void load(SQLiteDatabase sqLiteDatabase, _EntityList<OrderDetailXMaterial> entityList, Map<String, Object> keys) {
        Cursor c = sqLiteDatabase.rawQuery(getSelectStatement(keys.keySet().toArray(new String[0])), keys.values().toArray(new String[0]));
        if (c.moveToFirst()) {
            do {
                // Each row gets a fresh entity appended to entityList, and entries already in the
                // list are kept.
                OrderDetailXMaterial entity = newEntity();
                loadFromCursor(entity, c);
                loadReferences(sqLiteDatabase, entity);
                entityList.add(entity);
            } while (c.moveToNext());
        }
        c.close();
    }

    @Override
    protected void loadReferences(SQLiteDatabase sqLiteDatabase, OrderDetailXMaterial entity) {

    }

    @Override
    public Map<String, Object> getKeys(String keyCode, OrderDetailXMaterial entity) {
        switch (keyCode) {
            default:
                // No key code is handled here, so every code, known or not, goes to the base
                // implementation.
                return super.getKeys(keyCode, entity);
        }
    }

    @Override
    public void save(OrderDetailXMaterial entity) {
        SQLiteDatabase db = SFA.get().getDB();
        // setTransactionSuccessful is reached only if both save and onAfterSave return normally,
        // so endTransaction in finally commits then and rolls back otherwise.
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

    @Override
    public void save(SQLiteDatabase sqLiteDatabase, OrderDetailXMaterial entity) {
        // Uses the caller's handle and transaction and does not call onAfterSave; only the public
        // save(entity) adds that step.
        saveInternal(sqLiteDatabase, entity);
        saveReferences(sqLiteDatabase, entity);
    }

    @Override
    public void save(SQLiteDatabase sqLiteDatabase, _EntityList<OrderDetailXMaterial> entityList) {
        // Entities are saved one by one in list order, and onAfterSave runs for none of them.
        for (OrderDetailXMaterial entity : entityList) {
            save(sqLiteDatabase, entity);
        }
    }

    @Override
    protected void saveReferences(SQLiteDatabase sqLiteDatabase, OrderDetailXMaterial entity) {

    }

    @Override
    public void loadFromCursor(OrderDetailXMaterial entity, Cursor c) {
        // Indexes 0 to 8 follow the column order in getSelectFields, so adding or reordering a
        // column there means renumbering these reads.
        entity.setCKUHashKey(c.getString(0));
        entity.setCellId(c.getInt(1));
        entity.setItemId(c.getInt(2));
        entity.setMaterialHashKey(c.getString(3));
        entity.setMeasuringUnitId(c.getInt(4));
        entity.setOrderDetailId(c.getInt(5));
        entity.setOrderDetailXMaterialId(c.getInt(6));
        // A NULL quantity is turned into 0 instead of being read with getDouble.
        entity.setQtty(c.isNull(7) ? 0 : c.getDouble(7));
        entity.setStockAdministrationId(c.getInt(8));
        super.loadFromCursor(entity, c);
    }

    @Override
    protected String getTableName() {
        return "OrderDetailXMaterial";
    }

    @Override
    protected String getPkWhere(OrderDetailXMaterial entity) {
        // The clause ignores the entity; its single placeholder is filled by the one argument from
        // getPkWhereArgs.
        return "OrderDetailXMaterialId = ?";
    }

    @Override
    protected String[] getPkWhereArgs(OrderDetailXMaterial entity) {
        // The id is converted to text because where arguments are passed as String[].
        return new String[]{Integer.toString(entity.getOrderDetailXMaterialId())};
    }

    @Override
    protected String getSelectStatement(String[] fields) {
        StringBuilder builder = new StringBuilder();
        // For fields {"ItemId", "CellId"} this yields " ItemId = ? and CellId = ?", giving "...
        // where ItemId = ? and CellId = ?". fields must be non-empty because " where" is always
        // appended, and each name must be known to getResolver, else null is written as the
        // column.
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) builder.append(" and");
            builder.append(" " + getResolver(fields[i]) + " = ?");
        }
        return "select " + getSelectFields() + " from " + getTableName() + " where" + builder.toString();
    }

    @Override
    protected String getSelectFields() {
        // loadFromCursor reads these columns by position in exactly this order.
        return "CKUHashKey, CellId, ItemId, MaterialHashKey, MeasuringUnitId, OrderDetailId, OrderDetailXMaterialId, Qtty, StockAdministrationId";
    }

    @Override
    public ContentValues getChanges(OrderDetailXMaterial entity) {
        // Only columns whose dirty flag is set are added to the base values, so unchanged fields
        // stay out of the write. The put order does not matter because ContentValues is keyed by
        // column name.
        ContentValues values = super.getChanges(entity);
        if (entity.isStockAdministrationIdDirty()) values.put("StockAdministrationId", entity.getStockAdministrationId());
        if (entity.isItemIdDirty()) values.put("ItemId", entity.getItemId());
        if (entity.isMaterialHashKeyDirty()) values.put("MaterialHashKey", entity.getMaterialHashKey());
        if (entity.isCKUHashKeyDirty()) values.put("CKUHashKey", entity.getCKUHashKey());
        if (entity.isQttyDirty()) values.put("Qtty", entity.getQtty());
        if (entity.isMeasuringUnitIdDirty()) values.put("MeasuringUnitId", entity.getMeasuringUnitId());
        if (entity.isOrderDetailIdDirty()) values.put("OrderDetailId", entity.getOrderDetailId());
        if (entity.isCellIdDirty()) values.put("CellId", entity.getCellId());
        if (entity.isOrderDetailXMaterialIdDirty()) values.put("OrderDetailXMaterialId", entity.getOrderDetailXMaterialId());
        return values;
    }

    @Override
    protected String[] getPkKeys() {
        // The same single column that getPkWhere filters on.
        return new String[]{"OrderDetailXMaterialId"};
    }

    @Override
    protected void setPropertyValue(OrderDetailXMaterial entity, String propertyName, Object value) {
        // value must be the boxed type each case casts to (Integer, String or Double), or a
        // ClassCastException is thrown; an unlisted name changes nothing.
        switch (propertyName) {
            case "StockAdministrationId":
                entity.setStockAdministrationId((Integer) value);
                break;
            case "ItemId":
                entity.setItemId((Integer) value);
                break;
            case "MaterialHashKey":
                entity.setMaterialHashKey((String) value);
                break;
            case "CKUHashKey":
                entity.setCKUHashKey((String) value);
                break;
            case "Qtty":
                entity.setQtty((Double) value);
                break;
            case "MeasuringUnitId":
                entity.setMeasuringUnitId((Integer) value);
                break;
            case "OrderDetailId":
                entity.setOrderDetailId((Integer) value);
                break;
            case "CellId":
                entity.setCellId((Integer) value);
                break;
            case "OrderDetailXMaterialId":
                entity.setOrderDetailXMaterialId((Integer) value);
                break;
        }
    }

    @Override
    protected Object getPropertyValue(OrderDetailXMaterial entity, String propertyName) {
        // Stays null for any property name not listed below.
        Object result = null;
        switch (propertyName) {
            case "StockAdministrationId":
                result = entity.getStockAdministrationId();
                break;
            case "ItemId":
                result = entity.getItemId();
                break;
            case "MaterialHashKey":
                result = entity.getMaterialHashKey();
                break;
            case "CKUHashKey":
                result = entity.getCKUHashKey();
                break;
            case "Qtty":
                result = entity.getQtty();
                break;
            case "MeasuringUnitId":
                result = entity.getMeasuringUnitId();
                break;
            case "OrderDetailId":
                result = entity.getOrderDetailId();
                break;
            case "CellId":
                result = entity.getCellId();
                break;
            case "OrderDetailXMaterialId":
                result = entity.getOrderDetailXMaterialId();
                break;
        }
        return result;
    }

    @Override
    protected String getResolver(String propertyName) {
        // Each known property maps to a column of the same name; any other name yields null.
        String result = null;
        switch (propertyName) {
            case "StockAdministrationId":
                result = "StockAdministrationId";
                break;
            case "ItemId":
                result = "ItemId";
                break;
            case "MaterialHashKey":
                result = "MaterialHashKey";
                break;
            case "CKUHashKey":
                result = "CKUHashKey";
                break;
            case "Qtty":
                result = "Qtty";
                break;
            case "MeasuringUnitId":
                result = "MeasuringUnitId";
                break;
            case "OrderDetailId":
                result = "OrderDetailId";
                break;
            case "CellId":
                result = "CellId";
                break;
            case "OrderDetailXMaterialId":
                result = "OrderDetailXMaterialId";
                break;
        }
        return result;
    }

    @Override
    public void buildSyncXml(StringBuilder builder, OrderDetailXMaterial entity, boolean escape) {
        // Emits an escaped, self-closing-style element: "&lt;OrderDetailXMaterial" plus
        // attributes, then "&gt;&lt;/OrderDetailXMaterial&gt;". The attribute order is fixed.
        builder.append("&lt;").append("OrderDetailXMaterial").append(KeyValuePair.buildKeyValueFormattedString("StockAdministrationId", entity.getStockAdministrationId(), escape)).append(KeyValuePair.buildKeyValueFormattedString("ItemId", entity.getItemId(), escape));
        // The two hash keys are left out when null, while the numeric attributes are always
        // written.
        if (entity.getMaterialHashKey() != null) builder.append(KeyValuePair.buildKeyValueFormattedString("MaterialHashKey", entity.getMaterialHashKey(), escape));
        if (entity.getCKUHashKey() != null) builder.append(KeyValuePair.buildKeyValueFormattedString("CKUHashKey", entity.getCKUHashKey(), escape));
        builder.append(KeyValuePair.buildKeyValueFormattedString("Qtty", entity.getQtty(), escape)).append(KeyValuePair.buildKeyValueFormattedString("MeasuringUnitId", entity.getMeasuringUnitId(), escape)).append(KeyValuePair.buildKeyValueFormattedString("OrderDetailId", entity.getOrderDetailId(), escape)).append(KeyValuePair.buildKeyValueFormattedString("CellId", entity.getCellId(), escape)).append(KeyValuePair.buildKeyValueFormattedString("OrderDetailXMaterialId", entity.getOrderDetailXMaterialId(), escape)).append("&gt;").append("&lt;").append("/OrderDetailXMaterial").append("&gt;");
    }

    @Override
    protected void onAfterSaveEntity(SQLiteDatabase sqLiteDatabase, OrderDetailXMaterial entity) {
        super.onAfterSaveEntity(sqLiteDatabase, entity);
    }

    @Override
    protected void onAfterSave(SQLiteDatabase sqLiteDatabase, OrderDetailXMaterial entity) {
        // This runs inside save(entity)'s transaction before it is marked successful, so its
        // writes roll back together with the row.
        super.onAfterSave(sqLiteDatabase, entity);
    }
}
