/*
 * Shows the order summary screen: the order lines in a list, the totals held in OrderModel's
 * Summary, and the available credit from the presenter. onCreate takes the presenter and its model
 * first, and onCreateView then builds the view, which reads that model, so this order of calls is
 * needed.
 */
package com.velritia.sfa.models.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.adapters.SummaryListAdapter;
import com.velritia.sfa.db.Params;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.model.TModelFragment;

public class OrderSummaryFragment extends TModelFragment<OrderPresenter> {

    private OrderPresenter orderController;
    private OrderModel orderModel;

    private ListView mSummaryList;
    private TextView mAvailableCredit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.command_resumee, container,
                false);
        initCommandResumeeView(rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderController = getPresenter();
        orderModel = orderController.getModel();
    }

    private void initCommandResumeeView(View mOrderSummaryLayout) {
        mSummaryList = (ListView) mOrderSummaryLayout
                .findViewById(R.id.commandProductsList);
        mAvailableCredit = ((TextView) mOrderSummaryLayout
                .findViewById(R.id.available_credit));
        TextView total_without_vat = (TextView) mOrderSummaryLayout
                .findViewById(R.id.total_order_without_vat);
        TextView total_with_vat = (TextView) mOrderSummaryLayout
                .findViewById(R.id.total_order_with_vat);
        TextView total_vat = (TextView) mOrderSummaryLayout
                .findViewById(R.id.total_vat);
        TextView total_qtty = (TextView) mOrderSummaryLayout
                .findViewById(R.id.total_qtty);

        // A non-empty SFA_RefMUId shows the quantity row and drops the currency suffix from the
        // money totals; an empty one leaves the row at its layout visibility and keeps the
        // currency.
        boolean showCurrency = true;
        if (!TextUtils.equals(
                Params.getParam("SFA_RefMUId",
                        ""), "")) {
            mOrderSummaryLayout.findViewById(R.id.total_qtty_layout)
                    .setVisibility(View.VISIBLE);
            showCurrency = false;
        }
        // The list and totals are filled only when the order has lines; with none, the text views
        // keep their layout text.
        if (orderModel.getOrder().getOrderDetails().size() > 0) {
            mSummaryList.setVisibility(View.VISIBLE);

            SummaryListAdapter itemListAdapter = new SummaryListAdapter(
                    mOrderSummaryLayout.getContext(), orderModel.getOrder()
                    .getOrderDetails());
            mSummaryList.setAdapter(itemListAdapter);

            // Show totals
            String currency = getString(R.string.currency);
            total_with_vat.setText(" "
                    + Utils.TWODFORMAT.format(orderModel.getSummary()
                    .getTotalPayment())
                    + (showCurrency ? " " + currency : ""));
            total_without_vat.setText(" "
                    + Utils.TWODFORMAT.format(orderModel.getSummary()
                    .getTotalAmount())
                    + (showCurrency ? " " + currency : ""));
            // Quantity never carries the currency suffix.
            total_qtty
                    .setText(" "
                            + Utils.TWODFORMAT.format(orderModel.getSummary()
                            .getTotalQtty()));
            total_vat
                    .setText(" "
                            + Utils.TWODFORMAT.format(orderModel.getSummary()
                            .getVatAmount())
                            + (showCurrency ? " " + currency : ""));
        }

        // checkCC(false) runs before the credit value is read, so whatever it sets on the
        // presenter is in place for that read.
        orderController.checkCC(false);
        mAvailableCredit.setText(Utils.TWODFORMAT.format(orderController
                .getAvailableCreditValue()));

    }
}
