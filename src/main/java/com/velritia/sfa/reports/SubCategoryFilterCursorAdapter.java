/*
 * Filters a spinner's item subcategories by rerunning the subcategory query with the typed
 * constraint. After each cursor swap it tells the listener on the UI thread that filtering
 * finished.
 */
package com.velritia.sfa.reports;

import android.app.Activity;
import android.database.Cursor;

import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.tasks.OnTaskCompletedListener;

public class SubCategoryFilterCursorAdapter extends SpinnerFilterCursorAdapter
{
	Activity activity;
	OnTaskCompletedListener listener;
	
	public SubCategoryFilterCursorAdapter(Activity activity, Cursor c, String[] from, OnTaskCompletedListener listener) 
	{
		super(activity, c, from);
		this.activity = activity;
		this.listener = listener;
	}


	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) 
	{
        // A null constraint is passed on as null rather than turned into text.
        Cursor c = DatabaseManager.getItemSubCategoriesCursor(constraint!=null?constraint.toString():null).getCursor();
        return c;
	}


	@Override
	public void changeCursor(Cursor cursor) 
	{
		super.changeCursor(cursor);
		// The listener runs after super.changeCursor, so by then the adapter already holds the new
		// cursor.
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				listener.onFinish(true);						
			}
		});
	}
	
}
