/*
 * Maps PaymentAllocation rows in SQLite to PaymentAllocation entities and back. Reads join
 * PaymentAllocation to UnitOfWork on DocumentId = ObjectId, so BODocumentId and BODocumentSiteId
 * come from uow.CharismaId and uow.CharismaSiteId rather than from the allocation table.
 * getResolver turns property names into those column expressions for the where clause, and
 * loadFromCursor reads the selected columns by position. Writes key rows on the composite
 * DocumentId plus PaymentId and send only dirty fields from getChanges. buildSyncXml renders one
 * entity as a single empty element for sync.
 */
package com.velritia.sfa.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velritia.sfa.SFA;
import com.velritia.sfa.sync.datasets.KeyValuePair;

import java.util.Map;

public class PaymentAllocationDbManager extends DbManagerImpl<PaymentAllocation>	{

	
	@Override
	public PaymentAllocation newEntity() {
		return Utils.newInstance(PaymentAllocation.class);
	}


	@Override
	public _EntityList<PaymentAllocation> newCollection() {
		return new _EntityList<PaymentAllocation>();
	}

	
	/**
	 * Opens the application database and fills a fresh entity; if no row matches, the entity is
	 * returned just as newEntity created it.
	 */
	@Override
	public PaymentAllocation load(Map<String, Object> keys){		
		PaymentAllocation entity = newEntity();
		SQLiteDatabase db = SFA.get().getDB();			
		try {
			load(db, entity, keys);
		}catch(Exception ex){
			throw ex;
		}
		return entity;
	}
	
	
	@Override
	public void load(SQLiteDatabase db, PaymentAllocation entity, Map<String, Object> keys) {
		// keySet and values of one map iterate in the same order, so the i-th placeholder gets the
		// value of the i-th key; every value must be a String or toArray(new String[0]) throws
		// ArrayStoreException.
		Cursor c = db.rawQuery(getSelectStatement(keys.keySet().toArray(new String[0])), keys.values().toArray( new String[0]));
		// Only the first matching row is used; any further rows are ignored.
		if (c.moveToFirst())
		{
			loadFromCursor(entity, c);
			loadReferences(db, entity);
		}
		c.close();		
	}
		

	/**
	 * Appends one new entity per row in cursor order; entities already in the list are kept, not
	 * cleared.
	 */
	@Override
	public void load(SQLiteDatabase db, _EntityList<PaymentAllocation> entities, Map<String, Object> keys) {		
		Cursor c = db.rawQuery(getSelectStatement(keys.keySet().toArray(new String[0])), keys.values().toArray( new String[0]));
		if (c.moveToFirst())
		{
			do{
				PaymentAllocation entity = newEntity();				
				loadFromCursor(entity, c);
				loadReferences(db, entity);
				entities.add(entity);
			}while (c.moveToNext());
		}
		c.close();
	}
	
	
	@Override
	protected void loadReferences(SQLiteDatabase db, PaymentAllocation entity)	{		

	}
	

	/**
	 * No expression is special-cased here, so every key lookup is delegated to the base class.
	 */
	@Override
	public Map<String, Object> getKeys(String expression, PaymentAllocation entity) {		
		Map<String, Object> keys = null;
		switch (expression){
		default:
			keys = super.getKeys(expression, entity);
			break;
	}
		return keys;
		
	}
	
	
	/**
	 * If save or onAfterSave throws, setTransactionSuccessful is skipped and endTransaction rolls
	 * back every write made inside this transaction.
	 */
	@Override
	public void save(PaymentAllocation entity) {		
		SQLiteDatabase db = SFA.get().getDB();
		db.beginTransaction();
		try{
			save(db, entity);	
			onAfterSave(db, entity);
			db.setTransactionSuccessful();		
		}catch(Exception ex){
			throw ex;
		}
		finally{
			db.endTransaction();
		}
}

	@Override
	public void save(SQLiteDatabase db, PaymentAllocation entity) {
		saveInternal(db, entity);
		saveReferences(db, entity);
		
	}

