/*
 * Drives the bordereau tab: the list comes from getPaymentBordereauCursor, a tapped row shows that
 * bordereau's payments, and the menu item starts a new bordereau from payments not yet on one. The
 * fields newBordereau, shownBordereauId and payments hold the shared state. Showing a saved
 * bordereau clears newBordereau and sets shownBordereauId, while starting a new one does the
 * reverse. Saving writes everything in one transaction and then switches to showing what was
 * saved. Printing passes the listed payment ids to PaymentPrintHelper and reloads the list when
 * printing ends.
 */
package com.velritia.sfa;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velritia.sfa.adapters.PaymentBordereauListAdapter;
import com.velritia.sfa.adapters.PaymentBordereauXPaymentsListAdapter;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.DocumentEventType;
import com.velritia.sfa.db.PaymentBordereau;
import com.velritia.sfa.db.PaymentBordereauDetail;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.sync.datasets.DSFactory;
import com.velritia.sfa.tasks.PaymentPrintHelper;
import com.velritia.sfa.tasks.PrintEvents;

import java.util.ArrayList;
import java.util.List;

/**
 * Close-day tab: the payment bordereaux, the payments of the one chosen, and a new bordereau that
 * gathers every payment not yet on one, deposited to a bank account of the device. The payments of
 * a bordereau are printed as bordereau copies (event type 2).
 */
public class PaymentsBordereauListActivity extends TListFragment {

	/**
	 * The first placeholder only echoes the bordereau id into every row. loadPayments always binds
	 * the print event type second, so PAYMENT_PRINT_COUNT must hold exactly one placeholder, and a
	 * where clause may add a third.
	 */
	private static final String PAYMENTS_SELECT = "select ? as PaymentBordereauId, p.ObjectId, p.PaymentNo, p.PaymentDate, ifnull(p.Amount, 0) as Amount, " +
			"c.Name as CustomerName, cl.SyntheticName as LocationName, " +
			DatabaseManager.PAYMENT_PRINT_COUNT + " " +
			"from Payment p left join Customer c on c.ObjectId = p.CustomerId left join CustomerLocation cl on cl.ObjectId = p.CustomerLocationId where ";

