/*
 * Shows one Patient in five labelled fields: ID, name, sex, date of birth and SSN. setPatient
 * fills every field from the patient, and a null patient clears them all. Background colour
 * changes are passed on to each child field.
 */
package com.hs.erad.client;

import com.hs.erad.model.Patient;
import com.hs.swingx.JLabeledTextField;
import com.hs.swingx.PropertiesLayout;
import com.hs.util.DateTimeUtilities;
import com.hs.util.PatientNameFormatter;

import java.awt.Color;

import javax.swing.JPanel;

public class PatientInformationPanel extends JPanel {
	JLabeledTextField name = new JLabeledTextField("Name:");
	JLabeledTextField dob = new JLabeledTextField("DoB:");
	JLabeledTextField gender = new JLabeledTextField("Sex:");
	JLabeledTextField ssn = new JLabeledTextField("SSN:");
	JLabeledTextField patientID = new JLabeledTextField("Patient ID:");
	Patient patient;
	
	public PatientInformationPanel() {
		super();
		initGUI();
	}
	
	protected void initGUI() {
		setLayout(new PropertiesLayout(2));
		add(patientID);
		add(name);
		add(gender);
		add(dob);
		add(ssn);
	}

	protected void clear() {
		this.patient = null;
		this.patientID.setValue(null);
		this.name.setValue(null);
		this.gender.setValue(null);
		this.dob.setValue(null);
		this.ssn.setValue(null);
	}
	
	public void setPatient(Patient newPatient) {
		if (newPatient == null) {
			clear();
			return;
		}
		this.patient = newPatient;
		// The Patient ID field shows the accession number.
		this.patientID.setValue(this.patient.getAccessionNumber());
		this.name.setValue(PatientNameFormatter.formatLong(this.patient.getPatientName()));
		this.gender.setValue(this.patient.getPatientGender());
		this.ssn.setValue(this.patient.getPatientSSN());
		// The date of birth must be non-null. A time of 0 shows an empty field instead of a
		// formatted date.
		this.dob.setValue((this.patient.getPatientDateOfBirth().getTime() == 0) ?
                      "" : DateTimeUtilities.formatHumanReadableDate(this.patient.getPatientDateOfBirth().getTime()));
	}
	
	public Patient getPatient() {
		return this.patient;
	}
	
	/**
	 * Child components are coloured first so the labelled fields match the panel's new background.
	 */
	public void setBackground(Color c) {
		for(int i=0;i<getComponentCount();i++) {
			getComponent(i).setBackground(c);
		}
		super.setBackground(c);
	} 
}
