/*
 * Models one survey question: how it is shown, what type of data it takes, whether it is mandatory
 * or needs a photo, plus its free answer text and chosen answer ids. Changes to the answer text
 * and to the chosen list are tracked through the entity base, and isAnswered drives both the
 * completeness checks and which questions get saved.
 */
package com.velritia.sfa.audit;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db._Entity;
import com.velritia.sfa.db._EntityList;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AuditChildDataSource extends _Entity {

	/**
	 * displayType: SINGLE_TYPE keeps its one value in answer; any other value makes save write the
	 * chosenAnswers ids instead.
	 */
	public static final int SINGLE_TYPE = 0;
	public static final int LIST_TYPE = 1;
	
	public static final int MULTI_CHOICE = 0;
	public static final int SINGLE_CHOICE = 1;
	
	public static int TYPE_EDIT_TEXT = 1;
	public static int TYPE_EDIT_TEXT_NUMBER = 17;
	public static int TYPE_SPINNER = 2;
	public static int TYPE_SPINNER_NUMBER = 34;
	public static int TYPE_DATEPICKER = 3;
	public static int TYPE_SPINNER_MULTISELECT = 4;
	public static int TYPE_CHECKBOX = 5;
	
	/**
	 * dataType picks the answer column that save writes for a SINGLE_TYPE question; any other
	 * value writes nothing.
	 */
	public static final int TEXT = 0;
	public static final int NUMERIC = 1;
	public static final int DATE = 2;
	

	public static final int Field_Answer = 1;
	private String answer;
	public int subjectId;
	public String subjectText;
	public boolean hasChanged = false;	
	public int displayType;
	public boolean mandatory;
	public boolean mandatoryPhoto;
	
	public boolean allowOtherAnswer, allowPhoto;
	public int dataType;
	
	public String defaultAllowOtherAnswer = ""; //in case of Allow ,,Other'' functionality for Spinners/Lists

	@SuppressLint("UseSparseArrays")
	public LinkedHashMap<Integer, String> possibleAllowOtherAnswersArray = new LinkedHashMap<Integer, String>();
	
	//Choice type => 0 for multiple and 1 for single
	public int choiceType;
	
	public ArrayList<Integer> posibleChosenAnswers = new ArrayList<Integer>();

	public _EntityList<AuditAnswer> chosenAnswers;
	
	@SuppressLint("UseSparseArrays")
	public LinkedHashMap<Integer, String> possibleAnswers = new LinkedHashMap<Integer, String>();
	
	@Override
	public void resetState() {
		// Clears the chosen answers' state together with this entity's own, so that both count as
		// saved.
		super.resetState();
		chosenAnswers.resetState();
	}
	public AuditChildDataSource(){
		// The list is created with this question as its owner.
		chosenAnswers = new _EntityList<AuditAnswer>(this);	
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
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		// TextUtils.equals treats two nulls as equal, so setting the same value, null included,
		// records no change.
		if (!TextUtils.equals(this.answer, answer)) {
			this.answer = answer;
			entityChanged(Field_Answer);
		}
	}
	public boolean isAnswered() {
		// Example: an answer of "" with no chosen ids is unanswered; either a non-empty answer or
		// a single chosen id is enough.
		return !TextUtils.isEmpty(answer) || chosenAnswers.size() > 0;
	}
}
