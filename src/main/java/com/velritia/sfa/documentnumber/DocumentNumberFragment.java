/*
 * Base fragment for viewing and editing one document type's numbering: a series prefix, the next
 * number and a maximum number. onResume loads the stored row for documentType through
 * DatabaseManager into three edit fields. Each text change reruns validate, which sets an error or
 * ok icon beside each field. The Save button runs validate, then SaveData, which writes the values
 * back only when the row allows local settings. Subclasses set documentType in their constructor
 * and supply the title through getTitleResId.
 */
package com.velritia.sfa.documentnumber;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velritia.sfa.P;
import com.velritia.sfa.R;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.DatabaseManager;

public abstract class DocumentNumberFragment extends Fragment {

    private EditText txNumber;
    private EditText txNumberMax;
    private Button btnSave;
    /**
     * Type code set by each subclass constructor; it selects the row that LoadData reads and
     * SaveData updates.
     */
    protected String documentType;
    private EditText txSerie;
    private ImageView imageViewSerie;
    private ImageView imageViewMin;
    private ImageView ImageViewMax;
    /**
     * Results of the last validate call for each field; validate returns true only when all three
     * are true.
     */
    private boolean isSerieValid;
    private boolean isMinValid;
    private boolean isMaxValid;
    /**
     * Read from the UseLocalSettings column in LoadData. When it is false, the fields are disabled
     * and SaveData writes nothing. It keeps its previous value, false at first, when no row is
     * found.
     */
    private boolean useLocalSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.document_number_fragment_layout, container, false);
        setUpTitleBar(view);
        // Reset each time the view is created; validate sets them again on the first text change
        // or in LoadData.
        isSerieValid = false;
        isMinValid = false;
        isMaxValid = false;

        imageViewSerie = (ImageView) view.findViewById(R.id.order_serie);
        imageViewMin = (ImageView) view.findViewById(R.id.order_min_number);
        ImageViewMax = (ImageView) view.findViewById(R.id.order_max_number);
        txSerie = (EditText) view.findViewById(R.id.txOrderSerie);
        // Validation runs in both onTextChanged and afterTextChanged, so each edit refreshes the
        // icons twice; the other two fields are wired the same way.
        txSerie.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                validate();

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                validate();

            }
        });
        txNumber = (EditText) view.findViewById(R.id.txOrderNumber);
        txNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                validate();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                validate();

            }
        });
        txNumberMax = (EditText) view.findViewById(R.id.txOrderNumberMax);
        txNumberMax.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                validate();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


            }

            @Override
            public void afterTextChanged(Editable arg0) {
                validate();

            }
        });
        btnSave = (Button) view.findViewById(R.id.btnSave);
        // If SaveData returns false, no toast is shown here, though CheckMinLengthForEditText may
        // already have shown one.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    if (SaveData()) {
                        Toast.makeText(getActivity(), R.string.invoice_number_save_ok, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.invoice_number_save_fail, Toast.LENGTH_LONG).show();
                }

            }
        });

        return view;
    }

    /**
     * Sets each field's icon and returns true only when the series and the maximum are non-empty
     * and the next number is strictly below the maximum.
     */
    private boolean validate() {
        boolean valid = true;

        //SerieValid
        if (txSerie.getText().length() == 0) {
            imageViewSerie.setImageResource(R.drawable.icon_error);
            P.ls("erroare");
            isSerieValid = false;
        } else {
            imageViewSerie.setImageResource(R.drawable.icon_to_do_sync);
            isSerieValid = true;
        }
        //maxValid
        if (txNumberMax.getText().length() == 0) {
            ImageViewMax.setImageResource(R.drawable.icon_error);
            isMaxValid = false;
        } else {
            ImageViewMax.setImageResource(R.drawable.icon_to_do_sync);
            isMaxValid = true;
        }
        //minValid
        if (txNumber.getText().length() > 0) {
            try {
                if (Integer.parseInt(txNumber.getText().toString()) < Integer.parseInt(txNumberMax.getText().toString())) {
                    imageViewMin.setImageResource(R.drawable.icon_to_do_sync);
                    isMinValid = true;
                } else {
                    imageViewMin.setImageResource(R.drawable.icon_error);
                    isMinValid = false;
                }
            } catch (Exception ex) {
            }
        } else {
            imageViewMin.setImageResource(R.drawable.icon_error);
            isMinValid = false;
        }

        if (!isSerieValid || !isMinValid || !isMaxValid) valid = false;

        return valid;
    }

    /**
     * Each setText call fires the field's watcher. The final validate still refreshes the icons
     * when the cursor is empty. Because this runs on every onResume, unsaved edits are replaced by
     * the stored values.
     */
    private void LoadData() {

        TCursor cursorDocumentNumbers = DatabaseManager.getDocumentNumber(documentType);
        if (cursorDocumentNumbers.moveToFirst()) {
            useLocalSettings = cursorDocumentNumbers.getBoolean("UseLocalSettings");
            txSerie.setText(cursorDocumentNumbers.getString("Prefix"));
            txSerie.setEnabled(useLocalSettings);
            txNumber.setText(cursorDocumentNumbers.getString("NextNumber"));
            txNumber.setEnabled(useLocalSettings);
            txNumberMax.setText(cursorDocumentNumbers.getString("MaxNumber"));
            txNumberMax.setEnabled(useLocalSettings);
            // Without local settings, the cmdLayout view is hidden as well as the fields being
            // disabled.
            if (!useLocalSettings) {
                getView().findViewById(R.id.cmdLayout).setVisibility(View.GONE);
            }
        }
        cursorDocumentNumbers.close();
        validate();
    }

    /**
     * Returns true without writing when local settings are off. Otherwise each field needs at
     * least one character (a toast names the first empty one), both numbers must parse as int, and
     * updateDocumentNumber must succeed. A parse failure returns false without a toast.
     */
    private boolean SaveData() {

        boolean result = false;

        if (!useLocalSettings)
            result = true;
        else {
            if (CheckMinLengthForEditText(txSerie, 1, R.string.order_serie_minLength) &&
                    CheckMinLengthForEditText(txNumber, 1, R.string.order_number_minLength) &&
                    CheckMinLengthForEditText(txNumberMax, 1, R.string.order_max_number_minLength))
                result = true;
        }

        if (result) {
            boolean bResult = true;
            String strSerie = "";
            int iNextNumber = 0;
            int iMaxNumber = 0;
            if (useLocalSettings) {
                strSerie = txSerie.getText().toString();

                try {
                    iNextNumber = Integer.parseInt(txNumber.getText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return false;
                }

                try {
                    iMaxNumber = Integer.parseInt(txNumberMax.getText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return false;
                }

                if (bResult) {
                    if (!DatabaseManager.updateDocumentNumber(strSerie, iNextNumber, iMaxNumber, documentType)) {
                        bResult = false;
                    }
                }
            }
            result = bResult;
        }
        return result;
    }

    /**
     * String resource shown in the title label by setUpTitleBar during onCreateView.
     */
    protected abstract int getTitleResId();

    private void setUpTitleBar(View view) {
        TextView lblDocumentType = (TextView) view.findViewById(R.id.lblDocumentTypeName);
        lblDocumentType.setText(getTitleResId());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here means the fields show the stored values each time the fragment resumes.
        LoadData();
    }

    /**
     * Shows the iResId toast and returns false when the field's text is shorter than iMinLength
     * characters.
     */
    private boolean CheckMinLengthForEditText(EditText edText, int iMinLength, int iResId) {
        boolean bResult = true;
        if (edText.getText().toString().length() < iMinLength) {
            Toast.makeText(getActivity(), iResId, Toast.LENGTH_LONG).show();
            bResult = false;
        }
        return bResult;
    }

}
