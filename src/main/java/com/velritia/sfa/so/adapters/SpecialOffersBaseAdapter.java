/*
 * Keeps the offer list in memory and rebuilds it with EngineSO.getSpecialOffer whenever a filter
 * changes or refreshList is called. The filters and the blocked-division filter are joined into
 * one SQL condition. The offers are then selected by that condition, the customer's partner,
 * address and location, and the order's payment type and due days. Each row is recoloured on every
 * bind from presenter.offerApplied, and a save or cancel in DialogSO redraws the list so the
 * colours follow.
 */
package com.velritia.sfa.so.adapters;

import android.database.DatabaseUtils;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.SpecialOffers.DialogSO;
import com.velritia.sfa.SpecialOffers.EngineSO;
import com.velritia.sfa.db.CustomerDetails;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.models.order.OrderPresenter;
import com.velritia.sfa.sync.datasets.SpecialOffer;

import java.util.ArrayList;
import java.util.List;

/**
 * The special offers available to the order's customer, filtered by offer name, offer code and
 * product name; offers already applied to the order are highlighted. A tap opens the offer in
 * DialogSO.
 */
public class SpecialOffersBaseAdapter extends BaseAdapter {

	/**
	 * SQL condition on the offer's items (alias i) that leaves out blocked divisions; empty for
	 * none.
	 */
	public String mBlockedDivisionItemFilter = "";

	private final OrderPresenter presenter;
	private final LayoutInflater mInflater;
	/**
	 * Starts empty, so getCount is 0 until the first refreshList.
	 */
	private List<SpecialOffer> offers = new ArrayList<SpecialOffer>();

	/**
	 * Filters are null until set, and a null filter adds no condition.
	 */
	private String offerName;
	private String codeFilter;
	private String productofferNameFilter;
	/**
	 * Seeded from the order in the constructor and replaced by each refreshList call; the filter
	 * setters reuse the last values.
	 */
	private int orderPaymentId;
	private int dueDays;

	public SpecialOffersBaseAdapter(OrderPresenter presenter) {
		this.presenter = presenter;
		this.mInflater = LayoutInflater.from(presenter.getContext());
		this.orderPaymentId = presenter.getModel().getOrder().getOrderPaymentId();
		this.dueDays = presenter.getModel().getOrder().getDueDays();
	}

	public void setOfferName(String offerName) {
		this.offerName = offerName;
		// Each setter queries the database at once, so setting three filters runs three queries.
		refreshList(orderPaymentId, dueDays);
	}

	public void setCodeFilter(String codeFilter) {
		this.codeFilter = codeFilter;
		refreshList(orderPaymentId, dueDays);
	}

	public void setProductofferNameFilter(String productofferNameFilter) {
		this.productofferNameFilter = productofferNameFilter;
		refreshList(orderPaymentId, dueDays);
	}

	/**
	 * Reloads the offers for the order's payment type and due days.
	 */
	public void refreshList(int orderPaymentId, int dueDays) {
		this.orderPaymentId = orderPaymentId;
		this.dueDays = dueDays;

		// Example: offerName "ab" and codeFilter "7" give so.SpOfferName like '%ab%' and
		// so.SpOfferCode like '%7%'. With no filters, an empty condition string is passed.
		// sqlEscapeString wraps the pattern in quotes and doubles any quote inside it, so the
		// input stays within the literal.
		List<String> where = new ArrayList<String>();
		if (offerName != null)
			where.add("so.SpOfferName like " + DatabaseUtils.sqlEscapeString("%" + offerName + "%"));
		if (codeFilter != null)
			where.add("so.SpOfferCode like " + DatabaseUtils.sqlEscapeString("%" + codeFilter + "%"));
		if (productofferNameFilter != null)
			where.add("I.Name like " + DatabaseUtils.sqlEscapeString("%" + productofferNameFilter + "%"));
		// Added unchanged, so it must already be a complete SQL condition.
		if (mBlockedDivisionItemFilter != null && mBlockedDivisionItemFilter.length() > 0)
			where.add(mBlockedDivisionItemFilter);

		CustomerDetails customer = presenter.getModel().getCustomerDetails();
		offers = EngineSO.getSpecialOffer(customer.getPartnerId(), customer.getPartnerAddressId(),
				customer.getLocationId(), android.text.TextUtils.join(" and ", where), orderPaymentId, dueDays);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return offers.size();
	}

	@Override
	public Object getItem(int position) {
		return offers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The offer id, so a row's id stays tied to its offer when a filter shortens or reorders
		// the list.
		return offers.get(position).getSpecialOfferId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);

		final SpecialOffer so = offers.get(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(so.getSpOfferCode() + " - " + so.getSpOfferName());
		((TextView) view.findViewById(android.R.id.text2)).setText(EngineSO.getOfferType(so.getSpecialOfferTypeId()));
		// Set in both branches because rows are reused; without the transparent reset, a recycled
		// row would keep another offer's highlight.
		if (presenter.offerApplied(so))
			view.setBackgroundColor(ContextCompat.getColor(presenter.getContext(), R.color.so_condition_valid));
		else
			view.setBackgroundColor(Color.TRANSPARENT);

		// A new listener on each bind captures the offer now shown in this row.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOffer(so);
			}
		});
		return view;
	}

	private void showOffer(final SpecialOffer so) {
		CustomerDetails customer = presenter.getModel().getCustomerDetails();
		DialogSO dialog = DialogSO.newInstance(presenter, so, new DialogSO.GetOnCompletionListener() {
			@Override
			public void OnSave(List<Item> items, List<Item> deletedItems, double multiplyFactor,
					double valoricDiscount, double oldMultiplyFactor) {
				// The dialog's values go in the presenter's order, valoric discount before
				// multiply factor, together with the items presenter.getOfferItems returns for
				// this offer.
				presenter.notifyOnSpecialOfferSave(so, items, presenter.getOfferItems(so.getSpecialOfferId()),
						deletedItems, valoricDiscount, multiplyFactor, oldMultiplyFactor);
				notifyDataSetChanged();
			}

			@Override
			public void onCancel() {
				notifyDataSetChanged();
			}
		}, customer.getCustomerId(), customer.getLocationId(), mBlockedDivisionItemFilter);
		// The presenter's context must be an AppCompatActivity; the dialog is shown with its
		// support fragment manager under the tag "DialogSO".
		dialog.show(((AppCompatActivity) presenter.getContext()).getSupportFragmentManager(), "DialogSO");
	}
}
