/*
 * Tracks one material line under an order detail: item, material and CKU hash keys, quantity,
 * measuring unit, stock administration, cell and its own id. Each setter does nothing when the
 * value is unchanged. Otherwise it stores the value, sets that field's dirty flag and calls
 * entityChanged with the field's constant, so callers can ask which values were edited since the
 * last resetState. resetState clears the parent's state and all nine dirty flags. init() creates
 * an OrderDetailXMaterialDbManager and puts it in DbManagerRegistry under this class.
 */
package com.velritia.sfa.db;

import android.text.TextUtils;

import com.velritia.sfa.adapters.TCursor;

public class OrderDetailXMaterial extends _Entity {
    private static final int ENTITY_ID = 11;

    public static void init() {
        // Each call builds a new manager and registers it under this class's Class object.
        Class c = OrderDetailXMaterial.class;
        DbManager<OrderDetailXMaterial> manager = new OrderDetailXMaterialDbManager();
        DbManagerRegistry.put(c, manager);
    }

    /***********************************************
     * fields
     **********************************************/

    public static final int Field_ItemId                            = 11264;
    public static final int Field_MaterialHashKey                   = 22528;
    public static final int Field_CKUHashKey                        = 45056;
    public static final int Field_Qtty                              = 90112;
    public static final int Field_MeasuringUnitId                   = 180224;
    public static final int Field_OrderDetailId                     = 360448;
    public static final int Field_StockAdministrationId             = 5632;
    public static final int Field_CellId                            = 720896;
    public static final int Field_OrderDetailXMaterialId            = 1441792;

    private int itemId;
    private String materialHashKey;
    private String cKUHashKey;
    private double qtty;
    private int measuringUnitId;
    private int orderDetailId;
    private int stockAdministrationId;
    private int cellId;
    private int orderDetailXMaterialId;

    /***********************************************
     * state
     **********************************************/

    private boolean stockAdministrationIdIsDirty = false;

    public int getStockAdministrationId()
    {
        return this.stockAdministrationId;
    }

    public void setStockAdministrationId(int stockAdministrationId)
    {
        // The pattern shared by every setter here: no-op on an equal value, otherwise store, mark
        // dirty, then notify. The flag stays true even if the value is later set back, until
        // resetState runs.
        if (this.stockAdministrationId != stockAdministrationId) {
            this.stockAdministrationId = stockAdministrationId;
            this.stockAdministrationIdIsDirty = true;
            entityChanged(Field_StockAdministrationId);
        }
    }

    public boolean isStockAdministrationIdDirty()
    {
        return this.stockAdministrationIdIsDirty;
    }

    /**
     * Each dirty flag is declared next to its field, starts false and is set only by that field's
     * setter.
     */
    private boolean itemIdIsDirty = false;

    public int getItemId()
    {
        return this.itemId;
    }

    public void setItemId(int itemId)
    {
        if (this.itemId != itemId) {
            this.itemId = itemId;
            this.itemIdIsDirty = true;
            entityChanged(Field_ItemId);
        }
    }

    public boolean isItemIdDirty()
    {
        return this.itemIdIsDirty;
    }

    private boolean materialHashKeyIsDirty = false;

    public String getMaterialHashKey()
    {
        return this.materialHashKey;
    }

    public void setMaterialHashKey(String materialHashKey)
    {
        // TextUtils.equals treats two nulls as equal, so setting null on a fresh object leaves it
        // clean, while going from null to "" counts as a change.
        if (!TextUtils.equals(this.materialHashKey, materialHashKey)) {
            this.materialHashKey = materialHashKey;
            this.materialHashKeyIsDirty = true;
            entityChanged(Field_MaterialHashKey);
        }
    }

    public boolean isMaterialHashKeyDirty()
    {
        return this.materialHashKeyIsDirty;
    }

    private boolean cKUHashKeyIsDirty = false;

    public String getCKUHashKey()
    {
        return this.cKUHashKey;
    }

