/*
 * Turns one tab-separated record into a model object. buildFromString splits the line on tabs and
 * hands the fields and column names to the subclass's buildFromHash. It then files the result in
 * the Registry under its runtime class and ID.
 */
package com.hs.erad.model;

import com.hs.erad.client.Registry;
import com.hs.util.StringUtilities;

import java.util.List;

public abstract class Builder {

	public abstract ModelObject buildFromHash(List columns,List data);

	public ModelObject buildFromString(List columns, String string) {
		List c = StringUtilities.explode(string, "\t");
		ModelObject o = buildFromHash(columns, c);
		Class cl = o.getClass();
		Registry.getInstance().put(cl, o.getID(), o);
		return o;
	}
	
	/**
	 * An index of -1, as indexOf returns for a missing column, yields the default.
	 */
	protected static String validateString(List data, int index, String defaultValue){
		if(index>=0 && index<data.size()){
			String value = data.get(index).toString();
			return StringUtilities.isNull(value) ? defaultValue : StringUtilities.replaceTabsAndNewLines(value);
		}
		return defaultValue;
	}
	
	protected static boolean yesno(String string, boolean defaultValue) {
		if ("y".equalsIgnoreCase(string) || "yes".equalsIgnoreCase(string))
			return true;
		else if ("n".equalsIgnoreCase(string) || "no".equalsIgnoreCase(string))
			return false;
		return defaultValue;
	}
}
