/*
 * Shows a type-1 value offer as two lists: the value tiers read from the offer cursor, and the
 * products the offer applies to. setContent first fills the shared edit model's groups from the
 * offer cursor, then binds that same cursor to the tier adapter. A product click builds an add
 * context and hands it to the model's add workflow. The base class later runs validation, whose
 * refresh reaches notifyDataSetChanged here. Validation passes when at least one group is marked
 * validated.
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
import android.widget.ListView;

import com.velritia.sfa.R;
import com.velritia.sfa.adapters.AlternatingRows;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.SOGroup;
import com.velritia.sfa.so.adapters.ValoricOffersAdapter;

public class OfertaValoricaFragment extends SpecialOfferFragment {

    private ListView soGrup;
    ValoricOffersAdapter valoricOffersAdapter = null;
    /**
     * Chooses the product query and its columns: true asks for -1 and three columns, false asks
     * for 0 and five columns with discount and quantity, and also makes getItemContextOnAdd read
     * offer values.
     */
    boolean baseProducts = true;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.os_command_offer_group_products, container, false);

        setContent(root);


        return root;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


    }

    private void setContent(final View root) {


        soGrup = (ListView) root.findViewById(R.id.groupSOD);
        ListView groupItems = (ListView) root.findViewById(R.id.itemsSOD);
        TCursor mainCursor = EngineSO
                .getOffersCursor(model.getSpecialOffer().getSpecialOfferTypeId(), model.getSpecialOffer().getSpecialOfferId());
        // Adds one group per cursor row, in row order, to the model's list; the same cursor then
        // feeds the tier adapter.
        setGroups(mainCursor);
        valoricOffersAdapter = new ValoricOffersAdapter(root.getContext(),
                R.layout.os_command_valoric_list_item_row, mainCursor.getCursor(),
                EngineSO.getCursorHeaderColumns(1), new int[]{R.id.from_value_VO,
                R.id.to_value_VO, R.id.discount_percentage_VO, R.id.discount_VO, R.id.is_multiply_VO}, model);

        soGrup.setAdapter(valoricOffersAdapter);


        // With a non-null parent, inflate attaches the row to MainGroupHeaderHolder and returns
        // the holder itself, so the color and the lookup below act on the holder.
        View listHeaderView = getActivity().getLayoutInflater().inflate(R.layout.os_command_valoric_list_item_row,
                (ViewGroup) root.findViewById(R.id.MainGroupHeaderHolder));

        listHeaderView.setBackgroundColor(Color.parseColor("#407BA4"));

        // INVISIBLE rather than GONE keeps the column's width, so the header cells stay aligned
        // with the row cells beneath.
        listHeaderView.findViewById(R.id.is_multiply_VO).setVisibility(View.INVISIBLE);

        // Here too the returned view is subGroupHeaderHolder, so that holder must be a
        // LinearLayout for the cast to hold.
        LinearLayout headerSubgroup = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.os_big_valoric_list_from_list_item_row,
                (ViewGroup) root.findViewById(R.id.subGroupHeaderHolder));
        headerSubgroup.setBackgroundColor(Color.parseColor("#407BA4"));


        // Three view ids for base products; the extra two show discount and quantity.
        int[] to;
        if (baseProducts)
            to = new int[]{R.id.code_sub_VO, R.id.product_sub_VO, R.id.um_sub_VO};
        else
            to = new int[]{R.id.code_sub_VO, R.id.product_sub_VO, R.id.um_sub_VO, R.id.discount_sub_VO, R.id.qtty_sub_VO};

        Cursor mCursor = EngineSO
                .getItemsOffersCursor(1,
                        model.getSpecialOffer().getSpecialOfferId(), baseProducts ? -1 : 0).getCursor();

        String[] from = EngineSO.getCursorBodyColumns(1, baseProducts);
        AlternatingRows adapter = new AlternatingRows(root.getContext(),
                R.layout.os_big_valoric_list_from_list_item_row, mCursor, from, to);

        groupItems.setAdapter(adapter);
        groupItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // INDEX_OF_SPECIAL_OFFER_CONDITION is -1, so items added from this list carry that
                // marker in place of a tier row position.
                model.runAddItemWorkflow(getItemContextOnAdd((Cursor) parent.getItemAtPosition(position)), model.INDEX_OF_SPECIAL_OFFER_CONDITION);
            }
        });
    }

    @Override
    public TCursor getAllItemsCursor() {
        // Both branches ask for type-1 items with -1, the same argument the product list uses when
        // baseProducts is true.
        return baseProducts ? EngineSO
                .getItemsOffersCursor(1,
                        model.getSpecialOffer().getSpecialOfferId(), -1) :
                EngineSO
                        .getItemsOffersCursor(1,
                                model.getSpecialOffer().getSpecialOfferId(), -1);
    }

    @Override
    public String checkIfGroupsAreValidated() {
        StringBuffer result = new StringBuffer();
        boolean isValid = false;
        for (SOGroup gr : model.getSoGroups()) {
            if (gr.isValidated()) {
                isValid = true;
                break;
            }
        }
        if (!isValid) {
            result.append("oferta trebuie configurata corect!");
        }

        return result.toString();
    }

    @Override
    public void notifyDataSetChanged() {
        if (valoricOffersAdapter != null) {
            valoricOffersAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean canBeMultyplied() {
        return false;
    }

    @Override
    public ItemContextOnAdd getItemContextOnAdd(Cursor cursor) {
        // The base fills the item, unit and detail ids with qtty 0 and discount null; only when
        // baseProducts is false are offer percent and quantity read, and any failure reading them
        // keeps the base values.
        ItemContextOnAdd ctx = super.getItemContextOnAdd(cursor);
        if(!baseProducts){
            try{
                ctx.discount = cursor.getDouble(cursor.getColumnIndex("OfferPercent"));
                ctx.qtty = cursor.getDouble(cursor.getColumnIndex("OfferQtty"));
            }catch(Exception ex){
                // missing offer columns leave the defaults in place
            }
        }
        return ctx;
    }
}
