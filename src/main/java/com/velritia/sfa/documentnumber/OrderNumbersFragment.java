/*
 * Numbering-settings fragment for orders; it sets the type code for its database row and the
 * title.
 */
package com.velritia.sfa.documentnumber;

import com.velritia.sfa.R;

public class OrderNumbersFragment extends DocumentNumberFragment {
    public OrderNumbersFragment(){
        this.documentType="CO";
    }

    @Override
    protected int getTitleResId() {
        return R.string.orders_name;
    }
}
