/*
 * Shows a numeric input next to a spinner of the product's measuring units, and leaves keypad and
 * confirm handling to subclasses through protected fields and the onUmChanged hook. The caller
 * sets the product with setItem, and optionally calls setDefaultValue, before the view is created.
 * onViewCreated then calls initControls, which loads the units from DatabaseManager, picks the
 * starting unit, fills the spinner and writes the starting text into inputField. The selected unit
 * decides allowDecimal, both at start and on every later spinner change. Its local conversion rate
 * converts the default value into that unit.
 */
package com.velritia.sfa.popup;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.UMNumericKeyboardDialog;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.ItemXMeasuringUnit;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base class for numeric keyslot and measuring unit selector  
 *
 */
public abstract class BaseUMNumericDialog extends DialogFragment {

	/**
	 * Must be set through setItem before the view is created, because initControls dereferences it
	 * to load the units.
	 */
	protected Item mProduct;
	/**
	 * Kept in the same order as mProductUMNameList and the spinner, so a spinner position indexes
	 * this list directly.
	 */
	protected ArrayList<ItemXMeasuringUnit> mProductUMList;
	private   ArrayList<String>             mProductUMNameList;

	protected Spinner mUmSpinner;
	protected TextView inputField;
	protected DecimalFormat formatter;
	
	/**
	 * Recomputed from the selected unit's getIsInteger, and false for integer-only units.
	 */
	protected boolean allowDecimal;
	protected BigDecimal max;
	protected BigDecimal min;
	protected boolean useLimitations;

	protected int decimalLength = 2;
	protected String multiLivValue;

	private String defaultValue;
	private String defaultUm;

	protected boolean CanClearImput = true;

	public void setItem(Item product) {
		this.mProduct = product;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		initControls(v);

	}

	protected void initControls(View v) {

		int defaultIDX = 0;
		
		mProductUMNameList = new ArrayList<String>();
		mProductUMList     = new ArrayList<ItemXMeasuringUnit>();
		
		mProductUMList     = DatabaseManager.getItemXMeasuringUnits(""+this.mProduct.getId(), this.mProduct.getUmId());

		int currIdx = 0;
		for(ItemXMeasuringUnit itemMU : this.mProductUMList) {

			mProductUMNameList.add(itemMU.getMeasuringUnitNameDisplay());

			// If several units match the product's own unit id, the last match wins.
			if(this.mProduct.getUmId() == itemMU.getMeasuringUnitId()) {
				defaultIDX = currIdx;
			}
			
			currIdx++;
		}
		
		currIdx = 0;
		for(ItemXMeasuringUnit itemMU : this.mProductUMList) {
			// The first unit flagged as default for sale overrides that choice. For example, with
			// [own unit, default-for-sale unit] the index moves from 0 to 1.
			if(itemMU.getIsDefaultForSale()==true) {
				defaultIDX = currIdx;
				break;
			}
			currIdx++;
		}

		mUmSpinner = (Spinner) v.findViewById(R.id.spinner1);

		// creating adapter for spinner
		UMAdapter dataAdapter = new UMAdapter(v.getContext(), android.R.layout.simple_spinner_item, mProductUMNameList, this.mProductUMList);
		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// attaching data adapter to spinner
		mUmSpinner.setAdapter(dataAdapter);

		/*
		 * uses parameters
		 */
		useLimitations = false;
		// The bounds start at the int range; setMaxValue and setMinValue replace them and also
		// turn useLimitations on.
		max = BigDecimal.valueOf(Integer.MAX_VALUE);
		max.setScale(decimalLength, RoundingMode.HALF_UP);

		min = BigDecimal.valueOf(Integer.MIN_VALUE);
		min.setScale(decimalLength, RoundingMode.HALF_UP);

		// With an empty unit list, allowDecimal keeps its previous value, which is false the first
		// time.
		if (this.mProductUMList.size() > 0)
			allowDecimal = !(this.mProductUMList.get(defaultIDX).getIsInteger());

		inputField = (TextView) v.findViewById(R.id.inputField);
		inputField.setText(Integer.toString(0));

		// Sets formatter to the pattern "0.00".
		setDecimalLength(2);

		if (defaultIDX >= 0) {
			mUmSpinner.setSelection(defaultIDX, false); // last arg is Animation, it is not made for selection of
														// default value
		}

		// Order matters here. initDefaultValue may select a unit and write a converted value, and
		// initAllowDecimal then rewrites that text for the unit's decimal rule. For example, "2.6"
		// becomes "3" for an integer unit, and "0" becomes "0.0" for a decimal unit.
		initDefaultValue();
		initAllowDecimal();

		// add itemSelectedListener to unit of measure combo
		mUmSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				// The position indexes mProductUMList because the adapter was built from lists in
				// the same order.
				ItemXMeasuringUnit itemMU = mProductUMList.get(position);

				allowDecimalInput(!(itemMU.getIsInteger()));
				// Runs after allowDecimal is updated, so an override already sees the new unit's
				// rule.
				onUmChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}

	/**
	 * Builds a pattern of "0" plus a point and one zero per decimal: 2 gives "0.00" and 0 gives
	 * "0". US symbols keep the decimal separator a point whatever the device locale.
	 */
	public void setDecimalLength(int decimalLength) {
		this.decimalLength = decimalLength;

		StringBuilder pattern = new StringBuilder("0");

		if (decimalLength > 0) {
			pattern.append(".");
		}

		for (int i = 0; i < decimalLength; i++) {
			pattern.append("0");
		}
		formatter = new DecimalFormat(pattern.toString(), new DecimalFormatSymbols(Locale.US));
	}

