/*
 * Represents one survey, with its identity, status and list of questions. isCompleted enforces
 * mandatory answers and mandatory photos. save writes the unit-of-work row, the survey row and the
 * answers of each answered question in one SQLite transaction, then clears the change state.
 * isReadOnly derives locking from objectState.
 */
package com.velritia.sfa.audit;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.widget.Toast;

import com.velritia.sfa.P;
import com.velritia.sfa.SFA;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.db._Entity;
import com.velritia.sfa.db._EntityList;

public class AuditDataSource extends _Entity {

	public String customerId;
	public String locationId;
	public String objectId;
	public boolean isNew;
	public String surveyMoment;
	public String infoSurveyId;
	/**
	 * Used for counting question photos and written to the survey row's type column.
	 */
	private int infoSurveyTypeId;
	private String mTitle;
	private int infoSurveyAnswerId;
	private boolean isOptional;
	public boolean isMandatory = false;
	private String objectState;
	private String salesmanVisitId;
	/**
	 * Array-ul ce contine datele pentru fiecare titlu.
	 * 
	 */
	private _EntityList<AuditChildDataSource> mSubjects;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public _EntityList<AuditChildDataSource> getSubjects() {
		return mSubjects;
	}

	/**
	 * Seteaza lista de subiecte ale chestionarului.
	 */
	public void setArrayChildren(_EntityList<AuditChildDataSource> mArrayChildren) {
		this.mSubjects = mArrayChildren;
	}

