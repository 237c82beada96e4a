/*
 * Stores and loads DocumentEvent entities in the DocumentEvent table, aliased DE, of the database
 * returned by SFA.get().getDB(). Loading builds a select from a key map and reads six columns by
 * position in loadFromCursor. It then attaches the UnitOfWork found by the event's ObjectId.
 * Saving writes the event and then its UnitOfWork, after copying the ObjectId onto it. getChanges
 * gathers only dirty fields, and buildSyncXml writes the event with its nested UnitOfWork as one
 * element.
 */
package com.velritia.sfa.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velritia.sfa.SFA;
import com.velritia.sfa.sync.datasets.KeyValuePair;

import java.util.HashMap;
import java.util.Map;

public class DocumentEventDbManager extends DbManagerImpl<DocumentEvent> {
	public DocumentEventDbManager() {

	}

	public DocumentEvent newEntity() {
		return Utils.newInstance(DocumentEvent.class);
	}

	public _EntityList<DocumentEvent> newCollection() {
		return new _EntityList<DocumentEvent>();
	}

	/**
	 * The catch only rethrows. When no row matches, the caller still gets the untouched instance
	 * from newEntity rather than null.
	 */
	public DocumentEvent load(Map<String, Object> keyMap) {
		DocumentEvent entity = newEntity();
		SQLiteDatabase db = SFA.get().getDB();
		try {
			load(db, entity, keyMap);
		} catch (Exception e) {
			throw e;
		}
		return entity;
	}

	public void load(SQLiteDatabase db, DocumentEvent entity,
			Map<String, Object> keyMap) {
		// Column names come from the map's keys and bind arguments from its values, both from the
		// same map so their orders line up; every value must be a String or toArray throws
		// ArrayStoreException.
		Cursor c = db.rawQuery(
				getSelectStatement(keyMap.keySet().toArray(new String[] {})),
				keyMap.values().toArray(new String[] {}));
		// Only the first matching row is read, and its UnitOfWork is loaded only when a row
		// exists.
		if (c.moveToFirst()) {
			loadFromCursor(entity, c);
			loadReferences(db, entity);
		}
		c.close();
	}

	public void load(SQLiteDatabase db, _EntityList<DocumentEvent> entities,
			Map<String, Object> keyMap) {
		Cursor c = db.rawQuery(
				getSelectStatement(keyMap.keySet().toArray(new String[] {})),
				keyMap.values().toArray(new String[] {}));
		// Each row yields a new entity with its UnitOfWork, appended to the caller's list; an
		// empty result leaves the list unchanged.
		if (c.moveToFirst()) {
			do {
				DocumentEvent entity = newEntity();
				loadFromCursor(entity, c);
				loadReferences(db, entity);
				entities.add(entity);
			} while (c.moveToNext());
		}
		c.close();
	}

	/**
	 * Looks up the UnitOfWork by the key map from getKeys and stores whatever loadSubentity
	 * returns on the entity.
	 */
	@Override
	protected void loadReferences(SQLiteDatabase db, DocumentEvent entity) {
		// load sub-entity: UnitOfWork
		final UnitOfWork unitOfWork = loadSubentity(db, UnitOfWork.class,
				getKeys("UnitOfWork", entity));
		entity.setUnitOfWork(unitOfWork);
	}

	@Override
	public Map<String, Object> getKeys(String propertyName, DocumentEvent entity) {
		final Map<String, Object> keyMap;
		// Only UnitOfWork has a custom key, a one-entry map: event ObjectId "E1" gives
		// {ObjectId=E1}. Other properties fall back to the base class.
		switch (propertyName) {
		case "UnitOfWork":
			keyMap = new HashMap<String, Object>();
			keyMap.put("ObjectId", getPropertyValue(entity, "ObjectId"));
			break;
		default:
			keyMap = super.getKeys(propertyName, entity);
		}
		return keyMap;
	}

