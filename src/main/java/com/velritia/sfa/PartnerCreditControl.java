/*
 * Credit-control data for one partner, on top of CreditControlInfo. It holds the customer id, the
 * block-after-credit-limit and block-after-max-overdue-days flags, the blocked, manually blocked
 * and disabled status, and a division name. Every member is a plain field with a getter and a
 * setter. No method here checks or combines these values, so callers decide how the flags affect
 * blocking.
 */
package com.velritia.sfa;

public class PartnerCreditControl extends CreditControlInfo {
  // Partner info
  String customerId;
  private boolean blockAfterCrediLimit;
  private boolean blockAfterMaxOverdueDays;
  // Partner status
  private boolean isBlocked;
  private boolean isManualBlocked;
  private boolean isDisabled;
  private String divisionName;

  public void setDisabled(boolean isDisabled) {
    this.isDisabled = isDisabled;
  }

  public boolean isDisabled() {
    return isDisabled;
  }

  public void setCustomerId(String customerId) {
    this.customerId = customerId;
  }

  public String getCustomerId() {
    return this.customerId;
  }

  public void setBlockAfterCreditLimit(boolean value) {
    this.blockAfterCrediLimit = value;
  }

  public boolean getBlockAfterCreditLimit() {
    return this.blockAfterCrediLimit;
  }

  public void setBlockAfterMaxOverdueDays(boolean value) {
    this.blockAfterMaxOverdueDays = value;
  }

  public boolean getBlockAfterMaxOverdueDays() {
    return this.blockAfterMaxOverdueDays;
  }

  public boolean isBlocked() {
    return isBlocked;
  }

  public void setBlocked(boolean IsBlocked) {
    this.isBlocked = IsBlocked;
  }

  public String getDivisionName() {
    return divisionName;
  }

  public void setDivisionName(String divisionName) {
    this.divisionName = divisionName;
  }

  public void setManualBlocked(boolean manualBlocked) {
    this.isManualBlocked = manualBlocked;
  }

  public boolean isManualBlocked() {
    return isManualBlocked;
  }
}
