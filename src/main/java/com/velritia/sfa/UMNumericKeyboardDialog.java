/*
 * Numeric keypad dialog for typing a quantity of a product, built on BaseUMNumericDialog.
 * initControls points every key at the shared listener onBtnClick, which edits the input text as a
 * string and writes it back to inputField. Enter checks the value against min, max and the
 * multiLivValue multiple, then calls OnEnterClick and dismisses. Next calls OnNextClick and
 * dismisses without checks. maxDecimalsReached limits digits after the dot to decimalLength.
 */
package com.velritia.sfa;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.velritia.sfa.db.Item;
import com.velritia.sfa.popup.BaseUMNumericDialog;

import java.math.BigDecimal;

public class UMNumericKeyboardDialog extends BaseUMNumericDialog {

    public static UMNumericKeyboardDialog newInstance(final Item product){
        UMNumericKeyboardDialog fragment = new UMNumericKeyboardDialog();
        // The product is set directly on the instance; no arguments bundle is used.
        fragment.mProduct = product;
        return fragment;
    }

    public interface OnEnterClickListener{
        void OnEnterClick(BaseUMNumericDialog dialog);
        void OnNextClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.um_numeric_keyboard_layout, null);
        return view;
    }

    @Override
    protected void initControls(final View v) {
        super.initControls(v);
        v.findViewById(R.id.btnDelete).setOnClickListener(onBtnClick);
        v.findViewById(R.id.btnDigit0).setOnClickListener(onBtnClick);
        v.findViewById(R.id.btnDigit1).setOnClickListener(onBtnClick);
        v.findViewById(R.id.btnDigit2).setOnClickListener(onBtnClick);
        v.findViewById(R.id.btnDigit3).setOnClickListener(onBtnClick);
        v.findViewById(R.id.btnDigit4).setOnClickListener(onBtnClick);
        v.findViewById(R.id.btnDigit5).setOnClickListener(onBtnClick);
        v.findViewById(R.id.btnDigit6).setOnClickListener(onBtnClick);
        v.findViewById(R.id.btnDigit7).setOnClickListener(onBtnClick);
        v.findViewById(R.id.btnDigit8).setOnClickListener(onBtnClick);
        v.findViewById(R.id.btnDigit9).setOnClickListener(onBtnClick);
        v.findViewById(R.id.btnDigitDot).setOnClickListener(onBtnClick);
        ((Button)v.findViewById(R.id.btnDigitDot)).setEnabled(allowDecimal);
        v.findViewById(R.id.btnDigitClear).setOnClickListener(onBtnClick);
        v.findViewById(R.id.btnDigitEnter).setOnClickListener(onBtnClick);
        v.findViewById(R.id.btnDigitPlus).setOnClickListener(onBtnClick);
        v.findViewById(R.id.btnNext).setOnClickListener(onBtnClick);
    }

    View.OnClickListener onBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            // Every branch edits this copy; the result is written back at the end of the click.
            String valueStr = inputField.getText().toString();

            // in cazul in care se doreste o scriere noua in textbox
            if (CanClearImput) {
                valueStr = "0";
                CanClearImput = false;
            }

            // nu se pot adauga mai mult de 'decimalLength' zecimale
            // in cazul delete, clear, enter, next si +/- se poate ignora restrictia
            if (id == R.id.btnDelete || id == R.id.btnDigitClear || id == R.id.btnDigitEnter
                    || id == R.id.btnNext || id == R.id.btnDigitPlus || !maxDecimalsReached(valueStr)) {

                // Reached only past the decimal guard: with decimalLength 2, pressing 7 on 1.25
                // changes nothing.
                if (id == R.id.btnDelete) {//delete

                    int strLength = valueStr.length();
                    // A single remaining character, digit or sign, becomes 0: 12 gives 1, then 1
                    // gives 0.
                    if (strLength == 1) {
                        valueStr = "0";
                    } else {
                        valueStr = valueStr.substring(0, (strLength - 1));
                    }

                } else if (id == R.id.btnDigitPlus) {//+/-

                    int strLengthP = valueStr.length();
                    // The key swaps + and - only when the text is a lone sign. Any other text,
                    // such as 15, is replaced by +, and digits typed next are appended, giving for
                    // instance +5.
                    if (valueStr.equals("+")) {

                        valueStr = valueStr.substring(0, (strLengthP - 1));
                        valueStr = valueStr + "-";

                    } else if (valueStr.equals("-")) {

                        valueStr = valueStr.substring(0, (strLengthP - 1));
                        valueStr = valueStr + "+";

                    } else valueStr = "+";

                } else if (id == R.id.btnDigit0) {//digit 0
                    // A lone 0 is left as is, so no leading zeros build up; 10 becomes 100.
                    if (!valueStr.equals("0")) {
                        valueStr = valueStr + "0";
                    }

                } else if (id == R.id.btnDigit1) {//digit 1
                    // Digits 1 to 9 replace a lone 0 and otherwise append: 0 gives 1, 10 gives
                    // 101. The branches below follow the same rule.
                    if (!valueStr.equals("0")) {
                        valueStr = valueStr + "1";
                    } else {
                        valueStr = "1";
                    }

                } else if (id == R.id.btnDigit2) {//digit 2
                    if (!valueStr.equals("0")) {
                        valueStr = valueStr + "2";
                    } else {
                        valueStr = "2";
                    }

                } else if (id == R.id.btnDigit3) {//digit 3
                    if (!valueStr.equals("0")) {
                        valueStr = valueStr + "3";
                    } else {
                        valueStr = "3";
                    }

                } else if (id == R.id.btnDigit4) {//digit 4
                    if (!valueStr.equals("0")) {
                        valueStr = valueStr + "4";
                    } else {
                        valueStr = "4";
                    }

                } else if (id == R.id.btnDigit5) {//digit 5
                    if (!valueStr.equals("0")) {
                        valueStr = valueStr + "5";
                    } else {
                        valueStr = "5";
                    }

                } else if (id == R.id.btnDigit6) {//digit 6
                    if (!valueStr.equals("0")) {
                        valueStr = valueStr + "6";
                    } else {
                        valueStr = "6";
                    }

                } else if (id == R.id.btnDigit7) {//digit 7
                    if (!valueStr.equals("0")) {
                        valueStr = valueStr + "7";
                    } else {
                        valueStr = "7";
                    }

                } else if (id == R.id.btnDigit8) {//digit 8
                    if (!valueStr.equals("0")) {
                        valueStr = valueStr + "8";
                    } else {
                        valueStr = "8";
                    }

                } else if (id == R.id.btnDigit9) {//digit 9
                    if (!valueStr.equals("0")) {
                        valueStr = valueStr + "9";
                    } else {
                        valueStr = "9";
                    }

                } else if (id == R.id.btnDigitDot) {//digit dot
                    // A second dot is ignored; pressing it on 0 gives the text 0 followed by a
                    // dot.
                    if (!valueStr.contains(".")) {
                        allowDecimal = true;
                        valueStr = valueStr + ".";
                    }

                } else if (id == R.id.btnDigitClear) {//digit clear
                    valueStr = "0";

                } else if (id == R.id.btnDigitEnter) {//digit enter

                    // skipEv marks a value that was clamped to a limit.
                    boolean skipEv = false;

                    if (useLimitations) {

                        // NaN marks a value that could not be parsed, which skips the limit checks.
                        double value = Double.NaN;
                        try {
                            value = Double.parseDouble(valueStr);
                        } catch (NumberFormatException m) {
                            m.printStackTrace();
                        }

                        // A value above max is replaced by max and the dialog stays open on it,
                        // so the user can confirm the limit with Enter.
                        if (!Double.isNaN(value) && new BigDecimal(valueStr).compareTo(max) > 0) {
                            valueStr = formatter.format(max);
                            skipEv = true;
                        }
                        // The min check sees the text already clamped to max. For example with min
                        // 1, an entry of 0.5 is replaced by the formatted min and the dialog stays
                        // open.
                        if (!Double.isNaN(value) && new BigDecimal(valueStr).compareTo(min) < 0) {
                            valueStr = formatter.format(min);
                            skipEv = true;
                        }
                    }

                    // The multiple check below runs even for a clamped value and can keep the
                    // dialog open on its own.
                    boolean shouldBreak = skipEv;

                    if(!TextUtils.isEmpty(multiLivValue)) {
                        // The amount in base units must be an exact multiple of multiLivValue. For
                        // example rate 6, input 2 and multiple 5 give 12 % 5 = 2, so the dialog
                        // stays open. Input that is not a number is not checked.
                        try {
                            BigDecimal multiple = new BigDecimal(multiLivValue.trim());
                            // A zero multiple disables the check. BigDecimal remainder keeps the
                            // sign of the dividend, so a negative amount gives a remainder of zero
                            // or below and passes.
                            BigDecimal resto = multiple.signum() == 0 ? BigDecimal.ZERO
                                    : new BigDecimal(String.valueOf(getSelectedUMCRate())).multiply(new BigDecimal(getInputStr())).remainder(multiple);
                            if (resto.signum() > 0) {
                                Toast.makeText(getContext(), "Cantitatea nu respecta multiplul setat: "+multiLivValue, Toast.LENGTH_LONG).show();
                                shouldBreak = true;
                            }
                        } catch (NumberFormatException m) {
                            m.printStackTrace();
                        }
                    }

                    // When nothing blocks, the listener hears OnEnterClick before the dialog is
                    // dismissed. A clamped value is neither reported nor closed, so a second Enter
                    // confirms it.
                    if(!shouldBreak) {
                        if (!skipEv && onEnterClickListener != null) {
                            onEnterClickListener.OnEnterClick(UMNumericKeyboardDialog.this);
                        }
                        // trigger dialog closing
                        dismiss();
                    }

                } else if (id == R.id.btnNext) {
                    // Next skips all limit and multiple checks.
                    if (onEnterClickListener != null)
                        onEnterClickListener.OnNextClick();
                    dismiss();
                }
                // Also runs after Enter or Next dismiss, and on Enter shows a clamped limit.
                inputField.setText(valueStr);
            }
        }
    };


    //se permit doar decimalLength cifre dupa virgula
    private boolean maxDecimalsReached(final String valueStr){

        // Counts characters after the first dot: with decimalLength 2, 3.1 gives false and 3.14
        // true. Text without a dot always gives false, and with decimalLength 0 any dot counts as
        // full.
        int idx = valueStr.indexOf(".");
        if(idx != -1){
            int length = valueStr.substring(idx + 1).length();
            if(length >= decimalLength){
                return true;
            }
        }
        return false;
    }
}
