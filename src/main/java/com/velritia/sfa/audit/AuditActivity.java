/*
 * Shows the surveys for one customer location in an expandable list and saves them. The surveys
 * are loaded in the background by LoadAuditDataTask, using ids and flags taken from the launching
 * intent. Both save buttons first check that the relevant surveys are complete, then persist every
 * changed survey and close the screen only if all saves succeed. While a group is expanded, the
 * activity observes that survey so update() can redraw its header. The back button asks for
 * confirmation when any survey holds unsaved changes.
 */
package com.velritia.sfa.audit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velritia.sfa.R;
import com.velritia.sfa.db.DatabaseManager;

import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

public class AuditActivity extends Activity implements Observer {

	/**
	 * onActivityResult compares against this request code, so the photo screen must be started
	 * with it for a successful result to refresh the list.
	 */
	static final int PHOTO_MADE = 1; // codul cerere

	private ExpandableListView mExpandableList;
	/**
	 * Index of the group expanded last, or -1 when none is, so that only one group stays open at a
	 * time.
	 */
	private int oldGroup = -1;
	/**
	 * Set whenever the intent has a READ_ONLY extra, whatever its value, and handed to the loader.
	 */
	boolean readOnly = false;
	private AuditExpandableListAdapter mExpandableListAdapter;


	String locationId;
	private Button btnSave, btnSaveAll;
	/**
	 * Written by saveSurveys; the button handlers read it right after the call to decide whether
	 * to finish.
	 */
	private boolean saveFailed = false;
	
	/**
	 * Holds the loaded surveys list that the button handlers, the back handler and saveSurveys all
	 * iterate.
	 */
	LoadAuditDataTask loadAuditDataTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setam layout-ul.
		setContentView(R.layout.audit_activity);
		

		((TextView) ((RelativeLayout) findViewById(R.id.titleTab)).findViewById(R.id.title)).setText("Chestionare");
		// Referinta la componenta.
		mExpandableList = (ExpandableListView) findViewById(R.id.audit_list);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnSaveAll = (Button) findViewById(R.id.btn_save_all);
		
		locationId = getIntent().getStringExtra("locationId");
		String customerId = getIntent().getStringExtra("customerId");
		// In saveAll mode the single Save button is hidden, leaving Save All; onBackPressed reads
		// the same extra again to pick which button to click.
		boolean saveAll = getIntent().getBooleanExtra("saveAll", false);
		String salesmanVisitId = null;

		if(saveAll)
		{
			btnSave.setVisibility(View.INVISIBLE);
		}
		// "-1" is passed to the loader unchanged when the intent carries no restrictions extra.
		String restrictions = "-1";
		if (this.getIntent().hasExtra("restrictions")) {
			restrictions = this.getIntent().getStringExtra("restrictions");
		}

		if (this.getIntent().hasExtra("READ_ONLY")) {
			readOnly = true;
		}
		