	/**
	 * Opens no transaction of its own; the caller's db handle decides whether the whole list
	 * commits together.
	 */
	@Override
	public void save(SQLiteDatabase db, _EntityList<PaymentAllocation> entities) {
		for (PaymentAllocation entity : entities)
			save(db, entity);		
	}

	
	@Override
	protected void saveReferences(SQLiteDatabase db, PaymentAllocation entity){
		
	}

	
	@Override
	public void loadFromCursor(PaymentAllocation entity, Cursor c){
	
		// Column indexes follow the order in getSelectFields(); reordering either one breaks the
		// other. A NULL Amount is read as 0; the nullable id columns are read as null.
		entity.setAmount(c.isNull(0) ? 0 : c.getDouble(0));
		// Nullable ids stay null instead of becoming 0, and buildSyncXml relies on that to leave
		// them out.
		entity.setBODocumentId(c.isNull(1) ? null : c.getInt(1));
		entity.setBODocumentSiteId(c.isNull(2) ? null : c.getInt(2));
		entity.setDocumentId(c.getString(3));
		// Only a stored 1 reads as true; any other value reads as false.
		entity.setIsChecked(c.getInt(4) == 1);
		entity.setIsManualChecked(c.getInt(5) == 1);
		entity.setPaymentId(c.getString(6));
		super.loadFromCursor(entity, c);
				
	}

	
	@Override
	protected String getTableName() {		
		return "PaymentAllocation";
	}

	
	@Override
	protected String getPkWhere(PaymentAllocation entity) {
		// The entity is not consulted; getPkWhereArgs supplies DocumentId then PaymentId in the
		// same order as these placeholders.
		return "DocumentId = ? and PaymentId = ?";
	}

	
	@Override
	protected String[] getPkWhereArgs(PaymentAllocation entity){
		return new String [] { entity.getDocumentId(), entity.getPaymentId() };
	}

