/*
 * Loads the surveys for one location in the background and shows them as groups in an expandable
 * list, with each survey's questions as its children. onPreExecute shows a spinner dialog on the
 * UI thread. doInBackground then calls getData on a worker thread, which reads each survey, its
 * questions and their saved answers from the database. onPostExecute builds the adapter from the
 * result, gives it to both the activity and the list, and dismisses the dialog.
 */
package com.velritia.sfa.audit;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ExpandableListView;

import com.velritia.sfa.P;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db._EntityList;

import java.util.ArrayList;
import java.util.UUID;

public class LoadAuditDataTask extends AsyncTask<Void, Void, ArrayList<AuditDataSource>> {

	ProgressDialog pd;
	
	AuditActivity activity;
	Context context;
	ArrayList<AuditDataSource> surveys;
	boolean readOnly;
	String salesmanVisitId;
	ExpandableListView list;
	String customerId;
	String locationId;
	String restrictions;
	public boolean hadChanged;
	String objectId;
	
	public LoadAuditDataTask(AuditActivity activity,
			ExpandableListView exList, String currentLocationId, String customerId, String restrictions, boolean isReadOnly, String salesmanVisitId) {
		this.context = activity.getApplicationContext();
		this.activity = activity;
		this.list = exList;
		this.locationId = currentLocationId;
		this.customerId = customerId;
		this.restrictions = restrictions;
		this.readOnly = isReadOnly;
		this.salesmanVisitId = salesmanVisitId;
	}
	
