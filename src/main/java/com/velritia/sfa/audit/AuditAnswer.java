/*
 * Holds one chosen answer id for a question as a change-tracked entity that has no table, cursor
 * loading or key of its own.
 */
package com.velritia.sfa.audit;

import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.db._Entity;

public class AuditAnswer extends _Entity{

	public static final int Field_AnswerId = 1;
	private int answerId;
	
	public AuditAnswer(int answerId)
	{
		this.setAnswerId(answerId);
	}

	public int getAnswerId() {
		return answerId;
	}

	public void setAnswerId(int answerId) {
		// A change is recorded only when the id really changes; new AuditAnswer(0) records none,
		// because the field already defaults to 0.
		if (!Utils.equals(Integer.valueOf(this.answerId), Integer.valueOf(answerId))) {
			this.answerId = answerId;
			entityChanged(Field_AnswerId);
		}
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
	

}
