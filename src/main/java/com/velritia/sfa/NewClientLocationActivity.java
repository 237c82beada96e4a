/*
 * Shows a form screen for a new client location. It inflates a fixed layout and hides the view
 * with android.R.id.title. It then fills the label of every row in the general, address and
 * contact sections from string resources, and adds a Save button to the title bar. The root of the
 * form is looked up once in onViewCreated and kept in a field. Both label-filling methods search
 * that field, so it must be assigned before they run.
 */
package com.velritia.sfa;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NewClientLocationActivity extends TFragment {
    /**
     * Root of the form rows, set in onViewCreated and null until then, so neither init method may
     * run earlier.
     */
    LinearLayout mNewClientLocationView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself; passing true would make it add a view that already has a parent.
        return inflater.inflate(R.layout.new_client_location, container, false);
    }

    /**
     * Everything in onViewCreated runs through getView(), so it is done there, once the view has
     * been created; before that, getView() returns null and these lookups would fail.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires the layout to hold a view with android.R.id.title; without one, findViewById
        // returns null and this line throws a NullPointerException.
        getView().findViewById(android.R.id.title).setVisibility(View.GONE);
        mNewClientLocationView = (LinearLayout) getView().findViewById(R.id.newClientLocationLayout);
        setUpTitleBar(getString(R.string.new_location_title));
        initCustomerGeneralView();
        initCustomerLocationView();
    }

    /**
     * Every row is a LinearLayout whose label TextView shares the id R.id.name, so each label is
     * looked up inside its own row; searching the root for R.id.name would only ever find the
     * first row's label.
     */
    private void initCustomerGeneralView() {
        TextView generalTitleView = (TextView)mNewClientLocationView.findViewById(R.id.generalTitle);
        generalTitleView.setText(getString(R.string.general_details));

        LinearLayout clientItem = (LinearLayout)mNewClientLocationView.findViewById(R.id.client);
        TextView clientNameView = (TextView)clientItem.findViewById(R.id.name);
        clientNameView.setText(getString(R.string.client));

        LinearLayout locationItem = (LinearLayout)mNewClientLocationView.findViewById(R.id.location);
        TextView locationNameView = (TextView)locationItem.findViewById(R.id.name);
        locationNameView.setText(getString(R.string.location_name));
    }

    /**
     * Labels the address rows and also the whole contact section (fiscal code, telephone, fax,
     * email), using the same row-then-name lookup as initCustomerGeneralView.
     */
    private void initCustomerLocationView() {
        TextView addressTitleView = (TextView)mNewClientLocationView.findViewById(R.id.addressTitle);
        addressTitleView.setText(getString(R.string.address_title));

        LinearLayout streetItem = (LinearLayout)mNewClientLocationView.findViewById(R.id.street);
        TextView streetNameView = (TextView)streetItem.findViewById(R.id.name);
        streetNameView.setText(getString(R.string.street));

        LinearLayout numberItem = (LinearLayout)mNewClientLocationView.findViewById(R.id.number);
        TextView numberNameView = (TextView)numberItem.findViewById(R.id.name);
        numberNameView.setText(getString(R.string.number));

        LinearLayout blockItem = (LinearLayout)mNewClientLocationView.findViewById(R.id.block);
        TextView blockNameView = (TextView)blockItem.findViewById(R.id.name);
        blockNameView.setText(getString(R.string.block));

        LinearLayout blockSectionItem = (LinearLayout)mNewClientLocationView.findViewById(R.id.block_section);
        TextView blockSectionNameView = (TextView)blockSectionItem.findViewById(R.id.name);
        blockSectionNameView.setText(getString(R.string.block_section));

        LinearLayout floorItem = (LinearLayout)mNewClientLocationView.findViewById(R.id.floor);
        TextView floorNameView = (TextView)floorItem.findViewById(R.id.name);
        floorNameView.setText(getString(R.string.floor));

        LinearLayout apartamentItem = (LinearLayout)mNewClientLocationView.findViewById(R.id.apartament);
        TextView apartamentNameView = (TextView)apartamentItem.findViewById(R.id.name);
        apartamentNameView.setText(getString(R.string.apartament));

        LinearLayout cityItem = (LinearLayout)mNewClientLocationView.findViewById(R.id.city);
        TextView cityNameView = (TextView)cityItem.findViewById(R.id.name);
        cityNameView.setText(getString(R.string.city));

        // The contact section title is a plain TextView rather than a row, so it is found directly
        // by its own id.
        TextView contactTitleView = (TextView)mNewClientLocationView.findViewById(R.id.contactTitle);
        contactTitleView.setText(getString(R.string.contact_title));

        LinearLayout fiscalCodeItem = (LinearLayout)mNewClientLocationView.findViewById(R.id.fiscalCode);
        TextView fiscalCodeNameView = (TextView)fiscalCodeItem.findViewById(R.id.name);
        fiscalCodeNameView.setText(getString(R.string.fiscal_code));

        LinearLayout telephoneItem = (LinearLayout)mNewClientLocationView.findViewById(R.id.telephone);
        TextView telephoneNameView = (TextView)telephoneItem.findViewById(R.id.name);
        telephoneNameView.setText(getString(R.string.telephone));

        LinearLayout faxItem = (LinearLayout)mNewClientLocationView.findViewById(R.id.fax);
        TextView faxNameView = (TextView)faxItem.findViewById(R.id.name);
        faxNameView.setText(getString(R.string.fax));

        LinearLayout emailItem = (LinearLayout)mNewClientLocationView.findViewById(R.id.email);
        TextView emailNameView = (TextView)emailItem.findViewById(R.id.name);
        emailNameView.setText(getString(R.string.email));
    }

    /**
     * Writes the title into the R.id.titleTab bar and appends a Save button built in code to
     * R.id.rightActionGroup; each call adds one more button, so it is meant to run once per
     * created view.
     */
    private void setUpTitleBar(String title) {
        RelativeLayout titleBar = (RelativeLayout) getView().findViewById(R.id.titleTab);
        TextView tvTitle = (TextView) titleBar.findViewById(R.id.title);
        tvTitle.setText(title);

        Button btnSave = new Button(getView().getContext());
        // The save icon is placed as the left compound drawable, drawn at its intrinsic size ahead
        // of the button text.
        btnSave.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.icon_save), null, null, null);
        btnSave.setText(getResources().getString(R.string.title_bar_button_save));
        btnSave.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing Save calls finish() inherited through TFragment, without reading any of
                // the form's fields.
                finish();
            }
        });

        LinearLayout buttonsContainer = (LinearLayout) getView().findViewById(R.id.rightActionGroup);
        buttonsContainer.addView(btnSave);
    }
}
