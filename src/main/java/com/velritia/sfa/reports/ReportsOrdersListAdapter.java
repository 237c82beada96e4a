/*
 * Supplies rows from DatabaseManager.getOrderDetailsReport. The query is rerun through the
 * adapter's Filter whenever the sort column, sort order, category condition or date range changes.
 * Each setter stores its part and then filters with getConstraint, which rebuilds the whole
 * constraint from all stored parts, so earlier choices carry over. On the worker thread the new
 * cursor's rows are summed, and the totals go to the listener before the cursor is returned.
 */
package com.velritia.sfa.reports;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Utils;

import java.util.Date;

class ReportsOrdersListAdapter extends SimpleCursorAdapter
{
	/**
	 * Flips on every bindView call to alternate row shading, so the colour follows bind order
	 * rather than row position.
	 */
	int two = 0;

	private String mCategoryFilter;

	private Date fromDate;
	private Date toDate;
	private String asc_desc = " ASC ";

	private String sortByParam = SORT_BY_NAME;
	private OnAdapterCursorListener cursorListener;

	public static final String SORT_BY_NAME = "I.Name";
	public static final String SORT_BY_QTTY = "Qtty";
	public static final String SORT_BY_VALUE = "Amount";

	public ReportsOrdersListAdapter( Context context, int layout, String[] from, int[] to, OnAdapterCursorListener cursorListener )
	{
		super(context, layout, null, from, to, 0);
		this.cursorListener = cursorListener;
	}

	public void setCursorListener( OnAdapterCursorListener cursorListener )
	{
		this.cursorListener = cursorListener;
	}

	@Override
	public void bindView( View view, Context context, Cursor cursor )
	{
		super.bindView(view, context, cursor);

		TextView v = (TextView) view.findViewById(R.id.summary_value);


		if( two == 1 )
		{
			view.setBackgroundColor( Color.argb( 100, 255, 255, 255 ) );
			two = 0;
		}
		else
		{
			view.setBackgroundColor( Color.argb( 20, 50, 50, 255 ) );
			two = 1;
		}
		if (v != null)
		{
			try
			{
				// Reformats the amount with two decimals. Text that does not parse is logged and
				// shown unchanged.
				double d = Double.parseDouble(v.getText().toString());
				v.setText(Utils.TWODFORMAT.format(d));
			}
			catch (NumberFormatException ex)
			{
				Log.i("sfa", ex.toString());
			}
		}

		v = (TextView) view.findViewById(R.id.summary_item_qtty_desc);
		v.setText( totalQtty( cursor ) );
	}

	public void applyFilters( String constraint )
	{
		getFilter().filter(constraint);
	}

	/**
	 * Returns the row's RefMUQtty formatted with two decimals. A missing cursor, a null value or
	 * an unparsable value gives a formatted 0.
	 */
	private String totalQtty( Cursor c )
	{
		double refUMQty = 0;
		if( c!= null && !c.isNull( c.getColumnIndex( "RefMUQtty" ) ) )
		{
			try
			{
				refUMQty = Double.parseDouble( c.getString( c.getColumnIndex( "RefMUQtty" ) ) );
			}
			catch( Exception ex )
			{
				ex.printStackTrace();
			}
		}
		return Utils.TWODFORMAT.format( refUMQty );
	}

	/**
	 * Joins the stored conditions with AND. With a category condition and both dates it gives
	 * "<category> AND date(O.InternalDate)>=date('<from>') AND
	 * date(O.InternalDate)<=date('<to>')"; with nothing set it returns an empty string.
	 */
	private String getConstraint()
	{
		StringBuffer constraint = new StringBuffer();
		if (mCategoryFilter != null)
		{
			if (constraint.length() > 0) constraint.append(" and ");
			constraint.append(mCategoryFilter);
		}

		if( fromDate != null )
		{
			if( constraint.length() > 0 )  constraint.append( " AND " );
			constraint.append( "date(O.InternalDate)>=date('" + Utils.DBDATEFORMAT.format(fromDate) + "')" );
		}

		if( toDate != null )
		{
			if( constraint.length() > 0 )  constraint.append( " AND " );
			constraint.append( "date(O.InternalDate)<=date('" + Utils.DBDATEFORMAT.format(toDate) + "')" );
		}
		return constraint.toString();
	}

	public void setDateFilters( Date fromDate, Date toDate )
	{
		this.fromDate = fromDate;
		this.toDate = toDate;

		this.getFilter().filter( getConstraint() );
	}

	public void setSortingOrder( String asc_desc )
	{
		this.asc_desc = asc_desc;
		// rerun query to get new data from db
		this.getFilter().filter( getConstraint() );
	}

	public String getSortingOrder()
	{
		return asc_desc;
	}

	public void setSortByParam( String sortByParam )
	{
		this.sortByParam = sortByParam;
		// rerun query to get new data from db
		this.getFilter().filter( getConstraint() );
	}


	public void setCategoryFilter( String filter )
	{
		mCategoryFilter = filter;
		this.getFilter().filter( getConstraint() );
	}


	/**
	 * Called by the Filter on its worker thread. The totals pass moves the cursor past its last
	 * row before the cursor is returned.
	 */
	public Cursor runQueryOnBackgroundThread( CharSequence constraint )
	{
		Cursor c = DatabaseManager.getOrderDetailsReport(sortByParam, asc_desc, constraint.toString()).getCursor();
		getTotalValue(c);
		return c;
	}


	interface OnCursorChangedListener // to be implemented by the one who
	// binds this listener
	{
		void onCursorChanged();
	}


	/**
	 * Sums Amount and RefMUQtty over all rows. A null Amount is skipped and a null quantity counts
	 * as 0; for example, amounts "10.5" and "4" total 14.5. Unparsable values are skipped with a
	 * stack trace. An empty cursor still reports 0 and 0.
	 */
	private void getTotalValue(final Cursor c)
	{
		double d = 0;
		double totalQuantity = 0;
		String temp;
		if (c.moveToFirst())
		{
			do
			{
				temp = c.getString(c.getColumnIndex("Amount"));
				try
				{
					if (temp != null) d += Double.parseDouble(temp);
				}
				catch (NumberFormatException ex)
				{
					ex.printStackTrace();
				}

				String tempQuantity = c.getString(c.getColumnIndex("RefMUQtty"));
				try
				{
					if(tempQuantity == null) tempQuantity="0";
					totalQuantity += Double.parseDouble(tempQuantity);
				}
				catch (NumberFormatException exp)
				{
					exp.printStackTrace();
				}

			}
			while (c.moveToNext());
		}
		if (cursorListener != null)
		{
			cursorListener.onCursorLoaded( d , totalQuantity);
		}
	}
}
