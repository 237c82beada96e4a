/*
 * Backs a customer list view. It keeps the full customer list plus a filtered copy, and every
 * adapter query reads the filtered copy; filter() rebuilds that copy and refreshes the view. Each
 * row shows the name and location with the matched query text coloured, a status icon, a category,
 * and a credit summary. The summary is read from CreditInfoManager, or requested from it on a
 * cache miss, with the row position recorded in the caller's lvCCKeys map. A per-row delete button
 * opens a confirmation dialog that removes the location, and possibly the customer, from the
 * database, then reloads the list and clears the filter.
 */
package com.velritia.sfa.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.db.Customer;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.tasks.cc.CCHolder;
import com.velritia.sfa.tasks.cc.CreditInfoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Class used as Adapter for displaying customers on Clients list activity
 */
public class ClientsListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Customer> mCustomers;
    /**
     * Rows actually shown: getCount, getItem and getView all index into this list, never into
     * mCustomers.
     */
    private List<Customer> mFilteredCustomers;
    /**
     * Lowercased active query, or null when no filter applies; getView checks for null to decide
     * whether to highlight at all.
     */
    private String mFilter;
    /**
     * Caller's map from credit key (customer id followed by location id) to the row position that
     * last requested credit info for that key; getView writes to it on a cache miss.
     */
    private HashMap<String, Integer> lvCCKeys;
    int two;

    /**
     * Class constructor
     *
     * @param context   - Context for this adapter
     * @param customers - Initial list of costumers that should be displayed
     */
    public ClientsListAdapter(Context context, List<Customer> customers, HashMap<String, Integer> lvCCKeys) {
        mContext = context;
        mCustomers = customers;
        mFilteredCustomers = new ArrayList<>();
        this.lvCCKeys = lvCCKeys;
        // Fills mFilteredCustomers with every customer and notifies, so the adapter has rows
        // before any query is typed.
        filter(null);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the filtered list, so a row's id changes whenever the filter
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Only a freshly inflated row builds a ViewHolder; a recycled row reuses the views cached
        // in its tag.
        if (convertView == null) {

            LayoutInflater li = LayoutInflater.from(mContext);
            convertView = (LinearLayout) li.inflate(R.layout.clients_list_item, parent,
                    false);

            holder = new ViewHolder();
            holder.customerName = (TextView) convertView.findViewById(R.id.customerName);

            holder.rowIcon = (ImageView) convertView.findViewById(R.id.rowIcon);

            holder.customerLocation = (TextView) convertView.findViewById(R.id.customerLocation);
            holder.customerCategory = (TextView) convertView.findViewById(R.id.customerCategory);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // position indexes the filtered list, which is the list getCount reports.
        Customer customer = mFilteredCustomers.get(position);

        String customerName = customer.getCustomerName();
        if (mFilter != null) {
            // Matching runs on a lowercased copy, but substring cuts the original name at the same
            // indices, so the shown text keeps its case. For the name "Alfa Market" and the filter
            // "mark", start is 5 and end is 9, which gives "Alfa " + coloured "Mark" + "et".
            int start = customerName.toLowerCase(Locale.getDefault()).indexOf(mFilter);
            int end = start + mFilter.length();
            if (start != -1) {
                String spannableTitle = customerName.substring(0, start) + "<font color='#468d25'>"
                        + customerName.substring(start, end) + "</font>" + customerName.substring(end);

                Log.i("SFA", spannableTitle);

                // SPANNABLE keeps the colour spans produced by Html.fromHtml.
                holder.customerName.setText(
                        Html.fromHtml(spannableTitle),
                        TextView.BufferType.SPANNABLE);
            } else {
                // A name that does not match is still set explicitly, because the filter may have
                // matched only the location, and a recycled row may still hold highlighted text
                // from another customer.
                holder.customerName.setText(customerName);
            }
        } else {
            holder.customerName.setText(customerName);
        }

        // The icon depends on both status fields. Deleted/Deleted shows a star and Posted/Posted a
        // checkmark. A Rejected status, or Posted with a Rejected customer status, shows a delete
        // icon. Any other combination hides the icon.
        if (TextUtils.equals("Deleted", customer.getStatus()) && TextUtils.equals("Deleted", customer.getCustomerStatus())) {
            holder.rowIcon.setVisibility(View.VISIBLE);
            holder.rowIcon.setImageResource(R.drawable.btn_star_big_on);
        } else if (TextUtils.equals("Posted", customer.getStatus()) && TextUtils.equals("Posted", customer.getCustomerStatus())) {
            holder.rowIcon.setVisibility(View.VISIBLE);
            holder.rowIcon.setImageResource(R.drawable.ic_checkmark);
        } else if ("Rejected".equals(customer.getStatus()) || ("Posted".equals(customer.getStatus())
                && "Rejected".equals(customer.getCustomerStatus()))) {
            holder.rowIcon.setVisibility(View.VISIBLE);
            holder.rowIcon.setImageResource(R.drawable.ic_delete);
        } else {
            // INVISIBLE, rather than GONE, keeps the icon's space in the row layout.
            holder.rowIcon.setVisibility(View.INVISIBLE);
        }

        String locationName = customer.getLocationName();
        if (mFilter != null) {
            // The location gets the same highlighting as the name, since a customer passes the
            // filter when either field contains the query.
            int start = locationName.toLowerCase(Locale.getDefault()).indexOf(mFilter);
            int end = start + mFilter.length();
            if (start != -1) {
                String spannableTitle = locationName.substring(0, start) + "<font color='#46ad25'>"
                        + locationName.substring(start, end) + "</font>" + locationName.substring(end);
                holder.customerLocation.setText(
                        Html.fromHtml(spannableTitle),
                        TextView.BufferType.SPANNABLE);
            } else {
                holder.customerLocation.setText(locationName);
            }
        } else {
            holder.customerLocation.setText(locationName);
        }

        holder.customerCategory.setText(customer.getCustomerCategory());

        // Even positions get opaque white and odd ones a faint translucent blue (alpha 10 of 255),
        // striping rows by their position in the filtered list.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(Color.argb(255, 255, 255, 255));
        } else {
            convertView.setBackgroundColor(Color.argb(10, 50, 50, 255));
        }

        // The delete button, the total and the blocked button are not cached in ViewHolder, so
        // they are looked up again on every bind.
        Button rowDelete = (Button) convertView.findViewById(R.id.delete);
        // The tag carries the customer to deleteReceiver, which reads it back from the clicked
        // button.
        rowDelete.setTag(customer);
        // Deletion is offered only for status None, status Rejected, or status Posted with a
        // Rejected customer status.
        if (TextUtils.equals("None", customer.getStatus())
                || ("Posted".equals(customer.getStatus()) && "Rejected".equals(customer.getCustomerStatus()))
                || TextUtils.equals("Rejected", customer.getStatus())) {
            rowDelete.setVisibility(View.VISIBLE);
        } else {
            rowDelete.setVisibility(View.INVISIBLE);
        }

        rowDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteReceiver(v);
            }
        });

        TextView totalSold = (TextView) convertView.findViewById(R.id.totalSold);
        Button blocked = (Button) convertView.findViewById(R.id.setBlocked);

        // The credit cache key is the customer id concatenated with the location id, so each
        // customer location has its own entry.
        String key = customer.getCustomerId() + customer.getLocationId();

        CCHolder res = CreditInfoManager.containsKey(key);

        // On a cache hit, the total debit and status are shown. On a miss, the row position is
        // stored under the key, a computation is started, and placeholder text is shown meanwhile.
        if (res != null) {
            totalSold.setText(Utils.TWODFORMAT.format(res.totalDebit));
            blocked.setText(res.status);
        } else {
            lvCCKeys.put(key, position);

            CreditInfoManager.startComputeCC(customer);

            totalSold.setText("");
            blocked.setText(R.string.CreditControl_Summary_Default);
        }

        blocked.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        return convertView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return mFilteredCustomers.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int position) {
        return mFilteredCustomers.get(position);
    }

    /**
     * Filter customers list based on provided query string.
     *
     * @param filter - Filter string
     */
    public void filter(String filter) {

        mFilteredCustomers.clear();

        // Null or whitespace-only input clears the filter and shows every customer. Otherwise a
        // customer is kept when its lowercased name or lowercased location contains the lowercased
        // query.
        if (filter != null && filter.trim().length() != 0) {
            // Stored lowercased so getView can compare it against lowercased text directly.
            mFilter = filter.toLowerCase(Locale.getDefault());
            for (Customer customer : mCustomers) {
                if (customer.getCustomerName().toLowerCase(Locale.getDefault()).indexOf(mFilter) != -1
                        || customer.getLocationName().toLowerCase(Locale.getDefault()).indexOf(mFilter) != -1) {
                    mFilteredCustomers.add(customer);
                }
            }
        } else {
            mFilter = null;
            for (Customer customer : mCustomers) {
                mFilteredCustomers.add(customer);
            }
        }
        // Notified on both branches, so the view always redraws after a filter call.
        notifyDataSetChanged();
    }

    /**
     * Set the list of customers that should be displayed in adapter
     *
     * @param customers - Updated customer list
     */
    public void setCustomers(List<Customer> customers) {
        // Replaces only the source list; the shown rows stay as they were until filter is called
        // again.
        mCustomers = customers;
        notifyDataSetChanged();
    }

    public void deleteReceiver(View vi) {

        final Button delete = (Button) vi;

        // The customer was stored on the button in getView.
        final Customer customer = (Customer) delete.getTag();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        Resources res = mContext.getResources();

        builder.setMessage(res.getString(R.string.prompt_remove_item_from_command))
                .setNegativeButton(res.getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(res.getString(R.string.yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // A location with saved documents is never deleted. Otherwise the
                                // location is deleted first, and the customer is deleted only when
                                // it has no locations left.
                                if (!DatabaseManager.locationHasDocuments(customer.getLocationId())) {
                                    DatabaseManager.deleteCustomerLocationById(customer.getLocationId());

                                    if (!DatabaseManager.customerHasLocation(customer.getCustomerId())) {
                                        DatabaseManager.deleteCustomerById(customer.getCustomerId());
                                    }

                                    // Reloads customers from the database, then passes an empty
                                    // string, which clears the filter, rebuilds the shown list and
                                    // refreshes the view.
                                    mCustomers = DatabaseManager.getCustomers();
                                    filter("");
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                    // Shows a separate non-cancelable notice instead of deleting
                                    // anything.
                                    builder.setMessage("Locatia nu poate fi stearsa deoarece are documente salvate!")
                                            .setCancelable(false)
                                            .setPositiveButton(mContext.getString(R.string.ok),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                                // The confirmation dialog is closed in both branches.
                                dialog.dismiss();
                            }
                        });

        AlertDialog popup = builder.create();
        popup.show();
    }

    /**
     * Caches the row views that getView fills on every bind; it is stored as the row's tag.
     */
    static class ViewHolder {

        TextView customerName;

        ImageView rowIcon;

        TextView customerLocation;

        TextView customerCategory;
    }
}
