/*
 * Lets the user pick a paired Bluetooth printer and a printer model for one of three print
 * purposes, and saves the choice to the default shared preferences. The purpose comes from the
 * ARG_TYPE argument read in onCreate. onViewCreated then uses it to choose the model list, the
 * preference keys to read and write, and whether the fiscal operator and license fields appear.
 * DeviceAdapter lists the bonded devices and holds the chosen address, which starts as the saved
 * one. The OK button reads that address and the spinner text back and commits them under the keys
 * for that purpose. The spinner positions restored at the end depend on the order of the item
 * arrays built earlier.
 */
package com.velritia.sfa.controls;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.TDialogFragment;
import com.velritia.sfa.db.Utils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Must be created with an arguments bundle that carries ARG_TYPE, since onCreate reads
 * getArguments() without a null check.
 */
public class SelectPrinterDialog extends TDialogFragment {


    /**
     * Lowercase model names that the restore code compares with the stored type strings. A stored
     * value matches only when the lowercased spinner text equals one of these exactly.
     */
    public class PrinterType {
        public static final String MIRIVO_DPP_450 = "mirivo dpp-450";

        public static final String INTERMEC = "intermec";
        public static final String REGO = "rego";
        public static final String ZEBRA = "zebra";
        public static final String SUNPHOR = "sunphor";
    }

    /**
     * Fiscal-note mode keeps its own address, type, operator code, operator password and license
     * entries, so each purpose remembers a separate printer.
     */
    public static final String FISCAL_NOTES_PRINTER_ADDRESS_KEY = "fiscalNotesPrintMACAddress";
    public static final String FISCAL_NOTES_PRINTER_TYPE_KEY = "fiscalNotesPrinterType";
    public static final String FISCAL_NOTES_OPERATOR_CODE = "fiscalNotesOperatorCode";
    public static final String FISCAL_NOTES_OPERATOR_PASSWORD = "fiscalNotesOperatorPassword";
    public static final String FISCAL_NOTES_PRINTER_LICENSE_KEY = "fiscalNotesLicenseKey";

    /**
     * Keys used by every mode other than fiscal note and invoice, which here is the payment path.
     */
    public static final String PRINTER_ADDRESS_KEY = "printMACAddress";
    public static final String PRINTER_TYPE_KEY = "PrinterType";

    /**
     * Invoice mode stores only an address and a type.
     */
    public static final String INVOICE_PRINTER_ADDRESS_KEY = "invoicePrintMACAddress";
    public static final String INVOICE_PRINTER_TYPE_KEY = "invoicePrinterType";

    private static final int REQUEST_CODE_SERIAL_NO = 9992;

    private ListView listBondedDevices;

    private DeviceAdapter mAdapter;

    /**
     * Holds one of the TYPE_* values, read once in onCreate. Every branch in onViewCreated and in
     * the OK handler switches on it.
     */
    private int printerType;

    public static final String ARG_TYPE = "TYPE";

    /**
     * Values passed under ARG_TYPE. Anything other than TYPE_FISCAL_NOTE and TYPE_INVOICE takes
     * the final else branches.
     */
    public static final int TYPE_PAYMENT = 1;
    public static final int TYPE_INVOICE = 2;
    public static final int TYPE_FISCAL_NOTE = 3;

    private Spinner spPrinterType;
    private EditText editPrinterLicense;
    private EditText edtOperatorPassword;
    private EditText edtOperatorCode;