	public void save(DocumentEvent entity) {
		SQLiteDatabase db = SFA.get().getDB();
		// An exception skips setTransactionSuccessful, so endTransaction rolls back the event, its
		// UnitOfWork and any onAfterSave writes together.
		db.beginTransaction();
		try {
			save(db, entity);
			onAfterSave(db, entity);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			throw e;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Callers passing their own db manage the transaction themselves.
	 */
	public void save(SQLiteDatabase db, DocumentEvent entity) {
		// save current entity
		saveInternal(db, entity);
		saveReferences(db, entity);
	}

	/**
	 * Saves each entity in turn with no transaction of its own.
	 */
	public void save(SQLiteDatabase db, _EntityList<DocumentEvent> entities) {
		for (DocumentEvent entity : entities) {
			save(db, entity);
		}
	}

	@Override
	protected void saveReferences(SQLiteDatabase db, DocumentEvent entity) {
		if (entity.getUnitOfWork() != null) {
			// The UnitOfWork takes the event's ObjectId before saving so getKeys finds it again by
			// that id on load.
			entity.getUnitOfWork().setObjectId(entity.getObjectId());
			saveSubentity(db, entity.getUnitOfWork());
		}
	}

	public void loadFromCursor(DocumentEvent item, Cursor c) {
		// Indexes 0 to 5 follow the order in getSelectFields, so reordering either side breaks the
		// mapping.
		item.setDocumentObjectId(c.getString(0));
		// isNull is checked first so a NULL column becomes a null Integer rather than whatever
		// getInt returns for it.
		item.setEventTypeId(c.isNull(1) ? null : (Integer) c.getInt(1));
		item.setIntData1(c.isNull(2) ? null : (Integer) c.getInt(2));
		item.setLongData1(c.getLong(3));
		item.setObjectId(c.getString(4));
		item.setStringData1(c.getString(5));
		super.loadFromCursor(item, c);
	}

	@Override
	protected String getTableName() {
		return "DocumentEvent";
	}

	@Override
	protected String getPkWhere(DocumentEvent entity) {
		return "ObjectId = ?";
	}

	@Override
	protected String[] getPkWhereArgs(DocumentEvent entity) {
		return new String[] { entity.getObjectId() };
	}

	@Override
	protected String getSelectStatement(String[] keys) {
		StringBuilder where = new StringBuilder();
		// Conditions are joined with AND. For example, keys {"ObjectId"} give "where DE.ObjectId = ?".
		for (int i = 0; i < keys.length; i++)
			where.append((i > 0 ? " and " : " ") + getResolver(keys[i]) + " = ?");
		// The DE alias is what the DE.ObjectId in getSelectFields and getResolver refers to.
		return "select " + getSelectFields() + " from " + getTableName()
				+ " DE" + " where" + where.toString();
	}

	@Override
	protected String getSelectFields() {
		return "DocumentObjectId, EventTypeId, IntData1, LongData1, DE.ObjectId, StringData1";
	}

	@Override
	public ContentValues getChanges(DocumentEvent entity) {
		// Starting from the base values, only columns whose dirty flag is set are added, so an
		// update leaves unchanged fields out.
		ContentValues updates = super.getChanges(entity);
		if (entity.isStringData1Dirty())
			updates.put("StringData1", entity.getStringData1());
		if (entity.isDocumentObjectIdDirty())
			updates.put("DocumentObjectId", entity.getDocumentObjectId());
		if (entity.isIntData1Dirty())
			updates.put("IntData1", entity.getIntData1());
		if (entity.isObjectIdDirty())
			updates.put("ObjectId", entity.getObjectId());
		if (entity.isLongData1Dirty())
			updates.put("LongData1", entity.getLongData1());
		if (entity.isEventTypeIdDirty())
			updates.put("EventTypeId", entity.getEventTypeId());
		return updates;
	}

	@Override
	protected String[] getPkKeys() {
		return new String[] { "ObjectId" };
	}

	@Override
	protected void setPropertyValue(DocumentEvent entity, String key,
			Object value) {
		// Unlisted keys are ignored; the value must already have the cast type, e.g. LongData1
		// needs a Long, and an Integer throws ClassCastException.
		switch (key) {
		case "UnitOfWork":
			entity.setUnitOfWork((UnitOfWork) value);
			return;
		case "StringData1":
			entity.setStringData1((String) value);
			return;
		case "DocumentObjectId":
			entity.setDocumentObjectId((String) value);
			return;
		case "ObjectId":
			entity.setObjectId((String) value);
			return;
		case "IntData1":
			entity.setIntData1((Integer) value);
			return;
		case "LongData1":
			entity.setLongData1((Long) value);
			return;
		case "EventTypeId":
			entity.setEventTypeId((Integer) value);
			return;

		}
	}

	@Override
	protected Object getPropertyValue(DocumentEvent entity, String key) {
		switch (key) {
		case "UnitOfWork":
			return entity.getUnitOfWork();
		case "StringData1":
			return entity.getStringData1();
		case "DocumentObjectId":
			return entity.getDocumentObjectId();
		case "ObjectId":
			return entity.getObjectId();
		case "IntData1":
			return entity.getIntData1();
		case "LongData1":
			return entity.getLongData1();
		case "EventTypeId":
			return entity.getEventTypeId();

		}
		return null;
	}

	@Override
	protected String getResolver(String key) {
		// Only ObjectId gets the DE prefix; unknown keys give null.
		switch (key) {
		case "UnitOfWork":
			return "UnitOfWork";
		case "StringData1":
			return "StringData1";
		case "DocumentObjectId":
			return "DocumentObjectId";
		case "ObjectId":
			return "DE.ObjectId";
		case "IntData1":
			return "IntData1";
		case "LongData1":
			return "LongData1";
		case "EventTypeId":
			return "EventTypeId";

		}
		return null;
	}

	@Override
	public void buildSyncXml(StringBuilder sb, DocumentEvent entity, boolean forInnerXml) {
		// With forInnerXml the brackets become &lt; and &gt; so the element can sit as text inside
		// other XML.
		sb.append(forInnerXml ? "&lt;" : "<");
		sb.append("DocumentEvent");
		// Null attributes are left out, but LongData1 has no check and is always written.
		if (entity.getStringData1() != null)
			sb.append(KeyValuePair.buildKeyValueFormattedString("StringData1",
					entity.getStringData1(), forInnerXml));
		if (entity.getDocumentObjectId() != null)
			sb.append(KeyValuePair.buildKeyValueFormattedString(
					"DocumentObjectId", entity.getDocumentObjectId(), forInnerXml));
		if (entity.getObjectId() != null)
			sb.append(KeyValuePair.buildKeyValueFormattedString("ObjectId",
					entity.getObjectId(), forInnerXml));
		if (entity.getIntData1() != null)
			sb.append(KeyValuePair.buildKeyValueFormattedString("IntData1",
					entity.getIntData1(), forInnerXml));
		sb.append(KeyValuePair.buildKeyValueFormattedString("LongData1",
				entity.getLongData1(), forInnerXml));
		if (entity.getEventTypeId() != null)
			sb.append(KeyValuePair.buildKeyValueFormattedString("EventTypeId",
					entity.getEventTypeId(), forInnerXml));
		sb.append(forInnerXml ? "&gt;" : ">");
		// The UnitOfWork goes between the opening and closing tags with the same forInnerXml
		// setting.
		if (entity.getUnitOfWork() != null)
			buildSubentitySyncXml(sb, entity.getUnitOfWork(), forInnerXml);
		sb.append(forInnerXml ? "&lt;" : "<");
		sb.append("/DocumentEvent");
		sb.append(forInnerXml ? "&gt;" : ">");
	}

	@Override
	protected void onAfterSaveEntity(SQLiteDatabase db, DocumentEvent entity) {
		super.onAfterSaveEntity(db, entity);
	}

	@Override
	protected void onAfterSave(SQLiteDatabase db, DocumentEvent entity) {
		super.onAfterSave(db, entity);
	}
}
