/*
 * Numbering-settings fragment for fiscal notes; it sets the type code for its database row and the
 * title.
 */
package com.velritia.sfa.documentnumber;

import com.velritia.sfa.R;

public class FiscalNoteNumbersFragment extends DocumentNumberFragment{

    public FiscalNoteNumbersFragment(){
        this.documentType="BF";
    }

    @Override
    protected int getTitleResId() {
        return R.string.fiscalNote_title;
    }
}
