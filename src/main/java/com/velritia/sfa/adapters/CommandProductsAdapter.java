/*
 * Connects the order product list to an OrderPresenter. The constructor hands the presenter's
 * context, model and order details to the base adapter, then subscribes to the presenter's change
 * events to refresh the rows. Row edits for delete, quantity, price and discount go through
 * overridden hooks that report each change back through the presenter. The quantity, price and
 * discount hooks first refuse to act on an online order without connectivity. When editable object
 * tracking is off, they also push a pre-edit copy of the item into the model's old-values buffer.
 * Discount editing uses either a DiscountDialog or a numeric keypad for the general discount,
 * chosen by the SFA_OldDiscounts parameter.
 */
package com.velritia.sfa.adapters;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velritia.sfa.NumericKeyboardDialog;
import com.velritia.sfa.R;
import com.velritia.sfa.SFA;
import com.velritia.sfa.controls.DiscountDialog;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.OrderDetailXSpecialOfferDetail;
import com.velritia.sfa.db.Params;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.models.order.OrderPresenter;
import com.velritia.sfa.workflow.discount.ComputeDiscountOnProductTask;
import com.velritia.sfa.workflow.discount.CreateGeneralDiscountTask;

import java.util.ArrayList;

public class CommandProductsAdapter extends CommandProductsBaseAdapter {

    /**
     * Presenter that supplies the order model and through which item changes are reported.
     */
    private OrderPresenter orderController;

