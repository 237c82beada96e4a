/*
 * Holds a document print request's six fields, each with a dirty flag. Each setter acts only on a
 * real change, then stores the value, sets the flag and passes a field bit to entityChanged.
 * resetState clears the flags, and init registers a DocumentPrintRequestDbManager for the class.
 * The table name and primary-key clause are null here, and loadFromCursor reads nothing.
 */
package com.velritia.sfa.db;

import android.text.TextUtils;

import com.velritia.sfa.adapters.TCursor;

import java.util.Date;

public class DocumentPrintRequest extends SyncEntityBase {
    private static final int ENTITY_ID = 7;

    private String requestNote;
    private Date printDate;
    private String responseNote;
    private String documentObjectId;
    private Integer requestConsumed;
    private Date requestDate;

    private boolean requestNoteIsDirty = false,
            printDateIsDirty = false,
            responseNoteIsDirty = false,
            documentObjectIdIsDirty = false,
            requestConsumedIsDirty = false,
            requestDateIsDirty = false;

    public String getRequestNote() {
        return requestNote;
    }
    /**
     * Equal values under TextUtils.equals, which treats two nulls as equal, leave the field, flag
     * and listeners untouched.
     */
    public void setRequestNote(String value) {
        if (!TextUtils.equals(requestNote, value)) {
            requestNote = value;
            requestNoteIsDirty = true;
            entityChanged(Field_RequestNote);
        }
    }
    public boolean isRequestNoteDirty() { return requestNoteIsDirty; }

    public Date getPrintDate() {
        return printDate;
    }
    public void setPrintDate(Date value) {
        // Dates and the Integer field use Utils.equals instead, with the same store, flag and
        // notify steps on a change.
        if (!Utils.equals(printDate, value)) {
            printDate = value;
            printDateIsDirty = true;
            entityChanged(Field_PrintDate);
        }
    }
    public boolean isPrintDateDirty() { return printDateIsDirty; }

    public String getResponseNote() {
        return responseNote;
    }
    public void setResponseNote(String value) {
        if (!TextUtils.equals(responseNote, value)) {
            responseNote = value;
            responseNoteIsDirty = true;
            entityChanged(Field_ResponseNote);
        }
    }
    public boolean isResponseNoteDirty() { return responseNoteIsDirty; }

    public String getDocumentObjectId() {
        return documentObjectId;
    }
    public void setDocumentObjectId(String value) {
        if (!TextUtils.equals(documentObjectId, value)) {
            documentObjectId = value;
            documentObjectIdIsDirty = true;
            entityChanged(Field_DocumentObjectId);
        }
    }
    public boolean isDocumentObjectIdDirty() { return documentObjectIdIsDirty; }

    public Integer getRequestConsumed() {
        return requestConsumed;
    }
    public void setRequestConsumed(Integer value) {
        if (!Utils.equals(requestConsumed, value)) {
            requestConsumed = value;
            requestConsumedIsDirty = true;
            entityChanged(Field_RequestConsumed);
        }
    }
    public boolean isRequestConsumedDirty() { return requestConsumedIsDirty; }

    public Date getRequestDate() {
        return requestDate;
    }
    public void setRequestDate(Date value) {
        if (!Utils.equals(requestDate, value)) {
            requestDate = value;
            requestDateIsDirty = true;
            entityChanged(Field_RequestDate);
        }
    }
    public boolean isRequestDateDirty() { return requestDateIsDirty; }

    /**
     * Each call puts a fresh manager under the same class key.
     */
    public static void init() {
        final Class c = DocumentPrintRequest.class;
        DbManager<DocumentPrintRequest> manager = new DocumentPrintRequestDbManager();
        DbManagerRegistry.put(c, manager);
    }

    /**
     * Each constant doubles the one before: 7 << 9 is 3584, then 7168, 14336, 28672, 57344 and
     * 114688.
     */
    public static final int Field_RequestNote = ENTITY_ID << 9;
    public static final int Field_PrintDate = Field_RequestNote << 1;
    public static final int Field_ResponseNote = Field_PrintDate << 1;
    public static final int Field_DocumentObjectId = Field_ResponseNote << 1;
    public static final int Field_RequestConsumed = Field_DocumentObjectId << 1;
    public static final int Field_RequestDate = Field_RequestConsumed << 1;

    @Override
    public void resetState() {
        // Base state is cleared first, then all six flags; field values stay as they are.
        super.resetState();
        requestNoteIsDirty = false;
        printDateIsDirty = false;
        responseNoteIsDirty = false;
        documentObjectIdIsDirty = false;
        requestConsumedIsDirty = false;
        requestDateIsDirty = false;
    }

    @Override
    public String getTableName() {
        return null;
    }

    @Override
    public String getPkWhere() {
        return null;
    }

    @Override
    public void loadFromCursor(TCursor c) {
    }
}