    public SelectPrinterDialog(){
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt returns 0 when the key is missing. Since 0 is none of the TYPE constants, such a
        // dialog behaves as the payment variant.
        this.printerType=getArguments().getInt(ARG_TYPE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("Selecteaza imprimanta");
        return inflater.inflate(R.layout.dialog_select_printer, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Outside fiscal mode both fiscal panels are hidden and stay hidden, because the spinner
        // listener below only toggles them in fiscal mode.
        if(!Utils.equals(printerType,TYPE_FISCAL_NOTE)){
            view.findViewById(R.id.layOperatorDetails).setVisibility(View.GONE);
            view.findViewById(R.id.mirivo_dp50_panel).setVisibility(View.GONE);
        }

        listBondedDevices = (ListView) view.findViewById(R.id.list_bonded_devices);

        final Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        final Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        final Button btnSearch = (Button) view.findViewById(R.id.btn_search);

        spPrinterType = (Spinner) view.findViewById(R.id.spPrinterType);
        spPrinterType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // This runs on every selection, including the setSelection call at the end of
                // onViewCreated, so the panel shown on open follows the restored model. getView()
                // is used because the listener's own view parameter is the spinner row, not the
                // dialog layout.
                if(Utils.equals(printerType,TYPE_FISCAL_NOTE)) {

                    // The DP50 model shows the license field and hides operator code and password,
                    // and any other fiscal model does the reverse. The comparison ignores case.
                    if (view.getContext().getResources().getString(R.string.printer_type_mirivoDP50).equalsIgnoreCase(spPrinterType.getSelectedItem().toString())) {
                        getView().findViewById(R.id.layOperatorDetails).setVisibility(View.GONE);
                        getView().findViewById(R.id.mirivo_dp50_panel).setVisibility(View.VISIBLE);
                    } else {
                        getView().findViewById(R.id.layOperatorDetails).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.mirivo_dp50_panel).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        edtOperatorCode= (EditText) view.findViewById(R.id.edtOperatorCode);
        edtOperatorPassword= (EditText) view.findViewById(R.id.edtOperatorPassword);
        editPrinterLicense= (EditText) view.findViewById(R.id.mirivo_dp50_license);

        String[] items;
        // The order here matters, because the restore code later uses fixed indices into these
        // arrays. For example, fiscal index 1 is DP50 and payment index 4 is sunphor.
        if(Utils.equals(printerType, TYPE_FISCAL_NOTE)) {
            items = new String[]{
                    view.getContext().getResources().getString(R.string.printer_type_mirivoDP05),
                    view.getContext().getResources().getString(R.string.printer_type_mirivoDP50)};
        }
        else if(Utils.equals(printerType, TYPE_INVOICE)) {
            items = new String[]{
                    view.getContext().getResources().getString(R.string.printer_type_epson),
                    view.getContext().getResources().getString(R.string.printer_type_hp),
                    view.getContext().getResources().getString(R.string.printer_type_intermec),
                    view.getContext().getResources().getString(R.string.printer_type_mirivoDPP450)};
        }
        else {
            items = new String[]{
                    view.getContext().getResources().getString(R.string.printer_type_zebra),
                    view.getContext().getResources().getString(R.string.printer_type_intermec),
                    view.getContext().getResources().getString(R.string.printer_type_rego),
                    view.getContext().getResources().getString(R.string.printer_type_mirivoDPP450),
                    view.getContext().getResources().getString(R.string.printer_type_sunphor)};
        }

        final ArrayAdapter<String> ptAdapter = new  ArrayAdapter<String>(view.getContext(), R.layout.spinner_list_item, android.R.id.text1, items);
        spPrinterType.setAdapter(ptAdapter);
        spPrinterType.setPromptId(R.string.printer_type);

        // Stays at this initial value when nothing is stored for the mode. In that case the OK
        // button writes the same value back unless a row is tapped.
        String selectedDeviceAddress = "";

        // The OK handler writes to the same preferences object that is read here.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());

        //ConfigurePrinter
        if(Utils.equals(printerType,TYPE_FISCAL_NOTE)){
            if (prefs.contains(FISCAL_NOTES_PRINTER_ADDRESS_KEY)) {
                selectedDeviceAddress = prefs.getString(FISCAL_NOTES_PRINTER_ADDRESS_KEY, "");
            }

            // Operator code and password are restored only in fiscal mode, the only mode where
            // layOperatorDetails can be visible.
            if (prefs.contains(FISCAL_NOTES_OPERATOR_CODE)) {
               String operatorCode= prefs.getString(FISCAL_NOTES_OPERATOR_CODE, "");
                edtOperatorCode.setText(operatorCode);
            }

            if (prefs.contains(FISCAL_NOTES_OPERATOR_PASSWORD)) {
                String operatorPassword= prefs.getString(FISCAL_NOTES_OPERATOR_PASSWORD, "");
                edtOperatorPassword.setText(operatorPassword);
            }

            if (prefs.contains(FISCAL_NOTES_PRINTER_LICENSE_KEY)) {
              String printerLicenseKey= prefs.getString(FISCAL_NOTES_PRINTER_LICENSE_KEY, "");
                editPrinterLicense.setText(printerLicenseKey);
            }

        }else if(Utils.equals(printerType,TYPE_INVOICE)) {
            if (prefs.contains(INVOICE_PRINTER_ADDRESS_KEY)) {
                selectedDeviceAddress = prefs.getString(INVOICE_PRINTER_ADDRESS_KEY, "");
            }
        }else{
                if (prefs.contains(PRINTER_ADDRESS_KEY)) {
                    selectedDeviceAddress = prefs.getString(PRINTER_ADDRESS_KEY, "");
                }
            }

        // The adapter starts with the saved address selected. Its rows change that selection, and
        // the OK button reads it.
        mAdapter = new DeviceAdapter(view.getContext(),selectedDeviceAddress);
        listBondedDevices.setAdapter(mAdapter);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing without writing leaves the stored preferences unchanged.
                dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved type is the spinner text lowercased with the default locale. The
                // restore code below compares against that same form.
                SharedPreferences.Editor editor = prefs.edit();
               if(Utils.equals(printerType,TYPE_FISCAL_NOTE)){
                   // The address comes from the adapter, so it is still the saved one if the user
                   // tapped no row.
                   editor.putString(FISCAL_NOTES_PRINTER_ADDRESS_KEY, mAdapter.getSelectedDeviceAddress());
                   editor.putString(FISCAL_NOTES_PRINTER_TYPE_KEY, spPrinterType.getSelectedItem().toString().toLowerCase());
                   editor.putString(FISCAL_NOTES_OPERATOR_CODE, edtOperatorCode.getText().toString());
                   editor.putString(FISCAL_NOTES_OPERATOR_PASSWORD,edtOperatorPassword.getText().toString());
                   editor.putString(FISCAL_NOTES_PRINTER_LICENSE_KEY, editPrinterLicense.getText().toString());
               } else if(Utils.equals(printerType,TYPE_INVOICE)) {
                   editor.putString(INVOICE_PRINTER_ADDRESS_KEY, mAdapter.getSelectedDeviceAddress());
                   editor.putString(INVOICE_PRINTER_TYPE_KEY, spPrinterType.getSelectedItem().toString().toLowerCase());
               }else{
                   editor.putString(PRINTER_ADDRESS_KEY, mAdapter.getSelectedDeviceAddress());
                   editor.putString(PRINTER_TYPE_KEY, spPrinterType.getSelectedItem().toString().toLowerCase());
               }
                // commit writes synchronously before the dialog closes, and its boolean result is
                // not checked.
                editor.commit();
                dismiss();
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Bluetooth settings so the user can pair a printer. The dialog
                // closes at once and onActivityResult only calls super, so newly paired devices
                // appear the next time the dialog opens and a new DeviceAdapter reads the bonded
                // set.
                Intent bluetoothDevicesIntent=new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivityForResult(bluetoothDevicesIntent,100);
                dismiss();
            }
        });

        if(Utils.equals(printerType,TYPE_FISCAL_NOTE)){
            // This local String shadows the int field only inside this block. The else-if
            // conditions after it still test the field.
            String printerType=prefs.getString(FISCAL_NOTES_PRINTER_TYPE_KEY,"");
            // Only the lowercased DP50 text maps to index 1. Any other stored value, or none at
            // all, selects index 0.
            if(printerType.equals(view.getContext().getResources().getString(R.string.printer_type_mirivoDP50).toLowerCase(Locale.getDefault())))
                spPrinterType.setSelection(1);
            else
                spPrinterType.setSelection(0);
        }else if(Utils.equals(printerType,TYPE_INVOICE)){
            // Invoice list: 0 epson, 1 hp, 2 intermec, 3 mirivo dpp-450.
            if (prefs.getString(INVOICE_PRINTER_TYPE_KEY, "").equals(PrinterType.INTERMEC)) {
                // The stored text must equal the constant exactly; for example, a stored intermec
                // gives index 2.
                spPrinterType.setSelection(2);
            } else if (prefs.getString(INVOICE_PRINTER_TYPE_KEY, "").equals(PrinterType.MIRIVO_DPP_450)) {
                spPrinterType.setSelection(3);
            } else if (prefs.getString(INVOICE_PRINTER_TYPE_KEY, "").equals("hp")) {
                // hp is compared as a literal rather than as a PrinterType constant. epson has no
                // test of its own and falls to index 0 along with unknown or missing values.
                spPrinterType.setSelection(1);
            } else {
                spPrinterType.setSelection(0);
            }
        }else{
                // Payment list: 0 zebra, 1 intermec, 2 rego, 3 mirivo dpp-450, 4 sunphor. Unknown
                // or missing values select 0.
                if (prefs.getString(PRINTER_TYPE_KEY, "").equals(PrinterType.INTERMEC)) {
                    spPrinterType.setSelection(1);
                } else if (prefs.getString(PRINTER_TYPE_KEY, "").equals(PrinterType.REGO)) {
                    spPrinterType.setSelection(2);
                } else if (prefs.getString(PRINTER_TYPE_KEY, "").equals(PrinterType.MIRIVO_DPP_450)) {
                    spPrinterType.setSelection(3);
                }
                else if (prefs.getString(PRINTER_TYPE_KEY, "").equals(PrinterType.SUNPHOR)) {
                spPrinterType.setSelection(4);
                 } else {
                    spPrinterType.setSelection(0);
                }
            }
    }

