/*
 * Maps entity classes to their DbManager. Before each lookup it calls the class's static init()
 * through reflection, which gives a class the chance to register its manager with put. The map is
 * static and shared across the process.
 */
package com.velritia.sfa.db;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class DbManagerRegistry {
	private final static HashMap<Class<? extends _Entity>, DbManager> loaders = new HashMap<Class<? extends _Entity>, DbManager>();
	public static HashMap<Class<? extends _Entity>, DbManager> getLoaders() {
		return loaders;
	}
	
	// Calls the class's static init() method, if it has one.
	public static void ensureInitialize(Class<?> clazz) {
		try {
			// getDeclaredMethod finds only init() declared on this exact class, not one inherited
			// from a superclass. Any failure is printed, and the lookup goes on.
			Method m = clazz.getDeclaredMethod("init");
			m.invoke(null);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
	}

	@SuppressWarnings("unchecked")
	public static <T extends _Entity> DbManager<T> get(Class<? extends _Entity> clazz) {
		// init() runs on every get, not just the first, so it must tolerate repeated calls. A
		// class with no registration gives null.
		ensureInitialize(clazz);
		return loaders.get(clazz);
	}

	public static <T extends _Entity> void put(Class<T> clazz, DbManager<T> tEntityLoader) {
		loaders.put(clazz, tEntityLoader);
	}
	
}
