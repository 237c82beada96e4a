/*
 * Shows the payment document's allocated amount and total unallocated amount and, outside view
 * mode, the unallocated amount still to collect. bindData reads these from the document each time
 * it runs. It runs after inflation, on resume, and on either invoices-list or payment-changed
 * events, so the labels follow changes made on other screens.
 */
package com.velritia.sfa.models.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.model.TModelFragment;

public class PaymentAllocationsSummaryFragment extends TModelFragment<PaymentPresenter> {

    private TextView invoiceAllocationView,   remainedBallanceView, remaindToBeCollectedView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View root= inflater.inflate(R.layout.add_payment_allocations_summary_layout, container, false);
        invoiceAllocationView = (TextView) root.findViewById(R.id.invoice_allocation_text);
        remainedBallanceView = (TextView) root.findViewById(R.id.remained_ballance_text);
        remaindToBeCollectedView=(TextView) root.findViewById(R.id.remained_to_be_collected_text);
        bindData(root);
        return root;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        bindData(getView());
    }

    public void onEvent(OnInvoicesListChangedEvent event){
        // Uses the fragment's current root view, which bindData needs for hiding containers in
        // view mode.
        bindData(getView());
    }

    public void onEvent(OnPaymentChangedEvent event){
        bindData(getView());
    }
    private void bindData(View root){
        // Each value uses the shared TWODDISPLAYFORMAT with a leading space.
        remainedBallanceView.setText(" " + Utils.TWODDISPLAYFORMAT.format(presenter.getModel().getDocument().getTotalUnallocatedAmount()));
        invoiceAllocationView.setText(" " + Utils.TWODDISPLAYFORMAT.format(presenter.getModel().getDocument().getAllocatedAmount()));
        if (!presenter.getModel().isViewMode()) {
            remaindToBeCollectedView.setText(" " + Utils.TWODDISPLAYFORMAT.format(presenter.getModel().getDocument().getUnallocatedAmount()));
            remaindToBeCollectedView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the label's space, and in view mode its container is removed just
            // below anyway.
            remaindToBeCollectedView.setVisibility(View.INVISIBLE);
        }
        // These containers are never made visible again here, so once hidden they stay hidden for
        // this view.
        if (presenter.getModel().isViewMode()) {
            root.findViewById(R.id.remained_ballance_container).setVisibility(View.GONE);
            root.findViewById(R.id.remained_to_be_collected_container).setVisibility(View.GONE);
        }
    }
}