	/**
	 * Each expression is resolved and joined with and; for {"DocumentId", "BODocumentId"} the tail
	 * is " DocumentId = ? and uow.CharismaId = ?", and the leading space separates it from where.
	 */
	@Override
	protected String getSelectStatement(String[] expressions) {
		StringBuilder sql = new StringBuilder();
		for (int ctr = 0; ctr < expressions.length; ctr++) {
			sql.append((ctr > 0 ? " and " : " ") + getResolver(expressions[ctr])+ " = ?");                
		}
		// Because this is an inner join, an allocation with no UnitOfWork row whose ObjectId
		// equals its DocumentId is never loaded.
		return "select " + getSelectFields() + " from PaymentAllocation pa join UnitOfWork uow on pa.DocumentId = uow.ObjectId where" + sql.toString();
	}

	
	@Override
	protected String getSelectFields() {
		// Positions 0 to 6 here are the indexes loadFromCursor reads, so adding or moving a column
		// means changing both.
		return "Amount, uow.CharismaId, uow.CharismaSiteId, DocumentId, IsChecked, IsManualChecked, PaymentId";
	}

	
	/**
	 * BODocumentId and BODocumentSiteId are never written, because their values come from
	 * UnitOfWork and not from this table.
	 */
	@Override
	public ContentValues getChanges(PaymentAllocation entity) {				
		ContentValues updateValues = super.getChanges(entity);
		if (entity.isIsCheckedDirty()) { updateValues.put("IsChecked", entity.getIsChecked()); }
		if (entity.isAmountDirty()) { updateValues.put("Amount", entity.getAmount()); }
		if (entity.isDocumentIdDirty()) { updateValues.put("DocumentId", entity.getDocumentId()); }
		if (entity.isPaymentIdDirty()) { updateValues.put("PaymentId", entity.getPaymentId()); }
		if (entity.isIsManualCheckedDirty()) { updateValues.put("IsManualChecked", entity.getIsManualChecked()); }
		return updateValues;
	}

	
	@Override
	protected String[] getPkKeys() {
		return new String[] { "DocumentId", "PaymentId" };
	}

	
	/**
	 * Names not listed are ignored; the casts require the boxed type of each property, for example
	 * Double for Amount.
	 */
	@Override
	protected void setPropertyValue(PaymentAllocation entity, String propertyName, Object propertyValue) {
		switch (propertyName) {
			case "IsChecked"	: entity.setIsChecked((Boolean) propertyValue ); break;
			case "Amount"	: entity.setAmount((Double) propertyValue ); break;
			case "BODocumentId"	: entity.setBODocumentId((Integer) propertyValue ); break;
			case "DocumentId"	: entity.setDocumentId((String) propertyValue ); break;
			case "BODocumentSiteId"	: entity.setBODocumentSiteId((Integer) propertyValue ); break;
			case "PaymentId"	: entity.setPaymentId((String) propertyValue ); break;
			case "IsManualChecked"	: entity.setIsManualChecked((Boolean) propertyValue ); break;
		}
	}

	
	@Override
	protected Object getPropertyValue(PaymentAllocation entity, String propertyName) {	
		Object value = null;
		switch (propertyName) {
			case "IsChecked" : value = entity.getIsChecked(); break;
			case "Amount" : value = entity.getAmount(); break;
			case "BODocumentId" : value = entity.getBODocumentId(); break;
			case "DocumentId" : value = entity.getDocumentId(); break;
			case "BODocumentSiteId" : value = entity.getBODocumentSiteId(); break;
			case "PaymentId" : value = entity.getPaymentId(); break;
			case "IsManualChecked" : value = entity.getIsManualChecked(); break;
		}
		return value;
	}
	
	
	/**
	 * Returns null for a name not listed, and getSelectStatement would then place the text null
	 * into the where clause.
	 */
	@Override
	protected String getResolver(String expression){		
		String resolver = null;
		switch (expression){
			case "IsChecked"	: resolver = "IsChecked"; break;
			case "Amount"	: resolver = "Amount"; break;
			case "BODocumentId"	: resolver = "uow.CharismaId"; break;
			case "DocumentId"	: resolver = "DocumentId"; break;
			case "BODocumentSiteId"	: resolver = "uow.CharismaSiteId"; break;
			case "PaymentId"	: resolver = "PaymentId"; break;
			case "IsManualChecked"	: resolver = "IsManualChecked"; break;
		}		
		return resolver;
	}
	
	
	/**
	 * With replaceBrackets true the output is wrapped as &lt;PaymentAllocation ...
	 * &gt;&lt;/PaymentAllocation&gt;. IsChecked, Amount and IsManualChecked are always emitted,
	 * while the four id fields are emitted only when they are non-null.
	 */
	@Override
	public void buildSyncXml(StringBuilder sb, PaymentAllocation entity, boolean replaceBrackets) {
		sb.append( replaceBrackets ? "&lt;" : "<"            ).append( "PaymentAllocation" );
		sb.append( KeyValuePair.buildKeyValueFormattedString("IsChecked", entity.getIsChecked(), replaceBrackets) );
		sb.append( KeyValuePair.buildKeyValueFormattedString("Amount", entity.getAmount(), replaceBrackets) );
		if(entity.getBODocumentId() != null) sb.append( KeyValuePair.buildKeyValueFormattedString("BODocumentId", entity.getBODocumentId(), replaceBrackets) );
		if(entity.getDocumentId() != null) sb.append( KeyValuePair.buildKeyValueFormattedString("DocumentId", entity.getDocumentId(), replaceBrackets) );
		if(entity.getBODocumentSiteId() != null) sb.append( KeyValuePair.buildKeyValueFormattedString("BODocumentSiteId", entity.getBODocumentSiteId(), replaceBrackets) );
		if(entity.getPaymentId() != null) sb.append( KeyValuePair.buildKeyValueFormattedString("PaymentId", entity.getPaymentId(), replaceBrackets) );
		sb.append( KeyValuePair.buildKeyValueFormattedString("IsManualChecked", entity.getIsManualChecked(), replaceBrackets) );
		sb.append( replaceBrackets ? "&gt;" : ">" );
		sb.append( replaceBrackets ? "&lt;" : "<" ).append("/PaymentAllocation").append( replaceBrackets ? "&gt;" : ">" );
	}
	
	
	@Override
	protected void onAfterSaveEntity(SQLiteDatabase db, PaymentAllocation entity) {		
		super.onAfterSaveEntity(db, entity);
	}


	@Override
	protected void onAfterSave(SQLiteDatabase db, PaymentAllocation entity) {
		super.onAfterSave(db, entity);
	}

}
