/*
 * Model object for a facility: code, name, operating window and a sort position. Equality and the
 * cached hash use only the code. The two-argument constructor sets the window to 0 through 24 *
 * 60, which is 1440.
 */
package com.hs.erad.model;

public class Facility implements ModelObject  {
	private String facilityCode;
	private String facilityName;
	private volatile int hashCode = 0;
	private int operatingFrom;
	private int operatingTo;
	/**
	 * FacilityBuilder sets this in build order, and FacilityComparator sorts by it.
	 */
	private int position;
	public Facility(String code, String name) {
		this(code, name, 0, 24 * 60);
	}
	public Facility(String code, String name, int operatingFrom, int operatingTo) {
		this.facilityCode = code;
		this.facilityName = name;
		this.operatingFrom = operatingFrom;
		this.operatingTo = operatingTo;
	}
	public String getFacilityCode() {
		return facilityCode;
	}
	public String getID(){
		return getFacilityCode();
	}
	public String getFacilityName() {
		return facilityName;
	}
	public int getOperatingFrom() {
		return operatingFrom;
	}
	public int getOperatingTo() {
		return operatingTo;
	}
	public int hashCode() {
		// Zero means not computed, so a code whose hash is 0 is hashed again on every call.
		if(hashCode==0){
			hashCode=facilityCode.hashCode();
		}
		return hashCode;
	}
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Facility other = (Facility) obj;
		return (facilityCode.equals(other.facilityCode));
	}
	public String toString(){
		return facilityName;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
}