	private PaymentBordereauListAdapter mAdapter;
	private PaymentBordereauXPaymentsListAdapter paymentsAdapter;
	private TextView bordereauInfo;
	private Spinner bankAccount;
	private Button btnSave;
	private Button btnPrint;
	/** The bordereau being made; null while a saved one is shown. */
	private PaymentBordereau newBordereau;
	/**
	 * setPayments replaces this list rather than changing it in place, and printBordereau reads
	 * the payment ids from it.
	 */
	private List<PaymentBordereauDetail> payments = new ArrayList<PaymentBordereauDetail>();
	/**
	 * Set only while a saved bordereau is shown; the print callback checks it to decide whether to
	 * reload.
	 */
	private String shownBordereauId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.payments_bordereau_layout, container, false);
		bordereauInfo = (TextView) view.findViewById(R.id.bordereauInfo);
		bankAccount = (Spinner) view.findViewById(R.id.bordereauBankAccount);
		btnSave = (Button) view.findViewById(R.id.btnSaveBordereau);
		btnPrint = (Button) view.findViewById(R.id.btnPrintBordereau);

		// The adapter gets the first list here; later lists reach it through setPayments, because
		// the payments field itself is reassigned.
		paymentsAdapter = new PaymentBordereauXPaymentsListAdapter(getActivity(), payments);
		((ListView) view.findViewById(R.id.bordereauPayments)).setAdapter(paymentsAdapter);

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveNewBordereau();
			}
		});
		btnPrint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				printBordereau();
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Built with a null cursor; onResume supplies the real one each time the tab is shown.
		mAdapter = new PaymentBordereauListAdapter(getActivity(), null, new String[] { "DocumentDate" }, new int[] { R.id.paymentBordereauDate });
		setListAdapter(mAdapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// The row tag carries the id, state and message, while the date is read from the
				// row's own text view, giving "date - state (message)", with the brackets only
				// when the message is non-empty.
				PaymentBordereauListAdapter.PaymentBordereauTag tag = (PaymentBordereauListAdapter.PaymentBordereauTag) row.getTag();
				showBordereau(tag.getObjectId(), ((TextView) row.findViewById(R.id.paymentBordereauDate)).getText() + " - " + tag.getUowState()
						+ (TextUtils.isEmpty(tag.message) ? "" : " (" + tag.message + ")"));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle(R.string.t_payment_bordereau);
		// The empty filter loads every bordereau, and it is queried again on every resume, so new
		// saves appear.
		mAdapter.changeCursor(DatabaseManager.getPaymentBordereauCursor("").getCursor());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu id R.id.add_new is what onOptionsItemSelected matches to start a new bordereau.
		menu.add(Menu.NONE, R.id.add_new, Menu.NONE, "Borderou nou").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.add_new) {
			startNewBordereau();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showBordereau(String paymentBordereauId, String info) {
		newBordereau = null;
		shownBordereauId = paymentBordereauId;
		// A fresh PaymentBordereau is used here only to hold the details and compute getTotalValue
		// from them.
		PaymentBordereau shown = new PaymentBordereau();
		shown.setPaymentBordereauDetails(loadPayments("p.ObjectId in (select PaymentId from PaymentBordereauDetail where PaymentBordereauId = ?)", paymentBordereauId));
		setPayments(shown.getPaymentBordereauDetails());
		bordereauInfo.setText("Borderou din " + info + " - Total: " + Utils.TWODDISPLAYFORMAT.format(shown.getTotalValue()));
		// A saved bordereau is read-only here, so the account choice and save are hidden and only
		// print is shown.
		bankAccount.setVisibility(View.GONE);
		btnSave.setVisibility(View.GONE);
		btnPrint.setVisibility(View.VISIBLE);
	}

	/** A new bordereau with every payment not yet on one. */
	private void startNewBordereau() {
		// This where clause has no placeholder, so only two arguments are bound, and the empty
		// string merely fills the PaymentBordereauId column.
		List<PaymentBordereauDetail> details = loadPayments("p.ObjectId not in (select PaymentId from PaymentBordereauDetail)", "");
		// With no free payments nothing is created, and the current view and state stay as they
		// were.
		if (details.isEmpty()) {
			Toast.makeText(getActivity(), "Nu exista incasari care sa nu fie pe un borderou!", Toast.LENGTH_LONG).show();
			return;
		}
		newBordereau = PaymentBordereau.initNew();
		newBordereau.setPaymentBordereauDetails(details);
		shownBordereauId = null;
		setPayments(details);
		bordereauInfo.setText("Borderou nou din " + Utils.DATEFORMAT.format(newBordereau.getDocumentDate()) + " - Total: "
				+ Utils.TWODDISPLAYFORMAT.format(newBordereau.getTotalValue()));

		// In SQLite, || with a null gives null, so ifnull keeps the label non-null; a missing bank
		// name gives " - " followed by the account.
		Cursor accounts = SFA.get().getDB().rawQuery("select DeviceXBankAccountId as _id, ifnull(BankName, '') || ' - ' || ifnull(BankAccount, '') as Name " +
				"from DeviceXBankAccount order by BankName, BankAccount", null);
		SimpleCursorAdapter accountsAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, accounts,
				new String[] { "Name" }, new int[] { android.R.id.text1 }, 0);
		accountsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bankAccount.setAdapter(accountsAdapter);
		bankAccount.setVisibility(View.VISIBLE);
		btnSave.setVisibility(View.VISIBLE);
		btnPrint.setVisibility(View.GONE);
	}

	/** Saves the new bordereau, its payments and its unit of work (PB, to be sent). */
	private void saveNewBordereau() {
		// With no account rows the spinner has no selection, and the bordereau keeps the account
		// id that initNew gave it.
		if (bankAccount.getSelectedItemId() != AdapterView.INVALID_ROW_ID)
			newBordereau.setDeviceXBankAccountId((int) bankAccount.getSelectedItemId());

		SQLiteDatabase db = SFA.get().getDB();
		// A failing insertOrThrow skips setTransactionSuccessful, so endTransaction rolls back the
		// header, details and unit of work together, and the exception leaves before the list is
		// refreshed.
		db.beginTransaction();
		try {
			db.insertOrThrow(newBordereau.getTableName(), null, newBordereau.getChanges());
			for (PaymentBordereauDetail detail : newBordereau.getPaymentBordereauDetails()) {
				// Details are linked only here because loadPayments filled their bordereau id with
				// the empty string.
				detail.setPaymentBordereauId(newBordereau.getPaymentBordereauId());
				ContentValues values = detail.getChanges();
				// The put replaces any Amount that getChanges() already held with getAmount() as a
				// double.
				values.put("Amount", detail.getAmount().doubleValue());
				db.insertOrThrow(detail.getTableName(), null, values);
			}
			// Inserted in the same transaction, so a bordereau is never stored without its unit of
			// work.
			DatabaseManager.insertUnitOfWork(db, newBordereau.getPaymentBordereauId(), DSFactory.PAYMENTBORDEREAU_OBJECT_TYPE, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		mAdapter.changeCursor(DatabaseManager.getPaymentBordereauCursor("").getCursor());
		// Switching to the saved view sets newBordereau to null and hides save, so the same
		// bordereau cannot be inserted twice.
		showBordereau(newBordereau.getPaymentBordereauId(), Utils.DATEFORMAT.format(newBordereau.getDocumentDate()) + " - " + newBordereau.getObjectState());
	}

	private void printBordereau() {
		// The ids follow the listed order, which is payment date and then number.
		String[] paymentIds = new String[payments.size()];
		for (int i = 0; i < paymentIds.length; i++)
			paymentIds[i] = payments.get(i).getPaymentId();
		PaymentPrintHelper.print(getActivity(), paymentIds, new PrintEvents() {
			@Override
			public void onPrintFinished(boolean status, String[] objectIds) {
				// The print counts shown come from the print events just recorded.
				if (shownBordereauId != null && isAdded())
					setPayments(loadPayments("p.ObjectId in (select PaymentId from PaymentBordereauDetail where PaymentBordereauId = ?)", shownBordereauId));
			}
		}, DocumentEventType.PaymentBordereauPrint);
	}

	private List<PaymentBordereauDetail> loadPayments(String where, String paymentBordereauId) {
		List<PaymentBordereauDetail> list = new ArrayList<PaymentBordereauDetail>();
		// The number of arguments must match the placeholders. For example, showBordereau binds
		// id, print type, id, while startNewBordereau binds the empty string and the print type.
		String[] args = where.contains("?")
				? new String[] { paymentBordereauId, Integer.toString(DocumentEventType.PaymentBordereauPrint), paymentBordereauId }
				: new String[] { paymentBordereauId, Integer.toString(DocumentEventType.PaymentBordereauPrint) };
		// Sorting by date and then number keeps repeated loads of one bordereau in the same order.
		TCursor c = new TCursor(SFA.get().getDB().rawQuery(PAYMENTS_SELECT + where + " order by p.PaymentDate, p.PaymentNo", args));
		while (c.moveToNext()) {
			PaymentBordereauDetail detail = new PaymentBordereauDetail();
			detail.loadFromCursor(c);
			list.add(detail);
		}
		c.close();
		return list;
	}

	private void setPayments(List<PaymentBordereauDetail> list) {
		// The field and the adapter change together, so printBordereau prints exactly what is
		// listed.
		payments = list;
		paymentsAdapter.setPayments(list);
	}
}
