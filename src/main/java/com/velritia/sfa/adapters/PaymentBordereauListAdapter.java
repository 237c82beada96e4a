/*
 * Lists payment bordereaux from a database cursor, with a state icon, a reformatted date and a
 * conditional delete button on each row. bindView lets SimpleCursorAdapter fill the mapped
 * columns, then sets the icon and date and attaches a PaymentBordereauTag to the row. A delete
 * asks for confirmation, removes the record through DatabaseManager and reruns the stored filter,
 * and runQueryOnBackgroundThread supplies the cursor for that query.
 */
package com.velritia.sfa.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Utils;

import java.text.ParseException;
import java.util.Date;

public class PaymentBordereauListAdapter extends SimpleCursorAdapter implements View.OnClickListener {

	private Activity activity;
	/**
	 * The last filter text, empty at first; it is reused when the list is refreshed after a
	 * delete.
	 */
	private String filter;
    
	public PaymentBordereauListAdapter(Activity context, Cursor c, String[] from, int[] to) {
		super(context, R.layout.payment_bordereau_item, c, from, to,0);
		filter = "";
        activity = context;
	}
   
	@Override
	public Object getItem(int position) {
		// Returns the row's bordereau id instead of the cursor, so callers get the identifier
		// directly.
		Cursor cursor = (Cursor)super.getItem(position);
		return cursor.getString(cursor.getColumnIndex("PaymentBordereauId"));
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		String objectState = cursor.getString(cursor.getColumnIndex("ObjectState"));
        String objectMessage = cursor.getString(cursor.getColumnIndex("Message"));
        String dateString = cursor.getString(cursor.getColumnIndex("DocumentDate"));
		ImageView cv = (ImageView) view.findViewById(R.id.rowIcon);
		// A null state leaves the icon as it is.
		if (objectState != null) {
	   		if (objectState.equals("Rejected") || objectState.equals("Rejected")) {
				cv.setImageResource(R.drawable.ic_delete);
	   		} else if (objectState.equals("Posted")) {
	   			cv.setImageResource(R.drawable.ic_checkmark);
	   		} else if (objectState.equals("Deleted")) {
	   			cv.setImageResource(R.drawable.btn_star_big_on);
	   		} else
	   			cv.setImageResource(R.drawable.invoice_numbers);
	   		
		}
		
        TextView pd = (TextView) view.findViewById(R.id.paymentBordereauDate);
		Date date;
		// The stored date is converted from the database format to the display format; if parsing
		// fails the date view keeps its previous text.
		try {
			date = Utils.DBDATEFORMAT.parse(dateString);
			pd.setText(Utils.DATEFORMAT.format(date));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
        
		// The tag gives click handlers the row's id, state and server message without a cursor.
		PaymentBordereauTag tag = new PaymentBordereauTag(cursor.getString(cursor.getColumnIndex("PaymentBordereauId")),cursor.getString(cursor.getColumnIndex("ObjectState")));
		tag.message = objectMessage;
		
		Button rowDelete = (Button)view.findViewById(R.id.deleteBordereau);
		rowDelete.setTag(cursor.getString(cursor.getColumnIndex("PaymentBordereauId")));
		// Deletion is offered only in the None and Rejected states; INVISIBLE keeps the button's
		// space so the rows stay aligned.
		if(TextUtils.equals("None",objectState)||TextUtils.equals("Rejected",objectState)||TextUtils.equals("Rejected",objectState))
			rowDelete.setVisibility(View.VISIBLE);
		else
			rowDelete.setVisibility(View.INVISIBLE);
		rowDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteReceiver(v);
			}
		});
		view.setTag(tag);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
	
	public void applyFilters(String filter){
		this.filter = filter;
		applyFilters();
	}
	private void applyFilters(){
		getFilter().filter(filter);
		Log.i("FILTER", filter);
	}
	/**
	 * Reads the id from the button tag set in bindView and asks for confirmation. On yes it
	 * deletes the record and refilters so that a new cursor leaves out the removed row.
	 */
	public void deleteReceiver(View vi) {
		Button b = (Button)vi;
    	final String productId = (String)b.getTag();
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	Resources res = activity.getResources();
		builder.setMessage(res.getString(R.string.prompt_remove_item_from_command))
				.setNegativeButton(res.getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
				}).setPositiveButton(res.getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								DatabaseManager.deletePaymentBordereauById(productId);
								applyFilters();
								notifyDataSetChanged();
								dialog.dismiss();
							}
						});
		AlertDialog popup = builder.create();
		popup.show();
    }

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		
		// Every filter pass, including the refresh after a delete, queries the database again with
		// the constraint text.
		Cursor c = DatabaseManager.getPaymentBordereauCursor(constraint.toString()).getCursor();
		
		return c;
	}
	/**
	 * Attached to each row view so handlers can read the bordereau id, state and message.
	 */
	public static class PaymentBordereauTag{
		String objectId;
		String uowState;
		public String message;
		
		public PaymentBordereauTag(String oId, String uState) {
			objectId = oId;
			uowState = uState;
		}
		public String getUowState(){
			return uowState;
		}
		public String getObjectId(){
			return objectId;
		}
		
	}
	
}
