/*
 * Backs an expandable list in which each group is a survey and each child is one question,
 * building the answer widgets for a question at bind time from its data type, display type and
 * choice type. getChildView reads the current answers from the question object to fill the
 * widgets, and the widget listeners write edits straight back into that same object, so the
 * adapter keeps no separate copy of answers. Photo counts come from a database query run for each
 * bound question, and the camera icon opens a menu that starts either the photo capture screen or
 * the photo gallery screen. The media scanner callbacks scan SCAN_PATH through conn and open the
 * scanned file in a viewer.
 */
package com.velritia.sfa.audit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritia.sfa.P;
import com.velritia.sfa.R;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.audit.photo.MakePhotoActivity;
import com.velritia.sfa.audit.photo.PicturesActivity;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.db._EntityStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * Acts as its own media scanner client: onMediaScannerConnected scans SCAN_PATH through conn, and
 * onScanCompleted opens the result and then drops the connection.
 */
public class AuditExpandableListAdapter extends BaseExpandableListAdapter
		implements MediaScannerConnection.MediaScannerConnectionClient {
	public interface AuditExpandableAdapterDelegate {
		public void didModifyItem();
	}

	public Object delegate;
	public boolean didChange;
	/**
	 * The surveys shown by this adapter instance.
	 */
	private ArrayList<AuditDataSource> mParent;
	/**
	 * Held as an Activity rather than a plain Context because showPopupMenu needs
	 * startActivityForResult, so the capture result comes back to this activity with request code
	 * 1.
	 */
	private Activity mContext;
	private LayoutInflater inflater;
	private String SCAN_PATH;
	private static final String FILE_TYPE = "image/*";
	private MediaScannerConnection conn;
	public String[] allFiles;
	private String customerLocationId;
	/**
	 * Whole-adapter lock, but it only disables answers through disableField, so it affects surveys
	 * whose moment is START_VISIT or BEFORE_ORDER; each survey's own isReadOnly flag is checked
	 * separately.
	 */
	boolean readOnly;
	int iCurrentSelection;

	public AuditExpandableListAdapter(Activity context,
			ArrayList<AuditDataSource> parent, String customerLocationId,
			boolean readOnly) {
		// The caller's list is kept by reference, so changes the caller later makes to it show up
		// after notifyDataSetChanged.
		mParent = parent;
		mContext = context;
		this.didChange = false;
		inflater = LayoutInflater.from(context);
		this.customerLocationId = customerLocationId;
		this.readOnly = readOnly;
	}

	@Override
	public int getGroupCount() {
		// The log call is wrapped because mParent.size() throws when mParent is null; the return
		// below handles that case as zero groups.
		try {
			P.ls("get Parent count " + mParent.size());
		} catch (Exception e) {
			// do nothing
		}

		return mParent == null ? 0 : mParent.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A survey whose subjects list is null counts as zero children, so it still shows as a
		// group that expands to nothing.
		return mParent.size() < groupPosition ? 0 : mParent
				.get(groupPosition).getSubjects() == null ? 0 : mParent.get(
				groupPosition).getSubjects().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mParent.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mParent.get(groupPosition).getSubjects().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Rows are reused through convertView, so the title and icon are reset on every call rather
	 * than only on inflation.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.audit_group_item, parent,
					false);
		}
		AuditDataSource survey = (AuditDataSource) getGroup(groupPosition);

		TextView title = (TextView) convertView.findViewById(R.id.group_title);
		title.setText(survey.getTitle());
		ImageView status = (ImageView) convertView
				.findViewById(R.id.group_status);
		// Icon priority: completed gives a tick; otherwise an optional survey whose status never
		// changed gives the optional circle; anything else gives an X. For example, an optional
		// survey that was touched but not completed shows the X.
		status.setImageResource(survey.isCompleted() ? R.drawable.circle_tick
				: survey.isOptional() && !survey.hadStatusChanged() ? R.drawable.circle_optional
						: R.drawable.circle_x);

		return convertView;
	}

	/**
	 * True only when both conditions hold, e.g. a BEFORE_ORDER survey while the adapter is
	 * read-only; an END_VISIT survey stays editable here and is locked only by its own isReadOnly.
	 */
	private boolean disableField(AuditDataSource survey) {
		return (survey.surveyMoment.equals("START_VISIT") || survey.surveyMoment
				.equals("BEFORE_ORDER")) && readOnly ? true : false;
	}

	/**
	 * A new row is inflated on every call rather than reusing convertView, so answerLayout starts
	 * empty before the answer widgets for this question are added to it below.
	 */
	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final AuditDataSource survey = (AuditDataSource) getGroup(groupPosition);
		final AuditChildDataSource subject = survey
				.getSubjects().get(childPosition);
		View childView = inflater.inflate(R.layout.listitem_survey, parent,
				false);
		TextView subjectText = (TextView) childView
				.findViewById(R.id.survey_subject);
		final ImageView camera = (ImageView) childView
				.findViewById(R.id.survey_subject_camera);
		LinearLayout answerLayout = (LinearLayout) childView
				.findViewById(R.id.survey_subject_answer);

		// Mandatory questions get a leading asterisk, e.g. "*Shelf price".
		subjectText.setText(String.format("%s%s",
				subject.mandatory ? "*" : "", subject.subjectText));

		TextView surveyCameraInfo = (TextView) childView
				.findViewById(R.id.survey_info);
		// Runs a database query every time this row is bound, so the count reflects photos saved
		// since the last scroll or refresh.
		int photoCount = getPhotoCount(subject.subjectId,
				mParent.get(groupPosition).infoSurveyId);

		if (subject.allowPhoto) {
			camera.setVisibility(View.VISIBLE);
			// The subject id and photo count ride on the view's tags and are parsed back with
			// toString and parseInt in the click handler.
			camera.setTag(R.string.SUBJECT_KEY, subject.subjectId);
			camera.setTag(R.string.PHOTO_COUNT_KEY, photoCount);
			camera.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int typeId = mParent.get(groupPosition).getInfoSurveyTypeId();
					int questionId = Integer.parseInt(v.getTag(R.string.SUBJECT_KEY).toString());
					int photoCount = Integer.parseInt(v.getTag(R.string.PHOTO_COUNT_KEY).toString());

					// The subject is marked Added if it was Empty and Modified otherwise, before
					// the menu opens, so its state changes even if the user dismisses the menu
					// without taking a photo.
					if (subject.getEntityStatus() == _EntityStatus.Empty) {
						subject.changeState(_EntityStatus.Added);
					} else {
						subject.changeState(_EntityStatus.Modified);
					}
					showPopupMenu(typeId, questionId, photoCount, survey);
				}

			});

			// With two photos and a mandatory photo the label reads "(2)*".
			String cameraText = "(" + photoCount + ")";
			if (subject.mandatoryPhoto) {
				cameraText = cameraText + "*";
			}
			surveyCameraInfo.setText(cameraText);
		} else {
			camera.setVisibility(View.GONE);
			camera.setTag(null);
			camera.setOnClickListener(null);
		}

		// The camera follows only the survey's own read-only flag, not disableField.
		camera.setEnabled(!survey.isReadOnly());

		// A data type of 2 is checked before displayType, so a date question always gets a picker
		// button whatever its display type.
		if (subject.dataType == 2) {
			final Button btn = new Button(mContext);
			btn.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			if (!TextUtils.isEmpty(subject.getAnswer()))
				btn.setText(subject.getAnswer());
			else
				btn.setText("Alege data!");
			// One Calendar per bound row, starting at the current date; after a pick it holds that
			// date, so reopening the picker from the same row starts there. The stored answer is
			// never parsed back, so after a rebind the picker starts at today again.
			final Calendar calendar = Calendar.getInstance();
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					DatePickerDialog dlg = new DatePickerDialog(mContext,
							new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view,
										int year, int monthOfYear,
										int dayOfMonth) {
									calendar.set(Calendar.YEAR, year);
									calendar.set(Calendar.MONTH, monthOfYear);
									calendar.set(Calendar.DAY_OF_MONTH,
											dayOfMonth);
									// The answer is stored as the string produced by
									// Utils.DATEFORMAT, the same text shown on the button.
									String date = Utils.DATEFORMAT
											.format(calendar.getTime());
									btn.setText(date);
									subject.setAnswer(date);
								}
							}, calendar.get(Calendar.YEAR), calendar
									.get(Calendar.MONTH), calendar
									.get(Calendar.DAY_OF_MONTH));

					// The negative button clears the answer to null, not to an empty string, and
					// restores the placeholder label.
					dlg.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Sterge",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									subject.setAnswer(null);
									btn.setText("Alege data!");
								}
							});
					// Hides the calendar view so the dialog shows only the date fields.
					dlg.getDatePicker().setCalendarViewShown(false);
					dlg.show();
				}
			});
			if (disableField(survey) || survey.isReadOnly()) {
				btn.setEnabled(false);
			}
			answerLayout.addView(btn);
		} else {
			if (subject.displayType == 0) {
				// Under display type 0 only data types 0 and 1 add a widget; any other data type
				// leaves answerLayout empty.
				switch (subject.dataType) {
				case 0:
				case 1:

					final EditText edit = new EditText(mContext);
					edit.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					// Data type 1 gets a signed decimal keypad, so input such as "-3.5" is
					// accepted; data type 0 gets a text keyboard.
					if (subject.dataType == 1)
						edit.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL
								| InputType.TYPE_NUMBER_FLAG_SIGNED
								| InputType.TYPE_CLASS_NUMBER);
					else
						edit.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

					// The text is filled before the watcher is attached, so prefilling does not
					// write back into the subject; an empty or null answer leaves the field blank.
					if (!TextUtils.isEmpty(subject.getAnswer())) {
						edit.setText(subject.getAnswer());
					}
					edit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
					edit.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
							edit.requestFocusFromTouch();
						}

						@Override
						public void afterTextChanged(Editable s) {
							// Each change stores the whole current text, so clearing the field
							// stores an empty string rather than null.
							subject.setAnswer(s.toString());
							edit.requestFocusFromTouch();
						}
					});
					if (disableField(survey) || survey.isReadOnly()) {
						edit.setEnabled(false);
					}
					answerLayout.addView(edit);
					break;
				}
			} else if (subject.choiceType == 1) {
				// one answer, picked from a dialog
				final Button btn = new Button(mContext);
				btn.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				btn.setPadding(16, 0, 16, 0);
				btn.setMinWidth(80);
				// The label is looked up by the first chosen answer's id in possibleAnswers; e.g.
				// a chosen id 7 shows the text stored under key 7.
				if (subject.chosenAnswers.size() > 0)
					btn.setText(subject.possibleAnswers.get(subject.chosenAnswers.get(0).getAnswerId()));
				else
					btn.setText("Alege!");
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						builder.setTitle("Alege o varianta!");
						// Choices are the map's values in iteration order, and the handler below
						// maps the tapped index back to a key through keySet in the same order;
						// with keys [3, 5] and values [A, B], tapping index 1 stores id 5 and
						// shows B.
						builder.setItems(subject.possibleAnswers.values()
								.toArray(new CharSequence[0]),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Clearing first keeps at most one chosen answer for this
										// single-choice question.
										subject.chosenAnswers.clear();
										subject.chosenAnswers
												.add(new AuditAnswer(
														subject.possibleAnswers.keySet()
																.toArray(
																		new Integer[0])[which]));
										btn.setText(subject.possibleAnswers
												.values().toArray(
														new CharSequence[0])[which]);
									}
								});
						// The negative button empties the chosen answers and restores the
						// placeholder label.
						builder.setNegativeButton("Sterge",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										subject.chosenAnswers.clear();
										btn.setText("Alege!");
									}
								});
						builder.create();

						builder.show();
					}
				});
				if (disableField(survey) || survey.isReadOnly()) {
					btn.setEnabled(false);
				}
				answerLayout.addView(btn);

				// add a text box for "other answers"
				if (subject.allowOtherAnswer) {
					// The free-text "other" answer goes through setAnswer, apart from
					// chosenAnswers, so a question can hold both a picked choice and typed text.
					EditText edt = new EditText(mContext);
					edt.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

					try {
						edt.setText(subject.getAnswer() == null ? "" : subject
								.getAnswer());
					} catch (Exception e) {
						e.printStackTrace();
					}

					edt.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							// An emptied field stores an empty string rather than null.
							if (s.length() > 0) {
								subject.setAnswer(s.toString());
							} else {
								subject.setAnswer("");
							}
						}
					});

					answerLayout.addView(edt);
					edt.setHint("...");

					if (disableField(survey) || survey.isReadOnly()) {
						edt.setEnabled(false);
					}
				}
			} else {
				// one checkbox per possible answer
				int index = 0;
				// One checkbox per possible answer, in the map's iteration order; an empty map
				// adds no checkboxes and also no "other" field.
				for (final Map.Entry<Integer, String> answer : subject.possibleAnswers
						.entrySet()) {
					final CheckBox chk = new CheckBox(mContext);
					chk.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					chk.setText(answer.getValue());

					// A checkbox starts checked when any chosen answer id matches its key under
					// Utils.equals.
					boolean foundAnswer = false;
					for (int j = 0; j < subject.chosenAnswers.size(); j++) {
						if (Utils.equals(subject.chosenAnswers.get(j)
								.getAnswerId(), answer.getKey())) {
							foundAnswer = true;
							break;
						}
					}
					// The checked state is set before the listener is attached, so restoring it
					// does not add entries to chosenAnswers.
					chk.setChecked(foundAnswer);

					chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							// Unchecking removes the first chosen answer with this key; checking
							// appends a new AuditAnswer for it.
							if (!chk.isChecked()) {
								for (int j = 0; j < subject.chosenAnswers
										.size(); j++) {
									if (Utils.equals(
											subject.chosenAnswers.get(j)
													.getAnswerId(),
											answer.getKey())) {
										subject.chosenAnswers.remove(j);
										break;
									}
								}
							} else {
								subject.chosenAnswers
										.add(new AuditAnswer(answer.getKey()));
							}
						}
					});

					if (disableField(survey) || survey.isReadOnly()) {
						chk.setEnabled(false);
					}
					answerLayout.addView(chk);
					index++;

					// add the "other answers" text field if necessary
					if (subject.allowOtherAnswer) {
						// index counts the checkboxes added so far, so the "other" field is placed
						// once, after the last one; with three possible answers it appears after
						// the third.
						if (index == subject.possibleAnswers.size()) {
							EditText edt = new EditText(mContext);
							edt.setLayoutParams(new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT));

							try {
								edt.setText(subject.getAnswer() == null ? ""
										: subject.getAnswer());
							} catch (Exception e) {
								e.printStackTrace();
							}

							edt.setHint("...");
							edt.addTextChangedListener(new TextWatcher() {

								@Override
								public void onTextChanged(CharSequence s,
										int start, int before, int count) {
								}

								@Override
								public void beforeTextChanged(CharSequence s,
										int start, int count, int after) {
								}

								@Override
								public void afterTextChanged(Editable s) {
									if (s.length() > 0) {
										subject.setAnswer(s.toString());
									} else {
										subject.setAnswer("");
									}
								}
							});

							answerLayout.addView(edt);
							if (disableField(survey) || survey.isReadOnly()) {
								edt.setEnabled(false);
							}
						}
					}
				}
			}
		}

		// Children at positions 0, 2, 4 and so on get a light grey background, and odd positions
		// keep the layout's default.
		if (childPosition % 2 == 0)
			childView.setBackgroundColor(Color.parseColor("#eeeeee"));
		return childView;
	}

	/**
	 * Offers two items: index 0 starts the capture screen for a result with request code 1,
	 * passing the type, question, location and survey ids and photoCount + 1 (e.g. 3 when two
	 * photos exist); index 1 opens the gallery with only the type and question ids.
	 */
	private void showPopupMenu(final int typeId, final int questionId, final int photoCount, final AuditDataSource survey) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		P.ls("image name is " + typeId + "@" + questionId);

		builder.setTitle("");
		builder.setItems(new CharSequence[] { "Fotografie noua",
				"Vizualizare fotografii atasate" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						if (which == 0) {
							Intent intent = new Intent(
									mContext,
									MakePhotoActivity.class);
							intent.putExtra("typeId", typeId);
							intent.putExtra("subjectId", questionId);
							intent.putExtra("locationId",
									customerLocationId);
							intent.putExtra("surveyId", survey.infoSurveyId);
							intent.putExtra("photoCount", photoCount + 1);

							mContext.startActivityForResult(
									intent, 1);
						}
						if (which == 1) {
							Intent intent = new Intent(
									mContext,
									PicturesActivity.class);
							intent.putExtra("typeId", typeId);
							intent.putExtra("subjectId", questionId);
							mContext.startActivity(intent);
						}
					}
				});
		builder.show();
	}


	/**
	 * Requires conn to be set before the connection is opened, since the scan is issued through it
	 * as soon as the scanner connects.
	 */
	@Override
	public void onMediaScannerConnected() {
		Log.d("onMediaScannerConnected", "success" + conn);
		conn.scanFile(SCAN_PATH, FILE_TYPE);

	}

	/**
	 * The finally block disconnects and clears conn even when starting the viewer throws; a null
	 * uri means nothing is opened.
	 */
	@Override
	public void onScanCompleted(String path, Uri uri) {
		try {
			Log.d("onScanCompleted", uri + "success" + conn);
			if (uri != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
				mContext.startActivity(intent);
			}
		} finally {
			conn.disconnect();
			conn = null;
		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Same lookup as getGroup but typed, so callers avoid a cast.
	 */
	public AuditDataSource getItem(int index) {
		return mParent.get(index);
	}
	
	/**
	 * Uses equals through indexOf and returns -1 when the survey is not in the list.
	 */
	public int getGroupIndex(Object object) {
		return mParent.indexOf(object);
	}

	/**
	 * Counts the matching rows by reading each PhotoName into a list and returning its size; the
	 * second argument is matched against MarketingInfoSurveyTypeId. Any exception is printed and
	 * the count read so far is returned, which is 0 when the query itself fails.
	 */
	public static int getPhotoCount(int subjectId, int typeId) {
		ArrayList<String> files = new ArrayList<String>();

		try {
			String query = "SELECT * FROM MarketingInfoPhotoAnswer WHERE MarketingInfoSurveyTypeId = '"
					+ typeId + "' " + " AND MarketingInfoSubjectId = '"
					+ subjectId + "'";

			P.ls("query to get photos - " + query);

			// The anonymous class's enclosing method name is passed to TCursor, which here is
			// "getPhotoCount".
			TCursor c = new TCursor(query, new Object() {
			}.getClass().getEnclosingMethod().getName());

			try {
				c.moveToFirst();
				while (c.getCursor().isAfterLast() == false) {
					files.add(c.getString("PhotoName"));
					c.moveToNext();
				}
			} finally {
				// The cursor is closed in finally so it is released even when reading a row
				// throws.
				c.getCursor().close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return files.size();
	}

	/**
	 * Same counting as the overload above but filtered by survey id; a null id becomes the text
	 * "null" through String.valueOf, and an id such as O'Brien is sent as 'O''Brien'.
	 */
	public static int getPhotoCount(int subjectId, String infoSurveyId) {
		ArrayList<String> files = new ArrayList<String>();

		try {
			// quotes are doubled so the id cannot break out of the SQL literal
			String query = "SELECT * FROM MarketingInfoPhotoAnswer WHERE MarketingInfoSurveyId = '"
					+ String.valueOf(infoSurveyId).replace("'", "''") + "' " + " AND MarketingInfoSubjectId = '"
					+ subjectId + "'";

			P.ls("query to get photos - " + query);

			TCursor c = new TCursor(query, new Object() {
			}.getClass().getEnclosingMethod().getName());

			try {
				c.moveToFirst();
				while (c.getCursor().isAfterLast() == false) {
					files.add(c.getString("PhotoName"));
					c.moveToNext();
				}
			} finally {
				c.getCursor().close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return files.size();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
