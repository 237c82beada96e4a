/*
 * Maps Payment entities to and from SQLite rows and to the sync XML format. A read runs one select
 * that joins Payment with Customer, CustomerLocation and their UnitOfWork rows. It fills each
 * entity from the cursor by column position, then loads its UnitOfWork and PaymentAllocation
 * children keyed by the payment's ObjectId. The public save wraps the payment row, its children
 * and the document number bookkeeping in one transaction. getResolver, getSelectFields and
 * loadFromCursor must stay in step, because a property's filter column, its select position and
 * its cursor index all describe the same field.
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

public class PaymentDbManager extends DbManagerImpl<Payment>
{
	@Override
	public Payment newEntity()
	{
		return Utils.newInstance(Payment.class);
	}
	
	@Override
	public _EntityList<Payment> newCollection()
	{
		return new _EntityList<Payment>();
	}

	@Override
	public Payment load(Map<String, Object> keys)
	{
		// The entity is created before the query, so a key with no matching row still returns a
		// default Payment rather than null.
		Payment entity = newEntity();
		SQLiteDatabase db = SFA.get().getDB();
		try
		{
			load(db, entity, keys);
			return entity;
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	public void load(SQLiteDatabase db, Payment entity, Map<String, Object> keys)
	{
		// Key names go into the where clause in keySet order and values are bound in values order,
		// which match for the same map. The values must be Strings, or the copy into a String
		// array throws ArrayStoreException.
		Cursor c = db.rawQuery(getSelectStatement(keys.keySet().toArray(new String[0])), keys.values().toArray(new String[0]));
		// Only the first matching row is read. Later rows are ignored, and no row leaves the
		// entity unchanged.
		if(c.moveToFirst())
		{
			loadFromCursor(entity, c);
			loadReferences(db, entity);
		}
		c.close();
	}
	
	public void load(SQLiteDatabase db, _EntityList<Payment> collection, Map<String, Object> keys)
	{
		// Same query as the single-entity load, but every row becomes a new Payment appended to
		// the caller's list, each with its children loaded through further queries on the same db.
		Cursor c = db.rawQuery(getSelectStatement(keys.keySet().toArray(new String[0])), keys.values().toArray(new String[0]));
		if(c.moveToFirst())
		{
			do 
			{
				Payment entity = newEntity();
				loadFromCursor(entity, c);
				loadReferences(db, entity);
				collection.add(entity);
			} while(c.moveToNext());
		}
		c.close();
	}
	
	@Override
	protected void loadReferences(SQLiteDatabase db, Payment entity)
	{
		// Each child lookup uses getKeys: a payment with ObjectId "P1" loads the UnitOfWork whose
		// ObjectId is "P1" and all allocations whose PaymentId is "P1".
		UnitOfWork unitOfWork = loadSubentity(db, UnitOfWork.class, getKeys("UnitOfWork", entity));
		entity.setUnitOfWork(unitOfWork);
		
		_EntityList<PaymentAllocation> paymentAllocation = loadCollection(db, PaymentAllocation.class, getKeys("PaymentAllocation", entity));
		entity.setPaymentAllocation(paymentAllocation);
		
	}

	@Override
	public Map<String, Object> getKeys(String code, Payment entity)
	{
		Map<String, Object> keys;
		// Codes other than the two child relations fall through to the base class.
		switch(code)
		{
			case "UnitOfWork":
				keys = new HashMap<String, Object>();
				keys.put("ObjectId", getPropertyValue(entity, "ObjectId"));
				break;
			case "PaymentAllocation":
				keys = new HashMap<String, Object>();
				keys.put("PaymentId", getPropertyValue(entity, "ObjectId"));
				break;
			default:
				keys = super.getKeys(code, entity);
				break;
		}
		return keys;
	}
	
	@Override
	public void save(Payment entity)
	{
		SQLiteDatabase db = SFA.get().getDB();
		// The payment row, its children and the number bookkeeping in onAfterSave commit together.
		// If anything throws before setTransactionSuccessful, endTransaction in finally rolls all
		// of it back.
		db.beginTransaction();
		try
		{
			save(db, entity);
			onAfterSave(db, entity);
			db.setTransactionSuccessful();
		}
		catch(Exception ex)
		{
			throw ex;
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	@Override
	public void save(SQLiteDatabase db, Payment entity)
	{
		// The row is written first, then the children. This overload does not call onAfterSave, so
		// saving through it leaves the document number tables untouched.
		saveInternal(db, entity);
		saveReferences(db, entity);
	}

	@Override
	public void save(SQLiteDatabase db, _EntityList<Payment> collection)
	{
		// Each item goes through the per-entity save on the caller's db, so the caller owns the
		// transaction and onAfterSave is not run for any of them.
		for(Payment entity: collection)
			this.save(db, entity);
	}
	
	@Override
	protected void saveReferences(SQLiteDatabase db, Payment entity)
	{
		// Children get the parent's ObjectId copied in before saving, so the keys built by getKeys
		// find them again on the next load.
		if(entity.getUnitOfWork() != null)
		{
			entity.getUnitOfWork().setObjectId(entity.getObjectId());
			saveSubentity(db, entity.getUnitOfWork());
		}
		
        
		// A null list is skipped, but an empty list still reaches saveCollection.
		if(entity.getPaymentAllocation() != null)
		{
			for(PaymentAllocation subEntity: entity.getPaymentAllocation())
                subEntity.setPaymentId(entity.getObjectId());
			saveCollection(db, entity.getPaymentAllocation());
		}
	}

	@Override
	public void loadFromCursor(Payment entity, Cursor c)
	{
		// Indexes follow the order of getSelectFields: 2 and 3 are the location's and the
		// customer's UnitOfWork CharismaId, and 10 and 11 are the location id and name. Index 18,
		// the PrintCount column, is not read. A stored flag of 1 gives true and any other value
		// gives false.
		entity.setAllocationFilterByOwn(c.getInt(0) == 1);
		// A null Amount reads as 0 instead of failing.
		entity.setAmount(c.isNull(1) ? 0 : c.getDouble(1));
		entity.setBOPartnerAddressId(c.getInt(2));
		entity.setBOPartnerId(c.getInt(3));
		entity.setComercialRegistration(c.getString(4));
		entity.setCustomerId(c.getString(5));
		entity.setCustomerName(c.getString(6));
		entity.setDocumentNo(c.getString(7));
		entity.setFiscalCode(c.getString(8));
		// Dates are stored as long values, and a null column yields a null Date rather than a
		// converted zero.
		entity.setInternalDate(c.isNull(9) ? null : Utils.convertLongToDate(c.getLong(9)));
		entity.setLocationId(c.getString(10));
		entity.setLocationName(c.getString(11));
		entity.setObjectId(c.getString(12));
		entity.setPaymentDate(c.isNull(13) ? null : Utils.convertLongToDate(c.getLong(13)));
		entity.setPaymentDueDate(c.isNull(14) ? null : Utils.convertLongToDate(c.getLong(14)));
		entity.setPaymentNumber(c.getString(15));
		entity.setPaymentPrefix(c.getString(16));
		entity.setPaymentType(c.getString(17));
		// printed receipt copies are recorded as DocumentEvent rows
		entity.setPrintCount(DatabaseManager.getPaymentPrintCountByEventType(entity.getObjectId(), DocumentEventType.PaymentPrint));
		entity.setUnallocatedAmount(c.isNull(19)?0:c.getDouble(19));

		// The base class fills its part from the same cursor row after the payment fields are set.
		super.loadFromCursor(entity, c);
	}

	@Override
	protected String getTableName()
	{
		return "Payment";
	}
	
	@Override
	protected String getPkWhere(Payment entity)
	{
		// Updates and deletes match the Payment row by ObjectId alone, with the value bound from
		// getPkWhereArgs.
		return "ObjectId = ?";
	}

	@Override
	protected String[] getPkWhereArgs(Payment entity)
	{
		return new String[] { entity.getObjectId() };
	}

	protected String getSelectStatement(String[] keys)
	{
		StringBuilder sb = new StringBuilder();
		// Each key becomes "column = ?" through getResolver, so keys CustomerId and PaymentType
		// give "where p.CustomerId = ? and PaymentType = ?".
		for(int i = 0; i < keys.length; i++)
		{
			// Conditions are joined with "and". An empty key array leaves a dangling "where".
			sb.append((i > 0 ? " and " : " ") + getResolver(keys[i]) + " = ?");
		}
		// Customer and CustomerLocation are inner joins, so a payment whose customer or location
		// row is missing is not returned. The UnitOfWork tables are left joins, so a missing one
		// only leaves its CharismaId column null.
		return "select " + getSelectFields() + " from Payment p " +
				"join Customer c on p.CustomerId = c.ObjectId " +
				"join CustomerLocation cl on p.CustomerLocationId = cl.ObjectId " +
				"left join UnitOfWork uowc on c.ObjectId = uowc.ObjectId " +
				"left join UnitOfWork uowcl on cl.ObjectId = uowcl.ObjectId " +
				"where" + sb.toString();
	}


	@Override
	protected String getSelectFields()
	{
		// This order is part of the contract with loadFromCursor. Unqualified names must be
		// unambiguous across the joined tables for SQLite to accept the query, which is why
		// ObjectId and CustomerId carry the p prefix.
		return "AllocationFilterByOwn, " +
				"Amount, " +
				"uowcl.CharismaId, " +
				"uowc.CharismaId, " +
				"c.ComercialRegistration, " +
				"p.CustomerId, " +
				"c.Name, " +
				"DocumentNo, " +
				"c.FiscalCode, " +
				"InternalDate, " +
				"CustomerLocationId, " +
				"cl.SyntheticName, " +
				"p.ObjectId, " +
				"PaymentDate, " +
				"PaymentDueDate, " +
				"PaymentNo, " +
				"PaymentPrefix, " +
				"PaymentType, " +
				"PrintCount, " +
				"UnallocatedAmount";
	}

	@Override
	public ContentValues getChanges(Payment entity)
	{
		// Only dirty fields are added to the base class values. Column names follow the Payment
		// table, so PaymentNumber goes to PaymentNo and LocationId to CustomerLocationId, and
		// dates are stored as long. Fields read from joined tables, such as CustomerName,
		// FiscalCode or BOPartnerId, are never written here.
		ContentValues result = super.getChanges(entity);
		if(entity.isAllocationFilterByOwnDirty()) result.put("AllocationFilterByOwn", entity.getAllocationFilterByOwn());
		if(entity.isAmountDirty()) result.put("Amount", entity.getAmount());
		if (entity.isPaymentTypeDirty()) result.put("PaymentType", entity.getPaymentType());
		if (entity.isUnallocatedAmountDirty()) result.put("UnallocatedAmount", entity.getUnallocatedAmount());
		if(entity.isDocumentNoDirty()) result.put("DocumentNo", entity.getDocumentNo());
		if(entity.isInternalDateDirty()) result.put("InternalDate", Utils.convertDateToLong(entity.getInternalDate()));
		if(entity.isObjectIdDirty()) result.put("ObjectId", entity.getObjectId());
		if(entity.isPaymentDueDateDirty()) result.put("PaymentDueDate", Utils.convertDateToLong(entity.getPaymentDueDate()));
		if (entity.isCustomerIdDirty()) result.put("CustomerId", entity.getCustomerId());
		if(entity.isPrintCountDirty()) result.put("PrintCount", entity.getPrintCount());
		if (entity.isPaymentDateDirty()) result.put("PaymentDate", Utils.convertDateToLong(entity.getPaymentDate()));
		if (entity.isPaymentNumberDirty()) result.put("PaymentNo", entity.getPaymentNumber());
		if (entity.isLocationIdDirty()) result.put("CustomerLocationId", entity.getLocationId());
		if (entity.isPaymentPrefixDirty()) result.put("PaymentPrefix", entity.getPaymentPrefix());

		return result;
	}

	@Override
	protected String[] getPkKeys()
	{
		return new String[] { "ObjectId" };
	}

	@Override
	protected void	setPropertyValue(Payment entity, String propertyName, Object value)
	{
		// Names not listed are ignored. Each cast expects the boxed type of its setter, so passing
		// an Integer for Amount throws ClassCastException.
		switch(propertyName)
		{
			case "AllocationFilterByOwn":
				entity.setAllocationFilterByOwn((Boolean)value);
				return;
			case "UnitOfWork":
				entity.setUnitOfWork((UnitOfWork)value);
				return;
			case "Amount":
				entity.setAmount((Double)value);
				return;
			case "ComercialRegistration":
				entity.setComercialRegistration((String)value);
				return;
			case "PaymentType":
				entity.setPaymentType((String)value);
				return;
			case "UnallocatedAmount":
				entity.setUnallocatedAmount((Double)value);
				return;
			case "CustomerName":
				entity.setCustomerName((String)value);
				return;
			case "FiscalCode":
				entity.setFiscalCode((String)value);
				return;
			case "DocumentNo":
				entity.setDocumentNo((String)value);
				return;
			case "InternalDate":
				entity.setInternalDate((Date)value);
				return;
			case "ObjectId":
				entity.setObjectId((String)value);
				return;
			case "PaymentDueDate":
				entity.setPaymentDueDate((Date)value);
				return;
			case "CustomerId":
				entity.setCustomerId((String)value);
				return;
			case "PrintCount":
				entity.setPrintCount((Integer)value);
				return;
			case "BOPartnerId":
				entity.setBOPartnerId((Integer)value);
				return;
			case "PaymentDate":
				entity.setPaymentDate((Date)value);
				return;
			case "PaymentAllocation":
				entity.setPaymentAllocation((_EntityList<PaymentAllocation>)value);
				return;
			case "PaymentNumber":
				entity.setPaymentNumber((String)value);
				return;
			case "LocationName":
				entity.setLocationName((String)value);
				return;
			case "LocationId":
				entity.setLocationId((String)value);
				return;
			case "BOPartnerAddressId":
				entity.setBOPartnerAddressId((Integer) value);
				return;
			case "PaymentPrefix":
				entity.setPaymentPrefix((String)value);
				return;
		}
	}

	@Override
	protected Object getPropertyValue(Payment entity, String propertyName)
	{
		// Returns null for names it does not list, and values from primitive getters come back
		// boxed.
		switch(propertyName)
		{
			case "AllocationFilterByOwn":
				return entity.getAllocationFilterByOwn();
			case "UnitOfWork":
				return entity.getUnitOfWork();
			case "Amount":
				return entity.getAmount();
			case "ComercialRegistration":
				return entity.getComercialRegistration();
			case "PaymentType":
				return entity.getPaymentType();
			case "UnallocatedAmount":
				return entity.getUnallocatedAmount();
			case "CustomerName":
				return entity.getCustomerName();
			case "FiscalCode":
				return entity.getFiscalCode();
			case "DocumentNo":
				return entity.getDocumentNo();
			case "InternalDate":
				return entity.getInternalDate();
			case "ObjectId":
				return entity.getObjectId();
			case "PaymentDueDate":
				return entity.getPaymentDueDate();
			case "CustomerId":
				return entity.getCustomerId();
			case "PrintCount":
				return entity.getPrintCount();
			case "BOPartnerId":
				return entity.getBOPartnerId();
			case "PaymentDate":
				return entity.getPaymentDate();
			case "PaymentAllocation":
				return entity.getPaymentAllocation();
			case "PaymentNumber":
				return entity.getPaymentNumber();
			case "LocationName":
				return entity.getLocationName();
			case "LocationId":
				return entity.getLocationId();
			case "BOPartnerAddressId":
				return entity.getBOPartnerAddressId();
			case "PaymentPrefix":
				return entity.getPaymentPrefix();}
		return null;
	}

	@Override
	protected String getResolver(String propertyName)
	{
		// Maps property names to columns of the joined select, qualifying those that exist in more
		// than one table. BOPartnerId and BOPartnerAddressId resolve to the CharismaId of the
		// customer's and the location's UnitOfWork. Unlisted names give null.
		switch(propertyName)
		{
			case "AllocationFilterByOwn":
				return "AllocationFilterByOwn";
			case "UnitOfWork":
				return "UnitOfWork";
			case "Amount":
				return "Amount";
			case "ComercialRegistration":
				return "c.ComercialRegistration";
			case "PaymentType":
				return "PaymentType";
			case "UnallocatedAmount":
				return "UnallocatedAmount";
			case "CustomerName":
				return "c.Name";
			case "FiscalCode":
				return "c.FiscalCode";
			case "DocumentNo":
				return "DocumentNo";
			case "InternalDate":
				return "InternalDate";
			case "ObjectId":
				return "p.ObjectId";
			case "PaymentDueDate":
				return "PaymentDueDate";
			case "CustomerId":
				return "p.CustomerId";
			case "PrintCount":
				return "PrintCount";
			case "BOPartnerId":
				return "uowc.CharismaId";
			case "PaymentDate":
				return "PaymentDate";
			case "PaymentAllocation":
				return "PaymentAllocation";
			case "PaymentNumber":
				return "PaymentNo";
			case "LocationName":
				return "cl.SyntheticName";
			case "LocationId":
				return "CustomerLocationId";
			case "BOPartnerAddressId":
				return "uowcl.CharismaId";
			case "PaymentPrefix":
				return "PaymentPrefix";
		}
		return null;
	}

	public void buildSyncXml(StringBuilder sb, Payment entity, boolean forInnerXml)
	{
		// With forInnerXml the brackets are written as &lt; and &gt; so the element can sit as
		// escaped text inside another XML document, and every attribute call gets the same flag.
		sb.append(forInnerXml ? "&lt;" : "<");
		sb.append("Payment");
		
		// Primitive-backed fields are always written. Object fields are written only when
		// non-null, so a missing value is left out rather than sent empty.
		sb.append(KeyValuePair.buildKeyValueFormattedString("AllocationFilterByOwn", entity.getAllocationFilterByOwn(), forInnerXml));
		sb.append(KeyValuePair.buildKeyValueFormattedString("Amount", entity.getAmount(), forInnerXml));
		
		if(entity.getComercialRegistration() != null)
			sb.append(KeyValuePair.buildKeyValueFormattedString("ComercialRegistration", entity.getComercialRegistration(), forInnerXml));
		
		if(entity.getPaymentType() != null)
			sb.append(KeyValuePair.buildKeyValueFormattedString("PaymentType", entity.getPaymentType(), forInnerXml));
		
		sb.append(KeyValuePair.buildKeyValueFormattedString("UnallocatedAmount", entity.getUnallocatedAmount(), forInnerXml));
		
		if(entity.getCustomerName() != null)
			sb.append(KeyValuePair.buildKeyValueFormattedString("CustomerName", entity.getCustomerName(), forInnerXml));
		
		if(entity.getFiscalCode() != null)
			sb.append(KeyValuePair.buildKeyValueFormattedString("FiscalCode", entity.getFiscalCode(), forInnerXml));
		
		if(entity.getDocumentNo() != null)
			sb.append(KeyValuePair.buildKeyValueFormattedString("DocumentNo", entity.getDocumentNo(), forInnerXml));
		
		if(entity.getInternalDate() != null)
			sb.append(KeyValuePair.buildKeyValueFormattedString("InternalDate", entity.getInternalDate(), forInnerXml));
		
		if(entity.getObjectId() != null)
			sb.append(KeyValuePair.buildKeyValueFormattedString("ObjectId", entity.getObjectId(), forInnerXml));
		
		if(entity.getPaymentDueDate() != null)
			sb.append(KeyValuePair.buildKeyValueFormattedString("PaymentDueDate", entity.getPaymentDueDate(), forInnerXml));
		
		if(entity.getCustomerId() != null)
			sb.append(KeyValuePair.buildKeyValueFormattedString("CustomerId", entity.getCustomerId(), forInnerXml));
		
		sb.append(KeyValuePair.buildKeyValueFormattedString("PrintCount", entity.getPrintCount(), forInnerXml));
		sb.append(KeyValuePair.buildKeyValueFormattedString("BOPartnerId", entity.getBOPartnerId(), forInnerXml));
		
		if(entity.getPaymentDate() != null)
			sb.append(KeyValuePair.buildKeyValueFormattedString("PaymentDate", entity.getPaymentDate(), forInnerXml));
		
		if(entity.getPaymentNumber() != null)
			sb.append(KeyValuePair.buildKeyValueFormattedString("PaymentNumber", entity.getPaymentNumber(), forInnerXml));
		
		if(entity.getLocationName() != null)
			sb.append(KeyValuePair.buildKeyValueFormattedString("LocationName", entity.getLocationName(), forInnerXml));
		
		if(entity.getLocationId() != null)
			sb.append(KeyValuePair.buildKeyValueFormattedString("LocationId", entity.getLocationId(), forInnerXml));
		
		sb.append(KeyValuePair.buildKeyValueFormattedString("BOPartnerAddressId", entity.getBOPartnerAddressId(), forInnerXml));
		
		if(entity.getPaymentPrefix() != null)
			sb.append(KeyValuePair.buildKeyValueFormattedString("PaymentPrefix", entity.getPaymentPrefix(), forInnerXml));
		
		// The opening tag closes before the children, so UnitOfWork and the allocations nest as
		// child elements ahead of the matching closing tag.
		sb.append(forInnerXml ? "&gt;" : ">");
		
		if(entity.getUnitOfWork() != null)
			buildSubentitySyncXml(sb, entity.getUnitOfWork(), forInnerXml);
		
		if(entity.getPaymentAllocation() != null)
			buildCollectionSyncXml(sb, entity.getPaymentAllocation(), forInnerXml);
		
		sb.append(forInnerXml ? "&lt;" : "<");
		sb.append("/Payment");
		sb.append(forInnerXml ? "&gt;" : ">");
	}
	
	@Override
	protected void onAfterSaveEntity(SQLiteDatabase db, Payment entity)
	{
		super.onAfterSaveEntity(db, entity);
	}

    @Override
    protected void onAfterSave(SQLiteDatabase db, Payment entity)
    {
        super.onAfterSave(db, entity);

        // A new cash payment either consumes a previously freed number or advances the document counter
        if (entity.getEntityStatus() == _EntityStatus.Added)
        {
            // Only newly added payments of type "c", in any letter case, touch the number tables,
            // and this runs inside the transaction opened by save.
            if ("c".equalsIgnoreCase(entity.getPaymentType()))
            {
                if (entity.isReusedNumber())
                {
                    // The freed entry for document type "I" with this payment's number and prefix
                    // is removed once this payment uses it.
                    String query = "delete from DocumentNumberDeleted where DocumentType = ? and NextNumber = ? and Prefix = ?";
                    db.execSQL(query, new String[] { "I", entity.getPaymentNumber(), entity.getPaymentPrefix() });
                }
                else
                {
                    // A fresh number instead advances the counter for document type "I" through
                    // the query built by Query.
                    String query = Query.queryIncrementNextNumber("I");
                    db.execSQL(query);
                }
            }
        }
    }
}
