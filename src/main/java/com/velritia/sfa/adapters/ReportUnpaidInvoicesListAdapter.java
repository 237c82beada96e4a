/*
 * Lists unpaid invoices with value, remaining balance, dates and overdue days, and keeps two
 * footer TextViews showing totals for the current filter. applyFilters hands a condition to the
 * adapter's Filter. runQueryOnBackgroundThread runs the list query, remembers the condition and
 * refreshes the column helper, and the framework then calls changeCursor. changeCursor runs a
 * second totals query with the remembered condition, stores the sums as BigDecimal and writes them
 * to the footer.
 */
package com.velritia.sfa.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Utils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Calendar;
import java.util.Date;

public class ReportUnpaidInvoicesListAdapter extends SimpleCursorAdapter
{


    public static interface OnCursorChangedListener
    {
        public void onCursorChanged();
    }
    /**
     * Footer view for the TotalValue total; the constructor fills it from its totalInvoicesHeader
     * argument.
     */
    TextView             confirmedBallace;
    /**
     * Footer view for the Sold total.
     */
    TextView             ballance;
    /**
     * Condition of the last background query; null until a filter has run, and reused by
     * changeCursor for the totals query.
     */
    private String                      filterString;

    private UnpaidInvoicesListCursorHelper helper;
    final MathContext mc = new MathContext(18);

    private BigDecimal mTotalBallance;
    private BigDecimal mTotalConfirmedBallance;


    public ReportUnpaidInvoicesListAdapter(Context context,
                                          Cursor c,
                                          String[] from,
                                          int[] to,
                                          TextView totalInvoicesHeader,
                                          TextView ballance)
    {
        super(context, R.layout.report_unpaid_invoices_item, c, from, to, FLAG_REGISTER_CONTENT_OBSERVER);
        this.confirmedBallace = totalInvoicesHeader;
        this.ballance = ballance;
        mTotalBallance = BigDecimal.valueOf(0, 2);
        mTotalConfirmedBallance = BigDecimal.valueOf(0, 2);
    }

    /**
     * Flips on every bindView call, so the background alternates between white and light blue in
     * the order rows are bound, not by cursor position.
     */
    int  two=0;

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        // super binds the from/to columns first; the fields below are then set from the helper's
        // indexes.
        super.bindView(view, context, cursor);        
        
        if(two==1)
        { 
        	 view.setBackgroundColor(Color.argb(255, 255, 255, 255)); 
        	 two=0;
        }
        else
        {
        	view.setBackgroundColor(Color.argb(10, 50, 50, 255)); 
        	two=1;
        }
        
        
        ViewHolder holder = (ViewHolder)view.getTag();
        // The first bind can come before any background query has built a helper, so one is built
        // here from the bound cursor.
        if (helper == null)
        {
            helper = UnpaidInvoicesListCursorHelper.get(cursor);
        }
        holder.invoiceValue.setText( Utils.TWODDISPLAYFORMAT.format( cursor.getDouble(helper.TotalValueIndex)) );
        holder.ballance.setText( Utils.TWODDISPLAYFORMAT.format(cursor.getDouble(helper.SoldIndex)) );
        
        String dateString = cursor.getString(helper.InternalDateIndex);
        
        holder.invoiceDate.setText( dateString );

        dateString = cursor.getString(helper.OverdueDateIndex);

        holder.invoiceOverdueDate.setText(dateString);

        // OverdueDays is shown as the cursor's text, without reformatting.
        holder.invoiceDelayDays.setText(cursor.getString(helper.OverdueDaysIndex));

    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        View view=super.newView(context, cursor, parent);
        ViewHolder holder=new ViewHolder();
        holder.invoiceValue=(TextView)view.findViewById(R.id.invoice_value);
        holder.ballance = (TextView)view.findViewById(R.id.ballance);
        holder.invoiceDate = (TextView)view.findViewById(R.id.invoice_date);
        holder.invoiceOverdueDate = (TextView)view.findViewById(R.id.invoice_overdue_date);
        holder.invoiceDelayDays = (TextView)view.findViewById(R.id.invoice_delay_days);

