/*
 * Holds an owner entity's child entities in a backing list and keeps ownership, change state and
 * observers in step with its contents. Adding an entity sets its parent to the owner and
 * subscribes the list to it. If the child carries a change, the owner is marked SubentityModified.
 * Removing an entity unsubscribes it and, unless it is Empty or Added, records it in listDeleted.
 * Observers of the list get an EntityListArgs with code 1 for additions, 3 for removals, 2 for
 * relayed field changes of a child and 0 after a rollback. beginEdit, endEdit and cancelEdit keep
 * a stack of cloned snapshots.
 */
package com.velritia.sfa.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;
import java.util.Observer;

public class _EntityList<E extends _Entity> extends Observable 
implements List<E>, Observer, IEditableObject, Cloneable {
	private ArrayList<E> list = new ArrayList<E>();
	/**
	 * Entities removed while not new. They stay here, marked Deleted, after leaving the backing
	 * list.
	 */
	private ArrayList<E> listDeleted = new ArrayList<E>();
	private _Entity owner;
	/**
	 * Stack of snapshots, newest last.
	 */
	private List<_EntityList<E>> backups = new ArrayList<_EntityList<E>>();
	
	private static final long serialVersionUID = 9184191894901234994L;
	
	public _EntityList() {}
	
	public _EntityList(_Entity owner) {
		this();
		this.owner = owner;
	}
	
	/**
	 * Inserts through add(int, E), which only touches the backing list, so the parent, owner and
	 * observer handling all happen here.
	 */
	@Override
	public final boolean add(E object) {
		object.setParent(owner);
		
		add(size(), object);
		if ((owner != null) && (object.hadStatusChanged()))
			owner.changeState(_EntityStatus.SubentityModified);
		
		setChanged();
		notifyObservers(new EntityListArgs(1, object));
		
		object.addObserver(this);
		
		return true;
	}
	
	public final Object getOwner() {
		return owner;
	}
	
	public final void setOwner(_Entity value) {
		owner = value;
		
		Iterator<E> coll = iterator();
		while (coll.hasNext())
			coll.next().setParent(value);
	}
	
	public void resetState() {
		Iterator<E> coll = iterator();
		while (coll.hasNext())
			coll.next().resetState();
	}

	/**
	 * Inserts with no parent, owner, observer or notice handling.
	 */
	@Override
	public void add(int location, E object) {
		list.add(location, object);
	}

	@Override
	public boolean addAll(int location, Collection<? extends E> collection) {
		boolean result = list.addAll(location, collection);
		
		for (E object : collection) {
			object.setParent(owner);
			if ((owner != null) && (object.hadStatusChanged()))
				owner.changeState(_EntityStatus.SubentityModified);
			
			object.addObserver(this);
		}		
		
		setChanged();
		notifyObservers(new EntityListArgs(1, collection));
		
		return result;
	}

	@Override
	public boolean addAll(Collection<? extends E> collection) {
		boolean result = list.addAll(collection);
		
		for (E object : collection) {
			object.setParent(owner);
			if ((owner != null) && (object.hadStatusChanged()))
				owner.changeState(_EntityStatus.SubentityModified);
			
			object.addObserver(this);
		}		
		
		setChanged();
		notifyObservers(new EntityListArgs(1, collection));
		
		return result;
	}

	/**
	 * Empties the backing list only. Entities are neither unsubscribed nor recorded as deleted.
	 */
	@Override
	public void clear() {
		list.clear();
	}

	@Override
	public boolean contains(Object object) {
		return list.contains(object);
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		return list.containsAll(collection);
	}

	@Override
	public E get(int location) {
		return list.get(location);
	}

	@Override
	public int indexOf(Object object) {
		return list.indexOf(object);
	}

	@Override
	public boolean isEmpty() {
		return list.isEmpty();
	}

	@Override
	public Iterator<E> iterator() {
		return list.iterator();
	}

	@Override
	public int lastIndexOf(Object object) {
		return list.lastIndexOf(object);
	}

	@Override
	public ListIterator<E> listIterator() {
		return list.listIterator();
	}

	@Override
	public ListIterator<E> listIterator(int location) {
		return list.listIterator(location);
	}

	@Override
	public E remove(int location) {
		// Example: removing an Unaltered child turns it Deleted and adds it to listDeleted.
		// Because it now counts as changed, the owner is marked SubentityModified. Removing an
		// Empty child just drops it and leaves the owner untouched.
		E object = list.remove(location);
		object.deleteObserver(this);
		processDeleted(object);
		if ((owner != null) && (object.hadStatusChanged()))
			owner.changeState(_EntityStatus.SubentityModified);
		
		setChanged();
		notifyObservers(new EntityListArgs(3, object));
		
		return object;
	}

	@Override
	public boolean remove(Object object) {
		boolean result = list.remove(object);
		
		if (result) {
			E entity = (E)object;
			entity.deleteObserver(this);
			processDeleted(entity);
			if ((owner != null) && (entity.hadStatusChanged()))
				owner.changeState(_EntityStatus.SubentityModified);
			
			setChanged();
			notifyObservers(new EntityListArgs(3, (_Entity)object));
		}
		
		return result;
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		// The snapshot ensures that only items present before removal are unsubscribed and
		// recorded.
		ArrayList<E> before = new ArrayList<E>(list);
		boolean result = list.removeAll(collection);
		
		if (result) {
			for (Object object : collection) {
				if (!before.contains(object))
					continue;
				E entity = (E)object;
				entity.deleteObserver(this);
				processDeleted(entity);
			}
			
			// The owner is marked whatever status the removed items had. Only items of the
			// collection that were in the list are handled.
			if (owner != null)
				owner.changeState(_EntityStatus.SubentityModified);			
			
			setChanged();
			notifyObservers(new EntityListArgs(3, collection));
		}
		
		return result;
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		return list.retainAll(collection);
	}

	@Override
	public E set(int location, E object) {
		return list.set(location, object);
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public List<E> subList(int start, int end) {
		return list.subList(start, end);
	}

	@Override
	public Object[] toArray() {
		return list.toArray();
	}

	@Override
	public <T> T[] toArray(T[] array) {
		return list.toArray(array);
	}

	@Override
	public void update(Observable observer, Object data) {
		// Relays notices only from entities. The data is cast to EntityArgs, so any other payload
		// fails with ClassCastException.
		if (_Entity.class.isAssignableFrom(observer.getClass())) {
			_Entity.EntityArgs arg = (_Entity.EntityArgs)data;
			
			setChanged();
			notifyObservers(new EntityListArgs(2, (_Entity)observer, arg.getFieldId()));
		}
	}
	
	private void processDeleted(E object) {
		// Empty and Added entities are dropped. Every other status is forced to Deleted and kept.
		if (!object.isNew()) {
			if (object.getEntityStatus() != _EntityStatus.Deleted) {
				object.changeState(_EntityStatus.Deleted);
			}
			
			listDeleted.add(object);
		}
	}
	
	public List<E> getListDeleted() {
		return listDeleted;
	}
	
	@Override
	public void beginEdit() {
		_EntityList<E> backup = null;
		
		try {
			backup = (_EntityList<E>)clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		if (backup != null)
			backups.add(backup);
	}
	
	/**
	 * Replaces list and listDeleted with the newest snapshot's lists, so the restored entities are
	 * the clones made by beginEdit, then pops that snapshot. The stack must not be empty, because
	 * the final remove(-1) throws.
	 */
	@Override
	public void cancelEdit() {
		_EntityList<E> backup = null;
		
		if (backups.size() > 0)
			backup = backups.get(backups.size() -1);
		
		if (backup != null) {
			copy(backup);
		}
		
		backups.remove(backups.size() -1);
	}
	
	/**
	 * Keeps the current contents and pops the newest snapshot. It throws IndexOutOfBoundsException
	 * when there is none.
	 */
	@Override
	public void endEdit() {
		backups.remove(backups.size() -1);
	}
	
	/**
	 * Builds a new instance of the runtime class and fills it with clones of every entity in both
	 * lists and of the owner. Each entity clone is shallow.
	 */
	protected Object clone() throws CloneNotSupportedException {
		@SuppressWarnings("unchecked")
		_EntityList<E> obj = Utils.newInstance((Class<_EntityList<E>>)getClass());
		E entity;
		
		if (list != null) {
			obj.list = new ArrayList<E>();
			
			Iterator<E> iterator = list.iterator();
			while (iterator.hasNext()) {
				entity = iterator.next();
				obj.list.add((E)entity.clone());
			}
		}
		
		if (listDeleted != null) {
			obj.listDeleted = new ArrayList<E>();
			
			Iterator<E> iterator = listDeleted.iterator();
			while (iterator.hasNext()) {
				entity = iterator.next();
				obj.listDeleted.add((E)entity.clone());
			}
		}
		
		if (owner != null) {
			obj.owner = (_Entity) owner.clone();
		}
		
		return obj;
	}
	
	public _EntityList<E> getBackup() {
		return backups.get(backups.size() -1);
	}
	
	@SuppressWarnings("unchecked")
	public void copy(Object source) {
		internalCopy((_EntityList<E>)source);
	}
	
	/**
	 * Takes the source's lists by reference rather than copying them.
	 */
	private void internalCopy(_EntityList<E> source) {
		list = source.list;
		listDeleted = source.listDeleted;
		
		setChanged();
		notifyObservers(new EntityListArgs(0, list));
	}
}
