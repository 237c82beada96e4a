/*
 * Numbering-settings fragment for internal delivery notes; it sets the type code for its database
 * row and the title.
 */
package com.velritia.sfa.documentnumber;

import com.velritia.sfa.R;

public class InternalDeliveryNoteNumbersFragment extends DocumentNumberFragment {

    public InternalDeliveryNoteNumbersFragment(){
        this.documentType="AI";
    }

    @Override
    protected int getTitleResId() {
        return R.string.internalDeliveryNote_title;
    }
}
