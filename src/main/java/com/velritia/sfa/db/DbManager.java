/*
 * Sets out the persistence contract for one entity type: create entities and collections, load
 * them by key maps, save them singly or as lists, and append each one's sync XML.
 */
package com.velritia.sfa.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

public interface DbManager<T extends _Entity> {
	T newEntity();
	T load(Map<String, Object> keys);
	void load(SQLiteDatabase ctx, T entity, Map<String, Object> keys);
	void load(SQLiteDatabase ctx, _EntityList<T> list, Map<String, Object> keys);
	void buildSyncXml(StringBuilder sb, T entity, boolean syncAllData);
	_EntityList<T> newCollection();
	void save(SQLiteDatabase ctx, T entity);
	void save(T entity);
	void save(SQLiteDatabase ctx, _EntityList<T> list);
}
