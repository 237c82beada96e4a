/*
 * Looks up the list view again on every content change and reattaches the last adapter, so an
 * adapter set before the layout exists is still applied once it does.
 */
package com.velritia.sfa;

import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListActivity on the support library: the list is the view with id getSupportLayoutResourceId()
 * in the content the subclass sets. TActivityBase records it as the current activity while shown.
 */
public abstract class FragmentListActivity extends TActivityBase {

    private ListView mList;
    private ListAdapter mAdapter;

    /**
     * Id of the ListView inside the content layout.
     */
    protected abstract int getSupportLayoutResourceId();

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        mList = (ListView) findViewById(getSupportLayoutResourceId());
        if (mList != null && mAdapter != null)
            mList.setAdapter(mAdapter);
    }

    public ListView getListView() {
        return mList;
    }

    public void setListAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        // getListView() is null until content holding that id is set, so an early call throws
        // here; the adapter is already stored for onContentChanged.
        getListView().setAdapter(adapter);
    }
}
