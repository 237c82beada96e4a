/*
 * Renders a sales document and its detail lines for the sync export in two stages. The constructor
 * queries the document by id and type, writes the opening document element with its fields, and
 * fixes the summary fields. The nested DSInvoiceDetail is created only on the first
 * getExportableString call; it queries the detail lines and, for each line, its special-offer and
 * material rows. Its output and the closing document tag go into the same builder, whose text is
 * then cached.
 */
package com.velritia.sfa.sync.datasets;

import static com.velritia.sfa.sync.datasets.KeyValuePair.buildKeyValueFormattedString;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velritia.sfa.Logger;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Utils;

/**
 * Exports a document row as escaped markup (&lt; and &gt;) with its detail lines appended lazily.
 */
public class DSInvoice implements Exportable {

	private String exportableString;
	private String info1;
	private String info2;
	private String info3;
	private int isOnline;

	/**
	 * The delimiters are already escaped as &lt; and &gt;, so the whole payload is the escaped
	 * form of the markup, and every element below is built from these two constants.
	 */
	public static final String START_TAG = "&lt;";
	public static final String END_TAG = "&gt;";

	public static final String INVOICE_TAG = "document";
	/**
	 * INVOICE_START_TAG has no closing delimiter because the field attributes follow it; END_TAG
	 * is appended after them during construction, and INVOICE_END_TAG is added only once the
	 * details have been appended.
	 */
	public static final String INVOICE_START_TAG = START_TAG + INVOICE_TAG;
	public static final String INVOICE_END_TAG = START_TAG + "/" + INVOICE_TAG	+ END_TAG;
	public static final String INVOICE_DETAIL_TAG = "documentdetail";

	private Context context;
	private String objectId;
	private StringBuilder dataBuilder;

	/**
	 * Only the first row returned for the id and type is used; when the query returns no row the
	 * builder stays empty and construction fails with EmptyObjectException.
	 */
	public DSInvoice(Context context, String objectId, String type) throws EmptyObjectException {
		this.context = context;
		this.objectId = objectId;
		dataBuilder = new StringBuilder();

		TCursor cursor = DatabaseManager.getDocumentToExport(objectId, type);
		if (cursor.moveToFirst()) {
			// Build invoice record
			dataBuilder.append(INVOICE_START_TAG);
			dataBuilder.append(buildKeyValueFormattedString("ObjectId", cursor.getString("ObjectId"), true));
			dataBuilder.append(buildKeyValueFormattedString("CustomerId", cursor.getString("CustomerId"), true));
			dataBuilder.append(buildKeyValueFormattedString("BackOfficeCustomerId", cursor.getString("BOCustomerId"),true));
			dataBuilder.append(buildKeyValueFormattedString("DocumentNo", cursor.getString("DocumentNo"), true));
			dataBuilder.append(buildKeyValueFormattedString("DocumentPrefix", cursor.getString("DocumentPrefix"), true));
			dataBuilder.append(buildKeyValueFormattedString("DocumentSuffix", cursor.getString("DocumentSuffix"), true));
			dataBuilder.append(buildKeyValueFormattedString("InternalDate", cursor.getString("InternalDate"), true));
			dataBuilder.append(buildKeyValueFormattedString("PaymentTypeId", cursor.getString("PaymentTypeId"), true));
			dataBuilder.append(buildKeyValueFormattedString("DueDays", cursor.getString("DueDays"), true));
			dataBuilder.append(buildKeyValueFormattedString("TotalValue", cursor.getString("TotalValue"), true));
			dataBuilder.append(buildKeyValueFormattedString("Content", cursor.getString("Content"), true));
			dataBuilder.append(buildKeyValueFormattedString("CustomerName", cursor.getString("CustomerName"), true));
			dataBuilder.append(buildKeyValueFormattedString("ReturnToDocNo", cursor.getString("ReturnToDocNo"), true));
			dataBuilder.append(buildKeyValueFormattedString("ReturnToDocPrefix", cursor.getString("ReturnToDocPrefix"), true));
			dataBuilder.append(buildKeyValueFormattedString("ReturnToDocSuffix", cursor.getString("ReturnToDocSuffix"), true));
			dataBuilder.append(buildKeyValueFormattedString("CustomerLocationId", cursor.getString("CustomerLocationId"), true));
			dataBuilder.append(buildKeyValueFormattedString("BackOfficeCustomerLocationId", cursor.getString("BOCustomerLocationId"), true));
			dataBuilder.append(buildKeyValueFormattedString("DelegateName", cursor.getString("DelegateName"), true));
			dataBuilder.append(buildKeyValueFormattedString("DelegatePIN", cursor.getString("DelegatePIN"), true));
			dataBuilder.append(buildKeyValueFormattedString("DelegateIdentityCard", cursor.getString("DelegateIdentityCard"), true));
			dataBuilder.append(buildKeyValueFormattedString("DelegateIssuedBy", cursor.getString("DelegateIssuedBy"), true));
			dataBuilder.append(buildKeyValueFormattedString("TransportType", cursor.getString("TransportType"), true));
			dataBuilder.append(buildKeyValueFormattedString("TransportNumber", cursor.getString("TransportNumber"), true));
			dataBuilder.append(buildKeyValueFormattedString("DocumentStateId", cursor.getString("DocumentStateId"), true));
			dataBuilder.append(buildKeyValueFormattedString("PrintCount", cursor.getString("PrintCount"), true));
			dataBuilder.append(buildKeyValueFormattedString("Comments", cursor.getString("Comments"), true));
			dataBuilder.append(buildKeyValueFormattedString("UseMaterials", cursor.getString("UseMaterials"), true));
			// DestinationAddressId is written only for type AI and only when its column is not
			// null; for the other types it is never emitted.
			if(TextUtils.equals(type,"AI")){
				if(!cursor.isNull(cursor.getColumnIndex("DestinationAddressId")))
				dataBuilder.append(buildKeyValueFormattedString("DestinationAddressId", cursor.getString("DestinationAddressId"), true));
			}
			// This closes just the opening document tag; the element stays open until
			// getExportableString appends the details and INVOICE_END_TAG.
			dataBuilder.append(END_TAG);
		
			// The summary fields come from the same row: the document number, the internal date,
			// and the customer name, which is the only one of the three passed through
			// Utils.escapeXmlElement.
			info1 = cursor.getString("DocumentNo");
			info2 = cursor.getString("InternalDate");
			info3 = Utils.escapeXmlElement(cursor.getString("CustomerName"));
			
			cursor.close();
		}

		// For example, an unknown id yields no row, so nothing is appended, the length is 0 and
		// the exception is thrown.
		if(dataBuilder.length() == 0){
			throw new EmptyObjectException();
		}
	}

