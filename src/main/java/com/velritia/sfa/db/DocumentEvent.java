/*
 * Holds a document event's five fields with change tracking. Each setter stores a value only when
 * it differs from the current one, then marks that field dirty and calls entityChanged with the
 * field's bit constant. resetState clears the flags. init registers a new DocumentEventDbManager
 * for this class in DbManagerRegistry.
 */
package com.velritia.sfa.db;

import android.text.TextUtils;

import com.velritia.sfa.adapters.TCursor;

public class DocumentEvent extends SyncEntityBase {

    private static final int ENTITY_ID = 1;

    @Override
    public String getTableName() {
        return null;
    }

    @Override
    public String getPkWhere() {
        return null;
    }

    /**
     * The field constants are distinct single bits, 0x0200 through 0x2000, so they can be OR-ed
     * into one mask without overlap.
     */
    public final static int Field_StringData1 = 0x0200;
    private String stringData1;
    private boolean stringData1IsDirty = false;
    public String getStringData1() {
        return stringData1;
    }
    public void setStringData1(String value) {
        // TextUtils.equals treats two nulls as equal, so setting the current value again neither
        // marks the field dirty nor calls entityChanged. The flag stays true even if the value is
        // later set back, until resetState.
        if (!TextUtils.equals(stringData1, value)) {
            stringData1IsDirty = true;
            this.stringData1 = value;
            entityChanged(Field_StringData1);
        }
    }
    public boolean isStringData1Dirty() {
        return stringData1IsDirty;
    }

    public final static int Field_DocumentObjectId = 0x0400;
    private String documentObjectId;
    private boolean documentObjectIdIsDirty = false;
    public String getDocumentObjectId() {
        return documentObjectId;
    }
    public void setDocumentObjectId(String value) {
        if (!TextUtils.equals(documentObjectId, value)) {
            documentObjectIdIsDirty = true;
            this.documentObjectId = value;
            entityChanged(Field_DocumentObjectId);
        }
    }
    public boolean isDocumentObjectIdDirty() {
        return documentObjectIdIsDirty;
    }

    public final static int Field_IntData1 = 0x0800;
    private Integer intData1;
    private boolean intData1IsDirty = false;
    public Integer getIntData1() {
        return intData1;
    }
    public void setIntData1(Integer value) {
        if (!Utils.equals(intData1, value)) {
            intData1IsDirty = true;
            this.intData1 = value;
            entityChanged(Field_IntData1);
        }
    }
    public boolean isIntData1Dirty() {
        return intData1IsDirty;
    }

    public final static int Field_LongData1 = 0x1000;
    private Long longData1;
    private boolean longData1IsDirty = false;
    public Long getLongData1() {
        return longData1;
    }
    public void setLongData1(Long value) {
        // Null-safe comparison: null to null is no change, while null to 5 or 5 to null both count
        // as changes.
        if (longData1 == null ? value != null : !longData1.equals(value)) {
            longData1IsDirty = true;
            this.longData1 = value;
            entityChanged(Field_LongData1);
        }
    }
    public boolean isLongData1Dirty() {
        return longData1IsDirty;
    }

    public final static int Field_EventTypeId = 0x2000;
    private Integer eventTypeId;
    private boolean eventTypeIdIsDirty = false;
    public Integer getEventTypeId() {
        return eventTypeId;
    }
    public void setEventTypeId(Integer value) {
        if (!Utils.equals(eventTypeId, value)) {
            eventTypeIdIsDirty = true;
            this.eventTypeId = value;
            entityChanged(Field_EventTypeId);
        }
    }
    public boolean isEventTypeIdDirty() {
        return eventTypeIdIsDirty;
    }

    @Override
    public void resetState() {
        super.resetState();
        // A new field's dirty flag must be cleared here as well, after the base class resets its
        // own state.
        eventTypeIdIsDirty = false;
        documentObjectIdIsDirty = false;
        stringData1IsDirty = false;
        longData1IsDirty = false;
        intData1IsDirty = false;
    }

    @Override
    public void loadFromCursor(TCursor c) {

    }

    static public void init() {
        Class entityClass = DocumentEvent.class;
        DbManager<DocumentEvent> dbManager = new DocumentEventDbManager();
        DbManagerRegistry.put(entityClass, dbManager);
    }

}