		// An explicit visit id from the intent wins; otherwise the survey is linked to the open
		// visit the database reports for this location.
		if(this.getIntent().hasExtra("SalesmanVisitId")) {
			salesmanVisitId = this.getIntent().getStringExtra("SalesmanVisitId");	
		} else {
			// Get an open salesman visit Id to link the survey to.
			salesmanVisitId = DatabaseManager.getOpenSalesmanVisitId(locationId);			
		}
		// Start asynchronously loading the audit data.
		this.loadAuditDataTask = new LoadAuditDataTask(this, this.mExpandableList, locationId, customerId, restrictions, readOnly, salesmanVisitId);
		this.loadAuditDataTask.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Event handler-ul pentru butonul Save.
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Save checks only surveys whose status changed; the first incomplete one aborts
				// the whole save with a toast, so nothing is written.
				for (AuditDataSource survey: loadAuditDataTask.surveys) {
					if(survey.hadStatusChanged()) {
						if(!survey.isCompleted()) {
							 Toast.makeText(AuditActivity.this, "Trebuie completate intrebarile obligatorii din chestionarele curente!", Toast.LENGTH_LONG).show();
								return;
						}
					}
				}
				saveSurveys();
				if (!saveFailed)
					AuditActivity.this.finish();
			}
		});
		
		// Event handler-ul pentru butonul Save All.
		btnSaveAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				for (AuditDataSource survey: loadAuditDataTask.surveys) {
					// Unlike Save, Save All also requires every mandatory survey to be complete,
					// even one the user never touched.
					if(survey.isMandatory || survey.hadStatusChanged()) {
						if(!survey.isCompleted()) {
							 Toast.makeText(AuditActivity.this, "Trebuie completate intrebarile obligatorii din chestionarele curente!", Toast.LENGTH_LONG).show();
								return;
						}
					}
				}
				saveSurveys();
				if (!saveFailed)
					AuditActivity.this.finish();
			}
		});

		// Event handler-ul pentru deschiderea unei optiuni.
		mExpandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Returning false leaves child clicks to the list's default handling.
				return false;
			}

		});
		
		// Event handler-ul pentru deschiderea unei titlu.
		mExpandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Example: group 2 is open and the user expands group 5, so group 2 collapses and
				// oldGroup becomes 5.
				if (oldGroup != -1 && groupPosition != oldGroup)
					mExpandableList.collapseGroup(oldGroup);
				oldGroup = groupPosition;

				// The instanceof check guards the cast; only survey items get this activity as an
				// observer.
				if (mExpandableList.getItemAtPosition(groupPosition) instanceof AuditDataSource) {
					AuditDataSource survey = (AuditDataSource) mExpandableList.getItemAtPosition(groupPosition);
					survey.addObserver(AuditActivity.this);
				}
			}

		});

		mExpandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groipPosition) {
				if (mExpandableList.getItemAtPosition(groipPosition) instanceof AuditDataSource) {
					AuditDataSource survey = (AuditDataSource) mExpandableList.getItemAtPosition(groipPosition);
					// deleteObservers drops every observer of the survey, not only this activity.
					survey.deleteObservers();
				}
			}

		});

	}

	@Override
	public void onBackPressed() {	
		boolean allowExit = true;
		if(loadAuditDataTask != null && loadAuditDataTask.surveys != null) {
			// The first survey with unsaved changes shows the dialog and stops the loop; allowExit
			// becomes false, so the screen stays open until the user answers.
			for (AuditDataSource survey: loadAuditDataTask.surveys) {
				if(survey.hasChanged()) {
					
						AlertDialog.Builder alertSaveDataDialog = new AlertDialog.Builder(this);
						alertSaveDataDialog.setTitle("Atentie!");
						alertSaveDataDialog.setMessage("Aveti date nesalvate! Doriti sa le salvati inainte de iesire?");
						// "Da" clicks the save button that matches the saveAll mode, so validation
						// runs and the activity finishes only if the save succeeds.
						alertSaveDataDialog.setPositiveButton("Da", new DialogInterface.OnClickListener() {
					         public void onClick(DialogInterface dialog, int which) {
					        	 	// Logica de salvare se executa atunci cand se apasa butonul Save sau Save All.
									if (AuditActivity.this.getIntent().getBooleanExtra("saveAll", false))
										btnSaveAll.performClick();
									else
										btnSave.performClick();
									dialog.dismiss();
					         }

					     });
						
						alertSaveDataDialog.setNegativeButton("Nu", new DialogInterface.OnClickListener() {
					         // "Nu" closes the screen and discards the changes.
					         public void onClick(DialogInterface dialog, int which) {
					        	 		AuditActivity.this.finish();
					         }
					     });

						// The created dialog is not used; show() on the builder creates and
						// displays its own.
						alertSaveDataDialog.create();
					 	alertSaveDataDialog.show();
					allowExit = false;
					break;
				}
			}
		}
		if(allowExit) {
			super.onBackPressed();
		}

	}

	
	/**
	 * onActivityResult and update both dereference this adapter, so it must be set before either
	 * of them runs.
	 */
	public void setExpandableListAdapter(AuditExpandableListAdapter mExpandableListAdapter) {
		this.mExpandableListAdapter = mExpandableListAdapter;
	}

	// Metoda care se ocupa cu rezultatul operatiunii de fotografiere.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Integer.equals compares the boxed int values, so this behaves like ==.
		if (Integer.valueOf(requestCode).equals(PHOTO_MADE)) {
			if (Integer.valueOf(resultCode).equals(RESULT_OK)) {
				// Interfata este reimprospatata.
					mExpandableListAdapter.notifyDataSetChanged();
				}
			}
	}

	// Reimprospateaza antetul grupului chestionarului modificat, daca este vizibil.
	@Override
	public void update(Observable observable, Object data) {
		// Maps the survey to its group index, turns that into a flat list position, and redraws
		// the header only if it is on screen.
		int groupPosition = mExpandableListAdapter.getGroupIndex(observable);
		long packedPos = ExpandableListView.getPackedPositionForGroup(groupPosition);
		int start = mExpandableList.getFirstVisiblePosition();
		int end = mExpandableList.getLastVisiblePosition();
		int flatPosition = mExpandableList.getFlatListPosition(packedPos);

		if (flatPosition >= start && flatPosition <= end) {
			// Get the view to update
			View view = mExpandableList.getChildAt(flatPosition - start);
			// The existing row view is passed as the convertView, so the adapter rebinds it in
			// place.
			mExpandableListAdapter.getGroupView(groupPosition, true, view, null);
		}

	}

	private void saveSurveys() {
		
		// Reset before each attempt so that an earlier failure does not block a later save.
		saveFailed = false;
		for(AuditDataSource survey : loadAuditDataTask.surveys) {
			if(survey.hadStatusChanged()) {
				// Stops at the first failed survey; surveys saved before it stay saved, because
				// each save commits its own transaction.
				if(!survey.save()) {
					saveFailed = true;
					Toast.makeText(AuditActivity.this, "Salvarea chestionarelor a esuat!", Toast.LENGTH_LONG).show();
					break;
				}
			}
		}
		
	}

}
