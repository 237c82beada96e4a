/*
 * Holds the sync key (ObjectId) and an optional attached UnitOfWork for entities that take part in
 * sync, and tracks whether ObjectId changed since the last reset. Its manager reads and writes the
 * row, and resetState also resets the attached unit.
 */
package com.velritia.sfa.db;

import android.text.TextUtils;

import com.velritia.sfa.adapters.TCursor;

public abstract class SyncEntityBase extends _Entity {
    private static final int ENTITY_ID = 2;
    public static final int Field_ObjectId = 1 << 11;
    private UnitOfWork unitOfWork;
    private String objectId;
    private boolean objectIdIsDirty = false;
    public UnitOfWork getUnitOfWork() {
        return unitOfWork;
    }
    public void setUnitOfWork(UnitOfWork unitOfWork) {
        // Passing the same instance does nothing, so the parent back-link is set only on a real
        // change.
        if (this.unitOfWork == unitOfWork) return;
        this.unitOfWork = unitOfWork;
        if (this.unitOfWork != null)
             this.unitOfWork.setParent(this);
    }
    public String getObjectId() {
        return objectId;
    }
    public void setObjectId(String objectId) {
        // TextUtils.equals is null-safe, so an equal value, including null over null, leaves the
        // dirty flag and the entityChanged call untouched.
        if (TextUtils.equals(this.objectId, objectId)) return;
        this.objectId = objectId;
        objectIdIsDirty = true;
        entityChanged(Field_ObjectId);
    }
    public boolean isObjectIdDirty() {
        return objectIdIsDirty;
    }
    public static void init() {
        DbManager<SyncEntityBase> dbManager = (DbManager<SyncEntityBase>) new SyncEntityBaseDbManager();
        DbManagerRegistry.put(SyncEntityBase.class, dbManager);
    }
    @Override
    public void loadFromCursor(TCursor c) {
    }
    @Override
    public void resetState() {
        super.resetState();
        objectIdIsDirty = false;
        if (unitOfWork != null)
            unitOfWork.resetState();
    }
    @Override
    public String getTableName(){
        return null;
    }
    @Override
    public String getPkWhere() {
        return null;
    }
}
