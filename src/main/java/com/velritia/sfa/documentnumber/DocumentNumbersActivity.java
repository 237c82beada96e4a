/*
 * Screen that hosts the document-number fragments. It hides the invoice, payment, fiscal note and
 * internal delivery note sections when the matching SFA_Menu_Show parameter is false.
 */
package com.velritia.sfa.documentnumber;

import android.os.Bundle;
import android.view.View;

import com.velritia.sfa.R;
import com.velritia.sfa.TActivity;
import com.velritia.sfa.db.Params;

public class DocumentNumbersActivity extends TActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.document_numbers_layout);

        setTitle(R.string.invoice_numbers_title);

        // Each parameter defaults to true, so a missing setting leaves its fragment visible.
        if(!Params.getBooleanParam("SFA_Menu_ShowInvoices",true)){
            findViewById(R.id.invoiceFragment).setVisibility(View.GONE);
        }
        if(!Params.getBooleanParam("SFA_Menu_ShowPayments",true)){
            findViewById(R.id.paymentFragment).setVisibility(View.GONE);
        }
        if(!Params.getBooleanParam("SFA_Menu_ShowFiscalNotes",true)){
            findViewById(R.id.fiscalNoteFragment).setVisibility(View.GONE);
        }
        if(!Params.getBooleanParam("SFA_Menu_ShowInternalDeliveryNotes",true)){
            findViewById(R.id.internalDeliveryNoteFragment).setVisibility(View.GONE);
        }
    }
}
