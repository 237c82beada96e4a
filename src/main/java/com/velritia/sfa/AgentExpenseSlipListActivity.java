/*
 * Lists agent expense slips through AgentExpenseSlipListAdapter in a list fragment. Tapping a row
 * opens AgentExpenseSlipActivity with that row's id as object_id. The add_new menu item opens the
 * same screen with no extra. The adapter is refiltered on every resume, so the list reflects edits
 * made on that screen.
 */
package com.velritia.sfa;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.velritia.sfa.adapters.AgentExpenseSlipListAdapter;

public class AgentExpenseSlipListActivity extends TListFragment {
    private AgentExpenseSlipListAdapter mAdapter;
    /**
     * Column names handed to the adapter for binding list items.
     */
    String[] from = {"_id", "ExpenseSlipType", "ExpenseSlipComType", "Amount", "Comments", "DocumentDate"};

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.agent_expense_slip_list_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new AgentExpenseSlipListAdapter(getActivity(), R.layout.agent_expense_slip_list_item, from);
        setListAdapter(mAdapter);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AgentExpenseSlipActivity.class);
                // Reads the row cursor's first column as a string and passes it as object_id.
                String objectId = ((Cursor) mAdapter.getItem(position)).getString(0);
                intent.putExtra("object_id", objectId);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onCreateOptionsMenu is called and the add_new item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // mAdapter is created in onViewCreated, which runs before onResume, so it is set here;
        // applyFilters runs on every return to this list.
        mAdapter.applyFilters();

        getActivity().setTitle(R.string.agent_expense_slip_list_title);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_agent_expense_slip_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            // Opens the editor with no object_id, which is how a new slip is started.
            case R.id.add_new:
                addNew();
                result = true;
                break;

            default:
                // Unhandled items go to the superclass, whose result is returned unchanged.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void addNew() {
        Intent intent = new Intent(getActivity(), AgentExpenseSlipActivity.class);
        startActivity(intent);
    }
}
