/*
 * Declares the begin, end and cancel calls of an edit session.
 */
package com.velritia.sfa.db;

public interface IEditableObject
{

    public void beginEdit();

    public void endEdit();

    public void cancelEdit();
}
