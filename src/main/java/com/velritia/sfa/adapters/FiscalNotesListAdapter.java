/*
 * Shows fiscal notes as list rows and lets the user print or cancel each one. Notes live in a full
 * list, and `filter` copies the matching ones into a second list; `getCount`, `getItem` and
 * `getView` read only that second list, so it must be rebuilt after the full list changes.
 * `getView` fills a recycled row, highlights the filter text, and wires the print and cancel
 * buttons. A print click checks the database, asks for confirmation and calls `printFiscalNote`,
 * which picks a printer from shared preferences. A callback then raises the note's print count in
 * the full list. A cancel click updates the database, then the note object, then redraws.
 */
package com.velritia.sfa.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velritia.sfa.P;
import com.velritia.sfa.R;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.FiscalNote;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.printer.PrinterDP05;
import com.velritia.sfa.printer.PrinterMirivoDP50;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FiscalNotesListAdapter extends BaseAdapter
{
	/**
	 * Full set of notes, used by `filter`, the total sum and the print-count callback.
	 */
	private List<FiscalNote> mFiscalNotes;
	/**
	 * Subset of `mFiscalNotes` that is displayed; row positions index into this list.
	 */
	private List<FiscalNote> mFilteredFiscalNotes;

	/**
	 * Lowercased filter text, or null when no filter is active.
	 */
	private String mFilter;
	private boolean mHighlightFilter;
	private String HTML_HIGHLIGHT_COLOR = "#468d25";
	private LayoutInflater mInflater;
	private Context mContext;
	SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	SimpleDateFormat mFullDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	private String invoiceType = "";

	public FiscalNotesListAdapter(Context context)
	{
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		mFiscalNotes = new ArrayList<FiscalNote>();
		mFilteredFiscalNotes = new ArrayList<FiscalNote>();
		// With `mFiscalNotes` still empty, this leaves the filtered list empty and clears
		// `mFilter`.
		filter(null, false);
	}
	
	@Override
	public long getItemId(int position)
	{
		// The id is the position in the filtered list, so the same note can get a different id
		// after filtering.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		// Views are inflated once and their children cached in a holder kept as the tag; a
		// recycled row keeps the previous note's values until the code below sets them again.
		if (convertView == null)
		{
			convertView = (LinearLayout) mInflater.inflate(R.layout.invoice_item, parent, false);
			holder = new ViewHolder();
			holder.InvoiceClientName = (TextView) convertView.findViewById(R.id.invoice_client_name);
			holder.RowIcon = (ImageView) convertView.findViewById(R.id.rowIcon);
			holder.InvoiceClientLocation = (TextView) convertView.findViewById(R.id.invoice_client_location);
			holder.InvoiceNo = (TextView) convertView.findViewById(R.id.invoice_no);
			holder.InvoiceDeliveryDate = (TextView) convertView.findViewById(R.id.invoice_delivery_date);
			holder.InvoiceOrderTotalValue = (TextView) convertView.findViewById(R.id.invoice_order_total_value);
			holder.InvoiceType = (TextView) convertView.findViewById(R.id.invoice_type);
			holder.InvoiceOverdueDate = (TextView) convertView.findViewById(R.id.invoice_overdue_date);
			holder.InvoicePrintNo = (TextView) convertView.findViewById(R.id.invoice_print_no);
			holder.RowPrint = (ImageView) convertView.findViewById(R.id.rowPrint);
			holder.Cancel = (Button) convertView.findViewById(R.id.invoice_button_cancel);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		final FiscalNote fiscalNote = mFilteredFiscalNotes.get(position); 

		
		String customerName = fiscalNote.getCustomerName();
		if (mFilter != null && mHighlightFilter)
		{
			// The match is found in a lowercased copy but cut from the original name, so the
			// highlighted part keeps its original case. Example: filter "ion", name "Marion SRL"
			// gives start 3 and end 6, producing "Mar" + colored "ion" + " SRL".
			int start = customerName.toLowerCase(Locale.getDefault()).indexOf(mFilter);
			int end = start + mFilter.length();
			if (start != -1)
			{
				String spannableTitle = customerName.substring(0, start) + "<font color='" + HTML_HIGHLIGHT_COLOR + "'>"
						+ customerName.substring(start, end) + "</font>" + customerName.substring(end);
				Log.i("SFA", spannableTitle);
				holder.InvoiceClientName.setText(Html.fromHtml(spannableTitle), TextView.BufferType.SPANNABLE);
			}
			else
			{
				holder.InvoiceClientName.setText(customerName);
			}
		}
		else
		{
			holder.InvoiceClientName.setText(customerName);
		}

		String invoiceStatus = fiscalNote.getStatus();
		if (invoiceStatus != null)
		{
			if ((invoiceStatus.equals("Rejected")) || invoiceStatus.equals("Rejected"))
			{
				holder.RowIcon.setImageResource(R.drawable.ic_delete);
			}
			else if (invoiceStatus.equals("Posted"))
			{
				holder.RowIcon.setImageResource(R.drawable.ic_checkmark);
			}
			else if (invoiceStatus.equals("Deleted"))
			{
				holder.RowIcon.setImageResource(R.drawable.btn_star_big_on);
			}
			
			else
			{
				holder.RowIcon.setImageResource(R.drawable.invoice_numbers);
			}

		}
		String locationName = fiscalNote.getCustomerLocationName();
		if (mFilter != null && mHighlightFilter)
		{
			int start = locationName.toLowerCase(Locale.getDefault()).indexOf(mFilter);
			int end = start + mFilter.length();
			if (start != -1)
			{
				String spannableTitle = locationName.substring(0, start) + "<font color='" + HTML_HIGHLIGHT_COLOR + "'>"
						+ locationName.substring(start, end) + "</font>" + locationName.substring(end);
				holder.InvoiceClientLocation.setText(Html.fromHtml(spannableTitle), TextView.BufferType.SPANNABLE);
			}
			else
			{
				holder.InvoiceClientLocation.setText(locationName);
			}
		}
		else
		{
			holder.InvoiceClientLocation.setText(locationName); 
		}

		holder.InvoiceNo.setText(String.valueOf(fiscalNote.getFiscalNoteNumber()));
		// A date that fails to parse is logged and leaves date null, which shows as empty text.
		Date date = null;
		try
		{
			date = mFullDateFormat.parse(fiscalNote.getFiscalNoteDate());
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		holder.InvoiceDeliveryDate.setText(date == null ? "" : Utils.DATEFORMAT.format(date));

		holder.InvoiceOrderTotalValue.setText(Utils.TWODFORMAT.format(fiscalNote.getFiscalNoteTotalValue()));
		// The code "BF" is matched ignoring case and replaced by a label; any other type is shown
		// as stored.
		if (fiscalNote.getInvoiceType().equalsIgnoreCase("BF"))
		{
			invoiceType = "Bon fiscal";
		}
		else
		{
			invoiceType = fiscalNote.getInvoiceType();
		}
		holder.InvoiceType.setText(invoiceType);
		date = null;
		try
		{
			date = mFullDateFormat.parse(fiscalNote.getFiscalNoteOverdueDate());
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		holder.InvoiceOverdueDate.setText(date == null ? "" : Utils.DATEFORMAT.format(date));

		holder.InvoicePrintNo.setText("" + fiscalNote.getFiscalNotePrintNo());

		// The note is stored on the print icon so the confirm dialog can read it back from the
		// clicked view.
		holder.RowPrint.setTag(fiscalNote);
		holder.RowPrint.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// 35 = canceled document state
				if ((fiscalNote.getDocumentStateId() != DatabaseManager.DOCUMENT_STATE_CANCELLED) && !fiscalNote.getStatus().equals("Rejected"))
				{
					// Notes without an order id in the database cannot be printed and only get an
					// information dialog.
					if (DatabaseManager.hasOrderId(fiscalNote.getObjectId()))
					{
						
						
						// The print count is read from the database instead of the row's object,
						// so a print recorded after the list loaded still blocks a second print.
						if (fiscalNoteWasPrinted(fiscalNote.getObjectId()))
						{
							P.ls("bonul fiscal a mai fost tiparit");
							
						}
						else
						{
							final FiscalNote printedNote = (FiscalNote)v.getTag();
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							Resources res = mContext.getResources();
							builder.setMessage(res.getString(R.string.prompt_print_fiscalNote))
							.setNegativeButton(res.getString(R.string.no), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int w)
								{
									dialog.dismiss();
								}
							})
							.setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									P.ls(" fiscalnote obj id is "+printedNote.getObjectId());
									// The print count is raised later by the callback that
									// `printFiscalNote` hands to the printer class, not by this
									// dialog.
									printFiscalNote(printedNote.getObjectId());
									P.ls("PRINTING...");
									refreshAdapter();
									dialog.dismiss();
								}
							}).setCancelable(false);
							AlertDialog popup = builder.create();
							popup.show();
						}	
					}
					else
					{
					
						// show message of not printing already sync bon fiscal
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							Resources res = mContext.getResources();
							builder.setMessage("Bonul este sincronizat si nu poate fi tiparit!")
							.setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.dismiss();
								}
							});
							AlertDialog popup = builder.create();
							popup.show();
						
					}
				}
			}
		});

		holder.Cancel.setTag(fiscalNote);
		
		// Only "Posted" and "Deleted" count as synced.
		boolean isSync = false;
		// invoiceStatus may be null, so a note with a null status counts as not synced.
		if("Posted".equals(invoiceStatus) || "Deleted".equals(invoiceStatus))
		{
				isSync = true;
		}
		 
			
		// The cancel button is hidden for synced notes that are not cancelled, for rejected notes
		// and for notes printed at least once. Example: a "Posted" note with print count 0 is
		// hidden, while a cancelled "Posted" note with print count 0 stays visible and is disabled
		// below.
		if (((isSync) && (fiscalNote.getDocumentStateId() != DatabaseManager.DOCUMENT_STATE_CANCELLED)) || ("Rejected".equals(invoiceStatus)) || (fiscalNote.getFiscalNotePrintNo() > 0))
		{
			holder.Cancel.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.Cancel.setVisibility(View.VISIBLE);
		}

		if (fiscalNote.getDocumentStateId() == DatabaseManager.DOCUMENT_STATE_CANCELLED)
		{
			holder.Cancel.setText(mContext.getString(R.string.label_canceled));
			holder.Cancel.setEnabled(false);
		}
		else
		{
			holder.Cancel.setText(mContext.getString(R.string.label_cancel_button));
			holder.Cancel.setEnabled(true);
		}

		// One shared listener serves every row; it finds the note through the button tag set
		// above.
		holder.Cancel.setOnClickListener(btnCancelClick);

		// Stored under a separate key so it does not replace the holder kept with
		// `setTag(holder)`.
		convertView.setTag(R.id.invoiceKey, fiscalNote);

		return convertView;
	}
	/**
	 * A note counts as printed when its stored print count is nonzero.
	 */
	private boolean fiscalNoteWasPrinted(String objectid)
	{
		boolean fiscalNotePrinted = false;
		P.ls("fiscalNoteWasPrinted = "+objectid);
		FiscalNote note = DatabaseManager.getFiscalNoteById(objectid);
		
		if(0 == note.getFiscalNotePrintNo())
		{
			fiscalNotePrinted = false;

		}
		else
		{
			fiscalNotePrinted = true;
		}
	
		return fiscalNotePrinted;
	}

	/**
	 * Confirms the cancel first; only the positive button changes anything.
	 */
	View.OnClickListener btnCancelClick = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			new AlertDialog.Builder(mContext).setMessage(mContext.getString(R.string.msg_cancel_fiscalNote))
					.setPositiveButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							FiscalNote fiscalNote = (FiscalNote) v.getTag(); 
							// The database is updated first, then the in-memory note, so the
							// redraw shows the cancelled label and a disabled button without
							// reloading the list.
							DatabaseManager.cancelDocument(fiscalNote.getObjectId());
							fiscalNote.setDocumentStateId(DatabaseManager.DOCUMENT_STATE_CANCELLED);
							notifyDataSetChanged();
						}
					}).setNegativeButton(mContext.getString(R.string.no), null).create().show();
		}
	};

	// Get Total Invoice Value
	public String getTotalInvoicesValue()
	{
		// Sums the full list, so the total ignores the current filter. Example: 10.5 and 4.25 give
		// 14.75, formatted by `TWODFORMAT`.
		double total = 0;

		for (FiscalNote fiscalNote : mFiscalNotes)
		{
			total += fiscalNote.getFiscalNoteTotalValue();
		}

		return Utils.TWODFORMAT.format(total);
	}

	@Override
	public int getCount()
	{
		return mFilteredFiscalNotes.size();
	}

	/**
	 * Returns the adapter's own list object, not a copy.
	 */
	public List<FiscalNote> getFiscalNotes()
	{
		return mFiscalNotes;
	}

	@Override
	public Object getItem(int position)
	{
		return mFilteredFiscalNotes.get(position);
	}

	static class ViewHolder
	{
		TextView InvoiceClientName;
		TextView InvoiceClientLocation;
		TextView InvoiceNo;
		TextView InvoiceDeliveryDate;
		TextView InvoiceOrderTotalValue;
		TextView InvoiceType;
		TextView InvoiceOverdueDate;
		TextView InvoicePrintNo;
		ImageView RowIcon;
		ImageView RowPrint;
		Button Cancel;

	}

	/**
	 * An empty or blank filter shows every note. Otherwise a note matches when its customer name
	 * or location contains the lowercased filter text. `trim` is used only for the empty check, so
	 * " ion" is searched with its leading space.
	 */
	public void filter(String filter, boolean hightlightFilter)
	{
		try {

		mFilteredFiscalNotes.clear();
		if ((filter == null) || (filter.trim().length() == 0))
		{
			mFilter = null;
			for (FiscalNote fiscalNote : mFiscalNotes)
			{
				mFilteredFiscalNotes.add(fiscalNote);
			}
		}
		else
		{
			mFilter = filter.toLowerCase(Locale.getDefault());
			for (FiscalNote fiscalNote : mFiscalNotes)
			{
				if (fiscalNote.getCustomerName().toLowerCase(Locale.getDefault()).indexOf(mFilter) != -1 ||
						fiscalNote.getCustomerLocationName().toLowerCase(Locale.getDefault()).indexOf(mFilter) != -1)
				{
					mFilteredFiscalNotes.add(fiscalNote);
				}
			}

		}

		// `getView` reads both the highlight flag and `mFilter`, so both must be set before the
		// redraw.
		mHighlightFilter = hightlightFilter;

		notifyDataSetChanged();

		}catch (Exception e){
		}
	}

	public void setItems(List<FiscalNote> items)
	{
		P.ls("InvoicesListAdapter -> setItems() " + items.size());
		// When the same list is passed again, clearing it would wipe the data being set.
		if (mFiscalNotes != items)
		{
			mFiscalNotes.clear();
		}

		// mFiscalNotes is replaced by the caller's list, not copied, so later changes the caller
		// makes to that list show up here. The clear() above empties the previous list object,
		// unless it is the list passed in, and it may itself have been an earlier caller's list.
		mFiscalNotes = items;
		// At this point the filtered list still holds the previous entries; the `filter` call
		// below rebuilds it and notifies again.
		notifyDataSetChanged();
		P.ls("NotifyDataSetChanged");
		
		// Passing an empty filter drops any active search and turns off highlighting.
		filter("",false);
	}

	public void refreshAdapter()
	{

		notifyDataSetChanged();
	}
	/**
	 * Reads printer settings with empty defaults; an empty printer type only shows a toast.
	 */
	private void printFiscalNote(final String fiscalNoteId)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		String printerType = prefs.getString("fiscalNotesPrinterType", "");
		String printerAddress = prefs.getString("fiscalNotesPrintMACAddress", "");
		String operatorCode = prefs.getString("fiscalNotesOperatorCode", "");
		String operatorPassword = prefs.getString("fiscalNotesOperatorPassword", "");

		if (printerType.equals(""))
		{
			Toast.makeText(mContext,"No printer info found, please check settings tab.", Toast.LENGTH_LONG).show();
		}
		else
		{
			// Runs after printing; it raises the print count of each note in the full list with
			// this object id, then redraws, which hides that row's cancel button.
			Runnable afterEvent = new Runnable()
			{	
				@Override
				public void run()
				{
					for(int i=0;i<mFiscalNotes.size();i++)
					{
						if(mFiscalNotes.get(i).getObjectId().equals(fiscalNoteId))
						{
							mFiscalNotes.get(i).setFiscalNotePrintNo(mFiscalNotes.get(i).getFiscalNotePrintNo()+1);
							
						}
					}
					refreshAdapter();
				}
			};
			
			/* PRINT MIRIVO DP50 */
			if (printerType.equalsIgnoreCase(mContext.getResources().getString(R.string.printer_type_mirivoDP50))){
				PrinterMirivoDP50.print(mContext, new String[] { fiscalNoteId }, printerAddress, afterEvent);
			}
			else if (printerType.contains("mirivo"))
			{
				if (!printerAddress.equals("") && !operatorCode.equals(""))
				{
					new PrinterDP05(mContext, new String[] { fiscalNoteId }, printerAddress, operatorCode,
							operatorPassword,afterEvent);
				}
				else
				{
					Toast.makeText(mContext,"Pleas configure printer's operator.", Toast.LENGTH_LONG).show();
				}
				
			}
 
		}
	}
}
