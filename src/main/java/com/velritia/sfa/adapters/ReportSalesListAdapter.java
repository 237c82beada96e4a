/*
 * Array adapter that fills one report row per ReportSalesDataSet, reusing recycled views and
 * formatting the value with the app's shared two-decimal format.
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
import com.velritia.sfa.reports.ReportSalesDataSet;

import java.util.ArrayList;

/**
 * Rows of the server sales report: document number and date, customer and location, value.
 */
public class ReportSalesListAdapter extends ArrayAdapter<ReportSalesDataSet> {

	private final LayoutInflater mInflater;

	public ReportSalesListAdapter(Context context, ArrayList<ReportSalesDataSet> rows, int mode) {
		super(context, R.layout.report_sales_list_item, rows);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Only a null view is inflated, with attachToRoot false because the list adds the row
		// itself; a recycled row is refilled in full.
		if (view == null)
			view = mInflater.inflate(R.layout.report_sales_list_item, parent, false);

		// Each field is looked up by id on every call and set, so nothing from the row the view
		// showed earlier survives.
		ReportSalesDataSet row = getItem(position);
		((TextView) view.findViewById(R.id.report_sales_document_no)).setText(row.getDocumentNo());
		((TextView) view.findViewById(R.id.report_sales_document_date)).setText(row.getDocumentDate());
		((TextView) view.findViewById(R.id.report_sales_customer)).setText(row.getCustomerName());
		((TextView) view.findViewById(R.id.report_sales_location)).setText(row.getLocationName());
		((TextView) view.findViewById(R.id.report_sales_value)).setText(Utils.TWODFORMAT.format(row.getValue()));
		return view;
	}
}
