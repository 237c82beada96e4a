/*
 * Builds the screen that lists a payment's invoice allocations. It shows one of two header layouts
 * depending on a setting, and hides the balance rows when the presenter is read-only. Outside add
 * mode it first loads invoices from the database into the presenter and only then builds the
 * adapter. In add mode nothing is loaded here. The adapter is redrawn on resume and on an
 * OnInvoicesListChangedEvent, and it is detached from the list on destroy.
 */
package com.velritia.sfa.models.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velritia.sfa.R;
import com.velritia.sfa.adapters.PaymentAdapter;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.FastParams;
import com.velritia.sfa.model.TModelFragment;

public class PaymentAllocationsFragment extends TModelFragment<PaymentPresenter> {
    ListView list;
    PaymentAdapter adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root= inflater.inflate(R.layout.add_payment_allocations_layout, container, false);
        list=(ListView) root.findViewById(R.id.list);
        // Exactly one header is visible: the old one when the setting is on, the new one
        // otherwise.
        if(FastParams.getPAYMENT_USE_OLD_ALLOCATION_LIST_LAYOUT()) {
            root.findViewById(R.id.header_invoices).setVisibility(View.GONE);
            root.findViewById(R.id.header_invoices_old).setVisibility(View.VISIBLE);
        }else{
            root.findViewById(R.id.header_invoices_old).setVisibility(View.GONE);
            root.findViewById(R.id.header_invoices).setVisibility(View.VISIBLE);
        }

        if(!presenter.getModel().isAddMode()) {

            // Must run before the adapter is created below so the adapter is built after the
            // presenter holds this document's invoices. The sixth argument is true only outside
            // view mode.
            presenter.setInvoices(DatabaseManager.getInvoices(presenter.getModel().getDocument().getObjectId(), presenter.getModel().getDocument().getCustomerId(), presenter.getModel().getDocument().getLocationId(), presenter.getSalesmanId(), false, !presenter.getModel().isViewMode(), presenter.getModel().getDocument().isCashPayment()));
            adapter = new PaymentAdapter(presenter);
            // Rows can be edited in every mode except view mode. In add mode they are always
            // editable.
            adapter.setEditable(presenter.getModel().isViewMode() ? false : true);
            list.setAdapter(adapter);
        }else {

            adapter = new PaymentAdapter(presenter);
            adapter.setEditable(true);
            list.setAdapter(adapter);
        }


        // Read-only hides the three balance rows but leaves the list and its editability as set
        // above.
        if(presenter.isReadOnly()){
            root.findViewById(R.id.item_ballance).setVisibility(View.GONE);
            root.findViewById(R.id.item_remaining_ballance).setVisibility(View.GONE);
            root.findViewById(R.id.item_late_ballance).setVisibility(View.GONE);
        }
        return root;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows from the presenter's current data when the fragment returns to the
        // front.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Detaches the adapter from the list before the fragment is torn down.
        list.setAdapter(null);
        super.onDestroy();
    }
    /**
     * Relies on the adapter created in onCreateView. A call before that point would find it null.
     */
    public void onEvent(OnInvoicesListChangedEvent event){
        adapter.notifyDataSetChanged();
    }

}