	/**
	 * Walks three nested cursors: surveys, then each survey's questions, then (for choice
	 * questions) the possible answers. Each cursor is closed after its loop, including when it has
	 * no rows. With no surveys the result is an empty list.
	 */
	public ArrayList<AuditDataSource> getData() {
		ArrayList<AuditDataSource> auditArray = new ArrayList<AuditDataSource>();
		
		TCursor surveyCursor = DatabaseManager.getAuditCursor(locationId, restrictions, salesmanVisitId);
		if (surveyCursor.moveToFirst()) {
			do {
				final AuditDataSource survey = new AuditDataSource();
				survey.setSalesmanVisitId(salesmanVisitId);
				survey.setTitle(surveyCursor.getString("MarketingInfoSurveyTypeDesc"));
				survey.setInfoSurveyTypeId(surveyCursor.getIntWithStringEmptyCheck("MarketingInfoSurveyTypeId"));
				survey.surveyMoment = surveyCursor.getString("CompletionMoment");
				survey.locationId = locationId;
				survey.customerId = customerId;
				survey.setOptional(surveyCursor.getBoolean("IsOptional"));
				survey.setObjectState(surveyCursor.getStringOrEmpty("ObjectState"));
				
				// The isNull check leaves infoSurveyId unset when the column is null.
				if(!surveyCursor.getCursor().isNull(surveyCursor.getColumnIndexOrThrow("SurveyId"))) {
					survey.infoSurveyId = surveyCursor.getString("SurveyId");
				}
				
				// surveys without a stored id get a fresh one
				if (TextUtils.isEmpty(survey.infoSurveyId)) {
					survey.infoSurveyId = UUID.randomUUID().toString();
				}
				
				P.ls("marketingInfoSuveyId = " + survey.getInfoSurveyTypeId());
				// The child list is created before any question is added, so getSubjects below has
				// a list to append to.
				survey.setArrayChildren(new _EntityList<AuditChildDataSource>(survey));
				TCursor subjectCursor = DatabaseManager.getAuditChilds(survey.getInfoSurveyTypeId(), locationId);
				
				if (subjectCursor.moveToFirst()) {
					do {
						final AuditChildDataSource subject = new AuditChildDataSource();
						subject.subjectId = subjectCursor.getIntWithStringEmptyCheck("ChildId"); 
						P.ls("Child subject id = " + subject.subjectId);
						subject.subjectText = subjectCursor.getString("InfoDesc");
						subject.mandatory = subjectCursor.getBoolean("Mandatory");
						subject.mandatory = subjectCursor.getBoolean("Mandatory");
						subject.allowPhoto = subjectCursor.getBoolean("AllowsPhoto");
						subject.mandatoryPhoto = subjectCursor.getBoolean("MandatoryPhoto");
						subject.dataType = subjectCursor.getIntWithStringEmptyCheck("AnswerDataType");	
						subject.displayType = subjectCursor.getIntWithStringEmptyCheck("AnswerType");
						subject.choiceType = subjectCursor.getIntWithStringEmptyCheck("SingularAnswer");
						subject.allowOtherAnswer = subjectCursor.getBoolean("AllowOtherAnswer");

						// The OR accumulates over all questions, so one mandatory question makes
						// the whole survey mandatory; for example, false, true, false gives true.
						survey.isMandatory = survey.isMandatory | subject.mandatory;

						// Display type 1 fills possibleAnswers with id-to-text pairs, and every
						// row flagged Selected is also added to chosenAnswers.
						if (subject.displayType == 1) {

							TCursor answersCursor = DatabaseManager.getSpinnerAnswers(subject.subjectId, survey.infoSurveyId, locationId);
							if (answersCursor.moveToFirst()) {
								do {
									int key = answersCursor.getIntWithStringEmptyCheck("MarketingInfoSubjectAnswerId");
									String value = answersCursor.getString("Value");

									subject.possibleAnswers.put(key, value);

									if (answersCursor.getBoolean("Selected")) {
										subject.chosenAnswers.add(new AuditAnswer(key));
									}
								} while (answersCursor.moveToNext());
							}
							answersCursor.close();

							if (subject.allowOtherAnswer) {
								String answer = DatabaseManager.getSurveySubjectAnswerString(subject.subjectId, survey.infoSurveyId, locationId);
								// A stored literal "null" text is treated as no free-text answer.
								if (TextUtils.equals(answer, "null")) 
									answer = null;
								subject.setAnswer(answer);
							}
						} else {
							// Data types 0, 1 and 2 read the string, numeric or date answer. Any
							// other type leaves the answer empty, so setAnswer is not called.
							String answer = "";
							if (subject.dataType == 0) {
								answer = DatabaseManager.getSurveySubjectAnswerString(subject.subjectId, survey.infoSurveyId, locationId);
							}
							else if(subject.dataType == 1) {
								answer = DatabaseManager.getSurveySubjectAnswerNumeric(subject.subjectId, survey.infoSurveyId, locationId);
							}
							else if(subject.dataType == 2) {
								answer = DatabaseManager.getSurveySubjectAnswerDate(subject.subjectId, survey.infoSurveyId, locationId);
							}
								
							if (!TextUtils.isEmpty(answer)) {
								subject.setAnswer(answer);
							}
						} 
						
						survey.getSubjects().add(subject);				
					} while (subjectCursor.moveToNext());
				}
				subjectCursor.close();
				
				// Called only after every question and saved answer has been attached to the
				// survey.
				survey.resetState();
				auditArray.add(survey);
			} while (surveyCursor.moveToNext());
		}
		
		surveyCursor.close();
		
		return auditArray;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is built on the activity, not on the stored application context, because a
		// dialog needs an activity window.
		pd = new ProgressDialog(activity);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("Incarcare chestionare ... ");
		pd.show();
	}
	
	@Override
	protected ArrayList<AuditDataSource> doInBackground(Void... params) {
		P.ls("LoadInvoicesDataTask -> doInBackground");
	    // Runs on a worker thread, so the database reads in getData stay off the UI thread.
	    return getData();
	}
	
	
	@Override
	protected void onPostExecute(ArrayList<AuditDataSource> result) {
		// Runs on the UI thread, where the adapter can be attached to the list.
		AuditExpandableListAdapter auditAdapter = new AuditExpandableListAdapter(activity, result, locationId, readOnly);
		surveys = result;
			
		activity.setExpandableListAdapter(auditAdapter);
		list.setAdapter(auditAdapter);
		pd.dismiss();
		
		// The dialog is dismissed before this point, so a failure while expanding and collapsing
		// the first group is only printed and leaves the adapter in place.
		try {
			list.expandGroup(0);
			list.collapseGroup(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