	@Override
	public String getExportableString() {
		// The first call with a non-empty builder runs the detail queries and completes the
		// element, and later calls return the cached string, so the details are never appended
		// twice. The details are read at this moment, not at construction.
		if (exportableString == null && dataBuilder.length()>0) {
			dataBuilder.append(new DSInvoiceDetail(this.context, this.objectId).getExportableString());
			dataBuilder.append(INVOICE_END_TAG);
			exportableString = dataBuilder.toString();
		}
		// This log line runs on every call, including the ones that return the cached string.
		Log.i("MSG", "DSInvoice: " + exportableString);
		return exportableString;
	}

	@Override
	public String getInfo1() {
		return info1;
	}

	@Override
	public String getInfo2() {
		return info2;
	}

	@Override
	public String getInfo3() {
		return info3;
	}

	/**
	 * isOnline is not assigned anywhere in this class, so this reports the default 0.
	 */
	@Override
	public int getIsOnline() {
		return isOnline;
	}

	/**
	 * An inner, non-static class: it reads the outer instance's builder for its per-row log line,
	 * so it can only be created through a DSInvoice instance.
	 */
	class DSInvoiceDetail implements Exportable {

		private Context context;
		private String objectId;

		private String exportableString;

		DSInvoiceDetail(Context context, String objectId) {
			this.context = context;
			this.objectId = objectId;
		}

