/*
 * Holds one record of nine values, with a dirty flag per value so a manager can write back only
 * what changed. Each setter compares the new value with the current one. Only when they differ
 * does it store the value, raise that field's flag and report the field's single-bit Field_
 * constant through entityChanged. The flags stay raised until resetState clears them all, so edits
 * made after a save keep piling onto the earlier flags unless resetState runs in between. SQL and
 * XML work for this type goes through UnitOfWorkDbManager, which init registers for this class.
 */
package com.velritia.sfa.db;

import android.text.TextUtils;

import com.velritia.sfa.adapters.TCursor;

public class UnitOfWork extends _Entity
{
	/**
	 * Must run before anything asks DbManagerRegistry for the UnitOfWork manager; each call puts a
	 * fresh UnitOfWorkDbManager under the same class key.
	 */
	public static void init() 
    {
    	Class<UnitOfWork> type = UnitOfWork.class;
        DbManager<UnitOfWork> manager = new UnitOfWorkDbManager(); 
        DbManagerRegistry.put(type, manager);
    }
	
	/**
	 * Each constant is one distinct bit, from 0x200 up to 0x20000, so several can be OR-ed into
	 * one mask; for example Field_Message | Field_Id is 0x2000 | 0x8000 = 0xA000.
	 */
	public static final int Field_ObjectState = 0x200;
	public static final int Field_CharismaSiteId = 0x400;
	public static final int Field_CharismaId = 0x800;
	public static final int Field_CustomerId = 0x1000;
	public static final int Field_Message = 0x2000;
	public static final int Field_ObjectType = 0x4000;
	public static final int Field_Id = 0x8000;
	public static final int Field_ObjectId = 0x10000;
	public static final int Field_IsOnline = 0x20000;

	private static final int ENTITY_ID = 0x01;

	private String objectState;
	private Integer charismaSiteId;
	private Integer charismaId;
	private String customerId;
	private String message;
	private String objectType;
	private Integer id;
	private String objectId;
	private boolean isOnline;


    public String getObjectState()
    {
    	return objectState;
    }

    public void setObjectState(String value)
    {
        // TextUtils.equals treats two nulls as equal, so setObjectState(null) on a fresh entity
        // changes nothing, and calling setObjectState("A") twice raises the flag and calls
        // entityChanged only on the first call.
        if (!TextUtils.equals(this.objectState,value))
        {
        	this.objectState = value;
            
            objectStateIsDirty = true;
            entityChanged(Field_ObjectState);
        }
    }

    /**
     * Raised only by setObjectState and lowered only by resetState; the same pattern repeats for
     * every field below.
     */
    private boolean objectStateIsDirty = false;
    
    public boolean isObjectStateDirty()
    {
        return objectStateIsDirty;
    }
	

    public Integer getCharismaSiteId()
    {
    	return charismaSiteId;
    }

    public void setCharismaSiteId(Integer value)
    {
        // Boxed Integers are compared with Utils.equals, since == on two Integer objects compares
        // references rather than values.
        if (!Utils.equals(this.charismaSiteId,value))
        {
        	this.charismaSiteId = value;
            
            charismaSiteIdIsDirty = true;
            entityChanged(Field_CharismaSiteId);
        }
    }

    private boolean charismaSiteIdIsDirty = false;
    
    public boolean isCharismaSiteIdDirty()
    {
        return charismaSiteIdIsDirty;
    }
	

    public Integer getCharismaId()
    {
    	return charismaId;
    }

    public void setCharismaId(Integer value)
    {
        if (!Utils.equals(this.charismaId,value))
        {
        	this.charismaId = value;
            
            charismaIdIsDirty = true;
            entityChanged(Field_CharismaId);
        }
    }

    private boolean charismaIdIsDirty = false;
    
    public boolean isCharismaIdDirty()
    {
        return charismaIdIsDirty;
    }
	

    public String getCustomerId()
    {
    	return customerId;
    }

    public void setCustomerId(String value)
    {
        if (!TextUtils.equals(this.customerId,value))
        {
        	this.customerId = value;
            
            customerIdIsDirty = true;
            entityChanged(Field_CustomerId);
        }
    }

    private boolean customerIdIsDirty = false;
    
    public boolean isCustomerIdDirty()
    {
        return customerIdIsDirty;
    }
	

    public String getMessage()
    {
    	return message;
    }

    public void setMessage(String value)
    {
        if (!TextUtils.equals(this.message,value))
        {
        	this.message = value;
            
            messageIsDirty = true;
            entityChanged(Field_Message);
        }
    }

    private boolean messageIsDirty = false;
    
    public boolean isMessageDirty()
    {
        return messageIsDirty;
    }
	

    public String getObjectType()
    {
    	return objectType;
    }

    public void setObjectType(String value)
    {
        if (!TextUtils.equals(this.objectType,value))
        {
        	this.objectType = value;
            
            objectTypeIsDirty = true;
            entityChanged(Field_ObjectType);
        }
    }

    private boolean objectTypeIsDirty = false;
    
    public boolean isObjectTypeDirty()
    {
        return objectTypeIsDirty;
    }
	

    public Integer getId()
    {
    	return id;
    }

    public void setId(Integer value)
    {
        if (!Utils.equals(this.id,value))
        {
        	this.id = value;
            
            idIsDirty = true;
            entityChanged(Field_Id);
        }
    }

    private boolean idIsDirty = false;
    
    public boolean isIdDirty()
    {
        return idIsDirty;
    }
	

    public String getObjectId()
    {
    	return objectId;
    }

    public void setObjectId(String value)
    {
        if (!TextUtils.equals(this.objectId,value))
        {
        	this.objectId = value;
            
            objectIdIsDirty = true;
            entityChanged(Field_ObjectId);
        }
    }

    private boolean objectIdIsDirty = false;
    
    public boolean isObjectIdDirty()
    {
        return objectIdIsDirty;
    }
	

    public boolean getIsOnline()
    {
    	return isOnline;
    }

    public void setIsOnline(boolean value)
    {
        // The field is a primitive that starts as false, so setIsOnline(false) on a new entity
        // leaves the flag down and sends no change.
        if (this.isOnline!=value)
        {
        	this.isOnline = value;
            
            isOnlineIsDirty = true;
            entityChanged(Field_IsOnline);
        }
    }

    private boolean isOnlineIsDirty = false;
    
    public boolean isIsOnlineDirty()
    {
        return isOnlineIsDirty;
    }
	


    /**
     * Calls the base reset first, then lowers all nine flags; a field added later needs its flag
     * cleared here too, or getChanges would keep including it after every reset.
     */
    @Override
    public void resetState()
    {
        super.resetState();
        
        objectIdIsDirty = false;
        
        objectTypeIsDirty = false;
        
        objectStateIsDirty = false;
        
        messageIsDirty = false;
        
        customerIdIsDirty = false;
        
        charismaIdIsDirty = false;
        
        charismaSiteIdIsDirty = false;
        
        isOnlineIsDirty = false;
        
        idIsDirty = false;
        
    }
    
    @Override
    public String getTableName()
    {
    	return null;
    }
    
    @Override
    public String getPkWhere()
    {
    	return null;
    }

    @Override
    public void loadFromCursor(TCursor cursor)
    {
    	
    }
}
