/*
 * Numbering-settings fragment for payments; it sets the type code for its database row and the
 * title.
 */
package com.velritia.sfa.documentnumber;

import com.velritia.sfa.R;

public class PaymentNumbersFragment extends DocumentNumberFragment {

    public PaymentNumbersFragment(){
        this.documentType="I";
    }

    @Override
    protected int getTitleResId() {
        return R.string.payment_title;
    }
}
