/*
 * Adds an online/offline toggle to the action bar of a model activity whose presenter holds a sync
 * model. The toggle is shown only for documents whose sync type is above 1. It is read-only in
 * view mode; otherwise each change writes straight to the document's unit of work and then asks
 * ActivityHelper to refresh the action bar menu.
 */
package com.velritia.sfa.model;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.velritia.sfa.R;
import com.velritia.sfa.db.SyncEntityBase;

/**
 * TModelActivity with an action bar toggle for switching the document between online and offline mode.
 */
public class TSyncModelActivity<T extends SyncPresenter<? extends SyncModel<? extends SyncEntityBase>>> extends TModelActivity<T>
{

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.edit_menu_is_online, menu);

		MenuItem mi = menu.findItem(R.id.is_online);
		// Sync types 0 and 1 hide the item entirely, so only types 2 and up can switch online
		// state.
		if (presenter.getModel().getDocumentSyncType() > 1) {

			// The toggle lives in the menu item's action view, so it is looked up there rather
			// than in the activity layout.
			final ToggleButton isOnline = (ToggleButton) mi.getActionView().findViewById(R.id.is_online_toggle);
			isOnline.setChecked(presenter.getModel().getDocument().getUnitOfWork().getIsOnline());

			// In view mode the toggle still shows the current state but gets no listener, so it
			// cannot change it.
			if (getPresenter().getModel().isViewMode()) {
				isOnline.setEnabled(false);
			} else {
				isOnline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        presenter.getModel().getDocument().getUnitOfWork().setIsOnline(isChecked);
                        ActivityHelper.refreshActionBarMenu(TSyncModelActivity.this);
                    }

                });
			}
			
		}
		else
			mi.setVisible(false);

		return super.onCreateOptionsMenu(menu);
	}

	
	
}
