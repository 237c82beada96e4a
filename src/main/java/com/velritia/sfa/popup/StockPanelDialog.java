/*
 * Lets the user split a product's ordered quantity across the stock lots (materials) it can be
 * taken from, either by hand per lot or by automatic allocation. Engine does the work without any
 * UI: getPanelColumns loads the material config and per-lot stock, restores quantities already
 * chosen on the product and subtracts what other order lines consume. autoAlocateQtty fills lots
 * in list order, and putMaterialsOnProduct writes positive quantities back to the product. The
 * dialog builds a table with a header row and one row per lot, keeps the total field and the
 * per-lot cells in step, and writes back to the product when Enter is pressed.
 */
package com.velritia.sfa.popup;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.velritia.sfa.NumericKeyboardDialog;
import com.velritia.sfa.R;
import com.velritia.sfa.UMNumericKeyboardDialog;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.ItemXMaterial;
import com.velritia.sfa.db.ItemXMeasuringUnit;
import com.velritia.sfa.db.OrderDetailXMaterial;
import com.velritia.sfa.db.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class StockPanelDialog extends BaseUMNumericDialog {

	/**
	 * Holds the state for one product. Its fields must be filled before getPanelColumns, and
	 * setItem must come before setOtherConsumed, which throws without a product.
	 */
	public static class Engine {
		private List<MaterialConfigProperty> materialConfigProperties;
		private List<ItemXMaterial> materials = new ArrayList<ItemXMaterial>();
		private Item mProduct;
		private boolean isVanSales = false;
		/**
		 * Materials already assigned to other order lines; their quantities reduce availability in
		 * getPanelColumns.
		 */
		private List<OrderDetailXMaterial> otherConsumed = new ArrayList<OrderDetailXMaterial>();
		private String orderObjectId;
		private String documentObjectId;
		
		public Engine() {
		}

		public void setItem(Item product) {
			this.mProduct = product;
		}

		/**
		 * Rebuilds the product's material list from scratch, clearing the existing list in place
		 * when there is one. Lots with a quantity of zero or less are skipped, so only lots
		 * actually used end up on the product.
		 */
		public void putMaterialsOnProduct() {
			if (mProduct.getMaterials() != null)
				mProduct.getMaterials().clear();
			else
				mProduct.setMaterials(new ArrayList<OrderDetailXMaterial>());
			for (ItemXMaterial material : materials) {
				if (material.getQtty() <= 0d)
					continue;
				OrderDetailXMaterial materialOnProduct = new OrderDetailXMaterial();
				materialOnProduct.setItemId(material.getItemId());
				materialOnProduct.setMeasuringUnitId(material
						.getMeasuringUnitId());
				materialOnProduct.setStockAdministrationId(material
						.getStockAdministrationId());
				materialOnProduct.setCellId(material.getCellId());

				materialOnProduct.setQtty(material.getQtty());
				materialOnProduct.setMaterialHashKey(material
						.getMaterialHashKey());
				materialOnProduct.setCKUHashKey(material.getCKUHashKey());
				mProduct.getMaterials().add(materialOnProduct);
			}
		}

		/**
		 * Greedy allocation in the order of materials: every lot is first reset to zero, including
		 * its on-screen cell, then each lot takes as much as it has until the request is covered.
		 * qttyToAllocate is in the selected unit, rate converts it to the lots' unit, and the
		 * return value converts back. Example: a request of 2 at rate 12 gives 24; lots with 10, 8
		 * and 20 available get 10, 8 and 6, and 24 / 12 = 2 is returned. With only 10 and 8
		 * available the result is 18 / 12 = 1.5.
		 */
		public double autoAlocateQtty(double qttyToAllocate, double rate) {
			double qtty = qttyToAllocate * rate;
			double allocatedQtty = 0d;
			for (ItemXMaterial material : materials) {
				material.setQtty(0d);
				if(material.getQttyEditText() != null)
					material.getQttyEditText().setText(Utils.TWODFORMAT.format(0));
			}
			for (ItemXMaterial material : materials) {
				double allocQtty = 0d;
				// A negative availability counts as zero, so it never adds to the allocation.
				if (material.getAvailableQtty() >= qtty)
					allocQtty = qtty;
				else
					allocQtty = Math.max(0d, material.getAvailableQtty());
				allocatedQtty += allocQtty;
				material.setQtty(allocQtty);
				qtty -= allocQtty;
                if(material.getQttyEditText() != null)
                    material.getQttyEditText().setText(Utils.TWODFORMAT.format(allocQtty));
				// Exact comparison works here because the branch that covers the rest assigns
				// allocQtty = qtty, which leaves exactly zero.
				if (qtty == 0d)
					break;
			}
			return allocatedQtty / rate;
		}

		
		/**
		 * Order matters: lots are loaded, then prior quantities from the product are restored,
		 * then other lines' consumption is subtracted, then exhausted lots are dropped. When no
		 * config properties exist it returns before touching materials, which keeps its previous
		 * content.
		 */
		private void getPanelColumns() {
			materialConfigProperties = DatabaseManager
					.getMaterialConfigProperties(mProduct.getId());
			if (materialConfigProperties == null)
				return;
			materials = DatabaseManager.getItemStockByMaterialCursor(
					mProduct.getId(), materialConfigProperties, isVanSales, orderObjectId, documentObjectId);
			if (mProduct.getMaterials() != null) {
				for (OrderDetailXMaterial materialOnProduct : mProduct
						.getMaterials()) {
					for (ItemXMaterial material : materials) {
						if (TextUtils.equals(
								materialOnProduct.getMaterialHashKey(),
								material.getMaterialHashKey())
								&& Utils.equals(
										materialOnProduct.getCellId(),
										material.getCellId())
								&& Utils.equals(materialOnProduct
										.getStockAdministrationId(), material
										.getStockAdministrationId())) {
							// Every matching entry overwrites the quantity, so with duplicates the
							// last one on the product wins.
							material.setQtty(materialOnProduct.getQtty());
						}
					}
				}
			}
			
			// otherConsumed is matched on hash key, cell and stock administration together.
			for(ItemXMaterial ixm: materials) {
				for(OrderDetailXMaterial odxm: otherConsumed){
					if(TextUtils.equals(ixm.getMaterialHashKey(), odxm.getMaterialHashKey())
							&& Utils.equals(ixm.getCellId(), odxm.getCellId())
							&& Utils.equals(ixm.getStockAdministrationId(), odxm.getStockAdministrationId())){
						ixm.setAvailableQtty(ixm.getAvailableQtty() - odxm.getQtty());
					}
				}
			}
			
			// Walks backwards so removals do not shift indexes still to be visited. Only an
			// availability of exactly zero is dropped; negative values stay in the list.
			for (int i=materials.size() - 1; i >= 0; i--) {
				if(materials.get(i).getAvailableQtty() == 0d)
						materials.remove(i);
			}
		}

		/**
		 * Allocates without showing the dialog: it builds a fresh Engine, loads the lots,
		 * allocates qtty given in unit umId, stores the allocated amount (in that unit) as the
		 * product quantity and writes the lots onto the product. If umId is not among the
		 * product's units the rate stays 1; if it appears more than once, the last match is used.
		 */
		public static void autoAlocateQtty(Item product, boolean isVanSales, double qtty, int umId, List<Item> details, String orderObjectId, String documentObjectId) {
			Engine engine = new Engine();
			engine.setItem(product);
			engine.isVanSales = isVanSales;
			engine.setOtherConsumed(details);
			engine.orderObjectId = orderObjectId;
			engine.documentObjectId = documentObjectId;
			engine.getPanelColumns();
			ArrayList<ItemXMeasuringUnit> productUMList = DatabaseManager.getItemXMeasuringUnits(engine.mProduct.getId()+"", engine.mProduct.getUmId());
			double rate = 1d;
			for(ItemXMeasuringUnit um : productUMList){
				if(um.getMeasuringUnitId() == umId){
					rate = um.getLocalConversionRate();
				}
			}
			product.setQuantity(engine.autoAlocateQtty(qtty, rate));
			engine.putMaterialsOnProduct();
		}
		
		private void setOtherConsumed(List<Item> orderDetails) {
			if(mProduct == null)
				throw new RuntimeException("Incorect using!");
			for(Item item : orderDetails) {
				// The product itself is skipped by reference, so its own earlier choice is not
				// counted as consumed elsewhere.
				if(item != mProduct && item.getMaterials() != null) {
					otherConsumed.addAll(item.getMaterials());
				}
			}
			
		}
	}

	public static class MaterialConfigProperty {

		private Integer propertyId;
		private String propertyCode;
		private String propertyName;
		private int displayOrder;
		private int sortOrder;
		private boolean isDescendingSortOrder;
		private boolean isProperty;

		public Integer getPropertyId() {
			return propertyId;
		}

		public void setPropertyId(Integer propertyId) {
			this.propertyId = propertyId;
		}

		public String getPropertyCode() {
			return propertyCode;
		}

		public void setPropertyCode(String propertyCode) {
			this.propertyCode = propertyCode;
		}

		public String getPropertyName() {
			return propertyName;
		}

		public void setPropertyName(String propertyName) {
			this.propertyName = propertyName;
		}

		public int getDisplayOrder() {
			return displayOrder;
		}

		public void setDisplayOrder(int displayOrder) {
			this.displayOrder = displayOrder;
		}

		public int getSortOrder() {
			return sortOrder;
		}

		public void setSortOrder(int sortOrder) {
			this.sortOrder = sortOrder;
		}

		public boolean isDescendingSortOrder() {
			return isDescendingSortOrder;
		}

		public void setDescendingSortOrder(boolean isDescendingSortOrder) {
			this.isDescendingSortOrder = isDescendingSortOrder;
		}

		public boolean isProperty() {
			return isProperty;
		}

		public void setProperty(boolean isProperty) {
			this.isProperty = isProperty;
		}
	}

	private TableLayout tl;

	
	/**
	 * Created with the dialog, so each setter below forwards into it and must run before
	 * onCreateView calls getPanelColumns.
	 */
	private Engine engine = new Engine();

	@Override
    public void setItem(Item product) {
		super.setItem(product);
		engine.setItem(product);
	}
	/**
	 * Must follow setItem, since Engine.setOtherConsumed throws when no product is set.
	 */
	public void setConsumedQtties(List<Item> details){
		engine.setOtherConsumed(details);
	}
	
	public void setOrderObjectId(String orderObjectId) {
		this.engine.orderObjectId = orderObjectId;
	}

	public void setDocumentObjectId(String documentObjectId) {
		this.engine.documentObjectId = documentObjectId;
	}

	public void setVanSales(boolean isVanSales) {
		this.engine.isVanSales = isVanSales;
	}

	@Override
	public void setOnEnterClickListener(UMNumericKeyboardDialog.OnEnterClickListener onEnterClickListener) {
		this.onEnterClickListener = onEnterClickListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View viewRoot = inflater.inflate(R.layout.stock_panel, null);

		inputField = (TextView) viewRoot.findViewById(R.id.inputField);
		// Tapping the total opens a numeric keyboard bounded by the dialog's min and max. The
		// entered amount is auto-allocated across lots using the rate of the unit selected in
		// mUmSpinner.
		inputField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				NumericKeyboardDialog numericKeyDialog = new NumericKeyboardDialog(
						v.getContext(), "");
				numericKeyDialog.setMaxValue(Utils.TWODFORMAT.format(max));
				numericKeyDialog.setMinValue(Utils.TWODFORMAT.format(min));
				numericKeyDialog.setDefaultValue(((TextView) v).getText().toString());
				numericKeyDialog.setOnEnterClickListener(new NumericKeyboardDialog.OnEnterClickListener() {

					
					@Override
					public void OnNextClick() {
					}

					@Override
					public void OnEnterClick(NumericKeyboardDialog numericKeyboardDialog) {
						double qtty = Double.parseDouble(numericKeyboardDialog.getInputStr());
						((TextView) v).setText(Utils.TWODDISPLAYFORMAT.format(qtty));
						double allocatedQtty = engine.autoAlocateQtty(qtty,
								getUMCRate(mUmSpinner.getSelectedItemPosition()));
						// When the lots cannot cover the request, a toast names the allocated and
						// requested amounts and the field falls back to the allocated amount.
						if(qtty != allocatedQtty) {
							Toast.makeText(v.getContext(),
                                    "Nu se poate aloca decat " + Utils.TWODFORMAT.format(allocatedQtty) + " din "
                                            + Utils.TWODFORMAT.format(qtty) + "!",
									Toast.LENGTH_LONG).show();
							((TextView) v).setText(Utils.TWODDISPLAYFORMAT.format(allocatedQtty));
						}
					}
				});

				numericKeyDialog.show();
			}
		});

		tl = (TableLayout) viewRoot.findViewById(R.id.maintable);
		tl.setStretchAllColumns(true);

		Button btnEnter = (Button) viewRoot.findViewById(R.id.btnDigitEnter);
		btnEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The product's materials are updated before the listener runs, so the listener
				// sees the new lot split.
				engine.putMaterialsOnProduct();
				if (onEnterClickListener != null)
					onEnterClickListener.OnEnterClick(StockPanelDialog.this);
				dismiss();
			}
		});

		// Loads lots before building rows; with no config properties no table rows are created at
		// all.
		engine.getPanelColumns();
		if (engine.materialConfigProperties != null) {
			createStockRows(viewRoot);
		}

		return viewRoot;
	}

	@SuppressLint("NewApi")
	private void createHeaderRow(View view) {
		// Three fixed columns, then one per config property whose display order is not -1, in the
		// order createStockRows sorted them, so headers line up with the cells createStockRow
		// adds.
		TableRow row = new TableRow(view.getContext());
		Utils.setViewBackground(row, view.getContext(), R.drawable.table_header);
		row.setDividerDrawable(view.getContext().getResources().getDrawable(R.drawable.vertical_divider));
		row.setShowDividers(TableRow.SHOW_DIVIDER_MIDDLE);
		
		TextView textView1 = new TextView(view.getContext());
		textView1.setText("Disponibil");
		textView1.setTextColor(Color.WHITE);
		textView1.setShadowLayer(2, 0, 1, R.color.black);
		textView1.setGravity(Gravity.CENTER);
		TableRow.LayoutParams params1 = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.MATCH_PARENT);
		row.addView(textView1, params1);
		
		TextView textView2 = new TextView(view.getContext());
		textView2.setText("Selectabil");
		textView2.setTextColor(Color.WHITE);
		textView2.setShadowLayer(2, 0, 1, R.color.black);
		textView2.setGravity(Gravity.CENTER);
		TableRow.LayoutParams params2 = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.MATCH_PARENT);
		row.addView(textView2, params2);
		
		TextView textView3 = new TextView(view.getContext());
		textView3.setText("Selectat");
		textView3.setTextColor(Color.WHITE);
		textView3.setShadowLayer(2, 0, 1, R.color.black);
		textView3.setGravity(Gravity.CENTER);
		TableRow.LayoutParams params3 = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.MATCH_PARENT);
		row.addView(textView3, params3);

		for (MaterialConfigProperty column : engine.materialConfigProperties) {
			if (column.getDisplayOrder() == -1)
				continue;
			TextView textView = new TextView(view.getContext());
			textView.setText(column.getPropertyName());
			textView.setTextColor(Color.WHITE);
			textView.setShadowLayer(2, 0, 1, R.color.black);
			textView.setGravity(Gravity.CENTER);
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					TableRow.LayoutParams.WRAP_CONTENT,
					TableRow.LayoutParams.MATCH_PARENT);
			row.addView(textView, params);
		}

		tl.addView(row, new TableLayout.LayoutParams());
	}

	private void createStockRow(final View view, ItemXMaterial infoObj) {
		// Builds one lot row with the same column layout as the header: two available-quantity
		// cells, the editable selected-quantity cell, then the property cells.
		TableRow row = new TableRow(view.getContext());
		
		row.setShowDividers(TableRow.SHOW_DIVIDER_MIDDLE);
		row.setDividerDrawable(view.getContext().getResources().getDrawable(R.drawable.vertical_divider));
		
		TextView textView0 = new TextView(view.getContext());
		textView0.setText(Utils.TWODDISPLAYFORMAT.format(infoObj.getAvailableQtty()));
		textView0.setTextColor(Color.BLACK);
		textView0.setGravity(Gravity.RIGHT);
		textView0.setPadding(2, 0, 2, 0);
		TableRow.LayoutParams params0 = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		row.addView(textView0, params0);	
		
		
		TextView textView1 = new TextView(view.getContext());
		textView1.setText(Utils.TWODDISPLAYFORMAT.format(infoObj.getAvailableQtty()));
		textView1.setTextColor(Color.BLACK);
		textView1.setGravity(Gravity.RIGHT);
		textView1.setPadding(2, 0, 2, 0);
		TableRow.LayoutParams params1 = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		row.addView(textView1, params1);
		
		
		TextView textView2 = new TextView(view.getContext());
		// Registering the cell lets Engine.autoAlocateQtty update it when the total is
		// reallocated.
		infoObj.setQttyEditText(textView2);
		textView2.setText(Utils.TWODDISPLAYFORMAT.format(infoObj.getQtty()));
		textView2.setTextColor(Color.BLACK);
		textView2.setGravity(Gravity.RIGHT);
		textView2.setPadding(2, 0, 2, 0);
		Utils.setViewBackground(textView2, view.getContext(), R.drawable.details_background_opaque);
		textView2.setKeyListener(null);
		// The tag carries the lot, so the click handler edits the row it belongs to.
		textView2.setTag(infoObj);
		
		textView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				final ItemXMaterial linkMatInfo = (ItemXMaterial) v.getTag();
				NumericKeyboardDialog numericKeyDialog = new NumericKeyboardDialog(
						view.getContext(), "");
				// Input is bounded between zero and this lot's availability.
				numericKeyDialog.setMaxValue(Utils.TWODFORMAT.format(linkMatInfo.getAvailableQtty()));
				numericKeyDialog.setMinValue(Utils.TWODFORMAT.format(0));
                numericKeyDialog.setDefaultValue(Utils.TWODFORMAT.format(linkMatInfo.getQtty()));
				numericKeyDialog.setOnEnterClickListener(new NumericKeyboardDialog.OnEnterClickListener() {

					@Override
					public void OnNextClick() {
					}

					@Override
					public void OnEnterClick(NumericKeyboardDialog numericKeyboardDialog) {
						double qtty = Double.parseDouble(numericKeyboardDialog.getInputStr());
						((TextView) v).setText(Utils.TWODDISPLAYFORMAT.format(qtty));
						linkMatInfo.setQtty(qtty);
						// Changing one lot recomputes the total field from all lots, converted to
						// the selected unit.
						inputField.setText(Utils.TWODFORMAT.format(computeTotalQtty()));
					}
				});

				numericKeyDialog.show();
			}
		});
		
		TableRow.LayoutParams params2 = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		params2.setMargins(2, 0, 2, 0);
		row.addView(textView2, params2);
		
		
		for (MaterialConfigProperty column : engine.materialConfigProperties) {
			if (column.getDisplayOrder() == -1)
				continue;
			TextView textView = new TextView(view.getContext());
			//ReadOnly
			if (infoObj.getProperties().containsKey(column.getPropertyCode())) {
				String columnValue = infoObj.getProperties().get(
						column.getPropertyCode());
				if (TextUtils.equals("BBD", column.getPropertyCode())) {
					// BBD values are reformatted as dates; if conversion returns null, the raw
					// string is shown.
					Date date = Utils.ConvertStringToDate(columnValue);
					if (date != null) {
						columnValue = Utils.DATESIMPPLEFORMAT.format(date);
					}
				}

				textView.setText(columnValue);
			}
			textView.setTextColor(Color.BLACK);
			textView.setPadding(2, 0, 2, 0);
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					TableRow.LayoutParams.WRAP_CONTENT,
					TableRow.LayoutParams.WRAP_CONTENT);
			row.addView(textView, params);
		}
		TableLayout.LayoutParams layoutParams =new TableLayout.LayoutParams();
		layoutParams.setMargins(0, 4, 0, 0);
		tl.addView(row, layoutParams);
	}

	private void createStockRows(View view) {
		// Sorting by display order happens before the header and rows are built, so both use the
		// same column order.
		Collections.sort(engine.materialConfigProperties,
				new Comparator<MaterialConfigProperty>() {

					@Override
					public int compare(MaterialConfigProperty object1,
							MaterialConfigProperty object2) {
						return Integer.valueOf(object1.getDisplayOrder())
								.compareTo(
										Integer.valueOf(object2
												.getDisplayOrder()));
					}
				});
		createHeaderRow(view);
		for (ItemXMaterial material : engine.materials) {
			// Matches on hash key, cell and stock administration and takes the first hit, as
			// getPanelColumns does.
			if (mProduct.getMaterials() != null) {
				for (OrderDetailXMaterial orderMaterial : mProduct
						.getMaterials()) {
					if (TextUtils.equals(material.getMaterialHashKey(),
							orderMaterial.getMaterialHashKey())
							&& Utils.equals(material.getCellId(),
									orderMaterial.getCellId())
							&& Utils.equals(material.getStockAdministrationId(),
									orderMaterial.getStockAdministrationId())) {
						material.setQtty(orderMaterial.getQtty());
						break;
					}
				}
			}
			createStockRow(view, material);
		}
	}

	/**
	 * Sums the lots' quantities, which are in the lots' unit, each divided by the selected unit's
	 * rate. Example: lots at 6 and 18 with rate 12 give 0.5 + 1.5 = 2.
	 */
	private double computeTotalQtty() {
		double totalQtty = 0d;
		for (ItemXMaterial material : engine.materials) {
			totalQtty += material.getQtty() / (getUMCRate(mUmSpinner.getSelectedItemPosition()));
		}
		return totalQtty;
	}

    @Override
    protected void onUmChanged(){
        super.onUmChanged();

        double qtty = Double.parseDouble(getInputStr());
        engine.autoAlocateQtty(qtty, getUMCRate(mUmSpinner.getSelectedItemPosition()));
    }
}
