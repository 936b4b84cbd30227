/*
 * Model object for a modality: ID, name, owning facility, operating window and sort position.
 * Equality and the cached hash use only the ID, so two modalities with one ID but different
 * facilities are equal. The three-argument constructor uses a window of 0 through 24 * 60.
 */
package com.hs.erad.model;

public class Modality implements ModalityInterface
{
	private String modalityID;
	private String modalityName;
	private Facility facility;
	private volatile int hashCode = 0;
	private int operatingFrom;
	private int operatingTo;
	private int position;
	
	public Modality(String id,String name,Facility facility){
		this(id,name,facility, 0, 24 * 60);
	}

	public Modality(String id,String name,Facility facility, int operatingFrom, int operatingTo){
		this.modalityID=id;
		this.modalityName=name;
		this.facility=facility;
		this.operatingFrom = operatingFrom;
		this.operatingTo = operatingTo;
	}

	public int getOperatingFrom() {
		return operatingFrom;
	}

	public int getOperatingTo() {
		return operatingTo;
	}

	public String getModalityID(){
		return modalityID;
	}
	public String getID(){
		return getModalityID();
	}
	public String getModalityName(){
		return modalityName;
	}
	
	public int hashCode(){
		// Zero marks a hash not yet computed, so an ID whose hash is 0 is hashed again on every
		// call.
		if(hashCode==0){
			hashCode = modalityID.hashCode();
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
		final Modality other = (Modality) obj;
		return (modalityID.equals(other.modalityID));
	}

	public String toString(){
		return modalityName;
	}

	public Facility getFacility(){
		return facility;
	}
	/**
	 * Gives an empty string when there is no facility, and the facility's code otherwise.
	 */
	public String getFacilityID(){
		return facility==null ? "" : facility.getFacilityCode();
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