    public CommandProductsAdapter(OrderPresenter orderController) {
        // Context, model and detail list all come from the presenter, so the presenter must
        // already hold a model with an order.
        super(orderController.getContext(), orderController.getModel(), orderController.getModel().getOrder().getOrderDetails(), false);
        this.orderController = orderController;

        // Updates, additions, detail changes and list changes from the presenter refresh the rows;
        // removal and special offer removal trigger nothing here.
        this.orderController.addOnChangeListener(new OrderPresenter.OnItemStatusChangeListener() {
            @Override
            public void onItemUpdate(Item product, int position) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemNext(int position) {
                // The data set is invalidated before selectNextItem moves the selection onward.
                notifyDataSetInvalidated();
                selectNextItem();
            }

            @Override
            public void onItemRemove(Item product) {

            }

            @Override
            public void onItemAdd(Item product) {
                notifyDataSetChanged();
            }

            @Override
            public void onDetailsChanged(int lastDetailPosition) {

                notifyDataSetChanged();
            }

            @Override
            public void onSpecialOfferRemove(int OfferId) {

            }

            @Override
            public void onListChanged() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDelete(Item product) {

        // Online orders are not modified locally here. For offline orders, an item with an applied
        // special offer is removed through the presenter: by product outside edit mode, and by
        // special offer id in edit mode. A plain item is simply taken out of documentDetails.
        if (!orderModel.getOrder().isOnline()) {
            if (product.hasSpecialOfferApplied(true)) {
                if (!orderModel.isEditMode()) {
                    orderController.deleteProductsFromSO(product);
                } else {
                    orderController.deleteItemsFromSOFromEditMode(product.getSpecialOfferId());
                }
            } else {
                documentDetails.remove(product);
            }
        }

        // The removal is announced for online and offline orders alike.
        orderController.notifyOnItemRemove(product);
    }

    @Override
    protected boolean onQttyUpdate(Item product, Item lastProductState, double inputQtty, String um, int position) {
        boolean updated = false;

        // An online order needs connectivity. Without it a toast is shown and the base update is
        // never attempted, so nothing changes and false is returned.
        if (orderModel.getOrder().isOnline() && !Utils.isOnline(mContext)) {
            Toast.makeText(mContext, "Nu exista conexiune la internet!", Toast.LENGTH_LONG).show();
        } else if (super.onQttyUpdate(product, lastProductState, inputQtty, um, position)) {

            // The pre-edit copy is buffered only after the base class accepts the new quantity,
            // and only when editable object tracking is off.
            if (!SFA.enableEditableObjectTracking) {
                orderModel.getOldValues().mItemsBuffer.add(lastProductState);
            }
            orderController.notifyOnItemUpdate(product, position);
            // Returning true tells the caller the base update went through and was reported.
            updated = true;
        }

        return updated;
    }

    @Override
    protected boolean onPriceUpdate(Item product, Item lastProductState, double inputPrice, int position) {
        boolean updated = false;
        // Same connectivity guard and buffering as onQttyUpdate, applied to price edits.
        if (orderModel.getOrder().isOnline() && !Utils.isOnline(mContext)) {
            Toast.makeText(mContext, "Nu exista conexiune la internet!", Toast.LENGTH_LONG).show();
        } else if (super.onPriceUpdate(product, lastProductState, inputPrice, position)) {

            if (!SFA.enableEditableObjectTracking) {
                orderModel.getOldValues().mItemsBuffer.add(lastProductState);
            }
            orderController.notifyOnItemUpdate(product, position);
            updated = true;
        }

        return updated;
    }

    @Override
    protected void onNextClick(int position) {
        // The adapter does not move the selection itself here; it hands the position to the
        // presenter.
        orderController.notifyOnItemNext(position);
    }

    @Override
    protected void setDiscountClickListener(final ViewHolder holder, final Item product, final int position) {

        // Whether discounts are editable is decided by the presenter each time a row is bound.
        if (orderController.discountEnabled()) {

            holder.discountCell.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Clicks do nothing in view mode.
                    if (!orderModel.isViewMode()) {

                        // With SFA_OldDiscounts set to false (the default is true), the full
                        // DiscountDialog is used; otherwise the numeric keypad edits only the
                        // general discount.
                        if (!Params.getBooleanParam("SFA_OldDiscounts", true)) {
                            // Clona produsul pentru a salva valoarea initiala a oferte speciale legate de acesta
                            try {
                                // The snapshot gets a list of its own, filled with clones of the
                                // product's special offer entries. Later changes to the product's
                                // list or to its entries therefore do not reach the pre-edit copy.
                                // An entry whose clone fails is left out.
                                final Item lastProductState = (Item) product.clone();

                                if (product.specialOfferList != null) {
                                    lastProductState.setSpecialOfferList(new ArrayList<OrderDetailXSpecialOfferDetail>());
                                    for (OrderDetailXSpecialOfferDetail disc : product.getSpecialOfferList()) {
                                        try {
                                            OrderDetailXSpecialOfferDetail newDisc = (OrderDetailXSpecialOfferDetail) disc.clone();
                                            lastProductState.getSpecialOfferList().add(newDisc);
                                        } catch (CloneNotSupportedException e) {
                                        }
                                    }
                                }

                                // The callback runs on confirmation. It recomputes the product
                                // discount, buffers the snapshot and reports the update, unless
                                // the order is online and there is no connection.
                                DiscountDialog dialog = new DiscountDialog(mContext, product,
                                        orderModel.getCustomerDetails().getPartnerId(), orderModel.getCustomerDetails().getPartnerAddressId(),
                                        orderModel.getOrder().getLocationId(),
                                        orderModel.getOrder().getOrderPaymentId(), orderModel.getOrder().getDueDays(), orderController.getPriceDate(),
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                if (orderModel.getOrder().isOnline() && !Utils.isOnline(mContext)) {
                                                    Toast.makeText(mContext, "Nu exista conexiune la internet!", Toast.LENGTH_LONG).show();
                                                } else {
                                                    product.setDiscount(ComputeDiscountOnProductTask.execute(product, orderModel.isFiscalNote(), orderModel.isNonOrderDocument()));

                                                    if (!SFA.enableEditableObjectTracking) {
                                                        orderModel.getOldValues().mItemsBuffer.add(lastProductState);
                                                    }
                                                    orderController.notifyOnItemUpdate(product, position);
                                                }
                                            }
                                        }, orderModel.isFiscalNote());

                                dialog.show();
                            } catch (CloneNotSupportedException e1) {
                                // If the product cannot be cloned, the dialog is not shown.
                                e1.printStackTrace();
                            }
                        } else {
                            // The keypad opens only for products that allow a general discount and
                            // carry no promotion discount.
                            if (product.allowGeneralDiscount() && !product.hasPromotionDiscountApplied()) {
                                // Looked up inside the clicked discount cell.
                                final TextView discountView = (TextView) v.findViewById(R.id.discount);
                                int[] location = new int[2];
                                discountView.getLocationOnScreen(location);

                                // The keypad is placed at the discount text's position on screen.
                                final NumericKeyboardDialog keyboard = new NumericKeyboardDialog(mContext, location[0], location[1], 5,
                                        mContext.getString(R.string.discount));
                                double generalDisount = product.getGeneralDiscountPercent();
                                String discountText = String.valueOf(generalDisount);
                                if (discountText.contains(" %")) {
                                    discountText = discountText.substring(0, discountText.length() - 2);
                                }
                                keyboard.setDefaultValue(discountText);
                                // Input is capped at 100.
                                keyboard.setMaxValue("100");
                                keyboard.setOnEnterClickListener(new NumericKeyboardDialog.OnEnterClickListener() {

                                    @Override
                                    public void OnNextClick() {
                                        // Moves to the next row, then reopens discount editing by
                                        // clicking holder.discount.
                                        onNextClick(position);
                                        holder.discount.performClick();
                                    }

                                    @Override
                                    public void OnEnterClick(NumericKeyboardDialog keyboard) {
                                        if (orderModel.getOrder().isOnline() && !Utils.isOnline(mContext)) {
                                            Toast.makeText(mContext, "Nu exista conexiune la internet!", Toast.LENGTH_LONG).show();
                                        } else {
                                            double oldGeneralDiscount = product.getGeneralDiscountPercent();
                                            double generalDiscount = keyboard.getInputAsdouble();
                                            Item lastProductState = null;
                                            try {
                                                // The copy is taken before the new general discount
                                                // is applied, so it holds the pre-edit values.
                                                lastProductState = (Item) product.clone();
                                            } catch (CloneNotSupportedException e) {
                                                e.printStackTrace();
                                            }
                                            // The new general discount is applied first, so
                                            // ComputeDiscountOnProductTask includes it in the
                                            // computed total.
                                            CreateGeneralDiscountTask.execute(product, generalDiscount);

                                            double discount = ComputeDiscountOnProductTask.execute(product, orderModel.isFiscalNote(), orderModel.isNonOrderDocument());
                                            // A maximal discount of 0 means no limit, while a
                                            // positive one caps the computed total. For example,
                                            // with a maximum of 15, a computed 12 is applied,
                                            // while 18 shows an error and restores the previous
                                            // general discount.
                                            if ((orderModel.getMaximalDiscount() > 0 && discount <= orderModel.getMaximalDiscount())
                                                    || orderModel.getMaximalDiscount() == 0) {
                                                // Update text cu valoare discount calculata
                                                discountView.setText(String.valueOf(discount) + " %");

                                                product.setDiscount(discount);

                                                // The amount text is refreshed from the product
                                                // after the new discount is set.
                                                holder.amount.setText(Utils.TWODFORMAT.format(product.getAmount()));

                                                if (!SFA.enableEditableObjectTracking) {
                                                    orderModel.getOldValues().mItemsBuffer.add(lastProductState);
                                                }
                                                orderController.notifyOnItemUpdate(product, position);
                                            } else {
                                                // On rejection product.setDiscount was never called,
                                                // so only the general discount has to be rolled
                                                // back.
                                                Toast.makeText(mContext, mContext.getString(R.string.order_discount_input_error), Toast.LENGTH_LONG).show();

                                                // Rollback valoare Discount general
                                                CreateGeneralDiscountTask.execute(product, oldGeneralDiscount);
                                            }
                                        }
                                    }
                                });

                                keyboard.show();
                            }
                        }
                    }
                }
            });
        } else {
            // Clearing the listener keeps a recycled row from keeping a discount click handler
            // from an earlier bind.
            holder.discountCell.setOnClickListener(null);
        }
    }
}