	/**
	 * Uses the selected item id as a list index, which for an ArrayAdapter equals the position. An
	 * index at or past the end of the list, as with an empty list, yields 0.0.
	 */
	public double getSelectedUMCRate() {
		double d;
		if (this.mProductUMList.size() <= (int) mUmSpinner.getSelectedItemId()) {
			d = 0.0;
		} else {
			ItemXMeasuringUnit um = this.mProductUMList.get((int) mUmSpinner.getSelectedItemId());
			d = um.getLocalConversionRate();
		}
		return d;
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside the list; initDefaultValue relies on
	 * its try block for that case.
	 */
	public double getUMCRate(int idx) {
		ItemXMeasuringUnit um = this.mProductUMList.get(idx);
		return um.getLocalConversionRate();
	}

	/**
	 * Returns the display-name string from mProductUMNameList, not the unit object.
	 */
	public String getUMChosen() {
		return  (String)mUmSpinner.getSelectedItem();
	}

	public void allowDecimalInput(boolean decimal) {
		this.allowDecimal = decimal;
	}

	/**
	 * Math.round rounds halves up, so 2.5 becomes "3". Double.toString keeps a fractional part, so
	 * 2 becomes "2.0".
	 */
	private void initAllowDecimal() {
		String val;

		double value = getInputAsdouble();

		if (allowDecimal) {

			val = (Double.toString(value));

		} else {

			val = Long.toString(Math.round(value));

		}

		inputField.setText(val);
	}

	public String getInputStr() {
		String inputStr = inputField.getText().toString();
		return inputStr;
	}

	/**
	 * Empty or non-numeric text prints the stack trace and gives 0.0.
	 */
	public double getInputAsdouble() {

		double result = 0.0;
		try {

			result = Double.parseDouble(inputField.getText().toString());
		} catch (NumberFormatException m) {
			m.printStackTrace();
		}

		return result;
	}

	/**
	 * new BigDecimal throws NumberFormatException on non-numeric text, which leaves useLimitations
	 * unchanged.
	 */
	public void setMaxValue(String max) {
		this.max = new BigDecimal(max);
		this.useLimitations = true;
	}

	public void setMinValue(String min) {
		this.min = new BigDecimal(min);
		this.useLimitations = true;
	}

	public void setUseLimitations(boolean useLimitations) {
		this.useLimitations = useLimitations;
	}

	/**
	 * Only hides the spinner; the unit chosen in initControls stays selected and still drives
	 * allowDecimal.
	 */
	public void setUseItemMeasuringUnit() {
		this.mUmSpinner.setVisibility(View.GONE);

	}

	/**
	 * The values are only stored here and take effect when initControls runs, so this must be
	 * called before the view is created.
	 */
	public void setDefaultValue(String value, String um) {
		this.defaultValue = value;
		this.defaultUm = um;
	}

	private void initDefaultValue() {
		int   rateIdx=0;

		try {
			// indexOf gives -1 when defaultUm is null or not in the list. The later get(-1) then
			// throws, and the catch leaves the input as it was.
			rateIdx = this.mProductUMNameList.indexOf(this.defaultUm);
			mUmSpinner.setSelection(rateIdx);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			allowDecimalInput(!(this.mProductUMList.get(rateIdx).getIsInteger()));
			String val;
			if (allowDecimal) {
				// The default is divided by the unit's conversion rate. For example, a default of
				// 12 with rate 6 gives "2.0", or "2" for an integer unit.
				val = Double.toString(Double.parseDouble(this.defaultValue)/getUMCRate(rateIdx));
			}
			else {
				val = Long.toString(Math.round(Double.parseDouble(this.defaultValue)/getUMCRate(rateIdx)));
			}
			inputField.setText(val);

		} catch (Exception e) {
			// a missing or invalid default value leaves the input unchanged
		}
	}

	public void setOnEnterClickListener(UMNumericKeyboardDialog.OnEnterClickListener onEnterClickListener) {
		this.onEnterClickListener = onEnterClickListener;
	}

	protected UMNumericKeyboardDialog.OnEnterClickListener onEnterClickListener;

	public void setMultiLivValue(String multiLiv) {
		this.multiLivValue = multiLiv;
	}

	/**
	 * Hook for subclasses, called on each spinner change; it does nothing here.
	 */
	protected void onUmChanged() {

	}

	/**
	 * The adapter's strings feed the drop-down rows through ArrayAdapter, while getView shows
	 * getMeasuringUnitName in the closed spinner, so the two can read differently.
	 */
	public static class UMAdapter extends ArrayAdapter<String> {
		
		List<ItemXMeasuringUnit>  mProductUMList;

		Context mContext;
		public UMAdapter(Context context, int resource, List<String> objects, List<ItemXMeasuringUnit> productUMList) 
		{
			super(context, resource, objects);
			this.mProductUMList = productUMList;
			this.mContext = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView, ViewGroup parent) 
		{
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates a new row on each call rather than reusing convertView.
			TextView row = (TextView)inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
			row.setText(mProductUMList.get(position).getMeasuringUnitName());
			return row;
		}
	}
	

	
}
