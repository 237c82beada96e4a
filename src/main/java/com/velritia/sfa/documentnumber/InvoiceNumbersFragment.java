/*
 * Numbering-settings fragment for invoices; it sets the type code for its database row and the
 * title.
 */
package com.velritia.sfa.documentnumber;

import com.velritia.sfa.R;

public class InvoiceNumbersFragment extends DocumentNumberFragment{

    public InvoiceNumbersFragment(){
        this.documentType="F";
    }

    @Override
    protected int getTitleResId() {
        return R.string.invoice_title;
    }
}
