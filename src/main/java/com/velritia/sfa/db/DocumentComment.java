/*
 * Models a comment attached to a document as a change-tracked sync entity. Each setter ignores a
 * value equal to the current one. Otherwise it stores the value, sets that field's own dirty flag
 * and passes the field's bit constant to entityChanged, so both the base class and the per-field
 * is...Dirty getters can see what changed. resetState clears the base state and every field flag,
 * and init registers a DocumentCommentDbManager for this class in DbManagerRegistry.
 */
package com.velritia.sfa.db;

import android.text.TextUtils;

import com.velritia.sfa.adapters.TCursor;

import java.util.Date;

public class DocumentComment extends SyncEntityBase {

/**
 * Single-bit field ids, one per tracked field, running from 0x200 up to 0x40000, so several can be
 * OR-ed into one mask. No id below 0x200 is used in this class.
 */
public static final int Field_DocumentUOWId = 0x000200;
public static final int Field_FreeTxt = 0x000400;
public static final int Field_UserName = 0x000800;
public static final int Field_UserId = 0x001000;
public static final int Field_CommentTypeCode = 0x002000;
public static final int Field_DocumentId = 0x004000;
public static final int Field_CommentDate = 0x008000;
public static final int Field_CommentTypeId = 0x010000;
public static final int Field_DocumentSiteId = 0x020000;
public static final int Field_CommentTypeName = 0x040000;

private static final int ENTITY_ID = 1;

private String documentUOWId;
private String freeTxt;
private String userName;
private Integer userId;
private String commentTypeCode;
private Integer documentId;
private Date commentDate;
private Integer commentTypeId;
private Integer documentSiteId;
private String commentTypeName;

/**
 * One flag per field. A flag is set only by a setter that actually changed the value, and cleared
 * only by resetState.
 */
private boolean documentUOWIdIsDirty = false;
private boolean freeTxtIsDirty = false;
private boolean userNameIsDirty = false;
private boolean userIdIsDirty = false;
private boolean commentTypeCodeIsDirty = false;
private boolean documentIdIsDirty = false;
private boolean commentDateIsDirty = false;
private boolean commentTypeIdIsDirty = false;
private boolean documentSiteIdIsDirty = false;
private boolean commentTypeNameIsDirty = false;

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

public String getDocumentUOWId() {
    return documentUOWId;
}

public void setDocumentUOWId(String value) {
    // String fields compare with TextUtils.equals, which treats two nulls as equal. Setting null
    // on a null field therefore does nothing and marks nothing dirty.
    if(TextUtils.equals(documentUOWId,value))
        return;
    documentUOWId = value;
    documentUOWIdIsDirty = true;
    entityChanged(Field_DocumentUOWId);
}

public boolean isDocumentUOWIdDirty() {
    return documentUOWIdIsDirty;
}

public String getFreeTxt() {
    return freeTxt;
}

public void setFreeTxt(String value) {
    if(TextUtils.equals(freeTxt,value))
        return;
    freeTxt = value;
    freeTxtIsDirty = true;
    entityChanged(Field_FreeTxt);
}

public boolean isFreeTxtDirty() {
    return freeTxtIsDirty;
}

public String getUserName() {
    return userName;
}

public void setUserName(String value) {
    if(TextUtils.equals(userName,value))
        return;
    userName = value;
    userNameIsDirty = true;
    entityChanged(Field_UserName);
}

public boolean isUserNameDirty() {
    return userNameIsDirty;
}

public Integer getUserId() {
    return userId;
}

public void setUserId(Integer value) {
    // Non-string fields compare with Utils.equals instead. An equal value returns early, without
    // marking the field or notifying.
    if(Utils.equals(userId,value))
        return;
    userId = value;
    userIdIsDirty = true;
    entityChanged(Field_UserId);
}

public boolean isUserIdDirty() {
    return userIdIsDirty;
}

public String getCommentTypeCode() {
    return commentTypeCode;
}

public void setCommentTypeCode(String value) {
    if(TextUtils.equals(commentTypeCode,value))
        return;
    commentTypeCode = value;
    commentTypeCodeIsDirty = true;
    entityChanged(Field_CommentTypeCode);
}

public boolean isCommentTypeCodeDirty() {
    return commentTypeCodeIsDirty;
}

public Integer getDocumentId() {
    return documentId;
}

public void setDocumentId(Integer value) {
    if(Utils.equals(documentId,value))
        return;
    documentId = value;
    documentIdIsDirty = true;
    entityChanged(Field_DocumentId);
}

public boolean isDocumentIdDirty() {
    return documentIdIsDirty;
}

public Date getCommentDate() {
    return commentDate;
}

public void setCommentDate(Date value) {
    if(Utils.equals(commentDate,value))
        return;
    commentDate = value;
    commentDateIsDirty = true;
    entityChanged(Field_CommentDate);
}

public boolean isCommentDateDirty() {
    return commentDateIsDirty;
}

public Integer getCommentTypeId() {
    return commentTypeId;
}

public void setCommentTypeId(Integer value) {
    if(Utils.equals(commentTypeId,value))
        return;
    commentTypeId = value;
    commentTypeIdIsDirty = true;
    entityChanged(Field_CommentTypeId);
}

public boolean isCommentTypeIdDirty() {
    return commentTypeIdIsDirty;
}

public Integer getDocumentSiteId() {
    return documentSiteId;
}

public void setDocumentSiteId(Integer value) {
    if(Utils.equals(documentSiteId,value))
        return;
    documentSiteId = value;
    documentSiteIdIsDirty = true;
    entityChanged(Field_DocumentSiteId);
}

public boolean isDocumentSiteIdDirty() {
    return documentSiteIdIsDirty;
}

public String getCommentTypeName() {
    return commentTypeName;
}

public void setCommentTypeName(String value) {
    if(TextUtils.equals(commentTypeName,value))
        return;
    commentTypeName = value;
    commentTypeNameIsDirty = true;
    entityChanged(Field_CommentTypeName);
}

public boolean isCommentTypeNameDirty() {
    return commentTypeNameIsDirty;
}

@Override
public void resetState(){
    // The base state is reset first, then all ten field flags. A field added to this class needs
    // its flag cleared here as well, or it stays dirty after a reset.
    super.resetState();
    freeTxtIsDirty = false;
    commentDateIsDirty = false;
    commentTypeIdIsDirty = false;
    commentTypeNameIsDirty = false;
    commentTypeCodeIsDirty = false;
    documentIdIsDirty = false;
    documentSiteIdIsDirty = false;
    documentUOWIdIsDirty = false;
    userIdIsDirty = false;
    userNameIsDirty = false;
}

public static void init(){
    // After this runs, DbManagerRegistry holds a DocumentCommentDbManager keyed by
    // DocumentComment.class.
    DbManager<DocumentComment> manager = new DocumentCommentDbManager();
    DbManagerRegistry.put(DocumentComment.class, manager);
}
}
