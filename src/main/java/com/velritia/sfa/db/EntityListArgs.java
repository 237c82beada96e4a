/*
 * Describes one change to an entity list: an operation code plus, depending on the constructor,
 * the single entity affected with an optional field id, or a whole collection.
 */
package com.velritia.sfa.db;

import java.util.Collection;

public class EntityListArgs {
    public static final int
            OperationType_Reset = 0,
            OperationType_Add = 1,
            OperationType_EntityChanged = 2,
            OperationType_Delete = 3;

    /**
     * Fields a constructor does not set stay at their defaults: fieldId 0, entity and entityList
     * null.
     */
    private int operationType, fieldId;
    private _Entity entity;
    private Collection<?> entityList;

    public EntityListArgs(int operationType) {
        this.operationType = operationType;
    }

    public EntityListArgs(int operationType, _Entity entity, int fieldId) {
        this(operationType, entity);
        this.fieldId = fieldId;
    }

    public EntityListArgs(int operationType, _Entity entity) {
        this.operationType = operationType;
        this.entity = entity;
    }

    public EntityListArgs(int operationType, Collection<?> entityList) {
        this.operationType = operationType;
        this.entityList = entityList;
    }

    public int getOperationType() {
        return operationType;
    }

    public _Entity getEntity() {
        return entity;
    }

    public Collection<?> getEntityList() {
        return entityList;
    }

    public int getFieldId() {
        return fieldId;
    }
}
