/*
 * Shows a type-4 offer whose groups each need a value share between a minimum and a maximum. The
 * group list is bound to the offer cursor after its rows are read into the shared edit model's
 * groups. Picking a group loads that group's products into the second list, and picking a product
 * runs the model's add workflow with the chosen group's position. Validation walks the model's
 * groups, scrolls to the first failing one and builds one message line per failing group.
 */
package com.velritia.sfa.SpecialOffers;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velritia.sfa.P;
import com.velritia.sfa.R;
import com.velritia.sfa.adapters.AlternatingRows;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.SOGroup;
import com.velritia.sfa.so.adapters.ValoricGroupOffersAdapter;

public class OfertaValoricaPeGrupeDeProduseFragment extends SpecialOfferFragment {

    private ListView soGrup;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.os_command_offer_group_products, container, false);

        setContent(root);

        return root;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


    }

    /**
     * Set in setContent and used by notifyDataSetChanged and the group click; it is null before
     * the view is built, which notifyDataSetChanged checks.
     */
    ValoricGroupOffersAdapter mValueGroupAdapter;

    private void setContent(final View root) {

        soGrup = (ListView) root.findViewById(R.id.groupSOD);
        // Final so the group click listener can swap its adapter; the list has no adapter until a
        // group is picked.
        final ListView groupItems = (ListView) root.findViewById(R.id.itemsSOD);

        TCursor mainCursor = EngineSO
                .getOffersCursor(model.getSpecialOffer().getSpecialOfferTypeId(), model.getSpecialOffer().getSpecialOfferId());
        setGroups(mainCursor);

        mValueGroupAdapter = new ValoricGroupOffersAdapter(root.getContext(),
                R.layout.os_command_valoric_group_list_item_row, mainCursor.getCursor(),
                EngineSO.getCursorHeaderColumns(4), new int[]{R.id.code_VGO,
                R.id.name_VGO, R.id.minVal_VGO, R.id.maxVal_VGO}, false, model);
        soGrup.setAdapter(mValueGroupAdapter);

        // Because inflate was given a parent, it returns MainGroupHeaderHolder itself, which must
        // be a LinearLayout for this cast.
        LinearLayout headerMain = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.os_command_valoric_group_list_item_row,
                (ViewGroup) root.findViewById(R.id.MainGroupHeaderHolder));

        headerMain.setBackgroundColor(Color.parseColor("#407BA4"));

        LinearLayout headerSubgroup = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.os_group_list_item_row_subgroup_header,
                (ViewGroup) root.findViewById(R.id.subGroupHeaderHolder));
        headerSubgroup.setBackgroundColor(Color.parseColor("#407BA4"));


        // Each group click replaces the product adapter and its click listener, so the products
        // shown always belong to the last group picked, and mainPosition, this list's row, becomes
        // the group position for the add workflow.
        soGrup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int mainPosition, long id) {
                P.ls(" item clicked");

                int[] to = {R.id.code_sub_GOO, R.id.product_sub_GOO, R.id.um_sub_GOO};
                String[] from = {"_id", "Name", "Um"};
                // The adapter's item at the clicked row must be an Integer for this cast; it is
                // passed where getAllItemsCursor passes -1.
                Cursor mCursor = EngineSO
                        .getItemsOffersCursor(4,
                                model.getSpecialOffer().getSpecialOfferId(),
                                (Integer) mValueGroupAdapter.getItem(mainPosition)).getCursor();

                ListAdapter adapter = new AlternatingRows(root.getContext(),
                        R.layout.os_group_list_item_row_subgroup_header, mCursor, from, to);
                groupItems.setAdapter(adapter);
                groupItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        model.runAddItemWorkflow(getItemContextOnAdd((Cursor) parent.getItemAtPosition(position)), mainPosition);
                    }
                });
            }
        });

    }


    @Override
    public TCursor getAllItemsCursor() {
        // -1 takes the place of the group id used by the group click query.
        return EngineSO.getItemsOffersCursor(4,
                model.getSpecialOffer().getSpecialOfferId(), -1);

    }

    @Override
    public String checkIfGroupsAreValidated() {
        StringBuffer result = new StringBuffer();
        // Only the first failing group scrolls the list, so the user lands on the earliest
        // problem.
        boolean highlightPosition = true;
        for (SOGroup gr : model.soGroups) {
            if (!gr.isValidated()) {
                if (highlightPosition) {
                    // indexOf finds the group's row in the model list; the idx >= 0 check skips
                    // scrolling when it is not found.
                    int idx = model.getSoGroups().indexOf(gr);
                    if (idx >= 0) {
                        soGrup.setSelection(idx);
                    }
                    highlightPosition = false;
                }

                double val = ValidatorSO.getItemsValue(gr, model.getSODetails(), null, null);
                // Equal bounds mean an exact target, so the message gives the shortfall: with both
                // bounds at 500 and a value of 320 it asks to add 180.00. Otherwise it states the
                // allowed range. Each line ends in a newline, and an empty result means every
                // group passed.
                if (gr.getFromValue() == gr.getToValue()) {
                    result.append(String.format("grupul [%s] are valoarea %.2f si trebuie sa aiba valoarea %.2f. Adaugati %.2f\n",
                            gr.getCode(), val, gr.getFromValue(), gr.getFromValue() - val));
                } else {
                    result.append(String.format("grupul [%s] are valoarea %.2f si trebuie sa se incadreze intre %.2f si %.2f\n",
                            gr.getCode(), val, gr.getFromValue(), gr.getToValue()));
                }
            }
        }
        return result.toString();
    }

    @Override
    public void notifyDataSetChanged() {
        if (mValueGroupAdapter != null) {
            mValueGroupAdapter.notifyDataSetChanged();
        }
    }

}