    public void setCKUHashKey(String cKUHashKey)
    {
        if (!TextUtils.equals(this.cKUHashKey, cKUHashKey)) {
            this.cKUHashKey = cKUHashKey;
            this.cKUHashKeyIsDirty = true;
            entityChanged(Field_CKUHashKey);
        }
    }

    public boolean isCKUHashKeyDirty()
    {
        return this.cKUHashKeyIsDirty;
    }

    private boolean qttyIsDirty = false;

    public double getQtty()
    {
        return this.qtty;
    }

    public void setQtty(double qtty)
    {
        // The doubles are compared exactly, so any difference, however small, marks qtty dirty and
        // reports Field_Qtty.
        if (this.qtty != qtty) {
            this.qtty = qtty;
            this.qttyIsDirty = true;
            entityChanged(Field_Qtty);
        }
    }

    public boolean isQttyDirty()
    {
        return this.qttyIsDirty;
    }

    private boolean measuringUnitIdIsDirty = false;

    public int getMeasuringUnitId()
    {
        return this.measuringUnitId;
    }

    public void setMeasuringUnitId(int measuringUnitId)
    {
        if (this.measuringUnitId != measuringUnitId) {
            this.measuringUnitId = measuringUnitId;
            this.measuringUnitIdIsDirty = true;
            entityChanged(Field_MeasuringUnitId);
        }
    }

    public boolean isMeasuringUnitIdDirty()
    {
        return this.measuringUnitIdIsDirty;
    }

    private boolean orderDetailIdIsDirty = false;

    public int getOrderDetailId()
    {
        return this.orderDetailId;
    }

    public void setOrderDetailId(int orderDetailId)
    {
        if (this.orderDetailId != orderDetailId) {
            this.orderDetailId = orderDetailId;
            this.orderDetailIdIsDirty = true;
            entityChanged(Field_OrderDetailId);
        }
    }

    public boolean isOrderDetailIdDirty()
    {
        return this.orderDetailIdIsDirty;
    }

    private boolean cellIdIsDirty = false;

    public int getCellId()
    {
        return this.cellId;
    }

    public void setCellId(int cellId)
    {
        if (this.cellId != cellId) {
            this.cellId = cellId;
            this.cellIdIsDirty = true;
            entityChanged(Field_CellId);
        }
    }

    public boolean isCellIdDirty()
    {
        return this.cellIdIsDirty;
    }

    private boolean orderDetailXMaterialIdIsDirty = false;

    public int getOrderDetailXMaterialId()
    {
        return this.orderDetailXMaterialId;
    }

    public void setOrderDetailXMaterialId(int orderDetailXMaterialId)
    {
        if (this.orderDetailXMaterialId != orderDetailXMaterialId) {
            // The line's own id is dirty-tracked like the other values, so assigning it after
            // creation marks it dirty.
            this.orderDetailXMaterialId = orderDetailXMaterialId;
            this.orderDetailXMaterialIdIsDirty = true;
            entityChanged(Field_OrderDetailXMaterialId);
        }
    }

    public boolean isOrderDetailXMaterialIdDirty()
    {
        return this.orderDetailXMaterialIdIsDirty;
    }

    /***********************************************
     * abstract methods
     **********************************************/

    @Override
    public void loadFromCursor(TCursor c) {
    }


    /***********************************************
     * _Entity abstract methods
     **********************************************/

    @Override
    public String getTableName() {
        // Returns null, as getPkWhere does, so this class names no table or key filter of its own.
        return null;
    }

    @Override
    public String getPkWhere() {
        return null;
    }

    /***********************************************
     * _Entity callbacks for maintaining state
     **********************************************/

    @Override
    public void resetState() {
        // The parent's state is cleared first, then every dirty flag, so afterwards each isXDirty
        // method returns false until a setter changes its value.
        super.resetState();

        itemIdIsDirty = false;
        qttyIsDirty = false;
        measuringUnitIdIsDirty = false;
        stockAdministrationIdIsDirty = false;
        cellIdIsDirty = false;
        materialHashKeyIsDirty = false;
        cKUHashKeyIsDirty = false;
        orderDetailIdIsDirty = false;
        orderDetailXMaterialIdIsDirty = false;

    }
}
