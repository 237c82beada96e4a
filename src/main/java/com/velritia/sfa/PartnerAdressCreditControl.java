/*
 * Division credit-control data extended with the id of one customer address, stored and returned
 * as given.
 */
package com.velritia.sfa;

class PartnerAdressCreditControl extends DivisionCreditControl {
  String customerAddressId;

  public void setCustomerAddressId(String customerAddressId) {
    this.customerAddressId = customerAddressId;
  }

  public String getCustomerAdressId() {
    return this.customerAddressId;
  }
}
