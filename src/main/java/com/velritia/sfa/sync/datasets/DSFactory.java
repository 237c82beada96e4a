/*
 * Maps a sync object-type code to the Exportable dataset that renders that record for export. One
 * overload takes an object id and a code, and it handles every code that getAvailableObjectTypes
 * lists. The other takes an already loaded entity and handles only payments, agent expense slips
 * and document comments, choosing by the code stored on the entity's unit of work. Both return
 * null for a code they do not handle.
 */
package com.velritia.sfa.sync.datasets;

import android.content.Context;

import com.velritia.sfa.db.AgentExpenseSlip;
import com.velritia.sfa.db.DocumentComment;
import com.velritia.sfa.db.Payment;
import com.velritia.sfa.db.SyncEntityBase;

public class DSFactory {

	public static final String CUSTOMER_OBJECT_TYPE = "C";
	public static final String CUSTOMERLOCATION_OBJECT_TYPE = "CL";
	public static final String INVOICE_OBJECT_TYPE = "F";
	public static final String FISCALNOTE_OBJECT_TYPE = "BF";
	public static final String PAYMENTBORDEREAU_OBJECT_TYPE = "PB";
	public static final String SALESMAN_VISIT_OBJECT_TYPE = "SV";

	public static final String ORDER_OBJECT_TYPE = "CO";
	public static final String PAYMENT_OBJECT_TYPE = "I";
	public static final String UOW_TYPE_QUESTIONNAIRE = "SA";
	public static final String UOW_AGENT_EXPENSE_SLIP = "AE";
	public static final String UOW_DOCUMENT_COMMENT = "DC";

	/**
	 * A new array is built on each call, so a caller may modify it freely. It holds the 11 named
	 * codes plus PR, DE and AI.
	 */
	public static String[] getAvailableObjectTypes() {
		String[] objectTypes = new String[] {
				DSFactory.ORDER_OBJECT_TYPE,
				DSFactory.SALESMAN_VISIT_OBJECT_TYPE, 
				DSFactory.PAYMENT_OBJECT_TYPE,
				DSFactory.CUSTOMERLOCATION_OBJECT_TYPE, 
				DSFactory.CUSTOMER_OBJECT_TYPE, 
				DSFactory.INVOICE_OBJECT_TYPE,
				DSFactory.FISCALNOTE_OBJECT_TYPE, 
				DSFactory.PAYMENTBORDEREAU_OBJECT_TYPE,
				DSFactory.UOW_TYPE_QUESTIONNAIRE, 
				DSFactory.UOW_AGENT_EXPENSE_SLIP,
				DSFactory.UOW_DOCUMENT_COMMENT, 
				"PR",
				"DE",
				"AI"
				};
		return objectTypes;
	}

	public static Exportable createDSExportable(Context context,
			String objectId, String objectType, String orderObjectId, Boolean isPrint) throws EmptyObjectException {
		// The code is trimmed first, so a padded value such as "F " still selects the invoice
		// dataset.
		objectType = objectType.trim();

		if (objectType.equalsIgnoreCase(CUSTOMER_OBJECT_TYPE)) {
			return new DSCustomer(context, objectId);
		} else if (objectType.equalsIgnoreCase(CUSTOMERLOCATION_OBJECT_TYPE)) {
			return new DSCustomerLocation(context, objectId);
		} else if (objectType.equalsIgnoreCase(ORDER_OBJECT_TYPE)) {
			return new DSOrder(context, objectId, orderObjectId);
		} else if (objectType.equalsIgnoreCase(SALESMAN_VISIT_OBJECT_TYPE)) {
			return new DSSalesmanVisit(context, objectId);
		} else if (objectType.equalsIgnoreCase(INVOICE_OBJECT_TYPE)) {
			// Invoices, BF documents and AI documents share DSInvoice; the code is passed on so
			// that the document query and the AI-only destination address column follow it.
			return new DSInvoice(context, objectId, objectType);
		} else if (objectType.equalsIgnoreCase(FISCALNOTE_OBJECT_TYPE)) {
			return new DSInvoice(context, objectId, objectType);
		}  else if (objectType.equalsIgnoreCase("AI")) {
			return new DSInvoice(context, objectId, objectType);
		} else if (objectType.equalsIgnoreCase(PAYMENT_OBJECT_TYPE)) {
			return new DSPayment(objectId, orderObjectId,isPrint);
		} else if (objectType.equalsIgnoreCase(PAYMENTBORDEREAU_OBJECT_TYPE)) {
			return new DSPaymentBordereau(context, objectId);
		} else if (objectType.equals(UOW_TYPE_QUESTIONNAIRE)) {
			return new DSQuestionnaire(context, objectId);
		} else if (objectType.equals(UOW_AGENT_EXPENSE_SLIP)) {
			return new DSAgentExpenseSlip(objectId);
		} else if (objectType.equalsIgnoreCase(UOW_DOCUMENT_COMMENT)) {
			return new DSDocumentComment(objectId);
		} else if (objectType.equals("PR")) {
			return new DSDocumentPrintRequest(objectId);
		} else if (objectType.equals("DE")) {
			return new DSDocumentEvent(objectId);
		} else {
			return null;
		}
	}

	public static Exportable createDSExportable(Context context,
			SyncEntityBase entity) throws EmptyObjectException {
		String objectType = entity.getUnitOfWork().getObjectType();
		if (objectType.equalsIgnoreCase(PAYMENT_OBJECT_TYPE)) {
			// The entity is cast to the class that matches its code, so an entity whose code and
			// class disagree throws ClassCastException.
			return new DSPayment((Payment) entity);
		} else if (objectType.equalsIgnoreCase(UOW_AGENT_EXPENSE_SLIP)) {
			return new DSAgentExpenseSlip((AgentExpenseSlip) entity);
		} else if (objectType.equalsIgnoreCase(UOW_DOCUMENT_COMMENT)) {
			return new DSDocumentComment((DocumentComment) entity);
		} else {
			return null;
		}

	}
}