	public boolean isCompleted() {
		// Returns false at the first mandatory question left unanswered, or the first
		// photo-mandatory question with no photos; a survey with no questions counts as complete.
		for(AuditChildDataSource s : mSubjects) {
			if(s.mandatory && !s.isAnswered())
				return false;
			
			if(s.allowPhoto && s.mandatoryPhoto && AuditExpandableListAdapter.getPhotoCount(s.subjectId, infoSurveyTypeId) == 0) {
				P.ls(" returned false with " + s.subjectId + " and " + infoSurveyTypeId+ " and photo count " + AuditExpandableListAdapter.getPhotoCount(s.subjectId, infoSurveyTypeId));
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true only when the transaction was marked successful; any exception rolls it back,
	 * shows an error toast and yields false.
	 */
	public boolean save() {
		// Keyed by the survey id, with type 'SA' and state 'None'; insert or replace overwrites
		// any earlier row.
		String queryInsertUnitOfWork = "insert or replace into UnitOfWork (ObjectId, ObjectType, ObjectState, CustomerId)"
				+ " values (?, 'SA', 'None', ?);";
		String queryInsertSurvey = "insert or replace into MarketingInfoSurvey (MarketingInfoSurveyTypeId, MarketingInfoSurveyId, CustomerId, CustomerLocationId, MarketingInfoSurveyName, SalesmanVisitId)"
				+ " values (?, ?, ?, ?, ?, ?);";
		String queryInsertAnswer = "insert or replace into MarketingInfoSurveyAnswer (MarketingInfoSurveyId, MarketingInfoSurveyAnswerId, MarketingInfoSubjectId, MarketingInfoSubjectAnswerId)"
				+ " values (?, null, ?, ?);";
		String queryInsertAnswerString = "insert or replace into MarketingInfoSurveyAnswer (MarketingInfoSurveyId, MarketingInfoSurveyAnswerId, MarketingInfoSubjectId, StringAnswer)"
				+ " values (?, null, ?, ?);";
		String queryInsertAnswerFloat = "insert or replace into MarketingInfoSurveyAnswer (MarketingInfoSurveyId, MarketingInfoSurveyAnswerId, MarketingInfoSubjectId, FloatAnswer)"
				+ " values (?, null, ?, ?);";
		String queryInsertAnswerDate = "insert or replace into MarketingInfoSurveyAnswer (MarketingInfoSurveyId, MarketingInfoSurveyAnswerId, MarketingInfoSubjectId, DateAnswer)"
				+ " values (?, null, ?, ?);";
		
		
		try {
			SQLiteDatabase db = SFA.get().getDB();
			boolean success = false;
			db.beginTransaction();
			try {
				// adaugare in Unit of Work
				try {
					db.execSQL(queryInsertUnitOfWork, new Object[] { infoSurveyId, customerId });
					db.execSQL(queryInsertSurvey, new Object[] { Integer.valueOf(infoSurveyTypeId), infoSurveyId, customerId, locationId,
							mTitle, salesmanVisitId });

				} catch (Exception e) {
					e.printStackTrace();
					// Rethrown so the enclosing catch rolls back the whole survey and reports the
					// error.
					throw new RuntimeException(e);
				}

				for (AuditChildDataSource subject : mSubjects) {
					// Unanswered questions are skipped entirely, so rows they already have in the
					// database are not deleted.
					if (subject.isAnswered()) {
						// Clears this question's earlier rows so that saving again replaces its
						// answers instead of adding to them.
						db.execSQL("delete from MarketingInfoSurveyAnswer" + 
								" where MarketingInfoSurveyId = ? and MarketingInfoSubjectId = ? ", new Object[] { infoSurveyId, Integer.valueOf(subject.subjectId) });
						if(subject.displayType == AuditChildDataSource.SINGLE_TYPE) //Single type has only one answer
						{
							P.ls("is single choice with answer3 " + subject.getAnswer());
							if(subject.dataType == AuditChildDataSource.TEXT)
							{
								String query = queryInsertAnswerString;
								db.execSQL(query, new Object[] { infoSurveyId, Integer.valueOf(subject.subjectId), String.valueOf(subject.getAnswer()) });
								P.ls(query);
							}
							else if(subject.dataType == AuditChildDataSource.NUMERIC)
							{
								String query = queryInsertAnswerFloat;
								// The numeric answer is bound as a string into FloatAnswer.
								db.execSQL(query, new Object[] { infoSurveyId, Integer.valueOf(subject.subjectId), String.valueOf(subject.getAnswer()) });
								P.ls(query);
							}
							else if(subject.dataType == AuditChildDataSource.DATE)
							{
								String query = queryInsertAnswerDate;
								db.execSQL(query, new Object[] { infoSurveyId, Integer.valueOf(subject.subjectId), String.valueOf(subject.getAnswer()) });
								P.ls(query);
							}
							
						}
						else
						{
							// Writes one row per chosen id, then one extra StringAnswer row
							// holding the free text when "other" is allowed.
							for (AuditAnswer answer : subject.chosenAnswers) {
								db.execSQL(queryInsertAnswer, new Object[] { infoSurveyId, Integer.valueOf(subject.subjectId), Integer.valueOf(answer.getAnswerId()) });
							}
							//Insert "allow other" answer:
							if(subject.allowOtherAnswer) {
								db.execSQL(queryInsertAnswerString, new Object[] { infoSurveyId, Integer.valueOf(subject.subjectId), String.valueOf(subject.getAnswer()) });
							}
						}
					}
				}

				// The commit itself happens in endTransaction in the finally block; since
				// resetState runs before it, an exception there still rolls back.
				db.setTransactionSuccessful();
				
				// salvat => starea modificarilor este resetata
				resetState();

				Toast.makeText(SFA.get().getApplicationContext(), "Chestionarul a fost salvat!", Toast.LENGTH_LONG)
						.show();
				success = true;
			} catch (Exception e) {
				Toast.makeText(SFA.get().getApplicationContext(), "Eroare salvare chestionar!", Toast.LENGTH_LONG)
						.show();
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
			return success;
		} catch (Exception e) {
			// Reached if getting the database or ending the transaction throws.
			e.printStackTrace();
			return false;
		}
	}

	public AuditDataSource() {
	}

	@Override
	public void resetState() {
		super.resetState();
		mSubjects.resetState();
	}

	@Override
	public String getTableName() {
		return null;
	}

	@Override
	public void loadFromCursor(TCursor c) {

	}

	@Override
	public String getPkWhere() {
		return null;
	}
	public int getInfoSurveyTypeId() {
		return infoSurveyTypeId;
	}
	/**
	 * Despite the parameter name, this sets the survey type id.
	 */
	public void setInfoSurveyTypeId(int infoSurveyId) {
		this.infoSurveyTypeId = infoSurveyId;
	}
	public int getInfoSurveyAnswerId() {
		return infoSurveyAnswerId;
	}
	public void setInfoSurveyAnswerId(int infoSurveyAnswerId) {
		this.infoSurveyAnswerId = infoSurveyAnswerId;
	}
	public boolean isOptional() {
		return isOptional;
	}
	public void setOptional(boolean isOptional) {
		this.isOptional = isOptional;
	}
	public String getObjectState() {
		return objectState;
	}
	public void setObjectState(String objectState) {
		this.objectState = objectState;
	}
	public String getSalesmanVisitId() {
		return salesmanVisitId;
	}
	public void setSalesmanVisitId(String salesmanVisitId) {
		this.salesmanVisitId = salesmanVisitId;
	}
	
	public boolean isReadOnly() { // if object was posted, the survey is locked in ReadOnly mode
		// Null-safe: a null state is not read-only.
		return TextUtils.equals("Posted", this.objectState);
	}

}
