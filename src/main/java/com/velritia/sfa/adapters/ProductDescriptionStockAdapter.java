/*
 * Fills rows with online stock details (site, stock administration, order number, quantity, lot
 * number and BBD) for an ArrayAdapter whose items are added by its caller. getView reuses a
 * recycled row when one is given, and otherwise inflates the stock item layout.
 */
package com.velritia.sfa.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.models.item.OnlineAvailableStockDetail;

public class ProductDescriptionStockAdapter extends ArrayAdapter<OnlineAvailableStockDetail> {

    public ProductDescriptionStockAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;

        // A recycled view already has the layout, so it is inflated only when none is given.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.product_description_stock_item, parent, false);
        } else {
            view = convertView;
        }

        OnlineAvailableStockDetail stockDetail = getItem(position);

        TextView siteTV = (TextView) view.findViewById(R.id.site);
        siteTV.setText(stockDetail.getSite());

        TextView stockAdminTV = (TextView) view.findViewById(R.id.stockAdministration);
        stockAdminTV.setText(stockDetail.getStockAdministration());


        TextView orderNoTV = (TextView) view.findViewById(R.id.orderNo);
        // Order number and quantity go through String.valueOf. Lot number and BBD are checked for
        // null first, and an empty string is shown when they are absent.
        orderNoTV.setText(String.valueOf(stockDetail.getOrderNo()));


        TextView qttyTV = (TextView) view.findViewById(R.id.qtty);
        qttyTV.setText(String.valueOf(stockDetail.getQtty()));


        TextView lotNumberTV = (TextView) view.findViewById(R.id.lotNumber);
        lotNumberTV.setText(stockDetail.getLotNumber() == null ? "" : stockDetail.getLotNumber());


        TextView bbdTV = (TextView) view.findViewById(R.id.bbd);
        // BBD is formatted with the shared display date format when present.
        bbdTV.setText(stockDetail.getBBD() == null ? "" : Utils.DATEFORMAT.format(stockDetail.getBBD()));

        return view;
    }
}
