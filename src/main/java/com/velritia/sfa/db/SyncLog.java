/*
 * Sync log entity with three integer values, SyncDuration, GetDataDuration and ResponseSize, each
 * with a dirty flag that its setter raises and resetState clears. ObjectId and UnitOfWork come
 * from SyncEntityBase, and init registers SyncLogDbManager to persist it.
 */
package com.velritia.sfa.db;

import com.velritia.sfa.adapters.TCursor;

public class SyncLog extends SyncEntityBase implements IRequestLog {
    private static final int ENTITY_ID = 10;
    public static final int Field_SyncDuration = 5120;
    public static final int Field_GetDataDuration = 10240;
    public static final int Field_ResponseSize = 20480;
    private int syncDuration;
    private boolean syncDurationIsDirty = false;
    private int getDataDuration;
    private boolean getDataDurationIsDirty = false;
    private int responseSize;
    private boolean responseSizeIsDirty = false;
    public int getSyncDuration() {
        return syncDuration;
    }
    public void setSyncDuration(int syncDuration) {
        // Setting the current value again is a no-op, so an unchanged value never marks the field
        // dirty or calls entityChanged.
        if (this.syncDuration == syncDuration) return;
        this.syncDuration = syncDuration;
        syncDurationIsDirty = true;
        entityChanged(Field_SyncDuration);
    }
    public boolean isSyncDurationDirty() {
        return syncDurationIsDirty;
    }
    public int getGetDataDuration() {
        return getDataDuration;
    }
    public void setGetDataDuration(int getDataDuration) {
        if (this.getDataDuration == getDataDuration) return;
        this.getDataDuration = getDataDuration;
        getDataDurationIsDirty = true;
        entityChanged(Field_GetDataDuration);
    }
    public boolean isGetDataDurationDirty() {
        return getDataDurationIsDirty;
    }
    public int getResponseSize() {
        return responseSize;
    }
    @Override
    public void setResponseSize(int responseSize) {
        if (this.responseSize == responseSize) return;
        this.responseSize = responseSize;
        responseSizeIsDirty = true;
        entityChanged(Field_ResponseSize);
    }
    public boolean isResponseSizeDirty() {
        return responseSizeIsDirty;
    }
    public static void init() {
        // Registers the manager under SyncLog.class; the cast only changes the static type.
        DbManager<SyncLog> dbManager = (DbManager<SyncLog>) new SyncLogDbManager();
        DbManagerRegistry.put(SyncLog.class, dbManager);
    }
    @Override
    public void loadFromCursor(TCursor c) {
    }
    @Override
    public void resetState() {
        // The base call clears ObjectId's flag and resets the attached unit before the three flags
        // here are cleared.
        super.resetState();
        syncDurationIsDirty = false;
        getDataDurationIsDirty = false;
        responseSizeIsDirty = false;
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
