/*
 * Process-wide lazily created singleton that stores ModelObjects in one map per Class, keyed
 * inside that map. It also keeps a list of exceptions, each printed when registered. The string
 * and Exception overloads wrap their argument in an ERadException first.
 */
package com.hs.erad.client;

import com.hs.erad.model.ERadException;
import com.hs.erad.model.ModelObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Registry {
	HashMap map = new HashMap();
	ArrayList errors = new ArrayList();
	private static Registry instance;
	
	private Registry() {
	}
	
	public static Registry getInstance() {
		if (instance == null) {
			instance = new Registry();
		}
		return instance;
	}
	
	public void put(Class klass, Object key, ModelObject value) {
		HashMap classMap = (HashMap)map.get(klass);
		if (classMap == null) {
			classMap = new HashMap();
			map.put(klass, classMap);
		}
		classMap.put(key, value);
	}

	/**
	 * A lookup for an unseen class stores an empty inner map for it, then returns null.
	 */
	public Object get(Class klass, Object key) {
		HashMap classMap = (HashMap)map.get(klass);
		if (classMap == null) {
			classMap = new HashMap();
			map.put(klass, classMap);
		}
		return classMap.get(key);
	}
	
	/**
	 * For an unseen class the new empty map is not stored, so entries added to it are lost. For a
	 * known class the live inner map is returned.
	 */
	public Map getAll(Class klass) {
		HashMap classMap = (HashMap)map.get(klass);
		if (classMap == null) {
			classMap = new HashMap();
		}
		return classMap;
	}
	
  public static void registerException(ERadException exc) {
    Registry r = getInstance();
    r.errors.add(exc);
    System.out.println(new StringBuffer("eRadRuntimeException: ").append(exc.getMessage()).toString());
  }
  
  public static void registerException(String message) {
    registerException(new ERadException(message));
  }
  
  public static void registerException(Exception e) {
    registerException(new ERadException(e));
  }
}
