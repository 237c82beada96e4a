/*
 * Lists agent expense slips from a database cursor, filling each row with the slip type, amount,
 * comment type, comment and date, plus a delete icon. The adapter starts with no cursor;
 * applyFilters runs the adapter's filter, which calls runQueryOnBackgroundThread to fetch a cursor
 * from DatabaseManager and swap it in. Deleting asks for confirmation, removes the slip by its
 * object id, then re-queries the same way so the list drops the row. bindView relies on the
 * ViewHolder tag that newView sets on each row view.
 */
package com.velritia.sfa.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Utils;

public class AgentExpenseSlipListAdapter extends SimpleCursorAdapter {

    private Activity activity;

    public AgentExpenseSlipListAdapter(Activity act, int layout, String[] from) {
        // The cursor and target view ids are null, so the base class maps no columns itself;
        // bindView fills every field, and rows only appear once applyFilters supplies a cursor.
        super(act, layout, null, from, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        this.activity = act;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {

        // Row views are reused, so the views are found once in newView and read back from the tag
        // here.
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.expenseSlipType.setText(cursor.getString(cursor.getColumnIndex("ExpenseSlipType")));
        holder.amount.setText(Utils.TWODDISPLAYFORMAT.format(cursor.getDouble(cursor.getColumnIndex("Amount"))));
        holder.expenseSlipCommentType.setText(cursor.getString(cursor.getColumnIndex("ExpenseSlipComType")));
        holder.comment.setText(cursor.getString(cursor.getColumnIndex("Comments")));
        holder.documentDate.setText(Utils.DATEFORMAT.format(Utils.convertLongToDate(cursor.getLong(cursor.getColumnIndex("DocumentDate")))));

        // The tag is reset on every bind because a reused row view would otherwise keep the
        // ObjectId of the slip it showed before.
        ImageView delete = (ImageView) view.findViewById(R.id.rowDelete);
        delete.setTag(cursor.getString(cursor.getColumnIndex("ObjectId")));
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteReceiver(v);
            }
        });

    }

    public void deleteReceiver(View view) {
        ImageView delete = (ImageView) view;
        final String objectId = delete.getTag().toString();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        Resources res = activity.getResources();

        builder.setMessage(res.getString(R.string.prompt_remove_item_from_command))
                .setNegativeButton(res.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only the positive button deletes; the negative one just closes the
                        // dialog.
                        deleteSlip(objectId);
                        dialog.dismiss();
                    }
                });

        AlertDialog popup = builder.create();
        popup.show();
    }

    protected void deleteSlip(String objectId) {
        DatabaseManager.deleteAgentExpenseSlip(objectId);
        // The filter fetches a new cursor from the database, so the deleted slip is gone from the
        // list once the background query finishes.
        applyFilters();
        notifyDataSetChanged();
    }

    @Override
    public View newView(final Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);

        final ViewHolder holder = new ViewHolder();
        holder.expenseSlipType = (TextView) view.findViewById(R.id.expenseSlipType);
        holder.expenseSlipCommentType = (TextView) view.findViewById(R.id.expenseSlipCommentType);
        holder.amount = (TextView) view.findViewById(R.id.amount);
        holder.documentDate = (TextView) view.findViewById(R.id.documentDate);
        holder.comment = (TextView) view.findViewById(R.id.comment);
        view.setTag(holder);

        return view;
    }

    class ViewHolder {
        TextView expenseSlipType;
        TextView expenseSlipCommentType;
        TextView amount;
        TextView documentDate;
        TextView comment;
    }

    public void applyFilters() {
        getFilter().filter(null);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor c = DatabaseManager.getAgentExpenseSlipCursor().getCursor();
        return c;
    }
}
