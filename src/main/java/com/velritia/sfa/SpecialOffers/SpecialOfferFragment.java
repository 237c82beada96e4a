/*
 * Base for the fragments that each edit one special-offer type over a shared
 * SpecialOfferEditModel. setSpecialOfferEditModel must come first: it stores the model and
 * registers a listener that forwards the model's refresh to the subclass's notifyDataSetChanged.
 * Subclasses build their lists in onCreateView, reading groups through setGroups, and
 * onViewCreated then runs the validation workflow, whose refresh comes back to the subclass
 * adapters. readGroups maps each cursor row to one group with columns chosen by offer type, and
 * getItemContextOnAdd turns a product row into the ids the add workflow needs.
 */
package com.velritia.sfa.SpecialOffers;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.SOGroup;

import java.util.List;

public abstract class SpecialOfferFragment extends Fragment implements GroupReaderListener {
    protected SpecialOfferEditModel model;

    /**
     * Held by the model once setSpecialOfferEditModel runs; it calls back into whichever subclass
     * this fragment is.
     */
    SpecialOfferEditModel.SOGroupsDataSetChangedListener soGroupsDataSetChangedListener = new SpecialOfferEditModel.SOGroupsDataSetChangedListener() {
        @Override
        public void notifyDataSetChanged() {
            SpecialOfferFragment.this.notifyDataSetChanged();
        }
    };

