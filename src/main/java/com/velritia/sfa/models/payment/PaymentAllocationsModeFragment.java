/*
 * Lets the user scope a payment's allocation list by location (current, agent or all), optionally
 * restrict it to their own invoices, and holds a print button that starts hidden.
 * PAYMENT_FILTERS_DEFAULT is a bitmask. Its location bits decide which buttons initFilters
 * enables, and which one onViewCreated clicks, tested in the order current, agent, all. Each
 * location click disables its own button, enables the other two, stores its view id as the model's
 * allocation type and asks the presenter to refresh. onCreateView must run before onViewCreated
 * because the simulated click uses the buttons it binds.
 */
package com.velritia.sfa.models.payment;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.velritia.sfa.R;
import com.velritia.sfa.db.FastParams;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.model.TModelFragment;
import com.velritia.sfa.printer.PrinterFactory;
import com.velritia.sfa.tasks.PaymentPrintHelper;
import com.velritia.sfa.tasks.PrintEvents;

public class PaymentAllocationsModeFragment extends TModelFragment<PaymentPresenter> {

    Button btnCurrentLocation, btnAgentLocations, btnAllLocations;
    CheckBox chkShowOnlyMine;
    Button btnPrintPayment;
    /**
     * Bit values for PAYMENT_FILTERS_DEFAULT. Only 4, 8 and 16 are tested in this class.
     */
    public static final int DEFAULTS_SHOW_ONLY_MINE_CHECKED = 1;
    public static final int DEFAULTS_SHOW_ONLY_MINE_LASTSELECTION = 2;
    public static final int DEFAULTS_CURRENT_LOCATION = 4;
    public static final int DEFAULTS_AGENT_LOCATIONS = 8;
    public static final int DEFAULTS_ALL_LOCATIONS = 16;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first set bit wins. For example, a mask of 24 (8 | 16) clicks only the agent button,
        // and a mask with none of 4, 8 or 16 clicks nothing. In view mode initFilters attaches no
        // listeners, so these clicks change nothing.
        if ((FastParams.getPAYMENT_FILTERS_DEFAULT() & DEFAULTS_CURRENT_LOCATION) == DEFAULTS_CURRENT_LOCATION) {

            btnCurrentLocation.performClick();
        } else if ((FastParams.getPAYMENT_FILTERS_DEFAULT() & DEFAULTS_AGENT_LOCATIONS) == DEFAULTS_AGENT_LOCATIONS) {
            btnAgentLocations.performClick();
        } else if ((FastParams.getPAYMENT_FILTERS_DEFAULT() & DEFAULTS_ALL_LOCATIONS) == DEFAULTS_ALL_LOCATIONS) {
            btnAllLocations.performClick();
        }
    }


    @SuppressWarnings("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.add_payment_allocation_mode_layout, container, false);
        btnCurrentLocation = (Button) root.findViewById(R.id.current_location);
        btnAgentLocations = (Button) root.findViewById(R.id.agent_locations);
        btnAllLocations = (Button) root.findViewById(R.id.all_locations);
        chkShowOnlyMine = (CheckBox) root.findViewById(R.id.chk_show_only_mine);
        btnPrintPayment = (Button) root.findViewById(R.id.print_button);
        initFilters(root);

        // In add mode the checkbox is set before its listener is attached, so showing the saved
        // flag does not refresh the list or write the preference.
        if (presenter.getModel().isAddMode()) {
            if (FastParams.getINVOICES_SHOW_FOR_ALL_AGENTS()) {
                chkShowOnlyMine.setChecked(presenter.getModel().getDocument().getAllocationFilterByOwn());
                chkShowOnlyMine.setVisibility(View.VISIBLE);
                chkShowOnlyMine.setOnCheckedChangeListener(chkShowOnlyMineListner);
            } else {
                // Without the show-for-all-agents setting the checkbox is hidden and has no
                // listener here.
                chkShowOnlyMine.setVisibility(View.GONE);
            }
        }
        // For an existing document the listener is removed before setChecked, so restoring the
        // stored flag causes no refresh or preference write, and is then reattached.
        if (!presenter.getModel().getDocument().isNew()) {
            chkShowOnlyMine.setOnCheckedChangeListener(null);
            chkShowOnlyMine.setChecked(presenter.getModel().getDocument().getAllocationFilterByOwn());
            chkShowOnlyMine.setOnCheckedChangeListener(chkShowOnlyMineListner);
        }
        btnPrintPayment.setOnClickListener(onPrintPaymentClick);
        // Hidden whatever the mode, although its click listener is still wired.
        btnPrintPayment.setVisibility(View.GONE);
        return root;

    }

    private void initFilters(View root) {
        // Filter buttons exist only outside view mode; in view mode the whole location filter row
        // is removed.
        if (!presenter.getModel().isViewMode()) {
            btnCurrentLocation.setOnClickListener(onCurrentLocationClick);
            // The enabled state follows the bitmask. With a mask of 4, only the current-location
            // button starts enabled, until a click switches the states.
            btnCurrentLocation.setEnabled((FastParams.getPAYMENT_FILTERS_DEFAULT() & DEFAULTS_CURRENT_LOCATION) == DEFAULTS_CURRENT_LOCATION);
            btnAgentLocations.setOnClickListener(onAgentLocationsClick);
            btnAgentLocations.setEnabled((FastParams.getPAYMENT_FILTERS_DEFAULT() & DEFAULTS_AGENT_LOCATIONS) == DEFAULTS_AGENT_LOCATIONS);
            btnAllLocations.setOnClickListener(onAllLocationsClick);
            btnAllLocations.setEnabled((FastParams.getPAYMENT_FILTERS_DEFAULT() & DEFAULTS_ALL_LOCATIONS) == DEFAULTS_ALL_LOCATIONS);
            root.findViewById(R.id.location_filter).setVisibility(View.VISIBLE);
        } else
            root.findViewById(R.id.location_filter).setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    View.OnClickListener onCurrentLocationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Disabling the chosen button prevents a repeat click and shows the active scope. Its
            // view id doubles as the stored allocation type.
            btnCurrentLocation.setEnabled(false);
            btnAgentLocations.setEnabled(true);
            btnAllLocations.setEnabled(true);
            presenter.getModel().setAllocationType(R.id.current_location);
            presenter.refreshList();

        }
    };
    View.OnClickListener onAgentLocationsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            btnCurrentLocation.setEnabled(true);
            btnAgentLocations.setEnabled(false);
            btnAllLocations.setEnabled(true);
            presenter.getModel().setAllocationType(R.id.agent_locations);
            presenter.refreshList();


        }
    };
    View.OnClickListener onAllLocationsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            btnCurrentLocation.setEnabled(true);
            btnAgentLocations.setEnabled(true);
            btnAllLocations.setEnabled(false);
            presenter.getModel().setAllocationType(R.id.all_locations);
            presenter.refreshList();
        }
    };
    CompoundButton.OnCheckedChangeListener chkShowOnlyMineListner = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The flag is written to the document before the refresh, so the refresh sees the new
            // value.
            presenter.getModel().getDocument().setAllocationFilterByOwn(isChecked);
            presenter.refreshList();

            // Persists the choice under this key. This class writes it but never reads it.
            Utils.saveBooleanPreference(getContext(), "USETT_PAYMENT_INVOICE_SHOW_ONLY_MINE", isChecked);

        }
    };
    View.OnClickListener onPrintPaymentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When Bluetooth is off the system is asked to enable it with request code 99, and no
            // print starts in that branch.
            if (PrinterFactory.isBTOn()) {
                // INVISIBLE keeps the button's space while stopping further taps. The empty finish
                // callback never shows it again.
                btnPrintPayment.setVisibility(View.INVISIBLE);
                PrintEvents event = new PrintEvents() {
                    @Override
                    public void onPrintFinished(boolean success, String[] objectIdsPrinted) {

                    }
                };
                // Prints by the document's object id, passing the empty callback above.
                PaymentPrintHelper.print(getActivity(), presenter.getModel().getDocument().getObjectId(), event, 1);

            } else {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 99);
            }
        }
    };

}
