/*
 * Both stock getters return the same figure, the total minus the delta and local stock: for
 * example, 10 - 2 - 3 = 7.
 */
package com.velritia.sfa.db;

public abstract class BaseItem extends _Entity implements IItem
{
  public final double getStockForOnlineOrder() {
    return getStockTotal() - getDeltaStock() - getLocalStock();
  }

  public final double getStock()
  {
    return getStockTotal() - getDeltaStock() - getLocalStock();
  }
}
