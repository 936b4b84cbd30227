/*
 * Model object for an exam: a code, the modality and procedure it uses, and a duration. Equality
 * and the hash cover the code, the modality and the procedure but never the duration. The hash is
 * cached, with 0 meaning not yet computed, and setModality clears it because the modality is part
 * of it.
 */
package com.hs.erad.model;

public class Exam implements ModelObject {
	private String examCode;
	private ModalityInterface modality;
	private Procedure procedure;
	private int duration;
	private volatile int hashCode = 0;
	
	public Exam(String examCode, ModalityInterface modality, Procedure procedure, int duration) {
		this.examCode  = examCode;
		this.modality  = modality;
		this.procedure = procedure;
		this.duration  = duration;
	}

	public int getDuration() {
		return duration;
	}

	/**
	 * The facility comes through the modality, and is null when there is none.
	 */
	public Facility getFacility() {
		return modality==null ? null : modality.getFacility();
	}

	public ModalityInterface getModality() {
		return modality;
	}

	public Procedure getProcedure() {
		return procedure;
	}	
	
	public String getExamCode() {
		return examCode;
	}

	public String getID() {
		return getExamCode();
	}
	
	 public int hashCode() {
		 if(hashCode==0){
			// With code, modality and procedure hashes a, b and c, the result is 27 + 9a + 3b + c.
			final int prime = 3;
			int result = 1;
			result = prime * result + (examCode == null ? 0 : examCode.hashCode());
			result = prime * result + (modality == null ? 0 : modality.hashCode());
			result = prime * result + (procedure == null ? 0 : procedure.hashCode());
			hashCode=result;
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
		final Exam other = (Exam) obj;
		if (examCode == null) {
			if (other.examCode != null)
				return false;
		} else if (!examCode.equals(other.examCode))
			return false;
		if (modality == null) {
			if (other.modality != null)
				return false;
		} else if (!modality.equals(other.modality))
			return false;
		if (procedure == null) {
			if (other.procedure != null)
				return false;
		} else if (!procedure.equals(other.procedure))
			return false;
		return true;
	}

	/**
	 * The exam code is ignored; a null modality or procedure matches only null.
	 */
	public boolean equalsFor(ModalityInterface mi, Procedure pi) {
		if (modality == null) {
			if (mi != null)
				return false;
		} else if (!modality.equals(mi))
			return false;
		if (procedure == null) {
			if (pi != null)
				return false;
		} else if (!procedure.equals(pi))
			return false;
		return true;
	}

	/**
	 * The match is by ID; a null modality or procedure matches only a null ID.
	 */
	public boolean equalsFor(String modalityID, String procID) {
		if (modality == null) {
			if (modalityID != null)
				return false;
		} else if (!modality.getID().equals(modalityID))
			return false;

		if (procedure == null) {
			if (procID != null)
				return false;
		} else if (!procedure.getID().equals(procID))
			return false;
		return true;
	}
	/**
	 * Modality and procedure are joined by " / ", and a null one prints as "null".
	 */
	public String toString(){
		return new StringBuffer()
		.append(modality)
		.append(" / ")
		.append(procedure)
		.toString();
	}

	public void setModality(ModalityInterface modality) {
		this.modality = modality;
		// the modality is part of the hash, so it is computed again
		hashCode = 0;
	}	
}
