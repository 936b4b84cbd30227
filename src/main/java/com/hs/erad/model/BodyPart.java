package com.hs.erad.model;

import java.util.Locale;

public class BodyPart {

	private String bodypartID;
	private String bodypartName;
	private volatile int hashCode = 0;
	
	/**
	 * The name is copied, so a null name throws a NullPointerException here.
	 */
	public BodyPart(String ID, String name) {
		this.bodypartID = ID;
		this.bodypartName = new String(name);
	}

	public String getBodypartID() {
		return bodypartID;
	}

	public String getBodypartName() {
		return bodypartName;
	}
	
	public boolean equals(Object obj) {
		if(! (obj instanceof BodyPart) )
			return false;
		BodyPart bp = (BodyPart)obj;
		return (bp.bodypartID.equalsIgnoreCase( this.bodypartID ));
	}
	
	public int hashCode() {
		// Zero marks "not computed", so an ID whose hash is 0 is rehashed on every call. The ID is
		// hashed in lower case, as equals ignores case.
		if(hashCode==0)
			hashCode=bodypartID.toLowerCase(Locale.ROOT).hashCode();
		return hashCode;
	}
	
	public String toString(){
		return bodypartName;
	}
}
