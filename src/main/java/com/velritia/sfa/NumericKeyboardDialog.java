/*
 * Implements a dialog keypad that edits a numeric string held in a TextView. init wires all
 * sixteen buttons to one shared click handler, which rebuilds the string key by key and stops
 * accepting digits once the decimal cap from setDecimalLength is reached. On Enter it can clamp to
 * min and max before calling the listener and dismissing. Callers configure the dialog through the
 * setters after construction, then read the result with getInputStr or getInputAsdouble inside the
 * listener. The first key press replaces whatever text was shown, including a value from
 * setDefaultValue.
 */
package com.velritia.sfa;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumericKeyboardDialog extends Dialog {
    OnEnterClickListener onEnterClickListener;
    private DecimalFormat formatter;
    /**
     * Maximum digits allowed after the dot; 2 until setDecimalLength changes it.
     */
    private int decimalLength = 2;
    private boolean allowDecimal;

    /**
     * When true, an entry below min is replaced on Enter by min run through formatter; when false
     * the entry is kept, but the toast still shows and the listener is still skipped.
     */
    public boolean AutoCompleteMin = true;
    /**
     * True until the first key press, which resets the working string to "0" before applying the
     * key; for example, with "12.5" shown, pressing 7 gives "7".
     */
    private boolean CanClearInput = true;
    TextView inputField;

    private boolean useLimitations;
    private BigDecimal max;
    private BigDecimal min;

    View.OnClickListener onBtnClick =
            new View.OnClickListener() {
                public void onClick(View v) {
                    int id = v.getId();
                    String valueStr = inputField.getText().toString();

                    if (CanClearInput) {
                        valueStr = "0";
                        CanClearInput = false;
                    }

                    //don't allow entering more decimals
                    if (id == R.id.btnDelete ||
                            id == R.id.btnDigitClear || id == R.id.btnDigitEnter
                            || id == R.id.btnNext || id == R.id.btnDigitPlus || !maxDecimalsReached(valueStr)) {

                        // Delete drops the last character but never leaves the field empty: a
                        // single character such as "7" becomes "0".
                        if (id == R.id.btnDelete) {
                            int strLength = valueStr.length();
                            if (strLength == 1) {
                                valueStr = "0";
                            } else {
                                valueStr = valueStr.substring(0, strLength - 1);
                            }
                        } else if (id == R.id.btnDigitPlus) {
                            // The sign key toggles a lone "+" and "-" and otherwise replaces the
                            // whole value with "+"; digits then append to it, so "-" followed by 5
                            // gives "-5".
                            int plusLength = valueStr.length();
                            if (valueStr.equals("+"))
                            {
                                valueStr = valueStr.substring(0, plusLength - 1);
                                valueStr = valueStr + "-";
                            }
                            else if (valueStr.equals("-"))
                            {
                                valueStr = valueStr.substring(0, plusLength - 1);
                                valueStr = valueStr + "+";
                            }
                            else
                                valueStr = "+";
                        } else if (id == R.id.btnDigit0) {
                            // A lone "0" absorbs further zeros and is replaced by the next nonzero
                            // digit, so no leading zeros build up.
                            if (!valueStr.equals("0")) {
                                valueStr = valueStr + "0";
                            }
                        } else if (id == R.id.btnDigit1) {
                            if (!valueStr.equals("0")) {
                                valueStr = valueStr + "1";
                            } else {
                                valueStr = "1";
                            }
                        } else if (id == R.id.btnDigit2) {
                            if (!valueStr.equals("0")) {
                                valueStr = valueStr + "2";
                            } else {
                                valueStr = "2";
                            }
                        } else if (id == R.id.btnDigit3) {
                            if (!valueStr.equals("0")) {
                                valueStr = valueStr + "3";
                            } else {
                                valueStr = "3";
                            }
                        } else if (id == R.id.btnDigit4) {
                            if (!valueStr.equals("0")) {
                                valueStr = valueStr + "4";
                            } else {
                                valueStr = "4";
                            }
                        } else if (id == R.id.btnDigit5) {
                            if (!valueStr.equals("0")) {
                                valueStr = valueStr + "5";
                            } else {
                                valueStr = "5";
                            }
                        } else if (id == R.id.btnDigit6) {
                            if (!valueStr.equals("0")) {
                                valueStr = valueStr + "6";
                            } else {
                                valueStr = "6";
                            }
                        } else if (id == R.id.btnDigit7) {
                            if (!valueStr.equals("0")) {
                                valueStr = valueStr + "7";
                            } else {
                                valueStr = "7";
                            }
                        } else if (id == R.id.btnDigit8) {
                            if (!valueStr.equals("0")) {
                                valueStr = valueStr + "8";
                            } else {
                                valueStr = "8";
                            }
                        } else if (id == R.id.btnDigit9) {
                            if (!valueStr.equals("0")) {
                                valueStr = valueStr + "9";
                            } else {
                                valueStr = "9";
                            }
                        } else if (id == R.id.btnDigitDot) {
                            // Only one dot is accepted; adding it sets allowDecimal but does not
                            // change the dot button's enabled state.
                            if (!valueStr.contains(".")) {
                                allowDecimal = true;
                                valueStr = valueStr + ".";
                            }
                        } else if (id == R.id.btnDigitClear) {
                            valueStr = "0";
                        } else if (id == R.id.btnDigitEnter) {

                            boolean skipEvents = false;

                            if (useLimitations) {

                                double tempInput = Double.NaN; // NaN marks an unparsable value, which skips the range checks
                                try {
                                    tempInput = Double.parseDouble(valueStr);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                // Example: with max 100, decimalLength 2 and input "150", the text
                                // becomes "100.00", the toast shows and skipEvents stops the
                                // listener. The comparison uses BigDecimal, so it is exact for any
                                // digit count.
                                if (!Double.isNaN(tempInput) && new BigDecimal(valueStr).compareTo(max) > 0) {
                                    valueStr = formatter.format(max);
                                    Toast.makeText(mContext, "Valoarea introdusa depaseste valoarea maxima admisa", Toast.LENGTH_SHORT).show();
                                    skipEvents = true;
                                } else if (!Double.isNaN(tempInput) && new BigDecimal(valueStr).compareTo(min) < 0) {
                                    if (AutoCompleteMin)
                                        valueStr = formatter.format(min);
                                    Toast.makeText(mContext, "Valoarea introdusa este sub valoarea minima admisa", Toast.LENGTH_SHORT).show();
                                    skipEvents = true;
                                }
                            }

                            // The listener runs before the final setText, so the field it reads
                            // still holds the text from before this click; that text differs from
                            // valueStr only on the first key press, where valueStr was reset to
                            // "0".
                            if (!skipEvents) {
                                if (onEnterClickListener != null) {
                                    onEnterClickListener.OnEnterClick(NumericKeyboardDialog.this);
                                }
                            }

                            // Enter dismisses even after clamping; the clamped text is still
                            // written to the field afterwards.
                            dismiss();
                        } else if (id == R.id.btnNext) {
                            // Next skips the range checks and reports through OnNextClick instead
                            // of OnEnterClick.
                            if (onEnterClickListener != null) {
                                onEnterClickListener.OnNextClick();
                            }
                            dismiss();
                        }
                        inputField.setText(valueStr);
                    }
                }
            };

    private Context mContext;

    /**
     * The content layout is set before init because init looks up every keypad view inside it.
     */
    public NumericKeyboardDialog(Context context, int x, int y, int gravity, String title) {
        super(context, R.style.Theme_AppCompat_Light_Dialog);
        mContext = context;

        setCanceledOnTouchOutside(true);

        setContentView(R.layout.numeric_keyboard_layout);
        setTitle(title);
        init();
    }

    public NumericKeyboardDialog(Context context, String title) {
        this(context, 0, 0, Gravity.RIGHT | Gravity.TOP, title);
    }

    public NumericKeyboardDialog(Context context, int x, int y, String title) {
        this(context, x, y, Gravity.RIGHT | Gravity.TOP, title);
    }

    /**
     * Rebuilds the formatter used for clamping on Enter: 2 gives the pattern "0.00", so 100
     * formats as "100.00", and 0 gives "0". US symbols keep the dot separator on any device
     * locale, matching the dot key and the parsers. Text already shown is not reformatted.
     */
    public void setDecimalLength(int decimalLength) {
        this.decimalLength = decimalLength;
        StringBuilder pattern = new StringBuilder("0");
        if (decimalLength > 0) pattern.append(".");
        for (int i = 0; i < decimalLength; i++)
            pattern.append("0");
        formatter = new DecimalFormat(pattern.toString(), new DecimalFormatSymbols(Locale.US));
    }

    /**
     * Enables or disables the dot key; the click handler itself never reads allowDecimal.
     */
    public void allowDecimalInput(boolean decimal) {
        allowDecimal = decimal;
        ((Button) findViewById(R.id.btnDigitDot)).setEnabled(decimal);
    }

    /**
     * Empty override, so any title passed here, including the constructors' title argument, is
     * dropped.
     */
    @Override
    public void setTitle(CharSequence title) {
    }


    public String getInputStr() {
        String inputStr = inputField.getText().toString();
        return inputStr;
    }

    /**
     * Returns 0 when the text does not parse, for example a lone "+" or "-".
     */
    public double getInputAsdouble() {
        double result = 0;
        try {
            result = Double.parseDouble(inputField.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Throws NumberFormatException for text BigDecimal cannot parse. Either setter turns the range
     * checks on, and setting only one bound leaves the other at its init default.
     */
    public void setMaxValue(String max) {
        this.max = new BigDecimal(max);
        useLimitations = true;
    }

    public void setMinValue(String min) {
        this.min = new BigDecimal(min);
        useLimitations = true;
    }

    public void setUseLimitations(boolean useLimitations) {
        this.useLimitations = useLimitations;
    }

    /**
     * Validates value before showing it and silently keeps the old text if parsing fails or value
     * is null. A dot not followed by a bare ".0" or ".00" ending turns decimal input on, so
     * "12.50" is shown as is. With decimals off, "12.0" is cut at the dot to "12".
     */
    public void setDefaultValue(String value) {
        try {
            if (value.contains(".") && !value.endsWith(".0") && !value.endsWith(".00"))
                allowDecimalInput(true);
            if (allowDecimal) Double.parseDouble(value);
            else {
                if (value.contains(".00") || value.contains(".0")) {
                    value = value.substring(0, value.indexOf('.'));
                }
                Integer.parseInt(value);
            }
            inputField.setText(value);
        } catch (Exception ex) {
        }
    }

    private void init() {
        // Default bounds span the int range, but range checks stay off until setMaxValue or
        // setMinValue is called.
        useLimitations = false;
        max = BigDecimal.valueOf(Integer.MAX_VALUE);
        max.setScale(decimalLength, RoundingMode.HALF_UP);
        min = BigDecimal.valueOf(Integer.MIN_VALUE);
        min.setScale(decimalLength, RoundingMode.HALF_UP);
        allowDecimal = false;
        inputField = (TextView) findViewById(R.id.inputField);
        // The field starts at "0", the value every digit handler treats as empty.
        inputField.setText(Integer.toString(0));
        findViewById(R.id.btnDelete).setOnClickListener(onBtnClick);
        findViewById(R.id.btnDigit0).setOnClickListener(onBtnClick);
        findViewById(R.id.btnDigit1).setOnClickListener(onBtnClick);
        findViewById(R.id.btnDigit2).setOnClickListener(onBtnClick);
        findViewById(R.id.btnDigit3).setOnClickListener(onBtnClick);
        findViewById(R.id.btnDigit4).setOnClickListener(onBtnClick);
        findViewById(R.id.btnDigit5).setOnClickListener(onBtnClick);
        findViewById(R.id.btnDigit6).setOnClickListener(onBtnClick);
        findViewById(R.id.btnDigit7).setOnClickListener(onBtnClick);
        findViewById(R.id.btnDigit8).setOnClickListener(onBtnClick);
        findViewById(R.id.btnDigit9).setOnClickListener(onBtnClick);
        findViewById(R.id.btnDigitDot).setOnClickListener(onBtnClick);
        findViewById(R.id.btnDigitClear).setOnClickListener(onBtnClick);
        findViewById(R.id.btnDigitEnter).setOnClickListener(onBtnClick);
        findViewById(R.id.btnDigitPlus).setOnClickListener(onBtnClick);
        findViewById(R.id.btnNext).setOnClickListener(onBtnClick);

        // formatter stays null until this call, and Enter clamping formats through it.
        setDecimalLength(2);
    }

    /**
     * Counts the characters after the first dot and returns true once they reach decimalLength.
     * With 2, "3.4" gives false and "3.45" gives true, so further digit and dot keys are ignored.
     * With 0, any dot blocks further digits.
     */
    private boolean maxDecimalsReached(String valueStr) {
        boolean result = false;

        int idx = valueStr.indexOf(".");
        if (idx != -1) {

            int length = valueStr.substring(idx + 1).length();
            if (length >= decimalLength) {
                result = true;
            }
        }

        return result;
    }

    /**
     * OnEnterClick receives the dialog so the handler can read the value through getInputStr or
     * getInputAsdouble; OnNextClick carries no value.
     */
    public interface OnEnterClickListener {
        public void OnEnterClick(NumericKeyboardDialog sender);

        void OnNextClick();
    }

    public void setOnEnterClickListener(OnEnterClickListener onEnterClickListener) {
        this.onEnterClickListener = onEnterClickListener;
    }

}
