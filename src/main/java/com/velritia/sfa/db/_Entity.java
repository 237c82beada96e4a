/*
 * Tracks an entity's change state and publishes changes to observers. Subclasses call
 * entityChanged on each field edit. That call notifies observers with the field id, moves the
 * status forward, and marks every ancestor along the parent chain SubentityModified. The status is
 * the only state written to or read from a Parcel here. beginEdit, endEdit and cancelEdit keep a
 * stack of clones so that edits can be rolled back.
 */
package com.velritia.sfa.db;

import android.content.ContentValues;
import android.os.Parcel;

import com.velritia.sfa.adapters.TCursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public abstract class _Entity extends Observable implements Cloneable {
	/**
	 * Field id sent with EntityArgs when the status itself changes rather than a field.
	 */
	public static final int Field_EntityStatus = -100;
	private _EntityStatus entityStatus;
	
	private _Entity parent;
	private List<_Entity> backups = new ArrayList<_Entity>();
	
	public _Entity() {
		entityStatus = _EntityStatus.Empty;
	}

	protected _Entity(Parcel in) {
		entityStatus = _EntityStatus.valueOf(in.readString());
    }

	public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(entityStatus.name());
    }
	
	public abstract void loadFromCursor(TCursor cursor);
	
	public abstract String getTableName();
	
	public abstract String getPkWhere();
	
	public final _EntityStatus getEntityStatus() {
		return entityStatus;
	}
	
	/**
	 * Notifies only on a real change, so setting the same status again sends nothing.
	 */
	private final void setEntityStatus(_EntityStatus value) {
		if (entityStatus != value) {
			this.entityStatus = value;
			
			setChanged();
			notifyObservers(new EntityArgs(Field_EntityStatus));
		}
	}
	
	/**
	 * Example: an Unaltered entity edited once goes to Modified, and an Empty one goes to Added.
	 * Added, Modified and Deleted stay as they are. Observers get the field notice before any
	 * status notice.
	 */
	protected final void entityChanged(int fieldId) {
		setChanged();
		notifyObservers(new EntityArgs(fieldId));
		
		switch (entityStatus) {
		case Empty:
			setEntityStatus(_EntityStatus.Added);
			break;
		case Unaltered:
		case SubentityModified:
			setEntityStatus(_EntityStatus.Modified);
			break;
		}
		
		if (parent != null)
			parent.changeState(_EntityStatus.SubentityModified);
	}
	
	/**
	 * Every status other than Empty and Unaltered becomes Unaltered. Empty and Unaltered are kept,
	 * so no notice is sent for them.
	 */
	public void resetState() {
		switch (entityStatus) {
		case Empty:
			setEntityStatus(_EntityStatus.Empty);
			break;
		case Added:
		case SubentityModified:
		case Modified:
		case Deleted:
			setEntityStatus(_EntityStatus.Unaltered);
		}
	}
	
	public final void changeState(_EntityStatus value) {
		switch (value) {
		case Empty:
			setEntityStatus(value);
			break;
		case Added:
		case Modified:
		case Deleted:
			setEntityStatus(value);
			break;
		// A child change never overrides Added, Modified or Deleted, yet the call still climbs to
		// the parent.
		case SubentityModified:
			if (_EntityStatus.Empty.equals(entityStatus)) {
				setEntityStatus(_EntityStatus.Added);
			} else if (_EntityStatus.Unaltered.equals(entityStatus)) {
				setEntityStatus(_EntityStatus.SubentityModified);
			}
			
			if (parent != null)
				parent.changeState(_EntityStatus.SubentityModified);
			
			break;
		}
	}
	
	public ArrayList<String> getProjection() {
		ArrayList<String> projection = new ArrayList<String>();
		return projection;
	}
	
	public ContentValues getChanges() {
		ContentValues values = new ContentValues();
		return values;
	}
	
	public final _Entity getParent() {
		return parent;
	}
	
	public final void setParent(_Entity value) {
		parent = value;
	}
	
	/**
	 * True for every status except Empty and Unaltered.
	 */
	public final boolean hadStatusChanged() {
		return ((entityStatus == _EntityStatus.Added) ||
				(entityStatus == _EntityStatus.Modified) ||
				(entityStatus == _EntityStatus.SubentityModified) ||
				(entityStatus == _EntityStatus.Deleted));
	}

	public final boolean isNew() {
		return ((entityStatus == _EntityStatus.Added) ||
				(entityStatus == _EntityStatus.Empty));
	}
	
	/**
	 * Pushes a shallow clone. Fields are copied by reference, so the clone shares this entity's
	 * parent and backups list.
	 */
	public void beginEdit() {
		_Entity backup = null;
		try {
			backup = (_Entity)clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		if (backup != null) {
			backups.add(backup);
		}
	}
	
	/**
	 * Drops the newest backup and keeps the current values. With no backup, remove(-1) throws
	 * IndexOutOfBoundsException.
	 */
	public void endEdit() {
		backups.remove(backups.size() -1);
	}
	
	/**
	 * Restores status, parent and backups from the newest backup. The backup stays on the stack,
	 * and nothing happens when the stack is empty.
	 */
	public void cancelEdit() {
		_Entity backup = null;
		
		if (backups.size() > 0)
			backup = backups.get(backups.size() -1);
		
		if (backup != null) {
			copy(backup);
		}
	}
	
	public _Entity getBackup() {
		return backups.get(backups.size() -1);
	}
	
	public void copy(Object source) {
		entityCopy((_Entity)source);
	}
	
	private void entityCopy(_Entity source) {
		entityStatus = source.entityStatus;
		parent = source.parent;
		backups = source.backups;
	}
	
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	public class EntityArgs {
		private int fieldId;
		
		public EntityArgs(int fieldId) {
			this.fieldId = fieldId;
		}
		
		public int getFieldId() {
			return fieldId;
		}
	}

}
