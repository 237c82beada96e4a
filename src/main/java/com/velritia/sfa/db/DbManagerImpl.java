/*
 * Base class for entity managers. Subclasses supply the table name, primary-key where clause and
 * arguments, column changes and reference handling. Saving sends each entity to insert, update or
 * delete by its status. Child entities and collections are handled by looking up their own manager
 * in DbManagerRegistry by runtime class, so each type is loaded, saved or turned into XML by its
 * registered manager. Every write uses the SQLiteDatabase passed in, so callers decide the
 * transaction scope.
 */
package com.velritia.sfa.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

public abstract class DbManagerImpl<T extends _Entity> implements DbManager<T> {

	protected abstract String getSelectFields();
	protected abstract String getTableName();
	protected abstract void loadReferences(SQLiteDatabase ctx, T entity);

	
	protected abstract Object getPropertyValue (T entity, String propName);
	protected abstract void setPropertyValue(T entity, String propName, Object value);
	

	protected void loadFromCursor(T entity, Cursor c) {
		
	}
	
	public Map<String, Object> getKeys(String selectStmt, T entity){
		return null;
	}
	
	protected abstract String getSelectStatement(String[] whereStrings);
	
	protected abstract String[] getPkKeys();
	
	protected String getResolver(String propName) {
		return null;
	}
	
	protected abstract String getPkWhere(T entity);
	
	protected abstract String[] getPkWhereArgs(T entity);
	
	/**
	 * The default returns no changes. updateInternal then does nothing, so a subclass must
	 * override this for writes to carry columns.
	 */
	protected ContentValues getChanges(T entity) {
		return new ContentValues();
	}
	
	/**
	 * Builds the child entity with the manager registered for its class, then loads it by the
	 * given keys. A class with no registered manager has no manager to call.
	 */
	protected <E extends _Entity> E loadSubentity(SQLiteDatabase ctx, Class<E> clazz, Map<String, Object> keys){ 
		DbManager<E> manager = DbManagerRegistry.get(clazz);
		E entity = manager.newEntity();
		manager.load(ctx, entity, keys);
		return entity;
	}
	
	protected <E extends _Entity> _EntityList<E> loadCollection(SQLiteDatabase ctx, Class<E> clazz, Map<String, Object> keys){ 
		DbManager<E> manager = DbManagerRegistry.get(clazz);
		_EntityList<E> entityList = manager.newCollection();
		manager.load(ctx, entityList, keys);
		return entityList;
	}
	
	protected abstract void saveReferences(SQLiteDatabase ctx, T entity);
	
	protected <E extends _Entity> void saveSubentity(SQLiteDatabase ctx, E entity) {
		DbManager<E> manager = DbManagerRegistry.get(entity.getClass());
		manager.save(ctx, entity);
	}
	

	protected void saveCollection(SQLiteDatabase ctx, _EntityList<? extends _Entity> list) {
		// Deleted entries are saved first, and the deleted list is cleared only after all of them
		// succeed. If one delete throws, the list keeps its entries for a retry. After a
		// successful pass, a later save will not delete them again.
		for(_Entity entity : list.getListDeleted()) {
			DbManager manager = DbManagerRegistry.get(entity.getClass());
			manager.save(ctx, entity);
		}
		list.getListDeleted().clear();
		
		// Each remaining item is saved by the manager for its own runtime class, so a list of
		// mixed subtypes goes to each type's table.
		for(_Entity entity : list) {
			DbManager manager = DbManagerRegistry.get(entity.getClass());
			manager.save(ctx, entity);
		}
	}
	
	protected void saveInternal(SQLiteDatabase ctx, T entity) {
		// Only Added, Modified and Deleted lead to a write. Any other status leaves the row
		// untouched.
		switch(entity.getEntityStatus()) 
		{
			case Added:
				insertInternal(ctx, entity);
				break;
			case Modified:
				updateInternal(ctx, entity);
				break;
			case Deleted:
				deleteInternal(ctx, entity);
				break;
		}
	}

	protected void onAfterSaveEntity(SQLiteDatabase ctx, T entity) {		
	}

	protected void insertInternal(SQLiteDatabase ctx, T entity) {
		// insertOrThrow raises on a failed insert. In that case onAfterSaveEntity is skipped, and
		// the hook runs only after a successful insert.
		ctx.insertOrThrow(getTableName(), null, getChanges(entity));
		onAfterSaveEntity(ctx, entity);
	}

	protected void deleteInternal(SQLiteDatabase ctx, T entity) {
		ctx.delete(getTableName(), getPkWhere(entity), getPkWhereArgs(entity));
	}


	protected void updateInternal(SQLiteDatabase ctx, T entity) {
		ContentValues changes = getChanges(entity);
		
		// Nothing is written when no columns changed. An update that matches zero rows, for
		// example when the primary key is no longer in the table, throws instead of passing
		// silently.
		if(changes.size() > 0) {
			int resultUpdate = ctx.update(getTableName(), changes, getPkWhere(entity), getPkWhereArgs(entity));
			if (resultUpdate <= 0) {
				throw new SQLException("Failed to update row into " + getTableName());
			} 
		}
	}
	
	protected void onAfterSave(SQLiteDatabase ctx, T entity) {
		
	}
	
	public <E extends _Entity> void buildSubentitySyncXml(StringBuilder sb, E entity, boolean syncAllData) {
		DbManager<E> manager = DbManagerRegistry.get(entity.getClass());
		manager.buildSyncXml(sb, entity, syncAllData);
	}

	/**
	 * The manager is chosen per item from its runtime class. The XML fragments are appended to sb
	 * in list order.
	 */
	protected void buildCollectionSyncXml(StringBuilder sb, _EntityList<? extends _Entity> list, boolean syncAllData) {
		for(_Entity item : list) {
			DbManager manager = DbManagerRegistry.get(item.getClass());
			manager.buildSyncXml(sb, item, syncAllData);
		}
	}
}