        view.setTag(holder);
        return view;
    }
    /**
     * Whole days from startTime to endTime, cut toward zero by long division: 36 hours gives "1"
     * and minus 36 hours gives "-1". A null startTime returns "corrupted".
     */
    public static String getDifference(Date startTime ,Date endTime){
        String f="";

        Calendar start=null;

        if(startTime==null)
            return "corrupted";
        else {
            start=Calendar.getInstance();
            start.setTime(startTime);
        }
        Calendar end=Calendar.getInstance();
        end.setTime(endTime);
        long milliseconds1 = start.getTimeInMillis();
        long milliseconds2 = end.getTimeInMillis();
        long diff = milliseconds2 - milliseconds1;
        // 86,400,000 ms per day, which fits in an int.
        int msInDay = 1000*60*60*24;
        f=""+(diff / msInDay);
        return f;
    }

    public void refreshFooter()
    {
        ballance.setText( Utils.TWODDISPLAYFORMAT.format( mTotalBallance ) );
        confirmedBallace.setText( Utils.TWODDISPLAYFORMAT.format( mTotalConfirmedBallance ) );
    }

    @Override
    public void changeCursor(Cursor c)
    {
        super.changeCursor(c);

        // Totals restart at zero with scale 2, so if the totals query returns no row the footer
        // shows zero.
        mTotalBallance = BigDecimal.valueOf(0, 2);
        mTotalConfirmedBallance = BigDecimal.valueOf(0, 2);
        Cursor cTotal = DatabaseManager.getUnpaidInvoicesCursor(filterString, true).getCursor();
        if (cTotal.moveToFirst())
        {
            // Each double is converted to BigDecimal through its String form, so 12.3 becomes
            // exactly 12.3 and not the binary fraction that new BigDecimal(double) would give.
            mTotalBallance = mTotalBallance.add( new BigDecimal( String.valueOf(cTotal.getDouble(cTotal.getColumnIndex("Sold"))) ) );
            mTotalConfirmedBallance = mTotalConfirmedBallance.add( new BigDecimal( String.valueOf(cTotal.getDouble(cTotal.getColumnIndex("TotalValue"))) ));
        }
        // This totals cursor is separate from the list cursor and is closed after its single read.
        cTotal.close();

        refreshFooter();
    }

    public void applyFilters(String filter)
    {
      getFilter().filter(filter);
    }

    public BigDecimal getTotalBallance()
    {
        return mTotalBallance;
    }

    public BigDecimal getTotalConfirmedBallance()
    {
        return mTotalConfirmedBallance;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint)
    {
        // Runs the list query off the main thread; the constraint is saved so the totals computed
        // in the later changeCursor match the list.
        Cursor c = DatabaseManager.getUnpaidInvoicesCursor(constraint.toString(), false).getCursor();
        filterString = constraint.toString();
        if (c != null)
        {
            helper = UnpaidInvoicesListCursorHelper.get(c);
        }
        return c;
    }


    class  ViewHolder {
        TextView invoiceValue;
        TextView ballance;
        TextView invoiceDate;
        TextView invoiceOverdueDate;
        TextView invoiceDelayDays;
    }

    public static class UnpaidInvoicesListCursorHelper {
        public int SoldIndex = -1;
        public int TotalValueIndex = -1;
        public int InternalDateIndex = -1;
        public int OverdueDateIndex = -1;
        public int OverdueDaysIndex = -1;


        public static UnpaidInvoicesListCursorHelper get(Cursor cursor) {

            UnpaidInvoicesListCursorHelper helper = new UnpaidInvoicesListCursorHelper();

            // Sold and TotalValue must exist, since getColumnIndexOrThrow throws if a column is
            // absent; the date and overdue columns may be missing and then stay -1.
            helper.SoldIndex = cursor.getColumnIndexOrThrow("Sold");
            helper.TotalValueIndex = cursor.getColumnIndexOrThrow("TotalValue");

            helper.InternalDateIndex = cursor.getColumnIndex("InternalDate");
            helper.OverdueDateIndex = cursor.getColumnIndex("OverdueDate");
            helper.OverdueDaysIndex = cursor.getColumnIndex("OverdueDays");

            return helper;
        }
    }

}
