/*
 * Produces the export text for one payment record. The payment's DbManager writes the whole XML
 * into the builder, and putData records the payment number, internal date, escaped customer name
 * and online flag for the Exportable getters. One constructor takes a Payment that is already
 * loaded. The other loads the payment by ObjectId and applies location and last-export filters,
 * which can set skip and return early without building anything.
 */
package com.velritia.sfa.sync.datasets;

import android.text.TextUtils;
import android.util.Log;

import com.velritia.sfa.db.DbManager;
import com.velritia.sfa.db.DbManagerRegistry;
import com.velritia.sfa.db.Payment;
import com.velritia.sfa.db.Utils;

import java.util.HashMap;
import java.util.Map;

public class DSPayment implements Exportable {

	private String info1, info2, info3;
	private String exportableString;
	private int isOnline;
	StringBuilder dataBuilder;
	public boolean skip = false;

	public DSPayment(Payment payment) throws EmptyObjectException {
		// The raw cast lets the runtime class of the payment choose its manager from the registry.
		@SuppressWarnings({ "unchecked", "rawtypes" })
		DbManager<Payment> manager = DbManagerRegistry.get((Class) (payment.getClass()));
		putData(payment, manager);
	}

	/**
	 * A null partailLastExport counts as false. When it is true, a payment with a print count of 0
	 * or less is skipped. For example, a print count of 0 with TRUE sets skip and builds nothing.
	 */
	public DSPayment(String objectId, String partialExportLocationId,
			Boolean partailLastExport) throws EmptyObjectException {

		Map<String, Object> keys = new HashMap<String, Object>();
		keys.put("ObjectId", objectId);
		DbManager<Payment> manager = DbManagerRegistry.get(Payment.class);
		Payment payment = manager.load(keys);
		
		if (!TextUtils.isEmpty(partialExportLocationId)) {
			if (!payment.getLocationId().equals(partialExportLocationId)) {
				skip = true;
				return;
			}
		}
		
		if (partailLastExport != null && partailLastExport) {
			if (payment.getPrintCount() <= 0) {
				skip = true;
				return;
			}
		}

		putData(payment, manager);
	}

	/**
	 * Fills the builder and the summary fields together. It throws EmptyObjectException when the
	 * manager writes nothing.
	 */
	private void putData(Payment payment, DbManager<Payment> manager)
			throws EmptyObjectException {
		dataBuilder = new StringBuilder();
		manager.buildSyncXml(dataBuilder, payment, true);
		info1 = payment.getPaymentNumber();
		info2 = Utils.DBDATEFORMATEX.format(payment.getInternalDate());
		info3 = Utils.escapeXmlElement(payment.getCustomerName());
		// The online flag from the payment's unit of work is stored as 1 or 0.
		isOnline = payment.getUnitOfWork().getIsOnline() ? 1 : 0;
		if (dataBuilder.length() == 0)
			throw new EmptyObjectException();
		if (dataBuilder != null) {
			Log.i("MSG", dataBuilder.toString());
		}
	}

	@Override
	public String getExportableString() {
		// No child lookup is needed here, because the manager already wrote the full XML. The
		// first call just caches the builder's text.
		if (exportableString == null && dataBuilder.length() > 0) {
			exportableString = dataBuilder.toString();
		}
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

	@Override
	public int getIsOnline() {
		return isOnline;
	}

}
