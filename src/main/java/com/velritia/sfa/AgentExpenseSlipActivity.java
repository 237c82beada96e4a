/*
 * Edit screen for one agent expense slip, the document held by the inherited presenter's model.
 * Each widget is filled from that document in onCreate and writes every change straight back into
 * it. The two spinners are fed from dictionary tables through loadDictionary. The date field opens
 * a date picker, the amount field opens a numeric keyboard dialog, and the comment field copies
 * its text on every change.
 */
package com.velritia.sfa;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velritia.sfa.adapters.SpinnerMapAdapter;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.AgentExpenseSlip;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.DictionaryItem;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.model.TSyncModelActivity;
import com.velritia.sfa.models.agent.expense.AgentExpenseSlipPresenter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

public class AgentExpenseSlipActivity extends TSyncModelActivity<AgentExpenseSlipPresenter> {

    private EditText documentDateView;

    private Spinner expenseSlipTypeSpinner;
    private SpinnerMapAdapter expenseSlipTypeSpinnerAdapter;

    private Spinner expenseSlipComTypeSpinner;
    private SpinnerMapAdapter expenseSlipComTypeSpinnerAdapter;


    /**
     * Calendar.getInstance starts at the current moment and set only replaces year, month and day,
     * so the stored date keeps the current time of day; monthOfYear is zero-based, as Calendar
     * expects.
     */
    private DatePickerDialog.OnDateSetListener invoiceDateListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    Calendar c = Calendar.getInstance();
                    c.set(year, monthOfYear, dayOfMonth);
                    presenter.getModel().getDocument().setDocumentDate(c.getTime());
                    documentDateView.setText(Utils.DATEFORMAT.format(presenter.getModel().getDocument().getDocumentDate()));
                }
            };

    /**
     * Attached only to the amount field, so v.findViewById matches v itself and the lookup returns
     * the clicked field.
     */
    private View.OnClickListener amountListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView amountEdit = (TextView) v.findViewById(R.id.amount_edit);
            final NumericKeyboardDialog keyboard = new NumericKeyboardDialog(AgentExpenseSlipActivity.this, "Valoare");
            // The keyboard accepts decimals from 0.00 upward and opens on the document's current
            // amount.
            keyboard.setMinValue("0.00");
            keyboard.allowDecimalInput(true);

            keyboard.setDefaultValue(String.valueOf(presenter.getModel().getDocument().getAmount()));
            keyboard.setOnEnterClickListener(new NumericKeyboardDialog.OnEnterClickListener() {
                @Override
                public void OnEnterClick(NumericKeyboardDialog keyboard) {
                    // The typed value goes into the document first; the field then shows it
                    // formatted with TWODDISPLAYFORMAT.
                    double newValue = keyboard.getInputAsdouble();
                    presenter.getModel().getDocument().setAmount(newValue);
                    amountEdit.setText(Utils.TWODDISPLAYFORMAT.format(newValue));
                }

                @Override
                public void OnNextClick() {
                }
            });
            keyboard.show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_expense_slip_layout);

        // No blank entry is added, so the type spinner offers no empty choice.
        Map<Integer, String> expenseType = loadDictionary(DictionaryItem.DICTIONARY_AGENT_EXPENSE_TYPE, false);
        expenseSlipTypeSpinner = (Spinner) this.findViewById(R.id.expense_type_spinner);
        expenseSlipTypeSpinnerAdapter = new SpinnerMapAdapter(this, expenseType);
        expenseSlipTypeSpinner.setAdapter(expenseSlipTypeSpinnerAdapter);
        // Position is the document's type id located in the map's key order (insertion order of
        // the LinkedHashMap); indexOf gives -1 when the id is absent, including when it is null.
        int pos = new ArrayList<Integer>(expenseType.keySet()).indexOf(presenter.getModel().getDocument().getExpenseSlipTypeId());
        expenseSlipTypeSpinner.setSelection(pos);
        expenseSlipTypeSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0,
                                               View arg1, int pos, long arg3) {
                        // getItemId returns a long that is narrowed to int. Integer.MIN_VALUE is
                        // the key loadDictionary uses for its blank entry, and it becomes null
                        // here. Since this dictionary is loaded without that entry, the check only
                        // matters if the key ever occurs.
                        Integer id = (int) expenseSlipTypeSpinnerAdapter.getItemId(pos);
                        AgentExpenseSlip document = presenter.getModel().getDocument();
                        if (Integer.valueOf(Integer.MIN_VALUE).equals(id))
                            id = null;
                        document.setExpenseSlipTypeId(id);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        documentDateView = (EditText) this.findViewById(R.id.document_date);
        // The document must already hold a date here, because it is formatted with no null check.
        documentDateView.setText(Utils.DATEFORMAT.format(presenter.getModel().getDocument().getDocumentDate()));
        documentDateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker opens on the document's current date rather than today.
                Calendar c = Calendar.getInstance();
                c.setTime(presenter.getModel().getDocument().getDocumentDate());
                DatePickerDialog datePicker = new DatePickerDialog(AgentExpenseSlipActivity.this, invoiceDateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePicker.show();
            }

        });

        // Loaded with includeDefault true, so position 0 is a blank entry keyed Integer.MIN_VALUE
        // that lets the user clear the comment type.
        Map<Integer, String> expenseComType = loadDictionary(DictionaryItem.DICTIONARY_AGENT_EXPENSE_COMMENT_TYPE, true);
        expenseSlipComTypeSpinner = (Spinner) this.findViewById(R.id.expense_comment_type_spinner);
        expenseSlipComTypeSpinnerAdapter = new SpinnerMapAdapter(this, expenseComType);
        expenseSlipComTypeSpinner.setAdapter(expenseSlipComTypeSpinnerAdapter);
        pos = new ArrayList<Integer>(expenseComType.keySet()).indexOf(presenter.getModel().getDocument().getExpenseSlipComTypeId());
        expenseSlipComTypeSpinner.setSelection(pos);
        expenseSlipComTypeSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0,
                                               View arg1, int pos, long arg3) {
                        Integer id = (int) expenseSlipComTypeSpinnerAdapter.getItemId(pos);
                        AgentExpenseSlip document = presenter.getModel().getDocument();

                        // Choosing the blank entry stores null, meaning no comment type.
                        if (Integer.valueOf(Integer.MIN_VALUE).equals(id))
                            id = null;
                        document.setExpenseSlipComTypeId(id);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });


        EditText amountEdit = (EditText) this.findViewById(R.id.amount_edit);
        amountEdit.setText(Utils.TWODDISPLAYFORMAT.format(presenter.getModel().getDocument().getAmount()));
        // The field is changed only through the keyboard dialog opened on click; its text is
        // reformatted after each entry.
        amountEdit.setOnClickListener(amountListener);

        EditText commentEdit = (EditText) this.findViewById(R.id.expense_comment_edit);
        commentEdit.setText(presenter.getModel().getDocument().getComments());
        // onTextChanged copies the whole current text on each change, so the document always
        // matches the field.
        commentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                presenter.getModel().getDocument().setComments(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Builds an ordered map from dictionary item id to name for the given dictionary. With
     * includeDefault, a blank entry keyed Integer.MIN_VALUE goes first; callers treat that key as
     * null. An empty cursor yields only that entry, or an empty map. A repeated id overwrites the
     * name but keeps its first position. The cursor is always closed before returning.
     */
    private Map<Integer, String> loadDictionary(int dictionaryId, boolean includeDefault) {
        TCursor cursor = DatabaseManager.getDictionaryItem(dictionaryId);
        Map<Integer, String> list = new LinkedHashMap<Integer, String>();
        if (includeDefault)
            list.put(Integer.MIN_VALUE, "");
        if (cursor.moveToFirst()) {
            do {
                list.put(cursor.getIntWithStringEmptyCheck("DictionaryItemId"), cursor.getStringOrEmpty("DictionaryItemName"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
}
