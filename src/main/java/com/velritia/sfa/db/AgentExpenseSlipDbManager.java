/*
 * Maps AgentExpenseSlip objects to the AgentExpenseSlip SQLite table and to sync XML. A load
 * builds a select that joins DictionaryItem twice for the two type names. It reads the columns by
 * position, then loads the UnitOfWork child keyed by ObjectId. A save writes the row and then the
 * child, after copying the slip's ObjectId into the child. Name-based switches turn property names
 * into values, setters or SQL expressions for the shared base code.
 */
package com.velritia.sfa.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velritia.sfa.SFA;
import com.velritia.sfa.sync.datasets.KeyValuePair;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AgentExpenseSlipDbManager extends DbManagerImpl<AgentExpenseSlip> {

	@Override
	public AgentExpenseSlip newEntity() {
		return Utils.newInstance(AgentExpenseSlip.class);
	}

	@Override
	public _EntityList<AgentExpenseSlip> newCollection() {
		return new _EntityList<AgentExpenseSlip>();
	}

	@Override
	public AgentExpenseSlip load(Map<String, Object> keysValues) {
		// If no row matches, the fresh entity from newEntity is returned unchanged rather than
		// null; the catch rethrows the same exception.
		AgentExpenseSlip item = newEntity();
		SQLiteDatabase db = SFA.get().getDB();
		try {
			load(db, item, keysValues);
			return item;
		} catch (Exception ex) {
			throw ex;
		}
	}

	@Override
	public void load(SQLiteDatabase db, AgentExpenseSlip item, Map<String, Object> keysValues) {
		// The key names and values come from the same map, so their iteration orders match and
		// each "?" gets its own value; every value must be a String, or toArray(new String[0])
		// throws ArrayStoreException.
		Cursor cursor = db.rawQuery(getSelectStatement(keysValues.keySet().toArray(new String[0])), keysValues.values().toArray(new String[0]));
		// Only the first matching row is read; with no rows, item is left as it was.
		if (cursor.moveToFirst()) {			
			loadFromCursor(item, cursor);
			loadReferences(db, item);
		}
		cursor.close();
	}

	@Override
	public void load(SQLiteDatabase db, _EntityList<AgentExpenseSlip> collection, Map<String, Object> keysValues) {
		Cursor cursor = db.rawQuery(getSelectStatement(keysValues.keySet().toArray(new String[0])), keysValues.values().toArray(new String[0]));
		// Each row becomes a new entity with its UnitOfWork loaded, appended in cursor order to
		// the existing contents of collection.
		if (cursor.moveToFirst()) {
			do {
				AgentExpenseSlip item = newEntity();
				loadFromCursor(item, cursor);
				loadReferences(db, item);
				collection.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	@Override
  protected void loadReferences(SQLiteDatabase db, AgentExpenseSlip item) {
			// The child lookup keys come from getKeys("UnitOfWork", item), which holds only the
			// slip's ObjectId, so loadFromCursor must already have set it.
			UnitOfWork unitOfWork = loadSubentity(db, UnitOfWork.class, getKeys("UnitOfWork", item));
			item.setUnitOfWork(unitOfWork);
	}

	@Override
	public Map<String, Object> getKeys(String field, AgentExpenseSlip item) {
		Map<String, Object> keys;
		switch (field) {
			case "UnitOfWork":
				keys = new HashMap<String, Object>();
				// A UnitOfWork is matched to its slip through the shared ObjectId; any other field
				// name falls back to the base key logic.
				keys.put("ObjectId", getPropertyValue(item, "ObjectId"));
				break;
			default:
				keys = super.getKeys(field, item);
		}
		return keys;
	}

	@Override
	public void save(AgentExpenseSlip item) {
		SQLiteDatabase db = SFA.get().getDB();
				// setTransactionSuccessful is reached only if save returns normally, so
				// endTransaction commits then and rolls back both the row and its UnitOfWork when
				// anything throws.
				db.beginTransaction();
				try {
					save(db, item);
					db.setTransactionSuccessful();
				} catch (Exception ex) {
					throw ex;
				} finally {
					db.endTransaction();
				}		
	}

	@Override
	public void save(SQLiteDatabase db, AgentExpenseSlip item) {
		// The slip row is written before its child, so the child is saved only after saveInternal
		// has returned.
		saveInternal(db, item);
		saveReferences(db, item);
	}

	@Override
  public void save(SQLiteDatabase db, _EntityList<AgentExpenseSlip> collection) {
		// Opens no transaction of its own; atomicity of the batch depends on the caller's handling
		// of db.
		for (AgentExpenseSlip item : collection)
			save(db, item);
	}

	@Override
  protected void saveReferences(SQLiteDatabase db, AgentExpenseSlip item) {
		if (item.getUnitOfWork() != null) {
			// The child always gets the parent's current ObjectId before saving, so it stays
			// linked even if the id was set after the child was attached.
			item.getUnitOfWork().setObjectId(item.getObjectId());
			saveSubentity(db, item.getUnitOfWork());
		}
	}

	@Override
	public void loadFromCursor(AgentExpenseSlip item, Cursor cursor) {
		// Positions must follow getSelectFields exactly: 0 Amount, 1 Comments, 2 DocumentDate, 3
		// DI2 name, 4 ExpenseSlipComTypeId, 5 DI1 name, 6 ExpenseSlipTypeId, 7 ObjectId;
		// reordering either side puts values into the wrong fields.
		int cursorPosition = -1;
		cursorPosition++;
		// A NULL amount skips the setter, so the item keeps its current amount (0.0 on a new
		// entity).
		if (!cursor.isNull(cursorPosition)) {
			item.setAmount(cursor.getDouble(cursorPosition));
		}
		cursorPosition++;
		item.setComments(cursor.getString(cursorPosition));
		cursorPosition++;
		// Dates are stored as longs; a NULL column yields a null Date. As with every setter here,
		// a value that differs from the current one raises the dirty flag.
		item.setDocumentDate(cursor.isNull(cursorPosition) ? null : Utils.convertLongToDate(cursor.getLong(cursorPosition)));
		cursorPosition++;
		item.setExpenseSlipComType(cursor.getString(cursorPosition));
		cursorPosition++;
		item.setExpenseSlipComTypeId(cursor.isNull(cursorPosition) ? null : cursor.getInt(cursorPosition));
		cursorPosition++;
		item.setExpenseSlipType(cursor.getString(cursorPosition));
		cursorPosition++;
		item.setExpenseSlipTypeId(cursor.isNull(cursorPosition) ? null : cursor.getInt(cursorPosition));
		cursorPosition++;
		item.setObjectId(cursor.getString(cursorPosition));
		super.loadFromCursor(item, cursor);
	}

	@Override
	protected String getTableName() {
		return "AgentExpenseSlip";
	}

	@Override
	protected String getPkWhere(AgentExpenseSlip item) {		
		// The key value is bound through getPkWhereArgs, which supplies ObjectId for the single
		// placeholder.
		return "ObjectId = ?";
	}

	@Override
	protected String[] getPkWhereArgs(AgentExpenseSlip item) {	
		return new String[]{item.getObjectId()};
	}

	@Override
	protected String getSelectStatement(String[] keyFields) {
		// The keys are joined with AND after resolving each name; for example, keyFields
		// {"ObjectId"} gives "... where ES.ObjectId = ?". An empty array leaves a bare "where" at
		// the end.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keyFields.length; i++) {
			if (i > 0) {
				sb.append(" AND");
			}
			sb.append(" " + getResolver(keyFields[i]) + " = ?");
		}
		return "select " + getSelectFields() + " from AgentExpenseSlip ES   LEFT JOIN DictionaryItem DI1 ON DI1.DictionaryItemId = ES.ExpenseSlipTypeId " +
        "  LEFT JOIN DictionaryItem DI2 ON DI2.DictionaryItemId = ES.ExpenseSlipComTypeId where" + sb.toString();
	}

	@Override
	protected String getSelectFields() {
		// DI2.DictionaryItemName fills ExpenseSlipComType and DI1.DictionaryItemName fills
		// ExpenseSlipType, matching the two joins in getSelectStatement.
		return "Amount, Comments, DocumentDate, DI2.DictionaryItemName, ExpenseSlipComTypeId, DI1.DictionaryItemName, ExpenseSlipTypeId, ES.ObjectId";
	}

	@Override
	public ContentValues getChanges(AgentExpenseSlip item) {
		// Only dirty fields are put into the values. The two type names are never written because
		// they come from the joined DictionaryItem rows, not from this table.
		ContentValues contentValues = super.getChanges(item);
		if (item.isAmountDirty()) {
			contentValues.put("Amount", item.getAmount());
		}
		if (item.isExpenseSlipTypeIdDirty()) {
			contentValues.put("ExpenseSlipTypeId", item.getExpenseSlipTypeId());
		}
		if (item.isObjectIdDirty()) {
		    contentValues.put("ObjectId", item.getObjectId());
		}
		if (item.isDocumentDateDirty()) {
			// Dates are written as longs, matching how loadFromCursor reads them back.
			contentValues.put("DocumentDate", Utils.convertDateToLong(item.getDocumentDate()));
		}
		if (item.isExpenseSlipComTypeIdDirty()) {
			contentValues.put("ExpenseSlipComTypeId", item.getExpenseSlipComTypeId());
		}
		if (item.isCommentsDirty()) {
			contentValues.put("Comments", item.getComments());
		}
		return contentValues;
	}

	@Override
	protected String[] getPkKeys() {		
		return new String[]{"ObjectId"};
	}

	@Override
  protected void setPropertyValue(AgentExpenseSlip item, String field, Object value) {
    switch (field) {
			case "Amount":
				// The casts require the boxed type named in each case, so a null passed for Amount
				// throws on unboxing; unknown field names match no case and are ignored.
				item.setAmount((double)value);
				break;
			case "ExpenseSlipTypeId":
				item.setExpenseSlipTypeId((Integer)value);
				break;
		   case "ObjectId":
			    item.setObjectId((String) value);
			    break;
			case "ExpenseSlipComType":
				item.setExpenseSlipComType((String)value);
				break;
			case "UnitOfWork":
				item.setUnitOfWork((UnitOfWork)value);
				break;
			case "DocumentDate":
				item.setDocumentDate((Date)value);
				break;
			case "ExpenseSlipComTypeId":
				item.setExpenseSlipComTypeId((Integer)value);
				break;
			case "ExpenseSlipType":
				item.setExpenseSlipType((String)value);
				break;
			case "Comments":
				item.setComments((String)value);
				break;
		 }
  }

	@Override
  protected Object getPropertyValue(AgentExpenseSlip item, String field) {
    // Unknown field names return null; Amount is returned boxed as a Double.
    Object result = null;
    switch (field) {
			case "Amount":
				result = item.getAmount();
				break;
			case "ExpenseSlipTypeId":
				result = item.getExpenseSlipTypeId();
				break;
		  case "ObjectId":
			  result = item.getObjectId();
			  break;
			case "ExpenseSlipComType":
				result = item.getExpenseSlipComType();
				break;
			case "UnitOfWork":
				result = item.getUnitOfWork();
				break;
			case "DocumentDate":
				result = item.getDocumentDate();
				break;
			case "ExpenseSlipComTypeId":
				result = item.getExpenseSlipComTypeId();
				break;
			case "ExpenseSlipType":
				result = item.getExpenseSlipType();
				break;
			case "Comments":
				result = item.getComments();
				break;
		}
    return result;
  }

	@Override
	protected String getResolver(String field) {
		// Returns the SQL expression that getSelectStatement places in WHERE clauses: ObjectId is
		// qualified with ES, and the two type names resolve to the joined dictionary names. An
		// unknown name yields null, which becomes the text "null = ?".
		String resolver = null;
		switch (field) { 
			case "Amount":
				resolver = "Amount";
				break;
			case "ExpenseSlipTypeId":
				resolver = "ExpenseSlipTypeId";
				break;
			case "ObjectId":
				resolver = "ES.ObjectId";
				break;
			case "ExpenseSlipComType":
				resolver = "DI2.DictionaryItemName";
				break;
			case "UnitOfWork":
				resolver = "UnitOfWork";
				break;
			case "DocumentDate":
				resolver = "DocumentDate";
				break;
			case "ExpenseSlipComTypeId":
				resolver = "ExpenseSlipComTypeId";
				break;
			case "ExpenseSlipType":
				resolver = "DI1.DictionaryItemName";
				break;
			case "Comments":
				resolver = "Comments";
				break;
		}
		return resolver;
	}

	/**
	 * When nested, the angle brackets are written as &lt; and &gt;, so the element can sit as text
	 * inside an enclosing element.
	 */
	@Override
	public void buildSyncXml(StringBuilder sb, AgentExpenseSlip item, boolean isNested) {
		// Amount is always emitted while each other value appears only when non-null. The
		// UnitOfWork is written inside the element body with the same isNested setting, so
		// unnested output looks like <AgentExpenseSlip ...>child</AgentExpenseSlip>.
		sb.append(isNested ? "&lt;" : "<");
		sb.append("AgentExpenseSlip");
		sb.append(KeyValuePair.buildKeyValueFormattedString("Amount", item.getAmount(), isNested));
		if (item.getExpenseSlipTypeId() != null) {
			sb.append(KeyValuePair.buildKeyValueFormattedString("ExpenseSlipTypeId", item.getExpenseSlipTypeId(), isNested));
		}
		if (item.getObjectId() != null) {
			sb.append(KeyValuePair.buildKeyValueFormattedString("ObjectId", item.getObjectId(), isNested));
		}
		if (item.getExpenseSlipComType() != null) {
			sb.append(KeyValuePair.buildKeyValueFormattedString("ExpenseSlipComType", item.getExpenseSlipComType(), isNested));
		}
		if (item.getDocumentDate() != null) {
			sb.append(KeyValuePair.buildKeyValueFormattedString("DocumentDate", item.getDocumentDate(), isNested));
		}
		if (item.getExpenseSlipComTypeId() != null) {
			sb.append(KeyValuePair.buildKeyValueFormattedString("ExpenseSlipComTypeId", item.getExpenseSlipComTypeId(), isNested));
		}
		if (item.getExpenseSlipType() != null) {
			sb.append(KeyValuePair.buildKeyValueFormattedString("ExpenseSlipType", item.getExpenseSlipType(), isNested));
		}
		if (item.getComments() != null) {
			sb.append(KeyValuePair.buildKeyValueFormattedString("Comments", item.getComments(), isNested));
		}
		sb.append(isNested ? "&gt;" : ">");

		if (item.getUnitOfWork() != null) {
			buildSubentitySyncXml(sb, item.getUnitOfWork(), isNested);
		}		
		sb.append(isNested ? "&lt;" : "<");
		sb.append("/AgentExpenseSlip");
		sb.append(isNested ? "&gt;" : ">");
	}
}