    public abstract void notifyDataSetChanged();


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after the subclass's onCreateView has built its adapters, so the refresh that
        // follows validation has lists to update.
        model.runValidateWorkflow();
    }

    /**
     * general method to set the parameters of specialOfferEditModel
     *
     * @param specialOfferEditModel
     */
    public void setSpecialOfferEditModel(SpecialOfferEditModel specialOfferEditModel) {
        model = specialOfferEditModel;
        // Replaces any listener the model already held, so the last fragment given the model
        // receives its refreshes.
        model.onSOGroupsDataSetChangedListener(soGroupsDataSetChangedListener);
    }

    protected void setGroups(TCursor c) {
        // readGroups appends to the model's list without clearing it, so a second call adds every
        // group again.
        readGroups(c, model.getSoGroups(), model.getSpecialOffer().getSpecialOfferTypeId(), this);

        // Applies the current multiply factor to every group in the list, including any that were
        // there before.
        for (SOGroup soGroup : model.getSoGroups()) {
            soGroup.setMultiplyFactor(model.getMultiplyFactor());
        }
    }

    /**
     * Poate fi suprascris in cazul in care in cursorul de grupuri sunt informatii aditionale pentru fiecare grup.
     *
     * @param sGroup
     * @param c
     */
    @Override
    public void readGroupAditionalInfo(SOGroup sGroup, TCursor c) {

    }

    public static void readGroups(TCursor c, List<SOGroup> soGroups, Integer specialOfferType,
                                  GroupReaderListener listener) {
        // A null cursor or a cursor with no rows leaves the list untouched.
        if (c != null && c.moveToFirst()) {
            do {
                SOGroup sGroup = new SOGroup();
                // Unboxes specialOfferType, so a null type throws; a type other than 1, 2, 3, 4 or
                // 14 gives a group with only the shared fields set below.
                switch (specialOfferType) {
                    case 1: {
                        sGroup.setCode(c.getString("SOConditionId"));
                        sGroup.setDiscount(c.getDouble("OfferPercent"));
                        sGroup.setValoricDiscount(c.getDouble("OfferValue"));
                        sGroup.setFromValue(c.getDouble("MinValue"));
                        sGroup.setToValue(c.getDouble("MaxValue"));
                        break;
                    }
                    case 4: {
                        // _id serves both as the code and, through getIntNull, as the group
                        // condition id.
                        sGroup.setCode(c.getString("_id"));
                        sGroup.setName(c.getString("SODGroupName"));
                        sGroup.setFromValue(c.getDouble("MinShareValue"));
                        sGroup.setToValue(c.getDouble("MaxShareValue"));
                        sGroup.setDiscount(c.getDouble("OfferPercent"));
                        sGroup.setPacketCombinedLimitedGroup(c.getBoolean("IsPacketCombinedLimitedGroup"));
                        sGroup.setSodGroupConditionId(c.getIntNull("_id"));
                        break;
                    }
                    case 3: {
                        sGroup.setCode(c.getString("_id"));
                        sGroup.setName(c.getString("SODGroupName"));
                        sGroup.setFromQtty(c.getDouble("MinShareQtty"));
                        sGroup.setToQtty(c.getDouble("MaxShareQtty"));
                        sGroup.setDiscount(c.getDouble("OfferPercent"));
                        sGroup.setSodGroupConditionId(c.getIntNull("_id"));
                        sGroup.setAutoAdd(c.getIntWithStringEmptyCheck("AutoAdd") == 1);
                        break;
                    }

                    case 2: {
                        sGroup.setCode(c.getString("Code"));
                        // For this type, _id holds the name and Code holds the code.
                        sGroup.setName(c.getString("_id"));
                        sGroup.setFromQtty(c.getDouble("MinQtty"));
                        sGroup.setToQtty(c.getDouble("MaxQtty"));
                        sGroup.setSpecialOfferDetailId(c.getIntNull("SpecialOfferDetailId"));
                        sGroup.setItemId(c.getIntNull("ItemId"));
                        sGroup.setMeasuringUnitId(c.getIntNull("MeasuringUnitId"));
                        break;
                    }

                    case 14: {
                        sGroup.setCode(c.getString("_id"));
                        sGroup.setFromQtty(c.getDouble("MinQtty"));
                        sGroup.setToQtty(c.getDouble("MaxQtty"));
                        sGroup.setDiscount(c.getDouble("OfferPercent"));
                        sGroup.setSOConditionId(c.getIntNull("SOConditionId"));
                        break;
                    }
                }
                // Read for every offer type, after the type-specific columns.
                sGroup.setSpecialOfferId(c.getIntNull("SpecialOfferId"));
                sGroup.setDefaultMeasuringUnitId(c.getIntNull("DefaultMeasuringUnitId"));
                sGroup.setSOEvaluateMode(c.getString("SOEvaluateMode"));
                sGroup.setSpecialOfferTypeId(specialOfferType);
                if (listener != null) {
                    // The subclass hook sees each group before it is added, so it can read extra
                    // columns from the same row.
                    listener.readGroupAditionalInfo(sGroup, c);
                }
                soGroups.add(sGroup);
            } while (c.moveToNext());
        }
    }


    public ItemContextOnAdd getItemContextOnAdd(Cursor cursor) {
        ItemContextOnAdd ctx = new ItemContextOnAdd();
        // Reads three ids by column name from the clicked row; qtty starts at 0, and the other
        // fields stay null for a subclass or the workflow to set.
        ctx.itemId = cursor.getInt(cursor.getColumnIndex("ItemId"));
        ctx.measuringUnitId = cursor.getInt(cursor.getColumnIndex("MeasuringUnitId"));
        ctx.specialOfferDetailId = cursor.getInt(cursor.getColumnIndex("SpecialOfferDetailId"));
        ctx.qtty = 0d;
        return ctx;
    }

    public abstract String checkIfGroupsAreValidated();

    public abstract TCursor getAllItemsCursor();

    /**
     * Carries the clicked product's ids, quantity and discount from a fragment into the add-item
     * context of SpecialOfferContext; any field left unset is null.
     */
    public static class ItemContextOnAdd {

        public Integer soConditionId;
        public Integer itemId;
        public Integer measuringUnitId;
        public Integer soConditionValueId;
        public Integer specialOfferDetailId;
        public Integer soDConditionValueId;
        public Integer soDGroupConditionId;
        public Double qtty;
        public Double discount;
    }

    public boolean isExplicit() {
        return false;
    }

    public boolean canBeMultyplied() {
        // The default follows the offer's multiply flag; the value-offer fragment overrides it to
        // false.
        return model.getSpecialOffer().isMultiply();
    }
}