		@Override
		public String getExportableString() {
			// Builds into its own local builder once and caches the result; a document with no
			// detail rows yields an empty string, which the outer export still follows with the
			// closing document tag.
			if (exportableString == null) {
				StringBuilder dataBuilder = new StringBuilder();

				TCursor cursor = DatabaseManager.getInvoiceDetailsToExport(this.objectId);

				boolean hasSpecialOfferDetails;
				boolean hasMaterials;

				if (cursor.moveToFirst()) {
					do {
						// Both flags are reset for each detail row, so one row's children do not
						// carry over to the next.
						hasSpecialOfferDetails = false;
						hasMaterials = false;

						// The line's OrderDetailId links it to its special-offer and material
						// rows, so two child queries run for every detail line, and each cursor is
						// closed after its rows are written.
						int orderDetailId = cursor.getIntWithStringEmptyCheck("OrderDetailId");
						TCursor specialOfferDetailCursor = DatabaseManager.getOrderDetailXSpecialOfferDetailToExport(orderDetailId);
						TCursor materialsCursor = DatabaseManager.getOrderDetailXMaterialToExport(orderDetailId);

						// moveToFirst both tests for child rows and leaves the cursor on the first
						// one, which the do-while loops below need in order to read that row
						// without skipping it.
						if (specialOfferDetailCursor.moveToFirst()) {
							hasSpecialOfferDetails = true;
						}

						if (materialsCursor.moveToFirst()) {
							hasMaterials = true;
						}

						// Build invoice records
						dataBuilder.append(DSInvoice.START_TAG).append(DSInvoice.INVOICE_DETAIL_TAG);
						dataBuilder.append(buildKeyValueFormattedString("OrderDetailId", cursor.getString("OrderDetailId"), true));
						dataBuilder.append(buildKeyValueFormattedString("ItemId", cursor.getString("ItemId"), true));
						dataBuilder.append(buildKeyValueFormattedString("MeasuringUnitId", cursor.getString("MeasuringUnitId"), true));
						dataBuilder.append(buildKeyValueFormattedString("Qty", cursor.getString("Qty"), true));
						dataBuilder.append(buildKeyValueFormattedString("Price", cursor.getString("Price"), true));
						dataBuilder.append(buildKeyValueFormattedString("TotalDiscount", cursor.getString("TotalDiscount"), true));
						dataBuilder.append(buildKeyValueFormattedString("Amount", cursor.getString("Amount"), true));
						dataBuilder.append(buildKeyValueFormattedString("VATAmount", cursor.getString("VATAmount"), true));
						dataBuilder.append(buildKeyValueFormattedString("TotalAmount", cursor.getString("TotalAmount"), true));
						dataBuilder.append(buildKeyValueFormattedString("DiscountedPrice", cursor.getString("DiscountedPrice"), true));
						// The source and VAT fields are optional: each is written only when its
						// column is not null, while the fields above are appended for every row.
						if(!cursor.isNull(cursor.getColumnIndex("SrcDocDetId")))
						dataBuilder.append(buildKeyValueFormattedString("SrcDocDetId", cursor.getString("SrcDocDetId"), true));
						if(!cursor.isNull(cursor.getColumnIndex("SrcDocDetSiteId")))
						dataBuilder.append(buildKeyValueFormattedString("SrcDocDetSiteId", cursor.getString("SrcDocDetSiteId"), true));
						if(!cursor.isNull(cursor.getColumnIndex("VATId")))
						dataBuilder.append(buildKeyValueFormattedString("VATId", cursor.getString("VATId"), true));
						if(!cursor.isNull(cursor.getColumnIndex("VATPercent")))
						dataBuilder.append(buildKeyValueFormattedString("VATPercent", cursor.getString("VATPercent"), true));
						// These use getStringOrEmpty, so they are always written even when the column
						// is null.
						dataBuilder.append(buildKeyValueFormattedString("SpecialOfferId", cursor.getStringOrEmpty("SpecialOfferId"), true));
						dataBuilder.append(buildKeyValueFormattedString("SpecialOfferDetailId", cursor.getStringOrEmpty("SpecialOfferDetailId"), true));
						dataBuilder.append(buildKeyValueFormattedString("SODGroupConditionId", cursor.getStringOrEmpty("SODGroupConditionId"), true));
                        dataBuilder.append(buildKeyValueFormattedString("MultiplyFactor", cursor.getStringOrEmpty("MultiplyFactor"), true));
						
						// With children the element's attribute list ends with &gt;; without them
						// it is self-closed further down.
						if (hasSpecialOfferDetails || hasMaterials) {
							dataBuilder.append(DSInvoice.END_TAG);
						}
						

						// Example: a line with one special-offer row and no materials becomes the
						// documentdetail attributes, then &gt;, then one self-closed
						// ExtOrderDetailXSpecialOfferDetail element, then &lt;/documentdetail&gt;.
						if (hasSpecialOfferDetails) {
							do {
								dataBuilder.append(DSInvoice.START_TAG).append("ExtOrderDetailXSpecialOfferDetail");
								dataBuilder.append(buildKeyValueFormattedString("SpecialOfferId", specialOfferDetailCursor.getString("SpecialOfferId"), true));
								dataBuilder.append(buildKeyValueFormattedString("SpecialOfferDetailId", specialOfferDetailCursor.getString("SpecialOfferDetailId"), true));
								if(!specialOfferDetailCursor.isNull(specialOfferDetailCursor.getColumnIndex("DiscountPercent")))
								dataBuilder.append(buildKeyValueFormattedString("DiscountPercent", specialOfferDetailCursor.getString("DiscountPercent"), true));
								if(!specialOfferDetailCursor.isNull(specialOfferDetailCursor.getColumnIndex("DiscountId")))
								dataBuilder.append(buildKeyValueFormattedString("DiscountId", specialOfferDetailCursor.getString("DiscountId"), true));
								if(!specialOfferDetailCursor.isNull(specialOfferDetailCursor.getColumnIndex("DiscountAppliedToPrice")))
								dataBuilder.append(buildKeyValueFormattedString("DiscountAppliedToPrice", specialOfferDetailCursor.getString("DiscountAppliedToPrice"), true));
								// Each child element is self-closed with /&gt; because it has no
								// children of its own.
								dataBuilder.append("/").append(DSInvoice.END_TAG);
							} while (specialOfferDetailCursor.moveToNext());
						}
						specialOfferDetailCursor.close();
						
						if (hasMaterials) {
							do {
								dataBuilder.append(DSInvoice.START_TAG).append("DocumentDetailXMaterial");
								dataBuilder.append(buildKeyValueFormattedString("OrderDetailId",materialsCursor.getString("OrderDetailId"),true));
								dataBuilder.append(buildKeyValueFormattedString("ItemId",materialsCursor.getString("ItemId"),true));
								dataBuilder.append(buildKeyValueFormattedString("MeasuringUnitId",materialsCursor.getString("MeasuringUnitId"),true));
								dataBuilder.append(buildKeyValueFormattedString("StockAdministrationId",materialsCursor.getString("StockAdministrationId"),true));
								dataBuilder.append(buildKeyValueFormattedString("CellId",materialsCursor.getString("CellId"),true));
								dataBuilder.append(buildKeyValueFormattedString("MaterialHashKey",materialsCursor.getString("MaterialHashKey"),true));
								dataBuilder.append(buildKeyValueFormattedString("CKUHashKey",materialsCursor.getString("CKUHashKey"),true));
								dataBuilder.append(buildKeyValueFormattedString("Qtty",materialsCursor.getString("Qtty"),true));
								dataBuilder.append("/").append(DSInvoice.END_TAG);
							} while (materialsCursor.moveToNext());
						}
						materialsCursor.close();
						
						// close DocumentDetail
						if (!hasSpecialOfferDetails && !hasMaterials) {
							// A line with no children ends as &lt;documentdetail ... /&gt; with no
							// separate closing tag.
							dataBuilder.append("/").append(DSInvoice.END_TAG);
						} else {
							// Otherwise the element was already closed with &gt; above, so a
							// separate closing tag is needed to balance it.
							dataBuilder.append(DSInvoice.START_TAG).append("/").append(DSInvoice.INVOICE_DETAIL_TAG).append(DSInvoice.END_TAG);
						}
					
						// Logs both the outer document builder and the details built so far after
						// every line, so the logged text grows with each row.
						Logger.logSection("XML :: "+DSInvoice.this.dataBuilder.toString() +" and " +dataBuilder.toString());
						 
					} while (cursor.moveToNext());
				}

				cursor.close();
				// The string is cached even when it is empty, because the check above tests only
				// for null.
				exportableString = dataBuilder.toString();
				Log.i("MSG", "InvoiceDetail: " + exportableString);
			}

			return exportableString;
		}

		/**
		 * The detail part carries no summary fields of its own; these four getters return null and
		 * 0.
		 */
		@Override
		public String getInfo1() {
			return null;
		}

		@Override
		public String getInfo2() {
			return null;
		}

		@Override
		public String getInfo3() {
			return null;
		}

		@Override
		public int getIsOnline() {
			return 0;
		}

	}
}
