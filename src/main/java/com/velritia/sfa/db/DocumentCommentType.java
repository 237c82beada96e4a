/*
 * Plain holder for a comment type's id and name with no change tracking; the id is a primitive
 * int, so an unset id reads as 0, not null.
 */
package com.velritia.sfa.db;

public class DocumentCommentType {
    private int CommentTypeId;
    private String CommentTypeName;

    public int getCommentTypeId() {
        return CommentTypeId ;
    }

    public void setCommentTypeId(int commentTypeId) {
        CommentTypeId = commentTypeId;
    }

    public String getCommentTypeName() {
        return CommentTypeName;
    }

    public void setCommentTypeName(String commentTypeName) {
        CommentTypeName = commentTypeName;
    }
}