    /**
     * List positions come from a snapshot of the bonded set taken at construction, so the order
     * stays fixed while the dialog is open.
     */
    class DeviceAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * Null when Bluetooth is absent or switched off. getCount, getItem, getView and
         * getSelectedDeviceName all check for this.
         */
        private ArrayList<BluetoothDevice> mDevices;
        /**
         * Holds a single selection, changed by row taps and read by the OK handler.
         */
        private String mSelectedDeviceAddress;

        public DeviceAdapter(Context context,String selectedDeviceAddress) {

            BluetoothAdapter bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
            // When the Bluetooth adapter is absent or disabled, mDevices stays null and the list
            // shows no rows.
            if(bluetoothAdapter!=null && bluetoothAdapter.isEnabled())
                mDevices=new ArrayList<BluetoothDevice>(bluetoothAdapter.getBondedDevices());

            mInflater = LayoutInflater.from(context);
            mSelectedDeviceAddress=selectedDeviceAddress;
        }

        public String getSelectedDeviceAddress(){
            return mSelectedDeviceAddress;
        }

        /**
         * Compares addresses ignoring case and returns the name of the first match. Returns null
         * when there is no list or no match.
         */
        public String getSelectedDeviceName(){
            String name=null;
            if(mDevices!=null){
                for(BluetoothDevice device: mDevices){
                    if(device.getAddress().equalsIgnoreCase(mSelectedDeviceAddress)){
                        name=device.getName();
                        break;
                    }
                }
            }
            return name;
        }

