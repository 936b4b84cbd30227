/*
 * Holds one patient row's fields, with the ID as the key that getID gives. The constructor sets
 * all fields but the accession number, which stays null until setAccessionNumber is called, and
 * toString leaves the name's layout to PatientNameFormatter's long format.
 */
package com.hs.erad.model;

import com.hs.util.PatientNameFormatter;

import java.util.Date;

public class Patient implements ModelObject {
	private String patientID;
	private PatientName patientName;
	private String gender;
	private String ssn;
	private Date dateOfBirth;
	/**
	 * Not set by the constructor, so getAccessionNumber returns null until a setter call.
	 */
	private String accessionNumber;

	public Patient(String id, PatientName name, String gender, String ssn, Date dob) {
		this.patientID = id;
		this.patientName = name;
		this.gender = gender;
		this.ssn = ssn;
		this.dateOfBirth = dob;
	}

	public String getID() {
		return patientID;
	}

	public PatientName getPatientName() {
		return patientName;
	}

	public String getPatientGender() {
		return gender;
	}

	public String getPatientSSN() {
		return ssn;
	}

	public Date getPatientDateOfBirth() {
		return dateOfBirth;
	}

	public String getAccessionNumber() {
		return accessionNumber;
	}

	public void setAccessionNumber(String accessionNumber) {
		this.accessionNumber = accessionNumber;
	}

	/**
	 * The name in the long format.
	 */
	public String toString() {
		return PatientNameFormatter.formatLong(patientName);
	}
}