        @Override
        public int getCount() {
            return mDevices!=null ? mDevices.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null only when mDevices is null, and then getCount is 0, so no position is
            // requested.
            return mDevices!=null ? mDevices.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are told apart by position and address instead.
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // Guards against a null list. getCount returns 0 in that case, so the list does not
            // normally ask for views.
            if(mDevices==null)
                return null;

            ViewHolder holder;

            // Recycled rows keep their ViewHolder in the view tag, which avoids repeating the
            // findViewById calls.
            if (v == null) {
                v = mInflater.inflate(R.layout.list_device_item, parent, false);
                holder = new ViewHolder();
                holder.name= (TextView) v.findViewById(R.id.text_name);
                holder.address = (TextView) v.findViewById(R.id.text_address);
                holder.checked=(RadioButton)v.findViewById(R.id.check_selected);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            final BluetoothDevice device=mDevices.get(position);
            final String address=device.getAddress();

            holder.name.setText(device.getName());
            holder.address.setText(address);
            // This check is case-sensitive, unlike the one in getSelectedDeviceName.
            holder.checked.setChecked(address.equals(mSelectedDeviceAddress));

            // A new listener is attached on every bind so that a recycled row captures its current
            // address, not the one it showed before.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // notifyDataSetChanged redraws all visible rows, so the previous radio button
                    // clears and this one becomes checked, giving single selection.
                    mSelectedDeviceAddress=address;
                    notifyDataSetChanged();
                }
            });

            return v;
        }

        /**
         * Caches the three child views of one row.
         */
        class ViewHolder{
            TextView name;
            TextView address;
            RadioButton checked;
        }
    }

}
